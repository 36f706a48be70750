/*
 * Holds three values describing column-level security for one container, set and read through
 * plain accessors with no checks between them.
 */
package jet.rptengine.util;

import java.util.Vector;

/**
 * The column-level security of one data container for the user of a run: whether it applies,
 * whether it denies every column, and otherwise the names of the denied columns.
 */
public class CLSInfo
{
	private boolean doCLS;
	private boolean denyAll;
	/**
	 * Null until setDeniedFlds is called. The vector is stored and returned as given, so later
	 * changes by the caller show here. RunTimeTools.isDenyByCLS compares upper-cased names against
	 * such a vector, so entries must be upper case to match.
	 */
	private Vector deniedFlds;

	public boolean isDoCLS()
	{
		return doCLS;
	}

	public void setDoCLS(boolean doCLS)
	{
		this.doCLS = doCLS;
	}

	public boolean isDenyAll()
	{
		return denyAll;
	}

	public void setDenyAll(boolean denyAll)
	{
		this.denyAll = denyAll;
	}

	public Vector getDeniedFlds()
	{
		return deniedFlds;
	}

	public void setDeniedFlds(Vector deniedFlds)
	{
		this.deniedFlds = deniedFlds;
	}
}
