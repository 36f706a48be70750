package jet.export.excel.v7x;

import com.mirevo.util.JRLog;
import guitools.toolkit.Unit;
import java.awt.Image;
import java.io.IOException;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.datastream.DSBody;
import jet.datastream.DSChartPlatform;
import jet.datastream.DSContainer;
import jet.datastream.DSCrossTab;
import jet.datastream.DSField;
import jet.datastream.DSGroup;
import jet.datastream.DSPicture;
import jet.datastream.DSSection;
import jet.datastream.DSShape;
import jet.datastream.DSSubReport;
import jet.datastream.DSTableObject;
import jet.datastream.DSTabular;
import jet.datastream.JRObjectResult;
import jet.datastream.JRVisiableResult;
import jet.export.excel.v7x.xlsAffix.Cell;
import jet.export.excel.v7x.xlsAffix.CellCol;
import jet.export.excel.v7x.xlsAffix.CellRow;
import jet.export.excel.v7x.xlsAffix.Column;
import jet.export.excel.v7x.xlsAffix.ImageCell;
import jet.export.excel.v7x.xlsAffix.MergeFieldInfor;
import jet.export.excel.v7x.xlsAffix.PictureInfo;
import jet.export.excel.v7x.xlsAffix.TableCol;
import jet.export.excel.v7x.xlsAffix.TableRow;
import jet.report.xls.BLabel;
import jet.report.xls.Blank;
import jet.report.xls.ChartInfo;
import jet.report.xls.ChartLocInfo;

class ColumnedXls extends ExportToXls1
{
    /**
     * this class implement the columned content of Excel
     */

    private int bodyLevel;

    private Vector addElement = new Vector(2);

    /**
     * Widest width seen per column, in 1/256 of a character; when null, widths are not tracked.
     */
    private short[] columnWidths;

    /**
     * Writes one merged field at row + bodyLevel. Only a BLabel or Blank result is written; null
     * writes nothing.
     */
    private void equals(FieldContainer container, int row, int col)
	 throws JRStopEngineException {

	MergeFieldInfor mergeInfor = container.getMergeInfor();

	convertUnitToInch(col, container.getString(),
	    mergeInfor.getWidth(), getIntPropertyByName(mergeInfor.getField(), "FontSize"));

	int[] tmpColor = getColor(mergeInfor.getField());

	Object worksheet0 = new Column(col, container.getString(), tmpColor, mergeInfor,
				       _commu, currentCommu, imageEngine, isColumned).getField(row + bodyLevel, globalSheet, wordWrapType);
	if (worksheet0 instanceof BLabel)
	    worksheet.addLabel((BLabel)worksheet0, globalSheet);
	else if (worksheet0 != null)
	    worksheet.addCell((Blank)worksheet0);
    }

