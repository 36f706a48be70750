package jet.rptservice.design;
import com.mirevo.util.JRLog;

import java.io.File;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;
import jet.bean.JREngine;
import jet.connect.DbColDesc;
import jet.controls.JetColumnName;
import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.tuple.IBooleanExpression;
import jet.jetc.ReadFailureException;
import jet.jetc.ReportLoader;
import jet.jetc.WriteFailureException;
import jet.report.JetRptColAttr;
import jet.report.JetRptDataContainer;
import jet.report.JetRptField;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptObject;
import jet.report.JetRptSortContainer;
import jet.report.filter.JetFilterExpression;
import jet.report.filter.convert.CvIExpression;
import jet.reportLogic.objectLogic.JetFilterExpLogic;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportset.DataSet;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.rptengine.JReportEngine;
import jet.rptservice.api.design.DesignService;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.JRSReportEngine;
import jet.rptservice.engine.JRptSetEngine;
import jet.rptservice.engine.infocenter.DataSetCenter;
import jet.rptservice.engine.infocenter.ReportViewCenter;
import jet.rptservice.exception.JRSInvalidParameterException;
import jet.rptservice.pub.MasterDetailInfo;
import jet.rptservice.util.ReportTools;
import jet.rptservice.util.Tools;
import jet.universe.JetUDBField;
import jet.universe.JetUFormula;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUSummary;
import jet.universe.JetUUniverse;

public class DesignServiceImpl implements DesignService {
	/**
	 * FORMULA is the Hashtable of JREngine value.
	 * key is rptSetId.
	 */
	private Hashtable FORMULA = new Hashtable();

	/**
	 * This function returns the display names of the specified data set for drilling.
	 * @param rptSetId the rptSetId
	 * @param rptName the rptName.
	 * @param dataSetName The data set name.
	 * @param viewId The unique seq id which distinguishes special view.
	 * @throws JRScheduleException Thrown when any error occurs.
	 * @return The display names of the data set.
	 */
	public Hashtable getDrillDispName(String rptSetId, String rptName, String dataSetName, String viewId) throws JRScheduleException {
		JReportEngine viewEngine = cacheReportView(booleanValue(rptSetId, rptName), viewId).getReportViewEngine();
		DataSetCenter dsCenter= viewEngine.getReportSetCenter().getDataSetCenter(dataSetName);
		if(dsCenter==null) throw new JRSInvalidParameterException(250001, new String[]{rptSetId},null);
		JetRptDataSet ds=dsCenter.getDataSet();
		if(ds==null) throw new JRSInvalidParameterException(250009, new String[]{dataSetName}, null);
		return getDisplayName(rptSetId,rptName, ds,3,viewId);
	}

	/**
	 * This function figures out whether a column is sortable on a group.
	 * @param rptSetId The repot set name.
	 * @param rptName The report name.
	 * @param columnName The column name.
	 * @param grouPanelName The group panel name.
	 * @param viewId The unique seq id which distinguishes special view.
	 * @throws JRScheduleException Thrown when any error occurs.
	 * @return true if sortable, other wise false.
	 */
	public boolean canSortOnGroup(String rptSetId,String rptName, String columnName,String grouPanelName, String viewId) throws JRScheduleException {
		JetRptObject rptObj =(JetRptObject) cacheReportView(booleanValue(rptSetId, rptName), viewId).getReportView().nameToObject(grouPanelName);
		if(rptObj==null||!(rptObj instanceof JetRptGroupPanel)) throw new JRSInvalidParameterException(2500010, new String[]{grouPanelName},null);

		DataSet ds = ReportTools.getDataSet(rptObj);
		if (ds == null) return false;
		String groupName = null;
		if (((JetRptGroupPanel) rptObj).groupBy.isChangeByOther()) {
			groupName = ((JetRptGroupPanel) rptObj).groupBy.getChangeByObjectName();
		} else {
			groupName = ((JetColumnName) ((JetRptGroupPanel) rptObj).groupBy).getDispName();
		}
		Vector attrs = ds.getResourceAttrs();
		if(attrs==null) return false;
		for (int i = 0; i < attrs.size(); i++) {
			JetRptColAttr attr = (JetRptColAttr) attrs.elementAt(i);
			if (attr.resourceName.get().equalsIgnoreCase(columnName)) return attr.isSortOnGroup(groupName.toUpperCase());
		}
		return false;
	}

