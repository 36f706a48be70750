/*
 * Holds text export settings whose defaults describe a plain-text file: comma delimiter, quoting
 * and header/footer on, Windows export on, repeat and mail off, and -1 for resolution and cell
 * size. MailInformation builds one for each mail, switches to delimited text for any format other
 * than plain text, and marks it for mail.
 */
package jet.bean;

/**
 * The settings of a text export: plain text or delimited (SDF) text, the delimiter, quoting,
 * repeated values, page header and footer, line ends, compression, the character cell size and
 * the resolution.
 */
public class TextParameter {
    /**
     * true selects plain text; false selects delimited (SDF) text, which uses the delimiter and
     * quoting below.
     */
    private boolean normalTextFile = true;
    private char delimiter = ',';
    private boolean repeat = false;
    private boolean compress = false;
    private boolean useQuoteMark = true;
    private boolean hasHeadFoot = true;
    private boolean forWinExport = true;
    private boolean forMail = false;
    /**
     * -1 is the default for the resolution and both cell sizes; MailInformation passes its own -1
     * through when no size is set.
     */
    private int resolution = -1;
    private int udchWidth = -1;
    private int udchHeight = -1;

    public void setNormalTextFile(boolean normalTextFile) {
        this.normalTextFile = normalTextFile;
    }

    public boolean isNormalTextFile() {
        return normalTextFile;
    }

    public void setDelimiter(char delimiter) {
        this.delimiter = delimiter;
    }

    public char getDelimiter() {
        return delimiter;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public void setCompress(boolean compress) {
        this.compress = compress;
    }

    public boolean isCompress() {
        return compress;
    }

    public void setUseQuoteMark(boolean useQuoteMark) {
        this.useQuoteMark = useQuoteMark;
    }

    public boolean isUseQuoteMark() {
        return useQuoteMark;
    }

    public void setHasHeadFoot(boolean hasHeadFoot) {
        this.hasHeadFoot = hasHeadFoot;
    }

    public boolean isHasHeadFoot() {
        return hasHeadFoot;
    }

    public void setForWinExport(boolean forWinExport) {
        this.forWinExport = forWinExport;
    }

    public boolean isForWinExport() {
        return forWinExport;
    }

    public void setForMail(boolean forMail) {
        this.forMail = forMail;
    }

    /**
     * Spelled IsForMail with a capital I, unlike the other getters, so callers must use that exact
     * name.
     */
    public boolean IsForMail() {
        return forMail;
    }

    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

    public int getResolution() {
        return resolution;
    }

    /**
     * Width and height are stored without checks, so any int, including -1, passes through.
     */
    public void setUDCHWidth(int width) {
        this.udchWidth = width;
    }

    public int getUDCHWidth() {
        return udchWidth;
    }

    public void setUDCHHeight(int height) {
        this.udchHeight = height;
    }

    public int getUDCHHeight() {
        return udchHeight;
    }
}
