/*
 * Checks how condition trees decide which rows of a relation pass. Each test builds a tree from
 * the condition classes, and passing() wraps it in a DetailTupleFilter made from the relation's
 * metadata. It then walks a fresh copy of the same three rows and collects the ID of each row the
 * filter accepts. The tests cover AND, OR, NOT, IN, LIKE and IS NULL, the bounds and NULL rules of
 * BETWEEN, and comparisons with NULL. They also cover the FilterException thrown for bad operands,
 * for an unknown column and for mismatched types.
 */
package com.mirevo.dataservice.expression.executor.conditiontools.executor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mirevo.dataservice.api.schema.relational.JAttribute;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.impl.ASingleSetExpression;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.impl.AndImpl;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.impl.BetweenImpl;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.impl.EqualsImpl;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.impl.InImpl;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.impl.IsNullImpl;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.impl.LikeImpl;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.impl.MoreThanImpl;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.impl.NotBetweenImpl;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.impl.NotImpl;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.impl.OrImpl;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.impl.RefImpl;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.impl.VarListImpl;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.impl.VarNodeImpl;
import com.mirevo.dataservice.relational.ARelation;
import com.mirevo.dataservice.relational.Attribute;
import com.mirevo.dataservice.relational.IRelationData;
import com.mirevo.dataservice.relational.RelationMetaData;
import com.mirevo.dataservice.relational.swap.RelationPool;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import jet.dataengine.api.expression.IFilterExpression;

import org.junit.jupiter.api.Test;

class DetailTupleFilterTest {

    /** ID, NAME, AMOUNT, FLAG: (1, alpha, 10.50, true), (2, beta, 3, false), (3, null, null, null). */
    private static IRelationData rows() throws Exception {
        RelationPool pool = new RelationPool("t", new RelationMetaData(new JAttribute[]{
            new Attribute("ID", Types.INTEGER, 0, 0, 0, 1, false),
            new Attribute("NAME", Types.VARCHAR, 0, 0, 20, 1, false),
            new Attribute("AMOUNT", Types.DECIMAL, 10, 2, 0, 1, false),
            new Attribute("FLAG", Types.BIT, 0, 0, 0, 1, false)}));
        // Each appended row starts with an extra null slot before its four column values.
        pool.append(new Object[]{null, 1, "alpha", new BigDecimal("10.50"), Boolean.TRUE});
        pool.append(new Object[]{null, 2, "beta", new BigDecimal("3"), Boolean.FALSE});
        pool.append(new Object[]{null, 3, null, null, null});
        // rows() ends the appends before it hands out the pool for reading.
        pool.appendFinished();
        return pool;
    }

    /**
     * A new pool is built on each call, so every condition sees the same three rows. The column
     * read with getInt(1) is ID, the first column, so the result is a list of IDs in row order.
     */
    private static List passing(IFilterExpression condition) throws Exception {
        IRelationData data = rows();
        DetailTupleFilter filter = new DetailTupleFilter(condition, data.getMetaData());
        ARelation relation = data.createRelation();
        List ids = new ArrayList();
        while (relation.next()) {
            if (filter.filterTuple(relation.getTuple())) {
                ids.add(relation.getInt(1));
            }
        }
        relation.close();
        data.close();
        return ids;
    }

    /**
     * Only Long, BigDecimal and String values are stored, and everything else becomes NULL. An int
     * literal is boxed as Integer and would also become NULL, which is why the tests write 2L.
     */
    private static VarNodeImpl value(Object v) {
        VarNodeImpl node = new VarNodeImpl();
        if (v instanceof Long) node.putValue(((Long) v).longValue());
        else if (v instanceof BigDecimal) node.putValue((BigDecimal) v);
        else if (v instanceof String) node.putValue((String) v);
        else node.putNull();
        return node;
    }

