/*
 * Exports the result as delimited text, one page after another. publish walks the pages and, for
 * each page, collects every exportable field into blocks, each holding an absolute x, y and text.
 * buildLines then sorts these blocks and joins them into lines. Fields nested in containers are
 * found recursively, and each container's offset is added to the fields inside it.
 */
package jet.export.text;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jet.JRStopEngineException;
import jet.bean.TextParameter;
import jet.datastream.CommEnumeration;
import jet.datastream.Communicator;
import jet.datastream.DSBody;
import jet.datastream.DSContainer;
import jet.datastream.DSField;
import jet.datastream.DSPage;
import jet.datastream.DSSection;
import jet.datastream.JRObjectResult;
import jet.export.ExpException;
import jet.export.util.ExportUtil;

/**
 * The delimited text export of a result whose columns are defined by the report: the fields of
 * each page that stand on one line (the same y) make one line of text, in the order of their x,
 * each value delimited and quoted as the settings say.
 */
public class SimpleSDFText extends SDFTextBase
{
	/**
	 * Each entry is an Object[] holding Integer x, Integer y and String text. The list is replaced
	 * for each page, so lines never mix fields from two pages.
	 */
	private List blocks;

	public SimpleSDFText(Communicator communicator, TextParameter param)
	{
		_commu = communicator;
		// The settings are read here, before any export call, because exportToFile chooses the
		// file extension from isCSV.
		getParameters(param);
	}

	public List exportToFile(String fileName) throws ExpException, JRStopEngineException
	{
		checkFilePathExist(fileName);
		// For example, "report" with a comma delimiter becomes "report.csv" and with any other
		// delimiter "report.txt". "report.txt" is kept as it is.
		String realFileName = (fileName.endsWith(".txt") || fileName.endsWith(".csv")) ? fileName
				: fileName + (isCSV ? ".csv" : ".txt");
		try
		{
			OutputStream out = new FileOutputStream(realFileName);
			exportToStream(out);
			out.close();
		}
		catch (IOException e)
		{
			treatIOException(e, realFileName, true);
		}
		List files = new ArrayList(1);
		files.add(realFileName);
		return files;
	}

	public void exportToStream(OutputStream out) throws ExpException, JRStopEngineException
	{
		checkOutputStream(out);
		BufferedOutputStream bos = new BufferedOutputStream(out);
		try
		{
			// publish writes every page. free then flushes the writer and drops it, and the final
			// flush pushes the buffered bytes into out. The stream out itself is left open here;
			// exportToFile closes it.
			publish(bos);
			free();
			bos.flush();
		}
		catch (IOException e)
		{
			treatIOException(e, null, false);
		}
	}

	protected void publish(BufferedOutputStream bos) throws IOException, JRStopEngineException
	{
		super.publish(bos);
		CommEnumeration e = new CommEnumeration(_commu);
		while (e.hasMoreElements())
		{
			// The stop check runs before each page, so a stopped engine ends the export with
			// JRStopEngineException between pages.
			ExportUtil.checkStop(_commu);
			DSPage page = (DSPage) e.nextElement();
			if (page == null)
				continue;
			blocks = new ArrayList();
			// The measuring flag is false because this export only collects blocks and never
			// measures.
			writePage(page, false);
			textwriter.print(buildLines());
		}
		textwriter.flush();
	}

	protected void writeBody(DSBody o, int lastStartPos, boolean measuring)
	{
		// The body's own x and y start the offset, so every field's position becomes
		// page-relative. lastStartPos and measuring are not used.
		collect(o, o.getX(), o.getY());
	}

	protected void writeSection(DSSection o, int lastStartPos, boolean measuring)
	{
		collect(o, o.getX(), o.getY());
	}

	private void collect(DSContainer container, int dx, int dy)
	{
		// Children are visited in z-order. buildLines sorts by position afterwards, so z-order
		// only decides the order of fields that share the same x and y.
		List list = zOrder(container.getChildren());
		for (int i = 0; i < list.size(); i++)
		{
			JRObjectResult obj = getFactOject((JRObjectResult) list.get(i));
			if (!canExportToCSV(obj))
				continue;
			if (obj instanceof DSField)
			{
				DSField field = (DSField) obj;
				// Only fields whose text is non-null become blocks. Empty text still makes a block
				// and so takes a column.
				String text = field.toString();
				if (text != null)
					blocks.add(new Object[] {new Integer(dx + field.getX()), new Integer(dy + field.getY()), text});
			}
			else if (obj instanceof DSContainer)
			{
				DSContainer c = (DSContainer) obj;
				// For example, a section at (0,100) holding a frame at (10,0) that holds a field
				// at (20,5) gives a block at (30,105).
				collect(c, dx + c.getX(), dy + c.getY());
			}
		}
	}

	private String buildLines()
	{
		Collections.sort(blocks, new Comparator()
		{
			public int compare(Object a, Object b)
			{
				Object[] x = (Object[]) a;
				Object[] y = (Object[]) b;
				// Blocks are sorted by y, then by x. Fields become one line only when their y
				// values are exactly equal, so fields at y 105 and y 106 land on separate lines.
				int c = ((Integer) x[1]).intValue() - ((Integer) y[1]).intValue();
				return c != 0 ? c : ((Integer) x[0]).intValue() - ((Integer) y[0]).intValue();
			}
		});
		StringBuffer buf = new StringBuffer();
		// Integer.MIN_VALUE marks that no line has started yet, so no separator is written before
		// the first line.
		int lineY = Integer.MIN_VALUE;
		boolean first = true;
		for (int i = 0; i < blocks.size(); i++)
		{
			Object[] b = (Object[]) blocks.get(i);
			int y = ((Integer) b[1]).intValue();
			if (y != lineY)
			{
				if (lineY != Integer.MIN_VALUE)
					addLineSeparator(buf);
				lineY = y;
				first = true;
			}
			// The delimiter goes only between values on the same line, never at the start or end
			// of a line. For example, blocks (10,5,"a"), (30,5,"b") and (10,20,"c") with a comma
			// and no quotes give "a,b", a line end, "c", and a line end.
			if (!first && useDelimiter)
				buf.append(delimiter);
			first = false;
			String text = ((String) b[2]).trim();
			// In CSV without quote marks, quotes inside the text are still doubled, but the value
			// is not wrapped in quotes.
			if (useQuoteMark || isCSV)
				text = prepareText(text);
			if (useQuoteMark)
				buf.append(quoteMark);
			buf.append(text);
			if (useQuoteMark)
				buf.append(quoteMark);
		}
		// A page with no blocks gives an empty string with no line end.
		if (lineY != Integer.MIN_VALUE)
			addLineSeparator(buf);
		return buf.toString();
	}
}
