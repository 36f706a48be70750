package jet.rptservice.design;

import com.mirevo.util.JRLog;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.ExpressionToolKit;
import jet.dataengine.api.expression.IExpression;
import jet.report.JetRptCTCrossTab;
import jet.report.JetRptCTHdDBField;
import jet.report.JetRptDataContainer;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptObject;
import jet.report.JetRptSectionObject;
import jet.report.JetRptSectionPagePanel;
import jet.report.filter.convert.CvJetExpression;
import jet.report.table.JetRptNewTable;
import jet.report.tabular.JetRptTabular;
import jet.reportLogic.action.Action;
import jet.reportLogic.builder.EditPropertyActionBuilder;
import jet.reportLogic.objectLogic.JetFilterExpLogic;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.service.ActionManagerForService;
import jet.reportLogic.service.CreateObjectService;
import jet.reportLogic.service.EditObjectPropertyService;
import jet.reportLogic.service.EditObjectService;
import jet.reportLogic.service.InsertObjectService;
import jet.reportLogic.service.RemoveObjectService;
import jet.reportset.DataSet;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.rptservice.api.design.ActionWithValueInfo;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.infocenter.DataSetCenter;
import jet.rptservice.engine.infocenter.ReportSetCenter;
import jet.rptservice.engine.infocenter.ReportViewCenter;
import jet.rptservice.util.ReportTools;
import jet.rptservice.util.Tools;
import jet.universe.businesslogic.DataElementInfo;
import jet.util.DbValueComparer;

public class ActionExecutor 
{
	private static CreateObjectService createObjectService = new CreateObjectService();
	private static EditObjectService editObjectService = new EditObjectService();	
	private static InsertObjectService insertObjectService = new InsertObjectService();
	private static RemoveObjectService removeObjectService = new RemoveObjectService();
	private static EditObjectPropertyService editObjectPropertyService = new EditObjectPropertyService();

	private ActionParameter parameter = null;
	private ActionManagerForService actionManager = null;
	private ReportSetCenter reportSetCenter = null;
	private ReportViewCenter reportViewCenter = null;
	private Hashtable properties = null;
	private JetRptReportSet reportSet = null;
	private JetRptReport rptReport = null;
	private JetRptReport originalReport = null;
	private Hashtable groupIndexes = null;

	private static String actionReportKey = "action_report";
	private static String actionPageKey = "action_page";
	private static String actionDataSetKey = "action_data_set";
	private static String actionDataContainerKey = "action_data_container";
	private static int counter = 0;

	public ActionExecutor(ActionParameter theParameter, ReportSetCenter theReportSetCenter)
  {
		parameter = theParameter;
		reportSetCenter = theReportSetCenter;
		properties  = parameter.getProperties();
		// initContext reads the properties table, so it must be assigned before this call.
		initContext();
	}

	private void initContext() 
	{
		String rptSetId = (String)properties.get("rpt_set_id");
		String rptName = (String)properties.get("rpt_name");
		String engineKeyword = (String)properties.get("engine_keyword");
		reportSet = reportSetCenter.getRptSet();
		String viewName = parameter.getViewName();
		ReportViewCenter rvc = reportSetCenter.getReportCenter(rptName).getReportViewCenter(viewName);
		ReportViewCenter rvc1 = null;
		try 
		{
			// If the engine-specific view cannot be obtained, the exception is swallowed and the
			// plain view center for the view name is used instead.
			rvc1 = rvc.getRptViewEngine(engineKeyword).getReportViewCenter();
		} 
		catch (JRScheduleException e) 
		{
			;
		}
		if (rvc1 != null)
		{
			reportViewCenter = rvc1;
			rptReport = reportViewCenter.getRptCenter().getReport();
			originalReport = reportViewCenter.getOriReportView();	
		} 
		else 
		{
			reportViewCenter = rvc; 
			rptReport = reportViewCenter.getRptCenter().getReport();
			originalReport = reportViewCenter.getOriReportView();	
		}
    
		// The action manager always comes from the report set center's view center for this report
		// and view. It does not come from the engine-specific center chosen above, which is only
		// used as the context passed to doAction.
		ReportViewCenter theReportViewCenter = reportSetCenter.getReportViewCenter(rptName, viewName);
		actionManager = theReportViewCenter.getActionManager();
	}

