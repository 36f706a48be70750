/*
 * Holds the report-side state of a chart's coordinate paper and graph settings as named property
 * objects, and converts that state to and from the chart library's ChartCoordinatePaperProperties.
 * The constructor creates every property with a default, then applies the default bounds, axis
 * styles and enumeration names. afterInit rebuilds the editor property groups from the parent
 * platform's chart definition and points the image fills at the report's resource path.
 * definitionChanged chooses groups by whether the chart is 3D and by data set types, and
 * resetDefault applies per-type default values. A static name-to-index map and a static table of
 * fixed groups are shared by every instance.
 */
package jet.report.chart;

import chart.ChartDefinition;
import chart.ChartRenderInfo;
import chart.chart3d.ChartMatrix;
import chart.data.ChartDataSetInfo;
import chart.data.ChartTypeInfo;
import chart.graphics.ChartTextStyle;
import chart.properties.ChartCoordinatePaperProperties;
import chart.properties.ChartGraphProperties;
import chart.properties.ChartNumericAxisProperties;

import java.awt.Color;
import java.util.HashMap;
import java.util.Vector;

import jet.controls.JetBoolean;
import jet.controls.JetColor;
import jet.controls.JetDoubleNumber;
import jet.controls.JetEnumeration;
import jet.controls.JetNumber;
import jet.controls.JetString;
import jet.controls.JetUnitNumber;
import jet.controls.JetVector;
import jet.datastream.JetChartPropertyValues;
import jet.report.JRObjectTemplate;
import jet.reportset.JetRptReport;
import jet.util.HashVector;

/**
 * JetRptChartPaper holds the coordinate paper and graph properties of a chart
 */
public class JetRptChartPaper extends JetRptChartComponent
{
	/**
	 * Default paper bounds. initDefaultStyles runs them through JRObjectTemplate.convertSize
	 * before storing them in the inherited iNX, iNY, iNWidth and iNHeight. setEditable and
	 * applyAlternateBounds write their own numeric literals, so editing a constant here changes
	 * only the initDefaultStyles path.
	 */
	public final static int WIDTH_DEF = 375;
	public final static int HEIGHT_DEF = 285;
	public final static int X_DEF = 10;
	public final static int Y_DEF = 30;
	
	/**
	 * Cached by definitionChanged from the parent platform on every call, so it reflects the
	 * definition seen at the most recent rebuild. resetDefault does not use this cache; it reads
	 * the definition from the platform it is given.
	 */
	private ChartDefinition chartDefinition;
	
	/**
	 * Paper margins, each defaulting to 10 converted units. The getter passes their intValue to
	 * the chart, and the setter casts the chart's values to int, so any fractional margin is
	 * dropped on the way back.
	 */
	public JetUnitNumber topMargin;
	public JetUnitNumber leftMargin;
	public JetUnitNumber rightMargin;
	public JetUnitNumber bottomMargin;
	public JetChartBackground background; //background
	/**
	 * Scales are stored as whole percentages with a default of 100. The getter divides by 100, so
	 * 100 becomes 1.0f, and the 90 set by applyCompactLayout or applyDefaultScale becomes 0.9f.
	 */
	public JetNumber scaleX;	//scale x
	public JetNumber scaleY;	//scale y
	public JetNumber scaleZ;	//scale z
	/**
	 * The angles go to the chart unchanged. The getter also feeds them in x, y, z order to a
	 * ChartMatrix, and that matrix becomes the chart's rotation matrix.
	 */
	public JetNumber angleX;	//to set graph shape
	public JetNumber angleY;	//to set graph shape
	public JetNumber angleZ;	//to set graph shape
	/**
	 * Holds the rotation matrix as text from JetChartPropertyValues.mapRotationMatrixList.
	 * initDefaultStyles and the setter write it, but the getter builds the chart's matrix from the
	 * three angles and does not read this property.
	 */
	public JetVector rotationMatrix;
	/**
	 * Stored by enumeration name; the constructor selects FitSize. The getter sends intValue to
	 * the chart, and the setter turns the chart's integer back into a name through
	 * GRAPH_POSITION_INTEGERS.
	 */
	public JetEnumeration graphPosition;
	public JetBoolean reversePaintingOrder;
	public JetBoolean interactive;
	/**
	 * Starts at -1 and passes through as an int in both directions. Of the groups built here, only
	 * the 3D CoordinatePaper group offers it.
	 */
	public JetNumber perspective;
	/**
	 * Encoded list of value label positions. initDefaultStyles stores a single 0, resetDefault
	 * stores one 0 per data set or a single 48 for a pie, and the getter decodes the text into an
	 * int array for the chart.
	 */
	public JetString valueLabelPositionList;
	public JetChartTextStyle hintTextStyle;
	public JetBoolean showTips;
	public JetBoolean shadowContents;
	public JetBoolean showWall;
	/**
	 * Wall and floor use the same property type and differ only in the prefix given at
	 * construction. afterInit gives both image fill patterns the report resource path, and only 3D
	 * charts show the floor group.
	 */
	public JetChartWallProperties wallProperties;
	public JetBoolean showFloor;
	public JetChartWallProperties floorProperties;
	public JetBoolean showAxisX;
	/**
	 * X, Y and Y2 use numeric axis properties while Z uses category axis properties. That is why
	 * the getter casts only the Y and Y2 results to ChartNumericAxisProperties.
	 */
	public JetChartNumericAxisProperties axisX;
	public JetBoolean showAxisY;
	public JetChartNumericAxisProperties axisY;
	public JetBoolean showAxisY2;
	public JetChartNumericAxisProperties axisY2;
	public JetBoolean showAxisZ;
	public JetChartCategoryAxisProperties axisZ;
	public JetBoolean contour;
	public JetChartPenStyle contourPen;
	public JetBoolean useDropline;
	/**
	 * Whole percentage with a default of 80, sent to the chart as 0.8f. applyDefaultScale resets
	 * it to 60 for 3D charts, and applyAlternateBounds leaves it alone.
	 */
	public JetNumber barWidth;					//float
	public JetUnitNumber barDepth;
	public JetBoolean useDepth;
	public JetNumber barDepthDirection;					//angle
	public JetBoolean varyColorByValues;
	/**
	 * Whole percentage with a default of 30, sent as 0.3f. The setter casts to int after
	 * multiplying by 100, so a chart value of 0.305 comes back as 30.
	 */
	public JetNumber barGap;					//float
	public JetUnitNumber lineThickness;
	public JetEnumeration lineNodeStyle;			//integer
	public JetUnitNumber lineNodeWidth;
	public JetUnitNumber lineNodeHeight;
	public JetBoolean radarIsFill;
	/**
	 * Whole percentage with a default of 40, sent as 0.4f. Unlike barGap, the setter stores the
	 * product of the chart value and 100 without an int cast.
	 */
	public JetNumber radarFillTransparence;			//float
	public JetBoolean radarIsShowColumnName;
	public JetEnumeration radarArrowStyle;			//integer
	public JetColor stockUpBarColor;
	public JetColor stockDownBarColor;
	public JetColor stockLineColor;
	/**
	 * Gauge range bounds, all defaulting to 0, copied as doubles in both directions. Neither
	 * direction compares a minimum with its maximum or one range with another.
	 */
	public JetDoubleNumber gaugeNormalValueMin;			//double
	public JetDoubleNumber gaugeNormalValueMax;			//double
	public JetDoubleNumber gaugeAlertValueMin;			//double
	public JetDoubleNumber gaugeAlertValueMax;			//double
	public JetDoubleNumber gaugeErrorValueMin;			//double
	public JetDoubleNumber gaugeErrorValueMax;			//double
	public JetColor gaugeNormalColor;
	public JetColor gaugeAlertColor;
	public JetColor gaugeErrorColor;
	/**
	 * The dial runs from 0 to 180 by default. Both angles are copied unchanged to and from the
	 * chart, and they are offered only for gauge subtype 0.
	 */
	public JetNumber gaugeDialStartAngle;				//angle
	public JetNumber gaugeDialStopAngle;				//angle
	public JetEnumeration gaugeDialLineStyle;		//integer
	public JetEnumeration gaugeDialLineArrowStyle;	//arrowStyle
	public JetBoolean gaugeDialCurveIsFill;
	public JetUnitNumber gaugeDialOuterInnerGap;
	public JetEnumeration gaugeDialCurveStyle;		//integer
	/**
	 * Whole percentage with a default of 80, sent as 0.8f. The setter casts the product to int, so
	 * a chart value of 0.755 comes back as 75.
	 */
	public JetDoubleNumber radiusRange;					//float
	/**
	 * Registered under the name HorizontalMargin, which is the string the Graph group and the
	 * index map use for this field.
	 */
	public JetUnitNumber horizonMargin;
	public JetUnitNumber verticalMargin;
	public JetChartPenStyle gaugeBarPen;
	public JetEnumeration gaugeBarLayout;			//int
	public JetBoolean showThresholdLine;
	/**
	 * The two threshold lines default to values 60 and 20, drawn in red and blue. Both fill
	 * switches start on and both lines start hidden.
	 */
	public JetDoubleNumber thresholdValue;				//double
	public JetColor thresholdLineColor;
	public JetBoolean fillThreshold;
	public JetBoolean showThresholdLine2;
	public JetDoubleNumber thresholdValue2;				//double
	public JetColor thresholdLineColor2;
	public JetBoolean fillThreshold2;
	public JetEnumeration thresholdLineStyle;		//integer
	/**
	 * Whole percentage with a default of 60. The getter reads it as an int and divides, giving
	 * 0.6f, and the setter casts the product back to int.
	 */
	public JetDoubleNumber fillTransparent;				//float
	public JetBoolean showMeanLine;
	public JetColor meanLineColor;
	public JetEnumeration meanLineNodeStyle;		//integer
	public JetEnumeration meanLineType;				//integer
	/**
	 * Registered as SectionExplodeGap. Unlike the other unit numbers here, it is created without a
	 * default value argument.
	 */
	public JetUnitNumber pieExplodeDistance;
	/**
	 * Registered as PieGap with a default of 0; only the pie block of the Graph group shows it.
	 */
	public JetUnitNumber spiGap;
	public JetEnumeration valueLabelType;			//integer
	public JetBoolean suppressZeroLabel;
	public JetBoolean showPieName;
    public JetBoolean use3DEffect;
    /**
     * Registered as RotationMode. addCoordinatePaperAllGroup and applyDefaultScale set it to
     * false, and neither conversion method copies it to or from the chart.
     */
    public JetBoolean rotate;

	/**
	 * Creates every property object with this paper as owner. The string given to each is the name
	 * that addPropertyToGroup, removePropertyFromGroup and the static index map refer to, so
	 * renaming one here without the others breaks those lookups. It must run before
	 * initDefaultStyles and the enumeration selections in the constructor, which dereference these
	 * fields.
	 */
	private void init()
	{
		// Sizes given as plain numbers go through JRObjectTemplate.convertSize, as do all sizes in
		// this class, while percentages, angles and counts are stored as given.
		topMargin = new JetUnitNumber(this, "TopMargin", JRObjectTemplate.convertSize(10));
		leftMargin = new JetUnitNumber(this, "LeftMargin", JRObjectTemplate.convertSize(10));
		rightMargin = new JetUnitNumber(this, "RightMargin", JRObjectTemplate.convertSize(10));
		bottomMargin = new JetUnitNumber(this, "BottomMargin", JRObjectTemplate.convertSize(10));
		// The background and the hint text style get a name prefix instead of a single property
		// name, and they add their own nested properties through addToGroup.
		background = new JetChartBackground(this, "Paper");
		scaleX = new JetNumber(this, "ScaleX", 100);
		scaleY = new JetNumber(this, "ScaleY", 100);
		scaleZ = new JetNumber(this, "ScaleZ", 100);
		angleX = new JetNumber(this, "AngleX", 0);
		angleY = new JetNumber(this, "AngleY", 0);
		angleZ = new JetNumber(this, "AngleZ", 0);
		rotationMatrix = new JetVector(this, "RotationMatrix");
		graphPosition = new JetEnumeration(this, "GraphPosition", 15);
		reversePaintingOrder = new JetBoolean(this, "ReversePaintingOrder", false);
		interactive = new JetBoolean(this, "Interactive", true);
		perspective = new JetNumber(this, "Perspective", -1);
		valueLabelPositionList = new JetString(this, "ValueLabelPositionList");
		hintTextStyle = new JetChartTextStyle(this, "Hint");
		showTips = new JetBoolean(this, "ShowTips", true);
		shadowContents = new JetBoolean(this, "ShadowContents", false);
		showWall = new JetBoolean(this, "ShowWall", true);
		wallProperties = new JetChartWallProperties(this, "Wall");
		showFloor = new JetBoolean(this, "ShowFloor", true);
		floorProperties = new JetChartWallProperties(this, "Floor");
		showAxisX = new JetBoolean(this, "ShowAxisX", true);
		axisX = new JetChartNumericAxisProperties(this, "X");
		showAxisY = new JetBoolean(this, "ShowAxisY", true);
		axisY = new JetChartNumericAxisProperties(this, "Y");
		showAxisY2 = new JetBoolean(this, "ShowAxisY2", true);
		axisY2 = new JetChartNumericAxisProperties(this, "Y2");
		showAxisZ = new JetBoolean(this, "ShowAxisZ", true);
		axisZ = new JetChartCategoryAxisProperties(this, "Z");
		contour = new JetBoolean(this, "Contour", false);
		contourPen = new JetChartPenStyle(this, "Contour");
		useDropline = new JetBoolean(this, "UseDropline", false);
		barWidth = new JetNumber(this, "BarWidth", 80);
		// Depth is a converted size of 10 and, like barDirection, takes effect only with useDepth.
		// Line, area-style and bar blocks of the Graph group all expose these three.
		barDepth = new JetUnitNumber(this, "BarDepth", JRObjectTemplate.convertSize(10));
		useDepth = new JetBoolean(this, "UseDepth", false);
		barDepthDirection = new JetNumber(this, "BarDepthDirection", 45);
		varyColorByValues = new JetBoolean(this, "VaryColorByValues", true);
		barGap = new JetNumber(this, "BarGap", 30);
		lineThickness = new JetUnitNumber(this, "LineThickness", JRObjectTemplate.convertSize(3));
		lineNodeStyle = new JetEnumeration(this, "LineNodeStyle", 59);
		lineNodeWidth = new JetUnitNumber(this, "LineNodeWidth", JRObjectTemplate.convertSize(10));
		lineNodeHeight = new JetUnitNumber(this, "LineNodeHeight", JRObjectTemplate.convertSize(10));
		radarIsFill = new JetBoolean(this, "RadarIsFill", false);
		radarFillTransparence = new JetNumber(this, "RadarFillTransparence", 40);
		radarIsShowColumnName = new JetBoolean(this, "RadarIsShowColumnName", true);
		radarArrowStyle = new JetEnumeration(this, "RadarArrowStyle", 9);
		// Stock bars default to red for up and green for down, with a black line; only the stock
		// block of the Graph group offers them.
		stockUpBarColor = new JetColor(this, "StockUpBarColor", Color.red, true);
		stockDownBarColor = new JetColor(this, "StockDownBarColor", Color.green, true);
		stockLineColor = new JetColor(this, "StockLineColor", Color.black, true);
		gaugeNormalValueMin = new JetDoubleNumber(this, "GaugeNormalValueMin", 0);
		gaugeNormalValueMax = new JetDoubleNumber(this, "GaugeNormalValueMax", 0);
		gaugeAlertValueMin = new JetDoubleNumber(this, "GaugeAlertValueMin", 0);
		gaugeAlertValueMax = new JetDoubleNumber(this, "GaugeAlertValueMax", 0);
		gaugeErrorValueMin = new JetDoubleNumber(this, "GaugeErrorValueMin", 0);
		gaugeErrorValueMax = new JetDoubleNumber(this, "GaugeErrorValueMax", 0);
		gaugeNormalColor = new JetColor(this, "GaugeNormalColor", Color.green, true);
		gaugeAlertColor = new JetColor(this, "GaugeAlertColor", Color.orange, true);
		gaugeErrorColor = new JetColor(this, "GaugeErrorColor", Color.red, true);
		gaugeDialStartAngle = new JetNumber(this, "GaugeDialStartAngle", 0);
		gaugeDialStopAngle = new JetNumber(this, "GaugeDialStopAngle", 180);
		gaugeDialLineStyle = new JetEnumeration(this, "GaugeDialLineStyle", 62);
		gaugeDialLineArrowStyle = new JetEnumeration(this, "GaugeDialLineArrowStyle", 9);
		gaugeDialCurveIsFill = new JetBoolean(this, "GaugeDialCurveIsFill", true);
		gaugeDialOuterInnerGap = new JetUnitNumber(this, "GaugeDialOuterInnerGap", JRObjectTemplate.convertSize(26));
		gaugeDialCurveStyle = new JetEnumeration(this, "GaugeDialCurveStyle", 42);
		radiusRange = new JetDoubleNumber(this, "RadiusRange", 80);
		horizonMargin = new JetUnitNumber(this, "HorizontalMargin", JRObjectTemplate.convertSize(40));
		verticalMargin = new JetUnitNumber(this, "VerticalMargin", JRObjectTemplate.convertSize(20));
		gaugeBarPen = new JetChartPenStyle(this, "GaugeBar");
		gaugeBarLayout = new JetEnumeration(this, "GaugeBarLayout", 41);
		showThresholdLine = new JetBoolean(this, "ShowThresholdLine", false);
		thresholdValue = new JetDoubleNumber(this, "ThresholdValue", 60);
		thresholdLineColor = new JetColor(this, "ThresholdLineColor", Color.red, true);
		fillThreshold = new JetBoolean(this, "FillThreshold", true);
		showThresholdLine2 = new JetBoolean(this, "ShowThresholdLine2", false);
		thresholdValue2 = new JetDoubleNumber(this, "ThresholdValue2", 20);
		thresholdLineColor2 = new JetColor(this, "ThresholdLineColor2", Color.blue, true);
		fillThreshold2 = new JetBoolean(this, "FillThreshold2", true);
		thresholdLineStyle = new JetEnumeration(this, "ThresholdLineStyle", 63);
		fillTransparent = new JetDoubleNumber(this, "FillTransparent", 60); 
		showMeanLine = new JetBoolean(this, "ShowMeanLine", false);
		meanLineColor = new JetColor(this, "MeanLineColor", Color.yellow, true);
		meanLineNodeStyle = new JetEnumeration(this, "MeanLineNodeStyle", 59);
		meanLineType = new JetEnumeration(this, "MeanLineType", 16);
		// The setter fills this from the chart's pie explode distance, cast to int.
		pieExplodeDistance = new JetUnitNumber(this, "SectionExplodeGap");
		spiGap = new JetUnitNumber(this, "PieGap", 0);
		valueLabelType = new JetEnumeration(this, "ValueLabelType", 102);
		suppressZeroLabel = new JetBoolean(this, "SuppressZeroLabel", false);
		showPieName = new JetBoolean(this, "ShowPieName", false);
		use3DEffect = new JetBoolean(this, "Use3DEffect", false);
	    // Turned off by default and again whenever a 3D definition is applied or 3D defaults are
	    // reset.
	    rotate = new JetBoolean(this,"RotationMode", false);
	}
	
