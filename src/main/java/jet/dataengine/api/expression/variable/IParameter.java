/*
 * A parameter leaf of an expression; isRefParameter tells its two kinds apart.
 */
package jet.dataengine.api.expression.variable;

/**
 * A parameter by name; a reference parameter names a column.
 */
public interface IParameter extends IVariableExpression {
    boolean isRefParameter();
}
