/*
 * Builds this package's expression nodes behind IExpressionFactory, mostly by passing the
 * arguments straight to the matching Impl constructor. The only state is an optional universe,
 * data source name and business logic. When a universe is set, references and formulas take their
 * SQL type from it through typed. The many overloads differ only in whether each operand is a
 * variable or a calculate expression. Logic nodes follow two extra rules: the boolean-operand
 * createSingleLogicExp folds a double NOT, and boolean true and false are built as negated BIT
 * constants.
 */
package com.mirevo.dataservice.expression;

import com.mirevo.dataservice.api.expression.relational.IBinaryRelationExpression;
import com.mirevo.dataservice.api.expression.relational.IRelationExpression;
import com.mirevo.dataservice.api.expression.relational.IRelationModelExpression;
import com.mirevo.dataservice.api.expression.relational.ISingleRelationExpression;
import com.mirevo.dataservice.api.expression.relational.op.IBinaryRelationOperator;
import com.mirevo.dataservice.api.expression.relational.op.ISingleRelationOperator;
import com.mirevo.dataservice.api.schema.relational.JRelationModel;
import com.mirevo.dataservice.api.schema.relational.JRelationalSchema;
import com.mirevo.dataservice.expression.calculate.BinaryCalculateExpressionImpl;
import com.mirevo.dataservice.expression.calculate.SingleCalculateExpressionImpl;
import com.mirevo.dataservice.expression.calculate.TripleCalculateExpressionImpl;
import com.mirevo.dataservice.expression.relational.BinaryRelationExpressionImpl;
import com.mirevo.dataservice.expression.relational.RelationModelExpressionImpl;
import com.mirevo.dataservice.expression.relational.SingleRelationExpressionImpl;
import com.mirevo.dataservice.expression.set.SetExpressionImpl;
import com.mirevo.dataservice.expression.tuple.BinaryConditionExpressionImpl;
import com.mirevo.dataservice.expression.tuple.BinaryLogicExpressionImpl;
import com.mirevo.dataservice.expression.tuple.SingleConditionExpressionImpl;
import com.mirevo.dataservice.expression.tuple.SingleLogicExpressionImpl;
import com.mirevo.dataservice.expression.tuple.TripleConditionExpressionImpl;
import com.mirevo.dataservice.expression.tuple.op.OperatorImpl;
import com.mirevo.dataservice.expression.variable.ConstantImpl;
import com.mirevo.dataservice.expression.variable.FormulaImpl;
import com.mirevo.dataservice.expression.variable.ParameterImpl;
import com.mirevo.dataservice.expression.variable.ReferenceImpl;
import com.mirevo.dataservice.expression.variable.VariableListImpl;

import com.mirevo.dataservice.expression.variable.AVariableExpression;

import java.sql.Types;

import jet.connect.DbColDesc;

import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.IExpressionFactory;
import jet.dataengine.api.expression.OperatorTypes;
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
import jet.universe.JetUUniverse;
import jet.universe.businesslogic.JBusinessLogic;

/**
 * Makes the data service's expression nodes: variables (references, constants, formulas,
 * parameters, lists), calculate, condition and logic expressions, sorts and top-Ns, and
 * relation expressions. ExpressionFactoryCreator loads it by name.
 */
public class ExpressionFactoryImpl implements IExpressionFactory {

    /** The catalog and data source names are resolved in, or null for a factory bound to none. */
    private JetUUniverse universe;
    /**
     * Passed together with each name to universe.getSQLType. typed checks only universe, so a null
     * dsName still reaches that call.
     */
    private String dsName;
    /**
     * Stored only by the three-argument constructor; it stays null with the other two
     * constructors.
     */
    private JBusinessLogic businessLogic;

    /**
     * Leaves universe null, so typed adds no types and references and formulas keep whatever type
     * their constructors gave them.
     */
    public ExpressionFactoryImpl() {
    }

    /**
     * Binding a universe makes createReference and createFormula look their names up under dsName.
     */
    public ExpressionFactoryImpl(JetUUniverse universe, String dsName) {
        this.universe = universe;
        this.dsName = dsName;
    }

    /**
     * Delegates to the two-argument constructor first, so universe and dsName are set the same way
     * in both.
     */
    public ExpressionFactoryImpl(JetUUniverse universe, String dsName, JBusinessLogic businessLogic) {
        this(universe, dsName);
        this.businessLogic = businessLogic;
    }