	private JetRptNewTable findNewTable(JetRptObject obj) 
	{
		// The object itself is checked first, then each parent up to the root. The argument must
		// not be null.
		if (obj instanceof JetRptNewTable) 
			return (JetRptNewTable) obj;
		// The result is null when no ancestor is a JetRptNewTable.
		obj = (JetRptObject) obj.getParent();
		while (obj != null) 
		{
			if (obj instanceof JetRptNewTable) 	
				return (JetRptNewTable) obj;
			obj = (JetRptObject) obj.getParent();
		}
		return null;
	}

	private JetRptSectionObject findSectionObject(JetRptObject obj) 
	{
		if (obj instanceof JetRptSectionObject) 
			return (JetRptSectionObject) obj;
		// The result is null when neither the object nor any ancestor is a section object.
		obj = (JetRptObject) obj.getParent();
		while (obj != null) 
		{
			if (obj instanceof JetRptSectionObject)	
				return (JetRptSectionObject) obj;
			obj = (JetRptObject) obj.getParent();
		}
		return null;
	}

	private JetRptTabular findTabular(JetRptObject obj)
	{
		if (obj instanceof JetRptTabular)
			return (JetRptTabular) obj;
		// The result is null when neither the object nor any ancestor is a tabular.
		obj = (JetRptObject) obj.getParent();
		while (obj != null)
		{
			if (obj instanceof JetRptTabular)
				return (JetRptTabular) obj;
			obj = (JetRptObject) obj.getParent();
		}
		return null;
	}

	private JetRptCTCrossTab findCrossTab(JetRptObject obj) 
	{
		if (obj instanceof JetRptCTCrossTab) 
			return (JetRptCTCrossTab) obj;
		// The result is null when neither the object nor any ancestor is a cross tab.
		obj = (JetRptObject) obj.getParent();
		while (obj != null) 
		{
			if (obj instanceof JetRptCTCrossTab) 	
				return (JetRptCTCrossTab) obj;
			obj = (JetRptObject) obj.getParent();
		}
		return null;
	}

  /**
   * Builds one property-edit action for the named group panel from the request properties and runs
   * it, returning the action manager's result.
   */
  private Vector applyGroupSettings() throws JRScheduleException 
  {
		String compName = (String) properties.get("comp_name");
		String groupByExpressionValue = (String) properties.get("groupby_sort_type");
		String[] fields = (String[]) properties.get("field_name");
		String[] sortTypes = (String[]) properties.get("sort_type");

		JetRptGroupPanel gp = (JetRptGroupPanel) originalReport.nameToObject(compName);
		Hashtable editInfo = new Hashtable();
		Hashtable editInsp = new Hashtable();

		if (groupByExpressionValue != null)
		{
			editInfo.put(gp.groupOrder.getName(), groupByExpressionValue);
			editInsp.put(gp.groupOrder.getName(), Boolean.valueOf(false));
			// Each property key is stored in both editInfo and editInsp, so this value is replaced
			// when field_name is also present. For example, passing both groupby_sort_type and
			// field_name leaves groupType as "1", not "0".
			editInfo.put(gp.groupType.getName(), String.valueOf(0));
			editInsp.put(gp.groupType.getName(), Boolean.valueOf(false));
		}
		
		Vector vec1 = new Vector();
		Vector vec2 = new Vector();
		// The sort_type array must have at least as many entries as field_name, because each field
		// is paired with the sort type at the same index.
		for (int i=0; fields != null && i<fields.length;i++)
		{
			vec1.addElement(fields[i]);	
			vec2.addElement(sortTypes[i]);
		}

		// With no field_name, sort properties are left untouched. An empty array still replaces
		// them with empty lists.
		if (fields != null)
		{
			editInfo.put(gp.sortBy.getName(), vec1);
			editInsp.put(gp.sortBy.getName(), Boolean.valueOf(false));
			editInfo.put(gp.sortOrder.getName(), vec2);
			editInsp.put(gp.sortOrder.getName(), Boolean.valueOf(false));
			editInfo.put(gp.groupType.getName(), String.valueOf(1));
			editInsp.put(gp.groupType.getName(), Boolean.valueOf(false));
		}

		Action action = new EditPropertyActionBuilder(originalReport, gp, editInfo, editInsp).build();
		Vector result = actionManager.doAction(action, reportViewCenter);
		return result;
	}

