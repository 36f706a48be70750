/*
 * Builds a data source query directly on a QueryManager, takes its raw data task from the manager,
 * and runs a FilterSortTask over that task. The filter and the sort come from the expression
 * factories as a single sort expression: the condition AMOUNT > 60 wrapped in a sort operator on
 * AMOUNT descending. execute is called before getResult, and the resulting relation is read row by
 * row.
 */
package jet.dataengine8.core;

import static org.junit.jupiter.api.Assertions.*;

import com.mirevo.dataservice.relational.ARelation;
import com.mirevo.dataservice.relational.IRelationData;

import jet.TestReports;
import jet.dataengine.api.DataEngineOption;
import jet.dataengine.api.expression.ExpressionFactoryCreator;
import jet.dataengine.api.expression.IExpressionFactory;
import jet.dataengine.api.expression.IOperatorFactory;
import jet.dataengine.api.expression.IOperatorInforFactory;
import jet.dataengine.api.expression.OperatorInfoToolkit;
import jet.dataengine.api.expression.OperatorTypes;
import jet.dataengine.api.expression.info.ISortInformationCollector;
import jet.dataengine.api.expression.tuple.ITupleExpression;
import jet.dataengine.api.expression.variable.IConstant;
import jet.dataengine.api.expression.variable.IVariableExpression;
import jet.dataengine8.query.DataSourceQuery;
import jet.dataengine8.query.QueryManager;

import org.junit.jupiter.api.Test;

/** A local filter and sort over the rows of a raw data task, as group queries use them. */
class FilterSortTaskTest {

    @Test
    void filtersAndSortsTheRawRows() throws Exception {
        TestReports t = TestReports.create();
        DataEngineOption option = new DataEngineOption();
        QueryManager manager = new QueryManager(option);
        DataSourceQuery q = new DataSourceQuery(manager, 1);
        q.setCatalog(t.universe);
        q.setDataSourceName(TestReports.DATA_SOURCE);
        q.setQueryName(TestReports.QUERY);
        q.setMappingNames(new String[] {"CUST_ID", "NAME", "REGION", "AMOUNT"});
        q.setSpecialFields(TestReports.specialFields());
        q.setCannotBeChange();
        // getOrCreateTask gives the manager's raw task for this query, and the filter task reads
        // its rows.
        RawDataQueryTask raw = manager.getOrCreateTask(q);

        IExpressionFactory f = ExpressionFactoryCreator.getIExpressionFactory();
        IOperatorFactory of = ExpressionFactoryCreator.getIOperatorFactory();
        IOperatorInforFactory inf = ExpressionFactoryCreator.getIOperatorInforFactory();
        IConstant sixty = f.createConstant("60");
        // The constant is typed INTEGER to match the AMOUNT column it is compared with.
        sixty.setDataType(java.sql.Types.INTEGER);
        ITupleExpression amountAbove = f.createBinaryConditionExp(of.createBinaryConditionOp(OperatorTypes.MORE_THAN),
                (IVariableExpression) f.createReference("AMOUNT"), (IVariableExpression) sixty);
        ISortInformationCollector byAmountDesc = inf.createSortInfoCollector();
        byAmountDesc.addSortInformation(inf.createSortInfo(f.createReference("AMOUNT"), OperatorInfoToolkit.SORT_DESCENDING, false));

        FilterSortTask task = new FilterSortTask(q, option, f.createSortExp(amountAbove, of.createSortOp(byAmountDesc)), raw);
        task.execute();
        ARelation r = ((IRelationData) task.getResult()).createRelation();
        StringBuffer names = new StringBuffer();
        while (r.next()) {
            names.append(r.getString(2)).append('|');
        }
        // AMOUNT > 60 keeps Alice 120, Bob 80 and Carol 200, and descending amount orders them
        // Carol, Alice, Bob. Column 2 of the relation is NAME.
        assertEquals("Carol Clark|Alice Adams|Bob Brown|", names.toString());
        assertTrue(task.isSuccess());
        // The manager is closed last, after the relation has been read.
        manager.close();
    }
}
