package jet.export.excel.chart;

/**
 * The data behind a dynamic chart. NmChart hands none on (getChartData gives null), as charts are
 * placed as pictures and bound to no sheet cells.
 */
public class ChartDataInfo
{
}
