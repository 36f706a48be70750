package jet.rptservice.design;

import com.mirevo.util.JRLog;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import jet.bean.JREngine;
import jet.controls.JetObject;
import jet.report.JetRptCTAggInfo;
import jet.report.JetRptCTCrossTab;
import jet.report.JetRptCTHdDBField;
import jet.report.JetRptDataContainer;
import jet.report.JetRptPageEnd;
import jet.report.JetRptPagePanel;
import jet.report.JetRptPageStart;
import jet.report.JetRptReportBody;
import jet.report.JetRptSectionObject;
import jet.report.chart.JetRptChartPlatform;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportset.DataSet;
import jet.reportset.JetRptReportSet;
import jet.rptengine.JCommunicator;
import jet.rptengine.JReportEngine;
import jet.rptengine.JSubReportEngine;
import jet.rptservice.api.design.DesignService;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.JRptSetEngine;
import jet.rptservice.engine.infocenter.ReportSetCenter;
import jet.rptservice.engine.infocenter.ReportViewCenter;
import jet.rptservice.exception.JRSInvalidParameterException;
import jet.rptservice.util.ReportTools;
import jet.universe.JetUFormula;
import jet.universe.JetUFormulaInterface;
import jet.universe.JetUResourceEntity;
import jet.universe.businesslogic.BLNode;
import jet.universe.businesslogic.DataElementInfo;

public class DesignServiceImpl implements DesignService {

	/**
	 * Holds the JREngine sessions, keyed by the report set name or session id that every public
	 * method looks up first.
	 */
	private Hashtable FORMULA = new Hashtable();

	/**
	 * Regenerates drill path info in every listed view and its sub reports; viewNames[i] holds the
	 * view names of reportNames[i], so viewNames must be at least as long as reportNames.
	 */
	private void forName(JRptSetEngine rptSetEngine, String[] reportNames, Vector[] viewNames) {
		for (int i = 0; i < reportNames.length; i++) {
			for (int j = 0; j < viewNames[i].size(); j++) {
				String viewName = (String) viewNames[i].elementAt(j);
				JReportEngine viewEngine = rptSetEngine.getReportViewEngine(reportNames[i], viewName);
				JSubReportEngine[] subEngines = viewEngine.getReportViewCenter().getAllSubReportEngine();
				Object unused = null;
				// index -1 stands for the view engine itself, the others for its sub report engines
				for (int k = -1; k < subEngines.length; k++) {
					JReportEngine engine;
					if (k == -1) {
						engine = viewEngine;
					} else {
						engine = subEngines[k];
					}
					ReportViewCenter viewCenter = engine.getReportViewCenter();
					String[] dcNames = viewCenter.getAllDataContainerNames();
					for (int m = 0; dcNames != null && m < dcNames.length; m++) {
						if (ReportTools.isDrillPathComponent((JetRptDataContainer) viewCenter.getOriReportView()
								.nameToObject(dcNames[m]))) {
							try {
								viewCenter.generateDrillPathInfo(dcNames[m], -1, null);
							} catch (JRScheduleException e) {
								JRLog.error(2, e);
							}
						}
					}
				}
			}
		}
	}

	public boolean canReset(String reportSetName, String reportName, String compName,
							String viewName) throws JRScheduleException {
		JRLog.trace(6, "DesignService.canReset()...," +
				" rptSetId: " + reportSetName +" rptName: " + reportName +" compName: " + compName);
		JREngine session = (JREngine)FORMULA.get(reportSetName);
		if(session == null){
			JRSInvalidParameterException e = new JRSInvalidParameterException(250001, new String[] { reportSetName }, null);
			JRLog.error(2, 86017, new String[] { reportSetName }, e);
			throw e;
		}
		ReportViewCenter viewCenter = this.booleanValue(reportSetName,reportName);
		viewCenter = this.cacheReportView(viewCenter, viewName);
		// Looks the component up in the initial view when one exists, otherwise in the original
		// view; an unknown name gives false rather than an error.
		if((viewCenter.getInitialView() == null ? viewCenter.getOriReportView() : viewCenter.getInitialView())
				.nameToObject(compName) == null)
			return false;
		return true;
	}

