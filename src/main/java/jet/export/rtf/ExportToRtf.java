/*
 * Turns a paged report result, read page by page from a Communicator, into a single RTF document.
 * Almost every report object becomes an absolutely positioned drawing shape, or an RTF table
 * nested inside a text-box shape. While rendering, the body goes to a temporary file, and the font
 * table, color table and first-page settings grow in memory, because RTF needs those tables ahead
 * of the body. publish then writes the in-memory head followed by the temporary file to the target
 * file or stream. The render methods walk the object tree recursively and share an offset stack,
 * clip fields and the z-order and shape-id counters; init must run before any of them.
 */
package jet.export.rtf;

import com.mirevo.util.JRLog;
import com.mirevo.util.loader.DynamicClassManager;

import guitools.toolkit.Offset;
import guitools.toolkit.PDFUnit;
import guitools.toolkit.Unit;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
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
import jet.datastream.DSCrossTab;
import jet.datastream.DSField;
import jet.datastream.DSGroup;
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
import jet.datastream.DSTemplatible;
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
import jet.export.util.ExportUtil;
import jet.export.util.ImageEncoder;
import jet.export.util.ImageEngine;
import jet.thinviewer.JReportBarcode;
import jet.thinviewer.JReportMap;
import jet.udo.JRObjectRender;
import jet.util.BitmapReader;
import jet.util.Containable;
import jet.util.FontSets;
import jet.util.PictureFileFormatDetector;
import jet.util.Propertiable;

/**
 * All render methods read and update the instance fields below, so calls into one instance must
 * not overlap; publish resets those fields through init, so one run's tables, counters and caches
 * start fresh.
 */
public class ExportToRtf extends RTFExporter
{
    /**
     * Extension that the path constructors append when the path lacks it; the endsWith check is
     * case-sensitive.
     */
    public static final String EXP = ".rtf";

    /**
     * Lowercase hex digits indexed by a 4-bit nibble value, used for PNG picture bytes and for the
     * two fallback bytes written after each text character.
     */
    private static final char[] HEX_DIGITS
            = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                         'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Border style property names in top, left, bottom, right order; index i lines up with
     * NEWBORDERWIDTH[i] and NEWBORDERCOLOR[i] wherever the three arrays are read in the same loop.
     */
    private static final String[] LINE_PROPERTY_NAMES
            = new String[]{"TopLine", "LeftLine", "BottomLine", "RightLine"};

    /**
     * Per-side border width names, read when reading the shared BorderWidth property throws; same
     * side order as LINE_PROPERTY_NAMES.
     */
    public static final String[] NEWBORDERWIDTH
            = new String[]{"border-top-width", "border-left-width",
                           "border-bottom-width", "border-right-width"};

    /**
     * Per-side border color names, read in the same fallback as the widths and in the same side
     * order.
     */
    public static final String[] NEWBORDERCOLOR
            = new String[]{"border-top-color", "border-left-color",
                           "border-bottom-color", "border-right-color"};

    /**
     * Paragraph alignment words indexed 0 left, 1 center, 2 right, 3 justify; callers turn an
     * ALIGN_ flag into an index with flag < 10 ? flag % 3 : 3, so ALIGN_CENTERBOTTOM (7) gives 1
     * and \qc, while ALIGN_JUSTIFYCENTER (10) gives 3 and \qj.
     */
    private static final String[] ALIGNMENT_TAGS
            = new String[]{"\\ql", "\\qc", "\\qr", "\\qj"};

    /**
     * Character format words for bold, italic, strikethrough and underline, matching styleFlags
     * slots 0 to 3 in the text writers.
     */
    private static final String[] FONT_STYLE_TAGS
            = new String[]{"\\b", "\\i", "\\strike", "\\ul"};

    /**
     * Flags 0 to 8 run row by row (top, center, bottom) and, within a row, left, center, right, so
     * flag % 3 is the horizontal position and flag / 3 the vertical one; 9 to 11 are the justified
     * top, center and bottom variants.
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
     * Default AWT toolkit, used for font metrics and to create images from raw picture bytes.
     */
    private static final Toolkit TOOLKIT = Toolkit.getDefaultToolkit();

    /**
     * Java font names that have a fixed RTF font name; resolveFontName asks FontSets for any name
     * not listed here.
     */
    private static final Hashtable FONT_NAME_MAP
            = ExportToRtf.initFontNameMap();

    public static final int CENTER_X = 2;

    public static final int CENTER_Y = 1;

    public static final int DELTA_X = 3;

    public static final int DELTA_Y = 2;

    public static final int TOP_LINE = 20;

    public static final int BOTTOM_LINE = 12;

    public static final int LINE_SPACEING = 280;

    public static final String EVAL = "JReport Evaluation Copy";

    public static final String CONTACT
            = "to purchase contact " + JResource.getMessage("Sale");

    public static final String PHONE = JResource.getMessage("SalePhone") + " / "
                                       + JResource.getMessage("homeURL");

    /**
     * Face handed to FontSets for the watermark: FT sizes the title line and FB the contact and
     * phone lines.
     */
    public static final String EVALFONT = "*ArialNarrow";

    public static Font FT = FontSets.getFont(EVALFONT, Font.PLAIN, 20);

    public static Font FB = FontSets.getFont(EVALFONT, Font.PLAIN, 12);

    /**
     * Metrics from the default toolkit that size the watermark text boxes below.
     */
    public static final FontMetrics FMT = defaultMetrics(FT);

    public static final FontMetrics FMB = defaultMetrics(FB);

    /**
     * Text color of the watermark lines drawn by renderGrid.
     */
    public static final Color DEF_COLOR = Color.cyan;

    public static final Color SPE_COLOR = Color.magenta;

    // sizes in twips
    public static final int TH = FMT.getHeight() * 20;

    public static final int BH = FMB.getHeight() * 20;

    /**
     * The factor 20 turns a point measure into twips (20 per point), so a string measuring 90
     * gives TW = 1800.
     */
    public static final int TW = FMT.stringWidth(EVAL) * 20;

    public static final int BW1 = FMB.stringWidth(CONTACT) * 20;

    public static final int BW2 = FMB.stringWidth(PHONE) * 20;

    /**
     * Drawing shape type codes written as shapeType, picked by index: 0 for lines, 1 for filled
     * rectangles, 5 for text and picture containers, and 6 for the picture inside a container.
     * buildShape uses its shapeStyle directly as the index.
     */
    private static final int[] SHAPE_TYPES
            = new int[]{
                      20, //Line
                      1,  //Rect
                      2,  //RoundRect
                      3,  //Ellipse
                      19, //Arc
                      202, //Text Box
                      75, //picture frame
                      24,
    };

    /**
     * One pixel at the 1440 scale; used as the stroke width of table and column borders.
     */
    private static final int ONE_PIXEL_UNITS
            = Unit.convertPixelToUnit(1, 1440);

    /**
     * Target path, with the .rtf extension; stays null with the stream constructors, which makes
     * publish send the result to outputStream instead.
     */
    private String outputPath;

    /**
     * Temporary file that receives the document body; created by createTempFile and deleted in
     * publish's finally block.
     */
    private String tempFilePath;

    /**
     * Charset of the temporary body writer and of the bytes of bodyText; init takes it from the
     * communicator, or uses Cp1252.
     */
    private String encodingName;

    /**
     * Directory for the temporary file; init replaces null or the literal text "null" with the
     * output file's directory.
     */
    private String tempDir;

    private Communicator communicator;

    /**
     * Writer on the temporary file; every render method that emits RTF directly writes through it.
     */
    private PrintWriter output;

    /**
     * Head of the document: the header from writeHeader, and at the end of publish the closed font
     * and color tables and the first-page settings; it is written before the temporary file's
     * content.
     */
    private StringBuffer bodyText;

    /**
     * Font table group, left open while resolveFontName adds fonts, and closed by publish.
     */
    private StringBuffer fontTable;

    /**
     * Color table group, opened with an empty first entry so added colors start at index 1; closed
     * by publish.
     */
    private StringBuffer colorTable;

    /**
     * Color to its color table index; filled lazily by colorIndex(Color), so equal colors share
     * one entry.
     */
    private Hashtable colorIndex;

    /**
     * Resolved font name to its font table index; init presets index 0 as Times New Roman.
     */
    private Hashtable fontIndex;

    /**
     * PropertyInfo per template, reused by renderText and renderParagraphText while the template
     * reports no changed font property.
     */
    private Hashtable propertyCache;

    /**
     * Printable area of the current page, read to compute the margins.
     */
    private Rectangle printableArea;

    /**
     * Border rectangles recorded by tableArea and written as shapes after the column fills;
     * renderPage replaces it with an empty vector for each page.
     */
    private Vector shapeInfos;

    /**
     * Stack of accumulated Offsets. The bottom entry is the (0,0) origin pushed by publish, and
     * each container pushes its own on entry and pops it on exit, so the top belongs to the
     * container being rendered.
     */
    private Stack offsetStack;

    /**
     * Next free font table index; starts at 1 because 0 is preset.
     */
    private int nextFontIndex;

    /**
     * Next free color table index; starts at 1 because entry 0 is the empty first entry.
     */
    private int nextColorIndex;

    /**
     * Value for the next \shplid; starts at 1026 and is only ever incremented, so ids stay
     * distinct across pages.
     */
    private int shapeId;

    /**
     * Value for the next \shpz. Each emitted shape takes the next value, so shapes written later
     * stack above earlier ones; publish resets it to 0 at every page after the first.
     */
    private int shapeZ;

    /**
     * Written as \shpfhdr on the positioned shapes.
     */
    private int headerFlag;

    /**
     * Twip size of the tabular cell whose children are being rendered, set together with
     * insideCell; renderTableObject caps its size to these values, and renderCrossTab uses them as
     * its size.
     */
    private int clipWidth;

    private int clipHeight;

    /**
     * Bottom edge, in report units, that a text box imposes on its children; -1 (any value not
     * above 0) means no clipping.
     */
    private int clipBottom;

    /**
     * Current page size in twips, set per page by publish and read by the section settings and the
     * watermark loop.
     */
    private int pageWidth;

    private int pageHeight;

    /**
     * When true, the margins written for every page stay 0.
     */
    private boolean omitMargins;

    /**
     * Read by renderPage to decide whether renderGrid runs.
     */
    private boolean hasGrid;

    /**
     * True while a tabular cell's children render, so nested tables and crosstabs fit inside the
     * cell.
     */
    private boolean insideCell;

    /**
     * Destination for the stream constructors; publish closes it in its finally block.
     */
    private BufferedOutputStream outputStream;

    /**
     * Produces images for pictures and non-text renders; init creates it at resolution 96 for each
     * run, and publish clears it at the end.
     */
    private ImageEngine imageEngine;

    /**
     * File export that keeps the page margins.
     */
    public ExportToRtf(Communicator comm, String path)
    {
        this(comm, path, false);
    }

    /**
     * Adds .rtf unless the path already ends with it: "report" becomes "report.rtf", but
     * "report.RTF" becomes "report.RTF.rtf" because the check is case-sensitive.
     */
    public ExportToRtf(Communicator comm, String path, boolean omitMargins)
    {
        this.communicator = comm;
        this.tempDir = Env.temporaryPath;
        this.outputPath = path.endsWith(EXP) ? path : path + EXP;
        this.omitMargins = omitMargins;
    }

    /**
     * Stream export that keeps the page margins; outputPath stays null, which selects the stream
     * branch of publish.
     */
    public ExportToRtf(Communicator comm, OutputStream stream)
    {
        this(comm, false, stream);
    }

    /**
     * The boolean sets omitMargins, so true drops the margins, as in the path constructor.
     */
    public ExportToRtf(Communicator comm,
                       boolean margins,
                       OutputStream stream)
    {
        this.communicator = comm;
        // Buffered so that copyTempToOutput's 4096-byte block writes do not reach the caller's
        // stream one by one.
        this.outputStream = new BufferedOutputStream(stream);
        this.omitMargins = margins;
        this.tempDir = Env.temporaryPath;
    }

    //================================================================
    // Creates a uniquely named temporary file in tempDir which
    // receives the document body while the pages are rendered.
    //================================================================
    synchronized void createTempFile()
            throws FileNotFoundException, UnsupportedEncodingException
    {
        File newFile = null;
        while (true)
        {
            // Name built from the instance hash code and the current milliseconds; if a file of
            // that name exists, the loop builds a new name, which differs once the clock has moved
            // on.
            tempFilePath = tempDir + File.separatorChar + hashCode()
                           + System.currentTimeMillis() + ".tmp";
            newFile = new File(tempFilePath);
            if (!newFile.exists())
            {
                break;
            }
        }
        // The writer uses encodingName, so init must set it before this call.
        output = new PrintWriter(new OutputStreamWriter(new FileOutputStream(
                newFile), encodingName));
    }

    /**
     * Runs the whole export and returns a Stack holding the output path, or null when writing to a
     * stream. The stream is closed and the temporary file deleted even when rendering throws.
     */
    public Stack publish() throws IOException, JRStopEngineException
    {
        JRLog.indent("build RTF file.");
        if (JRLog.isTrace(4))
        {
            JRLog.trace(4, 4403002);
        }

        Stack result = new Stack();

        try
        {
            //init local var.
            init();

            //write rtf header
            writeHeader();

            communicator.setResolution(Unit.getResolution());

            // when set, the evaluation copy text is drawn on each page
            hasGrid = (((DataStream) communicator.getDataStream(0)).getEvaluationMode() == 1);

            //push initial offset
            offsetStack.push(new Offset(0, 0));

            //enumerate all the DSPages
            int pageNumber = 0;
            new CommEnumeration(communicator);

            StringBuffer tempBuf = new StringBuffer(64); //holds paper settings and page background
            // Margins in twips; they stay 0 when omitMargins is set.
            int marginTop = 0;
            int marginBottom = 0;
            int marginLeft = 0;
            int marginRight = 0;
            // Pages are pulled one at a time from the communicator, and each is rendered
            // completely before the next is read.
            CommEnumeration commEnum1 = new CommEnumeration(communicator);
            while (commEnum1.hasMoreElements())
            {
                DSPage dsPage = (DSPage) commEnum1.nextElement();
                pageNumber++;
                Rectangle  pageArea = dsPage.getPageArea();
                this.printableArea = dsPage.getPrintableArea();
                //build page break depends on the margins
                if (!omitMargins)
                {
                    // The right and bottom margins are the gaps between the printable area's far
                    // edges and the page edges: a page 100 units wide, with printable x 10 and
                    // width 80, leaves 10 units on the right before conversion.
                    marginTop = Unit.convertUnitToPixel(printableArea.y, 1440);
                    marginLeft = Unit.convertUnitToPixel(printableArea.x, 1440);
                    marginRight =
                            Unit.convertUnitToPixel((pageArea.width -
                                    (printableArea.x + printableArea.
                                     width)), 1440);
                    marginBottom =
                            Unit.convertUnitToPixel((pageArea.height -
                                    (printableArea.y + printableArea.
                                     height)), 1440);

                }
                // Page size in twips; a page wider than it is tall also gets the landscape word.
                pageWidth = Unit.convertUnitToPixel(pageArea.width, 1440);
                pageHeight = Unit.convertUnitToPixel(pageArea.height, 1440);

                // Background color of the first header, used for the document background shape.
                Color bgColor = communicator.getHeaderInfo(0).background;
                // Pages after the first close the current section and open a new one with their
                // own size and margins, so mixed page sizes are kept; the first page's settings go
                // to the document-level words in tempBuf instead.
                if (pageNumber != 1)
                {
                    StringBuffer sectSb = new StringBuffer(128); //for the end-of-section codes
                    // The break sits in its own group at \fs2 (1 point), so its paragraph mark
                    // adds little height.
                    sectSb.append("{\\fs2 \\sect}\n");
                    sectSb.append("\\sectd");
                    if (pageWidth > pageHeight)
                    {
                        sectSb.append("\\lndscpsxn");
                    }
                    sectSb.append("\\pgwsxn").append(pageWidth);
                    sectSb.append("\\pghsxn").append(pageHeight);
                    sectSb.append("\\marglsxn").append(marginLeft);
                    sectSb.append("\\margrsxn").append(marginRight);
                    sectSb.append("\\margtsxn").append(marginTop);
                    sectSb.append("\\margbsxn").append(marginBottom);
                    sectSb.append("\\linex0");
                    sectSb.append("\\endnhere\\sectdefaultcl\\sftnbj\n");

                    output.write(sectSb.toString());
                    // Z-order restarts at 0 for each new section.
                    shapeZ = 0;
                }
                else
                {
                    // Document-level paper size and margins come from the first page. tempBuf is
                    // appended after the font and color tables, the order RTF uses for these
                    // header groups.
                    tempBuf.append("{\\stylesheet")
                            .append("\\viewkind1\\viewscale100}")
                            .append("\\paperw").append(pageWidth).
                            append("\\paperh").append(pageHeight).
                            append("\\margl").append(marginLeft).
                            append("\\margr").append(marginRight).
                            append("\\margt").append(marginTop).
                            append("\\margb").append(marginBottom);
                    if (pageWidth > pageHeight)
                    {
                        tempBuf.append("\\landscape");
                    }
                    // Page background: a full-page filled rectangle flagged as the background,
                    // colored with the header background, which colorToString writes as white when
                    // null.
                    tempBuf.append("\\viewbksp1{\\*\\background {\\shp{\\*\\shpinst");
                    tempBuf.append("\\shpleft0\\shptop0\\shpright0\\shpbottom0");
                    tempBuf.append("\\shpfhdr0\\shpbxmargin\\shpbxignore\\shpbymargin\\shpbyignore");
                    tempBuf.append("\\shpwr0\\shpwrk0\\shpfblwtxt1");
                    tempBuf.append("{\\sp{\\sn shapeType}{\\sv 1}}");
                    tempBuf.append("{\\sp{\\sn fFlipH}{\\sv 0}}");
                    tempBuf.append("{\\sp{\\sn fFlipV}{\\sv 0}}");
                    tempBuf.append("{\\sp{\\sn fillColor}{\\sv ").append(colorToString(
                            bgColor)).append("}}");
                    tempBuf.append("{\\sp{\\sn fFilled}{\\sv 1}}");
                    tempBuf.append("{\\sp{\\sn lineWidth}{\\sv 0}}");
                    tempBuf.append("{\\sp{\\sn fLine}{\\sv 0}}");
                    tempBuf.append("{\\sp{\\sn bWMode}{\\sv 9}}");
                    tempBuf.append("{\\sp{\\sn fBackground}{\\sv 1}}");
                    tempBuf.append("{\\sp{\\sn fLayoutInCell}{\\sv 1}}");
                    tempBuf.append("}}}");

                }
                // Everything a page draws goes to the temporary file through output.
                renderPage(dsPage);
            }
            //Closing bracket "}" for body text
            output.write('}');

            // Closed here so all body bytes are flushed before the copy reads the file; the second
            // close in finally has no further effect.
            output.close();

            //close the font and color tables
            bodyText.append(fontTable.append('}').toString()).
                    append(colorTable.append('}').toString()).
                    append(tempBuf.toString());
            // Stream mode: the head and body are sent to outputStream, and null is returned
            // instead of the stack.
            if (outputPath == null)
            {
                copyTempToOutput();
                return null;
            }
            // File mode: the head is written first, the body is copied after it, and the path is
            // pushed as the result.
            copyTempToFile(tempFilePath, outputPath);
            result.push(outputPath);
        }
        finally
        {
            //cleanup
            if (outputStream != null)
            {
                // Closing flushes the buffered bytes to the caller's stream and closes that stream
                // as well.
                outputStream.close();
            }
            if (imageEngine != null)
            {
                imageEngine.clear();
            }
            // output may already be closed; closing a PrintWriter again does nothing more.
            output.close();
            // Removes the temporary file whatever happened, including after a failed render.
            File tempFile = new File(tempFilePath);
            if (tempFile.exists())
            {
                tempFile.delete();
            }
            if (JRLog.isTrace(4))
            {
                JRLog.trace(4, 4403003);
            }
            JRLog.deIndent("end of building RTF file.");
        }
        JRLog.deIndent("RTF Exporter");
        return result;
    }


