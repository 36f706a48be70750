/*
 * Represents an aggregate cell inside a cross tab. It extends a database field with three
 * integers: an X depth, a Y depth and an index that links it to a sibling JetRptCTAggInfo under
 * the same parent. Each value lives twice, as an editable JetNumber created by setEditable and as
 * a primitive int. toPrimitive copies the first into the second, setInt writes the second
 * directly, and writePrim serializes the ints after the superclass's primitives. getInstancePrefix
 * and getAggInfo use the index to find the matching aggregate definition among the parent's
 * children.
 */
package jet.report;

import java.io.DataOutput;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import jet.JResource;
import jet.controls.JetNumber;
import jet.controls.JetObject;
import jet.datastream.JRObjectResult;
import jet.ie.WriterTool;
import jet.util.HashVector;

public class JetRptCTAggField extends JetRptCTDBField
{
	/**
	 * Editable form of the X depth; null until setEditable runs initFields.
	 */
	public JetNumber xdepth;
	
	public JetNumber ydepth;
	
	public JetNumber index;
	
	/**
	 * Primitive X depth read by getXDepth and written by writePrim; filled from xdepth by
	 * toPrimitive or directly by setInt.
	 */
	public int iNXDepth;
	
	public int iNYDepth;
	
	/**
	 * Primitive index used to match this field to the JetRptCTAggInfo child of the same parent
	 * whose own index is equal.
	 */
	public int iNIndex;
	
	/**
	 * Set on the first getPrimProp call so the merged table is built only once.
	 */
	private boolean primPropsLoaded = false;
	private Hashtable primProps ;
	
	/**
	 * Ids for the three extra properties that toPrimitive and setInt switch on; F_INDEX has the
	 * same value, 101, as the index id in JetRptCTAggInfo.
	 */
	private static final int F_XDEPTH = 98;
	private static final int F_YDEPTH = 99;
	private static final int F_INDEX = 101;

	/**
	 * Name-to-id lookup shared by all instances; a name missing here is handed to the superclass
	 * by toPrimitive and setInt.
	 */
	private static Hashtable depthIndexIds = new Hashtable();
	static
	{
		depthIndexIds.put("XDepth", new Integer(F_XDEPTH));
		depthIndexIds.put("YDepth", new Integer(F_YDEPTH));
		depthIndexIds.put("Index", new Integer(F_INDEX));
	}

	/**
	 * Adds three to primProSize for the three ints writePrim appends. It also makes CTAGGFIELD_STL
	 * the default style and ensures the style list holds it: with no list, a one-element list is
	 * created; with a list lacking it, it is inserted at the front; a list already holding it is
	 * left as is.
	 */
	public JetRptCTAggField()
	{
		this.primProps = new Hashtable();
		iNAlignment=6;
		primProSize += 3;
		this.style.setDefault(JRObjectTemplate.CTAGGFIELD_STL);

		if (this.style.getList() == null)
		{
			Vector v = new Vector();
			v.add(JRObjectTemplate.CTAGGFIELD_STL);
			this.style.setList(v);
		}
		else if (!this.style.getList().contains(JRObjectTemplate.CTAGGFIELD_STL))
		{
			this.style.getList().insertElementAt(JRObjectTemplate.CTAGGFIELD_STL, 0);
		}
	}

	/**
	 * Builds the table lazily from the superclass's table plus the three depth and index ids, then
	 * returns that same cached table on every later call, so changes a caller makes to it persist.
	 */
	public Hashtable getPrimProp()
	{
		if (!primPropsLoaded)
		{
			primPropsLoaded = true;
			this.primProps = super.getPrimProp();

			this.primProps.put("XDepth", new Integer(this.F_XDEPTH));
			this.primProps.put("YDepth", new Integer(this.F_YDEPTH));
			this.primProps.put("Index", new Integer(this.F_INDEX));
		}
		return primProps;
	}

	/**
	 * Calls the superclass first, then initFields, which also reconfigures align, x and y.
	 */
	public void setEditable()
	{
		super.setEditable();

		initFields();
	}

	protected boolean addToDatasource()
	{
		return false;
	}

	/**
	 * Copies one editable value into its primitive int. Until setEditable has run, index is null
	 * and the call does nothing, even for names the superclass would handle. Names other than
	 * XDepth, YDepth and Index go to the superclass.
	 */
	public void toPrimitive(String primProName)
	{
		if (index == null)
			return;
		int ftype = 0;
		String category = null;
		Integer integer1 = (Integer)depthIndexIds.get(primProName);
		if (integer1 == null)
		{
			super.toPrimitive(primProName);
			return;
		}
		int ftype1 = integer1.intValue();

		switch (ftype1)
		{
			case F_XDEPTH :
				iNXDepth = xdepth.get();
				break;

			case F_YDEPTH :
				iNYDepth = ydepth.get();
				break;

			case F_INDEX :
				iNIndex = index.get();
				break;
		}

		if (category != null)
		{
			addPrimByF(category, ftype1);
		}
	}

