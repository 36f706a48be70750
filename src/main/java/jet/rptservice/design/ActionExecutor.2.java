package jet.rptservice.design;

import com.mirevo.util.JRLog;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.ExpressionToolKit;
import jet.dataengine.api.expression.IExpression;
import jet.naming.PropertyNameConstant;
import jet.report.JetRptCTCrossTab;
import jet.report.JetRptCTHdDBField;
import jet.report.JetRptDataContainer;
import jet.report.JetRptGroupHeaderPanel;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptObject;
import jet.report.filter.convert.CvJetExpression;
import jet.report.table.JetRptNewTable;
import jet.report.table.JetRptTableGroup;
import jet.report.table.JetRptTableGroupHeader;
import jet.reportLogic.objectInfo.CTSumFldInfo;
import jet.reportLogic.objectInfo.IExpressionInfo;
import jet.reportLogic.objectLogic.JetFilterExpLogic;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.service.ActionManagerForService;
import jet.reportLogic.service.CreateObjectService;
import jet.reportLogic.service.EditObjectPropertyService;
import jet.reportLogic.service.EditObjectService;
import jet.reportLogic.service.InsertObjectService;
import jet.reportset.DataSet;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptReport;
import jet.rptservice.api.design.ActionWithValueInfo;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.infocenter.DataSetCenter;
import jet.rptservice.engine.infocenter.ReportSetCenter;
import jet.rptservice.engine.infocenter.ReportViewCenter;
import jet.rptservice.exception.JRSCanNotInsertDataException;
import jet.rptservice.util.ReportTools;
import jet.universe.JetUUniverse;
import jet.universe.businesslogic.BLNode;
import jet.universe.businesslogic.DataElementInfo;
import jet.universe.businesslogic.MeasureInfo;
import jet.util.DbValueComparer;

/**
 * Runs design actions whose arguments are read by key from addDataContainerNamesToRemove and whose
 * objects are resolved by name through addDataSetNamesToRefreshCube. Each action returns the
 * vector produced by GetQueryByResourceName, HAlignment or similar services.
 */
public class ActionExecutor {
	private ActionManagerForService addDataContainerNamesToAdd = null;

	private ReportSetCenter addDataContainerNamesToModify = null;

	private ReportViewCenter addDataContainerNamesToNewData = null;

	private Hashtable addDataContainerNamesToRemove = null;

	private JetRptReport addDataSetNamesToAdd = null;

	private JetRptReport addDataSetNamesToRefreshCube = null;

	private Hashtable addDataSetNamesToRefreshRawData = null;

	private static String addElement;
	private static String addGroupPanel;
	private static String addTableGroup;
	private static String addUsedParameter;
	private static int aggFunc;

	private static CreateObjectService FLOW_POSITION;
	private static EditObjectService GetQueryByResourceName;
	private static InsertObjectService HAlignment;
	private static EditObjectPropertyService VAlignment;

