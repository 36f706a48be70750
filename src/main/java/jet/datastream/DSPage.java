/*
 * Holds one page's results and page-level values, writes them as a self-describing record and
 * paints them for printing. write puts the type and page number before writeProperties. readPage
 * expects the type already consumed, and it rebuilds the children from each child's leading type,
 * so each child's write must start with that type. length must match exactly what write produces.
 */
package jet.datastream;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;

import guitools.toolkit.Unit;
import jet.JRStopEngineException;
import jet.connect.DbValue;
import jet.export.rtf.ExportToRtf;

/**
 * One page of a report result: the sections laid out on it, its number, the page and printable
 * areas (in units), and the page-level formula values of its page header (H) and footer (F). The
 * owner is the data stream the page belongs to. A page that the engine redoes in a pipe run is
 * marked ignore (the stream keeps the later copy) and, for readers, dirty. As a Printable it
 * paints its results into the imageable area of the printer's page, and the evaluation mark over
 * the page of an evaluation copy.
 */
public class DSPage extends DSContainer implements Printable
{
	protected transient DSDataStreamable owner;
	protected int pageNum;
	protected Rectangle pageArea;
	protected Rectangle printableArea;
	protected boolean ignore;
	/**
	 * Neither this nor bDirty is part of the binary form, so a page read from the stream keeps
	 * whatever values they had before.
	 */
	protected transient boolean lastPage;
	protected transient boolean bDirty;
	protected Hashtable hLevelValues;
	protected Hashtable fLevelValues;

	public DSPage()
	{
	}

	public DSPage(DSDataStreamable owner, int pageNum)
	{
		this.owner = owner;
		this.pageNum = pageNum;
	}

	public DSDataStreamable getDataStream()
	{
		return owner;
	}

	/** The page is the top of its results: they reach the communicator through its stream. */
	public Communicator getCommunicator()
	{
		return owner == null ? null : owner.getCommunicator();
	}

	public int getPageNum()
	{
		return pageNum;
	}

	public Rectangle getPageArea()
	{
		return pageArea;
	}

	public void setPageArea(Rectangle area)
	{
		pageArea = area;
	}

	public Rectangle getPrintableArea()
	{
		return printableArea;
	}

	public void setPrintableArea(Rectangle area)
	{
		printableArea = area;
	}

	public boolean isIgnore()
	{
		return ignore;
	}

	public void setIgnore(boolean ignore)
	{
		this.ignore = ignore;
	}

	public boolean isLastPage()
	{
		return lastPage;
	}

	public void setLastPage(boolean last)
	{
		lastPage = last;
	}

	public boolean beDirty()
	{
		return bDirty;
	}

	public void setBeDirty(boolean dirty)
	{
		bDirty = dirty;
	}

	public Locale getLocale()
	{
		return owner == null || owner.getCommunicator() == null ? null : owner.getCommunicator().getLocale();
	}

	public TimeZone getTimeZone()
	{
		return owner == null || owner.getCommunicator() == null ? null : owner.getCommunicator().getTimeZone();
	}

	public void addHLevelValue(String name, DbValue value)
	{
		if (hLevelValues == null)
			hLevelValues = new Hashtable();
		// Names are upper-cased here and in the getters, so lookups ignore case; a null name
		// throws.
		hLevelValues.put(name.toUpperCase(), value);
	}

	public void addFLevelValue(String name, DbValue value)
	{
		if (fLevelValues == null)
			fLevelValues = new Hashtable();
		fLevelValues.put(name.toUpperCase(), value);
	}

	/**
	 * The page header's value of a page-level formula, by its upper-cased name; null if none.
	 */
	public Object getHLevelValue(String name)
	{
		return hLevelValues == null ? null : hLevelValues.get(name.toUpperCase());
	}

	public Object getFLevelValue(String name)
	{
		return fLevelValues == null ? null : fLevelValues.get(name.toUpperCase());
	}

	public int getObjectType()
	{
		// A page without a template reports type 0, and write then puts that type first.
		return template == null ? 0 : template.getObjectType();
	}

	/** A page without a template has no properties: the exporters read each as absent. */
	public jet.util.Propertiable getPropertyByName(String name, jet.connect.Record rec)
	{
		return template == null ? null : super.getPropertyByName(name, rec);
	}

