/*
 * Evaluates a filter expression tree against rows of a relation. The constructor walks the tree
 * once with collectRefs to gather each distinct reference. It resolves every reference to a column
 * number and a java.sql.Types type, kept in three arrays that share one index. filterTuple then
 * copies the current row's values into those references through load and asks the root expression
 * for its result, so the tree reads the row only through its references.
 */
package com.mirevo.dataservice.expression.executor.conditiontools.executor;

import com.mirevo.dataservice.api.schema.relational.JRelationMetaData;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.api.IBooleanExpression;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.api.IRef;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.api.ISingleExpression;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.api.ITernaryConditionExpression;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.api.IVarList;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.impl.ABinaryLogicExpression;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.impl.ACompareExpression;
import com.mirevo.dataservice.relational.ITuple;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.IFilterExpression;

/**
 * Decides row by row whether a tuple passes a filter expression. Each reference of the expression
 * is bound to the column of that name (alias first, ignoring case); before each evaluation the
 * tuple's values are loaded into the references by the column's data type.
 */
public class DetailTupleFilter {

    private final IBooleanExpression condition;
    /**
     * refs[i] is loaded from column columns[i], read as types[i]; the three arrays always have the
     * same length.
     */
    private final IRef[] refs;
    private final int[] columns;
    private final int[] types;

    /**
     * Error 5841 means the expression is no boolean expression, 5842 that a reference names no
     * column of the metadata.
     */
    public DetailTupleFilter(IFilterExpression condition, JRelationMetaData metaData) throws DSException {
        // Checked first, since filterTuple needs a root whose interpret gives true or false.
        if (!(condition instanceof IBooleanExpression)) {
            throw new FilterException(5841, new String[]{"filter expression is not boolean"});
        }
        this.condition = (IBooleanExpression) condition;
        List found = new ArrayList();
        collectRefs(condition, found);
        refs = (IRef[]) found.toArray(new IRef[found.size()]);
        columns = new int[refs.length];
        types = new int[refs.length];
        for (int i = 0; i < refs.length; i++) {
            columns[i] = metaData.findColumn(refs[i].getName());
            if (columns[i] < 1) {
                throw new FilterException(5842, new String[]{refs[i].getName()});
            }
            // The type is read once here so each row is loaded without asking the metadata again.
            types[i] = metaData.getColumnType(columns[i]);
        }
    }

    /**
     * Depth-first walk in operand order; a node of any kind not tested below is treated as a leaf,
     * and its children are not searched.
     */
    private static void collectRefs(IFilterExpression node, List found) {
        // A missing operand is skipped rather than failing the walk.
        if (node == null) {
            return;
        }
        if (node instanceof IRef) {
            // A reference met twice, as judged by contains and so by equals, is kept once and
            // loaded once per row.
            if (!found.contains(node)) {
                found.add(node);
            }
        } else if (node instanceof ABinaryLogicExpression) {
            collectRefs(((ABinaryLogicExpression) node).getLeftValue(), found);
            collectRefs(((ABinaryLogicExpression) node).getRightValue(), found);
        } else if (node instanceof ACompareExpression) {
            collectRefs(((ACompareExpression) node).getLeftValue(), found);
            collectRefs(((ACompareExpression) node).getRightValue(), found);
        } else if (node instanceof ITernaryConditionExpression) {
            collectRefs(((ITernaryConditionExpression) node).getOption0(), found);
            collectRefs(((ITernaryConditionExpression) node).getOption1(), found);
            collectRefs(((ITernaryConditionExpression) node).getOption2(), found);
        } else if (node instanceof ISingleExpression) {
            collectRefs(((ISingleExpression) node).getValue(), found);
        } else if (node instanceof IVarList) {
            IVarList list = (IVarList) node;
            for (int i = 0; i < list.size(); i++) {
                collectRefs(list.getNode(i), found);
            }
        }
    }

    /**
     * Whether the tuple's current row passes.
     */
    public boolean filterTuple(ITuple tuple) throws DSException {
        // Every reference is loaded before interpret; one left out would still hold the previous
        // row's value.
        for (int i = 0; i < refs.length; i++) {
            load(refs[i], tuple, columns[i], types[i]);
        }
        return condition.interpret();
    }

    /**
     * Integers are held as longs, floating numbers as doubles, exact numbers as decimals, text as
     * strings; dates, times, timestamps and booleans as themselves.
     */
    private static void load(IRef ref, ITuple tuple, int column, int type) throws DSException {
        // NULL is checked before the typed getters, whose primitive results could not tell a NULL
        // from 0 or false.
        if (tuple.isNull(column)) {
            ref.putNull();
            return;
        }
        switch (type) {
        // Byte, short and int values are widened to long; for example, a SMALLINT 7 is put as the
        // long 7.
        case Types.TINYINT:
            ref.putValue((long) tuple.getByte(column));
            break;
        case Types.SMALLINT:
            ref.putValue((long) tuple.getShort(column));
            break;
        case Types.INTEGER:
            ref.putValue((long) tuple.getInt(column));
            break;
        case Types.BIGINT:
            ref.putValue(tuple.getLong(column));
            break;
        // All three floating types are read as double.
        case Types.REAL:
        case Types.FLOAT:
        case Types.DOUBLE:
            ref.putValue(tuple.getDouble(column));
            break;
        case Types.NUMERIC:
        case Types.DECIMAL:
            ref.putValue(tuple.getBigDecimal(column));
            break;
        case Types.BIT:
        case Types.BOOLEAN:
            ref.putValue(tuple.getBoolean(column));
            break;
        case Types.DATE:
            ref.putValue(tuple.getDate(column));
            break;
        case Types.TIME:
            ref.putValue(tuple.getTime(column));
            break;
        case Types.TIMESTAMP:
            ref.putValue(tuple.getTimeStamp(column));
            break;
        // Any type not listed, such as VARCHAR or CHAR, is read as text.
        default:
            ref.putValue(tuple.getString(column));
            break;
        }
    }
}
