/*
 * Runs group queries on an engine from DataEngineFactory over the TestReports catalog query and
 * checks the group tree that getResult returns. Query 1 reads the customers, and query 2 groups
 * its rows along a GroupModel chain. The grouping is either by computed amount range and name, or
 * by region with an after-max-record filter. Other runs use a background filling thread or pages
 * so small that records are swapped to a zipped temporary file. Each test closes its engine at the
 * end.
 */
package jet.dataengine.groupengine;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Types;

import jet.TestReports;
import jet.connect.DbColDesc;
import jet.dataengine.api.DataEngineFactory;
import jet.dataengine.api.DataEngineOption;
import jet.dataengine.api.EnvironmentPropertiesFactory;
import jet.dataengine.api.Group;
import jet.dataengine.api.JDataEngine;
import jet.dataengine.api.dbbuffer.RecordModelInfo;
import jet.dataengine.api.expression.ExpressionFactoryCreator;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.IExpressionFactory;
import jet.dataengine.api.expression.OperatorTypes;
import jet.dataengine.api.expression.variable.IConstant;
import jet.dataengine.api.expression.variable.IVariableExpression;
import jet.dataengine.api.query.GroupQueryOption;
import jet.dataengine.api.query.JDataSourceQuery;
import jet.dataengine.api.query.JGroupQuery;
import jet.dataengine.api.query.JQuery;
import jet.formula.AggDesc;
import jet.formula.JavaFormula;
import jet.formula.SpecFormula;
import jet.formula.SpecFormulaGroupName;
import jet.formula.SpecFormulaNum;

import org.junit.jupiter.api.Test;

/**
 * An engine started by the factory groups the rows of a catalog query in its data buffer, by the key
 * the group formula computes.
 */
class DataBufferTest {

    /** The catalog query of the customers, as query 1 of the engine. */
    private static void customers(JDataEngine engine, TestReports t) throws Exception {
        // Query 1 maps the four catalog columns in the same order the record models below list
        // them, and is prepared before any group query names 1 as its base.
        JDataSourceQuery raw = engine.createDataSourceQuery(1);
        raw.setCatalog(t.universe);
        raw.setDataSourceName(TestReports.DATA_SOURCE);
        raw.setQueryName(TestReports.QUERY);
        raw.setMappingNames(new String[] {"CUST_ID", "NAME", "REGION", "AMOUNT"});
        raw.setSpecialFields(TestReports.specialFields());
        engine.prepareQuery(new JQuery[] {raw});
    }

