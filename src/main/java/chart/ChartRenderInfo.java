/*
 * Carries what callers read of a render: one layer per axis with its coordinate type, filled by
 * ChartDefinition.getCoordinateInfo.
 */
package chart;

/**
 * Stand-in: the chart renderer is not part of this build. This holds what the callers read of a
 * render: the coordinate system of the primary and the secondary layer.
 */
public class ChartRenderInfo
{
	/** The layer of the primary (Y) data sets; null when there are none. */
	public Layer primLayer;
	/** The layer of the secondary (Y2) data sets; null when there are none. */
	public Layer secLayer;

	public static class Layer
	{
		private final int coordinateType;

		public Layer( int coordinateType )
		{
			this.coordinateType = coordinateType;
		}

		public int getCoordinateType()
		{
			return coordinateType;
		}
	}
}
