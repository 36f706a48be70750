/*
 * Static entry points that each run one export. Every method first checks for an engine stop,
 * traces the start time, builds the format's exporter, gives it the listeners and runs it into a
 * file or a stream. A JRStopEngineException is rethrown untouched, other failures pass through
 * wrap, and only a successful run traces its end and duration. File exports return the list of
 * files written; stream exports return nothing.
 */
package jet.export;

import com.mirevo.util.JRLog;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import jet.JRStopEngineException;
import jet.bean.HtmlParameter;
import jet.bean.PDFParameter;
import jet.bean.PSParameter;
import jet.bean.RtfParameter;
import jet.bean.TextParameter;
import jet.datastream.Communicator;
import jet.export.html.HtmlExporter;
import jet.export.pdf.ExportToPDF;
import jet.export.ps.PSTransfer;
import jet.export.rtf.ExportToRtf;
import jet.export.text.ExportToText;
import jet.export.text.SDFText;
import jet.export.util.ExportUtil;
import jet.util.EngineErrorListener;

/**
 * The exports a report result offers besides Excel: HTML, PDF, PostScript, RTF and text, each
 * into files (giving the files written) or into a stream. Every export is timed, stops when the
 * engine is stopped, and turns any other failure into an ExpException.
 */
public class ExportEngineForViewer
{
	/**
	 * Gives the time now and traces the start or the end of an export of the given kind.
	 */
	protected static long logExportTime(String kind, boolean start)
	{
		// The returned time is the start or end mark the caller keeps, and it is returned whether
		// or not tracing is on.
		long time = System.currentTimeMillis();
		if (JRLog.isTrace(4))
			JRLog.trace(4, (start ? "Start export to " : "End export to ") + kind + " at "
					+ new java.sql.Timestamp(time));
		return time;
	}

	private static void logDuration(String kind, long startTime)
	{
		// The duration is end less start: a start at 1000 ms and an end at 1750 ms give "750".
		long endTime = logExportTime(kind, false);
		if (JRLog.isTrace(4))
			JRLog.trace(4, 4406001, new Object[] {kind, Long.toString(endTime - startTime)});
	}

	private static ExpException wrap(Communicator comm, Exception e) throws JRStopEngineException
	{
		// The stop check comes first, so when the engine has been stopped the stop is reported
		// instead of the failure.
		ExportUtil.checkStop(comm);
		// An ExpException keeps its own code and values; anything else is wrapped with its cause
		// only.
		if (e instanceof ExpException)
			return (ExpException) e;
		return new ExpException(e);
	}

	public static List exportToHtmlFile(Communicator comm, String fileName, HtmlParameter param, EngineErrorListener[] el)
		throws ExpException, JRStopEngineException
	{
		// Checked before any work is done, so a stopped engine creates no exporter and writes no
		// file.
		ExportUtil.checkStop(comm);
		long startTime = logExportTime("Html File", true);
		List files;
		try
		{
			HtmlExporter export = new HtmlExporter(comm, param);
			export.setListeners(el);
			files = export.exportToFile(fileName);
		}
		catch (JRStopEngineException e)
		{
			// This handler sits ahead of the general one, so a stop is never wrapped into an
			// ExpException.
			throw e;
		}
		catch (Exception e)
		{
			throw wrap(comm, e);
		}
		// Reached only on success; after a failure the start trace has no matching end trace.
		logDuration("Html File", startTime);
		return files;
	}

	/**
	 * Writes the HTML body into the stream and its style sheet into cssStream; the images go to
	 * the directory exportPath. A failure to write the streams comes out as it is.
	 */
	public static List exportHtmlBodyToStream(Communicator comm, OutputStream cssStream, OutputStream out,
			HtmlParameter param, String exportPath, EngineErrorListener[] el)
		throws ExpException, IOException, JRStopEngineException
	{
		ExportUtil.checkStop(comm);
		long startTime = logExportTime("Html Stream", true);
		List files;
		try
		{
			HtmlExporter export = new HtmlExporter(comm, param);
			export.setListeners(el);
			files = export.exportHtmlBodyToStream(out, cssStream, exportPath);
		}
		catch (JRStopEngineException e)
		{
			throw e;
		}
		catch (IOException e)
		{
			// A write failure on the caller's streams comes out as the IOException itself, unlike
			// the other exports, though a stop still takes precedence.
			ExportUtil.checkStop(comm);
			throw e;
		}
		catch (Exception e)
		{
			throw wrap(comm, e);
		}
		logDuration("Html Stream", startTime);
		return files;
	}

