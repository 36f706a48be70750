/*
 * A named container of dimensions that copies them on the way in and on the way out.
 * setDimensions, addDimension, getDimensions and getDimension all go through each dimension's
 * copy, so callers never hold the stored instances. The copy constructor reads the source's
 * dimensions through getDimensions and passes them to setDimensions, so each dimension is copied
 * twice.
 */
package jet.dataengine.api.schema.olap.metadata;

import com.mirevo.dataservice.api.schema.DataSchemaObjectType;
import com.mirevo.dataservice.schema.ASchemaObjectContainer;

import jet.dataengine.api.DSException;
import jet.dataengine.api.schema.olap.JCubeMetaData;
import jet.dataengine.api.schema.olap.JDimensionHierarchy;

public class DimensionHierarchyImpl extends ASchemaObjectContainer implements JDimensionHierarchy
{
	public DimensionHierarchyImpl( String name ) throws DSException
	{
		super( name, DataSchemaObjectType.DIMENSIONHIERARCHY );
		// Registers DIMENSION as the only content type, so the container can hold dimensions and
		// the typed lookups below can find them.
		addContentType( DataSchemaObjectType.DIMENSION );
	}

	public DimensionHierarchyImpl( DimensionHierarchyImpl dimensionHierarchy ) throws DSException
	{
		this( dimensionHierarchy.getName() );
		setDimensions( dimensionHierarchy.getDimensions() );
	}
	public void setDimensions( JDimension[] dimensions ) throws DSException
	{
		// Clears all earlier content first, so the call replaces the whole set instead of adding
		// to it.
		super.removeAllContentElements();
	
		int length = dimensions.length;

		for( int i = 0; i < length; i++ )
			super.addContentElement( dimensions[ i ].copy() );
	}
	public JDimension[] getDimensions() throws DSException
	{
		// The empty typed array tells the container what array type to return, so the cast to
		// JDimension[] holds.
		JDimension[] dimensions = (JDimension[]) super.getAllContentElementsInTypedNameSpace( DataSchemaObjectType.DIMENSION, new JDimension[ 0 ] );
		int length = dimensions.length;
		
		// Each entry is replaced with a copy, so changes the caller makes to the returned
		// dimensions do not reach the stored ones.
		for( int i = 0; i < length; i++ )
			dimensions[ i ] = (JDimension) dimensions[ i ].copy();
		
		return dimensions;
	}
	public void addDimension( JDimension dimension ) throws DSException
	{
		super.addContentElement( dimension.copy() );
	}
	public void removeDimension( JDimension dimension ) throws DSException
	{
		super.removeContentElement( dimension );
	}
	public JDimension getDimension( String name ) throws DSException
	{
		JCubeMetaData dimension = (JCubeMetaData) super.getContentElementInTypedNameSpace( DataSchemaObjectType.DIMENSION, name );
		
		// The lookup is by name inside the DIMENSION namespace, and the caller gets a copy rather
		// than the stored dimension.
		return (JDimension) dimension.copy();
	}
	public JDimensionHierarchy copy() throws DSException
	{
		return new DimensionHierarchyImpl( this );
	}
}
