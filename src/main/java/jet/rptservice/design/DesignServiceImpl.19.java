package jet.rptservice.design;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import jet.bean.JREngine;
import jet.controls.JetObject;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.IExpression;
import jet.report.JetRptDBField;
import jet.report.JetRptDataContainer;
import jet.report.JetRptField;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptObject;
import jet.report.filter.JetFilterExpression;
import jet.report.filter.convert.CvIExpression;
import jet.report.table.JetRptNewTable;
import jet.report.table.JetRptTableCell;
import jet.report.table.JetRptTableDetail;
import jet.reportLogic.objectInfo.CTHdFldInfo;
import jet.reportLogic.objectInfo.CTSumFldInfo;
import jet.reportLogic.objectInfo.CrosstableInfo;
import jet.reportLogic.objectInfo.DetailInfo;
import jet.reportLogic.objectInfo.FooterInfo;
import jet.reportLogic.objectInfo.HeaderInfo;
import jet.reportLogic.objectInfo.IExpressionInfo;
import jet.reportLogic.objectInfo.SectionObjectInfo;
import jet.reportLogic.objectInfo.TableInfo;
import jet.reportLogic.objectLogic.JetFilterExpressionToolKit;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.objectLogic.TableLogic;
import jet.reportLogic.objectLogic.resourceLogic.ResourceTool;
import jet.reportset.DataSet;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptReport;
import jet.rptservice.api.design.DesignService;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.infocenter.ReportViewCenter;
import jet.rptservice.util.ReportTools;
import jet.rptservice.util.Tools;
import jet.universe.JetUQueriable;
import jet.universe.JetUUniverse;
import jet.universe.businesslogic.BLNode;
import jet.universe.businesslogic.DataElementInfo;
import jet.universe.businesslogic.JBusinessLogic;

/**
 * Builds the lists of resource and parameter names that a design interaction refers to. Each
 * public entry starts from the engine stored in FORMULA under the given engine key.
 */
public class DesignServiceImpl implements DesignService {

	private Hashtable FORMULA = new Hashtable();

	/**
	 * Returns the upper-cased column names a drill operation refers to. The result is an empty
	 * Vector when there is no component name, no data container, a type 0 container without
	 * "dhtml_view", an unhandled operation type, or no data set for a container of another type.
	 */
	private Vector generateDrillPathInfo(String engineKey, int operType, Hashtable parameters) throws JRScheduleException {
		JREngine rptEngine = (JREngine) FORMULA.get(engineKey);
		ReportViewCenter rptViewCenter = booleanValue(engineKey, rptEngine.getRptSetEngine().getReportSet().getCurReportId());
		String rptViewName = (String) parameters.get("engine_keyword");
		rptViewCenter = cacheReportView(rptViewCenter, rptViewName);
		JetRptReport rpt = rptViewCenter.getReportView();
		String compName = null;
		Object temp = parameters.get("comp_name");
		// "comp_name" may arrive as a single String or as an array, and only the first array
		// element is used.
		if (temp instanceof String) {
			compName = (String) temp;
		} else if (temp instanceof String[]) {
			compName = ((String[]) temp)[0];
		}
		if (compName == null) {
			return new Vector();
		}
		JetRptObject obj = (JetRptObject) rpt.nameToObject(compName);
		JetRptDataContainer container = ReportTools.getDataContainer(obj, true);
		if (container == null) {
			return new Vector();
		}
		int containerType = ObjectLogicFactory.getDataContainerLogic().getDataContainerType(container);
		Vector tempNames = new Vector();
		boolean blColumn = true;
		String dhtml_View = (String) parameters.get("dhtml_view");
		// Only container types 0 and 2 keep business-logic column names. Every other type falls
		// back to physical column names. Type 0 also needs "dhtml_view" to locate its business
		// logic.
		if (containerType != 0 && containerType != 2) {
			blColumn = false;
		} else if (containerType == 0) {
			if (dhtml_View == null) {
				return new Vector();
			}
		}
		// the operation type decides which column names are collected
		switch (operType) {
		case 63:
		case 64:
			tempNames = getAllDataSetName(rpt, parameters, blColumn);
			break;
		case 74:
			tempNames = getAllBlNodes(rpt, parameters, blColumn);
			break;
		case 76:
			tempNames = getAllDataContainerNames(rpt, parameters, blColumn);
			break;
		default:
			return new Vector();
		}
		JetUUniverse universe = null;
		String databaseName = null;
		String queryName = null;
		JBusinessLogic accessController = null;
		// For type 0, universe, database and query come from the business logic matched by
		// "dhtml_view". Other types take them from the component's data set.
		if (containerType == 0) {
			JetObject temProduct = getAccessController(rptViewCenter, dhtml_View).getQuery();
			universe = rpt.getReportset().getUniverse();
			databaseName = ObjectLogicFactory.getDataSetLogic().getDatabase((JetUQueriable) temProduct).name.get();
			queryName = ObjectLogicFactory.getDataSetLogic().getQueryName((JetUQueriable) temProduct);
		} else {
			DataSet ds = ReportTools.getDataSet(obj);
			if (ds == null) {
				return new Vector();
			}
			universe = ds.getCurrentUniverse();
			databaseName = ds.getDataSourceName();
			queryName = ds.getQueryName();
		}
		Vector namesTemp = new Vector();
		for (int i = 0; i < tempNames.size(); i++) {
			String name = null;
			// In business-logic mode, a name that does not resolve to a DataElementInfo is
			// skipped, and for one that does, its mapping name is used. Otherwise the name is kept
			// as given. Every kept name is upper-cased, so "Sales" becomes "SALES".
			if (blColumn) {
				BLNode node = get(universe, databaseName, queryName, (String) tempNames.get(i));
				if (!(node instanceof DataElementInfo)) {
					continue;
				}
				DataElementInfo eleInfo = (DataElementInfo) node;
				name = eleInfo.getRefMappingName();
			} else {
				name = (String) tempNames.get(i);
			}
			namesTemp.add(name.toUpperCase());
		}
		return namesTemp;
	}

