/*
 * Declares the back-end operations on a report's data containers. A control's container is found
 * first, then its data source, query, catalog and data set can be read. Three filter expressions
 * (general, drill and browser) each have get, set and clear methods. Further methods gather the
 * mapping names a container uses, format its links and classify it. The constants below supply the
 * integer codes these methods pass around.
 */
package jet.reportLogic.objectLogic;

import java.util.Hashtable;
import java.util.List;

import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.IExpression;
import jet.report.JetRptDataContainer;
import jet.report.JetRptObject;
import jet.report.JetRptSortContainer;
import jet.reportset.DataSet;
import jet.util.IntVector;

/**
 * 用于实现各种DataContianer相关的后台逻辑。
 */
public interface DataContainerLogic {
	/**
	 * Codes 0 to 2 name the three kinds of container link, matching the three lists taken by
	 * formatDataContainerLink.
	 */
	public static final int DATACONTAINER_LINK_SUB_LINKS 					= 0;
	
	public static final int DATACONTAINER_LINK_PARAM_LINKS 					= 1;
	
	public static final int DATACONTAINER_LINK_SUB_RETURN_VALUES 			= 2;
	
	public static final int IEXPRESSION_BROWSER_FILTER							= 0x01002;
	
	/**
	 * A position of -1 can never be a real zero-based index, so it stays apart from every valid
	 * position.
	 */
	public static final int LAST_POSITION										= -1;

	/**
	 *  用于定义从数据容器对象中获取字段的类型
	 */
	public static final int FIELD_TYPE_DBFIELD 					= 0;
	
	/**
	 * Formula field kinds run from 100 to 105. They stay clear of the database field (0) and
	 * parameter (1) codes, so one int can hold any field kind without ambiguity.
	 */
	public static final int FIELD_TYPE_FORMULA_REC_PASS1		= 104;
	public static final int FIELD_TYPE_FORMULA_REC_PASS2		= 105;
	
	public static final int FIELD_TYPE_FORMULA_PAGE 			= 101;
	
	public static final int FIELD_TYPE_FORMULA_CONSTANT 		= 100;
	
	public static final int FIELD_TYPE_FORMULA_GLOABLE 			= 102;

	public static final int FIELD_TYPE_FORMULA_GROUP 			= 103;
	
	public static final int FIELD_TYPE_PARAMETER 				= 1;
	
	/**
	 * 用于定义DataContianer的类型
	 */
	public static final int TYPE_BLANK_DATACONTAINER 		= 0;
	
	/**
	 * Container type codes 0 to 3 must stay distinct, since getDataContainerType returns one of
	 * them as a single int.
	 */
	public static final int TYPE_QUERY_DATACONTAINER 		= 1;
	
	public static final int TYPE_BL_DATACONTAINER 			= 2;
	
	public static final int TYPE_MIXED_DATACONTAINER 		= 3;
	
	/** dataContainer owner association relationship CONST */
	public static final int DCT_CONTROlEDBY_PARENT			= 0;
	/**
	 * Codes 0 to 2 describe how a container is tied to its owner: by the parent, by itself, or not
	 * at all.
	 */
	public static final int DCT_CONTROlEDBY_SELF			= 1;
	public static final int DCT_UNCARED						= 2;
	
	/**
	 * 通过指定的Dataset来获取指定的DataContianer对象
	 */
	public JetRptDataContainer getDataContainer(JetRptObject control, boolean checkParents);
	
	public String getUsedDatasourceName(JetRptDataContainer dct);
	
	public String getUsedQueryName(JetRptDataContainer dct);
	
	public String getUsedCatalogName(JetRptDataContainer dct);
	
	public DataSet getUsedDataSet(JetRptDataContainer dct);
	
	public boolean isInheritDataSet(JetRptDataContainer dct);
	
	/**
	 * This is the only expression getter that declares ConditionException, so callers of the
	 * general filter must handle it and callers of the drill and browser getters need not.
	 */
	public IExpression getIExpression(JetRptDataContainer dct) throws ConditionException;
	
	public IExpression clearIExpression(JetRptDataContainer dct);
	
	public IExpression setIExpression(JetRptDataContainer dct, IExpression iExp);
	
	public IExpression setDrillIExpression(JetRptDataContainer dct, IExpression iExp);

	public IExpression clearDrillIExpression(JetRptDataContainer dct);

	public IExpression getDrillIExpression(JetRptDataContainer dct);
	
	/**
	 * Unlike the general and drill expressions, the browser expression methods take an int
	 * container argument, so callers must pass it consistently to set, get and clear.
	 */
	public IExpression setBrowserIExpression(JetRptDataContainer dct, IExpression iExp, int container);

	public IExpression clearBrowserIExpression(JetRptDataContainer dct, int container);

	public IExpression getBrowserIExpression(JetRptDataContainer dct, int container);
	
	public List getUsedMappingNames(JetRptDataContainer dct, boolean includeParam);
	
	/**
	 * Here the include flags are split into formula and parameter, while the two-argument form
	 * above takes only the parameter flag.
	 */
	public List getUsedMappingNames(JetRptDataContainer dct, boolean includeFormula, boolean includeParam);
	
	public List getUsedDBMappingNames(JetRptDataContainer dct, boolean includeFormula, boolean includeParam);
	
	public List getResourceNamesForRLFilter(JetRptDataContainer dct, boolean includeFormula);
	
	public List getResourceNamesForRLFilter(JetRptDataContainer dct, boolean includeFormula, boolean includeParam);
	
	public List getUsedFormulaMappingNames(JetRptDataContainer dct, boolean includeParameter, boolean includeDrill);

	public List getUsedFormulaMappingNames(JetRptDataContainer dct, boolean includeParameter, boolean includeDrill, boolean includeFilter);
	
	public Hashtable getUsedParameterMappingNames(JetRptDataContainer dct, boolean includeParameter, boolean includeDrill);
	
	public List getPosterityDataContainer(JetRptDataContainer dct, boolean includeSelf);
	
	/**
	 * The three lists match the three link kinds, and the result comes back as an untyped Object
	 * array.
	 */
	public Object[] formatDataContainerLink(JetRptDataContainer dct, List subLinks, List paramLinks, List subReturnValues);
	
	public JetRptDataContainer getDataContainerLinkTarget(JetRptDataContainer dct);
	
	public List getUsedMappingNamesInIExpression(JetRptDataContainer dct);
	
	public List getUsedMappingNamesInDrillIExpression(JetRptDataContainer dct);
	
	public List getUsedMappingNamesInBrowserIExpression(JetRptDataContainer dct);
	
	public int getDataContainerType(JetRptDataContainer dct);
	
	public int getDataControlType(JetRptObject control, String datasouceName);

	/**
	 * This overload selects the control type by an int relation code, while the one above takes a
	 * data source name.
	 */
	public int getDataControlType(JetRptObject control, int relationDct);
	
	public boolean isBlankDataContainer(JetRptDataContainer dct);
	
	public boolean isParallel(JetRptDataContainer dct);
	
	public List getUsedMappingNamesInSortContainer(JetRptDataContainer dct);
	
	public JetRptSortContainer getSortContainer(JetRptDataContainer dct);
	
	public boolean isDataContainerComponent(Object obj);
	
	/**
	 * 判断Parameter/Parameter Filter/Drill Condition/Browser Condition/Graph条件 是否存在/是否冲突容器存在/是否容器不可合并
   * @param dct
   * @param includeParam
   * @param filterpos
   */
	public List getUsedMappingNames(JetRptDataContainer dct, boolean includeParam, IntVector filterpos);
	
}
