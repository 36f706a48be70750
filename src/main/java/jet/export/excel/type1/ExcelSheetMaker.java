/*
 * Writes report pages onto the worksheets of an xls workbook, one page of cells at a time. Report
 * fields, labels, pictures, charts, shapes and links become worksheet records, each with a cell
 * format built from the object's properties. The caller sets options, column widths and the
 * formula helper, then calls openWorkBook. For each page it calls setRowHeight and then addCells
 * with that page's cell list and occupancy map; addCells moves to a new sheet once the row limit
 * is reached, and close adds the last sheet. Every Xf, font, colour and number format is
 * registered in the shared GlobalWorksheet, and cells refer to it by index. Links to a report page
 * wait until their sheet is added, when the recorded page start rows turn the page number into a
 * row.
 */
package jet.export.excel.type1;

import com.mirevo.util.JRLog;
import com.mirevo.util.loader.DynamicClassManager;

import guitools.Painter;
import guitools.toolkit.Unit;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.connect.DbBinary;
import jet.connect.DbValue;
import jet.datastream.CommEnumeration;
import jet.datastream.CommNode;
import jet.datastream.Communicator;
import jet.datastream.DSBarcode;
import jet.datastream.DSCTField;
import jet.datastream.DSChartPlatform;
import jet.datastream.DSContainer;
import jet.datastream.DSDBField;
import jet.datastream.DSField;
import jet.datastream.DSMap;
import jet.datastream.DSParagraph;
import jet.datastream.DSParagraphText;
import jet.datastream.DSPicture;
import jet.datastream.DSShape;
import jet.datastream.DSTemplatible;
import jet.datastream.JRObjectResult;
import jet.datastream.JRVisiableResult;
import jet.datastream.render.Render;
import jet.datastream.render.RenderBarCode;
import jet.datastream.render.RenderCheckBox;
import jet.datastream.render.RenderDropDownList;
import jet.datastream.render.RenderImage;
import jet.datastream.render.RenderImageButton;
import jet.datastream.render.RenderList;
import jet.datastream.render.RenderRank;
import jet.datastream.render.RenderText;
import jet.export.excel.ExcelChartInfo;
import jet.export.excel.ExcelConstant;
import jet.export.excel.ExcelToolkit;
import jet.export.excel.v7x.xlsAffix.ExcelChartWriter;
import jet.export.util.CCUtil;
import jet.export.util.ImageEngine;
import com.mirevo.dataservice.util.IntArrayList;
import jet.report.xls.BFont;
import jet.report.xls.BLabel;
import jet.report.xls.BNumber;
import jet.report.xls.Blank;
import jet.report.xls.BoolErr;
import jet.report.xls.ChartInfo;
import jet.report.xls.ChartLocInfo;
import jet.report.xls.DateUtil;
import jet.report.xls.GlobalWorksheet;
import jet.report.xls.HLink;
import jet.report.xls.ImgInfo;
import jet.report.xls.Region;
import jet.report.xls.ShapesInfo;
import jet.report.xls.Workbook;
import jet.report.xls.Worksheet;
import jet.report.xls.Xf;
import jet.thinviewer.JReportBarcode;
import jet.thinviewer.JReportMap;
import jet.udo.HtmlGeneratable;
import jet.udo.JRObjectRender;
import jet.udos.JHyperLinkRslt;
import jet.util.BitmapReader;
import jet.util.FontSets;
import jet.util.PictureFileFormatDetector;
import jet.util.ReportFormat;
import jet.util.TempFile;
import jet.util.TreeIterater;

public class ExcelSheetMaker {

    /**
     * Border property names in top, left, bottom, right order; applyBorders and applyCellBorders
     * set their Xf sides in this same order, and addPictureField scans the sides in it.
     */
    public static final String[] BORDERLINENAME = new String[] { 
        "TopLine", "LeftLine", "BottomLine", "RightLine" 
    };
    
    /**
     * Receives each finished worksheet from addSheet; addCharts also looks up sheets in it by
     * number.
     */
    private final Workbook workbook;

    /**
     * Shared registry of formats, fonts, colours and number formats; every Xf, BFont and format
     * string is turned into an index here before a cell can use it.
     */
    private final GlobalWorksheet globalWorksheet;

    /**
     * Supplies the communicator that is current while cells are added; createHyperLink resolves
     * link targets against it.
     */
    private final CommEnumeration commEnumeration;

    /**
     * Root of the communicator tree that findSheetIndex walks to turn a communicator's own page
     * into a report-wide page number.
     */
    private final Communicator rootCommunicator;

    /**
     * Built in the constructor from the encoding field's initializer value; setEncoding does not
     * update it.
     */
    private final ExcelColor colorHelper;

    /**
     * Supplies error listeners, container sheet keys and cell references, and owns the cell-state
     * markers stored in cellMap.
     */
    private final ExportToXlsType1 exporter;
    
    /**
     * Sheet being filled; beginSheet replaces it, so setRowHeight and addCells need openWorkBook
     * to have run first.
     */
    private Worksheet worksheet;

    /**
     * Report column widths; beginSheet converts them with toExcelWidth, and genChartLocInfoByICell
     * and claimCellArea take their count as the column range.
     */
    private int[] columnWidths = null;

    /**
     * Row heights of the page last passed to setRowHeight; addCells uses the count for its
     * sheet-full test, and image anchors use the values for row offsets.
     */
    private int[] rowHeights = null;

    private String encoding = "UTF-8";

    private Locale locale = null;

    /**
     * 0 takes each object's own word-wrap property, 1 turns wrapping off and 2 turns it on; see
     * applyWordWrap.
     */
    private int wrapMode = 0;

    /**
     * openWorkBook and nextSheet increase this before beginSheet, so the first sheet is 1 and
     * default names read Sheet1, Sheet2 and so on.
     */
    private int sheetIndex;
   
    private ExcelFomular excelFormula;

    /**
     * Row limit per sheet; once a page reaches it, addCells starts a new sheet.
     */
    private int maxRow = 32000;

    private String headerText;

    private String footerText;

    /**
     * Set by beginSheet; addCells checks it before recording the sheet's formula records.
     */
    private boolean sheetPending = true;

    private boolean landscape;

    private boolean printGridlines;

    private File tempPath;

    /**
     * Maps an image cache key to the temporary file that holds that image's encoded bytes, so an
     * image is encoded once per key.
     */
    private Hashtable fileCache;

    /**
     * Remembers the generated key of each Image object, so ExcelToolkit computes it once per
     * image.
     */
    private HashMap imageKeys;

    /**
     * Maps a template to the cache key of its picture, for objects whose picture is the same in
     * every instance.
     */
    private HashMap templateKeys;

    /**
     * Start row of each addCells call since the last flushLinks, in call order; the page number in
     * a location link selects an entry here.
     */
    private IntArrayList rowStarts;

    /**
     * Cell hyperlinks whose target still holds a page number; flushLinks rewrites and writes them
     * when the sheet is added.
     */
    private Vector pendingLinks;

    /**
     * Pictures whose link targets a page, each held as an array of picture, anchor and link until
     * flushPictures resolves the link.
     */
    private Vector pendingPictures;
    
    protected String _currentSheetName;

    private ImageEngine imageEngine = new ImageEngine();


    /**
     * Stores the shared workbook objects and creates empty caches and pending lists; no worksheet
     * exists until openWorkBook.
     */
    public ExcelSheetMaker(Workbook workBook, GlobalWorksheet globalWorksheet,
            CommEnumeration commEnumeration, Communicator communicator,
            ExportToXlsType1 exporter) {
        this.workbook = workBook;
        this.globalWorksheet = globalWorksheet;
        // The encoding field still holds its initializer value at this point, so colorHelper gets
        // that value.
        this.colorHelper = new ExcelColor(this.globalWorksheet, this.encoding);
        
        this.commEnumeration = commEnumeration;
        this.rootCommunicator = communicator;
        this.sheetIndex = 0;
        this.landscape = false;
        this.printGridlines = false;
        this.fileCache = new Hashtable();
        this.imageKeys = new HashMap();
        this.templateKeys = new HashMap();
        this.rowStarts = new IntArrayList();
        this.pendingLinks = new Vector();
        this.pendingPictures = new Vector();
        this.exporter = exporter;
    }

    /**
     * The texts are applied by beginSheet, so they reach only sheets begun after this call.
     */
    public void setPrintPageHeaderAndFooter(String headerText, String footerText) {
        this.headerText = headerText;
        this.footerText = footerText;
    }

    /**
     * Applied by beginSheet to sheets begun after this call.
     */
    public void setPrintGridlines(boolean printGridlines) {
        this.printGridlines = printGridlines;
    }

    /**
     * Applies to worksheets, labels and format strings created after this call; colorHelper was
     * built earlier and is not updated.
     */
    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    /**
     * Locale used by addDBField to parse displayed numbers and dates back into values.
     */
    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    /**
     * Takes effect at the next beginSheet; the array itself is kept and also bounds cell claims
     * and image anchors.
     */
    public void setColumnWidths(int[] colWidths) {
        columnWidths = colWidths;
    }

    public void setMaxRow(int maxRow) {
        this.maxRow = maxRow;
    }

    public void wordWrap(int mode) {
        this.wrapMode = mode;
    }

    /**
     * Starts the first or the next sheet; a null or empty name gives the default Sheet name built
     * from the increased sheetIndex.
     */
    public void openWorkBook(String sheetName) {
        sheetIndex++;
        beginSheet(sheetName);
    }

    /**
     * Adds the current sheet only if addCells has written to it since beginSheet; addSheet first
     * flushes its pending pictures and links.
     */
    public void close() throws IOException {
        if (!sheetNew) addSheet(worksheet);
    }

    public Workbook getWorkBook() {
        return this.workbook;
    }

    /**
     * Applied by beginSheet to sheets begun after this call.
     */
    public void setExcelLandScape(boolean landscape) {
        this.landscape = landscape;
    }

    /**
     * Must be set before the first addCells, which calls it without a null check.
     */
    public void setExcelFormula(ExcelFomular excelFormula) {
        this.excelFormula = excelFormula;
    }

    /**
     * Stores the page's row heights for addCells and sets each sheet row from startRow on. Each
     * height is divided by 2.5 before toExcelWidth, the same scaling genChartLocInfoByICell
     * applies to row offsets.
     */
    public void setRowHeight(int[] rowHeights, int startRow) {
        this.rowHeights = rowHeights;
        for (int i = 0, rhSize = this.rowHeights.length; i < rhSize; ++i) {
            // The int cast truncates: a height of 25 gives 10 and a height of 24 gives 9.
            int rowHeight = toExcelWidth((int) (this.rowHeights[i] / 2.5));
            worksheet.setRowHeight(i + startRow, (short) rowHeight);
        }
    }

    public void setCurrentSheetName(String currentSheetName) {
        this._currentSheetName = currentSheetName;
    }

    public String getCurrentSheetName() {
        return this._currentSheetName;
    }
    

