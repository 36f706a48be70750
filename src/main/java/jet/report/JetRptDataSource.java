/*
 * Holds the source and query names twice: as editable JetString properties, and as the plain
 * fields the engine reads. toPrimitive copies from the properties to the fields, and setPrimUnit
 * fills the fields directly while reading. Its children may include a bound catalog and formulas,
 * which getBindUniverse, getFormulae and getFormula find by type.
 */
package jet.report;

import java.util.Vector;

import jet.controls.JetObject;
import jet.controls.JetString;
import jet.formula.JetRptFormula;
import jet.universe.JetUUniverse;

/**
 * The data source of a report written before report sets: the catalog data source and query
 * it runs, and the formulas it holds. The engine reads the names from sNSourceName and
 * sNQueryName.
 */
public class JetRptDataSource extends JetRptContainer
{
	public JetString sourceName;
	public JetString uQueryName;

	public String sNSourceName = "";
	public String sNQueryName = "";

	/** The catalog the engine bound this data source to, used when the report carries none. */
	private JetUUniverse universe;

	public JetRptDataSource()
	{
		sourceName = new JetString( this, "SourceName" );
		uQueryName = new JetString( this, "QueryName" );
	}

	public String getInstancePrefix()
	{
		return "DataSource";
	}

	public void toPrimitive( String name )
	{
		// Only the two name properties are copied here; any other name goes to the superclass.
		if( "SourceName".equals( name ) )
			sNSourceName = sourceName.get();
		else if( "QueryName".equals( name ) )
			sNQueryName = uQueryName.get();
		else
			super.toPrimitive( name );
	}

	public void setPrimUnit( String name, String value )
	{
		// Any name other than these two is ignored here and is not passed to the superclass.
		if( "SourceName".equals( name ) )
			sNSourceName = value;
		else if( "QueryName".equals( name ) )
			sNQueryName = value;
	}

	/** The catalog carried inside the report, or null. */
	public JetUUniverse getBindUniverse()
	{
		Vector v = getChildren();
		for( int i = 0; i < v.size(); i++ )
		{
			if( v.elementAt( i ) instanceof JetUUniverse )
				return (JetUUniverse) v.elementAt( i );
		}
		return null;
	}

	/** The catalog the data comes from: the one carried inside the report, else the current one. */
	public JetUUniverse getUniverse()
	{
		// The order of precedence is the catalog among the children, then the one given to
		// setUniverse, then the current one. With no such child and nothing set, for example, the
		// current catalog is returned.
		JetUUniverse u = getBindUniverse();
		if( u == null )
			u = universe;
		return u != null ? u : JetUUniverse.GetCurrentUniverse();
	}

	public void setUniverse( JetUUniverse universe )
	{
		this.universe = universe;
	}

	/** The expressions of the formulas this data source holds, one a line, or null when it holds none. */
	public byte[] getFormulae()
	{
		StringBuffer sb = new StringBuffer();
		Vector v = getChildren();
		for( int i = 0; i < v.size(); i++ )
		{
			if( v.elementAt( i ) instanceof JetRptFormula )
				sb.append( ((JetRptFormula) v.elementAt( i )).getExpression() ).append( '\n' );
		}
		// getBytes() encodes with the platform default charset.
		return sb.length() == 0 ? null : sb.toString().getBytes();
	}

	/** The folder of the catalog file, or null. */
	public String getUniversePath()
	{
		JetUUniverse u = getUniverse();
		return u == null ? null : u.getFilePath();
	}

	/** The formula of that name held by this data source, or null. */
	public JetRptFormula getFormula( String name )
	{
		Vector v = getChildren();
		// A null name ends the loop at once and null is returned; names match ignoring case.
		for( int i = 0; name != null && i < v.size(); i++ )
		{
			if( v.elementAt( i ) instanceof JetRptFormula
				&& name.equalsIgnoreCase( ((JetObject) v.elementAt( i )).getInstName() ) )
				return (JetRptFormula) v.elementAt( i );
		}
		return null;
	}
}
