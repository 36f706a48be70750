/*
 * Collects two flags and DisplayName entries for a designer action. Both flags default to false
 * and the list starts empty, so a fresh instance reports no limit, no alphabetic order and no
 * names.
 */
package jet.rptservice.design;

import java.util.Vector;

/**
 * The display names (DisplayName) a data set or component offers to the designer's actions,
 * whether the actions are limited to those names, and whether the names are listed
 * alphabetically.
 */
public class DisplayNameInformation {

	private boolean actionLimitedByDisplayName;
	private boolean alphabeticOrder;
	/**
	 * Never replaced, and getDisplayNames hands out this same Vector, so callers can change it
	 * directly.
	 */
	private Vector displayNames = new Vector();

	public boolean isActionLimitedByDisplayName() {
		return actionLimitedByDisplayName;
	}

	public void setActionLimitedByDisplayName(boolean limited) {
		this.actionLimitedByDisplayName = limited;
	}

	public boolean isAlphabeticOrder() {
		return alphabeticOrder;
	}

	public void setAlphabeticOrder(boolean alphabeticOrder) {
		this.alphabeticOrder = alphabeticOrder;
	}

	public void addDisplayName(DisplayName displayName) {
		displayNames.addElement(displayName);
	}

	/** The DisplayName entries, in the order they were added. */
	public Vector getDisplayNames() {
		return displayNames;
	}
}
