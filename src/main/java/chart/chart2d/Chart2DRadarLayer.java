/*
 * A radar layer whose spokes take 80 percent of half the paper's shorter side; e.g. a 300-pixel
 * side gives spokes of 120 pixels.
 */
package chart.chart2d;

/**
 * The layer of a radar chart: the spokes take a share of the paper so that labels fit around.
 */
public class Chart2DRadarLayer extends Chart2DLayer
{
	/** Share of half the paper the spokes take. */
	private static final float AXIS_SHARE = 0.8f;

	public Chart2DRadarLayer( Chart2DPaper paper )
	{
		super( paper );
	}

	/** Length of a spoke on a paper whose shorter side is size. */
	public int getRadarAxisLength( int size )
	{
		return (int) (size / 2f * AXIS_SHARE);
	}
}
