/*
 * Decides whether a chart can bind to the data and grouping of an enclosing section object or new
 * table, and whether a data-inheriting chart sits at the group level its series and category
 * describe. Both isBoundable overloads dispatch on container kind: crosstabs always fail, while
 * sections and new tables must use the same data set and filter. A ChartInfo snapshot then drives
 * matchesPanel, matchesDetailFields or matchesContainerFields, which walk group panels
 * breadth-first and mark value names found in fields. Group levels are compared through
 * matchesGroup and the small same* helpers, and the level methods compare lower-cased series and
 * category names with group panel names gathered by walking parents.
 */
package jet.reportLogic.objectLogic;

import chart.ChartDefinition;
import chart.ChartPropertyValues;
import chart.data.ChartTypeInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.groupengine.GroupConstant;
import jet.naming.EnumerationConstant;
import jet.report.JetRptCrosstab;
import jet.report.JetRptDBField;
import jet.report.JetRptDataContainer;
import jet.report.JetRptDetailPanel;
import jet.report.JetRptGroupFilter;
import jet.report.JetRptGroupFooterPanel;
import jet.report.JetRptGroupHeaderPanel;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptObject;
import jet.report.JetRptReportPanel;
import jet.report.JetRptSection;
import jet.report.JetRptSectionFooter;
import jet.report.JetRptSectionHeader;
import jet.report.JetRptSectionObject;
import jet.report.JetRptSectionPageFooter;
import jet.report.JetRptSectionPageHeader;
import jet.report.JetRptSectionPagePanel;
import jet.report.JetRptTable;
import jet.report.chart.JetRptChartPlatform;
import jet.report.specialFunc.SpecialFunction;
import jet.report.table.JetRptNewTable;
import jet.report.table.JetRptTableCell;
import jet.report.table.JetRptTableDetail;
import jet.report.table.JetRptTableFooter;
import jet.report.table.JetRptTableGroupFooter;
import jet.report.table.JetRptTableGroupHeader;
import jet.report.table.JetRptTableHeader;
import jet.reportLogic.objectInfo.AdvanceOption;
import jet.reportLogic.objectInfo.GroupInfo;
import jet.reportLogic.objectInfo.SortInfo;
import jet.reportLogic.objectInfo.SpecifieldDesc;
import jet.reportLogic.objectInfo.SpecifieldOption;
import jet.reportset.DataSet;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptReport;
import jet.rptservice.util.ReportTools;
import jet.universe.JetUSummary;

/**
 * Logics of ChartComponent object
 *
 */
class ChartComponentLogicImpl extends DataContainerLogicImpl implements ChartComponentLogic {

    /**
     * Computes the go-to-detail answer without storing it; resetGoToDetail writes the same value
     * into the platform's gotoDetail property.
     */
    public boolean canGoToDetail(JetRptChartPlatform chartPlatform) {
        return computeGoToDetail(chartPlatform);
    }

    /**
     * Stores the recomputed flag in gotoDetail; the stored value only changes when this is called
     * again.
     */
    public void resetGoToDetail(JetRptChartPlatform chartPlatform){
        chartPlatform.gotoDetail.set(computeGoToDetail(chartPlatform));
    }
    /**
     * True only when the chart inherits its data and its series and category names line up with
     * the group panels seen from its direct parent, as matchesLevel decides; a chart with its own
     * data always yields false.
     */
    private boolean computeGoToDetail(JetRptChartPlatform chartPlatform){
        boolean match = false;
        if (chartPlatform.dataInherit.get()) {
            ChartDefinition def = chartPlatform.getChartDefinition();
            def.isDetail();
            match = matchesLevel(def, (JetObject) chartPlatform.getParent());
        }
        return match;
    }

    /**
     * Sets the level flag to true only when the inheriting chart is not a detail chart, lines up
     * with oneLevelObject's group levels, and the nearest enclosing group panel's blColumnName
     * equals the category name ignoring case. Every failed check returns without touching the
     * flag, so this method never resets it to false.
     */
    public void setSameLevel(JetRptChartPlatform chartPlatform,JetObject oneLevelObject) {
        if(chartPlatform.dataInherit.get()){
            ChartDefinition chartDefinition = chartPlatform.getChartDefinition();
            if (chartDefinition.isDetail())return;
            boolean match = matchesLevel(chartDefinition, oneLevelObject);
            if (!match)return;
            // findGroupPanel starts from the parent, so oneLevelObject itself is never returned
            // even when it is a group panel.
            JetRptGroupPanel gp = findGroupPanel((JetRptObject)oneLevelObject);
            if(gp == null || !gp.blColumnName.get().equalsIgnoreCase(chartDefinition.getCategory()))return;
            chartPlatform.level.set(true);
        }
    }

    /**
     * Walks up the parent chain recursively and returns the first ancestor that is a group panel
     * but not a JetRptReport; null input or reaching an object with no parent yields null.
     */
    private JetRptGroupPanel findGroupPanel(JetRptObject panel){
        if(panel == null)return null;
        JetRptObject parent = (JetRptObject)panel.getParent();
        if (parent == null) {
            return null;
        } else if ((parent instanceof JetRptGroupPanel) && !(parent instanceof JetRptReport)) {
            return ((JetRptGroupPanel)parent);
        }
        return findGroupPanel(parent);
    }

    /**
     * Compares the chart's lower-case key list (series then category, 0 to 2 entries) with the
     * group panel names visible from the panel. Only section headers and footers and group headers
     * and footers can match; any other panel type, or a null name list, returns false.
     */
    private boolean matchesLevel(ChartDefinition chartDefinition, JetObject panel) {
        List ver = getDefinitionNames(chartDefinition);
        List seq = getObjectNames(panel);
        if (seq == null) return false;
        String d = null;
        // Section header or footer: the two lists need only agree on their common prefix. Example:
        // ver [region, year] with seq [region] matches, ver [year] with seq [region] does not, and
        // an empty ver matches only an empty seq.
        if(((panel instanceof JetRptSectionHeader) || (panel instanceof JetRptSectionFooter))){
            if(seq.size() > 0 && ver.size() == 0)return false;
            for (int i = 0; i < Math.min(ver.size(), seq.size()); i++) {
                if (!seq.get(i).equals(ver.get(i))) {
                    return false;
                }
            }
            return true;
        }else if ((panel instanceof JetRptGroupHeaderPanel) || (panel instanceof JetRptGroupFooterPanel)) {
            // Group header or footer: a single key must equal the first or second visible group
            // name, so ver [year] matches seq [year] or [region, year].
            if(ver.size() == 0)return false;
            if (ver.size() == 1) {
                d = (String) ver.get(0);
                if (seq.get(0).equals(d)) return true;
                if (seq.size() > 1 && seq.get(1).equals(d)) return true;
                return false;
            } else if (ver.size() == 2) {
                // Two keys are compared one position later in seq, so seq needs at least three
                // names. Example: seq [country, region, year] and ver [region, year] compare
                // region with region and year with year, and match.
                if (seq.size() < 3) return false;
                for (int i = 0; i < Math.min(ver.size(), seq.size()); i++) {
                    if (!seq.get(i + 1).equals(ver.get(i))) {
                        return false;
                    }
                }
                return true;
            }
        }

        return false;
    }

