package jet.export.excel.chart;

/**
 * The chart handler of the Excel export. Charts are placed as pictures of the chart as the report
 * laid it out (see ExcelChartWriter), so no chart is bound to sheet cells and the dynamic-chart
 * hooks of NmChart stay as they are: every chart is handled the NmChart way.
 */
public class DyChart extends NmChart
{
}
