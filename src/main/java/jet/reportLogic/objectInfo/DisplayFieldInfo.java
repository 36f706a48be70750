/*
 * Describes one field apart from the report objects. Two setters keep one step of history, for the
 * field name and the SQL type, so a caller can compare the value before the last change.
 * Properties are copied on set and get, while the marks table is handed out live. A new field
 * starts with actionStatus ADD and dataMatch true.
 */
package jet.reportLogic.objectInfo;

import java.util.Hashtable;

/**
 * One field to show in a band (a header, footer or detail) or the field a group breaks on: its
 * business-logic column, its name, its place and size, its properties and, for a summary, the
 * function and the field it breaks on. Properties map names to their text values; a mark (name
 * to Boolean) says the value is the name of the object the property is bound to.
 */
public class DisplayFieldInfo
{
    /**
     * Values for actionStatus, as in GroupInfo.
     */
    public static final int ACTION_STATUS_NO_ACTION = 0;
    public static final int ACTION_STATUS_ADD = 1;
    public static final int ACTION_STATUS_REPLACE = 2;

    private String blName;
    private String fieldName;
    /**
     * Null until the first setFieldName call.
     */
    private String oldFieldName;
    private String displayName;
    private String instName;
    private Object parent;
    private int width, height, x, y;

    private int fieldType;
    private int renderType;
    private int systemFieldType;
    private int sqlType;
    /**
     * Starts at 0 and takes the previous sqlType on each setSqlType call.
     */
    private int oldSqlType;

    private boolean summary;
    private String aggFunc;
    private String breakFieldName;
    private String sumOnFieldName;

    /**
     * Null until setTitle is called.
     */
    private DisplayFieldInfo title;
    private Object titleAttachingPlace;

    /**
     * A new field counts as one to add; see the ACTION_STATUS values.
     */
    private int actionStatus = ACTION_STATUS_ADD;
    private boolean dataMatch = true;

    private Hashtable properties = new Hashtable();
    /**
     * Keyed by property name; each Boolean says whether that property's value names a bound
     * object.
     */
    private Hashtable marks = new Hashtable();

    /**
     * The field and render types, SQL types, summary data, title and instName all start unset (0,
     * false or null).
     */
    public DisplayFieldInfo(String blName, String fieldName, String displayName, Object parent,
                            int width, int height, int x, int y)
    {
        this.blName = blName;
        this.fieldName = fieldName;
        this.displayName = displayName;
        this.parent = parent;
        this.width = width;
        this.height = height;
        this.x = x;
        this.y = y;
    }

    public String getBLName()
    {
        return blName;
    }

    public String getFieldName()
    {
        return fieldName;
    }

    /**
     * Keeps one step of history, as SortInfo does: the name before the last change is
     * getOldFieldName.
     */
    public void setFieldName(String fieldName)
    {
        // For example, renaming "A" to "B" and then to "C" leaves getOldFieldName as "B"; only one
        // step back is kept.
        this.oldFieldName = this.fieldName;
        this.fieldName = fieldName;
    }

    public String getOldFieldName()
    {
        return oldFieldName;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public String getInstName()
    {
        return instName;
    }

    public void setInstName(String instName)
    {
        this.instName = instName;
    }

    public Object getParent()
    {
        return parent;
    }

    public void setParent(Object parent)
    {
        this.parent = parent;
    }

    public int getWidth()
    {
        return width;
    }

    public void setWidth(int width)
    {
        this.width = width;
    }

    public int getHeight()
    {
        return height;
    }

    public void setHeight(int height)
    {
        this.height = height;
    }

    public int getX()
    {
        return x;
    }

    public void setX(int x)
    {
        this.x = x;
    }

    public int getY()
    {
        return y;
    }

    public void setY(int y)
    {
        this.y = y;
    }

    public int getFieldType()
    {
        return fieldType;
    }

    public void setFieldType(int fieldType)
    {
        this.fieldType = fieldType;
    }

    public int getRenderType()
    {
        return renderType;
    }

    public void setRenderType(int renderType)
    {
        this.renderType = renderType;
    }

    public int getSystemFieldType()
    {
        return systemFieldType;
    }

    public void setSystemFieldType(int systemFieldType)
    {
        this.systemFieldType = systemFieldType;
    }

    public int getSqlType()
    {
        return sqlType;
    }

    /**
     * The type before the last change is getOldSqlType.
     */
    public void setSqlType(int sqlType)
    {
        // On the first call, getOldSqlType returns 0, the field's initial value.
        this.oldSqlType = this.sqlType;
        this.sqlType = sqlType;
    }

    public int getOldSqlType()
    {
        return oldSqlType;
    }

    public boolean isSummary()
    {
        return summary;
    }

    /**
     * Marks the field as a summary (or not) with its aggregate function and the field it breaks on.
     */
    public void setSummaryInfo(boolean summary, String aggFunc, String breakFieldName)
    {
        // aggFunc and breakFieldName are overwritten even when summary is false; sumOnFieldName is
        // set on its own.
        this.summary = summary;
        this.aggFunc = aggFunc;
        this.breakFieldName = breakFieldName;
    }

    public String getAggFunc()
    {
        return aggFunc;
    }

    public String getBreakFieldName()
    {
        return breakFieldName;
    }

    public String getSumOnFieldName()
    {
        return sumOnFieldName;
    }

    public void setSumOnFieldName(String sumOnFieldName)
    {
        this.sumOnFieldName = sumOnFieldName;
    }

    public DisplayFieldInfo getTitle()
    {
        return title;
    }

    public void setTitle(DisplayFieldInfo title)
    {
        this.title = title;
    }

    /**
     * The band the title of this field goes to; null keeps it beside the field.
     */
    public Object getTitleAttachingPlace()
    {
        return titleAttachingPlace;
    }

    public int getActionStatus()
    {
        return actionStatus;
    }

    public void setActionStatus(int actionStatus)
    {
        this.actionStatus = actionStatus;
    }

    public boolean isDataMatch()
    {
        return dataMatch;
    }

    public void setDataMatch(boolean dataMatch)
    {
        this.dataMatch = dataMatch;
    }

    /**
     * Returns a copy.
     */
    public Hashtable getProperties()
    {
        Hashtable ht = new Hashtable();
        ht.putAll(properties);
        return ht;
    }

    public void setProperties(Hashtable properties)
    {
        this.properties = new Hashtable();
        // Null empties the table instead of failing.
        if(properties != null)
            this.properties.putAll(properties);
    }

    public Object getProperty(String name)
    {
        // Reads the held table directly, without copying it.
        return properties.get(name);
    }

    public Object setProperty(String name, Object value)
    {
        // Returns the previous value for name, or null. A null name or value throws
        // NullPointerException, as Hashtable does.
        return properties.put(name, value);
    }

    public Hashtable getMarks()
    {
        // Returns the live table, unlike getProperties.
        return marks;
    }

    public void setMark(String name, boolean bound)
    {
        // Replaces any earlier mark for name.
        marks.put(name, Boolean.valueOf(bound));
    }
}
