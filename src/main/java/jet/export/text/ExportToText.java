/*
 * Exports a report's page stream as plain text by placing every text-bearing object on a character
 * grid. writeDocument first walks each page's object tree from addPage down through addContainer
 * and addResult to the table, paragraph, field and user-object handlers. These convert positions
 * to pixels against a stack of accumulated offsets, push positioned TextBlocks onto a per-page
 * stack, and track the smallest character width and height seen. Only after every page is
 * collected does writeOutput divide block coordinates by that cell size to fill rows and columns,
 * so one grid serves the whole document. Line endings, header and footer inclusion, blank-row
 * compression and fixed cell sizes come from the TextParameter.
 */
package jet.export.text;

import com.mirevo.awt.JFont;
import com.mirevo.util.JRLog;
import com.mirevo.util.loader.DynamicClassManager;

import guitools.Painter;
import guitools.toolkit.Offset;
import guitools.toolkit.Unit;

import java.awt.Font;
import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.bean.TextParameter;
import jet.datastream.CommEnumeration;
import jet.datastream.Communicator;
import jet.datastream.DSBody;
import jet.datastream.DSContainer;
import jet.datastream.DSField;
import jet.datastream.DSPage;
import jet.datastream.DSParagraph;
import jet.datastream.DSParagraphText;
import jet.datastream.DSReference;
import jet.datastream.DSSection;
import jet.datastream.DSSubReport;
import jet.datastream.DSTable;
import jet.datastream.DSTableObject;
import jet.datastream.DSTableRow;
import jet.datastream.DSTemplatible;
import jet.datastream.JRObjectResult;
import jet.datastream.JRVisiableResult;
import jet.datastream.render.Render;
import jet.datastream.render.RenderBarCode;
import jet.datastream.render.RenderText;
import jet.export.AbstractExporter;
import jet.export.ExpException;
import jet.export.util.CCUtil;
import jet.export.util.ExportUtil;
import jet.udo.JRObjectRender;
import jet.udo.TextGeneratable;
import jet.udos.JHyperLinkRslt;
import jet.udos.JHyperlinkLineInfo;
import jet.util.FontSets;
import jet.util.TextBreaker;

public class ExportToText extends AbstractExporter 
{	
  /**
   * Extension appended by exportToFile when the target path does not already end with it.
   */
  public static final String EXP = ".txt";	
  /**
   * Used by appendLineEnd only when no TextParameter was given, since applyParameters otherwise
   * switches to explicit line endings.
   */
  private static final String lineSeparator = System.getProperty(
      "line.separator"); 	
  /**
   * Static flags set by applyOverrides; when set, toRows and toColumns raise the grid cell size to
   * the user overrides.
   */
  private static boolean widthFixed, fixedRows;
  private boolean includeHeadFoot = true, compress, errorLogging;
  private boolean windowsLineEnd, lineMode;   
  /**
   * minCharWidth and minCharHeight are the smallest per-character pixel width and row height over
   * every block of every page; they start at Integer.MAX_VALUE and become the grid cell size. A
   * resolution of -1 means initState takes the communicator's resolution.
   */
  private int minCharHeight, minCharWidth, resolution = -1;   
  /**
   * heightOverride and widthOverride hold user cell sizes from applyOverrides; remainingHeight is
   * reduced by the height of each header or footer container that isRenderable skips.
   */
  private int heightOverride, widthOverride, remainingHeight;   
  private String encoding; 
  /**
   * One pixel page height per collected page, kept as decimal strings and read back in page order
   * by writeOutput.
   */
  private ArrayList pageHeights;
  /**
   * offsets holds accumulated origins, one pushed per nested container so children add its dx and
   * dy; blockStacks holds one Stack of TextBlocks per page, with the page being collected at index
   * 0.
   */
  private Stack offsets, blockStacks;  
  private PrintWriter writer;  
  /**
   * Fonts keyed by field template, stored only for templates whose font properties are not formula
   * driven.
   */
  private Map fontCache = new HashMap();
  /**
   * Per-template flag recording whether its font may be cached, computed once from the first field
   * seen with that template.
   */
  private Map fontCacheable = new HashMap(); 
  /**
   * Copied from the communicator in writeDocument and passed to every TextBreaker measurement.
   */
  private boolean highPrecision = false;
  /**
   * When set, writeDocument forces UTF-8 output, which also causes the byte order mark to be
   * written.
   */
  private boolean forMail = false;
  
  /**
   * Releases the font caches and page heights once exportToStream has written the document.
   */
  private void free(){
	  this.fontCacheable.clear();
	  this.fontCacheable = null;
	  this.fontCache.clear();
	  this.fontCache = null;
	  this.pageHeights.clear();
	  this.pageHeights = null;
  }
  
  /**
   * Stores the communicator for the base class, records whether level 2 error logging is on, and
   * reads the export options; a null param keeps the defaults.
   */
  public ExportToText(Communicator commu, TextParameter param) 
  {
    super._commu = commu;	    
    errorLogging = JRLog.isError(2);
    applyParameters(param);       
  }
 
  
  /**
   * Writes to the given path, adding the .txt extension when missing, and returns a one-element
   * list with the name actually written, e.g. "out/report" becomes "out/report.txt".
   */
  public List exportToFile(String uri) 
  	throws ExpException, JRStopEngineException 
  {  	  
	  checkFilePathExist(uri);
	  String fileName = uri.endsWith(EXP) 
      	? uri : uri + EXP;
    
	  OutputStream stream = null;	    
	  try {
	      stream = new FileOutputStream(fileName);
	  } catch (FileNotFoundException e) {
	      treatIOException(e, fileName, true);		   
	  }
	  
	  // The file stream is closed here after export, because exportToStream only flushes its
	  // buffer and does not close the stream it was given.
	  exportToStream(stream);	  
	    
	  try {
	      stream.close();
	  } catch (IOException e) {
	      treatIOException(e, fileName, true);		   
	  }	    
	  
	  ArrayList ss = new ArrayList(1);
	  ss.add(fileName);
	  return ss;		
  }  
  
  /**
   * Wraps the caller's stream in a buffer, writes the whole document and flushes it, leaving the
   * stream itself open for the caller. IOExceptions are handed to treatIOException.
   */
  public void exportToStream(OutputStream stream) 
      throws ExpException, JRStopEngineException 
  {      
	  checkOutputStream(stream);
	
	  BufferedOutputStream bufOut = new BufferedOutputStream(stream);	  
	  try { 
	      writeDocument(bufOut);  
	      bufOut.flush();	      
	  } catch (IOException e){
	      treatIOException(e, null, false);
	  }	  
	  free();	  
  }  
    
