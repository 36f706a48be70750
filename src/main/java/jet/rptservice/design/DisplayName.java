/*
 * Holds the description of one displayable column: its mapping and business names with their
 * display labels, SQL types, a data format list, a name-type code and flags for sort, filter,
 * search and goto. Values are filled through protected setters, so only this package or subclasses
 * can change them, except setDataFormat, which is public; other code reads them through public
 * getters.
 */
package jet.rptservice.design;

import com.mirevo.util.JRLog;

import java.util.List;

/**
 * Store information as it just as its name
 */
public class DisplayName{
   
   /**
    * The codes 0, 1 and 2 are distinct; getNameType returns whichever int was last set, and
    * nothing here checks it against these codes.
    */
   public static int NAME_TYPE_DBFIELD = 0; //db field(db group field or db grid), 由数据驱动的
   public static int NAME_TYPE_SUMMARY = 1; //由汇总对象驱动的
   public static int NAME_TYPE_FORMULA = 2; //由公式对象驱动的
   
   private String mappingName;
   private String displayName;
   private String blColumnName;
   private String blDisplayName;
   private boolean canSort; //是否可以排序
   private boolean canFilter;
   private boolean canSearch;
   private boolean canGoto;
   /**
    * sqlType and baseSqlType are separate ints with no link enforced between them; both stay 0
    * until set.
    */
   private int sqlType;
   private List dataFormat;
   private int baseSqlType;
   private int nameType;
      
   public String getBlColumnName() {
      return blColumnName;
   }
   protected void setBlColumnName(String blColumnName) {
      this.blColumnName = blColumnName;
   }
   public String getBlDisplayName() {
      return blDisplayName;
   }
   protected void setBlDisplayName(String blDisplayName) {
      this.blDisplayName = blDisplayName;
   }
   public boolean isCanFilter() {
      return canFilter;
   }
   protected void setCanFilter(boolean canFilter) {
      this.canFilter = canFilter;
   }
   public boolean isCanSearch() {
      return canSearch;
   }
   protected void setCanSearch(boolean canSearch) {
      this.canSearch = canSearch;
   }
   public boolean isCanSort() {
      return canSort;
   }
   protected void setCanSort(boolean canSort) {
      this.canSort = canSort;
   }
   public boolean isCanGoto() {
      // The trace level is checked first, so the message string is built only when level 6 tracing
      // is on; the returned flag is the same either way.
      if(JRLog.isTrace(6))
      {
         JRLog.trace(6, "DisplayName.isCanGoto()..., displayName: " + this.displayName + " return: " + canGoto);
      }
      return canGoto;
   }
   protected void setCanGoto(boolean canGoto) {
      this.canGoto = canGoto;
   }
   public List getDataFormat() {
      return dataFormat;
   }
   /**
    * Stores the caller's list itself, so later changes to that list show through getDataFormat.
    */
   public void setDataFormat(List dataFormat) {
      this.dataFormat = dataFormat;
   }
   public String getDisplayName() {
      return displayName;
   }
   protected void setDisplayName(String displayName) {
      this.displayName = displayName;
   }
   public String getMappingName() {
      return mappingName;
   }
   protected void setMappingName(String mappingName) {
      this.mappingName = mappingName;
   }
   public int getSqlType() {
      return sqlType;
   }
   protected void setSqlType(int sqlType) {
      this.sqlType = sqlType;
   }

   public int getBaseSqlType()
   {
      return baseSqlType;
   }
   protected void setBaseSqlType(int baseSqlType)
   {
      this.baseSqlType = baseSqlType;
   }
   public int getNameType()
   {
      return nameType;
   }
   protected void setNameType(int nameType)
   {
      this.nameType = nameType;
   }
}