	/**
	 * Construct a new JetRptChartPaper object
	 */
	public JetRptChartPaper()
	{
		// init must come first, because initDefaultStyles and the enumeration selections below use
		// the fields it creates.
		init();
		
		// Passes the same 72 that getObjectType returns.
		setTemplateIndex(72);
		initDefaultStyles();
		
		// Enumerations are selected by display name once init has created them. The setter later
		// maps chart integer codes back to such names through the JetChartPropertyValues tables.
		graphPosition.set("FitSize");
		lineNodeStyle.set("None");
		radarArrowStyle.set("Arrow1");		
		gaugeDialLineStyle.set("Diamond");		
		gaugeDialLineArrowStyle.set("Arrow1");
		gaugeDialCurveStyle.set("OutIn");
		thresholdLineStyle.set("Style1");
		meanLineNodeStyle.set("Star2");
		meanLineType.set("Line");		
		valueLabelType.set("Value");		
		gaugeBarLayout.set("Horizontal");
	}
	
	/**
	 * Runs after the object is placed in its tree. definitionChanged casts getParent() to
	 * JetRptChartPlatform, so the parent must already be set and must be of that type, or the cast
	 * throws.
	 */
	public void afterInit()
	{
		super.afterInit();
		
		// Rebuilding the groups here makes a loaded paper show the groups for its current
		// definition, not whatever was grouped before.
		definitionChanged();
		
		// Without an owning report the image paths are left untouched. With a report, the
		// background, wall and floor image fills all get the report's resource path.
		JetRptReport object = JetRptReport.getReport(this);
		if (object != null)
		{
			String resPath = object.getResourcePath();	
			background.fillPattern.imageFile.setPath(resPath);
			wallProperties.fillPattern.imageFile.setPath(resPath);
			floorProperties.fillPattern.imageFile.setPath(resPath);
		}
	}
	
	/**
	 * Sets the defaults a new paper starts with: the inherited bounds, axis pens and labels, a
	 * starting rotation matrix, one label position and the hint font. resetDefault later adjusts
	 * some of these by chart type.
	 */
	private void initDefaultStyles()
	{
		iNX = JRObjectTemplate.convertSize(X_DEF);
		iNY = JRObjectTemplate.convertSize(Y_DEF);
		iNWidth = JRObjectTemplate.convertSize(WIDTH_DEF);
		iNHeight = JRObjectTemplate.convertSize(HEIGHT_DEF);
		
		// Every axis gets axis and tick mark pens of thickness 1 and solid black label text. These
		// are the defaults applyCompactLayout reapplies for type 6.
		axisX.axisPen.thickness.setUnitValue(JRObjectTemplate.convertSize(1));
		axisX.tickMarkPen.thickness.setUnitValue(JRObjectTemplate.convertSize(1));
		axisX.labelTextStyle.pattern.type.set("Color");
		axisX.labelTextStyle.pattern.color.set(Color.black);
		// Only axis X labels start rotated, at -30. resetAxisXRotation, applyCompactLayout and
		// applyAngledView each set that rotation back to 0.
		axisX.labelTextStyle.rotation.set(-30);
		
		// Grid lines start on for axis Y only; applyCompactLayout turns them on again.
		axisY.showGrid.set(true);
		axisY.axisPen.thickness.setUnitValue(JRObjectTemplate.convertSize(1));
		axisY.tickMarkPen.thickness.setUnitValue(JRObjectTemplate.convertSize(1));
		axisY.labelTextStyle.pattern.type.set("Color");
		axisY.labelTextStyle.pattern.color.set(Color.black);
		
		axisY2.axisPen.thickness.setUnitValue(JRObjectTemplate.convertSize(1));
		axisY2.tickMarkPen.thickness.setUnitValue(JRObjectTemplate.convertSize(1));
		axisY2.labelTextStyle.pattern.type.set("Color");
		axisY2.labelTextStyle.pattern.color.set(Color.black);

		axisZ.axisPen.thickness.setUnitValue(JRObjectTemplate.convertSize(1));
		axisZ.tickMarkPen.thickness.setUnitValue(JRObjectTemplate.convertSize(1));
		axisZ.labelTextStyle.pattern.type.set("Color");
		axisZ.labelTextStyle.pattern.color.set(Color.black);

		// Twelve floats with 1 at indices 0, 5 and 10 and 0 elsewhere. Read as three rows of four,
		// the ones lie on the diagonal and the last column stays 0. The result is encoded into the
		// stored RotationMatrix text.
		float[] matrix = new float[12];
		matrix[0] = 1.0f;
		matrix[5] = 1.0f;
		matrix[10] = 1.0f;
		rotationMatrix.set(JetChartPropertyValues.mapRotationMatrixList(matrix));

		// A single position 0; resetDefault replaces it with one entry per data set for 2D charts.
		int[] positions = new int[1];
		positions[0] = 0;
		valueLabelPositionList.set(JetChartPropertyValues.mapValueLabelPositionList(positions));

		// The hint starts at font size 14 with font style 1, applied as one library ChartTextStyle
		// rather than field by field.
		ChartTextStyle chartTextStyle = new ChartTextStyle();
		chartTextStyle.setFontSize(14);
		chartTextStyle.setFontStyle(1);
		hintTextStyle.setChartTextStyle(chartTextStyle);	
	}
	
	/**
	 * Rebuilds the editor property groups for the current definition. It caches the definition
	 * from the parent, removes every group it might have added before, then adds groups by 3D flag
	 * and data set types. Because the removals come first, groups from an earlier definition do
	 * not linger after repeated calls. Nothing else in this class updates the groups, so it must
	 * run after every definition change.
	 */
	public void definitionChanged()
	{
		// The parent must be a JetRptChartPlatform; any other parent makes this cast throw
		// ClassCastException.
		chartDefinition = ((JetRptChartPlatform)getParent()).definition.getChartDefinition();
		
		// Excel, Color, Others and Border also appear in the static propertyGroups table. They are
		// removed here and none of the methods below adds them back, while Geometry and CSS are
		// not removed.
		removePropertyGroup("Excel");
		removePropertyGroup("Color");
		removePropertyGroup("Others");
		removePropertyGroup("Border");
		removePropertyGroup("CoordinatePaper");
		removePropertyGroup("Hint");
		removePropertyGroup("AxisX");
		removePropertyGroup("AxisY");
		removePropertyGroup("AxisY2");
		removePropertyGroup("AxisZ");
		removePropertyGroup("Wall");
		removePropertyGroup("Floor");
		removePropertyGroup("Graph");
		removePropertyGroup("Background");
		removePropertyGroup("ThresholdLine");
		removePropertyGroup("MeanLine");
		removePropertyGroup("Contour");
		
		// 3D layout. It adds the full coordinate paper group with Z scale, angles and perspective,
		// a small Graph group from addDefinitionGroup, and axes X and Y always but never Y2. Wall
		// and floor come together, with the reduced threshold group and no mean line group.
		if (chartDefinition.is3DEffect())
		{	
			addCoordinatePaperAllGroup();
			addDefinitionGroup(chartDefinition);
			addContourGroup();
			addHintGroup();			
			addAxisXGroup();
			addAxisYGroup();
			
			// Only the first data set decides axis Z, and subtype 768 is the one case that adds
			// it. Without data sets the Z check is skipped, but the wall, floor and threshold
			// groups are still added.
			ChartDataSetInfo[] dataSets = chartDefinition.getChartDataSetInfos();
			if (dataSets != null && dataSets.length > 0 ) 
			{				
				int chartType = dataSets[0].getChartType();			
				if (ChartTypeInfo.getSubType(chartType) == 768)
					addAxisZGroup();
			}			
			addWallAndFloorGroup();
			addThresholdLineSummary();
		}
		else
		{
			addPaperGroup();

			ChartDataSetInfo[] dataSets = chartDefinition.getChartDataSetInfos();
			// addGraphGroup accepts a null or empty array and then leaves an empty Graph group.
			// With no data sets, none of the axis, wall, threshold or mean line groups are added.
			addGraphGroup(dataSets);
			addContourGroup();
			addHintGroup();
			
			if (dataSets != null && dataSets.length > 0 )
			{
			    int chartType = dataSets[0].getChartType();
				int primType = ChartTypeInfo.getPrimType(chartType);
				// Axis X is always offered once there is a data set, while the Y and Y2 groups
				// depend on whether the definition lists data sets for that axis.
				addAxisXGroup();
				//If there is any dataset on Y1 and Y2, then add the group, else, do nothing
				if (chartDefinition.getY1Datasets() != null && chartDefinition.getY1Datasets().size() > 0)
					addAxisYGroup();
				
				if (chartDefinition.getY2Datasets() != null && chartDefinition.getY2Datasets().size() > 0 )
					addAxisY2Group();
				
				// Primary types 5 and 6 get no wall, threshold or mean line groups, and only they
				// reach the subtype 512 check for axis Z. Types 8, 9 and 10 get the wall only;
				// every other type gets all three. For example, a first data set of type 2 with Y1
				// data but no Y2 gives CoordinatePaper, Background, Graph, Contour, Hint, AxisX,
				// AxisY, Wall, ThresholdLine and MeanLine.
				if (!(primType == 5 || 
					primType == 6))
				{
					addWallGroup();				
					if (!(primType == 8 || 
						 primType == 9 || 
						 primType == 10))
					{
						addThresholdLineGroup();
						addMeanLineGroup();
					}			
				}
				else if (ChartTypeInfo.getSubType(chartType) == 512)
				{
					//This subtype also needs the Z axis group
					addAxisZGroup();
				}
			}
		}
	}
		
	/**
	 * 2D coordinate paper group: X and Y scales, graph position, painting order, interactivity and
	 * shadow. The 3D variant below replaces these with the Z scale, the angles and perspective,
	 * keeping Interactive. Both also add the Background group through the background object's own
	 * addToGroup.
	 */
	private void addPaperGroup()
	{
		addPropertyGroup("CoordinatePaper");
		addPropertyToGroup("ScaleX", "CoordinatePaper");
		addPropertyToGroup("ScaleY", "CoordinatePaper");
		addPropertyToGroup("GraphPosition", "CoordinatePaper");
		addPropertyToGroup("ReversePaintingOrder", "CoordinatePaper");
		addPropertyToGroup("Interactive", "CoordinatePaper");
		addPropertyToGroup("ShadowContents", "CoordinatePaper");
		
		addPropertyGroup("Background");
		background.addToGroup("Background");
	}	
	
