/*
 * Turns the characters of a SimpleCharStream into tokens, one per getNextToken call. skipBlanks
 * passes over white space and comments and sets the start mark, then scan reads the rest of the
 * token. Along the way, scan reads ahead with readChar and steps back with backup when a guess
 * fails. The token's image is whatever lies between the start mark and the read position. The only
 * state kept between calls is afterCast, which "::" sets so that the following word becomes a
 * DATA_TYPE.
 */
package jet.dataengine8.core.queryengine.sqltoolkit;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Splits a search condition into the tokens SQLSearchConditionParser reads. Keywords are matched
 * without regard to case; white space and SQL comments are skipped. A name quoted with double
 * quotes, brackets or back quotes is always an identifier and keeps its quotes in its image.
 */
public class SQLSearchConditionParserTokenManager implements SQLSearchConditionParserConstants {

    /**
     * Maps an upper-cased word to its kind; AVG, MAX, MIN and SUM all share SET_FUNCTION, so only
     * the token image tells them apart.
     */
    private static final Map<String, Integer> KEYWORDS = new HashMap<>();

    static {
        String[] sets = { "AVG", "MAX", "MIN", "SUM" };
        for (String s : sets) {
            KEYWORDS.put(s, SET_FUNCTION);
        }
        // DATE, TIME and TIMESTAMP are not listed here; scan handles them, since they become
        // tokens of their own only when a quoted string follows.
        Object[][] words = { { "ALL", ALL }, { "AND", AND }, { "BETWEEN", BETWEEN }, { "COLLATE", COLLATE },
            { "COUNT", COUNT }, { "CONVERT", CONVERT }, { "DISTINCT", DISTINCT }, { "DEFAULT", DEFAULT_ },
            { "ESCAPE", ESCAPE }, { "FALSE", FALSE }, { "FULL", FULL }, { "IN", IN }, { "IS", IS },
            { "LIKE", LIKE }, { "MATCH", MATCH }, { "MODULE", MODULE }, { "NOT", NOT }, { "NULL", NULL },
            { "OR", OR }, { "OVERLAPS", OVERLAPS }, { "SUBSTRING", SUBSTRING }, { "TRIM", TRIM },
            { "TRUE", TRUE }, { "UNKNOWN", UNKNOWN }, { "UNIQUE", UNIQUE }, { "EXISTS", EXISTS },
            { "PARTIAL", PARTIAL }, { "SOME", SOME }, { "ANY", ANY } };
        for (Object[] w : words) {
            KEYWORDS.put((String) w[0], (Integer) w[1]);
        }
    }

    protected SimpleCharStream input_stream;

    /** Set after "::": the next word is a data type name. */
    private boolean afterCast;

    public SQLSearchConditionParserTokenManager(SimpleCharStream stream) {
        input_stream = stream;
    }

    /**
     * Also clears afterCast, so a "::" at the end of a previous input cannot turn the first word
     * of the new one into a DATA_TYPE.
     */
    public void ReInit(SimpleCharStream stream) {
        input_stream = stream;
        afterCast = false;
    }

    public Token getNextToken() {
        char c;
        try {
            // Running out of input while skipping blanks is the normal end: an EOF token with an
            // empty image, placed just past the last character.
            c = skipBlanks();
        } catch (IOException eof) {
            Token t = new Token(EOF, "");
            t.beginLine = t.endLine = input_stream.getBeginLine();
            t.beginColumn = t.endColumn = input_stream.getBeginColumn();
            return t;
        }
        int kind;
        try {
            // A quoted name or string, or an escape, that lacks its closing character reaches the
            // end of input inside scan.
            kind = scan(c);
        } catch (IOException eof) {
            // readChar advances pos even when it fails, so one backup brings pos back to the end
            // of input before the unfinished token's image is passed to the error.
            input_stream.backup(1);
            throw new TokenMgrError(true, input_stream.getBeginLine(), input_stream.getBeginColumn(),
                    input_stream.GetImage(), c);
        }
        // The image runs from the start mark to the current position, so characters that scan
        // stepped back over are not part of it.
        Token t = new Token(kind, input_stream.GetImage());
        t.beginLine = input_stream.getBeginLine();
        t.beginColumn = input_stream.getBeginColumn();
        t.endLine = input_stream.getEndLine();
        t.endColumn = input_stream.getEndColumn();
        return t;
    }

