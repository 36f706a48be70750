/*
 * Finds and renames references between universe resources, business-logic nodes and reports, all
 * through one shared instance. getReferringObj checks the object's class and passes it to a
 * collector for that kind. Most collectors gather mapping names from fields, formulas, SQL text or
 * expressions and hand them to resolveResources, which looks each name up in the database in a
 * fixed fallback order. A static table maps resource classes to integer type codes, and the is*
 * predicates, isRequired and resolveReferObject use those codes to turn stored ReferObject entries
 * back into live objects. renameReferredEntities walks a list of dependent objects, formulas
 * first, and has RenameTool rewrite each one's copy of the old name.
 */
package jet.universe;

import java.io.File;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import jet.controls.JetObject;
import jet.dataengine.util.StringTools;
import jet.formula.ParamDesc;
import jet.jetc.ReadFailureException;
import jet.jetc.WriteFailureException;
import jet.log.JRLogger;
import jet.report.JetRptDataContainer;
import jet.report.JetRptSection;
import jet.report.table.JetRptTableCell;
import jet.reportLogic.objectLogic.DataContainerLogic;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.objectLogic.ReportSetLogic;
import jet.reportset.DataSet;
import jet.reportset.JetRptReportSet;
import jet.universe.businesslogic.CategoryInfo;
import jet.universe.businesslogic.DetailInformation;
import jet.universe.businesslogic.DimensionInfo;
import jet.universe.businesslogic.FilterInfo;
import jet.universe.businesslogic.JBusinessLogic;
import jet.universe.businesslogic.MeasureInfo;
import jet.universe.businesslogic.impl.BCFilter;
import jet.universe.businesslogic.impl.BLNodeImpl;
import jet.universe.businesslogic.impl.BusinessLogic;
import jet.universe.businesslogic.impl.Category;
import jet.universe.businesslogic.impl.DataElement;
import jet.universe.businesslogic.impl.DetailInfo;
import jet.universe.businesslogic.impl.Dimension;
import jet.universe.businesslogic.impl.Measure;
import jet.universe.businesslogic.impl.Prefilter;
import jet.util.ReferObject;
import jet.util.ReferRelationConstants;

import toolkit.db.DbTools;
import toolkit.db.PsqlJoin;
import toolkit.db.PsqlSelColumn;
import toolkit.db.PsqlTable;
import toolkit.db.PsqlUnion;

/**
 * This class is for getting and renaming references between universe and report resources.
 * There is only one instance of this class.
 */
public final class ReferTool extends ReferRelationConstants{

	/**
	 * Maps each resource class to its integer type code. All field classes share 0, and
	 * JetUHierDataSource and JetUHDSTable share 6. Lookup is by exact class, so a subclass that is
	 * not listed here is not found by getType(Class).
	 */
	private static final java.util.Hashtable typeCodes = new java.util.Hashtable();            
	/**
	 * File-name suffixes that searchReportByCatPath accepts, matched case-insensitively at the end
	 * of the name.
	 */
	public static final String[] supportReportType = new String[]{".cls"};

	/**
	 * The only instance of ReferTool.
	 */
	private static ReferTool instance;
	static {
		{
			// Field classes share code 0, so isRequired(Class, ...) judges them through
			// isFieldTypeRequired by the kind of container that owns them rather than by a code of
			// their own.
			typeCodes.put(JetUField.class, new Integer(0));
			typeCodes.put(JetUDBField.class, new Integer(0));
			typeCodes.put(JetUFileQueryField.class, new Integer(0));
			typeCodes.put(JetUUDSField.class, new Integer(0));
			typeCodes.put(JetUHDSField.class, new Integer(0));
			typeCodes.put(JetUProcField.class, new Integer(0));
			// JetUTableView is registered as 2, but getType(JetObject) and isRequired(JetObject,
			// ...) read a view instance's table type instead, so a JetUTableView whose table type
			// is 1 is coded as a table.
			typeCodes.put(JetUTable.class, new Integer(1));
			typeCodes.put(JetUTableView.class, new Integer(2));
			typeCodes.put(JetUProcedure.class, new Integer(3));
			typeCodes.put(JetUFileQuery.class, new Integer(4));
			typeCodes.put(JetUUserDataSource.class,new Integer(5));
			typeCodes.put(JetUHierDataSource.class,new Integer(6));
			typeCodes.put(JetUHDSTable.class,new Integer(6));
			typeCodes.put(JetUQuery.class,new Integer(7));
			typeCodes.put(JetUFormula.class,new Integer(8));
			typeCodes.put(JetUSummary.class,new Integer(9));
			typeCodes.put(JetUParameter.class,new Integer(10));
			typeCodes.put(RefReport.class,new Integer(11));
			typeCodes.put(Dimension.class,new Integer(12));
			typeCodes.put(Measure.class,new Integer(13));
			typeCodes.put(DetailInfo.class,new Integer(14));
			typeCodes.put(Category.class,new Integer(16));
			// JetUDemandQuery's 15 lies inside the business-logic range 12 to 19 that
			// isDetailInfoType checks, not among the queriable codes 3 to 7.
			typeCodes.put(JetUDemandQuery.class,new Integer(15));
			typeCodes.put(BusinessLogic.class,new Integer(17));
			typeCodes.put(BCFilter.class,new Integer(18));
			typeCodes.put(Prefilter.class,new Integer(19));
		}
		// The instance is created after the table is filled, inside the same static initializer,
		// so it never sees an empty table.
		instance = new ReferTool();
    }

    /**
     * Initialized after the static block above; the private constructor does not touch the logger,
     * so creating the instance first does not depend on it.
     */
    private static JRLogger log = JRLogger.getLogger(ReferTool.class.getName());            
	
    
	/**
	 * Constructor
	 */
	private ReferTool() {}
    
	/**
	 * This method is called to get an instance of ReferTool.
	 */	
	public static ReferTool getInstance() {
		return instance;
	}
    
	/**
	 * This method is called to judge whether a ReferObject is a queriable.
	 * @param refObj ReferObject that to be judged
     * @return Returns true or false.
	 */
	public boolean isJetUQueriable(ReferObject refObj){
		// Per typeCodes, codes 3 to 7 are procedures, file queries, user data sources,
		// hierarchical sources and their tables, and queries. JetUDemandQuery's code 15 is not
		// counted here.
		int type = refObj.getType();
		if (type != 4 && 
			type != 6 &&
            type != 3 && 
			type != 7 && 
			type != 5)
			return false;
		return true;
	}
    
	/**
	 * This method is called to judge whether a ReferObject is table or tableview.
	 * @param refObj ReferObject that to be judged
     * @return Returns true or false.
	 */
	public boolean isTableOrView(ReferObject refObj){
		// Code 1 is a table and 2 a view, as typeCodes and getType(JetObject) assign them.
		int type = refObj.getType();
		if (type != 1 && type != 2)
			return false;
		return true;
	}
	
	/**
	 * This method is called to judge whether a ReferObject is a report.
	 * @param refObj ReferObject that is to be judged
     * @return Returns true or false.
	 */
	public boolean isReport(ReferObject refObj){
		// 11 is the code registered for RefReport.
		if (refObj.getType() == 11)
			return true;
		return false;
	}

	
   
