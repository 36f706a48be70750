/*
 * Collects, call by call, where a chart's data lies: the communicator adds X records, names and
 * group values in order, and Z entries per X slot. The Z lists are vectors of vectors indexed by X
 * slot and grown on demand, so adding to or reading slot n creates empty slots up to n.
 */
package jet.datastream;

import java.util.Vector;

import jet.connect.DbValue;

/**
 * Where the data of a chart lies in the records of its group tree, as the communicator fills it
 * in: the leaf group (leafIndex in groupList) and group level the chart stands at, its record
 * (recordIndex), whether it stands in a footer, whether it groups by X (and Z for a 3D chart),
 * and for each X value the start record and record counts (xRecords), its group name and value,
 * and for each X slot the Z records, names and values. A DHTML dataset lists every record index
 * instead of start and count.
 */
public class DSChartDataset
{
	public String x;
	public boolean xGroup;
	public boolean zGroup;
	public boolean b3D;
	public Object groupList;
	public int leafIndex;
	public int groupLevel;
	public int recordIndex;
	/**
	 * -1 until a group index is set.
	 */
	public int xGroupIndex = -1;
	public int zGroupIndex = -1;

	private boolean sLevel;
	private boolean footer;
	private boolean dhtml;

	/**
	 * The X vectors are final and handed out by their getters, so callers see, and can change, the
	 * same lists.
	 */
	private final Vector xRecords = new Vector();
	private final Vector xValues = new Vector();
	private final Vector xGroupValues = new Vector();
	private final Vector zRecords = new Vector();
	private final Vector zValues = new Vector();
	private final Vector zGroupValues = new Vector();

	/** True when the chart stands at the level of its own group (not below it). */
	public boolean getSLevel()
	{
		return sLevel;
	}

	public void setSLevel(boolean b)
	{
		sLevel = b;
	}

	public boolean isFooter()
	{
		return footer;
	}

	public void setFooter(boolean b)
	{
		footer = b;
	}

	public boolean isDhtml()
	{
		return dhtml;
	}

	public void setDhtml(boolean b)
	{
		dhtml = b;
	}

	public void addXRecord(int record)
	{
		xRecords.addElement(new Integer(record));
	}

	public void addXValue(DbValue name)
	{
		xValues.addElement(name);
	}

	public void addXGroupValue(DbValue value)
	{
		xGroupValues.addElement(value);
	}

	/** Adds a Z record (start or count) to the Z list of an X slot. */
	public void addZRecord(int xSlot, int record)
	{
		slot(zRecords, xSlot).addElement(new Integer(record));
	}

	/** Adds a Z group's name and value to an X slot. */
	public void addZValue(int xSlot, DbValue name, DbValue value)
	{
		// Name and value go into parallel vectors, so they share a position within the slot.
		slot(zValues, xSlot).addElement(name);
		slot(zGroupValues, xSlot).addElement(value);
	}

	private static Vector slot(Vector slots, int index)
	{
		// Grows the outer vector with empty slots up to index. On an empty list, index 2 adds
		// three slots and returns the third.
		while (slots.size() <= index)
			slots.addElement(new Vector());
		return (Vector)slots.elementAt(index);
	}

	public Vector getXRecords()
	{
		return xRecords;
	}

	public Vector getXValues()
	{
		return xValues;
	}

	public Vector getXGroupValues()
	{
		return xGroupValues;
	}

	public Vector getZRecords(int xSlot)
	{
		return slot(zRecords, xSlot);
	}

	public Vector getZValues(int xSlot)
	{
		return slot(zValues, xSlot);
	}

	public Vector getZGroupValues(int xSlot)
	{
		return slot(zGroupValues, xSlot);
	}
}
