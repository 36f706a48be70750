package jet.rptservice.engine;
import com.mirevo.util.JRLog;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;
import jet.bean.JRCatalog;
import jet.connect.DbChar;
import jet.connect.DbDate;
import jet.connect.DbTime;
import jet.dataengine.api.DSException;
import jet.dataengine.api.JDataEngine;
import jet.dataengine.api.query.DataDescription;
import jet.dataengine.api.query.JCubeQuery;
import jet.dataengine.api.query.JDataSourceQuery;
import jet.dataengine.api.query.JDemandQuery;
import jet.dataengine.api.query.JDynamicQuery;
import jet.dataengine.api.query.JRawDataQuery;
import jet.dataengine.api.query.MappingNameBindInfo;
import jet.dataengine.api.query.RawDataQueryOption;
import jet.dataengine.api.query.SpecialFields;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptQueryDataSet;
import jet.reportset.JetRptReportSet;
import jet.rptengine.EngineListener;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.accessor.cube.CubeModel;
import jet.rptservice.engine.accessor.cube.CubeQueryBuilder;
import jet.rptservice.engine.infocenter.DataSetCenter;
import jet.rptservice.engine.infocenter.ReportSetCenter;
import jet.rptservice.manager.ParameterManager;
import jet.rptservice.pub.DynamicQueryInfo;
import jet.rptservice.pub.JRecordSecurityContainer;
import jet.rptservice.util.DataTools;
import jet.rptservice.util.Tools;
import jet.universe.JetUUniverse;
import jet.universe.dsdriver.UDSDriver;
import jet.universe.dsdriver.UDSDriverFormatException;
import jet.util.Converter;

/**
 * Report-set engine that keeps report engines by name and builds the raw data and cube queries of
 * each data set.
 */
public class JRptSetEngine implements EngineListener {
	/**
	 * Keys are report names and values are JRSReportEngine instances, as cast in stop().
	 */
	protected Hashtable htReportEngine = new Hashtable();
	protected ReportSetCenter rptSetCenter = null;
	private TimeZone UNKNOWN;
	protected JetRptReportSet rptSet;

	protected JetUUniverse universe;
	private int addDataContainer = 0;
	private JRCatalog addElement;

	private String addIndexOfParentIndex;

	private Hashtable addParameterValue = new Hashtable();
	private DynamicQueryInfo addRefreshListener = null;

	private int afterInit = Converter.UNKNOWN;
	private int afterInitParameter = Converter.UNKNOWN;

	private String append = null;
	private String applyNLSorDynamicStyle = null;
	private Properties asList = null;

	private Hashtable asyncronizedSetPriority;

	private Hashtable backupDataStatus;

	protected JDataEngine dataEngine = null;

	private boolean backupParameterInfo = false;
	private boolean beforeFirst = false;
	private ParameterManager booleanValue = null;
	private boolean canSummary = false;
	private boolean closeAllGroups;
	private boolean closeAllRawDatas = false;
	private boolean createDataSourceQuery = false;
	private boolean createDynamicQuery = false;

	/**
	 * True only for a non-null container with a non-zero category that reports no record for
	 * security.
	 */
	private boolean asList(JRecordSecurityContainer secContainer) {
		return secContainer != null
			&& secContainer.getCategory() != 0
			&& secContainer.isNoRecordForSecurity();
	}

