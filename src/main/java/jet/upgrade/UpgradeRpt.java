/*
 * Single-method contract that each per-kind converter in this package implements through upgrade.
 */
package jet.upgrade;

import jet.report.JetRptObject;

/**
 * Brings one object of an old report to the current form; it returns the new object, or null for
 * an object it does not convert.
 */
interface UpgradeRpt {

    JetRptObject upgrade(JetRptObject oldObj);
}
