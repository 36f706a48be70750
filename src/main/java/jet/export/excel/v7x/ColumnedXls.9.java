package jet.export.excel.v7x;

import com.mirevo.util.JRLog;

import guitools.Painter;
import guitools.toolkit.Unit;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.datastream.DSBody;
import jet.datastream.DSChartPlatform;
import jet.datastream.DSContainer;
import jet.datastream.DSDBField;
import jet.datastream.DSField;
import jet.datastream.DSParagraph;
import jet.datastream.DSPicture;
import jet.datastream.DSSection;
import jet.datastream.DSSubReport;
import jet.datastream.DSTableCell;
import jet.datastream.DSTableObject;
import jet.datastream.DSTableRow;
import jet.datastream.DSTemplatible;
import jet.datastream.DSTextObj;
import jet.datastream.JRObjectResult;
import jet.datastream.JRVisiableResult;
import jet.datastream.render.Render;
import jet.datastream.render.RenderImage;
import jet.datastream.render.RenderList;
import jet.export.excel.ExcelConstant;
import jet.export.excel.ExportColumnedTool;
import jet.export.excel.v7x.xlsAffix.Cell;
import jet.export.excel.v7x.xlsAffix.CellCol;
import jet.export.excel.v7x.xlsAffix.Column;
import jet.export.excel.v7x.xlsAffix.ExcelChartWriter;
import jet.export.excel.v7x.xlsAffix.ImageLink;
import jet.report.xls.BLabel;
import jet.report.xls.Biff;
import jet.report.xls.Blank;
import jet.report.xls.ChartLocInfo;
import jet.report.xls.FormulaInfo;
import jet.report.xls.HLink;
import jet.report.xls.Worksheet;
import jet.util.Propertiable;

/**
 * Lays report objects out in worksheet columns. It also collects colors, charts and table column
 * positions for the workbook.
 */
class ColumnedXls extends ExportToXls1
{

    private int[] flags;
    private short[] columnWidths;
    private ExportColumnedTool addLabel = null;
    private Hashtable addReportLink;
    private Hashtable addShapes;

    // Key of a table cell by its x position and width
    class PDI
    {
        int p;
        int d;

        public PDI(int p, int d)
        {
            this.p = p;
            this.d = d;
        }

        public boolean equals(Object o)
        {
            if(o instanceof PDI)
            {
                PDI pdi = (PDI)o;
                if(pdi.p == p && pdi.d == d)
                    return true;
                return false;
            }
            return false;
        }

        public int hashCode()
        {
            // Every key hashes to 0, so equal keys always share a bucket and lookups rest on
            // equals, which compares both x and width.
            return 0;
        }
    }

    private void getAreas(DSField dsfield, int i, int j)
        throws JRStopEngineException
    {
        int k = dsfield.getObjectType();
        // Type 261 fields whose render is not an image are written from their render value instead
        // of their text.
        if(k == 261 && !(dsfield.getRender() instanceof RenderImage))
        {
            getBottomAttachIndex(dsfield, i, j);
            return;
        }
        String s = dsfield.toString();
        int lineBreakPos[][] = dsfield.getLineBreakPos();
        if(lineBreakPos != null)
        {
            s = Painter.adjustString(s);
            if(k == 257)
            {
                int l = dsfield.getStartLine();
                int j1 = dsfield.getEndLine();
                // Keeps only the text from the start line up to the end line, with the end line
                // clamped to the last break.
                if(j1 >= 0)
                {
                    int k1 = Math.min(lineBreakPos.length - 1, j1);
                    if(k1 < 0)
                        k1 = 0;
                    else
                        k1 = Math.min(lineBreakPos.length - 1, j1);
                    s = s.substring(lineBreakPos[l][0], lineBreakPos[k1][0] + lineBreakPos[k1][1]);
                }
            } else
            if(s.length() > 50)
            {
                int i1 = dsfield.getStartLine();
                int l1 = dsfield.getEndLine();
                // A negative end line is logged and the field yields no cell.
                if(l1 < 0)
                {
                    JRLog.error(2, 2405109, new Object[] {
                        new Integer(s.length()), new Integer(l1)
                    });
                    return;
                }
                int i2 = Math.min(lineBreakPos.length - 1, l1);
                if(i2 < 0)
                    i2 = 0;
                else
                    i2 = Math.min(lineBreakPos.length - 1, l1);
                s = s.substring(lineBreakPos[i1][0], lineBreakPos[i2][0] + lineBreakPos[i2][1]);
            } else
            if(dsfield.getStartLine() > 0)
                return;
        }
        if(isTextField(dsfield))
            convertUnitToPixel(j, s, dsfield);
        else
        if(columnWidths != null)
        {
            // Treats 5 points as one character and stores 1/256 character units. One inch gives 72
            // * 256 / 5 = 3686.
            int j2 = (int)((Unit.convertUnitToInch(dsfield.getWidth()) * 72D * 256D) / 5D);
            // Capped so the value fits in a short.
            if(j2 > 32767)
                j2 = 32767;
            // Columns only ever widen; a narrower field never shrinks an earlier width.
            if(columnWidths[j] < j2)
                columnWidths[j] = (short)j2;
        }
        getCell(dsfield, s, i, j);
    }

