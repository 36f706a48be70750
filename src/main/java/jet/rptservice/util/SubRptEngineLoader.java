/*
 * Gets the report sets and engines of sub-reports from a main report engine. Each of the three
 * methods asks that engine for the sub-report engine and returns null when
 * JRSubReportMissedException is thrown. load returns the report set of the sub-report engine's set
 * engine, getSubRptSetEngine returns that set engine cast to JSubRptSetEngine, and
 * getSubReportViewEngine returns the sub-report engine itself.
 */
package jet.rptservice.util;

import com.mirevo.util.JRLog;

import jet.report.JetRptSubReport;
import jet.reportset.JetRptReportSet;
import jet.rptengine.JReportEngine;
import jet.rptengine.JSubReportEngine;
import jet.rptservice.engine.JSubRptSetEngine;
import jet.rptservice.exception.JRSubReportMissedException;

/**
 * Loads sub report sets from the sub report engines of the main report engine.
 */
public class SubRptEngineLoader implements ITemplateLoader {

	private JReportEngine reportEngine;

	public SubRptEngineLoader(JReportEngine reportEngine) {
		// A null engine is rejected at construction, so later calls never dereference a null
		// field.
		if (reportEngine == null) {
			throw new NullPointerException("main report view engine is null.");
		}
		this.reportEngine = reportEngine;
	}

	/**
	 * load the sub report set
	 * 
	 * @param subReport
	 *            the sub report
	 * @return the JetRptReportSet, or null if the sub report engine is missing
	 */
	public JetRptReportSet load(JetRptSubReport subReport) {
		// The level check avoids building the message string when level-6 tracing is off.
		if (JRLog.isTrace(6)) {
			JRLog.trace(6,
					"SubRptEngineLLoader.load..., subReport: "
							+ subReport.getInstName());
		}
		JetRptReportSet reportSet = null;
		JSubReportEngine subRptViewEngine = null;
		try {
			subRptViewEngine = reportEngine.getSubReportEngine(subReport);
		} catch (JRSubReportMissedException e) {
			JRLog.trace(5, "sub report engine is null, return null.");
			JRLog.trace(5, e);
			return null;
		}

		// Reached only when no exception was thrown.
		reportSet = subRptViewEngine.getRptSetEngine().getReportSet();
		if (JRLog.isTrace(6)) {
			JRLog.trace(6,
					"End of SubRptEngineLLoader.load, return: " + reportSet);
		}
		return reportSet;
	}

	public JSubRptSetEngine getSubRptSetEngine(JetRptSubReport subReport) {
		JSubRptSetEngine subRptSetEngine = null;
		JSubReportEngine subRptViewEngine = null;
		try {
			subRptViewEngine = reportEngine.getSubReportEngine(subReport);
		} catch (JRSubReportMissedException e) {
			JRLog.trace(5, "sub report engine is null, return null.");
			JRLog.trace(5, e);
			return null;
		}

		// The cast throws ClassCastException if the set engine is not a JSubRptSetEngine.
		subRptSetEngine = (JSubRptSetEngine) subRptViewEngine.getRptSetEngine();
		return subRptSetEngine;
	}

	public JSubReportEngine getSubReportViewEngine(JetRptSubReport subReport) {
		try {
			return reportEngine.getSubReportEngine(subReport);
		} catch (JRSubReportMissedException e) {
			JRLog.trace(5, "sub report engine is null, return null.");
			JRLog.trace(5, e);
			return null;
		}
	}
}
