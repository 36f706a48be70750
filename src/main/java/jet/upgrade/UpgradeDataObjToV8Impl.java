/*
 * Query-component converter: a query float holding a crosstab becomes a new JetRptCTCrossTab
 * filled by copying properties by name, and every other object goes through the shallow shared
 * copy.
 */
package jet.upgrade;

import jet.report.JetRptCTCrossTab;
import jet.report.JetRptObject;
import jet.report.JetRptQueryFloat;

/**
 * Converts a query component of an old report. A query float that holds a crosstab becomes a
 * version 8 crosstab with the old crosstab's properties (the caller then copies the old crosstab's
 * children into it); any other query component keeps its class.
 */
class UpgradeDataObjToV8Impl implements UpgradeRpt {

	public JetRptObject upgrade(JetRptObject oldObj) {
		if (oldObj instanceof JetRptQueryFloat) {
			JetRptObject oldCT = UpgradeDataObjUtil.getCrosstab((JetRptQueryFloat) oldObj);
			if (oldCT != null) {
				JetRptCTCrossTab ct = new JetRptCTCrossTab();
				// Made editable before the properties are copied into it.
				ct.setEditable();
				UpgradeToV8Util.copyProperties(oldCT, ct);
				// Named after the old crosstab, not after the query float that held it.
				ct.setInstNameDirectly(oldCT.getInstName());
				return ct;
			}
		}
		// Also reached by a query float that holds no crosstab.
		return UpgradeToV8Util.copy(oldObj, false);
	}
}