    private void getBottomAttachIndex(DSField dsfield, int i, int j)
        throws JRStopEngineException
    {
        Render render = dsfield.getRender();
        if(render == null)
            return;
        String s = getRenderValue(render, dsfield);
        if(s == null)
            return;
        convertUnitToPixel(j, s, dsfield);
        Column column = null;
        int color[] = getColor(dsfield);
        if(render instanceof RenderList)
            column = new Column(j, s, color, dsfield, _commu, currentCommu, true, imageEngine, isColumned);
        else
            column = new Column(j, s, color, dsfield, _commu, currentCommu, false, imageEngine, isColumned);
        // Only a label result is written; anything else from a multivalue render is just logged.
        Object value = column.getField(i, globalSheet, wordWrapType);
        if(value instanceof BLabel)
            worksheet.addLabel((BLabel)value, globalSheet);
        else
        if(JRLog.isAd())
            JRLog.print("Produce the multivalue container value error");
    }

    private void getCell(DSField dsfield, String s, int i, int j)
        throws JRStopEngineException
    {
        if(s != null)
        {
            int color[] = getColor(dsfield);
            Column column = new Column(j, s, color, dsfield, _commu, currentCommu, imageEngine, isColumned);
            if(dsfield != null)
            {
                Object value = column.getField(i, globalSheet, wordWrapType);
                if(value instanceof Blank)
                {
                    // For DB fields the blank may be replaced by a summary formula cell from
                    // excelFormular.
                    value = getChartInfo(dsfield, (Blank)value, i, j);
                    if(value instanceof BLabel)
                        worksheet.addLabel((BLabel)value, globalSheet);
                    else
                    if(value != null)
                        worksheet.addCell((Blank)value);
                } else
                if(value instanceof Biff[])
                {
                    Biff biffs[] = (Biff[])value;
                    // The pair holds the cell value first and its hyperlink second.
                    if(biffs[0] instanceof BLabel)
                        worksheet.addLabel((BLabel)biffs[0], globalSheet);
                    else
                        worksheet.addCell((Blank)biffs[0]);
                    if(biffs[1] instanceof HLink)
                        if(((HLink)biffs[1]).getType() != 8)
                        {
                            worksheet.addHyperLink((HLink)biffs[1], globalSheet, _encoding, null, true);
                        } else
                        {
                            // Type 8 links are not written now but kept with the current sheet
                            // index for later.
                            links.put(biffs[1], new Integer(sheetIndex));
                        }
                } else
                if(value instanceof ImageLink)
                {
                    int k = i;
                    short lastCol = (short)(j + 1 + 0);
                    short lastRow = (short)(k + 1 + 0);
                    int l = 0;
                    int i1 = 0;
                    // The image is anchored from its own cell to the next column and row with zero
                    // offsets, and its row height is set to a third of the image height.
                    setRowHeight(k, (short)(((ImageLink)value).height / 3));
                    ChartLocInfo chartlocinfo = new ChartLocInfo((short)j, (short)0, (short)k, (short)0, lastCol, (short)l, lastRow, (short)i1);
                    ((ImageLink)value).setPicLoc(chartlocinfo);
                    if(pendingDrawings == null)
                        pendingDrawings = new Stack();
                    // Images are only queued here and drawn later from pendingDrawings.
                    pendingDrawings.push(value);
                }
            } else
            {
                worksheet.addLabel((BLabel)column.getField(i, globalSheet, wordWrapType), globalSheet);
            }
        }
    }

    private Blank getChartInfo(DSField dsfield, Blank blank, int i, int j)
    {
        if(dsfield instanceof DSDBField)
            return excelFormular.treadSummary((DSDBField)dsfield, blank, i, j, sheetIndex);
        else
            return blank;
    }