    /**
     * A pending picture, field or chart is anchored at the given cell; any other value is written
     * as a data label.
     */
    private void empty(PargarphValue v, int row, int col)
	 throws JRStopEngineException, IOException {

	int tRow = row;
	if (v.I) { // pending picture
	    if (v.Z instanceof DSPicture) {
                // A picture is anchored to exactly one cell, which is then widened and made taller
                // to fit it.
                ChartLocInfo locinfo = new ChartLocInfo((short)col, (short)0, (short)tRow, (short)0,
					    (short)(col+1), (short)0, (short)(tRow+1),
                                            (short)0);
		PictureInfo pictureInfo =
		    (PictureInfo)new Column(0, "", null, v.Z, _commu,
					    currentCommu, imageEngine, isColumned)
		    .getField(0, globalSheet, 0);
		pictureInfo.setLoc(locinfo);

		if (columnWidths != null) {
		    // Column widths are in 1/256 of a character; 1 inch gives 72 * 256 / 5 = 3686. The
		    // result is capped at Short.MAX_VALUE because it is stored in a short.
		    int width = (int)(Unit.convertUnitToInch(v.w) * 72.0
                                  * 256.0 / 5.0);
		    if (width > Short.MAX_VALUE) {
			width = Short.MAX_VALUE;
		    }

		    // Column widths only ever grow, so the widest picture placed in a column sets its
		    // width.
		    if (columnWidths[col] < width) {
			columnWidths[col] = (short)width;
		    }
		}

		// Row height is in twentieths of a point; 1 inch gives 72 * 20 = 1440, and the cap of
		// 32767 is reached at about 22.75 inches.
		int height = (int)(Unit.convertUnitToInch(v.h) * 72.0 * 20.0);
		if (height > Short.MAX_VALUE) {
		    height = Short.MAX_VALUE;
		}
		setRowHeight(tRow, (short)height);

		if (pendingDrawings == null) {
		    pendingDrawings = new Stack();
		}
		pendingDrawings.push(pictureInfo);
	    }
	    else if (v.Z instanceof DSField) {
		getAreas((DSField)v.Z, row, col);
	    }
	    else if (v.Z instanceof DSChartPlatform) {
		DSChartPlatform chart = (DSChartPlatform)v.Z;
		String chkey = getChartInfoKey(chart);
		int endcol = col + error(chart);
		int endrow = row + equalsIgnoreCase(chart);
		ChartLocInfo info = new ChartLocInfo((short)col, (short)0, (short)row,
					 (short)0, (short)endcol,
					 (short)0, (short)endrow, (short)0);

		// An error image replaces the chart when one was recorded. Either entry is removed from
		// its map, so each chart key is drawn once, and without an error image chartInfos must
		// still hold the key.
		if (chartErrorImages.get(chkey) != null) {
		  if (pendingDrawings == null) {
		    pendingDrawings = new Stack();
		  }
		  Image image = (Image)chartErrorImages.remove(chkey);
		  pendingDrawings.push(new ImageCell(info, image));
		}
		else {
		  currentChart = (ChartInfo)chartInfos.remove(chkey);
		  currentChart.setChartLocInfo(info);
		  worksheet.addChart(currentChart, globalSheet, _encoding);
		}
	    }
	}
	else { // value for data
	    // -1 in every slot is passed as the color.
	    int[] cellar = new int[]{-1, -1, -1};
	    Object worksheet0 = new Column(col, v.getValue(), cellar, v.Z, _commu,
					   currentCommu, true,
					   imageEngine, isColumned).getField(tRow, globalSheet, wordWrapType);
	    if (worksheet0 instanceof BLabel)
		worksheet.addLabel((BLabel)worksheet0, globalSheet);
	}
    }

    /**
     * shortValue keeps only the low 16 bits of the stored number.
     */
    private int equalsIgnoreCase(JRObjectResult chart)
    {
	Number r = (Number)chart.getPropertyByName("RowNumber").getObject();
	return r.shortValue();
    }

    private int error(JRObjectResult chart)
    {
	Number r = (Number)chart.getPropertyByName("ColumnNumber").getObject();
	return r.shortValue();
    }

