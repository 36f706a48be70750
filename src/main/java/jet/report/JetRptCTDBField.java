/*
 * Models a cross-table data field that keeps the inherited data-field behaviour and adds four
 * accessibility properties: scope, abbr, headers and axis. Two static tables are built once when
 * the class loads and shared by every instance. One is a property-name-to-index map returned by
 * getIndecialMap. The other is a set of named groups of property names, which getPropGrpsDesc
 * returns for the property editor only while the object is editable. The constructor runs the
 * parent constructor, then creates the extra properties, switches auto fit off and sets the object
 * type, and setEditable repeats the auto-fit override after the parent's own setEditable.
 */
package jet.report;

import java.util.HashMap;
import java.util.Vector;

import jet.controls.JetString;
import jet.controls.JetStringList;
import jet.util.HashVector;

/**
 * Cross table data field information
 */
public class JetRptCTDBField extends JetRptDBField { 

	/**
	 * Scope property, limited by initFields to the choices None, Column and Row, with None as the
	 * default.
	 */
	public JetStringList scope;

	/**
	 * Free string property stored under the name Abbr, created in initFields with no list or
	 * default.
	 */
	public JetString abbr;

	/**
	 * Free string property stored under the name Headers, set up the same way as abbr.
	 */
	public JetString headers;

	/**
	 * Free string property stored under the name Axis, set up the same way as abbr.
	 */
	public JetString axis;

	/**
	 * JetRptCTDBField constructor.
	 */
	public JetRptCTDBField() {
		// The parent constructor runs first, so the assignments below overwrite any values it sets
		// rather than being overwritten by them.
		super();
		// Creates scope, abbr, headers and axis bound to this object; these fields are null until
		// this call, so nothing earlier in construction may read them.
		initFields();
		// New instances start with auto fit off, replacing whatever value the parent constructor
		// left in bNAutoFit.
		bNAutoFit = false;
		// Sets the object type code to 263 after the parent constructor has run, so this value
		// replaces any type the parent assigned.
		setObjectType(263);
	}

	public void setEditable() {

		// The parent's editing setup must run first, because the next line relies on coming after
		// it.
		super.setEditable();
		// Forces the auto-fit property back to false even if the parent's setEditable changed it,
		// so editing always starts with auto fit off for this field.
		autoFit.set(false);

	}
	
	/**
	 * object index table
	 */
	private final static HashMap indecialMap = new HashMap(115);

