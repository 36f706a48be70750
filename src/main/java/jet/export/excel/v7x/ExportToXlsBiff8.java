/*
 * Converts a paged report result into a BIFF8 .xls workbook through Apache POI HSSF. writeWorkbook
 * pulls pages one at a time from the communicator and walks each page's object tree recursively.
 * Each exportable visible leaf becomes a TxtBlock, positioned in page coordinates with the
 * cumulative offset kept on offsetStack. Each distinct formatting combination gets one cell style,
 * cached in styleCache, and every block's top/height and left/width pairs are recorded in rowSlots
 * and columnSlots. After each page, layoutRows groups that page's blocks into row buckets and
 * clears the per-page state; after the last page, writeSheets derives column indexes from all
 * pages' column slots and writes the rows into numbered sheets, splitting at page boundaries once
 * rowsPerSheet is passed.
 */
package jet.export.excel.v7x;

import com.mirevo.util.JRLog;
import com.mirevo.util.loader.DynamicClassManager;

import guitools.Painter;
import guitools.toolkit.Offset;
import guitools.toolkit.Unit;

import java.awt.Color;
import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.bean.ExcelParameter;
import jet.datastream.CTGridInfo;
import jet.datastream.CommEnumeration;
import jet.datastream.Communicator;
import jet.datastream.DSBody;
import jet.datastream.DSContainer;
import jet.datastream.DSCrossTab;
import jet.datastream.DSDBField;
import jet.datastream.DSField;
import jet.datastream.DSMultiValueContainer;
import jet.datastream.DSPage;
import jet.datastream.DSParagraph;
import jet.datastream.DSParagraphText;
import jet.datastream.DSParameterField;
import jet.datastream.DSReference;
import jet.datastream.DSSection;
import jet.datastream.DSSubReport;
import jet.datastream.DSTable;
import jet.datastream.DSTableObject;
import jet.datastream.DSTableRow;
import jet.datastream.DSTextObj;
import jet.datastream.JRObjectResult;
import jet.datastream.JRVisiableResult;
import jet.datastream.render.Render;
import jet.datastream.render.RenderDropDownList;
import jet.datastream.render.RenderList;
import jet.datastream.render.RenderText;
import jet.export.AbstractExporter;
import jet.export.ExpException;
import jet.export.excel.ExcelConstant;
import jet.export.excel.ExcelToolkit;
import jet.export.util.CCUtil;
import jet.export.util.ExportUtil;
import jet.udo.JRObjectRender;
import jet.udos.JHyperLinkRslt;
import jet.util.Containable;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Each export call rebuilds all of its working state in writeWorkbook, so the process and add
 * methods only make sense during an exportToFile or exportToStream call.
 */
public class ExportToXlsBiff8 extends AbstractExporter
{
  public static final String EXP = ".xls";

  public static final int ALIGNLEFT = 0;
  public static final int ALIGNCENTER = 1;
  public static final int ALIGNRIGHT = 2;
  public static final int ALIGNJUSTIFY = 3;
  /**
   * Holds cumulative Offsets: each container pushes its own position composed with the entry on
   * top, and pops it when done. A leaf adds peek().dx and peek().dy to its local coordinates to
   * get page coordinates.
   */
  private Stack offsetStack;
  /**
   * One entry per page, in page order; each entry is a Vector of row Vectors of TxtBlocks, filled
   * by layoutRows and read by writeSheets.
   */
  private Vector pageColumns;
  /**
   * Blocks of the page currently being walked; layoutRows empties it after distributing them into
   * rows.
   */
  private Vector textBlocks;
  /**
   * Maps a columnKey to the first block seen with that left/width pair and is kept across all
   * pages; writeSheets replaces each value with an Integer column index before looking columns up.
   */
  private Hashtable columnSlots;
  /**
   * Maps a rowKey to the first block seen with that top/height pair on the current page;
   * layoutRows swaps the values for Integer row indexes, uses them, and then clears the map.
   */
  private Hashtable rowSlots;
  /**
   * Taken from ExcelParameter; resolveWrap lets the values 1 and 2 override each object's own wrap
   * flag.
   */
  private int wordWrapType;
  /**
   * Maps a style key string to an HSSFCellStyle and lives for the whole workbook, so blocks with
   * equal formatting on any page reuse one style and font.
   */
  private Hashtable styleCache;
  private HSSFWorkbook workbook;
  /**
   * Set when JRLog error level 2 is enabled; it gates the extra error logging for objects that
   * isExportable rejects.
   */
  private boolean debugErrors;
  /**
   * When true, processParagraph concatenates a paragraph's text into a single cell; when false,
   * each text piece becomes its own block.
   */
  private boolean mergeParagraphs = true;
  /**
   * When true, processTextObj joins the field children of a text object into a single cell; when
   * false, the text object is walked as an ordinary container.
   */
  private boolean concatFields = true;

  /**
   * Number of rows after which writeSheets starts a new sheet; writeWorkbook clamps it to the
   * range 1..32000.
   */
  private int rowsPerSheet;

  /**
   * Only keeps the communicator and the wrap mode; collections and the workbook are created later,
   * in writeWorkbook.
   */
  public ExportToXlsBiff8(Communicator communicator, ExcelParameter parameter)
  {
    this._commu = communicator;
    this.wordWrapType = parameter.getWordWrapType();
    this.debugErrors = JRLog.isError(2);
  }

  /**
   * Appends .xls when it is missing, so "report" becomes "report.xls" while "a.xls" stays as it
   * is. Returns a one-element list holding the path actually written.
   */
  public List exportToFile(String fileName)
    throws ExpException, JRStopEngineException
  {
    FileOutputStream outputStream = null;
    checkFilePathExist(fileName);
    String path;
    if (!fileName.endsWith(".xls")) {
      path = fileName + ".xls";
    }
    else {
      path = fileName;
    }

    try
    {
      outputStream = new FileOutputStream(path);
    }
    catch (FileNotFoundException e) {
      // The path handed to treatIOException is the one with the extension added.
      treatIOException(e, path, true);
    }

    try
    {
      exportToStream(outputStream);
    }
    finally
    {
      // The stream opened here is closed in finally even when the export throws, because
      // exportToStream never closes the stream it is given.
      try
      {
        outputStream.close();
      }
      catch (IOException e)
      {
        treatIOException(e, path, true);
      }
    }

    ArrayList files = new ArrayList(1);
    files.add(path);
    return files;
  }

  /**
   * Buffers the caller's stream and flushes it after the workbook is written, but leaves the
   * stream open; closing it is the caller's job.
   */
  public void exportToStream(OutputStream outputStream)
    throws ExpException, JRStopEngineException
  {
    checkOutputStream(outputStream);
    BufferedOutputStream bufferedStream = new BufferedOutputStream(outputStream);
    try
    {
      writeWorkbook(bufferedStream);
      bufferedStream.flush();
    }
    catch (IOException e)
    {
      treatIOException(e, null, false);
    }
  }

  private void writeWorkbook(BufferedOutputStream outputStream)
    throws IOException, ExpException, JRStopEngineException
  {
    long startTime = 0L;
    long currTime = 0L;
    long pageTime = 0L;
    // Must run before the header of page 0 is read and before the pages are enumerated.
    waitCommunicator();
    this.rowsPerSheet = this._commu.getHeaderInfo(0).getRowsPerSheet();
    // Zero, negative or oversized values fall back to 32000; for example 0 becomes 32000 and 500
    // stays 500.
    if ((this.rowsPerSheet <= 0) || (this.rowsPerSheet > 32000)) this.rowsPerSheet = 32000;

    // When trace level 4 is on, start and end times are traced, along with the total time minus
    // the time spent fetching pages.
    boolean timeTraceOn = JRLog.isTrace(4);
    if (timeTraceOn)
    {
      JRLog.indent("Export to excel 2000");
      startTime = System.currentTimeMillis();

      JRLog.trace(4, 4402201, new Timestamp(startTime));
    }

    if (this.debugErrors) JRLog.indent("Export to excel 2000 error element");

    // All collections and the workbook are created fresh, so a second export on the same instance
    // starts with an empty style cache and no leftover slots.
    this.pageColumns = new Vector();
    this.textBlocks = new Vector();
    this.offsetStack = new Stack();
    this.columnSlots = new Hashtable();
    this.rowSlots = new Hashtable();
    this.styleCache = new Hashtable();
    this.workbook = new HSSFWorkbook();

    CommEnumeration pages = new CommEnumeration(this._commu);

    while (pages.hasMoreElements())
    {
      // Runs once per page, so a stop request can end the export between pages.
      ExportUtil.checkStop(this._commu);
      // The page's bucket vector is appended before the page is walked, so that layoutRows below
      // can fill lastElement.
      this.pageColumns.addElement(new Vector());

      // Only the time spent in nextElement is added to pageTime, which the final trace subtracts
      // from the elapsed total.
      currTime = System.currentTimeMillis();
      DSPage page = (DSPage)pages.nextElement();
      pageTime += System.currentTimeMillis() - currTime;

      collectPage(page);

      // Must follow collectPage, because it consumes and then clears the textBlocks and rowSlots
      // that the walk just filled.
      layoutRows((Vector)this.pageColumns.lastElement());
    }

    // Sheets are written only after every page, because the column indexes depend on the column
    // slots gathered from all pages.
    writeSheets();
    this.workbook.write(outputStream);

    if (this.debugErrors) JRLog.deIndent("Export to excel 2000 error element");

    if (timeTraceOn)
    {
      currTime = System.currentTimeMillis();
      JRLog.trace(4, 4402202, new Timestamp(currTime));

      JRLog.trace(4, 4402203, new Long(currTime - startTime - pageTime));
      JRLog.deIndent("Export to excel 2000");
    }

    if (JRLog.isAd())
      JRLog.print("Successed produce the excel 2000"); 
  }

