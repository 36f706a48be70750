/*
 * Checks and normalizes a query condition tree before it is used, walking it recursively from the
 * root and rewriting nodes in place. Each node is handled by its arity (single, binary, triple)
 * and its kind (logic, condition, calculate, set). Variable leaves are resolved against the shared
 * AttributeContainer, which supplies field metadata and parameter mappings by alias name.
 * Parameter operands are swapped in their parent node for either a field reference or a typed
 * constant. Constants are retyped to match a sibling operand, or to BIT under logic nodes, and
 * unsupported or incompatible shapes raise a DSException carrying a numeric key.
 */
package com.mirevo.dataservice.expression.executor.conditiontools;

import com.mirevo.api.datatypes.Types;
import com.mirevo.dataservice.api.schema.relational.JAttribute;
import com.mirevo.dataservice.api.schema.relational.datasource.JDSDataField;
import com.mirevo.dataservice.expression.variable.ConstantImpl;
import com.mirevo.dataservice.relational.datasource.FormulaMapping;
import com.mirevo.dataservice.relational.datasource.JParameter;
import com.mirevo.dataservice.relational.datasource.ParameterMapping;
import com.mirevo.dataservice.relational.formulatool.FormulaExecutorFactory;
import com.mirevo.dataservice.relational.formulatool.IFormulaExecutor;

import java.text.SimpleDateFormat;

import jet.connect.DbDate;
import jet.connect.DbTime;
import jet.connect.DbTimestamp;
import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.ExpressionFactoryCreator;
import jet.dataengine.api.expression.ExpressionToolKit;
import jet.dataengine.api.expression.ExpressionTypes;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.IOperator;
import jet.dataengine.api.expression.IOperatorInformation;
import jet.dataengine.api.expression.OperatorInfoToolkit;
import jet.dataengine.api.expression.OperatorToolKit;
import jet.dataengine.api.expression.calculate.IBinaryCalculateExpression;
import jet.dataengine.api.expression.calculate.ISingleCalculateExpression;
import jet.dataengine.api.expression.calculate.ITripleCalculateExpression;
import jet.dataengine.api.expression.info.ISortInformation;
import jet.dataengine.api.expression.info.ISortInformationCollector;
import jet.dataengine.api.expression.info.ITopNInformation;
import jet.dataengine.api.expression.set.ISetExpression;
import jet.dataengine.api.expression.set.ISortExpression;
import jet.dataengine.api.expression.set.ITopNExpression;
import jet.dataengine.api.expression.set.op.ISortOperator;
import jet.dataengine.api.expression.set.op.ITopNOperator;
import jet.dataengine.api.expression.tuple.IBinaryConditionExpression;
import jet.dataengine.api.expression.tuple.IBinaryLogicExpression;
import jet.dataengine.api.expression.tuple.IBinaryTupleExpression;
import jet.dataengine.api.expression.tuple.ISingleConditionExpression;
import jet.dataengine.api.expression.tuple.ISingleLogicExpression;
import jet.dataengine.api.expression.tuple.ISingleTupleExpression;
import jet.dataengine.api.expression.tuple.ITripleConditionExpression;
import jet.dataengine.api.expression.tuple.ITripleTupleExpression;
import jet.dataengine.api.expression.tuple.ITupleExpression;
import jet.dataengine.api.expression.variable.IConstant;
import jet.dataengine.api.expression.variable.IFormula;
import jet.dataengine.api.expression.variable.IReference;
import jet.dataengine.api.expression.variable.IVariableExpression;
import jet.dataengine.api.expression.variable.IVariableList;
import jet.dataengine.api.query.SpecialFields;
import jet.dataengine.util.DSLog;
import jet.dataengine8.core.queryengine.transform.AttributeContainer;
import jet.formula.JavaFormula;

/**
 * One instance can check many conditions against the same container, since the container is set
 * only in the constructors and never replaced.
 */
public final class ExpressionInit {

    /**
     * Source of every alias lookup in this class, for fields, formulas and parameter mappings, and
     * of the time zone applied to parsed constants.
     */
    private AttributeContainer attributeContainer;

    /**
     * Set only by the three-argument constructor; with the one-argument constructor it stays null,
     * and getFormulaExt then returns null.
     */
    private IFormulaExecutor formulaExecutor;
    /**
     * Static, so each constructor call reassigns the one logger shared by all instances.
     */
    private static DSLog logger;

    /**
     * The executor is built from the container's formatted parameters, so formulas evaluated later
     * see the same parameter values that parameter resolution here reads from the container.
     */
    public ExpressionInit(AttributeContainer attributeContainer, JavaFormula jfManager, SpecialFields sf)
            throws DSException {
        this.attributeContainer = attributeContainer;
        formulaExecutor = FormulaExecutorFactory.getFormulaExecutor(attributeContainer, jfManager, sf,
                attributeContainer.getFormatedParameters());
        logger = DSLog.getDSLog(getClass().getName());
    }

    /**
     * Leaves formulaExecutor unset, for callers that only need condition checking.
     */
    public ExpressionInit(AttributeContainer attributeContainer) throws DSException {
        this.attributeContainer = attributeContainer;
        logger = DSLog.getDSLog(getClass().getName());
    }

    /**
     * Rejects a null root with key 2560 and renders the tree once before and once after the
     * recursive pass. Names are checked against the container before the recursive pass starts
     * with expected type 0 (no expectation). Returns the same root object, whose operands may have
     * been replaced or retyped.
     */
    public IExpression check(IExpression condition) throws DSException {
        if (condition == null) {
            throw new DSException(2560, new String[]{"expression root is null"});
        }

        // Rendering throws ConditionException on a malformed tree, so structural problems surface
        // as 2561 before any alias lookup runs.
        validateExpressionString("uncheck exp", condition);

        // Must run first: later steps fetch attributes by alias name and read them without a null
        // check.
        NamingCheck.checkNames(attributeContainer, condition);
        condition = check(condition, 0);

        // The second rendering covers the operands that the pass replaced or retyped.
        validateExpressionString("checked exp", condition);

        return condition;
    }

    public IFormulaExecutor getFormulaExt() {
        return formulaExecutor;
    }

    /**
     * Calls toExpString only to find out whether it fails; the rendered text is discarded and the
     * cause is kept in the DSException.
     */
    private void validateExpressionString(String expString, IExpression exp) throws DSException {
        try {
            exp.toExpString();
        } catch (ConditionException e) {
            throw new DSException(2561, new String[]{"input expression to string error"}, e);
        }
    }

