/*
 * Holds a list of map areas that nothing in this class fills: the constructor ignores the
 * platform, and exportHTML does nothing.
 */
package chart.util;

import java.util.ArrayList;
import java.util.List;

import chart.ChartPlatform;

/**
 * Stand-in: the chart renderer is not part of this build. The HTML image map of a chart is made
 * of the areas the renderer draws; with nothing drawn, the map has no areas.
 */
public class ChartHtmlMapExport
{
	private final List resultMap = new ArrayList();

	public ChartHtmlMapExport( ChartPlatform platform )
	{
	}

	/** Stand-in: no areas are drawn, so none gets a link. */
	public void exportHTML( String link, String linkX, String linkZ )
	{
	}

	/**
	 * Returns the same live list on every call, so anything a caller adds shows up in later calls.
	 */
	public List getResultMap()
	{
		return resultMap;
	}
}