    /**
     * Gets the group panel names of the container that holds the object,
     * starting at the level of the object's own group panels.
     *
     * @param obj The JetObject object
     * @return The list of group panel names in ascending order, or null
     *      if the object is nested deeper than the container's group panels
     */
    private List getObjectNames(JetObject obj) {
        // ret holds every group name of the nearest section object or new table, outermost first;
        // inside holds the group panels between obj and that container. With no own group panel,
        // obj sees all of ret.
        Vector ret = collectContainerPanelNames(obj);
        Vector inside = collectPanelNames(obj);
        if (inside.size() == 0) {
            return ret;

        } else if (inside.size() > ret.size()) {
            // More own panels than the container lists means the names cannot be aligned;
            // matchesLevel treats null as no match.
            return null;

        }

        // Drops the outer groups above the object's innermost own panel. Example: ret [a, b, c]
        // and inside [a, b] give subList(1, 3) = [b, c]. The returned list is a view backed by
        // ret.
        return ret.subList(
                inside.size() - 1,
                ret.size());
    }

    /**
     * Collects names of the group panels from obj upward, excluding report panels, inserting each
     * at index 0 so the outermost panel comes first; obj itself counts when it is a group panel.
     */
    private Vector collectPanelNames(JetObject obj) {
        Vector ret = new Vector();

        JetObject o = obj;
        while (o != null) {
            if ((o instanceof JetRptGroupPanel)
                    && !(o instanceof JetRptReportPanel)) {
                ret.add(0, getPanelName((JetRptGroupPanel)o));

            }

            o = (JetObject)o.getParent();

            // The walk halts on reaching a section object, new table or JetRptTable parent, before
            // that container is examined, and also at a data container that does not inherit data.
            if (o instanceof JetRptSectionObject || o instanceof JetRptNewTable || o instanceof JetRptTable) {
                break;
            }
            if(o instanceof JetRptDataContainer &&
                        !((JetRptDataContainer)o).dataInherit.get())break;
        }
        return ret;
    }

    /**
     * Gets the definition names of chart
     *
     * @param chartDefinition The chart definition
     * @return Return the definition name list in ascending order
     */
    private Vector getDefinitionNames(ChartDefinition chartDefinition) {
        // Each name is lower-cased to match getPanelName; null or empty names are skipped, so the
        // list holds 0, 1 or 2 entries.
        Vector ret = new Vector();
        String category = chartDefinition.getCategory();
        String series = chartDefinition.getSeries();

        if ((series != null) && !series.equals(""))
            ret.add(series.toLowerCase());
        // data series name is the 1st key of definition
        if ((category != null) && !category.equals(""))
            ret.add(category.toLowerCase());
        // category name is the 2nd key of definition
        return ret;
    }

    /**
     * Collects all group panel names of the nearest section object or
     * table above the specified object
     *
     * @param obj The specified JetObject object
     * @return Returns the names of group panels in vector in ascending order,
     *      stops searching when a data container that does not inherit
     *      data is hit
     */
    private Vector collectContainerPanelNames(JetObject obj) {
        // Starts at obj's parent and returns the full getGroupPanels list of the first section
        // object or new table found, in that container's order. A non-inheriting data container on
        // the way, or running out of parents, gives an empty vector; a JetRptTable is passed
        // through without stopping.
        Vector ret = new Vector();

        JetObject o = obj;
        while (o != null) {
            o = (JetObject)o.getParent();

            if (o instanceof JetRptSectionObject) {
                Vector v = ((JetRptSectionObject)o).getGroupPanels();
                for (int i = 0; i < v.size(); i++) {
                    ret.add(getPanelName((JetRptGroupPanel)v.get(i)));
                }
                return ret;
            } else if (o instanceof JetRptNewTable) {
                Vector v = ((JetRptNewTable)o).getGroupPanels();
                for (int i = 0; i < v.size(); i++) {
                    ret.add(getPanelName((JetRptGroupPanel)v.get(i)));
                }
                return ret;

            }
            if(o instanceof JetRptDataContainer &&
                    !((JetRptDataContainer)o).dataInherit.get())break;
        }

        return ret;
    }

    /**
     * Lazily cached Class for the table row object type, looked up through classForName on first
     * use by both boundability checks.
     */
    static Class tableRowObjectClass;


    /**
     * Lazily cached Class for JetRptSectionObject, used with newTableClass to reject crosstabs
     * nested in a section or new table.
     */
    static Class sectionObjectClass;

    /**
     * Lazily cached Class for JetRptNewTable, filled on the first crosstab check.
     */
    static Class newTableClass;




    /**
     * Gets the lower-case name of the group panel: the blColumnName
     * when the panel's data container is of type 2, otherwise the
     * group by field.
     *
     * @param gp The JetRptGroupPanel object
     * @return Panel name of the group panel object
     */
    private String getPanelName(JetRptGroupPanel gp) {
        // The container type decides which property names the panel; both branches lower-case the
        // result so it compares directly with the names from getDefinitionNames.
        JetRptDataContainer dc =
                ReportTools.getDataContainer(gp, true);
        int type = ObjectLogicFactory.getDataContainerLogic().
                getDataContainerType(dc);
        if (type == 2) {
            return gp.blColumnName.get().toLowerCase();
        }

        return gp.groupBy.get().toLowerCase();

    }