	/**
	 * 3D coordinate paper group. It resets rotate to false each time a 3D definition is applied,
	 * so RotationMode does not carry over into a 3D layout.
	 */
	private void addCoordinatePaperAllGroup()
	{
		addPropertyGroup("CoordinatePaper");
		
		addPropertyToGroup("ScaleX", "CoordinatePaper");
		addPropertyToGroup("ScaleY", "CoordinatePaper");
		addPropertyToGroup("ScaleZ", "CoordinatePaper");
		addPropertyToGroup("AngleX", "CoordinatePaper");
		addPropertyToGroup("AngleY", "CoordinatePaper");
		addPropertyToGroup("AngleZ", "CoordinatePaper");
		addPropertyToGroup("Perspective", "CoordinatePaper");
		addPropertyToGroup("Interactive", "CoordinatePaper");
		
		addPropertyGroup("Background");
		background.addToGroup("Background");
		rotate.set(false);
	}

	/**
	 * Adds ShowTips and all hint text style properties, then removes the one named by the style's
	 * wordWrap. The removal has to follow addToGroup, since before that there is nothing in the
	 * group to remove.
	 */
	private void addHintGroup()
	{
		addPropertyGroup("Hint");
		
		addPropertyToGroup("ShowTips", "Hint");
		hintTextStyle.addToGroup("Hint");
		removePropertyFromGroup("Hint", hintTextStyle.wordWrap.getName());
	}
	
	/**
	 * Each axis group pairs the axis's Show flag with the axis object's own properties; the Y, Y2
	 * and Z methods below repeat the same pattern.
	 */
	private void addAxisXGroup()
	{		
		addPropertyGroup("AxisX");
		addPropertyToGroup("ShowAxisX", "AxisX");
		axisX.addToGroup("AxisX");
	}	
	
	private void addAxisYGroup()
	{		
		addPropertyGroup("AxisY");
		addPropertyToGroup("ShowAxisY", "AxisY");
		axisY.addToGroup("AxisY");
	}	
	
	private void addAxisY2Group()
	{		
		addPropertyGroup("AxisY2");
		addPropertyToGroup("ShowAxisY2", "AxisY2");
		axisY2.addToGroup("AxisY2");
	}	
	
	private void addAxisZGroup()
	{		
		addPropertyGroup("AxisZ");
		addPropertyToGroup("ShowAxisZ", "AxisZ");
		axisZ.addToGroup("AxisZ");
	}
	
	/**
	 * 2D charts show the wall alone; addWallAndFloorGroup, used only in the 3D branch, adds the
	 * floor as a second group.
	 */
	private void addWallGroup()
	{		
		addPropertyGroup("Wall");
		addPropertyToGroup("ShowWall", "Wall");
		wallProperties.addToGroup("Wall");
	}
	
	private void addWallAndFloorGroup()
	{
		addPropertyGroup("Wall");
		addPropertyToGroup("ShowWall", "Wall");
		wallProperties.addToGroup("Wall");
		
		addPropertyGroup("Floor");
		addPropertyToGroup("ShowFloor", "Floor");
		floorProperties.addToGroup("Floor");
	}
	
	/**
	 * Added in both branches: the Contour switch plus the properties of the contour pen, which
	 * getChartCoordinatePaperProperties sends as the graph's contour pen.
	 */
	private void addContourGroup()
	{
		addPropertyGroup("Contour");
		addPropertyToGroup("Contour", "Contour");
		contourPen.addToGroup("Contour");
	}

	/**
	 * Gathers the type-specific graph properties of every data set of a 2D chart into one Graph
	 * group. Each primary type's block runs at most once, guarded by its addN flag, so ten bar
	 * data sets add the bar block once. Blocks of different types can name the same property: a
	 * bar plus line chart passes SuppressZeroLabel, UseDepth, BarDepth and BarDepthDirection
	 * twice. Types not listed, such as 7, fall to default and add nothing.
	 */
	private void addGraphGroup(ChartDataSetInfo[] dataSetInfos)
	{
		addPropertyGroup("Graph");
		
		// The group is created before this check, so a chart without data sets still gets an empty
		// Graph group.
		if(dataSetInfos == null || dataSetInfos.length <= 0)
			return;

		boolean add1 = false, add2 = false, add3 = false, add4 = false, add5 = false, add6 = false, add8 = false, add9 = false, add10 = false;
			
		for(ChartDataSetInfo dataSetInfo:dataSetInfos)
		{
			int chartType = dataSetInfo.getChartType();		
			
			switch(ChartTypeInfo.getPrimType(chartType))
			{
			// Types 0 and 1 share the bar block and the add1 flag, so a mix of both adds the block
			// only once.
			case 0:
			case 1:
				if(!add1)
				{
					addPropertyToGroup("SuppressZeroLabel", "Graph");
					addPropertyToGroup("BarWidth", "Graph");
					addPropertyToGroup("BarGap", "Graph");
					addPropertyToGroup("UseDepth", "Graph");					
					addPropertyToGroup("BarDepth", "Graph");
					addPropertyToGroup("BarDepthDirection", "Graph");
					addPropertyToGroup("VaryColorByValues", "Graph");
					add1 = true;
				}
				break;				
			// Line charts get line and node sizing together with the depth settings the bar block
			// also offers, but not bar width or gap.
			case 2:
				if(!add2)
				{
					addPropertyToGroup("SuppressZeroLabel", "Graph");
					addPropertyToGroup("LineThickness", "Graph");
					addPropertyToGroup("LineNodeStyle", "Graph");
					addPropertyToGroup("LineNodeWidth", "Graph");
					addPropertyToGroup("LineNodeHeight", "Graph");					
					addPropertyToGroup("UseDepth", "Graph");					
					addPropertyToGroup("BarDepth", "Graph");
					addPropertyToGroup("BarDepthDirection", "Graph");					
					
					add2 = true;
				}
				break;	
			// Shares the depth settings with the bar and line blocks and adds UseDropline, which
			// appears in no other block.
			case 3:
				if(!add3)
				{
					addPropertyToGroup("SuppressZeroLabel", "Graph");
					addPropertyToGroup("UseDropline", "Graph");
					addPropertyToGroup("UseDepth", "Graph");
					addPropertyToGroup("BarDepth", "Graph");
					addPropertyToGroup("BarDepthDirection", "Graph");
					add3 = true;
				}
				break;	
			// Pie is the only 2D block that exposes AngleX and AngleY; the 2D coordinate paper
			// group does not include the angles.
			case 4:
				if(!add4)
				{
					addPropertyToGroup("ShowPieName", "Graph");
					addPropertyToGroup("SuppressZeroLabel", "Graph");
					addPropertyToGroup("AngleX", "Graph");
					addPropertyToGroup("AngleY", "Graph");
					addPropertyToGroup("ValueLabelType", "Graph");
					addPropertyToGroup("SectionExplodeGap", "Graph");
					addPropertyToGroup("PieGap", "Graph");
					add4 = true;
				}
				break;	
			// Radar combines its own fill, column name and arrow settings with the same line and
			// node sizing as the line block.
			case 5:
				if(!add5)
				{
					addPropertyToGroup("SuppressZeroLabel", "Graph");
					addPropertyToGroup("RadarIsFill", "Graph");
					addPropertyToGroup("RadarFillTransparence", "Graph");
					addPropertyToGroup("RadarIsShowColumnName", "Graph");
					addPropertyToGroup("RadarArrowStyle", "Graph");
										
					addPropertyToGroup("LineThickness", "Graph");
					addPropertyToGroup("LineNodeStyle", "Graph");
					addPropertyToGroup("LineNodeWidth", "Graph");
					addPropertyToGroup("LineNodeHeight", "Graph");
					add5 = true;
				}
				break;	
			// Only the subtype of the first gauge data set picks the extra properties. Subtype 512
			// adds radius and margins, 256 adds bar layout and bar pen, and 0 adds the dial
			// settings plus radius. Any other subtype gets only the common range and colour
			// properties. Later gauge data sets with another subtype add nothing, because add6 is
			// already set.
			case 6:
				if(!add6)
				{			
					addPropertyToGroup("GaugeNormalValueMin", "Graph");
					addPropertyToGroup("GaugeNormalValueMax", "Graph");
					addPropertyToGroup("GaugeAlertValueMin", "Graph");
					addPropertyToGroup("GaugeAlertValueMax", "Graph");
					addPropertyToGroup("GaugeErrorValueMin", "Graph");
					addPropertyToGroup("GaugeErrorValueMax", "Graph");
					addPropertyToGroup("GaugeNormalColor", "Graph");
					addPropertyToGroup("GaugeAlertColor", "Graph");
					addPropertyToGroup("GaugeErrorColor", "Graph");
					
					int subType = ChartTypeInfo.getSubType(chartType);
					if(subType == 512){
						addPropertyToGroup("RadiusRange", "Graph");
						addPropertyToGroup("HorizontalMargin", "Graph");
						addPropertyToGroup("VerticalMargin", "Graph");					
					}else if(subType == 256){
						addPropertyToGroup("GaugeBarLayout", "Graph");
						gaugeBarPen.addToGroup("Graph");
					} else if(subType == 0){
						addPropertyToGroup("GaugeDialStartAngle", "Graph");
						addPropertyToGroup("GaugeDialStopAngle", "Graph");
						addPropertyToGroup("GaugeDialLineStyle", "Graph");
						addPropertyToGroup("GaugeDialLineArrowStyle", "Graph");
						addPropertyToGroup("GaugeDialCurveIsFill", "Graph");
						addPropertyToGroup("GaugeDialOuterInnerGap", "Graph");
						addPropertyToGroup("GaugeDialCurveStyle", "Graph");
						addPropertyToGroup("RadiusRange", "Graph");
					}
					
					add6 = true;
				}
				break;
			// Type 8 offers only line and node sizing, with no depth or label settings.
			case 8:
				if(!add8)
				{
					addPropertyToGroup("LineThickness", "Graph");
					addPropertyToGroup("LineNodeStyle", "Graph");
					addPropertyToGroup("LineNodeWidth", "Graph");
					addPropertyToGroup("LineNodeHeight", "Graph");
					add8 = true;
				}
				break;
			// Type 9 offers only the Use3DEffect switch.
			case 9:
				if(!add9)
				{
					addPropertyToGroup("Use3DEffect", "Graph");
					add9 = true;
				}
				break;
			// Type 10 reuses LineThickness and BarWidth alongside its own stock colours;
			// resetDefault also treats this type specially through isAllStock.
			case 10:
				if(!add10)
				{
					addPropertyToGroup("LineThickness", "Graph");
					addPropertyToGroup("StockLineColor", "Graph");
					addPropertyToGroup("BarWidth", "Graph");
					addPropertyToGroup("StockUpBarColor", "Graph");
					addPropertyToGroup("StockDownBarColor", "Graph");
					add10 = true;
				}
				break;
			default:
				break;
			}
		}	
	}	

	/**
	 * Graph group for 3D charts, read from the first data set only. Type 0 gets BarWidth and type
	 * 2 gets LineThickness; for any other type no Graph group is added at all.
	 */
	private void addDefinitionGroup(ChartDefinition chartDefinition)
	{
		ChartDataSetInfo[] dataInfos = chartDefinition.getChartDataSetInfos();
		int chartType = dataInfos[0].getChartType();
		int primType = ChartTypeInfo.getPrimType(chartType);
		if(primType == 0){
			addPropertyGroup("Graph");
			addPropertyToGroup("BarWidth", "Graph");
		} else if(primType == 2){
			addPropertyGroup("Graph");
			addPropertyToGroup("LineThickness", "Graph");			
		}
	}
	/**
	 * Full 2D threshold group: both lines with flag, value, colour and fill switch, followed by
	 * the shared line style and fill transparency.
	 */
	private void addThresholdLineGroup(){
		addPropertyGroup("ThresholdLine");
		
		addPropertyToGroup("ShowThresholdLine", "ThresholdLine");
		addPropertyToGroup("ThresholdValue", "ThresholdLine");
		addPropertyToGroup("ThresholdLineColor", "ThresholdLine");		
		addPropertyToGroup("FillThreshold", "ThresholdLine");
		
		addPropertyToGroup("ShowThresholdLine2", "ThresholdLine");
		addPropertyToGroup("ThresholdValue2", "ThresholdLine");
		addPropertyToGroup("ThresholdLineColor2", "ThresholdLine");		
		addPropertyToGroup("FillThreshold2", "ThresholdLine");
		addPropertyToGroup("ThresholdLineStyle", "ThresholdLine");
		addPropertyToGroup("FillTransparent", "ThresholdLine");
	}
	
	/**
	 * 3D variant with each line's flag, value and colour plus FillTransparent. It leaves out
	 * FillThreshold, FillThreshold2 and ThresholdLineStyle.
	 */
	private void addThresholdLineSummary(){
		addPropertyGroup("ThresholdLine");
		
		addPropertyToGroup("ShowThresholdLine", "ThresholdLine");
		addPropertyToGroup("ThresholdValue", "ThresholdLine");
		addPropertyToGroup("ThresholdLineColor", "ThresholdLine");		
		
		addPropertyToGroup("ShowThresholdLine2", "ThresholdLine");
		addPropertyToGroup("ThresholdValue2", "ThresholdLine");
		addPropertyToGroup("ThresholdLineColor2", "ThresholdLine");		
		addPropertyToGroup("FillTransparent", "ThresholdLine");
	}
	
	/**
	 * Mean line settings are offered only in 2D, and only for first data set types other than 5,
	 * 6, 8, 9 and 10.
	 */
	private void addMeanLineGroup(){
		addPropertyGroup("MeanLine");
		
		addPropertyToGroup("ShowMeanLine", "MeanLine");
		addPropertyToGroup("MeanLineColor", "MeanLine");
		addPropertyToGroup("MeanLineNodeStyle", "MeanLine");
		addPropertyToGroup("MeanLineType", "MeanLine");
	}
	
