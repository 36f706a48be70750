/*
 * Lookup helper for query components; only the float's direct children are searched, never deeper
 * levels of the tree.
 */
package jet.upgrade;

import java.util.Vector;

import jet.report.JetRptCTCrossTab;
import jet.report.JetRptCrosstab;
import jet.report.JetRptObject;
import jet.report.JetRptQueryFloat;

/** Finds what an old query component carries. */
class UpgradeDataObjUtil {

	/** The crosstab the query float holds (its last one), or null. */
	static JetRptObject getCrosstab(JetRptQueryFloat queryFloat) {
		Vector children = queryFloat.getChildren();
		// Walks from the end, so of several crosstabs the one added last wins; either crosstab
		// class matches.
		for (int i = children.size(); i-- > 0;) {
			Object o = children.elementAt(i);
			if (o instanceof JetRptCrosstab || o instanceof JetRptCTCrossTab)
				return (JetRptObject) o;
		}
		return null;
	}
}
