/*
 * Static helpers for expression trees made of IExpression nodes, whose kind is held as bit flags
 * in expressionType() and tested by the mask predicates near the top. Most public operations are
 * recursive walks that branch on those predicates: set expressions wrap one child, single, binary
 * and triple nodes hold one to three operands, and variable nodes (references, parameters,
 * formulas, constants, lists) are the leaves. The walks collect names or constants, rewrite leaves
 * in place through their parent and a slot position, and check names and operand types against a
 * JetUDatabase or JetUUniverse catalog. They also deep-copy trees through the static factories and
 * render trees as text. Rewriting methods change the tree they are given and return that same
 * object.
 */
package jet.dataengine.api.expression;

import com.mirevo.api.datatypes.Types;
import com.mirevo.dataservice.api.expression.relational.IBinaryRelationExpression;
import com.mirevo.dataservice.api.expression.relational.IRelationExpression;
import com.mirevo.dataservice.api.expression.relational.ISingleRelationExpression;
import com.mirevo.dataservice.api.schema.relational.JAttribute;
import com.mirevo.dataservice.relational.datasource.Formula;
import com.mirevo.dataservice.relational.datasource.FormulaMapping;
import com.mirevo.dataservice.schema.relational.datasource.relational.RdbDataField;
import com.mirevo.dataservice.schema.relational.datasource.relational.RdbRelationModel;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import jet.connect.DbColDesc;
import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.info.ISortInformation;
import jet.dataengine.api.expression.info.ISortInformationCollector;
import jet.dataengine.api.expression.info.ITopNInformation;
import jet.dataengine.api.expression.set.ISetExpression;
import jet.dataengine.api.expression.set.ISortExpression;
import jet.dataengine.api.expression.set.ITopNExpression;
import jet.dataengine.api.expression.set.op.ISortOperator;
import jet.dataengine.api.expression.set.op.ITopNOperator;
import jet.dataengine.api.expression.tuple.IBinaryBooleanExpression;
import jet.dataengine.api.expression.tuple.IBinaryLogicExpression;
import jet.dataengine.api.expression.tuple.IBooleanExpression;
import jet.dataengine.api.expression.tuple.ISingleBooleanExpression;
import jet.dataengine.api.expression.tuple.ITripleTupleExpression;
import jet.dataengine.api.expression.tuple.ITupleExpression;
import jet.dataengine.api.expression.tuple.op.IBinaryConditionOperator;
import jet.dataengine.api.expression.variable.IConstant;
import jet.dataengine.api.expression.variable.IFormula;
import jet.dataengine.api.expression.variable.IParameter;
import jet.dataengine.api.expression.variable.IReference;
import jet.dataengine.api.expression.variable.IVariableExpression;
import jet.dataengine.api.expression.variable.IVariableList;
import jet.dataengine.api.query.ParameterValueList;
import jet.dataengine.util.DSLog;
import jet.dataengine.util.StringTools;
import jet.dataengine8.core.queryengine.sqltoolkit.ResourceContainer;
import jet.formula.ParamDesc;
import jet.universe.JetUCompColQueryField;
import jet.universe.JetUConnection;
import jet.universe.JetUDBTreeNode;
import jet.universe.JetUDatabase;
import jet.universe.JetUField;
import jet.universe.JetUFileQueryField;
import jet.universe.JetUFldQueryField;
import jet.universe.JetUFmlQueryField;
import jet.universe.JetUFormula;
import jet.universe.JetUHDSField;
import jet.universe.JetUParameter;
import jet.universe.JetUProcField;
import jet.universe.JetUProcParameter;
import jet.universe.JetUQueryField;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUResourceField;
import jet.universe.JetUUDSField;
import jet.universe.JetUUniverse;
import jet.universe.businesslogic.DataElementInfo;
import jet.universe.businesslogic.JBusinessLogic;

/**
 * The ExpressionToolKit class provides a set of convenience methods used by
 * expression object.
 */
public class ExpressionToolKit {
	/**
	 * Shared expression factory, set once by the static initializer and used by cloneExpression's
	 * copy helpers. The build and replace methods instead fetch a factory into a local variable of
	 * the same name, which shadows this field.
	 */
	private static IExpressionFactory expressionFactory;
	/**
	 * Shared operator factory, used when copies rebuild NOT, condition, logic, sort and TopN
	 * operators; set once in the static initializer.
	 */
	private static IOperatorFactory operatorFactory;

	/**
	 * Builds the sort and TopN information objects needed when copying the operators of set
	 * expressions.
	 */
	private static IOperatorInforFactory operatorInfoFactory;
	/** logger */
	private static final DSLog logger = DSLog
			.getDSLog(ExpressionToolKit.class.getName());

	static {
		// The three factories are fetched once, when the class loads. A ConditionException is
		// rethrown unchecked, so class initialization fails with ExceptionInInitializerError and
		// none of these helpers can be used afterwards.
		try {
			expressionFactory = ExpressionFactoryCreator.getIExpressionFactory();
			operatorFactory = ExpressionFactoryCreator.getIOperatorFactory();
			operatorInfoFactory = ExpressionFactoryCreator
					.getIOperatorInforFactory();
		} catch (ConditionException e) {
			throw new RuntimeException(e);
		}
	}

	/**
     * constructor
     */

	private ExpressionToolKit() {
	}

	/**
     * check expression type
     * @param exp int, expression type
     * @return boolean, return true if the specified expression type is
     *         variable expression type
     */

	public static boolean isVariableExp(int exp) {
		// Each predicate checks that every bit of its mask is set, so one type value can match
		// several predicates. For example 0x8003 passes isVariableExp, isReference (mask 0x8001)
		// and isConstant (mask 0x8002) alike.
		return (exp & 0x8000) == 0x8000;
	}

	/**
     * check expression type
     * @param exp int, expression type
     * @return boolean, return true if the specified expression type is tuple
     *         expression type
     */
	public static boolean isTupleExp(int exp) {
		return (exp & 0x1000) == 0x1000;
	}

	/**
     * check expression type
     * @param exp int, expression type
     * @return boolean, return true if the specified expression type is
     *         calculate expression type
     */
	public static boolean isCalculateExp(int exp) {
		return (exp & 0x4000) == 0x4000;
	}

	/**
     * check expression type
     * @param exp int, expression type
     * @return boolean, return true if the specified expression type is set
     *         expression type
     */
	public static boolean isSetExp(int exp) {
		return (exp & 0x2000) == 0x2000;
	}

	/**
     * check expression type
     * @param exp int, expression type
     * @return boolean, return true if the specified expression type is relation
     *         expression type
     */
	public static boolean isRelationExp(int exp) {
		// The relation bit 0x10000 is combined below with the variable, single and binary bits to
		// form the relation model and relation shape masks.
		return (exp & 0x10000) == 0x10000;
	}

	/**
     * check expression type
     * @param exp int, expression type
     * @return boolean, return true if the specified expression type is singular expression type
     */
	public static boolean isSingleExp(int exp) {
		return (exp & 0x20000) == 0x20000;
	}

	/**
     * check expression type
     * @param exp int, expression type
     * @return boolean, true if the specified expression type is binary
     *         expression type
     */
	public static boolean isBinaryExp(int exp) {
		return (exp & 0x40000) == 0x40000;
	}

	/**
     * check expression type
     * @param exp int, expression type
     * @return boolean, return true if the specified expression type is triplet
     *         expression type
     */
	public static boolean isTripleExp(int exp) {
		return (exp & 0x80000) == 0x80000;
	}

	/**
     * check expression type
     * @param exp int, expression type
     * @return boolean, return true if the specified expression type is
     *         reference expression type
     */
	public static boolean isReference(int exp) {
		return (exp & 0x8001) == 0x8001;
	}

	/**
     * check expression type
     * @param exp int, expression type
     * @return boolean, return true if the specified expression type is constant
     *         expression type
     */
	public static boolean isConstant(int exp) {
		return (exp & 0x8002) == 0x8002;
	}

	/**
     * check expression type
     * @param exp int, expression type
     * @return boolean, return true if the specified expression type is formula
     *         expression type
     */
	public static boolean isFormula(int exp) {
		return (exp & 0x8004) == 0x8004;
	}

	/**
     * check expression type
     * @param exp int, expression type
     * @return boolean, return true if the specified expression type is parameter
     *         expression type
     */
	public static boolean isParameter(int exp) {
		return (exp & 0x8008) == 0x8008;
	}

	/**
     * check expression type
     * @param exp int, expression type
     * @return boolean, return true if the specified expression type is variable
     *         list expression type
     */
	public static boolean isVariableList(int exp) {
		return (exp & 0x8010) == 0x8010;

	}

	/**
     * check expression type
     * @param exp int, expression type
     * @return boolean, return true if the specified expression type is relation
     *         model expression type
     */
	public static boolean isRelationModelExp(int exp) {
		// Mask 0x38000 needs the variable bit 0x8000, the relation bit 0x10000 and the single bit
		// 0x20000. So every type passing this test also passes isVariableExp, isRelationExp,
		// isSingleExp and isSingleRelationExp.
		return (exp & 0x38000) == 0x38000;
	}

	/**
     * check expression type
     * @param exp int, expression type
     * @return boolean, return true if the specified expression type is rdb
     *         relation model expression type
     */
	public static boolean isRDBRelationModelExp(int exp) {
		// Adds bit 0x20 to the relation model mask, and isXMLRelationModelExp adds 0x40 instead. A
		// type such as 0x38020 passes both this test and isRelationModelExp.
		return (exp & 0x38020) == 0x38020;
	}

	/**
     * check expression type
     * @param exp int, expression type
     * @return boolean, return true if the specified expression type is xml
     *         relation model expression type
     */
	public static boolean isXMLRelationModelExp(int exp) {
		return (exp & 0x38040) == 0x38040;

	}

	/**
     * check expression type
     * @param exp int, expression type
     * @return boolean, return true if the specified expression type is singular relation expression type
     */
	public static boolean isSingleRelationExp(int exp) {
		// The mask is the relation bit plus the single bit. isBinaryRelationExp below pairs the
		// relation bit with the binary bit 0x40000 instead.
		return (exp & 0x30000) == 0x30000;
	}

	/**
     * check expression type
     * @param exp int, expression type
     * @return boolean, return true if the specified expression type is binary
     *         relation expression type
     */
	public static boolean isBinaryRelationExp(int exp) {
		return (exp & 0x50000) == 0x50000;
	}

	/**
     * check expression type
     * @param exp int, expression type
     * @return boolean, true if the specified expression type is boolean
     *         represent expression type
     */
	public static boolean isBooleanExp(int exp) {
		// Mask 0x101000 contains the tuple bit 0x1000, so every boolean type is also a tuple type.
		// The logic mask (0x101001) and the condition mask (0x101002) each add one low bit to it.
		return (exp & 0x101000) == 0x101000;
	}

	/**
     * check expression type
     * @param exp int, expression type
     * @return boolean, true if the specified expression type is logical
     *         expression type
     */
	public static boolean isLogicExp(int exp) {
		return (exp & 0x101001) == 0x101001;
	}

	/**
     * check expression type
     * @param exp int, expression type
     * @return boolean, return true if the specified expression type is
     *         condition expression type
     */
	public static boolean isConditionExp(int exp) {
		return (exp & 0x101002) == 0x101002;
	}

	/**
     * check expression type
     * @param exp int, expression type
     * @return boolean, true if the specified expression type is singular
     *         condition expression type
     */
	public static boolean isSingleConditionExp(int exp) {
		// The composite checks AND two mask tests. For example, a type with both 0x20000 and
		// 0x101002 set counts as a single condition expression.
		return isSingleExp(exp) && isConditionExp(exp);
	}

	/**
     * check expression type
     * @param exp int, expression type
     * @return boolean, true if the specified expression type is binary
     *         condition expression type
     */
	public static boolean isBinaryConditionExp(int exp) {
		return isBinaryExp(exp) && isConditionExp(exp);
	}

	/**
     * check expression type
     * @param exp int, expression type
     * @return boolean, true if the specified expression type is triple
     *         condition expression type
     */
	public static boolean isTripleConditonExp(int exp) {
		return isTripleExp(exp) && isConditionExp(exp);
	}

	/**
     * check expression type
     * @param exp int, expression type
     * @return boolean, return true if the specified expression type is
     *         singular logical expression type
     */
	public static boolean isSingleLogicExp(int exp) {
		return isSingleExp(exp) && isLogicExp(exp);
	}

	/**
     * check expression type
     * @param exp int, expression type
     * @return boolean, return true if the specified expression type is binary
     *         logical expression type
     */
	public static boolean isBinaryLogicExp(int exp) {
		return isBinaryExp(exp) && isLogicExp(exp);
	}

	/**
     * check expression type
     * @param exp int, expression type
     * @return boolean, return true if the specified expression type is
     *         singular tuple expression type
     */
	public static boolean isSingleTupleExp(int exp) {
		return isSingleExp(exp) && isTupleExp(exp);
	}

	/**
     * check expression type
     * @param exp int, expression type
     * @return boolean, return true if the specified expression type is
     *         singular boolean represent expression type
     */
	public static boolean isSingleBooleanExp(int exp) {
		return isSingleExp(exp) && isBooleanExp(exp);
	}

	/**
     * check expression type
     * @param exp int, expression type
     * @return boolean, return true if the specified expression type is binary
     *         tuple expression type
     */
	public static boolean isBinaryTupleExp(int exp) {
		return isBinaryExp(exp) && isTupleExp(exp);
	}

	/**
     * check expression type
     * @param exp int, expression type
     * @return boolean, return true if the specified expression type is binary
     *         boolean represent expression type
     */
	public static boolean isBinaryBooleanExp(int exp) {
		return isBinaryExp(exp) && isBooleanExp(exp);
	}

