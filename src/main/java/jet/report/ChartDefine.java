/*
 * Plain holder with public fields and no methods; nothing here checks or fills them.
 */
package jet.report;

/**
 * What a chart of a report written before the present chart component shows: the columns of its
 * x, y and (for a 3D chart) z values.
 */
public class ChartDefine
{
	public String x;
	public String y;
	public String z;
	public boolean b3D;
}
