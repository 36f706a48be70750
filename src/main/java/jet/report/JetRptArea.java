/*
 * Models one clickable area of a report image map: its name, alt text, link, fill colour, shape
 * type, coordinate string, boundary line settings and four accessibility properties. The
 * constructor builds every property object in initFields and sets the defaults, and afterInit
 * adjusts the coordinates property once the base class has finished its own setup. Two static
 * tables are shared by all instances: a name-to-index map and the named property groups that are
 * handed to an editor only while the object is editable. parseShape turns the comma-separated
 * coordinates into an array of pixel values.
 */
package jet.report;

import guitools.toolkit.Unit;

import java.awt.Color;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import jet.JResource;
import jet.controls.JetColor;
import jet.controls.JetEnumeration;
import jet.controls.JetNumber;
import jet.controls.JetString;
import jet.log.JRLogger;
import jet.util.HashVector;

public class JetRptArea extends JRObjectTemplate {

	/**
	 * Shape codes held in the type property; initFields uses RECTANGLE as the default.
	 */
	public static final int RECTANGLE = 1;

	public static final int CIRCLE = 2;

	public static final int POLYGON = 3;

	public JetString name;

	public JetString alt;

	public JetString link;

	public JetColor fillColor;

	public JetEnumeration type;

	public JetString coords;

	public JetRptLineWidth boundaryWidth;

	public JetColor boundaryColor;

	public JetRptBorderStyle boundaryStyle;

	/**
	 * These four have no accessors in this class; they are listed in the Accessibility group under
	 * the names given to them in initFields.
	 */
	private JetString accessKey;
	private JetString hrefLang;
	private JetNumber tabIndex;
	private JetString title;

	private static JRLogger logger = JRLogger.getLogger(JetRptArea.class
			.getName());

	/**
	 * Each property name gets a sequential index in insertion order, starting at 0
	 * ("SuppressedIfNoRecords" is 0, "class" is 1), so inserting a name in the middle shifts every
	 * later index.
	 */
	final private static HashMap indecialMap = new HashMap(45);

	private static final HashVector propGroups;
	static {

		int i = 0;

		indecialMap.put("SuppressedIfNoRecords", new Integer(i++));
		indecialMap.put("class", new Integer(i++));
		indecialMap.put("ObjectIndex", new Integer(i++));
		indecialMap.put("Suppressed", new Integer(i++));
		indecialMap.put("RTFID", new Integer(i++));
		indecialMap.put("Alt", new Integer(i++));
		indecialMap.put("Style", new Integer(i++));
		indecialMap.put("Width", new Integer(i++));
		indecialMap.put("BoundaryStyle", new Integer(i++));
		indecialMap.put("BoundaryWidth", new Integer(i++));
		indecialMap.put("Height", new Integer(i++));
		indecialMap.put("Name_", new Integer(i++));
		indecialMap.put("ExportToCSV", new Integer(i++));
		indecialMap.put("float", new Integer(i++));
		indecialMap.put("FillColor", new Integer(i++));
		indecialMap.put("refMode", new Integer(i++));
		indecialMap.put("clear", new Integer(i++));
		indecialMap.put("Name", new Integer(i++));
		indecialMap.put("ColumnIndex", new Integer(i++));
		indecialMap.put("Link", new Integer(i++));
		indecialMap.put("DisplayName", new Integer(i++));
		indecialMap.put("id", new Integer(i++));
		indecialMap.put("Background", new Integer(i++));
		indecialMap.put("Invisible", new Integer(i++));
		indecialMap.put("WebStyleName", new Integer(i++));
		indecialMap.put("BoundaryColor", new Integer(i++));
		indecialMap.put("position", new Integer(i++));
		indecialMap.put("z-order", new Integer(i++));
		indecialMap.put("Type", new Integer(i++));
		indecialMap.put("UDOResultName", new Integer(i++));
		indecialMap.put("ExternalCSSClassValue", new Integer(i++));
		indecialMap.put("AnchorDispValue", new Integer(i++));
		indecialMap.put("RowIndex", new Integer(i++));
		indecialMap.put("RecordLocation", new Integer(i++));
		indecialMap.put("Coordinates", new Integer(i++));
		indecialMap.put("TOCAnchor", new Integer(i++));
		indecialMap.put("UDORenderName", new Integer(i++));
		indecialMap.put("WebStyleGroup", new Integer(i++));
		indecialMap.put("ExportToDHTML", new Integer(i++));
		indecialMap.put("ExportToXLS", new Integer(i++));
		indecialMap.put("UDOName", new Integer(i++));
		indecialMap.put("Y", new Integer(i++));
		indecialMap.put("display", new Integer(i++));
		indecialMap.put("X", new Integer(i++));
		indecialMap.put("StyleName", new Integer(i++));
		indecialMap.put("ExternalAccessKey", new Integer(i++));
		indecialMap.put("HrefLang", new Integer(i++));
		indecialMap.put("ExternalTabIndex", new Integer(i++));
		indecialMap.put("ExternalTitle", new Integer(i++));
		indecialMap.put("Lang", new Integer(i++));
		indecialMap.put("ExternalStyle", new Integer(i++));
		indecialMap.put("ExternalID", new Integer(i++));

		// Maps a group name to the property names shown under it; every name listed is also a key
		// in indecialMap.
		propGroups = new HashVector(5);
		String propGrp = null;
		Vector v = null;
		propGrp = "CSS";
		v = new Vector(2);
		v.add("Style");
		v.add("class");
		propGroups.put(propGrp, v);

		propGrp = "Others";
		v = new Vector(8);
		v.add("position");
		v.add("ExportToDHTML");
		v.add("Invisible");
		v.add("Suppressed");
		v.add("SuppressedIfNoRecords");
		v.add("RecordLocation");
		v.add("ExportToCSV");
		v.add("ExportToXLS");
		propGroups.put(propGrp, v);

		propGrp = "Area";
		v = new Vector(4);
		v.add("Name");
		v.add("Alt");
		v.add("Link");
		v.add("FillColor");
		propGroups.put(propGrp, v);

		propGrp = "Shape";
		v = new Vector(2);
		v.add("Type");
		v.add("Coordinates");
		propGroups.put(propGrp, v);

		propGrp = "Boundary";
		v = new Vector(3);
		v.add("BoundaryWidth");
		v.add("BoundaryColor");
		v.add("BoundaryStyle");
		propGroups.put(propGrp, v);

		propGrp = "Accessibility";
		v = new Vector(8);
		v.add("ExternalCSSClassValue");
		v.add("ExternalID");
		v.add("ExternalStyle");
		v.add("Lang");
		v.add("ExternalAccessKey");
		v.add("HrefLang");
		v.add("ExternalTabIndex");
		v.add("ExternalTitle");
		propGroups.put(propGrp, v);

	}

