/*
 * Builds the set of files for one outgoing mail by exporting a report, through the export engine,
 * in each format the MailInformation selects. The constructor or initialize reads an options
 * table, then applyOptions runs exportMailFormats only when a communicator was supplied, and drops
 * that communicator afterwards. exportFormat sends each selected format index to a per-format
 * exporter, which writes into tempPath and returns the paths it produced. Attachment paths collect
 * in attachFiles, mail body files in commentFiles and extensions of HTML side files in
 * htmlImageFiles, all read back through the MailFile getters until clear() empties them.
 */
package jet.export.mail;

import com.mirevo.util.JRLog;

import guitools.swing.dialog.ShowMessageDialog;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.JResource;
import jet.bean.ExcelParameter;
import jet.bean.HtmlParameter;
import jet.bean.MailInformation;
import jet.bean.PDFParameter;
import jet.bean.PSParameter;
import jet.bean.RtfParameter;
import jet.bean.TextParameter;
import jet.bean.XmlParameter;
import jet.datastream.Communicator;
import jet.export.ExpException;
import jet.export.ExportEngine;
import jet.export.xml.ExportToXML;
import jet.ie.RSTExporter;
import jet.ie.RSTExporterFactory;
import jet.ie.VersionException;

class MailFiles implements MailFile
{
	private Frame frame;
	private Communicator communicator;
	private Vector attachFiles;
	private RSTReportInfor rstReportInfo;
	private Vector htmlImageFiles;
	private Vector commentFiles;
	private boolean compressAttach;
	private String comment = "";
	private MailInformation mailInfo;
	/**
	 * Positive size limit handed to PDF export as the maximum size of one file; -1 means no limit
	 * is set, and a parsed value of zero or less leaves it at -1.
	 */
	private int mailThreshold = -1;
	/**
	 * Set by the mere presence of the noMargin option key, whatever its value; applied only to
	 * RTF, PDF and PostScript parameters created here, never to ones stored in mailInfo.
	 */
	private boolean noMargin;

	/**
	 * Suffix for HTML exports; also the one extension addComments leaves out.
	 */
	private static String defaultFormat = ".html";

	/**
	 * Last fallback for export names when mailInfo gives none; never null or empty once the
	 * constructor has run.
	 */
	private String baseName;
	/**
	 * Directory the exports write into; read from options, so it is null when the key is absent,
	 * and java.io.File then takes the name alone as the path.
	 */
	private String tempPath = "";

	/**
	 * Reads the settings used by the exporters before calling applyOptions, which may run the
	 * exports straight away, so that order must stay. Example: mailThreshold "2048" gives 2048,
	 * while "0" or "abc" leaves -1.
	 */
	MailFiles(MailInformation mailInfo, Hashtable options)
		throws JRStopEngineException, Exception
	{
		this.mailInfo = mailInfo;
		compressAttach = this.mailInfo.isArchiveCompress();

		baseName = (String) options.get("fileName");
		if (baseName == null || baseName.length() == 0) {
			baseName = "default";
		}

		tempPath = (String) options.get("tempPath");

		if (options.containsKey("frame")) {
			frame = (Frame) options.get("frame");
		} // if Frame

		if (options.containsKey("mailThreshold")) {
			String str = (String) options.get("mailThreshold");
			try {
				int threshold = Integer.parseInt(str);
				if (threshold > 0) {
					mailThreshold = threshold;
				}
			} catch (NumberFormatException exception) {
				mailThreshold = -1;
			}

		} // mailThreshold

		if (options.containsKey("noMargin")) {
			noMargin = true;
		}

		applyOptions(options);
	}

	/**
	 * Reuses this object for another MailInformation: only the archive flag and applyOptions run
	 * again, so name, path, frame, threshold and margin stay from construction, and new
	 * attachments are appended to any left from earlier rounds unless clear() ran first.
	 */
	void initialize(MailInformation mailInfo, Hashtable options) throws Exception
	{
		this.mailInfo = mailInfo;
		compressAttach = this.mailInfo.isArchiveCompress();
		applyOptions(options);
	}