	/**
	 * This function returns the properties of a report.
	 * @param rptSetId The rptSetId uniquely identifies a report set session.
	 * @param rptName Repot name.
	 * @throws JRScheduleException Thrown when any error occurs.
	 * @return ReportViewInfo ReportViewInfo contains rptId,desc and dispName.
	 */
	public ReportViewInfo getReportInfo(String rptSetId, String rptName) throws JRScheduleException {
		JRLog.trace(6, "DesignService.getReportInfo()..., "+"rptSetId: "+rptSetId+" rptName: "+rptName);
		JREngine rptEngine = (JREngine) FORMULA.get(rptSetId);
		if (rptEngine == null) throw new JRSInvalidParameterException(250001, new String[]{rptSetId}, null);

		JRptSetEngine rptSetEngine = rptEngine.getRptSetEngine();
		JRSReportEngine rptViewEngine = rptSetEngine.getReportEngine(rptName);
		String id = null, description = null, disName = null;
		JetRptReport report = null;
		if (rptViewEngine == null) {
			JetRptReportSet rptSet = rptSetEngine.getReportSet();
			report = rptSet.getReport(rptName);
			if (report == null) throw new JRSInvalidParameterException(250002, new String[]{rptName},null);

			id = report.getInstName();
			description = report.getDescription();
			disName = report.getDisplayName();
		} else {
			report = rptViewEngine.getViewEngine().getReport();
			id = report.getInstName();
			description = report.getDescription();
			disName = report.getDisplayName();
		}
		return new ReportViewInfo(id, description, disName);
	}

	/**
	 * This function saves the report set to its current file.
	 * @param rptSetId The rptSetId uniquely identifies a report set session.
	 * @param currFilter true means the browse filters of all views are stored in the report set before it is saved.
	 * @param currSort true means the browse sorts of all views are stored in the report set before it is saved.
	 * @throws JRScheduleException Thrown when any error occurs.
	 */
	public void save(String rptSetId,boolean currFilter,boolean currSort) throws JRScheduleException {
		JREngine rptEngine = (JREngine) FORMULA.get(rptSetId);
		if (rptEngine == null) {
			JRSInvalidParameterException ex = new JRSInvalidParameterException(250001, new String[]{rptSetId}, null);
			JRLog.error(2, 73729, new String[]{rptSetId},ex);
			throw ex;
		}
		this.saveAs(rptSetId,currFilter,currSort, rptEngine.getReportSet().getFullFileName());
	}