    /** A variable named after a resource of the bound data source takes the resource's SQL type. */
    private AVariableExpression typed(AVariableExpression exp, String name) throws ConditionException {
        // Both the universe and the name must be present. If getSQLType returns null for the name,
        // the node is left as built. Example: with a universe set and a name the source describes,
        // the node's data type becomes that DbColDesc's sqlType.
        if (universe != null && name != null) {
            DbColDesc desc = universe.getSQLType(dsName, name);
            if (desc != null) {
                exp.setDataType(desc.sqlType);
            }
        }
        // Returns the same node it was given, so callers can ignore the result, as createReference
        // does.
        return exp;
    }

    private static IConstant bit(String value) throws ConditionException {
        // Builds a constant from the given text typed as java.sql.Types.BIT. getTrue, getFalse and
        // the boolean logic values all use it.
        ConstantImpl constant = new ConstantImpl(value);
        constant.setDataType(Types.BIT);
        return constant;
    }

    /**
     * The negation of a negation is its operand.
     */
    private static IExpression not(ISingleLogicOperator op, IBooleanExpression operand) {
        // All three tests must hold: the operand is a SingleLogicExpressionImpl, its operator is
        // NOT, and the new operator is NOT too. Example: NOT applied to (NOT x) returns x itself.
        // NOT applied to a plain x, or any other operator, wraps the operand in a new node.
        if (operand instanceof SingleLogicExpressionImpl
                && ((SingleLogicExpressionImpl) operand).getOperator().operatorType() == OperatorTypes.NOT
                && op.operatorType() == OperatorTypes.NOT) {
            return ((SingleLogicExpressionImpl) operand).getExpression();
        }
        return new SingleLogicExpressionImpl(op, operand);
    }

    public IReference createReference(String refName) throws ConditionException {
        // The name both labels the reference and serves as the lookup key for its SQL type.
        ReferenceImpl exp = new ReferenceImpl(refName);
        typed(exp, refName);
        return exp;
    }

    public IReference createReference(String refName, boolean parenthesized) throws ConditionException {
        ReferenceImpl exp = new ReferenceImpl(refName);
        // Typing and the parentheses flag are independent, so their order here does not matter.
        typed(exp, refName);
        exp.parenthesize(parenthesized);
        return exp;
    }

    public IConstant createConstant(String value) throws ConditionException {
        // Constants never get a type from the universe in this class, unlike references and
        // formulas.
        return new ConstantImpl(value);
    }

    public IConstant createConstant(String value, boolean parenthesized) throws ConditionException {
        ConstantImpl exp = new ConstantImpl(value);
        exp.parenthesize(parenthesized);
        return exp;
    }

    public IConstant getTrue() throws ConditionException {
        // Each call builds a new constant with the text true, typed BIT.
        return bit("true");
    }

    public IConstant getFalse() throws ConditionException {
        // Each call builds a new constant with the text false, typed BIT.
        return bit("false");
    }

    public IFormula createFormula(String formula) throws ConditionException {
        // The whole formula text is the lookup key, so only a formula whose exact text the data
        // source describes gets a type.
        FormulaImpl exp = new FormulaImpl(formula);
        typed(exp, formula);
        return exp;
    }

    public IVariableList createVariableList(String formula) throws ConditionException {
        // Variable lists are not typed through the universe.
        return new VariableListImpl(formula);
    }

    public IParameter createParameter(String paraRef, boolean semicolon) throws ConditionException {
        // The semicolon flag goes to ParameterImpl unchanged; parameters are not typed here.
        return new ParameterImpl(paraRef, semicolon);
    }

    public IRelationModelExpression createRelationModelExp(String name, String dbURL, JRelationalSchema schema, JRelationModel relationModel) throws ConditionException {
        // Relation nodes take their name, URL, schema and model as given; the factory's universe
        // plays no part in them.
        return new RelationModelExpressionImpl(name, dbURL, schema, relationModel);
    }

    public ISingleRelationExpression createSingleRelationExp(String schemaName, ISingleRelationOperator op, IRelationExpression rma) throws ConditionException {
        // The schema name and the operator go to the node as given, with rma as its single input.
        return new SingleRelationExpressionImpl(schemaName, op, rma);
    }

    public IBinaryRelationExpression createBinaryRelationExp(String schemaName, IBinaryRelationOperator op, IRelationExpression left, IRelationExpression right) throws ConditionException {
        // left and right keep their order, which matters for outer joins: a left outer join keeps
        // the unmatched rows of the first relation, a right outer join those of the second.
        return new BinaryRelationExpressionImpl(schemaName, op, left, right);
    }

