package jet.rptservice.design;

import com.mirevo.util.JRLog;

import guitools.toolkit.Unit;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import jet.controls.JetBLColumnable;
import jet.controls.JetColumnable;
import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.controls.JetStringList;
import jet.controls.JetUnitNumber;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.IExpression;
import jet.naming.EnumerationConstant;
import jet.report.JetRptCTCrossTab;
import jet.report.JetRptDataContainer;
import jet.report.JetRptField;
import jet.report.JetRptObject;
import jet.report.JetRptReportBody;
import jet.report.JetRptSectionObject;
import jet.report.chart.JetRptChartPlatform;
import jet.report.paragraph.build.JetRptParagraph;
import jet.report.table.JetRptNewTable;
import jet.report.tabular.JetRptTabular;
import jet.reportLogic.builder.CreateDataSetActionBuilder;
import jet.reportLogic.builder.SetDataSetFilterActionBuilder;
import jet.reportLogic.objectInfo.IExpressionInfo;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.objectLogic.SimpleComponentLogic;
import jet.reportLogic.service.ActionManagerForService;
import jet.reportLogic.service.EditObjectService;
import jet.reportset.DataSet;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.infocenter.ReportSetCenter;
import jet.rptservice.engine.infocenter.ReportViewCenter;
import jet.rptservice.exception.JRSCanNotInsertDataException;
import jet.rptservice.exception.JRSInvalidParameterException;
import jet.rptservice.util.ReportTools;
import jet.rptservice.util.Tools;
import jet.universe.JetUDemandQuery;
import jet.universe.JetUQueriable;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUUniverse;
import jet.universe.businesslogic.DataElementInfo;
import jet.universe.businesslogic.JBusinessLogic;
import jet.universe.businesslogic.MeasureInfo;
import jet.util.IntVector;

/**
 * Carries out design edits on report components: inserting, removing, merging and splitting table
 * columns and cells, and moving objects. Each action reads its inputs from the
 * addDataContainerNamesToRemove table and resolves component names through
 * addDataSetNamesToRefreshCube.
 */
public class ActionExecutor {

	private static EditObjectService GetQueryByResourceName;

	private ActionManagerForService addDataContainerNamesToAdd = null;

	private ReportViewCenter addDataContainerNamesToNewData = null;

	private Hashtable addDataContainerNamesToRemove = null;

	private JetRptReport addDataSetNamesToAdd = null;

	private JetRptReport addDataSetNamesToRefreshCube = null;

