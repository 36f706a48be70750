/*
 * Tests how a ChartDefinition sorts its data-set infos onto the Y1 and Y2 axes and renames fields,
 * and how ChartDataSetModel applies swap, reversal and a data window to fake data built from that
 * definition. definition() builds the shared setup: category REGION, series YEAR, one Sales value
 * on Y1 and one Cost value, whose last flag is true, on Y2.
 */
package chart.data;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.Test;

import chart.ChartDefinition;

class ChartDataSetModelTest {

    private static ChartDefinition definition() {
        ChartDefinition def = new ChartDefinition();
        def.setCategory("REGION");
        def.setSeries("YEAR");
        // The first int of each info is a chart type. 0x300 splits into primary type 0 and sub
        // type 768, and the sub type becomes the map key.
        def.setChartDataSetInfos(new ChartDataSetInfo[] {
            new ChartDataSetInfo(0x300, new String[] { "Sales" }, new String[] { "SALES" }, false),
            new ChartDataSetInfo(2, new String[] { "Cost" }, new String[] { "COST" }, true) });
        return def;
    }

    @Test
    void definitionSplitsValuesByAxisAndRenamesFields() {
        ChartDefinition def = definition();
        // Both axis maps are keyed by the sub type as text and hold lists of display value names.
        Map y1 = def.getY1Datasets();
        Map y2 = def.getY2Datasets();
        assertEquals(1, y1.size());
        assertEquals(Arrays.asList("Sales"), y1.get("768"));
        assertEquals(Arrays.asList("Cost"), y2.get("2"));
        assertEquals(0, ChartTypeInfo.getPrimType(0x300));
        assertEquals(768, ChartTypeInfo.getSubType(0x300));

        // Renaming matches names regardless of case. "sales" replaces the SALES field and "region"
        // replaces the category, while the display value names stay unchanged.
        def.processReplaceChartDefinition("sales", "AMOUNT");
        def.processReplaceChartDefinition("region", "AREA");
        assertArrayEquals(new String[] { "AMOUNT", "COST" }, def.getIndexedFieldNames());
        assertArrayEquals(new String[] { "Sales", "Cost" }, def.getIndexedValueNames());
        assertEquals("AREA", def.getCategory());
    }

    @Test
    void modelAppliesSwapReversalAndWindow() {
        ChartDataSetModel model = new ChartDataSetModel();
        // Six zero values are enough for the model to make up category and series names from the
        // field names plus a number.
        model.createFakeData(definition(), new double[6]);
        model.setSwapGroup(true);
        model.setReverseSeries(true);
        model.setDataWindow(1, 0, -1, 1);
        model.init();
        // After the swap, the YEAR names act as categories and the REGION names as series, and the
        // reversal makes the series list run 4 then 3.
        assertEquals(Arrays.asList("YEAR 2", "YEAR 3"), model.getCategoryNames());
        assertEquals(Arrays.asList("REGION 4", "REGION 3"), model.getSeriesNames());
        assertFalse(model.isOneGroup());
    }
}
