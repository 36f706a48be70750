/*
 * Runs a dynamic query whose rows come from a JDBC ResultSet and exposes them as relation data.
 * Construction does most of the work. It obtains the result set through DyQueryResultSetFactory,
 * reads the attribute container, formula and local filter and sort expressions. It then builds an
 * empty placeholder relation, a streaming relation under the fast-pass option, or a pooled
 * relation that can be sorted locally. execute() later fills a pooled relation from the result
 * set. Built relations register this engine as their close-resource listener, and closeResource
 * releases the result set followed by the factory's statement and connection.
 */
package jet.dataengine8.core.queryengine.impl;

import com.mirevo.dataservice.api.schema.relational.JAttribute;
import com.mirevo.dataservice.expression.executor.conditiontools.RelationConditionTool;
import com.mirevo.dataservice.relational.FakeRelationData;
import com.mirevo.dataservice.relational.IRelationData;
import com.mirevo.dataservice.relational.RelationMetaData;
import com.mirevo.dataservice.relational.RelationMetaDataFactory;
import com.mirevo.dataservice.relational.RelationOption;
import com.mirevo.dataservice.relational.datasource.adapters.ResultSetStreamRelationData;
import com.mirevo.dataservice.relational.swap.Relation4ResultSetPool;

import java.sql.ResultSet;
import java.sql.SQLException;

import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.set.ISetExpression;
import jet.dataengine.api.expression.tuple.ITupleExpression;
import jet.dataengine.listener.JCancelListener;
import jet.dataengine8.core.queryengine.ResultSetQueryEngine;
import jet.dataengine8.core.queryengine.transform.AttributeContainer;
import jet.dataengine8.core.queryengine.transform.DynamicQueryInfo;
import jet.dataengine8.core.queryengine.transform.JRExternalRunnerQueryInfo;
import jet.dataengine8.core.queryengine.transform.ResultSetQueryInfo;
import jet.dataengine8.core.queryengine.transform.UDCatQueryInfo;
import jet.formula.JavaFormula;

public class ResultSetQueryEngineImpl extends ADynamicQueryEngine implements ResultSetQueryEngine {

    private ResultSet resultSet;
    /**
     * Owns any Connection and Statement opened for the query; closeResource closes it and sets it
     * to null.
     */
    private DyQueryResultSetFactory resultSetFactory;

    private AttributeContainer attributeContainer;
    private JavaFormula javaFormula;

    private ISetExpression sortExpression;
    private ITupleExpression filterExpression;

    /**
     * Both constructors run init only after super(queryInfo), because init reads inherited state
     * such as log, fetchMessage and queryInfo.
     */
    public ResultSetQueryEngineImpl(UDCatQueryInfo queryInfo) throws DSException {
        super(queryInfo);
        init(queryInfo);
    }

    public ResultSetQueryEngineImpl(ResultSetQueryInfo queryInfo) throws DSException {
        super(queryInfo);
        init(queryInfo);
    }