	/**
	 * Returns null when the query has no business logic.
	 */
	private BLNode get(JetUUniverse universe, String databaseName, String queryName, String name) {
		JetUQueriable queriable = universe.getQueriableByResourceName(databaseName, queryName);
		JBusinessLogic blData = ObjectLogicFactory.getDataSetLogic().getBusinessLogic(queriable);
		if (blData != null) {
			return blData.get(name);
		} else {
			return null;
		}
	}

	/**
	 * Collects the parameter names an interaction depends on. The switch picks the seed names,
	 * whether they are business-logic names, and whether the result is multi-valued. Operations
	 * 87, 92 and 103 seed nothing but still pick up query and pre-expression parameters. An
	 * unhandled type returns an info with nothing set.
	 */
	private InteractionParameterInfo getAccessBlName(String engineKey, int operType, Hashtable parameters) throws JRScheduleException {
		InteractionParameterInfo info = new InteractionParameterInfo();
		JREngine rptEngine = (JREngine) FORMULA.get(engineKey);
		ReportViewCenter rptViewCenter = booleanValue(engineKey, rptEngine.getRptSetEngine().getReportSet().getCurReportId());
		String rptViewName = (String) parameters.get("engine_keyword");
		rptViewCenter = cacheReportView(rptViewCenter, rptViewName);
		JetRptReport rpt = rptViewCenter.getReportView();
		String compName = null;
		Object temp = parameters.get("comp_name");
		if (temp instanceof String) {
			compName = (String) temp;
		} else if (temp instanceof String[]) {
			compName = ((String[]) temp)[0];
		}
		String dhtml_View = (String) parameters.get("dhtml_view");
		boolean blColumn = true;
		boolean multiValue = false;
		Vector tempNames = new Vector();
		// the operation type decides which resource names are collected
		switch (operType) {
		case 9:
		case 47:
		case 84:
			tempNames = getActionRst(rpt, parameters);
			blColumn = false;
			break;
		case 11:
			tempNames = getActionManager(parameters);
			blColumn = false;
			break;
		case 24:
			tempNames = getAllFomulasValidToQuery(parameters);
			break;
		case 25:
			tempNames = getAllPosterityComponentByClass(parameters);
			break;
		case 26:
		case 27:
			tempNames = getAllReportViewEngines(parameters);
			multiValue = true;
			break;
		case 31:
			tempNames = getAggFunction(parameters);
			break;
		case 32:
		case 33:
			tempNames = getAggFunction(parameters);
			multiValue = true;
			break;
		case 34:
		case 37:
			// Drill operations read the component from "drill_source" instead of "comp_name".
			compName = (String) parameters.get("drill_source");
			tempNames = getAggFunction(parameters);
			break;
		case 35:
		case 36:
		case 38:
		case 39:
			compName = (String) parameters.get("drill_source");
			tempNames = getAggFunction(parameters);
			multiValue = true;
			break;
		case 73:
			tempNames = getAggInfo(parameters);
			break;
		case 75:
			tempNames = getAllDetailReportEngine(parameters);
			break;
		case 83:
			tempNames = getAllDatabaseNames(parameters);
			blColumn = false;
			break;
		case 87:
		case 92:
		case 103:
			break;
		case 94:
			// These operations replace both the component name and the "dhtml_view" value read
			// earlier, using "parent_container" and "bl_name".
			compName = (String) parameters.get("parent_container");
			dhtml_View = (String) parameters.get("bl_name");
			tempNames = getAllSubReportEngine(parameters);
			break;
		case 95:
			compName = (String) parameters.get("parent_container");
			dhtml_View = (String) parameters.get("bl_name");
			tempNames = getAvailableDrillMappingName(parameters);
			break;
		case 96:
			compName = (String) parameters.get("parent_container");
			dhtml_View = (String) parameters.get("bl_name");
			tempNames = getAllRptViewNames(parameters);
			break;
		case 97:
			tempNames = getAvailableDrillMappingName(parameters);
			break;
		case 98:
			tempNames = getAllDbField(parameters);
			break;
		default:
			return info;
		}
		// This check has to follow the switch because several cases replace compName.
		if (compName == null) {
			return info;
		}

		JetRptObject obj = (JetRptObject) rpt.nameToObject(compName);
		JetRptDataContainer container = ReportTools.getDataContainer(obj, true);
		if (container == null) {
			return info;
		}
		int containerType = ObjectLogicFactory.getDataContainerLogic().getDataContainerType(container);
		if (containerType != 0 && containerType != 2) {
			blColumn = false;
		} else if (containerType == 0) {
			if (dhtml_View == null) {
				return info;
			}
		}
		JetUUniverse universe = null;
		String databaseName = null;
		String queryName = null;
		JBusinessLogic accessController = null;
		String[] tempQueryParamNames = null;
		if (containerType == 0) {
			JetObject tempProduct = getAccessController(rptViewCenter, dhtml_View).getQuery();
			universe = rpt.getReportset().getUniverse();
			databaseName = ObjectLogicFactory.getDataSetLogic().getDatabase((JetUQueriable) tempProduct).name.get();
			queryName = ObjectLogicFactory.getDataSetLogic().getQueryName((JetUQueriable) tempProduct);
			tempQueryParamNames = ResourceTool.getQueryParamNames(universe, databaseName, queryName);
		} else {
			DataSet ds = ReportTools.getDataSet(obj);
			if (ds == null) {
				return info;
			}
			universe = ds.getCurrentUniverse();
			databaseName = ds.getDataSourceName();
			queryName = ds.getQueryName();
		}
		// The resource lookup comes first. The query's own parameter names and the names
		// referenced by "pre_expression" are appended afterwards, each only if not already in the
		// list.
		Vector names = ResourceTool.getParameterNames(universe, databaseName, queryName, blColumn, tempNames);
		if (tempQueryParamNames != null)
			for (int i = 0; i < tempQueryParamNames.length; i++) {
				if (!names.contains(tempQueryParamNames[i])) {
					names.add(tempQueryParamNames[i]);
				}
			}
		// Pre-expression names are always looked up as business-logic names, whatever blColumn
		// holds.
		Vector parmTemp = ResourceTool.getParameterNames(universe, databaseName, queryName, true, getAddedResourceNames(parameters));
		if (parmTemp != null)
			for (int i = 0; i < parmTemp.size(); i++) {
				if (!names.contains(parmTemp.elementAt(i))) {
					names.add(parmTemp.elementAt(i));
				}
			}
		info.setParameterNames(names);
		info.setMultiValue(multiValue);
		return info;
	}