	private Vector convertUnitToPixel() throws JRScheduleException {
		String compName = (String) addDataContainerNamesToRemove.get("comp_name");
		String column_index = (String) addDataContainerNamesToRemove.get("column_index");
		String is_before = (String) addDataContainerNamesToRemove.get("is_before");
		String[] fieldNames = (String[]) addDataContainerNamesToRemove.get("field_names");
		String blName = (String) addDataContainerNamesToRemove.get("dhtml_view");
		IExpressionInfo preExp = (IExpressionInfo) addDataContainerNamesToRemove.get("pre_expression");
		JetRptObject tabularObj = (JetRptObject) this.addDataSetNamesToRefreshCube.nameToObject(compName);
		DataSet srcDataSet = ReportTools.getDataSet(tabularObj);

		if (!buildAndExpression(srcDataSet, blName, tabularObj))
			throw new JRSCanNotInsertDataException();

		String[] fields = new String[fieldNames.length];
		String[] aliases = new String[fieldNames.length];
		// When blName is set, fields stays all null and the requested names go in as aliases.
		// Otherwise the names are used as fields and every alias is null.
		if (blName != null) {
			for (int i = 0; i < fieldNames.length; i++) {
				aliases[i] = fieldNames[i];
			}
		} else {
			fields = fieldNames;
		}

		int insertPosition = Integer.parseInt(column_index);
		int insertWidth = -1;
		// 99 inserts before the given column, 98 after it
		int insertType = Tools.parseBoolean(is_before, false) ? 99 : 98;
		// Returns null when blName is null or blank. In that case the columns are built without a
		// business-logic data set.
		DataSet dataSet = this.createTable(addDataContainerNamesToNewData, tabularObj, blName, preExp);
		Vector fieldsInfo = new Vector();
		Vector columns = new Vector();
		SimpleComponentLogic simpleLogic = ObjectLogicFactory.getSimpleComponentLogic();
		JetRptField groupPanelfield = null;
		for (int i = 0; i < fieldNames.length; i++) {
			JetRptField column = this.getColumn(dataSet, fields[i], aliases[i]);
			DataElementInfo fieldInfo = (DataElementInfo) changeObjectsRenderTypesAndProperties(dataSet, fieldNames[i]);
			ObjectLogicFactory.getDataSetLogic().setFieldStyle(dataSet, fieldInfo, column);
			columns.add(column);
			column.position.set(EnumerationConstant.FLOW_POSITION[2]);
			groupPanelfield = simpleLogic.createTextField(fieldInfo.getDisplayName());
			// 6000 and 1037 are the same default width and height that createSimplePicture writes
			// for unit-0 sizes.
			groupPanelfield.width.setUnitValue(6000);
			groupPanelfield.height.setUnitValue(1037);
			groupPanelfield.position.set(EnumerationConstant.FLOW_POSITION[2]);
			String aggFunction = null;
			if (fieldInfo != null) {
				if (fieldInfo instanceof MeasureInfo) {
					aggFunction = ((MeasureInfo) fieldInfo).getAggFunction();
				}
			}
			createGroupPanel(dataSet, fieldInfo.getRefMappingName(), aggFunction, groupPanelfield);
			fieldsInfo.add(groupPanelfield);
		}

		// This is computed before the insert, so it reflects the component and data sets as they
		// were before the new columns exist.
		boolean withData = this.booleanValue(tabularObj, srcDataSet, dataSet);
		Vector elements = GetQueryByResourceName.insertTableColumnsWithData(addDataContainerNamesToAdd,
				this.addDataSetNamesToAdd, tabularObj, insertPosition, insertType, columns, fieldsInfo,
				this.addDataContainerNamesToNewData);
		// The component is looked up again by its instance name after the insert. The container is
		// then taken from whatever object the report holds under that name now.
		JetRptObject resultTabular = (JetRptObject) this.addDataSetNamesToRefreshCube.nameToObject(tabularObj.getInstName());
		JetRptDataContainer dataContainer = this.createSystemField(resultTabular);
		this.build(dataContainer, dataSet, withData);
		return elements;
	}

	/**
	 * The order is font size, font name, vertical alignment, horizontal alignment. These are the
	 * style properties copied from the data set's field style.
	 */
	private Vector createDBField(JetRptField groupPanelfield) {
		Vector keys = new Vector();
		keys.add(groupPanelfield.fontSize.getName());
		keys.add(groupPanelfield.fontName.getName());
		keys.add(groupPanelfield.VAlignment.getName());
		keys.add(groupPanelfield.HAlignment.getName());
		return keys;
	}

	private void createGroupPanel(DataSet dataSet, String mappingName, String aggFunction, JetRptField groupPanelfield) {
		Vector keys = this.createDBField(groupPanelfield);
		Hashtable fieldStyleProps = ObjectLogicFactory.getDataSetLogic().getFieldStyleProps(dataSet, mappingName, keys, false);
		ObjectLogicFactory.getDataSetLogic().setFieldStyleProps(groupPanelfield, fieldStyleProps);
		// Alignments are set after the copied style props, so the data set's default alignment for
		// this field and aggregation wins over any alignment in those props.
		groupPanelfield.HAlignment
				.set(ObjectLogicFactory.getDataSetLogic().getDefaultHAlignment(dataSet, mappingName, aggFunction));
		groupPanelfield.VAlignment
				.set(ObjectLogicFactory.getDataSetLogic().getDefaultVAlignment(dataSet, mappingName, aggFunction));
	}

