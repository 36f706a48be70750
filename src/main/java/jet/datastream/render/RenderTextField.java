/*
 * Paints a framed white box and draws the whole text as one line, inset 2 pixels on each side.
 */
package jet.datastream.render;

import java.awt.Color;
import java.awt.Graphics;

import jet.datastream.JRVisiableResult;

/**
 * A result shown as a one-line text field: a framed box with the result's text.
 */
public class RenderTextField extends Render
{
	public RenderTextField(JRVisiableResult parent)
	{
		super(parent);
	}

	public void paint(Graphics g)
	{
		g.setColor(Color.white);
		// Width and height are reduced by one so that the gray frame stays inside the result's
		// box.
		g.fillRect(x, y, width - 1, height - 1);
		g.setColor(Color.gray);
		g.drawRect(x, y, width - 1, height - 1);
		drawTextLine(g, getText(), x + 2, y, width - 4, height);
	}
}