	public ReportRst setLimitedRecords(String reportSessionId, int limitedRecNum) {
		JRLog.trace(6, "DesignService.setLimitedRecords()...," +
				" rptSetId: " + reportSessionId);
		JREngine session = (JREngine)FORMULA.get(reportSessionId);
		if(session == null){
			JRSInvalidParameterException e = new JRSInvalidParameterException(250001, new String[] { reportSessionId }, null);
			JRLog.error(2, 86017, new String[] { reportSessionId }, e);
		}
		JRptSetEngine rptSetEngine = session.getRptSetEngine();
		rptSetEngine.setLimitedRecNum(limitedRecNum);
		JetRptReportSet reportSet = rptSetEngine.getReportSet();
		String rptName = reportSet.getCurReportId();
		String viewName = reportSet.getReport(rptName).getCurViewName();
		Map curActions = new Hashtable();
		JReportEngine curViewEngine = rptSetEngine.getReportSetCenter().getReportViewCenter(rptName, viewName)
				.getReportViewEngine();
		// Limiting records touches every dataset in use, so every view and sub report is marked
		// for a raw data refresh, not just the current one.
		Vector viewEngines = rptSetEngine.getAllReportViewEngines();
		for (int i = 0; i < viewEngines.size(); i++) {
			JReportEngine viewEngine = (JReportEngine) viewEngines.elementAt(i);
			// The current view shares curActions, so its entries reach runReport at the end; other
			// views fill a map of their own.
			Map actions = curViewEngine == viewEngine ? curActions : new Hashtable();
			JSubReportEngine[] subEngines = viewEngine.getReportViewCenter().getAllSubReportEngine();
			for (int j = -1; j < subEngines.length; j++) {
				JReportEngine engine = j == -1 ? viewEngine : subEngines[j];
				ReportViewCenter viewCenter = engine.getReportViewCenter();
				Vector usedDataSets = viewCenter.getUsedDataSet();
				ActionRst actionRst = new ActionRst();
				for (int k = 0; k < usedDataSets.size(); k++) {
					actionRst.addDataSetNamesToRefreshRawData((String) usedDataSets.elementAt(k));
				}
				actionRst.setOriDCRootNode(viewCenter.getRootDataContainer());
				// Other views are stopped and keep their pending action for later; the current
				// view is not stopped here because runReport handles it.
				if (curViewEngine != viewEngine) {
					engine.stopLayoutOnly();
					viewCenter.setActionRst(actionRst);
				}
				actions.put(filter(engine.getEngineKeyWord()), actionRst);
			}
			if (curViewEngine != viewEngine) {
				String otherRptName = viewEngine.getReportViewCenter().getRptCenter().getRptName();
				String otherViewName = viewEngine.getReportViewCenter().getViewName();
				try {
					clear(rptSetEngine, otherRptName, otherViewName, actions, new HashMap(), new HashMap());
				} catch (JRSInvalidParameterException e) {
					e.printStackTrace();
				}
			}
		}
		return runReport(reportSessionId, rptName, viewName, curActions);
	}

