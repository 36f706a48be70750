/*
 * Reads a query's result set lazily: a row is fetched only when a cursor moves past the rows
 * already read, so a reader that stops early never pulls the rest. Each fetched row's index in the
 * inherited row list is appended to ids, and every cursor made by createRowID walks that same
 * list, so a row fetched through one cursor is seen by all of them. setResultset must be called
 * before the first cursor moves or isEmpty is asked.
 */
package com.mirevo.dataservice.relational.datasource.adapters;

import com.mirevo.dataservice.relational.AResultSetRelationData;
import com.mirevo.dataservice.relational.IRowID;
import com.mirevo.dataservice.relational.RelationOption;
import com.mirevo.dataservice.relational.RowIDCursor;
import com.mirevo.dataservice.util.IntArrayList;

import java.sql.ResultSet;

import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.tuple.ITupleExpression;
import jet.dataengine8.core.queryengine.FetchMessage;
import jet.dataengine8.core.queryengine.transform.AttributeContainer;
import jet.formula.JavaFormula;

/**
 * The rows of a query's result set read as the reader moves on (fast pass): a cursor reads the
 * next row from the result set when it passes the last one read.
 */
public class ResultSetStreamRelationData extends AResultSetRelationData {

    /**
     * Indexes into rows, in fetch order, shared by all cursors.
     */
    private final IntArrayList ids = new IntArrayList();

    public ResultSetStreamRelationData(ITupleExpression filter, JavaFormula javaFormula, AttributeContainer container,
            DbValue[] constants, RelationOption option, boolean swap, FetchMessage fetchMessage) throws DSException {
        super("ResultSetStreamRelationData", filter, javaFormula, container, option, constants, fetchMessage);
    }

    public void setResultset(ResultSet resultSet) throws DSException {
        this.resultSet = resultSet;
    }

    /**
     * Asks the base class for one more row; when it succeeds, the index of the last row in rows is
     * recorded. Synchronized so two cursors reaching the end together cannot record the same index
     * twice.
     */
    private synchronized boolean more() throws DSException {
        if (fetchOne()) {
            ids.add(rows.size() - 1);
            return true;
        }
        return false;
    }

    public IRowID createRowID() throws DSException {
        return new RowIDCursor(ids) {
            public boolean next() {
                try {
                    // Fetches only when this cursor has passed every recorded row and the result
                    // set is not exhausted; with two recorded rows, a cursor at position 2
                    // triggers one fetch before the base cursor advances.
                    if (getPosition() >= ids.size() && !ResultSetStreamRelationData.this.isFinished()) {
                        more();
                    }
                } catch (DSException e) {
                    // next cannot throw the checked DSException, so it is rethrown unchecked with
                    // the cause kept.
                    throw new IllegalStateException(e.getMessage(), e);
                }
                return super.next();
            }
        };
    }

    public int getType() {
        return 67108871;
    }

    /** True when the result set has no row that passes. */
    public boolean isEmpty() throws DSException {
        // Rows already read answer first, so at most one fetch is made; a row fetched here is
        // recorded and later reached by cursors, not lost.
        return rows.isEmpty() && !more();
    }
}
