/*
 * Carries one browse answer in private fields with no setters: six constructors each fill a
 * different subset, two by chaining to another, and plain getters read them back. Callers tell
 * which parts apply by checking for -1 or null.
 */
package jet.rptservice.api.design;

import jet.connect.DbValue;

/**
 * One group of a report handed to a client for browsing. Each constructor fills the parts its
 * question asks for: the group index and the name it groups by, its branch, its node index path,
 * its number and value, and the view it was read from; the other parts stay unset (-1 or null).
 */
public class BrowseInfo {
    /**
     * -1 marks an index or number the chosen constructor did not set, since 0 is a real value.
     */
    private int groupIndex = -1;
    private String groupByName;
    private int branchIndex = -1;
    /**
     * The same array the constructor got is kept and returned, so a change through either
     * reference shows in both.
     */
    private int[][] nodeIndex;
    private int groupNumber = -1;
    private DbValue groupValue;
    private String viewName;

    public BrowseInfo(int groupIndex, String groupByName) {
        this.groupIndex = groupIndex;
        this.groupByName = groupByName;
    }

    public BrowseInfo(String groupByName, int branchIndex) {
        this.groupByName = groupByName;
        this.branchIndex = branchIndex;
    }

    public BrowseInfo(int groupIndex, String groupByName, int branchIndex, int[][] nodeIndex, DbValue groupValue) {
        // Chains to the two-argument constructor, so groupIndex and groupByName are set there
        // before the rest.
        this(groupIndex, groupByName);
        this.branchIndex = branchIndex;
        this.nodeIndex = nodeIndex;
        this.groupValue = groupValue;
    }

    public BrowseInfo(DbValue groupValue, int[][] nodeIndex, String viewName) {
        this.groupValue = groupValue;
        this.nodeIndex = nodeIndex;
        this.viewName = viewName;
    }

    public BrowseInfo(DbValue groupValue, int[][] nodeIndex, String viewName, int groupIndex) {
        // Chains to the three-argument form, so value, path and view are set first; groupByName
        // and branchIndex stay unset.
        this(groupValue, nodeIndex, viewName);
        this.groupIndex = groupIndex;
    }

    /**
     * The only constructor that sets groupNumber; groupIndex and branchIndex stay -1.
     */
    public BrowseInfo(int groupNumber, DbValue groupValue, String viewName) {
        this.groupNumber = groupNumber;
        this.groupValue = groupValue;
        this.viewName = viewName;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public String getGroupByName() {
        return groupByName;
    }

    public int getBranchIndex() {
        return branchIndex;
    }

    public int[][] getNodeIndex() {
        return nodeIndex;
    }

    public int getGroupNumber() {
        return groupNumber;
    }

    public DbValue getGroupValue() {
        return groupValue;
    }

    public String getViewName() {
        return viewName;
    }
}
