/*
 * Binds a tabular cell template to the data container layout, which gives it all of its behaviour.
 */
package jet.rptengine.creator;

import jet.report.tabular.JetRptTabularCell;

/**
 * Lays out one cell of a tabular: its children in flow in the result of its type, from its own or its
 * parent's record.
 */
public class TabularCellCreator extends DataContainerCreator
{
	public TabularCellCreator(JetRptTabularCell cell, ExecuteEnv env)
	{
		super(cell, env);
	}
}
