/*
 * Builds a hierarchical data source in the catalog from nested tables and fields, then an HDS
 * query over it. The query has one branch per detail table, each with a leaf group under a region
 * level, and a parallel record model that spans every column. Three tests read it: a noRecord
 * query whose file doesn't exist, a URI whose parameter picks the file, and a stream factory that
 * replaces the URI and feeds two branches. Each test uses id 1 in its own engine with the
 * single-thread option.
 */
package jet.dataengine8.query;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Types;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import jet.TestReports;
import jet.connect.DbColDesc;
import jet.dataengine.api.DataEngineOption;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.dbbuffer.ParallelRecordModel;
import jet.dataengine.api.dbbuffer.RecordModelInfo;
import jet.dataengine.api.query.HDSBranchDescription;
import jet.dataengine.api.query.HDSQueryOption;
import jet.dataengine.api.query.JHDSQuery;
import jet.dataengine.api.query.JQuery;
import jet.dataengine.api.query.ParameterValueList;
import jet.dataengine.groupengine.GroupModel;
import jet.dataengine.groupengine.LeafGroupList;
import jet.dataengine.groupengine.LeafGroupModel;
import jet.dataengine8.core.DataEngineImpl;
import jet.dataengine8.dbbuffer.HDSEngine;
import jet.dataengine8.dbbuffer.ParallelDbBuffer;
import jet.formula.JavaFormula;
import jet.formula.ParamDesc;
import jet.universe.JetUHDSField;
import jet.universe.JetUHDSTable;
import jet.universe.JetUHierDataSource;
import jet.universe.JetUUniverse;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A hierarchical (HDS) query over an XML document (regions with their customers and offices), run
 * through the data engine, its query manager, HDS task and group engine; its record model is laid
 * out as the query builder lays it out: the group column first, then each table's columns.
 */
class HDSQueryTest {

    /**
     * East holds Alice, then the Boston office, then Bob; West holds only Carol and no office, so
     * the read order and the missing West office show in the asserts.
     */
    static final String XML = "<Regions><Region><Name>East</Name><Customer id='1'><Name>Alice</Name></Customer>"
            + "<Office><City>Boston</City></Office><Customer id='2'><Name>Bob</Name></Customer></Region>"
            + "<Region><Name>West</Name><Customer id='3'><Name>Carol</Name></Customer></Region></Regions>";
    static final String CUSTOMER = "Regions.Region.Customer", OFFICE = "Regions.Region.Office";
    /**
     * GROUP is an unnamed INTEGER column, and the rest are VARCHAR 40; the order GROUP, REGION,
     * ID, NAME, CITY is the full model's column order.
     */
    static final DbColDesc GROUP = new DbColDesc(null, Types.INTEGER, 0, 0, 2), REGION = col("REGION_NAME"),
            ID = col("CUSTOMER_ID"), NAME = col("CUST_NAME"), CITY = col("OFFICE_CITY");

