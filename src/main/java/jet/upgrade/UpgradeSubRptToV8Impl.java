/*
 * Subreport converter that calls UpgradeToV8Util.copy with deep set, so the new subreport takes
 * its whole subtree under the old instance name.
 */
package jet.upgrade;

import jet.report.JetRptObject;

/**
 * Converts a subreport of an old report: it keeps its class and is copied with its parameter links and return values (the caller does not descend into a subreport).
 */
class UpgradeSubRptToV8Impl implements UpgradeRpt {

	public JetRptObject upgrade(JetRptObject oldObj) {
		return UpgradeToV8Util.copy(oldObj, true);
	}
}
