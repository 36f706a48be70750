/*
 * Pairs a query id with a cache flag for that query, which stays false until setbCacheRQuery
 * changes it.
 */
package jet.rptservice.engine.accessor.group;

class QueryRuntimeInfo
{
	int    queryId;
	
	boolean cacheRQuery;
	
	QueryRuntimeInfo( int queryId )
	{
		this.queryId = queryId;
	}
	
	public void setbCacheRQuery( boolean cache )
	{
		this.cacheRQuery = cache;
	}
	
	public boolean isCacheRQuery( )
	{
		return this.cacheRQuery;
	}
}
