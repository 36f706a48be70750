/*
 * Builds a universe query engine from a query-info object and returns its result set. Each public
 * getResultSet creates the engine from the catalog, data source, query name, mapping names and
 * upper-cased parameter names, then configures it in a fixed order around initialize() before
 * calling start(). The private helpers branch on queryInfoType() codes to cast to the matching
 * query-info class and read its where fragments, policy, SQL or connection details. Catalog
 * queries merge where fragments with the security policy, while result-set queries supply an SQL
 * statement instead.
 */
package jet.dataengine8.core.queryengine.impl;

import java.sql.ResultSet;
import java.util.Vector;

import jet.dataengine.api.DSException;
import jet.dataengine.api.query.ParameterValueList;
import jet.dataengine.util.StringTools;
import jet.dataengine8.core.queryengine.transform.DynamicQueryInfo;
import jet.dataengine8.core.queryengine.transform.ResultSetQueryInfo;
import jet.dataengine8.core.queryengine.transform.UDCatConnectionBuildQueryInfo;
import jet.dataengine8.core.queryengine.transform.UDCatConnectionQueryInfo;
import jet.dataengine8.core.queryengine.transform.UDCatQueryInfo;
import jet.dataengine8.core.queryengine.transform.UDConnectionBuildQueryInfo;
import jet.dataengine8.core.queryengine.transform.UDConnectionQueryInfo;
import jet.exception.InvalidParameterException;
import jet.formula.ParamDesc;
import jet.universe.engine.UQueryEngine;

/**
 * Static-only helper; the private constructor blocks instantiation, so callers use only the two
 * getResultSet overloads.
 */
class UQueryEngineToolkit {
	
	/**
	 * 根据CatQuery对象，得到相应的记录集对象
	 */
	public static ResultSet getResultSet(UDCatQueryInfo queryInfoNew)
			throws DSException {
		try {
			UQueryEngine uqe = UQueryEngine.createEngine(
					queryInfoNew.getCatlogObj(), queryInfoNew.getDataSourceName(),
					queryInfoNew.getQueryName(),
					getMappingNames(queryInfoNew.getMappingNames()),
					getParValueList(queryInfoNew.getParValueList()), null, false);
			// 将两个WherePortionString拼接起来，作为最终的WherePortionString
			// 两段均可为空
			applyWherePortion(queryInfoNew, uqe, getPolicyString(queryInfoNew));
			// Report user name, where portion and connection settings are handed to the engine
			// around initialize(), while parameter values and the additional where are applied
			// only after it has run.
			applyReportUserName(uqe, queryInfoNew);
			uqe.initialize();
			applyParameterValues(uqe, queryInfoNew);
			applyAdditionalWhere(queryInfoNew, uqe);// 如果拼接后的WherePortionString不为空，则调用
			applyConnection(uqe, queryInfoNew);
			uqe.start();
			return uqe.getResultSet();
		} catch (DSException ex) {			
			// DSException passes through unchanged, so codes raised by helpers (such as 2137 for a
			// bad parameter) reach the caller intact.
			throw ex;
		} catch (Exception ex) {			
			// Any other failure, including the IllegalArgumentException thrown for an unknown
			// queryInfoType(), becomes DSException 2136.
			throw new DSException(2136, ex);
		}
	}
	/**
	 * 根据ResultSetQuery对象，得到相应的记录集对象
	 */
	public static ResultSet getResultSet(ResultSetQueryInfo queryInfoNew)
			throws DSException {
		try {
			UQueryEngine uqe = UQueryEngine.createEngine(
					queryInfoNew.getCatlogObj(), queryInfoNew.getDataSourceName(),
					queryInfoNew.getQueryName(),
					getMappingNames(queryInfoNew.getMappingNames()),
					getParValueList(queryInfoNew.getParValueList()), null, false);
			applyReportUserName(uqe, queryInfoNew);
			uqe.initialize();
			applyParameterValues(uqe, queryInfoNew);
			applyConnection(uqe, queryInfoNew);
			// Called after applyConnection; only type codes 1130496 and 2179072 are accepted, so a
			// catalog-type info fails here with code 2136.
			applySqlStatement(uqe,queryInfoNew);
			uqe.start();
			return uqe.getResultSet();
		} catch (DSException ex) {			
			throw ex;
		} catch (Exception ex) {			
			throw new DSException(2136, ex);
		}
	}

	private UQueryEngineToolkit() {

	}
	
