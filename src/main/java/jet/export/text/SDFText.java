/*
 * Converts report pages into delimited text rows (CSV or plain text) by treating every
 * text-bearing object as a positioned block. publish walks all pages twice: a measuring pass
 * records one block per distinct x/width pair in blockIndex, and assignColumns turns those into
 * column numbers. A second pass rebuilds each page's blocks into y-sorted lines in data, and
 * buildLines prints one row per line. While walking nested containers, offsetStack accumulates
 * their positions so child coordinates become page-absolute. When the communicator reports
 * predefined columns, SimpleSDFText does the whole export instead.
 */
package jet.export.text;

import com.mirevo.util.JRLog;

import guitools.Painter;
import guitools.toolkit.Offset;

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
import jet.bean.TextParameter;
import jet.datastream.CommEnumeration;
import jet.datastream.Communicator;
import jet.datastream.DSBody;
import jet.datastream.DSContainer;
import jet.datastream.DSCrossTab;
import jet.datastream.DSField;
import jet.datastream.DSMultiValueContainer;
import jet.datastream.DSPage;
import jet.datastream.DSParagraph;
import jet.datastream.DSParagraphText;
import jet.datastream.DSSection;
import jet.datastream.DSSubReport;
import jet.datastream.DSTable;
import jet.datastream.DSTableObject;
import jet.datastream.DSTableRow;
import jet.datastream.JRObjectResult;
import jet.datastream.JRVisiableResult;
import jet.datastream.render.Render;
import jet.datastream.render.RenderBarCode;
import jet.datastream.render.RenderDropDownList;
import jet.datastream.render.RenderList;
import jet.datastream.render.RenderText;
import jet.export.ExpException;
import jet.export.util.CCUtil;
import jet.export.util.ExportUtil;
import jet.udo.TextGeneratable;
import jet.udos.JHyperLinkRslt;

public class SDFText extends SDFTextBase {
	
	/**
	 * During the measuring pass this maps blockKey(x, width) to the first TxtBlock seen.
	 * assignColumns then overwrites every entry with an Integer column number, which is the form
	 * buildLines reads.
	 */
	private Hashtable blockIndex;
	/**
	 * Each entry is the summed offset of all enclosing containers. Every push in the write methods
	 * is matched by a pop, so the stack is empty between pages.
	 */
	private Stack offsetStack;
	
	/**
	 * Holds pages, each a Vector of lines, each line a Vector of TxtBlocks. Lines are kept ordered
	 * by the y of their first block. The second pass empties it after every page.
	 */
	protected Vector data;

	/**
	 * When true, writeParagraph merges a paragraph's text children into a single block instead of
	 * walking them as a container.
	 */
	private boolean concatParagraphs = true;
	/**
	 * Either this instance or a SimpleSDFText; exportToStream drives publish and free through it.
	 */
	private SDFTextBase delegate;
	
	/**
	 * In the predefined-column branch, _commu and the parameters are not set on this instance, so
	 * every export step must go through delegate.
	 */
	public SDFText(Communicator communicator, TextParameter param) {
		if(communicator.isPreDefinedCol()) {
			delegate = new SimpleSDFText(communicator, param);
		}
		else {
			_commu = communicator;
			getParameters(param);
			delegate = this;			
		}
	}
		
	/**
	 * Appends ".csv" when isCSV, otherwise ".txt", unless the name already ends in either. For
	 * example, "sales" with isCSV gives "sales.csv", while "sales.csv" stays unchanged even if
	 * isCSV is false. The returned list holds only that one name.
	 */
	public List exportToFile(String filename) throws ExpException, JRStopEngineException {
		checkFilePathExist(filename);		
		String realFileName;
		if (filename.endsWith(".txt") || filename.endsWith(".csv"))
			realFileName = filename;
		else {
			if (isCSV)
				realFileName = filename + ".csv";
			else
				realFileName = filename + ".txt";
		}
		OutputStream output = null;
        try {
			output = new FileOutputStream(realFileName);
        } catch (FileNotFoundException e) {			
			treatIOException(e, realFileName, true);
        }
        exportToStream(output);
        try {
			output.close();
        } catch (IOException e) {
        	treatIOException(e, realFileName, true);
        }
        List files = new ArrayList(1);
        files.add(realFileName);
        return files;
	}

