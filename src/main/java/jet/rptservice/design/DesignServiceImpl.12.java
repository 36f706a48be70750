package jet.rptservice.design;
import com.mirevo.security.api.Permissions;
import com.mirevo.security.api.exception.InvalidResource;
import com.mirevo.security.api.exception.NoPermissionException;
import com.mirevo.util.JRLog;
import java.security.acl.Permission;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import jet.bean.JREngine;
import jet.report.JetRptDataContainer;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportset.DataSet;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptOnDemandDataSet;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.rptengine.JReportEngine;
import jet.rptengine.JSubReportEngine;
import jet.rptservice.api.design.DesignService;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.JRptSetEngine;
import jet.rptservice.engine.JSubRptSetEngine;
import jet.rptservice.engine.infocenter.DataSetCenter;
import jet.rptservice.engine.infocenter.ReportViewCenter;
import jet.rptservice.exception.JRSInvalidParameterException;
import jet.rptservice.security.AccessController;
import jet.rptservice.util.DataTools;
import jet.rptservice.util.ReportTools;
import jet.universe.JetUQueriable;
import jet.universe.businesslogic.BLException;
import jet.universe.businesslogic.CategoryInfo;
import jet.universe.businesslogic.JBusinessLogic;

public class DesignServiceImpl implements DesignService {
	/**
	 * Used as the map key "0" in classfyResourceNames and passed to CHAR_DESC(rptSetId) to get the
	 * access controller.
	 */
	private final int CHAR_DESC = 0;

	private Hashtable FORMULA = new Hashtable();
	private JBusinessLogic PARAMETER = null;

	public ReportRst refresh(String sessionId, String sViewId, 	String dataSetName, String keyword) throws JRScheduleException {

		JRLog.trace(6, "DesignService.refresh()..., rptSetId: " + sessionId + " rptName: " + sViewId + " engineKeyword: " + keyword + " dataSetName: " + dataSetName);

		/* decide if the sViewId is valid ... and, get the report engine*/
		ReportViewCenter rvc = booleanValue(sessionId, sViewId);
		JReportEngine cre = rvc.getReportViewEngine();

		JRptSetEngine rse = cre.getRptSetEngine();
		// Report sets where isRsd() is true cannot be refreshed this way. They are rejected with
		// 250030 before any view is cached.
		if(rse.isRsd()){
			JRScheduleException me = new JRScheduleException(250030);		
			JRLog.trace(4, me);
			throw me;
		}

		ReportViewCenter crvc = cacheReportView(rvc, keyword);

		String rptViewName = rvc.getViewName();
		ActionRst aRst = new ActionRst();
		aRst.addDataSetNamesToRefreshRawData(dataSetName);
		aRst.setOriDCRootNode(crvc.getRootDataContainer());

		// The map key uses the filtered keyword, the same form built from getEngineKeyWord in the
		// other refresh, because clear looks engines up by this key.
		keyword = filter(keyword);
		Map mActRst = new HashMap();
		mActRst.put(keyword, aRst);
		
		JReportEngine re = rvc.getRptViewEngine(keyword);
		JRptSetEngine rptSetEngine = re.getRptSetEngine();
		// The RSD result set and bind info of the refreshed data set are reset to null before the
		// run.
		if(rptSetEngine.isRsd()){
			DataSetCenter dsc = rptSetEngine.getReportSetCenter().getDataSetCenter(dataSetName);
			dsc.setRsdResultSet(null);
			dsc.setBindInfo(null);
		}
		ReportRst rr = runReport(sessionId, sViewId, rptViewName, mActRst);

		boolean b = rr.getErrorCode() == 0;
		JRLog.trace(6, "End of DesignService.refresh(), refresh " + (b ? "success" : "fail"));
		return rr;
	}
	
