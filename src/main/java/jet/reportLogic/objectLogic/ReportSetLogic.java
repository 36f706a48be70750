/*
 * Declares operations on a report set: creating one from a JetUUniverse, adding and removing
 * reports and data sets, finding data containers in a report, collecting parameters, importing
 * reports from another set, and checking the set. Each kind of data set has its own creator, which
 * takes a universe name plus the names of the query or modeling it draws on.
 */
package jet.reportLogic.objectLogic;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import jet.dataengine.api.expression.IExpression;
import jet.reportset.JCannotFoundDatasourceException;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.universe.JetUUniverse;
import jet.universe.exception.CannotFindQuery;
import jet.universe.exception.InvalidEntityException;

/**
 * The logic of a report set: its reports, data sets and resources.
 */
public interface ReportSetLogic {

	/**
	 * Both creators take the universe the set is built on.
	 */
	public JetRptReportSet createReportSet(JetUUniverse universe);
	public JetRptReportSet createSelfContainReportSet(JetUUniverse universe);
	public JetRptReport addReport(JetRptReportSet reportSet, JetRptReport report);
	public JetRptReport createReport();
	public JetRptReport removeReport(JetRptReportSet reportSet, JetRptReport report);
	public JetRptReportSet removeReportSet(JetRptReportSet reportSet);
	public JetRptDataSet addDataSet(JetRptReportSet reportSet, JetRptDataSet dSet);
	public JetRptDataSet createQueryDataSet(String universeName, String dsName, String queryName, String blName);
	public JetRptDataSet createModelingDataSet(String universeName, String modelingName);
	public JetRptDataSet createHDSDataSet(String universeName, String dsName, String queryName);
	public JetRptDataSet createOnDemandDataSet(String universeName, String dsName, String onDemandQueryName, String blName);
	public JetRptDataSet removeDataSet(JetRptDataSet dataSet);
	public IExpression getIExpression(JetRptDataSet dataSet);
	/**
	 * The four overloads differ only in the extra filter they take: a combo flag, a Vector of
	 * items to drop, or a constraint Vector with a section flag.
	 */
	public Vector getDataContainers(JetRptReport report);
	public Vector getDataContainers(JetRptReport report, boolean needCombo);
	public Vector getDataContainers(JetRptReport report, Vector needRemove);
	public Vector getDataContainers(JetRptReport report, Vector vdtConstraint, boolean bSectionContained);
	public List getMappingNames(List reports);
	public List getSortParameters(List reports);
	public JetRptReportSet shrinkReportSet(JetRptReportSet set, Vector selectedViews);
	public Hashtable getUsedParameters(JetRptReportSet reportSet);
	public List getParameters(JetRptReportSet reportSet, List checked);
	public List getSortParameters(JetRptReportSet reportSet, List checked);
	/**
	 * Reports failure only through its three checked exceptions and returns nothing.
	 */
	public void validationCheck(JetRptReportSet reportSet) throws InvalidEntityException, CannotFindQuery, JCannotFoundDatasourceException;
	/**
	 * Reports to import are picked by id from source and placed at insertIndex in target. The
	 * overloads add a Map of conflicting data set parameters, and one of them takes a single
	 * report instead of ids.
	 */
	public List importReports(JetRptReportSet source, String[] filteredSelectedIds, JetRptReportSet target, int insertIndex);
	public List importReports(JetRptReportSet source, String[] filteredSelectedIds, JetRptReportSet target, int insertIndex, Map conflictDataSetParams);
	public void importReports(JetRptReportSet source, JetRptReport reportToImport, JetRptReportSet target, int insertIndex, Map conflictDataSetParams);
	/**
	 * Works against a second report set, like the import methods; overwriteConflictNLS takes a Map
	 * describing what to overwrite in that set.
	 */
	public Map getNLSConflictContents(JetRptReportSet source, String[] filteredSelectedIds, JetRptReportSet reportset2, boolean allSupportedLanguages);
	public void overwriteConflictNLS(JetRptReportSet reportset2, Map nlsOverwriteInfo);
	public List getBurstingReports(JetRptReportSet reportSet);
	public Hashtable getUnmatchedChartBindDataContainerList(JetRptReportSet reportSet);
}
