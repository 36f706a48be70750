/*
 * Gathers every setting for the area the graphs are drawn in, from margins and the 3D view to the
 * four axes, as one mutable bean. Nested settings objects are created along with the paper, so a
 * fresh paper never returns null for them. The getters hand out those live objects, so changing a
 * returned axis or wall changes this paper. The setters store whatever reference they are given,
 * null included, without copying it.
 */
package chart.properties;

import chart.graphics.ChartBackground;
import chart.graphics.ChartTextStyle;

/**
 * The properties of the paper graphs are drawn on: margins, background, scale, angles and
 * rotation, perspective, value label places, hints, walls and floor, the axes and the graphs.
 */
public class ChartCoordinatePaperProperties
{
	/**
	 * The graph settings start as this paper's own defaults and are not shared with any other
	 * paper.
	 */
	private ChartGraphProperties graphProperties = new ChartGraphProperties();
	/**
	 * Margins start at 0 and have no range check.
	 */
	private float topMargin;
	private float leftMargin;
	private float rightMargin;
	private float bottomMargin;
	private ChartBackground background = new ChartBackground();
	/**
	 * The scales default to 1, the only non-zero numeric defaults on the paper.
	 */
	private float scaleX = 1f;
	private float scaleY = 1f;
	private float scaleZ = 1f;
	/**
	 * Angles are plain ints with no wrapping, so 370 stays 370 rather than becoming 10.
	 */
	private int angleX;
	private int angleY;
	private int angleZ;
	/**
	 * The matrix stays null until it is set, and it is not derived from the three angles here;
	 * setting an angle leaves it unchanged.
	 */
	private double[][] rotationMatrix;
	private int graphPosition;
	private boolean reversePaintingOrder;
	private int perspective;
	private boolean interactive;
	/**
	 * Null until set; the setter keeps the caller's array, so later writes to that array show
	 * through.
	 */
	private int[] valueLabelPositionList;
	/**
	 * Hint text starts at size 12 and style 0.
	 */
	private ChartTextStyle hintTextStyle = new ChartTextStyle();
	private boolean showTips;
	private boolean shadowContents;
	private boolean showWall;
	/**
	 * The wall and the floor each get their own wall properties, whose pen and fill both start
	 * null.
	 */
	private ChartWallProperties wallProperties = new ChartWallProperties();
	private boolean showFloor;
	private ChartWallProperties floorProperties = new ChartWallProperties();
	/**
	 * Every axis visibility flag starts false, even though each axis's properties object already
	 * exists.
	 */
	private boolean showAxisX;
	private ChartAxisProperties axisXProperties = new ChartAxisProperties();
	private boolean showAxisY;
	/**
	 * Both Y axes use the numeric type, which adds a min and max value; X and Z take the plain
	 * axis type.
	 */
	private ChartNumericAxisProperties axisYProperties = new ChartNumericAxisProperties();
	private boolean showAxisY2;
	private ChartNumericAxisProperties axisY2Properties = new ChartNumericAxisProperties();
	private boolean showAxisZ;
	private ChartAxisProperties axisZProperties = new ChartAxisProperties();

	public ChartGraphProperties getGraphProperties()
	{
		return graphProperties;
	}

	/**
	 * Replaces the whole graph settings object; anything still holding the old one keeps it.
	 */
	public void setGraphProperties( ChartGraphProperties p )
	{
		graphProperties = p;
	}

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

	public float getScaleX()
	{
		return scaleX;
	}

	public void setScaleX( float v )
	{
		scaleX = v;
	}

	public float getScaleY()
	{
		return scaleY;
	}

	public void setScaleY( float v )
	{
		scaleY = v;
	}

	public float getScaleZ()
	{
		return scaleZ;
	}

	public void setScaleZ( float v )
	{
		scaleZ = v;
	}

	public int getAngleX()
	{
		return angleX;
	}

	public void setAngleX( int v )
	{
		angleX = v;
	}

