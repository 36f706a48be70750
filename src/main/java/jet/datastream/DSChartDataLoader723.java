/*
 * A chart data loader for the older stream layout, which reads a data-ready flag and then the data
 * into the chart result.
 */
package jet.datastream;

import java.io.DataInput;
import java.io.IOException;

import jet.JRStopEngineException;

/**
 * The data loader of a chart result from an older stream (version 262145 and before), whose data
 * block comes first: whether the data is there, then the data as the chart result writes it.
 */
public class DSChartDataLoader723 extends DSChartDataLoader
{
	public DSChartDataLoader723(DSChartPlatform platform)
	{
		super(platform);
	}

	/** Reads the older stream's data block into the chart result. */
	public void readData(DataInput dis, DSDataStreamable stream) throws IOException, JRStopEngineException
	{
		// The flag is read first and stored. The data follows only when the flag is true, so
		// nothing more is read for a chart without data.
		platform.setDataReady(dis.readBoolean());
		if (platform.isDataReady())
			platform.readData(dis);
	}
}
