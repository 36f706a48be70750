/*
 * Binds a tabular template to the data container layout; the constructor only passes both of its
 * arguments up.
 */
package jet.rptengine.creator;

import jet.report.tabular.JetRptTabular;

/**
 * Lays out a tabular (its cells stand where they are placed in it): its children in flow in the result of its type, from its own or its
 * parent's record.
 */
public class TabularCreator extends DataContainerCreator
{
	public TabularCreator(JetRptTabular tabular, ExecuteEnv env)
	{
		super(tabular, env);
	}
}
