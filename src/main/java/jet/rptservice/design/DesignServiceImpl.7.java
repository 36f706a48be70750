package jet.rptservice.design;
import com.mirevo.util.JRLog;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.bean.JREngine;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.report.JRUnSupportedSpecialTypeException;
import jet.report.JetRptCTAggField;
import jet.report.JetRptDBField;
import jet.report.JetRptDataContainer;
import jet.report.JetRptField;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptObject;
import jet.report.JetRptParameterField;
import jet.report.JetRptSystemField;
import jet.reportLogic.objectLogic.DataContainerLogic;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportset.DataSet;
import jet.rptengine.JReportEngine;
import jet.rptengine.JSubReportEngine;
import jet.rptservice.api.design.DesignService;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.design.masterdetail.MasterDetailAPITools;
import jet.rptservice.design.masterdetail.SearchInfo;
import jet.rptservice.design.masterdetail.SeekInfo;
import jet.rptservice.engine.JRptSetEngine;
import jet.rptservice.engine.infocenter.ActiveMastDetailExecutor;
import jet.rptservice.engine.infocenter.InactiveMastDetailExecutor;
import jet.rptservice.engine.infocenter.ReportViewCenter;
import jet.rptservice.pub.JDetailContainer;
import jet.rptservice.pub.MasterDetailInfo;
import jet.rptservice.util.ReportTools;
import jet.universe.businesslogic.BLNode;
import jet.universe.businesslogic.DataElementInfo;
import jet.universe.businesslogic.MeasureInfo;
import jet.util.ReportFormat;

public class DesignServiceImpl implements DesignService{

	private Hashtable FORMULA = new Hashtable();		//engines keyed by report set id
	
	
	private int NAME_TYPE_FORMULA;

	// collects the upper-case mapping names of the fields bound to the given report objects
	private Vector addDataContainerNamesToModify(List rptObjectsVector) {
		// The Vector keeps names in first-seen order. Because names are compared after
		// upper-casing, "Amount" and "AMOUNT" end up as one entry.
		Vector fields = new Vector();
		DataContainerLogic dcl = ObjectLogicFactory.getDataContainerLogic();
		DataContainerLogic _dcl = dcl;
		String fieldName = "";
		for (int i = 0; i < rptObjectsVector.size(); i++) {
			JetRptObject rptObject = (JetRptObject)rptObjectsVector.get(i);

			//Get current object's data container;
			JetRptDataContainer jrdc = _dcl.getDataContainer(rptObject, true);
			int dcType = _dcl.getDataContainerType(jrdc);
			
			// For container type 2 the names come from the bl* columns and are then mapped to the
			// data element's reference mapping name. Other types use the column names directly.
			if (dcType == 2) {
				// JetRptCTAggField is tested before JetRptDBField, so an object that is both takes
				// the aggregate branch.
				if (rptObject instanceof JetRptCTAggField) {
					fieldName = ((JetRptCTAggField)rptObject).getAggInfo().blColumnName.get();
				}
				else if (rptObject instanceof JetRptDBField) {
					fieldName = ((JetRptDBField)rptObject).blColumnName.get();
				}
				else{
					JetRptGroupPanel groupPanel = _access$2000(rptObject);
					if(groupPanel != null){
						fieldName = groupPanel.blColumnName.get();
					}
				}

				BLNode blNode = _access$200(ReportTools.getDataSet(jrdc), fieldName);
				// A node that is not a DataElementInfo, including null, leaves the bl column name
				// unchanged.
				if (blNode instanceof DataElementInfo) {
					fieldName = ((DataElementInfo) blNode).getRefMappingName();
				}
			} 
			else {
				if (rptObject instanceof JetRptCTAggField) {
					fieldName = ((JetRptCTAggField)rptObject).getAggInfo().field.get();
				}
				else if (rptObject instanceof JetRptDBField) {
					fieldName = ((JetRptDBField)rptObject).columnName.get();
				}
				else{
					JetRptGroupPanel groupPanel = _access$2000(rptObject);
					if(groupPanel != null){
						fieldName = groupPanel.groupBy.get();
					}
				}
			}

			//By default, we want to use upper case name;
			fieldName =  fieldName.toUpperCase() ;
			if (fields.contains(fieldName) == false)
				fields.add(fieldName);

		}
		return fields;
	}