	/**
	 * This method is called to convert JetObject to integer type.
	 * Tables and views are told apart by their table type.
	 * @param refObj JetObject to get the type of
     * @return Returns the type code.
	 */
	public Integer getType(JetObject refObj) throws RefResourceException{

		// A view instance is coded by its table type rather than by its class, so a JetUTableView
		// comes out as 1 (table) or 2 (view); any other table type throws.
		if (refObj instanceof JetUTableView) {
			int tabType = ((JetUTableView)refObj).getTableType();
			if (tabType == 1) {
				return new Integer(1);
			}
			else if (tabType == 2) {
				return new Integer(2);
			}
			else {
				throw new RefResourceException("UNKNOWN TABLEVIEW TYPE");
			}
		}
		else {
			
			// Every other object is coded by its exact runtime class, so an unregistered subclass
			// throws.
			return getType(refObj.getClass());
		}
	}

	
	/**
	 * This method is called to convert a class to integer type.
	 * @param refObjType class of JetObject
     * @return Returns the type code registered for the class.
	 */
	public Integer getType(Class refObjType) throws RefResourceException{
		// Throws instead of returning null; isRequired(Class, ...) catches this and treats an
		// unknown class as not required.
		if (!typeCodes.containsKey(refObjType)) {
			throw new RefResourceException("Not Found Defined Class: " + refObjType);
		}
		else {
			return (Integer) typeCodes.get(refObjType);
		}
	}

	/**
	 * This method is called to get JetUDBTreeNode's Children.
	 * @param treeNode JetUDBTreeNode that to search children
	 * @return Returns the objects which are referred by treeNode.
	 */
	private Vector getTreeNodeReferences(JetUDBTreeNode treeNode) throws RefResourceException{
		// Each branch hands the node to the collector for its kind. An object matching several
		// instanceof tests takes the first matching branch, and a node of no listed kind throws.
		if (treeNode instanceof JetUUserDataSource)
			return getUDSReferences((JetUUserDataSource)treeNode);
		else if (treeNode instanceof JetUHierDataSource) {
			return getHierDataSourceChildren((JetUHierDataSource) treeNode);
		}
		else if (treeNode instanceof JetUQuery) {
			return getDemandQueryReferences((JetUQuery) treeNode);
		}
		else if (treeNode instanceof JetUSummary) {
			return getSummaryReferences((JetUSummary) treeNode);
		}
		else if (treeNode instanceof JetUParameter) {
			return getParameterReferences((JetUParameter) treeNode);
		}
		else if (treeNode instanceof JetUFormula) {
			return getFormulaReferences((JetUFormula) treeNode);
		}		
		else if (treeNode instanceof JetUTable) {
			return getTableFields((JetUTable) treeNode);
		}		
		else if (treeNode instanceof JetUTableView) {
			return getViewFields((JetUTableView) treeNode);
		}		
		else if (treeNode instanceof JetUFileQuery) {
			return getFileQueryReferences((JetUFileQuery) treeNode);
		}
		else if (treeNode instanceof JetUHDSTable) {
			return getHdsTableChildren((JetUHDSTable) treeNode);
		}
		else if (treeNode instanceof JetUProcedure) {
			return getProcedureReferences((JetUProcedure) treeNode);
		}
		else {
			throw new RefResourceException("!!!WARNING: Unknown JetUDBTreeNode!: " + treeNode);
		}
	}
	

	/**
	 * This method is called to get references of the JetObject.
	 * @param refObj JetObject that to get references.
	 * @return Returns the objects which the refobject refers to.
	 */
	public Vector getReferringObj(JetObject refObj, jet.universe.JetUUniverse cUni, JetRptReportSet report) throws RefResourceException{

		// cUni is consulted only for business-logic nodes. Reports, tree nodes and data containers
		// are resolved from their own state.
		if (refObj instanceof RefReport)
			return getReportReferences((RefReport) refObj);
		else if (refObj instanceof JetUDBTreeNode)
			return getTreeNodeReferences((JetUDBTreeNode) refObj);
		else if (refObj instanceof JetRptDataContainer)
			return getContainerReferences((JetRptDataContainer) refObj);
		else if (refObj instanceof BLNodeImpl)
			return getBLNodeReferences(cUni, (BLNodeImpl) refObj);
		else 
			throw new RefResourceException("!!!WARNING: Unknown JetObject!: " + refObj);
		
	}

	/**
	 * A data element resolves its one mapping name against the universe. It uses the database of
	 * its business logic's query when that query is queriable, and a null database name otherwise.
	 * A filter returns the resource entities and data elements it reports as referred; any other
	 * node yields an empty vector.
	 */
	private Vector getBLNodeReferences(jet.universe.JetUUniverse cUni, BLNodeImpl refObj) {
		Vector ret = new Vector();
		if (refObj instanceof DataElement) {
			String refedResourceName = ((DataElement)refObj).getRefMappingName();
			JetObject query = refObj.getBusinessLogic().getQuery();
			String dbName = null;
			if (query instanceof JetUQueriable) {
				dbName = ((JetUQueriable)query).getDatabase().name.get();
			}
			// A missing resource is dropped, so a data element yields at most one entry.
			JetUResourceEntity refedResource = cUni.getResourceByName(dbName, null, refedResourceName);
			if (refedResource != null)
				ret.add(refedResource);
		}
		else if (refObj instanceof BusinessLogic) {
			BusinessLogic bl = (BusinessLogic)refObj;
		}
		else if (refObj instanceof Category) {
			Category cat = (Category)refObj;
		}
		else if (refObj instanceof FilterInfo) {
			FilterInfo filter = (FilterInfo)refObj;
			// ret is replaced by the vector returned from getReferredResourceEntities, and the
			// data elements are appended to that vector.
			ret = filter.getReferredResourceEntities();
			ret.addAll(filter.getReferredDataElements());
		}
		return ret;
	}

	/**
	 * Finds the data set the container uses; without one the container refers to nothing and an
	 * empty vector is returned.
	 */
	private Vector getContainerReferences(JetRptDataContainer data) {
		Vector ret = new Vector();
		DataContainerLogic logic = ObjectLogicFactory.getDataContainerLogic();
		DataSet ds = logic.getUsedDataSet(data);
		if (ds == null)
		    return ret;
		jet.universe.JetUUniverse cUni = ds.getCurrentUniverse();
		jet.universe.JetUDatabase db = cUni.getDatabase(ds.getDataSourceName());
		// Mapping names are resolved in the data set's database, and for each resolved field
		// getFieldTables also adds the table or view that owns it.
		List mappingNames = logic.getUsedMappingNames(data, false);
		if (db != null) {
			Vector rets = resolveResources(db, mappingNames);
			ret.addAll(rets);
			ret.addAll(getFieldTables(rets));
		}
		// The data set's queriable is appended last, whether or not the database was found.
		ret.add(cUni.getQueriableByResourceName(ds.getDataSourceName(), ds.getQueryName()));
		return ret;
	}

	/**
	 * Collects the references of every data container in every report of the set, keeping each
	 * distinct reference once, in the order first seen.
	 */
	private Vector getReportReferences(RefReport refObj) {
		Vector ret = new Vector();
		// ret is not part of the result; it carries the section and table-cell classes that are
		// passed to getDataContainers for each report.
		ret.add(JetRptSection.class);
		ret.add(JetRptTableCell.class);

		Vector containerReferences = new Vector();
		JetRptReportSet report = refObj.getReport();
		ReportSetLogic logic = ObjectLogicFactory.getReportSetLogic();
		String[] reportNames = report.getAllReportsName();
		for (int i=0; i<reportNames.length; i++) {
			Vector containers = logic.getDataContainers(report.getReport(reportNames[i]), ret);
			int size = containers.size();
			for (int j=0; j<size; j++) {
				Vector ref = getContainerReferences((JetRptDataContainer)containers.get(j));
				for (Iterator it = ref.iterator(); it.hasNext();) {
					Object reference = it.next();
					// Vector.contains compares with equals, so duplicates across containers and
					// reports are removed. The check is linear, which makes the merge quadratic in
					// the number of references.
					if (!containerReferences.contains(reference))
						containerReferences.add(reference);
				}
			}
		}
		return containerReferences;
	}