    /**
     * Recursive core. parentDT is the type the parent expects: BIT under logic nodes, the first
     * operand's type for the second operand of a non-logic binary node, and 0 otherwise. Operands
     * are fetched through the get*Operand helpers, which already swap parameters into the parent,
     * then checked recursively, then the arity-specific checks run on the results. A null subtree
     * returns null; the node itself is always returned unchanged as an object.
     */
    private IExpression check(IExpression e, int parentDT) throws DSException {
        if (e == null) {
            return null;
        }
        if (ExpressionToolKit.isVariableExp(e.expressionType())) {
            // Both branches pass the expected type through unchanged, so BIT reaches
            // resolveExpression and triggers its boolean checks.
            if (parentDT == Types.BIT) {
                resolveExpression(null, e, attributeContainer, Types.BIT);
            } else
                resolveExpression(null, e, attributeContainer, parentDT);
        } else if (ExpressionToolKit.isSingleExp(e.expressionType())) {
            IExpression exp1 = null;
            // Operands of single logic nodes must be boolean, so BIT is pushed down; other single
            // nodes impose no type.
            if (ExpressionToolKit.isLogicExp(e.expressionType())) {
                exp1 = check(getFirstOperand(e, attributeContainer), Types.BIT);
            } else
                exp1 = check(getFirstOperand(e, attributeContainer), 0);
            // exp1 is the operand after checking, which can be null when the node has no operand.
            checkSubExpression(e, exp1);
        } else if (ExpressionToolKit.isBinaryExp(e.expressionType())) {
            IExpression exp1 = null;
            IExpression exp2 = null;

            if (ExpressionToolKit.isLogicExp(e.expressionType())) {
                // Both sides of a binary logic node are resolved with BIT, so a bare reference
                // operand must already be boolean or resolveExpression throws 5011.
                exp1 = check(getFirstOperand(e, attributeContainer), Types.BIT);
                exp2 = check(getSecondOperand(e, attributeContainer), Types.BIT);
            } else {
                exp1 = check(getFirstOperand(e, attributeContainer), 0);
                // The second operand inherits the first operand's type as its expectation. For
                // example, when an INTEGER reference is compared with a constant, the reference is
                // resolved first and reports INTEGER, so the constant is typed INTEGER instead of
                // defaulting to VARCHAR. A calculate first operand reports -1, and that value is
                // passed on as is.
                exp2 = check(getSecondOperand(e, attributeContainer), getOperandDataType(exp1));
            }
            // Types are aligned before the binary checks, so the compare checks that follow see
            // the unified types.
            unifyBinaryDataTypes(exp1, exp2);
            checkBinaryExpression(e, exp1, exp2);
        } else if (ExpressionToolKit.isTripleExp(e.expressionType())) {
            // Triple operands carry no expectation here; checkTripleOperands afterwards types the
            // bound constants from the first operand.
            IExpression exp1 = check(getFirstOperand(e, attributeContainer), 0);
            IExpression exp2 = check(getSecondOperand(e, attributeContainer), 0);
            IExpression exp3 = check(getTripleExpression3(e, attributeContainer), 0);
            checkTripleTupleExpression(e, exp1, exp2, exp3);
            // Runs after the operator check, so for a triple calculate node only the operand shape
            // rules here apply.
            checkTripleOperands(exp1, exp2, exp3);
        }
        return e;
    }

    /**
     * Requires the first operand to be a reference and the other two to be variables. Constants
     * among them take the reference's type; for example, a DATE field with two constant bounds
     * gets both bounds typed DATE. Any other shape throws UnsupportedOperationException, which is
     * unchecked and is not wrapped in DSException.
     */
    private void checkTripleOperands(IExpression exp1, IExpression exp2, IExpression exp3) throws DSException {
        if (ExpressionToolKit.isVariableExp(exp1.expressionType())) {

            if (ExpressionToolKit.isReference(exp1.expressionType())) {
                int dataType = ((IReference) exp1).getDataType();

                if (ExpressionToolKit.isVariableExp(exp2.expressionType())
                        && ExpressionToolKit.isVariableExp(exp3.expressionType())) {

                    if (ExpressionToolKit.isConstant(exp2.expressionType())) {
                        try {
                            ((IConstant) exp2).setDataType(dataType);
                            prepareConstantValue((IConstant) exp2);
                        } catch (ConditionException e) {
                            // The ConditionException's own error key is carried into the
                            // DSException instead of a fixed key.
                            throw new DSException(e.getErrorKey(), e);
                        }
                    }

                    if (ExpressionToolKit.isConstant(exp3.expressionType())) {
                        try {
                            ((IConstant) exp3).setDataType(dataType);
                            prepareConstantValue((IConstant) exp3);
                        } catch (ConditionException e) {
                            throw new DSException(e.getErrorKey(), e);
                        }
                    }

                } else
                    throw new UnsupportedOperationException(
                            "not support exp in triple expressoin, exp2 just support variable : " + exp2.toString()
                                    + ", exp3 just support variable : " + exp3.toString());

            } else
                throw new UnsupportedOperationException(
                        "not support exp in triple expressoin, just support reference : " + exp1.toString());

        } else
            throw new UnsupportedOperationException("not support exp in triple expressoin : " + exp1.toString());
    }

    /**
     * A constant paired with a boolean expression becomes BIT. For two variables, one common type
     * is computed and set on both sides. Any other pairing, such as two composite nodes, is left
     * as it is. A ConditionException becomes 2562 with its message.
     */
    private void unifyBinaryDataTypes(IExpression e1, IExpression e2) throws DSException {
        try {
            if (ExpressionToolKit.isBooleanExp(e1.expressionType())
                    && ExpressionToolKit.isVariableExp(e2.expressionType())) {
                if (ExpressionToolKit.isConstant(e2.expressionType())) {
                    ((IConstant) e2).setDataType(Types.BIT);
                }
            } else if (ExpressionToolKit.isVariableExp(e1.expressionType())
                    && ExpressionToolKit.isBooleanExp(e2.expressionType())) {
                if (ExpressionToolKit.isConstant(e1.expressionType())) {
                    ((IConstant) e1).setDataType(Types.BIT);
                }
            } else if (ExpressionToolKit.isVariableExp(e1.expressionType())
                    && ExpressionToolKit.isVariableExp(e2.expressionType())) {
                // Both sides are overwritten, so a reference's own type can change here. For two
                // numeric references, both take whatever Types.getCompatibleNumaricType returns
                // for their pair.
                int dataType = resolveCommonDataType(e1, e2);
                ((IVariableExpression) e1).setDataType(dataType);
                ((IVariableExpression) e2).setDataType(dataType);
            }
        } catch (ConditionException e) {
            throw new DSException(2562, new Object[]{"ConditionException", e.getMessage()}, e);
        }
    }

    /**
     * Two constants default to VARCHAR. A constant next to a reference or formula takes that
     * field's type from the container. Otherwise both types are looked up, and two numeric types
     * are merged while any other pair keeps the first. For example, a DATE reference against a
     * variable list yields DATE, because a list reports VARCHAR here.
     */
    private int resolveCommonDataType(IExpression e1, IExpression e2) throws DSException {
        if (ExpressionToolKit.isConstant(e1.expressionType()) && ExpressionToolKit.isConstant(e2.expressionType())) {
            return Types.VARCHAR;
        } else if (ExpressionToolKit.isConstant(e1.expressionType())
                && (ExpressionToolKit.isReference(e2.expressionType())
                        || ExpressionToolKit.isFormula(e2.expressionType()))) {
            return getDataTypeOf((IReference) e2);
        } else if ((ExpressionToolKit.isReference(e1.expressionType())
                || ExpressionToolKit.isFormula(e1.expressionType())) && ExpressionToolKit.isConstant(e2.expressionType())) {
            return getDataTypeOf(e1);
        } else {
            int dt1 = getDataTypeOf(e1);
            int dt2 = getDataTypeOf(e2);

            // The merge applies only when both sides are numeric; a mixed pair such as INTEGER
            // with VARCHAR returns the first type unchanged.
            if (Types.isNumeric(dt1) && Types.isNumeric(dt2)) {
                return Types.getCompatibleNumaricType(dt1, dt2);
            }

            return dt1;
        }
    }

    /**
     * For references and formulas, scans all container elements and returns the type of the first
     * whose alias matches the expression name, ignoring case; no match throws 2563. Any other
     * variable kind reports VARCHAR. The type always comes from the container, not from the
     * expression object.
     */
    private int getDataTypeOf(IExpression exp) throws DSException {
        try {
            if (ExpressionToolKit.isReference(exp.expressionType())
                    || ExpressionToolKit.isFormula(exp.expressionType())) {
                JAttribute[] allAtts = attributeContainer.getAllElements();
                // A null element array is treated like an empty one and ends in 2563.
                if (allAtts != null) {
                    for (int i = 0; i < allAtts.length; i++) {
                        if (exp.getName().equalsIgnoreCase(allAtts[i].getAliasName())) {
                            return allAtts[i].getDataType();
                        }
                    }
                }
                throw new DSException(2563,
                        new Object[]{"can not get field in attribute container", exp.getName()});
            } else {
                // neither reference nor formula
                return Types.VARCHAR;
            }
        } catch (ConditionException e) {
            throw new DSException(2564, new Object[]{"Condition Exception"}, e);
        }
    }

