package jet.export.excel.v7x;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.datastream.DSBody;
import jet.datastream.DSContainer;
import jet.datastream.DSTableCell;
import jet.datastream.DSTableObject;
import jet.datastream.DSTableRow;
import jet.datastream.DSTabularCell;
import jet.datastream.DSTemplatible;
import jet.datastream.JRObjectResult;
import jet.datastream.JRVisiableResult;

class ColumnedXls extends ExportToXls1
{

	/**
	 * Lays down the block of each non-group row. The start index begins at level + x and moves on
	 * by each block's length, so a block of 3 at index 0 puts the next block at 3. The
	 * "Horizontal" property must hold a Boolean.
	 */
	private Object[][] asNotOneObject(DSTableObject export, int x, int y, int level)
			throws JRStopEngineException
	{
		List lst = export.getChildren();
		DSTemplatible container = export.getTemplate();
		addShapes.clear();
		// rs must hold a Short for every cell's (x, width) pair, or black() fails when unboxing
		// it.
		Hashtable rs = (Hashtable) addReportLink.get(container);
		boolean bool = ((Boolean) export.getPropertyByName("Horizontal").getObject()).booleanValue();
		int size = lst.size();
		boolean addLevel = false;
		Object[][] superObj = null;

		addLevel = excelFormular.hasSubSummary(export);

		int startx = level + x;
		int starty = y;
		for (int i = 0; i < size; i++)
		{
			JRObjectResult result = (JRObjectResult) lst.get(i);
			// Group results only feed the sub-summary, and only when the table has one. They never
			// add to the returned grid.
			if (isGroup(result))
			{
				if (addLevel)
				{
					contains(result);
				}
			}
			else
			{
				if (excelFormular.hasSubSummary(export))
				{
				}
				DSTableRow cloneRow = (DSTableRow) result;
				Object[][] obj = black(cloneRow, rs);
				if (obj != null)
				{
					superObj = addObject(startx, starty, superObj, obj, false, addLevel, bool, export);
					startx = startx + obj.length;
				}
			}
		}
		return superObj;
	}

	/**
	 * Joins the blocks of a row's cells side by side. Each cell's block starts at the column
	 * offset that rs gives for its (x, width). Returns null when no cell has content.
	 */
	private Object[][] black(DSTableRow row, Hashtable rs)
	{
		Object[][] superObj = null;
		List list = row.getChildren();
		for (int i = 0; i < list.size(); i++)
		{
			DSTableCell cell = (DSTableCell) list.get(i);
			short returnValue = ((Short) rs.get(new PDI(cell.getX(), cell.getWidth()))).shortValue();
			Object[][] obj = booleanValue(cell);
			superObj = bookmarks(superObj, obj, returnValue);
		}
		return superObj;
	}

	/**
	 * Copies obj in with its second index starting at columns. The result is as high as the taller
	 * input and columns plus obj's widest row wide: superObj 2x3, obj 3x2 and columns 3 give 3x5.
	 * A null side returns the other as is.
	 */
	private Object[][] bookmarks(Object[][] superObj, Object[][] obj, short columns)
	{
		if (superObj == null)
			return obj;
		if (obj == null)
			return superObj;
		int width = 0;
		for (int i = 0; i < obj.length; i++)
		{
			if (obj[i].length > width)
				width = obj[i].length;
		}
		Object[][] objx = new Object[superObj.length > obj.length ? superObj.length : obj.length][columns + width];
		for (int i = 0; i < superObj.length; i++)
		{
			for (int j = 0; j < superObj[i].length; j++)
			{
				objx[i][j] = superObj[i][j];
			}
		}

		for (int i = 0; i < obj.length; i++)
		{
			for (int j = 0; j < obj[i].length; j++)
				objx[i][j + columns] = obj[i][j];
		}
		return objx;
	}

