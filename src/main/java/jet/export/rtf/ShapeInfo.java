/*
 * Holds one shape's geometry and styles as plain fields, copied unchanged from the constructor's
 * arguments in the same order.
 */
package jet.export.rtf;

import java.awt.Color;

/**
 * A shape the RTF export draws after the page's text: its box in twips, line and fill colors,
 * line style, line width and shape style (0 a line, else a box kind).
 */
class ShapeInfo
{
	int x;
	int y;
	int width;
	int height;
	Color lineColor;
	Color fillColor;
	int lineStyle;
	int lineWidth;
	int shapeStyle;

	ShapeInfo(int x, int y, int width, int height, Color lineColor, Color fillColor, int lineStyle,
			int lineWidth, int shapeStyle)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.lineColor = lineColor;
		this.fillColor = fillColor;
		this.lineStyle = lineStyle;
		this.lineWidth = lineWidth;
		this.shapeStyle = shapeStyle;
	}
}
