/*
 * Answers report-level queries and makes report-level edits over a report's object tree: views,
 * data fields, parameters, subreports and linked reports, web controls, group fields, chart
 * bindings and bursting schemas. Most data lookups find the report's body child, build a
 * DataContainerInfo for it and ask it for names, returning null when the report has no body.
 * Tree-wide searches walk the descendants either with TreeIterater or with basicComponentLogic's
 * class-based collection; the Class objects for the latter are resolved by name once and cached in
 * static fields. Forms, renderers, data sets, charts and OLE parameters are handled by other logic
 * objects from ObjectLogicFactory. Referenced report sets are loaded from disk, relative to the
 * path of the set that holds the current report.
 */
package jet.reportLogic.objectLogic;

import chart.ChartDefinition;

import com.mirevo.util.JRLog;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.dataengine.api.expression.IExpression;
import jet.jetc.ReadFailureException;
import jet.jetc.ReportLoader;
import jet.report.JRObjectTemplate;
import jet.report.JetRptDBField;
import jet.report.JetRptDataContainer;
import jet.report.JetRptField;
import jet.report.JetRptForm;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptMultiValueContainer;
import jet.report.JetRptObject;
import jet.report.JetRptReportBody;
import jet.report.JetRptReportPanel;
import jet.report.JetRptSectionObject;
import jet.report.JetRptSubLinkContainer;
import jet.report.JetRptSubReport;
import jet.report.JetRptView;
import jet.report.bursting.JetRptBurstingSchema;
import jet.report.chart.JetRptChartPlatform;
import jet.report.mode.common.RptMode;
import jet.report.mode.common.RptRenderer;
import jet.report.ole.JetRptOLEObject;
import jet.report.table.JetRptNewTable;
import jet.reportLogic.objectInfo.GroupInfo;
import jet.reportLogic.objectInfo.bursting.BurstingRecipientSchema;
import jet.reportLogic.objectInfo.bursting.BurstingRecipientServerInformation;
import jet.reportLogic.objectInfo.bursting.BurstingSchema;
import jet.reportLogic.objectInfo.bursting.RecipientMappingIdentifier;
import jet.reportLogic.objectLogic.resourceLogic.DataContainerInfo;
import jet.reportLogic.objectLogic.resourceLogic.DataContainerInfoFactory;
import jet.reportset.DataSet;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.rptservice.util.ReportTools;
import jet.universe.JetUDBField;
import jet.universe.JetUFmlQueryField;
import jet.universe.JetUFormula;
import jet.universe.JetUResourceEntity;
import jet.util.FontSets;
import jet.util.TreeIterater;

/**
 * Holds no instance fields of its own; apart from the static Class caches below, each method works
 * only on the objects passed in.
 */
class ReportLogicImpl extends ContainerLogicImpl implements ReportLogic
{
	@Override
    public void setCurrentView(JetRptReport currentRpt,String viewName)
	{
		currentRpt.setCurViewName(viewName);
	}

	@Override
    public JetRptView getView(JetRptReport currentRpt,String viewName)
	{
		return currentRpt.getViewObject(viewName);
	}
	
	@Override
    public JetRptView getCurrentView(JetRptReport currentRpt)
	{
		return currentRpt.getCurrentViewObject();
	}
	
	@Override
    public JetRptView addView(JetRptReport currentRpt,JetRptView view)
	{
		// The view goes into the report's views container, not onto the report itself, and
		// whatever the add call returns is handed back cast to a view.
		return (JetRptView)basicComponentLogic.add(currentRpt.getViews(),view);
	}
	
	@Override
    public JetRptView removeView(JetRptReport currentRpt, JetRptView currentView)
	{
		// Removal goes through the view's own place in the tree; currentRpt is not consulted.
		return (JetRptView)basicComponentLogic.remove(currentView);
	}
	
	@Override
    public JetRptView createView()
	{
		return new JetRptView();
	}
	
	@Override
    public List getDbFields(JetRptReport rpt)
	{
        // Each DataContainerInfo query in this class starts from the body child, and a report
        // without one yields null rather than an empty result, so callers must check.
        JetRptReportBody body = getReportBody(rpt);
        if (body == null)
            return null;
        		
		DataContainerInfo info =
			DataContainerInfoFactory.newInstance().createDataContainerInfo(body);
		return info.getDbFields(true);
	}
	
	@Override
    public List getDbFieldResources(JetRptReport rpt)
	{
        JetRptReportBody body = getReportBody(rpt);
        if (body == null)
            return null;
        		
		DataContainerInfo info =
			DataContainerInfoFactory.newInstance().createDataContainerInfo(body);
		return info.getEntityForDbFields(true);
	}
	
	@Override
    public List getFmlNames(JetRptReport rpt)
	{
        JetRptReportBody body = getReportBody(rpt);
        if (body == null)
            return null;
        		
		DataContainerInfo info =
			DataContainerInfoFactory.newInstance().createDataContainerInfo(body);
		return info.getFmlNames(true);
	}
     
	@Override
    public Vector getDirRefResouceNames(JetRptReport rpt) {
        // Parameters, including property ones, are appended after the distinct column names as
        // they are, so a name that is both a column and a parameter appears twice.
        Hashtable parameters = getParameters(rpt, true);
        Vector dbRefs = getDirRefRptDbNames(rpt);
        
        Enumeration enu = parameters.keys();
		while (enu.hasMoreElements())
		{
            Object paramName = enu.nextElement();
			dbRefs.add(paramName);
		}
        return dbRefs;
    }
    
