package jet.export.excel.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class SumChartInfoTest {

    @Test
    void putsTheMissingDataCellInTheMiddleOfTheBlock() {
        ChartFieldInfo chart = new SumChartInfo();
        // columns C..G and rows 5..11 of the sheet: the middle is E8
        chart.setChartLoc("S", 2, 4, 6, 10);
        assertEquals("S!$E$8", chart.getMissDataPostion());
    }
}
