/*
 * Tracks one report data set's state: the field, dimension, parameter and formula names its views
 * map, the raw-data, generalized and cube queries built from them, cached group values, partial
 * data sets, and record-level security. The constructor resolves the data set and universe from
 * the report set engine, builds the security container, then loads query or dimension names. Each
 * call to refresh(ReportViewCenter) merges in the names a view needs. Any newly added name raises
 * needInitQuery and needRefresh, so callers know the queries must be rebuilt. backupDataStatus
 * snapshots the inputs that shape the raw data, and equalsForRawData later tells whether that data
 * can be reused. closeRawData releases every open query and resets the flags so the next use
 * starts fresh.
 */
package jet.rptservice.engine.infocenter;

import com.mirevo.util.JRLog;

import java.text.ParseException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import jet.cs.jacl.SecurityData;
import jet.dataengine.api.DSException;
import jet.dataengine.api.DataBlock;
import jet.dataengine.api.Group;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.query.JCubeQuery;
import jet.dataengine.api.query.JGroupQuery;
import jet.dataengine.api.query.JQuery;
import jet.dataengine.api.query.JRawDataQuery;
import jet.dataengine.api.query.SpecialFields;
import jet.formula.JetRptFormula;
import jet.reportLogic.objectInfo.bursting.BurstingSchema;
import jet.reportLogic.objectInfo.bursting.RecipientMappingIdentifier;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.objectLogic.ReportLogic;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptQueryDataSet;
import jet.rptservice.engine.JRptSetEngine;
import jet.rptservice.engine.accessor.cube.CubeModel;
import jet.rptservice.engine.accessor.cube.subject.RptDimension;
import jet.rptservice.listener.DataSetListener;
import jet.rptservice.pub.JRecordSecurityContainer;
import jet.rptservice.pub.RSDResultSet;
import jet.rptservice.util.Tools;
import jet.server.api.SecurityContext;
import jet.universe.JetUFormula;
import jet.universe.JetUParameter;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUUniverse;
import jet.universe.tools.UniverseTools;

/**
 *     保存数据集的信息，例如过滤条件等
 */
public class DataSetCenter
{
	/**
	 * Holds Integer.MIN_VALUE until setRawDataId assigns an id; generalRawDataId below starts the
	 * same way.
	 */
	private int rawDataId = Integer.MIN_VALUE;
	private String dataSetName = null;
	/**
	 * Each name list stays null until its first name arrives, through refreshMappingFields or
	 * refresh(JetUUniverse). Every reader therefore checks for null before use.
	 */
	private Vector dbFieldNames;
	private Vector dimensionNames;
	private Vector queryFieldNames;
	private Vector parameterNames;
	private Vector formulaNames;
	private Vector constantFormulaNames;
	private Vector globalFormulaNames;
	private JetRptDataSet dataSet;
	/**
	 * All four flags start true, so the first use of a new center always initializes and refreshes
	 * both the raw and cube queries.
	 */
	private boolean needRefresh = true;
	private boolean needInitQuery = true;
	private boolean needRefreshCube = true;
	private boolean needInitCubeQuery = true;
	private IExpression filter  = null;
	private JetUUniverse universe;
	private boolean used = false;//标记是否已经被使用过，默认为false
    private JRecordSecurityContainer recSecContainer;
    private DataSetInfo dataSetInfo;
   	private SpecialFields specialFields;
   	private JRawDataQuery rawDataQuery;		//原始数据用的查询
   	private int generalRawDataId = Integer.MIN_VALUE; //同一规范化原始数据用的查询Id
   	private boolean needRefreshGeneral = true;
   	private JRawDataQuery generalRawDataQuery;	//最简化的原始数据用的查询
   	
   	private HashMap dataSetGroupValues;       // keyed by groupName, and value is GroupValueContainer
   	private boolean newDataSetValues = true; 
   	
   	private HashMap componentGroupValues;
   	private boolean newComponentValues = true;
   	
   	private boolean applyBrowseFilter = false;  // 是否已经使用过 Browser 上的 Filter
   	
   	/**
   	 * Created lazily by refreshCubeModel when a view supplies cube info; it stays null for data
   	 * sets with no cube views and is reset to null by clear().
   	 */
   	private CubeModel cubeModel = null;
   	private JCubeQuery cubeQuery = null;
   	private int cubeQueryId = -1;
   
   	private DataSetListener rawDataListener;
   	private DataSetListener generalRawDataListener;
   	
   	/**
   	 * Snapshot taken by backupDataStatus; while it is null, equalsForRawData always answers false.
   	 */
   	private DataSetStatus backupStatus = null;
   	/**
   	 * Keyed by PartialData through HashMap equality, so two equal PartialData keys share one
   	 * PartialDataSet. Created on the first putPartialData call.
   	 */
   	private HashMap partialDataSets;
   	
   	private DataBlock dataBlock;
   	
   	/** The formula kinds (ReportSetCenter.FORMULA_*) handed to the raw data query since the last refresh. */
   	private java.util.BitSet invalidatedFormulas = new java.util.BitSet();
   	
	/**
	 * Fields are resolved in a set order: data set and universe first, then security, then names,
	 * because refreshRecSecurity and refresh(JetUUniverse) both read dataSet and universe.
	 */
	public DataSetCenter(String dsName, int rawDataId, ReportSetCenter rptSetCenter)
	{
		JRptSetEngine rptSetEngine = rptSetCenter.getRptSetEngine();
		
		this.dataSetName = dsName;
		this.rawDataId = rawDataId;
		dataSet = rptSetEngine.getReportSet().getDataSet(dsName);
		universe = rptSetEngine.getUniverse();
		dataSetInfo = rptSetCenter.getDataSetInfo(dsName);
		// Must follow the dataSet and universe assignments above, since the non-RSD branch passes
		// both to the security container.
		refreshRecSecurity(rptSetEngine.getUserName(), 
						JRptSetEngine.getSecurityData(),
						rptSetEngine.getSecurityContext(), rptSetEngine.isRsd());
		// Loads only the names known from the universe definition; view-specific names arrive
		// later through refresh(ReportViewCenter).
		refresh(universe);
	}
	
	public int getRawDataId()
	{
		return rawDataId;
	}

	public void setRawDataId(int rawDataId)
	{
		this.rawDataId = rawDataId;
	}
	
	public int getCubeQueryId()
	{
		return cubeQueryId;
	}
	
	public void setCubeQueryId(int cubeQueryId)
	{
		this.cubeQueryId = cubeQueryId;
	}
	
	public void setRawDataQuery(JRawDataQuery rawDataQuery)
	{
		this.rawDataQuery = rawDataQuery;
	}
	
	public JRawDataQuery getRawDataQuery()
	{
		return rawDataQuery;
	}

	public void setCubeQuery(JCubeQuery cubeQuery)
	{
		this.cubeQuery = cubeQuery;
	}
	
	public JCubeQuery getCubeQuery()
	{
		return cubeQuery;
	}
	
	public CubeModel getCubeModel()
	{
		return cubeModel;
	}
	
	public boolean needRefresh()
	{
		return needRefresh;
	}
	
	public void setNeedRefresh(boolean needRefresh)
	{
		JRLog.trace(6, "DataSetCenter.setNeedRefresh()..., set: "+needRefresh);
		this.needRefresh = needRefresh;
	}
	
	public boolean needRefreshCube()
	{
		return needRefreshCube;
	}
	
	public void setNeedRefreshCube(boolean needRefreshCube)
	{
		this.needRefreshCube = needRefreshCube;
	}
	
	public boolean needInitCubeQuery()
	{
		return needInitCubeQuery;
	}
	