	/**
	 * Places a cell's children in a grid, with getField() as the first index and getExcelBufSize()
	 * as the second. Returns null for a cell with no children.
	 */
	private Object[][] booleanValue(DSTableCell cell)
	{
		List list = cell.getChildren();
		Object[][] object = null;
		if (list.size() == 0)
			return null;
		int x = -1;
		int y = -1;
		Hashtable hash = new Hashtable();
		for (int i = 0; i < list.size(); i++)
		{
			JRObjectResult result = (JRObjectResult) list.get(i);
			int type = result.getObjectType();
			int x1 = 0;
			int y1 = 0;
			// Types matching neither test are left out of the map but count as position 0, so the
			// grid is at least 1x1.
			if ((type & 0x100) == 0x100)
			{
				y1 = getExcelBufSize(result);
				x1 = getField(result);
				hash.put(result, new PDI(x1, y1));
			}
			else if ((type & 0x80) == 0x80 || type == 71)
			{
				y1 = getExcelBufSize(result);
				x1 = getField(result);
				hash.put(result, new PDI(x1, y1));

				// For these types the spans from error() and equalsIgnoreCase() only enlarge the
				// grid. The object stays at its start position.
				y1 += error(result);
				x1 += equalsIgnoreCase(result);
			}
			if (x1 > x)
				x = x1;
			if (y1 > y)
				y = y1;
		}
		if (x == -1 || y == -1)
			return null;
		// The grid is sized one past the largest index, so a child at (2, 4) gives a 3x5 grid.
		object = new Object[x + 1][y + 1];
		for (Enumeration e = hash.keys(); e.hasMoreElements();)
		{
			Object oblect = e.nextElement();
			PDI spans = (PDI) hash.get(oblect);
			object[spans.p][spans.d] = oblect;
		}
		return object;
	}

	private int beforeSum;

	private int addFormula = -1;

	private DSTemplatible addObject = null;

	private Hashtable addReportLink;

	private Hashtable addShapes;

	private void clear(DSBody band_body) throws IOException, JRStopEngineException
	{

		elements(getBodyFields(band_body));
	}
	
	private Object[][] arraycopy(DSTabularCell obj)throws JRStopEngineException{
			return addFormula(obj, 0, false, false);
	}

	class PDI
	{

		int p;

		int d;

		public PDI(int p, int d)
		{
			this.p = p;
			this.d = d;
		}

		/**
		 * Two keys are equal when both p and d match.
		 */
		public boolean equals(Object obj)
		{
			if (obj instanceof PDI)
			{
				PDI columnKey = (PDI) obj;
				if (columnKey.p == p && columnKey.d == d)
					return true;
				return false;
			}
			return false;
		}

		public int hashCode()
		{
			// Every PDI hashes to 0, so Hashtable lookups rest on equals() alone.
			return 0;
		}

	}

	// Places obj into array at row x, column y, enlarging the array where obj needs more room.
	private Object[] adjustString(Object[][] array, int x, int y, Object[][] obj, int join_number,
			int join_columns, int export_columns) {
		// Slot 0 of the result holds the grid. Slot 1 holds {extra rows, obj width minus one,
		// join_columns, export_columns}, with the last two as passed in, not as updated below.
		Object[] retArray = new Object[2];
		int[] parameters = new int[]{0,0,join_columns,export_columns};
		retArray[1] = parameters;
		if(obj == null){
			retArray[0] = array;
			return retArray;
		}
		// A 1x1 obj overwrites array[x][y] without resizing.
		if(obj.length == 1 && obj[0].length == 1){
			array[x][y] = obj[0][0];
			retArray[0] = array;
			return retArray;
		}
		int join_contain = obj.length - 1;
		int columns = obj[0].length - 1;
		
		int expandValue = 0;
		int expandColumnValue = 0;
		
		// Rows x to x+join_number are already reserved, so only the rows obj needs beyond them are
		// added. An obj 3 rows high with join_number 1 adds 1 row.
		if(join_number < join_contain){
			expandValue = join_contain - join_number;
			parameters[0] = expandValue;
		}

		parameters[1] = columns;
		
		// compute.
		join_columns = join_columns + columns;
		// The grid widens only by what exceeds export_columns. join_columns 4 plus an obj 3 wide
		// gives 6, so export_columns 5 adds one column.
		if(join_columns > export_columns){
			expandColumnValue = join_columns - export_columns;
			export_columns = join_columns;
		}
		Object[][] newArray = new Object[array.length + expandValue][array[0].length + expandColumnValue];
		int index_x_array = 0;
		int index_y_array = 0;
		int index_x_obj = 0;
		int index_y_obj = 0;
		// copy else first object from array.
		for(;index_x_array < x;index_x_array++){
			System.arraycopy(array[index_x_array], index_y_array, newArray[index_x_array], index_y_array, array[index_x_array].length);
		}
		// Rows after the joined range move down by expandValue.
		index_x_array = x + join_number +1;
		for(;index_x_array < array.length;index_x_array++){
			System.arraycopy(array[index_x_array], index_y_array, newArray[index_x_array+expandValue], index_y_array, array[index_x_array].length);
		}
		// This runs once; the break ends it.
		for(;;){
			for(;index_x_obj < obj.length;index_x_obj++){
				// In the first row, cells to the right of y shift right by columns so that obj's
				// row fits between them.
				if(index_x_obj == 0){
					// in fact ---(index_x_obj+x) is equal to x
					// in fact ---(index_y_obj+y) is equal to y
					if(y != 0)
						System.arraycopy(array[index_x_obj+x], index_y_obj, newArray[index_x_obj+x], index_y_obj, y);
					if(array[index_x_obj+x].length-y-1>0)
					System.arraycopy(array[index_x_obj+x], index_y_obj+y+1, newArray[index_x_obj+x], index_y_obj+y+1+columns, array[index_x_obj+x].length-y-1);
				}else if(index_x_obj <= join_number){
					if(array[index_x_obj+x].length < y + 1){
						int minLength = y + 1;
					}
					if(y != 0)
						System.arraycopy(array[index_x_obj+x], index_y_obj, newArray[index_x_obj+x], index_y_obj, array[index_x_obj+x].length);
				}
				// obj's row overwrites from column y, after the row's old cells have been copied.
				System.arraycopy(obj[index_x_obj], index_y_obj, newArray[index_x_obj+x], index_y_obj+y, obj[index_x_obj].length);
			}
			// copy the joined rows that lie below obj.
			for(index_x_array = index_x_obj + x;index_x_array < x + join_number + 1;index_x_array++){
				System.arraycopy(array[index_x_array], 0, newArray[index_x_array], 0, array[index_x_array].length);
			}
			break;
		}
		join_number = join_number + expandValue;
		retArray[0] = newArray;
		return retArray;
	}


