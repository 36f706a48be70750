/*
 * Draws a result as a radio button; RenderCreator sets the fill from the result's text, by the
 * same rule as the check box.
 */
package jet.datastream.render;

import java.awt.Color;
import java.awt.Graphics;

import jet.datastream.JRVisiableResult;

/**
 * A result shown as a radio button: a circle, filled when the result's value is a true one (as a
 * check box takes it), and the result's text beside it.
 */
public class RenderRadioButton extends Render
{
	protected boolean checked;

	public RenderRadioButton(JRVisiableResult parent)
	{
		super(parent);
	}

	public boolean isChecked() { return checked; }
	public void setChecked(boolean b) { checked = b; }

	public void paint(Graphics g)
	{
		// Same size rule as the check box: 2 pixels under the shorter side, from 1 to 13.
		int size = Math.max(1, Math.min(13, Math.min(width, height) - 2));
		int bx = x + 1;
		int by = y + (height - size) / 2;
		g.setColor(Color.white);
		g.fillOval(bx, by, size, size);
		g.setColor(Color.darkGray);
		g.drawOval(bx, by, size, size);
		if (checked)
			g.fillOval(bx + size / 4, by + size / 4, size / 2 + 1, size / 2 + 1);
		drawTextLine(g, getText(), bx + size + 4, y, width - size - 5, height);
	}
}
