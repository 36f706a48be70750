/*
 * Describes a banded object apart from the report. Setters for headers, footers, page headers,
 * page footers and children make this object the parent of each entry. getRowInfo flattens them
 * into section order, recursing through groups. Lists are held and returned live, not copied, and
 * the two static fields apply to every instance.
 */
package jet.reportLogic.objectInfo;

import java.util.Vector;

import jet.dataengine.api.expression.IExpression;
import jet.report.JetRptSectionObject;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportset.DataSet;
import jet.reportset.JetRptDataSet;

/**
 * A banded object (section object) described apart from the report: its data set and filter,
 * size and direction, sorting, its own headers and footers, its page with the page headers and
 * footers and the body (group and detail infos, as children), and its style.
 */
public class SectionObjectInfo
{
    /**
     * Whether invisible sections count when the size of a banded object is summed.
     */
    public static boolean countInvisibleSection = false;

    /**
     * The room, in report units, between two shown sections along the layout direction.
     */
    public static int separatorWidth = 0;

    /**
     * Held as a DataSet but read back as a JetRptDataSet, so getDataSet throws ClassCastException
     * for any other DataSet.
     */
    private DataSet dataSet;
    private boolean inheritDataSet;
    private IExpression filter;
    private int width, height;
    private boolean horizontal;
    private boolean alignSummaryVertically;
    private AdvanceOption advOption;
    /**
     * Each list starts empty, not null, so getRowInfo works on a fresh info.
     */
    private Vector sortInfos = new Vector();
    private Vector headerInfos = new Vector();
    private Vector footerInfos = new Vector();
    private PageInfo pageInfo;
    private Vector pageHeaderInfos = new Vector();
    private Vector pageFooterInfos = new Vector();
    private Vector children = new Vector();
    private String style;
    private boolean styleInherit;

    public SectionObjectInfo()
    {
    }

    /**
     * The info of an existing section object, as the section object logic reads it.
     */
    public static SectionObjectInfo getSectionObjectInfo(JetRptSectionObject section)
    {
        // Delegates to the section object logic from ObjectLogicFactory and returns whatever that
        // logic builds.
        return ObjectLogicFactory.getSectionObjectLogic().getSectionObjectInfo(section);
    }

    /**
     * The data set as the report keeps it (the data sets of a report are JetRptDataSets).
     */
    public JetRptDataSet getDataSet()
    {
        return (JetRptDataSet)dataSet;
    }

    public void setDataSet(DataSet dataSet)
    {
        this.dataSet = dataSet;
    }

    public boolean isInheritDataSet()
    {
        return inheritDataSet;
    }

    public void setInheritDataSet(boolean inheritDataSet)
    {
        this.inheritDataSet = inheritDataSet;
    }

    public IExpression getFilter()
    {
        return filter;
    }

