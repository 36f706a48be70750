/*
 * A level hierarchy whose container content is levels, kept in the order they were added.
 * getLevels and copy hand out copies of the levels. setLevels stores the given level objects
 * themselves, while addLevel stores a copy. The copy constructor reads copies through getLevels
 * and passes them to setLevels.
 */
package jet.dataengine.api.schema.olap.metadata;

import com.mirevo.dataservice.api.schema.DataSchemaObjectType;

import jet.dataengine.api.DSException;

public class LevelBasedHierarchyImpl extends ALevelHierarchy implements JLevelBasedHierarchy
{
	public LevelBasedHierarchyImpl( String name ) throws DSException
	{
		super( name, DataSchemaObjectType.LEVELBASEHIERARCHY );
		
		// Registers LEVEL as the only content type of this container.
		super.addContentType( DataSchemaObjectType.LEVEL );
	}
	public LevelBasedHierarchyImpl( LevelBasedHierarchyImpl other ) throws DSException
	{
		this( other.getName() );
		setLevels( other.getLevels() );
	}
	public void setLevels( JLevel[] levels ) throws DSException
	{
		// Removes all earlier levels, so the array passed in becomes the complete new set.
		super.removeAllContentElements();
	
		for( int i = 0; i < levels.length; i++ )
			addContentElement( levels[ i ] );
	}
	public JLevel[] getLevels() throws DSException
	{
		JLevel[] levels = (JLevel[]) super.getAllContentElements();
		int length = levels.length;
		
		for( int i = 0; i < length; i++ )
			levels[ i ] = (JLevel) levels[ i ].copy();
			
		return levels;
	}
	public void addLevel( JLevel level ) throws DSException
	{
		super.addContentElement( level.copy() );
	}
	public void removeLeve( JLevel level ) throws DSException
	{
		super.removeContentElement( level );
	}
	public JLevelHierarchy copy() throws DSException
	{
		// The new hierarchy gets copies of the levels, but its defaultedDimension field starts out
		// null.
		return new LevelBasedHierarchyImpl( this );
	}
}
