/*
 * Marks a filter variable expression as a formula by giving it its own type code and instance
 * prefix, with no added state.
 */
package jet.universe.businesslogic.filter.variable;

public class UFormulaExpression extends UVariableExpression {

    public UFormulaExpression() {
        setType(32772);
    }


    public String getInstancePrefix() {
        return "UFormulaExpression";
    }

}
