/*
 * Adds the start-line type, the group-name format and case sensitivity to the shared range
 * settings as numeric and boolean report properties, and reports range type 1.
 */
package jet.report.specialFunc.grpByRange;

import jet.controls.JetBoolean;
import jet.controls.JetNumber;

/**
 * Groups text values by their first interval characters: startLineType says where the
 * characters are counted from, formatOfGrpName how the group name is written.
 */
public class StringIntervalGrpBy extends GroupByRange
{
	public JetNumber startLineType;
	public JetNumber formatOfGrpName;
	public JetBoolean caseSensitive;

	public StringIntervalGrpBy()
	{
		// Both codes default to 0 and are returned as plain ints with no range check; case
		// sensitivity starts off.
		startLineType = new JetNumber( this, "StartLineType", 0 );
		formatOfGrpName = new JetNumber( this, "FormatOfGroupName", 0 );
		caseSensitive = new JetBoolean( this, "CaseSensitive", false );
	}

	public int getGroupByRangeType()
	{
		return 1;
	}

	public String getInstancePrefix()
	{
		return "StringIntervalGrpBy";
	}

	public int getStartLineType()
	{
		return startLineType.get();
	}

	public int getFormatOfGrpName()
	{
		return formatOfGrpName.get();
	}

	public boolean getCaseSensitive()
	{
		return caseSensitive.get();
	}
}
