/*
 * Carries the state that a subreport page keeps apart from its master's page: its stream index,
 * first record, page numbers, export column, parameter group, error flag and two case-insensitive
 * tables of level values. readHeader, writeHeader and headerLength must agree field by field and
 * in the same order. childStream sends the subreport's children to the communicator's stream for
 * subIdx, so they are read with that stream rather than the parent's. checkTotalPageNum replaces a
 * negative placeholder total once the communicator knows the real one.
 */
package jet.datastream;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Hashtable;

import jet.JRStopEngineException;
import jet.connect.DbValue;

/**
 * One page of a subreport (or section object) inside its master's page: the subreport's sections,
 * the index of its data stream (subIdx), its first record in that stream (begRecord), its own page
 * number and total, the column it starts at when exported, its parameter group, and its page-level
 * formula values. A total that is not known yet is kept as the negated index the communicator
 * registered for it (checkTotalPageNum resolves it); error marks a subreport that failed to run.
 * Its objects are read back with its own stream's report objects.
 */
public class DSSubReport extends DSContainer
{
	protected int subIdx = -1;
	protected int begRecord;
	protected int pageNumber;
	/**
	 * A negative value is the negated index that checkTotalPageNum passes to the communicator.
	 */
	protected int totalPageNumber;
	protected int startLocation;
	protected int parameterKey = -1;
	protected int gRootIdx = -1;
	protected boolean error;
	/**
	 * Both tables stay null until the first value is added. Keys are upper-cased on put and on
	 * get, so names match regardless of case.
	 */
	protected Hashtable hLevelValues;
	protected Hashtable fLevelValues;

	public int getSubIdx()
	{
		return subIdx;
	}

	public void setSubIdx(int idx)
	{
		subIdx = idx;
	}

	public int getBegRecord()
	{
		return begRecord;
	}

	public void setBegRecord(int rec)
	{
		begRecord = rec;
	}

	public int getPageNum()
	{
		return pageNumber;
	}

	public void setPageNumber(int num)
	{
		pageNumber = num;
	}

	public int getTotalPageNum()
	{
		return totalPageNumber;
	}

	public void setTotalPageNumber(int num)
	{
		totalPageNumber = num;
	}

	/**
	 * A negative total is the index the communicator registered for it; once the communicator
	 * holds the count, it is taken over. Returns the total as now known.
	 */
	public int checkTotalPageNum(Communicator comm)
	{
		// Example: with -3 stored, the communicator is asked for total 3. If it answers 12, 12 is
		// kept. If it answers 0 or less, -3 stays and the next call asks again. A null
		// communicator leaves the value unchanged.
		if (totalPageNumber < 0 && comm != null)
		{
			int total = comm.getTotalPageNumber(-totalPageNumber);
			if (total > 0)
				totalPageNumber = total;
		}
		return totalPageNumber;
	}

	public int getStartLocation()
	{
		return startLocation;
	}

	public void setStartLocation(int location)
	{
		startLocation = location;
	}

	public int getParameterKey()
	{
		return parameterKey;
	}

	public void setParameterKey(int key)
	{
		parameterKey = key;
	}

	public void setGRootIdx(int idx)
	{
		gRootIdx = idx;
	}

	public int getGRootIdx()
	{
		return gRootIdx;
	}

	public boolean isError()
	{
		return error;
	}

	public void setError(boolean error)
	{
		this.error = error;
	}

	public void addHLevelValue(String name, DbValue value)
	{
		if (hLevelValues == null)
			hLevelValues = new Hashtable();
		hLevelValues.put(name.toUpperCase(), value);
	}

	public void addFLevelValue(String name, DbValue value)
	{
		if (fLevelValues == null)
			fLevelValues = new Hashtable();
		fLevelValues.put(name.toUpperCase(), value);
	}

	public Object getHLevelValue(String name)
	{
		return hLevelValues == null ? null : hLevelValues.get(name.toUpperCase());
	}

	public Object getFLevelValue(String name)
	{
		return fLevelValues == null ? null : fLevelValues.get(name.toUpperCase());
	}

	protected void readHeader(DataInput in, DSDataStreamable dsds) throws IOException, JRStopEngineException
	{
		// The fields are read in exactly the order writeHeader writes them; changing one side
		// alone corrupts every field after it.
		subIdx = in.readInt();
		begRecord = in.readInt();
		pageNumber = in.readInt();
		totalPageNumber = in.readInt();
		startLocation = in.readInt();
		parameterKey = in.readInt();
		gRootIdx = in.readInt();
		error = in.readBoolean();
		hLevelValues = DSPage.readLevelValues(in);
		fLevelValues = DSPage.readLevelValues(in);
	}

	protected void writeHeader(DataOutput out) throws IOException
	{
		out.writeInt(subIdx);
		out.writeInt(begRecord);
		out.writeInt(pageNumber);
		out.writeInt(totalPageNumber);
		out.writeInt(startLocation);
		out.writeInt(parameterKey);
		out.writeInt(gRootIdx);
		out.writeBoolean(error);
		DSPage.writeLevelValues(out, hLevelValues);
		DSPage.writeLevelValues(out, fLevelValues);
	}

	protected int headerLength()
	{
		// Seven ints (28 bytes) and one boolean, plus whatever DSPage reports for the two level
		// tables.
		return 7 * 4 + 1 + DSPage.levelValuesLength(hLevelValues) + DSPage.levelValuesLength(fLevelValues);
	}

	/**
	 * The subreport's objects belong to its own stream, at its sub index.
	 */
	protected DSDataStreamable childStream(DSDataStreamable dsds) throws JRStopEngineException
	{
		// A missing index, or the index of the current stream, keeps the parent's stream.
		// Otherwise the communicator's stream for subIdx is used.
		if (subIdx < 0 || subIdx == dsds.getSubIndex())
			return dsds;
		return dsds.getCommunicator().getDataStream(subIdx);
	}

	public Object clone()
	{
		return dup(new DSSubReport());
	}

	public DSSubReport dup(DSSubReport target)
	{
		super.dup(target);
		target.subIdx = subIdx;
		target.begRecord = begRecord;
		target.pageNumber = pageNumber;
		target.totalPageNumber = totalPageNumber;
		target.startLocation = startLocation;
		target.parameterKey = parameterKey;
		target.gRootIdx = gRootIdx;
		target.error = error;
		// The level tables are shared, so a value added through a clone also appears in the
		// original.
		target.hLevelValues = hLevelValues;
		target.fLevelValues = fLevelValues;
		return target;
	}
}
