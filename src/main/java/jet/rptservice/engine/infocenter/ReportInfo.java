/*
 * Keeps one ReportViewInfo for each view name in a HashMap. Setting a name again replaces its
 * info, and an unknown name gives null.
 */
package jet.rptservice.engine.infocenter;

import java.util.HashMap;

/**
 * What the engine keeps for one report of a set across runs: one ReportViewInfo a view, by view
 * name.
 */
public class ReportInfo
{
	private HashMap rptViewInfos = new HashMap();

	public ReportInfo()
	{
	}

	public ReportViewInfo getRptViewInfo( String viewName )
	{
		return ( ReportViewInfo )rptViewInfos.get( viewName );
	}

	public void setRptViewInfo( String viewName, ReportViewInfo viewInfo )
	{
		rptViewInfos.put( viewName, viewInfo );
	}
}
