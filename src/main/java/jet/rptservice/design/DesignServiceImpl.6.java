package jet.rptservice.design;

import com.mirevo.security.api.Permissions;
import com.mirevo.security.api.exception.InvalidResource;
import com.mirevo.util.JRLog;
import com.mirevo.validation.ValidationException;
import com.mirevo.validation.impl.BasicValidationService;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import jet.controls.JetColumnName;
import jet.controls.JetObject;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.IExpression;
import jet.report.JetRptCTHdDBField;
import jet.report.JetRptDBField;
import jet.report.JetRptDataContainer;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptObject;
import jet.report.JetRptReportPanel;
import jet.report.JetRptSectionObject;
import jet.report.JetRptSortContainer;
import jet.reportLogic.objectLogic.DataContainerLogic;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportset.DataSet;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptReport;
import jet.rptservice.api.design.DesignService;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.design.validation.ActionValidator;
import jet.rptservice.design.validation.RSDValidationContext;
import jet.rptservice.engine.JRSReportEngine;
import jet.rptservice.engine.JRptSetEngine;
import jet.rptservice.engine.infocenter.DataSetCenter;
import jet.rptservice.engine.infocenter.ReportViewCenter;
import jet.rptservice.exception.JRSInvalidParameterException;
import jet.rptservice.pub.MappingFieldContainer;
import jet.rptservice.pub.RSDInfoForSingleRptSet;
import jet.rptservice.security.AccessController;
import jet.rptservice.util.ReportTools;
import jet.universe.JetUDBField;
import jet.universe.JetUFormula;
import jet.universe.JetUParameter;
import jet.universe.JetUQueriable;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUSummary;
import jet.universe.JetUUniverse;
import jet.universe.businesslogic.BLNode;
import jet.universe.businesslogic.DataElementInfo;
import jet.universe.businesslogic.HierarchyInfo;
import jet.universe.businesslogic.JBusinessLogic;
import jet.util.TreeIterater;

/**
 * Design-time lookups over report sets, views and data sets. Every name list it returns is a fresh
 * array or Vector, and an empty one means nothing matched.
 */
public class DesignServiceImpl implements DesignService {
	private final int CHAR_DESC = 0;

	// collects the upper-cased group-by names of all enclosing group panels
	private Vector _access$300(JetRptGroupPanel groupPanel) {
		Vector groupByNames = new Vector();
		for (JetRptObject parent = (JetRptObject)groupPanel.getParent(); parent != null; parent = (JetRptObject)parent.getParent()) {
			if (parent instanceof JetRptGroupPanel) {
				String groupByName;
				// A group-by changed by another object takes that object's name in place of its
				// own column name.
				if (((JetRptGroupPanel)parent).groupBy.isChangeByOther()) {
					groupByName = ((JetRptGroupPanel)parent).groupBy.getChangeByObjectName();
				} else {
					groupByName = ((JetColumnName)((JetRptGroupPanel)parent).groupBy).get();
				}
				groupByNames.add(groupByName.toUpperCase());
			}
		}
		return groupByNames;
	}

	// removes the first entry whose mapping name matches the column of the given field
	private Hashtable _access$500(JetRptDataSet dataSet, JetRptCTHdDBField field, Hashtable names) {
		Enumeration enm = names.keys();
		while (enm.hasMoreElements()) {
			String qualifyName = (String)enm.nextElement();
			BLNode node = _access$200(dataSet, qualifyName);
			if (!(node instanceof DataElementInfo)) {
				continue;
			}
			String mappingName = ((DataElementInfo)node).getRefMappingName().toUpperCase();
			// The field's column name is compared as is against the upper-cased mapping name, so
			// only an exact match removes the entry.
			if (field.columnName.get().compareTo(mappingName) == 0) {
				names.remove(qualifyName);
				// Stopping at the first match means the enumeration is never continued after the
				// table has changed.
				break;
			}
		}
		return names;
	}