	/**
	 * Buffers the caller's stream and flushes it at the end but leaves it open. free runs before
	 * the flush, so the output must already be complete after publish.
	 */
	public void exportToStream(OutputStream stream) throws ExpException,
			JRStopEngineException {
		checkOutputStream(stream);
		BufferedOutputStream bos = new BufferedOutputStream(stream);
		try {
			delegate.publish(bos);
			delegate.free();
			bos.flush();
		} catch (IOException e) {
			treatIOException(e, null, false);
		}
	}

	protected void publish(BufferedOutputStream bos) throws IOException, JRStopEngineException {
		
		// preTime sums only the time spent fetching pages from the enumeration. It is subtracted
		// in the final trace so the logged figure covers the text export alone.
		long start = System.currentTimeMillis();
		boolean isTraceLog = JRLog.isTrace(4);
		if (isTraceLog) {
			JRLog.indent("Export to sdf text");
			JRLog.trace(4, 4402101, new Timestamp(start));
		}
		super.publish(bos);
		data = new Vector();
		offsetStack = new Stack();		
		blockIndex = new Hashtable();
		CommEnumeration e;
		long preTime = 0;
		
		// Measuring pass: blocks only fill blockIndex and nothing is printed. Every page has to be
		// seen first so columns line up across the whole report.
		e = new CommEnumeration(_commu);
		while (e.hasMoreElements()) {			
			ExportUtil.checkStop(_commu);
			long startPre = System.currentTimeMillis();
			DSPage page=(DSPage)e.nextElement();
			preTime += System.currentTimeMillis() - startPre;			
			writePage(page, true);
		}				
		// The result is the highest zero-based column number, so buildLines needs columns + 1
		// slots.
		int columns = assignColumns();
		// A new enumeration re-reads the pages from the start. Each page is laid out, printed and
		// then dropped from data, so only one page's lines are held at a time.
		e = new CommEnumeration(_commu);
		while (e.hasMoreElements()) {
			ExportUtil.checkStop(_commu);
			data.addElement(new Vector());
			long startPre = System.currentTimeMillis();
			DSPage page=(DSPage)e.nextElement();
			preTime += System.currentTimeMillis() - startPre;			
			writePage(page, false);
	        textwriter.print(buildLines(columns));
	        data.removeAllElements();
		}
        textwriter.flush();
		if (isTraceLog) {
			long time = System.currentTimeMillis();
			JRLog.trace(4, 4402102, new Timestamp(time));
			JRLog.trace(4, 4402103, new Long(time-start-preTime));
			JRLog.deIndent("Export to sdf text");
		}
		if (JRLog.isAd())
			JRLog.print("Successed produce the sdf text");
	}

	protected void writeBody(DSBody o, int lastStartPos, boolean measuring) {
		writeContainer(o, lastStartPos, measuring);
	}
	
	protected void writeSection(DSSection o, int lastStartPos, boolean measuring) {
		writeContainer(o, lastStartPos, measuring);
	}
	
	/**
	 * Children get this container's startYPos as their lastStartPos. The pushed offset adds the
	 * container's x and relative y to everything nested inside it.
	 */
	private void writeContainer(DSContainer container, int lastStartPos, boolean measuring) {
		int startYPos = container.getStartYPos();
		List list = zOrder(container.getChildren());
		int objSize = list.size();
		// push current offset to stack
		offsetStack.push(offsetStack.isEmpty() ? new Offset(container.getX(), getY(container, lastStartPos)) : new Offset((Offset)offsetStack.peek(), container.getX(), getY(container, lastStartPos)));
		// Iterates the z-ordered list from last to first, unlike writeGroup and writeCrossTab,
		// which go forwards.
		for (int i = objSize; --i >= 0;)
			writeResult(getFactOject((JRObjectResult)list.get(i)), startYPos, measuring);
		// retrieve parent offset from stack 
		offsetStack.pop();
	}

