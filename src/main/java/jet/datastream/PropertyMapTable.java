/*
 * Maps a stream's short property id to its name by asking PropertyNameConstant, holding no table
 * of its own.
 */
package jet.datastream;

import jet.naming.PropertyNameConstant;

/**
 * Turns the numeric property ids that result streams carry into property names.
 */
public class PropertyMapTable
{
	public static String getPropertyName( short id )
	{
		return PropertyNameConstant.getNameByID( id );
	}
}
