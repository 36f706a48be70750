/*
 * Copies the custom grouping settings of one level into public fields, so they read the same way
 * whether they come from a report group panel or a chart group. Each constructor reads every
 * property once, and later changes to the source are not followed. The vectors are the objects the
 * properties' get() returns.
 */
package jet.rptservice.util;

import java.util.Vector;

import jet.report.JetRptGroupPanel;
import jet.report.chart.JetChartGroupInfo;

/**
 * The custom grouping of one group level, read from a group panel or from a chart's group: the
 * group type (2 is custom grouping), the names of the custom groups with their operators,
 * operand counts and the flat list of operands, and whether the remaining values are kept as a
 * group of their own under othersName.
 */
public class GroupLevelInfo {

	public int groupType;
	public Vector specNames;
	public Vector specOperators;
	public Vector specOprands;
	public Vector specOpNum;
	public boolean keepOthers;
	public String othersName;

	public GroupLevelInfo(JetRptGroupPanel gp) {
		groupType = gp.groupType.get();
		specNames = gp.specNames.get();
		specOperators = gp.specOperators.get();
		specOprands = gp.specOprands.get();
		specOpNum = gp.specOpNum.get();
		keepOthers = gp.keepOthers.get();
		othersName = gp.othersName.get();
	}

	/** A chart level without a group of its own (null) has no custom grouping. */
	public GroupLevelInfo(JetChartGroupInfo group) {
		// With a null group every field keeps its default: groupType 0, keepOthers false, and null
		// vectors and othersName.
		if (group == null)
			return;
		groupType = group.groupType.get();
		specNames = group.specNames.get();
		specOperators = group.specOperators.get();
		specOprands = group.specOprands.get();
		specOpNum = group.specOpNum.get();
		keepOthers = group.keepOthers.get();
		othersName = group.othersName.get();
	}
}
