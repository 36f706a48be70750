/*
 * Wraps a byte array as a stream, adding nothing to ByteArrayInputStream's reading.
 */
package jet.datastream;

import java.io.ByteArrayInputStream;

/**
 * Reads result pages back from bytes taken out of a spool file.
 */
public class RandomByteArrayInputStream extends ByteArrayInputStream
{
	public RandomByteArrayInputStream(byte[] buf)
	{
		super(buf);
	}
}
