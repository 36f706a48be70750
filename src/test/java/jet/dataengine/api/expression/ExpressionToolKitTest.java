/*
 * Builds a filter from the expression and operator factories, combines the parts with the tool
 * kit's AND, OR and NOT builders, and checks the printed form, deep copy and dependency lists. It
 * then checks the names against the TestReports catalog. Known names pass, names in another case
 * are rewritten to the catalog's spelling, and an unknown column raises a ConditionException with
 * its message key.
 */
package jet.dataengine.api.expression;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Types;

import jet.TestReports;
import jet.dataengine.api.expression.tuple.ITupleExpression;
import jet.dataengine.api.expression.variable.IConstant;
import jet.dataengine.api.expression.variable.IVariableExpression;

import org.junit.jupiter.api.Test;

class ExpressionToolKitTest {

    @Test
    void aFilterIsBuiltClonedPrintedRenamedAndCheckedAgainstTheCatalog() throws Exception {
        IExpressionFactory f = ExpressionFactoryCreator.getIExpressionFactory();
        IOperatorFactory of = ExpressionFactoryCreator.getIOperatorFactory();
        IConstant sixty = f.createConstant("60");
        sixty.setDataType(Types.INTEGER);
        IConstant hundred = f.createConstant("100");
        hundred.setDataType(Types.INTEGER);
        IVariableExpression amount = (IVariableExpression) f.createReference("AMOUNT");
        ITupleExpression above = f.createBinaryConditionExp(of.createBinaryConditionOp(OperatorTypes.MORE_THAN),
                amount, sixty);
        ITupleExpression east = f.createBinaryConditionExp(of.createBinaryConditionOp(OperatorTypes.EQUALS),
                (IVariableExpression) f.createReference("REGION"), (IVariableExpression) f.createParameter("P_REGION", false));
        ITupleExpression between = f.createTripleConditionExp(of.createTripleConditionOp(OperatorTypes.BETWEEN),
                amount, sixty, hundred);
        // The filter reads (AMOUNT > 60 and REGION = P_REGION) or not (AMOUNT between 60 and 100).
        IExpression filter = ExpressionToolKit.buildOrExpression(ExpressionToolKit.buildAndExpression(above, east),
                ExpressionToolKit.buildNotExpression(between));

        String text = ExpressionToolKit.Expression2String(filter);
        // References and parameters both print with a leading @. The AND part prints without
        // parentheses, while the negated operand is wrapped in them.
        assertEquals("@AMOUNT>60 && @REGION==@P_REGION || !(@AMOUNT between(60,100))", text);
        // The clone is a separate object that prints exactly the same text.
        IExpression copy = ExpressionToolKit.cloneExpression(filter);
        assertNotSame(filter, copy);
        assertEquals(text, ExpressionToolKit.Expression2String(copy));
        // References are listed in order of appearance with duplicates kept, so AMOUNT shows up
        // twice; parameters are listed apart from them.
        assertArrayEquals(new String[] { "AMOUNT", "REGION", "AMOUNT" }, ExpressionToolKit.getDependentRefNames(filter));
        assertArrayEquals(new String[] { "P_REGION" }, ExpressionToolKit.getDependentParNames(filter));

        TestReports t = TestReports.create();
        // Returns without an exception because every reference in the filter names a column of the
        // data source.
        ExpressionToolKit.checkExpAllName(t.universe, TestReports.DATA_SOURCE, filter);
        IExpression lower = ExpressionToolKit.buildNotExpression(f.createBinaryConditionExp(of.createBinaryConditionOp(OperatorTypes.EQUALS),
                (IVariableExpression) f.createReference("region"), (IVariableExpression) f.createParameter("p_region", false)));
        // replaceAllName rewrites the names in place against the data source's database, so region
        // and p_region print in upper case afterwards.
        ExpressionToolKit.replaceAllName(t.universe.getDatabase(TestReports.DATA_SOURCE), lower);
        assertEquals("!(@REGION==@P_REGION)", ExpressionToolKit.Expression2String(lower), "names become the catalog's");
        IExpression unknown = ExpressionToolKit.buildAndExpression(above, f.createBinaryConditionExp(
                of.createBinaryConditionOp(OperatorTypes.EQUALS), (IVariableExpression) f.createReference("NOPE"), sixty));
        // The unknown NOPE reference makes the whole AND expression fail with key 8483, even
        // though its other side is valid.
        assertEquals(8483, assertThrows(ConditionException.class,
                () -> ExpressionToolKit.checkExpAllName(t.universe, TestReports.DATA_SOURCE, unknown)).getPartMessKey());
    }
}
