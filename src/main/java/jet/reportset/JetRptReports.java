/*
 * Holds the reports of a set and answers name lookups and name lists from its children, which are
 * all cast to JetRptReport.
 */
package jet.reportset;

import java.util.Vector;

import jet.report.JetRptContainer;

public class JetRptReports extends JetRptContainer{

	/**
	 * Linear search by exact instance name; returns null when nothing matches.
	 */
	public JetRptReport getReport(String name) {
		Vector c = getChildren();
		JetRptReport rpt=null;
		for(int i=0;i<c.size();i++){
			rpt = (JetRptReport)c.elementAt(i);
			if(rpt.getInstName().compareTo(name)==0)
				return rpt;
		}
		return null;
	}
    /**
     * Collects the names of reports whose status is 0 into a buffer sized for all children, then
     * copies only the first count entries.
     */
    public String[] getOpenedRptNames(){
        Vector v = getChildren();
        String[] names = new String[v.size()];
        int count = 0;
        for(int j = 0; j < v.size(); j ++){
            JetRptReport rpt = (JetRptReport)v.elementAt(j);
            if(rpt.getStatus() == 0){
                names[count] = rpt.getInstName();
                count ++;
            }
        }
        String[] retString = new String[count];
        for(int j = 0; j < count; j ++){
            retString[j] = names[j];
        }
        return retString;
    }
	public String[] getOpenedRptDisplayNames(){
		Vector v = getChildren();
		String[] names = new String[v.size()];
		int count = 0;
		for(int j = 0; j < v.size(); j ++){
			JetRptReport rpt = (JetRptReport)v.elementAt(j);
			if(rpt.getStatus() == 0){
				names[count] = rpt.getDisplayName();
				count ++;
			}
		}
		String[] retString = new String[count];
		for(int j = 0; j < count; j ++){
			retString[j] = names[j];
		}
		return retString;
	}
	/**
	 * Keeps child order and includes every report whatever its status.
	 */
	public String[] getAllReportsName(){
		Vector v = getChildren();
		String[] retString = new String[v.size()];
		for(int i  = 0; i < v.size(); i ++){
			retString[i] = ((JetRptReport)v.elementAt(i)).getInstName();
		}
		return retString;
	}
	public String[] getAllReportsDisplayName(){
		Vector v = getChildren();
		String[] retString = new String[v.size()];
		for(int i  = 0; i < v.size(); i ++){
			retString[i] = ((JetRptReport)v.elementAt(i)).getDisplayName();
		}
		return retString;
	}
	public String getInstancePrefix() {
		return "Reports";
	}

}