	private void applyOptions(Hashtable options) throws Exception
	{
		// The communicator is the report source every exporter reads; without one, this call only
		// records report info and extra attachments and exports nothing.
		if (options.containsKey("communicator"))
		{
			communicator = (Communicator) options.get("communicator");
		}

		if (options.containsKey("rstReportInfor"))
		{
			rstReportInfo = (RSTReportInfor) options.get("rstReportInfor");
		}

		// Extra files from options go into attachFiles ahead of any exported file.
		if (options.containsKey("otherAttached"))
		{
			addAttachments((Vector) options.get("otherAttached"));
		}

		if (communicator != null)
		{
			try
			{
				exportMailFormats();
			}
			catch (Exception e)
			{
				throw e;
			}
			finally
			{
				// Dropped in finally even when an export fails, so each export round needs a
				// communicator passed again in its options.
				communicator = null;
			}
		}
	}

	void setComment(String comment)
	{
		this.comment = comment;
	}

	/**
	 * The getters hand out the live Vectors, so clear() empties what a caller still holds; each is
	 * null until something fills it.
	 */
	public Vector getCommentFile()
	{
		return commentFiles;
	} // getCommentFile

	public Vector getAttachFile()
	{
		return attachFiles;
	} // getAttachFile

	public boolean compressAttachFile() {
		return compressAttach;
	} // compressAttachFile

	public String getComment()
	{
		return comment;
	} // getComment

	public Vector getHtmlImageExp()
	{
		return htmlImageFiles;
	} // getHtmlImageExp

	/**
	 * After clear() the frame is null, so a later round run through initialize shows no error
	 * dialogs; rstReportInfo, comment and the constructor settings are kept.
	 */
	public void clear()
	{
		if (commentFiles != null) {
			commentFiles.clear();
		}
		commentFiles = null;

		if (attachFiles != null) {
			attachFiles.clear();
		}
		attachFiles = null;

		if (htmlImageFiles != null) {
			htmlImageFiles.clear();
		}
		htmlImageFiles = null;

		communicator = null;
		frame = null;
		mailInfo = null;
	}

	/**
	 * Walks format indices 0 to 11 in order, so attachments come in index order, followed by
	 * mailInfo's other attached files. The first exception ends the loop and propagates, leaving
	 * files already added in attachFiles. With no mailInfo nothing is exported.
	 */
	private void exportMailFormats() throws Exception
	{
		boolean isInit = true;

		if (mailInfo != null) {

			for (int i = 0; i < 12; i++) {
				try {
					if (mailInfo.getMailFormat(i)) {
						isInit = false;
						addAttachments(exportFormat(i));
					}
				} catch (Exception e) {
					throw e;
				}
			} // for

			if (mailInfo.getOtherAttachedFile() != null) {
				Vector otherFiles = mailInfo.getOtherAttachedFile();
				if (otherFiles.size() > 0) {
					isInit = false;
					addAttachments(otherFiles);
				}
			}

			if (isInit) // nothing selected, use the default format
			{
				try {
					// The default index goes through the same dispatch, so it follows the same
					// naming and body rules as a selected one.
					addAttachments(exportFormat(mailconfig.DefaultFormat));
				} catch (Exception e) {
					throw e;
				}
			}
		}
	}


	/**
	 * Falls back from the per-format name to the general file name and then to baseName, treating
	 * empty like null. Example: with no name for type 3 and getFilename() returning "sales", the
	 * PDF export writes sales.pdf.
	 */
	private String getFileName(int type)
	{
		String fileName = mailInfo.getFileName(type);
		if (fileName == null || fileName.length() == 0) {
			fileName = mailInfo.getFilename();
		}
		if (fileName == null || fileName.length() == 0) {
			fileName = this.baseName;
		}
		return fileName;
	}

