/*
 * Draws one result into an image: getImage calls paintFieldBackground, paint and paintFieldBorder
 * in that order on a graphics shifted so the render's (x, y) is the image origin, and keeps the
 * image until clearCacheRender. Subclasses override paint (and, for hidden fields, all three
 * steps) and share drawTextLine for their text. Colours, font, border and alignment are plain
 * fields set from outside before drawing; the text always comes from the parent result.
 */
package jet.datastream.render;

import guitools.Painter;
import guitools.PainterConstants;
import guitools.toolkit.Unit;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;

import jet.datastream.DSField;
import jet.datastream.JRVisiableResult;

/**
 * How a result (a field, or a multi-value container) shows itself: as text or as a web control
 * (text field, text area, check box, radio button, list, drop-down list, image, image button,
 * hidden field, rank image) or a barcode. A render keeps its bounds in pixels inside the result,
 * the resolution it draws at, and the font, colours and border of the result; getImage draws it
 * into an image of its size.
 * Plain stand-in for the control drawing: each control is drawn in a simple flat form.
 */
public class Render
{
	protected JRVisiableResult parent;
	protected int x, y, width, height;
	/**
	 * -1 means no resolution of its own was set.
	 */
	protected int resolution = -1;
	protected ImageObserver imageObserver;
	protected boolean paintCalledByField;
	protected double rotation;
	protected int rotationX, rotationY;
	protected String alt;
	/** The image getImage drew, kept until clearCacheRender. */
	protected Image cachedImage;

	protected Font font;
	protected Color foreground = Color.black;
	protected Color background;
	protected Color borderColor;
	protected Color shadowColor;
	protected int borderWidth;
	protected int topLine, bottomLine, leftLine, rightLine;
	protected boolean shadow;
	protected int horizontalAlignment;
	protected int verticalAlignment;

	public Render(JRVisiableResult parent)
	{
		this.parent = parent;
	}

	public JRVisiableResult getParent()
	{
		return parent;
	}

	public void setField(DSField field)
	{
		parent = field;
	}

	public int getX() { return x; }
	public void setX(int x) { this.x = x; }
	public int getY() { return y; }
	public void setY(int y) { this.y = y; }
	public int getWidth() { return width; }
	public void setWidth(int width) { this.width = width; }
	public int getHeight() { return height; }
	public void setHeight(int height) { this.height = height; }

	public Rectangle getBounds()
	{
		return new Rectangle(x, y, width, height);
	}

	public void setBounds(int x, int y, int width, int height)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/** The resolution the render draws at; the result's when none is set. */
	public int getResolution()
	{
		if (resolution != -1)
			return resolution;
		// Falls back to the result's resolution, and to the toolkit's when there is no result.
		return parent != null ? parent.getResolution() : Unit.getResolution();
	}

	public void setResolution(int resolution) { this.resolution = resolution; }

	public ImageObserver getImageObserver() { return imageObserver; }
	public void setImageObserver(ImageObserver observer) { imageObserver = observer; }

	public boolean isPaintCalledByField() { return paintCalledByField; }
	public void setPaintCalledByField(boolean b) { paintCalledByField = b; }

	/** The rotation in radians, about (getRotationX(), getRotationY()). */
	public double getRotation() { return rotation; }
	public int getRotationX() { return rotationX; }
	public int getRotationY() { return rotationY; }

	public void setRotation(double radian, int cx, int cy)
	{
		rotation = radian;
		rotationX = cx;
		rotationY = cy;
	}

	/** The alternate text of the render's image, or null. */
	public String getAlt() { return alt; }
	public void setAlt(String alt) { this.alt = alt; }

	public Font getFont() { return font; }
	public void setFont(Font font) { this.font = font; }
	public Color getForeground() { return foreground; }
	public void setForeground(Color c) { foreground = c; }
	public Color getBackground() { return background; }
	public void setBackground(Color c) { background = c; }

	public int getHorizontalAlignment() { return horizontalAlignment; }
	public int getVerticalAlignment() { return verticalAlignment; }

