/*
 * Converts a report's page results into one RTF document. publish calls init, writes the header
 * prolog into rtfBuffer, and then walks the pages: writePage writes each page's section settings
 * and sends every page object through writeObject, which picks a writer by result type, and the
 * output goes to a temp file through writer. Fonts and colors are added to fontTable and
 * colorTable the first time registerFont or colorIndex meets them, so the prolog can only be
 * finished after the last page. publish then writes the prolog followed by the temp file's bytes
 * to the output file or stream. layerForResult decides for each object whether it becomes an
 * absolutely positioned shape, an anchored shape, inline content or its own paragraph, and the
 * shape writers share the zOrder and shapeId counters.
 */
package jet.export.rtf;

import com.mirevo.util.JRLog;
import com.mirevo.util.loader.DynamicClassManager;
import guitools.toolkit.PDFUnit;
import guitools.toolkit.Unit;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.font.FontRenderContext;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.Vector;
import jet.Env;
import jet.JRStopEngineException;
import jet.JResource;
import jet.connect.DbBinary;
import jet.datastream.CTGridInfo;
import jet.datastream.CommEnumeration;
import jet.datastream.Communicator;
import jet.datastream.DSBarcode;
import jet.datastream.DSBody;
import jet.datastream.DSChartPlatform;
import jet.datastream.DSColumn;
import jet.datastream.DSContainer;
import jet.datastream.DSCrossTab;
import jet.datastream.DSField;
import jet.datastream.DSMap;
import jet.datastream.DSMultiValueContainer;
import jet.datastream.DSPage;
import jet.datastream.DSParagraph;
import jet.datastream.DSParagraphText;
import jet.datastream.DSPicture;
import jet.datastream.DSReference;
import jet.datastream.DSSection;
import jet.datastream.DSShape;
import jet.datastream.DSSubReport;
import jet.datastream.DSTable;
import jet.datastream.DSTableCell;
import jet.datastream.DSTableObject;
import jet.datastream.DSTableRow;
import jet.datastream.DSTabular;
import jet.datastream.DSTabularCell;
import jet.datastream.DSTextBox;
import jet.datastream.DSTextObj;
import jet.datastream.DataStream;
import jet.datastream.JRObjectResult;
import jet.datastream.JRVisiableResult;
import jet.datastream.render.Render;
import jet.datastream.render.RenderDropDownList;
import jet.datastream.render.RenderHidden;
import jet.datastream.render.RenderList;
import jet.datastream.render.RenderText;
import jet.export.util.CCUtil;
import jet.export.util.DSShapeRegion;
import jet.export.util.ImageEncoder;
import jet.export.util.ImageEngine;
import jet.thinviewer.JReportBarcode;
import jet.thinviewer.JReportMap;
import jet.udo.JRObjectRender;
import jet.util.BitmapReader;
import jet.util.Containable;
import jet.util.FontSets;
import jet.util.PictureFileFormatDetector;

/**
 * Writes report results as flowing RTF. Positioned layouts are drawn as backgrounds and frames,
 * and other layouts become (possibly nested) table rows and paragraphs.
 */
// RTF export flow: writes shape and picture markup for text, images, barcodes and backgrounds.
/**
 * Writes report results as RTF through writer. Colors and fonts are written as indexes from
 * colorIndexes and fontIndexes rather than by name.
 */
public class ExportToRtfFlow extends RTFExporter {
    /**
     * Shared AWT toolkit; fontMetrics uses it for font measurements and writeBitmapPicture uses it
     * to decode picture bytes into images.
     */
    private static final Toolkit toolkit = Toolkit.getDefaultToolkit();

    /**
     * Suffix the file-name constructor adds when the name lacks it, so "report" becomes
     * "report.rtf" and "report.rtf" stays as it is.
     */
    public static final String EXP = ".rtf";

    /**
     * Shape type values taken by index: 0 for line shapes in buildLineShape, 1 for fills in
     * writeCellShape, 5 for text and frame shapes, 6 for embedded pictures; buildShape indexes it
     * with its lineStyle argument.
     */
    private static final int[] shapeTypeCodes = {20, 1, 2, 3, 19, 202, 75, 24};

    /**
     * Per-side border width property names, in the same top, left, bottom, right order as
     * BORDER_LINE_NAMES; addRowText and writeBorders read them only when reading the shared
     * BorderWidth throws NullPointerException.
     */
    public static final String[] NEWBORDERWIDTH = {"border-top-width", "border-left-width",
            "border-bottom-width", "border-right-width"};

    /**
     * Per-side border color property names in the same side order as NEWBORDERWIDTH, read on the
     * same fallback path.
     */
    public static final String[] NEWBORDERCOLOR = {"border-top-color", "border-left-color", "border-bottom-color", "border-right-color"};

    /**
     * Line style property names indexed 0 top, 1 left, 2 bottom, 3 right; writeBorders and
     * addRowText rely on this order to choose which edge to draw or which side of the text area to
     * inset.
     */
    private static final String[] BORDER_LINE_NAMES = {"TopLine", "LeftLine", "BottomLine",
            "RightLine"};

    /**
     * Combined alignment codes: for 0 to 8, code % 3 is the horizontal position (left, center,
     * right) and code / 3 the row (top, center, bottom), so ALIGN_RIGHTCENTER is 1 * 3 + 2 = 5.
     * addRowText builds these values, and the shape writers use them for both paragraph alignment
     * and space before.
     */
    public static final int ALIGN_LEFTTOP = 0;
    public static final int ALIGN_CENTERTOP = 1;
    public static final int ALIGN_RIGHTTOP = 2;

    public static final int ALIGN_LEFTCENTER = 3;
    public static final int ALIGN_CENTERCENTER = 4;
    public static final int ALIGN_RIGHTCENTER = 5;

    public static final int ALIGN_LEFTBOTTOM = 6;
    public static final int ALIGN_CENTERBOTTOM = 7;
    public static final int ALIGN_RIGHTBOTTOM = 8;

    public static final int ALIGN_JUSTIFYTOP = 9;
    public static final int ALIGN_JUSTIFYCENTER = 10;
    public static final int ALIGN_JUSTIFYBOTTOM = 11;

    /**
     * The codes are in the order left, center, right, justify.
     */
    // paragraph alignment codes: left, center, right, justified
    private static final String[] alignCodes = {"\\ql",
            "\\qc",
            "\\qr",
            "\\qj"};

    public static final int CENTER_X = 2;
    public static final int CENTER_Y = 1;
    public static final int DELTA_X = 3;
    public static final int DELTA_Y = 2;

    public static final int TOP_LINE = 20;
    public static final int BOTTOM_LINE = 12;
    /**
     * Text of the first line of each repeated mark; TW is measured from it.
     */
    public static final String EVAL = "JReport Evaluation Copy";
    /**
     * Built from resource messages once, when the class is loaded; BW1 is its measured width.
     */
    public static final String CONTACT = new StringBuffer().append("to purchase contact ").append(JResource.getMessage("Sale")).toString();
    public static final String PHONE = new StringBuffer().append(JResource.getMessage("SalePhone")).append(" / ").append(JResource.getMessage("homeURL")).toString();
    public static final String EVALFONT = "*ArialNarrow";
    /**
     * Mark fonts: FT for the title line at size 20, FB for the two smaller lines at size 12.
     */
    public static final Font FT = FontSets.getFont(EVALFONT, 0, 20);
    public static final Font FB = FontSets.getFont(EVALFONT, 0, 12);
    /**
     * Metrics from the shared toolkit, used only to size the mark lines below.
     */
    public static final FontMetrics FMT = fontMetrics(FT);
    public static final FontMetrics FMB = fontMetrics(FB);
    public static final int TH = FMT.getHeight() * 20;
    public static final int BH = FMB.getHeight() * 20;
    public static final int TW = FMT.stringWidth(EVAL) * 20;
    public static final int BW1 = FMB.stringWidth(CONTACT) * 20;
    public static final int BW2 = FMB.stringWidth(PHONE) * 20;

    /**
     * Text color of the mark lines, passed to writeImageShape as the foreground color.
     */
    public static final Color DEF_COLOR = Color.cyan;

