/*
 * Defines integer type codes for filter and relational expressions as bit masks. Each *_EXPRESSION
 * constant is one flag bit, from 4096 (bit 12) up to 1073741824 (bit 30). Each operator code ORs
 * several of these flags with a small number below 4096, and that number tells apart operators
 * that share the same flags. The is* predicates test one flag with (type & FLAG) == FLAG, so a
 * code answers true for every category whose bit it carries. Expression classes return one of
 * these codes from FilterType(), and constructors such as those in ABinaryLogicExpression and
 * BetweenImpl check operands against the predicates before storing them.
 */
package com.mirevo.dataservice.expression.executor.conditiontools.executor.api;

public class ExpTypes {
    /**
     * Category flags are distinct powers of two, so they can be ORed without overlap. The bits
     * below 4096 hold the per-operator number, which must stay under 4096 or it would set a
     * category bit.
     */
    public static final int BOOLEAN_EXPRESSION = 4096;

    public static final int LOGIC_EXPRESSION = 8192;

    public static final int SINGLE_EXPRESSION = 16384;

    public static final int BINARY_EXPRESSION = 32768;

    public static final int TERNARY_EXPRESSION = 65536;

    public static final int EXTEND_EXPRESSION = 131072;

    public static final int CONDITION_EXPRESSION = 262144;

    public static final int LOCALRELATION_EXPRESSION = 524288;

    public static final int SORT_EXPRESSION = 1048576;

    public static final int REFERENCE_EXPRESSION = 2097152;

    public static final int VARIABLE_EXPRESSION = 4194304;

    public static final int AGGREGATION_EXPRESSION = 8388608;

    public static final int GROUP_EXPRESSION = 16777216;

    public static final int INFOMATION_EXPRESSION = 33554432;

    public static final int PROJECT_EXPRESSION = 67108864;

    public static final int SET_EXPRESSION = 134217728;

    public static final int SELECTION_EXPRESSION = 268435456;

    public static final int DATA_DESCRIPTION_EXPRESSION = 536870912;

    public static final int Variable_List_EXPRESSION = 1073741824;

    /**
     * NOT carries no operator number: 16384 | 8192 | 4096 = 28672, a single-operand, logic and
     * boolean expression.
     */
    public static final int NOT = SINGLE_EXPRESSION | LOGIC_EXPRESSION | BOOLEAN_EXPRESSION;

    /**
     * AND = 32768 | 8192 | 4096 | 1 = 45057, and OR below is 45058; both pass isBinaryEXP,
     * isLogicEXP and isBooleanEXP.
     */
    public static final int AND = BINARY_EXPRESSION | LOGIC_EXPRESSION | BOOLEAN_EXPRESSION | 1;

    public static final int OR = AND + 1;

    /**
     * MORE_THAN = 32768 | 262144 | 4096 | 10 = 299018. The comparison codes after it add offsets 1
     * to 13, which only change the low operator number (at most 10 + 13 = 23) and keep the binary,
     * condition and boolean flags.
     */
    public static final int MORE_THAN = BINARY_EXPRESSION | CONDITION_EXPRESSION | BOOLEAN_EXPRESSION | 10;

    public static final int MORE_THAN_EUQALS = MORE_THAN + 1;

    public static final int EQUALS = MORE_THAN + 2;

    public static final int LIKE = MORE_THAN + 3;

    /**
     * NOT_LIKE uses offset 13 and NOT_IN uses 11, next to the less-than family at 8 to 10, so no
     * two comparison codes share an offset.
     */
    public static final int NOT_LIKE = MORE_THAN + 13;

    public static final int IN = MORE_THAN + 4;

    public static final int NOT_IN = MORE_THAN + 11;

    /**
     * BETWEEN = 65536 | 262144 | 4096 | 15 = 331791, a ternary condition; NOT_BETWEEN adds 7,
     * giving operator number 22.
     */
    public static final int BETWEEN = TERNARY_EXPRESSION | CONDITION_EXPRESSION | BOOLEAN_EXPRESSION | 15;

