/*
 * Gathers HTML export options as independent fields with setters and getters. Nothing here checks
 * them or links one to another, so every combination is stored as given. Most flags start false,
 * but multi-file export, hyperlinks, page numbers and absolute font size start true.
 */
package jet.bean;

import java.util.Properties;

/**
 * The settings of an HTML or DHTML export, also used for HTML mail and the HTML pipe.
 */
public class HtmlParameter {
    private boolean exportAppletChart = false;
    /**
     * Defaults to true, so an export writes several files unless this is turned off.
     */
    private boolean exportToMultiFiles = true;
    private boolean includeDrillDownFile = false;
    private boolean noMargin = false;
    /**
     * This flag, hasPageNumber and absoluteFontSize default to true, unlike the other flags.
     */
    private boolean hasHyperlink = true;
    private boolean hasPageNumber = true;
    private boolean absoluteFontSize = true;
    private boolean sect508Html = false;
    private boolean useHtmlTable = false;
    private boolean useScope = false;
    private boolean embededCSS = false;
    private boolean useExtenalCSSValue = false;
    private boolean dhtml = false;
    private boolean forHtmlMail = false;
    /**
     * browserType, overflowType and exportImageType start at 0 and are stored without a check.
     */
    private int browserType = 0;
    /**
     * Starts at -1 rather than 0, unlike the other int settings.
     */
    private int resolution = -1;
    private int overflowType = 0;
    private int exportImageType = 0;
    private String title;
    private String url;
    private String lastPageURL;
    private Properties nlsProperties;
    private int[] exportPageNumberList;
    private int[][] exportPageNumberRange;

    public void setIsExportAppletChart(boolean exportAppletChart) {
        this.exportAppletChart = exportAppletChart;
    }

    public boolean isExportAppletChart() {
        return exportAppletChart;
    }

    public void setIsExportToMultiFiles(boolean exportToMultiFiles) {
        this.exportToMultiFiles = exportToMultiFiles;
    }

    /**
     * Reads the flag set by setIsExportToMultiFiles.
     */
    public boolean IsExportToMultiFiles() {
        return exportToMultiFiles;
    }

    public void setIsIncludeDrillDownFile(boolean includeDrillDownFile) {
        this.includeDrillDownFile = includeDrillDownFile;
    }

    public boolean isIncludeDrillDownFile() {
        return includeDrillDownFile;
    }

    public void setIsNoMargin(boolean noMargin) {
        this.noMargin = noMargin;
    }

    public boolean isNoMargin() {
        return noMargin;
    }

    public void setHasHyperlink(boolean hasHyperlink) {
        this.hasHyperlink = hasHyperlink;
    }

    public boolean hasHyperlink() {
        return hasHyperlink;
    }

    public void setHasPageNumber(boolean hasPageNumber) {
        this.hasPageNumber = hasPageNumber;
    }

    public boolean hasPageNumber() {
        return hasPageNumber;
    }

    public void setIsAbsoluteFontSize(boolean absoluteFontSize) {
        this.absoluteFontSize = absoluteFontSize;
    }

    public boolean isAbsoluteFontSize() {
        return absoluteFontSize;
    }

    /** Table-formatted (Section 508) HTML. */
    public void setIsTableFormatHtml(boolean sect508Html) {
        // Stores into sect508Html, which isSect508Html reads back.
        this.sect508Html = sect508Html;
    }

    public boolean isSect508Html() {
        return sect508Html;
    }

    public void setUseHtmlTable(boolean useHtmlTable) {
        this.useHtmlTable = useHtmlTable;
    }

    public boolean isUseHtmlTable() {
        return useHtmlTable;
    }

    public void setUseScope(boolean useScope) {
        this.useScope = useScope;
    }

    public boolean isUseScope() {
        return useScope;
    }

    public void setEmbededCSS(boolean embededCSS) {
        this.embededCSS = embededCSS;
    }

    public boolean isEmbededCSS() {
        return embededCSS;
    }

    public void setUseExtenalCSSValue(boolean useExtenalCSSValue) {
        this.useExtenalCSSValue = useExtenalCSSValue;
    }

    public boolean isUseExtenalCSSValue() {
        return useExtenalCSSValue;
    }

    public void setDhtml(boolean dhtml) {
        this.dhtml = dhtml;
    }

    public boolean isDhtml() {
        return dhtml;
    }

    public void setIsHtmlMail(boolean forHtmlMail) {
        // Independent of the dhtml flag; both can be set at once.
        this.forHtmlMail = forHtmlMail;
    }

    public boolean isForHtmlMail() {
        return forHtmlMail;
    }

    public void setBrowserType(int browserType) {
        this.browserType = browserType;
    }

    public int getBrowserType() {
        return browserType;
    }

    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

    public int getResolution() {
        return resolution;
    }

    public void setOverflowType(int overflowType) {
        this.overflowType = overflowType;
    }

    public int getOverflowType() {
        return overflowType;
    }

    public void setExportImageType(int exportImageType) {
        this.exportImageType = exportImageType;
    }

    public int getExportImageType() {
        return exportImageType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /** The URL the exported pages refer to their images and pages under. */
    public void setUrl(String url) {
        // Both getUrl and getURI return this value.
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public String getURI() {
        // Returns the same field as getUrl.
        return url;
    }

    public void setLastPageURL(String lastPageURL) {
        this.lastPageURL = lastPageURL;
    }

    public String getLastPageURL() {
        return lastPageURL;
    }

    public void setNLSProperties(Properties nlsProperties) {
        // The Properties object is kept as given, not copied, so the caller's later changes are
        // seen through getNLSProperties.
        this.nlsProperties = nlsProperties;
    }

    public Properties getNLSProperties() {
        return nlsProperties;
    }

    public void setExportPageNumberList(int[] exportPageNumberList) {
        // The array is kept by reference. null means no list was set.
        this.exportPageNumberList = exportPageNumberList;
    }

    public int[] getExportPageNumberList() {
        return exportPageNumberList;
    }

    public void setExportPageNumberRange(int[][] exportPageNumberRange) {
        // The range array is kept as given; row lengths and order are not checked.
        this.exportPageNumberRange = exportPageNumberRange;
    }

    public int[][] getExportPageNumberRange() {
        return exportPageNumberRange;
    }
}
