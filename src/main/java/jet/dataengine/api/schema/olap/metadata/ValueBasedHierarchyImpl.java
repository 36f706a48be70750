/*
 * A value-based level hierarchy that adds no content of its own beyond its name and the dimension
 * reference from its base class.
 */
package jet.dataengine.api.schema.olap.metadata;

import com.mirevo.dataservice.api.schema.DataSchemaObjectType;

import jet.dataengine.api.DSException;

public class ValueBasedHierarchyImpl extends ALevelHierarchy implements JValueBasedHierarchy{

	public ValueBasedHierarchyImpl(String name) throws DSException {
		super(name, DataSchemaObjectType.VALUEBASEHIERARCHY);
	}
	
	public ValueBasedHierarchyImpl(ValueBasedHierarchyImpl valueBasedHierarchyImpl) throws DSException {
		// Only the name is copied. The defaultedDimension field of the new hierarchy starts out
		// null.
		this(valueBasedHierarchyImpl.getName());
	}
	
	public JLevelHierarchy copy() throws DSException {
		
		return new ValueBasedHierarchyImpl( this );
	}
}