    /**
     * A triple condition node is allowed only with BETWEEN or NOT BETWEEN. Any other operator, or
     * a triple node that is neither a condition nor a calculate node, throws 2565.
     * resolveParameter leaves non-parameter operands unchanged, so operands already swapped while
     * they were being fetched are not replaced again.
     */
    private void checkTripleTupleExpression(IExpression e, IExpression e1, IExpression e2, IExpression e3)
            throws DSException {
        if (ExpressionToolKit.isConditionExp(e.expressionType())) {
            ITripleTupleExpression triple = (ITripleTupleExpression) e;
            if (OperatorToolKit.isBetween(triple.getOperator().operatorType())
                    || OperatorToolKit.isNotBetween(triple.getOperator().operatorType())) {
                resolveParameter(e, e1, attributeContainer, 3, 1);
                resolveParameter(e, e2, attributeContainer, 3, 2);
                resolveParameter(e, e3, attributeContainer, 3, 3);

                // The bounds must each be a reference, constant, formula or calculate expression,
                // otherwise 5020 is thrown.
                checkOperandType(e2);
                checkOperandType(e3);
                checkSubExpressionTypes(e1, e2, e3, attributeContainer);
            } else {
                // other operator is not support, throw exception
                throw new DSException(2565, new Object[]{"not support exp type error",
                        ExpressionTypes.getExpressionName(e.expressionType())});
            }
        } else if (ExpressionToolKit.isCalculateExp(e.expressionType())) {
            // calculate expressions are accepted as they are
        } else {
            throw new DSException(2565, new Object[]{"not support exp type error",
                    ExpressionTypes.getExpressionName(e.expressionType())});
        }
    }

    /**
     * Retypes constants against their sibling, then dispatches by node kind: condition nodes get
     * their operands checked for compatibility, and logic nodes get their variable operands
     * resolved. Tuple nodes that are neither condition nor logic nodes, and nodes that are neither
     * tuple nor calculate nodes, throw 2566. A ConditionException raised anywhere in here becomes
     * 5007.
     */
    private void checkBinaryExpression(IExpression e2, IExpression exp1, IExpression exp2) throws DSException {
        try {
            // Operands that reach this point through getFirstOperand and getSecondOperand are no
            // longer parameters, so in that path these calls return them unchanged.
            resolveParameter(e2, exp1, attributeContainer, 2, 1);
            resolveParameter(e2, exp2, attributeContainer, 2, 2);

            unifyConstantTypes(e2, exp1, exp2);

            if (ExpressionToolKit.isTupleExp(e2.expressionType())) {
                if (ExpressionToolKit.isConditionExp(e2.expressionType())) {
                    checkCompareOperands(e2, exp1, exp2, attributeContainer);
                } else if (ExpressionToolKit.isLogicExp(e2.expressionType())) {
                    checkLogicOperands(e2, exp1, exp2, attributeContainer);
                } else {
                    // not support exp in binary expression, throw exception;
                    throw new DSException(2566, new Object[]{"not support exp type error",
                            ExpressionTypes.getExpressionName(e2.expressionType())});
                }
            } else if (ExpressionToolKit.isCalculateExp(e2.expressionType())) {
                checkCalculateExpression(e2, exp1, exp2, attributeContainer);
            } else {
                // not support exp in binary expression, throw exception;
                throw new DSException(2566, new Object[]{"not support exp type error",
                        ExpressionTypes.getExpressionName(e2.expressionType())});
            }
        } catch (ConditionException e) {
            throw new DSException(5007, new Object[]{"Condition Exception"}, e);
        }
    }

    /**
     * Acts only when at least one operand is a constant. Under logic nodes, every constant operand
     * becomes BIT. Under condition nodes, a lone constant takes its sibling's type (BIT if the
     * sibling is a tuple expression, -1 if it is a calculate expression), and two constants are
     * reconciled unless both are VARCHAR. Under calculate nodes, constants are left as they are.
     */
    private void unifyConstantTypes(IExpression e2, IExpression exp1, IExpression exp2)
            throws ConditionException, DSException {
        if (ExpressionToolKit.isConstant(exp1.expressionType())
                || ExpressionToolKit.isConstant(exp2.expressionType())) {
            if (ExpressionToolKit.isLogicExp(e2.expressionType())) {
                if (ExpressionToolKit.isConstant(exp1.expressionType())) {
                    ((IConstant) exp1).setDataType(Types.BIT);
                    prepareConstantValue((IConstant) exp1);
                }

                if (ExpressionToolKit.isConstant(exp2.expressionType())) {
                    ((IConstant) exp2).setDataType(Types.BIT);
                    prepareConstantValue((IConstant) exp2);
                }

            } else if (ExpressionToolKit.isConditionExp(e2.expressionType())) {
                // For example, a DECIMAL reference compared with a constant makes the constant
                // DECIMAL, whatever type the constant had before.
                if (!ExpressionToolKit.isConstant(exp1.expressionType())
                        && ExpressionToolKit.isConstant(exp2.expressionType())) {

                    ((IConstant) exp2).setDataType(getOperandDataType(exp1));
                    prepareConstantValue((IConstant) exp2);

                } else if (ExpressionToolKit.isConstant(exp1.expressionType())
                        && !ExpressionToolKit.isConstant(exp2.expressionType())) {
                    ((IConstant) exp1).setDataType(getOperandDataType(exp2));
                    prepareConstantValue((IConstant) exp1);
                } else if (ExpressionToolKit.isConstant(exp1.expressionType())
                        && ExpressionToolKit.isConstant(exp2.expressionType())) {
                    // Two VARCHAR constants stay text; any other pair, even one VARCHAR with one
                    // DATE, goes to unifyOperandTypes.
                    if (getOperandDataType(exp1) != Types.VARCHAR || getOperandDataType(exp2) != Types.VARCHAR) {
                        unifyOperandTypes(exp1, exp2);
                    }
                    prepareConstantValue((IConstant) exp1);
                    prepareConstantValue((IConstant) exp2);
                }
            } else if (ExpressionToolKit.isCalculateExp(e2.expressionType())) {
                // do nothing at this time
            }
        }
    }

    /**
     * Called only with two constants. A VARCHAR constant adopts the other side's non-VARCHAR type.
     * For two numeric types, the constant with the smaller code is raised to the larger code. Two
     * different types that are neither numeric nor VARCHAR, such as DATE against TIME, throw 5008.
     * Equal types change nothing.
     */
    private void unifyOperandTypes(IExpression e1, IExpression e2) throws DSException, ConditionException {
        int dt1 = getOperandDataType(e1);
        int dt2 = getOperandDataType(e2);

        if (dt1 != Types.VARCHAR && dt2 == Types.VARCHAR) {
            ((IConstant) e2).setDataType(getOperandDataType(e1));
        } else if (dt1 == Types.VARCHAR && dt2 != Types.VARCHAR) {
            ((IConstant) e1).setDataType(getOperandDataType(e2));
        } else if (dt1 != Types.VARCHAR && dt2 != Types.VARCHAR) {
            // The comparison is on the raw type codes from Types, so which type counts as larger
            // depends on how those codes are numbered.
            if (Types.isNumeric(dt1) && Types.isNumeric(dt2)) {
                // the constant with the smaller type code takes the larger one
                if (dt1 > dt2) {
                    ((IConstant) e2).setDataType(dt1);
                } else {
                    ((IConstant) e1).setDataType(dt2);
                }
            } else if (dt1 != dt2) {
                throw new DSException(5008, new Object[]{"two sub exp data type not compatible",
                        Types.getDataTypeName(dt1), Types.getDataTypeName(dt2)});
            }
        }
    }

