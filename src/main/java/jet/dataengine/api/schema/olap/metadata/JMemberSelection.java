/*
 * Declares a named selection tied to one dimension, whose members come from a JMemberSelector.
 * Both the dimension and the selector can be replaced, and the selection can be copied.
 */
package jet.dataengine.api.schema.olap.metadata;

import com.mirevo.dataservice.api.schema.JSchemaObject;
import jet.dataengine.api.DSException;

/**
 * A named selection of the members of a dimension, made by a member selector.
 */
public interface JMemberSelection extends JSchemaObject {
    JDimension getDimension() throws DSException;

    void setDimension(JDimension dimension) throws DSException;

    JMemberSelector getMemberSelector() throws DSException;

    void setMemberSelector(JMemberSelector memberSelector) throws DSException;

    JMemberSelection copy() throws DSException;
}
