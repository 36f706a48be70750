/*
 * Selects every report object except section objects, JetRptNewTable and cross tables, and checks
 * only that object's own properties.
 */
package jet.reportLogic.objectLogic.resourceLogic.validation.jetrptobject;

import jet.report.JetRptCTCrossTab;
import jet.report.JetRptObject;
import jet.report.JetRptSectionObject;
import jet.report.table.JetRptNewTable;

/**
 * Any object but a banded object, a table or a cross table: its own column names.
 */
public class CommonDataMatchValidator extends DataMatchValidator
{
	protected boolean accepts(JetRptObject obj)
	{
		return !(obj instanceof JetRptSectionObject) && !(obj instanceof JetRptNewTable)
			&& !(obj instanceof JetRptCTCrossTab);
	}

	/**
	 * Not deep, so names in child objects are not collected here.
	 */
	protected boolean deep()
	{
		return false;
	}
}