    /**
     * Resets all per-run state so that each publish starts with fresh maps, tables, counters and
     * caches, then opens the temporary writer.
     */
    private void init() throws IOException, FileNotFoundException,
            UnsupportedEncodingException
    {
        shapeInfos = new Vector();
        offsetStack = new Stack();
        colorIndex = new Hashtable();
        propertyCache = new Hashtable();
        //"Times New Roman" is font 0 of the font table
        fontIndex = new Hashtable();
        fontIndex.put("Times New Roman", new Integer(0));
        bodyText = new StringBuffer();
        fontTable = new StringBuffer("{\\fonttbl{\\f0\\froman\\fcharset0\\fprq2 Times New Roman;}");
        colorTable = new StringBuffer("{\\colortbl;");
        nextFontIndex = 1;
        nextColorIndex = 1;
        // Shape ids start at 1026 and increase for every shape and picture written.
        shapeId = 1026;
        // -1 turns clipping off until a text box sets a bottom edge.
        clipBottom = -1;

        // Cp1252 when the communicator gives no encoding; this charset is used both for the
        // temporary file and for the bytes of the head.
        encodingName = communicator.getEncoding() == null ? "Cp1252" :
                communicator.getEncoding();
        imageEngine = new ImageEngine();
        // Engine images are made at 96 per inch, the same resolution renderChartPicture uses for
        // its target sizes.
        imageEngine.setResolusion(96);

        //without a temporary path the tmp file goes next to the output file
        if (tempDir == null || tempDir.equalsIgnoreCase("null"))
        {
            tempDir = (new File(outputPath)).getParent();
        }
        // Called last because it needs encodingName and tempDir, both set above.
        createTempFile();
    }

    /**
     * Renders a report body. It fills the body's background and pushes its offset, then renders
     * the children from the last index to the first. Next it draws the section backgrounds and the
     * first table's column fills, and renders the collected sections in order. The pushed offset
     * is popped at the end.
     */
    void renderBody(DSBody dsBody, int x, int y) throws IOException
    {
        int index = -1;
        DSTable dsTable = null;
        Vector children = null;
        JRObjectResult child;
        int objectType;

        Rectangle tableArea = null;
        Vector sectionList = new Vector();

        children = dsBody.getChildren();
        // Only bodies with a Background color get a fill, placed at the body's absolute point
        // shifted by x.
        if (CCUtil.getColorPropertyByName(dsBody, "Background")
            != null)
        {
            appendBackground(dsBody, x);
        }

        // Children read this top offset when computing their positions.
        offsetStack.push(new Offset((Offset)offsetStack.peek(), dsBody.getX(),
                                    getY(dsBody, y)));
        x++;
        // Walking from the last child down means the child at index 0 is written last and gets the
        // highest z-order.
        for (index = children.size(); --index >= 0;)
        {
            child = (JRObjectResult) children.get(index);
            objectType = child.getObjectType();
            // A child whose type is 8192 is treated as a DSReference; getRefData is followed until
            // a different type appears, so chains of references resolve to their final object.
            while (objectType == 8192)
            {
                child = ((DSReference) child).getRefData();
                objectType = child.getObjectType();
            }

            // Invisible children produce no output and are not collected.
            if (CCUtil.getBooleanPropertyByName(child, "Invisible"))
            {
                continue;
            }
            if (child instanceof DSSubReport)
            {
                renderSubReport((DSSubReport)child, 0, 0);
            }
            else if (child instanceof DSSection)
            {
                renderSection((DSSection)child, 0, 0);
            }
            else if (child instanceof DSCrossTab)
            {
                renderCrossTab((DSCrossTab)child);
            }
            else if (child instanceof DSTextObj)
            {
                renderTextObj((DSTextObj)child, 0, 0);
            }
            else if (child instanceof DSParagraph)
            {
                renderParagraph((DSParagraph)child, 0, 0);
            }
            else if (child instanceof DSTabular)
            {
                renderTabular((DSTabular)child, 0, 0);
            }
            else if (child instanceof DSTableObject)
            {
                renderTableObject((DSTableObject)child);
            }
            else if (child instanceof DSTextBox)
            {
                renderTextBox((DSTextBox)child, 0, 0);
            }
            else if (child instanceof DSChartPlatform)
            {
                // Only chart platforms of type 71 are painted; other chart types produce nothing
                // here.
                if (objectType == 71)
                {
                    renderPlatform((DSChartPlatform)child, 0, 0);
                }
            }
            else if ((objectType & 0x80) == 128)
            {
                // Among the types with bit 0x80 set, 128 is drawn through the image engine and 129
                // from binary column data; other values with that bit produce nothing.
                if (objectType == 128)
                {
                    renderPicture((DSPicture)child, 0, 0);
                }
                else if (objectType == 129)
                {
                    renderPictureData((DSPicture)child, 0, 0);
                }
            }
            else if (child instanceof DSField)
            {
                renderFieldContent((DSField)child, 0, 0);
            }
            else if (child instanceof DSMap)
            {
                renderMap((DSMap)child, 0, 0);
            }
            else if (objectType == 4096)
            {
                // Type 4096 goes to renderUdo, which loads a renderer class by name.
                renderUdo((JRVisiableResult)child, 0, 0);
            }
            else if (child instanceof DSMultiValueContainer)
            {
                renderMultiValue((DSMultiValueContainer)child, 0, 0);
            }

            // Sections are collected in child order (each is inserted at the front while walking
            // backwards) for the background and section passes after the loop.
            if (child instanceof DSSection)
            {
                sectionList.insertElementAt(child, 0);
                continue;
            }
            // Because the walk runs backwards, the table kept is the one with the lowest child
            // index.
            if (child instanceof DSTable)
            {
                dsTable = (DSTable) child;
            }
        }

        Vector dsTableObjs = null;
        if (dsTable != null)
        {
            // The table's fill and border use the base offset at the bottom of the stack, not this
            // body's offset.
            tableArea = tableArea(dsTable, 0, 0, (Offset) offsetStack.elementAt(0));
            dsTableObjs = dsTable.getChildren();
        }

        // Section backgrounds go out before the columns and sections, so they sit lower in the
        // z-order.
        for (index = sectionList.size(); --index >= 0;)
        {
            DSSection dsSection = (DSSection) sectionList.elementAt(index);
            renderBackground(dsSection, 0, 0);
        }

        if (dsTableObjs != null)
        {
            // Column fills and border lines inside the table area.
            renderColumns(dsTableObjs, 0, tableArea);
        }

        Object obj;
        for (Enumeration sections = sectionList.elements();
             sections.hasMoreElements(); )
        {
            obj = sections.nextElement();
            renderSection((DSSection) obj, 0, 0);
        }

        offsetStack.pop();
    }


    /**
     * Draws the container's render as text or as an image, then draws its borders on top.
     */
    private void renderMultiValue(DSMultiValueContainer mulCont,
                                  int x,
                                  int y) throws IOException
    {
        Render render = mulCont.getRender();
        renderRender(mulCont, render, x, y);
        drawBorders(mulCont, x, y);
    }

    /**
     * Renders a text box. It fills the box, then draws its paragraphs, pictures, fields and
     * multi-value children clipped to the box's bottom edge, and finally its borders. clipBottom
     * is reset to -1 afterwards so later objects are not clipped.
     */
    private void renderTextBox(DSTextBox dsTextBox, int x, int y) throws IOException
    {
        JRObjectResult child;
        int index = -1;
        int objectType;
        int[] coords = new int[4];

        Vector children = dsTextBox.getChildren();

        int dsX = dsTextBox.getX();
        int dsY = getY(dsTextBox, y);
        int dsWidth = dsTextBox.getWidth();
        int dsHeight = dsTextBox.getHeight();
        x++;
        Offset offset = (Offset) offsetStack.peek();
        // Absolute left in report units: the box's own x, plus the parent offset, plus the nesting
        // shift x.
        int recX = dsTextBox.getX() + offset.dx + x;
        int recY = getY(dsTextBox, y) + offset.dy;
        // The box's start y is passed to the children as their y; getY subtracts it from a child's
        // own y when that child's start y is 0.
        int repeatYPos = dsTextBox.getStartYPos();

        coords[0] = Unit.convertUnitToPixel(recX, 1440);
        coords[1] = Unit.convertUnitToPixel(recY, 1440);
        coords[2] = Unit.convertUnitToPixel(dsWidth, 1440);
        coords[3] = Unit.convertUnitToPixel(dsHeight, 1440);
        // The fill is drawn first, so the text and borders written later stack above it; a null
        // Background gives an unfilled shape.
        appendFillRect(coords,
                       CCUtil.
                       getColorPropertyByName(dsTextBox, "Background"));

        offsetStack.push(new Offset((Offset) offsetStack.peek(), dsX, dsY));

        // Bottom edge in report units: recY 900 and height 300 give 1200, so a child paragraph
        // text spanning 1100 to 1400 is cut to height 100, and one starting at 1250 is skipped.
        clipBottom = recY + dsHeight;
        for (index = children.size(); --index >= 0;)
        {
            child = (JRObjectResult) children.get(index);
            objectType = child.getObjectType();
            while (objectType == 8192)
            {
                child = ((DSReference) child).getRefData();
                objectType = child.getObjectType();
            }
            if (CCUtil.getBooleanPropertyByName(child, "Invisible"))
            {
                continue;
            }
            // These type checks are independent ifs, so an object matching several types is drawn
            // by each matching renderer.
            if (child instanceof DSParagraph)
            {
                renderParagraph((DSParagraph)child, x, repeatYPos);
            }
            if (child instanceof DSPicture)
            {
                renderPicture((DSPicture)child, x, repeatYPos);
            }
            if (child instanceof DSField)
            {
                renderFieldContent((DSField)child, x, repeatYPos);
            }
            if (child instanceof DSMultiValueContainer)
            {
                renderMultiValue((DSMultiValueContainer)child, x, repeatYPos);
            }
        }

        // Borders are drawn after the children so they stack above them.
        drawBorders(dsTextBox, x, y);
        clipBottom = -1;
        x--;

        // Restores the parent's offset for the siblings that follow.
        offsetStack.pop();
        offset = (Offset) offsetStack.peek();
    }

    /**
     * Writes a table object as a text-box shape at its absolute point, whose text holds an RTF
     * table with one row per non-empty, visible row of cells. The whole group is built in a buffer
     * and written at once.
     */
    private void renderTableObject(DSTableObject dsTable) throws IOException
    {
        DSTableRow dsTableRow = null;

        StringBuffer buffer = new StringBuffer();
        // absolutePoint walks the parent chain, so this position does not depend on the offset
        // stack.
        Point absolutePoint = absolutePoint(dsTable);
        int parentX = Unit.convertUnitToPixel(absolutePoint.x, 1440);
        int parentY = Unit.convertUnitToPixel(absolutePoint.y, 1440);
        int parentWidth = Unit.convertUnitToPixel(dsTable.getWidth(), 1440);
        int parentHeight = Unit.convertUnitToPixel(dsTable.getHeight(), 1440);
        Color bgColor = CCUtil.getColorPropertyByName(dsTable,
                                                      "Background");


        // Inside a tabular cell the container is capped to the cell's size: a 5000-twip-wide table
        // in a 3000-twip cell gets a 3000-twip shape.
        if (insideCell)
        {
            if (parentWidth > clipWidth)
            {
                parentWidth = clipWidth;
            }
            if (parentHeight > clipHeight)
            {
                parentHeight = clipHeight;
            }
        }
        // With Horizontal set, each cell's left edge is taken from its parent row's x instead of
        // the cell's own x.
        boolean horizontal = CCUtil.getBooleanPropertyByName(dsTable, "Horizontal");

        // Opens the shape and its text group; appendShapeFooter below closes them, so the two
        // calls must stay paired.
        appendShapeHeader(parentX, parentY,
                          parentWidth, parentHeight,
                          0, 0, null, null, buffer);

        List rowList = dsTable.getCells();
        for (int i = 0; i < rowList.size(); i++)
        {
            List cellList = (List)rowList.get(i);
            if (cellList.size() <= 0)
            {
                continue;
            }
            DSTableCell firstCell = (DSTableCell) cellList.get(0);
            // A row's visibility is read from the first cell's parent row.
            dsTableRow = (DSTableRow)firstCell.getParent();
            if (CCUtil.getBooleanPropertyByName(dsTableRow, "Invisible"))
            {
                continue;
            }
            renderTableRow(cellList, bgColor, horizontal, buffer);
        }
        appendShapeFooter(buffer);
        output.write(buffer.toString());
    }

    /**
     * Opens a text-box shape on the given twip box and leaves four groups open (language, shape,
     * instruction and shape text), so the caller writes RTF content next and appendShapeFooter
     * closes them.
     */
    void appendShapeHeader(int baseX, int baseY,
                           int parentWidth, int parentHeight,
                           int lineStyle, int linewidth,
                           Color fillColor, Color lineColor, StringBuffer buffer)
    {
        // Unfilled when fillColor is null; colorToString then writes white as the placeholder
        // color.
        int fFilled = (fillColor == null ? 0 : 1);
        int lineWidth = (int) (Unit.convertUnitToCentimeter(linewidth)
                               * 360000.0);

        buffer.append("{\\lang1024\\langfe1024{\\shp{\\*\\shpinst");
        buffer.append("\\shpleft").append(baseX).append("\\shptop")
                .append(baseY);
        buffer.append("\\shpright").append(baseX + parentWidth);
        buffer.append("\\shpbottom").append(baseY + parentHeight);

        buffer.append("\\shpbxmargin\\shpbymargin");
        buffer.append("\\shpwr3\\shpwrk2");
        buffer.append("\\shpfblwtxt0");
        // Post-increment: this shape takes the current z and id, and the next shape gets the
        // following values.
        buffer.append("\\shpz").append(shapeZ++);
        buffer.append("\\shplid").append(shapeId++);
        buffer.append("{\\sp{\\sn shapeType}{\\sv ")
                .append(SHAPE_TYPES[5]).
                append("}}");
        buffer.append("{\\sp{\\sn dxTextLeft}{\\sv 0}}");
        buffer.append("{\\sp{\\sn dyTextTop}{\\sv 0}}");
        buffer.append("{\\sp{\\sn dxTextRight}{\\sv 0}}");
        buffer.append("{\\sp{\\sn dyTextBottom}{\\sv 0}}");
        buffer.append("{\\sp{\\sn fFlipH}{\\sv 0}}");
        buffer.append("{\\sp{\\sn fFlipV}{\\sv 0}}");
        buffer.append("{\\sp{\\sn fFitTextToShape}{\\sv 1}}");
        buffer.append("{\\sp{\\sn fRecolorFillAsPicture}{\\sv 0}}");
        buffer.append("{\\sp{\\sn posrelh}{\\sv 0}}{\\sp{\\sn posrelv}{\\sv 0}}");
        buffer.append("{\\sp{\\sn fLayoutInCell}{\\sv 1}}");
        buffer.append("{\\sp{\\sn fillColor}{\\sv ")
                .append(colorToString(fillColor)).
                append("}}");
        buffer.append("{\\sp{\\sn fFilled}{\\sv ").append(fFilled).append("}}");
        appendLineStyle(buffer, lineStyle, lineWidth, lineColor);
        buffer.append("{\\shptxt");
    }

    /**
     * Ends the shape text with an empty paragraph, then closes the four groups opened by
     * appendShapeHeader.
     */
    void appendShapeFooter(StringBuffer buffer)
    {

        buffer.append("\\pard\\ql\\li0\\ri0\\widctlpar\\aspalpha\\aspnum\\faauto\\adjustright\\rin0\\lin0\\itap0 {\\par }");
        buffer.append("}}}}").append("\n");
    }


    /**
     * Writes one RTF table row: the row definition, then each visible cell's properties and
     * content through renderTableCell, then \row.
     */
    private void renderTableRow(List cellList, Color bgColor,
                                boolean horizontal,
                                StringBuffer buffer) throws IOException
    {
        DSTableRow dsTableRow = null;
        DSTableCell dsTableCell = null;
        Color cellColor = null;

        // The row starts 5 twips to the left, matching the 5 twips each \cellx takes off the
        // cell's right edge.
        buffer.append("\\trowd\\trgaph0\\trleft-5");
        for (int i = 0; i < cellList.size(); i++)
        {
            dsTableCell = (DSTableCell) cellList.get(i);
            dsTableRow = (DSTableRow) dsTableCell.getParent();
            // The first cell's height sets the row height; the minus sign makes it an exact height
            // instead of a minimum.
            if (i == 0 && buffer != null)
            {
                buffer.append("\\trrh-").
                        append(Unit.convertUnitToPixel(dsTableCell.getHeight(),
                        1440));
                buffer.append("\\trftsWidth1\\trftsWidthB3\\trftsWidthA3");
            }
            // The row's Background wins over the table's; a cell's own Background, checked in
            // renderTableCell, wins over both.
            cellColor = (CCUtil.getColorPropertyByName(dsTableRow,
                                                       "Background") == null ? bgColor :
                         CCUtil.getColorPropertyByName(dsTableRow,
                                                       "Background"));
            // An invisible cell gets no definition and no \cell, so the row ends up with fewer
            // cells.
            if (CCUtil.getBooleanPropertyByName(dsTableCell,
                                                "Invisible"))
            {
                continue;
            }
            renderTableCell(dsTableCell, cellColor, horizontal, buffer);
        }
        buffer.append("{\\row}\n");
    }

