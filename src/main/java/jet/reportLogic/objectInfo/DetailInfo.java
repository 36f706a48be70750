/*
 * Holds a detail band apart from the report objects: its display fields, layout flags, size,
 * properties, parent and instance name. The constructor makes itself the parent of each field it
 * is given. Properties are copied on both set and get, so a returned table can be edited without
 * reaching this detail. The field list, by contrast, is held and handed out live.
 */
package jet.reportLogic.objectInfo;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Detail band: its display fields, size and properties, whether it runs parallel, whether its
 * fields are tiled (and then across or down), and the instance name of the panel it was read from.
 */
public class DetailInfo
{
    private Vector displayInfos;
    private boolean parallel;
    private boolean tileDetail;
    private boolean tileHorizontal;
    private int width, height;
    private Hashtable properties = new Hashtable();
    /**
     * SectionObjectInfo sets itself here when it takes this detail as a child.
     */
    private Object parent;
    private String objectInstName;

    public DetailInfo(Vector displayInfos, boolean parallel, boolean tileDetail, boolean tileHorizontal)
    {
        this.displayInfos = displayInfos;
        // Every element must be a DisplayFieldInfo, or ClassCastException is thrown; a null Vector
        // throws NullPointerException.
        for(int i = 0; i < displayInfos.size(); ++i)
            ((DisplayFieldInfo)displayInfos.get(i)).setParent(this);
        this.parallel = parallel;
        this.tileDetail = tileDetail;
        this.tileHorizontal = tileHorizontal;
    }

    public Vector getDisplayInfos()
    {
        // Returns the Vector itself, so changes made through it change this detail.
        return displayInfos;
    }

    public boolean addDisplayInfo(DisplayFieldInfo displayInfo)
    {
        // Unlike the constructor, adding does not set the field's parent.
        return displayInfos.add(displayInfo);
    }

    public boolean removeDisplayInfo(DisplayFieldInfo displayInfo)
    {
        return displayInfos.remove(displayInfo);
    }

    public boolean isParallel()
    {
        return parallel;
    }

    public boolean isTileDetail()
    {
        return tileDetail;
    }

    public boolean isTileHorizontal()
    {
        return tileHorizontal;
    }

    public int getHeight()
    {
        return height;
    }

    public void setHeight(int height)
    {
        this.height = height;
    }

    public int getWidth()
    {
        return width;
    }

    public void setWidth(int width)
    {
        this.width = width;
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
        // A null table throws NullPointerException from putAll, whereas
        // DisplayFieldInfo.setProperties accepts null.
        this.properties.putAll(properties);
    }

    public Object getParent()
    {
        return parent;
    }

    public void setParent(Object parent)
    {
        this.parent = parent;
    }

    public String getObjectInstName()
    {
        return objectInstName;
    }

    public void setObjectInstName(String objectInstName)
    {
        this.objectInstName = objectInstName;
    }
}
