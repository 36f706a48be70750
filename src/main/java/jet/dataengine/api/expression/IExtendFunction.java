package jet.dataengine.api.expression;

/**
 * A function that an extend operation computes into a new column.
 */
public interface IExtendFunction {
}
