/*
 * Declares how callers build expression trees from the bottom up. Leaf creators make references,
 * constants, formulas, parameters, variable lists and relation-model expressions. Composite
 * creators take an operator plus operands already built and make set, calculate, condition, logic
 * and relation nodes. Overloads are chosen at compile time by the static operand types, so each
 * arity has one overload per mix of variable and calculate (or boolean) operands. Every method
 * declares ConditionException, and ExpressionFactoryCreator hands out implementations.
 */
package jet.dataengine.api.expression;

import com.mirevo.dataservice.api.expression.relational.IBinaryRelationExpression;
import com.mirevo.dataservice.api.expression.relational.IRelationExpression;
import com.mirevo.dataservice.api.expression.relational.IRelationModelExpression;
import com.mirevo.dataservice.api.expression.relational.ISingleRelationExpression;
import com.mirevo.dataservice.api.expression.relational.op.IBinaryRelationOperator;
import com.mirevo.dataservice.api.expression.relational.op.ISingleRelationOperator;
import com.mirevo.dataservice.api.schema.relational.JRelationModel;
import com.mirevo.dataservice.api.schema.relational.JRelationalSchema;

import jet.dataengine.api.expression.calculate.IBinaryCalculateExpression;
import jet.dataengine.api.expression.calculate.ICalculateExpression;
import jet.dataengine.api.expression.calculate.ISingleCalculateExpression;
import jet.dataengine.api.expression.calculate.ITripleCalculateExpression;
import jet.dataengine.api.expression.calculate.op.IBinaryCalculateOperator;
import jet.dataengine.api.expression.calculate.op.ISingleCalculateOperator;
import jet.dataengine.api.expression.calculate.op.ITripleCalculateOperator;
import jet.dataengine.api.expression.set.ISetExpression;
import jet.dataengine.api.expression.set.ISortExpression;
import jet.dataengine.api.expression.set.ITopNExpression;
import jet.dataengine.api.expression.set.op.ISortOperator;
import jet.dataengine.api.expression.set.op.ITopNOperator;
import jet.dataengine.api.expression.tuple.IBinaryConditionExpression;
import jet.dataengine.api.expression.tuple.IBinaryLogicExpression;
import jet.dataengine.api.expression.tuple.IBooleanExpression;
import jet.dataengine.api.expression.tuple.ISingleConditionExpression;
import jet.dataengine.api.expression.tuple.ISingleLogicExpression;
import jet.dataengine.api.expression.tuple.ITripleConditionExpression;
import jet.dataengine.api.expression.tuple.ITupleExpression;
import jet.dataengine.api.expression.tuple.op.IBinaryConditionOperator;
import jet.dataengine.api.expression.tuple.op.IBinaryLogicOperator;
import jet.dataengine.api.expression.tuple.op.IIn;
import jet.dataengine.api.expression.tuple.op.INotIn;
import jet.dataengine.api.expression.tuple.op.ISingleConditionOperator;
import jet.dataengine.api.expression.tuple.op.ISingleLogicOperator;
import jet.dataengine.api.expression.tuple.op.ITripleConditionOperator;
import jet.dataengine.api.expression.variable.IConstant;
import jet.dataengine.api.expression.variable.IFormula;
import jet.dataengine.api.expression.variable.IParameter;
import jet.dataengine.api.expression.variable.IReference;
import jet.dataengine.api.expression.variable.IVariableExpression;
import jet.dataengine.api.expression.variable.IVariableList;

public interface IExpressionFactory {

    /**
     * Wraps a name as a reference leaf; this one-argument form leaves the parenthesis state to the
     * implementation.
     */
    public abstract IReference createReference( String refName ) throws ConditionException;

    /**
     * Takes a parenthesized flag at creation; IExpression separately exposes parenthesize(boolean)
     * for a node that already exists.
     */
    public abstract IReference createReference( String refName,
                        boolean parenthesized ) throws ConditionException;

    /**
     * Constant values arrive as strings in both forms; any parsing or typing of the text is left
     * to the implementation.
     */
    public abstract IConstant createConstant( String value ) throws ConditionException;

    public abstract IConstant createConstant( String value,
                        boolean parenthesized ) throws ConditionException;

    /**
     * getTrue and getFalse yield constant leaves, whereas getBooleanTrue and getBooleanFalse
     * further down yield single logic expressions, so choose by the operand type the consumer
     * needs.
     */
    public abstract IConstant getTrue() throws ConditionException;

