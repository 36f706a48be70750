/*
 * Describes a report dataset bound to a modeling name and a list of join names, each held as a
 * property object created against this dataset. Both constructors build those property objects
 * first and then set the mapping list source and type. The type is 3 by default or is given by the
 * caller. A static table gives each property name a position and is returned through
 * getIndecialMap, so all instances share it.
 */
package jet.reportset;

import java.util.HashMap;
import java.util.Vector;

import jet.controls.JetString;
import jet.controls.JetVector;

/**
 *	class JetRptModelingDataSet<p>
 *	Description: model dataset holding a modeling name and a join list
 */
public class JetRptModelingDataSet extends JetRptDataSet
{
	JetString modelingName;
	JetVector joinNames;
	
	public JetRptModelingDataSet()
	{
		// Must come first, because the property fields are only assigned in findColumns and any
		// getter or setter called earlier would meet null fields.
		findColumns();
		setMappingListSrc(0);
		setMappingListType(3);
	}

	public JetRptModelingDataSet(int type)
	{
		findColumns();
		setMappingListSrc(0);
		setMappingListType(type);
	}

	
	public String getModelingName() {
		return modelingName.get();
	}
	public void setModelingName(String name) {
		modelingName.set(name);
	}

	public Vector getJoinNames() {
		return joinNames.get();
	}
	public void addJoinName(String joinName) {
		// A name already in the list is not added again, so adding the same join twice leaves one
		// entry.
		if(!getJoinNames().contains(joinName))
			joinNames.add(joinName);
	}
	public void deleteJoinName(String joinName) {
		joinNames.remove(joinName);	
	}
	
	public Object getResourceByName(String resourceName) {
		return null;
	}

	/**
	 * Description: get dataset instance name prefix
	 */
	public String getInstancePrefix() {
		return "ModelingDataSet";
	}
	
// Property Support methods

	private void findColumns()
	{
		modelingName = new JetString(this, "modelingName");
		joinNames = new JetVector(this,"joinNames");
	}

	/**
	 * Holds 20 property names mapped to consecutive positions 0 to 19 in insertion order, for
	 * example joinNames to 3 and modelingName to 13; inserting or moving a name shifts every later
	 * position.
	 */
	private static final HashMap propertyIndexes = new HashMap(20);
	static{
		int i = 0;
		propertyIndexes.put("AnchorDispValue",new Integer(i++));
		propertyIndexes.put("DataDriver",new Integer(i++));
		propertyIndexes.put("StyleName",new Integer(i++));
		propertyIndexes.put("joinNames",new Integer(i++));
		propertyIndexes.put("blName",new Integer(i++));
		
		propertyIndexes.put("dataSrc",new Integer(i++));
		propertyIndexes.put("MaxRecords",new Integer(i++));
		propertyIndexes.put("Function",new Integer(i++));
		propertyIndexes.put("RecordSecurity",new Integer(i++));
		propertyIndexes.put("QueryEditor",new Integer(i++));
		
		propertyIndexes.put("TOCAnchor",new Integer(i++));
		propertyIndexes.put("RecordsPerPage",new Integer(i++));
		propertyIndexes.put("SrcListType",new Integer(i++));
		propertyIndexes.put("modelingName",new Integer(i++));
		propertyIndexes.put("CatalogName",new Integer(i++));
		
		propertyIndexes.put("SecurityName",new Integer(i++));
		propertyIndexes.put("MaxPageNumber",new Integer(i++));
		propertyIndexes.put("DisplayName",new Integer(i++));
		propertyIndexes.put("IsAlphabeticOrder",new Integer(i++));
		propertyIndexes.put("additionalMappingNames",new Integer(i++));
	}

	public HashMap getIndecialMap()
	{
		return propertyIndexes;
	}
}