	/**
	 * Reads the primitive, so it reflects the last toPrimitive or setInt, not the editable
	 * property's current value.
	 */
	public int getIndex()
	{
		return this.iNIndex;
	}

	public String getPrefix()
	{
		return JResource.getMessage("CTAggField");
	}

	/**
	 * The result argument is not consulted; the value is whatever toPrimitive or setInt last
	 * stored.
	 */
	public int getXDepth(JRObjectResult jro)
	{
		return iNXDepth;
	}

	public int getYDepth(JRObjectResult jro)
	{
		return iNYDepth;
	}

	public int getIndex(JRObjectResult jro)
	{
		return iNIndex;
	}

	/**
	 * XDepth, YDepth and Index update the matching int and go no further. Any other name leaves
	 * prim_id at 0, which matches no case, so it is passed to the superclass.
	 */
	public void setInt(String field, int value, int index)
	{

		boolean isPropertyFound = false;
		int prim_id = 0;
		Integer tmp_Id = (Integer)depthIndexIds.get(field);
		if (tmp_Id != null)
		{
			prim_id = tmp_Id.intValue();
		}
		else
		{
			super.setInt(field, value, index);
		}

		switch (prim_id)
		{
			case F_XDEPTH :
				iNXDepth = value;
				isPropertyFound = true;
				break;
			case F_YDEPTH :
				iNYDepth = value;
				isPropertyFound = true;
				break;
			case F_INDEX :
				iNIndex = value;
				isPropertyFound = true;
				break;
		}
		if (!isPropertyFound)
			super.setInt(field, value, index);
	}

	/**
	 * Appends the three ints after everything the superclass writes. primIds maps property names
	 * to shared ids: a name already present reuses its id, and a new name takes the next free
	 * primId. Example: if super returns 40 and none of the three names is known, XDepth gets 40,
	 * YDepth 41 and Index 42, and 43 is returned for the next writer.
	 */
	public short writePrim(short primId, HashVector primIds, DataOutput out)throws IOException
	{
		primId = super.writePrim(primId, primIds, out);
		Short currShort = (Short)primIds.get("XDepth");
		if (currShort == null)
		{
			currShort = new Short(primId++);
			primIds.put("XDepth", currShort);
		}
		WriterTool.writePrimUnit(currShort, false, iNXDepth, null, out, 5);

		currShort = (Short)primIds.get("YDepth");
		if (currShort == null)
		{
			currShort = new Short(primId++);
			primIds.put("YDepth", currShort);
		}
		WriterTool.writePrimUnit(currShort, false, iNYDepth, null, out, 5);

		currShort = (Short)primIds.get("Index");
		if (currShort == null)
		{
			currShort = new Short(primId++);
			primIds.put("Index", currShort);
		}
		WriterTool.writePrimUnit(currShort, false, iNIndex, null, out, 5);
		return primId;
	}

	/**
	 * Looks for the first JetRptCTAggInfo child of the parent whose getIndex equals this field's,
	 * and builds relativeField_function from it; for example, SALES and Sum give SALES_Sum. The
	 * parent is cast without a check, so it must be a JetRptCTCrossTab or null. With no parent or
	 * no match, the prefix is CTAggField.
	 */
	public String getInstancePrefix()
	{
		int index = getIndex();
		JetRptCTCrossTab crossTab = (JetRptCTCrossTab)getParent();
		JetRptCTAggInfo aggInfo = null;
		Object obj = null;
		Vector children;
		String prefix = null;
		if (crossTab != null)
		{
			children = crossTab.getChildren();
			// The aggInfo == null test stops the loop at the first match, so a later child with
			// the same index is never used.
			for (int i = 0; ((aggInfo == null) && (i < children.size())); i++)
			{
				obj = children.elementAt(i);
				if ((obj instanceof JetRptCTAggInfo))
				{
					if (((JetRptCTAggInfo)obj).getIndex() == index)
					{
						aggInfo = (JetRptCTAggInfo)obj;
					}
				}
			}
			if (aggInfo != null)
				prefix = aggInfo.sNRelativeField + "_" + aggInfo.sNFunction;

		}
		if ((prefix == null) || (prefix.length() == 0))
		{
			prefix = "CTAggField";
		}
		return prefix;
	}

