package jet.reportLogic.objectLogic;

import java.util.Hashtable;
import java.util.Vector;

import jet.JException;
import jet.controls.JetObject;
import jet.report.JetRptField;
import jet.report.JetRptObject;
import jet.report.dhtmlView.JetRptDHTMLView;
import jet.reportset.DataSet;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptOnDemandDataSet;
import jet.reportset.JetRptReport;
import jet.universe.JetUDatabase;
import jet.universe.JetUQueriable;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUUniverse;
import jet.universe.businesslogic.BLNode;
import jet.universe.businesslogic.JBusinessLogic;
import jet.util.IntVector;

/**
 * No method here takes a JetRptDataContainer. Container-level queries go through the dataLogic
 * field.
 */
public interface DataSetLogic {
	/**
	 * DataContainerLogicImpl has no import, so it resolves from this package. As an interface
	 * field this is implicitly static final. It is not a constant variable, so it is created once
	 * when DataSetLogic is first initialized, and every implementation and caller shares that
	 * single instance. Any state the instance holds is therefore shared across threads.
	 */
	public static final DataContainerLogic dataLogic = new DataContainerLogicImpl();
	
	/**
	 * gets all data containers in this dataSet[Vector]
	 * @param dataSet
	 * @return 
	 */
	public Vector getDataContainers(JetRptDataSet dataSet);
	
	/**
	 * get all resouce names that is used by this dataSet[Vector]
	 * @param dataSet
	 * @return 
	 */
	public Vector getUsedResouceNames(JetRptDataSet dataSet);
	
	/**
	 * get all resouce names that is used by this dataSet[Vector]
	 * @param dataSet
	 * @return 
	 */
	public Vector getUsedResouceNames(JetRptDataSet dataSet, JetRptReport rptobj);
	
	/**
	 * get all parameter names that is used by this dataSet[Vector]
	 * @param dataSet
	 * @return 
	 */
	public Vector getUsedParameterNames(JetRptDataSet dataSet);
	
	/**
	 * get all parameter names that is used by this dataSet[Vector]
	 * @param dataSet
	 * @return 
	 */
	public Vector getParameterNamesInDataset(DataSet dataSet);
	
	/**
	 * get all parameter names/mappingNames that is used by this dataSet[Hashtable]
	 * mapping is parameterName's mappingname
	 * @param dataSet
	 * @return 
	 */
	public Hashtable getParametersInDataset(DataSet dataSet, boolean includeSubDataset);
	
	/**
	 * get all resouce names that is used by this dataSet[Vector]
	 * @param dataSet
	 * @return 
	 */
	public Vector getResourceNamesInDataset(DataSet dataSet);
	
	/**
	 * get all dbField names that is used by this dataSet[Vector]
	 * @param dataSet
	 * @return 
	 */
	public Vector getUsedDBFildNames(JetRptDataSet dataSet);
	
	/**
	 * get all formulaNames that is used by this dataSet[Vector]
	 * @param dataSet
	 * @return 
	 */
	public Vector getUsedFormulaNames(JetRptDataSet dataSet);
	
	/**
	 * get resourceEntity by resourceEntityName[JetUResourceEntity]
	 * @param dataSet
	 * @param resourceEntityName
	 * @return
	 */
	public JetUResourceEntity getResourceByName(JetRptDataSet dataSet, String resourceEntityName);

	/**
	 * gets all resource names in dataset, do not search in sub dataset [Vector]
	 * @param dataSet
	 * @return
	 */
	public Vector getResourceNames(JetRptDataSet dataSet);

	/**
	 * gets resource names including formula, parameter[Vector]
	 * @param dataSet
	 * @param container
	 * @return 
	 */
	public Vector getResourceNames(JetRptDataSet dataSet, int container);

	/**
	 * gets resource names including databaseField, formula[Vector]
	 * @param dataSet
	 * @param container
	 * @return 
	 */
	public Vector getResourceNamesForRLFilter(JetRptDataSet dataSet, int container);

