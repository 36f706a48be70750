/*
 * Builds an ordered list of master records from one group tree and walks it with hasNext, next,
 * hasPrev and prev. load fills two parallel vectors, seekInfos and members, with one entry per
 * record of the tree or one per group made by the panel; index i always describes the same master
 * record in both. The current position indexes these vectors and is turned into a JRecord by
 * record(), which reads the record's first member through the cursor. blocked stops movement until
 * setCurrent runs again, and after close the walk methods throw.
 */
package jet.rptservice.engine.infocenter;

import java.util.Vector;

import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.group.MSInfo;
import jet.report.JetRptGroupPanel;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.design.masterdetail.SeekInfo;
import jet.rptservice.design.masterdetail.SeekInfoForDetail;
import jet.rptservice.util.DataTools;

/**
 * Walks the records of a master data container for the detail report of a master-detail link.
 * The report view center of the detail report keeps it (setMasterExecutor).
 * The master records are the records of one group tree of the container, in tree order; when the
 * link object sits in a group header or footer, they are the groups made by that group panel,
 * each standing for its first record. Once the master report is closed this executor keeps
 * walking the records as they were.
 */
public class InactiveMastDetailExecutor
{
	protected int groupTreeIndex;
	protected JetRptGroupPanel panel;
	protected JDbBufferCursor cursor;
	/** SeekInfo per master record, in order */
	protected Vector seekInfos = new Vector();
	/** the record indexes (int[]) each master record stands for, the first one read */
	protected Vector members = new Vector();
	/**
	 * -1 stands before the first record, so the first next() moves to index 0.
	 */
	protected int current = -1;
	protected JRecord currentRecord;
	/**
	 * Cleared by every setCurrent.
	 */
	protected boolean blocked = false;
	/**
	 * Once true it stays true; load does not reset it.
	 */
	protected boolean closed = false;

	public InactiveMastDetailExecutor(int groupTreeIndex, JetRptGroupPanel panel)
	{
		this.groupTreeIndex = groupTreeIndex;
		this.panel = panel;
	}

	/**
	 * Reads the master records from the group tree of this executor; a null cursor takes the
	 * buffer of that tree.
	 */
	public void load(Group[] groups, JDbBufferCursor cursor)
	{
		// Starts from empty lists and no position, so a second load never mixes old and new
		// records; currentRecord and blocked are left as they were.
		seekInfos = new Vector();
		members = new Vector();
		current = -1;
		// Null groups or an index outside the array give no tree; the lists then stay empty and
		// size() is 0.
		Group tree = (groups == null || groupTreeIndex < 0 || groupTreeIndex >= groups.length) ? null : groups[groupTreeIndex];
		// A given cursor wins over the tree's buffer. With tree index 1 and a null cursor,
		// groups[1]'s buffer is read.
		this.cursor = (cursor == null && tree != null) ? tree.getDbBuffer() : cursor;
		if (tree == null)
			return;
		if (panel == null)
		{
			// Without a panel, every record is a master record of its own, with a member array
			// holding just its index.
			int[] records = tree.allRecords();
			for (int i = 0; records != null && i < records.length; i++)
			{
				seekInfos.addElement(new SeekInfo(new SeekInfoForDetail(groupTreeIndex, records[i])));
				members.addElement(new int[] { records[i] });
			}
		}
		else
		{
			addGroups(tree);
		}
	}

	private void addGroups(Group group)
	{
		// The first group whose model the panel created counts as one master record, and its
		// subgroups aren't searched. Other groups are descended depth-first, so the order follows
		// the tree.
		if (group.getGroupModel() != null && group.getGroupModel().getModelCreater() == panel)
		{
			int[] records = group.allRecords();
			// Empty groups are skipped, since record() needs a first member to read.
			if (records != null && records.length > 0)
			{
				seekInfos.addElement(new SeekInfo(new MSInfo(groupTreeIndex, DataTools.getGroupNodeIndex(group, true))));
				members.addElement(records);
			}
			return;
		}
		Vector subs = group.getSubgroups();
		for (int i = 0; subs != null && i < subs.size(); i++)
			addGroups((Group) subs.elementAt(i));
	}