    /**
     * Tests whether a chart platform is boundable to the specified data container.
     * The container must be a section object or a new table that uses the same
     * data set and filter as the chart.
     *
     * @param cp  The ChartPlatform object
     * @param orgDataInherit Whether the chart platform inherits the data set
     * @param JetDataContainer Specified data container
     * @param testParentInherit If true and the data is not inherited, the chart must
     *      be placed in a section/table header, footer or page header/footer
     * @return Returns true if cp is boundable, false otherwise
     */
    private boolean isBoundableForPlatform (
            JetRptChartPlatform cp,
            boolean orgDataInherit,
            JetRptDataContainer JetDataContainer,
            boolean testParentInherit) {
        // Only section objects and new tables can host the binding; any other container fails at
        // once.
        if (!(JetDataContainer instanceof JetRptNewTable) &&
                !(JetDataContainer instanceof JetRptSectionObject)) {
            return false;
        }
        DataContainerLogic dl = ObjectLogicFactory.getDataContainerLogic();
        DataSet cDataSource = dl.getUsedDataSet(JetDataContainer);
        // An inheriting chart takes the container's data set; otherwise the chart's own data set
        // must be the very same object, compared by reference.
        DataSet rsDataSource =
                orgDataInherit ? cDataSource : dl.getUsedDataSet(cp);
        if(rsDataSource != cDataSource)return false;

        // Compare the expressions of the container and the chart platform
        IExpression cExp;
        IExpression pfExp;
        // A ConditionException while reading either filter counts as not boundable.
        try {
            cExp = dl.getIExpression(JetDataContainer);
            pfExp = dl.getIExpression(cp);

        } catch (ConditionException e) {
            return false;

        }

        // An inheriting chart with no filter of its own skips the filter test; every other case
        // needs the two filters to print the same expression string.
        if (!(orgDataInherit && (pfExp == null)) && !this.sameExpression(cExp,
                pfExp)) {
            return false;

        }

        // ChartInfo snapshots category, series, value names and value types. valueSummary becomes
        // true when the first value name resolves to a summary in the data set, and
        // setValueSummary derives useSummary from it; a chart without value names cannot bind.
        ChartInfo ci = new ChartInfo(cp);
        String[] nms = ci.getValueNames();
        if(nms.length <= 0)return false;
        ci.setValueSummary(rsDataSource.getResourceByName(nms[0]) instanceof JetUSummary);
        if(ci.isUseSummary()){
            Object panel = null;
            Object tRow = null;
            boolean dataInherit = orgDataInherit;
            // tRow is the row the chart sits in: its direct parent in a section, or the nearest
            // table row ancestor in a new table.
            if (JetDataContainer instanceof JetRptSectionObject) {
                tRow = cp.getParent();
            } else {
                tRow = ObjectLogicFactory.getBasicComponentLogic().
                        getAncestorComponentByClass(cp, new Class[] {
                                                                    (tableRowObjectClass == null) ?
                                                                    (tableRowObjectClass = classForName(
                                                                                "jet.report.table.JetRptTableRowObject"))
                                                                    : tableRowObjectClass});

            }

            Vector secc = null;
            // The first group panel among the section page's or the table's children is the
            // outermost group level; without one there is nothing to bind to.
            if (JetDataContainer instanceof JetRptSectionObject) {
                secc = ( (JetRptSectionObject) JetDataContainer).getPage().
                       getChildren();
            } else if (JetDataContainer instanceof JetRptNewTable) {
                secc = JetDataContainer.getChildren();
            }
            JetRptGroupPanel parentPanel = null;
            for (Object o: secc) {
                if (o instanceof JetRptGroupPanel) {
                    parentPanel = (JetRptGroupPanel)o;
                    break;
                }
            }
            if (parentPanel == null) {
                return false;
            }
            // An inheriting summary chart keeps inherited data only when no group panel in the
            // outer group's tree has a special function.
            if(orgDataInherit && ci.isValueSummary()){
                dataInherit = !hasSpecialFunction(parentPanel);
            }
            // When the caller asks for the parent-row test and data is not inherited, the chart
            // must sit in a section or table header or footer, or a page header or footer.
            if (testParentInherit && !dataInherit &&
                !(tRow instanceof JetRptSectionHeader) &&
                !(tRow instanceof JetRptSectionFooter) &&
                !(tRow instanceof JetRptTableHeader) &&
                !(tRow instanceof JetRptTableFooter) &&
                !(tRow instanceof JetRptSectionPageHeader) &&
                !(tRow instanceof JetRptSectionPageFooter)) {
                return false;
            }
            JetRptGroupPanel gf = null;
            // Inside a group header or footer, matching starts at the first group panel among the
            // children of the row's parent; in every other case it starts at the outermost group.
            if (dataInherit &&
                ( (tRow instanceof JetRptGroupHeaderPanel) ||
                  (tRow instanceof JetRptGroupFooterPanel) || (tRow instanceof
                JetRptTableGroupHeader) ||
                 (tRow instanceof JetRptTableGroupFooter))) {
                for (Iterator it = ( (JetObject) tRow).getParent().
                                   getChildren().iterator(); it.hasNext(); ) {
                    Object o = it.next();
                    if (o instanceof JetRptGroupPanel) {
                        gf = (JetRptGroupPanel) o;
                        break;
                    }
                }
            } else {
                gf = parentPanel;
            }
            // useSummary is true here, so plain (non-summary) values imply a category that is not
            // select-all; the select-all alternative is therefore false and only an inheriting
            // chart reaches matchesDetailFields.
            if(!ci.isValueSummary()){
                if(orgDataInherit || (ci.isCategorySelectAll() &&
                                      ci.isSeriesSelectAll())){
                    return matchesDetailFields(cDataSource, ci, gf,
                                       dataInherit, pfExp == null);
                }
                return false;
            }
            // Summary values are matched against group header and footer fields; the last argument
            // tells whether the chart has no filter of its own.
            return matchesPanel(cDataSource, ci, gf, dataInherit, pfExp == null);
        }
        // useSummary false means plain values with a select-all category, so this test reduces to
        // inheritance or a select-all series; fields are then searched in the whole container.
        if(orgDataInherit || (ci.isCategorySelectAll() && ci.isSeriesSelectAll()))
            return matchesContainerFields(cDataSource,ci, JetDataContainer, orgDataInherit);
        return false;
    }

    /**
     * Checks that panel (and, with a series, its first nested group panel) reproduces the chart's
     * grouping, and that every value name appears as a field in group headers or footers below the
     * innermost matched panel. Multi-dimensional charts never match.
     */
    private boolean matchesPanel(
            DataSet cDataSource,
            ChartInfo ci,
            JetRptGroupPanel panel,
            boolean inherit,
            boolean exp){
        if(panel == null)return false;
        if(ci.isMultiDimentional())return false;
        boolean category = false;
        boolean series = false;
        boolean swaped = false;
        JetRptGroupPanel secondPanel = null;
        // With a series the chart needs two group levels, so the first group panel nested in panel
        // is taken as the second level.
        if(ci.hasSeries){
            for(Object o: panel.getChildren()){
                if(o instanceof JetRptGroupPanel){
                    secondPanel = (JetRptGroupPanel)o;
                    break;
                }
            }
            if(secondPanel == null)return false;
        }else{
            category = true;
        }
        String[] snames = ci.getValueNames();
        if(snames == null)return false;
        // A plain match sets both flags; otherwise each level is compared with matchesGroup.
        if(matchesPlainGroups(ci, panel, inherit, exp)){
            category = true;
            series = true;
        }else{
            CategorySeriesInfo csi = ci.getCategoryInfo();
            if(csi == null || csi.getName() == null)return false;
            CategorySeriesInfo ssi = ci.getSeriesInfo();
            // The outer panel is tried first against the series info, and if that fails against
            // the category info, with swaped recording the reversed order. Example: series region
            // and category year match outer region with inner year directly, or outer year with
            // inner region as swapped.
            if(ci.hasSeries){
                if(!(category = matchesGroup(panel, ssi, cDataSource))){
                    if(!(series = matchesGroup(panel, csi, cDataSource))){
                        return false;
                    }
                    swaped = true;
                }
            }else{
                // Without a series the single panel must match the category info; the result goes
                // into the series flag while category stays true from above.
                series = matchesGroup(panel, csi, cDataSource);
            }
            // The inner panel is then matched against whichever info the outer panel did not take.
            if(ci.hasSeries){
                if(!swaped){
                    series = matchesGroup(secondPanel, csi, cDataSource);
                }else{
                    category = matchesGroup(secondPanel, ssi, cDataSource);
                }
            }
         }
        if(!(series && category))return false;

        // snamesb[i] becomes true once value name i is found; the breadth-first walk starts at the
        // children of the innermost matched group.
        boolean[] snamesb = new boolean[snames.length];
        Vector fids = ci.hasSeries ? secondPanel.getChildren() : panel.getChildren();
        Vector queueVector = new Vector();
        queueVector.add(fids);
        while(queueVector.size() > 0){
            Vector elements = (Vector)queueVector.remove(0);
            if(elements == null)continue;
            for(Object o: elements){
                // Fields are read only from group headers and footers, and their contents are not
                // expanded further.
                if(o instanceof JetRptGroupHeaderPanel ||
                        o instanceof JetRptGroupFooterPanel || o instanceof JetRptTableGroupHeader ||
                        o instanceof JetRptTableGroupFooter){
                    Vector v = ( (JetRptSection)o).getChildren();
                    if(v == null)continue;
                    markMatchedFields(cDataSource, snames, snamesb, v);
                }else if(o instanceof JetRptGroupPanel){
                    // A nested group with partial selection (selectN changed by another property,
                    // or a non-zero select type with selectN other than -1), group type 2 or a
                    // group filter makes the whole match fail.
                    JetRptGroupPanel gp = (JetRptGroupPanel)o;
                    if(gp.selectN.isChangeByOther() || (gp.selectType.intValue() != 0 &&
                            gp.selectN.get() != -1)
                            || gp.groupType.get() == 2 || hasGroupFilter(gp))return false;
                }
                // Containers are expanded by enqueuing their children, so deeper levels are
                // visited after shallower ones.
                if(o instanceof JetRptGroupPanel ||
                        o instanceof JetRptSectionObject ||
                        o instanceof JetRptNewTable ||
                        o instanceof JetRptSectionPagePanel){
                    queueVector.add(((JetObject)o).getChildren());
                }
            }
        }
        // All value names must have been found; an empty name array passes.
        boolean matched = true;
        for(int i = 0; i < snamesb.length && matched;i ++){
           matched = matched && snamesb[i];
        }
        return matched;
    }