	/**
	 * gets resource names in dataset 
	 * @param dataSet
	 * @param ContainsParam
	 * @param filterpos
	 * @param searchSubDataset
	 * @return
	 */
	public Vector getResourceNames(JetRptDataSet dataSet, int ContainsParam, IntVector filterpos, boolean searchSubDataset);

	/**
	 * 获取dataset下的dbfield(不包括子DS)
	 * @Function jet.reportLogic.objectLogic.DataSetLogic()
	 * @param dataSet
	 * @return
	 */
	public Vector getDbFieldNames(JetRptDataSet dataSet);

	/**
	 * 获取dataset下的dbfield
	 * @Function jet.reportLogic.objectLogic.DataSetLogic()
	 * @param dataSet
	 * @param searchSubDataset
	 * @return
	 */
	public Vector getDbFieldNames(JetRptDataSet dataSet, int searchSubDataset);

	/**
	 * 获取dataset下的formula(不包括子DS)
	 * @Function jet.reportLogic.objectLogic.DataSetLogic()
	 * @param dataSet
	 * @return
	 */
	public Vector getFormulaNames(JetRptDataSet dataSet);

	/**
	 * 获取dataset下的formula
	 * @Function jet.reportLogic.objectLogic.DataSetLogic()
	 * @param dataSet
	 * @param searchSubDataset
	 * @return
	 */
	public Vector getFormulaNames(JetRptDataSet dataSet, int searchSubDataset);

	/**
	 * 获取dataset下的parameter(不包括子DS)
	 * @Function jet.reportLogic.objectLogic.DataSetLogic()
	 * @param dataSet
	 * @return
	 */
	public Vector getParameterNames(JetRptDataSet dataSet);

	/**
	 * 获取dataset下的parameter
	 * @Function jet.reportLogic.objectLogic.DataSetLogic()
	 * @param dataSet
	 * @param searchSubDataset
	 * @return
	 */
	public Vector getParameterNames(JetRptDataSet dataSet, int searchSubDataset);

	/**
	 * 获取dataset下所有的dhtml
	 * @Function jet.reportLogic.objectLogic.DataSetLogic()
	 * @param dataSet
	 * @return
	 */
	public Vector getDHTMLViews(JetRptDataSet dataSet);

	/**
	 *  向dataset添加dhtml
	 * @Function jet.reportLogic.objectLogic.DataSetLogic()
	 * @param dataSet
	 * @param dhtmlView
	 */
	public void addDHTMLView(JetRptDataSet dataSet, JetRptDHTMLView dhtmlView);

	/**
	 *  获取业务逻辑中树节点的名称(不包括子DS)
	 * @param dataSet
	 * @return Vector
	 */
	public Vector getBlColumnNames(JetRptDataSet dataSet);

	/**
	 *  获取业务逻辑中树节点的名称
	 * @param dataSet
	 * @param searchSubDataset
	 * @return
	 */
	public Vector getBlColumnNames(JetRptDataSet dataSet, int searchSubDataset);

	/**
	 *  获取业务逻辑中公式节点的名称(不包括子DS)
	 * @param JetRptDataSet dataSet
	 * @return Vector
	 */
	public Vector getBlColumnNamesForFml(JetRptDataSet dataSet);

	/**
	 *  获取业务逻辑中公式节点的名称
	 * @param JetRptDataSet dataSet
	 * @return Vector
	 */
	public Vector getBlColumnNamesForFml(JetRptDataSet dataSet, int searchSubDataset);

	/**
	 *  获取业务逻辑中dbField节点的名称(不包括子DS)
	 * @param JetRptDataSet dataSet
	 * @return
	 */
	public Vector getBlColumnNamesForDbField(JetRptDataSet dataSet);

	/**
	 *  获取业务逻辑中dbField节点的名称
	 * @param JetRptDataSet dataSet
	 * @param searchSubDataset
	 * @return
	 */
	public Vector getBlColumnNamesForDbField(JetRptDataSet dataSet, int searchSubDataset);
	
	/**
	 *  获取业务逻辑中swap连接左右表的关系
	 * @param JetRptDataSet dataSet
	 * @return
	 */
	public String[] getJoins(JetRptOnDemandDataSet dataSet) throws JException;
	