	/**
	 *  Groups the containers by y; rows are sorted by y, each row by x.
	 *
	 */
	private Object[][] append(List list) {
		// Null or empty input gives null.
		if(list == null || list.size()==0)
			return null;
		int size = list.size();
		int yMax = 1;
		Hashtable y = new Hashtable(5);
		Object object = null;
		int[] yArray = new int[size];
		for(int i=0;i<size;i++)
			yArray[i] = Integer.MAX_VALUE;
		for(int i=0;i<size;i++){
			DSContainer child = (DSContainer) list.get(i);
			int currentY = child.getY();
			// Groups are keyed by the string form of y. A single child stays stored as itself; two
			// or more become a Vector.
			String key = "" + currentY;
			if(!y.containsKey(key)){
				y.put(key, child);
				for(int j=0;j<size;j++){
					if(currentY < yArray[j]){
						System.arraycopy(yArray, j, yArray, j+1, size-j-1);
						yArray[j] = currentY;
						break;
					}
				}
			}else{
				object = y.get(key);
				if(object instanceof Vector){
					Vector vect = (Vector) object;
					if(yMax < vect.size()+1){
						yMax = vect.size()+1;
					}
					int yOne = 0;
					// A child goes before the first entry with a larger x, or with an equal x and
					// a larger area. So within a row, x ascends and equal x puts the smaller area
					// first.
					for(yOne=0;yOne<vect.size();yOne++){
						DSContainer currentContainer = (DSContainer) vect.get(yOne);
						if(currentContainer.getX() > child.getX()){
							vect.add(yOne,child);
							break;
						}else if(currentContainer.getX() == child.getX()){
							if(child.getWidth()*child.getHeight() < currentContainer.getHeight() * currentContainer.getWidth()){
								vect.add(yOne,child);
								break;
							}
						}
					}
					if(yOne == vect.size())
						vect.add(child);
					y.put(key,vect);
				}else{
					Vector vectNew = new Vector(2);
					DSContainer container = (DSContainer) object;
					int ax = container.getX();
					int bx = child.getX();
					// This uses the same order: by x, then the smaller area first.
					if(ax < bx){
						vectNew.add(container);
						vectNew.add(child);
					}else if(bx < ax){
						vectNew.add(child);
						vectNew.add(container);
					}else if(child.getWidth() * child.getHeight() > container.getHeight() * container.getWidth()){
						vectNew.add(container);
						vectNew.add(child);
					}else{
						vectNew.add(child);
						vectNew.add(container);
					}
					yMax = 2;
					y.put(key, vectNew);
				}
			}
		}
		// One row per distinct y, as wide as the longest group.
		Object[][] equalArray = new Object[y.size()][yMax];
		for(int i=0;i<yArray.length;i++){
			int index = yArray[i];
			String key = "" + index;
			// Stops at the first sentinel slot, after the last distinct y.
			if(!y.containsKey(key))
				break;
			object = y.get(key);
			if(object instanceof Vector){
				Vector vect = (Vector) object;
				for(int j=0;j<vect.size();j++){
					equalArray[i][j] = vect.get(j);
				}
			}else{
				equalArray[i][0] = object;
			}
		}
		return equalArray;
	}

