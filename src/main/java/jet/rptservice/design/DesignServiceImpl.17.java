package jet.rptservice.design;
import com.mirevo.util.JRLog;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import jet.connect.DbValue;
import jet.controls.JetObject;
import jet.dataengine.api.DSException;
import jet.report.JetRptColAttr;
import jet.report.JetRptDBField;
import jet.report.JetRptDataContainer;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptObject;
import jet.report.JetRptReportPanel;
import jet.report.table.JetRptNewTable;
import jet.report.table.JetRptTableCell;
import jet.reportLogic.objectLogic.DataSetLogic;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.objectLogic.resourceLogic.DataContainerInfo;
import jet.reportLogic.objectLogic.resourceLogic.DataContainerInfoFactory;
import jet.reportLogic.objectLogic.resourceLogic.ResourceTool;
import jet.reportset.DataSet;
import jet.reportset.JetRptDataSet;
import jet.rptengine.JReportEngine;
import jet.rptengine.JSubReportEngine;
import jet.rptservice.api.design.DesignService;
import jet.rptservice.api.design.DrillPathInfo;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.design.util.GetValueTools;
import jet.rptservice.engine.JRptSetEngine;
import jet.rptservice.engine.infocenter.DataSetCenter;
import jet.rptservice.engine.infocenter.InnerDrillPathInfo;
import jet.rptservice.engine.infocenter.ReportSetCenter;
import jet.rptservice.engine.infocenter.ReportViewCenter;
import jet.rptservice.exception.JRSInvalidParameterException;
import jet.rptservice.pub.MappingFieldContainer;
import jet.rptservice.util.ReportTools;
import jet.universe.JetUDBField;
import jet.universe.JetUFormula;
import jet.universe.JetUParameter;
import jet.universe.JetUResourceEntity;
import jet.universe.businesslogic.BLNode;
import jet.universe.businesslogic.DataElementInfo;
import jet.universe.businesslogic.MeasureInfo;
import jet.universe.exception.CannotFindEntity;
import jet.util.IntKeyHashtable;
import jet.util.ReportFormat;

public class DesignServiceImpl implements DesignService {

	/**
	 * For each engine keyword in params, takes the data set names the container gives for true and
	 * filters them through exportToRtf against that engine's original report view. The keyword is
	 * then mapped to the surviving names as a String array. Returns null only when params is null.
	 * Keywords with no names, an unresolvable engine or an empty filtered result get no entry.
	 */
	private Map exportToXML(ReportViewCenter mainViewCenter, Map params) {
		JRLog.trace(6, new StringBuffer()
				.append("DesignServiceImpl.getNoApplyBrowseDataSetNamesForRunOri()..., mainViewCenter: ")
				.append(mainViewCenter).append(" params: ").append(params).toString());
		if(params == null) {
			JRLog.trace(6, "End of DesignServiceImpl.getNoApplyBrowseDataSetNamesForRunOri(), return null.");
			return null;
		}
		Map ret = new HashMap();
		for(Iterator iter = params.keySet().iterator(); iter.hasNext(); ) {
			// Keys are cast to String and values to ActionDataContainer, so any other type in
			// params throws ClassCastException.
			String engineKeyWrod = (String) iter.next();
			String[] dsNames = ActionDataContainer._access$2300((ActionDataContainer) params.get(engineKeyWrod), true);
			if(dsNames == null || dsNames.length == 0) {
				continue;
			}
			
			JReportEngine reportViewEngine = null;
			// An unknown keyword is logged at level 5 and skipped, so one bad entry does not stop
			// the remaining keywords.
			try {
				reportViewEngine = mainViewCenter.getRptViewEngine(engineKeyWrod);
			} catch(JRSInvalidParameterException e) {
				JRLog.trace(5, new StringBuffer().append("engineKeyWrod: ").append(engineKeyWrod)
						.toString());
				JRLog.trace(5, e);
				continue;
			}
			
			Vector curDsNames = exportToRtf(dsNames, reportViewEngine.getReportViewCenter().getOriReportView());
			if(!curDsNames.isEmpty()) {
				JRLog.trace(6, new StringBuffer().append("put data set names, keyword: ")
						.append(engineKeyWrod).append(" dataSetNames: ").append(curDsNames).toString());
				ret.put(engineKeyWrod, curDsNames.toArray(new String[curDsNames.size()]));
			}
		}
		JRLog.trace(6, new StringBuffer()
				.append("End of DesignServiceImpl.getNoApplyBrowseDataSetNamesForRunOri(), return ")
				.append(ret).toString());
		return ret;
	}
	