	/**
	 * Takes the height from the "Height" property and falls back to getHeight when that property
	 * is 0.
	 */
	private void writeField(DSField field, int lastStartPos, boolean measuring) {
		String text = renderText(field.getRender(), field);
		if (text == null)
			return;
		Offset off = (Offset)offsetStack.peek() ;
		int x = field.getX() + off.dx;
		int y = getY(field, lastStartPos) + off.dy; 
		int w = field.getWidth();
		int h = intProperty(field, "Height");
		if (h == 0)
			h = field.getHeight();
		// Each pos[i] holds the start index and length of line i, because the end of a slice is
		// computed as pos[last][0] + pos[last][1].
		int[][] pos = field.getLineBreakPos();
		if (pos != null) {
			text = Painter.adjustString(text);				
			if (field.getObjectType() == 257) {				
				int firstline = field.getStartLine();				
				if (firstline < 0 || firstline >= pos.length)
					return;
				int lastline = field.getEndLine();
				if (lastline >= 0)
					text = text.substring(pos[firstline][0], pos[Math.min(pos.length - 1, lastline) < 0 ? 0 : Math.min(pos.length - 1, lastline)][0] + pos[Math.min(pos.length - 1, lastline) < 0 ? 0 : Math.min(pos.length - 1, lastline)][1]);
			} else if(text.length() > 50) {
				int firstline = field.getStartLine();				
				int lastline = field.getEndLine();
				if (lastline < 0) {
					JRLog.error(2, 2405109, new Object[]{new Integer(text.length()), new Integer(lastline)});
					return;
				}
				text = text.substring(pos[firstline][0], pos[Math.min(pos.length - 1, lastline) < 0 ? 0 : Math.min(pos.length - 1, lastline)][0] + pos[Math.min(pos.length - 1, lastline) < 0 ? 0 : Math.min(pos.length - 1, lastline)][1]);
			} else if (field.getStartLine() > 0)
				return;
		}
		addBlock(x, y, w, h, text, measuring);
	}
	
	/**
	 * RenderText and RenderBarCode give the field's toString, and return null when obj is not a
	 * DSField. RenderList joins with newlines the selected texts that also appear in the text
	 * list; if none are selected or none match, it joins all texts. RenderDropDownList gives the
	 * selected text when it is in the list, otherwise the first text. It gives null when nothing
	 * is selected or the list is empty.
	 */
	private String renderText(Render alt, Object obj) {
		if (alt instanceof RenderText) {
			if (obj != null && obj instanceof DSField)
				return ((DSField)obj).toString();
		} else if (alt instanceof RenderList) {
			RenderList rl = (RenderList)alt;
			List sl = rl.getSelectedText();
			List tl = rl.getTexts();
			List contentList = null;
			if (sl == null || sl.size() == 0)
				contentList = tl;
			else {
				contentList = new ArrayList(sl.size());
				boolean found = false;
				for (int i=0; i<sl.size(); i++){
					if (tl.contains(sl.get(i))){
						found = true;
						contentList.add(sl.get(i));
					}
				}
				if (!found)
					contentList = tl;
			}

			String result = null;
			if (contentList != null && contentList.size() != 0) {
				result = (String)contentList.get(0);
				for (int i=1; i<contentList.size(); i++) {
					result = result + "\n" + contentList.get(i);
				}
			}
			return result;
		} else if (alt instanceof RenderDropDownList) {
			String result = null;
			RenderDropDownList rdl = (RenderDropDownList)alt;
			String sl = rdl.getSelectedTexts();
			List tl = rdl.getTexts();
			if (sl !=null && tl != null && tl.size() != 0) {
				if (tl.contains(sl))
					result = sl;
				else
					result = (String)tl.get(0);
			}
			return result;
		} else if (alt instanceof RenderBarCode) {
			if (obj instanceof DSField) {
				return ((DSField)obj).toString();
			}
		}		
		return null;
	}	

	/**
	 * Only TextGeneratable results and hyperlinks produce text; for hyperlinks it is the
	 * "displayValue" property. Anything else is silently skipped.
	 */
	private void writeVisibleResult(JRVisiableResult result, int lastStartPos, boolean measuring) {
		String text = null;
		if (result instanceof TextGeneratable)
			text = ((TextGeneratable) result).toText();
		else if (result instanceof JHyperLinkRslt)
			text = (String) result.getPropertyByName("displayValue").getObject();
		if (text != null) {
			Offset off = (Offset)offsetStack.peek() ;
			int x = result.getX() + off.dx;
			int y = getY(result, lastStartPos) + off.dy; 
			addBlock(x, y, result.getWidth(), result.getHeight(), text, measuring);
		}
	}
	
