/*
 * Turns report objects and renders into BufferedImages painted at their own size, and can cache
 * each image per object. It also works out which picture format a DSPicture holds.
 */
package jet.export.util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

import jet.connect.DbBinary;
import jet.datastream.DSPicture;
import jet.datastream.JRVisiableResult;
import jet.datastream.render.Render;
import jet.util.PictureFileFormatDetector;

/**
 * Draws report objects (pictures, charts, maps, field renders) into images for the exporters
 * that write them as image files: an object is painted at its pixel bounds into an image of that
 * size. The image type tells the picture format (PictureFileFormatDetector: 0 JPEG, 1 BMP,
 * 3 PNG, 4 GIF); formats other than JPEG keep a transparent background.
 */
public class ImageEngine
{
	/**
	 * This value is only stored and read back through its setter and getter.
	 */
	private int resolution;
	/**
	 * Is 0 by 0 until getImage first succeeds. A getImage call that returns null leaves it
	 * unchanged.
	 */
	private Dimension imageSize = new Dimension(0, 0);
	/**
	 * Keys are the painted objects and values their images. Only calls with cached true fill the
	 * cache, and clear empties it.
	 */
	private Map cache = new HashMap();

	public void setResolusion(int resolution)
	{
		this.resolution = resolution;
	}

	public int getResolusion()
	{
		return resolution;
	}

	/**
	 * The size of the image made last.
	 */
	public Dimension getImageSize()
	{
		return imageSize;
	}

	/**
	 * The format of a picture's content; with detect, a picture set to detect its format
	 * (MediaType 2) is given the format found in its bytes. Other objects are drawn, as JPEG.
	 */
	public int getImageType(Object obj, boolean detect)
	{
		if (!(obj instanceof DSPicture))
			return PictureFileFormatDetector.JPEG;
		DSPicture pic = (DSPicture) obj;
		int type = pic.getImageTpye();
		try
		{
			// A MediaType property that is an Integer overrides the picture's own image type.
			Object mediaType = pic.getPropertyByName("MediaType").getObject();
			if (mediaType instanceof Integer)
				type = ((Integer) mediaType).intValue();
			if (detect && type == PictureFileFormatDetector.DETECT)
			{
				// Detection reads the picture's bytes from the record cell named by the template.
				// A null or non-binary cell keeps the DETECT type.
				Object cell = pic.getRecord().getCell(pic.getTemplate().getColumnName(pic));
				if (cell instanceof DbBinary && !((DbBinary) cell).isNull())
					type = PictureFileFormatDetector.getPictureFileType(((DbBinary) cell).get());
			}
		}
		catch (RuntimeException e)
		{
			// A picture without these properties keeps the type it was read with.
		}
		// Any negative type, including an undetected one, is reported as JPEG.
		return type < 0 ? PictureFileFormatDetector.JPEG : type;
	}

	/**
	 * Paints the object into a new image of its pixel size: transparent keeps the background
	 * clear, else it is white; cached images are made once per object until clear(). Null when
	 * the object has no size or cannot be painted.
	 */
	public Image getImage(boolean transparent, boolean cached, Object obj)
	{
		if (obj == null)
			return null;
		if (cached)
		{
			// A cached image is returned whatever transparent says now, so the background chosen
			// on the first call is the one kept.
			Image img = (Image) cache.get(obj);
			if (img != null)
			{
				imageSize = new Dimension(img.getWidth(null), img.getHeight(null));
				return img;
			}
		}
		Rectangle bounds = getBounds(obj);
		// An object with no bounds, or with a width or height of 0 or less, gives null before any
		// image is made.
		if (bounds == null || bounds.width <= 0 || bounds.height <= 0)
			return null;
		BufferedImage img = new BufferedImage(bounds.width, bounds.height,
				transparent ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		try
		{
			if (!transparent)
			{
				g.setColor(Color.white);
				g.fillRect(0, 0, bounds.width, bounds.height);
			}
			// The object paints itself at the image's origin into a graphics context its own size.
			if (!paint(obj, g))
				return null;
		}
		finally
		{
			// The graphics context is disposed even when painting gives null.
			g.dispose();
		}
		imageSize = new Dimension(bounds.width, bounds.height);
		if (cached)
			cache.put(obj, img);
		return img;
	}

	public void clear()
	{
		cache.clear();
	}

	private static Rectangle getBounds(Object obj)
	{
		if (obj instanceof JRVisiableResult)
			return ((JRVisiableResult) obj).getBounds();
		if (obj instanceof Render)
			return ((Render) obj).getBounds();
		return null;
	}

	private static boolean paint(Object obj, Graphics g)
	{
		if (obj instanceof JRVisiableResult)
		{
			((JRVisiableResult) obj).paint(g);
			return true;
		}
		if (obj instanceof Render)
		{
			((Render) obj).paint(g);
			return true;
		}
		return false;
	}
}