	/**
	 * initFields must run first so that no property field is null when setObjectType or later
	 * calls read them.
	 */
	public JetRptArea() {
		initFields();
		setObjectType (41);
	}

	public void afterInit() {
		super.afterInit();
		// Runs only after the superclass post-initialization has completed.
		coords.setEditFlag(0);

	}

	public String getInstancePrefix() {
		// Uses the Name value when it is non-empty and otherwise the literal "Area"; a name of
		// "Map1" yields "Map1".
		if (name.get().length() > 0)
			return name.get();
		else
			return "Area";
	}

	public String getPrefix() {
		// Unlike getInstancePrefix, this is the localized message for the resource key "Area".
		return (JResource.getMessage("Area"));
	}


	// Parses the comma-separated coordinates and converts each value to pixels.
	public int[] parseShape() {
		// StringTokenizer skips empty tokens, so "10,,20" gives a two-element array, and an empty
		// string gives a zero-length array.
		StringTokenizer stk = new StringTokenizer(coords.get(), new String(","));
		int[] coord = new int[stk.countTokens()];

		try {
			// Surrounding spaces are trimmed, so "10, 20" parses, but a token of only spaces
			// becomes an empty string and throws. On the first bad token the loop stops, the error
			// is logged and the array is still returned with the remaining slots at 0; "10,x,30"
			// gives the converted 10 followed by 0 and 0.
			for (int i = 0; i < coord.length; i++) {
				String token = stk.nextToken();
				coord[i] = Unit.convertUnitToPixel(new Integer(token.trim()).intValue());
			}

		}
		catch (NumberFormatException e) {
			if (logger.isErrorEnabled()) {
				logger.error("", e);
			}
		}
		return coord;
	}

	public HashMap getIndecialMap() {
		return indecialMap;
	}
	/**
	 * Each property is bound to this object under a name that matches a key in indecialMap.
	 * FillColor is created without a default colour, while BoundaryColor defaults to black.
	 */
	private void initFields() {
		name = new JetString(this, "Name");
		alt = new JetString(this, "Alt");
		link = new JetString(this, "Link");
		fillColor = new JetColor(this, "FillColor", null, true);
		type = new JetEnumeration(this, "Type", 8);
		coords = new JetString(this, "Coordinates");
		boundaryWidth = new JetRptLineWidth(this, "BoundaryWidth");
		boundaryColor = new JetColor(this, "BoundaryColor", Color.black);
		boundaryStyle = new JetRptBorderStyle(this, "BoundaryStyle");
		accessKey = new JetString(this, "ExternalAccessKey");
		hrefLang = new JetString(this, "HrefLang");
		tabIndex = new JetNumber(this, "ExternalTabIndex");
		title = new JetString(this, "ExternalTitle");

		// New areas start as rectangles with boundary style 1.
		type.set(new Integer(RECTANGLE));
		boundaryStyle.set(new Integer(1));
	}

	public HashVector getPropGrpsDesc() {
		// Returns the shared static groups, so any change a caller makes is seen by every
		// instance; callers must handle null when the object is not editable.
		if (bEditable) {
			return propGroups;
		}
		return null;
	}
}