	/**
	 * Works like exportToXML but uses both name lists of each container, the true list and the
	 * false list. Each list is filtered against the original report view and the two are merged
	 * without duplicates.
	 */
	private Map exportToXls(ReportViewCenter mainViewCenter, Map params, boolean includeDS) {
		JRLog.trace(6, new StringBuffer()
				.append("DesignServiceImpl.getApplyBrowseDataSetNamesForRunCur()..., mainViewCenter: ")
				.append(mainViewCenter).append(" params: ").append(params).toString());
		if(params == null) {
			JRLog.trace(6, "End of DesignServiceImpl.getApplyBrowseDataSetNamesForRunCur(), return null.");
			return null;
		}
		Map ret = new HashMap();
		for(Iterator iter = params.keySet().iterator(); iter.hasNext(); ) {
			String engineKeyWrod = (String) iter.next();
			ActionDataContainer container = ((ActionDataContainer) params.get(engineKeyWrod));
			String[] dsNames = ActionDataContainer._access$2300(container, true);
			String[] noDsNames = ActionDataContainer._access$2300(container, false);
			// A keyword is skipped only when both lists are null or empty. A single null list
			// becomes an empty Vector below, so the other list still counts.
			if((dsNames == null || dsNames.length == 0) && (noDsNames == null || noDsNames.length == 0)) {
				continue;
			}
			
			JReportEngine reportViewEngine = null;
			try {
				reportViewEngine = mainViewCenter.getRptViewEngine(engineKeyWrod);
			} catch(JRSInvalidParameterException e) {
				JRLog.trace(5, new StringBuffer().append("engineKeyWrod: ").append(engineKeyWrod)
						.toString());
				JRLog.trace(5, e);
				continue;
			}
			ReportViewCenter reportViewCenter = reportViewEngine.getReportViewCenter();
			
			Vector applyDsNames = dsNames == null ? new Vector() : exportToRtf(dsNames, reportViewCenter.getOriReportView());
			Vector noApplyDsNames = noDsNames == null ? new Vector() : exportToRtf(noDsNames, reportViewCenter.getOriReportView());
			
			// The merge keeps the order of the no-apply list and appends only new apply names. For
			// example, no-apply [A, B] and apply [B, C] give [A, B, C].
			for(int i = 0; i < applyDsNames.size(); i++) {
				Object token = applyDsNames.elementAt(i);
				if(noApplyDsNames.contains(token)) {
					continue;
				}
				noApplyDsNames.addElement(token);
			}
			
			if(!noApplyDsNames.isEmpty()) {
				JRLog.trace(6, new StringBuffer().append("put data set names, keyword: ")
						.append(engineKeyWrod).append(" dataSetNames: ").append(noApplyDsNames).toString());
				ret.put(engineKeyWrod, noApplyDsNames.toArray(new String[noApplyDsNames.size()]));
			}
		}
		JRLog.trace(6, new StringBuffer()
				.append("End of DesignServiceImpl.getApplyBrowseDataSetNamesForRunCur(), return ")
				.append(ret).toString());
		return ret;
	}

	/**
	 * Returns null for every input, so callers must handle a null map.
	 */
	private Map field(ReportViewCenter mainViewCenter, Map params, boolean passwdNoApply) {
		JRLog.trace(6, new StringBuffer()
				.append("DesignServiceImpl.getNoApplyBrowseDataSetNamesForRunCur()..., mainViewCenter: ")
				.append(mainViewCenter).append(" params: ").append(params).toString());
		JRLog.trace(6, "End of DesignServiceImpl.getNoApplyBrowseDataSetNamesForRunCur(), return null.");
		return null;
	}
	