  private int startPage = -1;
  private int endPage = Integer.MAX_VALUE;
  /**
   * Runs in two phases: every page is first collected into TextBlocks and only then written,
   * because the grid cell size is the minimum over the whole document and is unknown until every
   * page is read.
   */
  private void writeDocument(BufferedOutputStream out) 
  	throws IOException, ExpException, JRStopEngineException 
  {
	  // Waits for the communicator before its precision, resolution and encoding are read.
	  waitCommunicator();		  
	  this.highPrecision = this._commu.isHighPrecision();
	  	  
	  long beginTime = System.currentTimeMillis();	    
	  boolean isTrace = JRLog.isTrace(4);
	  if (isTrace) {
	      JRLog.indent("Export to normal text");   
	      JRLog.trace(4, 4402001, 
	              new Timestamp(beginTime));
	  }
	  
	  if (this.errorLogging)	 
		  JRLog.indent("Export to normal text error element"); 	            
	    
	  // Must run before any addPage call, since toPixel depends on the resolution it sets.
	  initState();	    
	  CommEnumeration enumeration = new CommEnumeration(this._commu);
	  pageHeights = new ArrayList();
	  long pageTimeDiff = 0;
	  int index = 0;
	  // Pages are numbered from 1; pages before startPage are fetched and discarded without a
	  // block stack or height, and the loop stops after endPage. With the defaults -1 and
	  // Integer.MAX_VALUE every page is kept.
	  while (enumeration.hasMoreElements()) {
		  index++;
		  if (index < startPage) {
			  enumeration.nextElement();
		      continue;  		  
		  }		  
		  ExportUtil.checkStop(this._commu);  
		  // Inserting at index 0 makes this the stack that addTextBlock and addTextBlockAligned
		  // push into; writeOutput pops from the other end, so pages come out in reading order.
		  blockStacks.insertElementAt(new Stack(), 0);		  
		  // Time spent fetching each page from the enumeration is summed so the traced export time
		  // can exclude it.
		  long temPageTime  = System.currentTimeMillis();		  		
		  DSPage page = (DSPage) enumeration.nextElement();
		  pageTimeDiff += System.currentTimeMillis() - temPageTime;
		  addPage(page);
		  if (index == endPage) {
			  break;
		  }
	  }	  
	  try { 
		  if(forMail)
			  encoding = "UTF-8";			  
		  writer = new PrintWriter(new OutputStreamWriter(out, encoding));
		  // The byte order mark goes straight to the buffered stream while the PrintWriter has
		  // written nothing yet, so the mark precedes all text.
		  if (encoding != null && ("UTF8".equalsIgnoreCase(encoding) 
				  || "UTF-8".equalsIgnoreCase(encoding))) {
			  // UTF-8 byte order mark
			  byte[] utf8HeadFlag = new byte[]{
					  (byte)0xEF, (byte)0xBB, (byte)0xBF
			  };
			  out.write(utf8HeadFlag);
		  }
	      writeOutput();	    
	      writer.flush();
	      
	      if (this.errorLogging)	
	    	  JRLog.deIndent("Export to normal text error element"); 	            
	      if (isTrace) {
	          long endingTime = System.currentTimeMillis();
	          JRLog.trace(4, 4402002, 
	              new Timestamp(endingTime));
	          JRLog.trace(4, 4402003, 
	              new Long(endingTime - beginTime - pageTimeDiff));	        
	          JRLog.deIndent("Export to normal text");
	      }  
	  } catch (IOException e) {
	      writer.checkError();
	      throw e;
	  }  

	  if (JRLog.isAd()) {
	      JRLog.print("Successed produce the normal text file");
	  }    	  
  }  
  
  /**
   * Takes the communicator's resolution unless a positive one was supplied, defaults a missing
   * encoding to UTF-8, and resets the cell size and both stacks.
   */
  private void initState()
  {                                       
      if (this.resolution <= 0) { 
          this.resolution = this._commu.getResolution();
      }       
      this.encoding = this._commu.getEncoding();     
      if (this.encoding == null) {	   
    	  this.encoding = "UTF-8";
          if (JRLog.isTrace(5)) {                                  
              JRLog.trace(5, 5402006);
          }    
      }      
      this.minCharWidth = Integer.MAX_VALUE;
      this.minCharHeight = Integer.MAX_VALUE;
      this.offsets = new Stack();	    
      this.blockStacks = new Stack();    
  }
  
  /**
   * Renders each page's blocks into a vector of StringBuffer rows, converting pixel positions to
   * grid cells with toRows and toColumns. Pages are popped in collection order and pageHeights is
   * indexed alongside them.
   */
  private void writeOutput()
  {            
      Vector rows;
      Stack blockStack;	    
      TextBlock text;
      StringBuffer line;
      int align, x, y, pageHeightAsRows, index, pageNo = 0;	    
      while (!this.blockStacks.empty()) {	        
    	  rows = new Vector();
    	  blockStack = (Stack) this.blockStacks.pop();
    	  // If no block was ever added, minCharHeight is still Integer.MAX_VALUE and the page
    	  // height maps to 0 rows.
    	  pageHeightAsRows = toRows(
              ((Integer) Integer.parseInt(
            		  (String) this.pageHeights.get(pageNo++))).intValue());
    	  while (!blockStack.empty()) {
    		  // Blocks come out in the order they were added, so where two overlap on the grid the
    		  // later one overwrites the earlier.
    		  text = (TextBlock) blockStack.pop();
    		  // align is the width the text takes on the grid. Codes below 10 map to a column
    		  // through (alignment - 1) % 3: 1, 4, 7 give 0 (left), 2, 5, 8 give 1 (center), 3, 6,
    		  // 9 give 2 (right). Paragraph blocks carry -1, for which Java's remainder is -2, so
    		  // no case shifts them.
    		  align = text.text.length() * this.minCharWidth;
    		  int alignmentType = text.alignment < 10 ? (text.alignment - 1) % 3 : 3;
          
    		  switch (alignmentType) 
    		  {
    		  case 0:
    			  break;
    		  case 3:
    			  break;
    		  case 1:
    			  // text.width is the measured pixel width, so this recenters by the difference
    			  // from the grid width; e.g. width 60, 10 chars and minCharWidth 5 give align 50,
    			  // and x moves right by 5.
    			  text.x += (text.width - align) / 2;
    			  break;
    		  case 2:
    			  text.x += text.width - align;
    			  break;
    		  }
    		  // The same correction vertically: text.height is the measured row height, shifted by
    		  // half its surplus over minCharHeight for middle codes and by all of it for bottom
    		  // codes.
    		  switch (text.alignment) 
    		  {
    		  case 4:
    		  case 5:
    		  case 6:
    		  case 11:
    			  text.y += (text.height - this.minCharHeight) / 2;
    			  break;
    		  case 7:
    		  case 8:
    		  case 9:
    		  case 12:
    			  text.y += text.height - this.minCharHeight;
    			  break;
    		  case 10:
    		  }	         
    		  // Clamped so the row and column indices below are never negative.
    		  text.x = text.x < 0 ? 0 : text.x;
    		  text.y = text.y < 0 ? 0 : text.y;
    		  
    		  x = toColumns(text.x);
    		  y = toRows(text.y);	         
    		  // Adds y - rows.size() + 1 empty rows so that row y exists; e.g. 2 rows and y = 4
    		  // adds 3.
    		  for (index = y - rows.size(); index >= 0; index--) 
    			  rows.addElement(new StringBuffer());		        
    		  line = (StringBuffer) rows.elementAt(y);		        
    		  // Pads with spaces up to column x, overwrites characters already in range, then
    		  // appends the rest of the text.
    		  for (index = x - line.length(); index > 0; index--) 
    			  line.append(' ');		        
    		  for (index = x; index < line.length() &&
    		  	index < x + text.text.length(); index++) 
    			  line.setCharAt(index, text.text.charAt(index - x));		        
    		  
    		  for (index = line.length(); index < x + text.text.length(); index++) 
    			  line.append(text.text.charAt(index - x));
    	  }	        
    
    	  for (int ti = 0; ti < rows.size(); ti++) {
    		  line = (StringBuffer) rows.elementAt(ti);
    		  // With compress on, empty rows get no line end and print as nothing, so blank rows
    		  // vanish; otherwise every row ends a line.
    		  if (this.compress && line.length() > 0 || !this.compress)
    			  appendLineEnd(line);
    		  writer.print(line.toString());
    	  }
    	  // Without compression the page is padded with pageHeightAsRows - rows.size() + 1 line
    	  // ends, e.g. 21 for a 60-row page that used 40 rows; nothing is added when the rows
    	  // already exceed that height.
    	  if (!this.compress) {
    		  StringBuffer pad = new StringBuffer();
    		  for (index = pageHeightAsRows - rows.size(); index >= 0; index--)
    			  appendLineEnd(pad);    		  
    		  writer.print(pad.toString());
    	  }	
      }  	    
  }	  
  
