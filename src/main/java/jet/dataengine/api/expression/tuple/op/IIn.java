package jet.dataengine.api.expression.tuple.op;

/**
 * The IN operator.
 */
public interface IIn extends IBinaryConditionOperator {
}