	public int getGroupTreeIndex()
	{
		return groupTreeIndex;
	}

	public int size()
	{
		return seekInfos.size();
	}

	/** The master record that holds the record of this index, or -1. */
	public int indexOfRecord(int recordIndex)
	{
		// A linear scan; a record listed under two master records maps to the first of them.
		for (int i = 0; i < members.size(); i++)
		{
			int[] records = (int[]) members.elementAt(i);
			for (int j = 0; j < records.length; j++)
			{
				if (records[j] == recordIndex)
					return i;
			}
		}
		return -1;
	}

	/** The first master record whose values equal the given ones, or -1. */
	public int indexOfValues(DbValue[] values) throws JRScheduleException
	{
		if (values == null)
			return -1;
		for (int i = 0; i < size(); i++)
		{
			// Each candidate is read through the cursor, so this costs one record refresh per
			// master record.
			DbValue[] v = record(i).getValueArray();
			// Arrays of different lengths never match; values {1, null} match a record {1, null},
			// since two nulls count as equal.
			boolean same = v != null && v.length == values.length;
			for (int j = 0; same && j < v.length; j++)
				same = v[j] == null ? values[j] == null : v[j].equals(values[j]);
			if (same)
				return i;
		}
		return -1;
	}

	public SeekInfo getSeekInfo(int index)
	{
		// Vector.elementAt throws ArrayIndexOutOfBoundsException for an index outside 0..size()-1.
		return (SeekInfo) seekInfos.elementAt(index);
	}

	/** Makes the master record of this index the current one (-1 for none). */
	public void setCurrent(int index) throws JRScheduleException
	{
		current = index;
		// current is assigned before the record is read, so a DSException here leaves current at
		// the new index.
		currentRecord = index < 0 ? null : record(index);
		blocked = false;
	}

	protected JRecord record(int index) throws JRScheduleException
	{
		try
		{
			// A new record on each call, positioned on the master record's first member index.
			JRecord r = cursor.createRecord();
			r.setRecordIndex(((int[]) members.elementAt(index))[0]);
			r.refresh();
			return r;
		}
		catch (DSException e)
		{
			throw new JRScheduleException(e);
		}
	}

	private void checkOpen() throws JRScheduleException
	{
		if (closed)
			throw new JRScheduleException(220068);
	}

	public boolean hasNext() throws JRScheduleException
	{
		checkOpen();
		// With 3 records and current 1 there is a next record (2 < 3); at current 2 there isn't.
		return !blocked && current + 1 < size();
	}

	public boolean hasPrev() throws JRScheduleException
	{
		checkOpen();
		// At current 0 or -1 there is no previous record.
		return !blocked && current > 0;
	}

	public JRecord next() throws JRScheduleException
	{
		// Past the end, or while blocked, next fails with the same code as on a closed executor.
		if (!hasNext())
			throw new JRScheduleException(220068);
		setCurrent(current + 1);
		return currentRecord;
	}

	public JRecord prev() throws JRScheduleException
	{
		if (!hasPrev())
			throw new JRScheduleException(220068);
		setCurrent(current - 1);
		return currentRecord;
	}

	/** Drops the master records; the buffer stays with the master engine that made it. */
	public void close()
	{
		// Nothing in this class sets closed back to false, so the walk methods keep throwing after
		// this.
		closed = true;
		seekInfos = new Vector();
		members = new Vector();
		current = -1;
		currentRecord = null;
	}

	public String toString()
	{
		return getClass().getName() + " groupTree: " + groupTreeIndex + " records: " + size() + " current: " + current
			+ (blocked ? " blocked" : "") + (closed ? " closed" : "");
	}
}
