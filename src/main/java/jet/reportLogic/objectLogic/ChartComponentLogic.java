/*
 * Declares chart-specific operations on top of DataContainerLogic. These include checking and
 * resetting a chart's go-to-detail state and placing a chart at the same level as a parent. Two
 * isBoundable overloads decide binding to a data container: one from the chart itself, and one
 * from its definition, groupings, filter and data set.
 */
package jet.reportLogic.objectLogic;

import chart.ChartDefinition;

import java.util.Vector;

import jet.controls.JetObject;
import jet.dataengine.api.expression.IExpression;
import jet.report.JetRptDataContainer;
import jet.report.chart.JetRptChartPlatform;
import jet.reportLogic.objectInfo.GroupInfo;
import jet.reportset.JetRptDataSet;

public interface ChartComponentLogic extends DataContainerLogic {

    /**
     * Three distinct int codes, 0, 1 and 2, named for a chart's category, series and show-value
     * parts.
     */
    public static final int CHART_CATEGORY = 0;
    public static final int CHART_SERIES = 1;
    public static final int CHART_SHOWVALUE = 2;

    boolean canGoToDetail( JetRptChartPlatform chart );
    void setSameLevel( JetRptChartPlatform chart,  JetObject parent );
    void resetGoToDetail( JetRptChartPlatform chart );
	public boolean isBoundable(JetRptChartPlatform chart, JetRptDataContainer data, boolean withoutSectionOrNewTable);
	public boolean isBoundable(JetObject jetObject, ChartDefinition chartDefinition, GroupInfo categoryInfo, GroupInfo seriesInfo, boolean chartFilterInherited, JetRptDataSet dataSet, IExpression chartFilterExpr, Vector categoryGpBy, Vector seriesGpBy, Vector valueGpBy, JetRptDataContainer data, boolean isSectionDataSource);
	
}