    /**
     * Writes one page of cells whose top sheet row is startRow, walking cellList from its last
     * entry to its first. Image cells are placed by anchor offsets and may overlap; ordinary cells
     * first claim their rectangle in cellMap and are shrunk or dropped if it is already taken.
     * Returns true when the page reached maxRow and a new sheet has been started, false otherwise.
     * Needs excelFormula, column widths and this page's setRowHeight beforehand.
     */
    public boolean addCells(ArrayList cellList, int startRow, byte[][] cellMap,
            boolean useVML) throws IOException, JRStopEngineException {
    	
        int cellListSize = cellList.size();
        // Records where this page starts, so a location link naming this page by its call order
        // can later be turned into a row.
        rowStarts.add(startRow);
        excelFormula.storePageSums(sheetIndex);
        // Marks the sheet as holding content, which makes close add it.
        sheetNew = false;
        for (int i = cellListSize - 1; i >= 0; i--) {
        	 
            Object currentCell = cellList.get(i);            
            HLink hLink = null;
            
            if (currentCell instanceof ExcelImageCell) {
                ExcelImageCell imgCell = (ExcelImageCell) currentCell;
                int row = imgCell.row;
                int col = imgCell.col;
                int rowSpan = imgCell.rowSpan;
                int colSpan = imgCell.colSpan;
                Object obj = imgCell.object;
                
                // Absolute anchor whose in-cell offsets come from the column widths and this
                // page's row heights.
                ChartLocInfo cellLoc = genChartLocInfoByICell(imgCell, startRow);
                
                if (obj instanceof JRObjectResult) {
                    JRObjectResult objRslt = (JRObjectResult) obj;                   
                    // && binds tighter than ||, so fields need EnableHyperlinkOnExcel, while
                    // pictures and maps get a link attempt whatever that property says.
                    if (objRslt instanceof DSField
                            && CCUtil.getBooleanPropertyByName(objRslt, "EnableHyperlinkOnExcel")
                            || objRslt instanceof DSPicture || objRslt instanceof DSMap) {
                        // createHyperLink names its parameters col, row, so the row passed here
                        // fills the HLink's first coordinate pair.
                        hLink = createHyperLink((JRVisiableResult) objRslt, row, col);
                    }

                    // Native charts are written only when useVML is set.
                    if (objRslt instanceof DSChartPlatform && useVML) {
                        addChartPlatform((DSChartPlatform) objRslt, cellLoc);
                    } else if (objRslt instanceof DSShape) {
                        addShape((DSShape) objRslt, cellLoc);
                    } else if (objRslt instanceof DSPicture) {
                        int type = objRslt.getObjectType();
                        // Type 128 pictures are drawn by imageEngine and type 129 pictures are
                        // read from a database column by addPictureField; any other type writes
                        // nothing here.
                        if (type == 128) {
                            // A link to a report page can't be written until that page's start row
                            // is known, so the picture waits in pendingPictures for flushPictures.
                            if (hLink != null && hLink.getType() == HLink.TYPE_LOCATION) {
                                Object[] pending = new Object[3];
                                pending[0] = (DSPicture) objRslt;
                                pending[1] = cellLoc;
                                pending[2] = hLink;
                                pendingPictures.add(pending);
                            } else {
                                writePicture((DSPicture) objRslt, cellLoc, hLink);
                            }
                        } else if (type == 129) {
                            addPictureField((DSPicture) objRslt, row, col,
                                    rowSpan, colSpan, hLink);
                        }
                    } else if (objRslt instanceof DSMap) {
                        // The map is placed without the link created above.
                        addMap((DSMap) objRslt, cellLoc, null);
                    }
                } else if (obj instanceof Render) {
                    if (obj instanceof RenderImage || obj instanceof RenderImageButton
                            || obj instanceof RenderRank || obj instanceof RenderCheckBox) {
                        Render render = (Render) obj;
                        if (render != null) {
                            // The image is drawn at the resolution Unit reports and cached under
                            // the render's parent object.
                            imageEngine.setResolusion(Unit.getResolution());
                            Image img = imageEngine.getImage(true, true, render);
                            hLink = createHyperLink(render.getParent(), row,col);
                            addCachedImage(render.getParent(), img, cellLoc, hLink);
                        }
                    }
                }
            } else {
                // ExcelCell
                ExcelCell cell = (ExcelCell) currentCell;     
                
                // A claim of 0 means every cell of the rectangle was taken; claimCellArea may also
                // have moved or shrunk the cell, so its position and spans are read only after
                // this call.
                int claim = claimCellArea(cellMap, cell, startRow);
                if (claim <= 0)
                    continue;
                
                int row = cell.row;
                int col = cell.col;
                int rowSpan = cell.rowSpan;
                int colSpan = cell.colSpan;
                Object obj = cell.object;
                if (obj instanceof JRObjectResult) {
                    JRObjectResult objRslt = (JRObjectResult) obj;                
                    if (objRslt instanceof DSField) {
                    	if (CCUtil.getBooleanPropertyByName(objRslt,
                                "EnableHyperlinkOnExcel"))	{
                            hLink = createHyperLink((DSField)objRslt, row, col);
                            // A type 8 target holds a page index, so it waits in pendingLinks
                            // for flushLinks to turn it into a row.
                            if (hLink != null && hLink.getType() == HLink.TYPE_LOCATION) {
                                // Clearing hLink writes the cell itself without a link; flushLinks
                                // adds the deferred link when the sheet is added.
                                pendingLinks.add(hLink);
                                hLink = null;
                            }
                    	}
                    }
                        
                    if (objRslt instanceof DSField) {
                    	boolean finished = false; 
                        // With page sums on, makeFormularArea may write the cell itself; finished
                        // then keeps addField from writing it a second time.
                        if (objRslt instanceof DSDBField && excelFormula.getHasSum()) {
                            finished = excelFormula.makeFormularArea(cell, _currentSheetName
                                    , this, globalWorksheet, encoding);
                        }   
                        // Barcodes are drawn as pictures whether or not the formula helper handled
                        // the cell.
                        if (objRslt instanceof DSBarcode) {
                            addDSBarcode((DSBarcode) objRslt, row, col, rowSpan,
                                    colSpan, hLink);
                        } else if (!finished){
                            addField((DSField) objRslt, row, col, rowSpan,
                                    colSpan, hLink, startRow);
                        }                        
                    } else if (objRslt instanceof DSParagraphText) {
                        addParagraphText((DSParagraphText) objRslt, row, col, rowSpan,
                                colSpan);
                    } else if (objRslt.getObjectType() == 4096) {
                        addHyperLink((JRVisiableResult) objRslt, row, col, rowSpan,
                                colSpan);
                    } else if (objRslt instanceof DSContainer) {
                        addContainer((DSContainer) objRslt, row, col, rowSpan,colSpan);
                    }
                } else if (obj instanceof Render) {
                    if (obj instanceof RenderList) {
                        // Lists in plain cells get format index 0 instead of a format built from
                        // properties.
                        addCell((RenderList) obj, row, col, rowSpan, colSpan,
                                0,
                                hLink);
                    } else if (obj instanceof RenderDropDownList) {
                        // Drop-down lists are stored as a picture over the merged area, with no
                        // link.
                        Image img = ((Render) obj).getImage();
                        hLink = null;                        
                        mergeCells(row, col, rowSpan, colSpan, 0);
                        addImage(img, row, col, rowSpan, colSpan, hLink);                        
                    }

                }

            }

        }
        
        // While page sums are on, the sheet's formula records are registered after each addCells
        // call.
        if (sheetPending && excelFormula != null) {
            if (excelFormula.getHasSum()) {
                globalWorksheet.addRecofFormula(sheetIndex);
            }
        }
        
  
        
        // Charts given to setCharts are written after every page while the list is non-null.
        if (chartInfos != null) {
            addCharts();
        }

        // Worked example: maxRow 32000, startRow 31900 and 120 rows give 32020, so the sheet is
        // added and a new one begun; 50 rows give 31950 and false is returned.
        if (startRow + rowHeights.length < maxRow)
            return false;
        nextSheet();
        return true;

    }

    /**
     * Chart infos that hold an image go on the current sheet; the others go on the sheet their
     * one-based sheet number selects in the workbook, or on the current sheet when the workbook
     * returns null for that number.
     */
    protected void addCharts() throws IOException {
        for (int i = 0, chartInfosSize = chartInfos.size(); i < chartInfosSize; ++i) {
            ExcelChartInfo chartInfo = (ExcelChartInfo)chartInfos.get(i);
            if (chartInfo.isImage()) {// add image to the xls!
                addImageAt(chartInfo.getImage(), chartInfo.getLocInfo(), null);
            } else {
                ChartLocInfo cellLoc = chartInfo.getLocInfo();
                Worksheet asheet = workbook.getWorksheet(chartInfo.getSheetNum() - 1);
                ChartInfo cInfo = chartInfo.getChartInfo();
                cInfo.setChartLocInfo(cellLoc);
                if (asheet == null) {
                    worksheet.addChart(cInfo, globalWorksheet, encoding);
                } else {
                    asheet.addChart(cInfo, globalWorksheet, encoding);
                }
            }
        }
    }

    /**
     * Adds the full sheet, which flushes its deferred links and pictures, then opens a
     * default-named sheet with the next index. beginSheet reapplies column widths; row heights
     * come from the next setRowHeight.
     */
    private void nextSheet() throws IOException {
        addSheet(worksheet);
        sheetIndex++;
        beginSheet(null);
    }

    /**
     * Builds a location link when the target resolves to a report page, otherwise a URL link from
     * the current communicator when the result has no linked communicator. The location target is
     * sheet plus the current sheetIndex, then !A and the page number, which flushLinks and
     * flushPictures later replace with a row. Returns null when neither applies, which includes
     * every call made while no communicator is current.
     */
    private HLink createHyperLink(JRVisiableResult objRslt, int col, int row)
            throws JRStopEngineException {
        Communicator currentComm = commEnumeration.getCurrentCommunicator();
        HLink hLink = null;
        int sheet = -1;

        if (currentComm != null) {
            sheet = findSheetIndex(currentComm, objRslt);
        }
        if (sheet >= 0) {
            // The first pair receives what the caller passed as row and the second pair its
            // column, the same order addContainer uses.
            hLink = new HLink((short) col, (short) col, (short) row,
                    (short) row, "sheet" + sheetIndex + "!A"
                            + Integer.toString(sheet), HLink.TYPE_LOCATION);
        } else {
            if (objRslt.getLinkComm() == -1) {
                String linked = currentComm == null ? null : currentComm
                        .getLinkedInfo(objRslt.getLinkCondition());
                if (linked != null) {
                    hLink = new HLink((short) col, (short) col, (short) row,
                            (short) row, linked, HLink.TYPE_URL);
                }
            }
        }

        return hLink;
    }