	/**
	 * generate raw data query.
	 *
	 * @throws JRScheduleException Thrown when the query can't be created.
	 */
	public void initRawDataQuery(DataSetCenter dataSetCenter)
		throws JRScheduleException {

		long begin = 0;
		if (JRLog.isTrace(6)) {
			begin = System.currentTimeMillis();
			JRLog.trace(
				6,
				"JRptSetEngine.initRawDataQuery()..., dataSetName: "
					+ dataSetCenter.getDataSetName());
		}

		String dataSetName = dataSetCenter.getDataSetName();

		// mapping list source 3: hds data set
		if (rptSet.getDataSet(dataSetName).getMappingListSrc() == 3) {
			JRLog.trace(6, "data set is hds.");
			return;
		}

		// A raw query that is already initialised is reused. The cube query may still be rebuilt
		// on top of it.
		if (!dataSetCenter.needInitQuery()) {
			initCubeQuery(dataSetCenter);
			JRLog.trace(
				6,
				"return needInitQuery: "
					+ dataSetCenter.needInitQuery());
			return;
		}

		// The cube query is built on the raw data id, so it is closed and cleared before the raw
		// query is replaced. This happens even when one of the early returns below leaves the raw
		// query untouched.
		addDataContainer(dataSetCenter);

		if (!dataSetCenter.hasData()) {
			JRLog.trace(
				6,
				"data set has not data, dataSetName: "
					+ dataSetCenter.getDataSetName());
			return;
		}

		if (!dataSetCenter.hasDbFieldOrPass1Formula()
			&& !dataSetCenter.hasConstantGlobalFormula()) {
			JRLog.trace(6, "no db fields and formula. ");
			JRLog.trace(
				6,
				"hasUsed():" + dataSetCenter.hasUsed());
			return;
		}

		int queryId = getRawDataId();
		JRawDataQuery rawDataQuery =
			UNKNOWN(dataEngine, queryId, dataSetCenter, true);
		if (rawDataQuery == null)
			return;

		// The new id is recorded only after creation succeeded and before initCubeQuery, because
		// the cube builder reads getRawDataId(). When creation returns null, the old id, the old
		// query and needInitQuery are all left unchanged.
		dataSetCenter.setRawDataId(queryId);

		// The previous raw query is closed only after its replacement exists. A close failure is
		// logged and does not stop the replacement.
		if (dataSetCenter.getRawDataQuery() != null) {
			try {
				JRLog.trace(
					6,
					"init raw data query, close raw data query, id: "
						+ dataSetCenter.getRawDataQuery().getQueryId());
				dataSetCenter.getRawDataQuery().close();
			} catch (DSException dse) {
				JRLog.error(3, dse);
			}
		}
		dataSetCenter.setRawDataQuery(rawDataQuery);
		// Clearing needInitQuery sends later calls straight to the cube path. needRefresh asks for
		// the new query to be fetched.
		dataSetCenter.setNeedInitQuery(false);
		dataSetCenter.setNeedRefresh(true);

		// This must run after setRawDataId so the cube is attached to the new raw data query, not
		// the one closed above.
		initCubeQuery(dataSetCenter);

		if (JRLog.isTrace(6)) {
			long end = System.currentTimeMillis();
			JRLog.trace(
				6,
				"init raw data query, cost time(include init cube query): "
					+ (end - begin)
					+ "[ms]");
			JRLog.trace(6, "End of JRptSetEngine.initRawDataQuery()...");
		}

	}

	/**
	 * generate cube query.
	 *
	 * @param dataSetCenter DataSetCenter
	 * @throws JRScheduleException
	 */
	public void initCubeQuery(DataSetCenter dataSetCenter)
		throws JRScheduleException {
		long begin = 0;
		if (JRLog.isTrace(6)) {
			begin = System.currentTimeMillis();
			JRLog.trace(
				6,
				"JRptSetEngine.initCubeQuery()..., dataSetName: "
					+ dataSetCenter.getDataSetName());
		}

		if (!dataSetCenter.needInitCubeQuery()) {
			JRLog.trace(6, "don't need init cube query, return!");
			JRLog.trace(6, "End of JRptSetEngine.initCubeQuery()...");
			return;
		}

		// Any previous cube query is dropped first. A data set whose model no longer has
		// dimensions therefore ends with no cube query at all.
		addDataContainer(dataSetCenter);

		JCubeQuery cubeQuery = null;
		CubeModel cubeModel = dataSetCenter.getCubeModel();
		if (JRLog.isTrace(6)) {
			JRLog.trace(6, "cube model: " + cubeModel);
		}

		// A cube is built only when the model exists and has at least one dimension.
		if (cubeModel != null
			&& cubeModel.getDimensions() != null
			&& cubeModel.getDimensions().length > 0) {
			JRLog.trace(6, "create cube., ");

			// The cube takes its own id, separate from the raw data id it is built on.
			int cubeQueryId = getRawDataId();

			try {
				cubeQuery =
					CubeQueryBuilder.buildCubeQuery(
						dataEngine,
						dataSetCenter.getRawDataId(),
						cubeQueryId,
						dataSetCenter.getCubeModel());
			} catch (DSException dse) {
				// The builder failure is wrapped with code 220028 and the data set name. By this
				// point the old cube query is already closed and cleared.
				throw new JRScheduleException(
					220028,
					new String[] { dataSetCenter.getDataSetName()},
					dse);
			}

			dataSetCenter.setCubeQueryId(cubeQueryId);
			dataSetCenter.setCubeQuery(cubeQuery);

			JRLog.trace(6,
					"generated cube query, id: " + cubeQueryId);
		} else {
			JRLog.trace(6, "don't create cube., ");
		}

		// This is set even when no cube was built, so a model without dimensions is not examined
		// again until the flag is reset. A builder failure throws before this point and leaves the
		// flag set.
		dataSetCenter.setNeedInitCubeQuery(false);

		if (JRLog.isTrace(6)) {
			long end = System.currentTimeMillis();
			JRLog.trace(
				6,
				"init cube query, cost time: " + (end - begin) + "[ms]");
			JRLog.trace(6, "End of JRptSetEngine.initCubeQuery().");
		}
	}

