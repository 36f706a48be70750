/*
 * Declares the query that reads rows from a data source. It holds its id, the mapped column names,
 * one filter expression and one sort expression, the special fields, the security context, options
 * and a batch run flag.
 */
package jet.dataengine.api.query;

import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.set.ISortExpression;
import jet.server.api.SecurityContext;

/**
 * A query that fetches the rows of a data source: the columns it maps (mapping names), the filter and the sort applied to them.
 */
public interface JRawDataQuery extends JQuery {
    int getRawDataId() throws DSException;

    /**
     * The options are a RawDataQueryOption, which holds the record limit and the fetch flags.
     */
    RawDataQueryOption getOption() throws DSException;

    void setOption(RawDataQueryOption option) throws DSException;

    String[] getMappingNames() throws DSException;

    void setMappingNames(String[] mappingNames) throws DSException;

    IExpression getFilters() throws DSException;

    void setFilters(IExpression filters) throws DSException;

    ISortExpression getSorter() throws DSException;

    void setSorter(ISortExpression sorter) throws DSException;

    SpecialFields getSpecialFields() throws DSException;

    void setSpecialFields(SpecialFields specialFields) throws DSException;

    SecurityContext getSecurityContext() throws DSException;

    void setSecurityContext(SecurityContext securityContext) throws DSException;

    void setBatchRun(boolean batchRun) throws DSException;

    /**
     * Unlike the other accessors, supportPushdown declares no DSException.
     */
    boolean supportPushdown();
}
