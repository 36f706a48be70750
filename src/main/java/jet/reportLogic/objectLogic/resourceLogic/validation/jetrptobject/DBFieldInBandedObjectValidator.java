/*
 * Applies the data-set check to section objects and, being deep, collects column names from every
 * descendant as well.
 */
package jet.reportLogic.objectLogic.resourceLogic.validation.jetrptobject;

import jet.report.JetRptSectionObject;
import jet.report.JetRptObject;

/**
 * A banded object: the column names of its fields, groups and sorts, all through it.
 */
public class DBFieldInBandedObjectValidator extends DataMatchValidator
{
	protected boolean accepts(JetRptObject obj)
	{
		return obj instanceof JetRptSectionObject;
	}

	protected boolean deep()
	{
		return true;
	}
}