	/**
	 * A page has no template of its own: it is written as its type, the page number, then its
	 * properties, and read back with readPage.
	 */
	public void write(DataOutput out) throws IOException
	{
		beforeWrite();
		out.writeInt(getObjectType());
		out.writeInt(pageNum);
		writeProperties(out);
	}

	/**
	 * Reads a page that write gave, after the caller has consumed the type int.
	 */
	public void readPage(DataInput in, DSDataStreamable dsds) throws IOException, JRStopEngineException
	{
		owner = dsds;
		pageNum = in.readInt();
		readProperties(in, dsds);
	}

	public int length()
	{
		return 4 + 4 + propLength();
	}

	protected void beforeWrite()
	{
	}

	protected void writeProperties(DataOutput out) throws IOException
	{
		// The areas and value tables come before the children, and readProperties reads them in
		// this order.
		out.writeBoolean(ignore);
		writeArea(out, pageArea);
		writeArea(out, printableArea);
		writeLevelValues(out, hLevelValues);
		writeLevelValues(out, fLevelValues);
		out.writeInt(children.size());
		for (int i = 0; i < children.size(); i++)
			((JRObjectResult)children.elementAt(i)).write(out);
	}

	protected void readProperties(DataInput in, DSDataStreamable dsds) throws IOException, JRStopEngineException
	{
		ignore = in.readBoolean();
		pageArea = readArea(in);
		printableArea = readArea(in);
		hLevelValues = readLevelValues(in);
		fLevelValues = readLevelValues(in);
		int count = in.readInt();
		// Clears any existing children, so reading into a used page replaces them rather than
		// appending.
		removeAll();
		for (int i = 0; i < count; i++)
		{
			int type = in.readInt();
			JRObjectResult child = createResult(type);
			// Every child's type must be one that createResult knows, or the whole page fails to
			// read.
			if (child == null)
				throw new IOException("Unknown result type " + type);
			child.read(in, dsds);
			children.addElement(child);
			child.setParent(this);
		}
	}

	protected int propLength()
	{
		// A flag byte, two areas of 1 or 17 bytes, the two value tables, 4 for the child count,
		// and each child's own length.
		int length = 1 + areaLength(pageArea) + areaLength(printableArea)
			+ levelValuesLength(hLevelValues) + levelValuesLength(fLevelValues) + 4;
		for (int i = 0; i < children.size(); i++)
			length += ((JRObjectResult)children.elementAt(i)).length();
		return length;
	}

	private static void writeArea(DataOutput out, Rectangle r) throws IOException
	{
		out.writeBoolean(r != null);
		if (r != null)
		{
			out.writeInt(r.x);
			out.writeInt(r.y);
			out.writeInt(r.width);
			out.writeInt(r.height);
		}
	}

	private static Rectangle readArea(DataInput in) throws IOException
	{
		if (!in.readBoolean())
			return null;
		return new Rectangle(in.readInt(), in.readInt(), in.readInt(), in.readInt());
	}

	private static int areaLength(Rectangle r)
	{
		return r == null ? 1 : 17;
	}

	static void writeLevelValues(DataOutput out, Hashtable values) throws IOException
	{
		// A null table and an empty one both write count 0. readLevelValues turns 0 back into
		// null, which the getters treat as no values.
		out.writeInt(values == null ? 0 : values.size());
		if (values == null)
			return;
		for (Enumeration keys = values.keys(); keys.hasMoreElements();)
		{
			String name = (String)keys.nextElement();
			out.writeUTF(name);
			// Keys are written as stored, already upper-cased by the add methods, so
			// readLevelValues can put them back unchanged.
			DSOtherField.writeDbValue(out, (DbValue)values.get(name));
		}
	}

	static Hashtable readLevelValues(DataInput in) throws IOException
	{
		int count = in.readInt();
		if (count == 0)
			return null;
		Hashtable values = new Hashtable();
		for (int i = 0; i < count; i++)
		{
			String name = in.readUTF();
			values.put(name, DSOtherField.readDbValue(in));
		}
		return values;
	}

