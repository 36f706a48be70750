/*
 * Models the label text field of a map, the child that JetRptMap.getLabel returns. The constructor
 * sets its object type and puts the map label style first in its style list, creating the list
 * when it is missing. A static table lists the property names shown to editors in ten categories
 * and is handed out only while the field is editable. afterInit only delegates, and the instance
 * prefix is a fixed name.
 */
package jet.report;

import java.util.Vector;

import jet.util.HashVector;

public class JetRptMapTextField extends JetRptTextField {
	
	public JetRptMapTextField(){
		super();
		setObjectType(265);
		style.setDefault(JRObjectTemplate.MAPLABEL_STL);
		if(style.getList() == null)
		{
			Vector vect = new Vector();
			vect.add(JRObjectTemplate.MAPLABEL_STL);
			style.setList(vect);
		}else if(!style.getList().contains(JRObjectTemplate.MAPLABEL_STL))
			style.getList().insertElementAt(JRObjectTemplate.MAPLABEL_STL, 0);
	}

	public void afterInit(){
		// Only delegates to the parent, so initialization is the same as for any text field.
		super.afterInit();
	}

	public String getInstancePrefix(){
		// A fixed prefix, unlike JetRptMap, which uses its own name when that is set.
		return "MapTextField";
	}
	
	/**
	 * Built once for the class and shared by all instances; 9 is only the starting capacity, since
	 * ten categories are put.
	 */
	private static final HashVector propertyGroups = new HashVector(9);

	static {
		Vector propertyNames = null;
		String catagoryName = null;

		// TextFormat comes first and starts with Text; unlike the map database field's table, it
		// has no Format entry.
		catagoryName = "TextFormat";
		propertyNames = new Vector(13);
		propertyNames.add("Text");
		propertyNames.add("FontFace");
		propertyNames.add("FontSize");
		propertyNames.add("Bold");
		propertyNames.add("Italic");
		propertyNames.add("StrikeOut");
		propertyNames.add("Underline");
		propertyNames.add("AutoFit");
		propertyNames.add("MaxWidth");
		propertyNames.add("WordWrap");
		propertyNames.add("TransWhileToHtml");
		propertyNames.add("VerticalAlignment");
		propertyNames.add("HorizontalAlignment");
		propertyGroups.put(catagoryName, propertyNames);

		catagoryName = "Geometry";
		propertyNames = new Vector(4);
		propertyNames.add("X");
		propertyNames.add("Y");
		propertyNames.add("Width");
		propertyNames.add("Height");
		propertyGroups.put(catagoryName, propertyNames);

		catagoryName = "Color";
		propertyNames = new Vector(2);
		propertyNames.add("Background");
		propertyNames.add("Foreground");
		propertyGroups.put(catagoryName, propertyNames);

		catagoryName = "CSS";
		propertyNames = new Vector(3);
		propertyNames.add("Style");
		propertyNames.add("id");
		propertyNames.add("class");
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

		// The vector holds exactly 18 names; compared with the map database field, Sortable,
		// Filterable and BindColumn take the place of the data-mapping entries.
		catagoryName = "Others";
		propertyNames = new Vector(18);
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
		propertyNames.add("Sortable");
		propertyNames.add("Filterable");
		propertyNames.add("BindColumn");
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