    public abstract IConstant getFalse() throws ConditionException;

    /**
     * Formula and variable-list leaves are both built from a formula string. The variable list is
     * the right side that the IVariableList overloads of createBinaryInExp take.
     */
    public abstract IFormula createFormula( String formula ) throws ConditionException;

    public abstract IVariableList createVariableList( String formula ) throws ConditionException;

    /**
     * Both arguments are required, since no overload omits the boolean.
     */
    public abstract IParameter createParameter( String paraRef,
                        boolean semicolon ) throws ConditionException;

    /**
     * Create an expression using a relational data Model
     */
    public abstract IRelationModelExpression createRelationModelExp( String name,
                        String dbURL, JRelationalSchema schema,
                        JRelationModel relationModel ) throws ConditionException;

    /**
     * Relation expressions name their schema as a string, whereas createRelationModelExp takes the
     * schema object itself.
     */
    public ISingleRelationExpression createSingleRelationExp(
                        String schemaName,
                        ISingleRelationOperator op,
                        IRelationExpression rma ) throws ConditionException;

    /**
     * Left and right are separate parameters, so the caller fixes operand order.
     */
    public IBinaryRelationExpression createBinaryRelationExp(
                        String schemaName,
                        IBinaryRelationOperator op,
                        IRelationExpression left,
                        IRelationExpression right ) throws ConditionException;

    /**
     * Takes the operator alone; the two overloads below add an operand, either tuple variables or
     * an existing set expression.
     */
    public abstract ISortExpression createSortExp(

    ISortOperator sop ) throws ConditionException;

    public abstract ISortExpression createSortExp(
                        ITupleExpression variables, ISortOperator sop )
                        throws ConditionException;

    /**
     * Sorts an existing set expression rather than raw tuple variables.
     */
    public abstract ISortExpression createSortExp(
                        ISetExpression setExpReference, ISortOperator sop )
                        throws ConditionException;

    /**
     * TopN mirrors the three sort forms: operator only, tuple variables, or a set expression
     * reference.
     */
    public abstract ITopNExpression createTopNExp(

    ITopNOperator sop ) throws ConditionException;

    public abstract ITopNExpression createTopNExp(
                        ITupleExpression variables, ITopNOperator sop )
                        throws ConditionException;

    public abstract ITopNExpression createTopNExp(
                        ISetExpression setExpReference, ITopNOperator sop )
                        throws ConditionException;

    /**
     * Single calculate takes one operand, either a variable leaf or a nested calculate node, so
     * longer chains are built by nesting.
     */
    public abstract ISingleCalculateExpression createSingleCalculateExp(
                        ISingleCalculateOperator op1, IVariableExpression x )
                        throws ConditionException;

    /**
     * Lets a single calculate wrap another calculate node, for example one returned by
     * createBinaryCalculateExp.
     */
    public abstract ISingleCalculateExpression createSingleCalculateExp(
                        ISingleCalculateOperator op1, ICalculateExpression x )
                        throws ConditionException;

    /**
     * Four overloads, 2 × 2, cover each (x, y) pairing of variable leaf and calculate node.
     */
    public abstract IBinaryCalculateExpression createBinaryCalculateExp(
                        IBinaryCalculateOperator op1, IVariableExpression x,
                        IVariableExpression y ) throws ConditionException;

    public abstract IBinaryCalculateExpression createBinaryCalculateExp(
                        IBinaryCalculateOperator op1, IVariableExpression x,
                        ICalculateExpression y ) throws ConditionException;

    public abstract IBinaryCalculateExpression createBinaryCalculateExp(
                        IBinaryCalculateOperator op1, ICalculateExpression x,
                        IVariableExpression y ) throws ConditionException;

    public abstract IBinaryCalculateExpression createBinaryCalculateExp(
                        IBinaryCalculateOperator op1, ICalculateExpression x,
                        ICalculateExpression y ) throws ConditionException;

    /**
     * Eight overloads, 2 × 2 × 2, cover every mix of variable and calculate operands across the
     * three positions.
     */
    public abstract ITripleCalculateExpression createTripleCalculateExp(
                        ITripleCalculateOperator op, IVariableExpression x,
                        IVariableExpression y, IVariableExpression z )
                        throws ConditionException;