	/**
	 * Direct children of a page and tables keep their own y. An object whose startYPos is 0 is
	 * shifted up by lastStartPos. Every other object sits at 0, except a section under type 45 or
	 * an embedded type 33 parent, which sits at its y minus the parent's startYPos. For example, a
	 * section at y 120 under a start of 100 gives 20. The result is never negative in that branch.
	 */
	private int getY(JRVisiableResult result, int lastStartPos) {
		int y;
		if (result.getParent() instanceof DSPage) {
			y = result.getY();
		}else if (result instanceof DSTable) {
			y = result.getY();
		} else if (result.getStartYPos() == 0) {
			y = result.getY() - lastStartPos;
		} else {
			y = 0;
			if (result instanceof DSSection) {
				JRObjectResult parent = (JRObjectResult)((DSSection)result).getParent();
				if ((parent.getObjectType() == 45) ||
						parent.getObjectType() == 33 && CCUtil.getBooleanPropertyByName(result, "Embedded")) {
					y = Math.max(0, ((DSSection)result).getY() - ((DSSubReport)parent).getStartYPos());
				}
			}
			y = y > 0 ? y : 0;
		}
		return y;
	}
	
	/**
	 * Measuring keeps only the first block for each x/width key, since only geometry matters
	 * there. Otherwise the block is placed into a line of the last page in data.
	 */
	private void addBlock(int x, int y, int w, int h, String text,
			boolean measuring) {
		if (measuring) {
			String key = blockKey(x, w);
			if (blockIndex.get(key) == null)
				blockIndex.put(key, new TxtBlock(x, y, w, h, text));
		} else {			
			if (data.isEmpty())
				data.addElement(new Vector());
			Vector page = (Vector)data.lastElement(); 
			if (page.isEmpty()) {
				Vector line = new Vector();
				line.addElement(new TxtBlock(x, y, w, h, text));	//add the first block
				page.addElement(line);
			} else {
				boolean stillToSeek = true;
				for (int i=0; i<page.size(); i++) {				
					Vector line = (Vector)page.elementAt(i);	//seek the line
					TxtBlock lb = (TxtBlock)line.elementAt(0);
					// An exact y match joins that line.
					if (y == lb.y) {	//same line
						line.addElement(new TxtBlock(x, y, w, h, text));
						stillToSeek = false;
						break;
					} else if (y >= lb.y - h/2 && y < lb.y + h/2 && lb.y + lb.height > y) {
						line.addElement(new TxtBlock(x, y, w, h, text));
						stillToSeek = false;
						break;					
					} else {
						Vector newline = new Vector();
						newline.addElement(new TxtBlock(x, y, w, h, text));
						// Sits at least h/2 above the first line, so it becomes the new top line.
						if (i == 0 && y <= lb.y - h/2) {	//a new top line
							page.insertElementAt(newline, 0);
							stillToSeek = false;
							break;
						} else if (i == page.size() - 1 && (y > lb.y + h/2 || y >= lb.y+lb.height)) { //beyond the last line
							page.addElement(newline);
							stillToSeek = false;
							break;
						} else if (i > 0 && y > ((TxtBlock)((Vector)page.elementAt(i - 1)).elementAt(0)).y + h / 2 && y <= lb.y - h / 2) {
							page.insertElementAt(newline, i);
							stillToSeek = false;
							break;
						}
					}				
				}			
				// If no rule matched, the block is inserted before the first line whose leading y
				// is greater.
				if (stillToSeek) {
					for (int i = 0; i < page.size(); i++) {
						TxtBlock lb = (TxtBlock)((Vector)page.elementAt(i)).elementAt(0);
						if (lb.y > y) {
							Vector newline = new Vector();
							newline.addElement(new TxtBlock(x, y, w, h, text));
							page.insertElementAt(newline, i);
							return;
						}
					}				
				}
			}
		}
	}
	