	// returns the visible data elements of the business logic, keyed by qualified name
	private Hashtable _access$502(String reportSetId, JetRptDataSet dataSet) {
		Hashtable elements = new Hashtable();
		JetUQueriable queriable = dataSet.getCurrentUniverse()
				.getQueriableByResourceName(dataSet.getDataSourceName(), dataSet.getQueryName());
		JBusinessLogic businessLogic = ObjectLogicFactory.getDataSetLogic().getBusinessLogic(queriable);
		if (businessLogic == null) {
			// This return happens before the engine is looked up, so an unknown id with no
			// business logic still yields an empty table.
			return elements;
		}
		JRptSetEngine engine = CHAR_DESC(reportSetId);
		if (engine == null) {
			JRLog.trace(6, "invalid report set id: " + reportSetId);
			return null;
		}
		RSDInfoForSingleRptSet rsdInfo = null;
		ActionValidator validator = new ActionValidator();
		if (engine.isRsd()) {
			validator = new ActionValidator();
			rsdInfo = engine.getRSDInfoForRptSet();
		}
		AccessController accessController = getBlName(engine);
		BLNode[] children = businessLogic.getBLChildren();
		for (int i = 0; i < children.length; i++) {
			TreeIterater iterater = new TreeIterater(children[i], false);
			Object next;
			while ((next = iterater.next()) != null) {
				if (!(next instanceof BLNode)) {
					continue;
				}
				BLNode node = (BLNode)next;
				try {
					// A node that is not visible is skipped together with its whole subtree.
					if (!accessController.hasPermission(node.getBLQualifyName(), Permissions.P_VISIBLE)) {
						iterater.skipBranch();
						continue;
					}
				} catch (InvalidResource e) {
					JRLog.error(1, e.getMessage(), e);
					continue;
				}
				// Only elements of type 4 are collected. Nodes of other types are walked but never
				// added.
				if (node.getElementType() == 4) {
					if (engine.isRsd()) {
						String mappingName = ((DataElementInfo)node).getRefMappingName().toUpperCase();
						RSDValidationContext context = new RSDValidationContext(dataSet.getName(), rsdInfo, new String[]{mappingName});
						BasicValidationService service = new BasicValidationService(context, validator);
						try {
							// Within an RSD report set, an element whose mapping name fails
							// validation is left out.
							service.Validate();
						} catch (ValidationException e) {
							JRLog.trace(6, "mapping name " + mappingName + " don't in rsd.");
							continue;
						}
					}
					// Keyed by qualified name, so a repeated name keeps the last display name
					// seen.
					elements.put(node.getBLQualifyName(), ((DataElementInfo)node).getDisplayName());
				}
			}
		}
		return elements;
	}

	/**
	 * Returns an empty array when the data set has no business logic. It returns null for other
	 * component types or when no business-logic column name is set.
	 */
	public HierarchyInfo[] getHierarchy(JetRptObject columnElement) {
		DataContainerLogic dataContainerLogic = ObjectLogicFactory.getDataContainerLogic();
		JetRptDataSet dataSet = (JetRptDataSet)dataContainerLogic.getUsedDataSet(dataContainerLogic.getDataContainer(columnElement, true));
		JetUUniverse universe = dataSet.getCurrentUniverse();
		JetUQueriable queriable = universe.getQueriableByResourceName(dataSet.getDataSourceName(), dataSet.getQueryName());
		JBusinessLogic businessLogic = ObjectLogicFactory.getDataSetLogic().getBusinessLogic(queriable);
		
		if (businessLogic == null) {
			return new HierarchyInfo[0];
		}
		
		if (columnElement instanceof JetRptCTHdDBField || columnElement instanceof JetRptGroupPanel) {
			String blColumnName = null;
			
			if (columnElement instanceof JetRptCTHdDBField) {
				blColumnName = ((JetRptCTHdDBField)columnElement).blColumnName.get();
			} else if (columnElement instanceof JetRptGroupPanel) {
				blColumnName = ((JetRptGroupPanel)columnElement).blColumnName.get();
			}
			
			if (blColumnName == null) {
				return null;
			}
			
			return businessLogic.getHierarchyContainer().getHierarchies(blColumnName);
		}
		
		return null;
	}
	
	public String[] getMappingNamesInDataSet(String reportSetId, String templetId, String dataSetName, String viewName) throws JRScheduleException {
		ReportViewCenter viewCenter = cacheReportView(booleanValue(reportSetId, templetId), viewName);
		
		DataSetCenter setCenter = viewCenter.getReportViewEngine().getReportSetCenter().getDataSetCenter(dataSetName);
		if (setCenter == null) {
			return new String[0];
		}
		
		// Fields come before formulas in the result. Names are not de-duplicated.
		String[] fieldNames = setCenter.getMappingNames(0);
		String[] formulaNames = setCenter.getMappingNames(2);
		
		JetRptDataSet dataSet = setCenter.getDataSet();
		
		Vector result = new Vector();
		if(fieldNames != null){
			for(int i = 0;i<fieldNames.length;i++){
				_access$600(result, dataSet, fieldNames[i], false);
			}
		}	
		if(formulaNames != null){
			for(int i = 0;i<formulaNames.length;i++){
				_access$600(result, dataSet, formulaNames[i], false);
			}
		}	
		return (String[])result.toArray(new String[0]);
	}
	