	/**
	 * Builds a map keyed by report set engine, with the main engine first and then each distinct
	 * subreport engine. An engine gets no entry when its name array is null or empty.
	 */
	private Map fieldType(ReportViewCenter mainViewCenter) {
		Map ret = new HashMap();
		
		// step 1: get the main reportSetEngine
		ReportSetCenter mainSetcenter = mainViewCenter.getRptCenter().getRptSetCenter();
		
		Vector reportSetEngines = new Vector();
		reportSetEngines.addElement(mainSetcenter.getRptSetEngine());
		// step 2: get the subreportSetEngine
		JSubReportEngine[] subViewEngines = mainViewCenter.getAllSubReportEngine();
		if(subViewEngines != null && subViewEngines.length > 0) {
			for(int i = 0; i < subViewEngines.length; i++) {
				JRptSetEngine subRptSetEngine = subViewEngines[i].getRptSetEngine();
				// contains compares with equals, so a set engine shared by several subreports is
				// added only once.
				if(reportSetEngines.contains(subRptSetEngine)) {
					continue;
				}
				reportSetEngines.addElement(subRptSetEngine);
			}
		}
		// step 3: map each engine to the data set names
		for(int i = 0; i < reportSetEngines.size(); i++) {
			JRptSetEngine reportSetEngine = (JRptSetEngine) reportSetEngines.elementAt(i);
			String[] dsNames = mainSetcenter.getDataSetNames();
			if(dsNames == null || dsNames.length <= 0) {
				continue;
			}
			ret.put(reportSetEngine, dsNames);
		}
		
		return ret;
	}
	
	/**
	 * Null or empty text becomes "0". For example, filter("") returns "0" and filter("abc")
	 * returns "abc".
	 */
	private String filter(String text) {
		return text == null || text.length() == 0 ? String.valueOf(0) : text;
	}
	
	/**
	 * The data set is looked up through the view selected by engineKeyWord. A dsName not found
	 * there raises JRSInvalidParameterException with code 250009.
	 */
	public DisplayNameInformation getDisplayNameInfomationInDataSet(String rptSetId, String rptName, String dsName, String engineKeyWord) throws JRScheduleException {
		ReportViewCenter reportViewCenter = booleanValue(rptSetId, rptName);
		reportViewCenter = cacheReportView(reportViewCenter, engineKeyWord);
		DataSetCenter mySet = reportViewCenter.getReportViewEngine().getReportSetCenter().getDataSetCenter(dsName);
		
		if(mySet == null)
			throw new JRSInvalidParameterException(250009, new String[] {dsName}, null);
		
		JetRptDataSet dataset = (JetRptDataSet)mySet.getDataSet();
		DisplayNameInformation dnInfo = new DisplayNameInformation();
		
		if(dataset.hasDisplayName()) dnInfo.setActionLimitedByDisplayName(true);
		else dnInfo.setActionLimitedByDisplayName(false);
		
		dnInfo.setAlphabeticOrder(dataset.isAlphabeticOrder.get());
		
		boolean isUsingBL = dataset.fromBl();
		Vector dbFields = null;
		Vector fmls = null;
		
		DataSetLogic dataSetLogic = (DataSetLogic)ObjectLogicFactory.getDataSetLogic();
		// Data sets built on a business layer list their columns by BL column name. Other data
		// sets use db field and formula names. finalize later turns BL names into mapping names.
		if(isUsingBL){
			dbFields = (Vector)dataSetLogic.getBlColumnNamesForDbField(dataset);	
			fmls = (Vector)dataSetLogic.getBlColumnNamesForFml(dataset);

		}else{
			dbFields = (Vector)dataSetLogic.getDbFieldNames(dataset);
			fmls = (Vector)dataSetLogic.getFormulaNames(dataset);
		}
		
		// The formula list is replaced by only the names classified under key 104.
		fmls = (Vector)(ResourceTool.classfyFmlNames(
				dataset.getCurrentUniverse(), 
				dataset.getDataSourceName(), 
				dataset.getQueryName(), isUsingBL, fmls).get(new Integer(104)));
	
		int i = 0;
		
		//set DBFIELD display name types
		if(dbFields != null){
			for(i = 0; i < dbFields.size(); i++){
				dnInfo.addDisplayName(finalize(dataset, (String)dbFields.elementAt(i), isUsingBL, reportViewCenter, DisplayName.NAME_TYPE_DBFIELD));
			}
		}
		
		if(fmls != null){
			for(i = 0; i < fmls.size(); i++){
				dnInfo.addDisplayName(finalize(dataset, (String)fmls.elementAt(i), isUsingBL, reportViewCenter, DisplayName.NAME_TYPE_FORMULA));
			}
			return dnInfo;
		}
		
		return dnInfo;
	}
	