	/**
	 * closes and clears the cube query of the data set.
	 */
	private void addDataContainer(DataSetCenter dataSetCenter) {
		if (dataSetCenter.getCubeQuery() != null) {
			try {
				JRLog.trace(
					6,
					"close cube query, id: "
						+ dataSetCenter.getCubeQuery().getQueryId());
				dataSetCenter.getCubeQuery().close();
			} catch (DSException dse) {
				JRLog.error(3, dse);
			}
			dataSetCenter.setCubeQuery(null);
		}
	}

	/**
	 * Generate Data Source Query.
	 */
	private JDataSourceQuery addElement(
		JDataEngine pDataEngine,
		int queryId,
		DataSetCenter dataSetCenter,
		boolean resetParamValuesSequence)
		throws DSException {
		JRLog.trace(6, "JRptSetEngine.genDataSourceQuery()...");

		JetRptDataSet rptDataSet = dataSetCenter.getDataSet();

		JDataSourceQuery dataSourceQuery =
			pDataEngine.createDataSourceQuery(queryId);
		dataSourceQuery.setCatalog(universe);
		// Assumes the data set is a JetRptQueryDataSet. Any other type fails here with a
		// ClassCastException.
		dataSourceQuery.setDataSourceName(
			((JetRptQueryDataSet) rptDataSet).getDsName());
		dataSourceQuery.setQueryName(rptDataSet.getQueryName());

		String[] pass1Formulas =
			rptSetCenter.getConstantPass1Formulas(
				dataSetCenter.getDataSetName());

		dataSourceQuery.setPass1Formulas(pass1Formulas);

		String dataSetWhereString = backupParameterInfo(dataSetCenter);
		String securityWherePortion =
			dataSetCenter.getSecContainer().getWhereStringForAcl();

		JRLog.trace(
			6,
			"set where string: " + dataSetWhereString);
		dataSourceQuery.setWherePortion(dataSetWhereString);
		JRLog.trace(
			6,
			"set security where string: " + securityWherePortion);
		dataSourceQuery.setPolicy(securityWherePortion);

		RawDataQueryOption rawDataQueryOption =
			genRawDataQueryOption(dataSetCenter, resetParamValuesSequence);

		dataSourceQuery.setOption(rawDataQueryOption);

		JRLog.trace(6, "End of JRptSetEngine.genDataSourceQuery().");
		return dataSourceQuery;
	}

