/*
 * Public entry point to the report upgrade: both overloads run a new UpgradeRptToV8Impl on the old
 * object, and the second makes the given catalog current for that run only.
 */
package jet.upgrade;

import jet.report.JetRptObject;
import jet.universe.JetUUniverse;

/**
 * Brings a report panel of an old version to the current form: a report set holding one data set
 * and one report.
 */
public class UpgradeUtil {

    /** Converts a panel whose catalog is bundled in it; null for an object that is no panel. */
    public static JetRptObject upgradeRpt(JetRptObject oldObj) throws JUpgradeNotSupportedException {
        return new UpgradeRptToV8Impl().upgrade(oldObj);
    }

    /**
     * Converts a panel that reads the given catalog: the catalog is the current one while the
     * panel is converted, and the one before is current again afterwards.
     */
    public static JetRptObject upgradeRpt(JetRptObject oldObj, JetUUniverse universe) throws JUpgradeNotSupportedException {
        // The class lock keeps catalog-switching upgrades from overlapping, so two runs cannot
        // swap the current catalog under each other; the overload without a catalog does not take
        // this lock.
        synchronized (UpgradeUtil.class) {
            JetUUniverse previous = JetUUniverse.GetCurrentUniverse();
            JetUUniverse.setUniverse(universe);
            try {
                return new UpgradeRptToV8Impl().upgrade(oldObj);
            } finally {
                // Restored in finally, so the previous catalog is current again even when the
                // upgrade throws.
                JetUUniverse.setUniverse(previous);
            }
        }
    }
}