    @Override
    public Vector getDirRefRptDbNames(JetRptReport rpt) {
        // Keeps first-seen order and drops repeated column names; for example, fields on columns
        // A, B, A give [A, B].
        Vector results = new Vector();
        List dbNames = getAllRptDBFields(rpt);
        int size = dbNames.size();
        for (int i=0; i < size; i++) {
            
            JetRptDBField dbField= (JetRptDBField)dbNames.get(i);
            String refName = dbField.columnName.get();
            if (!results.contains(refName))
                results.add(refName);
               
        }
        
        return results;
    }
    @Override
    public Hashtable getParameters(JetRptReport rpt)
	{
		// Same lookup as the two-argument form with includePropeties set to false.
		return getParameters(rpt,false);
	}
	
	@Override
    public Vector getRtnVlParamNames(JetRptReport rpt)
	{
        // Return-value parameter names come from the body's DataContainerInfo; null when the
        // report has no body.
        JetRptReportBody body = getReportBody(rpt);
        if (body == null)
            return null;
        		
		DataContainerInfo info =
			DataContainerInfoFactory.newInstance().createDataContainerInfo(body);
		return info.getParamNamesInReturnValue(true);
	}
    
	@Override
    public Hashtable getParameters(JetRptReport rpt, boolean includePropeties)
	{
        JetRptReportBody body = getReportBody(rpt);
        if (body == null)
            return null;
        		
		DataContainerInfo info =
			DataContainerInfoFactory.newInstance().createDataContainerInfo(body);        		
        // includePropeties is forwarded unchanged, while the leading true matches the other body
        // queries here.
        return info.getParameters(true,includePropeties);
	}
    
	@Override
    public Hashtable getQueryParameters(JetRptReport rpt)
	{
        JetRptReportBody body = getReportBody(rpt);
        if (body == null)
            return null;
        		
        DataContainerInfo info =
			DataContainerInfoFactory.newInstance().createDataContainerInfo(body);
        		        
        // The info object is passed back into its own query together with a fresh table to fill,
        // so results do not carry over between calls.
        return info.getQueryParameters(info, true, new Hashtable(), true);
	}
    
	@Override
    public List getUsedDataSet(JetRptReport rpt)
	{
		return rpt.getUsedDataSet();
	}
	
	@Override
    public List getAllSubReport(JetRptReport rpt)
	{
		// Collects the subreport objects themselves in TreeIterater order, skipping any whose set,
		// report and view assemble to a null or empty name; contains uses equals, so the same
		// object is listed once.
		Vector subrpts = new Vector();
		
        TreeIterater iterater = new TreeIterater(rpt, false);
        JetObject obj;
        
        while ( (obj=(JetObject)iterater.next()) != null)
        {
        	if (obj instanceof JetRptSubReport)
        	{
        		JetRptSubReport subrpt = (JetRptSubReport)obj;
        		String name = JetRptField.assembleRptName(subrpt.reportSet.get(),subrpt.report.get(),subrpt.view.get());                    
        		if (name != null && !name.equals("")&& !subrpts.contains(subrpt))
        			subrpts.add(subrpt);
        	}
        }
        
        return subrpts;
	}
	
	@Override
    public List getAllLinkReport(JetRptReport rpt)
	{
		// Unlike getAllSubReport, this gathers deduplicated name strings from each field's link
		// target; getAllDetailReport does the same for the detailRpt property.
		Vector linkrpts = new Vector();
		
        TreeIterater iterater = new TreeIterater(rpt, false);
        JetObject obj;
        
        while ( (obj=(JetObject)iterater.next()) != null)
        {
        	if (obj instanceof JetRptField)
        	{
        		JetRptField field = (JetRptField)obj;
        		String name = field.link.getLink().rptName;                    
        		if (name != null && !name.equals("")&& !linkrpts.contains(name))
        			linkrpts.add(name);
        	}
        }
        
        return linkrpts;
	}

	@Override
    public List getAllDetailReport(JetRptReport rpt)
	{
		Vector detailrpts = new Vector();
		
        TreeIterater iterater = new TreeIterater(rpt, false);
        JetObject obj;
        
        while ( (obj=(JetObject)iterater.next()) != null)
        {
        	if (obj instanceof JetRptField)
        	{
        		JetRptField field = (JetRptField)obj;
        		String name = field.detailRpt.get();                    
        		if (name != null && !name.equals("")&& !detailrpts.contains(name))
        			detailrpts.add(name);
        	}
        }
        
        return detailrpts;
	}
	
    /**
     * Only direct children are searched and the first body found wins; a null report or one with
     * no body gives null.
     */
    private JetRptReportBody getReportBody(JetRptReport report)
    {
        if (report == null)
            return null;
        
        Vector chns = report.getChildren();
        int size = chns.size();
        
        for (int i=0; i < size; i++)
        {
            Object obj = chns.get(i);
            if (obj instanceof JetRptReportBody)
                return (JetRptReportBody)obj;
        }
        
        return null;
    }
    
	@Override
    public List getMappingFields(JetRptReport report)
	{
        JetRptReportBody body = getReportBody(report);
        if (body == null)
            return null;
        		
		DataContainerInfo info =
			DataContainerInfoFactory.newInstance().createDataContainerInfo(body);
		return info.getMappingNames(true);
	}
    
	@Override
    public List getAllUsedResourceNames(JetRptReport rpt)
	{
		// The list returned by getMappingFields is extended in place and returned, with each
		// parameter key added only when it is not already there.
		List mappingFields = getMappingFields(rpt);
		
		
		Hashtable parameters = getParameters(rpt,true);
		Enumeration enu = parameters.keys();
		while (enu.hasMoreElements())
		{
			String paramName = (String)enu.nextElement();
			if (!mappingFields.contains(paramName))
				mappingFields.add(paramName);
		}
		
		return mappingFields;
	}