  /**
   * Walks a page's top-level objects. References are unwrapped and non-exportable objects are
   * skipped. Objects with the 0x200 type bit go to processSection, objects of type 262177 go to
   * processContainer, and every other top-level type is ignored. Both calls pass 0 as the parent
   * start Y.
   */
  private void collectPage(DSPage page)
  {
	  int size = page.size();
	  for (int i = 0; i < size; i++)
      {
		JRObjectResult obj = page.getObject(i);
		obj = unwrapReference(obj);
		if (!isExportable(obj)) continue;
	  
      int objType = obj.getObjectType();
      if ((objType & 0x200) == 512)
      {
    	processSection((DSSection)obj, 0);
      }
      else
      if (objType == 262177)
      {
    	processContainer((DSBody)obj, 0);
      } 
    }
  }

  private void processSection(DSSection section, int offsetY)
  {
    processContainer(section, offsetY);
  }

  private void processSubReport(DSSubReport subreport, int offsetY)
  {
    processContainer(subreport, offsetY);
  }

  private void processContainer(DSContainer container, int offsetY)
  {
    // With an empty stack, the container's own X and relative Y become the base offset; otherwise
    // they are added to the enclosing offset.
    this.offsetStack.push(this.offsetStack.isEmpty() ? new Offset(container.getX(), getY(container, offsetY)) : new Offset((Offset)this.offsetStack.peek(), container.getX(), getY(container, offsetY)));

    // Children are measured against this container's own start Y, not against the offsetY it was
    // called with.
    int startYPos = container.getStartYPos();
    List children = childrenOf(container.getChildren());

    int count = children.size();
    for (int i = 0; i < count; i++)
    {
      processObject((JRObjectResult)children.get(i), startYPos);
    }

    // The pop pairs with the push above, so the stack is back at its entry depth on return.
    this.offsetStack.pop();
  }

  /**
   * Routes an object by its type. Types with the 0x20 bit are containers: the listed types go to
   * their own handlers, and any other such type is walked as a plain container. For the other
   * types, the chain below picks a handler, and anything it does not handle is only logged.
   */
  private void processObject(JRObjectResult obj, int startYPos)
  {
    obj = unwrapReference(obj);
    if (!isExportable(obj)) return;

    int objType = obj.getObjectType();

    if ((objType & 0x20) == 32)
    {
      switch (objType) {
      case 45:
      case 37:
      case 33:
        processSubReport((DSSubReport)obj, startYPos);
        return;
      case 34:
        processCrossTab((DSCrossTab)obj, startYPos);
        return;
      case 36:
        processTextObj((DSTextObj)obj, startYPos);
        return;
      case 512:
        processSection((DSSection)obj, startYPos);
        return;
      case 262178:
        processParagraph((DSParagraph)obj, startYPos);
        return;
      case 262179:
        processTable((DSTableObject)obj, startYPos);
        return;
      case 262183:
        processMultiValue((DSMultiValueContainer)obj, startYPos);
        return;
      }processContainer((DSContainer)obj, startYPos);
      return;
    }if ((objType == 261) && (((DSField)obj).getStartLine() == 0))
    {
      processParameterField((DSParameterField)obj, startYPos);
    }
    else if (((objType & 0x100) == 256) && (((DSField)obj).getStartLine() != -1))
    {
      processField((DSField)obj, startYPos);
    }
    else if ((objType & 0x200) == 512)
    {
      processSection((DSSection)obj, startYPos);

    }
    else if (objType == 4096)
    {
      processUdoResult((JRVisiableResult)obj, startYPos);
    }
    else if (JRLog.isAd())
    {
      JRLog.print("Now, can not treat this DSObject, it is not a container! " + obj + " type is : " + objType);
    }
  }

  /**
   * Instantiates the renderer class named by the UDORenderName property and hands it the result.
   * Only hyperlink results then become cells, with displayValue as the text and null treated as
   * "". Any exception, such as a missing class or a missing property, is logged at level 2 and the
   * object is skipped.
   */
  private void processUdoResult(JRVisiableResult jrObj, int startYPos)
  {
    try
    {
      String className = (String)jrObj.getPropertyByName("UDORenderName").getObject();

      JRObjectRender renderer = (JRObjectRender)DynamicClassManager.getInstance().getClass(className).newInstance();

      if (renderer != null) {
        renderer.setProperty(jrObj);

        if ((jrObj instanceof JHyperLinkRslt)) {
          Offset offset = (Offset)this.offsetStack.peek();

          int x = jrObj.getX() + offset.dx;
          // Uses getY, so the Y is relative to the parent's start position before the current
          // offset is added.
          int y = getY(jrObj, startYPos) + offset.dy;
          int width = jrObj.getWidth();
          int height = jrObj.getHeight();

          String value = (String)jrObj.getPropertyByName("displayValue").getObject();
          if (value == null) {
            value = "";
          }
          String fontName = (String)jrObj.getPropertyByName("fontFace").getObject();

          int horizontalAlignment = CCUtil.getIntPropertyByName(jrObj, "HorizontalAlignment");

          int verticalAlignment = CCUtil.getIntPropertyByName(jrObj, "VerticalAlignment");

          Color foreground = (Color)jrObj.getPropertyByName("foreground").getObject();
          boolean wordwrap = getBooleanProperty(jrObj, "wordWrap");

          boolean bold = ((Boolean)jrObj.getPropertyByName("fontBold").getObject()).booleanValue();

          boolean italic = ((Boolean)jrObj.getPropertyByName("fontItalic").getObject()).booleanValue();

          // Converts report units to inches and multiplies by 72 to get points, truncated to a
          // short; a value equal to 0.125 inch gives 9.
          short fontSize = (short)(Unit.convertUnitToInch(((Integer)jrObj.getPropertyByName("fontSize").getObject()).intValue()) * 72.0D);

          Color background = (Color)jrObj.getPropertyByName("background").getObject();

          // Wrap and both alignments are part of the key because this path sets them on the style.
          // The background index is included so that differently filled cells never share a style.
          String fontKey = fontName.trim() + "*" + fontSize + "*" + (bold ? "1" : "0") + (italic ? "1" : "0") + (wordwrap ? "1" : "0") + horizontalAlignment + " " + verticalAlignment + colorIndex(foreground, false) + "*" + colorIndex(background, true);

          if ((this.styleCache.isEmpty()) || (!this.styleCache.containsKey(fontKey)))
          {

            HSSFFont font = this.workbook.createFont();
            font.setFontHeightInPoints(fontSize);
            font.setFontName(fontName);
            font.setItalic(italic);
            font.setBoldweight(bold ? (short)700 : (short)190);
            font.setColor(colorIndex(foreground, false));

            HSSFCellStyle style = this.workbook.createCellStyle();
            style.setFillForegroundColor(colorIndex(background, true));

            // The fill pattern is set only when a background exists, so a null background leaves
            // the cell unfilled even though index 9 is stored as the fill colour.
            if (background != null)
              style.setFillPattern((short)1);
            style.setWrapText(resolveWrap(wordwrap));

            setHorizontalAlign(style, horizontalAlignment);
            setVerticalAlign(style, verticalAlignment);
            style.setFont(font);

            this.styleCache.put(fontKey, style);
          }

          TxtBlock txtBlock = new TxtBlock(x, y, width, height, value, fontKey, fontSize);

          this.textBlocks.addElement(txtBlock);

          // Only the first block with a given top/height pair is stored as that slot's
          // representative; later blocks with the same pair simply share its row.
          String rowSlot = rowKey(txtBlock);
          if (this.rowSlots.get(rowSlot) == null) {
            this.rowSlots.put(rowSlot, txtBlock);
          }
          // Column slots work the same way with left/width and are never cleared between pages.
          String columnSlot = columnKey(txtBlock);
          if (this.columnSlots.get(columnSlot) == null)
            this.columnSlots.put(columnSlot, txtBlock);
        }
      }
    }
    catch (Exception ex)
    {
      JRLog.error(2, ex);
    }
  }

  /**
   * For list renders, the selected-or-all texts are joined with newlines and the cell wraps. A
   * drop-down shows its selected text if it is one of the options, otherwise its first option. A
   * text render uses its own text. On the non-list branch, empty strings add no block; a list adds
   * one whenever the join is non-null.
   */
  private void processMultiValue(DSMultiValueContainer container, int startYPos)
  {
    Render render = container.getRender();
    String value;
    if ((render instanceof RenderList)) {
      value = joinListTexts((RenderList)render);
      if (value != null)
        addMultiValueBlock(value, container, true); 
    } else {
      value = null;
      if ((render instanceof RenderDropDownList)) {
        value = selectedOrFirstText((RenderDropDownList)render);
      }
      else if ((render instanceof RenderText))
      {
        value = render.getText();
      }
      if ((value != null) && (value.length() != 0))
        addMultiValueBlock(value, container, false);
    }
  }