    /**
     * Variables report their own stored type, tuple expressions count as BIT and calculate
     * expressions give -1. Any other kind throws 5009. This is the type source used by the
     * constant unification and compare checks in this class.
     */
    private int getOperandDataType(IExpression exp1) throws DSException {
        if (ExpressionToolKit.isVariableExp(exp1.expressionType())) {
            return ((IVariableExpression) exp1).getDataType();
        } else if (ExpressionToolKit.isTupleExp(exp1.expressionType())) {
            return Types.BIT;
        } else if (ExpressionToolKit.isCalculateExp(exp1.expressionType())) {
            return -1;
        } else {
            // not support exp in binary expression, throw exception;
            throw new DSException(5009, new Object[]{"not support exp type error",
                    ExpressionTypes.getExpressionName(exp1.expressionType())});
        }
    }

    private void checkCalculateExpression(IExpression e2, IExpression exp1, IExpression exp2,
            AttributeContainer attributeContainer) {
        // do nothing
    }

    /**
     * At least one side must be a boolean expression or a variable, otherwise 5010 is thrown
     * naming the first operand. Variable sides are resolved again with expected type 0, so no
     * boolean check is applied to them here.
     */
    private void checkLogicOperands(IExpression e2, IExpression e3, IExpression e4, AttributeContainer attcontainer)
            throws DSException {
        if (ExpressionToolKit.isBooleanExp(e3.expressionType()) || ExpressionToolKit.isBooleanExp(e4.expressionType())
                || ExpressionToolKit.isVariableExp(e3.expressionType())
                || ExpressionToolKit.isVariableExp(e4.expressionType())) {
            // resolve only field object
            if (ExpressionToolKit.isVariableExp(e3.expressionType())) {
                // A reference re-resolved here gets its metadata copied from the container again.
                resolveExpression(null, e3, attcontainer, 0);
            }

            if (ExpressionToolKit.isVariableExp(e4.expressionType())) {
                resolveExpression(null, e4, attcontainer, 0);
            }
        } else {
            // not support exp in logic expression
            throw new DSException(5010, new Object[]{"not support exp type error",
                    ExpressionTypes.getExpressionName(e3.expressionType())});
        }
    }

    /**
     * Resolves one variable leaf against the container and returns the same object. A reference
     * gets its attribute metadata and, when BIT is expected, must be boolean (5011). A constant is
     * typed: BIT triggers boolean normalization, 0 defaults to VARCHAR, and any other value is
     * used as is. A variable list gets the expected type and each member is resolved recursively.
     * A formula passes through. A parameter is accepted only when a parent list is given, which
     * happens only in the list recursion; any other kind throws 5014.
     */
    private IExpression resolveExpression(IVariableList parent, IExpression exp,
            AttributeContainer attributeContainer, int dataType) throws DSException {
        try {
            if (ExpressionToolKit.isReference(exp.expressionType())) {
                IReference reference = (IReference) exp;
                // The attribute is used without a null check, which relies on the name check run
                // earlier in check.
                JAttribute att = attributeContainer.getElementByAliasName(reference.getName());

                copyAttributeToReference(att, reference);

                // For example, a bare field used as an operand of a logic node must have a boolean
                // type, or this throws.
                if (dataType == Types.BIT) {
                    if (!Types.isBooleanType(reference.getDataType()))
                        throw new DSException(5011,
                                new Object[]{"sub exp " + exp + " type error, must be boolean"});
                }
            } else if (ExpressionToolKit.isConstant(exp.expressionType())) {

                IConstant constant = (IConstant) exp;

                prepareConstantValue(constant);

                if (dataType == Types.BIT) {
                    // normalizeBooleanConstant sets the type to BIT itself, after it has
                    // normalized the value.
                    normalizeBooleanConstant(constant);
                } else if (dataType == 0) {
                    constant.setDataType(Types.VARCHAR);
                } else {
                    constant.setDataType(dataType);
                }

                // The time zone always comes from the container, whatever expected type was passed
                // in.
                if (constant.needParse())
                    ExpressionToolKit.applyAllConstantTimeZone(constant, this.attributeContainer.getTimeZone());
            } else if (ExpressionToolKit.isVariableList(exp.expressionType())) {
                IVariableList variableList = (IVariableList) exp;

                for (int i = 0; i < variableList.size(); i++) {
                    IVariableExpression child = variableList.getVariableExp(i);
                    if (ExpressionToolKit.isConstant(child.expressionType())) {
                        prepareConstantValue((IConstant) child);
                    }
                }

                // Every member is later resolved with this same type. For example, IN (1, 2)
                // against an INTEGER field types both constants INTEGER, while with type 0 they
                // become VARCHAR.
                variableList.setDataType(dataType);

                // The list's type has already been set when an empty list is rejected with 5013.
                if (variableList.size() < 1) {
                    throw new DSException(5013, new Object[]{"variable list is empty at IN exp"});
                }

                for (int i = 0; i < variableList.size(); i++) {
                    IVariableExpression child = variableList.getVariableExp(i);

                    // Field references and nested lists are rejected as members; constants,
                    // formulas and parameters go on to resolution.
                    if (ExpressionToolKit.isReference(child.expressionType())
                            || ExpressionToolKit.isVariableList(child.expressionType())) {
                        throw new DSException(5013, new Object[]{"variable list can't includes "
                                + ExpressionTypes.getExpressionName(child.expressionType())});
                    }
                    // Passing the list as parent lets a parameter member reach resolveParameter,
                    // which receives the list size as its position and the member's index.
                    resolveExpression(variableList, child, attributeContainer, dataType);
                }
            } else if (ExpressionToolKit.isFormula(exp.expressionType())) {
                // do nothing
            } else if (parent != null && ExpressionToolKit.isParameter(exp.expressionType())) {
                resolveParameter(parent, exp, attributeContainer, parent.size(), parent.indexOf((IVariableExpression) exp));
            } else {
                throw new DSException(5014, new Object[]{"not support exp type error",
                        ExpressionTypes.getExpressionName(exp.expressionType())});
            }
            return exp;
        } catch (ConditionException e) {
            throw new DSException(5015, new Object[]{"Condition Exception"}, e);
        }
    }

    /**
     * Accepts "true" or "false" in any case, or a numeric string. An integer zero becomes "false"
     * and any other numeric value becomes "true"; for example, "5" becomes "true" and "0" becomes
     * "false". A value that is already "true" or "false" keeps its text. Anything else throws
     * 5012. The constant always ends up typed BIT.
     */
    private void normalizeBooleanConstant(IConstant constant) throws ConditionException, DSException {
        if (constant.getValue().equalsIgnoreCase("true") || constant.getValue().equalsIgnoreCase("false")
                || isNumericString(constant.getValue())) {
            if (isZeroConstant(constant)) {
                constant.setValue("false");
            } else if (isNonZeroNumeric(constant)) {
                constant.setValue("true");
            }
        } else {
            throw new DSException(5012, new Object[]{"sub exp " + constant
                    + " data value error, must be true or false or nonzero or 0"});
        }
        constant.setDataType(Types.BIT);
    }

    /**
     * For example, "42" gives true, while "0" and "abc" give false.
     */
    private boolean isNonZeroNumeric(IConstant constant) throws ConditionException {
        if (isNumericString(constant.getValue())) {
            return !isZeroConstant(constant);
        } else {
            return false;
        }
    }

    /**
     * Uses int parsing, so only text that parses as an int equal to zero counts. A value outside
     * the int range, such as "10000000000", returns false here.
     */
    private boolean isZeroConstant(IConstant constant) throws ConditionException {
        try {
            if (Integer.parseInt(constant.getValue()) == 0) {
                return true;
            } else {
                return false;
            }
        } catch (NumberFormatException ne) {

            return false;
        }
    }

    /**
     * Tries long parsing first, then double parsing, so "12", "-3", "1.5" and "1e3" all pass.
     * Double.parseDouble also accepts forms such as "NaN" and "Infinity".
     */
    private boolean isNumericString(String str) {
        try {
            Long.parseLong(str);
            return true;
        } catch (NumberFormatException e) {
            try {
                Double.parseDouble(str);
                return true;
            } catch (NumberFormatException e1) {
                return false;
            }
        }
    }

    private void prepareConstantValue(IConstant constant) throws ConditionException {

    }