	/**
     * check expression type
     * @param exp int, expression type
     * @return boolean, return true if the specified expression type is triple
     *         tuple expression type
     */

	public static boolean isTripleTupleExp(int exp) {
		return isTripleExp(exp) && isTupleExp(exp);
	}

	/**
     * check expression type
     * @param exp int, expression type
     * @return boolean, return true if the specified expression type is triple
     *         boolean represent expression type
     */
	public static boolean isTripleBooleanExp(int exp) {
		return isTripleExp(exp) && isBooleanExp(exp);
	}

	/**
     * check expression type
     * @param exp int, expression type
     * @return boolean, return true if the specified expression type is sort
     *         expression type
     */
	public static boolean isSortExp(int exp) {
		// The sort mask (0x22001) and the TopN mask (0x22002) both include the set bit 0x2000 and
		// the single bit 0x20000, and differ only in the lowest bits.
		return (exp & 0x22001) == 0x22001;
	}

	/**
     * check expression type
     * @param exp int, expression type
     * @return boolean, return true if the specified expression type is
     *         TopN expression type
     */
	public static boolean isTopNExp(int exp) {
		return (exp & 0x22002) == 0x22002;
	}

	/**
     * check expression type
     * @param exp int, expression type
     * @return boolean, return true if the specified expression type is singular
     *         calculate expression type
     */
	public static boolean isSingleCalculateExp(int exp) {
		return isSingleExp(exp) && isCalculateExp(exp);
	}

	/**
     * check expression type
     * @param exp int, expression type
     * @return boolean, return true if the specified expression type is binary
     *         calculate expression type
     */
	public static boolean isBinaryCalculateExp(int exp) {
		return isBinaryExp(exp) && isCalculateExp(exp);
	}

	/**
     * check expression type
     * @param exp int, expression type
     * @return boolean, return true if the specified expression type is triple
     *         caculate expression type
     */
	public static boolean isTripleCalculateExp(int exp) {
		return isTripleExp(exp) && isCalculateExp(exp);
	}

	/**
     * Check the binary boolean expression for like or not like.
     * @param binaryExp IBinaryBooleanExpression
     * @return boolean, return true if the specified expression is like or not
     *         like expression type
     */
	public static boolean isLikeOrNotLikeExp(IBinaryBooleanExpression binaryExp) {
		// Reads the operator type from the expression's operator, so binaryExp and its operator
		// must be non-null.
		int type = binaryExp.getOperator().operatorType();
		return type == OperatorTypes.LIKE || type == OperatorTypes.NOT_LIKE;
	}

	/**
     * get dependent reference Names
     * @param exp IExpression
     * @return String[]
     * @throws DSException
     */

	public static String[] getDependentRefNames(IExpression exp)
			throws DSException {
		// Collects reference names depth-first, left operand before right, keeping duplicates. It
		// returns null rather than an empty array when nothing is found or when the node is of a
		// kind not handled here.
		List refs = new ArrayList();
		// A reference is a leaf, so its name is returned alone. A failure to read the name becomes
		// DSException 8000.
		if (isReference(exp.expressionType())) {
			String name = null;
			try {
			    name = new String(exp.getName());
			     return new String[] { name};
			} catch (ConditionException e) {
				throw new DSException(8000,
						new Object[] { "can't get reference name" });
			}

		}
		if (isSingleExp(exp.expressionType())) {
			// A single node hands back its child's result directly, which may be null.
			return getDependentRefNames(((ISingle) exp).getExpression());
		}
		if (isBinaryExp(exp.expressionType())) {
			// addAll skips a null child result, so a binary node with one side free of references
			// still returns the other side's names. For example, a==b yields [a, b] and a==5
			// yields [a].
			addAll(
					getDependentRefNames(((IBinary) exp).getExpression1()),
					refs);
			addAll(
					getDependentRefNames(((IBinary) exp).getExpression2()),
					refs);

			// An empty list is reported as null, the same as the fallback for nodes of other
			// kinds.
			return refs.size() < 1 ? null : toArray(refs);
		}
		if (isTripleExp(exp.expressionType())) {
			addAll(
					getDependentRefNames(((ITriple) exp).getExpression1()),
					refs);
			addAll(
					getDependentRefNames(((ITriple) exp).getExpression2()),
					refs);
			addAll(
					getDependentRefNames(((ITriple) exp).getExpression3()),
					refs);

			return refs.size() < 1 ? null : toArray(refs);
		}
		return null;
	}

	/**
	 * Copies the list items into a String array in list order. Every item must be a String or the
	 * cast fails.
	 */
	private static String[] toArray(List refs) {
		String[] rt = new String[refs.size()];
		for (int i = 0; i < refs.size(); i++) {
			rt[i] = (String) refs.get(i);
		}
		return rt;
	}

	/**
	 * Appends each name in order. A null array, which is how the getDependent methods report no
	 * names, adds nothing.
	 */
	private static void addAll(String[] refNames2, List refs) {
		if (refNames2 != null) {
			for (int i = 0; i < refNames2.length; i++) {
				refs.add(refNames2[i]);
			}
		}
	}

	/**
     * get dependent parameter names
     * @param exp IExpression
     * @return String[]
     * @throws DSException
     */
	public static String[] getDependentParNames(IExpression exp)
			throws DSException {
		// Same walk as getDependentRefNames, but it matches parameter nodes. A name read failure
		// becomes DSException 8001, and finding no parameters is reported as null.
		List pars = new ArrayList();
		if (isParameter(exp.expressionType())) {
			String name = null;
			try {
			    name= new String(exp.getName());
			     return new String[] { name};
			} catch (ConditionException e) {
				throw new DSException(8001,
						new Object[] { "can't get reference name" });
			}

		}
		if (isSingleExp(exp.expressionType())) {
			return getDependentParNames(((ISingle) exp).getExpression());
		}
		if (isBinaryExp(exp.expressionType())) {
			addAll(
					getDependentParNames(((IBinary) exp).getExpression1()),
					pars);
			addAll(
					getDependentParNames(((IBinary) exp).getExpression2()),
					pars);

			return pars.size() < 1 ? null : toArray(pars);
		}
		if (isTripleExp(exp.expressionType())) {
			addAll(
					getDependentParNames(((ITriple) exp).getExpression1()),
					pars);
			addAll(
					getDependentParNames(((ITriple) exp).getExpression2()),
					pars);
			addAll(
					getDependentParNames(((ITriple) exp).getExpression3()),
					pars);

			return pars.size() < 1 ? null : toArray(pars);
		}
		return null;
	}

	/**
     * get dependent formula names
     * @param exp IExpression
     * @return String[]
     * @throws DSException
     */

	public static String[] getDependentForNames(IExpression exp)
			throws DSException {
		// The formula version of the same walk. Unlike the reference and parameter versions, it
		// never returns null: when no formula is found it returns an empty array at every level. A
		// name read failure becomes DSException 8002.
		List forms = new ArrayList();
		if (isFormula(exp.expressionType())) {
			String name = null;
			try {
			    name= new String(exp.getName());

			     return new String[] { name};
			} catch (ConditionException e) {
				throw new DSException(8002,
						new Object[] { "can't get reference name" });
			}

		}
		if (isSingleExp(exp.expressionType())) {
			return getDependentForNames(((ISingle) exp).getExpression());
		}
		if (isBinaryExp(exp.expressionType())) {
			addAll(
					getDependentForNames(((IBinary) exp).getExpression1()),
					forms);
			addAll(
					getDependentForNames(((IBinary) exp).getExpression2()),
					forms);

			return forms.size() < 1 ? new String[] {} : toArray(forms);
		}
		if (isTripleExp(exp.expressionType())) {
			addAll(
					getDependentForNames(((ITriple) exp).getExpression1()),
					forms);
			addAll(
					getDependentForNames(((ITriple) exp).getExpression2()),
					forms);
			addAll(
					getDependentForNames(((ITriple) exp).getExpression3()),
					forms);

			return forms.size() < 1 ? new String[] {} : toArray(forms);
		}
		return new String[] {};
	}

	/**
     * build and expression
     * @param expression0 IExpression
     * @param expression1 IExpression
     * @return IBinaryLogicExpression
     * @throws ConditionException
     */
	public static IBinaryLogicExpression buildAndExpression(IExpression expression0,
			IExpression expression1) throws ConditionException {
		// These null checks act only when assertions are enabled. With assertions off, a null
		// operand fails at its first expressionType() call below.
		if (expression0 == null) {
			assert false : "first exp was null";
		}
		if (expression1 == null) {
			assert false : "second exp was null";
		}

		// Each operand must be a boolean (tuple) expression or a variable leaf. Any other kind
		// raises ConditionException 8210 or 8211 before any factory work.
		if (!isBooleanExp(expression0.expressionType()) && !isVariableExp(expression0.expressionType())) {
			throw new ConditionException(8210
					, new Object[] { "exp0 must be boolean or variable exp" });
		}

		if (!isBooleanExp(expression1.expressionType()) && !isVariableExp(expression1.expressionType())) {
			throw new ConditionException(8211
					, new Object[] { "exp1 must be boolean or variable exp" });
		}

		// isBooleanOperand then rejects variable operands that cannot stand for a boolean, such as
		// a constant flagged null, or a list holding one.
		if (!isBooleanOperand(expression0)) {
			throw new ConditionException(8212
					, new Object[] { "exp0 data type must be boolean" });
		}

		if (!isBooleanOperand(expression1)) {
			throw new ConditionException(8213
					, new Object[] { "exp1 data type must be boolean" });
		}

		// Fresh factory references are fetched here into locals that shadow the static fields of
		// the same names.
		IExpressionFactory expressionFactory = ExpressionFactoryCreator
				.getIExpressionFactory();
		IOperatorFactory operatorFactory = ExpressionFactoryCreator
				.getIOperatorFactory();

		// The four branches choose the createBinaryLogicExp overload from the operand kinds, and
		// all of them pass the same operator code. The final return covers the
		// variable-then-boolean pair, the only combination left once the checks above have passed.
		if (isBooleanExp(expression0.expressionType())
				&& isBooleanExp(expression1.expressionType())) {

			return expressionFactory.createBinaryLogicExp(operatorFactory
					.createBinaryLogicOp(558891010),
					(IBooleanExpression) expression0, (IBooleanExpression) expression1);
		}
		if (isVariableExp(expression0.expressionType())
				&& isVariableExp(expression1.expressionType())) {

			return expressionFactory.createBinaryLogicExp(operatorFactory
					.createBinaryLogicOp(558891010),
					(IVariableExpression) expression0, (IVariableExpression) expression1);
		}
		if (isBooleanExp(expression0.expressionType())
				&& isVariableExp(expression1.expressionType())) {

			return expressionFactory.createBinaryLogicExp(operatorFactory
					.createBinaryLogicOp(558891010),
					(IBooleanExpression) expression0, (IVariableExpression) expression1);
		}

		return expressionFactory.createBinaryLogicExp(operatorFactory
				.createBinaryLogicOp(558891010),
				(IVariableExpression) expression0, (IBooleanExpression) expression1);
	}

	/**
	 * Boolean expressions pass outright. Among variables, a constant flagged null is rejected, and
	 * a list is rejected if any of its items fails this test recursively. A constant valued "true"
	 * or "false" in any case returns at once. References, parameters and formulas reach the final
	 * accept with no data type check.
	 */
	private static boolean isBooleanOperand(IExpression operand) throws ConditionException {
		if (isBooleanExp(operand.expressionType())) {
			return true;
		}
		else if (isVariableExp(operand.expressionType())) {
			if (isConstant(operand.expressionType())) {
				IConstant constant = (IConstant) operand;
				if (constant.isNull())
					return false;
				if (constant.getValue().equalsIgnoreCase("true")
					|| constant.getValue().equalsIgnoreCase("false")) {
					return true;
				}
			}
			else if (isVariableList(operand.expressionType())) {
				IVariableList varList = (IVariableList) operand;
				for (int i = 0; i < varList.size(); i++) {
					if (!isBooleanOperand(varList.getVariableExp(i)))
						return false;
				}
				return true;
			}
			return true;
		}
		// A node that is neither boolean nor variable can never be a logic operand.
		return false;
	}

	/**
     * build or expression
     * @param expression0 IExpression
     * @param expression1 IExpression
     * @return IExpression
     * @throws ConditionException
     */
	public static IExpression buildOrExpression(IExpression expression0,
			IExpression expression1) throws ConditionException {
		// Same validation and overload choice as buildAndExpression, but with error codes 8214 to
		// 8217 and a different operator code passed to createBinaryLogicOp.
		if (expression0 == null) {
			assert false : "first exp was null";
		}
		if (expression1 == null) {
			assert false : "second exp was null";
		}

		if (!isBooleanExp(expression0.expressionType()) && !isVariableExp(expression0.expressionType())) {
			throw new ConditionException(8214
					, new Object[] { "exp0 must be boolean or variable exp" });
		}

		if (!isBooleanExp(expression1.expressionType()) && !isVariableExp(expression1.expressionType())) {
			throw new ConditionException(8215
					, new Object[] { "exp1 must be boolean or variable exp" });
		}

		if (!isBooleanOperand(expression0)) {
			throw new ConditionException(8216
					, new Object[] { "exp0 data type must be boolean" });
		}

		if (!isBooleanOperand(expression1)) {
			throw new ConditionException(8217
					, new Object[] { "exp1 data type must be boolean" });
		}

		IExpressionFactory expressionFactory = ExpressionFactoryCreator
				.getIExpressionFactory();
		IOperatorFactory operatorFactory = ExpressionFactoryCreator
				.getIOperatorFactory();

		if (isBooleanExp(expression0.expressionType())
				&& isBooleanExp(expression1.expressionType())) {
			return expressionFactory.createBinaryLogicExp(operatorFactory
					.createBinaryLogicOp(558891012),
					(IBooleanExpression) expression0, (IBooleanExpression) expression1);
		}
		if (isVariableExp(expression0.expressionType())
				&& isVariableExp(expression1.expressionType())) {
			return expressionFactory.createBinaryLogicExp(operatorFactory
					.createBinaryLogicOp(558891012),
					(IVariableExpression) expression0, (IVariableExpression) expression1);
		}
		if (isBooleanExp(expression0.expressionType())
				&& isVariableExp(expression1.expressionType())) {
			return expressionFactory.createBinaryLogicExp(operatorFactory
					.createBinaryLogicOp(558891012),
					(IBooleanExpression) expression0, (IVariableExpression) expression1);
		}

		return expressionFactory.createBinaryLogicExp(operatorFactory
				.createBinaryLogicOp(558891012),
				(IVariableExpression) expression0, (IBooleanExpression) expression1);
	}

