/*
 * Runs a group query on a prepared raw data source query through the data engine, checking the
 * group tree, its summaries, record fetch, and that closing the engine closes both queries. A
 * second test checks the query manager's rules on ids and lifecycle through the message keys
 * carried by DSException.
 */
package jet.dataengine8.query;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Types;

import jet.TestReports;
import jet.connect.DbColDesc;
import jet.dataengine.api.DSException;
import jet.dataengine.api.DataEngineOption;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.dbbuffer.RecordModelInfo;
import jet.dataengine.api.query.GroupQueryOption;
import jet.dataengine.api.query.JDataSourceQuery;
import jet.dataengine.api.query.JGroupQuery;
import jet.dataengine.api.query.JQuery;
import jet.dataengine.groupengine.GroupModel;
import jet.dataengine.groupengine.LeafGroupModel;
import jet.dataengine8.core.DataEngineImpl;
import jet.formula.AggDesc;

import org.junit.jupiter.api.Test;

/** Group queries over a catalog query, run through the data engine and its query manager. */
class GroupAndCubeQueryTest {

    /**
     * Fills in only the catalog settings; each caller decides whether to lock or prepare the
     * query.
     */
    private static JDataSourceQuery customers(JDataSourceQuery q) throws Exception {
        q.setCatalog(TestReports.create().universe);
        q.setDataSourceName(TestReports.DATA_SOURCE);
        q.setQueryName(TestReports.QUERY);
        q.setMappingNames(new String[] {"CUST_ID", "NAME", "REGION", "AMOUNT"});
        q.setSpecialFields(TestReports.specialFields());
        return q;
    }

    @Test
    void groupQueryGroupsRowsByRegionWithSummaries() throws Exception {
        DataEngineImpl engine = new DataEngineImpl(new DataEngineOption());
        JDataSourceQuery raw = customers(engine.createDataSourceQuery(1));
        // The raw query is prepared first under id 1 so that the group query can name it as its
        // base.
        engine.prepareQuery(new JQuery[] {raw});

        DbColDesc region = new DbColDesc("REGION", Types.VARCHAR, 20, 0, 1);
        DbColDesc name = new DbColDesc("NAME", Types.VARCHAR, 40, 0, 1);
        // The record model lists the columns in the same order as the mapping names.
        RecordModelInfo model = new RecordModelInfo(new DbColDesc[] {new DbColDesc("CUST_ID", Types.INTEGER, 10, 0, 1),
                name, region, new DbColDesc("AMOUNT", Types.INTEGER, 10, 0, 1)});
        // as the engine lays them out: a root that groups by nothing, then the levels
        GroupModel top = new GroupModel(null, null, null, 0, -1, -1, -1, null);
        GroupModel byRegion = new GroupModel(region, null, top, 1, 0, 0, 0, null);
        LeafGroupModel byName = new LeafGroupModel(name, null, byRegion, 2, 0, 0, 0, null);
        // Every level of the tree shares one record model.
        top.setRecordModelInfo(model);
        byRegion.setRecordModelInfo(model);
        byName.setRecordModelInfo(model);
        JGroupQuery group = engine.createGroupQuery(2);
        group.setBaseId(1);
        group.setGroupModel(top);
        GroupQueryOption option = new GroupQueryOption();
        option.setSingleThread(true);
        group.setOption(option);
        engine.prepareQuery(new JQuery[] {group});

        Group root = engine.getResult(2);
        // The regions East, West and North make three groups under the root.
        assertEquals(3, root.groupNumber());
        Group east = root.get(0);
        assertEquals("East", east.getGroupValue().toString());
        // East's summary of AMOUNT over REGION is 120 + 80 = 200.
        assertEquals(200.0, Double.parseDouble(east.getAggValue(new AggDesc(0, "AMOUNT", "REGION", null)).toString()));
        assertEquals("5", root.getAggValue(new AggDesc(1, "AMOUNT", "", null)).toString());
        Group alice = east.get(0);
        // The leaf group of Alice yields one record and then null.
        JRecord r = alice.fetchRecord();
        assertEquals("Alice Adams", r.getCell("NAME").toString());
        assertNull(alice.fetchRecord());

        engine.close();
        // Closing the engine closes both the group query and its base query.
        assertTrue(group.isClosed());
        assertTrue(raw.isClosed());
    }

    @Test
    void queryIdsAreUniqueAndClosedQueriesRefuseUse() throws Exception {
        QueryManager manager = new QueryManager(new DataEngineOption());
        DataSourceQuery q = new DataSourceQuery(manager, 5);
        // Id 5 is already taken by the data source query, so a group query under it fails with key
        // 1063, whatever its type.
        DSException dup = assertThrows(DSException.class, () -> new GroupQuery(manager, 5));
        assertEquals(1063, dup.getPartMessKey());
        q.setMappingNames(new String[] {"A"});
        q.setCannotBeChange();
        // A setter called after locking fails with key 1004.
        assertEquals(1004, assertThrows(DSException.class, () -> q.setMappingNames(new String[] {"B"})).getPartMessKey());
        manager.close();
        // Closing the manager removes its queries, and a closed query then fails with key 1005.
        assertNull(manager.getQuery(5));
        assertEquals(1005, assertThrows(DSException.class, () -> q.getMappingNames()).getPartMessKey());
    }
}
