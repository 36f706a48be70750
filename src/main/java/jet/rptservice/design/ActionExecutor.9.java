package jet.rptservice.design;

import guitools.toolkit.Unit;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;
import jet.connect.DbColDesc;
import jet.controls.JetBLColumnable;
import jet.controls.JetColumnable;
import jet.controls.JetNumber;
import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.exception.EngingPreinitException;
import jet.naming.EnumerationConstant;
import jet.report.JetRptDBField;
import jet.report.JetRptDataContainer;
import jet.report.JetRptField;
import jet.report.JetRptObject;
import jet.report.JetRptPageEnd;
import jet.report.JetRptSectionObject;
import jet.report.JetRptSystemField;
import jet.report.JetRptTextField;
import jet.report.table.JetRptNewTable;
import jet.report.table.JetRptTableCell;
import jet.report.table.JetRptTableDetail;
import jet.report.table.JetRptTableRowObject;
import jet.reportLogic.action.ActionException;
import jet.reportLogic.objectInfo.DisplayFieldInfo;
import jet.reportLogic.objectInfo.IExpressionInfo;
import jet.reportLogic.objectInfo.TableInfo;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.objectLogic.SimpleComponentLogic;
import jet.reportLogic.service.ActionManagerForService;
import jet.reportLogic.service.CreateObjectService;
import jet.reportLogic.service.EditObjectPropertyService;
import jet.reportLogic.service.EditObjectService;
import jet.reportLogic.service.InsertObjectService;
import jet.reportset.DataSet;
import jet.reportset.JetRptReport;
import jet.rptengine.JReportEngine;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.infocenter.DataSetCenter;
import jet.rptservice.engine.infocenter.ReportSetCenter;
import jet.rptservice.engine.infocenter.ReportViewCenter;
import jet.rptservice.exception.JRSCanNotInsertDataException;
import jet.rptservice.exception.JRSInvalidParameterException;
import jet.rptservice.util.ReportTools;
import jet.rptservice.util.Tools;
import jet.universe.JetUResourceEntity;
import jet.universe.businesslogic.DataElementInfo;
import jet.universe.businesslogic.MeasureInfo;
import jet.util.IntVector;

/**
 * Runs report edit actions for one report view, reading parameters from the event table and
 * calling the shared static edit services.
 */
public class ActionExecutor
{

    /**
     * Passed as the first argument to every edit service call.
     */
    private ActionManagerForService addDataContainerNamesToAdd = null;

    // core information of certain report set
    private ReportSetCenter addDataContainerNamesToModify = null; // 一个报表集的核心信息

    // information of current report view page
    private ReportViewCenter addDataContainerNamesToNewData = null; // 报表集中一个报表视图页（即sheet Page）下的信息（view页的信息）

    // params of this event
    private Hashtable addDataContainerNamesToRemove = null; // 某事件的参数

    // report passed to the edit services
    private JetRptReport addDataSetNamesToAdd = null;

    // report used to look up objects by name
    private JetRptReport addDataSetNamesToRefreshCube = null;

    // 报表编辑事件的服务类
    private static InsertObjectService HAlignment;

    /**
     * Used for browse sorting.
     */
    private static EditObjectService GetQueryByResourceName;

    /**
     * Builds the new tables.
     */
    private static CreateObjectService FLOW_POSITION;

    /**
     * Applies CSS and edits object properties.
     */
    private static EditObjectPropertyService VAlignment;