	public ReportRst changeParameterValues(String reportSessionId, Map paramValues) {
		JRLog.trace(6, "DesignService.changeParameterValues()...," +
				" rptSetId: " + reportSessionId + " mParamValue: " + paramValues);
		JREngine session = (JREngine)FORMULA.get(reportSessionId);
		if(session == null){
			JRSInvalidParameterException e = new JRSInvalidParameterException(250001, new String[] { reportSessionId }, null);
			JRLog.error(2, 86017, new String[] { reportSessionId }, e);
		}
		JRptSetEngine rptSetEngine = session.getRptSetEngine();
		rptSetEngine.getParamsBuffer();
		JetRptReportSet reportSet = rptSetEngine.getReportSet();
		String rptName = reportSet.getCurReportId();
		String viewName = reportSet.getReport(rptName).getCurViewName();
		// With no parameter values nothing is rerun and status 0 is returned.
		if (paramValues != null && !paramValues.isEmpty()) {
			try {
				rptSetEngine.changeParamValues(paramValues);
			} catch (JRScheduleException e) {
				// A rejected parameter change returns status 3 before any engine is touched.
				return new ReportRst(reportSessionId, rptName, viewName, 3, e, null);
			}
			Vector paramNames = new Vector();
			for (String paramName : (Set<String>) paramValues.keySet()) {
				// Names are upper-cased, so mapping fields and dataset parameters only match when
				// they are upper case too.
				paramNames.addElement(paramName.toUpperCase());
			}
			Map curActions = new Hashtable();
			JReportEngine curViewEngine = rptSetEngine.getReportSetCenter()
					.getReportViewCenter(rptName, viewName).getReportViewEngine();
			Vector viewEngines = rptSetEngine.getAllReportViewEngines();
			new Vector();
			for (int i = 0; i < viewEngines.size(); i++) {
				JReportEngine viewEngine = (JReportEngine) viewEngines.elementAt(i);
				Map actions = curViewEngine == viewEngine ? curActions : new Hashtable();
				JSubReportEngine[] subEngines = viewEngine.getReportViewCenter().getAllSubReportEngine();
				for (int j = -1; j < subEngines.length; j++) {
					ActionRst actionRst = new ActionRst();
					JReportEngine engine = j == -1 ? viewEngine : subEngines[j];
					ReportViewCenter viewCenter = engine.getReportViewCenter();
					actionRst.setOriDCRootNode(viewCenter.getRootDataContainer());
					String[] dcNames = viewCenter.getAllDataContainerNames();
					for (int k = 0; k < dcNames.length; k++) {
						Vector mappingFields = viewCenter.getMappingFields(1, dcNames[k]);
						// Only mapping fields that are among the changed parameters are kept; any
						// match marks the container for modification.
						mappingFields.retainAll(paramNames);
						if (!mappingFields.isEmpty()) {
							actionRst.addDataContainerNamesToModify(dcNames[k]);
						}
					}
					Vector usedDataSets = viewCenter.getUsedDataSet();
					ReportSetCenter rptSetCenter = viewCenter.getRptCenter().getRptSetCenter();
					try {
						for (int k = 0; k < usedDataSets.size(); k++) {
							String dataSetName = (String) usedDataSets.elementAt(k);
							// A dataset is refreshed when its own parameters use a changed one;
							// query parameters are only checked when they do not.
							Vector dsParams = format(paramNames, rptSetCenter.getDataSetParameters(dataSetName));
							if (dsParams != null && !dsParams.isEmpty()) {
								actionRst.addDataSetNamesToRefreshRawData(dataSetName);
							} else {
								Vector queryParams = format(paramNames, rptSetCenter.getQueryParameters(dataSetName));
								if (queryParams != null && !queryParams.isEmpty()) {
									actionRst.addDataSetNamesToRefreshRawData(dataSetName);
								}
							}
						}
					} catch (JRScheduleException e) {
						// A failed parameter lookup returns status -1 and leaves the rest of the
						// engines unvisited.
						return new ReportRst(reportSessionId, rptName, viewName, -1, e, null);
					}
					// Other views are only stopped when they have something to redo.
					if (!actionRst.isEmpty() && curViewEngine != viewEngine) {
						engine.stopLayoutOnly();
						viewCenter.setActionRst(actionRst);
					}
					actions.put(filter(engine.getEngineKeyWord()), actionRst);
				}
				if (curViewEngine != viewEngine) {
					String otherRptName = viewEngine.getReportViewCenter().getRptCenter().getRptName();
					String otherViewName = viewEngine.getReportViewCenter().getViewName();
					try {
						clear(rptSetEngine, otherRptName, otherViewName, actions, new HashMap(), new HashMap());
					} catch (JRSInvalidParameterException e) {
						e.printStackTrace();
					}
				}
			}
			return runReport(reportSessionId, rptName, viewName, curActions);
		}
		return new ReportRst(reportSessionId, rptName, viewName, 0, null, this);
	}

