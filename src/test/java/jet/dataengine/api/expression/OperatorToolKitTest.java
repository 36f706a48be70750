/*
 * Checks how OperatorToolKit sorts operator codes from OperatorTypes into condition, logic, set,
 * join and relation groups, and how OperatorTypes names them. AND and OR count as boolean and
 * binary logic operators but not as binary conditions. Of the joins, only THETA_JOIN is a theta
 * join.
 */
package jet.dataengine.api.expression;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class OperatorToolKitTest {

    @Test
    void operatorsAreClassifiedAndNamedByTheirCodes() throws ConditionException {
        assertTrue(OperatorToolKit.isBinaryConditionOperator(OperatorTypes.EQUALS));
        assertTrue(OperatorToolKit.isLike(OperatorTypes.LIKE));
        assertTrue(OperatorToolKit.isTernaryConditonOperator(OperatorTypes.BETWEEN));
        assertTrue(OperatorToolKit.isSetOperator(OperatorTypes.TOPN_OPERATOR));
        // getOpTypeName gives the display name of a code, with a space between the words.
        assertEquals("NOT LIKE", OperatorTypes.getOpTypeName(OperatorTypes.NOT_LIKE));
        assertEquals("RELATION SORT", OperatorTypes.nRELATIONSORT);
    }

    @Test
    void logicOperatorsAreBooleanButNoConditions() {
        for (int op : new int[] { OperatorTypes.AND, OperatorTypes.OR }) {
            assertTrue(OperatorToolKit.isBooleanOperator(op));
            assertTrue(OperatorToolKit.isBinaryLogicOperator(op));
            assertFalse(OperatorToolKit.isBinaryConditionOperator(op));
        }
        assertTrue(OperatorToolKit.isLogicOperator(OperatorTypes.NOT));
        assertFalse(OperatorToolKit.isLogicOperator(OperatorTypes.EQUALS));
    }

    @Test
    void everyJoinIsAJoinButOnlyTheThetaJoinIsTheta() {
        int[] joins = { OperatorTypes.THETA_JOIN, OperatorTypes.LEFT_OUTJOIN, OperatorTypes.RIGHT_OUTJOIN,
                OperatorTypes.FULL_OUTJOIN };
        for (int join : joins) {
            assertTrue(OperatorToolKit.isJoin(join));
            assertTrue(OperatorToolKit.isBinaryRelationOperator(join));
        }
        assertFalse(OperatorToolKit.isThetaJoin(OperatorTypes.LEFT_OUTJOIN));
        // A cartesian product is not counted as a join.
        assertFalse(OperatorToolKit.isJoin(OperatorTypes.CARTESTIAN));
        assertTrue(OperatorToolKit.isSelect(OperatorTypes.SELECT));
        // SELECT and PROJECT are told apart, though both are relation operators.
        assertFalse(OperatorToolKit.isSelect(OperatorTypes.PROJECT));
    }
}