	public void setNeedInitCubeQuery(boolean needInitCubeQuery)
	{
		this.needInitCubeQuery = needInitCubeQuery;
	}
	
	public int getGeneralRawDataId()
	{
		return generalRawDataId;
	}
	
	public void setGeneralRawDataId(int generalRawDataId)
	{
		this.generalRawDataId = generalRawDataId;
	}
	
	public void setGeneralRawDataQuery(JRawDataQuery generalRawDataQuery)
	{
		this.generalRawDataQuery = generalRawDataQuery;
	}

	public JRawDataQuery getGeneralRawDataQuery()
	{
		return generalRawDataQuery;
	}
	
	public void setNeedRefreshGeneralQuery(boolean needRefreshGeneral)
	{
		this.needRefreshGeneral = needRefreshGeneral;
	}

	public boolean needRefreshGeneralQuery()
	{
		return needRefreshGeneral;
	}
	
	public boolean needInitQuery()
	{
		return needInitQuery;
	}
	
	public void setNeedInitQuery(boolean needInitQuery)
	{
		this.needInitQuery = needInitQuery;
	}
	
	public IExpression getFilter()
	{
		return filter;
	}

	public JetRptDataSet getDataSet()
	{
		return dataSet;
	}
	
	public String getDataSetName()
	{
		return dataSetName;
	}
	
	public JRecordSecurityContainer getSecContainer(){
		return recSecContainer;
	}
	
	public void setRsdResultSet(RSDResultSet rsResultSet)
	{
		dataSetInfo.setRsdResultSet(rsResultSet);
	}
	
	public RSDResultSet getRsdResultSet()
	{
		return dataSetInfo.getRsdResultSet();
	}
	
	public void setBindInfo(String[][] bindInfo)
	{
		dataSetInfo.setBindInfo(bindInfo);
	}
	
	public String[][] getBindInfo()
	{
		return dataSetInfo.getBindInfo();
	}

	public void setSpecialFields(SpecialFields specialFields)
	{
		this.specialFields = specialFields;
	}
	
	public SpecialFields getSpecialFields()
	{
		return specialFields;
	}

	/**
	 * Adds a PartialDataSet only if no equal key is present. A second call with an equal
	 * PartialData keeps the first entry, and the universe passed with that second call is ignored.
	 */
	public void putPartialData(PartialData pd, JetUUniverse unv)
	{
		JRLog.trace(6, "DataSetCenter.putPartialData()..., pd: "+pd+" unv: "+unv);
		JRLog.trace(6, "dataSetName: "+dataSetName);
		if(partialDataSets == null)
		{
			partialDataSets = new HashMap();
		}
		
		if(!partialDataSets.containsKey(pd))
		{
			PartialDataSet pds = new PartialDataSet(pd, unv);
			JRLog.trace(6, "put PartialDataSet: "+pds);
			partialDataSets.put(pd, pds);
		}
		JRLog.trace(6, "End of DataSetCenter.putPartialData().");
	}
	
	/**
	 * Returns null when no partial data set has been registered, or when none matches pd.
	 */
	public PartialDataSet getPartialDataSet(PartialData pd)
	{
		JRLog.trace(6, "DataSetCenter.getPartialDataSet()..., pd: "+pd);
		JRLog.trace(6, "dataSetName: "+dataSetName);
		PartialDataSet result = null;
		if(partialDataSets != null)
		{
			result = (PartialDataSet)partialDataSets.get(pd);
		}
		JRLog.trace(6, "End of DataSetCenter.getPartialDataSet(), return: "+result);
		return result;
	}
	
    /**
     * Fills queryFieldNames or dimensionNames according to the data set's mapping list source and
     * type. Combinations not handled by the switch leave both lists unchanged.
     */
    public void refresh(JetUUniverse universe)
    {
    	JRLog.trace(6, "DataSetCenter.refresh()..., unv: "+universe);
    	
    	switch(dataSet.getMappingListSrc())
    	{
    		case 1:
    		{
    			int mapType = dataSet.getMappingListType();
    			switch(mapType)
    			{
    				case 0:
    				{
    					// The cast assumes that source 1 with type 0 always belongs to a query
    					// data set. The names come from the universe for that data source and
    					// query.
    					JetRptQueryDataSet queryDataSet = (JetRptQueryDataSet)dataSet;
    					queryFieldNames = UniverseTools.getFieldResourceNames(universe, queryDataSet.getDsName(), queryDataSet.getQueryName());
    					
    					JRLog.trace(6, "all field names: "+Tools.toString(queryFieldNames));
    					
    					break;
    				}
    				case 2:
    				{
    					// The list is replaced, not merged, so dimension names from an earlier
    					// refresh are dropped. It ends up empty when the data set has no
    					// additional mapping names.
    					dimensionNames = new Vector();
    					Vector additionMapping = dataSet.getAdditionMappingNames();
    					if(additionMapping != null)
    	    			{
    	    				 if(dimensionNames == null)
    	    				 {
    	    					 dimensionNames = new Vector();
    	    				 }
    	    				 dimensionNames.addAll(additionMapping);
    	    			} 
    					break;
    				}
    			}
    			
    			break;
    		}
    		
    		// Source 4 fills dimensionNames in the same way as source 1 with type 2, regardless of
    		// the mapping list type.
    		case 4:
    		{
    			dimensionNames = new Vector();
    			Vector additionMapping = dataSet.getAdditionMappingNames();
    			if(additionMapping != null)
    			{
    				 if(dimensionNames == null)
    				 {
    					 dimensionNames = new Vector();
    				 }
    				 dimensionNames.addAll(additionMapping);
    			} 
    			
    			break;
    		}
    	}
    	
    	JRLog.trace(6, "End of DataSetCenter.refresh().");
    }
    
