package jet.export.excel.v7x;

import com.mirevo.util.JRLog;
import guitools.toolkit.Unit;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.datastream.DSContainer;
import jet.datastream.DSCrossTab;
import jet.datastream.DSField;
import jet.datastream.DSParagraph;
import jet.datastream.DSSection;
import jet.datastream.DSSubReport;
import jet.datastream.DSTableObject;
import jet.datastream.DSTabular;
import jet.datastream.JRObjectResult;
import jet.util.Propertiable;

class ColumnedXls extends ExportToXls1
{
    /**
     * Passed unchanged to the nested subreport and table builders.
     */
    private int bodyLevel;
    private int upperLimit = Integer.MAX_VALUE;
    private boolean enabled = true;

    /**
     * getBodyFields uses a local array of the same name, so that method never writes this field.
     */
    private int[] columnSpans;

    /**
     * Lays the children of the container out in a grid of rows and columns. Objects sharing a cell
     * are spread over extra rows and columns, and nested containers are expanded in place.
     */
    private Object[][] getBodyFields(DSContainer container)
        throws JRStopEngineException
    {
        int maxRow = 0;
        int maxColumn = 0;
        int row = -1;
        int column = -1;

        Vector exportObjects = new Vector();
        List children = container.getChildren();

        // objects that are expanded after the grid is built, ordered by row and column, with their locations
        Vector remainObjects = new Vector(5);
        Hashtable hashtable = new Hashtable(5);

        for (int index = 0; index < children.size(); index++)
        {
            JRObjectResult realObject = getRealObject((JRObjectResult)children.get(index));
            int objectType = realObject.getObjectType();
            boolean exported = true;
            if (isExport(realObject))
            {
                // Objects with bit 0x20 set are expanded after the grid is built, except types 36
                // and 40, which are placed as single cells.
                if ((objectType & 0x20) == 32)
                {
                    switch (objectType)
                    {
                        case 33:
                        case 34:
                        case 37:
                        case 45:
                        case 46:
                        case 262178:
                        case 262179:
                        case 262181:
                        case 262183:
                            row = getRow(realObject);
                            column = getColumn(realObject);

                            if ((row>=0) && (column>=0))
                            {
                                int pos=0;
                                // Insertion keeps remainObjects ordered by row, then column. An
                                // object at the same row and column as one already present goes
                                // after it, keeping child order.
                                for (pos=0;pos<remainObjects.size();pos++)
                                {
                                    JRObjectResult obj = (JRObjectResult)remainObjects.elementAt(pos);
                                    int obj_row=getRow(obj);
                                    int obj_column=getColumn(obj);

                                    if (row<obj_row)
                                    {
                                        remainObjects.insertElementAt(realObject,pos);
                                        break;
                                    }
                                    else if ((obj_row==row) && (column<obj_column))
                                    {
                                        remainObjects.insertElementAt(realObject,pos);
                                        break;
                                    }
                                }
                                if (pos==remainObjects.size())
                                    remainObjects.addElement(realObject);
                                // The position is stored apart from the object because it changes
                                // as the grid is regrouped and expanded.
                                hashtable.put(realObject,new int[]{row,column});
                            }
                            else
                            {
                                if (JRLog.isError(2))
                                {
                                    JRLog.error(2, 2402309, "" + objectType);
                                    JRLog.error(2, 2402310, "" + (row+1) + " * " + (column+1));
                                }
                                exported = false;
                            }
                            break;
                        case 36:
                        case 40:
                            row = getRow(realObject);
                            column = getColumn(realObject);
                            break;
                        default:
                            if (JRLog.isAd())
                                JRLog.print("Now can not export to this object to excel! object type is : " + objectType);
                            break;
                    }
                }
                else
                {
                    // Sections are expanded after the grid is built, like the containers above.
                    if ((objectType & 0x200) == 512)
                    {
                        row = getRow(realObject);
                        column = getColumn(realObject);

                        if ((row<0) || (column<0))
                        {
                            if (JRLog.isError(2))
                            {
                                JRLog.error(2, 2402309, "" + objectType);
                                JRLog.error(2, 2402310, "" + (row+1) + " * " + (column+1));
                            }
                            break;
                        }

                        int pos=0;
                        for (pos=0;pos<remainObjects.size();pos++)
                        {
                            JRObjectResult obj = (JRObjectResult)remainObjects.elementAt(pos);
                            int obj_row=getRow(obj);
                            int obj_column=getColumn(obj);

                            if (row<obj_row)
                            {
                                remainObjects.insertElementAt(realObject,pos);
                                break;
                            }
                            else if ((obj_row==row) && (column<obj_column))
                            {
                                remainObjects.insertElementAt(realObject,pos);
                                break;
                            }
                        }
                        if (pos==remainObjects.size())
                            remainObjects.addElement(realObject);
                        hashtable.put(realObject,new int[]{row,column});
                    }
                    else if ((objectType & 0x40) == 64)
                    {
                        if (objectType == 71)
                        {
                            int spanColumn = getColumn(realObject);
                            int spanRow = getRow(realObject);
                            // Type 71 here and the 0x80 branch below derive row and column from
                            // the span, which only enlarges the grid. The object itself is still
                            // placed at getRow and getColumn. Example: column 2 with column span
                            // offset 3 reserves up to column 6, and row 4 with row span offset 2
                            // reserves up to row 5.
                            column = spanColumn + (getColSpanOffset(realObject) + 1);
                            row = spanRow + (getRowSpanOffset(realObject) - 1);
                        }
                    }
                    else if ((objectType & 0x80) == 128)
                    {
                        int spanColumn = getColumn(realObject);
                        int spanRow = getRow(realObject);
                        column = spanColumn + getColSpanOffset(realObject);
                        row = spanRow + (getRowSpanOffset(realObject) - 1);
                    }else
                        if ((objectType & 0x100) == 256){
                                // A field with start line -1 is left out of the grid.
                                if (((DSField)realObject).getStartLine()!=-1)
                                {
                                    row=getRow(realObject);
                                    column=getColumn(realObject);
                                }
                                else
                                {
                                    exported = false;
                                }
                        }else
                            if (objectType == 4096)
                            {
                                row = getRow(realObject);
                                column = getColumn(realObject);
                            }else if (realObject.getPropertyByName("RowIndex") != null)
                            {
                                row = getRow(realObject);
                                column = getColumn(realObject);
                            }
                            else
                            {
                                exported = false;
                            }
                }
            }
            else
            {
                exported = false;
            }
            // Every exported object widens the grid to its row and column, including the
            // span-derived values above.
            if (exported)
            {
                if (row > maxRow) {
                    maxRow = row;
                }
                if (column > maxColumn) {
                    maxColumn = column;
                }
                exportObjects.addElement(realObject);
            }
        }
        // maxRow and maxColumn start at 0 and only grow, so even an empty container yields a 1x1
        // grid holding null.
        if ( (maxRow < 0) || (maxColumn < 0))
            return null;

        int rowCount = maxRow + 1;
        int columnCount = maxColumn + 1;
        Object[][] grid = new Object[rowCount][columnCount];
        boolean hasDuplicate=false;
        for (int pos = 0; pos < exportObjects.size(); pos++)
        {
            JRObjectResult result = (JRObjectResult)exportObjects.elementAt(pos);
            int objRow = getRow(result);
            int objColumn = getColumn(result);
            if ((objRow>=0) && (objColumn>=0))
            {
                // Objects sharing a cell are collected into a Vector in child order. The first
                // object stays unwrapped until a second one arrives.
                if (grid[objRow][objColumn] == null) {
                    grid[objRow][objColumn] = result;
                } else
                {
                    hasDuplicate = true;

                    if ((grid[objRow][objColumn] instanceof Vector))
                    {
                        Vector cellObjects = (Vector)grid[objRow][objColumn];
                        cellObjects.addElement(result);
                        grid[objRow][objColumn] = cellObjects;
                    }
                    else
                    {
                        Vector cellObjects = new Vector();

                        cellObjects.addElement(grid[objRow][objColumn]);
                        cellObjects.addElement(result);
                        grid[objRow][objColumn] = cellObjects;
                    }
                }
            }
            else
            {
                if (JRLog.isError(2))
                {
                    JRLog.error(2, 2402309, "" + result.getObjectType());
                    JRLog.error(2, 2402310, "" + (objRow+1) + " * " + (objColumn+1));
                }
            }
        }
        // When any cell holds several objects, every cell becomes a small grid of its own, and
        // whole rows and columns widen to fit the largest.
        if (hasDuplicate)
        {
            boolean hasRemainObject = remainObjects.size()>0;

            int[] rowSpans = new int[rowCount];
            int[] columnSpans = new int[columnCount];

            for (int r = 0; r < rowCount; r++)
                rowSpans[r] = 1;
            for (int c = 0; c < columnCount; c++)
                columnSpans[c] = 1;
            Object[][] cellGroups = new Object[rowCount][columnCount];
            for (int r = 0; r < rowCount; r++)
            {
                int maxLines = 0;
                int maxItems = 0;

                for (int c = 0;c< columnCount;c++)
                {
                    if (grid[r][c]==null)
                        continue;

                    if ((grid[r][c] instanceof Vector))
                    {
                        Vector cellObjects = (Vector)grid[r][c];

                        // groups the objects by height, within delta pixels, each group ordered by width
                        Hashtable lines = new Hashtable(cellObjects.size());
                        // An object joins a line whose key height is within delta pixels of its
                        // own. The key is the height of the line's first object, so heights 20, 22
                        // and 24 arriving in that order give two lines, keyed 20 and 24.
                        int delta = 2;
                        for (int k1 = 0; k1 < cellObjects.size(); k1++)
                        {
                            JRObjectResult result = (JRObjectResult)cellObjects.get(k1);
                            int[] spans = getSpan(result);
                            int width=Unit.convertUnitToPixel(spans[0]);
                            int height = Unit.convertUnitToPixel(spans[1]);

                            String key = String.valueOf(height);

                            if (lines.containsKey(key))
                            {
                                Vector line = (Vector)lines.get(key);
                                boolean append=true;

                                for (int k2 = 0;k2<line.size();k2++)
                                {
                                    // Each line is kept ordered by pixel width, narrowest first.
                                    // An object goes before the first member at least as wide, so
                                    // among equal widths the later object comes first.
                                    if (width<=Unit.convertUnitToPixel(getSpan((JRObjectResult)line.get(k2))[0]))
                                    {
                                        line.insertElementAt(result,k2);
                                        append = false;
                                        break;
                                    }
                                }
                                if (append)
                                    line.add(result);
                            }
                            else
                            {
                                Enumeration enumeration=lines.keys();
                                boolean isNewLine=true;
                                while (enumeration.hasMoreElements())
                                {
                                    String lineKey = (String)enumeration.nextElement();
                                    int h = Integer.parseInt(lineKey);
                                    if ((h>=height-delta) && (h<= height+delta))
                                    {
                                        Vector line = (Vector)lines.get(lineKey);
                                        boolean append=true;
                                        for (int k2 = 0;k2<line.size();k2++)
                                        {
                                            if (width<=Unit.convertUnitToPixel(getSpan((JRObjectResult)line.get(k2))[0]))
                                            {
                                                line.insertElementAt(result,k2);
                                                append = false;
                                                break;
                                            }
                                        }
                                        if (append)
                                        {
                                            line.add(result);
                                        }
                                        isNewLine = false;
                                        break;
                                    }
                                }
                                if (isNewLine)
                                {
                                    Vector line = new Vector();
                                    line.add(result);

                                    lines.put(key,line);
                                }
                            }
                        }
                        int lineCount=lines.size();
                        if (maxLines<lineCount)
                            maxLines = lineCount;

                        // Lines are ordered by key height, lowest first. Each line becomes one
                        // sub-row of the cell, and its objects spread over sub-columns.
                        Enumeration e = lines.keys();
                        Vector containVector = new Vector(lineCount);
                        Vector keysVector=new Vector(lineCount);
                        while (e.hasMoreElements())
                        {
                            String key = (String)e.nextElement();
                            int height = Integer.parseInt(key);
                            boolean append=true;
                            Vector line = (Vector)lines.get(key);
                            if (maxItems<line.size())
                                maxItems = line.size();
                            for (int k2 = 0;k2<containVector.size();k2++)
                            {
                                if (height<Integer.parseInt((String)keysVector.get(k2)))
                                {
                                    keysVector.insertElementAt(key, k2);
                                    containVector.insertElementAt(line, k2);
                                    append=false;
                                    break;
                                }
                            }
                            if (append)
                            {
                                keysVector.add(key);
                                containVector.add(line);
                            }
                        }

                        lines.clear();
                        lines = null;
                        keysVector.clear();
                        keysVector = null;

                        // maxItems is the widest line seen so far in this whole row, not only in
                        // this cell, so shorter lines leave nulls on the right.
                        Object[][] items = new Object[lineCount][maxItems];
                        for (int k2 = 0;k2<lineCount;k2++)
                        {
                            Vector alist=(Vector)containVector.get(k2);
                            for (int kk=0;kk<alist.size();kk++)
                                items[k2][kk] = alist.get(kk);
                        }
                        cellGroups[r][c] = items;
                        // Each original column widens to the widest group seen in it.
                        if (columnSpans[c]<maxItems)
                            columnSpans[c]=maxItems;
                    }
                    else
                    {
                        // A single object becomes a 1x1 group, so every cell is copied the same
                        // way.
                        Object[][] oo = new Object[1][1];
                        oo[0][0] = grid[r][c];
                        cellGroups[r][c] = oo;
                    }
                }
                // Each original row deepens to the most lines of any cell in it. Every cell's
                // group is later placed at the top left of its block.
                if (rowSpans[r]<maxLines)
                    rowSpans[r]=maxLines;
            }
            // The new grid size is the sum of the spans. For example, row spans {1, 2} and column
            // spans {1, 3} give a 3x4 grid, and old cell (1,1) starts at row 1, column 1.
            rowCount = 0;
            columnCount = 0;
            for (int r = 0;r<rowSpans.length;r++)
            {
                rowCount += rowSpans[r];
            }

            for (int c = 0;c<columnSpans.length;c++)
            {
                columnCount += columnSpans[c];
            }
            grid = new Object[rowCount][columnCount];
            int rowOffset = 0;
            for (int r = 0;r<rowSpans.length;r++)
            {
                int columnOffset = 0;
                for (int c = 0;c<columnSpans.length;c++)
                {
                    if (cellGroups[r][c] != null)
                    {
                        Object[][] temp = (Object[][])cellGroups[r][c];

                        int tempRows=temp.length;
                        int tempColumns=temp[0].length;
                        for (int k1 = 0;k1<tempRows;k1++)
                        {
                            for (int k2 = 0;k2<tempColumns;k2++)
                            {
                                grid[k1+rowOffset][k2+columnOffset] = temp[k1][k2];
                                //reSet the remainObjects's location
                                if (hasRemainObject && grid[k1+rowOffset][k2+columnOffset] != null
                                        && hashtable.containsKey(grid[k1+rowOffset][k2+columnOffset]))
                                {
                                    // Positions of objects still to be expanded follow them into
                                    // the new grid.
                                    int[] rowColumn={(k1+rowOffset),(k2+columnOffset)};
                                    hashtable.put(grid[k1+rowOffset][k2+columnOffset],rowColumn);
                                }
                            }
                        }
                    }
                    columnOffset += columnSpans[c];
                }
                rowOffset += rowSpans[r];
            }
            cellGroups = null;
        }

        // expand the remaining objects in place, shifting the cells after them
        int remainCount = remainObjects.size();
        if (remainCount != 0)
        {
            // remainGrid keeps each remaining object at its position before expansion and is never
            // changed below. The int[] in hashtable tracks where the object now sits in grid. That
            // array is changed in place, so the put calls only store the same array again.
            Object[][] remainGrid = new Object[grid.length][grid[0].length];
            IntegerContainer intContainer = new IntegerContainer(10);
            for (int pos = 0;pos<remainCount; pos++)
            {
                JRObjectResult result = (JRObjectResult)remainObjects.get(pos);
                int[] rowColumn = (int[])hashtable.get(result);
                remainGrid[rowColumn[0]][rowColumn[1]] = result;
                intContainer.add(rowColumn[0]);
            }
            int extraRowCount=0;
            int totalColumn=0;
            for (int k=0;k<remainGrid.length;k++)
            {
                // Rows added by the previous row's expansions push every remaining object in later
                // rows down by that many rows. The shift runs before row k is read, so the
                // positions in hashtable are current when they are used.
                if (extraRowCount!=0)
                {
                    for (int rr=k;rr<remainGrid.length;rr++)
                    {
                        if (intContainer.contains(rr))
                        {
                            for (int tt=0;tt<remainGrid[rr].length;tt++)
                            {
                                JRObjectResult result = (JRObjectResult)remainGrid[rr][tt];
                                if (result==null)
                                    continue;
                                int[] rowColumn = (int[])hashtable.get(result);
                                rowColumn[0]+=extraRowCount;
                                hashtable.put(result,rowColumn);
                            }
                        }
                    }
                }
                extraRowCount=0;

                int columnSum=0;
                int extraColCount=0;
                // columnSum counts the extra columns added so far in this row, and totalColumn the
                // most added by any row. The grid widens only by the excess: if row 2 added 3
                // columns and row 5 then adds 2, totalColumn stays 3 and addColumns is 0.
                if (intContainer.contains(k))
                {
                    int addedRows=0;
                    for (int tt=0;tt<remainGrid[k].length;tt++)
                    {
                        // After an object in this row widens by extraColCount, every remaining
                        // object to its right in the same row moves right by the same amount.
                        if (extraColCount!=0)
                        {
                            for (int cc=tt;cc<remainGrid[k].length;cc++)
                            {
                                JRObjectResult ff = (JRObjectResult)remainGrid[k][cc];
                                if (ff!=null && hashtable.containsKey(ff))
                                {
                                    int[] rowColumn = (int[])hashtable.get(ff);
                                    rowColumn[1]+=extraColCount;
                                    hashtable.put(ff,rowColumn);
                                }
                            }
                        }
                        extraColCount=0;
                        JRObjectResult previouValue=(JRObjectResult)remainGrid[k][tt];
                        if (previouValue==null)
                        {
                            continue;
                        }

                        int[] rowColumn = (int[])hashtable.get(previouValue);
                        int targetRow=rowColumn[0];
                        int targetColumn=rowColumn[1];
                        Object[][] thisValues=null;
                        int valueType=previouValue.getObjectType();
                        if ((valueType & 0x20) == 32)
                        {
                            switch(valueType)
                            {
                                case 33:
                                case 37:
                                    // Nested builders get the current position and bodyLevel.
                                    // Containers and sections recurse into getBodyFields, so
                                    // nested layouts are fully expanded before being spliced in.
                                    thisValues = getSubReportFields((DSSubReport)previouValue,targetRow,targetColumn,bodyLevel);
                                    break;
                                case 34:
                                    thisValues = getCrossTabFields((DSCrossTab)previouValue);
                                    break;
                                case 45:
                                {
                                    // Type 45 counts as vertical when the Horizontal property is
                                    // absent.
                                    Propertiable horizontalPropertiable = previouValue.getPropertyByName("Horizontal");
                                    boolean isHorizontal = false;
                                    if (horizontalPropertiable != null)
                                        isHorizontal = ((Boolean)horizontalPropertiable.getObject()).booleanValue();
                                    if (isHorizontal)
                                        thisValues = getHyperLinkFields((DSSubReport)previouValue,targetRow,targetColumn,bodyLevel,true);
                                    else
                                        thisValues = getEncodingFields((DSSubReport)previouValue,targetRow,targetColumn,bodyLevel,false,true);
                                    break;
                                }
                                case 46:
                                    thisValues = getWidthFields((DSTabular)previouValue);
                                    break;
                                case 512:
                                case 262181:
                                    thisValues = getBodyFields((DSContainer)previouValue);
                                    break;
                                case 262178:
                                    thisValues = getParagraphFields((DSParagraph)previouValue);
                                    break;
                                case 262179:
                                    thisValues = getTableObjectFields((DSTableObject)previouValue,targetRow,targetColumn,bodyLevel);
                                    break;
                                case 262183:
                                    thisValues = new Object[1][1];
                                    thisValues[0][0] = previouValue;
                                    break;
                                default:
                                    if (JRLog.isAd())
                                        JRLog.print("now, can not treat the object, it is container:" + previouValue + " in method getBodyFields");
                                    break;
                            }
                        }
                        else if ((valueType & 0x200) == 512)
                        {
                            thisValues = getBodyFields((DSSection)previouValue);
                        }

                        if (thisValues!=null)
                        {
                            // A single-cell result replaces the object without resizing the grid.
                            if ((thisValues.length==1) && (thisValues[0].length==1))
                            {
                                grid[targetRow][targetColumn]=thisValues[0][0];
                            }
                            else
                            {
                                // addedRows counts rows already inserted under this row by earlier
                                // objects in it, so only the excess is added. extraRowCount keeps
                                // the tallest expansion, used to shift later rows. Example: a 3x2
                                // result at (2,1) in a 4x3 grid, first in its row, gives addRows 2
                                // and addColumns 1, so the grid becomes 6x4. Rows 0-1 are copied,
                                // row 3 moves to row 5, cell (2,2) moves to (2,3), and the result
                                // fills rows 2-4, columns 1-2.
                                int valueRows = thisValues.length-1;
                                extraColCount = thisValues[0].length-1;
                                int addRows=0;
                                int addColumns=0;
                                if (addedRows<valueRows)
                                    addRows=valueRows-addedRows;
                                if (valueRows>extraRowCount)
                                    extraRowCount = valueRows;

                                columnSum+=extraColCount;
                                if (columnSum>totalColumn)
                                {
                                    addColumns=columnSum-totalColumn;
                                    totalColumn=columnSum;
                                }
                                rowCount+=addRows;
                                columnCount+=addColumns;
                                Object[][] objects = new Object[rowCount][columnCount];

                                //copy the rows above
                                for (int rr=0;rr<targetRow;rr++)
                                    System.arraycopy(grid[rr],0,objects[rr],0,grid[rr].length);

                                //copy the rows below, moved down
                                for (int rr=targetRow+addedRows+1;rr<grid.length;rr++)
                                {
                                    System.arraycopy(grid[rr],0,objects[rr+addRows],0,grid[rr].length);
                                }

                                //copy the middle and thisValues
                                int valueRow;
                                for (valueRow=0;valueRow<thisValues.length;valueRow++)
                                {
                                    if (valueRow==0)
                                    {
                                        //copy the left
                                        if (targetColumn!=0)
                                        {
                                            System.arraycopy(grid[targetRow],0,objects[targetRow],0,targetColumn);
                                        }
                                        //copy the right, moved right
                                        int rightCount = grid[targetRow+valueRow].length-targetColumn-1;
                                        if (rightCount>0)
                                        {
                                            for (int mm=1;mm<=rightCount;mm++)
                                            {
                                                int source = mm+targetColumn;
                                                if (grid[targetRow][source]!=null)
                                                {
                                                    objects[targetRow][(source+thisValues[0].length-1)]=grid[targetRow][source];
                                                }
                                            }
                                        }
                                    }
                                    else if (valueRow<=addedRows)
                                    {
                                        //copy the existvalues
                                        if (targetColumn!=0)
                                        {
                                            // Rows already added under this row by earlier objects
                                            // are copied first, then the result row is written
                                            // over them from targetColumn.
                                            System.arraycopy(grid[valueRow+targetRow],0,objects[valueRow+targetRow],0,grid[valueRow+targetRow].length);
                                        }
                                    }
                                    System.arraycopy(thisValues[valueRow],0,objects[valueRow+targetRow],targetColumn,thisValues[valueRow].length);
                                }
                                // Already added rows that lie below a shorter result are copied
                                // unchanged.
                                for (int rr=valueRow+targetRow;rr<targetRow+addedRows+1;rr++)
                                    System.arraycopy(grid[rr],0,objects[rr],0,grid[rr].length);
                                grid = objects;
                                addedRows+=addRows;
                            }
                        }
                    }
                }
            }
            return grid;
        }
        return grid;
    }
}
