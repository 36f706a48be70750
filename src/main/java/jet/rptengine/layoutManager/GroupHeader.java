/*
 * Keeps parallel arrays, panels and sections, with count entries in use, in nesting order. put
 * finds the panel's slot or appends one, clears every deeper entry and recomputes hasHeaders.
 * getHeight sums the shown, non-underlay copies up to a given header. While enabled is false, put
 * ignores every call.
 */
package jet.rptengine.layoutManager;

import jet.report.JetRptGroupHeaderPanel;
import jet.rptengine.JDSSection;

/**
 * The group headers that are repeated at the top of each new page: the header templates in the
 * order they were placed, outer groups first, each with a detached copy of its last shown result,
 * or null when it was hidden. A header placed again replaces its copy and drops the deeper ones,
 * which are placed again after it. While enabled is false (during a repeat) nothing is recorded.
 */
public class GroupHeader
{
	/**
	 * The arrays start with 4 slots and double when full; slots from count on are null.
	 */
	public JetRptGroupHeaderPanel[] panels = new JetRptGroupHeaderPanel[4];
	public JDSSection[] sections = new JDSSection[4];
	public int count = 0;
	/** Whether any header has a shown copy to repeat. */
	public boolean hasHeaders = false;
	public boolean enabled = true;
	/** Where the last repeat started on its page. */
	public int startY;
	protected boolean bHorizontal = false;

	public void setHorizontal(boolean bHorizontal)
	{
		this.bHorizontal = bHorizontal;
	}

	public void clear()
	{
		for (int i = 0; i < count; i++) {
			panels[i] = null;
			sections[i] = null;
		}
		count = 0;
		hasHeaders = false;
		enabled = true;
		startY = 0;
	}

	public void put(JetRptGroupHeaderPanel panel, JDSSection section)
	{
		if (!enabled)
			return;
		int idx = 0;
		// The search is by identity and ends at the panel's slot, or at count for a new panel.
		while (idx < count && panels[idx] != panel)
			idx++;
		// The arrays grow only when a new panel arrives with every slot used: 4 slots become 8,
		// with all four entries copied.
		if (idx == panels.length) {
			JetRptGroupHeaderPanel[] newPanels = new JetRptGroupHeaderPanel[idx * 2];
			JDSSection[] newSections = new JDSSection[idx * 2];
			System.arraycopy(panels, 0, newPanels, 0, idx);
			System.arraycopy(sections, 0, newSections, 0, idx);
			panels = newPanels;
			sections = newSections;
		}
		// Deeper headers are dropped. For example, with count 3, putting the panel of slot 0 again
		// clears slots 1 and 2 and leaves count at 1.
		for (int i = idx + 1; i < count; i++) {
			panels[i] = null;
			sections[i] = null;
		}
		panels[idx] = panel;
		sections[idx] = section;
		count = idx + 1;
		hasHeaders = false;
		// hasHeaders is recomputed because the replaced or dropped entries may have been the only
		// non-null copies.
		for (int i = 0; i < count; i++) {
			if (sections[i] != null) {
				hasHeaders = true;
				break;
			}
		}
	}

	/** Whether the header has a copy that is visible. */
	public boolean isShown(JetRptGroupHeaderPanel panel, JDSSection section)
	{
		if (section == null)
			return false;
		// A formula-driven visibility (bFInvisible) is evaluated against the section; otherwise
		// the fixed bNInvisible decides.
		return panel.bFInvisible ? !panel.getInvisible(section) : !panel.bNInvisible;
	}

	public boolean isUnderlay(JetRptGroupHeaderPanel panel, JDSSection section)
	{
		return panel.bFUnderlay ? panel.getUnderlay(section) : panel.bNUnderlay;
	}

	/**
	 * The space the repeated headers take, down to and with containingHeader (all of them when it
	 * is null); underlay headers take none. Horizontal layout counts widths.
	 */
	public int getHeight(JetRptGroupHeaderPanel containingHeader)
	{
		int height = 0;
		for (int i = 0; i < count; i++) {
			// For example, with A (30), B (underlay, 20) and C (40), getHeight(B) is 30 and
			// getHeight(null) is 70. A header that is not in the list also gives the total.
			if (isShown(panels[i], sections[i]) && !isUnderlay(panels[i], sections[i]))
				height += bHorizontal ? sections[i].getWidth() : sections[i].getHeight();
			if (panels[i] == containingHeader)
				break;
		}
		return height;
	}
}
