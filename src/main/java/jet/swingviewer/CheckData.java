/*
 * Model of one row in the format list: a fixed label and a mutable chosen flag, which
 * CheckRenderer draws as a tick.
 */
package jet.swingviewer;

/**
 * An entry of the export dialog's list of formats: its label and whether the format is chosen.
 */
class CheckData
{
	private final String label;
	private boolean selected;

	CheckData(String label)
	{
		this.label = label;
	}

	String getLabel()
	{
		return label;
	}

	boolean isSelected()
	{
		return selected;
	}

	void setSelected(boolean selected)
	{
		this.selected = selected;
	}

	/**
	 * Returning the label lets a list with no custom renderer still show the text.
	 */
	public String toString()
	{
		return label;
	}
}
