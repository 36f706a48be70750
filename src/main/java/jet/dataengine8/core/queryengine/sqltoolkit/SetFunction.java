/*
 * Holds an aggregate call; toString prints COUNT(*) when countAstId is set, and otherwise the
 * name, an optional quantifier and the argument.
 */
package jet.dataengine8.core.queryengine.sqltoolkit;

/**
 * COUNT(*) (countAstId), or an aggregate call with an optional ALL or DISTINCT.
 */
public class SetFunction {

    public boolean countAstId;

    public String funcName;

    public String quant;

    public ValueExpression valExp;

    public String toString() {
        if (countAstId) {
            return "COUNT(*)";
        }
        return funcName + "(" + (quant != null ? quant + " " : "") + valExp + ")";
    }
}
