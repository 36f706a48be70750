/*
 * Maps objects and object types to what the XML export writes for them. The name methods return
 * the decimal id itself. getCatalogName sorts a type number into a family by its range and bits.
 * The table methods each build a fresh Hashtable from a template's properties, leaving out the
 * transient ones or those already among its properties.
 */
package jet.export.xml;

import java.util.Enumeration;
import java.util.Hashtable;

import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.export.xml.xs.CharTools;

/**
 * The property tables and names the XML export writes an object with: the properties of a
 * template, its primitive properties, the catalog of an object type, and the names of
 * enumeration values. The product keeps the names of enumeration values and object types behind
 * numeric ids, so each such name is given here as its id, as text.
 */
public class PropertyValue
{
	/**
	 * The enumeration properties written through the name methods below, by property name; the
	 * first one's values depend on the class of the object.
	 */
	public static final Object[][] enumPropNames = {
		{"FieldType"}, {"TopLine"}, {"BottomLine"}, {"LeftLine"}, {"RightLine"},
		{"Alignment"}, {"PatternStyle"}, {"LineStyle"}, {"BorderStyle"}, {"RecordLocation"}
	};

	/** Whether the page's time zone is left out of the export. */
	private static boolean hideTimeZone = false;

	public static boolean hideTimeZone()
	{
		return hideTimeZone;
	}

	/**
	 * The id is written in decimal, so borderName(3) gives "3" and borderName(-1) gives "-1";
	 * every other name method below does the same.
	 */
	public static String borderName(int id)
	{
		return String.valueOf(id);
	}

	public static String alignmentName(int id)
	{
		return String.valueOf(id);
	}

	public static String patternName(int id)
	{
		return String.valueOf(id);
	}

	public static String fieldTypeName(int id)
	{
		return String.valueOf(id);
	}

	public static String lineStyleName(int id)
	{
		return String.valueOf(id);
	}

	public static String recordLocationName(int id)
	{
		return String.valueOf(id);
	}

	public static String typeName(int objectType)
	{
		return String.valueOf(objectType);
	}

	/**
	 * The family of an object type: shapes, charts, pictures, fields and sections carry their
	 * type's family in the bits of the type.
	 */
	public static String getCatalogName(int objectType)
	{
		// The tests run in this order and the first match wins. 19 (0x13) has no bits above 0x1F
		// and has 0x10 set, so it is a SHAPE, as is every type from 16 to 31. 100 is a CHART, 200
		// a PICTURE and 300 a FIELD. 0x300 (768) has 0x200 set and is below 0x1000, so it is a
		// SECTION, while 0x400 (1024) lacks that bit and falls to OBJECT.
		if ((objectType & 0xFFFFFFE0) == 0 && (objectType & 0x10) != 0)
			return "SHAPE";
		if (objectType >= 64 && objectType < 128)
			return "CHART";
		if (objectType >= 128 && objectType < 256)
			return "PICTURE";
		if (objectType >= 256 && objectType < 512)
			return "FIELD";
		if ((objectType & 0x200) != 0 && objectType < 0x1000)
			return "SECTION";
		return "OBJECT";
	}

	/**
	 * Whether the object's element is marked with its catalog.
	 */
	public static boolean isCataloged(int objectType)
	{
		// True for every family but OBJECT, so for example types 0 to 15 are not cataloged.
		return !"OBJECT".equals(getCatalogName(objectType));
	}

	/**
	 * The schema type of an enumeration property of an object type.
	 */
	public static String getEnumTypeName(int objectType, String propName)
	{
		if (propName == null)
			return null;
		return CharTools.getValidName(propName.trim()) + "Enum";
	}

	/**
	 * The template's properties that are kept with it (transient ones left out), by name.
	 */
	public static Hashtable getPropertyTable(JetObject obj)
	{
		// A null table from the template gives an empty Hashtable, never null.
		return checkProperties(obj.getProperties());
	}

	/**
	 * The template's primitive properties (name to id) that are not among its properties.
	 */
	public static Hashtable getPrimPropertyTable(JetObject obj, Hashtable primProp)
	{
		Hashtable ht = new Hashtable();
		if (primProp == null)
			return ht;
		Hashtable props = obj.getProperties();
		// Ids are copied unchanged; when the template has no properties at all, every primitive
		// property is kept.
		for (Enumeration e = primProp.keys(); e.hasMoreElements();)
		{
			Object name = e.nextElement();
			if (props == null || !props.containsKey(name))
				ht.put(name, primProp.get(name));
		}
		return ht;
	}

	/**
	 * A copy of the table without the transient properties, so callers may change it.
	 */
	public static Hashtable checkProperties(Hashtable properties)
	{
		Hashtable ht = new Hashtable();
		if (properties == null)
			return ht;
		for (Enumeration e = properties.keys(); e.hasMoreElements();)
		{
			Object name = e.nextElement();
			Object p = properties.get(name);
			// Only JetProperty values can be dropped; a value of any other kind is always copied.
			if (p instanceof JetProperty && ((JetProperty) p).isTransient())
				continue;
			ht.put(name, p);
		}
		return ht;
	}
}