    /**
     * Marks value names that fields in v provide. Each field marks at most the first
     * still-unmatched name it equals under sameField, so duplicate names need one field each.
     */
    private void markMatchedFields(DataSet cDataSource, String[] snames, boolean[] snamesb,
                                   Vector v) {
        for(Object o: v){
            String fldName;
            if(o instanceof JetRptDBField){
                fldName = ( (JetRptDBField) o).columnName.get();
                boolean b = true;
                boolean interupted = false;
                // b records whether every flag visited so far is set; a field that marks nothing
                // while all names are already marked ends the whole scan, and a null column name,
                // which skips the loop, ends it too.
                for(int i = 0; i < snames.length && fldName != null;i ++){
                    b = b && snamesb[i];
                    if(!snamesb[i] && sameField(cDataSource,fldName, snames[i])){
                        snamesb[i] = true;
                        interupted = true;
                        break;
                    }
                }
                if(!interupted && b)return;
            }else if(o instanceof JetRptTableCell){
                // Inside a table cell only direct DB field children count. b is never cleared
                // here, so the first field that marks nothing stops the scan of that cell, while
                // the outer loop goes on with the next child.
                Vector v1 = ((JetRptTableCell)o).getChildren();
                for(int j =0; j < v1.size(); j ++){
                    if(!(v1.get(j) instanceof JetRptDBField))continue;
                    fldName = ( (JetRptDBField) v1.get(j)).columnName.get();
                    boolean b = true;
                    boolean interupted = false;
                    for(int i = 0; i < snames.length && fldName != null;i ++){
                        if(!snamesb[i] && sameField(cDataSource,fldName, snames[i])){
                            snamesb[i] = true;
                            interupted = true;
                            break;
                        }
                    }
                    if(!interupted && b)break;

                }
            }
        }
    }

    /**
     * Names match when they are the same reference, equal ignoring case, or both resolve in ds to
     * summaries with equal group-by field, field name, function and special function key. Each of
     * those four is equal when both are the same reference, including both null, or both non-null
     * and equal ignoring case; a null ds or a single null name gives false.
     */
    private boolean sameField(DataSet ds, String fldName, String fldName2){
        if(fldName == fldName2) return true;
        if(ds == null || fldName == null || fldName2 == null) return false;
        if(fldName.equalsIgnoreCase(fldName2)) return true;
        Object o1 = ds.getResourceByName(fldName);
        Object o2 = ds.getResourceByName(fldName2);
        return o1 instanceof JetUSummary ? ((o2 instanceof JetUSummary) ?
        (
                ((((JetUSummary)o1).getGroupByFld() == ((JetUSummary)o2).getGroupByFld()) ||
                 (((JetUSummary)o1).getGroupByFld() != null && ((JetUSummary)o2).getGroupByFld() != null &&
                 ((JetUSummary)o1).getGroupByFld().equalsIgnoreCase(((JetUSummary)o2).getGroupByFld()))) &&
                 (((JetUSummary)o1).fldName.get() == ((JetUSummary)o2).fldName.get() ||
                 (((JetUSummary)o1).fldName.get() != null && ((JetUSummary)o2).fldName.get() != null &&
                 ((JetUSummary)o1).fldName.get().equalsIgnoreCase(((JetUSummary)o2).fldName.get()))) &&
                 (((JetUSummary)o1).function.get() == ((JetUSummary)o2).function.get() ||
                 (((JetUSummary)o1).function.get() != null && ((JetUSummary)o2).function.get() != null &&
                 ((JetUSummary)o1).function.get().equalsIgnoreCase(((JetUSummary)o2).function.get()))) &&
                 (((JetUSummary)o1).getSpecFuncKey() == ((JetUSummary)o2).getSpecFuncKey() ||
                 (((JetUSummary)o1).getSpecFuncKey() != null && ((JetUSummary)o2).getSpecFuncKey() != null &&
                 ((JetUSummary)o1).getSpecFuncKey().equalsIgnoreCase(((JetUSummary)o2).getSpecFuncKey())))
         )
         : false) : false;
    }

    /**
     * Tests that a group panel groups the same way as the chart's category or series: group-by
     * name, advance options, specified option (skipped when the chart selects all), special
     * function, no group filter, sort type and sort info list. The checks run in that order and
     * the first mismatch returns false.
     */
    private boolean matchesGroup(JetRptGroupPanel gp, CategorySeriesInfo csi, DataSet ds){
        Object expession = null;
        GroupInfo gi2 = ObjectLogicFactory.getSectionObjectLogic().getGroupInfo(gp, ds);
        boolean rtn = sameGroupBy(gp, csi);
        if(!rtn)return false;
        // Same groupby names
        rtn = sameAdvanceOption(csi.getAdvanceOption(),
                                gi2.getAdvOption());
        if(!rtn)return false;
        // Tests whether the two advance options is same
        rtn = csi.isSelectAll() ? true :
            sameSpecOption(csi.getSpecOption(),
                           gi2.getSpecOption());
        if(!rtn)return false;
        rtn = sameSpecialFunction(csi.getSpecialFunction(),
                gp.getSpecialFunction());
        if(!rtn)return false;
        // Special function should be the same too.
        // Tests whether there is a filter in it.
        rtn = !hasGroupFilter(gp);
        if(!rtn)return false;

        // Without its own GroupInfo the chart side reports sort type -2, so it matches only a
        // panel whose GroupInfo also reports -2.
        rtn = gi2.getSortType() == csi.getSortType();
        if(!rtn)return false;
        // sortType should be same too.
        rtn = sameSortInfos(csi.getSortInfoList(),
                           gi2.getSortInfos());
        if(!rtn)return false;
        return true;
    }

    /**
     * Only direct children are checked for a JetRptGroupFilter.
     */
    private boolean hasGroupFilter(JetRptGroupPanel gp){
        boolean has = false;
        for(Object o: gp.getChildren()){
            if(o instanceof JetRptGroupFilter){
                has = true;
                break;
            }
        }
        return has;
    }

    /**
     * Same reference or both null is equal, and a single null is not. Other names compare ignoring
     * case, with null read as empty.
     */
    private boolean sameSpecOption(SpecifieldOption o1, SpecifieldOption o2){
        if(o1 == o2)return true;
        if(o1 == null || o2 == null)return false;
        String otherName = o1.getOtherName();
        otherName = otherName == null ? "" : otherName;
        String otherName2 = o2.getOtherName();
        otherName2 = otherName2 == null ? "" : otherName2;
        boolean rtn = otherName.equalsIgnoreCase(otherName2);
        if(!rtn)return false;
        //Others name should be same.
        rtn = sameSpecifieldDescs(o1.getSpecifieldDescs(), o2.getSpecifieldDescs());
        return rtn;
    }

    /**
     * Order-sensitive: descriptions are compared pairwise by position, so the same entries in a
     * different order do not match.
     */
    private boolean sameSpecifieldDescs(Vector v1, Vector v2){
        if(v1 == v2)return true;
        if(v1 == null || v2 == null)return false;
        if(v1.size() != v2.size())return false;
        for(int i = 0; i < v1.size(); i ++){
            SpecifieldDesc sd1 = (SpecifieldDesc)v1.get(i);
            SpecifieldDesc sd2 = (SpecifieldDesc)v2.get(i);
            if(!sameDesc(sd1, sd2))return false;
        }
        return true;
    }

