/*
 * Describes a report dataset whose resources come from a named query of a named data source. The
 * constructors create the two name properties with their own editors, then set the mapping list
 * source and type. Resource, SQL type and business logic lookups all go through the current
 * universe, keyed by the data source name and query name together. isSummary, isFormula and
 * isColumn classify a resource by the type of the object that lookup returns. Static tables of
 * property positions and editor groups are shared by every instance.
 */
package jet.reportset;

import java.util.HashMap;
import java.util.Vector;

import jet.connect.DbColDesc;
import jet.controls.JetProperty;
import jet.controls.JetString;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.universe.JetUCloneable;
import jet.universe.JetUFormula;
import jet.universe.JetUQueriable;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUSummary;
import jet.universe.businesslogic.JBusinessLogic;
import jet.util.HashVector;

/**
 *	class JetRptQueryDataSet<p>
 *	Description: query dataset holding a data source name and a query name
 */
public class JetRptQueryDataSet extends JetRptDataSet
{
	JetString	dsName;
	JetString	queryName;
	
	public String toString()
	{
		// Builds one line such as "{ InstName: X, type: 1, catalogName: C, dsName: D, queryName: Q
		// }" from the current property values.
		StringBuffer buff = new StringBuffer();
		buff.append("{ InstName: ").append(getInstName());
		buff.append(", type: ").append(getMappingListType());
		buff.append(", catalogName: ").append(getCatalogName());
		buff.append(", dsName: ").append(getDsName());
		buff.append(", queryName: ").append(getQueryName()).append(" }");
		return buff.toString();
	}
	
	public JetRptQueryDataSet()
	{
		initProperties();
		setMappingListSrc(1);
		setMappingListType(1);
		super.initEditors();
	}
	public JetRptQueryDataSet(int type)
	{
		// Unlike the no-argument constructor, this one takes the mapping list type from the caller
		// and does not call initEditors.
		initProperties();
		setMappingListSrc(1);
		setMappingListType(type);
	}
	public String getDsName() {
		return dsName.get();
	}
	public void setDsName(String name) {
		dsName.set(name);
	}
	public String getQueryName() {
		return queryName.get();
	}
	public void setQueryName(String name) {
		queryName.set(name);
	}

	// returns the current qualified business logic name of the queriable when it differs from the stored one
	public String getBlName() {
		String bl = blName.get();
		// A null or blank stored name is returned as is, with no lookup. Otherwise, a stored "A"
		// with current name "B" returns "B". If the universe, queriable or business logic is
		// missing, newName is null, differs from "A", and null is returned.
		if( (bl != null)&&(bl.trim().length() != 0) ){
			JetUQueriable queriable = (getCurrentUniverse() == null) ? null : getCurrentUniverse().getQueriableByResourceName(dsName.get(), queryName.get());
			JBusinessLogic businessLogic = (queriable == null) ? null : ObjectLogicFactory.getDataSetLogic().getBusinessLogic(queriable);
			String newName = (businessLogic == null) ? null : businessLogic.getBLQualifyName();
			if(!bl.equals(newName)){
				return newName;
			}
		}
		return bl;
	}

	public Object getResourceByName(String resourceName)
	{
		// Needs a current universe, since getCurrentUniverse() is dereferenced directly;
		// getSQLType below has the same requirement.
		return getCurrentUniverse().getResourceByName(dsName.get(), queryName.get(), resourceName);
	}
	
	public DbColDesc getSQLType(String resourceName)
	{
		return getCurrentUniverse().getSQLType(dsName.get(), queryName.get(), resourceName);
	}

	public boolean isSummary(String resourceName) {
		Object obj = getResourceByName(resourceName);
		// A null lookup passes the cast and gives false. A non-null result that is not a
		// JetUResourceEntity makes this cast throw ClassCastException. isFormula and isColumn
		// follow the same steps.
		obj = (JetUResourceEntity)obj;
		if(obj == null) return false;
		return (obj instanceof JetUSummary);
	}

	public boolean isFormula(String resourceName) {
		Object obj = getResourceByName(resourceName);
		obj = (JetUResourceEntity)obj;
		if(obj == null) return false;
		return (obj instanceof JetUFormula);
	}

