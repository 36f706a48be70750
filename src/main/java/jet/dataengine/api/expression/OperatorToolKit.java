/*
 * Answers whether an int operator code belongs to a family or is one specific operator, using
 * stateless static tests. In every method the value compared against equals the mask written in
 * decimal, so each test is true exactly when all bits of its mask are set in the code, and extra
 * bits never hurt. One code therefore passes several tests: EQUALS, 0x21300010, passes
 * isBinaryOperator, isConditionOperator, isTupleOperator and isEquals.
 */
package jet.dataengine.api.expression;

// Each check masks the operator type with the bits of the wanted code and compares the result with that code.
public class OperatorToolKit
{
	public static boolean isBooleanOperator(int type)
	{
		return (type & 0x100000) == 1048576;
	}

	/**
	 * Needs both bits of 0x500000, so AND (0x21500002) passes while EQUALS (0x21300010), which has
	 * 0x100000 but not 0x400000, passes only isBooleanOperator.
	 */
	public static boolean isLogicOperator(int type)
	{
		return (type & 0x500000) == 5242880;
	}

	public static boolean isRelationOperator(int opType)
	{
		return (opType & 0x8000000) == 134217728;
	}

	/**
	 * The single and binary relation tests add an arity bit, 0x10000000 or 0x20000000, to the
	 * relation bit 0x8000000; SELECT, 0x18000001, passes isRelationOperator and this test but not
	 * isBinaryRelationOperator.
	 */
	public static boolean isSingleRelationOperator(int opType)
	{
		return (opType & 0x18000000) == 402653184;
	}

	public static boolean isBinaryRelationOperator(int opType)
	{
		return (opType & 0x28000000) == 671088640;
	}

	public static boolean isSelect(int opType)
	{
		return (opType & 0x18000001) == 402653185;
	}

	public static boolean isRelationSort(int opType)
	{
		return (opType & 0x18000002) == 402653186;
	}

	public static boolean isProject(int opType)
	{
		return (opType & 0x18000004) == 402653188;
	}

	public static boolean isExtend(int opType)
	{
		return (opType & 0x18000008) == 402653192;
	}

	public static boolean isCartesian(int opType)
	{
		return (opType & 0x28000400) == 671089664;
	}

	/**
	 * Joins share 0x28000800 and differ in a low bit, so LEFT_OUTJOIN (0x28000802) passes isJoin
	 * but fails isThetaJoin, which also needs bit 0x1.
	 */
	public static boolean isJoin(int opType)
	{
		return (opType & 0x28000800) == 671090688;
	}

	public static boolean isThetaJoin(int opType)
	{
		return (opType & 0x28000801) == 671090689;
	}

	public static boolean isTupleOperator(int type)
	{
		return (type & 0x1000000) == 16777216;
	}

	/**
	 * This test and the three after it all use the mask 0x10000000 alone and so agree on every
	 * code; NOT (0x11500001) and ISNULL (0x11300001) pass all four.
	 */
	public static boolean isSingleOperator(int type)
	{
		return (type & 0x10000000) == 268435456;
	}

	public static boolean isSingleConditionOperator(int type)
	{
		return (type & 0x10000000) == 268435456;
	}

	public static boolean isSingleLogicOperator(int type)
	{
		return (type & 0x10000000) == 268435456;
	}

	public static boolean isSingleBooleanOperator(int type)
	{
		return (type & 0x10000000) == 268435456;
	}

	public static boolean isBinaryOperator(int type)
	{
		return (type & 0x20000000) == 536870912;
	}

	/**
	 * Besides the arity bit this also requires both condition bits 0x300000: EQUALS (0x21300010)
	 * passes, while AND (0x21500002) has 0x100000 but lacks 0x200000 and fails.
	 */
	public static boolean isBinaryConditionOperator(int type)
	{
		return (type & 0x20000000) == 536870912
				&& (type & 0x300000) == 3145728;
	}

	public static boolean isBinaryLogicOperator(int type)
	{
		return (type & 0x20000000) == 536870912;
	}

	public static boolean isBinaryBooleanOperator(int type)
	{
		return (type & 0x20000000) == 536870912;
	}

	public static boolean isTernaryOperator(int type)
	{
		return (type & 0x40000000) == 1073741824;
	}

	public static boolean isTernaryConditonOperator(int type)
	{
		return (type & 0x40000000) == 1073741824;
	}

	public static boolean isTernaryBooleanOperator(int type)
	{
		return (type & 0x40000000) == 1073741824;
	}

	public static boolean isConditionOperator(int type)
	{
		return (type & 0x300000) == 3145728;
	}

	/**
	 * Tests the set-level sort 0x12000001, which differs from the relation sort 0x18000002 that
	 * isRelationSort checks.
	 */
	public static boolean isSortOperator(int type)
	{
		return (type & 0x12000001) == 301989889;
	}

	public static boolean isReferenceOperator(int type)
	{
		return (type & 0x200000) == 2097152;
	}

	public static boolean isAggregationOperator(int type)
	{
		return (type & 0x800000) == 8388608;
	}

	public static boolean isGroupOperator(int type)
	{
		return (type & 0x1000000) == 16777216;
	}

	public static boolean isSetOperator(int type)
	{
		return (type & 0x2000000) == 33554432;
	}

	/**
	 * Condition codes combine an arity bit, 0x1000000, 0x300000 and one low bit; IN (0x21300001)
	 * and BETWEEN (0x41300001) differ only in the arity bit, so isIn rejects BETWEEN.
	 */
	public static boolean isIn(int opType)
	{
		return (opType & 0x21300001) == 556793857;
	}

	public static boolean isNotIn(int opType)
	{
		return (opType & 0x21300002) == 556793858;
	}

	public static boolean isLike(int opType)
	{
		return (opType & 0x21300004) == 556793860;
	}

	public static boolean isNotLike(int opType)
	{
		return (opType & 0x21300008) == 556793864;
	}

	public static boolean isBetween(int opType)
	{
		return (opType & 0x41300001) == 1093664769;
	}

	public static boolean isNotBetween(int opType)
	{
		return (opType & 0x41300002) == 1093664770;
	}

	public static boolean isTopNOperator(int type)
	{
		return (type & 0x12000002) == 301989890;
	}

	public static boolean isAnd(int opType)
	{
		return (opType & 0x21500002) == 558891010;
	}

	public static boolean isOr(int opType)
	{
		return (opType & 0x21500004) == 558891012;
	}

	public static boolean isNot(int opType)
	{
		return (opType & 0x11500001) == 290455553;
	}

	public static boolean isNull(int opType)
	{
		return (opType & 0x11300001) == 288358401;
	}

	public static boolean isNotNull(int opType)
	{
		return (opType & 0x11300002) == 288358402;
	}

	public static boolean isEquals(int opType)
	{
		return (opType & 0x21300010) == 556793872;
	}

	public static boolean isNotEquals(int opType)
	{
		return (opType & 0x21300020) == 556793888;
	}

	public static boolean isLessThan(int opType)
	{
		return (opType & 0x21300100) == 556794112;
	}

	public static boolean isLessThanEquals(int opType)
	{
		return (opType & 0x21300200) == 556794368;
	}

	public static boolean isMoreThan(int opType)
	{
		return (opType & 0x21300040) == 556793920;
	}

	public static boolean isMoreThanEquals(int opType)
	{
		return (opType & 0x21300080) == 556793984;
	}
}