	/**
	 * Tries the row-by-row layout first. On JRStopEngineException it falls back to a grid built
	 * from cell positions.
	 */
	private Object[][] calculateColor(DSTableObject export)
    {
        try
        {
            return asNotOneObject(export, 0, 0, 0);
        }
        catch(JRStopEngineException e)
        {
            e.printStackTrace();
        }

        // fall back to a layout built from the positions of the cells.
        List lst = export.getChildren();
        Object superObj[][] = null;
        ArrayList xLst = new ArrayList();
        ArrayList yLst = new ArrayList();
        ArrayList exportLst = new ArrayList();
        Hashtable xHash = new Hashtable();
        Hashtable yHash = new Hashtable();
        boolean bool = ((Boolean)export.getPropertyByName("Horizontal").getObject()).booleanValue();
        int size = lst.size();
        boolean addLevel = excelFormular.hasSubSummary(export);
        for(int i = 0; i < size; i++)
        {
            JRObjectResult result = (JRObjectResult)lst.get(i);
            if(isGroup(result))
            {
                if(addLevel)
                {
                    contains(result);
                }
            } else
            {
                DSTableRow cloneRow = (DSTableRow)lst.get(i);
                if(!isExport(cloneRow))
                    continue;
                List cells = cloneRow.getChildren();
                for(int ii = 0; ii < cells.size(); ii++)
                {
                    DSTableCell cell = (DSTableCell)cells.get(ii);
                    if(!isExport(cell))
                        continue;
                    int x;
                    int y;
                    // Horizontal tables take the column from the row's x and the row from the
                    // cell's y. Others take the row from the row's y and the column from the
                    // cell's x.
                    if(bool)
                    {
                        x = (int)((JRVisiableResult)cell.getParent()).getX();
                        y = (int)cell.getY();
                    } else
                    {
                        y = (int)((JRVisiableResult)cell.getParent()).getY();
                        x = (int)cell.getX();
                    }
                    Integer X = new Integer(x);
                    Integer Y = new Integer(y);
                    CRInfor XName = (CRInfor)xHash.get(X);
                    CRInfor YName = (CRInfor)yHash.get(Y);
                    if(XName == null)
                    {
                        XName = new CRInfor();
                        xHash.put(X, XName);
                    }
                    if(YName == null)
                    {
                        YName = new CRInfor();
                        yHash.put(Y, YName);
                    }
                    // Only cells with exported children enter exportLst and the coordinate lists.
                    // The CRInfor created above stays in the maps either way.
                    if(cell(cell, XName, YName))
                    {
                        exportLst.add(cell);
                        if(!xLst.contains(X))
                            xLst.add(X);
                        if(!yLst.contains(Y))
                            yLst.add(Y);
                    }
                }

            }
        }

        int colnumber = xLst.size();
        int rowCount = yLst.size();
        int m = 0;
        int xValues[] = new int[colnumber];
        int yValues[] = new int[rowCount];
        if(xLst.size() > 0)
        {
            // Insertion sort of the distinct x values into ascending order.
            for(int ii = 0; ii < xLst.size(); ii++)
            {
                int x0 = ((Integer)xLst.get(ii)).intValue();
                int insert = 0;
                do
                {
                    if(insert >= m)
                        break;
                    if(xValues[insert] == -1 || xValues[insert] > x0)
                        break;
                    insert++;
                } while(true);
                System.arraycopy(xValues, insert, xValues, insert + 1, m - insert);
                xValues[insert] = x0;
                m++;
            }

        }
        m = 0;
        if(yLst.size() > 0)
        {
            for(int i = 0; i < yLst.size(); i++)
            {
                int y00 = ((Integer)yLst.get(i)).intValue();
                int insert = 0;
                do
                {
                    if(insert >= m)
                        break;
                    if(yValues[insert] == -1 || yValues[insert] > y00)
                        break;
                    insert++;
                } while(true);
                System.arraycopy(yValues, insert, yValues, insert + 1, m - insert);
                yValues[insert] = y00;
                m++;
            }

        }
        Hashtable xRMap = new Hashtable(xValues.length);
        Hashtable yRMap = new Hashtable(yValues.length);
        int xIndex = 0;
        // Each coordinate starts at the sum of maxLevel over all smaller coordinates, so levels 2
        // and 3 give starts 0 and 2 and a width of 5.
        for(int i = 0; i < xValues.length; i++)
        {
            Integer x0 = new Integer(xValues[i]);
            CRInfor XName = (CRInfor)xHash.get(x0);
            if(XName == null)
                continue;
            xRMap.put(x0, new Integer(xIndex));
            // computeIndexes() runs only after every cell has added its spans, and before
            // indexOf() is used below.
            XName.computeIndexes();
            xIndex += XName.maxLevel;
        }

        int yIndex = 0;
        for(int i = 0; i < yValues.length; i++)
        {
            Integer y0 = new Integer(yValues[i]);
            CRInfor YName = (CRInfor)yHash.get(y0);
            if(YName == null)
                continue;
            yRMap.put(y0, new Integer(yIndex));
            YName.computeIndexes();
            yIndex += YName.maxLevel;
        }

        superObj = new Object[yIndex][xIndex];
        int xIdx = 0;
        for(int i = 0; i < exportLst.size(); i++)
        {
            DSTableCell cell = (DSTableCell)exportLst.get(i);
            int x;
            int y;
            if(bool)
            {
                x = (int)((JRVisiableResult)cell.getParent()).getX();
                y = (int)cell.getY();
            } else
            {
                y = (int)((JRVisiableResult)cell.getParent()).getY();
                x = (int)cell.getX();
            }
            Integer X = new Integer(x);
            Integer Y = new Integer(y);
            CRInfor XName = (CRInfor)xHash.get(X);
            CRInfor YName = (CRInfor)yHash.get(Y);
            xIdx = ((Integer)xRMap.get(X)).intValue();
            int yIdx = ((Integer)yRMap.get(Y)).intValue();
            lst = cell.getChildren();
            for(int ii = 0; ii < lst.size(); ii++)
            {
                JRObjectResult result = (JRObjectResult)lst.get(ii);
                if(!isExport(result))
                    continue;
                JRVisiableResult ee = (JRVisiableResult)result;
                // A child lands at its cell's start index plus the sub-index of its own (y,
                // height) and (x, width).
                int ySub = YName.indexOf(new PDI((int)ee.getY(), (int)ee.getHeight()));
                int xSub = XName.indexOf(new PDI((int)ee.getX(), (int)ee.getWidth()));
                superObj[yIdx + ySub][xIdx + xSub] = ee;
            }

        }

        return superObj;
    }

