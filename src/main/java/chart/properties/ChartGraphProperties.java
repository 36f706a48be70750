/*
 * Holds every per-graph drawing choice of a chart in one mutable bean, read through plain getters
 * and setters that check nothing. Only a few fields start with non-zero values: the contour pen,
 * line thickness 1, node style 1, node size 6 by 6, radar fill transparence 0.5 and bar width 0.5.
 * All colors start null, and every other number or flag starts at 0 or false. The contour pen and
 * the gauge bar pen are built fresh for each instance.
 */
package chart.properties;

import java.awt.Color;

import chart.graphics.ChartPenStyle;

/**
 * How the graphs of a chart are drawn: contour pen, bars, lines and nodes, gauges, stock bars,
 * threshold and mean lines, pies, value labels, and
 * for radar charts the arrows, the fill and its transparence.
 */
public class ChartGraphProperties
{
	/**
	 * The pen exists from the start, black and 1 wide, even though contour starts false.
	 */
	private ChartPenStyle contourPen = new ChartPenStyle();
	private boolean contour = false;
	private float lineThickness = 1f;
	/**
	 * Node style 1 is an int code that is not checked here; any code is stored as given.
	 */
	private int lineNodeStyle = 1;
	/**
	 * Width and height both start at 6; they can be set together through setLineNodeSize or one at
	 * a time.
	 */
	private int lineNodeWidth = 6;
	private int lineNodeHeight = 6;
	/**
	 * Radar arrow style starts at 0, and the radar area is not filled by default.
	 */
	private int radarArrowStyle = 0;
	private boolean radarIsFill = false;
	/**
	 * If this is handed to ChartColorPattern.transparent, 0.5 becomes alpha 128, and any value
	 * outside 0..1 is clamped there.
	 */
	private float radarFillTransparence = 0.5f;
	private boolean useDropline;
	/**
	 * Bar width starts at 0.5, while barGap and depth start at 0.
	 */
	private float barWidth = 0.5f;
	private float depth;
	private boolean useDepth;
	private int depthDirection;
	private boolean varyColorbyValues;
	private float barGap;
	private boolean radarIsShowColumnName;
	/**
	 * The three stock colors stay null until set.
	 */
	private Color stockUpBarColor;
	private Color stockDownBarColor;
	private Color stockLineColor;
	/**
	 * Each gauge band is a min and max pair; the setters neither keep min at or below max nor keep
	 * the bands apart, so overlapping or reversed bands are stored as given.
	 */
	private double gaugeNormalValueMin;
	private double gaugeNormalValueMax;
	private double gaugeAlertValueMin;
	private double gaugeAlertValueMax;
	private double gaugeErrorValueMin;
	private double gaugeErrorValueMax;
	/**
	 * One color per gauge band, each null until set.
	 */
	private Color gaugeNormalColor;
	private Color gaugeAlertColor;
	private Color gaugeErrorColor;
	/**
	 * Both dial angles start at 0 and are plain ints with no wrap or order check.
	 */
	private int gaugeDialStartAngle;
	private int gaugeDialStopAngle;
	private int gaugeDialLineStyle;
	private int gaugeDialLineArrowStyle;
	private boolean gaugeDialCurveIsFill;
	/**
	 * A float gap that starts at 0.
	 */
	private float gaugeDialOuterInnerGap;
	private int gaugeDialCurveStyle;
	/**
	 * These margins are ints, unlike the float margins of the paper and the platform.
	 */
	private int horizonalMargin;
	private int verticalMargin;
	private int gaugeBarLayout;
	/**
	 * The gauge bar pen is a separate instance from the contour pen, so changing one leaves the
	 * other as it was.
	 */
	private ChartPenStyle gaugeBarPen = new ChartPenStyle();
	/**
	 * Two threshold lines are kept side by side, each with its own flag, value, color and fill
	 * switch; only one line style and one fill transparency are stored, not one per line.
	 */
	private boolean showThresholdLine;
	private double thresholdValue;
	private Color thresholdLineColor;
	private boolean fillThreshold;
	private boolean showThresholdLine2;
	private double thresholdValue2;
	private Color thresholdLineColor2;
	private boolean fillThreshold2;
	private int thresholdLineStyle;
	/**
	 * Unlike radarFillTransparence, this starts at 0, not 0.5.
	 */
	private float thresholdFillTransparency;
	/**
	 * The mean line starts off, and its color starts null.
	 */
	private boolean showMeanLine;
	private Color meanLineColor;
	/**
	 * The mean line's node style and type codes start at 0.
	 */
	private int meanLineNodeStyle;
	private int meanLineType;
	/**
	 * The pie values start at 0, with no explode distance and no gap.
	 */
	private float pieExplodeDistance;
	private float pieGap;
	/**
	 * The value label type starts at 0.
	 */
	private int valueLabelType;
	private boolean use3DEffect;
	/**
	 * The 3D effect, zero-label suppression and pie name flags all start false.
	 */
	private boolean suppressZeroLabel;
	private boolean showPieName;
	/**
	 * radiusRange is a float that starts at 0.
	 */
	private float radiusRange;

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