  /**
   * Collects one page: stores its height in pixels and walks its top-level objects under a zero
   * offset. Only sections (type bit 0x200) and objects of type 262177, handled as DSBody, are
   * descended into; anything else at page level is skipped.
   */
  private void addPage(DSPage page)
  {
      offsets.push(new Offset(0, 0));
      pageHeights.add(String.valueOf(toPixel(page.getPageArea().height)));
      JRObjectResult objResult;
      int type;
      for (int i = 0; i < page.size(); i++) {
    	  // References are followed to their data before the type test.
    	  objResult = resolveReference(page.getObject(i));
    	  type = objResult.getObjectType();	    	  
    	  if (!isRenderable(objResult))
    		  continue;
    	  if ((type & 0x200) == 0x200)
    		  addContainer((DSSection) objResult, 0);
    	  else if (type == 262177)
    		  addContainer((DSBody) objResult, 0);
      }
      offsets.pop();
  }
  
  /**
   * Pushes this container's offset, built from the enclosing one plus its x and its y from getY,
   * so descendants are placed relative to it; children get this container's start Y as
   * parentStartY. The pop on return keeps the stack balanced.
   */
  private void addContainer(DSContainer container, int parentStartY)
  {
      int startY = container.getStartYPos();
      DSContainer reference = null;	    
      List children = container.getChildren();
      int size = children.size();    
      offsets.push(new Offset((Offset) offsets.peek(), toPixel(container.getX()), 
    		  toPixel(getY(container, parentStartY))));  
      for (int i = 0; i < size; i++)
    	  addResult(resolveReference(
              (JRObjectResult) children.get(i)), startY);	          
      offsets.pop();
  }
  
  /**
   * Dispatches a resolved child by object type. Order matters: the 0x20 bit is tested first,
   * splitting into table (262179), paragraph (262178) and other containers; fields need the 0x100
   * bit and a start line other than -1; 4096 goes to addVisibleResult. Unmatched non-container
   * types are only logged.
   */
  private void addResult(JRObjectResult result, int parentStartY)
  {
	  if (!isRenderable(result))
		  return;
    int type = result.getObjectType();	    
    if ((type & 0x20) == 0x20) {
      if (type == 262179) 
    	  addTable((DSTableObject) result, parentStartY);
      else if (type == 262178) 
    	  addParagraph((DSParagraph) result, parentStartY);
      else 
    	  addContainer((DSContainer) result, parentStartY);
    } else if (type == 524291)
    	addParagraphText((DSParagraphText) result, parentStartY);
    else if (
      (type & 0x100) == 0x100 && 
      ((DSField) result).getStartLine() != -1)
      addField((DSField) result, parentStartY);	 
    else if (type == 4096)
    	addVisibleResult((JRVisiableResult) result, parentStartY);
    else if ((type & 0x200) == 0x200)
    	addContainer((DSSection) result, parentStartY);
    else if (result instanceof DSContainer)
    	addContainer((DSContainer) result, parentStartY);	
    else if (JRLog.isAd())
    	JRLog.print("now, can not treat this type! "
    			+ "Type : " + type + " object is : " + result
    			+ " the parent : " +  result.getParent());
	   
  }  
  
  /**
   * Merges a paragraph's text runs and single-line text fields into visual lines. Children are
   * grouped into rows by y with addBlockToRows, and each row's pieces are joined left to right and
   * written as one block spanning the paragraph width. Fields whose "position" property is 3 are
   * held back and placed afterwards through addField.
   */
  private void addParagraph(DSParagraph paragraph, int parentStartY) 
  {
      DSContainer parent = null;
      JRObjectResult childResult = null;
      List children = paragraph.getChildren();
      ArrayList specailFields = null;      
      int size = children.size(), index = 0, startY = 
    		  paragraph.getStartYPos();
      specailFields = new ArrayList(2);
      offsets.push(new Offset((Offset) offsets.peek(), toPixel(paragraph.getX()), 
    		  toPixel(getY(paragraph, parentStartY))));
      Vector textVs = new Vector();
      for (int i = 0; i < size; i++) {
    	  childResult = (JRObjectResult) children.get(i);
    	  int type = childResult.getObjectType();
    	  if (type == 524291) {
    		  DSParagraphText text = (DSParagraphText) childResult;
    		  // Block x stays in report units here and is converted when the row is emitted; y and
    		  // height are converted now.
    		  int y = toPixel(this.getY(text, startY)) ;
    		  int height = toPixel(text.getHeight());
    		  this.addBlockToRows(text.getX(), y, height, 
    				  text.getText(), textVs);
    	  } 
    	  else if ((type & 0x100) == 0x100 &&
    		  	((DSField) childResult).getStartLine() == 0 && 
    		  	((DSField) childResult).getRender() instanceof RenderText) {
    		  DSField field = (DSField) childResult;
    		  if (CCUtil.getIntPropertyByName(field, "position") == 3) {
    			  specailFields.add(field);
    		  } else {
    			  int y = toPixel(this.getY(field, startY)) ;
    			  int height = toPixel(field.getHeight());
    			  this.addBlockToRows(field.getX(), y, height, 
    					  field.toString(), textVs);
    		  	}
    	  }
      }
      Offset offset = (Offset) offsets.peek();    
      int xOffset, yOffset, width = toPixel(paragraph.getWidth()), height = 0;
      xOffset = yOffset = height = 0;
      for(int rowIndex = 0; rowIndex < textVs.size(); rowIndex++) {
    	  Vector rowBlocks = (Vector) textVs.get(rowIndex);
    	  // blocks of the row ordered by x
    	  Vector sortedBlocks = new Vector(rowBlocks.size());
    	  for(int blockIndex = 0; blockIndex < rowBlocks.size(); blockIndex++) {
    		  TextBlock block = (TextBlock) rowBlocks.get(blockIndex);
    		  if(!sortedBlocks.isEmpty()) {
    			  int pos;
    			  // Insertion sort: the scan stops at the first block with a greater x, so blocks
    			  // with equal x keep their arrival order.
    			  for(pos = 0; pos < sortedBlocks.size(); pos ++) {
    				  TextBlock other = (TextBlock) sortedBlocks.get(pos);
    				  if(block.x >= other.x)
    					  continue;
    					  break;
    			  }
    			  if(pos < sortedBlocks.size())
    				  sortedBlocks.insertElementAt(block, pos);
    			  else
    				  sortedBlocks.add(block);
    		  } else {
    			  sortedBlocks.add(block);
    		  }
    	  }
    	  // Pieces are concatenated with no separator, taking position and height from the
    	  // leftmost block; e.g. "Total: " at x 10 and "42" at x 80 become "Total: 42" at x 10.
    	  String text = "";
    	  for(int blockIndex = 0; blockIndex < sortedBlocks.size(); blockIndex++) {
    		  if(blockIndex == 0) {
    			  TextBlock block = (TextBlock) sortedBlocks.get(blockIndex);
    			  xOffset = toPixel(block.x);
    			  yOffset = block.y;
    			  height = block.height;
    		  }    		  
    		  text = text + ((TextBlock) sortedBlocks.get(blockIndex)).text;
    	  }
    	  // Adds the paragraph's accumulated offset, pushed above.
    	  xOffset += offset.dx;
    	  yOffset += offset.dy;
    	  // The paragraph width also serves as the measured width, and position -1 leaves x and y
    	  // unshifted in addTextBlock.
    	  if(text.length() != 0)
    		  addTextBlock(xOffset, yOffset, width, height, text, 
    				  width, height, -1 );
      }
      for (int i = 0; i < specailFields.size(); i++) {
    	  DSField field = (DSField) specailFields.get(i);
    	  if (field.getStartLine() != -1)
    		  addField(field, startY);
      }      
      offsets.pop();
  }
  
