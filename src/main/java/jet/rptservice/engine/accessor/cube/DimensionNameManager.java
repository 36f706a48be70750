/*
 * Maps dimension and measure descriptors to their names in one HashMap, so the descriptors' equals
 * and hashCode decide when an existing name is reused. The two counters are separate and move only
 * through addDimIndex and addMdimIndex; put never touches them. The reverse lookups scan every
 * entry: by name for either kind of descriptor, or by based field, ignoring case, for dimensions
 * only.
 */
package jet.rptservice.engine.accessor.cube;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jet.rptservice.engine.infocenter.DimensionDesc;
import jet.rptservice.engine.infocenter.MDimensionDesc;

/**
 * The names of the cube dimensions and measures of one data set: an equal descriptor (same based
 * field, and for a measure the same functions) keeps the name it got first, so all the cubes of
 * the data set share their dimensions. New names are numbered: "dim" or "measure" and the current
 * index.
 */
public class DimensionNameManager
{
	private Map names = new HashMap();
	/**
	 * Dimensions and measures are counted apart, so "dim" and "measure" names can carry the same
	 * index.
	 */
	private int dimIndex = 0;
	private int mdimIndex = 0;

	public DimensionNameManager()
	{
	}

	public int getCurDimIndex()
	{
		return dimIndex;
	}

	public void addDimIndex()
	{
		dimIndex++;
	}

	public int getCurMdimIndex()
	{
		return mdimIndex;
	}

	public void addMdimIndex()
	{
		mdimIndex++;
	}

	/** desc is a DimensionDesc or an MDimensionDesc. */
	public boolean containsKey( Object desc )
	{
		return names.containsKey( desc );
	}

	public String getDimName( Object desc )
	{
		return ( String )names.get( desc );
	}

	public void put( Object desc, String name )
	{
		names.put( desc, name );
	}

	/** The based field of the dimension or measure of that name, or null. */
	public String getMappingNameByDimName( String dimName )
	{
		for( Iterator it = names.entrySet().iterator(); it.hasNext(); )
		{
			Map.Entry e = ( Map.Entry )it.next();
			// HashMap order is unspecified, so if two descriptors share a name, either one may
			// answer.
			if( e.getValue().equals( dimName ) )
			{
				Object desc = e.getKey();
				if( desc instanceof DimensionDesc )
					return ( ( DimensionDesc )desc ).getBasedFieldName();
				// Keys must be one of the two descriptor types; anything else fails this cast.
				return ( ( MDimensionDesc )desc ).getBasedFieldName();
			}
		}
		return null;
	}

	/** The name of the dimension (not measure) based on that field (any case), or null. */
	public String getDimNameByMappingName( String mappingName )
	{
		if( mappingName == null )
			return null;
		for( Iterator it = names.entrySet().iterator(); it.hasNext(); )
		{
			Map.Entry e = ( Map.Entry )it.next();
			// Measures are skipped, so "REGION" finds the dimension based on "Region" even if a
			// measure uses the same field.
			if( e.getKey() instanceof DimensionDesc
				&& mappingName.equalsIgnoreCase( ( ( DimensionDesc )e.getKey() ).getBasedFieldName() ) )
				return ( String )e.getValue();
		}
		return null;
	}
}
