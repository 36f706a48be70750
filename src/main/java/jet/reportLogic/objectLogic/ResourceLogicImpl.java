package jet.reportLogic.objectLogic;

import chart.ChartDefinition;

import com.mirevo.util.JRLog;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jet.report.JetRptObject;
import jet.report.chart.JetRptChartPlatform;
import jet.reportLogic.objectInfo.CTHdFldInfo;
import jet.reportLogic.objectInfo.CTSpecialFldInfo;
import jet.reportLogic.objectInfo.CTSumFldInfo;
import jet.reportLogic.objectInfo.DisplayFieldInfo;
import jet.reportLogic.objectInfo.GroupInfo;
import jet.reportLogic.objectLogic.resourceLogic.validation.DataSetChangeValidation;
import jet.reportset.DataSet;
import jet.reportset.JetRptDataSet;
import jet.universe.JetUDBField;
import jet.universe.JetUFormula;
import jet.universe.JetUResourceEntity;
import jet.universe.exception.CannotFindQuery;
import jet.universe.exception.InvalidEntityException;
import jet.util.IntKeyHashtable;

/**
 * Stateless: every check builds a fresh DataSetChangeValidation, so nothing carries over between
 * calls and one instance can serve any caller.
 */
class ResourceLogicImpl implements ResourceLogic {
	/*
	 * Try to bind the given object to the given <code>JetDataSet</code> i.e. check if the object is data match with the dataset.
	 * 
	 * For <code>JetRptObject</code> subclass only.
	 */
	public boolean isDataMatch(JetRptObject obj, JetRptDataSet reportDS) {
		DataSetChangeValidation validation = new DataSetChangeValidation();
		return validation.isDataMatch(obj, reportDS);
	}
	

	/*
	 * Try to bind the given object to the given <code>JetDataSet</code> i.e. check if the fieldinfo(usually BsField or formula) is data match with the dataset.
	 * 
	 * For <code>JetRptField</code> subclass only.
	 */
	public boolean isDataMatch(DisplayFieldInfo obj, JetRptDataSet reportDS) {
		DataSetChangeValidation validation = new DataSetChangeValidation();
		return validation.isDataMatch(obj, reportDS);
	}
	
	public boolean isDataMatch(GroupInfo obj, JetRptDataSet reportDS){
		DataSetChangeValidation validation = new DataSetChangeValidation();
		return validation.isDataMatch(obj.getGroupFieldInfo(), reportDS);		
	}
	
	public boolean isDataMatch(CTHdFldInfo obj, JetRptDataSet ds){
		return isFieldMatch(ds, obj.fldname);
	}
	
	/**
	 * A name matches only if two things hold. The universe must accept it as a mapping field for
	 * the dataset's data source and query. It must also resolve to a DB field, or to a formula
	 * that can be summarized.
	 */
	private boolean isFieldMatch(JetRptDataSet ds, String mappingName){
		Vector exportableFldVector = new Vector(0);
		exportableFldVector.add(mappingName);
		
		// An invalid entity or a missing query is logged at trace level 6 and reported as no match
		// rather than thrown, so callers only ever see true or false.
		try {
			ds.getCurrentUniverse().checkIfMappingFldsValidToQuery(ds.getDataSourceName(), ds.getQueryName(), exportableFldVector);		
		} catch (InvalidEntityException e) {
			JRLog.trace(6, e);						
			return false;
		} catch (CannotFindQuery e) {
			JRLog.trace(6, e);
			return false;
		}
		
		// Passing the mapping check is not enough. A name with no resource in the dataset still
		// fails here.
		Object obj = ds.getResourceByName(mappingName);
		if(obj == null) return false;
		if(obj instanceof JetUResourceEntity){
			JetUResourceEntity fld = (JetUResourceEntity)obj;
			// A formula counts only when canSummary() is true. Any other resource type, including
			// non-entity objects, is rejected.
			if(fld instanceof JetUFormula){ // formula
				if(((JetUFormula)fld).canSummary()){
					return true;
				}
				return false;
			} else if(fld instanceof JetUDBField){ // DBField
				return true;
			} else return false;
		} else return false;
	}
	
	public boolean isDataMatch(CTSumFldInfo obj, JetRptDataSet ds){
		return isFieldMatch(ds, obj.relativeField);
	}
	
	public boolean isDataMatch(CTSpecialFldInfo obj, JetRptDataSet ds){
		return isFieldMatch(ds, obj.relativeField);
	}

	
	/*
	 * Try to bind all the given containers to the given <code>JetDataSet</code> i.e. check if the container is data match with the dataset.
	 * 
	 * For <code>JetRptChartPlatform</code> subclass only.
	 */
	public IntKeyHashtable checkDataMatch(JetRptChartPlatform chartpl, DataSet dataset) {
		DataSetChangeValidation validation = new DataSetChangeValidation();
        
		// The dataset must be a JetRptDataSet, or this cast throws ClassCastException.
		Hashtable hashtable = validation.isDataMatch(chartpl, (JetRptDataSet)dataset);
		IntKeyHashtable returnhashtable = new IntKeyHashtable(hashtable.size());
		
		// This copies the result into an IntKeyHashtable sized to match. Every key must be an
		// Integer, or the cast below throws. An empty result gives an empty table.
		Enumeration keys = hashtable.keys();
		while(keys.hasMoreElements()) {
			Integer key = (Integer)keys.nextElement();
			returnhashtable.put(key, hashtable.get(key));
		}
	  return returnhashtable;	
	}

	/*
	 * Try to bind all the given containers to the given <code>JetDataSet</code> i.e. check if the container is data match with the dataset.
	 * 
	 * For <code>ChartDefinition</code> subclass only.
	 */
	public IntKeyHashtable isDataMatch(JetRptChartPlatform obj, ChartDefinition chart, JetRptDataSet reportDS) {
		// Uses the chart platform's own dataInherit setting. Call the four-argument form to check
		// against a different flag.
		return isDataMatch(obj, chart, reportDS, obj.dataInherit.get());
	}
	
	/*
	 * Try to bind all the given containers to the given <code>JetDataSet</code> i.e. check if the container is data match with the dataset,
	 * using the given data inherit flag.
	 * 
	 * For <code>ChartDefinition</code> subclass only.
	 */
	public IntKeyHashtable isDataMatch(JetRptChartPlatform obj, ChartDefinition chart, JetRptDataSet reportDS, boolean dataInherit) {
		DataSetChangeValidation validation = new DataSetChangeValidation();
		
		Hashtable hashtable = validation.isDataMatch(obj, chart, reportDS, dataInherit);
		IntKeyHashtable returnhashtable = new IntKeyHashtable(hashtable.size());
		
		Enumeration keys = hashtable.keys();
		while(keys.hasMoreElements()) {
			Integer key = (Integer)keys.nextElement();
			returnhashtable.put(key, hashtable.get(key));
		}
	  return returnhashtable;	
	}
	
}
