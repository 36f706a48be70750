/*
 * Collects one cube's dimensions and measures in insertion order and answers false to a second
 * entry with the same name. The getters return arrays in that order, which CubeQueryBuilder turns
 * into the parallel arrays of a cube query.
 */
package jet.rptservice.engine.accessor.cube;

import java.util.Vector;

import jet.rptservice.engine.accessor.cube.subject.RptDimension;
import jet.rptservice.engine.accessor.cube.subject.RptMeasure;

/**
 * The cube of a data set: the dimensions and measures that its cube views use, each once by
 * name.
 */
public class CubeModel
{
	private Vector dimensions = new Vector();
	private Vector measures = new Vector();

	public CubeModel()
	{
	}

	/** False when a dimension of that name is there already. */
	public boolean addDimension( String name, String mappingName )
	{
		// Compares names with case-sensitive equals and ignores the mapping, so adding "Region" a
		// second time with another mapping keeps the first entry.
		for( int i = 0; i < dimensions.size(); i++ )
			if( ( ( RptDimension )dimensions.elementAt( i ) ).getName().equals( name ) )
				return false;
		dimensions.addElement( new RptDimension( name, mappingName ) );
		return true;
	}

	/** False when a measure of that name is there already. */
	public boolean addMeasure( String name, String mappingName, int functionType )
	{
		for( int i = 0; i < measures.size(); i++ )
			if( ( ( RptMeasure )measures.elementAt( i ) ).getName().equals( name ) )
				return false;
		measures.addElement( new RptMeasure( name, mappingName, functionType ) );
		return true;
	}

	public RptDimension[] getDimensions()
	{
		// A new array on each call, so callers can't change the model's Vector through it.
		return ( RptDimension[] )dimensions.toArray( new RptDimension[dimensions.size()] );
	}

	public RptMeasure[] getMeasures()
	{
		return ( RptMeasure[] )measures.toArray( new RptMeasure[measures.size()] );
	}

	public String toString()
	{
		return "CubeModel[dimensions=" + dimensions + ", measures=" + measures + "]";
	}
}
