package jet.export.excel.v7x;

import com.mirevo.util.JRLog;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.datastream.DSChartPlatform;
import jet.datastream.DSContainer;
import jet.datastream.DSCrossTab;
import jet.datastream.DSField;
import jet.datastream.DSParagraph;
import jet.datastream.DSPicture;
import jet.datastream.DSSection;
import jet.datastream.DSShape;
import jet.datastream.DSSubReport;
import jet.datastream.DSTableObject;
import jet.datastream.DSTabular;
import jet.datastream.DSTemplatible;
import jet.datastream.JRObjectResult;
import jet.export.excel.ExportColumnedTool;
import jet.report.xls.ChartLocInfo;
import jet.report.xls.ShapesInfo;

class ColumnedXls extends ExportToXls1 {
  private int bodyLevel;
  private int[] rowOffsets;
  private Object[][] cellGrid = null;
  private Object[][] sourceCellGrid = null;
  private Stack containerStack;
  private Stack stateStack;
  private Vector pendingObjects = new Vector(2);
  private int lastIndex = -1;
  private int minIndex = Integer.MAX_VALUE;
  private ExportColumnedTool columnedTool = null;

  private DSTemplatible currentTemplate = null;

  /**
   * Pops one entry from each stack, which keeps them at the same depth only if they were pushed
   * together.
   */
  private void popStacks() {
    containerStack.pop();
    stateStack.pop();
  }

  /**
   * Adds the elements of source to target in order and returns target itself.
   */
  private Vector appendAll(Vector target, Vector source) {
    for (int i = 0; i < source.size(); i++) {
      target.add(source.get(i));
    }
    return target;
  }

  private void addShapes(Vector shapes, Hashtable offsets, int attachIndex) {
    Vector locations = getShapeLocations(shapes, offsets, attachIndex);
    if (locations != null) {
      // locations holds ChartLocInfo and DSShape entries in turn, so each shape takes two slots.
      int count = locations.size() / 2;
      int pos = 0;
      for (int k = 0; k < count; k++) {
        ChartLocInfo info = (ChartLocInfo) locations.get(pos);
        pos++;
        DSShape shape = (DSShape) locations.get(pos);
        pos++;
        ShapesInfo shapeProp = getShapeProp(shape, info);
        // Shapes of type 4 are not written.
        if (shapeProp.getType() != 4) {
          xlsWriter.addShapes(currentSheet, shapeProp);
        }
      }
      return;
    }
  }

  // Returns location/shape pairs for the shapes whose attach cells are valid.
  private Vector getShapeLocations(Vector shapes, Hashtable offsets, int attachIndex) {
    int size = shapes.size();
    Vector locations = new Vector(size);
    for (int k = 0; k < size; k++) {
      DSShape shape = (DSShape) shapes.get(k);
      int topCol;
      int topRow;
      int bottomCol;
      int bottomRow;
      try {
        // Attach values are 1-based. Subtracting 1 makes them 0-based, so a stored 0 gives -1 and
        // the shape is skipped below.
        topCol = ((Integer) shape.getPropertyByName("TopAttachCol").getObject()).intValue() - 1;
        topRow = ((Integer) shape.getPropertyByName("TopAttachRow").getObject()).intValue() - 1;
        bottomCol = ((Integer) shape.getPropertyByName("BottomAttachCol").getObject()).intValue() - 1;
        bottomRow = ((Integer) shape.getPropertyByName("BottomAttachRow").getObject()).intValue() - 1;
      }
      catch (ArrayIndexOutOfBoundsException e) {
        // When a property lookup throws, all four values become 0. That passes the check below and
        // anchors the shape at cell 0,0 plus any offset.
        bottomRow = 0;
        bottomCol = 0;
        topRow = 0;
        topCol = 0;
      }
      if (topCol >= 0 && bottomCol >= 0 && topRow >= 0 && bottomRow >= 0) {
        int topAttachIndex;
        int bottomAttachIndex;
        // With attachIndex -1 each end uses the shape's own attach index; otherwise both ends use
        // the given one.
        if (attachIndex == -1) {
          topAttachIndex = shape.getTopAttachIndex();
          bottomAttachIndex = shape.getBottomAttachIndex();
        }
        else {
          topAttachIndex = attachIndex;
          bottomAttachIndex = attachIndex;
        }
        // Offsets are keyed by the index as a decimal string and hold {row, column}; a missing key
        // leaves that end unshifted. TopAttachCol 3 with offset {10, 4} gives column 6.
        int[] topOffset = topAttachIndex == -1 ? null
            : (int[]) offsets.get("" + topAttachIndex);
        int[] bottomOffset = bottomAttachIndex == -1 ? null
            : (int[]) offsets.get("" + bottomAttachIndex);
        if (topOffset != null) {
          topCol += topOffset[1];
          topRow += topOffset[0];
        }
        if (bottomOffset != null) {
          bottomCol += bottomOffset[1];
          bottomRow += bottomOffset[0];
        }
        // Positions are narrowed to short, so values above 32767 wrap.
        locations.add(new ChartLocInfo((short) topCol, (short) 0, (short) topRow, (short) 0,
                                       (short) bottomCol, (short) 0, (short) bottomRow, (short) 0));
        locations.add(shape);
      }
    }
    return locations;
  }

