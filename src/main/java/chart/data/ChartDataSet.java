/*
 * Base of chart data that formats values for hints and labels; the default pattern groups
 * thousands and keeps up to two decimals, so in an English locale 1234.567 becomes 1,234.57.
 */
package chart.data;

import java.text.DecimalFormat;

/**
 * The data a chart shows. Values shown in hints are run through the hint filter, if there is one,
 * else formatted with the hint pattern.
 */
public abstract class ChartDataSet
{
	private String hintPattern = "#,##0.##";
	private ChartDataFilter hintFilter;

	public void setHintFilter( ChartDataFilter filter )
	{
		hintFilter = filter;
	}

	public void setHintPattern( String pattern )
	{
		hintPattern = pattern;
	}

	/** The text of a value as a hint or value label shows it; null stays null. */
	public String getFormatedHintValue( Number value )
	{
		if( value == null )
			return null;
		if( hintFilter != null )
			return hintFilter.filter( value );
		return new DecimalFormat( hintPattern ).format( value.doubleValue() );
	}
}
