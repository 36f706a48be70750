/*
 * Builds a chart's data model lazily from the chart result and caches it. init loads the
 * definition from the chart template, or a default definition when there is none, and drops the
 * cached model. getChartDataSetModel calls init when no definition is loaded yet. It then feeds
 * the model the named categories and series and the data cube, plus the template's filters,
 * reversal and data window and the result's group swap.
 */
package jet.datastream;

import chart.ChartDefinition;
import chart.data.ChartDataSetModel;

import java.util.ArrayList;
import java.util.List;

import jet.report.chart.JetRptChartPlatform;

/**
 * Loads the data of a chart result: its definition (def), from the chart's template, and the model
 * the chart is drawn from, made from the category and series values and the data cube the
 * result carries, with the template's filters, reversal, data window and group swap.
 */
public class DSChartDataLoader
{
	protected DSChartPlatform platform;
	public ChartDefinition def;
	/**
	 * Cached until init runs again.
	 */
	private ChartDataSetModel model;

	public DSChartDataLoader(DSChartPlatform platform)
	{
		this.platform = platform;
	}

	/** Reads the definition again; the model is made anew on the next getChartDataSetModel(). */
	public void init()
	{
		JetRptChartPlatform t = getChartTemplate();
		def = t != null ? t.getChartDefinition() : new ChartDefinition();
		model = null;
	}

	protected JetRptChartPlatform getChartTemplate()
	{
		return platform.getTemplate() instanceof JetRptChartPlatform ? (JetRptChartPlatform)platform.getTemplate() : null;
	}

	/** The model of the chart's data, or null when the result carries no data. */
	public ChartDataSetModel getChartDataSetModel()
	{
		if (model != null)
			return model;
		if (def == null)
			init();
		// No model is cached while the data is not ready, so a later call tries again.
		if (!platform.isDataReady() || platform.getCategories() == null)
			return null;
		ChartDataSetModel m = new ChartDataSetModel();
		m.setData(names(platform.getCategories(), platform.getAliasCategory()),
				names(platform.getSerieses(), platform.getAliasSeries()), platform.getDataCube());
		JetRptChartPlatform t = getChartTemplate();
		// Without a chart template, the model keeps its own defaults for filters, reversal and
		// data window.
		if (t != null) {
			m.setCategoryFilter(JetChartPropertyValues.mapChartDataFilter(t.categoryFilter));
			m.setSeriesFilter(JetChartPropertyValues.mapChartDataFilter(t.seriesFilter));
			m.setPrimFilter(JetChartPropertyValues.mapChartDataFilter(t.primaryDataFilter));
			m.setSecFilter(JetChartPropertyValues.mapChartDataFilter(t.secondaryDataFilter));
			m.setHintFilter(JetChartPropertyValues.mapChartDataFilter(t.hintFilter));
			m.setReverseCategory(t.reverseCategory.booleanValue());
			m.setReverseSeries(t.reverseSeries.booleanValue());
			m.setDataWindow(t.categoryStartOffset.intValue(), t.seriesStartOffset.intValue(),
					t.categoryEndOffset.intValue(), t.seriesEndOffset.intValue());
		}
		m.setSwapGroup(platform.isSwapGroup());
		// init is called last, after all settings have been given.
		m.init();
		model = m;
		return model;
	}

	/** The names of the values: their aliases where the chart gives them, else their text. */
	private static List names(List values, List aliases)
	{
		List names = new ArrayList();
		if (values == null)
			return names;
		for (int i = 0; i < values.size(); i++) {
			// An alias wins only where one exists at that index and is not null. For example,
			// values 2001, 2002 and null with aliases ["A"] give "A", "2002" and "".
			if (aliases != null && i < aliases.size() && aliases.get(i) != null)
				names.add(aliases.get(i));
			else
				names.add(values.get(i) == null ? "" : String.valueOf(values.get(i)));
		}
		return names;
	}
}
