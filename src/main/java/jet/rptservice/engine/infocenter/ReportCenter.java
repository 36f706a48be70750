/*
 * Merges, for one report, what its per-view centers know: used data sets, mapping fields,
 * parameters, formulas and which views use a data set. Most queries first pick the view centers to
 * ask: all of them, those of the current, opened or all views, or those the caller names. They
 * then merge each center's answer into one result. The object registers itself with its engine
 * when built, and it fetches the report from that engine on each call. The failure maps are filled
 * and read only by callers, and they are cleared along with the view centers.
 */
package jet.rptservice.engine.infocenter;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import com.mirevo.util.JRLog;

import jet.reportset.JetRptReport;
import jet.rptservice.engine.JRSReportEngine;
import jet.rptservice.pub.MappingFieldContainer;
import jet.rptservice.util.Tools;

/**
 * The information center of one report of a report set: it holds the view centers of the
 * report's views by view name and answers for the report what they answer for each view. It also
 * keeps the sub report templates that failed to load, so that the engines of their sub reports
 * report the failure instead of loading them again.
 */
public class ReportCenter {

	private JRSReportEngine rptEngine;
	private String rptName;
	/** The view centers by view name. */
	private Hashtable viewCenters = new Hashtable();
	/** Load failures of shared sub report sets, by report set path and sub report set name. */
	private Hashtable missedSharedSubReports = new Hashtable();
	/** Load failures of non-shared sub reports, by sub report instance name. */
	private Hashtable missedNoSharedSubReports = new Hashtable();

	public ReportCenter(JRSReportEngine rptEngine, String rptName)
	{
		this.rptEngine = rptEngine;
		this.rptName = rptName;
		// The engine must not be null: the constructor at once makes this object the engine's
		// report center.
		rptEngine.setReportCenter(this);
	}

	public String getRptName()
	{
		return rptName;
	}

	public JetRptReport getReport()
	{
		return rptEngine.getReport();
	}

	public ReportSetCenter getRptSetCenter()
	{
		return rptEngine.getRptSetEngine().getReportSetCenter();
	}

	public void setReportViewCenter(String viewName, ReportViewCenter viewCenter)
	{
		// A second center under the same view name replaces the first. Hashtable throws
		// NullPointerException for a null name or a null center.
		viewCenters.put(viewName, viewCenter);
	}

	public ReportViewCenter getReportViewCenter(String viewName)
	{
		// A null name gives null here instead of reaching Hashtable, which would throw.
		return viewName == null ? null : (ReportViewCenter) viewCenters.get(viewName);
	}

	public ReportViewCenter[] getReportViewCenters()
	{
		// The order follows the Hashtable, not the order in which views were added or appear in
		// the report.
		return (ReportViewCenter[]) viewCenters.values().toArray(new ReportViewCenter[viewCenters.size()]);
	}

	/**
	 * The view centers of the views in the given status of ReportSetCenter: CURRENT, OPEN or ALL.
	 * Views that have no center are left out; any other status gives none.
	 */
	private ReportViewCenter[] getReportViewCenters(int rptStatus)
	{
		JetRptReport report = getReport();
		String[] viewNames;
		switch (rptStatus)
		{
			case ReportSetCenter.CURRENT:
				viewNames = new String[] {report.getCurViewName()};
				break;
			case ReportSetCenter.OPEN:
				viewNames = report.getOpenedViewNames();
				break;
			case ReportSetCenter.ALL:
				viewNames = report.getAllViewName();
				break;
			default:
				JRLog.error(3, "ReportCenter...,invalid rpt status: " + rptStatus);
				// An unknown status is logged and then gives an empty array, not null.
				viewNames = null;
		}
		return getReportViewCenters(viewNames);
	}