  /**
   * Returns null when nothing is selected or there are no options. For example, options [A, B]
   * with "C" selected give "A", and with "B" selected give "B".
   */
  private String selectedOrFirstText(RenderDropDownList renderer) {
    String value = null;
    String selected = renderer.getSelectedTexts();
    List texts = renderer.getTexts();
    if ((selected == null) || (texts == null) || (texts.size() == 0)) return value;

    if (texts.contains(selected))
      value = selected;
    else
      value = (String)texts.get(0);

    return value;
  }

  /**
   * Keeps the selected texts that are real options, in selection order; if nothing is selected or
   * none match, all options are used. Options [A, B, C] with selection [C, X] give "C", and
   * selection [X] gives "A\nB\nC". Returns null when the chosen list is empty.
   */
  private String joinListTexts(RenderList renderer) {
    List selectedTexts = renderer.getSelectedText();
    List texts = renderer.getTexts();
    List list = null;

    if ((selectedTexts == null) || (selectedTexts.size() == 0)) {
      list = texts;
    }
    else {
      list = new ArrayList(selectedTexts.size());
      boolean none = true;
      for (int i = 0; i < selectedTexts.size(); i++)
        if (texts.contains(selectedTexts.get(i))) {
          none = false;
          list.add(selectedTexts.get(i));
        }
      if (none) {
        list = texts;
      }
    }
    String value = null;
    if ((list == null) || (list.size() == 0)) return value;

    value = (String)list.get(0);
    for (int i = 1; i < list.size(); i++) {
      value = value + "\n" + list.get(i);
    }
    return value;
  }

  /**
   * Chooses the text the same way as processMultiValue, except that a text render uses the field's
   * toString. A null render produces nothing.
   */
  private void processParameterField(DSParameterField localPF, int startYPos)
  {
	Render render = localPF.getRender();
    String value;
    if (render != null) {
      value = "";
      if ((render instanceof RenderList)) {
        value = joinListTexts((RenderList)render);
        if (value != null) {
          addParameterBlock(value, localPF, true);
        }

      }
      else {
        if ((render instanceof RenderDropDownList)) {
          value = selectedOrFirstText((RenderDropDownList)render);
        }
        else if ((render instanceof RenderText))
        {
          value = localPF.toString();
        }

        if ((value != null) && (value.length() > 0))
          addParameterBlock(value, localPF, false); 
      }
    }
  }

  /**
   * Places the block at the field's raw Y plus the current offset; getY is not applied here.
   */
  private void addParameterBlock(String value, DSParameterField localPF, boolean wordwrap)
  {
    Offset offset = (Offset)this.offsetStack.peek();

    int x = localPF.getX() + offset.dx;
    int y = localPF.getY() + offset.dy;
    int width = localPF.getWidth();
    int height = localPF.getHeight();
    // The FontFace property must hold a non-null String, and ExcelToolkit maps the trimmed name to
    // the font name that gets written.
    String fontFace = toFontName(getTrimmedString(localPF, "FontFace"));

    short fontSize = (short)(Unit.convertUnitToInch(getNumberProperty(localPF, "FontSize")) * 72.0D);

    boolean bold = getBooleanValue(localPF, "Bold");
    boolean italic = getBooleanValue(localPF, "Italic");
    
    Color foreground = getColorValue(localPF, "Foreground");

    // Goes through resolveBackground, so a field without its own background takes a cross-tab cell
    // fill or a parent container's background.
    Color background = resolveBackground(localPF);

    // The key holds face, size, bold and italic flags, and the foreground index; cellKey adds the
    // background index. Wrap and alignment are not part of it.
    String fontKey = fontFace + "*" + fontSize + "*" + (bold ? "1" : "0") + (italic ? "1" : "0") + colorIndex(foreground, false);

    String cellKey = fontKey + "*" + colorIndex(background, true);

    if ((this.styleCache.isEmpty()) || (!this.styleCache.containsKey(cellKey)))
    {
      HSSFFont sheetFont = this.workbook.createFont();

      sheetFont.setFontHeightInPoints(fontSize);
      sheetFont.setFontName(fontFace);
      sheetFont.setItalic(italic);
      sheetFont.setBoldweight(bold ? (short)700 : (short)190);

      sheetFont.setColor(colorIndex(foreground, false));

      HSSFCellStyle sheetCellStyle = this.workbook.createCellStyle();
      sheetCellStyle.setFillForegroundColor(colorIndex(background, true));

      if (background != null)
        sheetCellStyle.setFillPattern((short)1);
      if (wordwrap) {
        sheetCellStyle.setWrapText(resolveWrap(true));
      }
      sheetCellStyle.setFont(sheetFont);

      this.styleCache.put(cellKey, sheetCellStyle);
    }

    TxtBlock txtBlock = new TxtBlock(x, y, width, height, value, cellKey, fontSize);

    this.textBlocks.addElement(txtBlock);

    String rowSlot = rowKey(txtBlock);
    if (this.rowSlots.get(rowSlot) == null) {
      this.rowSlots.put(rowSlot, txtBlock);
    }
    String columnSlot = columnKey(txtBlock);
    if (this.columnSlots.get(columnSlot) == null)
      this.columnSlots.put(columnSlot, txtBlock); 
  }

  /**
   * Like addParameterBlock, but the foreground is always black and the background is read directly
   * from the container's Background property, with no fallback to a parent.
   */
  private void addMultiValueBlock(String value, DSMultiValueContainer mvContainer, boolean wordwrap)
  {
    Offset offset = (Offset)this.offsetStack.peek();

    int x = mvContainer.getX() + offset.dx;
    int y = mvContainer.getY() + offset.dy;
    int width = mvContainer.getWidth();
    int height = mvContainer.getHeight();
    String fontFace = toFontName(getTrimmedString(mvContainer, "FontFace"));

    short fontSize = (short)(Unit.convertUnitToInch(getNumberProperty(mvContainer, "FontSize")) * 72.0D);

    boolean bold = getBooleanValue(mvContainer, "Bold");
    boolean italic = getBooleanValue(mvContainer, "Italic");
    Color foreground = Color.black;

    Color background = getColorValue(mvContainer, "Background");

    String fontKey = fontFace + "*" + fontSize + "*" + (bold ? "1" : "0") + (italic ? "1" : "0") + colorIndex(foreground, false);

    String cellKey = fontKey + "*" + colorIndex(background, true);

    if ((this.styleCache.isEmpty()) || (!this.styleCache.containsKey(cellKey)))
    {
      HSSFFont sheetFont = this.workbook.createFont();

      sheetFont.setFontHeightInPoints(fontSize);
      sheetFont.setFontName(fontFace);
      sheetFont.setItalic(italic);
      sheetFont.setBoldweight(bold ? (short)700 : (short)190);

      sheetFont.setColor(colorIndex(foreground, false));

      HSSFCellStyle sheetCellStyle = this.workbook.createCellStyle();
      sheetCellStyle.setFillForegroundColor(colorIndex(background, true));

      if (background != null)
        sheetCellStyle.setFillPattern((short)1);
      if (wordwrap) {
        sheetCellStyle.setWrapText(resolveWrap(true));
      }
      sheetCellStyle.setFont(sheetFont);

      this.styleCache.put(cellKey, sheetCellStyle);
    }

    TxtBlock txtBlock = new TxtBlock(x, y, width, height, value, cellKey, fontSize);

    this.textBlocks.addElement(txtBlock);

    String rowSlot = rowKey(txtBlock);
    if (this.rowSlots.get(rowSlot) == null) {
      this.rowSlots.put(rowSlot, txtBlock);
    }
    String columnSlot = columnKey(txtBlock);
    if (this.columnSlots.get(columnSlot) == null)
      this.columnSlots.put(columnSlot, txtBlock); 
  }

