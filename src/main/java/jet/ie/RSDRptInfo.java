/*
 * Holds one report entry: two int indexes, a report name, a view name and an id, all set only in
 * the constructor. hasMappingRptSet tests whether the entry matches a lookup, and toString joins
 * the fields with "@".
 */
package jet.ie;

public class RSDRptInfo {
	
     private int pIndex;
     private int sIndex;
     private String viewName;
     private String rptName;
     private String id;
     
     public RSDRptInfo(int pIndex,
                       String rptName,
                       String viewName,
                       String id,
                       int sIndex){
                               
     	this.pIndex = pIndex;
     	this.rptName = rptName;
     	this.viewName = viewName;
     	this.id = id;
     	this.sIndex = sIndex;
     }
     
     public int getSIndex(){
     	return this.sIndex;
     }
     
     public String getId(){
     	return this.id;
     }
     
     public int getPIndex(){
     	return this.pIndex;
     }
     
     public String getRptName(){
     	return this.rptName;
     }
     
     public String getViewName(){
     	return this.viewName;
     }
     
     public boolean hasMappingRptSet(int pIndex,
                                     String viewName,
                                     String rptName,
                                     String id){
                                     	
     	// Compares pIndex, viewName, rptName and id but not sIndex. Once pIndex matches, equals is
     	// called on the stored strings, so a null stored name or id throws NullPointerException.
     	if (this.pIndex == pIndex &&
     		this.viewName.equals(viewName) &&
     		this.rptName.equals(rptName) &&
     		this.id.equals(id)){
     		return true;
     	}
     	
     	return false;
     }
     
     public String toString(){
     	// The field order differs from the constructor's. For example, new RSDRptInfo(1, "r", "v",
     	// "x", 2) gives "1@v@r@x@2".
     	return new StringBuffer().append(pIndex)
     	                         .append("@")
     	                         .append(viewName)
     	                         .append("@")
     	                         .append(rptName)
     	                         .append("@")
     	                         .append(id)
     	                         .append("@")
     	                         .append(sIndex)
     	                         .toString();
     } 
}