	/**
	 * Returns the paths to attach, or null for the two body formats 0 and 11, which fill
	 * commentFiles instead. Because index 0 is handled before 11, a selected text body replaces an
	 * HTML body, while an HTML body is exported only when no body is held yet.
	 */
	private Vector exportFormat(int type) throws Exception
	{
		Vector vec = null;

		String filename = getFileName(type);

		switch (type)
		{
		case 0:
			{
				// HTML mail body
				if (commentFiles == null) {
					commentFiles = exportHtmlMail();
				}
				break;
			}
		case 2:
			{
				vec = exportHtml(filename);
				// HTML export can also write side files; their extensions are recorded through
				// addComments.
				addComments(vec);
				break;
			}
		case 3:
			{
				vec = exportPdf(filename);
				break;
			}
		case 4:
			{
				// RST needs the report info from options; without it the case only logs and
				// attaches nothing.
				if (rstReportInfo != null)
				{
					if(filename == null)
					{
						filename = mailInfo.getRSTFileName();
					}
					vec = exportRst(filename);
				}
				else
				{
					if (JRLog.isError(2))
					{
						JRLog.error(2, 2402401);
					}

					vec = null;
				}
				break;
			}
		case 6:
			{
				vec = exportPs(filename);
				break;
			}
		case 7:
			{
				vec = exportExcel(filename);
				break;
			}
		case 8:
			{
				vec = exportRtf(filename);
				break;
			}
		case 9:
			{
				vec = exportXml(filename);
				break;
			}
		case 10:
			{
				vec = exportHtmlMultiFiles(filename);
				addComments(vec);
				break;
			}
		case 11:
			{
				// text mail body
				commentFiles = exportTextMail();
				break;
			}
		default:
			{
				// Every index not listed above exports text under the name for the index asked
				// for. Only index 1 defaults to a normal text file.
				vec = exportText(filename, type);
				break;
			}
		} // switch

		return vec;
	}

	/**
	 * Adds the .rst suffix when missing, saves all reports held in rstReportInfo into one file and
	 * returns a one-element Vector with its path. On success rstReportInfo is cleared, so a later
	 * round exports RST only if options supply it again.
	 */
	private Vector exportRst(String filename) throws JRStopEngineException, VersionException
	{
		Vector vec = null;
		if(!filename.endsWith( ".rst" ))
		{
			filename = filename + ".rst";
		}
		File file = null;

		file = new File(tempPath, filename);

		RSTExporter rstExp = RSTExporterFactory.createRSTExporter(0);
		// Whether the RST output is zipped comes from mailInfo, separately from compressAttach.
		boolean zipRST = mailInfo.isCompressedRST();
		rstExp.zipRST(zipRST);
		rstExp.setCommunicators(rstReportInfo.reports,rstReportInfo.reportNames,communicator);
		rstExp.setNLSManager(rstReportInfo.reports,rstReportInfo.reportNames,rstReportInfo.nlsManager);
		rstExp.setReportInfos(rstReportInfo.reportInfos);
		rstExp.setReportAttachInfos(rstReportInfo.reportAttachInfos);
		rstExp.setFileName(file.getPath());
		try {
			rstExp.saveRSTFile();
		} catch (VersionException e) {
			if (frame != null)
			{
				String errMsg = e.getMessage();
				String dialogCap;
				dialogCap = JResource.getMessage("JET_4", errMsg);
				ShowMessageDialog.showMessageDialog(frame, dialogCap);
			}

			// The dialog appears only when a frame exists; the exception is rethrown either way
			// and stops the remaining formats.
			throw e;
		}
		rstReportInfo = null;
		vec = new Vector(1);
		vec.add(file.getPath());

		return vec;
	}

