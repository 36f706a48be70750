/*
 * Represents a crosstab header field bound to a data column, supplying its header side, depth,
 * sort order, fill color and order-by column through the CTHdrDef getters. Values arrive by
 * property name through setInt, setPrimUnit and setChangeBy, which look the name up in indecialMap
 * and handle codes 48, 49, 52, 53 and 54 here, passing every other name to the superclass. Once
 * setEditable has built the editor objects, toPrimitive copies their values into the primitive
 * fields. writePrim appends those five primitives after the superclass's own, and static tables
 * map property names to positions and to editor groups.
 */
package jet.report;

import java.awt.Color;
import java.io.DataOutput;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import jet.JResource;
import jet.connect.Record;
import jet.controls.JetBLColumnName;
import jet.controls.JetBoolean;
import jet.controls.JetColor;
import jet.controls.JetColumnName;
import jet.controls.JetNumber;
import jet.controls.JetProperty;
import jet.controls.JetString;
import jet.crosstab.CTHdrDef;
import jet.datastream.JRObjectResult;
import jet.ie.WriterTool;
import jet.util.HashVector;
import jet.util.MiscTools;

public class JetRptCTHdDBField extends JetRptCTDBField implements CTHdrDef
{
    /**
     * Editor-side property objects; they stay null until setEditable calls initEditors, and
     * toPrimitive copies their values into the matching primitive fields below.
     */
    public JetBoolean isXheader;
    public JetNumber depth;
    public JetNumber sortOrder;
    public JetColor bgColor;
    public JetColumnName orderby;
    /**
     * False by default, so inWhichHdr returns true until IsXHeader is set to a nonzero value.
     */
    public boolean bNIsXHeader = false;
    /**
     * Depth of this header level; getIndex and getDepth both return it.
     */
    public int iNDepth;
    public int iIsXHeaderEdFlag;
    public int iDepthEdFlag;
    public int iNSortOrder;
    public int iOrderbyEdType;
    public Color cNFillColor = null;
    /**
     * Starts empty, so getOrderby returns "" until Orderby is set through setPrimUnit or
     * toPrimitive.
     */
    public String sNOrderby = "";
    /**
     * Column name read from each record by getOrderby(result, record); it is only consulted once
     * setChangeBy has set bFOrderby.
     */
    public String cFOrderby;
    public boolean bFOrderby = false;

	private boolean editorsInitialized = false;

	private Hashtable primPropTable = new Hashtable();

	/**
	 * Builds the table only on the first call, taking the superclass's table and adding the five
	 * codes this class handles; later calls return that same table unchanged.
	 */
	public Hashtable getPrimProp() {
		if (!editorsInitialized) {
			editorsInitialized = true;
			primPropTable = super.getPrimProp();
			primPropTable.put("IsXHeader",new Integer(48));
			primPropTable.put("Depth",new Integer(49));
			primPropTable.put("SortOrder",new Integer(54));
			primPropTable.put("FillColor",new Integer(52));
			primPropTable.put("Orderby",new Integer(53));
		}
		return primPropTable;
}

    /**
     * Must run before toPrimitive does any work, because initEditors creates the editor objects
     * that toPrimitive reads.
     */
    public void setEditable() {
	    super.setEditable();
        initEditors();
    }

    public JetRptCTHdDBField() {
	    super();

        initDefaults();
        // Grows the superclass's primitive count by 5, matching the five values writePrim appends
        // after the superclass's own.
        primProSize = primProSize + 5;
        iNAlignment = 1;
        iIsXHeaderEdFlag = 0;
        iDepthEdFlag = 0;

		// Same editor type that initEditors gives the Orderby editor, so the field and the editor
		// agree before and after setEditable.
		iOrderbyEdType = JetProperty.RECORDDB_EDITOR;
    }

    public void toPrimitive(String prop) {
        // the editor properties exist only once the field has been made editable
        if(orderby == null)
            return;
		String STRING = null;

		// Names missing from indecialMap are handled entirely by the superclass, and the method
		// returns right after.
		Integer IObject = (Integer) indecialMap.get(prop);
		if(IObject == null) {
        super.toPrimitive(prop);
			return;
		}
		int I = IObject.intValue();
		switch(I)
		{
		case 48:
        bNIsXHeader = isXheader.get();
			break;
		case 49:
        iNDepth = depth.get();
			break;
		case 54:
        iNSortOrder = sortOrder.get();
			break;
		case 52:
        cNFillColor = bgColor.get();
			break;
		case 53:
        // Besides storing the column name, Orderby is also passed to addPrimByF under code 53, the
        // same code setPrimUnit and setChangeBy use.
        sNOrderby = orderby.get();
        addPrimByF(sNOrderby, 53);
			break;
		}
		if(STRING != null)
		{
        addPrimByF(STRING, I);
		}
	}