	/**
	 * This function saves the report set to the specified file.
	 * @param rptSetId The rptSetId uniquely identifies a report set session.
	 * @param currFilter true means the browse filters of all views are stored in the report set before it is saved.
	 * @param currSort true means the browse sorts of all views are stored in the report set before it is saved.
	 * @param fullFileName fullFileName of the report set to be saved as.
	 * @throws JRScheduleException Thrown when any error occurs.
	 */
	public void saveAs(String rptSetId, boolean currFilter, boolean currSort, String fullFileName) throws JRScheduleException {
		JRLog.trace(6, "DesignService.saveAs()..., "+"rptSetId: "+rptSetId+" saveFilter: "+currFilter+" saveSort: "+currSort+" fileName: "+fullFileName);
		JREngine rptEngine = (JREngine) FORMULA.get(rptSetId);
		if (rptEngine == null) {
			JRSInvalidParameterException ex = new JRSInvalidParameterException(250001, new String[]{rptSetId}, null);
			JRLog.error(2, 73729, new String[]{rptSetId},ex);
			throw ex;
		}
		JRptSetEngine rptSetEngine = rptEngine.getRptSetEngine();
		JetRptReportSet rptSet = rptSetEngine.getReportSet();

		if(currFilter||currSort){
			String[] rptNames = rptSetEngine.getReportNames();
			for (int i = 0; i < rptNames.length; i++) {
				JRSReportEngine rptViewEngine = rptSetEngine.getReportEngine(rptNames[i]);
				String[] viewIds = rptViewEngine.getViewNames();
				for (int j = 0; j < viewIds.length; j++) {
					ReportViewCenter viewCenter = rptViewEngine.getReportCenter().getReportViewCenter(viewIds[j]);
					if(currFilter){//store all browse filters in the saved file.
						Map filterMap = viewCenter.getBrowseFilters();
						if (filterMap != null) {
							String[] keys = (String[]) filterMap.keySet().toArray(new String[0]);
							for (int k = 0; k < keys.length; k++) {
								JetObject object = rptSet.nameToObject(keys[k]);
								if(object!=null&&object instanceof JetRptDataContainer){
									IBooleanExpression expression = viewCenter.getBrowseFilter(keys[k]);
									CvIExpression cvIExpression = new CvIExpression();
									JetFilterExpression filterExpression = null;
									try {
										filterExpression=cvIExpression.cvIExpresstion(expression);
									} catch (ConditionException ex) {
										JRLog.error(2,220019, new Object[]{expression},ex);
									}
									JetFilterExpLogic logic = (JetFilterExpLogic) ObjectLogicFactory.getDataContainerLogic();
									logic.setBrowserJetFilterExpression((JetRptDataContainer) object,filterExpression,4098);
								}
							}
						}
					}
					if (currSort) {
						Map sortMap = viewCenter.getRptSortContainers();
						if (sortMap != null) {
							String[] keys = (String[]) sortMap.keySet().toArray(new String[0]);
							for (int k = 0; k < keys.length; k++) {
								JetObject obj=rptSet.nameToObject(keys[k]);
								if(ReportTools.supportBrowseAction(obj)){
									JetRptSortContainer sortContainer = viewCenter.getBrowseSortContainer(keys[k]);
									append((JetRptDataContainer)obj,sortContainer);
								}
							}
						}
					}
				}
			}
		}
		if(fullFileName.endsWith(".clx")){
			JetRptReportSet tmpSet=(JetRptReportSet)rptSet.deepDupWithName();
			JetUUniverse tmpUni=(JetUUniverse)rptSetEngine.getUniverse().deepDupWithName();
			JRLog.trace(6, "save self contain, universe: "+tmpUni);
			tmpSet.setBoundUniverse(tmpUni);
			try {
				ReportLoader.save(tmpSet, tmpSet.getInstName(),fullFileName);
			} catch (WriteFailureException ex) {
				throw new JRScheduleException(ex);
			}finally{
				tmpSet.clearMem();
			}
		}else{
			try {
				ReportLoader.save(rptSet, rptSet.getInstName(), fullFileName);
			} catch (WriteFailureException ex) {
				throw new JRScheduleException(ex);
			}
		}

		rptSet.setFullFileName(fullFileName);
		rptEngine.setReportName(fullFileName);
	}

	private JetRptSortContainer append(JetRptDataContainer dataContainer, JetRptSortContainer sortContainer) {
		if(blColumnName(dataContainer)!=null) blockRecord(dataContainer);
		if (sortContainer == null) return null;
		return (JetRptSortContainer)ObjectLogicFactory.getBasicComponentLogic().add(dataContainer, sortContainer);
	}

	private JetRptSortContainer blColumnName(JetRptDataContainer dataContainer) {
		Vector children = dataContainer.getChildren();
		for (int i = 0; (children != null) && (i < children.size()); i++) {
			Object object = children.elementAt(i);
			if (object instanceof JetRptSortContainer) {
				return (JetRptSortContainer) object;
			}
		}
		return null;
	}

	private JetRptSortContainer blockRecord(JetRptDataContainer dataContainer) {
		Vector children = dataContainer.getChildren();
		for (int i = 0; (children != null) && (i < children.size()); i++) {
			Object object = children.elementAt(i);
			if (object instanceof JetRptSortContainer) {
				return (JetRptSortContainer) ObjectLogicFactory.getBasicComponentLogic().remove((JetObject) object);
			}
		}
		return null;
	}


	/**
	 * This function saves catalog as specified fileName.
	 * @param rptSetId The rptSetId uniquely identifies a report set session.
	 * @param fullFileName fullFileName of the catalog to be saved as.
	 * @throws JRScheduleException Thrown when any error occurs.
	 */
	public void saveCatalogAs(String rptSetId, String fullFileName) throws JRScheduleException {
		JREngine rptEngine = (JREngine) FORMULA.get(rptSetId);
		if (rptEngine == null) {
			JRSInvalidParameterException ex = new JRSInvalidParameterException(250001, new String[]{rptSetId},null);
			JRLog.error(2, 86017, new String[]{rptSetId},ex);
			throw ex;
		}
		JetUUniverse catalog = rptEngine.getRptSetEngine().getUniverse();
		try {
			ReportLoader.save(catalog, catalog.getInstName(), fullFileName);
		} catch (WriteFailureException ex) {
			throw new JRScheduleException(ex);
		}
		rptEngine.setCatName(fullFileName);
	}