	/**
	 * dynamic query generate method.
	 */
	private JDynamicQuery addIndexOfParentIndex(
		JDataEngine pDataEngine,
		int queryId,
		DataSetCenter dataSetCenter,
		DynamicQueryInfo dynamicQuery,
		boolean resetParamValuesSequence)
		throws SQLException, DSException, JRScheduleException {

		JRLog.trace(
			6,
			"JRptSetEngine.genDynamicQuery()..., DynamicQueryInfo");
		
		JetRptDataSet rptDataSet = dataSetCenter.getDataSet();

		String dataSourceName = rptDataSet.getDataSourceName();
		String queryName = rptDataSet.getQueryName();
	
		String dataSetName = dataSetCenter.getDataSetName();
		JDynamicQuery dynamicQueryImpl =
			pDataEngine.createDynamicQuery(queryId);
	
		String[] pass1Formulas =
			rptSetCenter.getConstantPass1Formulas(dataSetName);
	
		dynamicQueryImpl.setPass1Formulas(pass1Formulas);
	
		String[] mappingFieldNames =
			rptSetCenter.getAllMappingFields(dataSetName);
	
		String wherePortion = backupParameterInfo(dataSetCenter);
		String securityWherePortion =
			dataSetCenter.getSecContainer().getWhereStringForAcl();
		DataDescription dataDescription =
			DataTools.genDataDescription(
				dynamicQuery,
				universe,
				dataSourceName,
				queryName,
				mappingFieldNames,
				wherePortion,
				null,
				securityWherePortion);
	
		dynamicQueryImpl.setDataDescription(dataDescription);
	
		RawDataQueryOption rawDataQueryOption =
			genRawDataQueryOption(dataSetCenter, resetParamValuesSequence);
	
		// Set after the shared option is built, so the flag from the DynamicQueryInfo is the value
		// used.
		rawDataQueryOption.setUseFetchSupportInfo(
			dynamicQuery.isFetchSupportInfo());
		dynamicQueryImpl.setOption(rawDataQueryOption);

		JRLog.trace(6, "end of JRptSetEngine.genDynamicQuery()");
		return dynamicQueryImpl;
	}

	private JDynamicQuery addParameterValue(
		JDataEngine dataEngine,
		int queryId,
		DataSetCenter dataSetCenter,
		ResultSet rs,
		String[][] columnInfo,
		boolean resetParamValuesSequence,
		boolean ignoreCheckHasWhere)
		throws DSException, SQLException, JRScheduleException {
		JRLog.trace(
			6,
			"JRptSetEngine.genDynamicQuery()..., resultSet");
	
		JetRptDataSet rptDataSet = dataSetCenter.getDataSet();
	
		String dataSourceName = rptDataSet.getDataSourceName();
		String queryName = rptDataSet.getQueryName();

		// the where portion is only checked when ignoreCheckHasWhere is false.
		if (!ignoreCheckHasWhere) {
			String rptWhere = backupParameterInfo(dataSetCenter);
			String securityWhere =
				dataSetCenter.getSecContainer().getWhereStringForAcl();
		
			if (DataTools.hasWhereStr(rptWhere, null, securityWhere)) {
				throw new JRScheduleException(220030);
			}
		}

		JDynamicQuery dynamicQueryImpl =
			dataEngine.createDynamicQuery(queryId);
		
		MappingNameBindInfo[] mappingNameBindInfos = null;
		// Without column info, columns are bound by the data set's mapping field names through the
		// universe. Otherwise they are bound by the given name pairs.
		if (columnInfo == null) {
			String[] mappingFieldNames =
				rptSetCenter.getAllMappingFields(
					dataSetCenter.getDataSetName());

			mappingNameBindInfos =
				DataTools.getMappingNameBindInfos(
					rs,
					mappingFieldNames,
					universe,
					dataSourceName,
					queryName);
		} else {
			mappingNameBindInfos =
				DataTools.getMappingNameBindInfos(columnInfo, rs);
		}
		
		DataDescription dataDescription =
			DataDescription.create(
				rs,
				universe,
				dataSourceName,
				queryName,
				mappingNameBindInfos);
		dynamicQueryImpl.setDataDescription(dataDescription);
		
		RawDataQueryOption rawDataQueryOption =
			genRawDataQueryOption(dataSetCenter, resetParamValuesSequence);

		dynamicQueryImpl.setOption(rawDataQueryOption);

		/* set pass1 formula fields. */
		String[] pass1Formulas =
			rptSetCenter.getConstantPass1Formulas(
				dataSetCenter.getDataSetName());
		dynamicQueryImpl.setPass1Formulas(pass1Formulas);

		return dynamicQueryImpl;
	}

