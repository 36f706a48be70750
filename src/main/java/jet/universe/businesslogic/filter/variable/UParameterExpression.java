/*
 * Represents a parameter in a filter expression. It holds a list of string values and a
 * direct-reference flag, each kept in a Jet property, and has its own name-to-index table.
 */
package jet.universe.businesslogic.filter.variable;

import java.util.HashMap;
import java.util.Vector;

import jet.controls.JetBoolean;
import jet.controls.JetVector;

public class UParameterExpression extends UVariableExpression {


    protected JetVector paraValue = new JetVector(this, "paraValue"); //$NON-NLS-1$

    protected JetBoolean refDirect = new JetBoolean(this, "refDirect", false);

    public UParameterExpression() {
        setType(32776);
    }

    public String getInstancePrefix() {
        return "UParameterExpression";
    }

    public Vector getParaValue() {
        return paraValue.get();
    }

    /**
     * Hands each element to paraValue.add in order and does not clear paraValue first. A null
     * vector adds nothing, and an element that is not a String throws ClassCastException at the
     * cast.
     */
    public void setParaValue(Vector vector) {
        int size = vector == null ? 0 : vector.size();
        for (int i = 0; i < size; i++) {
            String value = (String) vector.get(i);

            paraValue.add(value);
        }
    }

    public boolean isDirectRef() {
        return refDirect.booleanValue();
    }

    public void setDirectRef(boolean reference) {
        refDirect.set(reference);
    }

    /**
     * refDirect and paraValue sit between the inherited keys, so the indexes differ from the base
     * class map: datatype is 2 here but 1 in UVariableExpression.
     */
    private static final HashMap parameterIndexes = new HashMap(6);

    static {
        parameterIndexes.put("name", new Integer(0));
        parameterIndexes.put("refDirect", new Integer(1));
        parameterIndexes.put("datatype", new Integer(2));
        parameterIndexes.put("isParenthesized", new Integer(3));
        parameterIndexes.put("paraValue", new Integer(4));
        parameterIndexes.put("type", new Integer(5));
    }

    public HashMap getIndecialMap() {
        return parameterIndexes;
    }
}
