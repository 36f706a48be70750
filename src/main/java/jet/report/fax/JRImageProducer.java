/*
 * Contract a fax sender uses to get a report's pages as images. Pages are indexed from 0, the DPI
 * setting applies only to pages rendered after it is set, and clear releases the rendering work
 * once the pages are no longer needed.
 */
package jet.report.fax;

import java.awt.Image;

/**
 * Gives the pages of a report as images, for sending them by fax.
 */
public interface JRImageProducer
{
	int getPageNumber();

	/** The image of page number (counted from 0). */
	Image getImage( int number );

	/** Frees what rendering the pages took. */
	void clear();

	/** The resolution, in dots per inch, of pages rendered from now on. */
	void setDPI( int resolution );
}