	/**
	 * Sets both sides in one call, whereas setLineNodeWidth and setLineNodeHeight each change one
	 * side and leave the other as it was.
	 */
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

	/**
	 * Writes the same field as setLineNodeSize, so whichever call comes later wins.
	 */
	public void setLineNodeWidth( int w )
	{
		lineNodeWidth = w;
	}

	public void setLineNodeHeight( int h )
	{
		lineNodeHeight = h;
	}

	public boolean isUseDropline()
	{
		return useDropline;
	}

	public void setUseDropline( boolean v )
	{
		useDropline = v;
	}

	public float getBarWidth()
	{
		return barWidth;
	}

	public void setBarWidth( float v )
	{
		barWidth = v;
	}

	public float getDepth()
	{
		return depth;
	}

	public void setDepth( float v )
	{
		depth = v;
	}

	public boolean isUseDepth()
	{
		return useDepth;
	}

	public void setUseDepth( boolean v )
	{
		useDepth = v;
	}

	public int getDepthDirection()
	{
		return depthDirection;
	}

	public void setDepthDirection( int v )
	{
		depthDirection = v;
	}

	public boolean isVaryColorbyValues()
	{
		return varyColorbyValues;
	}

	public void setVaryColorbyValues( boolean v )
	{
		varyColorbyValues = v;
	}

	public float getBarGap()
	{
		return barGap;
	}

	public void setBarGap( float v )
	{
		barGap = v;
	}

	public boolean isRadarIsShowColumnName()
	{
		return radarIsShowColumnName;
	}

	public void setRadarIsShowColumnName( boolean v )
	{
		radarIsShowColumnName = v;
	}

	public Color getStockUpBarColor()
	{
		return stockUpBarColor;
	}

	public void setStockUpBarColor( Color v )
	{
		stockUpBarColor = v;
	}

	public Color getStockDownBarColor()
	{
		return stockDownBarColor;
	}

	public void setStockDownBarColor( Color v )
	{
		stockDownBarColor = v;
	}

	public Color getStockLineColor()
	{
		return stockLineColor;
	}

	public void setStockLineColor( Color v )
	{
		stockLineColor = v;
	}

	public double getGaugeNormalValueMin()
	{
		return gaugeNormalValueMin;
	}

	public void setGaugeNormalValueMin( double v )
	{
		gaugeNormalValueMin = v;
	}

	public double getGaugeNormalValueMax()
	{
		return gaugeNormalValueMax;
	}

	public void setGaugeNormalValueMax( double v )
	{
		gaugeNormalValueMax = v;
	}

	public double getGaugeAlertValueMin()
	{
		return gaugeAlertValueMin;
	}

	public void setGaugeAlertValueMin( double v )
	{
		gaugeAlertValueMin = v;
	}

	public double getGaugeAlertValueMax()
	{
		return gaugeAlertValueMax;
	}

	public void setGaugeAlertValueMax( double v )
	{
		gaugeAlertValueMax = v;
	}

	public double getGaugeErrorValueMin()
	{
		return gaugeErrorValueMin;
	}

	public void setGaugeErrorValueMin( double v )
	{
		gaugeErrorValueMin = v;
	}

	public double getGaugeErrorValueMax()
	{
		return gaugeErrorValueMax;
	}

	public void setGaugeErrorValueMax( double v )
	{
		gaugeErrorValueMax = v;
	}

	public Color getGaugeNormalColor()
	{
		return gaugeNormalColor;
	}

	public void setGaugeNormalColor( Color v )
	{
		gaugeNormalColor = v;
	}

	public Color getGaugeAlertColor()
	{
		return gaugeAlertColor;
	}

	public void setGaugeAlertColor( Color v )
	{
		gaugeAlertColor = v;
	}

	public Color getGaugeErrorColor()
	{
		return gaugeErrorColor;
	}

	public void setGaugeErrorColor( Color v )
	{
		gaugeErrorColor = v;
	}

	public int getGaugeDialStartAngle()
	{
		return gaugeDialStartAngle;
	}

	public void setGaugeDialStartAngle( int v )
	{
		gaugeDialStartAngle = v;
	}

	public int getGaugeDialStopAngle()
	{
		return gaugeDialStopAngle;
	}

	public void setGaugeDialStopAngle( int v )
	{
		gaugeDialStopAngle = v;
	}

	public int getGaugeDialLineStyle()
	{
		return gaugeDialLineStyle;
	}

	public void setGaugeDialLineStyle( int v )
	{
		gaugeDialLineStyle = v;
	}

	public int getGaugeDialLineArrowStyle()
	{
		return gaugeDialLineArrowStyle;
	}

	public void setGaugeDialLineArrowStyle( int v )
	{
		gaugeDialLineArrowStyle = v;
	}

