/*
 * Holds two settings for a view, each set and read on its own. Both are null until their setter is
 * called, and nothing here checks them.
 */
package jet.rptservice.engine.infocenter;

import jet.util.RuntimeInfo;

/**
 * What the engine keeps for one report view across runs: the style group the user chose and the
 * runtime settings of the view.
 */
public class ReportViewInfo
{
	private String styleGroup;
	private RuntimeInfo runtimeInfo;

	public ReportViewInfo()
	{
	}

	public String getStyleGroup()
	{
		return styleGroup;
	}

	public void setStyleGroup( String styleGroup )
	{
		this.styleGroup = styleGroup;
	}

	public RuntimeInfo getRuntimeInfo()
	{
		return runtimeInfo;
	}

	public void setRuntimeInfo( RuntimeInfo runtimeInfo )
	{
		this.runtimeInfo = runtimeInfo;
	}
}
