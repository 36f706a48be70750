/*
 * Declares an untyped list of members that can be replaced whole or added to one member at a time.
 */
package jet.dataengine.api.schema.olap.metadata;

import java.util.List;
import jet.dataengine.api.DSException;

/**
 * A list of members.
 */
public interface JMemberList {
    void setMember(List members) throws DSException;

    List getMember() throws DSException;

    void addMember(Object member) throws DSException;
}
