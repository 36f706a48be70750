/*
 * Draws a result as a picture scaled to the render's bounds. getSourceImage loads the picture on
 * first use through loadImage: binary data in a database or other field's value comes first, then
 * a file named by the text, then a URL. The picture is kept until clearCacheRender, which
 * subclasses such as the image button and the rank image inherit.
 */
package jet.datastream.render;

import java.awt.Graphics;
import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;

import jet.connect.DbBinary;
import jet.connect.DbValue;
import jet.datastream.DSDBField;
import jet.datastream.DSOtherField;
import jet.datastream.JRVisiableResult;

/**
 * A result shown as an image: the picture its value holds (binary data), or the one found at the
 * file or URL its text names, drawn to the render's size.
 */
public class RenderImage extends Render
{
	protected Image source;

	public RenderImage(JRVisiableResult parent)
	{
		super(parent);
	}

	/** The picture shown, read from the result on first use; null when there is none. */
	public Image getSourceImage()
	{
		// A result with no readable picture keeps null, so loading is tried again on every call.
		if (source == null)
			source = loadImage(parent, getText());
		return source;
	}

	public void clearCacheRender()
	{
		super.clearCacheRender();
		// Drops the picture too, so the next draw reads it from the result again.
		source = null;
	}

	public void setSourceImage(Image image)
	{
		source = image;
	}

	/** The picture in a result's binary value, or else at the path or URL given. */
	static Image loadImage(JRVisiableResult result, String path)
	{
		try {
			DbValue value = null;
			if (result instanceof DSDBField)
				value = ((DSDBField)result).getValue();
			else if (result instanceof DSOtherField)
				value = ((DSOtherField)result).getValue();
			// A non-empty binary value wins over any path in the text.
			if (value instanceof DbBinary && !value.isNull()) {
				byte[] bytes = ((DbBinary)value).get();
				if (bytes != null && bytes.length > 0)
					return ImageIO.read(new ByteArrayInputStream(bytes));
			}
			if (path == null || path.trim().length() == 0)
				return null;
			path = path.trim();
			File f = new File(path);
			// An existing file is tried before a URL; text is taken as a URL only when "://" comes
			// after its first character.
			if (f.isFile())
				return ImageIO.read(f);
			if (path.indexOf("://") > 0)
				return ImageIO.read(new URL(path));
		} catch (Exception e) {
			// an unreadable picture shows nothing
		}
		return null;
	}

	public void paint(Graphics g)
	{
		Image img = getSourceImage();
		if (img != null)
			g.drawImage(img, x, y, width, height, imageObserver);
	}
}