	public ReportRst refresh(String sessionId) throws JRScheduleException {
		JRLog.trace(6, "DesignService.refresh()..., rptSetId: " + sessionId);

		// FORMULA maps a session id to its engine. An unknown id fails with 250001 and is logged
		// as 86017.
		JREngine re = (JREngine)FORMULA.get(sessionId);
		if(re == null){
			JRSInvalidParameterException me = new JRSInvalidParameterException(250001, new String[]{sessionId}, null);
			JRLog.error(2, 86017, new String[]{sessionId}, me);
			throw me;
		}

		JRptSetEngine rptSetEngine = re.getRptSetEngine();
		if(rptSetEngine.isRsd()){
			JRScheduleException me = new JRScheduleException(250030);		
			JRLog.trace(4, me);
			throw me;
		}

		JetRptReportSet rptSet = rptSetEngine.getReportSet();
		String sReportId = rptSet.getCurReportId();
		String sViewName = rptSet.getReport(sReportId).getCurViewName();

		Map mActRst = new Hashtable();
		JReportEngine cre = rptSetEngine.getReportSetCenter().getReportViewCenter(sReportId, sViewName).getReportViewEngine();

		Vector vAllEngines = rptSetEngine.getAllReportViewEngines();
		for(int i=0; i<vAllEngines.size(); i++){
			JReportEngine vre = (JReportEngine)vAllEngines.elementAt(i);
			// Only the current view's results go into mActRst, which is handed to runReport. Every
			// other view collects into its own map and is processed through clear inside this
			// loop.
			Map mCurActRst = cre == vre ? mActRst : new Hashtable();

			JSubReportEngine[] asre = vre.getReportViewCenter().getAllSubReportEngine();
			// j starts at -1 so the view engine itself is handled before its subreport engines,
			// with asre[j] used only for j >= 0.
			for(int j=-1; j<asre.length; j++){
				JReportEngine sre = j == -1 ? vre : asre[j];
				ReportViewCenter rvc = sre.getReportViewCenter();
				Vector vUsedDs = rvc.getUsedDataSet();
				
				ActionRst aRst = new ActionRst();
				aRst.setOriDCRootNode(rvc.getRootDataContainer());
				
				for(int k=0; k<vUsedDs.size(); k++){
					final String dsName = (String)vUsedDs.elementAt(k);
					aRst.addDataSetNamesToRefreshRawData(dsName);
					
					/* clear rsd bind result set */
					JRptSetEngine dsRptSetEngine = sre.getRptSetEngine();
					if(dsRptSetEngine.isRsd()){
						DataSetCenter dsc = dsRptSetEngine.getReportSetCenter().getDataSetCenter(dsName);
						dsc.setRsdResultSet(null);
						dsc.setBindInfo(null);
					}
				}

				// Views other than the current one are not run by runReport. They stop layout and
				// get their action result here instead.
				if(cre != vre){
					sre.stopLayoutOnly();
					rvc.setActionRst(aRst);
				}
				mCurActRst.put(filter(sre.getEngineKeyWord()), aRst);
			}

			if(cre != vre){
				final String rptName = vre.getReportViewCenter().getRptCenter().getRptName();
				final String rViewName = vre.getReportViewCenter().getViewName();

				try {
					// A failure while preparing another view is only printed, and the refresh of
					// the remaining views goes on.
					clear(rptSetEngine, rptName, rViewName, mCurActRst, new HashMap(), new HashMap());
				} catch (JRSInvalidParameterException e) {
					e.printStackTrace();					
				}
			}
		}

		ReportRst rr = runReport(sessionId, sReportId, sViewName, mActRst);
		JRLog.trace(6, "End of DesignService.refresh(), return: \n" + rr);
		return rr;
	}

    private boolean contains(final Map mFmlNames, final String rptName, final String viewName){
		// A null map means no report or view is listed.
		if(mFmlNames == null) return false;

		boolean result = false;
		if(mFmlNames.containsKey(rptName)){
			Vector v = (Vector)mFmlNames.get(rptName);
			if(v != null && v.contains(viewName)) result = true;
		}
		return result;
    }

	private void classfyFmlNames(Map mFmlNames, String rptName, String viewName){
		// Null names are ignored. Each report keeps at most one entry per view name.
		if(rptName == null || viewName == null) return;

		Vector v = null;
		if(mFmlNames.containsKey(rptName)){
			v = (Vector)mFmlNames.get(rptName);
		} else {
			v = new Vector();
			mFmlNames.put(rptName, v);
		}

		if(!v.contains(viewName)) v.addElement(viewName);
	}

