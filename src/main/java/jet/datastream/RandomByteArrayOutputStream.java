package jet.datastream;

import java.io.ByteArrayOutputStream;

/**
 * An in-memory buffer that result pages are written into before they go to a spool file or a
 * result file; the size given is the expected length.
 */
public class RandomByteArrayOutputStream extends ByteArrayOutputStream
{
	public RandomByteArrayOutputStream(int size)
	{
		// The buffer starts at 32 bytes or more and still grows as needed. A negative size never
		// reaches ByteArrayOutputStream, which would reject it.
		super(Math.max(size, 32));
	}
}