	// assigns a column number to each block key, considering x and width
	private int assignColumns(){
		// Blocks are insertion-sorted by ascending x, with equal x ordered by ascending width. A
		// block whose x is left of the current column's midpoint joins that column, and the
		// midpoint narrows to the thinnest block in it. Otherwise the block opens the next column.
		// For example, (0,100), (10,40), (60,50) give a midpoint of 50, then col 0, then col 0
		// with the midpoint moved to 30, then col 1. An empty index returns 0.
		int currColNo = 0;	//zero-based
		if (blockIndex.size() == 0)
			return 0;		
		int n = 0;
		TxtBlock[] blocks = new TxtBlock[blockIndex.size()];
		for (Enumeration e = blockIndex.elements(); e.hasMoreElements();) {
			TxtBlock b = (TxtBlock)e.nextElement();
			int idx = 0;
			while (idx < n && (b. x >= blocks[idx]. x && (b. x != blocks[idx]. x || b. width >= blocks[idx].width))) {
				idx++;
			}
			System.arraycopy(blocks, idx, blocks, idx + 1, n -idx);	//the smallest in front
			blocks[idx] = b;
			n++;
		}
		// The loop below reassigns blocks[0] to the same column, so this put only seeds the first
		// entry.
		int currx = blocks[0].x + blocks[0].width / 2;
		int currw = blocks[0].width;
		blockIndex.put(blockKey(blocks[0].x, blocks[0].width), new Integer(currColNo));
		for (int i=0; i<n; i++) {						
			if (blocks[i].x < currx) {
				blockIndex.put(blockKey(blocks[i].x, blocks[i].width), new Integer(currColNo));
				if (blocks[i].width < currw) {
					currx = blocks[i].x + blocks[i].width / 2;
					currw = blocks[i].width;
				}
			} else {
				blockIndex.put(blockKey(blocks[i].x, blocks[i].width), new Integer(++ currColNo));
				currx = blocks[i].x + blocks[i].width / 2;
				currw = blocks[i].width;
			}
		}					
		return currColNo;
	}
	
	/**
	 * Trimmed texts are placed in slots by their column number. lastRepeat keeps, per slot, the
	 * last non-empty value printed in this call and feeds the repeat option.
	 */
	private String buildLines(int columns) {
		StringBuffer strBuff = new StringBuffer();
		boolean isLineEmpty = true;
		int size = data.size();
		String[] lastLine = new String[columns + 1];
		String[] lastRepeat = new String[lastLine.length];
		for (int j = 0; j < size; j++) {
			Vector page = (Vector)data.elementAt(j);
			if (page.isEmpty()) {
				continue;
			}
			for (int k = 0; k < page.size(); k++) {
				Vector line = (Vector)page.elementAt(k);
				if (!line.isEmpty()) {
					for (int i = 0; i < line.size(); i++) {	//text in the line						
						TxtBlock b = (TxtBlock)line.elementAt(i);
						int x = b.x;
						String text = b.text.trim();
						if (isLineEmpty && text.length() != 0)
							isLineEmpty = false;
						Integer realCol = (Integer)blockIndex.get(blockKey(x, b.width));
						// When two blocks of one line map to the same column, the array grows by
						// one and the new text goes right after the occupied slot. For example,
						// [a, b, c] with column 1 taken and text T becomes [a, b, T, c]. Later
						// slots shift right, and the repeat memory is reset.
						if (lastLine[realCol.intValue()] != null) {
							String[] tmp = new String[lastLine.length + 1];
							for (int m = 0, n = -1; m < lastLine.length; m++) {
								tmp[++n] = lastLine[m];
								if (m == realCol.intValue())
									tmp[++n] = text;
							}
							lastLine = tmp;							
							lastRepeat = new String[lastLine.length + 1];
						} else
							lastLine[realCol.intValue()] = text;
					}
					// The line is skipped only when compression is on and every text in it is
					// empty.
					if (!isCompress || !isLineEmpty) {
						boolean needDelim = false;
						for (int c = 0; c < lastLine.length; c++) {
							if (needDelim && useDelimiter)
								strBuff.append(delimiter);
							if (useQuoteMark)
								strBuff.append(quoteMark);
							String text = lastLine[c];
							// With isRepeat set, an empty slot reprints the column's previous
							// value. Each slot is cleared after output so the next line starts
							// blank.
							if (text == null || text.length() == 0) {
								text = lastRepeat[c];
								if (isRepeat && text != null && text.length() != 0) {
									if (useQuoteMark || isCSV)
										text = prepareText(text);
									strBuff.append(text);
								}
							} else {
								if (useQuoteMark || isCSV)
									text = prepareText(text);
								strBuff.append(text);
								lastRepeat[c] = lastLine[c];
							}
							if (useQuoteMark)
								strBuff.append(quoteMark);
							needDelim = true;
							lastLine[c] = null;
						}
						addLineSeparator(strBuff);
					}
					isLineEmpty = true;
				}
			}
		}
		return strBuff.toString();
	}
	