	public Vector getRptDbFieldMappingNames(String rptSetId, String rptName, String viewName)
		throws JRScheduleException {

		ReportViewCenter rvCenter = booleanValue(rptSetId, rptName);
		rvCenter = cacheReportView(rvCenter, viewName);
		
		return addDataContainer(rvCenter.getRptCenter().getReport());
	}

	public Vector getUsedDataSet(String rptSetId, String rptName, String viewName)
		throws JRScheduleException {

		ReportViewCenter rvCenter = booleanValue(rptSetId, rptName);
		rvCenter = cacheReportView(rvCenter, viewName);
		return rvCenter.getUsedDataSet();
	}

	/**
	 * Returns the current view name of the named report in the given report set.
	 */
	private String addDataSetNamesToRefreshCube(String rptSetId, String rptName) {

		JREngine engine = (JREngine)FORMULA.get(rptSetId);
		return engine.getRptSetEngine().getReport(rptName).getCurViewName();
	}
	
	
	public String[] getFormatTypes(String rptSetId, String rptName, JetRptField field)	{
		Vector fTypes = new Vector();
		if(field instanceof JetRptDBField || field instanceof JetRptParameterField){
			DataSet ds = ReportTools.getDataSet(field);
			String formatField = null;
			String blFormatField = null;
			// function stays null except for non-BL aggregate fields and BL measures.
			String function = null;
			String columnName = "";
			boolean isFromBl = ObjectLogicFactory.getDataSetLogic().isFromBl(field);
			// The aggregate type is tested first, so an object that is also a JetRptDBField uses
			// its aggregate info and function.
			if (field instanceof JetRptCTAggField) {
				if (!isFromBl)
				{
					formatField = ((JetRptCTAggField)field).getAggInfo().field.get();
					function = ((JetRptCTAggField)field).getAggInfo().sNFunction;
				}
				else
				{
					blFormatField = ((JetRptCTAggField)field).getAggInfo().blColumnName.get();
				}
			} else if (field instanceof JetRptDBField) {
				if (!isFromBl)
				{
					formatField = ((JetRptDBField)field).columnName.get();
				}
				else
				{
					blFormatField = ((JetRptDBField)field).blColumnName.get();
				}
			} else {
				formatField = ((JetRptParameterField)field).getDspFldName();
			}
			
			if (!isFromBl)
			{
				columnName = formatField;
			}
			else
			{
				BLNode blNode = _access$200(ds, blFormatField);
				// If the node is not a DataElementInfo, columnName stays "" and function stays
				// null when the format is looked up.
				if (blNode instanceof DataElementInfo)
				{
					DataElementInfo dei = (DataElementInfo)blNode;
					columnName = dei.getRefMappingName();
					if (dei instanceof MeasureInfo)
					{
						MeasureInfo mi = (MeasureInfo)dei;
						function = mi.getAggFunction();
					}
				}
			} // end case bl
			fTypes = ObjectLogicFactory.getDataSetLogic().getDataFormat(ds, function, columnName);
		}
		else if(field instanceof JetRptSystemField){
			int fieldType = ((JetRptSystemField)field).fieldType.intValue();
			try{
				fTypes = ReportFormat.getMoreFormat(JetRptSystemField.getColDescForType(fieldType));
			}
			catch(JRUnSupportedSpecialTypeException e){
				JRLog.trace(250021, e);
			}
		}
		// null is returned only when getDataFormat or getMoreFormat returns null. A field of any
		// other type gets an empty array.
		return (fTypes == null) ? null : (String[])fTypes.toArray(new String[0]);
	
	}

	//Returns next record of details
	public ReportRst nextRecordForDetail(String engineID, String rptName){
		return addDataSetNamesToRefreshRawData(engineID, rptName, true);
	}

	//Returns previous record of details
	public ReportRst prevRecordForDetail(String engineID, String rptName){
		return addDataSetNamesToRefreshRawData(engineID, rptName, false);
	}

	//Return the flag of next record of details
	public boolean hasNextRecordForDetail(String engineID, String rptName){
		return addDetailInfo(engineID, rptName, true);
	}

	//Return the flag of previous record of details
	public boolean hasPrevRecordForDetail(String engineID, String rptName){
		return addDetailInfo(engineID, rptName, false);
	}