    public static final int NOT_BETWEEN = BETWEEN + 7;

    /**
     * ISNULL = 16384 | 262144 | 4096 | 16 = 282640, a single-operand condition; ISNOTNULL is
     * 282641.
     */
    public static final int ISNULL = SINGLE_EXPRESSION | CONDITION_EXPRESSION | BOOLEAN_EXPRESSION | 16;

    public static final int ISNOTNULL = ISNULL + 1;

    public static int LESSTHAN = MORE_THAN + 8;

    public static int LESSTHANEQUALS = MORE_THAN + 9;

    public static int NOTEQUALS = MORE_THAN + 10;

    /**
     * Relational operators carry no BOOLEAN_EXPRESSION bit, so isBooleanEXP is false for them.
     * UNION = 524288 | 32768 | 100 = 557156, and the join and set variants add 1 to 33 to it.
     */
    public static final int UNION = LOCALRELATION_EXPRESSION | BINARY_EXPRESSION | 100;

    public static final int APPEND = UNION + 1;

    public static final int THETA_JOIN = UNION + 10;

    public static final int LEFT_OUTER_JOIN = UNION + 20;

    public static final int RIGHT_OUTER_JOIN = LEFT_OUTER_JOIN + 1;

    public static final int FULL_OUTER_JOIN = LEFT_OUTER_JOIN + 2;

    public static final int NATURAL_JOIN = UNION + 30;

    public static final int INTERSECTION = UNION + 31;

    public static final int DIFFERENCE = UNION + 32;

    public static final int CARTESIAN = UNION + 33;

    public static final int TOP_N = SET_EXPRESSION | SINGLE_EXPRESSION | 200;

    public static final int TOP_PERCENT = TOP_N + 1;

    /**
     * REFERENCE and PARAMETER carry both the reference and the variable flag, so they satisfy
     * isReferenceEXP and isVariable.
     */
    public static final int REFERENCE = REFERENCE_EXPRESSION | VARIABLE_EXPRESSION | 300;

    public static final int PARAMETER = REFERENCE + 1;

    /**
     * CONSTANT = 4194304 | 400 = 4194704 has only the variable flag, so isReferenceEXP is false
     * for it; BetweenImpl therefore accepts it by exact equality.
     */
    public static final int CONSTANT = VARIABLE_EXPRESSION | 400;

    /**
     * VARIABLE_NODE_SET passes both isVariableListExp and isVariable.
     */
    public static final int VARIABLE_NODE_SET = Variable_List_EXPRESSION | VARIABLE_EXPRESSION | 401;

    /**
     * Aggregation codes share only the aggregation flag and differ in the numbers 500 to 509.
     */
    public static final int SUMMARY = AGGREGATION_EXPRESSION | 500;

    public static final int COUNT = SUMMARY + 1;

    public static final int DISTINCT_COUNT = SUMMARY + 2;

    public static final int AVERAGE = SUMMARY + 3;

    public static final int MIN = SUMMARY + 4;

    public static final int MAX = SUMMARY + 5;

    public static final int VAR = SUMMARY + 6;

    public static final int PVAR = SUMMARY + 7;

    public static final int STD = SUMMARY + 8;

    public static final int PSTD = SUMMARY + 9;

    /**
     * SORT carries the set, sort and single flags, so isSetEXP, isSortEXP and isSingleEXP are all
     * true for it.
     */
    public static final int SORT = SET_EXPRESSION | SORT_EXPRESSION | SINGLE_EXPRESSION | 602;

    public static final int GROUP = GROUP_EXPRESSION | SINGLE_EXPRESSION | 700;

    public static final int TOP_INFOMATION = INFOMATION_EXPRESSION | 800;

    public static final int SORT_INFORMATION_COLLECTION = INFOMATION_EXPRESSION | 801;

    public static final int SORT_INFORMATION = INFOMATION_EXPRESSION | 802;
    