	/**
	 * Builds one DisplayName whose mapping name is upper-cased. For a BL column the mapping name
	 * comes from its DataElementInfo node; otherwise it is the column name itself. Returns null
	 * when _access$602 is true for the resolved entity, and callers add that null as it is.
	 */
	private DisplayName finalize(DataSet dataSet, String columnName, boolean usingBL, ReportViewCenter reportViewCenter, int nameType) throws JRScheduleException{
		DisplayName dn = new DisplayName();
		String mappingName = "";
		BLNode blNode = null;
		
		if(usingBL){
			dn.setBlColumnName(columnName);
			blNode = _access$200(dataSet, columnName);
			if(blNode != null && blNode instanceof DataElementInfo){
				dn.setBlDisplayName(((DataElementInfo)blNode).getDisplayName());
				mappingName = ((DataElementInfo)blNode).getRefMappingName();
			}
		}else
			mappingName = columnName;
		
		// Upper-casing gives one spelling for the resource lookup below.
		mappingName = mappingName.toUpperCase();
		dn.setMappingName(mappingName);
		
		Vector dataFormatList = ObjectLogicFactory.getDataSetLogic().getDataFormat(dataSet, columnName, usingBL);
		dn.setDataFormat(dataFormatList);
		
		// Without display names, the upper-cased mapping name is shown as the display name.
		if(dataSet.hasDisplayName()){
			//set full attribute
			fldname(dataSet, mappingName, dn, reportViewCenter, dataFormatList);
		
		}else
			dn.setDisplayName(mappingName);
		
		JetUResourceEntity resEntity = (JetUResourceEntity)dataSet.getResourceByName(mappingName);
		
		if(resEntity == null)
			JRLog.error(3, 3215003, 
					new CannotFindEntity(mappingName));
		
		if(_access$602(resEntity))
			return null;
		
		
		// The base SQL type is the column's own type. For a MeasureInfo, setSqlType gets the type
		// after the measure's aggregate function is applied.
		int sqlType = firstElement(resEntity);
		
		dn.setBaseSqlType(sqlType);
		
		if(usingBL){
			if(blNode instanceof MeasureInfo){
				int func = ((MeasureInfo)blNode).getAggFunction();
				sqlType = ObjectLogicFactory.getDataSetLogic().getFuncSqlType(func, sqlType);
				
			}
		}
		
		dn.setSqlType(sqlType);
		
		dn.setNameType(nameType);
		return dn;
	}
	
	/**
	 * Returns -1 when the entity is not a db field, parameter or formula, including when it is
	 * null.
	 */
	private int firstElement(JetUResourceEntity resEntity){
		int sqlType = -1;
		
		if(resEntity instanceof JetUDBField)
			sqlType = ((JetUDBField)resEntity).getSqlType();
		else if(resEntity instanceof JetUParameter)
			sqlType = ((JetUParameter)resEntity).getValue().getSqlType();
		else if(resEntity instanceof JetUFormula)
			sqlType = ((JetUFormula)resEntity).getSqlType();
		
		return sqlType;
	}
	
