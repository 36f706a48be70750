package jet.rptservice.design;
import com.mirevo.security.api.Permissions;
import com.mirevo.util.JRLog;
import com.mirevo.validation.ValidationException;
import com.mirevo.validation.impl.BasicValidationService;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import jet.bean.JREngine;
import jet.controls.JetObject;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.tuple.IBooleanExpression;
import jet.exception.InvalidParameterException;
import jet.formula.ParamDesc;
import jet.report.JetRptDataContainer;
import jet.report.JetRptObject;
import jet.report.JetRptSort;
import jet.report.JetRptSortContainer;
import jet.report.filter.JetFilterExpression;
import jet.report.filter.convert.CvIExpression;
import jet.report.table.JetRptNewTable;
import jet.reportLogic.action.ActionException;
import jet.reportLogic.objectLogic.JetFilterExpressionToolKit;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportset.DataSet;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.rptservice.api.design.ActionWithValueInfo;
import jet.rptservice.api.design.DesignService;
import jet.rptservice.api.exception.JRInteractionException;
import jet.rptservice.api.exception.JRInvalidActionException;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.design.validation.ActionValidator;
import jet.rptservice.design.validation.BLSecurityValidationContext;
import jet.rptservice.design.validation.RSDValidationContext;
import jet.rptservice.engine.JRptSetEngine;
import jet.rptservice.engine.infocenter.ReportSetCenter;
import jet.rptservice.engine.infocenter.ReportViewCenter;
import jet.rptservice.exception.JRSInvalidParameterException;
import jet.rptservice.pub.RSDInfoForSingleRptSet;
import jet.rptservice.security.AccessController;
import jet.rptservice.security.AccessControllerFactory;
import jet.rptservice.util.ReportTools;
import jet.universe.JetUUniverse;
import jet.universe.tools.UniverseTools;
import jet.util.DbValueComparer;

/**
 * Handles design actions on report sets. FORMULA maps a report set ID to its JREngine, and every
 * lookup below expects that ID to be present.
 */
public class DesignServiceImpl implements DesignService
{
    private Hashtable FORMULA = new Hashtable();
    /**
     * Keyed by the scene id as a string; holds the BreakPoint of an action waiting for parameter
     * input.
     */
    private Hashtable NAME_TYPE_SUMMARY = new Hashtable();

    /**
     * Looks the component up in the original report view, not the current one. An unknown name
     * raises 2500010 with that name.
     */
    public boolean isBlankDataComponent(String rptSetID, String rptName, String dataComponentName, String engineKeyWord) throws JRScheduleException
    {
        ReportViewCenter rvc = cacheReportView(booleanValue(rptSetID, rptName), engineKeyWord);
        JetRptReport report = rvc.getOriReportView();
        JetRptObject component = (JetRptObject)report.nameToObject(dataComponentName);
        if(component == null)
        {
            throw new JRSInvalidParameterException(2500010, new String[] { dataComponentName }, null);
        }
        return ObjectLogicFactory.getDataContainerLogic().isBlankDataContainer(ReportTools.getDataContainer(component, true));
    }

