/*
 * Holds a page setup, meaning page type key, orientation key, width, height and four margins, as
 * plain values. It can be filled from a constructor, copied from another PageInfo, or read from a
 * JetRptPagePanel, whose selectors give the type and orientation keys and whose size and margin
 * fields give values through getUnit. equals compares all eight values, with null-safe string
 * comparison, and clone copies them into a new instance.
 */
package jet.reportLogic.objectInfo;

import java.util.Objects;

import jet.report.JetRptPagePanel;

public class PageInfo {
    private String pageTypeName;

    private String orientation;

    private int width, height;

    private int topMargin, leftMargin, bottomMargin, rightMargin;

    /**
     * Leaves the strings null and all numbers zero; clone and getPageInfo use it before filling
     * the fields.
     */
    public PageInfo() {}

    /**
     * Margin parameters come in top, bottom, left, right order, which differs from the field
     * declaration order; swapped arguments at a call site still compile because all are int.
     */
    public PageInfo(String pageTypeName, String orientation, int width,
                    int height, int topMargin, int bottomMargin, int leftMargin,
                    int rightMargin) {
        this.pageTypeName = pageTypeName;
        this.orientation = orientation;
        this.width = width;
        this.height = height;
        this.topMargin = topMargin;
        this.leftMargin = leftMargin;
        this.bottomMargin = bottomMargin;
        this.rightMargin = rightMargin;
    }

    public int getBottomMargin() {
        return bottomMargin;
    }

    public void setBottomMargin(int bottomMargin) {
        this.bottomMargin = bottomMargin;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getLeftMargin() {
        return leftMargin;
    }

    public void setLeftMargin(int leftMargin) {
        this.leftMargin = leftMargin;
    }

    public String getOrientation() {
        return orientation;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public String getPageType() {
        return pageTypeName;
    }

    public void setPageType(String pageTypeName) {
        this.pageTypeName = pageTypeName;
    }

    public int getRightMargin() {
        return rightMargin;
    }

    public void setRightMargin(int rightMargin) {
        this.rightMargin = rightMargin;
    }

    public int getTopMargin() {
        return topMargin;
    }

    public void setTopMargin(int topMargin) {
        this.topMargin = topMargin;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Two pages are equal only when all eight values match; for example two pages alike except for
     * a leftMargin of 10 against 12 are unequal. The type and orientation strings compare with
     * Objects.equals, so two nulls match.
     */
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof PageInfo))
            return false;
        return (Objects.equals(((PageInfo)obj).pageTypeName, this.pageTypeName)
                && Objects.equals(((PageInfo)obj).orientation, this.orientation)
                && ((PageInfo)obj).width == this.width
                && ((PageInfo)obj).height == this.height
                && ((PageInfo)obj).topMargin == this.topMargin
                && ((PageInfo)obj).leftMargin == this.leftMargin
                && ((PageInfo)obj).bottomMargin == this.bottomMargin
                && ((PageInfo)obj).rightMargin == this.rightMargin);
    }

    /**
     * Builds the copy through new PageInfo() rather than super.clone(), so the class need not
     * implement Cloneable; the copied strings are shared, which is harmless because strings are
     * immutable.
     */
    public Object clone() {
        PageInfo pageInfo = new PageInfo();
        pageInfo.pageTypeName = pageTypeName;
        pageInfo.orientation = orientation;
        pageInfo.width = width;
        pageInfo.height = height;
        pageInfo.topMargin = topMargin;
        pageInfo.leftMargin = leftMargin;
        pageInfo.bottomMargin = bottomMargin;
        pageInfo.rightMargin = rightMargin;

        return pageInfo;
    }

    /**
     * Overwrites every field from another PageInfo in place, so holders of this object see the new
     * setup; a null argument throws NullPointerException.
     */
    public void set(PageInfo pageInfo) {
        pageTypeName = pageInfo.pageTypeName;
        orientation = pageInfo.orientation;
        width = pageInfo.width;
        height = pageInfo.height;
        topMargin = pageInfo.topMargin;
        leftMargin = pageInfo.leftMargin;
        bottomMargin = pageInfo.bottomMargin;
        rightMargin = pageInfo.rightMargin;
    }

    /**
     * Copies the page type, orientation, size and margins of the panel, in report units.
     * Note that margins are read in left, top, right, bottom order.
     */
    public void set(JetRptPagePanel pagePanel){
        pageTypeName = pagePanel.pageType.getCurKey();
        orientation = pagePanel.pageOrient.getCurKey();
        width = pagePanel.width.getUnit();
        height = pagePanel.height.getUnit();
        leftMargin = pagePanel.leftmargin.getUnit();
        topMargin = pagePanel.topmargin.getUnit();
        rightMargin = pagePanel.rightmargin.getUnit();
        bottomMargin = pagePanel.bottommargin.getUnit();
    }

    /**
     * Yields the same values as calling set(pagePanel) on a new PageInfo; only the assignment
     * order of the margins differs, which has no effect.
     */
    public static PageInfo getPageInfo(JetRptPagePanel pagePanel) {
        PageInfo pageInfo = new PageInfo();
        pageInfo.pageTypeName = pagePanel.pageType.getCurKey();
        pageInfo.orientation = pagePanel.pageOrient.getCurKey();
        pageInfo.width = pagePanel.width.getUnit();
        pageInfo.height = pagePanel.height.getUnit();
        pageInfo.topMargin = pagePanel.topmargin.getUnit();
        pageInfo.bottomMargin = pagePanel.bottommargin.getUnit();
        pageInfo.leftMargin = pagePanel.leftmargin.getUnit();
        pageInfo.rightMargin = pagePanel.rightmargin.getUnit();

        return pageInfo;
    }

}
