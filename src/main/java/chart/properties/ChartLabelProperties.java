/*
 * Holds one int naming which title a label is; it is 0 until set.
 */
package chart.properties;

/**
 * The properties of a label (a title) of a chart: which title it is.
 */
public class ChartLabelProperties
{
	private int titleType;

	public int getTitleType()
	{
		return titleType;
	}

	public void setTitleType( int type )
	{
		titleType = type;
	}
}
