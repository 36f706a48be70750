/*
 * Builds the cross product of two relations in memory. Both inputs are read fully into row arrays
 * through JoinManager.rows. Every left and right pair is then copied into one new row and appended
 * to a RelationPool, which is marked finished and returned. Left rows drive the outer loop, so
 * results are ordered by left row, then right row: 3 left rows and 4 right rows give 12 rows.
 */
package com.mirevo.dataservice.relational.localrelation;

import com.mirevo.dataservice.api.schema.relational.JRelationMetaData;
import com.mirevo.dataservice.expression.executor.impl.IExpressionExecutorEnv;
import com.mirevo.dataservice.relational.IRelationData;
import com.mirevo.dataservice.relational.swap.RelationPool;

import java.util.List;

import jet.dataengine.api.DSException;

/**
 * Every row of the first relation with every row of the second, the first's columns followed by
 * the second's.
 */
public class CartesianManager extends LocalRelationManager {

    private final String name;
    private final IRelationData left;
    private final IRelationData right;
    private final JRelationMetaData metaData;

    public CartesianManager(String name, IRelationData left, IRelationData right, JRelationMetaData metaData,
            IExpressionExecutorEnv env) {
        this.name = name;
        this.left = left;
        this.right = right;
        this.metaData = metaData;
    }

    /**
     * Every row array leaves element 0 unused, so copying starts at index 1: left column n lands
     * at n and right column n at leftCount + n. With 2 left and 3 right columns a row has 6 slots
     * and the right values sit in 3..5. If either input is empty, the result is an empty, finished
     * pool.
     */
    public IRelationData execute() throws DSException {
        List leftRows = JoinManager.rows(left);
        List rightRows = JoinManager.rows(right);
        int leftCount = left.getMetaData().getColumnCount();
        int rightCount = right.getMetaData().getColumnCount();
        RelationPool result = new RelationPool(name, metaData);
        for (int l = 0; l < leftRows.size(); l++) {
            for (int r = 0; r < rightRows.size(); r++) {
                // Checked once per pair, so a cancel ends the run at the next pair.
                checkCancelled();
                Object[] row = new Object[leftCount + rightCount + 1];
                System.arraycopy((Object[]) leftRows.get(l), 1, row, 1, leftCount);
                System.arraycopy((Object[]) rightRows.get(r), 1, row, leftCount + 1, rightCount);
                result.append(row);
            }
        }
        result.appendFinished();
        return result;
    }
}
