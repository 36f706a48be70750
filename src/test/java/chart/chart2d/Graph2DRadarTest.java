/*
 * Builds a report with a crosstab of amounts by name, converts that crosstab into a radar chart,
 * runs the report and checks the result in two ways. The first test reads pixels of the rendered
 * page at points computed from the chart's paper. The second applies label filters, then checks
 * the category names and the value label found at one point. runRadarChart takes the settings to
 * apply before the run, and chartOn finds the chart on page 1 along with its bounds.
 */
package chart.chart2d;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Vector;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

import chart.ChartDefinition;
import chart.ChartPlatform;
import chart.data.ChartDataSetInfo;
import jet.TestReports;
import jet.datastream.DSChartPlatform;
import jet.datastream.DSSubReport;
import jet.report.JetRptCTCrossTab;
import jet.report.JetRptReportBody;
import jet.report.chart.JetRptChartPlatform;
import jet.reportLogic.objectInfo.CTHdFldInfo;
import jet.reportLogic.objectInfo.CTSumFldInfo;
import jet.reportLogic.objectInfo.CrosstableInfo;
import jet.reportLogic.objectInfo.GroupInfo;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.service.ActionManagerForService;
import jet.reportLogic.service.EditObjectService;
import jet.reportLogic.service.InsertObjectService;
import jet.rptengine.JCommunicator;
import jet.rptengine.ReportRunTest;

class Graph2DRadarTest {

    /** A crosstab below the list turned into a radar chart (type 5) of the amounts by name, set as asked, then run. */
    private static JCommunicator runRadarChart(Consumer<JetRptChartPlatform> settings) throws Exception {
        TestReports t = TestReports.create();
        JetRptReportBody body = t.report.getRptBody();
        ActionManagerForService manager = new ActionManagerForService(10, 10);
        // The crosstab has no row fields, NAME as its column field, and the sum of AMOUNT as its
        // summary.
        JetRptCTCrossTab crosstab = ObjectLogicFactory.getCrosstabLogic().createCrossTable(new CrosstableInfo(null, t.dataSet,
                new Vector(), new Vector(List.of(new CTHdFldInfo("NAME", false))), new Vector(List.of(new CTSumFldInfo("AMOUNT", "Sum")))));
        // Binds the crosstab directly to the test data set instead of inheriting one.
        crosstab.dataInherit.set(false);
        crosstab.dataSet.setObject(t.dataSet);
        new InsertObjectService().insertCrosstable(manager, t.report, body, crosstab, body.getChildren().size() - 1, 0, 0, null);
        ChartDefinition radar = new ChartDefinition();
        radar.setCategory("NAME");
        radar.setChartDataSetInfos(new ChartDataSetInfo[] {new ChartDataSetInfo(5, new String[] {"Amount"}, new String[] {"AMOUNT"}, false)});
        // convertToChart must return a result. The chart it makes is then looked up in the body
        // below.
        assertNotNull(new EditObjectService().convertToChart(manager, t.report, crosstab, radar, new GroupInfo(null, "NAME", 0),
                null, null, false, null));
        // get() fails the test with NoSuchElementException if the body holds no chart platform.
        settings.accept((JetRptChartPlatform) body.getChildren().stream().filter(c -> c instanceof JetRptChartPlatform).findFirst().get());
        return (JCommunicator) t.run(t.newSetEngine()).getCommunicator();
    }

    private static DSChartPlatform chartOn(JCommunicator comm, Rectangle[] bounds) throws Exception {
        DSChartPlatform[] result = new DSChartPlatform[1];
        // When r is a DSChartPlatform, the predicate records it and returns true, because the
        // assigned value is non-null. The rectangle from boundsOn goes to bounds[0].
        bounds[0] = ReportRunTest.boundsOn(comm.getPage(1), r -> r instanceof DSChartPlatform && (result[0] = (DSChartPlatform) r) != null);
        return result[0];
    }