	private void classfyResourceNames(JRptSetEngine rptSetEngine, String rptName, String rViewName, Map mActRst, Map mFmlNames){
		if(mActRst == null) return;

		// Only the entry filed under String.valueOf(CHAR_DESC), which is "0", is looked at here.
		// Entries under any other keyword never spread to other views.
		if(mActRst.containsKey(String.valueOf(CHAR_DESC))){
			ActionRst aRst = (ActionRst)mActRst.get(String.valueOf(CHAR_DESC));
			String[] fDSNames = createDetailReportEngine(aRst.getDataSetNamesToAdd(), aRst.getDataSetNamesToRemove(), aRst.getDataSetNamesToRefreshRawData(), aRst.getDataSetNamesToRefreshCube());
			String[] cubeDSNames = createInactiveExecutor(aRst.getDataSetNamesToAdd(), aRst.getDataSetNamesToRemove(), aRst.getDataSetNamesToRefreshRawData(), aRst.getDataSetNamesToRefreshCube());
			// Nothing spreads when both the raw-data and cube name lists are null or empty.
			if(!(fDSNames != null && fDSNames.length != 0 || cubeDSNames != null && cubeDSNames.length != 0)) return;

			Vector vRawDsName = null;
			if(fDSNames != null && fDSNames.length > 0){
				vRawDsName = new Vector();
	            for(int i=0; i<fDSNames.length; i++) {
	            	vRawDsName.addElement(fDSNames[i]);
				}
			}

			Vector vCubeDsName = null;
			if(cubeDSNames != null && cubeDSNames.length > 0){
				vCubeDsName = new Vector();
	            for(int i=0; i<cubeDSNames.length; i++){
	            	vCubeDsName.addElement(cubeDSNames[i]);
				}
			}

			Vector vAllEngines = rptSetEngine.getAllReportViewEngines();
			// This works on a copy, so the caller's mFmlNames is never changed. The main report
			// and view are added only to the copy, which keeps them out of the fan-out below.
			Map _mFmlNames = new HashMap();
			if(mFmlNames != null && !mFmlNames.isEmpty()) _mFmlNames.putAll(mFmlNames);

			classfyFmlNames(_mFmlNames, rptName, rViewName);
			for(int i=0; i<vAllEngines.size(); i++){
				JReportEngine re = (JReportEngine)vAllEngines.elementAt(i);
				ReportViewCenter rvc = re.getReportViewCenter();

				if(!contains(_mFmlNames, rvc.getRptCenter().getRptName(), rvc.getViewName())){
					ActionRst tmpActRst = new ActionRst();

					Vector vUsedDs = rvc.getUsedDataSet();
		            if(vRawDsName != null){
		            	// retainAll narrows vUsedDs in place to the data sets also named for
		            	// raw-data refresh.
		            	vUsedDs.retainAll(vRawDsName);
		            	if(!vUsedDs.isEmpty()){
			                for(int k=0; k<vUsedDs.size(); k++){
							    tmpActRst.addDataSetNamesToRefreshRawData((String)vUsedDs.elementAt(k));
			                }
		            	}
		            }

		            if(vCubeDsName != null){
		            	String[] dcNames = rvc.getAllDataContainerNames();
		            	if(dcNames != null && dcNames.length > 0){
		            		JetRptReport rpt = rvc.getOriReportView();
		            		for(int k=0; k<dcNames.length; k++){
		            			JetRptDataContainer dc = (JetRptDataContainer)rpt.nameToObject(dcNames[k]);
		            			DataSet ds = ReportTools.getDataSet(dc);
		            			if(ds != null){
			            			String dsName = ds.getName();
				                    if(vCubeDsName.contains(dsName) && re.canGetCubeCursor(dc)) tmpActRst.addDataSetNamesToRefreshCube(dsName);
		            			}
		            		}
		            	}
		            }

					String[] _rawDSNames = tmpActRst.getDataSetNamesToRefreshRawData();
					String[] _cubeDSNames = tmpActRst.getDataSetNamesToRefreshCube();
					tmpActRst.setOriDCRootNode(rvc.getRootDataContainer());

					// Only views that picked up at least one raw or cube data set stop layout and
					// take an action result. All other views are left as they are.
					if(_rawDSNames != null && _rawDSNames.length > 0 
					|| _cubeDSNames != null && _cubeDSNames.length > 0){
						
						re.stopLayoutOnly();
						rvc.setActionRst(tmpActRst);
					}
  
				}
			}
		}
	}
	
