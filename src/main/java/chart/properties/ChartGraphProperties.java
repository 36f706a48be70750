package chart.properties;

import chart.graphics.ChartPenStyle;

/**
 * How the graphs of a chart are drawn: contour pen, line thickness, node style and size, and
 * for radar charts the arrows, the fill and its transparence.
 */
public class ChartGraphProperties
{
	private ChartPenStyle contourPen = new ChartPenStyle();
	private boolean contour = false;
	private float lineThickness = 1f;
	private int lineNodeStyle = 1;
	private int lineNodeWidth = 6;
	private int lineNodeHeight = 6;
	private int radarArrowStyle = 0;
	private boolean radarIsFill = false;
	private float radarFillTransparence = 0.5f;

	public ChartPenStyle getContourPen()
	{
		return contourPen;
	}

	public void setContourPen( ChartPenStyle pen )
	{
		contourPen = pen;
	}

	public boolean isContour()
	{
		return contour;
	}

	public void setContour( boolean b )
	{
		contour = b;
	}

	public float getLineThickness()
	{
		return lineThickness;
	}

	public void setLineThickness( float t )
	{
		lineThickness = t;
	}

	public int getLineNodeStyle()
	{
		return lineNodeStyle;
	}

	public void setLineNodeStyle( int style )
	{
		lineNodeStyle = style;
	}

	public int getLineNodeWidth()
	{
		return lineNodeWidth;
	}

	public int getLineNodeHeight()
	{
		return lineNodeHeight;
	}

	public void setLineNodeSize( int w, int h )
	{
		lineNodeWidth = w;
		lineNodeHeight = h;
	}

	public int getRadarArrowStyle()
	{
		return radarArrowStyle;
	}

	public void setRadarArrowStyle( int style )
	{
		radarArrowStyle = style;
	}

	public boolean isRadarIsFill()
	{
		return radarIsFill;
	}

	public void setRadarIsFill( boolean b )
	{
		radarIsFill = b;
	}

	public float getRadarFillTransparence()
	{
		return radarFillTransparence;
	}

	public void setRadarFillTransparence( float t )
	{
		radarFillTransparence = t;
	}
}