    /**
     * Group names compare ignoring case, operators with ==, and operand vectors with
     * Vector.equals, which compares element by element in order.
     */
    private boolean sameDesc(SpecifieldDesc sd1, SpecifieldDesc sd2){
        boolean rtn = sd1.getGroupName().equalsIgnoreCase(sd2.getGroupName());
        if(!rtn) return false;
        rtn = sd1.getOperator() == sd2.getOperator();
        if(!rtn)return false;
        Vector opsd1 = sd1.getOperands();
        Vector opsd2 = sd2.getOperands();
        if(opsd1 == opsd2)return true;
        if(opsd1 == null || opsd2 == null)return false;
        return opsd1.equals(opsd2);
    }

    /**
     * Sort infos must match one to one in the same order.
     */
    private boolean sameSortInfos(Vector v1, Vector v2){
        if(v1 == v2)return true;
        if(v1 == null || v2 == null)return false;
        if(v1.size() != v2.size())return false;
        for(int i = 0; i < v1.size(); i ++){
            SortInfo si1 = (SortInfo)v1.get(i);
            SortInfo si2 = (SortInfo)v2.get(i);
            if(!sameSortInfo(si1, si2))return false;
        }
        return true;
    }

    /**
     * Sort type must be identical, field names equal ignoring case, and branches equal ignoring
     * case with null read as empty.
     */
    private boolean sameSortInfo(SortInfo si1, SortInfo si2){
        if(si1 == si2)return true;
        if(si1 == null || si2 == null)return false;
        boolean rtn = si1.getSortType() == si2.getSortType();
        if(!rtn)return false;
        String s1 = si1.getBranch() == null ? "" : si1.getBranch();
        String s2 = si2.getBranch() == null ? "" : si2.getBranch();
        rtn = si1.getFieldName().equalsIgnoreCase(si2.getFieldName()) &&
            s1.equalsIgnoreCase(s2);
        return rtn;
    }

    /**
     * A null select type, or a selectN of -1, is read as the first select-type name. Example: one
     * option with type X and selectN -1 and another with a null type and selectN -1 both normalize
     * and compare equal when their other names agree. After that, select types must match ignoring
     * case and selectN values must be equal.
     */
    private boolean sameAdvanceOption(AdvanceOption ao1, AdvanceOption ao2){
        if(ao1 == ao2)return true;
        if(ao1 == null || ao2 == null)return false;
        String o1 = ao1.getOtherName() == null ? "" : ao1.getOtherName();
        String st1 = ao1.getSelectType() == null || ao1.getSelectN() == -1 ? EnumerationConstant.SELECTTYPE_STR_NAMES[0] : ao1.getSelectType();
        String st2 = ao2.getSelectType() == null || ao2.getSelectN() == -1? EnumerationConstant.SELECTTYPE_STR_NAMES[0] : ao2.getSelectType();
        String o2 = ao2.getOtherName() == null ? "" : ao2.getOtherName();
        boolean rtn = st1.equalsIgnoreCase(st2)
            && ao1.getSelectN() == ao2.getSelectN() && o1.equalsIgnoreCase(o2);
        return rtn;
    }

    /**
     * Null-safe comparison that delegates to SpecialFunction.equals.
     */
    private boolean sameSpecialFunction(SpecialFunction sf1, SpecialFunction sf2){
        if(sf1 == sf2)return true;
        if(sf1 == null || sf2 == null)return false;
        return sf1.equals(sf2);
    }

    /**
     * Tests whether the chart's category (and series) match the group panels
     * directly, without sorting, special function or partial selection, and
     * the innermost matched panel has no sub group panels.
     */
    private boolean matchesPlainGroups(ChartInfo ci, JetRptGroupPanel panel, boolean inherit, boolean exp){
        // Requires inherited data and no chart filter of its own (exp). The category must be
        // unsorted, without a special function and select-all, and the series likewise when there
        // is one.
        if(!inherit || !exp || panel == null || ci == null)return false;
        CategorySeriesInfo ss  = ci.getSeriesInfo();
        CategorySeriesInfo sc  = ci.getCategoryInfo();
        boolean hasSeries = ci.hasSeries;
        boolean c1 = !ci.isCategorySorted() && sc.getSpecialFunction() == null &&
            ci.isCategorySelectAll();
        if(!c1)return false;
        if(hasSeries && (ci.isSeriesSorted() || ss.getSpecialFunction() != null ||
                !ci.isSeriesSelectAll()))return false;
        // With a series, panel must group by the series name and its first nested group panel by
        // the category name; without one, panel must group by the category name.
        JetRptGroupPanel secPan = null;
        if(hasSeries){
            if(!sameGroupBy(panel, ss))return false;
            for(Object o: panel.getChildren()){
                if(o instanceof JetRptGroupPanel){
                    secPan = (JetRptGroupPanel)o;
                    break;
                }
            }
            if(secPan == null)return false;
            if(!sameGroupBy(secPan, sc))return false;
        }else if(!sameGroupBy(panel, sc)){
            return false;
        }
        // The innermost matched group may not contain a further group panel.
        for(Object o: hasSeries ? secPan.getChildren() : panel.getChildren()){
            if(o instanceof JetRptGroupPanel){
                return false;
            }
        }
        return true;
    }

     /**
     * Tests whether a group panel itself or any of its sub group panels
     * has a special function.
     */
    private boolean hasSpecialFunction(JetRptGroupPanel panel){
        // A special function on the panel itself answers at once. The queue only ever holds the
        // panel's own children, and deeper levels are reached by recursion into group panel
        // children, so a group panel under some other kind of child is not visited.
        if(panel.getSpecialFunction() != null)return true;
        Vector queue = new Vector();
        queue.add(panel.getChildren());
        while(queue.size() > 0){
            Vector v = (Vector)queue.remove(0);
            for(Object o: v){
                if(o instanceof JetRptGroupPanel &&
                        hasSpecialFunction((JetRptGroupPanel)o))return true;
            }
        }
        return false;
    }

    /**
     * Checks that plain detail fields under rootPanel supply the category and every value name.
     * The group level is accepted by a plain match, by matchesGroup on rootPanel when summaries
     * are used (a non-inheriting chart then needs a select-all category), or unconditionally
     * otherwise.
     */
    private boolean matchesDetailFields(
            DataSet cDataSource,
            ChartInfo ci,
            JetRptGroupPanel rootPanel,
            boolean inherit,
            boolean exp){
        if(rootPanel == null)return false;
        boolean initPropery = false;
        boolean isSummary = ci.isUseSummary();
        if(matchesPlainGroups(ci, rootPanel, inherit, exp)){
            initPropery = true;
        }else{
            if(isSummary){
                CategorySeriesInfo csi = ci.getCategoryInfo();
                if(csi == null)return false;
                if(!inherit && !csi.isSelectAll())return false;
                initPropery = matchesGroup(rootPanel, csi, cDataSource);
            }else{
                initPropery = true;
            }
        }
        if(!initPropery)return false;
        String[] snames = ci.getValueNames();
        String seriesName = ci.getCategoryInfo().getName();
        // The category name goes first and value names are appended without duplicates, compared
        // case-sensitively. Example: category Year with values [Sales, Year] gives [Year, Sales].
        // A null category name can never be marked, so such a chart fails.
        ArrayList nameList = new ArrayList();
        nameList.add(seriesName);
        for(int i = 0; i < snames.length; i++){
            if(!nameList.contains(snames[i])){
                nameList.add(snames[i]);
            }
        }
        snames = (String[])nameList.toArray(new String[0]);
        boolean[] snamesb = new boolean[snames.length];

        int tc = 0;
        ArrayList queue = new ArrayList();
        queue.add(rootPanel.getChildren());
        while(queue.size() > 0){
            Vector elements = (Vector)queue.remove(0);
            if(elements == null)continue;
            for(Object o: elements){
                // Only section and table detail panels are searched for fields; nested groups with
                // partial selection, group type 2 or a filter fail the match as in matchesPanel.
                if(o instanceof JetRptDetailPanel ||
                        o instanceof JetRptTableDetail){
                    Vector v = ((JetRptObject)o).getChildren();
                    if(v == null)continue;
                    markMatchedFields(cDataSource, snames, snamesb, v);
                }else if(o instanceof JetRptGroupPanel){
                    JetRptGroupPanel gp = (JetRptGroupPanel)o;
                    if(gp.selectN.isChangeByOther() || (gp.selectType.intValue() != 0 &&
                            gp.selectN.get() != -1)
                            || gp.groupType.get() == 2  || hasGroupFilter(gp))return false;
                }
                if(o instanceof JetRptGroupPanel ||
                        o instanceof JetRptSectionObject ||
                        o instanceof JetRptNewTable ||
                        o instanceof JetRptSectionPagePanel){
                    queue.add(((JetObject)o).getChildren());
                }
            }
        }

        // initPropery is true at this point, so both branches start from true and the result
        // depends only on the marked names.
        boolean matched = isSummary ? initPropery : true;
        for(int i = 0; i < snamesb.length && matched;i ++){
           matched = matched && snamesb[i];
        }
        return matched;
}