	public String[] getMappingNamesInDataSetForFilter(String reportSetId,
			String templetId, String dataSetName, boolean bFilterNameIncluded, String viewName) throws JRScheduleException {
		ReportViewCenter viewCenter = cacheReportView(booleanValue(reportSetId, templetId), viewName);
		
		DataSetCenter setCenter = viewCenter.getReportViewEngine().getReportSetCenter().getDataSetCenter(dataSetName);
		if (setCenter == null) {
			return new String[0];
		}
		
		String[] fieldNames = setCenter.getMappingNames(0);
		String[] formulaNames = setCenter.getMappingNames(2);
		
		JetRptDataSet dataSet = setCenter.getDataSet();
		
		Vector result = new Vector();
		if(fieldNames != null){
			for(int i = 0;i<fieldNames.length;i++){
				_access$600(result, dataSet, fieldNames[i], true);
			}
		}	
		if(formulaNames != null){
			for(int i = 0;i<formulaNames.length;i++){
				_access$600(result, dataSet, formulaNames[i], true);
			}
		}	
		// Summary names are appended upper-cased and in no fixed order, after the fields and
		// formulas.
		if(bFilterNameIncluded){
			Hashtable flters = add(setCenter.getDataSet());
			Enumeration enm =  flters.keys();
			while(enm.hasMoreElements()){
				result.add(enm.nextElement());
			}
		}
		return (String[])result.toArray(new String[0]);
	}
	
	public String[] getMappingNamesInComponentForFilter(String reportSetId,
			String templetId, String idStr, boolean bFilterNameIncluded, String viewName) throws JRScheduleException {
		
		ReportViewCenter viewCenter = cacheReportView(booleanValue(reportSetId, templetId), viewName);
		JetObject object = viewCenter.getReportView().nameToObject(idStr);
		
		if (!ReportTools.supportBrowseAction(object)) {
			JRLog.trace(5, "can't get mapping in component, object: " + object);
			return new String[0];
		}

		MappingFieldContainer mapCont = viewCenter.getMappingFieldContainer(idStr);
		if (mapCont == null) {
			return new String[0];
		}

		// A null data set here makes every name be dropped by _access$600, so the result holds
		// only summaries, if any.
		DataSet dataSet = ReportTools.getDataSet((JetRptObject)viewCenter.getReportView().nameToObject(idStr));
		 
		String[] fieldNames = (String[])mapCont.getDbFieldNames().toArray(new String[0]);
		String[] formulaNames = (String[])mapCont.getFormulaNames(0).toArray(new String[0]);
		
		Vector v = new Vector();
		if(fieldNames != null){
			for(int i = 0;i<fieldNames.length;i++){
				_access$600(v, dataSet, fieldNames[i], true);
			}
		}	
		if(formulaNames != null){
			for(int i = 0;i<formulaNames.length;i++){
				_access$600(v, dataSet, formulaNames[i], true);
			}
		}	
		if(bFilterNameIncluded){
			Hashtable flters = add((JetRptDataSet)dataSet);
			Enumeration enm =  flters.keys();
			while(enm.hasMoreElements()){
				v.add(enm.nextElement());
			}
		}
		
		return (String[])v.toArray(new String[0]);
	}

	// adds the name if it resolves to a non-media resource; for filters, unusable types are skipped
	private void _access$600(Vector result, DataSet dataSet, String name, boolean forFilter) {
		if (dataSet == null) {
			return;
		}
		Object obj = dataSet.getResourceByName(name);
		if (obj != null) {
			if (obj instanceof JetUResourceEntity && !((JetUResourceEntity)obj).isMediaField()) {
				if (forFilter && _access$602((JetUResourceEntity)obj)) {
					return;
				}
				result.addElement(name);
			} else if (!(obj instanceof JetUResourceEntity)) {
				result.addElement(name);
			}
		}
	}

