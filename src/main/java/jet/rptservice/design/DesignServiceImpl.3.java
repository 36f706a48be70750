package jet.rptservice.design;
import com.mirevo.util.JRLog;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import jet.bean.JREngine;
import jet.connect.DbValue;
import jet.exception.InvalidParameterException;
import jet.formula.ParamDesc;
import jet.jetc.ReadFailureException;
import jet.report.JetLink;
import jet.report.JetRptDataContainer;
import jet.report.JetRptField;
import jet.report.JetRptObject;
import jet.report.JetRptPicture;
import jet.report.JetRptSubLink;
import jet.report.JetRptView;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.rptengine.JReportEngine;
import jet.rptengine.JSubLinkContainer;
import jet.rptservice.api.design.ActionWithValueInfo;
import jet.rptservice.api.design.DesignService;
import jet.rptservice.api.exception.JRInteractionException;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.JRptSetEngine;
import jet.rptservice.engine.infocenter.ReportViewCenter;
import jet.rptservice.exception.JRSInvalidParameterException;
import jet.rptservice.manager.EngineManager;
import jet.rptservice.pub.JDetailContainer;
import jet.rptservice.pub.LinkInfo;
import jet.rptservice.pub.MasterDetailInfo;
import jet.rptservice.util.ReportTools;
import jet.server.intf.engine.ConnectionInfoProvider;
import jet.universe.businesslogic.JBusinessLogic;
import jet.util.DbValueComparer;
import jet.util.RuntimeInfo;

public class DesignServiceImpl implements DesignService{
	
	private final int dimension = 3;
	
	/**
	 * Maps a report set id to its JREngine. Linked engines are added under ids from getReportId.
	 */
	private Hashtable engines = new Hashtable();
	
	private int formulaNameType = 0;
	
	private Hashtable summaryByName = new Hashtable();
	
	private JBusinessLogic businessLogic = null;
	
    /**
     * Returns the instance names of the query data containers behind the update targets of this
     * view, or null when the set has no targets.
     */
    private String[] resolveParamNames( JRptSetEngine rptSetEngine,
            String rptName,
            String viewName,
            LinkInfo linkInfo,
            MasterDetailInfo masterInfo){
    	
    	JReportEngine rptEngine = rptSetEngine.getReportViewEngine( rptName, viewName );
    	
        //collect dsNames that the updNames used directly.
    	String[] updCompNames = null;
    	// Type 1 sets take their targets from link info and type 2 sets from master-detail info.
    	// Any other type yields null, so nothing is collected.
    	if( rptSetEngine.getType() == 1 ){
    		updCompNames = getLinkTargetNames(linkInfo);
    	}else if( rptSetEngine.getType() == 2 ){
    		updCompNames = getMasterTargetNames(masterInfo);
    	}
    	if(updCompNames == null) return null;
    	
    	Vector dsNames =  new Vector();
    	ReportViewCenter rvCenter = rptEngine.getReportViewCenter();
    	for(int i=0; i<updCompNames.length; i++){
    		JetRptObject dataObj = (JetRptObject)rvCenter.getOriReportView().nameToObject( updCompNames[i] );
    		JetRptDataContainer dataContainer = rvCenter.getQueryDataContainer( dataObj );
    		// Targets without a query data container add nothing to the result.
    		if( dataContainer != null ) dsNames.addElement( dataContainer.getInstName() );
    	}
    	return (String[])dsNames.toArray(new String[ dsNames.size() ]);
	}
	
    private String[] getMasterTargetNames( MasterDetailInfo masterInfo){
        Vector vt = masterInfo.getTargetCompName();
        return vt == null ? null : (String[]) vt.toArray(new String[vt.size()]);
	}
	
    private String[] getLinkTargetNames( LinkInfo linkInfo){
        Vector vt = linkInfo.getTargetName();
        return vt == null ? null : (String[]) vt.toArray(new String[vt.size()]);
	}

