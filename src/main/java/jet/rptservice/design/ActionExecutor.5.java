package jet.rptservice.design;

import chart.ChartDefinition;

import com.mirevo.util.JRLog;

import guitools.toolkit.Unit;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import jet.JRStopEngineException;
import jet.connect.DbValue;
import jet.controls.JetObject;
import jet.dataengine.api.Group;
import jet.dataengine.groupengine.GroupModel;
import jet.report.JRObjectTemplate;
import jet.report.JetRptCTAggField;
import jet.report.JetRptCTCrossTab;
import jet.report.JetRptCTHdDBField;
import jet.report.JetRptDataContainer;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptObject;
import jet.report.JetRptSectionObject;
import jet.report.chart.JetRptChartPlatform;
import jet.report.table.JetRptNewTable;
import jet.report.tabular.JetRptTabular;
import jet.report.tabular.JetRptTabularCell;
import jet.reportLogic.action.Action;
import jet.reportLogic.action.ActionException;
import jet.reportLogic.builder.EditPropertyActionBuilder;
import jet.reportLogic.objectInfo.CTHdFldInfo;
import jet.reportLogic.objectInfo.CTSumFldInfo;
import jet.reportLogic.objectInfo.CrosstableInfo;
import jet.reportLogic.objectInfo.GroupInfo;
import jet.reportLogic.service.ActionManagerForService;
import jet.reportLogic.service.EditObjectPropertyService;
import jet.reportLogic.service.EditObjectService;
import jet.reportLogic.service.RemoveObjectService;
import jet.reportset.DataSet;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptReport;
import jet.rptengine.JReportEngine;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.infocenter.GoToInfoCenter;
import jet.rptservice.engine.infocenter.ReportViewCenter;
import jet.rptservice.exception.JRSInvalidParameterException;
import jet.rptservice.util.ReportTools;
import jet.rptservice.util.Tools;
import jet.universe.businesslogic.DataElementInfo;
import jet.universe.businesslogic.MeasureInfo;

/**
 * Each private method reads its arguments from addDataContainerNamesToRemove by string key and
 * finds components by name in addDataSetNamesToRefreshCube. It then passes the same manager,
 * report and view center to the static GetQueryByResourceName service and returns that service's
 * Vector.
 */
public class ActionExecutor {

	private static EditObjectService GetQueryByResourceName;
	private static RemoveObjectService removeObjectService;
	private static EditObjectPropertyService VAlignment;

	private ActionManagerForService addDataContainerNamesToAdd = null;
	private ReportViewCenter addDataContainerNamesToNewData = null;
	private Hashtable addDataContainerNamesToRemove = null;
	private JetRptReport addDataSetNamesToAdd = null;
	private JetRptReport addDataSetNamesToRefreshCube = null;
	private Hashtable addDataSetNamesToRefreshRawData = null;