    /**
     * Null-safe, case-insensitive comparison of the panel's groupBy with the chart field name;
     * both null counts as equal.
     */
    private boolean sameGroupBy(JetRptGroupPanel panel, CategorySeriesInfo csi){
        String o1 = panel.groupBy.get();
        String o2 = csi.getName();
        return o1 == o2 ? true :
            (o1 == null || o2 == null) ? false :
            o1.equalsIgnoreCase(o2);
    }

    /**
     * Checks that detail panels anywhere under the container provide the category and all value
     * names. The queue starts with a vector holding the container itself, so the container's own
     * children are searched too.
     */
    private boolean matchesContainerFields(
            DataSet cDataSource,
            ChartInfo ci,
            JetContainable container,
            boolean inherit){
        if(container == null || (!(container instanceof JetRptGroupPanel ||
                                   container instanceof JetRptSectionObject ||
                                   container instanceof JetRptNewTable ||
                                   container instanceof JetRptSectionPagePanel)))return false;

        // Builds the same name list as matchesDetailFields: category first, then value names
        // without duplicates.
        String[] snames = ci.getValueNames();
        String seriesName = ci.getCategoryInfo().getName();
        ArrayList nameList = new ArrayList();
        nameList.add(seriesName);
        for(int i = 0; i < snames.length; i++){
            if(!nameList.contains(snames[i])){
                nameList.add(snames[i]);
            }
        }
        snames = (String[])nameList.toArray(new String[0]);
        boolean[] snamesb = new boolean[snames.length];
        boolean matchedSeries = false;

        Vector inputVector = new Vector();
        inputVector.add(container);
        Vector queue = new Vector();
        queue.add(inputVector);
        while(queue.size() > 0){
            Vector elements = (Vector)queue.remove(0);
            if(elements == null)continue;
            for(Object o: elements){
                if(o instanceof JetRptDetailPanel ||
                        o instanceof JetRptTableDetail){
                    Vector v = ((JetRptObject)o).getChildren();
                    if(v == null)continue;
                    markMatchedFields(cDataSource, snames, snamesb, v);
                }else if(o instanceof JetRptGroupPanel){
                    JetRptGroupPanel gp = (JetRptGroupPanel)o;
                    // When summaries are used, each group panel met in breadth-first order is
                    // tried against the category until one matches. Both callers in this class
                    // reach this method only with useSummary false, so this step is skipped on
                    // those paths.
                    if(ci.isUseSummary() && !matchedSeries){
                        CategorySeriesInfo csi = ci.getCategoryInfo();
                        if(csi == null)return false;
                        if(!inherit && !csi.isSelectAll())return false;
                        matchedSeries = matchesGroup(gp, csi, cDataSource);
                    }
                }
                if(o instanceof JetRptGroupPanel ||
                        o instanceof JetRptSectionObject ||
                        o instanceof JetRptNewTable ||
                        o instanceof JetRptSectionPagePanel){
                    queue.add(((JetObject)o).getChildren());
                }
            }
        }

        // With useSummary a matching group is also required; otherwise only the marked names
        // decide.
        boolean matched = ci.isUseSummary() ? matchedSeries : true;
        for(int i = 0; i < snamesb.length && matched;i ++){
           matched = matched && snamesb[i];
        }
        return matched;
    }

    /**
     * Tests whether the chart platform is boundable to a crosstab.
     * Binding to a crosstab is not supported.
     *
     * @param cp The ChartPlatform object
     * @param jrc The JetRptCrosstab object
     * @return Always false
     */
    private boolean isPlatformBoundableToCrosstab(
            JetRptChartPlatform cp,
            JetRptCrosstab jrc) {
        return false;
    }

    /**
     * Returns false for every input, so definition-based binding to a crosstab never succeeds.
     */
    private boolean isDefinitionBoundableToCrosstab(
            JetObject parent,
            ChartDefinition chartDefinition,
            GroupInfo categoryInfo,
            GroupInfo seriesInfo,
            boolean chartFilterInherited,
            JetRptDataSet chartDataSource,
            JetRptCrosstab crosstab) {
        return false;
    }

    /**
     * Tests the two filters are equal
     *
     * @param chartFilterExpr The first IExpression object
     * @param containerFilterExpr The second IExpression object
     * @return True if both are the same object, or both are not null
     *      and their expression strings are equal
     */
    private boolean sameExpression(IExpression chartFilterExpr,
                             IExpression containerFilterExpr) {
        if (chartFilterExpr == containerFilterExpr) {
        	return true;
        }
        if((chartFilterExpr == null) || (containerFilterExpr == null))
            return false;
        // Expressions are compared by their printed form; a ConditionException while printing
        // either one gives false.
        try {
            return chartFilterExpr.toExpString().
                equals(
                    containerFilterExpr.toExpString());

        } catch (ConditionException ex) {
            return false;

        }
    }


    /**
     * Binds a placed chart platform. Crosstabs nested inside a section object or new table are
     * rejected, and the crosstab path returns false in every case. Section objects and new tables
     * go to isBoundableForPlatform with withoutSectionOrNewTable as the parent-row test, and any
     * other container fails.
     */
    public boolean isBoundable(
        JetRptChartPlatform         chartPlatform,
        JetRptDataContainer JetDataContainer,
        boolean                   withoutSectionOrNewTable) {
        // Data inheritance is read once here and passed down as orgDataInherit.
        boolean orgDataInherit =
            ObjectLogicFactory.getDataContainerLogic().
            isInheritDataSet(chartPlatform);
        if(JetDataContainer instanceof JetRptCrosstab){
            if(ObjectLogicFactory.
                getBasicComponentLogic().
                getAncestorComponentByClass(JetDataContainer,
                                            new Class[]{(sectionObjectClass == null) ?
                                      (sectionObjectClass = classForName("jet.report.JetRptSectionObject")) :
                                      sectionObjectClass,
                                      (newTableClass == null) ?
                                      (newTableClass = classForName("jet.report.table.JetRptNewTable")) :
                                      newTableClass}) != null)
                return false;
            return isPlatformBoundableToCrosstab(
                                chartPlatform,
                                (JetRptCrosstab)JetDataContainer);


        }else if((JetDataContainer instanceof JetRptSectionObject) ||
                (JetDataContainer instanceof JetRptNewTable)){
            return isBoundableForPlatform(chartPlatform,
                                  orgDataInherit,
                                  JetDataContainer,
                                  withoutSectionOrNewTable);
        }
        return false;
    }

