package jet.dataengine.api.expression.tuple.op;

/**
 * The NOT IN operator.
 */
public interface INotIn extends IBinaryConditionOperator {
}