    /**
     * Emits one cell: vertical alignment, up to four borders, width, horizontal alignment and
     * shading, and the right edge. Then, inside a group, it writes the cell's fields, charts and
     * pictures in order of x.
     */
    private void renderTableCell(DSTableCell dsCell, Color bgColor,
                                 boolean horizontal,
                                 StringBuffer buffer) throws IOException
    {
        JRVisiableResult parent = (JRVisiableResult) (dsCell.getParent());
        int dsCellX;
        if (horizontal)
        {
            dsCellX = Unit.convertUnitToPixel(parent.getX(), 1440);
        }
        else
        {
            dsCellX = Unit.convertUnitToPixel(dsCell.getX(), 1440);
        }
        int dsCellWidth = Unit.convertUnitToPixel(dsCell.getWidth(), 1440);
        // One Alignment flag drives both the vertical and the horizontal alignment of the cell.
        int entry = CCUtil.getIntPropertyByName(dsCell, "Alignment");
        // set vertical alignment for every cell
        if ((entry >= 0 && entry <= 2) || entry == ALIGN_JUSTIFYTOP)
        {
            // Flags 0 to 2 and 9 are the top row of the flag grid.
            buffer.append("\\clvertalt");
        }
        else if (((entry > 5) && (entry <= 8)) || entry == ALIGN_JUSTIFYBOTTOM)
        {
            // Flags 6 to 8 and 11 put the content at the bottom.
            buffer.append("\\clvertalb");
        }
        else
        {
            // Every other value, including 3 to 5, 10 and values out of range, is centered
            // vertically.
            buffer.append("\\clvertalc");
        }
        //border info for top
        if (CCUtil.getIntPropertyByName(dsCell, "TopLine") != 0)
        {
            // A nonzero TopLine picks the style through borderStyleName. The width comes from the
            // side's own property converted to twips, and the color index from colorIndex, which
            // adds unseen colors to the table.
            buffer.append("\\clbrdrt");
            buffer.append("\\brdr").
                    append(borderStyleName(CCUtil.getIntPropertyByName(
                    dsCell, "TopLine")));
            buffer.append("\\brdrw").
                    append(Unit.convertUnitToPixel(
                    CCUtil.getIntPropertyByName(dsCell,
                                                NEWBORDERWIDTH[0]), 1440));
            Color borderColor = CCUtil.getColorPropertyByName(dsCell,
                    NEWBORDERCOLOR[0]);
            buffer.append("\\brdrcf").append(colorIndex(borderColor));
        }
        //border info for left
        if (CCUtil.getIntPropertyByName(dsCell, "LeftLine") != 0)
        {
            // Same pattern for the left side, reading index 1 of the per-side arrays.
            buffer.append("\\clbrdrl");
            buffer.append("\\brdr").
                    append(borderStyleName(CCUtil.getIntPropertyByName(
                    dsCell, "LeftLine")));
            buffer.append("\\brdrw").
                    append(Unit.convertUnitToPixel(
                    CCUtil.getIntPropertyByName(dsCell,
                                                NEWBORDERWIDTH[1]), 1440));
            Color borderColor = CCUtil.getColorPropertyByName(dsCell,
                    NEWBORDERCOLOR[1]);
            buffer.append("\\brdrcf").append(colorIndex(borderColor));
        }
        //border info for bottom
        if (CCUtil.getIntPropertyByName(dsCell, "BottomLine") != 0)
        {
            // Same pattern for the bottom side, index 2.
            buffer.append("\\clbrdrb");
            buffer.append("\\brdr").
                    append(borderStyleName(
                    (CCUtil.getIntPropertyByName(dsCell,
                                                 "BottomLine"))));
            buffer.append("\\brdrw").
                    append(Unit.convertUnitToPixel(
                    CCUtil.getIntPropertyByName(dsCell,
                                                NEWBORDERWIDTH[2]), 1440));
            Color borderColor = CCUtil.getColorPropertyByName(dsCell,
                    NEWBORDERCOLOR[2]);
            buffer.append("\\brdrcf").append(colorIndex(borderColor));
        }
        //border info for right
        if (CCUtil.getIntPropertyByName(dsCell, "RightLine") != 0)
        {
            // Same pattern for the right side, index 3.
            buffer.append("\\clbrdrr");
            buffer.append("\\brdr").
                    append(borderStyleName(CCUtil.getIntPropertyByName(
                    dsCell, "RightLine")));
            buffer.append("\\brdrw").
                    append(Unit.convertUnitToPixel(
                    CCUtil.getIntPropertyByName(dsCell,
                                                NEWBORDERWIDTH[3]), 1440));
            Color borderColor = CCUtil.getColorPropertyByName(dsCell,
                    NEWBORDERCOLOR[3]);
            buffer.append("\\brdrcf").append(colorIndex(borderColor));
        }
        //horizontal alignment
        int alignCode = entry < 10 ? (entry % 3) : 3;
        // Horizontal tag from the same flag: Alignment 4 gives 4 % 3 = 1 and \qc; 10 and 11 give 3
        // and \qj.
        buffer.append("\\cltxlrtb\\clftsWidth3\\clwWidth").append(
                dsCellWidth).append("\\clshdrawnil").append(ALIGNMENT_TAGS[
                alignCode]);

        Color cellColor = CCUtil.getColorPropertyByName(dsCell,
                "Background");

        // The cell's Background comes first, then the color passed in from the row or table; with
        // neither, the cell is left unshaded.
        if (cellColor != null)
        {
            buffer.append("\\clcbpat").append(colorIndex(cellColor));
        }
        else if (bgColor != null)
        {
            buffer.append("\\clcbpat").append(colorIndex(bgColor));
        }
        // Right edge of the cell: for a cell at x 0 that is 1440 twips wide, this writes
        // \cellx1435.
        buffer.append("\\intbl\\cellx").append(dsCellX + dsCellWidth - 5);

        buffer.append(" ");
        Vector objs = dsCell.getChildren();

        buffer.append("{");

        //sort objs by x.
        for (int i = 0; objs.size() > 1 && i < objs.size(); i ++)
        {
            // For each position i, any later child with a smaller x is moved in front of it and
            // becomes the new minimum, which sorts the vector returned by getChildren in place by
            // x.
            JRVisiableResult firstObj = (JRVisiableResult) objs.elementAt(i);

            for (int j = i + 1; j < objs.size(); j ++)
            {
                JRVisiableResult child = (JRVisiableResult) objs.elementAt(j);

                if (child.getX() < firstObj.getX())
                {
                    objs.remove(j);
                    objs.add(i, child);
                    firstObj = child;
                }
            }
        }

        for (int i = 0; i < objs.size(); i ++)
        {
            JRObjectResult obj = (JRObjectResult) objs.elementAt(i);
            // Fields put their text or image inline in the cell, charts become embedded pictures,
            // and other children are skipped.
            if (obj instanceof DSField)
            {
                renderField((DSField)obj, 0, 0, buffer);
            }
            else if (obj instanceof DSChartPlatform)
            {
                renderChartPicture((DSChartPlatform) obj, buffer);
            }
            else if (obj instanceof DSPicture)
            {
                appendImageFor((DSPicture) obj, buffer);
            }
        }

        // Ends the cell with \cell and closes the group opened before the content.
        buffer.append("\\e2\\cell}");
    }

    /**
     * Paints a chart into an image and appends it to a cell's buffer as an inline PNG picture, so
     * it flows with the cell text instead of sitting at an absolute position.
     */
    private void renderChartPicture(DSChartPlatform picture,
                                    StringBuffer buffer) throws IOException
    {
        Point absolutePoint = absolutePoint(picture);
        int parentX = Unit.convertUnitToPixel(absolutePoint.x, 1440);
        int parentY = Unit.convertUnitToPixel(absolutePoint.y, 1440);
        int drawWidth = picture.getWidth();
        int drawHeight = picture.getHeight();

        // Far edges in twips; they feed \picw and \pich together with fixed padding.
        int dxWrapRight = parentX + Unit.convertUnitToPixel(drawWidth - 1, 1440);
        int dyWrapBottom = parentY + Unit.convertUnitToPixel(drawHeight - 1, 1440);

        Rectangle bounds = picture.getBounds();
        // Painted on white, because a new RGB image is black wherever the chart draws nothing.
        Image image = new BufferedImage(bounds.width, bounds.height,
                                        BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, bounds.width, bounds.height);
        picture.paint(g);

        if (image != null)
        {
            // Target size at 96 per inch; if the painted bounds differ, a smoothly scaled copy
            // replaces the image.
            int actualW = Unit.convertUnitToPixel(drawWidth, 96);
            int actualH = Unit.convertUnitToPixel(drawHeight, 96);
            if (image.getWidth(null) != actualW || image.getHeight(null) !=
                actualH)
            {
                image = image.getScaledInstance(actualW, actualH,
                                                Image.SCALE_SMOOTH);
            }
            waitForImage(image);

            // A scaled instance can report size 0 until it finishes loading, so the tracker wait
            // repeats up to 200 times until either dimension becomes nonzero.
            if (actualW != 0 && actualH != 0 && image.getWidth(null) == 0 &&
                image.getHeight(null) == 0)
            {
                int counter = 0;
                while (counter++ < 200)
                {
                    if (image.getWidth(null) != 0 || image.getHeight(null) != 0)
                    {
                        break;
                    }
                    waitForImage(image);
                }
            }

            buffer.append("{{\\*\\shppict{\\pict{\\*\\picprop")
                    .append("\\shplid").append(shapeId++)
                    .append("{\\sp{\\sn shapeType}{\\sv ")
                    .append(SHAPE_TYPES[6])
                    .append("}}")
                    .append("{\\sp{\\sn pibFlags}{\\sv 2}}")
                    .append("{\\sp{\\sn fLine}{\\sv 0}}")
                    .append("{\\sp{\\sn fLayoutInCell}{\\sv 1}}}")
                    .append("{\\sp{\\sn dxWrapDistLeft}{\\sv 0}}")
                    .append("{\\sp{\\sn dxWrapDistRight}{\\sv 0}}")
                    .append("\\picscalex100\\picscaley100")
                    .append("\\piccropl0\\piccropr0\\piccropt0\\piccropb0")
                    .append("\\picw").append(dxWrapRight + 216)
                    .append("\\pich").append(dyWrapBottom + 48)
                    .append("\\pngblip ");

            ImageEncoder encoder = new ImageEncoder();
            // The PNG bytes go in as hex digits, two per byte.
            buffer.append(toHex(encoder.renderImageToPNG(image)));

            buffer.append("}}}")
                    .append("\n");
        }
    }

    /**
     * Inside a table cell, text renders become formatted character runs, and every other render
     * becomes an inline picture.
     */
    private void renderField(DSField dsField, int x, int y, StringBuffer buffer) throws IOException
    {
        Render render = dsField.getRender();
        if (render instanceof RenderText)
        {
            appendFieldText(dsField, x, y, buffer);
        }
        else
        {
            appendImageFor(dsField, buffer);
        }
    }

    /**
     * Renders a tabular object: fills its rectangle, pushes its offset, renders each visible cell
     * from the last to the first, then draws the borders over the cells.
     */
    private void renderTabular(DSTabular dsTabular, int x, int y) throws IOException
    {
        JRObjectResult child;
        int index = -1;
        int objectType;
        int[] coords = new int[4];

        dsTabular.getChildren();

        int dsX = dsTabular.getX();
        int dsY = getY(dsTabular, y);
        int dsWidth = dsTabular.getWidth();
        int dsHeight = dsTabular.getHeight();
        x++;
        Offset offset = (Offset) offsetStack.peek();
        int recX = dsTabular.getX() + offset.dx + x;
        int recY = getY(dsTabular, y) + offset.dy;
        int repeatYPos = dsTabular.getStartYPos();

        Vector children = dsTabular.getChildren();

        coords[0] = Unit.convertUnitToPixel(recX, 1440);
        coords[1] = Unit.convertUnitToPixel(recY, 1440);
        coords[2] = Unit.convertUnitToPixel(dsWidth, 1440);
        coords[3] = Unit.convertUnitToPixel(dsHeight, 1440);

        appendFillRect(coords,
                       CCUtil.
                       getColorPropertyByName(dsTabular, "Background"));
        offsetStack.push(new Offset((Offset) offsetStack.peek(), dsX, dsY));

        for (index = children.size(); --index >= 0;)
        {
            child = (JRObjectResult) children.get(index);
            objectType = child.getObjectType();
            while (objectType == 8192)
            {
                child = ((DSReference) child).getRefData();
                objectType = child.getObjectType();
            }
            if (CCUtil.getBooleanPropertyByName(child, "Invisible"))
            {
                continue;
            }
            // Each visible child is treated as a DSTabularCell; a child of any other type would
            // fail this cast.
            renderTabularCell((DSTabularCell) child, x, repeatYPos);
        }

        drawBorders(dsTabular, x, y);

        x--;

        offsetStack.pop();
        offset = (Offset) offsetStack.peek();
    }

    /**
     * Renders one tabular cell. It fills its background, pushes its offset, and sets insideCell
     * with the cell's twip size while the children render, so nested tables and crosstabs fit the
     * cell. Borders are drawn after the children.
     */
    private void renderTabularCell(DSTabularCell dsCell, int x, int y) throws
            IOException
    {
        JRObjectResult child;
        int index = -1;
        int objectType;
        int[] coords = new int[4];

        dsCell.getChildren();

        int dsX = dsCell.getX();
        int dsY = getY(dsCell, y);
        int dsWidth = dsCell.getWidth();
        int dsHeight = dsCell.getHeight();
        x++;
        Offset offset = (Offset) offsetStack.peek();
        int recX = dsCell.getX() + offset.dx + x;
        int recY = getY(dsCell, y) + offset.dy;
        int repeatYPos = dsCell.getStartYPos();

        Vector children = dsCell.getChildren();

        coords[0] = Unit.convertUnitToPixel(recX, 1440);
        coords[1] = Unit.convertUnitToPixel(recY, 1440);
        coords[2] = Unit.convertUnitToPixel(dsWidth, 1440);
        coords[3] = Unit.convertUnitToPixel(dsHeight, 1440);

        // appendBackground places the fill at the cell's absolute point plus x, and skips cells
        // without a Background.
        appendBackground(dsCell, x);

        offsetStack.push(new Offset((Offset) offsetStack.peek(), dsX, dsY));

        // The clip size is the cell's size in twips, read by renderTableObject and renderCrossTab
        // for the nested objects drawn in this loop.
        insideCell = true;
        clipHeight = coords[3];
        clipWidth = coords[2];

        for (index = children.size(); --index >= 0;)
        {
            child = (JRObjectResult) children.get(index);
            objectType = child.getObjectType();
            while (objectType == 8192)
            {
                child = ((DSReference) child).getRefData();
                objectType = child.getObjectType();
            }
            if (CCUtil.getBooleanPropertyByName(child, "Invisible"))
            {
                continue;
            }

            // Most checks here are separate ifs, so later checks still run after a match; only the
            // final field, UDO and multi-value checks form an else-if chain.
            if (child instanceof DSSubReport)
            {
                renderSubReport((DSSubReport)child, x, repeatYPos);
            }
            if (child instanceof DSCrossTab)
            {
                renderCrossTab((DSCrossTab)child);
            }
            if (child instanceof DSTableObject)
            {
                renderTableObject((DSTableObject)child);
            }
            if (child instanceof DSParagraph)
            {
                renderParagraph((DSParagraph)child, x, repeatYPos);
            }
            if (child instanceof DSTabular)
            {
                renderTabular((DSTabular)child, x, repeatYPos);
            }
            if (child instanceof DSTextBox)
            {
                renderTextBox((DSTextBox) child, x, repeatYPos);
            }
            if (child instanceof DSChartPlatform)
            {
                renderPlatform((DSChartPlatform) child, x, repeatYPos);
            }
            if ((objectType & 0x80) == 128)
            {
                if (objectType == 128)
                {
                    renderPicture((DSPicture)child, x, repeatYPos);
                }
                else if (objectType == 129)
                {
                    renderPictureData((DSPicture)child, x, repeatYPos);
                }
            }
            if (child instanceof DSField)
            {
                renderFieldContent((DSField)child, x, repeatYPos);
            }
            else if (objectType == 4096)
            {
                renderUdo((JRVisiableResult)child, 0, 0);
            }
            else if (child instanceof DSMultiValueContainer)
            {
                renderMultiValue((DSMultiValueContainer)child, 0, 0);
            }
        }

        // Cleared once the children are done, so objects rendered after this cell are no longer
        // fitted to it.
        insideCell = false;

        drawBorders(dsCell, x, y);
        x--;

        offsetStack.pop();
        offset = (Offset) offsetStack.peek();
    }

    /**
     * Draws a black line along the bottom edge of the given twip box, with width 98 and style 1,
     * which appendLineStyle draws solid.
     */
    void drawBottomLine(int baseX, int baseY, int parentWidth, int parentHeight)
    {
        output.write(lineShape(baseX, baseY + parentHeight, baseX + parentWidth,
                               baseY + parentHeight, Color.black, 98, 1));
    }

    /**
     * Draws up to four border lines around an object at its absolute point, each moved inward by
     * half its width so the stroke stays inside the box. Sections with ShowBottomLine also get a
     * fixed bottom line.
     */
    void drawBorders(JRVisiableResult vis, int x_deduct, int y)
    {
        if (CCUtil.getBooleanPropertyByName(vis, "Invisible"))
        {
            return;
        }
        int[] lines = new int[4];
        int[] widths = new int[4];
        Color[] colors = new Color[4];
        int parentX;
        int parentY;
        int parentWidth;
        int parentHeight;

        Point absolutePoint = absolutePoint(vis);
        // x_deduct is added to the left edge, moving every line right by that many twips.
        parentX = Unit.convertUnitToPixel(absolutePoint.x, 1440) + x_deduct;
        parentY = Unit.convertUnitToPixel(absolutePoint.y, 1440);
        parentWidth = Unit.convertUnitToPixel(vis.getWidth(), 1440);
        parentHeight = Unit.convertUnitToPixel(vis.getHeight(), 1440);
        int ii;
        try
        {
            // First tries the shared BorderWidth and BorderColor for all four sides.
            for (ii = 4; --ii >= 0;)
            {
                lines[ii] = CCUtil.getIntPropertyByName(vis, LINE_PROPERTY_NAMES[
                        ii]);
                widths[ii] = CCUtil.getIntPropertyByName(vis,
                        "BorderWidth");
                colors[ii] = CCUtil.getColorPropertyByName(vis,
                        "BorderColor");
            }
        }
        catch (NullPointerException npe) //per-side border properties
        {
            for (ii = 4; --ii >= 0;)
            {
                lines[ii] = CCUtil.getIntPropertyByName(vis, LINE_PROPERTY_NAMES[
                        ii]);
                widths[ii] = CCUtil.getIntPropertyByName(vis,
                        NEWBORDERWIDTH[ii]);
                colors[ii] = CCUtil.getColorPropertyByName(vis,
                        NEWBORDERCOLOR[ii]);
            }
        }

        StringBuffer buffer = new StringBuffer(256);
        // A side is drawn only when both its line style and its width are nonzero.
        if (lines[0] != 0 && widths[0] != 0)
        {
            int offset = Unit.convertUnitToPixel(widths[0], 1440) / 2;
            buffer.append(lineShape(parentX, parentY + offset,
                                    parentX + parentWidth,
                                    parentY + offset,
                                    colors[0],
                                    widths[0], lines[0]));
        }
        if (lines[1] != 0 && widths[1] != 0)
        {
            int offset = Unit.convertUnitToPixel(widths[1], 1440) / 2;
            buffer.append(lineShape(parentX + offset, parentY,
                                    parentX + offset,
                                    parentY + parentHeight,
                                    colors[1], widths[1], lines[1]));
        }
        // drawBottomLine writes straight to output, so this line lands before the buffered border
        // lines in z-order.
        if (vis instanceof DSSection
            && CCUtil.getBooleanPropertyByName(vis, "ShowBottomLine"))
        {
            drawBottomLine(parentX, parentY, parentWidth, parentHeight);
        }

        if (lines[2] != 0 && widths[2] != 0)
        {
            int offset = Unit.convertUnitToPixel(widths[2], 1440) / 2;
            buffer.append(lineShape(parentX, parentY + parentHeight - offset,
                                    parentX + parentWidth,
                                    parentY + parentHeight - offset,
                                    colors[2], widths[2], lines[2]));
        }
        if (lines[3] != 0 && widths[3] != 0)
        {
            int offset = Unit.convertUnitToPixel(widths[3], 1440) / 2;
            buffer.append(lineShape(parentX + parentWidth - offset, parentY,
                                    parentX + parentWidth - offset,
                                    parentY + parentHeight,
                                    colors[3], widths[3], lines[3]));
        }
        // All border lines are written in one call, after the optional bottom line.
        output.write(buffer.toString());
    }


    /**
     * Maps a line style to the suffix of an RTF \brdr word: 0 gives \brdrtbl (no border), 1
     * single, 2 dashed, 3 dotted, 4 dash-dot, 5 double; unknown styles fall back to single.
     */
    String borderStyleName(int lineStyle)
    {
        switch (lineStyle)
        {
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
            default:
                return "s";
        }
    }