	// 按参考点和新尺寸调整所选组件的大小
	private Vector deepDupReportWithName() {
		String[] compNames = (String[]) addDataContainerNamesToRemove.get("comp_name");
		String moveRealPoint = (String) addDataContainerNamesToRemove.get("reference_point");
		String xsize = (String) addDataContainerNamesToRemove.get("horizontal_size");
		String ysize = (String) addDataContainerNamesToRemove.get("vertical_size");
		Boolean is_increase_container = (Boolean) addDataContainerNamesToRemove.get("is_increase_container");
		// Every crosstab header field in the list is resized within the crosstab found from
		// compNames[0], not from its own name.
		JetRptObject firstObj = (JetRptObject) addDataSetNamesToRefreshCube.nameToObject(compNames[0]);
		// reference_point and both sizes are parsed for every request. They must be integer
		// strings, since parseInt throws NumberFormatException on null or non-numeric text.
		int referencePoint = Integer.parseInt(moveRealPoint);
		int newWidth = Integer.parseInt(xsize);
		int newHeight = Integer.parseInt(ysize);
		// Only the last service result is returned. Results for earlier components in compNames
		// are overwritten.
		Vector ret = null;
		Vector templates = new Vector();
		for (int i = 0; i < compNames.length; i++) {
			JetRptObject compObj = (JetRptObject) addDataSetNamesToRefreshCube.nameToObject(compNames[i]);
			if (compObj instanceof JetRptCTHdDBField) {
				JetRptCTHdDBField hdField = (JetRptCTHdDBField) compObj;
				// Column headers change only height and row headers change only width. The depth
				// selects the header level.
				if (hdField.isXheader.get()) {
					ret = GetQueryByResourceName.setCTClmHeaderDBFieldHeight(addDataContainerNamesToAdd, addDataSetNamesToAdd,
							VAlignment(firstObj), hdField.depth.get(), Unit.convertPixelToUnit(newHeight),
							addDataContainerNamesToNewData);
				} else {
					ret = GetQueryByResourceName.setCTRowHeaderDBFieldWidth(addDataContainerNamesToAdd, addDataSetNamesToAdd,
							VAlignment(firstObj), hdField.depth.get(), Unit.convertPixelToUnit(newWidth),
							addDataContainerNamesToNewData);
				}
			} else if (compObj instanceof JetRptCTAggField) {
				JetRptCTAggField aggField = (JetRptCTAggField) compObj;
				JetRptCTCrossTab crossTable = VAlignment(aggField);
				// Only a dimension that differs from the current one is sent. If both differ, ret
				// holds the width result.
				if (newHeight != aggField.height.get()) {
					ret = GetQueryByResourceName.setCTAggFieldHeight(addDataContainerNamesToAdd, addDataSetNamesToAdd,
							crossTable, aggField.ydepth.get(), aggField.index.get(), Unit.convertPixelToUnit(newHeight),
							addDataContainerNamesToNewData);
				}
				if (newWidth != aggField.width.get()) {
					ret = GetQueryByResourceName.setCTAggFieldWidth(addDataContainerNamesToAdd, addDataSetNamesToAdd,
							crossTable, aggField.xdepth.get(), aggField.index.get(), Unit.convertPixelToUnit(newWidth),
							addDataContainerNamesToNewData);
				}
			} else if (compObj instanceof JetRptTabular) {
				JetRptTabular tabular = (JetRptTabular) compObj;
				String oldXsize = (String) addDataContainerNamesToRemove.get("horizontal_old_size");
				String oldYsize = (String) addDataContainerNamesToRemove.get("vertical_old_size");
				// Scale ratios are new size over old size, for example 300 / 200 gives 1.5. The
				// double cast keeps this from truncating to 1. A zero old size gives Infinity or
				// NaN rather than an exception.
				double xRatio = (double) newWidth / Integer.parseInt(oldXsize);
				double yRatio = (double) newHeight / Integer.parseInt(oldYsize);
				ret = GetQueryByResourceName.resizeTabula(addDataContainerNamesToAdd, addDataSetNamesToAdd, tabular,
						referencePoint, xRatio, yRatio, is_increase_container, addDataContainerNamesToNewData);
			} else if (compObj instanceof JetRptTabularCell) {
				JetRptTabularCell cell = (JetRptTabularCell) compObj;
				JetRptTabular tabular = getParentTabular(cell);
				if (ysize != null) {
					// delta is the change in units, not the new size. For example, a new height of
					// 120 units against a current 100 gives 20.
					int delta = Unit.convertPixelToUnit(newHeight) - cell.height.getUnit();
					if (delta != cell.height.getUnit()) {
						ret = GetQueryByResourceName.changeTabulaCellHeight(addDataContainerNamesToAdd, addDataSetNamesToAdd,
								tabular, cell.cellId.get(), delta, addDataContainerNamesToNewData);
					}
				}
				if (xsize != null) {
					int delta = Unit.convertPixelToUnit(newWidth) - cell.width.getUnit();
					ret = GetQueryByResourceName.changeTabulaCellWidth(addDataContainerNamesToAdd, addDataSetNamesToAdd,
							tabular, cell.cellId.get(), delta, addDataContainerNamesToNewData);
				}
			} else if (compObj instanceof JetRptNewTable) {
				String oldXsize = (String) addDataContainerNamesToRemove.get("horizontal_old_size");
				String oldYsize = (String) addDataContainerNamesToRemove.get("vertical_old_size");
				JetRptNewTable table = (JetRptNewTable) compObj;
				double xRatio = (double) newWidth / Integer.parseInt(oldXsize);
				double yRatio = (double) newHeight / Integer.parseInt(oldYsize);
				ret = GetQueryByResourceName.resizeTable(addDataContainerNamesToAdd, addDataSetNamesToAdd, table,
						referencePoint, xRatio, yRatio, is_increase_container, addDataContainerNamesToNewData);
			} else if (compObj instanceof JetRptCTCrossTab) {
				String oldXsize = (String) addDataContainerNamesToRemove.get("horizontal_old_size");
				String oldYsize = (String) addDataContainerNamesToRemove.get("vertical_old_size");
				JetRptCTCrossTab crossTable = (JetRptCTCrossTab) compObj;
				double xRatio = (double) newWidth / Integer.parseInt(oldXsize);
				double yRatio = (double) newHeight / Integer.parseInt(oldYsize);
				ret = GetQueryByResourceName.resizeCrossTable(addDataContainerNamesToAdd, addDataSetNamesToAdd, crossTable,
						referencePoint, xRatio, yRatio, is_increase_container, addDataContainerNamesToNewData);
			} else if (compObj instanceof JetRptSectionObject) {
				String oldXsize = (String) addDataContainerNamesToRemove.get("horizontal_old_size");
				String oldYsize = (String) addDataContainerNamesToRemove.get("vertical_old_size");
				JetRptSectionObject section = (JetRptSectionObject) compObj;
				double xRatio = (double) newWidth / Integer.parseInt(oldXsize);
				double yRatio = (double) newHeight / Integer.parseInt(oldYsize);
				ret = GetQueryByResourceName.resizeSectionObject(addDataContainerNamesToAdd, addDataSetNamesToAdd,
						section, referencePoint, xRatio, yRatio, is_increase_container, addDataContainerNamesToNewData);
			} else if (compObj instanceof JetRptChartPlatform) {
				String oldXsize = (String) addDataContainerNamesToRemove.get("horizontal_old_size");
				String oldYsize = (String) addDataContainerNamesToRemove.get("vertical_old_size");
				double xRatio = (double) newWidth / Integer.parseInt(oldXsize);
				double yRatio = (double) newHeight / Integer.parseInt(oldYsize);
				ret = GetQueryByResourceName.resizeChart(addDataContainerNamesToAdd, addDataSetNamesToAdd, compObj,
						referencePoint, xRatio, yRatio, is_increase_container, addDataContainerNamesToNewData);
			} else if (compObj instanceof JRObjectTemplate) {
				JRObjectTemplate template = (JRObjectTemplate) compObj;
				// The templates vector holds one template at a time, so each template is resized
				// with ratios taken from its own current width and height.
				templates.addElement(compObj);
				double xRatio = (double) newWidth / template.width.get();
				double yRatio = (double) newHeight / template.height.get();
				ret = GetQueryByResourceName.resizeObjects(addDataContainerNamesToAdd, addDataSetNamesToAdd, templates,
						null, referencePoint, xRatio, yRatio, is_increase_container, addDataContainerNamesToNewData);
				// Emptied so the next template is not resized a second time with another
				// template's ratios.
				templates.clear();
			}
		}
		return ret;
	}

