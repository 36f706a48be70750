/*
 * Ties a page end marker to its page panel through a qualified reference held as the PageReference
 * property.
 */
package jet.report;

import jet.controls.JetQualifyReference;

/**
 * Marks where a page panel ends among the children of a report body.
 */
public class JetRptPageEnd extends JetRptObject
{
	public JetQualifyReference pageReference;

	public JetRptPageEnd()
	{
		pageReference = new JetQualifyReference( this, "PageReference" );
	}

	public String getInstancePrefix()
	{
		return "PageEnd";
	}

	public JetRptPagePanel getPagePanel()
	{
		// The referenced object is cast, so a reference to anything other than a page panel throws
		// ClassCastException.
		return (JetRptPagePanel) pageReference.getObject();
	}

	public void setPagePanel( JetRptPagePanel page )
	{
		pageReference.setObject( page );
	}
}
