/*
 * Holds a report's table of contents setting: one string property, RootLabel, which the
 * constructor registers on this object.
 */
package jet.report;

import jet.controls.JetString;

/**
 * The table of contents of a report; its entries are the objects whose TOCAnchor is set, under
 * the root label.
 */
public class JetRptTOC extends JRObjectTemplate
{
	public JetString rootLabel;

	public JetRptTOC()
	{
		rootLabel = new JetString( this, "RootLabel" );
	}

	public String getInstancePrefix()
	{
		return "TOC";
	}
}