	private void clear(JRptSetEngine rptSetEngine, String rptName, String rViewName, Map mActRst, Map mAContainers, Map mDataContainers) throws JRSInvalidParameterException{
        JRLog.trace(6, "DesignService.prepareRunReport()..., mainRptName: " + rptName + " mActRst: " + mActRst);

		JReportEngine mre = rptSetEngine.getReportViewEngine(rptName, rViewName);
		ReportViewCenter mrvc = mre.getReportViewCenter();
		
        // With a null or empty mActRst this only logs.
        if(mActRst != null && !mActRst.isEmpty()){
            Iterator it = mActRst.keySet().iterator();
            while(it.hasNext()){
            	String keyword = (String)it.next();
            	ActionRst aRst = (ActionRst)mActRst.get(keyword);
            	JReportEngine re = mrvc.getRptViewEngine(keyword);
            	ReportViewCenter rvc = re.getReportViewCenter();
            	JRptSetEngine rptSet = re.getRptSetEngine();
            	
                ActionContainer fc = new ActionContainer(aRst, rptSet, rvc.getRptCenter().getRptName(), rvc.getViewName(), null);

            	String[] pages = fc.getDisplayNames();
            	if(pages != null && pages.length > 0){
            		addDisplayName(re, pages);

            		/* combine join paths defined in main report */
            		addJoinName(mre, keyword, pages, aRst.getOriView());
            	}
            	
            	String[] sNames = fc.getScheduleNames();
            	if(sNames != null) addScheduleListeners(re, sNames);

                ActionDataContainer dataContainer = exit(rvc, fc);

                // Every keyword gets its ActionContainer recorded. A data container is stored only
                // when exit returned one.
                mAContainers.put(keyword, fc);
                if(dataContainer != null) mDataContainers.put(keyword, dataContainer);
                
                // closeQuerysForSelf is applied to every view engine of this keyword's report set,
                // not just the keyword's own engine.
                Vector vAllEngines = rptSet.getAllReportViewEngines();
                for(int i=0; i<vAllEngines.size(); i++){
                	re = (JReportEngine)vAllEngines.elementAt(i);
                	closeQuerysForSelf(fc, dataContainer, re.getReportViewCenter(), aRst);
                }
                
                // These four steps all take the same add, remove, raw-refresh and cube-refresh
                // lists from fc, and they run in this order for each keyword.
                currentTimeMillis(rptSet, fc.getDataSetNamesToAdd(), fc.getDataSetNamesToRemove(), fc.getDataSetNamesToRefreshRawData(), fc.getDataSetNamesToRefreshCube());
				current(rptSet, fc.getDataSetNamesToAdd(), fc.getDataSetNamesToRemove(), fc.getDataSetNamesToRefreshRawData(), fc.getDataSetNamesToRefreshCube());
				clearActionDataContainer(rptSet, fc.getDataSetNamesToAdd(), fc.getDataSetNamesToRemove(), fc.getDataSetNamesToRefreshRawData(), fc.getDataSetNamesToRefreshCube());

				// cvIExpresstion runs only for subreport set engines.
				if(rptSet instanceof JSubRptSetEngine) cvIExpresstion(rptSet, fc.getDataSetNamesToAdd(), fc.getDataSetNamesToRemove(), fc.getDataSetNamesToRefreshRawData(), fc.getDataSetNamesToRefreshCube());
            }
        }

        JRLog.trace(6, "End of DesignService.prepareRunReport().");
	}
	