  /**
   * Inserts a block into rows, a list of row vectors kept in ascending order of their first
   * block's y. A block joins a row with the same y, or one whose first y is within half the new
   * block's height and whose first block reaches below yOffset; otherwise a new row goes first,
   * last or between neighbours by the same half-height margins. Example: a row at y 100, height
   * 20, takes a block at y 105, height 20, since 90 <= 105 < 110 and 120 > 105.
   */
  private void addBlockToRows(int xOffset, int yOffset, int height, 
		  String text, Vector rows) 
  {	  
	  int index;
	  Vector row;
	  TextBlock text1;
	  Vector vector = new Vector(1);
	  Vector vector1 = new Vector();
	  Vector vector2 = new Vector();
	  if(!rows.isEmpty()){
		  boolean appendNewRow = true;
		  for(index = 0; index < rows.size(); index++)
		  {
			  row = (Vector)rows.get(index);
			  text1 = (TextBlock)row.get(0);
			  if(yOffset == text1.y){
				  row.addElement(new TextBlock(xOffset, yOffset, 
						  height, text));
				  appendNewRow = false;
				  break;
			  }
			  if(yOffset >= text1.y - height / 2 
					  && yOffset < text1.y + height / 2
					  && text1.y + text1.height > yOffset){
				  row.addElement(new TextBlock(xOffset, yOffset, 
						  height, text));
				  appendNewRow = false;
				  break;
			  }
			  // A candidate new row is built on each pass and used only if one of the placement
			  // tests below matches.
			  row = new Vector();
			  row.addElement(new TextBlock(xOffset, yOffset, 
					  height, text));
			  if(index == 0 && yOffset <= text1.y - height / 2){
				  rows.insertElementAt(row, 0);
				  appendNewRow = false;
				  break;
			  }
			  if(index == rows.size() - 1){
				  if(yOffset > text1.y + height / 2 
						  || yOffset >= text1.y + text1.height){
					  rows.addElement(row);
					  appendNewRow = false;
					  break;
				  }
			  }
			  if(index > 0 
				  && yOffset > ((TextBlock)((Vector)rows.elementAt(index - 1))
						  .elementAt(0)).y + height / 2 
				  && yOffset <= text1.y - height / 2  ){
				  rows.insertElementAt(row, index);
				  appendNewRow = false;
				  break;
			  }
		  }
		  // When no placement test matched, the block starts a new row before the first row lying
		  // below it.
		  if(!appendNewRow)
			  return ;
		  for(index = 0; index < rows.size(); index++){
			  row = (Vector)rows.get(index);
			  if(((TextBlock)row.elementAt(0)).y > yOffset)
			  {
				  vector = new Vector();
				  vector.addElement(new TextBlock(xOffset, 
						  yOffset, height, text));
				  rows.insertElementAt(vector, index);
				  return;
			  }
		  }
		  return;
	  }  
	  // The first block starts the first row.
	  vector = new Vector();
	  vector.addElement(new TextBlock(xOffset, yOffset, 
			  height, text));
	  rows.addElement(vector);
  }
  
  /**
   * Only DSTableRow children are laid out; each row is positioned against the table's start Y
   * under the table's pushed offset.
   */
  private void addTable(DSTableObject table, int parentStartY)
  {
      DSTableRow row = null;
      JRObjectResult childResult = null;
      int startY = 0;    
      List children = table.getChildren();
      int size = children.size(); 
      offsets.push(new Offset((Offset) offsets.peek(), toPixel(table.getX()), 
    		  toPixel(getY(table, parentStartY))));
      startY = table.getStartYPos();   
      for (int j = 0; j < size; j++) {
    	  childResult = (JRObjectResult) children.get(j);	    	  
    	  if (childResult instanceof DSTableRow) {
    		  row = (DSTableRow) childResult;
    		  addRow(row, startY);
    	  }	    
      }
      offsets.pop();   
  }
  
  /**
   * Pushes the row's offset and sends every cell through addResult with the row's own start Y.
   */
  private void addRow(DSTableRow row, int parentStartY)
  {
      JRObjectResult children = null;
      offsets.push(new Offset((Offset) offsets.peek(), toPixel(row.getX()), 
    		  toPixel(getY(row, parentStartY))));    
      List childrenList = row.getChildren();
      int size = childrenList.size();  
      for (int i = 0, startY = row.getStartYPos(); i < size; i++) {
    	  children = (JRObjectResult) childrenList.get(i);	    	  
    	  addResult(children, startY);
      }
      offsets.pop();
  }  
  
  /**
   * Places a run of paragraph text at its absolute position, adding the run's inner x and y before
   * converting to pixels. Its font comes from the FontFace, Bold, Italic and FontSize properties;
   * the block is sized by the measured text, with position -1 so no alignment shift applies.
   */
  private void addParagraphText(DSParagraphText paragraphText, int parentStartY)
  {
      Offset offset = (Offset) offsets.peek();    
      int x = toPixel(paragraphText.getX() + paragraphText.getTextX()) + 
      		offset.dx;
      int y = toPixel(paragraphText.getTextY() + paragraphText.getY()) + 
      		offset.dy;
      int width = toPixel(paragraphText.getWidth());
      int height = toPixel(paragraphText.getHeight());    
      String text = paragraphText.getText();    
      Font font = null;
      int type = 0;
      String fontFaceName = trimmedProperty(paragraphText, "FontFace");
      if (booleanProperty(paragraphText, "Bold")) {
          type = type | Font.BOLD;
      }
      if (booleanProperty(paragraphText, "Italic")) {
          type = type | Font.ITALIC;
      }      
      font = FontSets.getFont(fontFaceName, type, 
          toPixel(numberProperty(paragraphText,"FontSize")));
      addTextBlock(x, y, width, height, text, 
          TextBreaker.charsWidth(text, font, this.highPrecision), 
          (int) (TextBreaker.charsHeight(text, font, this.highPrecision) + 0.5), -1);
  }
  
