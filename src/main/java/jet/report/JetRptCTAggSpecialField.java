package jet.report;

import java.util.HashMap;
import java.util.Vector;

import jet.JResource;
import jet.controls.JetBoolean;
import jet.controls.JetNumber;

/**
 * Cross table aggregate special field information
 */
public class JetRptCTAggSpecialField extends JetRptCTAggField {

	/**
	 * special function: percentage
	 */
	public static final int PERCENTAGE = 0;

	/**
	 * special function: permillage
	 */
	public static final int PERMILLAGE = 1;

	/**
	 * special function: difference
	 */
	public static final int DIFFERENCE = 2;

	/**
	 * compute method for special function: percentage refer to aggregation area
	 */
	public static final int AGG = 0;

	/**
	 * compute method for special function: percentage refer to row header
	 */
	public static final int ROW = 1;

	/**
	 * compute method for special function: percentage refer to col header
	 */
	public static final int COL = 2;

	public String indexInstName = null;

	/*
	 * Special function 0: Percentage 1: Permillage 2: Difference
	 */
	public JetNumber function;

	/*
	 * When function=Percentage/Permillage, How to compute Percentage 0: Refer to
	 * the special aggregate's value 1: Refer to the row header group value 2:
	 * Refer to the column header group value
	 */
	public JetNumber type;

	public JetNumber breakBy;

	public JetNumber refer;

	/*
	 * Refer to the special aggregate's index in Special aggregate string
	 */
	public JetNumber referIndex;

	public JetBoolean isXheader;

	/**
	 * Construction creates the property objects here, so every JetNumber and JetBoolean field is
	 * non-null once the constructor returns.
	 */
	public JetRptCTAggSpecialField() {
		initFields();
	}

	/**
	 * This uses the same key, CTAggSpecialField, that getInstancePrefix returns as a literal name
	 * when it finds no aggregate.
	 */
	public String getPrefix() {
		return JResource.getMessage("CTAggSpecialField"); //$NON-NLS-1$

	}

	/**
	 * Builds the name from the aggregate info that shares this field's index in the parent cross
	 * tab. Example: field "Amount" with aggregate function "Sum" gives "Amount_Sum". With no
	 * parent or no matching aggregate, the literal CTAggSpecialField is returned, so the result is
	 * never null.
	 */
	public String getInstancePrefix() {
				
		int index = this.getIndex();

		// The parent must be a JetRptCTCrossTab or null; any other parent type makes this cast
		// throw ClassCastException.
		JetRptCTCrossTab crossTab = (JetRptCTCrossTab) this.getParent();
		
		JetRptCTAggInfo fieldInfo = null;
		String name = null;
		
		if (crossTab != null) {

			Vector children = crossTab.getChildren();

			// The loop stops at the first aggregate info whose index matches, so a later child
			// with the same index is never used.
			for (int i = 0; fieldInfo == null && i < children.size(); i++) {

				Object child = children.elementAt(i);

				if (child instanceof JetRptCTAggInfo) {

					if (((JetRptCTAggInfo) child).getIndex() == index) {
						
						fieldInfo = (JetRptCTAggInfo) child;
					}

				}
			}
			
			if (fieldInfo != null) {

				name = fieldInfo.sNRelativeField + "_" + fieldInfo.sNFunction;//$NON-NLS-1$

			}

		}
				
		// A built name always contains the underscore and so is never empty; this branch is
		// reached only when no matching aggregate was found.
		if (name == null || name.length() == 0) {

			name = "CTAggSpecialField"; //$NON-NLS-1$

		}
		
		return name;

	}

	/**
	 * Maps each property name to its position, numbered from 0 in the order of the put calls
	 * below. LinkURLTargetFrame is 0 and Refer is 13, with 136 names in all (0 to 135). Inserting
	 * or removing a name shifts every later index. A repeated name would overwrite its earlier
	 * entry and leave a gap.
	 */
	private static final HashMap indecialMap = new HashMap(124);

