/*
 * Pulls rows one at a time from a JDBC result set on demand in fetchOne and turns each row into an
 * Object array indexed by column from 1. Rows the local filter rejects are dropped; the rest go
 * onto a shared list that tuples read. fetchOne runs on the query's thread while readers block in
 * waitForRow until their row arrives or reading ends; appendFinished and cancel wake them. close
 * finishes reading, closes the tuples and then tells the listeners.
 */
package com.mirevo.dataservice.relational;

import com.mirevo.dataservice.api.schema.relational.JAttribute;
import com.mirevo.dataservice.api.schema.relational.JFieldMapping;
import com.mirevo.dataservice.api.schema.relational.JRelationMetaData;
import com.mirevo.dataservice.expression.executor.conditiontools.TupleFilterFactory;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.DetailTupleFilter;
import com.mirevo.dataservice.relational.datasource.Formula;
import com.mirevo.dataservice.relational.datasource.FormulaMapping;
import com.mirevo.dataservice.relational.datasource.ParameterMapping;
import com.mirevo.dataservice.relational.formulatool.FormulaExecutorFactory;
import com.mirevo.dataservice.relational.formulatool.IFormulaExecutor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.tuple.ITupleExpression;
import jet.dataengine.listener.CancelEvent;
import jet.dataengine.listener.JCancelListener;
import jet.dataengine8.core.queryengine.FetchMessage;
import jet.dataengine8.core.queryengine.transform.AttributeContainer;
import jet.formula.JavaFormula;
import jet.formula.JetRptFormula;

/**
 * The rows of a query read from its result set. Each row has one value an attribute of the
 * relation option: a database field from its column (its field index, else the column of its
 * name), a parameter its value, a constant formula its computed constant and any other formula
 * its value for the row. Rows that fail the local filter are left out; reading stops at the most
 * rows and the longest duration of the query's options unless the database applied them.
 * Progress goes to the fetch message. Closing tells the close-resource listeners.
 */
public abstract class AResultSetRelationData extends ARelationData implements JCancelListener {

    /** The rows read so far; readers on other threads wait for more (waitForRow). A swapping pool swaps them. */
    protected List rows = Collections.synchronizedList(new ArrayList());
    /**
     * Monitor for waitForRow and wakeReaders. Every size change to rows is followed by notifyAll
     * on this lock, so a reader checking size under it cannot miss a row.
     */
    private final Object rowLock = new Object();
    protected final RelationMetaData metaData;
    private final JAttribute[] attributes;
    private final RelationOption option;
    private final ITupleExpression filter;
    /**
     * Null when no attribute container was given, and then non-constant formula attributes stay
     * null in every row.
     */
    private final IFormulaExecutor formulaExecutor;
    private final DbValue[] constants;
    private final FetchMessage fetchMessage;
    private final List closeListeners = new ArrayList();
    private DetailTupleFilter tupleFilter;
    private ArrayTuple filterTuple;
    private final List filterRow = new ArrayList(1);
    /**
     * The result set column for each attribute, or 0 when the value comes from elsewhere. It is
     * built on the first readRow, because this constructor never sets resultSet.
     */
    private int[] columns;
    private int[] constantIndex;
    protected ResultSet resultSet;
    protected volatile boolean finished = false;
    protected volatile boolean cancelled = false;
    /**
     * True when the database already applies the limit, so fetchOne must not apply it again.
     */
    private boolean pushDownDuration;
    private boolean pushDownMaxRows;
    /**
     * Stays -1 until the first fetchOne, which records when reading began; the maximum duration
     * counts from that moment, not from each call.
     */
    private long start = -1;
    private long ioTime = 0;