	/**
	 * attributes index table initialize
	 */
	static {
		// Each put takes the current value of i and then increments it, so a name's index is its
		// position in the sequence below, counting from zero. For example, LinkURLTargetFrame gets
		// 0, Scope gets 1, DetailJoin gets 2 and QualifyName gets 3.
		int i = 0;

		// Inserting, removing or reordering a line shifts the index of every later name by one.
		// Putting the same name twice replaces its first index and leaves a gap in the numbering.
		// Blank lines and groupings are only visual, and the count continues straight across them.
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
		indecialMap.put("ExportToXLS", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("BLMasterJoin", new Integer(i++)); //$NON-NLS-1$

		indecialMap.put("DetailReport", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("TransWhileToHtml", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("Next", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("BLDetailJoin", new Integer(i++)); //$NON-NLS-1$

		indecialMap.put("padding-bottom", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("LeftLine", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("ExportToCSV", new Integer(i++)); //$NON-NLS-1$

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

		indecialMap.put("Invisible", new Integer(i++)); //$NON-NLS-1$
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
		indecialMap.put("MasterCols", new Integer(i++)); //$NON-NLS-1$

		indecialMap.put("StyleName", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("class", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("RowIndex", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("ExportToDHTML", new Integer(i++)); //$NON-NLS-1$

		// These are the last entries; adding a new name after ExternalTabIndex leaves every
		// existing index unchanged.
		indecialMap.put("HrefLang", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("Lang", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("ExternalStyle", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("ExternalAccessKey", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("ExternalDir", new Integer(i++)); //$NON-NLS-1$
		indecialMap.put("ExternalTabIndex", new Integer(i++)); //$NON-NLS-1$

	}

	/**
	 * property groups shown in the property editor
	 */

	private static final HashVector propGroups;

	static {

		int len = 8;

		// Maps each group name to a Vector of property names. The blocks below reuse propGrpName
		// and propNames but create a fresh Vector each time, so no two groups share a list.
		propGroups = new HashVector(len);

		String propGrpName = null;
		Vector propNames = null;

		// Each group is built the same way: set the name, fill a new Vector with property names in
		// the order they are added, then put the Vector into propGroups under that name.
		propGrpName = "Geometry"; //$NON-NLS-1$
		propNames = new Vector(4);
		// The capacity passed to each Vector is only an initial size and does not limit how many
		// names the group can hold.
		propNames.add("X"); //$NON-NLS-1$
		propNames.add("Y"); //$NON-NLS-1$
		propNames.add("Width"); //$NON-NLS-1$
		propNames.add("Height"); //$NON-NLS-1$

		propGroups.put(propGrpName, propNames);

		propGrpName = "Color"; //$NON-NLS-1$
		propNames = new Vector(2);
		propNames.add("Background"); //$NON-NLS-1$
		propNames.add("Foreground"); //$NON-NLS-1$

		propGroups.put(propGrpName, propNames);

		propGrpName = "CSS"; //$NON-NLS-1$
		propNames = new Vector(3);
		propNames.add("Style"); //$NON-NLS-1$
		propNames.add("id"); //$NON-NLS-1$
		propNames.add("class"); //$NON-NLS-1$

		propGroups.put(propGrpName, propNames);

		propGrpName = "Padding"; //$NON-NLS-1$
		propNames = new Vector(4);
		propNames.add("padding-top"); //$NON-NLS-1$
		propNames.add("padding-bottom"); //$NON-NLS-1$
		propNames.add("padding-left"); //$NON-NLS-1$
		propNames.add("padding-right"); //$NON-NLS-1$

		propGroups.put(propGrpName, propNames);

		propGrpName = "Border"; //$NON-NLS-1$
		propNames = new Vector(8);
		propNames.add("BorderWidth"); //$NON-NLS-1$
		propNames.add("TopLine"); //$NON-NLS-1$
		propNames.add("BottomLine"); //$NON-NLS-1$
		propNames.add("LeftLine"); //$NON-NLS-1$
		propNames.add("RightLine"); //$NON-NLS-1$
		propNames.add("Shadow"); //$NON-NLS-1$

		propNames.add("BorderColor"); //$NON-NLS-1$
		propNames.add("ShadowColor"); //$NON-NLS-1$

		propGroups.put(propGrpName, propNames);

		propGrpName = "Pattern"; //$NON-NLS-1$
		propNames = new Vector(2);
		// The explicit positions 0 and 1 give the same result as plain add here, with PatternColor
		// first and PatternStyle second.
		propNames.add(0, "PatternColor"); //$NON-NLS-1$
		propNames.add(1, "PatternStyle"); //$NON-NLS-1$
		propGroups.put(propGrpName, propNames);

		propGrpName = "TextFormat"; //$NON-NLS-1$
		propNames = new Vector(12);

		propNames.add("FontFace"); //$NON-NLS-1$
		propNames.add("FontSize"); //$NON-NLS-1$
		propNames.add("Bold"); //$NON-NLS-1$
		propNames.add("Italic"); //$NON-NLS-1$
		propNames.add("StrikeOut"); //$NON-NLS-1$
		propNames.add("Underline"); //$NON-NLS-1$

		propNames.add("Format"); //$NON-NLS-1$
		propNames.add("MaxWidth"); //$NON-NLS-1$
		propNames.add("WordWrap"); //$NON-NLS-1$
		propNames.add("TransWhileToHtml"); //$NON-NLS-1$

		propNames.add("VerticalAlignment"); //$NON-NLS-1$
		propNames.add("HorizontalAlignment"); //$NON-NLS-1$

		propGroups.put(propGrpName, propNames);

		propGrpName = "Others"; //$NON-NLS-1$
		propNames = new Vector(19);

		propNames.add("ExportToDHTML"); //$NON-NLS-1$
		propNames.add("Suppressed"); //$NON-NLS-1$
		propNames.add("SuppressedIfNoRecords"); //$NON-NLS-1$
		propNames.add("RecordLocation"); //$NON-NLS-1$

		propNames.add("ExportToCSV"); //$NON-NLS-1$
		propNames.add("ExportToXLS"); //$NON-NLS-1$

		propNames.add("Link"); //$NON-NLS-1$
		propNames.add("EnableHyperlinkOnPDF"); //$NON-NLS-1$
		propNames.add("EnableHyperlinkOnExcel"); //$NON-NLS-1$
		propNames.add("EnableHyperlinkOnHTML"); //$NON-NLS-1$

		propNames.add("TransferStyle"); //$NON-NLS-1$

		propNames.add("GotoDetail"); //$NON-NLS-1$
		propNames.add("FilterOptions"); //$NON-NLS-1$
		propNames.add("DataMappingFile"); //$NON-NLS-1$
		propNames.add("SuppressedIfNull"); //$NON-NLS-1$
		propNames.add("DisplayNull"); //$NON-NLS-1$
		propNames.add("ColumnName"); //$NON-NLS-1$
		propNames.add("ValueDelimiter"); //$NON-NLS-1$
		propNames.add("CacheValue"); //$NON-NLS-1$

		propGroups.put(propGrpName, propNames);

		// Abbr, Axis, Headers and Scope in this group are the four properties that initFields
		// creates for this class.
		propGrpName = "Accessibility"; //$NON-NLS-1$
		propNames = new Vector(13);

		propNames.add("ExternalCSSClassValue"); //$NON-NLS-1$
		propNames.add("ExternalID"); //$NON-NLS-1$
		propNames.add("ExternalStyle"); //$NON-NLS-1$
		propNames.add("ExternalAccessKey"); //$NON-NLS-1$
		propNames.add("ExternalTitle"); //$NON-NLS-1$
		propNames.add("ExternalDir"); //$NON-NLS-1$
		propNames.add("ExternalTabIndex"); //$NON-NLS-1$
		propNames.add("LongDesc"); //$NON-NLS-1$
		propNames.add("HrefLang"); //$NON-NLS-1$
		propNames.add("Abbr"); //$NON-NLS-1$
		propNames.add("Axis"); //$NON-NLS-1$
		propNames.add("Headers"); //$NON-NLS-1$
		propNames.add("Scope"); //$NON-NLS-1$

		propGroups.put(propGrpName, propNames);

	}

	/**
	 * return index table reference
	 */
	public HashMap getIndecialMap() {
		// Returns the static map itself rather than a copy, so any change made through the result
		// is seen by every instance of this class.
		return indecialMap;
	}

	/**
	 * attributes initialize
	 */
	private void initFields() {

		// The name Scope is the same key used in indecialMap and in the Accessibility group.
		scope = new JetStringList(this, "Scope");//$NON-NLS-1$
		abbr = new JetString(this, "Abbr");//$NON-NLS-1$
		headers = new JetString(this, "Headers");//$NON-NLS-1$
		axis = new JetString(this, "Axis");//$NON-NLS-1$

		// The choices are added in this order, and None, the first of them, is also the default
		// set below.
		Vector vList = new Vector();
		vList.add("None");//$NON-NLS-1$
		vList.add("Column"); //$NON-NLS-1$
		vList.add("Row"); //$NON-NLS-1$
		scope.setList(vList);
		scope.setEditorType(JetStringList.CHOICE_EDITOR);
		scope.setDefault("None");//$NON-NLS-1$
		scope.setCanChangeByOthers(false);

	}

	/**
	 * property groups, only while editable
	 */
	public HashVector getPropGrpsDesc() {

		// Checks the inherited bEditable flag on every call. When it is false the method returns
		// null rather than an empty table, so callers have to handle null.
		if (super.bEditable)
			return propGroups;
		else
			return null;

	}

}
