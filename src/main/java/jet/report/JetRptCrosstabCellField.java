/*
 * A crosstab cell field: a database field that adds one string property, "Function", held in
 * aggFunc. It supplies its own attribute-name-to-index map and a display prefix read from
 * JResource.
 */
package jet.report;

import java.util.HashMap;

import jet.JResource;
import jet.controls.JetString;

public class JetRptCrosstabCellField extends JetRptDBField {

   /**
    * This string property is registered under the name "Function", which is also a key in
    * attributeIndexMap.
    */
   public JetString aggFunc;

   /**
    * The extra property is created only after super() returns, so it is still null while the
    * base-class constructor runs.
    */
   public JetRptCrosstabCellField() {
       super();

         initAggFunc();
   }
	/**
	 * The display prefix is fetched from JResource by the key "CTCellField" rather than returned
	 * as a literal.
	 */
	public String getPrefix()
   	{
       	 return JResource.getMessage("CTCellField");
   	}
   	
	/**
	 * Shared static map from attribute name to index. The 115 is only the initial capacity passed
	 * to HashMap, not a limit on entries.
	 */
	private static final HashMap attributeIndexMap=new HashMap(115);
	static
	{
		// Indices are handed out as 0, 1, 2… in the order of the put calls below, so inserting or
		// reordering a line renumbers every later name.
		int startIndex=0;
		attributeIndexMap.put("LinkURLTargetFrame",new Integer(startIndex++));
		attributeIndexMap.put("DetailJoin",new Integer(startIndex++));
		attributeIndexMap.put("QualifyName",new Integer(startIndex++));
		attributeIndexMap.put("RTFID",new Integer(startIndex++));
		attributeIndexMap.put("Suppressed",new Integer(startIndex++));
		attributeIndexMap.put("EnableHyperlinkOnPDF",new Integer(startIndex++));
		attributeIndexMap.put("SuppressedIfNoRecords",new Integer(startIndex++));
		attributeIndexMap.put("AnchorDispValue",new Integer(startIndex++));
		attributeIndexMap.put("padding-top",new Integer(startIndex++));
		attributeIndexMap.put("EnableHyperlinkOnExcel",new Integer(startIndex++));
		attributeIndexMap.put("UDORenderName",new Integer(startIndex++));
		attributeIndexMap.put("DetailCols",new Integer(startIndex++));
		attributeIndexMap.put("ExportToXLS",new Integer(startIndex++));
		attributeIndexMap.put("BLMasterJoin",new Integer(startIndex++));
		attributeIndexMap.put("DetailReport",new Integer(startIndex++));
		attributeIndexMap.put("TransWhileToHtml",new Integer(startIndex++));
		attributeIndexMap.put("Next",new Integer(startIndex++));
		attributeIndexMap.put("BLDetailJoin",new Integer(startIndex++));
		attributeIndexMap.put("padding-bottom",new Integer(startIndex++));
		attributeIndexMap.put("LeftLine",new Integer(startIndex++));
		attributeIndexMap.put("ExportToCSV",new Integer(startIndex++));
		attributeIndexMap.put("DisplayName",new Integer(startIndex++));
		attributeIndexMap.put("clear",new Integer(startIndex++));
		attributeIndexMap.put("BLMasterCols",new Integer(startIndex++));
		attributeIndexMap.put("Width",new Integer(startIndex++));
		attributeIndexMap.put("PatternStyle",new Integer(startIndex++));
		attributeIndexMap.put("BLDetailCols",new Integer(startIndex++));
		attributeIndexMap.put("Shadow",new Integer(startIndex++));
		attributeIndexMap.put("ParaInDetail",new Integer(startIndex++));
		attributeIndexMap.put("DrillToDetail",new Integer(startIndex++));
		attributeIndexMap.put("FilterOptions",new Integer(startIndex++));
		attributeIndexMap.put("Bold",new Integer(startIndex++));
		attributeIndexMap.put("Format",new Integer(startIndex++));
		attributeIndexMap.put("Invisible",new Integer(startIndex++));
		attributeIndexMap.put("HorizontalAlignment",new Integer(startIndex++));
		attributeIndexMap.put("BorderColor",new Integer(startIndex++));
		attributeIndexMap.put("CacheValue",new Integer(startIndex++));
		attributeIndexMap.put("PopUpNewWindow",new Integer(startIndex++));
		attributeIndexMap.put("SameEncode",new Integer(startIndex++));
		attributeIndexMap.put("Background",new Integer(startIndex++));
		attributeIndexMap.put("__isModifyWidth",new Integer(startIndex++));
		attributeIndexMap.put("FontSize",new Integer(startIndex++));
		attributeIndexMap.put("Operators",new Integer(startIndex++));
		attributeIndexMap.put("DetailTargetComponent",new Integer(startIndex++));
		attributeIndexMap.put("padding-left",new Integer(startIndex++));
		attributeIndexMap.put("ValueDelimiter",new Integer(startIndex++));
		attributeIndexMap.put("ObjectIndex",new Integer(startIndex++));
		attributeIndexMap.put("PatternColor",new Integer(startIndex++));
		attributeIndexMap.put("Y_by",new Integer(startIndex++));
		attributeIndexMap.put("FontFace",new Integer(startIndex++));
		attributeIndexMap.put("WordWrap",new Integer(startIndex++));
		attributeIndexMap.put("TopLine",new Integer(startIndex++));
		attributeIndexMap.put("ShadowColor",new Integer(startIndex++));
		attributeIndexMap.put("Y",new Integer(startIndex++));
		attributeIndexMap.put("float",new Integer(startIndex++));
		attributeIndexMap.put("Link",new Integer(startIndex++));
		attributeIndexMap.put("X",new Integer(startIndex++));
		attributeIndexMap.put("Alignment",new Integer(startIndex++));
		attributeIndexMap.put("EnableHyperlinkOnHTML",new Integer(startIndex++));
		attributeIndexMap.put("DisplayNull",new Integer(startIndex++));
		attributeIndexMap.put("padding-right",new Integer(startIndex++));
		attributeIndexMap.put("UDOName",new Integer(startIndex++));
		attributeIndexMap.put("z-order",new Integer(startIndex++));
		attributeIndexMap.put("attLabel",new Integer(startIndex++));
		attributeIndexMap.put("BottomLine",new Integer(startIndex++));
		attributeIndexMap.put("TOCAnchor",new Integer(startIndex++));
		attributeIndexMap.put("refMode",new Integer(startIndex++));
		attributeIndexMap.put("Height",new Integer(startIndex++));
		attributeIndexMap.put("BorderWidth",new Integer(startIndex++));
		attributeIndexMap.put("DataSource",new Integer(startIndex++));
		attributeIndexMap.put("Title",new Integer(startIndex++));
		attributeIndexMap.put("ColumnName",new Integer(startIndex++));
		attributeIndexMap.put("Function",new Integer(startIndex++));
		attributeIndexMap.put("StrikeOut",new Integer(startIndex++));
		attributeIndexMap.put("X_by",new Integer(startIndex++));
		attributeIndexMap.put("GotoDetail",new Integer(startIndex++));
		attributeIndexMap.put("Width_by",new Integer(startIndex++));
		attributeIndexMap.put("Prev",new Integer(startIndex++));
		attributeIndexMap.put("DataMappingFile",new Integer(startIndex++));
		attributeIndexMap.put("Logics",new Integer(startIndex++));
		attributeIndexMap.put("TransferStyle",new Integer(startIndex++));
		attributeIndexMap.put("position",new Integer(startIndex++));
		attributeIndexMap.put("AutoFit",new Integer(startIndex++));
		attributeIndexMap.put("Name_",new Integer(startIndex++));
		attributeIndexMap.put("ExternalCSSClassValue",new Integer(startIndex++));
		attributeIndexMap.put("UDOResultName",new Integer(startIndex++));
		attributeIndexMap.put("ForTable",new Integer(startIndex++));
		attributeIndexMap.put("VerticalAlignment",new Integer(startIndex++));
		attributeIndexMap.put("Italic",new Integer(startIndex++));
		attributeIndexMap.put("id",new Integer(startIndex++));
		attributeIndexMap.put("Underline",new Integer(startIndex++));
		attributeIndexMap.put("Style",new Integer(startIndex++));
		attributeIndexMap.put("SuppressedIfNull",new Integer(startIndex++));
		attributeIndexMap.put("JoinOP",new Integer(startIndex++));
		attributeIndexMap.put("LinkCatalog",new Integer(startIndex++));
		attributeIndexMap.put("ParaValueInMaster",new Integer(startIndex++));
		attributeIndexMap.put("Bind",new Integer(startIndex++));
		attributeIndexMap.put("MasterJoin",new Integer(startIndex++));
		attributeIndexMap.put("BLColumnName",new Integer(startIndex++));
		attributeIndexMap.put("RightLine",new Integer(startIndex++));
		attributeIndexMap.put("RuntimeColumnName",new Integer(startIndex++));
		attributeIndexMap.put("Foreground",new Integer(startIndex++));
		attributeIndexMap.put("RecordLocation",new Integer(startIndex++));
		attributeIndexMap.put("WebStyleGroup",new Integer(startIndex++));
		attributeIndexMap.put("display",new Integer(startIndex++));
		attributeIndexMap.put("MaxWidth",new Integer(startIndex++));
		attributeIndexMap.put("WebStyleName",new Integer(startIndex++));
		attributeIndexMap.put("ColumnIndex",new Integer(startIndex++));
		attributeIndexMap.put("Height_by",new Integer(startIndex++));
		attributeIndexMap.put("LinkTargetComponent",new Integer(startIndex++));
		attributeIndexMap.put("MasterCols",new Integer(startIndex++));
		attributeIndexMap.put("StyleName",new Integer(startIndex++));
		attributeIndexMap.put("class",new Integer(startIndex++));
		attributeIndexMap.put("RowIndex",new Integer(startIndex++));
		attributeIndexMap.put("ExportToDHTML",new Integer(startIndex++));
	}
	/**
	 * Returns the shared map itself, not a copy, so edits by a caller affect every instance of
	 * this class.
	 */
	public HashMap getIndecialMap()
	{
		return attributeIndexMap;
	}

	/**
	 * Called once, from the constructor.
	 */
	private void initAggFunc()
	{
		aggFunc = new JetString(this, "Function");
	}
}