    /**
     * The instance prefix is this field's display name, so each instance is labeled by its column,
     * while getPrefix gives one shared resource label.
     */
    public String getInstancePrefix() {
	    return getDspFldName();
    }

    public String getPrefix() {
	    return JResource.getMessage("CTDBField");
    }

    public int getIndex() {
	    return iNDepth;
    }

    public String getFldName() {
	    return runtimeColumnName.get();
    }

    public int getOrder() {
	    return iNSortOrder;
    }

    /**
     * Returns true when the field is not in the X header, so the default false for bNIsXHeader
     * places a new field there.
     */
    public boolean inWhichHdr() {
	    return !bNIsXHeader;
    }

	public Object getTotalDesc() {
		return "Total";
	}

	public String getSortFldName() {
		return sNOrderby;
	}

	/**
	 * The result-taking getters ignore their argument and return the stored primitives, so they
	 * give the same value for every result.
	 */
	public boolean getIsXHeader(JRObjectResult result) {
        return bNIsXHeader;
    }

    public int getDepth(JRObjectResult result) {
        return iNDepth;
    }

    public int getSortOrder(JRObjectResult result) {
        return iNSortOrder;
    }
    public Color getFillColor(JRObjectResult result) {
        return cNFillColor;
    }

	public String getOrderby(JRObjectResult result) {
        return sNOrderby;
    }

	/**
	 * Chooses between the fixed and the record-driven value. Example: if setChangeBy("Orderby",
	 * "ColA") ran, the value of ColA in the record is returned, with sNOrderby passed as the
	 * fallback; otherwise sNOrderby is returned directly, "" by default.
	 */
	public String getOrderby(JRObjectResult result, Record record) {
		if(!bFOrderby)
			return sNOrderby;
		else
			return result.getString(cFOrderby, record, sNOrderby);
	}
	public boolean getOrderbyChBy()
	{
		return bFOrderby;
	}

	/**
	 * Handles the integer properties IsXHeader, Depth and SortOrder; any other known code, such as
	 * FillColor, falls through to the superclass in the default branch.
	 */
	public void setInt(String property, int proValue, int filter)  {
	    int funID = 0;
		Integer IObject = (Integer) indecialMap.get(property);
		if(IObject != null){
			funID = IObject.intValue();
		}
		else{
            super.setInt(property, proValue, filter);
		}
		boolean flag = true;
		switch(funID)
		{
		case 48:
        // Any nonzero value counts as true, so passing 2 sets the field into the X header just as
        // 1 does.
        bNIsXHeader = proValue != 0;
			break;
		case 49:
        iNDepth = proValue;
			break;
		case 54:
        iNSortOrder = proValue;
			break;
		default:
		    flag = false;
			break;
		}
		if(!flag)
        super.setInt(property, proValue, filter);
	}

	/**
	 * Only Orderby can be bound to a column here; a binding sets bFOrderby and cFOrderby and
	 * registers the column through addPrimByF under code 53, while other codes go to the
	 * superclass.
	 */
	public void setChangeBy(String property, String chgby) {
		int funID = 0;
		Integer IObject = (Integer) indecialMap.get(property);
		if(IObject != null){
			funID = IObject.intValue();
		}
		else{
        super.setChangeBy(property, chgby);
		}
		boolean flag = true;
		switch(funID)
		{
		case 53:
        bFOrderby = true;
        cFOrderby = chgby;
			break;
		default:
		    flag = false;
			break;
		}
		if(!flag)
        super.setChangeBy(property, chgby);
		else
        addPrimByF(chgby, funID);
	}

