/*
 * A named member selector that holds an untyped selector condition.
 */
package jet.dataengine.api.schema.olap.metadata;

import com.mirevo.dataservice.ANamedObject;

import jet.dataengine.api.DSException;

public class MemberSelectorForRelation extends ANamedObject implements JMemberSelectorForRelation {

    private Object selectorCondition;

    public MemberSelectorForRelation(String name) throws DSException {
        super(name);
    }

    public MemberSelectorForRelation(MemberSelectorForRelation relation) throws DSException
    {
        // Only the name carries over, so the copy's selectorCondition starts as null.
        this(relation.getName());
    }

    public Object getSelectorCondition() {
        return selectorCondition;
    }

    public void setSelectorCondition(Object selectorCondition) {
        this.selectorCondition = selectorCondition;
    }

    public JMemberList select() throws DSException {
        return null;
    }

    public JMemberSelector copy() throws DSException
    {
        // Goes through the copy constructor, so the new selector has the same name and a null
        // condition.
        return new MemberSelectorForRelation(this);
    }

}