	/**
	 * Builds a new library properties object from the current values on each call. Whole
	 * percentages are divided by 100 and enumerations pass their intValue. Colours, booleans and
	 * doubles go across unchanged, and nested style objects are produced by each property group's
	 * own getter.
	 */
	public ChartCoordinatePaperProperties getChartCoordinatePaperProperties()
	{
		ChartCoordinatePaperProperties chartProp = new ChartCoordinatePaperProperties();
		
		chartProp.setTopMargin(topMargin.intValue());
		chartProp.setLeftMargin(leftMargin.intValue());
		chartProp.setRightMargin(rightMargin.intValue());
		chartProp.setBottomMargin(bottomMargin.intValue());
		chartProp.setBackground(background.getChartBackground());
		// The cast to float makes each of these a float division, so a scale of 90 gives 0.9f.
		chartProp.setScaleX(((float)scaleX.get()) / 100);
		chartProp.setScaleY(((float)scaleY.get()) / 100);
		chartProp.setScaleZ(((float)scaleZ.get()) / 100);
		chartProp.setAngleX(angleX.get());
		chartProp.setAngleY(angleY.get());
		chartProp.setAngleZ(angleZ.get());		
		
		// The rotation matrix is rebuilt from the angles in x, y, z order. Rotations generally do
		// not commute, so reordering these calls changes the matrix when more than one angle is
		// non-zero. The stored rotationMatrix property is not read.
		ChartMatrix cm = new ChartMatrix();
		cm._xrot(angleX.get());//x-rotation
		cm.yrot(angleY.get());//y-rotation
		cm.zrot(angleZ.get());//z-rotation
		chartProp.setRotationMatrix(cm.getMatrix());
		
		chartProp.setGraphPosition(graphPosition.intValue());
		chartProp.setReversePaintingOrder(reversePaintingOrder.booleanValue());
		chartProp.setPerspective(perspective.intValue());
		chartProp.setInteractive(interactive.booleanValue());
		// Decodes the stored position text with JetChartPropertyValues.mapValueLabelPositions;
		// resetDefault and the setter write that text with mapValueLabelPositionList.
		int[] valueLabelPositions = JetChartPropertyValues.mapValueLabelPositions(valueLabelPositionList.get());
		chartProp.setValueLabelPositionList(valueLabelPositions);

		chartProp.setHintTextStyle(hintTextStyle.getChartTextStyle());
		chartProp.setShowTips(showTips.booleanValue());
		chartProp.setShadowContents(shadowContents.booleanValue());
		
		chartProp.setShowWall(showWall.booleanValue());
		chartProp.setWallProperties(wallProperties.getWallProperties());
		chartProp.setShowFloor(showFloor.booleanValue());
		chartProp.setFloorProperties(floorProperties.getWallProperties());
		
		chartProp.setShowAxisX(showAxisX.booleanValue());
		chartProp.setAxisXProperties(axisX.getChartAxisProperties());
		
		chartProp.setShowAxisY(showAxisY.booleanValue());
		// Only Y and Y2 need this cast, because the chart's setters for them take numeric axis
		// properties while X and Z take the general result.
		chartProp.setAxisYProperties((ChartNumericAxisProperties)axisY.getChartAxisProperties());
		
		chartProp.setShowAxisY2(showAxisY2.booleanValue());
		chartProp.setAxisY2Properties((ChartNumericAxisProperties)axisY2.getChartAxisProperties());
		
		chartProp.setShowAxisZ(showAxisZ.booleanValue());
		chartProp.setAxisZProperties(axisZ.getChartAxisProperties());
			
		// Graph settings are written into the graph properties object that chartProp hands back,
		// not into a separately built one that would then need to be set.
		ChartGraphProperties graphProp = chartProp.getGraphProperties();
		graphProp.setContour(contour.booleanValue());
		graphProp.setContourPen(contourPen.getChartPenStyle());
		graphProp.setUseDropline(useDropline.booleanValue());
		// The defaults go out as 80 / 100 = 0.8f for bar width and 30 / 100 = 0.3f for bar gap.
		graphProp.setBarWidth(((float)barWidth.get()) / 100);
		graphProp.setDepth(barDepth.intValue());
		graphProp.setUseDepth(useDepth.booleanValue());
		graphProp.setDepthDirection(barDepthDirection.get());
		graphProp.setVaryColorbyValues(varyColorByValues.get());
		graphProp.setBarGap(((float)barGap.get()) / 100);
		graphProp.setLineThickness(lineThickness.intValue());
		graphProp.setLineNodeStyle(lineNodeStyle.intValue());
		graphProp.setLineNodeWidth(lineNodeWidth.intValue());
		graphProp.setLineNodeHeight(lineNodeHeight.intValue());
		
		graphProp.setRadarIsFill(radarIsFill.booleanValue());
		// The default of 40 goes out as 0.4f.
		graphProp.setRadarFillTransparence(((float)radarFillTransparence.get()) / 100);
		graphProp.setRadarIsShowColumnName(radarIsShowColumnName.booleanValue());
		graphProp.setRadarArrowStyle(radarArrowStyle.intValue());
		
		graphProp.setStockUpBarColor(stockUpBarColor.get());
		graphProp.setStockDownBarColor(stockDownBarColor.get());
		graphProp.setStockLineColor(stockLineColor.get());
		
		graphProp.setGaugeNormalValueMin(gaugeNormalValueMin.doubleValue());
		graphProp.setGaugeNormalValueMax(gaugeNormalValueMax.doubleValue());
		graphProp.setGaugeAlertValueMin(gaugeAlertValueMin.doubleValue());
		graphProp.setGaugeAlertValueMax(gaugeAlertValueMax.doubleValue());
		graphProp.setGaugeErrorValueMin(gaugeErrorValueMin.doubleValue());
		graphProp.setGaugeErrorValueMax(gaugeErrorValueMax.doubleValue());
		graphProp.setGaugeNormalColor(gaugeNormalColor.get());
		graphProp.setGaugeAlertColor(gaugeAlertColor.get());
		graphProp.setGaugeErrorColor(gaugeErrorColor.get());
		
		graphProp.setGaugeDialStartAngle(gaugeDialStartAngle.get());
		graphProp.setGaugeDialStopAngle(gaugeDialStopAngle.get());
		graphProp.setGaugeDialLineStyle(gaugeDialLineStyle.intValue());
		graphProp.setGaugeDialLineArrowStyle(gaugeDialLineArrowStyle.intValue());
		graphProp.setGaugeDialCurveIsFill(gaugeDialCurveIsFill.booleanValue());
		graphProp.setGaugeDialOuterInnerGap(gaugeDialOuterInnerGap.intValue());
		graphProp.setGaugeDialCurveStyle(gaugeDialCurveStyle.intValue());
		
		// The two margins pass through get rather than intValue, unlike the other unit numbers in
		// this method.
		graphProp.setHorizonalMargin(horizonMargin.get());
		graphProp.setVerticalMargin(verticalMargin.get());
		graphProp.setGaugeBarLayout(gaugeBarLayout.intValue());
		graphProp.setGaugeBarPen(gaugeBarPen.getChartPenStyle());
		
		
		graphProp.setShowThresholdLine(showThresholdLine.booleanValue());
		graphProp.setThresholdValue(thresholdValue.doubleValue());
		graphProp.setThresholdLineColor(thresholdLineColor.get());
		graphProp.setFillThreshold(fillThreshold.booleanValue());
		
		graphProp.setShowThresholdLine2(showThresholdLine2.booleanValue());
		graphProp.setThresholdValue2(thresholdValue2.doubleValue());
		graphProp.setThresholdLineColor2(thresholdLineColor2.get());
		graphProp.setFillThreshold2(fillThreshold2.booleanValue());
		
		graphProp.setThresholdLineStyle(thresholdLineStyle.intValue());
		// fillTransparent is read as an int before the float division, so the default of 60 goes
		// out as 0.6f.
		graphProp.setThresholdFillTransparency(((float)fillTransparent.intValue()) / 100) ;
		
		graphProp.setShowMeanLine(showMeanLine.booleanValue());
		graphProp.setMeanLineColor(meanLineColor.get());
		graphProp.setMeanLineNodeStyle(meanLineNodeStyle.intValue());
		graphProp.setMeanLineType(meanLineType.intValue());
		
		graphProp.setPieExplodeDistance(pieExplodeDistance.intValue());
		graphProp.setPieGap(spiGap.intValue());
		
		graphProp.setValueLabelType(valueLabelType.intValue());
		graphProp.setUse3DEffect(use3DEffect.booleanValue());
		graphProp.setSuppressZeroLabel(suppressZeroLabel.booleanValue());
		graphProp.setShowPieName(showPieName.booleanValue());

		// The default of 80 goes out as 0.8f.
		graphProp.setRadiusRange(((float)radiusRange.get()) / 100);
		
		return chartProp;
	}
	
	/**
	 * Copies a library properties object into the report fields, the reverse of the getter.
	 * Fractions are multiplied by 100, and integer style codes become enumeration names through
	 * the JetChartPropertyValues maps. Each enumeration lookup depends on its map holding an entry
	 * for the chart's code. The platform's view logic runs last.
	 */
	public void setChartCoordinatePaperProperties(ChartCoordinatePaperProperties chartProp)
	{
		// Margins are cast to int before storing, so any fraction is dropped.
		topMargin.set((int)chartProp.getTopMargin());
		leftMargin.set((int)chartProp.getLeftMargin());
		rightMargin.set((int)chartProp.getRightMargin());
		bottomMargin.set((int)chartProp.getBottomMargin());
		background.setChartBackground(chartProp.getBackground());
		// Fractions become whole percentages again, for example 0.9f gives 90. These are stored
		// without an int cast, unlike barGap, radiusRange and fillTransparent below.
		scaleX.set(chartProp.getScaleX() * 100);
		scaleY.set(chartProp.getScaleY() * 100);
		scaleZ.set(chartProp.getScaleZ() * 100);
		angleX.set(chartProp.getAngleX());
		angleY.set(chartProp.getAngleY());
		angleZ.set(chartProp.getAngleZ());
		// The chart's matrix is stored as text here, while the angles set just above are what the
		// getter uses to rebuild the matrix.
		rotationMatrix.set(JetChartPropertyValues.mapRotationMatrixList(chartProp.getRotationMatrix()));
		// The chart's integer code is wrapped in an Integer to key the name table, and the name
		// found there is what selects the enumeration entry.
		graphPosition.set((String)JetChartPropertyValues.GRAPH_POSITION_INTEGERS.get(new Integer(chartProp.getGraphPosition())));
		
		reversePaintingOrder.set(chartProp.isReversePaintingOrder());
		perspective.set(chartProp.getPerspective());
		interactive.set(chartProp.isInteractive());
		String valueLabelPst = JetChartPropertyValues.mapValueLabelPositionList(chartProp.getValueLabelPositionList());
		valueLabelPositionList.set(valueLabelPst);
		hintTextStyle.setChartTextStyle(chartProp.getHintTextStyle());
		
		showTips.set(chartProp.isShowTips());
		shadowContents.set(chartProp.isShadowContents());
		showWall.set(chartProp.isShowWall());
		wallProperties.setWallProperties(chartProp.getWallProperties());
		showFloor.set(chartProp.isShowFloor());
		floorProperties.setWallProperties(chartProp.getFloorProperties());
		showAxisX.set(chartProp.isShowAxisX());
		axisX.setChartAxisProperties(chartProp.getAxisXProperties());
		showAxisY.set(chartProp.isShowAxisY());
		axisY.setChartAxisProperties(chartProp.getAxisYProperties());
		showAxisY2.set(chartProp.isShowAxisY2());
		axisY2.setChartAxisProperties(chartProp.getAxisY2Properties());
		showAxisZ.set(chartProp.isShowAxisZ());
		axisZ.setChartAxisProperties(chartProp.getAxisZProperties());
		
		ChartGraphProperties graphProp = chartProp.getGraphProperties();
		contour.set(graphProp.isContour());
		contourPen.setChartPenStyle(graphProp.getContourPen());
		useDropline.set(graphProp.isUseDropline());
		// barWidth keeps the raw product while barGap is cast to int first, so a gap of 0.305
		// comes back as 30.
		barWidth.set(graphProp.getBarWidth() * 100);
		barDepth.set((int)graphProp.getDepth());
		useDepth.set(graphProp.isUseDepth());
		barDepthDirection.set(graphProp.getDepthDirection());
		varyColorByValues.set(graphProp.isVaryColorbyValues());
		barGap.set(((int)(graphProp.getBarGap() * 100)));
		lineThickness.set((int) graphProp.getLineThickness());
		// Line node and mean line node styles share LINENODE_STYLE_INTEGERS, and the radar and
		// dial arrow styles share ARROW_STYLE_INTEGERS.
		lineNodeStyle.set((String)JetChartPropertyValues.LINENODE_STYLE_INTEGERS.get(new Integer(graphProp.getLineNodeStyle())));
		lineNodeWidth.set(graphProp.getLineNodeWidth());
		lineNodeHeight.set(graphProp.getLineNodeHeight());
		
		radarIsFill.set(graphProp.isRadarIsFill());
		radarFillTransparence.set(graphProp.getRadarFillTransparence() * 100);
		radarIsShowColumnName.set(graphProp.isRadarIsShowColumnName());
		radarArrowStyle.set((String)JetChartPropertyValues.ARROW_STYLE_INTEGERS.get(new Integer(graphProp.getRadarArrowStyle())));
		
		stockUpBarColor.set(graphProp.getStockUpBarColor());
		stockDownBarColor.set(graphProp.getStockDownBarColor());
		stockLineColor.set(graphProp.getStockLineColor());
		gaugeNormalValueMin.set(graphProp.getGaugeNormalValueMin());
		gaugeNormalValueMax.set(graphProp.getGaugeNormalValueMax());
		gaugeAlertValueMin.set(graphProp.getGaugeAlertValueMin());
		gaugeAlertValueMax.set(graphProp.getGaugeAlertValueMax());
		gaugeErrorValueMin.set(graphProp.getGaugeErrorValueMin());
		gaugeErrorValueMax.set(graphProp.getGaugeErrorValueMax());
		gaugeNormalColor.set(graphProp.getGaugeNormalColor());
		gaugeAlertColor.set(graphProp.getGaugeAlertColor());
		gaugeErrorColor.set(graphProp.getGaugeErrorColor());
		
		gaugeDialStartAngle.set(graphProp.getGaugeDialStartAngle());
		gaugeDialStopAngle.set(graphProp.getGaugeDialStopAngle());
		gaugeDialLineStyle.set((String)JetChartPropertyValues.GAUGE_DIAL_LINESTYLE_INTEGERS.get
			(new Integer(graphProp.getGaugeDialLineStyle())));
		gaugeDialLineArrowStyle.set((String)JetChartPropertyValues.ARROW_STYLE_INTEGERS.get
			(new Integer(graphProp.getGaugeDialLineArrowStyle())));
		gaugeDialCurveIsFill.set(graphProp.isGaugeDialCurveIsFill());
		gaugeDialOuterInnerGap.set((int)graphProp.getGaugeDialOuterInnerGap());
		gaugeDialCurveStyle.set((String)JetChartPropertyValues.GAUGE_DIAL_CURVESTYLE_INTEGERS.get
			(new Integer(graphProp.getGaugeDialCurveStyle())));
		// Cast after multiplying, so 0.755 comes back as 75.
		radiusRange.set((int)(graphProp.getRadiusRange() * 100));
		horizonMargin.set(graphProp.getHorizonalMargin());
		verticalMargin.set(graphProp.getVerticalMargin());
		
		gaugeBarPen.setChartPenStyle(graphProp.getGaugeBarPen());
		gaugeBarLayout.set((String)JetChartPropertyValues.GAUGE_BAR_LAYOUT_INTEGERS.get
			(new Integer(graphProp.getGaugeBarLayout())));
		
		
		showThresholdLine.set(graphProp.isShowThresholdLine());
		thresholdValue.set(graphProp.getThresholdValue());
		thresholdLineColor.set(graphProp.getThresholdLineColor());
		fillThreshold.set(graphProp.isFillThreshold());
		
		showThresholdLine2.set(graphProp.isShowThresholdLine2());
		thresholdValue2.set(graphProp.getThresholdValue2());
		thresholdLineColor2.set(graphProp.getThresholdLineColor2());
		fillThreshold2.set(graphProp.isFillThreshold2());

		thresholdLineStyle.set((String)JetChartPropertyValues.THRESHOLDLINE_STYLE_INTEGERS.get
			(new Integer(graphProp.getThresholdLineStyle())));
		// Cast after multiplying, so 0.6 comes back as 60.
		fillTransparent.set((int) (graphProp.getThresholdFillTransparency() * 100) );
		
		showMeanLine.set(graphProp.isShowMeanLine());
		meanLineColor.set(graphProp.getMeanLineColor());
		meanLineNodeStyle.set((String)JetChartPropertyValues.LINENODE_STYLE_INTEGERS.get
			(new Integer(graphProp.getMeanLineNodeStyle())));
		meanLineType.set((String)JetChartPropertyValues.MEANLINE_TYPE_INTEGERS.get
			(new Integer(graphProp.getMeanLineType())));
		
		pieExplodeDistance.set((int)graphProp.getPieExplodeDistance());
		spiGap.set((int)graphProp.getPieGap());

		valueLabelType.set((String)JetChartPropertyValues.VALUELABEL_TYPE_INTEGERS.get
			(new Integer(graphProp.getValueLabelType())));
		use3DEffect.set(graphProp.isUse3DEffect());
		
		suppressZeroLabel.set(graphProp.isSuppressZeroLabel());
		showPieName.set(graphProp.isShowPieName());
		
		// Runs after every field has been copied, so the platform's view logic sees the complete
		// new state.
		JetRptChartPlatform.applyViewLogic(this);
	}
	