    /** Skips white space and comments and starts the next token, returning its first character. */
    private char skipBlanks() throws IOException {
        while (true) {
            char c = input_stream.BeginToken();
            if (Character.isWhitespace(c)) {
                continue;
            }
            // "--" starts a comment that runs up to and including the next newline, or to the end
            // of input; a single '-' is left for scan as MINUS.
            if (c == '-' && peek() == '-') {
                while (!input_stream.atEnd() && input_stream.readChar() != '\n') {
                }
                continue;
            }
            if (c == '/' && peek() == '*') {
                input_stream.readChar();
                char prev = 0;
                while (true) {
                    char d = input_stream.readChar();
                    if (prev == '*' && d == '/') {
                        break;
                    }
                    prev = d;
                }
                continue;
            }
            // BeginToken at the top of the loop moves the start mark past each skipped blank or
            // comment, so none of them lands in the image.
            return c;
        }
    }

    /** Returns the next character without taking it, or 0 at the end. */
    private char peek() throws IOException {
        // Returning 0 at the end lets callers test the result with isDigit or == without a
        // separate end check.
        if (input_stream.atEnd()) {
            return 0;
        }
        char c = input_stream.readChar();
        input_stream.backup(1);
        return c;
    }

    /**
     * Takes s from the input when the next characters match it, ignoring case; otherwise it steps
     * back over everything it read and takes nothing. s must be in upper case, because only the
     * input side is upper-cased.
     */
    private boolean follows(String s) throws IOException {
        int read = 0;
        boolean ok = true;
        for (int i = 0; i < s.length() && ok; i++) {
            if (input_stream.atEnd()) {
                ok = false;
                break;
            }
            read++;
            ok = Character.toUpperCase(input_stream.readChar()) == s.charAt(i);
        }
        if (!ok) {
            input_stream.backup(read);
        }
        return ok;
    }

    private int scan(char c) throws IOException {
        // afterCast covers only the one token right after "::". It is cleared before anything
        // else, so a token other than a word in that place drops it.
        boolean cast = afterCast;
        afterCast = false;
        switch (c) {
            case '=':
                return EQUAL;
            case '(':
                // Only "(+)" with nothing between its characters is OUTER_JOIN; "( +)" gives
                // LPAREN, then PLUS and RPAREN.
                return follows("+)") ? OUTER_JOIN : LPAREN;
            case ')':
                return RPAREN;
            case ',':
                return COMMA;
            case '@':
                return AT;
            case '*':
                return ASTERISK;
            case '+':
                return PLUS;
            case '-':
                return MINUS;
            case '/':
                return SLASH;
            case '}':
                return RBRACE;
            case '|':
                // A lone '|' or '!' breaks out of the switch, matches none of the tests below and
                // ends in a TokenMgrError.
                if (follows("|")) {
                    return CONCAT;
                }
                break;
            case '!':
                if (follows("=")) {
                    return NOT_EQUAL;
                }
                break;
            case '<':
                // Each failed follows steps back, so both tests start from the same place: "<>"
                // gives NOT_EQUAL, "<=" gives LESS_EQUAL and "< 5" gives LESS.
                return follows(">") ? NOT_EQUAL : follows("=") ? LESS_EQUAL : LESS;
            case '>':
                return follows("=") ? GREATER_EQUAL : GREATER;
            case ':':
                // "::" is a cast and sets afterCast; a single ':' starts a parameter, so ":p"
                // gives PARAM_MARKER and then IDENTIFIER p.
                if (follows(":")) {
                    afterCast = true;
                    return CAST_S;
                }
                return PARAM_MARKER;
            // Single quotes give a string literal; the other three quote forms give identifiers,
            // and a bracketed name ends at ']'.
            case '\'':
                readQuoted('\'');
                return STRING_LITERAL;
            case '"':
                readQuoted('"');
                return IDENTIFIER;
            case '`':
                readQuoted('`');
                return IDENTIFIER;
            case '[':
                readQuoted(']');
                return IDENTIFIER;
            case '{':
                return escape();
            default:
                break;
        }
        // A '.' starts a number only when a digit follows, so ".5" is NUMERIC_LITERAL while
        // "t.col" gives IDENTIFIER, DOT, IDENTIFIER.
        if (Character.isDigit(c) || (c == '.' && Character.isDigit(peek()))) {
            readNumber(c);
            return NUMERIC_LITERAL;
        }
        if (c == '.') {
            return DOT;
        }
        if (isNameStart(c)) {
            // The name runs over letters, digits, '_', '$' and '#', and stops before the first
            // other character or at the end of input.
            while (!input_stream.atEnd()) {
                char d = input_stream.readChar();
                if (!isNamePart(d)) {
                    input_stream.backup(1);
                    break;
                }
            }
            // Right after "::" any word, keywords included, is a data type: x::INT gives
            // IDENTIFIER, CAST_S, DATA_TYPE.
            if (cast) {
                return DATA_TYPE;
            }
            // Locale.ENGLISH keeps keyword matching independent of the default locale's case
            // rules.
            String word = input_stream.GetImage().toUpperCase(Locale.ENGLISH);
            Integer k = KEYWORDS.get(word);
            if (k != null) {
                return k;
            }
            // DATE is an identifier unless a quoted string follows it after optional white space;
            // in that case the whole DATE '...' text is one token.
            if (word.equals("DATE") && typedLiteral()) {
                return DATE_LITERAL;
            }
            if (word.equals("TIME") && typedLiteral()) {
                return TIME_LITERAL;
            }
            if (word.equals("TIMESTAMP") && typedLiteral()) {
                return TIMESTAMP_LITERAL;
            }
            return IDENTIFIER;
        }
        // No other character starts a token.
        throw new TokenMgrError(false, input_stream.getBeginLine(), input_stream.getBeginColumn(), "", c);
    }

