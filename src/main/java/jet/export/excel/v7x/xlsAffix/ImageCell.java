/*
 * Public fields, with isImage recording which constructor was used. When true, image is set and
 * cell is null; when false, cell is set and image is null.
 */
package jet.export.excel.v7x.xlsAffix;

import java.awt.Image;

import jet.datastream.DSPicture;
import jet.report.xls.ChartLocInfo;

/**
 * A drawing waiting for its sheet: an image ready to place, or a picture still to be drawn, with
 * where it goes.
 */
public class ImageCell
{
	public ChartLocInfo picLoc;
	public Image image;
	public DSPicture cell;
	public boolean isImage;

	public ImageCell(ChartLocInfo picLoc, Image image)
	{
		this.picLoc = picLoc;
		this.image = image;
		this.isImage = true;
	}

	public ImageCell(ChartLocInfo picLoc, DSPicture cell)
	{
		this.picLoc = picLoc;
		this.cell = cell;
		this.isImage = false;
	}
}