  /**
   * Has two modes. When merging, the text of the paragraph's pieces becomes one cell over the
   * paragraph's box. Otherwise the paragraph acts as a container whose text pieces each become a
   * block at their own position.
   */
  private void processParagraph(DSParagraph paragraph, int startYPos)
  {
    if (!this.mergeParagraphs)
    {
      // Pushed so that each piece's local X and Y can be turned into page coordinates.
      this.offsetStack.push(this.offsetStack.isEmpty() ? new Offset(paragraph.getX(), getY(paragraph, startYPos)) : new Offset((Offset)this.offsetStack.peek(), paragraph.getX(), getY(paragraph, startYPos)));

      List children = childrenOf(paragraph.getChildren());
      int localStartYPos = paragraph.getStartYPos();

      int childrenCount = children.size();

      JRObjectResult child = null;
      for (int i = 0; i < childrenCount; i++) {
        child = (JRObjectResult)children.get(i);
        if (!isExportable(child))
          continue;
        if ((child instanceof DSParagraphText)) {
          DSParagraphText paraText = (DSParagraphText)child;
          String text = paraText.getText();
          // Null or empty pieces add no block.
          if ((text == null) || (text.length() <= 0))
            continue;
          Offset offset = (Offset)this.offsetStack.peek();
          addTextBlock(paraText.getX() + offset.dx, getY(paraText, localStartYPos) + offset.dy, paraText.getWidth(), paraText.getHeight(), text, paraText);
        }
        else
        {
          // Children that are not text pieces, such as fields, go through the normal dispatch with
          // the paragraph's start Y.
          processObject(child, localStartYPos);
        }
      }
      this.offsetStack.pop();
    }
    else
    {
      // Joins text pieces, and fields with a text render, in child order. For example, "Total: "
      // followed by a field showing "42" gives "Total: 42".
      List children = childrenOf(paragraph.getChildren());

      int count = children.size();

      String text = "";
      ArrayList lastFields = new ArrayList(2);
      JRObjectResult child;
      if (count > 0) {
        for (int i = 0; i < count; i++) {
          child = (JRObjectResult)children.get(i);
          if (isExportable(child))
          {
            if ((child instanceof DSParagraphText))
            {
              String tempText = ((DSParagraphText)child).getText();
              if (tempText != null)
                text = text + tempText;
            } else {  if ((child instanceof DSField))
              {
                DSField field = (DSField)child;
                // Fields whose position property equals 3 are not merged; they are collected and
                // exported afterwards as separate cells at their own place.
                if (getIntProperty(field, "position") == 3) {
                  lastFields.add(field);
                }
                else if ((((DSField)child).getRender() instanceof RenderText))
                {
                  String tempText = child.toString();
                  if (tempText != null)
                    text = text + tempText; 
                }
              }
            }
          }
        }
      }
      // An all-empty paragraph adds no merged block, but any deferred fields are still processed
      // below.
      if (text.length() != 0) {
        Offset offset = (Offset)this.offsetStack.peek();
        addParagraphBlock(paragraph.getX() + offset.dx, getY(paragraph, startYPos) + offset.dy, paragraph.getWidth(), paragraph.getHeight(), text, paragraph);
      }

      if (lastFields.size() != 0) {
        // The offset is pushed only for the deferred fields, because the merged block above
        // already used page coordinates.
        this.offsetStack.push(this.offsetStack.isEmpty() ? new Offset(paragraph.getX(), getY(paragraph, startYPos)) : new Offset((Offset)this.offsetStack.peek(), paragraph.getX(), getY(paragraph, startYPos)));

        int localStartYPos = paragraph.getStartYPos();
        for (int j = 0; j < lastFields.size(); j++) {
          processObject((DSField)lastFields.get(j), localStartYPos);
        }
        this.offsetStack.pop();
      }
    }
  }

  /**
   * The style always asks for wrap (subject to wordWrapType), because merged text may span several
   * lines; alignment is left unset.
   */
  private void addParagraphBlock(int x, int y, int width, int height, String text, DSParagraph paragraph)
  {
    String fontFace = toFontName(getTrimmedString(paragraph, "FontFace"));

    short fontSize = (short)(Unit.convertUnitToInch(getNumberProperty(paragraph, "FontSize")) * 72.0D);

    boolean bold = getBooleanValue(paragraph, "Bold");
    boolean italic = getBooleanValue(paragraph, "Italic");
    Color foreground = getColorValue(paragraph, "Foreground");

    Color background = getColorValue(paragraph, "Background");

    String fontKey = fontFace + "*" + fontSize + "*" + (bold ? "1" : "0") + (italic ? "1" : "0") + colorIndex(foreground, false);

    String cellKey = fontKey + "*" + colorIndex(background, true);

    if ((this.styleCache.isEmpty()) || (!this.styleCache.containsKey(cellKey)))
    {
      HSSFFont sheetFont = this.workbook.createFont();

      sheetFont.setFontHeightInPoints(fontSize);
      sheetFont.setFontName(fontFace);
      sheetFont.setItalic(italic);
      sheetFont.setBoldweight(bold ? (short)700 : (short)190);
      sheetFont.setColor(colorIndex(foreground, false));

      HSSFCellStyle sheetCellStyle = this.workbook.createCellStyle();
      sheetCellStyle.setFillForegroundColor(colorIndex(background, true));

      if (background != null)
        sheetCellStyle.setFillPattern((short)1);
      sheetCellStyle.setWrapText(resolveWrap(true));

      sheetCellStyle.setFont(sheetFont);

      this.styleCache.put(cellKey, sheetCellStyle);
    }

    TxtBlock txtBlock = new TxtBlock(x, y, width, height, text, cellKey, fontSize);

    this.textBlocks.addElement(txtBlock);

    String rowSlot = rowKey(txtBlock);
    if (this.rowSlots.get(rowSlot) == null) {
      this.rowSlots.put(rowSlot, txtBlock);
    }
    String columnSlot = columnKey(txtBlock);
    if (this.columnSlots.get(columnSlot) == null)
      this.columnSlots.put(columnSlot, txtBlock); 
  }

  /**
   * Visits children from last to first; each exportable DSTableRow goes to processTableRow, and
   * children that are not rows are ignored.
   */
  private void processTable(DSTableObject table, int startYPos)
  {
    List list = childrenOf(table.getChildren());

    this.offsetStack.push(this.offsetStack.isEmpty() ? new Offset(table.getX(), getY(table, startYPos)) : new Offset((Offset)this.offsetStack.peek(), table.getX(), getY(table, startYPos)));

    JRObjectResult child = null;

    int localStartYPos = table.getStartYPos();

    for (int i = list.size() - 1; i >= 0; i--)
    {
      child = unwrapReference((JRObjectResult)list.get(i));

      if ((child instanceof DSTableRow)) {
        DSTableRow tableRow = (DSTableRow)child;

        if (isExportable(tableRow))
          processTableRow(tableRow, localStartYPos);
      }
    }
    this.offsetStack.pop();
  }

  /**
   * Peeks without checking for an empty stack, so it depends on processTable having pushed the
   * table's offset first.
   */
  private void processTableRow(DSTableRow tableRow, int startYPos) {
    this.offsetStack.push(new Offset((Offset)this.offsetStack.peek(), tableRow.getX(), getY(tableRow, startYPos)));

    // Unlike the other walkers, this iterates the row's child list directly without going through
    // childrenOf.
    List children = tableRow.getChildren();

    int localStartYPos = tableRow.getStartYPos();

    int size = children.size();

    for (int i = 0; i < size; i++) {
      JRObjectResult child = (JRObjectResult)children.get(i);

      child = unwrapReference(child);

      if (!isExportable(child))
        continue;
      processObject(child, localStartYPos);
    }
    this.offsetStack.pop();
  }

  private void processCrossTab(DSCrossTab crossTab, int startYPos)
  {
	processContainer(crossTab, startYPos);
  }

  /**
   * With concatFields set, the strings of the visible field children (0x100 type bit) are joined
   * into one cell over the text object's box. Children are not unwrapped or passed through
   * isExportable here; only the Invisible flag and the type bit decide. With no visible field
   * text, no block is added.
   */
  private void processTextObj(DSTextObj textObj, int startYPos)
  {
    if (this.concatFields) {
      DSField field = null;
      String str = "";
      List children = textObj.getChildren();

      int size = children.size();
      if (size > 0) {
        for (int i = 0; i < size; i++) {
          JRObjectResult child = (JRObjectResult)children.get(i);

          int objType = child.getObjectType();

          boolean visible = !getBooleanProperty(child, "Invisible");

          if ((!visible) || ((objType & 0x100) != 256)) continue;
          DSField tmpField = (DSField)child;

          // The style comes from the first visible field that is not a DSDBField, or from the last
          // field when all of them are. For example, children [db1, f, db2] pick f, and [db1, db2]
          // pick db2.
          if ((field == null) || ((field instanceof DSDBField)))
          {
            field = tmpField;
          }

          str = str + tmpField.toString();
        }

        if (str.length() > 0) {
          Offset offset = (Offset)this.offsetStack.peek();
          addFieldBlock(textObj.getX() + offset.dx, getY(textObj, startYPos) + offset.dy, textObj.getWidth(), textObj.getHeight(), str, field);
        }
      }
    }
    else {
      processContainer(textObj, startYPos);
    }
  }

  /**
   * Exports a field's text, possibly cut to a line range. Each row of getLineBreakPos holds a
   * line's start offset and its length. A null string adds nothing.
   */
  private void processField(DSField field, int startYPos)
  {
    String str = field.toString();

    if (str == null) return;
    int[][] linebreakPosIndices = field.getLineBreakPos();

    if (linebreakPosIndices != null) {
      // Painter.adjustString runs before slicing, so the break offsets apply to the adjusted
      // string.
      str = Painter.adjustString(str);

      // For type 257, a start line outside the break table drops the field. A negative end line
      // keeps the whole string; otherwise the end line is capped at the last line.
      if (field.getObjectType() == 257) {
        int startLine = field.getStartLine();

        if ((startLine < 0) || (startLine >= linebreakPosIndices.length))
        {
          return;
        }

        int endLine = field.getEndLine();
        if (endLine >= 0) {
          endLine = Math.min(linebreakPosIndices.length - 1, endLine) < 0 ? 0 : Math.min(linebreakPosIndices.length - 1, endLine);

          str = str.substring(linebreakPosIndices[startLine][0], linebreakPosIndices[endLine][0] + linebreakPosIndices[endLine][1]);
        }
      }
      else if (str.length() > 50) {
        int startLine = field.getStartLine();

        int endLine = field.getEndLine();
        if (endLine < 0)
        {
          JRLog.error(2, 2405109, new Object[] { new Integer(str.length()), new Integer(endLine) });

          return;
        }
        endLine = Math.min(linebreakPosIndices.length - 1, endLine) < 0 ? 0 : Math.min(linebreakPosIndices.length - 1, endLine);

        str = str.substring(linebreakPosIndices[startLine][0], linebreakPosIndices[endLine][0] + linebreakPosIndices[endLine][1]);
      }
      else if (field.getStartLine() > 0) {
        return;
      }
    }

    // The X comes from the field, and the Y from getY relative to the parent's start Y, both
    // shifted by the current offset.
    Offset offset = (Offset)this.offsetStack.peek();
    addFieldBlock(field.getX() + offset.dx, getY(field, startYPos) + offset.dy, field.getWidth(), field.getHeight(), str, field);
  }

