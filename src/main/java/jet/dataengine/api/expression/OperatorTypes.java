/*
 * Declares the int code of each operator, mostly paired with a display string, and maps a code
 * back to that string. The codes are the bit patterns OperatorToolKit tests for: SELECT,
 * 402653185, is 0x18000001, exactly the mask and value isSelect compares.
 */
package jet.dataengine.api.expression;

public final class OperatorTypes
{
	public final static int SELECT = 402653185;
	public final static String nSELECT = "SELECT";

	public final static int SORT = 402653186;
	public final static String nRELATIONSORT = "RELATION SORT";

	public final static int PROJECT = 402653188;
	public final static String nPROJECT = "PROJECT";

	public final static int EXTEND = 402653192;
	public final static String nEXTEND = "EXTEND";

	public final static int CARTESTIAN = 671089664;
	public final static String nCARTESIAN = "CARTESIAN";

	public final static int JOIN = 671090688;
	public final static String nJOIN = "JOIN";

	public final static int THETA_JOIN = 671090689;
	public final static String nTHETA_JOIN = "THETA JOIN";

	/**
	 * The outer joins keep JOIN's bits 0x28000800 and add one low bit each: 0x2 for left, 0x4 for
	 * right, 0x8 for full.
	 */
	public final static int LEFT_OUTJOIN = 671090690;
	public final static String nLEFT_OUTJOIN = "LEFT OUT JOIN";

	public final static int RIGHT_OUTJOIN = 671090692;
	public final static String nRIGHT_OUTJOIN = "RIGHT OUT JOIN";

	public final static int FULL_OUTJOIN = 671090696;
	public final static String nFULL_OUTJOIN = "FULL OUT JOIN";

	/**
	 * The arithmetic codes share 0x24000000 and set one distinct low bit each, from 0x1 for ADD to
	 * 0x80 for ROUND; none has a display string or a case in getOpTypeName.
	 */
	public final static int ADD = 603979777;

	public final static int SUB = 603979778;

	public final static int MULTIPLY = 603979780;

	public final static int DIVISION = 603979784;

	public final static int DIV = 603979792;

	public final static int MOD = 603979808;

	public final static int POWER = 603979840;

	public final static int ROUND = 603979904;

	//
	// sort op
	// 
	public final static int SORT_OPERATOR = 301989889;
	public final static String nSORT = "SORT";

	//
	// Top N op
	//
	public final static int TOPN_OPERATOR = 301989890;
	public final static String nTOPN = "TOP N";

	//
	// tuple boolean op
	//
	public final static int ISNULL = 288358401;
	public final static String nISNULL = "ISNULL";

	/**
	 * NOT_ISNULL differs from ISNULL (0x11300001) only in the low bit; both carry the single arity
	 * bit 0x10000000, which keeps isNull from matching IN at 0x21300001.
	 */
	public final static int NOT_ISNULL = 288358402;
	public final static String nNOT_ISNULL = "NOT ISNULL";

	public final static int IN = 556793857;
	public final static String nIN = "IN";

	public final static int NOT_IN = 556793858;
	public final static String nNOT_IN = "NOT IN";

	public final static int LIKE = 556793860;
	public final static String nLIKE = "LIKE";

	public final static int NOT_LIKE = 556793864;
	public final static String nNOT_LIKE = "NOT LIKE";
	//
	// tuple binary
	//
	public final static int EQUALS = 556793872;
	public final static String nEQUALS = "EQUALS";

	public final static int NOT_EQUALS = 556793888;
	public final static String nNOT_EQUALS = "NOT EQUALS";

	public final static int MORE_THAN = 556793920;
	public final static String nMORE_THAN = "MORE THAN";

	public final static int MORE_THAN_EUQALS = 556793984;
	public final static String nMORE_THAN_EQUALS = "MORE THAN EQUALS";

	public final static int LESS_THAN = 556794112;
	public final static String nLESS_THAN = "LESS THAN";

