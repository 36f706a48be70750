/*
 * Describes the column layout of a banded object with two properties: the number of columns, which
 * starts at 1, and the gap between columns as a unit number. indecialMap maps ColumnNumber to 0
 * and ColumnGap to 1. Nothing is ever added to propGroups, so getPropGrpsDesc returns an empty
 * group table when bEditable is set and null otherwise.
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

/** The columns a banded object is laid out in, attached between a top and a bottom section. */
public class JetRptSectionColumnInfo extends JetRptGeometryObject
{
	public JetNumber columnNumber;
	public JetUnitNumber columnGap;

	private static final HashMap indecialMap = new HashMap();
	private static final HashVector propGroups = new HashVector();
	static
	{
		String[] names = { "ColumnNumber", "ColumnGap" };
		for( int i = 0; i < names.length; i++ )
			indecialMap.put( names[i], new Integer( i ) );

	}

	public JetRptSectionColumnInfo()
	{
		columnNumber = new JetNumber( this, "ColumnNumber", 1 );
		columnGap = new JetUnitNumber( this, "ColumnGap" );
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
		return "SectionColumnInfo";
	}


}
