/*
 * Holds an ordered list of filter expressions, either variables or calculations, as children of a
 * variable expression. It restores the add and remove operations that the base class rejects and
 * keeps each child's parent link in step with the list.
 */
package jet.universe.businesslogic.filter.variable;

import jet.controls.JetObject;
import jet.universe.businesslogic.filter.UFilterExpression;
import jet.universe.businesslogic.filter.calculate.UCalculateExpression;

public class UVariableListExpression extends UVariableExpression {

    public String getInstancePrefix() {
        return "UVariableListExpression";
    }

    public UVariableListExpression() {
        setType(32784);
    }

    public void addVariableListItem(UVariableExpression item) {
        add(item);
    }

    public void addVariableListItem(UCalculateExpression item) {
        add(item);
    }

    public UFilterExpression getVariableListItem(int i) {
        // Throws ClassCastException if the child at i is not a UFilterExpression.
        return (UFilterExpression) getChildren().get(i);
    }

    public int variableListSize() {
        // Treats a null children list as empty.
        return getChildren() == null ? 0 : getChildren().size();
    }

    public JetObject remove(JetObject o) {
        children.remove(o);
        o.setParent(null);
        return o;
    }

    public JetObject add(JetObject o) {
        // Appends the child and sets this as its parent. There is no type check, so a child that
        // is not a UFilterExpression makes a later getVariableListItem fail its cast.
        children.add(o);
        o.setParent(this);
        return o;
    }
}