  /**
   * Turns a text or barcode field into one or more blocks. After finding the font and row height
   * it takes one of four paths: one clipped block for text-object fields, one block per
   * precomputed line for fields with break positions, one row per comma-ended item for type 260
   * with FieldType 14, or a single block otherwise.
   */
  private void addField(DSField field, int parentStartY)
  {        
      Render render = field.getRender();	    
      if (render == null || !((render instanceof RenderText || 
      		render instanceof RenderBarCode))) {
    	  return;
      }
      String fieldStr = field.toString();	    
      if (fieldStr.length() == 0) {
    	  return;
      }
      Offset offset = (Offset) this.offsets.peek();    	    
      Font font = fieldFont(field, render);	        
      int x = toPixel(field.getX()) + offset.dx;
      int y = toPixel(this.getY(field, parentStartY)) + offset.dy;
      int width = toPixel(field.getWidth());
      int height = toPixel(field.getHeight());
      int alignment = this.positionCode(field);    
      // Row height is the font's text height rounded to the nearest pixel; a result of zero or
      // less drops the field.
      int rowHeight = (int) 
      	(TextBreaker.charsHeight(fieldStr, font, this.highPrecision) + 0.5);  
      if (rowHeight <= 0)
    	  return;
      int alignmentTye = alignOf(alignment);    
      // The box grows to at least one row, so addTextBlock does not discard it.
      if (height < rowHeight)
          height = rowHeight;
      if (field.isTextobjFieldable()) {
          fieldStr = TextBreaker.clipString(fieldStr, font, alignmentTye, 
                  width, this.highPrecision);
          addTextBlock(x, y, width, height, fieldStr, 
              TextBreaker.charsWidth(fieldStr, font, this.highPrecision), 
              rowHeight, alignment);
          return;
      }
      // Each breakInfo entry is a {start, length} pair into the adjusted string; only lines from
      // startLine to endLine are emitted, capped at the last entry.
      int[][] breakInfo = field.getLineBreakPos();
      if (breakInfo != null) {      
          fieldStr = Painter.adjustString(fieldStr);  
          int startLineIndex = field.getStartLine(), 
              endLineIndex = field.getEndLine();
          int lastLineIndex = Math.min(breakInfo.length - 1, endLineIndex) < 0 ? 0 : 
              Math.min(breakInfo.length - 1, endLineIndex);
          if (startLineIndex < 0 && endLineIndex < 0) {
              lastLineIndex = 1;
          }
          startLineIndex = startLineIndex < 0 ? 0 : startLineIndex;
          String lineString = "";
          int countOfLine = lastLineIndex - startLineIndex + 1;
          for (int i = startLineIndex; i <= lastLineIndex; i++) {
              try {    	        	    
                  lineString = "";
                  if (fieldStr != null && fieldStr.length() != 0) {
                      // A line reaching or passing the end of the string is cut at the string's
                      // end.
                      if (breakInfo[i][1] + breakInfo[i][0] < fieldStr.length())
                          lineString = fieldStr.substring(breakInfo[i][0], 
                                  breakInfo[i][0] + breakInfo[i][1]).toString();
                      else
                          lineString = fieldStr.substring(breakInfo[i][0], 
                                  fieldStr.length());                    
                  }
              } catch (Exception e) {
                  // Any failure extracting a line is traced, reported to every listener, and that
                  // line skipped.
                  if (JRLog.isTrace(5))
                      JRLog.trace(5, e);                      
                  if (this.listeners != null) {     
                      for (int k = 0; k < listeners.length; k++)
                    	  listeners[k].noteError(Thread.currentThread(), e, 
                              0, "");
                  }
                  continue;
              }
              int overallWidth = TextBreaker.charsWidth(lineString, font, 
                      this.highPrecision); 	        	    
              // Justification applies only to multi-line ranges with codes 10 to 12; codes 1 to 9
              // and single lines keep their measured width.
              if ((startLineIndex == endLineIndex ? true : false) || 
                      alignment <= 9) {
              } else {
            	  // justify lines that are not blank and not the last one
            	  char[] chars;      	        	        	      	        	    	      
            	  boolean hasTail = true; 	    
            	  int length = lineString.length();
            	  chars = lineString.toCharArray();
              	  // The loop stops at the first non-blank character, so hasTail stays true only
              	  // for lines of spaces and newlines; those lines and the last line are not
              	  // justified. e.g. "ab c" sets it false at 'a'.
              	  for (int t = 0; hasTail && t < chars.length; t++) {
              		  hasTail = chars[t] == ' ' || chars[t] == '\n';	 
              	  }
              	  hasTail = i == lastLineIndex || hasTail;
              	  if (!hasTail) {	      	  
              		  // Trailing and then leading spaces are stripped, so only the inner gaps are
              		  // widened.
              		  while ((length = lineString.length()) > 0 && 
              		  		lineString.charAt(length - 1) == ' ') {
              			  lineString = lineString.substring(0, 
              					  lineString.length() - 1);
              		  }	      		  
              		  while (length > 0 && lineString.charAt(0) == ' ') {
              			  lineString = lineString.substring(1);
              			  length = lineString.length();
              		  }	      		   
              		  int offset1 = lineString.indexOf(' ');	      		  	    	    	      		  
              		  // Needs an interior space; the string is widened until it is within one
              		  // space width of the box, asking adjustJustifyString for (width -
              		  // overallWidth) / spaceWidth more spaces on each pass.
              		  if (offset1 > 0 && offset1 < lineString.length() - 1) {	      			 
              			  int onePixelSpaceWidth = 
              				  TextBreaker.charsWidth(" ", font, this.highPrecision); 	        	    	    	      			  
              			  while ((overallWidth = TextBreaker.charsWidth(
              						  lineString, font, this.highPrecision)) 
              						  < width - onePixelSpaceWidth) { 
              				  lineString = Painter.adjustJustifyString(
              						  lineString, 
              						  (width - overallWidth) / onePixelSpaceWidth);	    
              			  }
              		  }
              		  overallWidth = TextBreaker.charsWidth(lineString, font, 
              				  this.highPrecision); 	   	              		
              	  }		        		        	    	  
              }
              // Each line is placed as line i - startLineIndex of countOfLine within the box.
              addTextBlockAligned(x, y, width, height, lineString, 
              		overallWidth, rowHeight, alignment, countOfLine, 
              		i - startLineIndex);	        	
          }
          return;
      }
      int typeOfField = field.getObjectType();
      // Each piece keeps its trailing comma and goes one row lower: "a,b,c" gives "a,", "b," and
      // "c" at y, y + rowHeight and y + 2 * rowHeight.
      if (typeOfField == 260 && 
          intProperty(field, "FieldType") == 14) {
          // one row per comma separated item
          boolean firstLine = true;
          int indexOfComma;
          while ((indexOfComma = fieldStr.indexOf(',')) != -1) {
              if (!firstLine)
                  y += rowHeight;
              else firstLine = false;
              String piece = TextBreaker.clipString(
                  fieldStr.substring(0, indexOfComma + 1), font, alignmentTye, 
                  width, this.highPrecision);
              addTextBlock(x, y, width, rowHeight, piece, 
                  TextBreaker.charsWidth(piece, font, this.highPrecision), 
                  rowHeight, alignment);
              fieldStr = fieldStr.substring(indexOfComma + 1);
          }
          if (fieldStr.length() > 0) {
              if (!firstLine)
                  y += rowHeight;
              fieldStr = TextBreaker.clipString(fieldStr, font, alignmentTye, 
                  width, this.highPrecision);
              // A value with no comma keeps the full box height so vertical alignment still
              // applies; later rows are one row high.
              addTextBlock(x, y, width, firstLine ? height : rowHeight, 	
                  fieldStr, 
                  TextBreaker.charsWidth(fieldStr, font, this.highPrecision), 
                  rowHeight, alignment);
          }
          return;
      }
      // On this path only type 257 is clipped to the box.
      if (typeOfField == 257) {
          fieldStr = TextBreaker.clipString(fieldStr, font, alignmentTye, 
              width, this.highPrecision);
      }	    
      int widthInFact = TextBreaker.charsWidth(fieldStr, font, this.highPrecision);	    
      // The box widens to fit unclipped text, keeping the center and right shifts in addTextBlock
      // non-negative; e.g. 120 px of text in an 80 px box yields width 120 and no shift.
      width = widthInFact > width ? widthInFact : width;
      addTextBlock(x, y, width, height, fieldStr, widthInFact, 
          rowHeight, alignment);
  }
  
  /**
   * Column of a position code: 0 left, 1 center, 2 right for codes below 10, and 3 for codes 10 to
   * 12, which no shift case handles.
   */
  private int alignOf(int alignment) {
	  int alignmentTye;
      if (alignment < 10)
          alignmentTye = (alignment - 1) % 3;
      else
          alignmentTye = 3;
      return alignmentTye;
  }
  