	// true for array resources and for LOB and binary SQL types
	private boolean _access$602(JetUResourceEntity entity) {
		// Array columns are excluded from filters whatever their SQL type.
		if (entity.getColDesc().isArray()) {
			return true;
		}
		// Entities of other kinds keep -1, which matches none of the excluded types.
		int sqlType = -1;
		if (entity instanceof JetUDBField) {
			sqlType = ((JetUDBField)entity).getSqlType();
		} else if (entity instanceof JetUParameter) {
			sqlType = ((JetUParameter)entity).getValue().getSqlType();
		} else if (entity instanceof JetUFormula) {
			sqlType = ((JetUFormula)entity).getSqlType();
		}
		return sqlType == 2004 || sqlType == 2005 || sqlType == -2 || sqlType == -4 || sqlType == -3;
	}
	
	public String[] getMappingNamesInComponent(String reportSetId, String templetId, String idStr, String viewName) throws JRScheduleException {
		ReportViewCenter viewCenter = cacheReportView(booleanValue(reportSetId, templetId), viewName);
		JetObject object = viewCenter.getReportView().nameToObject(idStr);

		if (!ReportTools.supportBrowseAction(object)) {
			JRLog.trace(5, "can't get mapping in component, object: " + object);
			return new String[0];
		}

		MappingFieldContainer mapCont = viewCenter.getMappingFieldContainer(idStr);
		if (mapCont == null) {
			return new String[0];
		}

		DataSet dataSet = ReportTools.getDataSet((JetRptObject)viewCenter.getReportView().nameToObject(idStr));
		 
		String[] fieldNames = (String[])mapCont.getDbFieldNames().toArray(new String[0]);
		String[] formulaNames = (String[])mapCont.getFormulaNames(0).toArray(new String[0]);
		
		Vector v = new Vector();
		if(fieldNames != null){
			for(int i = 0;i<fieldNames.length;i++){
				_access$600(v, dataSet, fieldNames[i], false);
			}
		}	
		if(formulaNames != null){
			for(int i = 0;i<formulaNames.length;i++){
				_access$600(v, dataSet, formulaNames[i], false);
			}
		}	
		
		return (String[])v.toArray(new String[0]);
	}
	
	/**
	 * Returns true if the name is a database field of the data set.
	 */
	public boolean isDbFiled(String reportSetId, String dataSetName, String formulaName) {
		// Names are compared ignoring case. An unknown data set yields false.
		JRptSetEngine reportSet = CHAR_DESC(reportSetId);
		DataSetCenter setCenter = reportSet.getReportSetCenter().getDataSetCenter(dataSetName);
		if (setCenter == null) {
			return false;
		}
		
		String[] fieldNames = setCenter.getMappingNames(0);
		if (fieldNames != null) {
			for (int i = 0; i < fieldNames.length; i++) {
				if (formulaName.equalsIgnoreCase(fieldNames[i])) {
					return true;
				}
			}
			return false;
		}
		
		return false;
	}
	
	/**
	 * Returns true if the name is a formula of the data set.
	 */
	public boolean isFormula(String reportSetId, String dataSetName, String formulaName) {
		JRptSetEngine reportSet = CHAR_DESC(reportSetId);
		DataSetCenter setCenter = reportSet.getReportSetCenter().getDataSetCenter(dataSetName);
		if (setCenter == null) {
			return false;
		}
		
		String[] fomulaNames = setCenter.getMappingNames(2);
		if (fomulaNames != null) {
			for (int i = 0; i < fomulaNames.length; i++) {
				if (formulaName.equalsIgnoreCase(fomulaNames[i])) {
					return true;
				}
			}
			return false;
		}
		
		return false;
	}
	
	public String[] getAvailableSumNamesForGroup(String templetId, String dataSetName, String groupPanelName) {
		final JRptSetEngine reportSet = CHAR_DESC(templetId);
		final DataSetCenter setCenter = reportSet.getReportSetCenter().getDataSetCenter(dataSetName);
		if (setCenter == null) {
			return new String[0];
		}

		// The panel is looked up in the current view of the current report, not in a view chosen
		// by the caller.
		final JRSReportEngine reportEngine = reportSet.getReportEngine(reportSet.getReportSet().getCurReportId());
		final String curViewName = reportEngine.getReport().getCurViewName();
		final JetRptObject groupPanel = (JetRptObject)reportEngine.getReportCenter().getReportViewCenter(curViewName)
				.getReportView().nameToObject(groupPanelName);

		Hashtable allSum = add(setCenter.getDataSet());
		// A name that does not resolve to a group panel yields an empty array.
		if(groupPanel instanceof JetRptGroupPanel){
			return _access$900((JetRptGroupPanel)groupPanel, allSum);
		}
		return new String[0];
	}
	
