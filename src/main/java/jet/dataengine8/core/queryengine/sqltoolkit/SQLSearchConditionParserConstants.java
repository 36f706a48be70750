/*
 * Fixes the number of each token kind and the text shown for it. The token manager returns these
 * numbers and the parser compares against them, so a value may not change on one side alone.
 * tokenImage is indexed by kind: entry 14 is "=" for EQUAL and entry 85 is "}" for RBRACE.
 */
package jet.dataengine8.core.queryengine.sqltoolkit;

/**
 * Token kinds of the search-condition grammar, as SQLSearchConditionParser uses them by number,
 * and their printable images. Kinds that the parser never asks for and the token manager never
 * gives are kept as placeholders so that the numbers stay where the parser expects them.
 */
public interface SQLSearchConditionParserConstants {

    /**
     * Kinds 1 to 13 belong to white space, comments and unused slots, and the token manager never
     * returns them.
     */
    int EOF = 0;
    int EQUAL = 14;
    int LPAREN = 15;
    int RPAREN = 16;
    int COMMA = 17;
    int DOT = 18;
    int AT = 19;
    int ASTERISK = 20;
    int PLUS = 21;
    int MINUS = 22;
    int SLASH = 23;
    int NOT_EQUAL = 24;
    int GREATER_EQUAL = 25;
    int LESS = 26;
    int GREATER = 27;
    int LESS_EQUAL = 28;
    int OUTER_JOIN = 29;
    int CONCAT = 30;
    int SET_FUNCTION = 31;
    int ALL = 32;
    int AND = 33;
    int CAST_S = 34;
    int BETWEEN = 36;
    int COLLATE = 37;
    int COUNT = 38;
    int CONVERT = 39;
    int DISTINCT = 40;
    int DEFAULT_ = 41;
    int ESCAPE = 42;
    int FALSE = 43;
    int FULL = 44;
    int IN = 45;
    int IS = 46;
    int LIKE = 47;
    /**
     * DATA_TYPE is produced only for the word right after "::".
     */
    int DATA_TYPE = 48;
    int MATCH = 49;
    int MODULE = 52;
    int NOT = 53;
    int NULL = 54;
    int OR = 55;
    int OVERLAPS = 56;
    int SUBSTRING = 58;
    int TRIM = 59;
    int TRUE = 60;
    int UNKNOWN = 61;
    int UNIQUE = 62;
    int EXISTS = 63;
    int PARTIAL = 64;
    int SOME = 65;
    int ANY = 66;
    int DATE_LITERAL = 67;
    int TIME_LITERAL = 68;
    int TIMESTAMP_LITERAL = 69;
    int ESCAPE_LITERAL = 70;
    int FN_ESCAPE = 78;
    int STRING_LITERAL = 79;
    int NUMERIC_LITERAL = 80;
    int IDENTIFIER = 81;
    int PARAM_MARKER = 84;
    int RBRACE = 85;

    /**
     * DEFAULT shares the value 0 with EOF and is not the kind of the DEFAULT keyword; that kind is
     * DEFAULT_ (41).
     */
    int DEFAULT = 0;

    /**
     * The array has 86 entries, one for each kind from 0 to 85; entries 82 and 83 name character
     * classes that never come back as tokens of their own.
     */
    String[] tokenImage = {
        "<EOF>", "\" \"", "\"\\t\"", "\"\\n\"", "\"\\r\"", "\"\\f\"", "<LINE_COMMENT>", "<BLOCK_COMMENT>",
        "<UNUSED8>", "<UNUSED9>", "<UNUSED10>", "<UNUSED11>", "<UNUSED12>", "<UNUSED13>",
        "\"=\"", "\"(\"", "\")\"", "\",\"", "\".\"", "\"@\"", "\"*\"", "\"+\"", "\"-\"", "\"/\"",
        "\"<>\"", "\">=\"", "\"<\"", "\">\"", "\"<=\"", "\"(+)\"", "\"||\"", "<SET_FUNCTION>",
        "\"ALL\"", "\"AND\"", "\"::\"", "<UNUSED35>", "\"BETWEEN\"", "\"COLLATE\"", "\"COUNT\"",
        "\"CONVERT\"", "\"DISTINCT\"", "\"DEFAULT\"", "\"ESCAPE\"", "\"FALSE\"", "\"FULL\"", "\"IN\"",
        "\"IS\"", "\"LIKE\"", "<DATA_TYPE>", "\"MATCH\"", "<UNUSED50>", "<UNUSED51>", "\"MODULE\"",
        "\"NOT\"", "\"NULL\"", "\"OR\"", "\"OVERLAPS\"", "<UNUSED57>", "\"SUBSTRING\"", "\"TRIM\"",
        "\"TRUE\"", "\"UNKNOWN\"", "\"UNIQUE\"", "\"EXISTS\"", "\"PARTIAL\"", "\"SOME\"", "\"ANY\"",
        "<DATE_LITERAL>", "<TIME_LITERAL>", "<TIMESTAMP_LITERAL>", "<ESCAPE_LITERAL>",
        "<UNUSED71>", "<UNUSED72>", "<UNUSED73>", "<UNUSED74>", "<UNUSED75>", "<UNUSED76>", "<UNUSED77>",
        "\"{fn\"", "<STRING_LITERAL>", "<NUMERIC_LITERAL>", "<IDENTIFIER>", "<LETTER>", "<DIGIT>",
        "\":\"", "\"}\"",
    };
}
