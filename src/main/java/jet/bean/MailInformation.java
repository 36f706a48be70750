/*
 * Holds one mail's addresses and its export settings for each format, and builds new parameter
 * objects from them on demand. Each get...Parameter call creates a fresh object filled from the
 * current fields, so changes made afterwards do not reach a parameter already handed out. The
 * format tables are arrays indexed by format number, guarded so an out-of-range number is ignored
 * on set and reads as false, 0 or null. copy gives an object whose format tables can change on
 * their own, and clear resets what belongs to one send between mails.
 */
package jet.bean;

import java.util.Vector;

/**
 * What one mail of a report holds: the addresses, subject and comments, the formats to attach
 * (indexed by JREngine's *MAIL constants), the settings of each format, which it hands out as the
 * export parameters, and the login of an SMTP server that needs one.
 */
public class MailInformation implements Cloneable {
    /**
     * Size of the three format tables; a format number must be below it to be stored or read.
     */
    private static final int FORMATS = 12;
    /**
     * Format index that getTextParameter treats as plain text; every other format number gives
     * delimited text.
     */
    private static final int PLAINTXTMAIL = 1;
    /**
     * Format index that isRSTFile looks up in mailFormats.
     */
    private static final int RSTFILEMAIL = 4;

    private String mailFrom;
    private String mailTo;
    private String carbonCopy;
    private String blindCarbonCopy;
    private String subject;
    private String comments;
    private String encoding;
    private boolean archiveCompress;
    /**
     * Selected formats indexed by format number, all false until setMailFormat marks them.
     */
    private boolean[] mailFormats = new boolean[FORMATS];
    /**
     * Precision for each format as getPrecise reports it; every slot starts at 0.
     */
    private int[] precise = new int[FORMATS];
    private boolean noMarginHtml;
    private boolean noMarginPDF;
    private boolean noMarginPS;
    private boolean noMarginRTF;
    /**
     * -1 stays in place when no size is set and is passed unchanged to the text export as the
     * character cell width and height.
     */
    private int charWidth = -1;
    private int charHeight = -1;
    private boolean printModePDF;
    /**
     * Starts at 20, the same default PDFParameter has, and is handed to the PDF parameters as the
     * image compression ratio.
     */
    private int compressImage = 20;
    private boolean onlyDataXML;
    private String xsdFile;
    private boolean transparentImage;
    private boolean compressText;
    private int wordWrap;
    private boolean biff8;
    private int excelParam;
    /**
     * On by default, as in TextParameter, so text attachments keep the page header and footer
     * unless this is turned off.
     */
    private boolean keepHeadFoot = true;
    private boolean toc;
    private boolean drill;
    /**
     * Set only by setAuthencatorMessage and never cleared, so isAuthencator stays true once a
     * login has been given.
     */
    private boolean authencator;
    private String[] authencatorMessage;
    /**
     * Extra files sent with the mail; clear drops them after each send.
     */
    private Vector otherAttachedFile;
    private boolean sentMail;
    private String folder;
    private String filename;
    private String[] fileNames = new String[FORMATS];
    private String rstFileName;
    private boolean compressedRST;
    private int limitSize = -1;

    public void setMailFrom(String mailFrom) {
        this.mailFrom = mailFrom;
    }

    public String getMailFrom() {
        return mailFrom;
    }

    public void setMailTo(String mailTo) {
        this.mailTo = mailTo;
    }

    public String getMailTo() {
        return mailTo;
    }

    public void setCarbonCopy(String carbonCopy) {
        this.carbonCopy = carbonCopy;
    }

    public String getCarbonCopy() {
        return carbonCopy;
    }

    public void setBlindCarbonCopy(String blindCarbonCopy) {
        this.blindCarbonCopy = blindCarbonCopy;
    }