    /**
     * Order: fill in missing names, build the action parameter, check access, refuse drill path
     * conflicts, check operation 76, then either ask for missing parameters or run the action.
     */
    public ReportRst doAction(int operation, Hashtable params)
    {
        JRLog.trace(6, new StringBuffer().append("DesignService.doAction()..., op: ").append(operation).
            append(" params = ").append(params).toString());
        long currentTime = 0L;
        // When view_name is absent it is filled from the current view of the named report; a
        // missing rpt_name defaults to the report set's current report. Both are written back into
        // the caller's params so ActionParameter can read them.
        if((String)(String)params.get("view_name") == null)
        {
            String rptSetID = (String)(String)params.get("rpt_set_id");
            String rptName = (String)(String)params.get("rpt_name");
            JetRptReportSet rptSet = ((JREngine)(JREngine)FORMULA.get(rptSetID)).getReportSet();
            if(rptName == null)
            {
                rptName = rptSet.getCurReportId();
                params.put("rpt_name", rptName);
            }
            JetRptReport curRpt = rptSet.getReport(rptName);
            String curViewName = curRpt.getCurViewName();
            params.put("view_name", curViewName);
        }
        ActionParameter ap = null;
        try
        {
            ap = new ActionParameter(operation, params);
        }
        catch(InvalidParameterException e)
        {
            JRLog.error(1, e.getMessage(), e);
            JRLog.trace(4, "End of DesignService.doActionWithOutParamCheck(), error occurs when generate action parameter.");
            // Status -1 marks a failed request; the exception is passed on to the caller inside
            // the result.
            return new ReportRst((String)params.get("rpt_set_id"), (String)params.get("rpt_name"), (String)params.get("view_name"), -1, e, this);
        }
        currentTime = System.currentTimeMillis();
        String rptSetID = ap.getRptSetId();
        JREngine engine = (JREngine)FORMULA.get(rptSetID);
        JRptSetEngine rsEngine = engine.getRptSetEngine();
        String rptName = ap.getRptName();
        String viewName = ap.getViewName();
        String engineKeyWord = ap.getEngineKeyWord();

        ReportViewCenter preRvc = null;
        try
        {
            preRvc = booleanValue(rptSetID, rptName);
            preRvc = cacheReportView(preRvc, engineKeyWord);
        }
        catch (JRSInvalidParameterException e)
        {
            return new ReportRst(rptSetID, rptName, viewName, -1, e, null);
        }
        ActionParser act = new ActionParser(ap, rsEngine.getUniverse(), preRvc.getOriReportView());

        String[] accessBls = act.getAccessBlName();

        List items = new ArrayList();

        // For RSD report sets, validation contexts are added only when the action targets a data
        // set, and the BL security check only when some BL names are denied.
        if(rsEngine.isRsd())
        {
            DataSet ds = act.getInductiveDataSet();
            if(ds != null)
            {
                String[] resourceNames = act.getAddedResourceNames(true);
                RSDInfoForSingleRptSet rsdInfo = preRvc.getReportViewEngine().getRptSetEngine().getRSDInfoForRptSet();
                items.add(new RSDValidationContext(ds.getName(), rsdInfo, resourceNames));

                String[] blNames = rsEngine.getRSDInfo().getDeniedBLNames(1);
                if(blNames != null && blNames.length > 0)
                {
                    AccessController controller2 = AccessControllerFactory.createAccessController(blNames);
                    items.add(new BLSecurityValidationContext(controller2, accessBls, Permissions.P_VISIBLE));
                }

            }
        }
        else
        {
            // Otherwise BL visibility is always checked for the user; the report set's own file is
            // used only when the universe has no file name and the set is bundled.
            String userName = rsEngine.getUserName();
            String filePath = rsEngine.getUniverse().getFullFileName();
            if(filePath == null)
            {
                JetRptReportSet rs = rsEngine.getReportSet();
                if(rs.isBoundled())
                {
                    filePath = rs.getFullFileName();
                }
            }
            AccessController controller = AccessControllerFactory.createAccessController(userName, filePath);
            items.add(new BLSecurityValidationContext(controller, accessBls, Permissions.P_VISIBLE));
        }
        BasicValidationService vs = new BasicValidationService(items, new ActionValidator());
        try
        {
            vs.Validate();
        }
        catch(ValidationException e)
        {
            return new ReportRst(rptSetID, rptName, viewName, -1, e, null);
        }
        Vector messages = null;
        try
        {
            messages = generateDrillPathInfo(ap.getRptSetId(), operation, params);
        }
        catch(JRScheduleException e)
        {
            return new ReportRst(ap.getRptSetId(), ap.getRptName(), ap.getViewName(), -1, e, null);
        }
        boolean check = false;
        try
        {
            // Browse filters are checked first, then browse sort columns; the action is refused if
            // any drill path resource is already used by either.
            check = doAction(ap.getRptSetId(), params, messages);
            if(!check)
            {
                check = doActionWithOutParamCheck(ap.getRptSetId(), params, messages);
            }
        }
        catch(JRScheduleException e)
        {
            return new ReportRst(ap.getRptSetId(), ap.getRptName(), ap.getViewName(), -1, e, null);
        }
        // Reaching here with check true means one of the messages matched, so messages holds at
        // least one element and elementAt(0) cannot fail; the action is rejected with code 250027
        // naming the first drill path resource.
        if(check)
        {
            JRInvalidActionException exception = new JRInvalidActionException(250027, new Object[] { messages.elementAt(0) }, null);

            return new ReportRst(ap.getRptSetId(), ap.getRptName(), ap.getViewName(), -1, exception, null);
        }
        // Operation 76 is refused with 250028 when the target component is a table with one column
        // or fewer; other components pass.
        if(operation == 76)
        {
            check = true;
            try
            {
                check = displayName(ap.getRptSetId(), params);
            }
            catch(JRScheduleException e)
            {
                return new ReportRst(ap.getRptSetId(), ap.getRptName(), ap.getViewName(), -1, e, null);
            }
            if(!check)
            {
                JRInvalidActionException exception = new JRInvalidActionException(250028, null);

                return new ReportRst(ap.getRptSetId(), ap.getRptName(), ap.getViewName(), -1, exception, null);
            }
        }
        desc("ACTION_CHKVALIDITY", System.currentTimeMillis() - currentTime);
        currentTime = System.currentTimeMillis();
        Hashtable paramsBuffer = rsEngine.getParamsBuffer();
        JetUUniverse universe = rsEngine.getUniverse();
        InteractionParameterInfo blUsed = null;
        try
        {
            blUsed = getAccessBlName(rptSetID, operation, params);
        }
        catch(JRScheduleException e)
        {
        }
        Vector accessParamNameList = blUsed.getParamNames();
        Iterator iter = accessParamNameList.iterator();
        // Names already present in paramsBuffer, compared in upper case, are dropped, so only
        // parameters without a buffered value are asked for.
        while(iter.hasNext())
        {
            if(paramsBuffer.containsKey(((String)iter.next()).toUpperCase()))
            {
                iter.remove();
            }
        }
        if(accessParamNameList == null)
        {
            desc("ACTION_CHKPARAMETER", System.currentTimeMillis() - currentTime);
            return doActionWithOutParamCheck(operation, params);
        }
        Vector input = new Vector();
        String aParamName;
        for(Iterator it = accessParamNameList.iterator(); it.hasNext(); )
        {
            aParamName = (String)it.next();
            if(!paramsBuffer.contains(aParamName))
            {
                input.add(aParamName);
            }
        }
        Hashtable srcParamDescs = new Hashtable();
        Hashtable paramsToSet = new Hashtable();
        JRScheduleException exc = null;
        int paramsNum = input.size();
        if(paramsNum > 0)
        {
            // parameters still missing: prepare their choices and ask the user for input
            for(int i = 0; i < input.size(); i++)
            {
                ParamDesc desc = UniverseTools.getParamDesc((String)input.elementAt(i), universe);
                try
                {
                    // The first parameter whose values cannot be loaded ends the request with
                    // status 3: SQLException maps to 220052 with its message, the other two
                    // failures to 220014.
                    rsEngine.SetShowValueForOneParamDesc(desc);
                }
                catch (SQLException e)
                {
                    exc = new JRScheduleException(220052, new String[] { e.getMessage() }, e);
                }
                catch(ClassNotFoundException e)
                {
                    exc = new JRScheduleException(220014, e);
                }
                catch(InvalidParameterException e)
                {
                    exc = new JRScheduleException(220014, e);
                }
                if(exc != null)
                {
                    return new ReportRst(rptSetID, ap.getRptName(), ap.getViewName(), 3, exc, null);
                }
                // Both maps use the upper-cased parameter name as key, matching the upper-case
                // lookup against paramsBuffer above.
                srcParamDescs.put(input.elementAt(i).toString().toUpperCase(), desc);
                paramsToSet.put(input.elementAt(i).toString().toUpperCase(), desc);
            }
            // Buffered entries not already set are added so the manager sees the new descriptors
            // together with the known values.
            Enumeration keyItr = paramsBuffer.keys();
            Object obj;
            while(keyItr.hasMoreElements())
            {
                obj = keyItr.nextElement();
                if((!paramsToSet.contains(obj)) && (!paramsToSet.contains(obj.toString().toUpperCase())))
                {
                    paramsToSet.put(obj, paramsBuffer.get(obj));
                }
            }

            RelatedParamManager paramManager = new RelatedParamManager(paramsToSet, srcParamDescs, universe);
            ParamDesc[] paramTags = null;
            try
            {
                paramTags = paramManager.setChoiceValues();
            }
            catch (SQLException e)
            {
                exc = new JRScheduleException(220052, new String[] { e.getMessage() }, e);
            }
            catch(ClassNotFoundException e)
            {
                exc = new JRScheduleException(220014, e);
            }
            catch(InvalidParameterException e)
            {
                exc = new JRScheduleException(220014, e);
            }
            if(exc != null)
            {
                return new ReportRst(rptSetID, ap.getRptName(), ap.getViewName(), 3, exc, null);
            }
            // Status 5 tells the caller that input is needed; the exception carries the choices
            // and the manager that built them.
            JRInteractionException e = new JRInteractionException(1, paramTags, paramManager);


            int summary = aggFunc();
            e.setSceneId(summary);
            // The BreakPoint keeps the original params and operation, stored in NAME_TYPE_SUMMARY
            // under the same scene id given to the caller.
            BreakPoint bp = new BreakPoint(null, 0, null, null, null, null, true, params, operation);
            bp.setRptSetId(rptSetID);

            NAME_TYPE_SUMMARY.put(String.valueOf(summary), bp);
            JRLog.trace(6, "End of DesignService.doAction()  , need input parameter");
            return new ReportRst(rptSetID, ap.getRptName(), ap.getViewName(), 5, e, null);
        }
        else
        {
            desc("ACTION_CHKPARAMETER", System.currentTimeMillis() - currentTime);
            JRLog.trace(6, "End of DesignService.doAction() ");
            return doActionWithOutParamCheck(operation, params);
        }
    }

