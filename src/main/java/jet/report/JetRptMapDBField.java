/*
 * Describes a database field placed inside a map, the kind of child that JetRptMap.getSummaries
 * collects. The constructor sets its object type and makes the map field style its default. A
 * static table groups its property names into ten editor categories, and getPropGrpsDesc hands out
 * that one shared table only while the field is editable.
 */
package jet.report;

import java.util.Vector;

import jet.util.HashVector;

public class JetRptMapDBField extends JetRptDBField {

	public JetRptMapDBField(){
		super();

		setObjectType(266);
		// As in JetRptMap, the style list is created when missing, and the map field style is
		// inserted at the front only when it is not already present, so it never appears twice.
		style.setDefault(JRObjectTemplate.MAPDBFIELD_STL);
		if(style.getList() == null)
		{
			Vector vect = new Vector();
			vect.add(JRObjectTemplate.MAPDBFIELD_STL);
			style.setList(vect);
		}else if(!style.getList().contains(JRObjectTemplate.MAPDBFIELD_STL))
			style.getList().insertElementAt(JRObjectTemplate.MAPDBFIELD_STL, 0);
	}

	/**
	 * Built once for the class; 9 is only the starting capacity, since ten categories are put.
	 */
	private static final HashVector propertyGroups = new HashVector(9);

	static {
		Vector propertyNames = null;
		String catagoryName = null;
	
		catagoryName = "Geometry"; // category name
		propertyNames = new Vector(4);
		propertyNames.add("X");
		propertyNames.add("Y");
		propertyNames.add("Width");
		propertyNames.add("Height");
		propertyGroups.put(catagoryName, propertyNames);

		catagoryName = "Color";
		propertyNames = new Vector(2);
		propertyNames.add("Background");
		// Foreground is listed here, unlike the map's own Color group, which has only Background.
		propertyNames.add("Foreground");
		propertyGroups.put(catagoryName, propertyNames);

		catagoryName = "CSS";
		propertyNames = new Vector(3);
		// Unlike the map itself, the CSS group here also exposes id.
		propertyNames.add("Style");propertyNames.add("id");propertyNames.add("class");

		propertyGroups.put(catagoryName, propertyNames);

		catagoryName = "Excel";
		propertyNames = new Vector(2);
		propertyNames.add("ColumnIndex");
		propertyNames.add("RowIndex");
		propertyGroups.put(catagoryName, propertyNames);

		catagoryName = "Padding";
		propertyNames = new Vector(4);
		propertyNames.add("padding-top");
		propertyNames.add("padding-bottom");
		propertyNames.add("padding-left");
		propertyNames.add("padding-right");
		propertyGroups.put(catagoryName, propertyNames);

		catagoryName = "Border";
		propertyNames = new Vector(8);
		propertyNames.add("BorderWidth");
		propertyNames.add("TopLine");
		propertyNames.add("BottomLine");
		propertyNames.add("LeftLine");
		propertyNames.add("RightLine");
		propertyNames.add("Shadow");
		propertyNames.add("BorderColor");
		propertyNames.add("ShadowColor");
		propertyGroups.put(catagoryName, propertyNames);

		catagoryName = "Pattern";
		propertyNames = new Vector(2);
		propertyNames.add("PatternColor");
		propertyNames.add("PatternStyle");
		propertyGroups.put(catagoryName, propertyNames);

		catagoryName = "TextFormat";
		propertyNames = new Vector(13);
		propertyNames.add("FontFace");
		propertyNames.add("FontSize");
		propertyNames.add("Bold");
		propertyNames.add("Italic");
		propertyNames.add("StrikeOut");
		propertyNames.add("Underline");
		propertyNames.add("Format");
		propertyNames.add("AutoFit");
		propertyNames.add("MaxWidth");
		propertyNames.add("WordWrap");
		propertyNames.add("TransWhileToHtml");
		propertyNames.add("VerticalAlignment");
		propertyNames.add("HorizontalAlignment");
		propertyGroups.put(catagoryName, propertyNames);

		// Besides the common output and hyperlink flags, this group carries data-binding entries
		// such as ColumnName, DataMappingFile, ValueDelimiter and CacheValue, which the map text
		// field's table does not list.
		catagoryName = "Others";
		propertyNames = new Vector(21);
		propertyNames.add("position");
		propertyNames.add("ExportToDHTML");
		propertyNames.add("Invisible");
		propertyNames.add("Suppressed");
		propertyNames.add("SuppressedIfNoRecords");
		propertyNames.add("RecordLocation");
		propertyNames.add("ExportToCSV");
		propertyNames.add("ExportToXLS");
		propertyNames.add("Link");
		propertyNames.add("EnableHyperlinkOnPDF");
		propertyNames.add("EnableHyperlinkOnExcel");
		propertyNames.add("EnableHyperlinkOnHTML");
		propertyNames.add("TransferStyle");
		propertyNames.add("GotoDetail");
		propertyNames.add("FilterOptions");
		propertyNames.add("DataMappingFile");
		propertyNames.add("SuppressedIfNull");
		propertyNames.add("DisplayNull");
		propertyNames.add("ColumnName");
		propertyNames.add("ValueDelimiter");
		propertyNames.add("CacheValue");
		propertyGroups.put(catagoryName, propertyNames);

		catagoryName = "Accessibility";
		propertyNames = new Vector(10);
		propertyNames.add("ExternalCSSClassValue");
		propertyNames.add("ExternalID");
		propertyNames.add("ExternalStyle");
		propertyNames.add("ExternalAccessKey");
		propertyNames.add("ExternalDir");
		propertyNames.add("ExternalTabIndex");
		propertyNames.add("ExternalTitle");

		propertyNames.add("LongDesc");
		propertyNames.add("Lang");
		propertyNames.add("HrefLang");
		propertyGroups.put(catagoryName, propertyNames);
	}
	
	public HashVector getPropGrpsDesc() {
		// Every instance returns the same static table, or null when the field is not editable.
		return bEditable ? propertyGroups : null;
	}
}
