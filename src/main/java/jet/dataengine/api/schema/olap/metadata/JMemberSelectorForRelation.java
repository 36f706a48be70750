/*
 * Declares a selector driven by a condition that is held as an untyped Object.
 */
package jet.dataengine.api.schema.olap.metadata;

/**
 * Selects the members that meet a condition on the relation of the dimension.
 */
public interface JMemberSelectorForRelation extends JMemberSelector {
    Object getSelectorCondition();

    void setSelectorCondition(Object condition);
}