    /**
     * Writes one paragraph text item. It works out the item's clipped box and font and fills its
     * background. Then it emits a text-box shape for each word at the word's x position, or one
     * shape for the whole text when there is no word list.
     */
    private void renderParagraphText(DSParagraphText dsText, int x, int y)
    {
        // Slots: 0 bold, 1 italic, 2 strikethrough, 3 underline, 4 size in half-points, 5
        // strikeout style, 6 underline style.
        int[] styleFlags = new int[7];
        int[] coords = new int[4];
        Color underLineColor = null;

        String dsParaText = dsText.getText();

        Offset offset = (Offset) offsetStack.peek();
        int recX = dsText.getX() + offset.dx + x;
        // The y position adds the text's own offset inside the item's box.
        int recY = (getY(dsText, y) + dsText.getTextY()) + offset.dy;
        int recWidth = dsText.getWidth();
        int recHeight = dsText.getHeight();
        // Clipped against an enclosing text box's bottom: items lying wholly below it are dropped,
        // and others are shortened.
        if (clipBottom > 0 && clipBottom < recY + recHeight)
        {
            if (clipBottom < recY)
            {
                return;
            }
            else
            {
                recHeight = clipBottom -recY;
            }
        }

        coords[0] = Unit.convertUnitToPixel(recX, 1440);
        coords[1] = Unit.convertUnitToPixel(recY, 1440);
        coords[2] = Unit.convertUnitToPixel(recWidth, 1440);
        coords[3] = Unit.convertUnitToPixel(recHeight, 1440);

        //Font
        Font font = null;

        String fontName = null;
        int fontSize = 0;
        boolean fontU = false;
        boolean fontS = false;

        PropertyInfo propertyInfo;
        DSTemplatible key = dsText.getTemplate();

        // font properties are cached per template
        if (propertyCache.containsKey(key)
            && !isPropertyChanged(dsText, "FontFace")
            && !isPropertyChanged(dsText, "Bold")
            && !isPropertyChanged(dsText, "Italic")
            && !isPropertyChanged(dsText, "FontSize")
            && !isPropertyChanged(dsText, "StrikeOut")
            && !isPropertyChanged(dsText, "Underline")
           )
        {
            // Cache hit: same template, and no font property is marked as changed by another
            // source.
            propertyInfo = (PropertyInfo) propertyCache.get(key);
        }
        else
        {

        propertyInfo = new PropertyInfo(
                    CCUtil.getStringPropertyByName(dsText, "FontFace"),
                    CCUtil.getIntPropertyByName(dsText, "FontSize"),
                    CCUtil.getBooleanPropertyByName(dsText, "Bold"),
                    CCUtil.getBooleanPropertyByName(dsText, "Italic"),
                    CCUtil.getBooleanPropertyByName(dsText, "StrikeOut"),
                    CCUtil.getBooleanPropertyByName(dsText, "Underline"));

        // Stored under the template, replacing any entry that a changed property made stale.
        propertyCache.put(key, propertyInfo);
        }

        fontS = propertyInfo.strikeOut;
        fontU = propertyInfo.underline;
        fontName = propertyInfo.fontFace;
        // For TrueType names FontSets supplies style bits (1 bold, 2 italic) that replace the Bold
        // and Italic properties; the value -1 lets the properties decide.
        int fontStyle = fontStyleFlags(fontName);
        int supersubScript = CCUtil.getIntPropertyByName(dsText, "SupersubScript");
        // Size in half-points, as \fs expects.
        fontSize = fontSizeHalfPoints(propertyInfo.fontSize);
        if (supersubScript > 0)
        {
            // Superscript and subscript text shrinks to two thirds with integer division: \fs20
            // becomes \fs13.
            fontSize = (2 * fontSize) / 3;
        }

        // Also registers the font in the font table, so appendTextRun finds its index.
        fontName = resolveFontName(fontName);

        // Strikethrough and underline also record their style codes in slots 5 and 6.
        if (fontS)
        {
            styleFlags[2] = 1;
            styleFlags[5] = CCUtil.getIntPropertyByName(dsText, "StrikeoutStyle");
        }
        if (fontU)
        {
            styleFlags[3] = 1;
            styleFlags[6] = CCUtil.getIntPropertyByName(dsText, "UnderlineStyle");
            underLineColor = CCUtil.getColorPropertyByName(dsText,
                    "UnderlineColor");
        }

        if (fontStyle != -1)
        {
            if ((fontStyle & 1) == 1)
            {
                styleFlags[0] = 1;
            }
            if ((fontStyle & 2) == 2)
            {
                styleFlags[1] = 1;
            }
        }
        else
        {

            if (propertyInfo.bold)
            {
                styleFlags[0] = 1;
            }
            if (propertyInfo.italic)
            {
                styleFlags[1] = 1;
            }
        }
        if (fontS)
        {
            styleFlags[2] = 1;
        }
        if (fontU)
        {
            styleFlags[3] = 1;
        }

        int styleFlag = 0;
        DSParagraph parent = (DSParagraph)dsText.getParent();
        // paraAlignment 3 on the parent paragraph selects the justify flag; any other value
        // selects the left flag.
        int justify = CCUtil.getIntPropertyByName(parent, "paraAlignment");
        if (justify == 3)
        {
            styleFlag = ALIGN_JUSTIFYTOP;
        }
        else
        {
            styleFlag = ALIGN_LEFTTOP;
        }

        styleFlags[4] = fontSize;

        int shapeWidth = Unit.convertUnitToPixel(dsText.getWidth());

        StringBuffer buffer = new StringBuffer();

        CCUtil.getColorPropertyByName(dsText, "Background");
        Color fgColor = CCUtil.getColorPropertyByName(dsText, "Foreground");

        //append background first
        appendBackground(dsText, x);

        Vector words = dsText.getWords();
        int[] xPositions = dsText.getWordsPosition();

        int left = coords[0];
        int width = coords[2];

        // Each word shape is one text line high.
        coords[3] = Unit.convertUnitToPixel(dsText.getTextHeight(), 1440);
        if (words.size() != 0)
        {
            for (int i = 0; i < words.size(); i++)
            {
                // Reset for each word, since the previous iteration shifted them.
                coords[0] = left;
                coords[2] = width;
                String text = (String)words.get(i);
                // Word shapes start at the word's x inside the text and narrow by the same amount:
                // left 1000, width 3000 and a word at 500 twips give a shape at 1500 that is 2500
                // wide.
                int deltaX = Unit.convertUnitToPixel(xPositions[i], 1440);
                coords[0] += deltaX;
                coords[2] -= deltaX;

                appendTextRun(buffer, text, styleFlags, font, fontName, fontSize, styleFlag, underLineColor, fgColor,
                              null, coords, new Dimension(shapeWidth, recHeight), 1, null, 0, false);
            }
        }
        else
        {
            appendTextRun(buffer, dsParaText, styleFlags, font, fontName, fontSize, styleFlag, underLineColor, fgColor,
                          null, coords, new Dimension(shapeWidth, recHeight), 1, null, 0, false);
        }

        // All word shapes go out in one write, after the background fill.
        output.write(buffer.toString());
    }

    /**
     * Renders a paragraph: fills its rectangle, pushes its offset, and renders its text items,
     * charts, pictures, fields and multi-value children from the last to the first.
     */
    private void renderParagraph(DSParagraph dsPara, int x, int y) throws IOException
    {
        JRObjectResult child;
        int index = -1;
        int objectType;
        int[] coords = new int[4];

        Vector children = dsPara.getChildren();

        int dsX = dsPara.getX();
        int dsY = getY(dsPara, y);
        int dsWidth = dsPara.getWidth();
        int dsHeight = dsPara.getHeight();
        x++;
        Offset offset = (Offset) offsetStack.peek();
        int recX = dsPara.getX() + offset.dx + x;
        int recY = getY(dsPara, y) + offset.dy;
        // The paragraph's start y is passed to its children as their y.
        int repeatYPos = dsPara.getStartYPos();

        coords[0] = Unit.convertUnitToPixel(recX, 1440);
        coords[1] = Unit.convertUnitToPixel(recY, 1440);
        coords[2] = Unit.convertUnitToPixel(dsWidth, 1440);
        coords[3] = Unit.convertUnitToPixel(dsHeight, 1440);

        appendFillRect(coords,
                       CCUtil.getColorPropertyByName(dsPara, "Background"));
        offsetStack.push(new Offset((Offset) offsetStack.peek(), dsX, dsY));

        for (index = children.size(); --index >= 0;)
        {
            child = (JRObjectResult) children.get(index);
            objectType = child.getObjectType();

            while (objectType == 8192)
            {
                child = ((DSReference) child).getRefData();
                objectType = child.getObjectType();
            }

            if (CCUtil.getBooleanPropertyByName(child, "Invisible"))
            {
                continue;
            }

            if (child instanceof DSParagraphText)
            {
                renderParagraphText((DSParagraphText)child, x, repeatYPos);
            }
            else if (child instanceof DSChartPlatform)
            {
                if (objectType == 71)
                {
                    renderPlatform((DSChartPlatform) child, x, repeatYPos);
                }
            }
            else if ((objectType & 0x80) == 128)
            {
                if (objectType == 128)
                {
                    renderPicture((DSPicture)child, x, repeatYPos);
                }
                else if (objectType == 129)
                {
                    renderPictureData((DSPicture)child, x, repeatYPos);
                }
            }

            else if (child instanceof DSField)
            {
                renderFieldContent((DSField)child, x, repeatYPos);
            }
            else if (child instanceof DSMultiValueContainer)
            {
                renderMultiValue((DSMultiValueContainer)child, 0, 0);
            }
        }
        x--;

        offsetStack.pop();
        offset = (Offset) offsetStack.peek();
    }

    /**
     * Renders one page in a fixed layer order: section backgrounds, table column fills, recorded
     * table borders, background shapes, bodies, sections, line shapes and, when hasGrid is set,
     * the watermark. Shapes written later sit higher in the z-order, so this order decides what
     * covers what.
     */
    void renderPage(DSPage dsPage) throws IOException
    {
        DSTable dsTable = null;
        Rectangle tableArea = null;
        Vector tableObjs = null;
        Object obj;
        Vector backgrounds = new Vector();
        Vector shapes = new Vector();
        Vector bodies = new Vector();
        // Border rectangles are kept per page; tableArea adds to this new vector.
        shapeInfos = new Vector();
        JRObjectResult child;
        int objectType;
        Enumeration enum1;
        Vector sectionList = new Vector();

        int i = 0;
        for (i = dsPage.size(); --i >= 0;)
        {
            child = dsPage.getObject(i);

            objectType = child.getObjectType();
            while (objectType == 8192)
            {
                child = ((DSReference) child).getRefData();
                objectType = child.getObjectType();
            }
            if (CCUtil.getBooleanPropertyByName(child, "Invisible"))
            {
                continue;
            }
            // Types with bit 0x200 are collected as sections, in page order, and cast to DSSection
            // later.
            if ((objectType & 0x200) == 512)
            {
                sectionList.insertElementAt(child, 0);
                continue;
            }
            // Types with bit 0x10 are shapes: type 22 goes to shapes, drawn last above everything
            // else, and the rest go to backgrounds, drawn before the bodies.
            if ((objectType & 0x10) == 16)
            {
                if (objectType == 22)
                {
                    shapes.insertElementAt(child, 0);
                }
                else
                {
                    backgrounds.insertElementAt(child, 0);
                }
                continue;
            }
            if (child instanceof DSBody)
            {
                bodies.insertElementAt(child, 0);
                continue;
            }
            // Other children are not drawn here, except that the table at the lowest index is
            // kept.
            if (child instanceof DSTable)
            {
                dsTable = (DSTable) child;
            }
        }

        if (dsTable != null)
        {
            // Uses the (0,0) base offset at the bottom of the stack.
            tableArea = tableArea(dsTable, 0, 0, (Offset) offsetStack.elementAt(0));
            tableObjs = dsTable.getChildren();
        }

        for (i = sectionList.size(); --i >= 0;)
        {
            DSSection section = (DSSection) sectionList.elementAt(i);
            renderBackground(section, 0, 0);
        }

        if (tableObjs != null)
        {
            renderColumns(tableObjs, 0, tableArea);
        }

        ShapeInfo shapeInfo;
        // Recorded table borders, written from the last recorded to the first.
        for (i = shapeInfos.size(); --i >= 0;)
        {
            shapeInfo = (ShapeInfo) shapeInfos.elementAt(i);
            output.write(shapeInfoString(shapeInfo));
        }

        // Background shapes, written from the last collected to the first, before the bodies so
        // the bodies cover them.
        for (i = backgrounds.size(); --i >= 0;)
        {
            renderShape((DSShape) backgrounds.elementAt(i));
        }

        for (enum1 = bodies.elements(); enum1.hasMoreElements();)
        {
            obj = enum1.nextElement();
            renderBody((DSBody) obj, 0, 0);
        }

        for (enum1 = sectionList.elements(); enum1.hasMoreElements();)
        {
            obj = enum1.nextElement();
            renderSection((DSSection) obj, 0, 0);
        }

        for (enum1 = shapes.elements(); enum1.hasMoreElements();)
        {
            obj = enum1.nextElement();
            renderShape((DSShape) obj);
        }

        // The watermark is written last, so it lies above all of the page's content.
        if (hasGrid)
        {
            renderGrid();
        }
    }

    /**
     * Text shape without border info and without word wrap; renderGrid uses it for the watermark
     * lines.
     */
    void appendTextShape(StringBuffer buffer, String text,
                         int[] styleFlags,
                         Font font,
                         String fontName, int fontSize, int justify,
                         Color linecolor,
                         Color fontColor,
                         Color bg,
                         int[] coords, Dimension rect, int rows)
    {
        appendTextRun(buffer, text, styleFlags, font, fontName, fontSize, justify, linecolor,
                      fontColor, bg, coords,
                      rect, rows, null, 0, false);

    }

    /**
     * Writes a complete text-box shape that holds one paragraph: the box from appendShapeRect and
     * the paragraph start from appendTextBody. Then comes a group with size, underline, font,
     * bold, italic, strike and color, followed by the characters. The closing braces end all five
     * groups opened along the way.
     */
    void appendTextRun(StringBuffer buffer, String text,
                       int[] styleFlags,
                       Font font,
                       String fontName, int fontSize, int justify,
                       Color linecolor,
                       Color fontColor,
                       Color bg,
                       int[] coords, Dimension rect, int rows,
                       BorderInfo borderInfo,
                       int baseWidth,
                       boolean wordWrap)
    {
        appendShapeRect(buffer, bg, coords, borderInfo, baseWidth, wordWrap);
        appendTextBody(buffer, justify, rect.height, font, fontSize, rows);

        buffer.append("\\widctlpar\\adjustright ")
                .append("{\\fs").append(styleFlags[4]);

        // Underline style comes from slot 6 through appendUnderline.
        if (styleFlags[3] == 1)
        {
            appendUnderline(buffer, styleFlags[6]); //underline
        }
        if (linecolor != null)
        {
            buffer.append("\\ulc").append(colorIndex(linecolor));
        }
        if (fontName != null)
        {
            // A font missing from fontIndex falls back to \f0, the preset Times New Roman.
            Integer nameIndex = (Integer) fontIndex.get(fontName);
            buffer.append("\\f").append(nameIndex == null ? 0 : nameIndex.intValue());
        }
        buffer.append(styleFlags[0] == 1 ? FONT_STYLE_TAGS[0] : "")
                .append(styleFlags[1] == 1 ? FONT_STYLE_TAGS[1] : "")
                .append(styleFlags[2] == 1 ? FONT_STYLE_TAGS[2] : "");

        // colorIndex registers the color first, so the lookup that follows finds an index.
        if (fontColor != null)
        {
            colorIndex(fontColor);
            buffer.append("\\cf").append(colorIndex.get(fontColor));
        }

        // Empty text still writes the shape, with an empty paragraph.
        if (text.length() > 0)
        {
            StringBuffer tmpBuffer = new StringBuffer();
            for (int i = 0; i < text.length(); i++)
            {
                char ch = text.charAt(i);
                tmpBuffer.append("\\uc2\\u").append((int)ch).append("\\'")
                    .append(HEX_DIGITS[(ch >> 12) & 0xf])
                    .append(HEX_DIGITS[(ch >> 8) & 0xf])
                    .append("\\'")
                    .append(HEX_DIGITS[(ch >> 4) & 0xf])
                    .append(HEX_DIGITS[ch & 0xf]);

            }
            buffer.append(' ').append(tmpBuffer.toString());
        }

        // Closes the character group, the shape text, the shape instruction, the shape and the
        // outer language group.
        buffer.append("\\par }}}}}\n");
    }

    /**
     * Opens a text-box shape (type SHAPE_TYPES[5]) at coords, given as left, top, width and height
     * in twips, leaving the language, shape and instruction groups open for appendTextBody.
     */
    void appendShapeRect(StringBuffer buffer, Color bg, int[] coords,
                         BorderInfo infoB, int baseWidth, boolean wordWrap)
    {
        // With border info, coords is changed in place: the left and top borders push the origin
        // in by half of baseWidth, and the width and height shrink according to which opposite
        // sides have borders.
        if (infoB != null)
        {
            // lines are indexed top, left, bottom, right
            int offset = Unit.convertUnitToPixel(baseWidth, 1440) / 2;
            if (infoB.lines[1] != 0)
            {
                coords[0] += offset;
            }
            if (infoB.lines[0] != 0)
            {
                coords[1] += offset;
            }
            if (infoB.lines[1] != 0 && infoB.lines[3] != 0)
            {
                coords[2] -= 2 * offset;
            }
            if (infoB.lines[3] != 0 && infoB.lines[1] == 0)
            {
                coords[2] -= offset;
            }
            if (infoB.lines[1] == 0 && infoB.lines[3] != 0)
            {
                coords[2] -= offset;
            }
            if (infoB.lines[0] != 0 && infoB.lines[2] != 0)
            {
                coords[3] -= 2 * offset;
            }
            if (infoB.lines[2] != 0 && infoB.lines[0] == 0)
            {
                coords[3] -= offset;
            }
            if (infoB.lines[0] == 0 && infoB.lines[2] != 0)
            {
                coords[3] -= offset;
            }
        }
        int fFilled = (bg == null ? 0 : 1);
        buffer.append("{\\lang1024\\langfe1024{\\shp{\\*\\shpinst")
                .append("\\shpleft").append(coords[0])
                .append("\\shptop").append(coords[1])
                .append("\\shpright").append(coords[2] + coords[0])
                .append("\\shpbottom").append(coords[3] + coords[1])
                .append("\\shpbxmargin\\shpbymargin")
                .append("\\shpwr2\\shpwrk0")
                .append("\\shpfblwtxt0")
                .append("\\shpz").append(shapeZ++)
                .append("\\shplid").append(shapeId++)
                .append("{\\sp{\\sn shapeType}{\\sv ")
                .append(SHAPE_TYPES[5])
                .append("}}")
                .append("{\\sp{\\sn dxTextLeft}{\\sv 0}}{\\sp{\\sn dyTextTop}{\\sv 0}}{\\sp{\\sn dxTextRight}{\\sv 0}}{\\sp{\\sn dyTextBottom}{\\sv 0}}")
                .append("{\\sp{\\sn fFitShapeToText}{\\sv 0}}");
        // WrapText 2 turns wrapping off inside the shape; with wordWrap the default wrapping
        // applies.
        if (!wordWrap)
        {
            buffer.append("{\\sp{\\sn WrapText}{\\sv 2}}");
        }
        buffer.append("{\\sp{\\sn fRecolorFillAsPicture}{\\sv 0}}")
                .append("{\\sp{\\sn fillColor}{\\sv ")
                .append(colorToString(bg))
                .append("}}")
                .append("{\\sp{\\sn fFilled}{\\sv ").append(fFilled).append("}}")
                .append("{\\sp{\\sn fLine}{\\sv 0}}")
                .append("{\\sp{\\sn fLayoutInCell}{\\sv 1}}")
                .append("{\\sp{\\sn posrelh}{\\sv 0}}{\\sp{\\sn posrelv}{\\sv 0}}");
    }

    /**
     * Opens the shape-text group with a fresh plain paragraph, its alignment tag and single line
     * spacing (\sl240 with \slmult1).
     */
    void appendTextBody(StringBuffer buffer, int justify, int height,
                        Font font,
                        int fontSize, int rows)
    {
        // Same flag-to-tag reduction as elsewhere: 4 gives \qc, and 10 or 11 give \qj.
        int alignCode = justify < 10 ? (justify % 3) : 3;
        buffer.append("{\\shptxt\\pard\\plain")
                .append(ALIGNMENT_TAGS[alignCode]);
        buffer.append("\\sl").
                append(240).
                append("\\slmult").append(1);
    }

    /**
     * Replaces every occurrence of s1 in text with s2, scanning left to right without overlaps:
     * replace("a--b", "-", "+") gives "a++b", and replace("aaa", "aa", "b") gives "ba".
     */
    String replace(String text, String s1, String s2)
    {
        int index = 0;
        int previous = 0;
        StringBuffer result = new StringBuffer();

        while ((index = text.indexOf(s1, previous)) >= 0)
        {
            result.append(text.substring(previous, index));
            result.append(s2);
            previous = index + s1.length();
        }
        result.append(text.substring(previous));
        return result.toString();
    }

    /**
     * Appends drawing properties for a line: color and on/off, dashing for styles 2 to 4, double
     * for style 5, and the width in EMU (360000 per centimetre), doubled for double lines.
     */
    void appendLineStyle(StringBuffer buffer, int lineStyle, int lineWidth,
                         Color lineColor)
    {
        // No color, or style 0, turns the line off; the dashing and width properties are still
        // written after it.
        if (lineColor == null || lineStyle == 0)
        { // do not draw line (transparent)
            buffer.append("{\\sp{\\sn fLine}{\\sv 0}}");
        }
        else
        {
            buffer.append("{\\sp{\\sn lineColor}{\\sv ")
                    .append(colorToString(lineColor)).
                    append("}}");
            buffer.append("{\\sp{\\sn fLine}{\\sv 1}}");
        }
        switch (lineStyle)
        {
            case 2: //dash
                buffer.append("{\\sp{\\sn lineDashing}{\\sv 6}}");
                break;
            case 3: //dotted
                buffer.append("{\\sp{\\sn lineDashing}{\\sv 2}}");
                break;
            case 4: //dash-dot
                buffer.append("{\\sp{\\sn lineDashing}{\\sv 9}}");
                break;
            case 5: //double
                buffer.append("{\\sp{\\sn lineStyle}{\\sv 1}}");
                break;
            default:
                break;
        }
        // A width of 0.05 cm gives 18000 EMU, and 36000 for a double line.
        lineWidth = (int) (Unit.convertUnitToCentimeter(lineWidth)
                           * 360000.0);
        if (lineStyle != 5)
        {
            buffer.append("{\\sp{\\sn lineWidth}{\\sv ")
                    .append(lineWidth).
                    append("}}");
        }
        else
        {
            buffer.append("{\\sp{\\sn lineWidth}{\\sv ")
                    .append(lineWidth << 1).
                    append("}}");
        }
        buffer.append("{\\sp{\\sn posrelh}{\\sv 0}}{\\sp{\\sn posrelv}{\\sv 0}}");
    }