    public String getBlindCarbonCopy() {
        return blindCarbonCopy;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSubject() {
        return subject;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getComments() {
        return comments;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setArchiveCompress(boolean archiveCompress) {
        this.archiveCompress = archiveCompress;
    }

    public boolean isArchiveCompress() {
        return archiveCompress;
    }

    /** Selects or drops the format (a JREngine *MAIL constant); other values are ignored. */
    public void setMailFormat(int format, boolean selected) {
        // Example: setMailFormat(3, true) marks slot 3, while setMailFormat(12, true) or
        // setMailFormat(-1, true) leaves the table unchanged without an error.
        if (format >= 0 && format < FORMATS) {
            mailFormats[format] = selected;
        }
    }

    public boolean getMailFormat(int format) {
        // The short-circuit keeps an out-of-range number from indexing the array, so such a number
        // reads as not selected.
        return format >= 0 && format < FORMATS && mailFormats[format];
    }

    /** 0 keeps the report's precision for the format, 1 asks for normal and 2 for high. */
    public int getPrecise(int format) {
        return format >= 0 && format < FORMATS ? precise[format] : 0;
    }

    public void setNoMarginHtml(boolean noMarginHtml) {
        this.noMarginHtml = noMarginHtml;
    }

    public void setNoMarginPDF(boolean noMarginPDF) {
        this.noMarginPDF = noMarginPDF;
    }

    public void setNoMarginPS(boolean noMarginPS) {
        this.noMarginPS = noMarginPS;
    }

    public void setNoMarginRTF(boolean noMarginRTF) {
        this.noMarginRTF = noMarginRTF;
    }

    public void setCharWidth(int charWidth) {
        this.charWidth = charWidth;
    }

    public void setCharHeight(int charHeight) {
        this.charHeight = charHeight;
    }

    public void setPrintModePDF(boolean printModePDF) {
        this.printModePDF = printModePDF;
    }

    public void setCompressImage(int compressImage) {
        this.compressImage = compressImage;
    }

    public void setOnlyDataXML(boolean onlyDataXML) {
        this.onlyDataXML = onlyDataXML;
    }

    public void setXSDFile(String xsdFile) {
        this.xsdFile = xsdFile;
    }

    public void setTransparentImage(boolean transparentImage) {
        this.transparentImage = transparentImage;
    }

    public void setCompressText(boolean compressText) {
        this.compressText = compressText;
    }

    public void setWordWrap(int wordWrap) {
        this.wordWrap = wordWrap;
    }

    public void setIsBiff8(boolean biff8) {
        this.biff8 = biff8;
    }

    /** The shape mode of the Excel attachment, JREngine.EXPORTSHAPE or NOEXPORTSHAPE. */
    public void setExcelParam(int excelParam) {
        this.excelParam = excelParam;
    }

    public void setKeepHeadFoot(boolean keepHeadFoot) {
        this.keepHeadFoot = keepHeadFoot;
    }

    public void setToc(boolean toc) {
        this.toc = toc;
    }

    public void setDrill(boolean drill) {
        this.drill = drill;
    }

    /** The user, password and host of an SMTP server that asks for a login. */
    public void setAuthencatorMessage(String user, String password, String host) {
        // The login is stored as a new three-element array in the order user, password, host, and
        // the flag is raised at the same time.
        this.authencator = true;
        this.authencatorMessage = new String[] {user, password, host};
    }

    public boolean isAuthencator() {
        return authencator;
    }

    public String[] getMailAuthencatorMessage() {
        // Returns the stored array itself, or null before any login is set; changing its elements
        // changes this object's login.
        return authencatorMessage;
    }

    public void setOtherAttachedFile(Vector otherAttachedFile) {
        this.otherAttachedFile = otherAttachedFile;
    }

    public Vector getOtherAttachedFile() {
        return otherAttachedFile;
    }

    public void setSentMail(boolean sentMail) {
        this.sentMail = sentMail;
    }

    public String getFolder() {
        return folder;
    }

    public String getFilename() {
        return filename;
    }

    /**
     * An out-of-range number gives null, the same as a format that has no name.
     */
    public String getFileName(int format) {
        return format >= 0 && format < FORMATS ? fileNames[format] : null;
    }

    public boolean isRSTFile() {
        // True only when the RSTFILEMAIL slot has been selected through setMailFormat.
        return getMailFormat(RSTFILEMAIL);
    }

    public String getRSTFileName() {
        return rstFileName;
    }

    public boolean isCompressedRST() {
        return compressedRST;
    }

    public int getLimitSize() {
        return limitSize;
    }

    public HtmlParameter getHtmlParameter(int format) {
        // Each call builds a new HtmlParameter that carries only the HTML no-margin flag.
        HtmlParameter p = new HtmlParameter();
        p.setIsNoMargin(noMarginHtml);
        return p;
    }

    public PDFParameter getPDFParameters() {
        // Page selection, size limit, encryption and signature are left at PDFParameter's
        // defaults; only the six flags and the ratio are copied.
        PDFParameter p = new PDFParameter();
        p.setNoMargin(noMarginPDF);
        p.setIsSimPrintMode(printModePDF);
        p.setImageCompressRatio(compressImage);
        p.setTransparent(transparentImage);
        p.setToc(toc);
        p.setDrill(drill);
        return p;
    }

    public PSParameter getPSParameter() {
        PSParameter p = new PSParameter();
        p.setNoMargin(noMarginPS);
        return p;
    }

    public RtfParameter getRtfParameter() {
        RtfParameter p = new RtfParameter();
        p.setNoMargin(noMarginRTF);
        return p;
    }

    public XmlParameter getXmlParameter() {
        XmlParameter p = new XmlParameter();
        p.setOnlyData(onlyDataXML);
        p.setSchemaFile(xsdFile);
        return p;
    }

    public ExcelParameter getExcelParameter() {
        // Copies the BIFF8 flag, the word-wrap type and the shape mode into a new object on each
        // call.
        ExcelParameter p = new ExcelParameter();
        p.setBiff8(biff8);
        p.setWordWrapType(wordWrap);
        p.setParam(excelParam);
        return p;
    }

    /** Plain text for JREngine.PLAINTXTMAIL, delimited text for the others. */
    public TextParameter getTextParameter(int format) {
        // Example: format 1 gives a plain text file and format 2 gives delimited text. charWidth
        // and charHeight pass through as they are, including -1, and the result is always marked
        // for mail.
        TextParameter p = new TextParameter();
        p.setNormalTextFile(format == PLAINTXTMAIL);
        p.setHasHeadFoot(keepHeadFoot);
        p.setCompress(compressText);
        p.setUDCHWidth(charWidth);
        p.setUDCHHeight(charHeight);
        p.setForMail(true);
        return p;
    }

    /** A copy whose format tables are its own, so selecting formats on it leaves this one as is. */
    public MailInformation copy() {
        try {
            // super.clone copies every field shallowly, so without the three clones below the
            // format arrays would still be shared. The otherAttachedFile Vector and the
            // authencatorMessage array do stay shared with this object.
            MailInformation info = (MailInformation) super.clone();
            info.mailFormats = mailFormats.clone();
            info.precise = precise.clone();
            info.fileNames = fileNames.clone();
            return info;
        } catch (CloneNotSupportedException e) {
            // Cannot happen because the class implements Cloneable; it is wrapped as unchecked so
            // callers need no catch.
            throw new IllegalStateException(e);
        }
    }

    /** Forgets what belongs to the mail just sent: the extra attachments and the sent mark. */
    public void clear() {
        // Addresses, selected formats and settings are kept for the next mail. Setting the field
        // to null leaves a copy's reference to the same Vector in place.
        otherAttachedFile = null;
        sentMail = false;
    }
}