	static {

		int i = 0;

		indecialMap.put("LinkURLTargetFrame", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("Scope", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("DetailJoin", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("QualifyName", new Integer(i++)); //$NON-NLS-1$

		indecialMap.put("RTFID", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("Suppressed", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("EnableHyperlinkOnPDF", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("SuppressedIfNoRecords", new Integer(i++)); //$NON-NLS-1$

		indecialMap.put("AnchorDispValue", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("padding-top", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("EnableHyperlinkOnExcel", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("UDORenderName", new Integer(i++)); //$NON-NLS-1$

		indecialMap.put("DetailCols", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("Refer", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("ExportToXLS", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("BLMasterJoin", new Integer(i++)); //$NON-NLS-1$

		indecialMap.put("DetailReport", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("TransWhileToHtml", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("Next", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("BLDetailJoin", new Integer(i++)); //$NON-NLS-1$

		indecialMap.put("padding-bottom", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("LeftLine", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("ExportToCSV", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("YDepth", new Integer(i++)); //$NON-NLS-1$

		indecialMap.put("DisplayName", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("clear", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("BLMasterCols", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("Width", new Integer(i++)); //$NON-NLS-1$

		indecialMap.put("PatternStyle", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("BLDetailCols", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("Shadow", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("ParaInDetail", new Integer(i++)); //$NON-NLS-1$

		indecialMap.put("DrillToDetail", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("FilterOptions", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("Bold", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("Format", new Integer(i++)); //$NON-NLS-1$

		indecialMap.put("Index", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("Invisible", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("XDepth", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("HorizontalAlignment", new Integer(i++)); //$NON-NLS-1$

		indecialMap.put("BorderColor", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("CacheValue", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("PopUpNewWindow", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("SameEncode", new Integer(i++)); //$NON-NLS-1$

		indecialMap.put("Background", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("__isModifyWidth", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("FontSize", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("Operators", new Integer(i++)); //$NON-NLS-1$

		indecialMap.put("DetailTargetComponent", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("padding-left", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("ValueDelimiter", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("ObjectIndex", new Integer(i++)); //$NON-NLS-1$

		indecialMap.put("PatternColor", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("Y_by", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("FontFace", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("WordWrap", new Integer(i++)); //$NON-NLS-1$

		indecialMap.put("Type", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("TopLine", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("ShadowColor", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("Y", new Integer(i++)); //$NON-NLS-1$

		indecialMap.put("float", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("Link", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("X", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("Alignment", new Integer(i++)); //$NON-NLS-1$

		indecialMap.put("EnableHyperlinkOnHTML", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("DisplayNull", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("padding-right", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("BreakBy", new Integer(i++)); //$NON-NLS-1$

		indecialMap.put("UDOName", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("z-order", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("attLabel", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("BottomLine", new Integer(i++)); //$NON-NLS-1$

		indecialMap.put("TOCAnchor", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("refMode", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("Height", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("BorderWidth", new Integer(i++)); //$NON-NLS-1$

		indecialMap.put("DataSource", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("Title", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("ColumnName", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("Function", new Integer(i++)); //$NON-NLS-1$

		indecialMap.put("StrikeOut", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("X_by", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("GotoDetail", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("Width_by", new Integer(i++)); //$NON-NLS-1$

		indecialMap.put("Prev", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("DataMappingFile", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("Logics", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("TransferStyle", new Integer(i++)); //$NON-NLS-1$

		indecialMap.put("position", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("AutoFit", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("Name_", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("ExternalCSSClassValue", new Integer(i++)); //$NON-NLS-1$

		indecialMap.put("UDOResultName", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("ForTable", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("VerticalAlignment", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("Italic", new Integer(i++)); //$NON-NLS-1$

		indecialMap.put("id", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("Underline", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("Style", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("ReferIndex", new Integer(i++)); //$NON-NLS-1$

		indecialMap.put("SuppressedIfNull", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("JoinOP", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("LinkCatalog", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("ParaValueInMaster", new Integer(i++)); //$NON-NLS-1$

		indecialMap.put("Bind", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("MasterJoin", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("BLColumnName", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("RightLine", new Integer(i++)); //$NON-NLS-1$

		indecialMap.put("RuntimeColumnName", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("Foreground", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("RecordLocation", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("WebStyleGroup", new Integer(i++)); //$NON-NLS-1$

		indecialMap.put("display", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("MaxWidth", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("WebStyleName", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("ColumnIndex", new Integer(i++)); //$NON-NLS-1$

		indecialMap.put("Height_by", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("LinkTargetComponent", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("IsXHeader", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("MasterCols", new Integer(i++)); //$NON-NLS-1$

		indecialMap.put("StyleName", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("class", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("RowIndex", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("ExportToDHTML", new Integer(i++)); //$NON-NLS-1$

		indecialMap.put("Axis", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("Headers", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("Abbr", new Integer(i++)); //$NON-NLS-1$

		indecialMap.put("HrefLang", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("Lang", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("ExternalStyle", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("ExternalAccessKey", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("ExternalDir", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("ExternalTabIndex", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("LongDesc", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("ExternalTitle", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("ExternalID", new Integer(i++)); //$NON-NLS-1$

	}

	/**
	 * Returns the shared static table itself, so a change made through one instance is seen by
	 * every instance of this class.
	 */
	public HashMap getIndecialMap() {
		return indecialMap;
	}

	/**
	 * Each name passed here, from Function to IsXHeader, is also a key in the index table above.
	 */
	private void initFields() {

		function = new JetNumber(this, "Function"); //$NON-NLS-1$
		type = new JetNumber(this, "Type"); //$NON-NLS-1$
		breakBy = new JetNumber(this, "BreakBy"); //$NON-NLS-1$
		refer = new JetNumber(this, "Refer"); //$NON-NLS-1$
		referIndex = new JetNumber(this, "ReferIndex"); //$NON-NLS-1$
		// IsXHeader is the only property here that is not given an edit flag; the five numeric
		// properties below all get flag 0.
		isXheader = new JetBoolean(this, "IsXHeader"); //$NON-NLS-1$

		// setEditFlag of the basic property
		function.setEditFlag(0);
		type.setEditFlag(0);
		breakBy.setEditFlag(0);
		refer.setEditFlag(0);
		referIndex.setEditFlag(0);

	}

}