	public int getAngleY()
	{
		return angleY;
	}

	public void setAngleY( int v )
	{
		angleY = v;
	}

	public int getAngleZ()
	{
		return angleZ;
	}

	public void setAngleZ( int v )
	{
		angleZ = v;
	}

	/**
	 * Returns the stored array itself, so a caller writing into it changes this paper's matrix.
	 */
	public double[][] getRotationMatrix()
	{
		return rotationMatrix;
	}

	public void setRotationMatrix( double[][] v )
	{
		rotationMatrix = v;
	}

	public int getGraphPosition()
	{
		return graphPosition;
	}

	public void setGraphPosition( int v )
	{
		graphPosition = v;
	}

	public boolean isReversePaintingOrder()
	{
		return reversePaintingOrder;
	}

	public void setReversePaintingOrder( boolean v )
	{
		reversePaintingOrder = v;
	}

	public int getPerspective()
	{
		return perspective;
	}

	public void setPerspective( int v )
	{
		perspective = v;
	}

	public boolean isInteractive()
	{
		return interactive;
	}

	public void setInteractive( boolean v )
	{
		interactive = v;
	}

	public int[] getValueLabelPositionList()
	{
		return valueLabelPositionList;
	}

	public void setValueLabelPositionList( int[] v )
	{
		valueLabelPositionList = v;
	}

	public ChartTextStyle getHintTextStyle()
	{
		return hintTextStyle;
	}

	public void setHintTextStyle( ChartTextStyle v )
	{
		hintTextStyle = v;
	}

	public boolean isShowTips()
	{
		return showTips;
	}

	public void setShowTips( boolean v )
	{
		showTips = v;
	}

	public boolean isShadowContents()
	{
		return shadowContents;
	}

	public void setShadowContents( boolean v )
	{
		shadowContents = v;
	}

	public boolean isShowWall()
	{
		return showWall;
	}

	public void setShowWall( boolean v )
	{
		showWall = v;
	}

	public ChartWallProperties getWallProperties()
	{
		return wallProperties;
	}

	public void setWallProperties( ChartWallProperties v )
	{
		wallProperties = v;
	}

	public boolean isShowFloor()
	{
		return showFloor;
	}

	public void setShowFloor( boolean v )
	{
		showFloor = v;
	}

	public ChartWallProperties getFloorProperties()
	{
		return floorProperties;
	}

	public void setFloorProperties( ChartWallProperties v )
	{
		floorProperties = v;
	}

	public boolean isShowAxisX()
	{
		return showAxisX;
	}

	public void setShowAxisX( boolean v )
	{
		showAxisX = v;
	}

	public ChartAxisProperties getAxisXProperties()
	{
		return axisXProperties;
	}

	public void setAxisXProperties( ChartAxisProperties v )
	{
		axisXProperties = v;
	}

	public boolean isShowAxisY()
	{
		return showAxisY;
	}

	public void setShowAxisY( boolean v )
	{
		showAxisY = v;
	}

	public ChartNumericAxisProperties getAxisYProperties()
	{
		return axisYProperties;
	}

	public void setAxisYProperties( ChartNumericAxisProperties v )
	{
		axisYProperties = v;
	}

	public boolean isShowAxisY2()
	{
		return showAxisY2;
	}

	public void setShowAxisY2( boolean v )
	{
		showAxisY2 = v;
	}

	public ChartNumericAxisProperties getAxisY2Properties()
	{
		return axisY2Properties;
	}

	public void setAxisY2Properties( ChartNumericAxisProperties v )
	{
		axisY2Properties = v;
	}

	public boolean isShowAxisZ()
	{
		return showAxisZ;
	}

	public void setShowAxisZ( boolean v )
	{
		showAxisZ = v;
	}

	public ChartAxisProperties getAxisZProperties()
	{
		return axisZProperties;
	}

	public void setAxisZProperties( ChartAxisProperties v )
	{
		axisZProperties = v;
	}
}