  private Object[][] getSectionGrid(DSSection section, int bodyIdx, boolean fillHyperLinks,
                                    boolean mergeFields) throws JRStopEngineException {
    return getContainerGrid(section, bodyIdx, fillHyperLinks, mergeFields);
  }

  // Lays the exported children of the container out in a row/column grid and
  // expands nested objects in place.
  private Object[][] buildContainerGrid(DSContainer dsContainer1, int bodyIdx,
                                int rowOffset,
                                boolean fillHyperLinks, boolean mergeFields) throws JRStopEngineException {
    int maxRow = -1, maxCol = -1;
    IntegerContainer rowSet;
    Object[][] fields;
    Object[][] rtn = null;

    Hashtable offsetHT;
    Vector fieldElementVector = new Vector();
    List fields1 = dsContainer1.getChildren();
    Vector elementVector = new Vector(5);
    offsetHT = new Hashtable(5);
    int row = -1, col = -1;

    for (int j = 0; j < fields1.size(); j++) {
      JRObjectResult drawElement = (JRObjectResult) fields1.get(j);
      drawElement = getRealObject(drawElement);
      int objectType = drawElement.getObjectType();
      boolean add = true;
      if (!isExport(drawElement)) {
        continue;
      }
      if ((objectType & 0x20) == 0x20) {
        switch (objectType) {
          case 33:
          case 34:
          case 37:
          case 45:
          case 46:
          case 262178:
          case 262179:
          case 262181:
          case 262183:
            row = getRow(drawElement);
            col = getColumn(drawElement);
            // A negative column is clamped to 0 for these types, so only a negative row rejects
            // the element.
            if (col < 0)
              col = 0;
            if (row >= 0 && col >= 0) {
              int k = 0;
              // Keeps elementVector sorted by row, then column; an element at the same row and
              // column as an existing one goes after it.
              for (; k < elementVector.size(); k++) {
                JRObjectResult v = (JRObjectResult) elementVector.elementAt(k);
                int vRow = getRow(v);
                int vCol = getColumn(v);
                if (row < vRow) {
                  elementVector.insertElementAt(drawElement, k);
                  break;
                }
                else if (vRow == row) {
                  if (col < vCol) {
                    elementVector.insertElementAt(drawElement, k);
                    break;
                  }
                }
              }
              if (k == elementVector.size())
                elementVector.addElement(drawElement);
              offsetHT.put(drawElement, new int[] {row, col});
              break;
            }
            if (JRLog.isError(2)) {
              JRLog.error(2, 2402309, objectType + "");
              JRLog.error(2, 2402310, (row + 1) + " * " + (col + 1));
            }
            add = false;
            break;
          case 36:
          case 40:
            row = getRow(drawElement);
            col = getColumn(drawElement);
            break;
          default:
            if (JRLog.isAd())
              JRLog.print("Now can not export to this object to excel! object type is : " + objectType);
            break;
        }
      }
      else if ((objectType & 0x200) == 0x200) {
        row = getRow(drawElement);
        col = getColumn(drawElement);
        if (row < 0 || col < 0) {
          if (JRLog.isError(2)) {
            JRLog.error(2, 2402309, objectType + "");
            JRLog.error(2, 2402310, (row + 1) + " * " + (col + 1));
          }
          break;
        }
        int k = 0;
        for (; k < elementVector.size(); k++) {
          JRObjectResult v = (JRObjectResult) elementVector.elementAt(k);
          int vRow = getRow(v);
          int vCol = getColumn(v);
          if (row < vRow) {
            elementVector.insertElementAt(drawElement, k);
            break;
          }
          else if (vRow == row) {
            if (col < vCol) {
              elementVector.insertElementAt(drawElement, k);
              break;
            }
          }
        }
        if (k == elementVector.size())
          elementVector.addElement(drawElement);
        offsetHT.put(drawElement, new int[] {row, col});
      }
      else if ((objectType & 0x40) == 0x40) {
        if (objectType == 71) {
          col = getColumn(drawElement);
          row = getRow(drawElement);
          // The adjusted row and column only widen the grid bounds, because placement below reads
          // getRow and getColumn again. A chart at column 2 with ColumnNumber 3 reaches column 6.
          col += ((Number) ((DSChartPlatform) drawElement).
                  getPropertyByName("ColumnNumber").getObject()).
                  shortValue() + 1;
          row += ((Number) (((DSChartPlatform) drawElement).
                            getPropertyByName("RowNumber").getObject())).
                  shortValue() - 1;
        }
      }
      else if ((objectType & 0x80) == 0x80) {
        col = getColumn(drawElement);
        row = getRow(drawElement);
        // Pictures are handled the same way but without the extra column, so column 2 with
        // ColumnNumber 3 reaches column 5.
        col += ((Number) ((DSPicture) drawElement).
                getPropertyByName("ColumnNumber").getObject()).
                shortValue();
        row += ((Number) (((DSPicture) drawElement).
                          getPropertyByName("RowNumber").getObject())).
            shortValue() - 1;
      }
      else if ((objectType & 0x100) == 0x100) {
        // A field whose start line is -1 is left out of the grid.
        if (((DSField) drawElement).getStartLine() != -1) {
          row = getRow(drawElement);
          col = getColumn(drawElement);
        }
        else
          add = false;
      }
      else if (objectType == 4096) {
        row = getRow(drawElement);
        col = getColumn(drawElement);
      }
      else if (drawElement.getPropertyByName("RowIndex") != null) {
        row = getRow(drawElement);
        col = getColumn(drawElement);
      }
      else {
        add = false;
      }
      if (add) {
        if (row > maxRow) {
          maxRow = row;
        }
        if (col > maxCol) {
          maxCol = col;
        }
        fieldElementVector.addElement(drawElement);
      }
    }

    // If no element has a valid row and column, the caller gets null, not an empty grid.
    if ( (maxRow < 0) ||
        (maxCol < 0))
      return null;

    int rowCount = maxRow + 1;
    int colCount = maxCol + 1;
    rtn = new Object[rowCount][colCount];

    for (int j = 0; j < fieldElementVector.size(); j++) {
      Object drawElement = fieldElementVector.elementAt(j);
      row = getRow((JRObjectResult) drawElement);
      col = getColumn((JRObjectResult) drawElement);
      if ( (row < 0) || (col < 0)) {
        if (JRLog.isError(2)) {
          JRLog.error(2, 2402309, ( (JRObjectResult) drawElement).getObjectType() + "");
          JRLog.error(2, 2402310, (row + 1) + " * " + (col + 1));
        }
      }
      else {
        // When two elements land in one cell, DSFields are merged into a FieldContainer if
        // mergeFields is set. Otherwise the later element replaces the earlier one, which is also
        // dropped from elementVector so it is never expanded.
        if (rtn[row][col] == null) {
          rtn[row][col] = drawElement;
        }
        else {
          Object obj = rtn[row][col];
          if (mergeFields && drawElement instanceof DSField) {
            if (obj instanceof DSField) {
              FieldContainer fieldBag = new FieldContainer(
                  (DSField) obj,
                  (DSField) drawElement);
              rtn[row][col] = fieldBag;
              if(JRLog.isAd())
                JRLog.print("The object(" + drawElement.toString() + ") has been merged to the object("
                            + obj.toString() + ")");
            }
            else if (obj instanceof FieldContainer) {
              FieldContainer fieldBag = (FieldContainer) rtn[row][col];
              if(JRLog.isAd()){
                JRLog.print("The object(" + drawElement.toString() + ") has been merged to the object("
                            + fieldBag.getString() + ")");
              }
              fieldBag.addObject( (DSField) drawElement);
              rtn[row][col] = fieldBag;
            }
            else {
              JRObjectResult js = (JRObjectResult) rtn[row][col];
              if(JRLog.isAd())
                JRLog.print("The object(" + js.toString() + ")has been overwritten by the object("
                            + drawElement.toString() + ")");
              if (elementVector.contains(js)) {
                elementVector.remove(js);
              }
              rtn[row][col] = drawElement;
            }
          }
          else {
            if (rtn[row][col] instanceof JRObjectResult) {
              JRObjectResult js = (JRObjectResult) rtn[row][col];
              JRLog.error(2, 2405111,
                          new Object[] {js.toString(), drawElement.toString()});
              if(elementVector.contains(js))
                elementVector.remove(js);
            }else if(rtn[row][col] instanceof FieldContainer){
              JRLog.error(2, 2405111,
                          new Object[] {((FieldContainer)rtn[row][col]).getString(), drawElement.toString()});
            }
            rtn[row][col] = drawElement;
          }
        }
      }
    }
    // With nothing to expand, the grid is returned as placed.
    if (elementVector.size() == 0)
      return rtn;
    int realMaxRow = 0, realMaxCol = 0;

    // fields mirrors the grid but holds only the elements to be expanded, at their original cells.
    // A second one in an occupied cell is only counted in overlapCount. rowSet records every row
    // that holds any of them.
    fields = new Object[rtn.length][];
    for (int i = 0; i < fields.length; i++)
      fields[i] = new Object[rtn[i].length];
    rowSet = new IntegerContainer(10);
    int overlapCount = 0;
    int overlapsSize = 0, height, width;
    Object leftword = null, upword = null;
    Object leftdown = null;
    int preRealWidth = 0, realWidth = 0;
    for (int j = 0; j < elementVector.size(); j++) {
      JRObjectResult v = (JRObjectResult) elementVector.get(j);
      // The int[] pairs in offsetHT are updated in place as earlier expansions push rows down and
      // columns right, so each element is expanded at its shifted position, not its original cell.
      int[] off = (int[]) offsetHT.get(v);
      int offrow = off[0];
      int offcol = off[1];
      if (fields[offrow][offcol] != null)
        overlapCount++;
      else
        fields[off[0]][off[1]] = v;
      rowSet.add(off[0]);
    }
    int j;
    for (row = 0; row < fields.length; row++) {
      // Before a new row is handled, every pending element in the later rows moves down by the
      // tallest expansion of the previous row. A 4-row result at row 2 gives overlapsSize 3, so an
      // element at row 5 is then expanded at row 8.
      if (overlapsSize != 0) {
        for ( j = row; j < fields.length; j++) {
          if (!rowSet.contains(j))
            continue;
          for (int k = 0; k < fields[j].length; k++) {
            JRObjectResult v = (JRObjectResult) fields[j][k];
            if (v != null) {
              int[] off = (int[]) offsetHT.get(v);
              off[0] += overlapsSize;
              offsetHT.put(v, off);
            }
          }
        }
      }
      overlapsSize = 0;
      preRealWidth = 0;
      width = 0;
      height = 0;
      if (!rowSet.contains(row))
        continue;
      // rows already inserted into the grid for this row
      int insertedRows = 0;
      for (int i = 0; i < fields[row].length; i++) {
        // After an element widens by width columns, the pending elements to its right in the same
        // row shift right by the same amount. A 3-column result gives width 2 and moves the next
        // element from column 4 to 6.
        if (width != 0) {
          for (int k = i; k < fields[row].length; k++) {
            JRObjectResult v = (JRObjectResult) fields[row][k];
            if ( (v == null) ||
                !offsetHT.containsKey(v))
              continue;
            int[] off = (int[]) offsetHT.get(v);
            off[1] += width;
            offsetHT.put(v, off);
          }
        }
        width = 0;
        JRObjectResult v = (JRObjectResult) fields[row][i];
        if (v == null)
          continue;
        int[] off = (int[]) offsetHT.get(v);
        int offRow = off[0];
        int offCol = off[1];
        Object[][] cellValue = null;
        int tempType = v.getObjectType();
        if ( (tempType & 0x20) == 0x20) {
          switch (tempType) {
            case 33:
            case 37:
              cellValue = getReportFields((DSSubReport) v, offRow, offCol + rowOffset, bodyIdx);
              break;
            case 34:
              cellValue = getCrossTabFields( (DSCrossTab) v);
              break;
            case 45:
              Boolean hori = (Boolean) v.getPropertyByName("Horizontal").getObject();
              if (hori.booleanValue())
                cellValue = getHorizontalSubReportFields( (DSSubReport) v, offRow, offCol,
                                         bodyIdx, fillHyperLinks);
              else
                cellValue = getSubReportFields( (DSSubReport) v, offRow, offCol + rowOffset,
                                               bodyIdx, false, fillHyperLinks);

              break;
            case 46:
              cellValue = getTabularFields( (DSTabular) v);
              break;
            case 512:
            case 262181:
              cellValue = getBodyFields( (DSContainer) v);
              break;
            case 262178:
              cellValue = getParagraphFields( (DSParagraph) v);
              break;
            case 262179:
              cellValue = getTableFields( (DSTableObject) v, offRow, offCol, bodyIdx);
              break;
            case 262183:
              // Wrapped as a 1x1 grid so the element is placed as it is.
              cellValue = new Object[][] {
                  {
                  v}};
              break;
            default:
              if(JRLog.isAd())
                JRLog.print("now, can not treat the object, it is container:" + v
                            + " in method getBodyFields");
            }
        }
        else if ( (tempType & 0x200) == 0x200) {
          cellValue = getBodyFields( (DSSection) v);
        }
        if (cellValue != null) {
          if (cellValue.length != 1 ||
              cellValue[0].length != 1) {
            height = cellValue.length - 1;
            width = cellValue[0].length - 1;
            int deltaRow = 0;
            int deltaColumn = 0;

            // height means real vertical inserted value
            if (insertedRows < height)
              deltaRow = height - insertedRows;
            if (height > overlapsSize)
              overlapsSize = height;
            // preRealWidth sums the widths added in this row, and columns are added only when it
            // passes the largest such sum of any row. Widths 2 and 3 in one row add 5 columns, and
            // a later row needing 4 adds none.
            preRealWidth += width;
            if (preRealWidth > realMaxCol) {
              deltaColumn = preRealWidth - realMaxCol;
              realMaxCol = preRealWidth;
            }
            rowCount += deltaRow;
            colCount += deltaColumn;

            // Rows above offRow are copied unchanged. Rows below the already expanded band move
            // down by deltaRow. On the element's own row, cells right of it move right by the
            // result width minus one. The result is written from offCol.
            Object[][] field2 = new Object[rowCount][colCount];

            // copy original values from before offset row
            for (j = 0; j < offRow; j++)
              System.arraycopy(rtn[j], 0, field2[j], 0,
                               rtn[j].length);

            // copy original values from after offset row
            for (j = offRow + insertedRows + 1; j < rtn.length; j++)
              System.arraycopy(rtn[j], 0, field2[j + deltaRow], 0,
                               rtn[j].length);
            // from j = offset row, construct new area
            for (j = 0; j < cellValue.length; j++) {
              if (j == 0) {
                if (offCol != 0)
                  System.arraycopy(rtn[offRow], 0, field2[offRow], 0,
                                   offCol);
                int max = rtn[offRow + j].length - offCol - 1;
                if (max > 0) {
                  for (int k = 1; k <= max; k++) {
                    if (rtn[offRow][offCol + k] != null)
                      field2[offRow][offCol + k + cellValue[0].length - 1] =
                          rtn[offRow][offCol + k];
                  }
                }
              }
              else {
                // Rows inside the band inserted by an earlier element of this row keep their
                // content, and the result then overwrites them from offCol on.
                if (j <= insertedRows) {
                  if (rtn[offRow + j].length < offCol + 1) {
                    int t = offCol + 1;
                  }
                  if (offCol != 0) {
                    System.arraycopy(rtn[j + offRow], 0, field2[j + offRow], 0,
                                     rtn[j + offRow].length);
                  }
                }
              }
              System.arraycopy(cellValue[j], 0, field2[j + offRow], offCol,
                               cellValue[j].length);
            }
            // copy the remaining original rows of the already expanded area
            for (j = j + offRow; j < offRow + insertedRows + 1; j++)
              System.arraycopy(rtn[j], 0, field2[j], 0, rtn[j].length);
            rtn = field2;

            insertedRows += deltaRow;
          }
          else
            rtn[offRow][offCol] = cellValue[0][0];
        }
      }
    }

    return rtn;
  }

  private Object[][] getContainerGrid(DSContainer container, int bodyIdx, boolean fillHyperLinks,
                                      boolean mergeFields) throws JRStopEngineException {
    return buildContainerGrid(container, bodyIdx, 0, fillHyperLinks, mergeFields);
  }

  private Object[][] getHorizontalSubReportFields(DSSubReport report, int offRow, int offCol, int bodyIdx,
                                                  boolean fillHyperLinks) throws JRStopEngineException {
    return getSubReportFields(report, offRow, offCol, bodyIdx, true, fillHyperLinks);
  }

  /**
   * Passes null as the third argument of combineGrids.
   */
  private Object[][] combineWithEmptyGrid(int i, int i1, Object[][] grid, boolean z, boolean z1, boolean z2,
                                          JRObjectResult result) throws JRStopEngineException {
    return combineGrids(i, i1, null, grid, z, z1, z2, result);
  }
}
