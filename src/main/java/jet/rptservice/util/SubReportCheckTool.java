package jet.rptservice.util;

import com.mirevo.util.JRLog;

import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

import jet.controls.JetObject;
import jet.report.JetRptSubReport;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.infocenter.SubReportInfo;
import jet.util.TreeIterater;

/**
 * This is the util to check SubReport Cycle reference And load subReport if it
 * exists. If RSD Mode, Load subreport from RSD, while in Non-RSD Mode ,Load
 * subreport from File System when we need subreport report set.
 * 
 */
public class SubReportCheckTool {

	/**
	 * Set at the start of each check and handed to SubRptLoader for every nested load.
	 */
	private SubReportInfo rootInfo;

	/**
	 * check the subreport Cycle reference.
	 * 
	 * @param report
	 *            the report to check
	 * @param directory
	 *            the dir to load subreport
	 * @param subRptLoader
	 *            subreport loader
	 * @return a SubReportInfo object
	 * @throws JRScheduleException
	 */
	public SubReportInfo checkSubReportLoop(JetRptReport report,
			String directory, ITemplateLoader subRptLoader)
			throws JRScheduleException {
		JRLog.trace(6, "Begin SubReport Loop check...");

		// Null when the report holds no sub-reports; no info tree is built then.
		JetRptSubReport[] subReports = findSubReports(report);
		if (subReports == null || subReports.length == 0) {
			return null;
		}

		Stack stack = new Stack();

		report.getInstName();
		rootInfo = new SubReportInfo();

		// Walks the sub-report tree depth first, loading each set as it goes.
		checkSubReports(rootInfo, directory, stack, subReports, subRptLoader);
		JRLog.trace(6, "End SubReport Loop check.");

		return rootInfo;
	}

	/**
	 * check the subreport.
	 * 
	 * @param parentInfo
	 *            parent report's SubReportInfo.
	 * @param directory
	 *            the dir where the TLC may reside
	 * @param stack
	 *            the real-time stack to reserve path
	 * @param subReports
	 *            the subreports to be scanned
	 * @throws JRScheduleException
	 *             if the subreport's TLC is not legal
	 */
	private void checkSubReports(SubReportInfo parentInfo, String directory,
			Stack stack, JetRptSubReport[] subReports,
			ITemplateLoader subRptLoader) throws JRScheduleException {
		int size = subReports.length;
		for (int i = 0; i < size; i++) {
			// No separator is inserted, so directory must already end with one.
			String instName = subReports[i].reportSet.get();
			String templateName = (new StringBuffer()).append(directory)
					.append(instName).toString();
			// Always false here, so SubRptLoader records load failures as non-shared.
			boolean isShareSubRpt = false;
			int rsdIndex = 0;
			int parentRSDIndex = parentInfo.getRsdIndex();
			JetRptReportSet reportSet = null;
			if (subRptLoader instanceof SubRptLoader) {
				SubRptLoader reportSetLoader = (SubRptLoader) subRptLoader;
				reportSet = reportSetLoader.load(rootInfo, templateName,
						parentRSDIndex, subReports[i], isShareSubRpt);
				// Only SubRptLoader supplies an index; the other loaders leave it at 0.
				rsdIndex = reportSetLoader.getRSDIndex();
			} else if (subRptLoader instanceof SubRptDHTMLLoader) {
				SubRptDHTMLLoader loader = (SubRptDHTMLLoader) subRptLoader;
				reportSet = loader.load(templateName);
			} else if (subRptLoader instanceof SubRptEngineLoader) {
				SubRptEngineLoader loader = (SubRptEngineLoader) subRptLoader;
				reportSet = loader.load(subReports[i]);
			}

			// A set that cannot be loaded is skipped rather than treated as an error.
			if (reportSet == null) {
				continue;
			}

			String reportName = subReports[i].report.get();
			// A blank report name falls back to the set's current report, and a blank view name to
			// that report's current view.
			if (reportName == null || reportName.trim().length() == 0) {
				reportName = reportSet.getCurReportId();
			}

			JetRptReport subReport = reportSet.getReport(reportName);

			String viewName = subReports[i].view.get();
			if (viewName == null || viewName.trim().length() == 0) {
				viewName = subReport.getCurViewName();
			}

			SubReportInfo subReportInfo = new SubReportInfo(instName,
					reportName, viewName, templateName, reportSet,
					subReports[i], isShareSubRpt, rsdIndex);
			if (subRptLoader instanceof SubRptEngineLoader) {
				SubRptEngineLoader loader = (SubRptEngineLoader) subRptLoader;
				subReportInfo.setSubRptSetEngine(loader
						.getSubRptSetEngine(subReports[i]));
				subReportInfo.setSubRptViewEngine(loader
						.getSubReportViewEngine(subReports[i]));
			}
			// The child is attached before the loop test, so on failure the tree already holds the
			// repeated entry.
			parentInfo.addChild(subReportInfo);
			// The stack holds the path from the root to this parent, compared by SubReportInfo
			// equality; without this check a cycle would recurse forever.
			if (stack.contains(subReportInfo)) {
				stack.clear();
				JRLog.error(1,
						"@@@@@@@@@  Loop exists between SubReports");
				throw new JRScheduleException(
						220045,
						new String[] { "Bad Template : Find SubReport Loop!!!" },
						null);
			}

			JetRptSubReport[] childSubReports = findViewSubReports(reportSet, reportName,
					viewName);
			// Push before and pop after recursing, so siblings that reuse one sub-report are not
			// mistaken for a loop.
			stack.push(subReportInfo);
			checkSubReports(subReportInfo, directory, stack, childSubReports,
					subRptLoader);
			stack.pop();
		}
	}

	private JetRptSubReport[] findViewSubReports(JetRptReportSet rptSet, String reportName,
			String viewName) {
		return findSubReports(rptSet.getReportView(reportName, viewName));
	}

	/**
	 * Never returns null; yields an empty array when no sub-report is found, in tree iteration
	 * order.
	 */
	private JetRptSubReport[] findSubReports(JetRptReport report) {
		List arrayList = new LinkedList();
		TreeIterater treeIterater = new TreeIterater(report, false);

		// The iterator returns null to signal its end.
		JetObject child = (JetObject) treeIterater.next();
		while (child != null) {
			if (child instanceof JetRptSubReport) {
				arrayList.add((JetRptSubReport) child);
			}
			child = (JetObject) treeIterater.next();
		}

		int size = arrayList.size();
		JetRptSubReport[] subReport = new JetRptSubReport[size];
		for (int i = 0; i < size; i++) {
			subReport[i] = (JetRptSubReport) arrayList.get(i);
		}

		return subReport;
	}

	public String toString() {
		return (new StringBuffer()).append("SubReportCheckTool").append("@")
				.append(hashCode()).toString();
	}
}