	/**
	 * Returns the configured minimum and maximum of three axes in a fixed order: Y at 0 and 1, Y2
	 * at 2 and 3, X at 4 and 5. Callers index by position, so this order must not change. Axis Z
	 * is not included.
	 */
	public double[] getMinMax(){
		double[] minmax = new double[6];
		minmax[0] = axisY.minValue.doubleValue();
		minmax[1] = axisY.maxValue.doubleValue();
		minmax[2] = axisY2.minValue.doubleValue();
		minmax[3] = axisY2.maxValue.doubleValue();
		minmax[4] = axisX.minValue.doubleValue();
		minmax[5] = axisX.maxValue.doubleValue();
		return minmax;
	}
	
	/**
	 * The same 72 the constructor passes to setTemplateIndex.
	 */
	public int getObjectType()
	{
		return 72;
	}

	public String getInstancePrefix()
	{
		return "ChartPaperObject";
	}	
	
	/**
	 * Applies per-type defaults for the chart held by the given platform. 3D charts only get
	 * applyDefaultScale. 2D charts first reset value label positions to one 0 per data set, then
	 * apply each data set's type tweak in turn. Finally they take the stock bounds if every data
	 * set is primary type 10.
	 */
	public void resetDefault(JetRptChartPlatform chart)
	{
		ChartDefinition chartDefinition = chart.getChartDefinition();	
		if (chartDefinition.is3DEffect())
			applyDefaultScale();		
		else 
		{
			ChartDataSetInfo[] dataInfos = chartDefinition.getChartDataSetInfos();
			// A new int array holds only zeros, so three data sets give three 0 positions.
			int size = dataInfos.length;
			
			int[] intArray = new int[size];
			valueLabelPositionList.set(JetChartPropertyValues.mapValueLabelPositionList(intArray));
			// Starts true and is cleared by any data set not of type 10. With zero data sets the
			// loop never runs, so the stock bounds are applied.
			boolean isAllStock = true;
			
			for(int i=0; i<size; i++){
				int chartType = dataInfos[i].getChartType();		
				int primType = ChartTypeInfo.getPrimType(chartType);			
				
				if(primType != 10)
					isAllStock = false;
				
				// Tweaks run once per matching data set, and a later one overwrites an earlier
				// one. With a bar, a pie and a line data set, the label list is first three zeros,
				// then the pie replaces it with the single 48 from applyAngledView.
				switch(primType)
				{
				case 4://Pie chart			
					applyAngledView();
					break;
				case 5://Radar chart
					resetAxisXRotation();				
					break;
				case 6:
					applyCompactLayout();
					break;
				default:
					break;
				}
			}
			
			if(isAllStock)
				applyAlternateBounds(chart);			
		}	
	}
	
	
	/**
	 * Undoes the -30 axis X label rotation that initDefaultStyles sets.
	 */
	private void resetAxisXRotation()
	{
		axisX.labelTextStyle.rotation.set(0);
	}
	/**
	 * Applied for type 6, the type whose Graph block offers the gauge properties. Scales drop to
	 * 90, and the axis pens and Y grid are set as in initDefaultStyles again. The axis Y label gap
	 * of 5 is the one setting not made there, and axis X labels are unrotated.
	 */
	private void applyCompactLayout()
	{
		scaleX.set(90);
		scaleY.set(90);
		scaleZ.set(90);
		
		axisX.axisPen.thickness.setUnitValue(JRObjectTemplate.convertSize(1));
		axisX.tickMarkPen.thickness.setUnitValue(JRObjectTemplate.convertSize(1));
		
		axisY.showGrid.set(true);
		axisY.axisPen.thickness.setUnitValue(JRObjectTemplate.convertSize(1));
		axisY.tickMarkPen.thickness.setUnitValue(JRObjectTemplate.convertSize(1));
		axisY.labelAxisGap.setUnitValue(JRObjectTemplate.convertSize(5));
		
		axisY2.axisPen.thickness.setUnitValue(JRObjectTemplate.convertSize(1));
		axisY2.tickMarkPen.thickness.setUnitValue(JRObjectTemplate.convertSize(1));
		
		axisZ.axisPen.thickness.setUnitValue(JRObjectTemplate.convertSize(1));
		axisZ.tickMarkPen.thickness.setUnitValue(JRObjectTemplate.convertSize(1));		
		axisX.labelTextStyle.rotation.set(0);
	}
		
	/**
	 * Pie defaults: a single label position of 48 replaces the per-data-set list, AngleY becomes
	 * 45, and axis X labels are unrotated.
	 */
	private void applyAngledView()
	{		
		int[] intArray = new int[1];
		intArray[0] = 48;
		valueLabelPositionList.set(JetChartPropertyValues.mapValueLabelPositionList(intArray));
		angleY.set(45);
		axisX.labelTextStyle.rotation.set(0);
	}
	/**
	 * Used only when every data set is of type 10. Line thickness drops from 3 to 2, and the
	 * default area becomes 480 by 275 at the same 10, 30 origin as the standard bounds.
	 */
	private void applyAlternateBounds(JetRptChartPlatform chart)
	{	
		lineThickness.setUnitValue(JRObjectTemplate.convertSize(2));
		
		iNX = JRObjectTemplate.convertSize(10); 
		iNY = JRObjectTemplate.convertSize(30); 
		iNWidth = JRObjectTemplate.convertSize(480);
		iNHeight = JRObjectTemplate.convertSize(275);
	}
	
	/**
	 * 3D defaults: scales 90, bar width 60, rotate off. None of the 2D per-type tweaks are
	 * applied.
	 */
	private void applyDefaultScale()
	{		
		scaleX.set(90); 
		scaleY.set(90); 
		scaleZ.set(90);
		barWidth.set(60);
		rotate.set(false);
	}
	
	/**
	 * After the superclass makes the object editable, the visible x, y, width and height become
	 * 10, 30, 375 and 285 converted units. These are the same numbers as X_DEF, Y_DEF, WIDTH_DEF
	 * and HEIGHT_DEF.
	 */
	public void setEditable()
	{
		super.setEditable();
		
		x.setUnitValue(JRObjectTemplate.convertSize(10));
		y.setUnitValue(JRObjectTemplate.convertSize(30));
		width.setUnitValue(JRObjectTemplate.convertSize(375));
		height.setUnitValue(JRObjectTemplate.convertSize(285));
	}
	
	/**
	 * Static map from property name to a fixed integer index, shared by all instances and returned
	 * by getIndecialMap. The indices run from 0 to 592, one entry per line below. The keys include
	 * every name created in init plus many longer nested names and general object, CSS and layout
	 * names not created in this class.
	 */
	private final static HashMap propertyIndexMap = new HashMap(590);
	/**
	 * Static table of the fixed groups, filled once below and returned by getPropGrpsDesc.
	 */
	private final static HashVector propertyGroups;

