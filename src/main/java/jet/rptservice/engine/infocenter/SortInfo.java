/*
 * Holds a sort field and a direction that only the constructor sets, where asc false means
 * descending. toString spells the direction out, as in SortInfo[NAME DESCENDING].
 */
package jet.rptservice.engine.infocenter;

/**
 * A sort that a user chose at run time for a group panel, which replaces the panel's designed
 * sort: the field to sort by and the direction.
 */
public class SortInfo
{
	private String sortBy;
	private boolean asc;

	public SortInfo( String sortBy, boolean asc )
	{
		this.sortBy = sortBy;
		this.asc = asc;
	}

	public String getSortBy()
	{
		return sortBy;
	}

	public boolean isAsc()
	{
		return asc;
	}

	/** A sort without a field name is not used. */
	public boolean isValid()
	{
		return sortBy != null && sortBy.trim().length() > 0;
	}

	public String toString()
	{
		return "SortInfo[" + sortBy + ( asc ? " ASCENDING]" : " DESCENDING]" );
	}
}