	/**
	 * Like applyGroupSettings, but for a section object and without touching the group order or
	 * type.
	 */
	private Vector applySortSettings() throws JRScheduleException 
	{
		String compName = (String) properties.get("comp_name");
		String[] fields = (String[]) properties.get("field_name");
		String[] sortTypes = (String[]) properties.get("sort_type");

		JetRptSectionObject gp = (JetRptSectionObject) originalReport.nameToObject(compName);
		Hashtable editInfo = new Hashtable();
		Hashtable editInsp = new Hashtable();

		Vector vec1 = new Vector();
		Vector vec2 = new Vector();
		for (int i=0; fields != null && i<fields.length;i++)
		{
			vec1.addElement(fields[i]);	
			vec2.addElement(sortTypes[i]);
		}

		if (fields != null)
		{
			editInfo.put(gp.sortBy.getName(), vec1);
			editInsp.put(gp.sortBy.getName(), Boolean.valueOf(false));
			editInfo.put(gp.sortOrder.getName(), vec2);
			editInsp.put(gp.sortOrder.getName(), Boolean.valueOf(false));
		}

		Action action = new EditPropertyActionBuilder(originalReport, gp, editInfo, editInsp).build();
		Vector result = actionManager.doAction(action, reportViewCenter);
		return result;
	}

	private Vector applyTableSortSettings() throws JRScheduleException
	{
		String compName = (String) properties.get("comp_name");
		String[] fields = (String[]) properties.get("field_name");
		String[] sortTypes = (String[]) properties.get("sort_type");
		
		JetRptNewTable nt = (JetRptNewTable) originalReport.nameToObject(compName);
		Hashtable editInfo = new Hashtable();
		Hashtable editInsp = new Hashtable();

		Vector vec1 = new Vector();
		Vector vec2 = new Vector();
		int i;
		for(i = 0; fields != null && i < fields.length; i++)
		{
			vec1.addElement(fields[i]);
			vec2.addElement(sortTypes[i]);
		}

		if (fields != null)
		{
			editInfo.put(nt.sortBy.getName(), vec1);
			editInsp.put(nt.sortBy.getName(), Boolean.valueOf(false));
			editInfo.put(nt.sortOrder.getName(), vec2);
			editInsp.put(nt.sortOrder.getName(), Boolean.valueOf(false));
		}
		Action action = new EditPropertyActionBuilder(originalReport, nt, editInfo, editInsp).build();
		return actionManager.doAction(action, reportViewCenter);
	} 

