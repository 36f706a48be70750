package jet.bean;

import com.mirevo.common.api.JdbcDriversConfig;
import com.mirevo.util.JRLog;
import java.io.Externalizable;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.util.List;
import java.util.Vector;
import jet.JRStopEngineException;
import jet.datastream.Communicator;
import jet.export.ExpException;
import jet.export.ExportEngine;
import jet.export.print.JReportPrintListener;
import jet.log.JRLogger;
import jet.rptengine.EngineListener1;
import jet.rptengine.ExportFinishListener;
import jet.rptengine.FinishedListener;
import jet.server.api.engine.ReportEngine;
import jet.util.CPUToken;
import jet.util.EngineExecuter;
import jet.util.tokenChecker;

/**
 * <p>Title: Jet Java Report Engine</p>
 * <p>Description: The Bean<code>JREngine</code>provides an API
 * to run reports. It can produce PDF,
 * delimited or fixed text and postscript reports.</p>
 */
public class JREngine
		implements Externalizable, JReportPrintListener, EngineListener1, EngineExecuter, FinishedListener,
		ExportFinishListener, tokenChecker, ReportEngine {
	public static final int GB;
	public static final int BIG5;

	private static JRLogger logger;

	private String noFlag = "no";
	private boolean exporting = false;
	/**
	 * the export report result
	 */
	private String resultMessage = "No Report Load";
	private String tokenName = null;
	/**
	 * hold the pdf export result
	 */
	private Vector pdfResults;
	private int[] communicatorArgs;
	/**
	 * Shared by all instances. When null, no token accounting or traceState change happens.
	 */
	static CPUToken cpuToken;
	/**
	 * 1 while a token-checked export is running, -1 otherwise.
	 */
	private int traceState = -1;
	public static int NLSSTATUS_ENABLE;
	String currentReportName = null;

	private EngineErrorImpl errorImpl;
	JdbcDriversConfig jdbcDriversConfig;
	private String communicatorName = "";
	Throwable lastError = null;
	/**
	 * Set by the public export methods from getExtraName and reset to null when they finish.
	 * Because this and the other export results live in instance fields, one instance should run
	 * one export at a time.
	 */
	private String extraName = null;

	/*-------------------------------------Export to PDF-----------------------------------*/

	/**
	 * Exports the report to pdf stream
	 *
	 * @param cm                the communicator of the report
	 * @param out               OutputStream output pdf stream
	 * @param noMarginFlag      if true, then no margin will be used
	 * @param imageCompressRate image compress rate
	 * @param pwdFlag           password flag, not used here
	 * @param genToc            if generate TOC
	 * @param pwdValue          value for pdf password
	 * @param exportPages       pages to export
	 * @param exportRange       page ranges to export
	 * @return a boolean value to indicate if the exporting is success, if failed, then the error message will be kept
	 * into local variable error
	 */
	private boolean exportToPdf(Communicator cm, OutputStream out, boolean noMarginFlag, int imageCompressRate, boolean pwdFlag, boolean genToc, String pwdValue, int[] exportPages, int[][] exportRange) {
		// A null stream returns false before token accounting starts, so no token check is made
		// for it.
		if(out == null) {
			logMessage("pdf stream is null.");
			return false;
		}

		if(cpuToken != null) {
			// Opens token accounting with zero time. The matching call after the export passes the
			// elapsed time and false. traceState is 1 between the two calls and -1 otherwise.
			cpuToken.checkToken(this, 0l, true);
			traceState = 1;
		}
		long startTime=System.currentTimeMillis();

		boolean fine = false;
		try {
			// Cleared at the start of every export, whichever format is used.
			exporting = false;

			PDFParameter param = new PDFParameter();
			param.setNoMargin(noMarginFlag);
			param.setImageCompressRatio(imageCompressRate);
			param.setToc(genToc);
			param.setPassword(pwdValue);
			param.setExportPages(exportPages);
			param.setExportPageRange(exportRange);
			Timestamp ei=null;
			
			Timestamp stimestamp = new Timestamp(startTime);
			// The instance prefix ties the start line and the elapsed line of one export together
			// in the log.
			String id = toString()+'@';
			// The guard skips building the message when trace level 6 is off. The level 4 elapsed
			// line below is always built.
			if(JRLog.isTrace(6)) {
				JRLog.trace(6,id+"Export pdf stream at@"+stimestamp);
			}
			ExportEngine.exportToPDFStream(cm, out, param, getErrorListeners());
			long endTime=System.currentTimeMillis();
			ei = new Timestamp(endTime);
			JRLog.trace(4,id+"SCHEDULE_EXPORT, [ELAPSED]:"+(endTime-startTime)+"[ms]");
			if(getThreadError() != null) {
				resultMessage = this.getThreadError().getMessage();
				// A thread error fails the export only when its error type is 1. For any other
				// type the method still returns true, but resultMessage holds the error's message
				// instead of "OK".
				if(errorImpl.getErrorType() != 1) {
					fine = true;
				}
			} else {
				resultMessage = "OK";
				fine = true;
			}
		} catch(ExpException e) {
			resultMessage = "Error!";
			lastError = e;
		} catch(JRStopEngineException e) {
			// A stop request returns false at once. The closing token check below is not reached
			// on this path.
			return false;
		} catch(Exception e) {
			resultMessage = "errors when generating pdf stream";
		}
		if(cpuToken != null) {
			// This is wall-clock milliseconds since startTime, not measured processor time. A
			// start of 10000 and an end of 12500 report 2500.
			long cpuTime = (System.currentTimeMillis() - startTime);
			cpuToken.checkToken(this, cpuTime, false);
			traceState = -1;
		}
		return fine;
	}

	/**
	 * Exports the report to pdf file with export parameters
	 *
	 * @param fileName fileName
	 * @param param    pdf export parameters
	 * @return a boolean value is returned to entity the result of executing program.
	 * True means exporting successfully,false means failed,then the error message will be kept into local variable.
	 */
	public boolean exportToPdf(String fileName, PDFParameter param) {
		// extraName is set only for the length of this export and cleared afterwards. Each export
		// kind passes its own code: 3 for PDF, 5 for text and 6 for PostScript.
		extraName = getExtraName(3);

		Communicator cm = getCommunicator();
		checkToken(cm);
		// enableFileFlag and disableFileFlag bracket the export. extraName is cleared between the
		// export and the disable call.
		enableFileFlag(null, null);
		boolean fine = exportToPdf(cm, fileName, param);
		extraName = null;
		disableFileFlag(null, null);
		return fine;
	}

	/**
	 * Generate a PDF file from a report file.
	 *
	 * @param reportFileName A relative path or an absoulte path pointing to the report file.
	 * @param fileName       fileName
	 */
	public boolean exportToPdf(String reportFileName, String fileName, PDFParameter param) {
		try {
			// Each report-file overload loads its own communicator with communicatorArgs and frees
			// it with clearMem after the export. A load failure is logged and returns false.
			Communicator cm = getCommunicator(reportFileName, communicatorArgs);
			boolean fine = exportToPdf(cm, fileName, param);
			cm.clearMem();
			return fine;
		} catch(IOException ie) {
			if(logger.isErrorEnabled())
				logger.error("", ie);
			return false;
		}
	}

	/**
	 * Exports the report to pdf file with export parameters
	 *
	 * @param fileName fileName
	 * @param param    pdf export parameters
	 * @return a boolean value is returned to entity the result of executing program.
	 * True means exporting successfully,false means failed,then the error message will be kept into local variable.
	 */
	private boolean exportToPdf(Communicator cm, String fileName, PDFParameter param) {
		if(cpuToken != null) {
			cpuToken.checkToken(this, 0l, true);
			traceState = 1;
		}
		long startTime=System.currentTimeMillis();

		boolean fine = false;

		try {
			exporting = false;

			List rets = ExportEngine.exportToPDFFile(cm, fileName, param, getErrorListeners());
			// pdfResults is replaced on every call that gets a list back. If the export throws, it
			// keeps the previous run's list.
			pdfResults = new Vector(rets);

			if(getThreadError() != null) {
				resultMessage = this.getThreadError().getMessage();
				// Same rule as the stream export: only error type 1 makes the result false. A
				// thread error of any other type still counts as success, with its message kept in
				// resultMessage.
				if(errorImpl.getErrorType() != 1)
					fine = true;
			} else {
				resultMessage = "OK";
				fine = true;
			}
		} catch(Exception e) {
			resultMessage = "errors when generating pdf stream";
		}
		if(cpuToken != null) {
			long cpuTime = (System.currentTimeMillis() - startTime);
			cpuToken.checkToken(this, cpuTime, false);
			traceState = -1;
		}
		return fine;
	}

	/*-----------------------------------Export to TEXT--------------------------------------*/

	/**
	 * Generates a text file from a report file, other options use default values.
	 *
	 * @param reportFileName the report file
	 * @param fileName       the name of generated text file
	 * @param normalTextFile whether to export a normal text file
	 */
	public boolean exportToText(String reportFileName, String fileName, boolean normalTextFile) {
		try {
			Communicator cm = getCommunicator(reportFileName, communicatorArgs);
			// Defaults used by the shorter overloads: space delimiter, no repeat, width and height
			// -1, no compression, limit -1, quote marks and header/footer on, forWinExport on, and
			// the delimiter applied.
			boolean fine = exportToText(cm, fileName, normalTextFile, false, ' ', -1, -1, false, -1, true, true, true, false);
			cm.clearMem();
			return fine;
		} catch(IOException ie) {
			if(logger.isErrorEnabled())
				logger.error("", ie);
			return false;
		}
	}

	/**
	 * Generates a text file from a report file, width and height use specified value.
	 *
	 * @param width  Specified width for UDCH
	 * @param height Specified height for UDCH
	 */
	public boolean exportToText(String reportFileName, String fileName, boolean normalTextFile, int width, int height) {
		try {
			Communicator cm = getCommunicator(reportFileName, communicatorArgs);
			boolean fine = exportToText(cm, fileName, normalTextFile, false, ' ', width, height, false, -1, true, true, true, false);
			cm.clearMem();
			return fine;
		} catch(IOException ie) {
			if(logger.isErrorEnabled())
				logger.error("", ie);
			return false;
		}
	}

	/**
	 * Generates a delimited text file from a report file, specify the delimiter.
	 *
	 * @param delimiter Specified the value of delimiter
	 */
	public boolean exportToText(String reportFileName, String fileName, boolean normalTextFile, boolean repeat, char delimiter) {
		try {
			Communicator cm = getCommunicator(reportFileName, communicatorArgs);

			boolean fine = exportToText(cm, fileName, normalTextFile, repeat, delimiter, -1, -1, false, -1, true, true, true, false);

			cm.clearMem();
			return fine;
		} catch(IOException ie) {
			if(logger.isErrorEnabled())
				logger.error("", ie);
			return false;
		}
	}

	/**
	 * Generates a delimited text file from a report file, specified the delimiter,width and height use specified value.
	 *
	 * @param delimiter Specified the value of delimiter
	 * @param width     Specified width for UDCH
	 * @param height    Specified height for UDCH
	 */
	public boolean exportToText(String reportFileName, String fileName, boolean normalTextFile, boolean repeat, char delimiter, int width, int height) {
		try {
			Communicator cm = getCommunicator(reportFileName, communicatorArgs);
			boolean fine = exportToText(cm, fileName, normalTextFile, repeat, delimiter, width, height, false, -1, true, true, true, false);
			cm.clearMem();
			return fine;
		} catch(IOException ie) {
			if(logger.isErrorEnabled())
				logger.error("", ie);
			return false;
		}
	}

	/**
	 * Generates a delimited text file from a report file, specified the compress flag and limit.
	 */
	public boolean exportToText(String reportFileName, String fileName, boolean normalTextFile, boolean repeat, char delimiter, int width, int height, boolean compress, int limit) {
		try {
			Communicator cm = getCommunicator(reportFileName, communicatorArgs);
			boolean fine = exportToText(cm, fileName, normalTextFile, repeat, delimiter, width, height, compress, limit, true, true, true, false);
			cm.clearMem();
			return fine;
		} catch(IOException ie) {
			if(logger.isErrorEnabled())
				logger.error("", ie);
			return false;
		}
	}

	/**
	 * Generates a delimited text file from a report file, specified the quote mark and header/footer flags.
	 */
	public boolean exportToText(String reportFileName, String fileName, boolean normalTextFile, boolean repeat, char delimiter, int width, int height, boolean useQuoteMark, boolean hasHeadFoot) {
		try {
			Communicator cm = getCommunicator(reportFileName, communicatorArgs);
			boolean fine = exportToText(cm, fileName, normalTextFile, repeat, delimiter, width, height, false, -1, useQuoteMark, hasHeadFoot, true, false);
			cm.clearMem();
			return fine;
		} catch(IOException ie) {
			if(logger.isErrorEnabled())
				logger.error("", ie);
			return false;
		}
	}

	public boolean exportToText(String reportFileName, String fileName, boolean normalTextFile, boolean repeat, char delimiter, int width, int height, boolean compress, int limit, boolean useQuoteMark, boolean hasHeadFoot) {
		try {
			Communicator cm = getCommunicator(reportFileName, communicatorArgs);
			boolean fine = exportToText(cm, fileName, normalTextFile, repeat, delimiter, width, height, compress, limit, useQuoteMark, hasHeadFoot, true, false);
			cm.clearMem();
			return fine;
		} catch(IOException ie) {
			if(logger.isErrorEnabled())
				logger.error("", ie);
			return false;
		}
	}

	public boolean exportToText(String reportFileName, String fileName, boolean normalTextFile, boolean repeat, char delimiter, int width, int height, boolean compress, int limit, boolean useQuoteMark, boolean hasHeadFoot, boolean forWinExport) {
		try {
			Communicator cm = getCommunicator(reportFileName, communicatorArgs);
			boolean fine = exportToText(cm, fileName, normalTextFile, repeat, delimiter, width, height, compress, limit, useQuoteMark, hasHeadFoot, forWinExport, false);
			cm.clearMem();
			return fine;
		} catch(IOException ie) {
			if(logger.isErrorEnabled())
				logger.error("", ie);
			return false;
		}
	}

	public boolean exportToText(String reportFileName, String fileName, boolean normalTextFile, boolean repeat, char delimiter, int width, int height, boolean compress, int limit, boolean useQuoteMark, boolean hasHeadFoot, boolean forWinExport, boolean noDelimiter) {
		try {
			Communicator cm = getCommunicator(reportFileName, communicatorArgs);
			boolean fine = exportToText(cm, fileName, normalTextFile, repeat, delimiter, width, height, compress, limit, useQuoteMark, hasHeadFoot, forWinExport, noDelimiter);
			cm.clearMem();
			return fine;
		} catch(IOException ie) {
			if(logger.isErrorEnabled())
				logger.error("", ie);
			return false;
		}
	}

	public boolean exportToText(String fileName, boolean normalTextFile) {
		boolean fine = false;
		extraName = getExtraName(5);

		Communicator cm = getCommunicator();

		// With no communicator the export is skipped and false is returned, leaving resultMessage
		// unchanged.
		if(cm != null) {
			enableFileFlag(null, null);
			fine = exportToText(cm, fileName, normalTextFile, false, ' ', -1, -1, false, -1, true, true, true, false);
		}

		extraName = null;

		// Runs even when no communicator was found and enableFileFlag was never called.
		disableFileFlag(null, null);
		return fine;
	}

	/**
	 * Internally exports the report to text stream.
	 */
	public boolean exportToText(OutputStream outStr, boolean normalTextFile) {
		boolean fine = false;
		extraName = getExtraName(5);

		Communicator cm = getCommunicator();
		if(cm != null) {
			enableFileFlag(null, null);
			fine = exportToText(cm, outStr, normalTextFile, false, ' ', -1, -1, false, -1, true, true, true, false);
		}
		extraName = null;

		disableFileFlag(null, null);
		return fine;
	}

	public boolean exportToText(String fileName, boolean normalTextFile, int width, int height) {
		boolean fine = false;
		extraName = getExtraName(5);

		Communicator cm = getCommunicator();
		if(cm != null) {
			enableFileFlag(null, null);
			fine = exportToText(cm, fileName, normalTextFile, false, ' ', width, height, false, -1, true, true, true, false);
		}
		extraName = null;

		disableFileFlag(null, null);
		return fine;
	}

	public boolean exportToText(String fileName, boolean normalTextFile, boolean repeat, char delimiter) {
		boolean fine = false;
		extraName = getExtraName(5);

		Communicator cm = getCommunicator();
		if(cm != null) {
			enableFileFlag(null, null);
			fine = exportToText(cm, fileName, normalTextFile, repeat, delimiter, -1, -1, false, -1, true, true, true, false);
		}
		extraName = null;

		disableFileFlag(null, null);
		return fine;
	}

	public boolean exportToText(String fileName, boolean normalTextFile, boolean repeat, char delimiter, int width, int height) {
		boolean fine = false;
		extraName = getExtraName(5);

		Communicator cm = getCommunicator();
		if(cm != null) {
			enableFileFlag(null, null);
			fine = exportToText(cm, fileName, normalTextFile, repeat, delimiter, width, height, false, -1, true, true, true, false);
		}

		extraName = null;

		disableFileFlag(null, null);
		return fine;
	}

	public boolean exportToText(String fileName, boolean normalTextFile, boolean repeat, char delimiter, int width, int height, boolean compress, int limit) {
		boolean fine = false;
		extraName = getExtraName(5);

		Communicator cm = getCommunicator();
		if(cm != null) {
			enableFileFlag(null, null);

			fine = exportToText(cm, fileName, normalTextFile, repeat, delimiter, width, height, compress, limit, true, true, true, false);
		}

		extraName = null;

		disableFileFlag(null, null);

		return fine;
	}

	public boolean exportToText(String fileName, boolean normalTextFile, boolean repeat, char delimiter, int width, int height, boolean compress, int limit, boolean useQuoteMark, boolean hasHeadFoot) {
		boolean fine = false;
		extraName = getExtraName(5);

		Communicator cm = getCommunicator();
		if(cm != null) {
			enableFileFlag(null, null);

			fine = exportToText(cm, fileName, normalTextFile, repeat, delimiter, width, height, compress, limit, useQuoteMark, hasHeadFoot, true, false);
		}

		extraName = null;

		disableFileFlag(null, null);

		return fine;
	}

	public boolean exportToText(String fileName, boolean normalTextFile, boolean repeat, char delimiter, int width, int height, boolean compress, int limit, boolean useQuoteMark, boolean hasHeadFoot, boolean forWinExport) {
		boolean fine = false;
		extraName = getExtraName(5);

		Communicator cm = getCommunicator();
		if(cm != null) {
			enableFileFlag(null, null);

			fine = exportToText(cm, fileName, normalTextFile, repeat, delimiter, width, height, compress, limit, useQuoteMark, hasHeadFoot, forWinExport, false);
		}

		extraName = null;

		disableFileFlag(null, null);

		return fine;
	}

	public boolean exportToText(String fileName, boolean normalTextFile, boolean repeat, char delimiter, int width, int height, boolean compress, int limit, boolean useQuoteMark, boolean hasHeadFoot, boolean forWinExport, boolean noDelimiter) {
		boolean fine = false;
		extraName = getExtraName(5);

		Communicator cm = getCommunicator();
		if(cm != null) {
			enableFileFlag(null, null);

			fine = exportToText(cm, fileName, normalTextFile, repeat, delimiter, width, height, compress, limit, useQuoteMark, hasHeadFoot, forWinExport, noDelimiter);
		}

		extraName = null;

		disableFileFlag(null, null);

		return fine;
	}

	/**
	 * Internally exports the report to text stream.
	 */
	public boolean exportToText(OutputStream outStr, boolean normalTextFile, boolean repeat, char delimiter, int width, int height, boolean compress, int limit, boolean useQuoteMark, boolean hasHeadFoot, boolean forWinExport) {
		boolean fine = false;
		extraName = getExtraName(5);

		Communicator cm = getCommunicator();
		if(cm != null) {
			enableFileFlag(null, null);
			fine = exportToText(cm, outStr, normalTextFile, repeat, delimiter, width, height, compress, limit, useQuoteMark, hasHeadFoot, forWinExport, false);
		}
		extraName = null;
		disableFileFlag(null, null);
		return fine;
	}

	/**
	 * Internally exports the report to text file.
	 * The delimiter is only applied when noDelimiter is false.
	 */
	private boolean exportToText(Communicator cm, String fileName, boolean normalTextFile, boolean repeat, char delimiter, int width, int height, boolean compress, int limit, boolean useQuoteMark, boolean hasHeadFoot, boolean forWinExport, boolean noDelimiter) {
		String key = fileName;
		boolean fine = false;
		if(cpuToken != null) {
			cpuToken.checkToken(this, 0l, true);
			traceState = 1;
		}
		long startTime=System.currentTimeMillis();
		try {
			// fileName must not be null, because equals is called on it and no catch below handles
			// that. An empty name becomes the default file name plus ".txt"; a default of "sales"
			// gives "sales.txt".
			if(key.equals(""))
				key = getDefaultFileName() + ".txt";

			exporting = false;
			TextParameter tp = new TextParameter();

			tp.setNormalTextFile(normalTextFile);
			// With noDelimiter set, the delimiter argument is ignored and TextParameter keeps its
			// own delimiter setting.
			if(!noDelimiter){
				tp.setDelimiter(delimiter);
			}
			tp.setRepeat(repeat);
			tp.setCompress(compress);
			tp.setUseQuoteMark(useQuoteMark);
			tp.setHasHeadFoot(hasHeadFoot);
			tp.setForWinExport(forWinExport);
			tp.setUDCHWidth(width);
			tp.setUDCHHeight(height);

			Timestamp stimestamp = new Timestamp(startTime);
			String id = toString()+'@';
			if(JRLog.isTrace(6)) {
				JRLog.trace(6,id+"Export text at@"+stimestamp);
			}
			ExportEngine.exportToTextFile(cm, key, tp, getErrorListeners());
			long endTime=System.currentTimeMillis();
			Timestamp ei = new Timestamp(endTime);
			JRLog.trace(4,id+"SCHEDULE_EXPORT, [ELAPSED]:"+(endTime-startTime)+"[ms]");
			// Success here depends on the output file existing after the export, not on the thread
			// error. If the file is missing, the method returns false and resultMessage keeps
			// whatever the previous export left in it.
			if(checkFileExists(key)) {
				fine = true;
				resultMessage = "OK";
			}

		} catch(FileNotFoundException fe) {
			handleExportError(fe);
		} catch(ExpException e) {
			handleExportError(e);
		} catch(JRStopEngineException e) {
			// As in the PDF stream export, a stop request returns false before the closing token
			// check.
			return false;
		}
		if(cpuToken != null) {
			long cpuTime = (System.currentTimeMillis() - startTime);
			cpuToken.checkToken(this, cpuTime, false);
			traceState = -1;
		}
		return fine;
	}

	/**
	 * Internally exports the report to text stream.
	 * The delimiter is only applied when noDelimiter is false.
	 */
	private boolean exportToText(Communicator cm, OutputStream outStr, boolean normalTextFile, boolean repeat, char delimiter, int width, int height, boolean compress, int limit, boolean useQuoteMark, boolean hasHeadFoot, boolean forWinExport, boolean noDelimiter) {
		boolean fine = false;
		if(cpuToken != null) {
			cpuToken.checkToken(this, 0l, true);
			traceState = 1;
		}
		long startTime=System.currentTimeMillis();
		try {
			exporting = false;
			TextParameter tp = new TextParameter();

			tp.setNormalTextFile(normalTextFile);
			if(!noDelimiter){
				tp.setDelimiter(delimiter);
			}
			tp.setRepeat(repeat);
			tp.setCompress(compress);
			tp.setUseQuoteMark(useQuoteMark);
			tp.setHasHeadFoot(hasHeadFoot);
			tp.setForWinExport(forWinExport);
			tp.setUDCHWidth(width);
			tp.setUDCHHeight(height);

			Timestamp stimestamp = new Timestamp(startTime);
			String id = toString()+'@';
			if(JRLog.isTrace(6)) {
				JRLog.trace(6,id+"Export text stream at@"+stimestamp);
			}
			ExportEngine.exportToTextStream(cm, outStr, tp, getErrorListeners());
			long endTime=System.currentTimeMillis();
			Timestamp ei = new Timestamp(endTime);
			JRLog.trace(4,id+"SCHEDULE_EXPORT, [ELAPSED]:"+(endTime-startTime)+"[ms]");
			// Stream text export judges success by the thread error, as the PDF exports do, rather
			// than by checking for a file.
			if(getThreadError() != null) {
				resultMessage = this.getThreadError().getMessage();
				if(errorImpl.getErrorType() != 1)
					fine = true;
			} else {
				resultMessage = "OK";
				fine = true;
			}
		} catch(ExpException e) {
			handleExportError(e);
		} catch(JRStopEngineException e) {
			return false;
		}
		if(cpuToken != null) {
			long cpuTime = (System.currentTimeMillis() - startTime);
			cpuToken.checkToken(this, cpuTime, false);
			traceState = -1;
		}
		return fine;
	}

	/*-------------------------------------Export to PS-----------------------------------*/

	/**
	 * Generates a PostScript file from a report file
	 *
	 * @param reportFileName the report file
	 * @param fileName       the name of generated postscript file
	 * @param pageF          a boolean value passed to the PostScript export.
	 */
	public boolean exportToPS(String reportFileName, String fileName, boolean pageF) {
		try {
			Communicator cm = getCommunicator(reportFileName, communicatorArgs);
			boolean fine = exportToPS(cm, fileName, pageF);
			cm.clearMem();
			return fine;
		} catch(IOException ie) {
			if(logger.isErrorEnabled())
				logger.error("", ie);
			return false;
		}
	}

	/**
	 * Generates a PostScript file from a report file
	 *
	 * @param reportFileName the report file
	 * @param fileName       the name of generated postscript file
	 */
	public boolean exportToPS(String reportFileName, String fileName) {
		try {
			Communicator cm = getCommunicator(reportFileName, communicatorArgs);
			boolean fine = exportToPS(cm, fileName, false);
			cm.clearMem();
			return fine;
		} catch(IOException ie) {
			if(logger.isErrorEnabled())
				logger.error("", ie);
			return false;
		}
	}

	/**
	 * The file and stream PostScript overloads always pass false for pageF. Only the report-file
	 * overload with pageF lets a caller choose it.
	 */
	public boolean exportToPS(String fileName) {
		boolean fine = false;

		extraName = getExtraName(6);

		Communicator cm = getCommunicator();
		if(cm != null) {
			enableFileFlag(null, null);
			fine = exportToPS(cm, fileName, false);
		}
		extraName = null;

		disableFileFlag(null, null);
		return fine;
	}

	public boolean exportToPS(OutputStream outStr) {
		boolean fine = false;

		extraName = getExtraName(6);

		Communicator cm = getCommunicator();
		if(cm != null) {
			enableFileFlag(null, null);
			fine = exportToPS(cm, outStr, false);
		}
		extraName = null;

		disableFileFlag(null, null);
		return fine;
	}

}