	/**
	 * Class for JetRptDBField, resolved on first use and then reused by every instance.
	 */
	private static Class dbFieldClass;
	
	@Override
    public List getAllRptDBFields(JetRptReport rpt)
	{
        Vector fields = new Vector();
		
		basicComponentLogic.getAllPosterityComponentByClass(rpt,
			dbFieldClass == null ? (dbFieldClass = classForName("jet.report.JetRptDBField")) : dbFieldClass,
			fields);

		return fields;
	}
	
	private static Class formClass;
	
	@Override
    public List getAllForms(JetRptReport rpt)
	{
        Vector forms = new Vector();
		
		basicComponentLogic.getAllPosterityComponentByClass(rpt,
			formClass == null ? (formClass = classForName("jet.report.JetRptForm")) : formClass,
			forms);

		return forms;
	}


	@Override
    public List getAllRptFieldsNotInForm(JetRptReport rpt)
	{
		// Fields found under any form are removed from the list of all fields in the report.
		// remove drops only the first equal entry, so a field present twice in allRptFields would
		// keep its second copy.
		Vector allForms = (Vector)getAllForms(rpt);
		
		Vector allRptFields = collectFields(rpt);	
		Vector formRptFields = new Vector();
		
		for (int i=0; i < allForms.size(); i++)
		{
			JetRptForm form = (JetRptForm)allForms.elementAt(i);
			List temp = collectFields(form);
            formRptFields.addAll(temp);
		}
		
		for (int i = 0; i < formRptFields.size(); i++)
		{
			Object obj = formRptFields.elementAt(i);
			if (allRptFields.contains(obj))
				allRptFields.remove(obj);
		}
		
		return allRptFields;
	}

	/**
	 * Walks obj's tree with TreeIterater and keeps the JetRptField instances in visiting order.
	 */
	private Vector collectFields(JetRptObject obj)
	{
		Vector rptFields = new Vector();
		
		TreeIterater iterater = new TreeIterater(obj,false);
		JetObject jetObject = null;
		
		while ((jetObject = (JetObject)iterater.next()) != null)
		{
			if (jetObject instanceof JetRptField)
				rptFields.add((JetRptField)jetObject);
		}
		
		return rptFields;
	}
    
	@Override
    public List getAllWebControlsInForm(JetRptForm form)
	{
		return collectWebControls(form);
	}

	@Override
    public List getAllWebControlsInForm(JetRptReport rpt)
	{
        // Concatenates each form's controls without deduplication.
        Vector allForms = (Vector)getAllForms(rpt);
		
        Vector result = new Vector();
		
		for (int i=0; i < allForms.size(); i++)
		{
			JetRptForm form = (JetRptForm)allForms.elementAt(i);
			List temp = collectWebControls(form);
            result.addAll(temp);
		}
		
		return result;
	}

	@Override
    public List getAllWebControlsNotInForm(JetRptReport rpt) 
	{
		Vector allForms = (Vector)getAllForms(rpt);
		
		// Same subtraction as getAllRptFieldsNotInForm, applied to web controls instead of fields.
		Vector allWebControls = collectWebControls(rpt);	
		Vector formWebControls = new Vector();
		
		for (int i=0; i < allForms.size(); i++)
		{
			JetRptForm form = (JetRptForm)allForms.elementAt(i);
			List temp = collectWebControls(form);
            formWebControls.addAll(temp);
		}
		
		for (int i = 0; i < formWebControls.size(); i++)
		{
			Object obj = formWebControls.elementAt(i);
			if (allWebControls.contains(obj))
				allWebControls.remove(obj);
		}
		
		return allWebControls;
	}

	/**
	 * Forms are read through the form logic's list of contained objects rather than the tree walk
	 * used for every other object.
	 */
	private Vector collectWebControls(JetRptObject obj)
	{
		Vector webControls = new Vector();
		if (obj instanceof JetRptForm)
		{
			Vector objs = ObjectLogicFactory.getFormLogic().getFromContainObjects((JetRptForm)obj);
			for (int i=0; i < objs.size(); i++)
			{
				JetObject temp = (JetObject)objs.elementAt(i);
				if (isWebControl(temp))
				{
					webControls.add(temp);
				}
			}
			return webControls;
		}
		
		TreeIterater iterater = new TreeIterater(obj,false);
		JetObject jetObject = null;
		
		while ((jetObject = (JetObject)iterater.next()) != null)
		{
			if (isWebControl(jetObject))
				webControls.add(jetObject);
		}
		
		return webControls;
	}
	
	private boolean isWebControl(JetObject obj)
	{
		// A multi-value container counts as one control, and a field counts only when its parent
		// is not such a container, so a container's member fields are not reported separately;
		// with no current renderer the object is not a control.
		if (obj instanceof JetRptMultiValueContainer ||
			(obj instanceof JetRptField && !(obj.getParent() instanceof JetRptMultiValueContainer)))
		{
			RptRenderer renderer = 
				ObjectLogicFactory.getModeRendererLogic().getComponentCurrentRenderer(obj);
			
			if (renderer == null)
				return false;
			
			// render types 4 to 14 count as web controls
			int rendType = renderer.getRenderType();
			if (rendType == 11 ||
				rendType == 12 ||
				rendType == 13 ||
				rendType == 10 ||
				rendType == 14 ||
				rendType == 6 ||
				rendType == 7 ||
				rendType == 8 ||
				rendType == 9 ||
				rendType == 5 ||
				rendType == 4)
				return true;
		}
		
		return false;
	}

