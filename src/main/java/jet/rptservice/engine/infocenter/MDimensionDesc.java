/*
 * Describes a measure dimension: a name, the field it is computed from, an aggregate function code
 * from the FTYPE constants, and a caculateType. Equality needs the function type, the caculateType
 * and the field name to match, the field name ignoring case, while the dimension name is not
 * compared.
 */
package jet.rptservice.engine.infocenter;

import java.util.HashMap;

public class MDimensionDesc
{
	public static final int FTYPE_COUNT       = 0 ;
	public static final int FTYPE_SUMMARY     = 1 ; 
	public static final int FTYPE_MIN         = 2 ;
	public static final int FTYPE_MAX         = 3 ;
	public static final int FTYPE_DCNT        = 4 ;
	public static final int FTYPE_AVG         = 5;
	public static final int FTYPE_POPSTDDEV   = 6 ;	
	public static final int FTYPE_POPVRNCE    = 7 ;
	public static final int FTYPE_STDDV       = 8 ;	
	public static final int FTYPE_VRNCE       = 9 ;
	
	/**
	 * Maps function names to FTYPE codes with case-sensitive keys, so "Sum" gives 1 but "sum"
	 * gives null; the map is public and mutable, so any caller can change its entries.
	 */
	public static HashMap FunTypeMap  = new HashMap();
	
	static {
		FunTypeMap.put( "Count", new Integer( FTYPE_COUNT ) );
		FunTypeMap.put( "Sum", new Integer( FTYPE_SUMMARY ) );
		FunTypeMap.put( "Minimum", new Integer( FTYPE_MIN ) );
		FunTypeMap.put( "Maximum", new Integer( FTYPE_MAX ) );
		FunTypeMap.put( "DistinctCount", new Integer( FTYPE_DCNT ) );
		FunTypeMap.put( "Average", new Integer( FTYPE_AVG ) );
		FunTypeMap.put( "PopulationStdDev", new Integer( FTYPE_POPSTDDEV ) );
		FunTypeMap.put( "PopulationVariance", new Integer( FTYPE_POPVRNCE ) );
		FunTypeMap.put( "StdDev", new Integer( FTYPE_STDDV ) );
		FunTypeMap.put( "Variance", new Integer( FTYPE_VRNCE ) );
	
	}
	private String mdimensionName;//-- MDimension Name
	private String basedFieldName;//-- based field name, stored upper-case
	private int functionType;//---- one of the FTYPE_* values
	private int caculateType;
	
	public MDimensionDesc( String dimensionName, String basedFieldName, int functionType, int caculateType )
	{
		this.mdimensionName = dimensionName;
		// basedFieldName must not be null; the upper-case copy lets hashCode, which uses only the
		// field name, agree with equals.
		this.basedFieldName = basedFieldName.toUpperCase();
		this.functionType = functionType;
		this.caculateType = caculateType; 
	}
	
	public int hashCode() {
		if ( this.basedFieldName != null )
			return this.basedFieldName.hashCode();
		return super.hashCode();
	}
	
	public boolean equals( Object obj1 ) {
        if (this == obj1) {
            return true;
        }
        
        if (obj1 == null) {
            return false;
        }

        if (getClass() != obj1.getClass()) {
            return false;
        }

        MDimensionDesc obj = (MDimensionDesc) obj1;
        
        // For example, two descriptions using function type 5 on "price" and on "PRICE" with the
        // same caculateType are equal even if their names differ, while one using function type 1
        // on the same field is not.
        return ( this.functionType == obj.functionType && 
        		  this.caculateType == obj.caculateType && 
        		  this.basedFieldName.equalsIgnoreCase(obj.basedFieldName) );
	}
	
	public String getMdimensionName()
	{
		return this.mdimensionName;
	}
	
	public String getBasedFieldName()
	{
		return this.basedFieldName;
	}
	
	public int getFunctionType()
	{
		return this.functionType;
	}
	
	public int getCaculateType()
	{
		return this.caculateType;
	}

}
