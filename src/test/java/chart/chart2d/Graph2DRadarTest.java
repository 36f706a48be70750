package chart.chart2d;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

import chart.ChartPlatform;
import chart.axis.ChartNumericAxis;
import chart.data.Chart1DDataSet;
import chart.graphics.ChartColorPattern;
import chart.graphics.ChartFillPattern;
import chart.properties.ChartCoordinatePaperProperties;

class Graph2DRadarTest {

    /** A 200 by 200 paper at (0,0), axis 0..100, two series over four categories. */
    private static Graph2DRadar radar(Number[][] values) {
        ChartCoordinatePaperProperties props = new ChartCoordinatePaperProperties();
        Chart2DPaper paper = new Chart2DPaper(new ChartPlatform(), props);
        paper.setBounds(new Rectangle(0, 0, 200, 200));
        paper.C = new ChartNumericAxis(0, 100);
        Chart1DDataSet data = new Chart1DDataSet(new String[] {"a", "b"},
                new String[] {"n", "e", "s", "w"}, values);
        Graph2DRadar g = new Graph2DRadar(data, paper, new Chart2DRadarLayer(paper));
        g.setSeriesPatterns(new ChartFillPattern[] {new ChartColorPattern(Color.red), new ChartColorPattern(Color.blue)});
        g.init();
        g.locate();
        return g;
    }

    @Test
    void paintsSeriesAndFindsTheItemUnderAPoint() {
        // Radius: half of 200 times 0.8 = 80. Value 50 of 100 lies 40 from the centre (100,100);
        // category 0 points down (angle pi/2), so series 0 category 0 is at (100, 140).
        Graph2DRadar g = radar(new Number[][] {{50, 50, 50, 50}, {100, 100, 100, 100}});
        BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = img.createGraphics();
        g.paint(g2);
        g2.dispose();

        assertEquals(Color.red.getRGB(), img.getRGB(100, 140));
        assertEquals(Color.blue.getRGB(), img.getRGB(100, 180));
        assertEquals(0, img.getRGB(100, 100) >>> 24, "centre stays empty without fill");

        assertArrayEquals(new String[] {"50"}, g.search(101, 139));
        assertArrayEquals(new int[] {0, 0}, g.getDrilldown());
        assertNull(g.search(5, 5));
        assertNull(g.getDrilldown());
        assertEquals(1, g.searchSeries(100, 180));
        assertEquals(-1, g.searchSeries(100, 100));
    }

    @Test
    void valuesAreClampedToTheAxisAndMissingOnesSitAtTheCentre() {
        Graph2DRadar g = radar(new Number[][] {{500, null, -20, 100}, {0, 0, 0, 0}});
        BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = img.createGraphics();
        g.paint(g2);
        g2.dispose();
        // 500 is capped at the axis maximum: the node is at the end of the spoke (100, 180).
        assertEquals(Color.red.getRGB(), img.getRGB(100, 180));
        // A missing value has no label and no node of its own.
        assertArrayEquals(new String[] {null}, g.search(100, 100));
        assertNotEquals(Color.red.getRGB(), img.getRGB(19, 100));
    }
}