    /**
     * The first operand must be a reference, constant, formula or calculate expression. IN
     * requires Types.isCompatible to hold for both sides' types (5016). For LIKE, a DATE field
     * against a DATE constant fails with 5017. Every other operator goes through the pairwise type
     * check.
     */
    private void checkCompareOperands(IExpression e2, IExpression exp1, IExpression exp2,
            AttributeContainer attributeContainer) throws DSException {
        IOperator operator = ((ITupleExpression) e2).getOperator();

        checkOperandType(exp1);

        if (OperatorToolKit.isIn(operator.operatorType())) {
            // in IExpression.IN, exp1 and exp2 type must be compatible
            if (Types.isCompatible(getOperandDataType(exp1), getOperandDataType(exp2))) {
                // checked OK
            } else {
                throw new DSException(5016, new Object[]{"sub exp 1 and sub exp 2 data type not compatible",
                        ExpressionTypes.getExpressionName(exp1.expressionType()),
                        ExpressionTypes.getExpressionName(exp2.expressionType())});
            }

        } else if (OperatorToolKit.isLike(operator.operatorType())) {
            // at least one of exp1 and exp2 must have data type 12
            if (getOperandDataType(exp1) != Types.VARCHAR && getOperandDataType(exp2) != Types.VARCHAR) {
                throw new DSException(5017, new Object[]{"exp root semantic error"});
            }
        } else {
            // operator need two sub-exp in same data type
            checkSubExpressionTypes(exp1, exp2, null, attributeContainer);
        }
    }

    /**
     * Only the two-operand case, with e3 null, is tested. Two numeric variables pass after the one
     * with the smaller type code is widened. Two variables of equal type pass. A variable next to
     * a calculate expression passes, in either order. Anything else throws 5018 with the text of
     * both operands.
     */
    private void checkSubExpressionTypes(IExpression e1, IExpression e2, IExpression e3,
            AttributeContainer attributeContainer) throws DSException {
        try {
            if (e3 == null) {

                if (ExpressionToolKit.isVariableExp(e1.expressionType())) {
                    if (ExpressionToolKit.isVariableExp(e2.expressionType())) {
                        int dt1 = getOperandDataType(e1);
                        int dt2 = getOperandDataType(e2);

                        if (Types.isNumeric(dt1) && Types.isNumeric(dt2)) {
                            // Widening goes through setReferenceDataType, so it changes only
                            // references; a numeric constant or formula keeps its type and the
                            // check still passes. For example, for INTEGER against DOUBLE, the
                            // side with the smaller code gets the larger code.
                            if (getOperandDataType(e1) > getOperandDataType(e2)) {
                                setReferenceDataType(e2, dt1);
                            } else {
                                setReferenceDataType(e1, dt2);
                            }
                            return;
                        }
                        if (getOperandDataType(e1) == getOperandDataType(e2)) {
                            return;
                        }
                    } else if (ExpressionToolKit.isCalculateExp(e2.expressionType())) {
                        // do nothing when e2 is a calculate exp
                        return;
                    }
                } else if (ExpressionToolKit.isCalculateExp(e1.expressionType())) {
                    // do nothing when e1 is a calculate exp and e2 is a variable
                    if (ExpressionToolKit.isVariableExp(e2.expressionType())) {
                        return;
                    }
                    if (ExpressionToolKit.isVariableExp(e2.expressionType())) {
                        return;
                    }
                }
                throw new DSException(5018, new Object[]{"sub-exp data type not matched",
                        e1.toString(), e2.toString()});
            }
        } catch (ConditionException e) {
            throw new DSException(5019, new Object[]{"Condition Exception"}, e);
        }
    }

    /**
     * Only references are retyped; formulas, lists and any other kind are left unchanged.
     */
    private void setReferenceDataType(IExpression exp, int dataType) throws ConditionException {
        if (ExpressionToolKit.isReference(exp.expressionType())) {
            ((IReference) exp).setDataType(dataType);
        } else if (ExpressionToolKit.isFormula(exp.expressionType())) {
            // do nothing
        } else if (ExpressionToolKit.isVariableList(exp.expressionType())) {
            // do nothing
        }
    }

    /**
     * Accepts references, constants, formulas and calculate expressions; any other kind falls
     * through to 5020.
     */
    private void checkOperandType(IExpression exp1) throws DSException {
        if (ExpressionToolKit.isVariableExp(exp1.expressionType())) {
            if (ExpressionToolKit.isReference(exp1.expressionType())) {
                // checked OK
                return;
            } else if (ExpressionToolKit.isConstant(exp1.expressionType())) {
                // checked OK
                return;
            } else if (ExpressionToolKit.isFormula(exp1.expressionType())) {
                // checked OK
                return;
            }
        } else if (ExpressionToolKit.isCalculateExp(exp1.expressionType())) {
            // checked OK
            return;
        }
        throw new DSException(5020, new Object[]{"not support exp type error",
                ExpressionTypes.getExpressionName(exp1.expressionType())});
    }

    /**
     * Dispatches a single-operand node by family (tuple, calculate or set) with its
     * already-checked operand; any other family throws 5021.
     */
    private void checkSubExpression(IExpression root, IExpression atomExp) throws DSException {
        if (ExpressionToolKit.isTupleExp(root.expressionType())) {
            checkTupleExpression(root, atomExp, attributeContainer);
        } else if (ExpressionToolKit.isCalculateExp(root.expressionType())) {
            checkFormulaExpression(root, atomExp, attributeContainer);
        } else if (ExpressionToolKit.isSetExp(root.expressionType())) {
            checkSetExpression(root, atomExp, attributeContainer);
        } else {
            // not support exp in single expression, throw exception;
            throw new DSException(5021, new Object[]{"not support exp type error",
                    ExpressionTypes.getExpressionName(root.expressionType())});
        }

    }

    /**
     * For sort and top-N nodes, an operand that is itself a tuple or set expression is checked
     * again recursively with no expected type, and then the operator's own information is
     * validated. Any other set kind throws 5022.
     */
    private void checkSetExpression(IExpression expRoot, IExpression atomExp, AttributeContainer attcontainer)
            throws DSException {
        IExpression operand = null;
        if (ExpressionToolKit.isSortExp(expRoot.expressionType())) {

            if (atomExp != null
                    && (ExpressionToolKit.isTupleExp(atomExp.expressionType()) || ExpressionToolKit
                            .isSetExp(atomExp.expressionType()))) {
                check(atomExp, 0);
            }

            checkSortOperator(expRoot, operand, attributeContainer);
        } else if (ExpressionToolKit.isTopNExp(expRoot.expressionType())) {

            if (atomExp != null
                    && (ExpressionToolKit.isTupleExp(atomExp.expressionType()) || ExpressionToolKit
                            .isSetExp(atomExp.expressionType()))) {
                check(atomExp, 0);
            }

            checkTopNOperator(expRoot, operand, attributeContainer);
        } else {
            throw new DSException(5022, new Object[]{"not support exp type error",
                    ExpressionTypes.getExpressionName(expRoot.expressionType())});
        }

    }

    /**
     * Reads the top-N information from the node's operator and rejects an unknown top-N kind with
     * 5023. For TOP_N and BOTTOM_N a negative N throws 5024, so N = 0 passes.
     */
    private void checkTopNOperator(IExpression root, IExpression atomExp, AttributeContainer attributeContainer)
            throws DSException {
        ITopNInformation info = (ITopNInformation) ((ITopNOperator) ((ITopNExpression) root).getOperator())
                .getOperatorInformation();

        if (OperatorInfoToolkit.isTopNType(info.getTopNType())) {

            if (info.getTopNType() == OperatorInfoToolkit.TOP_N || info.getTopNType() == OperatorInfoToolkit.BOTTOM_N) {
                if (info.getN() < 0) {
                    throw new DSException(5024, new Object[]{"topN N error"});
                }

                if (info.getTopNType() == OperatorInfoToolkit.BOTTOM_PERCENT || info.getTopNType() == OperatorInfoToolkit.TOP_PERCENT) {
                    if (info.getPercent() < 0) {
                        throw new DSException(5025, new Object[]{"topN percent error"});
                    }
                }
            }
        } else {
            throw new DSException(5023, new Object[]{"topN type error"});
        }

    }