    public static final int LINE_SPACEING = 280;
    private static final char[] hexDigits = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };

    /**
     * Character style controls in STYLE_ order: bold, italic, strike, underline. A trait array
     * slot set to 1 selects the code at the same index.
     */
    private static final String[] styleCodes = {"\\b", "\\i", "\\strike", "\\ul"};
    // Width of one pixel in twips
    private static final int _onePixelTwips = Unit.convertPixelToUnit(1, 1440);
    /**
     * Translates report and logical font names into the names written into the font table;
     * registerFont checks it before asking FontSets, and the static block below fills it once per
     * class load.
     */
    private static final Hashtable fontNameMap = new Hashtable();

    /**
     * Null when a stream constructor is used; publish then sends the result to outputStream
     * through writeTempFile instead of copying it into a file.
     */
    private String outputFileName;
    /**
     * Path of the temp file that receives the document body; createTempFile picks it and publish's
     * finally block deletes it.
     */
    private String tempFileName;
    /**
     * Charset used both by the temp file writer and for the prolog bytes in copyFile and
     * writeTempFile, so the two parts of the output agree.
     */
    private String encoding;
    private String tempPath;
    /**
     * When true, publish keeps the current margin fields instead of reading them from each page's
     * printable area.
     */
    private boolean append;
    /**
     * Set in publish when the first data stream reports ie() == 1; writePage then ends every page
     * with the repeated mark text.
     */
    private boolean background;
    private boolean black;
    private boolean textStarted;
    private Communicator communicator;
    /**
     * Target of every write call; writeIntoBuffer points it at a StringWriter for one call and
     * then restores it.
     */
    private PrintWriter writer;
    /**
     * In-memory prolog: the header control words, default tab, font table, color table and
     * first-page settings. It is written before the temp file's bytes because the tables are
     * complete only after all pages have been written.
     */
    private StringBuffer rtfBuffer;
    /**
     * Starts with the fixed font 0 entry from init; registerFont appends one entry for each new
     * name.
     */
    private StringBuffer fontTable;
    /**
     * Starts with an empty entry, so index 0 stays the automatic color and colorIndex hands out
     * indexes from 1.
     */
    private StringBuffer colorTable;
    /**
     * Maps each color to its table index, so a repeated color reuses its entry instead of adding a
     * new one.
     */
    private Hashtable colorIndexes;
    private Hashtable fontIndexes;
    /**
     * Shapes queued by writeShapeInfo; writePage writes them, from the last queued to the first,
     * after a page's objects.
     */
    private Vector shapeInfos;
    private int currentFontIndex;
    private int nextColorIndex;
    private int deleteState;
    private int paragraphFlags;
    private int elementIndex;
    private int elementCount;
    /**
     * Page size in twips, taken from the last page that has a page area; the section settings
     * written per page and at the end of publish both use it.
     */
    private int pageWidth;
    private int pageHeight;
    private int errorCode;
    private int existsCount;
    private int fillColorState;
    private int fillRectState;
    /**
     * -1 means publish writes no \deftab; writeParagraphFormat can overwrite it with a paragraph's
     * TAB_defaultStop value.
     */
    private int defaultTab;
    private int alignmentState;
    private int inSection;
    /**
     * Margins in twips derived from the printable area; headerSpace and footerSpace are added to
     * the top and bottom margins wherever they are written.
     */
    private int topMargin;
    private int leftMargin;
    private int rightMargin;
    private int bottomMargin;
    /**
     * Height in twips of a visible page header; writePage's first loop sets it before any margin
     * is written. A page without a header keeps the value from an earlier page.
     */
    private int headerSpace;
    private int footerSpace;
    private BufferedOutputStream outputStream;
    /**
     * Turns renders and pictures into images; publish's finally block clears it.
     */
    private ImageEngine imageEngine;

    static {
        // Mapped names replace logical Java font names, such as Dialog or Serif, that the RTF font
        // table could not use as they stand.
        fontNameMap.put("Default", "Arial");
        fontNameMap.put("Dialog", "Arial");
        fontNameMap.put("ArialMT", "Arial");
        fontNameMap.put("ArialNarrow", "Arial Narrow");
        fontNameMap.put("Helvetica", "Microsoft Sans Serif");
        fontNameMap.put("SansSerif", "Microsoft Sans Serif");
        fontNameMap.put("Serif", "Times New Roman");
        fontNameMap.put("Monospaced", "Courier New");
        fontNameMap.put("TimesRoman", "Times New Roman");
        fontNameMap.put("DialogInput", "Courier New");
        fontNameMap.put("ZapfDingbats", "WingDings");
        fontNameMap.put("ComicSansMS", "Comic Sans MS");
    }

    /**
     * Creates an rtf exporter.
     *
     * @param communicator a data stream, for more details see <code>Communicator</code>.
     * @param fileName     the output file's name.
     */
    public ExportToRtfFlow(Communicator communicator, String fileName) {
        this(communicator, fileName, false);
    }

    /**
     * Creates an rtf exporter.
     *
     * @param communicator a data stream, for more details see <code>Communicator</code>.
     * @param fileName     the output file's name.
     * @param append       the switch of appending function.
     */
    public ExportToRtfFlow(Communicator communicator, String fileName, boolean append) {
        this.communicator = communicator;
        // Temp files for the body are created in the environment's temporary directory.
        this.tempPath = Env.temporaryPath;
        // A name already ending in ".rtf" is kept, so "out" becomes "out.rtf" and "out.rtf" stays
        // unchanged.
        this.outputFileName = fileName.endsWith(EXP) ? fileName : new StringBuffer().append(fileName).append(EXP).toString();
        this.append = append;
    }

    /**
     * Creates an rtf exporter.
     *
     * @param communicator a data stream, for more details see <code>Communicator</code>.
     * @param stream       the stream which will be written to.
     */
    public ExportToRtfFlow(Communicator communicator, OutputStream stream) {
        this(communicator, false, stream);
    }

    /**
     * Creates an rtf exporter.
     *
     * @param communicator a data stream, for more details see <code>Communicator</code>.
     * @param append       the switch of appending function.
     * @param stream       the stream which will be written to.
     */
    public ExportToRtfFlow(Communicator communicator, boolean append, OutputStream stream) {
        this.communicator = communicator;
        // Wrapped so writeTempFile's block writes go through one buffer; publish's finally block
        // closes it, and closing flushes it.
        this.outputStream = new BufferedOutputStream(stream);
        this.append = append;
        this.tempPath = Env.temporaryPath;
    }

    /*
     * Initiate class itself.
     */
    private void init() throws FileNotFoundException, UnsupportedEncodingException {
        // Resets all per-export state; it must run before writeHeader and before any page, because
        // the prolog buffer, the tables and the writer are all created here.
        shapeInfos = new Vector();
        colorIndexes = new Hashtable();
        fontIndexes = new Hashtable();
        // The first font is registered as index 0 to match the fixed \f0 entry in fontTable, so
        // registerFont starts counting new fonts at 1.
        fontIndexes.put("Times New Roman", new Integer(0));
        fontCount = 1;

        rtfBuffer = new StringBuffer(256);
        fontTable = new StringBuffer("{\\fonttbl{\\f0\\froman\\fcharset0\\fprq2 Times New Roman;}");
        colorTable = new StringBuffer("{\\colortbl;");
        defaultTab = -1;
        nextColorIndex = 1;
        deleteState = 1;
        paragraphFlags = 0x402;
        currentFontIndex = -1;
        inSection = 0;
        textStarted = false;
        // The communicator's encoding is used when it has one; otherwise Cp1252. It must be set
        // before createTempFile builds the writer.
        this.encoding = (communicator.getEncoding() != null) ? communicator.getEncoding() : "Cp1252";
        imageEngine = new ImageEngine();
        // Runs last because the writer it creates needs encoding.
        createTempFile();
    }

    /*
     * Create local temp file.
     **/
    private synchronized void createTempFile() throws FileNotFoundException, UnsupportedEncodingException {
        JRLog.indent("Create temp file");
        File file;
        // Builds names from the object's hash code and the current time, and tries again until it
        // finds a name that does not exist yet.
        do {
            tempFileName = new StringBuffer().append(tempPath).append(File.separatorChar).append(hashCode()).append(System.currentTimeMillis()).append(".tmp").toString();
            file = new File(tempFileName);
        } while (file.exists());

        // The body is encoded with the same charset that copyFile and writeTempFile use for the
        // prolog bytes.
        this.writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), encoding));

        if (JRLog.isTrace(5)) {
            JRLog.trace(5, 5403001, tempFileName);
        }
        JRLog.deIndent("Create temp file");
    }

    /*
     * Write the rtf file header information to the local temp file.
     */
    private void writeHeader() {
        // RTF header
        String rtfEncoding = new StringBuffer().append("\\ansi").append(EncodingTable.getRtfEncoding(encoding)).toString();

        // Opens the outermost RTF group; publish writes the matching closing brace at the end of
        // the temp file.
        rtfBuffer.append("{\\rtf1").append("\\ansi");
        rtfBuffer.append(rtfEncoding);

        if (rtfEncoding.endsWith("cpg936")) {
            rtfBuffer.append("\\uc2 ");
        } else {
            rtfBuffer.append("\\uc1 ");
        }

        rtfBuffer.append("\\deff0\\deflang1033\\deflangfe1033\\jexpand");
    }

    /**
     * publish the report in rtf format.
     *
     * @throws IOException
     * @throws JRStopEngineException
     */
    public Stack publish() throws IOException, JRStopEngineException {
        // Runs the whole export. init and writeHeader come first; each page then gets its margins
        // and size in twips and is passed to writePage; after the last page the final section
        // settings and the closing brace go into the temp file, rtfBuffer receives the tables, and
        // prolog and body are joined. It returns a stack holding the output file name, or null for
        // stream output.
        JRLog.indent("build RTF file.");
        if (JRLog.isTrace(4)) {
            JRLog.trace(4, 4403002);
        }

        Stack stack = new Stack();
        try {
            init();
            writeHeader();
            // The resolution is set before any page is enumerated.
            communicator.setResolution(Unit.getResolution());
            DataStream ds = (DataStream) communicator.getDataStream(0);
            // Only the first data stream decides whether the mark text is added to every page.
            background = (ds.ie() == 1);

            CommEnumeration pages = new CommEnumeration(communicator);
            DSPage page;
            int pageCount = 0;
            StringBuffer pageBuffer = new StringBuffer(64);

            while (pages.hasMoreElements()) {
                page = (DSPage) pages.nextElement();
                pageCount++;

                // Pages without a page area are skipped entirely and do not change the page size
                // or the margins.
                Rectangle pageArea = page.getPageArea();
                Rectangle printableArea = page.getPrintableArea();
                if (pageArea != null) {
                    if (!append) {
                        // Margins are converted at 1440 per inch, that is to twips; a half-inch
                        // top offset gives topMargin = 720.
                        topMargin = Unit.convertUnitToPixel(printableArea.y, 1440);
                        leftMargin = Unit.convertUnitToPixel(printableArea.x, 1440);

                        // The right margin is the page width left over after the printable area's
                        // right edge: page 12240, x 1440, width 9360 gives 1440, before
                        // conversion.
                        rightMargin = Unit.convertUnitToPixel(pageArea.width - (printableArea.x
                                + printableArea.width), 1440);
                        bottomMargin = Unit.convertUnitToPixel(pageArea.height - (printableArea.y
                                + printableArea.height), 1440);
                    }

                    pageWidth = Unit.convertUnitToPixel(pageArea.width, 1440);
                    pageHeight = Unit.convertUnitToPixel(pageArea.height, 1440);
                    elementIndex = 0;
                    // pageCount counts every enumerated page, so writePage's first-page branch
                    // runs for the very first page even if later pages are skipped.
                    writePage(page, pageCount, pageBuffer);
                }
            }

            // The final section settings repeat the last page's size and margins after the last
            // page's content.
            StringBuffer availableBuffer = new StringBuffer(128);
            availableBuffer.append("\\sectd");

            if (pageWidth > pageHeight) {
                availableBuffer.append("\\lndscpsxn");
            }

            availableBuffer.append("\\pgwsxn").append(pageWidth).append("\\pghsxn").append(pageHeight).append("\\marglsxn").append(leftMargin).append("\\margrsxn").append(rightMargin).append("\\margtsxn").append(topMargin + headerSpace).append("\\margbsxn").append(bottomMargin + footerSpace).append("\\linex0\\endnhere\\sectdefaultcl\\sftnbj\n");
            writer.write(availableBuffer.toString());
            // Closes the group opened by writeHeader.
            writer.write('}');
            // Closing flushes the body before copyFile or writeTempFile reads the temp file; the
            // second close in the finally block has no further effect.
            writer.close();

            // The default tab goes in front of the tables because it is appended to rtfBuffer
            // before them.
            if (defaultTab != -1) {
                rtfBuffer.append("\\deftab").append(defaultTab);
            }

            // The font and color tables are closed only now, after every page has registered its
            // fonts and colors; pageBuffer holds the first page's paper settings and background
            // shape.
            rtfBuffer.append(fontTable.append('}').toString()).append(colorTable.append('}').toString()).append(pageBuffer.toString()).append("\n");
            if (outputFileName == null) {
                // no output file: the result goes to the stream
                writeTempFile();
                return null;
            }

            // The prolog and the temp file are joined into the output file, which copyFile deletes
            // first if it exists.
            copyFile(tempFileName, outputFileName);
            stack.push(outputFileName);
        } catch (IOException e) {
            throw e;
        } finally {
            // Runs on success and on failure: it closes the stream, frees the images and removes
            // the temp file.
            if (outputStream != null) {
                outputStream.close();
            }
            if (imageEngine != null) {
                imageEngine.clear();
            }

            writer.close();

            File file = new File(tempFileName);
            if (file.exists()) {
                file.delete();
            }

            if (JRLog.isTrace(4)) {
                JRLog.trace(4, 4403003);
            }
            JRLog.deIndent("build RTF file.");
        }
        JRLog.deIndent("RTF Exporter");
        return stack;
    }

    /*
     * Write the section settings and the objects of a page to the local temp file.
     */
    private void writePage(DSPage page, int pageCount, StringBuffer pageBuffer) throws IOException {
        // The first pass only measures visible header (514) and footer (517) sections, so
        // headerSpace and footerSpace are known before any margin is written for this page.
        for (int j = 0; j < page.size(); j++) {
            JRObjectResult pageResult = page.getObject(j);

            if (pageResult instanceof DSSection) {
                DSSection section = (DSSection) pageResult;
                int type = section.getObjectType();

                if (type == 514 &&
                        !CCUtil.getBooleanPropertyByName(pageResult, "Invisible")) {
                    headerSpace = Unit.convertUnitToPixel(section.getHeight(), 1440);
                } else if (type == 517 &&
                        !CCUtil.getBooleanPropertyByName(pageResult, "Invisible")) {
                    footerSpace = Unit.convertUnitToPixel(section.getHeight(), 1440);
                }
            }
        }
        // Background color of the report's header info, used only for the document background
        // shape on the first page.
        Color back = communicator.getHeaderInfo(0).background;

        // The first page puts paper size, margins and a background shape into pageBuffer, which
        // ends up in the prolog, and writes the first section's settings to the temp file. Every
        // later page starts a new section instead.
        if (pageCount == 1) {
            pageBuffer.append("{\\stylesheet").append("\\viewkind1\\viewscale100}").append("\\paperw").append(pageWidth).append("\\paperh").append(pageHeight).append("\\margl").append(leftMargin).append("\\margr").append(rightMargin).append("\\margt").append(topMargin + headerSpace).append("\\margb").append(bottomMargin + footerSpace);

            if (pageWidth > pageHeight) {
                pageBuffer.append("\\landscape");
            }

            // Document-wide background: a rectangle flagged as background and filled with
            // colorValue(back), which gives white when back is null.
            pageBuffer.append("\\viewbksp1{\\*\\background {\\shp{\\*\\shpinst\\shpleft0\\shptop0\\shpright0\\shpbottom0\\shpfhdr0\\shpbxmargin\\shpbxignore\\shpbymargin\\shpbyignore\\shpwr0\\shpwrk0\\shpfblwtxt1").append("{\\sp{\\sn shapeType}{\\sv 1}}{\\sp{\\sn fFlipH}{\\sv 0}}{\\sp{\\sn fFlipV}{\\sv 0}}").append("{\\sp{\\sn fillColor}{\\sv ").append(colorValue(back)).append("}}").append("{\\sp{\\sn fFilled}{\\sv 1}}{\\sp{\\sn lineWidth}{\\sv 0}}{\\sp{\\sn fLine}{\\sv 0}}{\\sp{\\sn bWMode}{\\sv 9}}{\\sp{\\sn fBackground}{\\sv 1}}{\\sp{\\sn fLayoutInCell}{\\sv 1}}}}}");

            StringBuffer availableBuffer = new StringBuffer(128);
            availableBuffer.append("\\sectd");

            if (pageWidth > pageHeight) {
                availableBuffer.append("\\lndscpsxn");
            }

            availableBuffer.append("\\pgwsxn").append(pageWidth).append("\\pghsxn").append(pageHeight).append("\\marglsxn").append(leftMargin).append("\\margrsxn").append(rightMargin).append("\\margtsxn").append(topMargin + headerSpace).append("\\margbsxn").append(bottomMargin + footerSpace).append("\\linex0\\endnhere\\sectdefaultcl\\sftnbj\n");
            writer.write(availableBuffer.toString());
        } else {
            StringBuffer availableBuffer = new StringBuffer(128);
            // The section break sits in a one-point group (\fs2 is two half-points), so its
            // paragraph adds almost no height.
            availableBuffer.append("{\\fs2 \\sect}\n");

            availableBuffer.append("\\sectd");

            if (pageWidth > pageHeight) {
                availableBuffer.append("\\lndscpsxn");
            }

            availableBuffer.append("\\pgwsxn").append(pageWidth).append("\\pghsxn").append(pageHeight).append("\\marglsxn").append(leftMargin).append("\\margrsxn").append(rightMargin).append("\\margtsxn").append(topMargin + headerSpace).append("\\margbsxn").append(bottomMargin + footerSpace).append("\\linex0\\endnhere\\sectdefaultcl\\sftnbj\n");
            writer.write(availableBuffer.toString());

        }

        Object sh = null;
        int i = -1;
        Vector lineShapes = new Vector();
        Vector pageShapes = new Vector();

        for (i = 0; i < page.size(); i++) {
            JRObjectResult obj = page.getObject(i);
            int nType = obj.getObjectType();

            //Init the alignment state;
            fillColorState = 0;
            alignmentState = 0;
            fillRectState = 0;

            // Header and footer sections are written here, not through writeObject; a section of
            // any other type directly on the page writes nothing at this level.
            if (obj instanceof DSSection) {
                inSection = 1;
                DSSection section = (DSSection) obj;
                int type = section.getObjectType();
                if (type == 514 && !CCUtil.getBooleanPropertyByName(obj, "Invisible"))
                // page header section
                {
                    writeHeader(section);
                } else if (type == 517 && !CCUtil.getBooleanPropertyByName(obj, "Invisible")) {
                    writeFooter(section);
                }
            } else {
                inSection = 0;
                // Every other object goes through writeObject, which resolves references and skips
                // invisible objects.
                writeObject(obj);

                if (nType == 16) {
                    if (nType == 22) {
                        lineShapes.insertElementAt(obj, 0);
                    } else {
                        pageShapes.insertElementAt(obj, 0);
                    }

                }
            }
        }
        for (int i1 = shapeInfos.size(); --i1 >= 0; ) {
            ShapeInfo sh_info = (ShapeInfo) shapeInfos.elementAt(i1);
            writer.write(shapeToRtf(sh_info));
        }
        // pageShapes is filled by inserting at index 0, so walking it from the end restores page
        // order. For shapes A, B, C met in that order the vector holds [C, B, A], and this loop
        // writes A, B, then C. These shapes are also written once by writeObject above.
        for (int i1 = pageShapes.size(); --i1 >= 0; ) {
            DSShape sh_info = (DSShape) pageShapes.elementAt(i1);
            writeShape(sh_info);
        }

        Enumeration EE = lineShapes.elements();

        while (EE.hasMoreElements()) {
            DSShape sh_info = (DSShape) EE.nextElement();
            writeShape(sh_info);
        }

        // Pages of a data stream flagged through ie() == 1 end with the mark text from
        // writeWatermark.
        if (this.background == true) {
            writePageEnd();
        }
    }

    /*
     * Write a object to the local temp file.
     */
    private void writeObject(JRObjectResult obj) throws IOException {
        JRObjectResult result = obj;
        int type = result.getObjectType();
        // follow references to the object they point to
        while (type == 8192) {
            // A chain of references is followed to its end; the object found decides both
            // visibility and which writer runs.
            DSReference reference = (DSReference) result;
            result = reference.getRefData();
            type = result.getObjectType();
        }

        // An invisible object writes nothing, and neither do its children.
        if (CCUtil.getBooleanPropertyByName(result, "Invisible")) {
            return;
        }

        // The first matching branch wins, so a subclass must be tested before its superclass or
        // the more general writer would take it.
        if (result instanceof DSSubReport) {
            writeSubReport((DSSubReport) result);
        } else if (result instanceof DSShape) {
            writeShape((DSShape) result);
        } else if (result instanceof DSSection) {
            writeSection((DSSection) result);
        } else if (result instanceof DSCrossTab) {
            writeCrossTab((DSCrossTab) result);
        } else if (result instanceof DSTextObj) {
            writeText((DSTextObj) result);
        } else if (result instanceof DSBody) {
            writeBody((DSBody) result);
        } else if (result instanceof DSParagraph) {
            writeParagraph((DSParagraph) result);
        } else if (result instanceof DSParagraphText) {
            writeParagraphText((DSParagraphText) result);
        } else if (result instanceof DSTabular) {
            writeTabular((DSTabular) result);
        } //change order as tabular extends tableobject
        else if (result instanceof DSTabularCell) {
            writeCell((DSTabularCell) result);
        } else if (result instanceof DSTableObject) {
            writeTable((DSTableObject) result);
        } else if (result instanceof DSTextBox) {
            writeTextBox((DSTextBox) result);
        } else if (result instanceof DSMap) {
            writeMap((DSMap) result);
        } else if (result instanceof DSTable) {
            writeTable((DSTable) result);
        } else if ((type & 0x80) == 128) {
            if (type == 128) {
                writePictureImage((DSPicture) result);
            } else if (type == 129) {
                writeBitmapPicture((DSPicture) result);
            }
        } else if (result instanceof DSChartPlatform) {
            // Only chart platform objects of type 71 are written; other chart types are skipped
            // without a trace.
            if (type == 71) {
                writeChart((DSChartPlatform) result);
            }
        } else if (result instanceof DSField) {
            addField((DSField) result);
        } else if (result instanceof DSMultiValueContainer) {
            writeContainer((DSMultiValueContainer) result);
        } else if (type == 4096) {
            writeRender((JRVisiableResult) result);
        } else if (JRLog.isTrace(3)) {
            JRLog.trace(3, 3403001, result);
        }
    }

    /*
     * Write footer to the local temp file.
     */
    private void writeFooter(DSSection section) throws IOException {
        if (JRLog.isTrace(5)) {
            JRLog.trace(5, 5403003, section);
        }
        // Footer content goes into a \footer group, so the reader repeats it on every page of the
        // section; the group is closed after the children.
        writer.write("{\\footer\\pard\\plain ");

        Point orgin = getAbsoluteLocation(section);

        int originX = Unit.convertUnitToPixel(orgin.x, 1440);
        int originY = Unit.convertUnitToPixel(orgin.y, 1440);
        int width = Unit.convertUnitToPixel(section.getWidth(), 1440);
        int height = Unit.convertUnitToPixel(section.getHeight(), 1440);

        // process background
        Color backColor = CCUtil.getColorPropertyByName(section, "Background");
        // The fill and the borders are drawn only when the section has a background color, so a
        // footer without one gets no borders either.
        if (backColor != null) {
            writeCellShape(originX, originY, width, height, backColor);
            writeBorders(section);
        }

        Vector footList = section.getChildren();
        for (int c = 0; c < footList.size(); c++) {
            writeObject((JRObjectResult) footList.get(c));
        }
        writer.write("}");
    }

	/**
	 * True while writeCell writes a tabular cell's children; writeCell sets cellWidth and
	 * cellHeight to the cell's size in twips at the same time.
	 */
	private boolean inCell;

	private StringBuffer pixelBuffer;
	private StringBuffer centimeterBuffer;
	private Hashtable pixelCache;

	private int cellWidth;
	private int cellHeight;
	/**
	 * Nesting depth of row-layout sections: writeRowStart and writeNestedRow use it to choose a
	 * top-level row or a nested row, and writeParagraphFormat writes it as \itap.
	 */
	private int tableDepth;
	private int rectDepth;
	private int cellCount;

	/**
	 * When true, writeParagraphFormat adds the paragraph's own y offset, in twips, to its space
	 * before.
	 */
	private boolean offsetByY;

	private void writeHeader(DSSection header) throws IOException{
		if (JRLog.isTrace(5))
			JRLog.trace(5, 5403002,header);
		// Header children are written into a \header group; the fill and borders come first, and
		// only when the section has a background color.
		writer.write("{\\header\\pard\\plain ");
		Point headerPoint = getAbsoluteLocation(header);
		int printTop= Unit.convertUnitToPixel(headerPoint.x,1440);
		int printLeft=Unit.convertUnitToPixel(headerPoint.y,1440);
		int printRight= Unit.convertUnitToPixel(header.getWidth(),1440);
		int printBottom=Unit.convertUnitToPixel(header.getHeight(),1440);
		Color cc=CCUtil.getColorPropertyByName(header,"Background");
		if(cc!=null){
			writeCellShape(printTop,printLeft,printRight,printBottom,cc);
			writeBorders(header);
		}
		Vector childResult=header.getChildren();
		for(int i=0;i<childResult.size();i++)
			writeObject((JRObjectResult)childResult.get(i));
		writer.write("}");
	}

	private void writeMap(DSMap map) throws IOException{
		Point piont = getAbsoluteLocation(map);
		int pt=Unit.convertUnitToPixel(piont.x,1440);
		int pl=Unit.convertUnitToPixel(piont.y,1440);
		// jWidth and jHeight stay in report units: writeImage only checks them for zero, and
		// writeInlineImage converts them itself.
		int jWidth= map.getWidth();
		int jHeight= map.getHeight();
		int pr= pt + Unit.convertUnitToPixel(jWidth,1440);
		int pb= pl + Unit.convertUnitToPixel(jHeight,1440);

		JReportMap jMap = new JReportMap();
		Image mapImage = jMap.getMapImage(map);
		// Layer 1 places an absolute shape, 2 a shape at the paragraph with around-text wrap, 3 an
		// inline picture, and anything else an inline picture in its own paragraph.
		int type = layerForResult(map);
		switch(type){
			case 1:
				writeImage(mapImage,false,pt,pl,jWidth,jHeight,pr,pb,0,null );
				break;
			case 2:
				writeImage(mapImage,true,pt,pl,jWidth,jHeight,pr,pb,0,null );
				break;
			case 3:
				writeInlineImage(mapImage,jWidth, jHeight);
				break;
			default:
				// Inside a paragraph, every item but the first starts a new paragraph first, so
				// consecutive images stack; the closing {\par} ends the image's own paragraph.
				if(!(map.getParent() instanceof DSParagraph)
					|| (map.equals( map.getParent().getChildren().get(0)) )){
					//do nothing
				}else{
					writer.write("{\\par}");
				}
				writeInlineImage(mapImage, jWidth, jHeight);
				writer.write("{\\par}");
		}
	}

	private void writeContainer(DSMultiValueContainer resultObject) throws IOException{
		// Borders are written after the content, so their shapes receive higher \shpz values from
		// zOrder and stack above it.
		writeRender(resultObject.getRender(),resultObject);
		writeBorders(resultObject);
	}

	private void writeBody(final DSBody resultObject) throws IOException{
		if (JRLog.isTrace(5))
			JRLog.trace(5, 5403004,resultObject);
		Object obj = null;
		Vector childResult = resultObject.getChildren();
		Point bodyPoint = getAbsoluteLocation(resultObject);
		int printTop= Unit.convertUnitToPixel(bodyPoint.x,1440);
		int printLeft=Unit.convertUnitToPixel(bodyPoint.y,1440);
		int printRight= Unit.convertUnitToPixel(resultObject.getWidth(),1440);
		int printBottom=Unit.convertUnitToPixel(resultObject.getHeight(),1440);
		Color cc=CCUtil.getColorPropertyByName(resultObject,"Background");
		// The body draws only a background fill, without borders, and then its children in order.
		if(cc!=null){
			writeCellShape(printTop,printLeft,printRight,printBottom,cc);
		}
		for(int i=0;i<childResult.size();i++)
			writeObject((JRObjectResult)childResult.get(i));
	}

	private void writeSection(final DSSection resultObject) throws IOException{
		Vector childResult = resultObject.getChildren();
		// Layer 1 draws the section as positioned shapes; any other layer turns it into a table
		// row, nested in the enclosing row once tableDepth is above 1.
		int type = layerForResult(resultObject);
		switch(type){
			case 1:
				rectDepth++;
				//write cellStart
				Point Point = getAbsoluteLocation(resultObject);
				int printTop= Unit.convertUnitToPixel(Point.x,1440);
				int printLeft=Unit.convertUnitToPixel(Point.y,1440);
				int printRight= Unit.convertUnitToPixel(resultObject.getWidth(),1440);
				int printBottom=Unit.convertUnitToPixel(resultObject.getHeight(),1440);
				Color cc=CCUtil.getColorPropertyByName(resultObject,"Background");
				if(cc!=null){
					writeCellShape(printTop,printLeft,printRight,printBottom,cc);
					writeBorders(resultObject);
				}
				for(int i=0;i<childResult.size();i++){
					//write The children
					writeObject((JRObjectResult)childResult.elementAt(i));
				}
				rectDepth--;
				break;
			default:
				// tableDepth is raised before writeRowStart and lowered after writeNestedRow, so
				// both see the same depth; a section at the top level sees 1.
				tableDepth++;
				writeRowStart(resultObject);
				for(int i=0;i<childResult.size();i++){
					//write The children
					writeObject((JRObjectResult)childResult.elementAt(i));
				}
				writeNestedRow(resultObject); //nested NestRow
				tableDepth--;
		}
	}

	private void writeRowStart(DSContainer resultObject){
		// At depth 1 this writes a one-cell row definition as wide as the container, with an exact
		// row height (a negative \trrh) and the background as cell shading; a 3-inch-wide section
		// gives \cellx4320. Deeper rows only open a table paragraph at nesting level \itap equal
		// to tableDepth.
		StringBuffer retBuffer = new StringBuffer(256);
		int printRight = Unit.convertUnitToPixel(resultObject.getWidth(),1440);
		int printBottom = Unit.convertUnitToPixel(resultObject.getHeight(),1440);
		Color cc = CCUtil.getColorPropertyByName(resultObject,"Background");
		if(tableDepth<=1){//TOP, no nested
			retBuffer.append("\\trowd\\irow0\\irowband0\\lastrow\\trrh-").append(printBottom).append("\\trleft-5");
			retBuffer.append("\\trftsWidth1\\trftsWidthB3\\trautofit1");
			retBuffer.append("\\clvertalt").append("\\clbrdrt\\brdrtbl").append("\\clbrdrl\\brdrtbl")
				.append("\\clbrdrb\\brdrtbl").append("\\clbrdrr\\brdrtbl");
			retBuffer.append("\\clcbpat").append(colorIndex(cc));//last row cellBackColor
			retBuffer.append("\\cltxlrtb\\clftsWidth3\\clwWidth").append(printRight);
			retBuffer.append("\\cellx").append(printRight).append("\n");
		}else{//NOT Top
			retBuffer.append("\\pard\\plain")
				.append("\\ql")
				.append("\\li0\\ri0\\widctlpar")
				.append("\\intbl")
				.append("\\aspalpha\\aspnum")
				.append("\\faauto\\rin0\\lin0")
				.append("\\itap").append(tableDepth).append("\n");
		}
		writer.write(retBuffer.toString());
	}

	private void writeNestedRow(DSContainer resultObject){
		//last nestedRow,sub's children
		StringBuffer retBuffer = new StringBuffer(256);
		// At depth 1 the row opened by writeRowStart is closed: {\cell} ends the cell, and the row
		// definition is repeated in a group ending with \row. At deeper levels the cell ends with
		// \nestcell, the row properties go into a \nesttableprops group closed by \nestrow, and
		// the \nonesttables groups hold paragraph marks for readers without nested tables.
		int printRight = Unit.convertUnitToPixel(resultObject.getWidth(),1440);
		int printBottom = Unit.convertUnitToPixel(resultObject.getHeight(),1440);
		Color cc = CCUtil.getColorPropertyByName(resultObject,"Background");
		if(tableDepth<=1){//TOP, no nested
			//nested Table, no nestedRow
			retBuffer.append("\\trowd\\irow0\\irowband0\\lastrow\\trrh-").append(printBottom).append("\\trleft-5");
			retBuffer.append("\\trftsWidth1\\trftsWidthB3\\trautofit1");
			retBuffer.append("\\clvertalt").append("\\clbrdrt\\brdrtbl").append("\\clbrdrl\\brdrtbl")
				.append("\\clbrdrb\\brdrtbl").append("\\clbrdrr\\brdrtbl");
			retBuffer.append("\\clcbpat").append(colorIndex(cc));//last row cellBackColor
			retBuffer.append("\\cltxlrtb\\clftsWidth3\\clwWidth").append(printRight);
			retBuffer.append("\\cellx").append(printRight);
			retBuffer.append("\\pard\\plain")
				.append("\\ql")
				.append("\\li0\\ri0\\widctlpar")
				.append("\\intbl")
				.append("\\aspalpha\\aspnum\\faauto")
				.append("\\rin0\\lin0")
				.append("\\cgrid\\langnp1033\\langfenp2052")
				.append(" {\\cell}").append("\n");

			retBuffer.append("\\pard\\plain")
				.append("\\ql")
				.append("\\li0\\ri0\\widctlpar")
				.append("\\intbl")
				.append("\\nowrap")
				.append("\\aspalpha\\aspnum\\faauto")
				.append("\\rin0\\lin0").append(" {");
			retBuffer.append("\\trowd\\irow0\\irowband0\\lastrow\\trrh-").append(printBottom).append("\\trleft-5");
			retBuffer.append("\\trftsWidth1\\trftsWidthB3\\trautofit1");
			retBuffer.append("\\clvertalt").append("\\clbrdrt\\brdrtbl").append("\\clbrdrl\\brdrtbl")
				.append("\\clbrdrb\\brdrtbl").append("\\clbrdrr\\brdrtbl");
			retBuffer.append("\\clcbpat").append(colorIndex(cc));//last row cellBackColor
			retBuffer.append("\\cltxlrtb\\clftsWidth3\\clwWidth").append(printRight);
			retBuffer.append("\\cellx").append(printRight).append("\\row }");
			retBuffer.append("\\pard\\plain")
				.append("\\ql")
				.append("\\li0\\ri0\\widctlpar")
				.append("\\aspalpha\\aspnum")
				.append("\\faauto").append("\n");
		}else{//NOT Top
			retBuffer.append("\\pard\\plain")
				.append("\\ql")
				.append("\\li0\\ri0\\widctlpar")
				.append("\\intbl")
				.append("\\aspalpha\\aspnum")
				.append("\\faauto")
				.append("\\rin0\\lin0")
				.append("\\itap").append(tableDepth)
				.append("{\\nestcell{\\nonesttables\\par}}").append("\n");
			retBuffer.append("\\pard\\plain")
				.append("\\ql")
				.append("\\li0\\ri0\\widctlpar")
				.append("\\intbl")
				.append("\\aspalpha\\aspnum")
				.append("\\faauto")
				.append("\\rin0\\lin0")
				.append("\\itap").append(tableDepth);
			//last nestedRow begins
			retBuffer.append("{{\\*\\nesttableprops");
			retBuffer.append("\\trowd\\irow0\\irowband0\\lastrow\\trrh-").append(printBottom).append("\\trleft-5");
			retBuffer.append("\\trftsWidth1\\trftsWidthB3\\trautofit1");
			retBuffer.append("\\clvertalt").append("\\clbrdrt\\brdrtbl").append("\\clbrdrl\\brdrtbl")
				.append("\\clbrdrb\\brdrtbl").append("\\clbrdrr\\brdrtbl");
			retBuffer.append("\\clcbpat").append(colorIndex(cc));//last row cellBackColor
			retBuffer.append("\\cltxlrtb\\clftsWidth3\\clwWidth").append(printRight);
			retBuffer.append("\\cellx").append(printRight).append("\\nestrow}{\\nonesttables\\par}}").append("\n");
		}
		writer.write(retBuffer.toString());
	}

	private void writeTabular(DSTabular resultObject) throws IOException{
		Vector childResult = resultObject.getChildren();
		Point Point = getAbsoluteLocation(resultObject);
		int printTop= Unit.convertUnitToPixel(Point.x,1440);
		int printLeft=Unit.convertUnitToPixel(Point.y,1440);
		int printRight= Unit.convertUnitToPixel(resultObject.getWidth(),1440);
		int printBottom=Unit.convertUnitToPixel(resultObject.getHeight(),1440);
		Color cc = CCUtil.getColorPropertyByName(resultObject, "Background");
		// Layer 1 draws the background, children and borders directly; any other layer first opens
		// a picture frame the size of the tabular and then draws the same content. In both paths
		// the borders come after the children.
		int type = layerForResult(resultObject);
		switch(type){
			case 1:
				rectDepth++;
				if(cc!=null){
					writeCellShape(printTop,printLeft,printRight,printBottom,cc);
				}
				for(int i=0;i<childResult.size();i++){
					writeObject((JRObjectResult)childResult.elementAt(i));
				}
				writeBorders(resultObject);
				rectDepth--;
				return;
			default:
				break;
		}
		rectDepth++;
		writePictureFrame(printRight, printBottom);
		if(cc!=null){
			writeCellShape(printTop,printLeft,printRight,printBottom,cc);
		}
		for(int i=0;i<childResult.size();i++){
			writeObject((JRObjectResult)childResult.elementAt(i));
		}
		writeBorders(resultObject);
		rectDepth--;
	}

	private void writePictureFrame(int width, int height){
		//picture...//shapeType
		StringBuffer retBuffer = new StringBuffer(256);
		// Writes a picture group with no picture data, only a goal size of width by height twips.
		retBuffer.append("{{\\pict{\\*\\picprop\\defshp")
				.append("{\\sp{\\sn shapeType}{\\sv 75}}")
				.append("{\\sp{\\sn fFlipH}{\\sv 0}}")
				.append("{\\sp{\\sn fFlipV}{\\sv 0}}")
				.append("{\\sp{\\sn fLayoutInCell}{\\sv 1}}}");
		retBuffer.append("\\picscalex100\\picscaley100")
				.append("\\piccropl0\\piccropr0\\piccropt0\\piccropb0")
				.append("\\picwgoal").append(width)
				.append("\\pichgoal").append(height).append("\\wmetafile8")
				.append("}}");
		retBuffer.append("\n");
		writer.write(retBuffer.toString());
	}

	private void writeCell(DSTabularCell resultObject) throws IOException{
		Vector childResult = resultObject.getChildren();
		//write cellStart
		Point Point = getAbsoluteLocation(resultObject);
		int printTop= Unit.convertUnitToPixel(Point.x,1440);
		int printLeft=Unit.convertUnitToPixel(Point.y,1440);
		int printRight= Unit.convertUnitToPixel(resultObject.getWidth(),1440);
		int printBottom=Unit.convertUnitToPixel(resultObject.getHeight(),1440);
		Color cc = CCUtil.getColorPropertyByName(resultObject,"Background");
		// inCell, cellHeight and cellWidth describe the cell while its children are written;
		// inCell is cleared again once the borders are written.
		this.inCell =true;
		this.cellHeight = printBottom;
		this.cellWidth = printRight;
		if(cc!=null){
			writeCellShape(printTop,printLeft,printRight,printBottom,cc);
		}
		for(int i=0;i<childResult.size();i++){
			writeObject((JRObjectResult)childResult.elementAt(i));
		}
		writeBorders(resultObject);
		this.inCell = false;
	}

	private void writeParagraph(DSParagraph resultObject) throws IOException{
		Vector	floatPmfImageList = new Vector();
		Vector childResult = resultObject.getChildren();
		// Layer 1 writes the children as positioned shapes over an optional fill; any other layer
		// writes the paragraph format, the children, the held-back pictures and a closing
		// paragraph mark.
		int type = layerForResult(resultObject);
		switch(type){
			case 1:
				Point Point = getAbsoluteLocation(resultObject);
				int printTop= Unit.convertUnitToPixel(Point.x,1440);
				int printLeft=Unit.convertUnitToPixel(Point.y,1440);
				int printRight= Unit.convertUnitToPixel(resultObject.getWidth(),1440);
				int printBottom=Unit.convertUnitToPixel(resultObject.getHeight(),1440);
				Color cc = CCUtil.getColorPropertyByName(resultObject,"Background");
				if(cc!=null)
					writeCellShape(printTop,printLeft,printRight,printBottom,cc);
				for(int i=0;i<childResult.size();i++){
					JRObjectResult result=(JRObjectResult)childResult.elementAt(i);
					writeObject(result);
				}
				break;
			default:{
				writeParagraphFormat(resultObject);
				for(int i=0;i<childResult.size();i++){
					JRObjectResult result=(JRObjectResult)childResult.elementAt(i);
					// Layer 2 pictures are held back and written after the other children;
					// inserting each at index 0 reverses them, so the last such picture is written
					// first.
					if(result instanceof DSPicture
						&&(layerForResult((JRVisiableResult)result)==2)){
						//maybe moved,so deal with finally
						floatPmfImageList.insertElementAt(result,0);
					}
					else{
						writeObject(result);
					}
				}
				Enumeration images = floatPmfImageList.elements();
				while(images.hasMoreElements()){
					this.writeFloatPicture((DSPicture)images.nextElement());
				}

				// The closing \par carries the paragraph's font size so the mark's line height
				// matches its text; 12 pt gives \fs24.
				int fontSize = getFontSizeValue(CCUtil.getIntPropertyByName(resultObject, "FontSize"));
				writer.write(new StringBuffer().append("{").append("\\fs").append( fontSize).append("\\par}\n").toString());
			}
		}
	}

	private void writeParagraphFormat(DSParagraph resultObject){
		StringBuffer retBuffer = new StringBuffer(128);
		int indFirstline = CCUtil.getIntPropertyByName(resultObject, "Indentation_line");
		int indLeft = CCUtil.getIntPropertyByName(resultObject, "Indentation_Left");
		int indRight = CCUtil.getIntPropertyByName(resultObject, "Indentation_Right");
		// Line spacing converted to twips; it is truncated to a whole number when written below.
		float spaceLine = Unit.convertUnitToPixel( CCUtil.getFloatPropertyByName(resultObject, "Spacing_line"), 1440);
		boolean spaceType = CCUtil.getBooleanPropertyByName(resultObject, "Spacing_type");
		int align = CCUtil.getIntPropertyByName(resultObject, "HorizontalAlignment");
		int spaceBefore = CCUtil.getIntPropertyByName(resultObject,"Spacing_Before");
		int spaceAfter = CCUtil.getIntPropertyByName(resultObject,"Spacing_After");
		int indHang = CCUtil.getIntPropertyByName(resultObject,"Indentation_hang");
		if(defaultTab!=0)
			this.defaultTab = CCUtil.getIntPropertyByName(resultObject, "TAB_defaultStop");
		int Indentation_First = Unit.convertUnitToPixel(indFirstline, 1440);
		int Indentation_Hang = Unit.convertUnitToPixel(indHang, 1440);
		int Indentation_Left= Unit.convertUnitToPixel( indLeft, 1440);
		int Indentation_Right= Unit.convertUnitToPixel( indRight, 1440);
		int spacingBefore = Unit.convertUnitToPixel( spaceBefore, 1440);
		int spacingAfter = Unit.convertUnitToPixel( spaceAfter, 1440);
		int[] stop = resultObject.getStops();
		int[] anchor = resultObject.getAlignment();
		int[] leaders = resultObject.getLeaders();
		retBuffer.append("\\pard\\plain");
		// In this property, 1 is right and 2 is center; values outside 0 to 3 write no alignment
		// code, so the reader's default applies.
		switch(align){
			case 1:	//RIGHT
				retBuffer.append("\\qr");
			break;
			case 0: //LEFT
				retBuffer.append("\\ql");
			break;
			case 2: //CENTER
				retBuffer.append("\\qc");
			break;
			case 3: //JUSTIFY
				retBuffer.append("\\qj");
		}
		// A first-line indent is written as \fi when there is no hanging indent; otherwise the
		// hanging amount is written as a negative \fi, so 360 twips of hanging gives \fi-360.
		if((Indentation_First>=0) && (Indentation_Hang==0)){
			retBuffer.append("\\fi").append(Indentation_First);
		}else
			retBuffer.append("\\fi").append(-1*Indentation_Hang);
		retBuffer.append("\\li").append(Indentation_Left)
				.append("\\ri").append(Indentation_Right);
		if (offsetByY)
			spacingBefore +=Unit.convertUnitToPixel(resultObject.getY(),1440);
		// Space before is written only when positive; space after is always written, even when 0.
		if(spacingBefore>0)
			retBuffer.append("\\sb").append(spacingBefore);
		retBuffer.append("\\sa").append(spacingAfter).append("\\widctlpar");
		int nextTabStop=0;
		// stop, anchor and leaders are read by the same index, so the three arrays must have the
		// same length. Each stop writes its kind, its position as \tx without unit conversion, and
		// then its leader if it has one.
		if(stop!=null){
			for(int jj=0;jj<stop.length;jj++){
				nextTabStop = stop[jj];
				int anc = anchor[jj];
				int lea = leaders[jj];
				switch(anc){
					case 2://RIGHT
						retBuffer.append("\\tqr");
						break;
					case 3://CENTER
						retBuffer.append("\\tqc");
						break;
					case 4://DECIMAL
						retBuffer.append("\\tqdec");
						break;
					default://LEFT
						retBuffer.append("\\tql");
				}
				retBuffer.append("\\tx").append(nextTabStop);
				// Leader 1 and unknown values add nothing, which gives a tab without a leader.
				switch(lea){
					case 1:
						retBuffer.append("");
						break;
					case 2://DOTS
						retBuffer.append("\\tldot");
						break;
					case 3://DASHES
						retBuffer.append("\\tlhyph");
						break;
					case 4://UNDERLINE
						retBuffer.append("\\tlul");
						break;
					case 5://THICKDOTS
						retBuffer.append("\\tlmdot");
						break;
				}
			}
		}
		int space = (int)spaceLine;
		// \slmult1 when Spacing_type is true makes \sl a multiple of single spacing; \slmult0
		// makes it an exact or minimum value.
		retBuffer.append("\\sl").append(space).append("\\slmult")
				.append((spaceType)?1:0);
		retBuffer.append("\\nowidctlpar")
				.append("\\aspalpha\\aspnum")
				.append("\\faauto\\adjustright")
				.append("\\itap").append(tableDepth);
		retBuffer.append("\\cgrig\\langnp1033\\langfeng2052 ");
		writer.write(retBuffer.toString());
	}
    private static final Hashtable objectTable = new Hashtable();

    private String rowSpanText;
    private String widthText;
    private String addText;
    private String addImageText;
    private boolean charAtEnabled;
    private StringBuffer buffer;
    /**
     * Bottom limit in report units for paragraph text runs; 0 or less turns clipping off.
     */
    private int clipY;
    /**
     * When 0, layer 2 images in addRenderList and addObject become anchored shapes; any other
     * value writes them inline.
     */
    private int alignment;
    private int cellState;

    private void addTextField(DSField field) throws IOException {
        // Trait slots: 0 bold, 1 italic, 2 strike, 3 underline, 4 size in half-points, 5 strike
        // style, 6 underline style. acolor holds the strike and underline colors.
        int[] avar = new int[7];
        int[] aint1 = new int[4];
        Color[] acolor = new Color[2];
        Point point = this.getAbsoluteLocation(field);

        aint1[0] = Unit.convertUnitToPixel(point.x, 1440);
        aint1[1] = Unit.convertUnitToPixel(point.y, 1440);
        aint1[2] = Unit.convertUnitToPixel(field.getWidth(), 1440);
        aint1[3] = Unit.convertUnitToPixel(field.getHeight(), 1440);

        String s = "";
        Color color1 = CCUtil.getColorPropertyByName(field, "Background");
        Color color2 = CCUtil.getColorPropertyByName(field, "Foreground");
        boolean flag = CCUtil.getBooleanPropertyByName(field, "StrikeOut");
        boolean flag2 = CCUtil.getBooleanPropertyByName(field, "Underline");
        String s1 = CCUtil.getStringPropertyByName(field, "FontFace");
        int k = CCUtil.getIntPropertyByName(field, "FontSize");
        boolean flag4 = CCUtil.getBooleanPropertyByName(field, "Bold");
        boolean flag5 = CCUtil.getBooleanPropertyByName(field, "Italic");
        int k1 = trueTypeStyle(s1);
        // Registering adds the font to the font table even if the field is later written through a
        // path that does not use its name.
        String s2 = registerFont(s1);

        if (flag) {
            avar[2] = 1;
            avar[5] = CCUtil.getIntPropertyByName(field, "StrikeoutStyle");
            acolor[0] = CCUtil.getColorPropertyByName(field, "StrikeoutlineColor");
        }

        if (flag2) {
            avar[3] = 1;
            avar[6] = CCUtil.getIntPropertyByName(field, "UnderlineStyle");
            acolor[1] = CCUtil.getColorPropertyByName(field, "UnderlineColor");
        }

        // the face's own style bits, when known, take precedence over the Bold/Italic properties
        if (k1 != -1) {
            if ((k1 & 1) == 1) {
                avar[0] = 1;
            }

            if ((k1 & 2) == 2) {
                avar[1] = 1;
            }
        } else {
            if (flag4) {
                avar[0] = 1;
            }

            if (flag5) {
                avar[1] = 1;
            }
        }

        // Half-points for \fs: a 12-point font gives 24.
        avar[4] = toRtfFontSize(k);
        Render render = field.getRender();

        // Layer 1 goes through addRender as a positioned object; any other layer puts the field's
        // text into the paragraph flow.
        switch (layerForResult(field)) {

            case 1:
                this.addRender(render, field);
                break;
            default:

                if (render instanceof RenderText) {
                    Vector vector = ((RenderText) render).getVLines();

                    if (vector != null && vector.size() != 0) {

                        // Wrapped lines are joined without separators, so the reader wraps the
                        // text again itself.
                        for (int l = 0; l < vector.size(); ++l) {
                            s = s + (String) vector.get(l);
                        }
                    }

                    // Script 1 keeps the run on the baseline; the field's strike, underline and
                    // colors go to writeText as collected above.
                    this.writeText(s, avar, 1, s2, acolor, color2, color1);
                } else if ((render instanceof RenderList) || (render instanceof RenderDropDownList)) {
                    this.addRenderList(render, field);
                } else {
                    this.addObject(field);
                }
        }
    }

    private void addParagraphText(DSParagraphText dsparagraphtext) {
        int[] avar = new int[7];
        int[] aint1 = new int[4];
        Color[] acolor = new Color[2];

        // A tab run writes only a tab character outside layer 1.
        boolean flag = dsparagraphtext.getIsTab();
        Point point = this.getAbsoluteLocation(dsparagraphtext);
        int i = dsparagraphtext.getHeight();

        // clip the text at the current bottom limit
        if (this.clipY > 0 && this.clipY < point.y + i) {
            if (this.clipY < point.y) {
                return;
            }

            // Example: with clipY 1000, a run at y 900 with height 200 is cut to height 100, and a
            // run starting at 1100 has already returned.
            i = this.clipY - point.y;
        }

        aint1[0] = Unit.convertUnitToPixel(point.x, 1440);
        aint1[1] = Unit.convertUnitToPixel(point.y, 1440);
        aint1[2] = Unit.convertUnitToPixel(dsparagraphtext.getWidth(), 1440);
        aint1[3] = Unit.convertUnitToPixel(i, 1440);

        String s = dsparagraphtext.getText();
        Color color1 = CCUtil.getColorPropertyByName(dsparagraphtext, "Background");
        Color color2 = CCUtil.getColorPropertyByName(dsparagraphtext, "Foreground");
        boolean flag2 = CCUtil.getBooleanPropertyByName(dsparagraphtext, "StrikeOut");
        boolean flag3 = CCUtil.getBooleanPropertyByName(dsparagraphtext, "Underline");
        String s1 = CCUtil.getStringPropertyByName(dsparagraphtext, "FontFace");
        int j = CCUtil.getIntPropertyByName(dsparagraphtext, "FontSize");
        boolean flag5 = CCUtil.getBooleanPropertyByName(dsparagraphtext, "Bold");
        boolean flag6 = CCUtil.getBooleanPropertyByName(dsparagraphtext, "Italic");
        int k = trueTypeStyle(s1);
        String s2 = registerFont(s1);

        if (flag2) {
            avar[2] = 1;
            avar[5] = CCUtil.getIntPropertyByName(dsparagraphtext, "StrikeoutStyle");
            acolor[0] = CCUtil.getColorPropertyByName(dsparagraphtext, "StrikeoutlineColor");
        }

        if (flag3) {
            avar[3] = 1;
            avar[6] = CCUtil.getIntPropertyByName(dsparagraphtext, "UnderlineStyle");
            acolor[1] = CCUtil.getColorPropertyByName(dsparagraphtext, "UnderlineColor");
        }

        if (k != -1) {
            if ((k & 1) == 1) {
                avar[0] = 1;
            }

            if ((k & 2) == 2) {
                avar[1] = 1;
            }
        } else {
            if (flag5) {
                avar[0] = 1;
            }

            if (flag6) {
                avar[1] = 1;
            }
        }

        avar[4] = toRtfFontSize(j);

        // Passed to writeText as the script value, where 2 means superscript and 3 subscript; in
        // layer 1 any value above 0 shrinks the text instead.
        int l = CCUtil.getIntPropertyByName(dsparagraphtext, "SupersubScript");
        int i1 = 0;

        // AWT style bits, Font.BOLD (1) and Font.ITALIC (2), taken from the properties only, not
        // from the face's own style; the font built from them is used only for measuring.
        if (flag5) {
            i1 |= 1;
        }

        if (flag6) {
            i1 |= 2;
        }

        Font font = FontSets.getFont(s2, i1, Unit.convertUnitToPixel(j));

        if (flag && this.layerForResult(dsparagraphtext) != 1) {
            this.writer.write("{\\tab}");
        } else {
            switch (this.layerForResult(dsparagraphtext)) {

                case 1:

                    // superscript and subscript text is drawn at two thirds of the size
                    if (l > 0) {
                        // A superscript or subscript run is drawn at two thirds of its size: size
                        // 30 becomes 20.
                        j = j * 2 / 3;
                    }

                    avar[4] = toRtfFontSize(j);

                    // Each word becomes its own positioned text shape: its left edge moves right
                    // by the word's offset and its width shrinks by the same amount, both starting
                    // from the run's values. A word at offset 720 in a run at 1440 that is 5000
                    // wide goes to 2160 with width 4280.
                    Vector vector = dsparagraphtext.getWords();
                    int[] ai = dsparagraphtext.getWordsPosition();
                    int j1 = aint1[0];
                    int k1 = aint1[2];

                    aint1[3] = Unit.convertUnitToPixel(dsparagraphtext.getTextHeight(), 1440);
                    if (vector.size() != 0) {
                        for (int l1 = 0; l1 < vector.size(); ++l1) {
                            aint1[0] = j1;
                            aint1[2] = k1;

                            String s3 = (String) vector.get(l1);
                            int i2 = Unit.convertUnitToPixel(ai[l1], 1440);

                            aint1[0] += i2;
                            aint1[2] -= i2;
                            this.writeImageShape(false, aint1, s3, avar, acolor, font, 0, 0, 1, 1, j, 1, s2, color2, color1, null, false);
                        }
                    } else {
                        this.writeImageShape(false, aint1, s, avar, acolor, font, 0, 0, 1, 1, j, 1, s2, color2, color1, null, false);
                    }
                    break;
                default:
                    this.writeText(s, avar, l, s2, acolor, color2, color1);
            }
        }

    }

    private void addField(DSField dsfield) throws IOException {
        Render render = dsfield.getRender();

        if (render instanceof RenderHidden) {
            return;
        }

        // 264 is the barcode object type
        if (dsfield.getObjectType() == 264) {
            // Barcode errors are logged and swallowed, so one failing barcode does not stop the
            // export.
            try {
                this.writeBarcode((DSBarcode) dsfield);
            } catch (Exception exception) {
                if (JRLog.isError(2)) {
                    JRLog.error(2, 2403002, exception);
                }
            }
        }

        if (dsfield.getObjectType() != 264) {

            // Fields outside paragraphs and text boxes, or in a text box at a layer other than 3,
            // go through addRender; fields in a paragraph, or in a text box at layer 3, go through
            // addTextField.
            if (!(dsfield.getParent() instanceof DSParagraph)
                    && (!(dsfield.getParent() instanceof DSTextBox) || this.layerForResult(dsfield) != 3)) {
                this.addRender(render, dsfield);
            } else {
                this.addTextField(dsfield);
            }
        }
    }

    private void addRender(Render render, JRVisiableResult jrvisiableresult) throws IOException {
        // Text renders become text shapes, anything other than a list or drop-down list becomes a
        // picture through addObject, and lists are painted to an image.
        if (render instanceof RenderText) {
            this.addRowText((RenderText) render, jrvisiableresult);
        } else if (!(render instanceof RenderList) && !(render instanceof RenderDropDownList)) {
            this.addObject(jrvisiableresult);
        } else {
            this.addRenderList(render, jrvisiableresult);
        }

    }

    private void addRenderList(Render render, JRVisiableResult jrvisiableresult) throws IOException {
        Point point = this.getAbsoluteLocation(jrvisiableresult);
        int i = Unit.convertUnitToPixel(point.x, 1440);
        int j = Unit.convertUnitToPixel(point.y, 1440);
        // k and l stay in report units because the image writers only test them for zero or
        // convert them themselves.
        int k = jrvisiableresult.getWidth();
        int l = jrvisiableresult.getHeight();
        int i1 = i + Unit.convertUnitToPixel(k, 1440);
        int j1 = j + Unit.convertUnitToPixel(l, 1440);
        final int floatMode = CCUtil.getIntPropertyByName(jrvisiableresult, "float");
        final int floatValue = floatMode == 2 ? 3 : floatMode;
        Image image = render.getImage();

        // Layer 2 becomes an anchored shape only while alignment is 0, and an inline picture
        // otherwise.
        switch (this.layerForResult(jrvisiableresult)) {

            case 1:
                this.writeImage(image, false, i, j, k, l, i1, j1, 0, null);
                break;

            case 2:
                if (this.alignment == 0) {
                    this.writeImage(image, true, i, j, k, l, i1, j1, 0, null);
                } else {
                    this.writeInlineImage(image, k, l);
                }
                break;

            case 3:
                this.writeInlineImage(image, k, l);
                break;

            default:

                if ((jrvisiableresult.getParent() instanceof DSParagraph) && !jrvisiableresult.equals(jrvisiableresult.getParent().getChildren().get(0))) {
                    writer.write("{\\par}");
                }
                this.writeInlineImage(image, k, l);
                writer.write("{\\par}");
        }

    }

    private void addObject(JRObjectResult jrobjectresult) throws IOException {

        // Callers pass only fields; anything else makes the cast throw.
        DSField dsfield = (DSField) jrobjectresult;
        Point point = this.getAbsoluteLocation(dsfield);
        int i = Unit.convertUnitToPixel(point.x, 1440);
        int j = Unit.convertUnitToPixel(point.y, 1440);
        int k = dsfield.getWidth();
        int l = dsfield.getHeight();
        int i1 = i + Unit.convertUnitToPixel(k, 1440);
        int j1 = j + Unit.convertUnitToPixel(l, 1440);
        final int floatMode = CCUtil.getIntPropertyByName(dsfield, "float");
        final int floatValue = floatMode == 2 ? 3 : floatMode;
        int k1 = CCUtil.getIntPropertyByName(dsfield, "HorizontalAlignment");
        Color color = CCUtil.getColorPropertyByName(dsfield, "Background");
        Render render = dsfield.getRender();
        Image image = this.imageEngine.getImage(true, false, render);

        // without an image only the background is written
        if (image == null) {
            // Layer 1 gets a positioned fill; any other layer gets an inline placeholder shape of
            // the field's size carrying the fill color.
            if (color != null && this.layerForResult(dsfield) == 1) {
                this.writeCellShape(i, j,
                        Unit.convertUnitToPixel(k, 1440),
                        Unit.convertUnitToPixel(l, 1440), color);
            }

            if (color != null && this.layerForResult(dsfield) != 1) {
                this.writeBlankShape(Unit.convertUnitToPixel(k, 1440), Unit.convertUnitToPixel(l, 1440), color);
            }

            return;
        }
        switch (this.layerForResult(dsfield)) {

            case 1:
                // The field background goes in as the last argument, which writeImage uses as the
                // shape's fill color.
                this.writeImage(image, false, i, j, k, l, i1, j1, k1, color);
                break;

            case 2:
                if (this.alignment == 0) {
                    this.writeImage(image, true, i, j, k, l, i1, j1,
                            k1, color);
                } else {
                    this.writeInlineImage(image, k, l);
                }
                break;

            case 3:
                this.writeInlineImage(image, k, l);
                break;

            default:

                if ((dsfield.getParent() instanceof DSParagraph) && !dsfield.equals(dsfield.getParent().getChildren().get(0))) {
                    writer.write("{\\par}");
                }
                this.writeInlineImage(image, k, l);
                writer.write("{\\par}");
        }

    }

    private void addRowText(RenderText rendertext, JRObjectResult jrobjectresult) throws IOException {
        int[] aint = new int[4];
        Color[] acolor = new Color[2];
        DSField dsfield = (DSField) jrobjectresult;
        Point point = this.getAbsoluteLocation(dsfield);

        aint[0] = Unit.convertUnitToPixel(point.x, 1440);
        aint[1] = Unit.convertUnitToPixel(point.y, 1440);
        aint[2] = Unit.convertUnitToPixel(dsfield.getWidth(), 1440);
        aint[3] = Unit.convertUnitToPixel(dsfield.getHeight(), 1440);

        // Float mode 2 is passed on as 3 and becomes the shape's posh value in writeImageShape;
        // other modes pass unchanged.
        final int floatMode = CCUtil.getIntPropertyByName(dsfield, "float");
        final int floatValue = floatMode == 2 ? 3 : floatMode;
        int widthFlag = 0;
        int borderWidthFlag = 0;
        int i = CCUtil.getIntPropertyByName(dsfield, "LeftLine");
        int j = CCUtil.getIntPropertyByName(dsfield, "RightLine");
        int k = CCUtil.getIntPropertyByName(dsfield, "TopLine");
        int l = CCUtil.getIntPropertyByName(dsfield, "BottomLine");

        // The style of the first side that has a line, checked left, top, right and then bottom,
        // becomes the text shape's line style.
        if (i != 0) {
            borderWidthFlag = i;
        } else if (k != 0) {
            borderWidthFlag = k;
        } else if (j != 0) {
            borderWidthFlag = j;
        } else if (l != 0) {
            borderWidthFlag = l;
        }

        // Border width in report units; the shape writers convert it to EMU for the line width.
        int i1 = CCUtil.getIntPropertyByName(dsfield, "BorderWidth");
        Color color = CCUtil.getColorPropertyByName(dsfield, "Background");
        Color color1 = CCUtil.getColorPropertyByName(dsfield, "BorderColor");
        int j1 = 1;
        int[] aint1 = new int[7];

        String s = CCUtil.getStringPropertyByName(dsfield, "FontFace");
        int k1 = trueTypeStyle(s);
        // The field's text as a whole; inside a paragraph it is replaced below by the first
        // wrapped line.
        String s1 = dsfield.toString();
        String s2 = registerFont(s);

        if (k1 != -1) {
            if ((k1 & 1) == 1) {
                aint1[0] = 1;
            }

            if ((k1 & 2) == 2) {
                aint1[1] = 1;
            }
        } else {
            if (CCUtil.getBooleanPropertyByName(dsfield, "Bold")) {
                aint1[0] = 1;
            }

            if (CCUtil.getBooleanPropertyByName(dsfield, "Italic")) {
                aint1[1] = 1;
            }
        }

        if (CCUtil.getBooleanPropertyByName(dsfield, "StrikeOut")) {
            aint1[2] = 1;
        }

        if (CCUtil.getBooleanPropertyByName(dsfield, "Underline")) {
            aint1[3] = 1;
        }

        int l1 = CCUtil.getIntPropertyByName(dsfield, "FontSize");

        aint1[4] = toRtfFontSize(l1);

        int i2 = 0;

        // AWT style bits from the properties, used only to build the measuring font.
        if (CCUtil.getBooleanPropertyByName(dsfield, "Bold")) {
            i2 |= 1;
        }

        if (CCUtil.getBooleanPropertyByName(dsfield, "Italic")) {
            i2 |= 2;
        }

        Font font = FontSets.getFont(CCUtil.getStringPropertyByName(dsfield, "FontFace"), i2, Unit.convertUnitToPixel(CCUtil.getIntPropertyByName(dsfield, "FontSize")));

        // combine vertical and horizontal alignment into one alignment code
        if (!(dsfield.getParent() instanceof DSParagraph) || CCUtil.getIntPropertyByName(dsfield, "position") == 3) {
            // Vertical 1 selects the top row and 0 the middle row; horizontal 0 is left, 2 center,
            // 1 right and 3 justify. Example: vertical 2 with horizontal 1 gives 8, bottom right.
            // Unmatched values keep the default 1.
            int j2 = CCUtil.getIntPropertyByName(dsfield, "VerticalAlignment");
            int i3 = CCUtil.getIntPropertyByName(dsfield, "HorizontalAlignment");

            switch (j2) {

                case 0:
                    if (i3 == 0) {
                        j1 = 3;
                    } else if (i3 == 2) {
                        j1 = 4;
                    } else if (i3 == 1) {
                        j1 = 5;
                    } else if (i3 == 3) {
                        j1 = 10;
                    }
                    break;

                case 1:
                    if (i3 == 0) {
                        j1 = 0;
                    } else if (i3 == 2) {
                        j1 = 1;
                    } else if (i3 == 1) {
                        j1 = 2;
                    } else if (i3 == 3) {
                        j1 = 9;
                    }
                    break;

                case 2:
                    if (i3 == 0) {
                        j1 = 6;
                    } else if (i3 == 2) {
                        j1 = 7;
                    } else if (i3 == 1) {
                        j1 = 8;
                    } else if (i3 == 3) {
                        j1 = 11;
                    }
            }
        } else {
            // Fields in a paragraph, unless positioned with position 3, use bottom-left alignment.
            j1 = 6;
        }

        Vector vector = rendertext.getVLines();
        int k2 = vector == null ? 0 : vector.size();

        if (k2 > 0 && dsfield.getParent() instanceof DSParagraph) {
            s1 = (String) vector.get(0);
        }

        Color color2 = CCUtil.getColorPropertyByName(dsfield, "Foreground");
        boolean flag = CCUtil.getBooleanPropertyByName(dsfield, "WordWrap");
        // The available width is the field width in pixels, the same unit as the measurements in
        // truncateToWidth.
        double d0 = Unit.convertUnitToPixel((double) dsfield.getWidth());

        // Text that must not wrap is trimmed to the field width before it is written.
        if (!flag) {
            s1 = this.truncateToWidth(s1, font, j1, d0);
        }

        int[] aint2 = new int[4];
        int[] aint3 = new int[4];
        Color[] acolor1 = new Color[4];

        try {
            // The shared BorderWidth and BorderColor are tried first for all four sides; if
            // reading them throws NullPointerException, the per-side names are read instead.
            for (int l2 = 4; --l2 >= 0;) {
                aint2[l2] = CCUtil.getIntPropertyByName(dsfield, BORDER_LINE_NAMES[l2]);
                aint3[l2] = CCUtil.getIntPropertyByName(dsfield, "BorderWidth");
                acolor1[l2] = CCUtil.getColorPropertyByName(dsfield, "BorderColor");
            }

        } catch (NullPointerException nullpointerexception) {
            // fall back to the per-side border properties
            for (int i3 = 4; --i3 >= 0;) {
                aint2[i3] = normalizeBorderStyle(CCUtil.getIntPropertyByName(dsfield, BORDER_LINE_NAMES[i3]));
                aint3[i3] = CCUtil.getIntPropertyByName(dsfield, NEWBORDERWIDTH[i3]);
                acolor1[i3] = CCUtil.getColorPropertyByName(dsfield, NEWBORDERCOLOR[i3]);
            }
        }

        // shrink the text area by half of each visible border's width
        if (aint2[0] != 0 && aint3[0] != 0) {
            // Half of the converted width: a top border 40 twips wide moves the text down by 20
            // and shortens it by 20.
            int j3 = Unit.convertUnitToPixel(aint3[0], 1440) / 2;

            aint[1] += j3;
            aint[3] -= j3;
        }

        if (aint2[2] != 0 && aint3[2] != 0) {
            int k3 = Unit.convertUnitToPixel(aint3[2], 1440) / 2;

            aint[3] -= k3;
        }

        if (aint2[1] != 0 && aint3[1] != 0) {
            int l3 = Unit.convertUnitToPixel(aint3[1], 1440) / 2;

            aint[0] += l3;
            aint[2] -= l3;
        }

        if (aint2[3] != 0 && aint3[3] != 0) {
            int i4 = Unit.convertUnitToPixel(aint3[3], 1440) / 2;

            aint[2] -= i4;
        }

        if (widthFlag != 0) {
            this.addObject(dsfield);
        } else {
            // Layer 1 writes an absolute text shape, 2 a shape placed at the paragraph, 3 an
            // inline SHAPE field, and anything else the same field in its own paragraph.
            switch (this.layerForResult(dsfield)) {

                case 1:
                    this.writeImageShape(false, aint, s1, aint1, acolor, font, borderWidthFlag, i1, j1, k2, l1, floatValue, s2, color2, color, color1, flag);
                    break;

                case 2:
                    this.writeImageShape(true, aint, s1, aint1, acolor, font, borderWidthFlag, i1, j1, k2, l1, floatValue, s2, color2, color, color1, flag);
                    break;

                case 3:
                    this.writeTextShape(aint, s1, aint1, acolor, borderWidthFlag, i1, j1, s2, font, l1, k2, color2, color, color1, flag);
                    break;

                default:

                    if ((dsfield.getParent() instanceof DSParagraph) && !dsfield.equals(((DSParagraph) dsfield.getParent()).getChildren().get(0))) {
                        writer.write("{\\par}");
                    }
                    this.writeTextShape(aint, s1, aint1, acolor, borderWidthFlag, i1, j1, s2, font, l1, k2, color2, color, color1, flag);
                    writer.write("{\\par}");
            }

        }

    }

    /**
     * Indexes into styleCodes and into the trait arrays that the text writers receive.
     */
    private final static int STYLE_BOLD = 0;
    private final static int STYLE_ITALIC = 1;
    private final static int STYLE_STRICKOUT = 2;
    private final static int STYLE_UNDER_LINE = 3;
    
	/**
	 * Shape types
	 */
    private final static int SHAPE_TYPE_SIMPLE_LINE = 1;
    private final static int SHAPE_TYPE_ORTHO_LINE = 2;
    private final static int SHAPE_TYPE_FREE_LINE = 3;
    private final static int SHAPE_TYPE_BLOCK_RECT = 19;
    private final static int SHAPE_TYPE_FREE_RECT = 20;
    private final static int SHAPE_TYPE_WRAP_RECT = 24;
    /**
     * Picture shape type written in the placeholder picture groups of writeBlankShape and
     * writeTextShape.
     */
    private final static int SHAPE_TYPE_PICTURE = 75;
    /**
     * Text box shape type written by writeBlankShape.
     */
    private final static int SHAPE_TYPE_TEXT = 202;
    
    /**
     * Float values: writeBarcode turns FLOAT_RIGHT into FLOAT_ALL, as the other writers do with
     * the literal values 2 and 3.
     */
    private final static int FLOAT_RIGHT = 2;
    private final static int FLOAT_ALL = 3;
    
    private String imageText;
    
    private boolean charAtFlag;

    private StringBuffer shapeBuffer;

    /**
     * Next \shplid value; each writer that emits a shape id takes one and increments it, so ids do
     * not repeat within one export.
     */
    private int shapeId; 
    
    /**
     * Next \shpz value; later shapes get higher values and stack above earlier ones.
     */
    private int zOrder;
    
    /**
     * 1 places writeImageShape's absolute shapes relative to the page and adds shiftDown; any
     * other value places them relative to the margin and subtracts shiftUp.
     */
    private int anchorMode;
    
    private int shiftDown;
    
    private int boundsOffset;

    private int shiftUp;
    
	/**
	 * SHAPE printed with  picture 
	 */
	void writeBlankShape(int width, int height, Color fillColor) {
		StringBuffer strBuffer = new StringBuffer(256);
	    
        // A locked SHAPE field whose result holds a text box with one empty paragraph and no fill
        // or line, followed by a picture group that carries the fill color at width by height
        // twips.
        strBuffer.append("{\\field\\fldedit\\fldlock{\\*\\fldinst").append("{\\hich\\af0\\dbch\\af13\\loch\\f0")
                .append("  SHAPE  \\\\* MERGEFORMAT ")
                .append("}}")
                .append("{\\fldrslt");
	    
	    strBuffer.append("{\\lang1024\\langfe1024{\\shp{\\*\\shpinst");
	    // The shape starts at the origin because it is positioned by the paragraph it sits in, not
	    // by absolute bounds.
	    strBuffer.append("\\shpleft").append(0).append("\\shptop").append(0).append("\\shpright").append(width).append("\\shpbottom").append(height);
	    strBuffer.append("\\shpbxcolumn\\shpbxignore\\shpbypara\\shpbyignore");
	    strBuffer.append("\\shpwr").append(3)
	    		.append("\\shpwrk").append(0).append("\\shpfblwtxt").append(0)
	    		.append("\\shplockanchor");
	    strBuffer.append("{\\sp{\\sn shapeType}{\\sv ").append(SHAPE_TYPE_TEXT).append("}}")
	    		.append("{\\sp{\\sn fFlipH}{\\sv 0}}")
	    		.append("{\\sp{\\sn fFlipV}{\\sv 0}}");
	    strBuffer.append("{\\sp{\\sn fFilled}{\\sv ").append(0).append("}}");
	    
	    strBuffer.append("{\\sp{\\sn fLine}{\\sv ").append(0).append("}}");
	    strBuffer.append("{\\sp{\\sn dxWrapDistLeft}{\\sv ").append(0).append("}}")
	    		.append("{\\sp{\\sn dxWrapDistRight}{\\sv ").append(0).append("}}");
	    
	    strBuffer.append("{\\sp{\\sn posrelh}{\\sv ").append(2).append("}}")
	    		.append("{\\sp{\\sn posrelv}{\\sv ").append(2).append("}}")
	    		.append("{\\sp{\\sn fLayoutInCell}{\\sv ").append(1).append("}}")
	    		.append("{\\sp{\\sn fAllowOverlap}{\\sv ").append(1).append("}}")
	    		.append("{\\sp{\\sn fBehindDocument}{\\sv ").append(1).append("}}")
	    		.append("{\\sp{\\sn fLayoutInCell}{\\sv ").append(1).append("}}");
	    
	    strBuffer.append("{\\sp{\\sn dxTextLeft}{\\sv ").append(0).append("}}");
	    strBuffer.append("{\\sp{\\sn dyTextTop}{\\sv ").append(0).append("}}");
	    strBuffer.append("{\\sp{\\sn dxTextRight}{\\sv ").append(0).append("}}");
	    strBuffer.append("{\\sp{\\sn dyTextBottom}{\\sv ").append(0).append("}}");
	    /**
	     * text
	     */
	    strBuffer.append("{\\shptxt\\pard\\plain");
	    
	    strBuffer.append("\\li0\\ri0\\widctlpar\\aspalpha\\aspnum\\faauto\\adjustright\\rin0\\lin0\\langnp1033\\langfenp2052");
	    strBuffer.append("{\\fs").append(24);
	    strBuffer.append(' ').append("\\par");
	    strBuffer.append("}}}}}");
	    /**
	     * pict
	     */
	    strBuffer.append("{{\\pict{\\*\\picprop\\defshp");
	    strBuffer.append( "{\\sp{\\sn shapeType}{\\sv ").append(SHAPE_TYPE_PICTURE).append("}}")
				 .append("{\\sp{\\sn fFlipH}{\\sv 0}}")
	    		 .append("{\\sp{\\sn fFlipV}{\\sv 0}}")
	    		 .append("{\\sp{\\sn fillColor}{\\sv ").append(colorValue(fillColor)).append("}}")
	    		 .append("{\\sp{\\sn fFilled}{\\sv 1}}")
	    		 .append("{\\sp{\\sn fBehindDocument}{\\sv 1}}")
	    		 .append("{\\sp{\\sn fLayoutInCell}{\\sv 1}}")
	    		 .append("}");
	    strBuffer.append("\\picscalex100\\picscaley100\\piccropl0\\piccropr0\\piccropt0\\piccropb0");
	    strBuffer.append("\\picwgoal").append(width).append("\\pichgoal").append(height).append("\\wmetafile8");
	    strBuffer.append("}}}}").append("\n");
	    
	    // A fresh set of section defaults follows the field.
	    strBuffer.append("\\sectd").append("\\linex0").append("\\endnhere").append("\\sectdefaultcl").append("\n");
	    writer.write(strBuffer.toString());
	}
	
    //
    // write Text right at origin
    //
    void writeTextShape(int[] bounds,  String text, int[] styles, Color[] colors, int underlineStyle, int UnitConverter,
            int align, String fontName, Font font, int lastLineEmSpace, int lineSpace, Color color, Color bgColor,
            Color borderColor, boolean canGrow) {
        StringBuffer strBuffer = new StringBuffer(256);
    
        // Selects the paragraph code: align 5 gives 5 % 3 = 2, \qr, and 10 or 11 give \qj.
        int alignIndex = align < 10 ? align % 3 : 3;
        int bgFlag = bgColor == null ? 0 : 1;
        
        /**
         * 1 centimeter = 360000 EMU
         */
        int underlineStyleEMU = (int) (Unit.convertUnitToCentimeter(UnitConverter) * 360000);
        /**
         * field code
         */
        strBuffer.append("{\\field\\fldedit\\fldlock{\\*\\fldinst")
                 .append("{\\hich\\af0\\dbch\\af13\\loch\\f0")
                 .append("  SHAPE  \\\\* MERGEFORMAT ")
                 .append("}}")
                 .append("{\\fldrslt");
    	
        strBuffer.append("{\\lang1024\\langfe1024{\\shp{\\*\\shpinst");
    	strBuffer.append("\\shpleft").append(0).append("\\shptop").append(0).append("\\shpright").append(bounds[2]).append("\\shpbottom").append(bounds[3]);
        strBuffer.append("\\shpbxcolumn\\shpbxignore\\shpbypara\\shpbyignore");
        strBuffer.append("\\shpwr").append(3)
        		 .append("\\shpwrk").append(0).append("\\shpfblwtxt").append(0)
        		 .append("\\shplockanchor");
        strBuffer.append("{\\sp{\\sn shapeType}{\\sv ").append(shapeTypeCodes[5]).append("}}")
        		 .append("{\\sp{\\sn fFlipH}{\\sv 0}}")
        		 .append("{\\sp{\\sn fFlipV}{\\sv 0}}");
    	strBuffer.append("{\\sp{\\sn fillColor}{\\sv ").append(colorValue(bgColor)).append("}}");
        strBuffer.append("{\\sp{\\sn fFilled}{\\sv ").append(bgFlag).append("}}");
        
        // The border style and width become the shape's outline; appendLineStyle turns the line
        // off when the style is 0, the width is 0 or there is no color.
        appendLineStyle(strBuffer, underlineStyle, underlineStyleEMU, borderColor);
        
        strBuffer.append("{\\sp{\\sn dxWrapDistLeft}{\\sv ").append(0).append("}}")
        		 .append("{\\sp{\\sn dxWrapDistRight}{\\sv ").append(0).append("}}");
        strBuffer.append("{\\sp{\\sn posrelh}{\\sv ").append(3)
        		 .append("}}{\\sp{\\sn posrelv}{\\sv ").append(3).append("}}");
        
        /**
         * WRAP is NONE
         */
        if (!canGrow)
            strBuffer.append("{\\sp{\\sn WrapText}{\\sv 2}}");
        strBuffer.append("{\\sp{\\sn fLayoutInCell}{\\sv 1}}{\\sp{\\sn fAllowOverlap}{\\sv 1}}")
                 .append("{\\sp{\\sn fBehindDocument}{\\sv 0}}{\\sp{\\sn fLayoutInCell}{\\sv 1}}");
        strBuffer.append("{\\sp{\\sn dxTextLeft}{\\sv 0}}");
        strBuffer.append("{\\sp{\\sn dyTextTop}{\\sv 0}}");
        strBuffer.append("{\\sp{\\sn dxTextRight}{\\sv 0}}");
        strBuffer.append("{\\sp{\\sn dyTextBottom}{\\sv 0}}");
    
        /**
         * text
         */
        strBuffer.append("{\\shptxt\\pard\\plain").append(alignCodes[alignIndex]);
        // spacing before
        FontMetrics fontMetrics = fontMetrics(font);
        // height is the shape height less the space of the last line: bounds[3] back to report
        // units, minus lineSpace * lastLineEmSpace, then to twips again. Middle alignment uses
        // half of it and bottom alignment all of it, less the font's ascent and descent, as space
        // before; a result of 0 or less writes no \sb.
        int height = Unit.convertUnitToPixel(Unit.convertPixelToUnit(bounds[3], 1440) - lineSpace
                * lastLineEmSpace, 1440);
        int sb = -1;
        if (align > 2 && align <= 5 || align == 10) {
            sb = height / 2 - fontMetrics.getAscent() - fontMetrics.getDescent();
        } else if (align > 5 && align <= 8 || align == 11) {
            sb = height - fontMetrics.getAscent() - fontMetrics.getDescent();
        }
        if (sb > 0) {
            strBuffer.append("\\sb").append(sb).append("\\sl240\\slmult1");
        }
        
        strBuffer.append("\\li0\\ri0\\widctlpar").append("\\aspalpha\\aspnum\\faauto\\adjustright\\rin0\\lin0\\langnp1033\\langfenp2052");
        
        // Size in half-points from trait slot 4; the color and font indexes follow, and an
        // unregistered font name falls back to \f0.
        strBuffer.append("{\\fs").append(styles[4]);
        if (color != null)
            strBuffer.append("\\cf").append(colorIndex(color));
        if (fontName != null) {
            Integer fontIndex = (Integer) fontIndexes.get(fontName);
            strBuffer.append("\\f").append(fontIndex == null ? 0 : fontIndex.intValue());
        }
        
        strBuffer.append(styles[0] == 1 ? styleCodes[0] : "");
        strBuffer.append(styles[1] == 1 ? styleCodes[1] : "");
        strBuffer.append(styles[2] == 1 ? styleCodes[STYLE_STRICKOUT] : "");
        strBuffer.append(styles[3] == 1 ? styleCodes[STYLE_UNDER_LINE] : "");
        
        StringBuffer dpcBuf = new StringBuffer(256);
        char ch;
        for (int i = 0; i < text.length(); i++) {
            ch = text.charAt(i);
            dpcBuf.append("\\uc2").append("\\u").append((int) ch).append("\\'").append(
                    hexDigits[(ch >> 12) & 0xf]).append(hexDigits[(ch >> 8) & 0xf]).append("\\'")
                    .append(hexDigits[(ch >> 4) & 0xf]).append(hexDigits[ch & 0xf]);
        }
        
        strBuffer.append(' ').append(dpcBuf.toString());
        strBuffer.append("\\par");
        strBuffer.append("}}}}}");
    
        /**
         * 只支持 WMF 格式的图片
         */
        strBuffer.append("{{\\pict{\\*\\picprop\\defshp");
        // The picture group carries no data, only the same goal size as the shape.
        strBuffer.append("{\\sp{\\sn shapeType}{\\sv ").append(SHAPE_TYPE_PICTURE).append("}}")
                 .append("{\\sp{\\sn fFlipH}{\\sv 0}}")
        		 .append("{\\sp{\\sn fFlipV}{\\sv 0}}")
        		 .append("{\\sp{\\sn fLayoutInCell}{\\sv 1}}");
        strBuffer.append("}");
        strBuffer.append("\\picscalex100\\picscaley100\\piccropl0\\piccropr0\\piccropt0\\piccropb0");
        strBuffer.append("\\picwgoal").append(bounds[2]).append("\\pichgoal").append(bounds[3]).append(
                "\\wmetafile8");
        strBuffer.append("}}}}").append("\n");
        
        strBuffer.append("\\sectd").append("\\linex0").append("\\endnhere").append("\\sectdefaultcl").append("\n");
        
        writer.write(strBuffer.toString());
    }

    //
    // write Image right at origin
    //
    void writeImageShape(boolean relativeLock, int[] bounds,  String text, int[] styles, Color[] colors, Font font,
            int underlineStyle, int UnitConverter, int align, int lastLineEmSpace, int lineSpace,
            int floatStyle, String fontName, Color color, Color bgColor, Color borderColor,
            boolean canGrow) {
        StringBuffer strBuffer = new StringBuffer(256);
        int alignIndex = align < 10 ? align % 3 : 3;

        int bgFlag = bgColor == null ? 0 : 1;
        
        /**
         * 1 centimeter = 360000 EMU
         */
        int underlineStyleEMU = (int) (Unit.convertUnitToCentimeter(UnitConverter) * 360000);
        strBuffer.append("{\\lang1024\\langfe1024{\\shp{\\*\\shpinst");
        
        // With a relative lock the shape sits at the origin with only its size and wraps text
        // around it (\shpwr2); otherwise it takes absolute bounds with no wrap (\shpwr3).
        if (relativeLock) {
	    	strBuffer.append("\\shpleft").append(0).append("\\shptop").append(0).append("\\shpright").append(bounds[2]).append("\\shpbottom").append(bounds[3]);
	        strBuffer.append("\\shpbxcolumn\\shpbxignore\\shpbypara\\shpbyignore");
	        strBuffer.append("\\").append("shpwr").append(2).append("\\shpwrk").append(0);
        } else {
        	if (anchorMode == 1) {
        		// Example: bounds {1440, 2880, 3000, 500} with shiftDown 100 give left 1440, top
        		// 2980, right 4440 and bottom 3480.
        		strBuffer.append("\\shpleft").append(bounds[0]).append("\\shptop").append(bounds[1] + shiftDown).append("\\shpright").append(bounds[0] + bounds[2]).append("\\shpbottom").append(bounds[1] + bounds[3] + shiftDown);
        		strBuffer.append("\\shpbxmargin").append("\\shpbypage");
        	} else {
        		strBuffer.append("\\shpleft").append(bounds[0]).append("\\shptop").append(bounds[1] - shiftUp).append("\\shpright").append(bounds[0] + bounds[2]).append("\\shpbottom").append(bounds[1] + bounds[3] - shiftUp);
        		strBuffer.append("\\shpbxmargin").append("\\shpbymargin");
        	}

        	strBuffer.append("\\").append("shpwr").append(3).append("\\shpwrk").append(2);
        }        
        
        strBuffer.append("\\shpfblwtxt").append(0);
        strBuffer.append("\\shpz").append(zOrder++).append("\\shplid").append(shapeId++);
        
        strBuffer.append("{\\sp{\\sn shapeType}{\\sv ").append(shapeTypeCodes[5]).append("}}");
        strBuffer.append("{\\sp{\\sn dxTextLeft}{\\sv ").append(0).append("}}");
        strBuffer.append("{\\sp{\\sn dyTextTop}{\\sv ").append(0).append("}}");
        strBuffer.append("{\\sp{\\sn dxTextRight}{\\sv ").append(0).append("}}");
        strBuffer.append("{\\sp{\\sn dyTextBottom}{\\sv ").append(0).append("}}");
        strBuffer.append("{\\sp{\\sn fFlipH}{\\sv ").append(0).append("}}");
        strBuffer.append("{\\sp{\\sn fFlipV}{\\sv ").append(0).append("}}");
        strBuffer.append("{\\sp{\\sn fFitTextToShape}{\\sv ").append(1).append("}}");
        strBuffer.append("{\\sp{\\sn fRecolorFillAsPicture}{\\sv ").append(0).append("}}");
        
        // The fill color is written only when there is one; fFilled is written in both cases.
        if (bgColor != null) {
	        strBuffer.append("{\\sp{\\sn fillColor}{\\sv ").append(colorValue(bgColor)).append("}}");
	        strBuffer.append("{\\sp{\\sn fFilled}{\\sv ").append(bgFlag).append("}}");
        } else {
	        strBuffer.append("{\\sp{\\sn fFilled}{\\sv ").append(bgFlag).append("}}");        	
        }
        appendLineStyle(strBuffer, underlineStyle, underlineStyleEMU, borderColor);
        
        // Only a relatively locked shape gets the horizontal position value floatStyle and zero
        // wrap distances.
        if (relativeLock) {
        	strBuffer.append("{\\sp{\\sn posh}{\\sv ").append(floatStyle).append("}}");
        	strBuffer.append("{\\sp{\\sn dxWrapDistLeft}{\\sv ").append(0).append("}}");
        	strBuffer.append("{\\sp{\\sn dxWrapDistRight}{\\sv ").append(0).append("}}");
        }
        
        if (anchorMode == 1) {
        	strBuffer.append("{\\sp{\\sn posrelh}{\\sv ").append(0).append("}}{\\sp{\\sn posrelv}{\\sv ").append(1).append("}}");
        } else {
        	strBuffer.append("{\\sp{\\sn posrelh}{\\sv ").append(0).append("}}{\\sp{\\sn posrelv}{\\sv ").append(0).append("}}");
        }
        
        /**
         * WRAP is NONE
         */
        if (!canGrow)
            strBuffer.append("{\\sp{\\sn WrapText}{\\sv 2}}");
        if (relativeLock) {
        	strBuffer.append("{\\sp{\\sn fLayoutInCell}{\\sv 1}}");
        }
        
        /**
         * text
         */
        strBuffer.append("{\\shptxt\\pard\\plain").append(alignCodes[alignIndex]);
        // spacing before
        FontMetrics fontMetrics = fontMetrics(font);
        // Same space-before rule as writeTextShape.
        int height = Unit.convertUnitToPixel(Unit.convertPixelToUnit(bounds[3], 1440) - lastLineEmSpace * lineSpace, 1440);
        int sb = -1;
        if (align > 2 && align <= 5 || align == 10) {
            // middle
            sb = height / 2 - fontMetrics.getAscent() - fontMetrics.getDescent();
        } else if (align > 5 && align <= 8 || align == 11) {
            // bottom
            sb = height - fontMetrics.getAscent() - fontMetrics.getDescent();
        }
        if (sb > 0) {
            strBuffer.append("\\sb").append(sb).append("\\sl240\\slmult1");
        }
        
        strBuffer.append("\\li0\\ri0\\widctlpar");
        strBuffer.append("\\aspalpha\\aspnum\\faauto\\adjustright\\langnp1033\\langfenp2052");
        strBuffer.append("\\dntblnsbdb\\fs").append(styles[4]);
        
        // The underline comes from trait slot 6 through appendUnderline, so styleCodes' plain
        // underline is not used here; slot 1 of colors gives the underline color.
        if (styles[3] == 1) {
        	appendUnderline(strBuffer, styles[6]);
        }
        
        if (colors[1] != null) {
        	strBuffer.append("\\ulc").append(colorIndex(colors[1]));
        }
                
        if (color != null)
            strBuffer.append("\\cf").append(colorIndex(color));
        if (fontName != null) {
            Integer fontIndex = (Integer) fontIndexes.get(fontName);
            strBuffer.append("\\f").append(fontIndex == null ? 0 : fontIndex.intValue());
        }

        strBuffer.append(styles[STYLE_BOLD] == 1 ? styleCodes[STYLE_BOLD] : "");
        strBuffer.append(styles[STYLE_ITALIC] == 1 ? styleCodes[STYLE_ITALIC] : "");
        strBuffer.append(styles[STYLE_STRICKOUT] == 1 ? styleCodes[STYLE_STRICKOUT] : "");
        
        StringBuffer dpcBuf = new StringBuffer(256);
        char ch;
        for (int i = 0; i < text.length(); i++) {
            ch = text.charAt(i);
            dpcBuf.append("\\uc2").append("\\u").append((int) ch).append("\\'").append(hexDigits[(ch >> 12) & 0xf]).append(hexDigits[(ch >> 8) & 0xf]).append("\\'").append(hexDigits[(ch >> 4) & 0xf]).append(hexDigits[ch & 0xf]);
        }
        
        strBuffer.append(' ').append(dpcBuf.toString());
        strBuffer.append("\\par");
        strBuffer.append("}}}}").append("\n");
        writer.write(strBuffer.toString());
    }
    
    /**
     * Writes a barcode as a picture painted from its properties.
     * @param barc
     * @throws IOException
     */
    private void writeBarcode(DSBarcode barc)throws IOException{
    	Point loc = getAbsoluteLocation(barc);
    	int left = Unit.convertUnitToPixel(loc.x, 1440);
    	int top = Unit.convertUnitToPixel(loc.y, 1440);
    	int width = Unit.convertUnitToPixel(barc.getWidth(), 1440);
		int height = Unit.convertUnitToPixel(barc.getHeight(), 1440);
    	int right = left + width;
    	int bottom = top + height;
    	int float_ = CCUtil.getIntPropertyByName(barc, "float");
    	
    	float_ = float_ == FLOAT_RIGHT?FLOAT_ALL:float_;
    	Rectangle bound = barc.getBounds();
    	
    	// The barcode is painted at its report bounds size onto a white RGB image and then placed
    	// according to its layer, like any other picture.
    	JReportBarcode bar = new JReportBarcode();
    	bar.setBounds(bound);
    	bar.setProperty(barc);
    	Image img = new BufferedImage(bound.width, bound.height,BufferedImage.TYPE_INT_RGB);
    	
    	Graphics g = img.getGraphics();
    	g.setColor(Color.WHITE);
    	g.fillRect(0,0,bound.width,bound.height);
    	bar.paint(g);
    	int fontmode = getFontMode(barc);
    	switch(fontmode){
    	case 1:
     		writeImage(img, false, left, top, width, height, right, bottom, 0, null);
    		break;
    	case 2:
     		writeImage(img, true, left, top, width, height, right, bottom, 0, null);
    		break;
    	case 3:
    		writeInlineImage(img, width, height);
    	break;
    	default:
	    	/**
	    	 * a barcode after the first element of a paragraph starts a new one
	    	 */
	    	if(barc.getParent() instanceof DSParagraph &&
	    		!barc.equals(barc.getParent().getChildren().get(0)))
	    		writer.write("{\\par}");
	    	writeInlineImage(img, width, height);
			
	    	writer.write("{\\par}");
    	}
    }
	
    //
    // write Image right at origin
    //
    void writeBackground( DSField field, StringBuffer hbuf ) throws IOException
    {
    	// Appends the field's image to hbuf as a PNG picture group instead of writing it; no image
    	// means nothing is appended.
    	Render render = field.getRender();
    	Point loc = getAbsoluteLocation(field);
    	int left = Unit.convertUnitToPixel(loc.x, 1440);
    	int top = Unit.convertUnitToPixel(loc.y, 1440);
        int width = field.getWidth();
        int height = field.getHeight();
        
        // \picw and \pich take the field's right and bottom edges in twips plus the fixed amounts
        // that writeInlineImage also adds.
        int realRight = left + Unit.convertUnitToPixel(width-1, 1440);
        int realBottom = top + Unit.convertUnitToPixel(height-1, 1440);
        Image image = imageEngine.getImage(true, false, field);
        if(image==null)
        	return;

		hbuf.append("{{\\*\\shppict{\\pict{\\*\\picprop\\shplid").append(shapeId++).append("{\\sp{\\sn shapeType}{\\sv ").append(shapeTypeCodes[6]).append("}}");
		hbuf.append("{\\sp{\\sn pibFlags}{\\sv ").append(2).append("}}{\\sp{\\sn fLine}{\\sv 0}}");
        hbuf.append("{\\sp{\\sn fLayoutInCell}{\\sv 1}}}{\\sp{\\sn dxWrapDistLeft}{\\sv 0}}{\\sp{\\sn dxWrapDistRight}{\\sv 0}}");
        hbuf.append("\\picscalex100\\picscaley100\\piccropl0\\piccropr0\\piccropt0\\piccropb0").append("\\picw").append(realRight+216).append("\\pich").append(realBottom+48);
        hbuf.append("\\pngblip ");
        
        // The PNG bytes follow \pngblip as two hex digits per byte.
        byte[] data = new ImageEncoder().renderImageToPNG(image);
        hbuf.append(toHex(data));
        
        hbuf.append("}}}").append("\n");
    }
	private boolean pendingFlag;

	private StringBuffer inchBuffer;
	/**
	 * Bottom limit in report units for writePictureImage; 0 or less turns clipping off.
	 */
	private int clipBottom;
	private int fillDepth;
	/**
	 * When above 0, layerForResult returns 3 for every object, which forces inline output.
	 */
	private int alignmentCount;

	/**
	 * Appends the text of a field as an RTF group carrying its indents, font and colors.
	 */
	void writeFieldText(DSField field, int borderStrip, int lineIndex, StringBuffer buffer) {
		int[] fontTraits = new int[7];
		String text = field.toString();
		String fontFace = CCUtil.getStringPropertyByName(field, "FontFace");
		Color foreColor = CCUtil.getColorPropertyByName(field, "Foreground");


		// Trait slot 4 holds the size in half-points; slots 0 to 3 hold bold, italic, strike and
		// underline as 1 or 0.
		fontTraits[4] = convertFontSize(CCUtil.getIntPropertyByName(field, "FontSize"));
		int pdfFontFlags = trueTypeStyle(fontFace);
		String fontName = registerFont(fontFace);

		if (pdfFontFlags != -1) {
			if ((pdfFontFlags & 1) == 1)
				fontTraits[0] = 1;
			if ((pdfFontFlags & 2) == 2)
				fontTraits[1] = 1;
		} else {
			if (CCUtil.getBooleanPropertyByName(field, "Bold"))
				fontTraits[0] = 1;
			if (CCUtil.getBooleanPropertyByName(field, "Italic"))
				fontTraits[1] = 1;
		}
		if (CCUtil.getBooleanPropertyByName(field, "StrikeOut"))
			fontTraits[2] = 1;
		if (CCUtil.getBooleanPropertyByName(field, "Underline"))
			fontTraits[3] = 1;

		// borderStrip is used for both the left and right indents and lineIndex as space before;
		// writeTableCell passes the cross table's horizontal and vertical gaps here, and 0 for
		// table cells.
		buffer.append("{\\li").append(borderStrip).append("\\ri").append(borderStrip);
		buffer.append("\\sb").append(lineIndex);

		buffer.append("\\fs").append(fontTraits[4]);
		if (foreColor != null) {
			// The return value is unused and the index is read back from colorIndexes. If no entry
			// exists, StringBuffer appends the text "null".
			colorIndex(foreColor);
			buffer.append("\\cf").append(colorIndexes.get(foreColor));
		}

		if (fontName != null) {
			Integer i = (Integer) fontIndexes.get(fontName);
			// A font missing from fontIndexes falls back to \f0.
			buffer.append("\\f").append(i == null ? 0 : i.intValue());
		}

		buffer.append(fontTraits[0] == 1 ? styleCodes[0] : "").append(fontTraits[1] == 1 ? styleCodes[1] : "").append(fontTraits[2] == 1 ? styleCodes[2] : "").append(fontTraits[3] == 1 ? styleCodes[3] : "");

		Color backgroundColor = CCUtil.getColorPropertyByName(field, "Background");
		if (backgroundColor != null) {
			colorIndex(backgroundColor);
			// \chshdng0 with \chcbpat shades the characters with the background color.
			buffer.append("\\chshdng0").append("\\chcbpat").append(colorIndexes.get(backgroundColor));
		}

		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			buf
					   .append("\\uc2\\u").append((int) c).append("\\'")
					   .append(hexDigits[(c >> 12) & 0x0f]).append(hexDigits[(c >> 8) & 0x0f]).append("\\'")
					   .append(hexDigits[(c >> 4) & 0x0f]).append(hexDigits[(c) & 0x0f]);
		}
		buffer.append(' ').append(buf.toString());
		buffer.append("}");
	}

	/**
	 * <code>writeText</code> method writes a run of text with its font traits and colors.
	 * @param text a <code>String</code> value
	 * @param fontTraits an <code>int[]</code> value
	 * @param script an <code>int</code> value
	 * @param fontName a <code>String</code> value
	 * @param traitColors a <code>Color[]</code> value
	 * @param foreColor a <code>Color</code> value
	 * @param backgroundColor a <code>Color</code> value
	 */
	void writeText(String text, int[] fontTraits, int script, String fontName, Color[] traitColors, Color foreColor, Color backgroundColor) {
		StringBuffer buffer = new StringBuffer(256);
		buffer.append("{\\fs").append(fontTraits[4]);
		// Script 2 raises the run and 3 lowers it; any other value, such as the 1 passed by
		// addTextField, keeps it on the baseline.
		switch (script) {
			case 2:
				buffer.append("\\super");
				break;
			case 3:
				buffer.append("\\sub");
				break;
		}

		// Underline goes through appendUnderlineStyle with the style in slot 6, so styleCodes[3] is
		// not used in this method.
		if (fontTraits[3] == 1)
			appendUnderline(buffer, fontTraits[6]);

		// Slot 1 of traitColors gives the underline color.
		if (traitColors[1] != null)
			buffer.append("\\ulc").append(colorIndex(traitColors[1]));

		if (foreColor != null)
			buffer.append("\\cf").append(colorIndex(foreColor));

		if (fontName != null) {
			Integer i = (Integer) fontIndexes.get(fontName);
			buffer.append("\\f").append(i == null ? 0 : i.intValue());
		}


		buffer.append(fontTraits[0] == 1 ? styleCodes[0] : "").append(fontTraits[1] == 1 ? styleCodes[1] : "").append(fontTraits[2] == 1 ? styleCodes[2] : "");

		// Character shading in the background color, as in writeFieldText.
		if (backgroundColor != null) {
			buffer.append("\\chshdng0").append("\\chcbpat").append(colorIndex(backgroundColor));
		}

		StringBuffer buf = new StringBuffer(256);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			buf
					   .append("\\uc2\\u").append((int) c).append("\\'")
					   .append(hexDigits[(c >> 12) & 0x0f]).append(hexDigits[(c >> 8) & 0x0f]).append("\\'")
					   .append(hexDigits[(c >> 4) & 0x0f]).append(hexDigits[(c) & 0x0f]);
		}

		buffer.append(' ').append(buf.toString());
		buffer.append("}").append("\n");
		writer.write(buffer.toString());
	}

	private void writeSubReport(DSSubReport dsSubReport) throws IOException {
		Vector shapes = new Vector<>();
		Vector frameShapes = new Vector<>();

		DSShape curShape;
		Vector vecTemp = dsSubReport.getChildren();
		// Layer 1 draws the subreport as a positioned frame; any other layer wraps its children in
		// a row through writeRowStart and writeRowEnd.
		switch (layerForResult(dsSubReport)) {
			case 1:
				rectDepth++;
				Point point = getAbsoluteLocation(dsSubReport);
				int x = Unit.convertUnitToPixel(point.x, 1440);
				int y = Unit.convertUnitToPixel(point.y, 1440);
				int w = Unit.convertUnitToPixel(dsSubReport.getWidth(), 1440);
				int h = Unit.convertUnitToPixel(dsSubReport.getHeight(), 1440);
				Color tmpColor = CCUtil.getColorPropertyByName(dsSubReport, "Background");

				if (tmpColor != null) {
					writeCellShape(x, y, w, h, tmpColor);
				}

				// Opens a picture frame the size of the subreport before its children are written.
				writeFrameStart(dsSubReport);

				// tables are written before all other children
				for (int i = 0; i < vecTemp.size(); i++) {
					JRObjectResult or = (JRObjectResult) vecTemp.elementAt(i);
					int objType = or.getObjectType();
					// References are resolved here as well, so a reference that leads to a table
					// is written in the table pass.
					while (objType == 8192) {
						or = ((DSReference) or).getRefData();
						objType = or.getObjectType();
					}
					if (or instanceof DSTable) {
						writeObject(or);
					}
				}

				// The second pass writes every child that is not a table, so tables come first
				// regardless of their position among the children.
				for (int i = 0; i < vecTemp.size(); i++) {
					JRObjectResult or = (JRObjectResult) vecTemp.elementAt(i);
					int objType = or.getObjectType();
					while (objType == 8192) {
						or = ((DSReference) or).getRefData();
						objType = or.getObjectType();
					}
					if (!(or instanceof DSTable))
						writeObject(or);
					if (objType == 16) {
						if (objType == 22)
							frameShapes.insertElementAt(or, 0);
						else
							shapes.insertElementAt(or, 0);
					}
				}
				rectDepth--;
				break;
			default:
				// fillDepth brackets the row; writeRowStart and writeRowEnd see the current
				// tableDepth, which this path does not change.
				fillDepth++;
				writeRowStart(dsSubReport);
				for (int i = 0; i < vecTemp.size(); i++) {
					JRObjectResult or = (JRObjectResult) vecTemp.elementAt(i);
					int objType = or.getObjectType();
					while (objType == 8192) {
						or = ((DSReference) or).getRefData();
						objType = or.getObjectType();
					}
					if (or instanceof DSTable) {
						writeObject(or);
					}
				}

				for (int i = 0; i < vecTemp.size(); i++) {
					JRObjectResult or = (JRObjectResult) vecTemp.elementAt(i);
					int objType = or.getObjectType();
					while (objType == 8192) {
						or = ((DSReference) or).getRefData();
						objType = or.getObjectType();
					}
					if (!(or instanceof DSTable))
						writeObject(or);
					if (objType == 16) {
						if (objType == 22)
							frameShapes.insertElementAt(or, 0);
						else
							shapes.insertElementAt(or, 0);
					}
				}
				writeRowEnd(dsSubReport);

				fillDepth--;
		}
		int k = shapes.size();//process the shapes

		// shapes was filled at index 0, so walking it from the end writes the shapes in child
		// order.
		while (--k >= 0) {
			curShape = (DSShape) shapes.elementAt(k);
			writeShape(curShape);
		}

		Enumeration enumeration = frameShapes.elements();

		while (enumeration.hasMoreElements()) {
			curShape = (DSShape) enumeration.nextElement();
			writeShape(curShape);
		}
	}

	private void writeRender(JRVisiableResult shape) throws IOException {
		Point point = getAbsoluteLocation(shape);
		int x = Unit.convertUnitToPixel(point.x, 1440);
		int y = Unit.convertUnitToPixel(point.y, 1440);
		int w = Unit.convertUnitToPixel(shape.getWidth(), 1440);
		int h = Unit.convertUnitToPixel(shape.getHeight(), 1440);
		int x1 = x + w;
		int y1 = y + h;
		int pos = CCUtil.getIntPropertyByName(shape, "float");
		if (pos == 2)
			pos = 3;

		Image img = null;

		JRObjectRender render = null;
		try {
			// The render class is named by the UDORenderName property and loaded through
			// DynamicClassManager. It needs a no-argument constructor and must be both a
			// JRObjectRender and an AWT Component; only class loading and instantiation errors are
			// caught and logged below.
			java.lang.Class cl = DynamicClassManager.getInstance().getClass((String) shape.getPropertyByName("UDORenderName").getObject());
			if ((render = (JRObjectRender) cl.newInstance()) != null) {
				render.setProperty(shape);
				Rectangle rect = shape.getBounds();
				((Component) render).setBounds(rect);
				// An ARGB image lets the render leave areas transparent, unlike the white-filled
				// RGB images used for charts and barcodes.
				BufferedImage bimg = new BufferedImage(rect.width,rect.height, BufferedImage.TYPE_INT_ARGB);
				img = bimg;
				Graphics g = bimg.getGraphics();
				try {
					g.setClip(0, 0, rect.width, rect.height);
					((Component) render).paint(g);
				} finally {
					g.dispose();
				}
				switch (layerForResult(shape)) {
					case 1:
						writeImage(img, false, x, y, w, h, x1, y1, 0, null);
						break;
					case 2:
						writeImage(img, true, x, y, w, h, x1, y1, 0, null);
						break;
					case 3:
						writeInlineImage(img, w, h);
						break;
					default:
						JRVisiableResult curObject = (JRVisiableResult) shape.getParent();
						if (curObject instanceof DSParagraph && !shape.equals(((DSParagraph) curObject).getChildren().get(0)))
							writer.write("{\\par}");
						writeInlineImage(img, w, h);
						writer.write("{\\par}");
				}
			}
		} catch (ClassNotFoundException e) {
			if (JRLog.isError(2))
				JRLog.error(2, 2403003, e);
		} catch (InstantiationException e) {
			if (JRLog.isError(2))
				JRLog.error(2, 2403004, e);
		} catch (IllegalAccessException e) {
			if (JRLog.isError(2))
				JRLog.error(2, 2403005, e);
		}
	}

	private void writeBitmapPicture(DSPicture picture) throws IOException {
		Point point = getAbsoluteLocation(picture);
		int x = Unit.convertUnitToPixel(point.x, 1440);
		int y = Unit.convertUnitToPixel(point.y, 1440);
		int w = Unit.convertUnitToPixel(picture.getWidth(), 1440);
		int h = Unit.convertUnitToPixel(picture.getHeight(), 1440);
		int x1 = x + w;
		int y1 = y + h;
		int pos = CCUtil.getIntPropertyByName(picture, "float");
		if (pos == 2)
			pos = 3;
		// The picture bytes come from the current record's cell named by the ColumnName property;
		// an empty or null cell writes nothing.
		DbBinary binary = (DbBinary) picture.getRecord().getCell(CCUtil.getStringPropertyByName(picture, "ColumnName"));
		Image img = null;
		if (binary != null && !binary.isNull()) {
			byte[] data = binary.get();
			// MediaType 2 asks for the format to be detected from the bytes; types 0 and 4 are
			// decoded by the toolkit and 1 through BitmapReader, and any other type leaves img
			// null, so nothing is written.
			int type = (Integer)picture.getPropertyByName("MediaType").getObject();
			if (data != null && data.length > 0) {
				if (type == 2) {
					type = PictureFileFormatDetector.getPictureFileType(data);
				}
				if (type == 4 || type == 0) {
					img = toolkit.createImage(data);
				} else if (type == 1) { //BMP
					BitmapReader br = BitmapReader.loadFromBMP(new DataInputStream(new ByteArrayInputStream(data)));
					img = toolkit.createImage(br.getMemImgSrc());
				}
			}
			if (img != null) {
				switch (layerForResult(picture)) {
					case 1:
						writeImage(img, false, x, y, w, h, x1, y1, 0, null);
						break;
					case 2:
						writeImage(img, true, x, y, w, h, x1, y1, 0, null);
						break;
					case 3:
						writeInlineImage(img, w, h);
						break;
					default:
						JRVisiableResult curObject = (JRVisiableResult) picture.getParent();
						if (curObject instanceof DSParagraph && !picture.equals(((DSParagraph) curObject).getChildren().get(0)))
							writer.write("{\\par}");
						writeInlineImage(img, w, h);
						writer.write("{\\par}");
				}
			}
		}
	}

	/**
	 * Writes a picture whose image is supplied by the image engine, clipped at the bottom limit.
	 *
	 * @param picture a <code>DSPicture</code> value
	 * @exception IOException if an error occurs
	 */
	private void writePictureImage(DSPicture picture) throws IOException {
		Point point = getAbsoluteLocation(picture);
		int x = Unit.convertUnitToPixel(point.x, 1440);
		int y = Unit.convertUnitToPixel(point.y, 1440);
		// w and h stay in report units so the clipping below can compare them with positions in
		// the same unit.
		int w = picture.getWidth();
		int h = picture.getHeight();
		Image img = imageEngine.getImage(true, false, picture);
		if (img == null)
			return;
		// Example: with clipBottom 5000, a picture at y 4000 with height 2000 is cut to height
		// 1000, and a picture starting below 5000 is not written.
		if (clipBottom > 0 && clipBottom < point.y + h) {
			if (clipBottom < point.y)
				return;
			else
				h = clipBottom - point.y;
		}
		int x1 = x + Unit.convertUnitToPixel(w, 1440);
		int y1 = y + Unit.convertUnitToPixel(h, 1440);
		switch (layerForResult(picture)) {
			case 1:
				writeImage(img, false, x, y, w, h, x1, y1, 0, null);
				break;
			case 2:
				writeImage(img, true, x, y, w, h, x1, y1, 0, null);
				break;
			case 3:
				writeInlineImage(img, w, h);
				break;
			default:
				JRVisiableResult curObject = (JRVisiableResult) picture.getParent();
				if (curObject instanceof DSParagraph && !picture.equals(((DSParagraph) curObject).getChildren().get(0)))
					writer.write("{\\par}");
				writeInlineImage(img, w, h);
				writer.write("{\\par}");
		}
	}

	/**
	 * <code>writeInlineImage</code> method writes the image as a PNG picture
	 *         group to the document.
	 * @param img an <code>Image</code> value
	 * @param w an <code>int</code> value
	 * @param h an <code>int</code> value
	 * @exception IOException if an error occurs
	 */
	void writeInlineImage(Image img, int w, int h) throws IOException {
		if (img != null) {
			// These are the requested width and height in twips; they only decide whether to wait
			// for the image's size.
			int shape_left_twips = Unit.convertUnitToPixel(w, 1440);
			int shape_top_twips = Unit.convertUnitToPixel(h, 1440);

			waitForImage(img);
			// retry while the image size is still unknown
			if (shape_left_twips != 0 && shape_top_twips != 0 && img.getWidth(null) == 0 && img.getHeight(null) == 0) {
				// At most 200 more waits, so an image that never reports a size cannot hold the
				// export forever.
				int fcount = 0;
				while (fcount < 200 && (img.getWidth(null) == 0 && img.getHeight(null) == 0)) {
					waitForImage(img);
					fcount++;
				}
			}

			StringBuffer buffer = new StringBuffer();
			buffer.append("{").append("{").append("\\*\\shppict").append("{").append("\\pict");
			buffer.append("{").append("\\*\\picprop");
			buffer.append("\\shplid").append(shapeId++);
			buffer.append("{").append("\\sp").append("{").append("\\sn shapeType").append("}");
			buffer.append("{").append("\\sv ").append(shapeTypeCodes[6]).append("}").append("}");
			buffer.append("{").append("\\sp").append("{").append("\\sn pibFlags").append("}");
			buffer.append("{").append("\\sv 2").append("}").append("}");
			buffer.append("{").append("\\sp").append("{").append("\\sn fLine").append("}");
			buffer.append("{").append("\\sv 0").append("}").append("}");
			buffer.append("{").append("\\sp").append("{").append("\\sn fLayoutInCell").append("}");
			buffer.append("{").append("\\sv 1").append("}").append("}");
			buffer.append("}");
			buffer.append("{").append("\\sp").append("{").append("\\sn dxWrapDistLeft").append("}");
			buffer.append("{").append("\\sv 0").append("}").append("}");
			buffer.append("{").append("\\sp").append("{").append("\\sn dxWrapDistRight").append("}");
			buffer.append("{").append("\\sv 0").append("}").append("}");
			buffer.append("\\picscalex100");
			buffer.append("\\picscaley100");
			buffer.append("\\piccropl0");
			buffer.append("\\piccropr0");
			buffer.append("\\piccropt0");
			buffer.append("\\piccropb0");
			// \picw and \pich use the image's pixel size plus fixed amounts; the PNG data follows
			// as hex.
			buffer.append("\\picw").append(img.getWidth(null) + 216).append("\\pich").append(img.getHeight(null) + 48);
			buffer.append("\\pngblip").append(" ");

			ImageEncoder imageEncoder = new ImageEncoder();
			byte[] pictData = imageEncoder.renderImageToPNG(img);

			buffer.append(toHex(pictData));
			buffer.append("}").append("}").append("}").append("\n");

			writer.write(buffer.toString());
		}
	}
	
	/**
	 * When true, cross tables and table objects are cut to maxWidth by maxHeight twips before
	 * their shape is begun.
	 */
	private boolean limitSize;

	private StringBuffer outBuffer;

	private Hashtable imageCache;

	private Vector elementList;

	private int tableCount;

	private int indentLevel;
	
	private int deleteCount;

	private int maxWidth;

	private int maxHeight;

	/**
	 * 1 positions writeImage and beginShape shapes relative to the page and adds pageOffsetY; any
	 * other value positions them relative to the margin and subtracts marginOffsetY.
	 */
	private int positionMode;

	private int pageOffsetY;

	private int boundsValue;

	private int marginOffsetY;

	void writeImage(Image image, boolean behindDoc,
			int horzOffset, int vertOffset, int anchorHeight,
			int anchorWidth, int imageWidth, int imageHeight,
			int valign, Color borderColor)
			throws IOException {
		// anchorHeight and anchorWidth are only tested for zero; imageWidth and imageHeight are
		// written as the shape's right and bottom edges.
		if (image != null) {
			// give a still loading image some time to report its size
			if(anchorHeight !=0 && anchorWidth != 0)
				if(image.getWidth(null) == 0 && image.getHeight(null) == 0) {
					for(int i=0; i<200;i++) {
						if(image.getWidth(null) != 0 || image.getHeight(null) != 0)
							break;
						waitForImage(image);
					}
				}

			StringBuffer buf = new StringBuffer();
			buf.append("{\\lang1024\\langfe1024{\\shp{\\*\\shpinst");

			// With behindDoc the shape sits at the origin with around-text wrap and keeps its
			// layout in its cell; otherwise it takes absolute bounds with no wrap.
			if (behindDoc) {
				buf.append("\\shpleft").append(0).append("\\shptop").append(0)
						.append("\\shpright").append(imageWidth)
						.append("\\shpbottom").append(imageHeight);
				buf.append("\\shpbxcolumn\\shpbxignore\\shpbypara\\shpbyignore");
				buf.append("\\shpwr2\\shpwrk0");
			} else {
				if (positionMode == 1) {
					// Example: vertOffset 1440 with pageOffsetY 200 gives a top of 1640.
					buf.append("\\shpleft").append(horzOffset).append("\\shptop")
							.append(vertOffset + pageOffsetY).append("\\shpright")
							.append(imageWidth).append("\\shpbottom")
							.append(imageHeight + pageOffsetY);

					buf.append("\\shpbxmargin\\shpbypage");
				} else {
					buf.append("\\shpleft").append(horzOffset).append("\\shptop")
							.append(vertOffset - marginOffsetY).append("\\shpright")
							.append(imageWidth).append("\\shpbottom")
							.append(imageHeight - marginOffsetY);
					buf.append("\\shpbxmargin\\shpbymargin");
				}
				buf.append("\\shpwr3\\shpwrk2");
			}
			buf.append("\\shpfblwtxt0").append("\\shpz").append(zOrder++)
					.append("\\shplid").append(shapeId++);
			buf.append("{\\sp{\\sn shapeType}{\\sv ").append(shapeTypeCodes[5])
					.append("}}").append("{\\sp{\\sn dxTextLeft}{\\sv 0}}")
					.append("{\\sp{\\sn dyTextTop}{\\sv 0}}")
					.append("{\\sp{\\sn dxTextRight}{\\sv 0}}")
					.append("{\\sp{\\sn dyTextBottom}{\\sv 0}}")
					.append("{\\sp{\\sn fFlipH}{\\sv 0}}")
					.append("{\\sp{\\sn fFlipV}{\\sv 0}}")
					.append("{\\sp{\\sn fFitTextToShape}{\\sv 1}}")
					.append("{\\sp{\\sn fRecolorFillAsPicture}{\\sv 0}}");
			// The last argument fills the shape: addObject passes the field's background here, and
			// null leaves the shape unfilled.
			if (borderColor == null) {
				buf.append("{\\sp{\\sn fFilled}{\\sv ").append(0).append("}}");
            }else{
				buf.append("{\\sp{\\sn fillColor}{\\sv ")
						.append(colorValue(borderColor)).append("}}");
				buf.append("{\\sp{\\sn fFilled}{\\sv ").append(1).append("}}");
			}
			// The frame itself never has a line.
			appendLineStyle(buf, 0, 0, null);
            if(behindDoc) {
				buf.append("{\\sp{\\sn dxWrapDistLeft}{\\sv 0}}");
				buf.append("{\\sp{\\sn dxWrapDistRight}{\\sv 0}}");
			}
			if (positionMode == 1) {
				buf.append("{\\sp{\\sn posrelh}{\\sv 0}}{\\sp{\\sn posrelv}{\\sv 1}}");
			} else {
				buf.append("{\\sp{\\sn posrelh}{\\sv 0}}{\\sp{\\sn posrelv}{\\sv 0}}");
			}
			if (behindDoc)
				buf.append("{\\sp{\\sn fLayoutInCell}{\\sv 1}}");
			buf.append("{\\shptxt\\pard\\plain");
			// 0 writes left, 1 right and 2 center; other values write no alignment code.
			switch (valign) {
			case 0:
				buf.append("\\ql"); // left
				break;
            case 1:
				buf.append("\\qr"); // right
				break;
			case 2:
				buf.append("\\qc"); // center
				break;
			}
			// The picture sits in the shape's text as a PNG group with its own shape id.
			buf
					.append(
							"{{\\*\\shppict{\\pict{\\*\\picprop\\shplid")
					.append(shapeId++)
					.append("{\\sp{\\sn shapeType}{\\sv ")
					.append(shapeTypeCodes[6])
					.append("}}")
					.append(
							"{\\sp{\\sn pibFlags}{\\sv 2}}{\\sp{\\sn fLine}{\\sv 0}}")
					.append("{\\sp{\\sn fLayoutInCell}{\\sv 1}}}")
					.append("{\\sp{\\sn dxWrapDistLeft}{\\sv 0}}")
					.append("{\\sp{\\sn dxWrapDistRight}{\\sv 0}}")
					.append(
							"\\picscalex100\\picscaley100\\piccropl0\\piccropr0\\piccropt0\\piccropb0")
					.append("\\picw").append(image.getWidth(null) + 216)
					.append("\\pich").append(image.getHeight(null) + 48)
					.append("\\pngblip ");

			byte[] imgArray = new ImageEncoder()
					.renderImageToPNG(image);
			String img = toHex(imgArray);
			buf.append(img);
			buf.append("}}}");
			buf.append("}}}}").append("\n");
			writer.write(buf.toString());
		}
	}
	
	private void writeChart(DSChartPlatform component)
			throws IOException {
		Point pos = getAbsoluteLocation(component);

		int x = Unit.convertUnitToPixel(pos.x, 1440);
		int y = Unit.convertUnitToPixel(pos.y, 1440);
		
		// width and height stay in report units; writeImage only tests them for zero and
		// writeInlineImage converts them itself.
		int width = component.getWidth();
		int height = component.getHeight();
		
		int width0 = Unit.convertUnitToPixel(width, 1440);
		int height0 = Unit.convertUnitToPixel(height, 1440);

		int x1 = x + width0;
		int y1 = y + height0;

		int float0 = CCUtil.getIntPropertyByName(component,
				"float");
		if (float0 == 2) {
			float0 = 3;
		}
		// Painted at its bounds onto a white-filled RGB image, so areas the chart leaves unpainted
		// come out white.
		Rectangle r = component.getBounds();
		BufferedImage img = new BufferedImage(
				r.width, r.height, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();

		g.setColor(Color.WHITE);
		g.fillRect(0, 0, r.width, r.height);
		component.paint(g);

		int float1 = layerForResult(component);
		switch (float1) {
		case 1:
			writeImage(img, false, x, y, width, height, x1, y1,
				0, null);
			break;
		case 2:
			writeImage(img, true, x, y, width, height, x1, y1,
				0, null);
			break;
		case 3:
			writeInlineImage(img, width, height);
			break;
		default:// document
			if (component.getParent()instanceof DSParagraph) {
				// 如果不是paragraph中的第一个chart,则加上回车符
				if (!component.equals(component.getParent().getChildren()
						.get(0))) {
					writer.write("{\\par}");
				}
			}
			writeInlineImage(img, width, height);
			writer.write("{\\par}");
		}
	}

	private void writeText(DSTextObj component)
			throws IOException {
		Point pos = getAbsoluteLocation(component);

		int x = Unit.convertUnitToPixel(pos.x, 1440);
		int y = Unit.convertUnitToPixel(pos.y, 1440);
		int width = Unit.convertUnitToPixel(component
				.getWidth(), 1440);
		int height = Unit.convertUnitToPixel(component
				.getHeight(), 1440);
		Color backgroundColor = CCUtil
				.getColorPropertyByName(component, "Background");

		// Registers the background color in the color table ahead of use; a null color adds
		// nothing.
		colorIndex(backgroundColor);
		Vector children = component.getChildren();

		if (backgroundColor != null) {
			writeCellShape(x, y, width, height, backgroundColor);
		}

		// The children follow a picture frame the size of the text object.
		beginChildren(component);
		for (int index = 0; index < children.size(); index++) {
			writeObject((JRObjectResult) children.elementAt(index));
		}
	}

/**
 * 交叉表写入，每个交叉表写入到一个表格中去
 */
	private void writeCrossTab(DSCrossTab component)
			throws IOException {
		Point pos = getAbsoluteLocation(component);

		int x = Unit.convertUnitToPixel(pos.x, 1440);
		int y = Unit.convertUnitToPixel(pos.y, 1440);
		int width = Unit.convertUnitToPixel(component
				.getWidth(), 1440);
		int height = Unit.convertUnitToPixel(component
				.getHeight(), 1440);
		Color background = CCUtil
				.getColorPropertyByName(component, "Background");
		int float0 = layerForResult(component);
		boolean border = CCUtil.getBooleanPropertyByName(
				component, "Hasborder");
		Color borderColor = CCUtil
				.getColorPropertyByName(component, "BorderColor");
		// Gaps in twips, passed down to writeFieldText as the indents and space before of each
		// cell's text.
		int gapx = Unit.convertUnitToPixel(component
				.getHGap(), 1440);
		int gapy = Unit.convertUnitToPixel(component
				.getVGap(), 1440);

		StringBuffer sb = new StringBuffer();
		// Rows map row indexes to CrossTableRow and each row's cells map column indexes to CTCell;
		// both are read with indexes 0 up to size() - 1, so the keys must run without gaps.
		CTLayoutManager layout = new CTLayoutManager(component);
		layout.manageLayout();
		// 计算交叉表的结构
		Hashtable rows = layout.getRows();
		// shape begin --------
		if (limitSize) {
			if (width > this.maxWidth)
				width = maxWidth;
			if (height > maxHeight) {
				height = maxHeight;
			}
		}

		// The rows go into the shape's text group, which endShape closes with the same layer
		// value.
		beginShape(x, y, width, height, float0, 0, 0, null, null, sb);

		// 按CT结构进行遍历
		int trleft = 0;
		for (int y0 = 0; y0 < rows.size(); y0++) {
			// trleft adds up cell widths across the row, so each \cellx is the running right edge:
			// cells 1440 and 2160 wide give \cellx1435 and \cellx3595.
			trleft = 0;
			CrossTableRow row = (CrossTableRow) rows.get(new Integer(y0));
			Hashtable cells = row.getCells();
			for (int x0 = 0; x0 < cells.size(); x0++) {
				CTCell cell = (CTCell) cells.get(new Integer(x0));
				if (x0 == 0) {
					// 添加行
					if (sb != null) {
						sb.append("\\trowd\\trgaph5");
						sb.append("\\trrh-").append(
								Unit.convertUnitToPixel(
										cell._height,
										1440));// 负值为精确行高
						sb.append("\\trleft0\\irow").append(y0).append(
								"\\irowband").append(y0).append("\\ts15");
						sb
								.append(
										"\\trftsWidth1\\trftsWidthB3\\trautofit1\\tbllkhdrrows\\tbllklastrow\\tbllkhdrcols\\tbllklastcol")
								.append("\n");
					}
				}
				trleft = writeTableCell(cell, background, borderColor, trleft,
						gapx, gapy, border, sb);
			}
			// Ends the row whose definition was written before its first cell.
			sb.append("{\\row}\n");
		}

		// shape end --------
		endShape(width, height, float0, sb);

		writer.write(sb.toString());
	}

	private int writeTableCell(CTCell cell, Color rowBackground,
			Color borderColor, int trleft, int gapx, int gapy,
			boolean isVasable, StringBuffer sb) throws IOException {
		int _rowSpan = cell._rowSpan;
		int _colSpan = cell._colSpan;
		int width = cell._width;
		CTGridInfo gd = cell.getGridInfo();
		DSField cellField = cell._object;

		width = Unit.convertUnitToPixel(width, 1440);
		// Merge controls are written only when the grid info has at most one child: the head cell
		// gets \clvmgf or \clmgf, and the other spanned cells \clvmrg or \clmrg.
		if (gd.getChildren().size() <= 1) {
			if (cell._isMergeHead && cell._rowSpan > 0) {
				sb.append("\\clvmgf");
			} else if (_rowSpan > 0) {
				sb.append("\\clvmrg");
			}

			if (cell._isMergeRowHead && cell._colSpan > 0) {
				sb.append("\\clmgf");
			} else if (_colSpan > 0) {
				sb.append("\\clmrg");
			}
		}

		// Cells without a field use alignment 1.
		int valign = 1;
		if (cellField != null) {
			valign = CCUtil.getIntPropertyByName(cellField,
					"Alignment");
		}
		sb.append("\\clvertalc");
		sb.append("\\clbrdrt");
		sb.append("\\brdr");
		if (isVasable) {
			sb.append("s");
			sb.append("\\brdrw").append(1);
			sb.append("\\brdrcf").append(colorIndex(borderColor));
		} else {
			sb.append("tbl");
		}

		sb.append("\\clbrdrl");
		sb.append("\\brdr");
		if (isVasable) {
			sb.append("s");
			sb.append("\\brdrw").append(1);
			sb.append("\\brdrcf").append(colorIndex(borderColor));
		} else {
			sb.append("tbl");
		}

		sb.append("\\clbrdrb");
		sb.append("\\brdr");
		if (isVasable) {
			sb.append("s");
			sb.append("\\brdrw").append(1);
			sb.append("\\brdrcf").append(colorIndex(borderColor));
		} else {
			sb.append("tbl");
		}

		sb.append("\\clbrdrr");
		sb.append("\\brdr");
		if (isVasable) {
			sb.append("s");
			sb.append("\\brdrw").append(1);
			sb.append("\\brdrcf").append(colorIndex(borderColor));
		} else {
			sb.append("tbl");
		}

		// Reduced like the combined alignment codes: 7 % 3 = 1 gives \qc, and 10 or 11 give \qj.
		valign = valign < 10 ? valign % 3 : 3;
		sb.append("\\cltxlrtb\\clftsWidth3\\clwWidth").append(width);
		sb.append("\\clshdrawnil").append(alignCodes[valign]);
		// The grid info's fill color wins over the row background; a cell without either gets no
		// shading.
		Color cellColor = gd.fillColor;
		if (cellColor != null) {
			sb.append("\\clcbpat").append(colorIndex(cellColor));
		} else if (rowBackground != null) {
			sb.append("\\clcbpat").append(colorIndex(rowBackground));
		}
		// The cell's right edge sits 5 twips inside the running edge.
		sb.append("\\intbl").append("\\cellx").append(
				trleft + width - 5).append(" ");
		sb.append("{");
		if (cellField != null) {
			writeField(cellField, gapx, gapy, sb);
		}

		sb.append("}");
		sb.append("\\cell").append("\n");
		return trleft + width;
	}

	private void writeTable(DSTableObject component)
			throws IOException {
		StringBuffer sb = new StringBuffer();

		Point pos = getAbsoluteLocation(component);

		int x = Unit.convertUnitToPixel(pos.x, 1440);
		int y = Unit.convertUnitToPixel(pos.y, 1440);
		int width = Unit.convertUnitToPixel(component
				.getWidth(), 1440);
		int height = Unit.convertUnitToPixel(component
				.getHeight(), 1440);
		Color background = CCUtil
				.getColorPropertyByName(component, "Background");
		int float0 = layerForResult(component);

		if (limitSize) {
			if (width > this.maxWidth)
				width = maxWidth;
			if (height > this.maxHeight) {
				height = maxHeight;
			}
		}
		// When Horizontal is set, writeTableCell measures each cell's edge from its row's x
		// instead of its own.
		boolean horizontal = CCUtil.getBooleanPropertyByName(
				component, "Horizontal");
		beginShape(x, y, width, height, float0, 0, 0, null, null, sb);
		List lines = component.getCells();
		// Empty rows are skipped, and a row whose first cell's parent row is Invisible is not
		// written.
		for (int r = 0; r < lines.size(); r++) {
			List cells = (List) lines.get(r);
			if (cells.size() <= 0)
				continue;
			DSTableRow b = (DSTableRow) ((DSTableCell) cells
					.get(0)).getParent();
			if (!CCUtil.getBooleanPropertyByName(b, "Invisible"))
				writeRow(cells, background, horizontal, sb);
		}
		// shape end --------
		endShape(width, height, float0, sb);

		writer.write(sb.toString());
	}

	void beginShape(int x, int y, int width, int height, int float0,
			int styleValue, int borderWidth, Color fillColor,
			Color lineColor, StringBuffer sb) {

		int properties = 0;
		// The shape is filled only when fillColor is given.
		if (fillColor != null) {
			properties = 1;
		}

		// centimeters to EMU
		int lineWidth = (int) (Unit
				.convertUnitToCentimeter(borderWidth) * 360000.0);

		// Layer 4 builds an inline shape at the origin inside a locked SHAPE field, with the given
		// fill and line; other layers build an absolute shape positioned by positionMode, which
		// gets fFilled from fillColor but no fill color property. The shape's text group stays
		// open for the caller's content and is closed by endShape with the same float0.
		if (float0 == 4) {
			sb
					.append("{\\field\\fldedit\\fldlock{\\*\\fldinst")
					.append("{\\hich\\af0\\dbch\\af13\\loch\\f0  SHAPE  \\\\* MERGEFORMAT }}")
					.append("{\\fldrslt");

			sb.append("{\\lang1024\\langfe1024{\\shp{\\*\\shpinst")
					.append("\\shpleft0\\shptop0\\shpright").append(width)
					.append("\\shpbottom").append(height);
			sb
					.append(
							"\\shpbxcolumn\\hpbxignore\\shpbypara\\shpbyignore\\shpwr3\\shpwrk0\\shpfblwtxt0\\shplockanchor");
			sb.append("{\\sp{\\sn shapeType}{\\sv ")
					.append(shapeTypeCodes[5]).append("}}").append(
							"{\\sp{\\sn fFlipH}{\\sv 0}}{\\sp{\\sn fFlipV}{\\sv 0}}");
			sb.append("{\\sp{\\sn dxTextLeft}{\\sv 0}}").append(
					"{\\sp{\\sn dyTextTop}{\\sv 0}}").append(
					"{\\sp{\\sn dxTextRight}{\\sv 0}}").append(
					"{\\sp{\\sn dyTextBottom}{\\sv 0}}");
			sb.append("{\\sp{\\sn dxWrapDistLeft}{\\sv ").append(0)
					.append("}}").append("{\\sp{\\sn dxWrapDistRight}{\\sv ")
					.append(0).append("}}");
			sb.append("{\\sp{\\sn fFilled}{\\sv ").append(properties)
					.append("}}");
			sb.append("{\\sp{\\sn fillColor}{\\sv ").append(
					colorValue(fillColor)).append("}}").append(
					"{\\sp{\\sn fLine}{\\sv ").append(0).append("}}");
			sb.append("{\\sp{\\sn posrelh}{\\sv 3}}{\\sp{\\sn posrelv}{\\sv 3}}")
					.append("{\\sp{\\sn fLayoutInCell}{\\sv 1}}").append(
							"{\\sp{\\sn fAllowOverlap}{\\sv 1}}").append(
							"{\\sp{\\sn fBehindDocument}{\\sv 0}}").append(
							"{\\sp{\\sn fLayoutInCell}{\\sv 1}}");

			appendLineStyle(sb, styleValue, lineWidth, lineColor);
			sb.append("{\\shptxt").append("\n");
		} else {
        	 
			sb.append("{\\lang1024\\langfe1024\\noproof{\\shp{\\*\\shpinst");
			if (positionMode == 1) {
				sb.append("\\shpleft").append(x).append("\\shptop").append(
						y + pageOffsetY).append("\\shpright").append(x + width)
						.append("\\shpbottom").append(y + height + pageOffsetY);
				sb.append("\\shpbxmargin\\shpbypage");
			} else {
				sb.append("\\shpleft").append(x).append("\\shptop").append(
						y - this.marginOffsetY).append("\\shpright").append(
						x + width).append("\\shpbottom").append(
						y + height - marginOffsetY);
				sb.append("\\shpbxmargin\\shpbymargin");
			}

			sb.append("\\shpwr3\\shpwrk2");
			sb.append("\\shpfblwtxt0").append("\\shpz").append(zOrder++)
					.append("\\shplid").append(shapeId++);
			sb.append("{\\sp{\\sn shapeType}{\\sv ")
					.append(shapeTypeCodes[5]).append("}}").append(
							"{\\sp{\\sn fFlipH}{\\sv 0}}").append(
							"{\\sp{\\sn fFlipV}{\\sv 0}}").append(
							"{\\sp{\\sn dxTextLeft}{\\sv 0}}").append(

							"{\\sp{\\sn dyTextTop}{\\sv 0}}").append(
							"{\\sp{\\sn dxTextRight}{\\sv 0}}").append(
							"{\\sp{\\sn dyTextBottom}{\\sv 0}}").append(
							"{\\sp{\\sn fFitTextToShape}{\\sv 1}}").append(
							"{\\sp{\\sn fRecolorFillAsPicture}{\\sv 0}}");

			if (positionMode == 1) {
				sb.append("{\\sp{\\sn posrelh}{\\sv 0}}{\\sp{\\sn posrelv}{\\sv 1}}");
			} else {
				sb.append("{\\sp{\\sn posrelh}{\\sv 0}}{\\sp{\\sn posrelv}{\\sv 0}}");
			}
			sb.append("{\\sp{\\sn fFitTextToShape}{\\sv 1}}");
			sb.append("{\\sp{\\sn fFilled}{\\sv ").append(properties)
					.append("}}");

			appendLineStyle(sb, styleValue, lineWidth, lineColor);
			sb.append("{\\shptxt").append("\n");
		}
	}

	void endShape(int width, int height, int float0, StringBuffer sb) {
		// Must get the same float0 as beginShape so the closing braces match the groups it opened.
		// Both paths end the text with an empty paragraph at nesting level 0; layer 4 also adds
		// the placeholder picture and a new set of section defaults.
		if (float0 == 4) {
			sb
					.append("\\pard\\ql\\li0\\ri0\\widctlpar\\aspalpha\\aspnum\\faauto\\adjustright\\rin0\\lin0\\itap0 {\\par }");

			sb.append("}}}}");
            sb.append("{{\\pict{\\*\\picprop\\defshp")
					.append("{\\sp{\\sn shapeType}{\\sv ").append("75")
					.append("}}").append("{\\sp{\\sn fFlipH}{\\sv 0}}")
					.append("{\\sp{\\sn fFlipV}{\\sv 0}}").append(
							"{\\sp{\\sn fLayoutInCell}{\\sv 1}}}");
			sb.append(
					"\\picscalex100\\picscaley100\\piccropl0\\piccropr0\\piccropt0\\piccropb0")
					.append("\\picwgoal").append(width)
					.append("\\pichgoal").append(height).append(
							"\\wmetafile8");

			sb.append("}}}}").append("\n");

			sb.append("\\sectd\\linex0\\endnhere\\sectdefaultcl").append(
					"{\\par}").append("\n");
		} else {
			sb
					.append("\\pard\\ql\\li0\\ri0\\widctlpar\\aspalpha\\aspnum\\faauto\\adjustright\\rin0\\lin0\\itap0 {\\par }");
			sb.append("}}}}").append("\n");
		}
	}

  /**
   * True while writeTextBox writes its first child, when the box's vertical alignment is not 1.
   */
  private boolean firstChild;
  /**
   * Bottom edge, in report units, of the layer-1 text box being written; -1 once it is done.
   */
  private int currentTop;
  /**
   * Limits in twips for writeWatermark's diagonal steps.
   */
  private int maxY;
  private int fillCount;
  private int alignDepth;

  private int rowCount;

  private int columnCount;

  private int maxX;

  private StringBuffer pendingText;


  private int errorCount;

  
  private Hashtable unitCache; 

  private int ascentCount;

  private int blueCount;

  private int booleanCount;

  
  private int bytesCount;

 

  // for table
  private void writeRow(List aList, Color aBackground, boolean left,
      StringBuffer aBuf) throws IOException {
    // \trgaph0 gives no cell padding, and \trleft-5 starts the row 5 twips to the left.
    aBuf.append("\\trowd\\trgaph0\\trleft-5");

    for (int i = 0; i < aList.size(); i++) {
      DSTableCell tmpCell = (DSTableCell) aList.get(i);
      DSTableRow tmpRow = (DSTableRow) tmpCell.getParent();

      // The row's height comes from its first cell as an exact height.
      if (i == 0) {
        if (aBuf != null) {
          aBuf.append("\\trrh-").append(
              Unit.convertUnitToPixel(tmpCell.getHeight(), 1440));
          aBuf.append("\\trftsWidth1\\trftsWidthB3" + "\\trautofit1");
        }
      }

      // The row's own Background wins over the table's background.
      Color tmpBackground = CCUtil.getColorPropertyByName(tmpRow, "Background");
      Color background;

      if (tmpBackground == null) {
        background = aBackground;
      } else {
        background = CCUtil.getColorPropertyByName(tmpRow, "Background");
      }

      // Invisible cells are left out of the row definition altogether.
      if (!CCUtil.getBooleanPropertyByName(tmpCell, "Invisible")) {
        writeTableCell(tmpCell, background, left, aBuf);
      }
    }

    aBuf.append("{\\row}\n");
  }

  
  // for table
  private void writeTableCell(DSTableCell aCell, Color aBackground,
      boolean left, StringBuffer aBuf) throws IOException {
    int xPos;
    JRVisiableResult tmpParent = (JRVisiableResult) aCell.getParent();

    // With left set, the edge is measured from the cell's row x, so every cell in that row uses
    // the same base.
    if (left) {
      xPos = Unit.convertUnitToPixel(tmpParent.getX(), 1440);
    } else {
      xPos = Unit.convertUnitToPixel(aCell.getX(), 1440);
    }

    int cellWidth = Unit.convertUnitToPixel(aCell.getWidth(), 1440);
    int dsAlignment = CCUtil.getIntPropertyByName(aCell, "Alignment");

    // Codes 0 to 2 and 9 align to the top and 6 to 8 and 11 to the bottom; anything else is
    // centered, so 4 gives \clvertalc.
    if ((dsAlignment >= 0 && dsAlignment <= 2) || dsAlignment == 9) {
      aBuf.append("\\clvertalt");
    } else if ((dsAlignment > 5 && dsAlignment <= 8) || dsAlignment == 11) {
      aBuf.append("\\clvertalb");
    } else {
      aBuf.append("\\clvertalc");
    }


    // Only sides with a line style are defined; each side's width is read per side, converted to
    // twips, and paired with that side's color.
    if (CCUtil.getIntPropertyByName(aCell, "TopLine") != 0) {
      aBuf.append("\\clbrdrt");
      aBuf.append("\\brdr").append(borderStyleName(CCUtil.getIntPropertyByName(aCell, "TopLine")));

      int borderWidth = CCUtil.getIntPropertyByName(aCell, "border-top-width");

      borderWidth = Unit.convertUnitToPixel(borderWidth, 1440);

      aBuf.append("\\brdrw").append(borderWidth);

      Color aColor = CCUtil.getColorPropertyByName(aCell, "border-top-color");

      aBuf.append("\\brdrcf").append(colorIndex(aColor));
    }

    if (CCUtil.getIntPropertyByName(aCell, "LeftLine") != 0) {
      aBuf.append("\\clbrdrl");
      aBuf.append("\\brdr").append(borderStyleName(CCUtil.getIntPropertyByName(aCell, "LeftLine")));

      int borderWidth = CCUtil.getIntPropertyByName(aCell, "border-left-width");

      borderWidth = Unit.convertUnitToPixel(borderWidth, 1440);

      aBuf.append("\\brdrw").append(borderWidth);

      Color aColor = CCUtil.getColorPropertyByName(aCell, "border-left-color");

      aBuf.append("\\brdrcf").append(colorIndex(aColor));
    }

    if (CCUtil.getIntPropertyByName(aCell, "BottomLine") != 0) {
      aBuf.append("\\clbrdrb");
      aBuf.append("\\brdr").append(borderStyleName(CCUtil.getIntPropertyByName(aCell, "BottomLine")));

      int borderWidth = CCUtil.getIntPropertyByName(aCell, "border-bottom-width");

      borderWidth = Unit.convertUnitToPixel(borderWidth, 1440);

      aBuf.append("\\brdrw").append(borderWidth);

      Color aColor = CCUtil.getColorPropertyByName(aCell, "border-bottom-color");

      aBuf.append("\\brdrcf").append(colorIndex(aColor));
    }

    if (CCUtil.getIntPropertyByName(aCell, "RightLine") != 0) {
      aBuf.append("\\clbrdrr");
      aBuf.append("\\brdr").append(borderStyleName(CCUtil.getIntPropertyByName(aCell, "RightLine")));
      
      int borderWidth = CCUtil.getIntPropertyByName(aCell, "border-right-width");

      borderWidth =  Unit.convertUnitToPixel(borderWidth, 1440);

      aBuf.append("\\brdrw").append(borderWidth);

      Color aColor = CCUtil.getColorPropertyByName(aCell, "border-right-color");

      aBuf.append("\\brdrcf").append(colorIndex(aColor));
    }

    // Reduced like the combined alignment codes, so 5 gives \qr.
    final int align = (dsAlignment < 10) ? (dsAlignment % 3) : 3;

    aBuf.append("\\cltxlrtb").append("\\clftsWidth3").append("\\clwWidth")
        .append(cellWidth).append("\\clshdrawnil").append(alignCodes[align]);

    // Set the cell color
    Color tmpCellColor = CCUtil.getColorPropertyByName(aCell, "Background");

    if (tmpCellColor != null) {
      aBuf.append("\\clcbpat").append(colorIndex(tmpCellColor));
    } else if (aBackground != null) {
      aBuf.append("\\clcbpat").append(colorIndex(aBackground));
    }

    // Example: xPos 1440 with cellWidth 2880 gives \cellx4315.
    aBuf.append("\\intbl").append("\\cellx").append(xPos + cellWidth - 5).append(
        " ");

    Vector children = aCell.getChildren();

    aBuf.append("{");

    // Order the children by x position
    for (int i = 0; children.size() > 1 && i < children.size(); i++) {
      // Reorders the vector returned by getChildren: for each slot, any later child further left
      // is moved into it, so children end up left to right. Example: x values 300, 100, 200 become
      // 100, 200, 300.
      JRVisiableResult obj = (JRVisiableResult) children.elementAt(i);

      for (int j = i + 1; j < children.size(); j++) {
        JRVisiableResult obj2 = (JRVisiableResult) children.elementAt(j);

        if (obj2.getX() < obj.getX()) {
          children.remove(j);
          children.add(i, obj2);
          obj = obj2;
        }
      }
    }

    // Fields, charts and pictures are appended to the row buffer; children of any other type are
    // not written.
    for (int i = 0; i < children.size(); i++) {
      JRObjectResult obj = (JRObjectResult) children.elementAt(i);

      if (obj instanceof DSField) {
        writeField((DSField) obj, 0, 0, aBuf);
      } else if (obj instanceof DSChartPlatform) {
        writeChart(((DSChartPlatform) obj), aBuf);
      } else if ( obj instanceof DSPicture) {
        DSPicture img = (DSPicture)obj;
        writeIntoBuffer(img, aBuf);
      }
    }

    aBuf.append("\\e2\\cell}");
  }

  /**
   * Reuses writers that print to writer by pointing writer at a StringWriter for one call. The
   * saved writer is restored in finally, even when writing fails, and the captured text is
   * appended to buf; anything that is not a picture is cast to a barcode.
   */
  private void writeIntoBuffer(JRObjectResult obj, StringBuffer buf) throws IOException {
    PrintWriter saved = writer;
    StringWriter out = new StringWriter();
    writer = new PrintWriter(out);
    try {
      if (obj instanceof DSPicture) {
        writePictureImage((DSPicture) obj);
      } else {
        writeBarcode((DSBarcode) obj);
      }
    } finally {
      writer.flush();
      writer = saved;
    }
    buf.append(out.toString());
  }

  private void writeChart(DSChartPlatform chart, StringBuffer aBuf)
      throws IOException {
    Point pt = getAbsoluteLocation(chart);
    int x1 = Unit.convertUnitToPixel(pt.x, 1440);
    int y1 = Unit.convertUnitToPixel(pt.y, 1440);
    int chartWidth = chart.getWidth();
    int chartHeight = chart.getHeight();
    // Determine the end points of the chart.
    int x2 = x1 + Unit.convertUnitToPixel(chartWidth - 1, 1440);
    int y2 = y1 + Unit.convertUnitToPixel(chartHeight - 1, 1440);

    Rectangle r = chart.getBounds();

    BufferedImage image = new BufferedImage(r.width, r.height,
        BufferedImage.TYPE_INT_RGB);

    Graphics ig = image.getGraphics();

    ig.setColor(Color.WHITE);
    ig.fillRect(0, 0, r.width, r.height);
    chart.paint(ig);

    Image img = image;

    if (img != null) {
      // iw and ih are the chart size at 96 per inch; the painted image is scaled to that size only
      // when its pixel size differs.
      int iw = Unit.convertUnitToPixel(chartWidth, 96);
      int ih = Unit.convertUnitToPixel(chartHeight, 96);

      if ((img.getWidth(null) != iw) || (img.getHeight(null) != ih)) {
        img = img.getScaledInstance(iw, ih, Image.SCALE_SMOOTH);
      }

      // getScaledInstance produces its pixels lazily, so the image is waited for before its size
      // is read.
      waitForImage(img);

      // Wait until the image reports a size
      if ((iw != 0) && (ih != 0)) {
        if ((img.getWidth(null) == 0) && (img.getHeight(null) == 0)) {
          for (int i = 0, ms = 200; 
          (i < ms) && (img.getWidth(null) == 0) && (img.getHeight(null) == 0); i++) {
            waitForImage(img);
          }
        }
      }

      aBuf.append("{{\\*\\shppict{\\pict{\\*\\picprop\\shplid")
          .append(shapeId++).append("{\\sp{\\sn shapeType}{\\sv ").append(
              shapeTypeCodes[6]).append("}}").append(
              "{\\sp{\\sn pibFlags}{\\sv 2}}{\\sp{\\sn fLine}{\\sv 0}}").append(
              "{\\sp{\\sn fLayoutInCell}{\\sv 1}}}").append(
              "{\\sp{\\sn dxWrapDistLeft}{\\sv 0}}").append(
              "{\\sp{\\sn dxWrapDistRight}{\\sv 0}}").append(
              "\\picscalex100\\picscaley100\\piccropl0\\piccropr0\\piccropt0\\piccropb0")
          .append("\\picw").append(x2 + 216).append("\\pich").append(y2 + 48)
          .append("\\pngblip ");

      byte[] imgCache = (new ImageEncoder()).renderImageToPNG(img);

      aBuf.append(toHex(imgCache));
      aBuf.append("}}}").append("\n");
    }
  }

  private void writeField(DSField aField, int x0, int y0, StringBuffer buf)
      throws IOException {
    Render render = aField.getRender();

    // Barcodes are captured through writeIntoBuffer, and any failure is logged instead of stopping
    // the cell.
    if (aField.getObjectType() == 264) {
      try {
        writeIntoBuffer(aField, buf);
      } catch( Exception e ) {
        if(JRLog.isError(2)){
          JRLog.error(2, 2403002, e);
        }
      }
    }

    if (aField.getObjectType() != 264) {
      // Text renders become a text group; anything else becomes an image through writeBackground.
      if (render instanceof RenderText) {
        writeFieldText(aField, x0, y0, buf);
      } else {
        writeBackground(aField, buf);
      }
    }
  }

  private void writeTextBox(DSTextBox textBox) throws IOException {
    StringBuffer aBuf = new StringBuffer(256);
    Point pt = getAbsoluteLocation(textBox);
    int x1 = Unit.convertUnitToPixel(pt.x, 1440);
    int y1 = Unit.convertUnitToPixel(pt.y, 1440);

    int width = Unit.convertUnitToPixel(textBox.getWidth(), 1440);
    int height = Unit.convertUnitToPixel(textBox.getHeight(), 1440);

    Color background = CCUtil.getColorPropertyByName(textBox, "Background");
    int alignment = layerForResult(textBox);
    int lineStyle = 0;
    int lineLeft = CCUtil.getIntPropertyByName(textBox, "LeftLine");
    int lineRight = CCUtil.getIntPropertyByName(textBox, "RightLine");
    int lineTop = CCUtil.getIntPropertyByName(textBox, "TopLine");
    int lineBottom = CCUtil.getIntPropertyByName(textBox, "BottomLine");
    int borderWidth = -1;

    Color borderColor = null;

    // The first side with a line, checked left, top, right and then bottom, gives the style and
    // width for the whole box outline; borderWidth stays -1 when no side has a line.
    if (lineLeft != 0) {
      lineStyle = lineLeft;

      borderWidth = CCUtil.getIntPropertyByName(textBox, "border-left-width");

      borderColor = CCUtil.getColorPropertyByName(textBox, "border-top-color");
    } else if (lineTop != 0) {
      lineStyle = lineTop;

      borderWidth = CCUtil.getIntPropertyByName(textBox, "border-top-width");

      borderColor = CCUtil.getColorPropertyByName(textBox, "border-top-color");
    } else if (lineRight != 0) {
      lineStyle = lineRight;

      borderWidth = CCUtil.getIntPropertyByName(textBox, "border-right-width");

      borderColor = CCUtil.getColorPropertyByName(textBox, "border-top-color");
    } else if (lineBottom != 0) {
      lineStyle = lineBottom;

      borderWidth = CCUtil.getIntPropertyByName(textBox, "border-bottom-width");

      borderColor = CCUtil.getColorPropertyByName(textBox, "border-top-color");
    }

    Vector children = textBox.getChildren();

    // Layer 1 draws the box as positioned shapes; any other layer makes it a shape whose text
    // holds the children.
    switch (layerForResult(textBox)) {
    case 1:
      fillDepth++;
      // currentTop holds the box's bottom edge in report units while the children are written.
      currentTop = pt.y + textBox.getHeight();

      if (background != null) {
        writeCellShape(x1, y1, width, height, background);
      }

      for (int i = 0; i < children.size(); i++) {
        writeObject((JRObjectResult) children.elementAt(i));
      }

      closeFilledBox(textBox);
      currentTop = -1;
      fillDepth--;

      break;

    default:
      alignDepth++;
      // alignDepth brackets the children written inside the shape's open text group.
      beginShape(x1, y1, width, height, alignment, lineStyle, borderWidth,
          background, borderColor, aBuf);
      writer.write(aBuf.toString());

      int verticalAlignment = CCUtil.getIntPropertyByName(textBox,
          "VerticalAlignment");

      for (int i = 0; i < children.size(); i++) {
        if ((i == 0) && (verticalAlignment != 1)) {
          firstChild = true;
        } else {
          firstChild = false;
        }

        writeObject((JRObjectResult) children.get(i));
      }

      StringBuffer endBuf = new StringBuffer(256);

      endShape(width, height, alignment, endBuf);
      writer.write(endBuf.toString());
      alignDepth--;
      break;
    }
  }

  /**
   * Maps report line styles to the suffix appended to \brdr: 0 gives tbl, which draws nothing, 1
   * single, 2 dash, 3 dot, 4 dot dash, 5 double; unknown values get single.
   */
  String borderStyleName(int dsStyle) {
    switch (dsStyle) {
    case 0:
      return "tbl";
    case 1:
      return "s";
    case 2:
      return "dash";
    case 3:
      return "dot";
    case 4:
      return "dashd";
    case 5:
      return "db";
    }

    return "s";
  }

  private void writeTable(DSTable table) {
    Point pt = getAbsoluteLocation(table);
    int x1 = Unit.convertUnitToPixel(pt.x, 1440);
    int y1 = Unit.convertUnitToPixel(pt.y, 1440);
    int width = Unit.convertUnitToPixel(table.getWidth(), 1440);
    int height = Unit.convertUnitToPixel(table.getHeight(), 1440);
    Color background = CCUtil.getColorPropertyByName(table, "Background");
    // Bounds in twips; writeColumns draws each column within this height.
    Rectangle rec = new Rectangle(x1, y1, width, height);

    if (background != null) {
      writeCellShape(x1, y1, width, height, background);
    }

    // Now format the columns
    Vector columns = table.getChildren();

    if (columns != null) {
      writeColumns(columns, rec);
    }

    // The outline is queued as a ShapeInfo and written by writePage after the page's objects, so
    // it stacks above the column fills.
    if (CCUtil.getBooleanPropertyByName(table, "ShowBorder")) {
      ShapeInfo tmpInfo = new ShapeInfo(x1, y1, width, height, Color.black,
          null, 1, _onePixelTwips, 1);
      writeShapeInfo(tmpInfo);
    }
  }

  void writeColumns(Vector columns, Rectangle rect) {
    StringBuffer buf = new StringBuffer(256);
    Color background = null;
    Color borderColor = null;
    int y1 = rect.y;
    int height = rect.height;

    for (int i = 0; i < columns.size(); i++) {
      DSColumn column = (DSColumn) columns.elementAt(i);
      Point pt = getAbsoluteLocation(column);
      int x1 = Unit.convertUnitToPixel(pt.x, 1440) + rect.x;
      int width = Unit.convertUnitToPixel(column.getWidth(), 1440);
      background = CCUtil.getColorPropertyByName(column, "Background");

      if (background != null) {
        // Inset the fill by one unit
        writeCellShape(x1 + 1, y1 + 1, width - 2, height - 1, background);
      }

      if (CCUtil.getBooleanPropertyByName(column, "ShowBorder")) {
        // A column border is one vertical line at the column's right edge, as high as the table;
        // the lines are collected and written after the loop, so all column fills come before
        // them.
        buf.append(buildLineShape(x1 + width - 1, y1, x1 + width - 1, y1 + height,
            Color.black, _onePixelTwips, 1));
      }
    }

    writer.write(buf.toString());
  }

  
  private void writeShape(DSShape shape) {
    int type = shape.getObjectType();
    Color backGround = null;
    Color lineColor = null;
    int style = 0;
    int size = 0;

    // Type 18 shapes write nothing.
    if (type == 18) {
      return;
    }

    DSShapeRegion sRegion = new DSShapeRegion(shape, false);
    Rectangle rec = sRegion.getShapeRegion();

    if (rec != null) {
      int shapeType = 0;
      int x1 = Unit.convertUnitToPixel(rec.x, 1440);
      int y1 = Unit.convertUnitToPixel(rec.y, 1440);
      int width = Unit.convertUnitToPixel(rec.width, 1440);
      int height = Unit.convertUnitToPixel(rec.height, 1440);

      // Non-line shapes are inset by half the border width on each side: size 20 moves x and y by
      // 10 and shrinks width and height by 20.
      if (type != 22) {
        lineColor = CCUtil.getColorPropertyByName(shape, "BorderColor");
        backGround = CCUtil.getColorPropertyByName(shape, "Background");
        style = CCUtil.getIntPropertyByName(shape, "BorderStyle");
        size = CCUtil.getIntPropertyByName(shape, "BorderWidth");
        if(size > 0){
          x1 += (size >> 1);
          y1 += (size >> 1);
          width -= size;
          height -= size;
        }
      } else {
        // Line
        lineColor = CCUtil.getColorPropertyByName(shape, "LineColor");
        size = CCUtil.getIntPropertyByName(shape, "LineWidth");
        style = CCUtil.getIntPropertyByName(shape, "LineStyle");
      }

      // Types 23, 20 and 19 map to 1, 2 and 3, which buildShape uses as an index into
      // shapeTypeCodes; line type 22 goes to buildLineShape instead.
      switch (type) {
      case 23:
        shapeType = 1;
        break;
      case 20:
        shapeType = 2;
        break;
      case 19:
        shapeType = 3;
        break;
      default:
        break;
      }

      switch (type) {
      case 22:
        writer.print(buildLineShape(x1, y1, x1 + width, y1 + height, lineColor, size, style));
        break;

      case 19:
      case 20:
      case 23:
        writer.print(this.buildShape(x1, y1, width, height, lineColor, backGround,
            style, size, shapeType));
        break;
      }
    }
  }

  private void writeWatermark() {
    StringBuffer buf = new StringBuffer(512);
    // Marks start 2 inches right and 1 inch down and step diagonally by 3 inches right and 2 down;
    // the loop stops once x reaches maxX or y reaches maxY.
    int xOrig = Unit.convertInchToPixel(2.0, 1440);
    int yOrig = Unit.convertInchToPixel(1.0, 1440);
    int xGap = Unit.convertInchToPixel(3.0, 1440);
    int yGap = Unit.convertInchToPixel(2.0, 1440);

    int[] defaultPara = new int[7];
    // The font is registered before the shapes look it up by name.
    registerFont("Arial Narrow");

    for ( ; xOrig < maxX; xOrig += xGap, yOrig += yGap ) {
      if( yOrig >= maxY ){
        break;
      }
      // Each block centers three lines on the step point: the title above it, the contact line at
      // it, the phone line below it, with 280 twips plus half a line between them.
      int xMarginHeader = xOrig - TW/2;
      int xMarginFooter = xOrig - BW1/2;
      int xMarginCall = xOrig - BW2/2;

      int yMarginHeader = yOrig - BH/2 - 280;
      int yMarginFooter = yOrig;
      int yMarginCall = yOrig + BH/2 + 280;

      defaultPara[0] = FT.isBold() ? 1 : 0;
      // Trait slot 4 takes the point size doubled, so 20 becomes 40.
      defaultPara[4] = FT.getSize() * 2;

      this.writeImageShape(false, new int[] { xMarginHeader, yMarginHeader, TW, TH }, "JReport Evaluation Copy", defaultPara,
          new Color[2], FT, 0, 0, 1, 1, 20, 0, "Arial Narrow", DEF_COLOR, null, null, false);

      defaultPara[0] = FB.isBold() ? 1 : 0;
      defaultPara[4] = FB.getSize() * 2;

      this.writeImageShape(false, new int[] { xMarginFooter, yMarginFooter, BW1, BH }, CONTACT, defaultPara,
          new Color[2], FB, 0, 0, 1, 1, 12, 0, "Arial Narrow", DEF_COLOR, null, null, false);

      this.writeImageShape(false, new int[] { xMarginCall, yMarginCall, BW2, BH }, PHONE, defaultPara,
          new Color[2], FB, 0, 0, 1, 1, 12, 0, "Arial Narrow", DEF_COLOR, null, null, false);

    }
    writer.write(buf.toString());
  }
    /**
     * Written as \shpfhdr on fill, line and box shapes.
     */
    private int shapeHeaderId;
    private int fillRectCount;
    private int groupCount;
    private int boundsCount;
    private int byteCount;
    /**
     * 1 positions border, fill and line shapes relative to the page and adds topOffset; any other
     * value positions them relative to the margin and subtracts bottomOffset.
     */
    private int absolutePositioning;

    private int topOffset;
    private int bottomOffset;
    /**
     * Next font table index; init sets it to 1 because index 0 is fixed.
     */
    private int fontCount;

    void writeBorders (final JRVisiableResult result) {
        final Point headerInfo = getAbsoluteLocation (result);
        final int x = Unit.convertUnitToPixel (headerInfo.x, 1440);
        final int y = Unit.convertUnitToPixel (headerInfo.y, 1440);
        final int width = Unit.convertUnitToPixel (result.getWidth(), 1440);
        final int height = Unit.convertUnitToPixel (result.getHeight(), 1440);
        final int[] borderStyles = new int[4];
        final int[] borderWidth = new int[4];
        final Color[] borderColor = new Color[4];
        try {
            // All four sides read the shared BorderWidth and BorderColor; only the line style is
            // per side. Index order is top, left, bottom, right, matching BORDER_LINE_NAMES.
            for (int i = 4; --i >= 0;){
                borderStyles[i] = CCUtil.getIntPropertyByName(result, BORDER_LINE_NAMES[i]);
                borderWidth[i] = CCUtil.getIntPropertyByName(result, "BorderWidth");
                borderColor[i] = CCUtil.getColorPropertyByName(result, "BorderColor");
            }
        }catch(NullPointerException npMain){
            // fall back to the per-side border properties
            for (int i = 4; --i >= 0;){
                borderStyles[i] = normalizeBorderStyle(CCUtil.getIntPropertyByName(result, BORDER_LINE_NAMES[i]));
                borderWidth[i] = CCUtil.getIntPropertyByName(result, NEWBORDERWIDTH[i]);
                borderColor[i] = CCUtil.getColorPropertyByName(result, NEWBORDERCOLOR[i]);
            }
        }
        final StringBuffer buffer = new StringBuffer (256);
        // Each line is moved inward by half its width, so the stroke stays inside the box: a top
        // border 40 twips wide is drawn 20 twips below the top edge.
        if ((borderStyles[0] != 0) && (borderWidth[0] != 0)) {
          final int lineWidth = Unit.convertUnitToPixel (borderWidth[0], 1440) / 2;
          buffer.append (buildLineShape (x, y + lineWidth, x + width, y + lineWidth, borderColor[0], borderWidth[0], borderStyles[0]));
        }
        if ((borderStyles[1] != 0) && (borderWidth[1] != 0)) {
          final int lineWidth = Unit.convertUnitToPixel (borderWidth[1], 1440) / 2;
          buffer.append (buildLineShape (x + lineWidth, y, x + lineWidth, y + height, borderColor[1], borderWidth[1], borderStyles[1]));
        }
        // Sections with ShowBottomLine get a fixed black bottom line from writeBottomLine, written
        // at once, instead of their own bottom border; the other sides are collected in buffer and
        // written after it.
        if ((result instanceof DSSection) && (CCUtil.getBooleanPropertyByName (result, "ShowBottomLine"))) {
          writeBottomLine (result);
        }
        else if ((borderStyles[2] != 0) && (borderWidth[2] != 0)) {
          final int lineWidth = Unit.convertUnitToPixel (borderWidth[2], 1440) / 2;
          buffer.append (buildLineShape (x, y + height - lineWidth, x + width, y + height - lineWidth, borderColor[2], borderWidth[2], borderStyles[2]));
        }
        if ((borderStyles[3] != 0) && (borderWidth[3] != 0)) {
          final int lineWidth = Unit.convertUnitToPixel (borderWidth[3], 1440) / 2;
          buffer.append (buildLineShape (x + width - lineWidth, y, x + width - lineWidth, y + height, borderColor[3], borderWidth[3], borderStyles[3]));
        }
        buffer.append ("\n");
        writer.write (buffer.toString());
    }

    /**
     * Rebuilds a queued shape with the same buildShape call that direct shapes use.
     */
    String buildShapeFromInfo (final ShapeInfo shape) {
      return buildShape (shape.x, shape.y, shape.width, shape.height, shape.lineColor, shape.fillColor, shape.lineStyle, shape.lineWidth, shape.shapeStyle);
    }

    /**
     * Values 0 to 5 pass through; anything else becomes 0, which draws no line.
     */
    int normalizeBorderStyle(final int i) {
        switch (i) {
            case 0: return 0;
            case 1: return 1;
            case 2: return 2;
            case 3: return 3;
            case 4: return 4;
            case 5: return 5;
        }
        return 0;
    }

    int scaledBorderWidth (final int borderWidth) {
      return Unit.convertUnitToPixel (borderWidth, 72) * 2;
    }

    /**
     * fillStyle carries the line's dash style to appendLineStyle, and lineStyle selects the shape
     * type from shapeTypeCodes; lineStyle 0 passes the same arguments to buildLineShape instead.
     */
    String buildShape(final int x, final int y, final int width, final int height, final Color lineColor, final Color fillColor, final int fillStyle, final int lineWidth, final int lineStyle) {
        if (lineStyle == 0) {
            return buildLineShape(x, y, width, height,lineColor, lineWidth, fillStyle);
        }
        final StringBuffer buffer = new StringBuffer(128);
        buffer.append("{\\lang1024\\langfe1024\\noproof").append("{\\shp{\\*\\shpinst");
        buffer.append("\\shpfhdr").append(shapeHeaderId);
        if (absolutePositioning == 1) {
            buffer.append("\\shpleft").append(x).append("\\shptop").append(y + topOffset)
            .append("\\shpbottom").append(y + height + topOffset)
            .append("\\shpright").append(x + width);
            buffer.append("\\shpbxmargin\\shpbypage");
        }else {
            buffer.append("\\shpleft").append(x).append("\\shptop").append(y - bottomOffset)
            .append("\\shpright").append(x + width)
            .append("\\shpbottom").append((y + height) - bottomOffset);
            buffer.append("\\shpbxmargin\\shpbymargin");
        }
        buffer.append("\\shpwr3\\shpwrk2\\shpfblwtxt0").append("\\shpz")
        .append(zOrder++).append("\\shplid").append(shapeId++)
        .append("{\\sp{\\sn shapeType}").append("{\\sv ").append(shapeTypeCodes[lineStyle]).append("}}")
        .append("{\\sp{\\sn fillColor}").append("{\\sv ").append(colorValue(fillColor)).append("}}")
        .append("{\\sp{\\sn fFilled}").append("{\\sv ").append(fillColor == null ? 0 : 1).append("}}");
        if (absolutePositioning == 1)
            buffer.append("{\\sp{\\sn posrelh}{\\sv 0}}{\\sp{\\sn posrelv}{\\sv 1}}");
        else
            buffer.append("{\\sp{\\sn posrelh}{\\sv 0}}{\\sp{\\sn posrelv}{\\sv 0}}");
        // line width in EMU (360000 per centimetre)
        appendLineStyle(buffer, fillStyle, (int)(Unit.convertUnitToCentimeter (lineWidth) * 360000D), lineColor);
        buffer.append("}}}");
        return buffer.toString();
    }

    /**
     * Fill rectangles with no line. Right and bottom are written one twip short, so x 1440 with
     * width 2880 gives right 4319.
     */
    void writeCellShape(final int x, final int y, final int width, final int height, final Color fillColor) {
      final StringBuffer buffer = new StringBuffer (128);
      buffer.append("{\\lang1024\\langfe1024\\noproof").append("{\\shp{\\*\\shpinst");
      buffer.append("\\shpfhdr").append (shapeHeaderId);
      if (absolutePositioning == 1) {
        buffer.append ("\\shpleft").append(x).append("\\shptop").append((y + topOffset))
        .append("\\shpbottom").append((y + height - 1 + topOffset))
        .append("\\shpright").append((x + width - 1));
        buffer.append("\\shpbxmargin\\shpbypage");
      }else {
        buffer.append("\\shpleft").append(x).append("\\shptop").append(y - bottomOffset)
        .append("\\shpbottom").append((y + height - 1) - bottomOffset)
        .append("\\shpright").append((x + width - 1));
        buffer.append("\\shpbxmargin\\shpbymargin");
      }
      buffer.append("\\shpwr3\\shpwrk2\\shpfblwtxt0")
      .append("\\shpz").append(zOrder++)
      .append("\\shplid").append(shapeId++)
      .append("{\\sp{\\sn shapeType}").append("{\\sv ").append(shapeTypeCodes[1]).append("}}")
      .append("{\\sp{\\sn fillColor}").append("{\\sv ").append(colorValue(fillColor)).append("}}")
      .append("{\\sp{\\sn fLine}").append("{\\sv 0").append("}}")
      .append("{\\sp{\\sn fBehindDocument}").append("{\\sv 0").append("}}");
      if (absolutePositioning == 1)
        buffer.append("{\\sp{\\sn posrelh}{\\sv 0}}{\\sp{\\sn posrelv}{\\sv 1}}");
      else
        buffer.append("{\\sp{\\sn posrelh}{\\sv 0}}{\\sp{\\sn posrelv}{\\sv 0}}");
      buffer.append("}}}").append('\n');
      writer.write (buffer.toString());
    }

    void writeBottomLine (final JRVisiableResult result) {
        final Point headerInfo = getAbsoluteLocation (result);
        final int x = Unit.convertUnitToPixel (headerInfo.x, 1440);
        final int y = Unit.convertUnitToPixel (headerInfo.y, 1440);
        final int width = Unit.convertUnitToPixel (result.getWidth(), 1440);
        final int height = Unit.convertUnitToPixel (result.getHeight(), 1440);
        // A black single line of fixed width along the section's bottom edge.
        writer.write (buildLineShape (x, y + height, x + width, y + height, Color.black, 98, 1));
    }

    /**
     * The end points go straight into the shape bounds, so a horizontal line has equal top and
     * bottom; the width is converted to EMU at 360000 per centimeter.
     */
    String buildLineShape (final int x1, final int y1, final int x2, final int y2, final Color lineColor, final int lineWidth, final int lineStyle) {
        final StringBuffer buffer = new StringBuffer(128);
        buffer.append("{\\lang1024\\langfe1024\\noproof").append("{\\shp{\\*\\shpinst");
        buffer.append("\\shpfhdr").append(shapeHeaderId);
        if (absolutePositioning == 1) {
            buffer.append("\\shpleft").append(x1).append("\\shptop").append(y1 + topOffset)
            .append("\\shpright").append(x2)
            .append("\\shpbottom").append(y2 + topOffset);
            buffer.append("\\shpbxmargin\\shpbypage");
        }else {
            buffer.append("\\shpleft").append(x1).append("\\shptop").append(y1 - bottomOffset)
            .append("\\shpright").append(x2)
            .append("\\shpbottom").append(y2 - bottomOffset);
            buffer.append("\\shpbxmargin\\shpbymargin");
        }
        buffer.append("\\shpwr3\\shpwrk2\\shpfblwtxt0").append("\\shpz")
        .append(zOrder++).append("\\shplid").append(shapeId++)
        .append("{\\sp{\\sn shapeType}").append("{\\sv ").append(shapeTypeCodes[0]).append("}}");
        if (absolutePositioning == 1)
            buffer.append("{\\sp{\\sn posrelh}{\\sv 0}}{\\sp{\\sn posrelv}{\\sv 1}}");
        else
            buffer.append("{\\sp{\\sn posrelh}{\\sv 0}}{\\sp{\\sn posrelv}{\\sv 0}}");
        appendLineStyle(buffer, lineStyle, (int)(Unit.convertUnitToCentimeter (lineWidth) * 360000D), lineColor);
        buffer.append("}}}");
        return buffer.toString();
    }

    void appendLineStyle (final StringBuffer buffer, final int fillStyle, final int lineWidth, final Color lineColor) {
        // The line is turned off when there is no color, the style is 0 or the width is 0, but the
        // dash style and width are still written. Style 5 draws a double line and doubles the
        // width: 12700 EMU becomes 25400.
        if ((lineColor == null) || (fillStyle == 0) || (lineWidth == 0))
            buffer.append("{\\sp{\\sn fLine}{\\sv ").append("0").append("}}");
        else
            buffer.append("{\\sp{\\sn lineColor}{\\sv ").append(colorValue(lineColor)).append("}}")
            .append("{\\sp{\\sn fLine}{\\sv ").append(1).append("}}");
        switch(fillStyle) {
            case 2:
                buffer.append("{\\sp{\\sn lineDashing}{\\sv 6}}");
                break;
            case 3:
                buffer.append("{\\sp{\\sn lineDashing}{\\sv 2}}");
                break;
            case 4:
                buffer.append("{\\sp{\\sn lineDashing}{\\sv 9}}");
                break;
            case 5:
                buffer.append("{\\sp{\\sn lineStyle}{\\sv 1}}");
                break;
        }
        if (fillStyle != 5)
            buffer.append("{\\sp{\\sn lineWidth}{\\sv ").append(lineWidth).append("}}");
        else
            buffer.append("{\\sp{\\sn lineWidth}{\\sv ").append(lineWidth << 1).append("}}");
    }

    /**
     * -1 when the face is not TrueType; otherwise style bits, where callers read 1 as bold and 2
     * as italic.
     */
    int trueTypeStyle (final String fontName) {
      if (FontSets.isTrueType (fontName)) {
        return FontSets.getTrueTypeFontStyle (fontName);
      }
      return -1;
    }

    String registerFont (final String fontName) {
        final String fontNameValue = (String)fontNameMap.get (fontName);
        String localFontName;
        if ((fontNameValue == null) || (fontNameValue.length() == 0)) {
            // Without a mapping in fontNameMap, the name is resolved through FontSets at plain
            // style, size 16, in the default locale.
            localFontName = FontSets.getFont (fontName, 0, 16).getFontName (Locale.getDefault());
        } else {
            localFontName = fontNameValue;
        }
        // Each new name gets the next index and one font table entry, so a second call with the
        // same name adds nothing and returns the same name.
        if (fontIndexes.get (localFontName) == null) {
            fontIndexes.put (localFontName, new Integer (fontCount));
            fontTable.append("{\\f").append(fontCount++).append("\\froman").append("\\charset0").append("\\fprq1 ").append(localFontName).append(";}");
        }
        return localFontName;
    }

    /**
     * Null gives -1 and adds no entry. New colors get the next index: in a fresh export the first
     * color is 1, the second 2, and the first color again returns 1.
     */
    int colorIndex (final Color color) {
      if (color == null) {
        return -1;
      }
      if (colorIndexes.get (color) == null) {
        colorIndexes.put (color, new Integer(nextColorIndex));
        colorTable.append("\\red")
        .append(color.getRed())
        .append("\\green")
        .append(color.getGreen())
        .append("\\blue")
        .append(color.getBlue())
        .append(";");
        nextColorIndex++;
        return nextColorIndex - 1;
      } else {
        return ((Integer)colorIndexes.get (color)).intValue();
      }
    }

    // shape colours are packed as 0xBBGGRR
    String colorValue (final Color color) {
        Color fillColor = color;
        if (fillColor == null)
            fillColor = Color.white;
        // Pure red gives 255 and pure blue 16711680; null is treated as white.
        return Integer.toString((fillColor.getBlue() << 16) + (fillColor.getGreen() << 8) + fillColor.getRed());
    }

    static FontMetrics fontMetrics (final Font font) {
        return toolkit.getFontMetrics (font);
    }

    /**
     * Blocks until the image finishes loading or fails; an interrupt is logged and the method
     * returns early.
     */
    void waitForImage (final Image image) {
      final MediaTracker mediaTracker = new MediaTracker (new Container());
      if (image != null) {
        mediaTracker.addImage (image, 0);
        try {
          mediaTracker.waitForID(0);
        }
        catch (final InterruptedException ex) {
          if (JRLog.isError(2)) {
            JRLog.error(2, 2403006, ex);
          }
        }
      }
    }

    /**
     * Returns 1 for sections of type 2562 with ToBottom. Otherwise the first match wins:
     * alignmentCount above 0 gives 3, fillRectCount above 0 gives 1, position 2 gives 1, float
     * other than 2 gives 2, display 1 gives 3, display 0 gives 4, else 1. An object reaches 3 or 4
     * through display only when its float is 2. Callers treat 1 as absolute, 2 as anchored at the
     * paragraph, 3 as inline, other values as a separate paragraph.
     */
    int layerForResult (final JRVisiableResult jrVisiableResult) {
      if (((jrVisiableResult instanceof DSSection)) && (jrVisiableResult.getObjectType() == 2562) && (CCUtil.getBooleanPropertyByName(jrVisiableResult, "ToBottom"))) {
        return 1;
      }
      final int position = CCUtil.getIntPropertyByName(jrVisiableResult, "position");
      final int floatStyle = CCUtil.getIntPropertyByName(jrVisiableResult, "float");
      final int display = CCUtil.getIntPropertyByName(jrVisiableResult, "display");
      final boolean float_ = position == 2;
      final boolean fixed = floatStyle != 2;
      final boolean centerAlignedText = display == 1;
      final boolean justify = display == 0;
      return alignmentCount > 0 ? 3 : fillRectCount > 0 ? 1 : float_ ? 1 : fixed ? 2 : centerAlignedText ? 3 : justify ? 4 : 1;
    }

    /**
     * Underline styles map to RTF underline controls: 0 and 2 both give a plain underline, while 1
     * and unknown values write nothing.
     */
    private void appendUnderline(final StringBuffer buffer, final int underlineStyle) {
        switch (underlineStyle) {
            case 0:
                buffer.append("\\ul");
                break;
            case 2:
                buffer.append("\\ul");
                break;
            case 3:
                buffer.append("\\uldb");
                break;
            case 4:
                buffer.append("\\ulth");
                break;
            case 5:
                buffer.append("\\uld");
                break;
            case 6:
                buffer.append("\\ulthd");
                break;
            case 7:
                buffer.append("\\uldash");
                break;
            case 8:
                buffer.append("\\ulthdash");
                break;
            case 9:
                buffer.append("\\ulldash");
                break;
            case 10:
                buffer.append("\\ulthldash");
                break;
            case 11:
                buffer.append("\\uldashd");
                break;
            case 12:
                buffer.append("\\ulthdashd");
                break;
            case 13:
                buffer.append("\\uldashdd");
                break;
            case 14:
                buffer.append("\\ulthdashdd");
                break;
            case 15:
                buffer.append("\\ulwave");
                break;
            case 16:
                buffer.append("\\ulhwave");
                break;
            case 17:
                buffer.append("\\ululdbwave");
                break;
        }
    }

    /**
     * Two lower-case digits per byte, high nibble first; the mask drops the sign bits the shift
     * keeps, so byte -1 gives "ff". Null gives an empty string.
     */
    String toHex(final byte[] bytes) {
        final StringBuffer buffer = new StringBuffer();
        if (bytes != null) {
            for (int i = 0; i < bytes.length; i++) {
                final int c0 = bytes[i] >> 4 & 0xF;
                final int c1 = bytes[i] & 0xF;
                buffer.append(hexDigits[c0]).append(hexDigits[c1]);
            }
        }
        return buffer.toString();
    }

    /**
     * Replaces each non-overlapping occurrence from left to right: replace("a-b-c", "-", "+")
     * gives "a+b+c".
     */
    String replace(final String source, final String find, final String replace) {
        int offset = 0;
        int c = source.indexOf(find, offset);
        final StringBuffer buffer = new StringBuffer();
        for (; c >= 0; c = source.indexOf(find, offset)) {
            buffer.append(source.substring(offset, c));
            buffer.append(replace);
            offset = c + find.length();
        }
        buffer.append(source.substring(offset));
        return buffer.toString();
    }

    String truncateToWidth(String text, final Font font, final int horizontalAlignment, double maxWidth) {
        int width = measureWidth(font, text);
        boolean removeLeading = false;
        // Reduced like the combined alignment codes: left and justified text lose characters at
        // the end, right-aligned text at the start, centered text alternately at the end and then
        // the start. Centered "abcd" two characters too wide loses "d" and then "a".
        final int horizontalAlignment2 = horizontalAlignment < 10 ? horizontalAlignment % 3 : 3;
        int half = text.length() / 2;
        String halfText = text.substring(0, half);
        // A negative width is treated as 0, which trims the text to nothing.
        if (maxWidth < 0) {
            maxWidth = 0;
        }
        // halve the text while even the first half is too wide
        for (int halfWidth = measureWidth(font, halfText); halfWidth > maxWidth; halfWidth = measureWidth(font, halfText)) {
            // Example: for 40 characters whose first 20 are still too wide, the text becomes those
            // 20 and the probe shrinks to 10, until the probe fits.
            half /= 2;
            width = halfWidth;
            text = halfText;
            halfText = halfText.substring(0, half);
        }
        // then drop single characters from the end, the start or alternately, by alignment
        while (text.length() > 0 && width > maxWidth) {
            if (horizontalAlignment2 == 0 || horizontalAlignment2 == 3 || (horizontalAlignment2 == 1 && !removeLeading)) {
                width -= measureWidth(font, String.valueOf(text.charAt(text.length() - 1)));
                text = text.substring(0, text.length() - 1);
            }
            else if (horizontalAlignment2 == 2 || horizontalAlignment2 == 1 && removeLeading) {
                width -= measureWidth(font, String.valueOf(text.charAt(0)));
                text = text.substring(1);
            }
            else {
                break;
            }
            removeLeading = !removeLeading;
        }
        return text;
    }

    int measureWidth(final Font font, final String tempString) {
        Font tempFont = font;
        // The size is rounded through PDFUnit and back; if that makes it smaller, a font at the
        // smaller pixel size is measured instead.
        final int fontSizeInUnit = Unit.convertPixelToUnit(tempFont.getSize());
        final int fontSizeInUnit2 = PDFUnit.convertPixelToUnit(PDFUnit.convertUnitToPixel(fontSizeInUnit));
        if (fontSizeInUnit2 < fontSizeInUnit) {
            final int fontSizeInPixel = PDFUnit.convertUnitToPixel(fontSizeInUnit2);
            tempFont = FontSets.getFont(tempFont.getFontName(), tempFont.getStyle(), fontSizeInPixel);
        }
        // Measured with fractional metrics on and antialiasing off, then rounded to a whole
        // number.
        final FontRenderContext frc = new FontRenderContext(tempFont.getTransform(), false, true);
        final double width = tempFont.getStringBounds(tempString, frc).getWidth();
        return (int)Math.round(width);
    }

    void copyFile(final String source, final String des) throws IOException {
        final File srcFile = new File(source);
        RandomAccessFile srcFileStream = null;
        RandomAccessFile desFileStream = null;
        try {
            srcFileStream = new RandomAccessFile(srcFile, "r");
            final File desFile = new File(des);
            // An existing destination is deleted first, because a "rw" RandomAccessFile does not
            // shorten the file and old bytes past the new end would remain.
            if (desFile.exists()) {
                desFile.delete();
            }
            desFileStream = new RandomAccessFile(des, "rw");
            // The buffered header text goes first, encoded with encoding. The source file is
            // then appended after it in 4096-byte blocks.
            desFileStream.write(rtfBuffer.toString().getBytes(encoding));
            final byte[] bytes = new byte[4096];
            int readLen = -1;
            while ((readLen = srcFileStream.read(bytes)) != -1) {
                desFileStream.write(bytes, 0, readLen);
            }
        }
        catch (final IOException e) {
            throw e;
        }
        finally {
            if (srcFileStream != null) {
                srcFileStream.close();
            }
            if (desFileStream != null) {
                desFileStream.close();
            }
        }
    }

    /**
     * Stream counterpart of copyFile: prolog bytes first, then the body in 4096-byte blocks, then
     * the temp file is removed. The stream is left open for publish's finally block to close.
     */
    void writeTempFile() throws IOException {
        final File tempFile = new File(tempFileName);
        final RandomAccessFile tempFileStream = new RandomAccessFile(tempFile, "r");
        outputStream.write(rtfBuffer.toString().getBytes(encoding));
        final byte[] bytes = new byte[4096];
        int readLen = -1;
        while ((readLen = tempFileStream.read(bytes)) != -1) {
            outputStream.write(bytes, 0, readLen);
        }
        tempFileStream.close();
        tempFile.delete();
    }

    /**
     * Gives one level's y contribution: page children and tables use their own y, and objects with
     * no start position give their y minus the parent's start position. Continued sections count
     * from their start within a type 45 parent or an embedded type 33 subreport, and anything else
     * gives 0. Example: y 500 under a parent that starts at 300 gives 200.
     */
    int getY (final JRVisiableResult result, int y) {
      if (result.getParent() instanceof DSPage){
        y = result.getY();
      }
      else if(result instanceof DSTable) {
        y = result.getY();
      }
      else if (result.getStartYPos() == 0){
        y = result.getY() - y;
      }
      else if ((result instanceof DSSection)){
        y = 0;
        if (result.getStartYPos() != 0) {
          int startPos = 0;
          if ((result instanceof DSSection)) {
            final JRObjectResult objResult = (JRObjectResult)((DSSection)result).getParent();
            if ((objResult.getObjectType() == 45) || ((objResult.getObjectType() == 33) && (CCUtil.getBooleanPropertyByName(result, "Embedded")))) {
              startPos = Math.max(0, ((DSSection)result).getY() - ((DSSubReport)objResult).getStartYPos());
            }
          }
          y = startPos > 0 ? startPos : 0;
        }
      }
      else {
        y = 0;
      }
      return y;
    }

    Point getAbsoluteLocation(JRVisiableResult result) {
      Containable tmp = result.getParent();
      // Walks the parents up to the page, adding each level's x and its getY contribution; a field
      // at x 100 in a section at x 200 on the page gives x 300. Each result must have a DSPage
      // ancestor, or the casts fail.
      int x = result.getX();
      int y = 0;
      int startPos = tmp instanceof JRVisiableResult ? ((JRVisiableResult)tmp).getStartYPos() : 0;
      y = getY(result, startPos);
      // accumulate offsets of all ancestors up to the page
      while (!(tmp instanceof DSPage)) {
        result = (JRVisiableResult)tmp;
        tmp = ((JRObjectResult)tmp).getParent();
        x += result.getX();
        startPos = tmp instanceof JRVisiableResult ? ((JRVisiableResult)tmp).getStartYPos() : 0;
        y += getY(result, startPos);
      }
      return new Point(x, y);
    }

    /*
     * The exporter's steps under the names the other parts of this class call them by.
     */
    String shapeToRtf(ShapeInfo shape) {
        // Builds the markup for a queued shape at the time writePage writes it.
        return buildShapeFromInfo(shape);
    }

    /**
     * Keeps the shape to be written after the page's objects.
     */
    void writeShapeInfo(ShapeInfo shape) {
        shapeInfos.addElement(shape);
    }

    /**
     * Ends a page of an evaluation result with the evaluation mark.
     */
    void writePageEnd() {
        writeWatermark();
    }

    private void writeParagraphText(DSParagraphText text) {
        addParagraphText(text);
    }

    private void writeRender(Render render, JRVisiableResult parent) throws IOException {
        addRender(render, parent);
    }

    /**
     * Writes a picture floating in a paragraph, after the paragraph's other content.
     */
    private void writeFloatPicture(DSPicture picture) throws IOException {
        writeObject(picture);
    }

    /**
     * A font size in report units as RTF half-points: 12 pt gives 24.
     */
    int toRtfFontSize(int size) {
        // Converts at 72 per inch, giving points, then doubles the result.
        return Unit.convertUnitToPixel(size, 72) * 2;
    }

    int getFontSizeValue(int size) {
        return toRtfFontSize(size);
    }

    int convertFontSize(int size) {
        return toRtfFontSize(size);
    }

    int getFontMode(JRVisiableResult result) {
        return layerForResult(result);
    }

    /**
     * Starts the frame a positioned container's objects are placed in.
     */
    private void writeFrameStart(DSContainer container) {
        writePictureFrame(Unit.convertUnitToPixel(container.getWidth(), 1440),
                Unit.convertUnitToPixel(container.getHeight(), 1440));
    }

    private void beginChildren(DSContainer container) {
        // Text objects open the same frame that positioned containers use.
        writeFrameStart(container);
    }

    private void writeRowEnd(DSContainer container) {
        // A subreport row is closed with the same markup that row-layout sections use.
        writeNestedRow(container);
    }

    /**
     * Closes a positioned filled box: its borders are drawn over its content.
     */
    private void closeFilledBox(JRVisiableResult box) {
        writeBorders(box);
    }
}
