/*
 * Models a chart object in a report. It holds the chart definition and the platform, data-table,
 * Excel, format, runtime, grouping and accessibility settings as named properties, and owns child
 * objects that it finds by object type (72, 70, 69) or as special functions. Each constructor runs
 * init before anything reads a property, then wraps the ChartDefinition and fills in defaults.
 * getChartPlatformProperties and setChartPlatformProperties copy settings to and from a
 * ChartPlatformProperties value, and createFakeData builds a sample data model from the
 * definition, axis ranges and filters. The paper-bounds methods size the paper from the platform
 * size, border and legend placement, while the group-info setters keep special-function children
 * ordered for findSpecialFunction.
 */
package jet.report.chart;

import chart.ChartDefinition;
import chart.data.ChartDataSetModel;
import chart.graphics.ChartFillPattern;
import chart.properties.ChartPlatformProperties;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import jet.controls.JetBoolean;
import jet.controls.JetEnumeration;
import jet.controls.JetNumber;
import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.controls.JetString;
import jet.controls.JetStringList;
import jet.controls.JetUnitNumber;
import jet.controls.JetVector;
import jet.datastream.JetChartPropertyValues;
import jet.report.JRObjectTemplate;
import jet.report.JetRptObject;
import jet.report.specialFunc.SpecialFunction;
import jet.reportLogic.objectInfo.GroupInfo;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportset.DataSet;
import jet.reportset.JetRptReport;
import jet.universe.JetUSummary;
import jet.util.HashVector;
import jet.util.ReportFormat;

/**
 * getObjectType returns 71, and the main constructor sets template index 71 to match. The static
 * indexMap and propGroups tables are shared by all instances, and their getters return them
 * directly rather than copies.
 */
public class JetRptChartPlatform extends JetRptChartComponent {
	/**
	 * Default size values. setDefaults and setEditable pass each of them through
	 * JRObjectTemplate.convertSize before storing it.
	 */
	public static final int WIDTH_DEF = 500;
	public static final int HEIGHT_DEF = 335;
	public static final int X_DEF=0;
	public static final int Y_DEF=0;

	//chart definition
	public JetChartDefinition definition;
	//Chart platform properties
	public JetUnitNumber topMargin;
	public JetUnitNumber leftMargin;
	public JetUnitNumber rightMargin;
	public JetUnitNumber bottomMargin;
	public JetChartBackground background;
	public JetBoolean autoLayout;
	public JetBoolean showLegend;
	public JetVector patternList;
	public JetBoolean antiAliasing;
	public JetBoolean interactive;

	//chart table properties
	public JetEnumeration sortCategory;
	public JetEnumeration sortSeries;
	public JetBoolean reverseCategory;
	public JetBoolean reverseSeries;
	/**
	 * All four offsets default to -1 in init. createFakeData passes them together to
	 * setDataWindow.
	 */
	public JetNumber categoryStartOffset;
	public JetNumber categoryEndOffset;
	public JetNumber seriesStartOffset;
	public JetNumber seriesEndOffset;
	/**
	 * The filter vectors get chart filter editors in the constructor. Category and series use the
	 * plain editor; primary, secondary and hint use the variant without dates.
	 */
	public JetVector categoryFilter;
	public JetVector seriesFilter;
	public JetVector primaryDataFilter;
	public JetVector secondaryDataFilter;
	public JetVector hintFilter;
	public JetString hyperlink;
	public JetString xhyperlink;
	public JetString zhyperlink;
	public JetString section;

	public JetBoolean level;	

	//Excel
	public JetNumber columnNum;
	public JetNumber rowNum;

	//group info for Format
	public JetStringList grpValueFormat;
	public JetStringList serGrpValueFormat;

	public JetVector blCategory;
	public JetVector blSeries;
	public JetVector blValue;

	public JetBoolean gotoDetail;

	public JetBoolean cache;

	public JetBoolean needCreateModel;

	//Runtime properties
	public JetVector runtimeCategory;
	public JetVector runtimeSeries;
	public JetVector runtimeValue;
	
	/**
	 * Copied from the definition on construction and in setDefinition and setCreateInfos.
	 * getChartDefinition writes it back into the definition.
	 */
	public JetBoolean isBVData;
	public JetBoolean swapGroup;
	/**
	 * Holds the group info passed to the group-info setters. The special function from that group
	 * info is kept as a child object, not here.
	 */
	public JetChartGroupInfo categoryGroupInfo;
	public JetChartGroupInfo seriesGroupInfo;
	/**
	 * Parallel lists: entry i of bindedValues is paired with pattern i of bindedPatterns by
	 * getBindedPatternMap. setBindedPatternMap rewrites both together so the pairs stay aligned.
	 */
	public JetVector bindedValues;
	public JetVector bindedPatterns;

	public JetBoolean styleInherit;
	public JetVector styleList;

	public JetString boundDataContainer;

	/**
	 * These flags tell findSpecialFunction whether the children hold a series or a category
	 * special function. The property names keep their stored spelling, so renaming them would
	 * change what gets persisted.
	 */
	public JetBoolean haveSeriesSF;
	public JetBoolean haveCategorySF;
	
	//Accessibility
	public JetString alt;
    public JetString longDesc;
    public JetString externalTitle;

