/*
 * Declares what a report data set offers to the rest of the reporting code. This covers how its
 * mapping resources are listed and where they come from, the extra mapping names kept beside them,
 * and the universe and catalog it reads from. It also covers its column attributes, its ACL and
 * record-security settings, its filter and pre-filter expressions and any attached DHTML views.
 * The data source, query and business-logic names used when the data set is connected are declared
 * here too.
 */
package jet.reportset;

import java.util.Vector;

import jet.acl.JetAcl;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.IExpression;
import jet.rcdsecurity.JetRecordSecurity;
import jet.rcdsecurity.RcdSecuStore;
import jet.report.JetRptColAttr;
import jet.report.dhtmlView.JetRptDHTMLView;
import jet.report.filter.JetFilterExpression;
import jet.reportLogic.objectInfo.IExpressionInfo;
import jet.universe.JetUUniverse;

public interface DataSet
{
	//container类型
	static final public int  LIST_ALL = 0;         // 全部
	static final public int  LIST_USED = 1;        // 被使用 used
	static final public int  LIST_ADDITIONAL = 2;  // 所有的additional
	static final public int  LIST_LIMITED_DATA = 3;         // 有限制
	
	//数据集类型
	static final public int  DATA_MODELING = 0;    // 建模类型
	/**
	 * The data type codes skip 2, so test a value against these constants rather than treating it
	 * as a range.
	 */
	static final public int  DATA_QUERY = 1;       // 查询类型
	static final public int DATA_HDS = 3;         //	HDS类型
        static final public int DATA_ON_DEMAND = 4; //       OnDemand方式
	
	//获取Mapping Resource的方式
	public void setMappingListType(int type);
	public int getMappingListType();
	
	//获取数据的方式 modelting query business logic
	public void setMappingListSrc(int type);
	public int getMappingListSrc();

	/**
	 * In JetRptDataSet, getAdditionalNames returns the names as stored. getAdditionMappingNames
	 * returns them upper-cased and, for business-logic data sets, swapped for their referenced
	 * mapping names.
	 */
	public void addAdditionalMappingName(String name);
	public void deleteAdditionalMappingName(String name);
	public java.util.Vector getAdditionalNames();
	public java.util.Vector getAdditionMappingNames();

	//当前DataSet中的Universe
	public void setCurrentUniverse(JetUUniverse universe);
	public JetUUniverse getCurrentUniverse();
	
	public boolean isHDS();
	
	//基本信息
	public java.lang.String getName();
	public java.lang.String getCatalogName();
	public java.lang.String getUniversePath();

	//涉及到BusinessLogic
	public boolean hasDisplayName();
	public java.util.Vector getResourceAttrs();
	public void addResourceAttr(jet.report.JetRptColAttr attr);
	public void removeResourceAttr(JetRptColAttr attr);
	
	//Security涉及
	public JetAcl getAcl() throws JSecurityEntryException;
	public jet.rcdsecurity.JetRecordSecurity getRecordSecurity();
	/**
	 * In JetRptDataSet, this is true when a function or security name is set or a non-empty
	 * record-security child exists.
	 */
	public boolean hasRecSec();//是否需要重新生产recordsecurity
	/**
	 * Both setters return the object they replace, or null when there was none.
	 */
	public jet.rcdsecurity.JetRecordSecurity setRcdSecu(jet.rcdsecurity.JetRecordSecurity rcdSecu);
	public jet.rcdsecurity.RcdSecuStore getRcdSecuStore();
	public jet.rcdsecurity.RcdSecuStore setRcdSecuStore(jet.rcdsecurity.RcdSecuStore rcdSecuStore);
	public java.lang.String getFunc();
	public java.lang.String getSecuName();

	//iExpression 设定值
	public void setIExpression(IExpression iExp) throws jet.dataengine.api.expression.ConditionException;
	public IExpression getIExpression() throws jet.dataengine.api.expression.ConditionException;
	public JetFilterExpression getFilterExp();
	public Vector getDHTMLViews();
	public void addDHTMLView(JetRptDHTMLView view);

	// "connect to" 相关专用API
	public java.lang.String getDataSourceName();
	public void setDataSourceName(java.lang.String dataSourceName);
	public java.lang.String getQueryName();
	public void setQueryName(java.lang.String queryName);
	public java.lang.String getBlName();
	public void setBlName(java.lang.String blName);
	
	public java.lang.String getRefMappingName(String name);

	public boolean fromBl();
	
	public Object getResourceByName(String name);
	
	public boolean isAlphabeticOrder();
	public void setAlphabeticOrder(boolean value);
	
	public void setPreIExpression(IExpressionInfo info) throws jet.dataengine.api.expression.ConditionException;
	/**
	 * The flag is passed through to the expression converter; the no-argument getIExpression
	 * behaves as if it were false in JetRptDataSet.
	 */
	public IExpression getIExpression(boolean judgeWhetherSubReport) throws jet.dataengine.api.expression.ConditionException;
	/**
	 * Returns the pre-filter together with its name, display name and description, rather than the
	 * bare expression.
	 */
	public IExpressionInfo getPreIExpressionWithName(boolean judgeWhetherSubReport) throws jet.dataengine.api.expression.ConditionException;
	public IExpression getPreIExpression(boolean judgeWhetherSubReport) throws jet.dataengine.api.expression.ConditionException;
	public JetFilterExpression getPreFilterExp();
}