    /**
     * A sort information collector must hold at least one entry (5026). Each entry needs a valid
     * sort type (5027) and a reference name that exists in the container (5029), and a failure to
     * read that name gives 5028. A single sort information only has its sort type checked (5030).
     * Any other information type passes unchecked.
     */
    private void checkSortOperator(IExpression root, IExpression atomExp, AttributeContainer attributeContainer)
            throws DSException {
        IOperatorInformation inf = ((ISortOperator) ((ISortExpression) root).getOperator()).getOperatorInformation();

        if (OperatorInfoToolkit.isSortInformationCollector(inf.informationType())) {
            if (((ISortInformationCollector) inf).size() < 1) {
                throw new DSException(5026, new Object[]{"sort information collector was null"});
            }

            ISortInformationCollector collector = (ISortInformationCollector) inf;
            for (int i = 0; i < collector.size(); i++) {
                ISortInformation sortInf = collector.getSortInformation(i);

                if (OperatorInfoToolkit.isSortType(sortInf.getSortType())) {
                    // checked ok
                } else {
                    throw new DSException(5027, new Object[]{"sort type error : "
                                        + sortInf.getSortType()});
                }

                String ref = null;
                try {
                    ref = sortInf.getReference().getName();
                } catch (ConditionException e) {
                    throw new DSException(5028, new Object[]{"Condition Exception"}, e);
                }
                // The lookup is by alias name, the same key used for references elsewhere in this
                // class, and the text of the error message has no space before "not".
                if (attributeContainer.getElementByAliasName(ref) == null) {
                    throw new DSException(5029,
                            new Object[]{"reference " + ref + "not found in att container"});
                }

            }

        } else if (OperatorInfoToolkit.isSortInformation(inf.informationType())) {
            if (OperatorInfoToolkit.isSortType(((ISortInformation) inf).getSortType())) {
                // checked ok
            } else {
                throw new DSException(5030, new Object[]{"sort type error"});
            }
        }

    }

    private void checkFormulaExpression(IExpression root, IExpression atomExp, AttributeContainer attcontainer)
            throws DSException {

    }

    /**
     * Single condition nodes get their operand typed, single logic nodes require a boolean
     * operand, and a root that is a variable is checked as a boolean operand. Other tuple kinds
     * pass without checks. A ConditionException becomes 5031.
     */
    private void checkTupleExpression(IExpression root, IExpression atomExp, AttributeContainer attcontainer)
            throws DSException {
        try {
            if (ExpressionToolKit.isSingleConditionExp(root.expressionType())) {
                checkSingleConditionOperand(root, atomExp, attcontainer);
            } else if (ExpressionToolKit.isSingleLogicExp(root.expressionType())) {
                checkSingleLogicExpression(root, atomExp, attcontainer);
            } else if (ExpressionToolKit.isVariableExp(root.expressionType())) {
                checkParameterOperand(root, atomExp, attcontainer, Types.BIT);
            } else {
                // other tuple expressions need no check
            }
        } catch (ConditionException e) {
            throw new DSException(5031, new Object[]{"Condition Exception"}, e);
        }
    }

    /**
     * The operand must be a variable that can be made boolean, or an expression that is already
     * boolean; otherwise 5033 is thrown quoting its text. The text is rendered first so that
     * message can include it, and a rendering failure becomes 5032.
     */
    private void checkSingleLogicExpression(IExpression e1, IExpression e2, AttributeContainer attributeContainer)
            throws DSException {
        String str = null;

        try {
            str = e2.toExpString();

            if (ExpressionToolKit.isVariableExp(e2.expressionType())) {
                checkParameterOperand(e1, e2, attributeContainer, Types.BIT);
            } else if (ExpressionToolKit.isBooleanExp(e2.expressionType())) {
                // checked ok
            } else {
                throw new DSException(5033, new Object[]{"sub exp " + str
                        + " data type error, must be boolean"});
            }
        } catch (ConditionException e) {
            throw new DSException(5032, new Object[]{"Condition Exception"}, e);
        }

    }

    /**
     * Checks a lone operand that must be boolean when dt is BIT. A reference gets its metadata but
     * no type check. A parameter is replaced in the parent and the replacement must be boolean. A
     * formula must map to a FormulaMapping of type BIT, whatever dt is. A constant is normalized
     * to BIT. A constant under any other dt, and any other kind, throws 5035.
     */
    private void checkParameterOperand(IExpression root, IExpression atomExp, AttributeContainer attcontainer, int dt)
            throws DSException, ConditionException {
        if (ExpressionToolKit.isReference(atomExp.expressionType())) {
            JAttribute att = attcontainer.getElementByAliasName(atomExp.getName());

            copyAttributeToReference(att, (IReference) atomExp);
        } else if (ExpressionToolKit.isParameter(atomExp.expressionType())) {
            // Position 1 and index 1 install the replacement as the single child of root.
            IExpression object = resolveParameter(root, atomExp, attcontainer, 1, 1);

            if (dt == Types.BIT) {
                checkBooleanParameter(object);
            }

        } else if (ExpressionToolKit.isFormula(atomExp.expressionType())) {
            // The element found by this alias is cast to FormulaMapping before its type is read.
            FormulaMapping formula = (FormulaMapping) attcontainer.getElementByAliasName(atomExp.getName());

            if (formula.getDataType() != Types.BIT) {
                throw new DSException(5035, new Object[]{"sub exp " + atomExp.toExpString()
                        + " data type error, must be boolean"});
            }

        } else if (ExpressionToolKit.isConstant(atomExp.expressionType())) {
            if (dt == Types.BIT) {
                normalizeBooleanConstant((IConstant) atomExp);
            } else {
                throw new DSException(5035, new Object[]{"sub exp " + atomExp.toExpString()
                        + " data type error, must be boolean"});
            }
        } else {
            // single exp can't contain other exp
            throw new DSException(5035, new Object[]{"sub exp " + atomExp.toExpString()
                    + " data type error, must be boolean"});
        }
    }

    /**
     * The operand created from a parameter must be a BIT reference or a BIT constant (5037), or a
     * formula; any other kind throws 5036. A constant is BIT only when its mapping type was BIT in
     * createConstantFromParameter.
     */
    private void checkBooleanParameter(IExpression object) throws DSException, ConditionException {
        if (ExpressionToolKit.isReference(object.expressionType())) {
            IReference ref = (IReference) object;

            if (ref.getDataType() != Types.BIT) {
                throw new DSException(5037, new Object[]{"parameter object must be boolean"});
            }

        } else if (ExpressionToolKit.isConstant(object.expressionType())) {
            IConstant cons = (IConstant) object;
            if (cons.getDataType() != Types.BIT) {
                throw new DSException(5037, new Object[]{"parameter object must be boolean"});
            }
        } else if (ExpressionToolKit.isFormula(object.expressionType())) {
            // checked ok
        } else {
            throw new DSException(5036, new Object[]{"parameter replace error"});
        }
    }

