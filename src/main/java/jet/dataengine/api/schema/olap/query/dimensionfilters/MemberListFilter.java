/*
 * Declares a dimension step that holds the JMemberList of members to keep. The list can be read
 * and replaced, and each call may throw DSException.
 */
package jet.dataengine.api.schema.olap.query.dimensionfilters;

import jet.dataengine.api.DSException;
import jet.dataengine.api.schema.olap.metadata.JMemberList;
import jet.dataengine.api.schema.olap.query.querycoremodel.DimensionStep;

/**
 * A step that keeps the members of a list.
 */
public interface MemberListFilter extends DimensionStep {
    JMemberList getMemberList() throws DSException;

    void setMemberList(JMemberList memberList) throws DSException;
}
