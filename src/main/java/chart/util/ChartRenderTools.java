/*
 * Names the fixed keys under which a chart's parts sit in one property map, and turns a color into
 * text by delegating to MiscTools.
 */
package chart.util;

import java.awt.Color;

import jet.util.MiscTools;

/**
 * The names under which a chart's parts are handed to a renderer in one property map, and the
 * text form of a color in it.
 */
public class ChartRenderTools
{
	/**
	 * Every key value starts with a capital letter, even where the constant's name does not.
	 */
	public static final String CategoryKey = "Category";
	public static final String SeriesKey = "Series";
	public static final String ValueKey = "Value";
	public static final String labelKey = "Label";
	public static final String legendKey = "Legend";
	public static final String paperKey = "Paper";

	public static String mapColorToString( Color c )
	{
		return MiscTools.mapColorToString( c );
	}
}