    /**
     * Logs a step's elapsed time in milliseconds at trace level 4.
     */
    private void desc(String step, long elapsed)
    {
        JRLog.trace(4, new StringBuffer().append(step).append(", [ELAPSED]: ").append(elapsed).append(" [ms]").toString());
    }

    /**
     * Uses the report set's current report, not rpt_name from params, and the component named by
     * comp_name.
     */
    private boolean displayName(String rptSetID, Hashtable params) throws JRScheduleException
    {

        JREngine engine = (JREngine)FORMULA.get(rptSetID);
        JRptSetEngine rptSetEngine = engine.getRptSetEngine();
        JetRptReportSet rptSet = rptSetEngine.getReportSet();
        String rptName = rptSet.getCurReportId();
        ReportViewCenter rvc = booleanValue(rptSetID, rptName);
        String engineKeyWord = (String)(String)params.get("engine_keyword");
        rvc = cacheReportView(rvc, engineKeyWord);
        JetRptReport rpt = rvc.getReportView();
        JetObject table = rpt.nameToObject((String)params.get("comp_name"));
        if(table instanceof JetRptNewTable)
        {
            return ((JetRptNewTable) table).getColumNum() > 1;
        }
        return true;

    }

    /**
     * No messages means nothing can conflict, so false is returned.
     */
    private boolean doAction(String rptSetID, Hashtable params, Vector messages) throws JRScheduleException
    {
        if(messages == null)
        {
            return false;
        }
        JREngine engine = (JREngine)FORMULA.get(rptSetID);
        JRptSetEngine rptSetEngine = engine.getRptSetEngine();
        JetRptReportSet rptSet = rptSetEngine.getReportSet();
        String rptName = rptSet.getCurReportId();
        ReportViewCenter rvc = booleanValue(rptSetID, rptName);
        String engineKeyWord = (String)(String)params.get("engine_keyword");
        rvc = cacheReportView(rvc, engineKeyWord);
        return doConvertDataContainer(rvc, messages);
    }