	/**
	 * 如果拼接后的WherePortionString不为空，则调用
	 */
	private static void applyAdditionalWhere(UDCatQueryInfo queryInfo,
			UQueryEngine uqe) {
		// The policy is applied exactly once: through applyWherePortion when a where portion
		// exists, otherwise here. Example: blank portion, where string "x=1" and policy "p=2" give
		// "(x=1) AND (p=2)"; with portion "a=1" the additional where is just "x=1".
		String wherePortionString = getWhereString(queryInfo);
		String wherePortionString2 = getWherePortionString(queryInfo);
		if (StringTools.isEmptyStringWithTrim(wherePortionString2)) {
			if (!StringTools.isEmptyStringWithTrim(wherePortionString)) {
				wherePortionString = andConditions(wherePortionString,
						getPolicyString(queryInfo));
			} else {
				wherePortionString = getPolicyString(queryInfo);
			}
		}
		if (!StringTools.isEmptyStringWithTrim(wherePortionString))
			setAdditionWhere(uqe, wherePortionString);
	}
	
	private static void applyWherePortion(UDCatQueryInfo queryInfoNew, UQueryEngine uqe, String wherePortionString) {
		String wherePortionString2 = getWherePortionString(queryInfoNew);
		// The policy is ANDed in only when a where portion exists; a blank portion leaves the
		// policy for applyAdditionalWhere.
		if (!StringTools.isEmptyStringWithTrim(wherePortionString2)) {
			wherePortionString2 = andConditions(wherePortionString2, wherePortionString);
		}
		if (!StringTools.isEmptyStringWithTrim(wherePortionString2)) {
			uqe.setWherePortionString(wherePortionString2);
		}
	}
	
	/**
	 * Each part is wrapped in parentheses so that an OR inside one part cannot bind across the
	 * AND. For example, "a=1 OR b=2" and "c=3" give "(a=1 OR b=2) AND (c=3)". A blank second part
	 * (no policy) leaves the first as it is.
	 */
	private static String andConditions(String str1, String str2) {
		if (StringTools.isEmptyStringWithTrim(str2))
			return str1;
		StringBuffer sb = new StringBuffer();
		sb.append("(").append(str1).append(") AND (").append(str2)
				.append(")");
		return sb.toString();
	}

	/**
	 * 取得查询对象的策略where片断
	 */
	private static String getPolicyString(UDCatQueryInfo queryInfo) {
		String wherePortionString;
		// Code 2244608 maps to UDCatConnectionBuildQueryInfo and 4341760 to
		// UDCatConnectionQueryInfo; the same mapping is used by getWhereString,
		// getWherePortionString and applyConnection.
		if (queryInfo.queryInfoType() == 2244608)
			wherePortionString = ((UDCatConnectionBuildQueryInfo) queryInfo)
					.getPolicyString();
		else if(queryInfo.queryInfoType() == 4341760)
			wherePortionString = ((UDCatConnectionQueryInfo) queryInfo)
					.getPolicyString();
		else throw new IllegalArgumentException(new StringBuffer().append("UDCatQueryInfo type error: ")
				.append(queryInfo.getClass().getName()).toString());
		return wherePortionString;
	}

	private static String getWhereString(UDCatQueryInfo queryInfo) {
		String wherePortionString;
		if (queryInfo.queryInfoType() == 2244608)
			wherePortionString = ((UDCatConnectionBuildQueryInfo) queryInfo)
					.getWhereString();
		else if(queryInfo.queryInfoType() == 4341760)
			wherePortionString = ((UDCatConnectionQueryInfo) queryInfo)
					.getWhereString();
		else throw new IllegalArgumentException(new StringBuffer().append("UDCatQueryInfo type error: ")
				.append(queryInfo.getClass().getName()).toString());
		return wherePortionString;
	}
	
	private static void applySqlStatement(UQueryEngine uqe, DynamicQueryInfo queryInfo) {
		if(queryInfo.queryInfoType() == 1130496
				|| queryInfo.queryInfoType() == 2179072){
			uqe.setSQLStatement(queryInfo.getSqlStatement());		
		} else throw new IllegalArgumentException(new StringBuffer().append("DynamicQueryInfo type error: ")
				.append(queryInfo.getClass().getName()).toString());
	}

