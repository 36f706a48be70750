/*
 * Defines int codes for expression kinds as bit sets. Each code ORs a family bit (tuple, set,
 * calculate, variable, relation), often an arity bit (single, binary, triple) and sometimes a
 * small low-bit discriminator. getExpressionName maps a complete code to a display name. Because
 * codes share bits, the same low bit recurs across families, and only the full combination
 * identifies a kind.
 */
package jet.dataengine.api.expression;

public class ExpressionTypes {

    /**
     * Each base flag is a distinct power of two from 4096 up to 524288, so they can be ORed
     * together without collisions and tested with a mask.
     */
    public static final int TUPLE_EXPRESSION = 4096;

    public static final int SET_EXPRESSION = 8192;

    public static final int CALCULATE_EXPRESSION = 16384;

    public static final int VARIABLE_EXPRESSION = 32768;

    public static final int RELATION_EXPRESSION = 65536;

    public static final int SINGLE_EXPRESSION = 131072;

    public static final int BINARY_EXPRESSION = 262144;

    public static final int TRIPLE_EXPRESSION = 524288;

    /**
     * The 1048576 bit is combined with the tuple bit here: 1048576 | 4096 = 1052672.
     */
    public static final int BOOLEAN_EXPRESSION = 1048576 | TUPLE_EXPRESSION;

    /**
     * Low bit 1 separates the logic codes from the condition codes, which use low bit 2; for
     * example, BINARY_LOGIC_EXPRESSION = 1052672 | 262144 | 1 = 1314817.
     */
    public static final int LOGIC_EXPRESSION = 1048576 | TUPLE_EXPRESSION | 0x00000001;

    public static final int SINGLE_LOGIC_EXPRESSION = 1048576 | TUPLE_EXPRESSION | SINGLE_EXPRESSION | 0x00000001;
    public static final String nSingle_Logic_Exp = "Single Logic Exp";

    public static final int BINARY_LOGIC_EXPRESSION = 1048576 | TUPLE_EXPRESSION | BINARY_EXPRESSION | 0x00000001;
    public static final String nBinary_Logic_Exp = "Binary Logic Exp";

    public static final int CONDITION_EXPRESSION = 1048576 | TUPLE_EXPRESSION | 0x00000002;

    public static final int SINGLE_CONDITION_EXPRESSION = 1048576 | TUPLE_EXPRESSION | SINGLE_EXPRESSION | 0x00000002;
    public static final String nSingle_Condition_Exp = "Single Condition Exp";

    public static final int BINARY_CONDITION_EXPRESSION = 1048576 | TUPLE_EXPRESSION | BINARY_EXPRESSION | 0x00000002;
    public static final String nBinary_Condition_Exp = "Binary Condition Exp";

    public static final int TRIPLE_CONDITION_EXPRESSION = 1048576 | TUPLE_EXPRESSION | TRIPLE_EXPRESSION | 0x00000002;
    public static final String nTriple_Condition_Exp = "Triple Condition Exp";

    /**
     * The tuple aliases add no new bits. BOOLEAN_TUPLE_EXPRESSION equals BOOLEAN_EXPRESSION, and
     * CONDITION_TUPLE_EXPRESSION equals CONDITION_EXPRESSION (1052674), because the boolean bits
     * are already contained. Java rejects duplicate case labels, so they cannot appear beside
     * those constants in one switch.
     */
    public static final int BOOLEAN_TUPLE_EXPRESSION = BOOLEAN_EXPRESSION;

    public static final int CONDITION_TUPLE_EXPRESSION = CONDITION_EXPRESSION | BOOLEAN_EXPRESSION;

    /**
     * Unlike SINGLE_CONDITION_EXPRESSION, this code lacks the low discriminator bit: 131072 |
     * 1052672 = 1183744, against 1183746.
     */
    public static final int SINGLE_TUPLE_EXPRESSION = SINGLE_EXPRESSION | BOOLEAN_EXPRESSION;

    public static final int BINARY_TUPLE_EXPRESSION = BINARY_EXPRESSION | BOOLEAN_EXPRESSION;

    public static final int TRIPLE_TUPLE_EXPRESSION = TRIPLE_EXPRESSION | BOOLEAN_EXPRESSION;

    /**
     * Sort and TopN share the single and set bits and differ only in the low bit: 139265 against
     * 139266.
     */
    public static final int SORTER_EXPRESSION = SINGLE_EXPRESSION | SET_EXPRESSION | 0x00000001;
    public static final String nSort_Exp = "Sort Exp";

    public static final int TOPN_EXPRESSION = SINGLE_EXPRESSION | SET_EXPRESSION | 0x00000002;
    public static final String nTopN_Exp = "TopN Exp";

