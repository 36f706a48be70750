/*
 * Keeps a chart legend's placement, background, text style and icon style list as properties of
 * the legend object. It converts the icon styles to and from ChartLegendProperties. The legend
 * registers itself as template and object type 70.
 */
package jet.report.chart;

import chart.properties.ChartLegendProperties;

import java.util.StringTokenizer;

import jet.controls.JetNumber;
import jet.controls.JetString;

/**
 * The legend of a chart (object type 70): where it stands beside the paper (placement: 0 not
 * placed, 1 top, 2 right, 3 bottom, 4 left), the background and text of its entries, and the icon
 * style of each series, written as the style codes joined by commas.
 */
public class JetRptChartLegend extends JetRptChartComponent
{
	public JetNumber placement;
	public JetChartBackground background;
	public JetChartTextStyle textStyle;
	public JetString iconStyleList;

	public JetRptChartLegend()
	{
		// The legend starts at placement 2.
		placement = new JetNumber(this, "Placement", 2);
		// Both parts use the prefix Legend, but their full names differ (LegendBorderStyle,
		// LegendFontSize), so they do not collide.
		background = new JetChartBackground(this, "Legend");
		textStyle = new JetChartTextStyle(this, "Legend");
		iconStyleList = new JetString(this, "IconStyleList", "");
		setTemplateIndex(70);
	}

	public int getObjectType()
	{
		return 70;
	}

	public String getInstancePrefix()
	{
		return "ChartLegendObject";
	}

	public ChartLegendProperties getChartLegendProperties()
	{
		ChartLegendProperties p = new ChartLegendProperties();
		// Example: "1, x,3" gives styles 1, 0 and 3; each unparsable token becomes 0, and a list
		// of commas alone gives no styles.
		StringTokenizer st = new StringTokenizer(iconStyleList.get() == null ? "" : iconStyleList.get(), ",");
		int[] styles = new int[st.countTokens()];
		for (int i = 0; i < styles.length; i++) {
			try {
				styles[i] = Integer.parseInt(st.nextToken().trim());
			} catch (NumberFormatException e) {
				styles[i] = 0;
			}
		}
		// no style chosen is no list: the graphs then draw each series' own node style
		p.setIconStyleList(styles.length > 0 ? styles : null);
		return p;
	}

	public void setChartLegendProperties(ChartLegendProperties p)
	{
		// Writes the codes joined by commas, e.g. {1,0,3} as 1,0,3; a null p or null list writes
		// an empty string, which the getter turns back into null.
		int[] styles = p == null ? null : p.getIconStyleList();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; styles != null && i < styles.length; i++) {
			if (i > 0)
				sb.append(',');
			sb.append(styles[i]);
		}
		iconStyleList.set(sb.toString());
	}
}