	/**
	 * Moves the master executor of the detail report view engine to the next or previous
	 * master record and runs the detail report again for that record.
	 * @param next get next record if true, get previous record if false
	 */
	private ReportRst addDataSetNamesToRefreshRawData(String engineID, String rptName, boolean next) {
		
		JRLog.trace(6, "DesignServiceImpl.runDetailReportWithOtherRecord()..."
			+", rptSetId: " + engineID +" rptName: " + rptName +" next: " + next);
		
		// get report engine
		JREngine engine = (JREngine)FORMULA.get(engineID);
		if(engine==null) {
			JRLog.error(1, "invalid rpt set id, error code: ENGINE_00007");
			return new ReportRst(engineID, rptName, null, -1, 
					new JRScheduleException( 250001,
							new String[]{engineID}, null), this);
		}
		
		// check engine type
		JRptSetEngine rsEngine = (JRptSetEngine)engine.getRptSetEngine();
		if(rsEngine.getType()!= 2) {
			JRLog.error(1, "Inhibitory invoke, engine type does not match., error code: ENGINE_00006");
			return new ReportRst(engineID, rptName, null, -1, 
					new JRScheduleException( 1220001,
							new String[]{String.valueOf(rsEngine.getType())}, null), this);
		}
		
		// get detail report view engine
		JReportEngine dvEngine = rsEngine.getDetailReportViewEngine();
		if(dvEngine==null) {
			JRLog.error(1, "can't get detail report view engine." );
			return new ReportRst(engineID, rptName, null, -1,
					new JRScheduleException(250006), this);
		}
		
		// get detail record;
		if(!addDetailInfo(engineID, rptName, next))
			return new ReportRst(engineID, rptName, null, -1,
					new JRScheduleException(220068), null);
		
		ReportViewCenter curVCenter = dvEngine.getReportViewCenter();
		InactiveMastDetailExecutor executor = curVCenter.getMasterExecutor();
		JRecord result = null;
		try {
			result = (next ) ? executor.next() : executor.prev();
		} catch (JRScheduleException exp) {
			JRLog.error(1, "failed to prev/next record." );
			return new ReportRst(engineID, rptName, null, -1, exp, this);
		}
		MasterDetailInfo mdInfo = curVCenter.getMasterDetailInfo();
		//forcely set all the names as associated with detail data container 
		Vector dcNames = mdInfo.getTargetCompName();
		// These containers are registered in the force-expired table before runReport, so the
		// rerun for the new master record already sees them.
		if(dcNames!=null && !dcNames.isEmpty()) {
			for(int i=0; i<dcNames.size(); i++)
				curVCenter.getForceExpiredTable().addDataContainer((String)dcNames.elementAt(i), false);
		}
		
		// set JDetailContainer, which references to dv engine
		JDetailContainer jdContainer = new JDetailContainer(mdInfo, result);
		dvEngine.setDetailContainer(jdContainer);
		
		// run report
		runReport(engineID, mdInfo.getDetailRptName(), mdInfo.getDetailViewName(),
				null, jdContainer, false);
		
		// A thread error is only logged. The result is still built from the engine error code
		// below.
		if(engine.getThreadError()!=null) {
			JRLog.error(1, "", engine.getThreadError());
			JRLog.error(1, "run report failed." );
		} 

		JRLog.trace(6, "run report ok");
		
		int errorCode = engine.getEngineErrorCode(mdInfo.getDetailRptName());
		Throwable engineError = null;
		// The error object is fetched only for a non-zero code. With code 0, engineError stays
		// null.
		if(errorCode != 0)	{
			engineError = NAME_TYPE_FORMULA(
					engineID, mdInfo.getDetailRptName(), mdInfo.getDetailViewName());
		}
		ReportRst rst = new ReportRst(engineID, mdInfo.getDetailRptName(), mdInfo.getDetailViewName(),
				errorCode , engineError, this, result);
		
		JRLog.trace(6, "End of DesignServiceImpl.runDetailReportWithOtherRecord(),"
			+" return: " + rst);
		return rst;
	}
	