	/**
	 * FillColor is parsed from its string form. Orderby is stored as given, and addPrimByF
	 * receives the same value. A null Orderby value is stored as null.
	 */
	public void setPrimUnit(String property, String proValue) {
		int funID = 0;
		Integer IObject = (Integer) indecialMap.get(property);
		if(IObject != null){
			funID = IObject.intValue();
		}
		else{
            super.setPrimUnit(property, proValue);
		}
		// Only FillColor and Orderby are string-valued here; Depth, SortOrder and IsXHeader must
		// come through setInt.
		boolean flag = true;
		switch(funID)
		{
		case 52:
        cNFillColor = MiscTools._mapStringToColor(proValue);
			break;
		case 53:
        sNOrderby = proValue;
        addPrimByF(proValue, 53);
			break;
		default:
		    flag = false;
			break;
		}
		if(!flag)
        super.setPrimUnit(property, proValue);
	}

	/**
	 * The superclass writes first and returns the next free index; each of the five names then
	 * reuses the index already stored in the vector or takes idx and advances it. Example: super
	 * returns 10 with none of the names present, giving Depth 10, IsXHeader 11, FillColor 12,
	 * SortOrder 13, Orderby 14 and a return of 15.
	 */
	public short writePrim(short idx, HashVector vector, DataOutput out) throws IOException {
		 idx = super.writePrim(idx, vector, out);
		Short IObject;
	 // The writing order Depth, IsXHeader, FillColor, SortOrder, Orderby is fixed, so reordering
	 // these blocks changes both the output stream and the indices given to new names.
	 IObject = (Short) vector.get("Depth");
		 if(IObject == null)
		 {
			 IObject = new Short(idx++);
			 vector.put("Depth", IObject);
		 }
		 WriterTool.writePrimUnit(IObject, false, iNDepth, null, out, 5);

	 IObject = (Short) vector.get("IsXHeader");
		 if(IObject == null)
		 {
			 IObject = new Short(idx++);
			 vector.put("IsXHeader", IObject);
		 }
		 WriterTool.writePrimBool(IObject, false, bNIsXHeader, null, out);

	 IObject = (Short) vector.get("FillColor");
		 if(IObject == null)
		 {
			 IObject = new Short(idx++);
			 vector.put("FillColor", IObject);
		 }
		 WriterTool.writePrimColor(IObject, false, cNFillColor, null, out);

	 IObject = (Short) vector.get("SortOrder");
		 if(IObject == null)
		 {
			 IObject = new Short(idx++);
			 vector.put("SortOrder", IObject);
		 }
		 WriterTool.writePrimUnit(IObject, false, iNSortOrder, null, out, 5);

	 IObject = (Short) vector.get("Orderby");
		 if(IObject == null)
		 {
			 IObject = new Short(idx++);
			 vector.put("Orderby", IObject);
		 }
		 WriterTool.writePrimString(IObject, false, sNOrderby, null, out);
		return idx;
	}
	/**
	 * Returns the static name-to-position table propIndexMap, not the code table indecialMap that
	 * the setters use.
	 */
	public HashMap getIndecialMap() {
		return propIndexMap;
	}

	/**
	 * Creates the three extra properties, with isExpandData defaulting to true, and makes
	 * CTDBFIELD_STL the default style. A missing style list is replaced by a list holding only
	 * that style; an existing list that lacks it gets it inserted at position 0; a list that
	 * already has it is left unchanged.
	 */
	private void initDefaults(  )
    {
	    isExpandData = new JetBoolean(this, "isExpandData", true);
	    dimensionName = new JetString(this, "DimensionName");
	    blOrderBy = new JetBLColumnName(this, "BLOrderBy");
	    style.setDefault(JRObjectTemplate.CTDBFIELD_STL);
        if(style.getList() == null) {
            Vector vector = new Vector();
            vector.add(JRObjectTemplate.CTDBFIELD_STL);
            style.setList(vector);
        } else
        if(!style.getList().contains(JRObjectTemplate.CTDBFIELD_STL))
            style.getList().insertElementAt(JRObjectTemplate.CTDBFIELD_STL, 0);
    }

	/**
	 * The alignment of 1 and the zero edit flags match iNAlignment, iIsXHeaderEdFlag and
	 * iDepthEdFlag set in the constructor, so the editors start out agreeing with the primitives.
	 */
	private void initEditors() {
		isXheader = new JetBoolean(this, "IsXHeader");
		depth = new JetNumber(this, "Depth");
		sortOrder = new JetNumber(this, "SortOrder");
		bgColor = new JetColor(this, "FillColor", null, true);
		orderby = new JetColumnName(this, "Orderby");
		align.set(new Integer(1));
		isXheader.setEditFlag(0);
		depth.setEditFlag(0);
		orderby.setEditorType(JetProperty.RECORDDB_EDITOR);

	}