	/**
	 * Shared select logic: selectType is always written, start position only when given, and the
	 * count follows the three cases below.
	 */
	private Vector applySelectSettings() throws JRScheduleException
	{
		String compName = (String)properties.get("comp_name");
		String selectType = (String)properties.get("select_type");
		String startPos = (String)properties.get("start_position");
		String N = (String)properties.get("value");
		int i = -1;	
		boolean nanException = false;
		if(N != null)
		{
			try
			{
				i = Integer.parseInt(N);
			}
			catch(NumberFormatException nfe)
			{
				nanException = true;
			}
		}

		JetRptSectionObject st = (JetRptSectionObject) originalReport.nameToObject(compName);
		Hashtable editInfo = new Hashtable();
		Hashtable editInsp = new Hashtable();
		editInfo.put(st.selectType.getName(), selectType);
		editInsp.put(st.selectType.getName(), Boolean.valueOf(false));
		if(startPos != null)
		{
			editInfo.put(st.selectStartPosition.getName(), startPos);
			// The start position's flag copies the property's own changed-by-other state rather
			// than being forced to false.
			editInsp.put(st.selectStartPosition.getName(), Boolean.valueOf(st.selectStartPosition.isChangeByOther()));
		}
		if(N == null)
		{
			// With no value given, "-1" is stored as the selection count.
			editInfo.put(st.selectN.getName(), "-1");
			editInsp.put(st.selectN.getName(), Boolean.valueOf(false));
		}
		else if(nanException)
		{
			// A value that is not an integer leaves the current inspector value in place, with its
			// flag set to true. The parsed number itself is only used to pick this branch.
			editInfo.put(st.selectN.getName(), st.selectN.getInspValue());
			editInsp.put(st.selectN.getName(), Boolean.valueOf(true));
		}
		else
		{
			editInfo.put(st.selectN.getName(), N);
			editInsp.put(st.selectN.getName(), Boolean.valueOf(false));				
		}

		Action action = new EditPropertyActionBuilder(originalReport, st, editInfo, editInsp).build();
		return actionManager.doAction(action, reportViewCenter);
	}

	private Vector applyTableSelectSettings() throws JRScheduleException 
	{
		String compName = (String)properties.get("comp_name");
		String selectType = (String)properties.get("select_type");
		String startPos = (String)properties.get("start_position");
		String N = (String)properties.get("value");
		int i = -1;
		boolean nanException = false;
		if(N != null)
		{
			try
			{
				i = Integer.parseInt(N);
				nanException= false;
			}
			catch(NumberFormatException nfe)
			{	
				nanException = true;
			}
		}

		JetRptNewTable nt = (JetRptNewTable) originalReport.nameToObject(compName);
		Hashtable editInfo = new Hashtable();
		Hashtable editInsp = new Hashtable();
		editInfo.put(nt.selectType.getName(), selectType);
		editInsp.put(nt.selectType.getName(), Boolean.valueOf(false));
		if(startPos != null)
		{
			editInfo.put(nt.selectStartPosition.getName(), startPos);
			editInsp.put(nt.selectStartPosition.getName(), Boolean.valueOf(nt.selectStartPosition.isChangeByOther()));
		}
		if(N == null)
		{
			editInfo.put(nt.selectN.getName(), "-1");
			editInsp.put(nt.selectN.getName(), Boolean.valueOf(false));
		}
		else if(nanException)
		{
			editInfo.put(nt.selectN.getName(), nt.selectN.getInspValue());
			editInsp.put(nt.selectN.getName(), Boolean.valueOf(true));
		}
		else
		{
			editInfo.put(nt.selectN.getName(), N);
			editInsp.put(nt.selectN.getName(), Boolean.valueOf(false));										
		}

		Action action = new EditPropertyActionBuilder(originalReport, nt, editInfo, editInsp).build();
		Vector result = actionManager.doAction(action, reportViewCenter);
		return result;
	}

