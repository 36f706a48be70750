package jet.dataengine.groupengine;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Types;

import jet.TestReports;
import jet.connect.DbColDesc;
import jet.dataengine.api.DataEngineFactory;
import jet.dataengine.api.DataEngineOption;
import jet.dataengine.api.Group;
import jet.dataengine.api.JDataEngine;
import jet.dataengine.api.dbbuffer.RecordModelInfo;
import jet.dataengine.api.query.GroupQueryOption;
import jet.dataengine.api.query.JDataSourceQuery;
import jet.dataengine.api.query.JGroupQuery;
import jet.dataengine.api.query.JQuery;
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

    @Test
    void rowsAreGroupedByTheRangeTheirGroupFormulaComputes() throws Exception {
        JDataEngine engine = DataEngineFactory.createDataEngine(new DataEngineOption());
        JDataSourceQuery raw = engine.createDataSourceQuery(1);
        raw.setCatalog(TestReports.create().universe);
        raw.setDataSourceName(TestReports.DATA_SOURCE);
        raw.setQueryName(TestReports.QUERY);
        raw.setMappingNames(new String[] {"CUST_ID", "NAME", "REGION", "AMOUNT"});
        raw.setSpecialFields(TestReports.specialFields());
        engine.prepareQuery(new JQuery[] {raw});

        DbColDesc name = new DbColDesc("NAME", Types.VARCHAR, 40, 0, 1);
        DbColDesc amount = new DbColDesc("AMOUNT", Types.INTEGER, 10, 0, 1);
        DbColDesc range = new DbColDesc("AMOUNT_RANGE", Types.DOUBLE, 15, 0, 1);
        DbColDesc rangeName = new DbColDesc("AMOUNT_RANGE_NAME", Types.VARCHAR, 40, 0, 1);
        RecordModelInfo model = new RecordModelInfo(new DbColDesc[] {new DbColDesc("CUST_ID", Types.INTEGER, 10, 0, 1),
                name, new DbColDesc("REGION", Types.VARCHAR, 20, 0, 1), amount, range, rangeName});
        GroupModel top = new GroupModel(null, null, null, 0, -1, -1, -1, null);
        GroupModel byRange = new GroupModel(range, null, top, 1, 0, 0, 0, null);
        LeafGroupModel byName = new LeafGroupModel(name, null, byRange, 2, 0, 0, 0, null);
        top.setRecordModelInfo(model);
        byRange.setRecordModelInfo(model);
        byName.setRecordModelInfo(model);

        SpecFormulaNum hundreds = new SpecFormulaNum();
        hundreds.setInterval(100);
        SpecFormula key = new SpecFormula(hundreds);
        key.setColDesc(range);
        key.setTarget(amount);
        SpecFormulaGroupName keyName = new SpecFormulaGroupName(hundreds);
        keyName.setColDesc(rangeName);
        keyName.setTarget(range);

        JGroupQuery group = engine.createGroupQuery(2);
        group.setBaseId(1);
        group.setGroupModel(top);
        group.setSpecialGroupFormulas(new SpecFormula[] {key});
        group.setSpecGroupNames(new SpecFormulaGroupName[] {keyName});
        group.setJavaFormula(new JavaFormula());
        GroupQueryOption option = new GroupQueryOption();
        option.setSingleThread(true);
        group.setOption(option);
        engine.prepareQuery(new JQuery[] {group});

        Group root = engine.getResult(2);
        StringBuffer tree = new StringBuffer();
        for (int i = 0; i < root.groupNumber(); i++) {
            Group g = root.get(i);
            tree.append(g.get(0).fetchRecord().getCell("AMOUNT_RANGE_NAME")).append(':').append(g.groupNumber()).append(' ');
        }
        assertEquals("0 - 100:3 100 - 200:1 200 - 300:1 ", tree.toString());
        engine.close();
        assertTrue(group.isClosed());
    }
}
