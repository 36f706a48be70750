package jet.rptservice.design;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * RunReport  status of a report sheet
 * refreshedDataSetNames get the names of the data sets refreshed in an RunReport operation
 * when getting refreshedDataSetComponentNames  according to any dataset, you will get
 * the names of all the invalided  components

 */
public class ReportStatus {
	private boolean valid;

	/**
	 * Maps each data set name to a Vector of invalid component names.
	 */
	private HashMap refreshDataSetInfo;

	/**
	 * Starts out valid, with no refreshed data sets.
	 */
	ReportStatus() {
		valid = true;
		refreshDataSetInfo = new HashMap();
	}

	public boolean isValid() {
		return valid;
	}

	/**
	 * The order follows HashMap key order, not refresh order.
	 */
	public String[] getRefreshedDataSetNames() {
		Vector v = new Vector();
		for (Iterator i = this.refreshDataSetInfo.keySet().iterator();
				i.hasNext();) {
			v.addElement( i.next ());
		}
		return (String[])v.toArray(new String[v.size()]);
	}

	public String[] getInvalidComponentNames(String dsName) {
		Vector v = (Vector) refreshDataSetInfo.get(dsName);
		// An unknown data set yields an empty array, never null.
		return v == null ? new String[0] : (String[])v.toArray(new String[v.size()]);
	}

	protected void setValid(boolean valid)
	{
		this.valid = valid;
	}

	protected HashMap getRefreshDataSetInfo()
	{
		return refreshDataSetInfo;
	}

	protected void setRefreshDataSetInfo(HashMap refreshDataSetInfo) {
		this.refreshDataSetInfo = refreshDataSetInfo;
	}

	void reset()
	{
		valid = true;
		if(refreshDataSetInfo == null || refreshDataSetInfo.isEmpty()){
			return;
		}

		// Each Vector is cleared before the map, so lists already handed out through
		// getRefreshDataSetInfo are emptied too.
		Iterator it = refreshDataSetInfo.values().iterator();
		while(it.hasNext()){
			Vector v = (Vector)it.next();
			if(v != null){
				v.clear();
			}
		}
		refreshDataSetInfo.clear();
	}

	public String toString()
	{
		return null;
	}
}