	/**
     * build not expression
     * @param expression0 IExpression
     * @return IExpression
     * @throws ConditionException
     */
	public static IExpression buildNotExpression(IExpression expression0)
			throws ConditionException {
		// The one-operand counterpart of the builders above. It validates with codes 8218 and
		// 8219, then wraps the operand with createNotOp using either the boolean or the variable
		// overload.
		if (expression0 == null) {
			assert false : "first exp was null";
		}

		if (!isBooleanExp(expression0.expressionType()) && !isVariableExp(expression0.expressionType())) {
			throw new ConditionException(8218
					, new Object[] { "exp0 must be boolean or variable exp" });
		}

		if (!isBooleanOperand(expression0)) {
			throw new ConditionException(8219
					, new Object[] { "exp0 data type must be boolean" });
		}

		IExpressionFactory expressionFactory = ExpressionFactoryCreator
				.getIExpressionFactory();
		IOperatorFactory operatorFactory = ExpressionFactoryCreator
				.getIOperatorFactory();

		if (isBooleanExp(expression0.expressionType())) {
			return expressionFactory.createSingleLogicExp(operatorFactory
					.createNotOp(), (IBooleanExpression) expression0);
		} else {

			return expressionFactory.createSingleLogicExp(operatorFactory
					.createNotOp(), (IVariableExpression) expression0);
		}

	}

	/**
     * check if exp contain tuple expression
     * @param exp IExpression
     * @return boolean
     */
	public static boolean containedTupleExp(IExpression exp) {
		// Follows the chain of set expressions through getExpression() and reports whether it ends
		// in a tuple expression. For example, Sort(TopN(filter)) returns true, and a bare Sort
		// with no child returns false.
		if (exp == null) {
			return false;
		}

		if (isTupleExp(exp.expressionType())) {
			return true;
		} else if (isSetExp(exp.expressionType())) {
			if (((ISetExpression) exp).getExpression() == null) {
				return false;
			} else {
				return containedTupleExp(((ISetExpression) exp).getExpression());
			}
		}

		return false;
	}

	/**
     * check if exp contain set expression
     * @param exp IExpression
     * @return boolean
     */

	public static boolean containedSetExp(IExpression exp) {
		// Only the top node is tested; unlike the other contained checks, this one does not
		// descend.
		if (exp == null) {
			return false;
		}

		if (isSetExp(exp.expressionType())) {
			return true;
		}

		return false;
	}

	/**
     * check if exp contain sort expression
     * @param exp IExpression
     * @return boolean
     */

	public static boolean containedSortExp(IExpression exp) {
		// Descends the set chain like containedTupleExp and returns true at the first sort node at
		// any depth. It stops with false at a missing child or at a node that is not a set
		// expression.
		if (exp == null) {
			return false;
		}

		if (isSortExp(exp.expressionType())) {
			return true;
		} else if (isSetExp(exp.expressionType())) {
			if (((ISetExpression) exp).getExpression() == null) {
				return false;
			} else
				return containedSortExp(((ISetExpression) exp).getExpression());
		}

		return false;
	}

	/**
     * check if exp contain topN expresssion
     * @param exp IExpression
     * @return boolean
     */

	public static boolean containedTopNExp(IExpression exp) {
		// Same descent as containedSortExp, but it looks for a TopN node anywhere along the set
		// chain.
		if (exp == null) {
			return false;
		}

		if (isTopNExp(exp.expressionType())) {
			return true;
		} else if (isSetExp(exp.expressionType())) {
			if (((ISetExpression) exp).getExpression() == null) {
				return false;
			} else
				return containedTopNExp(((ISetExpression) exp).getExpression());
		}

		return false;
	}

	/**
     * remove tuple expression
     * @param exp IExpression
     * @return IExpression
     * @throws DSException
     */

	public static IExpression removeTupleExp(IExpression exp) throws DSException {
		// Walks down to the deepest set expression in the chain and detaches its tuple child in
		// place, then returns the same root. For example, with TopN(Sort(filter)), lastSetExp ends
		// at Sort, Sort's child is set to null, and TopN(Sort) remains.
		IExpression iExpression = exp;
		IExpression lastSetExp = exp;
		IExpression subExp = null;
		IExpression result = exp;

		// A null input is returned as null without any check or error.
		if (exp == null) {
			return null;
		}

		// When the root is not a set expression, subExp stays null and the check below throws
		// DSException 8220.
		if (isSetExp(lastSetExp.expressionType())) {
			subExp = ((ISetExpression) lastSetExp).getExpression();
		}

		// lastSetExp trails subExp by one level, so when the loop stops it is the parent of the
		// first child that is not a set expression.
		while (subExp != null && isSetExp(subExp.expressionType())) {
			lastSetExp = subExp;
			subExp = ((ISetExpression) subExp).getExpression();
		}

		try {
			// Only a tuple child is removed. A missing child or a child of another kind raises
			// DSException 8220, and a failure inside setExpression becomes 8221.
			if (subExp != null && isTupleExp(subExp.expressionType())) {
				((ISetExpression) lastSetExp).setExpression(null);
			} else {

				throw new DSException(8220
						, new Object[] { "expression replace error : "
						+ iExpression });
			}
		} catch (ConditionException e) {
			throw new DSException(8221
					, new Object[] { "setting expression error" }, e);
		}
		return result;
	}

