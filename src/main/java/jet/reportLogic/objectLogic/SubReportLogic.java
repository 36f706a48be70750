/*
 * Declares how sub-reports are created, repointed and read. Creation and formatting both take the
 * same target names and the same three lists of link containers.
 */
package jet.reportLogic.objectLogic;

import java.util.List;
import java.util.Map;

import jet.report.JetRptSubReport;

/**
 * The logic of sub-reports: a sub-report names a report set, a report and a view, and holds the
 * links that pass values to it (sub links), the parameter links and the links that take values
 * back (sub return values).
 */
public interface SubReportLogic {

	public JetRptSubReport createSubReport(String reportSetName, String reportName, String viewName,
			String description, List subLinkContainers, List parameterLinkContainers,
			List subReturnValueContainers);

	/**
	 * Points subReport at the given report and links and returns a sub-report that holds the
	 * settings it had before.
	 */
	public JetRptSubReport formatSubReport(JetRptSubReport subReport, String reportSetName,
			String reportName, String viewName, String description, List subLinkContainers,
			List parameterLinkContainers, List subReturnValueContainers);

	/**
	 * Takes no description; the implementation then leaves the display name as it was.
	 */
	public JetRptSubReport formatSubReport(JetRptSubReport subReport, String reportSetName,
			String reportName, String viewName, List subLinkContainers,
			List parameterLinkContainers, List subReturnValueContainers);

	/**
	 * Maps the group fields of the sub-report's report to the fields of the parent they are
	 * linked to.
	 */
	public Map getSubreportGroupFieldMapping(JetRptSubReport subReport);
}