    private Object[][] excelFormular(DSSubReport subreport, int row, int col, int pCol)
	 throws JRStopEngineException {

	Object[][] re = null;
	int row0 = 0;
	List children = subreport.getChildren();
	int size = children.size();
	int sheetnum = 0;
	if (subReportVectors == null) {
	    subReportVectors = new Stack();
	}
	Vector childVector = new Vector();
	subReportVectors.push(childVector);

	Vector backs = new Vector();

	boolean contains = excelFormular.hasSubSummary(subreport);
	for (int i = 0; i < size; i++) {
	    JRObjectResult child = (JRObjectResult)children.get(i);
	    child = getRealObject(child);
	    int objectType = child.getObjectType();
	    if (contains) {
		contains((JRObjectResult)child);
	    }

	    // the rows of each exported child are appended below the rows collected so far
	    if (!isExport(child)) {
	    }
	    else if ((objectType & 0x200) == 512) {
		if (re == null) {
		    re = getBodyFields((DSSection)child);
		    row0 = 0;
		}
		else {
		    Object[][] temp = getBodyFields((DSSection)child);
		    if (temp != null) {
			Object[][] old = re;
			// row0 marks the first row of the block just appended. The sub-summary pass below and
			// curRow use it, so only the rows of this child are visited.
			row0 = old.length;
			re = new Object[row0 + temp.length][];
			for (int m = 0; m < row0; m++) {
			    re[m] = new Object[old[m].length];
			    System.arraycopy(old[m], 0, re[m], 0, old[m].length);
			}
			for (int m = 0; m < temp.length; m++) {
			    re[row0 + m] = new Object[temp[m].length];
			    System.arraycopy(temp[m], 0, re[row0 + m], 0,
					     temp[m].length);
			}
		    }
		}

		if (contains) {
		    for (int m = row0; m < re.length; m++) {
			for (int n = 0; n < re[m].length; n++) {
			    if (re[m][n] instanceof JRObjectResult) {
				re[m][n] = (get((JRObjectResult)re[m][n],
						 row + pCol + m, col + n))
					   ? null
					   : re[m][n];
			    }
			}
		    }
		}
	    }
	    else if ((objectType & 0x10) == 16) {
		backs.addElement(child);
	    }
	    else if (objectType == 262177) {
		if (re != null) {
		    Object[][] temp = getBodyFields((DSBody)child);
		    Object[][] old = re;
		    row0 = old.length;
		    re = new Object[row0 + temp.length][];
		    for (int m = 0; m < row0; m++) {
			re[m] = new Object[old[m].length];
			System.arraycopy(old[m], 0, re[m], 0, old[m].length);
		    }
		    for (int m = 0; m < temp.length; m++) {
			re[row0 + m] = new Object[temp[m].length];
			System.arraycopy(temp[m], 0, re[row0 + m], 0,
					 temp[m].length);
		    }
		}
		else {
		    re = getBodyFields((DSBody)child);
		}
	    }
	    else if ((objectType & 0x20) == 32) {
		Object[][] temp;
		switch (objectType) {
		case 33:
		case 37:
		    temp = excelFormular((DSSubReport)child, row, col,
					  pCol);
		    break;

		case 34:
		    temp = getAbsolutePath((DSCrossTab)child);
		    break;

		case 45:
		    // A horizontal subreport places its children side by side; any other subreport stacks
		    // them.
		    if (((Boolean)child.getPropertyByName("Horizontal").getObject()).booleanValue()) {
			temp = formulaInfo((DSSubReport)child, row, col, pCol);
			break;
		    }
		    temp = excelFormular((DSSubReport)child, row, col, pCol);
		    break;

		case 46:
		    temp = addWidth((DSTabular)child);
		    break;

		case 512:
		case 262181:
		    temp = getBodyFields((DSContainer)child);
		    break;

		case 262179:
		    temp = calculateColor((DSTableObject)child);
		    break;

		case 262183:
		    temp = new Object[][] {
			   {child}};
		    break;

		default:
		    temp = addElement((DSContainer)child, row + pCol, col, true, false);
		    break;
		}

		if (temp != null) {
		    if (re != null) {
			Object[][] old = re;
			row0 = old.length;
			re = new Object[row0 + temp.length][];
			for (int m = 0; m < row0; m++) {
			    re[m] = new Object[old[m].length];
			    System.arraycopy(old[m], 0, re[m], 0,
					     old[m].length);
			}
			for (int m = 0; m < temp.length; m++) {
			    re[row0 + m] = new Object[temp[m].length];
			    System.arraycopy(temp[m], 0, re[row0 + m],
					     0, temp[m].length);
			}
		    }
		    else {
			re = temp;
		    }
		}
	    }
	    else if (JRLog.isAd()) {
		JRLog.print("Now, can not treat this object : " + child
				   + " in subreport columned(write)!");
	    }

	    // curRow is only moved when a child appends rows, so a child that adds nothing is recorded
	    // at the start of the last appended block.
	    int curRow = row + row0;

	    if (getInvisible(child)) {
		if ((objectType & 0x200) == 512) {
		    childVector.addElement(new int[] {curRow, col});
		}
	    }
	    else if ((objectType & 0x200) == 512
		     || child instanceof DSGroup) {
		childVector.addElement(new int[] {curRow, col});
	    }
	}

	// Background shapes are written only after every child has been laid out.
	for (int i = 0; i < backs.size(); i++) {
	    containsKey((DSShape)backs.elementAt(i), pCol);
	}

	// This pop must match the push above, because nested subreports recurse into this method and
	// share the stack.
	subReportVectors.pop();

	return re;
    }

