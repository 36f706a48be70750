/*
 * Keeps the components of a form as a JetVector property named FormComponents, which is made when
 * the form is built.
 */
package jet.report;

import jet.controls.JetVector;

/**
 * A form: it groups the components named in formComps so that they are submitted together.
 */
public class JetRptForm extends JetRptBox
{
	public JetVector formComps;

	public JetRptForm()
	{
		formComps = new JetVector( this, "FormComponents" );
	}

	public String getInstancePrefix()
	{
		return "Form";
	}
}