	/**
	 * Copies the resource's properties as unit strings and skips column-binding properties.
	 * Returns an empty table when the mapping name has no resource.
	 */
	private Hashtable createSimplePicture(DataSet dataSet, String mappingName, String dataType) {
		Hashtable props = new Hashtable();
		JetUResourceEntity resource = dataSet.getCurrentUniverse().getDatabase(dataSet.getDataSourceName())
				.getResourceByName(mappingName);

		if (resource == null) {
			return props;
		}

		Hashtable resProps = resource.getProperties();
		for (Enumeration keys = resProps.keys(); keys.hasMoreElements();) {
			JetProperty prop = (JetProperty) resProps.get((String) keys.nextElement());
			if (prop instanceof JetColumnable || prop instanceof JetBLColumnable)
				continue;
			String propName = prop.getName();
			// Only a size in unit 0 is replaced by the fixed default. A size in any other unit is
			// copied as is.
			if (propName.compareTo("Width") == 0 && ((JetUnitNumber) prop).getUnit() == 0) {
				props.put(propName, String.valueOf(6000));
			} else if (propName.compareTo("Height") == 0 && ((JetUnitNumber) prop).getUnit() == 0) {
				props.put(propName, String.valueOf(1037));
			} else if (propName.compareTo("Format") == 0) {
				String defaultFormat = ObjectLogicFactory.getDataSetLogic().getDefaultFormat(dataSet, mappingName, dataType);
				String format = ((JetStringList) prop).get();
				// A resource's own format is kept only when no data type was passed and the format
				// is not blank. In every other case the data set's default format is used.
				if (dataType == null && format != null && format.trim().length() > 0) {
					props.put(propName, prop.toUnitString());
				} else {
					props.put(propName, defaultFormat);
				}
			} else {
				props.put(prop.getName(), prop.toUnitString());
			}
		}

		return props;
	}

	/**
	 * Walks up the parent chain until it reaches one of the listed container types. Returns null
	 * if the chain ends first or no container is found.
	 */
	private JetRptDataContainer createSystemField(JetRptObject rptObj) {
		JetRptDataContainer dataContainer = ReportTools.getDataContainer(rptObj, true);
		if (dataContainer == null) {
			return null;
		}
		if (dataContainer instanceof JetRptSectionObject || dataContainer instanceof JetRptNewTable
				|| dataContainer instanceof JetRptChartPlatform || dataContainer instanceof JetRptParagraph
				|| dataContainer instanceof JetRptTabular || dataContainer instanceof JetRptReportBody
				|| dataContainer instanceof JetRptCTCrossTab) {
			return dataContainer;
		}

		if (((JetRptObject) dataContainer.getParent()) != null)
			return createSystemField((JetRptObject) dataContainer.getParent());
		else
			return null;
	}

