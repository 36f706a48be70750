/*
 * Describes the columns of a data buffer read from a result file, over the array given at
 * construction, which is kept and never copied. Lookups by index or by name give null or -1 when
 * nothing fits, and the model offers no grouping.
 */
package jet.ie;

import com.mirevo.util.JRLog;
import jet.connect.DbColDesc;
import jet.connect.Groupable;
import jet.dataengine.api.dbbuffer.JRecordModel;

/**
 * The columns of a data buffer saved in a result file.
 */
class RSTRecordModel implements JRecordModel
{
	private DbColDesc[] cols;

	RSTRecordModel(DbColDesc[] cols)
	{
		this.cols = cols;
	}

	public int countColumns()
	{
		return cols.length;
	}

	/**
	 * The very array given to the constructor, so changes made through it show in every later
	 * lookup.
	 */
	public DbColDesc[] getColDescs()
	{
		return cols;
	}

	public DbColDesc getColDesc(int index)
	{
		// Any index out of range, negative ones included, gives null rather than an exception.
		return (index >= 0 && index < cols.length) ? cols[index] : null;
	}

	/**
	 * The index of the column of that name, the case left aside; -1 for none.
	 */
	public int indexOfCell(String name)
	{
		if (name == null)
			return -1;
		// Null entries are passed over, and with duplicate names the lowest index wins: a column
		// Id at 0 is what both "ID" and "id" find.
		for (int i = 0; i < cols.length; i++)
			if (cols[i] != null && name.equalsIgnoreCase(cols[i].getColName()))
				return i;
		return -1;
	}

	public Groupable getGroupable()
	{
		// No grouping is kept for these columns, so callers always get null.
		return null;
	}

	public void dump(int level)
	{
		// Nothing is built when tracing is off at that level.
		if (!JRLog.isTrace(level))
			return;
		for (int i = 0; i < cols.length; i++)
			JRLog.trace(level, i + ": " + (cols[i] == null ? null : cols[i].getColName()));
	}
}
