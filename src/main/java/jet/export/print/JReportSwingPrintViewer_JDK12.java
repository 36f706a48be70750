/*
 * book and service are shared with the javax.print viewer, so both build pages and pick printers
 * the same way. print sets the printer, hands the book to the job, shows the dialog, then prints;
 * the listener brackets only the print call. Printer failures are logged rather than thrown.
 */
package jet.export.print;

import com.mirevo.util.JRLog;

import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.print.PrintService;
import javax.swing.JFrame;

import jet.datastream.Communicator;

/**
 * Prints the pages of a result through java.awt.print: each page with its own page format
 * (or the one given), on the printer named, or the default one, after the print dialog unless
 * silent.
 */
public class JReportSwingPrintViewer_JDK12
{
	/** The pages of comm as a book, each with pageFormat or, when null, its own format. */
	static Book book(Communicator comm, PageFormat pageFormat)
	{
		Book book = new Book();
		int pages = comm.getPhysicalTotalPageNum();
		for( int i = 0; i < pages; i++ )
			book.append( comm.getPrintable( i ), pageFormat != null ? pageFormat : comm.getPageFormat( i ) );
		return book;
	}

	/** The print service named name, or null. */
	static PrintService service(String name)
	{
		// A null or empty name means no choice.
		if( name == null || name.length() == 0 )
			return null;
		PrintService[] services = PrinterJob.lookupPrintServices();
		for( int i = 0; i < services.length; i++ )
			if( services[i].getName().equals( name ) )
				return services[i];
		return null;
	}

	public static void print(JFrame viewer, Communicator comm, PrinterJob job, boolean silent, PageFormat pageFormat,
		boolean collate, JReportPrintListener listener, boolean antiAliasing, boolean textAsShape, String printerName)
	{
		if( comm == null )
			return;
		if( job == null )
			job = PrinterJob.getPrinterJob();
		try
		{
			PrintService service = service( printerName );
			// An unknown name leaves the job's current printer in place.
			if( service != null )
				job.setPrintService( service );
			job.setPageable( book( comm, pageFormat ) );
			// A cancelled dialog returns before the listener is told anything.
			if( !silent && !job.printDialog() )
				return;
			if( listener != null )
				listener.printStart();
			try
			{
				job.print();
			}
			finally
			{
				if( listener != null )
					listener.printEnd();
			}
		}
		catch( PrinterException e )
		{
			if( JRLog.isError( 2 ) )
				JRLog.error( 2, e );
		}
	}
}
