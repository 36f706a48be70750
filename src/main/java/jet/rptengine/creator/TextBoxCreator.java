/*
 * Binds a text box template to the data container layout, which does all the work.
 */
package jet.rptengine.creator;

import jet.report.JetRptTextBox;

/**
 * Lays out a text box: its children in flow in the result of its type, from its own or its
 * parent's record.
 */
public class TextBoxCreator extends DataContainerCreator
{
	public TextBoxCreator(JetRptTextBox textBox, ExecuteEnv env)
	{
		super(textBox, env);
	}
}