	private Vector applyGroupSelectSettings() throws JRScheduleException 
	{
		String compName = (String)properties.get("comp_name");
		String selectType = (String)properties.get("select_type");
		String startPos = (String)properties.get("start_position");
		String N = (String)properties.get("value");
		int i = -1;
		boolean nanException = false;
		if(N != null)
		{
			try
			{
				i = Integer.parseInt(N);
				nanException = false;
			}
			catch(NumberFormatException nfe)
			{
				nanException =  true;
			}
		}

		JetRptGroupPanel gp = (JetRptGroupPanel) originalReport.nameToObject(compName);
		Hashtable editInfo = new Hashtable();
		Hashtable editInsp = new Hashtable();
		editInfo.put(gp.selectType.getName(), selectType);
		editInsp.put(gp.selectType.getName(), Boolean.valueOf(false));
		if(startPos != null)
		{
			editInfo.put(gp.selectStartPosition.getName(), startPos);
			editInsp.put(gp.selectStartPosition.getName(), Boolean.valueOf(gp.selectStartPosition.isChangeByOther()));
		}
		if(N == null)
		{
			editInfo.put(gp.selectN.getName(), "-1");
			editInsp.put(gp.selectN.getName(), Boolean.valueOf(false));
		}
		else if(nanException)
		{
			editInfo.put(gp.selectN.getName(), gp.selectN.getInspValue());
			editInsp.put(gp.selectN.getName(), Boolean.valueOf(true));
		}
		else
		{
			editInfo.put(gp.selectN.getName(), N);
			editInsp.put(gp.selectN.getName(), Boolean.valueOf(false));									
		}
		// A group selection always sets groupType to "1", whatever the group previously had.
		editInfo.put(gp.groupType.getName(), String.valueOf(1));
		editInsp.put(gp.groupType.getName(), Boolean.valueOf(false));
		
		Action action = new EditPropertyActionBuilder(originalReport, gp, editInfo, editInsp).build();
		Vector result = actionManager.doAction(action, reportViewCenter);
		return result;
	}

	/**
	 * Drills from the component named by drill_source. The values in value_info are turned into a
	 * condition on the data set of the object named there.
	 */
	private Vector executeDrill() throws ConditionException, JRScheduleException 
  {
		String drillSource = (String) properties.get("drill_source");
		String drillDestination = (String) properties.get("drill_destination");
		ActionWithValueInfo vi = (ActionWithValueInfo) properties.get("value_info");
		String fromDhtmlView = (String) properties.get("from_dhtml_view");
		
		JetRptObject obj1 = (JetRptObject) originalReport.nameToObject(drillSource);
		JetRptObject obj = (JetRptObject) originalReport.nameToObject(vi.getObjectName());
		List dataContainerNames = vi.getAvailableValues();
		DataSet dataSet = ReportTools.getDataSet(obj);
		DataSetCenter dataSetCenter = null;
		if(dataSet != null)
		{
			dataSetCenter = reportSetCenter.getDataSetCenter(dataSet.getName());			
		}
		
		// A missing data set and an unknown data set center both end in the same error code, so
		// the log line is the only way to tell which name failed.
		if(dataSetCenter == null) 
    {
			JRLog.error(1, "invalid component name: " + vi.getObjectName());
			throw new JRScheduleException(250004);				
		}
		
		DataSet ds = dataSetCenter.getDataSet();
		if(ds == null) 
    {
			JRLog.error(1, "dataset is null: " + vi.getObjectName());
			throw new JRScheduleException(250004);				
		}

		IExpression computeCondition = buildValueCondition(dataContainerNames, ds.getCurrentUniverse(), ds.getDataSourceName(), ds.getQueryName());
		
		Vector action = null;
		// Only group panels and cross tab header fields can be drilled; any other drill source
		// returns null.
		if (obj1 instanceof JetRptGroupPanel || obj1 instanceof JetRptCTHdDBField)
		{	
			// for group panel and cross tab column
			String sourceName = null;				
			String targetName = null;

			// Exactly one of sourceName and targetName gets the drill destination; the other stays
			// null. From the DHTML view the destination is treated as the source name.
			if (Tools.parseBoolean(fromDhtmlView, true))
			{
				if (ds != null) 
				{
					sourceName = drillDestination;
				}										
			}
			else
			{					
				targetName = drillDestination;
			}

			if (obj1 instanceof JetRptGroupPanel)
			{
				Vector v = collectGroupPanelNames(ReportTools.getDataContainer(obj1, true));
				// This is the panel's position among the group panels of its data container, or -1
				// when its instance name is not found.
				Integer index = new Integer(v.indexOf(obj1.getInstName()));

				JetRptDataContainer drc = ReportTools.getDataContainer(obj1, true);
				int type = ObjectLogicFactory.getDataContainerLogic().getDataContainerType(drc);

				boolean flag = false;
				// For data container type 2, the column to match is resolved from blColumnName;
				// otherwise the groupBy value is used.
				if(type == 2)
				{
					flag = true;
				}
				
				for(int k = 0; k < dataContainerNames.size(); k++)
				{
					DbValueComparer comparer = (DbValueComparer)dataContainerNames.get(k);
					String blGroupName = ((JetRptGroupPanel)obj1).groupBy.get();
					if(flag)
					{
						blGroupName = resolveColumnName(ds, ((JetRptGroupPanel)obj1).blColumnName.get());
					}
					// Column names are matched ignoring case. When several values match, the last
					// one stored for this index wins.
					if(comparer.getColumnName().equalsIgnoreCase(blGroupName))
						groupIndexes.put(index, dataContainerNames.get(k));
				}
				IExpression drillExp = ((JetFilterExpLogic)ObjectLogicFactory.getDataContainerLogic()).getDrillJetFilterExpression(getDrillDataContainer(obj1));
				IExpression cvExpression = new CvJetExpression().cvExpression(drillExp);
				// The drill filter is ANDed in only when both expressions exist. Otherwise
				// computeCondition is passed on unchanged and may be null.
				if((cvExpression != null) && (computeCondition != null))
				{
					computeCondition = ExpressionToolKit.buildAndExpression(cvExpression, computeCondition);
				}
				action = editObjectService.drillGroupToOther(actionManager, rptReport, obj1, targetName, sourceName, computeCondition, reportViewCenter);
				
			}
			else if (obj1 instanceof JetRptCTHdDBField)
			{
				JetRptCTHdDBField crossTabField = (JetRptCTHdDBField)obj1;
				JetRptCTCrossTab crossTab = findCrossTab(crossTabField);
				Hashtable zoomInfo = null;

				zoomInfo = createZoomInfo(ds, ((DataElementInfo)findDataElement(ds, sourceName)).getRefMappingName(), null);
				action = editObjectService.drillCTColumnToOther(actionManager, rptReport, crossTab, crossTabField.isXheader.get(),
						                                          crossTabField.depth.get(), "", targetName, sourceName, zoomInfo, computeCondition, reportViewCenter);
			}
		}
		else
		{
			action = null;
		}
		return action;
	}

