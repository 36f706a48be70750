/*
 * Holds a report's two runtime settings, precision and export style group. createEngineRuntimeInfo
 * copies them from any RuntimeInfo, and equals and hashCode compare by exactly these two values.
 */
package jet.util;

/**
 * The runtime info of an engine's report.
 */
public class EngineRuntimeInfo implements RuntimeInfo {
    private boolean highPrecision;
    private String exportStyleGroup;

    /** A copy of the info (the default info if null). */
    public static EngineRuntimeInfo createEngineRuntimeInfo(RuntimeInfo info) {
        EngineRuntimeInfo copy = new EngineRuntimeInfo();
        // A null source gives the same result as createDefaultRuntimeInfo: false precision and a
        // null style group.
        if (info != null) {
            copy.highPrecision = info.isHighPrecision();
            copy.exportStyleGroup = info.getExportStyleGroup();
        }
        return copy;
    }

    /** Low precision, no export style group. */
    public static EngineRuntimeInfo createDefaultRuntimeInfo() {
        return new EngineRuntimeInfo();
    }

    public boolean isHighPrecision() {
        return highPrecision;
    }

    public void setHighPrecision(boolean highPrecision) {
        this.highPrecision = highPrecision;
    }

    public String getExportStyleGroup() {
        return exportStyleGroup;
    }

    public void setExportStyleGroup(String styleGroup) {
        exportStyleGroup = styleGroup;
    }

    public boolean equals(Object o) {
        // Equality accepts any RuntimeInfo, not only this class, and a null style group equals
        // only null.
        if (!(o instanceof RuntimeInfo)) {
            return false;
        }
        RuntimeInfo r = (RuntimeInfo) o;
        return highPrecision == r.isHighPrecision() && java.util.Objects.equals(exportStyleGroup, r.getExportStyleGroup());
    }

    public int hashCode() {
        // Uses the same two values as equals, so equal infos hash alike. For example, true with a
        // null group gives 1 + 31 * 0 = 1.
        return (highPrecision ? 1 : 0) + 31 * java.util.Objects.hashCode(exportStyleGroup);
    }

    public String toString() {
        return "highPrecision=" + highPrecision + "; exportStyleGroup=" + exportStyleGroup;
    }
}