	/**
	 * Writes the HTML mail body as mail.html in tempPath. The settings are forced onto whatever
	 * getHtmlParameter(0) returns, so links, page numbers, drill-down, applets and multi-file
	 * output are off and margins removed, whatever the stored parameter says.
	 */
	private Vector exportHtmlMail() throws ExpException, JRStopEngineException
	{
		String filename = "mail.html";
		Vector vec = null;
		File file = new File(tempPath, filename);

		HtmlParameter htmlPara = mailInfo.getHtmlParameter(0);
		if (htmlPara == null) {
			htmlPara = new HtmlParameter();

		}
		htmlPara.setHasHyperlink(false);
		htmlPara.setHasPageNumber(false);
		htmlPara.setIsAbsoluteFontSize(true);
		htmlPara.setIsIncludeDrillDownFile(false);
		htmlPara.setIsHtmlMail(true);
		htmlPara.setIsNoMargin(true);
		htmlPara.setIsExportAppletChart(false);
		htmlPara.setIsExportToMultiFiles(false);

		try
		{
			List htmlExports = ExportEngine.exportToHtmlFile(
				communicator,
				file.getPath(),
				htmlPara,
				null);
			if (htmlExports != null) {

				vec = new Vector(htmlExports.size());
				for (int i = 0; i < htmlExports.size(); i++) {
					vec.add(htmlExports.get(i));
				} // for
			}
		}
		catch (ExpException exc) {
			if (frame != null) {
				String errMsg = exc.getMessage();
				String dialogCap;
				dialogCap = JResource.getMessage("JET_4", errMsg);
				ShowMessageDialog.showMessageDialog(frame, dialogCap);
			}

			throw exc;
		}

		return vec;
	}// exportHtmlMail

	/**
	 * Unlike the mail body, this keeps the stored HTML settings apart from the mail flag. Example:
	 * "report" becomes report.html, while "report.html" is used unchanged.
	 */
	private Vector exportHtml(String filename)
		throws ExpException, JRStopEngineException
	{
		if(!filename.endsWith(defaultFormat))
		{
			filename = filename + defaultFormat;
		}
		Vector vec = null;

		HtmlParameter htmlPara = mailInfo.getHtmlParameter(2);
		if (htmlPara == null) {
			htmlPara = new HtmlParameter();

		}
		htmlPara.setIsHtmlMail(false);

		try
		{
			File file = new File(tempPath, filename);
			List htmlExports = ExportEngine.exportToHtmlFile(communicator, file.getPath(), htmlPara, null);
			if (htmlExports != null) {

				vec = new Vector(htmlExports.size());
				for (int i = 0; i < htmlExports.size(); i++) {
					vec.add(htmlExports.get(i));
				} // for
			}
		}
		catch (ExpException exc) {
			if (frame != null) {
				String errMsg = exc.getMessage();
				String dialogCap;
				dialogCap = JResource.getMessage("JET_4", errMsg);
				ShowMessageDialog.showMessageDialog(frame, dialogCap);
			}

			throw exc;
		}

		return vec;
	}// exportHtml

	/**
	 * Forces multi-file output with drill-down files and margins, so one export can yield several
	 * paths, all of which become attachments and go through addComments.
	 */
	private Vector exportHtmlMultiFiles(String filename)
		throws ExpException, JRStopEngineException
	{
		if(!filename.endsWith(defaultFormat))
		{
			filename = filename + defaultFormat;
		}

		Vector vec = null;
		List files = null;

		try
		{
			HtmlParameter htmlPara =
				mailInfo.getHtmlParameter(10);
			if (htmlPara == null) {
				htmlPara = new HtmlParameter();

			}
			htmlPara.setIsExportAppletChart(false);
			htmlPara.setIsExportToMultiFiles(true);
			htmlPara.setIsIncludeDrillDownFile(true);
			htmlPara.setIsNoMargin(false);
			htmlPara.setIsHtmlMail(false);

			File file = new File(tempPath, filename);
			files =
				ExportEngine.exportToHtmlFile(
					communicator,
					file.getPath(),
					htmlPara,
					null);
		}
		catch (ExpException exc) {
			if (frame != null) {
				String errMsg = exc.getMessage();
				String dialogCap;
				dialogCap = JResource.getMessage("JET_4", errMsg);
				ShowMessageDialog.showMessageDialog(frame, dialogCap);
			}

			throw exc;
		}

		if (files != null) {
			// An empty list gives an empty Vector; a null list gives null.
			vec = new Vector(files);
		}

		return vec;
	}// exportHtmlMultiFiles


