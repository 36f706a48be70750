/*
 * Holds what every delimited text export shares. getParameters turns a TextParameter into the
 * flags below, and publish opens textwriter on the output stream. writePage walks the page's
 * top-level bodies and sections in z-order and hands each one to the subclass's writeBody or
 * writeSection. free flushes the writer and drops it, so publish must come before any writing and
 * free after it.
 */
package jet.export.text;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.bean.TextParameter;
import jet.datastream.DSBody;
import jet.datastream.DSGroup;
import jet.datastream.DSPage;
import jet.datastream.DSSection;
import jet.datastream.JRObjectResult;
import jet.export.AbstractExporter;
import jet.export.util.CCUtil;
import jet.export.util.ExportUtil;
import jet.util.Propertiable;

/**
 * The base of the delimited (SDF) text exports: the settings they share (delimiter, quoting,
 * repeated values, compression, line ends), the writer they write through, and the walk of a
 * page's bodies and sections that the subclasses fill in.
 */
public abstract class SDFTextBase extends AbstractExporter
{
	/**
	 * True only when the delimiter is a comma; it is set in getParameters.
	 */
	protected boolean isCSV;
	protected boolean isCompress;
	protected boolean isRepeat;
	/**
	 * False when the delimiter char is 0, in which case values are written with nothing between
	 * them.
	 */
	protected boolean useDelimiter = true;
	protected boolean useQuoteMark;
	/**
	 * These two hold their defaults until getParameters runs.
	 */
	protected char delimiter = ',';
	protected char quoteMark = '"';
	/**
	 * Selects CR LF rather than LF in addLineSeparator.
	 */
	protected boolean forWinExport = true;
	/**
	 * Is null until publish runs and again after free.
	 */
	protected PrintWriter textwriter;

	/**
	 * Takes the settings of the export; a comma delimiter makes the result CSV, and a zero
	 * delimiter writes none.
	 */
	protected void getParameters(TextParameter param)
	{
		delimiter = param.getDelimiter();
		// For example, a delimiter of ';' gives useDelimiter true and isCSV false. A delimiter of
		// ',' makes both true.
		useDelimiter = delimiter != 0;
		isCSV = delimiter == ',';
		isRepeat = param.isRepeat();
		isCompress = param.isCompress();
		useQuoteMark = param.isUseQuoteMark();
		forWinExport = param.isForWinExport();
	}

	/**
	 * Waits for the result and opens the writer, in the result's encoding, on the stream.
	 */
	protected void publish(BufferedOutputStream bos) throws IOException, JRStopEngineException
	{
		// The wait comes first because the encoding is read from _commu, and the output can only
		// be written once the result is ready.
		waitCommunicator();
		String encoding = _commu.getEncoding();
		// A missing or empty encoding falls back to the platform default charset of
		// OutputStreamWriter.
		if (encoding == null || encoding.length() == 0)
			textwriter = new PrintWriter(new OutputStreamWriter(bos));
		else
			textwriter = new PrintWriter(new OutputStreamWriter(bos, encoding));
	}

	/**
	 * Lets go of the writer once its text is out.
	 */
	protected void free()
	{
		if (textwriter != null)
			textwriter.flush();
		// The field is nulled so that later writes without a new publish fail instead of going to
		// the old stream.
		textwriter = null;
	}

	/**
	 * Writes (or, when measuring, measures) the bodies and sections of the page.
	 */
	protected void writePage(DSPage page, boolean measuring)
	{
		// Only the page's direct children are visited here. Any deeper nesting is up to the
		// subclass's writeBody and writeSection.
		List list = zOrder(page.getChildren());
		for (int i = 0; i < list.size(); i++)
		{
			// A reference is swapped for the object it points to before the checks, so its type
			// and its ExportToCSV property are the ones read.
			JRObjectResult obj = getFactOject((JRObjectResult) list.get(i));
			if (!canExportToCSV(obj))
				continue;
			if (obj instanceof DSBody)
				writeBody((DSBody) obj, 0, measuring);
			else if (obj instanceof DSSection)
				writeSection((DSSection) obj, 0, measuring);
		}
	}

	protected abstract void writeBody(DSBody o, int lastStartPos, boolean measuring);

	protected abstract void writeSection(DSSection o, int lastStartPos, boolean measuring);

	/**
	 * The children in the order of their z-order, lowest first; equal ones keep their order.
	 */
	protected List zOrder(Vector children)
	{
		// The sort works on a copy, so the container's own child vector keeps its order.
		List list = new ArrayList(children);
		Collections.sort(list, new Comparator()
		{
			public int compare(Object a, Object b)
			{
				// For example, children with z-orders 2, none and 1 sort as none (counted as 0),
				// then 1, then 2.
				return zOrderOf(a) - zOrderOf(b);
			}
		});
		return list;
	}

	private static int zOrderOf(Object o)
	{
		if (!(o instanceof JRObjectResult))
			return 0;
		Propertiable p = ((JRObjectResult) o).getPropertyByName("z-order");
		// A property that is missing, or whose value is not a Number, counts as z-order 0.
		if (p == null || !(p.getObject() instanceof Number))
			return 0;
		return ((Number) p.getObject()).intValue();
	}

	/**
	 * The object a reference stands for, else the object itself.
	 */
	protected JRObjectResult getFactOject(JRObjectResult obj)
	{
		return ExportUtil.getRealObject(obj);
	}

	/**
	 * Whether the object goes into the text: its ExportToCSV property, true when it has none. A
	 * group marker holds no text.
	 */
	protected boolean canExportToCSV(JRObjectResult obj)
	{
		// Null objects and group markers are always left out, whatever their properties say.
		if (obj == null || obj instanceof DSGroup)
			return false;
		if (obj.getPropertyByName("ExportToCSV") == null)
			return true;
		// A property that is present is read as a boolean, so an explicit false leaves the object
		// out.
		return CCUtil.getBooleanPropertyByName(obj, "ExportToCSV");
	}

	/**
	 * The text with each quote mark doubled, so it can stand between quote marks.
	 */
	protected String prepareText(String text)
	{
		// When the text is null or has no quote mark, the same instance is returned without
		// copying.
		if (text == null || text.indexOf(quoteMark) < 0)
			return text;
		StringBuffer buf = new StringBuffer(text.length() + 8);
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			buf.append(c);
			// With the quote mark '"', the text a"b becomes a""b. The delimiter is not escaped.
			if (c == quoteMark)
				buf.append(c);
		}
		return buf.toString();
	}

	/**
	 * Ends a line: CR LF for Windows, else LF.
	 */
	protected void addLineSeparator(StringBuffer buf)
	{
		buf.append(forWinExport ? "\r\n" : "\n");
	}
}
