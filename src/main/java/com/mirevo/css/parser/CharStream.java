/*
 * The character source the token manager scans: reads in sequence, a mark at each token start,
 * stepping back, and the text and positions of the current token.
 */
package com.mirevo.css.parser;

import java.io.IOException;

/**
 * The characters SACParserTokenManager reads, with the line and column of each and the means to
 * step back over characters already read.
 */
public interface CharStream {

    /** Returns the next character; throws IOException at the end of the input. */
    char readChar() throws IOException;

    /** Marks the next character as the first of a new token and returns it. */
    char BeginToken() throws IOException;

    /** Steps back over the given number of characters read since BeginToken. */
    void backup(int amount);

    /** The text from BeginToken to the last character read. */
    String GetImage();

    /**
     * The line and column of the token's first character; the end pair gives the last character
     * read.
     */
    int getBeginLine();

    int getBeginColumn();

    int getEndLine();

    int getEndColumn();
}
