/*
 * Records the page number of the latest export request, zero until set. toString gives, for
 * example, "Export exportPageNumber=3".
 */
package jet.util;

/**
 * The state of a report view's export: the page it was asked for last.
 */
public class ExportEngineInfo {
    private int exportPageNumber;

    public void setExportPageNumber(int page) {
        exportPageNumber = page;
    }

    public int getExportPageNumber() {
        return exportPageNumber;
    }

    public String toString() {
        return "Export exportPageNumber=" + exportPageNumber;
    }
}