  /**
   * Non-visible results are never exported. If no export-to-XLS flag is set, the object counts as
   * exportable even when Invisible; otherwise it needs to be visible and have the flag true.
   * Objects with zero or negative width or height are dropped, as are the listed types and
   * subreports that report an error.
   */
  private boolean isExportable(JRObjectResult obj)
  {
    boolean result = obj instanceof JRVisiableResult;
    if (result)
    {
      boolean visible = !getBooleanProperty(obj, "Invisible");

      Boolean exportFlag = getExportFlag(obj);

      if (exportFlag == null) {
        result = true;
      }
      else {
        result = (visible) && (exportFlag.booleanValue());
      }
      if ((result) && ((((JRVisiableResult)obj).getWidth() <= 0) || (((JRVisiableResult)obj).getHeight() <= 0)))
      {
        if (this.debugErrors) {
          JRLog.error(2, 2402204, new StringBuffer().append(" ").append(((JRVisiableResult)obj).getObjectType()).toString());

          JRLog.error(2, 2402205, ((JRVisiableResult)obj).getWidth() + "*" + ((JRVisiableResult)obj).getHeight());
        }

        result = false;
      }

      if (result)
      {
        switch (obj.getObjectType())
        {
        case 128:
        case 129:
        case 22:
        case 23:
        case 18:
        case 19:
        case 20:
          result = false;
          break;
        case 45:
        case 37:
        case 33:
          DSSubReport sub = (DSSubReport)obj;

          if (sub.isError()) {
            if (this.debugErrors) {
              JRLog.error(2, 2402206);
            }
            result = false;
          }
          break;
        }
      }
    }
    return result;
  }

  // Sorts the distinct row slots by top, then height, and assigns each block a row index on this page.
  private void layoutRows(Vector pageRows)
  {
    // Sized to the number of distinct top/height pairs on this page.
    TxtBlock[] indexedTxtBlock = new TxtBlock[this.rowSlots.size()];

    int size = 0;

    int preTop = 0;

    Enumeration elements = this.rowSlots.elements();
    while (elements.hasMoreElements()) {
      TxtBlock current = (TxtBlock)elements.nextElement();

      int i = 0;

      // Insertion sort: a slot goes before the first entry that has a larger top, or the same top
      // and a larger height.
      for (i = 0; i < size; i++) {
        if (current.top < indexedTxtBlock[i].top) {
          break;
        }
        if ((current.top != indexedTxtBlock[i].top) || 
          (current.height >= indexedTxtBlock[i].height)) {
          continue;
        }

        break;
      }

      System.arraycopy(indexedTxtBlock, i, indexedTxtBlock, i + 1, size - i);
      indexedTxtBlock[i] = current;
      size++;
    }

    // A page with no blocks gets no row buckets, and writeSheets skips that page.
    if (indexedTxtBlock.length == 0)
      return;
    int rIndex = 0;
    // A slot joins the current row while its top lies above preTop, the vertical midpoint of the
    // shortest slot in the row so far. For example, with slots (0,20), (5,10) and (15,20), preTop
    // starts at 10. (5,10) joins row 0 and, being shorter, sets preTop to 10. (15,20) has top 15 ≥
    // 10 and starts row 1.
    preTop = indexedTxtBlock[0].top + indexedTxtBlock[0].height / 2;
    int preHeight = indexedTxtBlock[0].height;
    this.rowSlots.put(rowKey(indexedTxtBlock[0]), new Integer(rIndex));

    for (int i = 0; i < size; i++) {
      if (indexedTxtBlock[i].top < preTop)
      {
        this.rowSlots.put(rowKey(indexedTxtBlock[i]), new Integer(rIndex));

        if (indexedTxtBlock[i].height < preHeight) {
          preTop = indexedTxtBlock[i].top + indexedTxtBlock[i].height / 2;
          preHeight = indexedTxtBlock[i].height;
        }

      }
      else
      {
        // A new row's threshold comes from its first slot alone.
        rIndex++;
        this.rowSlots.put(rowKey(indexedTxtBlock[i]), new Integer(rIndex));
        preTop = indexedTxtBlock[i].top + indexedTxtBlock[i].height / 2;
        preHeight = indexedTxtBlock[i].height;
      }
    }

    // One bucket for each row index from 0 to rIndex.
    for (int i = 0; i <= rIndex; i++) {
      pageRows.addElement(new Vector());
    }
    int blockCount = this.textBlocks.size();

    // Every block on the page, not only the slot representatives, goes to the bucket of its
    // top/height pair, in the order the blocks were created.
    for (int i = 0; i < blockCount; i++) {
      TxtBlock current = (TxtBlock)this.textBlocks.get(i);

      ((Vector)pageRows.get((Integer)this.rowSlots.get(rowKey(current)))).addElement(current);
    }
    // Cleared so that the next page starts empty; columnSlots is kept, because all sheets share
    // one set of columns.
    this.rowSlots.clear();
    this.textBlocks.removeAllElements();
  }

  /**
   * Used for the separate pieces when mergeParagraphs is false. The style sets neither wrap nor
   * alignment, and it reads the Background property directly with no parent fallback.
   */
  private void addTextBlock(int x, int y, int width, int height, String text, DSParagraphText paraText)
  {
    String fontFace = toFontName(getTrimmedString(paraText, "FontFace"));

    short fontSize = (short)(Unit.convertUnitToInch(getNumberProperty(paraText, "FontSize")) * 72.0D);

    boolean bold = getBooleanValue(paraText, "Bold");
    boolean italic = getBooleanValue(paraText, "Italic");
    Color foreground = getColorValue(paraText, "Foreground");

    Color background = getColorValue(paraText, "Background");

    String fontKey = fontFace + "*" + fontSize + "*" + (bold ? "1" : "0") + (italic ? "1" : "0") + colorIndex(foreground, false);

    String cellKey = fontKey + "*" + colorIndex(background, true);

    if ((this.styleCache.isEmpty()) || (!this.styleCache.containsKey(cellKey)))
    {
      HSSFFont sheetFont = this.workbook.createFont();

      sheetFont.setFontHeightInPoints(fontSize);
      sheetFont.setFontName(fontFace);
      sheetFont.setItalic(italic);
      sheetFont.setBoldweight(bold ? (short)700 : (short)190);
      sheetFont.setColor(colorIndex(foreground, false));

      HSSFCellStyle sheetCellStyle = this.workbook.createCellStyle();
      sheetCellStyle.setFillForegroundColor(colorIndex(background, true));

      if (background != null)
        sheetCellStyle.setFillPattern((short)1);
      sheetCellStyle.setFont(sheetFont);

      this.styleCache.put(cellKey, sheetCellStyle);
    }

    TxtBlock txtBlock = new TxtBlock(x, y, width, height, text, cellKey, fontSize);

    this.textBlocks.addElement(txtBlock);

    String rowSlot = rowKey(txtBlock);
    if (this.rowSlots.get(rowSlot) == null) {
      this.rowSlots.put(rowSlot, txtBlock);
    }
    String columnSlot = columnKey(txtBlock);
    if (this.columnSlots.get(columnSlot) == null)
      this.columnSlots.put(columnSlot, txtBlock); 
  }

