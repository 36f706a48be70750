/*
 * Describes a dynamic query that runs its SQL on a connection built from a driver, URL, user and
 * password the caller supplies. It uses the protected constructor of ResultSetQueryInfo, which
 * passes the SQL and bind infos on and leaves the result set null. The four connection strings are
 * kept in final fields and returned by plain getters. queryInfoType overrides the inherited code.
 */
package jet.dataengine8.core.queryengine.transform;

import java.util.TimeZone;

import jet.connect.DbValue;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.query.MappingNameBindInfo;
import jet.dataengine.api.query.ParameterValueList;
import jet.dataengine.api.query.SpecialFields;
import jet.dataengine8.core.queryengine.FetchMessage;
import jet.dataengine8.core.queryengine.atapter.QueryOption;
import jet.formula.JavaFormula;
import jet.server.api.SecurityContext;
import jet.universe.JetUUniverse;

/**
 * A dynamic query that runs its solved SQL statement on a connection opened from the caller's
 * driver, URL, user and password.
 */
public class UDConnectionBuildQueryInfo extends ResultSetQueryInfo {

    /**
     * Connection strings are stored as given, without checks.
     */
    private final String driver;
    private final String url;
    private final String user;
    private final String password;

    public UDConnectionBuildQueryInfo(int rawDataId, SpecialFields sp, AttributeContainer attributeContainer,
                                      SecurityContext securityContext, IExpression localConditionExp,
                                      IExpression localSortExp, QueryOption option, DbValue[] values,
                                      boolean isBatchRun, String[] mappingNames, JavaFormula jf,
                                      JetUUniverse catalog, String dataSourceName, String queryName,
                                      String driver, String url, String user, String password, String sql,
                                      MappingNameBindInfo[] bindInfos, ParameterValueList parValueList,
                                      TimeZone timeZone, FetchMessage fetchMessage) {
        // Through the protected constructor the SQL is kept and getResultSet returns null.
        super(rawDataId, sp, attributeContainer, securityContext, localConditionExp, localSortExp,
                option, values, isBatchRun, mappingNames, jf, catalog, dataSourceName, queryName, sql,
                bindInfos, parValueList, timeZone, fetchMessage);
        this.driver = driver;
        this.url = url;
        this.user = user;
        this.password = password;
    }

    public int queryInfoType() {
        // Overrides the ResultSetQueryInfo code for this kind.
        return 1130496;
    }

    public String getDriver() {
        return driver;
    }

    public String getURL() {
        return url;
    }

    public String getUser() {
        return user;
    }

    /**
     * Returns the password string unchanged.
     */
    public String getPasswd() {
        return password;
    }
}
