/*
 * Pairs the chart image bytes with an anchor that is set after construction.
 */
package jet.report.xls;

/**
 * A chart ready for a worksheet: the chart drawn as an image (PNG bytes) and where it goes. The
 * workbook writer places it as a picture.
 */
public class ChartInfo
{
	private byte[] content;
	private ChartLocInfo locInfo;

	public ChartInfo(byte[] content)
	{
		this.content = content;
	}

	public byte[] getContent() { return content; }
	public ChartLocInfo getChartLocInfo() { return locInfo; }
	/**
	 * Must be set before the workbook is written, because the writer builds the picture anchor
	 * from it.
	 */
	public void setChartLocInfo(ChartLocInfo locInfo) { this.locInfo = locInfo; }
}
