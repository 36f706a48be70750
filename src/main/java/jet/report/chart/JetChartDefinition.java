/*
 * Mirrors a chart library ChartDefinition in properties of the owning object and converts in both
 * directions. setChartDefinition flattens each data-set info into one string item of ChartDataSets
 * and the indexed field names into Value. getChartDefinition parses those items back into a new
 * ChartDefinition, so the writer and the reader must agree on the item format.
 */
package jet.report.chart;

import chart.ChartDefinition;
import chart.data.ChartDataSetInfo;

import java.util.StringTokenizer;
import java.util.Vector;

import jet.controls.JetBoolean;
import jet.controls.JetObject;
import jet.controls.JetString;
import jet.controls.JetVector;

/**
 * The definition of a chart kept as properties of its platform: the category and series fields,
 * whether it is drawn in 3D and shows detail records, and its data sets. Each data set is one
 * item of "ChartDataSets": its chart type, 1 when it is on the second value axis (else 0), then
 * each value name with its field, all separated by ';' (value name and field by '=').
 */
public class JetChartDefinition
{
	public JetString category;
	public JetString series;
	public JetBoolean threeDEffect;
	public JetBoolean detail;
	public JetVector dataSets;
	public JetVector values;

	public JetChartDefinition(JetObject owner, ChartDefinition definition)
	{
		category = new JetString(owner, "Category");
		series = new JetString(owner, "Series");
		threeDEffect = new JetBoolean(owner, "ThreeDEffect", false);
		detail = new JetBoolean(owner, "Detail", false);
		dataSets = new JetVector(owner, "ChartDataSets");
		values = new JetVector(owner, "Value");
		// Without a definition the properties keep the values their constructors gave them.
		if (definition != null)
			setChartDefinition(definition);
	}

	public void setChartDefinition(ChartDefinition definition)
	{
		category.set(definition.getCategory());
		series.set(definition.getSeries());
		threeDEffect.set(definition.is3DEffect());
		detail.set(definition.isDetail());
		Vector items = new Vector();
		// Each data-set info becomes one item, replacing all earlier items when dataSets is set.
		ChartDataSetInfo[] infos = definition.getChartDataSetInfos();
		for (int i = 0; i < infos.length; i++) {
			StringBuffer sb = new StringBuffer();
			// Example: chart type 3 on the second axis, values Sum and Count on fields Amt and
			// Qty, gives 3;1;Sum=Amt;Count=Qty.
			sb.append(infos[i].getChartType()).append(';').append(infos[i].isSecondary() ? 1 : 0);
			String[] names = infos[i].getValueNames();
			String[] fields = infos[i].getFieldNames();
			for (int j = 0; j < names.length; j++)
				sb.append(';').append(names[j]).append('=').append(j < fields.length ? fields[j] : names[j]);
			items.addElement(sb.toString());
		}
		dataSets.set(items);
		Vector v = new Vector();
		// The indexed field names are written to Value only; getChartDefinition does not read them
		// back.
		String[] fields = definition.getIndexedFieldNames();
		for (int i = 0; i < fields.length; i++)
			v.addElement(fields[i]);
		values.set(v);
	}

	/** A new definition made from the properties. */
	public ChartDefinition getChartDefinition()
	{
		ChartDefinition def = new ChartDefinition();
		String c = category.get();
		// An empty or unset category or series becomes null in the definition rather than an empty
		// string.
		def.setCategory(c == null || c.length() == 0 ? null : c);
		String s = series.get();
		def.setSeries(s == null || s.length() == 0 ? null : s);
		def.set3DEffect(threeDEffect.get());
		def.setDetail(detail.get());
		String[] items = dataSets.toStringArray();
		Vector infos = new Vector();
		for (int i = 0; i < items.length; i++) {
			// StringTokenizer drops empty tokens, so ';;' counts as one separator.
			StringTokenizer st = new StringTokenizer(items[i], ";");
			// Items with fewer than two tokens lack the type or the axis flag and are skipped.
			if (st.countTokens() < 2)
				continue;
			try {
				int type = Integer.parseInt(st.nextToken().trim());
				// Any token other than 1 puts the data set on the primary axis.
				boolean secondary = "1".equals(st.nextToken().trim());
				Vector names = new Vector();
				Vector fields = new Vector();
				while (st.hasMoreTokens()) {
					String pair = st.nextToken();
					int eq = pair.indexOf('=');
					// A pair without '=' gives the same text as name and field, the form
					// setChartDefinition writes when a field is missing.
					names.addElement(eq < 0 ? pair : pair.substring(0, eq));
					fields.addElement(eq < 0 ? pair : pair.substring(eq + 1));
				}
				infos.addElement(new ChartDataSetInfo(type, (String[])names.toArray(new String[names.size()]),
						(String[])fields.toArray(new String[fields.size()]), secondary));
			} catch (NumberFormatException e) {
				// an item without a numeric chart type is skipped
			}
		}
		def.setChartDataSetInfos((ChartDataSetInfo[])infos.toArray(new ChartDataSetInfo[infos.size()]));
		return def;
	}
}