    /**
     * 根据查询字段信息产生ColumnName
     * 
     * @param fieldInfo
     *            查询字段信息
     * @return 产生的字段, 类型不支持时为null
     */
    private JetRptField getColumnName(DisplayFieldInfo fieldInfo)
    {
        JetRptField columnFld = null;
        switch (fieldInfo.getFieldType())
        {
        // Type 9 builds a text field and type 37 a system field, both flowing at FLOW_POSITION[2].
        // Any other type yields null, so callers must check the result.
        case 9:
        {

            columnFld = ObjectLogicFactory.getSimpleComponentLogic()
                    .createTextField(fieldInfo.getDisplayName(), fieldInfo
                            .getRenderType());
            columnFld.x.setUnitValue(fieldInfo.getX());
            columnFld.y.setUnitValue(fieldInfo.getY());
            columnFld.width.setUnitValue(fieldInfo.getWidth());
            columnFld.height.setUnitValue(fieldInfo.getHeight());
            columnFld.position.set(EnumerationConstant.FLOW_POSITION[2]);
            return columnFld;
        }
        case 37:
        {
            JetRptSystemField columnFld2 = getColumnFldInfos(fieldInfo);
            columnFld2.position
                    .set(EnumerationConstant.FLOW_POSITION[2]);
            return columnFld2;
        }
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
    private JetRptSystemField getColumnFldInfos(DisplayFieldInfo fieldInfo)
    {

        // Only geometry is copied here; the flow position is left to the caller.
        int systemFieldType = fieldInfo.getSystemFieldType();
        int renderType = fieldInfo.getRenderType();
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
    private Vector getCurrentRVC() throws JRScheduleException
    {
        String parentContainerName = (String) addDataContainerNamesToRemove.get("parent_container");
        String x = (String) addDataContainerNamesToRemove.get("x");
        String y = (String) addDataContainerNamesToRemove.get("y");
        String blName = (String) addDataContainerNamesToRemove.get("bl_name");
        TableInfo info = (TableInfo) addDataContainerNamesToRemove.get("table_infomation");
        String colNum = (String) addDataContainerNamesToRemove.get("col_num");
        String styleName = (String) addDataContainerNamesToRemove.get("style_name");
        String isUrl = (String) addDataContainerNamesToRemove.get("is_url");
        boolean isInherit = Tools.parseBoolean((String) addDataContainerNamesToRemove
                .get("style_inherit"), true);
        IExpressionInfo expressionInfo = (IExpressionInfo) addDataContainerNamesToRemove.get("pre_expression");

        JetRptObject parentObj = (JetRptObject) addDataSetNamesToRefreshCube.nameToObject(parentContainerName);
        // Only a data container may hold the new table. Anything else, including a null lookup,
        // fails with code 250004.
        if (!(parentObj instanceof JetRptDataContainer))
        {
            throw new JRSInvalidParameterException(250004,
                    new String[] { parentContainerName }, null);
        }
        DataSet dataSet = ReportTools.getDataSet(parentObj);
        DataSet rsDataSet = createTable(addDataContainerNamesToNewData, parentObj, blName,
                expressionInfo);

        // x and y are pixel strings, converted to units only at the insert. A missing or
        // non-numeric value throws NumberFormatException.
        int xi = Integer.parseInt(x);
        int yi = Integer.parseInt(y);
        JetRptNewTable table = null;
        // Table info, when given, takes precedence, and col_num and the style settings are
        // ignored. Otherwise col_num is required and must be at least 1.
        if (info != null)
        {
            table = (JetRptNewTable) FLOW_POSITION.createTable(info);
        }
        else
        {
            if (colNum == null)
            {
                throw new JRSInvalidParameterException(250004,
                        new String[] { "info: " + info + "   colNum: " + colNum }, null);
            }
            int columnCount = Integer.parseInt(colNum);
            if (columnCount < 1)
            {
                throw new JRSInvalidParameterException(250004,
                        new String[] { colNum }, null);
            }
            table = (JetRptNewTable) FLOW_POSITION.createTable(columnCount, null);

            // style_inherit defaults to true, so a CSS file is applied only when it is explicitly
            // false.
            if (!isInherit)
            {
                Vector tables = new Vector();
                tables.add(table);
                // A blank style name falls back to the CSS file of the parent's view.
                if (styleName == null || styleName.trim().length() == 0 || styleName.toLowerCase().endsWith("None*.css"))
                {
                    // 没有选择样式时，使用视图的CSS文件
                    styleName = ObjectLogicFactory.getViewLogic()
                            .getCSSFileName(parentObj);
                }

                table.styleFile.set(styleName);
                VAlignment.applyCSS(null, null, tables, styleName, Tools.parseBoolean(
                        isUrl, false), addDataContainerNamesToNewData);
            }
        }
        JetRptPageEnd position = formatChart(parentObj);
        // This stays -1 when the parent has no page end. Otherwise the page end's index among the
        // children is passed as the insert position.
        int posIndex = -1;
        if (position != null)
        {
            posIndex = position.getIndexInChildren();
        }
        // This is computed before the insert. It compares the parent's data set, read before
        // createTable, with the one createTable returns.
        boolean bSimple = booleanValue(parentObj, dataSet, rsDataSet);
        Vector oldAgrrs = HAlignment.insertTable(addDataContainerNamesToAdd,
                addDataSetNamesToAdd, parentObj, table, posIndex, Unit.convertPixelToUnit(xi),
                Unit.convertPixelToUnit(yi), addDataContainerNamesToNewData);
        // The table is built only after the insert, so it is already part of the report.
        build(table, rsDataSet, bSimple);

        return oldAgrrs;

    }

    /**
     * 按指定映射字段设置浏览排序.
     * 
     * @return result of the sort action
     * @throws ActionException
     * @throws JRScheduleException
     */
    private Vector getCurrentRender() throws ActionException, JRScheduleException
    {
        String compName = (String) addDataContainerNamesToRemove.get("comp_name");
        String mappingName = (String) addDataContainerNamesToRemove.get("mapping_name");
        String isAsc = (String) addDataContainerNamesToRemove.get("is_asc");
        JetObject render = addDataSetNamesToRefreshCube.nameToObject(compName);// 取得引用的对象.
        // The object named by comp_name is resolved once more through its own instance name, and
        // that object's data container is the one checked.
        JetRptObject renderObj = (JetRptObject) addDataSetNamesToRefreshCube.nameToObject(render.getInstName());// 取得render原名对应的对象.
        JetRptDataContainer renderDc = ReportTools.getDataContainer(renderObj, true); // 得到所属数据容器.
        // Only section objects and tables accept a browse sort. Other containers fail with no
        // message.
        if (!(renderDc instanceof JetRptSectionObject)
                && !(renderDc instanceof JetRptNewTable))
        {
            throw new JRSInvalidParameterException();
        }
        // 0 升序, 1 降序, 3 未指定
        int isSortFlag = 1;
        // Any string that is not a valid boolean gives 3, so no sort direction is sent. The
        // initial 1 is always replaced.
        if (Tools.isValidBooleanStr(isAsc))
        {
            isSortFlag = Tools.parseBoolean(isAsc, true) ? 0 : 1;
        }
        else
        {
            isSortFlag = 3;
        }

        return GetQueryByResourceName.setBrowserSortByOther(
                this.addDataContainerNamesToAdd, this.addDataSetNamesToAdd, render,
                addDataContainerNamesToNewData, mappingName, isSortFlag);
    }

    /**
     * re-run the report view engine with browse filters and sorts temporarily removed.
     * 
     * @param rpcenter
     * @throws JRScheduleException
     */
    private void getCurrentUniverse(final ReportViewCenter rpcenter) throws JRScheduleException
    {

        JReportEngine engine = rpcenter.getReportViewEngine();

        String rootdataName = rpcenter.getRootDataContainerName();
        JetRptDataContainer curRootObj = (JetRptDataContainer) rpcenter.getOriReportView().nameToObject(rootdataName);

        // The engine template is reset to the original report view before the engine is prepared
        // again.
        engine.updateRptTemplate(rpcenter.getOriReportView());

        HashMap filterInfo = rpcenter.getBrowseFilters();
        HashMap sortInfo = rpcenter.getRptSortContainers();

        // Filters and sorts are saved before being cleared so the engine is preinitialised without
        // them. Both exits below put the same maps back.
        rpcenter.setBrowseFiters(null);
        rpcenter.setRptSortContainers(null);

        try
        {
            engine.preinitEngine();
        }
        catch (EngingPreinitException e1)
        {
            // Restored before rethrowing, so a failed preinit leaves the view centre with its
            // browse filters and sorts as they were.
            rpcenter.setBrowseFiters(filterInfo);
            rpcenter.setRptSortContainers(sortInfo);
            throw new JRScheduleException(e1);
        }
        engine.initRun();
        rpcenter.setBrowseFiters(filterInfo);
        rpcenter.setRptSortContainers(sortInfo);
    }

    /**
     * clear the data set centers of the report view given by the parameter.
     * 
     * @param parameter
     */
    private void getCurrentViewObject(ActionParameter parameter)
    {
        // 获得指定jetengine
        String engineID = parameter.getEngineKeyWord();

        String rptName = parameter.getRptName();
        String rptView = parameter.getViewName();
        ReportViewCenter curRPTViewCenter = addDataContainerNamesToModify.getReportViewCenter(rptName, rptView);

        ReportViewCenter rptView_hold = null;
        try
        {
            // The data cleared below is reached through the engine's own view centre, not through
            // curRPTViewCenter.
            rptView_hold = curRPTViewCenter.getRptViewEngine(engineID).getReportViewCenter(); // 指定JetEngine
        }
        catch (JRSInvalidParameterException e)
        {
            e.printStackTrace();
        }

        // 清空jet引擎计算出的数据
        ReportSetCenter rsc = rptView_hold.getRptCenter().getRptSetCenter();
        String[] dsName = rsc.getDataSetNames();
        // If there are no data sets, nothing is cleared.
        if (dsName != null)
        {
            for (int i = 0; i < dsName.length; i++)
            {
                DataSetCenter dsc = rsc.getDataSetCenter(dsName[i]);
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
    private HashMap getDataContainer(ReportSetCenter rsc)
    {
        HashMap hm = new HashMap();
        String[] dschildName = rsc.getDataSetNames();
        // Each entry snapshots one data set centre, keyed by its name.
        for (int i = 0; i < dschildName.length; i++)
        {
            DataSetCenter dscenter = rsc.getDataSetCenter(dschildName[i]);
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
    private int getDataContainerLogic(JetRptTableRowObject tableRow)
    {
        Vector children = tableRow.getChildren();
        // Non-cell children are skipped. A row with no children or no cells gives -1.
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
    private JetRptDBField getDataContainerNamesToAdd(
            JetRptDataContainer currentDataContainer)
    {
        JetRptDBField namesToAdd = null;
        Vector children = currentDataContainer.getChildren();
        for (int m = 0; children != null && m < children.size(); m++)
        {
            Object el = children.elementAt(m);
            if (el instanceof JetRptDBField)
            {
                namesToAdd = (JetRptDBField) el;
                break;
            }
        }
        return namesToAdd;
    }

    /**
     * modify or fill a table column with the given field.
     * 
     * @return result of the edit action
     * @throws JRScheduleException
     */
    private Vector getDataContainerNamesToModify() throws JRScheduleException
    {
        String compName = (String) addDataContainerNamesToRemove.get("comp_name");
        String columnIndex = (String) addDataContainerNamesToRemove.get("column_index");
        String fieldName = (String) addDataContainerNamesToRemove.get("field_name");
        // The mapping name is read from the "dhtml_view" key.
        String mappingName = (String) addDataContainerNamesToRemove.get("dhtml_view");
        IExpressionInfo expressionInfo = (IExpressionInfo) addDataContainerNamesToRemove.get("pre_expression");

        // 得到目标表格
        JetRptObject comp = (JetRptObject) addDataSetNamesToRefreshCube.nameToObject(compName);
        DataSet ds = ReportTools.getDataSet(comp);
        if (!buildAndExpression(ds, mappingName, comp))
        {
            throw new JRSCanNotInsertDataException();
        }
        String columnName = "";
        String blName = "";
        // With a mapping name, the field name is a business-layer name and columnName stays empty.
        // Without one, it is a column name and blName stays empty.
        if (mappingName != null)
        {
            blName = fieldName;
        }
        else
        {
            columnName = fieldName;
        }
        JetRptTableDetail trd = (JetRptTableDetail) this
                .containDataContainer((JetRptNewTable) comp);
        JetRptObject trh = this.getHeader((JetRptNewTable) comp);
        this.getFooter((JetRptNewTable) comp);
        Vector result = null;
        int clomunIndex = Integer.parseInt(columnIndex);
        int dataContainerRowIndex = getDataContainerLogic(trd);
        // The detail row must contain at least one cell, otherwise nothing can be inserted.
        if (dataContainerRowIndex < 0)
        {
            throw new JRSCanNotInsertDataException();
        }
        JetRptTableCell dataCell = ObjectLogicFactory.getTableLogic()
                .getTableCell((JetRptNewTable) comp, dataContainerRowIndex, clomunIndex);
        Vector dataObj = dataCell.getChildren();

        JetRptTableCell headCell = null;
        Vector headObj = null;
        int headerIndex = getDataContainerLogic((JetRptTableRowObject) trh);
        // A header row without cells is allowed. headCell and headObj then stay null and only the
        // data cell is changed.
        if (headerIndex >= 0)
        {
            headCell = ObjectLogicFactory.getTableLogic()
                    .getTableCell((JetRptNewTable) comp, headerIndex, clomunIndex);
            headObj = headCell.getChildren();
        }
        int narrowFlag = 0;
        DataSet rsDataSet = createTable(addDataContainerNamesToNewData, comp,
                mappingName, expressionInfo);
        Object obj = null;

        // This is the default render type, switched to 3 only for binary columns below.
        int renderType = 4;
        DataElementInfo dinfo = (DataElementInfo) changeObjectsRenderTypesAndProperties(
                rsDataSet, fieldName);

        // Existing content in the data cell means the column is re-bound by editing its field and
        // header text in place. An empty cell gets a new field and header text inserted instead.
        if (dataObj != null && dataObj.size() > 0)
        {
            Hashtable logicMap = new Hashtable();
            Hashtable flagMap = new Hashtable();
            Hashtable renderMap = new Hashtable();
            obj = getDataContainerNamesToAdd((JetRptDataContainer) dataCell);
            if (obj != null)
            {
                JetRptDBField oldObj = (JetRptDBField) obj;
                Hashtable ltemp0 = new Hashtable();
                Hashtable ftemp0 = new Hashtable();
                Hashtable props = ObjectLogicFactory.getDataSetLogic()
                        .getFieldStyleProps(rsDataSet, dinfo.getRefMappingName(), null, false);
                this.getDataContainerNamesToRemove(ltemp0, ftemp0, props, oldObj);
                ltemp0.put(oldObj.blColumnName.getName(), blName);
                ftemp0.put(oldObj.blColumnName.getName(), false);
                if (props.get(oldObj.format.getName()) == null)
                {
                    Vector formats = ObjectLogicFactory.getDataSetLogic()
                            .getDataFormat(rsDataSet, fieldName, true);
                    ltemp0.put(oldObj.format.getName(), formats);
                    ftemp0.put(oldObj.format.getName(), false);
                    // This overwrites the vector put two lines above, so only the first available
                    // format is stored. An empty format list throws here.
                    ltemp0.put(oldObj.format.getName(), formats.get(0));
                    ftemp0.put(oldObj.format.getName(), false);
                }
                //如果该字段为二进制或BLOB类型,则renderType为3
                JetUResourceEntity ure = ((JetUResourceEntity) rsDataSet
                        .getResourceByName(dinfo.getRefMappingName()));
                if (ure != null)
                {
                    DbColDesc db = ((JetUResourceEntity) ure).getColDesc();
                    // SQL types -4 and 2004 are java.sql.Types LONGVARBINARY and BLOB. Only these
                    // switch renderType from 4 to 3.
                    if (db != null
                            && (db.getSqlType() == -4 || db
                                    .getSqlType() == 2004))
                    {
                        renderType = 3;
                        // narrowFlag becomes 1 only when the binary type forces a render type that
                        // differs from the one the old field uses now. Otherwise plain property
                        // edits are enough.
                        if (renderType != oldObj.getJetRptMode()
                                .getCurrentRender().getRenderType())
                            narrowFlag = 1;
                    }
                }
                logicMap.put(oldObj, ltemp0);
                flagMap.put(oldObj, ftemp0);
                renderMap.put(oldObj, new Integer(renderType));
            }

            if (headObj != null && headObj.size() > 0)
            {
                JetRptTextField oldObj = (JetRptTextField) headObj.elementAt(0);
                Hashtable ltemp0 = new Hashtable();
                Hashtable ftemp0 = new Hashtable();

                String disName = ((DataElementInfo) changeObjectsRenderTypesAndProperties(
                        rsDataSet, fieldName)).getDisplayName();
                Vector v = createDBField(oldObj);
                Hashtable newPros = ObjectLogicFactory.getDataSetLogic()
                        .getFieldStyleProps(rsDataSet, dinfo.getRefMappingName(), v, false);
                this.getDataContainerNamesToRemove(ltemp0, ftemp0, newPros,
                        oldObj);
                ltemp0.put(oldObj.text.getName(), disName);
                ftemp0.put(oldObj.text.getName(), false);

                logicMap.put(oldObj, ltemp0);
                flagMap.put(oldObj, ftemp0);
                renderMap.put(oldObj, new Integer(renderType));
            }

            // The property edits are applied here first. The branch below applies the same maps
            // again, with render types as well when narrowFlag is 1, and its result is what gets
            // returned.
            VAlignment.editObjectsProperties(addDataContainerNamesToAdd, addDataSetNamesToAdd,
                    logicMap, flagMap, addDataContainerNamesToNewData);
            if (narrowFlag == 1)
            {
                try
                {
                    result = VAlignment
                            .changeObjectsRenderTypesAndProperties(
                                    addDataContainerNamesToAdd, addDataSetNamesToAdd, renderMap,
                                    logicMap, flagMap, new Hashtable(),
                                    new Hashtable(), addDataContainerNamesToNewData);
                }
                catch (ActionException ex)
                {
                    throw new JRScheduleException(ex);
                }
            }
            else
                result = VAlignment.editObjectsProperties(addDataContainerNamesToAdd,
                        addDataSetNamesToAdd, logicMap, flagMap, addDataContainerNamesToNewData);

        }
        else
        {
            SimpleComponentLogic logic = ObjectLogicFactory.getSimpleComponentLogic();

            JetRptDBField newObj = this.getColumn(rsDataSet, columnName,
                    blName);
            //保存样式
            ObjectLogicFactory.getDataSetLogic()
                    .setFieldStyle(rsDataSet, dinfo, newObj);

            int flowIndex = 2;
            newObj.position
                    .set(EnumerationConstant.FLOW_POSITION[flowIndex]);
            JetRptField nameObj = logic.createTextField(dinfo.getDisplayName());
            // This uses the same default size that the property copy gives to non-positive width
            // and height: 6000 by 1037 units.
            nameObj.width.setUnitValue(6000);
            nameObj.height.setUnitValue(1037);
            nameObj.position
                    .set(EnumerationConstant.FLOW_POSITION[flowIndex]);

            String aggrFunc = null;
            // Only measures carry an aggregate function; other data elements pass null.
            if (dinfo != null && dinfo instanceof MeasureInfo)
            {
                aggrFunc = ((MeasureInfo) dinfo).getAggFunction();
            }

            //groupPanel
            this.createGroupPanel(rsDataSet, dinfo.getRefMappingName(),
                    aggrFunc, nameObj);

            // These four vectors are parallel. Entry 0 puts the name text into headCell and entry
            // 1 puts the field into dataCell, each at index -1 with frame and border 0. Keep them
            // the same length and order.
            Vector targetAncestorVector = new Vector();
            targetAncestorVector.add(headCell);
            targetAncestorVector.add(dataCell);
            Vector insertObjects = new Vector();
            insertObjects.add(nameObj);
            insertObjects.add(newObj);
            IntVector indexes = new IntVector();
            indexes.addElement(-1);
            indexes.addElement(-1);
            IntVector frames = new IntVector();
            frames.addElement(0);
            frames.addElement(0);
            IntVector border = new IntVector();
            border.addElement(0);
            border.addElement(0);
            boolean bLinkAble = booleanValue(comp, ds, rsDataSet);

            result = HAlignment
                    .insertObjectsInDifferentParents(addDataContainerNamesToAdd, addDataSetNamesToAdd,
                            targetAncestorVector, insertObjects, indexes,
                            frames, border, addDataContainerNamesToNewData);
            // The table is looked up again by instance name after the insert. bLinkAble was
            // computed before the insert.
            build(this.createSystemField((JetRptObject) this.addDataSetNamesToRefreshCube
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

    private void getDataContainerNamesToRemove(Hashtable ltemp, Hashtable ftemp,
            Hashtable props, JetRptField field)
    {
        Enumeration servs = props.keys();
        while (servs.hasMoreElements())
        {
            String newName = (String) servs.nextElement();
            //原有对象的属性
            JetProperty prop = field.getProperty(newName);
            Object option = props.get(newName);
            // Null values and column-binding properties are never copied. The caller puts the
            // binding itself where it is needed.
            if (option == null || prop instanceof JetColumnable
                    || prop instanceof JetBLColumnable)
                continue;
            if (prop instanceof JetNumber)// 数值属性不大于0时，为宽度和高度赋初值
            {
                // JetNumber values must arrive as numeric strings. A width of "0" becomes "6000",
                // a height of "-5" becomes "1037", and "120" is kept as given.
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
                        ltemp.put(newName, option);
                        ftemp.put(newName, false);
                    }
                }
                else
                {
                    ltemp.put(newName, option);
                    ftemp.put(newName, false);
                }
            }
            else
            {
                ltemp.put(newName, option);
                ftemp.put(newName, false);
            }
            // This runs after the puts above, so a Vector value is always replaced by its first
            // element, whichever branch stored it.
            if (option instanceof Vector)
            {
                Vector v = ((Vector) option);
                ltemp.put(newName, v.get(0));
                ftemp.put(newName, false);
            }
        }
    }

}
