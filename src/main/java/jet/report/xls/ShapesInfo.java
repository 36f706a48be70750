package jet.report.xls;

/**
 * A drawn shape: 1 line, 2 rectangle, 3 oval, 4 arc (not written), 30 rounded rectangle (drawn as
 * a rectangle); with its line pattern (-1 none), line colour (RGB), line width in points and fill
 * colour (RGB, -1 none).
 */
public class ShapesInfo
{
	private ChartLocInfo locInfo;
	private int type;
	private short lineType;
	private int lineColor;
	private float lineWidth;
	private int fillColor;
	private double corner;

	public ShapesInfo(ChartLocInfo locInfo, int type, short lineType, int lineColor, float lineWidth, int fillColor)
	{
		this.locInfo = locInfo;
		this.type = type;
		this.lineType = lineType;
		this.lineColor = lineColor;
		this.lineWidth = lineWidth;
		this.fillColor = fillColor;
	}

	public ChartLocInfo getLocInfo() { return locInfo; }
	public int getType() { return type; }
	public short getLineType() { return lineType; }
	public int getLineColor() { return lineColor; }
	public float getLineWidth() { return lineWidth; }
	public int getFillColor() { return fillColor; }

	/**
	 * The corner size of a rounded rectangle, in inches.
	 */
	public void setCorner(double corner) { this.corner = corner; }
}