    /**
     * Turns a link into a report-wide page number: the linked communicator's page for the link
     * condition plus the pages of each communicator the tree walk passes before reaching it.
     * Because index starts at -1, the result is that sum minus one, and it stays negative when
     * there is no linked communicator or no matching page. Worked example: linked page 2 with 5
     * pages ahead of it gives 7, returned as 6.
     */
    private int findSheetIndex(Communicator currentComm,
            JRVisiableResult objRslt) throws JRStopEngineException {
        int index = -1;
        int linkIndex = objRslt.getLinkComm();
        if (linkIndex != -1) {
            Communicator linkedComm = currentComm.getLinkedComm(linkIndex);
            if (linkedComm != null) {
                int tempIndex = linkedComm.getLinkedPage(objRslt
                        .getLinkCondition());
                if (tempIndex >= 0) {
                    TreeIterater tree_iterater = new TreeIterater(new CommNode(
                            rootCommunicator), false);
                    Communicator tempComm = currentComm
                            .getLinkedComm(linkIndex);
                    CommNode commNode;
                    while ((commNode = (CommNode) tree_iterater.next()) != null) {
                        Communicator communicator = commNode.getComm();
                        // Identity comparison; the walk stops at the linked communicator, so its
                        // own pages are not added.
                        if (communicator == tempComm)
                            break;
                        tempIndex += communicator.getPageNum();
                    }
                }
                index += tempIndex;
            }
        }

        return index;
    }

    /**
     * 添加普通文本。
     */
    private void addParagraphText(DSParagraphText text, int row, int col,
            int rowSpan, int colSpan) {
        // Paragraph text uses createLabelFormat, which always wraps and gives each side the A0
        // border style.
        Xf labelFormat = createLabelFormat(text);

        int cellIndex = globalWorksheet.getXfIndex(labelFormat);
        String str = text.getText();

        worksheet.addLabel(new BLabel(row, col, cellIndex, str, encoding),
                globalWorksheet);

        mergeCells(row, col, rowSpan, colSpan, cellIndex);
    }

    /**
     * Paints the barcode at its report bounds into an RGB image and places it over the merged
     * area. The anchor runs to the cell just past the span with offset 0: col 2 and colSpan 1 end
     * at column 4, the right edge of column 3. A zero width or height in the bounds makes the
     * BufferedImage constructor throw.
     */
    private void addDSBarcode(DSBarcode barcode, int row, int col, int rowSpan,
            int colSpan, HLink hLink) throws IOException {
        Rectangle bounds = barcode.getBounds();
        JReportBarcode drawBarcode = new JReportBarcode();
        drawBarcode.setBounds(bounds);
        drawBarcode.setProperty(barcode);
        BufferedImage image = new BufferedImage(bounds.width, bounds.height,
                BufferedImage.TYPE_INT_RGB);
        if (image != null) {
            Graphics g = image.getGraphics();
            drawBarcode.paint(g);
            g.dispose();
        }
        mergeCells(row, col, rowSpan, colSpan, 0);
        addCachedImage(barcode, image, new ChartLocInfo((short)col, (short)0, (short)row, (short)0, (short)(col + colSpan + 1), (short)0, (short)(row + rowSpan + 1), (short)0), hLink);
    }

    /**
     * Placed like addDSBarcode, but the render supplies the image and paints into it, and the
     * cache is keyed by the render's parent field.
     */
    private void addBarCode(RenderBarCode barcode, int row, int col,
            int rowSpan, int colSpan, HLink hLink) throws IOException {
        Image image = barcode.getImage();
        if (image != null) {
            barcode.paint(image.getGraphics());
        }
        mergeCells(row, col, rowSpan, colSpan, 0);
        ++rowSpan;
        ++colSpan;
        ChartLocInfo icli = new ChartLocInfo((short) col, (short) 0, (short) row, (short) 0,
                (short) (col + colSpan), (short) 0, (short) (row + rowSpan), (short) 0);
        addCachedImage(barcode.getParent(), image, icli, hLink);
    }

    /**
     * 添加 DB Field
     */
    private void addDBField(DSDBField dbField, int row, int col, int rowSpan,
            int colSpan, HLink hLink) throws IOException {
        // A crosstab field without a value is written as plain text through addFieldLabel.
        if (dbField instanceof DSCTField && dbField.getValue() == null) {
            addFieldLabel(dbField, row, col, rowSpan, colSpan, hLink);
            return;
        }

        // labelFmt may gain a number format below; labelFmtIdx stays 0 unless a typed cell is
        // built.
        Xf labelFmt = createFormat(dbField);
        int labelFmtIdx = 0;
        Blank blank = null;

        String formateStr = CCUtil.getStringPropertyByName(dbField, "Format");
        String str = dbField.toString();

        // lineGap holds an int pair per wrapped line, start offset then length. A segment runs
        // from the start of startLine to the end of endLine: pairs {0,10},{10,8},{18,5} with
        // startLine 1 and endLine 5 clamp endLine to 2 and keep characters 10 to 23.
        Object[] lineGap = dbField.getLineBreakPos();
        if (lineGap != null) {
            int objType = dbField.getObjectType();
            int startLine = dbField.getStartLine();
            int endLine = dbField.getEndLine();
            str = Painter.adjustString(str);
            // Object type 257 cuts its line range when both bounds are usable and keeps the whole
            // text otherwise.
            if (objType == 257) {
                if (startLine < 0 || endLine < 0 || startLine >= lineGap.length) {
                    // skip
                } else {
                    endLine = Math.min(lineGap.length - 1, endLine);
                    endLine = endLine >= 0 ? endLine : 0;
                    str = str.substring(((int[])lineGap[startLine])[0],
                       ((int[])lineGap[endLine])[0] + ((int[])lineGap[endLine])[1]);
                }
            } else {
                
                // A negative endLine is logged with the text length, and the field is not written
                // at all.
                if (endLine < 0) {
                    JRLog.error(2
                            , 2401524
                            ,new Object[] {Integer.toString(str.length())
                            , Integer.toString(endLine)});
                    return;
                }
                
                // Texts over 50 characters keep only this segment's lines; shorter texts are
                // written whole, once, by the segment whose startLine is 0 or less.
                if (str.length() > 50) {
                    endLine = Math.min(lineGap.length - 1, endLine);
                    endLine = endLine >= 0 ? endLine : 0;
                    str = str.substring(
                          ((int[])lineGap[startLine])[0],
                          ((int[])lineGap[endLine])[0] + ((int[])lineGap[endLine])[1]);
                } else {
                    if (startLine > 0)
                        return;
                }
            }
        }
        
        DbValue val = dbField.getValue();
        // Null, SQL NULL and empty text skip typed conversion and are written as a text label.
        if (val == null ||  val.isNull() || str.equalsIgnoreCase("")) {
        
        } else {
	        try {
	            int colType = val.getColDesc().getSqlType();
	            // Only the listed SQL types become typed cells; any other type, and any case whose
	            // test fails below, leaves blank null so the text is written as a label.
	            switch (colType) {
	            case Types.BIT:
	                labelFmtIdx = globalWorksheet.getXfIndex(labelFmt);
	                // Only the literal texts true and false, in any letter case, become a boolean
	                // cell holding 1 or 0.
	                if (str.equalsIgnoreCase("true")
	                        || str.equalsIgnoreCase("false")) {
	                    byte bol = 0;
	                    if (str.equalsIgnoreCase("true")) {
	                        bol = 1;
	                    }
	                    blank = new BoolErr(row, col, labelFmtIdx, bol, (byte) 0);
	                }
	                break;
	            case Types.TINYINT:
	            case Types.SMALLINT:
	            case Types.INTEGER:
	            case Types.BIGINT:
	            case Types.FLOAT:
	            case Types.REAL:
	            case Types.DOUBLE:
	            case Types.DECIMAL:
	            case Types.NUMERIC:
	                // Numbers stay text unless a Format property is set and isn't the word null.
	                if (formateStr != null && formateStr.length() != 0 &&
						!formateStr.equalsIgnoreCase("null")) {
	                    str = ExcelToolkit.trimSpace(str);
	
	                    // The report pattern for this SQL type and format, with the locale's
	                    // symbols, parses the displayed text back into a number; checkFormat
	                    // builds the Excel number format from the format string and the pattern's
	                    // positive prefix and suffix.
	                    DecimalFormat numFmt = new DecimalFormat(ReportFormat
	                            .getOneFormat(colType,
	                                    ExcelToolkit.trimSpace(formateStr),
	                                    locale).getPattern(),
	                            new DecimalFormatSymbols(locale));
	
	                    String format = ExcelToolkit.checkFormat(formateStr,
	                            numFmt.getPositivePrefix(), numFmt
	                                    .getPositiveSuffix());
	
	                    labelFmt.setFormatIndex(globalWorksheet.getFormatIndex(
	                            format, encoding));
	                    labelFmtIdx = globalWorksheet.getXfIndex(labelFmt);
	                    if (formateStr.indexOf("%") != -1
	                            && System.getProperty("java.version").startsWith("1.2")) {
	                        Number parsed = numFmt.parse(str);
	                        // percentages are divided by 100 on JDK 1.2
	                        blank = new BNumber(row, col, labelFmtIdx, parsed
	                                .doubleValue() / 100);
	                    } else {
	                        blank = new BNumber(row, col, labelFmtIdx, numFmt
	                                .parse(str).doubleValue());
	                    }
	                }
	                break;
	            case Types.DATE:
	            case Types.TIMESTAMP:
	            case Types.TIME:
	                if (formateStr != null && formateStr.length() != 0 &&
						!formateStr.equalsIgnoreCase("null")) {
	                    String saveLiter = "";
	                    String datetimeStr = "";
	                    // A run of five M's is cut to MMMM: for yyyy MMMMM dd, datetimeIdx is 5,
	                    // the prefix is yyyy without the character just before the run, and the
	                    // text after the last M is appended, giving yyyyMMMM dd.
	                    int maxIdx = formateStr.length();
	                    int datetimeIdx = formateStr.indexOf("MMMMM");
	                    if (datetimeIdx >= 0) {
	                        if (datetimeIdx != 0) {
	                           saveLiter = formateStr.substring(0, datetimeIdx - 1);
	                        }
	                        datetimeStr = saveLiter + "MMMM";
	                        int lastDateTimeIdx = formateStr.lastIndexOf('M');
	                        datetimeStr += formateStr.substring(lastDateTimeIdx + 1, maxIdx);
	                    } else {
	                        datetimeStr = formateStr;
	                    }
	
	                    // Formats with z or Z are written as the displayed text in the field's
	                    // format.
	                    if (datetimeStr.indexOf('z') != -1
	                            || datetimeStr.indexOf('Z') != -1) {
	                        labelFmtIdx = globalWorksheet.getXfIndex(labelFmt);
	                        blank = new BLabel(row, col, labelFmtIdx, str, encoding);
	                    } else {
	                        String format;
	                        // A trailing space and a become an escaped space and AM/PM, so hh:mm a
	                        // turns into hh:mm\ AM/PM; a format under two characters makes
	                        // substring throw, which the catch below turns into a text label.
	                        if (datetimeStr.substring(datetimeStr.length() - 2)
	                                .equals(" a")) {
	                            format = datetimeStr.substring(0, datetimeStr
	                                    .length() - 2);
	                            format = format + "\\ AM/PM";
	                            labelFmt.setFormatIndex(globalWorksheet
	                                    .getFormatIndex(format, encoding));
	                        } else {
	                            format = datetimeStr;
	                            labelFmt.setFormatIndex(globalWorksheet
	                                    .getFormatIndex(format, encoding));
	                        }
	
	                        labelFmtIdx = globalWorksheet.getXfIndex(labelFmt);
	
	                        // The displayed text is parsed back with the report pattern and stored
	                        // as an Excel date serial shown with the format set above.
	                        SimpleDateFormat format1 = new SimpleDateFormat(
	                                ReportFormat.getOneFormat(colType,
	                                        formateStr, locale).getPattern(),
	                                locale);
	                        Date date = format1.parse(str);
	                        blank = new BNumber(row, col, labelFmtIdx, DateUtil
	                                .getExcelDate(date));
	                    }
					}
	                break;
	            }
	            
	        } catch (Exception e) {
	        	// A failed conversion is logged and reported to each listener with code 0; the
	        	// value then falls back to a text label that still carries any number format set
	        	// before the failure.
	        	if (JRLog.isError(2))
					JRLog.error(2, 
								2405101,
								e);
	            blank = null;
	            if (exporter.getListeners() != null) {
	                for (int i = 0; i < exporter.getListeners().length; i++) {
	                    exporter.getListeners()[i].noteError(Thread.currentThread()
	                            , e, 0, "");
	                }
	            }
	        }
        }

        // Typed cells merge with their own Xf index; the fallback label registers labelFmt at this
        // point, so it carries whatever format index the cases above set.
        if (blank != null) {
            mergeCells(row, col, rowSpan, colSpan, labelFmtIdx);
            addBlank(blank, hLink);
        } else {
            int labelCellIdx = globalWorksheet.getXfIndex(labelFmt);
            BLabel label = new BLabel(row, col, labelCellIdx, str,
                    encoding);

            mergeCells(row, col, rowSpan, colSpan, labelCellIdx);
            addBlank(label, hLink);
        }

    }