	private ReportViewCenter[] getReportViewCenters(String[] viewNames)
	{
		Vector v = new Vector();
		// A null array gives an empty result. The result keeps the order of the names and skips
		// names that have no center.
		for (int i = 0; viewNames != null && i < viewNames.length; i++)
		{
			ReportViewCenter rvc = getReportViewCenter(viewNames[i]);
			if (rvc != null)
				v.addElement(rvc);
		}
		return (ReportViewCenter[]) v.toArray(new ReportViewCenter[v.size()]);
	}

	private static Vector usedDataSets(ReportViewCenter[] rvcs)
	{
		Vector v = new Vector();
		for (int i = 0; i < rvcs.length; i++)
			Tools.merge(v, rvcs[i].getUsedDataSet());
		return v;
	}

	public Vector getUsedDataSet()
	{
		return usedDataSets(getReportViewCenters());
	}

	public Vector getUsedDataSet(int rptStatus)
	{
		return usedDataSets(getReportViewCenters(rptStatus));
	}

	public Vector getUsedDataSet(String[] viewNames)
	{
		return usedDataSets(getReportViewCenters(viewNames));
	}

	private static Vector mappingFields(ReportViewCenter[] rvcs, int rptMode)
	{
		Vector v = new Vector();
		for (int i = 0; i < rvcs.length; i++)
			Tools.merge(v, rvcs[i].getMappingFields(rptMode));
		return v;
	}

	private static Vector dataSetMappingFields(ReportViewCenter[] rvcs, int rptMode, String dataSetName)
	{
		Vector v = new Vector();
		for (int i = 0; i < rvcs.length; i++)
			Tools.merge(v, rvcs[i].getDataSetMappingFields(rptMode, dataSetName));
		return v;
	}

	/**
	 * The mapping fields of all views.
	 */
	public Vector getMappingFields(int rptMode)
	{
		return mappingFields(getReportViewCenters(), rptMode);
	}

	/**
	 * The mapping fields of the named views.
	 */
	public Vector getMappingFields(int rptMode, Vector viewNames)
	{
		// viewNames must not be null and must hold only strings, because any other element makes
		// toArray throw ArrayStoreException.
		return mappingFields(getReportViewCenters((String[]) viewNames.toArray(new String[viewNames.size()])), rptMode);
	}

	public Vector getOpenedMappingFields(int rptMode)
	{
		return mappingFields(getReportViewCenters(ReportSetCenter.OPEN), rptMode);
	}

	/**
	 * The mapping fields of one data set in all views.
	 */
	public Vector getMappingFields(int rptMode, String dataSetName)
	{
		return dataSetMappingFields(getReportViewCenters(), rptMode, dataSetName);
	}

	/**
	 * The mapping fields of one data set in the views of the given status.
	 */
	public Vector getMappingFields(int rptMode, String dataSetName, int rptStatus)
	{
		return dataSetMappingFields(getReportViewCenters(rptStatus), rptMode, dataSetName);
	}

	private static Vector viewsUsing(ReportViewCenter[] rvcs, String dataSetName)
	{
		Vector v = new Vector();
		for (int i = 0; i < rvcs.length; i++)
		{
			if (rvcs[i].useDataSet(dataSetName))
				v.addElement(rvcs[i].getViewName());
		}
		// Gives null, not an empty vector, when no view uses the data set, unlike the other
		// aggregate queries here.
		return v.isEmpty() ? null : v;
	}

	/**
	 * The names of the views that use the data set, or null when none does.
	 */
	public Vector getUseRptView(String dataSetName)
	{
		return viewsUsing(getReportViewCenters(), dataSetName);
	}

	public Vector getUseRptView(int rptStatus, String dataSetName)
	{
		return viewsUsing(getReportViewCenters(rptStatus), dataSetName);
	}