	private Vector addElement() throws ConditionException,
			JRScheduleException {
		String targetObjName = (String) addDataContainerNamesToRemove.get("drill_source");
		String targetGroupName = (String) addDataContainerNamesToRemove.get("drill_destination");
		ActionWithValueInfo info = (ActionWithValueInfo) addDataContainerNamesToRemove
				.get("value_info");
		String continueType = null;
		JetRptObject targetObj = (JetRptObject) this.addDataSetNamesToRefreshCube
				.nameToObject(targetObjName);
		JetRptObject obj = (JetRptObject) this.addDataSetNamesToRefreshCube.nameToObject(info
				.getObjectName());
		List list = info.getAvailableValues();
		DataSet dataSet = ReportTools.getDataSet(obj);
		DataSetCenter dataSetCenter = null;

		if (dataSet != null) {
			dataSetCenter = this.addDataContainerNamesToModify.getDataSetCenter(dataSet
					.getName());
		}

		// The lookup goes through the data set center by name. A missing set or center both end in
		// error 250004, after the component name is logged.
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

		rightExp = addTableGroup(list, dSet.getCurrentUniverse(),
				dSet.getDataSourceName(), dSet.getQueryName());
		// Only group panels and crosstab header fields can be drilled. Any other target returns
		// null.
		if ((targetObj instanceof JetRptGroupPanel)
				|| (targetObj instanceof JetRptCTHdDBField)) {
			String columnName = "";
			if (targetObj instanceof JetRptGroupPanel) {
				Vector vector = addDataSetNamesToRefreshCube(ReportTools
						.getDataContainer(targetObj, true));
				// indexOf returns -1 when the group is not in the vector, so values may be stored
				// under depth -1.
				Integer depth = new Integer(vector.indexOf(targetObj
						.getInstName()));

				JetRptDataContainer dataContainer = ReportTools
						.getDataContainer(targetObj, true);
				int flag = ObjectLogicFactory.getDataContainerLogic()
						.getDataContainerType(dataContainer);
				boolean olapFlag = false;
				if (flag == 2) {
					olapFlag = true;
				}
				for (int i = 0; i < list.size(); ++i) {
					DbValueComparer comparer = (DbValueComparer) list.get(i);
					String testCName = ((JetRptGroupPanel) targetObj).groupBy.get();
					if (olapFlag) {
						// For type 2 containers the column is compared by its ref mapping name.
						// That name is null when blColumnName has no matching element of type 7, 4
						// or 5, and equalsIgnoreCase(null) is false, so nothing matches.
						testCName = changeObjectsRenderTypeAndProperties(dSet,
								((JetRptGroupPanel) targetObj).blColumnName.get());
					}

					if (comparer.getColumnName().equalsIgnoreCase(testCName)) {
						// Hashtable.put replaces earlier entries, so when several values match the
						// same column, the last one is kept for this depth.
						this.addDataSetNamesToRefreshRawData.put(depth, list.get(i));
					}
				}

				JetFilterExpLogic extExpLogic = (JetFilterExpLogic) ObjectLogicFactory
						.getDataContainerLogic();
				IExpression leftExp = extExpLogic
						.getDrillJetFilterExpression(createSystemField(targetObj));
				IExpression exp = new CvJetExpression().cvExpression(leftExp);
				// The group's own drill filter is ANDed in only when both sides exist. With no
				// available values rightExp stays null and the drill carries no filter.
				if ((exp != null) && (rightExp != null)) {
					rightExp = ExpressionToolKit.buildAndExpression(exp,
							rightExp);
				}

			} else {
				JetRptCTHdDBField hdDBField = (JetRptCTHdDBField) targetObj;
				JetRptCTCrossTab crossTab = VAlignment(hdDBField);
				Hashtable pro = createSimplePicture(dSet,
						((DataElementInfo) changeObjectsRenderTypesAndProperties(dSet,
								targetGroupName)).getRefMappingName(),
						null);

				return GetQueryByResourceName.drillCTColumnToOther(addDataContainerNamesToAdd,
						addDataSetNamesToAdd, crossTab, hdDBField.isXheader.get(),
						hdDBField.depth.get(), columnName, continueType,
						targetGroupName, pro, rightExp, addDataContainerNamesToNewData);
			}

			return GetQueryByResourceName.drillGroupToOther(addDataContainerNamesToAdd,
					addDataSetNamesToAdd, targetObj, continueType, targetGroupName, rightExp,
					addDataContainerNamesToNewData);
		}
		return null;
	}