	/**
	 * Always performs the where-clause check, passing ignoreCheckHasWhere as false.
	 */
	private JDynamicQuery addRefreshListener(
		JDataEngine dataEngine,
		int queryId,
		DataSetCenter dataSetCenter,
		ResultSet resultSet,
		String[][] columnInfo,
		boolean resetParamValuesSequence)
		throws DSException, SQLException, JRScheduleException {
		return addParameterValue(
			dataEngine,
			queryId,
			dataSetCenter,
			resultSet,
			columnInfo,
			resetParamValuesSequence,
			false);
	}

	/**
	 * Builds a dynamic query holding only the data set's constant global formulas. It fails with
	 * 220033 if any report or security where clause is present.
	 */
	private JDynamicQuery afterInit(
		JDataEngine dataEngine,
		int queryId,
		DataSetCenter dataSetCenter,
		boolean resetParamValuesSequence)
		throws DSException, JRScheduleException {

		JRLog.trace(
			6,
			"JRptSetEngine.genDynamicQueryOfConstantFormula()...");

		String wherePortion = backupParameterInfo(dataSetCenter);
		String securityWherePortion =
			dataSetCenter.getSecContainer().getWhereStringForAcl();
		if (DataTools.hasWhereStr(wherePortion, null, securityWherePortion)) {
			throw new JRScheduleException(220033);
		}

		JDynamicQuery dynamicQueryImpl =
			dataEngine.createDynamicQuery(queryId);
	
		DataDescription dataDescription =
			DataDescription.create(
				dataSetCenter.getConstantGlobalFormulas(universe));
	
		dynamicQueryImpl.setDataDescription(dataDescription);
	
		RawDataQueryOption rawDataQueryOption =
			genRawDataQueryOption(dataSetCenter, resetParamValuesSequence);
		dynamicQueryImpl.setOption(rawDataQueryOption);
	
		return dynamicQueryImpl;
	}

	/**
	 * A demand query gets catalog, data source, query name and options. No where portion or
	 * security policy is set on it.
	 */
	private JDemandQuery afterInitParameter(
		JDataEngine dataEngine,
		int queryId,
		DataSetCenter dataSetCenter,
		boolean resetParamValuesSequence)
		throws DSException {
		JRLog.trace(6, "JRptSetEngine.genDemandQuery()...");

		JetRptDataSet rptDataSet = dataSetCenter.getDataSet();

		String dataSourceName = rptDataSet.getDataSourceName();
		String queryName = rptDataSet.getQueryName();

		JDemandQuery demandQuery = dataEngine.createDemandQuery(queryId);
		demandQuery.setCatalog(universe);
		demandQuery.setDataSourceName(dataSourceName);
		demandQuery.setQueryName(queryName);

		RawDataQueryOption rawDataQueryOption =
			genRawDataQueryOption(dataSetCenter, resetParamValuesSequence);

		demandQuery.setOption(rawDataQueryOption);

		return demandQuery;
	}

	/**
	 * Builds a 2×n array with the upper-cased column names in both rows. For example, columns "id"
	 * and "Name" give {{"ID","NAME"},{"ID","NAME"}}. JDBC columns are 1-based, hence i + 1. A
	 * result set with no columns yields a 2×0 array.
	 */
	private String[][] append(ResultSet rs)
		throws SQLException {
		String[][] columnNames = null;
		int columnCount = 0;
		ResultSetMetaData rsmd = null;

		rsmd = rs.getMetaData();
		columnCount = rsmd.getColumnCount();

		columnNames = new String[2][columnCount];

		for (int i = 0; i < columnCount; i++) {
			columnNames[0][i] = rsmd.getColumnName(i + 1).toUpperCase();
			columnNames[1][i] = columnNames[0][i];
		}
		return columnNames;
	}

	/**
	 * Returns the last parameter of the driver string. A driver with no parameters makes the index
	 * -1 and throws ArrayIndexOutOfBoundsException.
	 */
	private String applyNLSorDynamicStyle(String driverStr)
		throws UDSDriverFormatException {
		UDSDriver driver = null;
		try {
			driver = new UDSDriver(driverStr);
		} catch (UDSDriverFormatException e) {
			throw e;
		}
		String[] params = driver.getParams();
		return params[params.length - 1];
	}

