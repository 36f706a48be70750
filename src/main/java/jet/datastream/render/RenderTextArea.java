/*
 * Paints a framed white box and draws the text inside it line by line, one font height apart,
 * stopping once a line would start at or below the bottom edge.
 */
package jet.datastream.render;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.StringTokenizer;

import jet.datastream.JRVisiableResult;

/**
 * A result shown as a text area: a framed box with the result's text, one line under the other.
 */
public class RenderTextArea extends Render
{
	public RenderTextArea(JRVisiableResult parent)
	{
		super(parent);
	}

	public void paint(Graphics g)
	{
		g.setColor(Color.white);
		g.fillRect(x, y, width - 1, height - 1);
		g.setColor(Color.gray);
		g.drawRect(x, y, width - 1, height - 1);
		if (font != null)
			g.setFont(font);
		FontMetrics fm = g.getFontMetrics();
		int ly = y + 2;
		// Both '\r' and '\n' split the text, and a run of them counts as one break, so blank lines
		// are dropped.
		StringTokenizer st = new StringTokenizer(getText(), "\r\n");
		while (st.hasMoreTokens() && ly < y + height) {
			drawTextLine(g, st.nextToken(), x + 2, ly, width - 4, fm.getHeight());
			ly += fm.getHeight();
		}
	}
}
