/*
 * Applies the data-set check to cross tables, walking all their descendants so that nested fields
 * are included.
 */
package jet.reportLogic.objectLogic.resourceLogic.validation.jetrptobject;

import jet.report.JetRptCTCrossTab;
import jet.report.JetRptObject;

/**
 * A cross table: the column names of its fields, groups and sorts, all through it.
 */
public class DBFieldInCrossTableValidator extends DataMatchValidator
{
	protected boolean accepts(JetRptObject obj)
	{
		return obj instanceof JetRptCTCrossTab;
	}

	protected boolean deep()
	{
		return true;
	}
}