	private void clearActionDataContainer(JRptSetEngine rptSet, String[] addDsNames, String[] removeDsNames, String[] refreshRawDataDs, String[] refreshCubeDs) {
		JRLog.trace(6, "JRptSetEngine.setDefaultJoinPath()...");
		
		// Only the add and raw-refresh lists are scanned here. The remove and cube-refresh lists
		// do not get join paths.
		String[][] datasets={addDsNames,refreshRawDataDs};
		for(int i=0;i<datasets.length;i++)
		{
			if(datasets[i] == null) continue;

	        int size = datasets[i].length;
	        for(int j=0; j<size; j++){
	        	String dsName = datasets[i][j];
	            JetRptDataSet mDataSet = rptSet.getReportSet().getDataSet(dsName);
	            // Only data sets whose mapping list source is 4 are cast to JetRptOnDemandDataSet
	            // below. Missing data sets and all others are skipped.
	            if(mDataSet == null || mDataSet.getMappingListSrc() != 4) continue;

	            String[] sJoins = (String[])((JetRptOnDemandDataSet)mDataSet).getJoinNames().toArray(new String[0]);

	            String []formulas = rptSet.getDbFieldPass1FormulaNames(mDataSet.getInstName());
	            
	            String[] ps = null;
	            try {
	                ps = DataTools.chkJoinPath(rptSet.getUniverse(), mDataSet.getDataSourceName(), mDataSet.getQueryName(), sJoins, formulas);
	            } catch (BLException be) {
	                JRLog.error(2, be);
	            }

	            // A BLException is logged and leaves ps null, so that data set gets no join. When
	            // several paths come back, only the first is added.
	            if(ps == null || ps.length == 0) continue;

	            JRLog.trace(6, "add join path: " + ps[0]);
	            ((JetRptOnDemandDataSet)mDataSet).addJoinName(ps[0]);
	        }
		}
		JRLog.trace(6, "End of JRptSetEngine.setDefaultJoinPath().");
        
	}
	
	/**
	 * Appends only engines not already present, so order is kept and there are no duplicates. A
	 * null array does nothing.
	 */
	private void clearEngine(Vector vGlobalEngine, Object[] engines){
		if(engines == null) return;

		for(int j=0; j<engines.length; j++){
	        if(!vGlobalEngine.contains(engines[j])) vGlobalEngine.addElement(engines[j]);
		}
	}
	
	private ReportRst runReport(String sessionId, String sViewId, String mainRViewName, Map mActRst){
        JRLog.trace(6, "DesignService.runReport()..., mainRptName: " + sViewId + " mainViewName: " + mainRViewName + " mActRst: " + mActRst);

		ReportViewCenter mrvc = null;
		try {
		    mrvc = booleanValue(sessionId, sViewId);
		} catch (JRSInvalidParameterException je) {
	        // An invalid session or view id does not throw here. It comes back as a ReportRst with
	        // error code 3 and the exception attached.
	        return new ReportRst(sessionId, sViewId, mainRViewName, 3, je, null);	    
		}
        JReportEngine mre = mrvc.getReportViewEngine();
		JRptSetEngine rptSet = mre.getRptSetEngine();

        Map mAContainers = new HashMap();
        Map mDataContainers = new HashMap();

		classfyResourceNames(rptSet, sViewId, mainRViewName, mActRst, null);
        try {
			clear(rptSet, sViewId, mainRViewName, mActRst, mAContainers, mDataContainers);
		} catch (JRSInvalidParameterException e) {
			JRLog.error(2, e);
		}

        String[] rptNames = new String[]{ sViewId };
        Vector[] rvNames = new Vector[1];
        rvNames[0] = new Vector();
        rvNames[0].addElement(mainRViewName);
        Vector[] aContainers = new Vector[]{new Vector()};
        aContainers[0].addElement(mDataContainers);

        JRLog.trace(6, "action data container: " + mDataContainers);
        // exportATD is the negation of exportToPS, and it decides both whether endsWith runs and
        // the flag passed to drill.
        boolean exportATD = !exportToPS(mDataContainers, true, true);

        if(exportATD) endsWith(rptSet, rptNames, rvNames, aContainers);
		drill(rptSet, rptNames, rvNames, aContainers, exportATD);

        // For reports that are neither DHTML pipeline nor on-demand, the main view name is added a
        // second time, so rvNames[0] holds it twice for deepDupWithName.
        if(!rptSet.isDhtmlPipeline() && !rptSet.isOnDemandReport()){
            rvNames[0].addElement(mainRViewName);
            deepDupWithName(rptSet, rptNames, rvNames);
        }
		
        // Error code 0 is what refresh(sessionId, ...) reports as success.
        ReportRst rst = new ReportRst(sessionId, sViewId, mainRViewName, 0, null, this);
        JRLog.trace(6, "DesignService.runReport().");

        return rst;
	}