    /**
     * Chooses how a field is written from its render: text goes through addDBField or
     * addFieldLabel, barcodes and other image renders become cached pictures, and lists become
     * multi-line labels. Image, image-button, rank and check-box renders write a text label only
     * when they have no image and write nothing from this cell otherwise.
     */
    private void addField(DSField field, int row, int col, int rowSpan,
            int colSpan, HLink hLink, int startRow) throws IOException {
        byte placement = 0;

        Render render = field.getRender();
        if (render instanceof RenderText) {
            RenderText renderText = (RenderText) field.getRender();
            if (field instanceof DSDBField) {
                addDBField((DSDBField) field, row, col, rowSpan, colSpan,
                        hLink);
            } else {
                addFieldLabel(field, row, col, rowSpan, colSpan, hLink);
            }
        } else if (render instanceof RenderBarCode) {
            addBarCode((RenderBarCode) render, row, col,
                    rowSpan, colSpan, hLink);
        } else if (render instanceof RenderImage) {
            if (null == render.getImage()) {
                addFieldLabel(field, row, col, rowSpan, colSpan, hLink);
            }
        } else if (render instanceof RenderImageButton) {
            if (null == render.getImage()) {
                addFieldLabel(field, row, col, rowSpan, colSpan, hLink);
            }
        } else if (render instanceof RenderRank) {
            if (null == render.getImage()) {
                addFieldLabel(field, row, col, rowSpan, colSpan, hLink);
            }
        } else if (render instanceof RenderCheckBox) {
            if (null == render.getImage()) {
                addFieldLabel(field, row, col, rowSpan, colSpan, hLink);
            } 
            
        } else if (render instanceof RenderList) {
            Xf labelFormat = createFormat(field);
            int labelFormatIndex = globalWorksheet.getXfIndex(labelFormat);
            addCell((RenderList) render, row, col, rowSpan, colSpan, labelFormatIndex,hLink);
        } else {
            Xf labelFormat = createFormat(field);
            int labelFormatIndex = globalWorksheet.getXfIndex(labelFormat);
            // Any other render is stored as its image over the merged area, anchored one column
            // and row past the span as in addDSBarcode.
            Image image = render.getImage();            
            mergeCells(row, col, rowSpan, colSpan, labelFormatIndex);
            ChartLocInfo icli = new ChartLocInfo((short) col, (short) 0, (short) row, (short) 0,
                      (short) (col + colSpan + 1), (short) 0, (short) (row + rowSpan + 1), (short) 0);
            addCachedImage(render.getParent(), image, icli, hLink);
        }
    }

    /**
     * Joins the list texts with a newline between entries and none after the last, so a, b and c
     * become a\nb\nc; an empty list gives an empty label.
     */
    private void addCell(RenderList renderList, int row, int col, int rowSpan,
            int colSpan, int labelFormatIndex, HLink hLink) throws IOException {
        Vector listVector = new Vector(renderList.getTexts());
        String allText = "";
        int listSize = listVector.size();
        String text;

        for (int i = 0; i < listSize; i++) {
            text = (String) listVector.get(i);
            if(i != listSize -1)
                text = text + "\n";
            allText = allText + text;
        }
        addBlank(new BLabel(row, col, labelFormatIndex, allText, encoding),
                hLink);
        mergeCells(row, col, rowSpan, colSpan, labelFormatIndex);

    }

    /**
     * Writes a field's displayed text as a label, cut to this segment's wrapped lines as in
     * addDBField. Unlike addDBField, the negative-endLine check applies only to texts over 50
     * characters, and a short text is skipped by each segment whose startLine is above 0.
     */
    private void addFieldLabel(DSField field, int row, int col, int rowSpan,
            int colSpan, HLink hLink) {
        Object[] lineGap = field.getLineBreakPos();
        String str = field.toString();
        if (lineGap != null) {
            str = Painter.adjustString(str);
           int objType = field.getObjectType();
            int startLine = field.getStartLine();
            int endLine = field.getEndLine();
            if (objType == 257) {
                if (startLine < 0 || startLine >= lineGap.length || endLine < 0) {
                    // skip
                } else {
                    endLine = Math.min(lineGap.length - 1, endLine);
                    endLine = endLine >= 0 ? endLine : 0;
                    str = str.substring(((int[])lineGap[startLine])[0],
                       ((int[])lineGap[endLine])[0] + ((int[])lineGap[endLine])[1]);
                }
            } else {
                if (str.length() > 50) {
                    if (endLine < 0) {
                        JRLog.error(2
                        , 2401524
                        ,new Object[] {Integer.toString(str.length())
                        , Integer.toString(endLine)});
                        return;
                    }
                    endLine = Math.min(lineGap.length - 1, endLine);
                    endLine = endLine >= 0 ? endLine : 0;
                    str = str.substring(
                          ((int[])lineGap[startLine])[0],
                          ((int[])lineGap[endLine])[0] + ((int[])lineGap[endLine])[1]);
                } else {
                    if (field.getStartLine() > 0)
                        return;
                }
            }
        }
        Xf labelFormat = createFormat(field);
        int labelFormatIndex = globalWorksheet.getXfIndex(labelFormat);
        addBlank(new BLabel(row, col, labelFormatIndex, str, encoding), hLink);
        mergeCells(row, col, rowSpan, colSpan, labelFormatIndex);

    }

    /**
     * Writes a cell naming the sheet a container was exported to, in fixed format index 15, with a
     * location link to the exporter's cell reference when there is one. The name comes from the
     * exporter's sheet key, else from the SheetName property.
     */
    private void addContainer(DSContainer container, int row, int col,
            int rowSpan, int colSpan) {
        String sheetName = exporter.getSheetKey(container);
        if (sheetName == null) {
            sheetName = container.getPropertyByName("SheetName").toString();
        }
        int labelFormatIndex = 15;
        HLink hLink = null;
        String linkInfo = exporter.getCellReference(container);
        if (linkInfo != null) {
            hLink = new HLink((short) row, (short) row, (short) col,
                    (short) col, linkInfo, HLink.TYPE_LOCATION);
        }
        addBlank(new BLabel(row, col, labelFormatIndex, sheetName, encoding),
                hLink);
        mergeCells(row, col, rowSpan, colSpan, labelFormatIndex);
    }

    /**
     * Draws a type 4096 result through the UDO render class named by its UDORenderName property.
     * Hyperlink results become a text label or a picture carrying their first hyperlink when
     * EnableHyperlinkOnExcel is set; other UDOs are painted into an ARGB image of their bounds and
     * placed with a link from their url property. Any failure is logged and each listener is told
     * with code 1; a paint failure alone is reported with code 0 and the image is still placed.
     */
    private void addHyperLink(JRVisiableResult objRslt, int row, int col,
            int rowSpan, int colSpan) throws IOException {
        
        String url = "";
        
        try {
            // The render class is looked up and instantiated on every call.
            JRObjectRender hl = (JRObjectRender) (DynamicClassManager.getInstance().
                            getClass((String) objRslt.getPropertyByName("UDORenderName").getObject())
                            .newInstance());
            if (hl != null) {
                hl.setProperty(objRslt);
                
                if (objRslt instanceof JHyperLinkRslt) {
                    // Only the first of the result's hyperlinks is used.
                    String url2 = ((HtmlGeneratable)objRslt).getHyperLinks()[0];
					boolean isHyperLink = ((Boolean) objRslt
							.getPropertyByName("EnableHyperlinkOnExcel")
							.getObject()).booleanValue();

                    Image displayImage = (Image) objRslt.getPropertyByName(
                            "displayImage").getObject();
                    // With no display image, the displayValue text is written at row, col with a
                    // link to the same cell.
                    if(null==displayImage){
                    	//添加文本到excel中
                    	Object displayValue = objRslt.getPropertyByName(
                        "displayValue").getObject();
                    	String nm=(String)displayValue;
                    	Xf labelFormat = createFormat(objRslt);
                        int labelFormatIndex = globalWorksheet
                                .getXfIndex(labelFormat);
                        addBlank(new BLabel(row, col, labelFormatIndex, nm,
                                encoding), (isHyperLink ? new HLink((short) row,
                                (short) row, (short) col, (short) col, url2, HLink.TYPE_URL)
                                : null));
                        mergeCells(row, col, rowSpan, colSpan, labelFormatIndex);
                    }else{
                    	//添加图像到excel中
	                    addImage(displayImage, row, col, rowSpan, colSpan,
	                            (isHyperLink ? new HLink(url2, HLink.TYPE_URL) : null));
                    }
                } else {
                    // normal udo
                    
                 
                    if (objRslt.getPropertyByName("url") != null) {
                        url = (String) objRslt.getPropertyByName("url").getObject();
                    } else {
                        url = null;
                    }
                    
                    createHyperLink(objRslt, row, col);

                    // The render component is sized to the result's bounds and painted with a clip
                    // of the same size.
                    Rectangle r = objRslt.getBounds();
                    ((Component) hl).setBounds(r);
                    Image udoImage = new BufferedImage(r.width, r.height,
                            BufferedImage.TYPE_INT_ARGB);
                    Graphics g = udoImage.getGraphics();
                    try {
                        g.setClip(0, 0, r.width, r.height);
                        ((Component) hl).paint(g);
                    } catch (Exception e) {
                        if (JRLog.isError(2))
							JRLog.error(2,
								2405100);
                        if (exporter.getListeners() != null) {
                            for (int i = 0; i < exporter.getListeners().length; i++) {
                                exporter.getListeners()[i].
                                        noteError(Thread.currentThread(), e, 0, "");
                            }
                        }
                    } finally {
                        g.dispose();
                    }

                    HLink urL;
                    if (url != null) {
                        urL = new HLink(url, HLink.TYPE_URL);
                    } else {
                        urL = null; 
                    }
                    addImage(udoImage, row, col, rowSpan, colSpan, urL);
                    
                }
            }

        } catch (Exception e) {
            if (JRLog.isError(2))
				JRLog.error(2,
					2405100, e);
            if (exporter.getListeners() != null) {
                for (int i = 0; i < exporter.getListeners().length; i++) {
                    exporter.getListeners()[i].noteError(Thread.currentThread(),
                            e, 1, "");
                }
            }
        }
    }

