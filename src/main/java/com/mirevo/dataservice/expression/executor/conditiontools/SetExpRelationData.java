/*
 * Reads every row of an input relation into memory and orders the rows by a list of sort keys.
 * readRows first turns each key's column name into a 1-based column number and reads its direction
 * and case rule. A missing column fails before any row is read. It then copies each row into an
 * array indexed by column number and closes the relation. Last, it sorts the list with a
 * comparator that tries the keys in turn and uses compareValues on each pair of values.
 */
package com.mirevo.dataservice.expression.executor.conditiontools;

import com.mirevo.dataservice.api.schema.relational.JRelationMetaData;
import com.mirevo.dataservice.relational.ARelation;
import com.mirevo.dataservice.relational.IRelationData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.IOperatorInformation;
import jet.dataengine.api.expression.OperatorInfoToolkit;
import jet.dataengine.api.expression.info.ISortInformation;
import jet.dataengine.api.expression.info.ISortInformationCollector;
import jet.dataengine.util.DSLog;

/**
 * The rows of a relation data in the order its sort information gives: by each sorted column in
 * turn, ascending or descending, text optionally ignoring case; NULL before any value, and rows
 * equal on every column in their input order. The rows are read and sorted when first needed.
 */
public class SetExpRelationData extends InputRowsRelationData {

    /**
     * Stays the collector it is cast to in the constructor; its entries, by index, give the sort
     * keys in priority order.
     */
    private final ISortInformationCollector sortInformation;

    public SetExpRelationData(String name, IRelationData input, IOperatorInformation sortInformation, DSLog logger,
            boolean closeInput) {
        super(name, input, logger, 67108867);
        this.sortInformation = (ISortInformationCollector) sortInformation;
    }

    /**
     * Error 5881 means a sorted column is not in the relation, 5880 that the sort was cancelled.
     */
    protected List readRows() throws DSException {
        JRelationMetaData metaData = input.getMetaData();
        int count = metaData.getColumnCount();
        // columns, order and ignoreCase are parallel arrays: entry i of each describes the i-th
        // sort key.
        final int[] columns = new int[sortInformation.size()];
        final int[] order = new int[columns.length];
        final boolean[] ignoreCase = new boolean[columns.length];
        for (int i = 0; i < columns.length; i++) {
            ISortInformation info = sortInformation.getSortInformation(i);
            String column;
            try {
                column = info.getReference().getName();
            } catch (jet.dataengine.api.expression.ConditionException e) {
                throw new DSException(5881, e);
            }
            columns[i] = metaData.findColumn(column);
            // A column number below 1 means the name was not found; this fails before the input
            // relation is opened.
            if (columns[i] < 1) {
                throw new DSException(5881, new Object[]{column});
            }
            order[i] = info.getSortType();
            ignoreCase[i] = info.isIgnoreCase();
        }
        List read = new ArrayList();
        ARelation relation = input.createRelation();
        try {
            while (relation.next()) {
                // Checked once per row, so a cancel stops the read at the next row; the finally
                // block still closes the relation.
                if (cancelled) {
                    throw new DSException(5880, new Object[]{name});
                }
                // Slot 0 stays empty so that a column number from findColumn indexes the row
                // directly; for example, column 3 is row[3].
                Object[] row = new Object[count + 1];
                for (int i = 1; i <= count; i++) {
                    row[i] = relation.getObject(i);
                }
                read.add(row);
            }
        } finally {
            relation.close();
        }
        Collections.sort(read, new Comparator() {
            public int compare(Object a, Object b) {
                for (int i = 0; i < columns.length; i++) {
                    // Keys without a direction are skipped, so they neither decide the order nor
                    // break ties.
                    if (order[i] == OperatorInfoToolkit.SORT_NONE) {
                        continue;
                    }
                    int c = compareValues(((Object[]) a)[columns[i]], ((Object[]) b)[columns[i]], ignoreCase[i]);
                    if (c != 0) {
                        // Descending flips the sign; when every key ties, 0 is returned and the
                        // stable Collections.sort keeps the input order.
                        return (order[i] == OperatorInfoToolkit.SORT_DESCENDING) ? -c : c;
                    }
                }
                return 0;
            }
        });
        if (logger != null && logger.isDebugEnabled()) {
            logger.debug("sorted " + read.size() + " rows of " + input.getName());
        }
        return read;
    }

    static int compareValues(Object a, Object b, boolean ignoreCase) {
        // Two NULLs are equal; a lone NULL is less than the other value.
        if (a == null || b == null) {
            return (a == null) ? ((b == null) ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            // Numbers of different classes compare by decimal value: Integer 5 and Double 5.0
            // become BigDecimal 5 and 5.0, which compareTo finds equal.
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        if (a instanceof String && b instanceof String) {
            return ignoreCase ? ((String) a).compareToIgnoreCase((String) b) : ((String) a).compareTo((String) b);
        }
        // Other pairs use the left value's own ordering; when it is not Comparable, the text of
        // both values is compared.
        if (a instanceof Comparable) {
            return ((Comparable) a).compareTo(b);
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }
}
