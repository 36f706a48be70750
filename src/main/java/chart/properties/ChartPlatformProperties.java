/*
 * Holds the settings of the chart as a whole in one mutable bean. On a fresh instance the
 * background already exists, the patterns start as an empty array and the bound patterns start as
 * an empty Hashtable, so none of these is null.
 */
package chart.properties;

import java.util.Hashtable;
import java.util.Map;

import chart.graphics.ChartBackground;
import chart.graphics.ChartFillPattern;

/**
 * The properties of a whole chart: margins, background, layout, legend, the fill patterns of the
 * series, the patterns bound to given values, and anti-aliasing.
 */
public class ChartPlatformProperties
{
	private float topMargin;
	private float leftMargin;
	private float rightMargin;
	private float bottomMargin;
	private ChartBackground background = new ChartBackground();
	private boolean autoLayout;
	private boolean showLegend;
	/**
	 * Starts empty rather than null, so its length can be read at once; setPatterns stores the
	 * caller's array as it is.
	 */
	private ChartFillPattern[] patterns = new ChartFillPattern[0];
	private boolean antiAliasing;
	/**
	 * A raw Hashtable, so neither keys nor values may be null and putting a null throws
	 * NullPointerException; setBindedPatterns may swap in any Map with different rules.
	 */
	private Map bindedPatterns = new Hashtable();

	public float getTopMargin()
	{
		return topMargin;
	}

	public void setTopMargin( float v )
	{
		topMargin = v;
	}

	public float getLeftMargin()
	{
		return leftMargin;
	}

	public void setLeftMargin( float v )
	{
		leftMargin = v;
	}

	public float getRightMargin()
	{
		return rightMargin;
	}

	public void setRightMargin( float v )
	{
		rightMargin = v;
	}

	public float getBottomMargin()
	{
		return bottomMargin;
	}

	public void setBottomMargin( float v )
	{
		bottomMargin = v;
	}

	public ChartBackground getBackground()
	{
		return background;
	}

	public void setBackground( ChartBackground v )
	{
		background = v;
	}

	public boolean isAutoLayout()
	{
		return autoLayout;
	}

	public void setAutoLayout( boolean v )
	{
		autoLayout = v;
	}

	public boolean isShowLegend()
	{
		return showLegend;
	}

	public void setShowLegend( boolean v )
	{
		showLegend = v;
	}

	public ChartFillPattern[] getPatterns()
	{
		return patterns;
	}

	public void setPatterns( ChartFillPattern[] v )
	{
		patterns = v;
	}

	public boolean isAntiAliasing()
	{
		return antiAliasing;
	}

	public void setAntiAliasing( boolean v )
	{
		antiAliasing = v;
	}

	public Map getBindedPatterns()
	{
		return bindedPatterns;
	}

	public void setBindedPatterns( Map v )
	{
		bindedPatterns = v;
	}
}
