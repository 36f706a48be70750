/*
 * Builds a sort wrapped around a filter through the expression factories, and checks that the
 * push-down parser turns all of it into SQL text with table-qualified columns and leaves nothing
 * to evaluate locally. A second expression then checks that a parameter reference is replaced by
 * its value, which comes from the parameter list held in the resource container.
 */
package jet.dataengine8.core.pushdown;

import static org.junit.jupiter.api.Assertions.*;

import jet.TestReports;
import jet.dataengine.api.expression.ExpressionFactoryCreator;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.IExpressionFactory;
import jet.dataengine.api.expression.IOperatorFactory;
import jet.dataengine.api.expression.IOperatorInforFactory;
import jet.dataengine.api.expression.OperatorInfoToolkit;
import jet.dataengine.api.expression.OperatorTypes;
import jet.dataengine.api.expression.info.ISortInformationCollector;
import jet.dataengine.api.expression.tuple.ITupleExpression;
import jet.dataengine.api.expression.variable.IConstant;
import jet.dataengine.api.expression.variable.IVariableExpression;
import jet.dataengine.api.query.ParameterValueList;
import jet.dataengine8.core.queryengine.sqltoolkit.ResourceContainer;
import jet.formula.ParamDesc;
import jet.dataengine8.core.queryengine.transform.QueryTransform;
import jet.universe.JetUJDBCConnection;

import org.junit.jupiter.api.Test;

/** A record-level filter and sort of a catalog query split into the SQL-92 WHERE and ORDER BY. */
class ExpPushDownParserTest {

    @Test
    void pushesFilterAndSortIntoSql() throws Exception {
        TestReports t = TestReports.create();
        // One connection supplies both the parsed connection and the support info that each
        // getInstance call needs.
        JetUJDBCConnection conn = (JetUJDBCConnection) t.universe.getDatabase(TestReports.DATA_SOURCE).getConnection();
        // An empty parameter list is enough here because the first expression holds no parameter.
        ResourceContainer rc = new ResourceContainer(t.universe, TestReports.DATA_SOURCE, new ParameterValueList());
        IExpressionFactory f = ExpressionFactoryCreator.getIExpressionFactory();
        IOperatorFactory of = ExpressionFactoryCreator.getIOperatorFactory();
        IOperatorInforFactory inf = ExpressionFactoryCreator.getIOperatorInforFactory();
        IConstant sixty = f.createConstant("60");
        // The constant is created from text and then typed INTEGER, so the SQL shows it unquoted
        // as 60, while the String parameter below comes out quoted.
        sixty.setDataType(java.sql.Types.INTEGER);
        ITupleExpression amountAbove = f.createBinaryConditionExp(of.createBinaryConditionOp(OperatorTypes.MORE_THAN),
                (IVariableExpression) f.createReference("AMOUNT"), (IVariableExpression) sixty);
        ISortInformationCollector byRegion = inf.createSortInfoCollector();
        byRegion.addSortInformation(inf.createSortInfo(f.createReference("REGION"), OperatorInfoToolkit.SORT_ASCENDING, false));
        // The sort expression wraps the condition; the parser reports the two separately, as the
        // condition string and the sort string.
        IExpression exp = f.createSortExp(amountAbove, of.createSortOp(byRegion));

        ExpPushDownParser parser = ExpPushDownParser.getInstance(exp, rc, QueryTransform.parseConnection(conn),
                conn.getSupportInfo());
        // The comparisons are trimmed because the surrounding whitespace of the generated text
        // isn't fixed.
        assertEquals("CUSTOMERS.AMOUNT > 60", parser.getSQLConditionString().trim());
        assertEquals("CUSTOMERS.REGION ASC", parser.getSQLSortString().trim());
        // Both local expressions are null, meaning the whole expression went into the SQL and
        // nothing is left to apply after the fetch.
        assertNull(parser.getLocalConditionExpression());
        assertNull(parser.getLocalSetExpression());

        // a parameter of the condition goes into the SQL as its value
        ParameterValueList values = new ParameterValueList();
        java.util.Vector west = new java.util.Vector();
        west.addElement("West");
        // The descriptor's name must match the name passed to createParameter, and its value
        // vector holds the single value West.
        values.addParameterValue(new ParamDesc(TestReports.PARAM, "String", "", null, west, "", 0, 0));
        ITupleExpression regionIsParam = f.createBinaryConditionExp(of.createBinaryConditionOp(OperatorTypes.EQUALS),
                (IVariableExpression) f.createReference("REGION"), (IVariableExpression) f.createParameter(TestReports.PARAM, false));
        // A new container is built to carry the values; the first container held an empty list.
        parser = ExpPushDownParser.getInstance(regionIsParam,
                new ResourceContainer(t.universe, TestReports.DATA_SOURCE, values), QueryTransform.parseConnection(conn),
                conn.getSupportInfo());
        // The String value is written as a quoted literal, and again nothing stays local.
        assertEquals("CUSTOMERS.REGION = 'West'", parser.getSQLConditionString().trim());
        assertNull(parser.getLocalConditionExpression());
    }
}