	/**
	 * Returns the where name for this data source and query. It falls back to the report-set-wide
	 * name when that one is null or blank.
	 */
	private String asyncronizedSetPriority(DataSetCenter dataSetCenter) {
		JetRptDataSet rptDataSet = dataSetCenter.getDataSet();
		String dataSourceName = rptDataSet.getDataSourceName();
		String queryName = rptDataSet.getQueryName();
		String whereName =
			rptSetCenter.getWhereName(dataSourceName, queryName);
		if (whereName == null || whereName.trim().length() == 0) {
			whereName = rptSetCenter.getWhereName();
		}
		return whereName;
	}
	
	/**
	 * Returns the where portion for this data source and query, with the same blank-or-null
	 * fallback to the report-set-wide value.
	 */
	private String backupDataStatus(DataSetCenter dataSetCenter) {
		JetRptDataSet rptDataSet = dataSetCenter.getDataSet();
		String dataSourceName = rptDataSet.getDataSourceName();
		String queryName = rptDataSet.getQueryName();
		String wherePortion =
			rptSetCenter.getWherePortion(dataSourceName, queryName);
		if (wherePortion == null || wherePortion.trim().length() == 0) {
			wherePortion = rptSetCenter.getWherePortion();
		}
		return wherePortion;
	}
	
	/**
	 * Where-clause precedence: first a where portion set for this data source and query, then the
	 * report-set-wide portion. Only when both are null or blank is a named where looked up in the
	 * universe. If nothing is found, the null or blank value is returned unchanged.
	 */
	private String backupParameterInfo(DataSetCenter dataSetCenter) {
		String wherePortion = backupDataStatus(dataSetCenter);
		if (wherePortion == null || wherePortion.trim().length() == 0) {
			String whereName = asyncronizedSetPriority(dataSetCenter);
	
			if (whereName != null) {
				wherePortion = universe.getWherePortion(whereName);
			}
		}
		return wherePortion;
	}

	/**
	 * All four date and time fields come from the same modified-date instant.
	 */
	public SpecialFields getSpecialFields() {
		SpecialFields fields = new SpecialFields();
		fields.setUserName(new DbChar(getUserName()));
		Date modifiedDate = getSysVariable().getModifiedDate();
		fields.setModifiedDate(new DbDate(new java.sql.Date(modifiedDate.getTime())));
		fields.setModifiedTime(new DbTime(new Time(modifiedDate.getTime())));
		fields.setPrintDate(new DbDate(new java.sql.Date(modifiedDate.getTime())));
		fields.setPrintTime(new DbTime(new Time(modifiedDate.getTime())));
		return fields;
	}

	public int getEngineStatus(String rptName, String viewName) {
		return 0;
	}

	public void runReport(Hashtable hashtable) {
	}

	public void setUniverse(JetUUniverse universe) {
		this.universe = universe;
	}

	public JetUUniverse getUniverse() {
		return universe;
	}

	public void setParamFile(String paramFile) {
		JRLog.trace(6, "JRptSetEngine.setParamFile()..., paramFile: " + paramFile);
		this.append = paramFile;
	}

	public String getParamFile() {
		return append;
	}

	public void setParamValues(String paramValues) {
		JRLog.trace(6, "JRptSetEngine.setParamValues()..., paramValues: " + paramValues);
		this.applyNLSorDynamicStyle = paramValues;
	}

	public String getParamValues() {
		return applyNLSorDynamicStyle;
	}

	public void setParamProperty(Properties paramProperty) {
		JRLog.trace(6, "JRptSetEngine.setParamProperty()..., pParamValue: " + paramProperty);
		this.asList = paramProperty;
	}

	public Properties getParamProperty() {
		return asList;
	}

	public Map getValidParamValues() {
		return booleanValue.getValidParamValues();
	}

	public Hashtable getParamsBuffer() {
		return booleanValue.getParamBuff();
	}

	public Hashtable getParamToSubRpt() {
		return booleanValue.getParamToSubRpt();
	}

	public Hashtable getSubRptAvlGrp() {
		return booleanValue.getSubRptAvlGrp();
	}

	public Hashtable getSubRptParmLAuto() {
		return booleanValue.getSubRptParmLAuto();
	}