    /**
     * Merges into this center every name a view maps for this data set. First come the field kinds
     * listed by the view, then the cube dimensions not already mapped, then bursting key columns.
     * Each name passes through refreshMappingFields, so any new name marks the queries for
     * rebuild.
     */
    public void refresh(ReportViewCenter viewCenter)
    {
    	JRLog.trace(6, "DataSetCenter.refresh()..., viewCenter: "+viewCenter);
    	JRLog.trace(6, "rptName: "+viewCenter.getRptCenter().getRptName()+" viewName: "+viewCenter.getViewName());
    	JRLog.trace(6, "dataSetName: "+dataSetName);
    	
    	long stTime = System.currentTimeMillis();
    	
    	Vector[] vecs = null;
    	int mappingType = dataSet.getMappingListType();
    	
    	// Source 3 with type 0 is handled as type 1. This makes the loop below include field type
    	// 0 as well.
    	if(dataSet.getMappingListSrc() == 3 && mappingType == 0)
    	{
    		mappingType = 1;
    	}    	
    	   	
		int[] fieldTypes;
		// Type 0 omits field type 0 and types 1 to 3 include it. An unknown type yields an empty
		// array, so no view fields are merged for it.
		switch (mappingType) 
		{
		case 0:
			fieldTypes = new int[]{1, 2, 3, 4};
			break;
		case 1:
		case 2:
		case 3:
			fieldTypes = new int[]{0, 1, 2, 3, 4};
			break;
		default:
			fieldTypes = new int[]{};
			break;
		}
    	
    	for(int i = 0; i < fieldTypes.length; i++)
    	{
    		Vector fieldList = viewCenter.getDataSetMappingFields(fieldTypes[i], dataSetName);
    		refreshMappingFields(fieldTypes[i], fieldList);
    	}
    	
    	// Must run before the classification below, because that reads cubeModel, which this call
    	// creates or extends.
    	refreshCubeModel(viewCenter);
    	
    	Vector dbFieldsInView = new Vector();
    	Vector paramsInView = new Vector();
    	Vector formulasInView = new Vector();
    	
    	// Each cube dimension is looked up as a resource of the data set: a parameter goes to the
    	// parameter list, a formula to the pass-1 formula list, and anything else, including a
    	// null lookup, to the db field list.
    	if(cubeModel != null)
    	{
    		RptDimension[] rptDims = cubeModel.getDimensions();
        	
        	int count = rptDims == null ? 0 : rptDims.length;
        	
        	for(int i = 0; i < count; i++)
        	{
        		String mappingName = rptDims[i].getmappingName();
        		// isMappingField checks only db fields, formulas and parameters. A dimension
        		// already present there is not sorted a second time.
        		if(!this.isMappingField(mappingName))
        		{
        			JetUResourceEntity re = ObjectLogicFactory.getDataSetLogic().getResourceByName(dataSet, mappingName);
        			if(re instanceof JetUParameter)
        			{
        				paramsInView.add(mappingName);
        			}
        			else if(re instanceof JetUFormula)
        			{
        				formulasInView.add(mappingName);
        			}
        			else
        			{
        				dbFieldsInView.add(mappingName);
        			}
        		}
        	}
    	}
    	
    	ReportLogic rptLogic = ObjectLogicFactory.getReportLogic();
    	// For bursting reports that include this data set, each recipient key column is added so
    	// that the raw data query returns it. Key columns not found in the universe are skipped.
    	if(rptLogic.isBurstingReport(viewCenter.getOriReportView()))
    	{
    		JetUUniverse unv = viewCenter.getReportViewEngine().getRptSetEngine().getUniverse();
    		BurstingSchema burstingSchema = rptLogic.getBurstingSchema(viewCenter.getOriReportView());
    		if(Tools.contains(burstingSchema.getBurstingDataSetNames(), dataSetName))
    		{
    			RecipientMappingIdentifier[] rmis = burstingSchema.getBurstingRecipientSchema().getRecipientMappingIdentifiers();
    			if(rmis != null)
    			{
    				for(int i = 0; i < rmis.length; i++)
    				{
    					JetUResourceEntity re = null;
    					String bkname = rmis[i].getBurstingKeyColumn();
    					re = unv.getResourceByName(dataSet.getDataSourceName(), bkname);
    					if(re != null)
    					{
    						Vector toUse;
    						if(re instanceof JetUParameter)
    	        			{
    	        				toUse = paramsInView;
    	        			}
    	        			else if(re instanceof JetUFormula)
    	        			{
    	        				toUse = formulasInView;
    	        			}
    	        			else
    	        			{
    	        				toUse = dbFieldsInView;
    	        			}
    						// Stored in upper case, and only once per list. For example, a key
    						// column "custId" that is a db field adds "CUSTID" to dbFieldsInView.
    						String bkNameToUpper = bkname.toUpperCase();
    						if(!toUse.contains(bkNameToUpper))
    							toUse.addElement(bkNameToUpper);
    					}
    				}
    			}
    		}
    	}
    	
    	// A DBFIELD call may be ignored when the mapping type is 0 and the source is not 3 (see
    	// refreshMappingFields); the parameter and formula calls are always applied.
    	refreshMappingFields(ReportSetCenter.PARAMETER, paramsInView);
    	refreshMappingFields(ReportSetCenter.FORMULA_PASS1, formulasInView);
    	refreshMappingFields(ReportSetCenter.DBFIELD, dbFieldsInView);
    
    	JRLog.trace(6, "End of DataSetCenter.refresh().");
    }
    
    /**
     * Only the db field, pass-1 formula and parameter lists are searched. The match is
     * case-sensitive, as Vector.contains uses equals.
     */
    private boolean isMappingField(String name)
    {
    	if(dbFieldNames != null && dbFieldNames.contains(name))
    		return true;
    	if(formulaNames != null && formulaNames.contains(name))
    		return true;
    	if(parameterNames != null && parameterNames.contains(name))
    		return true;
    	
    	return false;
    }
    
    /**
     * Adds each measure and dimension the view describes to the cube model. If any add reports a
     * change, the cube query is flagged for re-init and refresh. Returns without creating a model
     * when the view has no cube info for this data set.
     */
    public void refreshCubeModel(ReportViewCenter viewCenter)
    {
    	List cqiList = viewCenter.getDataSetCubeViewInfo(dataSetName);
    	
    	if(cqiList == null || cqiList.isEmpty())
    	{
    		return;
    	}
    	else
    	{
    		if(cubeModel == null)
    		{
    			cubeModel = new CubeModel();
    		}
    	}
    	
    	boolean needReInit = false;
    	
    	for(int i = 0; i < cqiList.size(); i++)
    	{
    		boolean added = false;
    		// Entries that are not MDimensionDesc are cast to DimensionDesc, so the list may hold
    		// only these two kinds.
    		Object obj = cqiList.get(i);
    		if(obj instanceof MDimensionDesc)
    		{
    			MDimensionDesc rptInfo = (MDimensionDesc)obj;
    			added = cubeModel.addMeasure(rptInfo.getMdimensionName(), rptInfo.getBasedFieldName(), rptInfo.getFunctionType());
    		}
    		else
    		{
    			DimensionDesc rptInfo = (DimensionDesc)obj;
    			added = cubeModel.addDimension(rptInfo.getDimensionName(), rptInfo.getBasedFieldName());
    		}
    		
    		// Once set, needReInit stays true. It ends true if any single add returned true, and
    		// false only if every add returned false.
    		if(!needReInit && !added)
    			needReInit = false;
    		else 
    			needReInit = true;
    	}
    	
    	if(needReInit)
    	{    		
    		this.setNeedInitCubeQuery(true);
    		this.setNeedRefreshCube(true);
    	}
    }
    
    /**
     * Appends the names not already present to the list for the given kind and creates the list on
     * first use. Null names are a no-op. Unknown kinds are logged and ignored. Only a real
     * addition raises needInitQuery and needRefresh. For example, merging [A, B] into [A] adds B
     * and sets both flags, while merging [A] again changes nothing.
     */
    public void refreshMappingFields(int type, Vector names)
    {
    	JRLog.trace(6, "DataSetCenter.refreshMappingFields()..., type = "+type);
    	
    	if(names == null)
    		return;
    	
    	Vector fields = null;
    	switch(type)
    	{
    		case ReportSetCenter.DBFIELD:
    		{
    			// With mapping type 0 and a source other than 3, all fields are already taken from
    			// the query, so explicit db field names are not tracked.
    			if(dataSet.getMappingListType() != 0
    					|| dataSet.getMappingListSrc() == 3)
    				fields = this.dbFieldNames;
    			else
    			{
    				JRLog.trace(6, "not refresh db field because the type is all.");
    				return;
    			}
    			break;
    		}
			case ReportSetCenter.FORMULA_PASS1:
			{
				fields = this.formulaNames;
				break;
			}
			case ReportSetCenter.PARAMETER:
			{
				fields = this.parameterNames;
				break;
			}
			case ReportSetCenter.FORMULA_CONSTANT:
			{
				fields = this.constantFormulaNames;
				break;
			}
			case ReportSetCenter.FORMULA_GLOBAL:
			{
				fields = this.globalFormulaNames;
				break;
			}
    		default:
    			JRLog.error(3, "Invalid type: "+type);
    			return;
    	}
    	
    	// The second switch stores the new Vector back into the matching field, so later calls
    	// find it; assigning fields alone would lose it.
    	if(fields == null)
    	{
    		switch(type)
    		{
    			case ReportSetCenter.DBFIELD:
    				dbFieldNames = fields = new Vector();
    				break;
    			case ReportSetCenter.FORMULA_PASS1:
    				formulaNames = fields = new Vector();
    				break;
    			case ReportSetCenter.PARAMETER:
    				parameterNames = fields = new Vector();
    				break;
    			case ReportSetCenter.FORMULA_CONSTANT:
    				constantFormulaNames = fields = new Vector();
    				break;
    			case ReportSetCenter.FORMULA_GLOBAL:
    				globalFormulaNames = fields = new Vector();
    				break;
    		}
    	}
    	
    	for(int i = 0; i < names.size(); i++)
    	{
    		String name = (String) names.elementAt(i);
    		if(!fields.contains(name))
    		{
				// Set only when a name is really new, so a repeated refresh with the same names
				// leaves the built queries valid.
				needInitQuery = true;
				this.setNeedRefresh(true);
    			fields.addElement(name);
    		}
    	}
    }
	
