/*
 * Plain holder with no stream form: the constructor fixes the aggregates array and the group-by
 * index, and the column name stays null until setGroupBy is called.
 */
package jet.datastream;

/**
 * One level of a result's group tree as its readers see it: the index and name of the column it
 * groups by (-1 and null for a level without one), and the indexes of the aggregates kept at it.
 */
public class DSGroupModel
{
	private int[] aggregates;
	private int groupByIndex;
	private String groupBy;

	public DSGroupModel(int[] aggregates, int groupByIndex)
	{
		// The array is kept as given, not copied.
		this.aggregates = aggregates;
		this.groupByIndex = groupByIndex;
	}

	public int[] getAggregates()
	{
		return aggregates;
	}

	public int getGroupByIndex()
	{
		return groupByIndex;
	}

	public String getGroupBy()
	{
		return groupBy;
	}

	public void setGroupBy(String groupBy)
	{
		this.groupBy = groupBy;
	}
}