    /**
     * Here x1 is the second operand; overloads differ only by parameter types, so parameter names
     * do not affect which one is called.
     */
    public abstract ITripleCalculateExpression createTripleCalculateExp(
                        ITripleCalculateOperator op, IVariableExpression x,
                        IVariableExpression x1, ICalculateExpression y )
                        throws ConditionException;

    public abstract ITripleCalculateExpression createTripleCalculateExp(
                        ITripleCalculateOperator op, IVariableExpression x,
                        ICalculateExpression y, IVariableExpression z )
                        throws ConditionException;

    public abstract ITripleCalculateExpression createTripleCalculateExp(
                        ITripleCalculateOperator op, IVariableExpression x,
                        ICalculateExpression y, ICalculateExpression z )
                        throws ConditionException;

    public abstract ITripleCalculateExpression createTripleCalculateExp(
                        ITripleCalculateOperator op, ICalculateExpression x,
                        IVariableExpression y, IVariableExpression z )
                        throws ConditionException;

    public abstract ITripleCalculateExpression createTripleCalculateExp(
                        ITripleCalculateOperator op, ICalculateExpression x,
                        IVariableExpression y, ICalculateExpression z )
                        throws ConditionException;

    public abstract ITripleCalculateExpression createTripleCalculateExp(
                        ITripleCalculateOperator op, ICalculateExpression x,
                        ICalculateExpression y, IVariableExpression z )
                        throws ConditionException;

    public abstract ITripleCalculateExpression createTripleCalculateExp(
                        ITripleCalculateOperator op, ICalculateExpression x,
                        ICalculateExpression y, ICalculateExpression z )
                        throws ConditionException;

    /**
     * Single condition accepts a variable leaf or a calculate node, and the parameter is named ref
     * in either case.
     */
    public abstract ISingleConditionExpression createSingleConditionExp(
                        ISingleConditionOperator op, IVariableExpression ref )
                        throws ConditionException;

    /**
     * The ICalculateExpression form lets a condition test a computed value, such as a node from
     * createBinaryCalculateExp.
     */
    public abstract ISingleConditionExpression createSingleConditionExp(
                        ISingleConditionOperator op, ICalculateExpression ref )
                        throws ConditionException;

    /**
     * Four (x, y) pairings, as with binary calculate; the result is IBinaryConditionExpression,
     * the same type the In variants return.
     */
    public abstract IBinaryConditionExpression createBinaryConditionExp(
                        IBinaryConditionOperator op, IVariableExpression x,
                        IVariableExpression y ) throws ConditionException;

    public abstract IBinaryConditionExpression createBinaryConditionExp(
                        IBinaryConditionOperator op, IVariableExpression x,
                        ICalculateExpression y ) throws ConditionException;

    public abstract IBinaryConditionExpression createBinaryConditionExp(
                        IBinaryConditionOperator op, ICalculateExpression x,
                        IVariableExpression y ) throws ConditionException;

    public abstract IBinaryConditionExpression createBinaryConditionExp(
                        IBinaryConditionOperator op, ICalculateExpression x,
                        ICalculateExpression y ) throws ConditionException;

    /**
     * Create an In Expression
     *
     * @param operator
     *            IIn
     * @param set
     *            the set on the right side
     */
    public abstract IBinaryConditionExpression createBinaryInExp(
                        IIn operator, IVariableExpression x, IReference set )
                        throws ConditionException;

    /**
     * Same IReference set, with a calculate node as the left side.
     */
    public abstract IBinaryConditionExpression createBinaryInExp(
                        IIn operator, ICalculateExpression x, IReference set )
                        throws ConditionException;

    /**
     * INotIn counterparts of the two IReference forms above. Together the In family has eight
     * overloads: 2 operators × 2 left kinds × 2 set kinds.
     */
    public abstract IBinaryConditionExpression createBinaryInExp(
                        INotIn operator, IVariableExpression x, IReference set )
                        throws ConditionException;

    public abstract IBinaryConditionExpression createBinaryInExp(
                        INotIn operator, ICalculateExpression x, IReference set )
                        throws ConditionException;

    /**
     * Create an In Expression
     *
     * @param operator
     *            IIn
     * @param set
     *            the set on the right side
     */
    public abstract IBinaryConditionExpression createBinaryInExp(
                        IIn operator, IVariableExpression x, IVariableList set )
                        throws ConditionException;

