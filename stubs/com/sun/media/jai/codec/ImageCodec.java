/*
 * Encodes only TIFF, through the javax.imageio TIFF writer; any other format name, BMP, PNG, JPEG
 * and PNM included, gives null here, unlike JAI, which has encoders for those.
 */
package com.sun.media.jai.codec;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.plugins.tiff.BaselineTIFFTagSet;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.plugins.tiff.TIFFTag;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.ImageIcon;

/**
 * Replacement for the JAI codec's factory of image encoders. Only TIFF is made: the encoder
 * hands the file format on to the JDK's javax.imageio TIFF writer, writing the image and then
 * each extra image of the settings as the pages of one file.
 */
public class ImageCodec
{
	public static ImageEncoder createImageEncoder(String format, OutputStream out, ImageEncodeParam param)
	{
		if (!"TIFF".equalsIgnoreCase(format))
			return null;
		return new TIFFImageEncoder(out, param instanceof TIFFEncodeParam ? (TIFFEncodeParam) param : new TIFFEncodeParam());
	}

	private static class TIFFImageEncoder implements ImageEncoder
	{
		private OutputStream out;
		private TIFFEncodeParam param;

		TIFFImageEncoder(OutputStream out, TIFFEncodeParam param)
		{
			this.out = out;
			this.param = param;
		}

		public void encode(RenderedImage image) throws IOException
		{
			Iterator writers = ImageIO.getImageWritersByFormatName("TIFF");
			if (!writers.hasNext())
				throw new IOException("No TIFF writer");
			ImageWriter writer = (ImageWriter) writers.next();
			ImageOutputStream ios = ImageIO.createImageOutputStream(out);
			try
			{
				writer.setOutput(ios);
				ImageWriteParam wp = writer.getDefaultWriteParam();
				String compression = compressionType(param.getCompression());
				if (compression != null)
				{
					wp.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
					wp.setCompressionType(compression);
				}
				writer.prepareWriteSequence(null);
				writePage(writer, wp, image);
				Iterator extra = param.getExtraImages();
				while (extra != null && extra.hasNext())
				{
					Object page = extra.next();
					if (page != null)
						writePage(writer, wp, toRendered(page));
				}
				writer.endWriteSequence();
			}
			finally
			{
				ios.flush();
				writer.dispose();
			}
		}

		private void writePage(ImageWriter writer, ImageWriteParam wp, RenderedImage image) throws IOException
		{
			IIOMetadata meta = writer.getDefaultImageMetadata(new ImageTypeSpecifier(image), wp);
			TIFFField[] fields = param.getExtraFields();
			if (fields != null && fields.length > 0)
			{
				TIFFDirectory dir = TIFFDirectory.createFromMetadata(meta);
				BaselineTIFFTagSet tags = BaselineTIFFTagSet.getInstance();
				for (int i = 0; i < fields.length; i++)
				{
					TIFFTag tag = tags.getTag(fields[i].getTag());
					if (tag == null)
						tag = new TIFFTag("Tag" + fields[i].getTag(), fields[i].getTag(), 1 << fields[i].getType());
					dir.addTIFFField(new javax.imageio.plugins.tiff.TIFFField(tag, fields[i].getType(),
							fields[i].getCount(), fields[i].getData()));
				}
				meta = dir.getAsMetadata();
			}
			writer.writeToSequence(new IIOImage(image, null, meta), wp);
		}

		/**
		 * The writer's name of a TIFF compression code; null for none (code 1) or an unknown one.
		 */
		private static String compressionType(int code)
		{
			switch (code)
			{
				case 2: return "CCITT RLE";
				case 3: return "CCITT T.4";
				case 4: return "CCITT T.6";
				case 5: return "LZW";
				case 7: return "JPEG";
				case 8: return "ZLib";
				case 32773: return "PackBits";
				case 32946: return "Deflate";
				default: return null;
			}
		}

		private static RenderedImage toRendered(Object page)
		{
			if (page instanceof RenderedImage)
				return (RenderedImage) page;
			Image img = (Image) page;
			if (img.getWidth(null) < 0)
				img = new ImageIcon(img).getImage();
			BufferedImage bi = new BufferedImage(Math.max(1, img.getWidth(null)), Math.max(1, img.getHeight(null)),
					BufferedImage.TYPE_INT_RGB);
			Graphics2D g = bi.createGraphics();
			g.drawImage(img, 0, 0, null);
			g.dispose();
			return bi;
		}
	}
}
