/*
 * Keeps one chart grouping, for categories or series, as thirteen properties of the owning object,
 * all prefixed and all recorded for addToGroup. Only the group field and the group type pass to
 * and from the report logic, through GroupInfo. The remaining settings are plain stored properties
 * read elsewhere.
 */
package jet.report.chart;

import jet.controls.JetBoolean;
import jet.controls.JetColumnVector;
import jet.controls.JetEnumeration;
import jet.controls.JetNumber;
import jet.controls.JetObject;
import jet.controls.JetString;
import jet.controls.JetVector;
import jet.dataengine.groupengine.GroupModel;
import jet.reportLogic.objectInfo.GroupInfo;

/**
 * How a chart groups its categories or its series, kept as properties of the chart under the
 * prefix "Category" or "Series": the group field, its order, custom grouping (group type 2 with
 * the names, operators, operand counts and operands of the custom groups), the sort fields and
 * orders, top or bottom N selection, and whether the rest is kept under othersName; the same
 * settings a group panel has.
 */
public class JetChartGroupInfo extends JetChartPropertyGroup
{
	public JetString groupBy;
	public JetNumber groupType;
	public JetString groupOrder;
	public JetVector specNames;
	public JetVector specOperators;
	public JetVector specOprands;
	public JetVector specOpNum;
	public JetVector sortBy;
	public JetVector sortOrder;
	public JetEnumeration selectType;
	public JetNumber selectN;
	public JetBoolean keepOthers;
	public JetString othersName;

	public JetChartGroupInfo(JetObject owner, String prefix)
	{
		super(owner, prefix);
		groupBy = (JetString)keep(new JetString(owner, name("GroupBy")));
		groupType = (JetNumber)keep(new JetNumber(owner, name("GroupType"), 0));
		// The starting order is the string GroupModel gives for order 0.
		groupOrder = (JetString)keep(new JetString(owner, name("GroupOrder"), GroupModel.getStringForOrder(0)));
		specNames = (JetVector)keep(new JetVector(owner, name("SpecialNames")));
		specOperators = (JetVector)keep(new JetVector(owner, name("SpecialOperators")));
		specOprands = (JetVector)keep(new JetVector(owner, name("SpecialOperands")));
		specOpNum = (JetVector)keep(new JetVector(owner, name("SpecialOpNum")));
		// The sort fields use a column vector, while the parallel sort orders are a plain vector.
		sortBy = (JetVector)keep(new JetColumnVector(owner, name("SortBy")));
		sortOrder = (JetVector)keep(new JetVector(owner, name("SortOrder")));
		selectType = (JetEnumeration)keep(new JetEnumeration(owner, name("SelectType"), 87));
		// selectN starts at -1 and keepOthers at false, with Others as the starting label for the
		// rest.
		selectN = (JetNumber)keep(new JetNumber(owner, name("SelectN"), -1));
		keepOthers = (JetBoolean)keep(new JetBoolean(owner, name("KeepOthers"), false));
		othersName = (JetString)keep(new JetString(owner, name("OthersName"), "Others"));
	}

	/** True when a group field is set. */
	public boolean hasGroupInfo()
	{
		String s = groupBy.get();
		// A whitespace-only name counts as no group field, so "  " gives false.
		return s != null && s.trim().length() > 0;
	}

	/** A group description of the group field and its sort type (the group type). */
	public GroupInfo getGroupInfo()
	{
		String field = groupBy.get();
		// The same field name fills GroupInfo's first two arguments and groupType its third, which
		// setGroupInfo reads back as getSortType.
		return new GroupInfo(field, field, groupType.get());
	}

	/** Takes the group field and sort type of a group description; null clears the group field. */
	public void setGroupInfo(GroupInfo info)
	{
		if (info == null) {
			// Clearing writes an empty string, which hasGroupInfo reads as no group; groupType and
			// every other setting keep their values.
			groupBy.set("");
			return;
		}
		groupBy.set(info.getGroupFieldName());
		groupType.set(info.getSortType());
	}
}