	/**
	 * Same search as getInstancePrefix, but a parent of another type yields null. Siblings are
	 * compared through their index property rather than their primitive iNIndex, so those siblings
	 * need setEditable to have run.
	 */
	public JetRptCTAggInfo getAggInfo()
	{
		JetObject crossTab = (JetObject)getParent();
		if (crossTab instanceof JetRptCTCrossTab)
		{
			int index = getIndex();
			Vector children = crossTab.getChildren();
			for (int i = 0; i < children.size(); i++)
			{
				boolean bl = children.elementAt(i) instanceof JetRptCTAggInfo;
				if ((bl) && (((JetRptCTAggInfo)children.elementAt(i)).index.get() == index))
					return (JetRptCTAggInfo)children.elementAt(i);
			}
		}
		return null;
	}
	   
	  /**
	   * Gives each property name its position, counted from 0 in the order listed:
	   * LinkURLTargetFrame is 0, Scope 1 and YDepth 22. Inserting or removing a line shifts every
	   * later position.
	   */
	  private static final HashMap propIndexMap = new HashMap(118);
	  static
	  {
		int i = 0;
		propIndexMap.put("LinkURLTargetFrame", new Integer(i++));
		propIndexMap.put("Scope", new Integer(i++));
		propIndexMap.put("DetailJoin", new Integer(i++));
		propIndexMap.put("QualifyName", new Integer(i++));
		propIndexMap.put("RTFID", new Integer(i++));
		propIndexMap.put("Suppressed", new Integer(i++));
		propIndexMap.put("EnableHyperlinkOnPDF", new Integer(i++));
		propIndexMap.put("SuppressedIfNoRecords", new Integer(i++));
		propIndexMap.put("AnchorDispValue", new Integer(i++));
		propIndexMap.put("padding-top", new Integer(i++));
		propIndexMap.put("EnableHyperlinkOnExcel", new Integer(i++));
		propIndexMap.put("UDORenderName", new Integer(i++));
		propIndexMap.put("DetailCols", new Integer(i++));
		propIndexMap.put("ExportToXLS", new Integer(i++));
		propIndexMap.put("BLMasterJoin", new Integer(i++));
		propIndexMap.put("DetailReport", new Integer(i++));
		propIndexMap.put("TransWhileToHtml", new Integer(i++));
		propIndexMap.put("Next", new Integer(i++));
		propIndexMap.put("BLDetailJoin", new Integer(i++));
		propIndexMap.put("padding-bottom", new Integer(i++));
		propIndexMap.put("LeftLine", new Integer(i++));
		propIndexMap.put("ExportToCSV", new Integer(i++));
		propIndexMap.put("YDepth", new Integer(i++));
		propIndexMap.put("DisplayName", new Integer(i++));
		propIndexMap.put("clear", new Integer(i++));
		propIndexMap.put("BLMasterCols", new Integer(i++));
		propIndexMap.put("Width", new Integer(i++));
		propIndexMap.put("PatternStyle", new Integer(i++));
		propIndexMap.put("BLDetailCols", new Integer(i++));
		propIndexMap.put("Shadow", new Integer(i++));
		propIndexMap.put("ParaInDetail", new Integer(i++));
		propIndexMap.put("DrillToDetail", new Integer(i++));
		propIndexMap.put("FilterOptions", new Integer(i++));
		propIndexMap.put("Bold", new Integer(i++));
		propIndexMap.put("Format", new Integer(i++));
		propIndexMap.put("Index", new Integer(i++));
		propIndexMap.put("Invisible", new Integer(i++));
		propIndexMap.put("XDepth", new Integer(i++));
		propIndexMap.put("HorizontalAlignment", new Integer(i++));
		propIndexMap.put("BorderColor", new Integer(i++));
		propIndexMap.put("CacheValue", new Integer(i++));
		propIndexMap.put("PopUpNewWindow", new Integer(i++));
		propIndexMap.put("SameEncode", new Integer(i++));
		propIndexMap.put("Background", new Integer(i++));
		propIndexMap.put("__isModifyWidth", new Integer(i++));
		propIndexMap.put("FontSize", new Integer(i++));
		propIndexMap.put("Operators", new Integer(i++));
		propIndexMap.put("DetailTargetComponent", new Integer(i++));
		propIndexMap.put("padding-left", new Integer(i++));
		propIndexMap.put("ValueDelimiter", new Integer(i++));
		propIndexMap.put("ObjectIndex", new Integer(i++));
		propIndexMap.put("PatternColor", new Integer(i++));
		propIndexMap.put("Y_by", new Integer(i++));
		propIndexMap.put("FontFace", new Integer(i++));
		propIndexMap.put("WordWrap", new Integer(i++));
		propIndexMap.put("TopLine", new Integer(i++));
		propIndexMap.put("ShadowColor", new Integer(i++));
		propIndexMap.put("Y", new Integer(i++));
		propIndexMap.put("float", new Integer(i++));
		propIndexMap.put("Link", new Integer(i++));
		propIndexMap.put("X", new Integer(i++));
		propIndexMap.put("Alignment", new Integer(i++));
		propIndexMap.put("EnableHyperlinkOnHTML", new Integer(i++));
		propIndexMap.put("DisplayNull", new Integer(i++));
		propIndexMap.put("padding-right", new Integer(i++));
		propIndexMap.put("UDOName", new Integer(i++));
		propIndexMap.put("z-order", new Integer(i++));
		propIndexMap.put("attLabel", new Integer(i++));
		propIndexMap.put("BottomLine", new Integer(i++));
		propIndexMap.put("TOCAnchor", new Integer(i++));
		propIndexMap.put("refMode", new Integer(i++));
		propIndexMap.put("Height", new Integer(i++));
		propIndexMap.put("BorderWidth", new Integer(i++));
		propIndexMap.put("DataSource", new Integer(i++));
		propIndexMap.put("Title", new Integer(i++));
		propIndexMap.put("ColumnName", new Integer(i++));
		propIndexMap.put("StrikeOut", new Integer(i++));
		propIndexMap.put("X_by", new Integer(i++));
		propIndexMap.put("GotoDetail", new Integer(i++));
		propIndexMap.put("Width_by", new Integer(i++));
		propIndexMap.put("Prev", new Integer(i++));
		propIndexMap.put("DataMappingFile", new Integer(i++));
		propIndexMap.put("Logics", new Integer(i++));
		propIndexMap.put("TransferStyle", new Integer(i++));
		propIndexMap.put("position", new Integer(i++));
		propIndexMap.put("AutoFit", new Integer(i++));
		propIndexMap.put("Name_", new Integer(i++));
		propIndexMap.put("ExternalCSSClassValue", new Integer(i++));
		propIndexMap.put("UDOResultName", new Integer(i++));
		propIndexMap.put("ForTable", new Integer(i++));
		propIndexMap.put("VerticalAlignment", new Integer(i++));
		propIndexMap.put("Italic", new Integer(i++));
		propIndexMap.put("id", new Integer(i++));
		propIndexMap.put("Underline", new Integer(i++));
		propIndexMap.put("Style", new Integer(i++));
		propIndexMap.put("SuppressedIfNull", new Integer(i++));
		propIndexMap.put("JoinOP", new Integer(i++));
		propIndexMap.put("LinkCatalog", new Integer(i++));
		propIndexMap.put("ParaValueInMaster", new Integer(i++));
		propIndexMap.put("Bind", new Integer(i++));
		propIndexMap.put("MasterJoin", new Integer(i++));
		propIndexMap.put("BLColumnName", new Integer(i++));
		propIndexMap.put("RightLine", new Integer(i++));
		propIndexMap.put("RuntimeColumnName", new Integer(i++));
		propIndexMap.put("Foreground", new Integer(i++));
		propIndexMap.put("RecordLocation", new Integer(i++));
		propIndexMap.put("WebStyleGroup", new Integer(i++));
		propIndexMap.put("display", new Integer(i++));
		propIndexMap.put("MaxWidth", new Integer(i++));
		propIndexMap.put("WebStyleName", new Integer(i++));
		propIndexMap.put("ColumnIndex", new Integer(i++));
		propIndexMap.put("Height_by", new Integer(i++));
		propIndexMap.put("LinkTargetComponent", new Integer(i++));
		propIndexMap.put("MasterCols", new Integer(i++));
		propIndexMap.put("StyleName", new Integer(i++));
		propIndexMap.put("class", new Integer(i++));
		propIndexMap.put("RowIndex", new Integer(i++));
		propIndexMap.put("ExportToDHTML", new Integer(i++));
		propIndexMap.put("Axis", new Integer(i++));
		propIndexMap.put("Headers", new Integer(i++));
		propIndexMap.put("Abbr", new Integer(i++));
		propIndexMap.put("HrefLang", new Integer(i++));
		propIndexMap.put("Lang", new Integer(i++));
		propIndexMap.put("ExternalStyle", new Integer(i++));
		propIndexMap.put("ExternalAccessKey", new Integer(i++));
		propIndexMap.put("ExternalDir", new Integer(i++));
		propIndexMap.put("ExternalTabIndex", new Integer(i++));
		propIndexMap.put("LongDesc", new Integer(i++));
		propIndexMap.put("ExternalTitle", new Integer(i++));
		propIndexMap.put("ExternalID", new Integer(i++));
	  }