	/**
	 * Procedure fields are returned as they are, and parameter names are resolved against the
	 * procedure's database and appended after them. Children of any other kind are logged and
	 * skipped.
	 */
	private Vector getProcedureReferences(JetUProcedure refObj) {
		Vector ret = new Vector();
		Vector mappingNames = new Vector();
		Vector v = refObj.getChildren();
		for (int i=0; i<v.size(); i++) {
			JetObject obj = (JetObject)v.get(i);
			if (obj instanceof JetUProcField)
				ret.add(obj);
			else if (obj instanceof JetUProcParameter) {
				mappingNames.add(((JetUProcParameter)obj).name.get());
			}
			else {
				if (log.isErrorEnabled())
					log.error("UNKNOWN TYPE IN JetUProcedure: " + refObj);
			}
		}
		ret.addAll(resolveResources(refObj.getDatabase(),mappingNames));
		return ret;
	}

	/**
	 * The summary's database, formula and parameter names are resolved together, in that order;
	 * resolveResources drops any name that matches nothing.
	 */
	private Vector getSummaryReferences(JetUSummary refObj) {
		Vector refDbFld = refObj.getRefDbFld();

		Vector refFormuFld = refObj.getRefFormuFld();
		
		Vector refParamFld = refObj.getRefParamFld();
		Vector toResolve = new Vector();
		toResolve.addAll(refDbFld);
		toResolve.addAll(refFormuFld);
		toResolve.addAll(refParamFld);

		return resolveResources(refObj.getDatabase(), toResolve);		
	}
	
	/**
	 * Returns the file query's fields, followed by whatever resources the mapping names in its raw
	 * SQL resolve to.
	 */
	private Vector getFileQueryReferences(JetUFileQuery treeNode) {
		Vector ret = new Vector();
		ret.addAll(treeNode.getFields());
		String sql = treeNode.getSQLString();
		ret.addAll(resolveResources(treeNode.getDatabase(), DbTools.getMappingNamesInRawSql( sql)));
		return ret;
	}
	
	private Vector getParameterReferences(JetUParameter treeNode) {
		ParamDesc pd = treeNode.getParamDesc();
		String cConstant = pd.getColumn();
		// The column list is cloned, so adding the single column below leaves the parameter
		// descriptor's own list unchanged.
		Vector v = (Vector)pd.getColumns().clone();
		if (cConstant != null && cConstant != "")
			v.add(cConstant);

		return resolveResources(treeNode.getDatabase(), v);
	}
	
	/**
	 * A hierarchical source refers directly to its child nodes; no name lookup is involved.
	 */
	private Vector getHierDataSourceChildren(JetUHierDataSource treeNode) {
		return treeNode.getChildren();
    }
	
	private Vector getHdsTableChildren(JetUHDSTable treeNode) {
		return treeNode.getChildren();
    }
    
	/**
	 * This method is called to get references of the JetUQuery.
	 * @param refObj JetUQuery that to get references.
	 * @return Returns the objects which the query refers to.
	 */
	private Vector getDemandQueryReferences (JetUQuery refObj) {
		// Gathers seven groups, appended in this order: referenced fields, formula objects, tables
		// and views, names inside select-grid and AND formulas, union queriables, condition tables
		// and join tables. Duplicates across groups are kept.
		Vector ret = new Vector();
		Vector v;

		//fields in the query
		v = refObj.getDBFields();
		Vector fldQueryFields = getQueryFieldReferences(v);

		//tables and views in the Query
		Vector tabviewRets = getQueryTableViews(refObj);
		
		//formula fields
		v = refObj.getFormulas();
		Vector fmlQueryFields = getFormulaObjects(v);
		
		//formulas in the query
		Vector fmlRet = getQueryFormulaReferences(refObj);
		
		//unions
		Vector unionRet = getUnionQueriables(refObj);

		//conditions
		Vector conditionRet = getConditionTableViews(refObj);

		//joins
		Vector joinRet = getJoinTableViews(refObj);
 
		//add to ret
		ret.addAll(fldQueryFields);
		ret.addAll(fmlQueryFields);
		ret.addAll(tabviewRets);
		ret.addAll(fmlRet);
		ret.addAll(unionRet);
		ret.addAll(conditionRet);
		ret.addAll(joinRet);
		return ret;
	}

	/**
	 * Depth-first: this category's detail infos are appended before those of its subcategories.
	 * Everything goes into the caller's vector, which is also returned.
	 */
	public Vector getDetailInfo(CategoryInfo category, Vector ret) {
		DetailInformation[] dis = category.getDetailInfos();
		if (dis != null) {
			for (int i=0; i<dis.length; i++) {
				ret.add(dis[i]);
			}
		}
		CategoryInfo[] children = category.getCategories();
		if (children != null) {
			for (int i=0; i<children.length; i++) {
				getDetailInfo(children[i], ret);
			}
			return ret;
		}
		else
			return ret;
	}

	/**
	 * Same depth-first walk as getDetailInfo, collecting measures into the caller's vector.
	 */
	public Vector getMeasure(CategoryInfo category, Vector ret) {
		MeasureInfo[] mis = category.getMeasures();
		if (mis != null) {
			for (int i=0; i<mis.length; i++) {
				ret.add(mis[i]);
			}
		}
		CategoryInfo[] children = category.getCategories();
		if (children != null) {
			for (int i=0; i<children.length; i++) {
				getMeasure(children[i], ret);
			}
			return ret;
		}
		return ret;
	}

	/**
	 * Same depth-first walk, collecting dimensions into the caller's vector.
	 */
	public Vector getDimension(CategoryInfo category, Vector ret) {
		DimensionInfo[] dis = category.getDimensions();
		if (dis != null) {
			for (int i=0; i<dis.length; i++) {
				ret.add(dis[i]);
			}
		}
		CategoryInfo[] children = category.getCategories();
		if (children != null) {
			for (int i=0; i<children.length; i++) {
				getDimension(children[i], ret);
			}
			return ret;
		}
		return ret;
	}

	/**
	 * Starts a fresh vector with the business logic's top-level detail infos, then descends into
	 * each top-level category via getDetailInfo(CategoryInfo, Vector).
	 */
	public Vector getDetailInfo(JBusinessLogic businessLogic) {
		Vector ret = new Vector();
		DetailInformation[] dis = businessLogic.getDetailInfos();
		if (dis != null) {
			for (int i=0; i<dis.length; i++) {
				ret.add(dis[i]);
			}
		}
		CategoryInfo[] children = businessLogic.getCategories();
		if (children != null) {
			for (int i=0; i<children.length; i++) {
				getDetailInfo(children[i], ret);
			}
			return ret;
		}
		else
			return ret;
	}

	/**
	 * Top-level measures first, then those of each category subtree in order.
	 */
	public Vector getMeasure(JBusinessLogic businessLogic) {
		Vector ret = new Vector();
		MeasureInfo[] mis = businessLogic.getMeasures();
		if (mis != null) {
			for (int i=0; i<mis.length; i++) {
				ret.add(mis[i]);
			}
		}
		CategoryInfo[] children = businessLogic.getCategories();
		if (children != null) {
			for (int i=0; i<children.length; i++) {
				getMeasure(children[i], ret);
			}
			return ret;
		}
		else
			return ret;
	}

