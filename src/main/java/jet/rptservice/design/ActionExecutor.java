/*
 * Runs one report design or browsing action for each execute call. The constructor resolves the
 * view context: the original report view, the report, the view center and the action manager.
 * execute then switches on the operation code to a private handler, which reads its inputs from
 * the parameter's property table by string key, finds objects in the original view by instance
 * name, and calls the create, edit, insert, remove or property services. Around the handler,
 * execute backs up and clears every data set center and snapshots the view and its data container
 * tree. Afterwards it either re-runs the engine and diffs container names, or lists data sets
 * whose raw data must be refreshed, and then compares the backups to report raw data, cube and
 * added data set changes. Handlers that bind a business view resolve a data set with
 * getDataSetForBL, decide with needsRebind and bind with rebindDataSet, and drill handlers fill
 * drillValues for later drill path regeneration.
 */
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
import jet.naming.PropertyNameConstant;
import jet.report.JetRptGroupHeaderPanel;
import jet.report.table.JetRptTableGroup;
import jet.report.table.JetRptTableGroupHeader;
import jet.reportLogic.objectInfo.CTSumFldInfo;
import jet.reportLogic.objectInfo.IExpressionInfo;
import jet.reportset.JetRptDataSet;
import jet.rptservice.exception.JRSCanNotInsertDataException;
import jet.universe.JetUUniverse;
import jet.universe.businesslogic.BLNode;
import jet.universe.businesslogic.MeasureInfo;
import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.dataengine.groupengine.GroupConstant;
import jet.report.JetRptCTAggField;
import jet.report.JetRptDBField;
import jet.report.JetRptDetailPanel;
import jet.report.JetRptField;
import jet.report.JetRptFooterPanel;
import jet.report.JetRptHeaderPanel;
import jet.report.JetRptSubReport;
import jet.report.JetRptSystemField;
import jet.report.table.JetRptTableDetail;
import jet.report.table.JetRptTableFooter;
import jet.report.table.JetRptTableHeader;
import jet.reportLogic.objectInfo.CTHdFldInfo;
import jet.rptservice.exception.JRSInvalidParameterException;
import jet.util.TreeIterater;
import guitools.toolkit.Unit;
import jet.controls.JetBLColumnable;
import jet.controls.JetColumnable;
import jet.controls.JetProperty;
import jet.controls.JetStringList;
import jet.controls.JetUnitNumber;
import jet.naming.EnumerationConstant;
import jet.report.JetRptReportBody;
import jet.report.chart.JetRptChartPlatform;
import jet.report.paragraph.build.JetRptParagraph;
import jet.reportLogic.builder.CreateDataSetActionBuilder;
import jet.reportLogic.builder.SetDataSetFilterActionBuilder;
import jet.reportLogic.objectLogic.DataContainerLogic;
import jet.reportLogic.objectLogic.SimpleComponentLogic;
import jet.universe.JetUDemandQuery;
import jet.universe.JetUQueriable;
import jet.universe.JetUResourceEntity;
import jet.universe.businesslogic.JBusinessLogic;
import jet.util.IntVector;
import chart.ChartDefinition;
import jet.JRStopEngineException;
import jet.connect.DbValue;
import jet.dataengine.api.Group;
import jet.dataengine.groupengine.GroupModel;
import jet.report.JRObjectTemplate;
import jet.report.tabular.JetRptTabularCell;
import jet.reportLogic.action.ActionException;
import jet.reportLogic.objectInfo.CrosstableInfo;
import jet.reportLogic.objectInfo.GroupInfo;
import jet.rptengine.JReportEngine;
import jet.rptservice.engine.infocenter.GoToInfoCenter;
import jet.report.JetRptPageEnd;
import jet.report.JetRptSortContainer;
import jet.report.JetRptView;
import jet.reportLogic.builder.CreateChartActionBuilder;
import jet.reportLogic.builder.CreateCrossTabActionBuilder;
import jet.reportLogic.objectLogic.TabularLogic;
import jet.rptengine.JSubReportEngine;
import jet.rptservice.api.design.LinkToDetailValueInfo;
import jet.rptservice.engine.JRptSetEngine;
import jet.rptservice.engine.JSubRptSetEngine;
import jet.rptservice.exception.JRSubReportMissedException;
import chart.properties.ChartPlatformProperties;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import jet.Env;
import jet.reportLogic.builder.CreateSectionObjActionBuilder;
import jet.reportLogic.objectInfo.SectionObjectInfo;
import jet.rptservice.engine.infocenter.DataContainerNode;
import jet.connect.DbColDesc;
import jet.report.JRUnSupportedSpecialTypeException;
import jet.report.JetRptContainer;
import jet.report.JetRptPagePanel;
import jet.report.JetRptPicture;
import jet.report.JetRptTextField;
import jet.report.table.JetRptTableCell;
import jet.reportLogic.objectInfo.DisplayFieldInfo;
import jet.rptservice.engine.infocenter.DataSetInfo;
import jet.util.ReportFormat;
import jet.controls.JetNumber;
import jet.exception.EngingPreinitException;
import jet.report.table.JetRptTableRowObject;
import jet.reportLogic.objectInfo.TableInfo;
import java.util.Arrays;
import jet.rptservice.engine.accessor.cube.CubeModel;
import jet.rptservice.engine.accessor.cube.subject.RptDimension;
import jet.rptservice.engine.accessor.cube.subject.RptMeasure;
import jet.universe.JetUQuery;

/**
 * The state is set up once by the constructor from a single ActionParameter. drillValues is the
 * one field that execute resets, creating it on the first call and clearing it on later ones. All
 * handlers are private and are reached only through the operation switch in execute.
 */
public class ActionExecutor 
{
	/**
	 * These five service objects are static, so every ActionExecutor shares the same instances.
	 * The handlers pass them the action manager, the report and the view center on every call
	 * instead of storing that state in the services.
	 */
	private static CreateObjectService createObjectService = new CreateObjectService();
	private static EditObjectService editObjectService = new EditObjectService();	
	private static InsertObjectService insertObjectService = new InsertObjectService();
	private static RemoveObjectService removeObjectService = new RemoveObjectService();
	private static EditObjectPropertyService editPropertyService = new EditObjectPropertyService();

	/**
	 * Supplies the operation code, report name, view name and engine keyword, and its properties
	 * table becomes actionProperties.
	 */
	private ActionParameter actionParameter = null;
	/**
	 * Taken from the named view's center in initContext. Every edit is routed through it, and undo
	 * and redo act on its history.
	 */
	private ActionManagerForService actionManager = null;
	private ReportSetCenter reportSetCenter = null;
	private ReportViewCenter viewCenter = null;
	/**
	 * Key-to-value table of the action's inputs. Each handler casts what it reads to the type it
	 * expects (String, String[], Vector, IExpression, info objects), and a missing key reads as
	 * null.
	 */
	private Hashtable actionProperties = null;
	private JetRptReportSet reportSet = null;
	/**
	 * Report passed as the report argument to every service call. It comes from the chosen view
	 * center's report center.
	 */
	private JetRptReport currentReport = null;
	/**
	 * Design-time view in which every comp_name, header_name or field name is looked up with
	 * nameToObject. Services edit this view, and execute diffs it against a deep copy taken before
	 * the action.
	 */
	private JetRptReport oriReportView = null;
	/**
	 * Maps an Integer group depth to the DbValue or DbValueComparer chosen at that depth. Drill
	 * and go-to handlers fill it, and execute passes it to updateDrillPathInfo for the listed
	 * operation codes.
	 */
	private Hashtable drillValues = null;

	private static String actionReportKey = "action_report";
	private static String actionPageKey = "action_page";
	private static String actionDataSetKey = "action_data_set";
	private static String actionDataContainerKey = "action_data_container";
	/**
	 * Static counter used only by execute's template dump. It numbers the saved .rpt files and
	 * wraps back to 0, so with the default limit of 10 the files reportset0 to reportset9 are
	 * rewritten in turn. Being static, it is shared by all executors.
	 */
	private static int aggFunc = 0;

	/**
	 * The properties must already hold rpt_name and engine_keyword, and the parameter must name a
	 * view, because initContext resolves the whole context right here.
	 */
	public ActionExecutor(ActionParameter theParameter, ReportSetCenter theReportSetCenter)
  {
		actionParameter = theParameter;
		reportSetCenter = theReportSetCenter;
		actionProperties  = actionParameter.getProperties();
		initContext();
	}

	/**
	 * Picks the view center: if the engine named by engine_keyword yields a center, that center is
	 * used; otherwise the named view's own center is used. currentReport and oriReportView come
	 * from whichever center is chosen. actionManager, however, is always taken from the named
	 * view's center, not the engine's.
	 */
	private void initContext() 
	{
		String rptSetId = (String)actionProperties.get("rpt_set_id");
		String rptName = (String)actionProperties.get("rpt_name");
		String engineKeyword = (String)actionProperties.get("engine_keyword");
		reportSet = reportSetCenter.getRptSet();
		String viewName = actionParameter.getViewName();
		// getReportCenter(rptName) must know the report, or this chained call fails before any
		// fallback applies.
		ReportViewCenter rvc = reportSetCenter.getReportCenter(rptName).getReportViewCenter(viewName);
		ReportViewCenter rvc1 = null;
		try 
		{
			rvc1 = rvc.getRptViewEngine(engineKeyword).getReportViewCenter();
		} 
		catch (JRScheduleException e) 
		{
			// Leaving rvc1 null on failure selects the fallback branch below, which uses the named
			// view's own center.
			;
		}
		// Both branches read the report and the original view in the same way and differ only in
		// which center they read them from.
		if (rvc1 != null)
		{
			viewCenter = rvc1;
			currentReport = viewCenter.getRptCenter().getReport();
			oriReportView = viewCenter.getOriReportView();	
		} 
		else 
		{
			viewCenter = rvc; 
			currentReport = viewCenter.getRptCenter().getReport();
			oriReportView = viewCenter.getOriReportView();	
		}
    
		// The action manager comes from this lookup on the report set center even when viewCenter
		// is the engine's center, so undo history is tied to the named view.
		ReportViewCenter theReportViewCenter = reportSetCenter.getReportViewCenter(rptName, viewName);
		actionManager = theReportViewCenter.getActionManager();
	}

	/**
	 * Returns obj itself when it is a table, otherwise the nearest table ancestor, or null at the
	 * root. obj must be non-null, and every parent on the chain must be a JetRptObject because of
	 * the cast.
	 */
	private JetRptNewTable findNewTable(JetRptObject obj) 
	{
		if (obj instanceof JetRptNewTable) 
			return (JetRptNewTable) obj;
		obj = (JetRptObject) obj.getParent();
		while (obj != null) 
		{
			if (obj instanceof JetRptNewTable) 	
				return (JetRptNewTable) obj;
			obj = (JetRptObject) obj.getParent();
		}
		return null;
	}

	/**
	 * Same climb as findNewTable, stopping at the first section object, including obj itself.
	 * insertDBFields uses the result's horizontal flag to choose the layout.
	 */
	private JetRptSectionObject findSectionObject(JetRptObject obj) 
	{
		if (obj instanceof JetRptSectionObject) 
			return (JetRptSectionObject) obj;
		obj = (JetRptObject) obj.getParent();
		while (obj != null) 
		{
			if (obj instanceof JetRptSectionObject)	
				return (JetRptSectionObject) obj;
			obj = (JetRptObject) obj.getParent();
		}
		return null;
	}

	/**
	 * Same climb, stopping at a tabular. resizeObjects uses it to find the tabular that owns a
	 * resized cell.
	 */
	private JetRptTabular findTabular(JetRptObject obj)
	{
		if (obj instanceof JetRptTabular)
			return (JetRptTabular) obj;
		obj = (JetRptObject) obj.getParent();
		while (obj != null)
		{
			if (obj instanceof JetRptTabular)
				return (JetRptTabular) obj;
			obj = (JetRptObject) obj.getParent();
		}
		return null;
	}