    /**
     * Same dispatch as the other overload, for a chart described by its definition, group infos,
     * data set and filter; isSectionDataSource becomes the parent-row test in
     * isBoundableForDefinition.
     */
    public boolean isBoundable(
        JetObject                                 parent,
        ChartDefinition                 chartDefinition,
        GroupInfo                  categoryInfo,
        GroupInfo                   seriesInfo,
        boolean                                     chartFilterInherited,
        JetRptDataSet                        chartJetDataSource,
        IExpression                            chartFilterExpr,
        Vector                                      categoryGpBy,
        Vector                                      seriesGpBy,
        Vector                                      valueGpBy,
        JetRptDataContainer                 JetDataContainer,
        boolean                                     isSectionDataSource) {
        if(JetDataContainer instanceof JetRptCrosstab){
            if(ObjectLogicFactory.
                getBasicComponentLogic().
                getAncestorComponentByClass(JetDataContainer,
                                            new Class[]{(sectionObjectClass == null) ?
                                      (sectionObjectClass = classForName("jet.report.JetRptSectionObject")) :
                                      sectionObjectClass,
                                      (newTableClass == null) ?
                                      (newTableClass = classForName("jet.report.table.JetRptNewTable")) :
                                      newTableClass}) != null)
                return false;
            return isDefinitionBoundableToCrosstab(
                                parent,
                                chartDefinition,
                                categoryInfo,
                                seriesInfo,
                                chartFilterInherited,
                                chartJetDataSource,
                                (JetRptCrosstab)JetDataContainer);


        }else if((JetDataContainer instanceof JetRptSectionObject) ||
                (JetDataContainer instanceof JetRptNewTable)){
            return isBoundableForDefinition(parent,
                                            chartDefinition,
                                            categoryInfo,
                                            seriesInfo,
                                            chartFilterInherited,
                                            chartJetDataSource,
                                            chartFilterExpr,
                                            categoryGpBy,
                                            seriesGpBy,
                                            valueGpBy,
                                            JetDataContainer,
                                            isSectionDataSource);
        }
        return false;
    }

    /**
     * Loads a class by name, turning ClassNotFoundException into a NoClassDefFoundError that
     * carries the same message.
     */
    static Class classForName(String className){
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }


    /**
     * Follows the same steps as isBoundableForPlatform for a chart given by definition: parent
     * stands in for the chart's parent, and firstCalled acts as the parent-row test.
     */
    private boolean isBoundableForDefinition(
            JetObject parent,
            ChartDefinition chartDefinition,
            GroupInfo categoryInfo,
            GroupInfo seriesInfo,
            boolean chartFilterInherited,
            JetRptDataSet chartDataSource,
            IExpression chartFilterExpr,
            Vector categoryGpBy,
            Vector seriesGpBy,
            Vector valueGpBy,
            JetRptDataContainer JetDataContainer,
            boolean firstCalled) {
        if ((!(JetDataContainer instanceof JetRptNewTable)) &&
            (!(JetDataContainer instanceof JetRptSectionObject)))
            return false;
        DataContainerLogic dl = ObjectLogicFactory.getDataContainerLogic();
        // No inheritance substitution here: the container's data set must be chartDataSource
        // itself, compared by reference.
        if (dl.getUsedDataSet(JetDataContainer) != chartDataSource)
            return false;
        IExpression cExp;
        try {
            cExp = dl.getIExpression(JetDataContainer);
        } catch (ConditionException e) {
            return false;
        }
        // An inherited filter with no chart expression skips the filter comparison; otherwise both
        // printed expressions must agree.
        boolean re = (chartFilterInherited && chartFilterExpr == null) ||
                sameExpression(cExp, chartFilterExpr);
        if(re){
            ChartInfo ci = new ChartInfo(chartDefinition,
                        categoryInfo,
                        seriesInfo, chartFilterInherited);
            String[] nms = ci.getValueNames();
            if(nms.length <= 0)return false;
            // Value names are looked up in chartDataSource, which at this point is the container's
            // own data set.
            ci.setValueSummary(chartDataSource.getResourceByName(nms[0]) instanceof JetUSummary);
             if(ci.isUseSummary()){
                Object panel = null;
                Object tRow = null;
                boolean dataInherit = chartFilterInherited;
                if (JetDataContainer instanceof JetRptSectionObject) {
                    // In a section the given parent is itself the row; in a new table the nearest
                    // table row ancestor of parent is used.
                    tRow = parent;
                } else {
                    tRow = ObjectLogicFactory.getBasicComponentLogic().
                            getAncestorComponentByClass(parent,
                            new Class[] {
                            (tableRowObjectClass == null) ?
                            (tableRowObjectClass =
                             classForName(
                                     "jet.report.table.JetRptTableRowObject")) :
                            tableRowObjectClass});

                }

                Vector secc = null;
                if (JetDataContainer instanceof JetRptSectionObject) {
                    secc = ( (JetRptSectionObject) JetDataContainer).getPage().
                     getChildren();
                } else if (JetDataContainer instanceof JetRptNewTable) {
                    secc = JetDataContainer.getChildren();
                }
                JetRptGroupPanel parentPanel = null;
                for (Object o: secc) {
                    if (o instanceof JetRptGroupPanel) {
                        parentPanel = (JetRptGroupPanel)o;
                        break;
                    }
                }
                if (parentPanel == null) {
                    return false;
                }
                if (chartFilterInherited && ci.isValueSummary()) {
                    dataInherit = !hasSpecialFunction(parentPanel);
                }
                if (firstCalled && !dataInherit &&
                    !(tRow instanceof JetRptSectionHeader) &&
                    !(tRow instanceof JetRptSectionFooter) &&
                    !(tRow instanceof JetRptTableHeader) &&
                    !(tRow instanceof JetRptTableFooter) &&
                    !(tRow instanceof JetRptSectionPageHeader) &&
                    !(tRow instanceof JetRptSectionPageFooter)) {
                    return false;
                }
                JetRptGroupPanel gf = null;
                if (dataInherit &&
                    ( (tRow instanceof JetRptGroupHeaderPanel) ||
                      (tRow instanceof JetRptGroupFooterPanel) ||
                      (tRow instanceof JetRptTableGroupHeader) ||
                      (tRow instanceof JetRptTableGroupFooter))) {
                    for (Iterator it = ( (JetObject) tRow).getParent().
                                   getChildren().iterator(); it.hasNext(); ) {
                        Object o = it.next();
                        if (o instanceof JetRptGroupPanel) {
                            gf = (JetRptGroupPanel) o;
                            break;
                        }
                    }
                } else {
                    gf = parentPanel;
                }
                // As in the platform version, useSummary with plain values implies a category that
                // is not select-all, so only an inherited filter lets the detail-field check run.
                if(!ci.isValueSummary()){
                    if(chartFilterInherited || (ci.isCategorySelectAll() &&
                                      ci.isSeriesSelectAll())){
                        return matchesDetailFields(chartDataSource, ci, gf,
                                       dataInherit, chartFilterExpr == null);
                    }
                    return false;
                }
                return matchesPanel(chartDataSource, ci, gf, dataInherit, chartFilterExpr == null);
            }
            if(chartFilterInherited || (ci.isCategorySelectAll() && ci.isSeriesSelectAll()))
                return matchesContainerFields(chartDataSource,ci, JetDataContainer, chartFilterInherited);
            return false;
        }
        return false;
    }

    /**
     * Snapshot of a chart's category, series, value names and value chart types used by the
     * matching methods; only valueSummary and useSummary change after construction, through
     * setValueSummary.
     */
    private class ChartInfo{
        private final String[] valueNames;
        private final boolean inheritDataSet;
        private final CategorySeriesInfo categoryInfo;
        private final boolean categorySorted;
        private final CategorySeriesInfo seriesInfo;
        private final boolean seriesSorted;
        private final boolean hasSeries;
        /**
         * Both default to true until setValueSummary is called; each boundability path calls it
         * right after construction.
         */
        private boolean valueSummary = true;
        private boolean useSummary = true;
        private final int[] valueTypes;
        private final int[] secondaryValueTypes;