	/**
	 * Runs once when the class loads, before any instance can call getIndecialMap or
	 * getPropGrpsDesc.
	 */
	static
	{
		propertyIndexMap.put("GaugeNormalColor", new Integer(0));
		propertyIndexMap.put("AxisYLabelTextPatternTransparency", new Integer(1));
		propertyIndexMap.put("MeanLineType", new Integer(2));
		propertyIndexMap.put("AxisY2LabelEveryNTickMarks", new Integer(3));
		propertyIndexMap.put("AxisXLabelTextPatternColor", new Integer(4));
		propertyIndexMap.put("AxisXShowTickMarkLabels", new Integer(5));
		// Of the groups built by definitionChanged, only the 3D CoordinatePaper group includes
		// this name.
		propertyIndexMap.put("Perspective", new Integer(6));
		propertyIndexMap.put("FloorFillPatternGradientStartColor", new Integer(7));
		propertyIndexMap.put("PaperBackgroundFillPatternImageLayout", new Integer(8));
		propertyIndexMap.put("WallFillPatternImageY", new Integer(9));
		propertyIndexMap.put("border-top-color", new Integer(10));
		propertyIndexMap.put("WallFillPatternImageX", new Integer(11));
		propertyIndexMap.put("AxisY2ShowGrid", new Integer(12));
		propertyIndexMap.put("HintTextPatternTextureBackColor", new Integer(13));
		propertyIndexMap.put("HintTextPenVariabledDash", new Integer(14));
		propertyIndexMap.put("AxisZLabelAxisGap", new Integer(15));
		propertyIndexMap.put("border-bottom-color", new Integer(16));
		propertyIndexMap.put("FloorBoundFillPatternType", new Integer(17));
		propertyIndexMap.put("AxisY2TickMarkPenVariabledDash", new Integer(18));
		propertyIndexMap.put("AxisY2LabelTextShearing", new Integer(19));
		propertyIndexMap.put("position", new Integer(20));
		propertyIndexMap.put("AxisXLabelTextSpecialEffect2", new Integer(21));
		propertyIndexMap.put("AxisXLabelTextSpecialEffect1", new Integer(22));
		propertyIndexMap.put("AxisZLabelTextShearing", new Integer(23));
		propertyIndexMap.put("HintTextFontName", new Integer(24));
		propertyIndexMap.put("AxisXLabelStartValue", new Integer(25));
		propertyIndexMap.put("RowIndex", new Integer(26));
		propertyIndexMap.put("FloorFillPatternImageHeight", new Integer(27));
		propertyIndexMap.put("AxisYLabelStartValue", new Integer(28));
		propertyIndexMap.put("AxisZTickMarkPenVariabledDash", new Integer(29));
		propertyIndexMap.put("AxisYNumOfTickMarks", new Integer(30));
		propertyIndexMap.put("AxisY2PenVariabledDash", new Integer(31));
		propertyIndexMap.put("AxisYTickMarkPenEndCaps", new Integer(32));
		propertyIndexMap.put("AxisXTickMarkPenTransparency", new Integer(33));
		propertyIndexMap.put("RightLine", new Integer(34));
		propertyIndexMap.put("AxisYPenThickness", new Integer(35));
		propertyIndexMap.put("AxisZLabelTextPatternGradientStartColor", new Integer(36));
		propertyIndexMap.put("HintTextShearing", new Integer(37));
		propertyIndexMap.put("LeftMargin", new Integer(38));
		propertyIndexMap.put("FillThreshold", new Integer(39));
		propertyIndexMap.put("AxisZLabelTextPatternGradientStyle", new Integer(40));
		propertyIndexMap.put("AxisY2LabelTextPatternGradientStyle", new Integer(41));
		propertyIndexMap.put("WallBoundFillPatternTextureStyle", new Integer(42));
		propertyIndexMap.put("FloorBorderPenColor", new Integer(43));
		propertyIndexMap.put("PaperBackgroundFillPatternGradientEndY", new Integer(44));
		propertyIndexMap.put("PaperBackgroundFillPatternGradientEndX", new Integer(45));
		propertyIndexMap.put("TopLine", new Integer(46));
		propertyIndexMap.put("ShowAxisZ", new Integer(47));
		propertyIndexMap.put("ShowAxisY", new Integer(48));
		propertyIndexMap.put("dataSet", new Integer(49));
		propertyIndexMap.put("ShowAxisX", new Integer(50));
		propertyIndexMap.put("ChildStyle", new Integer(51));
		propertyIndexMap.put("AxisY2GridPenTransparency", new Integer(52));
		propertyIndexMap.put("PaperBackgroundFillPatternType", new Integer(53));
		propertyIndexMap.put("WallFillPatternTextureStyle", new Integer(54));
		propertyIndexMap.put("RadarIsShowColumnName", new Integer(55));
		propertyIndexMap.put("AxisYLabelTextPenTransparency", new Integer(56));
		propertyIndexMap.put("FloorFillPatternTextureBackColor", new Integer(57));
		propertyIndexMap.put("AxisXPenTransparency", new Integer(58));
		propertyIndexMap.put("AxisYLabelAxisGap", new Integer(59));
		propertyIndexMap.put("AxisXLabelTextPatternTextureForeColor", new Integer(60));
		propertyIndexMap.put("AxisXLabelTextRotation", new Integer(61));
		propertyIndexMap.put("AxisYPenTransparency", new Integer(62));
		propertyIndexMap.put("RadarIsFill", new Integer(63));
		propertyIndexMap.put("AxisZLabelEveryNTickMarks", new Integer(64));
		propertyIndexMap.put("AxisZPenTransparency", new Integer(65));
		propertyIndexMap.put("Use3DEffect", new Integer(66));
		propertyIndexMap.put("PaperBackgroundFillPatternImageWidth", new Integer(67));
		propertyIndexMap.put("BottomLine", new Integer(68));
		propertyIndexMap.put("Name_", new Integer(69));
		propertyIndexMap.put("AxisYGridPenThickness", new Integer(70));
		propertyIndexMap.put("ContourPenEndCaps", new Integer(71));
		propertyIndexMap.put("AxisYTickMarkPenThickness", new Integer(72));
		propertyIndexMap.put("ShowMeanLine", new Integer(73));
		propertyIndexMap.put("AxisXLabelTextPenVariabledDash", new Integer(74));
		propertyIndexMap.put("WallFillPatternImageLayout", new Integer(75));
		propertyIndexMap.put("LineNodeStyle", new Integer(76));
		propertyIndexMap.put("GaugeBarPenStyle", new Integer(77));
		propertyIndexMap.put("GaugeBarPenEndCaps", new Integer(78));
		propertyIndexMap.put("RadarFillTransparence", new Integer(79));
		propertyIndexMap.put("FloorBoundFillPatternGradientEndColor", new Integer(80));
		propertyIndexMap.put("AxisZLabelTextPatternType", new Integer(81));
		propertyIndexMap.put("AxisXMaxValue", new Integer(82));
		propertyIndexMap.put("AngleZ", new Integer(83));
		propertyIndexMap.put("AngleY", new Integer(84));
		propertyIndexMap.put("AngleX", new Integer(85));
		propertyIndexMap.put("GaugeErrorValueMax", new Integer(86));
		propertyIndexMap.put("RTFID", new Integer(87));
		propertyIndexMap.put("AxisXTickMarkPenLineJoint", new Integer(88));
		propertyIndexMap.put("AxisXLabelTextPenStyle", new Integer(89));
		propertyIndexMap.put("FloorFillPatternGradientStyle", new Integer(90));
		propertyIndexMap.put("DisplayName", new Integer(91));
		propertyIndexMap.put("AxisXPenThickness", new Integer(92));
		propertyIndexMap.put("AxisY2TickMarkPenThickness", new Integer(93));
		// addHintGroup takes the hint style's word wrap out of the Hint group, though the name
		// stays indexed here.
		propertyIndexMap.put("HintTextWordWrap", new Integer(94));
		propertyIndexMap.put("ExportToXLS", new Integer(95));
		propertyIndexMap.put("AxisZGridPenLineJoint", new Integer(96));
		propertyIndexMap.put("AxisY2PenStyle", new Integer(97));
		propertyIndexMap.put("Width", new Integer(98));
		propertyIndexMap.put("PaperBackgroundBorderPenTransparency", new Integer(99));
		propertyIndexMap.put("GaugeBarLayout", new Integer(100));
		propertyIndexMap.put("GaugeDialStartAngle", new Integer(101));
		propertyIndexMap.put("HintTextPenOutlined", new Integer(102));
		propertyIndexMap.put("GaugeBarPenOutlined", new Integer(103));
		propertyIndexMap.put("ThresholdLineColor2", new Integer(104));
		propertyIndexMap.put("ColumnIndex", new Integer(105));
		propertyIndexMap.put("FloorBorderPenThickness", new Integer(106));
		propertyIndexMap.put("AxisZTickMarkType", new Integer(107));
		propertyIndexMap.put("AxisXLabelAxisGap", new Integer(108));
		propertyIndexMap.put("class", new Integer(109));
		propertyIndexMap.put("AxisYLabelTextPatternTextureBackColor", new Integer(110));
		propertyIndexMap.put("AxisZTickMarkPenStyle", new Integer(111));
		propertyIndexMap.put("AxisYLabelTextPatternGradientStartColor", new Integer(112));
		propertyIndexMap.put("AxisXTickMarkLength", new Integer(113));
		propertyIndexMap.put("AxisY2TickMarkPenColor", new Integer(114));
		propertyIndexMap.put("WallBoundFillPatternGradientStartColor", new Integer(115));
		propertyIndexMap.put("WallBoundFillPatternTextureForeColor", new Integer(116));
		propertyIndexMap.put("AxisYLabelTextFontStyle", new Integer(117));
		propertyIndexMap.put("ShadowColor", new Integer(118));
		propertyIndexMap.put("AxisY2LabelTextRotation", new Integer(119));
		propertyIndexMap.put("AxisZLabelTextRotation", new Integer(120));
		propertyIndexMap.put("AxisYLabelTextFontName", new Integer(121));
		propertyIndexMap.put("FloorFillPatternImageY", new Integer(122));
		propertyIndexMap.put("FloorFillPatternImageX", new Integer(123));
		propertyIndexMap.put("PaperBackgroundFillPatternTextureBackColor", new Integer(124));
		propertyIndexMap.put("AnchorDispValue", new Integer(125));
		propertyIndexMap.put("WallBoundFillPatternGradientEndY", new Integer(126));
		propertyIndexMap.put("AxisYGridPenTransparency", new Integer(127));
		propertyIndexMap.put("WallBoundFillPatternGradientEndX", new Integer(128));
		propertyIndexMap.put("AxisY2LabelTextPatternGradientStartY", new Integer(129));
		propertyIndexMap.put("AxisY2LabelTextPatternGradientStartX", new Integer(130));
		propertyIndexMap.put("ThresholdLineStyle", new Integer(131));
		propertyIndexMap.put("GaugeDialLineArrowStyle", new Integer(132));
		propertyIndexMap.put("AxisYLabelTextShearing", new Integer(133));
		propertyIndexMap.put("WallFillPatternGradientEndY", new Integer(134));
		propertyIndexMap.put("WallFillPatternGradientEndX", new Integer(135));
		propertyIndexMap.put("AxisZNumOfLabels", new Integer(136));
		propertyIndexMap.put("PaperBackgroundBorderPenColor", new Integer(137));
		propertyIndexMap.put("AxisY2LabelTextUnderline", new Integer(138));
		propertyIndexMap.put("AxisXGridPenThickness", new Integer(139));
		propertyIndexMap.put("AxisY2LabelTextPenStyle", new Integer(140));
		propertyIndexMap.put("HintTextPatternColor", new Integer(141));
		propertyIndexMap.put("AxisZLabelTextPenStyle", new Integer(142));
		propertyIndexMap.put("ContourPenThickness", new Integer(143));
		propertyIndexMap.put("FloorBorderPenVariabledDash", new Integer(144));
		propertyIndexMap.put("GaugeBarPenThickness", new Integer(145));
		propertyIndexMap.put("AxisZTickMarkPenThickness", new Integer(146));
		propertyIndexMap.put("WallBorderPenOutlined", new Integer(147));
		propertyIndexMap.put("WallBoundFillPatternType", new Integer(148));
		propertyIndexMap.put("border-right-width", new Integer(149));
		propertyIndexMap.put("AxisXLabelTextPatternGradientEndColor", new Integer(150));
		propertyIndexMap.put("TOCAnchor", new Integer(151));
		propertyIndexMap.put("ShowFloor", new Integer(152));
		propertyIndexMap.put("PaperBackgroundTop", new Integer(153));
		propertyIndexMap.put("PaperBackgroundBorderPenLineJoint", new Integer(154));
		propertyIndexMap.put("AxisYTickMarkPenVariabledDash", new Integer(155));
		propertyIndexMap.put("AxisYTickMarkLength", new Integer(156));
		propertyIndexMap.put("ReversePaintingOrder", new Integer(157));
		propertyIndexMap.put("PaperBackgroundFillPatternTransparency", new Integer(158));
		propertyIndexMap.put("AxisYTickMarkPenLineJoint", new Integer(159));
		propertyIndexMap.put("SuppressZeroLabel", new Integer(160));
		propertyIndexMap.put("WallBorderPenThickness", new Integer(161));
		propertyIndexMap.put("AxisXPenOutlined", new Integer(162));
		propertyIndexMap.put("AxisXLabelTextPenThickness", new Integer(163));
		propertyIndexMap.put("AxisYPenEndCaps", new Integer(164));
		propertyIndexMap.put("AxisXLabelTextPatternTextureStyle", new Integer(165));
		propertyIndexMap.put("AxisY2GridPenColor", new Integer(166));
		propertyIndexMap.put("UseDropline", new Integer(167));
		propertyIndexMap.put("Interactive", new Integer(168));
		propertyIndexMap.put("GaugeBarPenVariabledDash", new Integer(169));
		propertyIndexMap.put("AxisY2PenThickness", new Integer(170));
		propertyIndexMap.put("PaperBackgroundLeft", new Integer(171));
		propertyIndexMap.put("ShowPieName", new Integer(172));
		propertyIndexMap.put("AxisZPenOutlined", new Integer(173));
		propertyIndexMap.put("PaperBackgroundBorderStyle", new Integer(174));
		propertyIndexMap.put("AxisYPenStyle", new Integer(175));
		propertyIndexMap.put("AxisZTickMarkPenEndCaps", new Integer(176));
		propertyIndexMap.put("padding-top", new Integer(177));
		propertyIndexMap.put("AxisYGridPenOutlined", new Integer(178));
		propertyIndexMap.put("AxisXLabelTextPenTransparency", new Integer(179));
		propertyIndexMap.put("AxisZGridPenOutlined", new Integer(180));
		propertyIndexMap.put("AxisXTickMarkPenEndCaps", new Integer(181));
		propertyIndexMap.put("AxisYTickMarkPenStyle", new Integer(182));
		propertyIndexMap.put("AxisYLabelTextWordWrap", new Integer(183));
		propertyIndexMap.put("FloorBoundFillPatternTextureStyle", new Integer(184));
		propertyIndexMap.put("AxisY2LabelTextPenLineJoint", new Integer(185));
		propertyIndexMap.put("WallFillPatternGradientStyle", new Integer(186));
		propertyIndexMap.put("AxisY2LabelTextPenOutlined", new Integer(187));
		propertyIndexMap.put("WallFillPatternColor", new Integer(188));
		propertyIndexMap.put("AxisY2LabelAxisGap", new Integer(189));
		propertyIndexMap.put("HintTextPenTransparency", new Integer(190));
		propertyIndexMap.put("AxisXPlacement", new Integer(191));
		propertyIndexMap.put("AxisY2GridPenEndCaps", new Integer(192));
		propertyIndexMap.put("PaperBackgroundFillPatternImageY", new Integer(193));
		propertyIndexMap.put("PaperBackgroundFillPatternImageX", new Integer(194));
		propertyIndexMap.put("Shadow", new Integer(195));
		propertyIndexMap.put("AxisY2NumOfLabels", new Integer(196));
		propertyIndexMap.put("PaperBackgroundFillPatternColor", new Integer(197));
		propertyIndexMap.put("RunTimeInstName", new Integer(198));
		propertyIndexMap.put("WallBorderPenColor", new Integer(199));
		propertyIndexMap.put("AxisXGridPenVariabledDash", new Integer(200));
		propertyIndexMap.put("ExportToCSV", new Integer(201));
		propertyIndexMap.put("AxisXShowGrid", new Integer(202));
		propertyIndexMap.put("AxisZTickMarkLength", new Integer(203));
		propertyIndexMap.put("AxisZPenColor", new Integer(204));
		// The name init gives to the spiGap field.
		propertyIndexMap.put("PieGap", new Integer(205));
		propertyIndexMap.put("FloorBoundFillPatternTextureBackColor", new Integer(206));
		propertyIndexMap.put("AxisY2MinorTickMarkLength", new Integer(207));
		propertyIndexMap.put("HintTextPatternType", new Integer(208));
		propertyIndexMap.put("AxisYLabelTextPenVariabledDash", new Integer(209));
		propertyIndexMap.put("WallBoundFillPatternGradientEndColor", new Integer(210));
		propertyIndexMap.put("FloorFillPatternType", new Integer(211));
		propertyIndexMap.put("AxisY2MaxValue", new Integer(212));
		propertyIndexMap.put("ExternalCSSClassValue", new Integer(213));
		propertyIndexMap.put("HintTextPatternGradientStartY", new Integer(214));
		propertyIndexMap.put("HintTextPatternGradientStartX", new Integer(215));
		propertyIndexMap.put("WallFillPatternImageWidth", new Integer(216));
		propertyIndexMap.put("AxisYLabelTextPenLineJoint", new Integer(217));
		propertyIndexMap.put("AxisZLabelTextPenEndCaps", new Integer(218));
		propertyIndexMap.put("HintTextPatternGradientStartColor", new Integer(219));
		propertyIndexMap.put("border-right-color", new Integer(220));
		propertyIndexMap.put("TopMargin", new Integer(221));
		propertyIndexMap.put("AxisY2IsBestEffort", new Integer(222));
		propertyIndexMap.put("ShowThresholdLine2", new Integer(223));
		propertyIndexMap.put("Height", new Integer(224));
		propertyIndexMap.put("ContourPenColor", new Integer(225));
		propertyIndexMap.put("AxisXLabelEveryNTickMarks", new Integer(226));
		propertyIndexMap.put("PaperBackgroundBorderPenVariabledDash", new Integer(227));
		propertyIndexMap.put("AxisY2PenOutlined", new Integer(228));
		propertyIndexMap.put("AxisXLabelTextFontName", new Integer(229));
		propertyIndexMap.put("PaperBackgroundFillPatternGradientStartY", new Integer(230));
		propertyIndexMap.put("ContourPenVariabledDash", new Integer(231));
		propertyIndexMap.put("PaperBackgroundFillPatternGradientStartX", new Integer(232));
		propertyIndexMap.put("FloorBorderPenStyle", new Integer(233));
		propertyIndexMap.put("AxisZTickMarkPenOutlined", new Integer(234));
		propertyIndexMap.put("ContourPenLineJoint", new Integer(235));
		propertyIndexMap.put("HintTextUnderline", new Integer(236));
		propertyIndexMap.put("AxisXLabelTextPenEndCaps", new Integer(237));
		propertyIndexMap.put("WallBoundFillPatternTransparency", new Integer(238));
		propertyIndexMap.put("AxisZTickMarkPenLineJoint", new Integer(239));
		propertyIndexMap.put("AxisY2LabelTextPenTransparency", new Integer(240));
		propertyIndexMap.put("GaugeDialOuterInnerGap", new Integer(241));
		propertyIndexMap.put("UseDepth", new Integer(242));
		propertyIndexMap.put("ThresholdValue", new Integer(243));
		propertyIndexMap.put("AxisXLabelTextPatternGradientEndY", new Integer(244));
		propertyIndexMap.put("AxisXLabelTextPatternGradientEndX", new Integer(245));
		propertyIndexMap.put("AxisZLabelTextPatternTransparency", new Integer(246));
		propertyIndexMap.put("WallFillPatternTransparency", new Integer(247));
		propertyIndexMap.put("FloorFillPatternImageLayout", new Integer(248));
		propertyIndexMap.put("FloorFillPatternGradientEndColor", new Integer(249));
		propertyIndexMap.put("WallFillPatternGradientEndColor", new Integer(250));
		propertyIndexMap.put("AxisY2LabelTextPatternColor", new Integer(251));
		propertyIndexMap.put("RadiusRange", new Integer(252));
		propertyIndexMap.put("HintTextFontSize", new Integer(253));
		propertyIndexMap.put("AxisYLabelTextStrikethrough", new Integer(254));
		propertyIndexMap.put("GaugeNormalValueMin", new Integer(255));
		propertyIndexMap.put("AxisY2LabelTextPatternTextureForeColor", new Integer(256));
		propertyIndexMap.put("AxisXTickMarkPenOutlined", new Integer(257));
		propertyIndexMap.put("AxisY2PenLineJoint", new Integer(258));
		propertyIndexMap.put("AxisXPenVariabledDash", new Integer(259));
		propertyIndexMap.put("FloorBorderPenOutlined", new Integer(260));
		propertyIndexMap.put("FloorBoundFillPatternGradientEndY", new Integer(261));
		propertyIndexMap.put("FloorBoundFillPatternGradientEndX", new Integer(262));
		propertyIndexMap.put("AxisXLabelTextStrikethrough", new Integer(263));
		propertyIndexMap.put("dataInherit", new Integer(264));
		propertyIndexMap.put("AxisZGridPenColor", new Integer(265));
		propertyIndexMap.put("AxisXUseLabelStartValue", new Integer(266));
		propertyIndexMap.put("AxisYNumOfLabels", new Integer(267));
		propertyIndexMap.put("PaperBackgroundBorderPenEndCaps", new Integer(268));
		propertyIndexMap.put("ContourPenTransparency", new Integer(269));
		propertyIndexMap.put("padding-left", new Integer(270));
		propertyIndexMap.put("AxisY2GridPenOutlined", new Integer(271));
		propertyIndexMap.put("AxisXLabelTextPatternTextureBackColor", new Integer(272));
		propertyIndexMap.put("AxisXTickMarkPenVariabledDash", new Integer(273));
		propertyIndexMap.put("AxisYGridPenVariabledDash", new Integer(274));
		propertyIndexMap.put("AxisYMinorTickMarkLength", new Integer(275));
		propertyIndexMap.put("AxisY2GridPenLineJoint", new Integer(276));
		propertyIndexMap.put("AxisY2TickMarkType", new Integer(277));
		propertyIndexMap.put("AxisXIncrement", new Integer(278));
		propertyIndexMap.put("PaperBackgroundRight", new Integer(279));
		propertyIndexMap.put("AxisYLabelTextPatternColor", new Integer(280));
		propertyIndexMap.put("AxisY2LabelTextFontName", new Integer(281));
		propertyIndexMap.put("AxisY2LabelTextFontStyle", new Integer(282));
		propertyIndexMap.put("BorderWidth", new Integer(283));
		propertyIndexMap.put("AxisZLabelTextFontName", new Integer(284));
		propertyIndexMap.put("WallBorderPenVariabledDash", new Integer(285));
		propertyIndexMap.put("HintTextPenColor", new Integer(286));
		propertyIndexMap.put("AxisXLabelTextWordWrap", new Integer(287));
		propertyIndexMap.put("refMode", new Integer(288));
		propertyIndexMap.put("StyleName", new Integer(289));
		propertyIndexMap.put("AxisYMaxValue", new Integer(290));
		propertyIndexMap.put("UDOName", new Integer(291));
		propertyIndexMap.put("AxisY2LabelTextPatternType", new Integer(292));
		propertyIndexMap.put("FloorFillPatternTransparency", new Integer(293));
		propertyIndexMap.put("ShowTips", new Integer(294));
		propertyIndexMap.put("AxisY2TickMarkPenStyle", new Integer(295));
		propertyIndexMap.put("GraphPosition", new Integer(296));
		propertyIndexMap.put("AxisYLabelEveryNTickMarks", new Integer(297));
		propertyIndexMap.put("AxisYPenOutlined", new Integer(298));
		propertyIndexMap.put("AxisZShowGrid", new Integer(299));
		propertyIndexMap.put("AxisY2ShowTickMarkLabels", new Integer(300));
		propertyIndexMap.put("AxisXTickMarkPenThickness", new Integer(301));
		propertyIndexMap.put("AxisYGridPenColor", new Integer(302));
		propertyIndexMap.put("AxisY2Increment", new Integer(303));
		propertyIndexMap.put("ShowWall", new Integer(304));
		propertyIndexMap.put("AxisZIsBestEffort", new Integer(305));
		propertyIndexMap.put("PaperBackgroundBorderPenStyle", new Integer(306));
		propertyIndexMap.put("ValueLabelType", new Integer(307));
		propertyIndexMap.put("BarDepth", new Integer(308));
		propertyIndexMap.put("AxisXLabelTextPatternGradientStyle", new Integer(309));
		propertyIndexMap.put("AxisZLabelTextPatternTextureForeColor", new Integer(310));
		propertyIndexMap.put("PaperBackgroundBorderPenOutlined", new Integer(311));
		propertyIndexMap.put("AxisZLabelTextPatternTextureStyle", new Integer(312));
		propertyIndexMap.put("HintTextSpecialEffect2", new Integer(313));
		propertyIndexMap.put("HintTextSpecialEffect1", new Integer(314));
		propertyIndexMap.put("WallBoundFillPatternTextureBackColor", new Integer(315));
		propertyIndexMap.put("FillTransparent", new Integer(316));
		propertyIndexMap.put("AxisXMinValue", new Integer(317));
		propertyIndexMap.put("AxisZLabelTextPatternGradientStartY", new Integer(318));
		propertyIndexMap.put("PaperBackgroundFillPatternImageFile", new Integer(319));
		propertyIndexMap.put("AxisZLabelTextPatternGradientStartX", new Integer(320));
		propertyIndexMap.put("AxisY2NumOfTickMarks", new Integer(321));
		propertyIndexMap.put("AxisXTickMarkPenColor", new Integer(322));
		propertyIndexMap.put("AxisZLabelTextPenVariabledDash", new Integer(323));
		propertyIndexMap.put("GaugeErrorColor", new Integer(324));
		propertyIndexMap.put("AxisY2LabelTextWordWrap", new Integer(325));
		propertyIndexMap.put("AxisY2LabelTextPatternGradientEndColor", new Integer(326));
		propertyIndexMap.put("HintTextPenLineJoint", new Integer(327));
		propertyIndexMap.put("FloorFillPatternImageFile", new Integer(328));
		propertyIndexMap.put("Style", new Integer(329));
		propertyIndexMap.put("AxisZLabelTextWordWrap", new Integer(330));
		propertyIndexMap.put("AxisYLabelTextFontSize", new Integer(331));
		propertyIndexMap.put("margin-left", new Integer(332));
		propertyIndexMap.put("AxisY2GridPenStyle", new Integer(333));
		propertyIndexMap.put("FloorBoundFillPatternColor", new Integer(334));
		propertyIndexMap.put("AxisZGridPenVariabledDash", new Integer(335));
		propertyIndexMap.put("AxisXLabelTextPatternTransparency", new Integer(336));
		propertyIndexMap.put("GaugeNormalValueMax", new Integer(337));
		propertyIndexMap.put("AxisXGridPenColor", new Integer(338));
		propertyIndexMap.put("BorderColor", new Integer(339));
		propertyIndexMap.put("Background", new Integer(340));
		propertyIndexMap.put("AxisZPenLineJoint", new Integer(341));
		propertyIndexMap.put("ThresholdValue2", new Integer(342));
		// Indexed, although none of the groups built by definitionChanged includes it.
		propertyIndexMap.put("RotationMatrix", new Integer(343));
		propertyIndexMap.put("AxisXPenColor", new Integer(344));
		propertyIndexMap.put("AxisYIsBestEffort", new Integer(345));
		propertyIndexMap.put("id", new Integer(346));
		propertyIndexMap.put("AxisXLabelTextPatternGradientStartY", new Integer(347));
		propertyIndexMap.put("margin-top", new Integer(348));
		propertyIndexMap.put("AxisXLabelTextPatternGradientStartX", new Integer(349));
		propertyIndexMap.put("display", new Integer(350));
		propertyIndexMap.put("FloorBoundFillPatternTransparency", new Integer(351));
		propertyIndexMap.put("StockUpBarColor", new Integer(352));
		propertyIndexMap.put("FloorFillPatternImageWidth", new Integer(353));
		propertyIndexMap.put("WallFillPatternTextureBackColor", new Integer(354));
		propertyIndexMap.put("GaugeDialLineStyle", new Integer(355));
		propertyIndexMap.put("FloorFillPatternTextureStyle", new Integer(356));
		propertyIndexMap.put("PaperBackgroundBorderPenThickness", new Integer(357));
		propertyIndexMap.put("AxisYLabelTextPenColor", new Integer(358));
		propertyIndexMap.put("WallBorderPenStyle", new Integer(359));
		propertyIndexMap.put("ValueLabelPositionList", new Integer(360));
		propertyIndexMap.put("AxisZPenStyle", new Integer(361));
		propertyIndexMap.put("HintTextFontStyle", new Integer(362));
		propertyIndexMap.put("GaugeDialCurveIsFill", new Integer(363));
		propertyIndexMap.put("ObjectIndex", new Integer(364));
		propertyIndexMap.put("AxisY2LabelTextPenVariabledDash", new Integer(365));
		propertyIndexMap.put("PaperBackgroundFillPatternImageHeight", new Integer(366));
		propertyIndexMap.put("Suppressed", new Integer(367));
		propertyIndexMap.put("VerticalMargin", new Integer(368));
		propertyIndexMap.put("AxisY2LabelTextPatternTextureStyle", new Integer(369));
		propertyIndexMap.put("HintTextPatternTextureForeColor", new Integer(370));
		propertyIndexMap.put("PaperBackgroundBottom", new Integer(371));
		propertyIndexMap.put("AxisY2LabelTextSpecialEffect2", new Integer(372));
		propertyIndexMap.put("AxisY2LabelTextSpecialEffect1", new Integer(373));
		propertyIndexMap.put("WallFillPatternType", new Integer(374));
		propertyIndexMap.put("HintTextPatternTextureStyle", new Integer(375));
		propertyIndexMap.put("AxisYUseLabelStartValue", new Integer(376));
		propertyIndexMap.put("AxisZLabelTextPenThickness", new Integer(377));
		propertyIndexMap.put("FloorBorderPenTransparency", new Integer(378));
		propertyIndexMap.put("WallBoundFillPatternGradientStyle", new Integer(379));
		propertyIndexMap.put("RightMargin", new Integer(380));
		propertyIndexMap.put("AxisXNumOfLabels", new Integer(381));
		propertyIndexMap.put("RecordLocation", new Integer(382));
		propertyIndexMap.put("AxisYPenLineJoint", new Integer(383));
		propertyIndexMap.put("AxisYLabelTextPatternTextureStyle", new Integer(384));
		propertyIndexMap.put("AxisY2TickMarkPenTransparency", new Integer(385));
		propertyIndexMap.put("GaugeBarPenTransparency", new Integer(386));
		propertyIndexMap.put("AxisZLabelTextPatternGradientEndY", new Integer(387));
		propertyIndexMap.put("AxisXLabelTextPenOutlined", new Integer(388));
		propertyIndexMap.put("AxisZLabelTextPatternGradientEndX", new Integer(389));
		propertyIndexMap.put("LineNodeWidth", new Integer(390));
		propertyIndexMap.put("AxisY2LabelTextPenThickness", new Integer(391));
		propertyIndexMap.put("AxisYShowGrid", new Integer(392));
		propertyIndexMap.put("ContourPenStyle", new Integer(393));
		propertyIndexMap.put("AxisXIsBestEffort", new Integer(394));
		propertyIndexMap.put("AxisZGridPenTransparency", new Integer(395));
		propertyIndexMap.put("AxisZLabelTextPatternGradientEndColor", new Integer(396));
		propertyIndexMap.put("FloorFillPatternColor", new Integer(397));
		propertyIndexMap.put("AxisYMinorTickMarkType", new Integer(398));
		propertyIndexMap.put("UDORenderName", new Integer(399));
		propertyIndexMap.put("GaugeAlertValueMin", new Integer(400));
		propertyIndexMap.put("FloorBoundFillPatternGradientStartColor", new Integer(401));
		propertyIndexMap.put("AxisZLabelTextUnderline", new Integer(402));
		propertyIndexMap.put("ShowThresholdLine", new Integer(403));
		propertyIndexMap.put("margin-right", new Integer(404));
		propertyIndexMap.put("AxisXLabelTextUnderline", new Integer(405));
		propertyIndexMap.put("AxisYTickMarkType", new Integer(406));
		propertyIndexMap.put("Contour", new Integer(407));
		propertyIndexMap.put("LineNodeHeight", new Integer(408));
		propertyIndexMap.put("AxisYGridPenLineJoint", new Integer(409));
		propertyIndexMap.put("HintTextStrikethrough", new Integer(410));
		propertyIndexMap.put("AxisXGridPenTransparency", new Integer(411));
		propertyIndexMap.put("AxisZLabelTextSpecialEffect2", new Integer(412));
		propertyIndexMap.put("Alignment", new Integer(413));
		propertyIndexMap.put("AxisZLabelTextSpecialEffect1", new Integer(414));
		propertyIndexMap.put("FloorFillPatternTextureForeColor", new Integer(415));
		propertyIndexMap.put("WallFillPatternTextureForeColor", new Integer(416));
		propertyIndexMap.put("AxisZPenVariabledDash", new Integer(417));
		propertyIndexMap.put("FloorBoundFillPatternGradientStyle", new Integer(418));
		propertyIndexMap.put("AxisXGridPenEndCaps", new Integer(419));
		propertyIndexMap.put("AxisZPenEndCaps", new Integer(420));
		propertyIndexMap.put("AxisYLabelTextPenThickness", new Integer(421));
		propertyIndexMap.put("padding-bottom", new Integer(422));
		propertyIndexMap.put("z-order", new Integer(423));
		propertyIndexMap.put("AxisY2LabelTextStrikethrough", new Integer(424));
		propertyIndexMap.put("border-left-width", new Integer(425));
		propertyIndexMap.put("AxisZPlacement", new Integer(426));
		propertyIndexMap.put("UDOResultName", new Integer(427));
		propertyIndexMap.put("AxisXGridPenOutlined", new Integer(428));
		propertyIndexMap.put("StockDownBarColor", new Integer(429));
		propertyIndexMap.put("AxisY2LabelTextPenEndCaps", new Integer(430));
		propertyIndexMap.put("AxisZTickMarkPenTransparency", new Integer(431));
		propertyIndexMap.put("AxisZGridPenStyle", new Integer(432));
		propertyIndexMap.put("AxisXPenLineJoint", new Integer(433));
		propertyIndexMap.put("AxisY2LabelStartValue", new Integer(434));
		propertyIndexMap.put("AxisY2TickMarkPenLineJoint", new Integer(435));
		propertyIndexMap.put("WebStyleName", new Integer(436));
		propertyIndexMap.put("WallFillPatternImageHeight", new Integer(437));
		propertyIndexMap.put("HintTextRotation", new Integer(438));
		propertyIndexMap.put("AxisYPlacement", new Integer(439));
		propertyIndexMap.put("AxisXLabelTextFontSize", new Integer(440));
		propertyIndexMap.put("AxisXLabelTextPatternGradientStartColor", new Integer(441));
		propertyIndexMap.put("AxisYShowTickMarkLabels", new Integer(442));
		propertyIndexMap.put("AxisY2TickMarkLength", new Integer(443));
		propertyIndexMap.put("FloorFillPatternGradientEndY", new Integer(444));
		propertyIndexMap.put("FloorFillPatternGradientEndX", new Integer(445));
		propertyIndexMap.put("PaperBackgroundFillPatternGradientStartColor", new Integer(446));
		propertyIndexMap.put("LineThickness", new Integer(447));
		propertyIndexMap.put("WallBoundFillPatternColor", new Integer(448));
		propertyIndexMap.put("AxisY2MinValue", new Integer(449));
		propertyIndexMap.put("VaryColorByValues", new Integer(450));
		propertyIndexMap.put("AxisY2TickMarkPenOutlined", new Integer(451));
		propertyIndexMap.put("AxisY2LabelTextPatternTextureBackColor", new Integer(452));
		// The name init gives to the rotate field.
		propertyIndexMap.put("RotationMode", new Integer(453));
		propertyIndexMap.put("ExportToDHTML", new Integer(454));
		propertyIndexMap.put("FloorBorderPenLineJoint", new Integer(455));
		propertyIndexMap.put("AxisY2LabelTextPatternGradientEndY", new Integer(456));
		propertyIndexMap.put("StockLineColor", new Integer(457));
		propertyIndexMap.put("AxisY2LabelTextPatternGradientEndX", new Integer(458));
		propertyIndexMap.put("HintTextPenStyle", new Integer(459));
		propertyIndexMap.put("ContourPenOutlined", new Integer(460));
		propertyIndexMap.put("AxisXTickMarkType", new Integer(461));
		propertyIndexMap.put("HintTextPenEndCaps", new Integer(462));
		propertyIndexMap.put("WallFillPatternImageFile", new Integer(463));
		propertyIndexMap.put("BarGap", new Integer(464));
		propertyIndexMap.put("HintTextPatternGradientEndY", new Integer(465));
		propertyIndexMap.put("HintTextPatternGradientEndX", new Integer(466));
		propertyIndexMap.put("AxisY2PenTransparency", new Integer(467));
		propertyIndexMap.put("AxisY2TickMarkPenEndCaps", new Integer(468));
		propertyIndexMap.put("AxisXPenEndCaps", new Integer(469));
		propertyIndexMap.put("AxisYLabelTextPatternGradientStyle", new Integer(470));
		propertyIndexMap.put("HintTextPatternGradientEndColor", new Integer(471));
		propertyIndexMap.put("AxisYGridPenEndCaps", new Integer(472));
		propertyIndexMap.put("GaugeBarPenColor", new Integer(473));
		propertyIndexMap.put("RadarArrowStyle", new Integer(474));
		propertyIndexMap.put("AxisYLabelTextPatternGradientEndY", new Integer(475));
		propertyIndexMap.put("AxisYLabelTextPatternGradientEndX", new Integer(476));
		propertyIndexMap.put("WallFillPatternGradientStartY", new Integer(477));
		propertyIndexMap.put("AxisYLabelTextPenOutlined", new Integer(478));
		propertyIndexMap.put("WallFillPatternGradientStartX", new Integer(479));
		propertyIndexMap.put("AxisXLabelTextPenColor", new Integer(480));
		propertyIndexMap.put("AxisYLabelTextPatternTextureForeColor", new Integer(481));
		propertyIndexMap.put("AxisZLabelTextPenLineJoint", new Integer(482));
		// The name init gives to the horizonMargin field.
		propertyIndexMap.put("HorizontalMargin", new Integer(483));
		propertyIndexMap.put("FloorBorderPenEndCaps", new Integer(484));
		propertyIndexMap.put("SuppressedIfNoRecords", new Integer(485));
		propertyIndexMap.put("AxisYGridPenStyle", new Integer(486));
		propertyIndexMap.put("AxisY2PenColor", new Integer(487));
		propertyIndexMap.put("LeftLine", new Integer(488));
		propertyIndexMap.put("AxisXGridPenLineJoint", new Integer(489));
		propertyIndexMap.put("clear", new Integer(490));
		propertyIndexMap.put("PaperBackgroundFillPatternTextureForeColor", new Integer(491));
		propertyIndexMap.put("padding-right", new Integer(492));
		propertyIndexMap.put("GaugeDialCurveStyle", new Integer(493));
		propertyIndexMap.put("AxisY2GridPenThickness", new Integer(494));
		propertyIndexMap.put("AxisYPenVariabledDash", new Integer(495));
		propertyIndexMap.put("AxisYLabelTextPatternGradientStartY", new Integer(496));
		propertyIndexMap.put("AxisY2LabelTextFontSize", new Integer(497));
		propertyIndexMap.put("AxisYLabelTextPatternGradientStartX", new Integer(498));
		propertyIndexMap.put("GaugeBarPenLineJoint", new Integer(499));
		propertyIndexMap.put("AxisZLabelTextFontSize", new Integer(500));
		propertyIndexMap.put("border-left-color", new Integer(501));
		propertyIndexMap.put("WebStyleGroup", new Integer(502));
		propertyIndexMap.put("WallBorderPenTransparency", new Integer(503));
		propertyIndexMap.put("AxisXLabelTextPatternType", new Integer(504));
		propertyIndexMap.put("FillThreshold2", new Integer(505));
		propertyIndexMap.put("AxisZTickMarkPenColor", new Integer(506));
		propertyIndexMap.put("FloorFillPatternGradientStartY", new Integer(507));
		propertyIndexMap.put("AxisZLabelTextStrikethrough", new Integer(508));
		propertyIndexMap.put("GaugeAlertValueMax", new Integer(509));
		propertyIndexMap.put("FloorFillPatternGradientStartX", new Integer(510));
		propertyIndexMap.put("BarDepthDirection", new Integer(511));
		propertyIndexMap.put("AxisYLabelTextPenEndCaps", new Integer(512));
		propertyIndexMap.put("AxisZGridPenEndCaps", new Integer(513));
		propertyIndexMap.put("AxisXTickMarkPenStyle", new Integer(514));
		propertyIndexMap.put("AxisYLabelTextSpecialEffect2", new Integer(515));
		propertyIndexMap.put("AxisXMinorTickMarkType", new Integer(516));
		propertyIndexMap.put("AxisYLabelTextSpecialEffect1", new Integer(517));
		propertyIndexMap.put("float", new Integer(518));
		propertyIndexMap.put("margin-bottom", new Integer(519));
		propertyIndexMap.put("WallBorderPenLineJoint", new Integer(520));
		propertyIndexMap.put("PaperBackgroundFillPatternGradientStyle", new Integer(521));
		propertyIndexMap.put("AxisXLabelTextPenLineJoint", new Integer(522));
		propertyIndexMap.put("AxisZLabelTextPenTransparency", new Integer(523));
		propertyIndexMap.put("MeanLineColor", new Integer(524));
		propertyIndexMap.put("AxisY2PenEndCaps", new Integer(525));
		propertyIndexMap.put("border-top-width", new Integer(526));
		propertyIndexMap.put("BarWidth", new Integer(527));
		propertyIndexMap.put("ThresholdLineColor", new Integer(528));
		propertyIndexMap.put("AxisY2Placement", new Integer(529));
		propertyIndexMap.put("AxisZLabelTextPatternTextureBackColor", new Integer(530));
		propertyIndexMap.put("AxisYTickMarkPenTransparency", new Integer(531));
		propertyIndexMap.put("border-bottom-width", new Integer(532));
		propertyIndexMap.put("AxisXGridPenStyle", new Integer(533));
		propertyIndexMap.put("AxisYTickMarkPenOutlined", new Integer(534));
		propertyIndexMap.put("BottomMargin", new Integer(535));
		propertyIndexMap.put("AxisY2LabelTextPenColor", new Integer(536));
		propertyIndexMap.put("AxisYLabelTextRotation", new Integer(537));
		propertyIndexMap.put("AxisYIncrement", new Integer(538));
		propertyIndexMap.put("AxisZLabelTextPenColor", new Integer(539));
		propertyIndexMap.put("AxisYMinValue", new Integer(540));
		propertyIndexMap.put("AxisXPenStyle", new Integer(541));
		propertyIndexMap.put("Y", new Integer(542));
		propertyIndexMap.put("MeanLineNodeStyle", new Integer(543));
		propertyIndexMap.put("X", new Integer(544));
		propertyIndexMap.put("AxisXLabelTextShearing", new Integer(545));
		propertyIndexMap.put("GaugeAlertColor", new Integer(546));
		propertyIndexMap.put("AxisZLabelTextPatternColor", new Integer(547));
		propertyIndexMap.put("PaperBackgroundFillPatternTextureStyle", new Integer(548));
		propertyIndexMap.put("AxisYLabelTextUnderline", new Integer(549));
		propertyIndexMap.put("WallFillPatternGradientStartColor", new Integer(550));
		propertyIndexMap.put("AxisZMinorTickMarkLength", new Integer(551));
		propertyIndexMap.put("AxisZLabelTextPenOutlined", new Integer(552));
		propertyIndexMap.put("AxisYLabelTextPenStyle", new Integer(553));
		propertyIndexMap.put("HintTextPatternGradientStyle", new Integer(554));
		propertyIndexMap.put("AxisY2GridPenVariabledDash", new Integer(555));
		propertyIndexMap.put("FloorBoundFillPatternGradientStartY", new Integer(556));
		propertyIndexMap.put("FloorBoundFillPatternGradientStartX", new Integer(557));
		propertyIndexMap.put("AxisY2UseLabelStartValue", new Integer(558));
		propertyIndexMap.put("AxisZLabelTextFontStyle", new Integer(559));
		propertyIndexMap.put("ShadowContents", new Integer(560));
		propertyIndexMap.put("ShowAxisY2", new Integer(561));
		propertyIndexMap.put("HintTextPenThickness", new Integer(562));
		propertyIndexMap.put("GaugeErrorValueMin", new Integer(563));
		propertyIndexMap.put("Invisible", new Integer(564));
		propertyIndexMap.put("AxisXLabelTextFontStyle", new Integer(565));
		propertyIndexMap.put("AxisYLabelTextPatternGradientEndColor", new Integer(566));
		propertyIndexMap.put("GaugeDialStopAngle", new Integer(567));
		propertyIndexMap.put("AxisYPenColor", new Integer(568));
		propertyIndexMap.put("ScaleZ", new Integer(569));
		propertyIndexMap.put("ScaleY", new Integer(570));
		propertyIndexMap.put("ScaleX", new Integer(571));
		propertyIndexMap.put("WallBorderPenEndCaps", new Integer(572));
		propertyIndexMap.put("FloorBoundFillPatternTextureForeColor", new Integer(573));
		propertyIndexMap.put("AxisY2LabelTextPatternTransparency", new Integer(574));
		propertyIndexMap.put("AxisY2MinorTickMarkType", new Integer(575));
		propertyIndexMap.put("AxisZPenThickness", new Integer(576));
		propertyIndexMap.put("AxisZMinorTickMarkType", new Integer(577));
		propertyIndexMap.put("AxisXNumOfTickMarks", new Integer(578));
		propertyIndexMap.put("AxisXMinorTickMarkLength", new Integer(579));
		propertyIndexMap.put("AxisYTickMarkPenColor", new Integer(580));
		propertyIndexMap.put("HintTextPatternTransparency", new Integer(581));
		// The name init gives to the pieExplodeDistance field.
		propertyIndexMap.put("SectionExplodeGap", new Integer(582));
		propertyIndexMap.put("AxisZGridPenThickness", new Integer(583));
		propertyIndexMap.put("AxisY2LabelTextPatternGradientStartColor", new Integer(584));
		propertyIndexMap.put("AxisZShowTickMarkLabels", new Integer(585));
		propertyIndexMap.put("PaperBackgroundFillPatternGradientEndColor", new Integer(586));
		propertyIndexMap.put("AxisYLabelTextPatternType", new Integer(587));
		propertyIndexMap.put("WallBoundFillPatternGradientStartY", new Integer(588));
		propertyIndexMap.put("WallBoundFillPatternGradientStartX", new Integer(589));
		propertyIndexMap.put("Lang", new Integer(590));
		propertyIndexMap.put("ExternalStyle", new Integer(591));
		propertyIndexMap.put("ExternalID", new Integer(592));
		
		// Six fixed groups follow: Geometry, Color, CSS, Others, Excel and Border. Each is a
		// Vector of property names stored under its group name.
		propertyGroups = new HashVector(6);
		Vector tmpV = null;
		Object oneLine=null, strValue=null;
		
		String groupName;
		
		// Geometry and CSS are not among the groups definitionChanged removes, unlike the other
		// four in this table.
		groupName = "Geometry";
		tmpV = new Vector(4);
		tmpV.add("X");
		tmpV.add("Y");
		tmpV.add("Width");
		tmpV.add("Height");
		propertyGroups.put(groupName, tmpV);		

		groupName = "Color";
		tmpV = new Vector(1);
		tmpV.add("Background");
		propertyGroups.put(groupName, tmpV);		
	
		groupName = "CSS";
		tmpV = new Vector(3);
		tmpV.add("Style");
		tmpV.add("class");
		tmpV.add("ExternalCSSClassValue");
		propertyGroups.put(groupName, tmpV);	
		
		// Eight names, matching the Vector's initial capacity.
		groupName = "Others";
		tmpV = new Vector(8);
		tmpV.add("position");
		tmpV.add("ExportToDHTML");			
		tmpV.add("Invisible");			
		tmpV.add("Suppressed");			
		tmpV.add("SuppressedIfNoRecords");			
			
		tmpV.add("RecordLocation");		
		tmpV.add("ExportToCSV");			
		tmpV.add("ExportToXLS");			
		propertyGroups.put(groupName, tmpV);

		groupName = "Excel";
		tmpV = new Vector(2);
		tmpV.add("ColumnIndex");
		tmpV.add("RowIndex");
		propertyGroups.put(groupName, tmpV);		

		// Six names, including the four line switches between the width and the colour.
		groupName = "Border";
		tmpV = new Vector(6);
		
		tmpV.add("BorderWidth");
		tmpV.add("TopLine");
		tmpV.add("BottomLine");
		tmpV.add("LeftLine");
		tmpV.add("RightLine");		
		tmpV.add("BorderColor");

		propertyGroups.put(groupName, tmpV);		
	
	}
	