	@Override
    public JetRptReport getReport(JetRptObject reportLink)
	{
		// Dispatches on type: a subreport loads its referenced set by path, and a field loads the
		// report named by its link or detail report; any other object gives null.
		if (reportLink instanceof JetRptSubReport)
			return loadSubReport((JetRptSubReport)reportLink);
		else if (reportLink instanceof JetRptField)
			return loadLinkedReport((JetRptField)reportLink);
		
		return null;
	}
	
	@Override
    public JetRptReport getSubOrLinkReport(JetRptObject reportLink) {
	
		// Same dispatch as getReport.
		if (reportLink instanceof JetRptSubReport)
			return loadSubReport((JetRptSubReport)reportLink);
		else if (reportLink instanceof JetRptField)
			return loadLinkedReport((JetRptField)reportLink);
		
		return null;
	}
	
	private JetRptReport loadSubReport(JetRptSubReport subReport)
	{
		String reportSetName = subReport.reportSet.get();
		String reportName = subReport.report.get();
		String viewName = subReport.view.get();
		
		JetRptReportSet rptSet = null;
		String rsetPath = null;
		
		// The base path comes from the report set at the root of the subreport's tree; if the root
		// is neither a report nor a set, or the path is null, nothing is loaded.
		JetRptObject pRoot = (JetRptObject)JetObject.getRoot(subReport);
		if (pRoot instanceof JetRptReport)
		{
			JetRptReport rpt = (JetRptReport)pRoot;
			rptSet = rpt.getReportset();
			rsetPath = rptSet.getPath();
		}
		else if (pRoot instanceof JetRptReportSet)
		{
			rptSet = (JetRptReportSet)pRoot;
			rsetPath = rptSet.getPath();
		}

		if (rsetPath == null)
			return null;
		
        try {
        	// The set file path is the parent set's path with the set name appended directly, with
        	// no separator added, and the new set shares the parent set's universe; a read failure
        	// is traced and yields null.
        	JetRptReportSet newRptSet = ReportTools.loadReportSet(rsetPath+reportSetName, null, false, rptSet.getUniverse());
        	newRptSet.setPath(rsetPath);
        	return newRptSet.getReportView(reportName, viewName);
        } catch (ReadFailureException rf) {
        	JRLog.trace(6, 2210006, rf);
            return null;
        }
		
	}
	
	private JetRptReport loadLinkedReport(JetRptField subRpt)
	{
		ReportLoader rptLoader = null;
		JetRptReportSet rptSet = null;

		JetRptReportSet primaryRptset = null;
		String rsetPath = null;

		// Finds the base path the same way as loadSubReport, but loads through a ReportLoader in
		// editable mode.
		JetRptObject pRoot =  (JetRptObject)JetObject.getRoot(subRpt);
		if (pRoot instanceof JetRptReport) {
			JetRptReport rpt = (JetRptReport)pRoot;
			primaryRptset = rpt.getReportset();
			rsetPath = primaryRptset.getPath();
		}
		else if (pRoot instanceof JetRptReportSet) {
			primaryRptset = (JetRptReportSet)pRoot;
			rsetPath = primaryRptset.getPath();
		}

		if (rsetPath == null)
			return null;

		// The link target name is preferred; a null or blank one falls back to detailRpt, and if
		// that is blank too nothing is loaded.
		String rptName = subRpt.link.getLink().rptName;
		if (rptName == null || rptName.trim().length() == 0)
		{
			rptName = subRpt.detailRpt.get();
			if (rptName == null || rptName.trim().length() == 0)
				return null;
		}

		String rset = null;
		String rpt = null;
		String view = null;
		// The combined name is split into set, report and view at indexes 0, 1 and 2.
		String[] rptProps = JetRptField.parseRptName(rptName);
		rset = rptProps[0];
		rpt = rptProps[1];
		view = rptProps[2];
		rptLoader = new ReportLoader(rsetPath, rset);
		rptLoader.setEditable(true);

		try {
			rptSet = (JetRptReportSet)rptLoader.load();
		}
		catch (ReadFailureException rf) {
			JRLog.error(2, 2210007);
			return null;
		}

		// The loaded set takes the path the loader resolved, whereas loadSubReport gives its loaded
		// set the parent set's path.
		rptSet.setPath(rptLoader.getFilePath());
		return rptSet.getReportView(rpt, view);
	}
	
	@Override
    public boolean hasRecSecInSubReport(JetRptReport rpt) 
	{
		// Only direct children of each subreport are checked; the first sub-link container with a
		// non-blank security value ends the search with true.
		Vector allSubReport = (Vector)getAllSubReport(rpt);
		
		for (int i = 0; i < allSubReport.size(); i++)
		{
			JetRptSubReport subRpt = (JetRptSubReport)allSubReport.elementAt(i);
			Vector children = subRpt.getChildren();
			for (int j = 0; children != null && j < children.size(); j++)
			{
				Object obj = children.elementAt(j);
				if (obj instanceof JetRptSubLinkContainer)
				{
					String keyValue = ((JetRptSubLinkContainer)obj).security.get();
					if (keyValue != null && keyValue.trim().length() != 0)
					{
						return true;
					}
				}
			}
		}
		

		return false;
	}

	@Override
    public Hashtable getDividedAvailableGroupFields(JetRptReport rpt) {
		
		// Maps each used data set's parameter-name value to its available fields; data sets that
		// give equal keys overwrite one another, and the later one wins.
		Hashtable dataSet2Fields = new Hashtable();
		
		List dataSets = getUsedDataSet(rpt);
		for (int i = 0; i < dataSets.size(); i++)
		{
			DataSet reportDataSet = (DataSet)dataSets.get(i);
			Vector fields = availableFields(reportDataSet);
			
			Object availName = ObjectLogicFactory.getDataSetLogic().getParameterNames((JetRptDataSet)reportDataSet);
			
			dataSet2Fields.put(availName, fields);
		}
		
		return dataSet2Fields;
	}

