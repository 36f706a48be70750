/*
 * Keeps an ordered child list and carries it through the binary result stream after the
 * container's own properties and header. Reading asks createResult for an object of each child's
 * type and lets that object read itself from the stream chosen by childStream. Writing and
 * propLength walk the same list in the same order. Subclasses add fields before the children
 * through readHeader, writeHeader and headerLength, and send children to another stream through
 * childStream. dup rebuilds the child list from clones, so a copy has its own children.
 */
package jet.datastream;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Vector;

import jet.JRStopEngineException;

/**
 * A result that holds other results (page, section, body, group, subreport, table ...). The binary
 * form carries the children after the container's own properties: their count, then each child
 * as JRObjectResult.write gives it (type int first). Reading creates each child from its type.
 */
public class DSContainer extends JRVisiableResult implements DSContainable
{
	protected Vector children = new Vector();

	public void add(JRVisiableResult child)
	{
		// Routes to the JRObjectResult overload, so both ways of adding set the parent.
		add((JRObjectResult)child);
	}

	public void add(JRObjectResult child)
	{
		children.addElement(child);
		// Every add makes this container the child's parent.
		child.setParent(this);
	}

	public Vector getChildren()
	{
		return children;
	}

	public int size()
	{
		return children.size();
	}

	public JRObjectResult getObject(int index)
	{
		return (JRObjectResult)children.elementAt(index);
	}

	/**
	 * Only the list is emptied; the children keep their parent link to this container.
	 */
	public void removeAll()
	{
		children.removeAllElements();
	}

	protected void readProperties(DataInput in, DSDataStreamable dsds) throws IOException, JRStopEngineException
	{
		super.readProperties(in, dsds);
		// The header is read after the inherited properties and before the child count, the same
		// order writeProperties writes them in.
		readHeader(in, dsds);
		DSDataStreamable childStream = childStream(dsds);
		int count = in.readInt();
		// The read replaces the whole list, so children added before reading are dropped.
		children = new Vector(count);
		for (int i = 0; i < count; i++)
		{
			int type = in.readInt();
			JRObjectResult child = createResult(type);
			// An unknown type ends the read with an IOException, since no class is known to read
			// that child's bytes.
			if (child == null)
				throw new IOException("Unknown result type " + type);
			child.read(in, childStream);
			children.addElement(child);
			child.setParent(this);
		}
	}

	protected void writeProperties(DataOutput out) throws IOException
	{
		super.writeProperties(out);
		writeHeader(out);
		out.writeInt(children.size());
		for (int i = 0; i < children.size(); i++)
			((JRObjectResult)children.elementAt(i)).write(out);
	}

	protected int propLength()
	{
		// Four bytes hold the child count, and each child adds its own length().
		int length = super.propLength() + headerLength() + 4;
		for (int i = 0; i < children.size(); i++)
			length += ((JRObjectResult)children.elementAt(i)).length();
		return length;
	}

	/**
	 * A container's own fields that come before its children; none here.
	 */
	protected void readHeader(DataInput in, DSDataStreamable dsds) throws IOException, JRStopEngineException
	{
	}

	/**
	 * readHeader, writeHeader and headerLength must be overridden together, so that the bytes
	 * read, written and counted agree.
	 */
	protected void writeHeader(DataOutput out) throws IOException
	{
	}

	protected int headerLength()
	{
		return 0;
	}

	/**
	 * The stream whose report objects the children are; the container's own stream here.
	 */
	protected DSDataStreamable childStream(DSDataStreamable dsds) throws JRStopEngineException
	{
		return dsds;
	}

	public Object clone()
	{
		return dup(new DSContainer());
	}

	/**
	 * The copy gets its own child list holding copies of the children, which belong to the copy.
	 */
	public DSContainer dup(DSContainer target)
	{
		super.dup(target);
		// A fresh list replaces whatever the inherited dup left, and add makes the copy the parent
		// of each cloned child.
		target.children = new Vector(children.size());
		for (int i = 0; i < children.size(); i++)
			target.add((JRObjectResult)((JRObjectResult)children.elementAt(i)).clone());
		return target;
	}

	/**
	 * The result class for a report object type, as the engine's creators make them: shapes 16-23,
	 * subreport 33, 37 and 45, cross tab 34, text object 36, map 40 and its areas 41, group 44, tabular 46, tabular
	 * cell 47, chart 71 with its parts 69-75, pictures 128 and 129, fields 257-266 (cross tab fields 263, map area labels 265), sections
	 * 512-519 and 2561-2564, table 16385 with its columns 16386, body 262177, paragraph 262178, table
	 * object 262179, table cell 262180, text box 262181, multi-value container 262183, form 1048577,
	 * references 8192 and table rows (0x1000000). Null for any other type.
	 */
	public static JRObjectResult createResult(int type)
	{
		// The switch is tried first; only types it does not list reach the bit tests below.
		switch (type)
		{
			case 16: case 18: case 19: case 20: case 22: case 23:
				return new DSShape();
			case 33: case 37: case 45:
				return new DSSubReport();
			case 34:
				return new DSCrossTab();
			case 36:
				return new DSTextObj();
			case 40:
				return new DSMap();
			case 41:
				return new DSArea();
			case 44:
				return new DSGroup();
			case 46:
				return new DSTabular();
			case 47:
				return new DSTabularCell();
			case 71:
				return new DSChartPlatform();
			case 69: case 70: case 72: case 74: case 75:
				return new DSChartPlatformChild();
			case 128: case 129:
				return new DSPicture();
			case 257:
				return new DSField();
			case 265:
				return new DSLabel();
			case 258: case 266:
				return new DSDBField();
			case 260:
				return new DSSystemField();
			case 261:
				return new DSParameterField();
			case 263:
				return new DSCTField();
			case 264:
				return new DSBarcode();
			case 16385:
				return new DSTable();
			case 16386:
				return new DSColumn();
			case 262177:
				return new DSBody();
			case 262178:
				return new DSParagraph();
			case 262179:
				return new DSTableObject();
			case 262180:
				return new DSTableCell();
			case 262181:
				return new DSTextBox();
			case 262183:
				return new DSMultiValueContainer();
			case 1048577:
				return new DSForm();
			case DSReference.TYPE:
				return new DSReference();
		}
		// Any other type with bit 0x200 set is a section: 512 is 0x200 and 2561 is 0xA01, and both
		// pass. Types 17 and 21 are not in the switch and lack the bit, so they give null.
		if ((type & 0x200) == 0x200 || (type & 0xa00) == 0xa00)
			return new DSSection();
		// The section test comes first, so a type with both 0x200 and 0x1000000 set gives a
		// DSSection, while 0x1000003 gives a table row.
		if ((type & 0x1000000) != 0)
			return new DSTableRow();
		return null;
	}
}
