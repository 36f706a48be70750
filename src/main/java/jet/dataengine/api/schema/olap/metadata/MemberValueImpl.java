/*
 * A named holder for one untyped value, which is stored and returned by reference.
 */
package jet.dataengine.api.schema.olap.metadata;

import com.mirevo.dataservice.ANamedObject;

import jet.dataengine.api.DSException;

public class MemberValueImpl extends ANamedObject implements JMemberValue {

    private Object value;

    public MemberValueImpl(String name) throws DSException {
        super(name);
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

}
