/*
 * Holds one sort key: a field name, a sort type, a branch string and a match flag, and remembers
 * the field name replaced by the most recent rename.
 */
package jet.reportLogic.objectInfo;

/**
 * 排序信息
 * 排序信息中包括排序类型,排序字段和分支
 */
public class SortInfo implements Cloneable{
    private String fieldName;
    private int sortType;
    private String branch;
    private boolean dataMatch = true;
    private String oldFieldName;

    /**
     * oldFieldName is read before fieldName is assigned, so it starts null; branch starts as an
     * empty string rather than null.
     */
    public SortInfo(String fieldName, int sortType) {
        this.branch = "";
        this.oldFieldName = this.fieldName;
        this.fieldName = fieldName;
        this.sortType = sortType;
    }


    /**
     * Saves the previous name before overwriting it; for example renaming "a" to "b" and then to
     * "c" leaves oldFieldName as "b", since only one step back is kept.
     */
    public void setFieldName(String fieldName) {
        this.oldFieldName = this.fieldName;
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    public int getSortType() {
        return sortType;
    }

    public String getBranch() {
        return branch;
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    /**
     * A shallow copy is enough because every field is a primitive or an immutable String; the
     * catch path returns null but is unreachable while the class implements Cloneable.
     */
    public Object clone(){
      try{
        return super.clone();
      }catch( java.lang.CloneNotSupportedException ex ){
        ex.printStackTrace();
      }
      return null;
    }

    public boolean isDataMatch() {
      return dataMatch;
    }

    public void setDataMatch(boolean dataMatch) {
      this.dataMatch = dataMatch;
    }

    public String getOldFieldName() {
      return oldFieldName;
    }

}
