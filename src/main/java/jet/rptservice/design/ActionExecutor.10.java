package jet.rptservice.design;

import com.mirevo.util.JRLog;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import jet.controls.JetObject;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.IExpression;
import jet.report.JetRptDataContainer;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptObject;
import jet.report.JetRptSectionObject;
import jet.report.table.JetRptNewTable;
import jet.reportLogic.builder.CreateDataSetActionBuilder;
import jet.reportLogic.objectInfo.IExpressionInfo;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.service.ActionManagerForService;
import jet.reportLogic.service.EditObjectService;
import jet.reportLogic.service.RemoveObjectService;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptReport;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.accessor.cube.CubeModel;
import jet.rptservice.engine.accessor.cube.subject.RptDimension;
import jet.rptservice.engine.accessor.cube.subject.RptMeasure;
import jet.rptservice.engine.infocenter.DataSetCenter;
import jet.rptservice.engine.infocenter.ReportSetCenter;
import jet.rptservice.engine.infocenter.ReportViewCenter;
import jet.rptservice.exception.JRSInvalidParameterException;
import jet.rptservice.util.ReportTools;
import jet.rptservice.util.Tools;
import jet.universe.JetUDemandQuery;
import jet.universe.JetUQuery;
import jet.universe.JetUUniverse;
import jet.universe.businesslogic.JBusinessLogic;
import jet.util.DbValueComparer;

public class ActionExecutor {
   private ActionManagerForService addDataContainerNamesToAdd = null;
   private ReportSetCenter addDataContainerNamesToModify = null;
   private ReportViewCenter addDataContainerNamesToNewData = null;
   private Hashtable addDataContainerNamesToRemove = null;
   private JetRptReport addDataSetNamesToAdd = null;
   private JetRptReport addDataSetNamesToRefreshCube = null;
   private Hashtable addDataSetNamesToRefreshRawData = null;
   private static String addElement;
   private static EditObjectService GetQueryByResourceName;
   private static RemoveObjectService removeObjectService;
	/**
	 * Snapshot of a data set taken before an action, so that afterwards it can be compared with
	 * the live data set to tell whether raw data or the cube must be rebuilt.
	 */
	private class BackupDataSetInfo {
		private JetRptDataSet dataSetSnapshot;
		/** mapping types whose names are compared before and after an action */
		private int[] mappingTypes = new int[] { 0, 1, 2, 3, 4 };
		String[][] mappingNames;
        /** save refresh cube attribute in backup dataset */
        CubeModel cubeModel = null;
        /** save refresh cube attribute in backup dataset */
        private boolean needRefresh = false;
        /** save refresh cube attribute in backup dataset */
        private boolean needRefreshCube = false;
        /** save refresh cube attribute in backup dataset */
        private boolean needInitQuery = false;
        /** save refresh cube attribute in backup dataset */
        private boolean needInitCubeQuery = false;
		
		BackupDataSetInfo(DataSetCenter dsc) {
			// The snapshot is compared field by field with the live data set, so it must not share
			// state with it.
			dataSetSnapshot = (JetRptDataSet)dsc.getDataSet().deepDupWithName();
			mappingNames = new String[mappingTypes.length][];
			for (int i = 0; i < mappingNames.length; i ++) {
				mappingNames[i] = dsc.getMappingNames(mappingTypes[i]);
				// Sorted so that a change in the order of names alone does not count as a
				// difference; duplicates still count.
				Arrays.sort(mappingNames[i]);
			}
            cubeModel = dsc.getCubeModel();
            needRefresh = dsc.needRefresh();
            needRefreshCube = dsc.needRefreshCube();
            needInitQuery = dsc.needInitQuery();
            needInitCubeQuery = dsc.needInitCubeQuery();
		}
        
        boolean isNeedRefresh() {
           return needRefresh;
        }
        
        boolean isNeedRefreshCube() {
           return needRefreshCube;
        }
        
        boolean isNeedInitCubeQuery() {
           return needInitCubeQuery;
        }

        boolean isNeedInitQuery() {
           return needInitQuery;
        }
        

