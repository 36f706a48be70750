/*
 * Describes a dimension by name, based field, sort type and depth; two descriptions are equal when
 * their based field names match ignoring case, whatever their names, sort types or depths.
 */
package jet.rptservice.engine.infocenter;

public class DimensionDesc
{
	private String dimensionName;//-- Dimension Name
	private String basedFieldName;//-- based field name, stored upper-case
	int    sortType;
	int    depth;

	public DimensionDesc( String dimensionName, String basedFieldName, int sortType, int depth)
	{
		this.dimensionName = dimensionName;
		// basedFieldName must not be null; storing it upper-case keeps hashCode consistent with
		// the case-insensitive equals, so "amt" and "AMT" hash alike.
		this.basedFieldName = basedFieldName.toUpperCase();
		this.sortType = sortType;
		this.depth = depth;
	}
	
	public int hashCode()
	{
		if ( this.basedFieldName != null )
			return this.basedFieldName.hashCode();
		return super.hashCode();
	}
	
	public boolean equals(Object obj1) {
        if (this == obj1) {
            return true;
        }
        
        if (obj1 == null) {
            return false;
        }

        if (getClass() != obj1.getClass()) {
            return false;
        }

        DimensionDesc obj = (DimensionDesc) obj1;
        
        return this.basedFieldName.equalsIgnoreCase(obj.basedFieldName);
	}
	
	public String getDimensionName()
	{
		return this.dimensionName;
	}
	
	public String getBasedFieldName()
	{
		return this.basedFieldName;
	}
	public int getSortType()
	{
		return this.sortType;
	}
	
	public int getDepth()
	{
		return this.depth;
	}

}
