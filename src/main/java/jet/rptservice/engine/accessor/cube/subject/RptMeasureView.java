/*
 * Immutable record of a measure as a cube view shows it: the same three values as RptMeasure plus
 * a calculation code. Nothing here checks or interprets the codes; they are stored and returned as
 * given.
 */
package jet.rptservice.engine.accessor.cube.subject;

/**
 * A measure as a cube view shows it: the measure's name, the mapping name it aggregates, the
 * aggregate function (MDimensionDesc.FTYPE_*) and the calculation on top of it.
 */
public class RptMeasureView
{
	private String name;
	private String mappingName;
	private int functionType;
	private int calculateType;

	public RptMeasureView( String name, String mappingName, int functionType, int calculateType )
	{
		this.name = name;
		this.mappingName = mappingName;
		this.functionType = functionType;
		this.calculateType = calculateType;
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

	public int getCalculateType()
	{
		return calculateType;
	}
}
