/*
 * A chart part result that only adds a clone of its own type; its template and bounds come from
 * the visible result it extends.
 */
package jet.datastream;

/**
 * The result of a part of a chart (a title label 69, the legend 70, the paper 72, 74 or 75): it
 * carries the part's template and bounds; the chart draws it.
 */
public class DSChartPlatformChild extends JRVisiableResult
{
	public Object clone()
	{
		return dup(new DSChartPlatformChild());
	}
}
