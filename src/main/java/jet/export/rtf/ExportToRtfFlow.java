package jet.export.rtf;

import com.mirevo.util.JRLog;
import guitools.toolkit.Unit;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import jet.Env;
import jet.JRStopEngineException;
import jet.JResource;
import jet.datastream.CommEnumeration;
import jet.datastream.Communicator;
import jet.datastream.DSBody;
import jet.datastream.DSChartPlatform;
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
import jet.datastream.DSTableObject;
import jet.datastream.DSTabular;
import jet.datastream.DSTabularCell;
import jet.datastream.DSTextBox;
import jet.datastream.DSTextObj;
import jet.datastream.DataStream;
import jet.datastream.JRObjectResult;
import jet.datastream.JRVisiableResult;
import jet.export.util.CCUtil;
import jet.export.util.ImageEngine;
import jet.util.FontSets;

public class ExportToRtfFlow extends RTFExporter {
    private static final Toolkit toolkit = Toolkit.getDefaultToolkit();

    public static final String EXP = ".rtf";

    private static final int[] shapeTypeCodes = {20, 1, 2, 3, 19, 202, 75, 24};

    public static final String[] NEWBORDERWIDTH = {"border-top-width", "border-left-width",
            "border-bottom-width", "border-right-width"};

    public static final String[] NEWBORDERCOLOR = {"border-top-color", "border-left-color", "border-bottom-color", "border-right-color"};

    private static final String[] borderLineNames = {"TopLine", "LeftLine", "BottomLine",
            "RightLine"};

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
    private static final String[] alignmentCodes = {"\\ql",
            "\\qc",
            "\\qr",
            "\\qj"};

    public static final int CENTER_X = 2;
    public static final int CENTER_Y = 1;
    public static final int DELTA_X = 3;
    public static final int DELTA_Y = 2;

    public static final int TOP_LINE = 20;
    public static final int BOTTOM_LINE = 12;
    public static final String EVAL = "JReport Evaluation Copy";
    public static final String CONTACT = new StringBuffer().append("to purchase contact ").append(JResource.getMessage("Sale")).toString();
    public static final String PHONE = new StringBuffer().append(JResource.getMessage("SalePhone")).append(" / ").append(JResource.getMessage("homeURL")).toString();
    public static final String EVALFONT = "*ArialNarrow";
    public static final Font FT = FontSets.getFont(EVALFONT, 0, 20);
    public static final Font FB = FontSets.getFont(EVALFONT, 0, 12);
    public static final FontMetrics FMT = getFontMetrics(FT);
    public static final FontMetrics FMB = getFontMetrics(FB);
    /**
     * The metrics are multiplied by 20, the number of twips per point.
     */
    public static final int TH = FMT.getHeight() * 20;
    public static final int BH = FMB.getHeight() * 20;
    public static final int TW = FMT.stringWidth(EVAL) * 20;
    public static final int BW1 = FMB.stringWidth(CONTACT) * 20;
    public static final int BW2 = FMB.stringWidth(PHONE) * 20;

    public static final Color DEF_COLOR = Color.cyan;