	/**
	 * Scans every query of every database and returns the first business logic whose closeCubeData
	 * value equals dhtmlView. Returns null when none matches.
	 */
	private JBusinessLogic getAccessController(ReportViewCenter rptViewCenter, String dhtmlView) {
		JetUUniverse universe = rptViewCenter.getRptCenter().getRptSetCenter().getRptSetEngine().getUniverse();
		Vector dbNames = universe.getAllDatabaseNames();
		for (int i = 0; i < dbNames.size(); i++) {
			String databaseName = (String) dbNames.elementAt(i);
			Vector queryNames = universe.getQueriables(databaseName);
			for (int j = 0; j < queryNames.size(); j++) {
				JetUQueriable queryName = (JetUQueriable) queryNames.elementAt(j);
				Object ac = null;
				JBusinessLogic blData = ObjectLogicFactory.getDataSetLogic().getBusinessLogic(queryName);
				String blname = "";
				if (blData != null) {
					if (closeCubeData(databaseName, ObjectLogicFactory.getDataSetLogic().getQueryName(queryName), blData.getName()).equals(dhtmlView)) {
						return blData;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Collects the property names whose mark is Boolean true, first from "marks"/"properties",
	 * then from "render_marks"/"render_properties". Every mark value must be a Boolean. The order
	 * within each group follows Hashtable enumeration and is not stable.
	 */
	private Vector getActionManager(Hashtable parameters) {
		Hashtable names = (Hashtable) parameters.get("properties");
		Hashtable marks = (Hashtable) parameters.get("marks");
		Hashtable renderNames = (Hashtable) parameters.get("render_properties");
		Hashtable renderMarks = (Hashtable) parameters.get("render_marks");
		Vector temp = new Vector();
		if (marks != null) {
			Enumeration keys = marks.keys();
			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				if (((Boolean) marks.get(key)).booleanValue()) {
					temp.addElement(names.get(key));
				}
			}
		}
		if (renderMarks != null) {
			Enumeration keys = renderMarks.keys();
			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				if (((Boolean) renderMarks.get(key)).booleanValue()) {
					temp.addElement(renderNames.get(key));
				}
			}
			return temp;
		}
		return temp;
	}

	/**
	 * Returns the resource names referenced by "filter_expression" on the data set of "comp_name".
	 * The result is empty when there is no filter or when conversion throws ConditionException.
	 */
	private Vector getActionRst(JetRptReport rpt, Hashtable parameters) {
		JetRptDataSet dataSet = (JetRptDataSet) (ReportTools.getDataSet((JetRptObject) rpt.nameToObject((String) parameters.get("comp_name"))));
		IExpression filter = (IExpression) parameters.get("filter_expression");
		if (filter != null) {
			CvIExpression cvExp = new CvIExpression();
			JetFilterExpression expression = null;
			try {
				expression = cvExp.cvIExpresstion(filter);
			} catch (ConditionException e) {
				return new Vector();
			}
			List temp = JetFilterExpressionToolKit.getFilterResourceList(dataSet, expression);
			return new Vector(temp);
		}
		return new Vector();
	}

	/**
	 * Works like getActionRst, but without a data set. The expression is taken from the
	 * IExpressionInfo under "pre_expression".
	 */
	private Vector getAddedResourceNames(Hashtable parameters) {
		IExpressionInfo filter = (IExpressionInfo) parameters.get("pre_expression");
		if (filter == null) {
			return new Vector();
		}
		IExpression exp = filter.getIExp();
		if (exp != null) {
			CvIExpression cvExp = new CvIExpression();
			JetFilterExpression expression = null;
			try {
				expression = cvExp.cvIExpresstion(exp);
			} catch (ConditionException e) {
				return new Vector();
			}
			List temp = JetFilterExpressionToolKit.getFilterResourceList(null, expression);
			return new Vector(temp);
		}
		return new Vector();
	}

	/**
	 * The result always has exactly one element, which may be null if "drill_destination" is
	 * absent.
	 */
	private Vector getAggFunction(Hashtable parameters) {
		String destination = (String) parameters.get("drill_destination");
		Vector vector = new Vector();
		vector.add(destination);
		return vector;
	}

	private Vector getAggInfo(Hashtable parameters) {
		String[] fieldNames = (String[]) parameters.get("field_names");
		Vector temp = new Vector();
		for (int i = 0; i < fieldNames.length; i++) {
			temp.add(fieldNames[i]);
		}
		return temp;
	}

	/**
	 * Stops at the first field that is not a JetRptDBField and returns only the names collected
	 * before it. Later fields are ignored, even when they are DB fields.
	 */
	private Vector getAllBlNodes(JetRptReport rpt, Hashtable parameters, boolean blColumn) {
		String[] fieldNames = (String[]) parameters.get("field_names");
		Vector names = new Vector();
		for (int i = 0; i < fieldNames.length; i++) {
			JetRptField field = (JetRptField) rpt.nameToObject(fieldNames[i]);
			if (!(field instanceof JetRptDBField)) {
				return names;
			} else if (blColumn) {
				names.add(((JetRptDBField) field).blColumnName.get());
			} else {
				names.add(((JetRptDBField) field).columnName.get());
			}
		}
		return names;
	}

	/**
	 * "column_index" must be a decimal string, since Integer.parseInt throws NumberFormatException
	 * otherwise. Only cells whose parent is a table detail contribute, and only through their
	 * direct JetRptDBField children.
	 */
	private Vector getAllDataContainerNames(JetRptReport rpt, Hashtable parameters, boolean blColumn) {
		Vector names = new Vector();
		String tableName = (String) parameters.get("comp_name");
		int columnIndex = Integer.parseInt((String) parameters.get("column_index"));
		JetRptNewTable table = (JetRptNewTable) rpt.nameToObject(tableName);
		TableLogic logic = ObjectLogicFactory.getTableLogic();
		Vector cells = logic.getTableCells(logic.getTableColumn(table, columnIndex));
		for (int i = 0; i < cells.size(); i++) {
			JetRptTableCell cell = (JetRptTableCell) cells.elementAt(i);
			if (cell.getParent() instanceof JetRptTableDetail) {
				Vector children = cell.getChildren();
				for (int k = 0; k < children.size(); k++) {
					Object obj = children.elementAt(k);
					if (obj instanceof JetRptDBField) {
						if (blColumn) {
							names.add(((JetRptDBField) obj).blColumnName.get());
						} else {
							names.add(((JetRptDBField) obj).columnName.get());
						}
					}
				}
			}
		}
		return names;
	}

	/**
	 * The name comes from the group panel that owns the "header_name" object. It is the panel's
	 * business-logic column or its group-by field.
	 */
	private Vector getAllDataSetName(JetRptReport rpt, Hashtable parameters, boolean blColumn) {
		Vector result = new Vector();
		String fieldName = (String) parameters.get("comp_name");
		String headName = (String) parameters.get("header_name");
		JetRptObject obj = (JetRptObject) rpt.nameToObject(headName);
		JetRptGroupPanel parent = (JetRptGroupPanel) (obj.getParent());
		if (blColumn) {
			result.add(parent.blColumnName.get());
		} else {
			result.add(parent.groupBy.get());
		}
		return result;
	}

	/**
	 * Returns "mapping_name" only when "is_asc" passes Tools.isValidBooleanStr. Otherwise the
	 * result is empty.
	 */
	private Vector getAllDatabaseNames(Hashtable parameters) {
		String name = (String) parameters.get("mapping_name");
		String isCheck = (String) parameters.get("is_asc");
		Vector vector = new Vector();
		if (Tools.isValidBooleanStr(isCheck)) {
			vector.add(name);
		}
		return vector;
	}
	
	private Vector getAllDbField(Hashtable parameters){
		String name = (String)parameters.get("field_name");
		Vector temp = new Vector();
		temp.add(name);
		return temp;
	}

	private Vector getAllDetailReportEngine(Hashtable parameters) {
		String[] fieldNames = (String[]) parameters.get("field_names");
		Vector temp = new Vector();
		for (int i = 0; i < fieldNames.length; i++) {
			temp.add(fieldNames[i]);
		}
		return temp;
	}

	private Vector getAllFomulasValidToQuery(Hashtable parameters) {
		String[] fomulas = (String[]) parameters.get("measure_name");
		Vector vector = new Vector();
		for (int i = 0; i < fomulas.length; i++) {
			vector.add(fomulas[i]);
		}
		return vector;
	}

	private Vector getAllPosterityComponentByClass(Hashtable parameters) {
		String[] fieldNames = (String[]) parameters.get("dimension_names");
		Vector temp = new Vector();
		for (int i = 0; i < fieldNames.length; i++) {
			temp.add(fieldNames[i]);
		}
		return temp;
	}

	private Vector getAllReportViewEngines(Hashtable parameters) {
		String group = (String) parameters.get("group_name");
		Vector temp = new Vector();
		temp.add(group);
		return temp;
	}

	/**
	 * Header and footer display infos come first, then everything under the children. Any info
	 * that is neither a TableInfo nor a SectionObjectInfo yields an empty Vector, because
	 * components stays null.
	 */
	private Vector getAllReportsName(Object info) {
		JetRptReport rptInfo = null;
		JetRptObject obj = null;
		Vector names = new Vector();
		Vector components = null;
		if (info instanceof TableInfo) {
			TableInfo tableinfo = ((TableInfo) info);
			HeaderInfo header = tableinfo.getHeaderInfo();
			FooterInfo footer = tableinfo.getFooterInfo();
			if (header != null) {
				names.addAll(header.getDisplayInfos());
			}
			if (footer != null) {
				names.addAll(footer.getDisplayInfos());
			}
			components = tableinfo.getChildren();
		} else if (info instanceof SectionObjectInfo) {
			SectionObjectInfo sectionInfo = (SectionObjectInfo) info;
			Vector headerInfos = sectionInfo.getHeaderInfos();
			Vector footerInfos = sectionInfo.getFooterInfos();
			if (headerInfos != null) {
				for (int i = 0; i < headerInfos.size(); i++) {
					names.addAll(((HeaderInfo) (headerInfos.elementAt(i))).getDisplayInfos());
				}
			}
			if (footerInfos != null) {
				for (int i = 0; i < footerInfos.size(); i++) {
					names.addAll(((FooterInfo) (footerInfos.elementAt(i))).getDisplayInfos());
				}
			}
			components = sectionInfo.getChildren();
		}
		getAllRptDBFields(components, names);
		return names;
	}

	/**
	 * Recursing into group children lets nested groups contribute their group field info and their
	 * own headers, footers and details, in tree order. Children of other types are skipped.
	 */
	private void getAllRptDBFields(Vector components, Vector fields) {
		if (components == null) {
			return;
		}
		for (int i = 0; i < components.size(); i++) {
			Object obj = components.elementAt(i);
			if (obj instanceof HeaderInfo) {
				fields.addAll(((HeaderInfo) obj).getDisplayInfos());
			} else if (obj instanceof FooterInfo) {
				fields.addAll(((FooterInfo) obj).getDisplayInfos());
			} else if (obj instanceof DetailInfo) {
				fields.addAll(((DetailInfo) obj).getDisplayInfos());
			} else if (obj instanceof jet.reportLogic.objectInfo.GroupInfo) {
				jet.reportLogic.objectInfo.GroupInfo groupInfo = (jet.reportLogic.objectInfo.GroupInfo) obj;
				fields.add(groupInfo.getGroupFieldInfo());
				getAllRptDBFields(groupInfo.getChildren(), fields);
			}
		}
	}

	private Vector getAllRptViewNames(Hashtable parameters) {
		SectionObjectInfo info = (SectionObjectInfo) parameters.get("sectionobject_infomation");
		return addDataContainerNamesToModify(getAllReportsName(info));
	}

	/**
	 * Field names are gathered from column, row and summary infos, in that order. A non-blank
	 * business-logic name replaces the field name. For example, fldname "A" with blColumnName " "
	 * gives "A", and with blColumnName "B" gives "B". A repeated name keeps only its first
	 * position.
	 */
	private Vector getAllSubReportEngine(Hashtable parameters) {
		Vector result = new Vector();
		CrosstableInfo info = (CrosstableInfo) parameters.get("crosstab_infomation");
		Vector columnFldInfos = info.getColumnFldInfos();
		for (int i = 0; i < columnFldInfos.size(); i++) {
			CTHdFldInfo temp = (CTHdFldInfo) columnFldInfos.elementAt(i);
			String fldName = temp.fldname;
			String blName = temp.blColumnName;
			if (blName != null && blName.trim().length() > 0) {
				fldName = blName;
			}
			if (!result.contains(fldName)) {
				result.add(fldName);
			}
		}

		Vector rowFldInfos = info.getRowFldInfos();
		for (int i = 0; i < rowFldInfos.size(); i++) {
			CTHdFldInfo temp = (CTHdFldInfo) rowFldInfos.elementAt(i);
			String fldName = temp.fldname;
			String blName = temp.blColumnName;
			if (blName != null && blName.trim().length() > 0) {
				fldName = blName;
			}
			if (!result.contains(fldName)) {
				result.add(fldName);
			}
		}
		Vector summaryFldInfos = info.getSummaryFldInfos();
		for (int i = 0; i < summaryFldInfos.size(); i++) {
			CTSumFldInfo temp = (CTSumFldInfo) summaryFldInfos.elementAt(i);
			String fldName = temp.relativeField;
			String blName = temp.blColumnName;
			if (blName != null && blName.trim().length() > 0) {
				fldName = blName;
			}
			if (!result.contains(fldName)) {
				result.add(fldName);
			}
		}
		return result;
	}

}