	/**
	 * For the same parameter name in several views, the first view visited keeps its value.
	 */
	private static Hashtable parameters(ReportViewCenter[] rvcs)
	{
		Hashtable ret = new Hashtable();
		// For all views, which center comes first, and so whose value wins, depends on Hashtable
		// order. For a names array it follows the array, so {"b","a"} gives view b's value for a
		// parameter that both views define.
		for (int i = 0; i < rvcs.length; i++)
		{
			Hashtable ht = rvcs[i].getParameters();
			for (Enumeration e = ht.keys(); e.hasMoreElements();)
			{
				Object name = e.nextElement();
				if (!ret.containsKey(name))
					ret.put(name, ht.get(name));
			}
		}
		return ret;
	}

	public Hashtable getParameters()
	{
		return parameters(getReportViewCenters());
	}

	public Hashtable getParameters(int rptStatus)
	{
		return parameters(getReportViewCenters(rptStatus));
	}

	public Hashtable getParameters(String[] viewNames)
	{
		return parameters(getReportViewCenters(viewNames));
	}

	public Vector getPass1Formula(String dataSetName)
	{
		// Always asks every view center, whatever views are open.
		Vector v = new Vector();
		ReportViewCenter[] rvcs = getReportViewCenters();
		for (int i = 0; i < rvcs.length; i++)
			Tools.merge(v, rvcs[i].getPass1Formula(dataSetName));
		return v;
	}

	public Vector getConstantFormula(String dataSetName)
	{
		Vector v = new Vector();
		ReportViewCenter[] rvcs = getReportViewCenters();
		for (int i = 0; i < rvcs.length; i++)
			Tools.merge(v, rvcs[i].getConstantFormula(dataSetName));
		return v;
	}

	public void refreshDataContainer(String viewName, Vector dataContainers)
	{
		ReportViewCenter rvc = getReportViewCenter(viewName);
		if (rvc != null)
			rvc.refreshDataContainer(dataContainers);
	}

	/**
	 * Clears the mapping fields and the data container tree of the view.
	 */
	public void reset(String viewName)
	{
		ReportViewCenter rvc = getReportViewCenter(viewName);
		if (rvc != null)
			rvc.clear();
	}

	/**
	 * Drops the parameter values that the data containers of the view hold.
	 */
	public void resetParameterValue(String viewName)
	{
		ReportViewCenter rvc = getReportViewCenter(viewName);
		if (rvc == null || rvc.getMappingFields() == null)
			return;
		for (Enumeration e = rvc.getMappingFields().elements(); e.hasMoreElements();)
		{
			MappingFieldContainer mfc = (MappingFieldContainer) e.nextElement();
			// Only the parameter buffer of each container is dropped; the mapping fields
			// themselves stay.
			mfc.setParamBuff(null);
		}
	}

	/**
	 * Releases the view center of the view and drops it.
	 */
	public void clearMem(String viewName)
	{
		// The center is removed before it is released, so a later lookup of this view gives null.
		ReportViewCenter rvc = (ReportViewCenter) viewCenters.remove(viewName);
		if (rvc != null)
			rvc.clearMem();
	}

	public void clearMem()
	{
		// Releases every center, then empties the map and both failure maps, so new view centers
		// can be added afterwards.
		ReportViewCenter[] rvcs = getReportViewCenters();
		for (int i = 0; i < rvcs.length; i++)
			rvcs[i].clearMem();
		viewCenters.clear();
		clearMissedSubReport();
	}

	public void addMissedSharedSubReportException(String key, Exception e)
	{
		// The failure stays until clearMissedSubReport or clearMem() runs. A later put with the
		// same key replaces it.
		missedSharedSubReports.put(key, e);
	}

	public Exception getMissedSharedSubReportException(String key)
	{
		return (Exception) missedSharedSubReports.get(key);
	}

	public void addMissedNoSharedSubReportException(String instName, Exception e)
	{
		missedNoSharedSubReports.put(instName, e);
	}

	public Exception getMissedNoSharedSubReportException(String instName)
	{
		return (Exception) missedNoSharedSubReports.get(instName);
	}

	public void clearMissedSubReport()
	{
		missedSharedSubReports.clear();
		missedNoSharedSubReports.clear();
	}
}
