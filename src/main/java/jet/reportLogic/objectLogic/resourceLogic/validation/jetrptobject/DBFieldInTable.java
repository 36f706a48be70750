/*
 * Applies the data-set check to JetRptNewTable objects, walking all their descendants so that
 * nested fields are included.
 */
package jet.reportLogic.objectLogic.resourceLogic.validation.jetrptobject;

import jet.report.table.JetRptNewTable;
import jet.report.JetRptObject;

/**
 * A table: the column names of its fields, groups and sorts, all through it.
 */
public class DBFieldInTable extends DataMatchValidator
{
	protected boolean accepts(JetRptObject obj)
	{
		return obj instanceof JetRptNewTable;
	}

	protected boolean deep()
	{
		return true;
	}
}
