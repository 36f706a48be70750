/*
 * Turns a CharStream into tokens one call at a time. getNextToken marks a token start, skips
 * comments and hands the first character to scan, which picks a reader by that character. Readers
 * look ahead with next, peekChar and follows, and undo reads with back, so the stream ends just
 * after the token. At end of input next returns character 0 and sets atEnd, which tells back not
 * to step over a read that took nothing. Readers that trim the image leave it in numberImage or
 * identImage for scan.
 */
package com.mirevo.css.parser;

import java.io.IOException;

/**
 * Cuts the characters of a CharStream into the tokens of SACParserConstants. Comments are
 * skipped; whitespace runs are kind S. Strings and URLs give their text without quotes or
 * "url(...)"; lengths, angles, times, frequencies and percentages give their number without the
 * unit, which the kind names; function tokens keep their opening parenthesis. Keywords and
 * units are matched ignoring case.
 */
public class SACParserTokenManager implements SACParserConstants {

    /**
     * Paired with UNIT_KINDS by index; a unit that matches none of these, ignoring case, makes the
     * token DIMEN.
     */
    private static final String[] UNITS = {
        "em", "ex", "px", "cm", "mm", "in", "pt", "pc", "deg", "rad", "grad", "ms", "s", "hz", "khz",
    };
    private static final int[] UNIT_KINDS = {
        EMS, EXS, LENGTH_PX, LENGTH_CM, LENGTH_MM, LENGTH_IN, LENGTH_PT, LENGTH_PC, ANGLE_DEG,
        ANGLE_RAD, ANGLE_GRAD, TIME_MS, TIME_S, FREQ_HZ, FREQ_KHZ,
    };

    private CharStream input;

    public SACParserTokenManager(CharStream stream) {
        input = stream;
    }

    public void ReInit(CharStream stream) {
        input = stream;
    }

    public Token getNextToken() {
        while (true) {
            // Cleared for each token so that an end flag left by an earlier token cannot shorten a
            // later back.
            atEnd = false;
            char c;
            try {
                c = input.BeginToken();
            } catch (IOException e) {
                Token t = new Token();
                t.kind = EOF;
                t.image = "";
                // The EOF token begins and ends at the position of the last character read.
                t.beginLine = t.endLine = input.getEndLine();
                t.beginColumn = t.endColumn = input.getEndColumn();
                return t;
            }
            if (c == '/' && peek('*')) {
                skipComment();
                continue;
            }
            return scan(c);
        }
    }

    private Token scan(char c) {
        int kind;
        String image = null;
        if (isSpace(c)) {
            // At end of input the failed read set atEnd, so back(1) steps over nothing and the run
            // ends at its last space.
            while (isSpace(next())) {
                // whitespace run
            }
            back(1);
            kind = S;
        } else if (c == '"' || c == '\'') {
            String text = readString(c);
            // An unclosed string leaves only the quote read, so the token is UNKNOWN with the
            // quote as its image, and scanning resumes after it.
            if (text == null) {
                kind = UNKNOWN;
            } else {
                kind = STRING;
                image = text;
            }
        } else if (c == '#') {
            // The image keeps the '#', so "#fff" gives HASH "#fff"; a '#' with no name character
            // after it is UNKNOWN.
            kind = readName() > 0 ? HASH : UNKNOWN;
        } else if (c == '@') {
            if (readName() > 0) {
                image = input.GetImage();
                // Matched without the '@' and ignoring case: "@MEDIA" gives MEDIA_SYM while its
                // image stays "@MEDIA", and names not listed give ATKEYWORD.
                kind = atKind(image.substring(1).toLowerCase());
            } else {
                kind = UNKNOWN;
            }
        } else if (isDigit(c) || (c == '.' && isDigit(peekChar()))) {
            kind = readNumber(c);
            image = numberImage;
        } else if ((c == 'u' || c == 'U') && peekChar() == '+' && readRange()) {
            kind = UNICODERANGE;
        } else if (isNameStart(c)) {
            kind = readIdentifier();
            image = identImage;
        } else if (c == '!') {
            kind = readImportant() ? IMPORTANT_SYM : UNKNOWN;
        } else if (c == '<' && follows("!--")) {
            kind = CDO;
        } else if (c == '-' && follows("->")) {
            kind = CDC;
        } else if (c == '~' && follows("=")) {
            kind = INCLUDES;
        } else if (c == '|' && follows("=")) {
            kind = DASHMATCH;
        } else {
            kind = single(c);
        }
        Token t = new Token();
        t.kind = kind;
        // Readers that trim the text set image; all other tokens use the whole text read since the
        // token began.
        t.image = (image != null) ? image : input.GetImage();
        t.beginLine = input.getBeginLine();
        t.beginColumn = input.getBeginColumn();
        t.endLine = input.getEndLine();
        t.endColumn = input.getEndColumn();
        return t;
    }