	// returns the elements of params that are also in names, or null when either side is empty
	private Vector format(Vector names, Object[] params) {
		if (names != null && !names.isEmpty() && params != null && params.length != 0) {
			Vector common = new Vector();
			for (int i = 0; i < params.length; i++) {
				common.addElement(params[i]);
			}
			common.retainAll(names);
			return common;
		}
		return null;
	}
	
	public boolean canConvertToChart(String reportSetName, String reportName, String compName,
							String viewName) throws JRScheduleException {
		JRLog.trace(6, "DesignService.canConvertToChart()...," +
				" rptSetId: " + reportSetName +" rptName: " + reportName +" compName: " + compName);
		JREngine session = (JREngine)FORMULA.get(reportSetName);
		if(session == null){
			JRSInvalidParameterException e = new JRSInvalidParameterException(250001, new String[] { reportSetName }, null);
			JRLog.error(2, 86017, new String[] { reportSetName }, e);
			throw e;
		}
		ReportViewCenter viewCenter = this.booleanValue(reportSetName,reportName);
		viewCenter = this.cacheReportView(viewCenter, viewName);
		// Unlike the empty-dataset case, a component that is not a crosstab is an error, not
		// false.
		JetObject compObj = (JetObject)viewCenter.getReportView().nameToObject(compName);
		if(!(compObj instanceof JetRptCTCrossTab)){
			JRSInvalidParameterException e = new JRSInvalidParameterException(250010, new String[] { compName }, null);
			JRLog.error(2, 86024, new String[] { compName }, e);
			throw e;
		}
		JetRptCTCrossTab crossTab = (JetRptCTCrossTab)compObj;
		DataSet dataSet = ReportTools.getDataSet(crossTab);
		if(dataSet == null)
			return false;

		Vector components = crossTab.getChildren();
		// Counts row and column header fields, which are the dimensions.
		int fieldNum = 0;// 维度个数，即行域和列域字段之和
		boolean isContainRowOrColF = false;
		boolean containNoDisAggField = false;
		int aggNum = 0;
		for (int i = 0; i < components.size(); i++) {
			Object co = components.elementAt(i);
			if (co instanceof JetRptCTHdDBField) {
				fieldNum++;
				String column = ((JetRptCTHdDBField) co).columnName.get();
				// In data container type 2 the header is resolved through its business logic
				// column instead of its column name.
				if (ObjectLogicFactory.getDataContainerLogic().getDataContainerType(crossTab) == 2)
					column = ((JetRptCTHdDBField) co).blColumnName.get();
				int fieldType = firstElement((JetUResourceEntity) dataSet.getResourceByName(column));
				if(free(fieldType))
				    isContainRowOrColF = true;
			}
			if (co instanceof JetRptCTAggInfo) {
				String blColumnName = ((JetRptCTAggInfo)co).blColumnName.get();
				String fieldName = ((JetRptCTAggInfo)co).field.get();
				// An aggregate on a business logic column uses that column's type; otherwise the
				// result type of the aggregate function over the field's type is checked.
				// Aggregates naming neither are not counted.
				if(!(blColumnName == null || blColumnName.trim().length() == 0)){
					int sqlDataType = ObjectLogicFactory.getDataSetLogic()
					.getDataSqlType(
							dataSet.getCurrentUniverse(),
							dataSet.getDataSourceName(),
							dataSet.getQueryName(), true, blColumnName);
					if(!free(sqlDataType))
					    containNoDisAggField = true;
					aggNum++;
				}else if(fieldName != null && fieldName.trim().length()!=0){
					int sqlDataType = ObjectLogicFactory.getDataSetLogic().getDataSqlType(dataSet.getCurrentUniverse(), dataSet.getDataSourceName(), dataSet.getQueryName(), false, fieldName);
					String aggFunc = ((JetRptCTAggInfo)co).aggFunc.get();
					int newType = ObjectLogicFactory.getDataSetLogic().getFuncSqlType(aggFunc, sqlDataType);
					if(!free(newType))
						containNoDisAggField = true;
					aggNum++;
				}
			}
		}
		// Any non-numeric aggregate blocks the chart. With at least two members in total: no
		// dimensions gives false, dimensions without aggregates need a numeric dimension, and
		// otherwise true. Examples: one aggregate alone is 0 + 1 = 1, false; a numeric row field
		// and a text column field with no aggregates is 2 + 0, true.
		if(containNoDisAggField)
			return false;
		if(fieldNum + aggNum <= 1)
			return false;
		if(fieldNum == 0)
			return false;
		else if(aggNum == 0){
			return isContainRowOrColF;
		}
		return true;
	}
	
