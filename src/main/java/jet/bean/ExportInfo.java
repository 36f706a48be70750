/*
 * Describes one export job in plain fields: the source (a report and view, or a result file), the
 * pages, and the destination (a file name or a stream). Nothing here checks that a source or a
 * destination is set, or chooses between them.
 */
package jet.bean;

import java.io.OutputStream;

/**
 * What an export works on and where it goes: the report and view (or a result file), the pages,
 * and the file name or stream that receives the output.
 */
public class ExportInfo {
    private String reportName;
    private String viewName;
    private String rstName;
    private int[] pageNums;
    private String fileName;
    private OutputStream stream;

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    public String getReportName() {
        return reportName;
    }

    public void setViewName(String viewName) {
        this.viewName = viewName;
    }

    public String getViewName() {
        return viewName;
    }

    /** The result file (.rst) the export reads instead of a running report, or null. */
    public void setRstName(String rstName) {
        this.rstName = rstName;
    }

    public String getRstName() {
        return rstName;
    }

    /** The pages to export, or null for all of them. */
    public void setPageNums(int[] pageNums) {
        // The array is kept as given, not copied, so later changes by the caller affect the
        // export.
        this.pageNums = pageNums;
    }

    public int[] getPageNums() {
        return pageNums;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setStream(OutputStream stream) {
        // The stream is kept as given; this class neither opens nor closes it.
        this.stream = stream;
    }

    public OutputStream getStream() {
        return stream;
    }
}
