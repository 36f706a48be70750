/*
 * Writes the pages of a report run, taken from a Communicator, into one XML file named baseName
 * plus fileExt under outputDir, and collects the written paths on the outFiles stack. export
 * builds an instance from an XmlParameter and calls publish, which first runs prepare to check the
 * target directory and open the page enumeration. The first page builds the report header and is
 * written with the whole document; each later page is written as its own node, and a multi-page
 * report gets its closing tag written last. Every I/O failure ends as an ExpException.
 */
package jet.export.xml;

import com.mirevo.util.JRLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStreamWriter;
import java.nio.channels.FileLockInterruptionException;
import java.sql.Time;
import java.util.Stack;

import jet.JRStopEngineException;
import jet.bean.XmlParameter;
import jet.datastream.CommEnumeration;
import jet.datastream.Communicator;
import jet.datastream.DSPage;
import jet.export.ExpException;
import jet.export.util.ExportUtil;
import jet.util.EngineErrorListener;
import jet.xml.XMLWriter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ExportToXML extends OutputControl {

	boolean initialized = false;	

	boolean onlyData = true;
	String refElement = null;

	/**
	 * Stays null until prepare runs, so hasNextPage and publishNextPage must only be called after
	 * it.
	 */
	private CommEnumeration pages = null;

	private EngineErrorListener[] listeners;

	public ExportToXML(Communicator com, XmlParameter xmlParam) {
		
		communicator = com;
		outputName = "ResultToXML";
		setOnlyData(xmlParam.isOnlyData());
		setExistXSFile(xmlParam.getSchemaFile(), xmlParam.isOnlyData());
		baseName = "Report";
		setOnlyDataMode(xmlParam.isOnlyData());
		fileExt = ".xml";
		setOutputFile(xmlParam.getXmlFileName());
	}

	public void setListeners(EngineErrorListener[] lnrs) {
		this.listeners = lnrs;
	}

	public void setOnlyData(boolean isOnlyData) {

		onlyData = isOnlyData;
	}

	/**
	 * Call only after hasNextPage returns true; the next element is cast to DSPage.
	 */
	public Element publishNextPage() {

		return outputReport.buildPageElement((DSPage) pages.nextElement());
	}

	/**
	 * The stop check comes before the page check, so a stop request drops outputReport and ends
	 * the page loop in publish with an ExpException.
	 */
	public boolean hasNextPage() throws ExpException {

		try {
			ExportUtil.checkStop(communicator);
		}
		catch (JRStopEngineException e) {
			outputReport = null;
			throw new ExpException(e);
		}

		return pages.hasMoreElements();
	}

	private void prepare() throws ExpException {

		// 第一步：检查目录
		File outfile = new File(outputDir, baseName + fileExt);
		checkParentDir(outfile.getPath());

		if (communicator == null)
			throw new ExpException(406010);

		// The page enumeration is built only after waitFinished returns.
		communicator.waitFinished();

		pages = new CommEnumeration(communicator);
	}

	public XSSerializer getSerializer() {

		return serializer;
	}

	/**
	 * Returns true or throws, since handleIOException throws on every path and flag is never set
	 * to false.
	 */
	public boolean publish() throws ExpException {

		prepare();
		
		boolean flag = true;

		int pCount = 1;

		File outfile = new File(outputDir, baseName + fileExt);

		OutputStreamWriter out = null;
		try {
			int endLayout = 0;
			out = new OutputStreamWriter(
					new FileOutputStream(outfile.getPath()), OutputControl.encoding);

			String extXml = null;

			XMLWriter xmlWriter = new XMLWriter();

			xmlWriter.setOutput(out);
			
			Document doc = outputReport.document;

			JRLog.indent("Analyse every page.");
			long sTime = System.currentTimeMillis();
			if (JRLog.isTrace(5))
				JRLog.trace(5, 5405502, new Time(sTime));
			while (hasNextPage()) {
	
				Element pageXml = publishNextPage();
	
				// The first page carries the report root, whose schema reference is baseName plus
				// schemaExt for a newly generated schema, else the existing schema's full path.
				// When the communicator reports more than one page, multiPage is passed to
				// writeNode and the root's closing tag is kept in extXml, to be written after the
				// last page.
				if (pCount == 1) {
	
					Element reportXml;
					if (serializer.isNewXS())
						reportXml = outputReport.buildHeaderElement(baseName + schemaExt);
					else
						reportXml = outputReport.buildHeaderElement(serializer.getExistFullPath());
	
					doc.appendChild(reportXml);
	
					outputReport.appendPage(reportXml, pageXml, serializer.isNewXS());
	
					boolean multiPage = communicator.getPageNum() > 1;
	
					xmlWriter.writeNode(doc, multiPage);
	
					if (multiPage)
						extXml = "</" + outputReport.getTag(OutputReport.reportTag, false) + ">";
	
				} else if (pageXml != null) {
					
					// endLayout makes the page element's name get registered with the report
					// element only once, on the first later page.
					if (endLayout == 0) {
						serializer.getElement(outputReport.getTag(OutputReport.reportTag, false)).addRefElement(pageXml.getNodeName(), 2);
						endLayout = 1;
					}
					
					xmlWriter.writeNode(pageXml);
				}
	
				pCount++;
			}
			JRLog.deIndent("Analyse every page.");
			
			if (extXml != null)
				out.write("\n" + extXml);
			long eTime = System.currentTimeMillis();
			if (JRLog.isTrace(5))
				JRLog.trace(5, 5405503, new Time(eTime));
		
			// The finally block closes out again, covering the exception path; closing an already
			// closed Writer has no effect.
			out.close();

			// The XML path is pushed before the schema path, so a new schema file ends up on top
			// of the stack.
			outFiles.push(outfile.getPath());

			flag = true;

			long fTime = System.currentTimeMillis();
			if (JRLog.isTrace(5)) {
				JRLog.trace(5, 5405504, new Time(fTime));
			}
		}
		catch (IOException e) {
			handleIOException(e, outfile.getPath(), true);
		}
		finally {
			if (out != null) {
				try {
					out.close();
				}
				catch (IOException ce) {
				}
			}
		}

		if (serializer.isNewXS()) {
			try {
				// 设置结果文件
				outFiles.push(getSchemaFilePath());
			}
			catch (IOException e) {
				handleIOException(e, new File(outputDir, baseName + schemaExt).getPath(), true);
			}
		}

		if (flag) {
			long eTime = System.currentTimeMillis();
			if (JRLog.isTrace(5))
				JRLog.trace(5, 5405506, new Object[] {baseName + fileExt, getOutFiles(),
								new Time(eTime)});
		}

		// Warnings and unmatched tags are logged, not thrown, so they never change the result.
		if (OutputReport.warnings.size() > 0 && JRLog.isError(3))
			JRLog.error(3, 3405500, OutputReport.warnings.toString());

		if (outputReport.vTag.size() > 0 && JRLog.isError(3))
			JRLog.error(3, 3405501, outputReport.vTag.toString());
		
		return flag;
	}

	public Stack getOutFiles() {

		return outFiles;
	}

	public static Stack export(Communicator com, XmlParameter xp) throws ExpException {

		return export(com, xp, null);
	}

	/**
	 * Returns the outFiles stack from a successful publish; any failure arrives as an
	 * ExpException.
	 */
	public static Stack export(Communicator com, XmlParameter xp, EngineErrorListener[] lnrs) throws ExpException {

		JRLog.indent("XML Export.");

		long sTime = System.currentTimeMillis();

		if (JRLog.isTrace(5))
			JRLog.trace(5, 5405500, new Time(sTime));

		// New XmlFile
		Stack files = null;
		ExportToXML xmlfile = new ExportToXML(com, xp);
		xmlfile.setListeners(lnrs);
		
		if (xp.getSchemaFile() != null)
			xmlfile.setExistXSFile(xp.getSchemaFile(),xp.isOnlyData());
		
		if (xmlfile.publish())
			files = xmlfile.getOutFiles();

		long eTime = System.currentTimeMillis();

		if (JRLog.isTrace(5)) {
			JRLog.trace(5, 5405501, new Time(sTime));
			// Logs the elapsed export time in milliseconds, eTime minus sTime.
			JRLog.trace(5, 4406001, new Object[] {"XML", new Long(eTime - sTime)});
		}

		JRLog.deIndent("XML Export.");

		return files;
	}

	private void checkParentDir(String path) throws ExpException {

		File out = new File(path);
		// The absolute form gives even a bare name such as "Report.xml" a parent to check.
		File parentOut = out.getAbsoluteFile().getParentFile();

		if (parentOut.exists() && parentOut.isDirectory())
			return;

		if (JRLog.isError(2))
			JRLog.error(2, 4406004, parentOut.getPath());

		throw new ExpException(406003);
	}

	/**
	 * Never returns normally: with tframe false the code is 406009, otherwise the exception type
	 * picks 406005 or 406006, both with the path, or 406007 for an interrupted I/O exception and
	 * 406008 for any other.
	 */
	private void handleIOException(IOException e, String path, boolean tframe) throws ExpException {

		if (!tframe) 
			throw new ExpException(406009, e);

		if (e instanceof FileNotFoundException) {
			throw new ExpException(406005, new Object[] {path}, e);
		}
		else if (e instanceof FileLockInterruptionException) {
			throw new ExpException(406006, new Object[] {path}, e);
		}
		else if (e instanceof InterruptedIOException) {
			throw new ExpException(406007, e);
		}
		else {
			throw new ExpException(406008, e);
		}
	}
}