	private void writeParagraphText(DSParagraphText pt, int lastStartPos, boolean measuring) {
		String text = pt.getText();
		if (text != null) {
			Offset off = (Offset)offsetStack.peek();
			int x = pt.getX() + off.dx;
			int y = getY(pt, lastStartPos) + off.dy;
			addBlock(x, y, pt.getWidth(), pt.getHeight(), text, measuring);
		}
	}
	
	/**
	 * Only paragraph text (type 524291) and fields with a RenderText render contribute, and their
	 * texts are concatenated with no separator. The merged block takes the paragraph's own
	 * position and size. An empty paragraph writes nothing.
	 */
	private void writeParagraph(DSParagraph paragraph, int lastStartPos, boolean measuring) {
		if (concatParagraphs) {			//put all text-stuff in the paragraph into one block
			List list = paragraph.getChildren();
			int objSize = list.size();
			if (objSize > 0) {
				DSParagraphText ptext = null;
				String batchedText = "";
				for (int i = 0; i < objSize; i++) {
					// This local shadows the delegate field and holds the object returned by
					// getFactOject for each child.
					JRObjectResult delegate = getFactOject((JRObjectResult)list.get(i));
					int type = delegate.getObjectType();
					if (canExportToCSV(delegate)) {
						if (type == 524291) {
							ptext = (DSParagraphText) delegate;
							String text = ptext.getText();
							if (text != null)
								batchedText = batchedText + text;
						} else if ((type & 0x100) == 256) {
							DSField field = (DSField)delegate;
							Render render = field.getRender();
							if (render instanceof RenderText) {
								String text = field.toString();
								if (text != null)
									batchedText = batchedText + text;							
							}
						}
					}
				}
				if (batchedText.length() != 0) {
					Offset off = (Offset)offsetStack.peek();
					int x = paragraph.getX() + off.dx;
					int y = getY(paragraph, lastStartPos) + off.dy;					
					addBlock(x, y, paragraph.getWidth(), paragraph.getHeight(), batchedText, measuring);
				}
				return;
			}
		} else {
			writeContainer(paragraph, lastStartPos, measuring);
		}		
	}

	/**
	 * Only DSTableRow children are written, in list order and without z-ordering. Each row gets
	 * the table's startYPos.
	 */
	private void writeTable(DSTableObject table, int lastStartPos, boolean measuring) {
		int startYPos = table.getStartYPos();
		List list = table.getChildren();
		int objSize = list.size();
		offsetStack.push(offsetStack.isEmpty() ? new Offset(table.getX(), getY(table, lastStartPos)) : new Offset((Offset)offsetStack.peek(), table.getX(), getY(table, lastStartPos)));
		for (int i = 0; i < objSize; i++) {
			JRObjectResult obj = (JRObjectResult)list.get(i);
			if (obj instanceof DSTableRow){				
				DSTableRow row = (DSTableRow) obj;
				if (canExportToCSV(row))
					writeRow(row, startYPos, measuring);
			}
		}
		offsetStack.pop();
	}
	
	/**
	 * peek has no empty check here, which relies on writeTable having pushed the table's offset
	 * first.
	 */
	private void writeRow(DSTableRow row, int lastStartPos, boolean measuring) {
		offsetStack.push(new Offset((Offset)offsetStack.peek(), row.getX(), getY(row, lastStartPos)));
		int rowStartY = row.getStartYPos();
		List list = row.getChildren();
		int cellCount = list.size();
		for (int j = 0; j < cellCount; j++) {
			JRObjectResult cell = getFactOject((JRObjectResult)list.get(j));
			if (canExportToCSV(cell))
				writeResult(cell, rowStartY, measuring);
		}
		offsetStack.pop();
	}
	
