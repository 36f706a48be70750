/*
 * Holds one data set's type, value names, field names and axis, all fixed at construction: null
 * value names become empty, and null field names make each value map to the field of its own name
 * by sharing the value-names array.
 */
package chart.data;

/**
 * One data set of a chart definition: its chart type, the values it shows (each a name and the
 * field it maps to) and whether it is drawn on the secondary (Y2) axis.
 */
public class ChartDataSetInfo
{
	private int chartType;
	private String[] valueNames;
	private String[] fieldNames;
	private boolean secondary;

	public ChartDataSetInfo( int chartType, String[] valueNames, String[] fieldNames, boolean secondary )
	{
		this.chartType = chartType;
		this.valueNames = valueNames == null ? new String[0] : valueNames;
		this.fieldNames = fieldNames == null ? this.valueNames : fieldNames;
		this.secondary = secondary;
	}

	public int getChartType()
	{
		return chartType;
	}

	public String[] getValueNames()
	{
		return valueNames;
	}

	public String[] getFieldNames()
	{
		return fieldNames;
	}

	public boolean isSecondary()
	{
		return secondary;
	}
}