	  /**
	   * Returns the shared static map itself, so any change made by a caller affects every
	   * instance.
	   */
	  public HashMap getIndecialMap()
	  {
		return propIndexMap;
	}
	
	/**
	 * Sorts property names into nine named groups, each an ordered list; a name not listed here
	 * belongs to no group.
	 */
	private static final HashVector propGroups = new HashVector(8);
	static
	{
		String groupName = null;
		Vector group = null;
		groupName = "Geometry";
		group = new Vector(4);
		group.add("X");
		group.add("Y");
		group.add("Width");
		group.add("Height");
		propGroups.put(groupName, group);

		groupName = "Color";
		group = new Vector(2);
		group.add("Background");
		group.add("Foreground");
		propGroups.put(groupName, group);

		groupName = "CSS";
		group = new Vector(3);
		group.add("Style");
		group.add("id");
		group.add("class");
		propGroups.put(groupName, group);

		groupName = "Padding";
		group = new Vector(4);
		group.add("padding-top");
		group.add("padding-bottom");
		group.add("padding-left");
		group.add("padding-right");
		propGroups.put(groupName, group);

		groupName = "Border";
		group = new Vector(8);
		group.add("BorderWidth");
		group.add("TopLine");
		group.add("BottomLine");
		group.add("LeftLine");
		group.add("RightLine");
		group.add("Shadow");
		group.add("BorderColor");
		group.add("ShadowColor");
		propGroups.put(groupName, group);

		groupName = "Pattern";
		group = new Vector(2);
		group.add("PatternColor");
		group.add("PatternStyle");
		propGroups.put(groupName, group);

		groupName = "TextFormat";
		group = new Vector(12);
		group.add("FontFace");
		group.add("FontSize");
		group.add("Bold");
		group.add("Italic");
		group.add("StrikeOut");
		group.add("Underline");
		group.add("Format");
		group.add("MaxWidth");
		group.add("WordWrap");
		group.add("TransWhileToHtml");
		group.add("VerticalAlignment");
		group.add("HorizontalAlignment");
		propGroups.put(groupName, group);
		groupName = "Others";
		group=new Vector(19);
		
		group.add("ExportToDHTML");
		group.add("Suppressed");
		group.add("SuppressedIfNoRecords");
		group.add("RecordLocation");
		group.add("ExportToCSV");
		group.add("ExportToXLS");
		group.add("Link");
		group.add("EnableHyperlinkOnPDF");
		group.add("EnableHyperlinkOnExcel");
		group.add("EnableHyperlinkOnHTML");

		group.add("TransferStyle");
		group.add("GotoDetail");
		group.add("FilterOptions");

		group.add("DataMappingFile");
		group.add("SuppressedIfNull");
		group.add("DisplayNull");
		group.add("ColumnName");
		group.add("ValueDelimiter");
		group.add("CacheValue");
		
		propGroups.put(groupName, group);
		groupName = "Accessibility";
		group = new Vector(14);
		group.add("ExternalCSSClassValue");
		group.add("ExternalID");
		group.add("ExternalStyle");
		group.add("ExternalAccessKey");
		group.add("ExternalDir");
		group.add("ExternalTabIndex");
		group.add("ExternalTitle");
		group.add("LongDesc");
		group.add("Lang");
		group.add("HrefLang");
		group.add("Abbr");		
		group.add("Axis");
		group.add("Headers");
		group.add("Scope");
		propGroups.put(groupName, group);
		
	}
	
	/**
	 * Binds the three JetNumber properties to this object under the names the lookup tables use.
	 * It sets align to 6, the same value the constructor gives iNAlignment, and sets edit flag 0
	 * on x, y and the three new properties.
	 */
	private void initFields()
	{
		this.xdepth = new JetNumber(this, "XDepth");
		this.ydepth = new JetNumber(this, "YDepth");
		this.index = new JetNumber(this, "Index");
		align.set(new Integer(6));
		x.setEditFlag(0);
		y.setEditFlag(0);
		xdepth.setEditFlag(0);
		ydepth.setEditFlag(0);
		this.index.setEditFlag(0);
	}

	/**
	 * The groups are offered only while bEditable is set; otherwise the result is null.
	 */
	public HashVector getPropGrpsDesc()
	{
		return bEditable?propGroups:null;
	}
}
