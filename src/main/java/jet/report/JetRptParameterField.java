/*
 * Report field bound to a parameter name, with an optional text shown when its value is null and
 * an optional suppress-if-null switch. Editable property objects feed plain fields through
 * toPrimitive, setInt, setPrimUnit and setChangeBy. Each setting keeps a static value (sN/bN), a
 * formula name (cF) and a flag (bF) saying whether that formula is used. The getters evaluate the
 * formula against a JRObjectResult only when the flag is set. writePrim serialises the parameter
 * name and null text after the superclass entries, and static tables supply property codes,
 * indices and editor groups.
 */
package jet.report;

import java.io.DataOutput;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import jet.JResource;
import jet.connect.Record;
import jet.controls.JetBLColumnName;
import jet.controls.JetBoolean;
import jet.controls.JetColumnName;
import jet.controls.JetProperty;
import jet.controls.JetString;
import jet.datastream.JRObjectResult;
import jet.ie.WriterTool;
import jet.naming.PropertyNameConstant;
import jet.util.HashVector;

/**
 * The property objects for the parameter, null text and suppression flag are created only by
 * setEditable, so they stay null on instances that are never made editable.
 */
public class JetRptParameterField extends JetRptField {
	/**
	 * If IsNull(ParameterField) Then IsDisplay = False
	 */
	public JetBoolean suppressedIfNull;
	/**
	 * Parameter name
	 */
	public JetColumnName param;
	/**
	 * Display this value when field value is null
	 */
	public JetString displayNull;
	/**
	 * Each of the three settings is kept in primitive form: sN/bN is the static value, cF is the
	 * formula name taken from the property's change-by object, and bF records whether cF is set;
	 * toPrimitive, setPrimUnit and setChangeBy fill them and the getters read them.
	 */
	public String sNDisplayNull = "";
	public String cFDisplayNull;
	public boolean bFDisplayNull = false;
	public boolean bNSuppressedIfNull = false;
	public boolean bFSuppressedIfNull = false;
	public String cFSuppressedIfNull;
	public String sNParameter = "";
	/**
	 * Editor type and flag for the parameter property; the constructor sets the same values that
	 * initParamFields later applies to param.
	 */
	public int iParamEdType;
	public int iParamEdFlag;
	/**
	 * Set by the first getPrimProp call so that later calls return the cached table.
	 */
	private boolean propsLoaded = false;
	// primitive property table built once from the superclass table
	private Hashtable primPropTable = new Hashtable();
	/**
	 * Codes for the three properties this class handles itself; any key not in this table is
	 * passed to the superclass by toPrimitive, setInt, setPrimUnit and setChangeBy.
	 */
	private static Hashtable propertyCodes;
	public JetRptDataSourceProperty dataSource;
	public JetBLColumnName blParam;
	public JetString dataMappingFile;
	static {
		propertyCodes = new Hashtable();
		propertyCodes.put("SuppressedIfNull", new Integer(32));
		propertyCodes.put("Parameter", new Integer(43));
		propertyCodes.put("DisplayNull", new Integer(44));
	}
	public JetRptParameterField() {
		setObjectType(261);
		// Only the data-source, BL parameter and mapping-file properties are built here; the
		// parameter properties wait for setEditable.
		initDataFields();
		// Counts the two entries, Parameter and DisplayNull, that writePrim appends after the
		// superclass entries.
		primProSize += 2;
		iParamEdType = JetProperty.PARAMCOL_EDITOR;
		iParamEdFlag = 2;
		sNDisplayNull = "";
	}
	/**
	 * Builds the table on the first call from the superclass table plus the three local codes, and
	 * returns the same table afterwards; the local entries overwrite any superclass entries with
	 * the same keys.
	 */
	public Hashtable getPrimProp() {
		if (propsLoaded)
			return primPropTable;
		propsLoaded = true;
		primPropTable = super.getPrimProp();
		primPropTable.put("SuppressedIfNull", new Integer(32));
		primPropTable.put("Parameter", new Integer(43));
		primPropTable.put("DisplayNull", new Integer(44));
		return primPropTable;
	}
	public void setEditable() {
		super.setEditable();
		// Creates the three parameter property objects; toPrimitive relies on them and does
		// nothing until this has run.
		initParamFields();
	}
	public void toPrimitive(String key) {
		// While displayNull is still null (setEditable not yet called), the method returns without
		// touching either this class's or the superclass's values.
		if (displayNull != null) {
			boolean flag = true;
			String s = null;
			int iFlag = 0;
			Object tmpObj = propertyCodes.get(key);
			if (tmpObj == null) {
				super.toPrimitive(key);
				return;
			}
			iFlag = ((Integer) tmpObj).intValue();
			// Example: key "DisplayNull" gives code 44, so sNDisplayNull takes the edited text,
			// and if the property has a change-by formula, that formula name is recorded and
			// registered with addPrimByF under code 44.
			switch (((Integer) propertyCodes.get(key)).intValue()) {
			case 32:
				bNSuppressedIfNull = suppressedIfNull.get();
				cFSuppressedIfNull = (String) suppressedIfNull
						.getChangeByObject();
				bFSuppressedIfNull = cFSuppressedIfNull != null;
				if (bFSuppressedIfNull)
					s = cFSuppressedIfNull;
				break;
			case 43:
				// The parameter name is registered under code 43 every time, whether or not there
				// is a formula.
				sNParameter = param.get();
				addPrimByF(sNParameter, 43);
				break;
			case 44:
				sNDisplayNull = displayNull.get();
				cFDisplayNull = (String) displayNull.getChangeByObject();
				bFDisplayNull = cFDisplayNull != null;
				if (bFDisplayNull)
					s = cFDisplayNull;
				break;
			default:
				flag = false;
				break;
			}
			// Only a formula name is registered here; plain values of codes 32 and 44 are not.
			if (s != null)
				addPrimByF(s, iFlag);
		}
	}
	public String getInstancePrefix() {
		String s = getDspFldName();
		// Falls back to a fixed prefix when no parameter name has been set, e.g. an empty
		// sNParameter yields "ParameterField".
		if (s == null || s.length() == 0)
			s = "ParameterField";
		return s;
	}
	public String getDspFldName() {
		return sNParameter;
	}
	public String getPrefix() {
		return JResource.getMessage("ParameterField");
	}
	public String getParameter(JRObjectResult objectresult) {
		return sNParameter;
	}
	/**
	 * Returns the static flag unless a formula is attached; in that case the formula name is
	 * evaluated through the result object, with the static flag passed as well.
	 */
	public boolean getSuppressedIfNull(JRObjectResult objectresult) {
		if (!bFSuppressedIfNull)
			return bNSuppressedIfNull;
		else
			return objectresult.getBoolean(cFSuppressedIfNull,
					bNSuppressedIfNull);
	}
	/**
	 * Same choice as above, but the formula is evaluated against the given record.
	 */
	public boolean getSuppressedIfNull(JRObjectResult objectresult, Record record) {
		if (!bFSuppressedIfNull)
			return bNSuppressedIfNull;
		else
			return objectresult.getBoolean(cFSuppressedIfNull, record,
					bNSuppressedIfNull);
	}
	/**
	 * Static null text unless a formula name is set; in that case the result object evaluates that
	 * name and is also given the static text.
	 */
	public String getDisplayNull(JRObjectResult objectresult) {
		if (!bFDisplayNull)
			return sNDisplayNull;
		else
			return objectresult.getString(cFDisplayNull, sNDisplayNull);
	}
	public String getDisplayNull(JRObjectResult objectresult, Record record) {
		if (!bFDisplayNull)
			return sNDisplayNull;
		else
			return objectresult.getString(cFDisplayNull, record, sNDisplayNull);
	}
	/**
	 * Only code 32 is stored here, as i != 0, so any non-zero i means true. Keys Parameter and
	 * DisplayNull match the table but no case, so they are neither stored nor passed on; only keys
	 * outside the table reach super.setInt.
	 */
	public void setInt(String key, int i, int j) {
		boolean flag = false;
		Object tmpobj = propertyCodes.get(key);
		if (tmpobj != null) {
			switch (((Integer) propertyCodes.get(key)).intValue()) {
			case 32:
				bNSuppressedIfNull = (i != 0);
				flag = true;
				break;
			}
		} else if (!flag)
			super.setInt(key, i, j);
	}
	/**
	 * The parameter name is stored upper-cased, e.g. "region" becomes "REGION", while addPrimByF
	 * receives the text as given. DisplayNull is stored unchanged and not registered.
	 * SuppressedIfNull matches the table but no case, so it is ignored rather than passed to the
	 * superclass.
	 */
	public void setPrimUnit(String key, String s) {
		boolean flag = false;
		Object tmpobj = propertyCodes.get(key);
		if (tmpobj != null) {
			switch (((Integer) propertyCodes.get(key)).intValue()) {
			case 43:
				sNParameter = s.toUpperCase();
				addPrimByF(s, 43);
				flag = true;
				break;
			case 44:
				sNDisplayNull = s;
				flag = true;
				break;
			}
		} else if (!flag)
			super.setPrimUnit(key, s);
	}
	/**
	 * Attaches a formula name to SuppressedIfNull or DisplayNull and sets the matching flag so the
	 * getters evaluate it. After the switch, addPrimByF runs for every key: with the code for
	 * local keys (43 included, though no field changes) and with 0 for keys handled by the
	 * superclass.
	 */
	public void setChangeBy(String key, String s) {
		boolean flag = false;
		int i = 0;
		Object tmpobj = propertyCodes.get(key);
		if (tmpobj != null) {
			i = ((Integer) propertyCodes.get(key)).intValue();
			switch (i) {
			case 32:
				bFSuppressedIfNull = true;
				cFSuppressedIfNull = s;
				flag = true;
				break;
			case 44:
				bFDisplayNull = true;
				cFDisplayNull = s;
				flag = true;
				break;
			}
		} else if (!flag)
			super.setChangeBy(key, s);
		addPrimByF(s, i);
	}
	/**
	 * Lets the superclass write first and continues from the next free index it returns. An index
	 * already in primTable is reused, otherwise the next free one is taken: if super returns 10
	 * and neither key is known, Parameter gets 10, DisplayNull gets 11 and 12 is returned; if
	 * Parameter is already mapped to 3, DisplayNull gets 10 and 11 is returned.
	 */
	public short writePrim(short i, HashVector primTable,
			DataOutput dataoutput) throws IOException {
		boolean flag = false;
		short j = super.writePrim(i, primTable, dataoutput);
		Short Index = (Short) primTable.get("Parameter");
		if (Index == null) {
			Index = new Short(j++);
			primTable.put("Parameter", Index);
		}
		// The parameter name is always written as a plain value with no formula.
		WriterTool.writePrimString(Index, flag, sNParameter, null, dataoutput);
		Index = (Short) primTable.get("DisplayNull");
		if (Index == null) {
			Index = new Short(j++);
			primTable.put("DisplayNull", Index);
		}
		// DisplayNull is written with its formula flag and name, so a formula set through
		// setChangeBy or toPrimitive is serialised alongside the static text.
		WriterTool.writePrimString(Index, bFDisplayNull, sNDisplayNull,
				cFDisplayNull, dataoutput);
		return j;
	}
	/**
	 * Maps each property name to its position in the insertion order below, starting with
	 * LinkURLTargetFrame at 0 and DetailJoin at 1; inserting or removing a line changes the index
	 * of every name after it.
	 */
	private static final HashMap propertyIndexMap = new HashMap(101);
	static {
		int index = 0;
		propertyIndexMap.put("LinkURLTargetFrame", new Integer(index++));
		propertyIndexMap.put("DetailJoin", new Integer(index++));
		propertyIndexMap.put("RTFID", new Integer(index++));
		propertyIndexMap.put("Suppressed", new Integer(index++));
		propertyIndexMap.put("EnableHyperlinkOnPDF", new Integer(index++));
		propertyIndexMap.put("SuppressedIfNoRecords", new Integer(index++));
		propertyIndexMap.put("AnchorDispValue", new Integer(index++));
		propertyIndexMap.put("padding-top", new Integer(index++));
		propertyIndexMap.put("EnableHyperlinkOnExcel", new Integer(index++));
		propertyIndexMap.put("UDORenderName", new Integer(index++));
		propertyIndexMap.put("DetailCols", new Integer(index++));
		propertyIndexMap.put("ExportToXLS", new Integer(index++));
		propertyIndexMap.put("BLMasterJoin", new Integer(index++));
		propertyIndexMap.put("DetailReport", new Integer(index++));
		propertyIndexMap.put("TransWhileToHtml", new Integer(index++));
		propertyIndexMap.put("BLDetailJoin", new Integer(index++));
		propertyIndexMap.put("padding-bottom", new Integer(index++));
		propertyIndexMap.put("LeftLine", new Integer(index++));
		propertyIndexMap.put("ExportToCSV", new Integer(index++));
		propertyIndexMap.put("DisplayName", new Integer(index++));
		propertyIndexMap.put("clear", new Integer(index++));
		propertyIndexMap.put("BLMasterCols", new Integer(index++));
		propertyIndexMap.put("Width", new Integer(index++));
		propertyIndexMap.put("PatternStyle", new Integer(index++));
		propertyIndexMap.put("BLDetailCols", new Integer(index++));
		propertyIndexMap.put("Shadow", new Integer(index++));
		propertyIndexMap.put("ParaInDetail", new Integer(index++));
		propertyIndexMap.put("Bold", new Integer(index++));
		propertyIndexMap.put("Format", new Integer(index++));
		propertyIndexMap.put("Invisible", new Integer(index++));
		propertyIndexMap.put("HorizontalAlignment", new Integer(index++));
		propertyIndexMap.put("BorderColor", new Integer(index++));
		propertyIndexMap.put("PopUpNewWindow", new Integer(index++));
		propertyIndexMap.put("SameEncode", new Integer(index++));
		propertyIndexMap.put("Background", new Integer(index++));
		propertyIndexMap.put("FontSize", new Integer(index++));
		propertyIndexMap.put("Operators", new Integer(index++));
		propertyIndexMap.put("DetailTargetComponent", new Integer(index++));
		propertyIndexMap.put("padding-left", new Integer(index++));
		propertyIndexMap.put("Parameter", new Integer(index++));
		propertyIndexMap.put("ObjectIndex", new Integer(index++));
		propertyIndexMap.put("PatternColor", new Integer(index++));
		propertyIndexMap.put("Y_by", new Integer(index++));
		propertyIndexMap.put("FontFace", new Integer(index++));
		propertyIndexMap.put("WordWrap", new Integer(index++));
		propertyIndexMap.put("TopLine", new Integer(index++));
		propertyIndexMap.put("ShadowColor", new Integer(index++));
		propertyIndexMap.put("Y", new Integer(index++));
		propertyIndexMap.put("float", new Integer(index++));
		propertyIndexMap.put("Link", new Integer(index++));
		propertyIndexMap.put("X", new Integer(index++));
		propertyIndexMap.put("Alignment", new Integer(index++));
		propertyIndexMap.put("EnableHyperlinkOnHTML", new Integer(index++));
		propertyIndexMap.put("DisplayNull", new Integer(index++));
		propertyIndexMap.put("padding-right", new Integer(index++));
		propertyIndexMap.put("UDOName", new Integer(index++));
		propertyIndexMap.put("z-order", new Integer(index++));
		propertyIndexMap.put("BottomLine", new Integer(index++));
		propertyIndexMap.put("TOCAnchor", new Integer(index++));
		propertyIndexMap.put("refMode", new Integer(index++));
		propertyIndexMap.put("Height", new Integer(index++));
		propertyIndexMap.put("BorderWidth", new Integer(index++));
		propertyIndexMap.put("DataSource", new Integer(index++));
		propertyIndexMap.put("StrikeOut", new Integer(index++));
		propertyIndexMap.put("X_by", new Integer(index++));
		propertyIndexMap.put("GotoDetail", new Integer(index++));
		propertyIndexMap.put("Width_by", new Integer(index++));
		propertyIndexMap.put("DataMappingFile", new Integer(index++));
		propertyIndexMap.put("Logics", new Integer(index++));
		propertyIndexMap.put("TransferStyle", new Integer(index++));
		propertyIndexMap.put("position", new Integer(index++));
		propertyIndexMap.put("AutoFit", new Integer(index++));
		propertyIndexMap.put("Name_", new Integer(index++));
		propertyIndexMap.put("ExternalCSSClassValue", new Integer(index++));
		propertyIndexMap.put("UDOResultName", new Integer(index++));
		propertyIndexMap.put("BLParameter", new Integer(index++));
		propertyIndexMap.put("VerticalAlignment", new Integer(index++));
		propertyIndexMap.put("Italic", new Integer(index++));
		propertyIndexMap.put("id", new Integer(index++));
		propertyIndexMap.put("Underline", new Integer(index++));
		propertyIndexMap.put("Style", new Integer(index++));
		propertyIndexMap.put("SuppressedIfNull", new Integer(index++));
		propertyIndexMap.put("JoinOP", new Integer(index++));
		propertyIndexMap.put("LinkCatalog", new Integer(index++));
		propertyIndexMap.put("ParaValueInMaster", new Integer(index++));
		propertyIndexMap.put("MasterJoin", new Integer(index++));
		propertyIndexMap.put("RightLine", new Integer(index++));
		propertyIndexMap.put("Foreground", new Integer(index++));
		propertyIndexMap.put("RecordLocation", new Integer(index++));
		propertyIndexMap.put("WebStyleGroup", new Integer(index++));
		propertyIndexMap.put("display", new Integer(index++));
		propertyIndexMap.put("MaxWidth", new Integer(index++));
		propertyIndexMap.put("WebStyleName", new Integer(index++));
		propertyIndexMap.put("ColumnIndex", new Integer(index++));
		propertyIndexMap.put("Height_by", new Integer(index++));
		propertyIndexMap.put("LinkTargetComponent", new Integer(index++));
		propertyIndexMap.put("MasterCols", new Integer(index++));
		propertyIndexMap.put("StyleName", new Integer(index++));
		propertyIndexMap.put("class", new Integer(index++));
		propertyIndexMap.put("RowIndex", new Integer(index++));
		propertyIndexMap.put("ExportToDHTML", new Integer(index++));
		propertyIndexMap.put("HrefLang", new Integer(index++));
		propertyIndexMap.put("Lang", new Integer(index++));
		propertyIndexMap.put("ExternalStyle", new Integer(index++));
		propertyIndexMap.put("ExternalAccessKey", new Integer(index++));
		propertyIndexMap.put("ExternalDir", new Integer(index++));
		propertyIndexMap.put("ExternalTabIndex", new Integer(index++));
		propertyIndexMap.put("LongDesc", new Integer(index++));
		propertyIndexMap.put("ExternalTitle", new Integer(index++));
		propertyIndexMap.put("ExternalID", new Integer(index++));
	}
	/**
	 * Returns the shared static map itself, so changes made through it affect every instance.
	 */
	public HashMap getIndecialMap() {
		return propertyIndexMap;
	}
	/**
	 * Editor property groups: each group name maps to the ordered list of property names shown
	 * under it; the three parameter properties sit in Others together with DataMappingFile.
	 */
	private static final HashVector propGroups;
	static {
		propGroups = new HashVector(10);
		Vector vector = null;
		Vector vector1 = null;
		String s = "Geometry";
		vector = new Vector(4);
		vector.add("X");
		vector.add("Y");
		vector.add("Width");
		vector.add("Height");
		propGroups.put(s, vector);
		s = "Color";
		vector = new Vector(2);
		vector.add("Background");
		vector.add("Foreground");
		propGroups.put(s, vector);
		s = "CSS";
		vector = new Vector(3);
		vector.add("Style");
		vector.add("id");
		vector.add("class");
		propGroups.put(s, vector);
		s = "Excel";
		vector = new Vector(2);
		vector.add("ColumnIndex");
		vector.add("RowIndex");
		propGroups.put(s, vector);
		s = "Padding";
		vector = new Vector(4);
		vector.add("padding-top");
		vector.add("padding-bottom");
		vector.add("padding-left");
		vector.add("padding-right");
		propGroups.put(s, vector);
		s = "Border";
		vector = new Vector(8);
		vector.add("BorderWidth");
		vector.add("TopLine");
		vector.add("BottomLine");
		vector.add("LeftLine");
		vector.add("RightLine");
		vector.add("Shadow");
		vector.add("BorderColor");
		vector.add("ShadowColor");
		propGroups.put(s, vector);
		s = "Pattern";
		vector = new Vector(2);
		vector.add("PatternColor");
		vector.add("PatternStyle");
		propGroups.put(s, vector);
		s = "TextFormat";
		vector = new Vector(13);
		vector.add("FontFace");
		vector.add("FontSize");
		vector.add("Bold");
		vector.add("Italic");
		vector.add("StrikeOut");
		vector.add("Underline");
		vector.add("Format");
		vector.add("AutoFit");
		vector.add("MaxWidth");
		vector.add("WordWrap");
		vector.add("TransWhileToHtml");
		vector.add("VerticalAlignment");
		vector.add("HorizontalAlignment");
		propGroups.put(s, vector);
		s = "Others";
		vector = new Vector(19);
		vector.add("position");
		vector.add("ExportToDHTML");
		vector.add("Invisible");
		vector.add("Suppressed");
		vector.add("SuppressedIfNoRecords");
		vector.add("RecordLocation");
		vector.add("ExportToCSV");
		vector.add("ExportToXLS");
		vector.add("Link");
		vector.add("EnableHyperlinkOnPDF");
		vector.add("EnableHyperlinkOnExcel");
		vector.add("EnableHyperlinkOnHTML");
		vector.add("DetailReport");
		vector.add("TransferStyle");
		vector.add("GotoDetail");
		vector.add("Parameter");
		vector.add("SuppressedIfNull");
		vector.add("DisplayNull");
		vector.add("DataMappingFile");
		propGroups.put(s, vector);
		s = "TOC";
		vector = new Vector(2);
		vector.add("TOCAnchor");
		vector.add("AnchorDispValue");
		propGroups.put(s, vector);
		s = "Accessibility";
		vector = new Vector(8);
		vector.add("ExternalCSSClassValue");
		vector.add("ExternalID");
		vector.add("ExternalStyle");
		vector.add("ExternalAccessKey");
		vector.add("ExternalDir");
		vector.add("ExternalTabIndex");
		vector.add("Lang");
		vector.add("HrefLang");
		propGroups.put(s, vector);
	}
	public HashVector getPropGrpsDesc() {
		// The static groups are passed through the superclass's specialCaseOfPropGrps, and its
		// result is returned.
		return specialCaseOfPropGrps(propGroups);
	}
	/**
	 * Creates the properties that exist even on non-editable instances and makes the parameter
	 * field style the default style.
	 */
	private void initDataFields() {
		dataSource = new JetRptDataSourceProperty(this, "DataSource");
		blParam = new JetBLColumnName(this, "BLParameter");
		dataMappingFile = new JetString(this, PropertyNameConstant
				.getNameByID(616));
		dataSource.setTransient(true);
		style.setDefault(JRObjectTemplate.PARAMETERFIELD_STL);
		// The parameter field style is added only when absent, and at the front of an existing
		// list, so a list that already holds it is not duplicated.
		if (style.getList() == null) {
			Vector vector = new Vector();
			vector.add(JRObjectTemplate.PARAMETERFIELD_STL);
			style.setList(vector);
		} else if (!style.getList().contains(
				JRObjectTemplate.PARAMETERFIELD_STL))
			style.getList().insertElementAt(
					JRObjectTemplate.PARAMETERFIELD_STL, 0);
		dataMappingFile.setEditorType(JetString.COMBO_EDITOR);
	}
	/**
	 * The editor type and flag given to param match the iParamEdType and iParamEdFlag defaults;
	 * displayNull starts as an empty string, matching sNDisplayNull.
	 */
	private void initParamFields() {
		suppressedIfNull = new JetBoolean(this, "SuppressedIfNull", false);
		param = new JetColumnName(this, "Parameter");
		displayNull = new JetString(this, "DisplayNull");
		suppressedIfNull.setTransient(true);
		param.setEditorType(JetProperty.PARAMCOL_EDITOR);
		param.setEditFlag(2);
		displayNull.set("");
	}
}
