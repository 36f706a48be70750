/*
 * Holds the definition of one report group: the field it groups on, its header and footer
 * sections, nested children that are further groups or details, sort and filter lists, and an
 * option object chosen by sort type. The add methods for children, headers and footers, along with
 * setChildren and setHeaderInfos, point each added item's parent back at this group, and headers
 * and footers are also stamped with a type, so the tree can be walked upward from any section. The
 * lists are exposed directly through their getters, while the property table is handed out as a
 * copy. actionStatus and dataMatch are plain flags kept for callers; no logic in this class reads
 * them.
 */
package jet.reportLogic.objectInfo;

import java.util.Hashtable;
import java.util.Vector;

import jet.dataengine.groupengine.GroupConstant;
import jet.report.specialFunc.SpecialFunction;

/**
 *  分组信息
 *  可以通过getGroupFieldInfo()获得分组字段的DisplayFieldInfo
 */
public class GroupInfo{
    //是否为平行结构
    private boolean parallel;
    //组头描述
    private Vector headerInfos;
    //组尾描述
    private Vector footerInfos;
    //组的子节点（GroupInfo或DetailInfo）
    private Vector children;
    //分组字段
    private DisplayFieldInfo groupFieldInfo;

    //排序类型
    private int sortType;
    //排序字段信息
    private Vector sortInfos;

    //过滤信息
    private Vector groupFilterInfos;

    //特殊操作
    private SpecialFunction specialFunction;

    //高级选项
    private AdvanceOption advOption;

    //指定项选项
    private SpecifieldOption specOption;

    //属性描述
    private Hashtable properties;

    /**
     * True unless the five-argument constructor is given false; the shorter constructors pass
     * true.
     */
    private boolean createWithGroupName;

    private boolean indentGroupName;

    private int indentSize;

    private String instName;

    public static final int ACTION_STATUS_NO_ACTION = 0;//没有任何操作
    public static final int ACTION_STATUS_ADD = 1;//添加
    public static final int ACTION_STATUS_REPLACE = 2;//替代

    /**
     * Starts as ACTION_STATUS_ADD, so a new group counts as an addition until setActionStatus
     * changes it; the setter accepts any int without checking it against the three constants.
     */
    private int actionStatus = ACTION_STATUS_ADD;//当前的操作：1 表示添加；2表示替代； 0: 什么也不干

    /**
     * Typed Object; addChild and setChildren of an enclosing GroupInfo set it to that group, and
     * other owners may set it through setParent.
     */
    private Object parent;

    /**
     * Defaults to true; only its getter and setter touch it.
     */
    private boolean dataMatch = true;

    /**
     * Delegates with a null special function, which in turn passes true for createWithGroupName.
     */
    public GroupInfo(String fieldName, String displayName, int sortType) {
        this(fieldName, displayName, sortType, null);
    }

    public GroupInfo(String fieldName,
                     String displayName,
                     int sortType,
                     SpecialFunction specialFunction,
                     boolean createWithGroupName) {

        // The numeric arguments are passed as they stand; setParent on the next line sets the
        // field's parent to this group whatever the constructor did with the same reference.
        groupFieldInfo = new DisplayFieldInfo(fieldName,
                                              displayName,
                                              null, this,
                                              6000,
                                              1037,
                                              0,
                                              0);
        groupFieldInfo.setParent(this);
        this.sortType = sortType;

        this.specialFunction = specialFunction;

        // The header, footer and child lists start empty and non-null, so the add, get and remove
        // methods work at once; an index outside the Vector's range throws
        // ArrayIndexOutOfBoundsException.
        headerInfos = new Vector();
        footerInfos = new Vector();
        children = new Vector();
        for (int i = 0; i < children.size(); ++i)
        {
          Object child = children.get(i);
          if (child instanceof GroupInfo)
            ((GroupInfo)child).setParent(this);
          else if (child instanceof DetailInfo)
            ((DetailInfo)child).setParent(this);
        }
        sortInfos = new Vector();
        groupFilterInfos = new Vector();

        //排序类型0、1、3使用高级选项，其余使用指定项选项
        if (sortType == GroupConstant.ASCENDING
            || sortType == GroupConstant.DESCENDING
            || sortType == GroupConstant.ORIGINAL) {
            // After construction exactly one of advOption and specOption is non-null, chosen by
            // sortType; for example DESCENDING gives an AdvanceOption and leaves specOption null.
            advOption = new AdvanceOption();
        }
        else {

            // Any other sort type gets a specified-item option whose catch-all group is named
            // "Others" and whose description list starts null.
            specOption = new SpecifieldOption("Others");

        }
        this.createWithGroupName = createWithGroupName;
        // Starts empty so setProperty and getProperty can be used without first calling
        // setProperties.
        properties = new Hashtable();
    }

