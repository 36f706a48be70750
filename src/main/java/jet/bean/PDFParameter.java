/*
 * Collects PDF export settings through setters; getters exist only for the open password, the page
 * selection, the size limit and the encryption values. setEncryption and setDigitalSignature each
 * switch their feature on and store all of their values at once, and no method here switches
 * either one off again. Arrays and the signature stream are kept as the caller's own objects.
 */
package jet.bean;

import java.io.InputStream;

/**
 * The settings of a PDF export: margins, image compression, simulated print mode, table of
 * contents, drill links, the pages to export, the largest size of one file (for mail), an open
 * password, encryption and a digital signature.
 */
public class PDFParameter {
    private boolean noMargin = false;
    /**
     * 20 is the default compression ratio, the same value MailInformation starts from.
     */
    private int imageCompressRatio = 20;
    private boolean simPrintMode = false;
    private boolean toc = false;
    private boolean drill = false;
    private boolean transparent = false;
    private String password;
    /**
     * Single pages to export, stored as the caller's array, so later changes to that array show
     * through.
     */
    private int[] exportPages;
    /**
     * Page ranges as an array of int arrays, stored as given, like exportPages.
     */
    private int[][] exportPageRange;
    private int maxSizeOfOneFile = -1;
    private boolean encryption = false;
    /**
     * 128-bit strength is the default until setEncryption overwrites it.
     */
    private boolean strength128Bits = true;
    private String userPassword;
    private String ownerPassword;
    /**
     * Permission flags as passed to setEncryption; 0 until then.
     */
    private int permissions;
    private boolean digitalSignature = false;
    private int signatureMethod;
    /**
     * The caller's stream is held as passed; nothing in this class reads or closes it.
     */
    private InputStream digitalIdStream;
    private String digitalPassword;
    private String signingReason;
    private String signingLocation;
    private String signingContact;

    public void setNoMargin(boolean noMargin) {
        this.noMargin = noMargin;
    }

    public void setImageCompressRatio(int imageCompressRatio) {
        this.imageCompressRatio = imageCompressRatio;
    }

    public void setIsSimPrintMode(boolean simPrintMode) {
        this.simPrintMode = simPrintMode;
    }

    public void setToc(boolean toc) {
        this.toc = toc;
    }

    public void setDrill(boolean drill) {
        this.drill = drill;
    }

    public void setTransparent(boolean transparent) {
        this.transparent = transparent;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    public void setExportPages(int[] exportPages) {
        this.exportPages = exportPages;
    }

    public int[] getExportPages() {
        return exportPages;
    }

    public void setExportPageRange(int[][] exportPageRange) {
        this.exportPageRange = exportPageRange;
    }

    public int[][] getExportPageRange() {
        return exportPageRange;
    }

    /** The largest size of one file, as the mail settings give it; -1 for no limit. */
    public void setMaxSizeOfOneFile(int maxSizeOfOneFile) {
        this.maxSizeOfOneFile = maxSizeOfOneFile;
    }

    public int getMaxSizeOfOneFile() {
        return maxSizeOfOneFile;
    }

    public void setEncryption(boolean strength128Bits, String userPassword, String ownerPassword, int permissions) {
        // Turns encryption on together with all four values; calling again replaces them, and
        // nothing here turns encryption off.
        this.encryption = true;
        this.strength128Bits = strength128Bits;
        this.userPassword = userPassword;
        this.ownerPassword = ownerPassword;
        this.permissions = permissions;
    }

    public boolean isEncryption() {
        return encryption;
    }

    public boolean isStrength128Bits() {
        return strength128Bits;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public String getOwnerPassword() {
        return ownerPassword;
    }

    public int getPermissions() {
        return permissions;
    }

    public void setDigitalSignature(int signatureMethod, InputStream digitalIdStream, String digitalPassword) {
        // Follows the same pattern as setEncryption: the signature is switched on together with
        // its method, digital ID stream and password.
        this.digitalSignature = true;
        this.signatureMethod = signatureMethod;
        this.digitalIdStream = digitalIdStream;
        this.digitalPassword = digitalPassword;
    }

    /**
     * Reason, location and contact are optional extras, stored apart from setDigitalSignature.
     */
    public void setSigningReason(String signingReason) {
        this.signingReason = signingReason;
    }

    public void setSigningLocation(String signingLocation) {
        this.signingLocation = signingLocation;
    }

    public void setSigningContact(String signingContact) {
        this.signingContact = signingContact;
    }
}