	/**
	 * The container bit is tested first, so container types never reach the later instanceof
	 * checks. Fields whose start line is -1 are ignored.
	 */
	private void writeResult(JRObjectResult obj, int lastStartPos, boolean measuring) {
		int objectType = obj.getObjectType();
		if (canExportToCSV(obj)) {
			if ((objectType & 0x20) == 32) {//container object types have the 0x0020 bit set
				switch (objectType) {
				case 262178:
						writeParagraph((DSParagraph)obj, lastStartPos, measuring);
						break;
				case 262179:
						writeTable((DSTableObject)obj, lastStartPos, measuring);
						break;								
				case 34:
						writeCrossTab((DSCrossTab)obj, lastStartPos, measuring);
						break;
				case 262183:
						writeMultiValue((DSMultiValueContainer)obj, lastStartPos, measuring);
						break;
				case 45:
						writeGroup((DSContainer)obj, lastStartPos, measuring);
						break;
				default:
						writeContainer((DSContainer)obj, lastStartPos, measuring);
						break;
				}
			} else if ((objectType & 0x100) == 256 && ((DSField)obj).getStartLine() != -1) {
					writeField((DSField) obj, lastStartPos, measuring);	
			} else  if (objectType == 4096) {				
				writeVisibleResult((JRVisiableResult) obj, lastStartPos, measuring);
			} else if (obj instanceof DSSection) {
				writeSection((DSSection)obj, lastStartPos, measuring);
			} else if (obj instanceof DSParagraphText) {
				writeParagraphText((DSParagraphText)obj, lastStartPos, measuring);
			} else if (obj instanceof DSContainer) {
				writeContainer((DSContainer)obj, lastStartPos, measuring);
			} else 
				if (JRLog.isAd())
					JRLog.print("Now, when export to text(CSV) can not treat this object : " + obj + " type is : " + obj.getObjectType());
		}
	}

	private void writeMultiValue(DSMultiValueContainer multiValue, int lastStartPos, boolean measuring) {
		// Passes null as the object, so only list and drop-down renders can yield text here.
		String text = this.renderText(multiValue.getRender(), null);
		if (text != null) {
			Offset off = (Offset)offsetStack.peek();
			int x = multiValue.getX() + off.dx;
			int y = getY(multiValue, lastStartPos) + off.dy;
			addBlock(x, y, multiValue.getWidth(), multiValue.getHeight(), text, measuring);							
		}
	}
		
	/**
	 * Like writeContainer, but the children are visited from first to last.
	 */
	private void writeGroup(DSContainer group, int lastStartPos, boolean measuring) {
		int startYPos = group.getStartYPos();
		List list = zOrder(group.getChildren());
		int objSize = list.size();
		offsetStack.push(offsetStack.isEmpty() ? new Offset(group.getX(), getY(group, lastStartPos)) : new Offset((Offset)offsetStack.peek(), group.getX(), getY(group, lastStartPos)));
		for (int i = 0; i < objSize; i++) {
			JRObjectResult obj = getFactOject((JRObjectResult)list.get(i));
			writeResult(obj, startYPos, measuring);
		}
		offsetStack.pop();
	}
	
	// we dive into cross-tab to retrieve the data inside it
	private void writeCrossTab(DSCrossTab crossTab, int lastStartPos, boolean measuring) {
		// Walks the cross-tab's children in z-order, first to last, inside the cross-tab's offset,
		// exactly as writeGroup does.
		int startYPos = crossTab.getStartYPos();
		List list = zOrder(crossTab.getChildren());
		int objSize = list.size();
		offsetStack.push(offsetStack.isEmpty() ? new Offset(crossTab.getX(), getY(crossTab, lastStartPos)) : new Offset((Offset)offsetStack.peek(), crossTab.getX(), getY(crossTab, lastStartPos)));
		for(int i=0; i < objSize; i++){
			JRObjectResult obj = getFactOject((JRObjectResult)list.get(i));
			writeResult(obj, startYPos, measuring);
		}
		offsetStack.pop();
	}		
	
	private int intProperty(JRObjectResult field, String name) {
		return CCUtil.getIntPropertyByName(field, name);
	}	
	
	/**
	 * Puts x in the high 32 bits and adds w. For example, x 3 and w 10 give 3·2^32 + 10,
	 * "12884901898". Equal x/width pairs therefore share one key and one column.
	 */
	final String blockKey(int x, int w) {
		return Long.toString(((long)x << 32) + w);
	}
	
	/**
	 * Holds one text with the page-absolute position and size it was laid out at.
	 */
	private class TxtBlock {

		TxtBlock(int x, int y, int width, int height, String text) {
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
			this.text = text;
		}
		
		public String toString() {
			return text + ", y=" + y + ",heigth=" + height;
		}
		
		int x, y, width, height;
		String text;
	}
	
	/**
	 * Drops the per-export index and pages after the base cleanup. offsetStack is left as is,
	 * already empty after the balanced pushes and pops.
	 */
	protected void free() {
		super.free();
		if(blockIndex != null) {
			blockIndex.clear();
			blockIndex = null;
		}
		if(data != null) {
			data.clear();
			data = null;
		}
	}
}