  /**
   * Builds the fullest style: wrap, both alignments, a border style on each side and a border
   * colour. All of these go into the key, so fields that differ in any one of them get separate
   * styles.
   */
  private void addFieldBlock(int x, int y, int width, int height, String text, DSField field)
  {
    String fontFace = toFontName(getFontName(field, "FontFace"));

    short fontSize = (short)(Unit.convertUnitToInch(getIntProperty(field, "FontSize")) * 72.0D);

    boolean bold = getBooleanProperty(field, "Bold");
    boolean italic = getBooleanProperty(field, "Italic");
    boolean wordwrap = getBooleanProperty(field, "WordWrap");
    Color foreground = getColorProperty(field, "Foreground");

    // Falls back to a cross-tab cell fill or a parent container background when the field has
    // none.
    Color background = resolveBackground(field);
    int align = CCUtil.getIntPropertyByName(field, "HorizontalAlignment");

    int verticalAlignment = CCUtil.getIntPropertyByName(field, "VerticalAlignment");

    Color borderColor = getColorProperty(field, "BorderColor");

    // Converts the border width to twips (1440 per inch) and sorts it into three tiers: under 20
    // is "A", over 35 is "C", and 20..35 is "B". For example, 30 twips gives "B".
    short borderWidth = (short)(Unit.convertUnitToInch(getIntProperty(field, "BorderWidth")) * 1440.0D);

    String borderKind = borderWidth < 20 ? "A" : borderWidth > 35 ? "C" : "B";

    String fontKey = fontFace.trim() + "*" + fontSize + "*" + (bold ? "1" : "0") + (italic ? "1" : "0") + (wordwrap ? "1" : "0") + align + " " + verticalAlignment + colorIndex(foreground, false);

    // ExcelConstant.BorderStyle is looked up with the tier letter followed by the side's line
    // property, so tier B with TopLine 1 looks up "B1". The same lookups are repeated below and
    // cast to Integer for the HSSF border setters.
    String borderTopKey = fontKey + "*" + ExcelConstant.BorderStyle.get(new StringBuffer().append(borderKind).append(getIntProperty(field, "TopLine")).toString());

    String lineKey = borderTopKey + ExcelConstant.BorderStyle.get(new StringBuffer().append(borderKind).append(getIntProperty(field, "BottomLine")).toString());

    String borderLeftKey = lineKey + ExcelConstant.BorderStyle.get(new StringBuffer().append(borderKind).append(getIntProperty(field, "LeftLine")).toString());

    String borderRightKey = borderLeftKey + ExcelConstant.BorderStyle.get(new StringBuffer().append(borderKind).append(getIntProperty(field, "RightLine")).toString());

    // Border colour and background indexes close the key; they are separated by "*" only before
    // the background.
    String cellKey = borderRightKey + colorIndex(borderColor, false) + "*" + colorIndex(background, true);

    if ((this.styleCache.isEmpty()) || (!this.styleCache.containsKey(cellKey)))
    {
      HSSFFont sheetFont = this.workbook.createFont();

      sheetFont.setFontHeightInPoints(fontSize);
      sheetFont.setFontName(fontFace);
      sheetFont.setItalic(italic);
      sheetFont.setBoldweight(bold ? (short)700 : (short)190);

      sheetFont.setColor(colorIndex(foreground, false));

      HSSFCellStyle sheetCellStyle = this.workbook.createCellStyle();
      sheetCellStyle.setFillForegroundColor(colorIndex(background, true));

      if (background != null)
        sheetCellStyle.setFillPattern((short)1);
      sheetCellStyle.setWrapText(resolveWrap(wordwrap));

      setHorizontalAlign(sheetCellStyle, align);

      setVerticalAlign(sheetCellStyle, verticalAlignment);

      sheetCellStyle.setTopBorderColor(colorIndex(borderColor, false));

      sheetCellStyle.setBottomBorderColor(colorIndex(borderColor, false));

      sheetCellStyle.setLeftBorderColor(colorIndex(borderColor, false));

      sheetCellStyle.setRightBorderColor(colorIndex(borderColor, false));

      sheetCellStyle.setBorderTop(((Integer)ExcelConstant.BorderStyle.get(new StringBuffer().append(borderKind).append(getIntProperty(field, "TopLine")).toString())).shortValue());

      sheetCellStyle.setBorderBottom(((Integer)ExcelConstant.BorderStyle.get(new StringBuffer().append(borderKind).append(getIntProperty(field, "BottomLine")).toString())).shortValue());

      sheetCellStyle.setBorderLeft(((Integer)ExcelConstant.BorderStyle.get(new StringBuffer().append(borderKind).append(getIntProperty(field, "LeftLine")).toString())).shortValue());

      sheetCellStyle.setBorderRight(((Integer)ExcelConstant.BorderStyle.get(new StringBuffer().append(borderKind).append(getIntProperty(field, "RightLine")).toString())).shortValue());

      sheetCellStyle.setFont(sheetFont);

      this.styleCache.put(cellKey, sheetCellStyle);
    }

    borderCode(1111);

    TxtBlock txtBlock = new TxtBlock(x, y, width, height, text, cellKey, fontSize);

    this.textBlocks.addElement(txtBlock);

    String rowSlot = rowKey(txtBlock);
    if (this.rowSlots.get(rowSlot) == null) {
      this.rowSlots.put(rowSlot, txtBlock);
    }
    String columnSlot = columnKey(txtBlock);
    if (this.columnSlots.get(columnSlot) == null)
      this.columnSlots.put(columnSlot, txtBlock); 
  }

  /**
   * Maps report vertical alignment 0, 1 and 2 to HSSF codes 1, 0 and 2; any other value gives 3.
   */
  private void setVerticalAlign(HSSFCellStyle cellStyle, int align)
  {
    switch (align)
    {
    case 0:
      cellStyle.setVerticalAlignment((short)1);
      break;
    case 1:
      cellStyle.setVerticalAlignment((short)0);
      break;
    case 2:
      cellStyle.setVerticalAlignment((short)2);
      break;
    default:
      cellStyle.setVerticalAlignment((short)3);
    }
  }

  /**
   * Maps report horizontal alignment 0, 1 and 2 to HSSF codes 1, 3 and 2; any other value gives 5.
   */
  private void setHorizontalAlign(HSSFCellStyle cellStyle, int align)
  {
    switch (align)
    {
    case 0:
      cellStyle.setAlignment((short)1);
      break;
    case 1:
      cellStyle.setAlignment((short)3);
      break;
    case 2:
      cellStyle.setAlignment((short)2);
      break;
    default:
      cellStyle.setAlignment((short)5);
    }
  }

  /**
   * Checks sources in order: the field's own Background; then, for a field directly inside a cross
   * tab, the fill of the first grid cell whose background rectangle contains the field's x,y; then
   * parentBackground. A matching grid cell with no fill ends the grid search and goes straight to
   * the parent lookup.
   */
  private Color resolveBackground(DSField field) {
    Object background = getColorProperty(field, "Background");

    if (background == null) {
      if (((JRObjectResult)field.getParent()).getObjectType() == 34)
      {
        List cGInfos = ((DSCrossTab)field.getParent()).getGridInfos();
        boolean found = false;
        for (int m = 0; m < cGInfos.size(); m++) {
          List rl = (List)cGInfos.get(m);
          for (int n = 0; n < rl.size(); n++) {
            CTGridInfo gInfo = (CTGridInfo)rl.get(n);
            if (gInfo.bgRect.contains(field.getX(), field.getY()))
            {
              if (gInfo.fillColor != null) {
                background = gInfo.fillColor;
              }
              found = true;
              break;
            }
          }
          if (found)
            break;
        }
        if (background == null) {
          background = parentBackground(field);
        }
      } else {
        background = parentBackground(field);
      }
    }

    return (Color)background;
  }

  /**
   * Looks at most two container levels up: the direct parent's Background, then the grandparent's
   * if the parent has none. A parent that is not a DSContainer yields null.
   */
  private Color parentBackground(JRVisiableResult obj)
  {
    Color bg = null;

    if (obj.getParent() == null) return bg;
    Containable parent = obj.getParent();

    if ((parent instanceof DSContainer)) {
      DSContainer container = (DSContainer)parent;
      bg = getColorProperty(container, "Background");
      if ((bg == null) && (container.getParent() != null)) {
        parent = container.getParent();
        if ((parent instanceof DSContainer)) {
          bg = getColorProperty((DSContainer)parent, "Background");
        }
      }
    }

    return bg;
  }

  /**
   * Returns 0 for the listed codes, 4 for -7, and 1 for any other value.
   */
  private int borderCode(int border) {
    int cCode = 1;
    switch (border)
    {
    case -5:
    case -6:
    case 2:
    case 3:
    case 4:
    case 5:
    case 6:
    case 7:
    case 8:
      cCode = 0;
      break;
    case -7:
      cCode = 4;
      break;
    }

    return cCode;
  }

  /**
   * Gives an object's Y relative to the start position passed by its parent. Children of a page,
   * and tables, keep their own Y. An object whose start Y is 0 gets Y - offsetY. A non-section
   * object with a non-zero start Y is placed at 0.
   */
  private int getY(JRVisiableResult jrObj, int offsetY)
  {
    if ((jrObj.getParent() instanceof DSPage))
    {
      return jrObj.getY();
    }if ((jrObj instanceof DSTable))
    {
      return jrObj.getY();
    }
    if (jrObj.getStartYPos() == 0)
    {
      return jrObj.getY() - offsetY;
    }
    if (!(jrObj instanceof DSSection))
    {
      return 0;
    }

    int result = 0;
    int Y = 0;

    // A section with a non-zero start Y is placed at its Y minus the enclosing subreport's start
    // Y, floored at 0. This applies only when the parent's type is 45, or 33 with Embedded set;
    // otherwise it gets 0. For example, section Y 300 under a start of 120 gives 180.
    if (!(jrObj.getStartYPos() == 0))
    {
      int temp1 = 0;
      if ((jrObj instanceof DSSection)) {
        DSSection jrSection = (DSSection)jrObj;
        JRObjectResult jrParent = (JRObjectResult)jrSection.getParent();

        if ((jrParent.getObjectType() == 45) || ((jrParent.getObjectType() == 33) && (CCUtil.getBooleanPropertyByName(jrObj, "Embedded"))))

        {
          temp1 = Math.max(0, jrSection.getY() - ((DSSubReport)jrParent).getStartYPos());
        }
      }
      int Y2 = temp1;
      Y = Y2 > 0 ? Y2 : 0;
    }

    return Y;
  }