	/**
	 * Check record for details report
	 * @param next check next record if true, check previous record if false
	 * @return if has such a record, return true, else return false.
	 */
	private boolean addDetailInfo(String engineID, String rptName, boolean next) {
		
		JRLog.trace(6, "DesignServiceImpl.hasOtherRecordForDetail()..."
				+", rptSetId: " + engineID + " rptName: " + rptName +" next: " + next);

		boolean ret = false;

		//get report engine by engineID
		JREngine engine = (JREngine)FORMULA.get(engineID);
		if(engine==null) {
			JRLog.error( 1, "invalid rpt set id, error code: ENGINE_00007");

			JRLog.trace(6, "End of DesignServiceImpl.hasOtherRecordForDetail(),"
				+ " return: " + ret);
			return ret;
		}

		// check engine type
		JRptSetEngine rsEngine = (JRptSetEngine )engine.getRptSetEngine();
		if(rsEngine.getType() != 2) {
			JRLog.error(1, "Inhibitory invoke, "+
					"engine type does not match, type: "+rsEngine.getType());
			JRLog.trace(6, "End of DesignServiceImpl.hasOtherRecordForDetail(),"
					+ " return: " + ret);
			return ret;
		}
		
		// get detail report view engine
		JReportEngine dvEngine = rsEngine.getDetailReportViewEngine();
		if(dvEngine==null) {
			JRLog.error(1, "can't get detail report view engine." );
			JRLog.trace(6, "End of DesignServiceImpl.hasOtherRecordForDetail(),"
					+ " return: " + ret);
			return ret;
		}
		
		if(!addElement(dvEngine)) {	
			JRLog.trace(6, "failed for synchronization between master and detail report.");
			JRLog.trace(6, "End of DesignServiceImpl.hasOtherRecordForDetail(),"
					+ " return: " + ret);
			return ret;
		}
		
		//check next or previous record for details report
		InactiveMastDetailExecutor executor = dvEngine.getReportViewCenter().getMasterExecutor();
		try {
			ret = (next ) ? executor.hasNext() : executor.hasPrev();
		} catch (JRScheduleException exp) {
			JRLog.trace(6, exp);
			JRLog.error(1,  exp);
		}

		JRLog.trace(6, "End of DesignServiceImpl.hasOtherRecordForDetail(),"
				+ " return: " + ret);
		return ret;
	}
	
	/**
	 * Synchronizes every detail engine of the given engine and of its sub report engines.<br>
	 * this method will trace up error 
	 * @param engine the main engine
	 * @return return check result.
	 */
	private boolean addDimensions(JReportEngine engine) {
		boolean finalRet = true;
		
		//iterate sub view engine
		ReportViewCenter vCenter = (ReportViewCenter)engine.getReportViewCenter();
		JSubReportEngine[] subViewEngine = vCenter.getAllSubReportEngine();
		for(int i=-1; i<subViewEngine.length; i++) {
			
			// get detail report engine. i==-1 means check main view center
			JReportEngine curEngine = (i==-1) ? engine : subViewEngine[i];
			vCenter = (ReportViewCenter)curEngine.getReportViewCenter();
			JREngine[] detailEngine = vCenter.getAllDetailReportEngine();
			
			//check each detail engine, to refresh info for detail record
			for (int j=0; j<detailEngine.length; j++) {
				// A detail engine of another type, or one with no detail view engine, ends the
				// whole walk at once. The result gathered so far is returned, and the remaining
				// engines are not synchronized.
				JRptSetEngine rsEngine = (JRptSetEngine)detailEngine[j].getRptSetEngine();
	
				if(rsEngine.getType() != 2) {
					JRLog.error(1, "Inhibitory invoke, "+
							"engine type does not match, type: "+rsEngine.getType());
					JRLog.trace(6, "End of DesignServiceImpl.hasOtherRecordForDetail(),"
							+ " return: " + finalRet);
					return finalRet;
				}
				
				// get detail report view engine
				JReportEngine dvEngine = rsEngine.getDetailReportViewEngine();
				if(dvEngine==null) {
					JRLog.error(1, "can't get detail report view engine." );
					JRLog.trace(6, "End of DesignServiceImpl.hasOtherRecordForDetail(),"
							+ " return: " + finalRet);
					return finalRet;
				}
				
				// addElement is placed before && so that it runs for every detail engine even
				// after an earlier failure. Written as finalRet && addElement, it would stop
				// synchronizing after the first false.
				finalRet =  addElement(dvEngine) && finalRet;
			}
			
		}//end of iterating sub report engine
		return finalRet;
	}
	