	/**
	 * Returns the union of the mapped names in list order, with duplicates dropped. Global formula
	 * names are not included. When the source is 1 but the type is not 0 to 2, no list is chosen
	 * and the result is an empty array.
	 */
	public String[] getAllMappingName()
	{	
		Vector names = new Vector();
		Vector fieldNames[] = null;
    	int mappingType;
    	    	
    	mappingType = dataSet.getMappingListType();
    	// For source 1 and type 0, query field names stand in for db field names, and type 2 adds
    	// dimension names after the db fields.
    	if(dataSet.getMappingListSrc() == 1)
    	{
    		switch(mappingType)
    		{
	    		case 0:
	    			fieldNames = new Vector[] {queryFieldNames, parameterNames, formulaNames, constantFormulaNames};
	    			break;
	    		case 1: 
	    			fieldNames = new Vector[] {dbFieldNames, parameterNames, formulaNames, constantFormulaNames};
	    			break;
	    		case 2:
	    			fieldNames = new Vector[] {dbFieldNames, dimensionNames, parameterNames, formulaNames, constantFormulaNames};
	    			break;
    		}
    	}
    	else
    	{
    		fieldNames = new Vector[] {dbFieldNames, parameterNames, formulaNames, constantFormulaNames};
    	}
		
		if(fieldNames != null)
		{
			for(int i = 0; i < fieldNames.length; i++)
			{
				if(fieldNames[i] != null)
				{
					for(int j = 0; j < fieldNames[i].size(); j++)
					{
						Object value = fieldNames[i].elementAt(j);
						if(!names.contains(value))
							names.addElement(value);
					}
				}				
			}
		}
		
		// Vector.toArray with a String array yields the typed array, so the cast holds because
		// only String names are stored.
		return (String[])names.toArray(new String[0]);
	}
	
	public String[] getDbFieldFormulaMappingNames()
	{
		return getDbFieldFormulaMappingNames(true);
	}
	
	/**
	 * Returns the names of one field kind. Duplicates across lists are kept, since addAll does not
	 * check. The result is null for an unknown kind, or for DBFIELD with source 1 and a type other
	 * than 0 to 2; a kind whose list is still null gives an empty array.
	 */
	public String[] getMappingNames(int fieldType)
    {
		Vector names = new Vector();
		Vector fieldNames[] = null;
    	int mappingType;
        	
		switch (fieldType) 
		{
		// For DBFIELD, the source and mapping type decide whether query field names, db field
		// names, or db field plus dimension names are returned.
		case ReportSetCenter.DBFIELD: // Dimension + Database field 
			mappingType = dataSet.getMappingListType();
    		if(dataSet.getMappingListSrc() == 1)
        	{
        		switch(mappingType)
        		{
	        		case 0:
	        			fieldNames = new Vector[] {queryFieldNames};
	        			break;
	        		case 1: 
	        			fieldNames = new Vector[] {dbFieldNames};
	        			break;
	        		case 2:
	        			fieldNames = new Vector[] {dbFieldNames, dimensionNames};
	        			break;
	        		default:
	        			return null;
        		}
        	}
        	else
        	{
        		fieldNames = new Vector[] {dbFieldNames};
        	}
			break;
		case ReportSetCenter.FORMULA_PASS1:
			fieldNames = new Vector[] {formulaNames};
			break;
		case ReportSetCenter.PARAMETER:
			fieldNames = new Vector[] {parameterNames};
			break;
		case ReportSetCenter.FORMULA_CONSTANT:
			fieldNames = new Vector[] {constantFormulaNames};
			break;
		case ReportSetCenter.FORMULA_GLOBAL:
			fieldNames = new Vector[] {globalFormulaNames};
			break;
		default:
			return null;
		}
		
		if(fieldNames != null)
		{
			for(int i = 0; i < fieldNames.length; i++)
			{
				if(fieldNames[i] != null)
					names.addAll(fieldNames[i]);
			}
		}
		
		return (String[])names.toArray(new String[0]);
	}
	
	/**
	 * Resolves the constant formula names through createFormulas; null when there are none.
	 */
	public JetRptFormula[] getConstantFormulas(JetUUniverse unv)
	{	
		return createFormulas(constantFormulaNames, unv);
	}
	
	private JetRptFormula[] createGlobalFormulas(JetUUniverse unv)
	{
		return createFormulas(globalFormulaNames, unv);
	}
	
	/**
	 * Builds one JetRptFormula per name, in name order, by matching it case-insensitively against
	 * the formulas the universe defines for this data source. A name with no match leaves a null
	 * slot, so the array length always equals the name count. Returns null for a null or empty
	 * list.
	 */
	private JetRptFormula[] createFormulas(Vector formulaNames, JetUUniverse unv)
	{
		if(formulaNames == null || formulaNames.isEmpty())
		{
			return null;
		}
		
		Vector formulaResources = unv.getFormulasInDatabase(dataSet.getDataSourceName());
		
		JetRptFormula[] formulas = new JetRptFormula[formulaNames.size()];
		for(int i = 0; i < formulaNames.size(); i++)
		{
			String name = (String)formulaNames.elementAt(i);
			for(int j = 0; j < formulaResources.size(); j++)
			{
				JetUFormula formula = (JetUFormula)formulaResources.elementAt(j);
				// The stored name is compared with the resource's upper-case name, ignoring case,
				// so "Total" and "TOTAL" resolve to the same formula.
				if(name.equalsIgnoreCase(formula.getResourceNameInUpperCase()))
				{
					formulas[i] = formula.createJetRptFormula();
					break;
				}
			}
		}
		
		return formulas;
	}
	
	/**
	 * Concatenates the constant formulas, then the global formulas. For example, 2 constant and 1
	 * global give an array of length 3 with the global one at index 2. Returns null when both are
	 * absent.
	 */
	public JetRptFormula[] getConstantGlobalFormulas(JetUUniverse universe)
	{
		JetRptFormula[] constantFmls = getConstantFormulas(universe);
		JetRptFormula[] globalFmls = createGlobalFormulas(universe);
		int constantFmlsLen = constantFmls == null ? 0 : constantFmls.length;
		int globalFmlsLen = globalFmls == null ? 0 : globalFmls.length;
		int len = constantFmlsLen + globalFmlsLen;
		if(len == 0)
		{
			return null;
		}
		
		JetRptFormula[] formulas = new JetRptFormula[len];
		int idx = 0;
		for(int i = 0; i < constantFmlsLen; i++)
		{
			formulas[idx++] = constantFmls[i];
		}
		for(int i = 0; i < globalFmlsLen; i++)
		{
			formulas[idx++] = globalFmls[i];
		}
		return formulas;
	}
	
