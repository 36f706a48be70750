/*
 * Parses the where string into a CritNode tree, then walks it, turning each AND group into a
 * left-nested chain of AND expressions and the OR child into an OR over that chain. Leaves must be
 * simple comparisons: the name becomes a reference and the literal a typed constant. Parse, token
 * and conversion errors all surface as DSException 2058 carrying the where text. parser must run
 * before getAllExpression, which keeps the last result.
 */
package jet.dataengine8.core.queryengine.sqltoolkit;

import com.mirevo.api.datatypes.Types;
import com.mirevo.dataservice.api.schema.relational.JAttribute;

import java.io.StringReader;

import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.ExpressionFactoryCreator;
import jet.dataengine.api.expression.ExpressionToolKit;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.IExpressionFactory;
import jet.dataengine.api.expression.OperatorTypes;
import jet.dataengine.api.expression.variable.IConstant;
import jet.dataengine.api.expression.variable.IVariableExpression;
import jet.dataengine.util.StringTools;

/**
 * Turns a where string (a security policy of a catalog query, in SQL) into a record-level
 * condition expression: its AND, OR and NOT structure, each comparison of a name with a value
 * becoming the comparison of the reference with a typed constant (the type of the name's catalog
 * resource; text for a quoted value). A condition of another form can't become an expression:
 * DSException 2058 names it, so the policy is never dropped.
 */
public class IExpressionBuilder4WhereString {

    /**
     * May be null; dataType then always falls back to DECIMAL.
     */
    private final ResourceContainer resourceContainer;

    /**
     * Reset to null at the start of every parser call, so a failed parse leaves no older
     * expression behind.
     */
    private IExpression allExpression;

    public IExpressionBuilder4WhereString(ResourceContainer resourceContainer) {
        this.resourceContainer = resourceContainer;
    }

    /** Parses the where string; getAllExpression then gives its expression (null for none). */
    public void parser(NameFinder nameFinder, String where) throws DSException {
        allExpression = null;
        // A blank string means no condition, so the result stays null and nothing is parsed.
        if (StringTools.isEmptyStringWithTrim(where)) {
            return;
        }
        SQLSearchConditionParser p = new SQLSearchConditionParser(new StringReader(where));
        // Set before search_condition runs, since that call builds the whole tree.
        p.nameFinder = nameFinder;
        CritNode root;
        try {
            root = p.search_condition();
        } catch (ParseException e) {
            throw new DSException(2058, new Object[]{where}, e);
        } catch (TokenMgrError e) {
            throw new DSException(2058, new Object[]{where}, e);
        }
        try {
            // Errors from the expression factory get the same code, so a caller sees one error for
            // any unusable policy.
            allExpression = convert(root);
        } catch (ConditionException e) {
            throw new DSException(2058, new Object[]{where}, e);
        }
    }

    public IExpression getAllExpression() {
        return allExpression;
    }

    private IExpression convert(CritNode node) throws DSException, ConditionException {
        IExpression and = null;
        CritNode orNode = null;
        // Mirrors CritNode.text: the AND children are combined left to right, and the OR child is
        // applied last.
        for (int i = 0; i < node.getChildren().size(); i++) {
            CritNode c = node.getChildren().elementAt(i);
            if (c.getType() == 1) {
                orNode = c;
                continue;
            }
            IExpression e = c.thePrd != null ? predicate(c.thePrd) : convert(c);
            // A null sub-result, which an empty parenthesized group gives, is skipped and does not
            // break the AND chain.
            if (e == null) {
                continue;
            }
            // IS FALSE and IS NOT TRUE negate the condition
            if (c.truthValue != null && c.truthValue.endsWith("FALSE") != (c.truthValue.indexOf("NOT") >= 0)) {
                // IS TRUE and IS NOT FALSE leave e as it is.
                e = ExpressionToolKit.buildNotExpression(e);
            }
            // NOT wraps the result of the IS test, in the same order CritNode.text uses.
            if (c.notId) {
                e = ExpressionToolKit.buildNotExpression(e);
            }
            // The chain nests to the left: A, B and C give AND(AND(A, B), C).
            and = and == null ? e : ExpressionToolKit.buildAndExpression(and, e);
        }
        if (orNode != null) {
            IExpression or = convert(orNode);
            if (or != null) {
                // The OR child becomes the right side, so A AND B OR C gives OR(AND(A, B), C);
                // with no AND children, the OR side stands alone.
                and = and == null ? or : ExpressionToolKit.buildOrExpression(and, or);
            }
        }
        return and;
    }

    private IExpression predicate(Predicate prd) throws DSException, ConditionException {
        // Only a comparison of a bare name with a literal converts; anything else fails with the
        // predicate's text named.
        Object[] comparison = prd.getSimpleComparison();
        if (comparison == null) {
            throw new DSException(2058, new Object[]{"unsupported condition: " + prd});
        }
        // a catalog name (@name) by its mapping name, a column by its (qualified) column name
        String name = comparison[0] instanceof ColumnReference ? comparison[0].toString()
                : ((MappingName) comparison[0]).name;
        // The literal arrives as its SQL text, quotes included.
        String value = (String) comparison[2];
        IExpressionFactory factory = ExpressionFactoryCreator.getIExpressionFactory();
        IConstant constant;
        // A quoted literal becomes text with its doubled quotes undone: 'it''s' gives it's, typed
        // VARCHAR.
        if (value.length() >= 2 && value.startsWith("'") && value.endsWith("'")) {
            constant = factory.createConstant(value.substring(1, value.length() - 1).replaceAll("''", "'"));
            constant.setDataType(Types.VARCHAR);
        } else {
            // An unquoted literal keeps its text, and its type comes from the name's catalog
            // resource, for example 100 compared with a DECIMAL field.
            constant = factory.createConstant(value);
            constant.setDataType(dataType(name));
        }
        // The reference always goes on the left and the constant on the right.
        return factory.createBinaryConditionExp(
                ExpressionFactoryCreator.getIOperatorFactory().createBinaryConditionOp(operator((String) comparison[1])),
                (IVariableExpression) factory.createReference(name), (IVariableExpression) constant);
    }

    /** The type of the catalog resource of the name; a number when it has none. */
    private int dataType(String name) throws DSException {
        // The name is looked up without regard to case.
        if (resourceContainer != null && resourceContainer.containsIgnoreCase(name)) {
            JAttribute att = resourceContainer.getJAttribute();
            if (att != null) {
                return att.getDataType();
            }
        }
        // DECIMAL applies when there is no container, the name is not found, or no attribute comes
        // back.
        return Types.DECIMAL;
    }

    private static int operator(String op) throws DSException {
        // Surrounding spaces are trimmed; both <> and != mean not equals.
        String o = op.trim();
        if (o.equals("=")) return OperatorTypes.EQUALS;
        if (o.equals("<>") || o.equals("!=")) return OperatorTypes.NOT_EQUALS;
        if (o.equals("<")) return OperatorTypes.LESS_THAN;
        if (o.equals(">")) return OperatorTypes.MORE_THAN;
        if (o.equals("<=")) return OperatorTypes.LESS_THAN_EQUALS;
        if (o.equals(">=")) return OperatorTypes.MORE_THAN_EUQALS;
        // Any other operator fails instead of being read as a nearby one.
        throw new DSException(2058, new Object[]{"unsupported operator: " + op});
    }
}