    /**
     * The query of the XML source "Regions" (read from uri) of the catalog's data source, with
     * its branches and their record models given in pairs (detail table, columns).
     */
    private static JHDSQuery query(DataEngineImpl engine, String uri, Object... branches) throws Exception {
        JetUUniverse u = TestReports.create().universe;
        JetUHierDataSource hds = new JetUHierDataSource();
        hds.name.set("Regions");
        hds.fullName.set("Regions");
        hds.uri.set(uri);
        // Region is nested under the source, and Customer and Office are nested under Region; each
        // field takes its name from its column.
        JetUHDSTable region = table(hds, "Regions.Region", REGION, "Name");
        table(region, CUSTOMER, ID, "@id", NAME, "Name");
        table(region, OFFICE, CITY, "City");
        // The map table is reset only after the whole source has been added.
        u.getDatabase(TestReports.DATA_SOURCE).add(hds);
        u.getDatabase(TestReports.DATA_SOURCE).resetMapTable();

        JHDSQuery q = engine.createHDSQuery(1);
        q.setCatalog(u);
        q.setDataSourceName(TestReports.DATA_SOURCE);
        q.setQueryName("Regions");
        q.setSpecialFields(TestReports.specialFields());
        q.setJavaFormula(new JavaFormula());
        ParameterValueList values = new ParameterValueList();
        // The parameter's value East is what the URI in the second test resolves to.
        values.addParameterValue(new ParamDesc(TestReports.PARAM, "String", "", null, new Vector(List.of("East")), "", 0, 0));
        q.setParameterValues(values);

        GroupModel top = new GroupModel(null, null, null, 0, -1, -1, -1, null);
        GroupModel byRegion = new GroupModel(REGION, null, top, 1, 0, 0, 0, null);
        // The branches come in (table, columns) pairs, so there is one description per pair.
        HDSBranchDescription[] descs = new HDSBranchDescription[branches.length / 2];
        Hashtable groupables = new Hashtable();
        Vector details = new Vector();
        for (int i = 0; i < descs.length; i++) {
            details.addElement(branches[2 * i]);
            descs[i] = new HDSBranchDescription(i, (String) branches[2 * i], new String[0], new String[0], null, null, null, false, null);
            // Each branch gets its own leaf group under the region level, with its own columns,
            // and is registered under its table name.
            LeafGroupModel leaf = new LeafGroupModel(null, null, byRegion, 2, 0, 0, 0, null);
            leaf.setRecordModelInfo(new RecordModelInfo((DbColDesc[]) branches[2 * i + 1]));
            groupables.put(branches[2 * i], new LeafGroupList(leaf));
        }
        // The maps are keyed by each table of the hierarchy; the last map lists Region as the
        // child of Regions and the detail tables as the children of Region.
        ParallelRecordModel model = new ParallelRecordModel(new DbColDesc[] {GROUP, REGION, ID, NAME, CITY}, groupables,
                new int[] {0, 1, 2, 3, 4}, new Hashtable(Map.of("Regions", 0, "Regions.Region", 1, CUSTOMER, 2, OFFICE, 1)),
                new Hashtable(Map.of("Regions", 0, "Regions.Region", 0, CUSTOMER, 1, OFFICE, 3)), details,
                new Hashtable(Map.of("Regions", new Vector(List.of("Regions.Region")), "Regions.Region", details)),
                "Regions", new Hashtable(), new Hashtable(), descs);
        // The region level, the root and the query all share one parallel model.
        top.setRecordModelInfo(model);
        byRegion.setRecordModelInfo(model);
        q.setGroupModel(top);
        q.setBranchDescriptions(descs);
        q.setRecordModel(model);
        HDSQueryOption option = new HDSQueryOption();
        option.setSingleThread(true);
        q.setOption(option);
        return q;
    }

    private static DbColDesc col(String name) {
        return new DbColDesc(name, Types.VARCHAR, 40, 0, 1);
    }

    /** A table of the XML source with its fields, given as (column, name in the table; "@" for an attribute). */
    private static JetUHDSTable table(JetUHDSTable parent, String fullName, Object... fields) {
        JetUHDSTable t = new JetUHDSTable();
        // The table's short name is the last dotted part, for example Customer from
        // Regions.Region.Customer.
        t.name.set(fullName.substring(fullName.lastIndexOf('.') + 1));
        t.fullName.set(fullName);
        parent.add(t);
        for (int i = 0; i < fields.length; i += 2) {
            JetUHDSField f = new JetUHDSField();
            f.name.set(((DbColDesc) fields[i]).colName);
            // "@id" becomes the field full name ending in ".id" with the attribute flag set, while
            // "Name" stays an element.
            f.fullName.set(fullName + "." + ((String) fields[i + 1]).replace("@", ""));
            f.attribute.set(((String) fields[i + 1]).startsWith("@"));
            t.add(f);
        }
        return t;
    }