	/**
	 * No dialog here: an ExpException goes straight to the caller.
	 */
	private Vector exportRtf(String filename) throws ExpException, JRStopEngineException
	{
		if(!filename.endsWith(".rtf"))
		{
			filename = filename + ".rtf";
		}
		Vector vec = null;

		RtfParameter rtfPara = mailInfo.getRtfParameter();
		File file = new File(tempPath, filename);
		if (rtfPara == null) {
			rtfPara = new RtfParameter();
			rtfPara.setNoMargin(noMargin);
		}

		List rtfExports = ExportEngine.exportToRtfFile(communicator, file.getPath(), rtfPara, null);
		if (rtfExports != null) {
			vec = new Vector(rtfExports.size());
			for (int i = 0; i < rtfExports.size(); i++) {
				vec.add(rtfExports.get(i));
			} // for
		}

		return vec;
	} // exportRtf

	private Vector exportPdf(String filename) throws ExpException, JRStopEngineException
	{
		if(!filename.endsWith(".pdf"))
		{
			filename = filename + ".pdf";
		}
		// Starts as an empty Vector rather than null, so a null result from the engine still
		// returns an empty list.
		Vector vec = new Vector();

		File file = new File(tempPath, filename);

		PDFParameter pdfPara = mailInfo.getPDFParameters();
		if (pdfPara == null) {
			pdfPara = new PDFParameter();
			pdfPara.setNoMargin(noMargin);
		}

		// The threshold is set even on a PDFParameter taken from mailInfo, not only on a new one.
		if (mailThreshold > 0) {
			// set current threshold
			pdfPara.setMaxSizeOfOneFile(mailThreshold);
		}

		List pdfExports = ExportEngine.exportToPDFFile(
			communicator,
			file.getPath(),
			pdfPara,
			null);

		if (pdfExports != null) {

			vec = new Vector(pdfExports.size());
			for (int i = 0; i < pdfExports.size(); i++) {
				vec.add(pdfExports.get(i));
			} // for
		}

		return vec;
	} // exportPdf

	/**
	 * The .ps suffix is added when missing, and margins follow noMargin only for a newly created
	 * parameter.
	 */
	private Vector exportPs(String filename) throws
	IOException,
	ExpException, JRStopEngineException
	{
		if(!filename.endsWith(".ps"))
		{
			filename = filename + ".ps";
		}
		Vector vec = null;

		File file = new File(tempPath, filename);
		PSParameter psPara = mailInfo.getPSParameter();
		if (psPara == null) {
			psPara = new PSParameter();
			psPara.setNoMargin(noMargin);
		}

		List files = ExportEngine.exportToPsFile(
			communicator,
			file.getPath(),
			psPara,
			null);

		if (files != null) {
			vec = new Vector(files.size());
			for (int i = 0; i < files.size(); i++) {
				vec.add(files.get(i));
			} // for
		}// files

		return vec;
	} // exportPs

	private Vector exportExcel(String filename) throws ExpException, JRStopEngineException
	{
		if(!filename.endsWith(".xls"))
		{
			filename = filename + ".xls";
		}
		Vector vec = null;

		File file = new File(tempPath, filename);

		// A new Excel parameter keeps its defaults; noMargin is not applied here.
		ExcelParameter excelPara = mailInfo.getExcelParameter();
		if (excelPara == null) {
			excelPara = new ExcelParameter();
		}

		List xlsfiles = ExportEngine.exportToExcelFile(
			communicator,
			file.getPath(),
			excelPara,
			null);

		if (xlsfiles != null) {

			vec = new Vector(xlsfiles.size());
			for (int i = 0; i < xlsfiles.size(); i++) {
				vec.add(xlsfiles.get(i));
			} // for
		}

		return vec;
	}