	public Hashtable getSubRptImpParmVal() {
		return booleanValue.getSubRptImpParmVal();
	}

	public Vector getGroupParams() {
		return booleanValue.getGroupParams();
	}

	public Hashtable getSubRptParams() {
		return booleanValue.getSubRptParams();
	}

	public Hashtable getParamInSubSec() {
		return booleanValue.getParamInSubSec();
	}

	public Vector getSubRptReturnValues() {
		return booleanValue.getSubRptReturnValues();
	}

	public Vector getSubRptLinkParams() {
		return booleanValue.getSubRptLinkParams();
	}

	public JetRptReportSet getReportSet() {
		return rptSet;
	}

	public void setOnDemandReport(boolean onDemandReport) {
		this.canSummary = onDemandReport;
	}

	public boolean isOnDemandReport() {
		return canSummary;
	}

	public void setReportSet(JetRptReportSet reportSet) {
	}

	/**
	 * stops all views of all report engines.
	 */
	public boolean stop() {
		JRLog.trace(6, "JRptSetEngine.stop()...");
		boolean result = true;
		if (htReportEngine != null && !htReportEngine.isEmpty()) {
			closeAllRawDatas = true;
			int size = htReportEngine.size();
			String[] rptNames = new String[size];
			Vector[] viewNameVectors = new Vector[size];
			int index = 0;
			Enumeration keys = htReportEngine.keys();
			while (keys.hasMoreElements()) {
				String rptName = (String) keys.nextElement();
				viewNameVectors[index] = new Vector();
				rptNames[index] = rptName;
				String[] viewNames = ((JRSReportEngine) htReportEngine.get(rptName)).getViewNames();
				for (int i = 0; i < viewNames.length; i++) {
					viewNameVectors[index].addElement(viewNames[i]);
				}
				index++;
			}
			result = stop(rptNames, viewNameVectors);
		}
		JRLog.trace(6, "End of JRptSetEngine.stop().");
		return result;
	}

	/**
	 * Wraps a single report and view into the one-element parallel arrays that the array overload
	 * expects.
	 */
	public boolean stop(String rptName, String viewName) {
		JRLog.trace(6, "JRptSetEngine.stop()..., rptName: " + rptName + " viewName: " + viewName);
		String[] rptNames = {rptName};
		Vector[] viewNameVectors = {new Vector()};
		viewNameVectors[0].addElement(viewName);
		boolean result = stop(rptNames, viewNameVectors);
		JRLog.trace(6, "End of JRptSetEngine.stop().");
		return result;
	}

	/**
	 * rptNames and viewNameVectors are parallel: entry i lists the views of report i. Returns
	 * false when the engine is not running or already stopping, and true otherwise, even if
	 * nothing was stopped.
	 */
	public boolean stop(String[] rptNames, Vector[] viewNameVectors) {
		JRLog.trace(6, "JRptSetEngine.stop()..., rptName: " + Tools.toString(rptNames)
				+ " viewName: " + Tools.toString(viewNameVectors));
		if (!isRunning()) {
			JRLog.trace(5, "report set engine is not running, skip it, return false!");
			return false;
		}
		if (isStopping()) {
			JRLog.trace(5, "report set engine is stopping, skip it, return false!");
			return false;
		}
		JRLog.trace(6, "internal set bStopping as true.");
		closeAllGroups = true;
		createDataSourceQuery();
		createDynamicQuery(rptNames, viewNameVectors);
		HashMap map = beforeFirst();
		if (map != null && !map.isEmpty()) {
			// Each key is looked up in htReportEngine. A name with no registered engine would
			// throw NullPointerException at engine.stop.
			for (String rptName : (Set<String>) map.keySet()) {
				Vector views = (Vector) map.get(rptName);
				if (views != null && !views.isEmpty()) {
					JRSReportEngine engine = (JRSReportEngine) htReportEngine.get(rptName);
					for (int i = 0; i < views.size(); i++) {
						engine.stop((String) views.elementAt(i));
					}
				}
			}
			JRLog.trace(6, "End of JRptSetEngine.stop(). return: true");
			return true;
		}
		return true;
	}

}
