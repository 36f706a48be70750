/*
 * A named list of members kept in insertion order. The getter hands out copies of the list, and
 * the setter replaces the contents in place.
 */
package jet.dataengine.api.schema.olap.metadata;

import com.mirevo.dataservice.ANamedObject;

import java.util.LinkedList;
import java.util.List;

import jet.dataengine.api.DSException;

public class MemberListImpl extends ANamedObject implements JMemberList {

    private List members = new LinkedList();

    public MemberListImpl(String name) throws DSException {
        super(name);
    }

    public void setMember(List members) throws DSException {
        // Clears first, then copies the given entries, so the caller's list is not kept. A null
        // argument throws NullPointerException after the clear has already emptied the list.
        this.members.clear();
        this.members.addAll(members);
    }

    public List getMember() throws DSException {
        // Returns a new list, so adding to or removing from it leaves this member list unchanged.
        return new LinkedList(members);
    }

    public void addMember(Object member) throws DSException {
        members.add(member);
    }
}