    @Test
    void aRadarChartOfTheCustomersAmountsIsDrawnOnThePage() throws Exception {
        JCommunicator comm = runRadarChart(chart -> {});
        BufferedImage page = ReportRunTest.pageImage(comm, 1);
        Rectangle[] chart = new Rectangle[1];
        // The paper bounds are relative to the chart, so the page position adds the chart's
        // origin.
        Rectangle paper = chartOn(comm, chart).createChartPlatform().getPaper().getBounds();
        // the spokes run 0.8 of half the paper's shorter side from its centre; the first category
        // (Alice, 120 of the greatest 200) points down, the third (Carol, 200) ends its spoke
        int cx = chart[0].x + paper.x + paper.width / 2, cy = chart[0].y + paper.y + paper.height / 2;
        // Example: a 400 by 300 paper gives 300 / 2 * 0.8 = 120 pixels.
        float radius = Math.min(paper.width, paper.height) / 2f * 0.8f;
        // Categories start at pi/2, which points straight down because page y grows downward, and
        // they step 2pi/5 apart. Carol is at index 2.
        double carol = Math.PI / 2 + 2 * 2 * Math.PI / 5;
        Color series = new Color(0x3366cc);
        // the chart flows below the list
        Rectangle list = ReportRunTest.boundsOn(comm.getPage(1), r -> r instanceof DSSubReport);
        assertTrue(chart[0].y >= list.y + list.height, chart[0] + " " + list);
        // A radar with a filled area would colour the centre pixel.
        assertEquals(Color.white.getRGB(), page.getRGB(cx, cy), "the area is not filled");
        // Alice's point lies 120/200 of the radius below the centre.
        assertTrue(drawnNear(page, cx, cy + (int) (radius * 120 / 200), series));
        assertTrue(drawnNear(page, cx + (int) (radius * Math.cos(carol)), cy + (int) (radius * Math.sin(carol)), series));
    }

    @Test
    void theChartsLabelFiltersNameItsCategoriesAndValues() throws Exception {
        // a text rule keeps as many characters as its pattern has; a number rule formats the value labels
        JCommunicator comm = runRadarChart(chart -> {
            chart.categoryFilter.add("3");
            // The pattern ab has two characters, so each name keeps its first two. The pattern 0.0
            // writes 120 as 120.0.
            chart.categoryFilter.add("ab");
            chart.hintFilter.add("1");
            chart.hintFilter.add("0.0");
        });
        DSChartPlatform result = chartOn(comm, new Rectangle[1]);
        result.init();
        ChartPlatform platform = result.createChartPlatform();
        assertEquals(List.of("Al", "Bo", "Ca", "Da", "Ev"), platform.getChartDataSetModel().getCategoryNames());
        Chart2DPaper paper = (Chart2DPaper) platform.getPaper();
        Rectangle b = paper.getBounds();
        // Paints into an image that reaches the paper's far corner before the graph is searched at
        // a point.
        platform.paint(new BufferedImage(b.x + b.width, b.y + b.height, BufferedImage.TYPE_INT_RGB).createGraphics());
        float radius = Math.min(b.width, b.height) / 2f * 0.8f;
        // Searching at Alice's point, the same spot as in the first test, finds one label: 120
        // formatted as 120.0.
        assertArrayEquals(new String[] {"120.0"}, paper.graph.search(b.x + b.width / 2, b.y + b.height / 2 + (int) (radius * 120 / 200)));
    }

    /** Whether a pixel within two of (x, y) has the colour. */
    private static boolean drawnNear(BufferedImage page, int x, int y, Color color) {
        // The 5 by 5 window allows for rounding in the computed points. Every pixel tried must lie
        // on the image, or getRGB throws.
        for (int i = -2; i <= 2; i++)
            for (int j = -2; j <= 2; j++)
                if (page.getRGB(x + i, y + j) == color.getRGB())
                    return true;
        return false;
    }
}