    protected AResultSetRelationData(String name, ITupleExpression filter, JavaFormula javaFormula,
            AttributeContainer container, RelationOption option, DbValue[] constants, FetchMessage fetchMessage)
            throws DSException {
        super(name);
        this.option = option;
        this.attributes = option.getAttributes();
        this.metaData = new RelationMetaData(attributes);
        this.filter = filter;
        this.constants = constants;
        this.fetchMessage = fetchMessage;
        this.formulaExecutor = container == null ? null : FormulaExecutorFactory.getFormulaExecutor(container,
                javaFormula, option.getSpecialFields(), container.getFormatedParameters());
        // Numbers the constant formulas in attribute order: for a field, a constant formula, a
        // formula and a constant formula, constantIndex is -1, 0, -1, 1.
        int k = 0;
        constantIndex = new int[attributes.length];
        for (int i = 0; i < attributes.length; i++) {
            constantIndex[i] = -1;
            if (attributes[i] instanceof FormulaMapping) {
                Formula f = ((FormulaMapping) attributes[i]).getFormula();
                // Uses getRptFormula of the JetU formula when there is one, otherwise
                // getJetRptFormula; a formula with neither is not treated as constant.
                JetRptFormula rf = f.getJetUFormula() != null ? f.getJetUFormula().getRptFormula() : f.getJetRptFormula();
                if (rf != null && rf.isConstant()) {
                    constantIndex[i] = k++;
                }
            }
        }
    }

    public void setPushDownDuration(boolean pushDownDuration) {
        this.pushDownDuration = pushDownDuration;
    }

    public void setPushDownMaxRows(boolean pushDownMaxRows) {
        this.pushDownMaxRows = pushDownMaxRows;
    }

    public void addCloseResourceListener(CloseResourceListener listener) {
        closeListeners.add(listener);
    }

    public void cancel(CancelEvent event) {
        cancelled = true;
        // Readers blocked in waitForRow must be woken to see the flag, or they would wait for rows
        // that never come.
        wakeReaders();
    }

    private void wakeReaders() {
        synchronized (rowLock) {
            rowLock.notifyAll();
        }
    }

    /**
     * Waits until the row of that index (from 0) is read, or no more will be; whether it exists.
     * Rows are read on the query's thread while readers may already walk the relation.
     */
    protected boolean waitForRow(int index) throws DSException {
        synchronized (rowLock) {
            // A loop rather than a single wait, because notifyAll fires after every kept row and a
            // wakeup can be spurious: a reader waiting for index 5 with 3 rows read goes back to
            // waiting.
            while (rows.size() <= index && !finished && !cancelled) {
                try {
                    rowLock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new DSException(5880, new Object[]{name});
                }
            }
            return index < rows.size();
        }
    }