	public boolean isGaugeDialCurveIsFill()
	{
		return gaugeDialCurveIsFill;
	}

	public void setGaugeDialCurveIsFill( boolean v )
	{
		gaugeDialCurveIsFill = v;
	}

	public float getGaugeDialOuterInnerGap()
	{
		return gaugeDialOuterInnerGap;
	}

	public void setGaugeDialOuterInnerGap( float v )
	{
		gaugeDialOuterInnerGap = v;
	}

	public int getGaugeDialCurveStyle()
	{
		return gaugeDialCurveStyle;
	}

	public void setGaugeDialCurveStyle( int v )
	{
		gaugeDialCurveStyle = v;
	}

	public int getHorizonalMargin()
	{
		return horizonalMargin;
	}

	public void setHorizonalMargin( int v )
	{
		horizonalMargin = v;
	}

	public int getVerticalMargin()
	{
		return verticalMargin;
	}

	public void setVerticalMargin( int v )
	{
		verticalMargin = v;
	}

	public int getGaugeBarLayout()
	{
		return gaugeBarLayout;
	}

	public void setGaugeBarLayout( int v )
	{
		gaugeBarLayout = v;
	}

	public ChartPenStyle getGaugeBarPen()
	{
		return gaugeBarPen;
	}

	public void setGaugeBarPen( ChartPenStyle v )
	{
		gaugeBarPen = v;
	}

	public boolean isShowThresholdLine()
	{
		return showThresholdLine;
	}

	public void setShowThresholdLine( boolean v )
	{
		showThresholdLine = v;
	}

	public double getThresholdValue()
	{
		return thresholdValue;
	}

	public void setThresholdValue( double v )
	{
		thresholdValue = v;
	}

	public Color getThresholdLineColor()
	{
		return thresholdLineColor;
	}

	public void setThresholdLineColor( Color v )
	{
		thresholdLineColor = v;
	}

	public boolean isFillThreshold()
	{
		return fillThreshold;
	}

	public void setFillThreshold( boolean v )
	{
		fillThreshold = v;
	}

	public boolean isShowThresholdLine2()
	{
		return showThresholdLine2;
	}

	public void setShowThresholdLine2( boolean v )
	{
		showThresholdLine2 = v;
	}

	public double getThresholdValue2()
	{
		return thresholdValue2;
	}

	public void setThresholdValue2( double v )
	{
		thresholdValue2 = v;
	}

	public Color getThresholdLineColor2()
	{
		return thresholdLineColor2;
	}

	public void setThresholdLineColor2( Color v )
	{
		thresholdLineColor2 = v;
	}

	public boolean isFillThreshold2()
	{
		return fillThreshold2;
	}

	public void setFillThreshold2( boolean v )
	{
		fillThreshold2 = v;
	}

	public int getThresholdLineStyle()
	{
		return thresholdLineStyle;
	}

	public void setThresholdLineStyle( int v )
	{
		thresholdLineStyle = v;
	}

	public float getThresholdFillTransparency()
	{
		return thresholdFillTransparency;
	}

	public void setThresholdFillTransparency( float v )
	{
		thresholdFillTransparency = v;
	}

	public boolean isShowMeanLine()
	{
		return showMeanLine;
	}

	public void setShowMeanLine( boolean v )
	{
		showMeanLine = v;
	}

	public Color getMeanLineColor()
	{
		return meanLineColor;
	}

	public void setMeanLineColor( Color v )
	{
		meanLineColor = v;
	}

	public int getMeanLineNodeStyle()
	{
		return meanLineNodeStyle;
	}

	public void setMeanLineNodeStyle( int v )
	{
		meanLineNodeStyle = v;
	}

	public int getMeanLineType()
	{
		return meanLineType;
	}

	public void setMeanLineType( int v )
	{
		meanLineType = v;
	}

	public float getPieExplodeDistance()
	{
		return pieExplodeDistance;
	}

	public void setPieExplodeDistance( float v )
	{
		pieExplodeDistance = v;
	}

	public float getPieGap()
	{
		return pieGap;
	}

	public void setPieGap( float v )
	{
		pieGap = v;
	}

	public int getValueLabelType()
	{
		return valueLabelType;
	}

	public void setValueLabelType( int v )
	{
		valueLabelType = v;
	}

	public boolean isUse3DEffect()
	{
		return use3DEffect;
	}

	public void setUse3DEffect( boolean v )
	{
		use3DEffect = v;
	}

	public boolean isSuppressZeroLabel()
	{
		return suppressZeroLabel;
	}

	public void setSuppressZeroLabel( boolean v )
	{
		suppressZeroLabel = v;
	}

	public boolean isShowPieName()
	{
		return showPieName;
	}

	public void setShowPieName( boolean v )
	{
		showPieName = v;
	}

	public float getRadiusRange()
	{
		return radiusRange;
	}

	public void setRadiusRange( float v )
	{
		radiusRange = v;
	}
}
