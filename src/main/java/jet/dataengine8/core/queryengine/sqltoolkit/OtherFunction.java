/*
 * Stores a function call as the list of its argument expressions. Predicate.collect walks the
 * arguments like any collection and records the call itself only when atId is set.
 */
package jet.dataengine8.core.queryengine.sqltoolkit;

import java.util.Vector;

/**
 * A function call, its arguments in source order; atId marks a leading @.
 */
public class OtherFunction extends Vector<ValueExpression> {

    private static final long serialVersionUID = 1L;

    public boolean atId;

    public String funcName;

    public synchronized String toString() {
        // Arguments are joined with ", ", so @f with arguments x and y prints as @f(x, y), and no
        // arguments print as @f().
        StringBuilder sb = new StringBuilder(atId ? "@" : "").append(funcName).append('(');
        for (int i = 0; i < size(); i++) {
            sb.append(i > 0 ? ", " : "").append(elementAt(i));
        }
        return sb.append(')').toString();
    }
}
