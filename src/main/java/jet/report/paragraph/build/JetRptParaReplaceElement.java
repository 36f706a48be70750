/*
 * Adds to a container a Position number, 0 by default, that places the element's value in the
 * paragraph text.
 */
package jet.report.paragraph.build;

import jet.controls.JetNumber;
import jet.report.JetRptContainer;

/**
 * An element of a paragraph whose value replaces it in the text (a field), at position in the
 * paragraph's text.
 */
public class JetRptParaReplaceElement extends JetRptContainer
{
	public JetNumber position;

	public JetRptParaReplaceElement()
	{
		position = new JetNumber( this, "Position", 0 );
	}

	public String getInstancePrefix()
	{
		return "ParaReplaceElement";
	}
}
