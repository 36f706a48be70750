/*
 * Implements SubReportLogic through one shared path. createSubReport makes an editable sub-report
 * and formats it. The formatting overload with a description delegates to the one without and then
 * sets the display name. That overload snapshots the sub-report, sets the report set, report and
 * view, and swaps each of the three link lists. Children move through the BasicComponentLogic that
 * ObjectLogicFactory supplies when this object is built.
 */
package jet.reportLogic.objectLogic;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import jet.controls.JetObject;
import jet.report.JetRptParamLink;
import jet.report.JetRptSubLink;
import jet.report.JetRptSubLinkContainer;
import jet.report.JetRptSubReport;
import jet.report.JetRptSubReturnValueContainer;

/**
 * Creates and points sub-reports and reads their links.
 */
class SubReportLogicImpl implements SubReportLogic
{

	private BasicComponentLogic basicComponentLogic;

	SubReportLogicImpl()
	{
		basicComponentLogic = ObjectLogicFactory.getBasicComponentLogic();
	}

	public JetRptSubReport createSubReport(String reportSetName, String reportName, String viewName,
			String description, List subLinkContainers, List parameterLinkContainers,
			List subReturnValueContainers)
	{
		JetRptSubReport subReport = new JetRptSubReport();
		subReport.setEditable();
		// The snapshot that formatSubReport returns is dropped here, and the new sub-report itself
		// is returned.
		formatSubReport(subReport, reportSetName, reportName, viewName, description, subLinkContainers,
			parameterLinkContainers, subReturnValueContainers);
		return subReport;
	}

	public JetRptSubReport formatSubReport(JetRptSubReport subReport, String reportSetName,
			String reportName, String viewName, String description, List subLinkContainers,
			List parameterLinkContainers, List subReturnValueContainers)
	{
		JetRptSubReport old = formatSubReport(subReport, reportSetName, reportName, viewName, subLinkContainers,
			parameterLinkContainers, subReturnValueContainers);
		// A null description leaves the display name as it was.
		if(description != null)
			subReport.displayName.set(description);
		return old;
	}

	public JetRptSubReport formatSubReport(JetRptSubReport subReport, String reportSetName,
			String reportName, String viewName, List subLinkContainers,
			List parameterLinkContainers, List subReturnValueContainers)
	{
		// The copy is taken before any change, so it holds the settings the sub-report had when
		// the call began.
		JetRptSubReport old = (JetRptSubReport)subReport.deepDupWithName();
		subReport.reportSet.set(reportSetName);
		subReport.report.set(reportName);
		subReport.view.set(viewName);
		replaceChildren(subReport, subReport.getSubLinkContainers(), subLinkContainers);
		replaceChildren(subReport, subReport.getParameterLinks(), parameterLinkContainers);
		replaceChildren(subReport, subReport.getSubReturnValueContainers(), subReturnValueContainers);
		return old;
	}

	/**
	 * Every old child is removed before the new ones are added in list order; a null list removes
	 * them all and adds nothing.
	 */
	private void replaceChildren(JetRptSubReport subReport, Vector oldChildren, List newChildren)
	{
		for(int i = 0; i < oldChildren.size(); i++)
			basicComponentLogic.remove((JetObject)oldChildren.elementAt(i));
		for(int i = 0; newChildren != null && i < newChildren.size(); i++)
			basicComponentLogic.add(subReport, (JetObject)newChildren.get(i));
	}

	/**
	 * Each column of the sub-report that a sub link filters on, mapped to the parent's column
	 * the link takes its value from.
	 */
	public Map getSubreportGroupFieldMapping(JetRptSubReport subReport)
	{
		Hashtable result = new Hashtable();
		Vector containers = subReport.getSubLinkContainers();
		for(int i = 0; i < containers.size(); i++)
		{
			List links = ((JetRptSubLinkContainer)containers.elementAt(i)).getSubLinks();
			for(int j = 0; links != null && j < links.size(); j++)
			{
				JetRptSubLink link = (JetRptSubLink)links.get(j);
				String sub = link.subColumn.get();
				String main = link.mainColumn.get();
				// Links with no sub column, an empty one, or no main column are skipped, and a sub
				// column met twice keeps the later main column. Example: links (ID, CUST_ID) and
				// (ID, ORDER_ID) give ID mapped to ORDER_ID.
				if(sub != null && main != null && sub.length() > 0)
					result.put(sub, main);
			}
		}
		return result;
	}
}
