package chart.chart2d;

import chart.axis.ChartNumericAxis;
import chart.data.Chart1DDataSet;
import chart.data.ChartDataSet;
import chart.graphics.ChartColorPattern;
import chart.graphics.ChartPenStyle;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;

/**
 * Displays 2D radar chart.
 */
public class Graph2DRadar extends Chart2DObject
{
	/** Maximum height or width of chart, the shorter is chart size. */
	private float        radius;
    /** Value range showed on chart. */
	private float        maxValue;
    /** Minimum value showed on chart. */
	private float        minValue;
    /** Width angle of each end point. */
	private double       angleStep;
    /** Pen style used for fill series. */
	private ChartPenStyle    fillStyle;
    /** Pen style used for contour the series. */
	private ChartPenStyle    contourStyle;
    /** Path of individual item. */
	private GeneralPath[][]       itemPaths;
    /** Empty line node used for repaint item. */
    private Graph2DLineNode       lineNode = new Graph2DLineNode();
    /** Helper to get default pi. */
	private double       pi;
    /** Default marker size. */
    private int          markerSize = 5;
    /** To store series number of dataset. */
	private int          seriesCount;
    /** Store category size of data set. */
	private int          categoryCount;
    /** Draw Panel dimension. */
    private float[]      paperSize = new float[2];
    /** Path of a series plot. */
    private GeneralPath[] seriesPaths;
    /** Path of contour lines. */
    private Line2D.Float[][] contourLines;
    /** Absolute value of a data item. */
	private float        currentValue;
    /** Anchor points of data item. */
	private float[][]    anchorPoints;
    /** Graphic points of data item. */
	private float[][]    screenPoints;
    /** Line node style selected by user in legend panel. */
    private int[]        legendIconStyles;
	/** Tempory labels for item */
	private String[][][] itemLabels;

	/**
	 * CAlls super class constructor.
	 */
	Graph2DRadar(ChartDataSet data, Chart2DPaper paper, Chart2DLayer layer)
	{
		super(data, paper, layer);
	}

	/**
	 * Check the data set and property settings.
	 */
	public void init()
	{
		// init reads the dataset, the axis range and the paper size once, so a change to any of
		// them shows only after init runs again.
		super.init();
        // Get property from paper.
        contourStyle = paper.getProperties().getGraphProperties().getContourPen();
		pi           = Math.PI;
		// Get series from data set.
		seriesCount = ((Chart1DDataSet) dataset).getSeriesSize();
		// Get category from data set.
		categoryCount = ((Chart1DDataSet) dataset).getCategorySize();
        // Set style for drop arrow on radar axis.
        paper.valueAxis.setRadarArrowStyle(objectProperties.getRadarArrowStyle());
		// One path per series.
        seriesPaths = new GeneralPath[seriesCount];
		// Angle between two categories.
		angleStep   = 2f/categoryCount * pi;
        itemPaths = new GeneralPath[seriesCount][categoryCount];
        contourLines = new Line2D.Float[seriesCount][categoryCount];
		// Tempory labels for item
		itemLabels = new String[seriesCount][categoryCount][1];
        // Check user selection for line node shape and style.
		if (paper.platform.getChartLegend() != null) {
            // The icon style list stays null when there is no legend, and drawItem then uses only
            // the node style from the object properties.
            legendIconStyles = paper.platform.getChartLegend().getIconStyleList();
        }
        // Prepare paths for draw shapes.
        for (int s = 0; s < seriesCount; s++)
        {
            seriesPaths[s] = new GeneralPath();
            for (int c = 0; c < categoryCount; c++)
            {
                itemPaths[s][c] = new GeneralPath();
                contourLines[s][c] = new Line2D.Float();
            }
        }
        // Init points of data items.
   		anchorPoints = new float[categoryCount * seriesCount][2];
   		// Both point arrays are flat: the point of series s and category c is at index s *
   		// categoryCount + c. For example, series 1, category 2 of 5 categories is index 7.
   		screenPoints = new float[seriesCount * categoryCount][2];
		// Get the Y axis maximum.
		maxValue = (float) paper.valueAxis.getMax();
		minValue = (float) paper.valueAxis.getMin();
		// Get draw panel dimensions.
        paperSize[0] = paper.getBounds().width;
        paperSize[1] = paper.getBounds().height;
        // From here on, maxValue holds the span of the axis, not its maximum; with min 10 and max
        // 110 it becomes 100.
        maxValue -= minValue;
		// The shorter side of the paper gives the first radius, e.g. 300 for a 400 by 300 paper,
		// before the layer adjusts it.
		radius = paperSize[1] > paperSize[0] ? paperSize[0] : paperSize[1];
        // Get radar axis length from layer.
        radius = ((Chart2DRadarLayer) layer).getRadarAxisLength((int) radius);
		// Init anchor points.
		for (int s = 0; s < seriesCount; s++)
		{
			currentValue = 0;
			for (int c = 0; c < categoryCount; c++)
			{
                // Get radar value.
                Number val = ((Chart1DDataSet) dataset).getValue(s, c);
                // A missing value is placed at the centre and keeps a null label, so search
                // returns an array holding null for it.
                if (val == null)
                {
                    currentValue = 0;
                }
                else
                {
                    currentValue = val.floatValue();
                    // Get radar value labels.
                    itemLabels[s][c][0] = dataset.getFormatedHintValue(val);
                }
                // Clamp value to axis range.
                currentValue = (currentValue - minValue) > 0 ? currentValue - minValue : 0;
                // A value is shifted by the minimum and then capped at the span, so every item
                // lands between the centre and the radius.
                currentValue = (currentValue > maxValue) ? maxValue : currentValue;
                // Category 0 sits at angle π/2 and each next category adds 2π/categoryCount. With
                // min 10, span 100 and value 60 the item lies half a radius out; with four
                // categories, category 0 is at x = centre, y = centre + r/2 and category 1 at x =
                // centre − r/2.
                anchorPoints[s * categoryCount + c][0] = paperSize[0]/2f
                                     + currentValue/maxValue * radius
                                     * (float) Math.cos((0.5 * pi) + c * angleStep);
                anchorPoints[s * categoryCount + c][1] = paperSize[1]/2f
                                     + currentValue/maxValue * radius
                                     * (float) Math.sin((0.5 * pi) + c * angleStep);
			}
		}
    }