    /**
     * Builds a positioned line shape from (x1, y1) to (x2, y2) in twips; these become the shape's
     * left, top, right and bottom, so a horizontal line has equal top and bottom. The string is
     * returned for the caller to write or buffer.
     */
    String lineShape(int x1, int y1, int x2, int y2, Color lineColor,
                     int lineWidth, int lineStyle)
    {
        StringBuffer buffer = new StringBuffer(128);
        buffer.append("\\pard\\plain \\dntblnsbdb\\nowidctlpar\\widctlpar\\adjustright \\fs10\\cgrid ")
                .append("{\\shp{\\*\\shpinst")
                .append("\\shpfhdr").append(headerFlag)
                .append("\\shpleft").append(x1)
                .append("\\shptop").append(y1)
                .append("\\shpright").append(x2)
                .append("\\shpbottom").append(y2)
                .append("\\shpbxmargin\\shpbymargin\\shpwr1")
                .append("\\shpfblwtxt0")
                .append("\\shpz").append(shapeZ++)
                .append("\\shplid").append(shapeId++)
                .append("{\\sp{\\sn shapeType}{\\sv ")
                .append(SHAPE_TYPES[0])
                .append("}}");
        appendLineStyle(buffer, lineStyle, lineWidth, lineColor);
        buffer.append("}}");
        return buffer.toString();
    }

    /**
     * Turns a recorded ShapeInfo into shape RTF through buildShape.
     */
    String shapeInfoString(ShapeInfo shapeInfo)
    {
        return buildShape(shapeInfo.x, shapeInfo.y,
                          shapeInfo.width, shapeInfo.height,
                          shapeInfo.lineColor, shapeInfo.fillColor, shapeInfo.lineStyle,
                          shapeInfo.lineWidth, shapeInfo.shapeStyle);
    }

    /**
     * Builds a shape whose type is SHAPE_TYPES[shapeStyle], with fill and line settings. Style 0
     * is handed to lineShape, which treats recWidth and recHeight as the end point's coordinates
     * rather than as sizes.
     */
    String buildShape(int x, int y, int recWidth, int recHeight,
                      Color lineColor, Color fillColor, int lineStyle, int lineWidth,
                      int shapeStyle)
    {
        if (shapeStyle == 0)
        {
            return lineShape(x, y, recWidth, recHeight, lineColor,
                             lineWidth, lineStyle);
        }
        int fFilled = (fillColor == null ? 0 : 1);
        StringBuffer buffer = new StringBuffer(128);
        buffer.append("\\pard\\plain \\dntblnsbdb\\nowidctlpar\\widctlpar\\adjustright \\fs10\\cgrid ")
                .append("{\\shp{\\*\\shpinst")
                .append("\\shpfhdr").append(headerFlag)
                .append("\\shpleft").append(x)
                .append("\\shptop").append(y)
                .append("\\shpbottom").append(y + recHeight)
                .append("\\shpright").append(x + recWidth)
                .append("\\shpbxmargin\\shpbymargin\\shpwr1")
                .append("\\shpfblwtxt0")
                .append("\\shpz").append(shapeZ++)
                .append("\\shplid").append(shapeId++)
                .append("{\\sp{\\sn shapeType}{\\sv ")
                .append(SHAPE_TYPES[shapeStyle])
                .append("}}")
                .append("{\\sp{\\sn fillColor}{\\sv ")
                .append(colorToString(fillColor))
                .append("}}")
                .append("{\\sp{\\sn fFilled}{\\sv ").append(fFilled).append("}}");

        appendLineStyle(buffer, lineStyle, lineWidth, lineColor);
        buffer.append("}}");
        return buffer.toString();
    }

    /**
     * Shortens str until its measured width fits w, keeping the side the alignment anchors: left
     * and justified text lose characters at the end, right text at the start, and centered text
     * alternately at the end and the start.
     */
    String fitText(String str, Font font, int alignment, double w)
    {
        boolean trim = false;

        int len = measureText(font, str);
        int mod = alignment < 10 ? alignment % 3 : 3;
        // First halves the string while the half is still too wide, keeping the last too-wide half
        // in str and its width in len.
        String result = str.substring(0, str.length() / 2);
        // Negative widths are treated as 0.
        if (w < 0)
        {
            w = 0;
        }
        while (measureText(font, result) > w)
        {
            len = measureText(font, result);
            str = result;
            result = str.substring(0, result.length() / 2);
        }
        // Then drops one character at a time, subtracting that character's own width: with 10-unit
        // characters, "ABCDEFGH" and w 30 halve to "ABCD" (40), and left alignment trims that to
        // "ABC" (30).
        while (str.length() > 0 && len > w)
        {
            if (mod == 3 || mod == 0 ||
                (mod == 1 && !trim))
            {
                // drop the last char
                len -=
                        measureText(font,
                                    String.valueOf(str.charAt(str.length() - 1)));
                str = str.substring(0, str.length() - 1);
            }
            else if (mod == 2 || (mod == 1 && trim))
            {
                // drop the first char
                len -= measureText(font, String.valueOf(str.charAt(0)));
                str = str.substring(1);
            }
            else
            {
                return str;
            }
            // trim flips after every drop; only centered text reads it.
            trim = !trim;
        }
        return str;
    }

    /**
     * Measures the string with a render context that has anti-aliasing off and fractional metrics
     * on, rounded to an int. When the PDFUnit round trip of the font size comes out smaller, the
     * font is rebuilt at that size first.
     */
    int measureText(Font font, String line)
    {
        int pt = Unit.convertPixelToUnit(font.getSize());
        int actualPts = PDFUnit.convertPixelToUnit(PDFUnit.convertUnitToPixel(pt));

        if (actualPts < pt)
        {
            int newSize = PDFUnit.convertUnitToPixel(actualPts);
            font = FontSets.getFont(font.getFontName(), font.getStyle(), newSize);
        }
        FontRenderContext frc = new FontRenderContext(font.getTransform(), false, true);
        int width = (int) Math.round(font.getStringBounds(line, frc).getWidth());
        return width;
    }

    /**
     * Fills the area of a report object at its absolute page position.
     *
     * @param vis the report object
     * @param x horizontal shift added to the absolute position
     */
    void appendBackground(JRVisiableResult vis, int x)
    {
        // No Background means no shape is written.
        Color bg = CCUtil.getColorPropertyByName(vis, "Background");
        if (bg != null)
        {
            Point absolutePoint = absolutePoint(vis);
            int parentX = Unit.convertUnitToPixel(absolutePoint.x, 1440);
            int parentY = Unit.convertUnitToPixel(absolutePoint.y, 1440);
            int parentWidth = Unit.convertUnitToPixel(vis.getWidth(), 1440);
            int parentHeight = Unit.convertUnitToPixel(vis.getHeight(), 1440);
            appendFill(parentX+x, parentY, parentWidth, parentHeight, bg);
        }
    }

    /**
     * Writes a filled, unlined rectangle flagged to lie behind the document text; right and bottom
     * are inclusive, so a box at 100 with width 200 spans 100 to 299.
     */
    void appendFill(int parentX, int parentY, int parentWidth,
                    int parentHeight,
                    Color color)
    {
        StringBuffer buffer = new StringBuffer(128);
        buffer.append("\\pard\\plain \\dntblnsbdb\\nowidctlpar\\widctlpar\\adjustright \\fs10\\cgrid ")
                .append("{\\shp{\\*\\shpinst")
                .append("\\shpfhdr").append(headerFlag)
                .append("\\shpleft").append(parentX)
                .append("\\shptop").append(parentY)
                .append("\\shpbottom").append(parentY + parentHeight - 1)
                .append("\\shpright").append(parentX + parentWidth - 1)
                .append("\\shpbxmargin\\shpbymargin\\shpwr1")
                .append("\\shpfblwtxt0")
                .append("\\shpz").append(shapeZ++)
                .append("\\shplid").append(shapeId++)
                .append("{\\sp{\\sn shapeType}{\\sv ")
                .append(SHAPE_TYPES[1])
                .append("}}")
                .append("{\\sp{\\sn fillColor}{\\sv ")
                .append(colorToString(color))
                .append("}}")
                .append("{\\sp{\\sn posrelh}{\\sv 0}}{\\sp{\\sn posrelv}{\\sv 0}}")
                .append("{\\sp{\\sn fLine}{\\sv 0}}")
                .append("{\\sp{\\sn fBehindDocument}{\\sv 1}}")
                .append("}}");
        output.write(buffer.toString());
    }

    /**
     * Lays out a crosstab with CTLayoutManager and writes it as an RTF table inside a text-box
     * shape at its absolute point. Rows and cells are looked up by consecutive Integer keys from
     * 0, and renderCell returns the running right edge, so each cell starts where the previous one
     * ended.
     */
    void renderCrossTab(DSCrossTab dsCrossTab) throws IOException
    {
        CrossTableRow ctRow;
        CTCell ctCell;

        Point point = absolutePoint(dsCrossTab);
        int parentX = Unit.convertUnitToPixel(point.x, 1440);
        int parentY = Unit.convertUnitToPixel(point.y, 1440);
        int parentWidth = Unit.convertUnitToPixel(dsCrossTab.getWidth(), 1440);
        int parentHeight = Unit.convertUnitToPixel(dsCrossTab.getHeight(), 1440);

        Color bgColor = CCUtil.getColorPropertyByName(dsCrossTab,
                "Background");
        boolean hasBorder = CCUtil.getBooleanPropertyByName(dsCrossTab,
                "Hasborder");
        Color borderColor = CCUtil.getColorPropertyByName(dsCrossTab,
                "BorderColor");
        int hGap = Unit.convertUnitToPixel(dsCrossTab.getHGap(), 1440);
        int vGap = Unit.convertUnitToPixel(dsCrossTab.getVGap(), 1440);
        int currentX = 0;
        Hashtable cells = null;
        Hashtable rows = null;

        StringBuffer buffer = new StringBuffer();
        CTLayoutManager manager = new CTLayoutManager(dsCrossTab);
        manager.manageLayout();
        rows = manager.getRows();

        // Inside a tabular cell, the container takes the cell's size outright.
        if (insideCell)
        {
            parentWidth = clipWidth;
            parentHeight = clipHeight;
        }

        appendShapeHeader(parentX, parentY,
                          parentWidth, parentHeight,
                          0, 0, null, null, buffer);
        for (int i = 0; i < rows.size(); i++)
        {
            // Rows must be keyed 0 to size - 1; the same applies to each row's cells below.
            ctRow = (CrossTableRow)rows.get(new Integer(i));
            cells = ctRow.getCells();
            // Each row restarts at x 0.
            currentX = 0;
            buffer.append(
                    "\\trowd\\trgaph0\\trleft-5\\trpaddfl3\\trpaddft3\\trpaddfb3\\trpaddfr3");
            for (int j = 0; j < cells.size(); j++)
            {
                ctCell = (CTCell)cells.get(new Integer(j));
                if (j == 0 && buffer != null)
                {
                    // The first cell's height becomes the row's exact height.
                    buffer.append("\\trrh-").
                            append(Unit.convertUnitToPixel(ctCell._height,
                            1440));
                    buffer.append("\\trftsWidth1\\trftsWidthB3\\trautofit1").
                            append("\n");
                }
                currentX = renderCell(ctCell, bgColor, borderColor, currentX,
                                      hGap,
                                      vGap, hasBorder, buffer);
            }
            buffer.append("{\\row}\n");
        }

        appendShapeFooter(buffer);
        output.write(buffer.toString());
    }

    /**
     * Writes one crosstab cell's definition and content, and returns currentX plus the cell's twip
     * width; a first cell 1440 wide is called with 0 and returns 1440.
     */
    private int renderCell(CTCell cell, Color bgColor, Color borderColor,
                           int currentX,
                           int hgap, int vgap, boolean hasBorder,
                           StringBuffer buffer) throws IOException
    {
        int rowSpan = cell._rowSpan;
        int colSpan = cell._colSpan;
        int width = cell._width;
        CTGridInfo parent = cell._parent;
        Color cellColor = null;
        DSField field = cell._object;
        int alignmentFlag = 5; //center-center

        int cellWidth = Unit.convertUnitToPixel(width, 1440);

        // Merge words are written only when the cell's grid info has at most one child: the head
        // of a vertical span gets \clvmgf and the cells below it \clvmrg, and likewise \clmgf and
        // \clmrg across columns.
        if (parent.getChildren().size() <= 1)
        {
            if (cell._isMergeHead && cell._rowSpan > 0)
            {
                buffer.append("\\clvmgf");
            }
            else if (rowSpan > 0)
            {
                buffer.append("\\clvmrg");
            }
            if (cell._isMergeRowHead && cell._colSpan > 0)
            {
                buffer.append("\\clmgf");
            }
            else if (colSpan > 0)
            {
                buffer.append("\\clmrg");
            }
        }

        // For a field with text, vertical and horizontal alignment are mapped to an ALIGN_ flag as
        // in renderText; empty or absent fields keep the default 5.
        if (field != null && field.toString().length() != 0)
        {
            int vAlignment = CCUtil.getIntPropertyByName(field,
                    "VerticalAlignment");
            int alignment = CCUtil.getIntPropertyByName(field,
                    "HorizontalAlignment");

            switch (vAlignment)
            {
                case 0:
                    if (alignment == 0)
                    {
                        alignmentFlag = 3;
                    }
                    else if (alignment == 2)
                    {
                        alignmentFlag = 4;
                    }
                    else if (alignment == 1)
                    {
                        alignmentFlag = 5;
                    }
                    else if (alignment == 3)
                    {
                        alignmentFlag = 10;
                    }
                    break;
                case 1:
                    if (alignment == 0)
                    {
                        alignmentFlag = 0;
                    }
                    else if (alignment == 2)
                    {
                        alignmentFlag = 1;
                    }
                    else if (alignment == 1)
                    {
                        alignmentFlag = 2;
                    }
                    else if (alignment == 3)
                    {
                        alignmentFlag = 9;
                    }

                    break;
                case 2:
                    if (alignment == 0)
                    {
                        alignmentFlag = 6;
                    }
                    else if (alignment == 2)
                    {
                        alignmentFlag = 7;
                    }
                    else if (alignment == 1)
                    {
                        alignmentFlag = 8;
                    }
                    else if (alignment == 3)
                    {
                        alignmentFlag = 11;
                    }

                    break;
                default:
                    break;
            }
        }

        // With Hasborder, all four sides are single 10-twip lines in BorderColor; otherwise every
        // side is \brdrtbl, no border.
        if (hasBorder)
        {
            buffer.append("\\clvertalc")
                    .append("\\clbrdrt")
                    .append("\\brdr");
            buffer.append("s").append("\\brdrw").append(10)
                    .append("\\brdrcf").append(colorIndex(borderColor));
            buffer.append("\\clbrdrl")
                    .append("\\brdr");
            buffer.append("s").append("\\brdrw").append(10)
                    .append("\\brdrcf").append(colorIndex(borderColor));
            buffer.append("\\clbrdrb").append("\\brdr");
            buffer.append("s").append("\\brdrw").append(10)
                    .append("\\brdrcf").append(colorIndex(borderColor));
            buffer.append("\\clbrdrr").append("\\brdr");
            buffer.append("s").append("\\brdrw").append(10)
                    .append("\\brdrcf").append(colorIndex(borderColor));
        }

        else
        {
            buffer.append("\\clvertalc")
                    .append("\\clbrdrt")
                    .append("\\brdr");
            buffer.append("tbl");
            buffer.append("\\clbrdrl")
                    .append("\\brdr");
            buffer.append("tbl");
            buffer.append("\\clbrdrb")
                    .append("\\brdr");
            buffer.append("tbl");
            buffer.append("\\clbrdrr")
                    .append("\\brdr");
            buffer.append("tbl");
        }

        int align = alignmentFlag < 10 ? (alignmentFlag % 3) : 3;

        if (field != null && field.toString().length() != 0)
        {
            // A field with neither alignment property uses Alignment, counted one higher than the
            // tag index: Alignment 2 gives index 1, i.e. \qc; Alignment 0 gives \ql.
            if (CCUtil.getPropertyByName(field, "VerticalAlignment") ==
                null &&
                CCUtil.getPropertyByName(field, "HorizontalAlignment") ==
                null)
            {
                int cellPara = CCUtil.getIntPropertyByName(field,
                        "Alignment");
                align = cellPara < 10 ? Math.max(cellPara - 1, 0) % 3 : 3;
            }
        }
        buffer.append("\\cltxlrtb\\clftsWidth3\\clwWidth").append(
                cellWidth).append("\\clshdrawnil").append(ALIGNMENT_TAGS[align]);

        // The grid info's fill comes first, then the crosstab background.
        cellColor = parent.fillColor;
        if (cellColor != null)
        {
            buffer.append("\\clcbpat").append(colorIndex(cellColor));
        }
        else if (bgColor != null)
        {
            buffer.append("\\clcbpat").append(colorIndex(bgColor));
        }

        // The right edge is the running x plus the width, minus 5, matching \trleft-5 on the row.
        buffer.append("\\intbl\\cellx").append(currentX + cellWidth - 5).append(" ");
        buffer.append("{");
        if (field != null)
        {
            // The gaps are passed as renderField's x and y arguments.
            renderField(field, hgap, vgap, buffer);
        }
        buffer.append("\\e2\\cell}").append("\n");

        // Returns the next cell's left edge.
        return currentX + cellWidth;
    }

    /**
     * Draws a DSShape from its DSShapeRegion bounds. Type 22 becomes a line with the line
     * properties, and types 19, 20 and 23 become buildShape styles 3, 2 and 1 with the border and
     * background properties. Type 18, shapes without a region and other types write nothing.
     */
    void renderShape(DSShape dsShape)
    {
        //a line is rendered as a shape too.
        int objectType = dsShape.getObjectType();
        int recWidth;
        int recHeight;
        Color fillColor = null;
        Color lineColor;
        int lineStyle;
        int lineWidth;
        int shapeType;
        if (objectType == 18)
        {
            return;
        }
        DSShapeRegion shapeRegion = new DSShapeRegion(dsShape, false);
        Rectangle bounds = shapeRegion.getShapeRegion();
        if (bounds == null)
        {
            return;
        }
        int x = Unit.convertUnitToPixel(bounds.x, 1440);
        int y = Unit.convertUnitToPixel(bounds.y, 1440);
        recWidth = Unit.convertUnitToPixel(bounds.width, 1440);
        recHeight = Unit.convertUnitToPixel(bounds.height, 1440);

        shapeType = 0;
        if (objectType != 22)
        {
            lineColor = CCUtil.getColorPropertyByName(dsShape,
                    "BorderColor");
            fillColor = CCUtil.getColorPropertyByName(dsShape,
                    "Background");
            lineStyle = CCUtil.getIntPropertyByName(dsShape,
                                                    "BorderStyle");
            lineWidth = CCUtil.getIntPropertyByName(dsShape,
                                                    "BorderWidth");
            // A positive border width moves the box in by half the width and shrinks it by the
            // whole width: x 1000, width 2000 and border 20 give x 1010 and width 1980.
            if (lineWidth > 0)
            {
                x += lineWidth >> 1;
                y += lineWidth >> 1;
                recWidth -= lineWidth;
                recHeight -= lineWidth;
            }
        }
        else
        {
            //use line properties
            lineColor = CCUtil.getColorPropertyByName(dsShape,
                    "LineColor");
            lineWidth = CCUtil.getIntPropertyByName(dsShape, "LineWidth");
            lineStyle = CCUtil.getIntPropertyByName(dsShape, "LineStyle");
        }

        switch (objectType)
        {
            case 19:
                shapeType = 3;
                break;
            case 20:
                shapeType = 2;
                break;
            case 22:
                output.print(lineShape(x, y, x + recWidth, y + recHeight,
                                       lineColor,
                                       lineWidth,
                                       lineStyle));
                break;
            case 23:
                shapeType = 1;
                break;
            default:
                break;
        }
        if (shapeType != 0)
        {
            output.print(buildShape(
                    x, y, recWidth, recHeight,
                    lineColor,
                    fillColor,
                    lineStyle, lineWidth, shapeType));
        }
    }

    /**
     * Absolute position in report units: adds each ancestor's x and its getY value, each computed
     * with that ancestor's parent's start y, until the DSPage is reached.
     */
    Point absolutePoint(JRVisiableResult vis)
    {
        Containable parent = vis.getParent();
        int x = vis.getX();
        int y = getY(vis, parent instanceof JRVisiableResult ? ((JRVisiableResult) parent).getStartYPos() : 0);
        // Every ancestor below the page must be a JRVisiableResult, or the cast inside the loop
        // fails.
        while (!(parent instanceof DSPage))
        {
            JRVisiableResult container = (JRVisiableResult) parent;
            parent = ((JRObjectResult) parent).getParent();
            x += container.getX();
            y += getY(container, parent instanceof JRVisiableResult ? ((JRVisiableResult) parent).getStartYPos() : 0);
        }
        return new Point(x, y);
    }

