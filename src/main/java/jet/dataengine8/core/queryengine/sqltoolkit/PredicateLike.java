/*
 * Holds the tested text, the pattern and an optional escape of a LIKE; the ESCAPE clause is
 * printed only when charVal3 is set.
 */
package jet.dataengine8.core.queryengine.sqltoolkit;

/**
 * chars [NOT] LIKE pattern [ESCAPE char].
 */
public class PredicateLike {

    public CharValueExpression charVal1;

    public CharValueExpression charVal2;

    public CharValueExpression charVal3;

    public boolean bNot;


    public String toString() {
        return charVal1 + (bNot ? " NOT" : "") + " LIKE " + charVal2 + (charVal3 != null ? " ESCAPE " + charVal3 : "");
    }
}