  private void addTextBlockAligned(int x, int y, int width, int height, 
          String text, int overallWidth, int rowHeight, int align, 
          int countOfLine, int indexOfLine) {     
      if (text.length() <= 0)
          return;      
      // A row taller than the box by less than half the box height is clamped to it, and y is used
      // as given.
      if (rowHeight - height > 0 && rowHeight - height < height / 2) {
          rowHeight = height;
      } else {
          int topOfList = 0;	    	  	        	        	  
          switch (align) {
          case 4:
        	  topOfList = (height - rowHeight * countOfLine) / 2; 	           
        	  break;
          case 5:
        	  topOfList = (height - rowHeight * countOfLine) / 2;	    	          
        	  break;
          case 6:    	          
        	  topOfList = (height - rowHeight * countOfLine) / 2;       	          
        	  break;
          case 7:
        	  topOfList = height - rowHeight * countOfLine;
        	  break;
          case 8:
        	  topOfList = height - rowHeight * countOfLine;
        	  break;
          case 9:
        	  topOfList = height - rowHeight * countOfLine;
        	  break;
          case 10:
              break;
          case 11:
        	  topOfList = (height - rowHeight * countOfLine) / 2;
        	  break;
          case 12:
        	  topOfList = height - rowHeight * countOfLine;
              break;	   
          }
          y = y + topOfList + rowHeight * indexOfLine;
      }
      int alignmentTye = 0;
      if (align < 10)
    	  alignmentTye = (align - 1) % 3;    
      else alignmentTye = 3;  
      switch (alignmentTye) {
      case 0:
          break;
      case 3:
          break;
      case 1:
          x += (width - overallWidth) / 2;
          break;
      case 2:
          x += width - overallWidth;
          break;
      }
      TextBlock block = new TextBlock(x, y, 
          overallWidth, rowHeight, align, text, remainingHeight);    
      // This line's average character width in integer division (45 px over 10 chars gives 4)
      // lowers the document-wide minimum that sets the column width.
      int minWidthOfCurrentChar = overallWidth / text.length();	        
      this.minCharWidth = minWidthOfCurrentChar < this.minCharWidth ? 
          minWidthOfCurrentChar : 
              this.minCharWidth;
      this.minCharHeight = (rowHeight < this.minCharHeight ? rowHeight : 
    	  this.minCharHeight);    
      ((Stack) this.blockStacks.elementAt(0)).insertElementAt(block, 0);
  }
  
  /**
   * Builds the field's font from FontFace, Bold, Italic and FontSize and caches it by template.
   * Whether a template's font is cacheable is decided once, from the first field of that template:
   * if the face, bold or italic property is set by a formula, the font is not cached and is
   * rebuilt for each such field.
   */
  private Font fieldFont(DSField field, Render render)  {
      Font font = null;
      DSTemplatible template = field.getTemplate();	        
      font = (Font) this.fontCache.get(template);
      if (font == null) {    	        	    
    	  boolean unChangeable = true;;
          String fontFaceName = stringProperty(field, "FontFace");
          int type = 0;
          if (flagProperty(field, "Bold")) {
              type = type | Font.BOLD;
          }
          if (flagProperty(field, "Italic")) {
              type = type | Font.ITALIC;
          }
          font = FontSets.getFont(fontFaceName, type, 
              toPixel(intProperty(field, "FontSize")));	                  	        	
          if (this.fontCacheable.containsKey(template)) {
        	  unChangeable = 
        		  ((Boolean) this.fontCacheable.get(template)).booleanValue();
          } else {
              if (CCUtil.isChangeByFormularProperty(field, "FontFace") || 
            		  CCUtil.isChangeByFormularProperty(field, "Bold") || 
            		  CCUtil.isChangeByFormularProperty(field, "Italic"))
            		  unChangeable = false;
              this.fontCacheable.put(
            		  template, Boolean.valueOf(unChangeable));
          }

          if (unChangeable) {
              this.fontCache.put(template, font);	                 
          }
      }
      return font;	    
  }
  
  /**
   * Adds a single-line block after aligning it in its box. rowHeight is clamped to the box when it
   * exceeds it by less than half the box height; blocks that are empty or whose box is no more
   * than half a row high are dropped, e.g. height 5 with rowHeight 12 gives 5 - 6 <= 0. The block
   * is sized to the measured text and pushed onto the current page stack.
   */
  private void addTextBlock(int x, int y, int width, int height, String text, 
          int widthInFact, int rowHeight, int position) {     
      if (rowHeight - height > 0 && rowHeight - height < height / 2) {
          rowHeight = height;
      }
      if (text.length() <= 0) {
    	  return;
      }      
      if (height - rowHeight / 2 <= 0) {
    	  return;
      }
      int alignment = 0;
      if (position < 10) {
          alignment = (position - 1) % 3;
      } else {
          alignment = 3;
      }     
      // Codes 1, 4, 7, 10 to 12 and -1 leave x unchanged.
      switch (alignment) {
      case 1:
          x += (width - widthInFact) / 2;
          break;
      case 2:
          x += width - widthInFact;
          break;
      }      
      int blockWidth = widthInFact;
      // Middle codes move down by half the spare height and bottom codes by all of it; e.g. box
      // 30, row 12 and code 5 move y by 9.
      switch (position) {
      case 4:
    	  y += (height - rowHeight) / 2;
    	  break;
      case 5:
    	  y += (height - rowHeight) / 2;
    	  break;
      case 6:
    	  y += (height - rowHeight) / 2;
    	  break;
      case 7:
    	  y += height - rowHeight;
    	  break;
      case 8:
    	  y += height - rowHeight;
    	  break;
      case 9:
    	  y += height - rowHeight;
    	  break;
      case 11:
    	  y += (height - rowHeight) / 2;
    	  break;
      case 12:
    	  y += height - rowHeight;
      }
      int blockHeight = rowHeight;
      TextBlock block = new TextBlock(x, y, blockWidth, blockHeight, 
    		  position, text, remainingHeight);
      // Updates the document-wide cell size in the same way as addTextBlockAligned.
      int minWidthOfCurrentChar = blockWidth / text.length();
      this.minCharWidth = minWidthOfCurrentChar < this.minCharWidth ? 
          minWidthOfCurrentChar : this.minCharWidth;
      this.minCharHeight = (rowHeight < this.minCharHeight ? rowHeight : 
    	  this.minCharHeight);
      ((Stack) blockStacks.elementAt(0)).insertElementAt(block, 0);
  }
  
