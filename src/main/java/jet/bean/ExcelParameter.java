/*
 * Holds Excel export options, each set by its own setter and read back through the matching
 * getter. Every flag starts false, and word wrap starts at 0.
 */
package jet.bean;

/**
 * The settings of an Excel export: the file format (BIFF8 or the older one), the layout, word
 * wrap (JREngine.KEEPORIGIN, NOWORDWRAP or WORDWRAPALL), whether shapes are exported
 * (JREngine.EXPORTSHAPE or NOEXPORTSHAPE), shared labels, and the printed page header, footer and
 * grid lines.
 */
public class ExcelParameter {
    private boolean biff8 = false;
    private boolean newExcelLayout = false;
    private boolean exportShape = false;
    private boolean shareLabel = false;
    private int wordWrapType = 0; // JREngine.KEEPORIGIN
    private String printPageHeader;
    private String printPageFooter;
    private boolean printGridlines = false;

    public void setBiff8(boolean biff8) {
        this.biff8 = biff8;
    }

    public boolean isBiff8() {
        return biff8;
    }

    public void setNewExcelLayout(boolean newExcelLayout) {
        this.newExcelLayout = newExcelLayout;
    }

    public boolean isNewExcelLayout() {
        return newExcelLayout;
    }

    /** mode is JREngine.EXPORTSHAPE to export the shapes, NOEXPORTSHAPE to leave them out. */
    public void setParam(int mode) {
        // Only mode 1 turns shape export on. Any other value, not only NOEXPORTSHAPE, turns it
        // off.
        this.exportShape = mode == 1; // JREngine.EXPORTSHAPE
    }

    public boolean isExportShape() {
        return exportShape;
    }

    /**
     * Read back by isShareLabel.
     */
    public void setShareLable(boolean shareLabel) {
        this.shareLabel = shareLabel;
    }

    public boolean isShareLabel() {
        return shareLabel;
    }

    public void setWordWrapType(int wordWrapType) {
        // Stored without a check, so a value outside the three wrap constants reaches the exporter
        // as it is.
        this.wordWrapType = wordWrapType;
    }

    public int getWordWrapType() {
        return wordWrapType;
    }

    public void setPrintPageHeaderAndFooter(String header, String footer) {
        // Header and footer are set together, so passing null for one clears it.
        this.printPageHeader = header;
        this.printPageFooter = footer;
    }

    public String getPrintPageHeader() {
        return printPageHeader;
    }

    public String getPrintPageFooter() {
        return printPageFooter;
    }

    public void setPrintGridlinesAble(boolean printGridlines) {
        // Read back by isPrintGridlines. Grid lines stay off until this is set.
        this.printGridlines = printGridlines;
    }

    public boolean isPrintGridlines() {
        return printGridlines;
    }
}
