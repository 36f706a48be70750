/*
 * GZIP-compresses byte arrays in memory for storing results, and returns a new array each time.
 */
package jet.ie;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

/**
 * Compresses the bytes of results that go into result files and streams.
 */
public class ZipToolkit
{
	/** The bytes in GZIP form. */
	public static byte[] GZip(byte[] bytes) throws IOException
	{
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		GZIPOutputStream gz = new GZIPOutputStream( zipped );
		gz.write( bytes );
		// Closing writes the GZIP trailer, so taking the bytes before it would give a truncated
		// stream; an empty input still yields a complete stream of only header and trailer.
		gz.close();
		return zipped.toByteArray();
	}
}