	/**
	 * Returns an existing or newly created data set for blName. Returns null when blName is blank,
	 * the business logic is not found, or the component's current data set already uses this
	 * business logic on a non-blank container.
	 */
	private DataSet createTable(ReportViewCenter viewCenter, JetRptObject tabularObj, String blName, IExpressionInfo preExp)
			throws JRSInvalidParameterException {
		if (blName == null || blName.trim().length() == 0)
			return null;
		DataSet refDataSet = ReportTools.getDataSet(tabularObj);
		JetRptDataSet result = null;
		// A data set is looked for only when the component has none, its data set has a different
		// business-logic name, or its container is blank.
		if (refDataSet == null || refDataSet != null
				&& (refDataSet.getBlName() == null || refDataSet.getBlName() != null && !refDataSet.getBlName().equals(blName))
				|| ObjectLogicFactory.getDataContainerLogic().isBlankDataContainer(ReportTools.getDataContainer(tabularObj, true))) {
			ReportSetCenter rptSetCenter = viewCenter.getRptCenter().getRptSetCenter();
			JetUUniverse universe = rptSetCenter.getRptSetEngine().getUniverse();
			JBusinessLogic bl = this.generateDrillPathInfo(blName);
			if (bl != null) {
				// 1. find the data set
				try {
					result = (JetRptDataSet) this.createTextField(refDataSet, bl, preExp);
				} catch (ConditionException ex1) {
					throw new JRSInvalidParameterException(ex1);
				}

				if (result != null) {
					return result;
				}

				// 2. create the data set
				String[] keys = new String[4];
				// The builder keys are, in order: universe file, database name, query name and
				// business-logic name.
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

				// This assumes the create action returns the new data set as its first element.
				result = (JetRptDataSet) builder.build().doAction().elementAt(0);
				try {
					result.setPreIExpression(preExp);
				} catch (ConditionException ex) {
					throw new JRSInvalidParameterException(ex);
				}
				// Registering the set in the report set lets later calls to currentBlockIndex find
				// and reuse it.
				ObjectLogicFactory.getReportSetLogic().addDataSet(rptSetCenter.getRptSet(), result);
			}
		}

		// A non-null result here is always a newly created data set. A reused one was returned at
		// step 1 without this filter action.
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
	 * Two data sets count as the same only when both are non-null and their source, query and
	 * mapping list type match. Their filter and pre-filter expressions must also be equal or both
	 * null. A ConditionException is logged and gives false.
	 */
	private boolean createTabula(DataSet newObj, DataSet selected) {
		boolean sameDataSet = false;
		try {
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
			JRLog.error(2, e);
		}
		return sameDataSet;
	}

	private DataSet createTextField(DataSet refDataSet, JBusinessLogic bl, IExpressionInfo preExp) throws ConditionException {
		if (bl == null) {
			return null;
		}
		JetObject searchedObject = bl.getQuery();
		return currentBlockIndex(refDataSet,
				ObjectLogicFactory.getDataSetLogic().getDatabase((JetUQueriable) searchedObject).name.get(),
				ObjectLogicFactory.getDataSetLogic().getQueryName((JetUQueriable) searchedObject), preExp);
	}

	/**
	 * Scans the report's data sets in ID order. A set matches on data source, query name and
	 * pre-expression, where two nulls count as equal. The first qualifying match is returned.
	 */
	private DataSet currentBlockIndex(DataSet refObj, String dataSource, String queryName, IExpressionInfo preExp)
			throws ConditionException {
		IExpression preIExp = null;
		if (preExp != null) {
			preIExp = preExp.getIExp();
		}
		JetRptReportSet rptSet = this.addDataContainerNamesToNewData.getReportViewEngine().getReportSetCenter().getRptSet();
		String[] dataSetIDs = rptSet.getDataSetIds();
		for (int i = 0; i < dataSetIDs.length; i++) {
			DataSet dataSet = rptSet.getDataSet(dataSetIDs[i]);
			if (dataSet.getDataSourceName().equals(dataSource) && dataSet.getQueryName().equals(queryName)
					&& ((dataSet.getPreIExpression(false) != null && dataSet.getPreIExpression(false).equals(preIExp))
							|| (dataSet.getPreIExpression(false) == null && preIExp == null))) {
				// The caller's own data set is returned when it is equivalent to the match, so the
				// component keeps its current data set.
				if (createTabula(dataSet, refObj))
					return refObj;
				// With no reference data set, only a match with mapping list type 1 and no filter
				// expression is reused.
				if (refObj == null && dataSet.getMappingListType() == 1
						&& dataSet.getIExpression(false) == null)
					return dataSet;
			}
		}
		return null;
	}

	private Vector currentColBlockIndex() throws JRScheduleException {
		String compName = (String) addDataContainerNamesToRemove.get("comp_name");
		String column_index = (String) addDataContainerNamesToRemove.get("column_index");
		// Removes exactly one column. A column_index that is not numeric throws
		// NumberFormatException.
		int[] columns = { Integer.parseInt(column_index) };
		JetRptObject tabularObj = (JetRptObject) this.addDataSetNamesToRefreshCube.nameToObject(compName);
		Vector elements = GetQueryByResourceName.removeTableColumns(addDataContainerNamesToAdd, this.addDataSetNamesToAdd,
				tabularObj, columns, this.addDataContainerNamesToNewData);
		return elements;
	}

	private Vector currentRowBlockIndex() {
		String compName = (String) addDataContainerNamesToRemove.get("comp_name");
		String[] cellIds = (String[]) addDataContainerNamesToRemove.get("cell_ids");
		JetRptObject tabularObj = (JetRptObject) this.addDataSetNamesToRefreshCube.nameToObject(compName);
		IntVector newCellIds = new IntVector();
		// Every cell id must be a decimal integer, or parsing throws before any cells are merged.
		for (int i = 0; i < cellIds.length; i++) {
			newCellIds.addElement(Integer.parseInt(cellIds[i]));
		}
		Vector elements = GetQueryByResourceName.mergeTabulaCells(addDataContainerNamesToAdd, this.addDataSetNamesToAdd,
				tabularObj, newCellIds, this.addDataContainerNamesToNewData);
		return elements;
	}

	private Vector cvExpression() {
		String compName = (String) addDataContainerNamesToRemove.get("comp_name");
		String cellId = (String) addDataContainerNamesToRemove.get("cell_id");
		String rowNums = (String) addDataContainerNamesToRemove.get("row_num");
		String colNums = (String) addDataContainerNamesToRemove.get("col_num");
		JetRptObject tabularObj = (JetRptObject) this.addDataSetNamesToRefreshCube.nameToObject(compName);
		int newCellId = Integer.parseInt(cellId);
		int newRowNums = Integer.parseInt(rowNums);
		int newColNums = Integer.parseInt(colNums);
		Vector elements = GetQueryByResourceName.splitTabulaCell(addDataContainerNamesToAdd, this.addDataSetNamesToAdd,
				tabularObj, newCellId, newRowNums, newColNums, this.addDataContainerNamesToNewData);
		return elements;
	}

	private Vector dataInherit() {
		String compName = (String) addDataContainerNamesToRemove.get("comp_name");
		String[] cellIds = (String[]) addDataContainerNamesToRemove.get("cell_ids");
		JetRptObject tabularObj = (JetRptObject) this.addDataSetNamesToRefreshCube.nameToObject(compName);
		Vector cells = new Vector();
		for (int i = 0; i < cellIds.length; i++) {
			// Names that do not resolve are added as whatever nameToObject returns for them.
			cells.addElement(this.addDataSetNamesToRefreshCube.nameToObject(cellIds[i]));
		}
		Vector elements = GetQueryByResourceName.mergeTableCells(addDataContainerNamesToAdd, this.addDataSetNamesToAdd,
				tabularObj, cells, this.addDataContainerNamesToNewData);
		return elements;
	}

	private Vector dataSet() {
		String[] compNames = (String[]) addDataContainerNamesToRemove.get("comp_name");
		String horizontal_size = (String) addDataContainerNamesToRemove.get("horizontal_size");
		String vertical_size = (String) addDataContainerNamesToRemove.get("vertical_size");
		Boolean is_increase_container = (Boolean) addDataContainerNamesToRemove.get("is_increase_container");
		String to_container_name = (String) addDataContainerNamesToRemove.get("to_container_name");
		String child_component = (String) addDataContainerNamesToRemove.get("child_component");

		// All components are resolved, but only the first name is looked up on its own here.
		JetRptObject comp = (JetRptObject) this.addDataSetNamesToRefreshCube.nameToObject(compNames[0]);
		int horizontal_size_pixel = Integer.parseInt(horizontal_size);
		int vertical_size_pixel = Integer.parseInt(vertical_size);
		Vector objects = new Vector();
		for (int i = 0; i < compNames.length; i++) {
			objects.addElement((JetRptObject) this.addDataSetNamesToRefreshCube.nameToObject(compNames[i]));
		}

		Vector elements = null;
		// With no target container, the objects move within their current panel by the given pixel
		// offsets, converted to units.
		if (to_container_name == null) {
			elements = GetQueryByResourceName.moveObjectsInSamePanel(addDataContainerNamesToAdd, this.addDataSetNamesToAdd,
					objects, null, Unit.convertPixelToUnit(horizontal_size_pixel),
					Unit.convertPixelToUnit(vertical_size_pixel), is_increase_container,
					this.addDataContainerNamesToNewData);
		} else if (child_component != null) {
			JetRptObject dstContainer = (JetRptObject) this.addDataSetNamesToRefreshCube.nameToObject(to_container_name);
			JetRptObject parent = (JetRptObject) this.addDataSetNamesToRefreshCube.nameToObject(to_container_name);
			JetRptObject child = (JetRptObject) this.addDataSetNamesToRefreshCube.nameToObject(child_component);
			// -1 is kept when the child is not among the target's children.
			int index = -1;
			if (parent instanceof JetContainable) {
				index = parent.getChildren().indexOf(child);
				elements = GetQueryByResourceName.moveObjectsToOtherPanel(addDataContainerNamesToAdd,
						this.addDataSetNamesToAdd, objects, null, dstContainer, index,
						Unit.convertPixelToUnit(horizontal_size_pixel), Unit.convertPixelToUnit(vertical_size_pixel),
						is_increase_container, this.addDataContainerNamesToNewData);
			}
		}
		// This is null when a target container is given without child_component, or when the
		// target is not a JetContainable.
		return elements;
	}

}
