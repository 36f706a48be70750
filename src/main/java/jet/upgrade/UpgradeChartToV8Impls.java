/*
 * Chart converter that calls UpgradeToV8Util.copy with deep set, so the new chart takes its whole
 * subtree and keeps the old instance name.
 */
package jet.upgrade;

import jet.report.JetRptObject;

/**
 * Converts a chart of an old report: the chart keeps its class; it is copied with the objects below it (the caller does not descend into a chart).
 */
class UpgradeChartToV8Impls implements UpgradeRpt {

	public JetRptObject upgrade(JetRptObject oldObj) {
		return UpgradeToV8Util.copy(oldObj, true);
	}
}
