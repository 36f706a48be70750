/*
 * A data container that adds one property, Name_. getInstName copies the inherited instance name
 * into Name_ each time it is called. The name map is empty because the class declares no indexed
 * properties of its own, and its property-group table has no entries.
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

/** The body of a report page: it holds the section objects (banded objects, tables, crosstabs, charts) of a report. */
public class JetRptReportBody extends JetRptDataContainer
{


	private static final HashMap indecialMap = new HashMap();
	private static final HashVector propGroups = new HashVector();
	static
	{
		String[] names = {  };
		for( int i = 0; i < names.length; i++ )
			indecialMap.put( names[i], new Integer( i ) );

	}

	/** The instance name, as the property Name_: the root entry of the table of contents is named by it. */
	public JetString instName;

	public JetRptReportBody()
	{
		instName = new JetString( this, "Name_" );
		setObjectType( 262177 );
	}

	public String getInstName()
	{
		// The name comes from the superclass, and copying it here keeps Name_ in step without the
		// caller doing so. instName is null only if this runs before the constructor assigns it,
		// and then the copy is skipped.
		String name = super.getInstName();
		if( instName != null )
			instName.set( name );
		return name;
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
		return "ReportBody";
	}


}