    public ISortExpression createSortExp(ISortOperator sop) throws ConditionException {
        // With no operand the second constructor argument is null; all three sort forms build the
        // same SetExpressionImpl.
        return new SetExpressionImpl(sop, null);
    }

    public ISortExpression createSortExp(ITupleExpression variables, ISortOperator sop) throws ConditionException {
        // A tuple of variables and an existing set expression fill the same constructor slot.
        return new SetExpressionImpl(sop, variables);
    }

    public ISortExpression createSortExp(ISetExpression setExpReference, ISortOperator sop) throws ConditionException {
        return new SetExpressionImpl(sop, setExpReference);
    }

    public ITopNExpression createTopNExp(ITopNOperator sop) throws ConditionException {
        // Top-N nodes are the same SetExpressionImpl class as sorts; only the operator passed in
        // differs.
        return new SetExpressionImpl(sop, null);
    }

    public ITopNExpression createTopNExp(ITupleExpression variables, ITopNOperator sop) throws ConditionException {
        // As with sorts, a variable tuple or a set expression goes into the one operand slot.
        return new SetExpressionImpl(sop, variables);
    }

    public ITopNExpression createTopNExp(ISetExpression setExpReference, ITopNOperator sop) throws ConditionException {
        return new SetExpressionImpl(sop, setExpReference);
    }

    public ISingleCalculateExpression createSingleCalculateExp(ISingleCalculateOperator op1, IVariableExpression x) throws ConditionException {
        // The operand's static type only picks the overload at compile time; the node built is the
        // same class either way.
        return new SingleCalculateExpressionImpl(op1, x);
    }

    public ISingleCalculateExpression createSingleCalculateExp(ISingleCalculateOperator op1, ICalculateExpression x) throws ConditionException {
        return new SingleCalculateExpressionImpl(op1, x);
    }

    public IBinaryCalculateExpression createBinaryCalculateExp(IBinaryCalculateOperator op1, IVariableExpression x, IVariableExpression y) throws ConditionException {
        // Four overloads cover the variable and calculate pairings of x and y. Operands stay in
        // the order given, which matters for operators such as subtraction.
        return new BinaryCalculateExpressionImpl(op1, x, y);
    }

    public IBinaryCalculateExpression createBinaryCalculateExp(IBinaryCalculateOperator op1, IVariableExpression x, ICalculateExpression y) throws ConditionException {
        return new BinaryCalculateExpressionImpl(op1, x, y);
    }

    public IBinaryCalculateExpression createBinaryCalculateExp(IBinaryCalculateOperator op1, ICalculateExpression x, IVariableExpression y) throws ConditionException {
        return new BinaryCalculateExpressionImpl(op1, x, y);
    }

    public IBinaryCalculateExpression createBinaryCalculateExp(IBinaryCalculateOperator op1, ICalculateExpression x, ICalculateExpression y) throws ConditionException {
        return new BinaryCalculateExpressionImpl(op1, x, y);
    }

    public ITripleCalculateExpression createTripleCalculateExp(ITripleCalculateOperator op, IVariableExpression x, IVariableExpression y, IVariableExpression z) throws ConditionException {
        // Eight overloads cover every pairing of three operand kinds, and all build
        // TripleCalculateExpressionImpl with the operands in order.
        return new TripleCalculateExpressionImpl(op, x, y, z);
    }

    public ITripleCalculateExpression createTripleCalculateExp(ITripleCalculateOperator op, IVariableExpression x, IVariableExpression x1, ICalculateExpression y) throws ConditionException {
        // The second operand is named x1 here, but it is passed in second place like y in the
        // other overloads.
        return new TripleCalculateExpressionImpl(op, x, x1, y);
    }

    public ITripleCalculateExpression createTripleCalculateExp(ITripleCalculateOperator op, IVariableExpression x, ICalculateExpression y, IVariableExpression z) throws ConditionException {
        return new TripleCalculateExpressionImpl(op, x, y, z);
    }

    public ITripleCalculateExpression createTripleCalculateExp(ITripleCalculateOperator op, IVariableExpression x, ICalculateExpression y, ICalculateExpression z) throws ConditionException {
        return new TripleCalculateExpressionImpl(op, x, y, z);
    }