	public boolean canConvertToCrosstab(String reportSetName ,String reportName, String compName,
							String viewName) throws JRScheduleException {
		JRLog.trace(6, "DesignService.canConvertToCrosstab()...," +
				" rptSetId: " + reportSetName +" rptName: " + reportName +" compName: " + compName);
		JREngine session = (JREngine)FORMULA.get(reportSetName);
		if(session == null){
			JRSInvalidParameterException e = new JRSInvalidParameterException(250001, new String[] { reportSetName }, null);
			JRLog.error(2, 86017, new String[] { reportSetName }, e);
			throw e;
		}
		ReportViewCenter viewCenter = this.booleanValue(reportSetName,reportName);
		viewCenter = this.cacheReportView(viewCenter, viewName);
		// A component that is not a chart is an error, not false.
		JetObject compObj = (JetObject)viewCenter.getReportView().nameToObject(compName);
		if(!(compObj instanceof JetRptChartPlatform)){
			JRSInvalidParameterException e = new JRSInvalidParameterException(250010, new String[] { compName }, null);
			JRLog.error(2, 86024, new String[] { compName }, e);
			throw e;
		}
		JetRptChartPlatform chart = (JetRptChartPlatform)compObj;
		DataSet dataSet = ReportTools.getDataSet(chart);
		if(dataSet == null)
			return false;
		
		Vector resources = getAvailableResourceEntitys(chart.getDefinition());//获取图表定义中可用的字段名
		boolean isBLMode = (ObjectLogicFactory.getDataContainerLogic().getDataContainerType(chart) == 2);
		for (int i = 0; i < resources.size(); i++) {
			String mappingName = (String) resources.elementAt(i);
			// In business logic mode the chart refers to data elements; their referenced mapping
			// name is used, and an unresolved element becomes an empty mapping name.
			if(isBLMode){
				DataElementInfo node = null;
				BLNode curBlNode = _access$200(dataSet, mappingName);
				if(curBlNode != null && curBlNode instanceof DataElementInfo)
					node = (DataElementInfo)curBlNode;
				if(node == null)
					mappingName = "";
				else
					mappingName = node.getRefMappingName();
			}
			JetUResourceEntity resEntity = (JetUResourceEntity) dataSet.getResourceByName(mappingName);
			if(resEntity instanceof JetUFormulaInterface){
				int formulaType = ReportTools.getFormulaType(dataSet.getCurrentUniverse(), dataSet.getDataSourceName(), (JetUFormula)resEntity);
				// Any formula field whose type is not 104 blocks the conversion; plain fields
				// never do.
				if(formulaType != 104){
					return false;
				}
			}
		}
		return true;
	}