	/**
	 * Locates the data to panel coordinates.
	 */
	public void locate()
    {
		// paint, searchSeries and search all read screenPoints, so this has to run before them.
		layer.toScreen(anchorPoints, screenPoints);
	}

    /**
     * Called by graphic context for draw related shape of Chart.
     */
	public void paint(Graphics2D g)
	{
        // Update series paths.
        updateSeriesPath();
        // Plot series frame.
        drawSeries(g);
        // Plot data items node.
        for (int c = 0; c < categoryCount; c++)
        {
            // Nodes are drawn only for present values; drawItem uses fillStyle, which drawSeries
            // has just created for colour patterns.
            for (int s = 0; s < seriesCount; s++)
            {
                // Draw node.
                if (((Chart1DDataSet) dataset).getValue(s, c) != null)
                {
                    drawItem(g, s, c);
                }
            }
        }
        // Hit shapes are rebuilt after the nodes are drawn; a failure here is printed, and the
        // hint labels and fill are still painted.
        try {
            // Get related polygons for data items, for detect hits.
			updateItemShapes();
		} catch (Exception e)
        {
            e.printStackTrace();
		}
		// Draw hint labels.
		if (this.valueLabelPosition != 0)
        {
			new Graph2DStaticHint(g, this.dataset, this.paper,
               	this.layer, screenPoints, 0, seriesCount,
				this.valueLabelPosition).paint();
		}
        // Fill comes after the lines and nodes, so the translucent area is laid over them.
        if (objectProperties.isRadarIsFill())
        {
            for (int s = 0; s < seriesCount; s++)
            {
                // A series without a pattern is not filled, but the contour step below still runs
                // for it.
                if (seriesPattern[s] == null) {
                }
                else if (seriesPattern[s] instanceof ChartColorPattern)
                {
                    // Fill the series area.
                    fillStyle.setPenColor((ChartColorPattern) seriesPattern[s]);
                    g.setColor(fillStyle.getPenColor().getColor());
                    // Before filling, the stored pattern for this series is replaced by the pen
                    // colour with the configured transparence. After filling, it is replaced by
                    // one made with a transparence of 0, so later paints start from that replaced
                    // pattern.
                    seriesPattern[s] = new ChartColorPattern(
                        ChartColorPattern.transparent(g.getColor(),
                        objectProperties.getRadarFillTransparence()));
                    seriesPattern[s].fill(g, seriesPaths[s]);
                    if (seriesPattern[s] instanceof ChartColorPattern)
                        seriesPattern[s] = new ChartColorPattern(
                            ChartColorPattern.transparent(g.getColor(), 0f));
                } else {
                    // Fill the series area.
                    seriesPattern[s].fill(g, seriesPaths[s]);
                }
                // Check user properties for contour.
                if (paper.getProperties()
                   .getGraphProperties().isContour()
                ) {
                      // Plot contour.
                      drawContour(g);
                }
            }
        }
    }