    /**
     * A query that may give no record (record-level security's noRecord) reads the empty dataset:
     * the parallel buffer gives its one placeholder record to branch 0 and the group tree holds it.
     */
    @Test
    void noRecordQueryGivesThePlaceholderRecordOfItsBranch() throws Exception {
        DataEngineImpl engine = new DataEngineImpl(new DataEngineOption());
        // The file doesn't exist; with noRecord set, the tests show that the query still yields a
        // placeholder record.
        JHDSQuery q = query(engine, "no-such-file.xml", CUSTOMER, new DbColDesc[] {GROUP, REGION, ID, NAME});
        q.getOption().setNoRecord(true);
        engine.prepareQuery(new JQuery[] {q});
        Group region = engine.getResult(1).get(0);
        JRecord placeholder = region.fetchRecord();
        // The placeholder sits at position 1 with null cells and is the only record, yet the total
        // record count is 0.
        assertEquals(1, placeholder.getPosition());
        assertTrue(placeholder.getCell("CUST_NAME").isNull());
        assertNull(region.fetchRecord());
        assertEquals(0, engine.getTotalRecords(1).intValue());
        engine.close();
        assertTrue(q.isClosed());
    }

    /** Through the query manager: the source's URI names a parameter, whose value picks the file. */
    @Test
    void readsTheDocumentOfTheUriIntoTheGroupTree(@TempDir Path dir) throws Exception {
        // The file name matches the URI pattern below once the parameter is replaced by East.
        Files.writeString(dir.resolve("regions_East.xml"), XML);
        DataEngineImpl engine = new DataEngineImpl(new DataEngineOption());
        // The directory URI already ends in a slash, so the file name is appended directly.
        String uri = dir.toUri() + "regions_@" + TestReports.PARAM + ".xml";
        engine.prepareQuery(new JQuery[] {query(engine, uri, CUSTOMER, new DbColDesc[] {GROUP, REGION, ID, NAME})});
        Group root = engine.getResult(1);
        StringBuffer tree = new StringBuffer();
        for (int i = 0; i < root.groupNumber(); i++) {
            Group region = root.get(i);
            tree.append(region.getGroupValue()).append(':');
            for (JRecord r = region.fetchRecord(); r != null; r = region.fetchRecord())
                tree.append(' ').append(r.getCell("CUSTOMER_ID")).append(' ').append(r.getCell("CUST_NAME"));
            tree.append("; ");
        }
        // Records come in document order within each region, and only the customer branch is
        // queried, so Boston doesn't appear.
        assertEquals("East: 1 Alice 2 Bob; West: 3 Carol; ", tree.toString());
        engine.close();
    }

    /**
     * A stream factory handed in for the query is read instead of the URI; two branches are read
     * in parallel, table by table, and each record has its own branch's columns.
     */
    @Test
    void readsTheStreamFactoryGivingEachBranchItsColumns() throws Exception {
        DataEngineImpl engine = new DataEngineImpl(new DataEngineOption());
        JHDSQuery q = query(engine, "no-such-file.xml", CUSTOMER, new DbColDesc[] {GROUP, REGION, ID, NAME},
                OFFICE, new DbColDesc[] {GROUP, REGION, CITY});
        // The factory makes a new stream on each call; the missing file in the URI is never read.
        q.setInputStreamFactory(() -> new ByteArrayInputStream(XML.getBytes("UTF-8")));
        // The task is built and run directly instead of through prepareQuery, so its buffer can be
        // read branch by branch.
        HDSEngine task = new HDSEngine(q, new DataEngineOption());
        task.execute();
        ParallelDbBuffer buffer = (ParallelDbBuffer) task.getResult();
        StringBuffer read = new StringBuffer();
        // next walks the records of every branch, and getCurrentBranceIndex gives 0 for customers
        // and 1 for offices; cell 2 is the customer id in branch 0 and the city in branch 1.
        while (buffer.next()) {
            JRecord r = buffer.getCurrentRecord();
            read.append(buffer.getCurrentBranceIndex()).append(':').append(r.getCell(1)).append(' ').append(r.getCell(2)).append("; ");
        }
        // Within East, both customers come before the office even though the office lies between
        // them in the document; West then has customer 3 and no office.
        assertEquals("0:East 1; 0:East 2; 1:East Boston; 0:West 3; ", read.toString());
        task.close();
    }
}