    private Object[][] formulaInfo(DSSubReport subreport, int row, int col, int pCol)
	 throws JRStopEngineException
    {
	Object[][] re = null;
	List children = subreport.getChildren();
	int size = children.size();
	int row0 = 0;
	int col0;

	if (subReportVectors == null) {
	    subReportVectors = new Stack();
	}
	Vector childVector = new Vector();
	subReportVectors.push(childVector);
	int objectType;
	Vector backs = new Vector();
	boolean contains = excelFormular.hasSubSummary(subreport);

	// horizontal layout: the columns of each exported child are appended to the right
	for (int i = 0; i < size; i++) {
	    JRObjectResult child = (JRObjectResult)children.get(i);
	    child = getRealObject(child);
	    objectType = child.getObjectType();
	    if (contains)
		contains(child);

	    // col0 is the width of the grid before this child. It assumes every row of re is as long
	    // as re[0], which holds for grids built by functions.
	    col0 = 0;
	    if (re != null)
		col0 = re[0].length;

	    if (!isExport(child)) {
	    }
	    else if ((objectType & 0x200) == 512) {
		re = functions(re, getBodyFields((DSSection)child));
		if (contains) {
		    for (int m = 0; m < re.length; m++) {
			for (int n = col0; n < re[m].length; n++) {
			    if (re[m][n] instanceof JRObjectResult) {
				re[m][n] = (get((JRObjectResult)re[m][n],
						 row + pCol + m, col + n))
					   ? null
					   : re[m][n];
			    }
			}
		    }
		}
	    }
	    else if ((objectType & 0x10) == 16) {
		backs.addElement(child);
	    }
	    else if (objectType == 262177) {
		re = functions(re, getBodyFields((DSBody)child));
	    }
	    else if (child instanceof DSSubReport) {
		re = functions(re,
			       excelFormular((DSSubReport)child, row, col, pCol));
	    }
	    else if ((objectType & 0x20) == 32) {
		re = functions(re,
			       getBodyFields((DSContainer)child));
	    }
	    else if (JRLog.isAd()) {
		JRLog.print("Now, can not treat this object : " + child
				   + " in subreport columned(write)!");
	    }

	    // From here on col0 is the absolute sheet column where this child starts.
	    col0 = col + col0;

	    if (getInvisible(child)) {
		if ((objectType & 0x200) == 512) {
		    childVector.addElement(new int[] {row, col0});
		}
	    }
	    else if ((objectType & 0x200) == 512
		     || child instanceof DSGroup) {
		childVector.addElement(new int[] {row, col0});
	    }
	}

	for (int i = 0; i < backs.size(); i++) {
	    containsKey((DSShape)backs.elementAt(i), pCol);
	}

	subReportVectors.pop();

	return re;
    }