	// true for the numeric SQL types (java.sql.Types TINYINT, BIGINT and NUMERIC through DOUBLE)
	private boolean free(int fieldType) {
		switch (fieldType) {
		case -6:
		case -5:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
			return true;
		}
		return false;

	}

	public ReportRst stopLayout(String reportSessionId, String reportName) {
		JRLog.trace(6, "DesignService.stopLayout()...," +
				" rptSetId: " + reportSessionId);
		JREngine session = (JREngine)FORMULA.get(reportSessionId);
		if(session == null){
			JRSInvalidParameterException e = new JRSInvalidParameterException(250001, new String[] { reportSessionId }, null);
			JRLog.error(2, 86017, new String[] { reportSessionId }, e);
		}
		JRptSetEngine rptSetEngine = session.getRptSetEngine();

		JetRptReportSet reportSet = rptSetEngine.getReportSet();
		String rptName = reportName;
		String viewName = reportSet.getReport(rptName).getCurViewName();
		
		ReportViewCenter viewCenter = rptSetEngine.getReportSetCenter()
						.getReportViewCenter(rptName, viewName);
        JReportEngine viewEngine = viewCenter.getReportViewEngine();
        
        // Only layout is stopped; the method then blocks until the engine reports it has finished.
        viewEngine.stopLayoutOnly();
        
        JCommunicator comm = (JCommunicator)viewEngine.getCommunicator();
        // wait(50) releases this monitor between checks, so other synchronized code on this object
        // can run; an interrupt is swallowed and waiting continues.
        synchronized(this){
        	while(!comm.isEngineFinished()){
        		try {
					this.wait(50);
				} catch (InterruptedException e) {
				}
        	}
        }
		// Always null, whatever the engine state.
		return null;
	}
	
	public boolean isMainBandedObject(String reportSetName, String reportName,
			String compName, String viewName) throws JRScheduleException {
		JRLog.trace(6, "DesignService.isMainBandedObject()...," +
				" rptSetId: " + reportSetName +" rptName: " + reportName +" compName: " + compName);
		JREngine session = (JREngine)FORMULA.get(reportSetName);
		if(session == null){
			JRSInvalidParameterException e = new JRSInvalidParameterException(250001, new String[] { reportSetName }, null);
			JRLog.error(2, 86017, new String[] { reportSetName }, e);
			throw e;
		}
		ReportViewCenter viewCenter = this.booleanValue(reportSetName,reportName);
		viewCenter = this.cacheReportView(viewCenter, viewName);
		JetObject compObj = (JetObject)viewCenter.getReportView().nameToObject(compName);
		if(!(compObj instanceof JetRptSectionObject)){
			return false;
		}
		// Section objects count as main banded only when no page start or page end governs them.
		return !fromBl(compObj);
	}

	/**
	 * Walks up the parents and is true once an ancestor level is under a page start or page end;
	 * reaching the report body ends the walk with false, so every chain is expected to reach a
	 * JetRptReportBody first.
	 */
	private boolean fromBl(JetObject compObj) {
		if(compObj instanceof JetRptReportBody)
			return false;
		JetObject parent = (JetObject)compObj.getParent();
		if(!(parent instanceof JetRptPagePanel)){
			Vector children = parent.getChildren();
			int index = children.indexOf(compObj);
			// Only siblings placed before the object count; a page start after it does not govern
			// it.
			for (int j = 0; j < index; j++) {
				Object object = children.elementAt(j);
				if(object instanceof JetRptPageStart)
					return true;
			}
		}else{
			// Inside a page panel the page start and end are found among its referenced objects,
			// not among its children.
			Vector refObjects = ((JetRptPagePanel)parent).getRefObjects();
			for (int j = 0; refObjects != null && j < refObjects.size(); j++) {
				Object object = refObjects.elementAt(j);
				if(object instanceof JetRptPageStart || object instanceof JetRptPageEnd)
					return true;
			}
		}
		return fromBl(parent);
	}
}