	/**
	 * Top-level dimensions first, then those of each category subtree in order.
	 */
	public Vector getDimension(JBusinessLogic businessLogic) {
		Vector ret = new Vector();
		DimensionInfo[] dis = businessLogic.getDimensions();
		if (dis != null) {
			for (int i=0; i<dis.length; i++) {
				ret.add(dis[i]);
			}
		}
		CategoryInfo[] children = businessLogic.getCategories();
		if (children != null) {
			for (int i=0; i<children.length; i++) {
				getDimension(children[i], ret);
			}
			return ret;
		}
		else
			return ret;
	}

	/**
	 * Unlike the other collectors, the business logic itself contributes nothing; every category
	 * at every depth is added in pre-order.
	 */
	public Vector getCategory(JBusinessLogic businessLogic) {
		Vector ret = new Vector();
		CategoryInfo[] children = businessLogic.getCategories();
		if (children != null) {
			for (int i=0; i<children.length; i++) {
				getCategory(children[i], ret);
			}
			return ret;
		}
		else
			return ret;
	}

	/**
	 * The category is added before recursing, so a parent always precedes its children. For
	 * example, root A with children B and C, where B has child D, gives A, B, D, C.
	 */
	public Vector getCategory(CategoryInfo category, Vector ret) {
		ret.add(category);
		CategoryInfo[] children = category.getCategories();
		if (children != null) {
			for (int i=0; i<children.length; i++) {
				getCategory(children[i], ret);
			}
			return ret;
		}
		return ret;
	}
    
	/**
	 * Looks up each table of the query's SQL model by its connection and mapping name; tables not
	 * found in the universe database are skipped.
	 */
	private Vector getQueryTableViews(JetUQuery dmdQuery){
		jet.universe.JetUDatabase cDb = dmdQuery.getDatabase();
		Vector tabviewRets = new Vector();
        Vector vTables = dmdQuery.psqlQuery.vTables;
        for (int i=0; i<vTables.size(); i++){
            PsqlTable psqlTable = (PsqlTable)vTables.get(i);
			JetUTableView tv = cDb.GetTableOrViewByResourceName(psqlTable.connection, psqlTable.mappingName);
			if (tv != null)
				tabviewRets.add(tv);
        }

		return tabviewRets;
	}

	/**
	 * Both ends of every join contribute their mapping name, so a table used in two joins is
	 * resolved and listed twice. Null or empty names are skipped.
	 */
	private Vector getJoinTableViews(JetUQuery dmdQuery){
		Vector resourceNames = new Vector();

		Vector vPsqlJoin = dmdQuery.psqlQuery.vPsqlJoin;
		if (vPsqlJoin != null) {
			for (int i=0; i<vPsqlJoin.size(); i++) {
				PsqlJoin join = (PsqlJoin)vPsqlJoin.get(i);
				String tableFrom = join.getColumnFrom().getMappingName();
				String tableTo = join.getColumnTo().getMappingName();
				if (tableFrom != null && !tableFrom.equals ("")) {
					resourceNames.add(tableFrom);
				}
				if (tableTo != null && !tableTo.equals ("")) {
					resourceNames.add(tableTo);
				}
			}
		}
		
		Vector ret = new Vector();
		// An empty name list skips the lookup; the result is an empty vector either way.
		if (resourceNames.size() > 0) {
			ret = resolveResources(dmdQuery.getDatabase(), resourceNames);
		}
		return ret;
	}
	
	private Vector getConditionTableViews(JetUQuery dmdQuery){
		// Only the first parameter name in each condition string is taken, unlike
		// getParameterNames, which keeps looping until none remain.
		Vector selCols = dmdQuery.psqlQuery.getSelColsVector();
		Vector resourceNames = new Vector();
		for (int i=0; i<selCols.size(); i++) {
			Vector vConditions = ((PsqlSelColumn)selCols.get(i)).vConditions;
			for (int j=0; j<vConditions.size(); j++) {
				String condition = (String)vConditions.get(j);
				if (condition != null) {
					StringBuffer sb = new StringBuffer(condition);
					// A fresh buffer pair per condition keeps one condition's scan from affecting
					// the next.
					String para = DbTools.getFirstParameterNameInString(sb, new StringBuffer());
					if (para != null) {
						resourceNames.add(para);
					}
				}
			}
		}

		Vector ret = new Vector();
		if (resourceNames.size() > 0) {
			ret = resolveResources(dmdQuery.getDatabase(), resourceNames);
		}
		return ret;
	}
    
	/**
	 * Each union's query is looked up by name and added without a null check, so the result has
	 * exactly one entry per union, in the same order.
	 */
	private Vector getUnionQueriables(JetUQuery dmdQuery){
		Vector vUnion = dmdQuery.psqlQuery.vUnion;
		Vector ret = new Vector();
		jet.universe.JetUDatabase cDb = dmdQuery.getDatabase();
		for (int i=0; i<vUnion.size(); i++) {
			String unionName = ((PsqlUnion)vUnion.get(i)).getUnionQuery();
			JetUQueriable queriable = cDb.getQueriableByResourceName(unionName);
			ret.add(queriable);
		}
		return ret;
	}

	/**
	 * Returns nothing at all when the select grid is missing, even if the query's AND expression
	 * names resources.
	 */
	private Vector getQueryFormulaReferences(JetUQuery dmdQuery){
		Vector ret = new Vector();
		jet.universe.JetUDatabase db = dmdQuery.getDatabase();
		
		
		//formulas in select grid
        Vector vSCGrps = dmdQuery.psqlQuery.vSCGrps;
		if (vSCGrps == null) {
			return ret;
		}
		Vector fieldsInFml = new Vector();
		// vSCGrps holds groups; each group is a Vector of rows, and each row is a String[] of
		// expressions. Every expression is scanned with parseExpressionNames.
		for (int i=0; i<vSCGrps.size(); i++) {
			Vector rows = (Vector)vSCGrps.elementAt(i);
			for (int j=0; j<rows.size(); j++) {
				String[] exps = (String[])rows.elementAt(j);
				for (int k=0; k<exps.length; k++) {
					fieldsInFml.addAll(parseExpressionNames(exps[k],db));
				}
			}
		}
		Vector fmlRet = resolveResources(db, fieldsInFml);
		
		
        //formulas in query formula
		String query_Fml = dmdQuery.psqlQuery.sAndExpression;
		if (query_Fml != null && !query_Fml.equals("")) {
			fieldsInFml = getParameterNames(query_Fml);
		}
		Vector query_FmlRet = resolveResources(db, fieldsInFml);
		
		ret.addAll(fmlRet);
		ret.addAll(query_FmlRet);
		return ret;
	}

	/**
	 * Keeps, in order, the owning table or view of each JetUField in the list. Other objects and
	 * fields without a table are ignored.
	 */
	private Vector getFieldTables(Vector fields) {
		Vector ret = new Vector();
		for (int i=0; i<fields.size(); i++) {
			if (fields.elementAt(i) instanceof JetUField) {
				JetUTableView tv = ((JetUField)fields.elementAt(i)).getTable();
				if (tv != null) {
					ret.add(tv);
				}
			}
		}
		return ret;
	}
	
	private Vector getTableFields(JetUTable treeNode) {
		return treeNode.getFields();
	}
	
	private Vector getViewFields(JetUTableView treeNode) {
		return treeNode.getFields();
	}