    /**
     * Appends temp to the right of re. The new block is as wide as the widest row of temp, and
     * short rows are padded with null. For example, re of 2x3 and temp with rows of width 2, 1, 2
     * give a 3x5 result, with temp starting at column 3.
     */
    private Object[][] functions(Object[][] re, Object[][] temp)
    {
	// A null or empty block leaves re unchanged; a null re is returned as null.
	if (temp == null || temp.length == 0) {
	    return re;
	}

	int col0 = -1;
	int row0;

	row0 = temp.length;
	for (int i = 0; i < row0; i++) {
	    if (col0 < temp[i].length) {
		col0 = temp[i].length;
	    }
	}

	if (re == null) {
	    Object[][] result = new Object[row0][col0];
	    for (int i = 0; i < row0; i++) {
		System.arraycopy(temp[i], 0, result[i], 0, temp[i].length);
	    }
	    return result;
	}

	int oldCol = re[0].length;
	row0 = re.length;
	if (temp.length > row0) {
            row0 = temp.length;
	}
	Object[][] result = new Object[row0][oldCol + col0];

	for (int i = 0; i < re.length; i++) {
	    System.arraycopy(re[i], 0, result[i], 0, re[i].length);
	}
	for (int i = 0; i < temp.length; i++) {
	    System.arraycopy(temp[i], 0, result[i], oldCol, temp[i].length);
	}

	return result;
    }

    private boolean get(JRObjectResult object, int row, int col)
	 throws JRStopEngineException {
	return excelFormular.treatSubSummary(object, row, col, sheetIndex);
    }

    /**
     * Appends object to the right of allObject. It can first drop columns that are empty in every
     * row, and with containsSum it blanks cells that were written as sub-summaries.
     */
    private Object[][] free(int row, int col, Object[][] allObject, Object[][] object, boolean hasEmptyCol,
			     boolean containsSum)
	 throws JRStopEngineException {
	int col0 = -1;
	int size = object.length;
	for (int i = 0; i < size; i++) {
	    if (col0 < object[i].length) {
		col0 = object[i].length;
	    }
	}

	Object[][] v = null;
	if (hasEmptyCol) {
	    // drop the columns that hold no object at all
	    boolean[] copy = new boolean[col0];
	    int beCol = 0;
	    for (int i = 0; i < col0; i++) {
		for (int j = 0; j < size; j++) {
		    try {
			if (object[j][i] != null) {
			    copy[i] = true;
			    beCol++;
			    break;
			}
		    }
		    catch (ArrayIndexOutOfBoundsException e) {
		    }
		}
	    }
	    if (beCol != col0) {
		Object[][] newO = new Object[size][beCol];
		int c = 0;
		for (int i = 0; i < col0; i++) {
		    if (copy[i]) {
			for (int j = 0; j < size; j++) {
			    newO[j][c] = object[j][i];
			}
			c++;
		    }
		}
		v = newO;
	    }
	    else {
		v = object;
	    }
	}
	else {
	    v = object;
	}

	size = v.length;
	col0 = 0;
	for (int i = 0; i < size; i++) {
	    int colSize = v[i].length;
	    if (colSize > col0) {
		col0 = colSize;
	    }
	}
	int oldCol = allObject == null ? 0 : allObject[0].length;
	int oldRow = allObject == null ? 0 : allObject.length;
	// The result has as many rows as the taller of the two grids, and rows missing on either side
	// stay null.
	Object[][] re = new Object[size > oldRow ? size : oldRow][col0 + oldCol];

	for (int i = 0; i < oldRow; i++) {
	    System.arraycopy(allObject[i], 0, re[i], 0, allObject[i].length);
	}
	for (int i = 0; i < size; i++) {
	    if (containsSum) {
		for (int n = 0; n < col0; n++) {
		    boolean contains = true;
		    if (v[i][n] instanceof JRObjectResult)
			contains = !get((JRObjectResult)v[i][n], row + i, col
					+ n);
		    if (contains) {
			re[i][oldCol + n] = v[i][n];
		    }
		    else {
			re[i][oldCol + n] = null;
		    }
		}
	    }
	    else {
		System.arraycopy(v[i], 0, re[i], oldCol, v[i].length);
	    }
	}

	return re;
    }