    private void getChartInfoKey(JRObjectResult result)
    {
        int i = result.getObjectType();
        // Bit tests run in this order, so a type with several bits set is handled by the first
        // match.
        if((i & 0x20) == 32)
        {
            switch(i)
            {
            case 33: // '!'
                // Falls through on purpose: after the flag and label setup, type 33 subreports
                // still walk their children like types 37 and 45.
                getFlag();
                if(addLabel != null)
                    addLabel.setSubCor((DSSubReport)result);
                // fall through

            case 37: // '%'
            case 45: // '-'
                getCol((DSSubReport)result);
                return;

            case 36: // '$'
                getColorPropertyByName((DSTextObj)result);
                return;

            case 40: // '('
                return;

            // This default sits mid-switch but is still taken only when no case matches, so the
            // two large type codes below stay reachable.
            default:
                getColorPropertyByName((DSContainer)result);
                return;

            case 262178: 
                registParagrphColor((DSParagraph)result);
                return;

            case 262179: 
                getColWidths((DSTableObject)result);
                return;
            }
        }
        if((i & 0x40) == 64)
        {
            if(i == 71)
                getCommu((DSChartPlatform)result);
        } else
        if((i & 0x80) == 128)
        {
            if(i == 129)
                getMediaField((DSPicture)result);
        } else
        if((i & 0x100) == 256 && ((DSField)result).getStartLine() != -1)
            registerFieldColor((DSField)result);
        else
        if((i & 0x200) == 512)
            getColorPropertyByName((DSSection)result);
        else
        if(i == 4096)
            getChildren((JRVisiableResult)result);
        else
        if(JRLog.isAd())
            JRLog.print((new StringBuffer()).append("Now, Can not treat this object : ").append(result).append(" type is : ").append(i).append(" When export to excel").toString());
    }

    private void getChildren(JRVisiableResult object)
    {
        registerUDOColor(object);
    }

    private void getCol(DSSubReport dssubreport)
    {
        List list = dssubreport.getChildren();
        for(int i = 0; i < list.size(); i++)
        {
            JRObjectResult object = getRealObject((JRObjectResult)list.get(i));
            int j = object.getObjectType();
            if((j & 0x200) == 512)
            {
                if(isExport(object))
                    getColorPropertyByName((DSSection)object);
                else
                if(object.getObjectType() == 2563 && visible(object))
                {
                    Propertiable property = object.getPropertyByName("RepeatInDetailPanel");
                    boolean flag = false;
                    if(property != null)
                        flag = ((Boolean)property.getObject()).booleanValue();
                    if(flag)
                        getColorPropertyByName((DSSection)object);
                }
            } else
            if(isExport(object))
                if((j & 0x10) == 16)
                {
                    Color color;
                    Color color1 = null;
                    // Type 22 uses only its line color; other shapes register both border and
                    // background colors in the sheet palette.
                    if(j != 22)
                    {
                        color = getColorPropertyByName(object, "BorderColor");
                        color1 = getColorPropertyByName(object, "Background");
                    } else
                    {
                        color = getColorPropertyByName(object, "LineColor");
                    }
                    if(color1 != null)
                    {
                        int l = calculateColor(color1);
                        globalSheet.addColor(l);
                    }
                    if(color != null)
                    {
                        int i1 = calculateColor(color);
                        globalSheet.addColor(i1);
                    }
                } else
                if(j == 262177)
                    getColorPropertyByName((DSBody)object);
                else
                    getChartInfoKey(object);
        }

    }

