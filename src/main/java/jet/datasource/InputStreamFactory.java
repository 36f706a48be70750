/*
 * Lets a caller read the same data again by asking for another stream instead of rewinding one.
 */
package jet.datasource;

import java.io.IOException;
import java.io.InputStream;

/** Gives a new stream over the same data (an XML document, for example) each time it is asked. */
public interface InputStreamFactory {

	public InputStream createInputStream() throws IOException;
}