	/**
	 * iterate and refresh all the detail engine info, which is associated with one of the names in the specified string array.<br>
	 * 
	 * @param dcNameList names of the parent query data containers
	 */
	private boolean addDisplayName(JReportEngine engine, String[] dcNameList) {
		boolean finalRet = true;
		
		if(dcNameList==null || dcNameList.length==0)
			return finalRet;
		
		ReportViewCenter vCenter = (ReportViewCenter)engine.getReportViewCenter();
		JREngine[] detailEngine = vCenter.getAllDetailReportEngine();

		//iterate each detail engine
		for (int i=0; i<detailEngine.length; i++) {
			JRptSetEngine rsEngine = (JRptSetEngine)detailEngine[i].getRptSetEngine();

			if(rsEngine.getType() != 2) {
				JRLog.error(1, "Inhibitory invoke, "+
						"engine type does not match, type: "+rsEngine.getType());
				JRLog.trace(6, "End of DesignServiceImpl.hasOtherRecordForDetail(),"
						+ " return: " + finalRet);
				return finalRet;
			}
			
			// get dv Engine
			JReportEngine dvEngine = rsEngine.getDetailReportViewEngine();
			if(dvEngine==null) {
				JRLog.error(1, "can't get detail report view engine." );
				JRLog.trace(6, "End of DesignServiceImpl.hasOtherRecordForDetail(),"
						+ " return: " + finalRet);
				return finalRet;
			}

			MasterDetailInfo mdInfo = ((ReportViewCenter)dvEngine.getReportViewCenter()).getMasterDetailInfo();
			String dcName = mdInfo.getParentQueryDCName();
			
			//		refresh detail info if associated with dc in list
			if(contains(dcNameList, dcName))
				finalRet = addElement(dvEngine) && finalRet;
		}
		return finalRet;
	}

	/**
	 * Synchronize master and detail report by given detail report engine.<br>
	 * The current master record is searched for and sought in the master executor.
	 */
	private boolean addElement(JReportEngine dvEngine) {
		JRLog.trace(6, "DesignServiceImpl.syncMasterDetailEngine()...");
		
		boolean ret = true;
		
		// check engine type
		JRptSetEngine rsEngine = (JRptSetEngine)dvEngine.getRptSetEngine();
		if(rsEngine.getType() != 2) {
			JRLog.error(1, "Inhibitory invoke, "+
					"engine type does not match, type: "+rsEngine.getType());
			JRLog.trace(6, "End of DesignServiceImpl.syncMasterDetailEngine(), return false.");
			return false;
		}
		
		// if has sync master and detail report, return
		ReportViewCenter curVCenter = (ReportViewCenter)dvEngine.getReportViewCenter();
		if(curVCenter.isSyncMasterDetail()) {
			JRLog.trace(6, "master and detail report is already synchnorization.");
			JRLog.trace(6, "End of DesignServiceImpl.syncMasterDetailEngine(), return true.");
			return true;
		}
		
		// This check must come before the cast below. After the master closes, addEngineListener
		// installs an inactive executor in place of the active one.
		if(curVCenter.hasCloseMaster()) {
			JRLog.trace(6, "master report has been closed.");
			JRLog.trace(6, "End of DesignServiceImpl.syncMasterDetailEngine(), return true.");
			return true;
		}
			
		// synchronize master and detail report
		//get current master record, and related objects and data container
		ActiveMastDetailExecutor executor = (ActiveMastDetailExecutor)curVCenter.getMasterExecutor();
		JReportEngine mEngine = rsEngine.getParentEngine();
		
		String paramName = curVCenter.getMasterDetailInfo().getParentComponentName();
	    JetRptObject rptObject = (JetRptObject)mEngine.getReport().nameToObject(paramName);
		Group[] groups;
		try {
			groups = SetShowValueForOneParamDesc(mEngine, rptObject);
		} catch (JRStopEngineException exp) {
		    JRLog.error(1, new JRScheduleException(220042, exp));
		    JRLog.trace(6, exp);
		    JRLog.trace(6, "End of DesignServiceImpl.syncMasterDetailEngine(), return false.");
		    return false;
        } catch (JRScheduleException exp) {
            JRLog.error(1, exp);
            JRLog.trace(6, exp);
            JRLog.trace(6, "End of DesignServiceImpl.syncMasterDetailEngine(), return false.");
            return false;
        }
		ReportViewCenter mVCenter = (ReportViewCenter)mEngine.getReportViewCenter();
		JetRptDataContainer dc = mEngine.getReportViewCenter().getQueryDataContainer(rptObject);
		JRecord masterRecord = executor.current();
		
		
        // synchronize master and detail report for cache data
		try {
            SearchInfo sInfo = MasterDetailAPITools.createSearchInfo(groups, 
                    rptObject, dc, 
                    getAvailableRscNames(mEngine, 
                    		mVCenter.getEngineKeyWord(), paramName),
                    masterRecord);

            if(sInfo != null) {
                SeekInfo seekInfo = executor.search((SearchInfo) sInfo);

                if(seekInfo != null) {
                    executor.seek(seekInfo);
                    // The flag is set only after a successful seek, so later calls return early at
                    // the isSyncMasterDetail check. A failed attempt leaves it false and is
                    // retried next time.
                    curVCenter.setSyncMasterDetail(true);
                    JRLog.trace(6, "End of DesignServiceImpl.syncMasterDetailEngine(), return true.");
                    return true;
                }
                // When the search finds no position, the executor is blocked and the method falls
                // through to return false.
                executor.blockRecord();
            }
            else
            	JRLog.trace(6, "!!error schedule logic, should not reach here.");
        }
        catch (JRScheduleException e) {
            JRLog.error(1, e);
            JRLog.trace(6, e);
            JRLog.trace(6, "End of DesignServiceImpl.syncMasterDetailEngine(), return false.");
            return false;
        }
        ret = false;
        JRLog.trace(6, "End of DesignServiceImpl.syncMasterDetailEngine(), return false.");
		return ret;
	}
	