	/**
	 * Returns the shared static map itself, so any change a caller makes is seen by every
	 * instance.
	 */
	public HashMap getIndecialMap()
	{
		return propertyIndexMap;
	}
	
	/**
	 * Returns the shared static table itself, so the same holds as for the index map.
	 */
	public HashVector getPropGrpsDesc()
	{
		return propertyGroups;
	}
	
	/**
	 * Depth cannot be displayed when exactly one of the primary and secondary
	 * layers uses coordinate type 2.
	 * @param chartDef the chart definition to check
	 * @return false if depth cannot be used, true otherwise
	 */
	public static boolean isCanUseDepth(ChartDefinition chartDef){
		// A fresh ChartRenderInfo is filled from the definition's coordinate info. If either layer
		// is missing, depth is allowed. For example, coordinate types 2 and 2 return true, while 2
		// and 0 return false.
		ChartRenderInfo info = new ChartRenderInfo();
		chartDef.getCoordinateInfo(info);
		
		if(info.primLayer != null && info.secLayer != null 
				&& ((info.primLayer.getCoordinateType() == 2 
						&& info.secLayer.getCoordinateType() != 2)
					|| (info.primLayer.getCoordinateType() != 2
						&& info.secLayer.getCoordinateType() == 2))){
			return false;
		}
		
		return true;
	}
}
