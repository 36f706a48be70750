/*
 * Reads characters one at a time from a Reader and keeps them in a growing buffer, with the line
 * and column each was read at. The token manager calls BeginToken to start a token, readChar to
 * extend it and backup to return characters it read too far. It then calls GetImage and the begin
 * and end getters to build the Token. Backed-up characters are replayed from the buffer before any
 * new input is read. Characters before the current token are shifted out once more than 1024 of
 * them have piled up.
 */
package toolkit.db.query.parser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * The character source of QueryParserTokenManager. It keeps the characters of the token being
 * read, with the line and column of each, so the token manager can back up over characters it read
 * ahead and take the token's image. Lines and columns are 1-based; a tab widens the column to the
 * next multiple of 8.
 */
public class SimpleCharStream {

  public static final boolean staticFlag = false;

  private Reader inputStream;
  /** Characters read and not yet dropped, with the line and column of each. */
  private char[] buffer;
  private int[] bufline;
  private int[] bufcolumn;
  /** Number of characters held in buffer. */
  private int count;
  /** Index of the character last returned, and of the first character of the current token. */
  private int bufpos;
  private int tokenBegin;
  /** Characters backed up over, to be returned again before new ones are read. */
  private int inBuf;

  /**
   * These are the line and column of the last character taken from the Reader. A line break is
   * counted only when the character after it arrives, through the two flags below.
   */
  private int line;
  private int column;
  private boolean prevCharIsCR;
  private boolean prevCharIsLF;
  protected int tabSize = 8;

  public SimpleCharStream(Reader dstream, int startline, int startcolumn) {
    ReInit(dstream, startline, startcolumn);
  }

  public SimpleCharStream(Reader dstream) {
    this(dstream, 1, 1);
  }

  public SimpleCharStream(InputStream dstream, int startline, int startcolumn) {
    this(new InputStreamReader(dstream), startline, startcolumn);
  }

  public SimpleCharStream(InputStream dstream) {
    this(dstream, 1, 1);
  }

  public void ReInit(Reader dstream, int startline, int startcolumn) {
    inputStream = dstream;
    line = startline;
    // One less than the first column, because updateLineColumn adds one before it stores the
    // position of the first character.
    column = startcolumn - 1;
    prevCharIsCR = prevCharIsLF = false;
    buffer = new char[256];
    bufline = new int[256];
    bufcolumn = new int[256];
    count = 0;
    // -1 means nothing has been read yet. In that case the end getters fall back to line and
    // column.
    bufpos = -1;
    tokenBegin = 0;
    inBuf = 0;
  }

  public void ReInit(InputStream dstream, int startline, int startcolumn) {
    ReInit(new InputStreamReader(dstream), startline, startcolumn);
  }

  /** Starts a new token with the next character and returns that character. */
  public char BeginToken() throws IOException {
    // While the first read of a token is in progress, tokenBegin is -1. This makes dropBeforeToken
    // keep the data from bufpos onward, and it lets readChar set tokenBegin to the last character
    // if the input ends here.
    tokenBegin = -1;
    char c = readChar();
    tokenBegin = bufpos;
    return c;
  }

  /**
   * Returns the next character, a backed-up one first. At end of input throws IOException and
   * stays where it is.
   */
  public char readChar() throws IOException {
    // Replayed characters keep the line and column recorded when they were first read, so position
    // tracking is not run twice.
    if (inBuf > 0) {
      inBuf--;
      return buffer[++bufpos];
    }
    int c = inputStream.read();
    if (c == -1) {
      if (tokenBegin == -1) tokenBegin = bufpos;
      throw new IOException();
    }
    // The shift happens before the new character is stored, so count and bufpos are already
    // adjusted when it is appended.
    dropBeforeToken();
    if (count == buffer.length) grow();
    buffer[count] = (char) c;
    updateLineColumn((char) c);
    bufline[count] = line;
    bufcolumn[count] = column;
    bufpos = count++;
    return (char) c;
  }