    private static boolean isNameStart(char c) {
        return Character.isLetter(c) || c == '_' || c == '$' || c == '#';
    }

    private static boolean isNamePart(char c) {
        return isNameStart(c) || Character.isDigit(c);
    }

    /** Reads up to the closing quote; a doubled closing quote stands for one inside the text. */
    private void readQuoted(char close) throws IOException {
        while (true) {
            // The opening quote has already been read. With close '\'', the text 'it''s' is read
            // past the doubled quote and stops after the final one. Running off the end before a
            // closing quote throws the end-of-input IOException.
            if (input_stream.readChar() == close) {
                // A closing quote as the very last character ends the text.
                if (input_stream.atEnd()) {
                    return;
                }
                if (input_stream.readChar() != close) {
                    // The character after a single closing quote belongs to the next token, so it
                    // is given back.
                    input_stream.backup(1);
                    return;
                }
            }
        }
    }

    /**
     * Reads the rest of a number: digits with at most one '.' and one exponent, whose sign is
     * taken only when a digit follows it. For example, 1.5e-3 is taken whole, while in 1e+x only 1
     * is taken. A '.' after the exponent ends the number, so 1e5.2 gives 1e5 and then .2.
     */
    private void readNumber(char first) throws IOException {
        boolean dot = first == '.';
        boolean exp = false;
        while (!input_stream.atEnd()) {
            char d = input_stream.readChar();
            if (Character.isDigit(d)) {
                continue;
            }
            if (d == '.' && !dot && !exp) {
                dot = true;
                continue;
            }
            if ((d == 'e' || d == 'E') && !exp) {
                char n = peek();
                if (Character.isDigit(n)) {
                    exp = true;
                    continue;
                }
                if ((n == '+' || n == '-')) {
                    input_stream.readChar();
                    if (Character.isDigit(peek())) {
                        exp = true;
                        continue;
                    }
                    // Gives back the sign; the backup below then gives back the 'e' as well.
                    input_stream.backup(1);
                }
            }
            // Any other character ends the number and is given back.
            input_stream.backup(1);
            return;
        }
    }

    /** After DATE, TIME or TIMESTAMP: takes white space and a quoted string when they follow. */
    private boolean typedLiteral() throws IOException {
        // read counts every character taken, including the non-blank one that ended the search, so
        // backup(read) restores the position to just after the word.
        int read = 0;
        while (!input_stream.atEnd()) {
            char d = input_stream.readChar();
            read++;
            // The quoted text is swallowed whole and becomes part of the DATE, TIME or TIMESTAMP
            // token's image.
            if (d == '\'') {
                readQuoted('\'');
                return true;
            }
            if (!Character.isWhitespace(d)) {
                break;
            }
        }
        input_stream.backup(read);
        return false;
    }

    /** "{fn" opens a function escape; "{d '...'}", "{t '...'}" and "{ts '...'}" are whole literals. */
    private int escape() throws IOException {
        // "{fn" counts only when white space or the end follows it, as in {fn f(x)}; the closing
        // '}' comes later as RBRACE.
        if (follows("FN") && (input_stream.atEnd() || Character.isWhitespace(peek()))) {
            return FN_ESCAPE;
        }
        // After "{ts", "{d" or "{t" (in any case), the loop below reads up to the first '}'
        // outside quotes, so the whole escape, such as {d '...'}, becomes one ESCAPE_LITERAL
        // token.
        if (follows("TS") || follows("D") || follows("T")) {
            // A '}' inside the quoted value does not end the escape, because readQuoted takes the
            // quoted text whole. If no '}' comes before the end of input, the read fails there.
            while (true) {
                char d = input_stream.readChar();
                if (d == '\'') {
                    readQuoted('\'');
                } else if (d == '}') {
                    return ESCAPE_LITERAL;
                }
            }
        }
        // No other text after '{' starts a token.
        throw new TokenMgrError(false, input_stream.getBeginLine(), input_stream.getBeginColumn(), "", '{');
    }
}