	/**
	 * Creates every property with this object as owner and a fixed name. It must run before any
	 * other constructor step, because the fields stay null until then.
	 */
	private void init() {
		bindedValues = new JetVector(this, "BindedValues");
		bindedPatterns = new JetVector(this, "BindedPatterns");
		
		topMargin =
			new JetUnitNumber(this, "TopMargin", JRObjectTemplate.convertSize(0));
		leftMargin =
			new JetUnitNumber(this, "LeftMargin", JRObjectTemplate.convertSize(0));
		rightMargin =
			new JetUnitNumber(this, "RightMargin", JRObjectTemplate.convertSize(0));
		bottomMargin =
			new JetUnitNumber(this, "BottomMargin", JRObjectTemplate.convertSize(0));
		background = new JetChartBackground(this, "Platform");
		autoLayout = new JetBoolean(this, "AutoLayout", true);
		showLegend = new JetBoolean(this, "ShowLegend", true);
		patternList = new JetVector(this, "PatternList");
		antiAliasing = new JetBoolean(this, "AntiAliasing", true);
		interactive = new JetBoolean(this, "Interactive", true);

		// Both sort enumerations are built with 88 and then set to "None" by the constructor.
		sortCategory =
			new JetEnumeration(this, "SortCategory", 88);
		sortSeries = new JetEnumeration(this, "SortSeries", 88);
		reverseCategory = new JetBoolean(this, "ReverseCategory", false);
		reverseSeries = new JetBoolean(this, "ReverseSeries", false);
		categoryStartOffset = new JetNumber(this, "CategoryStartOffset", -1);
		categoryEndOffset = new JetNumber(this, "CategoryEndOffset", -1);
		seriesStartOffset = new JetNumber(this, "SeriesStartOffset", -1);
		seriesEndOffset = new JetNumber(this, "SeriesEndOffset", -1);
		categoryFilter = new JetVector(this, "CategoryFilter");
		seriesFilter = new JetVector(this, "SeriesFilter");
		primaryDataFilter = new JetVector(this, "PrimaryDataFilter");
		secondaryDataFilter = new JetVector(this, "SecondaryDataFilter");
		hintFilter = new JetVector(this, "HintFilter");
		hyperlink = new JetString(this, "HyperLink");
		xhyperlink = new JetString(this, "XHyperLink");
		zhyperlink = new JetString(this, "ZHyperLink");;
		section = new JetString(this, "Section");

		// Stored under the name "SameLevel" and created without an explicit default.
		level = new JetBoolean(this, "SameLevel");

		//Excel
		this.columnNum = new JetNumber(this, "ColumnNumber", 0);
		this.rowNum = new JetNumber(this, "RowNumber", 0);

		grpValueFormat = new JetStringList(this,"GroupValueFormat");

		serGrpValueFormat = new JetStringList(this, "SeriesValueEncoding");

		blCategory = new JetVector(this, "BLCategory");
		blSeries = new JetVector(this, "BLSeries");
		blValue = new JetVector(this, "BLValue");

		gotoDetail = new JetBoolean(this, "GotoDetail", false);

		// Cache defaults to true. The constructor also marks it as not changeable by other
		// objects.
		cache = new JetBoolean(this, "Cache", true);

		needCreateModel = new JetBoolean(this, "NeedCreateChartDataSetModel", false);

		//Runtime properties
		this.runtimeCategory = new JetVector(this, "RuntimeCategory");
		this.runtimeSeries = new JetVector(this, "RuntimeSeries");
		this.runtimeValue = new JetVector(this, "RuntimeValue");
		
		this.isBVData = new JetBoolean(this, "IsBVData", false);
		this.swapGroup = new JetBoolean(this, "SwapGroup", false);
		this.categoryGroupInfo = new JetChartGroupInfo(this, "Category");
		this.seriesGroupInfo = new JetChartGroupInfo(this, "Series");

		this.styleInherit = new JetBoolean(this, "StyleInherit", true);
		this.styleList = new JetVector(this, "StyleList");
		
		this.haveSeriesSF = new JetBoolean(this,"HaveSeriesSpecialFuncation", false );
		this.haveCategorySF = new JetBoolean( this, "HaveCategorySpecialFuncation", false );

		this.boundDataContainer = new JetString( this, "BoundDataContainer" );
		
		//Accessibility
		this.alt = new JetString(this, "Alt");
        this.longDesc = new JetString(this, "LongDesc");
        this.externalTitle = new JetString(this, "ExternalTitle");
	}

	/**
	 * Starts from an empty ChartDefinition, with no data set and no titles.
	 */
	public JetRptChartPlatform() {
		this(new ChartDefinition());
	}
	
	/**
	 * Builds the object through the definition constructor, then binds the data set and adds title
	 * labels. Titles come last because addTitle adds label children to the object that is already
	 * built.
	 */
	public JetRptChartPlatform(JetChartCreateInfos chartCreateInfos){
		this(chartCreateInfos.getChartDefinition());
		JetObject dataSetObj = chartCreateInfos.getDataset() ;
		this.dataSet.setObject(dataSetObj) ;
		Hashtable tittles = chartCreateInfos.getTitles();
		addTitles(tittles);
	}

	/**
	 * Reads the titles under Integer keys 1 to 4 and adds one label for each non-null entry, in
	 * key order. A missing key gives null and is skipped. A value that is not a String makes its
	 * cast fail.
	 */
	private void addTitles(Hashtable titles){
		String chartTitle = (String)titles.get(new Integer(1) );
		String categoryTitle = (String)titles.get(new Integer(2) );
		String valueTitle = (String)titles.get(new Integer(3)) ;
		String value2Title =(String) titles.get(new Integer(4));
		if( chartTitle != null){
			addTitle(1,chartTitle) ;
		}
		
		if( categoryTitle!=null){
			addTitle(2,categoryTitle) ;
		}
		
		if( valueTitle!= null){
			addTitle(3, valueTitle);
		}
		
		if( value2Title!= null){
			addTitle(4, value2Title);
		}
	}

	/**
	 * init must come first so every property exists. The definition wrapper and isBVData are set
	 * before the format lists and defaults.
	 */
	public JetRptChartPlatform(ChartDefinition definition) {
		init();
		this.setTemplateIndex(71);
		this.definition = new JetChartDefinition(this, definition);
		
		this.isBVData.set(definition.isBVData());

		// The format list must have at least one entry, because elementAt(0) throws on an empty
		// Vector. Its first entry becomes the default for both format properties.
		java.util.Vector list = ReportFormat.getMoreFormat(12, 0);
		grpValueFormat.setList(list);
		grpValueFormat.set((String) list.elementAt(0));

		serGrpValueFormat.setList(list);
		serGrpValueFormat.set((String) list.elementAt(0));

		// Sets the default size, pattern list and solid platform border. The sort and filter
		// settings that follow are not affected by it.
		this.setDefaults();

		sortCategory.set("None");
		sortSeries.set("None");
		categoryFilter.setEditorType(JetProperty.CHART_FILTER_EDITOR);
		seriesFilter.setEditorType(JetProperty.CHART_FILTER_EDITOR);
		primaryDataFilter.setEditorType(JetProperty.CHART_FILTER_EDITOR_NO_DATE);
		secondaryDataFilter.setEditorType(JetProperty.CHART_FILTER_EDITOR_NO_DATE);
		hintFilter.setEditorType(JetProperty.CHART_FILTER_EDITOR_NO_DATE);
		patternList.setEditorType(JetProperty.CHART_PATTERN_LIST_EDITOR);
		cache.setCanChangeByOthers(false);
		
	}

	/**
	 * Stores the converted default size in iNHeight and iNWidth. setEditable later mirrors it into
	 * the height and width properties.
	 */
	private void setDefaults() {
		this.iNHeight = JRObjectTemplate.convertSize(HEIGHT_DEF);
		this.iNWidth = JRObjectTemplate.convertSize(WIDTH_DEF);
		this.patternList.set(JetChartPropertyValues.getDefaultPatternString());
		this.background.borderStyle.set("Solid");
	}

	/**
	 * After the superclass prepares editing, the height and width properties are reset to the
	 * converted defaults. This overrides any size set by super.setEditable.
	 */
	public void setEditable() {
		super.setEditable();
		this.height.setUnitValue(JRObjectTemplate.convertSize(HEIGHT_DEF));
		this.width.setUnitValue(JRObjectTemplate.convertSize(WIDTH_DEF));
	}

	/**
	 * Adds one paper and one legend child, each made editable before it is added. getPaper and
	 * getLegend later find them again by object type.
	 */
	public void createChildren() {
		JetRptChartPaper p = new JetRptChartPaper();
		JetRptChartLegend l = new JetRptChartLegend();
		p.setEditable();
		l.setEditable();
		this.add(p);
		this.add(l);
	}