	private Vector displayName() {
		String newName = (String) addDataContainerNamesToRemove.get("new_name");
		Hashtable fieldPropertyToValue = new Hashtable();
		Hashtable fieldNameToRefresh = new Hashtable();
		
		// The value map and the refresh map share the display-name property name as their key.
		fieldPropertyToValue.put(addDataSetNamesToRefreshCube.displayName.getName(), newName);
		fieldNameToRefresh.put(addDataSetNamesToRefreshCube.displayName.getName(), false);
		
		Action action = new EditPropertyActionBuilder(addDataSetNamesToRefreshCube, addDataSetNamesToRefreshCube, fieldPropertyToValue, fieldNameToRefresh).build();
		return addDataContainerNamesToAdd.doAction(action, addDataContainerNamesToNewData);
	}
	
	// 切换表格的横向/纵向显示
	private Vector doAction() throws JRScheduleException {
		// Here comp_name is a single String, while the resize method reads it as String[].
		String componentName = (String) addDataContainerNamesToRemove.get("comp_name");
		
		JetRptObject nestorSource = (JetRptObject) addDataSetNamesToRefreshCube.nameToObject(componentName);
		// A missing name also fails instanceof, so both cases raise 250004 with the name.
		if (!(nestorSource instanceof JetRptNewTable)) {
			throw new JRSInvalidParameterException(250004, new String[]{componentName}, null);
		}

		Object action = null;
		Vector lstMsgs;
		// Passes the opposite of the current horizontal flag, so each call toggles the layout.
		if (((JetRptNewTable) nestorSource).horizontal.get()) {
			lstMsgs = GetQueryByResourceName.setTableHorizontal(addDataContainerNamesToAdd, addDataSetNamesToAdd, nestorSource, false, addDataContainerNamesToNewData);
		} else {
			lstMsgs = GetQueryByResourceName.setTableHorizontal(addDataContainerNamesToAdd, addDataSetNamesToAdd, nestorSource, true, addDataContainerNamesToNewData);
		}

		return lstMsgs;
	}

