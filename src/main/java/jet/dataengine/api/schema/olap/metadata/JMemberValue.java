/*
 * Declares a holder for a member's untyped value.
 */
package jet.dataengine.api.schema.olap.metadata;

/**
 * The value of a member.
 */
public interface JMemberValue {
    Object getValue();

    void setValue(Object value);
}
