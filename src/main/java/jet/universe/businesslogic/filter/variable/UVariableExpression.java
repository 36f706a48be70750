/*
 * Base class for leaf variables in a filter expression. It adds a data type number and a name,
 * both Jet properties, on top of the inherited filter expression. It refuses children by making
 * add and remove throw, and UVariableListExpression overrides both to accept them.
 */
package jet.universe.businesslogic.filter.variable;

import java.util.HashMap;

import jet.controls.JetNumber;
import jet.controls.JetObject;
import jet.controls.JetString;
import jet.universe.businesslogic.filter.UFilterExpression;

public class UVariableExpression extends UFilterExpression {

    protected JetNumber dataType = new JetNumber(this, "datatype");

    public String getInstancePrefix() {
        return "UVariableExpression";
    }

    public void setDataType(int datatype) {
        dataType.set(datatype);
    }

    public int getDataType() {
        return dataType.intValue();
    }

    protected JetString name = new JetString(this, "name");

    public String getName() {
        return name.get();
    }

    public void setName(String text) {
        name.set(text);
    }

    /**
     * Any call throws RuntimeException, so a plain variable expression never gains a child through
     * add.
     */
    public JetObject add(JetObject o) {
        throw new RuntimeException("unspported methd: add"); //$NON-NLS-1$
    }

    public JetObject remove(JetObject o) {
        throw new RuntimeException("unspported methd: remove"); //$NON-NLS-1$
    }

    /**
     * Index table for the four base property keys. Each subclass here with extra properties
     * returns its own map instead, with its own numbering.
     */
    private static final HashMap propertyIndexes = new HashMap(4);

    static {
        propertyIndexes.put("name", new Integer(0));
        propertyIndexes.put("datatype", new Integer(1));
        propertyIndexes.put("isParenthesized", new Integer(2));
        propertyIndexes.put("type", new Integer(3));
    }

    public HashMap getIndecialMap() {
        return propertyIndexes;
    }
}
