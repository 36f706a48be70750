/*
 * DataInputStream that carries the format version of the data it reads, for readers to consult;
 * the version starts at 0 and changes only through setVersion.
 */
package jet.ie.io;

import java.io.DataInputStream;
import java.io.InputStream;

import jet.util.VersionControlable;

/**
 * Reads the binary form of report results, knowing the version of the stream it reads (0, the
 * default, stands for the current format).
 */
public class PJFDataInput extends DataInputStream implements VersionControlable
{
	private int version;

	public PJFDataInput(InputStream in)
	{
		super(in);
	}

	public int getVersion()
	{
		return version;
	}

	public void setVersion(int version)
	{
		this.version = version;
	}
}
