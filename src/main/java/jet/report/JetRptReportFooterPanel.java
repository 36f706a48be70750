/*
 * A footer panel that only sets its object type in the constructor and reports the instance prefix
 * ReportFooter. Its name map is empty because it declares no properties of its own, and its
 * property-group table is handed out only while the panel is editable.
 */
package jet.report;

import guitools.toolkit.Unit;

import java.awt.Color;
import java.io.DataOutput;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import jet.controls.*;
import jet.datastream.JRObjectResult;
import jet.ie.WriterTool;
import jet.util.HashVector;
import jet.util.MiscTools;

/** The section at the end of a report. */
public class JetRptReportFooterPanel extends JetRptFooterPanel
{


	private static final HashMap indecialMap = new HashMap();
	private static final HashVector propGroups = new HashVector();
	static
	{
		String[] names = {  };
		for( int i = 0; i < names.length; i++ )
			indecialMap.put( names[i], new Integer( i ) );

	}

	public JetRptReportFooterPanel()
	{
		setObjectType( 518 );
	}

	public HashMap getIndecialMap()
	{
		return indecialMap;
	}

	public HashVector getPropGrpsDesc()
	{
		return bEditable ? propGroups : null;
	}

	public String getInstancePrefix()
	{
		return "ReportFooter";
	}


}