	private static Class groupPanelClass;
	
	@Override
    public Vector getAvailableFieldsForGroupParameter(JetRptReport rpt)
	{
        // This vector first receives the group panels; it is not the result, which comes from
        // mergeAvailableFields.
        Vector fields = new Vector();
		Hashtable parameters = getParameters(rpt);
        
        // data sets of the groups whose group-by field is a parameter
        Vector rptDataSets = new Vector();


		// Every panel of the group panel class is collected; those that are report panels are
		// skipped in the loop.
		basicComponentLogic.getAllPosterityComponentByClass(rpt,
			groupPanelClass == null ? (groupPanelClass = classForName("jet.report.JetRptGroupPanel")) : groupPanelClass,
			fields);
		for (int i=0; i < fields.size(); i++)
		{
			JetObject jetObject = (JetObject)fields.elementAt(i);
            if (! (jetObject instanceof JetRptReportPanel))
            {
                JetRptGroupPanel groupPanel = (JetRptGroupPanel)jetObject;
                // The group-by value is upper-cased before the lookup, so it matches only
                // parameter keys stored in upper case.
                if (parameters.containsKey(groupPanel.groupBy.get().toUpperCase()))
                {
                	DataContainerLogic dataContainerLogic = ObjectLogicFactory.getDataContainerLogic();
                    // The group's data container is looked up with true, and its data set is
                    // recorded once.
                    DataSet dataSet = dataContainerLogic.getUsedDataSet(dataContainerLogic.getDataContainer(groupPanel, true));
                    if (dataSet != null && !rptDataSets.contains(dataSet))
                        rptDataSets.add(dataSet);
                }
            }
		}
		
		return mergeAvailableFields(rptDataSets);
	}
	
	@Override
    public Vector getAvailableGroupFields(JetRptReport rpt)
	{
		List dataSets = getUsedDataSet(rpt);
		
		return mergeAvailableFields(dataSets);
	}
	
	private Vector mergeAvailableFields(List dataSets)
	{
		// Unions field names across data sets in first-seen order; for example, sets with [A, B]
		// and [B, C] give [A, B, C].
		Vector avail_fields = new Vector();
		for (int i = 0; i < dataSets.size(); i++)
		{
			DataSet reportDataSet = (DataSet)dataSets.get(i);
			Vector temp = availableFields(reportDataSet);
			for (int j=0; j < temp.size(); j++)
			{
				if (!avail_fields.contains(temp.elementAt(j)))
					avail_fields.add(temp.elementAt(j));
			}
		}
		
		return avail_fields;
	}
	
	private Vector availableFields(DataSet reportDataSet)
	{
		// A null data set gives an empty vector; DB fields and formula query fields are always
		// taken, formulas only when they can be summarized, and other entity types are ignored;
		// duplicates are not removed here.
		Vector avail_fields = new Vector();
		
		if (reportDataSet == null)
			return avail_fields;
		
		
		String source = reportDataSet.getDataSourceName();
		String query = reportDataSet.getQueryName();
		
        Vector entitys = reportDataSet.getCurrentUniverse().getAvailableResourceEntitys(source,query);
        int entitys_size = entitys.size();
        
        for (int i = 0; i < entitys_size; i++)
        {
            JetUResourceEntity entity = (JetUResourceEntity)entitys.elementAt(i);
            if (entity instanceof JetUDBField)
            {	
            	avail_fields.addElement(entity.getResourceName());
            }
            else if (entity instanceof JetUFmlQueryField)
            {
                avail_fields.addElement(entity.getResourceName());
            }
            else if (entity instanceof JetUFormula)
            {
                if ( ((JetUFormula)entity).canSummary())
                    avail_fields.addElement(entity.getResourceName());
            }
       }
       
       return avail_fields;
	}
	
	@Override
    public boolean isSecurity(JetRptReport rpt)
	{
		// Stops at the first section object or new table that reports security.
		TreeIterater iterater = new TreeIterater(rpt, false);
		
		JetObject obj;
		while ((obj = (JetObject)iterater.next()) != null)
		{
			if (obj instanceof JetRptSectionObject && ((JetRptSectionObject)obj).isSecurity())
				return true;
			else if (obj instanceof JetRptNewTable && ((JetRptNewTable)obj).isSecurity())
				return true;
		}
		
		return false;
	}
	
	@Override
    public JetRptReport getRootReport(JetRptObject report)
	{
		// Returns the nearest enclosing report, which is the argument itself when it is a report,
		// and null when neither it nor any ancestor is one.
		JetRptObject tmpReport = report;
		while(tmpReport != null)
		{
			if (tmpReport instanceof JetRptReport)
				break;
			tmpReport = (JetRptObject)tmpReport.getParent();
		}
		return (JetRptReport)tmpReport;
	}
	
	@Override
    public JetRptReport deepDupReportWithName(JetRptReport rpt)
	{
		// The copy's naming system is rebuilt before renderer and OLE properties are attached to
		// each node of the copy.
		JetRptReport rpt1 = (JetRptReport)rpt.deepDupWithName();
		rpt1.createNamingSystem();
		addRendererAndOleProperties(rpt1);
		
		return rpt1;
	}
	