	/**
	 * Unlike getDefinition, this pushes the current isBVData flag into the wrapped definition
	 * before returning it. Callers that need the data flag synced should use this one.
	 */
	public ChartDefinition getChartDefinition() {
		ChartDefinition cd = definition.getChartDefinition();
		
		cd.setBVData(this.isBVData.get());
		
		return cd;
	}

	/**
	 * Holds the most recent model from createFakeData. Each call replaces it.
	 */
	ChartDataSetModel fakeDataModel = null;

	/**
	 * createFakeData 生成虚拟的数据，主要用来描画chart.
	 *
	 * @return ChartDataSetModel
	 */
	public ChartDataSetModel createFakeData() {
		fakeDataModel = new ChartDataSetModel();

		// When there is no paper, all six axis bounds stay 0.0. The order is X min and max, Y min
		// and max, then Y2 min and max.
		double ranges[] = new double[6];
		JetRptChartPaper paper = this.getPaper();
		if (paper != null) {
			ranges[0] = paper.axisX.minValue.doubleValue();
			ranges[1] = paper.axisX.maxValue.doubleValue();
			ranges[2] = paper.axisY.minValue.doubleValue();
			ranges[3] = paper.axisY.maxValue.doubleValue();
			ranges[4] = paper.axisY2.minValue.doubleValue();
			ranges[5] = paper.axisY2.maxValue.doubleValue();;
		}
		// The sample rows are generated first, from the synced definition and the ranges. The
		// filters, reverse flags, window and swap flag are applied to that model afterwards.
		fakeDataModel.createFakeData(this.getChartDefinition(), ranges);

		fakeDataModel.setCategoryFilter(JetChartPropertyValues.mapChartDataFilter(this.
			categoryFilter));
		fakeDataModel.setSeriesFilter(JetChartPropertyValues.mapChartDataFilter(this.
			seriesFilter));
		fakeDataModel.setPrimFilter(JetChartPropertyValues.mapChartDataFilter(this.
			primaryDataFilter));
		fakeDataModel.setSecFilter(JetChartPropertyValues.mapChartDataFilter(this.
			secondaryDataFilter));
		fakeDataModel.setHintFilter(JetChartPropertyValues.mapChartDataFilter(this.
			hintFilter));
		fakeDataModel.setReverseCategory(this.reverseCategory.booleanValue());
		fakeDataModel.setReverseSeries(this.reverseSeries.booleanValue());

		// The argument order mixes the two axes: category start, series start, category end,
		// series end.
		fakeDataModel.setDataWindow(this.categoryStartOffset.intValue(),
									this.seriesStartOffset.intValue(),
									this.categoryEndOffset.intValue(),
									this.seriesEndOffset.intValue());

		fakeDataModel.setSwapGroup(this.swapGroup.booleanValue());

		// init runs only after every filter and window setting is in place, so it sees the full
		// configuration.
		fakeDataModel.init();
		return fakeDataModel;
	}

	/**
	 * Builds a Hashtable that pairs bindedValues[i] with pattern i from bindedPatterns. For values
	 * [a, b] and patterns [p, q], the result maps a to p and b to q. There must be at least as
	 * many patterns as values, and Hashtable rejects null keys and values.
	 */
	private Map getBindedPatternMap(){
		Map map = new Hashtable();
		Vector bindValues = this.bindedValues.get();
		ChartFillPattern[] patterns = JetChartPropertyValues.mapPatterns(this.bindedPatterns);
		for( int i = 0 ; i != bindValues.size() ; i ++ ){
			map.put(bindValues.get(i),patterns[i]);
		}
		return map;
	}
	
	/**
	 * An empty map leaves the current bindings unchanged. Otherwise bindedValues is cleared and
	 * refilled in the map's key order, and the patterns array is filled in the same pass, so index
	 * i of both lists refers to the same entry. Keys must be Strings.
	 */
	private void setBindedPatternMap( Map map ){
		if(map.isEmpty()) return;
		else{
			Iterator it = map.keySet().iterator();
			ChartFillPattern[] patterns = new ChartFillPattern[map.size()];
			this.bindedValues.clear();
			int i = 0;
			while(it.hasNext()){
				String value = (String)it.next();
				this.bindedValues.add(value);
				patterns[i] = (ChartFillPattern)map.get(value);
				i++;
			}
			// bindedPatterns is replaced as a whole from the array, while bindedValues was rebuilt
			// entry by entry above.
			this.bindedPatterns.set(JetChartPropertyValues.mapPatternList(patterns));
		}
	}
	
	/**
	 * Builds a new ChartPlatformProperties on every call from the margins, background, layout and
	 * legend flags, pattern list, antialiasing and bound pattern map.
	 */
	public ChartPlatformProperties getChartPlatformProperties() {
		ChartPlatformProperties cpp = new ChartPlatformProperties();
		cpp.setTopMargin(topMargin.intValue());
		cpp.setLeftMargin(leftMargin.intValue());
		cpp.setRightMargin(rightMargin.intValue());
		cpp.setBottomMargin(bottomMargin.intValue());

		cpp.setBackground(this.background.getChartBackground());
		cpp.setAutoLayout(this.autoLayout.booleanValue());
		cpp.setShowLegend(this.showLegend.booleanValue());
		cpp.setPatterns( JetChartPropertyValues.mapPatterns(patternList));
		cpp.setAntiAliasing(this.antiAliasing.booleanValue());
		
		cpp.setBindedPatterns( getBindedPatternMap() ) ;
		return cpp;
	}

	/**
	 * Copies back the same set of properties that getChartPlatformProperties reads, casting the
	 * margins to int.
	 */
	public void setChartPlatformProperties(ChartPlatformProperties cpp) {
		this.topMargin.set((int) cpp.getTopMargin());
		this.leftMargin.set((int) cpp.getLeftMargin());
		this.rightMargin.set((int) cpp.getRightMargin());
		this.bottomMargin.set((int) cpp.getBottomMargin());

		this.background.setChartBackground(cpp.getBackground());
		this.autoLayout.set(cpp.isAutoLayout());
		this.showLegend.set(cpp.isShowLegend());
		this.patternList.set(JetChartPropertyValues.mapPatternList(cpp.getPatterns()));
		this.setBindedPatternMap(cpp.getBindedPatterns());
		this.antiAliasing.set(cpp.isAntiAliasing());

		// The view logic runs after every value is stored, so it sees the complete new state.
		JetRptChartPlatform.applyViewLogic(this);
	}

	/**
	 * Scans the children in order and stops at the first template whose object type is 72. If no
	 * child matches, ret still holds the last template child scanned and is cast as it is. With no
	 * template children the result is null.
	 */
	public JetRptChartPaper getPaper() {
		Vector children = this.getChildren();
		JRObjectTemplate ret = null;
		for (int i = 0; i < children.size(); i++) {
			Object ob = children.elementAt(i);
			if (ob instanceof JRObjectTemplate) {
				ret = (JRObjectTemplate) ob;
				if (ret.getObjectType() == 72) {
					break;
				}
			}
		}
		return (JetRptChartPaper) ret;
	}