    /**
     * Calculate and relation kinds carry no low bit, so arity alone separates them; for example,
     * SINGLE_CALCULATE_EXPRESSION = 147456 and BINARY_CALCULATE_EXPRESSION = 278528.
     */
    public static final int SINGLE_CALCULATE_EXPRESSION = SINGLE_EXPRESSION | CALCULATE_EXPRESSION;
    public static final String nSingle_Calculate_Exp = "Single Calculate Exp";

    public static final int BINARY_CALCULATE_EXPRESSION = BINARY_EXPRESSION | CALCULATE_EXPRESSION;
    public static final String nBinary_Calculate_Exp = "Binary Calculate Exp";

    public static final int TRIPLE_CALCULATE_EXPRESSION = TRIPLE_EXPRESSION | CALCULATE_EXPRESSION;
    public static final String nTriple_Calculate_Exp = "Triple Calculate Exp";

    public static final int SINGLE_RELATION_EXPRESSION = SINGLE_EXPRESSION | RELATION_EXPRESSION;
    public static final String nSingle_Relation_Exp = "Single Relation Exp";

    public static final int BINARY_RELATION_EXPRESSION = BINARY_EXPRESSION | RELATION_EXPRESSION;
    public static final String nBinary_Relation_Exp = "Binary Relation Exp";

    /**
     * Variable leaves put 1, 2, 4, 8 or 16 over the variable bit; for example, REFERENCE = 32769
     * and VARIABLELIST = 32784.
     */
    public static final int REFERENCE = 1 | VARIABLE_EXPRESSION;
    public static final String nReference = "Reference";

    public static final int CONSTANT = 2 | VARIABLE_EXPRESSION;
    public static final String nConstant = "Constant";

    public static final int FORMULA = 4 | VARIABLE_EXPRESSION;
    public static final String nFormula = "Formula";

    public static final int PARAMETER = 8 | VARIABLE_EXPRESSION;
    public static final String nParameter = "NormalParameter";

    public static final int VARIABLELIST = 16 | VARIABLE_EXPRESSION;
    public static final String nVariableList = "Variable List";

    public static final int RELATIONMODELEXP = SINGLE_EXPRESSION | VARIABLE_EXPRESSION | RELATION_EXPRESSION;
    public static final String nRelationModelExp = "RelationModel Exp";

    /**
     * The RDB and XML model codes extend RELATIONMODELEXP by bit 32 or 64 (229408 and 229440), so
     * a mask test for RELATIONMODELEXP's bits matches all three.
     */
    public static final int RDBRELATIONMODELEXP = SINGLE_EXPRESSION | VARIABLE_EXPRESSION | RELATION_EXPRESSION | 32;
    public static final String nRDBRelationModelExp = "RDB RelationModel Exp";

    public static final int XMLRELATIONMODELEXP = SINGLE_EXPRESSION | VARIABLE_EXPRESSION | RELATION_EXPRESSION | 64;
    public static final String nXMLRelationModelExp = "XML RelationModel Exp";

    /**
     * Codes with no case, such as RELATIONMODELEXP (229376), fall to the default.
     */
    public static String getExpressionName(int type) {
        // The switch matches exact codes, not masks, so a code with extra bits such as
        // SINGLE_TUPLE_EXPRESSION, or a bare family bit such as CALCULATE_EXPRESSION, has no case.
        switch (type) {
        case REFERENCE:
            return nReference;
        case CONSTANT:
            return nConstant;
        case FORMULA:
            return nFormula;
        case PARAMETER:
            return nParameter;
        case VARIABLELIST:
            return nVariableList;
        case SORTER_EXPRESSION:
            return nSort_Exp;
        case TOPN_EXPRESSION:
            return nTopN_Exp;
        case SINGLE_CALCULATE_EXPRESSION:
            return nSingle_Calculate_Exp;
        case SINGLE_RELATION_EXPRESSION:
            return nSingle_Relation_Exp;
        case RDBRELATIONMODELEXP:
            return nRDBRelationModelExp;
        case XMLRELATIONMODELEXP:
            return nXMLRelationModelExp;
        case BINARY_CALCULATE_EXPRESSION:
            return nBinary_Calculate_Exp;
        case BINARY_RELATION_EXPRESSION:
            return nBinary_Relation_Exp;
        case TRIPLE_CALCULATE_EXPRESSION:
            return nTriple_Calculate_Exp;
        case SINGLE_LOGIC_EXPRESSION:
            return nSingle_Logic_Exp;
        case SINGLE_CONDITION_EXPRESSION:
            return nSingle_Condition_Exp;
        case BINARY_LOGIC_EXPRESSION:
            return nBinary_Logic_Exp;
        case BINARY_CONDITION_EXPRESSION:
            return nBinary_Condition_Exp;
        case TRIPLE_CONDITION_EXPRESSION:
            return nTriple_Condition_Exp;
        default:
            // With assertions enabled (-ea), an unknown code throws AssertionError; otherwise the
            // method returns the fallback text below.
            assert false : "expression type error";

            return "UNKNOWN EXP name";
        }
    }
}
