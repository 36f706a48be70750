package jet.datastream.render;

import java.awt.Color;
import java.awt.Graphics;

import jet.datastream.JRVisiableResult;

/**
 * A result shown as an image button: its picture (as an image render finds it) on a raised
 * button face.
 */
public class RenderImageButton extends RenderImage
{
	public RenderImageButton(JRVisiableResult parent)
	{
		super(parent);
	}

	/**
	 * Draws the image button as a raised face with its picture inset 2 pixels.
	 */
	public void paint(Graphics g)
	{
		g.setColor(Color.lightGray);
		g.fill3DRect(x, y, width, height, true);
		// Without a picture the button shows its text instead.
		if (getSourceImage() != null)
			g.drawImage(getSourceImage(), x + 2, y + 2, width - 4, height - 4, imageObserver);
		else
			drawTextLine(g, getText(), x + 2, y, width - 4, height);
	}
}
