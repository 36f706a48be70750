/*
 * Models a crosstab report element as a data container whose children are four nodes for column
 * headers, row headers, cells and totals. The constructor creates these nodes, and the COLUMN,
 * ROW, CELL and TOTAL constants address them. The field getters reach into those nodes. Under the
 * column and row nodes, each sub-node contributes its child 0 and child 1, while the cell node's
 * fields are its direct children. Layout and header options are Jet property objects built in
 * initProperties, and a shared static map gives each attribute name a fixed integer index.
 */
package jet.report;

import guitools.toolkit.Unit;

import java.awt.Color;
import java.util.HashMap;
import java.util.Vector;

import jet.controls.JetBoolean;
import jet.controls.JetColor;
import jet.controls.JetNumber;
import jet.controls.JetObject;
import jet.controls.JetUnitNumber;

public class JetRptCrosstab extends JetRptDataContainer{

/**
 * These are indices into the children vector, valid only because the constructor appends the nodes
 * in this same order. The getters cast getChild(COLUMN), getChild(ROW) and getChild(CELL) to
 * specific node types, so a mismatch fails with ClassCastException.
 */
public static final int COLUMN = 0; 
public static final int ROW = 1;
public static final int CELL = 2;
public static final int TOTAL = 3;
	
public JetBoolean suppressRowHeader;
public JetBoolean suppressColumnHeader;

public JetUnitNumber bGap;//Block间隔
public JetUnitNumber hGap;//水平间隔
public JetUnitNumber vGap;//垂直间隔         

public JetBoolean hasborder;//是否带边框
public JetColor borderColor;//边框颜色
public JetBoolean verticalLayout;//是否垂直摆放
public JetNumber boundaryValue;//边界值

public JetBoolean rowTotalOnTop;
public JetBoolean columnTotalOnLeft;

public JetBoolean repeatRowHeader;
public JetBoolean avoidOrphanHeader;

/**
 * Properties are built first, then the four nodes are appended; getChild and the constants rely on
 * this append order.
 */
public JetRptCrosstab() {

   super();
   initProperties();

   Vector children = getChildren();

   children.addElement(new JetRptCrosstabColumn());//注意add的顺序与上面常量定义的次序..
   children.addElement(new JetRptCrosstabRow());
   children.addElement(new JetRptCrosstabCell());
   children.addElement(new JetRptCrosstabTotal());
}

/**
 * Returns null without calling super or touching the children vector, so the four nodes set up by
 * the constructor cannot be changed through this method.
 */
public JetObject add(JetObject obj)
{
    return null;
}

/**
 * Same as the one-argument add: returns null and leaves the children unchanged.
 */
public JetObject add(JetObject obj, int index)
{
    return null;
}

/**
 * Returns null and removes nothing, so none of the four nodes can be detached through this method.
 */
public JetObject remove(JetObject obj)
{
    return null;
}

/**
 * Bounds-checked lookup that returns null instead of throwing for an index outside 0..size-1.
 */
public JetObject getChild(int i){
  Vector children = getChildren();
  if (i < 0 || i >= children.size()) return null;

  return  (JetObject) children.elementAt(i);	
}

/**
 * Collects child 0 of each sub-node under the COLUMN node, in sub-node order; for example, two
 * column sub-nodes give a two-element vector. A sub-node with no children contributes null,
 * because getChild returns null when out of range.
 */
public Vector getColDBFields()
{
	Vector cols = new Vector();
	JetRptCrosstabColumn cl = (JetRptCrosstabColumn)getChild(COLUMN);

	int size = cl.getSize();

	for(int i=0; i<size; i++)
		cols.addElement(((JetRptCrosstabColumn)cl.getChild(i)).getChild(0));

	return cols;                               
}

/**
 * Uses the same walk as getColDBFields but takes child 1, so the two vectors line up index for
 * index with the column sub-nodes.
 */
public Vector getColTextFields()
{
	Vector texts = new Vector();
	JetRptCrosstabColumn cl = (JetRptCrosstabColumn)getChild(COLUMN);

	int size = cl.getSize();
	for(int i=0; i<size; i++)
		texts.addElement(((JetRptCrosstabColumn)cl.getChild(i)).getChild(1));

	return texts;
}

/**
 * Row counterpart of getColDBFields, reading child 0 of every sub-node under the ROW node.
 */
public Vector getRowDBFields()
{
	Vector rows = new Vector();
	JetRptCrosstabRow cl = (JetRptCrosstabRow)getChild(ROW);

	int size = cl.getSize();
	for(int i=0; i<size; i++)
		rows.addElement(((JetRptCrosstabRow)cl.getChild(i)).getChild(0));

	return rows;
}

/**
 * Row counterpart of getColTextFields, reading child 1 of each row sub-node, aligned by index with
 * getRowDBFields.
 */
public Vector getRowTextFields()
{
	Vector texts = new Vector();
	JetRptCrosstabRow cl = (JetRptCrosstabRow)getChild(ROW);

	int size = cl.getSize();
	for(int i=0; i<size; i++)
		texts.addElement(((JetRptCrosstabRow)cl.getChild(i)).getChild(1));

	return texts;
}

/**
 * Unlike the header getters, this takes the direct children of the CELL node, with no extra
 * nesting level.
 */
public Vector getCellFields()
{
	Vector cells = new Vector();
	JetRptCrosstabCell cel = (JetRptCrosstabCell)getChild(CELL);

	int size = cel.getSize();
	for(int i=0; i<size; i++)
		cells.addElement(cel.getChild(i));

	return cells;
}

/**
 * The map is static and shared by all instances, and getIndecialMap hands out this same object, so
 * a caller that edits it changes the map for every crosstab.
 */
private static final HashMap attributeIndexMap=new HashMap(77);
static
{
    // Each put takes the next value of startIndex, so indices run 0, 1, 2… in insertion order.
    // Moving, adding or removing a line shifts the index of every name after it.
    int startIndex=0;
    attributeIndexMap.put("border-bottom-width",new Integer(startIndex++));
    attributeIndexMap.put("RTFID",new Integer(startIndex++));
    attributeIndexMap.put("Suppressed",new Integer(startIndex++));
    attributeIndexMap.put("SuppressedIfNoRecords",new Integer(startIndex++));
    attributeIndexMap.put("ChildStyle",new Integer(startIndex++));
    attributeIndexMap.put("AnchorDispValue",new Integer(startIndex++));
    attributeIndexMap.put("padding-top",new Integer(startIndex++));
    attributeIndexMap.put("BlockGap",new Integer(startIndex++));
    attributeIndexMap.put("UDORenderName",new Integer(startIndex++));
    attributeIndexMap.put("ExportToXLS",new Integer(startIndex++));
    attributeIndexMap.put("RepeatRowHeader",new Integer(startIndex++));
    attributeIndexMap.put("ColumnTotalOnLeft",new Integer(startIndex++));
    attributeIndexMap.put("padding-bottom",new Integer(startIndex++));
    attributeIndexMap.put("LeftLine",new Integer(startIndex++));
    attributeIndexMap.put("ExportToCSV",new Integer(startIndex++));
    attributeIndexMap.put("border-right-width",new Integer(startIndex++));
    attributeIndexMap.put("SuppressColumnHeader",new Integer(startIndex++));
    attributeIndexMap.put("DisplayName",new Integer(startIndex++));
    attributeIndexMap.put("clear",new Integer(startIndex++));
    attributeIndexMap.put("BoundaryValue",new Integer(startIndex++));
    attributeIndexMap.put("margin-right",new Integer(startIndex++));
    attributeIndexMap.put("Width",new Integer(startIndex++));
    attributeIndexMap.put("Hasborder",new Integer(startIndex++));
    attributeIndexMap.put("Shadow",new Integer(startIndex++));
    attributeIndexMap.put("HorizontalGap",new Integer(startIndex++));
    attributeIndexMap.put("Invisible",new Integer(startIndex++));
    attributeIndexMap.put("BorderColor",new Integer(startIndex++));
    attributeIndexMap.put("Background",new Integer(startIndex++));
    attributeIndexMap.put("padding-left",new Integer(startIndex++));
    attributeIndexMap.put("ObjectIndex",new Integer(startIndex++));
    attributeIndexMap.put("VerticalLayout",new Integer(startIndex++));
    attributeIndexMap.put("TopLine",new Integer(startIndex++));
    attributeIndexMap.put("ShadowColor",new Integer(startIndex++));
    attributeIndexMap.put("Y",new Integer(startIndex++));
    attributeIndexMap.put("float",new Integer(startIndex++));
    attributeIndexMap.put("X",new Integer(startIndex++));
    attributeIndexMap.put("Alignment",new Integer(startIndex++));
    attributeIndexMap.put("padding-right",new Integer(startIndex++));
    attributeIndexMap.put("border-left-color",new Integer(startIndex++));
    attributeIndexMap.put("border-top-color",new Integer(startIndex++));
    attributeIndexMap.put("margin-top",new Integer(startIndex++));
    attributeIndexMap.put("UDOName",new Integer(startIndex++));
    attributeIndexMap.put("z-order",new Integer(startIndex++));
    attributeIndexMap.put("BottomLine",new Integer(startIndex++));
    attributeIndexMap.put("TOCAnchor",new Integer(startIndex++));
    attributeIndexMap.put("refMode",new Integer(startIndex++));
    attributeIndexMap.put("margin-left",new Integer(startIndex++));
    attributeIndexMap.put("Height",new Integer(startIndex++));
    attributeIndexMap.put("BorderWidth",new Integer(startIndex++));
    attributeIndexMap.put("margin-bottom",new Integer(startIndex++));
    attributeIndexMap.put("VerticalGap",new Integer(startIndex++));
    attributeIndexMap.put("SuppressRowHeader",new Integer(startIndex++));
    attributeIndexMap.put("position",new Integer(startIndex++));
    attributeIndexMap.put("border-left-width",new Integer(startIndex++));
    attributeIndexMap.put("border-bottom-color",new Integer(startIndex++));
    attributeIndexMap.put("Name_",new Integer(startIndex++));
    attributeIndexMap.put("border-top-width",new Integer(startIndex++));
    attributeIndexMap.put("ExternalCSSClassValue",new Integer(startIndex++));
    attributeIndexMap.put("UDOResultName",new Integer(startIndex++));
    attributeIndexMap.put("RowTotalOnTop",new Integer(startIndex++));
    attributeIndexMap.put("id",new Integer(startIndex++));
    attributeIndexMap.put("AvoidOrphanHeader",new Integer(startIndex++));
    attributeIndexMap.put("Style",new Integer(startIndex++));
    attributeIndexMap.put("RightLine",new Integer(startIndex++));
    attributeIndexMap.put("RecordLocation",new Integer(startIndex++));
    attributeIndexMap.put("WebStyleGroup",new Integer(startIndex++));
    attributeIndexMap.put("dataInherit",new Integer(startIndex++));
    attributeIndexMap.put("display",new Integer(startIndex++));
    attributeIndexMap.put("border-right-color",new Integer(startIndex++));
    attributeIndexMap.put("WebStyleName",new Integer(startIndex++));
    attributeIndexMap.put("ColumnIndex",new Integer(startIndex++));
    attributeIndexMap.put("RunTimeInstName",new Integer(startIndex++));
    attributeIndexMap.put("StyleName",new Integer(startIndex++));
    attributeIndexMap.put("dataSet",new Integer(startIndex++));
    attributeIndexMap.put("class",new Integer(startIndex++));
    attributeIndexMap.put("RowIndex",new Integer(startIndex++));
    attributeIndexMap.put("ExportToDHTML",new Integer(startIndex++));
}
/**
 * Returns the shared static map itself, not a copy.
 */
public HashMap getIndecialMap()
{
    return attributeIndexMap;
} 

/**
 * Each property is registered under a name that also appears as a key in attributeIndexMap.
 * BlockGap defaults to four grid units, and the horizontal and vertical gaps to one grid unit
 * each. The border is on and black, vertical layout is on, and the boundary value is -1. The
 * row-total, column-total, repeat and orphan flags are off, and the two suppress flags use the
 * JetBoolean default.
 */
private void  initProperties()
{
      suppressRowHeader = new JetBoolean(this, "SuppressRowHeader");
      suppressColumnHeader = new JetBoolean(this, "SuppressColumnHeader");
      bGap = new JetUnitNumber(this, "BlockGap", Unit.GRID * 4);
      hGap = new JetUnitNumber(this, "HorizontalGap", Unit.GRID );
      vGap = new JetUnitNumber(this, "VerticalGap", Unit.GRID );

      hasborder = new JetBoolean(this, "Hasborder", true);
      borderColor = new JetColor(this, "BorderColor", Color.black);
      verticalLayout = new JetBoolean(this, "VerticalLayout", true);
      boundaryValue = new JetNumber(this, "BoundaryValue", -1);

      rowTotalOnTop = new JetBoolean(this, "RowTotalOnTop", false);
      columnTotalOnLeft = new JetBoolean(this, "ColumnTotalOnLeft", false);

      repeatRowHeader = new JetBoolean(this, "RepeatRowHeader", false);
      avoidOrphanHeader = new JetBoolean(this, "AvoidOrphanHeader", false);
}
}
