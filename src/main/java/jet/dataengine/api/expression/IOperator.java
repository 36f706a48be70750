/*
 * Operator contract: an int type code, with equals and hashCode redeclared.
 */
package jet.dataengine.api.expression;

public interface IOperator {
    public int operatorType();

    public boolean equals(Object obj);

    public int hashCode();
}