	public void setAlignment(int horizontal, int vertical)
	{
		horizontalAlignment = horizontal;
		verticalAlignment = vertical;
	}

	/** Sets the border: line colour and width (in units), each side's line style, the shadow. */
	public void setBorder(Color color, int width, int top, int bottom, int left, int right, boolean shadow, Color shadowColor)
	{
		borderColor = color;
		borderWidth = width;
		topLine = top;
		bottomLine = bottom;
		leftLine = left;
		rightLine = right;
		this.shadow = shadow;
		this.shadowColor = shadowColor;
	}

	/** The text the render shows: its result's text. */
	public String getText()
	{
		// The result's string form; without a result the render shows nothing.
		return parent == null ? "" : String.valueOf(parent);
	}

	public void paintFieldBackground(Graphics g)
	{
		if (background != null) {
			g.setColor(background);
			g.fillRect(x, y, width, height);
		}
	}

	public void paintFieldBorder(Graphics g)
	{
		int res = getResolution();
		// A graphics clipped and moved to the render's bounds, so the border is drawn from (0, 0)
		// and cannot spill outside; disposed after use.
		Graphics g2 = g.create(x, y, width, height);
		// Border and shadow widths are kept in units and turned into pixels at the render's
		// resolution.
		Painter.drawBorder(g2, new Dimension(width, height), null, borderColor,
				Unit.convertUnitToPixel(borderWidth, res), topLine, bottomLine, leftLine, rightLine,
				shadow, shadowColor, Unit.convertUnitToPixel(PainterConstants.DEFAULT_SHADOW_WIDTH, res));
		g2.dispose();
	}

	/** Draws the render's content in its bounds; a plain render shows its text on one line. */
	public void paint(Graphics g)
	{
		drawTextLine(g, getText(), x, y, width, height);
	}

	/** Draws one line of text in a box, aligned as the render is. */
	protected void drawTextLine(Graphics g, String text, int bx, int by, int bw, int bh)
	{
		// Empty or null text returns before the font or colour of g is changed.
		if (text == null || text.length() == 0)
			return;
		if (font != null)
			g.setFont(font);
		if (foreground != null)
			g.setColor(foreground);
		java.awt.FontMetrics fm = g.getFontMetrics();
		int tw = fm.stringWidth(text);
		int tx = bx;
		// Alignment 1 centres, 2 puts the text against the right (or bottom) edge, any other value
		// against the left (or top). Example: box width 100, text width 40: centred starts 30 in,
		// right-aligned 60 in.
		if (horizontalAlignment == 1)
			tx = bx + (bw - tw) / 2;
		else if (horizontalAlignment == 2)
			tx = bx + bw - tw;
		// Top alignment puts the baseline one ascent below the box top.
		int ty = by + fm.getAscent();
		if (verticalAlignment == 1)
			ty = by + (bh - fm.getHeight()) / 2 + fm.getAscent();
		else if (verticalAlignment == 2)
			ty = by + bh - fm.getDescent();
		g.drawString(text, tx, ty);
	}

	/** Drops what the render keeps from drawing, so that it is drawn anew. */
	public void clearCacheRender()
	{
		cachedImage = null;
	}

	/**
	 * The render drawn into an image of its size, or null when it has no size; the image is kept
	 * until clearCacheRender.
	 */
	public Image getImage()
	{
		// A kept image is returned even if bounds, colours or text changed since; clearCacheRender
		// must be called after such changes.
		if (cachedImage != null)
			return cachedImage;
		if (width <= 0 || height <= 0)
			return null;
		// ARGB, so pixels nothing was drawn on stay transparent.
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics g = img.getGraphics();
		// Lets paint methods keep drawing at (x, y) while the image starts at 0.
		g.translate(-x, -y);
		// Background first and border last, so the border lies on top of the content.
		paintFieldBackground(g);
		paint(g);
		paintFieldBorder(g);
		g.dispose();
		cachedImage = img;
		return img;
	}
}
