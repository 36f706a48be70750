/*
 * The kind codes are the constants of OperatorInfoToolkit, which its is...Information checks test.
 */
package jet.dataengine.api.expression;

/**
 * The information an operator works with (sort keys, top N, join columns ...); informationType tells its kind (see OperatorInfoToolkit).
 */
public interface IOperatorInformation {
    int informationType();
}