	public static List exportToPDFFile(Communicator comm, String fileName, PDFParameter param, EngineErrorListener[] el)
		throws ExpException, JRStopEngineException
	{
		ExportUtil.checkStop(comm);
		long startTime = logExportTime("PDF File", true);
		List files;
		try
		{
			ExportToPDF export = new ExportToPDF(comm, param);
			export.setListeners(el);
			files = export.exportToFile(fileName);
		}
		catch (JRStopEngineException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw wrap(comm, e);
		}
		logDuration("PDF File", startTime);
		return files;
	}

	public static void exportToPDFStream(Communicator comm, OutputStream out, PDFParameter param, EngineErrorListener[] el)
		throws ExpException, JRStopEngineException
	{
		ExportUtil.checkStop(comm);
		long startTime = logExportTime("PDF Stream", true);
		try
		{
			ExportToPDF export = new ExportToPDF(comm, param);
			export.setListeners(el);
			export.exportToStream(out);
		}
		catch (JRStopEngineException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw wrap(comm, e);
		}
		logDuration("PDF Stream", startTime);
	}

	public static List exportToPsFile(Communicator comm, String fileName, PSParameter param, EngineErrorListener[] el)
		throws ExpException, JRStopEngineException
	{
		ExportUtil.checkStop(comm);
		long startTime = logExportTime("PS File", true);
		List files;
		try
		{
			PSTransfer export = new PSTransfer(comm, param);
			export.setListeners(el);
			files = export.exportToFile(fileName);
		}
		catch (JRStopEngineException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw wrap(comm, e);
		}
		logDuration("PS File", startTime);
		return files;
	}

	public static void exportToPsStream(Communicator comm, OutputStream out, PSParameter param, EngineErrorListener[] el)
		throws ExpException, JRStopEngineException
	{
		ExportUtil.checkStop(comm);
		long startTime = logExportTime("PS Stream", true);
		try
		{
			PSTransfer export = new PSTransfer(comm, param);
			export.setListeners(el);
			export.exportToStream(out);
		}
		catch (JRStopEngineException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw wrap(comm, e);
		}
		logDuration("PS Stream", startTime);
	}

	public static List exportToRtfFile(Communicator comm, String fileName, RtfParameter param, EngineErrorListener[] el)
		throws ExpException, JRStopEngineException
	{
		ExportUtil.checkStop(comm);
		long startTime = logExportTime("Rtf File", true);
		List files;
		try
		{
			// RTF is built through its own constructor and publish, not through the Exporter
			// interface, and the result is copied into a new list. A null param fails at
			// isNoMargin inside the try, so it comes out wrapped as an ExpException.
			files = new ArrayList(new ExportToRtf(comm, fileName, param.isNoMargin()).publish());
		}
		catch (JRStopEngineException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw wrap(comm, e);
		}
		logDuration("Rtf File", startTime);
		return files;
	}

	public static void exportToRtfStream(Communicator comm, OutputStream out, RtfParameter param, EngineErrorListener[] el)
		throws ExpException, JRStopEngineException
	{
		ExportUtil.checkStop(comm);
		long startTime = logExportTime("Rtf Stream", true);
		try
		{
			// For a stream, publish's result is not kept.
			new ExportToRtf(comm, param.isNoMargin(), out).publish();
		}
		catch (JRStopEngineException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw wrap(comm, e);
		}
		logDuration("Rtf Stream", startTime);
	}

	/**
	 * A normal text file lays the report out as text; else the records are written as
	 * delimited data (SDF).
	 */
	private static Exporter textExporter(Communicator comm, TextParameter param)
	{
		// A null param throws here, but callers reach this inside their try, so the failure is
		// wrapped like any other.
		if (param.isNormalTextFile())
			return new ExportToText(comm, param);
		return new SDFText(comm, param);
	}

	public static List exportToTextFile(Communicator comm, String fileName, TextParameter param, EngineErrorListener[] el)
		throws ExpException, JRStopEngineException
	{
		ExportUtil.checkStop(comm);
		long startTime = logExportTime("Text File", true);
		List files;
		try
		{
			// Both text kinds are used only through the Exporter interface, so they take the
			// listeners and run in the same way.
			Exporter export = textExporter(comm, param);
			export.setListeners(el);
			files = export.exportToFile(fileName);
		}
		catch (JRStopEngineException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw wrap(comm, e);
		}
		logDuration("Text File", startTime);
		return files;
	}

	public static void exportToTextStream(Communicator comm, OutputStream out, TextParameter param, EngineErrorListener[] el)
		throws ExpException, JRStopEngineException
	{
		ExportUtil.checkStop(comm);
		long startTime = logExportTime("Text Stream", true);
		try
		{
			Exporter export = textExporter(comm, param);
			export.setListeners(el);
			export.exportToStream(out);
		}
		catch (JRStopEngineException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw wrap(comm, e);
		}
		logDuration("Text Stream", startTime);
	}
}