    /**
     * Creates the Xf that sets a cell's style (borders, fonts and so on).
     */
    Xf createFormat(JRVisiableResult baseObject) {
        // Alignment, colours and font, borders and wrap are layered onto a fresh Xf; hyperlink
        // UDOs keep the Xf's default borders, and wrapping follows the sheet-wide wrapMode.
        Xf xf = new Xf();

        applyAlignment(baseObject, xf);
        applyFieldFormat(baseObject, xf);
        if (baseObject instanceof JHyperLinkRslt)
            ; // do nothing
        else
            applyCellBorders(baseObject, xf);
        applyWordWrap(baseObject, this.wrapMode, xf);

        return xf;
    }

    /**
     * Format for paragraph text: unlike createFormat it reads colours only for paragraph text,
     * uses applyBorders, and passes mode 2 so wrapping is always on.
     */
    private Xf createLabelFormat(JRVisiableResult baseObject) {
        Xf xf = new Xf();
        applyAlignment(baseObject, xf);
        applyColorsAndFont(baseObject, xf);
        applyBorders(baseObject, xf);
        applyWordWrap(baseObject, 2, xf);
        return xf;
    }

    /**
     * HorizontalAlignment 1, 3 and 2 map to codes 3, 5 and 2, anything else to 1.
     * VerticalAlignment 0 gives 0x10, 2 gives 0x20, anything else 0xffef, unless the object sits
     * in a paragraph, where the template's Spacing_type decides; for paragraph text a superscript
     * or subscript setting decides last.
     */
    private void applyAlignment(JRVisiableResult baseObject, Xf xf) {
        int textAlignmentValue = 0;
        int verticalAlignmentValue = 0;

        switch (CCUtil.getIntPropertyByName(baseObject, "HorizontalAlignment")) {
        case 1:
            textAlignmentValue = 3;
            break;
        case 3:
            textAlignmentValue = 5;
            break;
        case 2:
            textAlignmentValue = 2;
            break;
        default:
            textAlignmentValue = 1;
        }

        if(!(baseObject instanceof DSParagraphText)) {
             switch( CCUtil.getIntPropertyByName(baseObject,"VerticalAlignment")){
               case 0:
                    verticalAlignmentValue = 0x10;
                    break;
               case 2:
                    verticalAlignmentValue = 0x20;
                    break;
               default :
                    verticalAlignmentValue = 0xffef;
             }
            if(baseObject.getParent() instanceof DSParagraph){
                if(((Boolean)((DSParagraph)baseObject.getParent()).getTemplate().
                                 getPropertyByName("Spacing_type").getObject()).booleanValue()){
                    verticalAlignmentValue = 0xffef;
                }
                else{
                    verticalAlignmentValue = 0x20;
                }
            }
        }
        else if(baseObject instanceof DSParagraphText){
            // Paragraph text needs a DSParagraph parent whose template holds a Boolean
            // Spacing_type; otherwise the casts throw.
            if(((Boolean)((DSParagraph)baseObject.getParent()).getTemplate().
                             getPropertyByName("Spacing_type").getObject()).booleanValue()){
                verticalAlignmentValue = 0xffef;
            }
            else{
                verticalAlignmentValue = 0x20;
            }
            int superSubScript = CCUtil.getIntPropertyByName(baseObject,"SupersubScript");
            if(superSubScript == 1){//superscript
                verticalAlignmentValue = 0xffef;
            }
            else if(superSubScript == 2){//subScript
                verticalAlignmentValue = 0x20;
            }
         }
            xf.setAlignment(textAlignmentValue);
            xf.setVAlignment(verticalAlignmentValue);
    }

    /**
     * Sets colours and font for createLabelFormat; only paragraph text gets colours from
     * colorHelper, and any other object keeps text, fill and border colour 0.
     */
    private void applyColorsAndFont(JRVisiableResult baseObject, Xf xf) {
        int textColor = 0, bgColor = 0, borderColor = 0;

        int[] color = new int[3];

        if(baseObject instanceof DSParagraphText)
             color = colorHelper.getParaTextColor(baseObject);

        textColor = color[0];
        bgColor = color[1];
        borderColor = color[2];

        int bgColorIndex;
        // A fill colour of -1 sets only background index 64 and no fill pattern; otherwise the
        // colour's palette index becomes the foreground of fill pattern 1.
        if (bgColor != -1) {
            bgColorIndex = globalWorksheet.getColorIndex(bgColor);
            xf.setIcvFore(bgColorIndex);
            xf.setFls(1);
        } else {
            xf.setIcvBack(64);
        }

        int borderColorIndex;
        // A border colour of -1 falls back to palette index 8 on all four sides.
        if (borderColor == -1) {
            borderColorIndex = 8;
        } else {
            borderColorIndex = globalWorksheet.getColorIndex(borderColor);
        }
        xf.setIcvBottom(borderColorIndex);
        xf.setIcvTop(borderColorIndex);
        xf.setIcvRight(borderColorIndex);
        xf.setIcvLeft(borderColorIndex);

        BFont font = new BFont();

        font.setColor((short) globalWorksheet.getColorIndex(textColor));

        String fontFace = CCUtil.getStringPropertyByName(baseObject, "FontFace");
        font.setFontName(getFontName(fontFace));

        // TrueType faces take bold and italic from the face's own style bits; other faces from the
        // Bold and Italic properties.
        if(FontSets.isTrueType(fontFace)){
            int style = FontSets.getTrueTypeFontStyle(fontFace);
            if ((style & Font.BOLD) == Font.BOLD) {
                font.setBoldStyle(true);
            }
            if ((style & Font.ITALIC) == Font.ITALIC) {
                font.setItalic(true);
            }
        }
        else{
            boolean isBold = CCUtil.getBooleanPropertyByName(baseObject,"Bold");
            boolean isItalic = CCUtil.getBooleanPropertyByName(baseObject,"Italic");
            font.setBoldStyle(isBold);
            font.setItalic(isItalic);
        }

        int pixelSize = CCUtil.getIntPropertyByName(baseObject, "FontSize");
        // Font height is in twentieths of a point, 1440 per inch: a size of one sixth inch gives
        // 240, and superscript or subscript text then drops to 240 * 2 / 3 = 160.
        short fontSize = (short) (Unit.convertUnitToInch(pixelSize) * 1440);
        if ((baseObject instanceof DSParagraphText)) {
            int superSubScript = CCUtil.getIntPropertyByName(baseObject,
                    "SupersubScript");
            if (superSubScript != 0) {
                fontSize = (short) (fontSize * 2 / 3);
            }
        }
        font.setFontHeight(fontSize);

        font.setStrickout(CCUtil.getBooleanPropertyByName(baseObject, "StrikeOut"));

        /*
         * Report underline styles: unknown 0, single 1, double 2,
         * accounting 8, accounting double 16. The accounting styles map to
         * the plain single and double underline.
         */
        if (CCUtil.getBooleanPropertyByName(baseObject, "Underline")) {
            int underline = CCUtil.getIntPropertyByName(baseObject,
                    "UnderlineStyle");
            switch (underline) {
            case 0:
                font.setUnderline((byte) 0);
                break;
            case 1:
            case 8:
                font.setUnderline((byte) 1);
                break;
            case 2:
            case 16:
                font.setUnderline((byte) 2);
                break;
            default:
                font.setUnderline((byte) 1);
            }
        }

        xf.setAtrFnt(true);
        xf.setFontIndex((short) globalWorksheet.getFontIndex(font));
    }

