/*
 * Carries everything needed to query the tables of a relational connection, as an object whose
 * fields never change once built. The constructor hands the shared settings (raw data id, special
 * fields, attributes, security context, local condition and sort, option, values, batch flag) to
 * AQueryInfo and keeps the relational parts in its own final fields. queryInfoType returns a fixed
 * code that does not depend on any field.
 */
package jet.dataengine8.core.queryengine.transform;

import com.mirevo.dataservice.api.schema.relational.JFunction;
import com.mirevo.dataservice.api.schema.relational.datasource.relational.JRdbConnection;
import com.mirevo.dataservice.schema.relational.datasource.relational.RdbRelationModel;

import java.util.TimeZone;

import jet.connect.DbValue;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.query.SpecialFields;
import jet.dataengine8.core.queryengine.FetchMessage;
import jet.dataengine8.core.queryengine.atapter.QueryOption;
import jet.dataengine8.core.queryengine.sqltoolkit.ResourceContainer;
import jet.formula.JavaFormula;
import jet.server.api.SecurityContext;
import jet.universe.JetUUniverse;

/**
 * A query on the tables of a relational connection: its SQL, the relation models and functions it
 * reads, and the where and policy strings that restrict it.
 */
public class RDBQueryInfo extends AQueryInfo {

    private final JRdbConnection connection;
    private final String queryName;
    /**
     * Functions the query reads, kept in the same order the caller gave them.
     */
    private final JFunction[] functions;
    private final JavaFormula javaFormula;
    /**
     * Names under which the query's columns are mapped, kept as the caller's array.
     */
    private final String[] mappingNames;
    private final String sql;
    private final RdbRelationModel[] relationModels;
    private final String whereString;
    /**
     * The catalog the connection and relation models belong to.
     */
    private final JetUUniverse catalog;
    private final String policyString;
    /**
     * Kept from the constructor argument named rc.
     */
    private final ResourceContainer resourceContainer;
    private final TimeZone timeZone;
    private final FetchMessage fetchMessage;

    /**
     * Every argument is stored as given, with no null checks, so a null connection or sql only
     * shows up when something reads the field.
     */
    protected RDBQueryInfo(int rawDataId, SpecialFields sp, AttributeContainer attributeContainer,
                           SecurityContext securityContext, IExpression localConditionExp,
                           IExpression localSortExp, QueryOption option, DbValue[] dbValues,
                           boolean isBatchRun, JRdbConnection connection, String queryName,
                           JFunction[] functions, JavaFormula jf, String[] mappingNames, String sql,
                           RdbRelationModel[] relationModels, String whereString, JetUUniverse catalog,
                           String policyString, ResourceContainer rc, TimeZone timeZone,
                           FetchMessage fetchMessage) {
        // The call to super must come first in a Java constructor, so the shared settings go to
        // AQueryInfo before any field of this class is set.
        super(rawDataId, sp, attributeContainer, securityContext, localConditionExp, localSortExp,
                option, dbValues, isBatchRun);
        this.connection = connection;
        this.queryName = queryName;
        this.functions = functions;
        // The formula arrives as the argument jf and is stored under the name javaFormula.
        this.javaFormula = jf;
        this.mappingNames = mappingNames;
        this.sql = sql;
        this.relationModels = relationModels;
        this.whereString = whereString;
        this.catalog = catalog;
        this.policyString = policyString;
        this.resourceContainer = rc;
        this.timeZone = timeZone;
        this.fetchMessage = fetchMessage;
    }

    /**
     * Returns a constant, so two instances of this class always report the same type code whatever
     * they hold.
     */
    public int queryInfoType() {
        return 8192;
    }
}