		/**
		 * Returns false at the first difference: mapping names of each type, then the three paging
		 * limits, then data source, query and catalog names.
		 */
		boolean isRawDataEqual(DataSetCenter dsc) {
			JRLog.trace(6, "ActionExecutor.equalsForRawData()..., dataSet: "	
				   + dsc.getDataSetName());
         
			String[][] sss = new String[mappingTypes.length][];
			for (int i = 0; i < sss.length; i ++) {
				sss[i] = dsc.getMappingNames(mappingTypes[i]);
				Arrays.sort(sss[i]);				
				if (! namesEqual(sss[i], mappingNames[i])) {
					JRLog.trace(6, "mapping names don't equal, type: " + mappingTypes[i]);
					JRLog.trace(6, "before do action: " + Tools.toString(mappingNames[i]));
					JRLog.trace(6, "after do action: " + Tools.toString(sss[i]));
					return false;
				}
			}
			JetRptDataSet dataSet = dsc.getDataSet();
			
			if (dataSetSnapshot.maxRecords.get() != dataSet.maxRecords.get()) {
				JRLog.trace(6, "maxRecords don't equal, before do action: "
						+ dataSetSnapshot.maxRecords.get() + " after do action: " 
						+ dataSet.maxRecords.get());
				return false;
			}
			if (dataSetSnapshot.maxPageNumber.get() != dataSet.maxPageNumber.get()) {
				JRLog.trace(6, "maxPageNumber don't equal, before do action: " 
						+ dataSetSnapshot.maxPageNumber.get() + " after do action: "
						+ dataSet.maxPageNumber.get());
				return false;
			}
			if (dataSetSnapshot.recordsPerPage.get() != dataSet.recordsPerPage.get()) {
				JRLog.trace(6, "recordsPerPage don't equal, before do action: "
						+ dataSetSnapshot.recordsPerPage.get() + " after do action: "
						+ dataSet.recordsPerPage.get());
				return false;
			}			
			
			if (! dataSetSnapshot.getDataSourceName().equals(dataSet.getDataSourceName())) {
				JRLog.trace(6, "dataSourceName don't equal, before do action: " 
						+ dataSetSnapshot.getDataSourceName() + " after do action: "
						+ dataSet.getDataSourceName());
				return false;
			}
			
			if (! dataSetSnapshot.getQueryName().equals(dataSet.getQueryName())) {
				JRLog.trace(6, "queryName don't equal, before do action: "
						+ dataSetSnapshot.getQueryName() + " after do action: "
						+ dataSet.getQueryName());
				return false;
			}
			if (! dataSetSnapshot.getCatalogName().equals(dataSet.getCatalogName())) {
				JRLog.trace(6, "catalogName don't equal, before do action: "
						+ dataSetSnapshot.getCatalogName() + " after do action: "
						+ dataSet.getCatalogName());
				return false;
			}
			JRLog.trace(6, "End of ActionExecutor.equalsForRawData()..., return true.");
			return true;
		}
        
        /**
         * Two absent cube models count as equal; exactly one absent counts as different.
         */
        boolean isCubeModelEqual(DataSetCenter dsc) {
            CubeModel cm = dsc.getCubeModel();
            if (cubeModel == null && cm != null) {
                return false;
            }
            
            if (cubeModel != null && cm == null) {
                return false;
            }
            
            if (cubeModel == null && cm == null) {
                return true;
            }
            
            if (! areDimensionsEqual(cubeModel.getDimensions(), cm.getDimensions())) {
                return false;
            }
            
            if (! areMeasuresEqual(cubeModel.getMeasures(), cm.getMeasures())) {
                return false;
            }
            return true;
        }
        
        private boolean areDimensionsEqual(RptDimension[] ds1, RptDimension[] ds2) {
            if (ds1 == null && ds2 != null) {
                return false;
            }
            
            if (ds1 != null && ds2 == null) {
                return false;
            }
            
            if (ds1 == null && ds2 == null) {
                return true;
            }
            
            // The length check comes first because namesEqual compares the sorted arrays element
            // by element.
            if (ds1.length != ds2.length) {
                return false;
            }
            
            // Names and mapping names are sorted and compared separately, so which name goes with
            // which mapping name is not checked: (A→x, B→y) and (A→y, B→x) compare equal.
            if (! namesEqual(dimensionNames(ds1), dimensionNames(ds2))) {
                return false;
            }
            if (! namesEqual(dimensionMappingNames(ds1), dimensionMappingNames(ds2))) {
                return false;
            }
            return true;
        }
        
        private boolean areMeasuresEqual(RptMeasure[] ms1, RptMeasure[] ms2) {
            if (ms1 == null && ms2 != null) {
                return false;
            }
            
            if (ms1 != null && ms2 == null) {
                return false;
            }
            
            if (ms1 == null && ms2 == null) {
                return true;
            }
            
            if (ms1.length != ms2.length) {
                return false;
            }
            
            if (! namesEqual(measureNames(ms1), measureNames(ms2))) {
                return false;
            }
            
            if (! namesEqual(measureMappingNames(ms1), measureMappingNames(ms2))) {
                return false;
            }
            return true;
        }
        