    /**
     * Order matters here. The result set must exist before metadata, relations or sorting are
     * built, since createRelationMetaData and createRelation read this.resultSet.
     */
    private void init(DynamicQueryInfo queryInfo) throws DSException {
        this.resultSetFactory = new DyQueryResultSetFactory(this.log);
        this.fetchMessage.setSqlStatement(queryInfo.getSqlStatement());
        try {
            if (queryInfo instanceof UDCatQueryInfo) {
                UDCatQueryInfo dyQueryInfo = (UDCatQueryInfo) queryInfo;
                // If queryInfo is neither subtype, resultSet stays null and the check below turns
                // that into an IllegalStateException.
                this.resultSet = this.resultSetFactory.getResultSet(dyQueryInfo);
            } else if (queryInfo instanceof ResultSetQueryInfo) {
                ResultSetQueryInfo resultSetQueryInfo = (ResultSetQueryInfo) queryInfo;
                this.resultSet = this.resultSetFactory.getResultSet(resultSetQueryInfo);
            }
        } catch (DSException e) {
            // The engine is flagged as broken down before the factory's error is rethrown.
            setBreakDown(true);
            throw e;
        }
        try {
            if (this.resultSet == null) {
                throw new IllegalStateException("result set was null");
            }
            // Unlike the formula, a missing attribute container is fatal.
            this.attributeContainer = queryInfo.getAttributeContainer();
            if (this.attributeContainer == null) {
                throw new IllegalStateException("att container was null");
            }
            this.javaFormula = queryInfo.getJavaFormula();
            if (this.javaFormula == null) {
                // A missing formula is only logged, and null is passed on to the relations.
                log.debug("java formula was null");
            }
            this.filterExpression = getFilterExpression(queryInfo.getLocalConditionsExpression());
            this.sortExpression = getSetExpression(queryInfo.getLocalSortExpression());
            // The no-record option yields metadata with zero rows and never builds a fetching
            // relation.
            if (queryInfo.getOptions().isNoRecrod()) {
                this.relationData = createFakeRelationData(queryInfo);
            } else {
                this.relationData = buildRelationData(queryInfo, createRelationMetaData(queryInfo).getAttributes());
            }
        } catch (DSException | RuntimeException e) {
            try {
                closeResource();
            } catch (DSException | RuntimeException closeErr) {
                e.addSuppressed(closeErr);
            }
            throw e;
        }
        // The cancel listener is registered for the two concrete relation kinds this class builds;
        // any other relation type, such as the placeholder, gets none.
        if (this.relationData instanceof Relation4ResultSetPool) {
            setCancelListener((Relation4ResultSetPool) this.relationData);
        } else if (this.relationData instanceof ResultSetStreamRelationData) {
            setCancelListener((ResultSetStreamRelationData) this.relationData);
        }
    }


    /**
     * Synchronized so concurrent close requests from relations and callers do not interleave. The
     * result set is closed before the statement and connection that produced it. Nulling the
     * factory makes a second call skip it.
     */
    public synchronized void closeResource() throws DSException {
        closeResultSet();
        if (this.resultSetFactory != null) {
            synchronized (this.resultSetFactory) {
                this.resultSetFactory.close();
                this.resultSetFactory = null;
            }
        }
    }


    private void closeResultSet() throws DSException {
        try {
            if (this.resultSet != null) {
                synchronized (this.resultSet) {
                    try {
                        this.resultSet.close();
                    } catch (SQLException e) {
                        throw new IllegalStateException("result set has been closed illegally.");
                    }
                    // For the external-runner type code, the external object is also told to
                    // release the result set after it has been closed.
                    if (queryInfo.queryInfoType() == 1196032) {
                        ((JRExternalRunnerQueryInfo) queryInfo).getExternalObj().releaseResultSet(this.resultSet);
                    }
                    this.resultSet = null;
                }
            }
        } catch (SQLException e) {
            throw new DSException(2615, new Object[]{"close result set error"}, e);
        }
    }


    /**
     * Only a pooled relation is filled here. A streaming relation was handed the result set in
     * createRelation and reads it on its own.
     */
    public void execute() throws DSException {
        log.info(2615, new Object[]{"DYQ resultSet query engine start running"});
        isFinished = false;
        fetchMessage.setFetchDate(System.currentTimeMillis());
        fetchMessage.setFetchTime(System.currentTimeMillis());

        try {
            // A cancellation detected here is logged, and execution continues.
            tryCanceled();
        } catch (DSException err) {
            log.info(2617, new Object[]{"constant formula execute canceled"});
        }

        if (this.relationData instanceof Relation4ResultSetPool) {
            Relation4ResultSetPool relationData = (Relation4ResultSetPool) this.relationData;
            try {
                relationData.fetchData(this.resultSet);
            } catch (DSException err) {
                log.error(2618, new Object[]{"resultSet query engine interrupted by dsexception!"}, err);
                throw err;
            } finally {
                // Appending is marked finished even when fetching fails. isFinished becomes true
                // only when no exception escapes.
                relationData.appendFinished();
            }
        }
        isFinished = true;
    }

