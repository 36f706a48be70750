/*
 * Builds a request attribute set from the printer and document attribute vectors, checking each
 * one against the chosen service. It then prints a book of the result's pages with that set,
 * through the dialog unless silent. Printer names are resolved by the JDK12 viewer's lookup, so
 * the same exact-name rule applies. The listener brackets only the print call, and a
 * PrinterException is rethrown unchecked.
 */
package jet.export.print;

import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.Vector;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.Attribute;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttribute;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaTray;
import javax.print.attribute.standard.SheetCollate;
import javax.swing.JFrame;

import jet.bean.CustomMediaMargin;
import jet.datastream.Communicator;

/**
 * Prints the pages of a result through javax.print: on the print service named (or the default
 * one), with the request attributes given; a CustomMediaMargin becomes the printable area of
 * the first page's paper. A printer or attribute that isn't there is refused with an
 * IllegalArgumentException.
 */
public class JReportSwingPrintViewer_JDK14
{
	/** The names of the print services. */
	public static String[] getAvailablePrinter()
	{
		PrintService[] services = PrintServiceLookup.lookupPrintServices( null, null );
		String[] names = new String[services.length];
		for( int i = 0; i < services.length; i++ )
			names[i] = services[i].getName();
		return names;
	}

	/** The media trays printer offers (MediaTray values); empty for an unknown printer. */
	public static Vector getAvailableMediaTray(String printer) throws NoSuchPrintAttributeException
	{
		Vector trays = new Vector();
		PrintService service = JReportSwingPrintViewer_JDK12.service( printer );
		if( service == null )
			return trays;
		// The supported Media values can mix trays, sizes and names, and only the trays are kept;
		// a service that offers none gives an empty vector.
		Object media = service.getSupportedAttributeValues( Media.class, null, null );
		if( media instanceof Media[] )
			for( int i = 0; i < ((Media[]) media).length; i++ )
				if( ((Media[]) media)[i] instanceof MediaTray )
					trays.add( ((Media[]) media)[i] );
		return trays;
	}

	public static void print_JDK14(JFrame parent, Communicator comm, boolean silent, boolean collate,
		JReportPrintListener listener, boolean onlyChart, String printerName, Vector printerAttrSet,
		Vector printDocAttrSet, String decimalFormat)
	{
		if( comm == null )
			return;
		// A null or empty name means the default service. A named one with no exact match is
		// refused below, whereas the JDK12 viewer keeps the job's printer.
		PrintService service = printerName == null || printerName.length() == 0
			? PrintServiceLookup.lookupDefaultPrintService() : JReportSwingPrintViewer_JDK12.service( printerName );
		if( service == null )
			throw new IllegalArgumentException( "no print service " + printerName );
		PrintRequestAttributeSet attrs = new HashPrintRequestAttributeSet();
		if( collate )
			attrs.add( SheetCollate.COLLATED );
		Vector all = new Vector();
		// Printer and document attributes are merged and handled alike. The document ones come
		// later, so they replace a printer attribute of the same category in the set.
		if( printerAttrSet != null )
			all.addAll( printerAttrSet );
		if( printDocAttrSet != null )
			all.addAll( printDocAttrSet );
		for( int i = 0; i < all.size(); i++ )
		{
			Object a = all.get( i );
			if( a instanceof PrintRequestAttribute )
			{
				// The check is by category only, so an unsupported value of a supported category
				// still gets through.
				if( !service.isAttributeCategorySupported( ((Attribute) a).getCategory() ) )
					throw new IllegalArgumentException( "not supported by " + service.getName() + ": " + a );
				attrs.add( (PrintRequestAttribute) a );
			}
			else if( a instanceof CustomMediaMargin && comm.getPhysicalTotalPageNum() > 0 )
			{
				PageFormat f = comm.getPageFormat( 0 );
				float[] m = ((CustomMediaMargin) a).getMargins( MediaPrintableArea.MM );
				// Page sizes are in points (1/72 inch), and 25.4/72 turns them into millimetres.
				// Example: a 612 by 792 page is 215.9 by 279.4 mm, and margins of 10 on every side
				// give an area at 10, 10 of 195.9 by 259.4.
				float w = (float) (f.getWidth() * 25.4 / 72), h = (float) (f.getHeight() * 25.4 / 72);
				// m[0] and m[2] are taken off the width and m[1] and m[3] off the height. Margins
				// that leave no room are dropped rather than refused.
				if( w > m[0] + m[2] && h > m[1] + m[3] )
					attrs.add( new MediaPrintableArea( m[0], m[1], w - m[0] - m[2], h - m[1] - m[3], MediaPrintableArea.MM ) );
			}
		}
		PrinterJob job = PrinterJob.getPrinterJob();
		try
		{
			job.setPrintService( service );
			// Here the book always uses each page's own format.
			job.setPageable( JReportSwingPrintViewer_JDK12.book( comm, null ) );
			// The dialog may change attrs, and the print uses what the dialog leaves in them.
			if( !silent && !job.printDialog( attrs ) )
				return;
			if( listener != null )
				listener.printStart();
			try
			{
				job.print( attrs );
			}
			finally
			{
				if( listener != null )
					listener.printEnd();
			}
		}
		catch( PrinterException e )
		{
			// The failure is rethrown unchecked and keeps its message.
			throw new IllegalStateException( e.getMessage(), e );
		}
	}
}