	/**
	 * Static and shared by every instance; its codes must stay in step with getPrimProp and with
	 * the case labels in toPrimitive, setInt, setChangeBy and setPrimUnit.
	 */
	private static Hashtable indecialMap;
	static
	{
		indecialMap = new Hashtable();
		indecialMap.put("IsXHeader",new Integer(48));
		indecialMap.put("Depth",new Integer(49));
		indecialMap.put("SortOrder",new Integer(54));
		indecialMap.put("FillColor",new Integer(52));
		indecialMap.put("Orderby",new Integer(53));
	}

	/**
	 * Property groups are offered only while the field is editable; otherwise callers receive
	 * null.
	 */
	public HashVector getPropGrpsDesc() {
		if(bEditable)
			return propGroups;
		else
			return null;
	}


    /**
     * Positions are handed out from 0 in the order of the put calls, so inserting a name in the
     * middle shifts the position of every name after it; 123 is only the initial capacity.
     */
    private static final HashMap propIndexMap;
	static
	{
		propIndexMap = new HashMap(123);
	int index = 0;

	propIndexMap.put("LinkURLTargetFrame", new Integer(index++));
	propIndexMap.put("Scope", new Integer(index++));
	propIndexMap.put("DetailJoin", new Integer(index++));
	propIndexMap.put("QualifyName", new Integer(index++));
	propIndexMap.put("RTFID", new Integer(index++));
	propIndexMap.put("Suppressed", new Integer(index++));
	propIndexMap.put("EnableHyperlinkOnPDF", new Integer(index++));
	propIndexMap.put("SuppressedIfNoRecords", new Integer(index++));
	propIndexMap.put("AnchorDispValue", new Integer(index++));
	propIndexMap.put("padding-top", new Integer(index++));
	propIndexMap.put("EnableHyperlinkOnExcel", new Integer(index++));
	propIndexMap.put("UDORenderName", new Integer(index++));
	propIndexMap.put("DetailCols", new Integer(index++));
	propIndexMap.put("ExportToXLS", new Integer(index++));
	propIndexMap.put("BLMasterJoin", new Integer(index++));
	propIndexMap.put("DetailReport", new Integer(index++));
	propIndexMap.put("TransWhileToHtml", new Integer(index++));
	propIndexMap.put("Next", new Integer(index++));
	propIndexMap.put("BLDetailJoin", new Integer(index++));
	propIndexMap.put("padding-bottom", new Integer(index++));
	propIndexMap.put("LeftLine", new Integer(index++));
	propIndexMap.put("ExportToCSV", new Integer(index++));
	propIndexMap.put("FillColor", new Integer(index++));
	propIndexMap.put("DisplayName", new Integer(index++));
	propIndexMap.put("clear", new Integer(index++));
	propIndexMap.put("BLMasterCols", new Integer(index++));
	propIndexMap.put("BLOrderBy", new Integer(index++));
	propIndexMap.put("Width", new Integer(index++));
	propIndexMap.put("PatternStyle", new Integer(index++));
	propIndexMap.put("BLDetailCols", new Integer(index++));
	propIndexMap.put("Shadow", new Integer(index++));
	propIndexMap.put("ParaInDetail", new Integer(index++));
	propIndexMap.put("DrillToDetail", new Integer(index++));
	propIndexMap.put("FilterOptions", new Integer(index++));
	propIndexMap.put("Depth", new Integer(index++));
	propIndexMap.put("Bold", new Integer(index++));
	propIndexMap.put("Format", new Integer(index++));
	propIndexMap.put("SortOrder", new Integer(index++));
	propIndexMap.put("Invisible", new Integer(index++));
	propIndexMap.put("HorizontalAlignment", new Integer(index++));
	propIndexMap.put("BorderColor", new Integer(index++));
	propIndexMap.put("CacheValue", new Integer(index++));
	propIndexMap.put("PopUpNewWindow", new Integer(index++));
	propIndexMap.put("SameEncode", new Integer(index++));
	propIndexMap.put("Background", new Integer(index++));
	propIndexMap.put("__isModifyWidth", new Integer(index++));
	propIndexMap.put("FontSize", new Integer(index++));
	propIndexMap.put("Operators", new Integer(index++));
	propIndexMap.put("DetailTargetComponent", new Integer(index++));
	propIndexMap.put("padding-left", new Integer(index++));
	propIndexMap.put("ValueDelimiter", new Integer(index++));
	propIndexMap.put("ObjectIndex", new Integer(index++));
	propIndexMap.put("PatternColor", new Integer(index++));
	propIndexMap.put("Y_by", new Integer(index++));
	propIndexMap.put("FontFace", new Integer(index++));
	propIndexMap.put("WordWrap", new Integer(index++));
	propIndexMap.put("TopLine", new Integer(index++));
	propIndexMap.put("ShadowColor", new Integer(index++));
	propIndexMap.put("Y", new Integer(index++));
	propIndexMap.put("float", new Integer(index++));
	propIndexMap.put("Link", new Integer(index++));
	propIndexMap.put("X", new Integer(index++));
	propIndexMap.put("Alignment", new Integer(index++));
	propIndexMap.put("EnableHyperlinkOnHTML", new Integer(index++));
	propIndexMap.put("DisplayNull", new Integer(index++));
	propIndexMap.put("padding-right", new Integer(index++));
	propIndexMap.put("isExpandData", new Integer(index++));
	propIndexMap.put("UDOName", new Integer(index++));
	propIndexMap.put("z-order", new Integer(index++));
	propIndexMap.put("attLabel", new Integer(index++));
	propIndexMap.put("BottomLine", new Integer(index++));
	propIndexMap.put("TOCAnchor", new Integer(index++));
	propIndexMap.put("refMode", new Integer(index++));
	propIndexMap.put("Height", new Integer(index++));
	propIndexMap.put("BorderWidth", new Integer(index++));
	propIndexMap.put("DataSource", new Integer(index++));
	propIndexMap.put("Title", new Integer(index++));
	propIndexMap.put("ColumnName", new Integer(index++));
	propIndexMap.put("StrikeOut", new Integer(index++));
	propIndexMap.put("X_by", new Integer(index++));
	propIndexMap.put("Orderby", new Integer(index++));
	propIndexMap.put("GotoDetail", new Integer(index++));
	propIndexMap.put("Width_by", new Integer(index++));
	propIndexMap.put("DimensionName", new Integer(index++));
	propIndexMap.put("Prev", new Integer(index++));
	propIndexMap.put("DataMappingFile", new Integer(index++));
	propIndexMap.put("Logics", new Integer(index++));
	propIndexMap.put("TransferStyle", new Integer(index++));
	propIndexMap.put("position", new Integer(index++));
	propIndexMap.put("AutoFit", new Integer(index++));
	propIndexMap.put("Name_", new Integer(index++));
	propIndexMap.put("ExternalCSSClassValue", new Integer(index++));
	propIndexMap.put("UDOResultName", new Integer(index++));
	propIndexMap.put("ForTable", new Integer(index++));
	propIndexMap.put("VerticalAlignment", new Integer(index++));
	propIndexMap.put("Italic", new Integer(index++));
	propIndexMap.put("id", new Integer(index++));
	propIndexMap.put("Underline", new Integer(index++));
	propIndexMap.put("Style", new Integer(index++));
	propIndexMap.put("SuppressedIfNull", new Integer(index++));
	propIndexMap.put("JoinOP", new Integer(index++));
	propIndexMap.put("LinkCatalog", new Integer(index++));
	propIndexMap.put("ParaValueInMaster", new Integer(index++));
	propIndexMap.put("Bind", new Integer(index++));
	propIndexMap.put("MasterJoin", new Integer(index++));
	propIndexMap.put("BLColumnName", new Integer(index++));
	propIndexMap.put("RightLine", new Integer(index++));
	propIndexMap.put("RuntimeColumnName", new Integer(index++));
	propIndexMap.put("Foreground", new Integer(index++));
	propIndexMap.put("RecordLocation", new Integer(index++));
	propIndexMap.put("WebStyleGroup", new Integer(index++));
	propIndexMap.put("display", new Integer(index++));
	propIndexMap.put("MaxWidth", new Integer(index++));
	propIndexMap.put("WebStyleName", new Integer(index++));
	propIndexMap.put("ColumnIndex", new Integer(index++));
	propIndexMap.put("Height_by", new Integer(index++));
	propIndexMap.put("LinkTargetComponent", new Integer(index++));
	propIndexMap.put("IsXHeader", new Integer(index++));
	propIndexMap.put("MasterCols", new Integer(index++));
	propIndexMap.put("StyleName", new Integer(index++));
	propIndexMap.put("class", new Integer(index++));
	propIndexMap.put("RowIndex", new Integer(index++));
	propIndexMap.put("ExportToDHTML", new Integer(index++));
	propIndexMap.put("Axis", new Integer(index++));
	propIndexMap.put("Headers", new Integer(index++));
	propIndexMap.put("Abbr", new Integer(index++));
	propIndexMap.put("HrefLang", new Integer(index++));
	propIndexMap.put("Lang", new Integer(index++));
	propIndexMap.put("ExternalStyle", new Integer(index++));
	propIndexMap.put("ExternalAccessKey", new Integer(index++));
	propIndexMap.put("ExternalDir", new Integer(index++));
	propIndexMap.put("ExternalTabIndex", new Integer(index++));
	propIndexMap.put("LongDesc", new Integer(index++));
	propIndexMap.put("ExternalTitle", new Integer(index++));
	propIndexMap.put("ExternalID", new Integer(index++));
}


