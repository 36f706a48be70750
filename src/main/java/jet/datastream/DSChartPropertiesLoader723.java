/*
 * A properties loader for the older stream layout; it keeps a reference to that layout's data
 * loader and otherwise loads as its parent does.
 */
package jet.datastream;

/**
 * The properties loader of a chart result read from an older stream (version 262145 and before);
 * it loads the properties as the present loader does, beside the older stream's data loader.
 */
public class DSChartPropertiesLoader723 extends DSChartPropertiesLoader
{
	protected DSChartDataLoader723 dataLoader;

	public DSChartPropertiesLoader723(DSChartPlatform platform, DSChartDataLoader723 dataLoader)
	{
		super(platform);
		this.dataLoader = dataLoader;
	}
}