	/**
	 * Returns the data source's fields first, then the resources named as parameters in its
	 * parameter string.
	 */
	private Vector getUDSReferences(JetUUserDataSource treeNode){
    
        //related fields
        Vector fields = treeNode.getFields();        
		String parameter = treeNode.getParameter();

        //related tables and views
        Vector mappingNames = new Vector();
		mappingNames = getParameterNames(parameter);
		
		Vector resources = resolveResources(treeNode.getDatabase(), mappingNames);
		
		Vector ret = new Vector();
		ret.addAll(fields);
		ret.addAll(resources);
		return ret;
	}

	/**
	 * Collects names in the order DbTools returns them, passing the same two buffers each time,
	 * until it returns null.
	 */
	private Vector getParameterNames(String parameter) {
			Vector mappingNames = new Vector();
			StringBuffer sb = new StringBuffer(parameter);
			StringBuffer sb_1 = new StringBuffer();
			String name = null;
			while ((name =  DbTools.getFirstParameterNameInString(sb, sb_1)) != null){
				mappingNames.add(name);
			}
			return mappingNames;
	}

	/**
	 * The formula's database, formula and parameter names are resolved together, in that order,
	 * against the formula's database.
	 */
	private Vector getFormulaReferences(JetUFormula treeNode) {
		//related fields
        Vector refDbFld = treeNode.getRefDbFld();
        Vector refFormuFld = treeNode.getRefFormuFld();
        Vector refParamFld = treeNode.getRefParamFld();

		Vector toResolve = new Vector();
		toResolve.addAll(refDbFld);
		toResolve.addAll(refFormuFld);
		toResolve.addAll(refParamFld);

		return resolveResources(treeNode.getDatabase(), toResolve);
	}

	/**
	 * A computed column contributes the resources named in its expression. A plain field column
	 * contributes the universe field it points to, if any. Other kinds are logged and contribute
	 * nothing.
	 */
	private Vector getQueryFieldReferences(Vector queryFields) {
        Vector ret = new Vector();
        JetUQueryField queryField = null;
        for (int i=0; i<queryFields.size(); i++) {
			queryField = (JetUQueryField)queryFields.elementAt(i);
			if (queryField instanceof JetUCompColQueryField) {
				ret.addAll(getCompColReferences((JetUCompColQueryField)queryField));
			}
			else if (queryField instanceof JetUFldQueryField) {
				JetUField field = ((JetUFldQueryField)queryField).getRefField();
				if (field != null) {
					ret.add(field);
				}
			}
			else {
                if (log.isErrorEnabled()) {
					// Wrapping the message in an exception makes the log entry carry the call
					// stack.
					Exception e = new Exception ("\n!!!WARNING: Unknown JetUQueryField: " + queryField);
					log.error(e);
				}
			}
        }
		return ret;
    }

	/**
	 * The expression's names are resolved in the column's own database.
	 */
	private Vector getCompColReferences(JetUCompColQueryField cc_queryField) {
		JetUDatabase db = cc_queryField.getDatabase();
		return resolveResources(db, parseExpressionNames(cc_queryField.getExpression(), db));
	}
	
	/**
	 * Scans an expression for two forms of reference. After '.' or ':' comes either a back-quoted
	 * name, added verbatim, or an identifier looked up as a field of the table named by the
	 * preceding text. After '@' comes either a double-quoted name or an identifier, added
	 * verbatim. Identifiers are letters, digits and '_' and do not start with a digit.
	 */
	private Vector parseExpressionNames(String expression, JetUDatabase db){
		Vector names = new Vector();
		if (expression == null)
			return names;
		int len = expression.length();
		String resourceName = null;
			
		int originalIndex = 0;
		boolean isGoon = false;
		int index = 0;
		char chr = 0;
		StringBuffer sb1 = new StringBuffer();
		JetUTableView tv = null;
		JetUField field = null;
		String mappingName = null, fieldName = null;

		// Trace for "T.amount + @rate": at '.', mappingName is "T" and the identifier is "amount".
		// If table T has that field, its resource name R is added. Scanning resumes at the space,
		// then '@' yields "rate", giving [R, "rate"].
		while (index < len) {
			chr = expression.charAt(index);
	        switch (chr) {
	            case ('.'):
	            case (':'):
	                index++;
					// A separator at the very end adds nothing.
					if (index >= len)
						break;
					chr = expression.charAt(index);
					sb1.setLength(0);
		 			// A back-quoted name is added verbatim without any table lookup. An
		 			// unterminated quote adds nothing and ends the scan.
		 			if (chr == '`') {
						while (true) {
							index++;
							if (index >= len)
								break;
							chr = expression.charAt(index);
		
							if (chr == '`') {
								names.add(sb1.toString());
								break;
							} else
								sb1.append(chr);
						}
					} else {
						originalIndex = index;
						// The table mapping name is everything from the start of the expression up
						// to the separator, not just the preceding token; for "a + T.x" it is "a +
						// T".
						mappingName = expression.substring(0, originalIndex - 1);
						while (index < len) {
							chr = expression.charAt(index);
							// a name goes on with letters, digits and '_', but may not start with a digit
							isGoon =
								!(index == originalIndex && chr >= '0' && chr <= '9')
									&& ((chr >= 'a' && chr <= 'z')
									|| (chr >= 'A' && chr <= 'Z')
									|| (chr == '_')
									|| (chr >= '0' && chr <= '9'));
		
							if (!isGoon) {
								break;
							} else {
								index++;
								sb1.append(chr);
							}
					        
						}
						// If the character after the separator cannot start an identifier, nothing
						// is added and scanning resumes there. For example, "1.5" adds no name.
						if (sb1.length() > 0){
							fieldName = sb1.toString();
							resourceName = null;
							// The table is looked up under the database's own connection name.
							tv = db.GetTableOrViewByResourceName(db.getConnection().name.get(), mappingName);
							field = null;
							if (tv != null) {
								field = tv.getFieldByFieldName(fieldName);
								if (field != null) {
									resourceName = field.getResourceName();
								}
							}
							if (resourceName != null && resourceName.length() > 0) {
								names.add(resourceName);
								break;
							}
							else {
								// When no resource name is found the bare identifier is kept, so
								// resolveResources still gets a chance to find it by that name.
								names.add(sb1.toString());
								if (log.isErrorEnabled()) log.error(new RefResourceException("Can't find JetUField: " + mappingName + "." + fieldName + " in UDB" + db.getResourceName()));
							}
		
						}
					}
					break;
				
				// '@' marks a parameter. The double-quoted form allows any characters up to the
				// next quote, while the bare form follows the identifier rule; neither form is
				// looked up.
				case ('@'):
		 			index = index + 1;
					if (index >= len)
						break;
					chr = expression.charAt(index);
					sb1.setLength(0);
					if (chr == '"') {
						while (true) {
							index = index + 1;
							if (index >= len)
								break;
							chr = expression.charAt(index);
							if (chr == '"') {
								names.add(sb1.toString());
								break;
							} else
								sb1.append(chr);
						}
					} else {
						originalIndex = index;
						while (index < len) {
							chr = expression.charAt(index);
							isGoon =
								!(index == originalIndex && chr >= '0' && chr <= '9')
									&& ((chr >= 'a' && chr <= 'z')
									|| (chr >= 'A' && chr <= 'Z')
									|| (chr == '_')
									|| (chr >= '0' && chr <= '9'));
		
							if (!isGoon) {
								break;
							} else {
								index = index + 1;
								sb1.append(chr);
							}
					        
						}
						if (sb1.length() > 0){
							names.add(sb1.toString());
						}
					}
					break;
				
				default:
					index++;
	        }
		}
		return names;
	}
	