    /**
     * Gathers the given names together with every descendant reported by the view center, with
     * each descendant listed once. Null input gives null.
     */
    private String[] collectNamesWithDescendants( ReportViewCenter rvCenter,
            String[] instNames,
            boolean bNoDuplicate){
        if( instNames == null ){
            return null;
        }
        Vector oDsNames = new Vector();
        for( int i = 0; i < instNames.length; i++ ){
            if( bNoDuplicate && !oDsNames.contains( instNames[i] ) ){
                oDsNames.addElement( instNames[i] );
            }

            String[] dsNames = rvCenter.getDescendant( instNames[i] );
            if( dsNames == null ){
                continue;
            }
            for( int j = 0; j < dsNames.length; j++ ){
                if( !oDsNames.contains( dsNames[j] ) )
                    oDsNames.addElement( dsNames[j] );
            }
        }
        return (String[])oDsNames.toArray( new String[oDsNames.size()] );
    }
	
    /**
     * Runs a report view again. The rptSetId must already be a key in engines, or the cast result
     * is null and the call throws.
     */
    private void runReport( String rptSetId,
            String rptName,
            String viewName,
            JSubLinkContainer linkContainer,
            JDetailContainer detailContainer,
            boolean bNewInit ){
        JRLog.trace( 6, "DesignServiceImpl.runReport()..." );
        JRptSetEngine rptSetEngine = ( (JREngine)engines.get( rptSetId ) ).getRptSetEngine();
        JReportEngine rptEngine = rptSetEngine.getReportViewEngine( rptName, viewName );
        ReportViewCenter rvCenter = rptEngine.getReportViewCenter();

        //collect dsNames that the updNames used directly.
        String[] updCompNames = null;
        if( rptSetEngine.getType() == 1 ){
            updCompNames = resolveParamNames( rptSetEngine, rptName, viewName, rptSetEngine.getLinkInfo(), null );
            rptEngine.setLinkContainer( linkContainer );
        }else if( rptSetEngine.getType() == 2 ){
            updCompNames = resolveParamNames( rptSetEngine, rptName, viewName, null, rptSetEngine.getMasterDetailInfo() );
            rptEngine.setDetailContainer( detailContainer );
        }
        ActionRst rst = new ActionRst();

        // On a new init every data set used by the view refreshes its cube. Otherwise only the
        // containers behind the link targets, plus their descendants, are modified.
        if( bNewInit ){
            Vector vtDataSetNames = rvCenter.getUsedDataSet();
            for( int i = 0; vtDataSetNames != null && i < vtDataSetNames.size(); i++ ){
                rst.addDataSetNamesToRefreshCube( (String)vtDataSetNames.elementAt( i ) );
            }
        }else{
            String[] dsNames = collectNamesWithDescendants( rvCenter, updCompNames, true );
            if( dsNames != null ){
                for( int i = 0; i < dsNames.length; i++ ){
                    rst.addDataContainerNamesToModify( dsNames[i] );
                }
            }
        }
        rst.setOriDCRootNode( rvCenter.getRootDataContainer() );
        HashMap hm = new HashMap();
        // The result is keyed by the filtered engine keyword of this view.
        hm.put( filter( rvCenter.getEngineKeyWord() ), rst );
        runReport( rptSetId, rptName, viewName, hm );
        JRLog.trace( 6, "End of DesignServiceImpl.runReport()..." );
    }
    
