/*
 * Only one boolean query, so an implementation can express two binding kinds at most.
 */
package jet.export.excel.chart;

/**
 * A chart's binding to the data: whether it is bound to detail rows or to group summaries.
 */
public interface BindFieldInfo
{
	boolean isDetail();
}