	/*
	 * Collects the column and row spans of the cell's exported children.
	 */
	private boolean cell(DSTableCell cell, CRInfor xName, CRInfor yName)
    {
        // Null or empty children, or a single child that is not exported, return false and add
        // nothing.
        List lst = cell.getChildren();
        xName.endCollecting();
        yName.endCollecting();
        if(lst != null)
        {
            int size = lst.size();
            if(size == 0)
                return false;
            JRVisiableResult ee;
            if(size == 1)
                if(isExport((JRObjectResult)lst.get(0)))
                {
                    ee = (JRVisiableResult)lst.get(0);
                    int x = (int)ee.getX();
                    int y = (int)ee.getY();
                    int width = (int)ee.getWidth();
                    int height = (int)ee.getHeight();
                    xName.add(new PDI(x, width), 1);
                    yName.add(new PDI(y, height), 1);
                    return true;
                } else
                {
                    return false;
                }
            // These maps collect the distinct (y, height) and (x, width) pairs among exported
            // children, keyed as "p*d" strings.
            Vector objs = new Vector(size);
            Hashtable xHashMap = new Hashtable(size);
            Hashtable yHashMap = new Hashtable(size);
            for(int i = 0; i < size; i++)
            {
                JRObjectResult result = (JRObjectResult)lst.get(i);
                if(!isExport(result))
                    continue;
                ee = (JRVisiableResult)result;
                int x = (int)ee.getX();
                int y = (int)ee.getY();
                int width = (int)ee.getWidth();
                int height = (int)ee.getHeight();
                StringBuffer buf = new StringBuffer();
                buf.append(y).append("*").append(height);
                String yKey = buf.toString();
                buf = new StringBuffer();
                buf.append(x).append("*").append(width);
                String xKey = buf.toString();
                objs.add(ee);
                if(yHashMap.get(yKey) == null)
                    yHashMap.put(yKey, new PDI(y, height));
                if(xHashMap.get(xKey) == null)
                    xHashMap.put(xKey, new PDI(x, width));
            }

            // maxColumn counts bands of y pairs, and maxRow counts bands of x pairs.
            int maxColumn = cellcol(yHashMap);
            int maxRow = cellcol(xHashMap);
            yHashMap.clear();
            yHashMap = null;
            xHashMap.clear();
            xHashMap = null;
            for(int i = 0; i < objs.size(); i++)
            {
                JRVisiableResult currentObj = (JRVisiableResult)objs.get(i);
                int x = (int)currentObj.getX();
                int y = (int)currentObj.getY();
                int width = (int)currentObj.getWidth();
                int height = (int)currentObj.getHeight();
                // The first child carries the band counts. Later children are added only along an
                // axis with more than one band.
                if(i == 0)
                {
                    xName.add(new PDI(x, width), maxRow);
                    yName.add(new PDI(y, height), maxColumn);
                    continue;
                }
                if(maxColumn > 1)
                    yName.add(new PDI(y, height));
                if(maxRow > 1)
                    xName.add(new PDI(x, width));
            }

            return true;
        } else
        {
            return false;
        }
    }