	public final static int LESS_THAN_EQUALS = 556794368;
	public final static String nLESS_THAN_EQUALS = "LESS THAN EQUALS";

	//
	// tuple ternary
	//
	public final static int BETWEEN = 1093664769;
	public final static String nBETWEEN = "BETWEEN";

	/**
	 * BETWEEN and NOT_BETWEEN carry the ternary bit 0x40000000, so they never match isIn or
	 * isNotIn, whose codes reuse the same low bits under 0x20000000.
	 */
	public final static int NOT_BETWEEN = 1093664770;
	public final static String nNOT_BETWEEN = "NOT BETWEEN";

	//
	// tuple single
	//
	public final static int NOT = 290455553;
	public final static String nNOT = "NOT";

	//
	// tuple binary
	//
	public final static int AND = 558891010;
	public final static String nAND = "AND";

	/**
	 * AND (0x21500002) and OR (0x21500004) use 0x500000 instead of the condition bits 0x300000, so
	 * isBinaryOperator accepts them but isBinaryConditionOperator does not.
	 */
	public final static int OR = 558891012;
	public final static String nOR = "OR";

	/**
	 * Looks the code up by exact value, so a code with extra bits is not found even when toolkit
	 * tests accept it. Switch labels must be distinct constants, so adding a code equal to an
	 * existing one here stops compilation.
	 */
	public static String getOpTypeName(int type) throws ConditionException
	{
		switch (type)
		{
			// relation op
			case OperatorTypes.SELECT:
				return nSELECT;
			case OperatorTypes.SORT:
				return nSORT;
			case OperatorTypes.PROJECT:
				return nPROJECT;
			case OperatorTypes.EXTEND:
				return nEXTEND;
			case OperatorTypes.CARTESTIAN:
				return nCARTESIAN;
			case OperatorTypes.JOIN:
				return nJOIN;
			case OperatorTypes.THETA_JOIN:
				return nTHETA_JOIN;
			case OperatorTypes.LEFT_OUTJOIN:
				return nLEFT_OUTJOIN;
			case OperatorTypes.RIGHT_OUTJOIN:
				return nRIGHT_OUTJOIN;
			case OperatorTypes.FULL_OUTJOIN:
				return nFULL_OUTJOIN;
			case OperatorTypes.SORT_OPERATOR:
				return nSORT;
			case OperatorTypes.TOPN_OPERATOR:
				return nTOPN;

			// tuple boolean op
			case OperatorTypes.NOT:
				return nNOT;
			case OperatorTypes.AND:
				return nAND;
			case OperatorTypes.OR:
				return nOR;
			case OperatorTypes.ISNULL:
				return nISNULL;
			case OperatorTypes.NOT_ISNULL:
				return nNOT_ISNULL;
			case OperatorTypes.EQUALS:
				return nEQUALS;
			case OperatorTypes.NOT_EQUALS:
				return nNOT_EQUALS;
			case OperatorTypes.LESS_THAN:
				return nLESS_THAN;
			case OperatorTypes.LESS_THAN_EQUALS:
				return nLESS_THAN_EQUALS;
			case OperatorTypes.MORE_THAN:
				return nMORE_THAN;
			case OperatorTypes.MORE_THAN_EUQALS:
				return nMORE_THAN_EQUALS;
			case OperatorTypes.IN:
				return nIN;
			case OperatorTypes.NOT_IN:
				return nNOT_IN;
			case OperatorTypes.LIKE:
				return nLIKE;
			case OperatorTypes.NOT_LIKE:
				return nNOT_LIKE;
			case OperatorTypes.BETWEEN:
				return nBETWEEN;
			case OperatorTypes.NOT_BETWEEN:
				return nNOT_BETWEEN;
		}

		// Any code without a case, such as ADD, ends here: with assertions enabled the assert
		// throws AssertionError, otherwise the placeholder string is returned and no
		// ConditionException is thrown.
		assert (false) : "operator type error";
		return "UNKNOWN OP TYPE";
	}
}