	/**
	 * When master engine do closed, the detail executor needs to be changed to inactive.<br>
	 * This is because the synchronization of master and detail associated with the other
	 * value of the master QDS(FIELD), therefore, need to ensure the cancellation of the relevant associations.
	 * 
	 * @param mEngine	master engine which is closed
	 */
	private void addEngineListener(JReportEngine mEngine) {
		JRLog.trace(6, "DesignServiceImpl.notifyDetailEngineClose()...");

		//reset each detail executor of the master and its sub engines.
		JSubReportEngine[] subViewEngine = mEngine.getReportViewCenter().getAllSubReportEngine();
		for(int j=-1; j<subViewEngine.length; j++) {
			
			JReportEngine curEngine = (j==-1) ? mEngine: (JReportEngine)subViewEngine[j];
			ReportViewCenter vCenter = (ReportViewCenter)curEngine.getReportViewCenter();
			String kw = filter(vCenter.getEngineKeyWord());
			JReportEngine[] dvEngine = vCenter.getDetailViewEngines();
			// A view center with no detail view engines gets no close notification.
			if(dvEngine != null)
			{
				ReportViewCenter curVCenter;
				for (int i = 0; i < dvEngine.length; i++) {							
					curVCenter = (ReportViewCenter)dvEngine[i].getReportViewCenter();
					MasterDetailInfo mdInfo = curVCenter.getMasterDetailInfo();
					
					JetRptObject rptObject = (JetRptObject)curEngine.getReport().
							nameToObject(mdInfo.getParentComponentName());
					JetRptDataContainer dc = vCenter.getQueryDataContainer(rptObject);
					InactiveMastDetailExecutor executor = null;
					JDbBufferCursor cursor = null;	//get inactive rsc names
					Group[] groups;
					try {
						groups = SetShowValueForOneParamDesc(curEngine, rptObject);
						cursor = getAvailableRscNames(mEngine, kw,	rptObject.getInstName());
						executor = MasterDetailAPITools.createInactiveExecutor(groups, 
								rptObject, dc, 
								(ActiveMastDetailExecutor)curVCenter.getMasterExecutor(), cursor);
					} catch (JRStopEngineException exp) {
						JRLog.error(1, exp);
					} catch (JRScheduleException exp) {
						JRLog.error(1, exp);
					}
					
					//reset master executor
					curVCenter.setMasterExecutor(executor);
				}
				
				//nodify that the master report has been closed.
				vCenter.nodifyDetailReportClose();
			}
		}
		JRLog.trace(6, "End of DesignServiceImpl.notifyDetailEngineClose().");
	}
}