        /**
         * Reads the definition, group infos and data inheritance from a placed platform.
         */
        private ChartInfo(JetRptChartPlatform chartPlatform){
            this(chartPlatform.getDefinition(),
                 chartPlatform.getCategoryGropInfo(),
                 chartPlatform.getSeriesGropInfo(),
                 ObjectLogicFactory.
                      getDataContainerLogic().isInheritDataSet(chartPlatform));
        }

        private ChartInfo(
            ChartDefinition chartDefinition,
            GroupInfo categoryInfo,
            GroupInfo seriesInfo,
            boolean chartFilterInherited){
            inheritDataSet = chartFilterInherited;
            // Each Y1 dataset key is a type name mapped to an int type and then to built-in type
            // indexes, and the first index is kept; the order follows the map's key set.
            Map categoryValues = chartDefinition.
                        getY1Datasets();
            int categorySize = categoryValues.size();
            Object[] keys = categoryValues.keySet().toArray();
            this.valueTypes = new int[categorySize];
            for (int i = 0; i < categorySize; i++) {
               int[] ts = ChartTypeInfo.getIndexOfBuildInTypes(ChartPropertyValues.mapTypeFromStrToInt((String) keys[i]));
               this.valueTypes[i] = ts[0];
            }
            // Y2 dataset keys are converted the same way into secondaryValueTypes.
            Map SeondaryValues = chartDefinition.getY2Datasets();
            keys = SeondaryValues.keySet().toArray();
            categorySize = SeondaryValues.size();

            this.secondaryValueTypes = new int[categorySize];
            for (int i = 0; i < categorySize; i++) {
                int[] ts = ChartTypeInfo.getIndexOfBuildInTypes(ChartPropertyValues.mapTypeFromStrToInt((String) keys[i]));
               this.secondaryValueTypes[i] = ts[0];
            }
            this.categoryInfo =
                new CategorySeriesInfo(chartDefinition.getCategory(), categoryInfo);
            this.categorySorted = this.hasNonDefaultSort(
                            categoryInfo);
            this.seriesInfo =
                new CategorySeriesInfo(chartDefinition.getSeries(), seriesInfo);
            // A series exists whenever the definition's series name is non-null; an empty name
            // still counts here, unlike in getDefinitionNames.
            this.hasSeries =
                        this.seriesInfo.getName() != null;
            if(this.hasSeries){
                this.seriesSorted = this.hasNonDefaultSort(seriesInfo);
            }else{
                this.seriesSorted = false;
            }
            this.valueNames = chartDefinition.getIndexedValueNames();
        }

        /**
         * Reports any grouping option beyond plain ascending order: a different sort type, any
         * sort infos, keep-others, a parameter name for selectN, or a selectN other than -1.
         */
        private final boolean hasNonDefaultSort(GroupInfo categoryInfo) {
            if (categoryInfo.getSortType() != GroupConstant.ASCENDING) {
                return true;

            } else {
                Vector v = categoryInfo.getSortInfos();
                if ((v != null) && (v.size() > 0)) {
                    return true;

                } else {
                    AdvanceOption ao = categoryInfo.getAdvOption();
                    if (ao != null) {
                        if (ao.isKeepOthers()) {
                            return true;
                        } else if ((ao.getParameterNameForSelectN() != null) &&
                                (ao.getParameterNameForSelectN().length() > 0)) {
                            return true;
                        } else if (ao.getSelectN() != -1) {
                            return true;
                        }

                    }
                }
            }
            return false;
        }



        /**
         * A null category info is treated as select-all.
         */
        public boolean isCategorySelectAll(){
            return categoryInfo == null ? true : categoryInfo.isSelectAll();
        }


        /**
         * Plain (non-summary) values use summaries only when the category selects part of its
         * groups, while summary values always do. Example: detail-field values with a partially
         * selected category give useSummary true, and with a select-all category false.
         */
        public void setValueSummary(boolean valueSummary){
            this.valueSummary = valueSummary;
            if(!this.valueSummary){
                this.useSummary = !isCategorySelectAll();
            }else{
                this.useSummary = true;
            }
        }


        private String[] getValueNames(){
            return this.valueNames;
        }

        CategorySeriesInfo getCategoryInfo() {
            return categoryInfo;
        }

        CategorySeriesInfo getSeriesInfo(){
            return this.seriesInfo;
        }

        private boolean isUseSummary(){
            return useSummary;
        }

        private boolean isValueSummary(){
            return valueSummary;
        }

        private boolean isCategorySorted(){
            return this.categorySorted;
        }


        private boolean isSeriesSorted(){
            return this.seriesSorted;
        }

        boolean isSeriesSelectAll(){
            return seriesInfo == null ? true : seriesInfo.isSelectAll();
        }

        /**
         * True when any primary or secondary value type equals any entry of testTypes; each break
         * only leaves the inner loop.
         */
        private boolean hasAnyType(int[] testTypes){
            boolean hasAny = false;
            for(int i = 0; i < valueTypes.length; i ++){
                for(int is = 0; is < testTypes.length; is ++){
                    if(valueTypes[i] == testTypes[is]){
                        hasAny = true;
                        break;
                    }
                }
            }
            for(int i = 0; i < secondaryValueTypes.length; i ++){
                for(int is = 0; is < testTypes.length; is ++){
                    if(secondaryValueTypes[i] == testTypes[is]){
                        hasAny = true;
                        break;
                    }
                }

            }
            return hasAny;
        }


        /**
         * Tests the value types for built-in indexes 9, 10 and 8; matchesPanel rejects charts for
         * which this is true.
         */
        protected boolean isMultiDimentional(){
            return hasAnyType(new int[]{9, 10, 8});
        }


        /**
         * Returns the inheritance flag given at construction.
         */
        protected boolean isInheritDataSetOriginally(){
            return this.inheritDataSet;
        }
    }

    /**
     * Pairs a chart field name with its optional GroupInfo; each getter returns null, or -2 for
     * the sort type, when there is no GroupInfo.
     */
    private class CategorySeriesInfo{
        private final String fieldName;
        private final GroupInfo groupInfo;
        private final boolean selectAll;

        private CategorySeriesInfo(String fieldName, GroupInfo groupInfo){
            this.fieldName = fieldName;
            this.groupInfo = groupInfo;
            AdvanceOption ao = getAdvanceOption();
            int selectN = ao == null ? -1 : ao.getSelectN();
            // Select-all holds when there is no advance option, selectN is -1, or the select type
            // equals the first select-type name.
            this.selectAll =ao == null || selectN== -1 ||
                ao.getSelectType().equals(
                EnumerationConstant.SELECTTYPE_STR_NAMES[0]);
        }

        private String getName() {
            return fieldName;
        }

        private AdvanceOption getAdvanceOption() {
            return groupInfo == null ? null : groupInfo.getAdvOption();
        }

        private SpecifieldOption getSpecOption() {
            return groupInfo == null ? null : groupInfo.getSpecOption();
        }

        private Vector getSortInfoList() {
            return groupInfo == null ? null : groupInfo.getSortInfos();
        }

        private SpecialFunction getSpecialFunction() {
            return groupInfo == null ? null : groupInfo.getSpecialFunction();
        }

        private boolean isSelectAll(){
            return this.selectAll;
        }

         private int getSortType(){
            return groupInfo == null ? -2 :
                groupInfo.getSortType();
        }
    }
}
