/*
 * Buffers a JDBC result set's rows so they can be read more than once. fetchData drains the result
 * set through fetchOne and always marks the pool finished. Readers get row IDs from a cursor that
 * can grow while rows are still arriving. The inherited row list is replaced by a paging
 * SwapRowList only when swapping is requested and a query option exists; getDataCacheInfo and
 * onClose act only on that kind of list.
 */
package com.mirevo.dataservice.relational.swap;

import com.mirevo.dataservice.relational.AResultSetRelationData;
import com.mirevo.dataservice.relational.IRowID;
import com.mirevo.dataservice.relational.RelationOption;
import com.mirevo.dataservice.relational.RowIDCursor;
import com.mirevo.dataservice.util.IntArrayList;

import java.sql.ResultSet;

import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.dataengine.api.DataCacheInfo;
import jet.dataengine.api.expression.tuple.ITupleExpression;
import jet.dataengine8.core.queryengine.FetchMessage;
import jet.dataengine8.core.queryengine.atapter.QueryOption;
import jet.dataengine8.core.queryengine.transform.AttributeContainer;
import jet.dataengine8.util.SwapRowList;
import jet.formula.JavaFormula;

/**
 * The rows of a query's result set, all read into a pool by fetchData and kept, so they can be
 * read again, in any order and sorted.
 */
public class Relation4ResultSetPool extends AResultSetRelationData {

    public Relation4ResultSetPool(ITupleExpression filter, JavaFormula javaFormula, AttributeContainer container,
            RelationOption option, DbValue[] constants, FetchMessage fetchMessage) throws DSException {
        super("Relation4ResultSetPool", filter, javaFormula, container, option, constants, fetchMessage);
    }

    /**
     * The pool of that result set; fetchData() reads it. A swapping pool keeps the records a page
     * times the pages of the query's option in memory and the other rows in a swap cache.
     */
    public Relation4ResultSetPool(ResultSet resultSet, ITupleExpression filter, JavaFormula javaFormula,
            AttributeContainer container, RelationOption option, DbValue[] constants, boolean swap,
            FetchMessage fetchMessage) throws DSException {
        this(filter, javaFormula, container, option, constants, fetchMessage);
        this.resultSet = resultSet;
        QueryOption o = option.getOption();
        // Without a query option there are no page sizes, so the swap request is ignored and the
        // inherited row list stays.
        if (swap && o != null) {
            rows = new SwapRowList(o.getRecordsPerPage(), o.getMaxPageNumber(), o.isCacheZip());
        }
    }

    /** The memory the swap cache of the rows uses; none for a pool in memory. */
    public DataCacheInfo getDataCacheInfo() {
        // Returns an empty DataCacheInfo rather than null, so callers can read it in either case.
        return rows instanceof SwapRowList ? ((SwapRowList) rows).getDataCacheInfo() : new DataCacheInfo();
    }

    /** Drops the swapped rows with their swap files. */
    protected void onClose() {
        if (rows instanceof SwapRowList) {
            rows.clear();
        }
    }

    /** Reads all the rows of the result set it was made with; the pool is then finished. */
    public void fetchData() throws DSException {
        try {
            // The loop has no body: each fetchOne call does the reading, and false ends it.
            while (fetchOne()) {
            }
        } finally {
            // In finally so the pool is marked finished even when a read throws.
            appendFinished();
        }
    }

    /** Reads all the rows of the result set. */
    public void fetchData(ResultSet resultSet) throws DSException {
        // Replaces the result set given at construction before reading.
        this.resultSet = resultSet;
        fetchData();
    }

    /** A cursor over the rows, which waits for the rows still being read. */
    public IRowID createRowID() throws DSException {
        // The cursor starts with the rows already read. Example: with 5 rows read, the ids are
        // 0..4. At position 5 the cursor calls waitForRow(5), and if that row arrives, id 5 is
        // appended before advancing.
        final IntArrayList ids = new IntArrayList(rows.size());
        for (int i = 0; i < rows.size(); i++) {
            ids.add(i);
        }
        return new RowIDCursor(ids) {
            public boolean next() {
                try {
                    if (getPosition() >= ids.size() && waitForRow(ids.size())) {
                        ids.add(ids.size());
                    }
                } catch (DSException e) {
                    // next cannot declare DSException, so the error is rethrown unchecked with the
                    // original as its cause.
                    throw new IllegalStateException(e.getMessage(), e);
                }
                return super.next();
            }
        };
    }

    public int getType() {
        return 67108870;
    }

    public boolean isEmpty() throws DSException {
        // Emptiness depends on whether row 0 ever becomes available, not on the current size.
        return !waitForRow(0);
    }
}