	/**
	 * Uses the same scan as getPaper, with object type 70, including the same result when nothing
	 * matches.
	 */
	public JetRptChartLegend getLegend() {
		Vector children = this.getChildren();
		JRObjectTemplate ret = null;
		for (int i = 0; i < children.size(); i++) {
			Object ob = children.elementAt(i);
			if (ob instanceof JRObjectTemplate) {
				ret = (JRObjectTemplate) ob;
				if (ret.getObjectType() == 70) {
					break;
				}
			}
		}
		return (JetRptChartLegend) ret;
	}

	/**
	 * Collects every template child of object type 69 in child order. The list is empty when there
	 * are none.
	 */
	public List getLabels() {
		Vector children = this.getChildren();
		JRObjectTemplate ret = null;
		List list = new ArrayList();
		for (int i = 0; i < children.size(); i++) {
			Object ob = children.elementAt(i);
			if (ob instanceof JRObjectTemplate) {
				ret = (JRObjectTemplate) ob;
				if (ret.getObjectType() == 69) {
					list.add(ret);
				}
			}
		}
		return list;
	}

	public String getInstancePrefix() {
		return "ChartObject";
	}

	/**
	 * Returns the wrapped definition without first syncing isBVData, unlike getChartDefinition.
	 */
	public ChartDefinition getDefinition() {
		return definition.getChartDefinition();
	}

	/**
	 * Replaces the wrapper, copies the definition's data flag, then reapplies the view logic to
	 * all non-runtime properties.
	 */
	public void setDefinition(ChartDefinition definition) {
		this.definition = new JetChartDefinition(this, definition);
		this.isBVData.set(definition.isBVData());
		applyViewLogic(this);
	}

	/**
	 * Same replacement as setDefinition, but it runs no view logic and leaves the data set alone.
	 */
	public void setCreateInfos(JetChartCreateInfos chartCreateInfos){
		this.definition = new JetChartDefinition(this, chartCreateInfos.getChartDefinition());
		this.isBVData.set(chartCreateInfos.getChartDefinition().isBVData());
	}
	
	/**
	 * Always returns a new, empty Vector.
	 */
	public Vector getUserDefinedSummary() {
		return new Vector();
	}

	/**
	 * Lists the category first, then the series, then every indexed field name, leaving out a null
	 * category or series. For example, category "A", no series and fields [v1, v2] give [A, v1,
	 * v2].
	 */
	public String[] getMappingNames() {
		ChartDefinition cd = this.definition.getChartDefinition();
		String series = cd.getSeries();
		String category = cd.getCategory();
		String indexedFields[] = cd.getIndexedFieldNames();
		List list = new ArrayList();
		if (category != null) {
			list.add(category);
		}
		if (series != null) {
			list.add(series);
		}
		for (int i = 0; i < indexedFields.length; i++) {
			list.add(indexedFields[i]);
		}
		String strs[] = new String[list.size()];
		for (int i = 0; i < strs.length; i++) {
			strs[i] = (String) list.get(i);
		}
		return strs;
	}

	public int getObjectType() {
		return 71;
	}

	/**
	 * titleType is set before setChartTitleDefaults so the defaults can depend on the type. The
	 * label is added as a child last.
	 */
	private void addTitle(int type, String text) {
		JetRptChartLabel tl = new JetRptChartLabel();
		tl.titleType.set(new Integer(type));
		tl.text.set(text);
		tl.setChartTitleDefaults(type);
		add(tl);
	}

	/**
	 * Returns the first label child whose titleType equals type, or null when none matches.
	 */
	public JetRptChartLabel searchChartTitle(int type) {
		JetRptChartLabel retVal = null;
		List labels = this.getLabels();
		for ( int i=0, n=labels.size(); i<n ; i++) {
			JetRptChartLabel label = (JetRptChartLabel) labels.get(i);
			if (label.titleType.intValue() == type) {
				retVal = label;
				break;
			}
		}
		return retVal;
	}

	/**
	 * Passes every property of the object to the view logic one by one. The three runtime vectors
	 * are skipped, with names compared case-insensitively.
	 */
	final public static void applyViewLogic(JetRptObject chart) {
		String[] pns = chart.getPropNames();
		int size = pns.length;
		JetProperty p = null;
		for (int i = 0; i < size; i++) {
			//runtime properties are left out of the view logic
			if(!pns[i].equalsIgnoreCase("RuntimeSeries")&&
			   !pns[i].equalsIgnoreCase("RuntimeCategory")&&
				!pns[i].equalsIgnoreCase("RuntimeValue")){
				p = chart.nameToProperty(pns[i]);
				ObjectLogicFactory.getViewLogic().setProperty(chart, p);
			}
		}
	}

	 /**
     * Returns a new paper panel rectangle for the given legend placement.
     * @param placement int New legend placement.
     * @return Rectangle The new paper panel rectangle.
     */
    public Rectangle reloadPaperBoundsByLegendPlacement(int placement){
        // The full properties object is built here only to read the background border.
        ChartPlatformProperties chart = this.getChartPlatformProperties();
        int bwidth = 0;
        // Border style 0 means no border width. Otherwise the pen width is truncated to int and
        // taken off each side.
        if (chart.getBackground().getBorderStyle() == 0)
            bwidth = 0;
        else
            bwidth = (int) chart.getBackground().getPen().getPenWidth();

        // The client area is the object's size minus the border on both sides, starting at
        // (bwidth, bwidth).
        int clientWidth = this.width.intValue() - 2 * bwidth;
        int clientHeight = this.height.intValue() - 2 * bwidth;
        Rectangle clientRect = new Rectangle(bwidth, bwidth, clientWidth,
                                             clientHeight);
        // afterInit turns the client area into the paper bounds for the given placement.
        return afterInit(this.getPaper(), clientRect, placement);
    }