	/**
	 * Each mapping name is tried in order as a resource, a query, a queriable, and finally as a
	 * field of each of the database's queriables, stopping at the first hit. A field-query column
	 * is replaced by the universe field it refers to. Names that match nothing are dropped, so the
	 * result can be shorter than the input; it keeps input order, duplicates included.
	 */
	private Vector resolveResources(JetUDatabase db, List mappingNames) {
        Vector ret = new Vector();
        Object res = null;
		String mappingName = null;
        for (int i=0; i<mappingNames.size(); i++){
            // Every element must be a String; anything else throws ClassCastException.
            mappingName= (String)mappingNames.get(i);
            
            res = db.getResourceByName(mappingName); 
            
            if (res == null)
               res = db.GetQueryByResourceName(mappingName);
            
            if (res == null)  
               res = db.getQueriableByResourceName(mappingName);
            
            if (res == null){
                int j = 0;
                Object cField = null;
                Vector queriables = db.getQueriables();
                // Queriables are searched in the database's order, so the first one that has a
                // field of this name wins.
                while (j < queriables.size()){
                    JetUQueriable q = (JetUQueriable)queriables.get(j);
                    cField = q.getFieldByResourceName(mappingName);
                    if (cField != null){
						if (cField instanceof JetUFldQueryField) {
							res = ((JetUFldQueryField)cField).getRefField();
						}
						else {
							res = cField;
						}
						break;
					}
					j++;
                }                                
            }
			if (res != null) {
				ret.add(res);
			}
		}
		return ret;
	}


	/**
	 * Every element is cast to JetUFmlQueryField, so the list must hold only formula query
	 * columns; each one contributes its formula object.
	 */
	private  Vector getFormulaObjects(Vector tabFields) {
		Vector ret = new Vector();
		JetUQueryField queryField;
		for (int i=0; i<tabFields.size(); i++){
            queryField = (JetUQueryField)tabFields.elementAt(i);
            ret.add(((JetUFmlQueryField)queryField).getFormula());
        }
		return ret;
	}

    
	private JetObject createRefReport(String catPath, String reportName){
		return new RefReport(catPath, reportName);
	}
    
    
	/**
	 * Convert a reference vector to a jetobject vector
	 * @param v Reference vector
	 * @param referredDb database to look the objects up in
	 * @return JetObject vector.
	 */
	public Vector convertReferObjectToJetObject(Vector v,JetUDatabase referredDb){ 
    
        // Each stored reference is turned back into a live object in referredDb. Entries that
        // cannot be found are logged and left out, so the result may be shorter than v but keeps
        // its order.
        ReferObject cRefObj = null;
        Vector ret = new Vector();
        
        for (int i=0; i<v.size(); i++){
			cRefObj = (ReferObject)v.elementAt(i);
			JetObject obj;
			try {obj = resolveReferObject(cRefObj, referredDb);}
			catch (RefResourceException e){
				if (log.isErrorEnabled())
					log.error("", e);
				continue;
			}
			ret.add(obj);
		}
	    
        return ret;        
	}

	/**
	 * The type code chooses the lookup. Reports are rebuilt from the universe's file path and the
	 * name. Queriable codes and table or view codes are looked up by name, business-logic codes go
	 * through the owning queriable's business logic, and anything else is looked up as a plain
	 * resource. A null result throws.
	 */
	private JetObject resolveReferObject(ReferObject refObj, JetUDatabase referredDb) throws RefResourceException{
		JetObject obj = null;
    	String resourceName = refObj.getName();
		if (isReport(refObj)) {
			String catPath = referredDb.getUniverse().getFilePath();
			obj = createRefReport(catPath, resourceName);
		}
		else if (isJetUQueriable(refObj)) {
			obj = (JetObject)referredDb.getQueriableByResourceName(resourceName);
		}
		else if (isTableOrView(refObj)) {
			obj = referredDb.GetTableOrViewByResourceName(referredDb.getConnection().name.get(),resourceName);
		}
		else if (isDetailInfoType(refObj)) {
			// For business-logic names, the second dot-segment names the queriable and everything
			// after the second dot is the key into its business logic. For example, "a.Q.B.x"
			// gives queriable "Q" and key "B.x".
			String catName = getCategoryName(resourceName);
			String blName = getBusinessLogicName(resourceName);
			JetUQueriable queriable = referredDb.getQueriableByResourceName(catName);
			// If that queriable is missing, the third segment is tried as the queriable and
			// everything after the third dot as the key; "a.b.Q.k" gives "Q" and "k".
			if (queriable == null) {
				catName = getFilterName(resourceName);
				blName = getAfterThirdSegment(resourceName);
				queriable = referredDb.getQueriableByResourceName(catName);
			}
			// When the queriable has no business logic, obj stays null and the lookup fails with
			// the exception below.
			if (ReferenceResource.getBusinessLogic(queriable) != null) {
				obj = (JetObject)(ReferenceResource.getBusinessLogic(queriable).get(blName));
			}
		}
		else {
			obj = referredDb.getResourceByName(resourceName);
		}

		if (obj == null) {
			throw new RefResourceException("Not Found Corresponding Object " + resourceName + " in JetUDatabase: " + referredDb);
		}
		else {
			return obj;	
		}

	}

	/**
	 * Drops the first three dot-segments: "a.b.c.d.e" gives "d.e". With fewer dots, indexOf
	 * returns -1 and substring(0) keeps the remainder, so "a.b" gives "b". Input that StringTools
	 * treats as empty gives null.
	 */
	private String getAfterThirdSegment(String name1) {
		String name = null;
		if (!StringTools.isEmptyStringWithTrim(name1)) {
			int index = name1.indexOf(".");
			name = name1.substring(index + 1);
			
			index = name.indexOf(".");
			name = name.substring(index + 1);
			
			index = name.indexOf(".");
			name = name.substring(index + 1);
		}
		return name;
	}

	private String getFilterName(String name1) {
		String name = null;
		if (!StringTools.isEmptyStringWithTrim(name1)) {
			int index = name1.indexOf(".");
			name = name1.substring(index + 1);
			
			index = name.indexOf(".");
			name = name.substring(index + 1);
			
			index = name.indexOf(".");
			// The name must hold at least three dots; with fewer, index is -1 here and null is
			// returned. For "a.b.c.d" this returns "c".
			if (index < 0)
				return null;
			name = name.substring(0, index);
		}
		return name;
	}

	/**
	 * Drops the first two dot-segments: "a.b.c.d" gives "c.d", and a name with one dot gives its
	 * second segment.
	 */
	private String getBusinessLogicName(String name1) {
		String name = null;
		if (!StringTools.isEmptyStringWithTrim(name1)) {
			int index = name1.indexOf(".");
			name = name1.substring(index + 1);
			
			index = name.indexOf(".");
			name = name.substring(index + 1);
		}
		return name;
	}

	/**
	 * Returns the second dot-segment: "a.b.c" and "a.b" both give "b". A name with no dot is
	 * returned whole, because indexOf yields -1 and substring(0) keeps everything.
	 */
	private String getCategoryName(String resourceName) {
		String name = null;
		if (!StringTools.isEmptyStringWithTrim(resourceName)) {
			int index = resourceName.indexOf(".");
			name = resourceName.substring(index + 1);
			
			if (name.indexOf(".") != -1) { // keep only the segment between the first and second dot
				name = name.substring(0, name.indexOf("."));
			}
		}
		return name;
	}

	private boolean isDetailInfoType(ReferObject refObj) {
		int type = refObj.getType();
		// True for codes 12 through 19, which resolveReferObject resolves through a queriable's
		// business logic.
		if (type != 12 && type!= 13 && type != 14 && type != 15 && type != 17 && type != 16 && type != 19 && type != 18)
			return false;
		return true;
	}