	private Vector collectGroupPanelNames(JetRptDataContainer drc) 
	{
		Vector result = new Vector();
		Vector panels = new Vector();
		// Section objects provide their own group panel list; other containers are searched
		// through their children.
		if (drc instanceof JetRptSectionObject)
			panels = ((JetRptSectionObject) drc).getGroupPanels();
		else
			panels = collectGroupPanels(drc);
		for (int i=0; i < panels.size(); i++)
			result.add(((JetRptGroupPanel) panels.elementAt(i)).getInstName());
		return result;
	}

	// walks down through page panels and nested group panels
	private Vector collectGroupPanels(JetRptObject drc) 
	{
		Vector panels = new Vector();
		for (Enumeration en = drc.getChildren().elements(); en.hasMoreElements();) 
		{
			Object child = en.nextElement();
			if (child instanceof JetRptSectionPagePanel) 
			{
				// The enumeration is swapped for this child's children instead of being stacked.
				// The walk therefore follows one chain downward, and siblings after a page panel
				// or group panel at the same level are not visited.
				en = ((JetRptObject) child).getChildren().elements();
				continue;
			} 
			else if (child instanceof JetRptGroupPanel) 
			{
				panels.addElement(child);
				// Group panels are collected in the order the walk descends them, outer to inner.
				// This order is what executeDrill uses as the group index.
				en = ((JetRptGroupPanel) child).getChildren().elements();
			}
		}
		return panels;
	}
}