    @Test
    void rowsAreGroupedByTheRangeTheirGroupFormulaComputes() throws Exception {
        JDataEngine engine = DataEngineFactory.createDataEngine(new DataEngineOption());
        customers(engine, TestReports.create());

        DbColDesc name = new DbColDesc("NAME", Types.VARCHAR, 40, 0, 1);
        DbColDesc amount = new DbColDesc("AMOUNT", Types.INTEGER, 10, 0, 1);
        DbColDesc range = new DbColDesc("AMOUNT_RANGE", Types.DOUBLE, 15, 0, 1);
        DbColDesc rangeName = new DbColDesc("AMOUNT_RANGE_NAME", Types.VARCHAR, 40, 0, 1);
        // The record model holds the four catalog columns, followed by the two columns the group
        // formulas fill: the range value and its display name.
        RecordModelInfo model = new RecordModelInfo(new DbColDesc[] {new DbColDesc("CUST_ID", Types.INTEGER, 10, 0, 1),
                name, new DbColDesc("REGION", Types.VARCHAR, 20, 0, 1), amount, range, rangeName});
        // The levels are chained through the third argument. top has no column and no parent,
        // byRange groups under top on the range value, and the leaf byName groups each range by
        // customer name.
        GroupModel top = new GroupModel(null, null, null, 0, -1, -1, -1, null);
        GroupModel byRange = new GroupModel(range, null, top, 1, 0, 0, 0, null);
        LeafGroupModel byName = new LeafGroupModel(name, null, byRange, 2, 0, 0, 0, null);
        // All three levels are given the same record model.
        top.setRecordModelInfo(model);
        byRange.setRecordModelInfo(model);
        byName.setRecordModelInfo(model);

        // A single SpecFormulaNum with interval 100 drives both formulas. key reads AMOUNT and
        // writes the range into AMOUNT_RANGE, and keyName reads that range and writes its label
        // into AMOUNT_RANGE_NAME; an amount of 60, for example, lands in the group labelled 0 -
        // 100.
        SpecFormulaNum hundreds = new SpecFormulaNum();
        hundreds.setInterval(100);
        SpecFormula key = new SpecFormula(hundreds);
        key.setColDesc(range);
        key.setTarget(amount);
        SpecFormulaGroupName keyName = new SpecFormulaGroupName(hundreds);
        keyName.setColDesc(rangeName);
        keyName.setTarget(range);

        // Query 2 takes its rows from query 1, set as its base id.
        JGroupQuery group = engine.createGroupQuery(2);
        group.setBaseId(1);
        group.setGroupModel(top);
        group.setSpecialGroupFormulas(new SpecFormula[] {key});
        group.setSpecGroupNames(new SpecFormulaGroupName[] {keyName});
        group.setJavaFormula(new JavaFormula());
        GroupQueryOption option = new GroupQueryOption();
        // Single-thread mode builds the buffer without the separate filling thread that the
        // multi-thread test below relies on.
        option.setSingleThread(true);
        group.setOption(option);
        engine.prepareQuery(new JQuery[] {group});

        Group root = engine.getResult(2);
        StringBuffer tree = new StringBuffer();
        // For each range group the label is read from the first record of its first name subgroup,
        // since every record in a range shares it; groupNumber counts the name subgroups.
        for (int i = 0; i < root.groupNumber(); i++) {
            Group g = root.get(i);
            tree.append(g.get(0).fetchRecord().getCell("AMOUNT_RANGE_NAME")).append(':').append(g.groupNumber()).append(' ');
        }
        // The expected tree has three name subgroups in 0 - 100 and one each in 100 - 200 and 200
        // - 300.
        assertEquals("0 - 100:3 100 - 200:1 200 - 300:1 ", tree.toString());
        engine.close();
        // Closing the engine also closes the group query it created.
        assertTrue(group.isClosed());
    }

    /** The customers grouped by region through an engine the factory starts, with the option and after-max-record filter. */
    private static Group byRegion(JDataEngine engine, TestReports t, GroupQueryOption option, IExpression filter) throws Exception {
        customers(engine, t);
        DbColDesc region = new DbColDesc("REGION", Types.VARCHAR, 20, 0, 1);
        RecordModelInfo model = new RecordModelInfo(new DbColDesc[] {new DbColDesc("CUST_ID", Types.INTEGER, 10, 0, 1),
                new DbColDesc("NAME", Types.VARCHAR, 40, 0, 1), region, new DbColDesc("AMOUNT", Types.INTEGER, 10, 0, 1)});
        GroupModel top = new GroupModel(null, null, null, 0, -1, -1, -1, null);
        // Here the leaf groups by region directly under top, so each child of the root is one
        // region.
        LeafGroupModel byRegion = new LeafGroupModel(region, null, top, 1, 0, 0, 0, null);
        top.setRecordModelInfo(model);
        byRegion.setRecordModelInfo(model);
        JGroupQuery group = engine.createGroupQuery(2);
        group.setBaseId(1);
        group.setGroupModel(top);
        group.setOption(option);
        // The filter may be null, as in the tests that run without one.
        group.setAfterMaxRecordFilter(filter);
        engine.prepareQuery(new JQuery[] {group});
        return engine.getResult(2);
    }

    /** An after-max-record filter on the INTEGER amount keeps the records above 60. */
    @Test
    void anAfterMaxRecordFilterOnAnIntegerColumnKeepsTheRecordsItMatches() throws Exception {
        IExpressionFactory f = ExpressionFactoryCreator.getIExpressionFactory();
        IConstant sixty = f.createConstant("60");
        sixty.setDataType(Types.INTEGER);
        // The constant is typed INTEGER and is passed as the right-hand operand of AMOUNT > 60.
        IExpression above = f.createBinaryConditionExp(ExpressionFactoryCreator.getIOperatorFactory().createBinaryConditionOp(
                OperatorTypes.MORE_THAN), (IVariableExpression) f.createReference("AMOUNT"), (IVariableExpression) sixty);
        GroupQueryOption option = new GroupQueryOption();
        option.setSingleThread(true);
        JDataEngine engine = DataEngineFactory.createDataEngine(new DataEngineOption());
        Group root = byRegion(engine, TestReports.create(), option, above);
        // Only East, with two matching records, and West, with one, remain as groups; no other
        // region yields a group under the filter.
        assertEquals(2, root.groupNumber());
        assertEquals("East", root.get(0).getGroupValue().toString());
        assertEquals(2, root.get(0).sizeOfRecords());
        assertEquals("West", root.get(1).getGroupValue().toString());
        assertEquals(1, root.get(1).sizeOfRecords());
        engine.close();
    }