	/**
	 * Get or set the flag that marks whether this center has been used.
	 */
	public boolean hasUsed(){
		JRLog.trace(6, "DataSetCenter.hasUsed()..., dataSetCenter: "+this+" hasUsed: "+used);
		return this.used;
	}
	
	public void setHasUsed(boolean used){
		this.used = used;
	}
	
	/**
	 * True when any mapped list for the current source and type holds at least one name, global
	 * formulas included. False when the source is 1 with a type other than 0 to 2, since no list
	 * is selected.
	 */
	public boolean hasData(){
		Vector fieldNames[] = null;
    	int mappingType;
    	
    	mappingType = dataSet.getMappingListType();
    	if(dataSet.getMappingListSrc() == 1)
    	{
    		switch(mappingType)
    		{
	    		case 0:
	    			fieldNames = new Vector[] {queryFieldNames, parameterNames, formulaNames, constantFormulaNames,globalFormulaNames};
	    			break;
	    		case 1: 
	    			fieldNames = new Vector[] {dbFieldNames, parameterNames, formulaNames, constantFormulaNames,globalFormulaNames};
	    			break;
	    		case 2:
	    			fieldNames = new Vector[] {dbFieldNames, dimensionNames, parameterNames, formulaNames, constantFormulaNames,globalFormulaNames};
	    			break;
    		}
    	}
    	else
    	{
    		fieldNames = new Vector[] {dbFieldNames, parameterNames, formulaNames, constantFormulaNames,globalFormulaNames};
    	}
		
		for(int i = 0; fieldNames != null && i < fieldNames.length; i++)
		{
			if(fieldNames[i] != null && fieldNames[i].size() > 0)
			{
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Derived from getDbFieldPass1FormulaNames, so it follows the same source and type rules.
	 */
	public boolean hasDbFieldOrPass1Formula()
	{
		String[] names = getDbFieldPass1FormulaNames();
		
		return names != null && names.length > 0;
	}
	
	/**
	 * Collects db-side names (query fields, db fields or dimensions, depending on source and type)
	 * followed by pass-1 formula names. Duplicates are not removed, unlike in getAllMappingName.
	 */
	public String[] getDbFieldPass1FormulaNames() 
	{
		JRLog.trace(6, "DataSetCenter.getDbFieldPass1FormulaNames()...");
		
		Vector fieldNames[] = null;
    	int mappingType;
    	
    	mappingType = dataSet.getMappingListType();
    	if(dataSet.getMappingListSrc() == 1)
    	{
    		JRLog.trace(6, "data set mapping list src: data_query.");
    		switch(mappingType)
    		{
	    		case 0:
	    			JRLog.trace(6, "data set mapping list type: 0");
	    			fieldNames = new Vector[] {queryFieldNames, formulaNames};
	    			break;
	    		case 1: 
	    			JRLog.trace(6, "data set mapping list type: 1");
	    			fieldNames = new Vector[] {dbFieldNames, formulaNames};
	    			break;
	    		case 2:
	    			JRLog.trace(6, "data set mapping list type: 2");
	    			fieldNames = new Vector[] {dbFieldNames, dimensionNames, formulaNames};
	    			break;
    		}
    	}
    	else
    	{
    		JRLog.trace(6, "data set mapping list src: others.");
    		fieldNames = new Vector[] {dbFieldNames, formulaNames};
    	}
    	
		Vector result = new Vector();
		if(fieldNames != null)
		{
			for(int i = 0; i < fieldNames.length; i++)
			{
				if(fieldNames[i] != null)
					result.addAll(fieldNames[i]);
			}
		}
		
		JRLog.trace(6, "End of DataSetCenter.getDbFieldPass1FormulaNames(), return: "+result);
		return (String[])result.toArray(new String[result.size()]);
	}
	
	public boolean hasConstantFormula()
	{
		return (constantFormulaNames != null) && (!constantFormulaNames.isEmpty());
	}
	
	private boolean hasGlobalFormula()
	{
		return (globalFormulaNames != null) && (!globalFormulaNames.isEmpty());
	}
	
	/**
	 * True if either the constant or the global formula list is non-empty.
	 */
	public boolean hasConstantGlobalFormula()
	{
		return hasConstantFormula() || hasGlobalFormula();
	}
	
	/**
	 * Constant formula names come first, then global ones. Returns null rather than an empty array
	 * when both are absent or empty.
	 */
	public String[] getConstantGlobalFormulaNames()
	{
		JRLog.trace(6, "DataSetCenter.getConstantGlobalFormulaNames()...");
		String[] fmlls1 = constantFormulaNames == null ? new String[0] : 
							(String[])constantFormulaNames.toArray(new String[constantFormulaNames.size()]);
		String[] fmlls2 = globalFormulaNames == null ? new String[0] : 
							(String[])globalFormulaNames.toArray(new String[globalFormulaNames.size()]);
		
		int len1 = fmlls1.length;
		int len2 = fmlls2.length;
		int len = len1 + len2;
		if(len == 0)
		{
			return null;
		}
		
		String[] names = new String[len];
		int idx = 0;
		for(int i = 0; i < len1; i++)
		{
			names[idx++] = fmlls1[i];
		}
		for(int i = 0; i < len2; i++)
		{
			names[idx++] = fmlls2[i];
		}
		JRLog.trace(6, "End of DataSetCenter.getConstantGlobalFormulaNames(), return: "+Tools.toString(names));
		return names;
	}
	
	/**
	 * Always replaces any container already under groupName, which discards its cached values and
	 * group tree. The previous query is not closed here.
	 */
	public void setDataSetGroupQuery(String groupName, JGroupQuery query)
	{
		if(dataSetGroupValues == null)
		{
			dataSetGroupValues = new HashMap();
		}
		GroupValueContainer container = new GroupValueContainer(query);
		dataSetGroupValues.put(groupName, container);
	}
	
	public List getDataSetValues(String groupName)
	{
		if(dataSetGroupValues == null) return null;
		GroupValueContainer container = (GroupValueContainer)dataSetGroupValues.get(groupName);
		return container == null ? null : container.getValues();
	}
	
	/**
	 * Requires an earlier setDataSetGroupQuery for groupName, since the container is looked up and
	 * used without a null check; setDataSetValueTree has the same requirement.
	 */
	public void setDataSetValues(String groupName, List values)
	{
		GroupValueContainer container = (GroupValueContainer)dataSetGroupValues.get(groupName);
		container.setValues(values);
	}
	
	public Group getDataSetValueTree(String groupName)
	{
		if(dataSetGroupValues == null) return null;
		GroupValueContainer container = (GroupValueContainer)dataSetGroupValues.get(groupName);
		return container == null ? null : container.getGroup();
	}
	
	public void setDataSetValueTree(String groupName, Group group)
	{
		GroupValueContainer container = (GroupValueContainer)dataSetGroupValues.get(groupName);
		container.setGroup(group);
	}
	
	/**
	 * Same contract as the data-set group methods, but kept in a separate map, so equal group
	 * names used by components do not collide with the data set's own group values.
	 */
	public void setComponentGroupQuery(String groupName, JGroupQuery query)
	{
		if(componentGroupValues == null)
		{
			componentGroupValues = new HashMap();
		}
		GroupValueContainer container = new GroupValueContainer(query);
		componentGroupValues.put(groupName, container);
	}
	
	public List getComponentValues(String groupName)
	{
		if(componentGroupValues == null) return null;
		GroupValueContainer container = (GroupValueContainer)componentGroupValues.get(groupName);
		return container == null ? null : container.getValues();
	}
	
	/**
	 * Requires an earlier setComponentGroupQuery for groupName; setComponentValueTree below has
	 * the same requirement.
	 */
	public void setComponentValues(String groupName, List values)
	{
		GroupValueContainer container = (GroupValueContainer)componentGroupValues.get(groupName);
		container.setValues(values);
	}
	
	public Group getComponentValueTree(String groupName)
	{
		if(componentGroupValues == null) return null;
		GroupValueContainer container = (GroupValueContainer)componentGroupValues.get(groupName);
		return container == null ? null : container.getGroup();
	}
	
	public void setComponentValueTree(String groupName, Group group)
	{
		GroupValueContainer container = (GroupValueContainer)componentGroupValues.get(groupName);
		container.setGroup(group);
	}
	
	/**
	 * Pairs a group query with the values list and the group tree read from it. The query is fixed
	 * at construction, while values and group start null until set.
	 */
	class GroupValueContainer
	{
		GroupValueContainer(JGroupQuery query)
		{
			this.query = query;
		}
		
		void setGroup(Group group)
		{
			this.group = group;
		}
		
		Group getGroup()
		{
			return group;
		}
		
		void setValues(List values)
		{
			this.values = values;
		}
		
		List getValues()
		{
			return values;
		}
		
		JGroupQuery getQuery()
		{
			return query;
		}
		
		private JGroupQuery query = null;
		private Group group = null;
		private List values = null;
	}
	
	public boolean isNewDataSetValues() 
	{
		return newDataSetValues;
	}

	public void setNewDataSetValues(boolean newDataSetValues) 
	{
		this.newDataSetValues = newDataSetValues;
	}

	public boolean isNewComponentValues() {
		return newComponentValues;
	}

	public void setNewComponentValues(boolean newComponentValues) {
		this.newComponentValues = newComponentValues;
	}
	
	/**
	 * Releases every query this center owns: group-value queries, the cube query, the raw query
	 * and the generalized raw query. It then sets all refresh and init flags so the next use
	 * rebuilds them. Mapped names are kept, so the same queries can be rebuilt.
	 */
	public void closeRawData()
	{
		JRLog.trace(6, "DataSetCenter.closeRawData()...");
		
		newDataSetValues = true;
		newComponentValues = true;
		
		// Group value caches are closed before the raw queries. Setting newDataSetValues and
		// newComponentValues first makes readers know the caches are stale.
		clearAllColumnValues();
		closeCubeData();
		
		if(rawDataQuery != null)
		{
			// getQueryId may throw DSException; it is swallowed here so that the trace never
			// prevents the close below.
			try {
				JRLog.trace(6, "close raw data query, id: "+rawDataQuery.getQueryId());
			} catch (DSException e)
			{}
			closeQuery(rawDataQuery);
			rawDataQuery = null;
		}
		
		if(generalRawDataQuery != null)
		{
			try {
				JRLog.trace(6, "close generate raw data query, id: "+generalRawDataQuery.getQueryId());
			} catch (DSException e)
			{}
			closeQuery(generalRawDataQuery);
			generalRawDataQuery = null;
		}
		
		// Set after closing, so a center whose queries were just released always reports that it
		// needs initialization.
		needInitQuery = true;
		this.setNeedRefresh(true);
		needRefreshGeneral = true;
		
		JRLog.trace(6, "End of DataSetCenter.closeRawData().");
	}
	
	/**
	 * Closes the cube query if open, then flags it for re-init and refresh. The cube model itself
	 * is kept.
	 */
	public void closeCubeData()
	{
		JRLog.trace(6, "DataSetCenter.closeCubeData()...");
		
		if(cubeQuery != null)
		{
			try {
				JRLog.trace(6, "close cube query, id: "+cubeQuery.getQueryId());
			} catch (DSException e1)
			{}
			closeQuery(cubeQuery);
			cubeQuery = null;
		}
		
		this.setNeedInitCubeQuery(true);
		this.setNeedRefreshCube(true);
		JRLog.trace(6, "End of DataSetCenter.closeCubeData().");
	}
	
	/**
	 * A DSException from close is logged rather than thrown, so one failed close does not stop the
	 * remaining cleanup.
	 */
	private void closeQuery(JQuery query)
	{
		try 
		{
			query.close();
		} 
		catch (DSException e) 
		{
			JRLog.error(3, e);
		}
	}
	
	/**
	 * Closes the query behind every cached group container in both maps, logging failures and
	 * continuing, then empties the maps. Null or empty maps are skipped.
	 */
	public void clearAllColumnValues()
	{
		HashMap[] maps = {dataSetGroupValues, componentGroupValues};
		
		for(int m = 0; m < maps.length; m++)
		{
			HashMap oneMap = maps[m];
			if(oneMap == null || oneMap.isEmpty()) continue;
			for(Iterator iter = oneMap.values().iterator(); iter.hasNext();)
			{
				GroupValueContainer container = (GroupValueContainer)iter.next();
				try {
					container.getQuery().close();
				} catch (DSException e) {
					JRLog.error(3, e);
				}
			}
			oneMap.clear();
		}
	}
	
	/**
	 * Drops most mapped name lists along with the data set, universe, security and info
	 * references, then closes all queries. After this the center cannot be refreshed again, since
	 * refresh reads dataSet.
	 */
	public void clearMem()
	{
		if(dbFieldNames != null)
		{
			dbFieldNames.clear();
			dbFieldNames = null;
		}
		
		if(dimensionNames != null)
		{
			dimensionNames.clear();
			dimensionNames = null;
		}
		
		if(queryFieldNames != null)
		{
			queryFieldNames.clear();
			queryFieldNames = null;
		}
		
		if(parameterNames != null)
		{
			parameterNames.clear();
			parameterNames = null;
		}
		
	    if(formulaNames != null)
	    {	
	    	formulaNames.clear();
	    	formulaNames = null;
		}
	    
	    if(constantFormulaNames != null)
	    {
	    	constantFormulaNames.clear();
	    	constantFormulaNames = null;
	    }
	    
	    dataSet = null;
	    universe = null;
	    
	    if(filter != null)
	    	filter = null;
	    
	    recSecContainer = null;
	    dataSetInfo = null;
	    // closeRawData uses neither dataSet nor universe, so it can run after they are cleared.
	    closeRawData();
	    rawDataQuery = null;
	    generalRawDataQuery = null;
	}

	public boolean isApplyBrowseFilter() 
	{
		return applyBrowseFilter;
	}

	public void setApplyBrowseFilter(boolean applyBrowseFilter) 
	{
		this.applyBrowseFilter = applyBrowseFilter;
	}
	
	public void setRawDataListener(DataSetListener listener)
	{
		rawDataListener = listener;
	}
	
	public DataSetListener getRawDataListener()
	{
		return rawDataListener;
	}
	
	public void setGeneralRawDataListener(DataSetListener listener)
	{
		generalRawDataListener = listener;
	}
	
	public DataSetListener getGeneralRawDataListener()
	{
		return generalRawDataListener;
	}
	
	/**
	 * An RSD engine gets a container built with true. Otherwise the container is built from the
	 * universe, data set, user and security data, and a ParseException falls back to a
	 * default-constructed container after logging.
	 */
	public void refreshRecSecurity(String userName, SecurityData sd, SecurityContext sct, boolean isRsd)
	{
		JRLog.trace(6, "DataSetCenter.refreshRecSecurity()..., userName: "+userName+" secData: "+sd+" secCxt: "+sct+" isRsd: "+isRsd);
		
		if(isRsd)
		{
			recSecContainer = new JRecordSecurityContainer(true);
		}
		else
			try
			{
				recSecContainer = new JRecordSecurityContainer(universe, dataSet, userName, sd, sct);
			} catch (ParseException e)
			{
				JRLog.error(3, e);
				recSecContainer = new JRecordSecurityContainer();
			}
		
		JRLog.trace(6, "End of DataSetCenter.refreshRecSecurity().");
	}
	
	/**
	 * Resets the invalidated formula kinds and every mapped name list, including global formulas,
	 * and drops the cube model. Unlike closeRawData, it does not close queries or touch the
	 * refresh flags.
	 */
	public void clear()
	{
		invalidatedFormulas.clear();
		if(dbFieldNames != null)
		{
			dbFieldNames.clear();
			dbFieldNames = null;
		}
		
		if(dimensionNames != null)
		{
			dimensionNames.clear();
			dimensionNames = null;
		}
		
		if(queryFieldNames != null)
		{
			queryFieldNames.clear();
			queryFieldNames = null;
		}
		
		if(parameterNames != null)
		{
			parameterNames.clear();
			parameterNames = null;
		}
		
	    if(formulaNames != null)
	    {	
	    	formulaNames.clear();
	    	formulaNames = null;
		}
	    
	    if(constantFormulaNames != null)
	    {
	    	constantFormulaNames.clear();
	    	constantFormulaNames = null;
	    }
	    
	    if(globalFormulaNames != null)
	    {
	    	globalFormulaNames.clear();
	    	globalFormulaNames = null;
	    }
	    cubeModel = null;
	}

	/**
	 * Snapshots the raw-data inputs of the center that rptSetCenter holds under this name, for a
	 * later equalsForRawData call.
	 */
	public void backupDataStatus(ReportSetCenter rptSetCenter)
	{
		backupStatus = new DataSetStatus(rptSetCenter, dataSetName);
	}

	public boolean hasBackupedDataStatus()
	{
		return backupStatus != null;
	}

	/**
	 * True only when a snapshot exists and every recorded input still matches the center
	 * rptSetCenter now holds under this name.
	 */
	public boolean equalsForRawData(ReportSetCenter rptSetCenter)
	{
		return backupStatus == null ? false : backupStatus.matches(rptSetCenter, dataSetName);
	}

	/**
	 * Immutable record of the inputs that decide the raw data result: mapped names per kind, row
	 * and page limits, data source, query, catalog, filter text, data driver and the record
	 * security flag.
	 */
	private class DataSetStatus
	{
		/**
		 * Each value is passed to getMappingNames. mappingNames and the arrays in matches are
		 * indexed in the same order, so their rows line up.
		 */
		private int[] mappingTypes = 
		{
			0,
			1,
			2,
			3,
			4,
		};
		private String[][] mappingNames;
		
		private CubeModel cubeModel = null;
		
		private int maxRecords = -1;
		private int maxPageNumber = -1;
		private int recordsPerPage = -1;
		
		private String dataSourceName = null;
		private String queryName = null;
		private String catalogName = null;
		private String filterText = "";
		private String dataDriver = null;
		
		private JRecordSecurityContainer secContainer = null;
		private boolean hasRecSecurity = false;
		
		DataSetStatus(ReportSetCenter rptSetCenter, String dataSetName)
		{
			JRLog.trace(6, "DataSetStatus()..."+
					" rptSetCenter: "+rptSetCenter+
					" dataSetName: "+dataSetName);
			
			// The center is looked up by name and not taken from the outer instance, so the
			// snapshot describes whatever center rptSetCenter currently holds.
			DataSetCenter dataSetCenter = rptSetCenter.getDataSetCenter(dataSetName);
			
			mappingNames = new String[mappingTypes.length][];
			for(int i = 0; i < mappingNames.length; i++)
			{
				mappingNames[i] = dataSetCenter.getMappingNames(mappingTypes[i]);
				// Sorting makes the later comparison independent of the order in which names were
				// merged.
				Arrays.sort(mappingNames[i]);
			}
			
			cubeModel = dataSetCenter.getCubeModel();
			
			JetRptDataSet dataSet = dataSetCenter.getDataSet();
			maxRecords = dataSet.maxRecords.get();
			maxPageNumber = dataSet.maxPageNumber.get();
			recordsPerPage = dataSet.recordsPerPage.get();
			dataSourceName = dataSet.getDataSourceName();
			queryName = dataSet.getQueryName();
			catalogName = dataSet.getCatalogName();
			try {
				IExpression expression = dataSet.getIExpression();
				// A data set with no filter expression is recorded as "". If toExpString fails,
				// the error is logged and filterText stays "".
				filterText = expression == null ? "" : expression.toExpString();
			} catch (ConditionException e) {
				JRLog.error(2, e);
			}
			
			dataDriver = rptSetCenter.getDataDriver(dataSetName);
			
			secContainer = dataSetCenter.getSecContainer();
			hasRecSecurity = dataSet.hasRecSec();
			JRLog.trace(6, "End of DataSetStatus().");
		}

		/**
		 * Compares the current state against the snapshot and returns false at the first
		 * difference, logging which input changed. The order is names, limits, source, query,
		 * catalog, filter, driver, then record security.
		 */
		boolean matches(ReportSetCenter rptSetCenter, String dataSetName)
		{
			JRLog.trace(6, "DataSetCenter.equalsForRawData()..."+
					" rptSetCenter: "+rptSetCenter+
					" dataSetName: "+dataSetName);
			
			DataSetCenter dataSetCenter = rptSetCenter.getDataSetCenter(dataSetName);
			
			String[][] names = new String[mappingTypes.length][];
			for(int i = 0; i < names.length; i++)
			{
				names[i] = dataSetCenter.getMappingNames(mappingTypes[i]);
				// The current names are sorted in the same way as at snapshot time, so [B, A] now
				// matches a recorded [A, B].
				Arrays.sort(names[i]);
				
				if(!sameNames(names[i], mappingNames[i]))
				{
					JRLog.trace(6, "End of DataSetCenter.equalsForRawData(), names don't equals, return false!");
					return false;
				}
			}
			
			JetRptDataSet dataSet = dataSetCenter.getDataSet();
			
			if(maxRecords != dataSet.maxRecords.get())
			{
				JRLog.trace(6, "End of DataSetCenter.equalsForRawData(), maxRecords don't equals, return false!");
				return false;
			}
			
			if(maxPageNumber != dataSet.maxPageNumber.get())
			{
				JRLog.trace(6, "End of DataSetCenter.equalsForRawData(), maxPageNumber don't equals, return false!");
				return false;
			}
			
			if(recordsPerPage != dataSet.recordsPerPage.get())
			{
				JRLog.trace(6, "End of DataSetCenter.equalsForRawData(), recordsPerPage don't equals, return false!");
				return false;
			}
			
			if(!dataSourceName.equals(dataSet.getDataSourceName()))
			{
				JRLog.trace(6, "End of DataSetCenter.equalsForRawData(), dataSourceName don't equals, return false!");
				return false;
			}
			
			if(!queryName.equals(dataSet.getQueryName()))
			{
				JRLog.trace(6, "End of DataSetCenter.equalsForRawData(), queryName don't equals, return false!");
				return false;
			}
			
			if(!catalogName.equals(dataSet.getCatalogName()))
			{
				JRLog.trace(6, "End of DataSetCenter.equalsForRawData(), catalogName don't equals, return false!");
				return false;
			}
			
			try {
				String newFilterText = dataSet.getIExpression() == null ? "" : dataSet.getIExpression().toExpString();
				if(!filterText.equals(newFilterText))
				{
					JRLog.trace(6, "End of DataSetCenter.equalsForRawData(), filter don't equals, return false!");
					return false;
				}
			} catch (ConditionException e) {
				JRLog.error(2, e);
				JRLog.trace(6, "End of DataSetCenter.equalsForRawData(), throw exception, return false!");
				return false;
			}
			
			// Compared through sameString because a data driver may be null on either side.
			String newDataDriver = rptSetCenter.getDataDriver(dataSetName);
			if(!sameString(dataDriver, newDataDriver))
			{
				JRLog.trace(6, "End of DataSetCenter.equalsForRawData(), dataDriver don't equals, return false!");
				return false;
			}
			
			// Returns false whenever the snapshot had record security, and also when the flag has
			// changed. A match therefore requires record security to be off both then and now.
			if(hasRecSecurity || hasRecSecurity != dataSet.hasRecSec())
			{
				JRLog.trace(6, "End of DataSetCenter.equalsForRawData(), hasRecordSecurity don't equals, return false!");
				return false;
			}
			
			JRLog.trace(6, "End of DataSetCenter.equalsForRawData(), return true!");
			return true;
		}

		/**
		 * Two nulls count as equal and one null as unequal; otherwise String.equals decides.
		 */
		private boolean sameString(String str1, String str2)
		{
			if(str1 != null && str2 == null || str1 == null && str2 != null)
				return false;
			if(str1 == null && str2 == null)
				return true;
			
			return str1.equals(str2);
		}

		/**
		 * Expects arrays sorted the same way. Equal lengths are checked first, and then the arrays
		 * are compared element by element as lists.
		 */
		private boolean sameNames(String[] names1, String[] names2)
		{
			if(names1.length != names2.length) 
				return false;
			
			if(names1.length == 0)
				return true;
			
			return toList(names1).equals(toList(names2));
		}

		private List toList(String[] strs)
		{
			Vector v = new Vector();
			for(int i = 0; i < strs.length; i++)
			{
				v.addElement(strs[i]);
			}
			
			return v;
		}
	}
	
	/**
	 * Returns the union of db-side names, pass-1 formulas and constant formulas in list order,
	 * without duplicates; parameters are excluded. When containPartial is true, each partial data
	 * set's db fields and pass-1 and pass-2 formulas are appended if not yet present.
	 */
	public String[] getDbFieldFormulaMappingNames(boolean containPartial) 
	{
		Vector names = new Vector();
		Vector fieldNames[] = null;
    	int mappingType;
    	    	
    	mappingType = dataSet.getMappingListType();
    	if(dataSet.getMappingListSrc() == 1)
    	{
    		switch(mappingType)
    		{
	    		case 0:
	    			fieldNames = new Vector[] {queryFieldNames, formulaNames, constantFormulaNames};
	    			break;
	    		case 1: 
	    			fieldNames = new Vector[] {dbFieldNames, formulaNames, constantFormulaNames};
	    			break;
	    		case 2:
	    			fieldNames = new Vector[] {dbFieldNames, dimensionNames, formulaNames, constantFormulaNames};
	    			break;
    		}
    	}
    	else
    	{
    		fieldNames = new Vector[] {dbFieldNames, formulaNames, constantFormulaNames};
    	}
		
		if(fieldNames != null)
		{
			for(int i = 0; i < fieldNames.length; i++)
			{
				if(fieldNames[i] != null)
				{
					for(int j = 0; j < fieldNames[i].size(); j++)
					{
						Object value = fieldNames[i].elementAt(j);
						if(!names.contains(value))
							names.addElement(value);
					}
				}				
			}
		}
		
		if(containPartial && partialDataSets != null && !partialDataSets.isEmpty())
		{
			Iterator iter = partialDataSets.keySet().iterator();
			while(iter.hasNext())
			{
				// Iteration follows HashMap order, so the order in which partial names are
				// appended is not fixed between runs.
				PartialDataSet pds = (PartialDataSet)partialDataSets.get(iter.next());
				//fill with dbFields, pass1Formulas, pass2Formulas columns.
				String[][] namesss = new String[3][];
				namesss[0] = pds.getDbFields();
				namesss[1] = pds.getPass1Formulas();
				namesss[2] = pds.getPass2Formulas();
				addPartialNames(names, namesss);
			}
		}
		
		return (String[])names.toArray(new String[0]);
	}
	
	/**
	 * Appends each name not already in names, skipping null rows. For example, names [A] plus rows
	 * {[A, B], null, [C]} gives [A, B, C].
	 */
	private void addPartialNames(Vector names, String[][] namesss)
	{
		for(int i = 0; i < namesss.length; i++)
		{
			if(namesss[i] != null)
			{
				for(int j = 0; j < namesss[i].length; j++)
				{
					String name = namesss[i][j];
					if(!names.contains(name))
					{
						names.addElement(name);
					}
				}
			}
		}
	}
	
	/**
	 * Collects, from every partial data set, the names of each requested kind, without duplicates.
	 * Returns an empty Vector when fieldTypes is null or empty, or when there are no partial data
	 * sets.
	 */
	Vector collectPartialNames(int[] fieldTypes)
	{
		Vector names = new Vector();
		
		if(fieldTypes == null || fieldTypes.length <= 0)
		{
			return names;
		}
		
		if(partialDataSets != null && !partialDataSets.isEmpty())
		{
			Iterator iter = partialDataSets.keySet().iterator();
			while(iter.hasNext())
			{
				PartialDataSet pds = (PartialDataSet)partialDataSets.get(iter.next());
				String[][] namesss = new String[fieldTypes.length][];
				for(int i = 0; i < fieldTypes.length; i++)
				{
					int type = fieldTypes[i];
					// A kind not listed in this switch leaves its row null, and addPartialNames
					// then skips it.
					switch(type)
					{
						case ReportSetCenter.DBFIELD:
							namesss[i] = pds.getDbFields();
							break;
						case ReportSetCenter.PARAMETER:
							namesss[i] = pds.getParameters();
							break;
						case ReportSetCenter.FORMULA_PASS1:
							namesss[i] = pds.getPass1Formulas();
							break;
						case ReportSetCenter.FORMULA_PASS2:
							namesss[i] = pds.getPass2Formulas();
							break;
						case ReportSetCenter.FORMULA_GROUP:
							namesss[i] = pds.getGroupFormulas();
							break;
						case ReportSetCenter.FORMULA_CONSTANT:
							namesss[i] = pds.getConstantFormulas();
							break;
						case ReportSetCenter.FORMULA_GLOBAL:
							namesss[i] = pds.getGlobalFormulas();
							break;
					}
				}
				addPartialNames(names, namesss);
			}
		}
		return names;
	}
	
	/**
	 * The data block is only stored and returned here; no other method in this class reads it.
	 */
	public void setDataBlock(DataBlock db)
	{
		dataBlock = db;
	}
	
	public DataBlock getDataBlock()
	{
		return dataBlock;
	}

	/**
	 * Marks the formulas of the given kinds (ReportSetCenter.FORMULA_*) as handed to the raw data
	 * query, which computes them from now on; the views' copies no longer count.
	 */
	public void invalidateFormulas(int[] kinds)
	{
		// A null array is a no-op. Each kind becomes a BitSet index, so a negative kind throws
		// IndexOutOfBoundsException.
		for(int i = 0; kinds != null && i < kinds.length; i++)
			invalidatedFormulas.set(kinds[i]);
	}
	
	/**
	 * Stays true after invalidateFormulas until clear() runs. closeRawData and clearMem do not
	 * reset it.
	 */
	public boolean isFormulaInvalidated(int kind)
	{
		return invalidatedFormulas.get(kind);
	}
}
