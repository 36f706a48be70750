/*
 * A 3D paper that ignores its platform and properties, so init, locate and paint keep the empty
 * base behaviour.
 */
package chart.chart3d;

import chart.ChartCoordinatePaper;
import chart.ChartPlatform;
import chart.properties.ChartCoordinatePaperProperties;

/**
 * Stand-in: the 3D chart renderer is not part of this build. The paper of a 3D chart keeps only
 * its place; nothing is drawn on it.
 */
public class Chart3DPaper extends ChartCoordinatePaper
{
	public Chart3DPaper( ChartPlatform platform, ChartCoordinatePaperProperties properties )
	{
	}
}
