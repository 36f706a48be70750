/*
 * Holds a footer band apart from the report objects. The constructor makes itself the parent of
 * each field it is given. Properties are copied on set and get, while the field list is shared.
 * footerType starts at -1 and is left for the owner to set.
 */
package jet.reportLogic.objectInfo;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Footer band: a list of display fields with a size, a property table and an owner, like
 * HeaderInfo. The owner sets footerType.
 */
public class FooterInfo
{
    private int width, height;
    private Vector displayInfos;
    private Hashtable properties = new Hashtable();
    /**
     * SectionObjectInfo sets itself here when given this footer as one of its footers or page
     * footers.
     */
    private Object parent;

    /**
     * -1 until the owner sets it (a group sets 1).
     */
    private int footerType = -1;

    public FooterInfo(Vector displayInfos)
    {
        this.displayInfos = displayInfos;
        // Every element must be a DisplayFieldInfo, or ClassCastException is thrown; a null Vector
        // throws NullPointerException.
        for(int i = 0; i < displayInfos.size(); ++i)
            ((DisplayFieldInfo)displayInfos.get(i)).setParent(this);
    }

    public Vector getDisplayInfos()
    {
        // The live Vector; changes made through it change this footer.
        return displayInfos;
    }

    /**
     * Unlike HeaderInfo's indexed form, this does not set the field's parent.
     */
    public boolean addDisplayInfo(DisplayFieldInfo displayInfo)
    {
        return displayInfos.add(displayInfo);
    }

    public boolean removeDisplayInfo(DisplayFieldInfo displayInfo)
    {
        return displayInfos.remove(displayInfo);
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
        // A copy, so edits to the result don't reach the footer.
        ht.putAll(properties);
        return ht;
    }

    public void setProperties(Hashtable properties)
    {
        this.properties = new Hashtable();
        // A null table throws NullPointerException from putAll.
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

    public int getFooterType()
    {
        return footerType;
    }

    public void setFooterType(int footerType)
    {
        // Stored without any check; -1 remains until this is called.
        this.footerType = footerType;
    }
}
