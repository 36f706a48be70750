/*
 * Evaluates a join in memory by nested loops. Both inputs are read fully with rows, and each left
 * row is combined with each right row. The filter tests the combined row through one reused tuple,
 * and a passing row is appended to the result pool. Outer join types then add the left rows that
 * matched nothing and, after the loop, the right rows that matched nothing, padded with nulls by
 * combine. rows is shared with CartesianManager, and every row array keeps index 0 unused so
 * column n sits at index n.
 */
package com.mirevo.dataservice.relational.localrelation;

import com.mirevo.dataservice.api.schema.relational.JRelationMetaData;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.DetailTupleFilter;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.adapter.ConditionAdapter;
import com.mirevo.dataservice.relational.ARelation;
import com.mirevo.dataservice.relational.ArrayTuple;
import com.mirevo.dataservice.relational.IRelationData;
import com.mirevo.dataservice.relational.swap.RelationPool;

import java.util.ArrayList;
import java.util.List;

import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.IFilterExpression;
import jet.dataengine.api.expression.tuple.ITupleExpression;

/**
 * Joins two relations: each row of the first with each row of the second that meets the join
 * condition, the first's columns followed by the second's. Join type 0 (theta) keeps only
 * matching pairs; 1 (left outer) also keeps each first row with no match, its second columns
 * NULL; 2 (right outer) keeps each unmatched second row, its first columns NULL; 3 (full outer,
 * SqlBuilder's FULLOUTTERJOIN) keeps both. The null strategy is kept for the join's callers;
 * NULLs follow the condition's own rules (a comparison with NULL does not match).
 */
public class JoinManager extends LocalRelationManager {

    private final String name;
    private final IRelationData left;
    private final IRelationData right;
    private final int nullStrategy;
    private final IFilterExpression condition;
    private final JRelationMetaData metaData;
    private final int joinType;

    public JoinManager(String name, IRelationData left, IRelationData right, int nullStrategy,
            ITupleExpression joinExpression, JRelationMetaData metaData, int joinType) throws DSException {
        this(name, left, right, nullStrategy, new ConditionAdapter().getFilterExpression(joinExpression), metaData,
                joinType);
    }

    /**
     * A null condition makes every pair match, so the join becomes a cross product. An outer type
     * then adds padded rows only when the other side is empty.
     */
    public JoinManager(String name, IRelationData left, IRelationData right, int nullStrategy,
            IFilterExpression condition, JRelationMetaData metaData, int joinType) {
        this.name = name;
        this.left = left;
        this.right = right;
        this.nullStrategy = nullStrategy;
        this.condition = condition;
        this.metaData = metaData;
        this.joinType = joinType;
    }

    public int getNullStrategy() {
        return nullStrategy;
    }

    public IRelationData execute() throws DSException {
        List leftRows = rows(left);
        List rightRows = rows(right);
        int leftCount = left.getMetaData().getColumnCount();
        int rightCount = right.getMetaData().getColumnCount();
        // pair is a one-row list that pairTuple reads. Each candidate row is put into slot 0 and
        // init(0) repositions the tuple, so one tuple serves every evaluation.
        List pair = new ArrayList(1);
        pair.add(new Object[leftCount + rightCount + 1]);
        ArrayTuple pairTuple = new ArrayTuple(metaData, pair);
        // The filter is built over the output metadata, so the condition's column references
        // resolve against the combined left-then-right layout.
        DetailTupleFilter filter = (condition == null) ? null : new DetailTupleFilter(condition, metaData);
        RelationPool result = new RelationPool(name, metaData);
        // Records which right rows found a partner across all left rows; the right and full outer
        // pass after the loop reads it.
        boolean[] rightMatched = new boolean[rightRows.size()];
        for (int l = 0; l < leftRows.size(); l++) {
            boolean matched = false;
            for (int r = 0; r < rightRows.size(); r++) {
                checkCancelled();
                // A fresh array is built for every pair, including rejected ones. A matching row
                // is appended to the result as it is, so the next pair must not overwrite it.
                Object[] row = combine((Object[]) leftRows.get(l), leftCount, (Object[]) rightRows.get(r), rightCount);
                pair.set(0, row);
                pairTuple.init(0);
                if (filter == null || filter.filterTuple(pairTuple)) {
                    result.append(row);
                    matched = true;
                    rightMatched[r] = true;
                }
            }
            // Example: left rows A and B, right row X, and only A matches X. Type 1 gives
            // (A,X),(B,null). Type 2 gives just (A,X) because X matched. Type 3 gives the same as
            // type 1 here.
            if (!matched && (joinType == 1 || joinType == 3)) {
                result.append(combine((Object[]) leftRows.get(l), leftCount, null, rightCount));
            }
        }
        // Unmatched right rows are appended after all left-driven rows rather than interleaved
        // with them.
        if (joinType == 2 || joinType == 3) {
            for (int r = 0; r < rightRows.size(); r++) {
                if (!rightMatched[r]) {
                    result.append(combine(null, leftCount, (Object[]) rightRows.get(r), rightCount));
                }
            }
        }
        result.appendFinished();
        return result;
    }

    /**
     * A null side leaves its columns null, which produces the outer join padding. Each non-null
     * input row must hold at least count + 1 elements, since copying starts at index 1.
     */
    private static Object[] combine(Object[] leftRow, int leftCount, Object[] rightRow, int rightCount) {
        Object[] row = new Object[leftCount + rightCount + 1];
        if (leftRow != null) {
            System.arraycopy(leftRow, 1, row, 1, leftCount);
        }
        if (rightRow != null) {
            System.arraycopy(rightRow, 1, row, leftCount + 1, rightCount);
        }
        return row;
    }

    /**
     * The rows of a relation data as object arrays (element n is column n).
     */
    static List rows(IRelationData data) throws DSException {
        // Reads the whole relation into memory: one count + 1 array per row, index 0 left empty to
        // match the one-based getObject columns.
        List rows = new ArrayList();
        int count = data.getMetaData().getColumnCount();
        ARelation relation = data.createRelation();
        try {
            while (relation.next()) {
                Object[] row = new Object[count + 1];
                for (int i = 1; i <= count; i++) {
                    row[i] = relation.getObject(i);
                }
                rows.add(row);
            }
        } finally {
            // Closed even when reading throws, so a failed read does not leave the relation open.
            relation.close();
        }
        return rows;
    }
}
