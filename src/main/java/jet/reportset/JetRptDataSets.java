/*
 * Holds a report set's data sets as children, looked up by instance name; adding and removing go
 * through the basic component logic.
 */
package jet.reportset;

import java.util.Vector;

import jet.report.JetRptContainer;
import jet.report.JetRptObject;
import jet.reportLogic.objectLogic.ObjectLogicFactory;

public class JetRptDataSets extends JetRptContainer
{
	public JetRptDataSet getDataSet(String dataSetName)
	{
		if (dataSetName == null)
			return null;

		// Looked up by instance name; a null name gives null without searching.
		return (JetRptDataSet) nameToObject(dataSetName);
	}
	
	public String[] getDataSetIds()
	{
		Vector children = getChildren();
		// Ids follow the order of the children.
		String[] set = new String[children.size()];
		for(int i = 0; i < children.size(); i ++)
		{
			set[i] = ((JetRptObject)children.elementAt(i)).getInstName();
		}
		return set;
	}
	
	public JetRptDataSet addDataSet(JetRptDataSet dataSet)
	{
	  return (JetRptDataSet)ObjectLogicFactory.getBasicComponentLogic().add(this, (JetRptObject)dataSet);
	}
	
	public JetRptDataSet remomveDataSet(JetRptDataSet dataSet)
	{
	  return (JetRptDataSet)ObjectLogicFactory.getBasicComponentLogic().remove((JetRptObject)dataSet);
	}
		
	public String getInstancePrefix()
	{
		return "DataSets";
	}
}
