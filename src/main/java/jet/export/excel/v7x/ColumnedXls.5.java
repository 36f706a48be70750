package jet.export.excel.v7x;

import com.mirevo.util.JRLog;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.datastream.DSChartPlatform;
import jet.datastream.DSContainer;
import jet.datastream.DSDBField;
import jet.datastream.DSField;
import jet.datastream.DSGroup;
import jet.datastream.DSPicture;
import jet.datastream.DSSection;
import jet.datastream.DSTabular;
import jet.datastream.DSTabularCell;
import jet.datastream.DSTemplatible;
import jet.datastream.JRObjectResult;

// Column-based Excel export: merging, adding and sizing of cell grids.
class ColumnedXls extends ExportToXls1 {
    private DSTemplatible addObject = null;
    private Hashtable addPicture = null;
    private boolean addRecofFormula = true;
    private Hashtable addReportLink;
    private Hashtable addShapes;
    private boolean addValue = true;

  private Object[][] addObject(int startRow, int startCol, Object[][] values1, Object[][] values2, boolean same_row, boolean same_col, boolean useFree, JRObjectResult objPar2) throws JRStopEngineException
  {
    // The sub-summary is registered before the useFree branch, so it happens on both paths.
    if((same_col) && (objPar2 != null))
    {
      excelFormular.hasSubSummary(objPar2);
    }
    if (useFree)
    { return free(startRow, startCol, values1, values2, same_row, same_col); }
    Object[][] temp = null;
    if(same_row) {//strip off all the null rows
      int temp_row = values2.length;
      boolean[] has_contents = new boolean[temp_row]; //initialize at false
      int num = 0; //first go, determine how many rows are not null
      for(int r=0; r< temp_row; ++r){
        for(int c=0; c< values2[r].length; ++c) {
          if( (values2[r][c]) != null){
            has_contents[r] = true;
            ++num;
            break;
          }
        }
      }
      // When no row was all-null, values2 is used directly without copying.
      if(num != temp_row) {
        temp = new Object[num][];
        int current = 0;
        for(int r=0; r< temp_row; ++r) { //build the new array without any null rows
          if(has_contents[r]) {
            int temp2 = values2[r].length;
            temp[current] = new Object[temp2];
            System.arraycopy(values2[r], 0, temp[current], 0, temp2);
            ++current;
          }
        }
      }
      else
      { temp = values2; }
    }
    else
    { temp = values2; }

    // With same_row this counts only the rows that have content. Five rows with two all-null ones
    // append three rows.
    int start_row = temp.length; // number of rows to add
    int max_col = 0; //get max col we're looking for
    for(int r=0; r< start_row; ++r) {
      int temp_col = temp[r].length;
      if(temp_col > max_col) max_col = temp_col; //new max
    }
    Object[][] ret_array = null; //declared, not yet set
    if(values1 == null) { //values1 is empty, we only have temp's array
      ret_array = new Object[start_row][max_col];
    }
    else
    { //both array exist, time to combine
      int temp_row = start_row + values1.length;
      // Width is taken from the first row of values1 only, so values1, when given, must have at
      // least one row. The result is as wide as the wider of that row and the widest row of temp.
      int temp_col = values1[0].length; //let's call the first col#, then compare it
      if(temp_col < max_col) temp_col = max_col; //put the largest column# as our current max
      ret_array = new Object[temp_row][temp_col]; //to avoid overflow, always go bigger if necessary
    }

    //copy whatever values1 has if available
    int start = (values1 == null) ? 0 : values1.length;

    for(int r=0; r< start; ++r) {
      // Rows of values1 are copied at their own length, and any shorter row is padded with null up
      // to the result width.
      System.arraycopy(values1[r], 0, ret_array[r], 0, values1[r].length);
    }
    if(same_col) {
      for(int r=0; r< temp.length; ++r) {
        // Every row of temp is read up to max_col, so with same_col all rows must be at least
        // max_col long.
        for(int c=0; c< max_col; ++c) {
          boolean is_valid = true;
          if(temp[r][c] instanceof JRObjectResult){
            JRObjectResult test1 = (JRObjectResult)temp[r][c];
            if(test1 instanceof DSDBField) {
              DSDBField test2 = (DSDBField)test1;
            }
            else if(test1 instanceof DSChartPlatform){
              DSChartPlatform test2 = (DSChartPlatform)test1;
            }
            // Objects for which get() reports true at their sheet position (startRow+r,
            // startCol+c) are left out as null. The position uses startRow, not the row offset
            // inside ret_array.
            if(this.get((JRObjectResult)temp[r][c], startRow+r, startCol+c))
            { is_valid = false; }
          }
          if(is_valid) ret_array[start+r][c] = temp[r][c];
          else ret_array[start+r][c] = null;
        }
      }
    }
    else
    { //just copy
      for(int r=0; r< temp.length; ++r){
        System.arraycopy(temp[r], 0, ret_array[start+r], 0, temp[r].length);
      }
    }
    temp = null;

    return ret_array;
  }
    // Overlays array2 onto array1; with concat_field, a field landing on an occupied
    // cell is merged with the existing contents into a FieldContainer
    private Object[][] addPicture(Object[][] array1, Object[][] array2, boolean concat_field) {
        // An empty side returns the other array itself, not a copy.
        if (array1 == null || array1.length == 0) { return array2; }
        if (array2 == null || array2.length == 0) { return array1; }
        int rows1 = array1.length;
        int rows2 = array2.length;
        // Widths come from row 0, so every row is assumed to be as wide as the first. For example,
        // merging 2x3 with 4x2 gives a 4x3 grid.
        int cols1 = array1[0].length;
        int cols2 = array2[0].length;
        int rows = rows1 < rows2 ? rows2 : rows1;
        int cols = cols1 < cols2 ? cols2 : cols1;
        Object[][] result = new Object[rows][cols];
        for (int i = 0; i < rows; i++) {
            if (i < rows1) {
                // array1 is copied first and array2's non-null cells are laid over it, so array2
                // wins unless concat_field merges the two.
                System.arraycopy(array1[i], 0, result[i], 0, cols1);

                if (i < rows2) {
                    Object value2;
                    Object newValue;

                    for (int j = 0; j < cols2; j++) {
                        value2 = array2[i][j];

                        if (value2 == null) {
                            continue;
                        }

                        if (concat_field) {

                            Object value1 = result[i][j];

                            if (value1 != null) {

                                if (value2 instanceof DSField) {
                                    DSField field2 = (DSField) value2;
                                    if (value1 instanceof DSField) {
                                        // Fields whose text is equal, ignoring case, are not
                                        // merged twice. The cell keeps value1.
                                        if (!field2.toString().equalsIgnoreCase(value1.toString())) {

                                            FieldContainer fieldSet = new FieldContainer((DSField) value1, field2.toString(), getIntPropertyByName(field2, "Width"));
                                            result[i][j] = fieldSet;
                                            if (JRLog.isAd()) JRLog.print("The object(" + field2.toString() + ") has been merged to the object(" + value1.toString() + ")");
                                        }

                                    } else if (value1 instanceof FieldContainer) {

                                        FieldContainer fieldSet = (FieldContainer) value1;
                                        if (JRLog.isAd()) JRLog.print("The object(" + field2.toString() + ") has been merged to the object(" + fieldSet.getString() + ")");
                                        // The container taken from result is the same object held
                                        // in array1, because arraycopy copies references, so
                                        // adding the value here also changes array1's cell.
                                        fieldSet.addValue(field2.toString(), getIntPropertyByName(field2, "Width"));
                                        result[i][j] = fieldSet;
                                    } else {
                                        // An occupant that is neither a field nor a container is
                                        // replaced by the field.
                                        result[i][j] = field2;
                                    }

                                    continue;
                                } else if (value2 instanceof FieldContainer) {

                                    FieldContainer fieldSet = (FieldContainer) value2;

                                    if (value1 instanceof DSField) {
                                        FieldContainer fieldSet1 = new FieldContainer((DSField) value1, fieldSet.getString(), fieldSet.getWidth());
                                        result[i][j] = fieldSet1;
                                        if (JRLog.isAd()) JRLog.print("The object(" + fieldSet.getString() + ") has been merged to the object(" + value1.toString() + ")");
                                    } else if (value1 instanceof FieldContainer) {

                                        FieldContainer fieldSet1 = (FieldContainer) value1;
                                        fieldSet1.addValue(fieldSet.getString(), fieldSet.getWidth());
                                        result[i][j] = fieldSet1;
                                    } else {
                                        result[i][j] = value2;
                                    }

                                    continue;
                                }
                                // any other object leaves the occupied cell as it is
                                continue;
                            }
                        }

                        result[i][j] = value2;
                    }
                }
            } else {
                // Rows beyond array1 are taken whole from array2.
                System.arraycopy(array2[i], 0, result[i], 0, cols2);
            }
        }

        return result;
    }


