/*
 * Holds a link from a parent report view component to a target report view. Every field is set
 * only in the constructor and read through getters. The list and vector are kept by reference, so
 * later changes the caller makes to them show through getSubLinks and getTargetName.
 */
package jet.rptservice.pub;

import java.util.List;
import java.util.Vector;

/**
 * What a link from a component of a parent report view to a linked report view carries: the
 * target report and view, whether the parent's style is handed on, the parent component, the
 * sub links (JetRptSubLink) whose columns are mapped, and the names of the target components.
 */
public class LinkInfo {

	private String rptName;
	private String viewName;
	private boolean transferStyle;
	private String parentComponentName;
	private List subLinks;
	private Vector targetName;

	public LinkInfo(String rptName, String viewName, boolean transferStyle,
			String parentComponentName, List subLinks, Vector targetName)
	{
		this.rptName = rptName;
		this.viewName = viewName;
		this.transferStyle = transferStyle;
		this.parentComponentName = parentComponentName;
		this.subLinks = subLinks;
		this.targetName = targetName;
	}

	public String getRptName()
	{
		return rptName;
	}

	public String getViewName()
	{
		return viewName;
	}

	public boolean isTransferStyle()
	{
		return transferStyle;
	}

	public String getParentComponentName()
	{
		return parentComponentName;
	}

	public List getSubLinks()
	{
		return subLinks;
	}

	public Vector getTargetName()
	{
		return targetName;
	}
}
