/*
 * Describes a report dataset that reads its resources from a named on-demand query of a named data
 * source and also keeps a list of join names. The constructor creates the three property objects,
 * gives the two name properties their own editors, sets the mapping list source and type, and then
 * runs the superclass editor setup. Resource lookups and the business logic name both go through
 * the current universe, keyed by the data source name and query name together. Static tables of
 * property positions and editor groups are shared by every instance.
 */
package jet.reportset;

import java.util.HashMap;
import java.util.Vector;

import jet.controls.JetProperty;
import jet.controls.JetString;
import jet.controls.JetVector;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.universe.JetUQueriable;
import jet.universe.businesslogic.JBusinessLogic;
import jet.util.HashVector;

/**
 *	class JetRptOnDemandDataSet<p>
 *	Description: on-demand dataset holding a data source name, an on-demand query name and a join list
 */
public class JetRptOnDemandDataSet extends JetRptDataSet
{

	JetString	dsName;
	JetString	onDemandQueryName;
	JetVector	joinNames;
	
	public JetRptOnDemandDataSet()
	{
		// Runs before the mapping setters and initEditors so the property fields are assigned
		// before anything can use them.
		initProperties();
		setMappingListSrc(4);
		setMappingListType(1);
		super.initEditors();
	}
	public String getOnDemandQueryName() {
		return onDemandQueryName.get();
	}
	public void setOnDemandQueryName(String name) {
		onDemandQueryName.set(name);
	}
	public String getDsName() {
		return dsName.get();
	}
	public void setDsName(String name) {
		dsName.set(name);
	}
	

	public Vector getJoinNames() {
		return joinNames.get();
	}
	
	public void addJoinName(String joinName) {
		// Ignores a name already in the list, so duplicates never build up.
		if(!getJoinNames().contains(joinName))
			joinNames.add(joinName);
	}
	
	public void deleteJoinName(String joinName) {
		joinNames.remove(joinName);	
	}
	
	public Object getResourceByName(String resourceName) {
		// Dereferences getCurrentUniverse() with no null check, so a current universe must exist;
		// the lookup is keyed by data source, on-demand query and resource name.
		return getCurrentUniverse().getResourceByName(dsName.get(), onDemandQueryName.get(), resourceName);
	}
	
	/**
	 * Description: get dataset instance name prefix
	 */
	public String getInstancePrefix() {
		return "OnDemandDataSet";
	}

	public String getDataSourceName() {
		return getDsName();
	}

	public void setDataSourceName(String dsName) {
		setDsName(dsName);
	}
	
	/**
	 * Maps the generic query name onto onDemandQueryName, so setQueryName and setOnDemandQueryName
	 * write the same property.
	 */
	public String getQueryName() {
		return getOnDemandQueryName();
	}

	public void setQueryName(String QueryName) {
		setOnDemandQueryName(QueryName);
	}	

	// returns the current qualified business logic name of the queriable when it differs from the stored one
	public String getBlName() {
		String bl = blName.get();
		// A null or blank stored name is returned as is, with no lookup. Otherwise, a stored "A"
		// with current name "B" returns "B". If the universe, queriable or business logic is
		// missing, newName is null, differs from "A", and null is returned.
		if( (bl != null)&&(bl.trim().length() != 0) ){
			JetUQueriable queriable = (getCurrentUniverse() == null) ? null : getCurrentUniverse().getQueriableByResourceName(dsName.get(), onDemandQueryName.get());
			JBusinessLogic businessLogic = (queriable == null) ? null : ObjectLogicFactory.getDataSetLogic().getBusinessLogic(queriable);
			String newName = (businessLogic == null) ? null : businessLogic.getBLQualifyName();
			if(!bl.equals(newName)){
				return newName;
			}
		}
		return bl;
	}
	
// Property Support methods
	private static final HashMap propertyIndexes = new HashMap(21);
	static {

		// Maps 21 names to positions 0 to 20 in insertion order, for example dsName to 4 and
		// onDemandQueryName to 15.
		int i = 0;
		propertyIndexes.put("AnchorDispValue",new Integer(i++));
		propertyIndexes.put("DataDriver",new Integer(i++));
		propertyIndexes.put("StyleName",new Integer(i++));
		propertyIndexes.put("joinNames",new Integer(i++));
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
		
		propertyIndexes.put("onDemandQueryName",new Integer(i++));
		propertyIndexes.put("SecurityName",new Integer(i++));
		propertyIndexes.put("MaxPageNumber",new Integer(i++));
		propertyIndexes.put("DisplayName",new Integer(i++));
		propertyIndexes.put("IsAlphabeticOrder",new Integer(i++));
		
		propertyIndexes.put("additionalMappingNames",new Integer(i++));
	}
	
	/**
	 * Defines three named groups: Others with five entries including both name properties,
	 * Security with three and DataBuffer with two; every entry is also a key in propertyIndexes.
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
		v.add("onDemandQueryName");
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
		onDemandQueryName = new JetString(this, "onDemandQueryName");
		joinNames = new JetVector(this,"joinNames");
		// The query and data source names each get edit flag 2, their own editor type and
		// canChangeByOthers set to false, while joinNames keeps its defaults.
		onDemandQueryName.setEditFlag(2);
		onDemandQueryName.setEditorType(JetProperty.QUERY_EDITOR);
		onDemandQueryName.setCanChangeByOthers(false);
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
