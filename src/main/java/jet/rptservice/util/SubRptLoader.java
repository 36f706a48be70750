package jet.rptservice.util;

import com.mirevo.util.JRLog;

import jet.report.JetRptSubReport;
import jet.reportset.JetRptReportSet;
import jet.rptservice.engine.JRptSetEngine;
import jet.rptservice.engine.infocenter.ReportCenter;
import jet.rptservice.engine.infocenter.SubReportInfo;
import jet.rptservice.pub.RSDInfo;

/**
 * When in RSD mode, subreport is loaded by RSDInfo. In non-RSD mode, subreport
 * is loaded from directory of main report template.
 * 
 */
public class SubRptLoader implements ITemplateLoader {

	private JRptSetEngine rptSetEngine;
	private ReportCenter reportCenter;
	/**
	 * Index from the latest RSD-mode load; read it right after load. A non-RSD load leaves the
	 * previous value in place.
	 */
	private int rsdIndex = 0;
	private RSDInfo rsdInfo;

	public SubRptLoader(JRptSetEngine rptSetEngine,
			ReportCenter reportCenter, RSDInfo rsdInfo) {
		this.rptSetEngine = rptSetEngine;
		this.reportCenter = reportCenter;
		this.rsdInfo = rsdInfo;
	}

	public int getRSDIndex() {
		return rsdIndex;
	}

	/**
	 * 
	 * @param subReportInfo
	 *            current SubReportInfo
	 * @param templateName
	 *            template name for non-rsd mode
	 * @param parentRSDIndex
	 *            the index of parent subreport
	 * @param subReport
	 *            the subreport to load
	 * @param isShareSubRpt
	 *            if the subreport is direct from reportset
	 * @return the loaded report set, or null if loading failed
	 */
	public JetRptReportSet load(SubReportInfo subReportInfo,
			String templateName, int parentRSDIndex,
			JetRptSubReport subReport, boolean isShareSubRpt) {
		JetRptReportSet reportSet = null;
		// In RSD mode the set is resolved from names and the parent index; templateName is not
		// used.
		if (rptSetEngine.isRsd()) {
			String reportName = subReport.report.get();
			String viewName = subReport.view.get();
			String rptSetName = subReport.reportSet.get();
			rsdIndex = rsdInfo.getIndex(parentRSDIndex, reportName, viewName,
					subReport.getInstName(), rptSetName);
			reportSet = rptSetEngine.getRSDInfo()
					.getRSDInfoForRptSet(rsdIndex).getReportSet();
		} else {
			try {
				// Failures are logged and recorded in the report center, keyed by template name
				// when shared and by instance name otherwise; null is returned.
				reportSet = rptSetEngine.createSubReportSet(templateName);
			} catch (Exception e) {
				JRLog
						.error(
								2,
								(new StringBuffer())
										.append(
												"@@@@@@@failed to load subreport template: ")
										.append(templateName)
										.append(
												" .this template may not exist")
										.toString());
				if (isShareSubRpt) {
					reportCenter.addMissedSharedSubReportException(
							templateName, e);
				} else {
					reportCenter.addMissedNoSharedSubReportException(subReport
							.getInstName(), e);
				}
			}
		}
		return reportSet;
	}
}