	static int levelValuesLength(Hashtable values)
	{
		// A table holding TOTAL with a null value takes 4 + 2 + 5 + 5 = 16 bytes.
		int length = 4;
		if (values == null)
			return length;
		for (Enumeration keys = values.keys(); keys.hasMoreElements();)
		{
			String name = (String)keys.nextElement();
			length += 2 + UTFLength(name) + DSOtherField.dbValueLength((DbValue)values.get(name));
		}
		return length;
	}

	/**
	 * Paints the page: each result at its bounds, the results inside a container within the
	 * container's bounds; over them, on a result in evaluation mode, the evaluation mark.
	 */
	public int print(Graphics g, PageFormat pf, int pageIndex)
	{
		Graphics pg = g.create();
		// Results are placed from the imageable area's corner. pg is a copy, so g keeps its own
		// origin for the mark.
		pg.translate((int)pf.getImageableX(), (int)pf.getImageableY());
		paintChildren(pg, this);
		pg.dispose();
		// The mark is drawn after the results and on the untranslated g, so it covers them and is
		// placed from the paper's corner.
		if (owner instanceof DataStream && ((DataStream)owner).ie() == 1)
			paintEvaluation(g, pf.getWidth(), pf.getHeight());
		return PAGE_EXISTS;
	}

	/**
	 * The evaluation mark as the RTF export draws it (ExportToRtf.renderGrid): its title, contact
	 * and phone lines centred 2 inches across and 1 down, and again every 3 across and 2 down.
	 */
	private void paintEvaluation(Graphics g, double pageWidth, double pageHeight)
	{
		int dpi = owner.getCommunicator().getResolution();
		// Font sizes are scaled from 72 per inch to the communicator's resolution: a 12-point font
		// at 144 dpi becomes 24.
		Font title = ExportToRtf.FT.deriveFont(ExportToRtf.FT.getSize2D() * dpi / 72);
		Font body = ExportToRtf.FB.deriveFont(ExportToRtf.FB.getSize2D() * dpi / 72);
		int bodyHeight = g.getFontMetrics(body).getHeight();
		// LINE_SPACEING is divided by 1440 to give inches before the pixel conversion.
		int space = Unit.convertInchToPixel(ExportToRtf.LINE_SPACEING / 1440.0, dpi);
		Graphics mg = g.create();
		mg.setColor(ExportToRtf.DEF_COLOR);
		// x and y step together, so the copies run along a diagonal, and the loop ends as soon as
		// either passes the page's width or height.
		for (int x = Unit.convertInchToPixel(2.0, dpi), y = Unit.convertInchToPixel(1.0, dpi);
			x < pageWidth && y < pageHeight;
			x += Unit.convertInchToPixel(3.0, dpi), y += Unit.convertInchToPixel(2.0, dpi))
		{
			// The title sits half a body line plus the spacing above the contact line, and the
			// phone line sits as far below it.
			drawCentred(mg, title, ExportToRtf.EVAL, x, y - bodyHeight / 2 - space);
			drawCentred(mg, body, ExportToRtf.CONTACT, x, y);
			drawCentred(mg, body, ExportToRtf.PHONE, x, y + bodyHeight / 2 + space);
		}
		mg.dispose();
	}

	/** Draws the text centred on x, its top at y. */
	private static void drawCentred(Graphics g, Font font, String text, int x, int y)
	{
		g.setFont(font);
		FontMetrics fm = g.getFontMetrics();
		// drawString takes a baseline, so the ascent is added to put the text's top at y, and half
		// the width is subtracted to centre it on x.
		g.drawString(text, x - fm.stringWidth(text) / 2, y + fm.getAscent());
	}

	private static void paintChildren(Graphics g, DSContainer container)
	{
		java.util.Vector children = container.getChildren();
		for (int i = 0; i < children.size(); i++)
		{
			Object o = children.elementAt(i);
			if (!(o instanceof JRVisiableResult))
				continue;
			JRVisiableResult r = (JRVisiableResult)o;
			Rectangle b = r.getBounds();
			// Each result gets a Graphics clipped to its bounds with the origin at its top-left,
			// so a container's children are placed relative to the container.
			Graphics cg = g.create(b.x, b.y, b.width, b.height);
			r.paint(cg);
			if (r instanceof DSContainer)
				paintChildren(cg, (DSContainer)r);
			cg.dispose();
		}
	}
}
