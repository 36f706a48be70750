/*
 * Numbers every token kind the query lexer can produce and gives each a printable image for
 * parse-error messages. A kind serves both as a constant in parser code and as an index into
 * tokenImage, so the two lists must stay in step: the text of kind k is tokenImage[k]. Keywords
 * run from 5 to 60 in alphabetical order. Literals and identifiers follow them, then punctuation
 * and operators up to 87.
 */
package toolkit.db.query.parser;

/**
 * Token kinds of the SQL-92 query grammar, as QueryParserTokenManager returns them, and the printable
 * image of each kind for error messages. Kinds 1 to 4 are the skipped white space; 62 and 65 to 67
 * are parts of other tokens and are never returned themselves.
 */
public interface QueryParserConstants {

  /**
   * Kind 0 is end of input. Its image is <EOF> in angle brackets rather than quotes, because it
   * has no text of its own.
   */
  int EOF = 0;
  int ALL = 5;
  int AND = 6;
  int ANY = 7;
  int AS = 8;
  int ASC = 9;
  int BETWEEN = 10;
  int BY = 11;
  int COLLATE = 12;
  int CROSS = 13;
  int DATE = 14;
  int DAY = 15;
  /**
   * The keyword DEFAULT is kind 16. The lexical state DEFAULT further down is a separate constant
   * with value 0, so mixing them up would compare against the number of EOF.
   */
  int DEFAULT_ = 16;
  int DESC = 17;
  int DISTINCT = 18;
  int ESCAPE = 19;
  int EXISTS = 20;
  int FALSE_ = 21;
  int FROM = 22;
  int FULL = 23;
  int GROUP = 24;
  int HAVING = 25;
  int HOUR = 26;
  int IN = 27;
  int INNER = 28;
  int INTERVAL = 29;
  int IS = 30;
  int JOIN = 31;
  int LEFT = 32;
  int LIKE = 33;
  int MATCH = 34;
  int MINUTE = 35;
  int MODULE = 36;
  int MONTH = 37;
  int NATURAL = 38;
  int NOT = 39;
  int NULL_ = 40;
  int ON = 41;
  int OR = 42;
  int ORDER = 43;
  int OUTER = 44;
  int OVERLAPS = 45;
  int PARTIAL = 46;
  int RIGHT = 47;
  int SECOND = 48;
  int SELECT = 49;
  int SOME = 50;
  int TIME = 51;
  int TIMESTAMP = 52;
  int TO = 53;
  int TRUE_ = 54;
  int UNION = 55;
  int UNIQUE = 56;
  int UNKNOWN = 57;
  int USING = 58;
  int WHERE = 59;
  int YEAR = 60;
  int UNSIGNED_NUMERIC_LITERAL = 61;
  int EXPONENT = 62;
  int CHARACTER_STRING_LITERAL = 63;
  int INTERVAL_LITERAL = 64;
  int LETTER = 65;
  int DIGIT = 66;
  int SPECIAL_CHAR = 67;
  int ASTERISK = 68;
  int IDENTIFIER = 69;
  int COMMA = 70;
  int DOT_ASTERISK = 71;
  int LPAREN = 72;
  int RPAREN = 73;
  int EQUALS = 74;
  /**
   * Both <> (75) and != (87) are distinct kinds with distinct images, so a test on NOT_EQUALS
   * alone does not match !=.
   */
  int NOT_EQUALS = 75;
  int LESS = 76;
  int GREATER = 77;
  int LESS_EQUALS = 78;
  int GREATER_EQUALS = 79;
  int DOT = 80;
  int AT = 81;
  int COLON = 82;
  int PLUS = 83;
  int MINUS = 84;
  int CONCAT = 85;
  int SLASH = 86;
  int BANG_EQUALS = 87;

  /** The only lexical state. */
  int DEFAULT = 0;

  /**
   * Indexed by kind, so the array holds 88 entries for kinds 0 to 87. Fixed-text kinds show their
   * text in quotes: for example, tokenImage[SELECT] is tokenImage[49], which is SELECT with the
   * quote characters around it. Kinds matched by a pattern show their name in angle brackets. A
   * new kind needs its entry at the same index here.
   */
  String[] tokenImage = {
    "<EOF>",
    "\" \"",
    "\"\\t\"",
    "\"\\n\"",
    "\"\\r\"",
    "\"ALL\"",
    "\"AND\"",
    "\"ANY\"",
    "\"AS\"",
    "\"ASC\"",
    "\"BETWEEN\"",
    "\"BY\"",
    "\"COLLATE\"",
    "\"CROSS\"",
    "\"DATE\"",
    "\"DAY\"",
    "\"DEFAULT\"",
    "\"DESC\"",
    "\"DISTINCT\"",
    "\"ESCAPE\"",
    "\"EXISTS\"",
    "\"FALSE\"",
    "\"FROM\"",
    "\"FULL\"",
    "\"GROUP\"",
    "\"HAVING\"",
    "\"HOUR\"",
    "\"IN\"",
    "\"INNER\"",
    "\"INTERVAL\"",
    "\"IS\"",
    "\"JOIN\"",
    "\"LEFT\"",
    "\"LIKE\"",
    "\"MATCH\"",
    "\"MINUTE\"",
    "\"MODULE\"",
    "\"MONTH\"",
    "\"NATURAL\"",
    "\"NOT\"",
    "\"NULL\"",
    "\"ON\"",
    "\"OR\"",
    "\"ORDER\"",
    "\"OUTER\"",
    "\"OVERLAPS\"",
    "\"PARTIAL\"",
    "\"RIGHT\"",
    "\"SECOND\"",
    "\"SELECT\"",
    "\"SOME\"",
    "\"TIME\"",
    "\"TIMESTAMP\"",
    "\"TO\"",
    "\"TRUE\"",
    "\"UNION\"",
    "\"UNIQUE\"",
    "\"UNKNOWN\"",
    "\"USING\"",
    "\"WHERE\"",
    "\"YEAR\"",
    "<UNSIGNED_NUMERIC_LITERAL>",
    "<EXPONENT>",
    "<CHARACTER_STRING_LITERAL>",
    "<INTERVAL_LITERAL>",
    "<LETTER>",
    "<DIGIT>",
    "<SPECIAL_CHAR>",
    "\"*\"",
    "<IDENTIFIER>",
    "\",\"",
    "\".*\"",
    "\"(\"",
    "\")\"",
    "\"=\"",
    "\"<>\"",
    "\"<\"",
    "\">\"",
    "\"<=\"",
    "\">=\"",
    "\".\"",
    "\"@\"",
    "\":\"",
    "\"+\"",
    "\"-\"",
    "\"||\"",
    "\"/\"",
    "\"!=\""
  };
}