	private void addRendererAndOleProperties(JetObject obj)
	{
		// Visits obj before its children, depth first; template objects get each property of their
		// mode's current renderer, OLE objects get their OLE parameters, and an object can receive
		// both.
		if (obj instanceof JRObjectTemplate)
		{
			RptMode mode = (RptMode)(((JRObjectTemplate)obj).refMode.getObject());
			if (mode != null)
			{
				RptRenderer renderer = mode.getCurrentRender();
				if (renderer != null)
				{
					Hashtable properties = renderer.getRenderProperties();
					Enumeration prop = properties.keys();
					while (prop.hasMoreElements())
					{
						JetProperty property = (JetProperty)properties.get(prop.nextElement());
						obj.addProperty(property);
					
					}
				}
			}
		}
		
		
		if (obj instanceof JetRptOLEObject)
		{
			Hashtable properties = ObjectLogicFactory.getOleObjectLogic().getOLEObjectParameters((JetRptOLEObject)obj);
			Enumeration prop = properties.keys();
			while (prop.hasMoreElements())
			{
				JetProperty property = (JetProperty)properties.get(prop.nextElement());
				obj.addProperty(property);
			}
		}
		
		Vector children = obj.getChildren();
		if (children == null)
			return;
		
		for (int i = 0; i < children.size(); i++)
		{
			JetObject child = (JetObject)children.elementAt(i);
			addRendererAndOleProperties(child);
		}
	}
	
	@Override
    public Stack getFontNames(JetRptReport rpt) throws ReadFailureException
	{
		// The report's fonts stay at the bottom; each FontSets name starting with * is pushed on
		// top if not yet present, so report fonts [Arial] and FontSets [*A, B, *A] give [Arial,
		// *A].
		Stack fonts = rpt.getFontNames();
		String[] jfonts = FontSets.getAllFonts();
		
		for (int i = 0 ; i < jfonts.length; i++)
		{
			String fontstr = jfonts[i];
			if (fontstr.startsWith("*"))
			{
				if (fonts.size() == 0)
					fonts.push(fontstr);
				else 
				{
					// Stack.search returns -1 when the font is absent; the empty-stack case pushes
					// without searching.
					int cur = fonts.search(fontstr);
					if (cur == -1)
						fonts.push(fontstr);
				}
			}
		}
				
		return fonts;
	}

	@Override
    public JetRptBurstingSchema addBurstingSchema(JetRptReport rpt, BurstingSchema captureBurstingSchema)
	{
		if (rpt == null)
			return null;

		if (captureBurstingSchema == null)
			return null;

		// An existing schema child is reused and overwritten; otherwise a new one is attached
		// before filling, so it stays attached even if filling returns early.
		JetRptBurstingSchema burstingSchema = getBurstingSchema(rpt);
		if (burstingSchema == null)
		{
			burstingSchema = new JetRptBurstingSchema();
			ObjectLogicFactory.getBasicComponentLogic().add(rpt, burstingSchema);
		}

		fillBurstingSchema(burstingSchema, captureBurstingSchema);
			
		return burstingSchema;
	}

	@Override
    public JetRptBurstingSchema removeBurstingSchema(JetRptReport rpt, BurstingSchema captureBurstingSchema)
	{
		if (rpt == null)
			return null;

		if (captureBurstingSchema == null)
			return null;

		// The capture schema is only checked for null; whichever schema child getBurstingSchema
		// finds is the one removed.
		JetRptBurstingSchema burstingSchema = getBurstingSchema(rpt);
		if (burstingSchema != null)
		{
			return (JetRptBurstingSchema) ObjectLogicFactory.getBasicComponentLogic().remove(burstingSchema);
		}
		else
			return null;
	}

	@Override
    public JetRptBurstingSchema getBurstingSchema(JetRptReport rpt)
	{
		Vector children = rpt.getChildren();
		// Scans children from last to first, so when several schema children exist the last one is
		// returned.
		for (int i = children.size(); i-- > 0; )
		{
			Object child = children.get(i);
			if (child instanceof JetRptBurstingSchema)
				return (JetRptBurstingSchema) child;
		}
		
		return null;
	}
	
	@Override
    public boolean isBurstingReport(JetRptReport rpt)
	{
		if (getBurstingSchema(rpt) != null)
			return true;
		else
			return false;
	}
	