    /**
     * Returns the table's twip rectangle at the given offset. It draws the table's Background at
     * once and, when ShowBorder is set, records a one-pixel black border in shapeInfos to be
     * written after the column fills.
     */
    Rectangle tableArea(DSTable dsTable, int x, int y, Offset offset)
    {
        int areaX = Unit.convertUnitToPixel(dsTable.getX() + offset.dx + x, 1440);
        int areaY = Unit.convertUnitToPixel(getY(dsTable, y) + offset.dy, 1440);
        int areaWidth = Unit.convertUnitToPixel(dsTable.getWidth(), 1440);
        int areaHeight = Unit.convertUnitToPixel(dsTable.getHeight(), 1440);
        Color bgColor = CCUtil.getColorPropertyByName(dsTable, "Background");
        Rectangle area = new Rectangle(areaX, areaY, areaWidth, areaHeight);
        if (bgColor != null)
        {
            appendFill(areaX, areaY, areaWidth, areaHeight, bgColor);
        }
        if (CCUtil.getBooleanPropertyByName(dsTable, "ShowBorder"))
        {
            shapeInfos.addElement(new ShapeInfo(areaX, areaY, areaWidth, areaHeight,
                                                Color.black, null, 1, ONE_PIXEL_UNITS, 1));
        }
        return area;
    }

    /**
     * Fills each column with its Background inside the table area and draws a vertical line at the
     * right edge of each column with ShowBorder; the fills go out at once, while the lines are
     * buffered and written after them.
     */
    void renderColumns(Vector columns, int x, Rectangle tableArea)
    {
        StringBuffer buffer = new StringBuffer(256);
        Offset offset = (Offset) offsetStack.elementAt(0);
        int top = tableArea.y;
        int height = tableArea.height;
        for (int i = 0; i < columns.size(); i++)
        {
            DSColumn column = (DSColumn) columns.elementAt(i);
            int columnX = Unit.convertUnitToPixel(column.getX() + offset.dx + x, 1440) + tableArea.x;
            int columnWidth = Unit.convertUnitToPixel(column.getWidth(), 1440);
            Color bgColor = CCUtil.getColorPropertyByName(column, "Background");
            if (bgColor != null)
            {
                // The fill starts one twip in on each axis and is one twip smaller in each
                // direction.
                appendFill(columnX + 1, top + 1, columnWidth - 1, height - 1, bgColor);
            }
            // The line spans the full table height at the column's right edge.
            if (CCUtil.getBooleanPropertyByName(column, "ShowBorder"))
            {
                buffer.append(lineShape(columnX + columnWidth, top, columnX + columnWidth, top + height,
                                        Color.black, ONE_PIXEL_UNITS, 1));
            }
        }
        output.write(buffer.toString());
    }

    /**
     * Draws the evaluation watermark: three centered text lines repeated along a diagonal that
     * starts at (2 in, 1 in) and steps by (3 in, 2 in) while both coordinates lie inside the page.
     */
    void renderGrid()
    {
        StringBuffer buffer = new StringBuffer(512);
        int centerX = Unit.convertInchToPixel(2.0, 1440);
        int centerY = Unit.convertInchToPixel(1.0, 1440);
        int stepX = Unit.convertInchToPixel(3.0, 1440);
        int stepY = Unit.convertInchToPixel(2.0, 1440);
        int[] styleFlags = new int[7];
        // Registers the watermark face in the font table, so the text runs below find its index.
        resolveFontName("Arial Narrow");
        // At 1440 per inch on a 12240 by 15840 page, the centres are (2880, 1440), (7200, 4320)
        // and (11520, 7200); the next x, 15840, is off the page.
        for (; centerX < pageWidth && centerY < pageHeight; centerX += stepX, centerY += stepY)
        {
            int titleX = centerX - TW / 2;
            int contactX = centerX - BW1 / 2;
            int phoneX = centerX - BW2 / 2;
            // The title sits above the centre line and the phone line below it, each half a line
            // height plus LINE_SPACEING away.
            int titleY = centerY - BH / 2 - LINE_SPACEING;
            int contactY = centerY;
            int phoneY = centerY + BH / 2 + LINE_SPACEING;
            styleFlags[0] = FT.isBold() ? 1 : 0;
            styleFlags[4] = FT.getSize() * 2;
            appendTextShape(buffer, EVAL, styleFlags, FT, "Arial Narrow", 20, 1, null, DEF_COLOR, null,
                            new int[]{titleX, titleY, TW, TH}, new Dimension(TW, TH), 1);
            styleFlags[0] = FB.isBold() ? 1 : 0;
            styleFlags[4] = FB.getSize() * 2;
            appendTextShape(buffer, CONTACT, styleFlags, FB, "Arial Narrow", 12, 1, null, DEF_COLOR, null,
                            new int[]{contactX, contactY, BW1, BH}, new Dimension(BW1, BH), 1);
            appendTextShape(buffer, PHONE, styleFlags, FB, "Arial Narrow", 12, 1, null, DEF_COLOR, null,
                            new int[]{phoneX, phoneY, BW2, BH}, new Dimension(BW2, BH), 1);
        }
        output.write(buffer.toString());
    }

    /**
     * Paints a barcode component, sized to the field's bounds, into an RGB image and writes it as
     * a picture shape at the field's position.
     */
    void renderBarcode(DSBarcode dsBarcode, int x, int y) throws IOException
    {
        Offset offset = (Offset) offsetStack.peek();
        int recX = dsBarcode.getX() + offset.dx;
        int recY = getY(dsBarcode, y) + offset.dy;
        int recWidth = dsBarcode.getWidth();
        int recHeight = dsBarcode.getHeight();
        int left = Unit.convertUnitToPixel(recX, 1440);
        int top = Unit.convertUnitToPixel(recY, 1440);
        int right = Unit.convertUnitToPixel(recX + recWidth - 1, 1440);
        int bottom = Unit.convertUnitToPixel(recY + recHeight - 1, 1440);
        Rectangle bounds = dsBarcode.getBounds();
        JReportBarcode barcode = new JReportBarcode();
        barcode.setBounds(bounds);
        barcode.setProperty(dsBarcode);
        Image image = new BufferedImage(bounds.width, bounds.height, BufferedImage.TYPE_INT_RGB);
        barcode.paint(image.getGraphics());
        writeImageShape(image, left, top, right, bottom, recWidth, recHeight);
    }

    /**
     * Paints the chart onto a white RGB image of its bounds and writes it as a positioned picture
     * shape; right and bottom are the last unit inside the box.
     */
    void renderPlatform(DSChartPlatform platform, int x, int y) throws IOException
    {
        Offset offset = (Offset) offsetStack.peek();
        int recX = platform.getX() + offset.dx;
        int recY = getY(platform, y) + offset.dy;
        int recWidth = platform.getWidth();
        int recHeight = platform.getHeight();
        int left = Unit.convertUnitToPixel(recX, 1440);
        int top = Unit.convertUnitToPixel(recY, 1440);
        int right = Unit.convertUnitToPixel(recX + recWidth - 1, 1440);
        int bottom = Unit.convertUnitToPixel(recY + recHeight - 1, 1440);
        Rectangle bounds = platform.getBounds();
        Image image = new BufferedImage(bounds.width, bounds.height, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, bounds.width, bounds.height);
        platform.paint(g);
        writeImageShape(image, left, top, right, bottom, recWidth, recHeight);
    }

    /**
     * Turns bytes into two lowercase hex digits each, high nibble first; & 0xf drops the sign
     * bits, so the byte 0x89 (stored as -119) gives "89". Null data gives an empty string.
     */
    String toHex(byte[] data)
    {
        StringBuffer buffer = new StringBuffer(512);
        if (data != null)
        {
            for (int i = 0; i < data.length; i++)
            {
                buffer.append(HEX_DIGITS[(data[i] >> 4) & 0xf]).append(HEX_DIGITS[data[i] & 0xf]);
            }
        }
        return buffer.toString();
    }

    /**
     * Writes a static picture as a positioned picture shape at the image position ExportUtil
     * reports inside the object, clipped to a text box's bottom when one is active.
     */
    private void renderPicture(DSPicture picture, int x, int y) throws IOException
    {
        Offset offset = (Offset) offsetStack.peek();
        Rectangle imagePos = ExportUtil.getImagePos(picture);
        int recX = picture.getX() + (int) imagePos.getX() + offset.dx;
        int recY = getY(picture, y) + (int) imagePos.getY() + offset.dy;
        int recWidth = (int) imagePos.getWidth();
        int recHeight = (int) imagePos.getHeight();
        // A picture starting below the clip edge is skipped; one crossing it is shortened to the
        // edge.
        if (clipBottom > 0 && clipBottom < recY + recHeight)
        {
            if (clipBottom < recY)
            {
                return;
            }
            recHeight = clipBottom - recY;
        }
        int left = Unit.convertUnitToPixel(recX, 1440);
        int top = Unit.convertUnitToPixel(recY, 1440);
        int right = Unit.convertUnitToPixel(recX + recWidth - 1, 1440);
        int bottom = Unit.convertUnitToPixel(recY + recHeight - 1, 1440);
        writeImageShape(imageEngine.getImage(true, false, picture), left, top, right, bottom,
                        recWidth, recHeight);
    }

    /**
     * Writes an image straight to output as a text-box shape whose text holds a PNG picture; a
     * null image writes nothing.
     */
    private void writeImageShape(Image image, int left, int top, int right, int bottom,
                                 int picWidth, int picHeight) throws IOException
    {
        if (image == null)
        {
            return;
        }
        // Waits for loading; if a nonzero size was requested and the image still reports 0 by 0,
        // it waits up to 200 more times.
        waitForImage(image);
        waitForImage(image);
        if (picWidth != 0 && picHeight != 0 && image.getWidth(null) == 0 && image.getHeight(null) == 0)
        {
            for (int i = 0; i < 200 && image.getWidth(null) == 0 && image.getHeight(null) == 0; i++)
            {
                waitForImage(image);
            }
        }
        StringBuffer buffer = new StringBuffer(512);
        buffer.append("\\pard\\plain \\dntblnsbdb\\nowidctlpar\\widctlpar\\adjustright \\fs10\\cgrid ")
                .append("{\\shp{\\*\\shpinst")
                .append("\\shpleft").append(left)
                .append("\\shptop").append(top)
                .append("\\shpright").append(right)
                .append("\\shpbottom").append(bottom)
                .append("\\shpfhdr").append(headerFlag)
                .append("\\shpbxcolumn\\shpbxignore\\shpbypara\\shpbyignore\\shpwr1")
                .append("\\shpwrk0\\shpfblwtxt0")
                .append("\\shpz").append(shapeZ++)
                .append("\\shplid").append(shapeId++)
                .append("{\\sp{\\sn shapeType}{\\sv ")
                .append(SHAPE_TYPES[5])
                .append("}}")
                .append("{\\sp{\\sn dxTextLeft}{\\sv 0}}{\\sp{\\sn dyTextTop}{\\sv 0}}{\\sp{\\sn dxTextRight}{\\sv 0}}{\\sp{\\sn dyTextBottom}{\\sv 0}}")
                .append("{\\sp{\\sn lTxid}{\\sv 65536}}{\\sp{\\sn fLayoutInCell}{\\sv 1}}")
                .append("{\\sp{\\sn fFilled}{\\sv ").append(0).append("}}")
                .append("{\\sp{\\sn fLine}{\\sv 0}}")
                .append("{\\shptxt \\pard\\plain \\ql \\li0\\ri0\\widctlpar\\aspalpha\\aspnum\\faauto\\adjustright\\rin0\\lin0\\itap0 \\fs0\\lang1033\\langfe1033\\cgrid\\langnp1033\\langfenp1033 ")
                .append("{{\\*\\shppict{\\pict{\\*\\picprop\\shplid").append(shapeId++)
                .append("{\\sp{\\sn shapeType}{\\sv ")
                .append(SHAPE_TYPES[6])
                .append("}}{\\sp{\\sn pibFlags}{\\sv 2}}{\\sp{\\sn fLine}{\\sv 0}}{\\sp{\\sn fLayoutInCell}{\\sv 1}}}")
                .append("\\picscalex100\\picscaley100\\piccropl0\\piccropr0\\piccropt0\\piccropb0")
                .append("\\picw").append(picWidth)
                .append("\\pich").append(picHeight)
                .append("\\pngblip ");
        // Header first, then the hex PNG bytes, then the braces that close the six open groups.
        output.write(buffer.toString());
        ImageEncoder encoder = new ImageEncoder();
        output.write(toHex(encoder.renderImageToPNG(image)));
        // Closes the pict, shppict, wrapper, shape text, shape instruction and shape groups.
        output.write("}}}}}}");
    }

    /**
     * Blocks until the image has finished loading, using a MediaTracker on a throwaway container;
     * a null image returns at once, and an interrupt is logged and ends the wait.
     */
    void waitForImage(Image image)
    {
        MediaTracker tracker = new MediaTracker(new Container());
        if (image != null)
        {
            tracker.addImage(image, 0);
            try
            {
                tracker.waitForID(0);
            }
            catch (InterruptedException e)
            {
                JRLog.error(2, 2403006, e);
            }
        }
    }

    /**
     * Renders a user-defined object by loading the renderer class named in its UDORenderName
     * property, letting that component paint into an image, and writing the image as a picture
     * shape.
     */
    void renderUdo(JRVisiableResult udo, int x, int y) throws IOException
    {
        Offset offset = (Offset) offsetStack.peek();
        int recX = udo.getX() + offset.dx;
        int recY = getY(udo, y) + offset.dy;
        int recWidth = udo.getWidth();
        int recHeight = udo.getHeight();
        int left = Unit.convertUnitToPixel(recX, 1440);
        int top = Unit.convertUnitToPixel(recY, 1440);
        int right = Unit.convertUnitToPixel(recX + recWidth - 1, 1440);
        int bottom = Unit.convertUnitToPixel(recY + recHeight - 1, 1440);
        try
        {
            JRObjectRender render = (JRObjectRender) DynamicClassManager.getInstance()
                    .getClass((String) udo.getPropertyByName("UDORenderName").getObject()).newInstance();
            if (render != null)
            {
                render.setProperty(udo);
                Rectangle bounds = udo.getBounds();
                ((Component) render).setBounds(bounds);
                // Zero-size objects stop here, after the renderer got its properties and bounds
                // but before any image is made.
                if (bounds.width <= 0 || bounds.height <= 0)
                {
                    return;
                }
                // ARGB, so areas the renderer leaves unpainted stay transparent.
                Image image = new BufferedImage(bounds.width, bounds.height, BufferedImage.TYPE_INT_ARGB);
                Graphics g = image.getGraphics();
                try
                {
                    g.setClip(0, 0, bounds.width, bounds.height);
                    ((Component) render).paint(g);
                }
                finally
                {
                    // Releases the graphics even if painting throws.
                    g.dispose();
                }
                writeImageShape(image, left, top, right, bottom, recWidth, recHeight);
            }
        }
        catch (ClassNotFoundException e)
        {
            // Loading and instantiation failures are logged at level 2, and the object is skipped.
            if (JRLog.isError(2))
            {
                JRLog.error(2, 2403003, e);
            }
        }
        catch (InstantiationException e)
        {
            if (JRLog.isError(2))
            {
                JRLog.error(2, 2403004, e);
            }
        }
        catch (IllegalAccessException e)
        {
            if (JRLog.isError(2))
            {
                JRLog.error(2, 2403005, e);
            }
        }
    }

    /**
     * Draws a picture stored in a binary column of the record, chosen by the picture's ColumnName;
     * a null cell or empty data writes nothing.
     */
    void renderPictureData(DSPicture picture, int x, int y) throws IOException
    {
        x++;
        Offset offset = (Offset) offsetStack.peek();
        int recX = picture.getX() + offset.dx + x;
        int recY = getY(picture, y) + offset.dy;
        int recWidth = picture.getWidth();
        int recHeight = picture.getHeight();
        int left = Unit.convertUnitToPixel(recX, 1440);
        int top = Unit.convertUnitToPixel(recY, 1440);
        int right = Unit.convertUnitToPixel(recX + recWidth - 1, 1440);
        int bottom = Unit.convertUnitToPixel(recY + recHeight - 1, 1440);
        if (clipBottom > 0 && clipBottom < recY + recHeight)
        {
            if (clipBottom < recY)
            {
                return;
            }
            recHeight = clipBottom - recY;
        }
        DbBinary cell = (DbBinary) picture.getRecord().getCell(CCUtil.getStringPropertyByName(picture, "ColumnName"));
        if (cell.isNull())
        {
            return;
        }
        byte[] data = cell.get();
        // MediaType 2 is replaced by the type PictureFileFormatDetector finds in the bytes. After
        // that, types 0 and 4 go to Toolkit.createImage, type 1 is decoded through BitmapReader,
        // and any other type writes nothing.
        int mediaType = (Integer) picture.getPropertyByName("MediaType").getObject();
        if (data != null && data.length > 0)
        {
            if (mediaType == 2)
            {
                mediaType = PictureFileFormatDetector.getPictureFileType(data);
            }
            if (mediaType != 4 && mediaType != 0)
            {
                if (mediaType == 1)
                {
                    BitmapReader reader = BitmapReader.loadFromBMP(new DataInputStream(new ByteArrayInputStream(data)));
                    if (reader != null)
                    {
                        writeImageShape(TOOLKIT.createImage(reader.getMemImgSrc()), left, top, right, bottom,
                                        recWidth, recHeight);
                    }
                }
            }
            else
            {
                writeImageShape(TOOLKIT.createImage(data), left, top, right, bottom, recWidth, recHeight);
            }
        }
    }

    /**
     * Returns the y to use for an object within its parent. Page children and tables use their own
     * y. An object whose start y is 0 uses its y minus the y passed in, and other non-sections get
     * 0. A section whose parent has type 45, or type 33 when Embedded, is measured from the
     * subreport's start y.
     */
    private int getY(JRVisiableResult vis, int y)
    {
        if (vis.getParent() instanceof DSPage)
        {
            return vis.getY();
        }
        if (vis instanceof DSTable)
        {
            return vis.getY();
        }
        if (vis.getStartYPos() == 0)
        {
            return vis.getY() - y;
        }
        if (!(vis instanceof DSSection))
        {
            return 0;
        }
        // section of a subreport: offset from the subreport's start position
        int sectionY = 0;
        JRObjectResult parent = (JRObjectResult) ((DSSection) vis).getParent();
        if (parent.getObjectType() == 45
            || parent.getObjectType() == 33 && CCUtil.getBooleanPropertyByName(vis, "Embedded"))
        {
            // A section at 500 in a subreport starting at 200 gives 300; with a start of 700 the
            // result is clamped to 0.
            sectionY = Math.max(0, ((DSSection) vis).getY() - ((DSSubReport) parent).getStartYPos());
        }
        return sectionY;
    }

    /**
     * Writes the color as the blue-green-red integer that drawing properties use: red (255, 0, 0)
     * gives 255, blue gives 16711680, and null becomes white, 16777215.
     */
    String colorToString(Color color)
    {
        Color c = color == null ? Color.white : color;
        return Integer.toString((c.getBlue() << 16) + (c.getGreen() << 8) + c.getRed());
    }

    /**
     * Style bits for TrueType names from FontSets, or -1 when the name is not TrueType and the
     * Bold and Italic properties decide.
     */
    int fontStyleFlags(String fontName)
    {
        if (FontSets.isTrueType(fontName))
        {
            return FontSets.getTrueTypeFontStyle(fontName);
        }
        return -1;
    }

    /**
     * \fs counts half-points, so the size is converted at 72 per inch (points) and doubled: 10
     * points give 20.
     */
    int fontSizeHalfPoints(int size)
    {
        return Unit.convertUnitToPixel(size, 72) * 2;
    }