	/**
	 * Same climb, stopping at a crosstab. Drill and resize handlers use it to get from a header or
	 * aggregation field to the crosstab the service expects.
	 */
	private JetRptCTCrossTab findCrossTab(JetRptObject obj) 
	{
		if (obj instanceof JetRptCTCrossTab) 
			return (JetRptCTCrossTab) obj;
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
   * Edits a group panel's grouping and sorting with one property-edit action. groupby_sort_type
   * sets groupOrder with groupType "0". field_name and sort_type set the sortBy and sortOrder
   * vectors with groupType "1". Each edited property gets an entry of false in the second table.
   * With neither key present, the action is still built, with empty tables.
   */
  private Vector applyGroupSettings() throws JRScheduleException 
  {
		String compName = (String) actionProperties.get("comp_name");
		String groupByExpressionValue = (String) actionProperties.get("groupby_sort_type");
		String[] fields = (String[]) actionProperties.get("field_name");
		String[] sortTypes = (String[]) actionProperties.get("sort_type");

		JetRptGroupPanel gp = (JetRptGroupPanel) oriReportView.nameToObject(compName);
		Hashtable editInfo = new Hashtable();
		Hashtable editInsp = new Hashtable();

		// Only a non-null groupby_sort_type writes the group order; an absent key leaves
		// groupOrder as it is.
		if (groupByExpressionValue != null)
		{
			editInfo.put(gp.groupOrder.getName(), groupByExpressionValue);
			editInsp.put(gp.groupOrder.getName(), Boolean.valueOf(false));
			editInfo.put(gp.groupType.getName(), String.valueOf(0));
			editInsp.put(gp.groupType.getName(), Boolean.valueOf(false));
		}
		
		Vector vec1 = new Vector();
		Vector vec2 = new Vector();
		// sort_type must have at least as many entries as field_name, because both are read at
		// index i. The two vectors keep the order given, so sort key i pairs with direction i.
		for (int i=0; fields != null && i<fields.length;i++)
		{
			vec1.addElement(fields[i]);	
			vec2.addElement(sortTypes[i]);
		}

		// This block runs after the group-order block, so when both inputs are present the sort
		// settings win for groupType.
		if (fields != null)
		{
			editInfo.put(gp.sortBy.getName(), vec1);
			editInsp.put(gp.sortBy.getName(), Boolean.valueOf(false));
			editInfo.put(gp.sortOrder.getName(), vec2);
			editInsp.put(gp.sortOrder.getName(), Boolean.valueOf(false));
			// Overwrites the "0" written above. For example, groupby_sort_type together with two
			// sort fields ends with groupType "1".
			editInfo.put(gp.groupType.getName(), String.valueOf(1));
			editInsp.put(gp.groupType.getName(), Boolean.valueOf(false));
		}

		// The builder gets the view, the panel and the two parallel tables. The Vector returned by
		// doAction becomes execute's actionVec, which decides between template and data set
		// post-processing.
		Action action = new EditPropertyActionBuilder(oriReportView, gp, editInfo, editInsp).build();
		Vector result = actionManager.doAction(action, viewCenter);
		return result;
	}

	/**
	 * Sort-only version of applyGroupSettings for any section object. groupType is not touched.
	 * With no field_name the action carries empty tables but still runs.
	 */
	private Vector applySortSettings() throws JRScheduleException 
	{
		String compName = (String) actionProperties.get("comp_name");
		String[] fields = (String[]) actionProperties.get("field_name");
		String[] sortTypes = (String[]) actionProperties.get("sort_type");

		JetRptSectionObject gp = (JetRptSectionObject) oriReportView.nameToObject(compName);
		Hashtable editInfo = new Hashtable();
		Hashtable editInsp = new Hashtable();

		Vector vec1 = new Vector();
		Vector vec2 = new Vector();
		for (int i=0; fields != null && i<fields.length;i++)
		{
			vec1.addElement(fields[i]);	
			vec2.addElement(sortTypes[i]);
		}

		// sortBy and sortOrder are written only together, so a request cannot change one without
		// the other.
		if (fields != null)
		{
			editInfo.put(gp.sortBy.getName(), vec1);
			editInsp.put(gp.sortBy.getName(), Boolean.valueOf(false));
			editInfo.put(gp.sortOrder.getName(), vec2);
			editInsp.put(gp.sortOrder.getName(), Boolean.valueOf(false));
		}

		Action action = new EditPropertyActionBuilder(oriReportView, gp, editInfo, editInsp).build();
		Vector result = actionManager.doAction(action, viewCenter);
		return result;
	}

	/**
	 * Same sort edit as applySortSettings, targeting a JetRptNewTable found by comp_name. The
	 * names in field_name are passed to sortBy unchanged.
	 */
	private Vector applyTableSortSettings() throws JRScheduleException
	{
		String compName = (String) actionProperties.get("comp_name");
		String[] fields = (String[]) actionProperties.get("field_name");
		String[] sortTypes = (String[]) actionProperties.get("sort_type");
		
		JetRptNewTable nt = (JetRptNewTable) oriReportView.nameToObject(compName);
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

		// Without field_name no properties are edited, yet the empty action is still sent through
		// the manager.
		if (fields != null)
		{
			editInfo.put(nt.sortBy.getName(), vec1);
			editInsp.put(nt.sortBy.getName(), Boolean.valueOf(false));
			editInfo.put(nt.sortOrder.getName(), vec2);
			editInsp.put(nt.sortOrder.getName(), Boolean.valueOf(false));
		}
		Action action = new EditPropertyActionBuilder(oriReportView, nt, editInfo, editInsp).build();
		return actionManager.doAction(action, viewCenter);
	} 

	/**
	 * Sets a section's selection type, its optional start position and its count N. The count
	 * follows three cases: a missing value stores "-1" with flag false; a value that is not an
	 * integer keeps the property's inspector value with flag true; an integer string such as "5"
	 * is stored as given. The parse only decides which case applies.
	 */
	private Vector applySelectSettings() throws JRScheduleException
	{
		String compName = (String)actionProperties.get("comp_name");
		String selectType = (String)actionProperties.get("select_type");
		String startPos = (String)actionProperties.get("start_position");
		String N = (String)actionProperties.get("value");
		int i = -1;	
		boolean nanException = false;
		// N stays null when "value" is absent, and that case skips parsing and is handled below by
		// storing "-1".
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

		JetRptSectionObject st = (JetRptSectionObject) oriReportView.nameToObject(compName);
		Hashtable editInfo = new Hashtable();
		Hashtable editInsp = new Hashtable();
		editInfo.put(st.selectType.getName(), selectType);
		editInsp.put(st.selectType.getName(), Boolean.valueOf(false));
		// A start position is written only when given, and its flag copies the property's
		// isChangeByOther state instead of false.
		if(startPos != null)
		{
			editInfo.put(st.selectStartPosition.getName(), startPos);
			editInsp.put(st.selectStartPosition.getName(), Boolean.valueOf(st.selectStartPosition.isChangeByOther()));
		}
		// Branch order matters: the null check comes first because a null N never sets
		// nanException.
		if(N == null)
		{
			editInfo.put(st.selectN.getName(), "-1");
			editInsp.put(st.selectN.getName(), Boolean.valueOf(false));
		}
		else if(nanException)
		{
			// For "abc", selectN gets its own getInspValue() and flag true, so the current setting
			// is rewritten rather than replaced.
			editInfo.put(st.selectN.getName(), st.selectN.getInspValue());
			editInsp.put(st.selectN.getName(), Boolean.valueOf(true));
		}
		else
		{
			editInfo.put(st.selectN.getName(), N);
			editInsp.put(st.selectN.getName(), Boolean.valueOf(false));				
		}

		Action action = new EditPropertyActionBuilder(oriReportView, st, editInfo, editInsp).build();
		return actionManager.doAction(action, viewCenter);
	}

	/**
	 * Same three-case rule for the selection count as applySelectSettings, applied to a
	 * JetRptNewTable. For example, value "-3" parses and is stored as "-3" with flag false.
	 */
	private Vector applyTableSelectSettings() throws JRScheduleException 
	{
		String compName = (String)actionProperties.get("comp_name");
		String selectType = (String)actionProperties.get("select_type");
		String startPos = (String)actionProperties.get("start_position");
		String N = (String)actionProperties.get("value");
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

		JetRptNewTable nt = (JetRptNewTable) oriReportView.nameToObject(compName);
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

		Action action = new EditPropertyActionBuilder(oriReportView, nt, editInfo, editInsp).build();
		Vector result = actionManager.doAction(action, viewCenter);
		return result;
	}

	/**
	 * Same selection rules as applySelectSettings, applied to a group panel. groupType is also
	 * forced to "1", the same value applyGroupSettings writes when sort fields are given.
	 */
	private Vector applyGroupSelectSettings() throws JRScheduleException 
	{
		String compName = (String)actionProperties.get("comp_name");
		String selectType = (String)actionProperties.get("select_type");
		String startPos = (String)actionProperties.get("start_position");
		String N = (String)actionProperties.get("value");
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

		JetRptGroupPanel gp = (JetRptGroupPanel) oriReportView.nameToObject(compName);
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
		// Written whatever the other inputs are, so a selection edit also switches the panel's
		// group type.
		editInfo.put(gp.groupType.getName(), String.valueOf(1));
		editInsp.put(gp.groupType.getName(), Boolean.valueOf(false));
		
		Action action = new EditPropertyActionBuilder(oriReportView, gp, editInfo, editInsp).build();
		Vector result = actionManager.doAction(action, viewCenter);
		return result;
	}

	/**
	 * Drills a group panel or crosstab header (drill_source) to another column
	 * (drill_destination), filtered by the DbValueComparer list in value_info. The data set comes
	 * from value_info's object, and a missing data set center or data set is logged and thrown as
	 * 250004. Group panels also record a drill value and AND in the container's drill filter. Any
	 * other source object yields null.
	 */
	private Vector executeDrill() throws ConditionException, JRScheduleException 
  {
		String drillSource = (String) actionProperties.get("drill_source");
		String drillDestination = (String) actionProperties.get("drill_destination");
		ActionWithValueInfo vi = (ActionWithValueInfo) actionProperties.get("value_info");
		String fromDhtmlView = (String) actionProperties.get("from_dhtml_view");
		
		// obj1 is the object being drilled, while obj, named inside value_info, only selects the
		// data set whose values are compared.
		JetRptObject obj1 = (JetRptObject) oriReportView.nameToObject(drillSource);
		JetRptObject obj = (JetRptObject) oriReportView.nameToObject(vi.getObjectName());
		List dataContainerNames = vi.getAvailableValues();
		DataSet dataSet = ReportTools.getDataSet(obj);
		DataSetCenter dataSetCenter = null;
		if(dataSet != null)
		{
			dataSetCenter = reportSetCenter.getDataSetCenter(dataSet.getName());			
		}
		
		// ReportTools.getDataSet may give null, and that path reaches this check too because
		// dataSetCenter is then never assigned.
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

		// Null when value_info has no values, and then the drill carries no value condition unless
		// the container filter supplies one.
		IExpression computeCondition = buildValueCondition(dataContainerNames, ds.getCurrentUniverse(), ds.getDataSourceName(), ds.getQueryName());
		
		Vector action = null;
		// The two source kinds share the naming rule below but call different drill services.
		if (obj1 instanceof JetRptGroupPanel || obj1 instanceof JetRptCTHdDBField)
		{	
			// for group panel and cross tab column
			String sourceName = null;				
			String targetName = null;

			// parseBoolean is given true as its fallback. A true flag passes the destination as
			// the source-side name, a false one as the target name, and exactly one of the two is
			// set.
			if (Tools.parseBoolean(fromDhtmlView, true))
			{
				// ds was checked non-null above, so a true flag always assigns sourceName here.
				if (ds != null) 
				{
					sourceName = drillDestination;
				}										
			}
			else
			{					
				targetName = drillDestination;
			}

			// A group panel drill records which value was clicked at its depth, so the drill path
			// can later be rebuilt from drillValues.
			if (obj1 instanceof JetRptGroupPanel)
			{
				Vector v = collectGroupPanelNames(ReportTools.getDataContainer(obj1, true));
				// Position of this panel among the container's group panels, or -1 if it is not
				// listed. It becomes the drillValues key, so the second nested panel gives key 1.
				Integer index = new Integer(v.indexOf(obj1.getInstName()));

				JetRptDataContainer drc = ReportTools.getDataContainer(obj1, true);
				int type = ObjectLogicFactory.getDataContainerLogic().getDataContainerType(drc);

				// For business-logic containers the panel's column is compared through the mapping
				// name of its blColumnName, otherwise through groupBy directly.
				boolean flag = false;
				if(type == DataContainerLogic.TYPE_BL_DATACONTAINER)
				{
					flag = true;
				}
				
				for(int k = 0; k < dataContainerNames.size(); k++)
				{
					// Each entry of the available values is cast to DbValueComparer, so value_info
					// must hold only comparers.
					DbValueComparer comparer = (DbValueComparer)dataContainerNames.get(k);
					String blGroupName = ((JetRptGroupPanel)obj1).groupBy.get();
					if(flag)
					{
						blGroupName = findRefMappingName(ds, ((JetRptGroupPanel)obj1).blColumnName.get());
					}
					// Matching ignores case. If several comparers match, the last one wins because
					// put replaces the earlier value for the same key.
					if(comparer.getColumnName().equalsIgnoreCase(blGroupName))
						drillValues.put(index, dataContainerNames.get(k));
				}
				// The container's current drill filter, converted by CvJetExpression, is kept so
				// the drill narrows the existing filter instead of replacing it.
				IExpression drillExp = ((JetFilterExpLogic)ObjectLogicFactory.getDataContainerLogic()).getDrillJetFilterExpression(findTopLevelContainer(obj1));
				IExpression cvExpression = new CvJetExpression().cvExpression(drillExp);
				// Combined only when both parts exist. If the container has no drill filter, the
				// value condition is used alone, and if that is null too the drill runs
				// unfiltered.
				if((cvExpression != null) && (computeCondition != null))
				{
					computeCondition = ExpressionToolKit.buildAndExpression(cvExpression, computeCondition);
				}
				action = editObjectService.drillGroupToOther(actionManager, currentReport, obj1, targetName, sourceName, computeCondition, viewCenter);
				
			}
			else if (obj1 instanceof JetRptCTHdDBField)
			{
				// Crosstab headers pass their axis flag and depth so the service knows which
				// header level to replace.
				JetRptCTHdDBField crossTabField = (JetRptCTHdDBField)obj1;
				JetRptCTCrossTab crossTab = findCrossTab(crossTabField);
				Hashtable zoomInfo = null;

				// With a source-side name, its data element must be a DataElementInfo whose
				// mapping name is used; otherwise the target name is already a mapping name.
				// Resource properties of that mapping are handed over as the new field's render
				// properties.
				String zoomMappingName = (sourceName != null) ? ((DataElementInfo)getRefDataElement(ds, sourceName)).getRefMappingName() : targetName;
				zoomInfo = getResourceProperties(ds, zoomMappingName, null);
				action = editObjectService.drillCTColumnToOther(actionManager, currentReport, crossTab, crossTabField.isXheader.get(),
						                                          crossTabField.depth.get(), "", targetName, sourceName, zoomInfo, computeCondition, viewCenter);
			}
		}
		else
		{
			action = null;
		}
		return action;
	}

	/**
	 * Returns the instance names of the group panels under a data container, outermost first.
	 * Section objects list them with getGroupPanels; other containers use the tree walk in
	 * collectGroupPanels. indexOf on the result gives the depth used as a drillValues key.
	 */
	private Vector collectGroupPanelNames(JetRptDataContainer drc) 
	{
		Vector result = new Vector();
		Vector panels = new Vector();
		// Section objects report their panels themselves, which takes account of every panel the
		// section knows, not just one branch of the tree.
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
		// When a page panel or group panel is met, the enumeration is replaced by that child's
		// children, so the walk follows a single chain downward and does not return to later
		// siblings. For a page panel holding group A, which holds group B, the result is [A, B].
		Vector panels = new Vector();
		for (Enumeration en = drc.getChildren().elements(); en.hasMoreElements();) 
		{
			Object child = en.nextElement();
			// Page panels are not collected; the walk only steps into them.
			if (child instanceof JetRptSectionPagePanel) 
			{
				en = ((JetRptObject) child).getChildren().elements();
				continue;
			} 
			else if (child instanceof JetRptGroupPanel) 
			{
				// The panel is added before its children replace the enumeration, which keeps
				// outer panels ahead of inner ones.
				panels.addElement(child);
				en = ((JetRptGroupPanel) child).getChildren().elements();
			}
		}
		return panels;
	}


	/**
	 * Variant of executeDrill that always passes drill_destination as the source-side name, with
	 * the target name (continueType) null. Like executeDrill, it records the matching comparer at
	 * the group panel's depth and ANDs in the container's drill filter. It returns null for
	 * sources that are neither group panels nor crosstab headers.
	 */
	private Vector drillOnAvailableValues() throws ConditionException,
			JRScheduleException {
		String targetObjName = (String) actionProperties.get("drill_source");
		String targetGroupName = (String) actionProperties.get("drill_destination");
		ActionWithValueInfo info = (ActionWithValueInfo) actionProperties
				.get("value_info");
		String continueType = null;
		JetRptObject targetObj = (JetRptObject) this.oriReportView
				.nameToObject(targetObjName);
		JetRptObject obj = (JetRptObject) this.oriReportView.nameToObject(info
				.getObjectName());
		List list = info.getAvailableValues();
		DataSet dataSet = ReportTools.getDataSet(obj);
		DataSetCenter dataSetCenter = null;

		if (dataSet != null) {
			dataSetCenter = this.reportSetCenter.getDataSetCenter(dataSet
					.getName());
		}

		if (dataSetCenter == null) {
			JRLog.error(1, "invalid component name: " + info.getObjectName());
			throw new JRScheduleException(250004);
		}

		DataSet dSet = dataSetCenter.getDataSet();
		IExpression rightExp = null;

		if (dSet == null) {
			JRLog.error(1, "dataset is null: " + info.getObjectName());
			throw new JRScheduleException(250004);
		}

		// Same value condition as in executeDrill: null for an empty value list.
		rightExp = buildValueCondition(list, dSet.getCurrentUniverse(),
				dSet.getDataSourceName(), dSet.getQueryName());
		// Only these two source kinds can be drilled. Anything else falls through to the null
		// return at the end.
		if ((targetObj instanceof JetRptGroupPanel)
				|| (targetObj instanceof JetRptCTHdDBField)) {
			String columnName = "";
			// The panel's depth among its container's group panels keys drillValues, and -1
			// results when the panel is not listed.
			if (targetObj instanceof JetRptGroupPanel) {
				Vector vector = collectGroupPanelNames(ReportTools
						.getDataContainer(targetObj, true));
				Integer depth = new Integer(vector.indexOf(targetObj
						.getInstName()));

				JetRptDataContainer dataContainer = ReportTools
						.getDataContainer(targetObj, true);
				int flag = ObjectLogicFactory.getDataContainerLogic()
						.getDataContainerType(dataContainer);
				boolean olapFlag = false;
				if (flag == DataContainerLogic.TYPE_BL_DATACONTAINER) {
					olapFlag = true;
				}
				// Each comparer whose column name matches the panel's group column, ignoring case,
				// overwrites the value stored at this depth.
				for (int i = 0; i < list.size(); ++i) {
					DbValueComparer comparer = (DbValueComparer) list.get(i);
					String testCName = ((JetRptGroupPanel) targetObj).groupBy.get();
					if (olapFlag) {
						testCName = findRefMappingName(dSet,
								((JetRptGroupPanel) targetObj).blColumnName.get());
					}

					if (comparer.getColumnName().equalsIgnoreCase(testCName)) {
						this.drillValues.put(depth, list.get(i));
					}
				}

				// The factory's data container logic is cast to JetFilterExpLogic here, so that
				// logic must implement it.
				JetFilterExpLogic extExpLogic = (JetFilterExpLogic) ObjectLogicFactory
						.getDataContainerLogic();
				IExpression leftExp = extExpLogic
						.getDrillJetFilterExpression(findTopLevelContainer(targetObj));
				IExpression exp = new CvJetExpression().cvExpression(leftExp);
				if ((exp != null) && (rightExp != null)) {
					rightExp = ExpressionToolKit.buildAndExpression(exp,
							rightExp);
				}

			} else {
				// Crosstab columns return early with drillCTColumnToOther. The destination's data
				// element must exist, because its mapping name is read without a null check.
				JetRptCTHdDBField hdDBField = (JetRptCTHdDBField) targetObj;
				JetRptCTCrossTab crossTab = findCrossTab(hdDBField);
				Hashtable pro = getResourceProperties(dSet,
						((DataElementInfo) getRefDataElement(dSet,
								targetGroupName)).getRefMappingName(),
						null);

				// columnName is the empty string and continueType is null, matching the argument
				// order executeDrill uses when drilling from a DHTML view.
				return editObjectService.drillCTColumnToOther(actionManager,
						currentReport, crossTab, hdDBField.isXheader.get(),
						hdDBField.depth.get(), columnName, continueType,
						targetGroupName, pro, rightExp, viewCenter);
			}

			// Group panels reach this call after the condition has been combined.
			return editObjectService.drillGroupToOther(actionManager,
					currentReport, targetObj, continueType, targetGroupName, rightExp,
					viewCenter);
		}
		// Reached only when the drill source is neither a group panel nor a crosstab header.
		return null;
	}

	/**
	 * Drills from the object in value_info to detail rows. The value condition is built, the
	 * comparers' column names are collected as dimension columns, and the code climbs to the
	 * enclosing group panel or crosstab, which is handed to drillToDetail with an empty measure
	 * list and a reference-name array of nulls.
	 */
	private Vector drillThroughToDetail() throws ConditionException,
			JRScheduleException {
		ActionWithValueInfo info = (ActionWithValueInfo) actionProperties
				.get("value_info");
		JetRptObject obj = (JetRptObject) this.oriReportView.nameToObject(info
				.getObjectName());
		List list = info.getAvailableValues();
		JetRptObject rawObj = obj;
		DataSet dataSet = ReportTools.getDataSet(obj);
		DataSetCenter dataSetCenter = null;
		if (dataSet != null) {
			dataSetCenter = this.reportSetCenter.getDataSetCenter(dataSet
					.getName());
		}
		if (dataSetCenter == null) {
			JRLog.error(1, "invalid component name: " + info.getObjectName());
			throw new JRScheduleException(250004);
		}

		DataSet dSet = dataSetCenter.getDataSet();

		if (dSet == null) {
			JRLog.error(1, "dataset is null: " + info.getObjectName());
			throw new JRScheduleException(250004);
		}
		IExpression rightExp = buildValueCondition(list,
				dSet.getCurrentUniverse(), dSet.getDataSourceName(),
				dSet.getQueryName());
		// Both arrays have one slot per available value. dimRefName is passed as allocated, so
		// every entry stays null.
		String[] dimColName = new String[list.size()];
		String[] dimRefName = new String[list.size()];

		for (int i = 0; i < list.size(); ++i) {
			dimColName[i] = ((DbValueComparer) list.get(i)).getColumnName();
		}

		// climb up to the enclosing group panel or crosstab
		while (true) {
			// The object must have a group panel or crosstab at or above it, because this loop's
			// only exit is the return in the else branch.
			if ((!(obj instanceof JetRptGroupPanel))
					&& (!(obj instanceof JetRptCTCrossTab))) {
				obj = (JetRptObject) obj.getParent();
			} else {
				ReportTools.getDataContainer(rawObj, true);
				// The object passed is the enclosing group panel or crosstab, not the original
				// object, and the empty String array stands for no measure columns.
				return editObjectService.drillToDetail(actionManager,
						currentReport, obj, new String[0],
						dimColName, dimRefName, rightExp, viewCenter);
			}
		}
	}

	/**
	 * Turns a list of DbValueComparer objects into one filter expression in the terms of the given
	 * universe, data source and query.
	 */
	private IExpression buildValueCondition(List fieldList,
			JetUUniverse universe, String dataSourceName, String initialQuery)
			throws ConditionException, JRScheduleException {
		// Returning null for an empty list lets callers skip the AND and drill without a value
		// filter.
		if (fieldList.size() <= 0) {
			return null;
		}

		IExpression expression = ReportTools.getExpression(null, fieldList,
				universe, dataSourceName, initialQuery);
		return expression;
	}

	/**
	 * Moves crosstab headers, named in "dimensions", to position_index. The first field's axis
	 * decides the operation: a column header moved to "column" calls moveCTColumns, a row header
	 * moved to a row calls moveCTRows, and any other combination pivots the names to the other
	 * axis. An empty dimensions vector returns null.
	 */
	private Vector moveCTDimensions() throws JRScheduleException {
		String crossTabName = (String) this.actionProperties.get("comp_name");
		Vector dhObjName = (Vector) this.actionProperties.get("dimensions");
		String indexStr = (String) this.actionProperties.get("position_index");
		String colStr = (String) this.actionProperties.get("if_row");
		int index = Integer.parseInt(indexStr);
		JetRptObject crossTabObj = (JetRptObject) this.oriReportView
				.nameToObject(crossTabName);
		boolean isColumn = false;
		// Only "column" selects the column axis, ignoring case; any other if_row value, including
		// "row", counts as rows.
		if (colStr.equalsIgnoreCase("column")) {
			isColumn = true;
		}
		Vector tagsArray = null;
		// Each name must be a crosstab header field, and its depth is collected in request order
		// for the move services.
		if (dhObjName.size() > 0) {
			int[] colArray = new int[dhObjName.size()];
			for (int i = 0; i < dhObjName.size(); ++i) {
				String tempString = (String) dhObjName.elementAt(i);
				JetRptCTHdDBField dhField = (JetRptCTHdDBField) this.oriReportView
						.nameToObject(tempString);
				colArray[i] = dhField.depth.get();
			}
			JetRptCTHdDBField tmpDhField = (JetRptCTHdDBField) this.oriReportView
					.nameToObject((String) dhObjName.elementAt(0));
			// Only the first named header is checked for its axis, so all headers in one request
			// are assumed to share it.
			if ((tmpDhField.isXheader.get()) && (isColumn)) {
				tagsArray = editObjectService.moveCTColumns(actionManager,
						currentReport, crossTabObj, colArray, index,
						this.viewCenter);
			} else if ((!(tmpDhField.isXheader.get())) && (!(isColumn))) {
				tagsArray = editObjectService.moveCTRows(actionManager,
						currentReport, crossTabObj, colArray, index,
						this.viewCenter);
			} else {
				// The pivot service takes names rather than depths, and the vector must hold only
				// Strings for this toArray call.
				String[] list = (String[]) dhObjName.toArray(new String[1]);
				tagsArray = editObjectService.pivotCTColumns(actionManager,
						currentReport, crossTabObj, list,
						index, this.viewCenter);
			}
		}
		return tagsArray;
	}

	/**
	 * Swaps the crosstab's axes through the service. The crosstab is found by comp_name and no
	 * other input is read.
	 */
	private Vector pivotCT() throws JRScheduleException {
		String reference = (String) this.actionProperties.get("comp_name");
		JetRptObject source = (JetRptObject) this.oriReportView
				.nameToObject(reference);
		return editObjectService.pivotCT(actionManager, currentReport,
				source, this.viewCenter);
	}

	/**
	 * Moves one table column from from_index toward to_index. Rightward moves use code 98 and
	 * leftward moves code 99, with the offset made positive. For 2→5 with is_before "true" the
	 * offset is 3−1=2 and the code 98; for 5→2 with is_before "false" it is 3−1=2 and the code 99;
	 * for 5→2 with is_before "true" it stays 3.
	 */
	private Vector moveTableColumns() {
		String tableName = (String) this.actionProperties.get("comp_name");
		String startIndexStr = (String) this.actionProperties.get("from_index");
		String endIndexStr = (String) this.actionProperties.get("to_index");
		String beforeStr = (String) this.actionProperties.get("is_before");
		JetRptNewTable table = (JetRptNewTable) this.oriReportView
				.nameToObject(tableName);
		int startIndex = Integer.parseInt(startIndexStr);
		int endIndex = Integer.parseInt(endIndexStr);
		int[] startArray = new int[1];
		startArray[0] = startIndex;
		int action = 98;
		// A zero offset counts as rightward. With is_before anything but "false" it becomes −1,
		// which is passed unchanged.
		int offset = endIndex - startIndex;
		// is_before must be present: both branches call equalsIgnoreCase on it.
		if (offset < 0) {
			action = 99;
			offset = -offset;
			if (beforeStr.equalsIgnoreCase("false")) {
				--offset;
			}
		} else if (!(beforeStr.equalsIgnoreCase("false"))) {
			--offset;
		}

		// A single column is moved, wrapped in a one-element array because the service takes
		// several.
		return editObjectService.moveTableColumns(actionManager,
				currentReport, table, startArray, offset, action,
				this.viewCenter);
	}

	private Vector insertGroup() throws JRScheduleException {
		String targetObjName = (String) this.actionProperties.get("group_name");
		String objName = (String) this.actionProperties.get("field_name");
		String beforeStr = (String) this.actionProperties.get("if_up");
		String dhtmlView = (String) this.actionProperties.get("dhtml_view");
		JetRptObject targetObj = null;
		JetRptTableGroup jetRptTableGroup = null;
		JetRptGroupPanel targetGroup = null;
		JetRptGroupPanel panel = null;
		String blFieldName = null;
		String refFieldName = null;
		if (dhtmlView != null) {
			refFieldName = objName;
		} else {
			blFieldName = objName;
		}

		targetObj = (JetRptObject) this.oriReportView
				.nameToObject(targetObjName);

		Vector objList = null;
		if (targetObj instanceof JetRptTableGroup) {
			jetRptTableGroup = (JetRptTableGroup) targetObj;
			int type = 99;
			if (beforeStr.equalsIgnoreCase("false")) {
				type = 98;
			}
			objList = editObjectService.insertTableGroup(actionManager,
					currentReport, findNewTable(targetObj), jetRptTableGroup,
					blFieldName, refFieldName, type, viewCenter);
		} else if (targetObj instanceof JetRptGroupPanel) {
			targetGroup = (JetRptGroupPanel) targetObj;
			panel = (JetRptGroupPanel) createObjectService
					.createGroupPanel(refFieldName, blFieldName, true,
							true, true, null);
			if (beforeStr.equalsIgnoreCase("false")) {
				objList = insertObjectService.insertGroupPanel(actionManager,
						currentReport, targetGroup, panel,
						this.viewCenter);
			} else {
				objList = insertObjectService.addGroupPanel(actionManager,
						currentReport, targetGroup, panel, -1,
						this.viewCenter);
			}
		}

		return objList;
	}

	/**
	 * Swaps or moves one group panel relative to another, both named by their group header panels.
	 * A header's parent is taken as its group panel. If either name is not a group header, nothing
	 * is done and null is returned.
	 */
	private Vector pivotGroups() throws JRScheduleException {
		String sourceObjName = (String) this.actionProperties
				.get("source_group_header_name");
		String targetObjName = (String) this.actionProperties
				.get("destination_group_header_name");
		String directionStr = (String) this.actionProperties.get("direction");
		JetRptObject sourceObject = null;
		JetRptObject targetObject = null;
		JetRptGroupPanel sourceGroupPanel = null;
		JetRptGroupPanel targetGroupPanel = null;
		sourceObject = (JetRptObject) this.oriReportView
				.nameToObject(sourceObjName);
		targetObject = (JetRptObject) this.oriReportView
				.nameToObject(targetObjName);
		// Only group header panels are accepted. Naming the group panel itself leaves
		// sourceGroupPanel null and skips the service.
		if (sourceObject instanceof JetRptGroupHeaderPanel) {
			sourceGroupPanel = (JetRptGroupPanel) sourceObject.getParent();
		}

		if (targetObject instanceof JetRptGroupHeaderPanel) {
			targetGroupPanel = (JetRptGroupPanel) targetObject.getParent();
		}

		// direction is parsed even when the pivot is skipped, so it must be an integer string in
		// every request.
		int direction = Integer.parseInt(directionStr);

		Vector objList = null;
		// The panels are resolved in the original view, and the direction code is handed through
		// unread.
		if ((sourceGroupPanel != null) && (targetGroupPanel != null)) {
			objList = editObjectService.pivotGroups(actionManager,
					currentReport, sourceGroupPanel, targetGroupPanel, direction,
					this.viewCenter);
		}
		return objList;
	}

	/**
	 * Table version of pivotGroups: both names must be table group headers, whose parents are the
	 * table groups, and the owning table comes from the source group. A non-header name gives
	 * null.
	 */
	private Vector pivotTableGroups() throws JRScheduleException {
		String sourceGroupName = (String) this.actionProperties
				.get("source_group_header_name");
		String targetGroupName = (String) this.actionProperties
				.get("destination_group_header_name");
		String directionStr = (String) this.actionProperties.get("direction");
		JetRptObject sourceObject = null;
		JetRptObject targetObject = null;
		JetRptTableGroup sourceTableGroup = null;
		JetRptTableGroup targetTableGroup = null;
		sourceObject = (JetRptObject) this.oriReportView
				.nameToObject(sourceGroupName);
		targetObject = (JetRptObject) this.oriReportView
				.nameToObject(targetGroupName);
		if (sourceObject instanceof JetRptTableGroupHeader) {
			sourceTableGroup = (JetRptTableGroup) sourceObject.getParent();
		}

		if (targetObject instanceof JetRptTableGroupHeader) {
			targetTableGroup = (JetRptTableGroup) targetObject.getParent();
		}

		Vector objList = null;
		int direction = Integer.parseInt(directionStr);

		if ((sourceTableGroup != null) && (targetTableGroup != null)) {
			// Only the source group's table is looked up, so both groups are expected to belong to
			// the same table.
			JetRptNewTable table = findNewTable(sourceTableGroup);
			objList = editObjectService.pivotTableGroups(actionManager,
					currentReport, table, sourceTableGroup, targetTableGroup, direction,
					this.viewCenter);
		}

		return objList;
	}

	/**
	 * Inserts crosstab aggregations for the names in measure_name at position_index. A dhtml_view
	 * must first match the crosstab's current business view, and then a data set is found or
	 * created for it. Each aggregation gets the resource's properties plus the data set's default
	 * format and alignments. The rebind decision is taken before the insert and applied after it,
	 * on the crosstab's top-level container.
	 */
	private Vector insertCTAggregations() throws JRScheduleException {
		String crossTabName = (String) this.actionProperties.get("comp_name");
		String[] descriptionNameArray = (String[]) this.actionProperties
				.get("measure_name");
		String positionStr = (String) this.actionProperties.get("position_index");
		String dhtmlView = (String) this.actionProperties.get("dhtml_view");
		IExpressionInfo ei = (IExpressionInfo) this.actionProperties
				.get("pre_expression");

		JetRptCTCrossTab ctCrossTab = (JetRptCTCrossTab) this.oriReportView
				.nameToObject(crossTabName);
		DataSet oldDataSet = ReportTools.getDataSet(ctCrossTab);
		// The compatibility check runs before getDataSetForBL, so an incompatible view is rejected
		// before any new data set is produced.
		if (!(matchesDhtmlView(oldDataSet, dhtmlView, ctCrossTab))) {
			throw new JRSCanNotInsertDataException();
		}
		DataSet dSet = getDataSetForBL(this.viewCenter, ctCrossTab, dhtmlView,
				ei);

		String[] refNames = null;
		String[] blArray = null;
		// With a business view, each name must resolve to a measure (element type 5), because
		// getMeasureInfo returns null otherwise and the next line reads from it.
		if (dhtmlView != null) {
			refNames = new String[descriptionNameArray.length];
			blArray = new String[descriptionNameArray.length];
			for (int i = 0; i < descriptionNameArray.length; ++i) {
				MeasureInfo info = getMeasureInfo(dSet,
						descriptionNameArray[i]);
				refNames[i] = info.getRefMappingName();
				blArray[i] = info.getAggFunction();
			}
		} else {
			// Without a business view the names are used directly as field names and no aggregate
			// function is set. blArray stays full of nulls, which the default-format lookups
			// receive.
			refNames = descriptionNameArray;
			blArray = new String[descriptionNameArray.length];
		}

		// Parsed after the data set work, so a bad index fails only once a new data set may
		// already have been created and registered.
		int position = Integer.parseInt(positionStr);
		CTSumFldInfo[] aggArray = new CTSumFldInfo[refNames.length];

		Vector vector = new Vector();
		// refNames and descriptionNameArray have the same length, so index i pairs the mapping
		// name with the business column name in the same CTSumFldInfo.
		for (int i = 0; i < refNames.length; ++i) {
			aggArray[i] = new CTSumFldInfo();
			aggArray[i].relativeField = refNames[i];
			aggArray[i].blColumnName = descriptionNameArray[i];
			aggArray[i].aggFunc = blArray[i];

			// Each name must resolve in dSet to a DataElementInfo. Without dhtml_view dSet is
			// null, because getDataSetForBL returns null for an absent view name.
			DataElementInfo info = (DataElementInfo) getRefDataElement(dSet,
					descriptionNameArray[i]);
			String formatPattern = ObjectLogicFactory.getDataSetLogic()
					.getDefaultFormat(dSet, info.getRefMappingName(),
							blArray[i]);
			String vertical = ObjectLogicFactory.getDataSetLogic()
					.getDefaultVAlignment(dSet, info.getRefMappingName(),
							blArray[i]);
			String horizontal = ObjectLogicFactory.getDataSetLogic()
					.getDefaultHAlignment(dSet, info.getRefMappingName(),
							blArray[i]);
			Hashtable pro = getResourceProperties(dSet,
					info.getRefMappingName(), blArray[i]);
			// Each aggregation gets the resource's properties plus the data set's default format
			// (property 800), horizontal alignment (979) and vertical alignment (1760) for its ref
			// and function.
			aggArray[i].setProperties(pro);
			aggArray[i].setProperty(
					PropertyNameConstant.getNameByID(800), formatPattern);

			aggArray[i].setProperty(
					PropertyNameConstant.getNameByID(979), horizontal);

			aggArray[i].setProperty(
					PropertyNameConstant.getNameByID(1760), vertical);

			vector.add(aggArray[i]);
		}

		// Evaluated before the insert changes the view, while the crosstab still reports its old
		// data set.
		boolean flag = needsRebind(ctCrossTab, oldDataSet, dSet);

		Vector objList = editObjectService.insertCTAggregations(actionManager,
				currentReport, ctCrossTab, vector, position,
				this.viewCenter);
		// The crosstab is fetched again by instance name after the insert, and rebinding targets
		// the top-level container of the object found then.
		JetRptObject ctCrossTabObject = (JetRptObject) this.oriReportView
				.nameToObject(ctCrossTab.getInstName());
		JetRptDataContainer dataContainer = findTopLevelContainer(ctCrossTabObject);
		// Binding happens only when needsRebind said so. A null container or data set also leaves
		// the binding alone.
		rebindDataSet(dataContainer, dSet, flag);

		return objList;
	}

	/**
	 * Decides whether a container must be bound to a new data set. Outcomes: no old and no new →
	 * false; no old, new present → true; old present, no new → false; two different instances →
	 * true. When both are the same instance, it returns true only if the top-level container found
	 * above obj's own top-level container uses that data set and is not a business-logic
	 * container.
	 */
	private boolean needsRebind(JetRptObject obj, DataSet oldDataSet,
			DataSet newDataSet) {
		// Identity, not equality, is compared, so two distinct but equal data set objects count as
		// different.
		if (oldDataSet != null) {
			if (newDataSet != null) {
				if (newDataSet != oldDataSet) {
					return true;
				}
				Vector vector = ObjectLogicFactory.getDataSetLogic()
						.getDataContainers((JetRptDataSet) oldDataSet);
				// obj's top-level container must have a parent, and that parent must be a
				// JetRptObject, for the climb to continue.
				JetRptObject tempObj = (JetRptObject) findTopLevelContainer(obj).getParent();
				JetRptDataContainer container = findTopLevelContainer(tempObj);
				// Only a container already using the old data set can force a rebind when the data
				// set itself is unchanged.
				if (vector.contains(container)) {
					int flag = ObjectLogicFactory.getDataContainerLogic()
							.getDataContainerType(container);
					if (flag != DataContainerLogic.TYPE_BL_DATACONTAINER) {
						return true;
					}
				}
			} else {
				return false;
			}
		} else if (newDataSet != null) {
			return true;
		}
		return false;
	}

	private void rebindDataSet(JetRptDataContainer dataContainer,
			DataSet dataSet, boolean flag) {
		// Rebinding happens only when needsRebind said so. It also turns off inheritance so the
		// container keeps the explicit data set.
		if ((dataContainer == null) || (dataSet == null) || (!(flag))) {
			return;
		}
		dataContainer.dataSet.set(dataSet.getName());
		dataContainer.dataInherit.set(false);
	}

	/**
	 * Fails only when the old data set has a BL name, the name from qualifiedName differs
	 * from dhtmlView, and the container is not blank. A null dhtmlView never equals that name, so
	 * it counts as a mismatch.
	 */
	private boolean matchesDhtmlView(DataSet oldDataSet, String dhtmlView,
			JetRptObject obj) {
		if (oldDataSet != null) {
			if (oldDataSet.getBlName() != null) {
				// qualifiedName joins data source, query and business view with dots. For source
				// D, query Q and view B the name is "D.Q.B", which dhtml_view must equal exactly.
				String pref = qualifiedName(oldDataSet
						.getDataSourceName(), oldDataSet.getQueryName(),
						oldDataSet.getBlName());
				// A blank container passes even on a name mismatch, so an empty crosstab or table
				// can adopt any business view.
				if (!(pref.equals(dhtmlView))
						&& !ObjectLogicFactory.getDataContainerLogic()
								.isBlankDataContainer(
										ReportTools.getDataContainer(obj, true))) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Returns the named element of the data set as a MeasureInfo, or null.
	 */
	private MeasureInfo getMeasureInfo(DataSet dSet, String measureName) {
		BLNode node = getRefDataElement(dSet, measureName);
		if (node == null) {
			return null;
		}
		// Only nodes whose element type is 5 are cast and returned. Any other node, or no node,
		// gives null.
		if (node.getElementType() == 5) {
			return (MeasureInfo) node;
		}
		return null;
	}

	/**
	 * Returns the mapping name of the named element when its element type is 7, 4 or 5, and null
	 * for other types or a missing element.
	 */
	private String findRefMappingName(DataSet dSet, String refName) {
		String refmap = null;
		BLNode node = getRefDataElement(dSet, refName);
		if (node == null) {
			return refmap;
		}
		int type = node.getElementType();
		// These three element types are the only ones cast to DataElementInfo here. For any other
		// type refmap stays null.
		if ((type == 7) || (type == 4) || (type == 5)) {
			refmap = ((DataElementInfo) node).getRefMappingName();
		}
		return refmap;
	}

	/**
	 * Single place where names are resolved in a data set. Callers cast the result to
	 * DataElementInfo or MeasureInfo as they need.
	 */
	private BLNode getRefDataElement(DataSet dSet, String name) {
		return ObjectLogicFactory.getDataSetLogic().getRefDataElement(dSet,
				name);
	}


	/**
	 * Adds crosstab row or column headers for the names in dimension_names at position_index.
	 * Unlike insertCTAggregations, the data set is rebound before the headers are inserted. if_row
	 * is compared exactly: "row" inserts rows, "column" inserts columns, and any other value
	 * builds column headers and inserts nothing, returning null.
	 */
	private Vector insertCTRowsOrColumns() throws JRScheduleException
	{
		String ctName = (String) actionProperties.get("comp_name");
		String[] dimensionNames = (String[]) actionProperties.get("dimension_names");
		String ifRow = (String) actionProperties.get("if_row");
		String positionIndexStr = (String) actionProperties.get("position_index");
		String dhtmlView = (String) actionProperties.get("dhtml_view");
		IExpressionInfo expressionInfo = (IExpressionInfo) actionProperties.get("pre_expression");

		int positionIndex = Integer.parseInt(positionIndexStr);

		// get crosstab;
		JetRptCTCrossTab crossTab = (JetRptCTCrossTab) oriReportView.nameToObject(ctName);
		DataSet masterDataSet = ReportTools.getDataSet(crossTab);

		// build expression binding to jetObject
		if (!matchesDhtmlView(masterDataSet, dhtmlView, crossTab))
			throw new JRSCanNotInsertDataException();

		// A null return (no dhtml_view, or a crosstab already on the same business view) keeps the
		// current binding because rebindDataSet ignores a null data set.
		DataSet reDataSet = getDataSetForBL(this.viewCenter, crossTab, dhtmlView, expressionInfo);

		// put dhtmlview expressions
		String[] BLNames = null;
		// With a business view the field names stay null and only blColumnName carries the name.
		// Without one the name serves as both.
		if (dhtmlView != null)
			BLNames = new String[dimensionNames.length];
		else
			BLNames = dimensionNames;

		// build
		boolean isCacheData = needsRebind(crossTab, masterDataSet, reDataSet);
		// The crosstab is fetched again by name and its top-level container is bound now, before
		// the insert, so the new headers are created against the new data set.
		rebindDataSet(findTopLevelContainer((JetRptObject) oriReportView
				.nameToObject(crossTab.getInstName())), reDataSet, isCacheData);

		Vector newCTFields = new Vector();
		// One CTHdFldInfo per name, in request order. The second constructor argument is false
		// only for "row".
		for (int i = 0; i < dimensionNames.length; i++)
		{
			CTHdFldInfo hdfldInfo;
			if (ifRow.equals("row"))
				hdfldInfo = new CTHdFldInfo(BLNames[i], false);
			else
				hdfldInfo = new CTHdFldInfo(BLNames[i], true);

			// Set after construction, so it carries the business column name even when the first
			// argument was null.
			hdfldInfo.blColumnName = dimensionNames[i];

			// put fields' render type
			Hashtable render = getResourceProperties(reDataSet, ((DataElementInfo) getRefDataElement(
					reDataSet, dimensionNames[i])).getRefMappingName(), null);
			// The resource properties are copied one by one as Strings. The element lookup above
			// requires reDataSet to hold the name as a DataElementInfo.
			Enumeration en = render.keys();
			while (en.hasMoreElements())
			{
				String key = (String) en.nextElement();
				String value = (String) render.get(key);
				hdfldInfo.setProperty(key, value);
			}

			newCTFields.add(hdfldInfo);
		}

		// for adding dimensions into designer

		Vector objectChanges = null;
		// Exact, case-sensitive match here, unlike moveCTDimensions, which ignores case for
		// "column".
		if (ifRow.equals("row"))
			objectChanges = editObjectService.insertCTRows(this.actionManager, this.currentReport, crossTab,
					newCTFields, positionIndex, this.viewCenter);
		else if (ifRow.equals("column"))
			objectChanges = editObjectService.insertCTColumns(this.actionManager, this.currentReport,
					crossTab, newCTFields, positionIndex, this.viewCenter);
		return objectChanges;
	}


	/**
	 * Removes the fields named in field_names from the component named by comp_name. The component
	 * and every field must resolve, or 250004 is thrown with the missing name before anything is
	 * removed. All fields go to the service in one call.
	 */
	private Vector removeFields() throws JRScheduleException
	{

		String objParentName = (String) this.actionProperties.get("comp_name");
		String[] fieldNamesStr = (String[]) this.actionProperties.get("field_names");

		// Fields are looked up inside this component, so every name must be a descendant of it.
		JetRptObject objParent = (JetRptObject) this.oriReportView.nameToObject(objParentName);
		if (objParent == null)
			throw new JRSInvalidParameterException(250004, new String[]
					{
					objParentName
					}  , null);

		Vector fields = new Vector();
		// field_names must be present, since its length is read without a check.
		for (int i = 0; i < fieldNamesStr.length; i++)
		{
			// Each object is cast to JetRptField, so naming a non-field object fails with a
			// ClassCastException.
			JetRptField field = (JetRptField) objParent.nameToObject(fieldNamesStr[i]);
			if (field == null)
				throw new JRSInvalidParameterException(250004, new String[]
						{
						fieldNamesStr[i]
						}  , null);
			fields.add(field);
		}

		// One removal call for the whole list.
		return removeObjectService.removeObjects(this.actionManager, this.currentReport, fields,
				this.viewCenter);
	}

	/**
	 * Inserts a group into a table. With a header_name that is a table group header, the new group
	 * goes relative to that group, with code 99 or, when if_up is "false", 98. Otherwise the first
	 * group panel or first detail under the table serves as the reference: a JetRptTableGroup gets
	 * insertTableGroup with 99, anything else gets addTableGroup. With no reference, null is
	 * returned.
	 */
	private Vector insertTableGroup() throws JRScheduleException
	{
		String tableName = (String) this.actionProperties.get("comp_name");
		String groupName = (String) this.actionProperties.get("group_name");
		String headerName = (String) this.actionProperties.get("header_name");
		String ifUp = (String) this.actionProperties.get("if_up");
		String dhtmlView = (String) this.actionProperties.get("dhtml_view");
		IExpressionInfo expressionInfo = (IExpressionInfo) this.actionProperties.get("pre_expression");

		String groupDown = null;
		String groupUp = null;

		// With a dhtml_view the name goes to groupUp and groupDown is the empty string; otherwise
		// only groupDown is set and groupUp stays null. insertGroupPanel assigns these the other way
		// round.
		if (dhtmlView != null)
		{
			groupUp = groupName;
			groupDown = "";
		}
		else
			groupDown = groupName;

		// get table;
		JetRptNewTable table = (JetRptNewTable) oriReportView.nameToObject(tableName);
		// Read before getDataSetForBL so needsRebind can compare the old and new data sets.
		DataSet masterDataSet = ReportTools.getDataSet(table);

		// Unlike the crosstab inserts, no matchesDhtmlView check is made here, so a table on
		// another business view gets the new data set.
		DataSet reDataSet = getDataSetForBL(this.viewCenter, table, dhtmlView, expressionInfo);

		// build
		boolean isCacheData = needsRebind(table, masterDataSet, reDataSet);
		// Binds the table itself, not a top-level container, and does so before the group is
		// inserted.
		rebindDataSet(table, reDataSet, isCacheData);

		// parse header
		JetRptTableGroup tableGroup = null;
		// Default position code, used unless a header is given with if_up "false".
		int index = 99;
		// if_up is read only in this branch and must be non-null here because equalsIgnoreCase is
		// called on it.
		if (headerName != null)
		{
			JetRptObject header = (JetRptObject) oriReportView.nameToObject(headerName);
			if (header instanceof JetRptTableGroupHeader)
			{
				tableGroup = (JetRptTableGroup) header.getParent();
			}
			// The code changes even when the header is not a table group header, but it is only
			// used when tableGroup was found.
			if (ifUp.equalsIgnoreCase("false"))
				index = 98;
		}

		Vector objectChanges = null;
		// if headerName = null, or the object is not a JetRptTableGroupHeader

		if (tableGroup == null)
		{
			// Fallback reference when no header identifies a group: the first collected group
			// panel, else the first detail found by descending.
			JetRptObject parentObject = null;
			// collectGroupPanels follows one chain down from the table, so only the first branch
			// is searched.
			Vector vectors = collectGroupPanels(table);
			if (vectors.size() > 0)
			{
				parentObject = (JetRptObject) vectors.elementAt(0);
			}
			else
				parentObject = findFirstDetail(table);

			// With neither a group panel nor a detail, objectChanges stays null and nothing is
			// inserted.
			if (parentObject != null)
			{
				// An existing table group reference inserts at code 99, while a plain detail
				// reference appends a new table group to the table.
				if (parentObject instanceof JetRptTableGroup)
					objectChanges = editObjectService.insertTableGroup(this.actionManager,
							this.currentReport, table, parentObject, groupUp, groupDown, 99,
							this.viewCenter);
				else
					// add a new JetRptTableGroup to table
					objectChanges = editObjectService.addTableGroup(this.actionManager,
							this.currentReport, table, groupUp, groupDown, this.viewCenter);
			}
		}
		else
		{
			// insert into table group
			objectChanges = editObjectService.insertTableGroup(this.actionManager, this.currentReport,
					table, tableGroup, groupUp, groupDown, index, this.viewCenter);
		}

		return objectChanges;
	}

	/**
	 * Inserts a new group panel into a section. The section is rebound first. A new panel is
	 * created and its first system or database field is styled and made bold. Placement: with no
	 * usable header, before the first group panel or the first detail; with if_up true, before the
	 * header's own group panel; otherwise before the first group or detail inside that panel,
	 * which nests it one level down.
	 */
	private Vector insertGroupPanel() throws JRScheduleException
	{
		String sectionName = (String) this.actionProperties.get("comp_name");
		String groupName = (String) this.actionProperties.get("group_name");
		String headerName = (String) this.actionProperties.get("header_name");
		String ifUp = (String) this.actionProperties.get("if_up");
		String dhtmlView = (String) this.actionProperties.get("dhtml_view");
		IExpressionInfo expressionInfo = (IExpressionInfo) this.actionProperties.get("pre_expression");

		String groupDown = null;
		String groupUp = null;

		// With a business view the name is passed as the panel's first name argument, otherwise as
		// the second. insertTableGroup assigns the two names the other way round.
		if (dhtmlView != null)
		{
			groupDown = groupName;
		}
		else
			groupUp = groupName;

		// get section;
		JetRptSectionObject section = (JetRptSectionObject) oriReportView.nameToObject(sectionName);
		// Like insertTableGroup, there is no business-view match check before the data set is
		// replaced.
		DataSet masterDataSet = ReportTools.getDataSet(section);

		DataSet reDataSet = getDataSetForBL(this.viewCenter, section, dhtmlView, expressionInfo);

		// build
		boolean isCacheData = needsRebind(section, masterDataSet, reDataSet);
		// The section itself is bound before the new panel is built.
		rebindDataSet(section, reDataSet, isCacheData);

		// parse header
		JetRptGroupPanel groupPanel = null;
		// header_name is optional; a name that is not a group header leaves groupPanel null and
		// selects the default placement.
		if (headerName != null)
		{
			JetRptObject header = (JetRptObject) oriReportView.nameToObject(headerName);
			if (header instanceof JetRptGroupHeaderPanel)
			{
				groupPanel = (JetRptGroupPanel) header.getParent();
			}
		}

		// for set bold property of the first field
		JetRptGroupPanel newGroupPanel = (JetRptGroupPanel)createObjectService.createGroupPanel(groupDown, groupUp, true, true, true, null);
		// TreeIterater order decides which field counts as first and gets the bold style.
		JetRptField firstField = this.findFirstField(newGroupPanel);
		if (firstField != null)
		{
			// Without dhtml_view both groupDown and reDataSet are null, because getDataSetForBL
			// returns null for an absent view name, so the style lookup gets nulls.
			DataElementInfo dataElementInfo = (DataElementInfo) getRefDataElement(
				reDataSet, groupDown);
		    ObjectLogicFactory.getDataSetLogic().setFieldStyle(reDataSet,
		                                                       dataElementInfo, firstField);
		    // Bold is set after the data set style, so it overrides any weight from setFieldStyle.
		    firstField.bold.set(true);
		}

		Vector objectChanges = null;
		// if headerName = null, or the object is not a JetRptGroupHeaderPanel
		if (groupPanel == null)
		{
			// Default placement uses the first group panel on the section's first chain, or its
			// first detail.
			JetRptObject parentObject = null;
			Vector vectors = collectGroupPanels(section);
			if (vectors.size() > 0)
			{
				parentObject = (JetRptObject) vectors.elementAt(0);
			}
			else
				parentObject = findFirstDetail(section);

			// With neither found, nothing is inserted and null is returned.
			if (parentObject != null)
				objectChanges = insertObjectService.insertGroupPanel(this.actionManager,
						this.currentReport, parentObject, newGroupPanel, this.viewCenter);
		}
		else
		{
			// parseBoolean is given false as its fallback, so only a true if_up inserts before the
			// header's group. Anything else nests inside it.
			if (Tools.parseBoolean(ifUp, false))
				objectChanges = insertObjectService.insertGroupPanel(this.actionManager,
						this.currentReport, groupPanel, newGroupPanel, this.viewCenter);
			else
			{
				// for append a new groupPanel to this group
				JetRptObject parentObject = findFirstGroupOrDetail(groupPanel);
				// Null when the group holds neither a group nor a detail, and then nothing is
				// inserted.
				if (parentObject != null)
					objectChanges = insertObjectService.insertGroupPanel(this.actionManager,
							this.currentReport, parentObject, newGroupPanel, this.viewCenter);
			}
		}

		return objectChanges;
	}
	
	// first system or database field inside the group panel
	private JetRptField findFirstField(JetRptGroupPanel groupPanel)
	{
		// The iterator is built on the new panel before insertion, so only the panel's own
		// children are searched.
		TreeIterater ti = new TreeIterater(groupPanel, false);
		JetObject jetObject = null;
		// next() returning null ends the walk, giving null when there is no system or database
		// field.
		while ((jetObject = (JetObject)ti.next()) != null)
		{
			if (jetObject instanceof JetRptSystemField
				|| jetObject instanceof JetRptDBField)
				return (JetRptField)jetObject;
		}
		
		return null;
	}
	
	// collects all sub reports below the given object
	private Vector collectSubReports(JetObject root)
	{
		// setCSSAndApply matches these sub reports against the ones that have an engine.
		Vector subReports = new Vector(0);
		TreeIterater treeIterater = new TreeIterater(root, false);
		JetObject jetObject;
		while ((jetObject = (JetObject) (treeIterater.next())) != null)
		{
			if (jetObject instanceof JetRptSubReport)
				subReports.add(jetObject);
		}
		return subReports;
	}

	// finds the first group or detail panel, descending into section page panels
	private JetRptObject findFirstGroupOrDetail(JetContainable containable)
	{
		// Only direct children are tested, except that a section page panel is searched
		// recursively.
		Vector children = containable.getChildren();
		for (int i = 0; i < children.size(); i++)
		{
			JetRptObject jetrptObject = (JetRptObject) children.elementAt(i);
			// The first child that is a group or detail panel wins, so child order decides
			// placement.
			if (jetrptObject instanceof JetRptGroupPanel
					|| jetrptObject instanceof JetRptDetailPanel)
				return jetrptObject;
			else if (jetrptObject instanceof JetRptSectionPagePanel)
				return findFirstGroupOrDetail((JetContainable) jetrptObject);
		}
		return null;
	}

	/**
	 * Same rule as findFirstGroupOrDetail, but it matches detail panels and table details, and it also descends
	 * into group panels.
	 */
	private JetRptObject findFirstDetail(JetContainable containable)
	{
		// multiply dataset?
		Vector children = containable.getChildren();
		// The first page panel or group panel met is searched and its result returned even when
		// null, so later siblings are never tried.
		for (int i = 0; i < children.size(); i++)
		{
			JetRptObject jetrptObject = (JetRptObject) children.elementAt(i);
			// Table details count as details here, which lets insertTableGroup use this for tables
			// as well as sections.
			if (jetrptObject instanceof JetRptDetailPanel
					|| jetrptObject instanceof JetRptTableDetail)
				return jetrptObject;
			else if (jetrptObject instanceof JetRptSectionPagePanel
					|| jetrptObject instanceof JetRptGroupPanel)
				return findFirstDetail((JetContainable) jetrptObject);
		}
		return null;
	}

	private JetRptObject getHeader(JetContainable containable)
	{
		// Looks only at direct children and returns the first header panel or table header, or
		// null.
		Vector children = containable.getChildren();
		for (int i = 0; i < children.size(); i++)
		{
			JetRptObject jetrptObject = (JetRptObject) children.elementAt(i);
			if (jetrptObject instanceof JetRptHeaderPanel
					|| jetrptObject instanceof JetRptTableHeader)
				return jetrptObject;
		}
		return null;
	}

	private JetRptObject getFooter(JetContainable containable)
	{
		// Direct children only; fillTableColumn calls this but does not use the result.
		Vector children = containable.getChildren();
		for (int i = 0; i < children.size(); i++)
		{
			JetRptObject jetrptObject = (JetRptObject) children.elementAt(i);
			if (jetrptObject instanceof JetRptFooterPanel
					|| jetrptObject instanceof JetRptTableFooter)
				return jetrptObject;
		}
		return null;
	}

	/**
	 * Removes crosstab aggregations named in measure_name. Each name must be a JetRptCTAggField,
	 * and its index property, not its name, is what the service receives.
	 */
	private Vector removeCTAggregations() throws JRScheduleException
	{
		String ctName = (String) this.actionProperties.get("comp_name");
		String[] measurenames = (String[]) this.actionProperties.get("measure_name");

		int[] aggregationIndexes = new int[measurenames.length];

		JetRptCTCrossTab crossTab = (JetRptCTCrossTab) oriReportView.nameToObject(ctName);
		// Indexes are collected in request order. measure_name must be present because its length
		// sizes the array.
		for (int i = 0; i < measurenames.length; i++)
		{
			JetRptCTAggField aggField = (JetRptCTAggField) oriReportView.nameToObject(measurenames[i]);
			aggregationIndexes[i] = aggField.index.get();
		}

		// The crosstab comes from comp_name; the indexes refer to its aggregation slots.
		return editObjectService.removeCTAggregations(actionManager, currentReport, crossTab,
				aggregationIndexes, viewCenter);
	}

	/**
	 * Removes crosstab row or column headers named in dimension_names, passing their depth values.
	 * if_row must be exactly "row" or "column"; any other value returns null after the lookups.
	 */
	private Vector removeCTRowsOrColumns() throws JRScheduleException
	{
		String ctName = (String) this.actionProperties.get("comp_name");
		String[] dimensionNamesStr = (String[]) this.actionProperties.get("dimension_names");

		String ifRow = (String) this.actionProperties.get("if_row");

		JetRptCTCrossTab crossTab = (JetRptCTCrossTab) oriReportView.nameToObject(ctName);
		int[] dimensionDepths = new int[dimensionNamesStr.length];
		// Every name must resolve to a header field, or the depth read fails.
		for (int i = 0; i < dimensionNamesStr.length; i++)
		{
			JetRptCTHdDBField hdfield = (JetRptCTHdDBField) oriReportView
					.nameToObject(dimensionNamesStr[i]);
			dimensionDepths[i] = hdfield.depth.get();
		}

		Vector objectChanges = null;
		// if_row is compared case-sensitively and must be non-null.
		if (ifRow.equals("row"))
			objectChanges = editObjectService.removeCTRows(actionManager, currentReport, crossTab,
					dimensionDepths, viewCenter);
		else if (ifRow.equals("column"))
			objectChanges = editObjectService.removeCTColumns(actionManager, currentReport, crossTab,
					dimensionDepths, viewCenter);
		return objectChanges;
	}

	/**
	 * Removes the table group whose header is named by header_name. If that object is not a table
	 * group header, nothing is removed and null is returned.
	 */
	private Vector removeTableGroup()
	{
		String tableName = (String) this.actionProperties.get("comp_name");
		String headerName = (String) this.actionProperties.get("header_name");

		JetRptNewTable table = (JetRptNewTable) oriReportView.nameToObject(tableName);
		JetRptObject header = (JetRptObject) oriReportView.nameToObject(headerName);

		Vector objectChanges = null;
		// The header's parent is cast to JetRptTableGroup, so a table group header is expected to
		// sit directly under its group.
		if (header instanceof JetRptTableGroupHeader)
		{
			JetRptTableGroup groupPanel = (JetRptTableGroup) header.getParent();
			objectChanges = editObjectService.removeTableGroup(actionManager, currentReport, table,
					groupPanel, viewCenter);
			return objectChanges;
		}
		// Returned for a name that is missing or of another kind.
		return null;
	}

	/**
	 * Removes the group panel whose header is named by header_name. if_remove_children decides
	 * whether the panel's contents go with it. A name that is not a group header returns null.
	 */
	private Vector removeGroupPanel()
	{
		String sectionName = (String) this.actionProperties.get("comp_name");
		String headerName = (String) this.actionProperties.get("header_name");
		String ifRemoveChildren = (String) this.actionProperties.get("if_remove_children");

		JetRptSectionObject section = (JetRptSectionObject) oriReportView.nameToObject(sectionName);

		boolean removeChildren = false;
		// if_remove_children must be present. Only "true", ignoring case, removes the children;
		// any other value keeps them.
		if (ifRemoveChildren.equalsIgnoreCase("true"))
			removeChildren = true;

		JetRptObject header = (JetRptObject) oriReportView.nameToObject(headerName);

		Vector objectChanges = null;
		// Only a group header identifies the panel; its parent is the panel removed.
		if (header instanceof JetRptGroupHeaderPanel)
		{
			JetRptGroupPanel groupPanel = (JetRptGroupPanel) header.getParent();
			objectChanges = removeObjectService.removeGroupPanel(this.actionManager, this.currentReport, groupPanel,
					removeChildren, this.viewCenter);
			return objectChanges;
		}
		return null;
	}

	/**
	 * Sets sort column and order on several crosstab header fields at once. Here comp_name is a
	 * String[], and field_name and sort_type are parallel arrays of the same length. The edits are
	 * keyed by field object and applied in one call.
	 */
	private Vector sortCTHeaders() throws JRScheduleException
	{
		String[] objNames = (String[]) this.actionProperties.get("comp_name");
		String[] fieldNames = (String[]) this.actionProperties.get("field_name");
		String[] sortTypes = (String[]) this.actionProperties.get("sort_type");

		Hashtable values = new Hashtable();
		Hashtable editableValues = new Hashtable();

		// Entry i of each array belongs to the same header field.
		for (int i = 0; i < objNames.length; i++)
		{
			JetRptCTHdDBField hdField = (JetRptCTHdDBField) oriReportView.nameToObject(objNames[i]);
			Hashtable eachObjValues = new Hashtable();
			Hashtable eachObjEditableStatus = new Hashtable();
			eachObjValues.put(hdField.orderby.getName(), fieldNames[i]);
			// The sort type string is turned into GroupConstant's integer order before storing.
			eachObjValues.put(hdField.sortOrder.getName(), new Integer(GroupConstant
					.getOrderForString(sortTypes[i])));

			eachObjEditableStatus.put(hdField.orderby.getName(), Boolean.FALSE);
			eachObjEditableStatus.put(hdField.sortOrder.getName(), Boolean.FALSE);

			// Both outer tables map the header object to its own name-to-value tables, the shape
			// editObjectsProperties expects.
			values.put(hdField, eachObjValues);
			editableValues.put(hdField, eachObjEditableStatus);
		}

		// One service call covers every header, so all the sort changes are made by a single call.
		return editPropertyService.editObjectsProperties(this.actionManager, this.currentReport,
				values, editableValues, this.viewCenter);
	}

	/**
	 * Stores the current block index on a detail, table detail, group panel or crosstab. A
	 * crosstab takes value for its row index and col_value for its column index. For other object
	 * types the edit is still built, with empty tables.
	 */
	private Vector setCurrentBlockIndex()
	{
		String propertyName = null;
		String objName = (String) actionProperties.get("comp_name");
		String value = (String) actionProperties.get("value");
		String colValue = (String) actionProperties.get("col_value");	// used for crosstab.

		Hashtable values = new Hashtable();
		Hashtable editableStatus = new Hashtable();

		// The type checks below pick the property; the first matching branch wins.
		JetRptObject jetObject = (JetRptObject) oriReportView.nameToObject(objName);
		if (jetObject instanceof JetRptTableDetail)
		{
			JetRptTableDetail tableDetail = (JetRptTableDetail) jetObject;
			propertyName = tableDetail.currentBlockIndex.getName();
			values.put(propertyName, value);
			editableStatus.put(propertyName, Boolean.FALSE);
		}
		else if (jetObject instanceof JetRptDetailPanel)
		{
			JetRptDetailPanel jetPanel = (JetRptDetailPanel) jetObject;
			propertyName = jetPanel.currentBlockIndex.getName();
			values.put(propertyName, value);
			editableStatus.put(propertyName, Boolean.FALSE);
		}
		else if (jetObject instanceof JetRptGroupPanel)
		{
			JetRptGroupPanel groupPanel = (JetRptGroupPanel) jetObject;
			propertyName = groupPanel.currentBlockIndex.getName();
			values.put(propertyName, value);
			editableStatus.put(propertyName, Boolean.FALSE);
		}
		else if (jetObject instanceof JetRptCTCrossTab)
		{
			// Crosstabs need both indexes, so col_value should be present for them.
			JetRptCTCrossTab jetrptCrossTab = (JetRptCTCrossTab) jetObject;
			propertyName = jetrptCrossTab.currentRowBlockIndex.getName();
			values.put(propertyName, value);
			editableStatus.put(propertyName, Boolean.FALSE);

			propertyName = jetrptCrossTab.currentColBlockIndex.getName();
			values.put(propertyName, colValue);
			editableStatus.put(propertyName, Boolean.FALSE);
		}

		// The edit runs through the action manager like every other edit, even when no property
		// was set.
		EditPropertyActionBuilder ab = new EditPropertyActionBuilder(oriReportView, jetObject, values,
				editableStatus);
		Action action = ab.build();
		return this.actionManager.doAction(action, viewCenter);
	}

	/**
	 * Inserts one table column per name in field_names at column_index, each a database field plus
	 * a header text field. The component's business view must match dhtml_view. The rebind
	 * decision is taken before the insert and applied after it to the re-resolved component's
	 * top-level container.
	 */
	private Vector insertTableColumnsWithData() throws JRScheduleException {
		String compName = (String) actionProperties.get("comp_name");
		String column_index = (String) actionProperties.get("column_index");
		String is_before = (String) actionProperties.get("is_before");
		String[] fieldNames = (String[]) actionProperties.get("field_names");
		String blName = (String) actionProperties.get("dhtml_view");
		IExpressionInfo preExp = (IExpressionInfo) actionProperties.get("pre_expression");
		JetRptObject tabularObj = (JetRptObject) this.oriReportView.nameToObject(compName);
		DataSet srcDataSet = ReportTools.getDataSet(tabularObj);

		// A blank component passes the check whatever its current business view.
		if (!matchesDhtmlView(srcDataSet, blName, tabularObj))
			throw new JRSCanNotInsertDataException();

		// With a business view, field names stay null and the names go in as aliases. Without one
		// the names are the field names and aliases stay null.
		String[] fields = new String[fieldNames.length];
		String[] aliases = new String[fieldNames.length];
		// createDBField receives fields[i] as its name and aliases[i] as its formula, so a null
		// name is resolved from the alias through the data set's mapping.
		if (blName != null) {
			for (int i = 0; i < fieldNames.length; i++) {
				aliases[i] = fieldNames[i];
			}
		} else {
			fields = fieldNames;
		}

		// The insert position is a column index. parseBoolean gets false as its fallback, so a
		// missing is_before inserts after the column.
		int insertPosition = Integer.parseInt(column_index);
		int insertWidth = -1;
		// 99 inserts before the given column, 98 after it
		int insertType = Tools.parseBoolean(is_before, false) ? 99 : 98;
		// Resolved after the field arrays are set; the loop below looks each name up in this data
		// set.
		DataSet dataSet = this.getDataSetForBL(viewCenter, tabularObj, blName, preExp);
		Vector fieldsInfo = new Vector();
		Vector columns = new Vector();
		SimpleComponentLogic simpleLogic = ObjectLogicFactory.getSimpleComponentLogic();
		JetRptField groupPanelfield = null;
		// Each iteration builds a pair: a data field and its header text field.
		for (int i = 0; i < fieldNames.length; i++) {
			// column is added to the columns list, and its style comes from the data set's element
			// info for the same name.
			JetRptField column = this.createDBField(dataSet, fields[i], aliases[i]);
			DataElementInfo fieldInfo = (DataElementInfo) getRefDataElement(dataSet, fieldNames[i]);
			ObjectLogicFactory.getDataSetLogic().setFieldStyle(dataSet, fieldInfo, column);
			columns.add(column);
			// Both new fields use FLOW_POSITION[2], the same flow position the other insert
			// handlers give new fields.
			column.position.set(EnumerationConstant.FLOW_POSITION[2]);
			// fieldInfo must be non-null here, because its display name is read before the null
			// check below.
			groupPanelfield = simpleLogic.createTextField(fieldInfo.getDisplayName());
			groupPanelfield.width.setUnitValue(6000);
			groupPanelfield.height.setUnitValue(1037);
			groupPanelfield.position.set(EnumerationConstant.FLOW_POSITION[2]);
			String aggFunction = null;
			// Only measures contribute an aggregate function, which changes the default alignment
			// applied to the header.
			if (fieldInfo != null) {
				if (fieldInfo instanceof MeasureInfo) {
					aggFunction = ((MeasureInfo) fieldInfo).getAggFunction();
				}
			}
			// Header fields get the data set's font and alignment, with the alignment defaults
			// applied last.
			applyFieldStyle(dataSet, fieldInfo.getRefMappingName(), aggFunction, groupPanelfield);
			fieldsInfo.add(groupPanelfield);
		}

		// Evaluated before the insert while the component still shows its old data set.
		boolean withData = this.needsRebind(tabularObj, srcDataSet, dataSet);
		Vector elements = editObjectService.insertTableColumnsWithData(actionManager,
				this.currentReport, tabularObj, insertPosition, insertType, columns, fieldsInfo,
				this.viewCenter);
		// The component is fetched again by name after the insert, and its top-level container is
		// the one rebound.
		JetRptObject resultTabular = (JetRptObject) this.oriReportView.nameToObject(tabularObj.getInstName());
		JetRptDataContainer dataContainer = this.findTopLevelContainer(resultTabular);
		this.rebindDataSet(dataContainer, dataSet, withData);
		return elements;
	}

	/**
	 * Names of the four style properties, font size, font name and both alignments, requested from
	 * the data set for header text fields.
	 */
	private Vector getFieldStyleKeys(JetRptField groupPanelfield) {
		Vector keys = new Vector();
		keys.add(groupPanelfield.fontSize.getName());
		keys.add(groupPanelfield.fontName.getName());
		keys.add(groupPanelfield.VAlignment.getName());
		keys.add(groupPanelfield.HAlignment.getName());
		return keys;
	}

	/**
	 * Copies the data set's font and alignment for mappingName onto the field, then overwrites
	 * both alignments with the defaults for aggFunction, so the defaults take precedence over
	 * copied alignment values.
	 */
	private void applyFieldStyle(DataSet dataSet, String mappingName, String aggFunction, JetRptField groupPanelfield) {
		Vector keys = this.getFieldStyleKeys(groupPanelfield);
		Hashtable fieldStyleProps = ObjectLogicFactory.getDataSetLogic().getFieldStyleProps(dataSet, mappingName, keys, false);
		ObjectLogicFactory.getDataSetLogic().setFieldStyleProps(groupPanelfield, fieldStyleProps);
		// Set after setFieldStyleProps so these default alignments replace any copied ones.
		groupPanelfield.HAlignment
				.set(ObjectLogicFactory.getDataSetLogic().getDefaultHAlignment(dataSet, mappingName, aggFunction));
		groupPanelfield.VAlignment
				.set(ObjectLogicFactory.getDataSetLogic().getDefaultVAlignment(dataSet, mappingName, aggFunction));
	}

	/**
	 * Builds a String-valued table of a resource's properties for a new field. Column-bound
	 * properties are skipped. Width or Height with unit value 0 become "6000" or "1037". Format
	 * keeps the resource's own non-blank format only when dataType is null and otherwise uses the
	 * data set default. Everything else is copied as its unit string. A missing resource yields an
	 * empty table.
	 */
	private Hashtable getResourceProperties(DataSet dataSet, String mappingName, String dataType) {
		Hashtable props = new Hashtable();
		JetUResourceEntity resource = dataSet.getCurrentUniverse().getDatabase(dataSet.getDataSourceName())
				.getResourceByName(mappingName);

		// An empty table lets callers copy properties without a null check.
		if (resource == null) {
			return props;
		}

		// Keys are enumerated in Hashtable order, which does not matter because each property is
		// written under its own name.
		Hashtable resProps = resource.getProperties();
		for (Enumeration keys = resProps.keys(); keys.hasMoreElements();) {
			JetProperty prop = (JetProperty) resProps.get((String) keys.nextElement());
			// Column-bound properties describe the data binding, so they are left for the new
			// field to set itself.
			if (prop instanceof JetColumnable || prop instanceof JetBLColumnable)
				continue;
			String propName = prop.getName();
			// A resource width of unit value 0, for example, yields "6000" instead of "0".
			if (propName.compareTo("Width") == 0 && ((JetUnitNumber) prop).getUnit() == 0) {
				props.put(propName, String.valueOf(6000));
			} else if (propName.compareTo("Height") == 0 && ((JetUnitNumber) prop).getUnit() == 0) {
				props.put(propName, String.valueOf(1037));
			} else if (propName.compareTo("Format") == 0) {
				String defaultFormat = ObjectLogicFactory.getDataSetLogic().getDefaultFormat(dataSet, mappingName, dataType);
				String format = ((JetStringList) prop).get();
				// An aggregate function, passed as dataType, forces the default format even when
				// the resource has its own.
				if (dataType == null && format != null && format.trim().length() > 0) {
					props.put(propName, prop.toUnitString());
				} else {
					props.put(propName, defaultFormat);
				}
			} else {
				// Unit strings keep every value a String, which drillToDetail and
				// insertCTRowsOrColumns rely on when they cast.
				props.put(prop.getName(), prop.toUnitString());
			}
		}

		return props;
	}

	/**
	 * Returns the nearest data container that is a section, table, chart, paragraph, tabular,
	 * report body or crosstab. Other containers are skipped by recursing from their parent, and
	 * null comes back when none is found.
	 */
	private JetRptDataContainer findTopLevelContainer(JetRptObject rptObj) {
		JetRptDataContainer dataContainer = ReportTools.getDataContainer(rptObj, true);
		if (dataContainer == null) {
			return null;
		}
		// Only these seven kinds count as top level. Bindings and container names are reported for
		// them, not for inner containers.
		if (dataContainer instanceof JetRptSectionObject || dataContainer instanceof JetRptNewTable
				|| dataContainer instanceof JetRptChartPlatform || dataContainer instanceof JetRptParagraph
				|| dataContainer instanceof JetRptTabular || dataContainer instanceof JetRptReportBody
				|| dataContainer instanceof JetRptCTCrossTab) {
			return dataContainer;
		}

		// A container without a parent ends the search with null.
		if (((JetRptObject) dataContainer.getParent()) != null)
			return findTopLevelContainer((JetRptObject) dataContainer.getParent());
		else
			return null;
	}

	/**
	 * Returns the data set to bind for business view blName, or null to keep the current binding.
	 * Nothing happens for a blank name. Otherwise the search runs only when the component has no
	 * data set, has a data set on another or no business view, or is blank. It first reuses an
	 * existing set and otherwise creates a set from the business view's query, sets its pre-filter
	 * and registers it.
	 */
	private DataSet getDataSetForBL(ReportViewCenter viewCenter, JetRptObject tabularObj, String blName, IExpressionInfo preExp)
			throws JRSInvalidParameterException {
		// Blank counts as absent, so callers that pass no dhtml_view or bl_name always get null.
		if (blName == null || blName.trim().length() == 0)
			return null;
		DataSet refDataSet = ReportTools.getDataSet(tabularObj);
		JetRptDataSet result = null;
		// A component already on this business view skips the search and, unless blank, gets null.
		if (refDataSet == null || refDataSet != null
				&& (refDataSet.getBlName() == null || refDataSet.getBlName() != null && !refDataSet.getBlName().equals(blName))
				|| ObjectLogicFactory.getDataContainerLogic().isBlankDataContainer(ReportTools.getDataContainer(tabularObj, true))) {
			ReportSetCenter rptSetCenter = viewCenter.getRptCenter().getRptSetCenter();
			JetUUniverse universe = rptSetCenter.getRptSetEngine().getUniverse();
			// The business view is found by its qualified "database.query.view" name.
			JBusinessLogic bl = this.findBusinessLogic(blName);
			// An unknown name leaves result null, so the component keeps its data set.
			if (bl != null) {
				// 1. find the data set
				try {
					// Condition errors from the search are rethrown as invalid-parameter
					// exceptions.
					result = (JetRptDataSet) this.findDataSetForBL(refDataSet, bl, preExp);
				} catch (ConditionException ex1) {
					throw new JRSInvalidParameterException(ex1);
				}

				// A reused set is returned before the filter step below, so only a newly created
				// set goes through SetDataSetFilterActionBuilder.
				if (result != null) {
					return result;
				}

				// 2. create the data set
				String[] keys = new String[4];
				// Key order for the builder: universe file, database name, query name, business
				// view name.
				keys[0] = universe.getFullFileName();
				JetObject searchedObject = bl.getQuery();
				keys[1] = ObjectLogicFactory.getDataSetLogic().getDatabase((JetUQueriable) searchedObject).name.get();
				keys[2] = ObjectLogicFactory.getDataSetLogic().getQueryName((JetUQueriable) searchedObject);
				keys[3] = bl.getName();

				// demand queries use builder type 4, other queries type 1
				CreateDataSetActionBuilder builder = null;
				if (searchedObject instanceof JetUDemandQuery) {
					builder = new CreateDataSetActionBuilder(4, keys);
				} else {
					builder = new CreateDataSetActionBuilder(1, keys);
				}

				// The first element of the action's result is taken as the new data set.
				result = (JetRptDataSet) builder.build().doAction().elementAt(0);
				try {
					// The pre-filter is set before registration, so the set is stored with its
					// condition.
					result.setPreIExpression(preExp);
				} catch (ConditionException ex) {
					throw new JRSInvalidParameterException(ex);
				}
				// Registering the set in the report set lets later calls to findDataSet find
				// and reuse it.
				ObjectLogicFactory.getReportSetLogic().addDataSet(rptSetCenter.getRptSet(), result);
			}
		}

		// Applies preExp as the set's filter through its own action. A ConditionException from it
		// is rethrown as an invalid-parameter exception.
		if (result != null) {
			try {
				new SetDataSetFilterActionBuilder(result, preExp, true).build().doAction();
			} catch (ConditionException e) {
				throw new JRSInvalidParameterException(e);
			}
		}
		return result;
	}

	/**
	 * True when both sets exist and match on data source, query, mapping list type, filter
	 * expression and pre-filter expression, where two null expressions count as equal. A
	 * ConditionException is logged and gives false.
	 */
	private boolean isSameDataSet(DataSet newObj, DataSet selected) {
		boolean sameDataSet = false;
		try {
			// Expressions are read with getIExpression(false) and getPreIExpression(false), the
			// same calls findDataSet uses, so both compare the same form.
			sameDataSet = newObj != null && selected != null && newObj.getDataSourceName().equals(selected.getDataSourceName())
					&& newObj.getQueryName().equals(selected.getQueryName())
					&& newObj.getMappingListType() == selected.getMappingListType()
					&& ((newObj.getIExpression(false) != null && selected.getIExpression(false) != null
							&& newObj.getIExpression(false).equals(selected.getIExpression(false)))
							|| (newObj.getIExpression(false) == null && selected.getIExpression(false) == null))
					&& ((newObj.getPreIExpression(false) != null && selected.getPreIExpression(false) != null
							&& newObj.getPreIExpression(false).equals(selected.getPreIExpression(false)))
							|| (newObj.getPreIExpression(false) == null && selected.getPreIExpression(false) == null));
		} catch (ConditionException e) {
			// Logged at level 2. sameDataSet stays false, so the caller treats the sets as
			// different.
			JRLog.error(2, e);
		}
		return sameDataSet;
	}

	/**
	 * Resolves the business view's query to its database and query names and searches for a
	 * matching data set. A null view gives null.
	 */
	private DataSet findDataSetForBL(DataSet refDataSet, JBusinessLogic bl, IExpressionInfo preExp) throws ConditionException {
		if (bl == null) {
			return null;
		}
		// getQuery must return a JetUQueriable for the casts below.
		JetObject searchedObject = bl.getQuery();
		return findDataSet(refDataSet,
				ObjectLogicFactory.getDataSetLogic().getDatabase((JetUQueriable) searchedObject).name.get(),
				ObjectLogicFactory.getDataSetLogic().getQueryName((JetUQueriable) searchedObject), preExp);
	}

	/**
	 * Scans the report set's data sets for one with the given source, query and pre-filter. A
	 * match that equals refObj, per isSameDataSet, returns refObj itself. When refObj is null, a
	 * match with mapping list type 1 and no filter is returned instead. Otherwise null.
	 */
	private DataSet findDataSet(DataSet refObj, String dataSource, String queryName, IExpressionInfo preExp)
			throws ConditionException {
		// The pre-filter of the request, compared against each candidate's pre-filter with equals.
		IExpression preIExp = null;
		if (preExp != null) {
			preIExp = preExp.getIExp();
		}
		// The report set is reached through the view engine's report set center, not the
		// constructor's reportSetCenter.
		JetRptReportSet rptSet = this.viewCenter.getReportViewEngine().getReportSetCenter().getRptSet();
		String[] dataSetIDs = rptSet.getDataSetIds();
		// Data sets are tried in id order, so the first match wins.
		for (int i = 0; i < dataSetIDs.length; i++) {
			DataSet dataSet = rptSet.getDataSet(dataSetIDs[i]);
			// Pre-filters match when equal or both absent, so a filtered candidate never matches
			// an unfiltered request.
			if (dataSet.getDataSourceName().equals(dataSource) && dataSet.getQueryName().equals(queryName)
					&& ((dataSet.getPreIExpression(false) != null && dataSet.getPreIExpression(false).equals(preIExp))
							|| (dataSet.getPreIExpression(false) == null && preIExp == null))) {
				// Returning refObj rather than the candidate keeps the component's current data
				// set instance.
				if (isSameDataSet(dataSet, refObj))
					return refObj;
				// A candidate that differs from a non-null refObj is skipped, so with a current
				// data set only that set itself can be returned.
				if (refObj == null && dataSet.getMappingListType() == 1
						&& dataSet.getIExpression(false) == null)
					return dataSet;
			}
		}
		// Null tells getDataSetForBL to create a new data set.
		return null;
	}

	/**
	 * Removes the single column at column_index from the component named by comp_name.
	 */
	private Vector removeTableColumns() throws JRScheduleException {
		String compName = (String) actionProperties.get("comp_name");
		String column_index = (String) actionProperties.get("column_index");
		int[] columns = { Integer.parseInt(column_index) };
		JetRptObject tabularObj = (JetRptObject) this.oriReportView.nameToObject(compName);
		Vector elements = editObjectService.removeTableColumns(actionManager, this.currentReport,
				tabularObj, columns, this.viewCenter);
		return elements;
	}

	/**
	 * Merges tabular cells given as numeric ids in cell_ids. Each id must parse as an integer.
	 */
	private Vector mergeTabulaCells() {
		String compName = (String) actionProperties.get("comp_name");
		String[] cellIds = (String[]) actionProperties.get("cell_ids");
		JetRptObject tabularObj = (JetRptObject) this.oriReportView.nameToObject(compName);
		IntVector newCellIds = new IntVector();
		// Ids keep request order in the IntVector handed to the service.
		for (int i = 0; i < cellIds.length; i++) {
			newCellIds.addElement(Integer.parseInt(cellIds[i]));
		}
		Vector elements = editObjectService.mergeTabulaCells(actionManager, this.currentReport,
				tabularObj, newCellIds, this.viewCenter);
		return elements;
	}

	/**
	 * Splits the tabular cell cell_id into row_num rows and col_num columns. All three must be
	 * integer strings.
	 */
	private Vector splitTabulaCell() {
		String compName = (String) actionProperties.get("comp_name");
		String cellId = (String) actionProperties.get("cell_id");
		String rowNums = (String) actionProperties.get("row_num");
		String colNums = (String) actionProperties.get("col_num");
		JetRptObject tabularObj = (JetRptObject) this.oriReportView.nameToObject(compName);
		int newCellId = Integer.parseInt(cellId);
		int newRowNums = Integer.parseInt(rowNums);
		int newColNums = Integer.parseInt(colNums);
		Vector elements = editObjectService.splitTabulaCell(actionManager, this.currentReport,
				tabularObj, newCellId, newRowNums, newColNums, this.viewCenter);
		return elements;
	}

	/**
	 * Merges table cells. Unlike mergeTabulaCells, cell_ids here are object names resolved in the
	 * view, not numeric ids.
	 */
	private Vector mergeTableCells() {
		String compName = (String) actionProperties.get("comp_name");
		String[] cellIds = (String[]) actionProperties.get("cell_ids");
		JetRptObject tabularObj = (JetRptObject) this.oriReportView.nameToObject(compName);
		Vector cells = new Vector();
		// A name that does not resolve adds null to the list.
		for (int i = 0; i < cellIds.length; i++) {
			cells.addElement(this.oriReportView.nameToObject(cellIds[i]));
		}
		Vector elements = editObjectService.mergeTableCells(actionManager, this.currentReport,
				tabularObj, cells, this.viewCenter);
		return elements;
	}

	/**
	 * Moves the components named in comp_name by pixel offsets converted to units. Without
	 * to_container_name they move within their panel. With a container and child_component they
	 * move into the container at the child's index among its children, or -1 if the child is not a
	 * direct child. A container without a child, or one that is not JetContainable, moves nothing
	 * and returns null.
	 */
	private Vector moveObjects() {
		String[] compNames = (String[]) actionProperties.get("comp_name");
		String horizontal_size = (String) actionProperties.get("horizontal_size");
		String vertical_size = (String) actionProperties.get("vertical_size");
		Boolean is_increase_container = (Boolean) actionProperties.get("is_increase_container");
		String to_container_name = (String) actionProperties.get("to_container_name");
		String child_component = (String) actionProperties.get("child_component");

		JetRptObject comp = (JetRptObject) this.oriReportView.nameToObject(compNames[0]);
		// Both sizes must be integer strings even for a move within the same panel.
		int horizontal_size_pixel = Integer.parseInt(horizontal_size);
		int vertical_size_pixel = Integer.parseInt(vertical_size);
		Vector objects = new Vector();
		for (int i = 0; i < compNames.length; i++) {
			objects.addElement((JetRptObject) this.oriReportView.nameToObject(compNames[i]));
		}

		Vector elements = null;
		// is_increase_container is passed as a Boolean object, which may be null.
		if (to_container_name == null) {
			elements = editObjectService.moveObjectsInSamePanel(actionManager, this.currentReport,
					objects, null, Unit.convertPixelToUnit(horizontal_size_pixel),
					Unit.convertPixelToUnit(vertical_size_pixel), is_increase_container,
					this.viewCenter);
		} else if (child_component != null) {
			// The container is resolved twice; one lookup becomes the destination and the other
			// supplies the children for the index search.
			JetRptObject dstContainer = (JetRptObject) this.oriReportView.nameToObject(to_container_name);
			JetRptObject parent = (JetRptObject) this.oriReportView.nameToObject(to_container_name);
			JetRptObject child = (JetRptObject) this.oriReportView.nameToObject(child_component);
			// -1 remains when the child is not among the container's direct children.
			int index = -1;
			// Non-container destinations leave elements null.
			if (parent instanceof JetContainable) {
				index = parent.getChildren().indexOf(child);
				elements = editObjectService.moveObjectsToOtherPanel(actionManager,
						this.currentReport, objects, null, dstContainer, index,
						Unit.convertPixelToUnit(horizontal_size_pixel), Unit.convertPixelToUnit(vertical_size_pixel),
						is_increase_container, this.viewCenter);
			}
		}
		// Null means no move was requested, or the destination could not hold children.
		return elements;
	}

	// 按参考点和新尺寸调整所选组件的大小
	private Vector resizeObjects() {
		// comp_name is an array. For each object, the first matching branch in the order below
		// decides how it is resized, and each branch overwrites ret, so the result of the last
		// resized object is returned.
		String[] compNames = (String[]) actionProperties.get("comp_name");
		String moveRealPoint = (String) actionProperties.get("reference_point");
		String xsize = (String) actionProperties.get("horizontal_size");
		String ysize = (String) actionProperties.get("vertical_size");
		Boolean is_increase_container = (Boolean) actionProperties.get("is_increase_container");
		JetRptObject firstObj = (JetRptObject) oriReportView.nameToObject(compNames[0]);
		int referencePoint = Integer.parseInt(moveRealPoint);
		int newWidth = Integer.parseInt(xsize);
		int newHeight = Integer.parseInt(ysize);
		Vector ret = null;
		Vector templates = new Vector();
		// Sizes are pixels; only the branches that call a service convert them to units.
		for (int i = 0; i < compNames.length; i++) {
			JetRptObject compObj = (JetRptObject) oriReportView.nameToObject(compNames[i]);
			// Crosstab header fields resize by depth in the crosstab of the first named object, so
			// a mixed request uses that crosstab for all of them.
			if (compObj instanceof JetRptCTHdDBField) {
				JetRptCTHdDBField hdField = (JetRptCTHdDBField) compObj;
				// Column headers change height only and row headers width only; the other
				// dimension is ignored.
				if (hdField.isXheader.get()) {
					ret = editObjectService.setCTClmHeaderDBFieldHeight(actionManager, currentReport,
							findCrossTab(firstObj), hdField.depth.get(), Unit.convertPixelToUnit(newHeight),
							viewCenter);
				} else {
					ret = editObjectService.setCTRowHeaderDBFieldWidth(actionManager, currentReport,
							findCrossTab(firstObj), hdField.depth.get(), Unit.convertPixelToUnit(newWidth),
							viewCenter);
				}
			} else if (compObj instanceof JetRptCTAggField) {
				// Aggregation fields change a dimension only when the new value differs from the
				// current one. Both calls may run, and the width result then replaces the height
				// result.
				JetRptCTAggField aggField = (JetRptCTAggField) compObj;
				JetRptCTCrossTab crossTable = findCrossTab(aggField);
				// The pixel value is compared with the property's raw value, not a converted unit
				// value.
				if (newHeight != aggField.height.get()) {
					ret = editObjectService.setCTAggFieldHeight(actionManager, currentReport,
							crossTable, aggField.ydepth.get(), aggField.index.get(), Unit.convertPixelToUnit(newHeight),
							viewCenter);
				}
				// Width changes use the field's x depth and height changes its y depth, both with
				// the field's index.
				if (newWidth != aggField.width.get()) {
					ret = editObjectService.setCTAggFieldWidth(actionManager, currentReport,
							crossTable, aggField.xdepth.get(), aggField.index.get(), Unit.convertPixelToUnit(newWidth),
							viewCenter);
				}
			} else if (compObj instanceof JetRptTabular) {
				JetRptTabular tabular = (JetRptTabular) compObj;
				String oldXsize = (String) actionProperties.get("horizontal_old_size");
				String oldYsize = (String) actionProperties.get("vertical_old_size");
				// The ratio is new size over old size: 300 over an old 200 gives 1.5.
				// horizontal_old_size and vertical_old_size must be present and non-zero.
				double xRatio = (double) newWidth / Integer.parseInt(oldXsize);
				double yRatio = (double) newHeight / Integer.parseInt(oldYsize);
				ret = editObjectService.resizeTabula(actionManager, currentReport, tabular,
						referencePoint, xRatio, yRatio, is_increase_container, viewCenter);
			} else if (compObj instanceof JetRptTabularCell) {
				// A tabular cell changes by a delta in units rather than by a ratio, within the
				// tabular found above it.
				JetRptTabularCell cell = (JetRptTabularCell) compObj;
				JetRptTabular tabular = findTabular(cell);
				// Height is changed only when vertical_size was sent and the computed delta
				// differs from the cell's current unit height.
				if (ysize != null) {
					// Delta in units: a target of 100 pixels converted to units minus the current
					// unit height.
					int delta = Unit.convertPixelToUnit(newHeight) - cell.height.getUnit();
					if (delta != cell.height.getUnit()) {
						ret = editObjectService.changeTabulaCellHeight(actionManager, currentReport,
								tabular, cell.cellId.get(), delta, viewCenter);
					}
				}
				// Width is changed whenever horizontal_size was sent.
				if (xsize != null) {
					int delta = Unit.convertPixelToUnit(newWidth) - cell.width.getUnit();
					ret = editObjectService.changeTabulaCellWidth(actionManager, currentReport,
							tabular, cell.cellId.get(), delta, viewCenter);
				}
			} else if (compObj instanceof JetRptNewTable) {
				// Table, crosstab, section and chart branches all compute the same new-over-old
				// ratios from the old-size keys.
				String oldXsize = (String) actionProperties.get("horizontal_old_size");
				String oldYsize = (String) actionProperties.get("vertical_old_size");
				JetRptNewTable table = (JetRptNewTable) compObj;
				double xRatio = (double) newWidth / Integer.parseInt(oldXsize);
				double yRatio = (double) newHeight / Integer.parseInt(oldYsize);
				ret = editObjectService.resizeTable(actionManager, currentReport, table,
						referencePoint, xRatio, yRatio, is_increase_container, viewCenter);
			} else if (compObj instanceof JetRptCTCrossTab) {
				String oldXsize = (String) actionProperties.get("horizontal_old_size");
				String oldYsize = (String) actionProperties.get("vertical_old_size");
				JetRptCTCrossTab crossTable = (JetRptCTCrossTab) compObj;
				double xRatio = (double) newWidth / Integer.parseInt(oldXsize);
				double yRatio = (double) newHeight / Integer.parseInt(oldYsize);
				ret = editObjectService.resizeCrossTable(actionManager, currentReport, crossTable,
						referencePoint, xRatio, yRatio, is_increase_container, viewCenter);
			} else if (compObj instanceof JetRptSectionObject) {
				String oldXsize = (String) actionProperties.get("horizontal_old_size");
				String oldYsize = (String) actionProperties.get("vertical_old_size");
				JetRptSectionObject section = (JetRptSectionObject) compObj;
				double xRatio = (double) newWidth / Integer.parseInt(oldXsize);
				double yRatio = (double) newHeight / Integer.parseInt(oldYsize);
				ret = editObjectService.resizeSectionObject(actionManager, currentReport,
						section, referencePoint, xRatio, yRatio, is_increase_container, viewCenter);
			} else if (compObj instanceof JetRptChartPlatform) {
				String oldXsize = (String) actionProperties.get("horizontal_old_size");
				String oldYsize = (String) actionProperties.get("vertical_old_size");
				double xRatio = (double) newWidth / Integer.parseInt(oldXsize);
				double yRatio = (double) newHeight / Integer.parseInt(oldYsize);
				ret = editObjectService.resizeChart(actionManager, currentReport, compObj,
						referencePoint, xRatio, yRatio, is_increase_container, viewCenter);
			} else if (compObj instanceof JRObjectTemplate) {
				// Other templates scale against their own current width and height instead of
				// request values.
				JRObjectTemplate template = (JRObjectTemplate) compObj;
				templates.addElement(compObj);
				// A current width of 0 would make the ratio infinite, so templates are expected to
				// have non-zero sizes.
				double xRatio = (double) newWidth / template.width.get();
				double yRatio = (double) newHeight / template.height.get();
				ret = editObjectService.resizeObjects(actionManager, currentReport, templates,
						null, referencePoint, xRatio, yRatio, is_increase_container, viewCenter);
				// The shared vector is emptied after each call, so each template is resized alone.
				templates.clear();
			}
		}
		// Null when no named object matched any branch, or when aggregation field sizes were
		// unchanged.
		return ret;
	}

	/**
	 * Renames the report view itself. oriReportView is both the object edited and the view passed
	 * to the builder.
	 */
	private Vector setDisplayName() {
		String newName = (String) actionProperties.get("new_name");
		Hashtable fieldPropertyToValue = new Hashtable();
		Hashtable fieldNameToRefresh = new Hashtable();
		
		// Only displayName is edited, with flag false as in the other property edits.
		fieldPropertyToValue.put(oriReportView.displayName.getName(), newName);
		fieldNameToRefresh.put(oriReportView.displayName.getName(), false);
		
		Action action = new EditPropertyActionBuilder(oriReportView, oriReportView, fieldPropertyToValue, fieldNameToRefresh).build();
		return actionManager.doAction(action, viewCenter);
	}
	
	// 切换表格的横向/纵向显示
	private Vector toggleTableHorizontal() throws JRScheduleException {
		// Flips a table between horizontal and vertical layout. A missing or non-table object
		// gives 250004 with the name.
		String componentName = (String) actionProperties.get("comp_name");
		
		JetRptObject tableObj = (JetRptObject) oriReportView.nameToObject(componentName);
		if (!(tableObj instanceof JetRptNewTable)) {
			throw new JRSInvalidParameterException(250004, new String[]{componentName}, null);
		}

		Object action = null;
		Vector lstMsgs;
		// The current flag is read and its opposite written, so repeating the action toggles back.
		if (((JetRptNewTable) tableObj).horizontal.get()) {
			lstMsgs = editObjectService.setTableHorizontal(actionManager, currentReport, tableObj, false, viewCenter);
		} else {
			lstMsgs = editObjectService.setTableHorizontal(actionManager, currentReport, tableObj, true, viewCenter);
		}

		return lstMsgs;
	}

	// 将交叉表转换为图表
	private Vector convertToChart() throws JRScheduleException {
		// Converts the crosstab named by comp_name into a chart using the supplied chart
		// definition, group infos and style. Non-crosstabs give 250004.
		String compName = (String) actionProperties.get("comp_name");
		ChartDefinition chartInfo = (ChartDefinition) actionProperties.get("chart_infomation");
		GroupInfo categoryGpInfo = (GroupInfo) actionProperties.get("chart_category_group_info");
		GroupInfo seriesGpInfo = (GroupInfo) actionProperties.get("chart_series_group_info");
		String style = (String) actionProperties.get("style_name");
		String isURL = (String) actionProperties.get("is_url");
		
		JetRptObject obj = (JetRptObject)oriReportView.nameToObject(compName);
		if(!(obj instanceof JetRptCTCrossTab)) {
			throw new JRSInvalidParameterException(250004, new String[]{compName}, null);
		}
		
		// parseBoolean is given false as its fallback, so is_url must parse as true for the style
		// to be treated as a URL.
		boolean blnUrl = Tools.parseBoolean(isURL, false);
		return editObjectService.convertToChart(actionManager, currentReport, obj, chartInfo, categoryGpInfo, seriesGpInfo, style, blnUrl, viewCenter);	
	}
	
	// 将图表转换为交叉表
	private Vector convertToCrosstable() throws JRScheduleException {
		// Converts a chart into a crosstab described by crosstab_infomation. Non-charts give
		// 250004.
		String compName = (String) actionProperties.get("comp_name");
		CrosstableInfo ctInfo = (CrosstableInfo) actionProperties.get("crosstab_infomation");
		JetRptObject obj = (JetRptObject)oriReportView.nameToObject(compName);
		if(!(obj instanceof JetRptChartPlatform)) {
			throw new JRSInvalidParameterException(250004, new String[]{compName}, null);
		}
		// With a data set, the info's headers and summaries get resource properties before
		// conversion. Without one, the info is passed as sent.
		DataSet dataSet = ReportTools.getDataSet(obj);
		if (dataSet != null) {
			drillToDetail(dataSet, ctInfo);
		}
		return editObjectService.convertToCorsstable(actionManager, currentReport, obj, ctInfo, viewCenter);	
	}
	
	private void drillToDetail(DataSet dataSet, CrosstableInfo ctInfo) {
		// Binds ctInfo to the chart's data set and copies resource properties into each column
		// header, row header and summary field info. A business column name is resolved to its
		// mapping name; otherwise the stored field name is used directly. The data set must be a
		// JetRptDataSet.
		JetRptDataSet aSrcDataset = (JetRptDataSet) dataSet;
		ctInfo.setDataSet(aSrcDataset);
		// This first loop walks the column header infos.
		Vector rowFlds = ctInfo.getColumnFldInfos();
		// 列头字段.
		for (int i = 0; i < rowFlds.size(); i++) {
			CTHdFldInfo ctHdInfo = (CTHdFldInfo) rowFlds.elementAt(i);
			String columnProps = ctHdInfo.fldname;
			String blRefItem = ctHdInfo.blColumnName;
			Hashtable valHashtable = new Hashtable();
			// A blank business name falls back to fldname, and that element must then be a
			// DataElementInfo or the cast fails.
			if (blRefItem != null && blRefItem.trim().length() > 0) {
				DataElementInfo item = (DataElementInfo) getRefDataElement(dataSet, blRefItem);
				valHashtable = getResourceProperties(dataSet, item.getRefMappingName(), null);
			} else
				valHashtable = getResourceProperties(dataSet, columnProps, null);
			Enumeration keys = valHashtable.keys();
			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				// Every value copied here is cast to String, so getResourceProperties must put only
				// String values in the table.
				ctHdInfo.setProperty(key, (String) valHashtable.get(key));
			}
		}
		// 行头字段.
		rowFlds = ctInfo.getRowFldInfos();
		// Row headers follow the same resolution as column headers.
		for (int i = 0; i < rowFlds.size(); i++) {
			CTHdFldInfo ctHdInfo = (CTHdFldInfo) rowFlds.elementAt(i);
			String columnProps = ctHdInfo.fldname;
			String blRefItem = ctHdInfo.blColumnName;
			Hashtable valHashtable = new Hashtable();
			if (blRefItem != null && blRefItem.trim().length() > 0) {
				DataElementInfo item = (DataElementInfo) getRefDataElement(dataSet, blRefItem);
				valHashtable = getResourceProperties(dataSet, item.getRefMappingName(), null);
			} else
				valHashtable = getResourceProperties(dataSet, columnProps, null);
			Enumeration keys = valHashtable.keys();
			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				ctHdInfo.setProperty(key, (String) valHashtable.get(key));
			}
		}
		// Summary fields also pass an aggregate function, which selects the default format in
		// getResourceProperties.
		Vector summaryFlds = ctInfo.getSummaryFldInfos();
		// 汇总字段.
		for (int i = 0; i < summaryFlds.size(); i++) {
			CTSumFldInfo ctSumInfo = (CTSumFldInfo) summaryFlds.elementAt(i);
			String columnProps = ctSumInfo.relativeField;
			String blRefItem = ctSumInfo.blColumnName;
			Hashtable valHashtable = new Hashtable();
			// A business name that does not resolve to a MeasureInfo leaves the table empty, so no
			// properties are copied.
			if (blRefItem != null && blRefItem.trim().length() > 0) {
				DataElementInfo item = (DataElementInfo) getRefDataElement(dataSet, ctSumInfo.blColumnName);
				if (item != null && item instanceof MeasureInfo) {
					String strAggFunction = ((MeasureInfo) item).getAggFunction();
					valHashtable = getResourceProperties(dataSet, item.getRefMappingName(), strAggFunction);
				}
			} else
				valHashtable = getResourceProperties(dataSet, columnProps, ctSumInfo.aggFunc);
			Enumeration keys = valHashtable.keys();
			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				ctSumInfo.setProperty(key, (String) valHashtable.get(key));
			}
		}
	}
	
	// 调整Table中指定列的宽度或指定行的高度
	private Vector resizeTableColumnOrRow() throws JRScheduleException {
		// Resizes one table column or row to size pixels. column_index wins when both indexes are
		// sent; with neither, null is returned. An index outside the table gives 250004 naming the
		// index.
		String componentName = (String) actionProperties.get("comp_name");
		String countRowString = (String) actionProperties.get("row_index");
		String countColString = (String) actionProperties.get("column_index");
		String sizeString = (String) actionProperties.get("size");
		Boolean isIncr = (Boolean) actionProperties.get("is_increase_table");
		Boolean isContainerIncr = (Boolean) actionProperties.get("is_increase_container");
		Boolean isAdjustPage = (Boolean) actionProperties.get("auto_set_page");
		
		JetRptNewTable table = (JetRptNewTable)oriReportView.nameToObject(componentName);
		if(table == null) {
			throw new JRSInvalidParameterException(250004, new String[]{" comp name:"+componentName}, null);
		}
		int size = Integer.parseInt(sizeString);
		// auto_set_page defaults to true when absent and is only passed for column resizes.
		boolean isAdjustPage2 = true;
		if(isAdjustPage != null)
			isAdjustPage2 = isAdjustPage.booleanValue();

		Vector ret = null;
		// Column resizing is chosen first, so a request with both indexes never resizes the row.
		if (countColString != null) {
			int countCol = Integer.parseInt(countColString);
			// Validation uses the table grid; a null column means the index is out of range.
			if(table.getTableGrid().getColumn(countCol) == null) {
				throw new JRSInvalidParameterException(250004, new String[]{" column index:"+countCol}, null);
			}
			ret = editObjectService.resizeTableColumnWidth(actionManager, currentReport, table, countCol, Unit.convertPixelToUnit(size), isIncr, isContainerIncr, isAdjustPage2, viewCenter) ;
			
		} 
		else if (countRowString != null) {
			// Rows are validated through getTableRowObj instead of the grid.
			int countRow = Integer.parseInt(countRowString);
			if(table.getTableRowObj(countRow) == null) {
				throw new JRSInvalidParameterException(250004, new String[]{" row index:"+countRow}, null);
			}
			ret = editObjectService.resizeTableRowHeight(actionManager, currentReport, table, countRow, Unit.convertPixelToUnit(size), isIncr, isContainerIncr, viewCenter) ;
		 }
		
		// Null when neither index was given.
		return ret;
	}
	
	// 在组树中按组索引找到对应的组面板
	private JetRptGroupPanel findGroupPanel(JetRptDataContainer container, int groupIndex) throws JRScheduleException {
		// Walks the container's group tree to the group model whose group index equals groupIndex
		// and returns the design panel that created it, looked up again by instance name in the
		// original view. Any missing step throws 250004.
		JReportEngine reportViewEngine = viewCenter.getReportViewEngine();
		Object groupObj = null;
		Object panelObj = null;
		Group groupTree;
		try {
			// Group tree 0 of the container is the one searched.
			groupTree = reportViewEngine.getGroupTree(container, 0);
		} catch (JRScheduleException e) {
			throw new JRSInvalidParameterException(250004, new String[]{"0"}, e);
		} catch (JRStopEngineException e) {
			throw new JRScheduleException(250004, new String[]{"0"}, e);
		}
		// A tree without a model throws before the search.
		GroupModel groupModel = groupTree.getGroupModel();
		if (groupModel == null) {
			throw new JRSInvalidParameterException(250004, new String[]{"0"}, null);
		}
		// Models are chained with nextToMe; the first whose index matches wins.
		while (groupModel != null && groupModel.getGroupIndex() != groupIndex) {
			groupModel = groupModel.nextToMe();
		}
		if (groupModel == null) {
			throw new JRSInvalidParameterException(250004, new String[]{String.valueOf(groupIndex)}, null);
		}
		// The model's creator is a group panel in the engine's view, so only its name carries
		// over.
		JetRptGroupPanel modelCreater = (JetRptGroupPanel) groupModel.getModelCreater();
		// Looking the name up in the original view gives the design-time panel the services edit.
		JetRptGroupPanel panel = (JetRptGroupPanel) oriReportView.nameToObject(modelCreater.getInstName());
		if (panel == null) {
			throw new JRSInvalidParameterException(250004, new String[]{String.valueOf(groupIndex)}, null);
		}
		return panel;
	}

	// 找到组件所在的Section或Table，按组索引和值向上钻取
	private Vector goUp() throws ActionException, JRScheduleException {
		// group_index and value are parallel arrays and must be non-empty, because their last
		// entries are read. The service receives both whole arrays.
		String compName = (String) actionProperties.get("comp_name");
		int[] groupIndexes = (int[]) actionProperties.get("group_index");
		DbValue[] values = (DbValue[]) actionProperties.get("value");
		JRLog.trace(6, "ActionExecutor.goUp()..., compName: " + compName + " groupIndexes: "
				+ Tools.toString(groupIndexes) + " values: " + Tools.toString(values));

		// source is the clicked component, and container becomes its nearest section or table
		// ancestor.
		JetObject source = (JetRptObject) oriReportView.nameToObject(compName);
		JetObject container = source;
		// The assignment in the condition climbs one parent per test, and the empty body means the
		// loop does nothing else. container ends at the first section or table, or null at the
		// root.
		if (!(container instanceof JetRptSectionObject) && !(container instanceof JetRptNewTable)) {
			while (container != null && !((container = (JetObject) container.getParent()) instanceof JetRptSectionObject
					|| container instanceof JetRptNewTable)) {
			}
		}
		GoToInfoCenter gotoInfoCenter = viewCenter.getGotoInfoCenter();
		// Key is the group count minus 2: indexes {0,1,2} store the last value under 1, one depth
		// above the last group.
		drillValues.put(new Integer(groupIndexes.length - 2), values[values.length - 1]);
		return editObjectService.goUp(actionManager, currentReport, container, source,
				viewCenter, gotoInfoCenter, groupIndexes, values);
	}


    /**
     * Drills down one group level. The nearest section or table above comp_name is found, the
     * group panel for the last group index is located in its group tree, and the last value is
     * recorded one depth above that group before the service runs.
     */
    private Vector goDown() throws ActionException, JRScheduleException {
        String compName = (String) actionProperties.get("comp_name");
        int[] groupIndexes = (int[]) actionProperties.get("group_index");
        DbValue[] dbValues = (DbValue[]) actionProperties.get("value");
        JRLog.trace(6, new StringBuffer().append("ActionExecutor.goDown()..., compName: ").append(compName)
                .append(" groupIndexes: ").append(Tools.toString(groupIndexes)).append(" values: ")
                .append(Tools.toString(dbValues)).toString());
        JetObject obj = (JetRptObject) oriReportView.nameToObject(compName);
        // walk up the parents to the enclosing section
        if (!(obj instanceof JetRptSectionObject) && !(obj instanceof JetRptNewTable)) {
            // The loop stops at the first JetRptSectionObject or JetRptNewTable ancestor, or
            // leaves obj null when no such ancestor exists.
            while (obj != null && !((obj = (JetObject) obj.getParent()) instanceof JetRptSectionObject
                    || obj instanceof JetRptNewTable)) {
            }
        }
        GoToInfoCenter goToInfoCenter = viewCenter.getGotoInfoCenter();
        // The ancestor found must be a data container and non-null, or this cast or lookup fails.
        JetRptGroupPanel groupPanel = findGroupPanel((JetRptDataContainer) obj,
                groupIndexes[groupIndexes.length - 1]);
        // Unlike goUp and gotoDetail, a null last value skips the drillValues entry.
        DbValue lastValue = dbValues[dbValues.length - 1];
        if (lastValue != null) {
            drillValues.put(new Integer(groupIndexes.length - 2), lastValue);
        }
        return editObjectService.goDown(actionManager, currentReport, obj, groupPanel,
                viewCenter, goToInfoCenter, groupIndexes, dbValues);
    }

    /**
     * Goes to detail rows for the selected group values. The component and its section or table
     * ancestor are both passed on, and the last value is recorded one depth above the last group.
     */
    private Vector gotoDetail() throws ActionException, JRScheduleException {
        String compName = (String) actionProperties.get("comp_name");
        int[] groupIndexes = (int[]) actionProperties.get("group_index");
        DbValue[] dbValues = (DbValue[]) actionProperties.get("value");
        JRLog.trace(6, new StringBuffer().append("ActionExecutor.gotoDetail()..., compName: ").append(compName)
                .append(" groupIndexes: ").append(Tools.toString(groupIndexes)).append(" values: ")
                .append(Tools.toString(dbValues)).toString());
        JetObject sourceObj = (JetRptObject) oriReportView.nameToObject(compName);
        JetObject sectionObj = sourceObj;
        // walk up the parents to the enclosing section
        if (!(sectionObj instanceof JetRptSectionObject) && !(sectionObj instanceof JetRptNewTable)) {
            // Same climb as in goDown: sectionObj ends up null when no section or table
            // ancestor exists. sourceObj still holds the original component.
            while (sectionObj != null
                    && !((sectionObj = (JetObject) sectionObj.getParent()) instanceof JetRptSectionObject
                    || sectionObj instanceof JetRptNewTable)) {
            }
        }
        GoToInfoCenter goToInfoCenter = viewCenter.getGotoInfoCenter();
        // Unlike goDown, there is no null check here, so the last entry of "value" must be
        // non-null or Hashtable.put throws NullPointerException.
        drillValues.put(new Integer(groupIndexes.length - 2), dbValues[dbValues.length - 1]);
        return editObjectService.goToDetail(actionManager, currentReport, sectionObj,
                sourceObj, viewCenter, goToInfoCenter, groupIndexes, dbValues);
    }

    /**
     * Applies a browse-time sort container to comp_name. The object's data container must be a
     * section or table, otherwise an invalid-parameter exception is thrown.
     */
    private Vector setBrowserSort() throws ActionException, JRScheduleException {
        String compName = (String) actionProperties.get("comp_name");
        JetRptSortContainer sortContainer = (JetRptSortContainer) actionProperties.get("sort_container");
        JetObject obj = oriReportView.nameToObject(compName);
        // The object is fetched again by its own instance name before the container lookup, so a
        // referenced name resolves to the object that bears it.
        JetRptDataContainer dataContainer = ReportTools.getDataContainer(
                (JetRptObject) oriReportView.nameToObject(obj.getInstName()), true);
        // Only sections and tables accept browse sorts.
        if (!(dataContainer instanceof JetRptSectionObject) && !(dataContainer instanceof JetRptNewTable)) {
            throw new JRSInvalidParameterException();
        }
        return editObjectService.setBrowserSort(actionManager, currentReport, obj,
                viewCenter, sortContainer);
    }

    /**
     * Applies a browse-time filter expression to a section or table and traces the view center's
     * filters afterwards.
     */
    private Vector setBrowserFilter() throws ConditionException, ActionException, JRScheduleException {
        String compName = (String) actionProperties.get("comp_name");
        IExpression filterExpression = (IExpression) actionProperties.get("filter_expression");
        JetObject obj = oriReportView.nameToObject(compName);
        // Unlike setBrowserSort, the named object itself must be a section or a new table.
        if (!(obj instanceof JetRptSectionObject) && !(obj instanceof JetRptNewTable)) {
            throw new JRSInvalidParameterException();
        }
        Vector retVector = editObjectService.setBrowserFilter(actionManager, currentReport,
                obj, viewCenter, filterExpression);
        JRLog.trace(6, new StringBuffer().append("after browse filter, filter: ")
                .append(viewCenter.getBrowseFilters()).toString());
        return retVector;
    }

    /**
     * Returns a section or table to its top level by calling goTo with no group panel, group index
     * -1 and one null value. Nothing is recorded in drillValues, and operation 85 is not among
     * those that regenerate drill paths.
     */
    private Vector goToTop() throws ActionException {
        String compName = (String) actionProperties.get("comp_name");
        JetRptObject obj = (JetRptObject)oriReportView.nameToObject(compName);
        GoToInfoCenter goToInfoCenter = viewCenter.getGotoInfoCenter();
        // The sentinel arrays keep the call shape of goTo while naming no group.
        return editObjectService.goTo(actionManager, currentReport, obj, null,
            viewCenter, goToInfoCenter, new int[] {-1}, new DbValue[] {null});
    }

    /**
     * Clears go-to state on a section or table. Other object kinds throw an invalid-parameter
     * exception.
     */
    private Vector resetGoTo() throws ActionException, JRScheduleException {
        String compName = (String)actionProperties.get("comp_name");
        JetObject obj = oriReportView.nameToObject(compName);
        // The empty branch is the accept case; the else branch rejects everything else.
        if (obj instanceof JetRptSectionObject || obj instanceof JetRptNewTable) {
        }
        else {
            throw new JRSInvalidParameterException();
        }
        GoToInfoCenter goToInfoCenter = viewCenter.getGotoInfoCenter();
        return editObjectService.resetGoTo(actionManager, currentReport, obj,
                viewCenter, goToInfoCenter);
    }

    /**
     * Links to the detail of the first value info, using its group indexes and values.
     */
    private Vector linkToDetail() throws ActionException {
        // value_info here is a Vector and only its first element is used. Group indexes arrive as
        // Strings and are parsed to ints, and values are cast to DbValue.
        String compName = (String)actionProperties.get("comp_name");

        // The vector must hold at least one LinkToDetailValueInfo.
        LinkToDetailValueInfo linkToDetailValueInfo = (LinkToDetailValueInfo)((Vector)actionProperties.get("value_info")).get(0);

        JetObject sourceObj = oriReportView.nameToObject(compName);

        linkToDetailValueInfo.getObjectName();

        int[] groupIndexes;

        // Each group index string must parse as an integer.
        List grpList = linkToDetailValueInfo.getGroupIndexes();
        groupIndexes = new int[grpList.size()];
        for (int index = 0; index < grpList.size(); index++) {
            groupIndexes[index] = Integer.parseInt((String) grpList.get(index));
        }

        // The values list becomes a DbValue array of the same length, in order.
        List valueList = linkToDetailValueInfo.getValues();

        DbValue[] dbValues = new DbValue[valueList.size()];
        for (int index = 0; index < valueList.size(); index++) {
            dbValues[index] = (DbValue) valueList.get(index);
        }

        GoToInfoCenter goToInfoCenter = viewCenter.getGotoInfoCenter();
        return editObjectService.linkToDetail(actionManager, currentReport, sourceObj, viewCenter, goToInfoCenter, groupIndexes, dbValues);
    }

    /**
     * Applies a style sheet to comp_name and to every sub report under it that has an engine,
     * including the sub report engines nested inside those engines' views. All targets go to
     * setCSSAndApply in one call on the current view object.
     */
    private Vector setCSSAndApply() throws ActionException, JRScheduleException {
        String compName = (String)actionProperties.get("comp_name");
        String styleName = (String)actionProperties.get("style_name");
        String isURL = (String)actionProperties.get("is_url");
        String styleInherit =(String) actionProperties.get("style_inherit");
        String replaceCurrentStyle = (String)actionProperties.get("replace_current_style");
        // Both flags get false as the fallback, so they take effect only when they parse as true.
        boolean bStyleInherit = Tools.parseBoolean(styleInherit,false);
        boolean bReplaceCurrentStyle = Tools.parseBoolean(replaceCurrentStyle,false);

        JetObject obj = null;
        // A null name or an unknown object ends in 250004.
        if(compName != null){
            obj = oriReportView.nameToObject(compName);
        }
        if(obj == null){
            throw new JRSInvalidParameterException(250004,new String[]{compName},null);
        }
        // Styles are applied against the current view object of the view center's report, not
        // oriReportView.
        JetRptView rptView = viewCenter.getRptCenter().getReport().getCurrentViewObject();
        JReportEngine re = viewCenter.getReportViewEngine();
        // The engine's sub reports are mapped to their engines first, so sub reports without an
        // engine can be skipped below.
        Vector v = re.getRptSubReports();
        Hashtable ht = new Hashtable(0);
        // A missing sub report engine is logged at level 2 and left out of the map.
        for(int i = 0; i < v.size(); i++){
            JetRptSubReport r = (JetRptSubReport)v.get(i);
            JSubReportEngine subRe = null;
            try{
                subRe = re.getSubReportEngine(r);
            }catch(JRSubReportMissedException ex){
                JRLog.error(2, ex);
            }
            if(subRe != null){
                ht.put(r, subRe);
            }
        }
        // The component itself is always the first target.
        Vector vForSet = new Vector();
        vForSet.add(obj);
        // Only sub reports inside the styled component are considered.
        Vector vTemp = this.collectSubReports(obj);
        for(int i = 0; i < vTemp.size(); i++){
            JetRptSubReport r = (JetRptSubReport)vTemp.get(i);
            // A sub report is styled only when the engine map holds it, so the same object
            // instance must appear in both collections.
            if(ht.containsKey(r)){
                JSubReportEngine subReportEngine = (JSubReportEngine)ht.get(r);

                vForSet.add(subReportEngine.getReport());
     			// Nested engines are added as they are, after their parent sub report's report.
     			JSubReportEngine[] subEngines = subReportEngine.getReportViewCenter().getAllSubReportEngine();
                for(int j = 0; j < subEngines.length; j++){
                	vForSet.add(subEngines[j]);
                }
            }
        }
        // is_url falls back to false, like the style flags above.
        Vector retVector = editPropertyService.setCSSAndApply(actionManager, currentReport, rptView, vForSet.toArray(new Object[0]), styleName, Tools.parseBoolean(isURL,false),bStyleInherit,bReplaceCurrentStyle,viewCenter);

        JRptSetEngine rptSetEngine = viewCenter.getRptCenter().getRptSetCenter().getRptSetEngine();
        viewCenter.getReportViewEngine();
        while(rptSetEngine instanceof JSubRptSetEngine){
            rptSetEngine = ((JSubRptSetEngine)rptSetEngine).getParentEngine().getRptSetEngine();
        }
        return retVector;
    }

    /**
     * Inserts a new tabular into parent_container at (x, y) pixels, with optional width and
     * height. The tabular is created, styled, sized and inserted before the page end when one
     * exists. Its data set binding is decided before the insert and applied to the new tabular
     * after it.
     */
    private Vector insertTabula() throws JRScheduleException {

        String parentContainer = (String) actionProperties.get("parent_container");

        String col = (String) actionProperties.get("col_num");
        String row = (String) actionProperties.get("row_num");
        String x = (String) actionProperties.get("x");
        String y = (String) actionProperties.get("y");
        String blName = (String) actionProperties.get("bl_name");
        String styleName = (String)actionProperties.get("style_name");
        String isURL = (String)actionProperties.get("is_url");
        IExpressionInfo preExpressionInfo = (IExpressionInfo) actionProperties.get("pre_expression");
        String widthStr = (String) actionProperties.get("width"), heightStr = (String) actionProperties
                .get("height");

        JetRptObject parentContainerDataContainer;
        parentContainerDataContainer = (JetRptObject) oriReportView.nameToObject(parentContainer);
        // Any object that is not a data container gives 250004 with its name.
        if (!(parentContainerDataContainer instanceof JetRptDataContainer))
            throw new JRSInvalidParameterException(250004, new String[] { parentContainer },
                    null);

        // The parent's dataset is read before getDataSetForBL runs, and both are passed to
        // needsRebind.
        DataSet dataSet = ReportTools.getDataSet(parentContainerDataContainer);

        // A null result, with no or an unchanged bl_name, leaves the new tabular inheriting.
        DataSet tabularDataSet = getDataSetForBL(viewCenter,parentContainerDataContainer,blName,preExpressionInfo);

        // col_num is parsed into r and row_num into c, and createTabula receives r then c.
        int r = Integer.parseInt(col);
        int c = Integer.parseInt(row);
        int xx = Integer.parseInt(x);
        int yy = Integer.parseInt(y);

        // The third argument is null; the tabular is created before the CSS is applied.
        JetRptTabular tabular = (JetRptTabular) createObjectService.createTabula(r, c, null);
        Vector vector = new Vector();
		vector.add(tabular);
        boolean bIsURL = Tools.parseBoolean(isURL,false);
        // The style is applied before insertion, with only the new tabular in the list.
        editPropertyService.applyCSS(null, null, vector,styleName, bIsURL, viewCenter);
        JetRptPageEnd subReportEnd = findPageEnd(parentContainerDataContainer);
        // index stays -1 when findPageEnd returns null. Otherwise it is the page end's position
        // among its parent's children and is passed as the insert index.
        int index = -1;
        if (subReportEnd != null)
            index = subReportEnd.getIndexInChildren();

        // An absent width or height gives 0, which is converted and set as the total size.
        int w = (widthStr == null ? 0 : Integer.parseInt(widthStr));
        int h = (heightStr == null ? 0 : Integer.parseInt(heightStr));

        TabularLogic tabularLogic = ObjectLogicFactory.getTabularLogic();
        // Pixel sizes are converted to units before the tabular logic sets them.
        tabularLogic.setTotalWidth(tabular, Unit.convertPixelToUnit(w));
        tabularLogic.setTotalHeight(tabular, Unit.convertPixelToUnit(h));

        // The decision compares the parent's data set with the business view's data set, because
        // the new tabular has no binding yet.
        boolean isShareDs = needsRebind(parentContainerDataContainer,dataSet,tabularDataSet);

        // index is -1 without a page end, otherwise the page end's position, so the tabular is
        // placed before it.
        Vector retVector = insertObjectService.insertTabula(actionManager, currentReport, parentContainerDataContainer,
        		tabular, index, Unit.convertPixelToUnit(xx), Unit.convertPixelToUnit(yy),viewCenter);

        // Bound after the insert, directly on the new tabular.
        rebindDataSet(tabular, tabularDataSet, isShareDs);

        return retVector;
    }

    /**
     * Inserts a crosstab built from crosstab_infomation into parent_container at (x, y), before
     * the page end if there is one. The binding decision is taken before the insert and applied to
     * the new crosstab after it. No style sheet is applied.
     */
    private Vector insertCrosstable() throws JRScheduleException {
        String parentContainer = (String) actionProperties.get("parent_container");
        String x = (String) actionProperties.get("x");
        String y = (String) actionProperties.get("y");
        String blName = (String) actionProperties.get("bl_name");
        CrosstableInfo crossTabInfo = (CrosstableInfo) actionProperties.get("crosstab_infomation");
        IExpressionInfo preExpressionInfo = (IExpressionInfo) actionProperties.get("pre_expression");

        JetRptObject parentContainerDataContainer;
        parentContainerDataContainer = (JetRptObject) oriReportView.nameToObject(parentContainer);
        if (!(parentContainerDataContainer instanceof JetRptDataContainer))
            throw new JRSInvalidParameterException(250004, new String[] { parentContainer },
                    null);

        // Read before getDataSetForBL, because needsRebind compares this with the business view's
        // set.
        DataSet dataSet = ReportTools.getDataSet(parentContainerDataContainer);

        // Null when bl_name is absent or matches, and then the crosstab keeps inheriting.
        DataSet ctabularDataSet = getDataSetForBL(viewCenter,parentContainerDataContainer,blName,preExpressionInfo);

        int xx = Integer.parseInt(x);
        int yy = Integer.parseInt(y);

        // The builder's action returns the new crosstab as its first element.
        Vector response2 = new CreateCrossTabActionBuilder(crossTabInfo).build().doAction();
        JetRptCTCrossTab crossTab = (JetRptCTCrossTab) response2.elementAt(0);

        JetRptPageEnd subReportEnd = findPageEnd(parentContainerDataContainer);
        int index = -1;
        if (subReportEnd != null)
            index = subReportEnd.getIndexInChildren();

        // Taken before the insert, against the parent container.
        boolean isShareDs = needsRebind(parentContainerDataContainer,dataSet,ctabularDataSet);
        Vector retVector = insertObjectService.insertCrosstable(actionManager, currentReport, parentContainerDataContainer, crossTab, index,
            Unit.convertPixelToUnit(xx), Unit.convertPixelToUnit(yy),viewCenter);

        // Bound after the insert.
        rebindDataSet(crossTab, ctabularDataSet, isShareDs);

        return retVector;
    }

    /**
     * Resizes a chart platform and its children to width and height given in units. Each child's
     * size is multiplied by the ratio of the new platform size to the current one: a platform 1000
     * units wide set to 1500 gives 1.5, so a 200-unit child becomes 300. Negative ratios are made
     * positive.
     */
    private void scaleChart(JetRptChartPlatform chartPlatform, int width, int height) {
        Vector children = chartPlatform.getChildren();
        // Current platform sizes must be non-zero for the ratios.
        double xPercent = width / (double) chartPlatform.width.getUnit();
        double yPercent = height / (double) chartPlatform.height.getUnit();
        JetObject next = null;
        // Every child is cast to JRObjectTemplate, so the platform must hold only templates.
        for (int i = 0; i < children.size(); i++) {
            JRObjectTemplate object = (JRObjectTemplate) children.get(i);
            int newWidth = object.width.getUnit();
            int newHeight = object.height.getUnit();
            // A ratio of exactly 1 keeps the child's size.
            if (xPercent != 1 && children.get(i) instanceof JRObjectTemplate) {
                newWidth = (int) (xPercent < 0 ? object.width.getUnit() * -xPercent : object.width.getUnit() * xPercent);
            }

            if (yPercent != 1 && children.get(i) instanceof JRObjectTemplate) {
                newHeight = (int) (yPercent < 0 ? object.height.getUnit() * -yPercent
                        : object.height.getUnit() * yPercent);
            }
            // resize takes pixels, so the unit sizes are converted back.
            object.resize(Unit.convertUnitToPixel(newWidth), Unit.convertUnitToPixel(newHeight));
        }

        // The platform is resized last, after its children were scaled against its old size.
        chartPlatform.resize(Unit.convertUnitToPixel(width), Unit.convertUnitToPixel(height));
    }

    /**
     * Inserts a new chart built from chart_infomation into parent_container at (x, y). In order:
     * resolve the data sets and decide the rebind, create the chart, set the group infos, reset
     * the paper, apply CSS unless style_inherit is true, scale when both sizes are given, bind,
     * place the chart level with the parent, then insert before the page end. The insert's result
     * is returned.
     */
    private Vector insertChart() throws JRScheduleException {
        String parentContainer = (String) actionProperties.get("parent_container");

        String x = (String) actionProperties.get("x");
        String y = (String) actionProperties.get("y");
        String widthString = (String) actionProperties.get("width");
        String heightString = (String) actionProperties.get("height");

        String blName = (String) actionProperties.get("bl_name");
        ChartDefinition chartInformation = (ChartDefinition) actionProperties.get("chart_infomation");
        GroupInfo chartCategoryGroupInfo = (GroupInfo) actionProperties.get("chart_category_group_info");
        GroupInfo chartSeriesGroupInfo = (GroupInfo) actionProperties.get("chart_series_group_info");
        String styleName = (String)actionProperties.get("style_name");
        String isURL = (String)actionProperties.get("is_url");
        String styleInherit = (String) actionProperties.get("style_inherit");
        boolean bStyleInherit = Tools.parseBoolean(styleInherit,false);
        IExpressionInfo preExpressionInfo = (IExpressionInfo) actionProperties.get("pre_expression");

        JetRptObject parentContainerDataContainer;
        parentContainerDataContainer = (JetRptObject) oriReportView.nameToObject(parentContainer);
        if (!(parentContainerDataContainer instanceof JetRptDataContainer))
            throw new JRSInvalidParameterException(250004, new String[] { parentContainer },
                    null);

        DataSet dataSet = ReportTools.getDataSet(parentContainerDataContainer);

        // Unlike the tabular and crosstab inserts, binding happens before the insert.
        DataSet chartDataSet = getDataSetForBL(viewCenter,parentContainerDataContainer,blName,preExpressionInfo);

        // Taken before the chart exists, against the parent container.
        boolean isShareDs = needsRebind(parentContainerDataContainer,dataSet,chartDataSet);

        int xx = Integer.parseInt(x);
        int yy = Integer.parseInt(y);
        // -1 is kept only when a size is absent. scaleChart is called only when both sizes are
        // present, so -1 never reaches it.
        int w = -1, h = -1;
        if (widthString != null)
            w = Integer.parseInt(widthString);
        if (heightString != null)
            h = Integer.parseInt(heightString);

        // The builder's action yields the chart platform as its first element.
        Vector response2 = new CreateChartActionBuilder(chartInformation).build().doAction();
        JetRptChartPlatform chart = (JetRptChartPlatform) response2.elementAt(0);

        // Group infos are set only when sent, so the definition's own groups stay otherwise.
        if (chartCategoryGroupInfo != null) {
            chart.setCagegoryGroupInfo(chartCategoryGroupInfo);
        }
        if (chartSeriesGroupInfo != null) {
            chart.setSeriesGroupInfo(chartSeriesGroupInfo);
        }

        // The paper is reset after the group infos are set and before styling.
        chart.getPaper().resetDefault(chart);

        Vector vector = new Vector();
		vector.add(chart);
        boolean bIsURL = Tools.parseBoolean(isURL,false);
        // parseBoolean falls back to false, so styles are applied unless style_inherit parses as
        // true.
        if(!bStyleInherit){
	        editPropertyService.applyCSS(null, null, vector,styleName, bIsURL, viewCenter);
        }
        JetRptPageEnd subReportEnd = findPageEnd(parentContainerDataContainer);
        int index = -1;
        if (subReportEnd != null)
            index = subReportEnd.getIndexInChildren();

        // One size alone does nothing; both are needed to scale.
        if ((widthString != null) && (heightString != null)) {
            scaleChart(chart, Unit.convertPixelToUnit(w), Unit.convertPixelToUnit(h));
        }

        // The chart is bound before it is inserted into the view.
        rebindDataSet(chart, chartDataSet, isShareDs);

        // Called after binding, with the parent container as reference.
        ObjectLogicFactory.getChartComponentLogic().setSameLevel(chart, parentContainerDataContainer);

        // x and y are converted from pixels to units for the insert.
        return insertObjectService.insertChart(actionManager, currentReport, parentContainerDataContainer, chart, index, Unit
                .convertPixelToUnit(xx), Unit.convertPixelToUnit(yy),viewCenter);
    }

    /**
     * First page end among the container's direct children, or null. Insert handlers place new
     * objects at its index.
     */
    private JetRptPageEnd findPageEnd(JetRptObject container){
        Vector cons = container.getChildren();
        for(int i=0; i<cons.size();i++){
            Object o = cons.elementAt(i);
            if(o instanceof JetRptPageEnd)
                return (JetRptPageEnd)o;
        }
        return null;
    }

    /**
     * Finds the business view whose "database.query.view" name equals drillPath by scanning every
     * database and queriable in the report set engine's universe. Queriables without a business
     * view are skipped. Returns the first match or null.
     */
    private JBusinessLogic findBusinessLogic(String drillPath){
        JetUUniverse universe = viewCenter.getRptCenter().getRptSetCenter().getRptSetEngine().getUniverse();
        // Databases are scanned in getAllDatabaseNames order, so the first matching name wins.
        Vector databaseNames = universe.getAllDatabaseNames();
        for(int i=0; i<databaseNames.size();i++){
            String dbname = (String)databaseNames.elementAt(i);
            Vector queries = universe.getQueriables(dbname);
            for(int j=0;j<queries.size();j++){
                JetUQueriable query = (JetUQueriable)queries.elementAt(j);
                Object join = null;
                // Only queriables with a business view can match.
                JBusinessLogic bl = ObjectLogicFactory.getDataSetLogic().getBusinessLogic(query);
                String blName = "";
                if(bl==null)
                    continue;
                // The same builder as matchesDhtmlView, so a name that passes that check also
                // resolves here.
                String curPath = qualifiedName(dbname,ObjectLogicFactory.getDataSetLogic().getQueryName(query),bl.getName());
                if(curPath.equals(drillPath)){
                    return bl;
                }
            }
        }
        return null;
    }

    /**
     * Dot-joined name. StringBuffer.append writes a null part as "null", so an absent query name
     * gives "D.null.B".
     */
    private String qualifiedName(String db, String query, String bl){
        return (new StringBuffer()).append(db).append(".").append(query).append(".").append(bl).toString();
    }

    /**
     * Inserts a new section object built from sectionobject_infomation into parent_container at
     * (x, y), before the page end. Unlike the other inserts, the business view's data set is
     * resolved after insertion and bound to the section whenever it is non-null, without
     * consulting needsRebind.
     */
    private Vector insertSectionObject() throws JRScheduleException {
        String containerName = (String) actionProperties.get("parent_container");
        String xStr = (String) actionProperties.get("x");
        String yStr = (String) actionProperties.get("y");
        String blName = (String) actionProperties.get("bl_name");
        SectionObjectInfo soi = (SectionObjectInfo) actionProperties.get("sectionobject_infomation");
        IExpressionInfo cond = ( IExpressionInfo ) actionProperties.get("pre_expression");
        JetRptObject container = (JetRptObject)oriReportView.nameToObject(containerName);
        if (!(container instanceof JetRptDataContainer))
            throw new JRSInvalidParameterException(250004, new String[]{containerName}, null);
        int x = Integer.parseInt(xStr);
        int y = Integer.parseInt(yStr);
        // The builder's action yields the section as its first element.
        JetRptSectionObject sectionObject = (JetRptSectionObject) (new CreateSectionObjActionBuilder(soi)).build().doAction().elementAt(0);
        // The page end's index places the section before it; otherwise -1 is passed.
        JetRptPageEnd pageEnd= this.findPageEnd(container);
        int pageEndIndex = -1;
        if(pageEnd!=null)
            pageEndIndex = pageEnd.getIndexInChildren();
        Vector actionVec = insertObjectService.insertSectionObject(actionManager, currentReport, container, sectionObject,pageEndIndex, Unit.convertPixelToUnit(x), Unit.convertPixelToUnit(y), viewCenter);
        // The container's data set is not compared here; any non-null result is bound.
        DataSet dataSet=this.getDataSetForBL(viewCenter,container, blName, cond);
        if(dataSet!= null){
            sectionObject.dataSet.set(dataSet.getName());
            sectionObject.dataInherit.set(false);
        }
        return actionVec;
    }


    /**
     * Reformats the chart named by comp_name. The service receives each old and new pair:
     * properties, definition, category and series group infos, together with the style and URL
     * flag. Non-charts give 250004.
     */
    private Vector formatChartAction() throws JRScheduleException  {
        String compName = (String)actionProperties.get("comp_name");
        ChartDefinition chartDef = (ChartDefinition)actionProperties.get("chart_infomation");
        Object properties = actionProperties.get("properties");
        GroupInfo categoryGroupInfo = (GroupInfo)actionProperties.get("chart_category_group_info");
        GroupInfo seriesGroupInfo = (GroupInfo)actionProperties.get("chart_series_group_info");
        String styleName = (String)actionProperties.get("style_name");
        String isURL=(String)actionProperties.get("is_url");

        JetRptObject component = (JetRptObject)oriReportView.nameToObject(compName);
        if (!(component instanceof JetRptChartPlatform))
            throw new JRSInvalidParameterException(250004, new String[]{compName}, null);

        boolean isURLBoolean= Tools.parseBoolean(isURL,false);
        // The chart's current properties, passed as the old value.
        ChartPlatformProperties properties1 = ((JetRptChartPlatform)component).getChartPlatformProperties();
        // With no properties sent, the current ones are used as both old and new values.
        if(properties==null)
            properties=properties1;
        // Current definition and group infos are read from the chart and paired with the request's
        // values.
        Vector actionVec = editObjectService.formatChart(actionManager,currentReport, component, properties1, properties, ((JetRptChartPlatform)component).getDefinition(), chartDef,
                ((JetRptChartPlatform)component).getCategoryGropInfo(), categoryGroupInfo, ((JetRptChartPlatform)component).getSeriesGropInfo(), seriesGroupInfo, styleName,isURLBoolean, viewCenter);
        return actionVec;
    }

    /**
     * Runs the operation and builds the result. In order: reset drillValues, resolve the center,
     * back up and clear data set centers, snapshot the view, run the handler, optionally dump the
     * template, then either re-run the engine and diff containers or list data sets to refresh.
     * Finally refresh data set centers, compare them with the backups, report added data sets and,
     * for drill operations, regenerate drill paths.
     */
    public ActionRst execute() throws ConditionException,JRScheduleException,ActionException {
        // Read once; it selects the handler and, at the end, whether drill paths are regenerated.
        int op = actionParameter.getOp();
        // start with an empty map of drill values, keyed by group depth
        if(drillValues==null)
            drillValues= new Hashtable();
        else
            drillValues.clear();

        String engineKeyWord = actionParameter.getEngineKeyWord();
        String rptName = actionParameter.getRptName();
        String viewName = actionParameter.getViewName();
        // Resolves the named view again here, independently of initContext.
        ReportViewCenter actionCenter = reportSetCenter.getReportViewCenter(rptName, viewName);
        ReportViewCenter center = null;
        // An invalid engine keyword prints a stack trace and leaves center null.
        try {
            JReportEngine engine = actionCenter.getRptViewEngine(engineKeyWord);
            center = engine.getReportViewCenter();
        }
        catch (JRSInvalidParameterException e){
            e.printStackTrace();
        }
        // ops 0 and 1 work on the currently active view
        if(op==0 || op==1){
            // Undo and redo use the manager's current view center instead of the engine's.
            center = actionCenter.getActionManager().getCurrentRVC();
        }
        // Backups, clearing and refreshes below all use this report set center.
        ReportSetCenter rptSetCenter= center.getRptCenter().getRptSetCenter();
        // Backed up before the clear, so refresh flags and mapping names are recorded before the
        // centers are emptied.
        HashMap dataSetInfoTable = this.backupDataSetInfos(rptSetCenter);
        // Clears through the center reached by the parameter's engine keyword.
        this.clearDataSetCenters(actionParameter);
        // Deep copy and clone of the view as it is before the action; collectContainerChanges
        // diffs them against the live view afterwards.
        JetRptReport report = ObjectLogicFactory.getReportLogic().deepDupReportWithName(center.getOriReportView());
        // The data container tree is cloned so container names can be looked up as they were
        // before the action.
        DataContainerNode dataContainerRoot =  center.getRootDataContainer().cloneIt();
        // The initial view is generated only once, before the first action that finds none.
        if(center.getInitialView()==null)
            center.generateInitialView();
        Vector actionVec = null;
        // Each handler returns the Vector that the post-processing below classifies.
        switch (op) {
            case 0: {
                actionVec = this.undo();
                break;
            }
            case 1: {
                actionVec = this.redo();
                break;
            }
            // Four codes share one filter handler, which receives the filter expression as sent.
            case 9:
            case 10:
            case 47:
            case 48: {
                actionVec = this.setDataContainerFilter();
                break;
            }
            case 11: {
                actionVec = this.editObjectsAndRenderProperties();
                break;
            }
            case 22: {
                actionVec = this.pivotCT();
                break;
            }
            case 23: {
                actionVec = this.moveCTDimensions();
                break;
            }
            case 24: {
                actionVec = this.insertCTAggregations();
                break;
            }
            case 25: {
                actionVec = this.insertCTRowsOrColumns();
                break;
            }
            case 26: {
                actionVec = this.insertTableGroup();
                break;
            }
            case 27: {
                actionVec = this.insertGroupPanel();
                break;
            }
            case 31:
            case 32:
            case 33: {
                actionVec = this.drillWithoutValues();
                break;
            }
            case 34:
            case 35:
            case 36: {
                actionVec = this.executeDrill();
                break;
            }
            case 37:
            case 38:
            case 39: {
                actionVec = this.drillOnAvailableValues();
                break;
            }
            case 40:
            case 41:
            case 42: {
                actionVec = this.drillThroughToDetail();
                break;
            }
            case 43: {
                actionVec = this.resetGoTo();
                break;
            }
            case 50: {
                actionVec = this.pivotGroups();
                break;
            }
            case 51: {
                actionVec = this.pivotTableGroups();
                break;
            }
            case 52: {
                actionVec = this.moveTableColumns();
                break;
            }
            case 53: {
                actionVec = this.mergeTabulaCells();
                break;
            }
            case 54: {
                actionVec = this.splitTabulaCell();
                break;
            }
            case 55: {
                actionVec = this.mergeTableCells();
                break;
            }
            case 56: {
                actionVec = this.moveObjects();
                break;
            }
            case 57: {
                actionVec = this.resizeObjects();
                break;
            }
            case 58: {
                actionVec = this.resizeTableColumnOrRow();
                break;
            }
            case 61: {
                actionVec = this.removeCTAggregations();
                break;
            }
            case 62: {
                actionVec = this.removeCTRowsOrColumns();
                break;
            }
            case 63: {
                actionVec = this.removeTableGroup();
                break;
            }
            case 64: {
                actionVec = this.removeGroupPanel();
                break;
            }
            case 65: {
                actionVec = this.applyGroupSettings();
                break;
            }
            case 66: {
                actionVec = this.applySortSettings();
                break;
            }
            case 67: {
                actionVec = this.sortCTHeaders();
                break;
            }
            case 68: {
                actionVec = this.setCurrentBlockIndex();
                break;
            }
            case 69: {
                actionVec = this.applyTableSortSettings();
                break;
            }
            case 70: {
                actionVec = this.applySelectSettings();
                break;
            }
            case 71: {
                actionVec = this.applyTableSelectSettings();
                break;
            }
            case 72: {
                actionVec = this.applyGroupSelectSettings();
                break;
            }
            case 73: {
                actionVec = this.insertDBFields();
                break;
            }
            case 74: {
                actionVec = this.removeFields();
                break;
            }
            case 75: {
                actionVec = this.insertTableColumnsWithData();
                break;
            }
            case 76: {
                actionVec = this.removeTableColumns();
                break;
            }
            case 77: {
                actionVec = this.setDisplayName();
                break;
            }
            case 78: {
                actionVec = this.goTo();
                break;
            }
            case 79: {
                actionVec = this.goUp();
                break;
            }
            case 80: {
                actionVec = this.goDown();
                break;
            }
            case 81: {
                actionVec = this.gotoDetail();
                break;
            }
            case 82: {
                actionVec = this.setBrowserSort();
                break;
            }
            case 83: {
                actionVec = this.setBrowserSortByOther();
                break;
            }
            case 84: {
                actionVec = this.setBrowserFilter();
                break;
            }
            case 85: {
                actionVec = this.goToTop();
                break;
            }
            case 87: {
                actionVec = this.linkToDetail();
                break;
            }
            case 88: {
                actionVec = this.setCSSAndApply();
                break;
            }
            case 89: {
                actionVec = this.toggleTableHorizontal();
                break;
            }
            case 90: {
                actionVec = this.convertToChart();
                break;
            }
            case 91: {
                actionVec = this.convertToCrosstable();
                break;
            }
            case 92: {
                actionVec = this.insertTable();
                break;
            }
            case 93: {
                actionVec = this.insertTabula();
                break;
            }
            case 94: {
                actionVec = this.insertCrosstable();
                break;
            }
            case 95: {
                actionVec = this.insertChart();
                break;
            }
            case 96: {
                actionVec = this.insertSectionObject();
                break;
            }
            case 97: {
                actionVec = this.formatChartAction();
                break;
            }
            case 98: {
                actionVec = this.fillTableColumn();
                break;
            }
            case 99: {
                actionVec = this.removeObjects();
                break;
            }
            case 100: {
                actionVec = this.showTableColumn();
                break;
            }
            case 101: {
                actionVec = this.hideTableColumn();
                break;
            }
            case 102: {
                actionVec = this.drillGroupWithFilter();
                break;
            }
            case 103: {
                actionVec = this.setDataSetPreFilter();
                break;
            }
            case 104: {
                actionVec = this.insertDisplayFields();
                break;
            }
            case 105: {
                actionVec = this.insertPicture();
                break;
            }
            // Unknown codes clean up the snapshot copy and throw 250020 with the code.
            default: {
                // The deep copy would otherwise stay allocated.
                report.clearReport();
                throw new JRSInvalidParameterException(250020, new Object[]{new Integer(op)}, null);
            }
        }
        // Debug dump of the report set as XML, enabled by the system property saveTemplate set to
        // "true".
        if(System.getProperty("saveTemplate")!=null && System.getProperty("saveTemplate").equals("true")){
            try {
                // File name is temporaryPath + "reportset" + counter + ".rpt", for example
                // reportset3.rpt.
                String filePath=(new StringBuffer()).append(Env.temporaryPath).append("reportset").append(aggFunc).append(".rpt").toString();
                ReportTools.saveToXml(reportSet, filePath);
            } catch (Exception e) {
                JRLog.error(2,e.getMessage(),e);
            }
            // Counted after saving, so the first file is reportset0.
            aggFunc++;
            int num = 10;
            // templateNum sets the cycle length; an unparsable value keeps 10.
            if(System.getProperty("templateNum")!=null){
                String numStr = System.getProperty("templateNum");
                try{
                    num = Integer.parseInt(numStr);
                }
                catch(Exception e){}

            }
            // Resetting at each multiple of num makes the files cycle, 0 to num−1.
            if(aggFunc%num==0)
                aggFunc=0;
        }
        // The clone is shallow (Hashtable.clone), taken after the action so the result carries the
        // mapping fields as they are now.
        Hashtable tables = center.getMappingFields();
        if(tables!=null){
            tables = (Hashtable)tables.clone();
        }
        JRLog.trace(6,(new StringBuffer()).append("after do action on template, return: ").append(actionVec).toString());
        ActionRst actionEngines = null;

        // A result without any JetRptDataSet means the template changed; one data set anywhere
        // switches to data set handling.
        if(hasNoDataSet(actionVec)){
            JRLog.trace(6, "do action on template.");
            try{
                // Template changes need the engine to re-run against the new view before
                // containers are diffed.
                this.reinitEngineWithoutBrowseInfo(center);
            }
            catch (JRScheduleException e){
                // Clears the snapshot copy before rethrowing.
                report.clearReport();
                throw e;
            }
            // Parameters are refreshed after the re-run and before diffing.
            center.getReportViewEngine().getRptSetEngine().refreshParameter(center.getParameters());
            // Diffs the snapshot against the live view to name added, modified, removed and
            // new-data containers.
            actionEngines = collectContainerChanges(actionVec, report, dataContainerRoot, center);
        }
        else{
            JRLog.trace(6, "do action on data set.");

            // Parameters used by the returned data sets are recorded on their infos.
            this.recordDataSetParameters(actionVec,rptSetCenter);
            // Data set results only list those sets for a raw data refresh.
            actionEngines = collectRawDataRefreshes(actionVec, dataContainerRoot);
        }
        // Both paths give the result the snapshot view and the mapping fields.
        actionEngines.setOriView(report);
        actionEngines.setMappingFields(tables);
        // Every view engine's data set center is refreshed before comparing against the backups.
        Vector engines = rptSetCenter.getRptSetEngine().getAllReportViewEngines();
        for(int i=0;i<engines.size();i++){
            JReportEngine engine = (JReportEngine)engines.elementAt(i);
            rptSetCenter.refreshDataSetCenter(engine.getReportViewCenter());
        }
        // Each backed-up data set is compared: changed raw data marks it for a raw refresh and
        // skips the cube check. Otherwise its query flags are restored, then changed cubes mark a
        // cube refresh, or the cube flags are restored.
        Iterator it = dataSetInfoTable.keySet().iterator();
        while(it.hasNext()){
            String dataSetName = (String)it.next();
            BackupDataSetInfo obs = (BackupDataSetInfo)dataSetInfoTable.get(dataSetName);
            DataSetCenter ds = rptSetCenter.getDataSetCenter(dataSetName);
            ds.refresh(rptSetCenter.getRptSetEngine().getUniverse());
            // Raw data equality covers mapping names, paging limits, source, query and catalog.
            if(!obs.isRawDataEqual(ds)){
                actionEngines.addDataSetNamesToRefreshRawData(dataSetName);
                continue;
            }
            else{
                // Restoring the pre-action flags undoes the effect of clearDataSetCenters on an
                // unchanged set.
                ds.setNeedInitQuery(obs.isNeedInitQuery());
                ds.setNeedRefresh(obs.isNeedRefresh());
            }
            // Cubes are compared only when raw data matched.
            if(!obs.isCubeModelEqual(ds)){
                actionEngines.addDataSetNamesToRefreshCube(dataSetName);
                continue;
            }
            else{
                // Cube query flags are restored only when the cube is unchanged too.
                ds.setNeedInitCubeQuery(obs.isNeedInitCubeQuery());
                ds.setNeedRefreshCube(obs.isNeedRefreshCube());
            }

        }
        // data sets that were not there before the action are reported as added
        String[] datasets = rptSetCenter.getDataSetNames();
        // Names not in the backup appeared during the action.
        if(datasets!=null){
            Vector dss = new Vector();
            // Each new data set object is collected so its parameters can be recorded below.
            for(int i=0;i<datasets.length;i++){
                if(!dataSetInfoTable.containsKey(datasets[i])){
                    dss.addElement(rptSetCenter.getRptSet().nameToObject(datasets[i]));
                    actionEngines.addDataSetNamesToAdd(datasets[i]);
                }
            }
            // Parameters are recorded only when something was added.
            if(!dss.isEmpty())
                recordDataSetParameters(dss,rptSetCenter);

        }
        // Drill, go-to and group insert, remove and pivot codes regenerate drill paths. 85, 87 and
        // 43 are not listed.
        if(op==78 || op==80 || op==79 || op==81 || op==39 || op==38 || op==36 || op==35 || op==33
                || op==32 || op==27 || op==26 || op==64 || op==63 || op==50 || op==51 || op==102
        )
        {
            this.updateDrillPathInfo(actionEngines,op,this.drillValues);
        }
        return actionEngines;
    }

    /**
     * Added and modified containers get their drill path info regenerated using the drill values
     * map, keyed by group depth; removed ones have it dropped. A null name array is skipped.
     */
    private void updateDrillPathInfo(ActionRst actionEngines, int op, Map drillValues) throws JRScheduleException {
        // Drill paths are generated on the executor's viewCenter chosen in initContext, not the
        // center execute resolved.
        String[] added = actionEngines.getDataContainerNamesToAdd();
        String[] modified = actionEngines.getDataContainerNamesToModify();
        String[] removed = actionEngines.getDataContainerNamesToRemove();
        for(int i=0;added!=null && i<added.length;i++)
        {
            viewCenter.generateDrillPathInfo(added[i],op,drillValues);
        }
        for(int i=0;modified!=null && i<modified.length;i++)
        {
            viewCenter.generateDrillPathInfo(modified[i],op,drillValues);
        }
        for(int i=0;removed!=null && i<removed.length;i++){
            viewCenter.removeDrillPathInfo(removed[i]);
        }
    }

    /**
     * True for a null result or one without any JetRptDataSet. A single data set anywhere in the
     * vector gives false.
     */
    private boolean hasNoDataSet(Vector actionVec) {
        if(actionVec==null)
            return true;
        // Elements of other types are ignored; only data sets matter.
        for(int i=0;i<actionVec.size();i++){
            Object o = actionVec.elementAt(i);
            if(o instanceof JetRptDataSet){
                return false;
            }
        }
        return true;
    }

    /**
     * For each JetObject in the result, finds the top-level container holding it before the action
     * (snapshot view and cloned tree) and after (live view and tree), and files container names as
     * added, modified, removed or needing new data.
     */
    private ActionRst collectContainerChanges(Vector actionVec, JetRptReport report, DataContainerNode oriDCRootNode, ReportViewCenter center) throws JRScheduleException {
        ActionRst actionRst = new ActionRst();
        actionRst.setOriDCRootNode(oriDCRootNode);
        if(actionVec!=null){
            for(int i =0;i<actionVec.size();i++){
                Object o = actionVec.elementAt(i);
                // Nulls and non-JetObject entries are skipped.
                if(o==null||!(o instanceof JetObject))
                    continue;
                String name = ((JetObject)o).getInstName();
                // Looked up in the snapshot view and cloned tree.
                String oldDCName = this.findDataContainerName(name, report, oriDCRootNode);
                // Looked up in the live view and tree.
                String newDCName = this.findDataContainerName(name, center.getOriReportView(), center.getRootDataContainer());
                // No old container: a new one is reported as added unless the snapshot already had
                // that name, in which case it is modified.
                if(oldDCName==null){
                    if(newDCName!=null){
                        // A container that existed but did not hold this object counts as
                        // modified.
                        if(this.findDataContainerName(newDCName, report, oriDCRootNode)==null)
                            actionRst.addDataContainerNamesToAdd(newDCName);
                        else
                            actionRst.addDataContainerNamesToModify(newDCName);
                    }
                }
                else{
                    // The object left its container: the old container is modified if it still
                    // exists, else removed.
                    if(newDCName==null){
                        // containDataContainer tells whether the old container survived the
                        // action.
                        if(center.containDataContainer(oldDCName))
                            actionRst.addDataContainerNamesToModify(oldDCName);
                        else
                            actionRst.addDataContainerNamesToRemove(oldDCName);
                    }
                    else{
                        // Same container: its data set binding decides. Losing it removes, gaining
                        // it adds, a different name means new data, the same name means modified.
                        if(oldDCName.equals(newDCName)){
                            JetRptObject oldObject = (JetRptObject)report.nameToObject(oldDCName);
                            JetRptObject newObject = (JetRptObject)center.getOriReportView().nameToObject(newDCName);
                            DataSet oldDS = ReportTools.getDataSet(oldObject);
                            DataSet newDS = ReportTools.getDataSet(newObject);
                            // Data sets are compared by name, so an edited set under the same name
                            // counts as a modification.
                            if(oldDS!=null && newDS==null)
                                actionRst.addDataContainerNamesToRemove(newDCName);
                            else if(oldDS==null && newDS!=null)
                                actionRst.addDataContainerNamesToAdd(newDCName);
                            else if(oldDS!=null && newDS!=null){
                                // For example, a crosstab moved from data set A to data set B is
                                // reported for new data.
                                if(!oldDS.getName().equals(newDS.getName()))
                                    actionRst.addDataContainerNamesToNewData(newDCName);
                                else
                                    actionRst.addDataContainerNamesToModify(newDCName);
                            }
                        }
                        else{
                            // The object moved between containers: the new one is modified, and
                            // the old one is modified or removed.
                            actionRst.addDataContainerNamesToModify(newDCName);
                            if(center.containDataContainer(oldDCName))
                                actionRst.addDataContainerNamesToModify(oldDCName);
                            else
                                actionRst.addDataContainerNamesToRemove(oldDCName);
                        }
                    }
                }
            }
        }

        return actionRst;
    }

    /**
     * Lists every JetRptDataSet in the result for a raw data refresh and carries the cloned
     * container tree. Other entries are traced at level 5 and skipped.
     */
    private ActionRst collectRawDataRefreshes(Vector actionVec, DataContainerNode oriDCRootNode) {
        ActionRst actionRst = new ActionRst();
        if(actionVec!=null){
            for(int i =0;i<actionVec.size();i++){
                // Every element is cast to JetObject, so the vector must hold only report objects.
                JetObject dataSet = (JetObject)actionVec.elementAt(i);
                if(!(dataSet instanceof JetRptDataSet)){
                    JRLog.trace(5,"action error: unknown object "+dataSet);
                    continue;
                }
                // Data sets are named by instance name.
                actionRst.addDataSetNamesToRefreshRawData(((JetRptDataSet)dataSet).getInstName());
            }
        }
        actionRst.setOriDCRootNode(oriDCRootNode);
        return actionRst;
    }

	/**
	 * Adds to each returned data set's info the parameter names the set uses that the info does
	 * not yet list. Data sets without an info are skipped, and other objects are traced.
	 */
	private void recordDataSetParameters(Vector resObjects, ReportSetCenter setCenter)
	{
		if(resObjects == null)
		{
			return;
		}
		for(int i=0; i<resObjects.size(); i++)
		{
			JetObject jetObj = (JetObject)resObjects.elementAt(i);

			if(jetObj instanceof JetRptDataSet)
			{
				JetRptDataSet dataset = (JetRptDataSet)jetObj;
				// The info is keyed by the data set's instance name in the given set center.
				DataSetInfo dsInfo = setCenter.getDataSetInfo(dataset.getInstName());
				if (dsInfo == null)
				{
					continue;
				}
				// Null or empty lists add nothing.
				Vector names  = ObjectLogicFactory.getDataSetLogic().getParameterNamesInDataset(dataset);
				if(names != null && !names.isEmpty())
				{
					//store parameters
					for(int m=0; m<names.size(); m++)
					{
						String name = (String)names.elementAt(m);
						// The check keeps the info's list free of duplicates.
						if (!dsInfo.containsUsedParameter(name))
							dsInfo.addUsedParameter(name);
					}
				}
			}
			else
			{
				JRLog.trace(5, "action error: unknown object "+jetObj);
			}
		}
	}

	//util functions
	private String findDataContainerName(String objName, JetRptReport rpt, DataContainerNode dcNode)
	{
		//get field
		JetRptObject tmp = (JetRptObject)rpt.nameToObject(objName);
		// A name missing from this report gives null.
		if (tmp == null)
		{
			return null;
		}
		String blName = null;
		//loop up container
		while (true)
		{
			// The container lookup includes the object's own containers; no container ends with
			// null.
			JetRptDataContainer cont = ReportTools.getDataContainer(tmp, true);
			if (cont == null)
			{
				return null;
			}
			// Inner containers are skipped by jumping to the top-level one.
			JetRptDataContainer topContainer = findTopLevelContainer(cont);
			if (topContainer == null)
			{
				return null;
			}			
			blName = topContainer.getInstName();
			// The first top-level container that the tree knows wins. A table inside a section not
			// listed in the tree, for example, falls through to the section.
			if(dcNode.contains(blName))
			{
				return blName;
			}			
			// The climb continues above an unlisted container; the report root ends it.
			tmp = (JetRptObject)topContainer.getParent();
			if(tmp == null)
				return null;
		}
	}

	//actions
	private Vector undo()
	{
		// Undo and redo go straight to the action manager; their result is post-processed like any
		// other action.
		return actionManager.undoAction();
	}

	private Vector redo()
	{
		// Redo returns the manager's result unchanged.
		return actionManager.redoAction();
	}

	/**
	 * Goes to one group value. The section or table above comp_name is found, the group panel for
	 * the last group index is located, and the last value is recorded under key 0, whatever the
	 * depth. Then the service runs with all indexes and values.
	 */
	private Vector goTo() throws ActionException, JRScheduleException
	{
		//get required params
		String objName	= (String)actionProperties.get("comp_name");
		// group_index and value must be non-empty, because their last entries are read.
		int[]	groupIdxs	= (int[])actionProperties.get("group_index");
		DbValue[]	dvals	= (DbValue[])actionProperties.get("value");
		JRLog.trace(6, "ActionExecutor.goTo()..., compName: "+objName+" groupIndexes: "+Tools.toString(groupIdxs)+" values: "+Tools.toString(dvals));
		JetObject jetObj = (JetRptObject)oriReportView.nameToObject(objName);
		//scope: walk up the parents
		if (!(jetObj instanceof JetRptSectionObject) && !(jetObj instanceof JetRptNewTable))
		{
			// The same climb as goUp: the loop stops at the first section or table, and jetObj
			// stays null without one.
			while (jetObj != null && !((jetObj = (JetObject)jetObj.getParent()) instanceof JetRptSectionObject
					|| jetObj instanceof JetRptNewTable))
			{
			}
		}
		//modify properties
		JetRptGroupPanel objPanel =	findGroupPanel((JetRptDataContainer)jetObj, groupIdxs[groupIdxs.length-1]);
		//record go to value
		drillValues.put(new Integer(0), dvals[dvals.length-1]);
		//call service, prepare data
		GoToInfoCenter gotoInfoCenter = viewCenter.getGotoInfoCenter();
		// The panel found in the group tree is passed with the full arrays.
		Vector rv = editObjectService.goTo(actionManager, currentReport, jetObj, objPanel,
							viewCenter, gotoInfoCenter, groupIdxs, dvals);
		//return
		return rv;
	}

	/**
	 * Edits a component's properties and render properties, and changes its render type when
	 * render_type is sent. Absent tables are replaced by empty ones. For a system field whose type
	 * is changing, the format is reset to the first format offered for the new type, or "" when
	 * there is none.
	 */
	private Vector editObjectsAndRenderProperties() throws JRScheduleException
	{
		//retrieve properties
		String objName	=	(String)actionProperties.get("comp_name");
		Hashtable objProp	=	(Hashtable)actionProperties.get("properties");
		Hashtable objMark	=	(Hashtable)actionProperties.get("marks");
		//then render properties
		Hashtable rProp	=	(Hashtable)actionProperties.get("render_properties");
		Hashtable rMark	=	(Hashtable)actionProperties.get("render_marks");
		String sRenderType	=	(String)actionProperties.get("render_type");
		//get object
		JetRptObject comp	=	(JetRptObject)oriReportView.nameToObject(objName);
		//
		if (rProp == null)
		{
			// rMark is replaced only together with rProp, so render_marks should accompany
			// render_properties.
			rProp	=	new Hashtable();
			rMark	=	new Hashtable();
		}
		if (objProp == null)
		{
			// Likewise objMark is replaced only when properties are absent.
			objProp	=	new Hashtable();
			objMark	=	new Hashtable();
		}
		//reset the format to the default for the new system field type
		if (comp instanceof JetRptSystemField &&
				objProp.containsKey(((JetRptSystemField)comp).fieldType.getName()))
		{
			// The new type name as sent in the edited properties.
			String formType	=	(String)objProp.get(((JetRptSystemField)comp).fieldType.getName());
			//change format as well
			DbColDesc dbcd	=	null;
			try{
				// Unsupported special types leave dbcd null, which gives an empty format list.
				dbcd	=	JetRptSystemField.getColDescForType(JetRptSystemField.getFormatType(formType));				
			}catch(JRUnSupportedSpecialTypeException ee){
				//do nothing
			}
			Vector vec	=	new Vector();
			if (dbcd != null)
			{
				// The first entry is the format written below.
				vec	=	ReportFormat.getMoreFormat(dbcd);
			}
	        // Empty list gives the empty string; the format's flag is false like other edits.
	        objProp.put(((JetRptSystemField)comp).format.getName(), (vec.size()>0? vec.elementAt(0): ""));
	        objMark.put(((JetRptSystemField)comp).format.getName(), new Boolean(false));
		}
		//now call service to change
		Vector vec	=	new Vector();
		vec.add(comp);
		Vector rv	=	null;
		//check if changing render type
		if (sRenderType != null)
		{
			// render_type must be an integer string when present.
			int rType	=	Integer.parseInt(sRenderType);
			rv	=	editPropertyService.changeObjectsRenderTypeAndProperties(
				actionManager, currentReport, vec, rType, objProp, objMark, rProp, rMark, viewCenter);
		}else{
			// Without a render type only properties and render properties change.
			rv	=	editPropertyService.editObjectsPropertiesAndRenderProperties(
				actionManager, currentReport, vec, objProp, objMark, rProp, rMark, viewCenter);
		}
		//
		return rv;
	}

	/**
	 * Sets a data container's filter expression. Operation codes 9, 10, 47 and 48 all come here
	 * with the same inputs.
	 */
	private Vector setDataContainerFilter() throws ConditionException, JRScheduleException
	{
		//get params
		String objName	=	(String)actionProperties.get("comp_name");
		IExpression exp	=	(IExpression)actionProperties.get("filter_expression");
		//get data container
		JetRptDataContainer comp	=	(JetRptDataContainer)oriReportView.nameToObject(objName);
		//call service		
		return editObjectService.setDataContainerFilter(actionManager, currentReport, comp, exp, viewCenter);
	}

	/**
	 * Drills a group panel or crosstab header named by drill_source without value filtering; the
	 * condition argument is null. Naming follows executeDrill: a true from_dhtml_view, with the
	 * source having a data set, passes the destination as the source-side name, otherwise as the
	 * target name. For crosstabs the comp_name object is passed as the crosstab.
	 */
	private Vector drillWithoutValues() throws ConditionException, JRScheduleException
	{
		//get params
		String objName	=	(String)actionProperties.get("comp_name");
		String sDSource		=	(String)actionProperties.get("drill_source");
		String sDDestination	=	(String)actionProperties.get("drill_destination");
		String isDHtml		=	(String)actionProperties.get("from_dhtml_view");
		//get object
		JetRptObject comp	=	(JetRptObject)oriReportView.nameToObject(objName);
		//get drill object
		JetRptObject dsObj	=	(JetRptObject)oriReportView.nameToObject(sDSource);
		// The empty branch accepts these two kinds; anything else returns null.
		if ((dsObj instanceof JetRptGroupPanel) ||
				(dsObj instanceof JetRptCTHdDBField))
		{
		}else{
			return null;
		}
		String dSource	=	null;
		String dhDestination	=	null;
		//find dataset
		JetRptDataSet dataSet	=	(JetRptDataSet)ReportTools.getDataSet(dsObj);
		//check HTML
		if (Tools.parseBoolean(isDHtml, true))
		{
			// With no data set under the source, neither name is set, and the service gets two
			// nulls.
			if (dataSet != null)
			{
				dhDestination	=	sDDestination;
			}
		}else{
			dSource	=	sDDestination;
		}
		//call service
		Vector rv	=	null;
		Hashtable valHash	=	null;
		// Group panels need only the names; valHash is null.
		if (dsObj instanceof JetRptGroupPanel)
		{
			rv	=	editObjectService.drillGroupToOther(actionManager, currentReport,
										dsObj, dSource, dhDestination, valHash, viewCenter);
		}else{
			JetRptCTHdDBField col	=	(JetRptCTHdDBField)dsObj;
			// A DHTML destination is resolved to its mapping name; otherwise the destination is
			// the mapping name. Without a data set there are no resource properties.
			String sRefName	=	(dhDestination != null) ? ((DataElementInfo)getRefDataElement(dataSet, dhDestination)).getRefMappingName() : dSource;
			// Render properties come from the resolved mapping when a data set exists, else null.
			Hashtable renderprops	=	(dataSet != null) ? getResourceProperties(dataSet, sRefName, null) : null;
			// The object passed is comp, the component named by comp_name, not the crosstab above
			// the header.
			rv	=	editObjectService.drillCTColumnToOther(actionManager, currentReport, comp,
							col.isXheader.get(), col.depth.get(), "",
							dSource, dhDestination, renderprops, valHash, viewCenter);
		}
		//
		return rv;
	}

	/**
	 * Inserts the first field in field_names into comp_name as a database field, with an optional
	 * label text field in comp_title's object. In non-flow layouts the field is placed after the
	 * right-most and bottom-most existing children. The business view must match. The binding
	 * decision is taken before the insert and applied after it.
	 */
	private Vector insertDBFields() throws JRScheduleException
	{
		//fetch params
		String objName	=	(String)actionProperties.get("comp_name");
		String preObjName	=	(String)actionProperties.get("comp_title");
		String[] fieldNames	=	(String[])actionProperties.get("field_names");
		String px			=	(String)actionProperties.get("position_x");
		String py			=	(String)actionProperties.get("position_y");
		String sDHtml		=	(String)actionProperties.get("dhtml_view");
		IExpressionInfo preConds			=	(IExpressionInfo)actionProperties.get("pre_expression");
		//get object
		JetRptObject obj	=	(JetRptObject)oriReportView.nameToObject(objName);
		//get datalogic for build and expression
		DataSet dataSet	=	ReportTools.getDataSet(obj);
		// The same business view check as the crosstab and column inserts.
		if (!matchesDhtmlView(dataSet, sDHtml, obj))
		{
			throw new JRSCanNotInsertDataException();
		}
		//get preObj
		JetRptObject preObj		=	null;
		if (preObjName !=	null)
		{
			preObj		=	(JetRptObject)oriReportView.nameToObject(preObjName);
		}
		//create dataset
		DataSet newDataSet	=	getDataSetForBL(viewCenter, obj, sDHtml, preConds);
		//now prepare all infos
		String[] formulas	=	new String[fieldNames.length];
		String[] dbtypes	=	new String[fieldNames.length];
		// With a DHTML view the names go in as db types with empty formulas, so createDBField resolves
		// the instance name from the formula through getRefMappingName; otherwise the names are
		// formulas and every db type is null.
		if (sDHtml !=	null)
		{
			// With a business view, formulas are empty and names go into dbtypes; without one the
			// names are formulas and dbtypes stays null.
			for (int i=0; i<fieldNames.length; i++)
			{
				formulas[i]	=	"";
				dbtypes[i]	=	fieldNames[i];
			}
		}else{
			// formulas is replaced by the request array itself.
			formulas	=	fieldNames;
		}
		//
		int xPos	=	Integer.parseInt(px);
		int yPos	=	Integer.parseInt(py);
		//
		boolean flowInsert	=	true;
		// Element info of the first field, needed for its display name and style.
		DataElementInfo fdi	=	null;
		//check position, table index or unit
		//check position for table cell
		if (obj instanceof JetRptTableCell)
		{
			// Table cells follow their table's horizontal flag, where a non-horizontal table means
			// flow insertion.
			JetRptNewTable table	=	findNewTable(obj);
			flowInsert	=	!(table.horizontal.get());
		}else{
			JetRptSectionObject secobj	=	null;
			// Outside tables the enclosing section decides; with no section, flow insertion stays
			// true.
			if ((secobj = findSectionObject(obj))	!=	null)
			{
				flowInsert	=	!secobj.horizontal.get();
			}
		}
		// Direct children of the target only.
		Vector vec	=	obj.getChildren();
		// Index into FLOW_POSITION, the same value 2 the other inserts use.
		int flowPos	=	2;
		//if xPos, yPos is smaller than zero, will ignore it
		if (xPos < 0)
		{
			// Negative pixel positions are clamped to 0.
			xPos	=	0;
		}
		if (yPos < 0)
		{
			yPos	=	0;
		}
		//let dx,dy store the offset of x,y
		int dx = Unit.convertPixelToUnit(xPos);
		// px2 and py2 record the largest child x and y seen so far.
		int px2 = 0;
		int dy = Unit.convertPixelToUnit(yPos);
		int py2 = 0;
		// In non-flow layouts, dx becomes the right edge of the child with the largest x, and dy
		// the bottom edge of the child with the largest y. Children at x=0 and x=6000, each 6000
		// wide, give dx=12000.
		for (int i=0; i<vec.size(); i++)
		{
			JetRptObject compObj	=	(JetRptObject)vec.elementAt(i);
			if (compObj	instanceof JRObjectTemplate)
			{
				
				int ox = ((JRObjectTemplate)compObj).x.getUnit();
				int oy = ((JRObjectTemplate)compObj).y.getUnit();
				// Flow insertion skips this, keeping the requested offset.
				if (!flowInsert && ox >= px2) {
                    dx = px2 = ox;
                    dx += ((JRObjectTemplate) compObj).width.getUnit();
                }
				// The y scan is independent, so dx and dy may come from different children.
				if (!flowInsert && oy >= py2)
				{
					dy = py2 = oy;
					dy += ((JRObjectTemplate)compObj).height.getUnit();
				}
			}			
		}
		
		SimpleComponentLogic simpleLogic	=	ObjectLogicFactory.getSimpleComponentLogic();
		//
		Vector objs	=	new Vector();
		Vector comps	=	new Vector();
		IntVector parentIdx	=	new IntVector();
		IntVector xPoss		=	new IntVector();
		IntVector yPoss		=	new IntVector();
		//first field need to insert to the parent of obj first
		JetRptDBField dbfield	=	createDBField(newDataSet, formulas[0], dbtypes[0]);
		// fdi must resolve, because its display name is read below before any null check.
		fdi		=	(DataElementInfo)getRefDataElement(newDataSet, fieldNames[0]);
		ObjectLogicFactory.getDataSetLogic().setFieldStyle(newDataSet, fdi, dbfield);
		//set layout
		dbfield.position.set(EnumerationConstant.FLOW_POSITION[flowPos]);
		// The label gets the field's display name and the same default size as the other inserted
		// labels.
		JetRptTextField fieldText	=	simpleLogic.createTextField(fdi.getDisplayName());
		fieldText.width.setUnitValue(6000);
		fieldText.height.setUnitValue(1037);
		fieldText.position.set(EnumerationConstant.FLOW_POSITION[flowPos]);
		String instName	=	null;
		// Measures pass their aggregate function into the style defaults.
		if ((fdi != null) && (fdi instanceof MeasureInfo))
					{
						instName	=	((MeasureInfo)fdi).getAggFunction();
					}
		// The label's style is taken from the data set before insertion.
		applyFieldStyle(newDataSet, fdi.getRefMappingName(), instName, fieldText);
		
		// The data field goes into obj at (dx, dy) with parent index -1.
		objs.add(obj);
		comps.add(dbfield);
		parentIdx.addElement(-1);
		xPoss.addElement(dx);
		yPoss.addElement(dy);
		
		// The label is added only when comp_title names an object.
		if (preObj != null)
		{
			objs.add(preObj);
			
			comps.add(fieldText);
			parentIdx.addElement(-1);
			// When the label shares the field's parent, the position lists are rebuilt so the
			// field sits one field width to the right and the label at (dx, dy).
			if (preObj == obj)
			{	//already insert a pre object
				//set it to the first one for obj
				xPoss.removeElement(dx);
				// yPoss is adjusted in the same way as xPoss.
				yPoss.removeElement(dy);
				xPoss.addElement(dx + dbfield.width.getUnit());
				yPoss.addElement(dy);
				
			}
			// The label's own position is recorded last, matching its place in comps.
			xPoss.addElement(dx);
			yPoss.addElement(dy);
			
		}		
		//
		boolean needRebind		=	needsRebind(obj, dataSet, newDataSet);		
		// needRebind is read before the insert. After inserting, the object is looked up again by
		// its name to get the system field for build.
		Vector insertObjs	=	insertObjectService.insertObjectsInDifferentParents(
								actionManager, currentReport, objs, comps, parentIdx, xPoss, yPoss, viewCenter);
		//finally call build method

		rebindDataSet(findTopLevelContainer((JetRptObject)oriReportView.nameToObject(obj.getInstName())), newDataSet, needRebind);
		//
		return insertObjs;
	}

	/**
	 * Inserts fields described by field_ifno (DisplayFieldInfo objects) into comp_name, which must
	 * be a container or data container. Each field is created from its info with its own position
	 * and size. In a report body whose page is not a section page panel, the parent index is the
	 * last child; otherwise it is -1.
	 */
	private Vector insertDisplayFields() throws JRScheduleException
	{
		//fetch params
		String objName	=	(String)actionProperties.get("comp_name");
		DisplayFieldInfo[] fields		=	(DisplayFieldInfo[])actionProperties.get("field_ifno");
		//get object
		JetRptObject comp	=	(JetRptObject)oriReportView.nameToObject(objName);
		//check
		if (!((comp instanceof JetRptContainer) ||
			(comp instanceof JetRptDataContainer)))
		{
			throw new JRSInvalidParameterException();
		}
		//now build names and indices
		Vector objs	=	new Vector();
		Vector comps	=	new Vector();
		IntVector parentIdx	=	new IntVector();
		IntVector xPoss		=	new IntVector();
		IntVector yPoss		=	new IntVector();
		//
		for (int i=0; i<fields.length; i++)
		{
			// The same parent is repeated once per field, because the service takes parallel
			// lists.
			objs.add(comp);
			// Report bodies need an explicit child index unless their page is a section page
			// panel.
			if (comp instanceof JetRptReportBody)
			{
				JetRptPagePanel panel	=	ObjectLogicFactory.getPageLogic().getPage(comp);
				if ((panel == null) || !(panel instanceof JetRptSectionPagePanel))
				{
					// The body's last child index, for example 2 for a body with three children.
					parentIdx.addElement(((JetRptReportBody)comp).getChildren().size() -1);
				}else{
					parentIdx.addElement(-1);
				}
			}else{
				parentIdx.addElement(-1);
			}
			// createColumnField returns null for unsupported types, and that null is inserted as
			// it is.
			comps.add(createColumnField(fields[i]));
			// Offsets are 0 because each field already has its x and y from the info.
			xPoss.addElement(0);
			yPoss.addElement(0);
		}
		//call service
		return insertObjectService.insertObjectsInDifferentParents(actionManager, currentReport, objs, comps,
				parentIdx, xPoss, yPoss, viewCenter);
	}

	/**
	 * Inserts a picture named picture_name with display_name into comp_name. Missing position or
	 * size strings count as "0". Parent index rules follow insertDisplayFields.
	 */
	private Vector insertPicture() throws JRScheduleException
	{
		//fetch params
		String objName	=	(String)actionProperties.get("comp_name");
		String formName	=	(String)actionProperties.get("picture_name");
		String dispName	=	(String)actionProperties.get("display_name");
		String sx		=	(String)actionProperties.get("position_x");
		String sy		=	(String)actionProperties.get("position_y");
		String sw		=	(String)actionProperties.get("width");
		String sh		=	(String)actionProperties.get("height");
		//get object
		JetRptObject comp	=	(JetRptObject)oriReportView.nameToObject(objName);
		//check
		if (!((comp instanceof JetRptContainer) ||
			(comp instanceof JetRptDataContainer)))
		{
			throw new JRSInvalidParameterException();
		}
		//create simple picture
		int x	=	0, y=0, height=0, width=0;
		// x and y are stored as unit values on the picture, while the insert offsets are 0.
		x	=	Integer.parseInt((sx	==	null? "0": sx));
		y	=	Integer.parseInt((sy	==	null? "0": sy));
		width	=	Integer.parseInt((sw	==	null? "0": sw));
		height	=	Integer.parseInt((sh	==	null? "0": sh));
		// Width and height go to the picture logic at creation.
		JetRptPicture picture	=	ObjectLogicFactory.getSimpleComponentLogic().createSimplePicture(formName, width, height);
		picture.displayName.set(dispName);
		picture.x.setUnitValue(x);
		picture.y.setUnitValue(y);
		//now create the insert object set
		Vector objs	=	new Vector();
		Vector comps	=	new Vector();
		IntVector parentIdx	=	new IntVector();
		IntVector xPoss		=	new IntVector(); 
		IntVector yPoss		=	new IntVector(); 
		//
		objs.add(comp);
		// Same report body rule as insertDisplayFields.
		if (comp instanceof JetRptReportBody)
		{
			JetRptPagePanel panel	=	ObjectLogicFactory.getPageLogic().getPage(comp);
			if ((panel == null) || !(panel instanceof JetRptSectionPagePanel))
			{
				parentIdx.addElement(((JetRptReportBody)comp).getChildren().size() -1);
			}else{
				parentIdx.addElement(-1);
			}
		}else{
			parentIdx.addElement(-1);
		}
		comps.add(picture);
		xPoss.addElement(0);
		yPoss.addElement(0);
		//call service
		return insertObjectService.insertObjectsInDifferentParents(actionManager, currentReport, objs, comps, 
					parentIdx, xPoss, yPoss, viewCenter);
	}

	/**
	 * Builds a database field for a data set column. A blank instName is resolved from the formula
	 * through the data set's mapping. LONGVARBINARY and BLOB columns use field type 3, and
	 * everything else type 0.
	 */
	private JetRptDBField createDBField(DataSet ds, 
						String instName, String formula)
	{
		SimpleComponentLogic simpleLogic	=	ObjectLogicFactory.getSimpleComponentLogic();
		// For example, insertDBFields passes "" as the name and a business name as the formula, so
		// the mapping name is looked up here.
		if ((instName == null) || (instName.trim().length() == 0))
		{
			instName	=	ds.getRefMappingName(formula);
		}
		// The resource may be missing, and then the field is created as type 0.
		JetUResourceEntity jur	=	(JetUResourceEntity)ds.getResourceByName(instName);
		DbColDesc dbcol	=	null;
		if (jur != null)
		{
			dbcol	=	jur.getColDesc();
		}
		//default is dbfield, binary columns get the binary field type
		JetRptDBField dbfield	=	null;
		// java.sql.Types identifies binary columns by their SQL type codes.
		if ((dbcol != null) && ((dbcol.getSqlType() == java.sql.Types.LONGVARBINARY) ||
			(dbcol.getSqlType() == java.sql.Types.BLOB)))
		{
			dbfield	=	simpleLogic.createDBField(instName, formula, 3);
		}else{
			dbfield	=	simpleLogic.createDBField(instName, formula, 0);
		}
		//
		return dbfield;
	}

    /**
     * 根据查询字段信息产生ColumnName
     * 
     * @param fieldInfo
     *            查询字段信息
     * @return 产生的字段, 类型不支持时为null
     */
    private JetRptField createColumnField(DisplayFieldInfo fieldInfo)
    {
        // Builds a text field or system field from a DisplayFieldInfo, setting position and size
        // from the info and FLOW_POSITION[2] as position type. Other field types return null.
        JetRptField columnFld = null;
        // The branch is chosen by the info's field type constant from SimpleComponentLogic.
        switch (fieldInfo.getFieldType())
        {
        case SimpleComponentLogic.FIELD_SIMPLE_TEXTFIELD:
        {

            columnFld = ObjectLogicFactory.getSimpleComponentLogic()
                    .createTextField(fieldInfo.getDisplayName(), fieldInfo
                            .getRenderType());
            // Coordinates and size are unit values taken straight from the info.
            columnFld.x.setUnitValue(fieldInfo.getX());
            columnFld.y.setUnitValue(fieldInfo.getY());
            columnFld.width.setUnitValue(fieldInfo.getWidth());
            columnFld.height.setUnitValue(fieldInfo.getHeight());
            columnFld.position.set(EnumerationConstant.FLOW_POSITION[2]);
            return columnFld;
        }
        // System fields delegate to createColumnSystemField, and then the flow position is set.
        case SimpleComponentLogic.FIELD_SIMPLE_SYSTEMFIELD:
        {
            JetRptSystemField columnFld2 = createColumnSystemField(fieldInfo);
            columnFld2.position
                    .set(EnumerationConstant.FLOW_POSITION[2]);
            return columnFld2;
        }
        // Unsupported types give null.
        default:
            return null;
        }
    }

    /**
     * 根据查询字段信息产生ColumnFld
     * 
     * @param fieldInfo
     *            查询字段信息
     * @return 产生的系统字段
     */
    private JetRptSystemField createColumnSystemField(DisplayFieldInfo fieldInfo)
    {

        // Builds a system field of the info's system field type and render type, with the info's
        // coordinates and size in units.
        int systemFieldType = fieldInfo.getSystemFieldType();
        int renderType = fieldInfo.getRenderType();
        // The position type is left to the caller, createColumnField.
        JetRptSystemField columnFldInfos = ObjectLogicFactory.getSimpleComponentLogic()
                .createSystemField(systemFieldType, renderType);

        columnFldInfos.x.setUnitValue(fieldInfo.getX());
        columnFldInfos.y.setUnitValue(fieldInfo.getY());
        columnFldInfos.width.setUnitValue(fieldInfo.getWidth());
        columnFldInfos.height.setUnitValue(fieldInfo.getHeight());

        return columnFldInfos;
    }

    /**
     * insert a new table into the parent data container.
     * 
     * @return result of the insert action
     * @throws JRScheduleException
     */
    private Vector insertTable() throws JRScheduleException
    {
        // Inserts a new table into parent_container at (x, y), before the page end. The table
        // comes from table_infomation, or from col_num columns with CSS applied unless
        // style_inherit is true. The binding decision is taken before the insert and applied to
        // the new table after it.
        String parentContainerName = (String) actionProperties.get("parent_container");
        String x = (String) actionProperties.get("x");
        String y = (String) actionProperties.get("y");
        String blName = (String) actionProperties.get("bl_name");
        TableInfo info = (TableInfo) actionProperties.get("table_infomation");
        String colNum = (String) actionProperties.get("col_num");
        String styleName = (String) actionProperties.get("style_name");
        String isUrl = (String) actionProperties.get("is_url");
        // parseBoolean gets true as the fallback here, so styles are inherited unless
        // style_inherit parses as false.
        boolean isInherit = Tools.parseBoolean((String) actionProperties
                .get("style_inherit"), true);
        IExpressionInfo expressionInfo = (IExpressionInfo) actionProperties.get("pre_expression");

        JetRptObject parentObj = (JetRptObject) oriReportView.nameToObject(parentContainerName);
        // Any object that is not a data container gives 250004.
        if (!(parentObj instanceof JetRptDataContainer))
        {
            throw new JRSInvalidParameterException(250004,
                    new String[] { parentContainerName }, null);
        }
        // Read before getDataSetForBL, because needsRebind compares this with the new set.
        DataSet dataSet = ReportTools.getDataSet(parentObj);
        DataSet rsDataSet = getDataSetForBL(viewCenter, parentObj, blName,
                expressionInfo);

        int xi = Integer.parseInt(x);
        int yi = Integer.parseInt(y);
        JetRptNewTable table = null;
        // A full table description takes precedence; col_num is read only without it.
        if (info != null)
        {
            table = (JetRptNewTable) createObjectService.createTable(info);
        }
        else
        {
            // Without either input the error names both values.
            if (colNum == null)
            {
                throw new JRSInvalidParameterException(250004,
                        new String[] { "info: " + info + "   colNum: " + colNum }, null);
            }
            int columnCount = Integer.parseInt(colNum);
            // At least one column is required.
            if (columnCount < 1)
            {
                throw new JRSInvalidParameterException(250004,
                        new String[] { colNum }, null);
            }
            table = (JetRptNewTable) createObjectService.createTable(columnCount, null);

            // Only tables built from a column count are styled here.
            if (!isInherit)
            {
                Vector tables = new Vector();
                tables.add(table);
                // No style, or a style ending in "None*.css", falls back to the view's style sheet
                // for the parent.
                if (styleName == null || styleName.trim().length() == 0 || styleName.toLowerCase().endsWith("None*.css"))
                {
                    // 没有选择样式时，使用视图的CSS文件
                    styleName = ObjectLogicFactory.getViewLogic()
                            .getCSSFileName(parentObj);
                }

                // The style file is recorded on the table before the CSS is applied.
                table.styleFile.set(styleName);
                editPropertyService.applyCSS(null, null, tables, styleName, Tools.parseBoolean(
                        isUrl, false), viewCenter);
            }
        }
        // The new table goes before the page end when there is one.
        JetRptPageEnd position = findPageEnd(parentObj);
        int posIndex = -1;
        if (position != null)
        {
            // The page end's position among the parent's children.
            posIndex = position.getIndexInChildren();
        }
        // This is computed before the insert. It compares the parent's data set, read before
        // getDataSetForBL, with the one getDataSetForBL returns.
        boolean bSimple = needsRebind(parentObj, dataSet, rsDataSet);
        // x and y are converted from pixels to units.
        Vector oldAgrrs = insertObjectService.insertTable(actionManager,
                currentReport, parentObj, table, posIndex, Unit.convertPixelToUnit(xi),
                Unit.convertPixelToUnit(yi), viewCenter);
        // The new table itself is bound after insertion.
        rebindDataSet(table, rsDataSet, bSimple);

        return oldAgrrs;

    }

    /**
     * 按指定映射字段设置浏览排序.
     * 
     * @return result of the sort action
     * @throws ActionException
     * @throws JRScheduleException
     */
    private Vector setBrowserSortByOther() throws ActionException, JRScheduleException
    {
        // Sorts the browse view of comp_name's section or table by mapping_name. An is_asc that is
        // a valid boolean string gives 0 for ascending or 1 for descending; anything else gives 3.
        String compName = (String) actionProperties.get("comp_name");
        String mappingName = (String) actionProperties.get("mapping_name");
        String isAsc = (String) actionProperties.get("is_asc");
        // The object named by comp_name may refer to another object.
        JetObject render = oriReportView.nameToObject(compName);// 取得引用的对象.
        JetRptObject renderObj = (JetRptObject) oriReportView.nameToObject(render.getInstName());// 取得render原名对应的对象.
        JetRptDataContainer renderDc = ReportTools.getDataContainer(renderObj, true); // 得到所属数据容器.
        // Only sections and tables accept browse sorts.
        if (!(renderDc instanceof JetRptSectionObject)
                && !(renderDc instanceof JetRptNewTable))
        {
            throw new JRSInvalidParameterException();
        }
        // 0 升序, 1 降序, 3 未指定
        int isSortFlag = 1;
        // isValidBooleanStr separates explicit directions from missing or invalid ones.
        if (Tools.isValidBooleanStr(isAsc))
        {
            // "true" gives 0 and "false" gives 1.
            isSortFlag = Tools.parseBoolean(isAsc, true) ? 0 : 1;
        }
        else
        {
            // Missing or invalid values give 3.
            isSortFlag = 3;
        }

        // The render object, not its container, goes to the service.
        return editObjectService.setBrowserSortByOther(
                this.actionManager, this.currentReport, render,
                viewCenter, mappingName, isSortFlag);
    }

    /**
     * re-run the report view engine with browse filters and sorts temporarily removed.
     * 
     * @param rpcenter
     * @throws JRScheduleException
     */
    private void reinitEngineWithoutBrowseInfo(final ReportViewCenter rpcenter) throws JRScheduleException
    {

        // Re-runs the view engine on the updated template with browse filters and sorts removed
        // during initialization, then puts them back. If preinit fails, they are restored before
        // the exception is rethrown.
        JReportEngine engine = rpcenter.getReportViewEngine();

        // Root container name of the view.
        String rootdataName = rpcenter.getRootDataContainerName();
        JetRptDataContainer curRootObj = (JetRptDataContainer) rpcenter.getOriReportView().nameToObject(rootdataName);

        // The engine gets the edited template before any re-run.
        engine.updateRptTemplate(rpcenter.getOriReportView());

        // Saved so they can be restored after initialization.
        HashMap filterInfo = rpcenter.getBrowseFilters();
        HashMap sortInfo = rpcenter.getRptSortContainers();

        // Nulling both makes the engine initialize without browse filters or sorts.
        rpcenter.setBrowseFiters(null);
        rpcenter.setRptSortContainers(null);

        try
        {
            // Preinit failures are wrapped in JRScheduleException after restoring the browse
            // state.
            engine.preinitEngine();
        }
        catch (EngingPreinitException e1)
        {
            rpcenter.setBrowseFiters(filterInfo);
            rpcenter.setRptSortContainers(sortInfo);
            throw new JRScheduleException(e1);
        }
        // The full run follows a successful preinit.
        engine.initRun();
        // Browse state is reattached after the run.
        rpcenter.setBrowseFiters(filterInfo);
        rpcenter.setRptSortContainers(sortInfo);
    }

    /**
     * clear the data set centers of the report view given by the parameter.
     * 
     * @param parameter
     */
    private void clearDataSetCenters(ActionParameter parameter)
    {
        // 获得指定jetengine
        String engineID = parameter.getEngineKeyWord();

        // The view is resolved by report and view name, then through the engine keyword.
        String rptName = parameter.getRptName();
        String rptView = parameter.getViewName();
        // The same lookup chain as execute uses before its handler runs.
        ReportViewCenter curRPTViewCenter = reportSetCenter.getReportViewCenter(rptName, rptView);

        ReportViewCenter rptView_hold = null;
        // An unknown engine prints a stack trace and leaves rptView_hold null.
        try
        {
            rptView_hold = curRPTViewCenter.getRptViewEngine(engineID).getReportViewCenter(); // 指定JetEngine
        }
        catch (JRSInvalidParameterException e)
        {
            e.printStackTrace();
        }

        // 清空jet引擎计算出的数据
        ReportSetCenter rsc = rptView_hold.getRptCenter().getRptSetCenter();
        // Every data set center of the report set is cleared, whichever views use it.
        String[] dsName = rsc.getDataSetNames();
        if (dsName != null)
        {
            for (int i = 0; i < dsName.length; i++)
            {
                DataSetCenter dsc = rsc.getDataSetCenter(dsName[i]);
                // execute backs the centers up before this, so the flags can be restored for
                // unchanged sets.
                dsc.clear();
            }
        }
    }

    /**
     * back up the data set centers of a report set.
     * 
     * @param rsc
     * @return data set name to BackupDataSetInfo
     */
    private HashMap backupDataSetInfos(ReportSetCenter rsc)
    {
        // Snapshots every data set center of rsc, keyed by data set name, for comparison after the
        // action.
        HashMap hm = new HashMap();
        String[] dschildName = rsc.getDataSetNames();
        // getDataSetNames must not be null here, unlike in execute and clearDataSetCenters, which
        // check for null.
        for (int i = 0; i < dschildName.length; i++)
        {
            DataSetCenter dscenter = rsc.getDataSetCenter(dschildName[i]);
            // Each backup deep-copies the data set and records mapping names and flags at this
            // moment.
            BackupDataSetInfo backupInfo = new BackupDataSetInfo(dscenter);
            hm.put(dschildName[i], backupInfo);

        }
        return hm;
    }

    /**
     * 
     * @param tableRow
     * @return y index of the first cell in the row, -1 if none
     */
    private int firstCellY(JetRptTableRowObject tableRow)
    {
        // Only direct children are searched, and the first table cell's y index is returned.
        Vector children = tableRow.getChildren();
        for (int m = 0; children != null && m < children.size(); m++)
        {
            JetObject el = (JetObject) children.elementAt(m);
            if (el instanceof JetRptTableCell)
            {
                return ((JetRptTableCell) el).getYIndex();
            }
        }
        return -1;
    }

    /**
     * 返回数据容器中第一个JetRptDBField子对象.
     * 
     * @return the first db field, or null
     */
    private JetRptDBField findFirstDBField(
            JetRptDataContainer currentDataContainer)
    {
        // Direct children only; the first database field wins, or null.
        JetRptDBField dbField = null;
        Vector children = currentDataContainer.getChildren();
        for (int m = 0; children != null && m < children.size(); m++)
        {
            Object el = children.elementAt(m);
            if (el instanceof JetRptDBField)
            {
                dbField = (JetRptDBField) el;
                break;
            }
        }
        return dbField;
    }

    /**
     * modify or fill a table column with the given field.
     * 
     * @return result of the edit action
     * @throws JRScheduleException
     */
    private Vector fillTableColumn() throws JRScheduleException
    {
        // Fills one table column with field_name. If the detail cell already has content, its
        // first database field and the header cell's first child are restyled and rebound. Binary
        // columns switch the render type to 3. An empty detail cell gets a new database field and
        // a header label inserted together. The business view must match, and the detail row must
        // have cells.
        String compName = (String) actionProperties.get("comp_name");
        String columnIndex = (String) actionProperties.get("column_index");
        String fieldName = (String) actionProperties.get("field_name");
        String mappingName = (String) actionProperties.get("dhtml_view");
        IExpressionInfo expressionInfo = (IExpressionInfo) actionProperties.get("pre_expression");

        // 得到目标表格
        JetRptObject comp = (JetRptObject) oriReportView.nameToObject(compName);
        // Current data set, used for the business view check and later by needsRebind.
        DataSet ds = ReportTools.getDataSet(comp);
        if (!matchesDhtmlView(ds, mappingName, comp))
        {
            throw new JRSCanNotInsertDataException();
        }
        // Exactly one name is set: blName with a business view, columnName without one.
        String columnName = "";
        String blName = "";
        if (mappingName != null)
        {
            blName = fieldName;
        }
        else
        {
            columnName = fieldName;
        }
        // The first detail found in the table is taken as the detail row and cast to
        // JetRptTableDetail.
        JetRptTableDetail trd = (JetRptTableDetail) this
                .findFirstDetail((JetRptNewTable) comp);
        // The header row, which supplies the header cell when it has cells.
        JetRptObject trh = this.getHeader((JetRptNewTable) comp);
        this.getFooter((JetRptNewTable) comp);
        Vector result = null;
        // Column index within the table grid, shared by the header and detail cells.
        int clomunIndex = Integer.parseInt(columnIndex);
        // A detail row without cells cannot take data, so the request is refused.
        int dataContainerRowIndex = firstCellY(trd);
        if (dataContainerRowIndex < 0)
        {
            throw new JRSCanNotInsertDataException();
        }
        // The data cell sits at the detail row's y index and the requested column.
        JetRptTableCell dataCell = ObjectLogicFactory.getTableLogic()
                .getTableCell((JetRptNewTable) comp, dataContainerRowIndex, clomunIndex);
        // Existing children decide between editing and inserting.
        Vector dataObj = dataCell.getChildren();

        JetRptTableCell headCell = null;
        Vector headObj = null;
        // -1 when there is no header row cell, and then headCell stays null.
        int headerIndex = firstCellY((JetRptTableRowObject) trh);
        // The header cell is optional; without it header edits are skipped.
        if (headerIndex >= 0)
        {
            headCell = ObjectLogicFactory.getTableLogic()
                    .getTableCell((JetRptNewTable) comp, headerIndex, clomunIndex);
            headObj = headCell.getChildren();
        }
        int narrowFlag = 0;
        // The business view's data set, used for field styles and element lookups.
        DataSet rsDataSet = getDataSetForBL(viewCenter, comp,
                mappingName, expressionInfo);
        Object obj = null;

        // Default render type 4, replaced by 3 for binary columns.
        int renderType = 4;
        // The field must resolve to a DataElementInfo, because its mapping name is read in both
        // branches.
        DataElementInfo dinfo = (DataElementInfo) getRefDataElement(
                rsDataSet, fieldName);

        // Edit branch: the existing content is updated in place.
        if (dataObj != null && dataObj.size() > 0)
        {
            Hashtable logicMap = new Hashtable();
            Hashtable flagMap = new Hashtable();
            Hashtable renderMap = new Hashtable();
            // The first database field in the cell is edited; other children stay as they are.
            obj = findFirstDBField((JetRptDataContainer) dataCell);
            if (obj != null)
            {
                JetRptDBField oldObj = (JetRptDBField) obj;
                Hashtable ltemp0 = new Hashtable();
                Hashtable ftemp0 = new Hashtable();
                // All style keys are requested (null key list) for the data field.
                Hashtable props = ObjectLogicFactory.getDataSetLogic()
                        .getFieldStyleProps(rsDataSet, dinfo.getRefMappingName(), null, false);
                this.copyStyleProperties(ltemp0, ftemp0, props, oldObj);
                // The business column name is set, and in a non-business request this is the empty
                // string.
                ltemp0.put(oldObj.blColumnName.getName(), blName);
                ftemp0.put(oldObj.blColumnName.getName(), false);
                // When the style props hold no format, the data set's format list supplies one.
                if (props.get(oldObj.format.getName()) == null)
                {
                    Vector formats = ObjectLogicFactory.getDataSetLogic()
                            .getDataFormat(rsDataSet, fieldName, true);
                    // The second put replaces the vector with its first entry, so the format
                    // edited is a single value.
                    ltemp0.put(oldObj.format.getName(), formats);
                    ftemp0.put(oldObj.format.getName(), false);
                    ltemp0.put(oldObj.format.getName(), formats.get(0));
                    ftemp0.put(oldObj.format.getName(), false);
                }
                //如果该字段为二进制或BLOB类型,则renderType为3
                JetUResourceEntity ure = ((JetUResourceEntity) rsDataSet
                        .getResourceByName(dinfo.getRefMappingName()));
                // A missing resource keeps render type 4.
                if (ure != null)
                {
                    DbColDesc db = ure.getColDesc();
                    if (db != null
                            && (db.getSqlType() == java.sql.Types.LONGVARBINARY || db
                                    .getSqlType() == java.sql.Types.BLOB))
                    {
                        // Binary columns are rendered with type 3.
                        renderType = 3;
                        // narrowFlag is raised only when the current render type differs, so an
                        // already-binary field keeps the plain edit.
                        if (renderType != oldObj.getJetRptMode()
                                .getCurrentRender().getRenderType())
                            narrowFlag = 1;
                    }
                }
                // Edits are keyed by field object.
                logicMap.put(oldObj, ltemp0);
                flagMap.put(oldObj, ftemp0);
                renderMap.put(oldObj, new Integer(renderType));
            }

            // The header cell's first child is cast to JetRptTextField, so it must be a text
            // field.
            if (headObj != null && headObj.size() > 0)
            {
                JetRptTextField oldObj = (JetRptTextField) headObj.elementAt(0);
                Hashtable ltemp0 = new Hashtable();
                Hashtable ftemp0 = new Hashtable();

                // The label text becomes the field's display name.
                String disName = ((DataElementInfo) getRefDataElement(
                        rsDataSet, fieldName)).getDisplayName();
                Vector v = getFieldStyleKeys(oldObj);
                Hashtable newPros = ObjectLogicFactory.getDataSetLogic()
                        .getFieldStyleProps(rsDataSet, dinfo.getRefMappingName(), v, false);
                this.copyStyleProperties(ltemp0, ftemp0, newPros,
                        oldObj);
                // The display name is set after the style props, so the text always changes.
                ltemp0.put(oldObj.text.getName(), disName);
                ftemp0.put(oldObj.text.getName(), false);

                logicMap.put(oldObj, ltemp0);
                flagMap.put(oldObj, ftemp0);
                renderMap.put(oldObj, new Integer(renderType));
            }

            // The collected edits are applied here first.
            editPropertyService.editObjectsProperties(actionManager, currentReport,
                    logicMap, flagMap, viewCenter);
            // The render type change carries the same edits plus the new types. Otherwise the same
            // edits are applied again.
            if (narrowFlag == 1)
            {
                try
                {
                    // Empty render property tables: only the render types and object properties
                    // change.
                    result = editPropertyService
                            .changeObjectsRenderTypesAndProperties(
                                    actionManager, currentReport, renderMap,
                                    logicMap, flagMap, new Hashtable(),
                                    new Hashtable(), viewCenter);
                }
                catch (ActionException ex)
                {
                    throw new JRScheduleException(ex);
                }
            }
            else
                result = editPropertyService.editObjectsProperties(actionManager,
                        currentReport, logicMap, flagMap, viewCenter);

        }
        else
        {
            // Insert branch: the detail cell is empty, so both a field and a label are created.
            SimpleComponentLogic logic = ObjectLogicFactory.getSimpleComponentLogic();

            // columnName is the field's name and blName its formula; one of them is "".
            JetRptDBField newObj = this.createDBField(rsDataSet, columnName,
                    blName);
            //保存样式
            ObjectLogicFactory.getDataSetLogic()
                    .setFieldStyle(rsDataSet, dinfo, newObj);

            // Flow index 2, as in the other inserts.
            int flowIndex = 2;
            newObj.position
                    .set(EnumerationConstant.FLOW_POSITION[flowIndex]);
            // Label with the element's display name and the default size.
            JetRptField nameObj = logic.createTextField(dinfo.getDisplayName());
            nameObj.width.setUnitValue(6000);
            nameObj.height.setUnitValue(1037);
            nameObj.position
                    .set(EnumerationConstant.FLOW_POSITION[flowIndex]);

            // Measures pass their function into the label's alignment defaults.
            String aggrFunc = null;
            if (dinfo != null && dinfo instanceof MeasureInfo)
            {
                aggrFunc = ((MeasureInfo) dinfo).getAggFunction();
            }

            //groupPanel
            this.applyFieldStyle(rsDataSet, dinfo.getRefMappingName(),
                    aggrFunc, nameObj);

            // Parallel lists: the label goes into headCell and the field into dataCell, each at
            // index -1.
            Vector targetAncestorVector = new Vector();
            targetAncestorVector.add(headCell);
            targetAncestorVector.add(dataCell);
            Vector insertObjects = new Vector();
            insertObjects.add(nameObj);
            insertObjects.add(newObj);
            IntVector indexes = new IntVector();
            indexes.addElement(-1);
            indexes.addElement(-1);
            // These two lists fill the service's position parameters with zeros.
            IntVector frames = new IntVector();
            frames.addElement(0);
            frames.addElement(0);
            IntVector border = new IntVector();
            border.addElement(0);
            border.addElement(0);
            // Taken before the insert changes the table.
            boolean bLinkAble = needsRebind(comp, ds, rsDataSet);

            // One call inserts both objects into their different parents.
            result = insertObjectService
                    .insertObjectsInDifferentParents(actionManager, currentReport,
                            targetAncestorVector, insertObjects, indexes,
                            frames, border, viewCenter);
            // The table is fetched again by name, and its top-level container is bound.
            rebindDataSet(this.findTopLevelContainer((JetRptObject) this.oriReportView
                    .nameToObject(comp.getInstName())), rsDataSet, bLinkAble);

        }

        return result;
    }

    /**
     * 将props中的样式属性转换为要修改的属性值及其标志.
     * <p>
     * 
     * @param ltemp
     *            属性名到属性值
     * @param ftemp
     *            属性名到标志
     * @param props
     *            样式属性
     * @param field
     *            原有对象
     * @see JetRptField
     */

    private void copyStyleProperties(Hashtable ltemp, Hashtable ftemp,
            Hashtable props, JetRptField field)
    {
        // Turns a style property table into new values and false flags for an edit. Properties the
        // field lacks as non-column properties are copied unless null or column-bound. Numeric
        // properties of 0 or less become "6000" for width and "1037" for height, and other values
        // are copied. Vector values are replaced by their first element.
        Enumeration propNames = props.keys();
        while (propNames.hasMoreElements())
        {
            // Keys are property names looked up on the existing field.
            String propName = (String) propNames.nextElement();
            //原有对象的属性
            JetProperty prop = field.getProperty(propName);
            // Null values are skipped.
            Object option = props.get(propName);
            // A property the field does not have passes as null and is copied as a plain value.
            if (option == null || prop instanceof JetColumnable
                    || prop instanceof JetBLColumnable)
                continue;
            // Numeric values must be integer strings here, because they are parsed.
            if (prop instanceof JetNumber)// 数值属性不大于0时，为宽度和高度赋初值
            {
                // For example, a width of "0" becomes "6000" and a height of "-1" becomes "1037".
                if (Integer.parseInt((String) option) <= 0)
                {
                    //宽度不大于0时设为6000
                    if (prop.getName().equals(field.width.getName()))
                    {
                        ltemp.put(prop.getName(), String.valueOf(6000));
                        ftemp.put(prop.getName(), false);
                    }
                    else if (prop.getName().equals(field.height.getName()))
                    {
                        //高度不大于0时设为1037
                        ltemp.put(prop.getName(), String.valueOf(1037));
                        ftemp.put(prop.getName(), false);
                    }
                    else
                    //其他属性保留原来的值
                    {
                        ltemp.put(propName, option);
                        ftemp.put(propName, false);
                    }
                }
                else
                {
                    ltemp.put(propName, option);
                    ftemp.put(propName, false);
                }
            }
            else
            {
                ltemp.put(propName, option);
                ftemp.put(propName, false);
            }
            // Runs after the branches above, so a Vector value is always narrowed to its first
            // element.
            if (option instanceof Vector)
            {
                Vector v = ((Vector) option);
                ltemp.put(propName, v.get(0));
                ftemp.put(propName, false);
            }
        }
    }
	/**
	 * Snapshot of one data set center taken before an action. isRawDataEqual and isCubeModelEqual
	 * compare it to the center afterwards, and the flags let execute restore refresh state when
	 * nothing changed.
	 */
	private class BackupDataSetInfo {
		/**
		 * Deep copy with name, so later edits to the live set do not change it.
		 */
		private JetRptDataSet dataSetSnapshot;
		/** mapping types whose names are compared before and after an action */
		private int[] mappingTypes = new int[] { 0, 1, 2, 3, 4 };
		/**
		 * Sorted mapping names per type, in the same order as mappingTypes.
		 */
		String[][] mappingNames;
        /** save refresh cube attribute in backup dataset */
        CubeModel cubeModel = null;
        /** save refresh cube attribute in backup dataset */
        private boolean needRefresh = false;
        /** save refresh cube attribute in backup dataset */
        private boolean needRefreshCube = false;
        /** save refresh cube attribute in backup dataset */
        private boolean needInitQuery = false;
        /** save refresh cube attribute in backup dataset */
        private boolean needInitCubeQuery = false;
		
		/**
		 * Called once per data set name by backupDataSetInfos, before the centers are cleared.
		 */
		BackupDataSetInfo(DataSetCenter dsc) {
			// getDataSet must not be null for the copy.
			dataSetSnapshot = (JetRptDataSet)dsc.getDataSet().deepDupWithName();
			// Each type's names are sorted so comparisons ignore order.
			mappingNames = new String[mappingTypes.length][];
			for (int i = 0; i < mappingNames.length; i ++) {
				mappingNames[i] = dsc.getMappingNames(mappingTypes[i]);
				Arrays.sort(mappingNames[i]);
			}
            // The cube model is stored as returned, and the four flags as they are now.
            cubeModel = dsc.getCubeModel();
            needRefresh = dsc.needRefresh();
            needRefreshCube = dsc.needRefreshCube();
            needInitQuery = dsc.needInitQuery();
            needInitCubeQuery = dsc.needInitCubeQuery();
		}
        
        boolean isNeedRefresh() {
           return needRefresh;
        }
        
        boolean isNeedRefreshCube() {
           return needRefreshCube;
        }
        
        boolean isNeedInitCubeQuery() {
           return needInitCubeQuery;
        }

        boolean isNeedInitQuery() {
           return needInitQuery;
        }
        

		/**
		 * Compares the center's current state with the snapshot. The sorted mapping names of each
		 * type are checked first, then maxRecords, maxPageNumber, recordsPerPage, data source,
		 * query and catalog. The first difference is traced and gives false.
		 */
		boolean isRawDataEqual(DataSetCenter dsc) {
			JRLog.trace(6, "ActionExecutor.equalsForRawData()..., dataSet: "	
				   + dsc.getDataSetName());
         
			// The current names are sorted the same way before comparison.
			String[][] sss = new String[mappingTypes.length][];
			for (int i = 0; i < sss.length; i ++) {
				sss[i] = dsc.getMappingNames(mappingTypes[i]);
				Arrays.sort(sss[i]);				
				if (! namesEqual(sss[i], mappingNames[i])) {
					JRLog.trace(6, "mapping names don't equal, type: " + mappingTypes[i]);
					JRLog.trace(6, "before do action: " + Tools.toString(mappingNames[i]));
					JRLog.trace(6, "after do action: " + Tools.toString(sss[i]));
					return false;
				}
			}
			// Current data set, compared field by field with the copy.
			JetRptDataSet dataSet = dsc.getDataSet();
			
			// Any change in these paging limits means the raw data must be fetched again.
			if (dataSetSnapshot.maxRecords.get() != dataSet.maxRecords.get()) {
				JRLog.trace(6, "maxRecords don't equal, before do action: "
						+ dataSetSnapshot.maxRecords.get() + " after do action: " 
						+ dataSet.maxRecords.get());
				return false;
			}
			if (dataSetSnapshot.maxPageNumber.get() != dataSet.maxPageNumber.get()) {
				JRLog.trace(6, "maxPageNumber don't equal, before do action: " 
						+ dataSetSnapshot.maxPageNumber.get() + " after do action: "
						+ dataSet.maxPageNumber.get());
				return false;
			}
			if (dataSetSnapshot.recordsPerPage.get() != dataSet.recordsPerPage.get()) {
				JRLog.trace(6, "recordsPerPage don't equal, before do action: "
						+ dataSetSnapshot.recordsPerPage.get() + " after do action: "
						+ dataSet.recordsPerPage.get());
				return false;
			}			
			
			// Name comparisons use equals on the snapshot's values, so those names must be
			// non-null.
			if (! dataSetSnapshot.getDataSourceName().equals(dataSet.getDataSourceName())) {
				JRLog.trace(6, "dataSourceName don't equal, before do action: " 
						+ dataSetSnapshot.getDataSourceName() + " after do action: "
						+ dataSet.getDataSourceName());
				return false;
			}
			
			if (! dataSetSnapshot.getQueryName().equals(dataSet.getQueryName())) {
				JRLog.trace(6, "queryName don't equal, before do action: "
						+ dataSetSnapshot.getQueryName() + " after do action: "
						+ dataSet.getQueryName());
				return false;
			}
			if (! dataSetSnapshot.getCatalogName().equals(dataSet.getCatalogName())) {
				JRLog.trace(6, "catalogName don't equal, before do action: "
						+ dataSetSnapshot.getCatalogName() + " after do action: "
						+ dataSet.getCatalogName());
				return false;
			}
			JRLog.trace(6, "End of ActionExecutor.equalsForRawData()..., return true.");
			return true;
		}
        
        /**
         * Cube models match when both are null, or when both have the same dimensions and measures
         * by count, sorted names and sorted mapping names. One null and one not gives false.
         */
        boolean isCubeModelEqual(DataSetCenter dsc) {
            CubeModel cm = dsc.getCubeModel();
            // The null cases come first so the comparisons below always have two models.
            if (cubeModel == null && cm != null) {
                return false;
            }
            
            if (cubeModel != null && cm == null) {
                return false;
            }
            
            if (cubeModel == null && cm == null) {
                return true;
            }
            
            // Dimensions are compared before measures; the first difference ends the check.
            if (! areDimensionsEqual(cubeModel.getDimensions(), cm.getDimensions())) {
                return false;
            }
            
            if (! areMeasuresEqual(cubeModel.getMeasures(), cm.getMeasures())) {
                return false;
            }
            return true;
        }
        
        /**
         * Null arrays are equal only to null. Otherwise lengths, sorted names and sorted mapping
         * names must match.
         */
        private boolean areDimensionsEqual(RptDimension[] ds1, RptDimension[] ds2) {
            if (ds1 == null && ds2 != null) {
                return false;
            }
            
            if (ds1 != null && ds2 == null) {
                return false;
            }
            
            if (ds1 == null && ds2 == null) {
                return true;
            }
            
            // Length is checked first, so namesEqual gets same-length arrays.
            if (ds1.length != ds2.length) {
                return false;
            }
            
            // Names and mapping names are sorted independently, so only the two sets must match,
            // not their pairing.
            if (! namesEqual(dimensionNames(ds1), dimensionNames(ds2))) {
                return false;
            }
            if (! namesEqual(dimensionMappingNames(ds1), dimensionMappingNames(ds2))) {
                return false;
            }
            return true;
        }
        
        /**
         * Same rules as areDimensionsEqual, applied to measures.
         */
        private boolean areMeasuresEqual(RptMeasure[] ms1, RptMeasure[] ms2) {
            if (ms1 == null && ms2 != null) {
                return false;
            }
            
            if (ms1 != null && ms2 == null) {
                return false;
            }
            
            if (ms1 == null && ms2 == null) {
                return true;
            }
            
            if (ms1.length != ms2.length) {
                return false;
            }
            
            if (! namesEqual(measureNames(ms1), measureNames(ms2))) {
                return false;
            }
            
            if (! namesEqual(measureMappingNames(ms1), measureMappingNames(ms2))) {
                return false;
            }
            return true;
        }
        
        /**
         * Sorted names of the dimensions, in a new array.
         */
        private String[] dimensionNames(RptDimension[] ds) {
            String[] ret = new String[ds.length];
            for (int i = 0; i < ds.length; i ++) {
                ret[i] = ds[i].getName();
            }
            
            Arrays.sort(ret);
            return ret;
        }
        
        /**
         * Sorted mapping names; sorting fails if any mapping name is null.
         */
        private String[] dimensionMappingNames(RptDimension[] ds) {
            String[] ret = new String[ds.length];
            for (int i = 0; i < ds.length; i ++) {
                ret[i] = ds[i].getmappingName();
            }
            Arrays.sort(ret);
            return ret;
        }
        
        private String[] measureNames(RptMeasure[] ms) {
            String[] ret = new String[ms.length];
            for (int i = 0; i < ms.length; i ++) {
                ret[i] = ms[i].getName();
            }
            Arrays.sort(ret);
            return ret;                
         }
        
        private String[] measureMappingNames(RptMeasure[] ms) {
            String[] ret = new String[ms.length];
            for (int i = 0; i < ms.length; i ++) {
                ret[i] = ms[i].getmappingName();
            }
            Arrays.sort(ret);
            return ret;
        }
		
		/**
		 * Order-sensitive equality, which is why every caller sorts the arrays first.
		 */
		private boolean namesEqual(String[] pre, String[] post) {
			// Different lengths differ at once.
			if (pre.length != post.length) {
				return false;
			}
			// Two empty arrays are equal.
			if (pre.length == 0) {
				return true;
			}
			
			// Vector.equals compares element by element with equals.
			return toList(pre).equals(toList(post));
		}
		
		/**
		 * Copies the array into a Vector so List.equals can be used.
		 */
		private List toList(String[] ss) {
			Vector vec = new Vector();
			for (int i = 0; i < ss.length; i ++) {
				vec.addElement(ss[i]);
			}
			return vec;
		}
	}


   /**
    * Removes the single object named by comp_name; a missing name gives 250004.
    */
   private Vector removeObjects() throws JRScheduleException {
        //获取对象名

        String objName = (String)actionProperties.get("comp_name");
        // Any object type is accepted.
        JetObject comp = oriReportView.nameToObject(objName);
        if(comp == null){
            throw new JRSInvalidParameterException(250004, new String[] {objName}, null);
        }

        // The service takes a list, so the object is wrapped in one.
        Vector params = new Vector();
        params.add(comp);

        return removeObjectService.removeObjects(actionManager, currentReport, params, viewCenter);
    }

    /**
     * Hides the table columns whose indexes are given as strings in column_index.
     */
    private Vector hideTableColumn() throws JRScheduleException {
        //获取对象名

        String objName = (String)actionProperties.get("comp_name");
        // column_index is a String[] here, unlike removeTableColumns, where it is one String.
        String[] colIndexStr = (String[])actionProperties.get("column_index");
        int[] colIndex = new int[colIndexStr.length];
        for(int i = 0; i < colIndexStr.length; i++){
          colIndex[i] =  Integer.parseInt(colIndexStr[i]);
        }
        // The object is passed as found, without checking that it is a table.
        JetRptObject comp = (JetRptObject) oriReportView.nameToObject(objName);
        return editObjectService.hideTableColumn(actionManager, currentReport, comp, colIndex, viewCenter);
    }

    /**
     * Same input keys and parsing as hideTableColumn, but the columns are shown.
     */
    private Vector showTableColumn() throws JRScheduleException {
   //获取表格对象名

        String objName = (String)actionProperties.get("comp_name");
        // Each index must parse as an integer.
        String[] colIndexStr = (String[])actionProperties.get("column_index");
        int[] colIndex = new int[colIndexStr.length];
        for(int i = 0; i < colIndexStr.length; i++){
          colIndex[i] =  Integer.parseInt(colIndexStr[i]);
        }

        JetRptObject comp = (JetRptObject) oriReportView.nameToObject(objName);
        return editObjectService.showTableColumn(actionManager, currentReport, comp, colIndex, viewCenter);
    }


    /**
     * Drills the group panel group_name in comp_name's section or table with a filter expression.
     * When value_info holds a comparer it is recorded at the group's depth. The field name goes to
     * one of two name arguments depending on whether the group comes from a business view. Other
     * components return null.
     */
    private Vector drillGroupWithFilter() throws ConditionException, JRScheduleException {
       //获取对象名
       String objName = (String)actionProperties.get("comp_name");
       String groupName = (String)actionProperties.get("group_name");
       String fieldName = (String)actionProperties.get("field_name");
       DbValueComparer comparer = (DbValueComparer)actionProperties.get("value_info");
       IExpression filter = (IExpression)actionProperties.get("filter_expression");
       // Only sections and tables are accepted.
       JetRptObject comp = (JetRptObject) oriReportView.nameToObject(objName);
       // Other kinds return null, and the action is then treated as a template change.
       if(!(comp instanceof JetRptSectionObject) && !(comp instanceof JetRptNewTable)){
         return null;
       }

       // group_name must name a group panel.
       JetRptGroupPanel group = (JetRptGroupPanel)oriReportView.nameToObject(groupName);
       // The container's group panel names give the depth.
       Vector dataSetNames = collectGroupPanelNames((JetRptDataContainer)comp);
       // -1 when the group is not under this container.
       Integer index = new Integer(dataSetNames.indexOf(group.getInstName()));
       // Without a comparer nothing is recorded.
       if(comparer != null){
         drillValues.put(index, comparer);
       }
       String strW1 = "";
       String strW2 = "";
       // Business view groups pass the field name in the same slot executeDrill uses for DHTML
       // drills.
       boolean fromBL = ObjectLogicFactory.getDataSetLogic().isFromBl(group);
       if(fromBL){
         strW1 = fieldName;
       }else{
         strW2 = fieldName;
       }
       // strW2 fills the target-name slot and strW1 the source-name slot.
       return editObjectService.drillGroupToOther(actionManager, currentReport, group, strW2, strW1, filter, viewCenter);
    }

    /**
     * Sets the pre-filter of comp_name's data set. Returns an empty vector when there is no data
     * set or nothing changes. If the data set is shared by several containers or the container
     * inherits it, a copy is created first, registered and bound to the container with inheritance
     * off, so only this container gets the new filter.
     */
    private Vector setDataSetPreFilter() throws ConditionException, JRScheduleException {
    	//获取对象名
    	String objName = (String)actionProperties.get("comp_name");
    	IExpressionInfo preFilter = (IExpressionInfo)actionProperties.get("pre_expression");
    	// The component may be any object with a data set.
    	JetRptObject comp = (JetRptObject) oriReportView.nameToObject(objName);
    	JetRptDataSet dataSet = (JetRptDataSet)ReportTools.getDataSet(comp);
    	// No data set means nothing to filter.
    	if (dataSet != null) {
    		// The current pre-filter, read the same way as in findDataSet.
    		IExpression oldPreFilter = dataSet.getPreIExpression(false);
    		// The same expression, or a null new expression on an unfiltered set, means no change.
    		if ((preFilter != null && oldPreFilter != null && oldPreFilter.equals(preFilter.getIExp()))
    			|| (oldPreFilter == null && preFilter != null && preFilter.getIExp() == null)) {
    			return new Vector();
    		}
    	} else {
    		return new Vector();
    	}
    	// Containers using this set, counted to decide whether a copy is needed.
    	Vector dcReferencesCenter = ObjectLogicFactory.getDataSetLogic().getDataContainers(dataSet);
    	// a shared or inherited data set gets its own copy before the filter is set
    	if (dcReferencesCenter.size() > 1 || ((JetRptDataContainer)comp).dataInherit.get()) {
    		// The same four keys as getDataSetForBL: universe file, source, query, business view.
    		String[] ss = new String[4];
    		JetUUniverse universe = 
    			dataSet.getCurrentUniverse();
    		// The query is looked up by the data set's source and query names, and must have a
    		// business view.
    		JetUQuery query =
    			universe.GetQueryByResourceName(dataSet.getDataSourceName(), dataSet.getQueryName()); 						
    		JBusinessLogic jbl = 
    			ObjectLogicFactory.getDataSetLogic().getBusinessLogic(query);
    		// Key order matches getDataSetForBL.
    		ss[0] = universe.getFullFileName();
    		ss[1] = dataSet.getDataSourceName();
    		ss[2] = dataSet.getQueryName();
    		ss[3] = jbl.getName();
    		CreateDataSetActionBuilder action = null;
    		// Demand queries use builder type 4, others type 1, as in getDataSetForBL.
    		if (query instanceof JetUDemandQuery) {
    			action = new CreateDataSetActionBuilder(4, ss);
    		} else {
    			action = new CreateDataSetActionBuilder(1, ss);
    		}
    		// The action returns the new set as its first element.
    		JetRptDataSet newDS = 
    			(JetRptDataSet) action.build().doAction().elementAt(0);
    		// Registered in the report set before binding, so the binding name resolves.
    		ObjectLogicFactory.getReportSetLogic().addDataSet(
    			reportSetCenter.getRptSet(), newDS);
    		// The nearest data container of the component receives the new binding.
    		JetRptDataContainer dc = 
    			ReportTools.getDataContainer(comp, true);
    		dc.dataSet.set(newDS.getName());
    		dc.dataInherit.set(false);
    		dataSet = newDS;
    	}
    	// The filter goes to the set chosen above, the copy when one was made.
    	return editObjectService.setDataSetPreFilter(dataSet, preFilter, viewCenter);
    }
}
