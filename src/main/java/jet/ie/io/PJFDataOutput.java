/*
 * DataOutputStream that reports where the next object will land and, over a file stream, can move
 * there. getPosition and seek are the pair a writer uses to reserve a slot, write what follows,
 * seek back to patch the slot, and seek forward again.
 */
package jet.ie.io;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import jet.util.VersionControlable;

/**
 * Writes the binary form of report results in the current format (version 0); getPosition gives
 * where the next object starts. Over a FileBlockOutputStream that is the position in the file,
 * and seek moves it (to patch an offset written before); over any other stream it is the number
 * of bytes written so far.
 */
public class PJFDataOutput extends DataOutputStream implements VersionControlable
{
	public PJFDataOutput(OutputStream out)
	{
		super(out);
	}

	public long getPosition()
	{
		if( out instanceof FileBlockOutputStream )
		{
			try
			{
				// Flushes before asking the file for its pointer; an IOException is wrapped as
				// unchecked because getPosition declares none.
				flush();
				return ((FileBlockOutputStream) out).getPosition();
			}
			catch( IOException e )
			{
				throw new java.io.UncheckedIOException( e );
			}
		}
		// Over any other stream this is the count of bytes written, which DataOutputStream keeps
		// in an int that stops at Integer.MAX_VALUE, so past that point it no longer grows.
		return size();
	}

	/** Moves the file position; only over a FileBlockOutputStream. */
	public void seek(long pos) throws IOException
	{
		if( !(out instanceof FileBlockOutputStream) )
			throw new IOException( "stream is not seekable" );
		// Flushed before the move so that bytes already written land at the old position.
		flush();
		((FileBlockOutputStream) out).seek( pos );
	}

	public int getVersion()
	{
		// Always 0, the current format.
		return 0;
	}
}
