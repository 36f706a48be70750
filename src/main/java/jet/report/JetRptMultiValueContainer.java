/*
 * Defines the report container for multi-value fields, adding item font properties (face, size,
 * bold, italic, foreground color) and an external title to what JetRptDataContainer provides. The
 * property objects are created by field initializers, which run after super() and before
 * setObjectType. A static index map and a static set of property groups are shared by every
 * instance, and the groups are returned only while the instance is editable.
 */
package jet.report;

import java.awt.Color;
import java.util.HashMap;
import java.util.Vector;

import jet.controls.JetBoolean;
import jet.controls.JetColor;
import jet.controls.JetFont;
import jet.controls.JetString;
import jet.controls.JetUnitNumber;
import jet.util.HashVector;

/**
 * Container report object for multi-value fields.
 */
public class JetRptMultiValueContainer extends JetRptDataContainer {

    /**
     * The five names given to these fields, FontFace through Foreground, are exactly the ones
     * listed in the ItemFormat property group, and in the same order.
     */
    public JetFont fontName = new JetFont(this, "FontFace");
    /**
     * Font size starts at JRObjectTemplate.DEFAULT_FONTSIZE; bold and italic start as false, and
     * the color starts as black.
     */
    public JetUnitNumber fontSize = new JetUnitNumber(this, "FontSize", JRObjectTemplate.DEFAULT_FONTSIZE);
    public JetBoolean bold = new JetBoolean(this, "Bold", false);
    public JetBoolean italic = new JetBoolean(this, "Italic", false);
    public JetColor fontColor = new JetColor(this, "Foreground", Color.black);

    /**
     * ExternalTitle is listed in the Accessibility group and is also the last key in indexMap.
     */
    public JetString    eTitle= new JetString(this,   "ExternalTitle");
    
	public JetRptMultiValueContainer() {
	   super();
	   // Runs after the field initializers above, so the object type is set on an object whose
	   // properties already exist.
	   setObjectType(262183);
	}
	
    public String getInstancePrefix() {
        return "MultiValueContainer";
    }
    
	/**
	 *indexMap for JetRptMultiValueContainer value index operation
	 */
	private static final HashMap indexMap;
	
	static {
		//注意此处用的最大容量参数，非负载系数
		indexMap = new HashMap(70);
		
		// Indices follow insertion order from zero: border-bottom-width gets 0 and RTFID gets 1,
		// while FontSize, the 23rd put, gets 22. Adding, removing or moving an entry changes every
		// later index.
		int indice = 0;
		indexMap.put("border-bottom-width", new Integer(indice++));
		indexMap.put("RTFID", new Integer(indice++));
		indexMap.put("Suppressed", new Integer(indice++));
		indexMap.put("SuppressedIfNoRecords", new Integer(indice++));
		indexMap.put("ChildStyle", new Integer(indice++));
		indexMap.put("AnchorDispValue", new Integer(indice++));
		indexMap.put("padding-top", new Integer(indice++));
		indexMap.put("UDORenderName", new Integer(indice++));
		indexMap.put("ExportToXLS", new Integer(indice++));
		indexMap.put("padding-bottom", new Integer(indice++));
		
		indexMap.put("LeftLine", new Integer(indice++));
		indexMap.put("ExportToCSV", new Integer(indice++));
		indexMap.put("border-right-width", new Integer(indice++));
		indexMap.put("DisplayName", new Integer(indice++));
		indexMap.put("clear", new Integer(indice++));
		indexMap.put("margin-right", new Integer(indice++));
		indexMap.put("Width", new Integer(indice++));
		indexMap.put("Shadow", new Integer(indice++));
		indexMap.put("Bold", new Integer(indice++));
		indexMap.put("Invisible", new Integer(indice++));
		
		indexMap.put("BorderColor", new Integer(indice++));
		indexMap.put("Background", new Integer(indice++));
		indexMap.put("FontSize", new Integer(indice++));
		indexMap.put("padding-left", new Integer(indice++));
		indexMap.put("ObjectIndex", new Integer(indice++));
		indexMap.put("FontFace", new Integer(indice++));		
		indexMap.put("TopLine", new Integer(indice++));
		indexMap.put("ShadowColor", new Integer(indice++));
		indexMap.put("Y", new Integer(indice++));
		indexMap.put("float", new Integer(indice++));
		
		indexMap.put("X", new Integer(indice++));
		indexMap.put("Alignment", new Integer(indice++));
		indexMap.put("padding-right", new Integer(indice++));
		indexMap.put("border-left-color", new Integer(indice++));
		indexMap.put("border-top-color", new Integer(indice++));
		indexMap.put("margin-top", new Integer(indice++));
		indexMap.put("UDOName", new Integer(indice++));
		indexMap.put("z-order", new Integer(indice++));
		indexMap.put("BottomLine", new Integer(indice++));		
		indexMap.put("TOCAnchor", new Integer(indice++));	
		
		indexMap.put("refMode", new Integer(indice++));
		indexMap.put("margin-left", new Integer(indice++));
		
		indexMap.put("Height", new Integer(indice++));
		indexMap.put("BorderWidth", new Integer(indice++));
		indexMap.put("margin-bottom", new Integer(indice++));	
		indexMap.put("position", new Integer(indice++));
		indexMap.put("border-left-width", new Integer(indice++));
		indexMap.put("border-bottom-color", new Integer(indice++));
		indexMap.put("Name_", new Integer(indice++));
		indexMap.put("border-top-width", new Integer(indice++));
				
		indexMap.put("ExternalCSSClassValue", new Integer(indice++));
		indexMap.put("UDOResultName", new Integer(indice++));	
		
		indexMap.put("Italic", new Integer(indice++));
		indexMap.put("id", new Integer(indice++));				
		indexMap.put("Style", new Integer(indice++));		

		indexMap.put("RightLine", new Integer(indice++));
		indexMap.put("Foreground", new Integer(indice++));
		indexMap.put("RecordLocation", new Integer(indice++));				
		indexMap.put("WebStyleGroup", new Integer(indice++));
		indexMap.put("dataInherit", new Integer(indice++));
		indexMap.put("display", new Integer(indice++));
		indexMap.put("border-right-color", new Integer(indice++));			
		indexMap.put("WebStyleName", new Integer(indice++));				
		indexMap.put("ColumnIndex", new Integer(indice++));			

		indexMap.put("RunTimeInstName", new Integer(indice++));
		indexMap.put("StyleName", new Integer(indice++));
		
		indexMap.put("dataSet", new Integer(indice++));
		indexMap.put("class", new Integer(indice++));
		indexMap.put("RowIndex", new Integer(indice++));
		indexMap.put("ExportToDHTML", new Integer(indice++));		
		indexMap.put("Lang", new Integer(indice++));			
		indexMap.put("ExternalStyle", new Integer(indice++));			
		indexMap.put("ExternalID", new Integer(indice++));
		// ExternalTitle is the 74th put, so the indices in this map run from 0 to 73.
		indexMap.put("ExternalTitle", new Integer(indice++));		
	}	
	
