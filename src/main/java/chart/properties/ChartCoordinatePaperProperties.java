package chart.properties;

/**
 * The properties of the paper graphs are drawn on.
 */
public class ChartCoordinatePaperProperties
{
	private ChartGraphProperties graphProperties = new ChartGraphProperties();

	public ChartGraphProperties getGraphProperties()
	{
		return graphProperties;
	}

	public void setGraphProperties( ChartGraphProperties p )
	{
		graphProperties = p;
	}
}
