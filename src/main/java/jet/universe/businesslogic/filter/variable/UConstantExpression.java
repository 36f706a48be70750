/*
 * Models a constant value inside a filter expression. It stores the value as a string plus a
 * special-field flag, both held in Jet properties, and exposes a table that maps its property
 * names to indexes.
 */
package jet.universe.businesslogic.filter.variable;

import java.util.HashMap;

import jet.controls.JetBoolean;
import jet.controls.JetString;

public class UConstantExpression extends UVariableExpression {

    protected JetString value = new JetString(this, "value");

    protected JetBoolean isSpecialField = new JetBoolean(this, "isSpecialField", false);

    public UConstantExpression() {
        // setType is inherited, and each expression class in this package passes its own distinct
        // code.
        setType(32770);
    }

    public void setValueString(String s) {
        value.set(s);
    }

    public String getValueString() {
        return value.get();
    }

    public void setIsSpecialField(boolean isSpecialField) {
        this.isSpecialField.set(isSpecialField);
    }

    public boolean isSpecialField() {
        return isSpecialField.get();
    }

    public String getInstancePrefix() {
        return "UConstantExpression";
    }

    /**
     * Maps each property name to its index. The map is static, so every instance returns this same
     * object from getIndecialMap, and a change to it is seen by all of them.
     */
    private static final HashMap constantIndexes = new HashMap(6);

    static {
        constantIndexes.put("name", new Integer(0));
        constantIndexes.put("datatype", new Integer(1));
        constantIndexes.put("isParenthesized", new Integer(2));
        constantIndexes.put("isSpecialField", new Integer(3));
        constantIndexes.put("value", new Integer(4));
        constantIndexes.put("type", new Integer(5));
    }

    public HashMap getIndecialMap() {
        return constantIndexes;
    }

}