	/**
	 * 得到所有dp的引用节点(包括dataSet的parameter和formula，不包括filter)
	 * @param dataSet
	 * @return Vector(JRefValueMetaData)
	 */
	public Vector getDHTMLRefMappingNames(DataSet dataSet);
	
	/**
	 * get all mappingName[Vector]
	 * @param dataSet
	 * @return 
	 */
	public Vector getUsedMappingNames(JetRptDataSet dataSet);
	
	/**
	 * get format info by dataSet
	 * @param dataSet
	 * @param mappingName
	 * @return a vector of format info. [0] is defaultdataFormat
	 * ,the following is the stylepropies of visro or dataSet's Metadata
	 */
	public Vector getDataFormat(DataSet dataSet, String mappingName);
	
	/**
	 * if you use the field from blpackage ,just confirm you choose the right blpackage
	 * @param dataSet
	 * @param mappingName
	 * @return a vector of format info. [0] is defaultdataFormat
	 * ,the following is the stylepropies of visro or dataSet's Metadata
	 */
	public Vector getDataFormat(DataSet dataSet, String mappingName,boolean containsBl);

	/**
	 * format info of the mapping, the type being that of the aggregate function when aggFunc is
	 * not null
	 * @return a vector of format info. [0] is defaultdataFormat
	 */
	public Vector getDataFormat(DataSet dataSet, String aggFunc, String mappingName);
	
	/**
	 * get format info by universe's resourceEntity
	 * @param universe
	 * @param resourcePath the dmd name of resourceEntity
	 * @param mappingName
	 * @param blBackEndName if the mappingname use the backName of BL,use it; otherwise use ""
	 * @param defDataFormat default dataFormat for field
	 * @return
	 */
	public Vector getDataFormat(JetUUniverse universe, String resourcePath,
			String mappingName, String blBackEndName, String defDataFormat);
	
	/**
	 * get format info by universe's resourceEntity
	 * @param universe
	 * @param resourcePath the dmd name of resourceEntity
	 * @param mappingName
	 * @param containsBL if false,not return SqlType for BL Node
	 * @param blBackEndName if the mappingname use the backName of BL,use it; otherwise use ""
	 * @return int sqltype
	 */
	public int getDataSqlType(JetUUniverse universe, String resourcePath, String mappingName, boolean containsBL, String blBackEndName);
	
	/**
	 * 跟进一个函数的名称,判断改函数的返回值类型
	 * @param nodeName, 节点的注册名称，如：ChgFormatJava,Left,Mid等.
	 * @param category, 节点分类， 定义在JBConstantDefine.CATEGORY_XXXX
	 * @return, 节点的数据类型，定义在GlobalConstantDefine.FUNC_XXXXXXX_PREFIX;
	 */
	public int getFuncSqlType(String nodeName, int category);
	
	/**
	 * get refDataElement by dataset's mapping name
	 * @param dataSet
	 * @param mappingName
	 * @return
	 */
	public BLNode getRefDataElement(DataSet dataSet, String mappingName);
	
	/**
	 * get the businessLogic that the dataSet belongs to.
	 * @param dataSet
	 * @return
	 */
	public JBusinessLogic getBusinessLogic(DataSet dataset);
	
	/**
	 * get businessLogic by resourcePath, if the repCatalog used ,just use resourcePath by repHeader;
	 * otherwise is resourceEntity's full path
	 * @param universe
	 * @param resourcePath
	 * @param repCatalog
	 * @return
	 */
	public JBusinessLogic getBusinessLogic(JetUUniverse universe, String resourcePath, String repCatalog);
	
	/**
	 * get BusinessLogic
	 * @param uq
	 * @return
	 */
	public JBusinessLogic getBusinessLogic(JetUQueriable uq);
	
	/**
	 * get query name by <code>JetUQueriable</code>
	 * @param uq
	 * @return
	 */
	public String getQueryName(JetUQueriable uq);
	
	/**
	 * get database by <code>JetUQueriable</code>
	 * @param uq
	 * @return
	 */
	public JetUDatabase getDatabase(JetUQueriable uq);
	