	/**
	 * Returns the static map itself, which every instance shares.
	 */
	public HashMap getIndecialMap() {
		return indexMap;
	}
	
	/**
	 * Eight groups are put below: Geometry, Color, CSS, Others, Excel, Border, ItemFormat and
	 * Accessibility.
	 */
	private static final HashVector propGroups;
	
	static {
		String grpName = null;
		String prop = null;
		
		propGroups = new HashVector(7);
		
		// Geometry group
		grpName = "Geometry";
		// propvect is reused for every group, but a fresh Vector is created before each group, so
		// the groups do not share lists.
		Vector propvect = new Vector(4);
		prop = "X";
		propvect.add(prop);
		prop = "Y";
		propvect.add(prop);
		prop = "Width";
		propvect.add(prop);
		prop = "Height";
		propvect.add(prop);
		
		propGroups.put(grpName, propvect);
		
		// Color group
		grpName = "Color";
		propvect = new Vector(1);
		prop = "Background";
		propvect.add(prop);

		propGroups.put(grpName, propvect);
				
		// CSS group
		grpName = "CSS";
		// Unlike in the media field, ExternalCSSClassValue is not in the CSS group here; it is
		// placed in the Accessibility group.
		propvect = new Vector(4);
		prop = "Style";
		propvect.add(prop);
		prop = "class";
		propvect.add(prop);
		prop = "id";
		propvect.add(prop);

		propGroups.put(grpName, propvect);
		
		// Others Group
		grpName = "Others";
		propvect = new Vector(8);
		prop = "position";
		propvect.add(prop);
		prop = "ExportToDHTML";
		propvect.add(prop);
		prop = "Invisible";
		propvect.add(prop);
		prop = "Suppressed";
		propvect.add(prop);
		prop = "SuppressedIfNoRecords";
		propvect.add(prop);
		prop = "RecordLocation";
		propvect.add(prop);
		prop = "ExportToCSV";
		propvect.add(prop);
		prop = "ExportToXLS";
		propvect.add(prop);

		propGroups.put(grpName, propvect);
		
		// Excel
		grpName = "Excel";
		propvect = new Vector(2);
		prop = "ColumnIndex";
		propvect.add(prop);
		prop = "RowIndex";
		propvect.add(prop);
		
		propGroups.put(grpName, propvect);
		
		// Border group
		grpName = "Border";
		propvect = new Vector(6);
		prop = "BorderWidth";
		propvect.add(prop);
		prop = "TopLine";
		propvect.add(prop);
		prop = "BottomLine";
		propvect.add(prop);
		prop = "LeftLine";
		propvect.add(prop);
		prop = "RightLine";
		propvect.add(prop);
		prop = "BorderColor";
		propvect.add(prop);

		propGroups.put(grpName, propvect);
        
		//Item
		grpName = "ItemFormat";
		// Lists the five font properties declared as fields of this class, in declaration order.
		propvect = new Vector(5);
		prop = "FontFace";
		propvect.add(prop);
		prop = "FontSize";
		propvect.add(prop);
		prop = "Bold";
		propvect.add(prop);
		prop = "Italic";
		propvect.add(prop);
		prop = "Foreground";
		propvect.add(prop);

		propGroups.put(grpName, propvect);
		
		// Accessibility
		grpName = "Accessibility";
		propvect = new Vector(4);
		prop = "ExternalCSSClassValue";
		propvect.add(prop);
		prop = "ExternalStyle";
		propvect.add(prop);
		prop = "ExternalTitle";
		propvect.add(prop);
		prop = "Lang";
		propvect.add(prop);
		
		propGroups.put(grpName, propvect);
	}
	
	/**
	 * Returns null for non-editable instances, so callers must handle that case before reading the
	 * groups.
	 */
	public HashVector getPropGrpsDesc() {
		if (bEditable)
			return propGroups;
		else
			return null;
	}

	
	
}
