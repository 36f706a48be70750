/*
 * Describes a catalog query that runs on a connection opened from a driver, URL, user and password
 * that the caller supplies. It also keeps three filter strings: the where portion, the where
 * string and the policy string. The constructor sends a null SQL string up to UDCatQueryInfo. That
 * class in turn sends null bind infos to DynamicQueryInfo, so neither reaches the base. The
 * getters hand the stored strings back unchanged, and queryInfoType gives this kind its own code.
 */
package jet.dataengine8.core.queryengine.transform;

import java.util.TimeZone;

import jet.connect.DbValue;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.query.ParameterValueList;
import jet.dataengine.api.query.SpecialFields;
import jet.dataengine8.core.queryengine.FetchMessage;
import jet.dataengine8.core.queryengine.atapter.QueryOption;
import jet.formula.JavaFormula;
import jet.server.api.SecurityContext;
import jet.universe.JetUUniverse;

/**
 * A catalog query that the query engine runs on a connection it opens from the caller's driver,
 * URL, user and password, with the query's where portion, the caller's where string and the
 * security policy string.
 */
public class UDCatConnectionBuildQueryInfo extends UDCatQueryInfo {

    /**
     * Driver, URL, user and password are kept as the raw strings given; nothing here validates
     * them or opens a connection.
     */
    private final String driver;
    private final String url;
    private final String user;
    private final String password;
    /**
     * The three filter strings are stored separately and are never merged here.
     */
    private final String wherePortionString;
    private final String whereString;
    private final String policyString;

    /**
     * All string arguments may be null; none is checked.
     */
    public UDCatConnectionBuildQueryInfo(int rawDataId, SpecialFields sp, AttributeContainer attributeContainer,
                                         SecurityContext securityContext, IExpression localConditionExp,
                                         IExpression localSortExp, QueryOption option, DbValue[] values,
                                         boolean isBatchRun, String[] mappingNames, JavaFormula jf,
                                         String driver, String url, String user, String password,
                                         JetUUniverse catalog, String dataSourceName, String queryName,
                                         String wherePortionString, String whereString, String policyString,
                                         ParameterValueList parValueList, TimeZone timeZone,
                                         FetchMessage fetchMessage) {
        // The SQL is null, so the statement is not taken from this object's base fields.
        super(rawDataId, sp, attributeContainer, securityContext, localConditionExp, localSortExp,
                option, values, isBatchRun, mappingNames, jf, catalog, dataSourceName, queryName, null,
                parValueList, timeZone, fetchMessage);
        this.driver = driver;
        this.url = url;
        this.user = user;
        this.password = password;
        this.wherePortionString = wherePortionString;
        this.whereString = whereString;
        this.policyString = policyString;
    }

    public int queryInfoType() {
        // Overrides the code inherited from UDCatQueryInfo.
        return 2244608;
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
     * Returns the password exactly as it was passed to the constructor.
     */
    public String getPasswd() {
        return password;
    }

    /**
     * The where portion of the query, as passed in.
     */
    public String getWherePortionString() {
        return wherePortionString;
    }

    public String getWhereString() {
        return whereString;
    }

    /**
     * The security policy string, as passed in.
     */
    public String getPolicyString() {
        return policyString;
    }
}