	/**
	 * Sorts pairs by p, with ties putting the larger d first, then counts bands. A pair opens a
	 * new band once its p reaches p + d/2 of the pair that opened the current band. For (0,10),
	 * (3,4), (12,6): 3 stays in band 0 under midpoint 5, 12 opens band 1, and the result is 2. An
	 * empty map gives 0.
	 */
	private int cellcol(Hashtable xHashMap)
    {
        if(xHashMap.size() == 0)
            return 0;
        PDI xIndexes[] = new PDI[xHashMap.size()];
        int size = 0;
        for(Enumeration e = xHashMap.elements(); e.hasMoreElements();)
        {
            PDI currentKey = (PDI)e.nextElement();
            int i = 0;
            do
            {
                if(i >= size)
                    break;
                if(currentKey.p < xIndexes[i].p || currentKey.p == xIndexes[i].p && currentKey.d > xIndexes[i].d)
                    break;
                i++;
            } while(true);
            System.arraycopy(xIndexes, i, xIndexes, i + 1, size - i);
            xIndexes[i] = currentKey;
            size++;
        }

        int middle = xIndexes[0].p + xIndexes[0].d / 2;
        int xRowCount = 0;
        // The map is rewritten to "p*d" → band index; cell() clears it right after reading the
        // count.
        xHashMap.clear();
        xHashMap.put(checkStop(xIndexes[0]), new Integer(xRowCount));
        for(int i = 0; i < size; i++)
            if(xIndexes[i].p < middle)
            {
                xHashMap.put(checkStop(xIndexes[i]), new Integer(xRowCount));
            } else
            {
                xHashMap.put(checkStop(xIndexes[i]), new Integer(++xRowCount));
                middle = xIndexes[i].p + xIndexes[i].d / 2;
            }

        return xRowCount + 1;
    }

	/**
	 * This builds the same "p*d" key format that cell() uses.
	 */
	private String checkStop(PDI columnKey)
    {
        StringBuffer buf = new StringBuffer();
        buf.append(columnKey.p).append("*").append(columnKey.d);
        return buf.toString();
    }

	private void contains(JRObjectResult result)
    {
        excelFormular.getSubRSum(result);
    }
	private void col(JRObjectResult obj) throws IOException
    {
        excelFormular.getSummary(obj, this.sheetIndex);
    }
}
