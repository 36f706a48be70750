package jet.dataengine8.olap.core.node;

import static org.junit.jupiter.api.Assertions.*;

import com.mirevo.api.datatypes.Types;
import com.mirevo.dataservice.relational.ARelation;
import com.mirevo.dataservice.relational.RelationMetaData;
import com.mirevo.dataservice.relational.RelationMetaDataFactory;
import com.mirevo.dataservice.relational.RelationOption;
import com.mirevo.dataservice.relational.swap.Relation4ResultSetPool;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import jet.connect.DbValue;
import jet.dataengine.api.schema.olap.AggregationType;
import jet.dataengine8.core.queryengine.FetchMessage;
import jet.dataengine8.core.queryengine.atapter.QueryOption;
import jet.dataengine8.core.queryengine.transform.AttributeContainer;
import jet.dataengine8.olap.util.DataValue;
import jet.dataengine8.util.dataswap.CacheAttributes;
import jet.dataengine8.util.dataswap.DataCache;

import org.junit.jupiter.api.Test;

/**
 * A small cube over HSQLDB rows: one node a region holding the amounts of its rows, a total node
 * merged from them, both kept in the swap map, and the aggregations computed from the nodes.
 */
class CubeAggregationTest {

    @Test
    void aggregatesMeasuresOfRegionAndTotalNodes() throws Exception {
        Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:cubeaggregation", "SA", "");
        Statement st = c.createStatement();
        st.execute("create table sales (region varchar(10), product varchar(10), amount decimal(10,2))");
        st.execute("insert into sales values ('E','a',10), ('E','b',20), ('E','a',30), ('W','c',5)");
        java.sql.ResultSet rs = st.executeQuery("select region, product, amount from sales order by region");
        RelationMetaData meta = RelationMetaDataFactory.create("", rs, new AttributeContainer());
        QueryOption option = new QueryOption();
        option.setMaxRows(-1);
        option.setMaxDuration(-1);
        Relation4ResultSetPool rows = new Relation4ResultSetPool(null, null, null,
                new RelationOption(option, meta.getAttributes(), null), new DbValue[0], new FetchMessage());
        rows.fetchData(rs);

        Node east = new Node(1);
        Node west = new Node(2);
        ARelation r = rows.createRelation();
        for (int row = 0; r.next(); row++) {
            Node n = "E".equals(r.getString(1)) ? east : west;
            n.aggregate(0, r.getBigDecimal(3));
            n.setCount(0, n.getCount(0) + 1);
            n.addRowID(row);
        }
        Node total = new Node(0, ANode.TotalNode);
        total.aggregate(0, (BigDecimal) null); // the total starts with the measure's empty slots
        BigDecimalAggregator merge = new BigDecimalAggregator(0);
        merge.aggregate(total, east, true);
        merge.aggregate(total, west, true);

        SwapedNodeHashMap swap = new SwapedNodeHashMap(new DataCache(new CacheAttributes()), new NodeMetaData(1, true));
        swap.put(1, east);
        swap.put(0, total);
        ANode eastBack = swap.get(1);
        ANode totalBack = swap.get(0);

        BigDecimalCalculator calc = new BigDecimalCalculator(
                new CountCalculatorBaseDetail(rows, Types.VARCHAR, 2), 0, Types.DECIMAL);
        assertEquals(0, new BigDecimal(60).compareTo(value(calc, eastBack, AggregationType.SUM)));
        assertEquals(3L, ((Long) calc.calculate(eastBack, AggregationType.COUNT, new DataValue(0, null)).getValue()).longValue());
        assertEquals(2L, ((Long) calc.calculate(eastBack, AggregationType.DISTINCTCOUNT, new DataValue(0, null)).getValue()).longValue());
        assertEquals(0, new BigDecimal(10).compareTo(value(calc, eastBack, AggregationType.MIN)));
        assertEquals(0, new BigDecimal(30).compareTo(value(calc, eastBack, AggregationType.MAX)));
        assertEquals(20.0, value(calc, eastBack, AggregationType.AVERAGE).doubleValue(), 1e-9);
        assertEquals(0, new BigDecimal(100).compareTo(value(calc, eastBack, AggregationType.VARIANCE)));
        assertEquals(10.0, value(calc, eastBack, AggregationType.STDDEV).doubleValue(), 1e-9);

        assertTrue(totalBack.isTotal());
        assertEquals(0, new BigDecimal(65).compareTo(value(calc, totalBack, AggregationType.SUM)));
        assertEquals(0, new BigDecimal(5).compareTo(value(calc, totalBack, AggregationType.MIN)));
        assertEquals(4L, ((Long) calc.calculate(totalBack, AggregationType.COUNT, new DataValue(0, null)).getValue()).longValue());
        assertEquals(3L, ((Long) calc.calculate(totalBack, AggregationType.DISTINCTCOUNT, new DataValue(0, null)).getValue()).longValue());

        // a node nothing was aggregated into has no max, also after the swap
        Node empty = new Node(9);
        empty.aggregate(0, (BigDecimal) null);
        swap.put(9, empty);
        assertNull(calc.calculate(swap.get(9), AggregationType.MAX, new DataValue(0, null)).getValue());
        c.close();
    }

    private static BigDecimal value(ACalculator calc, ANode node, AggregationType type) throws Exception {
        return (BigDecimal) calc.calculate(node, type, new DataValue(0, null)).getValue();
    }
}