    /**
     * Plots contours.
     */
    private void drawContour(Graphics2D g)
    {
        for (int s = 0; s < seriesCount; s++)
        {
            // Get style for contour lines.
            paper.getProperties().getGraphProperties().getContourPen();
            // contourStyle comes from init, so a pen change in the properties takes effect only
            // after init runs again.
            if (contourStyle != null)
            {
                // Draw contour lines.
                contourStyle.draw(g, seriesPaths[s]);
            }
        }
    }

    /**
     * Plots series as a line chart.
     */
	private void drawSeries(Graphics2D g)
	{
        // A new pen is made for each series; only colour patterns draw a line here.
        for (int s = 0; s < seriesCount; s++)
        {
            // Get style for series.
            fillStyle = new ChartPenStyle();
            // Query the contour pen from properties.
            paper.getProperties()
                      .getGraphProperties().getContourPen();
            // Check series pattern; its a line chart.
            if (seriesPattern[s] instanceof ChartColorPattern)
            {
                // Draw series by patterns.
                fillStyle.setPenColor((ChartColorPattern) seriesPattern[s]);
                fillStyle.setPenWidth(objectProperties.getLineThickness());
                // For a line radar chart draw series on requested colors.
                fillStyle.draw(g, seriesPaths[s]);
            }
        }
	}

    /**
     * Draws a data item as a node.
     */
	private void drawItem(Graphics2D g, int s, int c)
	{
        // Shape 0 is used when the value is null and there is no legend style list.
        int    lineNodeShape = 0;
		// Draw related points.
        if (seriesPattern[s] instanceof ChartColorPattern)
        {
    		// Get style for fill.
    		fillStyle.setPenColor((ChartColorPattern) seriesPattern[s]);
            // Set and repair colors for line chart.
			g.setColor(fillStyle.getPenColor().getColor());
            // Get shape for this item.
            if (((Chart1DDataSet) dataset).getValue(s, c) == null)
            {
                lineNodeShape = 0;
            }
            else
            {
                lineNodeShape = objectProperties.getLineNodeStyle();
            }
            // Check legend item selected style for node for graph.
			if (legendIconStyles != null)
            {
                // Legend styles wrap around by series; with 3 styles, series 4 uses the style at
                // index 1.
                lineNodeShape = paper.formatLineNode(
                    objectProperties.getLineNodeStyle(),
                    legendIconStyles[s % legendIconStyles.length]);
			}
    	    // Plot node.
            lineNode.drawNode(g,
                        (int) screenPoints[s * categoryCount + c][0],
                        (int) screenPoints[s * categoryCount + c][1],
                        lineNodeShape,
                        paper.getProperties().getGraphProperties().getLineNodeWidth(),
                        paper.getProperties().getGraphProperties().getLineNodeHeight()
            );
        }
	}

    /**
     * Returns the polygons of data points.
     */
	Shape[][] getItemShapes()
	{
		return itemPaths;
	}

    /**
     * Builds square polygons for markers on data points. Polygon size
     * is defined by markerSize attribute.
     */
	private void updateItemShapes()
	{
        // Each hit square has sides of 2 * markerSize around its point, e.g. a point at (100, 50)
        // gives corners from (95, 45) to (105, 55).
        for (int s = 0; s < seriesCount; s++)
        {
            for (int c = 0; c < categoryCount; c++)
            {
                // Reset path.
                itemPaths[s][c].reset();
                // Build polygon for data point.
                itemPaths[s][c].moveTo(
                    (screenPoints[s * categoryCount + c][0] - markerSize),
                    (screenPoints[s * categoryCount + c][1] + markerSize));
                itemPaths[s][c].lineTo(
                    (screenPoints[s * categoryCount + c][0] - markerSize),
                    (screenPoints[s * categoryCount + c][1] - markerSize));
                itemPaths[s][c].lineTo(
                    (screenPoints[s * categoryCount + c][0] + markerSize),
                    (screenPoints[s * categoryCount + c][1] - markerSize));
                itemPaths[s][c].lineTo(
                    (screenPoints[s * categoryCount + c][0] + markerSize),
                    (screenPoints[s * categoryCount + c][1] + markerSize));
                itemPaths[s][c].lineTo(
                    (screenPoints[s * categoryCount + c][0] - markerSize),
                    (screenPoints[s * categoryCount + c][1] + markerSize));
            }
        }
	}

