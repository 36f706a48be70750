/*
 * Holds the whole search condition in memory, with a line and column for every position, and
 * serves its characters to the token manager. ReInit reads the source to its end up front, so
 * later reads never touch the stream again. pos is the read position and tokenBegin the mark set
 * by BeginToken. pos may pass len by one after a failed read, which every accessor allows for.
 */
package jet.dataengine8.core.queryengine.sqltoolkit;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * The characters of a search condition, read once from a stream or reader, with the line and
 * column of each. The token manager reads ahead with readChar, steps back with backup and takes
 * the text of a token from BeginToken on with GetImage.
 */
public class SimpleCharStream {

    private char[] buf = new char[0];
    /**
     * lines and columns get one slot more than buf, so the position just past the last character,
     * used by the EOF token, has a place too.
     */
    private int[] lines = new int[0];
    private int[] columns = new int[0];
    private int len;
    private int pos;
    private int tokenBegin;

    public SimpleCharStream(InputStream stream, int startLine, int startColumn) {
        ReInit(stream, startLine, startColumn);
    }

    public SimpleCharStream(Reader stream, int startLine, int startColumn) {
        ReInit(stream, startLine, startColumn);
    }

    public void ReInit(InputStream stream, int startLine, int startColumn) {
        // InputStreamReader decodes with the platform's default charset.
        ReInit(new InputStreamReader(stream), startLine, startColumn);
    }

    public void ReInit(Reader stream, int startLine, int startColumn) {
        StringBuilder sb = new StringBuilder();
        char[] chunk = new char[1024];
        try {
            for (int n; (n = stream.read(chunk)) > 0;) {
                sb.append(chunk, 0, n);
            }
        } catch (IOException e) {
            // Any IOException while reading becomes a TokenMgrError, so the stream constructors
            // throw no checked exception.
            throw new TokenMgrError("Cannot read the search condition: " + e.getMessage());
        }
        len = sb.length();
        buf = new char[len];
        sb.getChars(0, len, buf, 0);
        lines = new int[len + 1];
        columns = new int[len + 1];
        int line = startLine, col = startColumn;
        for (int i = 0; i <= len; i++) {
            lines[i] = line;
            columns[i] = col;
            // "\r\n" counts as one line break, because '\r' breaks a line only when no '\n'
            // follows. Starting from 1:1, in "a\r\nb" 'a' is at 1:1, '\r' at 1:2, '\n' at 1:3 and
            // 'b' at 2:1.
            if (i < len && (buf[i] == '\n' || (buf[i] == '\r' && (i + 1 == len || buf[i + 1] != '\n')))) {
                line++;
                col = 1;
            } else {
                col++;
            }
        }
        pos = 0;
        tokenBegin = 0;
    }

    /** Marks the start of a token and returns its first character. */
    public char BeginToken() throws IOException {
        tokenBegin = pos;
        return readChar();
    }

    /** Returns the next character; an IOException marks the end of the input. */
    public char readChar() throws IOException {
        if (pos >= len) {
            // pos still moves past the end, so the caller's backup(1) after this failure lands
            // back on len.
            pos++;
            throw new IOException("end of input");
        }
        return buf[pos++];
    }

    /** Steps back over the last amount characters read. */
    public void backup(int amount) {
        pos -= amount;
    }

    public boolean atEnd() {
        return pos >= len;
    }

    public String GetImage() {
        // pos can be len + 1 after a failed read, so it is clamped to len.
        return new String(buf, tokenBegin, Math.min(pos, len) - tokenBegin);
    }

    public int getBeginLine() {
        return lines[Math.min(tokenBegin, len)];
    }

    public int getBeginColumn() {
        return columns[Math.min(tokenBegin, len)];
    }

    public int getEndLine() {
        // The end is the last character read, at pos - 1; with nothing read yet, the max keeps the
        // index at 0.
        return lines[Math.max(Math.min(pos, len) - 1, 0)];
    }

    public int getEndColumn() {
        return columns[Math.max(Math.min(pos, len) - 1, 0)];
    }
}
