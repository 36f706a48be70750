/*
 * Names its instances "Paragraph"; data handling comes from the data container base.
 */
package jet.report.paragraph.build;

import jet.report.JetRptDataContainer;

/**
 * A paragraph of flowing text: its children are the text runs and the replace elements (fields
 * whose values stand in the text).
 */
public class JetRptParagraph extends JetRptDataContainer
{
	public String getInstancePrefix()
	{
		return "Paragraph";
	}
}