    /**
     * Fills an object's rectangle, positioned from the current offset, with its Background behind
     * the document text, and draws a bottom line when ShowBottomLine is set; invisible objects
     * write nothing.
     */
    void renderBackground(JRVisiableResult vis, int x, int y)
    {
        if (CCUtil.getBooleanPropertyByName(vis, "Invisible"))
        {
            return;
        }
        Offset offset = (Offset) offsetStack.peek();
        int left = Unit.convertUnitToPixel(vis.getX() + offset.dx + x, 1440);
        int top = Unit.convertUnitToPixel(getY(vis, y) + offset.dy, 1440);
        int width = Unit.convertUnitToPixel(vis.getWidth(), 1440);
        int height = Unit.convertUnitToPixel(vis.getHeight(), 1440);
        Color bgColor = CCUtil.getColorPropertyByName(vis, "Background");
        if (bgColor != null)
        {
            StringBuffer buffer = new StringBuffer(128);
            buffer.append("\\pard\\plain \\dntblnsbdb\\nowidctlpar\\widctlpar\\adjustright \\fs10\\cgrid ")
                    .append("{\\shp{\\*\\shpinst")
                    .append("\\shpfhdr").append(headerFlag)
                    .append("\\shpleft").append(left)
                    .append("\\shptop").append(top)
                    .append("\\shpbottom").append(top + height - 1)
                    .append("\\shpright").append(left + width - 1)
                    .append("\\shpbxmargin\\shpbymargin\\shpwr1")
                    .append("\\shpfblwtxt0")
                    .append("\\shpz").append(shapeZ++)
                    .append("\\shplid").append(shapeId++)
                    .append("{\\sp{\\sn shapeType}{\\sv ")
                    .append(SHAPE_TYPES[1])
                    .append("}}")
                    .append("{\\sp{\\sn fillColor}{\\sv ")
                    .append(colorToString(bgColor))
                    .append("}}")
                    .append("{\\sp{\\sn fLine}{\\sv 0}}")
                    .append("{\\sp{\\sn fBehindDocument}{\\sv 1}}")
                    .append("}}");
            output.write(buffer.toString());
        }
        if (CCUtil.getBooleanPropertyByName(vis, "ShowBottomLine"))
        {
            drawBottomLine(left, top, width, height);
        }
    }

    /**
     * Renders the map to an image through JReportMap and writes it as a positioned picture shape.
     */
    private void renderMap(DSMap dsMap, int x, int y) throws IOException
    {
        Offset offset = (Offset) offsetStack.peek();
        int recX = dsMap.getX() + offset.dx;
        int recY = getY(dsMap, y) + offset.dy;
        int recWidth = dsMap.getWidth();
        int recHeight = dsMap.getHeight();
        int left = Unit.convertUnitToPixel(recX, 1440);
        int top = Unit.convertUnitToPixel(recY, 1440);
        int right = Unit.convertUnitToPixel(recX + recWidth - 1, 1440);
        int bottom = Unit.convertUnitToPixel(recY + recHeight - 1, 1440);
        writeImageShape(new JReportMap().getMapImage(dsMap), left, top, right, bottom, recWidth, recHeight);
    }

    /**
     * Renders a section's children from the last to the first under the section's offset,
     * dispatching by object type; the section's start y is passed as the children's y.
     */
    void renderSection(DSSection dsSection, int x, int y) throws IOException
    {
        offsetStack.push(new Offset((Offset) offsetStack.peek(), dsSection.getX(), getY(dsSection, y)));
        int repeatYPos = dsSection.getStartYPos();
        Vector children = dsSection.getChildren();
        x++;
        JRObjectResult child;
        int objectType;
        for (int index = children.size(); --index >= 0;)
        {
            child = (JRObjectResult) children.elementAt(index);
            objectType = child.getObjectType();
            while (objectType == 8192)
            {
                child = ((DSReference) child).getRefData();
                objectType = child.getObjectType();
            }
            if (CCUtil.getBooleanPropertyByName(child, "Invisible"))
            {
                continue;
            }
            // Types with bit 0x20 dispatch by exact value: 33, 37 and 45 as subreports, 34 as a
            // crosstab, 36 as a text object, 40 as a map, 262181 as a text box and 262183 as a
            // multi-value container.
            if ((objectType & 0x20) == 32)
            {
                switch (objectType)
                {
                    case 33:
                    case 37:
                    case 45:
                        renderSubReport((DSSubReport) child, x, repeatYPos);
                        break;
                    case 34:
                        renderCrossTab((DSCrossTab) child);
                        break;
                    case 36:
                        renderTextObj((DSTextObj) child, x, repeatYPos);
                        break;
                    case 40:
                        renderMap((DSMap) child, x, repeatYPos);
                        break;
                    case 262181:
                        renderTextBox((DSTextBox) child, x, repeatYPos);
                        break;
                    case 262183:
                        renderMultiValue((DSMultiValueContainer) child, x, repeatYPos);
                        break;
                    default:
                        break;
                }
            }
            // Tabulars are checked after the switch without a continue, so the bit checks below
            // still run for them.
            if (child instanceof DSTabular)
            {
                renderTabular((DSTabular) child, x, repeatYPos);
            }
            if (child instanceof DSTableObject)
            {
                renderTableObject((DSTableObject) child);
                continue;
            }
            // Paragraphs are passed 0 for x and y instead of the section's values.
            if (child instanceof DSParagraph)
            {
                renderParagraph((DSParagraph) child, 0, 0);
                continue;
            }
            // For bit 0x40, only type 71 is painted as a chart; others with that bit are skipped.
            if ((objectType & 0x40) == 64)
            {
                if (objectType == 71)
                {
                    renderPlatform((DSChartPlatform) child, x, repeatYPos);
                }
                continue;
            }
            if ((objectType & 0x80) == 128)
            {
                if (objectType == 128)
                {
                    renderPicture((DSPicture) child, x, repeatYPos);
                }
                else if (objectType == 129)
                {
                    renderPictureData((DSPicture) child, x, repeatYPos);
                }
                continue;
            }
            // Types with bit 0x100 are drawn as fields.
            if ((objectType & 0x100) == 256)
            {
                renderFieldContent((DSField) child, x, repeatYPos);
                continue;
            }
            if (objectType == 4096)
            {
                renderUdo((JRVisiableResult) child, x, repeatYPos);
            }
        }
        offsetStack.pop();
    }

    /**
     * Renders a subreport much like a page. Its background and borders come first. The children
     * are then sorted into sections and groups, bodies, shapes and a table, and other objects are
     * drawn immediately. After that come the section backgrounds and borders, column fills,
     * recorded borders, background shapes, bodies, sections and line shapes, in that order.
     */
    void renderSubReport(DSSubReport dsSubReport, int x, int y) throws IOException
    {
        DSTable dsTable = null;
        Vector tableObjs = null;
        if (CCUtil.getBooleanPropertyByName(dsSubReport, "Invisible"))
        {
            return;
        }
        appendBackground(dsSubReport, x);
        // Borders use the absolute point, so they are drawn before this subreport's offset is
        // pushed.
        drawBorders(dsSubReport, 0, y);
        offsetStack.push(new Offset((Offset) offsetStack.peek(), dsSubReport.getX(), getY(dsSubReport, y)));
        int repeatYPos = dsSubReport.getStartYPos();
        Vector sectionList = new Vector();
        Vector backgrounds = new Vector();
        Vector shapes = new Vector();
        Vector bodies = new Vector();
        Vector children = dsSubReport.getChildren();
        JRObjectResult child;
        int objectType;
        int index;
        for (index = children.size(); --index >= 0;)
        {
            child = (JRObjectResult) children.elementAt(index);
            objectType = child.getObjectType();
            while (objectType == 8192)
            {
                child = ((DSReference) child).getRefData();
                objectType = child.getObjectType();
            }
            if (CCUtil.getBooleanPropertyByName(child, "Invisible"))
            {
                continue;
            }
            if (child instanceof DSSubReport)
            {
                // Nested subreports are drawn at once; without a continue, the remaining checks
                // still run for them.
                renderSubReport((DSSubReport) child, x, repeatYPos);
            }
            if (child instanceof DSSection)
            {
                sectionList.insertElementAt(child, 0);
                continue;
            }
            if (child instanceof DSBody)
            {
                bodies.insertElementAt(child, 0);
                continue;
            }
            if (child instanceof DSGroup)
            {
                // Groups join sectionList, but the later passes act only on DSSection entries.
                sectionList.insertElementAt(child, 0);
                continue;
            }
            if ((objectType & 0x10) == 16)
            {
                if (objectType == 22)
                {
                    shapes.insertElementAt(child, 0);
                    continue;
                }
                backgrounds.insertElementAt(child, 0);
                continue;
            }
            // The child of type 16385 is taken as the table.
            if (objectType == 16385)
            {
                dsTable = (DSTable) child;
                continue;
            }
            if (child instanceof DSCrossTab)
            {
                renderCrossTab((DSCrossTab) child);
                continue;
            }
            if (child instanceof DSTextObj)
            {
                renderTextObj((DSTextObj) child, 0, 0);
                continue;
            }
            if (child instanceof DSParagraph)
            {
                renderParagraph((DSParagraph) child, 0, 0);
                continue;
            }
            if (child instanceof DSTabular)
            {
                renderTabular((DSTabular) child, 0, 0);
                continue;
            }
            if (child instanceof DSTableObject)
            {
                renderTableObject((DSTableObject) child);
                continue;
            }
            if (child instanceof DSTextBox)
            {
                renderTextBox((DSTextBox) child, 0, 0);
                continue;
            }
            if (child instanceof DSChartPlatform)
            {
                if (objectType == 71)
                {
                    renderPlatform((DSChartPlatform) child, 0, 0);
                }
                continue;
            }
            if ((objectType & 0x80) == 128)
            {
                if (objectType == 128)
                {
                    renderPicture((DSPicture) child, 0, 0);
                }
                else if (objectType == 129)
                {
                    renderPictureData((DSPicture) child, 0, 0);
                }
                continue;
            }
            if (child instanceof DSField)
            {
                renderFieldContent((DSField) child, 0, 0);
                continue;
            }
            if (child instanceof DSMap)
            {
                renderMap((DSMap) child, 0, 0);
                continue;
            }
            if (objectType == 4096)
            {
                renderUdo((JRVisiableResult) child, 0, 0);
                continue;
            }
            if (child instanceof DSMultiValueContainer)
            {
                renderMultiValue((DSMultiValueContainer) child, 0, 0);
            }
        }
        Rectangle tableArea = null;
        if (dsTable != null)
        {
            // Unlike renderPage, the table area uses the subreport's own offset and the x passed
            // in.
            tableArea = tableArea(dsTable, x, 0, (Offset) offsetStack.peek());
            tableObjs = dsTable.getChildren();
        }
        for (index = sectionList.size(); --index >= 0;)
        {
            if (sectionList.elementAt(index) instanceof DSSection)
            {
                DSSection section = (DSSection) sectionList.elementAt(index);
                renderBackground(section, 0, repeatYPos);
                drawBorders(section, 0, repeatYPos);
            }
        }
        if (tableObjs != null)
        {
            renderColumns(tableObjs, 0, tableArea);
        }
        for (index = shapeInfos.size(); --index >= 0;)
        {
            output.write(shapeInfoString((ShapeInfo) shapeInfos.elementAt(index)));
        }
        for (index = backgrounds.size(); --index >= 0;)
        {
            renderShape((DSShape) backgrounds.elementAt(index));
        }
        Enumeration enum1;
        for (enum1 = bodies.elements(); enum1.hasMoreElements();)
        {
            renderBody((DSBody) enum1.nextElement(), 0, 0);
        }
        for (enum1 = sectionList.elements(); enum1.hasMoreElements();)
        {
            Object obj = enum1.nextElement();
            if (obj instanceof DSSection)
            {
                renderSection((DSSection) obj, x, repeatYPos);
            }
        }
        for (enum1 = shapes.elements(); enum1.hasMoreElements();)
        {
            renderShape((DSShape) enum1.nextElement());
        }
        offsetStack.pop();
    }

    /**
     * Renders a text object: fills its rectangle, then draws its pictures, fields and multi-value
     * children under its offset, starting at index 0 rather than from the end as the other
     * containers do.
     */
    void renderTextObj(DSTextObj dsTextObj, int x, int y) throws IOException
    {
        int[] coords = new int[4];
        int dsX = dsTextObj.getX();
        int dsY = getY(dsTextObj, y);
        int dsWidth = dsTextObj.getWidth();
        int dsHeight = dsTextObj.getHeight();
        x++;
        Offset offset = (Offset) offsetStack.peek();
        int recX = dsTextObj.getX() + offset.dx + x;
        int recY = getY(dsTextObj, y) + offset.dy;
        offsetStack.push(new Offset((Offset) offsetStack.peek(), dsX, dsY));
        int repeatYPos = dsTextObj.getStartYPos();
        Vector children = dsTextObj.getChildren();
        coords[0] = Unit.convertUnitToPixel(recX, 1440);
        coords[1] = Unit.convertUnitToPixel(recY, 1440);
        coords[2] = Unit.convertUnitToPixel(dsWidth, 1440);
        coords[3] = Unit.convertUnitToPixel(dsHeight, 1440);
        appendFillRect(coords, CCUtil.getColorPropertyByName(dsTextObj, "Background"));
        // References are not resolved here; each child's own type decides how it is drawn.
        for (int i = 0; i < children.size(); i++)
        {
            JRObjectResult child = (JRObjectResult) children.elementAt(i);
            int objectType = child.getObjectType();
            if (CCUtil.getBooleanPropertyByName(child, "Invisible"))
            {
                continue;
            }
            if ((objectType & 0x80) == 128)
            {
                if (objectType == 128)
                {
                    renderPicture((DSPicture) child, x, repeatYPos);
                }
                else if (objectType == 129)
                {
                    renderPictureData((DSPicture) child, x, repeatYPos);
                }
            }
            else if ((objectType & 0x100) == 256)
            {
                renderFieldContent((DSField) child, x, repeatYPos);
            }
            else if (child instanceof DSMultiValueContainer)
            {
                renderMultiValue((DSMultiValueContainer) child, 0, 0);
            }
        }
        x--;
        offsetStack.pop();
        offset = (Offset) offsetStack.peek();
    }

