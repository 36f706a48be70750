/*
 * Static readers that fetch a property's value from a result and coerce it to a boolean, an int or
 * a trimmed string, plus the packing of two alignments into one int.
 */
package jet.datastream.render;

import jet.datastream.JRObjectResult;
import jet.util.Propertiable;

/**
 * Reads a result's properties for its render: a missing property, or one of another kind, gives
 * false, 0 or null.
 */
public class RenderUtil
{
	private static Object getObject(JRObjectResult result, String name)
	{
		if (result == null)
			return null;
		try {
			Propertiable p = result.getPropertyByName(name);
			return p == null ? null : p.getObject();
		} catch (RuntimeException e) {
			// A runtime failure during the lookup is treated like a missing property.
			return null;
		}
	}

	public static boolean getBooleanPropertyByName(JRObjectResult result, String name)
	{
		Object o = getObject(result, name);
		return o instanceof Boolean ? ((Boolean)o).booleanValue() : false;
	}

	public static int getIntPropertyByName(JRObjectResult result, String name)
	{
		Object o = getObject(result, name);
		// Any Number is accepted and truncated by intValue, so 2.7 gives 2.
		return o instanceof Number ? ((Number)o).intValue() : 0;
	}

	public static String getStringPropertyByName(JRObjectResult result, String name)
	{
		Object o = getObject(result, name);
		// Only a missing value gives null; blank text comes back as an empty string.
		return o == null ? null : o.toString().trim();
	}

	/**
	 * One number for a horizontal (low byte) and a vertical alignment (next byte), as a text
	 * splitter takes them; horizontalOf and verticalOf give them back.
	 */
	public static int parseAlignment(int horizontal, int vertical)
	{
		// Each part keeps only its low 8 bits. Horizontal 2 and vertical 1 give 2 | 256 = 258;
		// horizontalOf(258) is 2 and verticalOf(258) is 1.
		return (horizontal & 0xff) | ((vertical & 0xff) << 8);
	}

	public static int horizontalOf(int alignment)
	{
		return alignment & 0xff;
	}

	public static int verticalOf(int alignment)
	{
		return (alignment >> 8) & 0xff;
	}
}