    /**
     * Determine whether need to add recofFormula
     *
     * @param secnFlag int
     * @param obj      JRObjectResult
     * @return boolean
     */
    private boolean addRecofFormula(int secnFlag, JRObjectResult obj) {
        // 44 is 32|8|4, so all three bits must be set in secnFlag. Any other bits are ignored.
        int realflag = secnFlag & 44;

        // This uses the same mask as addReportLink, and the two differ only in the group flag (1
        // here, -1 there), so at most one of them returns true for the same object. obj is cast to
        // DSGroup only after the section bits match.
        if ((realflag == 44) && (((DSGroup) obj).getFlag() == 1)) {
            return true;
        } else {
            return false;
        }
    }

  private boolean addReportLink(int secnFlag, JRObjectResult obj)
  {
    int realflag = secnFlag & 0x2C;
    if((realflag == 44) && (((DSGroup) obj).getFlag() == -1))
    { return true; }
    else return false;

  }

  private JRObjectResult[] addShapes(List list)
  {
    int size = list.size();
    // An empty list gives null, not an empty array.
    if(size == 0)
    { return null; }
    JRObjectResult[] ret_array = new JRObjectResult[size];
    if(false)
    { //we want them in the order put in the list, so not appended, the collection will be preserved though
      for(int i=0; i< size; ++i)
      { ret_array[i] = getRealObject( (JRObjectResult)list.get(i) ); }
      return ret_array;
    }
    Vector shapes = new Vector();
    int first_shape_at = -1;
    for(int i=0; i< size; ++i) {
      JRObjectResult objPar = getRealObject( (JRObjectResult)list.get(i));
      if(objPar.getObjectType() == 2564) {
        if(first_shape_at == -1) first_shape_at = i; //find where to set the first shape to
        shapes.add(objPar);
      }
      else
      { ret_array[i] = objPar; } //for non-shapes, set as is
    }
    // shapes are placed in reverse order, starting at the first shape's index
    for(int c=shapes.size()-1; c >= 0; --c) {
      // Shapes are written back in reverse order, starting at the index of the first shape. For
      // example, [A, S1, S2, B] becomes [A, S2, S1, B].
      ret_array[first_shape_at] = (JRObjectResult)shapes.get(c);
      ++first_shape_at;
    }
    return ret_array;
  }
    // This method will return an integer array to include the x and y coordinates of DSObject.
    private int[] addValue(JRObjectResult result) {
        // Stays {0, 0} when no type bit matches. The tests run in order and the first matching bit
        // wins, so a type with both 0x20 and 0x100 is read as a container.
        int[] coordinate = {0, 0};
        int type = result.getObjectType();
        if ((type & 0x20) == 32) {
            DSContainer result1 = (DSContainer) result;

            coordinate[0] = result1.getX();
            coordinate[1] = result1.getY();
        } else if ((type & 0x200) == 512) {
            DSSection result1 = (DSSection) result;

            coordinate[0] = result1.getX();
            coordinate[1] = result1.getY();
        } else if ((type & 0x40) == 64) {
            // Of the 0x40 types, only 71 gives a position; the others return {0, 0}.
            if (type == 71) {
                DSChartPlatform result1 = (DSChartPlatform) result;

                coordinate[0] = result1.getX();
                coordinate[1] = result1.getY();
            }
        } else if ((type & 0x80) == 128) {
            DSPicture result1 = (DSPicture) result;

            coordinate[0] = result1.getX();
            coordinate[1] = result1.getY();
        }
        else if ((type & 0x100) == 256) {
            // only fields starting at the first line give a position
            if (((DSField) result).getStartLine() == 0) {
                DSField result1 = (DSField) result;

                coordinate[0] = result1.getX();
                coordinate[1] = result1.getY();
            }
        }
        return coordinate;
    }
    /* Lays out the cells of a tabular in a grid, making room for cells that hold
     * several objects or expand to more than one row or column.
     */
    private Object[][] addWidth(DSTabular cell) throws JRStopEngineException {
        List children = cell.getChildren();
        int numObj = children.size();
        int rows = 0;
        int cols = 0;
        Vector cellVector = new Vector();
        Hashtable cellPos = new Hashtable(); // stores index of cells
        for (int i = 0; i < numObj; ++i) { // for all objects contained by the tabular element,
            DSTabularCell cell1 = (DSTabularCell) children.get(i);

            if (!isExport(cell1)) { // skip cells that are not exported
                continue;
            }
            // index is the row and bufsize the column of the cell in the grid. Both are 0-based.
            int index = getField(cell1);
            int bufsize = getExcelBufSize(cell1);

            if ((index < 0) || (bufsize < 0)) { // cell lies outside the grid
                if (JRLog.isError(2)) {
                    // The log shows 1-based values.
                    JRLog.error(2, 2402311, (index + 1) + " * " + (bufsize + 1));
                }
                continue;
            }

            if (index > rows) {
                rows = index;
            }
            if (bufsize > cols) {
                cols = bufsize;
            }
            int tempSize = cellVector.size();
            // keep the cells sorted by row index
            int actualAt = 0;
            // Insertion keeps the cells ordered by row. A cell goes before the first one with a
            // strictly greater row, so cells sharing a row keep the order in which they arrived.
            while (actualAt < tempSize) {
                if (index < ((int[]) cellPos.get(cellVector.get(actualAt)))[0]) { // if current's row index is less than actual's,
                    cellVector.add(actualAt, cell1); // set/add tabular cell at this index
                    break;
                }
                ++actualAt;
            }
            if (actualAt == tempSize) { // if current tabularcell is actually higher than everything; or it is first one
                cellVector.add(cell1);
            }

            int[] values = {index, bufsize};
            // The int[] is kept by reference. Later steps shift positions by changing this array
            // in place, so every put back stores the same array.
            cellPos.put(cell1, values); // save indexes
        }
        // Cells reaching row 2 and column 4 give a 3x5 grid. With no exported cells the grid is
        // still 1x1, so adjustments[0] below exists.
        rows += 1; // 0 > 1(real) based
        cols += 1; // 0 > 1(real) based

        int sizeOfCells = cellVector.size();
        children = null; // cleanup
        Object[][] adjustments = new Object[rows][cols];
        boolean anyExtraCells = false; // prevents the extra looping if no extra cell exist

        for (int m = 0; m < sizeOfCells; ++m) { // store each tabularcell's position, to our view
            DSTabularCell tempCell = (DSTabularCell) cellVector.get(m);
            int[] pos = (int[]) cellPos.get(tempCell);
            int row = pos[0];
            int col = pos[1];

            // Several cells on the same position are gathered into a Vector, and only then does
            // the span pass below run.
            if (adjustments[row][col] == null) {
                adjustments[row][col] = tempCell;
            } else if (adjustments[row][col] instanceof Vector) {
                List tempList = (Vector) adjustments[row][col];
                tempList.add(tempCell);
                adjustments[row][col] = tempList;
                anyExtraCells = true;
            } else {
                List cellsAt = new Vector(2);
                cellsAt.add(adjustments[row][col]);
                cellsAt.add(tempCell);
                adjustments[row][col] = cellsAt;
                anyExtraCells = true;
            }
        }

        if (anyExtraCells) { // we only want to do the following when there are going to be more than one object in a cell
            // presently, the adjustments list will have vector in cells that has more than one cell (object) to it

            int tempExtraRows = 0,
                    extraRows = 0, // extra rows expected
                    maxExtraRows = 0; // max extra rows (must keep track)

            // Each step also skips the extraRows rows taken by the spans just laid out in the
            // previous row.
            for (int currentRow = 0; currentRow < adjustments.length; currentRow += extraRows, ++currentRow) {

                if (extraRows != 0) { // update our values to adjust for it's position

                    // Spans added in the previous row push the recorded row of every cell from
                    // here down.
                    for (int temp = currentRow; temp < adjustments.length; ++temp) {

                        for (int aTemp = 0; aTemp < adjustments[temp].length; ++aTemp) {

                            if (adjustments[temp][aTemp] == null) continue;

                            if (adjustments[temp][aTemp] instanceof Vector) {
                                List tempVector = (Vector) adjustments[temp][aTemp];
                                for (int tempAT = 0; tempAT < tempVector.size(); ++tempAT) {
                                    Object obj = tempVector.get(tempAT);
                                    int[] tempIntArray = (int[]) cellPos.get(obj);
                                    tempIntArray[0] += extraRows;
                                    cellPos.put(obj, tempIntArray);
                                }
                            } else {
                                Object obj = adjustments[temp][aTemp];
                                int[] tempIntArray = (int[]) cellPos.get(obj);
                                tempIntArray[0] += extraRows;
                                cellPos.put(obj, tempIntArray);
                            }
                        }
                    }
                }
                if (tempExtraRows > maxExtraRows) {
                    maxExtraRows = tempExtraRows;
                }
                tempExtraRows = extraRows = 0;

                for (int currentCol = 0; currentCol < adjustments[currentRow].length; ++currentCol) {

                    if (adjustments[currentRow][currentCol] instanceof Vector) { // handle list of multiple tabularcells
                        Object[][] cellSpan = append( (List) adjustments[currentRow][currentCol]); // get the span

                        for (int rowAT = 0; rowAT < cellSpan.length; ++rowAT) {

                            for (int colAT = 0; colAT < cellSpan[rowAT].length; ++colAT) {

                                if (cellSpan[rowAT][colAT] != null) {
                                    Object obj = cellSpan[rowAT][colAT];
                                    int[] tempIntArray = (int[]) cellPos.get(obj);
                                    tempIntArray[0] += rowAT;
                                    tempIntArray[1] += colAT;
                                    cellPos.put(obj, tempIntArray);
                                }
                            }
                        }

                        // adjustString returns the rebuilt grid at [0] and an int[] at [1], whose
                        // [0] is the number of rows and [1] the number of columns the span added.
                        Object[] returnArray = adjustString(adjustments, currentRow, currentCol, cellSpan, extraRows, maxExtraRows, tempExtraRows);
                        adjustments = (Object[][]) returnArray[0];
                        int[] tempExtraArray = (int[]) returnArray[1];

                        int extraCols = tempExtraArray[1]; // column offset
                        currentCol += extraCols; // increment our col count

                        if (extraCols != 0) { // update our values for it's new position
                            // Cells further right in this row have their recorded column moved by
                            // the added columns.
                            for (int tempCol = currentCol + 1 + extraCols; tempCol < adjustments[currentRow].length; ++tempCol) {

                                if (adjustments[currentRow][tempCol] != null) {

                                    if (adjustments[currentRow][tempCol] instanceof Vector) {
                                        List tempVector = (Vector) adjustments[currentRow][tempCol];
                                        for (int tempAT = 0; tempAT < tempVector.size(); ++tempAT) {
                                            Object obj = tempVector.get(tempAT);
                                            int[] tempIntArray = (int[]) cellPos.get(obj);
                                            tempIntArray[1] += extraCols;
                                            cellPos.put(obj, tempIntArray);
                                        }
                                    } else {
                                        Object obj = adjustments[currentRow][tempCol];
                                        int[] tempIntArray = (int[]) cellPos.get(obj);
                                        tempIntArray[1] += extraCols;
                                        cellPos.put(obj, tempIntArray);
                                    }
                                }
                            }
                            tempExtraRows += extraCols;
                        }
                        extraRows += tempExtraArray[0]; // increment our row count
                    }
                }
            }
        } // end if(anyExtraCells)

        int plusWidth = 0, plusHeight = 0, maxPlusWidth = 0, tempWidth = 0;

        Object[][] tempObject = new Object[adjustments.length][adjustments[0].length];
        for (int row = 0; row < adjustments.length; ++row) { // readjusting spanned cells by repositioning them first

            // Rows added by the previous grid row shift the recorded row of every later cell.
            if (plusHeight != 0) { // adjust our cells if something was changed in previous rows

                for (int rowAT = row; rowAT < adjustments.length; ++rowAT) {
                    for (int colAT = 0; colAT < adjustments[rowAT].length; ++colAT) {
                        Object obj = adjustments[rowAT][colAT];
                        if (obj == null) continue;
                        int[] pos = (int[]) cellPos.get(obj);
                        pos[0] += plusHeight;
                        cellPos.put(obj, pos);
                    }
                }
            }

            plusHeight = plusWidth = tempWidth = 0; // reinitialize
            int insertedRows = 0; // rows already inserted for the current row

            for (int col = 0; col < adjustments[row].length; ++col) {

                if (plusWidth != 0) { // adjust our cells if something was changed in previous cols

                    for (int colAT = col; colAT < adjustments[row].length; ++colAT) {
                        Object obj = adjustments[row][colAT];
                        if (obj == null) continue;
                        int[] pos = (int[]) cellPos.get(obj);
                        pos[1] += plusWidth;
                        cellPos.put(obj, pos);
                    }
                }

                plusWidth = 0; // reinitialize

                if (adjustments[row][col] == null) { // no contents here
                    continue;
                }
                // From here each grid cell must hold a single DSTabularCell.
                DSTabularCell cell1 = (DSTabularCell) adjustments[row][col];
                int[] pos = (int[]) cellPos.get(cell1);

                int rowPos = pos[0], colPos = pos[1]; // gets new position
                // A null result places nothing. A 1x1 result goes straight to the cell's recorded
                // position without resizing.
                Object[][] extraString = arraycopy(cell1);

                if (extraString == null) {
                    continue;
                } else if (extraString.length == 1 && extraString[0].length == 1) {
                    tempObject[rowPos][colPos] = extraString[0][0];
                    continue;
                }
                int tempPlusWidth = 0, tempPlusHeight = 0, tempRows = 0, tempCols = 0;

                // A content block of 3 rows by 2 columns needs 2 extra rows and 1 extra column.
                tempRows = extraString.length - 1;
                tempCols = extraString[0].length - 1;
                plusWidth = tempCols;

                // Rows already inserted for this grid row are reused, so only the excess is added.
                // A first cell 3 rows tall inserts 2 rows, and a later cell 4 rows tall in the
                // same row adds only 1 more.
                if (insertedRows < tempRows) tempPlusHeight += tempRows - insertedRows;
                if (tempRows > plusHeight) plusHeight = tempRows;

                tempWidth += plusWidth;
                // tempWidth sums the added columns across this row, and the grid only widens
                // beyond the widest row seen so far. Adding 2 columns, then 1 more when the
                // maximum is 2, widens the grid by 1.
                if (tempWidth > maxPlusWidth) {
                    tempPlusWidth += tempWidth - maxPlusWidth;
                    maxPlusWidth = tempWidth;
                }
                rows += tempPlusHeight;
                cols += tempPlusWidth;

                // The grid is rebuilt for each cell that expands, and tempObject is replaced at
                // the end of the step.
                Object[][] newAdjustments = new Object[rows][cols];
                int index = 0;

                for (index = 0; index < rowPos; ++index) {
                    System.arraycopy(tempObject[index], 0, newAdjustments[index], 0, tempObject[index].length);
                }
                // Rows below the block already reserved for this row move down by the newly added
                // height.
                for (index = rowPos + insertedRows + 1; index < tempObject.length; ++index) {
                    System.arraycopy(tempObject[index], 0, newAdjustments[index + tempPlusHeight], 0, tempObject[index].length);
                }

                // properly inserts contents
                for (index = 0; index < extraString.length; ++index) {
                    if (index == 0) {
                        if (colPos != 0) System.arraycopy(tempObject[rowPos], 0, newAdjustments[rowPos], 0, colPos);
                        int tempIndex = tempObject[rowPos+index].length - colPos - 1; // cells right of colPos are moved behind the expanded cell

                        if (tempIndex > 0) {
                            for (int tempAT = 1; tempAT <= tempIndex; ++tempAT) {
                                int x = tempAT + colPos;
                                if (tempObject[rowPos][x] == null) continue;
                                // Cells to the right of the expanded one move right by its width
                                // minus one.
                                newAdjustments[rowPos][x + extraString[0].length - 1] = tempObject[rowPos][x];
                            }
                        }
                    } else if (index <= insertedRows) {
                        if (colPos != 0) System.arraycopy(tempObject[index + rowPos], 0, newAdjustments[index + rowPos], 0, tempObject[index + rowPos].length);
                    }
                    System.arraycopy(extraString[index], 0, newAdjustments[index + rowPos], colPos, extraString[index].length);
                }
                // Rows of the earlier inserted block that this cell's content does not reach are
                // carried over unchanged.
                for (int tempAT = index+rowPos; tempAT < rowPos + insertedRows + 1; ++tempAT) {
                    System.arraycopy(tempObject[tempAT], 0, newAdjustments[tempAT], 0, tempObject[tempAT].length);
                }
                tempObject = newAdjustments;
                insertedRows += tempPlusHeight;
            }
        }
        cellVector.clear();
        children = cellVector = null;
        cellPos = null;
        return tempObject;
    }

}