    public static final int LINE_SPACEING = 280;
    private static final char[] hexDigits = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };

    private static final String[] fontStyleCodes = {"\\b", "\\i", "\\strike", "\\ul"};
    private static final int twipsPerPixel = Unit.convertPixelToUnit(1, 1440);
    private static final Hashtable fontNameMap = new Hashtable();

    private String outputFileName;
    private String tempFileName;
    private String encoding;
    private String tempPath;
    private boolean append;
    private boolean background;
    private boolean black;
    private boolean textStarted;
    private Communicator communicator;
    private PrintWriter writer;
    private StringBuffer rtfBuffer;
    private StringBuffer fontTable;
    private StringBuffer colorTable;
    private Hashtable usedFonts;
    private Hashtable fontIndexes;
    private Vector shapeInfos;
    private int currentFontIndex;
    private int nextColorIndex;
    private int deleteState;
    private int paragraphFlags;
    private int elementIndex;
    private int elementCount;
    private int pageWidth;
    private int pageHeight;
    private int errorCode;
    private int existsCount;
    private int fillColorState;
    private int fillRectState;
    private int defaultTab;
    private int alignmentState;
    private int inSection;
    private int topMargin;
    private int leftMargin;
    private int rightMargin;
    private int bottomMargin;
    private int headerSpace;
    private int footerSpace;
    private BufferedOutputStream outputStream;
    private ImageEngine imageEngine;

    static {
        // Java logical and PostScript font names are mapped to installed Windows font names. The
        // map is static and shared by all exporters.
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
        this.tempPath = Env.temporaryPath;
        // fileName must not be null. The suffix check is case-sensitive, so "a.RTF" becomes
        // "a.RTF.rtf".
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
        // This constructor leaves outputFileName null, and publish uses that to send the result to
        // the stream.
        this.outputStream = new BufferedOutputStream(stream);
        this.append = append;
        this.tempPath = Env.temporaryPath;
    }

    /*
     * Initiate class itself.
     */
    private void init() throws FileNotFoundException, UnsupportedEncodingException {
        shapeInfos = new Vector();
        usedFonts = new Hashtable();
        fontIndexes = new Hashtable();
        // Index 0 is reserved for Times New Roman, matching \f0 in the font table and \deff0 in
        // the header.
        fontIndexes.put("Times New Roman", new Integer(0));

        rtfBuffer = new StringBuffer(256);
        fontTable = new StringBuffer("{\\fonttbl{\\f0\\froman\\fcharset0\\fprq2 Times New Roman;}");
        // The empty first entry makes color index 0 the automatic color, which is why
        // nextColorIndex starts at 1.
        colorTable = new StringBuffer("{\\colortbl;");
        defaultTab = -1;
        nextColorIndex = 1;
        deleteState = 1;
        paragraphFlags = 0x402;
        currentFontIndex = -1;
        inSection = 0;
        textStarted = false;
        // Cp1252 is used when the communicator gives no encoding. The same encoding drives both
        // the temp file writer and the \ansicpg code in the header.
        this.encoding = (communicator.getEncoding() != null) ? communicator.getEncoding() : "Cp1252";
        imageEngine = new ImageEngine();
        createTempFile();
    }

    /*
     * Create local temp file.
     **/
    private synchronized void createTempFile() throws FileNotFoundException, UnsupportedEncodingException {
        JRLog.indent("Create temp file");
        File file;
        // The loop repeats until the name is unused. The name is built from the hash code and the
        // current time.
        do {
            tempFileName = new StringBuffer().append(tempPath).append(File.separatorChar).append(hashCode()).append(System.currentTimeMillis()).append(".tmp").toString();
            file = new File(tempFileName);
        } while (file.exists());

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
        JRLog.indent("build RTF file.");
        if (JRLog.isTrace(4)) {
            JRLog.trace(4, 4403002);
        }

        Stack stack = new Stack();
        try {
            init();
            writeHeader();
            communicator.setResolution(Unit.getResolution());
            DataStream ds = (DataStream) communicator.getDataStream(0);
            // This flag decides whether writePageEnd runs after each page.
            background = (ds.ie() == 1);

            CommEnumeration pages = new CommEnumeration(communicator);
            DSPage page;
            int pageCount = 0;
            StringBuffer pageBuffer = new StringBuffer(64);

            while (pages.hasMoreElements()) {
                page = (DSPage) pages.nextElement();
                pageCount++;

                Rectangle pageArea = page.getPageArea();
                Rectangle printableArea = page.getPrintableArea();
                if (pageArea != null) {
                    if (!append) {
                        // In append mode the margins are not recomputed, so they keep their
                        // current values, which are zero for a new exporter.
                        topMargin = Unit.convertUnitToPixel(printableArea.y, 1440);
                        leftMargin = Unit.convertUnitToPixel(printableArea.x, 1440);

                        // The right margin is the page width minus the right edge of the printable
                        // area. For example, width 850, x 50 and printable width 750 leave 50
                        // before conversion.
                        rightMargin = Unit.convertUnitToPixel(pageArea.width - (printableArea.x
                                + printableArea.width), 1440);
                        bottomMargin = Unit.convertUnitToPixel(pageArea.height - (printableArea.y
                                + printableArea.height), 1440);
                    }

                    pageWidth = Unit.convertUnitToPixel(pageArea.width, 1440);
                    pageHeight = Unit.convertUnitToPixel(pageArea.height, 1440);
                    elementIndex = 0;
                    writePage(page, pageCount, pageBuffer);
                }
            }

            StringBuffer availableBuffer = new StringBuffer(128);
            availableBuffer.append("\\sectd");

            // After the loop, pageWidth, pageHeight and the margins hold the values of the last
            // page that had a page area.
            if (pageWidth > pageHeight) {
                availableBuffer.append("\\lndscpsxn");
            }

            availableBuffer.append("\\pgwsxn").append(pageWidth).append("\\pghsxn").append(pageHeight).append("\\marglsxn").append(leftMargin).append("\\margrsxn").append(rightMargin).append("\\margtsxn").append(topMargin + headerSpace).append("\\margbsxn").append(bottomMargin + footerSpace).append("\\linex0\\endnhere\\sectdefaultcl\\sftnbj\n");
            writer.write(availableBuffer.toString());
            // This closes the group that rtfBuffer opens with {\rtf1.
            writer.write('}');
            writer.close();

            // -1 means no default tab was set, and in that case \deftab is left out.
            if (defaultTab != -1) {
                rtfBuffer.append("\\deftab").append(defaultTab);
            }

            // append('}') changes fontTable and colorTable themselves, so all font and color
            // entries must be added before this point. init rebuilds both on every publish.
            rtfBuffer.append(fontTable.append('}').toString()).append(colorTable.append('}').toString()).append(pageBuffer.toString()).append("\n");
            // A null file name means the stream constructor was used. In that case the result is
            // written to the stream and null is returned instead of the stack.
            if (outputFileName == null) {
                // no output file: the result goes to the stream
                writeToStream();
                return null;
            }

            writeOutputFile(tempFileName, outputFileName);
            stack.push(outputFileName);
        } catch (IOException e) {
            throw e;
        } finally {
            if (outputStream != null) {
                outputStream.close();
            }
            if (imageEngine != null) {
                imageEngine.clear();
            }

            writer.close();

            File file = new File(tempFileName);
            // The temp file is removed whether publishing succeeded or failed.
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
        // This first pass sets headerSpace and footerSpace before any section settings are
        // written, because the top and bottom margins below include them. A page with no visible
        // header or footer keeps the value from an earlier page.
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
        // The page background is always taken from the first header info, whatever the page.
        Color back = communicator.getHeaderInfo(0).background;

        // The first page writes document-level paper and margin controls into pageBuffer, which is
        // placed after the font and color tables. Later pages only start a new section.
        if (pageCount == 1) {
            // Margins grow by the header and footer heights so the body starts below the header.
            // For example, topMargin 720 plus headerSpace 360 gives \margt1080.
            pageBuffer.append("{\\stylesheet").append("\\viewkind1\\viewscale100}").append("\\paperw").append(pageWidth).append("\\paperh").append(pageHeight).append("\\margl").append(leftMargin).append("\\margr").append(rightMargin).append("\\margt").append(topMargin + headerSpace).append("\\margb").append(bottomMargin + footerSpace);

            if (pageWidth > pageHeight) {
                pageBuffer.append("\\landscape");
            }

            // \viewbksp1 shows the background shape, which is filled with the report background
            // color.
            pageBuffer.append("\\viewbksp1{\\*\\background {\\shp{\\*\\shpinst\\shpleft0\\shptop0\\shpright0\\shpbottom0\\shpfhdr0\\shpbxmargin\\shpbxignore\\shpbymargin\\shpbyignore\\shpwr0\\shpwrk0\\shpfblwtxt1").append("{\\sp{\\sn shapeType}{\\sv 1}}{\\sp{\\sn fFlipH}{\\sv 0}}{\\sp{\\sn fFlipV}{\\sv 0}}").append("{\\sp{\\sn fillColor}{\\sv ").append(toShapeColor(back)).append("}}").append("{\\sp{\\sn fFilled}{\\sv 1}}{\\sp{\\sn lineWidth}{\\sv 0}}{\\sp{\\sn fLine}{\\sv 0}}{\\sp{\\sn bWMode}{\\sv 9}}{\\sp{\\sn fBackground}{\\sv 1}}{\\sp{\\sn fLayoutInCell}{\\sv 1}}}}}");

            StringBuffer availableBuffer = new StringBuffer(128);
            availableBuffer.append("\\sectd");

            if (pageWidth > pageHeight) {
                availableBuffer.append("\\lndscpsxn");
            }

            availableBuffer.append("\\pgwsxn").append(pageWidth).append("\\pghsxn").append(pageHeight).append("\\marglsxn").append(leftMargin).append("\\margrsxn").append(rightMargin).append("\\margtsxn").append(topMargin + headerSpace).append("\\margbsxn").append(bottomMargin + footerSpace).append("\\linex0\\endnhere\\sectdefaultcl\\sftnbj\n");
            writer.write(availableBuffer.toString());
        } else {
            StringBuffer availableBuffer = new StringBuffer(128);
            // The section break sits in a 1-point paragraph (\fs counts half-points), so the break
            // adds almost no height.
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
        Vector doughnut = new Vector();
        Vector fillcolor = new Vector();

        for (i = 0; i < page.size(); i++) {
            JRObjectResult obj = page.getObject(i);
            int nType = obj.getObjectType();

            //Init the alignment state;
            fillColorState = 0;
            // State is reset for each object so fill and alignment settings do not carry over from
            // the previous object.
            alignmentState = 0;
            fillRectState = 0;

            if (obj instanceof DSSection) {
                // Section objects set inSection to 1 so that their children, written through
                // writePageHeader and writeFooter, can tell they are inside a header or footer.
                inSection = 1;
                DSSection section = (DSSection) obj;
                int type = section.getObjectType();
                // At page level only visible page header (514) and page footer (517) sections are
                // written. Other section types are skipped here.
                if (type == 514 && !CCUtil.getBooleanPropertyByName(obj, "Invisible"))
                // page header section
                {
                    writePageHeader(section);
                } else if (type == 517 && !CCUtil.getBooleanPropertyByName(obj, "Invisible")) {
                    writeFooter(section);
                }
            } else {
                inSection = 0;
                writeObject(obj);

                if (nType == 16) {
                    if (nType == 22) {
                        doughnut.insertElementAt(obj, 0);
                    } else {
                        fillcolor.insertElementAt(obj, 0);
                    }

                }
            }
        }
        // Shapes collected in shapeInfos are written after every page object, from the last added
        // to the first.
        for (int i1 = shapeInfos.size(); --i1 >= 0; ) {
            ShapeInfo sh_info = (ShapeInfo) shapeInfos.elementAt(i1);
            writer.write(shapeToRtf(sh_info));
        }
        // fillcolor is filled by inserting at index 0, so walking it from the end restores page
        // order. For shapes A, B, C met in that order the vector holds [C, B, A], and this loop
        // writes A, B, then C. These shapes are also written once by writeObject above.
        for (int i1 = fillcolor.size(); --i1 >= 0; ) {
            DSShape sh_info = (DSShape) fillcolor.elementAt(i1);
            writeShape(sh_info);
        }

        Enumeration EE = doughnut.elements();

        while (EE.hasMoreElements()) {
            DSShape sh_info = (DSShape) EE.nextElement();
            writeShape(sh_info);
        }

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
            DSReference reference = (DSReference) result;
            result = reference.getRefData();
            type = result.getObjectType();
        }

        // Invisibility is checked on the resolved target, not on the reference that led to it.
        if (CCUtil.getBooleanPropertyByName(result, "Invisible")) {
            return;
        }

        // The first matching instanceof wins, so a subclass must be tested before its superclass.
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
            writeTableObject((DSTableObject) result);
        } else if (result instanceof DSTextBox) {
            writeTextBox((DSTextBox) result);
        } else if (result instanceof DSMap) {
            writeMap((DSMap) result);
        } else if (result instanceof DSTable) {
            writeTable((DSTable) result);
        } else if ((type & 0x80) == 128) {
            if (type == 128) {
                writePicture((DSPicture) result);
            } else if (type == 129) {
                writeAlternatePicture((DSPicture) result);
            }
        } else if (result instanceof DSChartPlatform) {
            if (type == 71) {
                writeChart((DSChartPlatform) result);
            }
        } else if (result instanceof DSField) {
            writeField((DSField) result);
        } else if (result instanceof DSMultiValueContainer) {
            writeContainer((DSMultiValueContainer) result);
        } else if (type == 4096) {
            writeVisibleResult((JRVisiableResult) result);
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
        // \pard\plain resets paragraph and character formatting so body formatting does not leak
        // into the footer.
        writer.write("{\\footer\\pard\\plain ");

        Point orgin = getOrigin(section);

        int originX = Unit.convertUnitToPixel(orgin.x, 1440);
        int originY = Unit.convertUnitToPixel(orgin.y, 1440);
        int width = Unit.convertUnitToPixel(section.getWidth(), 1440);
        int height = Unit.convertUnitToPixel(section.getHeight(), 1440);

        // process background
        Color backColor = CCUtil.getColorPropertyByName(section, "Background");
        // Borders are written only together with a background, so a section without a Background
        // color gets neither.
        if (backColor != null) {
            writeBackground(originX, originY, width, height, backColor);
            writeBorders(section);
        }

        Vector footList = section.getChildren();
        for (int c = 0; c < footList.size(); c++) {
            writeObject((JRObjectResult) footList.get(c));
        }
        writer.write("}");
    }

}
