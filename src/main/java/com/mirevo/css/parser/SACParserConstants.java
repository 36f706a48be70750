/*
 * Numbers each token kind the token manager produces and the parser expects; tokenImage turns a
 * kind back into display text for messages.
 */
package com.mirevo.css.parser;

/**
 * The token kinds SACParser switches on. The numbers are the ones its switches and its
 * lookahead tables use; kinds 2 to 4, 22, 57 and 58 are the scanner's own (comment parts, a
 * lone opening parenthesis, a name that starts no other token, and a character that starts no
 * token).
 */
public interface SACParserConstants {

    /**
     * Produced at the end of input with an empty image.
     */
    int EOF = 0;
    int S = 1;
    int COMMENT_START = 2;
    int COMMENT_BODY = 3;
    int COMMENT_END = 4;
    int LBRACE = 5;
    int RBRACE = 6;
    int COMMA = 7;
    int DOT = 8;
    int SEMICOLON = 9;
    int COLON = 10;
    int ASTERISK = 11;
    int SLASH = 12;
    int PLUS = 13;
    int MINUS = 14;
    int EQUALS = 15;
    int GT = 16;
    int LSQUARE = 17;
    int RSQUARE = 18;
    int HASH = 19;
    int STRING = 20;
    int RROUND = 21;
    int LROUND = 22;
    int URL = 23;
    int CDO = 24;
    int CDC = 25;
    int INCLUDES = 26;
    int DASHMATCH = 27;
    int IMPORT_SYM = 28;
    int PAGE_SYM = 29;
    int MEDIA_SYM = 30;
    int FONT_FACE_SYM = 31;
    int CHARSET_SYM = 32;
    int ATKEYWORD = 33;
    int IMPORTANT_SYM = 34;
    int INHERIT = 35;
    /**
     * For kinds 36 to 50 and PERCENTAGE, the image is the number alone, and the kind says which
     * unit followed.
     */
    int EMS = 36;
    int EXS = 37;
    int LENGTH_PX = 38;
    int LENGTH_CM = 39;
    int LENGTH_MM = 40;
    int LENGTH_IN = 41;
    int LENGTH_PT = 42;
    int LENGTH_PC = 43;
    int ANGLE_DEG = 44;
    int ANGLE_RAD = 45;
    int ANGLE_GRAD = 46;
    int TIME_MS = 47;
    int TIME_S = 48;
    int FREQ_HZ = 49;
    int FREQ_KHZ = 50;
    /**
     * Covers a number with any other unit; the image keeps the unit text.
     */
    int DIMEN = 51;
    int PERCENTAGE = 52;
    int NUMBER = 53;
    /**
     * RGB and FUNCTION images include the opening parenthesis.
     */
    int RGB = 54;
    int FUNCTION = 55;
    int IDENT = 56;
    int NAME = 57;
    int UNKNOWN = 58;
    int UNICODERANGE = 59;

    /**
     * Indexed by kind, so entries must stay in the order of the numbers above. Quoted entries are
     * literal text; angle-bracketed ones name a kind whose text varies.
     */
    String[] tokenImage = {
        "<EOF>", "<S>", "\"/*\"", "<comment>", "\"*/\"", "\"{\"", "\"}\"", "\",\"", "\".\"",
        "\";\"", "\":\"", "\"*\"", "\"/\"", "\"+\"", "\"-\"", "\"=\"", "\">\"", "\"[\"", "\"]\"",
        "<HASH>", "<STRING>", "\")\"", "\"(\"", "<URL>", "\"<!--\"", "\"-->\"", "\"~=\"", "\"|=\"",
        "\"@import\"", "\"@page\"", "\"@media\"", "\"@font-face\"", "\"@charset\"", "<ATKEYWORD>",
        "<IMPORTANT_SYM>", "\"inherit\"", "<EMS>", "<EXS>", "<LENGTH_PX>", "<LENGTH_CM>",
        "<LENGTH_MM>", "<LENGTH_IN>", "<LENGTH_PT>", "<LENGTH_PC>", "<ANGLE_DEG>", "<ANGLE_RAD>",
        "<ANGLE_GRAD>", "<TIME_MS>", "<TIME_S>", "<FREQ_HZ>", "<FREQ_KHZ>", "<DIMEN>",
        "<PERCENTAGE>", "<NUMBER>", "\"rgb(\"", "<FUNCTION>", "<IDENT>", "<NAME>", "<UNKNOWN>",
        "<UNICODERANGE>",
    };
}