    /**
     * Updates path of series. Store series path anyway, to fill series
     * plain area for charts.
     */
	private void updateSeriesPath()
	{
        for (int s = 0; s < seriesCount; s++)
        {
            // Prepare path for series.
            seriesPaths[s].reset();
            // Build series frame.
            seriesPaths[s].moveTo( (screenPoints[s * categoryCount][0]),
                                   (screenPoints[s * categoryCount][1]));
            // With a single category the path is only a move and a line back to the same point,
            // and no contour lines are set.
            if (categoryCount > 1)
            {
        		for (int c = 0; c < categoryCount; c++)
                {
                    if (c > 0)
                    {
                        // Category 0 is already the start point, so only later categories add a
                        // segment.
                        seriesPaths[s].lineTo( (screenPoints[s * categoryCount + c][0]),
                                           (screenPoints[s * categoryCount + c][1]));
                    }
                    // Store step result of line for each component.
                    setContourLine(s, c);
                }
            }
            // Closing back to the first point makes the polygon that the fill and contour steps
            // use.
            seriesPaths[s].lineTo( (screenPoints[s * categoryCount][0]),
                                  (screenPoints[s * categoryCount][1]));
        }
	}

    /**
     * Sets lines from category next to previous category.
     */
    private void setContourLine(int s, int c)
    {
        // The last category wraps to category 0, so the lines form a closed ring.
        if (c == categoryCount - 1) {
            // From the last point back to the first one.
            contourLines[s][c].setLine(
                screenPoints[s * categoryCount + c][0],
                screenPoints[s * categoryCount + c][1],
                screenPoints[s * categoryCount][0],
                screenPoints[s * categoryCount][1]);
        } else {
            // From the current point to the point next to it.
            contourLines[s][c].setLine(
                screenPoints[s * categoryCount + c][0],
                screenPoints[s * categoryCount + c][1],
                screenPoints[s * categoryCount + c + 1][0],
                screenPoints[s * categoryCount + c + 1][1]);
        }
    }

    /**
     * Always returns false.
     */
	public boolean contains(int x, int y)
	{
        return false;
	}

    /**
     * Returns the series whose contour line lies near the point, or -1.
     */
    public int searchSeries(int x, int y)
    {
        // Search for the series.
        for (int s = 0; s < seriesCount; s++)
        {
            for (int c = 0; c < categoryCount; c++)
            {
                // The test box is 10 by 10, centred on the cursor; the first series in order whose
                // contour crosses it wins.
                if (contourLines[s][c].intersects((double) x - 5, (double) y - 5, (double) 10f, (double) 10f))
                {
                    return s;
                }
            }
        }
        return -1;
    }

    /**
     * We do not need it from here.
     */
    public float[][] getStaticHintLocation()
    {
        return null;
    }

    /**
     * Gets the shape (GeneralPath) by series number.
     */
    public Shape getShapeBySeries(int series)
    {
        // Returns the live path, which updateSeriesPath resets and rebuilds on each paint.
        return (Shape) seriesPaths[series];
    }

    /**
     * Not supported; returns null.
     */
    public Shape getShapeByItem(int series, int category)
    {
        return null;
    }

	/**
     * Checks if mouse cursor is over shape.
	 */
	public String[] search(int x, int y)
	{
		// drilldown holds {series, category} of the last hit and is cleared when nothing is hit.
		drilldown = null;
     // Search for the series.
        for (int s = 0; s < seriesCount; s++)
        {
            for (int c = 0; c < categoryCount; c++)
            {
                // Squares are tested in series order, so where markers overlap the lower series
                // index wins.
                if (itemPaths[s][c].contains(x, y))
                {
                    drilldown = new int[2];
                    drilldown[0] = s;
                    drilldown[1] = c;
					return itemLabels[s][c];
                }
            }
        }
		return null;
	}
}
