/*
 * Describes where a GoTo should locate. The no-argument constructor marks that no locate is
 * needed. The other requires two non-empty arrays of equal length, pairing each group index with
 * the value to locate in it, plus a flag for single-value locating.
 */
package jet.rptservice.engine.infocenter;

import jet.connect.DbValue;

/**
 * Holds the locate info of a GoTo: the group indexes, the values to locate,
 * and whether a single value is located.
 */

public class GoToInfo {
    private boolean needLocate;
    private int[] groupIndexs;
    private DbValue[] locateValues;
    private boolean singleValue;
    
    public GoToInfo(){
        this.needLocate = false;
    }
    
    public GoToInfo(int[] groupIndexs,DbValue[] locateValues,boolean singleValue)
    {
        // These checks throw AssertionError directly, so they apply even when Java assertions are
        // disabled.
        if(groupIndexs == null || locateValues == null){
            throw new AssertionError("groupIndexs or dbValues can not be null");
        }
        if(groupIndexs.length <= 0 || locateValues.length <= 0){
            throw new AssertionError("the length of these two array must >=1");
        }
        if(groupIndexs.length != locateValues.length){
            throw new AssertionError("groupIndexs.length must equals to dbValues.length");
        }
        
        this.needLocate = true;
        // The arrays are kept as passed in, not copied.
        this.groupIndexs = groupIndexs;
        this.locateValues = locateValues;
        this.singleValue = singleValue;
    }
    
    public String toString(){
        StringBuffer buf = new StringBuffer();
        buf.append("GoToInfo{ " +
                "<needLocate:"+this.needLocate+"> , ");
        
        //groupIndexs info:
        if(this.groupIndexs != null){
            buf.append("<groupIndexs:[");
            // The first num-1 entries get a trailing comma and the last one closes the bracket, so
            // {3, 5} prints as "<groupIndexs:[3,5]> , "; an empty array prints "[]".
            int i = 0,num = this.groupIndexs.length;
            for(; i < num-1; i++){
                buf.append(this.groupIndexs[i] + ",");
            }
            if(i < num){
                buf.append(this.groupIndexs[i] + "]> , ");
            }else{
                buf.append("]> , ");
            }
        }else{
            buf.append("<groupIndexs:null> , ");
        }
        
        //locateValues info:
        if(this.locateValues != null){
            buf.append("<locateValues:[");
            int i = 0,num = (this.locateValues == null) ? 0 : this.locateValues.length;
            for(; i < num-1; i++){
                buf.append(this.locateValues[i] + ",");
            }
            if(i < num){
                buf.append(this.locateValues[i] + "]> , ");
            }else{
                buf.append("]> , ");
            }
            
            // The singleValue flag is printed only when locateValues is set, which the no-argument
            // constructor leaves null.
            buf.append("<singleValue:"+this.singleValue+">");
        }else{
            buf.append("<locateValues:null> , ");
        }
        
        return buf.toString();
    }
    
    /**
     * False only for objects made with the no-argument constructor, whose arrays are then null.
     */
    public boolean isNeedLocate(){
        return this.needLocate;
    }

    public int[] getGroupIndexs() {
        return this.groupIndexs;
    }
    
    public DbValue[] getLocateValues() {
        return this.locateValues;
    }
    
    public boolean locateSingleValue(){
        return this.singleValue;
    }
}
