/*
 * A public-field holder. picLoc stays null until setPicLoc is called, and xfIndex keeps -1 until
 * some code assigns it.
 */
package jet.export.excel.v7x.xlsAffix;

import java.awt.Image;

import jet.report.xls.ChartLocInfo;
import jet.report.xls.HLink;

/**
 * An image to place in place of a cell (a hyperlink image, a chart that failed, a UDO): the image,
 * its size, its link, where it goes and the format index of the cells behind it (-1: none
 * written).
 */
public class ImageLink
{
	public Image img;
	/**
	 * Stored as given, independent of the image's own pixel size.
	 */
	public int width;
	public int height;
	public HLink link;
	public ChartLocInfo picLoc;
	public int xfIndex = -1;

	public ImageLink(Image img, int width, int height, HLink link)
	{
		this.img = img;
		this.width = width;
		this.height = height;
		this.link = link;
	}

	public void setPicLoc(ChartLocInfo picLoc)
	{
		this.picLoc = picLoc;
	}
}
