/*
 * Holds an IN test against either a list of value expressions or a subquery. values starts empty
 * rather than null, so it can be filled one expression at a time and walked without a null check.
 */
package jet.dataengine8.core.queryengine.sqltoolkit;

import java.util.Vector;

/**
 * row [NOT] IN (values) or row [NOT] IN subquery.
 */
public class PredicateIn {

    public RowValueConstructor rowVal;

    public boolean bNot;

    public Vector<ValueExpression> values = new Vector<>();

    public Subquery subquery;


    public String toString() {
        StringBuilder sb = new StringBuilder().append(rowVal).append(bNot ? " NOT" : "").append(" IN ");
        // A subquery takes precedence: when it is set, values is not printed even if it holds
        // entries.
        if (subquery != null) {
            return sb.append(subquery).toString();
        }
        // With values 1 and 2 this prints x IN (1, 2); an empty list prints x IN ().
        sb.append('(');
        for (int i = 0; i < values.size(); i++) {
            sb.append(i > 0 ? ", " : "").append(values.elementAt(i));
        }
        return sb.append(')').toString();
    }
}
