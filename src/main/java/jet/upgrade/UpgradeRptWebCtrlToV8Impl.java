/*
 * Web control converter: a shallow UpgradeToV8Util.copy, with top-N and data source properties
 * converted and the old name kept.
 */
package jet.upgrade;

import jet.report.JetRptObject;

/**
 * Converts a web control of an old report: it keeps its class; its children are copied by the caller.
 */
class UpgradeRptWebCtrlToV8Impl implements UpgradeRpt {

	public JetRptObject upgrade(JetRptObject oldObj) {
		return UpgradeToV8Util.copy(oldObj, false);
	}
}