    /**
     * With the legend shown, this uses the legend's placement. With it hidden, the client area is
     * shrunk by 10 on each side.
     */
    public Rectangle reloadPaperBoundsByShowLegend(boolean legendShowed){
        
        ChartPlatformProperties chart = this.getChartPlatformProperties();
        if(legendShowed) {
            int placement = this.getLegend().placement.intValue();
            // A stored placement of 0 is treated as 2.
            if(placement == 0)
                placement = 2;
            return this.reloadPaperBoundsByLegendPlacement(placement); 
        }
        
        int bwidth = 0;
        if (chart.getBackground().getBorderStyle() == 0)
            bwidth = 0;
        else
            bwidth = (int) chart.getBackground().getPen().getPenWidth();

        int clientWidth = this.width.intValue() - 2 * bwidth;
        int clientHeight = this.height.intValue() - 2 * bwidth;
        Rectangle clientRect = new Rectangle(bwidth, bwidth, clientWidth,
                                             clientHeight);
        Rectangle rect = clientRect;
        // Example: width 300, height 200 and a pen width of 2 give client (2, 2, 296, 196). The
        // inset result is then (12, 12, 276, 176).
        Rectangle tmpRect = new Rectangle(rect.x+10, rect.y+10, rect.width-20, rect.height-20);
        return tmpRect;
    }
	
    
	  /**
	   * Example with client (0, 0, 320, 160). Placement 1 gives size 300x120 at (10, 40).
	   * Placement 3 gives 300x120 at (10, 0). Placement 2 gives 240x150 at (0, 5). Placement 4
	   * gives 240x150 at (80, 5). Any other placement returns an empty rectangle at (0, 0).
	   */
	  private Rectangle afterInit(JetRptChartPaper paper, Rectangle clientRect, int legendPlacement) {

	        Rectangle layoutRect = new Rectangle();

	        switch (legendPlacement) {
	        case 1:
	        case 3:

	            // Scaling uses float division and then truncates. Placements 1 and 3 keep 15/16 of
	            // the width and 12/16 of the height, and placements 2 and 4 the reverse.
	            layoutRect.setSize((int) (clientRect.width * 15 / 16.0F),
	                                (int) (clientRect.height * 12 / 16.0F));

	            break;

	        case 2:
	        case 4:

	            layoutRect.setSize((int) (clientRect.width * 12 / 16.0F),
	                               (int) (clientRect.height * 15 / 16.0F));

	            break;
	        default:

	            break;
	        }

	        int lew = (int) layoutRect.getSize().getWidth();
	        int leh = (int) layoutRect.getSize().getHeight();

	        // Each case centres the rectangle in the 12/16 band of the client area. Placement 1
	        // skips the first 4/16 of the height, and placement 4 skips the first 4/16 of the
	        // width.
	        switch (legendPlacement) {
	        case 1:

	            layoutRect.setLocation(clientRect.x +
	            						(clientRect.width - lew) / 2,
	                                   clientRect.y + 4*clientRect.height / 16 +
	                                   (12 * clientRect.height / 16 - leh) / 2);

	            break;
	        case 4:

	        	layoutRect.setLocation(clientRect.x + 4*clientRect.width/16 +
	                                   (12 * clientRect.width/16 - lew) / 2,
	                                   clientRect.y + (clientRect.height - leh) / 2);


	            break;
	        case 3:

	            layoutRect.setLocation(clientRect.x +
	                                   (clientRect.width - lew) / 2,
	                                   clientRect.y +
	                                   (12 * clientRect.height / 16 - leh) / 2);

	            break;
	        case 2:

	            layoutRect.setLocation(
	        								clientRect.x + (12*clientRect.width / 16 - lew) / 2,
	                                 clientRect.y + 
	                                 (clientRect.height - leh) / 2);

	            break;
	        default:

	            break;
	        }

	        return layoutRect;
	    }
      
    /**
     * After the superclass setup, points the background image file at the enclosing report's
     * resource path. This happens only when a report is found.
     */
    public void afterInit() {
    	
        super.afterInit();
        JetRptReport report = JetRptReport.getReport(this);
        if (report != null) {
            String resourcePath = report.getResourcePath();            
            this.background.fillPattern.imageFile.setPath(resourcePath);
        }
    }

    /**
     * Stores the group info, moves its special function into the category child slot, then sets
     * haveCategorySF to true exactly when that function is non-null.
     */
    public void setCagegoryGroupInfo(GroupInfo groupInfo){
    	this.categoryGroupInfo.setGroupInfo(groupInfo);
		// The flag is set after replaceSpecialFunctions because the lookups there read it to find
		// the current children.
		replaceSpecialFunctions( groupInfo.getSpecialFunction(), false ) ;
		if( groupInfo.getSpecialFunction() != null ){
			this.haveCategorySF.set(true);
		}else{
			this.haveCategorySF.set(false);
		}
    }
    
    /**
     * The series counterpart: the new function takes the first special-function slot, and
     * haveSeriesSF follows whether it is non-null.
     */
    public void setSeriesGroupInfo(GroupInfo groupInfo){
    	this.seriesGroupInfo.setGroupInfo(groupInfo);
		// The flag is set after replaceSpecialFunctions because the lookups there read it to find
		// the current children.
		replaceSpecialFunctions( groupInfo.getSpecialFunction(), true ) ;
		if( groupInfo.getSpecialFunction() != null ){
			this.haveSeriesSF.set(true);
		}else{
			this.haveSeriesSF.set(false);
		}
    }
    
    /**
     * Attaches the current category special-function child, or null, to the stored group info
     * before returning it.
     */
    public GroupInfo getCategoryGropInfo(){
    	GroupInfo groupInfo = this.categoryGroupInfo.getGroupInfo() ;
    	groupInfo.setSpecialFunction( findSpecialFunction(false) ) ;
    	return groupInfo;
    }
    
    /**
     * Attaches the current series special-function child, or null, to the stored group info before
     * returning it.
     */
    public GroupInfo getSeriesGropInfo(){
    	GroupInfo groupInfo = this.seriesGroupInfo.getGroupInfo() ;
    	groupInfo.setSpecialFunction( findSpecialFunction(true) ) ;
    	return groupInfo;
    }
	