    /**
     * Returns a non-parameter operand as it is. A parameter is looked up as a ParameterMapping by
     * its name and becomes either a reference to the field its value names or a constant holding
     * its formatted value. The new operand is written into root at the slot chosen by atomPosition
     * (1 single, 2 binary, 3 triple, anything else a list) and index. It is then returned so the
     * caller can continue with it.
     */
    private IExpression resolveParameter(IExpression root, IExpression atomExp, AttributeContainer attcontainer,
            int atomPosition, int index) throws DSException {
        if (ExpressionToolKit.isParameter(atomExp.expressionType())) {
            JParameter pm = null;
            IVariableExpression object = null;

            ParameterMapping p = null;
            try {
                p = (ParameterMapping) attcontainer.getElementByAliasName(atomExp.getName());

                pm = p.getParameter();

                // For example, a parameter whose value is "region" and which matches a field alias
                // becomes a reference to that field, while a value of 42 with an INTEGER mapping
                // becomes a BIGINT constant.
                if (isReferenceParameter(pm, attcontainer)) {
                    object = createParameterReference(pm, p, attcontainer);
                } else {
                    object = createConstantFromParameter(p, p.getDataType());
                }
                if (atomPosition == 1) {
                    setSingleOperand(root, object);
                } else if (atomPosition == 2) {
                    setBinaryOperand(root, object, index);
                } else if (atomPosition == 3) {
                    setTripleOperand(root, object, index);
                } else {
                    setInOperand(root, object, index);
                }
            } catch (ConditionException e) {
                throw new DSException(5038, new Object[]{"Condition Exception"}, e);
            }

            return object;

        } else {
            return atomExp;
        }
    }

    /**
     * Stores a constant or formula in the list at the given index. Any other kind throws 5039, and
     * a failure inside the list becomes 5040.
     */
    private void setInOperand(IExpression root, IVariableExpression variableExp, int index) throws DSException {
        IVariableList list = (IVariableList) root;

        try {
            if (ExpressionToolKit.isConstant(variableExp.expressionType())) {
                list.setConstant((IConstant) variableExp, index);
            } else if (ExpressionToolKit.isFormula(variableExp.expressionType())) {
                list.setFormula((IFormula) variableExp, index);
            } else {
                throw new DSException(5039, new Object[]{"sub exp typ error : "
                        + ExpressionTypes.getExpressionName(variableExp.expressionType())});
            }
        } catch (ConditionException e) {
            throw new DSException(5040, new Object[]{"can not set sub exp in IN exp"}, e);
        }

    }

