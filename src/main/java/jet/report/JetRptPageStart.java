/*
 * Holds a reference, through the qualified-reference property PageReference, to the page panel
 * whose content begins here. getPagePanel and setPagePanel read and write only that one reference,
 * and the read casts what it holds to a page panel.
 */
package jet.report;

import jet.controls.JetQualifyReference;

/**
 * Marks where a page panel begins among the children of a report body.
 */
public class JetRptPageStart extends JetRptObject
{
	public JetQualifyReference pageReference;

	public JetRptPageStart()
	{
		pageReference = new JetQualifyReference( this, "PageReference" );
	}

	public String getInstancePrefix()
	{
		return "PageStart";
	}

	public JetRptPagePanel getPagePanel()
	{
		return (JetRptPagePanel) pageReference.getObject();
	}

	public void setPagePanel( JetRptPagePanel page )
	{
		pageReference.setObject( page );
	}
}