    public ITripleCalculateExpression createTripleCalculateExp(ITripleCalculateOperator op, ICalculateExpression x, IVariableExpression y, IVariableExpression z) throws ConditionException {
        return new TripleCalculateExpressionImpl(op, x, y, z);
    }

    public ITripleCalculateExpression createTripleCalculateExp(ITripleCalculateOperator op, ICalculateExpression x, IVariableExpression y, ICalculateExpression z) throws ConditionException {
        return new TripleCalculateExpressionImpl(op, x, y, z);
    }

    public ITripleCalculateExpression createTripleCalculateExp(ITripleCalculateOperator op, ICalculateExpression x, ICalculateExpression y, IVariableExpression z) throws ConditionException {
        return new TripleCalculateExpressionImpl(op, x, y, z);
    }

    public ITripleCalculateExpression createTripleCalculateExp(ITripleCalculateOperator op, ICalculateExpression x, ICalculateExpression y, ICalculateExpression z) throws ConditionException {
        return new TripleCalculateExpressionImpl(op, x, y, z);
    }

    public ISingleConditionExpression createSingleConditionExp(ISingleConditionOperator op, IVariableExpression ref) throws ConditionException {
        // A single condition wraps one operand, a variable or a calculation, with an operator such
        // as a null test.
        return new SingleConditionExpressionImpl(op, ref);
    }

    public ISingleConditionExpression createSingleConditionExp(ISingleConditionOperator op, ICalculateExpression ref) throws ConditionException {
        return new SingleConditionExpressionImpl(op, ref);
    }

    public IBinaryConditionExpression createBinaryConditionExp(IBinaryConditionOperator op, IVariableExpression x, IVariableExpression y) throws ConditionException {
        // x is the left side and y the right. For example, x = a, y = 5 with an equals operator
        // gives a condition on a.
        return new BinaryConditionExpressionImpl(op, x, y);
    }

    public IBinaryConditionExpression createBinaryConditionExp(IBinaryConditionOperator op, IVariableExpression x, ICalculateExpression y) throws ConditionException {
        return new BinaryConditionExpressionImpl(op, x, y);
    }

    public IBinaryConditionExpression createBinaryConditionExp(IBinaryConditionOperator op, ICalculateExpression x, IVariableExpression y) throws ConditionException {
        return new BinaryConditionExpressionImpl(op, x, y);
    }

    public IBinaryConditionExpression createBinaryConditionExp(IBinaryConditionOperator op, ICalculateExpression x, ICalculateExpression y) throws ConditionException {
        return new BinaryConditionExpressionImpl(op, x, y);
    }

    public IBinaryConditionExpression createBinaryInExp(IIn operator, IVariableExpression x, IReference set) throws ConditionException {
        // IN and NOT IN are separate operator types, so each gets its own overloads. The set side
        // is either a reference or an explicit variable list.
        return new BinaryConditionExpressionImpl(operator, x, set);
    }

    public IBinaryConditionExpression createBinaryInExp(IIn operator, ICalculateExpression x, IReference set) throws ConditionException {
        return new BinaryConditionExpressionImpl(operator, x, set);
    }

    public IBinaryConditionExpression createBinaryInExp(INotIn operator, IVariableExpression x, IReference set) throws ConditionException {
        return new BinaryConditionExpressionImpl(operator, x, set);
    }

    public IBinaryConditionExpression createBinaryInExp(INotIn operator, ICalculateExpression x, IReference set) throws ConditionException {
        return new BinaryConditionExpressionImpl(operator, x, set);
    }

    public IBinaryConditionExpression createBinaryInExp(IIn operator, IVariableExpression x, IVariableList set) throws ConditionException {
        // Variable-list sets build the same BinaryConditionExpressionImpl as reference sets.
        return new BinaryConditionExpressionImpl(operator, x, set);
    }

    public IBinaryConditionExpression createBinaryInExp(IIn operator, ICalculateExpression x, IVariableList set) throws ConditionException {
        return new BinaryConditionExpressionImpl(operator, x, set);
    }

    public IBinaryConditionExpression createBinaryInExp(INotIn operator, IVariableExpression x, IVariableList set) throws ConditionException {
        return new BinaryConditionExpressionImpl(operator, x, set);
    }

    public IBinaryConditionExpression createBinaryInExp(INotIn operator, ICalculateExpression x, IVariableList set) throws ConditionException {
        return new BinaryConditionExpressionImpl(operator, x, set);
    }