    /**
     * Writes a rectangle from coords (left, top, width, height in twips); a null color gives an
     * unfilled, unlined shape through filledFlag, so callers can pass a missing Background
     * directly.
     */
    void appendFillRect(int[] coords, Color color)
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("\\pard\\plain \\dntblnsbdb\\nowidctlpar\\widctlpar\\adjustright \\fs10\\cgrid ")
                .append("{\\shp{\\*\\shpinst")
                .append("\\shpfhdr").append(headerFlag)
                .append("\\shpleft").append(coords[0])
                .append("\\shptop").append(coords[1])
                .append("\\shpright").append(coords[2] + coords[0])
                .append("\\shpbottom").append(coords[3] + coords[1])
                .append("\\shpbxmargin\\shpbymargin\\shpwr1")
                .append("\\shpfblwtxt0")
                .append("\\shpz").append(shapeZ++)
                .append("\\shplid").append(shapeId++)
                .append("{\\sp{\\sn shapeType}{\\sv ")
                .append(SHAPE_TYPES[1])
                .append("}}")
                .append("{\\sp{\\sn fFitShapeToText}{\\sv 1}}")
                .append("{\\sp{\\sn fillColor}{\\sv ")
                .append(colorToString(color))
                .append("}}")
                .append("{\\sp{\\sn posrelh}{\\sv 0}}{\\sp{\\sn posrelv}{\\sv 0}}")
                .append("{\\sp{\\sn fFilled}{\\sv ").append(filledFlag(color)).append("}}")
                .append("{\\sp{\\sn fLine}{\\sv 0}}")
                .append("}}");
        output.write(buffer.toString());
    }

    /**
     * Character for the fFilled property: '0' without a color, '1' otherwise.
     */
    private char filledFlag(Color color)
    {
        if (color == null)
        {
            return '0';
        }
        return '1';
    }

    /**
     * Appends a field's text as an inline character group for a table cell, in this order: size,
     * color, font, bold, italic, strike, underline and background shading, then the characters
     * escaped as in appendTextRun. Empty text appends nothing.
     */
    void appendFieldText(DSField dsField, int x, int y, StringBuffer buffer)
    {
        int[] styleFlags = new int[7];
        String text = dsField.toString();
        String fontFace = CCUtil.getStringPropertyByName(dsField, "FontFace");
        Color fgColor = CCUtil.getColorPropertyByName(dsField, "Foreground");
        styleFlags[4] = fontSizeHalfPoints(CCUtil.getIntPropertyByName(dsField, "FontSize"));
        int fontStyle = fontStyleFlags(fontFace);
        String fontName = resolveFontName(fontFace);
        if (fontStyle != -1)
        {
            if ((fontStyle & 1) == 1)
            {
                styleFlags[0] = 1;
            }
            if ((fontStyle & 2) == 2)
            {
                styleFlags[1] = 1;
            }
        }
        else
        {
            if (CCUtil.getBooleanPropertyByName(dsField, "Bold"))
            {
                styleFlags[0] = 1;
            }
            if (CCUtil.getBooleanPropertyByName(dsField, "Italic"))
            {
                styleFlags[1] = 1;
            }
        }
        if (CCUtil.getBooleanPropertyByName(dsField, "StrikeOut"))
        {
            styleFlags[2] = 1;
        }
        if (CCUtil.getBooleanPropertyByName(dsField, "Underline"))
        {
            styleFlags[3] = 1;
        }
        // Checked after the font is resolved, so an empty field still registers its font in the
        // table.
        if (text.length() == 0)
        {
            return;
        }
        buffer.append("{\\fs").append(styleFlags[4]);
        if (fgColor != null)
        {
            colorIndex(fgColor);
            buffer.append("\\cf").append(colorIndex.get(fgColor));
        }
        if (fontName != null)
        {
            Integer nameIndex = (Integer) fontIndex.get(fontName);
            buffer.append("\\f").append(nameIndex == null ? 0 : nameIndex.intValue());
        }
        buffer.append(styleFlags[0] == 1 ? FONT_STYLE_TAGS[0] : "")
                .append(styleFlags[1] == 1 ? FONT_STYLE_TAGS[1] : "")
                .append(styleFlags[2] == 1 ? FONT_STYLE_TAGS[2] : "")
                .append(styleFlags[3] == 1 ? FONT_STYLE_TAGS[3] : "");
        Color bgColor = CCUtil.getColorPropertyByName(dsField, "Background");
        if (bgColor != null)
        {
            colorIndex(bgColor);
            // \chshdng0 with \chcbpat gives the run a background pattern color.
            buffer.append("\\chshdng0").append("\\chcbpat").append(colorIndex.get(bgColor));
        }
        StringBuffer tmpBuffer = new StringBuffer();
        for (int i = 0; i < text.length(); i++)
        {
            char ch = text.charAt(i);
            tmpBuffer.append("\\uc2\\u").append((int) ch).append("\\'")
                .append(HEX_DIGITS[(ch >> 12) & 0xf])
                .append(HEX_DIGITS[(ch >> 8) & 0xf])
                .append("\\'")
                .append(HEX_DIGITS[(ch >> 4) & 0xf])
                .append(HEX_DIGITS[ch & 0xf]);
        }
        buffer.append(' ').append(tmpBuffer.toString());
        buffer.append("}");
    }

    /**
     * Appends an inline PNG picture for a picture object or for a field's non-text render; nothing
     * is appended when the engine returns null or the object is neither.
     */
    void appendImageFor(JRVisiableResult vis, StringBuffer buffer) throws IOException
    {
        Image image = null;
        if (vis instanceof DSPicture)
        {
            image = imageEngine.getImage(true, false, vis);
        }
        else if (vis instanceof DSField)
        {
            Render render = ((DSField) vis).getRender();
            image = imageEngine.getImage(true, false, render);
        }
        if (image == null)
        {
            return;
        }
        buffer.append("{{\\*\\shppict{\\pict{\\*\\picprop")
                .append("\\shplid").append(shapeId++)
                .append("{\\sp{\\sn shapeType}{\\sv ")
                .append(SHAPE_TYPES[6])
                .append("}}")
                .append("{\\sp{\\sn pibFlags}{\\sv 2}}")
                .append("{\\sp{\\sn fLine}{\\sv 0}}")
                .append("{\\sp{\\sn fLayoutInCell}{\\sv 1}}}")
                .append("{\\sp{\\sn dxWrapDistLeft}{\\sv 0}}")
                .append("{\\sp{\\sn dxWrapDistRight}{\\sv 0}}")
                .append("\\picscalex100\\picscaley100")
                .append("\\piccropl0\\piccropr0\\piccropt0\\piccropb0")
                .append("\\picw").append(image.getWidth(null) + 216)
                .append("\\pich").append(image.getHeight(null) + 48)
                .append("\\pngblip ");
        buffer.append(toHex(new ImageEncoder().renderImageToPNG(image)));
        buffer.append("}}}").append("\n");
    }

    /**
     * Draws a field at its position. Hidden renders write nothing. Type 264 is drawn as a barcode,
     * with its errors logged, and any other type goes through renderRender. Borders and, when
     * Shadow is set, a shadow follow.
     */
    void renderFieldContent(DSField dsField, int x, int y) throws IOException
    {
        Render render = dsField.getRender();
        if (render instanceof RenderHidden)
        {
            return;
        }
        if (dsField.getObjectType() == 264)
        {
            try
            {
                renderBarcode((DSBarcode) dsField, x, y);
            }
            catch (Exception e)
            {
                if (JRLog.isError(2))
                {
                    JRLog.error(2, 2403002, e);
                }
            }
        }
        if (dsField.getObjectType() != 264)
        {
            renderRender(dsField, render, x, y);
        }
        drawBorders(dsField, x, y);
        boolean shadow = CCUtil.getBooleanPropertyByName(dsField, "Shadow");
        Color shadowColor = CCUtil.getColorPropertyByName(dsField, "ShadowColor");
        // The shadow is drawn after the borders, so it lies above them.
        if (shadow)
        {
            drawShadow(dsField, shadow, shadowColor);
        }
    }

    /**
     * Draws the shadow as two lines of width 200 in ShadowColor along the bottom and right edges,
     * each moved inward by half its twip width.
     */
    private void drawShadow(JRVisiableResult vis, boolean shadow, Color shadowColor)
    {
        Point absolutePoint = absolutePoint(vis);
        int parentX = Unit.convertUnitToPixel(absolutePoint.x, 1440);
        int parentY = Unit.convertUnitToPixel(absolutePoint.y, 1440);
        int parentWidth = Unit.convertUnitToPixel(vis.getWidth(), 1440);
        int parentHeight = Unit.convertUnitToPixel(vis.getHeight(), 1440);
        int shadowWidth = 200;
        int offset = Unit.convertUnitToPixel(shadowWidth, 1440) / 2;
        StringBuffer buffer = new StringBuffer(256);
        buffer.append(lineShape(parentX, parentY + parentHeight - offset,
                                parentX + parentWidth, parentY + parentHeight - offset,
                                shadowColor, shadowWidth, 1));
        buffer.append(lineShape(parentX + parentWidth - offset, parentY,
                                parentX + parentWidth - offset, parentY + parentHeight,
                                shadowColor, shadowWidth, 1));
        output.write(buffer.toString());
    }

    /**
     * Text renders become text shapes, drop-down lists and lists are written from the render's own
     * image, and other renders go through the image engine.
     */
    void renderRender(JRVisiableResult vis, Render render, int x, int y) throws IOException
    {
        if (render instanceof RenderText)
        {
            renderText(vis, (RenderText) render, x, y);
        }
        else if (!(render instanceof RenderDropDownList) && !(render instanceof RenderList))
        {
            renderRenderImage(vis, render, x, y);
        }
        else
        {
            renderListImage(vis, render, x, y);
        }
    }

    /**
     * Places the render's own image at the object's point, at the render's size; right and bottom
     * are the last unit inside.
     */
    private void renderListImage(JRVisiableResult vis, Render render, int x, int y) throws IOException
    {
        Offset offset = (Offset) offsetStack.peek();
        int recX = vis.getX() + offset.dx;
        int recY = getY(vis, y) + offset.dy;
        // the render keeps its bounds in pixels at its resolution
        int recWidth = Unit.convertPixelToUnit(render.getWidth(), render.getResolution());
        int recHeight = Unit.convertPixelToUnit(render.getHeight(), render.getResolution());
        int left = Unit.convertUnitToPixel(recX, 1440);
        int top = Unit.convertUnitToPixel(recY, 1440);
        int right = Unit.convertUnitToPixel(recX + recWidth - 1, 1440);
        int bottom = Unit.convertUnitToPixel(recY + recHeight - 1, 1440);
        writeImageShape(render.getImage(), left, top, right, bottom, recWidth, recHeight);
    }

    /**
     * Writes a render's image offset by the render's own x and y inside the object, after filling
     * the whole object box with its Background.
     */
    void renderRenderImage(JRVisiableResult vis, Render render, int x, int y) throws IOException
    {
        Offset offset = (Offset) offsetStack.peek();
        int recX = vis.getX() + offset.dx + render.getX();
        int recY = getY(vis, y) + offset.dy + render.getY();
        int recWidth = Unit.convertPixelToUnit(render.getWidth(), render.getResolution());
        int recHeight = Unit.convertPixelToUnit(render.getHeight(), render.getResolution());
        int left = Unit.convertUnitToPixel(recX, 1440);
        int top = Unit.convertUnitToPixel(recY, 1440);
        int right = Unit.convertUnitToPixel(recX + recWidth - 1, 1440);
        int bottom = Unit.convertUnitToPixel(recY + recHeight - 1, 1440);
        Color bgColor = CCUtil.getColorPropertyByName(vis, "Background");
        // The fill uses the object's full box, while the image uses only the render's area.
        if (bgColor != null)
        {
            int fillX = Unit.convertUnitToPixel(vis.getX() + offset.dx, 1440);
            int fillY = Unit.convertUnitToPixel(getY(vis, y) + offset.dy, 1440);
            int fillWidth = Unit.convertUnitToPixel(vis.getWidth(), 1440);
            int fillHeight = Unit.convertUnitToPixel(vis.getHeight(), 1440);
            appendFillRect(new int[]{fillX, fillY, fillWidth, fillHeight}, bgColor);
        }
        writeImageShape(imageEngine.getImage(true, false, render), left, top, right, bottom,
                        recWidth, recHeight);
    }

    /**
     * Writes a text field as a filled box plus a text-box shape. Borders move the text in, and the
     * cached font properties and alignment flags set the formatting. Unwrapped text is cut by
     * fitText to the render's width.
     */
    void renderText(JRVisiableResult vis, RenderText renderText, int x, int y)
    {
        DSField dsField = (DSField) vis;
        String text = renderText.getFieldRealString(dsField);
        int alignmentFlag = 1;
        int fontStyle = -1;
        int[] styleFlags = new int[7];
        int[] coords = new int[4];
        StringBuffer buffer = new StringBuffer(256);
        Offset offset = (Offset) offsetStack.peek();
        Vector vLines = renderText.getVLines();
        int[][] everyLinePos = renderText.getEveryLinePos();
        int recX = dsField.getX() + offset.dx + x;
        int recY = getY(dsField, y) + offset.dy;
        int recWidth = dsField.getWidth();
        int recHeight = dsField.getHeight();
        int textX = recX;
        int textY = recY;
        int textWidth = recWidth;
        int textHeight = recHeight;
        boolean wordWrap = CCUtil.getBooleanPropertyByName(dsField, "WordWrap");
        // the render keeps its bounds in pixels at its resolution
        int renderWidth = Unit.convertPixelToUnit(renderText.getWidth(), renderText.getResolution());
        // With line layout available, a field inside a paragraph shows only its first line, and
        // unwrapped text starts at the first line's x and narrows by that amount.
        if (vLines != null && everyLinePos != null && vLines.size() != 0)
        {
            int[][] linePos = renderText.getEveryLinePos();
            // A negative first-line x is clamped to 0 in the array the render returned.
            if (linePos[0][0] < 0)
            {
                linePos[0][0] = 0;
            }
            if (dsField.getParent() instanceof DSParagraph)
            {
                text = (String) vLines.get(0);
            }
            if (!wordWrap)
            {
                textX = recX + linePos[0][0];
                textWidth = renderWidth - linePos[0][0];
            }
        }
        int[] lines = new int[4];
        int[] widths = new int[4];
        int ii;
        try
        {
            for (ii = 4; --ii >= 0;)
            {
                lines[ii] = CCUtil.getIntPropertyByName(vis, LINE_PROPERTY_NAMES[ii]);
                widths[ii] = CCUtil.getIntPropertyByName(vis, "BorderWidth");
            }
        }
        catch (NullPointerException npe) //per-side border properties
        {
            for (ii = 4; --ii >= 0;)
            {
                lines[ii] = CCUtil.getIntPropertyByName(vis, LINE_PROPERTY_NAMES[ii]);
                widths[ii] = CCUtil.getIntPropertyByName(vis, NEWBORDERWIDTH[ii]);
            }
        }
        // Top and bottom borders move the text box, while left and right borders move the fill
        // box, which is drawn from the rec values before the text box is taken from the text
        // values.
        if (lines[0] != 0 && widths[0] != 0)
        {
            textY += widths[0] / 2;
        }
        if (lines[1] != 0 && widths[1] != 0)
        {
            recX += widths[1] / 2;
        }
        if (lines[2] != 0 && widths[2] != 0)
        {
            textHeight -= widths[2] / 2;
        }
        if (lines[3] != 0 && widths[3] != 0)
        {
            recWidth -= widths[3] / 2;
        }
        Color bgColor = CCUtil.getColorPropertyByName(dsField, "Background");
        Color fgColor = CCUtil.getColorPropertyByName(dsField, "Foreground");
        coords[0] = Unit.convertUnitToPixel(recX, 1440);
        coords[1] = Unit.convertUnitToPixel(recY, 1440);
        coords[2] = Unit.convertUnitToPixel(recWidth, 1440);
        coords[3] = Unit.convertUnitToPixel(recHeight, 1440);
        // The fill uses the field box; coords is then reused for the text box.
        appendFillRect(coords, bgColor);
        coords[0] = Unit.convertUnitToPixel(textX, 1440);
        coords[1] = Unit.convertUnitToPixel(textY, 1440);
        coords[2] = Unit.convertUnitToPixel(textWidth, 1440);
        coords[3] = Unit.convertUnitToPixel(textHeight, 1440);

        PropertyInfo propertyInfo;
        DSTemplatible key = dsField.getTemplate();
        // font properties are cached per template
        if (propertyCache.containsKey(key)
            && !isPropertyChanged(dsField, "FontFace")
            && !isPropertyChanged(dsField, "Bold")
            && !isPropertyChanged(dsField, "Italic")
            && !isPropertyChanged(dsField, "FontSize")
            && !isPropertyChanged(dsField, "StrikeOut")
            && !isPropertyChanged(dsField, "Underline"))
        {
            propertyInfo = (PropertyInfo) propertyCache.get(key);
        }
        else
        {
            propertyInfo = new PropertyInfo(
                    CCUtil.getStringPropertyByName(dsField, "FontFace"),
                    CCUtil.getIntPropertyByName(dsField, "FontSize"),
                    CCUtil.getBooleanPropertyByName(dsField, "Bold"),
                    CCUtil.getBooleanPropertyByName(dsField, "Italic"),
                    CCUtil.getBooleanPropertyByName(dsField, "StrikeOut"),
                    CCUtil.getBooleanPropertyByName(dsField, "Underline"));
            propertyCache.put(key, propertyInfo);
        }
        Font font = propertyInfo.font;
        String fontFace = propertyInfo.fontFace;
        int fontSize = propertyInfo.fontSize;
        // Vertical 0 picks the middle row of flags (3, 4, 5, 10), 1 the top row (0, 1, 2, 9) and 2
        // the bottom row (6, 7, 8, 11). Within a row, horizontal 0, 2, 1 and 3 pick left, center,
        // right and justify, so vertical 1 with horizontal 2 gives ALIGN_CENTERTOP. Unknown values
        // keep 1.
        int vAlignment = CCUtil.getIntPropertyByName(dsField, "VerticalAlignment");
        int alignment = CCUtil.getIntPropertyByName(dsField, "HorizontalAlignment");
        switch (vAlignment)
        {
            case 0:
                if (alignment == 0)
                {
                    alignmentFlag = 3;
                }
                else if (alignment == 2)
                {
                    alignmentFlag = 4;
                }
                else if (alignment == 1)
                {
                    alignmentFlag = 5;
                }
                else if (alignment == 3)
                {
                    alignmentFlag = 10;
                }
                break;
            case 1:
                if (alignment == 0)
                {
                    alignmentFlag = 0;
                }
                else if (alignment == 2)
                {
                    alignmentFlag = 1;
                }
                else if (alignment == 1)
                {
                    alignmentFlag = 2;
                }
                else if (alignment == 3)
                {
                    alignmentFlag = 9;
                }
                break;
            case 2:
                if (alignment == 0)
                {
                    alignmentFlag = 6;
                }
                else if (alignment == 2)
                {
                    alignmentFlag = 7;
                }
                else if (alignment == 1)
                {
                    alignmentFlag = 8;
                }
                else if (alignment == 3)
                {
                    alignmentFlag = 11;
                }
                break;
            default:
                break;
        }
        // Fields in a paragraph fall back to flag 0 unless their position property is 3.
        if (dsField.getParent() instanceof DSParagraph && CCUtil.getIntPropertyByName(dsField, "position") != 3)
        {
            alignmentFlag = 0;
        }
        // One row per laid-out line, or 1 when there are no lines.
        int rows = vLines == null ? 1 : vLines.size();
        int shapeWidth = Unit.convertUnitToPixel(dsField.getWidth());
        if (fontStyle != -1)
        {
            if ((fontStyle & 1) == 1)
            {
                styleFlags[0] = 1;
            }
            if ((fontStyle & 2) == 2)
            {
                styleFlags[1] = 1;
            }
        }
        else
        {
            if (propertyInfo.bold)
            {
                styleFlags[0] = 1;
            }
            if (propertyInfo.italic)
            {
                styleFlags[1] = 1;
            }
        }
        if (propertyInfo.strikeOut)
        {
            styleFlags[2] = 1;
        }
        if (propertyInfo.underline)
        {
            styleFlags[3] = 1;
        }
        styleFlags[4] = fontSizeHalfPoints(fontSize);
        String fontName = resolveFontName(fontFace);
        // The render width converted by Unit, used as fitText's limit.
        double maxWidth = Unit.convertUnitToPixel((double) renderWidth);
        if (!wordWrap && text != null && font != null)
        {
            // Only unwrapped text with a cached font is cut; wrapped text relies on the shape's
            // wrapping.
            text = fitText(text, font, alignmentFlag, maxWidth);
        }
        // Barcode fields get their fill but no text shape.
        if (dsField.getObjectType() != 264)
        {
            appendTextRun(buffer, text, styleFlags, font, fontName, fontSize, alignmentFlag, null, fgColor,
                          null, coords, new Dimension(shapeWidth, textHeight), rows, null, 0, wordWrap);
            output.write(buffer.toString());
        }
    }

    private void appendUnderline(StringBuffer buffer, int underlineStyle)
    {
        switch (underlineStyle)
        {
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
            default:
                break;
        }

    }

    /**
     * Starts bodyText with the RTF group, the charset word and the codepage from EncodingTable,
     * then the default font 0 and the language words; publish closes this group with the brace it
     * writes at the end of the body.
     */
    void writeHeader()
    {
        String language = EncodingTable.getRtfEncoding(encodingName);

        language = "\\ansi" + language;
        bodyText.append("{\\rtf1").append("\\ansi");
        bodyText.append(language);

        if (language.endsWith("cpg936"))
        {
            bodyText.append("\\uc2 ");
        }
        else
        {
            bodyText.append("\\uc1 ");
        }

        bodyText.append("\\deff0\\deflang1033\\deflangfe1033\\jexpand");
    }

    // maps Java font names to font names written to the RTF font table
    private static Hashtable initFontNameMap()
    {
        Hashtable table = new Hashtable();
        table.put("Default", "Arial");
        table.put("Dialog", "Arial");
        table.put("ArialMT", "Arial");
        table.put("ArialNarrow", "Arial Narrow");
        table.put("Helvetica", "Microsoft Sans Serif");
        table.put("SansSerif", "Microsoft Sans Serif");
        table.put("Serif", "Times New Roman");
        table.put("Monospaced", "Courier New");
        table.put("TimesRoman", "Times New Roman");
        table.put("DialogInput", "Courier New");
        table.put("ZapfDingbats", "WingDings");
        table.put("ComicSansMS", "Comic Sans MS");
        return table;
    }

    /**
     * Maps a Java font name to the name written in RTF: the fixed map first, otherwise the
     * FontSets font's name in the default locale. A name seen for the first time gets the next
     * font table entry, so "Monospaced" becomes "Courier New" at index 1 when it is the first font
     * resolved.
     */
    String resolveFontName(String fontName)
    {
        String result = (String) FONT_NAME_MAP.get(fontName);
        if (result == null || result.length() == 0)
        {
            result = FontSets.getFont(fontName,
                    Font.PLAIN, 16).getFontName(Locale.getDefault());
        }
        // Only new names are appended, so each font appears once in the table.
        if (fontIndex.get(result) == null)
        {
            fontIndex.put(result, new Integer(nextFontIndex));
            fontTable.append("{\\f").
                    append(nextFontIndex++).
                    append("\\froman").
                    append("\\charset0").
                    append("\\fprq").append(1).append(" ").
                    append(result).
                    append(";}");
        }
        return result;
    }

    /**
     * Returns the color table index for a color, adding an entry the first time: the first new
     * color, red, is appended as \red255\green0\blue0; and gets index 1. Null returns -1 and adds
     * nothing.
     */
    int colorIndex(Color color)
    {
        if (color == null)
        {
            return -1;
        }

        if (colorIndex.get(color) == null)
        {
            colorIndex.put(color, new Integer(nextColorIndex));
            colorTable.append("\\red").append(color.getRed()).
                    append("\\green").append(color.getGreen()).
                    append("\\blue").append(color.getBlue()).append(";");
            return nextColorIndex++;
        }
        else
        {
            return ((Integer) colorIndex.get(color)).intValue();
        }
    }

    /**
     * Font metrics from the shared toolkit.
     */
    static FontMetrics defaultMetrics(Font font)
    {
        return TOOLKIT.getFontMetrics(font);
    }

    /**
     * Stream mode: writes the head in encodingName, copies the temporary body in 4096-byte blocks,
     * then closes and deletes the temporary file; publish closes outputStream afterwards.
     */
    void copyTempToOutput() throws UnsupportedEncodingException, IOException
    {
        RandomAccessFile outTmp = null;
        File temp = null;
        byte[] readBytes = null;
        int bytesRead = 0;
        temp = new File(tempFilePath);
        outTmp = new RandomAccessFile(temp, "r");
        String text = bodyText.toString();
        outputStream.write(text.getBytes(encodingName)); //Do not use platform default charset

        readBytes = new byte[4096];
        while ((bytesRead = outTmp.read(readBytes)) != -1)
        {
            outputStream.write(readBytes, 0, bytesRead);
        }
        outTmp.close();
        temp.delete();
        temp = null;
    }

    /**
     * @param fromFile temporary file holding the document body
     * @param toFile output file: header, font table and color table followed by the body
     * @throws IOException
     */
    void copyTempToFile(String fromFile, String toFile)
            throws IOException
    {
        RandomAccessFile outTmp = null;
        RandomAccessFile outFinal = null;
        File temp = null;
        byte[] readBytes = null;
        int bytesRead = 0;
        try
        {
            temp = new File(fromFile);
            outTmp = new RandomAccessFile(temp, "r");

            temp = new File(toFile);
            // An existing target is deleted first because RandomAccessFile in "rw" mode keeps any
            // old bytes beyond those written, which would leave the tail of a longer old file.
            if (temp.exists())
            {
                temp.delete();
            }
            outFinal = new RandomAccessFile(toFile, "rw");
            String text = bodyText.toString();
            outFinal.write(text.getBytes(encodingName)); //Do not use platform default charset

            readBytes = new byte[4096];
            // The body follows the head in 4096-byte blocks.
            while ((bytesRead = outTmp.read(readBytes)) != -1)
            {
                outFinal.write(readBytes, 0, bytesRead);
            }
            return;
        }
        catch (IOException iox)
        {
            throw iox;
        }
        finally
        {
            // Both files are closed after success or failure; publish deletes the temporary file.
            if (outTmp != null)
            {
                outTmp.close();
            }
            if (outFinal != null)
            {
                outFinal.close();
            }
        }
    }

    /**
     * True when the template holds the property and it is flagged as changed by another source;
     * renderText and renderParagraphText then rebuild their cached font properties.
     */
    private boolean isPropertyChanged(JRObjectResult result,
                                      String propertyName)
    {
        Propertiable property = (Propertiable) result.getTemplate().
                                getProperties().get(propertyName);
        if (property != null && property.isChangeByOther())
        {
            return true;
        }
        return false;
    }

}