    public GroupInfo(String fieldName,
                     String displayName,
                     int sortType,
                     SpecialFunction specialFunction) {
      // Defaults createWithGroupName to true.
      this(fieldName, displayName, sortType, specialFunction, true);
    }

    public AdvanceOption getAdvOption() {
        return advOption;
    }

    public void setAdvOption(AdvanceOption advOption) {
        this.advOption = advOption;
    }

    public DisplayFieldInfo getGroupFieldInfo() {
        return groupFieldInfo;
    }

    public void setGroupFieldInfo(DisplayFieldInfo groupFieldInfo) {
        this.groupFieldInfo = groupFieldInfo;
    }

    public String getGroupFieldName() {
        // Reads through the current groupFieldInfo, so after setGroupFieldInfo(null) this throws
        // NullPointerException.
        return groupFieldInfo.getFieldName();
    }

    public void setGroupFieldName(String fieldName) {
        // Renames the existing field object in place rather than creating a new one, so any other
        // holder of that DisplayFieldInfo sees the new name.
        groupFieldInfo.setFieldName(fieldName);
    }

    public Vector getGroupFilterInfos() {
        return groupFilterInfos;
    }

    /**
     * Stores the given Vector itself; passing null makes the later add, clear, get and remove
     * calls throw NullPointerException.
     */
    public void setGroupFilterInfos(Vector groupFilterInfos) {
        this.groupFilterInfos = groupFilterInfos;
    }

    public void addGroupFilterInfo(int index, FilterInfo groupFilterInfo) {
        this.groupFilterInfos.add(index, groupFilterInfo);
    }

    public boolean addGroupFilterInfo(FilterInfo groupFilterInfo) {
        return this.groupFilterInfos.add(groupFilterInfo);
    }

    public void clearGroupFilterInfos() {
        this.groupFilterInfos.clear();
    }

    public FilterInfo getGroupFilterInfo(int index) {
        return (FilterInfo)groupFilterInfos.get(index);
    }

    /**
     * Removes by position and shifts later filters down one index, so removing several by
     * ascending index skips elements.
     */
    public FilterInfo removeGroupFilterInfo(int index) {
        return (FilterInfo)groupFilterInfos.remove(index);
    }

    /**
     * Removes the first element equal to the argument by equals, returning false if none matched.
     */
    public boolean removeGroupFilterInfo(FilterInfo groupFilterInfo) {
        return groupFilterInfos.remove(groupFilterInfo);
    }

    public Vector getSortInfos() {
        return sortInfos;
    }

    public void setSortInfos(Vector sortInfos) {
        this.sortInfos = sortInfos;
    }

    public void addSortInfo(int index, SortInfo sortInfo) {
        this.sortInfos.add(index, sortInfo);
    }

    public boolean addSortInfo(SortInfo sortInfo) {
        return this.sortInfos.add(sortInfo);
    }

    public void clearSortInfos() {
        this.sortInfos.clear();
    }

    public SortInfo getSortInfo(int index) {
        return (SortInfo)sortInfos.get(index);
    }

    public SortInfo removeSortInfo(int index) {
        return (SortInfo)sortInfos.remove(index);
    }