	/**
	 * Returns all summary names of the data set.
	 */
	public String[] getAllSumMappingName(String reportSetId, String templetId, String dataSetName, String viewName) throws JRSInvalidParameterException {

		ReportViewCenter viewCenter = cacheReportView(booleanValue(reportSetId, templetId), viewName);
		
		DataSetCenter setCenter = viewCenter.getReportViewEngine().getReportSetCenter().getDataSetCenter(dataSetName);
		if (setCenter == null) {
			return new String[0];
		}

		return _access$800(add(setCenter.getDataSet()));
	}

	private String[] _access$800(Hashtable allSum) {
		Vector ret = new Vector();
		Enumeration enm  = allSum.keys();
		while(enm.hasMoreElements()){
			ret.add(enm.nextElement());
		}
		return (String[])ret.toArray(new String[0]);
	}

	// summaries without a group-by field, or grouped by the panel's field
	private String[] _access$900(JetRptGroupPanel groupPanel, Hashtable allSum) {
		Vector ret = new Vector();
		Enumeration enm = allSum.keys();
		while(enm.hasMoreElements()){
			String s = (String)enm.nextElement();
			String groupByFld = ((JetUSummary)allSum.get(s)).getGroupByFld();
			String gb  = groupByFld == null ? null : groupByFld.toUpperCase();
			if(gb != null && gb.trim().length() != 0 && !gb.equals(groupPanel.groupBy.get())){
				continue;
			}
			ret.add(s);
		}
		return (String[]) ret.toArray(new String[0]);
	}
    
	/**
	 * Returns the data set's summaries keyed by upper-cased resource name, so names differing only
	 * in case keep the last one. A null data set or universe gives an empty table.
	 */
	private Hashtable add(JetRptDataSet dataSet) {
		if (dataSet == null) {
			return new Hashtable();
		}

		Hashtable summary = new Hashtable();

		JRLog.trace(6, "dataSet: " + dataSet);
		String datasource = dataSet.getDataSourceName();
		String queryName = dataSet.getQueryName();
		JetUUniverse universe = dataSet.getCurrentUniverse();
		if(universe == null){
			return new Hashtable();
		}
		Vector allObjects = universe.getAvailableResourceEntitys(datasource, queryName);
		int size = allObjects.size();
		for (int i = 0; i < size; i++) {
			JetUResourceEntity dbField = (JetUResourceEntity)allObjects.elementAt(i);
			if (dbField instanceof JetUSummary) {
				summary.put(dbField.getResourceNameInUpperCase(), dbField);
			}
		}

		return summary;
	}
	
	
	/** get browse sort by range */
	public Vector getBrowseSortRange(String reportSetId, String templetId, String viewName, String id) throws JRScheduleException {
		ReportViewCenter viewCenter = cacheReportView(booleanValue(reportSetId, templetId), viewName);
		JetObject object = viewCenter.getReportView().nameToObject(id);
		// Only section objects have a browse sort range. Any other id is rejected.
		if (!(object instanceof JetRptSectionObject)) {
			throw new JRSInvalidParameterException(250001, new String[]{id}, null);
		}
		
		Vector children = new Vector();
		Vector ret = new Vector();
		ObjectLogicFactory.getBasicComponentLogic().getAllPosterityComponentByClass(object, JetRptDBField.class, children);
		for (int i = 0; i < children.size(); i++) {
			String fieldName = ((JetRptDBField)children.elementAt(i)).columnName.get();
			// Column names are de-duplicated by exact comparison, keeping the order first seen.
			if (!ret.contains(fieldName)) {
				ret.add(fieldName);
			}
		}
		
		return ret;
	}
	