	/**
	 * List the supported report files in a catalog directory
	 * @param catPath catalog path of report
	 * @return names of the report files.
	 */
	public Vector searchReportByCatPath(String catPath){
				
		// Lists only the directory's direct entries. A missing path, a non-directory or a null
		// from list() gives an empty vector.
		Vector ret = new Vector();
		
		String[] reportTypes = null;
		File f = new File(catPath);
	
		if (f.exists() && f.isDirectory()){
		  reportTypes = f.list();
		}
		
		if (reportTypes == null) {
			return ret;
		}
		
		//judge file type
		
		for (int i = 0; i < reportTypes.length; i++){
			String reportType = reportTypes[i];
			if (isSupportReportType(reportType)){
			  ret.add(reportType);
			}
		} 
		return ret;   
	}
	

	/**
	 * whether the report type is support
	 * @param reportType file name of report
	 * @return true if the file name ends with a supported suffix.
	 */
	public boolean isSupportReportType(String reportType){
		for (int i = 0; i < supportReportType.length; i++){
			String suffix = supportReportType[i];
			// Both sides are lower-cased, so "Sales.CLS" matches ".cls"; the name must not be
			// null.
			if (reportType.toLowerCase().endsWith(suffix.toLowerCase())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Suffix of the reference database script whose presence isEverCreatedDB checks.
	 */
	public static final String DB_FILE_SUFFIX = "_ref.script";

	public boolean isEverCreatedDB(String path, String databaseName){
		// path is concatenated as given, so it must already end with a separator; "/cat/" and "db"
		// give "/cat/db_ref.script".
		String fileName = path + databaseName + DB_FILE_SUFFIX;
		File f = new File(fileName);
		
		if (f.exists() && f.isFile()) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Applies one rename to one dependent object, choosing the edit by the dependent's exact class
	 * and often by the kind of the renamed object. It returns the dependent for universe resources
	 * and business-logic nodes, so renameReferredEntities collects them, and null for reports and
	 * unrecognised kinds.
	 */
	private Object renameReference(RenameTool tool, JetObject renamedObj, JetObject updatedObj, String newName, String oldName, Hashtable reportSets) {
		Class clazz = updatedObj.getClass();

		if (clazz.equals(JetUFormula.class)) {
			tool.updateFormula((JetUFormula)updatedObj, oldName, newName);
			return updatedObj;
		}
		else if (clazz.equals(JetUFileQuery.class)) {
			JetUFileQuery j_FileQuery = (JetUFileQuery)updatedObj;
			// A field renamed inside this same file query is updated as a field of the query; any
			// other renamed object is updated as a reference in its SQL.
			if (! (renamedObj instanceof JetUFileQueryField) || !(renamedObj.getParent().equals(j_FileQuery))) {
				tool.updateFileQuery(j_FileQuery, oldName, newName);
				return updatedObj;
			}
			else {
				tool.updateFileQueryField(j_FileQuery, oldName, newName);
				return updatedObj;
			}
		}
		else if (clazz.equals(JetUSummary.class)) {
			tool.updateSummary((JetUSummary)updatedObj, oldName, newName);
			return updatedObj;
		}
		else if (clazz.equals(JetUQuery.class) || clazz.equals(JetUDemandQuery.class)) {
			renameQueryReference(tool, renamedObj, (JetUQuery)updatedObj, oldName, newName);
			return updatedObj;
		}
		else if (clazz.equals(JetUUserDataSource.class) && renamedObj.getClass().equals(JetUParameter.class)) {
			tool.updateUDSParameter((JetUUserDataSource)updatedObj, oldName, newName);
			return updatedObj;
		}
		else if (clazz.equals(JetUProcedure.class) && renamedObj.getClass().equals(JetUParameter.class)) {
			tool.updateProcedureParameter((JetUProcedure)updatedObj, oldName, newName);
			return updatedObj;
		}
		else if (clazz.equals(Dimension.class)) {
			// Dimensions, measures and detail infos hold a single mapping name. It is replaced
			// only when a field, formula or source column was renamed, not a table or query.
			if (renamedObj instanceof JetUField || renamedObj instanceof JetUFormula || renamedObj instanceof JetUFileQueryField || renamedObj instanceof JetUUDSField || renamedObj instanceof JetUProcField) {
				((Dimension)updatedObj).setRefMappingName(newName);
			}
			return updatedObj;
		}
		else if (clazz.equals(Measure.class)) {
			if (renamedObj instanceof JetUField || renamedObj instanceof JetUFormula || renamedObj instanceof JetUFileQueryField || renamedObj instanceof JetUUDSField || renamedObj instanceof JetUProcField) {
				((Measure)updatedObj).setRefMappingName(newName);
			}
			return updatedObj;
		}
		else if (clazz.equals(DetailInfo.class)) {
			if (renamedObj instanceof JetUField || renamedObj instanceof JetUFormula || renamedObj instanceof JetUFileQueryField || renamedObj instanceof JetUUDSField || renamedObj instanceof JetUProcField) {
				((DetailInfo)updatedObj).setRefMappingName(newName);
			}
			return updatedObj;
		}
		else if (clazz.equals(Category.class)) {
			if (renamedObj instanceof Category) {
				Category category = (Category)updatedObj;
				// A failure here is printed rather than logged, and the object is still returned
				// as updated.
				try {
					tool.updateCategory(category, oldName, newName);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			return updatedObj;
		}
		else if (clazz.equals(BusinessLogic.class)) {
			if (renamedObj instanceof BusinessLogic) {
				BusinessLogic businessLogic = (BusinessLogic)updatedObj;
				try {
					tool.updateBusinessLogic(businessLogic, oldName, newName);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			// A renamed field or formula also rewrites the business logic's query, which is cast
			// to JetUQuery and so must be one.
			if (renamedObj instanceof JetUField || renamedObj instanceof JetUFormula || renamedObj instanceof JetUFileQueryField || renamedObj instanceof JetUUDSField || renamedObj instanceof JetUProcField) {
				renameQueryReference(tool, renamedObj, (JetUQuery)((BusinessLogic)updatedObj).getQuery(), oldName, newName);
			}
			return updatedObj;
		}
		else if (updatedObj instanceof FilterInfo) {
			((FilterInfo)updatedObj).updateReferenceName(oldName, newName);
			return updatedObj;
		}
		else if (clazz.equals(RefReport.class)) {
			RefReport refReport = (RefReport)updatedObj;
			// A report set the caller already loaded is reused from reportSets by file name, so
			// the rename edits that in-memory set instead of the file.
			if (reportSets.containsKey(refReport.getFileName())) {
				refReport.setReport((JetRptReportSet)(reportSets.get(refReport.getFileName())));
			}
			try {
				renameReportReference(tool, renamedObj, refReport, oldName, newName);
			} catch (RefResourceException e) {
				if (log.isErrorEnabled()) log.error("Rename ReferredBy Report failed: " + refReport);
			}
			// Reports are never returned, so they do not appear in renameReferredEntities' result.
			return null;
		}
		else {
			// A dependent that is the renamed object's parent is skipped without a log entry; any
			// other unknown kind is logged.
			if (!renamedObj.getParent().equals(updatedObj)) {
				if (log.isErrorEnabled()) log.error("UNKNOWN Type To Rename, renamedObj: " + renamedObj + " ,updateObj: " + updatedObj);
			}
		}
		return null;
	}

	/**
	 * With no loaded report set, the report is rewritten by file name; otherwise the set in memory
	 * is edited. Read and write failures both become a RefResourceException naming the report.
	 */
	private void renameReportReference(RenameTool tool, JetObject renamedObj, RefReport updatedReport, String oldName, String newName) throws RefResourceException {
		JetRptReportSet reportSet = updatedReport.getReport();
		try {
			if (reportSet == null) {
				tool.replace(updatedReport.getFullName(), renamedObj.getClass(), oldName, newName);
			}
			else {
				tool.replace(reportSet, renamedObj.getClass(), oldName, newName);
			}
		} catch (ReadFailureException e) {
			throw new RefResourceException("save report failed: " + updatedReport.getFullName());
		} catch (WriteFailureException e) {
			throw new RefResourceException("save report failed: " + updatedReport.getFullName());
		}
	}

	/**
	 * Dispatches on the renamed object's exact class. Any other queriable counts as a union member
	 * when its name appears among the query's unions, and as a subquery otherwise.
	 */
	private void renameQueryReference(RenameTool tool, JetObject renamedObj, JetUQuery updatedQuery, String oldName, String newName) {
		Class clazz = renamedObj.getClass();
 		if (clazz.equals(JetUFormula.class)) {
 			tool.updateQueryFormula(updatedQuery, oldName, newName);
 		}
 		else if (clazz.equals(JetUField.class) || clazz.equals(JetUDBField.class)) {
 			tool.updateQueryField(updatedQuery, oldName, newName);
 		}
 		else if (clazz.equals(JetUParameter.class)) {
 			tool.updateQueryParameter(updatedQuery, oldName, newName);
 		}
 		else if (clazz.equals(JetUTableView.class) || clazz.equals(JetUTable.class)) {
 			tool.updateQueryTable(updatedQuery, oldName, newName);
 		}
 		else if (renamedObj instanceof JetUQueriable) {
 			if (isUnionOf(renamedObj, updatedQuery)) {
 				tool.updateQueryUnion(updatedQuery, oldName, newName);
 			}
 			else {
 				tool.updateQuerySubquery(updatedQuery, oldName, newName);
 			}
		}
 		else {
			if (log.isErrorEnabled()) log.error("Rename ReferredBy JetUQuery, Unknown type: " + renamedObj);
		}
	}

	/**
	 * Union names are compared case-insensitively with the subquery's name; an object that is not
	 * a JetUQuery is never a union member.
	 */
	private boolean isUnionOf(JetObject obj, JetUQuery query) {
		if (!(obj instanceof JetUQuery))
			return false;
		
		JetUQuery subQuery = (JetUQuery)obj;
		Vector vUnion = query.psqlQuery.vUnion;
		for (int i=0; i<vUnion.size(); i++) {
			if (((PsqlUnion)vUnion.get(i)).getUnionQuery().equalsIgnoreCase(subQuery.name.get()))
				return true;
		}
		return false;
	}
    
	/**
	 * A null object is never required; a view is judged by its table type, and everything else by
	 * its class.
	 */
	public boolean isRequired(JetObject obj, Vector types){
		if (obj == null) {
			return false;
		}
		else if (obj instanceof JetUTableView) {
			return isTableViewRequired((JetUTableView)obj, types);
		}
		else {
			return isRequired(obj.getClass(), types);
		}
	}
	
	private boolean isTableViewRequired(JetUTableView tv, Vector types) {
		int tableType = tv.getTableType();
		if (tableType == 1) {
			return isRequired(1, types);
		}
		else if (tableType == 2) {
			return isRequired(2, types);
		}
		else {
			return false;
		}
	}

	/**
	 * types holds Integer codes, and Vector.contains compares with equals, so a freshly boxed
	 * value matches.
	 */
	public boolean isRequired(int type, Vector types){
		return types.contains(new Integer(type));
	}
    
	public boolean isRequired(Class clazz, Vector types){
		
		Integer type = null;
		try {
			type = getType(clazz);
		} catch (RefResourceException e) {
			return false;
		}
		
		// A field is required when some kind of object that can own it is required, as
		// isFieldTypeRequired decides; an unregistered class is not required.
		if (type.equals(new Integer(0))) {
			try {
				return isFieldTypeRequired(clazz, types);
			} catch (RefResourceException e1) {
				return false;
			}
		}			
		
		return isRequired(type.intValue(), types);
	}

	/**
	 * Database fields and query field columns count when tables, views or queries (1, 2, 7) are
	 * asked for. Procedure, file-query, UDS and hierarchical fields follow their container's code:
	 * 3, 4, 5 or 6.
	 */
	private boolean isFieldTypeRequired(Class clazz, Vector types) throws RefResourceException {
		if (clazz.equals (JetUField.class) || clazz.equals(JetUDBField.class)) {
			if (isRequired(1, types) || isRequired(2, types) || isRequired(7, types))
				return true;
			else 
				return false;
		}
		else if (clazz.equals (JetUFldQueryField.class)) {
			if (isRequired(1, types) || isRequired(2, types) || isRequired(7, types))
				return true;
			else 
				return false;
		}
		else if (clazz.equals(JetUProcField.class) ) {
			if (isRequired(3, types))
				return true;
			else 
				return false;
		}
		else if (clazz.equals(JetUFileQueryField.class) ) {
			if (isRequired(4, types))
				return true;
			else
				return false;
		}				
		else if (clazz.equals(JetUUDSField.class) ) {
			if (isRequired(5, types))
				return true;
			else
				return false;
		}				
		else if (clazz.equals(JetUHDSField.class)) {
			if (isRequired(6, types))
				return true;
			else
				return false;
		}
		else {
			throw new RefResourceException("Not support Field Type: " + clazz);
		}
		
	}

	/**
	 * Formulas are moved to the front before anything is updated. The returned vector holds the
	 * updated non-report objects in processing order, and every input element must be a JetObject.
	 */
	public Vector renameReferredEntities(JetObject renamedObj, Vector ret, String oldName, String newName, JetUDatabase updatedDB, Hashtable reportSets) {
		Vector new_formula_ret = new Vector();
		// One RenameTool, bound to the updated database, is shared by every update in this call.
		RenameTool tool = new RenameTool(updatedDB);
		ret = moveFormulasFirst(ret);
		for (int i=0; i<ret.size(); i++) {
			Object update_object = ret.elementAt(i);
			Object updatedObj = renameReference(tool, renamedObj, (JetObject)update_object, oldName, newName, reportSets);
			if (updatedObj != null)
				new_formula_ret.add(updatedObj);
		}
		return new_formula_ret;
	}

	/**
	 * Each formula is inserted at index 0, so formulas end up first in reverse of their original
	 * order while other objects keep their relative order. For example, [A, F1, B, F2] becomes
	 * [F2, F1, A, B].
	 */
	private Vector moveFormulasFirst(Vector ret) {
		Vector ret1 = new Vector();
		for (int i=0; i<ret.size(); i++) {
			Object obj = ret.get(i);
			if (obj instanceof JetUFormula) {
				ret1.insertElementAt(obj, 0);
			}
			else {
				ret1.add(obj);
			}
		}
		return ret1;
	}
	
	/**
	 * Removes oldName from the end of objectKey when it is there: "rpt.Sales" with "Sales" gives
	 * "rpt.". Otherwise, or when either argument is null, the key is returned unchanged.
	 */
	public String cutStringTail(String objectKey, String oldName) {
		if (objectKey == null || objectKey == "" || oldName == null || oldName == "") {
			return objectKey;
		}
		else if (objectKey.endsWith(oldName)) {
			return objectKey.substring(0, objectKey.length() - oldName.length());
		}
		else {
			return objectKey;
		}
	}
}