    /**
     * Sets colours and font for createFormat. Crosstab fields, other fields, paragraph text and
     * all remaining objects each get colours from a different colorHelper method, and the font
     * property names come from ExcelToolkit by object type. Hyperlink UDOs read their properties
     * straight from the object and are underlined only when EnableHyperlinkOnExcel is set; other
     * objects take StrikeOut, Underline and Shadow.
     */
    private void applyFieldFormat(JRVisiableResult baseObject, Xf xf) {
        int textColor = 0, bgColor = 0, borColor = 0;

        int[] color = new int[3];
        String fontFacePropertyName = "";

        if (baseObject instanceof DSField) {
        	if(baseObject instanceof DSCTField) {     
        		color = colorHelper
        		.getCrosstabFieldColor((DSCTField)baseObject);
        	} else {
        		color = colorHelper
                        .getFieldColor((DSField)baseObject);
        	}
        }else if(baseObject instanceof DSParagraphText)
             color = colorHelper.getParaTextColor(baseObject);
        else
             color = colorHelper.getUDOColor(baseObject);       

        textColor = color[0];
        bgColor = color[1];
        borColor = color[2];

        int bgColorIndex;
        // Same fill and border colour rules as in applyColorsAndFont: -1 means background index 64
        // and border index 8.
        if (bgColor != -1) {
            bgColorIndex = globalWorksheet.getColorIndex(bgColor);
            xf.setIcvFore(bgColorIndex);
            xf.setFls(1);
        } else {
            xf.setIcvBack(64);
        }

        int boColorIndex;
        if (borColor == -1) {
            boColorIndex = 8;
        } else {
            boColorIndex = globalWorksheet.getColorIndex(borColor);
        }
        xf.setIcvBottom(boColorIndex);
        xf.setIcvTop(boColorIndex);
        xf.setIcvRight(boColorIndex);
        xf.setIcvLeft(boColorIndex);

        BFont font = new BFont();

        font.setColor((short) globalWorksheet.getColorIndex(textColor));

        fontFacePropertyName = ExcelToolkit.getFontFacePropertyNamebyObject(baseObject);
        String fntfaceValue = "";
        if (baseObject instanceof JHyperLinkRslt) {
            fntfaceValue = (String)((JHyperLinkRslt)baseObject).getPropertyByName(fontFacePropertyName).getObject();

        } else {
            fntfaceValue = CCUtil.getStringPropertyByName(baseObject,fontFacePropertyName);
        }
        font.setFontName(getFontName(fntfaceValue));
        if(FontSets.isTrueType(fntfaceValue)){
            int style = FontSets.getTrueTypeFontStyle(fntfaceValue);
            if ((style & Font.BOLD) == Font.BOLD) {
                font.setBoldStyle(true);
            }
            if ((style & Font.ITALIC) == Font.ITALIC) {
                font.setItalic(true);
            }
        }
        else{
            String fontBoldPropertyName = ExcelToolkit.getFontBoldPropertyNamebyObject(baseObject);
            boolean isBold = false;
            if (baseObject instanceof JHyperLinkRslt) {
                isBold = ((Boolean)((JHyperLinkRslt)baseObject).getPropertyByName(fontBoldPropertyName).getObject()).booleanValue();
            } else {
                isBold = CCUtil.getBooleanPropertyByName(baseObject,fontBoldPropertyName);
            }
            String fontItalicPropertyName = ExcelToolkit.getFontItalicPropertyNamebyObject(baseObject);
            boolean isItalic = false;
            if (baseObject instanceof JHyperLinkRslt) {
                isItalic = ((Boolean)((JHyperLinkRslt)baseObject).getPropertyByName(fontItalicPropertyName).getObject()).booleanValue();
            } else {
                isItalic = CCUtil.getBooleanPropertyByName(baseObject,fontItalicPropertyName);
            }
            font.setBoldStyle(isBold);
            font.setItalic(isItalic);
        }
        String fontSizePropertyName = ExcelToolkit.getFontSizePropertyNamebyObject(baseObject);
        short inchSize = 12;
        if (baseObject instanceof JHyperLinkRslt) {
            // Hyperlink UDOs hold the size as an object whose text is parsed as a short; text that
            // isn't a number throws NumberFormatException.
            inchSize =  Short.parseShort(((JHyperLinkRslt)baseObject).getPropertyByName(fontSizePropertyName).getObject().toString());
        } else {
            inchSize = (short)CCUtil.getIntPropertyByName(baseObject,fontSizePropertyName);
        }
        // Converted to twentieths of a point as in applyColorsAndFont.
        short fontSize = (short) (Unit.convertUnitToInch(inchSize) * 1440);
        font.setFontHeight(fontSize);

        if (!(baseObject instanceof JHyperLinkRslt)) {
            font.setStrickout(CCUtil.getBooleanPropertyByName(baseObject, "StrikeOut"));
            if (CCUtil.getBooleanPropertyByName(baseObject, "Underline"))
                font.setUnderline((byte) 1);
            font.setShadow(CCUtil.getBooleanPropertyByName(baseObject, "Shadow"));
        } else {
            if (CCUtil.getBooleanPropertyByName(baseObject, "EnableHyperlinkOnExcel")) {
                font.setUnderline((byte) 1);
            }
        }

        xf.setAtrFnt(true);
        xf.setFontIndex((short) globalWorksheet.getFontIndex(font));
    }

    /**
     * Picks a border family from the width in twips, A under 20, B under 35, else C, then looks up
     * family plus each side's line value in ExcelConstant.BorderStyle. One seventy-second of an
     * inch is 20 twips, so family B, and a line value 1 looks up B1. Paragraph text gets A0 on
     * every side. A key missing from the table makes the Integer unboxing throw.
     */
    private void applyBorders(JRVisiableResult baseObject, Xf xf) {
        int border;

        if (!(baseObject instanceof DSParagraphText)) {
            int borderWidth = CCUtil.getIntPropertyByName(baseObject, "BorderWidth");
            short inchWidth = (short) (Unit.convertUnitToInch(borderWidth) * 1440);

            String typeName = (inchWidth < 20) ? "A"
                    : (inchWidth < 35) ? "B" : "C";
            int[] line = new int[4];

            for (int i = 0; i < 4; i++) {
                line[i] = CCUtil.getIntPropertyByName(baseObject, BORDERLINENAME[i]);
            }

            int[] borders = new int[4];
            for (int i = 0; i < 4; i++) {
                borders[i] = ((Integer) ExcelConstant.BorderStyle.get(typeName
                        + line[i])).intValue();
            }
            xf.setBorderTop((short) borders[0]);
            xf.setBorderLeft((short) borders[1]);
            xf.setBorderBottom((short) borders[2]);
            xf.setBorderRight((short) borders[3]);
        } else {
            border = ((Integer) ExcelConstant.BorderStyle.get("A0"))
                    .intValue();
            xf.setBorderTop((short) border);
            xf.setBorderLeft((short) border);
            xf.setBorderBottom((short) border);
            xf.setBorderRight((short) border);
        }

    }

    /**
     * Same lookup as applyBorders for every object, except that a crosstab side whose style comes
     * out as 0 is raised to 1, so no crosstab side stays at style 0.
     */
    private void applyCellBorders(JRVisiableResult baseObject, Xf xf) {
        int border;

        int borderWidth = CCUtil.getIntPropertyByName(baseObject,"BorderWidth");
        short inchWidth = (short) (Unit.convertUnitToInch(borderWidth) * 1440);

        String typeName = (inchWidth < 20) ? "A" : (inchWidth < 35) ? "B" : "C";

        int[] line = new int[4];

        for (int i = 0; i < 4; i++) {
            line[i] = CCUtil.getIntPropertyByName(baseObject, BORDERLINENAME[i]);
        }

        int[] borders = new int[4];
        for (int i = 0; i < 4; i++) {
            borders[i] = ((Integer) ExcelConstant.BorderStyle.get(typeName
                    + line[i])).intValue();
            if (baseObject instanceof DSCTField) {
                if (borders[i] == 0)
                    borders[i] = 1;
            }
        }
        xf.setBorderTop((short) borders[0]);
        xf.setBorderLeft((short) borders[1]);
        xf.setBorderBottom((short) borders[2]);
        xf.setBorderRight((short) borders[3]);
    }

    /**
     * Mode 0 follows the object's WordWrap property, named wordWrap on hyperlink UDOs; mode 1
     * never wraps, mode 2 always wraps, and any other mode does not wrap. Only a true result
     * touches the Xf.
     */
    private void applyWordWrap(JRVisiableResult baseObject, int mode, Xf xf) {
        boolean wrap = false;
        if (mode == 0) {
            if (!(baseObject instanceof JHyperLinkRslt))
                wrap = CCUtil.getBooleanPropertyByName(baseObject, "WordWrap");
            else {
                if (baseObject instanceof JHyperLinkRslt) {
                    wrap = CCUtil.getBooleanPropertyByName(baseObject, "wordWrap");
                } else
                    wrap = false;
            }
        } else if (mode == 1) {
            wrap = false;
        } else if (mode == 2) {
            wrap = true;
        }
        if (wrap) {
            xf.setAtrAlc(true);
            xf.setWrap(wrap);
        }
    }

    /**
     * Loads a picture from the record column named by ColumnName and places it with a border
     * frame. MediaType 2 has the type detected from the bytes; types 4 and 0 go through the AWT
     * toolkit, type 1 through BitmapReader, and any other type or an SQL NULL writes nothing.
     */
    private void addPictureField(DSPicture picture, int row, int col,
            int rowSpan, int colSpan, HLink hLink) throws IOException {
        DbBinary value = (DbBinary) picture.getRecord().getCell(CCUtil.getStringPropertyByName(picture, "ColumnName"));
        Image image = null;
        if (!value.isNull()) {
            byte[] byteContent = value.get();
            int mediaType = ((Integer) picture.getPropertyByName("MediaType")
                    .getObject()).intValue();
            if (byteContent != null) {
                if (mediaType == 2) {
                    mediaType = PictureFileFormatDetector
                            .getPictureFileType(byteContent);
                }
                if (mediaType == 4
                        || mediaType == 0) {
                    image = Toolkit.getDefaultToolkit().createImage(byteContent);
                } else if (mediaType == 1) {
                    BitmapReader reader = BitmapReader
                            .loadFromBMP(new DataInputStream(
                                    new ByteArrayInputStream(byteContent)));
                    if (reader != null) {
                        image = Toolkit.getDefaultToolkit()
                                .createImage(reader.getMemImgSrc());
                    }
                }
            }
        }
        // Border width is converted to points, 72 per inch.
        int borderWidth = (int) (Unit.convertUnitToInch(
                CCUtil.getIntPropertyByName(picture, "BorderWidth")) * 72);
        int[] border = new int[4];
        int maxLine = 0;

        // The first side in top, left, bottom, right order with a line above 0 sets the style for
        // the whole frame: TopLine 0 and LeftLine 3 give style 0x2.
        for (int i = 0; i < 4; i++) {
            border[i] = CCUtil.getIntPropertyByName(picture, BORDERLINENAME[i]);
            if (border[i] > 0) {
                maxLine = border[i];
                break;
            }
        }

        short lineStyle;
        int borderStyle;
        int lineColor = -1;
        if (image != null) {
            if (maxLine > 0) {
                // The border colour is read only when some side has a line; it stays -1 otherwise.
                Color color = CCUtil.getColorPropertyByName(picture, "BorderColor");
                if (color != null) {
                    lineColor = ExcelColor.calculateColor(color);
                }
            }

            borderStyle = 0;
            // Line values 1 to 4 map to styles 0, 0x7, 0x2 and 0x9; any other value keeps 0.
            switch (maxLine) {
            case 1:
                borderStyle = 0;
                break;
            case 2:
                borderStyle = 0x7;
                break;
            case 3:
                borderStyle = 0x2;
                break;
            case 4:
                borderStyle = 0x9;
                break;
            }

            lineStyle = (short) borderStyle;
            addTempPicture(image, row, col, rowSpan, colSpan, lineStyle,
                    lineColor, borderWidth, hLink);
        }
    }

    /**
     * Writes the link before the cell; labels go through addLabel with the global sheet, and any
     * other record through addCell.
     */
    private void addBlank(Blank blank, HLink hLink) {

        if (hLink != null) {
            worksheet.addHyperLink(hLink, globalWorksheet, encoding, null, true);
        }
        if(blank instanceof BLabel) 
        	worksheet.addLabel((BLabel)blank, globalWorksheet);
        else
        worksheet.addCell(blank);

    }

    /**
     * Encodes and places the image without caching, anchored from the top-left cell to one column
     * and row past the span; a null image writes nothing.
     */
    private void addImage(Image image, int row, int col, int rowSpan,
            int colSpan, HLink hLink) throws IOException {

        ++colSpan;
        ++rowSpan;

        if (image != null) {
            byte[] byteContent = ExcelToolkit.encodeImg(image);
            ChartLocInfo icli = new ChartLocInfo((short) col, (short) 0, (short) row, (short) 0,
                    (short) (col + colSpan), (short) 0, (short) (row + rowSpan), (short) 0);
            worksheet.addPicture(globalWorksheet, "picture.jpg", new ImgInfo(icli, byteContent), hLink);
        }
    }

    /**
     * Places an already computed anchor without caching; a null image writes nothing.
     */
    private void addImageAt(Image image, ChartLocInfo icli, HLink hLink) throws IOException {
        if (image != null) {
            byte[] byteContent = ExcelToolkit.encodeImg(image);
            worksheet.addPicture(globalWorksheet, "picture.jpg", new ImgInfo(icli, byteContent), hLink);
        }
    }

