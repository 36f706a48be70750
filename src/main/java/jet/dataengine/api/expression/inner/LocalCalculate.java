package jet.dataengine.api.expression.inner;

/**
 * Marks the expressions that the engine can calculate locally, on the rows it holds.
 */
public interface LocalCalculate {
}
