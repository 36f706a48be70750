package jet.ie.io;

import java.io.DataOutputStream;
import java.io.OutputStream;

import jet.util.VersionControlable;

/**
 * Writes the binary form of report results in the current format (version 0); getPosition gives
 * the number of bytes written so far, where the next object starts.
 */
public class PJFDataOutput extends DataOutputStream implements VersionControlable
{
	public PJFDataOutput(OutputStream out)
	{
		super(out);
	}

	public long getPosition()
	{
		return size();
	}

	public int getVersion()
	{
		return 0;
	}
}
