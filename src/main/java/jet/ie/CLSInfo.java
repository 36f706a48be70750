/*
 * Holds three settings fixed in the constructor and returns the same deniedFld array it was given,
 * with no copy, so changes to that array show through.
 */
package jet.ie;

/**
 * The column-level security of one data set of a result file: whether it applies, whether every
 * column is denied, and otherwise the names of the denied columns. Kept in the RSD file so a
 * re-opened result hides the same columns.
 */
public class CLSInfo
{
	private boolean doCls;
	private boolean denyAll;
	private String[] deniedFld;

	public CLSInfo(boolean doCls, boolean denyAll, String[] deniedFld)
	{
		this.doCls = doCls;
		this.denyAll = denyAll;
		this.deniedFld = deniedFld;
	}

	public boolean isDoCls()
	{
		return doCls;
	}

	public boolean isDenyAll()
	{
		return denyAll;
	}

	/** The denied column names, or null. */
	public String[] getDeniedFld()
	{
		return deniedFld;
	}
}
