/*
 * Collects report results under their report set and view names and writes them into one zip
 * archive that RSTLoadControler can open again. Callers register each result with setCommunicators
 * or setNLSManager, may set the catalog path and the info tables, and then call saveRSTFile. The
 * exporter holds those references until clear. saveRSTFile writes the header and infos entries
 * itself and passes each result to writeResult. writeResult serializes the communicator's
 * settings, its report object tree, the templates and data rows of each part, and then one entry
 * per page. The result count in the header must match the number of "r" entries written, because
 * the loader reads exactly that many.
 */
package jet.ie;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.mirevo.util.JRLog;
import jet.JRStopEngineException;
import jet.connect.DbColDesc;
import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.datastream.Communicator;
import jet.datastream.DSOtherField;
import jet.datastream.DSPage;
import jet.datastream.ReportHeaderInfo;
import jet.export.util.ExportUtil;
import jet.ie.io.PJFDataOutput;
import jet.jetc.JetCWriter;
import jet.util.JFieldValueNLSManager;
import jet.util.TreeIterater;

/**
 * Saves report results into a result file (.rst), from which RSTLoadControler gives them back as
 * communicators. The file is a zip archive: "header" (the format, the catalog path and the
 * number of results), "infos" (the report and attach infos), and for each result i the entry
 * "r"+i (the report and view names, the locale, the resolution, the NLS manager, the report
 * objects the result was laid out with, and for each report part its header info, the numbers of
 * its report objects and the rows of its data buffer) and one entry "r"+i+"p"+n per page n.
 */
public class RSTExporter
{
	/**
	 * The loader compares this text with the start of the header entry and refuses the file when
	 * they differ.
	 */
	static final String MAGIC = "JReport result";
	static final int VERSION = 1;

	private int type;
	private String fileName;
	private boolean zip = true;
	private String catalogPath;
	/**
	 * Result objects in the order they were first added. After results without a communicator are
	 * dropped, this order gives the i of each "r"+i entry.
	 */
	private Vector results = new Vector();
	/**
	 * Both tables are written to the infos entry with an ObjectOutputStream, so every key and
	 * value in them must be serializable.
	 */
	private Hashtable reportInfos = new Hashtable();
	private Hashtable attachInfos = new Hashtable();

	/** One result to save: its report (set) and view names, its communicator and NLS manager. */
	static class Result
	{
		String reportSetId;
		String reportId;
		Communicator comm;
		JFieldValueNLSManager nls;
	}

	RSTExporter(int type, String fileName)
	{
		this.type = type;
		this.fileName = fileName;
	}