    /** The test database with customers 6 to 5000 added in the South region, each of amount 1. */
    private static TestReports fiveThousand() throws Exception {
        TestReports t = TestReports.create();
        // The 4995 inserts run as one batch, and try-with-resources closes the statement and the
        // connection before the engine reads the table.
        try (Connection c = DriverManager.getConnection(t.jdbcUrl, "SA", "");
                PreparedStatement st = c.prepareStatement("INSERT INTO CUSTOMERS VALUES (?, 'Someone', 'South', 1)")) {
            // Ids 6 to 5000 add 4995 rows after the first five, giving 5000 customers in all.
            for (int id = 6; id <= 5000; id++) {
                st.setInt(1, id);
                st.addBatch();
            }
            st.executeBatch();
        }
        return t;
    }

    /** In multi-thread mode the tree is read right after getResult, while the buffer's thread still fills it. */
    @Test
    void aTreeReadRightAfterTheResultIsWhole() throws Exception {
        GroupQueryOption option = new GroupQueryOption();
        option.setSingleThread(false);
        JDataEngine engine = DataEngineFactory.createDataEngine(new DataEngineOption());
        Group root = byRegion(engine, fiveThousand(), option, null);
        // The AMOUNT aggregate reads 5000, which matches the full record count of 5 + 4995, so no
        // record is missing from the tree even when it is read at once.
        assertEquals("5000", root.getAggValue(new AggDesc(1, "AMOUNT", "", null)).toString());
        // South joins the three regions of the first five customers, and West comes last, after
        // South.
        assertEquals(4, root.groupNumber());
        assertEquals("West", root.get(3).getGroupValue().toString());
        engine.close();
    }

    private static int zippedSwapFiles() {
        // Counts the files in the engine's temporary path whose names start with ZipDataCache.
        // File.list returns null when the path is not a readable directory, which counts as 0.
        String[] names = new File(EnvironmentPropertiesFactory.getEnviromentProperties().getTemporaryPath())
                .list((dir, name) -> name.startsWith("ZipDataCache"));
        return names == null ? 0 : names.length;
    }

    /** With 2 records a page, 1 page and a zipped cache, the other records go to a zipped swap file and are read back. */
    @Test
    void aGroupQueryKeepsTwoRecordsInMemoryAndSwapsTheOthersToAZippedFile() throws Exception {
        // The count is taken before the query so the final check sees more files than there were
        // at the start.
        int files = zippedSwapFiles();
        GroupQueryOption option = new GroupQueryOption();
        option.setSingleThread(true);
        option.setRecordsPerPage(2);
        option.setMaxPageNumber(1);
        DataEngineOption engineOption = new DataEngineOption();
        engineOption.setCacheZip(true);
        JDataEngine engine = DataEngineFactory.createDataEngine(engineOption);
        Group root = byRegion(engine, fiveThousand(), option, null);
        assertEquals("South", root.get(2).getGroupValue().toString());
        // South holds the 4995 added customers and sits at index 2.
        assertEquals(4995, root.get(2).sizeOfRecords());
        // the sum and largest id read every record back, the swapped ones from the zipped file
        assertEquals("5455.0", root.getAggValue(new AggDesc(0, "AMOUNT", "", null)).toString());
        assertEquals("5000", root.getAggValue(new AggDesc(3, "CUST_ID", "", null)).toString());
        assertTrue(zippedSwapFiles() > files);
        // Query 2 still reports memory in use while the rest of its records sit in the swap file.
        assertTrue(engine.getDataCacheInfo(2).getUsedMemory() > 0);
        engine.close();
    }
}