	/**
	 * Maps property names to fixed indices 0 to 172, returned as the same object by
	 * getIndecialMap. A new property needs its own unused index here.
	 */
	private static final java.util.HashMap indexMap = new java.util.HashMap(
		165);
	static {
		indexMap.put("IsBVData", new Integer(0));
		indexMap.put("padding-bottom", new Integer(1));
		indexMap.put("ChartDefinition", new Integer(2));
		indexMap.put("SeriesSortOrder", new Integer(3));
		indexMap.put("AutoLayout", new Integer(4));
		indexMap.put("NeedCreateChartDataSetModel", new Integer(5));
		indexMap.put("PlatformBackgroundBorderPenEndCaps", new Integer(6));
		indexMap.put("SeriesGroupOrder", new Integer(7));
		indexMap.put("PlatformBackgroundFillPatternTransparency", new Integer(8));
		indexMap.put("margin-left", new Integer(9));
		indexMap.put("TopMargin", new Integer(10));
		indexMap.put("BLCategory", new Integer(11));
		indexMap.put("SeriesOthersName", new Integer(12));
		indexMap.put("XHyperLink", new Integer(13));
		indexMap.put("CategorySelectN", new Integer(14));
		indexMap.put("BLSeries", new Integer(15));
		indexMap.put("SeriesSelectN", new Integer(16));
		indexMap.put("float", new Integer(17));
		indexMap.put("display", new Integer(18));
		indexMap.put("ChildStyle", new Integer(19));
		indexMap.put("Section", new Integer(20));
		indexMap.put("SeriesSpecialOpNum", new Integer(21));
		indexMap.put("RightLine", new Integer(22));
		indexMap.put("PlatformBackgroundFillPatternColor", new Integer(23));
		indexMap.put("CategorySortOrder", new Integer(24));
		indexMap.put("ZHyperLink", new Integer(25));
		indexMap.put("TOCAnchor", new Integer(26));
		indexMap.put("SameLevel", new Integer(27));
		indexMap.put("SeriesSortBy", new Integer(28));
		indexMap.put("BottomLine", new Integer(29));
		indexMap.put("Shadow", new Integer(30));
		indexMap.put("ShadowColor", new Integer(31));
		indexMap.put("SeriesSelectType", new Integer(32));
		indexMap.put("PlatformBackgroundFillPatternTextureStyle", new Integer(33));
		indexMap.put("class", new Integer(34));
		indexMap.put("SeriesKeepOthers", new Integer(35));
		indexMap.put("HyperLink", new Integer(36));
		indexMap.put("WebStyleGroup", new Integer(37));
		indexMap.put("border-top-color", new Integer(38));
		indexMap.put("DisplayName", new Integer(39));
		indexMap.put("RightMargin", new Integer(40));
		indexMap.put("RuntimeSeries", new Integer(41));
		indexMap.put("CategoryGroupOrder", new Integer(42));
		indexMap.put("PlatformBackgroundBorderPenOutlined", new Integer(43));
		indexMap.put("CategoryOthersName", new Integer(44));
		indexMap.put("CategorySpecialOperands", new Integer(45));
		indexMap.put("SuppressedIfNoRecords", new Integer(46));
		indexMap.put("ColumnIndex", new Integer(47));
		indexMap.put("ExternalCSSClassValue", new Integer(48));
		indexMap.put("ReverseCategory", new Integer(49));
		indexMap.put("Invisible", new Integer(50));
		indexMap.put("RuntimeCategory", new Integer(51));
		indexMap.put("ExportToDHTML", new Integer(52));
		indexMap.put("margin-top", new Integer(53));
		indexMap.put("AntiAliasing", new Integer(54));
		indexMap.put("border-right-color", new Integer(55));
		indexMap.put("PlatformBackgroundFillPatternImageFile", new Integer(56));
		indexMap.put("z-order", new Integer(57));
		indexMap.put("ShowLegend", new Integer(58));
		indexMap.put("Interactive", new Integer(59));
		indexMap.put("LeftLine", new Integer(60));
		indexMap.put("UDOResultName", new Integer(61));
		indexMap.put("ExportToCSV", new Integer(62));
		indexMap.put("PlatformBackgroundFillPatternGradientEndColor", new Integer(63));
		indexMap.put("PlatformBackgroundTop", new Integer(64));
		indexMap.put("RuntimeValue", new Integer(65));
		indexMap.put("UDOName", new Integer(66));
		indexMap.put("PlatformBackgroundBorderPenThickness", new Integer(67));
		indexMap.put("RowIndex", new Integer(68));
		indexMap.put("ReverseSeries", new Integer(69));
		indexMap.put("dataInherit", new Integer(70));
		indexMap.put("CategorySelectType", new Integer(71));
		indexMap.put("PlatformBackgroundBorderPenColor", new Integer(72));
		indexMap.put("padding-right", new Integer(73));
		indexMap.put("SeriesSpecialOperands", new Integer(74));
		indexMap.put("StyleName", new Integer(75));
		indexMap.put("CategoryKeepOthers", new Integer(76));
		indexMap.put("SeriesSelectStartPosition", new Integer(77));
		indexMap.put("RowNumber", new Integer(78));
		indexMap.put("BLValue", new Integer(79));
		indexMap.put("border-left-color", new Integer(80));
		indexMap.put("BorderWidth", new Integer(81));
		indexMap.put("Background", new Integer(82));
		indexMap.put("SwapGroup", new Integer(83));
		indexMap.put("id", new Integer(84));
		indexMap.put("PlatformBackgroundBorderPenLineJoint", new Integer(85));
		indexMap.put("CategorySpecialOperators", new Integer(86));
		indexMap.put("PlatformBackgroundBottom", new Integer(87));
		indexMap.put("ExportToXLS", new Integer(88));
		indexMap.put("border-bottom-color", new Integer(89));
		indexMap.put("HintFilter", new Integer(90));
		indexMap.put("padding-left", new Integer(91));
		indexMap.put("GotoDetail", new Integer(92));
		indexMap.put("position", new Integer(93));
		indexMap.put("dataSet", new Integer(94));
		indexMap.put("Suppressed", new Integer(95));
		indexMap.put("PlatformBackgroundFillPatternGradientStartColor", new Integer(96));
		indexMap.put("Alignment", new Integer(97));
		indexMap.put("SecondaryDataFilter", new Integer(98));
		indexMap.put("PlatformBackgroundLeft", new Integer(99));
		indexMap.put("PrimaryDataFilter", new Integer(100));
		indexMap.put("CategorySpecialNames", new Integer(101));
		indexMap.put("padding-top", new Integer(102));
		indexMap.put("PlatformBackgroundFillPatternImageHeight", new Integer(103));
		indexMap.put("SeriesGroupType", new Integer(104));
		indexMap.put("GroupValueFormat", new Integer(105));
		indexMap.put("Name_", new Integer(106));
		indexMap.put("PlatformBackgroundFillPatternGradientStyle", new Integer(107));
		indexMap.put("margin-bottom", new Integer(108));
		indexMap.put("CategoryFilter", new Integer(109));
		indexMap.put("PlatformBackgroundFillPatternGradientStartY", new Integer(110));
		indexMap.put("PlatformBackgroundFillPatternGradientStartX", new Integer(111));
		indexMap.put("CategorySelectStartPosition", new Integer(112));
		indexMap.put("PatternList", new Integer(113));
		indexMap.put("SortCategory", new Integer(114));
		indexMap.put("border-top-width", new Integer(115));
		indexMap.put("AnchorDispValue", new Integer(116));
		indexMap.put("SeriesEndOffset", new Integer(117));
		indexMap.put("margin-right", new Integer(118));
		indexMap.put("ColumnNumber", new Integer(119));
		indexMap.put("RecordLocation", new Integer(120));
		indexMap.put("UDORenderName", new Integer(121));
		indexMap.put("SortSeries", new Integer(122));
		indexMap.put("PlatformBackgroundFillPatternImageY", new Integer(123));
		indexMap.put("PlatformBackgroundFillPatternImageX", new Integer(124));
		indexMap.put("Y", new Integer(125));
		indexMap.put("X", new Integer(126));
		indexMap.put("PlatformBackgroundBorderPenVariabledDash", new Integer(127));
		indexMap.put("CategoryStartOffset", new Integer(128));
		indexMap.put("RunTimeInstName", new Integer(129));
		indexMap.put("border-right-width", new Integer(130));
		indexMap.put("CategoryGroupType", new Integer(131));
		indexMap.put("WebStyleName", new Integer(132));
		indexMap.put("Height", new Integer(133));
		indexMap.put("PlatformBackgroundFillPatternGradientEndY", new Integer(134));
		indexMap.put("PlatformBackgroundFillPatternGradientEndX", new Integer(135));
		indexMap.put("CategorySpecialOpNum", new Integer(136));
		indexMap.put("SeriesStartOffset", new Integer(137));
		indexMap.put("clear", new Integer(138));
		indexMap.put("PlatformBackgroundFillPatternType", new Integer(139));
		indexMap.put("PlatformBackgroundBorderPenTransparency", new Integer(140));
		indexMap.put("CategoryEndOffset", new Integer(141));
		indexMap.put("PlatformBackgroundFillPatternTextureBackColor", new Integer(142));
		indexMap.put("border-left-width", new Integer(143));
		indexMap.put("CategorySortBy", new Integer(144));
		indexMap.put("BottomMargin", new Integer(145));
		indexMap.put("PlatformBackgroundFillPatternImageWidth", new Integer(146));
		indexMap.put("PlatformBackgroundBorderPenStyle", new Integer(147));
		indexMap.put("PlatformBackgroundFillPatternImageLayout", new Integer(148));
		indexMap.put("PlatformBackgroundBorderStyle", new Integer(149));
		indexMap.put("RTFID", new Integer(150));
		indexMap.put("SeriesSpecialOperators", new Integer(151));
		indexMap.put("PlatformBackgroundRight", new Integer(152));
		indexMap.put("SeriesSpecialNames", new Integer(153));
		indexMap.put("refMode", new Integer(154));
		indexMap.put("LeftMargin", new Integer(155));
		indexMap.put("PlatformBackgroundFillPatternTextureForeColor", new Integer(156));
		indexMap.put("Width", new Integer(157));
		indexMap.put("ObjectIndex", new Integer(158));
		indexMap.put("border-bottom-width", new Integer(159));
		indexMap.put("BorderColor", new Integer(160));
		indexMap.put("TopLine", new Integer(161));
		indexMap.put("Style", new Integer(162));
		indexMap.put("SeriesFilter", new Integer(163));
		indexMap.put("Cache", new Integer(164));
		indexMap.put("BoundDataContainer", new Integer(165));
		indexMap.put("Lang", new Integer(166));
		indexMap.put("ExternalStyle", new Integer(167));
		indexMap.put("ExternalID", new Integer(168));
		indexMap.put("LongDesc", new Integer(169));
		indexMap.put("ExternalTitle", new Integer(170));
		indexMap.put("Alt", new Integer(171));
		indexMap.put("SeriesValueEncoding", new Integer(172));
	}

