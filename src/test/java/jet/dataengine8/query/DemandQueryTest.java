/*
 * Registers an on-demand query in the catalog's data source, with one query field and one psql
 * field per column, builds the engine's DemandQuery under the same name, and runs it through the
 * manager's raw data task. The second test adds an orders table with a prejoin and names the
 * prejoin in the join list, checking that rows come out joined rather than as a cross product.
 */
package jet.dataengine8.query;

import static org.junit.jupiter.api.Assertions.*;

import com.mirevo.dataservice.relational.ARelation;
import com.mirevo.dataservice.relational.IRelationData;

import jet.TestReports;
import jet.dataengine.api.DataEngineOption;
import jet.dataengine8.core.RawDataQueryTask;
import jet.universe.JetUDatabase;
import jet.universe.JetUDemandQuery;
import jet.universe.JetUFldQueryField;
import jet.universe.JetUPrejoin;
import jet.universe.psql.RptPsqlQuery;

import org.junit.jupiter.api.Test;

/** An on-demand query of the catalog run through the query manager. */
class DemandQueryTest {

    /** A demand query of the catalog over the named columns, and the engine's query of it, not yet run. */
    private static DemandQuery demandQuery(TestReports t, QueryManager manager, String name, String... cols) throws Exception {
        JetUDatabase db = t.universe.getDatabase(TestReports.DATA_SOURCE);
        JetUDemandQuery dq = new JetUDemandQuery();
        dq.name.set(name);
        // The catalog query is added to the database first; its fields and psql are attached
        // afterwards, and the map table is reset once all of it is in place.
        db.add(dq);
        RptPsqlQuery psql = new RptPsqlQuery(t.universe);
        psql.setUniverse(t.universe, TestReports.DATA_SOURCE);
        for (String col : cols) {
            JetUFldQueryField qf = new JetUFldQueryField();
            qf.name.set(col);
            // Each column name serves both as the field's own name and as the field it refers to.
            qf.refField.set(col);
            dq.add(qf);
            // The psql query gets the same columns, in the same order as the mapping names.
            psql.addUFieldByName(col);
        }
        dq.setPsqlQuery(psql);
        db.resetMapTable();

        DemandQuery q = new DemandQuery(manager, 1);
        q.setCatalog(t.universe);
        q.setDataSourceName(TestReports.DATA_SOURCE);
        // The engine query names the catalog query registered above.
        q.setQueryName(name);
        q.setMappingNames(cols);
        q.setSpecialFields(TestReports.specialFields());
        return q;
    }

    /** The rows of the query, run through the manager's task. */
    private static ARelation run(QueryManager manager, DemandQuery q) throws Exception {
        // Locks the query before the manager builds its task.
        q.setCannotBeChange();
        RawDataQueryTask task = manager.getOrCreateTask(q);
        task.execute();
        // The relation cursor starts before the first row, so callers step with next.
        return ((IRelationData) task.getResult()).createRelation();
    }

    @Test
    void runsTheNamedOnDemandQueryOfTheDataSource() throws Exception {
        TestReports t = TestReports.create();
        QueryManager manager = new QueryManager(new DataEngineOption());
        DemandQuery q = demandQuery(t, manager, "CustomerDemand", "NAME", "AMOUNT");
        ARelation r = run(manager, q);
        StringBuffer rows = new StringBuffer();
        while (r.next()) {
            rows.append(r.getString(1)).append(':').append(r.getString(2)).append('|');
        }
        // All five customers come back in fixture order, with columns read 1-based.
        assertEquals("Alice Adams:120|Bob Brown:80|Carol Clark:200|Dan Dorsey:50|Eve Evans:10|", rows.toString());
        // The manager hands back the same query object by its id.
        assertSame(q, manager.getQuery(1));
        manager.close();
    }

    @Test
    void theJoinsOfItsJoinPathJoinTheTablesOfTheQuery() throws Exception {
        TestReports t = TestReports.create();
        // The prejoin joins orders to customers on CUST_ID.
        t.addOrders().add(new JetUPrejoin("CustomerOrders", "CUSTOMERS.CUST_ID = ORDERS.CUST_ID"));
        QueryManager manager = new QueryManager(new DataEngineOption());
        DemandQuery q = demandQuery(t, manager, "Orders", "NAME", "TOTAL");
        q.setJoinList(new String[] {"CustomerOrders"});
        ARelation r = run(manager, q);
        StringBuffer rows = new StringBuffer();
        while (r.next()) {
            rows.append(r.getString(1).charAt(0)).append(r.getInt(2)).append('|');
        }
        // Each entry is the first letter of the name plus the order total: Alice has two orders,
        // Carol and Dan one each, and Bob and Eve none, giving 4 rows instead of the 20 that a
        // cross product of 5 customers and 4 orders would give.
        assertEquals("A50|A150|C300|D20|", rows.toString(), "4 orders, not 5 x 4");
        manager.close();
    }
}