	/**
	 * This function returns an array of all qualified resourceNames to be "change by" the specified property of the specified object in the specified report.
	 * @param rptSetId The rptSetId uniquely identifies a report set session.
	 * @param rptName Report name.
	 * @param viewId Unique seq id which distinguishes special view.
	 * @param objectId Specified object Id.
	 * @param propertyId Specified property id.
	 * @throws JRScheduleException Thrown when any error occurs.
	 * @return an array of resourceNames representing qualified resource.
	 */
	public String[] getChangeByResourceNames(String rptSetId, String rptName,String viewId,	String objectId, String propertyId)  throws JRScheduleException {
		JREngine rptEngine = (JREngine) FORMULA.get(rptSetId);
		if (rptEngine == null) {
			JRSInvalidParameterException ex = new JRSInvalidParameterException(250001, new String[]{rptSetId},null);
			JRLog.error(2, 86017, new String[]{rptSetId},ex);
			throw ex;
		}
		JRptSetEngine rptSetEngine = rptEngine.getRptSetEngine();
		JRSReportEngine rptViewEngine = rptSetEngine.getReportEngine(rptName);
		if (rptViewEngine == null) {
			JRSInvalidParameterException ex = new JRSInvalidParameterException(250002, new String[]{rptName},null);
			JRLog.error(2, 86018, new String[]{rptName},ex);
			throw ex;
		}
		String rptId = rptViewEngine.getReport().getCurViewName();
		ReportViewCenter viewCenter = rptViewEngine.getReportCenter().getReportViewCenter(rptId).getRptViewEngine(viewId).getReportViewCenter();
		JetRptObject obj = (JetRptObject) viewCenter.getReportView().nameToObject(objectId);
		DataSet ds = ReportTools.getDataSet(obj);
		if (ds == null) return null;

		JReportEngine viewEngine = viewCenter.getReportViewEngine();

		String dsName = ds.getDataSourceName();
		String queryName = ds.getQueryName();

		JetProperty property = obj.nameToProperty(propertyId);
		if(property==null) throw new JRSInvalidParameterException(250021, new String[]{propertyId},null);
		int[] sqlType = property.getMatchingSqlType();

		JetUUniverse universe = rptSetEngine.getUniverse();

		Vector v1 = universe.getDatabase(dsName).getAllFomulasValidToQuery(queryName);
		Vector v2 = universe.getQueriableByResourceName(dsName, queryName).getFields();
		Vector vector = new Vector();
		if ((v1 != null) && (v1.size() > 0)) vector.addAll(v1);
		if ((v2 != null) && (v2.size() > 0)) vector.addAll(v2);
		Vector resVector_tmp = new Vector();
		for (int i = 0; i < vector.size(); i++) {
			Object object = vector.elementAt(i);
			int dbColType = 0;
			if (object instanceof JetUFormula) {
				JetUFormula formula = (JetUFormula) object;
				DbColDesc dbColDesc = formula.getColDesc();
				if (dbColDesc == null) {
					JRLog.error(3, "DbColDesc of formula "+formula+" is null.");
					continue;
				}

				dbColType = dbColDesc.getSqlType();
			} else if (object instanceof JetUDBField) {
				dbColType = ((JetUDBField) object).getSqlType();
			}

			boolean equaled = false;
			for (int j = 0; j < sqlType.length; j++) {
				if (sqlType[j] == dbColType) {
					equaled = true;
					break;
				}
			}
			if(equaled){
				if (object instanceof JetUSummary) {
					Vector groupbyvector = ((JetUSummary) object).getGroupByVector();
					if ((groupbyvector == null) || (groupbyvector.size() == 0)) {
						JRLog.error(3, "group by vector of "+object+" does not exist");
						continue;
					}

					for (int k = 0; k < groupbyvector.size(); k++) {
						if (!viewEngine.checkBreakNameValidationInTemplate(obj, groupbyvector.elementAt(k).toString().toUpperCase())) {
							equaled = false;
							break;
						}
					}
					if(equaled)	resVector_tmp.addElement((((JetUResourceEntity) object).getResourceName()).toUpperCase());
				}else{
					resVector_tmp.addElement((((JetUResourceEntity) object).getResourceName()).toUpperCase());
				}
			}
		}
		return  (String[]) resVector_tmp.toArray(new String[0]);
	}
	/**
	 * This function returns the data source names used by the detail report set of a drill-down field.
	 * @param rptSetId The rptSetId uniquely identifies a report set session.
	 * @param rptName the report name.
	 * @param dispName The disp name of a resource.
	 * @param dir The directory the detail report set is loaded from.
	 * @throws JRScheduleException Thrown when any error occurs.
	 * @return drill-to datasource Arrays
	 */
	public String[] getDetailReportDataSourceNames(String rptSetId, String rptName, String dispName, String dir) throws JRScheduleException{
		JRLog.trace(6, "DesignService.getDetailReportDataSourceNames()..., fieldName = "+dispName);
		JREngine rptEngine = (JREngine) FORMULA.get(rptSetId);
		if (rptEngine == null) {
			JRSInvalidParameterException ex =  new JRSInvalidParameterException(250001, new String[]{rptSetId},null);
			JRLog.error(2, 86017, new String[]{rptSetId},ex);
			throw ex;
		}
		JRptSetEngine rptSetEngine = rptEngine.getRptSetEngine();

		JRSReportEngine rptViewEngine = rptSetEngine.getReportEngine(rptName);
		if (rptViewEngine == null) {
			JRSInvalidParameterException ex = new JRSInvalidParameterException(250002, new String[]{rptName},null);
			JRLog.error(2, 86018, new String[]{rptName},ex);
			throw ex;
		}

		String rptId = rptViewEngine.getReport().getCurViewName();
		JetRptField field = (JetRptField) rptViewEngine.getReportCenter().getReportViewCenter(rptId).getReportView().nameToObject(dispName);
		MasterDetailInfo mdInfo = null;
		try {
			mdInfo = new MasterDetailInfo(field);
		} catch (JRScheduleException ex1) {
			throw ex1;
		}

		JetRptReportSet reportSet=null;
		String d=dir;
		if(!d.endsWith(File.separator)) d=d+File.separator;
		try {
			reportSet = ReportTools.loadReportSet(d+mdInfo.getDetailRptSetName(),"", false, null);
		} catch (ReadFailureException ex2) {
			throw new JRScheduleException(ex2);
		}
		String[] aDsName=null;
		String[] dsIds=reportSet.getDataSetIds();
		if(dsIds!=null&&dsIds.length>0){
			Vector vDsName = new Vector();
			for (int i = 0; i < dsIds.length; i++) {
				DataSet ds=reportSet.getDataSet(dsIds[i]);
				String dName=ds.getDataSourceName();
				if(!vDsName.contains(dName))vDsName.addElement(dName);
			}
			aDsName = (String[]) vDsName.toArray(new String[] {});
		}
		reportSet.clearMem();
		return aDsName;
	}

