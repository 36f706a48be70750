/*
 * Joins two small in-memory relations, orders and items, with JoinManager on the condition ID =
 * ORDER_ID, and compares the joined rows for join types 0 to 3. table() fills a RelationPool,
 * join() builds the condition and the four-column result metadata, and rows() reads each result
 * row back as a list. Orders 1 and 2 and items with keys 1, 1 and 3 give one matching key and one
 * unmatched row on each side. The expected lists show 0 keeping only matches, 1 adding the
 * unmatched left row, 2 the unmatched right row and 3 both, each padded with nulls.
 */
package com.mirevo.dataservice.relational.localrelation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mirevo.dataservice.api.schema.relational.JAttribute;
import com.mirevo.dataservice.expression.ExpressionFactoryImpl;
import com.mirevo.dataservice.expression.OperatorFactoryImpl;
import com.mirevo.dataservice.relational.ARelation;
import com.mirevo.dataservice.relational.Attribute;
import com.mirevo.dataservice.relational.IRelationData;
import com.mirevo.dataservice.relational.RelationMetaData;
import com.mirevo.dataservice.relational.swap.RelationPool;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jet.dataengine.api.expression.OperatorTypes;
import jet.dataengine.api.expression.tuple.ITupleExpression;

import org.junit.jupiter.api.Test;

class JoinManagerTest {

    private static IRelationData table(String name, String key, String value, Object[][] rows) throws Exception {
        RelationPool pool = new RelationPool(name, new RelationMetaData(new JAttribute[]{
            new Attribute(key, Types.INTEGER, 0, 0, 0, 1, false),
            new Attribute(value, Types.VARCHAR, 0, 0, 20, 1, false)}));
        for (Object[] row : rows) {
            // The array handed to append has three slots: a leading null, then the key and the
            // value in the order of the two metadata attributes.
            pool.append(new Object[]{null, row[0], row[1]});
        }
        // appendFinished is called once every row is in, before the pool is handed out to be read
        // as relation data.
        pool.appendFinished();
        return pool;
    }

    private static List rows(IRelationData data) throws Exception {
        List rows = new ArrayList();
        ARelation relation = data.createRelation();
        while (relation.next()) {
            // Columns are read by 1-based index, 1 to 4 in the order of the joined metadata: the
            // order's two columns, then the item's two.
            rows.add(Arrays.asList(relation.getObject(1), relation.getObject(2), relation.getObject(3),
                    relation.getObject(4)));
        }
        // The relation is closed once the rows have been read.
        relation.close();
        return rows;
    }

    private static List join(int joinType) throws Exception {
        IRelationData orders = table("orders", "ID", "CUSTOMER", new Object[][]{{1, "Ann"}, {2, "Bob"}});
        IRelationData items = table("items", "ORDER_ID", "SKU", new Object[][]{{1, "A1"}, {1, "B2"}, {3, "C3"}});
        // Left attributes come first and right attributes second; the expected rows in the test
        // follow this order.
        RelationMetaData joined = new RelationMetaData(new JAttribute[]{
            new Attribute("ID", Types.INTEGER, 0, 0, 0, 1, false),
            new Attribute("CUSTOMER", Types.VARCHAR, 0, 0, 20, 1, false),
            new Attribute("ORDER_ID", Types.INTEGER, 0, 0, 0, 1, false),
            new Attribute("SKU", Types.VARCHAR, 0, 0, 20, 1, false)});
        ExpressionFactoryImpl exp = new ExpressionFactoryImpl();
        // Both sides are referred to by attribute name, so ID must be a column of orders and
        // ORDER_ID a column of items.
        ITupleExpression on = exp.createBinaryConditionExp(new OperatorFactoryImpl().createBinaryConditionOp(OperatorTypes.EQUALS),
                exp.createReference("ID"), exp.createReference("ORDER_ID"));
        return rows(new JoinManager("j", orders, items, 0, on, joined, joinType).execute());
    }

    @Test
    void joinsPairRowsByTheCondition() throws Exception {
        // Trace: order 1 matches items A1 and B2, order 2 has no item and item 3 has no order, so
        // join type 0 gives exactly two rows.
        assertEquals(List.of(List.of(1, "Ann", 1, "A1"), List.of(1, "Ann", 1, "B2")), join(0));
        assertEquals(List.of(List.of(1, "Ann", 1, "A1"), List.of(1, "Ann", 1, "B2"),
                Arrays.asList(2, "Bob", null, null)), join(1));
        assertEquals(List.of(List.of(1, "Ann", 1, "A1"), List.of(1, "Ann", 1, "B2"),
                Arrays.asList(null, null, 3, "C3")), join(2));
        assertEquals(List.of(List.of(1, "Ann", 1, "A1"), List.of(1, "Ann", 1, "B2"),
                Arrays.asList(2, "Bob", null, null), Arrays.asList(null, null, 3, "C3")), join(3));
    }
}
