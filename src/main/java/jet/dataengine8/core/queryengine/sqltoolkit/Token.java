/*
 * A lexical token that carries its kind code, its text, the span it covers and links to the
 * following and special tokens.
 */
package jet.dataengine8.core.queryengine.sqltoolkit;

/**
 * One token of a search condition: its kind (see SQLSearchConditionParserConstants), its text and
 * where it stands. Tokens are chained through next as the parser reads ahead.
 */
public class Token {

    public int kind;

    public int beginLine, beginColumn, endLine, endColumn;

    public String image;

    public Token next;

    public Token specialToken;

    public Token() {
    }

    /**
     * Leaves the position fields and both links at their defaults of zero and null.
     */
    public Token(int kind, String image) {
        this.kind = kind;
        this.image = image;
    }

    /**
     * Printing gives only the text, so a token with no image prints as "null".
     */
    public String toString() {
        return image;
    }
}