    private int single(char c) {
        switch (c) {
        case '{': return LBRACE;
        case '}': return RBRACE;
        case ',': return COMMA;
        case '.': return DOT;
        case ';': return SEMICOLON;
        case ':': return COLON;
        case '*': return ASTERISK;
        case '/': return SLASH;
        case '+': return PLUS;
        case '-': return MINUS;
        case '=': return EQUALS;
        case '>': return GT;
        case '[': return LSQUARE;
        case ']': return RSQUARE;
        case ')': return RROUND;
        case '(': return LROUND;
        default: return UNKNOWN;
        }
    }

    private int atKind(String name) {
        if (name.equals("import")) return IMPORT_SYM;
        if (name.equals("page")) return PAGE_SYM;
        if (name.equals("media")) return MEDIA_SYM;
        if (name.equals("font-face")) return FONT_FACE_SYM;
        if (name.equals("charset")) return CHARSET_SYM;
        return ATKEYWORD;
    }

    private String numberImage;

    /**
     * Reads digits with at most one decimal point, then a unit, a '%' or nothing.
     */
    private int readNumber(char first) {
        boolean dot = first == '.';
        int length = 1;
        while (true) {
            char c = next();
            if (isDigit(c)) {
                length++;
            } else if (c == '.' && !dot && isDigit(peekChar())) {
                dot = true;
                length++;
            } else {
                back(1);
                break;
            }
        }
        String number = input.GetImage();
        numberImage = number;
        char c = next();
        if (c == '%') {
            return PERCENTAGE;
        }
        back(1);
        if (!isNameStart(c)) {
            return NUMBER;
        }
        next();
        readNameChars();
        // "12.5PX" gives the unit "PX", matched ignoring case to LENGTH_PX with image "12.5";
        // "1e3" gives the unit "e3", which matches nothing.
        String unit = input.GetImage().substring(number.length());
        for (int i = 0; i < UNITS.length; i++) {
            if (UNITS[i].equalsIgnoreCase(unit)) {
                return UNIT_KINDS[i];
            }
        }
        // DIMEN keeps the full text, number and unit, as its image.
        numberImage = null;
        return DIMEN;
    }

    private String identImage;

    private int readIdentifier() {
        readNameChars();
        identImage = null;
        String name = input.GetImage();
        // When url( contents do not fit a URL, the token is FUNCTION with image "url(", and the
        // contents are scanned as later tokens.
        if (peekChar() == '(') {
            next();
            if (name.equalsIgnoreCase("url")) {
                String url = readUrl();
                if (url != null) {
                    identImage = url;
                    return URL;
                }
                return FUNCTION;
            }
            // Any other name directly followed by '(' is a function token, and the name "inherit"
            // is matched ignoring case.
            return name.equalsIgnoreCase("rgb") ? RGB : FUNCTION;
        }
        return name.equalsIgnoreCase("inherit") ? INHERIT : IDENT;
    }

    /**
     * After "url(": optional spaces, a quoted string or bare text, optional spaces and ')'. On any
     * other shape the stream is left just after "url(".
     */
    private String readUrl() {
        // Counts every character read, so back(read) returns the stream to just after "url(": url(
        // "a b" ) gives "a b", while url(a b) fails at the second word.
        int read = 0;
        char c = next();
        read++;
        while (isSpace(c)) {
            c = next();
            read++;
        }
        StringBuffer text = new StringBuffer();
        if (c == '"' || c == '\'') {
            char quote = c;
            while (true) {
                c = next();
                read++;
                if (c == quote) break;
                if (c == 0 || c == '\n') {
                    back(read);
                    return null;
                }
                text.append(c);
            }
            c = next();
            read++;
        } else {
            while (c != ')' && !isSpace(c) && c != 0) {
                text.append(c);
                c = next();
                read++;
            }
        }
        while (isSpace(c)) {
            c = next();
            read++;
        }
        if (c != ')') {
            back(read);
            return null;
        }
        return text.toString();
    }

