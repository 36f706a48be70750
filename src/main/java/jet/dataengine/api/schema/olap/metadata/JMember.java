/*
 * Declares a dimension member that holds a replaceable JMemberValue.
 */
package jet.dataengine.api.schema.olap.metadata;

/**
 * A member of a dimension, with its value.
 */
public interface JMember {
    JMemberValue getMemberValue();

    void setMemberValue(JMemberValue value);
}