	// 将交叉表转换为图表
	private Vector drillCTColumnToOther() throws JRScheduleException {
		String compName = (String) addDataContainerNamesToRemove.get("comp_name");
		ChartDefinition chartInfo = (ChartDefinition) addDataContainerNamesToRemove.get("chart_infomation");
		GroupInfo categoryGpInfo = (GroupInfo) addDataContainerNamesToRemove.get("chart_category_group_info");
		GroupInfo seriesGpInfo = (GroupInfo) addDataContainerNamesToRemove.get("chart_series_group_info");
		String style = (String) addDataContainerNamesToRemove.get("style_name");
		String isURL = (String) addDataContainerNamesToRemove.get("is_url");
		
		JetRptObject obj = (JetRptObject)addDataSetNamesToRefreshCube.nameToObject(compName);
		// A null lookup also fails this check.
		if(!(obj instanceof JetRptCTCrossTab)) {
			throw new JRSInvalidParameterException(250004, new String[]{compName}, null);
		}
		
		// is_url is parsed with false given as the default.
		boolean blnUrl = Tools.parseBoolean(isURL, false);
		return GetQueryByResourceName.convertToChart(addDataContainerNamesToAdd, addDataSetNamesToAdd, obj, chartInfo, categoryGpInfo, seriesGpInfo, style, blnUrl, addDataContainerNamesToNewData);	
	}
	
	// 将图表转换为交叉表
	private Vector drillGroupToOther() throws JRScheduleException {
		String compName = (String) addDataContainerNamesToRemove.get("comp_name");
		CrosstableInfo ctInfo = (CrosstableInfo) addDataContainerNamesToRemove.get("crosstab_infomation");
		JetRptObject obj = (JetRptObject)addDataSetNamesToRefreshCube.nameToObject(compName);
		// Only chart platforms can be converted, and a null lookup raises 250004.
		if(!(obj instanceof JetRptChartPlatform)) {
			throw new JRSInvalidParameterException(250004, new String[]{compName}, null);
		}
		DataSet dataSet = ReportTools.getDataSet(obj);
		// Without a data set, ctInfo goes to the conversion with no field properties filled in.
		if (dataSet != null) {
			drillToDetail(dataSet, ctInfo);
		}
		return GetQueryByResourceName.convertToCorsstable(addDataContainerNamesToAdd, addDataSetNamesToAdd, obj, ctInfo, addDataContainerNamesToNewData);	
	}
	