	private void fillBurstingSchema(JetRptBurstingSchema burstingSchema, BurstingSchema captureBurstingSchema)
	{
		if (burstingSchema == null)
			return;
		
		if (captureBurstingSchema == null)
			return;
		
		/**
		 * burstingDataSetNames
		 */
		String[] names = captureBurstingSchema.getBurstingDataSetNames();
		// Nothing is written unless there is at least one data set name and one mapping
		// identifier; otherwise the target keeps its earlier or default values.
		if (names == null)
			return;
		int namesNum = names.length;
		if (namesNum == 0)
			return;
		
		BurstingRecipientSchema recipientSchema = captureBurstingSchema.getBurstingRecipientSchema();
		RecipientMappingIdentifier[] ids = recipientSchema.getRecipientMappingIdentifiers();
		if (ids == null)
			return;
		int idsNum = ids.length;
		if (idsNum == 0)
			return;

		Vector value = new Vector();
		for (int i = 0; i < namesNum; i++)
			value.add(names[i]);
		// Each property is replaced with a fresh vector rather than appended to.
		burstingSchema.burstingDataSets.set(value);
		
		/**
		 * burstingKeyColumns, recipientColumns
		 */
		Vector value1 = new Vector(idsNum);
		Vector value2 = new Vector(idsNum);
		for (int i = 0; i < idsNum; i++)
		{
			value1.add(ids[i].getBurstingKeyColumn());
			value2.add(ids[i].getRecipientColumn());
		}
		burstingSchema.burstingKeyColumns.set(value1);
		burstingSchema.recipientColumns.set(value2);
		
		/**
		 * datasourceName, queryName, mappingDisk mappingFTP mappingMail mappingVersionSystem
		 */
		burstingSchema.recipientDatasourceName.setUnitValue(recipientSchema.getDatasourceName());
		burstingSchema.recipientQueryName.setUnitValue(recipientSchema.getQueryName());
		burstingSchema.recipientMappingDisk.setUnitValue(recipientSchema.getRecipientMappingDisk());
		burstingSchema.recipientMappingFTP.setUnitValue(recipientSchema.getRecipientMappingFTP());
		burstingSchema.recipientMappingMail.setUnitValue(recipientSchema.getRecipientMappingMail());
		burstingSchema.recipientMappingServerVersionSystem.setUnitValue(recipientSchema.getRecipientMappingServerVersionSystem());
		
		/**
		 * recipientMappingGroup, isUserMailGroup, isUsePrivateFolderGroup, privateFolderGroup
		 */
		BurstingRecipientServerInformation serverInfoGroup = recipientSchema.getRecipientServerInformationGroup();
		// The group, role and user blocks each either copy the server information or reset their
		// four properties to empty and false, so values from an earlier fill do not survive a
		// missing block.
		if (serverInfoGroup != null)
		{
			burstingSchema.recipientMappingGroup.setUnitValue(serverInfoGroup.getRecipientMapping());
			burstingSchema.userMailGroup.set(serverInfoGroup.isUserMail());
			burstingSchema.usePrivateFolderGroup.set(serverInfoGroup.isUsePrivateFolder());
			burstingSchema.privateFolderGroup.setUnitValue(serverInfoGroup.getPrivateFolder());
		}
		else
		{
			burstingSchema.recipientMappingGroup.setUnitValue("");
			burstingSchema.userMailGroup.set(false);
			burstingSchema.usePrivateFolderGroup.set(false);
			burstingSchema.privateFolderGroup.setUnitValue("");
		}
		
		/**
		 * recipientMappingRole, isUserMailRole, isUsePrivateFolderRole, privateFolderRole
		 */
		BurstingRecipientServerInformation serverInfoRole = recipientSchema.getRecipientServerInformationRole();
		if (serverInfoRole != null)
		{
			burstingSchema.recipientMappingRole.setUnitValue(serverInfoRole.getRecipientMapping());
			burstingSchema.userMailRole.set(serverInfoRole.isUserMail());
			burstingSchema.usePrivateFolderRole.set(serverInfoRole.isUsePrivateFolder());
			burstingSchema.privateFolderRole.setUnitValue(serverInfoRole.getPrivateFolder());
		}
		else
		{
			burstingSchema.recipientMappingRole.setUnitValue("");
			burstingSchema.userMailRole.set(false);
			burstingSchema.usePrivateFolderRole.set(false);
			burstingSchema.privateFolderRole.setUnitValue("");
		}
		
		/**
		 * recipientMappingUser, isUserMailUser, isUsePrivateFolderUser, privateFolderUser
		 */
		BurstingRecipientServerInformation serverInfoUser = recipientSchema.getRecipientServerInformationUser();
		if (serverInfoUser != null)
		{
			burstingSchema.recipientMappingUser.setUnitValue(serverInfoUser.getRecipientMapping());
			burstingSchema.userMailUser.set(serverInfoUser.isUserMail());
			burstingSchema.usePrivateFolderUser.set(serverInfoUser.isUsePrivateFolder());
			burstingSchema.privateFolderUser.setUnitValue(serverInfoUser.getPrivateFolder());
		}
		else
		{
			burstingSchema.recipientMappingUser.setUnitValue("");
			burstingSchema.userMailUser.set(false);
			burstingSchema.usePrivateFolderUser.set(false);
			burstingSchema.privateFolderUser.setUnitValue("");
		}
	}

	private static Class sectionObjectClass;
	private static Class newTableClass;
	
	@Override
    public Vector getBindChartDataContainerList(JetRptReport rpt, JetRptChartPlatform chartPlatform)
	{
		Vector container = new Vector();
		
		Class [] parents = new Class[2];
		// Both classes are resolved once and cached in static fields shared with
		// getUnmatchedChartBindDataContainerList.
		parents[0] = sectionObjectClass == null ? (sectionObjectClass = classForName("jet.report.JetRptSectionObject")) : sectionObjectClass;
		parents[1] = newTableClass == null ? (newTableClass = classForName("jet.report.table.JetRptNewTable")) : newTableClass;
		
		// The nearest section object or new table above the chart decides the candidates; if there
		// is one, it is the only candidate and is tested with the inside flag true, whether or not
		// the data set is inherited.
		JetObject parent = ObjectLogicFactory.getBasicComponentLogic().getAncestorComponentByClass(chartPlatform, parents);
		
		// Inheritance is read from the data container logic for the chart platform.
		boolean dataSetInherited = ObjectLogicFactory.getDataContainerLogic().isInheritDataSet(chartPlatform);
		
		if (parent != null)
		{
			if (dataSetInherited)
			{	
				if (ObjectLogicFactory.getChartComponentLogic().isBoundable(chartPlatform, 
						(JetRptDataContainer)parent, true))
					container.add(parent);
			}
			else
			{
				if (ObjectLogicFactory.getChartComponentLogic().isBoundable(chartPlatform, 
						(JetRptDataContainer)parent, true))
					container.add(parent);
			}
		}
		else
		{
			// Without such an ancestor, only a chart with its own data set is offered the body's
			// outermost data containers, each tested with false; an inherited chart gets an empty
			// list.
			if (!dataSetInherited)
			{
				Object[] columns = outermostDataContainers(rpt).toArray();
				for (int i = 0; i < columns.length; i++)
				{
					if (columns[i] instanceof JetRptDataContainer)
					{	
						if (ObjectLogicFactory.getChartComponentLogic().isBoundable(chartPlatform, 
								(JetRptDataContainer)columns[i], false))
							container.add((JetRptDataContainer)columns[i]);
					}
				}
			}
		}
		
		return container;
	}