	/*
	*return the result of the link report; a parameter request is returned
	*as a break point, a failed service call as an error result.
	*/
	public ReportRst openLinkReport( Hashtable params ){
		// Parameters are read by fixed keys. link_info is required, because it is dereferenced
		// without a check.
		JRLog.trace( 6, "DesignService.openLinkReport()..., params = " + formatParams(params) );

		String rptSetId = (String) params.get( "rpt_set_id" );
		String rptName = 		(String) params.get( "rpt_name" );

		ActionWithValueInfo lInfo = (ActionWithValueInfo) params.get( "link_info" );
		String runCompName = lInfo.getObjectName();
		List vDvs = lInfo.getAvailableValues();
		if( vDvs != null )
		for( int i = 0; vDvs != null && i < vDvs.size(); i ++ ){
			DbValueComparer dv = (DbValueComparer)vDvs.get(i);
			JRLog.trace( 6, "col: " + dv.columnName + " value: " + dv.getValue() );			
		}
		
		JREngine engine = (JREngine)engines.get( rptSetId );
        ConnectionInfoProvider provider = (ConnectionInfoProvider) params.get( "connection_info_provider" );
		// The engine's provider is replaced only when the caller supplies one.
		if(provider != null) engine.setConnectionInfoProvider(provider);
		String vcEngineKeyword = (String) params.get( "engine_keyword" );
		
		ReportViewCenter rvCenter;
		try{
			rvCenter = cacheReportView(findReportViewCenter(rptSetId, rptName), vcEngineKeyword);
		}catch( JRSInvalidParameterException e ){
			JRSInvalidParameterException ex = new JRSInvalidParameterException( 250004, 
					new String[]{rptSetId + "," + rptName + "," + vcEngineKeyword}, null );
			// Status 3 marks an error result. Its message arguments carry the set id, report name
			// and keyword.
			return new ReportRst( rptSetId, rptName, null, 3, ex, this );
		}
		
		JRptSetEngine parEngine = rvCenter.getReportViewEngine().getReportSetCenter().getRptSetEngine();
		JReportEngine parRptEngine = rvCenter.getReportViewEngine();
		
		JetRptObject compObj = (JetRptObject)parRptEngine.getReport().nameToObject( runCompName );
		Vector linkTarget = null;
		JetLink link = null;
		// Only fields and pictures carry links. A missing or different object gives an error
		// result, not an exception.
		if( compObj == null ){
			JRLog.error( 2, "object of " + runCompName + " doesn't exist!" );
			JRSInvalidParameterException ex = new JRSInvalidParameterException( 250010, 
					new String[]{runCompName}, null );
			return new ReportRst( rptSetId, rptName, null, 3, ex, this );
		}else if( compObj instanceof JetRptField ){
			link = ((JetRptField)compObj).link;
			linkTarget = ((JetRptField)compObj).linkTargetCompInst.get();
		}else if( compObj instanceof JetRptPicture ){
			link = ((JetRptPicture)compObj).link;
			linkTarget = ((JetRptPicture)compObj).linkTargetCompInst.get();
		}else{
			JRLog.error( 2, "link report only support on field and picture, object is " + compObj );
			JRSInvalidParameterException ex = new JRSInvalidParameterException( 250010, 
					new String[]{runCompName}, null );
			return new ReportRst( rptSetId, rptName, null, 3, ex, this );
		}

		//setting up environment of links, for example, get the engine
		String[] tmpStrings = JetRptField.parseRptName( link.getReportName() );		
		String linkRptSetName = tmpStrings[0];
		String linkRptName = tmpStrings[1];
		String linkViewName = tmpStrings[2];
		
		// Linked engines are cached per component. A null here means this link is opened for the
		// first time: the set is loaded, a new engine is registered under a fresh id, and the
		// whole report is initialised. On later opens the engine and its key are reused, and only
		// the affected data containers run again.
		JREngine LinkEngine = rvCenter.getLinkReportEngine( runCompName );
		boolean bNewInit;
		JetRptReportSet repSet;
		String detailChId;
		if( LinkEngine == null ){
			bNewInit = true;
			try {
				String repSetPath = parEngine.getReportSet().getPath();
				// The linked report set is looked up beside the parent set. Adding the separator
				// keeps the join correct: "/rpts" plus "link.cls" becomes "/rpts/link.cls" rather
				// than "/rptslink.cls".
				if( !repSetPath.endsWith( File.separator ) ){
					repSetPath += File.separator;
				}
				repSet = ReportTools.loadReportSet( repSetPath + linkRptSetName, "", false, parEngine.getUniverse() );
			} catch (ReadFailureException ex) {
				JRLog.error( 1, "", ex );
				// A read failure returns null, not a ReportRst, so callers must handle a null
				// result.
				return null;
			}
			RuntimeInfo runInfo = (RuntimeInfo) params.get( "runtime_info" );
			detailChId = getReportId();
			LinkEngine = EngineManager.createLinkedReportEngine(repSet, parRptEngine, runCompName, link, linkTarget, runInfo);
			engines.put ( detailChId, LinkEngine );
			LinkEngine.setReportName( linkRptSetName );
		}else{
			bNewInit = false;
			repSet = LinkEngine.getRptSetEngine().getReportSet();
            detailChId = linkEngineKey(LinkEngine);
		}
		
		//fill report and view name if null.
		if( linkRptName == null || linkRptName.equals("") ){
			linkRptName = repSet.getCurReportId();
		}
		if( linkViewName == null || linkViewName.equals("") ){
			linkViewName = repSet.getReport( linkRptName ).getCurViewName();
		}

		//initial run Name, reportName and viewName.
		String[] reportName = new String[1];
		Vector[] viewName = new Vector[1];
		{
			reportName[0] = linkRptName;
			viewName[0] = new Vector();
			viewName[0].addElement( linkViewName );
		}
		
		//truelly update component.
		JSubLinkContainer container = new JSubLinkContainer();
		container.setReportEngine( parRptEngine );

		try{
			container.initialSubLinks( link, linkTarget, lInfo.getAvailableValues() );
		}catch( JRScheduleException ex ){
			return new ReportRst( detailChId, linkRptName, linkViewName, 3, ex, this );
		}
		
		// Reached when the linked report is not the current one. The report named by the link gets
		// status 0 and every other report in the set gets status 1, and then it becomes the
		// current report.
		if( linkRptName != repSet.getCurReportId() ){
			String[] repNames = repSet.getAllReportsName();
			for( int i = 0; i < repNames.length; i ++ ){
				String[] viewNames = repSet.getAllRptViewNames( repNames[i] );
				JetRptReport rptSet = repSet.getReport( repNames[i] );
				if( linkRptName.equals(repNames[i])){
					rptSet.setStatus( 0 );
				}else{
					rptSet.setStatus( 1 );
				}
				for( int j = 0; j < viewNames.length; j ++ ){
					JetRptView rptView = rptSet.getViewObject( viewNames[j] );
					if( linkViewName == linkViewName )
						rptView.setStatus( 0 );
					else
						rptView.setStatus( 1 );
				}
			}
			repSet.setCurReportId( linkRptName );
		}
	
// 		init the param dialog, if some paras are not bound with formulas in the target report.
		if( bNewInit ){
			ParamDesc[] pd = loadParamDescs( detailChId );					
			
			if(pd != null && pd.length > 0){
				boolean[] linkCnt = new boolean[pd.length];
				for(int i=0; i<linkCnt.length; i++) linkCnt[i] = false;
				Vector subLinkVt = link.getLink().links;
				if( subLinkVt != null && subLinkVt.size() > 0 ){
					for( int v = 0; v < subLinkVt.size(); v++ ){
						Object obj = subLinkVt.elementAt( v );
						if( obj instanceof JetRptSubLink ){
							String column = ((JetRptSubLink)obj).sNSubColumn.toUpperCase();
							for( int p = 0; p<linkCnt.length; p++ ){
								if( column.equalsIgnoreCase( pd[p].getName() )){
									linkCnt[p] = true;
									break;
								}
							}
						}
					}
				}

				Vector unMatch = new Vector();
				for(int i=0; i<pd.length; i ++ ){
					if( linkCnt[i] == false ){
						unMatch.addElement( pd[i] );
					}
				}
				JRptSetEngine newRptSetEngine2 = LinkEngine.getRptSetEngine();
				ParamDesc[] unMatchPd = (ParamDesc[])unMatch.toArray(new ParamDesc[unMatch.size()]);
				// Parameters the link does not bind stop the run here. The break point is stored
				// under the scene id so the request can be found again, and status 5 is returned
				// with the parameters that are still needed.
				if( unMatchPd != null && unMatchPd.length > 0 ){
					//parameters not bound by the link: stop here and ask for them
					int scene = nextSceneId();
					JRInteractionException cException = new JRInteractionException( 1, unMatchPd );
					cException.setSceneId(scene);
					String[] sDataSetName = toStringArray( newRptSetEngine2.getAllDataSetName() );
					Vector vtView = new Vector();
					vtView.addElement( linkViewName );
					BreakPoint point = new BreakPoint( sDataSetName, 0, new String[]{ linkRptName }, new Vector[]{ vtView }, linkRptName, linkViewName );
					point.setRptSetId( detailChId );
					point.setLinkReportInfo( link, linkTarget, lInfo, parRptEngine );

					summaryByName.put( String.valueOf( scene ), point );
					JRLog.trace( 6, "need parameter for link report, link rpt set id: " + detailChId );
					return new ReportRst( detailChId, linkRptName, linkViewName, 5, 
							cException, this );
				}
				// A clone of each link value is given to the parameter, not the link's own
				// instance. An invalid value is only logged, and the loop goes on to the next
				// sub-link with the same name, because the break is reached only on success.
				List vtDbv = container.getSubLinks();
				boolean runFormula = false;
				if( vtDbv != null && vtDbv.size() > 0 ){
					for( int p = 0; p < pd.length; p++ ){
						for( int l = 0; l < vtDbv.size(); l++ ){
							DbValueComparer value = (DbValueComparer)vtDbv.get(l);
							if( pd[p].getName().equalsIgnoreCase( value.columnName ) ){
								try {
									pd[p].setValue( (DbValue)value.value.clone(), newRptSetEngine2.getLocale() );
									runFormula = true;
									break;
								}catch (InvalidParameterException e) {
									JRLog.trace( 4, e );
								}
							}
						}
					}
				}
				// The view is initialised again and its data sets refreshed only when at least one
				// parameter received a value.
				if( runFormula ){
					JReportEngine rptEngine1 = newRptSetEngine2.getReportViewEngine( linkRptName, linkViewName );
					rptEngine1.initRun();
					newRptSetEngine2.getReportSetCenter().refreshDataSetCenter( rptEngine1.getReportViewCenter() );
				}
			}
		}
		
		// Link runs pass no detail container.
		runReport( detailChId, linkRptName, linkViewName, container, null, bNewInit );
		
		// A thread error is logged but does not stop the method. The returned status comes from
		// the engine error code below.
		if( LinkEngine.getThreadError() != null ){
    		LinkEngine.getThreadError().printStackTrace();
    		JRLog.error( 1, "", LinkEngine.getThreadError() );
    		JRLog.error( 1, "run report failed." );
    	}
    	
    	//	the following methods must be invoked after run report so that they can
    	// 	get the correct values.
		int returnCode = LinkEngine.getEngineErrorCode( linkRptName );
		Throwable exception = null;
		// Any nonzero code attaches an error built for the linked report and view.
		if( returnCode != 0 ){
			exception = createErrorFor( detailChId, linkRptName, linkViewName );
		}
		processRunViews( LinkEngine.getRptSetEngine(), reportName, viewName );
					
		ReportRst rst = new ReportRst( detailChId, linkRptName, linkViewName, returnCode, exception, this );
		
		JRLog.trace( 6, "End of DesignService.openLinkReport(), return: " + rst );
		return rst;
	}
    
}
