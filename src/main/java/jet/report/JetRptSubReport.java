/*
 * Holds the properties of a sub report and turns the Report name and the Embedded and
 * SuppressEmpty flags into plain fields used at run time. The child lookups gather parameter
 * links, sub link containers and return value containers from parent by class. toPrimitive,
 * setInt, setPrimUnit and setChangeBy fill the plain fields by property name and fall back to the
 * superclass for names not in LAYER_PRIMS. writePrim then writes Embedded and SuppressEmpty after
 * the superclass's primitives, and the getters read the fields back, asking the run results when a
 * change-by object is set.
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
import jet.connect.Record;
import jet.datastream.JRObjectResult;
import jet.ie.WriterTool;
import jet.util.HashVector;
import jet.util.MiscTools;
import jet.controls.JetObject;
import jet.controls.JetContainable;

/**
 * A report shown inside another: it names the report set, report and view to run, and holds
 * the links that pass values of the main report into it (parameter links, sub links) and the
 * values it returns.
 */
public class JetRptSubReport extends JetRptDataContainer
{
	public JetString report;
	public JetString reportSet;
	public JetString view;
	public JetString queryName;
	public JetString sourceName;
	public JetString security;
	public JetBoolean paramListAuto;
	public JetString importParamValues;
	public JetNumber maxPageNumber;
	public JetNumber recordsPerPage;
	public JetBoolean cache;
	public JetBoolean embedded;
	public JetBoolean suppressEmpty;

	private static final HashMap indecialMap = new HashMap();
	private static final HashVector propGroups = new HashVector();
	static
	{
		// indecialMap maps each name to its index, from Report as 0 to SuppressEmpty as 12; the
		// SubReport group lists the five properties shown together when editable.
		String[] names = { "Report", "ReportSet", "View", "QueryName", "SourceName", "Security", "ParamListAuto", "ImportParamValues", "MaxPageNumber", "RecordsPerPage", "Cache", "Embedded", "SuppressEmpty" };
		for( int i = 0; i < names.length; i++ )
			indecialMap.put( names[i], new Integer( i ) );
		Vector vSubReport = new Vector();
		vSubReport.add( "ReportSet" );
		vSubReport.add( "Report" );
		vSubReport.add( "View" );
		vSubReport.add( "Embedded" );
		vSubReport.add( "SuppressEmpty" );
		propGroups.put( "SubReport", vSubReport );
	}

	public JetRptSubReport()
	{
		report = new JetString( this, "Report" );
		reportSet = new JetString( this, "ReportSet" );
		view = new JetString( this, "View" );
		queryName = new JetString( this, "QueryName" );
		sourceName = new JetString( this, "SourceName" );
		security = new JetString( this, "Security" );
		paramListAuto = new JetBoolean( this, "ParamListAuto", true );
		importParamValues = new JetString( this, "ImportParamValues" );
		maxPageNumber = new JetNumber( this, "MaxPageNumber", -1 );
		recordsPerPage = new JetNumber( this, "RecordsPerPage", -1 );
		cache = new JetBoolean( this, "Cache", true );
		embedded = new JetBoolean( this, "Embedded", true );
		suppressEmpty = new JetBoolean( this, "SuppressEmpty", false );
		setObjectType( 33 );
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
		return "SubReport";
	}

	private Vector childrenOf( Class type )
	{
		Vector v = new Vector();
		for( int i = 0; i < parent.size(); i++ )
		{
			if( type.isInstance( parent.elementAt( i ) ) )
				v.addElement( parent.elementAt( i ) );
		}
		return v;
	}

	/** The links that pass main report values to the parameters of the sub report. */
	public Vector getParameterLinks()
	{
		return childrenOf( JetRptParamLink.class );
	}

	/** The holders of the links that filter the sub report by main report columns. */
	public Vector getSubLinkContainers()
	{
		return childrenOf( JetRptSubLinkContainer.class );
	}

	/** The holders of the values the sub report hands back. */
	public Vector getSubReturnValueContainers()
	{
		return childrenOf( JetRptSubReturnValueContainer.class );
	}

	/**
	 * Ids of the properties this class turns into primitives itself; they select the cases in the
	 * hooks below.
	 */
	private static final Hashtable LAYER_PRIMS = new Hashtable();
	static
	{
		LAYER_PRIMS.put( "Embedded", new Integer( 200 ) );
		LAYER_PRIMS.put( "SuppressEmpty", new Integer( 201 ) );
	}

	/**
	 * Plain copies: sNReport for Report, and for Embedded and SuppressEmpty the value, whether a
	 * change-by object is set and its name; Embedded defaults to true, like its property.
	 */
	public String sNReport = "";
	public boolean bNEmbedded = true;
	public boolean bFEmbedded = false;
	public String cFEmbedded;
	public boolean bNSuppressEmpty = false;
	public boolean bFSuppressEmpty = false;
	public String cFSuppressEmpty;

	private Hashtable primProps;