    /**
     * create a fake relation data, will not access the database.
     */
    private IRelationData createFakeRelationData(DynamicQueryInfo queryInfo) throws DSException {
        IRelationData result = null;
        try {
            // Zero rows are recorded, and the fetch start and end times are taken back to back.
            result = new FakeRelationData("", 0, createRelationMetaData(queryInfo));
            this.fetchMessage.setFetchStartTime(System.currentTimeMillis());
            this.fetchMessage.setFetchEndTime(System.currentTimeMillis());
            this.fetchMessage.setTotalFetchedRecord(0L);
        } catch (DSException e) {
            throw e;
        }
        return result;
    }

    private RelationMetaData createRelationMetaData(DynamicQueryInfo queryInfo) throws DSException {
        // With bind info, column names come from the attribute container's display mapping.
        // Otherwise the columns are read from the result set.
        if (queryInfo.hasBindInfo()) {
            return RelationMetaDataFactory.create("",
                    queryInfo.getAttributeContainer().getDisplayMappingNames(), queryInfo.getAttributeContainer());
        } else {
            return RelationMetaDataFactory.create("", this.resultSet, queryInfo.getAttributeContainer());
        }
    }

    private IRelationData buildRelationData(DynamicQueryInfo queryInfo, JAttribute[] attributes) throws DSException {
        // Cancellation is checked before and after relation creation and after sorting, so a
        // cancel request stops the build between steps.
        tryCanceled();
        IRelationData relationData = createRelation(queryInfo, new RelationOption(this.queryInfo.getOptions(), attributes, specialFields));
        tryCanceled();
        // Local sorting needs every row, so the pooled relation is fully fetched here before
        // sorting. Fast-pass combined with a sort expression is rejected with
        // UnsupportedOperationException.
        if (this.sortExpression != null) {
            if (this.queryInfo.getOptions().isFastPass()) {
                throw new UnsupportedOperationException();
            } else {
                ((Relation4ResultSetPool) relationData).fetchData(this.resultSet);
                relationData = applyLocalSort(relationData);
            }
        }
        tryCanceled();
        return relationData;
    }

    private IRelationData applyLocalSort(IRelationData relationData) throws DSException {
        // The sorted result replaces the original relation, and it gets its own cancel listener
        // when it supports one.
        IRelationData result = RelationConditionTool.getInstance(this.sortExpression, this.attributeContainer, this.javaFormula, this.specialFields).doAction(relationData);
        if (result instanceof JCancelListener) {
            setCancelListener((JCancelListener) result);
        }
        return result;
    }

    private IRelationData createRelation(DynamicQueryInfo queryInfo, RelationOption relationOption) throws DSException {

        IRelationData result = null;
        try {
            // Fast-pass builds a streaming relation. If attaching the result set fails, the
            // relation is marked finished and the error is wrapped in DSException 2136 carrying
            // the original message.
            if (this.queryInfo.getOptions().isFastPass()) {
                result = new ResultSetStreamRelationData(this.filterExpression, queryInfo.getJavaFormula(), this.attributeContainer, this.queryInfo.getConstantFormulaValues(), relationOption, false, this.fetchMessage);
                try {
                    ((ResultSetStreamRelationData) result).setResultset(this.resultSet);
                } catch (Exception e) {
                    ((ResultSetStreamRelationData) result).appendFinished();
                    throw new DSException(2136, new Object[]{e.getMessage()}, e);
                }
                ((ResultSetStreamRelationData) result).addCloseResourceListener(this);
            } else {
                // The pooled relation receives the result set at construction and does not read it
                // until fetchData is called.
                result = new Relation4ResultSetPool(this.resultSet, this.filterExpression, queryInfo.getJavaFormula(), this.attributeContainer, relationOption, this.queryInfo.getConstantFormulaValues(), false, this.fetchMessage);
                ((Relation4ResultSetPool) result).addCloseResourceListener(this);
            }
            // The relation's IO time is copied into the fetch message right after construction.
            this.fetchMessage.setIoTime(result.getIOTime());
        } catch (DSException e) {
            throw e;
        }
        if (result instanceof JCancelListener) {
            setCancelListener((JCancelListener) result);
        }
        return result;
    }

    public int type() {
        return 262400;
    }

}