	public boolean isColumn(String resourceName) {
		Object obj = getResourceByName(resourceName);
		obj = (JetUResourceEntity)obj;
		if(obj == null) return false;
		// Treats a resource as a column when it is a JetUCloneable.
		return (obj instanceof JetUCloneable);
	}

	/**
	 * Description: get dataset instance name prefix
	 */
	public String getInstancePrefix() {
		return "QueryDataSet";
	}
	public String getDataSourceName() {
		return getDsName();
	}

	public void setDataSourceName(String dsName) {
		setDsName(dsName);
	}
// Property Support methods
	private static final HashMap propertyIndexes = new HashMap(20);
	static 
        {
		// Maps 20 names to positions 0 to 19 in insertion order, for example dsName to 3 and
		// queryName to 14; reordering shifts every later position.
		int i = 0;
		propertyIndexes.put("AnchorDispValue",new Integer(i++));
		propertyIndexes.put("DataDriver",new Integer(i++));
		propertyIndexes.put("StyleName",new Integer(i++));
		propertyIndexes.put("dsName",new Integer(i++));
		propertyIndexes.put("blName",new Integer(i++));
		
		propertyIndexes.put("dataSrc",new Integer(i++));
		propertyIndexes.put("MaxRecords",new Integer(i++));
		propertyIndexes.put("Function",new Integer(i++));
		propertyIndexes.put("RecordSecurity",new Integer(i++));
		propertyIndexes.put("QueryEditor",new Integer(i++));
		
		propertyIndexes.put("TOCAnchor",new Integer(i++));
		propertyIndexes.put("RecordsPerPage",new Integer(i++));
		propertyIndexes.put("SrcListType",new Integer(i++));
		propertyIndexes.put("CatalogName",new Integer(i++));
		propertyIndexes.put("queryName",new Integer(i++));
		
		propertyIndexes.put("SecurityName",new Integer(i++));
		propertyIndexes.put("MaxPageNumber",new Integer(i++));
		propertyIndexes.put("DisplayName",new Integer(i++));
		propertyIndexes.put("IsAlphabeticOrder",new Integer(i++));
		propertyIndexes.put("additionalMappingNames",new Integer(i++));
	}
	
	/**
	 * Defines three named groups: Others with five entries including queryName and dsName,
	 * Security with three and DataBuffer with two; each entry is also a key in propertyIndexes.
	 */
	private static final HashVector propGroups = new HashVector(3);
	static{
		Vector v, groupNames = null;

		groupNames = null;
		String string1 = "Others";
		v = new Vector(5);
		v.add("QueryEditor"); 
		v.add("DataDriver"); 
		v.add("MaxRecords"); 
		v.add("queryName");
		v.add("dsName");
		propGroups.put(string1,v);

		String string2 = "Security";
		v = new Vector(3);
		v.add("RecordSecurity"); 
		v.add("Function"); 
		v.add("SecurityName"); 
		propGroups.put(string2,v);

		String string3 = "DataBuffer";
		v = new Vector(2);
		v.add("RecordsPerPage"); 
		v.add("MaxPageNumber"); 
		propGroups.put(string3,v);
		
	}
	
	public HashMap getIndecialMap()
	{
		return propertyIndexes;
	}
	private void initProperties()
	{
		dsName = new JetString(this, "dsName");
		queryName = new JetString(this, "queryName");
		// Both name properties get edit flag 2, their own editor type and canChangeByOthers set to
		// false.
		queryName.setEditFlag(2);
		queryName.setEditorType(JetProperty.QUERY_EDITOR);
		queryName.setCanChangeByOthers(false);
		dsName.setEditFlag(2);
		dsName.setEditorType(JetProperty.DATASOURCE_EDITOR);
		dsName.setCanChangeByOthers(false);
	}
	
        	public HashVector getPropGrpsDesc()
	{
		// Groups are returned only when the inherited bEditable flag is set; otherwise callers get
		// null.
		if (bEditable)
   		{
   			return propGroups;
   		}
	
		else return null;
	
	}
	
	
}