    /**
     * Turns a chart into a native chart record at icli, or places the writer's error image there
     * when conversion failed.
     */
    private void addChartPlatform(DSChartPlatform aChart, ChartLocInfo icli)
            throws IOException {
        ExcelChartWriter sw = new ExcelChartWriter(globalWorksheet, encoding);
        sw.createChartInfo(aChart);
        if (sw.isError()) {
            addImageAt(sw.getErrorImage(), icli, null);
        } else {

            ChartInfo cInfo = sw.getChartInfo();
        
            cInfo.setChartLocInfo(icli);
            worksheet.addChart(cInfo, globalWorksheet, encoding);
        }
    }

    /**
     * A null image from imageEngine writes nothing; otherwise the picture is cached under its
     * template.
     */
    private void writePicture(DSPicture aPicture, ChartLocInfo cellLoc, HLink hLink)
            throws IOException {
        
        Image img = imageEngine.getImage(true, true, aPicture);
        if (img == null) {
            return;
        }
        addCachedImage(aPicture, img, cellLoc, hLink);

    }

    /**
     * Draws the map through JReportMap and places it uncached at icli.
     */
    private void addMap(DSMap aMap, ChartLocInfo icli, HLink hLink) throws IOException {
        JReportMap mapImg = new JReportMap();
        addImageAt(mapImg.getMapImage(aMap), icli, hLink);
    }

    /**
     * Places an image, encoding it at most once per cache key: fields are keyed by their Image,
     * other objects by their template. The first use writes the bytes to a new temporary file, and
     * later uses read them back from it; a null image writes nothing.
     */
    private void addCachedImage(JRVisiableResult objRslt, Image img,
            ChartLocInfo icli, HLink hLink) throws IOException {

        if (img == null)
            return;
        byte[] content;
        String cacheKey;
        if (objRslt instanceof DSField) {
            cacheKey = imageKey(img);
        } else {
            cacheKey = templateImageKey(objRslt, img);
        }

        File cached = (File) fileCache.get(cacheKey);
        if (cached == null) {
            File xlsAffixImgFile = createTempFile();
            content = ExcelToolkit.encodeImg(img);
            FileOutputStream fos = new FileOutputStream(xlsAffixImgFile);
            fos.write(content);
            fos.close();
            fileCache.put(cacheKey, xlsAffixImgFile);
        } else {
            FileInputStream firstIn = new FileInputStream(cached);
            content = new byte[firstIn.available()];
            firstIn.read(content);
            firstIn.close();
        }
        writeImage(content, icli, hLink);
    }

    /**
     * Returns the key as text, generating it once per Image object; images with equal generated
     * keys share one cache file.
     */
    private String imageKey(Image img) {
        Object key = imageKeys.get(img);
        if (key != null)
            return "" + key.toString();
        int intKey = ExcelToolkit.genImageKey(img);
        imageKeys.put(img, new Integer(intKey));
        return "" + intKey;
    }

    /**
     * Reuses the key stored for the object's template, else keys by image. The key is stored for
     * the template only when PictureName isn't formula-driven and the object isn't a database
     * field, since those can show another picture in each instance.
     */
    private String templateImageKey(JRVisiableResult renderObj, Image img) {
        DSTemplatible template = renderObj.getTemplate();
        Object key = templateKeys.get(template);
        if (key != null)
            return key.toString();
        String ret = imageKey(img);
        if (!CCUtil.isChangeByFormularProperty(renderObj, "PictureName")
                && !(renderObj instanceof DSDBField)) {
            templateKeys.put(template, ret);
        }
        return ret;
    }

    /**
     * Creates an empty file with a random suffix from 0 to 10000 in the task folder, drawing names
     * until one doesn't exist. If creation fails it calls itself for a new name; an IOException is
     * also reported to each listener with code 0.
     */
    private File createTempFile() {
        File tempFile = null;
        if (tempPath == null) {
            tempPath = getTempPath();
        }
        String fileName = "xlsMatchLayoutImage"
                + String.valueOf((int) Math.round(10000 * Math.random()));
        tempFile = new File(tempPath, fileName);
        while (tempFile.exists()) {
            fileName = "xlsMatchLayoutImage"
	            + String.valueOf((int) Math.round(10000 * Math.random()));
	        tempFile = new File(tempPath, fileName);
        }
        boolean createSuccess = false;
        try {
            createSuccess = tempFile.createNewFile();
        } catch (IOException e) {
            if (exporter.getListeners() != null) {
                for (int i = 0; i < exporter.getListeners().length; i++) {
                    exporter.getListeners()[i].noteError(Thread.currentThread(),
                    		e, 0, "");
                }
            }
        }
        if (createSuccess)
            return tempFile;
        else
            return createTempFile();
    }


    /**
     * Creates a fresh folder through TempFile; on IOException it falls back to a randomly named
     * folder under java.io.tmpdir, where retries after the first name drop the excel prefix.
     */
    public static File getTempPath() {
        File tempPath = null;
        String dirName;
        // Create a temporary folder for this task.
        try {
            tempPath = new TempFile(null, "excel").createTempFolder();
        } catch (IOException e) {
            String rootDir = System.getProperty("java.io.tmpdir");
            dirName = "excel"
                    + String.valueOf((int) Math.round(10000 * Math.random()));
            tempPath = new File(rootDir, dirName);
            while (tempPath.exists()) {
                dirName = String.valueOf((int) Math.round(10000 * Math.random()));
                tempPath = new File(rootDir, dirName);
            }
            tempPath.mkdirs();
        }
        return tempPath;
    }

    /**
     * The worksheet gets a new HLink holding only the caller's value and type, so each picture has
     * its own link object; failures are only logged.
     */
    protected void writeImage(byte[] content, ChartLocInfo icli, HLink hLink) {
        try {
            HLink hlink = null;
            if(hLink!=null)
            hlink= new HLink(hLink.getValue(),hLink.getType());
            worksheet.addPicture(globalWorksheet, "picture.jpg", new ImgInfo(icli, content), hlink);
        } catch (Exception e) {
        	if (JRLog.isError(2))
				JRLog.error(2,
					2405108, e);
            
        }

    }

    /**
     * Shapes whose converted type is 4 are not written.
     */
    private void addShape(DSShape shapeData, ChartLocInfo icli) {
        ShapesInfo shapesInfo = ExcelToolkit.getShapeProp(shapeData, icli);
        if(shapesInfo.getType() != 4)
        	worksheet.addShapes(globalWorksheet,shapesInfo);
    }

    /**
     * Placed like addImage, but the picture also carries a border pattern, colour and width.
     */
    private void addTempPicture(Image image, int row, int col,
            int rowSpan, int colSpan, short linePattern,
            int lineColor, int borderWidth, HLink hLink)
            throws IOException {

        if (image != null) {
            byte[] byteContent = ExcelToolkit.encodeImg(image);
            ++colSpan;
            ++rowSpan;
            ChartLocInfo icli = new ChartLocInfo((short) col, (short) 0, (short) row, (short) 0,
                    (short) (col + colSpan), (short) 0, (short) (row + rowSpan), (short) 0);
            worksheet.addPicture(globalWorksheet, "picture.jpg", new ImgInfo(icli, byteContent,
                    linePattern, lineColor, borderWidth, (short) 0), hLink);
        }
    }

    /**
     * Merges the span into one region and fills each covered cell but the top-left with a Blank in
     * the same format, so borders and fill cover the whole area. Spans count extra cells: row 5,
     * col 2, rowSpan 1 and colSpan 2 give region (5,2) to (6,4) and five blanks. Zero spans do
     * nothing.
     */
    private void mergeCells(int row, int col, int rowSpan, int colSpan,
            int cellIndex) {
        if (colSpan > 0 || rowSpan > 0) {
            worksheet.addMergeRegion(new Region((short) row, (short) col,
                    (short) (row + rowSpan) , (short)(col + colSpan)));
            for (int x = 0; x < rowSpan + 1; x++) {
                for (int y = 0; y < colSpan + 1; y++) {
                    if (x != 0 || y != 0) {
                        worksheet.addCell(new Blank(row + x, col + y, cellIndex));
                    }
                }
            }
        }
    }

    /**
     * True from beginSheet until addCells writes; close skips a sheet still in this state.
     */
    private boolean sheetNew = true;
    
    /**
     * Chart infos from setCharts; null turns the chart pass off.
     */
    private List chartInfos;
   
    /**
     * Creates the next worksheet and applies sheet-wide settings: name, header and footer when
     * non-empty, on-screen gridlines off, print gridlines, orientation and column widths. Row
     * heights come later from setRowHeight.
     */
    private void beginSheet(String sheetName) {       
        this.worksheet = new Worksheet(this.encoding);
        sheetNew = true;
        if (sheetName != null && !sheetName.equals("")) {
        	_currentSheetName = sheetName;
        } else {
        	_currentSheetName = "Sheet" + sheetIndex;
        }
        this.worksheet.setSheetName(_currentSheetName);

        sheetPending = true;

        if (headerText != null && headerText.length() != 0 ) {
        	worksheet.setHeader(headerText);
        }

        if(footerText != null && footerText.length() != 0){
        	worksheet.setFooter(footerText);
        }
        worksheet.setGridLine(false);
        worksheet.setPrintGridlines(this.printGridlines);
        worksheet.setPrintLandscape(landscape);

        if (columnWidths == null) return;
       
        for (int i = 0, cwSize = columnWidths.length; i < cwSize; ++i) {
            int curWidth = toExcelWidth(this.columnWidths[i]);
            worksheet.setColumnWidth((short) i, (short) curWidth);
        }
    }

    /**
     * Resolves each deferred cell link by replacing the page number after the last A with that
     * page's start row plus one: sheet1!A3 with rowStarts 0, 40, 85, 130 becomes sheet1!A131. It
     * then clears rowStarts, so page numbers in later links index the pages recorded after this
     * point.
     */
    private void flushLinks() {
        if (pendingLinks == null || pendingLinks.size() <= 0)
            return;
        for (int i = pendingLinks.size() - 1; i >= 0; i--) {
            HLink oldLink = (HLink) pendingLinks.get(i);
            String s = oldLink.getValue();
            String sheetPrefix = s.substring(0, s.lastIndexOf('A') + 1);
            int realPos = Integer.parseInt(s.substring(s.lastIndexOf('A') + 1));
            int offset = rowStarts.get(realPos) + 1;
            HLink link = oldLink;
            if (link != null) {
                HLink newlink = new HLink(link.getRowF(), link.getRowL(), link
                        .getColF(), link.getColL(), sheetPrefix + offset, HLink.TYPE_LOCATION);
                worksheet.addHyperLink(newlink, globalWorksheet, encoding, null, true);
            }
        }
        pendingLinks.clear();
        rowStarts.clear();
    }