	public HashMap getIndecialMap() {
		return indexMap;
	}

	/**
	 * Named groups of property names, filled once in the static block and returned as the same
	 * object by getPropGrpsDesc.
	 */
	private static final HashVector propGroups = new HashVector(8);

	static {
		Vector vec = null;
		String str = null;

		str = "Geometry";
		vec = new Vector(4);
		vec.add("X");
		vec.add("Y");
		vec.add("Width");
		vec.add("Height");
		propGroups.put(str,vec);

		str = "CSS";
		vec = new Vector(3);
		vec.add("Style");
		vec.add("class");
		propGroups.put(str,vec);

		str = "Others";
		vec = new Vector(8);
		vec.add("position");
		vec.add("ExportToDHTML");
		vec.add("Invisible");
		vec.add("Suppressed");
		vec.add("SuppressedIfNoRecords");
		vec.add("ExportToCSV");
		vec.add("ExportToXLS");
		vec.add("Cache");

		vec.add("Alt") ;
		propGroups.put(str,vec);

		str = "Excel";
		vec = new Vector(4);
		vec.add("ColumnIndex");
		vec.add("RowIndex");
		vec.add("ColumnNumber");
		vec.add("RowNumber");
		propGroups.put(str,vec);

		str = "TOC";
		vec = new Vector(2);
		vec.add("TOCAnchor");
		vec.add("AnchorDispValue");
		propGroups.put(str,vec);

		str = "Platform";
		vec = new Vector(3);
		vec.add("ShowLegend");
		vec.add("AntiAliasing");
		vec.add("PatternList");
		propGroups.put(str,vec);

		str = "Background";
		vec = new Vector(32);
		vec.add("PlatformBackgroundBorderStyle");
		vec.add("PlatformBackgroundBorderPenStyle");
		vec.add("PlatformBackgroundBorderPenColor");
		vec.add("PlatformBackgroundBorderPenTransparency");
		vec.add("PlatformBackgroundBorderPenThickness");
		vec.add("PlatformBackgroundBorderPenEndCaps");
		vec.add("PlatformBackgroundBorderPenLineJoint");
		vec.add("PlatformBackgroundBorderPenOutlined");
		vec.add("PlatformBackgroundBorderPenVariabledDash");
		vec.add("PlatformBackgroundFillPatternType");
		vec.add("PlatformBackgroundFillPatternTransparency");
		vec.add("PlatformBackgroundFillPatternColor");
		vec.add("PlatformBackgroundFillPatternTextureStyle");
		vec.add("PlatformBackgroundFillPatternTextureForeColor");
		vec.add("PlatformBackgroundFillPatternTextureBackColor");
		vec.add("PlatformBackgroundFillPatternGradientStyle");
		vec.add("PlatformBackgroundFillPatternGradientStartColor");
		vec.add("PlatformBackgroundFillPatternGradientEndColor");
		vec.add("PlatformBackgroundFillPatternGradientStartX");
		vec.add("PlatformBackgroundFillPatternGradientStartY");
		vec.add("PlatformBackgroundFillPatternGradientEndX");
		vec.add("PlatformBackgroundFillPatternGradientEndY");
		vec.add("PlatformBackgroundFillPatternImageFile");
		vec.add("PlatformBackgroundFillPatternImageLayout");
		vec.add("PlatformBackgroundFillPatternImageX");
		vec.add("PlatformBackgroundFillPatternImageY");
		vec.add("PlatformBackgroundFillPatternImageWidth");
		vec.add("PlatformBackgroundFillPatternImageHeight");
		vec.add("PlatformBackgroundTop");
		vec.add("PlatformBackgroundLeft");
		vec.add("PlatformBackgroundRight");
		vec.add("PlatformBackgroundBottom");
		propGroups.put(str,vec);

		str = "Data";
		vec = new Vector(20);
		vec.add("SortCategory");
		vec.add("SortSeries");
		vec.add("ReverseCategory");
		vec.add("ReverseSeries");
		vec.add("CategoryStartOffset");
		vec.add("CategoryEndOffset");
		vec.add("SeriesStartOffset");
		vec.add("SeriesEndOffset");
		vec.add("CategoryFilter");
		vec.add("SeriesFilter");
		vec.add("PrimaryDataFilter");
		vec.add("SecondaryDataFilter");
		vec.add("HintFilter");
		vec.add("GotoDetail");
		vec.add("HyperLink");
		vec.add("XHyperLink");
		vec.add("ZHyperLink");
		vec.add("GroupValueFormat");
		vec.add("SeriesValueEncoding");
		vec.add("SwapGroup");
		propGroups.put(str,vec);

		str = "Accessibility" ;
		vec = new Vector( 4 ) ;
		vec.add("ExternalCSSClassValue") ;
		vec.add("LongDesc") ;
		vec.add("ExternalTitle") ;
		vec.add("ExternalID") ;
		propGroups.put(str, vec) ;

	}

