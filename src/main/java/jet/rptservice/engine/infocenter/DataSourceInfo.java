/*
 * Groups, per data source, a stream factory and a table of QueryInfo objects keyed by query name.
 * getQueryInfo gives null for a name never added. addQueryInfo always builds a new QueryInfo
 * tagged with this source's name, so a caller that needs existing state must look it up first.
 */
package jet.rptservice.engine.infocenter;

import java.util.HashMap;

import jet.datasource.InputStreamFactory;

/**
 * What the engine keeps for one data source of the catalog: the input stream factory that feeds
 * it and one QueryInfo a query, by query name.
 */
public class DataSourceInfo
{
	private String dataSourceName;
	private InputStreamFactory streamFactory;
	private HashMap queryInfos = new HashMap();

	public DataSourceInfo( String dataSourceName )
	{
		this.dataSourceName = dataSourceName;
	}

	public String getDataSourceName()
	{
		return dataSourceName;
	}

	public QueryInfo getQueryInfo( String queryName )
	{
		return ( QueryInfo )queryInfos.get( queryName );
	}

	/** Replaces any QueryInfo of that name with a new, empty one. */
	public QueryInfo addQueryInfo( String queryName )
	{
		QueryInfo queryInfo = new QueryInfo( dataSourceName, queryName );
		queryInfos.put( queryName, queryInfo );
		return queryInfo;
	}

	/**
	 * May be replaced at any time; nothing in this class requires it to be set.
	 */
	public void setStreamFactory( InputStreamFactory streamFactory )
	{
		this.streamFactory = streamFactory;
	}

	public InputStreamFactory getStreamFactory()
	{
		return streamFactory;
	}
}
