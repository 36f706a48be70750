/*
 * Exposes a bounded window of a random access file as an InputStream. reset sets how many bytes
 * may be read from wherever the file pointer stands, and reads return -1 once that many have been
 * taken. The stream never seeks, so the caller positions the file before each reset; the count is
 * kept as a long.
 */
package jet.ie.io;

import java.io.IOException;
import java.io.InputStream;

import jet.util.RAFile;

/**
 * Reads a random access file block by block from its current position: reset(n) opens the next
 * block of n bytes, and reads end (-1) at its end. Positions are longs, so files may pass 2 GB.
 */
public class FileBlockInputStream extends InputStream
{
	private final RAFile file;
	private long remaining;

	public FileBlockInputStream(RAFile file)
	{
		this.file = file;
	}

	/** The next block: the len bytes from the current position of the file. */
	public void reset(int len)
	{
		// Only sets the count: bytes left over from the previous block are dropped from the count,
		// not skipped in the file.
		remaining = len;
	}

	public int read() throws IOException
	{
		if( remaining <= 0 )
			return -1;
		int b = file.read();
		// A negative result means the file has ended, and it does not use up any of the block.
		if( b >= 0 )
			remaining--;
		return b;
	}

	/** Fills b as far as the block reaches; gives the count read, or -1 at the block's end. */
	public int read(byte[] b, int off, int len) throws IOException
	{
		if( remaining <= 0 )
			return -1;
		// Never asks for more than the block holds: with 10 bytes left and len 4096, want is 10.
		int want = (int) Math.min( len, remaining );
		int done = 0;
		while( done < want )
		{
			// Loops because one file read may return fewer bytes than asked, and stops early at
			// the end of the file.
			int n = file.read( b, off + done, want - done );
			if( n < 0 )
				break;
			done += n;
		}
		remaining -= done;
		return done == 0 ? -1 : done;
	}

	public int available()
	{
		// Clamped because remaining is a long and available returns an int.
		return (int) Math.min( Integer.MAX_VALUE, remaining );
	}
}
