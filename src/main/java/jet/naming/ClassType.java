/*
 * A static block fills two public arrays indexed by class type, and two lookup tables, one from
 * tag to class name and one from class name to tag. Every index first gets an empty class name and
 * its own number as tag. put then overwrites the known types and moves them to their named tags in
 * the tables. The tables are only filled by this static block, so the lookup methods do not see
 * later writes to the arrays.
 */
package jet.naming;

import java.util.Hashtable;

/**
 * The report object classes by numeric class type, with the tag that names each type in style
 * sheets (CSS selectors) and XML. The table holds the types whose class and tag the program
 * itself names (the style selectors, the cross-tab field types, the field types a component may
 * relate to); any other type's tag is its number and its class name is empty.
 */
public class ClassType {
    /**
     * Length of both arrays, so the valid types are 0 to 280; JRotator uses the last one.
     */
    private static final int COUNT = 281;

    public static final String[] ClassName = new String[COUNT];
    public static final String[] ClassTag = new String[COUNT];

    private static final Hashtable tagByClass = new Hashtable();
    private static final Hashtable classByTag = new Hashtable();

    static {
        for (int i = 0; i < COUNT; i++) {
            ClassName[i] = "";
            ClassTag[i] = String.valueOf(i);
            // Every numeric tag starts out mapped to "", so the number of an unnamed type gives a
            // class name of "" rather than null.
            classByTag.put(ClassTag[i], "");
        }
        // Each call below replaces the numeric tag of its type. Types with no class (such as
        // JHyperLink or the Banded types) still get a tag, with "" as the class name.
        put(0, "SubReport", "jet.report.JetRptSubReport");
        put(3, "ArcShape", "jet.report.JetRptArcShape");
        put(4, "Box", "jet.report.JetRptBox");
        put(5, "Line", "jet.report.JetRptLine");
        put(6, "OvalShape", "jet.report.JetRptOvalShape");
        put(7, "RoundBoxShape", "jet.report.JetRptRoundBoxShape");
        put(9, "TextField", "jet.report.JetRptTextField");
        put(10, "DBField", "jet.report.JetRptDBField");
        put(12, "Image", "jet.report.JetRptPicture");
        put(20, "CTAggField", "jet.report.JetRptCTAggField");
        put(21, "CTAggInfo", "jet.report.JetRptCTAggInfo");
        put(22, "CTDBField", "jet.report.JetRptCTHdDBField");
        put(33, "PageHeaderPanel", "jet.report.JetRptPageHeaderPanel");
        put(34, "DetailPanel", "jet.report.JetRptDetailPanel");
        put(35, "PageFooterPanel", "jet.report.JetRptPageFooterPanel");
        put(37, "SpecialField", "jet.report.JetRptSystemField");
        put(39, "GroupHeaderPanel", "jet.report.JetRptGroupHeaderPanel");
        put(41, "ParallelDetailPanel", "jet.report.JetRptParallelDetailPanel");
        put(42, "CTCrossTab", "jet.report.JetRptCTCrossTab");
        put(43, "CTTextField", "jet.report.JetRptCTHdTextField");
        put(44, "GroupFooterPanel", "jet.report.JetRptGroupFooterPanel");
        put(45, "ParameterField", "jet.report.JetRptParameterField");
        put(56, "JHyperLink", "");
        put(57, "JBrowser", "");
        put(58, "Map", "jet.report.JetRptMap");
        put(59, "MapTextField", "jet.report.JetRptMapTextField");
        put(60, "MapDBField", "jet.report.JetRptMapDBField");
        put(61, "TOC", "jet.report.JetRptTOC");
        put(62, "Area", "jet.report.JetRptArea");
        put(129, "CTLabelField", "jet.report.JetRptCTHdLabelField");
        put(130, "CTAggSpecialField", "jet.report.JetRptCTAggSpecialField");
        put(131, "CTDBTitleField", "jet.report.JetRptCTHdDBTitleField");
        put(141, "ReportBody", "jet.report.JetRptReportBody");
        put(182, "TextBox", "jet.report.JetRptTextBox");
        put(183, "TableComp", "jet.report.table.JetRptNewTable");
        put(184, "TableCell", "jet.report.table.JetRptTableCell");
        put(187, "TableDetail", "jet.report.table.JetRptTableDetail");
        put(188, "TableFooter", "jet.report.table.JetRptTableFooter");
        put(191, "TableGroupFooter", "jet.report.table.JetRptTableGroupFooter");
        put(192, "TableGroupHeader", "jet.report.table.JetRptTableGroupHeader");
        put(193, "TableHeader", "jet.report.table.JetRptTableHeader");
        put(198, "Tabular", "jet.report.tabular.JetRptTabular");
        put(199, "TabularCell", "jet.report.tabular.JetRptTabularCell");
        put(229, "ChartObject", "jet.report.chart.JetRptChartPlatform");
        put(230, "ChartPaperObject", "jet.report.chart.JetRptChartPaper");
        put(231, "ChartLegendObject", "");
        put(232, "ChartLabelObject", "jet.report.chart.JetRptChartLabel");
        put(236, "OLEObject", "jet.report.ole.JetRptOLEObject");
        put(239, "MultiValueContainer", "jet.report.JetRptMultiValueContainer");
        put(241, "Form", "jet.report.JetRptForm");
        put(242, "GroupControlImg", "jet.report.JetRptGroupControlImg");
        put(270, "BandedFooter", "");
        put(271, "BandedHeader", "");
        put(272, "BandedObject", "");
        put(273, "BandedPageFooter", "");
        put(274, "BandedPageHeader", "");
        put(276, "BandedColumnInfos", "");
        put(280, "JRotator", "jet.udos.JRotatorTemplate");
    }

    /**
     * type must be below COUNT, or the array writes throw ArrayIndexOutOfBoundsException.
     */
    private static void put(int type, String tag, String className) {
        ClassTag[type] = tag;
        ClassName[type] = className;
        // The numeric tag is removed. Example: after put(4, "Box", ...), looking up "4" gives
        // null, while "Box" gives jet.report.JetRptBox.
        classByTag.remove(String.valueOf(type));
        classByTag.put(tag, className);
        // Types with no class name stay out of the reverse table, so they can only be found by
        // their tag.
        if (className.length() > 0) {
            tagByClass.put(className, tag);
        }
    }

    /** The tag of the class (a full class name), or null. */
    public static String getClassTagByClassName(String className) {
        // Example: "jet.report.JetRptBox" gives "Box"; a class that is not in the table gives
        // null.
        return className == null ? null : (String) tagByClass.get(className);
    }

    /** The full class name of the tag ("" for a type with no class), or null for no type. */
    public static String getClassNameByClassTag(String tag) {
        // Example: "Box" gives "jet.report.JetRptBox", "JBrowser" gives "", "1" (a type with no
        // name) gives "", and "4" gives null because Box took its place.
        return tag == null ? null : (String) classByTag.get(tag);
    }
}
