/*
 * Collects, for one summary chart, the DSDBField instances that belong to its y1 and y2 value
 * templates, and computes the cell where missing-data text goes. Templates are added first with
 * addToY1 and addToY2; addField then matches each field's template against those lists and appends
 * a FieldInfo to the per-template list in y1Aixs or y2Aixs. copy carries the templates and indexes
 * over but none of the collected fields or the location.
 */
package jet.export.excel.chart;

import java.util.ArrayList;
import java.util.List;

import jet.datastream.DSDBField;
import jet.datastream.DSTemplatible;

/**
 * 汇总图表的字段信息.
 */
public class SumChartInfo implements ChartRefField,ChartFieldInfo,BindFieldInfo { 
    

    /** 对应field情况. */
    protected DSTemplatible catRef;
    /**
     * Template lists for the two value axes; their order fixes the slot order in y1Aixs and
     * y2Aixs.
     */
    protected List y1;
    protected List y2;
    
    /**
     * One entry per template slot, each a List of FieldInfo or null when no field has matched that
     * slot yet.
     */
    protected Object[] y1Aixs; 
    protected Object[] y2Aixs;
    
    
    /** 丢失数据位置.[sheetName]!$[columnName]$[row]. */
    private String missDataPostion;
    private short catIndex;
    private short serIndex;
   
    public void setCat(DSTemplatible catRef) {
       this.catRef = catRef; 
    }
    
    public boolean isDetail(){
        return false;
    }
    
    public void setCatSerIndex(short catIdx,short serIdx){
        this.catIndex = catIdx;
        this.serIndex = serIdx;
    }
    
    public void addToY1(DSTemplatible field) {
       if (this.y1 == null)
          this.y1 = new ArrayList();
       this.y1.add( field);
    }

    public void addToY2(DSTemplatible field) {
        if (this.y2 == null)
         this.y2 = new ArrayList();
        this.y2.add( field);
    }
    
    /**
     * Category handling does nothing here; a field whose template appears on both axes is recorded
     * on both.
     */
    public void addField(DSDBField temp, String groupSpName, int subIdx, int loopIdx) {
        this.addToCat( temp, groupSpName, subIdx, loopIdx);
        this.addToY1( temp, groupSpName, subIdx, loopIdx);
        this.addToY2( temp, groupSpName, subIdx, loopIdx);
    }

    protected void addToY2(DSDBField temp, String groupSpName, int subIdx, int loopIdx) {
        if( this.y2 != null){
            // The array is sized from y2 on the first matching call, so y2 templates should all be
            // added before fields arrive.
            if(this.y2Aixs==null)
                this.y2Aixs = new Object[this.y2.size()];
           
            for(int i=0; i<this.y2.size(); i++){
                Object ref = this.y2.get(i);
                // Templates are matched with equals, and a template listed twice gets its own
                // FieldInfo in each slot.
                if(ref.equals(temp.getTemplate())){
                    FieldInfo fi = new FieldInfo( temp, groupSpName, subIdx, loopIdx);
                    List tmp;
                    if(this.y2Aixs[i] == null)
                        tmp = new ArrayList();
                    else  
                        tmp = (List)y2Aixs[i];
                    
                    tmp.add(fi);
                    y2Aixs[i] = tmp; 
                }
            }
        }
    }

    protected void addToY1(DSDBField temp, String groupSpName, int subIdx, int loopIdx) {
        if(this.y1 == null)
            return;
        
        // Sized once from the current y1 length, so y1 templates must be complete before the first
        // addField.
        if(this.y1Aixs==null){
            this.y1Aixs = new Object[this.y1.size()];
        }
        for(int i=0; i<this.y1.size(); i++){
            Object ref = this.y1.get(i);
            if(ref.equals(temp.getTemplate())){
                FieldInfo fi = new FieldInfo( temp, groupSpName, subIdx, loopIdx);
                List tmp;
                if(this.y1Aixs[i] == null)
                    tmp = new ArrayList();
                else  
                    tmp = (List)y1Aixs[i];
                
                tmp.add(fi);
                y1Aixs[i] = tmp; 
            }
        }

    }

    /**
     * No body here; category fields are not collected.
     */
    protected void addToCat(DSDBField temp, String groupSpName, int subIdx,int loopIdx) {
    	
    }

    /**
     * col = subScol + (subEcol - subScol) / 2 with integer division, and rows likewise; the row is
     * written 1-based. Example: sheet "S", columns 2..6 and rows 0..10 give col 4, row 5 and
     * "S!$E$6".
     */
    public void setChartLoc( String sheetName, int subScol, int subSrow, int subEcol, int subErow){
        int col = subScol + ( subEcol - subScol)/2;
        int row = subSrow + ( subErow - subSrow)/2;
        StringBuffer sb = new StringBuffer();
        
        sb.append( sheetName).append("!$");
        sb.append( columnName( col)).append("$");
        sb.append( row + 1);
        this.missDataPostion = sb.toString();
    }
    
    /**
     * Zero-based index to letters: index / 26 - 1 picks the first letter when non-negative, index
     * % 26 the last. Example: 27 gives 0 and 1, so "AB".
     */
    private String columnName( int index){
        int bit2 = index/26 - 1;
        int bit1 = index%26;
        String str = "";
        if (bit2 >= 0)
            str += String.valueOf(columnLetters[bit2]) + columnLetters[bit1];
        else
            str += columnLetters[bit1];
        return str;
    }
    
    private static char[] columnLetters = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H',
			'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V',
			'W', 'X', 'Y', 'Z'
	};
    
    public List getCat() {
    	return null;
    }
    
    public Object[] getY1(){
        return this.y1Aixs;
    }
    
    public Object[] getY2(){
        return this.y2Aixs;
    }

    public String getMissDataPostion(){
        return this.missDataPostion;
    }
    
    public short getCatIndex(){
        return this.catIndex;
    }
    
    public short getSerIndex(){
        return this.serIndex;
    }
    
    /**
     * Assigns the y1 and y2 list objects themselves, so the copy shares them with this instance.
     */
    protected void setParameter( ChartFieldInfo chart){
        SumChartInfo dest = (SumChartInfo)chart;
        
        dest.catRef = this.catRef;
        dest.y1 = this.y1;
        dest.y2 = this.y2;
        
        dest.catIndex = this.catIndex;
        dest.serIndex = this.serIndex;
    }
    
    /**
     * The new instance has no collected axis fields and no missing-data position.
     */
    public ChartFieldInfo copy(){
        SumChartInfo chart = new SumChartInfo();
        this.setParameter( chart);
        return (ChartFieldInfo)chart;
    }
}