    public boolean removeSortInfo(SortInfo sortInfo) {
        return sortInfos.remove(sortInfo);
    }

    public int getSortType() {
        return sortType;
    }

    /**
     * Changes only the number; advOption and specOption keep what the constructor or their setters
     * made, so switching between the two sort families leaves the previous option in place.
     */
    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    public SpecialFunction getSpecialFunction() {
        return specialFunction;
    }

    public void setSpecialFunction(SpecialFunction specialFunction) {
        this.specialFunction = specialFunction;
    }

    public SpecifieldOption getSpecOption() {
        return specOption;
    }

    public void setSpecOption(SpecifieldOption specOption) {
        this.specOption = specOption;
    }

    /**
     * Returns the live Vector; adding through it skips the parent setting that addChild performs.
     */
    public Vector getChildren() {
        return children;
    }

    /**
     * Parents every DetailInfo or GroupInfo in the new list to this group before storing the list;
     * other element types are stored unchanged, and a null argument throws NullPointerException at
     * size().
     */
    public void setChildren(Vector children) {
      for (int i = 0; i < children.size(); ++i)
      {
        Object child = children.get(i);
        if (child instanceof DetailInfo)
          ((DetailInfo)child).setParent(this);
        else if (child instanceof GroupInfo)
          ((GroupInfo)child).setParent(this);
      }
        this.children = children;
    }

    /**
     * Sets the child's parent before inserting, so an insert at a bad index throws yet still
     * leaves the child pointing at this group.
     */
    public void addChild(int index, Object child) {
      if (child instanceof DetailInfo)
        ((DetailInfo)child).setParent(this);
      else if (child instanceof GroupInfo)
        ((GroupInfo)child).setParent(this);
        this.children.add(index, child);
    }

    public boolean addChild(Object child) {
      if (child instanceof DetailInfo)
        ((DetailInfo)child).setParent(this);
      else if (child instanceof GroupInfo)
        ((GroupInfo)child).setParent(this);
        return this.children.add(child);
    }

    /**
     * Clearing or removing children does not reset their parent, so removed children still point
     * at this group.
     */
    public void clearChildren() {
        this.children.clear();
    }

    public Object getChild(int index) {
        return children.get(index);
    }

    public Object removeChild(int index) {
        return children.remove(index);
    }

    public boolean removeChild(Object child) {
        return children.remove(child);
    }

    public boolean isParallel() {
        return parallel;
    }

    public void setParallel(boolean parallel) {
        this.parallel = parallel;
    }

    public Vector getFooterInfos() {
        return footerInfos;
    }

    /**
     * Stores the list as given, without setting parent or footer type on its elements, unlike
     * setHeaderInfos.
     */
    public void setFooterInfos(Vector footerInfos) {
        this.footerInfos = footerInfos;
    }

    /**
     * Before inserting, walks the current footers and sets each one's parent to this group and its
     * footer type to 1, then does the same for the new footer; if setFooterInfos stored null the
     * loop is skipped and the add throws NullPointerException.
     */
    public void addFooterInfo(int index, FooterInfo footerInfo) {
      for (int i = 0; footerInfos != null && i < footerInfos.size(); ++i)
      {
        FooterInfo fi = (FooterInfo)footerInfos.get(i);
        fi.setParent(this);
        fi.setFooterType(1);
      }
        footerInfo.setParent(this);
        footerInfo.setFooterType(1);
        this.footerInfos.add(index, footerInfo);
    }

    /**
     * Unlike the indexed overload, only the new footer is stamped with this parent and footer type
     * 1.
     */
    public boolean addFooterInfo(FooterInfo footerInfo) {
        footerInfo.setParent(this);
        footerInfo.setFooterType(1);

        return this.footerInfos.add(footerInfo);
    }

    public void clearFooterInfos() {
        this.footerInfos.clear();
    }

    public FooterInfo getFooterInfo(int index) {
        return (FooterInfo)footerInfos.get(index);
    }