	private void drillToDetail(DataSet dataSet, CrosstableInfo ctInfo) {
		JetRptDataSet aSrcDataset = (JetRptDataSet) dataSet;
		ctInfo.setDataSet(aSrcDataset);
		// rowFlds first holds the column header fields and is then reused for the row header
		// fields.
		Vector rowFlds = ctInfo.getColumnFldInfos();
		// 列头字段.
		for (int i = 0; i < rowFlds.size(); i++) {
			CTHdFldInfo ctHdInfo = (CTHdFldInfo) rowFlds.elementAt(i);
			String columnProps = ctHdInfo.fldname;
			String blRefItem = ctHdInfo.blColumnName;
			Hashtable valHashtable = new Hashtable();
			// A non-blank business column name replaces fldname with the mapping name of that
			// business element.
			if (blRefItem != null && blRefItem.trim().length() > 0) {
				DataElementInfo item = (DataElementInfo) changeObjectsRenderTypesAndProperties(dataSet, blRefItem);
				valHashtable = createSimplePicture(dataSet, item.getRefMappingName(), null);
			} else
				valHashtable = createSimplePicture(dataSet, columnProps, null);
			Enumeration keys = valHashtable.keys();
			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				// Every value copied here is cast to String, so createSimplePicture must put only
				// String values in the table.
				ctHdInfo.setProperty(key, (String) valHashtable.get(key));
			}
		}
		// 行头字段.
		rowFlds = ctInfo.getRowFldInfos();
		for (int i = 0; i < rowFlds.size(); i++) {
			CTHdFldInfo ctHdInfo = (CTHdFldInfo) rowFlds.elementAt(i);
			String columnProps = ctHdInfo.fldname;
			String blRefItem = ctHdInfo.blColumnName;
			Hashtable valHashtable = new Hashtable();
			if (blRefItem != null && blRefItem.trim().length() > 0) {
				DataElementInfo item = (DataElementInfo) changeObjectsRenderTypesAndProperties(dataSet, blRefItem);
				valHashtable = createSimplePicture(dataSet, item.getRefMappingName(), null);
			} else
				valHashtable = createSimplePicture(dataSet, columnProps, null);
			Enumeration keys = valHashtable.keys();
			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				ctHdInfo.setProperty(key, (String) valHashtable.get(key));
			}
		}
		Vector summaryFlds = ctInfo.getSummaryFldInfos();
		// 汇总字段.
		for (int i = 0; i < summaryFlds.size(); i++) {
			CTSumFldInfo ctSumInfo = (CTSumFldInfo) summaryFlds.elementAt(i);
			String columnProps = ctSumInfo.relativeField;
			String blRefItem = ctSumInfo.blColumnName;
			Hashtable valHashtable = new Hashtable();
			if (blRefItem != null && blRefItem.trim().length() > 0) {
				DataElementInfo item = (DataElementInfo) changeObjectsRenderTypesAndProperties(dataSet, ctSumInfo.blColumnName);
				// A business element that is not a MeasureInfo adds no properties. A measure's own
				// aggregation function is used instead of aggFunc.
				if (item != null && item instanceof MeasureInfo) {
					String strAggFunction = ((MeasureInfo) item).getAggFunction();
					valHashtable = createSimplePicture(dataSet, item.getRefMappingName(), strAggFunction);
				}
			} else
				valHashtable = createSimplePicture(dataSet, columnProps, ctSumInfo.aggFunc);
			Enumeration keys = valHashtable.keys();
			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				ctSumInfo.setProperty(key, (String) valHashtable.get(key));
			}
		}
	}
	
	// 调整Table中指定列的宽度或指定行的高度
	private Vector depth() throws JRScheduleException {
		String componentName = (String) addDataContainerNamesToRemove.get("comp_name");
		String countRowString = (String) addDataContainerNamesToRemove.get("row_index");
		String countColString = (String) addDataContainerNamesToRemove.get("column_index");
		String moveRealPoint = (String) addDataContainerNamesToRemove.get("size");
		Boolean isIncr = (Boolean) addDataContainerNamesToRemove.get("is_increase_table");
		Boolean isContainerIncr = (Boolean) addDataContainerNamesToRemove.get("is_increase_container");
		Boolean isAdjustPage = (Boolean) addDataContainerNamesToRemove.get("auto_set_page");
		
		// A null lookup gives error 250004. A component that is not a new table fails at this cast
		// instead.
		JetRptNewTable table = (JetRptNewTable)addDataSetNamesToRefreshCube.nameToObject(componentName);
		if(table == null) {
			throw new JRSInvalidParameterException(250004, new String[]{" comp name:"+componentName}, null);
		}
		int moveRealPointInt = Integer.parseInt(moveRealPoint);
		// auto_set_page defaults to true when absent, and only the column resize uses it.
		boolean isAdjustPage2 = true;
		if(isAdjustPage != null)
			isAdjustPage2 = isAdjustPage.booleanValue();

		Vector ret = null;
		// column_index takes precedence and row_index is then ignored. With neither key present
		// the method returns null.
		if (countColString != null) {
			int countCol = Integer.parseInt(countColString);
			if(table.getTableGrid().getColumn(countCol) == null) {
				throw new JRSInvalidParameterException(250004, new String[]{" column index:"+countCol}, null);
			}
			ret = GetQueryByResourceName.resizeTableColumnWidth(addDataContainerNamesToAdd, addDataSetNamesToAdd, table, countCol, Unit.convertPixelToUnit(moveRealPointInt), isIncr, isContainerIncr, isAdjustPage2, addDataContainerNamesToNewData) ;
			
		} 
		else if (countRowString != null) {
			int countRow = Integer.parseInt(countRowString);
			if(table.getTableRowObj(countRow) == null) {
				throw new JRSInvalidParameterException(250004, new String[]{" row index:"+countRow}, null);
			}
			ret = GetQueryByResourceName.resizeTableRowHeight(addDataContainerNamesToAdd, addDataSetNamesToAdd, table, countRow, Unit.convertPixelToUnit(moveRealPointInt), isIncr, isContainerIncr, addDataContainerNamesToNewData) ;
		 }
		
		return ret;
	}
	
	// 在组树中按组索引找到对应的组面板
	private JetRptGroupPanel editObjectsProperties(JetRptDataContainer container, int groupIndex) throws JRScheduleException {
		JReportEngine reportViewEngine = addDataContainerNamesToNewData.getReportViewEngine();
		Object groupObj = null;
		Object panelObj = null;
		Group groupTree;
		try {
			// A schedule failure becomes an invalid-parameter error, and an engine stop becomes a
			// schedule error. Both use code 250004.
			groupTree = reportViewEngine.getGroupTree(container, 0);
		} catch (JRScheduleException e) {
			throw new JRSInvalidParameterException(250004, new String[]{"0"}, e);
		} catch (JRStopEngineException e) {
			throw new JRScheduleException(250004, new String[]{"0"}, e);
		}
		GroupModel groupModel = groupTree.getGroupModel();
		if (groupModel == null) {
			throw new JRSInvalidParameterException(250004, new String[]{"0"}, null);
		}
		// The group models form a chain linked by nextToMe. The first model whose index matches is
		// used, and running off the end raises 250004.
		while (groupModel != null && groupModel.getGroupIndex() != groupIndex) {
			groupModel = groupModel.nextToMe();
		}
		if (groupModel == null) {
			throw new JRSInvalidParameterException(250004, new String[]{String.valueOf(groupIndex)}, null);
		}
		JetRptGroupPanel modelCreater = (JetRptGroupPanel) groupModel.getModelCreater();
		// The panel returned is the report's own object, looked up by the instance name of the
		// engine model's creator.
		JetRptGroupPanel panel = (JetRptGroupPanel) addDataSetNamesToRefreshCube.nameToObject(modelCreater.getInstName());
		if (panel == null) {
			throw new JRSInvalidParameterException(250004, new String[]{String.valueOf(groupIndex)}, null);
		}
		return panel;
	}

	// 找到组件所在的Section或Table，按组索引和值向上钻取
	private Vector editObjectsPropertiesAndRenderProperties() throws ActionException, JRScheduleException {
		String compName = (String) addDataContainerNamesToRemove.get("comp_name");
		int[] groupIndexes = (int[]) addDataContainerNamesToRemove.get("group_index");
		DbValue[] values = (DbValue[]) addDataContainerNamesToRemove.get("value");
		JRLog.trace(6, "ActionExecutor.goUp()..., compName: " + compName + " groupIndexes: "
				+ Tools.toString(groupIndexes) + " values: " + Tools.toString(values));

		JetObject source = (JetRptObject) addDataSetNamesToRefreshCube.nameToObject(compName);
		JetObject container = source;
		// If the source is itself a section or new table it is the container. Otherwise the loop
		// walks up parents, with the assignment inside the condition and an empty body, and leaves
		// null if no such ancestor exists.
		if (!(container instanceof JetRptSectionObject) && !(container instanceof JetRptNewTable)) {
			while (container != null && !((container = (JetObject) container.getParent()) instanceof JetRptSectionObject
					|| container instanceof JetRptNewTable)) {
			}
		}
		GoToInfoCenter gotoInfoCenter = addDataContainerNamesToNewData.getGotoInfoCenter();
		// Stores the last drill value under key groupIndexes.length - 2 before going up. For
		// example, indexes {0, 1, 2} with three values store values[2] under key 1, and a single
		// index stores under -1. values must hold at least one element.
		addDataSetNamesToRefreshRawData.put(new Integer(groupIndexes.length - 2), values[values.length - 1]);
		return GetQueryByResourceName.goUp(addDataContainerNamesToAdd, addDataSetNamesToAdd, container, source,
				addDataContainerNamesToNewData, gotoInfoCenter, groupIndexes, values);
	}
}
