/*
 * Adds computed columns to an input relation's rows, materialising them on first use. The first
 * call to createTupleReal, createRowID or isEmpty runs rows(). It checks that every extend
 * function is a report formula function, then reads each input row, copies its columns and appends
 * one value per function, computed from the current input tuple. The resulting list is cached, and
 * tuples and row IDs are built over it; a cancel after that point changes nothing.
 */
package com.mirevo.dataservice.relational.localrelation.extend;

import com.mirevo.dataservice.api.expression.relational.IExtendInformation;
import com.mirevo.dataservice.api.expression.relational.IRptFormulaExtendFunction;
import com.mirevo.dataservice.api.schema.relational.JRelationMetaData;
import com.mirevo.dataservice.expression.executor.impl.IExpressionExecutorEnv;
import com.mirevo.dataservice.relational.ARelation;
import com.mirevo.dataservice.relational.ARelationData;
import com.mirevo.dataservice.relational.ArrayTuple;
import com.mirevo.dataservice.relational.IRelationData;
import com.mirevo.dataservice.relational.IRowID;
import com.mirevo.dataservice.relational.ITuple;
import com.mirevo.dataservice.relational.RowIDCursor;
import com.mirevo.dataservice.util.IntArrayList;

import java.util.ArrayList;
import java.util.List;

import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.IExtendFunction;
import jet.dataengine.listener.CancelEvent;
import jet.dataengine.listener.JCancelListener;

/**
 * A relation's rows with computed columns added after its own: one per extend function, in
 * order, each computed from the row. Read when first needed.
 */
public class ExtendRelatioinData extends ARelationData implements JCancelListener {

    private final IExtendInformation information;
    private final IRelationData input;
    private final JRelationMetaData metaData;
    private List rows;
    /**
     * Set by cancel and checked once per input row while rows() reads.
     */
    private volatile boolean cancelled = false;

    public ExtendRelatioinData(String name, IExtendInformation information, IRelationData input,
            JRelationMetaData metaData, IExpressionExecutorEnv env) {
        super(name);
        this.information = information;
        this.input = input;
        this.metaData = metaData;
    }

    public void cancel(CancelEvent event) {
        cancelled = true;
    }

    /**
     * Error 5882 means a function cannot be computed here (it is no report formula function),
     * 5880 that the run was cancelled.
     */
    private synchronized List rows() throws DSException {
        // The method is synchronized together with this check, so two threads cannot both read the
        // input; the second waits and gets the cached list.
        if (rows != null) {
            return rows;
        }
        IExtendFunction[] functions = information.getExtendFunctions();
        // Every function is checked before the input is opened, so an unsupported one fails
        // without reading any row.
        for (int i = 0; i < functions.length; i++) {
            if (!(functions[i] instanceof IRptFormulaExtendFunction)) {
                throw new DSException(5882, new Object[]{String.valueOf(functions[i])});
            }
        }
        int count = input.getMetaData().getColumnCount();
        List read = new ArrayList();
        ARelation relation = input.createRelation();
        try {
            while (relation.next()) {
                if (cancelled) {
                    throw new DSException(5880, new Object[]{name});
                }
                // Layout: index 0 unused, input columns at 1..count, computed columns after them.
                // With 3 input columns and 2 functions, the function values go to 4 and 5.
                Object[] row = new Object[count + functions.length + 1];
                for (int i = 1; i <= count; i++) {
                    row[i] = relation.getObject(i);
                }
                for (int i = 0; i < functions.length; i++) {
                    // Each function gets the relation's tuple at the current row, so it can use
                    // any input column of that row.
                    row[count + 1 + i] = ((IRptFormulaExtendFunction) functions[i]).execute(relation.getTuple());
                }
                read.add(row);
            }
        } finally {
            relation.close();
        }
        // Assigned only after the whole input has been read, so an exception part way through
        // leaves rows null and the next call starts over.
        rows = read;
        return rows;
    }

    protected ITuple createTupleReal() throws DSException {
        return new ArrayTuple(metaData, rows());
    }

    public IRowID createRowID() throws DSException {
        // Row IDs are the list positions 0..size-1 in read order.
        IntArrayList ids = new IntArrayList(rows().size());
        for (int i = 0; i < rows().size(); i++) {
            ids.add(i);
        }
        return new RowIDCursor(ids);
    }

    public JRelationMetaData getMetaData() {
        return metaData;
    }

    public int getType() {
        return 67108871;
    }

    public boolean isEmpty() throws DSException {
        // Answering emptiness forces the full read and computation of every row.
        return rows().isEmpty();
    }
}