    public static final int EXTEND_PROJECT = PROJECT_EXPRESSION | EXTEND_EXPRESSION | 900;

    public static final int EXTEND = EXTEND_EXPRESSION | SINGLE_EXPRESSION | 901;

    public static final int PROJECT = PROJECT_EXPRESSION | SINGLE_EXPRESSION | 902;

    public static final int DS_XML_EXPRESSION = DATA_DESCRIPTION_EXPRESSION | 910;

    public static final int DS_RDB_EXPRESSION = DATA_DESCRIPTION_EXPRESSION | 911;

    public static final int SELECT = SINGLE_EXPRESSION | 920;

    /**
     * Example: AND (45057) & 4096 = 4096 gives true, while UNION (557156) has bit 12 clear and
     * gives false.
     */
    public static boolean isBooleanEXP(int type) {
        return (type & BOOLEAN_EXPRESSION) == BOOLEAN_EXPRESSION;
    }

    public static boolean isLogicEXP(int type) {
        return (type & LOGIC_EXPRESSION) == LOGIC_EXPRESSION;
    }

    public static boolean isSingleEXP(int type) {
        return (type & SINGLE_EXPRESSION) == SINGLE_EXPRESSION;
    }

    /**
     * Checks only the SINGLE_EXPRESSION bit, so it gives the same answer as isSingleEXP for every
     * code.
     */
    public static boolean isSingleConditionEXP(int type) {
        return (type & SINGLE_EXPRESSION) == SINGLE_EXPRESSION;
    }

    public static boolean isSingleLogicEXP(int type) {
        return (type & SINGLE_EXPRESSION) == SINGLE_EXPRESSION;
    }

    public static boolean isBinaryEXP(int type) {
        return (type & BINARY_EXPRESSION) == BINARY_EXPRESSION;
    }

    /**
     * Same single-bit test as isBinaryEXP.
     */
    public static boolean isBinaryConditionEXP(int type) {
        return (type & BINARY_EXPRESSION) == BINARY_EXPRESSION;
    }

    public static boolean isBinaryLogicEXP(int type) {
        return (type & BINARY_EXPRESSION) == BINARY_EXPRESSION;
    }

    public static boolean isTernaryEXP(int type) {
        return (type & TERNARY_EXPRESSION) == TERNARY_EXPRESSION;
    }

    public static boolean isTernaryConditonEXP(int type) {
        return (type & TERNARY_EXPRESSION) == TERNARY_EXPRESSION;
    }

    public static boolean isConditionEXP(int type) {
        return (type & CONDITION_EXPRESSION) == CONDITION_EXPRESSION;
    }

    public static boolean isSortEXP(int type) {
        return (type & SORT_EXPRESSION) == SORT_EXPRESSION;
    }

    public static boolean isReferenceEXP(int type) {
        return (type & REFERENCE_EXPRESSION) == REFERENCE_EXPRESSION;
    }

    public static boolean isVariableListExp(int type){
    	return (type & Variable_List_EXPRESSION) == Variable_List_EXPRESSION;
    }
    
    /**
     * The operand constructors combine this check with isBooleanEXP. Any code with bit 22 set
     * passes, including REFERENCE, PARAMETER, CONSTANT and VARIABLE_NODE_SET.
     */
    public static boolean isVariable(int type){
    	return (type&VARIABLE_EXPRESSION)==VARIABLE_EXPRESSION;
    }

    public static boolean isAggregationEXP(int type) {
        return (type & AGGREGATION_EXPRESSION) == AGGREGATION_EXPRESSION;
    }

    public static boolean isGroupEXP(int type) {
        return (type & GROUP_EXPRESSION) == GROUP_EXPRESSION;
    }

    public static boolean isInformationEXP(int type) {
        return (type & INFOMATION_EXPRESSION) == INFOMATION_EXPRESSION;
    }

    public boolean isJoinEXPRESSION(int type) {
        return false;
    }

    public static boolean isSetEXP(int type) {
        return (type & SET_EXPRESSION) == SET_EXPRESSION;
    }
}
