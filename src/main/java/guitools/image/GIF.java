/*
 * Scales an image onto an ARGB buffer, at the set dimensions or at its own size, and writes the
 * buffer through the first GIF ImageWriter that ImageIO offers. Interlacing is fixed at
 * construction. Dimensions set once stay for every later encode call.
 */
package guitools.image;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Encodes an image as GIF, at the dimensions set, through the JDK's GIF writer.
 */
public class GIF {

	private final boolean interlaced;

	/**
	 * -1 means unset; any value of 0 or less makes encode use the image's own size.
	 */
	private int width = -1;

	private int height = -1;

	public GIF(boolean interlaced) {
		this.interlaced = interlaced;
	}

	public void setDimensions(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * Writes the image, scaled to the dimensions when they are set, to the stream and flushes it.
	 */
	public void encode(Image image, OutputStream out) throws IOException {
		int w = width > 0 ? width : image.getWidth(null);
		int h = height > 0 ? height : image.getHeight(null);
		// An Image whose size is not yet known reports -1, which stops here rather than making an
		// empty buffer.
		if (w <= 0 || h <= 0) {
			throw new IOException("image size unknown: " + w + "x" + h);
		}
		BufferedImage buf = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = buf.createGraphics();
		g.drawImage(image, 0, 0, w, h, null);
		g.dispose();
		Iterator it = ImageIO.getImageWritersByFormatName("gif");
		if (!it.hasNext()) {
			throw new IOException("no GIF writer");
		}
		ImageWriter writer = (ImageWriter) it.next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		// MODE_DEFAULT lets the writer use its progressive form, which for GIF is interlacing;
		// MODE_DISABLED writes the rows in order.
		param.setProgressiveMode(interlaced ? ImageWriteParam.MODE_DEFAULT
				: ImageWriteParam.MODE_DISABLED);
		ImageOutputStream ios = ImageIO.createImageOutputStream(out);
		try {
			writer.setOutput(ios);
			writer.write(null, new IIOImage(buf, null, null), param);
		} finally {
			writer.dispose();
			ios.close();
		}
		out.flush();
	}
}
