/*
 * Draws a result as a hidden field, which shows nothing on the page.
 */
package jet.datastream.render;

import java.awt.Graphics;

import jet.datastream.JRVisiableResult;

/**
 * A result shown as a hidden field: it carries its value but draws nothing.
 */
public class RenderHidden extends Render
{
	public RenderHidden(JRVisiableResult parent)
	{
		super(parent);
	}

	/**
	 * With all three steps empty, getImage gives a fully transparent image of the render's size.
	 */
	public void paintFieldBackground(Graphics g)
	{
	}

	public void paint(Graphics g)
	{
	}

	public void paintFieldBorder(Graphics g)
	{
	}
}
