package jet.rptservice.design;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.dataengine.groupengine.GroupConstant;
import jet.report.JetRptCTAggField;
import jet.report.JetRptCTCrossTab;
import jet.report.JetRptCTHdDBField;
import jet.report.JetRptDBField;
import jet.report.JetRptDetailPanel;
import jet.report.JetRptField;
import jet.report.JetRptFooterPanel;
import jet.report.JetRptGroupHeaderPanel;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptHeaderPanel;
import jet.report.JetRptObject;
import jet.report.JetRptSectionObject;
import jet.report.JetRptSectionPagePanel;
import jet.report.JetRptSubReport;
import jet.report.JetRptSystemField;
import jet.report.table.JetRptNewTable;
import jet.report.table.JetRptTableDetail;
import jet.report.table.JetRptTableFooter;
import jet.report.table.JetRptTableGroup;
import jet.report.table.JetRptTableGroupHeader;
import jet.report.table.JetRptTableHeader;
import jet.reportLogic.action.Action;
import jet.reportLogic.builder.EditPropertyActionBuilder;
import jet.reportLogic.objectInfo.CTHdFldInfo;
import jet.reportLogic.objectInfo.IExpressionInfo;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.service.ActionManagerForService;
import jet.reportLogic.service.CreateObjectService;
import jet.reportLogic.service.EditObjectPropertyService;
import jet.reportLogic.service.EditObjectService;
import jet.reportLogic.service.InsertObjectService;
import jet.reportLogic.service.RemoveObjectService;
import jet.reportset.DataSet;
import jet.reportset.JetRptReport;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.infocenter.ReportViewCenter;
import jet.rptservice.exception.JRSCanNotInsertDataException;
import jet.rptservice.exception.JRSInvalidParameterException;
import jet.rptservice.util.ReportTools;
import jet.rptservice.util.Tools;
import jet.universe.businesslogic.DataElementInfo;
import jet.util.TreeIterater;

/**
 * Executes design actions on a report by translating the action parameters
 * into calls on the report logic services.
 */
public class ActionExecutor
{
	private static CreateObjectService			FLOW_POSITION;

	private static EditObjectService			GetQueryByResourceName;

	private static InsertObjectService			HAlignment;

	private static RemoveObjectService			QOIV;

	private static EditObjectPropertyService	VAlignment;

	private ActionManagerForService	addDataContainerNamesToAdd		= null;

	private ReportViewCenter		addDataContainerNamesToNewData	= null;

	private Hashtable				addDataContainerNamesToRemove	= null;	// parameters
																			// of
																			// invoked
																			// method

	private JetRptReport			addDataSetNamesToAdd			= null;

	private JetRptReport			addDataSetNamesToRefreshCube	= null;

	private Hashtable				addDataSetNamesToRefreshRawData	= null;


