/*
 * Declares read and write access to two layout settings; implementations hold the values, and the
 * interface keeps no state of its own.
 */
package jet.util;

/**
 * The settings a report is laid out with: high or low precision, and the style group applied
 * for export (null for none). Two infos with the same settings are equal.
 */
public interface RuntimeInfo {
    boolean isHighPrecision();

    void setHighPrecision(boolean highPrecision);

    String getExportStyleGroup();

    void setExportStyleGroup(String styleGroup);
}