  /**
   * Emits text only for user-defined objects whose render class, named by the UDORenderName
   * property, can be loaded and instantiated; otherwise nothing is output. TextGeneratable objects
   * give one clipped block using their Alignment property as the position code; hyperlink results
   * give one block per line, or a single clipped block when there is one line.
   */
  private void addVisibleResult(JRVisiableResult visibleResult, int parentStartY)
  {
      JRObjectRender renderObject = null;        
      boolean isTextgen = visibleResult instanceof TextGeneratable;
      try {
          renderObject = (JRObjectRender) DynamicClassManager.getInstance()
          	.getClass((String) visibleResult.getPropertyByName("UDORenderName")
          			.getObject()).newInstance();
      } catch (Exception e) {
          renderObject = null;
      }
      if (renderObject != null) {
          renderObject.setProperty(visibleResult);
      } else { 
          return;
      }
      if (isTextgen) {
          String text = ((TextGeneratable) visibleResult).toText();
          if (text == null || text.length() == 0) {
              return;
          }
          Offset offset = (Offset) offsets.peek();    	    	    
          int x = toPixel(visibleResult.getX()) + offset.dx;
          int y = toPixel(this.getY(visibleResult, parentStartY)) + offset.dy;
          int width = toPixel(visibleResult.getWidth());
          int height = toPixel(visibleResult.getHeight());    	

          int type = 0;
          if (((Boolean) visibleResult.getPropertyByName("Bold").getObject())
          		.booleanValue()) {
              type = type | Font.BOLD;
          }
          if (((Boolean) visibleResult.getPropertyByName("Italic").getObject())
          		.booleanValue()) {
              type = type | Font.ITALIC;
          }	        
          Font font = FontSets.getFont((String) visibleResult.
              getPropertyByName("FontFace").getObject(), 
              type, toPixel(((Integer)visibleResult.
              getPropertyByName("FontSize").getObject()).intValue()));
          int align = ((Integer)visibleResult.
        		  getPropertyByName("Alignment").getObject()).intValue();
          boolean fontIsAwtFont = font instanceof JFont;	        
          int overallWidth = TextBreaker.charsWidth(text, font, 
        		  this.highPrecision);
          int overallHeight = 
            (int) (TextBreaker.charsHeight(text, font, this.highPrecision) + 0.5);	        
          text = TextBreaker.clipString(text, font, 
          		this.alignOf(align), width, this.highPrecision);
          addTextBlock(x, y, width, height, text, 
                  TextBreaker.charsWidth(text, font, this.highPrecision), 
                  overallHeight, align);
          return;
      }
      if (visibleResult instanceof JHyperLinkRslt) {
          List hyperLines = ((JHyperLinkRslt) visibleResult).getLines();
          Offset offset = (Offset) offsets.peek();    	    	    
          int x = toPixel(visibleResult.getX()) + offset.dx;
          int y = toPixel(this.getY(visibleResult, parentStartY)) + offset.dy;
          int width = toPixel(visibleResult.getWidth());
          int height = toPixel(visibleResult.getHeight());
          if (hyperLines == null || hyperLines.size() == 0) {
              return;
          }
          int type = 0;
          if (((Boolean)visibleResult.getPropertyByName("fontBold")
        		  .getObject()).booleanValue()) {
              type = type | Font.BOLD;
          }
          if (((Boolean) visibleResult.getPropertyByName("fontItalic")
        		  .getObject()).booleanValue()) {
              type = type | Font.ITALIC;
          }	        
          Font font = FontSets.getFont((String) 
              visibleResult.getPropertyByName("fontFace").getObject(), 
                  type, 
                  toPixel(
                  ((Integer) visibleResult.
                  		getPropertyByName("fontSize").getObject())
                  		.intValue()));
          JHyperlinkLineInfo info = null;
          String text = null;
          // Hyperlinks derive their code from the alignment properties, unlike the text path
          // above, which reads Alignment directly.
          int align = positionCode(visibleResult);
          int count = hyperLines.size();
          int alignmentType = alignOf(align);
          // Multiple lines are stacked in the box by addTextBlockAligned and are not clipped.
          if (count > 1) {
              for (int i = 0; i < count; i++) {
                  info = (JHyperlinkLineInfo) hyperLines.get(i);                          
                  text = info.getLine();
                  addTextBlockAligned(x, y, width, height, text, 
                          TextBreaker.charsWidth(text, font, this.highPrecision), 
                          (int) (TextBreaker.charsHeight(text, font, this.highPrecision) + 0.5), 
                          		align, count, i);
              }
              return;
          }	        
          info = (JHyperlinkLineInfo) hyperLines.get(0);            
          text = TextBreaker.clipString(info.getLine(), font, alignmentType, 
                  width, this.highPrecision);
          addTextBlock(x, y, width, height, text, 
                  TextBreaker.charsWidth(text, font, this.highPrecision), 
                  (int) (TextBreaker.charsHeight(text, font, this.highPrecision) + 
                  0.5), align);
          return;
      }
  }  
    
  /**
   * Maps the horizontal and vertical alignment properties to a position
   * code: 1 to 9 for a 3 x 3 grid, 10 to 12 for other horizontal values.
   */
  private int positionCode(JRVisiableResult commandObj) {
      int pac_paragraph_horizontalAlignment = 
    	  CCUtil.getIntPropertyByName(commandObj, "HorizontalAlignment");
      int pac_paragraph_verticalAlignment = 
    	  CCUtil.getIntPropertyByName(commandObj, "VerticalAlignment");
      int align;
      // Horizontal 0 selects codes 1, 4, 7; 2 selects 2, 5, 8; 1 selects 3, 6, 9; any other value
      // 10 to 12. Within each, vertical 1 picks the first, 0 the second and anything else the
      // third, so horizontal 2 with vertical 0 gives 5.
      switch (pac_paragraph_horizontalAlignment) {
      case 0:
          if (pac_paragraph_verticalAlignment == 1) {
        	  align = 1;
          } else if (pac_paragraph_verticalAlignment == 0) {
        	  align = 4;
          } else {
        	  align = 7;
          }
          break;
      case 1:
          if (pac_paragraph_verticalAlignment == 1) {
        	  align = 3;
          } else if (pac_paragraph_verticalAlignment == 0) {
        	  align = 6;
          } else {
        	  align = 9;
          }
          break;
      case 2:
          if (pac_paragraph_verticalAlignment == 1) {
        	  align = 2;
          } else if (pac_paragraph_verticalAlignment == 0) {
        	  align = 5;
          } else {
        	  align = 8;
          }
          break;
      default:
          if (pac_paragraph_verticalAlignment == 1) {
        	  align = 10;
          } else if (pac_paragraph_verticalAlignment == 0) {
        	  align = 11;
          } else {
        	  align = 12;
          }
      }
      return align;
  }
  
  /**
   * Returns a y in report units relative to the parent. Objects directly on a page and tables use
   * their own y; objects with start Y 0 subtract the parent's start Y. With a non-zero start Y,
   * only sections whose parent is type 45, or type 33 with Embedded set, get their y minus that
   * subreport's start Y, floored at 0; all others get 0.
   */
  private int getY(JRVisiableResult result, int parentStartYPos) 
  {
      int y = 0; 
      if (result.getParent() instanceof DSPage) {
    	  y = result.getY();
      } else if (result instanceof DSTable) {
    	  y = result.getY();
      } else if (result.getStartYPos() == 0) {
    	  y = result.getY() - parentStartYPos;
      } else if (result.getStartYPos() != 0) {
          if (result instanceof DSSection) {
              JRObjectResult jrResult = 
                  (JRObjectResult) ((DSSection) result).getParent();
              if (jrResult.getObjectType() == 45
            		  || (jrResult.getObjectType() 
            		  == 33 && CCUtil
            		  .getBooleanPropertyByName(result, "Embedded"))) {
            	  int k =  Math.max(0, ((DSSection) result).getY() - 
            			  ((DSSubReport) jrResult).getStartYPos());
                  y = k > 0 ? k : 0;
              }
          }
      } 
      return y;
  }      
  
  /**
   * An object is drawable unless flagged Invisible; apart from type 262178, which passes
   * regardless of size, it also needs a positive width and height, and zero-sized ones are logged
   * at error level 2.
   */
  private boolean isDrawable(JRObjectResult result) 
  {
      boolean isDrawable = !flagProperty(result, "Invisible");
      if (isDrawable) {            
          if (result.getObjectType() == 262178) {
        	  isDrawable = true;
          } else if (((JRVisiableResult)result).getWidth() > 0 && 
        		  ((JRVisiableResult)result).getHeight() > 0) {
        	  isDrawable = true;
          } else {
        	  isDrawable = false;
              if (JRLog.isError(2)) {
                  JRLog.error(2, 2402104, 
                  		String.valueOf(((JRVisiableResult)result).getObjectType()));
                  JRLog.error(2, 2402105, 
                		  ((JRVisiableResult)result).getWidth() + "*" + 
                		  ((JRVisiableResult)result).getHeight());
              }
          }
      }
      return isDrawable;
  }
  