	public HashVector getPropGrpsDesc() {
		return propGroups;
	}

	public SpecialFunction getCategorySpecialFunction(){
		return findSpecialFunction( false );
	}
	
	public SpecialFunction getSeriesSpecialFunction(){
	
		return findSpecialFunction( true );
	}

	/**
	 * Counts special-function children in order: the first is the series slot and the second the
	 * category slot; any later ones are ignored. A series lookup returns the first only if
	 * haveSeriesSF is set. A category lookup needs haveCategorySF and returns the second, or the
	 * first when only one exists. Example: one child with only haveCategorySF set gives that child
	 * for category and null for series.
	 */
	private SpecialFunction findSpecialFunction( boolean isSeries ){
		Vector children = this.getChildren();
		int sfcount = 0;
		SpecialFunction seriessf = null;
		SpecialFunction valuesf = null;
		for(int i =0 ;i<children.size(); i++){
			Object child = children.elementAt( i ) ;
			if( child instanceof SpecialFunction ){
				if( sfcount == 0 ){
					 seriessf =(SpecialFunction)( children.elementAt( i )) ;
				}else if( sfcount == 1 ){
					valuesf =( SpecialFunction) children.elementAt( i ) ;
				}

				sfcount++ ;
			}
		}

		if( isSeries && this.haveSeriesSF.get() ){
			return seriessf;
		}else if( !isSeries && this.haveCategorySF.get() ){
			if(valuesf == null) return seriessf;
			else return valuesf;
		}else{
			return null ;
		}
	}
	
	/**
	 * Removes both current special functions and adds them back so the series one stays ahead of
	 * the category one. findSpecialFunction depends on that order. The flags must still hold
	 * their old values, because both lookups here read them to find the current children.
	 */
	private void replaceSpecialFunctions(SpecialFunction sf, boolean isSeries) {
		SpecialFunction seriessf = findSpecialFunction( true ) ;
		SpecialFunction valuesf = findSpecialFunction( false ) ;

		// Example: if the children hold only a category function C and a new series function S
		// arrives, C is removed, S is added, and C is re-added. This leaves S first and C second,
		// the order findSpecialFunction expects.
		if( isSeries ){
			if( seriessf != null ){
				ObjectLogicFactory.getBasicComponentLogic().remove((JetObject) seriessf);
			}

			if( valuesf != null ){
				ObjectLogicFactory.getBasicComponentLogic().remove((JetObject) valuesf);
			}
			if( sf != null ){
			ObjectLogicFactory.getBasicComponentLogic().add(this, (JetObject) sf);}
			
			if( valuesf != null ){
				ObjectLogicFactory.getBasicComponentLogic().add(this, (JetObject) valuesf);
			}
		}else {
			if( seriessf != null ){
				ObjectLogicFactory.getBasicComponentLogic().remove((JetObject) seriessf);
			}

			if( valuesf != null ){
				ObjectLogicFactory.getBasicComponentLogic().remove((JetObject) valuesf);
			}
			if( seriessf != null ){
			ObjectLogicFactory.getBasicComponentLogic().add(this, (JetObject) seriessf);}
			
			if( sf != null ){
				ObjectLogicFactory.getBasicComponentLogic().add(this, (JetObject) sf);
			}
		}
	}

	/**
	 * Groups the summaries behind the indexed fields. Field i goes to the category list under
	 * Short 0 when i is below the number of Y1 datasets, and to the series list under Short 1
	 * otherwise. With three fields and two Y1 datasets, fields 0 and 1 are category and field 2 is
	 * series. Fields that do not resolve to a JetUSummary are skipped.
	 */
	public Hashtable getSumInfo() {
		Hashtable ht = new Hashtable() ;
		Vector category = new Vector() ;
		Vector series = new Vector() ;
		int ctkey = 0,serieruskey = 1 ;
		int len1 = this.getDefinition().getY1Datasets().size();
		String[] indexedFieldNames = this.getDefinition().getIndexedFieldNames() ;

		int len2 = indexedFieldNames.length;
		for( int i=0; i<len2; i++ ){
			DataSet dataset;
			// With data inheritance on, the data set comes from the data container. If that gives
			// null, it falls back to this object's own data set.
			if (dataInherit.booleanValue())
			{
				dataset = ObjectLogicFactory.getDataContainerLogic().getUsedDataSet(ObjectLogicFactory.getDataContainerLogic().getDataContainer(this, true));
					if( dataset == null )
				dataset = (DataSet) dataSet.getObject();
			}
			else
			{
				dataset =  (DataSet) dataSet.getObject();
			}
			if( i < len1 ){
				Object obj = dataset.getResourceByName( indexedFieldNames[i] ) ;
				if( obj instanceof JetUSummary ){
					String s_on = ((JetUSummary)obj).fldName.get() ;
					String function = ((JetUSummary)obj).getFunction() ;
					String groupby  = ((JetUSummary)obj).getGroupByFld();
					String specfuncKey = ((JetUSummary)obj).getSpecFuncKey() ;
					// Hashtable rejects null values, so each of the four summary strings must be
					// non-null for its entry to be stored.
					Hashtable tmp_ht = new Hashtable() ;
					tmp_ht.put( "sum_on" , s_on );
					tmp_ht.put( "function" , function );
					tmp_ht.put( "groupby" , groupby );
					tmp_ht.put( "specialfunction_Key" , specfuncKey );
					category.add( tmp_ht ) ;
				}
			}else{
				Object obj = dataset.getResourceByName(indexedFieldNames[i]);
				if( obj instanceof JetUSummary ){
					String s_on = ((JetUSummary)obj).fldName.get() ;
					String function = ((JetUSummary)obj).getFunction() ;
					String groupby  = ((JetUSummary)obj).getGroupByFld();
					String specfuncKey = ((JetUSummary)obj).getSpecFuncKey() ;
					Hashtable tmp_ht = new Hashtable() ;
					tmp_ht.put( "sum_on" , s_on );
					tmp_ht.put( "function" , function );
					tmp_ht.put( "groupby" , groupby );
					tmp_ht.put( "specialfunction_Key" , specfuncKey );
					series.add( tmp_ht ) ;
				}
			}
		}

		// Both keys are always present, even when their lists are empty.
		ht.put( new Short( (short)ctkey ) , category ) ;
		ht.put( new Short( (short)serieruskey ) , series ) ;

		return ht ;
	}
	
	/**
	 * Replaces the definition as setCreateInfos does, then binds the data set from the same create
	 * infos. Titles are not added.
	 */
	public void setCreateInfoAndDataSet(JetChartCreateInfos chartCreateInfos){
		
		this.setCreateInfos(chartCreateInfos);
		JetObject dataSetObj = chartCreateInfos.getDataset();
		this.dataSet.setObject(dataSetObj);
	}
}