	/**
	 * set data format for rptObject
	 * @param dataSet
	 * @param rptObject
	 */
	public void setDataFormat(DataSet dataSet, JetRptObject rptObject);
	
	/**
	 * set text value pattern according to refDataElement's dataTypeName
	 * @param node
	 * @param textValRtn
	 */
	public void setFieldStyle(DataSet dataSet, BLNode node, JetRptField textValRtn);

	/**
	 * set text value pattern according to refDataElement's dataTypeName
	 * @param mappingName
	 * @param textValRtn
	 */
	public void setFieldStyle(DataSet dataSet, String mappingName, JetRptField textValRtn);
	
	/**
	 * This overload adds a path argument ahead of mappingName. Both are plain Strings, so swapping
	 * them still compiles.
	 */
	public void setFieldStyle(DataSet dataSet, String path, String mappingName, JetRptField textValRtn);

	/**
	 * This overload has one boolean, containBl, placed after props.
	 */
	public Hashtable getFieldStyleProps(DataSet dataSet, String path, Vector props, boolean containBl);
	
	/**
	 * This overload takes two booleans with near-identical names: containsBl comes before props
	 * and containBl after. Their positions, not their names, decide which is which.
	 */
	public Hashtable getFieldStyleProps(DataSet dataSet, String mappingName, boolean containsBl, Vector props, boolean containBl);
	
	/**
	 * The same two-boolean order as the DataSet overload applies here. The universe form also
	 * takes resourcePath and blBackEndName as consecutive Strings that are easy to swap.
	 */
	public Hashtable getFieldStyleProps(JetUUniverse universe, String resourcePath, String mappingName, String blBackEndName, boolean containsBl, Vector props, boolean containBl);

	/**
	 * This takes a Hashtable, the same type the getFieldStyleProps overloads return.
	 */
	public void setFieldStyleProps(JetRptField field, Hashtable propsHT);
	
	/**
	 * The parameter is the wider JetObject type rather than JetRptObject, so non-report objects
	 * are accepted too.
	 */
	public boolean isFromBl(JetObject rptObject);
	
	/**
	 * get all blNodes of dataSet, no matter if they are used in report
	 * @param dataSet
	 * @return a copy of Vector Of blNodes
	 */
	public Vector getAllBlNodes(JetRptDataSet dataSet);
	
	/**
	 * get all blNodes of businessLogic
	 * @param bl
	 * @return a Vector of blNodes
	 */
	public Vector getAllBlNodes(JBusinessLogic bl);
	
	/**
	 * if the two dataSet:[ds1] and [ds2] possess same fields. like table name, field name, filed dataType.
	 * and the data container,companied with relationship of two data continer,is uniformal between them.
	 * @param ds1
	 * @param ds2
	 * @return
	 */
	public boolean isUniformDataSet(DataSet ds1, DataSet ds2);
	
	/**
	 * get default format through underlying business logic.
	 * @param dataSet
	 * @param refMappingName
	 * @param fieldName ,parameter's or formula's name
	 * @return
	 */
	public String getDefaultFormat(DataSet dataSet, String refMappingName, String fieldName);
	
	/**
	 * get default horizontal alignment through underlying business logic.
	 * @param dataSet
	 * @param refMappingName
	 * @param fieldName ,parameter's or formula's name
	 * @return
	 */
	public String getDefaultHAlignment(DataSet dataSet, String refMappingName, String fieldName);

	/**
	 * get default vertical alignment through underlying business logic.
	 * @param dataSet
	 * @param refMappingName
	 * @param fieldName ,parameter's or formula's name
	 * @return
	 */
	public String getDefaultVAlignment(DataSet dataSet, String refMappingName, String fieldName);
	
	/**
	 * set propertise for JetRptField according default Format, alignment, etc.
	 * @param dataSet
	 * @param refMappingName
	 * @param fieldName ,parameter's or formula's name or dbfield name
	 * @param field
	 */
	public void setFieldPropertiesWidthDataType(DataSet dataSet, String refMappingName, String fieldName, JetRptField field);
}
