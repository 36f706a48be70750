/*
 * Immutable triple naming a cube measure, the mapping it aggregates and its function code.
 * CubeModel keeps one per name, and CubeQueryBuilder copies the three values into parallel arrays.
 */
package jet.rptservice.engine.accessor.cube.subject;

/**
 * A measure of the cube of a data set: its name, the mapping name (column) it aggregates and the
 * aggregate function (MDimensionDesc.FTYPE_*).
 */
public class RptMeasure
{
	private String name;
	private String mappingName;
	private int functionType;

	public RptMeasure( String name, String mappingName, int functionType )
	{
		this.name = name;
		this.mappingName = mappingName;
		this.functionType = functionType;
	}

	public String getName()
	{
		return name;
	}

	public String getmappingName()
	{
		return mappingName;
	}

	public int getFunctionType()
	{
		return functionType;
	}

	public String toString()
	{
		// Prints the function code as the raw number, for example total(n of amount).
		return name + "(" + functionType + " of " + mappingName + ")";
	}
}