  /**
   * Follows chains of reference objects (type 8192) until reaching a non-reference result.
   */
  private JRObjectResult resolveReference(JRObjectResult objResult) 
  {
      JRObjectResult realResult = objResult;
      int type = objResult.getObjectType();
      while (type == 8192) {
          realResult = ((DSReference) realResult).getRefData();
          type = realResult.getObjectType();
      }
      return realResult;
  }  
  
  /**
   * Explicit endings are used whenever a TextParameter was supplied, since applyParameters always
   * turns lineMode on: CR LF for Windows export, LF otherwise. Without parameters the platform
   * separator is used.
   */
  private void appendLineEnd(StringBuffer line) 
  {      
      if (this.lineMode) {
          if (this.windowsLineEnd)
              line.append("\r\n");
          else
              line.append("\n");
      } else {
          line.append(lineSeparator);
      }
  }
  
  /**
   * Filters objects before layout: non-visible results, type 40, undrawable objects, errored
   * subreports (33, 37, 45) and types 264 and 262183 are rejected, while header and footer types
   * follow includeHeadFoot.
   */
  private boolean isRenderable(JRObjectResult result) 
  {
      boolean ok = result instanceof JRVisiableResult;
      if (!ok)
          return ok;
      int type = result.getObjectType();	    
      if (type == 40)
          return false;
      ok = isDrawable(result);
      if (!ok)
          return ok;
      else {
          switch (type) {
          case 33:
          case 37:
          case 45:
              return !((DSSubReport) result).isError();
          case 264:
        	  return false;
          // header and footer sections are skipped when head/foot is off
          case 513:
          case 514:
          case 515:
          case 2561:
          case 2563:
              // When excluded, these containers' heights are subtracted from remainingHeight
              // before falling through to the shared return.
              if (!this.includeHeadFoot) {
                  DSContainer container = (DSContainer) result;
                  this.remainingHeight -= toPixel(container.getHeight());
              }
          case 516:
          case 517:
          case 518:
          case 2562:
          case 2564:
        	  return this.includeHeadFoot;
          case 262183:
        	  return false;
          default:
        	  break;
          }
      }
      return ok;
  }
 
  /**
   * Converts pixels to grid rows by integer division, e.g. 600 px with a 12 px cell gives 50 rows.
   * With fixed rows, a larger override replaces minCharHeight for the rest of the export.
   */
  private int toRows(int pixels) 
  {
      if (fixedRows && this.heightOverride > this.minCharHeight)
          this.minCharHeight = this.heightOverride;	            
      return pixels / this.minCharHeight;
  }
 
  /**
   * Converts pixels to grid columns, first letting a larger fixed width override replace the
   * minimum. A cell width below 1 returns pixels unchanged, so nothing divides by zero.
   */
  private int toColumns(int pixels) 
  {
      if (widthFixed && this.widthOverride > this.minCharWidth)
          this.minCharWidth = this.widthOverride;     
      if (this.minCharWidth < 1)
          return pixels;
      else
          return pixels / this.minCharWidth;
  }
  
  /**
   * A positioned piece of text in pixels. writeOutput renders the seven-argument form, whose
   * alignment holds the position code; the four-argument form only groups paragraph pieces in
   * addBlockToRows and leaves width and alignment at 0.
   */
  private class TextBlock 
  {        
      int x, y, width, height, alignment;        
      String text;
      TextBlock(int x, int y, int width, int height, int confirmY, 
    		  String text, int expectedHeight) 
      {
          this.x = x;
          this.y = y;
          this.width = width;
          this.height = height;
          this.alignment = confirmY;
          this.text = text;
      }
      TextBlock(int x, int y, int height, String text)
      {
          this.x = x;
          this.y = y;
          this.height = height;
          this.text = text;
      }
  }
    
  /**
   * Copies the export options; with a null param the defaults stay: headers and footers included,
   * platform line separator, no compression and the communicator's resolution.
   */
  private void applyParameters(TextParameter param) 
  {
      if (param != null) {
          setLineMode(param.isForWinExport());
          this.includeHeadFoot = param.isHasHeadFoot();
          setResolution(param.getResolution());
          applyOverrides(param.getUDCHWidth(), param.getUDCHHeight());
          this.compress = param.isCompress();
          this.forMail = param.IsForMail();
          if (JRLog.isTrace(5)) {
        	  JRLog.indent("normal text parameters");  	            
        	  JRLog.trace(5, 5402001, 
                      param.isHasHeadFoot() + "");
        	  JRLog.trace(5, 5402002, 
                      param.isForWinExport() +"");
        	  JRLog.trace(5, 5402003, 
                      param.getResolution() + "");
        	  JRLog.trace(5, 5402004, param.getUDCHWidth() + "*" + 
                      param.getUDCHHeight());  
        	  JRLog.trace(5, 5402005, param.isCompress()+"");      
        	  JRLog.deIndent("normal text parameters");                    	    	    		              
          }
      } else if (JRLog.isTrace(5)) {
          JRLog.indent("normal text parameters, it use default parameter");     	    	    		              
          JRLog.deIndent("normal text parameters, it use default parameter");     	    	                	        	    
      }  
  }
 
  private void setLineMode(boolean winExport)
  {
      this.windowsLineEnd = winExport;
      this.lineMode = true;
  }
  
  /**
   * A negative width with a positive height fixes only rows, and the reverse fixes only columns;
   * both positive fix both only when width is under 11. e.g. (8, 16) fixes both, (12, 16) neither,
   * (-1, 16) only rows.
   */
  private void applyOverrides(int UDCHWidth, int UDCHHeight)
  {
      if (UDCHWidth < 0 && UDCHHeight > 0) {
          this.heightOverride = UDCHHeight;
          fixedRows = true;
      }
      if (UDCHWidth > 0 && UDCHHeight < 0) {
          this.widthOverride = UDCHWidth;
          widthFixed = true;
      }
      if (UDCHWidth > 0 && UDCHHeight > 0 && UDCHWidth < 11) {
          this.widthOverride = UDCHWidth;
          this.heightOverride = UDCHHeight;
          widthFixed = true;
          fixedRows = true;
      }
  }
  
  /**
   * Non-positive values are ignored, so initState falls back to the communicator's resolution.
   */
  private void setResolution(int resolution)
  {
      if (resolution > 0)
          this.resolution = resolution;
  }
  
  private String stringProperty(JRObjectResult result, String propertyName)
  {
      return CCUtil.getStringPropertyByName(result, propertyName); 
  }
  
  /**
   * Unlike stringProperty, reads the property object directly and casts it; it must hold a String,
   * which is trimmed.
   */
  private String trimmedProperty(JRObjectResult result, String propertyName)
  {       
      return ((String) result.getPropertyByName(propertyName).getObject()).trim();
  }
  
  private int intProperty(JRObjectResult result, String propertyName)
  {      
      return CCUtil.getIntPropertyByName(result, propertyName);
  }
  
  /**
   * Reads and casts the property object directly, so it must be a Number.
   */
  private int numberProperty(JRObjectResult result, String propertyName)
  {        
      return ((Number) result.getPropertyByName(propertyName).getObject())
      	.intValue();
  } 
  
  private boolean flagProperty(JRObjectResult result, String propertyName)
  {
      return CCUtil.getBooleanPropertyByName(result, propertyName);
  } 
  
  /**
   * Reads and casts the property object directly, so it must be a Boolean.
   */
  private boolean booleanProperty(JRObjectResult result, String propertyName)
  {
      return ((Boolean) result.getPropertyByName(propertyName).getObject())
      	.booleanValue();
  }  
  
  /**
   * Converts report units to pixels at the current resolution, which initState must set before any
   * conversion.
   */
  private int toPixel(int unitInt) 
  {      
      return Unit.convertUnitToPixel(unitInt, this.resolution);
  }
}