	/**
	 * This function returns the names of the data sets which have been used in the specified view.
	 * @param rptSetId The rptSetId uniquely identifies a report set session.
	 * @param rptName the report name.
	 * @param viewId Unique seq id which distinguishes special view.
	 * @throws JRScheduleException Thrown when any error occurs.
	 * @return data set names which have been used in the specified view
	 */
	public String[] getUsedDataSets(String rptSetId, String rptName, String viewId) throws JRScheduleException {
		ReportViewCenter viewCenter = cacheReportView(booleanValue(rptSetId, rptName),viewId);
		return (String[]) viewCenter.getUsedDataSet().toArray(new String[]{});
	}

	/**
	 * This function returns relevant reports.
	 * @param rptSetId The rptSetId uniquely identifies a report set session.
	 * @param dataSets DataSetName
	 * @throws JRScheduleException Thrown when any error occurs.
	 * @return report names whose current views use at least one of the data sets.
	 */
	public String[] getRelevantReports(String rptSetId,	String[] dataSets) throws JRScheduleException {
		JREngine rptEngine = (JREngine) FORMULA.get(rptSetId);
		if (rptEngine == null) {
			JRSInvalidParameterException ex = new JRSInvalidParameterException(250001, new String[]{rptSetId}, null);
			JRLog.error(2, 86017, new String[]{rptSetId},ex);
			throw ex;
		}
		JRptSetEngine rptSetEngine = rptEngine.getRptSetEngine();
		String[] rptNames = rptSetEngine.getReportNames();
		Vector vtemp = new Vector();
		for (int i = 0; i < rptNames.length; i++) {
			JRSReportEngine rptViewEngine = rptSetEngine.getReportEngine(rptNames[i]);
			JetRptReport report = rptViewEngine.getReport();
			String rptId = report.getCurViewName();
			ReportViewCenter viewCenter = rptViewEngine.getReportCenter().getReportViewCenter(rptId);
			Vector vUsedDS = viewCenter.getUsedDataSet();
			for (int j = 0; j < dataSets.length; j++) {
				if (vUsedDS.contains(dataSets[j])) {
					vtemp.addElement(rptNames[i]);
					break;
				}
			}
		}
		return (String[]) vtemp.toArray(new String[0]);
	}