    /** No more rows are read. */
    public void appendFinished() {
        // Only the first call records the end time and total, so a close after the result set
        // ended does not overwrite them; the wakeup runs on every call.
        if (!finished) {
            finished = true;
            if (fetchMessage != null) {
                fetchMessage.setFetchEndTime(System.currentTimeMillis());
                fetchMessage.setTotalFetchedRecord(rows.size());
            }
        }
        wakeReaders();
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Reads the next row that passes the filter and keeps it; false at the end of the result set,
     * at a limit, or after a cancel (which also gives DSException 5880).
     */
    protected boolean fetchOne() throws DSException {
        if (finished || resultSet == null) {
            return false;
        }
        if (start < 0) {
            start = System.currentTimeMillis();
            if (fetchMessage != null) {
                fetchMessage.setFetchStartTime(start);
            }
        }
        try {
            while (true) {
                // Checked for each result set row, so a cancel also stops a long run of rows the
                // filter rejects.
                if (cancelled) {
                    appendFinished();
                    throw new DSException(5880, new Object[]{name});
                }
                long maxRows = option.getOption() == null ? -1 : option.getOption().getMaxRows();
                // Counts kept rows, after filtering: with a maximum of 100, the call after 100
                // rows have passed the filter returns false. A maximum of 0 or less means no
                // limit.
                if (!pushDownMaxRows && maxRows > 0 && rows.size() >= maxRows) {
                    appendFinished();
                    return false;
                }
                long maxDuration = option.getOption() == null ? -1 : option.getOption().getMaxDuration();
                // The maximum duration is in seconds and is checked before each result set row: a
                // maximum of 30 stops once more than 30000 ms have passed since start.
                if (!pushDownDuration && maxDuration > 0 && System.currentTimeMillis() - start > maxDuration * 1000) {
                    appendFinished();
                    return false;
                }
                // Only the time spent in resultSet.next counts as I/O; reading the columns and
                // running the filter do not.
                long t = System.currentTimeMillis();
                boolean has = resultSet.next();
                ioTime += System.currentTimeMillis() - t;
                if (!has) {
                    appendFinished();
                    return false;
                }
                Object[] row = readRow();
                if (accept(row)) {
                    rows.add(row);
                    wakeReaders();
                    if (fetchMessage != null) {
                        fetchMessage.setTotalFetchedRecord(rows.size());
                    }
                    return true;
                }
            }
        } catch (SQLException e) {
            appendFinished();
            throw new DSException(2136, new Object[]{e.getMessage()}, e);
        }
    }

    private Object[] readRow() throws SQLException, DSException {
        if (columns == null) {
            columns = new int[attributes.length];
            for (int i = 0; i < attributes.length; i++) {
                columns[i] = columnOf(attributes[i], i + 1);
            }
        }
        // Slot 0 stays unused, so attribute i goes to slot i + 1 and matches the column numbers
        // from 1.
        Object[] row = new Object[attributes.length + 1];
        for (int i = 0; i < attributes.length; i++) {
            if (columns[i] > 0) {
                row[i + 1] = resultSet.getObject(columns[i]);
                // wasNull is checked so that a SQL NULL is always stored as null, whatever
                // getObject returned.
                if (resultSet.wasNull()) {
                    row[i + 1] = null;
                }
            } else if (attributes[i] instanceof ParameterMapping) {
                DbValue v = ((ParameterMapping) attributes[i]).getDbValue();
                row[i + 1] = v == null || v.isNull() ? null : v.getObject();
            } else if (constantIndex[i] >= 0 && constants != null && constantIndex[i] < constants.length) {
                DbValue v = constants[constantIndex[i]];
                row[i + 1] = v == null || v.isNull() ? null : v.getObject();
            }
        }
        // A second pass, because a formula may read other columns of the same row, and those must
        // be filled first. Formulas run in attribute order, so a formula sees the results of
        // earlier formulas but null for later ones.
        for (int i = 0; i < attributes.length; i++) {
            if (attributes[i] instanceof FormulaMapping && constantIndex[i] < 0 && formulaExecutor != null) {
                row[i + 1] = formulaExecutor.execute(attributes[i].getAliasName(), row, metaData);
            }
        }
        return row;
    }

    /** The result set column of a database field; 0 for a formula or parameter. */
    private int columnOf(JAttribute attribute, int position) throws SQLException {
        if (attribute instanceof FormulaMapping || attribute instanceof ParameterMapping) {
            return 0;
        }
        if (attribute instanceof JFieldMapping && ((JFieldMapping) attribute).getFieldIndex() > 0) {
            return ((JFieldMapping) attribute).getFieldIndex();
        }
        try {
            // Otherwise the alias is looked up by name. If that fails, the attribute's own
            // position is used when the result set has that many columns: attribute 3 takes column
            // 3 of a 5-column result and gets nothing from a 2-column one.
            return resultSet.findColumn(attribute.getAliasName());
        } catch (SQLException e) {
            return position <= resultSet.getMetaData().getColumnCount() ? position : 0;
        }
    }

    private boolean accept(Object[] row) throws DSException {
        if (filter == null) {
            return true;
        }
        if (tupleFilter == null) {
            tupleFilter = TupleFilterFactory.getFilter(filter, metaData, null);
            filterRow.add(null);
            filterTuple = new ArrayTuple(metaData, filterRow);
        }
        // The reused list holds just this row and init(0) points the tuple at it, so the filter
        // sees the row before it is kept.
        filterRow.set(0, row);
        filterTuple.init(0);
        return tupleFilter.filterTuple(filterTuple);
    }

    protected ITuple createTupleReal() throws DSException {
        // Each tuple reads the shared rows list directly, so it sees rows added after it was
        // created.
        return new ArrayTuple(metaData, rows);
    }

    public JRelationMetaData getMetaData() throws DSException {
        return metaData;
    }

    public long getIOTime() {
        return ioTime;
    }

    /** Closes the relation and tells the close-resource listeners. */
    public void close() throws DSException {
        appendFinished();
        super.close();
        // Listeners run after the tuples and onClose, each once, and are then forgotten, so a
        // second close calls none of them.
        for (int i = 0; i < closeListeners.size(); i++) {
            ((CloseResourceListener) closeListeners.get(i)).closeResource();
        }
        closeListeners.clear();
    }
}