	/**
     * check if exp has sub-expression
     * @param exp IExpression
     * @return boolean true if contains sub expression
     */
	public static boolean hasSubExpression(IExpression exp) {
		// exp is cast to ISetExpression before it is used, so the argument must be a set
		// expression. The result is true when that set expression has a child.
		ISetExpression setExp = (ISetExpression) exp;
		if (exp != null && setExp.getExpression() != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
     * get boolean expression
     * @param exp IExpression
     * @return ITupleExpression
     */
	public static ITupleExpression getFilterExp(IExpression exp) {
		// Returns the tuple expression at the bottom of a set chain, or the input itself when it
		// is already a tuple. It returns null when the chain ends empty or in a node of another
		// kind.
		if (exp == null) {
			return null;
		}

		if (isTupleExp(exp.expressionType())) {
			return (ITupleExpression) exp;
		} else if (isSetExp(exp.expressionType())) {
			return getFilterExp(((ISetExpression) exp).getExpression());
		}

		return null;

	}

	/**
     * get dependent relation model expression names
     * @param relExp IRelationExpression
     * @return String[]
     * @throws DSException
     */

	public static String[] getDependentRelationModelExpressionNames(
			IRelationExpression relExp) throws DSException {
		// A null input yields an empty array, so binary nodes can concatenate the results of both
		// branches without null checks.
		if (relExp == null) {
			return new String[0];
		}

		// A relation model node is a leaf carrying its name. A failure to read that name becomes
		// DSException 8500.
		if (isRelationModelExp(relExp.expressionType())) {
			String name = null;
			try {
				name = relExp.getName();
			} catch (ConditionException e) {
				throw new DSException(8500, new String[] { e
						.getMessage() }, e);
			}
			return new String[] { name };
		} else if (isSingleRelationExp(relExp.expressionType())) {
			return getDependentRelationModelExpressionNames(
					((ISingleRelationExpression) relExp).getExpression());
		} else {

			// Any node that is neither a model nor a single relation is treated as binary. Names
			// from the left branch come before those from the right; for example binary(A,
			// binary(B, C)) gives [A, B, C].
			String names1[] = getDependentRelationModelExpressionNames(
					((IBinaryRelationExpression) relExp).getExpression1());
			String names2[] = getDependentRelationModelExpressionNames(
					((IBinaryRelationExpression) relExp).getExpression2());

			String rt[] = new String[names1.length + names2.length];
			int index = 0;
			for (int i = 0; i < names1.length; i++) {
				rt[index++] = names1[i];
			}
			for (int i = 0; i < names2.length; i++) {
				rt[index++] = names2[i];
			}

			return rt;
		}
	}

	/**
	 * apply TimeZone to all time type constants
	 * @param exp
	 * @param timeZone
	 * @throws DSException
	 */
	public static void applyAllConstantTimeZone(IExpression exp, TimeZone timeZone)
			throws DSException {
		// getAllConstants returns null when the tree has no constants, hence the guard. Only
		// constants whose data type Types.isTimeType accepts are reparsed, and they are changed in
		// place.
		IConstant[] constants = getAllConstants(exp);
		if (constants != null && constants.length > 0) {
			for (int i = 0; i < constants.length; i++) {
				if (Types.isTimeType(constants[i].getDataType()))
					applyTimeZone(timeZone, constants[i]);
			}

		}
	}

	/**
	 * Parses the constant's text and stores the resulting Date as its object value. Constants
	 * flagged null are left untouched, and data types other than TIMESTAMP, TIME and DATE return
	 * with no change.
	 */
	private static void applyTimeZone(TimeZone timeZone, IConstant constant)
			throws DSException {
		Date date = null;
		if (constant.isNull())
			return;
		try {
			// Timestamps are parsed in the given time zone, first with milliseconds and then
			// without. A value that matches neither pattern raises IllegalArgumentException, not
			// DSException.
			if (constant.getDataType() == Types.TIMESTAMP) {
				SimpleDateFormat format = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss.SSS");
				format.setTimeZone(timeZone);
				try {
					date = format.parse(constant.getValue());
				} catch (ParseException e) {
					format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					format.setTimeZone(timeZone);
					try {
						date = format.parse(constant.getValue());
					} catch (ParseException e1) {
						throw new IllegalArgumentException(
								"constant value illigal for parsing: "
										+ constant.getValue());
					}
				}
			} else if (constant.getDataType() == Types.TIME) {
				// Time values try the millisecond pattern and then the plain one. timeZone is not
				// set on these formats, so SimpleDateFormat parses them in the JVM default zone.
				SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss.SSS");
				try {
					date = format.parse(constant.getValue());
				} catch (ParseException e) {
					format = new SimpleDateFormat("HH:mm:ss");
					try {
						date = format.parse(constant.getValue());
					} catch (ParseException e1) {
						throw new IllegalArgumentException(
								"constant value illigal for parsing: "
										+ constant.getValue());
					}
				}
			} else if (constant.getDataType() == Types.DATE) {
				// Date values are tried first with a trailing zone designator, then as a bare date
				// by re-patterning the same formatter. No explicit zone is set in this branch
				// either.
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd z");
				try {
					date = format.parse(constant.getValue());
				} catch (ParseException e) {
					format.applyPattern("yyyy-MM-dd");
					try {
						date = format.parse(constant.getValue());
					} catch (ParseException e1) {
						throw new IllegalArgumentException(
								"constant value illigal for parsing: "
										+ constant.getValue());
					}
				}
			} else
				return;
			// Reached only when one of the three branches produced a Date. A ConditionException
			// from setObjectValue becomes DSException 8501.
			constant.setObjectValue(date);
		} catch (ConditionException e) {
			throw new DSException(8501, new String[] { e
					.getMessage() }, e);
		}

	}

	/**
     * Get all constants
     * @param exp IExpression
     * @return IConstant[]
     * @throws DSException
     */
	public static IConstant[] getAllConstants(IExpression exp) throws DSException {
		// Gathers constants depth-first, left to right. It returns null rather than an empty array
		// when nothing is found, so callers must check for null before using the result.
		if (isConstant(exp.expressionType())) {
			return new IConstant[] { (IConstant) exp };
		} else if (isVariableList(exp.expressionType())) {
			IVariableList varList = (IVariableList) exp;
			// For a list, only its direct constant items are taken; nested lists are not searched.
			return collectConstants(varList);
		} else if (isSingleExp(exp.expressionType())) {
			return getAllConstants(((ISingle) exp).getExpression());
		} else if (isBinaryExp(exp.expressionType())) {
			IConstant[] list1 = getAllConstants(((IBinary) exp).getExpression1());
			IConstant[] list2 = getAllConstants(((IBinary) exp).getExpression2());
			return concatConstants(list1, list2, null);
		} else if (isTripleExp(exp.expressionType())) {
			IConstant[] list1 = getAllConstants(((ITriple) exp).getExpression1());
			IConstant[] list2 = getAllConstants(((ITriple) exp).getExpression2());
			IConstant[] list3 = getAllConstants(((ITriple) exp).getExpression3());
			return concatConstants(list1, list2, list3);
		}

		return null;
	}

	private static IConstant[] collectConstants(IVariableList varList)
			throws DSException {
		// Errors while reading list items become DSException 8502. A list with no constants is
		// reported as null.
		List list = new ArrayList();
		try {
			for (int i = 0; i < varList.size(); i++) {
				if (isConstant(varList.getVariableExp(i).expressionType())) {
					list.add(varList.getVariableExp(i));
				}
			}
		} catch (ConditionException e) {
			throw new DSException(8502, new String[] { e
					.getMessage() }, e);
		}

		IConstant[] constants = null;
		if (!list.isEmpty()) {
			constants = new IConstant[list.size()];
			for (int i = 0; i < constants.length; i++) {
				constants[i] = (IConstant) list.get(i);
			}
			return constants;
		}
		return constants;
	}

	/**
	 * Merges up to three arrays in argument order, skipping null or empty ones. For example, [c1],
	 * null and [c2, c3] give [c1, c2, c3], and input with all three empty gives null.
	 */
	private static IConstant[] concatConstants(IConstant[] list1,
			IConstant[] list2, IConstant[] list3) {
		List list = new ArrayList();
		if (list1 != null && list1.length > 0) {
			for (int i = 0; i < list1.length; i++) {
				list.add(list1[i]);
			}
		}

		if (list2 != null && list2.length > 0) {
			for (int i = 0; i < list2.length; i++) {
				list.add(list2[i]);
			}
		}

		if (list3 != null && list3.length > 0) {
			for (int i = 0; i < list3.length; i++) {
				list.add(list3[i]);
			}
		}

		if (!list.isEmpty()) {
			IConstant[] constants = new IConstant[list.size()];
			for (int i = 0; i < list.size(); i++) {
				constants[i] = (IConstant) list.get(i);
			}
			return constants;
		}

		return null;
	}

	/**
     * Replaces the names of parameters, references and formulas in the
     * expression with the resource names resolved from the database.
     * @param univ JetUDatabase
     * @param expression IExpression
     * @return IExpression
     * @throws DSException
     */
	public static IExpression replaceAllName(JetUDatabase univ,
			IExpression expression) throws DSException {
		// The top call passes the root as its own parent, with position -1. Rewrites happen in
		// place, so the returned object is the argument. A ConditionException becomes DSException
		// 8478.
		try {
			replaceNames(univ, expression, expression, -1);
		} catch (ConditionException e) {
			throw new DSException(8478
					, new String[] { e.getMessage() }, e);
		}
		return expression;
	}

	/**
	 * rootExp is the parent of exp, and position is exp's slot in that parent: 1 to 3 for single,
	 * binary and triple operands. Set and operator nodes recurse with themselves as the new
	 * parent. Variable leaves go to resolveVariable, which swaps them through that slot.
	 */
	private static void replaceNames(JetUDatabase database,
			IExpression rootExp, IExpression exp, int position)
			throws ConditionException, DSException {
		if (exp != null) {
			if (isSetExp(exp.expressionType())) {
				ISetExpression setExp = (ISetExpression) exp;
				replaceNames(database, exp, setExp.getExpression(), 1);
			} else if (isVariableExp(exp.expressionType())) {
				IVariableExpression varExp = (IVariableExpression) exp;
				resolveVariable(database, rootExp, varExp, position);
			} else if (isSingleExp(exp.expressionType())) {
				ISingle single = (ISingle) exp;
				replaceNames(database, exp, single.getExpression(), 1);
			} else if (isBinaryExp(exp.expressionType())) {
				IBinary binary = (IBinary) exp;
				replaceNames(database, exp, binary.getExpression1(), 1);
				replaceNames(database, exp, binary.getExpression2(), 2);
			} else if (isTripleExp(exp.expressionType())) {
				ITriple tripex = (ITriple) exp;
				replaceNames(database, exp, tripex.getExpression1(), 1);
				replaceNames(database, exp, tripex.getExpression2(), 2);
				replaceNames(database, exp, tripex.getExpression3(), 3);
			}
		}

		return;
	}

	/**
	 * Handles each leaf by its kind. List items are visited with the list itself as parent and
	 * their zero-based index as position, so the list's own setters do the swap. Constants are
	 * left alone.
	 */
	private static void resolveVariable(JetUDatabase univ, IExpression rootExp,
			IVariableExpression exp, int position) throws ConditionException,
			DSException {
		if (isParameter(exp.expressionType())) {
			replaceParameter(univ, rootExp, (IParameter) exp, position);
		} else if (isReference(exp.expressionType())) {
			replaceReference(univ, rootExp, (IReference) exp, position);
		} else if (isFormula(exp.expressionType())) {
			replaceFormula(univ, rootExp, (IFormula) exp, position);
		} else if (isVariableList(exp.expressionType())) {
			IVariableList varList = (IVariableList) exp;
			for (int i = 0; i < varList.size(); i++) {
				resolveVariable(univ, varList, varList.getVariableExp(i), i);
			}
		}

		return;
	}

	/**
	 * Looks the parameter up by its resource name. If it is unknown, or its descriptor name
	 * already equals the current name, nothing changes.
	 */
	private static void replaceParameter(JetUDatabase database,
			IExpression rootExp, IParameter param, int position)
			throws ConditionException, DSException {
		IExpressionFactory expressionFactory = ExpressionFactoryCreator
				.getIExpressionFactory();
		String currName = param.getName();
		JetUParameter refParam = database.getParameterByResourceName(currName);
		if (refParam == null)
			// parameter not exist
			return;
		String refName = refParam.getParamDesc().getName();
		if (refName.equals(currName))
			return;
		// The replacement is created with the flag set to true exactly when the resolved name
		// starts with "@".
		IParameter newParam = expressionFactory.createParameter(refName, (refName
				.startsWith("@") ? true : false));
		// The new node goes into the parent slot given by position. A slot outside the parent's
		// arity raises 8479, 8480 or 8481, and a parent of none of these kinds is left unchanged.
		if (isSingleExp(rootExp.expressionType())) {
			if (position != 1)
				throw new DSException(8479
						, new Object[] { "exp is single exp, the index should 1,set branch index error"
								+ position });
			((ISingle) rootExp).setExpression(newParam);
		} else if (isBinaryExp(rootExp.expressionType())) {
			if (position == 1) {
				((IBinary) rootExp).setExpression1(newParam);
			} else if (position == 2) {
				((IBinary) rootExp).setExpression2(newParam);
			} else {
				throw new DSException(8480
						, new Object[] { "exp is binary exp,the index should 1 or 2, set branch index error"
								+ position });
			}
		} else if (isTripleExp(rootExp.expressionType())) {
			if (position == 1) {
				((ITriple) rootExp).setExpression1(newParam);
			} else if (position == 2) {
				((ITriple) rootExp).setExpression2(newParam);
			} else if (position == 3) {
				((ITriple) rootExp).setExpression3(newParam);
			} else {
				throw new DSException(8481
						, new Object[] { "exp is triple exp, the index should 1,2 or 3. set branch index error"
								+ position });
			}
		} else if (isVariableList(rootExp.expressionType())) {
			((IVariableList) rootExp).setParameter(newParam, position);
		}
	}

	/**
	 * Resolves the formula name through the universe that is the database's parent, scoped by the
	 * database's resource name. The resolved entity's resource name replaces the old name, using
	 * the same slot rules as replaceParameter.
	 */
	private static void replaceFormula(JetUDatabase database,
			IExpression rootExp, IFormula exp, int position)
			throws ConditionException, DSException {
		IExpressionFactory expressionFactory = ExpressionFactoryCreator
				.getIExpressionFactory();
		String oldName = exp.getName();

		// database.getParent() must be a JetUUniverse or this cast fails.
		JetUUniverse uview = (JetUUniverse) database.getParent();
		String tableName = database.getResourceName();
		JetUResourceEntity finalEntity = uview.getResourceByName(tableName, null,
				oldName);
		String name = finalEntity.getResourceName();
		if (name.equals(oldName))
			// name is already the resource name
			return;

		IFormula newFor = expressionFactory.createFormula(name);
		if (isSingleExp(rootExp.expressionType())) {
			if (position != 1)
				throw new DSException(8479
						, new Object[] { "exp is single exp, the index should 1,set branch index error"
								+ position });
			((ISingle) rootExp).setExpression(newFor);
		} else if (isBinaryExp(rootExp.expressionType())) {
			if (position == 1) {
				((IBinary) rootExp).setExpression1(newFor);
			} else if (position == 2) {
				((IBinary) rootExp).setExpression2(newFor);
			} else {
				throw new DSException(8480
						, new Object[] { "exp is binary exp,the index should 1 or 2, set branch index error"
								+ position });
			}
		} else if (isTripleExp(rootExp.expressionType())) {
			if (position == 1) {
				((ITriple) rootExp).setExpression1(newFor);
			} else if (position == 2) {
				((ITriple) rootExp).setExpression2(newFor);
			} else if (position == 3) {
				((ITriple) rootExp).setExpression3(newFor);
			} else {
				throw new DSException(8481
						, new Object[] { "exp is triple exp, the index should 1,2 or 3. set branch index error"
								+ position });
			}
		} else if (isVariableList(rootExp.expressionType())) {
			((IVariableList) rootExp).setFormula(newFor, position);
		}
	}

	/**
	 * Same resolution and slot replacement as replaceFormula. The difference is that a reference
	 * inside a variable list is rejected with DSException 8481 instead of being swapped.
	 */
	private static void replaceReference(JetUDatabase database,
			IExpression rootExp, IReference exp, int position)
			throws ConditionException, DSException {
		IExpressionFactory expressionFactory = ExpressionFactoryCreator
				.getIExpressionFactory();
		String oldName = exp.getName();

		JetUUniverse uview = (JetUUniverse) database.getParent();
		String tableName = database.getResourceName();

		JetUResourceEntity finalEntity = uview.getResourceByName(tableName, null,
				oldName);
		String name = finalEntity.getResourceName();
		if (name.equals(oldName))
			// name is already the resource name
			return;

		IReference newRef = expressionFactory.createReference(name);
		if (isSingleExp(rootExp.expressionType())) {
			if (position != 1)
				throw new DSException(8479
						, new Object[] { "exp is single exp, the index should 1,set branch index error"
								+ position });
			((ISingle) rootExp).setExpression(newRef);
		} else if (isBinaryExp(rootExp.expressionType())) {
			if (position == 1) {
				((IBinary) rootExp).setExpression1(newRef);
			} else if (position == 2) {
				((IBinary) rootExp).setExpression2(newRef);
			} else {
				throw new DSException(8480
						, new Object[] { "exp is binary exp,the index should 1 or 2, set branch index error"
								+ position });
			}
		} else if (isTripleExp(rootExp.expressionType())) {
			if (position == 1) {
				((ITriple) rootExp).setExpression1(newRef);
			} else if (position == 2) {
				((ITriple) rootExp).setExpression2(newRef);
			} else if (position == 3) {
				((ITriple) rootExp).setExpression3(newRef);
			} else {
				throw new DSException(8481
						, new Object[] { "exp is triple exp, the index should 1,2 or 3. set branch index error"
								+ position });
			}
		} else if (isVariableList(rootExp.expressionType())) {
			throw new DSException(8481
					, new Object[] { "ref can not set at Variable list" });
		}
	}

	/**
     * change parameter to constant
     * @param expression IExpression
     * @param params ParamDesc[]
     * @return IExpression
     * @throws DSException
     */

	public static IExpression changeParam2Constant(IExpression expression,
			ParamDesc[] params) throws DSException {
		// Puts constants in place of the parameters that params describes, changing the tree in
		// place. Parameters without a matching descriptor stay as they are. A ConditionException
		// is rethrown as DSException code 1, without the cause attached.
		try {
			replaceParamsRecursive(params, expression, expression, -1);
		} catch (ConditionException e) {
			throw new DSException(1, new String[] { e
					.getMessage() });
		}
		return expression;
	}

	/**
	 * Same parent-and-slot walk as replaceNames. A null or empty params array stops it at once, so
	 * nothing changes.
	 */
	private static void replaceParamsRecursive(ParamDesc[] params, IExpression rootExp,
			IExpression exp, int position)
			throws ConditionException, DSException {
		if (exp == null || params == null || params.length == 0)
			return;

		if (isSetExp(exp.expressionType())) {
			ISetExpression setExp = (ISetExpression) exp;
			replaceParamsRecursive(params, exp, setExp.getExpression(), 1);
		} else if (isVariableExp(exp.expressionType())) {
			IVariableExpression varExp = (IVariableExpression) exp;
			replaceVariableParams(params, rootExp, varExp, position);
		} else if (isSingleExp(exp.expressionType())) {
			ISingle single = (ISingle) exp;
			replaceParamsRecursive(params, exp, single.getExpression(), 1);
		} else if (isBinaryExp(exp.expressionType())) {
			IBinary binary = (IBinary) exp;
			replaceParamsRecursive(params, exp, binary.getExpression1(), 1);
			replaceParamsRecursive(params, exp, binary.getExpression2(), 2);
		} else if (isTripleExp(exp.expressionType())) {
			ITriple tripex = (ITriple) exp;
			replaceParamsRecursive(params, exp, tripex.getExpression1(), 1);
			replaceParamsRecursive(params, exp, tripex.getExpression2(), 2);
			replaceParamsRecursive(params, exp, tripex.getExpression3(), 3);
		}
	}

	/**
	 * Only parameters are replaced. List items are visited with the list as parent and their
	 * zero-based index as position.
	 */
	private static void replaceVariableParams(ParamDesc[] params,
			IExpression rootExp, IVariableExpression exp, int position)
			throws ConditionException, DSException {
		if (isParameter(exp.expressionType())) {
			replaceParameterWithConstant(params, rootExp, (IParameter) exp, position);
		} else if (isVariableList(exp.expressionType())) {
			IVariableList varList = (IVariableList) exp;
			for (int i = 0; i < varList.size(); i++) {
				replaceVariableParams(params, varList, varList.getVariableExp(i),
						i);
			}
		}

		return;
	}

	/**
	 * Matches by name ignoring case and takes the first descriptor in array order. For example, a
	 * parameter "Region" matches a descriptor named "REGION".
	 */
	private static void replaceParameterWithConstant(ParamDesc[] params,
			IExpression rootExp, IParameter param, int position)
			throws ConditionException, DSException {
		IExpressionFactory expressionFactory = ExpressionFactoryCreator
				.getIExpressionFactory();
		
		ParamDesc paramDesc = null;
		String paramName = param.getName();

		int length = params.length;
		for (int i = 0; i < length; i++)
		{
			if (params[i].getName().equalsIgnoreCase(paramName))
			{
				paramDesc = params[i];
				break;
			}
		}
		if (paramDesc != null) {
			// The constant takes the parameter's name. A null value marks it null and leaves its
			// data type unset. Otherwise time types use the descriptor's string form, other types
			// use the value's toString(), and the parameter's data type is copied.
			IConstant constant = expressionFactory.createConstant(paramName);
			if (paramDesc.getValue().isNull()) {
				constant.setNull(true);
			} else {
				if (Types.isTimeType(param.getDataType()))
					constant.setValue(paramDesc.getStrValue());
				else
					constant.setValue(paramDesc.getValue().toString());
				constant.setDataType(param.getDataType());
			}

			// The constant is installed in the parent slot as in replaceParameter, and invalid
			// slots raise 8479 to 8481.
			if (isSingleExp(rootExp.expressionType())) {
				if (position != 1)
					throw new DSException(8479
							, new Object[] { "exp is single exp, the index should 1,set branch index error"
									+ position });
				((ISingle) rootExp).setExpression(constant);
			} else if (isBinaryExp(rootExp.expressionType())) {
				if (position == 1) {
					((IBinary) rootExp).setExpression1(constant);
				} else if (position == 2) {
					((IBinary) rootExp).setExpression2(constant);
				} else {
					throw new DSException(8480
							, new Object[] { "exp is binary exp,the index should 1 or 2, set branch index error"
									+ position });
				}
			} else if (isTripleExp(rootExp.expressionType())) {
				if (position == 1) {
					((ITriple) rootExp).setExpression1(constant);
				} else if (position == 2) {
					((ITriple) rootExp).setExpression2(constant);
				} else if (position == 3) {
					((ITriple) rootExp).setExpression3(constant);
				} else {
					throw new DSException(8481
							, new Object[] { "exp is triple exp, the index should 1,2 or 3. set branch index error"
									+ position });
				}
			} else if (isVariableList(rootExp.expressionType())) {
				((IVariableList) rootExp).setConstant(constant, position);
			}
		}
	}

	/**
     * change the encoding of string constants compared with columns
     * @param expression IExpression
     * @param table JetUDatabase
     * @return IExpression
     * @throws DSException
     */

	public static IExpression changeConstantEncoding(IExpression expression,
			JetUDatabase table) throws DSException {
		// With no table there are no columns to look up, so the expression is returned unchanged.
		HashMap columnMap = null;
		if (table == null)
			return expression;
		columnMap = new HashMap();
		// Builds the upper-cased column-name map once, then walks the tree rewriting string
		// constants in place. A ConditionException becomes DSException 8482.
		collectNodes(table, columnMap);
		try {
			encodeConstantsIn(expression, expression, -1, columnMap, table);
		} catch (ConditionException e) {
			throw new DSException(8482, new String[] { e
					.getMessage() });
		}
		return expression;
	}

	/**
	 * Same parent-and-slot walk as the other rewriters. Variable leaves go to
	 * encodeConstantsOfVariable together with their parent and slot.
	 */
	private static void encodeConstantsIn(IExpression rootExp,
			IExpression exp, int position, HashMap columnMap,
			JetUDatabase tableNode) throws ConditionException, DSException {
		if (exp == null)
			return;

		if (isSetExp(exp.expressionType())) {
			ISetExpression setExp = (ISetExpression) exp;
			encodeConstantsIn(exp, setExp.getExpression(), 1, columnMap,
					tableNode);
		} else if (isVariableExp(exp.expressionType())) {
			IVariableExpression varExp = (IVariableExpression) exp;
			encodeConstantsOfVariable(rootExp, varExp, position, columnMap,
					tableNode);
		} else if (isSingleExp(exp.expressionType())) {
			ISingle single = (ISingle) exp;
			encodeConstantsIn(exp, single.getExpression(), 1, columnMap,
					tableNode);
		} else if (isBinaryExp(exp.expressionType())) {
			IBinary binary = (IBinary) exp;
			encodeConstantsIn(exp, binary.getExpression1(), 1, columnMap,
					tableNode);
			encodeConstantsIn(exp, binary.getExpression2(), 2, columnMap,
					tableNode);
		} else if (isTripleExp(exp.expressionType())) {
			ITriple tripex = (ITriple) exp;
			encodeConstantsIn(exp, tripex.getExpression1(), 1, columnMap,
					tableNode);
			encodeConstantsIn(exp, tripex.getExpression2(), 2, columnMap,
					tableNode);
			encodeConstantsIn(exp, tripex.getExpression3(), 3, columnMap,
					tableNode);
		}

		return;
	}

	private static void encodeConstantsOfVariable(IExpression rootExp,
			IVariableExpression exp, int position, HashMap columnMap,
			JetUDatabase tableNode) throws ConditionException, DSException {
		if (isConstant(exp.expressionType())) {
			encodeConstant(rootExp, (IConstant) exp, position, columnMap,
					tableNode);
		} else if (isVariableList(exp.expressionType())) {
			IVariableList varList = (IVariableList) exp;
			for (int i = 0; i < varList.size(); i++) {
				// list items keep the list's position within the parent expression
				encodeConstantsOfVariable(rootExp, varList.getVariableExp(i), position,
						columnMap, tableNode);
			}
		}

		return;
	}

	/**
	 * Finds the operand the constant is compared with: the other side of a binary node, or the
	 * first operand of a triple when the constant is its second or third. The value is re-encoded
	 * only when that operand is a reference naming a known column.
	 */
	private static void encodeConstant(IExpression rootExp, IConstant constExp,
			int position, HashMap columnMap, JetUDatabase tableNode)
			throws DSException, ConditionException {
		IExpression other = null;
		if (isSingleExp(rootExp.expressionType())) {
			// a single expression has no other operand
		} else if (isBinaryExp(rootExp.expressionType())) {
			if (position == 1) {
				other = ((IBinary) rootExp).getExpression2();
			} else if (position == 2) {
				other = ((IBinary) rootExp).getExpression1();
			} else {
				throw new DSException(8480
						, new Object[] { "exp is binary exp,the index should 1 or 2, set branch index error"
								+ position });
			}
		} else if (isTripleExp(rootExp.expressionType())) {
			if (position == 1) {
				// A constant in the first triple slot only trips an assertion. With assertions
				// off, other stays null and nothing is encoded.
				assert false : "IConstatnt can not in the first branch at TripleExp";
			} else if (position == 2) {
				other = ((ITriple) rootExp).getExpression1();
			} else if (position == 3) {
				other = ((ITriple) rootExp).getExpression1();
			} else {
				throw new DSException(8481
						, new Object[] { "exp is triple exp, the index should 1,2 or 3. set branch index error"
								+ position });
			}
		} else if (isVariableList(rootExp.expressionType())) {
			if (position == 2) {
				other = ((IBinary) rootExp).getExpression1();
			}
		}

		if (other != null && isReference(other.expressionType())) {
			// The column is looked up by the reference name, case-insensitively, through the
			// upper-cased map.
			DbColDesc desc = findColumnDesc(columnMap, tableNode, other.getName());
			if (desc != null)
				encodeValue(constExp, desc);
		}
	}

	/**
	 * Only columns whose SQL type maps to VARCHAR are touched, and constants flagged null are
	 * skipped.
	 */
	private static void encodeValue(IConstant constExp, DbColDesc desc)
			throws ConditionException {
		if ((constExp == null) || constExp.isNull())
		{
			return;
		}
		
		if (Types.sqlTypeToType(desc.getSqlType()) == Types.VARCHAR)
		{
			String constValue = constExp.getValue();

			try
			{
				// A non-negative precision caps the text length; for example, precision 5 turns
				// "abcdefgh" into "abcde". A value already within the limit is kept whole.
				int length = desc.getPrecision();
				// truncate to the column precision, except for long text types
				if (length >= 0 && desc.getSqlType() != java.sql.Types.LONGVARCHAR
						&& desc.getSqlType() != java.sql.Types.CLOB
						&& constValue.length() > length)
				{
					constValue = constValue.substring(0, length);
				}

				// The conversion takes the string's bytes in the platform default charset and
				// reads them back as ISO-8859-1, for which "8859_1" is the JDK alias. When no
				// character is above 255, the value is kept as is.
				if (!desc.isNotAutoEncode())  //auto-encode when the value has characters above 0xFF
				{
					int len = constValue.length();
					boolean mark = false;
					for (int i = 0; i < len; i++)
					{
						if(constValue.charAt(i)>255)
                        {                        	
							mark=true;
							break;
                        }
                    }
					if (mark)
					{
						constValue = new String(constValue.getBytes(), "8859_1");
					}
				}
				else
				{
					// Here the connection's encode flag alone decides, whatever characters the
					// value holds.
					if(desc.isEncode())         //encode content according to connect settings
					{
						constValue = new String(constValue.getBytes(), "8859_1");
					}
				}		
			}
			catch (UnsupportedEncodingException e)
			{			
				// An unsupported charset is only logged, and the value, possibly truncated, is
				// still stored.
				logger.debug("when do ENCODING with EXP have error occured:"+ e.getMessage());	
			}
			// Runs for every non-null VARCHAR constant, even when neither truncation nor encoding
			// changed the text.
			constExp.setValue(constValue);
		}
	}

	/**
	 * Keys are upper-cased resource names. Children go in first, and the map table only fills keys
	 * not yet present, so a child wins over a map-table entry with the same name. Among the
	 * children themselves, the last duplicate wins.
	 */
	private static void collectNodes(JetUDatabase tableNode,
			HashMap columnMap) {
		List childrenList = tableNode.getChildren();
		JetUDBTreeNode child = null;
		String resourceName;
		String key = null;
		int size = childrenList.size();
		for (int i = 0; i < size; i++) {
			child = (JetUDBTreeNode) childrenList.get(i);
			resourceName = child.getResourceName();
			columnMap.put(resourceName.toUpperCase(), child);
		}

		Enumeration en = tableNode.getMapTable().elements();
		while (en.hasMoreElements()) {
			child = (JetUDBTreeNode) en.nextElement();
			resourceName = child.getResourceName();
			key = resourceName.toUpperCase();
			if (!columnMap.containsKey(key)) {
				columnMap.put(key, child);
			}
		}
	}

	/**
	 * Returns null when refName is not in the map. Otherwise it builds a column descriptor from
	 * the node's attribute, including its conversion encodings, then sets the encoding flags from
	 * the table's connection.
	 */
	private static DbColDesc findColumnDesc(HashMap columnMap,
			JetUDatabase table, String refName) throws DSException {
		DbColDesc desc = null;

		JetUDBTreeNode node = findNode(columnMap, refName);
		if (node != null) {
			JAttribute attr = toAttribute(node);
			desc = new DbColDesc(refName, Types.typeToSQLType(attr
					.getDataType()), attr.getPrecision(), attr.getScale(), attr
					.isNullable(), attr.isCurrency());
			desc.setConvertEncoding(attr.getFromEncoding(),
					attr.getToEncoding());
			if (table != null) {
				JetUConnection dc = table.getConnection();
				if (dc != null) {

					// Encoding pattern 0 turns auto-encoding on. Pattern 1 turns it off and forces
					// encoding, and 2 turns it off and disables encoding. Any other value turns it
					// off and leaves the encode flag as the descriptor was built.
					int autoEncode = dc.getEncodingPattern();
					if (autoEncode == 0) {
						desc.setNotAutoEncode(false);
					} else {
						desc.setNotAutoEncode(true);
					}

					if (autoEncode == 1) {
						desc.setEncode(true);
					}
					if (autoEncode == 2) {
						desc.setEncode(false);
					}
				}
			}
		}
		return desc;
	}

	/**
	 * refName is upper-cased to match collectNodes' keys; for example "custId" looks up "CUSTID".
	 */
	private static JetUDBTreeNode findNode(HashMap columnMap, String refName) {
		String key = refName.toUpperCase();
		JetUDBTreeNode node = null;
		if (columnMap.containsKey(key)) {
			node = (JetUDBTreeNode) columnMap.get(key);
		}

		return node;
	}

	/**
	 * Maps a catalog node to a JAttribute by its runtime class. JetUCompColQueryField,
	 * JetUFldQueryField, JetUField, JetUFileQueryField, JetUProcField and JetUUDSField build an
	 * RdbDataField, JetUFormula builds a FormulaMapping, and JetUParameter yields null.
	 * JetUProcParameter, JetUFmlQueryField, JetUHDSField and any other class end at DSException
	 * 2070, which carries the class name.
	 */
	private static JAttribute toAttribute(JetUDBTreeNode resourceNode) throws DSException {
		if (resourceNode instanceof JetUResourceEntity
				&& (!(resourceNode instanceof JetUProcParameter))) {
			if (resourceNode instanceof JetUQueryField) {
				if (resourceNode instanceof JetUCompColQueryField) {
					return buildAttribute((JetUCompColQueryField) resourceNode);
				} else if (resourceNode instanceof JetUFldQueryField) {
					return buildAttribute((JetUQueryField) resourceNode);
				} else if (resourceNode instanceof JetUFmlQueryField) {
					// not supported
				}
			} else if (resourceNode instanceof JetUResourceField) {
				if (resourceNode instanceof JetUField
						|| resourceNode instanceof JetUFileQueryField
						|| resourceNode instanceof JetUProcField
						|| resourceNode instanceof JetUUDSField) {
					return buildAttribute((JetUResourceField) resourceNode);
				} else if (resourceNode instanceof JetUFormula) {
					return buildFormulaAttribute((JetUResourceField) resourceNode);
				} else if (resourceNode instanceof JetUParameter) {
					return null;
				} else if (resourceNode instanceof JetUHDSField) {
					// not supported
				}
			}
		}
		throw new DSException(2070
				, new Object[] { resourceNode.getClass().getName() });
	}

	/**
	 * Copies the column metadata of the supported field class into an RdbDataField. The -1
	 * defaults stay for values a class does not supply, such as the field index of a computed
	 * column. Formulas and parameters return null.
	 */
	private static JAttribute buildAttribute(JetUResourceEntity resourceEntity)
			throws DSException {
		String name = null;
		String resourceName = null;
		String tableName = null;

		int fieldIndex = -1;
		int dataType = -1;
		int isNullable = -1;
		int precision = -1;
		int length = -1;
		int scale = -1;
		int fromEncoding = -1;
		int toEncoding = -1;
		int columnType = 0; // 0: plain field, 1: computed column

		String expression = null;

		if (resourceEntity instanceof JetUFldQueryField) {
			JetUFldQueryField jetFldQueryField = (JetUFldQueryField) resourceEntity;
			tableName = jetFldQueryField.getTable().getTableName();
			name = jetFldQueryField.getFldName();
			dataType = Types.sqlTypeToType(jetFldQueryField.getSqlType());
			fieldIndex = jetFldQueryField.getColDesc().getColIndex();
			isNullable = jetFldQueryField.getNullable();
			precision = jetFldQueryField.getPrecision();
			// In every branch, length is filled from precision, the same as precision itself.
			length = jetFldQueryField.getPrecision();
			scale = jetFldQueryField.getScale();
			resourceName = jetFldQueryField.getResourceName();
			fromEncoding = jetFldQueryField.getColDesc().getFromEncoding();
			toEncoding = jetFldQueryField.getColDesc().getToEncoding();
		} else if (resourceEntity instanceof JetUFormula) {
			return null;
		} else if (resourceEntity instanceof JetUParameter) {
			return null;
		} else if (resourceEntity instanceof JetUField) {
			JetUField jetField = (JetUField) resourceEntity;
			tableName = jetField.getTable().getTableName();
			name = jetField.getFldName();
			dataType = Types.sqlTypeToType(jetField.getSqlType());
			fieldIndex = jetField.getColDesc().getColIndex();
			isNullable = jetField.getNullable();
			precision = jetField.getPrecision();
			length = jetField.getPrecision();
			scale = jetField.getScale();
			resourceName = jetField.getResourceName();
			fromEncoding = jetField.getColDesc().getFromEncoding();
			toEncoding = jetField.getColDesc().getToEncoding();
		} else if (resourceEntity instanceof JetUFileQueryField) {
			JetUFileQueryField jetField = (JetUFileQueryField) resourceEntity;
			tableName = jetField.getTableName();
			name = jetField.getFldName();
			dataType = Types.sqlTypeToType(jetField.getSqlType());
			fieldIndex = jetField.getColIndex();
			isNullable = jetField.getNullable();
			precision = jetField.getPrecision();
			length = jetField.getPrecision();
			scale = jetField.getScale();
			resourceName = jetField.getResourceName();
			fromEncoding = jetField.getColDesc().getFromEncoding();
			toEncoding = jetField.getColDesc().getToEncoding();
		} else if (resourceEntity instanceof JetUProcField) {
			JetUProcField jetField = (JetUProcField) resourceEntity;
			tableName = jetField.getTableName();
			name = jetField.getFldName();
			dataType = Types.sqlTypeToType(jetField.getSqlType());
			fieldIndex = jetField.getColIndex();
			isNullable = jetField.getNullable();
			precision = jetField.getPrecision();
			length = jetField.getPrecision();
			scale = jetField.getScale();
			resourceName = jetField.getResourceName();
			fromEncoding = jetField.getColDesc().getFromEncoding();
			toEncoding = jetField.getColDesc().getToEncoding();
		} else if (resourceEntity instanceof JetUUDSField) {
			JetUUDSField jetField = (JetUUDSField) resourceEntity;
			tableName = jetField.getTableName();
			name = jetField.getFldName();
			dataType = Types.sqlTypeToType(jetField.getSqlType());
			fieldIndex = jetField.getColIndex();
			isNullable = jetField.getNullable();
			precision = jetField.getPrecision();
			length = jetField.getPrecision();
			scale = jetField.getScale();
			resourceName = jetField.getResourceName();
			fromEncoding = jetField.getColDesc().getFromEncoding();
			toEncoding = jetField.getColDesc().getToEncoding();
		} else if (resourceEntity instanceof JetUCompColQueryField) {
			JetUCompColQueryField queryField = (JetUCompColQueryField) resourceEntity;
			name = queryField.getFldName();
			// Array columns get the fixed data type code 2003 instead of the converted SQL type.
			if (queryField.getColDesc().isArray()) {
				dataType = 2003;
				Types.sqlTypeToType(queryField.getSqlType());
			} else {
				dataType = Types.sqlTypeToType(queryField.getSqlType());
			}
			isNullable = queryField.getNullable();
			precision = queryField.getPrecision();
			length = queryField.getPrecision();
			scale = queryField.getScale();
			resourceName = queryField.getResourceName();
			expression = queryField.getExpression();
			fromEncoding = queryField.getColDesc().getFromEncoding();
			toEncoding = queryField.getColDesc().getToEncoding();

			// A computed column needs a non-blank expression, or a RuntimeException is thrown. Its
			// table name stays null.
			if (StringTools.isEmptyStringWithTrim(expression)) {
				throw new RuntimeException(
						"jetUCompColQueryField.expression is null or \"\"!");
			} else {
				columnType = 1;
			}
		}
		RdbDataField fieldInfo = new RdbDataField(name);
		fieldInfo.setFieldIndex(fieldIndex);
		fieldInfo.setDataType(dataType);
		fieldInfo.setIsNullable(isNullable);
		fieldInfo.setLength(length);
		fieldInfo.setPrecision(precision);
		fieldInfo.setScale(scale);
		fieldInfo.setAliasName(resourceName);
		fieldInfo.setFromEncoding(fromEncoding);
		fieldInfo.setToEncoding(toEncoding);

		// Each field gets its own new relation model, named after the table and aliased by the
		// field's resource name. Because the model is new, it does not yet contain the field, so
		// the field is added and linked back to it.
		RdbRelationModel rdbTable = new RdbRelationModel(tableName);
		rdbTable.setAliasName(resourceName);
		rdbTable.setAlias(false);
		if (!rdbTable.contains(fieldInfo.getName())) {
			rdbTable.addContentElement(fieldInfo);
			fieldInfo.setRelationModel(rdbTable);
		} else if (rdbTable.contains(fieldInfo.getName())) {
			fieldInfo
					.setRelationModel(rdbTable);
		}
		fieldInfo.setRelationModel(rdbTable);
		// Computed columns are flagged to use their expression, and the expression text is stored
		// on the field.
		if (columnType == 1) {
			fieldInfo.setUseExpression(true);
			fieldInfo.setExpression(expression);
		}

		return fieldInfo;

	}

	/**
	 * Wraps the formula in a Formula named by its resource name, then maps it under that name. A
	 * node that is not a formula trips an assertion and returns null.
	 */
	private static JAttribute buildFormulaAttribute(JetUResourceField resourceNode)
			throws DSException {
		if (resourceNode instanceof JetUFormula) {
			JetUFormula formula = (JetUFormula) resourceNode;
			String name = formula.getResourceName();
			Formula resultFormula = new Formula(name, formula);
			return new FormulaMapping(resultFormula
					.getName(), resultFormula);
		} else {
			assert false : "resourceNode not JetUFormula";
		}
		return null;
	}

	/**
     * Check that the data types of the two operands are compatible.
     * @param resultView JetUUniverse
     * @param databaseName String
     * @param bus JBusinessLogic
     * @param leftVariableExp IVariableExpression
     * @param rightVariableExp IVariableExpression
     * @throws ConditionException
     */
	public static void checkIVarExpTypeCompatible(JetUUniverse resultView,
			String databaseName, JBusinessLogic bus,
			IVariableExpression leftVariableExp,
			IVariableExpression rightVariableExp) throws ConditionException {
		// Delegates to checkOperandTypes. A DSException from catalog lookups is rethrown as
		// ConditionException 8503, while ConditionExceptions pass through unchanged.
		try {
			checkOperandTypes(resultView, databaseName, bus,
					leftVariableExp, rightVariableExp);
		} catch (DSException e) {
			throw new ConditionException(8503
					, new String[] { e.getMessage() }, e);
		}
	}

	/**
     * Check the filter field type and operate value type.
     * @param resultView JetUUniverse
     * @param databaseName String
     * @param bus JBusinessLogic
     * @param operator IBinaryConditionOperator
     * @param leftVariableExp IVariableExpression
     * @param rightVariableExp IVariableExpression
     * @throws ConditionException
     */
	public static void checkLikeOrNotLikeExp(JetUUniverse resultView,
			String databaseName, JBusinessLogic bus,
			IBinaryConditionOperator operator,
			IVariableExpression leftVariableExp,
			IVariableExpression rightVariableExp) throws ConditionException {

		// Other operators pass with no checks. For like and not like, the left operand's data type
		// must be a string type (8504), and a right operand that is not a constant must be one too
		// (8505). Constants on the right are not checked.
		if (OperatorToolKit.isLike(operator.operatorType()) || OperatorToolKit.isNotLike(operator.operatorType()))
		{
			try
			{
				int leftDataType = dataTypeOf(resultView.getDatabase(databaseName)
						, bus, leftVariableExp);
				if (Types.isStringType(leftDataType) == false)
				{
					throw new ConditionException(8504
							, new String[] { "The like or NotLike operator only supports string type field to be filtered on." });
				}
				if (isConstant(rightVariableExp.expressionType()) == false)
				{
					int rightDataType = dataTypeOf(resultView.getDatabase(databaseName)
							, bus, rightVariableExp);
					if (Types.isStringType(rightDataType) == false)
					{
						throw new ConditionException(8505
								, new String[] { "The like or NotLike operator only supports string type value." });
					}
				}
			}
			catch (DSException e)
			{
				// Catalog lookup failures become ConditionException 8506.
				throw new ConditionException(8506
						, new String[] { e.getMessage() }, e);
			}
		}
	}

	/**
	 * Checks a comparison's operands in four stages, all of which can run in one call. Two
	 * operands that are neither constants nor lists must have compatible data types (8485). A
	 * constant facing a parameter, reference or formula must parse as that side's type
	 * (8486/8487). A list is checked item by item against the other operand by recursion, but two
	 * constants, two lists, or a left list with a right constant return without checks.
	 */
	private static void checkOperandTypes(JetUUniverse resultView,
			String databaseName, JBusinessLogic bus,
			IVariableExpression leftVariableExp,
			IVariableExpression rightVariableExp) throws ConditionException, DSException {
		int leftType = leftVariableExp.expressionType();
		int rightType = rightVariableExp.expressionType();

		if ((isConstant(leftType) == false)
				&& (isVariableList(leftType) == false)
				&& (isConstant(rightType) == false)
				&& (isVariableList(rightType) == false))
		{
			int leftDataType = dataTypeOf(resultView.getDatabase(databaseName)
					, bus, leftVariableExp);
			int rightDataType = dataTypeOf(resultView.getDatabase(databaseName)
					, bus, rightVariableExp);

			// compatibleTypes treats the integer family and the floating family as groups. For
			// example INTEGER against BIGINT passes and INTEGER against DOUBLE fails; any other
			// pair must match exactly.
			if (compatibleTypes(leftDataType, rightDataType) == false)
			{
				throw new ConditionException(8485
						, new String[] { "Invalid filter condition. Column Name:"
								+ leftVariableExp.getName() + " is of Column Type:"
								+ Types.getDataTypeName(leftDataType)
								+ " while the type of the value is:"
								+ Types.getDataTypeName(rightDataType)
								+ ". Ensure that the data types of filter columns "
								+ "and values are consistent." });
			}
		}

		if (isConstant(leftType))
		{
			if (isConstant(rightType))
			{
				return;
			}
			else if (isVariableList(rightType))
			{
				IVariableList rightVariableList = (IVariableList) rightVariableExp;
				for (int i = 0; i < rightVariableList.size(); i++)
				{
					checkOperandTypes(resultView, databaseName, bus
							, leftVariableExp, rightVariableList.getVariableExp(i));
				}
			}
			else // parameter, reference or formula
			{
				// canParseAs tests the constant's text against the type of the other side. For
				// example, "12x" against an INTEGER reference fails with 8486.
				int rightDataType = dataTypeOf(resultView.getDatabase(databaseName)
						, bus, rightVariableExp);
				if (canParseAs(rightDataType, (IConstant) leftVariableExp) == false)
				{
					throw new ConditionException(8486
							, new String[] { "Invalid filter condition. The type of the "
									+ "value should be " + Types.getDataTypeName(rightDataType)
									+ ", but the specified value: "
									+ ((IConstant) leftVariableExp).getValue()
									+ " is not an " + Types.getDataTypeName(rightDataType) });
				}
			}
		}

		if (isConstant(rightType))
		{
			if (isConstant(leftType))
			{
				return;
			}
			else if (isVariableList(leftType))
			{
				// A list on the left with a constant on the right is accepted without checking the
				// list's items.
				return;
			}
			else // parameter, reference or formula
			{
				int leftDataType = dataTypeOf(resultView.getDatabase(databaseName)
						, bus, leftVariableExp);
				if (canParseAs(leftDataType, (IConstant) rightVariableExp) == false)
				{
					throw new ConditionException(8487
							, new String[] { "Invalid filter condition. The type of the "
									+ "value should be " + Types.getDataTypeName(leftDataType)
									+ ", but the specified value: "
									+ ((IConstant) rightVariableExp).getValue()
									+ " is not an " + Types.getDataTypeName(leftDataType) });
				}
			}
		}

		if (isVariableList(leftType))
		{
			if (isVariableList(rightType))
			{
				return;
			}

			// Each left list item is checked against the right operand by recursion, so a nested
			// list is expanded the same way.
			IVariableList leftVariableList = (IVariableList) leftVariableExp;
			for (int i = 0; i < leftVariableList.size(); i++)
			{
				checkOperandTypes(resultView, databaseName, bus
						, leftVariableList.getVariableExp(i), rightVariableExp);
			}
		}

		if (isVariableList(rightType))
		{
			if (isVariableList(leftType))
			{
				return;
			}

			IVariableList rightVariableList = (IVariableList) rightVariableExp;
			for (int j = 0; j < rightVariableList.size(); j++)
			{
				checkOperandTypes(resultView, databaseName, bus
						, leftVariableExp, rightVariableList.getVariableExp(j));
			}
		}
	}

	/**
	 * Resolves a leaf's data type from the catalog. References and formulas are looked up in the
	 * parent universe, scoped by the table's resource name, and parameters by resource name in the
	 * table. When bus is given, a qualified reference name is first translated through its
	 * business logic entry.
	 */
	private static int dataTypeOf(JetUDatabase parentTable, JBusinessLogic bus
			, IVariableExpression vExp) throws ConditionException, DSException {
		int expressionType = vExp.expressionType();
		String name = vExp.getName();

		if (isReference(expressionType))
		{
			if (((IReference) vExp).isQualifyName() && bus != null)
			{
				DataElementInfo dataelementinfo = (DataElementInfo) bus.get(name);
				name = dataelementinfo.getRefMappingName();
			}    	    	  
			JetUUniverse resultView = (JetUUniverse) parentTable.getParent();
			JetUResourceEntity jeu = resultView.getResourceByName(parentTable.getResourceName(),
					null, name);
			// The reference's SQL type is converted to the internal type code that compatibleTypes
			// and canParseAs compare.
			return Types.sqlTypeToType(jeu.getColDesc().getSqlType());
		}
		else if (isParameter(expressionType))
		{
			JetUParameter jetUP = parentTable.getParameterByResourceName(name);
			return Types.sqlTypeToType(jetUP.getParamDesc().getValue().getSqlType());
		}
		else if (isFormula(expressionType))
		{
			JetUUniverse resultView = (JetUUniverse) parentTable.getParent();
			JetUResourceEntity jetf = resultView.getResourceByName(
					parentTable.getResourceName(), null, name);

			// A formula name that resolves to anything other than a JetUFormula ends at
			// ConditionException 5869, as does any other leaf kind.
			if (jetf instanceof JetUFormula)
			{
				JetUFormula tempformula = (JetUFormula) jetf;

				String formulaName = tempformula.getResourceName();
				Formula formla = new Formula(formulaName, tempformula);

				return formla.getDataType();
			}
		}

		throw new ConditionException(5869, new String[] { "UnKnow Expression Type:"
				+ expressionType + "." });
	}

	private static boolean compatibleTypes(int leftType, int rightType)
	{
		if (isIntegerType(leftType) && isIntegerType(rightType))
		{
			return true;
		}
		else if (isFloatingType(leftType) && isFloatingType(rightType))
		{
			return true;
		}
		return leftType == rightType;
	}

	/**
	 * TINYINT is not in this group, so in compatibleTypes it matches only itself.
	 */
	private static boolean isIntegerType(int dataType)
	{
		return ((dataType == Types.INTEGER) || (dataType == Types.BIGINT) || (dataType == Types.SMALLINT));
	}

	/**
	 * DECIMAL is grouped with DOUBLE and FLOAT, so a DECIMAL column compared with a DOUBLE
	 * reference passes.
	 */
	private static boolean isFloatingType(int dataType)
	{
		return ((dataType == Types.DOUBLE) || (dataType == Types.FLOAT) || (dataType == Types.DECIMAL));
	}

	/**
	 * Returns whether the constant's text is a valid value of eType, using the JDK parsers. A data
	 * type with no case here raises DSException 5868.
	 */
	private static boolean canParseAs(int eType, IConstant constant)
			throws DSException, ConditionException {
		String value = constant.getValue();

		switch (eType)
		{
		case Types.INTEGER:
			try
			{
				// "3.5" fails here but passes for DOUBLE. The range is enforced too, so
				// "2147483648" fails.
				Integer.parseInt(value);
			}
			catch (Exception e)
			{
				return false;
			}
			return true;
		// BIT accepts false/no/0 and true/yes/1 in any case. For example "Yes" passes and "y"
		// fails.
		case Types.BIT:
			if (value.equalsIgnoreCase("false") || value.equalsIgnoreCase("no")
					|| value.equalsIgnoreCase("0"))
			{
				return true;
			}
			if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes")
					|| value.equalsIgnoreCase("1"))
			{
				return true;
			}
			return false;
		case Types.VARCHAR:
			// Any text fits VARCHAR.
			return true;
		// BigDecimal accepts forms such as "1e3" and "-0.5", but not "1,000".
		case Types.DECIMAL:
			try
			{
				new BigDecimal(value);
			}
			catch (Exception e)
			{
				return false;
			}
			return true;
		// Double.parseDouble also accepts "NaN" and "Infinity", so those pass for DOUBLE columns.
		case Types.DOUBLE:
			try
			{
				Double.parseDouble(value);
			}
			catch (Exception e)
			{
				return false;
			}
			return true;
		case Types.BIGINT:
			try
			{
				Long.parseLong(value);
			}
			catch (Exception e)
			{
				return false;
			}
			return true;
		case Types.FLOAT:
			try
			{
				Float.parseFloat(value);
			}
			catch (Exception e)
			{
				return false;
			}
			return true;
		// The range is enforced: "40000" fails for SMALLINT, and "200" fails for TINYINT.
		case Types.SMALLINT:
			try
			{
				Short.parseShort(value);
			}
			catch (Exception e)
			{
				return false;
			}
			return true;
		case Types.TINYINT:
			try
			{
				Byte.parseByte(value);
			}
			catch (Exception e)
			{
				return false;
			}
			return true;
		// The date and time cases set the constant's data type, a side effect that stays after the
		// check. Any exception from setDataType means the value is rejected.
		case Types.DATE:
			try{
				constant.setDataType(Types.DATE);
			}catch(Exception e){
				return false;
			}
			return true;	
		case Types.TIME:
			try{
				constant.setDataType(Types.TIME);
			}catch(Exception e){
				return false;
			}
			return true;	
		case Types.TIMESTAMP:
			try{
				constant.setDataType(Types.TIMESTAMP);
			}catch(Exception e){
				return false;
			}
			return true;

		}
		throw new DSException(5868, new String[] { "'"
				+ Types.getDataTypeName(eType) + "' is not a supported data type." });
	}

	/**
     * check expression all name
     * @param resultView JetUUniverse
     * @param databaseName String
     * @param relationAndExpression IExpression
     * @throws ConditionException
     */
	public static void checkExpAllName(JetUUniverse resultView,
			String databaseName, IExpression relationAndExpression) throws ConditionException {
		// Builds a ResourceContainer for the named database with an empty parameter value list. A
		// failure there becomes ConditionException 8484.
		ResourceContainer resources = null;
		try {
			resources = new ResourceContainer(resultView, databaseName, new ParameterValueList());
		} catch (DSException e) {
			throw new ConditionException(8484, new String[] { "Create ResourceContainer failed:" + e.getMessage() }, e);
		}
		checkNames(resources, relationAndExpression);
	}

	/**
	 * Walks the tree with the same branches as the rewriters and checks each variable leaf it
	 * reaches.
	 */
	private static void checkNames(ResourceContainer resources,
			IExpression exp) throws ConditionException {
		if (exp != null) {
			if (isSetExp(exp.expressionType())) {

				ISetExpression setExp = (ISetExpression) exp;
				checkNames(resources, setExp.getExpression());
			} else if (isVariableExp(exp.expressionType())) {

				IVariableExpression varExp = (IVariableExpression) exp;
				checkName(resources, varExp);
			} else if (isSingleExp(exp.expressionType())) {

				ISingle single = (ISingle) exp;
				checkNames(resources, single.getExpression());
			} else if (isBinaryExp(exp.expressionType())) {

				IBinary binary = (IBinary) exp;
				checkNames(resources, binary.getExpression1());

				checkNames(resources, binary.getExpression2());
			} else if (isTripleExp(exp.expressionType())) {

				ITriple tripex = (ITriple) exp;
				checkNames(resources, tripex.getExpression1());

				checkNames(resources, tripex.getExpression2());

				checkNames(resources, tripex.getExpression3());
			}
		}
	}

	/**
	 * Constants and whole lists are skipped, so names inside a list are never checked. Any other
	 * leaf's name must exist in the container, ignoring case, or ConditionException 8483 is
	 * raised.
	 */
	private static void checkName(ResourceContainer resources,
			IVariableExpression exp) throws ConditionException {
		if (isConstant(exp.expressionType())) { 
			return;
		}

		if (isVariableList(exp.expressionType())) {
			return;
		}
	 
		if (!resources.containsIgnoreCase(exp.getName())) {
			throw new ConditionException(8483, new String[] { "Can not find specified value name: "
					+ exp.getName() + " in catalog" });
		}
	}

	/**
     * clone expression
     * @param exp IExpression
     * @return IExpression
     * @throws ConditionException
     */
	public static IExpression cloneExpression(IExpression exp) throws ConditionException {
		// A null input returns null. Otherwise the copy is built from new nodes created through
		// the static factories.
		if (exp == null) {
			return null;
		}
		return copyExpression(exp);
	}

	/**
	 * Handles the kinds in the order set, variable, tuple, relation, and the first matching
	 * predicate wins, since a type can carry several bits. Relation expressions and unmatched
	 * kinds produce null.
	 */
	private static IExpression copyExpression(IExpression expression) throws ConditionException {
		IExpression newExpression = null;
		if (isSetExp(expression.expressionType())) {
			newExpression = copySetExpression((ISetExpression) expression);
		}
		else if (isVariableExp(expression.expressionType())) {
			newExpression = copyVariableExpression((IVariableExpression) expression);
		}
		else if (isTupleExp(expression.expressionType())) {
			newExpression = copyTupleExpression(expression);
		}
		else if (isRelationExp(expression.expressionType())) {
			newExpression = copyRelationExpression(expression);
		}

		return newExpression;
	}

	/**
	 * Copies a sort or TopN node with a fresh operator, copying its child first. A node with no
	 * child is recreated with only its operator, and a child that is neither tuple nor set raises
	 * 8493.
	 */
	private static ISetExpression copySetExpression(ISetExpression expression) throws
			ConditionException {

		ISetExpression setExp = null;
		IExpression subExp = expression.getExpression();

		if (subExp == null) {
			if (isSortExp(expression.expressionType())) {
				ISortOperator sortOp = copySortOperator(expression);
				return expressionFactory.createSortExp(sortOp);
			}
			else if (isTopNExp(expression.expressionType())) {
				ITopNOperator topNOp = copyTopNOperator(expression);
				return expressionFactory.createTopNExp(topNOp);
			}
		}

		if (isTupleExp(subExp.expressionType())) {
			IExpression tupleExp = copyTupleExpression( (ITupleExpression)subExp);

			// The tuple child is copied once, and the sort or TopN node is rebuilt around that
			// copy.
			if (isSortExp(expression.expressionType())) {
				ISortOperator sortOp = copySortOperator(expression);
				setExp = expressionFactory.createSortExp( (ITupleExpression) tupleExp,
					sortOp);
			}

			if (isTopNExp(expression.expressionType())) {
				ITopNOperator topNOp = copyTopNOperator(expression);
				setExp = expressionFactory.createTopNExp( (ITupleExpression) tupleExp,
					topNOp);
			}
		}
		else if (isSetExp(subExp.expressionType())) {
			// Nested set chains are copied from the bottom up; for example TopN(Sort(filter))
			// copies filter first, then Sort, then TopN.
			ISetExpression subSetExp = copySetExpression((ISetExpression) subExp);

			if (isTopNExp(expression.expressionType())) {
				ITopNOperator topNOp = copyTopNOperator(expression);
				setExp = expressionFactory.createTopNExp(subSetExp, topNOp);
			}

			if (isSortExp(expression.expressionType())) {
				ISortOperator sortOp = copySortOperator(expression);
				setExp = expressionFactory.createSortExp(subSetExp, sortOp);
			}

		}
		else {
			throw new ConditionException(8493
					, new String[] { "Unknown expression type!" });
		}

		return setExp;
	}

	/**
	 * Builds new TopN information from the original's type and N, then a new operator around it.
	 */
	private static ITopNOperator copyTopNOperator(ISetExpression expression) throws
			ConditionException {
		ITopNOperator topNOp = (ITopNOperator) ( (ITopNExpression) expression).
			getOperator();
		ITopNInformation topNInfor = (ITopNInformation) topNOp.
			getOperatorInformation();

		ITopNInformation newTopNInfor = operatorInfoFactory.createTopNInfo(
			topNInfor.getTopNType(), topNInfor.getN());
		return operatorFactory.createTopNOp(newTopNInfor);
	}

	/**
	 * Copies each sort key in order as a new reference with the same name, sort type and
	 * ignore-case flag, so the copy holds its own reference nodes.
	 */
	private static ISortOperator copySortOperator(ISetExpression expression) throws
			ConditionException {
		ISortOperator sortOp = (ISortOperator) ( (ISortExpression) expression).
			getOperator();
		ISortInformationCollector sortInfoCollector = (ISortInformationCollector) sortOp.
			getOperatorInformation();
		ISortInformationCollector newSortInfoCollector = operatorInfoFactory.
			createSortInfoCollector();
		for (int i = 0; i < sortInfoCollector.size(); i++) {
			ISortInformation sortInfor = sortInfoCollector.
				getSortInformation(i);
			ISortInformation newSortInfo = operatorInfoFactory.createSortInfo(
				expressionFactory.createReference(sortInfor.getReference().getName()),
				sortInfor.getSortType(), sortInfor.isIgnoreCase());
			newSortInfoCollector.addSortInformation(newSortInfo);
		}
		return operatorFactory.createSortOp(newSortInfoCollector);
	}

	/**
	 * Rebuilds a tuple node through the factories after copying its operands. A variable input is
	 * copied as a leaf.
	 */
	private static IExpression copyTupleExpression(IExpression expression) throws
			ConditionException {

		int expresisonType = expression.expressionType();

		IExpression newExpression = null;
		if (isVariableExp(expresisonType)) {

			return copyVariableExpression((IVariableExpression)expression);
		}
		else if (isTupleExp(expresisonType)) {
			if (isSingleExp(expresisonType)) {

				ISingleBooleanExpression singleExp = (ISingleBooleanExpression)expression;
				int operatorType = singleExp.getOperator().operatorType();
				IExpression subExp = singleExp.getExpression();
				IExpression newSubExp = copyExpression(subExp);

				// For single nodes, NOT is the only logic operator accepted; others raise 5805. A
				// condition operator needs a variable operand, and anything else raises 8492.
				if (OperatorToolKit.isLogicOperator(operatorType)) {

					if (operatorType == OperatorTypes.NOT) {
						if (isBooleanExp(newSubExp.expressionType())) {
							return expressionFactory.createSingleLogicExp(
								operatorFactory.createNotOp(),
								(IBooleanExpression) newSubExp);
						} else if (isVariableExp(newSubExp.expressionType())) {
							return expressionFactory.createSingleLogicExp(
								operatorFactory.createNotOp(),
								(IVariableExpression)newSubExp);
						}
					}
					else {
						throw new ConditionException(5805,
							new String[] {
							"Unknow Operator Type !"});
					}
				}
				else if (OperatorToolKit.isConditionOperator(operatorType) &&
						 isVariableExp(newSubExp.expressionType())) {

					newExpression = expressionFactory.createSingleConditionExp(
						operatorFactory.createSingleConsitionOp(
						operatorType),
						(IVariableExpression) newSubExp);

				}
				else {
					throw new ConditionException(
						8492, new String[] {"Unknow Operator Type!"});
				}
			}
			else if (isBinaryExp(expresisonType)) {

				IBinaryBooleanExpression binaryExp = (IBinaryBooleanExpression)expression;
				int operatorType = binaryExp.getOperator().operatorType();

				// Condition operands are cast to variable expressions and copied as leaves, so
				// they must be variables.
				if (OperatorToolKit.isBinaryConditionOperator(operatorType)) {
					newExpression = expressionFactory.createBinaryConditionExp(
						operatorFactory.createBinaryConditionOp(operatorType),
						 copyVariableExpression( (IVariableExpression) binaryExp.
											   getExpression1()),
						copyVariableExpression( (IVariableExpression) binaryExp.
											   getExpression2()));

				}
				else if (OperatorToolKit.isBinaryLogicOperator(operatorType)) {

					// Logic operands are copied generically, and the factory overload is chosen
					// from the copied kinds. A left operand that is neither variable nor boolean
					// raises 8491. An operator that is neither condition nor logic leaves the
					// result null.
					IExpression subExp1 = copyExpression(binaryExp.getExpression1());
					IExpression subExp2 = copyExpression(binaryExp.getExpression2());

					if (isVariableExp(subExp1.expressionType()))
					{
						if (isVariableExp(subExp2.expressionType()))
						{
							newExpression = expressionFactory.createBinaryLogicExp(operatorFactory.
								createBinaryLogicOp(operatorType),
								(IVariableExpression)subExp1, (IVariableExpression)subExp2);

						} else {
							newExpression = expressionFactory.createBinaryLogicExp(operatorFactory.
								createBinaryLogicOp(operatorType),
								(IVariableExpression) subExp1, (IBooleanExpression) subExp2);

						}
					}
					else if (isBooleanExp(subExp1.expressionType()))
					{
						if (isVariableExp(subExp2.expressionType())) {
							newExpression = expressionFactory.createBinaryLogicExp(operatorFactory.
								createBinaryLogicOp(operatorType), (
								IBooleanExpression) subExp1, (IVariableExpression) subExp2);

						}
						else  {
							newExpression = expressionFactory.createBinaryLogicExp(operatorFactory.
								createBinaryLogicOp(operatorType),
								(IBooleanExpression) subExp1, (IBooleanExpression) subExp2);

						}
					}
					else  {
						throw new ConditionException(
							8491, new String[] {"Unknown Expression Type!"});
					}
				}
			}
			else if (isTripleExp(expresisonType)) {
				ITripleTupleExpression tripleExp = (ITripleTupleExpression)expression;
				IExpression subExp1 = copyExpression(tripleExp.getExpression1());
				IExpression subExp2 = copyExpression(tripleExp.getExpression2());
				IExpression subExp3 = copyExpression(tripleExp.getExpression3());

				// All three triple condition operands must be variables, but this is checked only
				// by an assertion.
				if (!isVariableExp(subExp1.expressionType()) ||
						!isVariableExp(subExp2.expressionType()) ||
						!isVariableExp(subExp3.expressionType()))
	          {
	              assert false : "The sub exp must is variable exp";
	          }
				int operatorType = tripleExp.getOperator().operatorType();
				newExpression = expressionFactory.createTripleConditionExp(operatorFactory.
					createTripleConditionOp(operatorType), (IVariableExpression)subExp1,
					(IVariableExpression)subExp2, (IVariableExpression)subExp3);

			}
		}
		else {
			throw new ConditionException(8490,
										 new String[] {"Unknow Expression Type!"});
		}

		return newExpression;
	}

	/**
	 * Recreates a leaf by its kind. A constant keeps its name, and its value and data type are
	 * copied only when the value is non-null. A list is rebuilt item by item; a reference inside a
	 * list raises 8488, and unknown kinds raise 8489.
	 */
	private static IVariableExpression copyVariableExpression(IVariableExpression
		binaryExp) throws
		ConditionException {

		int expresisonType = binaryExp.expressionType();

		if (isReference(expresisonType)) {

			IReference ref = (IReference) binaryExp;
			return expressionFactory.createReference(ref.getName());
		}
		else if (isParameter(expresisonType)) {

			IParameter param = (IParameter) binaryExp;
			return expressionFactory.createParameter(param.getName(),
													 param.isRefParameter());
		}
		else if (isFormula(expresisonType)) {

			IFormula formula = (IFormula) binaryExp;
			return expressionFactory.createFormula(formula.getName());
		}
		else if (isConstant(expresisonType)) {

			IConstant constant = (IConstant) binaryExp;
			IConstant newConstant = expressionFactory.createConstant(constant.getName());
			if(constant.getValue() != null )
			{
				newConstant.setValue(constant.getValue());
				newConstant.setDataType(constant.getDataType());
			}

			return  newConstant;
		}
		else if (isVariableList(expresisonType)) {

			IVariableList varList = (IVariableList) binaryExp;
			IVariableList newVarList = expressionFactory.createVariableList(varList.
				getName());
			for (int i = 0; i < varList.size(); i++) {

				IVariableExpression subExp = copyVariableExpression(varList.
					getVariableExp(i));

				if (isConstant(subExp.expressionType())) {

					newVarList.addConstant( (IConstant) subExp);
				}
				else if (isFormula(subExp.expressionType())) {

					newVarList.addFormula( (IFormula) subExp);
				}
				else if (isParameter(subExp.expressionType())) {

					newVarList.addParameter( (IParameter) subExp);
				}
				else {
					throw new ConditionException(8488
												 ,
												 new String[] {"Unknown variable expression!"});
				}
			}
			return newVarList;
		}
		throw new ConditionException(8489, new String[] {"Unknown expression!"});
	}

	/**
	 * Returns null, so cloning a relation expression yields null.
	 */
	private static IExpression copyRelationExpression(IExpression expression) {
		return null;
	}
	
	private static String expressionValue(IVariableExpression varExp) throws
		ConditionException {
		
		if( isReference( varExp.expressionType() ) || 
				isFormula( varExp.expressionType() ) || isParameter( varExp.expressionType() ))
		{
			return "@"+varExp.getName();		
		}
		else if( isConstant( varExp.expressionType() ) )
		{
				return ((IConstant ) varExp).getValue();
		}
		else if( isVariableList( varExp.expressionType() ) )
		{
			IVariableList varList = ( IVariableList ) varExp;
			String tempStr = "" ;
			for ( int varListsize = 0 ; varListsize < varList.size() ; varListsize++ )
			{
			 tempStr += expressionValue ( varList.getVariableExp( varListsize) ) + "," ;
			}
			
			// Drops the trailing comma. The list must not be empty, since substring(0, -1) on an
			// empty string throws StringIndexOutOfBoundsException.
			return tempStr.substring(0, tempStr.length() - 1);
		}
		else
		{
			// Other leaf kinds render as null, which appears as "null" when joined into a larger
			// string.
			return null;
		}
	}
	
	public static String Expression2String(IExpression exp)throws
		ConditionException
	 {
	  String logicName = "";
	  if (isVariableExp(exp.expressionType()))
	  {
	   IVariableExpression varExp = (IVariableExpression) exp;
	   return expressionValue(varExp) ;
	  }
	  else if (isSingleExp(exp.expressionType()))
	  {
	   // Single nodes render as a function-style wrapper around the operand text, for example
	   // "isnull(@a)". Binary forms add no parentheses of their own, apart from the in and notin
	   // forms.
	   ISingleBooleanExpression sbexp = (ISingleBooleanExpression) exp;
	   String result = Expression2String(sbexp.getExpression());
	   int type = sbexp.getOperator().operatorType();
	   switch (type)
	   {
	   case OperatorTypes.NOT:
	    logicName = "!";
	    result = logicName + "(" + result + ")";
	    return result;
	   case OperatorTypes.ISNULL:
	    logicName = "isnull";
	    result = logicName + "(" + result + ")";
	    return result;
	   case OperatorTypes.NOT_ISNULL:
	    logicName = "notnull";
	    result = logicName + "(" + result + ")";
	    return result;
	   }
	  }
	  else if (isBinaryExp(exp.expressionType()))
	  {
	   String leftStr = "";
	   String rightStr = "";
	   IBinaryBooleanExpression bbexp = (IBinaryBooleanExpression) exp;
	   leftStr = Expression2String(bbexp.getExpression1());
	   rightStr = Expression2String(bbexp.getExpression2());
	   int type = bbexp.getOperator().operatorType();
	   switch (type)
	   {
	   case OperatorTypes.LESS_THAN:
	    logicName = "<";
	    leftStr = leftStr + logicName + rightStr;
	    return leftStr;
	   case OperatorTypes.LESS_THAN_EQUALS:
	    logicName = "<=";
	    leftStr = leftStr + logicName + rightStr;
	    return leftStr;
	   case OperatorTypes.MORE_THAN:
	    logicName = ">";
	    leftStr = leftStr + logicName + rightStr;
	    return leftStr;
	   case OperatorTypes.MORE_THAN_EUQALS:
	    logicName = ">=";
	    leftStr = leftStr + logicName + rightStr;
	    return leftStr;
	   case OperatorTypes.EQUALS:
	    logicName = "==";
	    leftStr = leftStr + logicName + rightStr;
	    return leftStr;
	   case OperatorTypes.NOT_EQUALS:
	    logicName = "!=";
	    leftStr = leftStr + logicName + rightStr;
	    return leftStr;
	   case OperatorTypes.AND:
	    logicName = " && ";
	    leftStr = leftStr + logicName + rightStr + "";
	    return leftStr;
	   case OperatorTypes.OR:
	    logicName = " || ";
	    leftStr = leftStr + logicName + rightStr + "";
	    return leftStr;
	   // IN renders as "@a in( 1,2)" for a list of 1 and 2, with a space after the opening
	   // parenthesis.
	   case OperatorTypes.IN:
	    logicName = " in";
	    leftStr = leftStr + logicName + "( " + rightStr + ")";
	    return leftStr;
	   case OperatorTypes.NOT_IN:
	    logicName = " notin";
	    leftStr = leftStr + logicName + "( " + rightStr + ")";
	    return leftStr;
	   case OperatorTypes.LIKE:
	    logicName = " like ";
	    leftStr = leftStr + logicName + rightStr;
	    return leftStr;
	   case OperatorTypes.NOT_LIKE:
		    logicName = " notlike ";
		    leftStr = leftStr + logicName + rightStr;
		    return leftStr;
	    
	   }
	  }
	  else if (isTripleExp(exp.expressionType()))
	  {
			   ITripleTupleExpression txp = (ITripleTupleExpression) exp;
			   String leftStr = Expression2String(txp.getExpression1());
			   String rightStrA = Expression2String(txp.getExpression2());
			   String rightStrB = Expression2String(txp.getExpression3());
			
			   // Triple forms render as between. NOT_BETWEEN wraps the result in "!(...)", and any
			   // other code gives the not-implemented text.
			   String result = leftStr + " between(" + rightStrA + "," + rightStrB + ")";
			   int type = txp.getOperator().operatorType();
			   switch (type)
			   {
			   case OperatorTypes.BETWEEN:
			    return result;
			   case OperatorTypes.NOT_BETWEEN:
			    result="!("+result+")";
			    return result;
			   }
			   return "<triple not implemented>";
	  }
	  return "<unspported expression type>";
	 }
}