	/**
	 * This function is meant to refresh the data of a report.
	 * @param rptSetId The rptSetId uniquely identifies a report set session.
	 * @param viewName a viewId
	 * @throws JRScheduleException Thrown when any error occurs.
	 * @return always null.
	 */
	public ReportRst refreshReport(String rptSetId,	String viewName) throws JRScheduleException {
		return null;
	}

	/**
	 * This function closes the specified reports.
	 * @param rptSetId The rptSetId uniquely identifies a report set session.
	 * @param viewNames names of the reports to close
	 * @throws JRScheduleException Thrown when any error occurs.
	 * @return ReportRst describing the current report after closing.
	 */
	public ReportRst closeReportSheets(String rptSetId, String[] viewNames) throws JRScheduleException {
		JRLog.trace(6,"DesignService.closeReportSheets()..., "+"rptSetId : "+rptSetId+" rptNames: "+Tools.toString(viewNames));
		JREngine rptEngine = (JREngine) FORMULA.get(rptSetId);
		if (rptEngine == null) {
			JRSInvalidParameterException ex = new JRSInvalidParameterException(250001, new String[]{rptSetId}, null);
			JRLog.error(2, 86017, new String[]{rptSetId},ex);
			throw ex;
		}
		JRptSetEngine rptSetEngine = rptEngine.getRptSetEngine();
		for (int i = 0; i < viewNames.length; i++) {
			JRSReportEngine rptViewEngine = rptSetEngine.getReportEngine(viewNames[i]);
			if (rptViewEngine == null) continue;
			Vector viewEngines = rptViewEngine.getViewEngines();
			for (int j = 0; j < viewEngines.size(); j++) {
				JReportEngine reportViewEngine = (JReportEngine) viewEngines.elementAt(j);
				addDimensions(reportViewEngine);
				addEngineListener(reportViewEngine);
				addSpecialFiedls(reportViewEngine);
			}
		}

		for (int i = 0; i < viewNames.length; i++) {
			JRSReportEngine rptViewEngine = rptSetEngine.getReportEngine(viewNames[i]);
			if (rptViewEngine == null) continue;
			Vector viewEngines = rptViewEngine.getViewEngines();
			for (int j = 0; j < viewEngines.size(); j++) {
				((JReportEngine) viewEngines.elementAt(j)).stop();
			}
		}

		for (int i = 0; i < viewNames.length; i++) {	
			JRSReportEngine rptViewEngine = rptSetEngine.getReportEngine(viewNames[i]);
			if (rptViewEngine == null) continue;
			Vector viewEngines = rptViewEngine.getViewEngines();
			for (int j = 0; j < viewEngines.size(); j++) {
				JReportEngine reportViewEngine = (JReportEngine) viewEngines.elementAt(j);
				reportViewEngine.waitFinished();
				reportViewEngine.clear();
			}
		}

		JetRptReportSet rptSet = rptSetEngine.getReportSet();
		String curViewName = rptSet.getCurReportId();
		String oldCurViewName = curViewName;
		boolean isCurRpt = false;
		for (int i = 0; i < viewNames.length; i++) {
			if (viewNames[i].equals(curViewName)) {
				oldCurViewName = null;
				isCurRpt = true;
			}
			JRSReportEngine reportViewEngine = rptSetEngine.getReportEngine(viewNames[i]);
			if(reportViewEngine==null) continue;
			String viewId = viewNames[i];
			JetRptReport report = reportViewEngine.getReport();
			report.setStatus(1);
			reportViewEngine.clearMem();
			rptSetEngine.processEngineForClosedRpt(viewId);
		}
		//adjust currentOpenReport
		String[] openedRptName = rptSet.getOpenedRptNames();
		if (openedRptName.length > 0) {
			//adjust currentReprot
			if (isCurRpt) oldCurViewName = openedRptName[0];
		}
		rptSet.setCurReportId(oldCurViewName);
		String newCurViewId = null;
		if (oldCurViewName != null) {
			JRSReportEngine reportViewEngine = rptSetEngine.getReportEngine(oldCurViewName);
			newCurViewId = reportViewEngine.getReport().getCurViewName();
		}
		ReportRst reportRst = new ReportRst(rptSetId,oldCurViewName,newCurViewId,0, null,this);
		JRLog.trace(6, "End of DesignService.closeReportSheets(), return: "+reportRst);
		return reportRst;
	}
}