    public void setFilter(IExpression filter)
    {
        this.filter = filter;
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

    public boolean isHorizontal()
    {
        return horizontal;
    }

    public void setHorizontal(boolean horizontal)
    {
        this.horizontal = horizontal;
    }

    public boolean isAlignSummaryVertically()
    {
        return alignSummaryVertically;
    }

    public AdvanceOption getAdvOption()
    {
        return advOption;
    }

    public void setAdvOption(AdvanceOption advOption)
    {
        this.advOption = advOption;
    }

    public Vector getSortInfos()
    {
        return sortInfos;
    }

    public void setSortInfos(Vector sortInfos)
    {
        // Stored as given, with no parents set and no type checks; getSortInfo casts each entry on
        // reading.
        this.sortInfos = sortInfos;
    }

    public SortInfo getSortInfo(int index)
    {
        // Throws ArrayIndexOutOfBoundsException for a bad index and ClassCastException for an
        // entry that is not a SortInfo.
        return (SortInfo)sortInfos.get(index);
    }

    public Vector getHeaderInfos()
    {
        return headerInfos;
    }

    public void setHeaderInfos(Vector headerInfos)
    {
        // Parents are set before the list is stored. A null list throws NullPointerException and
        // keeps the old list. A non-HeaderInfo entry throws ClassCastException after the earlier
        // entries already got their parent.
        for(int i = 0; i < headerInfos.size(); i++)
            ((HeaderInfo)headerInfos.get(i)).setParent(this);
        this.headerInfos = headerInfos;
    }

    public Vector getFooterInfos()
    {
        return footerInfos;
    }

    public void setFooterInfos(Vector footerInfos)
    {
        for(int i = 0; i < footerInfos.size(); i++)
            ((FooterInfo)footerInfos.get(i)).setParent(this);
        this.footerInfos = footerInfos;
    }

    public PageInfo getPageInfo()
    {
        return pageInfo;
    }

    public void setPageInfo(PageInfo pageInfo)
    {
        this.pageInfo = pageInfo;
    }

    public Vector getPageHeaderInfos()
    {
        return pageHeaderInfos;
    }

    public void setPageHeaderInfos(Vector pageHeaderInfos)
    {
        // Page headers also get this object, not the page, as their parent.
        for(int i = 0; i < pageHeaderInfos.size(); i++)
            ((HeaderInfo)pageHeaderInfos.get(i)).setParent(this);
        this.pageHeaderInfos = pageHeaderInfos;
    }

    public Vector getPageFooterInfos()
    {
        return pageFooterInfos;
    }

    public void setPageFooterInfos(Vector pageFooterInfos)
    {
        for(int i = 0; i < pageFooterInfos.size(); i++)
            ((FooterInfo)pageFooterInfos.get(i)).setParent(this);
        this.pageFooterInfos = pageFooterInfos;
    }

    /**
     * The group and detail infos of the body, in order.
     */
    public Vector getChildren()
    {
        return children;
    }

    public void setChildren(Vector children)
    {
        // Entries other than DetailInfo and GroupInfo are stored but get no parent.
        for(int i = 0; i < children.size(); i++)
            setParentOf(children.get(i));
        this.children = children;
    }

    public Object getChild(int index)
    {
        return children.get(index);
    }

    public boolean addChild(Object child)
    {
        setParentOf(child);
        return children.add(child);
    }

    public boolean removeChild(Object child)
    {
        // Removing does not clear the child's parent.
        return children.remove(child);
    }

    private void setParentOf(Object child)
    {
        // Only these two types get a parent here; any other child is left unchanged.
        if(child instanceof DetailInfo)
            ((DetailInfo)child).setParent(this);
        else if(child instanceof GroupInfo)
            ((GroupInfo)child).setParent(this);
    }

    public String getStyle()
    {
        return style;
    }

    public void setStyle(String style)
    {
        this.style = style;
    }

    public boolean isStyleInherit()
    {
        return styleInherit;
    }

    public void setStyleInherit(boolean styleInherit)
    {
        this.styleInherit = styleInherit;
    }

    /**
     * The infos of the sections in the order the banded object holds them: its headers, the page
     * headers, the body (a group gives its headers, its children and its footers; a detail gives
     * itself), the page footers and its footers. The n-th entry describes the n-th section.
     */
    public Vector getRowInfo()
    {
        // For example, headers [H1], children [G] where G holds headers [GH], a detail D and
        // footers [GF], and footers [F1], with no page headers or page footers, give [H1, GH, D,
        // GF, F1].
        Vector rows = new Vector();
        // The returned Vector is new, but its entries are the live infos.
        rows.addAll(headerInfos);
        rows.addAll(pageHeaderInfos);
        // The body sits between the page headers and the page footers.
        addRows(rows, children);
        rows.addAll(pageFooterInfos);
        rows.addAll(footerInfos);
        return rows;
    }

    private static void addRows(Vector rows, Vector body)
    {
        for(int i = 0; i < body.size(); i++)
        {
            Object child = body.get(i);
            // A group expands in place: its headers, then its own children (nested groups
            // recurse), then its footers.
            if(child instanceof GroupInfo)
            {
                GroupInfo group = (GroupInfo)child;
                rows.addAll(group.getHeaderInfos());
                addRows(rows, group.getChildren());
                rows.addAll(group.getFooterInfos());
            }
            else
                rows.add(child);
        }
    }
}