	/**
	 * Inserts the named dimensions into a crosstab as row or column headers at position_index.
	 * Returns null when if_row is neither "row" nor "column".
	 */
	private Vector changeTabulaCellHeight() throws JRScheduleException
	{
		String ctName = (String) addDataContainerNamesToRemove.get("comp_name");
		String[] dimensionNames = (String[]) addDataContainerNamesToRemove.get("dimension_names");
		String ifRow = (String) addDataContainerNamesToRemove.get("if_row");
		String positionIndexStr = (String) addDataContainerNamesToRemove.get("position_index");
		String dhtmlView = (String) addDataContainerNamesToRemove.get("dhtml_view");
		IExpressionInfo expressionInfo = (IExpressionInfo) addDataContainerNamesToRemove.get("pre_expression");

		// position_index must hold a decimal integer; a null or non-numeric value throws
		// NumberFormatException before the report is touched.
		int positionIndex = Integer.parseInt(positionIndexStr);

		// get crosstab;
		JetRptCTCrossTab crossTab = (JetRptCTCrossTab) addDataSetNamesToRefreshCube.nameToObject(ctName);
		DataSet masterDataSet = ReportTools.getDataSet(crossTab);

		// build expression binding to jetObject
		if (!buildAndExpression(masterDataSet, dhtmlView, crossTab))
			throw new JRSCanNotInsertDataException();

		DataSet reDataSet = createTable(this.addDataContainerNamesToNewData, crossTab, dhtmlView, expressionInfo);

		// put dhtmlview expressions
		String[] BLNames = null;
		// With a dhtml_view every header name stays null and only blColumnName carries the
		// dimension; without one the dimension names serve as both.
		if (dhtmlView != null)
			BLNames = new String[dimensionNames.length];
		else
			BLNames = dimensionNames;

		// build
		boolean isCacheData = booleanValue(crossTab, masterDataSet, reDataSet);
		build(createSystemField((JetRptObject) addDataSetNamesToRefreshCube
				.nameToObject(crossTab.getInstName())), reDataSet, isCacheData);

		Vector newCTFields = new Vector();
		for (int i = 0; i < dimensionNames.length; i++)
		{
			CTHdFldInfo hdfldInfo;
			// The comparison is case-sensitive, and if_row must not be null. Any value other than
			// "row" builds column-style info here, but later only "row" or "column" leads to an
			// insert.
			if (ifRow.equals("row"))
				hdfldInfo = new CTHdFldInfo(BLNames[i], false);
			else
				hdfldInfo = new CTHdFldInfo(BLNames[i], true);

			hdfldInfo.blColumnName = dimensionNames[i];

			// put fields' render type
			Hashtable render = createSimplePicture(reDataSet, ((DataElementInfo) changeObjectsRenderTypesAndProperties(
					reDataSet, dimensionNames[i])).getRefMappingName(), null);
			// Copies every render entry onto the header info; keys and values must be Strings or
			// the casts fail.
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
		if (ifRow.equals("row"))
			objectChanges = GetQueryByResourceName.insertCTRows(this.addDataContainerNamesToAdd, this.addDataSetNamesToAdd, crossTab,
					newCTFields, positionIndex, this.addDataContainerNamesToNewData);
		else if (ifRow.equals("column"))
			objectChanges = GetQueryByResourceName.insertCTColumns(this.addDataContainerNamesToAdd, this.addDataSetNamesToAdd,
					crossTab, newCTFields, positionIndex, this.addDataContainerNamesToNewData);
		return objectChanges;
	}


	/**
	 * Removes the named fields from the named parent object. Every name is resolved first, so one
	 * unknown name aborts the action with error 250004 before anything is removed.
	 */
	private Vector changeTabulaCellWidth() throws JRScheduleException
	{

		String objParentName = (String) this.addDataContainerNamesToRemove.get("comp_name");
		String[] fieldNamesStr = (String[]) this.addDataContainerNamesToRemove.get("field_names");

		JetRptObject objParent = (JetRptObject) this.addDataSetNamesToRefreshCube.nameToObject(objParentName);
		if (objParent == null)
			throw new JRSInvalidParameterException(250004, new String[]
					{
					objParentName
					}  , null);

		Vector fields = new Vector();
		for (int i = 0; i < fieldNamesStr.length; i++)
		{
			JetRptField field = (JetRptField) objParent.nameToObject(fieldNamesStr[i]);
			if (field == null)
				throw new JRSInvalidParameterException(250004, new String[]
						{
						fieldNamesStr[i]
						}  , null);
			fields.add(field);
		}

		return QOIV.removeObjects(this.addDataContainerNamesToAdd, this.addDataSetNamesToAdd, fields,
				this.addDataContainerNamesToNewData);
	}

	/**
	 * Adds a table group for group_name to the named table, either beside the header given in
	 * header_name or, without one, at the table's first group or detail.
	 */
	private Vector clear() throws JRScheduleException
	{
		String tableName = (String) this.addDataContainerNamesToRemove.get("comp_name");
		String groupName = (String) this.addDataContainerNamesToRemove.get("group_name");
		String headerName = (String) this.addDataContainerNamesToRemove.get("header_name");
		String ifUp = (String) this.addDataContainerNamesToRemove.get("if_up");
		String dhtmlView = (String) this.addDataContainerNamesToRemove.get("dhtml_view");
		IExpressionInfo expressionInfo = (IExpressionInfo) this.addDataContainerNamesToRemove.get("pre_expression");

		String groupDown = null;
		String groupUp = null;

		// With a dhtml_view the name goes to groupUp and groupDown is the empty string; otherwise
		// only groupDown is set and groupUp stays null. clearReport assigns these the other way
		// round.
		if (dhtmlView != null)
		{
			groupUp = groupName;
			groupDown = "";
		}
		else
			groupDown = groupName;

		// get table;
		JetRptNewTable table = (JetRptNewTable) addDataSetNamesToRefreshCube.nameToObject(tableName);
		DataSet masterDataSet = ReportTools.getDataSet(table);

		DataSet reDataSet = createTable(this.addDataContainerNamesToNewData, table, dhtmlView, expressionInfo);

		// build
		boolean isCacheData = booleanValue(table, masterDataSet, reDataSet);
		build(table, reDataSet, isCacheData);

		// parse header
		JetRptTableGroup tableGroup = null;
		// 99 is passed unless a header name is given and if_up reads "false" in any case, which
		// gives 98. if_up must not be null whenever header_name is set.
		int index = 99;
		if (headerName != null)
		{
			JetRptObject header = (JetRptObject) addDataSetNamesToRefreshCube.nameToObject(headerName);
			if (header instanceof JetRptTableGroupHeader)
			{
				tableGroup = (JetRptTableGroup) header.getParent();
			}
			if (ifUp.equalsIgnoreCase("false"))
				index = 98;
		}

		Vector objectChanges = null;
		// if headerName = null, or the object is not a JetRptTableGroupHeader

		if (tableGroup == null)
		{
			JetRptObject parentObject = null;
			// The parent is the first element of this vector when it has any; otherwise it is the
			// first detail found by descending the table. With neither, nothing is inserted and
			// null is returned.
			Vector vectors = addDataSetNamesToRefreshRawData(table);
			if (vectors.size() > 0)
			{
				parentObject = (JetRptObject) vectors.elementAt(0);
			}
			else
				parentObject = containDataContainer(table);

			if (parentObject != null)
			{
				// An existing table group is inserted into with a fixed index of 99, whatever
				// if_up says.
				if (parentObject instanceof JetRptTableGroup)
					objectChanges = GetQueryByResourceName.insertTableGroup(this.addDataContainerNamesToAdd,
							this.addDataSetNamesToAdd, table, parentObject, groupUp, groupDown, 99,
							this.addDataContainerNamesToNewData);
				else
					// add a new JetRptTableGroup to table
					objectChanges = GetQueryByResourceName.addTableGroup(this.addDataContainerNamesToAdd,
							this.addDataSetNamesToAdd, table, groupUp, groupDown, this.addDataContainerNamesToNewData);
			}
		}
		else
		{
			// insert into table group
			objectChanges = GetQueryByResourceName.insertTableGroup(this.addDataContainerNamesToAdd, this.addDataSetNamesToAdd,
					table, tableGroup, groupUp, groupDown, index, this.addDataContainerNamesToNewData);
		}

		return objectChanges;
	}

	/**
	 * Adds a group panel for group_name to the named section, placed beside the group of
	 * header_name or at the section's first group or detail.
	 */
	private Vector clearReport() throws JRScheduleException
	{
		String sectionName = (String) this.addDataContainerNamesToRemove.get("comp_name");
		String groupName = (String) this.addDataContainerNamesToRemove.get("group_name");
		String headerName = (String) this.addDataContainerNamesToRemove.get("header_name");
		String ifUp = (String) this.addDataContainerNamesToRemove.get("if_up");
		String dhtmlView = (String) this.addDataContainerNamesToRemove.get("dhtml_view");
		IExpressionInfo expressionInfo = (IExpressionInfo) this.addDataContainerNamesToRemove.get("pre_expression");

		String groupDown = null;
		String groupUp = null;

		if (dhtmlView != null)
		{
			groupDown = groupName;
		}
		else
			groupUp = groupName;

		// get section;
		JetRptSectionObject section = (JetRptSectionObject) addDataSetNamesToRefreshCube.nameToObject(sectionName);
		DataSet masterDataSet = ReportTools.getDataSet(section);

		DataSet reDataSet = createTable(this.addDataContainerNamesToNewData, section, dhtmlView, expressionInfo);

		// build
		boolean isCacheData = booleanValue(section, masterDataSet, reDataSet);
		build(section, reDataSet, isCacheData);

		// parse header
		JetRptGroupPanel groupPanel = null;
		if (headerName != null)
		{
			JetRptObject header = (JetRptObject) addDataSetNamesToRefreshCube.nameToObject(headerName);
			if (header instanceof JetRptGroupHeaderPanel)
			{
				groupPanel = (JetRptGroupPanel) header.getParent();
			}
		}

		// for set bold property of the first field
		JetRptGroupPanel newGroupPanel = (JetRptGroupPanel)FLOW_POSITION.createGroupPanel(groupDown, groupUp, true, true, true, null);
		// The first system or database field of the new panel is styled from its data element and
		// made bold; a panel without such a field is left unstyled.
		JetRptField firstField = this.clone(newGroupPanel);
		if (firstField != null)
		{
			DataElementInfo dataElementInfo = (DataElementInfo) changeObjectsRenderTypesAndProperties(
				reDataSet, groupDown);
		    ObjectLogicFactory.getDataSetLogic().setFieldStyle(reDataSet,
		                                                       dataElementInfo, firstField);
		    // Bold is set after the style is applied, so it is the last value written to the
		    // field.
		    firstField.bold.set(true);
		}

		Vector objectChanges = null;
		// if headerName = null, or the object is not a JetRptGroupHeaderPanel
		if (groupPanel == null)
		{
			JetRptObject parentObject = null;
			Vector vectors = addDataSetNamesToRefreshRawData(section);
			if (vectors.size() > 0)
			{
				parentObject = (JetRptObject) vectors.elementAt(0);
			}
			else
				parentObject = containDataContainer(section);

			if (parentObject != null)
				objectChanges = HAlignment.insertGroupPanel(this.addDataContainerNamesToAdd,
						this.addDataSetNamesToAdd, parentObject, newGroupPanel, this.addDataContainerNamesToNewData);
		}
		else
		{
			// A missing or unreadable if_up counts as false. True inserts relative to the group
			// panel itself; false inserts at its first inner group or detail panel.
			if (Tools.parseBoolean(ifUp, false))
				objectChanges = HAlignment.insertGroupPanel(this.addDataContainerNamesToAdd,
						this.addDataSetNamesToAdd, groupPanel, newGroupPanel, this.addDataContainerNamesToNewData);
			else
			{
				// for append a new groupPanel to this group
				JetRptObject parentObject = compareTo(groupPanel);
				if (parentObject != null)
					objectChanges = HAlignment.insertGroupPanel(this.addDataContainerNamesToAdd,
							this.addDataSetNamesToAdd, parentObject, newGroupPanel, this.addDataContainerNamesToNewData);
			}
		}

		return objectChanges;
	}
	
	// first system or database field inside the group panel
	private JetRptField clone(JetRptGroupPanel groupPanel)
	{
		// Walks the panel's tree and stops at the first system or database field in iteration
		// order.
		TreeIterater ti = new TreeIterater(groupPanel, false);
		JetObject jetObject = null;
		while ((jetObject = (JetObject)ti.next()) != null)
		{
			if (jetObject instanceof JetRptSystemField
				|| jetObject instanceof JetRptDBField)
				return (JetRptField)jetObject;
		}
		
		return null;
	}
	
	// collects all sub reports below the given object
	private Vector cloneIt(JetObject root)
	{
		// Starts with zero capacity; the vector stays empty when no sub report is found.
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
	private JetRptObject compareTo(JetContainable containable)
	{
		// The first group or detail child wins. When a section page panel comes first, its result
		// is returned even if null, and later siblings are not searched.
		Vector children = containable.getChildren();
		for (int i = 0; i < children.size(); i++)
		{
			JetRptObject jetrptObject = (JetRptObject) children.elementAt(i);
			if (jetrptObject instanceof JetRptGroupPanel
					|| jetrptObject instanceof JetRptDetailPanel)
				return jetrptObject;
			else if (jetrptObject instanceof JetRptSectionPagePanel)
				return compareTo((JetContainable) jetrptObject);
		}
		return null;
	}

	/**
	 * Same rule as compareTo, but it matches detail panels and table details, and it also descends
	 * into group panels.
	 */
	private JetRptObject containDataContainer(JetContainable containable)
	{
		// multiply dataset?
		Vector children = containable.getChildren();
		for (int i = 0; i < children.size(); i++)
		{
			JetRptObject jetrptObject = (JetRptObject) children.elementAt(i);
			if (jetrptObject instanceof JetRptDetailPanel
					|| jetrptObject instanceof JetRptTableDetail)
				return jetrptObject;
			else if (jetrptObject instanceof JetRptSectionPagePanel
					|| jetrptObject instanceof JetRptGroupPanel)
				return containDataContainer((JetContainable) jetrptObject);
		}
		return null;
	}

	/**
	 * Only direct children are searched; nested panels are never descended into.
	 */
	private JetRptObject getHeader(JetContainable containable)
	{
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
	 * Removes crosstab measures by the index of each named aggregation field. Every name must
	 * resolve to a JetRptCTAggField, or a cast or null error ends the action.
	 */
	private Vector contains() throws JRScheduleException
	{
		String ctName = (String) this.addDataContainerNamesToRemove.get("comp_name");
		String[] measurenames = (String[]) this.addDataContainerNamesToRemove.get("measure_name");

		int[] aggregationIndexes = new int[measurenames.length];

		JetRptCTCrossTab crossTab = (JetRptCTCrossTab) addDataSetNamesToRefreshCube.nameToObject(ctName);
		for (int i = 0; i < measurenames.length; i++)
		{
			JetRptCTAggField aggField = (JetRptCTAggField) addDataSetNamesToRefreshCube.nameToObject(measurenames[i]);
			aggregationIndexes[i] = aggField.index.get();
		}

		return GetQueryByResourceName.removeCTAggregations(addDataContainerNamesToAdd, addDataSetNamesToAdd, crossTab,
				aggregationIndexes, addDataContainerNamesToNewData);
	}

	/**
	 * Removes crosstab rows or columns by the depth of each named header field, kept in request
	 * order.
	 */
	private Vector containsKey() throws JRScheduleException
	{
		String ctName = (String) this.addDataContainerNamesToRemove.get("comp_name");
		String[] dimensionNamesStr = (String[]) this.addDataContainerNamesToRemove.get("dimension_names");

		String ifRow = (String) this.addDataContainerNamesToRemove.get("if_row");

		JetRptCTCrossTab crossTab = (JetRptCTCrossTab) addDataSetNamesToRefreshCube.nameToObject(ctName);
		int[] dimensionDepths = new int[dimensionNamesStr.length];
		for (int i = 0; i < dimensionNamesStr.length; i++)
		{
			JetRptCTHdDBField hdfield = (JetRptCTHdDBField) addDataSetNamesToRefreshCube
					.nameToObject(dimensionNamesStr[i]);
			dimensionDepths[i] = hdfield.depth.get();
		}

		Vector objectChanges = null;
		if (ifRow.equals("row"))
			objectChanges = GetQueryByResourceName.removeCTRows(addDataContainerNamesToAdd, addDataSetNamesToAdd, crossTab,
					dimensionDepths, addDataContainerNamesToNewData);
		else if (ifRow.equals("column"))
			objectChanges = GetQueryByResourceName.removeCTColumns(addDataContainerNamesToAdd, addDataSetNamesToAdd, crossTab,
					dimensionDepths, addDataContainerNamesToNewData);
		return objectChanges;
	}

	/**
	 * Returns null, removing nothing, unless header_name names a table group header. The whole
	 * group containing that header is removed.
	 */
	private Vector containsUsedParameter()
	{
		String tableName = (String) this.addDataContainerNamesToRemove.get("comp_name");
		String headerName = (String) this.addDataContainerNamesToRemove.get("header_name");

		JetRptNewTable table = (JetRptNewTable) addDataSetNamesToRefreshCube.nameToObject(tableName);
		JetRptObject header = (JetRptObject) addDataSetNamesToRefreshCube.nameToObject(headerName);

		Vector objectChanges = null;
		if (header instanceof JetRptTableGroupHeader)
		{
			JetRptTableGroup groupPanel = (JetRptTableGroup) header.getParent();
			objectChanges = GetQueryByResourceName.removeTableGroup(addDataContainerNamesToAdd, addDataSetNamesToAdd, table,
					groupPanel, addDataContainerNamesToNewData);
			return objectChanges;
		}
		return null;
	}

	/**
	 * Removes the group panel owning the named group header. Children are removed only when
	 * if_remove_children reads "true" in any case; the parameter must not be null.
	 */
	private Vector convertPixelToUnit()
	{
		String sectionName = (String) this.addDataContainerNamesToRemove.get("comp_name");
		String headerName = (String) this.addDataContainerNamesToRemove.get("header_name");
		String ifRemoveChildren = (String) this.addDataContainerNamesToRemove.get("if_remove_children");

		JetRptSectionObject section = (JetRptSectionObject) addDataSetNamesToRefreshCube.nameToObject(sectionName);

		boolean removeChildren = false;
		if (ifRemoveChildren.equalsIgnoreCase("true"))
			removeChildren = true;

		JetRptObject header = (JetRptObject) addDataSetNamesToRefreshCube.nameToObject(headerName);

		Vector objectChanges = null;
		if (header instanceof JetRptGroupHeaderPanel)
		{
			JetRptGroupPanel groupPanel = (JetRptGroupPanel) header.getParent();
			objectChanges = QOIV.removeGroupPanel(this.addDataContainerNamesToAdd, this.addDataSetNamesToAdd, groupPanel,
					removeChildren, this.addDataContainerNamesToNewData);
			return objectChanges;
		}
		return null;
	}

	/**
	 * comp_name, field_name and sort_type are parallel arrays; entry i sets the order-by field and
	 * sort order of header field i.
	 */
	private Vector convertToChart() throws JRScheduleException
	{
		String[] objNames = (String[]) this.addDataContainerNamesToRemove.get("comp_name");
		String[] fieldNames = (String[]) this.addDataContainerNamesToRemove.get("field_name");
		String[] sortTypes = (String[]) this.addDataContainerNamesToRemove.get("sort_type");

		Hashtable values = new Hashtable();
		Hashtable editableValues = new Hashtable();

		for (int i = 0; i < objNames.length; i++)
		{
			JetRptCTHdDBField hdField = (JetRptCTHdDBField) addDataSetNamesToRefreshCube.nameToObject(objNames[i]);
			Hashtable eachObjValues = new Hashtable();
			Hashtable eachObjEditableStatus = new Hashtable();
			eachObjValues.put(hdField.orderby.getName(), fieldNames[i]);
			// The sort order is stored as the Integer that GroupConstant returns for the sort type
			// string.
			eachObjValues.put(hdField.sortOrder.getName(), new Integer(GroupConstant
					.getOrderForString(sortTypes[i])));

			// Both properties are marked not editable for this change.
			eachObjEditableStatus.put(hdField.orderby.getName(), Boolean.FALSE);
			eachObjEditableStatus.put(hdField.sortOrder.getName(), Boolean.FALSE);

			// Entries are keyed by field object, so a header named twice keeps only its last
			// values.
			values.put(hdField, eachObjValues);
			editableValues.put(hdField, eachObjEditableStatus);
		}

		return VAlignment.editObjectsProperties(this.addDataContainerNamesToAdd, this.addDataSetNamesToAdd,
				values, editableValues, this.addDataContainerNamesToNewData);
	}

	/**
	 * Sets the current block index of a table detail, detail panel or group panel. A crosstab gets
	 * value as its row block index and col_value as its column block index.
	 */
	private Vector convertToCorsstable()
	{
		String propertyName = null;
		String objName = (String) addDataContainerNamesToRemove.get("comp_name");
		String value = (String) addDataContainerNamesToRemove.get("value");
		String colValue = (String) addDataContainerNamesToRemove.get("col_value");	// used for crosstab.

		Hashtable values = new Hashtable();
		Hashtable editableStatus = new Hashtable();

		JetRptObject jetObject = (JetRptObject) addDataSetNamesToRefreshCube.nameToObject(objName);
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
			JetRptCTCrossTab jetrptCrossTab = (JetRptCTCrossTab) jetObject;
			propertyName = jetrptCrossTab.currentRowBlockIndex.getName();
			values.put(propertyName, value);
			editableStatus.put(propertyName, Boolean.FALSE);

			propertyName = jetrptCrossTab.currentColBlockIndex.getName();
			values.put(propertyName, colValue);
			editableStatus.put(propertyName, Boolean.FALSE);
		}

		// When the object matches none of the types the tables stay empty, yet the action is still
		// built and run.
		EditPropertyActionBuilder ab = new EditPropertyActionBuilder(addDataSetNamesToRefreshCube, jetObject, values,
				editableStatus);
		Action action = ab.build();
		return this.addDataContainerNamesToAdd.doAction(action, addDataContainerNamesToNewData);
	}

}