	public int getType()
	{
		return type;
	}

	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}

	/**
	 * Whether the entries of the file are compressed.
	 */
	public void zipRST(boolean zip)
	{
		this.zip = zip;
	}

	public void setCatalogPath(String catalogPath)
	{
		this.catalogPath = catalogPath;
	}

	/**
	 * Adds the result of a report view; a second result of the same names takes its place.
	 */
	public void setCommunicators(String reportSetId, String reportId, Communicator comm)
	{
		// Null matches only null here. So (null, "a") and ("", "a") are two separate results, even
		// though both are saved with an empty report set name.
		Result r = find(reportSetId, reportId);
		if (r == null)
		{
			r = new Result();
			r.reportSetId = reportSetId;
			r.reportId = reportId;
			results.addElement(r);
		}
		// A null communicator keeps the Result, but saveRSTFile skips it.
		r.comm = comm;
	}

	public void setNLSManager(String reportSetId, String reportId, JFieldValueNLSManager nls)
	{
		Result r = find(reportSetId, reportId);
		if (r == null)
		{
			// Creates a Result with no communicator, so an NLS manager on its own is not saved
			// until a communicator is set for the same names.
			setCommunicators(reportSetId, reportId, null);
			r = find(reportSetId, reportId);
		}
		r.nls = nls;
	}

	/**
	 * The views of each report set: report set name to a Vector of {view name, description,
	 * display name}.
	 */
	public void setReportInfos(Hashtable reportInfos)
	{
		// A null table is replaced by an empty one, so saveRSTFile never serializes null.
		this.reportInfos = reportInfos == null ? new Hashtable() : reportInfos;
	}

	/**
	 * What is shown of each report set: report set name to a Vector of {display name}.
	 */
	public void setReportAttachInfos(Hashtable attachInfos)
	{
		this.attachInfos = attachInfos == null ? new Hashtable() : attachInfos;
	}

	private Result find(String reportSetId, String reportId)
	{
		for (int i = 0; i < results.size(); i++)
		{
			Result r = (Result) results.elementAt(i);
			if (same(r.reportSetId, reportSetId) && same(r.reportId, reportId))
				return r;
		}
		return null;
	}

	private static boolean same(String a, String b)
	{
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * Writes the file: results whose communicator is missing are left out.
	 */
	public void saveRSTFile() throws VersionException, JRStopEngineException
	{
		if (fileName == null)
			throw new VersionException(407315, new Object[] {fileName}, null);
		// Only results with a communicator are counted, so both the header count and the "r"
		// numbering skip the others. With results A, B (no communicator) and C, A becomes r0 and C
		// becomes r1.
		Vector saved = new Vector();
		for (int i = 0; i < results.size(); i++)
		{
			Result r = (Result) results.elementAt(i);
			if (r.comm != null)
				saved.addElement(r);
		}
		try
		{
			OutputStream file = new FileOutputStream(fileName);
			ZipOutputStream out = new ZipOutputStream(file);
			try
			{
				// Only the deflate level changes: the entries are deflated entries either way, and
				// at NO_COMPRESSION their data is not shrunk.
				out.setLevel(zip ? Deflater.DEFAULT_COMPRESSION : Deflater.NO_COMPRESSION);
				out.putNextEntry(new ZipEntry("header"));
				PJFDataOutput header = new PJFDataOutput(out);
				header.writeUTF(MAGIC);
				header.writeInt(VERSION);
				// A null catalog path is saved as an empty string, so the loader gets back ""
				// rather than null.
				header.writeUTF(catalogPath == null ? "" : catalogPath);
				header.writeInt(saved.size());
				header.flush();
				out.closeEntry();

				out.putNextEntry(new ZipEntry("infos"));
				// The object stream is flushed, not closed, because closing it would close the zip
				// stream beneath it and end the archive.
				ObjectOutputStream infos = new ObjectOutputStream(out);
				infos.writeObject(reportInfos);
				infos.writeObject(attachInfos);
				infos.flush();
				out.closeEntry();

				// An IOException from any result ends the save, and the catch below rethrows it as
				// VersionException 407303.
				for (int i = 0; i < saved.size(); i++)
					writeResult(out, i, (Result) saved.elementAt(i));
			}
			finally
			{
				// Closing the zip stream writes the archive directory and closes the file stream
				// too.
				out.close();
			}
		}
		catch (IOException e)
		{
			if (JRLog.isError(2))
				JRLog.error(2, 2407303, e);
			throw new VersionException(407303, e);
		}
	}

	private void writeResult(ZipOutputStream zipOut, int index, Result r) throws IOException, JRStopEngineException
	{
		Communicator comm = r.comm;
		comm.waitFinished();
		ExportUtil.checkStop(comm);

		zipOut.putNextEntry(new ZipEntry("r" + index));
		PJFDataOutput out = new PJFDataOutput(zipOut);
		// The two names must stay first in this entry, because RSTLoadControler.openFile reads
		// only these two strings to index the results. A null name becomes an empty string.
		out.writeUTF(r.reportSetId == null ? "" : r.reportSetId);
		out.writeUTF(r.reportId == null ? "" : r.reportId);
		// writeText writes a flag before the text, unlike the names above, so the encoding and the
		// time zone can be read back as null.
		writeText(out, comm.getEncoding());
		Locale locale = comm.getLocale();
		// A presence flag comes first, then the language, country and variant as three strings.
		out.writeBoolean(locale != null);
		if (locale != null)
		{
			out.writeUTF(locale.getLanguage());
			out.writeUTF(locale.getCountry());
			out.writeUTF(locale.getVariant());
		}
		TimeZone tz = comm.getTimeZone();
		writeText(out, tz == null ? null : tz.getID());
		out.writeInt(comm.getResolution());
		out.writeBoolean(comm.isHighPrecision());
		out.writeBoolean(comm.isPreDefinedCol());
		out.writeInt(comm.getPhysicalTotalPageNum());
		// This count is taken once and later bounds the page loop.
		int pages = comm.getPageNum();
		out.writeInt(pages);
		out.writeInt(comm.getFromEncoding());
		out.writeInt(comm.getToEncoding());

		// A manager given through setNLSManager takes precedence over the communicator's own.
		JFieldValueNLSManager nls = r.nls != null ? r.nls : comm.getFieldNLSManager();
		out.writeBoolean(nls != null);
		if (nls != null)
		{
			// The manager is serialized into memory first so that its byte length can be written
			// ahead of the bytes.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			JFieldValueNLSManager.writeFieldValueNLSManager(new JFieldValueNLSManager[] {nls}, bytes);
			out.writeInt(bytes.size());
			out.write(bytes.toByteArray());
		}

		// The report objects: the tree the templates belong to, written as a report file.
		JetObject root = findRoot(comm);
		out.writeBoolean(root != null);
		// Holds the report objects in the order TreeIterater walks them from root. The template
		// numbers written below are positions in this list, and the list stays empty when no root
		// is found.
		Vector order = new Vector();
		if (root != null)
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try
			{
				// The report is named after the root's instance name, or after its class name when
				// the root has none.
				new JetCWriter().write(root, bytes, root.getInstName() == null ? root.getClass().getName() : root.getInstName());
			}
			catch (Exception e)
			{
				// A writer failure is turned into an IOException, so saveRSTFile reports it like
				// any other write error.
				throw new IOException(e.getMessage(), e);
			}
			out.writeInt(bytes.size());
			out.write(bytes.toByteArray());
			TreeIterater it = new TreeIterater(root, false);
			Object node;
			while ((node = it.next()) != null)
				order.addElement(node);
		}

		int parts = countParts(comm);
		out.writeInt(parts);
		for (int e = 0; e < parts; e++)
		{
			writeHeaderInfo(out, headerInfo(comm, e));
			Hashtable templates = comm.getTemplates(e);
			out.writeInt(templates == null ? 0 : templates.size());
			if (templates != null)
			{
				for (Enumeration keys = templates.keys(); keys.hasMoreElements();)
				{
					Object key = keys.nextElement();
					// Template keys must be Short. Each key is written with its template's
					// position in order, or -1 when the template is not in that list, for example
					// when no root was written.
					out.writeShort(((Short) key).shortValue());
					out.writeInt(order.indexOf(templates.get(key)));
				}
			}
			writeRecords(out, comm.getDbBuffer(e));
		}
		out.flush();
		zipOut.closeEntry();

		// Pages run from 1 up to the count read above. A null page gets no entry, so page names
		// can have gaps, such as r0p1 and r0p3 with no r0p2.
		for (int n = 1; n <= pages; n++)
		{
			// The stop check is repeated before every page, not only once for the result entry.
			ExportUtil.checkStop(comm);
			DSPage page = comm.getPage(n);
			if (page == null)
				continue;
			zipOut.putNextEntry(new ZipEntry("r" + index + "p" + n));
			PJFDataOutput pageOut = new PJFDataOutput(zipOut);
			page.write(pageOut);
			pageOut.flush();
			zipOut.closeEntry();
		}
	}

	/**
	 * The number of report parts (the report and its subreports) that have report objects.
	 */
	private static int countParts(Communicator comm)
	{
		int n = 0;
		while (true)
		{
			// Counting stops at the first null or empty table. With tables at 0 and 1 and none at
			// 2, the result has 2 parts, and a table at 3 is never reached.
			Hashtable t = comm.getTemplates(n);
			if (t == null || t.isEmpty())
				return n;
			n++;
		}
	}

	/**
	 * The root of the tree the report objects of the result belong to.
	 */
	private static JetObject findRoot(Communicator comm)
	{
		Hashtable templates = comm.getTemplates(0);
		if (templates == null || templates.isEmpty())
			return null;
		// Any one template will do if it is a JetObject. The loop climbs parents while they are
		// JetObjects, so it returns the highest JetObject ancestor.
		Object t = templates.elements().nextElement();
		if (!(t instanceof JetObject))
			return null;
		JetObject root = (JetObject) t;
		JetContainable parent;
		while ((parent = root.getParent()) instanceof JetObject)
			root = (JetObject) parent;
		return root;
	}

	/**
	 * The header info of a part, or null: the part of a section's sub-engine shares its owner's
	 * templates and has no header info of its own.
	 */
	private static ReportHeaderInfo headerInfo(Communicator comm, int part)
	{
		try
		{
			return comm.getHeaderInfo(part);
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			return null;
		}
	}

	private static void writeHeaderInfo(PJFDataOutput out, ReportHeaderInfo info) throws IOException
	{
		out.writeBoolean(info != null);
		if (info == null)
			return;
		out.writeBoolean(info.background != null);
		if (info.background != null)
			out.writeInt(info.background.getRGB());
		// A missing time is written as 0, which cannot be told apart from the epoch.
		out.writeLong(info.timeOfBuilt == null ? 0 : info.timeOfBuilt.getTime());
		out.writeLong(info.timeOfDataFetch == null ? 0 : info.timeOfDataFetch.getTime());
		out.writeInt(info.ie());
		writeText(out, info.getEmbFonts());
		out.writeInt(info.getExcelBufSize());
		out.writeInt(info.getRowsPerSheet());
		writeText(out, info.getRootLabel());
		writeText(out, info.getColWidthList());
		out.writeBoolean(info.isPreDefinedCol());
	}

	/**
	 * The rows of a data buffer: its columns, then each row's values.
	 */
	private static void writeRecords(PJFDataOutput out, JDbBufferCursor cursor) throws IOException
	{
		if (cursor == null || cursor.getRecordModel() == null)
		{
			// A -1 in place of the descriptor length marks a part that has no data buffer.
			out.writeInt(-1);
			return;
		}
		DbColDesc[] cols = cursor.getRecordModel().getColDescs();
		// A null column list is saved as an empty array, and then the rows carry no values.
		if (cols == null)
			cols = new DbColDesc[0];
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bytes);
		oos.writeObject(cols);
		oos.close();
		out.writeInt(bytes.size());
		out.write(bytes.toByteArray());
		// Rows are 1 through getCurrentEnd. For example, with 3 columns and 2 rows, 6 values
		// follow the count, written row by row.
		int rows = cursor.getCurrentEnd();
		out.writeInt(rows);
		try
		{
			// One record is reused for every row; each refresh reloads its cells before they are
			// written.
			JRecord record = cursor.createRecord();
			for (int i = 0; i < rows; i++)
			{
				// the data engine numbers the rows of a buffer from 1
				record.setPosition(i + 1);
				record.refresh(false);
				for (int c = 0; c < cols.length; c++)
					DSOtherField.writeDbValue(out, record.getCell(c));
			}
		}
		catch (Exception e)
		{
			throw new IOException(e.getMessage(), e);
		}
	}

	static void writeText(PJFDataOutput out, String s) throws IOException
	{
		// The flag keeps null apart from the empty string when the text is read back.
		out.writeBoolean(s != null);
		if (s != null)
			out.writeUTF(s);
	}

	/**
	 * Forgets the results, so the communicators can be let go.
	 */
	public void clear()
	{
		results.removeAllElements();
		reportInfos = new Hashtable();
		attachInfos = new Hashtable();
	}
}
