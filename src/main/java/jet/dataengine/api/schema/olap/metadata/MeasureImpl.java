/*
 * Measure metadata: cube metadata with a relation and a default attribute, plus an ordered list of
 * aggregation types. The convert methods move the relation and the attribute into a new dimension
 * or detail-information object, or return a copy when the kind already matches. copy duplicates
 * the list itself but shares its aggregation type objects. dump logs the base data and then each
 * aggregation type in order.
 */
package jet.dataengine.api.schema.olap.metadata;

import com.mirevo.dataservice.api.schema.DataSchemaObjectType;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import jet.dataengine.api.DSException;
import jet.dataengine.api.schema.olap.ACubeMetaData;
import jet.dataengine.api.schema.olap.AggregationType;
import jet.dataengine.api.schema.olap.JCubeMetaData;
import jet.dataengine.api.schema.olap.JCubeMetaDataType;

public class MeasureImpl extends ACubeMetaData implements JMeasure
{
	/**
	 * A raw list holding AggregationType objects in insertion order. Duplicates are allowed, since
	 * nothing checks for them.
	 */
	private List aggregationTypes;

	public MeasureImpl( String name ) throws DSException
	{
		super( name, DataSchemaObjectType.MEASURE );
		aggregationTypes = new LinkedList();
	}
	public JCubeMetaDataType getCubeMetaDataType() throws DSException
	{
		return JCubeMetaDataType.MEASURE;
	}
	public JCubeMetaData convertToDimension() throws DSException
	{
		DimensionImpl dimension = new DimensionImpl( this.getName() );
		dimension.setRelation( this.relation );
		dimension.setDefaultAttribute( defaultAttribute );
		
		return dimension;
	}
	public JCubeMetaData convertToMeasure() throws DSException
	{
		return this.copy();
	}
	public JCubeMetaData convertToDetailInfo() throws DSException
	{
		DetailInformationImpl detailInformation = new DetailInformationImpl( this.getName() );
		detailInformation.setRelation( this.relation );
		detailInformation.setDefaultAttribute( defaultAttribute );
		
		return detailInformation;
	}
	public JCubeMetaData copy() throws DSException
	{
		MeasureImpl other = new MeasureImpl( this.getName() );
	
		other.relation = this.relation;
		other.defaultAttribute = this.defaultAttribute;
		// Copies the list entries, so adding to or removing from either measure's list later does
		// not affect the other measure.
		other.aggregationTypes.addAll( this.aggregationTypes );
	
		return other;
	}
	public AggregationType[] getAggregationTypes() throws DSException
	{
		// The typed array passed in has the list's size, so toArray fills it and returns it
		// directly. The result is a new array each time.
		return (AggregationType[]) aggregationTypes.toArray( new AggregationType[ aggregationTypes.size() ] );
	}
	public void setAggregationTypes( AggregationType[] aggregationTypes ) throws DSException
	{
		// Clears the list first, so the call replaces all types. A null array throws
		// NullPointerException after the clear, which leaves the list empty.
		this.aggregationTypes.clear();
	
		for( int i = 0, length = aggregationTypes.length; i < length; i++ )
			this.aggregationTypes.add( aggregationTypes[ i ] );
	}
	public void addAggregationType( AggregationType aggregationType ) throws DSException
	{
		aggregationTypes.add( aggregationType );
	}
	public boolean removeAggregationType( AggregationType aggregationType ) throws DSException
	{
		// Removes only the first equal entry. For example, with [SUM, SUM] one call leaves [SUM]
		// and returns true, and a type not in the list returns false.
		return aggregationTypes.remove( aggregationType );
	}
	public void dump()
	{
		log.debug( "---- benig measure" );
	
		log.indent( "MeasureImpl" );
		super.dump();
		// Logs the count, then each type one indent deeper. The two deIndent calls undo the two
		// indent calls made above.
		log.debug( "AggregationTypes: " + aggregationTypes.size() );
		log.indent( "MeasureImpl" );
		
		for( Iterator it = aggregationTypes.iterator(); it.hasNext(); )
			log.debug( ((AggregationType) it.next()).toString() );
		
		log.deIndent( "MeasureImpl" );
		log.deIndent( "MeasureImpl" );
		
		log.debug( "---- end measure" );
	}
	
	public boolean equals(Object o)
	{
	    if (this == o)
	        return true;
	    if (o == null)
	        return false;
	    if (!(o instanceof MeasureImpl))
	        return false;
	    MeasureImpl that = (MeasureImpl) o;
	    // Only the default attribute decides equality, so aggregation types and names are ignored.
	    // This measure's default attribute must not be null.
	    if (!defaultAttribute.equals(that.getDefaultAttribute()))
	        return false;
	    
	    return true;
	}
	
}
