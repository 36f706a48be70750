/*
 * Declares a selector that takes its members from a JMemberList it holds.
 */
package jet.dataengine.api.schema.olap.metadata;

/**
 * Selects the members of a given list.
 */
public interface JMemberSelectorForMemberList extends JMemberSelector {
    JMemberList getMemberList();

    void setMemberList(JMemberList memberList);
}
