/*
 * Holds one axis's drawing settings as plain fields; unlike the paper, it creates none of its
 * nested objects up front.
 */
package chart.properties;

import chart.graphics.ChartPenStyle;
import chart.graphics.ChartTextStyle;

/**
 * The properties of an axis of a chart: the pens of its line and tick marks, the style of its
 * labels, whether grid lines are drawn from it and the gap between its labels and its line. A
 * category axis (X, Z) uses them as they are; a value axis uses ChartNumericAxisProperties.
 */
public class ChartAxisProperties
{
	/**
	 * The pens and the label style stay null until a setter is called, so their getters return
	 * null on a fresh instance.
	 */
	private ChartPenStyle axisPen;
	private ChartPenStyle tickMarkPen;
	private ChartTextStyle labelTextStyle;
	/**
	 * Grid lines start off and the label gap starts at 0; neither setter checks its value.
	 */
	private boolean showGrid;
	private int labelAxisGap;

	public ChartPenStyle getAxisPen()
	{
		return axisPen;
	}

	public void setAxisPen( ChartPenStyle v )
	{
		axisPen = v;
	}

	public ChartPenStyle getTickMarkPen()
	{
		return tickMarkPen;
	}

	public void setTickMarkPen( ChartPenStyle v )
	{
		tickMarkPen = v;
	}

	public ChartTextStyle getLabelTextStyle()
	{
		return labelTextStyle;
	}

	public void setLabelTextStyle( ChartTextStyle v )
	{
		labelTextStyle = v;
	}

	public boolean isShowGrid()
	{
		return showGrid;
	}

	public void setShowGrid( boolean v )
	{
		showGrid = v;
	}

	public int getLabelAxisGap()
	{
		return labelAxisGap;
	}

	public void setLabelAxisGap( int v )
	{
		labelAxisGap = v;
	}
}