    /**
     * Calculate-node left side with a variable-list set.
     */
    public abstract IBinaryConditionExpression createBinaryInExp(
                        IIn operator, ICalculateExpression x, IVariableList set )
                        throws ConditionException;

    public abstract IBinaryConditionExpression createBinaryInExp(
                        INotIn operator, IVariableExpression x, IVariableList set )
                        throws ConditionException;

    public abstract IBinaryConditionExpression createBinaryInExp(
                        INotIn operator, ICalculateExpression x,
                        IVariableList set ) throws ConditionException;

    /**
     * Triple condition takes a range operand plus start and end bounds. Its eight overloads cover
     * every mix of variable and calculate operands, listed in a different order from the triple
     * calculate ones, with the all-variable and all-calculate forms last.
     */
    public abstract ITripleConditionExpression createTripleConditionExp(
                        ITripleConditionOperator op, ICalculateExpression range,
                        IVariableExpression start, IVariableExpression end )
                        throws ConditionException;

    public abstract ITripleConditionExpression createTripleConditionExp(
                        ITripleConditionOperator op, IVariableExpression range,
                        ICalculateExpression start, IVariableExpression end )
                        throws ConditionException;

    public abstract ITripleConditionExpression createTripleConditionExp(
                        ITripleConditionOperator op, IVariableExpression range,
                        IVariableExpression start, ICalculateExpression end )
                        throws ConditionException;

    public abstract ITripleConditionExpression createTripleConditionExp(
                        ITripleConditionOperator op, ICalculateExpression range,
                        ICalculateExpression start, IVariableExpression end )
                        throws ConditionException;

    public abstract ITripleConditionExpression createTripleConditionExp(
                        ITripleConditionOperator op, IVariableExpression range,
                        ICalculateExpression start, ICalculateExpression end )
                        throws ConditionException;

    public abstract ITripleConditionExpression createTripleConditionExp(
                        ITripleConditionOperator op, ICalculateExpression range,
                        IVariableExpression start, ICalculateExpression end )
                        throws ConditionException;

    public abstract ITripleConditionExpression createTripleConditionExp(
                        ITripleConditionOperator op, IVariableExpression range,
                        IVariableExpression start, IVariableExpression end )
                        throws ConditionException;

    public abstract ITripleConditionExpression createTripleConditionExp(
                        ITripleConditionOperator op, ICalculateExpression range,
                        ICalculateExpression start, ICalculateExpression end )
                        throws ConditionException;

    /**
     * Single logic over a variable leaf returns ISingleLogicExpression.
     */
    public abstract ISingleLogicExpression createSingleLogicExp(
                        ISingleLogicOperator op, IVariableExpression operand )
                        throws ConditionException;

    /**
     * With a boolean operand, the declared result widens to IExpression, so the signature allows
     * any IExpression to come back and callers needing ISingleLogicExpression must check or cast.
     */
    public abstract IExpression createSingleLogicExp(
                        ISingleLogicOperator op, IBooleanExpression operand )
                        throws ConditionException;

    /**
     * Parameterless true/false logic nodes; this interface does not fix whether each call returns
     * the same instance.
     */
    public abstract ISingleLogicExpression getBooleanTrue()
                        throws ConditionException;

    public abstract ISingleLogicExpression getBooleanFalse()
                        throws ConditionException;

    /**
     * Binary logic pairs variable leaves and boolean expressions in 2 × 2 = 4 overloads.
     */
    public abstract IBinaryLogicExpression createBinaryLogicExp(
                        IBinaryLogicOperator op, IVariableExpression left,
                        IVariableExpression right ) throws ConditionException;

    /**
     * The mixed forms keep operand position: the boolean side is on the left here and on the right
     * in the next overload.
     */
    public abstract IBinaryLogicExpression createBinaryLogicExp(
                        IBinaryLogicOperator op, IBooleanExpression left,
                        IVariableExpression right ) throws ConditionException;

    public abstract IBinaryLogicExpression createBinaryLogicExp(
                        IBinaryLogicOperator op, IVariableExpression left,
                        IBooleanExpression right ) throws ConditionException;

    public abstract IBinaryLogicExpression createBinaryLogicExp(
                        IBinaryLogicOperator op, IBooleanExpression left,
                        IBooleanExpression right ) throws ConditionException;

}
