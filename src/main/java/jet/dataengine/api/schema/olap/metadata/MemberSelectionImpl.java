/*
 * A member selection that pairs a dimension reference with a member selector. The selector is
 * copied on set, on get and in the copy constructor, so no caller shares the stored one. The
 * dimension is shared by reference. The protected constructor lets subclasses such as levels
 * choose their own schema type.
 */
package jet.dataengine.api.schema.olap.metadata;

import com.mirevo.dataservice.api.schema.DataSchemaObjectType;
import com.mirevo.dataservice.schema.ASchemaObject;

import jet.dataengine.api.DSException;

public class MemberSelectionImpl extends ASchemaObject implements JMemberSelection
{
	/**
	 * Transient, so Java serialization skips it and it reads back as null. The copy constructor
	 * and setDimension share this reference and do not copy it.
	 */
	private transient JDimension dimension;
	private JMemberSelector memberSelector;
	protected MemberSelectionImpl( String name, DataSchemaObjectType type ) throws DSException
	{
		super( name, type );
	}
	public MemberSelectionImpl( String name ) throws DSException
	{
		super( name, DataSchemaObjectType.MEMBERSELECTION );
	}
	/**
	 * The copy keeps the kind of other (a level stays a level), shares the dimension reference and
	 * copies the selector. A null selector in other throws NullPointerException.
	 */
	public MemberSelectionImpl( MemberSelectionImpl other ) throws DSException
	{
		this( other.getName(), other.getSchemaObjectType() );
		
		this.dimension = other.dimension;
		this.memberSelector = other.memberSelector.copy();
	}
	public JDimension getDimension() throws DSException
	{
		return dimension;
	}
	public void setDimension( JDimension dimension ) throws DSException
	{
		this.dimension = dimension;
	}
	public JMemberSelector getMemberSelector() throws DSException
	{
		// Calling this before setMemberSelector throws NullPointerException, because the field is
		// still null.
		return memberSelector.copy();
	}
	public void setMemberSelector( JMemberSelector memberSelector ) throws DSException
	{
		// Stores a copy, so the result depends on that selector's copy method. A null argument
		// throws NullPointerException.
		this.memberSelector = memberSelector.copy();
	}
	public JMemberSelection copy() throws DSException
	{
		return new MemberSelectionImpl( this );
	}
}
