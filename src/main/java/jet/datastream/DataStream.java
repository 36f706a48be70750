/*
 * Base for the main report's page stream: subclasses supply the pages. This class answers the
 * engine state, the page areas and the evaluation mode from the communicator it shares with its
 * sub-streams.
 */
package jet.datastream;

import java.awt.Rectangle;
import java.io.IOException;

import jet.JRStopEngineException;
import jet.ReportEnv;
import jet.connect.DbValue;

/**
 * The stream of pages of a result's main report, as its readers see it: the pages by number
 * (from 1), where each is kept, the page and printable areas of the report, and whether the
 * result is an evaluation copy (ie 1: the report or the environment is unlicensed), which the
 * exporters mark on every page.
 */
public abstract class DataStream extends DSSubStream
{
	protected Rectangle pageArea;
	protected Rectangle printableArea;

	public DataStream(Communicator communicator)
	{
		// Sub index 0 is the main report, the same index ie uses to fetch header info.
		super(communicator, 0);
	}

	public abstract DSPage getPage(int pageIndex) throws IOException, JRStopEngineException;

	/**
	 * The offset in the spool file where the page is kept, or null while it is in memory.
	 */
	public Long getPageEntry(int pageIndex)
	{
		// This base always answers null; a stream that spools its pages gives the offset.
		return null;
	}

	public boolean isEngineFinished()
	{
		return communicator.isEngineFinished();
	}

	public Rectangle getPageArea()
	{
		return pageArea;
	}

	public Rectangle getPrintableArea()
	{
		return printableArea;
	}

	public int ie()
	{
		// The report's own header decides when present. Only without one does the environment's
		// state give 1 or 0.
		ReportHeaderInfo info = communicator.getHeaderInfo(0);
		if (info != null)
			return info.ie();
		return ReportEnv.ie() ? 1 : 0;
	}

	public int getEvaluationMode()
	{
		// The same value as ie, under a plainer name.
		return ie();
	}

	public void clearMem()
	{
	}

	/**
	 * Orders the stream's pages by a section's value; the pages of a stream stay in the order
	 * they were laid out.
	 */
	public void sort(DSSection target, DbValue value, boolean ascending) throws JRStopEngineException
	{
	}
}