	/**
	 * Copies the display name and the sort, search, filter and goto flags from the first attribute
	 * whose resourceName matches displayName, ignoring case. If no attribute matches, dn is left
	 * unchanged.
	 */
	private void fldname(DataSet ds, String displayName, DisplayName dn, 
			ReportViewCenter viewCenter, List dataFormatList) throws JRScheduleException{
		if(JRLog.isTrace(6))
			JRLog.trace(6, "DesignServiceImpl.setColAttributeInfo()...");
		
		JetRptColAttr colAttr = null;
		String sDisplayName = "";
		Vector attripbutes = ds.getResourceAttrs();
		for(int i = 0; i < attripbutes.size(); i++){
			colAttr = (JetRptColAttr)attripbutes.elementAt(i);
			
			if(displayName.compareToIgnoreCase(colAttr.resourceName.get()) == 0){
				// When another object drives the display name, that formula's last value (index
				// size - 1) is formatted as text in the engine locale. If the formula yields no
				// values, the display name is set to an empty string.
				if(colAttr.displayName.isChangeByOther()){
					JRptSetEngine jRptSetEngine = viewCenter.getReportViewEngine().getRptSetEngine();
					
					List formulaValueList = null;
					
					try{
						// DSException is wrapped in JRScheduleException, while JRScheduleException
						// passes through unchanged.
						formulaValueList = (List)GetValueTools.getFormulaValueList(jRptSetEngine, ds, colAttr.displayName.getChangeByObjectName().toUpperCase(), 0, 1);
					}catch (DSException e) {
						throw new JRScheduleException(e);
					}catch(JRScheduleException e){
						throw e;
					}
					if(formulaValueList != null && formulaValueList.size() > 0){
						DbValue valueObj = (DbValue)formulaValueList.get(formulaValueList.size() - 1);
						Locale locale = jRptSetEngine.getLocale();
						Vector otherFormatList = ReportFormat.getMoreFormat(DbValue.CHAR_DESC);
						sDisplayName = ReportFormat.getOneFormat(valueObj.desc.getSqlType(), (String)otherFormatList.get(0), locale).format((valueObj));
					}	
				}else{
					sDisplayName = colAttr.displayName.get();
				}
				dn.setDisplayName(sDisplayName);
				dn.setCanSort(colAttr.sort.get());
				dn.setCanSearch(colAttr.search.get());
				dn.setCanFilter(colAttr.filter.get());
				// Goto is allowed only when the attribute allows drilling and the mapping list
				// source is not 3.
				dn.setCanGoto(colAttr.drill.get() && (ds.getMappingListSrc() != 3));
				
				if (JRLog.isTrace(6)){
					JRLog.trace(6, "displayName: " + sDisplayName + " setCanGoto: " + colAttr.drill.get() + " && " + (ds.getMappingListSrc() != 3));
				}
				
				// Only the first matching attribute is applied.
				break;
			}	
		}
		
		JRLog.trace(6, "End of DesignServiceImpl.setColAttributeInfo().");
	}
	