    /**
     * Compares the parameter's value text, ignoring case, with the alias of every data source
     * field; any match makes it a field reference. A value not flagged as a reference first loses
     * one pair of surrounding double quotes, so "region" is compared as region.
     */
    private boolean isReferenceParameter(JParameter pm, AttributeContainer attributeContainer) throws DSException {
        String parString = null;

        if (pm.isReference()) {
            parString = pm.getDbValue().toString();
        } else {
            parString = stripQuotes(pm.getDbValue().toString());
        }

        JDSDataField[] dsFields = attributeContainer.getAllDBFields();

        for (int i = 0; i < dsFields.length; i++) {
            if (dsFields[i].getAliasName().equalsIgnoreCase(parString)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Writes slot 1, 2 or 3 of a triple condition or calculate node; any other index or node kind
     * is left unchanged without an error.
     */
    private void setTripleOperand(IExpression root, IVariableExpression variableExp, int index)
            throws ConditionException {
        if (ExpressionToolKit.isTripleConditonExp(root.expressionType())) {
            if (index == 1) {
                ((ITripleConditionExpression) root).setExpression1(variableExp);
            } else if (index == 2) {
                ((ITripleConditionExpression) root).setExpression2(variableExp);
            } else if (index == 3) {
                ((ITripleConditionExpression) root).setExpression3(variableExp);
            }
        } else if (ExpressionToolKit.isTripleCalculateExp(root.expressionType())) {

            if (index == 1) {
                ((ITripleCalculateExpression) root).setExpression1(variableExp);
            } else if (index == 2) {
                ((ITripleCalculateExpression) root).setExpression2(variableExp);
            } else if (index == 3) {
                ((ITripleCalculateExpression) root).setExpression3(variableExp);
            }
        }
    }

    /**
     * Index 1 sets the first operand and any other index sets the second, for binary condition,
     * logic and calculate nodes; any other node kind is left unchanged.
     */
    private void setBinaryOperand(IExpression root, IVariableExpression variableExp, int index)
            throws ConditionException {
        if (ExpressionToolKit.isBinaryTupleExp(root.expressionType())) {
            if (ExpressionToolKit.isBinaryConditionExp(root.expressionType())) {
                IBinaryConditionExpression exp = (IBinaryConditionExpression) root;

                if (index == 1) {
                    exp.setExpression1(variableExp);
                } else {
                    exp.setExpression2(variableExp);
                }
            } else if (ExpressionToolKit.isBinaryLogicExp(root.expressionType())) {
                IBinaryLogicExpression exp = (IBinaryLogicExpression) root;
                if (index == 1) {
                    exp.setExpression1(variableExp);
                } else {
                    exp.setExpression2(variableExp);
                }
            }
        } else if (ExpressionToolKit.isBinaryCalculateExp(root.expressionType())) {
            if (index == 1) {
                ((IBinaryCalculateExpression) root).setExpression1(variableExp);
            } else {
                ((IBinaryCalculateExpression) root).setExpression2(variableExp);
            }
        }

    }

    /**
     * Only single condition and single logic roots take the replacement; any other root is left
     * unchanged.
     */
    private void setSingleOperand(IExpression root, IVariableExpression atomExp) throws ConditionException {
        if (ExpressionToolKit.isSingleConditionExp(root.expressionType())) {
            ((ISingleConditionExpression) root).setExpression(atomExp);
        } else if (ExpressionToolKit.isSingleLogicExp(root.expressionType())) {
            ((ISingleLogicExpression) root).setExpression(atomExp);
        }
    }

    /**
     * Looks up the field named by the parameter's value, without stripping quotes, and casts the
     * result to JDSDataField. A new reference built by the factory takes that field's alias and
     * metadata. A missing field throws 5041.
     */
    private IReference createParameterReference(JParameter pm, ParameterMapping p, AttributeContainer attcontainer)
            throws DSException, ConditionException {
        String fieldID = pm.getDbValue().toString();

        JDSDataField field = (JDSDataField) attcontainer.getElementByAliasName(fieldID);

        if (field != null) {
            IReference ref = ExpressionFactoryCreator.getIExpressionFactory().createReference(field.getAliasName());

            copyAttributeToReference(field, ref);

            return ref;
        } else {
            throw new DSException(5041, new Object[]{"can not get JDSDataField in att container"});
        }
    }

    /**
     * Removes exactly one leading and one trailing double quote, and only when both are present;
     * for example, "abc" in quotes becomes abc, while text with only an opening quote stays
     * unchanged.
     */
    private String stripQuotes(String constant) {
        if (constant.startsWith("\"") && constant.endsWith("\"")) {
            constant = constant.substring(1, constant.length() - 1);
        }
        return constant;
    }

    /**
     * Copies type, length, case sensitivity, currency flag, nullability, precision and scale, so
     * later type checks read the field's declared type. att must not be null, since its getters
     * are called directly.
     */
    private void copyAttributeToReference(JAttribute att, IReference reference) throws DSException {
        try {
            reference.setDataType(att.getDataType());
            reference.setLength(att.getLength());
            reference.setCaseSensitive(att.isCaseSensitive());
            reference.setCurrency(att.isCurrency());
            reference.setNullable(att.isNullable());
            reference.setPrecision(att.getPrecision());
            reference.setScale(att.getScale());
        } catch (ConditionException e) {
            throw new DSException(5042, new Object[]{"Condition Exception"}, e);
        }
    }

    /**
     * A parameter is replaced into the root, a constant is typed VARCHAR and a reference gets its
     * field metadata. A formula or any other operand kind passes without change or error.
     */
    private void checkSingleConditionOperand(IExpression root, IExpression atomExp, AttributeContainer attcontainer)
            throws DSException, ConditionException {
        if (ExpressionToolKit.isParameter(atomExp.expressionType())) {
            resolveParameter(root, atomExp, attcontainer, 1, 1);
        } else if (ExpressionToolKit.isConstant(atomExp.expressionType())) {
            ((IConstant) atomExp).setDataType(Types.VARCHAR);
            prepareConstantValue((IConstant) atomExp);
        } else if (ExpressionToolKit.isReference(atomExp.expressionType())) {
            JAttribute att = attcontainer.getElementByAliasName(atomExp.getName());

            copyAttributeToReference(att, (IReference) atomExp);

        } else if (ExpressionToolKit.isFormula(atomExp.expressionType())) {
            // do nothing when unary exp is a field
        } else {
            // single exp can't contain other exp
        }
    }

    /**
     * Builds a constant named after the parameter, with quotes stripped, that holds the formatted
     * value. TINYINT, SMALLINT, INTEGER and BIGINT all widen to BIGINT, and FLOAT and DOUBLE
     * become DOUBLE. BIT, DECIMAL, VARCHAR, DATE, TIME and TIMESTAMP keep their type. Any other
     * type throws 5044.
     */
    private IConstant createConstantFromParameter(ParameterMapping p, int dataType) throws DSException,
            ConditionException {
        String parName = stripQuotes(p.getName());

        IConstant constant = new ConstantImpl(parName);

        try {
            // The value is assigned before the type is chosen, so an unsupported type still fails
            // with 5044 after the value has been set.
            constant.setValue(formatDbValue(p.getDbValue()));
            switch (dataType) {
                case Types.BIT: {
                    constant.setDataType(Types.BIT);
                }
                    break;
                case Types.TINYINT:
                case Types.BIGINT:
                case Types.INTEGER:
                case Types.SMALLINT: {
                    constant.setDataType(Types.BIGINT);
                }
                    break;
                case Types.DECIMAL: {
                    constant.setDataType(Types.DECIMAL);
                }
                    break;
                case Types.FLOAT:
                case Types.DOUBLE: {
                    constant.setDataType(Types.DOUBLE);
                }
                    break;
                case Types.VARCHAR: {
                    constant.setDataType(Types.VARCHAR);
                }
                    break;
                case Types.DATE: {
                    constant.setDataType(Types.DATE);
                }
                    break;
                case Types.TIME: {
                    constant.setDataType(Types.TIME);
                }
                    break;
                case Types.TIMESTAMP: {
                    constant.setDataType(Types.TIMESTAMP);
                }
                    break;
                default:
                    throw new DSException(5044,
                            new Object[]{"constant parameter data type error : " + dataType});
            }
        } catch (ConditionException e) {
            throw new DSException(5045, new Object[]{"Condition Exception"}, e);
        }

        return constant;
    }

    /**
     * Dates, times and timestamps are rendered with fixed patterns: yyyy-MM-dd, HH:mm:ss, and
     * yyyy-MM-dd HH:mm:ss.SSS with milliseconds. No zone is set on the formatter, so it uses the
     * JVM default time zone. Any other value uses its toString.
     */
    private String formatDbValue(DbValue dbValue) {
        String str = null;
        // The subclass cast is chosen from the reported SQL type, so a DATE value must be a
        // DbDate, and likewise for TIME and TIMESTAMP.
        if (dbValue.getSqlType() == Types.DATE) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            str = format.format(((DbDate) dbValue).getDate());
        } else if (dbValue.getSqlType() == Types.TIME) {
            SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
            str = format.format(((DbTime) dbValue).getTime());
        } else if (dbValue.getSqlType() == Types.TIMESTAMP) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            str = format.format(((DbTimestamp) dbValue).getTimestamp());
        } else {
            str = dbValue.toString();
        }

        return str;
    }

    /**
     * Reads the third operand of a triple tuple or calculate node and replaces a parameter there
     * with its resolved operand in slot 3. A root that is not triple throws 5046.
     */
    private IExpression getTripleExpression3(IExpression root, AttributeContainer attcontainer) throws DSException {
        IExpression e3 = null;

        if (ExpressionToolKit.isTripleExp(root.expressionType())) {
            if (ExpressionToolKit.isTupleExp(root.expressionType())) {
                e3 = ((ITripleTupleExpression) root).getExpression3();
            } else if (ExpressionToolKit.isCalculateExp(root.expressionType())) {
                e3 = ((ITripleCalculateExpression) root).getExpression3();
            }

            // The operand is dereferenced without a null check, unlike in getFirstOperand.
            if (ExpressionToolKit.isParameter(e3.expressionType())) {
                e3 = resolveParameter(root, e3, attcontainer, 3, 3);
            }

        } else {
            throw new DSException(5046, new Object[]{"exp type error, have not sub-exp"});
        }

        return e3;
    }

    /**
     * Handles binary and triple roots. A parameter in the second slot is resolved and installed at
     * position 2 of a binary node or position 3 of a triple node. Any other root throws 5047.
     */
    private IExpression getSecondOperand(IExpression root, AttributeContainer attContainer) throws DSException {
        IExpression e2 = null;

        if (ExpressionToolKit.isBinaryExp(root.expressionType())) {
            if (ExpressionToolKit.isTupleExp(root.expressionType())) {
                e2 = ((IBinaryTupleExpression) root).getExpression2();
            } else if (ExpressionToolKit.isCalculateExp(root.expressionType())) {
                e2 = ((IBinaryCalculateExpression) root).getExpression2();
            }

            if (ExpressionToolKit.isParameter(e2.expressionType())) {
                e2 = resolveParameter(root, e2, attContainer, 2, 2);
            }

        } else if (ExpressionToolKit.isTripleExp(root.expressionType())) {
            if (ExpressionToolKit.isTupleExp(root.expressionType())) {
                e2 = ((ITripleTupleExpression) root).getExpression2();
            } else if (ExpressionToolKit.isCalculateExp(root.expressionType())) {
                e2 = ((ITripleCalculateExpression) root).getExpression2();
            }

            if (ExpressionToolKit.isParameter(e2.expressionType())) {
                e2 = resolveParameter(root, e2, attContainer, 3, 2);
            }

        } else {
            throw new DSException(5047, new Object[]{"exp type error, have not sub-exp"});
        }

        return e2;
    }

    /**
     * Applies the same pattern to the first slot of single, binary and triple roots; set
     * expressions are recognized only for single roots. A null operand skips parameter resolution
     * and is returned as null, which check then passes through. Any other root throws 5048.
     */
    private IExpression getFirstOperand(IExpression root, AttributeContainer attContainer) throws DSException {
        IExpression e1 = null;

        if (ExpressionToolKit.isSingleExp(root.expressionType())) {
            if (ExpressionToolKit.isTupleExp(root.expressionType())) {
                e1 = ((ISingleTupleExpression) root).getExpression();
            } else if (ExpressionToolKit.isCalculateExp(root.expressionType())) {
                e1 = ((ISingleCalculateExpression) root).getExpression();
            } else if (ExpressionToolKit.isSetExp(root.expressionType())) {
                e1 = ((ISetExpression) root).getExpression();
            }

            if (e1 != null && ExpressionToolKit.isParameter(e1.expressionType())) {
                e1 = resolveParameter(root, e1, attContainer, 1, 1);
            }
        } else if (ExpressionToolKit.isBinaryExp(root.expressionType())) {
            if (ExpressionToolKit.isTupleExp(root.expressionType())) {
                e1 = ((IBinaryTupleExpression) root).getExpression1();
            } else if (ExpressionToolKit.isCalculateExp(root.expressionType())) {
                e1 = ((IBinaryCalculateExpression) root).getExpression1();
            }

            if (e1 != null && ExpressionToolKit.isParameter(e1.expressionType())) {
                e1 = resolveParameter(root, e1, attContainer, 2, 1);
            }

        } else if (ExpressionToolKit.isTripleExp(root.expressionType())) {
            if (ExpressionToolKit.isTupleExp(root.expressionType())) {
                e1 = ((ITripleTupleExpression) root).getExpression1();
            } else if (ExpressionToolKit.isCalculateExp(root.expressionType())) {
                e1 = ((ITripleCalculateExpression) root).getExpression1();
            }

            if (e1 != null && ExpressionToolKit.isParameter(e1.expressionType())) {
                e1 = resolveParameter(root, e1, attContainer, 3, 1);
            }

        } else {
            throw new DSException(5048, new Object[]{"exp type error, have not sub-exp"});
        }

        return e1;
    }
}