        private String[] dimensionNames(RptDimension[] ds) {
            String[] ret = new String[ds.length];
            for (int i = 0; i < ds.length; i ++) {
                ret[i] = ds[i].getName();
            }
            
            Arrays.sort(ret);
            return ret;
        }
        
        private String[] dimensionMappingNames(RptDimension[] ds) {
            String[] ret = new String[ds.length];
            for (int i = 0; i < ds.length; i ++) {
                ret[i] = ds[i].getmappingName();
            }
            Arrays.sort(ret);
            return ret;
        }
        
        private String[] measureNames(RptMeasure[] ms) {
            String[] ret = new String[ms.length];
            for (int i = 0; i < ms.length; i ++) {
                ret[i] = ms[i].getName();
            }
            Arrays.sort(ret);
            return ret;                
         }
        
        private String[] measureMappingNames(RptMeasure[] ms) {
            String[] ret = new String[ms.length];
            for (int i = 0; i < ms.length; i ++) {
                ret[i] = ms[i].getmappingName();
            }
            Arrays.sort(ret);
            return ret;
        }
		
		/**
		 * Order-sensitive, so callers sort both arrays first; two empty arrays are equal.
		 */
		private boolean namesEqual(String[] pre, String[] post) {
			if (pre.length != post.length) {
				return false;
			}
			if (pre.length == 0) {
				return true;
			}
			
			return toList(pre).equals(toList(post));
		}
		
		private List toList(String[] ss) {
			Vector vec = new Vector();
			for (int i = 0; i < ss.length; i ++) {
				vec.addElement(ss[i]);
			}
			return vec;
		}
	}


   /**
    * Removes the one component named by "comp_name"; an unknown name raises error 250004 carrying
    * that name.
    */
   private Vector getDataContainerType() throws JRScheduleException {
        //获取对象名

        String objName = (String)addDataContainerNamesToRemove.get("comp_name");
        JetObject comp = (JetObject) addDataSetNamesToRefreshCube.nameToObject(objName);
        if(comp == null){
            throw new JRSInvalidParameterException(250004, new String[] {objName}, null);
        }

        Vector params = new Vector();
        params.add(comp);

        return removeObjectService.removeObjects(addDataContainerNamesToAdd, addDataSetNamesToAdd, params, addDataContainerNamesToNewData);
    }

    /**
     * Every "column_index" entry must be a decimal integer; one bad entry throws
     * NumberFormatException before any column is hidden.
     */
    private Vector getDataContainers() throws JRScheduleException {
        //获取对象名

        String objName = (String)addDataContainerNamesToRemove.get("comp_name");
        String[] colIndexStr = (String[])addDataContainerNamesToRemove.get("column_index");
        int[] colIndex = new int[colIndexStr.length];
        for(int i = 0; i < colIndexStr.length; i++){
          colIndex[i] =  Integer.parseInt(colIndexStr[i]);
        }
        JetRptObject comp = (JetRptObject) addDataSetNamesToRefreshCube.nameToObject(objName);
        return GetQueryByResourceName.hideTableColumn(addDataContainerNamesToAdd, addDataSetNamesToAdd, comp, colIndex, addDataContainerNamesToNewData);
    }

    /**
     * Same input keys and parsing as getDataContainers, but the columns are shown.
     */
    private Vector getDataFormat() throws JRScheduleException {
   //获取表格对象名

        String objName = (String)addDataContainerNamesToRemove.get("comp_name");
        String[] colIndexStr = (String[])addDataContainerNamesToRemove.get("column_index");
        int[] colIndex = new int[colIndexStr.length];
        for(int i = 0; i < colIndexStr.length; i++){
          colIndex[i] =  Integer.parseInt(colIndexStr[i]);
        }

        JetRptObject comp = (JetRptObject) addDataSetNamesToRefreshCube.nameToObject(objName);
        return GetQueryByResourceName.showTableColumn(addDataContainerNamesToAdd, addDataSetNamesToAdd, comp, colIndex, addDataContainerNamesToNewData);
    }