    private void getColWidths(DSTableObject dstableobject)
    {
        List list = dstableobject.getChildren();
        DSTemplatible dstemplatible = dstableobject.getTemplate();
        Hashtable hashtable = null;
        ArrayList templates = null;
        // Both maps are created together and keyed by the table template; addReportLink holds
        // cell-to-column maps and addShapes holds the row templates already laid out.
        if(addReportLink == null)
        {
            addReportLink = new Hashtable();
            addShapes = new Hashtable();
        }
        if(addReportLink.containsKey(dstemplatible))
        {
            hashtable = (Hashtable)addReportLink.get(dstemplatible);
            templates = (ArrayList)addShapes.get(dstemplatible);
        } else
        {
            hashtable = new Hashtable();
            templates = new ArrayList();
        }
        int i = list.size();
        for(int j = 0; j < i; j++)
        {
            JRObjectResult jrobjectresult = (JRObjectResult)list.get(j);
            if(isGroup(jrobjectresult))
                continue;
            DSTableRow dstablerow = (DSTableRow)jrobjectresult;
            DSTemplatible dstemplatible1 = dstablerow.getTemplate();
            List list1 = dstablerow.getChildren();
            // Each row template is laid out only once per table template; later rows with that
            // template only have their children visited below.
            if(!templates.contains(dstemplatible1))
            {
                templates.add(dstemplatible1);
                if(list1.size() == 1)
                {
                    // A single-cell row always starts at column 0.
                    DSTableCell dstablecell = (DSTableCell)list1.get(0);
                    hashtable.put(new PDI(dstablecell.getX(), dstablecell.getWidth()), new Short((short)0));
                } else
                {
                    short column = 0;
                    int k = 0;
                    while(k < list1.size()) 
                    {
                        DSTableCell dstablecell1 = (DSTableCell)list1.get(k);
                        PDI pdi = new PDI(dstablecell1.getX(), dstablecell1.getWidth());
                        // A cell with the same x and width already placed by an earlier row
                        // template keeps lining up. A larger stored column moves this row forward;
                        // otherwise the stored column is overwritten with the current one.
                        if(hashtable.containsKey(pdi))
                        {
                            short storedColumn = ((Short)hashtable.get(pdi)).shortValue();
                            if(storedColumn > column)
                                column = storedColumn;
                            else
                                hashtable.put(pdi, new Short(column));
                        } else
                        {
                            hashtable.put(pdi, new Short(column));
                        }
                        // Advances by the span the cell needs. For spans 2 and 1, the first cell
                        // starts at column 0 and the second at column 2.
                        column += getColor(dstablecell1);
                        k++;
                    }
                }
            }
            for(int l = 0; l < list1.size(); l++)
            {
                JRObjectResult jrobjectresult1 = getRealObject((JRObjectResult)list1.get(l));
                if(isExport(jrobjectresult1))
                    getChartInfoKey(jrobjectresult1);
            }

        }

        // Stored back after every pass, so the next table sharing this template continues from the
        // same column map and row list.
        addReportLink.put(dstemplatible, hashtable);
        addShapes.put(dstemplatible, templates);
    }

    private short getColor(DSTableCell dstablecell)
    {
        List list = dstablecell.getChildren();
        short maxColumn = 0;
        // Returns the widest child span, or 0 for an empty cell. Fields need ColumnIndex columns,
        // so ColumnIndex 1 and 3 give 3. Pictures and charts add error(...) to ColumnIndex - 1.
        for(short k = 0; k < list.size(); k++)
        {
            JRObjectResult jrobjectresult = (JRObjectResult)list.get(k);
            int j = jrobjectresult.getObjectType();
            int i = 0;
            if((j & 0x100) == 256)
                i = getExcelBufSize(jrobjectresult) + 1;
            else
            if((j & 0x80) == 128 || j == 71)
                i = getExcelBufSize(jrobjectresult) + error(jrobjectresult);
            maxColumn = (short)(i <= maxColumn ? maxColumn : i);
        }

        return maxColumn;
    }

    private void getColorPropertyByName(DSContainer dscontainer)
    {
        List list = dscontainer.getChildren();
        // Children are visited in z-order.
        list = zOrder(list);
        int i = list.size();
        for(int j = 0; j < i; j++)
        {
            JRObjectResult jrobjectresult = getRealObject((JRObjectResult)list.get(j));
            if(isExport(jrobjectresult))
                getChartInfoKey(jrobjectresult);
        }

    }

    private void getCommu(DSChartPlatform dschartplatform)
    {
        ExcelChartWriter excelchartwriter = new ExcelChartWriter(globalSheet, _encoding);
        String s = getChartInfoKey(dschartplatform);
        excelchartwriter.createChartInfo(dschartplatform);
        // A chart that fails is stored as an error image under the same key a good chart would
        // use.
        if(excelchartwriter.isError())
            chartErrorImages.put(s, excelchartwriter.getErrorImage());
        else
            chartInfos.put(s, excelchartwriter.getChartInfo());
    }

    protected void free()
    {
        // The parent is freed first, then this class's arrays and the formula helper.
        super.free();
        flags = null;
        columnWidths = null;
        excelFormular.free();
    }