	/** get browse sort by other range */
	public Vector getBrowseSortByOtherRange(String reportSetId, String templetId, String viewName, String id) throws JRScheduleException {

		ReportViewCenter viewCenter = cacheReportView(booleanValue(reportSetId, templetId), viewName);
		JetObject object = viewCenter.getReportView().nameToObject(id);
		
		DataSet dataSet = null;
		Vector ret = new Vector();
		// Only group panels that are not report panels are accepted.
		if (!(object instanceof JetRptGroupPanel) || (object instanceof JetRptReportPanel)) {
			throw new JRSInvalidParameterException(250001, new String[]{id}, null);
		}
		dataSet = ReportTools.getDataSet((JetRptGroupPanel)object);
		if (dataSet == null) {
			return ret;
		}
		String dbFields[] = addAll(dataSet);
		// The report set id is passed as the template id, and the panel is matched by the same id
		// used to find the object above.
		String summary[] = getAvailableSumNamesForGroup(reportSetId, dataSet.getName(), id);
		
		// Fields come first and then summaries. Both lists are upper-cased, so a summary that also
		// appears among the fields is listed once.
		for (int i = 0; i < dbFields.length; i++) {
			if (!ret.contains(dbFields[i])) {
				ret.add(dbFields[i]);
			}
		}
		for (int i = 0; i < summary.length; i++) {
			if (!ret.contains(summary[i])) {
				ret.add(summary[i]);
			}
		}		
		
		return ret;
	}
	
	/**
	 * Lists every available resource of the data set by upper-cased name, summaries included.
	 */
	private String[] addAll(DataSet dataSet) {
		if (dataSet == null) {
			return new String[0];
		}

		Vector summary = new Vector();

		JRLog.trace(6, "dataSet: " + dataSet);
		String datasource = dataSet.getDataSourceName();
		String queryName = dataSet.getQueryName();
		Vector allObjects = dataSet.getCurrentUniverse().getAvailableResourceEntitys(datasource, queryName);
		int size = allObjects.size();
		for (int i = 0; i < size; i++) {
			JetUResourceEntity dbField = (JetUResourceEntity)allObjects.elementAt(i);
			summary.addElement(dbField.getResourceNameInUpperCase());
		}

		return (String[])summary.toArray(new String[0]);
	}
	/**
	 * Returns the IExpression of the specified dataSet or data container.
	 * If the component is neither, then null is returned.
	 * 
	 *		@param			reportDoc	the ID of report document
	 *		@param			componentId	the ID of the dataSet or data container
	 *		@return			an instance of IExpression
	 */
	public IExpression getIExpression(String reportDoc, String componentId) throws ConditionException {
		// An id that matches neither a data set nor a data container, or matches nothing, yields
		// null.
		JetRptObject object = (JetRptObject)getReportSetById(reportDoc).nameToObject(componentId);
		if (object instanceof JetRptDataSet) {
			return ((JetRptDataSet)object).getIExpression();
		} else if (object instanceof JetRptDataContainer) {
			return ReportTools.getDataContainerLogic((JetRptDataContainer)object).getIExpression((JetRptDataContainer)object);
		}
		return null;
	}
	
	/**
	 * Gets the expression used for browse action.
	 * 
	 * @see	IExpression
	 * 
	 * @param		reportDoc	the name of report document
	 * @param		templetId	the ID of report template
	 * @param		viewName	the name of report view
	 * @param		componentId	the ID of component who need browse
	 * @return		an expression
	 */
	public IExpression getIExpressionForBrowseAction(final String reportDoc, final String templetId, final String viewName, String componentId) throws JRSInvalidParameterException {
		ReportViewCenter viewCenter = cacheReportView(booleanValue(reportDoc, templetId), viewName);
		return viewCenter.getBrowseFilter(componentId);
	}
	
	/**
	 * Gets the sort container used for browse action.
	 * 
	 * @param		reportDoc	the name of report document
	 * @param		templetId	the ID of report template
	 * @param		viewName	the name of report view
	 * @param		componentId	the ID of component who need browse
	 * @return		a JetRptSortContainer instance
	 */
	public JetRptSortContainer getSortContainerForBrowseAction(final String reportDoc, final String templetId, final String viewName, String componentId) throws JRSInvalidParameterException {
		ReportViewCenter viewCenter = cacheReportView(booleanValue(reportDoc, templetId), viewName);
		return viewCenter.getBrowseSortContainer(componentId);
	}
	
	// for report, that will return data containers which can be changed.
	private Vector addDataContainer(JetRptReport report) {
		return addDataContainerNamesToModify(ObjectLogicFactory.getReportLogic().getAllRptDBFields(report));
	}
}