	/**
	 * 按查询类型设置连接
	 */
	private static void applyConnection(UQueryEngine uqe, DynamicQueryInfo queryInfo) {
		// Build-type infos pass URL, user, password and driver for the engine to connect, while
		// the other types hand over a ready connection object.
		if (queryInfo.queryInfoType() == 2244608){
			UDCatConnectionBuildQueryInfo queryInfoNewDetail = (UDCatConnectionBuildQueryInfo) queryInfo;
			uqe.setConnection(queryInfoNewDetail.getURL(), queryInfoNewDetail.getUser(),
					queryInfoNewDetail.getPasswd(), queryInfoNewDetail.getDriver());
		} else if (queryInfo.queryInfoType() == 4341760) {
			UDCatConnectionQueryInfo queryInfoNewDetail = (UDCatConnectionQueryInfo) queryInfo;
			uqe.setConnection(queryInfoNewDetail.getConnection());
		} else if (queryInfo.queryInfoType() == 1130496) {
			UDConnectionBuildQueryInfo queryInfoNewDetail = (UDConnectionBuildQueryInfo) queryInfo;
			uqe.setConnection(queryInfoNewDetail.getURL(), queryInfoNewDetail.getUser(), queryInfoNewDetail.getPasswd(), queryInfoNewDetail.getDriver());
		} else if(queryInfo.queryInfoType() == 2179072) {
			UDConnectionQueryInfo queryInfoNewDetail = (UDConnectionQueryInfo) queryInfo;
			uqe.setConnection(queryInfoNewDetail.getConnection());
		}  else {
			throw new IllegalArgumentException(new StringBuffer().append("DynamicQueryInfo type error: ")
					.append(queryInfo.getClass().getName()).toString());
		}
	}

	private static void setAdditionWhere(UQueryEngine uqe,
			String wherePortionString) {
		// Repeats the blank check so the engine never receives an empty additional where.
		if (!StringTools.isEmptyStringWithTrim(wherePortionString))
			uqe.setAddtionWhereString(wherePortionString);
	}

	private static void applyParameterValues(UQueryEngine uqe,
			DynamicQueryInfo queryInfo) throws DSException {
		ParameterValueList parValueList = queryInfo.getParValueList();
		ParamDesc[] paramDesc = parValueList.getParameterDescriptions();
		try {
			// Names are upper-cased so they match the upper-cased names given to createEngine by
			// getParValueList.
			for (int i = 0, len = paramDesc.length; i < len; i++) {
				uqe.setParameterValue(paramDesc[i].getName().toUpperCase(),
						parValueList.getValue(paramDesc[i]));
			}
		} catch (InvalidParameterException ipe) {
			// An invalid value aborts the loop at the first bad parameter, and earlier values stay
			// set on the engine.
			throw new DSException(2137,
					ipe);
		}
	}

	private static void applyReportUserName(UQueryEngine uqe,
			DynamicQueryInfo queryInfo) {
		// A blank or whitespace-only user name is skipped, leaving the engine's own default
		// untouched.
		if (!StringTools.isEmptyStringWithTrim(queryInfo
				.getSpecialFields().getUserName().get()))
			uqe.setRptUserName(queryInfo
					.getSpecialFields().getUserName().get());
	}

	private static Vector getMappingNames(String[] mappingName)
			throws DSException {
		// Copies the array into a Vector in the same order; an empty array yields an empty Vector.
		Vector retV = new Vector();
		String[] ms = mappingName;
		for (int i = 0; i < ms.length; i++) {
			retV.add(ms[i]);
		}
		return retV;
	}

	private static String getWherePortionString(UDCatQueryInfo queryInfo) {
		String wherePortionString;
		if (queryInfo.queryInfoType() == 2244608)
			wherePortionString = ((UDCatConnectionBuildQueryInfo) queryInfo)
					.getWherePortionString();
		else if(queryInfo.queryInfoType() == 4341760)
			wherePortionString = ((UDCatConnectionQueryInfo) queryInfo)
					.getWherePortionString();
		else throw new IllegalArgumentException(new StringBuffer().append("UDCatQueryInfo type error: ")
				.append(queryInfo.getClass().getName()).toString());
		return wherePortionString;
	}

	private static Vector getParValueList(ParameterValueList pv)
			throws DSException {
		Vector v = new Vector();
		// Iterates by pv.size() but indexes the description array, so it relies on both listing
		// parameters in the same order and count, just as applyParameterValues pairs each
		// description with its value.
		for (int i = 0, len = pv.size(); i < len; i++) {
			ParamDesc[] pd = pv.getParameterDescriptions();
			v.add(pd[i].getName().toUpperCase());
		}
		return v;
	}
}
