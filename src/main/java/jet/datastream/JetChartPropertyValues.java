/*
 * Static conversions between report-side property values and chart renderer inputs; no state is
 * shared except the read-only code tables and default colours. Pattern text goes through
 * mapPatterns and back through mapPatternList, filters go through mapChartDataFilter, and label
 * positions go through mapValueLabelPositions and mapValueLabelPositionList. Each pair writes what
 * the other reads.
 */
package jet.datastream;

import chart.data.ChartDataFilter;
import chart.graphics.ChartColorPattern;
import chart.graphics.ChartFillPattern;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import jet.controls.JetVector;

/**
 * Turns chart property values between the forms a report object stores (text, lists of text)
 * and the forms the chart renderer takes (arrays, patterns, filters, integer codes).
 * A list of numbers is written as its items joined by commas; a pattern as its colour's RGB value;
 * a filter list as key and pattern entries one after the other. The *_INTEGERS tables give the
 * key an enumeration property takes for a renderer's integer code: the code as text, which an
 * enumeration reads back as the same choice.
 */
public class JetChartPropertyValues
{
	/** A table from an Integer code to the enumeration key for it (the code as text). */
	private static class CodeKeys extends HashMap
	{
		/**
		 * Computes the key instead of looking it up: any non-null key comes back as its text, so
		 * Integer.valueOf(3) gives "3". Entries put into the map never change what get returns.
		 */
		public Object get(Object key)
		{
			return key == null ? null : String.valueOf(key);
		}

		public boolean containsKey(Object key)
		{
			// True for every Integer and false for anything else, even a String that get would
			// still answer for.
			return key instanceof Integer;
		}
	}

	public static final Map GRAPH_POSITION_INTEGERS = new CodeKeys();
	public static final Map LINENODE_STYLE_INTEGERS = new CodeKeys();
	public static final Map ARROW_STYLE_INTEGERS = new CodeKeys();
	public static final Map GAUGE_DIAL_LINESTYLE_INTEGERS = new CodeKeys();
	public static final Map GAUGE_DIAL_CURVESTYLE_INTEGERS = new CodeKeys();
	public static final Map GAUGE_BAR_LAYOUT_INTEGERS = new CodeKeys();
	public static final Map THRESHOLDLINE_STYLE_INTEGERS = new CodeKeys();
	public static final Map MEANLINE_TYPE_INTEGERS = new CodeKeys();
	public static final Map VALUELABEL_TYPE_INTEGERS = new CodeKeys();

	/** The colours a new chart's series are filled with, in order. */
	private static final Color[] DEFAULT_COLORS = {
		new Color(0x33, 0x66, 0xcc), new Color(0xdc, 0x39, 0x12), new Color(0xff, 0x99, 0x00),
		new Color(0x10, 0x96, 0x18), new Color(0x99, 0x00, 0x99), new Color(0x00, 0x99, 0xc6),
		new Color(0xdd, 0x44, 0x77), new Color(0x66, 0xaa, 0x00), new Color(0xb8, 0x2e, 0x2e),
		new Color(0x31, 0x63, 0x95), new Color(0x99, 0x44, 0x99), new Color(0x22, 0xaa, 0x99)
	};

	/** The default patterns as a pattern list's text. */
	public static String getDefaultPatternString()
	{
		// One colour pattern per default colour, turned into items by mapPatternList so the text
		// reads back through mapPatterns.
		ChartFillPattern[] patterns = new ChartFillPattern[DEFAULT_COLORS.length];
		for (int i = 0; i < patterns.length; i++)
			patterns[i] = new ChartColorPattern(DEFAULT_COLORS[i]);
		Vector v = mapPatternList(patterns);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < v.size(); i++) {
			if (i > 0)
				sb.append(JetVector.DELIM);
			sb.append(v.elementAt(i));
		}
		return sb.toString();
	}

	/** The patterns of a pattern list: each item a colour's RGB value; an unreadable one is black. */
	public static ChartFillPattern[] mapPatterns(JetVector list)
	{
		String[] items = list == null ? new String[0] : list.toStringArray();
		ChartFillPattern[] patterns = new ChartFillPattern[items.length];
		for (int i = 0; i < items.length; i++) {
			Color c = Color.black;
			try {
				// The true flag keeps the alpha bits, and getRGB in mapPatternList writes them, so
				// an opaque colour's item is negative. Opaque black is -16777216, which parseInt
				// reads back with its sign.
				c = new Color(Integer.parseInt(items[i].trim()), true);
			} catch (RuntimeException e) {
				// an unreadable item keeps black
			}
			patterns[i] = new ChartColorPattern(c);
		}
		return patterns;
	}

	/** The items of a pattern list for the patterns; a pattern that is not a colour is black. */
	public static Vector mapPatternList(ChartFillPattern[] patterns)
	{
		Vector v = new Vector();
		for (int i = 0; patterns != null && i < patterns.length; i++) {
			// Any other pattern kind is written as black, so its own look is lost on the way to
			// text.
			Color c = patterns[i] instanceof ChartColorPattern ? ((ChartColorPattern)patterns[i]).getColor() : Color.black;
			v.addElement(Integer.toString(c.getRGB()));
		}
		return v;
	}

	/** The filter of a filter list, whose items are a key (an integer) and its pattern in turn. */
	public static ChartDataFilter mapChartDataFilter(JetVector list)
	{
		Vector filters = new Vector();
		String[] items = list == null ? new String[0] : list.toStringArray();
		// Steps two items at a time, and a lone last item has no pattern and is dropped. Items
		// "1","p","x","q","2" give one filter, key 1 with pattern "p": "x" isn't a number and "2"
		// has no partner.
		for (int i = 0; i + 1 < items.length; i += 2) {
			try {
				// Only the key is trimmed; the pattern item is passed as it stands.
				filters.addElement(new Object[] { Integer.valueOf(items[i].trim()), items[i + 1] });
			} catch (NumberFormatException e) {
				// an item pair without a numeric key is skipped
			}
		}
		return new ChartDataFilter(filters);
	}

	/** A 3 by 4 rotation matrix, row by row, as list items. */
	public static Vector mapRotationMatrixList(float[] matrix)
	{
		Vector v = new Vector();
		for (int i = 0; matrix != null && i < matrix.length; i++)
			v.addElement(Float.toString(matrix[i]));
		return v;
	}

	/** A rotation matrix given as rows, as list items row by row. */
	public static Vector mapRotationMatrixList(double[][] matrix)
	{
		Vector v = new Vector();
		for (int i = 0; matrix != null && i < matrix.length; i++)
			for (int j = 0; j < matrix[i].length; j++)
				v.addElement(Float.toString((float)matrix[i][j]));
		return v;
	}

	/** The label position codes as text, joined by commas. */
	public static String mapValueLabelPositionList(int[] positions)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; positions != null && i < positions.length; i++) {
			if (i > 0)
				sb.append(',');
			sb.append(positions[i]);
		}
		return sb.toString();
	}

	/** The label position codes of their text; an item that is not a number counts as 0. */
	public static int[] mapValueLabelPositions(String text)
	{
		if (text == null)
			return new int[0];
		// StringTokenizer skips empty tokens, so "1,,2" gives two positions, 1 and 2, not three.
		// An empty string gives none.
		StringTokenizer st = new StringTokenizer(text, ",");
		int[] positions = new int[st.countTokens()];
		for (int i = 0; i < positions.length; i++) {
			try {
				positions[i] = Integer.parseInt(st.nextToken().trim());
			} catch (NumberFormatException e) {
				positions[i] = 0;
			}
		}
		return positions;
	}
}
