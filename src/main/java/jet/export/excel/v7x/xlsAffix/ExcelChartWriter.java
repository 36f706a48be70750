/*
 * Each createChartInfo call first clears all three results, then draws the chart with an
 * ImageEngine at the resolution Unit reports. It leaves either a ChartInfo holding the encoded
 * picture, or the error flag with a drawn error image, never both. Callers check isError after
 * each call and then read getChartInfo or getErrorImage. The results describe only the most recent
 * chart.
 */
package jet.export.excel.v7x.xlsAffix;

import com.mirevo.util.JRLog;

import guitools.toolkit.Unit;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

import jet.datastream.DSChartPlatform;
import jet.export.excel.ExcelToolkit;
import jet.export.util.ImageEngine;
import jet.report.xls.ChartInfo;
import jet.report.xls.GlobalWorksheet;

/**
 * Turns a chart of the report into the ChartInfo a worksheet places: the chart as the report laid
 * it out, drawn into a picture. A chart that can not be drawn is an error; its error image (a
 * crossed frame of the chart's size) is placed instead.
 */
public class ExcelChartWriter
{
	private ChartInfo chartInfo;
	private Image errorImage;
	private boolean error;

	/**
	 * The chart is a picture, so it needs nothing from the workbook's tables or encoding.
	 */
	public ExcelChartWriter(GlobalWorksheet globalWorksheet, String encoding)
	{
	}

	public void createChartInfo(DSChartPlatform chart)
	{
		// Cleared first so nothing from a previous chart survives a failure on this one.
		chartInfo = null;
		errorImage = null;
		error = false;
		Image img = null;
		try
		{
			ImageEngine engine = new ImageEngine();
			engine.setResolusion(Unit.getResolution());
			img = engine.getImage(false, false, chart);
		}
		catch(RuntimeException e)
		{
			if(JRLog.isError(2))
				JRLog.error(2, e);
		}
		if(img == null)
		{
			error = true;
			errorImage = makeErrorImage(chart.getWidth(), chart.getHeight());
			return;
		}
		chartInfo = new ChartInfo(ExcelToolkit.encodeImg(img));
	}

	private static Image makeErrorImage(int width, int height)
	{
		// Each side is at least 16 pixels, so a chart of zero or tiny size still shows a visible
		// cross; a 0 by 40 chart gives a 16 by 40 image.
		int w = Math.max(width, 16);
		int h = Math.max(height, 16);
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, w, h);
		g.setColor(Color.red);
		// Inset by one because drawRect covers width+1 pixels, which keeps the frame and the
		// diagonals inside the image.
		g.drawRect(0, 0, w - 1, h - 1);
		g.drawLine(0, 0, w - 1, h - 1);
		g.drawLine(0, h - 1, w - 1, 0);
		g.dispose();
		return img;
	}

	public boolean isError()
	{
		return error;
	}

	public Image getErrorImage()
	{
		return errorImage;
	}

	public ChartInfo getChartInfo()
	{
		return chartInfo;
	}
}
