/*
 * Presents a random access file as an OutputStream that writes at the file pointer. It also
 * exposes the pointer and seek, so a writer can leave room, write on, and then return to fill in
 * an offset.
 */
package jet.ie.io;

import java.io.IOException;
import java.io.OutputStream;

import jet.util.RAFile;

/**
 * Writes to a random access file at its current position, so a writer can go back (seek) and
 * patch what it left room for; files may pass 2 GB.
 */
public class FileBlockOutputStream extends OutputStream
{
	private final RAFile file;

	public FileBlockOutputStream(RAFile file)
	{
		this.file = file;
	}

	public void write(int b) throws IOException
	{
		file.write( b );
	}

	public void write(byte[] b, int off, int len) throws IOException
	{
		file.write( b, off, len );
	}

	/** Where the next byte goes. */
	public long getPosition() throws IOException
	{
		return file.getFilePointer();
	}

	public void seek(long pos) throws IOException
	{
		file.seek( pos );
	}

	public void close() throws IOException
	{
		// Closes the underlying file, so nothing else can use it afterwards.
		file.close();
	}
}