    /**
     * Same as doAction, but checks browse sort columns instead of browse filters.
     */
    private boolean doActionWithOutParamCheck(String rptSetID, Hashtable params, Vector messages) throws JRScheduleException
    {
        if(messages == null)
        {
            return false;
        }
        JREngine engine = (JREngine)FORMULA.get(rptSetID);
        JRptSetEngine rptSetEngine = engine.getRptSetEngine();
        JetRptReportSet rptSet = rptSetEngine.getReportSet();
        String rptName = rptSet.getCurReportId();
        ReportViewCenter rvc = booleanValue(rptSetID, rptName);
        String engineKeyWord = (String)(String)params.get("engine_keyword");
        rvc = cacheReportView(rvc, engineKeyWord);
        return doGoDown(rvc, messages);
    }

    /**
     * Stops at the first message found in a browse filter.
     */
    private boolean doConvertDataContainer(ReportViewCenter rvc, Vector messages)
    {
        for(int i = 0; i < messages.size(); i++)
        {
            if(doGoTo(rvc, (String)messages.get(i)))
            {
                return true;
            }
        }
        return false;
    }

    private boolean doGoDown(ReportViewCenter rvc, Vector messages)
    {
        for(int i = 0; i < messages.size(); i++)
        {
            if(doGoToDetail(rvc, (String)messages.get(i)))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Only data containers with a browse filter are checked; resource names match
     * case-insensitively. A filter that cannot be converted ends the scan with false.
     */
    private boolean doGoTo(ReportViewCenter rvc, String resource)
    {
        JetRptReport rpt = rvc.getReportView();
        Map filters = rvc.getBrowseFilters();
        if(filters != null)
        {
            String[] nameArr = (String[])filters.keySet().toArray(new String[0]);
            for(int i = 0; i < nameArr.length; i++)
            {
                JetObject object = rpt.nameToObject(nameArr[i]);
                if(object == null || !(object instanceof JetRptDataContainer))
                {
                    continue;
                }
                IBooleanExpression expression = rvc.getBrowseFilter(nameArr[i]);
                CvIExpression cv = new CvIExpression();
                JetFilterExpression fe = null;
                try
                {
                    fe = cv.cvIExpresstion(expression);
                }
                catch (ConditionException e)
                {
                    return false;
                }
                List list = JetFilterExpressionToolKit.getFilterResourceList(fe);
                for(int j = 0; j < list.size(); j++)
                {
                    if(resource.equalsIgnoreCase((String)list.get(j)))
                    {
                        return true;
                    }
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Only components that support browse actions are checked; a missing sort container is
     * skipped, and column names match case-insensitively.
     */
    private boolean doGoToDetail(ReportViewCenter rvc, String resourceName)
    {
        JetRptReport rpt = rvc.getReportView();
        Map sortContainers = rvc.getRptSortContainers();
        if(sortContainers == null || sortContainers == null)
        {
            return false;
        }
        String[] nameArr = (String[])sortContainers.keySet().toArray(new String[0]);
        for(int i = 0; i < nameArr.length; i++)
        {
            if(ReportTools.supportBrowseAction(rpt.nameToObject(nameArr[i])))
            {
                JetRptSortContainer container = rvc.getBrowseSortContainer(nameArr[i]);
                for(int j = 0; container != null && j < container.size(); j++)
                {
                    Object object = container.elementAt(j);
                    if((object instanceof JetRptSort) && ((JetRptSort)object).getColumn().equalsIgnoreCase(resourceName))
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public ReportRst doActionWithOutParamCheck(int actionID, Hashtable params)
    {
        JRLog.trace(4, new StringBuffer().append("DesignService.doActionWithOutParamCheck()..., op = ").append(actionID).
            append(" params = ").append(params).toString());
        long currentTime = 0L;
        // Action 37 only logs each offered value before the common path; it does not change
        // params.
        if(actionID == 37)
        {
            JRLog.trace(6, "drill_down_on_crosstab.....");
            ActionWithValueInfo actionWithValueInfo = (ActionWithValueInfo)params.get("value_info");
            List items = actionWithValueInfo.getAvailableValues();
            int i = 0;
            while(i < items.size())
            {
                DbValueComparer item = (DbValueComparer)items.get(i);
                JRLog.trace(6, new StringBuffer().append("col: ").append(item.getColumnName()).append(" op: ").append(item.getOperString()).append(" value: ").append(item.getValue()).toString());

                i++;
            }
            JRLog.trace(6, "drill_down_on_crosstab*****");
        }
        if((String)(String)params.get("view_name") == null)
        {
            String rptSetID = (String)(String)params.get("rpt_set_id");
            String rptName = (String)(String)params.get("rpt_name");
            JetRptReportSet rptSet = ((JREngine)(JREngine)FORMULA.get(rptSetID)).getReportSet();
            if(rptName == null)
            {
                rptName = rptSet.getCurReportId();
                params.put("rpt_name", rptName);
            }
            JetRptReport curRpt = rptSet.getReport(rptName);
            String curViewName = curRpt.getCurViewName();
            params.put("view_name", curViewName);
        }
        currentTime = System.currentTimeMillis();
        ActionParameter ap = null;
        try
        {
            ap = new ActionParameter(actionID, params);
        }
        catch(InvalidParameterException e)
        {
            JRLog.error(1, e.getMessage(), e);
            JRLog.trace(4, "End of DesignService.doActionWithOutParamCheck(), error occurs when generate action parameter.");
            return new ReportRst((String)params.get("rpt_set_id"), (String)params.get("rpt_name"), (String)params.get("view_name"), -1, e, this);
        }
        String rptSetID = ap.getRptSetId();
        JRptSetEngine xrsEngine = ((JREngine)FORMULA.get(rptSetID)).getRptSetEngine();
        ReportSetCenter setCenter = xrsEngine.getReportSetCenter();
        // Every action ID takes the same path.
        switch(actionID)
        {
            default:
                String rptName = ap.getRptName();
                String viewName = ap.getViewName();
                String engineKeyWord = ap.getEngineKeyWord();
                ActionExecutor executor = new ActionExecutor(ap, setCenter);
                ActionRst rst = null;
                try
                {
                    rst = executor.execute();
                }
                catch(ConditionException e)
                {
                    JRLog.error(1, e.getMessage(), e);
                    JRLog.trace(4, "End of DesignService.doActionWithOutParamCheck(), throw ConditionException.");
                    return new ReportRst(ap.getRptSetId(), rptName, viewName, -1, e, null);
                }
                catch(JRScheduleException e)
                {
                    JRLog.error(1, e.getMessage(), e);
                    JRLog.trace(4, "End of DesignService.doActionWithOutParamCheck(), throw JRScheduleException.");
                    return new ReportRst(ap.getRptSetId(), rptName, viewName, -1, e, null);
                }
                catch(ActionException e)
                {
                    JRLog.error(1, e.getMessage(), e);
                    JRLog.trace(4, "End of DesignService.doActionWithOutParamCheck(), throw ActionException.");
                    return new ReportRst(ap.getRptSetId(), rptName, viewName, -1, e, null);
                }
                JRLog.trace(6, new StringBuffer().append("ActionExecutor.execute() return: ").append(rst.toString()).toString());
                desc("ACTION_EXECUTE", System.currentTimeMillis() - currentTime);
                currentTime = System.currentTimeMillis();
                ReportViewCenter preRvc = null;
                ReportViewCenter nextRvc = null;
                try
                {
                    preRvc = booleanValue(rptSetID, rptName);
                    nextRvc = cacheReportView(preRvc, engineKeyWord);
                }
                catch (JRSInvalidParameterException e)
                {
                    JRLog.trace(4, "End of DesignService.doActionWithOutParamCheck(), throw JRSInvalidParameterException.");
                    return new ReportRst(ap.getRptSetId(), rptName, viewName, -1, e, null);
                }
                HashMap paramTemp = new HashMap();
                // Actions 0 and 1 switch to the view the action manager now holds current, so the
                // result, parameters and drill path names are all recorded under that view's
                // engine keyword rather than the requested one.
                if((actionID == 0) || (actionID == 1))
                {
                    nextRvc = preRvc.getActionManager().getCurrentRVC();
                    engineKeyWord = nextRvc.getEngineKeyWord();
                }
                paramTemp.put(filter(engineKeyWord), rst);
                // The action's parameters are added to the view engine before the report is rerun.
                addParameters(preRvc.getReportViewEngine(), engineKeyWord, rst.getOriView());
                ReportRst rvl = runReport(rptSetID, rptName, viewName, paramTemp);
                // The original view and the action data containers are cleared only after
                // runReport has produced the result; clearing earlier would drop what the run
                // needs.
                rst.getOriView().clearReport();
                nextRvc.clearActionDataContainer();
                desc("ACTION_RUNRPTVIEW", System.currentTimeMillis() - currentTime);
                currentTime = System.currentTimeMillis();
                // Drill path names are taken from the original report view of nextRvc, which is
                // still readable after clearActionDataContainer.
                doGoUp(engineKeyWord, rvl, rst, nextRvc.getOriReportView());
                desc("ACTION_AFTERPROC", System.currentTimeMillis() - currentTime);
                JRLog.trace(4, "End of DesignService.doActionWithOutParamCheck().");
                return rvl;
        }
    }

    /**
     * Added containers are processed before modified ones, and both are filtered to drill path
     * components.
     */
    private void doGoUp(String engineKeyWord, ReportRst rvl, ActionRst actionRst, JetRptReport ori)
    {
        doProcess(engineKeyWord, actionRst.getDataContainerNamesToAdd(), rvl, true, ori);
        doProcess(engineKeyWord, actionRst.getDataContainerNamesToModify(), rvl, true, ori);
    }

    /**
     * A null names array records nothing. With needCheck set, each name must resolve to a data
     * container, and only drill path components are recorded.
     */
    private void doProcess(String engineKeyWord, String[] names, ReportRst rvl, boolean needCheck, JetRptReport ori)
    {
        for(int i = 0; (names != null) && (i < names.length); i++)
        {
            if(!needCheck)
            {
                rvl.setDataContainerNameForDrillPath(engineKeyWord, names[i]);
            }
            else
            {
                JetRptDataContainer dc = (JetRptDataContainer)ori.nameToObject(names[i]);
                if(ReportTools.isDrillPathComponent(dc))
                {
                    rvl.setDataContainerNameForDrillPath(engineKeyWord, names[i]);
                }
            }
        }
    }

}