	/**
	 * Candidate names come from the container's data container info. A db field or formula is kept
	 * only if its mapping name is among the names the mapping field container shows.
	 */
	public DisplayNameInformation getDisplayNameInfomationInComponent(String rptSetId, String rptName, String jetObjName, String engineKeyWord) throws JRScheduleException {
		if(JRLog.isTrace(6))
			JRLog.trace(6, new StringBuffer().append("DesignServiceImpl.getDisplayNameInfomationInComponent()..., rptSetId: ").append(rptSetId).append(" rptName: ").append(rptName).append(" compName: ").append(jetObjName).append(" engineKeyword: ").append(engineKeyWord).toString());
		
		ReportViewCenter reportViewCenter = booleanValue(rptSetId, rptName);
		
		reportViewCenter = cacheReportView(reportViewCenter, engineKeyWord);

		JetObject component = reportViewCenter.getReportView().nameToObject(jetObjName);
		JetRptDataContainer rptDataContainer = ReportTools.getDataContainer((JetRptObject)component, true);
		MappingFieldContainer mappingFieldContainer = reportViewCenter.getMappingFieldContainer(rptDataContainer.getInstName());
		
		//fields displayed in component
		Vector dbFieldNames = null;
		Vector fmlNames = null;
		// This is a duplicate-free union of the db field and formula names shown in the container.
		// If there is no mapping field container it stays empty, and no non-null entry passes the
		// filter below.
		Vector shownModeledInContainerDisplayNames = new Vector();
		
		if(mappingFieldContainer != null){ 
			dbFieldNames = mappingFieldContainer.getDbFieldNames();
			fmlNames = mappingFieldContainer.getFormulaNames(0);
			for(int i = 0; (dbFieldNames != null) && (i < dbFieldNames.size()); i++){
				if( !shownModeledInContainerDisplayNames.contains(dbFieldNames.elementAt(i)) )
					shownModeledInContainerDisplayNames.add(dbFieldNames.elementAt(i));
			}
			for(int i = 0; (fmlNames != null) && (i < fmlNames.size()); i++){
				if(!shownModeledInContainerDisplayNames.contains(fmlNames.elementAt(i)) )
					shownModeledInContainerDisplayNames.add(fmlNames.elementAt(i));
			}
		}
		
		DataContainerInfo dcInfo = DataContainerInfoFactory.newInstance().createDataContainerInfo(rptDataContainer, true, true);
		
		dbFieldNames = null;
		fmlNames = null;
		
		DataSet dataSet = ReportTools.getDataSet((JetRptObject)reportViewCenter.getReportView().nameToObject(jetObjName));
		
		DisplayNameInformation dnInfo = new DisplayNameInformation();
		
		// A component without a data set yields an empty info object with default flags.
		if(dataSet == null) return dnInfo;
		
		if(dataSet.hasDisplayName())
			dnInfo.setActionLimitedByDisplayName(true);
		else
			dnInfo.setActionLimitedByDisplayName(false);
		
		dnInfo.setAlphabeticOrder(dataSet.isAlphabeticOrder());
		
		boolean usingBL = false;
		int containerType = ObjectLogicFactory.getDataContainerLogic().getDataContainerType(ReportTools.getDataContainer((JetRptObject)component, true));
		// Container type 2 selects BL column names.
		if(containerType == 2){
			usingBL = true;
		}
		
		if(usingBL){
			dbFieldNames = (Vector)dcInfo.getDbFieldBlColNames(true);
			fmlNames = (Vector)dcInfo.getFmlBlColNames(true);
		}else{
			dbFieldNames = (Vector)dcInfo.getDbFields(true);
			fmlNames = (Vector)dcInfo.getFmlNames(true);
		}
		
		fmlNames = (Vector)(ResourceTool.classfyFmlNames(
				dataSet.getCurrentUniverse(), 
				dataSet.getDataSourceName(), 
				dataSet.getQueryName(), usingBL, fmlNames).get(new Integer(104)));
		
		int i = 0;
		DisplayName displayName = null;
		//set DBFIELD display name types
		if(dbFieldNames != null){
			for(i = 0; i < dbFieldNames.size(); i++){
				displayName = finalize(dataSet, (String)dbFieldNames.elementAt(i), usingBL, reportViewCenter, DisplayName.NAME_TYPE_DBFIELD);
				
				if((displayName == null) || shownModeledInContainerDisplayNames.contains(displayName.getMappingName()))
					dnInfo.addDisplayName(displayName);
			}
		}
		
		if(fmlNames != null){
			for(i = 0; i < fmlNames.size(); i++){
				displayName = finalize(dataSet, (String)fmlNames.elementAt(i), usingBL, reportViewCenter, DisplayName.NAME_TYPE_FORMULA);
				
				if((displayName ==  null) || shownModeledInContainerDisplayNames.contains(displayName.getMappingName()))
					dnInfo.addDisplayName(displayName);
			}
		}
		
		// Group panels other than report panels also add their summaries as NAME_TYPE_SUMMARY,
		// always resolved with usingBL false.
		if(component instanceof JetRptGroupPanel && !(component instanceof JetRptReportPanel)){
			// The cast requires a JetRptDataSet; any other DataSet type throws ClassCastException.
			Hashtable summaryNameMap = add((JetRptDataSet)dataSet);
			String[] summaryNames = _access$900((JetRptGroupPanel)component, summaryNameMap);
			for(int summaryCnt = 0; summaryCnt < summaryNames.length; summaryCnt++)
				dnInfo.addDisplayName(finalize(dataSet, summaryNames[summaryCnt], false, reportViewCenter, DisplayName.NAME_TYPE_SUMMARY));
		}
		
		if(JRLog.isTrace(6))
			JRLog.trace(6, new StringBuffer().append("End of").append("DesignServiceImpl.getDisplayNameInfomationInComponent(), return: ").append(dnInfo).toString());
		return dnInfo;
	}
	