    /**
     * Resolves each deferred picture link like flushLinks, changing the link object in place, then
     * writes the picture.
     */
    private void flushPictures() throws IOException {
        if (null == pendingPictures || pendingPictures.size() <= 0)
            return;
        for (int i = pendingPictures.size() - 1; i >= 0; i--) {
            Object[] pending = (Object[]) pendingPictures.get(i);
            DSPicture pic = (DSPicture) pending[0];
            ChartLocInfo cellLoc = (ChartLocInfo) pending[1];
            HLink link = (HLink) pending[2];
            if( null != link) {
                String s = link.getValue();
                String sheetPrefix = s.substring(0, s.lastIndexOf('A') + 1);
                int realPos = Integer.parseInt(s.substring(s.lastIndexOf('A') + 1));
                int offset = rowStarts.get(realPos) + 1;
                link.setValue(sheetPrefix + offset);
            }

            writePicture(pic, cellLoc, link);
        }
        pendingPictures.clear();
    }

    /**
     * Order matters: flushPictures reads rowStarts, which flushLinks then clears, and both write
     * to the sheet before the workbook receives it.
     */
    private void addSheet(Worksheet sheet) throws IOException {
        flushPictures();
        flushLinks();
        workbook.add(sheet);
    }

    /**
     * Returns the English name of a report font face, caching the result.
     */
    public static String getFontName(String name) {
        // The cache is the static ExcelConstant.fontNames table shared by every instance; a
        // missing or empty entry asks FontSets for the face at style 0, size 16 and stores its
        // English name.
        String ret = (String) ExcelConstant.fontNames.get(name);
        if (ret == null || ret.length() == 0) {
            ret = FontSets.getFont(name, 0, 16).getFontName(Locale.ENGLISH);
            ExcelConstant.fontNames.put(name, ret);
        }
        return ret;
    }

    /**
     * Report units become inches, then points at 72 per inch, then are scaled by 256 / 5: one inch
     * gives 72 * 256 / 5, truncated to 3686.
     */
    private int toExcelWidth(int point) {
        return (int) (Unit.convertUnitToInch(point) * 72 * 256 / 5);
    }

    /**
     * Builds an absolute anchor from the image cell's start and end cells plus offsets inside
     * them. Column offsets are scaled by 1600 over that column's width, row offsets by 1000 over
     * that row's height and then divided by 2.5, each passed through toExcelWidth; offsets of 0 or
     * less become 0. Row heights are looked up relative to startRow, both lookups clamped to the
     * arrays: start offset 30 in a column 120 wide gives toExcelWidth(400).
     */
    protected ChartLocInfo genChartLocInfoByICell(ExcelImageCell imgCell,
            int startRow) {
        short lc, rc, tr, br;
        
        int columnWidthslen = columnWidths.length - 1;
        int rowHeightsLen = rowHeights.length - 1;

        if (imgCell.getStartColOffset() <= 0) {
            lc = 0;
        } else {
            int index  = Math.min(imgCell.getStartCol(), columnWidthslen);
            index  = index < 0 ? 0 : index;
            
            lc = (short) toExcelWidth(
                    (short) (imgCell.getStartColOffset() * 1600 
                            / columnWidths[index]));
        }
        
        if (imgCell.getStartRowOffset() <= 0) {
            tr = 0;
        } else {
            int index  = Math.min(imgCell.getStartRow() - startRow
            		, rowHeightsLen);
            index = index <0 ? 0 : index;
            
            // The row quotient is cut to a short before dividing by 2.5: offset 20 in a row 100
            // high gives 200, then 80, then toExcelWidth(80).
            tr = (short) toExcelWidth(
                    (int) (((short) (imgCell.getStartRowOffset() * 1000 
                            / rowHeights[index])) / 2.5));
        }
        
        if (imgCell.getEndColOffset() <= 0) {
            rc = 0;
        } else {
            int index  = Math.min(imgCell.getEndCol(), columnWidthslen);
            index = index < 0 ? 0 : index;
            
            rc = (short) toExcelWidth(
                    (short) (imgCell.getEndColOffset() * 1600 
                            / columnWidths[index]));
        }
        
        if (imgCell.getEndRowOffset() <= 0) {
            br = 0;
        } else {
            int index  = Math.min(imgCell.getEndRow() - startRow
            		, rowHeightsLen);
            index = index < 0 ? 0 : index;
           
            br = (short) toExcelWidth(
                    (int) (((short) (imgCell.getEndRowOffset() * 1000 
                            / rowHeights[index])) / 2.5));
        }
        return new ChartLocInfo((short) imgCell.getStartCol(), lc, 
        		(short) imgCell.getStartRow(), tr, (short) imgCell
                .getEndCol(), rc, (short) imgCell.getEndRow(), br);
    }

    /**
     * Reserves the cell's rectangle in cellMap, whose rows count from startRow, and returns how
     * many map cells the cell may use. If any part is taken, findLargestArea picks a smaller free
     * rectangle and the cell's position and spans are rewritten to it in sheet rows; 0 means
     * nothing was free. Example: row 12, startRow 10, rowSpan 1, col 3, colSpan 2 cover map rows 2
     * to 3 and columns 3 to 5, an area of 6.
     */
    private int claimCellArea(byte[][] cellMap, ExcelCell cell, int startRow) {
        int colCount = columnWidths.length - 1;
        int rowCount = rowHeights.length - 1;

        int top = clamp(cell.row - startRow, 0, rowCount);
        int bottom = clamp(top + cell.rowSpan, 0, rowCount);
        int left = clamp(cell.col, 0, colCount);
        int right = clamp(cell.col + cell.colSpan, 0, colCount);

        int area = (bottom - top + 1) * (right - left + 1);
        Point leftTop = new Point(left, top);
        Point rightBottom = new Point(right, bottom);

        if (isAreaOccupied(cellMap, leftTop, rightBottom)) {
            area = findLargestArea(cellMap, leftTop, rightBottom, true);
            cell.col = leftTop.x;
            cell.colSpan = rightBottom.x - leftTop.x;
            cell.row = leftTop.y + startRow;
            cell.rowSpan = rightBottom.y - leftTop.y;
        } else {
            markArea(cellMap, leftTop, rightBottom);
        }

        return area;
    }

    private int clamp(int index, int min, int max) {
        // the index is returned unclamped
    	return index;
    }

    /**
     * Checks an inclusive rectangle: the top-left cell counts as taken only when PROCESSED_CELL,
     * every other cell as soon as it holds anything but EMPTY_CELL, so a rectangle may start on a
     * cell the exporter marked.
     */
    private boolean isOccupied(byte[][] cellMap, int top, int left, int bottom,
            int right) {
        for (int i = top; i <= bottom; i++) {
            for (int j = left; j <= right; j++) {
                if (j == left && i == top) {
                    if (cellMap[i][j] == ExportToXlsType1.PROCESSED_CELL)
                        return true;
                } else {
                    if (cellMap[i][j] != ExportToXlsType1.EMPTY_CELL)
                        return true;
                }
            }
        }
        return false;
    }

    private boolean isAreaOccupied(byte[][] cellMap, Point leftTop,
            Point rightBottom) {
        return isOccupied(cellMap, leftTop.y, leftTop.x, rightBottom.y,
                rightBottom.x);
    }

    /**
     * Finds a free rectangle inside the given one, writes its corners into leftTop and rightBottom
     * and marks it processed. When the top-left cell is usable (on the first call it must not be
     * processed, on recursive calls it must be empty), the rectangle grows row by row, a row
     * stopping at its first filled cell, later rows narrowed to that column, and the growth ends
     * when the first column is filled. Otherwise it drops the left column or top row and retries;
     * a result of 0 leaves rightBottom unchanged.
     */
    private int findLargestArea(byte[][] cellMap, Point leftTop,
            Point rightBottom, boolean isRecursive) {
        int top = leftTop.y;
        int left = leftTop.x;
        int bottom = rightBottom.y;
        int right = rightBottom.x;
        boolean exit = false;
        int bigArea = 0;
        int minRight = right;

        if ((isRecursive && cellMap[top][left] != ExportToXlsType1.PROCESSED_CELL)
                || (!isRecursive && cellMap[top][left] == ExportToXlsType1.EMPTY_CELL)) {
            bigArea = 1;
            rightBottom.setLocation(leftTop.x, leftTop.y);
            for (int i = top; i <= bottom && !exit; i++) {
                for (int j = left; j <= right; j++) {
                    if (j == left && i == top)
                        continue;
                    if (j == left) {
                        if (cellMap[i][j] != ExportToXlsType1.EMPTY_CELL) {
                            exit = true;
                            break;
                        }
                    }

                    int tempArea = (i - top + 1) * (j - left + 1);
                    if (tempArea > bigArea && j <= minRight) {
                        if (cellMap[i][j] != ExportToXlsType1.EMPTY_CELL) {
                            if (j < minRight) {
                                minRight = j;
                            }
                            break;
                        } else if (!isOccupied(cellMap, top, left, i, j)) {
                            bigArea = tempArea;
                            rightBottom.setLocation(j, i);
                        } else {
                            break;
                        }
                    }
                }
            }

            markProcessed(cellMap, top, left, rightBottom.y, rightBottom.x);
        } else {
            // Drops the left column first when that keeps at least as much area as dropping the
            // top row: 2 rows by 3 columns compare 4 with 3 and drop the column, 3 rows by 2
            // columns compare 3 with 4 and drop the row.
            if ((bottom - top + 1) * (right - left) >= (bottom - top)
                    * (right - left + 1)) {
                if (left < right) {
                    leftTop.setLocation(left + 1, top);
                    bigArea = findLargestArea(cellMap, leftTop, rightBottom,
                            false);
                }
            }

            // Also tried when the column attempt found nothing; setLocation restores the left edge
            // that attempt moved.
            if (bigArea == 0 && top < bottom) {
                leftTop.setLocation(left, top + 1);
                bigArea = findLargestArea(cellMap, leftTop, rightBottom, false);
            }
        }
        return bigArea;
    }

    private byte[][] markProcessed(byte[][] cellMap, int top, int left,
            int bottom, int right) {
        for (int i = top; i <= bottom; i++)
            for (int j = left; j <= right; j++)
                cellMap[i][j] = ExportToXlsType1.PROCESSED_CELL;
        return cellMap;
    }

    /**
     * Same marking as markProcessed, taking the corners as points.
     */
    private byte[][] markArea(byte[][] cellMap, Point leftTop, Point rightBottom) {
        for (int i = leftTop.y; i <= rightBottom.y; i++)
            for (int j = leftTop.x; j <= rightBottom.x; j++)
                cellMap[i][j] = ExportToXlsType1.PROCESSED_CELL;
        return cellMap;
    }

    /**
     * Deletes the temporary folder that holds the cached image files.
     */
    public void clearCachFile() {
        ExportToXlsType1.deleteTemporaryPath(tempPath);
    }
    
    
    /**
     * The list is kept, not copied, and addCells writes it after every page; null turns the chart
     * pass off.
     */
    protected void setCharts(List charts){
        if (charts != null)
            chartInfos = charts;
        else
            this.chartInfos = null;
    }
}
