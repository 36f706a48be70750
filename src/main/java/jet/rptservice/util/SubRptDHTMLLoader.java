package jet.rptservice.util;

import com.mirevo.util.JRLog;

import jet.reportset.JetRptReportSet;
import jet.universe.JetUUniverse;

/**
 * When DHTML report viewer is active, subreport is loaded from directory of
 * main report template.
 * 
 */
public class SubRptDHTMLLoader implements ITemplateLoader {
	private JetUUniverse universe = null;

	public SubRptDHTMLLoader(JetUUniverse universe) {
		this.universe = universe;
	}

	/**
	 * load the sub report set
	 * 
	 * @param reportSetName
	 *            report set name of the sub report
	 * @return the JetRptReportSet
	 */
	public JetRptReportSet load(String reportSetName) {
		JetRptReportSet reportSet = null;
		try {
			// Any failure is logged and swallowed; null makes the caller skip this sub-report.
			reportSet = ReportTools.loadReportSet(reportSetName, "", false,
					universe);
		} catch (Exception e) {
			JRLog.error(2,
					(new StringBuffer()).append(
							"@@@@@@@failed to load subreport template: ")
							.append(reportSetName).append(
									" .this template may not exist").toString());
		}
		return reportSet;
	}
}
