/*
 * Declares the operations on a whole report, each taking the JetRptReport it works on, or a report
 * object from which a report is found. They cover views, the names of the fields, resources and
 * parameters the report uses, the sub, link and detail reports it refers to, forms and web
 * controls, group fields, bursting schemas and chart data containers. Collections come back as
 * List, Vector, Hashtable or Stack, as each method declares.
 */
package jet.reportLogic.objectLogic;

import chart.ChartDefinition;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;
import java.util.Vector;
import jet.controls.JetObject;
import jet.dataengine.api.expression.IExpression;
import jet.jetc.ReadFailureException;
import jet.report.JetRptForm;
import jet.report.JetRptObject;
import jet.report.JetRptView;
import jet.report.bursting.JetRptBurstingSchema;
import jet.report.chart.JetRptChartPlatform;
import jet.reportLogic.objectInfo.GroupInfo;
import jet.reportLogic.objectInfo.bursting.BurstingSchema;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptReport;

/**
 * The logic of a report: its panels, groups, data sets, bursting and charts.
 */
public interface ReportLogic {

	/**
	 * Views are addressed by name within the report; addView and removeView return a JetRptView,
	 * and createView takes no report at all.
	 */
	public void setCurrentView(JetRptReport currentRpt,String viewName);
	public JetRptView getView(JetRptReport currentRpt,String viewName);
	public JetRptView getCurrentView(JetRptReport currentRpt);
	public JetRptView addView(JetRptReport currentRpt,JetRptView view);
	public JetRptView removeView(JetRptReport currentRpt, JetRptView currentView);
	public JetRptView createView();
	public List getDbFields(JetRptReport rpt);
	public List getDbFieldResources(JetRptReport rpt);
	public List getFmlNames(JetRptReport rpt);
	public Vector getDirRefResouceNames(JetRptReport rpt);
	public Vector getDirRefRptDbNames(JetRptReport rpt);
	public Hashtable getParameters(JetRptReport rpt);
	public Vector getRtnVlParamNames(JetRptReport rpt);
	/**
	 * Adds one flag, includePropeties, to the one-argument getParameters.
	 */
	public Hashtable getParameters(JetRptReport rpt, boolean includePropeties);
	public Hashtable getQueryParameters(JetRptReport rpt);
	public List getUsedDataSet(JetRptReport rpt);
	public List getAllSubReport(JetRptReport rpt);
	public List getAllLinkReport(JetRptReport rpt);
	public List getAllDetailReport(JetRptReport rpt);
	public List getMappingFields(JetRptReport report);
	public List getAllUsedResourceNames(JetRptReport rpt);
	public List getAllRptDBFields(JetRptReport rpt);
	public List getAllForms(JetRptReport rpt);
	public List getAllRptFieldsNotInForm(JetRptReport rpt);
	public List getAllWebControlsInForm(JetRptForm form);
	public List getAllWebControlsInForm(JetRptReport rpt);
	public List getAllWebControlsNotInForm(JetRptReport rpt);
	/**
	 * These take a JetRptObject rather than a report, so they can start from an object that sits
	 * inside a report.
	 */
	public JetRptReport getReport(JetRptObject reportLink);
	public JetRptReport getSubOrLinkReport(JetRptObject reportLink);
	public boolean hasRecSecInSubReport(JetRptReport rpt);
	public Hashtable getDividedAvailableGroupFields(JetRptReport rpt);
	public Vector getAvailableFieldsForGroupParameter(JetRptReport rpt);
	public Vector getAvailableGroupFields(JetRptReport rpt);
	public boolean isSecurity(JetRptReport rpt);
	public JetRptReport getRootReport(JetRptObject report);
	public JetRptReport deepDupReportWithName(JetRptReport rpt);
	/**
	 * The only method here that declares a checked exception, ReadFailureException, which callers
	 * must catch or pass on.
	 */
	public Stack getFontNames(JetRptReport rpt) throws ReadFailureException;
	/**
	 * Add and remove both take the BurstingSchema info object and return the report's
	 * JetRptBurstingSchema.
	 */
	public JetRptBurstingSchema addBurstingSchema(JetRptReport rpt, BurstingSchema captureBurstingSchema);
	public JetRptBurstingSchema removeBurstingSchema(JetRptReport rpt, BurstingSchema captureBurstingSchema);
	public JetRptBurstingSchema getBurstingSchema(JetRptReport rpt);
	public boolean isBurstingReport(JetRptReport rpt);
	public Vector getBindChartDataContainerList(JetRptReport rpt, JetRptChartPlatform chartPlatform);
	/**
	 * Instead of the chart platform of the short overload, takes the chart container, the
	 * definition, the category and series GroupInfo, a data set, an expression and three Vectors.
	 */
	public Vector getBindChartDataContainerList(JetRptReport rpt, JetObject chartContainer, ChartDefinition chartDefinition, GroupInfo categoryInfo, GroupInfo seriesInfo, boolean distinctCategoryType, JetRptDataSet dataSet, IExpression scatterXExpr, Vector secCategories, Vector secSeries, Vector xAxisName);
	public Hashtable getUnmatchedChartBindDataContainerList(JetRptReport rpt);
}
