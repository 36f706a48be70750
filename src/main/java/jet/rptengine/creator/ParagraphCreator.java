/*
 * Binds a paragraph template to the data container layout; all of its behaviour comes from
 * DataContainerCreator.
 */
package jet.rptengine.creator;

import jet.report.paragraph.build.JetRptParagraph;

/**
 * Lays out a paragraph: its children in flow in the result of its type, from its own or its
 * parent's record.
 */
public class ParagraphCreator extends DataContainerCreator
{
	public ParagraphCreator(JetRptParagraph paragraph, ExecuteEnv env)
	{
		super(paragraph, env);
	}
}