    // Moves the cells starting within the left half of the given cell into a new column sorted by y
    private CellCol getCurrentCommunicator(Cell cell)
    {
        int i = cell.width;
        int j = i / 2;
        int k = cell.x + j;
        CellCol cellcol = new CellCol(1024);
        cellcol.add(cell);
        int l = 0;
        for(int i1 = 0; i1 < colCells.length; i1++)
        {
            Cell other = colCells.col[i1];
            // Only cells starting between cell.x and its horizontal midpoint are taken. For x 40
            // and width 100, that is x 40 to 90.
            if(other.x < cell.x || other.x > k)
                continue;
            // The post-decrement keeps the loop from skipping the cell that shifts into the
            // deleted slot.
            colCells.delete(i1--);
            // Finds the first cell with a larger y, so the column stays sorted by y and equal y
            // keeps arrival order.
            for(l = 0; l < cellcol.length; l++)
                if(cellcol.col[l].y > other.y)
                    break;

            cellcol.insert(other, l);
            cellcol.updateWidth(other.width);
        }

        return cellcol;
    }

    private String getEndLine(FormulaInfo fomulainfo)
    {
        Hashtable hashtable = fomulainfo.getAreas();
        if(hashtable == null)
            return null;
        String s = "(";
        int i = 0;
        Enumeration enumeration = hashtable.keys();
        do
        {
            if(!enumeration.hasMoreElements())
                break;
            Object key = enumeration.nextElement();
            if(!(key instanceof String))
                return null;
            String s1 = (String)key;
            // The text after '!' repeats after the colon, so key "S!B" with range {2,5} gives
            // "S!B2:B5", and {2,2} gives "S!B2".
            String s3 = s1.substring(s1.indexOf('!') + 1);
            Vector vector = (Vector)hashtable.get(s1);
            int j = vector.size();
            i += j;
            // More than 30 ranges in total, or any key that is not a String, gives no formula
            // (null).
            if(i > 30)
                return null;
            int i1;
            int last[];
            for(i1 = 0; i1 < j - 1; i1++)
            {
                int range[] = (int[])vector.elementAt(i1);
                if(range[0] != range[1])
                    s = (new StringBuffer()).append(s).append(s1).append(range[0]).append(':').append(s3).append(range[1]).append(',').toString();
                else
                    s = (new StringBuffer()).append(s).append(s1).append(range[0]).append(',').toString();
            }

            last = (int[])vector.get(j - 1);
            if(last[0] != last[1])
                s = (new StringBuffer()).append(s).append(s1).append(last[0]).append(':').append(s3).append(last[1]).append(')').toString();
            else
                s = (new StringBuffer()).append(s).append(s1).append(last[0]).append(')').toString();
        } while(true);
        String s2 = (String)ExcelConstant.functions.get(fomulainfo.getFunction());
        if(s2 != null)
        {
            // DEVSQ1 and DEVSQ2 give standard deviation over n and n-1; DEVSQ3 and DEVSQ4 give
            // variance over n and n-1.
            if("DEVSQ1".equalsIgnoreCase(s2))
                s2 = (new StringBuffer()).append("SQRT(DEVSQ").append(s).append('/').append("Count").append(s).append(')').toString();
            else
            if("DEVSQ2".equalsIgnoreCase(s2))
                s2 = (new StringBuffer()).append("SQRT(DEVSQ").append(s).append('/').append("(Count").append(s).append("-1))").toString();
            else
            if("DEVSQ3".equalsIgnoreCase(s2))
                s2 = (new StringBuffer()).append("DEVSQ").append(s).append('/').append("Count").append(s).toString();
            else
            if("DEVSQ4".equalsIgnoreCase(s2))
                s2 = (new StringBuffer()).append("DEVSQ").append(s).append('/').append("(Count").append(s).append("-1)").toString();
            else
            if("COUNT".equalsIgnoreCase(s2))
                s2 = (new StringBuffer()).append("COUNTA").append(s).toString();
            else
                s2 = (new StringBuffer()).append(s2).append(s).toString();
            return s2;
        } else
        {
            // A function with no entry in ExcelConstant.functions gives no formula.
            return null;
        }
    }

    private boolean getErrorImage(Worksheet worksheet1, int widths[])
    {
        boolean flag = false;
        if(widths != null)
        {
            for(short col = 0; col < widths.length; col++)
                if(widths[col] != 8)
                {
                    flag = true;
                    worksheet1.setColumnWidth(col, (short)(widths[col] * 300));
                }

            return flag;
        } else
        {
            return flag;
        }
    }

    private int getExcelBufSize(JRObjectResult jrobjectresult)
    {
        // ColumnIndex is 1-based; the result is 0-based.
        return ((Integer)jrobjectresult.getPropertyByName("ColumnIndex").getObject()).intValue() - 1;
    }

    private int getField(JRObjectResult jrobjectresult)
    {
        // RowIndex is 1-based; the result is 0-based.
        return ((Integer)jrobjectresult.getPropertyByName("RowIndex").getObject()).intValue() - 1;
    }

}