    public FooterInfo removeFooterInfo(int index) {
        return (FooterInfo)footerInfos.remove(index);
    }

    public boolean removeFooterInfo(FooterInfo footerInfo) {
        return footerInfos.remove(footerInfo);
    }

    public Vector getHeaderInfos() {
        return headerInfos;
    }

    /**
     * Stamps each header with this parent and GROUP_HEADER_INFO before storing; a null list is
     * accepted and stored, skipping the loop.
     */
    public void setHeaderInfos(Vector headerInfos) {
      for (int i = 0; headerInfos != null && i < headerInfos.size(); ++i)
      {
        HeaderInfo hi = (HeaderInfo)headerInfos.get(i);
        hi.setParent(this);
        hi.setHeaderType(HeaderInfo.GROUP_HEADER_INFO);
      }
        this.headerInfos = headerInfos;
    }

    public void addHeaderInfo(int index, HeaderInfo headerInfo) {
        headerInfo.setParent(this);
        headerInfo.setHeaderType(HeaderInfo.GROUP_HEADER_INFO);
        this.headerInfos.add(index, headerInfo);
    }

    public boolean addHeaderInfo(HeaderInfo headerInfo) {
        headerInfo.setParent(this);
        headerInfo.setHeaderType(HeaderInfo.GROUP_HEADER_INFO);
        return this.headerInfos.add(headerInfo);
    }

    public void clearHeaderInfos() {
        this.headerInfos.clear();
    }

    public HeaderInfo getHeaderInfo(int index) {
        return (HeaderInfo)headerInfos.get(index);
    }

    public HeaderInfo removeHeaderInfo(int index) {
        return (HeaderInfo)headerInfos.remove(index);
    }

    public boolean removeHeaderInfo(HeaderInfo headerInfo) {
        return headerInfos.remove(headerInfo);
    }

    public String getBLName() {
      return groupFieldInfo.getBLName();
    }

    public boolean doseCreateWithGroupName() {
      return createWithGroupName;
    }

    public void setCreateWithGroupName(boolean createWithGroupName) {
      this.createWithGroupName = createWithGroupName;
    }

    /**
     * Returns a copy when a table exists, so changes to the result do not reach this group; only
     * when properties is null does the new empty table become the stored one, and the returned
     * object is then shared.
     */
    public Hashtable getProperties() {
      Hashtable ht = new Hashtable();
      if (properties == null)
      {
        properties = ht;
      }
      else
        ht.putAll(properties);
      return ht;
    }

    /**
     * Copies the entries into a fresh table instead of keeping the caller's; a null argument
     * throws NullPointerException from putAll.
     */
    public void setProperties(Hashtable properties) {
      this.properties = new Hashtable();
      this.properties.putAll(properties);
    }

    /**
     * Returns the previous value for the key, or null if there was none; Hashtable rejects a null
     * key or value with NullPointerException.
     */
    public Object setProperty(String key, String value) {
      return properties.put(key, value);
    }

    public Object getProperty(String key) {
      return properties.get(key);
    }

    public boolean isIndentGroupName() {
      return indentGroupName;
    }

    public void setIndentGroupName(boolean indentGroupName) {
      this.indentGroupName = indentGroupName;
    }

    public int getIndentSize() {
      return indentSize;
    }

    public void setIndentSize(int indentSize) {
      this.indentSize = indentSize;
    }

    public String getInstName() {
      return instName;
    }

    public void setInstName(String instName) {
      this.instName = instName;
    }

    public Object getParent() {
      return parent;
    }

    public void setParent(Object parent) {
      this.parent = parent;
    }

    public boolean isDataMatch() {
      return dataMatch;
    }

    public void setDataMatch(boolean dataMatch) {
      this.dataMatch = dataMatch;
    }

    public int getActionStatus() {
        return actionStatus;
    }

    public void setActionStatus(int actionStatus) {
        this.actionStatus = actionStatus;
    }

}