  /** Frees the characters before the current token once nothing can back up over them. */
  private void dropBeforeToken() {
    // Example: with tokenBegin 1030 and count 1040, the last 10 entries move to the front, count
    // becomes 10, and bufpos and tokenBegin drop by 1030. Below 1025 nothing moves, and the buffer
    // grows instead.
    int keep = tokenBegin < 0 ? bufpos : tokenBegin;
    if (keep > 1024) {
      int n = count - keep;
      System.arraycopy(buffer, keep, buffer, 0, n);
      System.arraycopy(bufline, keep, bufline, 0, n);
      System.arraycopy(bufcolumn, keep, bufcolumn, 0, n);
      count = n;
      bufpos -= keep;
      if (tokenBegin >= 0) tokenBegin -= keep;
    }
  }

  private void grow() {
    // Doubles all three arrays together (for example from 256 to 512) and copies the first count
    // entries, so every index stays valid.
    int size = buffer.length * 2;
    char[] b = new char[size];
    int[] l = new int[size];
    int[] c = new int[size];
    System.arraycopy(buffer, 0, b, 0, count);
    System.arraycopy(bufline, 0, l, 0, count);
    System.arraycopy(bufcolumn, 0, c, 0, count);
    buffer = b;
    bufline = l;
    bufcolumn = c;
  }

  private void updateLineColumn(char c) {
    column++;
    if (prevCharIsLF) {
      prevCharIsLF = false;
      // Adds one to line and sets column to 1 in a single step.
      line += (column = 1);
    } else if (prevCharIsCR) {
      prevCharIsCR = false;
      if (c == '\n') {
        prevCharIsLF = true;
      } else {
        line += (column = 1);
      }
    }
    switch (c) {
      case '\r':
        prevCharIsCR = true;
        break;
      case '\n':
        prevCharIsLF = true;
        break;
      case '\t':
        // Undoes the increment, then moves to the next multiple of tabSize. A tab read when column
        // was 2 gives 2 + (8 - 2) = 8, and a tab read at column 8 gives 16.
        column--;
        column += (tabSize - (column % tabSize));
        break;
      default:
        break;
    }
  }

  /** Steps back amount characters; they are returned again by the next reads. */
  public void backup(int amount) {
    // There is no range check. amount must not exceed the characters held before bufpos, or later
    // reads index before the start of the buffer.
    inBuf += amount;
    bufpos -= amount;
  }

  /** Text of the current token, from its first character to the one last read. */
  public String GetImage() {
    // This is true only after backing up over every character of the token.
    if (bufpos < tokenBegin) return "";
    return new String(buffer, tokenBegin, bufpos - tokenBegin + 1);
  }

  /** The last len characters read, ending with the current one. */
  public char[] GetSuffix(int len) {
    char[] ret = new char[len];
    // len must be at most bufpos + 1, the number of characters still held up to the current one.
    System.arraycopy(buffer, bufpos - len + 1, ret, 0, len);
    return ret;
  }

  public int getBeginLine() {
    // tokenBegin is negative only inside the read that BeginToken makes, when no stored position
    // exists yet for the token.
    return tokenBegin < 0 ? line : bufline[tokenBegin];
  }

  public int getBeginColumn() {
    return tokenBegin < 0 ? column : bufcolumn[tokenBegin];
  }

  public int getEndLine() {
    return bufpos < 0 ? line : bufline[bufpos];
  }

  public int getEndColumn() {
    return bufpos < 0 ? column : bufcolumn[bufpos];
  }

  public int getLine() {
    return getEndLine();
  }

  public int getColumn() {
    return getEndColumn();
  }

  /**
   * Releases the arrays. After this, GetImage, a replayed read or a position getter that indexes
   * the arrays fails with a NullPointerException.
   */
  public void Done() {
    buffer = null;
    bufline = null;
    bufcolumn = null;
  }
}
