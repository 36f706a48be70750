/*
 * Checks that ConditionAdapter turns expressions made by ExpressionFactoryImpl and
 * OperatorFactoryImpl into filter expressions that DetailTupleFilter can run. ids() adapts a
 * condition, filters fresh three-row data, and returns the IDs of the rows that pass. LIKE
 * patterns here use * and ? wildcards and take other characters literally. An expression kind with
 * no filter form is refused with DSException.
 */
package com.mirevo.dataservice.expression.executor.conditiontools.executor.adapter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.mirevo.dataservice.api.schema.relational.JAttribute;
import com.mirevo.dataservice.expression.ExpressionFactoryImpl;
import com.mirevo.dataservice.expression.OperatorFactoryImpl;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.DetailTupleFilter;
import com.mirevo.dataservice.relational.ARelation;
import com.mirevo.dataservice.relational.Attribute;
import com.mirevo.dataservice.relational.IRelationData;
import com.mirevo.dataservice.relational.RelationMetaData;
import com.mirevo.dataservice.relational.swap.RelationPool;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.OperatorTypes;
import jet.dataengine.api.expression.variable.IConstant;
import jet.dataengine.api.expression.variable.IVariableList;

import org.junit.jupiter.api.Test;

class ConditionAdapterTest {

    /**
     * By default JUnit makes a new instance for each test method, so every test gets its own pair
     * of factories.
     */
    private final ExpressionFactoryImpl exp = new ExpressionFactoryImpl();
    private final OperatorFactoryImpl op = new OperatorFactoryImpl();

    private static IRelationData rows() throws Exception {
        RelationPool pool = new RelationPool("t", new RelationMetaData(new JAttribute[]{
            new Attribute("ID", Types.INTEGER, 0, 0, 0, 1, false),
            new Attribute("NAME", Types.VARCHAR, 0, 0, 20, 1, false),
            new Attribute("AMOUNT", Types.DECIMAL, 10, 2, 0, 1, false)}));
        pool.append(new Object[]{null, 1, "alpha", new BigDecimal("10.50")});
        // The parentheses in row 2's NAME test whether LIKE takes regular-expression characters
        // literally.
        pool.append(new Object[]{null, 2, "a(b)", new BigDecimal("3")});
        pool.append(new Object[]{null, 3, null, null});
        pool.appendFinished();
        return pool;
    }

    /**
     * Only the relation is closed here; the pool returned by rows() is left open.
     */
    private static List ids(IExpression condition) throws Exception {
        IRelationData data = rows();
        DetailTupleFilter filter = new DetailTupleFilter(new ConditionAdapter().getFilterExpression(condition),
                data.getMetaData());
        ARelation relation = data.createRelation();
        List ids = new ArrayList();
        while (relation.next()) {
            if (filter.filterTuple(relation.getTuple())) {
                ids.add(relation.getInt(1));
            }
        }
        relation.close();
        return ids;
    }

    /**
     * createConstant takes text, and setting BIGINT afterwards marks the constant as a number for
     * comparisons against numeric columns.
     */
    private IConstant number(String value) throws Exception {
        IConstant constant = exp.createConstant(value);
        constant.setDataType(Types.BIGINT);
        return constant;
    }

    @Test
    void expressionsFromTheFactoriesFilterRows() throws Exception {
        // AMOUNT > 2 AND NAME LIKE 'a*'
        IExpression condition = exp.createBinaryLogicExp(op.createBinaryLogicOp(OperatorTypes.AND),
                exp.createBinaryConditionExp(op.createBinaryConditionOp(OperatorTypes.MORE_THAN),
                        exp.createReference("AMOUNT"), number("2")),
                exp.createBinaryConditionExp(op.createBinaryConditionOp(OperatorTypes.LIKE),
                        exp.createReference("NAME"), exp.createConstant("a*")));
        // AMOUNT > 2 holds for 10.50 and 3, and a* matches both alpha and a(b); row 3's nulls
        // fail.
        assertEquals(List.of(1, 2), ids(condition));
        // The pattern's regular expression characters are taken literally, and ? is one character.
        assertEquals(List.of(2), ids(exp.createBinaryConditionExp(op.createBinaryConditionOp(OperatorTypes.LIKE),
                exp.createReference("NAME"), exp.createConstant("a(?)"))));
        // The dot is literal, so it does not match the l in alpha, and no row passes.
        assertEquals(List.of(), ids(exp.createBinaryConditionExp(op.createBinaryConditionOp(OperatorTypes.LIKE),
                exp.createReference("NAME"), exp.createConstant("a.pha"))));
    }

    @Test
    void betweenInAndNullConditions() throws Exception {
        // ID between 1 and 2 is inclusive, so rows 1 and 2 pass.
        assertEquals(List.of(1, 2), ids(exp.createTripleConditionExp(op.createTripleConditionOp(OperatorTypes.BETWEEN),
                exp.createReference("ID"), number("1"), number("2"))));
        IVariableList list = exp.createVariableList("l");
        list.addConstant(number("3"));
        list.addConstant(number("9"));
        // Of the list values 3 and 9, only ID 3 occurs.
        assertEquals(List.of(3), ids(exp.createBinaryInExp(op.createInOp(), exp.createReference("ID"), list)));
        // Only row 3 has a null NAME.
        assertEquals(List.of(3), ids(exp.createSingleConditionExp(op.createSingleConsitionOp(OperatorTypes.ISNULL),
                exp.createReference("NAME"))));
    }

    @Test
    void unknownExpressionsAreRefused() {
        // A sort expression has no filter form, so the adapter refuses it.
        assertThrows(DSException.class, () -> new ConditionAdapter().getFilterExpression(
                exp.createSortExp(op.createSortOp(new com.mirevo.dataservice.expression.info.SortInformationCollectorImpl()))));
    }
}