	private Vector addGroupPanel() throws ConditionException,
			JRScheduleException {
		ActionWithValueInfo info = (ActionWithValueInfo) addDataContainerNamesToRemove
				.get("value_info");
		JetRptObject obj = (JetRptObject) this.addDataSetNamesToRefreshCube.nameToObject(info
				.getObjectName());
		List list = info.getAvailableValues();
		JetRptObject rawObj = obj;
		DataSet dataSet = ReportTools.getDataSet(obj);
		DataSetCenter dataSetCenter = null;
		if (dataSet != null) {
			dataSetCenter = this.addDataContainerNamesToModify.getDataSetCenter(dataSet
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
		IExpression rightExp = addTableGroup(list,
				dSet.getCurrentUniverse(), dSet.getDataSourceName(),
				dSet.getQueryName());
		// dimRefName keeps the same length as dimColName but its entries stay null.
		String[] dimColName = new String[list.size()];
		String[] dimRefName = new String[list.size()];

		for (int i = 0; i < list.size(); ++i) {
			dimColName[i] = ((DbValueComparer) list.get(i)).getColumnName();
		}

		// climb up to the enclosing group panel or crosstab
		while (true) {
			if ((!(obj instanceof JetRptGroupPanel))
					&& (!(obj instanceof JetRptCTCrossTab))) {
				obj = (JetRptObject) obj.getParent();
			} else {
				ReportTools.getDataContainer(rawObj, true);
				return GetQueryByResourceName.drillToDetail(addDataContainerNamesToAdd,
						addDataSetNamesToAdd, obj, new String[0],
						dimColName, dimRefName, rightExp, addDataContainerNamesToNewData);
			}
		}
	}

	private IExpression addTableGroup(List fieldList,
			JetUUniverse universe, String dataSourceName, String initialQuery)
			throws ConditionException, JRScheduleException {
		// An empty value list gives no expression, and callers pass that null on.
		if (fieldList.size() <= 0) {
			return null;
		}

		IExpression expression = ReportTools.getExpression(null, fieldList,
				universe, dataSourceName, initialQuery);
		return expression;
	}

	private Vector addUsedParameter() throws JRScheduleException {
		String crossTabName = (String) this.addDataContainerNamesToRemove.get("comp_name");
		Vector dhObjName = (Vector) this.addDataContainerNamesToRemove.get("dimensions");
		String indexStr = (String) this.addDataContainerNamesToRemove.get("position_index");
		String colStr = (String) this.addDataContainerNamesToRemove.get("if_row");
		// position_index must hold an integer, or parseInt throws NumberFormatException.
		int index = Integer.parseInt(indexStr);
		JetRptObject crossTabObj = (JetRptObject) this.addDataSetNamesToRefreshCube
				.nameToObject(crossTabName);
		boolean isColumn = false;
		if (colStr.equalsIgnoreCase("column")) {
			isColumn = true;
		}
		Vector tagsArray = null;
		// An empty dimension list does nothing and returns null.
		if (dhObjName.size() > 0) {
			int[] colArray = new int[dhObjName.size()];
			for (int i = 0; i < dhObjName.size(); ++i) {
				String tempString = (String) dhObjName.elementAt(i);
				JetRptCTHdDBField dhField = (JetRptCTHdDBField) this.addDataSetNamesToRefreshCube
						.nameToObject(tempString);
				colArray[i] = dhField.depth.get();
			}
			JetRptCTHdDBField tmpDhField = (JetRptCTHdDBField) this.addDataSetNamesToRefreshCube
					.nameToObject((String) dhObjName.elementAt(0));
			// The first dimension decides the move. An x-header dropped on a column moves columns,
			// and a y-header dropped on a row moves rows. Any other pairing pivots the dimensions
			// to the other axis.
			if ((tmpDhField.isXheader.get()) && (isColumn)) {
				tagsArray = GetQueryByResourceName.moveCTColumns(addDataContainerNamesToAdd,
						addDataSetNamesToAdd, crossTabObj, colArray, index,
						this.addDataContainerNamesToNewData);
			} else if ((!(tmpDhField.isXheader.get())) && (!(isColumn))) {
				tagsArray = GetQueryByResourceName.moveCTRows(addDataContainerNamesToAdd,
						addDataSetNamesToAdd, crossTabObj, colArray, index,
						this.addDataContainerNamesToNewData);
			} else {
				// The vector has at least one element here, so the returned array holds exactly
				// the given names.
				String[] list = (String[]) dhObjName.toArray(new String[1]);
				tagsArray = GetQueryByResourceName.pivotCTColumns(addDataContainerNamesToAdd,
						addDataSetNamesToAdd, crossTabObj, list,
						index, this.addDataContainerNamesToNewData);
			}
		}
		return tagsArray;
	}

	private Vector aggFunc() throws JRScheduleException {
		String reference = (String) this.addDataContainerNamesToRemove.get("comp_name");
		JetRptObject source = (JetRptObject) this.addDataSetNamesToRefreshCube
				.nameToObject(reference);
		return GetQueryByResourceName.pivotCT(addDataContainerNamesToAdd, addDataSetNamesToAdd,
				source, this.addDataContainerNamesToNewData);
	}

	private Vector append() {
		String tableName = (String) this.addDataContainerNamesToRemove.get("comp_name");
		String startIndexStr = (String) this.addDataContainerNamesToRemove.get("from_index");
		String endIndexStr = (String) this.addDataContainerNamesToRemove.get("to_index");
		String beforeStr = (String) this.addDataContainerNamesToRemove.get("is_before");
		JetRptNewTable table = (JetRptNewTable) this.addDataSetNamesToRefreshCube
				.nameToObject(tableName);
		// from_index and to_index must hold integers, or parseInt throws NumberFormatException.
		int startIndex = Integer.parseInt(startIndexStr);
		int endIndex = Integer.parseInt(endIndexStr);
		int[] startArray = new int[1];
		startArray[0] = startIndex;
		int action = 98;
		// The move offset depends on direction and side. Forward, from 2 to 5 with is_before
		// "true", gives offset 3-1=2 with action 98; backward, from 5 to 2 with is_before "false",
		// gives 3-1=2 with action 99. Any is_before value other than "false" (ignoring case)
		// counts as before.
		int offset = endIndex - startIndex;
		if (offset < 0) {
			action = 99;
			offset = -offset;
			if (beforeStr.equalsIgnoreCase("false")) {
				--offset;
			}
		} else if (!(beforeStr.equalsIgnoreCase("false"))) {
			--offset;
		}

		return GetQueryByResourceName.moveTableColumns(addDataContainerNamesToAdd,
				addDataSetNamesToAdd, table, startArray, offset, action,
				this.addDataContainerNamesToNewData);
	}

	private Vector groupBy() throws JRScheduleException {
		String targetObjName = (String) this.addDataContainerNamesToRemove.get("group_name");
		String objName = (String) this.addDataContainerNamesToRemove.get("field_name");
		String beforeStr = (String) this.addDataContainerNamesToRemove.get("if_up");
		String dhtmlView = (String) this.addDataContainerNamesToRemove.get("dhtml_view");
		JetRptObject targetObj = null;
		JetRptTableGroup jetRptTableGroup = null;
		JetRptGroupPanel targetGroup = null;
		JetRptGroupPanel panel = null;
		String blFieldName = null;
		String refFieldName = null;
		// A present dhtml_view means field_name is a ref field name. Otherwise it is a BL field
		// name, and only one of the two is non-null.
		if (dhtmlView != null) {
			refFieldName = objName;
		} else {
			blFieldName = objName;
		}

		targetObj = (JetRptObject) this.addDataSetNamesToRefreshCube
				.nameToObject(targetObjName);

		Vector objList = null;
		// Targets that are neither table groups nor group panels leave objList null.
		if (targetObj instanceof JetRptTableGroup) {
			jetRptTableGroup = (JetRptTableGroup) targetObj;
			int type = 99;
			// if_up "false" (ignoring case) selects type 98 and insertGroupPanel. Any other value
			// selects type 99 and addGroupPanel at index -1.
			if (beforeStr.equalsIgnoreCase("false")) {
				type = 98;
			}
			objList = GetQueryByResourceName.insertTableGroup(addDataContainerNamesToAdd,
					addDataSetNamesToAdd, GetQueryByResourceName(targetObj), jetRptTableGroup,
					blFieldName, refFieldName, type, addDataContainerNamesToNewData);
		} else if (targetObj instanceof JetRptGroupPanel) {
			targetGroup = (JetRptGroupPanel) targetObj;
			panel = (JetRptGroupPanel) FLOW_POSITION
					.createGroupPanel(refFieldName, blFieldName, true,
							true, true, null);
			if (beforeStr.equalsIgnoreCase("false")) {
				objList = HAlignment.insertGroupPanel(addDataContainerNamesToAdd,
						addDataSetNamesToAdd, targetGroup, panel,
						this.addDataContainerNamesToNewData);
			} else {
				objList = HAlignment.addGroupPanel(addDataContainerNamesToAdd,
						addDataSetNamesToAdd, targetGroup, panel, -1,
						this.addDataContainerNamesToNewData);
			}
		}

		return objList;
	}

	private Vector applyCSS() throws JRScheduleException {
		String sourceObjName = (String) this.addDataContainerNamesToRemove
				.get("source_group_header_name");
		String targetObjName = (String) this.addDataContainerNamesToRemove
				.get("destination_group_header_name");
		String directionStr = (String) this.addDataContainerNamesToRemove.get("direction");
		JetRptObject sourceObject = null;
		JetRptObject targetObject = null;
		JetRptGroupPanel sourceGroupPanel = null;
		JetRptGroupPanel targetGroupPanel = null;
		sourceObject = (JetRptObject) this.addDataSetNamesToRefreshCube
				.nameToObject(sourceObjName);
		targetObject = (JetRptObject) this.addDataSetNamesToRefreshCube
				.nameToObject(targetObjName);
		if (sourceObject instanceof JetRptGroupHeaderPanel) {
			sourceGroupPanel = (JetRptGroupPanel) sourceObject.getParent();
		}

		if (targetObject instanceof JetRptGroupHeaderPanel) {
			targetGroupPanel = (JetRptGroupPanel) targetObject.getParent();
		}

		// Parsed before the check below, so a non-numeric direction throws NumberFormatException
		// even when nothing would be pivoted.
		int direction = Integer.parseInt(directionStr);

		Vector objList = null;
		// Pivots only when both names resolve to group header panels. Their parent group panels
		// are what get swapped.
		if ((sourceGroupPanel != null) && (targetGroupPanel != null)) {
			objList = GetQueryByResourceName.pivotGroups(addDataContainerNamesToAdd,
					addDataSetNamesToAdd, sourceGroupPanel, targetGroupPanel, direction,
					this.addDataContainerNamesToNewData);
		}
		return objList;
	}

	private Vector blColumnName() throws JRScheduleException {
		String sourceGroupName = (String) this.addDataContainerNamesToRemove
				.get("source_group_header_name");
		String targetGroupName = (String) this.addDataContainerNamesToRemove
				.get("destination_group_header_name");
		String directionStr = (String) this.addDataContainerNamesToRemove.get("direction");
		JetRptObject sourceObject = null;
		JetRptObject targetObject = null;
		JetRptTableGroup sourceTableGroup = null;
		JetRptTableGroup targetTableGroup = null;
		sourceObject = (JetRptObject) this.addDataSetNamesToRefreshCube
				.nameToObject(sourceGroupName);
		targetObject = (JetRptObject) this.addDataSetNamesToRefreshCube
				.nameToObject(targetGroupName);
		if (sourceObject instanceof JetRptTableGroupHeader) {
			sourceTableGroup = (JetRptTableGroup) sourceObject.getParent();
		}

		if (targetObject instanceof JetRptTableGroupHeader) {
			targetTableGroup = (JetRptTableGroup) targetObject.getParent();
		}

		Vector objList = null;
		// Parsed before the check below, so a bad direction fails even when no pivot happens.
		int direction = Integer.parseInt(directionStr);

		// Both names must resolve to table group headers, and their parent table groups are
		// pivoted within the source group's table.
		if ((sourceTableGroup != null) && (targetTableGroup != null)) {
			JetRptNewTable table = GetQueryByResourceName(sourceTableGroup);
			objList = GetQueryByResourceName.pivotTableGroups(addDataContainerNamesToAdd,
					addDataSetNamesToAdd, table, sourceTableGroup, targetTableGroup, direction,
					this.addDataContainerNamesToNewData);
		}

		return objList;
	}

	private Vector bold() throws JRScheduleException {
		String crossTabName = (String) this.addDataContainerNamesToRemove.get("comp_name");
		String[] descriptionNameArray = (String[]) this.addDataContainerNamesToRemove
				.get("measure_name");
		String positionStr = (String) this.addDataContainerNamesToRemove.get("position_index");
		String dhtmlView = (String) this.addDataContainerNamesToRemove.get("dhtml_view");
		IExpressionInfo ei = (IExpressionInfo) this.addDataContainerNamesToRemove
				.get("pre_expression");

		JetRptCTCrossTab ctCrossTab = (JetRptCTCrossTab) this.addDataSetNamesToRefreshCube
				.nameToObject(crossTabName);
		DataSet oldDataSet = ReportTools.getDataSet(ctCrossTab);
		// The compatibility check runs before createTable, so an incompatible view is rejected
		// before any new data set is produced.
		if (!(buildAndExpression(oldDataSet, dhtmlView, ctCrossTab))) {
			throw new JRSCanNotInsertDataException();
		}
		DataSet dSet = createTable(this.addDataContainerNamesToNewData, ctCrossTab, dhtmlView,
				ei);

		String[] refNames = null;
		String[] blArray = null;
		// A present dhtml_view means the names are measures and are resolved to ref mapping names
		// and aggregate functions. Otherwise the names are used directly as refs.
		if (dhtmlView != null) {
			refNames = new String[descriptionNameArray.length];
			blArray = new String[descriptionNameArray.length];
			for (int i = 0; i < descriptionNameArray.length; ++i) {
				MeasureInfo info = cellId(dSet,
						descriptionNameArray[i]);
				refNames[i] = info.getRefMappingName();
				blArray[i] = info.getAggFunction();
			}
		} else {
			refNames = descriptionNameArray;
		}

		int position = Integer.parseInt(positionStr);
		CTSumFldInfo[] aggArray = new CTSumFldInfo[refNames.length];

		Vector vector = new Vector();
		for (int i = 0; i < refNames.length; ++i) {
			aggArray[i] = new CTSumFldInfo();
			aggArray[i].relativeField = refNames[i];
			aggArray[i].blColumnName = descriptionNameArray[i];
			aggArray[i].aggFunc = blArray[i];

			DataElementInfo info = (DataElementInfo) changeObjectsRenderTypesAndProperties(dSet,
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
			Hashtable pro = createSimplePicture(dSet,
					info.getRefMappingName(), blArray[i]);
			// Each aggregation gets the picture properties plus the data set's default format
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

		// Computed before the aggregations are inserted, so it reflects the crosstab as it was.
		boolean flag = booleanValue(ctCrossTab, oldDataSet, dSet);

		Vector objList = GetQueryByResourceName.insertCTAggregations(addDataContainerNamesToAdd,
				addDataSetNamesToAdd, ctCrossTab, vector, position,
				this.addDataContainerNamesToNewData);
		// Looked up again by name after the insert, so the container comes from the object now
		// registered under that name.
		JetRptObject ctCrossTabObject = (JetRptObject) this.addDataSetNamesToRefreshCube
				.nameToObject(ctCrossTab.getInstName());
		JetRptDataContainer dataContainer = createSystemField(ctCrossTabObject);
		build(dataContainer, dSet, flag);

		return objList;
	}

	/**
	 * Decides whether the container must be rebound to the new data set. A changed data set always
	 * yields true. With the same set, it is true only when the parent's container belongs to that
	 * set and its type is not 2. A null new set yields false, and a null old set with a non-null
	 * new one yields true.
	 */
	private boolean booleanValue(JetRptObject obj, DataSet oldDataSet,
			DataSet newDataSet) {
		if (oldDataSet != null) {
			if (newDataSet != null) {
				if (newDataSet != oldDataSet) {
					return true;
				}
				Vector vector = ObjectLogicFactory.getDataSetLogic()
						.getDataContainers((JetRptDataSet) oldDataSet);
				JetRptObject tempObj = (JetRptObject) createSystemField(obj).getParent();
				JetRptDataContainer container = createSystemField(tempObj);
				if (vector.contains(container)) {
					int flag = ObjectLogicFactory.getDataContainerLogic()
							.getDataContainerType(container);
					if (flag != 2) {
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

	private void build(JetRptDataContainer dataContainer,
			DataSet dataSet, boolean flag) {
		// Rebinding happens only when booleanValue said so. It also turns off inheritance so the
		// container keeps the explicit data set.
		if ((dataContainer == null) || (dataSet == null) || (!(flag))) {
			return;
		}
		dataContainer.dataSet.set(dataSet.getName());
		dataContainer.dataInherit.set(false);
	}

	/**
	 * Fails only when the old data set has a BL name, the name from generateInitialView differs
	 * from dhtmlView, and the container is not blank. A null dhtmlView never equals that name, so
	 * it counts as a mismatch.
	 */
	private boolean buildAndExpression(DataSet oldDataSet, String dhtmlView,
			JetRptObject obj) {
		if (oldDataSet != null) {
			if (oldDataSet.getBlName() != null) {
				String pref = generateInitialView(oldDataSet
						.getDataSourceName(), oldDataSet.getQueryName(),
						oldDataSet.getBlName());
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
	 * Returns null unless the element exists and has type 5.
	 */
	private MeasureInfo cellId(DataSet dSet, String measureName) {
		BLNode node = changeObjectsRenderTypesAndProperties(dSet, measureName);
		if (node == null) {
			return null;
		}
		if (node.getElementType() == 5) {
			return (MeasureInfo) node;
		}
		return null;
	}

	/**
	 * Returns null when the element is missing or its type is not 7, 4 or 5.
	 */
	private String changeObjectsRenderTypeAndProperties(DataSet dSet, String refName) {
		String refmap = null;
		BLNode node = changeObjectsRenderTypesAndProperties(dSet, refName);
		if (node == null) {
			return refmap;
		}
		int type = node.getElementType();
		if ((type == 7) || (type == 4) || (type == 5)) {
			refmap = ((DataElementInfo) node).getRefMappingName();
		}
		return refmap;
	}

	private BLNode changeObjectsRenderTypesAndProperties(DataSet dSet, String name) {
		return ObjectLogicFactory.getDataSetLogic().getRefDataElement(dSet,
				name);
	}
}
