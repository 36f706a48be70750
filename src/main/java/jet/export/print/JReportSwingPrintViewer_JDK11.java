/*
 * The pages are driven by this loop rather than by the job. Each page gets a fresh graphics from
 * the job, is printed into it, and is disposed before the next page.
 */
package jet.export.print;

import java.awt.Graphics;
import java.awt.PrintJob;
import java.awt.Toolkit;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.Printable;

import javax.swing.JFrame;

import jet.JRStopEngineException;
import jet.datastream.Communicator;

/**
 * Prints the pages of a result through an AWT print job (the one given, or one asked of the
 * toolkit for viewer), one graphics per page.
 */
public class JReportSwingPrintViewer_JDK11
{
	public static void print(JFrame viewer, Communicator comm, PrintJob job, boolean collate, boolean silent,
		boolean antiAliasing, boolean textAsShape, String printerName, String decimalFormat) throws JRStopEngineException
	{
		if( comm == null )
			return;
		if( job == null )
			job = Toolkit.getDefaultToolkit().getPrintJob( viewer, "", null );
		if( job == null )
			return;
		try
		{
			int pages = comm.getPhysicalTotalPageNum();
			for( int i = 0; i < pages; i++ )
			{
				// Checked before each page, so a stop ends the run between pages.
				if( comm.isBeStopping() )
					throw new JRStopEngineException();
				Graphics g = job.getGraphics();
				try
				{
					PageFormat format = comm.getPageFormat( i );
					comm.getPrintable( i ).print( g, format, 0 );
				}
				catch( PrinterException e )
				{
					throw new IllegalStateException( e );
				}
				finally
				{
					g.dispose();
				}
			}
		}
		finally
		{
			// The job is ended even after a stop or a failure, once one was obtained.
			job.end();
		}
	}
}