    /**
     * Created in initDefaults from the constructor, so unlike the editor fields above they exist
     * whether or not setEditable has run.
     */
    public JetBoolean isExpandData;
    public JetString dimensionName;
    public JetBLColumnName blOrderBy;

    /**
     * Static map from group name to the property names shown under it; getPropGrpsDesc returns the
     * same shared instance to every editable field.
     */
    private static HashVector propGroups = new HashVector( 7);

	static {
		String key; Vector temp;
		key = "Color"; temp = new java.util.Vector(2);
			temp.add("Background");
			temp.add("Foreground");
		propGroups.put(key, temp);
		key = "CSS"; temp = new java.util.Vector(3);
			temp.add("Style");
			temp.add("id");
			temp.add("class");
		propGroups.put(key, temp);
		key = "Padding"; temp = new java.util.Vector(4);
			temp.add("padding-top");
			temp.add("padding-bottom");
			temp.add("padding-left");
			temp.add("padding-right");
		propGroups.put(key, temp);
		key = "Border"; temp = new java.util.Vector(8);
			temp.add("BorderWidth");
			temp.add("TopLine");
			temp.add("BottomLine");
			temp.add("LeftLine");
			temp.add("RightLine");
			temp.add("Shadow");
			temp.add("BorderColor");
			temp.add("ShadowColor");
		propGroups.put(key, temp);
		key = "Pattern"; temp = new java.util.Vector(2);
			temp.add("PatternColor");
			temp.add("PatternStyle");
		propGroups.put(key, temp);
		key = "TextFormat"; temp = new java.util.Vector(12);
			temp.add("FontFace");
			temp.add("FontSize");
			temp.add("Bold");
			temp.add("Italic");
			temp.add("StrikeOut");
			temp.add("Underline");
			temp.add("Format");
			temp.add("MaxWidth");
			temp.add("WordWrap");
			temp.add("TransWhileToHtml");
			temp.add("VerticalAlignment");
			temp.add("HorizontalAlignment");
		propGroups.put(key, temp);
		key = "Others"; temp = new java.util.Vector(21);
			temp.add("ExportToDHTML");
			temp.add("Suppressed");
			temp.add("SuppressedIfNoRecords");
			temp.add("RecordLocation");
			temp.add("ExportToCSV");
			temp.add("ExportToXLS");
			temp.add("Link");
			temp.add("EnableHyperlinkOnPDF");
			temp.add("EnableHyperlinkOnExcel");
			temp.add("EnableHyperlinkOnHTML");
			temp.add("TransferStyle");
			temp.add("GotoDetail");
			temp.add("FilterOptions");
			temp.add("DataMappingFile");
			temp.add("SuppressedIfNull");
			temp.add("DisplayNull");
			temp.add("ColumnName");
			temp.add("ValueDelimiter");
			temp.add("CacheValue");
			temp.add("Orderby");
			temp.add("isExpandData");
		propGroups.put(key, temp);
		key = "Accessibility"; temp = new java.util.Vector(14);
			temp.add("ExternalCSSClassValue");
			temp.add("ExternalID");
			temp.add("ExternalStyle");
			temp.add("ExternalAccessKey");
			temp.add("ExternalDir");
			temp.add("ExternalTabIndex");
			temp.add("ExternalTitle");
			temp.add("LongDesc");
			temp.add("Lang");
			temp.add("HrefLang");
			temp.add("Abbr");
			temp.add("Axis");
			temp.add("Headers");
			temp.add("Scope");
		propGroups.put(key, temp);
	}
}