	public Hashtable getPrimProp()
	{
		// Built on the first call by adding Embedded and SuppressEmpty into the table the
		// superclass returns; later calls return the same table.
		if( primProps == null )
		{
			primProps = super.getPrimProp();
			primProps.putAll( LAYER_PRIMS );
		}
		return primProps;
	}

	public void toPrimitive( String name )
	{
		Integer id = (Integer) LAYER_PRIMS.get( name );
		if( id == null )
		{
			// Report is not in LAYER_PRIMS, so its copy is taken here, and the superclass still
			// handles the name as well.
			if( "Report".equals( name ) )
				sNReport = report.get();
			super.toPrimitive( name );
			return;
		}
		String changeName = null;
		switch( id.intValue() )
		{
		case 200:
			// If the property is still null, the method returns and leaves the fields unchanged;
			// only a present change-by name is registered through addPrimByF.
			if( embedded == null )
				return;
			bNEmbedded = embedded.get();
			cFEmbedded = embedded.getChangeByObjectName();
			bFEmbedded = cFEmbedded != null;
			changeName = cFEmbedded;
			break;
		case 201:
			if( suppressEmpty == null )
				return;
			bNSuppressEmpty = suppressEmpty.get();
			cFSuppressEmpty = suppressEmpty.getChangeByObjectName();
			bFSuppressEmpty = cFSuppressEmpty != null;
			changeName = cFSuppressEmpty;
			break;
		default:
			break;
		}
		if( changeName != null )
			addPrimByF( changeName, id.intValue() );
	}

	public void setInt( String name, int value, int unit )
	{
		Integer id = (Integer) LAYER_PRIMS.get( name );
		if( id == null )
		{
			super.setInt( name, value, unit );
			return;
		}
		switch( id.intValue() )
		{
		case 200:
			// Nonzero means true: 0 gives false, and 1 or -1 gives true; unit plays no part here.
			bNEmbedded = value != 0;
			break;
		case 201:
			bNSuppressEmpty = value != 0;
			break;
		default:
			break;
		}
	}

	public void setPrimUnit( String name, String value )
	{
		Integer id = (Integer) LAYER_PRIMS.get( name );
		if( id == null )
		{
			// As in toPrimitive, the Report copy is stored before the superclass receives the
			// value.
			if( "Report".equals( name ) )
				sNReport = value;
			super.setPrimUnit( name, value );
			return;
		}
		switch( id.intValue() )
		{
		default:
			break;
		}
	}

	public void setChangeBy( String name, String value )
	{
		Integer id = (Integer) LAYER_PRIMS.get( name );
		if( id == null )
		{
			super.setChangeBy( name, value );
			return;
		}
		switch( id.intValue() )
		{
		case 200:
			bFEmbedded = true;
			cFEmbedded = value;
			break;
		case 201:
			bFSuppressEmpty = true;
			cFSuppressEmpty = value;
			break;
		default:
			break;
		}
		// Runs for every name found in LAYER_PRIMS, after the matching flag and change-by name are
		// set.
		addPrimByF( value, id.intValue() );
	}

	public short writePrim( short ind, HashVector list, DataOutput out ) throws IOException
	{
		short next = super.writePrim( ind, list, out );
		Short me;
		// Embedded is written before SuppressEmpty, and each reuses its index from list or takes
		// the next free one. For example, if the superclass returns 10 and neither is listed, they
		// get 10 and 11, and 12 is returned.
		me = (Short) list.get( "Embedded" );
		if( me == null )
		{
			me = new Short( next++ );
			list.put( "Embedded", me );
		}
		WriterTool.writePrimBool( me, bFEmbedded, bNEmbedded, cFEmbedded, out );
		me = (Short) list.get( "SuppressEmpty" );
		if( me == null )
		{
			me = new Short( next++ );
			list.put( "SuppressEmpty", me );
		}
		WriterTool.writePrimBool( me, bFSuppressEmpty, bNSuppressEmpty, cFSuppressEmpty, out );
		return next;
	}

	public boolean getEmbedded( JRObjectResult results )
	{
		// When a change-by object is set, results is asked for the value under cFEmbedded, with
		// bNEmbedded passed along; otherwise bNEmbedded is returned.
		return bFEmbedded ? results.getBoolean( cFEmbedded, bNEmbedded ) : bNEmbedded;
	}

	public boolean getEmbedded( JRObjectResult results, Record rec )
	{
		// Works like the overload above, but also passes the record rec to results.
		return bFEmbedded ? results.getBoolean( cFEmbedded, rec, bNEmbedded ) : bNEmbedded;
	}

	public boolean getEmbeddedChBy()
	{
		return bFEmbedded;
	}

	public boolean getSuppressEmpty( JRObjectResult results )
	{
		// Follows the same rule as getEmbedded, using the SuppressEmpty fields.
		return bFSuppressEmpty ? results.getBoolean( cFSuppressEmpty, bNSuppressEmpty ) : bNSuppressEmpty;
	}

	public boolean getSuppressEmptyChBy()
	{
		return bFSuppressEmpty;
	}

}
