package jet.textobj;

import java.io.CharConversionException;
import java.io.DataInput;
import java.io.EOFException;
import java.io.IOException;
import java.io.StreamCorruptedException;

import jet.util.CharBuf;

/**
 * <br><b>Description: </b><br> 
 * The ByteFromCharBufStream class is used to read binary data encoded as hex chars from a CharBuf.
 * <br> 
 * <br> 
 */
public class ByteFromCharBufStream implements DataInput {
	
	/**
	 * Each byte is two hex chars, high digit first, read from the start of the main buffer.
	 */
	char[] buf;
	int position;
	
	/**
	 * constructor for CharBuf
	 * @param buffer CharBuf
	 */
	public ByteFromCharBufStream(CharBuf buffer) {
		buf = buffer.getMainBuf();
		position = 0;
	}
	
	/**
	 * Move the current position to the next.
	 * @return a next char
	 * @throws IOException
	 */
	private final char nextChar() throws IOException {
		// Running out of chars, even after the first digit of a byte, throws EOFException.
		if (position >= buf.length)
			throw new EOFException();
		return buf[position++];
	}
	
	/**
	 * Turn a hexchar to integer.
	 * @param c The hexchar.
	 * @return the hex value of hexchar.
	 */
	private final int hexValue(char c) throws CharConversionException {
		if ('0' <= c && c <= '9')
			return c - '0';
		if ('a' <= c && c <= 'f')
			return c - 'a' + 0xa;
		if ('A' <= c && c <= 'F')
			return c - 'A' + 0xa;
		// Any char outside 0-9, a-f, A-F stops reading. The char has already been consumed.
		throw new CharConversionException();
	}
	
	public void readFully(byte b[]) throws IOException {
		readFully(b, 0, b.length);
	}
	
	public void readFully(byte b[], int off, int len) throws IOException {
		int stop = off + len;
		for (int i = off; i < stop; i++)
			b[i] = (byte)readUnsignedByte();
	}
	
	public int skipBytes(int n) throws IOException {
		if (n < 0)
			throw new IOException();
		for (int i = 0; i < n; i++)
			readUnsignedByte();
		// Always returns n, or throws partway if the chars run out.
		return n;
	}
	
	public boolean readBoolean() throws IOException {
		return (readUnsignedByte() != 0);
	}
	
	public byte readByte() throws IOException {
		return (byte)readUnsignedByte();
	}
	
	public int readUnsignedByte() throws IOException {
		// The left call runs first, so it gives the high digit. For example "3f" gives 3 * 16 + 15
		// = 63.
		return hexValue(nextChar()) * 0x10 + hexValue(nextChar());
	}
	
	public short readShort() throws IOException {
		return (short)readUnsignedShort();
	}
	
	public int readUnsignedShort() throws IOException {
		int value = 0;
		for (int i = 0; i < 2; i++)
			value += readUnsignedByte() << (i * 8);
		return value;
	}
	
	public char readChar() throws IOException {
		return (char)readUnsignedByte();
	}
	
	public int readInt() throws IOException {
		int value = 0;
		for (int i = 0; i < 4; i++)
			value += readUnsignedByte() << (i * 8);
		// Little-endian over four bytes. A top byte of 0x80 or more gives a negative int.
		return value;
	}
	
	public long readLong() throws IOException {
		long value = 0;
		for (int i = 0; i < 8; i++)
			value += ((long)readUnsignedByte()) << (i * 8);
		return value;
	}
	
	public float readFloat() throws IOException {
		// Floats, doubles, lines and UTF strings cannot be read from this stream.
		throw new StreamCorruptedException();
	}
	
	public double readDouble() throws IOException {
		throw new IOException();
	}
	
	public String readLine() throws IOException {
		throw new IOException();
	}
	
	public String readUTF() throws IOException {
		throw new IOException();
	}
	
}