    /**
     * Lays the crosstab fields out on a grid. Each row is filled in column order, and a cell whose
     * column is at or left of the next free slot goes into that slot.
     */
    private JRObjectResult[][] getAbsolutePath(DSCrossTab crossTab)
    {
	int rowheight = 13653;
	List children = crossTab.getChildren();
	int size = children.size();

	// calculate the real cordinates of all cells
	// for further use
	rowCells = new CellRow(1024);
	colCells = new CellCol(1024);
	for (int i = 0; i < size; i++) {
	    JRObjectResult object = (JRObjectResult)children.get(i);
	    if (object instanceof DSField) {
		DSField fieldResult = (DSField)object;
		Cell cell = new Cell(0,
				     fieldResult.getX(),
				     fieldResult.getY(),
                                     fieldResult.getWidth(),
                                     rowheight,
                                     fieldResult);
		rowCells.insert(cell);
		colCells.insert(cell);
	    }
	}

	maxRowCells = 0; // the most cells placed in one row

	TableRow tablerow = new TableRow(1024);
	TableCol tablecol = new TableCol(16);

	// Draining the sorted sets builds the row and column groups; both sets are released
	// afterwards.
	while (rowCells.length > 0) {
	    Cell cell = rowCells.getCell(0);
	    rowCells.delete(0);
	    tablerow.add(getRecord(cell));
	}
	rowCells.removeAll();
	rowCells = null;

	while (colCells.length > 0) {
	    Cell cell = colCells.col[0];
	    colCells.delete(0);
	    tablecol.add(getCurrentCommunicator(cell));
	}

	colCells.removeAll();
	colCells = null;

	JRObjectResult[][] absCells =
				  new JRObjectResult[tablerow.length][tablecol.length];

	for (int i = 0; i < tablerow.length; i++) {
	    CellRow row = tablerow.row[i];
	    int flagCol = 0;

	    for (int j = 0; j < row.length; j++) {
		Cell cell0 = row.getCell(j);
		Cell lastCell = emptyCell;

		for (int m = 0; m < tablecol.length && lastCell.equals(emptyCell);
		     m++) {
		    CellCol column = tablecol.cellcol[m];
		    lastCell = emptyCell;

		    for (int n = 0; n < column.length; n++) {
			Cell cell1 = column.col[n];
			if (cell0.equals(cell1)) {
			    lastCell = cell1;
			    if (m <= flagCol) {
				try {
				    // A full row array is doubled before the next cell is stored.
				    if (flagCol == absCells[i].length) {
					JRObjectResult[] newArray = new JRObjectResult[absCells
					    [i].length + absCells[i].length];
					System.arraycopy(absCells[i], 0,
							 newArray, 0,
							 absCells[i].length);
					absCells[i] = newArray;
				    }

					   absCells[i][flagCol++] =
							    (JRVisiableResult)lastCell.obj;
				}
				catch (Exception e) {
					   if (JRLog.isError(2)) {
					       JRLog.error(2, e);
					   }
					   if (listeners != null) {
					       for (int d = 0; d <
						    listeners.length; d++) {
						   listeners[d].noteError(Thread.
                                                    currentThread(),
                                                    e,
                                                    0, "");
					       }
					   }
				}
			    }
			    else {
				// A cell whose column is right of the next free slot keeps its column, and later
				// cells in the row continue after it.
				absCells[i][m] =
				      (JRVisiableResult)lastCell.obj;
				flagCol = m;
				flagCol++;
			    }
			    // The matched cell is removed from its column so it can't be matched again for a
			    // later cell.
			    tablecol.cellcol[m].delete(n);
			    break;
                        }
		    }
                }
	    }

	    // maxRowCells ends as the largest number of slots used by any row.
	    maxRowCells = maxRowCells > flagCol ? maxRowCells : flagCol;
	}

	return absCells;
    }
}