    public ITripleConditionExpression createTripleConditionExp(ITripleConditionOperator op, ICalculateExpression range, IVariableExpression start, IVariableExpression end) throws ConditionException {
        // range is the tested value, and start and end are the bounds, passed in that order. With
        // start 1 and end 10, the bounds reach the node as 1 then 10.
        return new TripleConditionExpressionImpl(op, range, start, end);
    }

    public ITripleConditionExpression createTripleConditionExp(ITripleConditionOperator op, IVariableExpression range, ICalculateExpression start, IVariableExpression end) throws ConditionException {
        return new TripleConditionExpressionImpl(op, range, start, end);
    }

    public ITripleConditionExpression createTripleConditionExp(ITripleConditionOperator op, IVariableExpression range, IVariableExpression start, ICalculateExpression end) throws ConditionException {
        return new TripleConditionExpressionImpl(op, range, start, end);
    }

    public ITripleConditionExpression createTripleConditionExp(ITripleConditionOperator op, ICalculateExpression range, ICalculateExpression start, IVariableExpression end) throws ConditionException {
        return new TripleConditionExpressionImpl(op, range, start, end);
    }

    public ITripleConditionExpression createTripleConditionExp(ITripleConditionOperator op, IVariableExpression range, ICalculateExpression start, ICalculateExpression end) throws ConditionException {
        return new TripleConditionExpressionImpl(op, range, start, end);
    }

    public ITripleConditionExpression createTripleConditionExp(ITripleConditionOperator op, ICalculateExpression range, IVariableExpression start, ICalculateExpression end) throws ConditionException {
        return new TripleConditionExpressionImpl(op, range, start, end);
    }

    public ITripleConditionExpression createTripleConditionExp(ITripleConditionOperator op, IVariableExpression range, IVariableExpression start, IVariableExpression end) throws ConditionException {
        // Eight overloads cover each pairing of three operand kinds; nothing is checked or
        // reordered here.
        return new TripleConditionExpressionImpl(op, range, start, end);
    }

    public ITripleConditionExpression createTripleConditionExp(ITripleConditionOperator op, ICalculateExpression range, ICalculateExpression start, ICalculateExpression end) throws ConditionException {
        return new TripleConditionExpressionImpl(op, range, start, end);
    }

    public ISingleLogicExpression createSingleLogicExp(ISingleLogicOperator op, IVariableExpression operand) throws ConditionException {
        // A variable operand is always wrapped, even under NOT; only the boolean-operand overload
        // folds a double negation.
        return new SingleLogicExpressionImpl(op, operand);
    }

    public IExpression createSingleLogicExp(ISingleLogicOperator op, IBooleanExpression operand) throws ConditionException {
        // Returns IExpression rather than ISingleLogicExpression because the folded result is the
        // inner operand, which need not be a logic node.
        return not(op, operand);
    }

    public ISingleLogicExpression getBooleanTrue() throws ConditionException {
        // True is built as NOT false rather than as the bare constant, so the result is a single
        // logic expression as the return type requires. The not folding does not apply, because
        // the operand is a constant.
        return new SingleLogicExpressionImpl(new OperatorImpl(OperatorTypes.NOT), bit("false"));
    }

    public ISingleLogicExpression getBooleanFalse() throws ConditionException {
        // False is built as NOT true, the mirror of getBooleanTrue, and is a new node on each
        // call.
        return new SingleLogicExpressionImpl(new OperatorImpl(OperatorTypes.NOT), bit("true"));
    }

    public IBinaryLogicExpression createBinaryLogicExp(IBinaryLogicOperator op, IVariableExpression left, IVariableExpression right) throws ConditionException {
        // Four overloads pair variable and boolean operands. left and right keep their order, and
        // neither is checked or simplified here.
        return new BinaryLogicExpressionImpl(op, left, right);
    }

    public IBinaryLogicExpression createBinaryLogicExp(IBinaryLogicOperator op, IBooleanExpression left, IVariableExpression right) throws ConditionException {
        return new BinaryLogicExpressionImpl(op, left, right);
    }

    public IBinaryLogicExpression createBinaryLogicExp(IBinaryLogicOperator op, IVariableExpression left, IBooleanExpression right) throws ConditionException {
        return new BinaryLogicExpressionImpl(op, left, right);
    }

    public IBinaryLogicExpression createBinaryLogicExp(IBinaryLogicOperator op, IBooleanExpression left, IBooleanExpression right) throws ConditionException {
        return new BinaryLogicExpressionImpl(op, left, right);
    }
}
