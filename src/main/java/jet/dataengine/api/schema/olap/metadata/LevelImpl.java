/*
 * A level: a member selection whose schema type is LEVEL, and the copy constructor and copy keep
 * that type.
 */
package jet.dataengine.api.schema.olap.metadata;

import com.mirevo.dataservice.api.schema.DataSchemaObjectType;

import jet.dataengine.api.DSException;

public class LevelImpl extends MemberSelectionImpl implements JLevel
{
	public LevelImpl( String name ) throws DSException
	{
		super( name, DataSchemaObjectType.LEVEL );
	}
	public LevelImpl( LevelImpl level ) throws DSException
	{
		super( level );
	}
	/**
	 * Goes through the copy constructor of MemberSelectionImpl, which reuses the source's schema
	 * type, so the copy is a LevelImpl of type LEVEL.
	 */
	public JMemberSelection copy() throws DSException
	{
		return new LevelImpl( this );
	}
}