	public JBusinessLogic getBusinessLogic(String rptSetId, String sViewId, String rViewId, String dataSetName) throws JRScheduleException {
		JRLog.trace(6, "DesignService.getBusinessLogic()..., rptSetId: " + rptSetId + " rptName: " + sViewId + " engineKeyword: " + rViewId + " dataSetName: " + dataSetName);

		ReportViewCenter rvc = booleanValue(rptSetId, sViewId);
		rvc = cacheReportView(rvc, rViewId);
		JReportEngine rve = rvc.getReportViewEngine();

		JetRptDataSet ds = rve.getReportSetCenter().getDataSetCenter(dataSetName).getDataSet();
		// A data set not based on business logic returns null rather than failing.
		if(ds.getBlName() == null || ds.getBlName().length() == 0){
			JRLog.trace(6, "End of DesignService.getBusinessLogic(), not base on bl, return null");
			return null;
		}

		String bodName = ds.getDataSourceName();
		String resName = ds.getQueryName();
		JRptSetEngine rsd = rvc.getRptCenter().getRptSetCenter().getRptSetEngine();
		JetUQueriable q = rsd.getUniverse().getQueriableByResourceName(bodName, resName);
		// 220035 means the universe has no queriable for this data source and query name. 220036
		// below means no business logic could be built from it.
		if(q == null){
			JRScheduleException me = new JRScheduleException(220035, new String[]{dataSetName, bodName, resName}, null);
			throw me;
		}

		JBusinessLogic bl = ObjectLogicFactory.getDataSetLogic().getBusinessLogic(q);
		if(bl == null){
			JRScheduleException me = new JRScheduleException(220036, new String[]{dataSetName, bodName, resName}, null);
			throw me;
		}
		
		AccessController ac = getBlName(CHAR_DESC(rptSetId));
        try {
			bl = clearFET(bl, ac, Permissions.P_VISIBLE);
		} catch (InvalidResource e) {
			JRLog.error(1, e.getMessage(), e);
		}

		JRLog.trace(6, "End of DesignService.getBusinessLogic(), return " + bl);
		return bl;
	}
	
    private JBusinessLogic clearFET(JBusinessLogic jbl, AccessController ac, Permission permission) throws InvalidResource{
        // Pruning removes children from the object returned by copy(). PARAMETER records that root
        // so clearReport never checks permission on the root itself.
        jbl = jbl.copy();
        PARAMETER = jbl;
        clearMem(jbl, ac, permission);
        return jbl;
    }
    
	private void clearMem(CategoryInfo ci, AccessController ac, Permission permission){
		try {
	    	clearReport(ci, ac, permission);
		} catch (InvalidResource ie) {
			JRLog.error(1, ie.getMessage(), ie);
	    	clearMem(ci, ac, permission);
	    } catch (NoPermissionException ne) {
	    	clearMem(ci, ac, permission);
	    }
	}
	
    private void clearReport(CategoryInfo ci, AccessController ac, Permission permission) throws InvalidResource, NoPermissionException{
    	// A non-root node without the permission is removed from its parent, and
    	// NoPermissionException is thrown instead of walking its children.
    	if(ci != PARAMETER){
        	if(!ac.hasPermission(ci.getBLQualifyName(), permission)){
        		ci.getBLParent().removeChildByName(ci.getName());
        		throw new NoPermissionException(permission.toString());
        	}
    	
        	clearStack(ci, ac, permission);

        } else {
        	clearStack(ci, ac, permission);
        }
    }
}