	/**
	 * Maps each table column index to the display names of the db fields whose cells cover that
	 * column. Containers that are not a JetRptNewTable give an empty map.
	 */
	public IntKeyHashtable getTableDisplayNameInfomationInComponent(String rptSetId, String rptName, String jetObjName, String engineKeyWord) throws JRScheduleException {
		IntKeyHashtable tableColMap = new IntKeyHashtable();
		ReportViewCenter reportViewCenter = booleanValue(rptSetId, rptName);
		reportViewCenter = cacheReportView(reportViewCenter, engineKeyWord);

		JetObject component = reportViewCenter.getReportView().nameToObject(jetObjName);
		JetRptDataContainer rptDataContainer = ReportTools.getDataContainer((JetRptObject)component, true);
		
		if(!(rptDataContainer instanceof JetRptNewTable))
			return tableColMap;
		
		DataSet dataSet = ReportTools.getDataSet((JetRptObject)reportViewCenter.getReportView().nameToObject(jetObjName));
		boolean hasBL = false;
		int containerType = ObjectLogicFactory.getDataContainerLogic().getDataContainerType(ReportTools.getDataContainer((JetRptObject)component, true));
		
		if(containerType == 2)
			hasBL = true;
		
		JetRptNewTable table = (JetRptNewTable)rptDataContainer;
		Vector allDbField = table.getAllDbField();
		for(int i = 0; i < allDbField.size(); i++) {
			JetRptDBField field = (JetRptDBField)allDbField.elementAt(i);
			JetObject container = (JetObject) field.getParent();
			// Fields that are not placed directly in a table cell are ignored.
			if(!(container instanceof JetRptTableCell)) continue;
			
			String columnName = field.columnName.get();
			String originalDisplayName = "";
			// BL tables use the node's display name, or an empty string when the node is not a
			// DataElementInfo. Other tables use the raw column name.
			if(hasBL) {
				BLNode blNode = _access$200(dataSet, field.blColumnName.get());
				if(blNode != null && blNode instanceof DataElementInfo){
					originalDisplayName = ((DataElementInfo)blNode).getDisplayName();
				}
			} else {
				originalDisplayName = columnName;
			}
			
			int colIndex = ((JetRptTableCell)container).getXIndex();
			// A cell spanning several columns registers its name under each of them. For example,
			// XIndex 2 with ColNum 3 adds the name to columns 2, 3 and 4.
			for(int colInd = colIndex; colInd < colIndex + ((JetRptTableCell)container).getColNum(); colInd++) {
				Vector displayNames = (Vector) tableColMap.get(colInd);
				if(displayNames == null) {
					displayNames = new Vector();
					tableColMap.put(colInd, displayNames);
				}
				displayNames.add(originalDisplayName);
			}
		}
		return tableColMap;
	}
	
	public DrillPathInfo getDrillPathInfo(String rptSetId, String rptName,String engineKeyword, String dataContainerName) throws JRScheduleException {
		JRLog.trace(6, new StringBuffer().append("DesignService.getDrillPathInfo()..., rptSetId: ").append(rptSetId).append(" rptName: ").append(rptName).append(" engineKeyword: ").append(engineKeyword).append(" dcName: ").append(dataContainerName).toString());
		ReportViewCenter reportViewCenter = booleanValue(rptSetId, rptName);
		reportViewCenter = cacheReportView(reportViewCenter, engineKeyword);
		InnerDrillPathInfo innerDrillPathInfo = reportViewCenter.getDrillPathInfo(dataContainerName);
		// Returns null when the view has no drill path for dataContainerName; otherwise the inner
		// info is wrapped in the public DrillPathInfo.
		DrillPathInfo drillPathInfo = innerDrillPathInfo == null ? null : new DrillPathInfo(innerDrillPathInfo);
		JRLog.trace(6, "End of DesignService.getDrillPathInfo(). return:\n" + drillPathInfo);
		return drillPathInfo;
	}

}
