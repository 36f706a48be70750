/*
 * Draws a result as a closed drop-down list showing the selected choice; RenderCreator passes in
 * the choices and the first selected value.
 */
package jet.datastream.render;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

import jet.datastream.JRVisiableResult;

/**
 * A result shown as a drop-down list: its choices (texts shown and values behind them, one each
 * by index) and the one selected, shown in a closed box with its arrow.
 */
public class RenderDropDownList extends Render
{
	protected List values = new ArrayList();
	protected List texts = new ArrayList();
	protected Object selectedValue;

	public RenderDropDownList(JRVisiableResult parent)
	{
		super(parent);
	}

	public List getValues() { return values; }
	public List getTexts() { return texts; }

	/** Sets the choices and the selected value; a missing text shows its value. */
	public void setChoices(List values, List texts, Object selected)
	{
		// Reuses RenderList's rules, so values and texts come out the same length and index i of
		// one matches index i of the other.
		RenderList list = new RenderList(parent);
		list.setChoices(values, texts, null);
		this.values = list.getValues();
		this.texts = list.getTexts();
		selectedValue = selected;
	}

	/** The text of the selected value, or null when no choice is selected. */
	public String getSelectedTexts()
	{
		// The value is found by equals; one that is not among the choices gives null.
		int i = selectedValue == null ? -1 : values.indexOf(selectedValue);
		return i < 0 ? null : (String)texts.get(i);
	}

	public void paint(Graphics g)
	{
		g.setColor(Color.white);
		g.fillRect(x, y, width - 1, height - 1);
		// The arrow button is as wide as the box is high, at most 16 pixels.
		int arrow = Math.min(height, 16);
		g.setColor(Color.lightGray);
		g.fillRect(x + width - arrow, y, arrow - 1, height - 1);
		g.setColor(Color.darkGray);
		int ax = x + width - arrow / 2 - 1;
		int ay = y + height / 2;
		g.fillPolygon(new int[] { ax - 4, ax + 4, ax }, new int[] { ay - 2, ay - 2, ay + 2 }, 3);
		g.setColor(Color.gray);
		g.drawRect(x, y, width - 1, height - 1);
		String text = getSelectedTexts();
		// Without a selection the first choice is shown; with no choices nothing is drawn.
		if (text == null && texts.size() > 0)
			text = (String)texts.get(0);
		drawTextLine(g, text, x + 2, y, width - arrow - 4, height);
	}
}