	/**
	 * A name already ending in "xml" is kept; otherwise ".xml" is appended, so "data" becomes
	 * data.xml. ExportToXML takes the target path inside the parameter rather than as an argument.
	 */
	private Vector exportXml(String filename) throws IOException, ExpException
	{
		if(!filename.endsWith("xml"))
		{
			filename = filename + ".xml";
		}
		Vector vec = null;

		File file = new File(tempPath, filename);
		XmlParameter xmlPara = mailInfo.getXmlParameter();
		byte[] b = null;
		if (xmlPara == null) {
			xmlPara = new XmlParameter();
		}
		xmlPara.setXmlFileName(file.getPath());

		List xmlExports =  ExportToXML.export(communicator, xmlPara);
		if (xmlExports != null) {
			vec = new Vector(xmlExports.size());
			for (int i = 0; i < xmlExports.size(); i++) {
				vec.add(xmlExports.get(i));
			} // for
		}

		return vec;
	}

	/**
	 * Writes the text body as temp.txt in tempPath using the index 11 parameter, forced to a
	 * normal text file for mail.
	 */
	private Vector exportTextMail() throws ExpException, JRStopEngineException
	{
		Vector vec = null;

		File file = new File(tempPath, "temp.txt");
		TextParameter txtPara = mailInfo.getTextParameter(11);
		if (txtPara == null) {
			txtPara = new TextParameter();
		}
		txtPara.setNormalTextFile(true);
		txtPara.setForMail(true);

		List txtExports = ExportEngine.exportToTextFile(
			communicator,
			file.getPath(),
			txtPara,
			null);

		if (txtExports != null) {

			vec = new Vector(txtExports.size());
			for (int i = 0; i < txtExports.size(); i++) {
				vec.add(txtExports.get(i));
			} // for
		}

		return vec;
	}// exportTextMail


	/**
	 * No suffix is added: the file keeps the name from getFileName as it is. A stored parameter
	 * for the index is used unchanged; only a newly created one has its normal-text flag chosen by
	 * the index.
	 */
	private Vector exportText(String filename, int type) throws
	IOException,
	ExpException,
	JRStopEngineException
	{
		Vector vec = null;
		File file = new File(tempPath, filename);
		TextParameter txtPara = mailInfo.getTextParameter(type);
		if (txtPara == null) {
			txtPara = new TextParameter();
			if (type == 1)
			{
				txtPara.setNormalTextFile(true);
			}
			else
			{
				txtPara.setNormalTextFile(false);
			}
		}

		List txtExports = ExportEngine.exportToTextFile(
			communicator,
			file.getPath(),
			txtPara,
			null);

		if (txtExports != null) {
			vec = new Vector(txtExports.size());
			for (int i = 0; i < txtExports.size(); i++) {
				vec.add(txtExports.get(i));
			} // for
		}
		return vec;

	} // exportText

	/**
	 * Appends each non-null entry whose text is non-empty, keeping duplicates. The Vector is
	 * created even when names is null, so attachFiles is non-null after any call.
	 */
	private void addAttachments(Vector names)
	{
		if (attachFiles == null) {
			attachFiles = new Vector(6);
		}

		if (names != null) {
			for (int i = 0, size = names.size(); i < size; i++) {
				if (names.get(i) != null
					&& names.get(i).toString().length() != 0) {
					attachFiles.add(names.get(i));
				}
			} // for
		}
	}

	/**
	 * Records, for each exported HTML name, the text from its first dot onwards, skipping names
	 * with no dot or a leading one. Example: report.html is skipped and report_1.gif adds ".gif".
	 */
	private void addComments(Vector names)
	{
		if (htmlImageFiles == null) {
			htmlImageFiles = new Vector();
		}

		int htmlImageExp = 0;
		if (names != null) {
			htmlImageExp = names.size();
		}
		for (int i = 0; i < htmlImageExp; i++) {
			String filename = (String) names.get(i);
			int pos = filename.indexOf('.');
			if (pos > 0) {
				String extension = filename.substring(pos);
				// keep every extension other than the default format
				if (!extension.equalsIgnoreCase(defaultFormat)) {
					htmlImageFiles.add(extension);
				} // if

			}
		} // for
	} // addComments
} // MailFiles