    /**
     * Returns null, with nothing changed, unless the component is a section object or a new table.
     */
    private Vector getDataSet() throws ConditionException, JRScheduleException {
       //获取对象名
       String objName = (String)addDataContainerNamesToRemove.get("comp_name");
       String groupName = (String)addDataContainerNamesToRemove.get("group_name");
       String fieldName = (String)addDataContainerNamesToRemove.get("field_name");
       DbValueComparer comparer = (DbValueComparer)addDataContainerNamesToRemove.get("value_info");
       IExpression filter = (IExpression)addDataContainerNamesToRemove.get("filter_expression");
       JetRptObject comp = (JetRptObject) addDataSetNamesToRefreshCube.nameToObject(objName);
       if(!(comp instanceof JetRptSectionObject) && !(comp instanceof JetRptNewTable)){
         return null;
       }

       JetRptGroupPanel group = (JetRptGroupPanel)addDataSetNamesToRefreshCube.nameToObject(groupName);
       Vector dataSetNames = addDataSetNamesToRefreshCube((JetRptDataContainer)comp);
       // indexOf gives -1 when the group's instance name is not listed, and the comparer is then
       // stored under key -1.
       Integer index = new Integer(dataSetNames.indexOf(group.getInstName()));
       // Hashtable rejects null values, so a missing "value_info" must skip the put.
       if(comparer != null){
         addDataSetNamesToRefreshRawData.put(index, comparer);
       }
       String strW1 = "";
       String strW2 = "";
       // The field name fills exactly one of the two slots, chosen by whether the group comes from
       // business logic; the other slot stays an empty string.
       boolean fromBL = ObjectLogicFactory.getDataSetLogic().isFromBl(group);
       if(fromBL){
         strW1 = fieldName;
       }else{
         strW2 = fieldName;
       }
       // The non-business-logic name is passed before the business-logic name.
       return GetQueryByResourceName.drillGroupToOther(addDataContainerNamesToAdd, addDataSetNamesToAdd, group, strW2, strW1, filter, addDataContainerNamesToNewData);
    }

    /**
     * Returns an empty Vector, with nothing changed, when the component has no data set, when the
     * new filter expression equals the current one, or when both are absent. A null
     * "pre_expression" with an existing filter still goes on to setDataSetPreFilter.
     */
    private Vector getDataSetCenter() throws ConditionException, JRScheduleException {
    	//获取对象名
    	String objName = (String)addDataContainerNamesToRemove.get("comp_name");
    	IExpressionInfo preFilter = (IExpressionInfo)addDataContainerNamesToRemove.get("pre_expression");
    	JetRptObject comp = (JetRptObject) addDataSetNamesToRefreshCube.nameToObject(objName);
    	JetRptDataSet dataSet = (JetRptDataSet)ReportTools.getDataSet(comp);
    	if (dataSet != null) {
    		IExpression oldPreFilter = dataSet.getPreIExpression(false);
    		if ((preFilter != null && oldPreFilter != null && oldPreFilter.equals(preFilter.getIExp()))
    			|| (oldPreFilter == null && preFilter != null && preFilter.getIExp() == null)) {
    			return new Vector();
    		}
    	} else {
    		return new Vector();
    	}
    	Vector dcReferencesCenter = ObjectLogicFactory.getDataSetLogic().getDataContainers(dataSet);
    	// a shared or inherited data set gets its own copy before the filter is set
    	if (dcReferencesCenter.size() > 1 || ((JetRptDataContainer)comp).dataInherit.get()) {
    		// Order: universe file name, data source name, query name, business logic name.
    		String[] ss = new String[4];
    		JetUUniverse universe = 
    			(JetUUniverse) dataSet.getCurrentUniverse();
    		JetUQuery query =
    			(JetUQuery) universe.GetQueryByResourceName(dataSet.getDataSourceName(), dataSet.getQueryName()); 						
    		JBusinessLogic jbl = 
    			ObjectLogicFactory.getDataSetLogic().getBusinessLogic(query);
    		ss[0] = universe.getFullFileName();
    		ss[1] = dataSet.getDataSourceName();
    		ss[2] = dataSet.getQueryName();
    		ss[3] = jbl.getName();
    		CreateDataSetActionBuilder action = null;
    		// The builder type depends on whether the query is a demand query.
    		if (query instanceof JetUDemandQuery) {
    			action = new CreateDataSetActionBuilder(4, ss);
    		} else {
    			action = new CreateDataSetActionBuilder(1, ss);
    		}
    		// The first element of the action result is taken as the new data set.
    		JetRptDataSet newDS = 
    			(JetRptDataSet) action.build().doAction().elementAt(0);
    		// The new data set is added to the report set before the container is pointed at it by
    		// name.
    		ObjectLogicFactory.getReportSetLogic().addDataSet(
    			addDataContainerNamesToModify.getRptSet(), newDS);
    		JetRptDataContainer dc = 
    			(JetRptDataContainer)ReportTools.getDataContainer(comp, true);
    		dc.dataSet.set(newDS.getName());
    		// Without clearing the inherit flag, the container would still count as inheriting a
    		// data set, the second reason for copying above.
    		dc.dataInherit.set(false);
    		dataSet = newDS;
    	}
    	// When a copy was made, the filter goes on the copy only, and the original data set keeps
    	// its filter for its other containers.
    	return GetQueryByResourceName.setDataSetPreFilter(dataSet, preFilter, addDataContainerNamesToNewData);
    }


}