	@Override
    public Vector getBindChartDataContainerList(JetRptReport rpt, JetObject chartContainer, ChartDefinition chartDefinition, GroupInfo categoryInfo, GroupInfo seriesInfo, boolean distinctCategoryType, JetRptDataSet dataSet, IExpression scatterXExpr, Vector secCategories, Vector secSeries, Vector xAxisName)
	{
		Vector container = new Vector();
		
		Class [] parents = new Class[2];
		parents[0] = sectionObjectClass == null ? (sectionObjectClass = classForName("jet.report.JetRptSectionObject")) : sectionObjectClass;
		parents[1] = newTableClass == null ? (newTableClass = classForName("jet.report.table.JetRptNewTable")) : newTableClass;
		
		JetObject parent = ObjectLogicFactory.getBasicComponentLogic().getAncestorComponentByClass(chartContainer, parents);
		
		// distinctCategoryType takes the place of data set inheritance here; otherwise the
		// selection mirrors the chart-platform overload, with each candidate tested using the full
		// chart definition arguments.
		boolean dataSetInherited = distinctCategoryType;
		
		if (parent != null)
		{
			if (dataSetInherited)
			{	
				if (ObjectLogicFactory.getChartComponentLogic().isBoundable(chartContainer, chartDefinition, categoryInfo, seriesInfo, 
						dataSetInherited, dataSet, scatterXExpr, secCategories, secSeries, xAxisName,
						(JetRptDataContainer)parent, true))
					container.add(parent);
			}
			else
			{
				if (ObjectLogicFactory.getChartComponentLogic().isBoundable(chartContainer, chartDefinition, categoryInfo, seriesInfo,
						dataSetInherited, dataSet, scatterXExpr, secCategories, secSeries, xAxisName,
						(JetRptDataContainer)parent, true))
					container.add(parent);
			}
		}
		else
		{
			if (!dataSetInherited)
			{
				Object[] columns = outermostDataContainers(rpt).toArray();
				for (int i = 0; i < columns.length; i++)
				{
					if (columns[i] instanceof JetRptDataContainer)
					{
						if (ObjectLogicFactory.getChartComponentLogic().isBoundable(chartContainer, chartDefinition, categoryInfo, seriesInfo,
								dataSetInherited, dataSet, scatterXExpr, secCategories, secSeries, xAxisName,
								(JetRptDataContainer)columns[i], false))
						{	
							container.add((JetRptDataContainer)columns[i]);
						}
					}
				}
			}
		}
		
		return container;
	}

	/**
	 * Returns the outermost data containers of the report body,
	 * not the JetRptDataContainers inside a SectionObject or Table.
	 */
	private List outermostDataContainers(JetRptReport rpt)
	{
		// The body may be null when the report has none; it is passed on as is.
		JetRptReportBody body = getReportBody(rpt);
		ArrayList container = new ArrayList();
		getOutestDataContainerComponents(body, container);
		
		return container;
	}

	private static Class chartPlatformClass;

	@Override
    public Hashtable getUnmatchedChartBindDataContainerList(JetRptReport rpt)
	{
		// Keys are chart platforms with a non-empty bound container name; charts whose binding
		// checks out are left out of the table.
		ArrayList containers = new ArrayList();
		JetObject existReport = JetRptReport.getRoot(rpt);
		Hashtable currentObjectsMap = new Hashtable();
		
		ObjectLogicFactory.getBasicComponentLogic().getAllPosterityComponentByClass(rpt,
			chartPlatformClass == null ? (chartPlatformClass = classForName("jet.report.chart.JetRptChartPlatform")) : chartPlatformClass,
			containers);
		
		Iterator cpIt = containers.iterator();
		while (cpIt.hasNext())
		{
			JetRptChartPlatform chartPlatform = (JetRptChartPlatform)cpIt.next();
			String boundDataContainerName = chartPlatform.boundDataContainer.get();

			if (boundDataContainerName != null && !boundDataContainerName.equals(""))
			{
				// Names are resolved from the root of rpt's tree; an unresolved name is stored as
				// the String value.
				JetRptDataContainer boundDataContainer = (JetRptDataContainer)existReport.nameToObject(boundDataContainerName);
				if (boundDataContainer == null)
					currentObjectsMap.put(chartPlatform, boundDataContainerName);
				else
				{
					// The inside flag is true when the chart sits under a section object or new
					// table, matching the flag used when candidates are offered; a resolved but
					// unbindable container is stored as the value itself.
					JetObject parent = ObjectLogicFactory.getBasicComponentLogic().getAncestorComponentByClass(chartPlatform, new Class[]{sectionObjectClass == null ? (sectionObjectClass = classForName("jet.report.JetRptSectionObject")) : sectionObjectClass,newTableClass == null ? (newTableClass = classForName("jet.report.table.JetRptNewTable")) : newTableClass});

					if (!ObjectLogicFactory.getChartComponentLogic().isBoundable(chartPlatform, boundDataContainer, parent != null))
						currentObjectsMap.put(chartPlatform, boundDataContainer);
				}
			}
		}
		
		return currentObjectsMap;
	}

	static Class classForName(String className)
	{
		try
		{
			// A missing class becomes NoClassDefFoundError, an unchecked error, so the lazy cache
			// expressions need no try block.
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
