/*
 * Immutable pair of a cube dimension's name and the mapping name it is built on. CubeQueryBuilder
 * reads both, and toString prints them as name(mapping).
 */
package jet.rptservice.engine.accessor.cube.subject;

/**
 * A dimension of the cube of a data set: its name and the mapping name (column) it is based on.
 */
public class RptDimension
{
	private String name;
	private String mappingName;

	public RptDimension( String name, String mappingName )
	{
		this.name = name;
		this.mappingName = mappingName;
	}

	public String getName()
	{
		return name;
	}

	public String getmappingName()
	{
		return mappingName;
	}

	public String toString()
	{
		return name + "(" + mappingName + ")";
	}
}