    /**
     * Reads to the closing quote; escapes are kept as written. Returns null when the line or input
     * ends first, leaving only the quote read.
     */
    private String readString(char quote) {
        StringBuffer text = new StringBuffer();
        int read = 0;
        while (true) {
            char c = next();
            read++;
            if (c == quote) {
                return text.toString();
            }
            if (c == 0 || c == '\n' || c == '\r' || c == '\f') {
                back(read);
                return null;
            }
            // A backslash and the character after it are copied together, so an escaped quote does
            // not end the string: 'a\'b' gives a\'b.
            if (c == '\\') {
                char e = next();
                read++;
                if (e == 0) {
                    back(read);
                    return null;
                }
                text.append(c).append(e);
                continue;
            }
            text.append(c);
        }
    }

    /**
     * Accepts '!', optional whitespace and "important" in any case, with the whole text, such as
     * "! IMPORTANT", as the image. The next character is read only between letters, so nothing
     * after the word is consumed.
     */
    private boolean readImportant() {
        int read = 0;
        char c = next();
        read++;
        while (isSpace(c)) {
            c = next();
            read++;
        }
        String word = "important";
        for (int i = 0; i < word.length(); i++) {
            if (Character.toLowerCase(c) != word.charAt(i)) {
                back(read);
                return false;
            }
            if (i < word.length() - 1) {
                c = next();
                read++;
            }
        }
        return true;
    }

    private boolean readRange() {
        // Consumes the '+'; up to six hex digits or '?' follow, then optionally '-' and up to six
        // more hex digits, so "U+00A0-00FF" is one token.
        next();
        int count = 0;
        char c = next();
        while ((isHex(c) || c == '?') && count < 6) {
            count++;
            c = next();
        }
        if (count == 0) {
            // Steps back over the '+' and the character that failed, leaving only the 'u' read.
            back(2);
            return false;
        }
        // A '-' not followed by a hex digit is left for the next token.
        if (c == '-' && isHex(peekChar())) {
            count = 0;
            c = next();
            while (isHex(c) && count < 6) {
                count++;
                c = next();
            }
        }
        back(1);
        return true;
    }

    private int readName() {
        int count = 0;
        char c = next();
        while (isNameChar(c)) {
            count++;
            // A backslash takes the next character with it, so an escaped character of any kind
            // stays in the name; the pair counts once.
            if (c == '\\') {
                next();
            }
            c = next();
        }
        back(1);
        return count;
    }

    private void readNameChars() {
        readName();
    }

    private void skipComment() {
        next();
        char previous = 0;
        while (true) {
            char c = next();
            if (c == 0 || (previous == '*' && c == '/')) {
                return;
            }
            previous = c;
        }
    }

    private boolean follows(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (next() != text.charAt(i)) {
                // i + 1 characters were read, the failing one included: "<!-x" backs up three, and
                // '<' becomes UNKNOWN.
                back(i + 1);
                return false;
            }
        }
        return true;
    }

    private boolean peek(char expected) {
        return peekChar() == expected;
    }

    private char peekChar() {
        char c = next();
        back(1);
        return c;
    }

    private boolean atEnd = false;

    /**
     * Returns 0 at the end of the input; back counts that read too.
     */
    private char next() {
        try {
            return input.readChar();
        } catch (IOException e) {
            atEnd = true;
            return 0;
        }
    }

    private void back(int amount) {
        // A read that hit the end consumed no character, so it is not stepped back over.
        if (atEnd) {
            atEnd = false;
            amount--;
        }
        if (amount > 0) {
            input.backup(amount);
        }
    }

    private static boolean isSpace(char c) {
        return c == ' ' || c == '\t' || c == '\r' || c == '\n' || c == '\f';
    }

    private static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }

    private static boolean isHex(char c) {
        return isDigit(c) || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
    }

    private static boolean isNameStart(char c) {
        // Digits and '-' may continue a name but not start one, so "-foo-bar" scans as MINUS then
        // IDENT "foo-bar".
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c == '_' || c == '\\' || c > 127;
    }

    private static boolean isNameChar(char c) {
        return isNameStart(c) || isDigit(c) || c == '-';
    }
}
