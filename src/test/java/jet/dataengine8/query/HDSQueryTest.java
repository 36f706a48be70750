package jet.dataengine8.query;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Types;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import jet.TestReports;
import jet.connect.DbChar;
import jet.connect.DbColDesc;
import jet.connect.DbDate;
import jet.connect.DbTime;
import jet.dataengine.api.DataEngineOption;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.dbbuffer.ParallelRecordModel;
import jet.dataengine.api.query.HDSBranchDescription;
import jet.dataengine.api.query.HDSQueryOption;
import jet.dataengine.api.query.JHDSQuery;
import jet.dataengine.api.query.JQuery;
import jet.dataengine.api.query.SpecialFields;
import jet.dataengine.groupengine.GroupModel;
import jet.dataengine.groupengine.LeafGroupList;
import jet.dataengine.groupengine.LeafGroupModel;
import jet.dataengine8.core.DataEngineImpl;
import jet.formula.JavaFormula;

import org.junit.jupiter.api.Test;

/** A hierarchical (HDS) query run through the data engine, its query manager, HDS task and group engine. */
class HDSQueryTest {

    /**
     * A query that may give no record (record-level security's noRecord) reads the empty dataset:
     * the parallel buffer gives its one placeholder record to branch 0 and the group tree holds it.
     */
    @Test
    void noRecordQueryGivesThePlaceholderRecordOfItsBranch() throws Exception {
        DataEngineImpl engine = new DataEngineImpl(new DataEngineOption());
        JHDSQuery hds = engine.createHDSQuery(1);
        hds.setCatalog(TestReports.create().universe);
        hds.setDataSourceName(TestReports.DATA_SOURCE);
        hds.setQueryName("Regions");
        SpecialFields sf = new SpecialFields();
        sf.setUserName(new DbChar());
        sf.setModifiedDate(new DbDate());
        sf.setModifiedTime(new DbTime());
        sf.setPrintDate(new DbDate());
        sf.setPrintTime(new DbTime());
        hds.setSpecialFields(sf);
        hds.setJavaFormula(new JavaFormula());

        // two levels: regions, and the customers of each region (the branch's detail table)
        DbColDesc region = new DbColDesc("REGION", Types.VARCHAR, 20, 0, 1);
        DbColDesc name = new DbColDesc("NAME", Types.VARCHAR, 40, 0, 1);
        GroupModel top = new GroupModel(null, null, null, 0, -1, -1, -1, null);
        GroupModel byRegion = new GroupModel(region, null, top, 1, 0, 0, 0, null);
        LeafGroupModel byName = new LeafGroupModel(name, null, byRegion, 2, 0, 0, 0, null);
        HDSBranchDescription branch = new HDSBranchDescription(0, "Regions.Customer", new String[] {"REGION", "NAME"},
                new String[0], null, null, null, false, null);
        Hashtable groupables = new Hashtable();
        groupables.put("Regions.Customer", new LeafGroupList(byName));
        Hashtable length = new Hashtable();
        length.put("Regions", 1);
        length.put("Regions.Customer", 1);
        Hashtable pos = new Hashtable();
        pos.put("Regions", 0);
        pos.put("Regions.Customer", 1);
        Hashtable children = new Hashtable();
        children.put("Regions", new Vector(List.of("Regions.Customer")));
        ParallelRecordModel model = new ParallelRecordModel(new DbColDesc[] {region, name}, groupables,
                new int[] {0, 1}, length, pos, new Vector(List.of("Regions.Customer")), children, "Regions",
                new Hashtable(), new Hashtable(), new HDSBranchDescription[] {branch});
        top.setRecordModelInfo(model);
        byRegion.setRecordModelInfo(model);
        byName.setRecordModelInfo(model);
        hds.setGroupModel(top);
        hds.setBranchDescriptions(new HDSBranchDescription[] {branch});
        hds.setRecordModel(model);
        HDSQueryOption option = new HDSQueryOption();
        option.setSingleThread(true);
        option.setNoRecord(true);
        hds.setOption(option);
        engine.prepareQuery(new JQuery[] {hds});

        Group root = engine.getResult(1);
        assertEquals(1, root.groupNumber());
        Group leaf = root.get(0).get(0);
        JRecord placeholder = leaf.fetchRecord();
        assertEquals(1, placeholder.getPosition());
        assertTrue(placeholder.getCell("NAME").isNull());
        assertNull(leaf.fetchRecord());
        assertEquals(0, engine.getTotalRecords(1).intValue());
        engine.close();
        assertTrue(hds.isClosed());
    }
}
