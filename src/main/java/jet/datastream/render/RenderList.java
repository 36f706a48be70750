/*
 * Holds the choices of a list box as two lists of the same length, values and the texts shown for
 * them, plus the selected values. setChoices builds that pairing and the drop-down list uses it
 * too; paint draws as many rows as fit, highlighting those whose value is selected, and
 * getSelectedText reads the same pairing back.
 */
package jet.datastream.render;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

import jet.datastream.JRVisiableResult;

/**
 * A result shown as a list box: its choices (the texts shown and the values behind them, one each
 * by index) with the selected values marked.
 */
public class RenderList extends Render
{
	protected List values = new ArrayList();
	protected List texts = new ArrayList();
	protected List selectedValues = new ArrayList();

	public RenderList(JRVisiableResult parent)
	{
		super(parent);
	}

	public List getValues() { return values; }
	public List getTexts() { return texts; }
	public List getSelectedValues() { return selectedValues; }

	/** Sets the choices; a missing text shows its value. */
	public void setChoices(List values, List texts, List selected)
	{
		// Copies the lists given, so later changes to them do not reach the render.
		this.values = values == null ? new ArrayList() : new ArrayList(values);
		this.texts = new ArrayList();
		for (int i = 0; i < this.values.size(); i++) {
			// A missing text shows the value's string, and a null text shows as empty.
			Object t = texts != null && i < texts.size() ? texts.get(i) : this.values.get(i);
			this.texts.add(t == null ? "" : t.toString());
		}
		if (texts != null)
			for (int i = this.values.size(); i < texts.size(); i++) {
				this.values.add(texts.get(i));
				this.texts.add(String.valueOf(texts.get(i)));
			}
		this.selectedValues = selected == null ? new ArrayList() : new ArrayList(selected);
	}

	/** The texts of the selected values, in the order of the choices. */
	public List getSelectedText()
	{
		List result = new ArrayList();
		// Selection is matched by equals, and the texts come in the order of the choices, not of
		// the selection.
		for (int i = 0; i < values.size(); i++)
			if (selectedValues.contains(values.get(i)))
				result.add(texts.get(i));
		return result;
	}

	public void paint(Graphics g)
	{
		g.setColor(Color.white);
		g.fillRect(x, y, width - 1, height - 1);
		if (font != null)
			g.setFont(font);
		FontMetrics fm = g.getFontMetrics();
		int lh = fm.getHeight();
		// Rows stop once one would start below the box; the last row drawn may be cut off.
		for (int i = 0; i < texts.size() && i * lh < height; i++) {
			int ly = y + 1 + i * lh;
			boolean selected = selectedValues.contains(values.get(i));
			if (selected) {
				// Selected rows get a fixed highlight colour with white text.
				g.setColor(new Color(0x31, 0x6a, 0xc5));
				g.fillRect(x + 1, ly, width - 2, lh);
			}
			// drawTextLine reads the foreground field, so it is swapped for the row and put back
			// after.
			Color old = foreground;
			foreground = selected ? Color.white : old;
			drawTextLine(g, (String)texts.get(i), x + 2, ly, width - 4, lh);
			foreground = old;
		}
		g.setColor(Color.gray);
		g.drawRect(x, y, width - 1, height - 1);
	}
}
