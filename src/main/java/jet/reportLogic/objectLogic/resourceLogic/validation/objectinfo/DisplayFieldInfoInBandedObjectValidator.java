/*
 * Checks summary names only when the field's parent is a section object or lies inside one;
 * anywhere else it supplies no names and passes.
 */
package jet.reportLogic.objectLogic.resourceLogic.validation.objectinfo;

import java.util.Vector;

import jet.reportLogic.objectInfo.DisplayFieldInfo;

/**
 * A summary placed in a banded object: the field it sums and the group it breaks on must be in
 * the data set.
 */
public class DisplayFieldInfoInBandedObjectValidator extends DisplayFieldInfoValidator
{
	protected Vector namesToCheck(DisplayFieldInfo field)
	{
		return placedIn(field, "jet.report.JetRptSectionObject") ? summaryNames(field) : new Vector();
	}
}
