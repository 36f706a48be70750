package jet.report.xls;

/**
 * A picture to place on a worksheet: its anchor, the encoded image (PNG, JPEG or BMP bytes) and an
 * optional frame: line pattern (0 solid, 2 dotted, 7 long dash, 9 long dash-dot; -1 none), line
 * colour (0xRRGGBB, -1 none) and line width in points. The last value (fill) is not used.
 */
public class ImgInfo
{
	private ChartLocInfo locInfo;
	private byte[] content;
	private short linePattern = -1;
	private int lineColor;
	private int lineWidth;

	public ImgInfo(ChartLocInfo locInfo, byte[] content)
	{
		this.locInfo = locInfo;
		this.content = content;
	}

	public ImgInfo(ChartLocInfo locInfo, byte[] content, short linePattern, int lineColor, int lineWidth, short fillPattern)
	{
		this(locInfo, content);
		this.linePattern = linePattern;
		this.lineColor = lineColor;
		this.lineWidth = lineWidth;
	}

	public ChartLocInfo getLocInfo() { return locInfo; }
	public byte[] getContent() { return content; }
	public short getLinePattern() { return linePattern; }
	public int getLineColor() { return lineColor; }
	public int getLineWidth() { return lineWidth; }
}
