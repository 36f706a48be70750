/*
 * Keeps per-query state for one query of a data source. This covers the where settings and a flag,
 * both set by callers, and a lazily created list of used parameter names. It also covers the
 * groupable fields, which are read from the catalog on first request and then kept.
 */
package jet.rptservice.engine.infocenter;

import java.util.Enumeration;
import java.util.Vector;

import jet.datasource.InputStreamFactory;
import jet.universe.JetUUniverse;

/**
 * What the engine keeps for one query of a data source: the parameters the query uses, its
 * where portion and the name of that where portion, and the input stream factory of a
 * hierarchical data source.
 */
public class QueryInfo
{
	private String dataSourceName;
	private String queryName;
	private String whereName;
	private String wherePortion;
	private boolean initParams = false;
	private Vector usedParameters = null;
	private Vector avlGroupFields = null;
	private InputStreamFactory streamFactory;

	public QueryInfo( String dataSourceName, String queryName )
	{
		this.dataSourceName = dataSourceName;
		this.queryName = queryName;
	}

	public String getWhereName()
	{
		return whereName;
	}

	public void setWhereName( String whereName )
	{
		this.whereName = whereName;
	}

	public String getWherePortion()
	{
		return wherePortion;
	}

	public void setWherePortion( String wherePortion )
	{
		this.wherePortion = wherePortion;
	}

	public void setHasInitParams( boolean initParams )
	{
		this.initParams = initParams;
	}

	public boolean hasInitParams()
	{
		return initParams;
	}

	public boolean containsUsedParameter( String paraName )
	{
		// Gives false until the first name is added, and again after resetInitUsedParameter.
		return usedParameters != null && usedParameters.contains( paraName );
	}

	public void addUsedParameter( String paraName )
	{
		// The list is created on the first add. Names are not checked, so adding one twice keeps
		// both.
		if( usedParameters == null )
			usedParameters = new Vector();
		usedParameters.addElement( paraName );
	}

	/** A copy; null when nothing was added. */
	public Vector getUsedParameter()
	{
		return usedParameters == null ? null : ( Vector )usedParameters.clone();
	}

	public void resetInitUsedParameter()
	{
		// The flag and the list are cleared together, so the next adds start a new list.
		initParams = false;
		usedParameters = null;
	}

	/** The fields of the query that can be grouped on, read from the catalog once. */
	public Vector getAvlGroupFields( JetUUniverse universe )
	{
		// The list is filled only on the first call that has a catalog. Calls made before that
		// with a null catalog give null. Later calls return the same list, even if it is empty or
		// another catalog is passed.
		if( avlGroupFields == null && universe != null )
		{
			avlGroupFields = new Vector();
			Enumeration e = universe.getAvailableQueryFields( dataSourceName, queryName );
			while( e != null && e.hasMoreElements() )
				avlGroupFields.addElement( e.nextElement() );
		}
		return avlGroupFields;
	}

	public void setStreamFactory( InputStreamFactory streamFactory )
	{
		this.streamFactory = streamFactory;
	}

	public InputStreamFactory getStreamFactory()
	{
		return streamFactory;
	}
}
