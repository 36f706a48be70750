/*
 * Immutable record of a dimension placed on a cube view edge. CursorBuilder finds the dimension by
 * its name alone; the mapping name and sort type are kept for other readers of this object.
 */
package jet.rptservice.engine.accessor.cube.subject;

/**
 * A dimension as a cube view shows it on an edge: the dimension's name, the mapping name it is
 * based on and its sort type.
 */
public class RptDimensionView
{
	private String name;
	private String mappingName;
	private int sortType;

	public RptDimensionView( String name, String mappingName, int sortType )
	{
		this.name = name;
		this.mappingName = mappingName;
		this.sortType = sortType;
	}

	public String getName()
	{
		return name;
	}

	public String getmappingName()
	{
		return mappingName;
	}

	public int getSortType()
	{
		return sortType;
	}
}
