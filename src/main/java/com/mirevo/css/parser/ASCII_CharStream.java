/*
 * Reads characters from a Reader into a buffer that also records each character's line and column,
 * so the token manager can step back with backup and re-read from the buffer. BeginToken marks
 * where a token starts, and older characters are dropped when the buffer fills. CR, LF and CR LF
 * each end one line.
 */
package com.mirevo.css.parser;

import java.io.IOException;
import java.io.Reader;

/**
 * CharStream over a Reader. The whole token being read stays in the buffer, so backup can step
 * back to its first character.
 */
public class ASCII_CharStream implements CharStream {

    private final Reader input;
    private char[] buffer = new char[256];
    private int[] lines = new int[256];
    private int[] columns = new int[256];
    private int length = 0;
    /**
     * pos is the index of the last character handed out; after a backup it sits below length - 1.
     */
    private int pos = -1;
    private int tokenBegin = 0;
    private int line;
    private int column;
    private boolean afterCR = false;
    private boolean afterLF = false;

    public ASCII_CharStream(Reader input, int startLine, int startColumn) {
        this.input = input;
        this.line = startLine;
        // Set one less than the start column because readChar adds one before storing, so the
        // first character gets startColumn.
        this.column = startColumn - 1;
    }

    public char readChar() throws IOException {
        if (pos + 1 < length) {
            pos++;
            return buffer[pos];
        }
        int c = input.read();
        if (c == -1) {
            throw new IOException("end of input");
        }
        if (length == buffer.length) {
            // Characters before the current token are dropped before the buffer grows.
            int keep = length - tokenBegin;
            // With 256 slots and a token starting at 200, 56 characters are kept, which is under
            // half, so they shift to the front and pos drops by 200. A token of 128 or more
            // characters doubles the arrays instead.
            if (keep < buffer.length / 2) {
                System.arraycopy(buffer, tokenBegin, buffer, 0, keep);
                System.arraycopy(lines, tokenBegin, lines, 0, keep);
                System.arraycopy(columns, tokenBegin, columns, 0, keep);
            } else {
                char[] nb = new char[buffer.length * 2];
                int[] nl = new int[buffer.length * 2];
                int[] nc = new int[buffer.length * 2];
                System.arraycopy(buffer, tokenBegin, nb, 0, keep);
                System.arraycopy(lines, tokenBegin, nl, 0, keep);
                System.arraycopy(columns, tokenBegin, nc, 0, keep);
                buffer = nb;
                lines = nl;
                columns = nc;
            }
            pos -= tokenBegin;
            length = keep;
            tokenBegin = 0;
        }
        char ch = (char) c;
        // For "a\r\nb", the LF after the CR starts no line of its own, and b, coming after the LF,
        // gets the next line at column 1.
        if (afterLF || (afterCR && ch != '\n')) {
            line++;
            column = 0;
        }
        afterCR = ch == '\r';
        afterLF = ch == '\n';
        column++;
        buffer[length] = ch;
        lines[length] = line;
        columns[length] = column;
        length++;
        pos++;
        return ch;
    }

    public char BeginToken() throws IOException {
        // Set before reading so that a compaction inside readChar may drop every character before
        // the new one; set again afterwards because compaction moves pos.
        tokenBegin = pos + 1;
        char c = readChar();
        tokenBegin = pos;
        return c;
    }

    public void backup(int amount) {
        // There is no range check, so callers must not step back past the start of the current
        // token.
        pos -= amount;
    }

    public String GetImage() {
        return new String(buffer, tokenBegin, pos - tokenBegin + 1);
    }

    public int getBeginLine() {
        return lines[tokenBegin];
    }

    public int getBeginColumn() {
        return columns[tokenBegin];
    }

    public int getEndLine() {
        return pos >= 0 ? lines[pos] : line;
    }

    public int getEndColumn() {
        return pos >= 0 ? columns[pos] : column;
    }
}