  // Assigns column indices from the distinct column slots, then writes all rows into sheets of at most rowsPerSheet rows.
  private void writeSheets() {
    HSSFCellStyle rowCellStyleDefault = this.workbook.createCellStyle();

    // Sized to the number of distinct left/width pairs across all pages; the sort below mirrors
    // layoutRows, using left and width.
    TxtBlock[] indexedTxtBlock = new TxtBlock[this.columnSlots.size()];

    int cellRefIndex = 0;

    int size = 0;

    int preLeft = 0;

    Enumeration e = this.columnSlots.elements();
    while (e.hasMoreElements()) {
      TxtBlock current = (TxtBlock)e.nextElement();

      int i = 0;

      for (i = 0; i < size; i++) {
        if (current.left < indexedTxtBlock[i].left) {
          break;
        }
        if ((current.left != indexedTxtBlock[i].left) || 
          (current.width >= indexedTxtBlock[i].width)) {
          continue;
        }

        break;
      }

      System.arraycopy(indexedTxtBlock, i, indexedTxtBlock, i + 1, size - i);
      indexedTxtBlock[i] = current;
      size++;
    }

    // With no blocks at all, no sheet is created, and the workbook is written without sheets.
    if (indexedTxtBlock.length == 0)
      return;
    // The column threshold is the left edge plus a third of the width, not half. For example, with
    // slots (0,90), (20,60) and (40,50), preLeft starts at 30. (20,60) joins column 0 and sets
    // preLeft to 20 + 20 = 40. (40,50) has 40 ≥ 40 and becomes column 1.
    preLeft = indexedTxtBlock[0].left + indexedTxtBlock[0].width / 3;
    int preWidth = indexedTxtBlock[0].width;
    this.columnSlots.put(columnKey(indexedTxtBlock[0]), new Integer(cellRefIndex));

    for (int i = 0; i < size; i++) {
      if (indexedTxtBlock[i].left < preLeft)
      {
        this.columnSlots.put(columnKey(indexedTxtBlock[i]), new Integer(cellRefIndex));

        if (indexedTxtBlock[i].width < preWidth) {
          preLeft = indexedTxtBlock[i].left + indexedTxtBlock[i].width / 3;
          preWidth = indexedTxtBlock[i].width;
        }

      }
      else
      {
        cellRefIndex++;
        this.columnSlots.put(columnKey(indexedTxtBlock[i]), new Integer(cellRefIndex));
        preLeft = indexedTxtBlock[i].left + indexedTxtBlock[i].width / 3;
        preWidth = indexedTxtBlock[i].width;
      }

    }

    // rowIndex counts written rows across all sheets, and firstSplitRowIndex is the global index
    // of the current sheet's first row, so their difference is the local row number.
    int rowIndex = 0;
    int splitSeqNo = 1;
    int firstSplitRowIndex = 0;
    // One width per column index; -1 marks a column with no width yet on the current sheet, which
    // is then left at its default.
    short[] colWidths = new short[cellRefIndex + 1];

    // Sheets are named "1", "2" and so on, in creation order.
    HSSFSheet sheet = this.workbook.createSheet("" + splitSeqNo);
    colWidths = resetWidths(colWidths);

    for (int i = 0; i < this.pageColumns.size(); i++) {
      Vector pageRows = (Vector)this.pageColumns.elementAt(i);

      if (pageRows.isEmpty())
      {
        continue;
      }

      // The split is checked only between pages, so a page's rows always stay on one sheet and a
      // sheet can exceed rowsPerSheet. With a limit of 100 and 30-row pages, 90 is not over 100,
      // so page 4 still goes on sheet 1, and the split happens at 120.
      if (rowIndex - firstSplitRowIndex > this.rowsPerSheet) {
        size = colWidths.length;
        // Column widths of the finished sheet are written before its successor is created, and
        // then reset for the new sheet.
        for (short idx = 0; idx < size; idx++) {
          if (colWidths[idx] == -1) {
            continue;
          }
          sheet.setColumnWidth(idx, colWidths[idx]);
        }
        colWidths = resetWidths(colWidths);
        splitSeqNo++;
        firstSplitRowIndex = rowIndex;
        sheet = this.workbook.createSheet("" + splitSeqNo);
      }

      for (int j = 0; j < pageRows.size(); j++) {
        Vector rowData = (Vector)pageRows.get(j);
        // Empty buckets create no row, and rowIndex advances only for rows actually written.
        if (rowData.isEmpty()) {
          continue;
        }
        HSSFRow row = sheet.createRow((short)(rowIndex - firstSplitRowIndex));

        rowIndex++;
        TxtBlock[] rowTxtBlocks = new TxtBlock[cellRefIndex + 1];

        for (int k = 0; k < rowData.size(); k++) {
          TxtBlock tmpTxtBlock = (TxtBlock)rowData.elementAt(k);
          // Looks up the Integer index assigned above; every block's column key exists there
          // because each block registered its pair when it was created.
          int columnSeqNo = ((Integer)this.columnSlots.get(columnKey(tmpTxtBlock))).intValue();

          rowTxtBlocks[columnSeqNo] = tmpTxtBlock;

          HSSFCell cell = row.createCell((short)columnSeqNo);

          // Falls back to UTF-8 when the communicator has no encoding. For encodings starting with
          // "GB", and for MS950 and Big5, the cell's encoding flag is set to 1.
          String encoding = this._commu.getEncoding();

          if ((encoding == null) || (encoding.length() == 0)) {
            encoding = "UTF-8";
          }
          if ((encoding.startsWith("GB")) || ("MS950".equals(encoding)) || ("Big5".equals(encoding)))
            cell.setEncoding((short)1);
          setCellText(cell, tmpTxtBlock);
          cell.setCellStyle((HSSFCellStyle)this.styleCache.get(tmpTxtBlock.styleKey));

          // For multi-line text, the width estimate uses the longest segment that ends in a
          // newline; for example, "ab\ncdef\n" gives 4. Text without a newline uses its full
          // length.
          int rowLength = 0;
          if (tmpTxtBlock.text.indexOf("\n") != -1) {
            String tmpStr = tmpTxtBlock.text;

            int pos1 = 0;
            int pos2 = 0;
            while ((pos2 = tmpStr.indexOf("\n", pos1)) != -1)
            {
              if (pos2 - pos1 > rowLength) {
                rowLength = pos2 - pos1;
              }
              pos1 = pos2 + 1;
            }
          }
          else {
            rowLength = tmpTxtBlock.text.length();
          }

          // Short text is measured as 4 characters, so tiny values still get a usable column.
          if (rowLength <= 3) rowLength = 4;

          // The estimate grows with length and font points; 10 characters at 10 points give 10 ×
          // 10 × 1.38 × 21 = 2898. It is capped at 32767 before the short cast so that it cannot
          // wrap negative.
          int requestedWidth = (int)(rowLength * tmpTxtBlock.fontSize * 1.38D * 21.0D);
          if (requestedWidth > 32767) requestedWidth = 32767;

          short requestedExcelWidth = (short)requestedWidth;

          // The block's report width divided by 1.62 caps the estimate. A block 3000 wide allows
          // 1851, so 2898 is cut to 1851.
          int allowedWidth = (int)(tmpTxtBlock.width / 1.62D);
          if (allowedWidth > 32767) allowedWidth = 32767;

          short allowedExcelWidth = (short)allowedWidth;

          requestedExcelWidth = requestedExcelWidth > allowedExcelWidth ? allowedExcelWidth : requestedExcelWidth;

          // Each column keeps the widest value requested by any of its cells on the current sheet.
          if (requestedExcelWidth <= colWidths[columnSeqNo])
            continue;
          colWidths[columnSeqNo] = requestedExcelWidth;
        }
      }
    }

    // The last sheet's widths are written here, because the loop writes widths only when it
    // splits.
    size = colWidths.length;
    for (short idx = 0; idx < size; idx++) {
      if (colWidths[idx] == -1) {
        continue;
      }
      sheet.setColumnWidth(idx, colWidths[idx]);
    }
  }

  private short[] resetWidths(short[] widths)
  {
    for (int i = 0; i < widths.length; i++) {
      widths[i] = -1;
    }
    return widths;
  }

  private void setCellText(HSSFCell cell, TxtBlock txtBlock)
  {
    writeCellValue(cell, txtBlock);
  }

  /**
   * Every value, including numbers formatted by fields, is written as the block's text string.
   */
  private void writeCellValue(HSSFCell cell, TxtBlock txtBlock) {
    cell.setCellValue(txtBlock.text);
    cell.setCellType(1);
  }

  private String toFontName(String fontName)
  {
    return ExcelToolkit.getFontName(fontName);
  }

  /**
   * Always starts the lookup as a first call.
   */
  private short colorIndex(Color color, boolean isFill)
  {
    return colorIndexOf(color, isFill, true);
  }

