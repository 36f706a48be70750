/*
 * An immutable value: all four fields are final and package-visible and set only by the
 * constructor, so code in this package reads them directly.
 */
package jet.export.excel.chart;

import jet.datastream.DSDBField;

/**
 * A field met for a chart axis: the field, the special name of its group, and the subreport and
 * loop indexes it was met at.
 */
public class FieldInfo
{
	final DSDBField field;
	final String groupSpName;
	final int subIdx;
	final int loopIdx;

	public FieldInfo(DSDBField field, String groupSpName, int subIdx, int loopIdx)
	{
		this.field = field;
		this.groupSpName = groupSpName;
		this.subIdx = subIdx;
		this.loopIdx = loopIdx;
	}
}