    @Test
    void conditionsSelectRowsOfARelation() throws Exception {
        // amount > 2 and name like 'a%'
        assertEquals(List.of(1), passing(new AndImpl(new MoreThanImpl(new RefImpl("AMOUNT"), value(2L)),
                new LikeImpl(new RefImpl("NAME"), value("^a.*$")))));
        // FLAG serves as a boolean operand on its own, and the lower-case "id" still finds the ID
        // column. Row 1 passes by its flag, row 2 by the list, and row 3 by neither.
        assertEquals(List.of(1, 2), passing(new OrImpl(new RefImpl("FLAG"), new InImpl(new RefImpl("id"), list(2L, 9L)))));
        assertEquals(List.of(3), passing(new IsNullImpl(new RefImpl("NAME"))));
        // NOT of a NULL flag does not pass, so only row 2, whose flag is false, is selected.
        assertEquals(List.of(2), passing(new NotImpl(new RefImpl("FLAG"))));
    }

    private static VarListImpl list(Object... values) throws Exception {
        VarListImpl list = new VarListImpl("l");
        for (Object v : values) list.addNode(value(v));
        return list;
    }

    @Test
    void betweenHasInclusiveBoundsAndItsOwnNullRules() throws Exception {
        // Both bounds are inclusive, so IDs 1 and 2 pass.
        assertEquals(List.of(1, 2), passing(new BetweenImpl(new RefImpl("ID"), value(1L), value(2L))));
        assertEquals(List.of(3), passing(new NotBetweenImpl(new RefImpl("ID"), value(1L), value(2L))));
        // A missing lower bound means no lower limit, and a NULL value then passes too.
        assertEquals(List.of(2, 3), passing(new BetweenImpl(new RefImpl("AMOUNT"), value(null), value(new BigDecimal("5")))));
        // A missing upper bound lets no value through.
        assertEquals(List.of(), passing(new BetweenImpl(new RefImpl("ID"), value(1L), value(null))));
        // A plain value tested against constant bounds takes its type from itself.
        assertEquals(List.of(1, 2, 3), passing(new BetweenImpl(value(2L), value(1L), value(3L))));
    }

    @Test
    void comparisonsWithNullAreFalse() throws Exception {
        // Row 3 also fails, even though its NAME is NULL.
        assertEquals(List.of(), passing(new EqualsImpl(new RefImpl("NAME"), value(null))));
        assertEquals(List.of(1), passing(new AndImpl(new RefImpl("FLAG"), new RefImpl("FLAG"))));
        // Row 3's NULL amount makes its comparison false, and row 2's flag is false.
        assertEquals(List.of(1), passing(new AndImpl(new RefImpl("FLAG"), new MoreThanImpl(new RefImpl("AMOUNT"), value(2L)))));
    }

    @Test
    void badOperandsAreRefused() throws Exception {
        VarNodeImpl constant = value(1L);
        // Using a list whose FilterType is 0 as an AND operand fails in the constructor, with part
        // key 5824.
        FilterException e = assertThrows(FilterException.class, () -> new AndImpl(new VarListImpl("x") {
            public int FilterType() {
                return 0;
            }
        }, constant));
        assertEquals(5824, e.getPartMessKey());
        assertThrows(FilterException.class, () -> new ASingleSetExpression(null, constant) {
            public int FilterType() {
                return 0;
            }

            public String toExpString() {
                return "";
            }
        });
        // A column the relation lacks is reported when the filter is made.
        FilterException missing = assertThrows(FilterException.class,
                () -> new DetailTupleFilter(new IsNullImpl(new RefImpl("NOPE")), rows().getMetaData()));
        assertEquals(5842, missing.getPartMessKey());
        // Text cannot be compared with a number.
        assertThrows(FilterException.class, () -> passing(new EqualsImpl(new RefImpl("NAME"), value(1L))));
        assertFalse(passing(new MoreThanImpl(new RefImpl("ID"), value(0L))).isEmpty());
        assertTrue(passing(new LikeImpl(new RefImpl("NAME"), value("^z.*$"))).isEmpty());
    }
}