  /**
   * A null colour maps to 9, the same as white. Exact matches against the java.awt.Color constants
   * compare the full ARGB value, so alpha counts there. The triples below compare only RGB, and
   * each returns a fixed index. An unmatched colour gets 22 for fills and 32767 otherwise; new
   * Color(10,20,30) as a font colour gives 32767.
   */
  private short colorIndexOf(Color color, boolean isFill, boolean isFirst) {
    boolean approximate = false;
    if (color == null) return 9;

    int colorKey = color.getRGB();
    if (colorKey == Color.black.getRGB())
      return 8;
    if (colorKey == Color.red.getRGB())
      return 10;
    if (colorKey == Color.green.getRGB())
      return 11;
    if (colorKey == Color.blue.getRGB())
      return 12;
    if (colorKey == Color.yellow.getRGB())
      return 13;
    if (colorKey == Color.white.getRGB())
      return 9;
    if (colorKey == Color.magenta.getRGB())
      return 14;
    if (colorKey == Color.cyan.getRGB())
      return 15;
    if (colorKey == Color.lightGray.getRGB())
      return 22;
    if (colorKey == Color.gray.getRGB())
      return 23;
    if (colorKey == Color.orange.getRGB())
      return 51;
    if (colorKey == Color.darkGray.getRGB()) {
      return 63;
    }
    // Unpacks the channels from the ARGB int; 0xFF336699 gives r 51, g 102 and b 153.
    int r = colorKey >> 16 & 0xFF;
    int g = colorKey >> 8 & 0xFF;
    int b = colorKey >> 0 & 0xFF;

    if (r == 0) {
      if ((g == 0) && (b == 128))
        return 18;
      if (g == 128) {
        if (b == 0)
          return 17;
        if (b == 128) {
          return 21;
        }
      }
    }
    if (r == 128) {
      if (g == 0) {
        if (b == 0)
          return 16;
        if (b == 128)
          return 20;
      }
      else if ((g == 128) && (b == 0))
        return 19;
    }
    if ((r == 153) && (g == 153) && (b == 153))
      return 24;
    if ((r == 153) && (g == 51) && (b == 102))
      return 25;
    if ((r == 255) && (g == 255) && (b == 204))
      return 26;
    if ((r == 102) && (g == 0) && (b == 102))
      return 28;
    if ((r == 255) && (g == 128) && (b == 128))
      return 29;
    if ((r == 0) && (g == 102) && (b == 204))
      return 30;
    if ((r == 204) && (g == 204) && (b == 255))
      return 31;
    if ((r == 0) && (g == 204) && (b == 255))
      return 40;
    if ((r == 204) && (g == 255) && (b == 255))
      return 41;
    if ((r == 204) && (g == 255) && (b == 204))
      return 42;
    if ((r == 255) && (g == 255) && (b == 153))
      return 43;
    if ((r == 153) && (g == 204) && (b == 255))
      return 44;
    if ((r == 255) && (g == 153) && (b == 204))
      return 45;
    if ((r == 204) && (g == 153) && (b == 255))
      return 46;
    if ((r == 255) && (g == 204) && (b == 153))
      return 47;
    if ((r == 51) && (g == 102) && (b == 255))
      return 48;
    if ((r == 51) && (g == 204) && (b == 204))
      return 49;
    if ((r == 153) && (g == 204) && (b == 0))
      return 50;
    if ((r == 255) && (g == 204) && (b == 0))
      return 51;
    if ((r == 255) && (g == 153) && (b == 0))
      return 52;
    if ((r == 255) && (g == 102) && (b == 0))
      return 53;
    if ((r == 102) && (g == 102) && (b == 153))
      return 54;
    if ((r == 150) && (g == 150) && (b == 150))
      return 55;
    if ((r == 0) && (g == 51) && (b == 102))
      return 56;
    if ((r == 51) && (g == 153) && (b == 102))
      return 57;
    if ((r == 0) && (g == 51) && (b == 0))
      return 58;
    if ((r == 51) && (g == 51) && (b == 0))
      return 59;
    if ((r == 153) && (g == 51) && (b == 0))
      return 60;
    if ((r == 153) && (g == 51) && (b == 102))
      return 61;
    if ((r == 51) && (g == 51) && (b == 153))
      return 62;
    if ((r == 51) && (g == 51) && (b == 51))
      return 63;
    if (approximate)
    {
      int average = (r + g + b) / 3;
      double pr = Math.abs(average - r) * 1.0D / average;
      double pg = Math.abs(average - g) * 1.0D / average;
      double pb = Math.abs(average - b) * 1.0D / average;
      if ((pr <= 0.08D) && (pg <= 0.08D) && (pb <= 0.08D)) {
        Color newColor = null;
        if ((average >= 131) && (average < 151)) {
          newColor = new Color(150, 150, 150);
        }
        else if (average < 28)
        {
          newColor = Color.black;
        }
        else if (average > 240)
        {
          newColor = Color.white;
        }
        else {
          int r2 = quantize(average);
          newColor = new Color(r2, r2, r2);
        }
        return colorIndexOf(newColor, isFill, false);
      }

      Color newColor = new Color(quantize(r), quantize(g), quantize(b));

      return colorIndexOf(newColor, isFill, false);
    }

    if (isFill) {
      return 22;
    }
    return 32767;
  }

  private int quantize(int value) {
    int result = 0;

    if ((value >= 28) && (value < 88))
      result = 51;
    else if ((value >= 89) && (value < 130))
      result = 128;
    else if ((value >= 131) && (value < 151))
      result = 150;
    else if ((value >= 152) && (value < 175))
      result = 153;
    else if ((value >= 152) && (value < 175))
      result = 153;
    else if (value <= 240) {
      result = 192;
    }
    else if (value > 241) {
      result = 255;
    }
    return result;
  }

  /**
   * A wordWrapType of 2 forces wrap on and 1 forces it off; any other value keeps the object's own
   * flag.
   */
  private boolean resolveWrap(boolean jrWrap) {
    boolean hssfWrap = jrWrap;

    if (this.wordWrapType == 2) {
      hssfWrap = true;
    }
    else if (this.wordWrapType == 1) {
      hssfWrap = false;
    }
    return hssfWrap;
  }

  /**
   * Follows reference results (type 8192) until it reaches one that is not a reference, so nested
   * references resolve to their final data.
   */
  private JRObjectResult unwrapReference(JRObjectResult obj)
  {
    for (int objectType = obj.getObjectType(); objectType == 8192; 
      objectType = obj.getObjectType())
    	obj = ((DSReference)obj).getRefData();

    return obj;
  }

  /**
   * A single cell waiting to be placed: its box in page coordinates and report units, its text,
   * its styleCache key, and its font points for the width estimate.
   */
  private class TxtBlock
  {
    int left;
    int top;
    int width;
    int height;
    String text;
    String styleKey;
    short fontSize;

    TxtBlock(int x, int y, int widh, int heigh, String textt, String key, short size)
    {
      this.left = x;
      this.top = y;

      this.width = widh;
      this.height = heigh;

      this.text = textt;

      this.styleKey = key;
      this.fontSize = size;
    }
  }
  
  /**
   * Returns the same list it is given; the walkers iterate it directly.
   */
  private List childrenOf(List children) {
	    return children;
  }

  /**
   * Left 120 and width 300 give "120*300"; blocks with equal pairs share a column slot.
   */
  private String columnKey(TxtBlock txtBlock)
  {
    return new StringBuffer().append(txtBlock.left).append("*").append(txtBlock.width).toString();
  }

  /**
   * Top 40 and height 15 give "40*15"; blocks with equal pairs share a row on a page.
   */
  private String rowKey(TxtBlock txtBlock)
  {
    return new StringBuffer().append(txtBlock.top).append("*").append(txtBlock.height).toString();
  }
  private Color getColorProperty(JRObjectResult obj, String propertyName) {
	  return CCUtil.getColorPropertyByName(obj, propertyName);
  }
  
  /**
   * Unlike getColorProperty, this reads and casts the property object directly instead of going
   * through CCUtil.
   */
  private Color getColorValue(JRObjectResult obj, String propertyName) {
	  return (Color)obj.getPropertyByName(propertyName).getObject();
  }

  private boolean getBooleanProperty(JRObjectResult obj, String propertyName) {
	  return CCUtil.getBooleanPropertyByName(obj, propertyName);
  }
  
  /**
   * Casts the raw property object, so the property has to hold a Boolean.
   */
  private boolean getBooleanValue(JRObjectResult obj, String propertyName) {
	  return ((Boolean)obj.getPropertyByName(propertyName).getObject()).booleanValue();
  }
  
  private int getIntProperty(JRObjectResult obj, String propertyName) {
	  return CCUtil.getIntPropertyByName(obj, propertyName);
  }
  
  /**
   * Accepts any Number and truncates it to an int.
   */
  private int getNumberProperty(JRObjectResult obj, String propteryName) {
	  return ((Number)obj.getPropertyByName(propteryName).getObject()).intValue();
  }
  
  private String getFontName(JRObjectResult obj, String propertyName) {
	  return CCUtil.getStringPropertyByName(obj, propertyName);
  }
  
  /**
   * The property has to hold a non-null String; surrounding spaces are removed.
   */
  private String getTrimmedString(JRObjectResult obj, String propertyName) {
	  String str = (String)obj.getPropertyByName(propertyName).getObject();
	  return str.trim();
  }
  
  /**
   * isExportable treats a null result as exportable, whatever the Invisible flag says.
   */
  private Boolean getExportFlag(JRObjectResult obj) {
	  return CCUtil.getExportToXLS(obj);
  }
}
