/*
 * A member selector backed by a fixed member list: select hands back the stored list itself,
 * unchanged and not copied.
 */
package jet.dataengine.api.schema.olap.metadata;

import com.mirevo.dataservice.ANamedObject;

import jet.dataengine.api.DSException;

public class MemberSelectorForMemberListImpl extends ANamedObject implements JMemberSelectorForMemberList {

    private JMemberList memberList;

    public MemberSelectorForMemberListImpl(String name) throws DSException {
        super(name);
    }

    public JMemberList getMemberList() {
        return memberList;
    }

    public void setMemberList(JMemberList memberList) {
        this.memberList = memberList;
    }

    public JMemberList select() throws DSException {
        // No filtering takes place here. The result is the same object that setMemberList stored,
        // or null if setMemberList was never called.
        return this.memberList;
    }

    public JMemberSelector copy() throws DSException {
        return null;
    }
}
