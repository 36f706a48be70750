/*
 * Describes one header band: a list of display fields, its size, a property table and a back
 * reference to its owner. The constructors and setDisplayInfos point every display field's parent
 * at this header, and headerType stays -1 until an owner such as GroupInfo stamps it with one of
 * the three type constants. isInvisible is derived from the "Invisible" entry of the property
 * table.
 */
package jet.reportLogic.objectInfo;

import java.util.Hashtable;
import java.util.Vector;

public class HeaderInfo {

    private int width, height;

    private Vector displayInfos;

    private Hashtable properties;

    private Object parent;

    public static final int PAGE_HEADER_INFO = 0;
    public static final int GROUP_HEADER_INFO = 1;
    public static final int HEADER_INFO = 2;

    /**
     * -1 matches none of the constants above and marks a header that no owner has typed yet.
     */
    private int headerType = -1;

    /**
     * Delegates to the three-argument constructor with zero width and height.
     */
    public HeaderInfo(Vector displayInfos) {
        this(displayInfos, 0, 0);
        for (int i = 0; i < displayInfos.size(); ++i)
          ((DisplayFieldInfo)displayInfos.get(i)).setParent(this);
    }

    /**
     * displayInfos must not be null, since the loop calls size() on it; it is kept by reference,
     * so later changes to the caller's Vector show up here.
     */
    public HeaderInfo(Vector displayInfos, int width, int height) {
        this.displayInfos = displayInfos;
        for (int i = 0; i < displayInfos.size(); ++i)
          ((DisplayFieldInfo)displayInfos.get(i)).setParent(this);
        this.width = width;
        this.height = height;

        properties = new Hashtable();

    }

    public Vector getDisplayInfos() {
        return displayInfos;
    }

    /**
     * Stores the list before parenting its elements, so a null list is stored and then throws
     * NullPointerException at size().
     */
    public void setDisplayInfos(Vector displayInfos) {
      this.displayInfos = displayInfos;
      for (int i = 0; i < displayInfos.size(); ++i)
        ((DisplayFieldInfo)displayInfos.get(i)).setParent(this);
    }

    public void addDisplayInfo(int index, DisplayFieldInfo displayInfo) {
        this.displayInfos.add(index, displayInfo);
        displayInfo.setParent(this);
    }

    /**
     * Appends without setting the field's parent, unlike the indexed overload.
     */
    public boolean addDisplayInfo(DisplayFieldInfo displayInfo) {
        return this.displayInfos.add(displayInfo);
    }

    public void clearDisplayInfos() {
        this.displayInfos.clear();
    }

    public DisplayFieldInfo getDisplayInfo(int index) {
        return (DisplayFieldInfo)displayInfos.get(index);
    }

    public DisplayFieldInfo removeDisplayInfo(int index) {
        return (DisplayFieldInfo)displayInfos.remove(index);
    }

    public boolean removeDisplayInfo(DisplayFieldInfo displayInfo) {
        return displayInfos.remove(displayInfo);
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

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

    public void setProperties(Hashtable properties) {
      this.properties = new Hashtable();
      this.properties.putAll(properties);
    }

    public Object setProperty(String key, String value) {
      return properties.put(key, value);
    }

    public Object getProperty(String key) {
      return properties.get(key);
    }

    public Object getParent() {
      return parent;
    }

    public void setParent(Object parent) {
      this.parent = parent;
    }

    public int getHeaderType() {
      return headerType;
    }

    public void setHeaderType(int headerType) {
      this.headerType = headerType;
    }

    /**
     * Only the exact, case-sensitive string "true" makes the header invisible; a missing key, a
     * null table or any other value gives false. The cast expects a String, which setProperty
     * ensures but setProperties does not.
     */
    public boolean isInvisible() {
      boolean rtn = false;
      if (properties != null)
      {
        String s = (String)properties.get("Invisible");
        if (s != null)
          rtn = s.equals("true");
      }
      return rtn;
    }
}
