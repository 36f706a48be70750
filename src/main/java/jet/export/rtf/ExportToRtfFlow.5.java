package jet.export.rtf;

import com.mirevo.util.JRLog;
import com.mirevo.util.loader.DynamicClassManager;
import guitools.toolkit.Unit;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import jet.connect.DbBinary;
import jet.datastream.Communicator;
import jet.datastream.DSField;
import jet.datastream.DSParagraph;
import jet.datastream.DSPicture;
import jet.datastream.DSReference;
import jet.datastream.DSShape;
import jet.datastream.DSSubReport;
import jet.datastream.DSTable;
import jet.datastream.JRObjectResult;
import jet.datastream.JRVisiableResult;
import jet.export.util.CCUtil;
import jet.export.util.ImageEncoder;
import jet.export.util.ImageEngine;
import jet.udo.JRObjectRender;
import jet.util.BitmapReader;
import jet.util.FontSets;
import jet.util.PictureFileFormatDetector;

/**
 * Writes report results as RTF through writer. Colors and fonts are written as indexes from
 * colorIndex and fontIndex rather than by name.
 */
public class ExportToRtfFlow extends RTFExporter {
	private static final Toolkit toolkit = Toolkit.getDefaultToolkit();
	private static final int[] shapeTypeCodes = {20, 1, 2, 3, 19, 202, 75, 24};
	public static final String[] borderColorProperties = {"border-top-color", "border-left-color", "border-bottom-color", "border-right-color"};

	public static final Font arialNarrowFont = FontSets.getFont("*ArialNarrow", Font.PLAIN, 20);

	public static final int phoneWidth = footerFontMetrics.stringWidth(PHONE) * 20;

	/**
	 * Lower-case hex digits used to write each UTF-16 char as two \'hh byte escapes.
	 */
	private static final char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

	/**
	 * Order matches fontTraits slots 0 to 3: bold, italic, strike-through, underline.
	 */
	private static final String[] styleTags = {"\\b", "\\i", "\\strike", "\\ul"};

	private boolean blackText;
	private boolean pendingFlag;

	private Communicator communicator;
	private PrintWriter writer;

	private StringBuffer inchBuffer, pixelBuffer, centimeterBuffer;
	private Hashtable colorIndex, fontIndex;
	/**
	 * Clipping in writePictureImage applies only when this is above zero. It is compared with
	 * unconverted report y positions.
	 */
	private int clipBottom;
	/**
	 * Incremented for each inline picture, so each \shplid in one export is distinct.
	 */
	private int shapeCounter;
	private int fillDepth, rectDepth;
	private int alignmentCount, cellCount;
	private BufferedOutputStream output;
	private ImageEngine imageEngine;

	/**
	 * Appends the text of a field as an RTF group carrying its indents, font and colors.
	 */
	void writeFieldText(DSField field, int borderStrip, int lineIndex, StringBuffer buffer) {
		// Slots 0 to 3 are set to 1 for bold, italic, strike-through and underline, and slot 4
		// holds the converted font size. The other slots stay 0 here.
		int[] fontTraits = new int[7];
		String text = field.toString();
		String fontFace = CCUtil.getStringPropertyByName(field, "FontFace");
		Color foreColor = CCUtil.getColorPropertyByName(field, "Foreground");


		fontTraits[4] = convertFontSize(CCUtil.getIntPropertyByName(field, "FontSize"));
		int pdfFontFlags = getFontStyleFlags(fontFace);
		String fontName = resolveFontName(fontFace);

		// -1 means the face gives no style flags, so Bold and Italic come from the field
		// properties. Otherwise bit 1 sets bold and bit 2 sets italic, and those properties are
		// ignored.
		if (pdfFontFlags != -1) {
			if ((pdfFontFlags & 1) == 1)
				fontTraits[0] = 1;
			if ((pdfFontFlags & 2) == 2)
				fontTraits[1] = 1;
		} else {
			if (CCUtil.getBooleanPropertyByName(field, "Bold"))
				fontTraits[0] = 1;
			if (CCUtil.getBooleanPropertyByName(field, "Italic"))
				fontTraits[1] = 1;
		}
		if (CCUtil.getBooleanPropertyByName(field, "StrikeOut"))
			fontTraits[2] = 1;
		if (CCUtil.getBooleanPropertyByName(field, "Underline"))
			fontTraits[3] = 1;

		buffer.append("{\\li").append(borderStrip).append("\\ri").append(borderStrip);
		buffer.append("\\sb").append(lineIndex);

		buffer.append("\\fs").append(fontTraits[4]);
		if (foreColor != null) {
			// The return value is unused and the index is read back from colorIndex. If no entry
			// exists, StringBuffer appends the text "null".
			getColorIndex(foreColor);
			buffer.append("\\cf").append(colorIndex.get(foreColor));
		}

		if (fontName != null) {
			Integer i = (Integer) fontIndex.get(fontName);
			// A font missing from fontIndex falls back to \f0.
			buffer.append("\\f").append(i == null ? 0 : i.intValue());
		}

		buffer.append(fontTraits[0] == 1 ? styleTags[0] : "").append(fontTraits[1] == 1 ? styleTags[1] : "").append(fontTraits[2] == 1 ? styleTags[2] : "").append(fontTraits[3] == 1 ? styleTags[3] : "");

		Color backgroundColor = CCUtil.getColorPropertyByName(field, "Background");
		if (backgroundColor != null) {
			getColorIndex(backgroundColor);
			buffer.append("\\chshdng0").append("\\chcbpat").append(colorIndex.get(backgroundColor));
		}

		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			buf
					   .append("\\uc2\\u").append((int) c).append("\\'")
					   .append(hexDigits[(c >> 12) & 0x0f]).append(hexDigits[(c >> 8) & 0x0f]).append("\\'")
					   .append(hexDigits[(c >> 4) & 0x0f]).append(hexDigits[(c) & 0x0f]);
		}
		buffer.append(' ').append(buf.toString());
		buffer.append("}");
	}

	/**
	 * <code>writeText</code> method writes a run of text with its font traits and colors.
	 * @param text a <code>String</code> value
	 * @param fontTraits an <code>int[]</code> value
	 * @param script an <code>int</code> value
	 * @param fontName a <code>String</code> value
	 * @param traitColors a <code>Color[]</code> value
	 * @param foreColor a <code>Color</code> value
	 * @param backgroundColor a <code>Color</code> value
	 */
	void writeText(String text, int[] fontTraits, int script, String fontName, Color[] traitColors, Color foreColor, Color backgroundColor) {
		// text must not be null and traitColors needs at least two entries. fontTraits needs slot
		// 4, and slot 6 too when slot 3 is 1. Script values other than 2 and 3 write neither
		// superscript nor subscript.
		StringBuffer buffer = new StringBuffer(256);
		buffer.append("{\\fs").append(fontTraits[4]);
		switch (script) {
			case 2:
				buffer.append("\\super");
				break;
			case 3:
				buffer.append("\\sub");
				break;
		}

		// Underline goes through appendUnderlineStyle with the style in slot 6, so styleTags[3] is
		// not used in this method.
		if (fontTraits[3] == 1)
			appendUnderlineStyle(buffer, fontTraits[6]);

		if (traitColors[1] != null)
			buffer.append("\\ulc").append(getColorIndex(traitColors[1]));

		if (foreColor != null)
			buffer.append("\\cf").append(getColorIndex(foreColor));

		if (fontName != null) {
			Integer i = (Integer) fontIndex.get(fontName);
			buffer.append("\\f").append(i == null ? 0 : i.intValue());
		}


		buffer.append(fontTraits[0] == 1 ? styleTags[0] : "").append(fontTraits[1] == 1 ? styleTags[1] : "").append(fontTraits[2] == 1 ? styleTags[2] : "");

		if (backgroundColor != null) {
			buffer.append("\\chshdng0").append("\\chcbpat").append(getColorIndex(backgroundColor));
		}

		StringBuffer buf = new StringBuffer(256);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			buf
					   .append("\\uc2\\u").append((int) c).append("\\'")
					   .append(hexDigits[(c >> 12) & 0x0f]).append(hexDigits[(c >> 8) & 0x0f]).append("\\'")
					   .append(hexDigits[(c >> 4) & 0x0f]).append(hexDigits[(c) & 0x0f]);
		}

		buffer.append(' ').append(buf.toString());
		buffer.append("}").append("\n");
		writer.write(buffer.toString());
	}

	/**
	 * Subreports in layout mode 1 raise rectDepth and get a background fill and a frame. All other
	 * modes raise fillDepth and are wrapped in a row. Each depth is lowered again after the
	 * children are written.
	 */
	private void writeSubReport(DSSubReport dsSubReport) throws IOException {
		Vector shapes = new Vector<>();
		Vector frameShapes = new Vector<>();

		DSShape curShape;
		Vector vecTemp = dsSubReport.getChildren();
		switch (getLayoutMode(dsSubReport)) {
			case 1:
				rectDepth++;
				Point point = getPosition(dsSubReport);
				int x = Unit.convertUnitToPixel(point.x, 1440);
				int y = Unit.convertUnitToPixel(point.y, 1440);
				int w = Unit.convertUnitToPixel(dsSubReport.getWidth(), 1440);
				int h = Unit.convertUnitToPixel(dsSubReport.getHeight(), 1440);
				Color tmpColor = CCUtil.getColorPropertyByName(dsSubReport, "Background");

				// The fill is written before the frame start, so it comes ahead of every child.
				if (tmpColor != null) {
					fillBackground(x, y, w, h, tmpColor);
				}

				writeFrameStart(dsSubReport);

				// tables are written before all other children
				for (int i = 0; i < vecTemp.size(); i++) {
					JRObjectResult or = (JRObjectResult) vecTemp.elementAt(i);
					int objType = or.getObjectType();
					// A type 8192 result is unwrapped through DSReference.getRefData until another
					// type is reached, so tables behind references are also found in this pass.
					while (objType == 8192) {
						or = ((DSReference) or).getRefData();
						objType = or.getObjectType();
					}
					if (or instanceof DSTable) {
						writeObject(or);
					}
				}

				// This second pass writes every non-table child in list order.
				for (int i = 0; i < vecTemp.size(); i++) {
					JRObjectResult or = (JRObjectResult) vecTemp.elementAt(i);
					int objType = or.getObjectType();
					while (objType == 8192) {
						or = ((DSReference) or).getRefData();
						objType = or.getObjectType();
					}
					if (!(or instanceof DSTable))
						writeObject(or);
					if (objType == 16) {
						if (objType == 22)
							frameShapes.insertElementAt(or, 0);
						else
							shapes.insertElementAt(or, 0);
					}
				}
				rectDepth--;
				break;
			default:
				fillDepth++;
				writeRowStart(dsSubReport);
				for (int i = 0; i < vecTemp.size(); i++) {
					JRObjectResult or = (JRObjectResult) vecTemp.elementAt(i);
					int objType = or.getObjectType();
					while (objType == 8192) {
						or = ((DSReference) or).getRefData();
						objType = or.getObjectType();
					}
					if (or instanceof DSTable) {
						writeObject(or);
					}
				}

				for (int i = 0; i < vecTemp.size(); i++) {
					JRObjectResult or = (JRObjectResult) vecTemp.elementAt(i);
					int objType = or.getObjectType();
					while (objType == 8192) {
						or = ((DSReference) or).getRefData();
						objType = or.getObjectType();
					}
					if (!(or instanceof DSTable))
						writeObject(or);
					if (objType == 16) {
						if (objType == 22)
							frameShapes.insertElementAt(or, 0);
						else
							shapes.insertElementAt(or, 0);
					}
				}
				writeRowEnd(dsSubReport);

				fillDepth--;
		}
		int k = shapes.size();//process the shapes

		while (--k >= 0) {
			curShape = (DSShape) shapes.elementAt(k);
			writeShape(curShape);
		}

		Enumeration enumeration = frameShapes.elements();

		while (enumeration.hasMoreElements()) {
			curShape = (DSShape) enumeration.nextElement();
			writeShape(curShape);
		}
	}

	/**
	 * The renderer class named by UDORenderName is loaded and instantiated. It is given the
	 * shape's properties and painted as a Component, sized to the shape bounds, into an ARGB
	 * image.
	 */
	private void writeRender(JRVisiableResult shape) throws IOException {
		Point point = getPosition(shape);
		int x = Unit.convertUnitToPixel(point.x, 1440);
		int y = Unit.convertUnitToPixel(point.y, 1440);
		int w = Unit.convertUnitToPixel(shape.getWidth(), 1440);
		int h = Unit.convertUnitToPixel(shape.getHeight(), 1440);
		int x1 = x + w;
		int y1 = y + h;
		int pos = CCUtil.getIntPropertyByName(shape, "float");
		if (pos == 2)
			pos = 3;

		Image img = null;

		JRObjectRender render = null;
		try {
			// Only class loading and instantiation failures are caught here. They are logged and
			// nothing is written for the shape.
			java.lang.Class cl = DynamicClassManager.getInstance().getClass((String) shape.getPropertyByName("UDORenderName").getObject());
			if ((render = (JRObjectRender) cl.newInstance()) != null) {
				render.setProperty(shape);
				Rectangle rect = shape.getBounds();
				((Component) render).setBounds(rect);
				BufferedImage bimg = new BufferedImage(rect.width,rect.height, BufferedImage.TYPE_INT_ARGB);
				img = bimg;
				Graphics g = bimg.getGraphics();
				try {
					g.setClip(0, 0, rect.width, rect.height);
					((Component) render).paint(g);
				} finally {
					// Disposed in finally so the graphics context is released even if paint
					// throws.
					g.dispose();
				}
				// Modes 1 and 2 write a positioned image, differing only in the boolean flag. Mode
				// 3 writes it inline, and any other mode writes it inline as its own paragraph.
				switch (getLayoutMode(shape)) {
					case 1:
						writePositionedImage(img, false, x, y, w, h, x1, y1, 0, null);
						break;
					case 2:
						writePositionedImage(img, true, x, y, w, h, x1, y1, 0, null);
						break;
					case 3:
						writeInlineImage(img, w, h);
						break;
					default:
						JRVisiableResult curObject = (JRVisiableResult) shape.getParent();
						// A break before the image is needed only when it follows earlier content
						// in a DSParagraph. The break after it is always written.
						if (curObject instanceof DSParagraph && !shape.equals(curObject.getChildren().get(0)))
							writer.write("{\\par}");
						writeInlineImage(img, w, h);
						writer.write("{\\par}");
				}
			}
		} catch (ClassNotFoundException e) {
			if (JRLog.isError(2))
				JRLog.error(2, 2403003, e);
		} catch (InstantiationException e) {
			if (JRLog.isError(2))
				JRLog.error(2, 2403004, e);
		} catch (IllegalAccessException e) {
			if (JRLog.isError(2))
				JRLog.error(2, 2403005, e);
		}
	}

	private void writeBitmapPicture(DSPicture picture) throws IOException {
		Point point = getPosition(picture);
		int x = Unit.convertUnitToPixel(point.x, 1440);
		int y = Unit.convertUnitToPixel(point.y, 1440);
		int w = Unit.convertUnitToPixel(picture.getWidth(), 1440);
		int h = Unit.convertUnitToPixel(picture.getHeight(), 1440);
		int x1 = x + Unit.convertUnitToPixel(w, 1440);
		int y1 = y + Unit.convertUnitToPixel(h, 1440);
		int pos = CCUtil.getIntPropertyByName(picture, "float");
		if (pos == 2)
			pos = 3;
		// The bytes come from the record cell named by ColumnName. A null cell, null or empty
		// data, or an unhandled type writes nothing.
		DbBinary binary = (DbBinary) picture.getRecord().getCell(CCUtil.getStringPropertyByName(picture, "ColumnName"));
		Image img = null;
		if (!binary.isNull()) {
			byte[] data = binary.get();
			int type = (Integer)picture.getPropertyByName("MediaType").getObject();
			if (data != null && data.length > 0) {
				// MediaType 2 means the format is taken from the bytes themselves.
				if (type == 2) {
					type = PictureFileFormatDetector.getPictureFileType(data);
				}
				// Types 4 and 0 are decoded by the AWT toolkit, while type 1 is first read as a
				// bitmap.
				if (type == 4 || type == 0) {
					img = toolkit.createImage(data);
				} else if (type == 1) { //BMP
					BitmapReader br = BitmapReader.loadFromBMP(new DataInputStream(new ByteArrayInputStream(data)));
					img = toolkit.createImage(br.getMemImgSrc());
				}
			}
			if (img != null) {
				switch (getLayoutMode(picture)) {
					case 1:
						writePositionedImage(img, false, x, y, w, h, x1, y1, 0, null);
						break;
					case 2:
						writePositionedImage(img, true, x, y, w, h, x1, y1, 0, null);
						break;
					case 3:
						writeInlineImage(img, w, h);
						break;
					default:
						JRVisiableResult curObject = (JRVisiableResult) picture.getParent();
						if (curObject instanceof DSParagraph && !picture.equals(curObject.getChildren().get(0)))
							writer.write("{\\par}");
						writeInlineImage(img, w, h);
						writer.write("{\\par}");
				}
			}
		}
	}

	/**
	 * Writes a picture whose image is supplied by the image engine, clipped at the bottom limit.
	 *
	 * @param picture a <code>DSPicture</code> value
	 * @exception IOException if an error occurs
	 */
	private void writePictureImage(DSPicture picture) throws IOException {
		Point point = getPosition(picture);
		int x = Unit.convertUnitToPixel(point.x, 1440);
		int y = Unit.convertUnitToPixel(point.y, 1440);
		// w and h stay unconverted here. The x1 and y1 sums and writeInlineImage convert them
		// where needed.
		int w = picture.getWidth();
		int h = picture.getHeight();
		Image img = imageEngine.getImage(true, false, picture);
		if (img == null)
			return;
		// h and point.y are compared before unit conversion. Example: point.y 100, h 50 and
		// clipBottom 120 give h 20; clipBottom 90 skips the picture; clipBottom equal to point.y
		// leaves h at 0.
		if (clipBottom > 0 && clipBottom < point.y + h) {
			if (clipBottom < point.y)
				return;
			else
				h = clipBottom - point.y;
		}
		int x1 = x + Unit.convertUnitToPixel(w, 1440);
		int y1 = y + Unit.convertUnitToPixel(h, 1440);
		switch (getLayoutMode(picture)) {
			case 1:
				writePositionedImage(img, false, x, y, w, h, x1, y1, 0, null);
				break;
			case 2:
				writePositionedImage(img, true, x, y, w, h, x1, y1, 0, null);
				break;
			case 3:
				writeInlineImage(img, w, h);
				break;
			default:
				JRVisiableResult curObject = (JRVisiableResult) picture.getParent();
				if (curObject instanceof DSParagraph && !picture.equals(curObject.getChildren().get(0)))
					writer.write("{\\par}");
				writeInlineImage(img, w, h);
				writer.write("{\\par}");
		}
	}

	/**
	 * <code>writeInlineImage</code> method writes the image as a PNG picture
	 *         group to the document.
	 * @param img an <code>Image</code> value
	 * @param w an <code>int</code> value
	 * @param h an <code>int</code> value
	 * @exception IOException if an error occurs
	 */
	void writeInlineImage(Image img, int w, int h) throws IOException {
		// A null image writes nothing.
		if (img != null) {
			int shape_left_twips = Unit.convertUnitToPixel(w, 1440);
			int shape_top_twips = Unit.convertUnitToPixel(h, 1440);

			waitForImage(img);
			// retry while the image size is still unknown
			if (shape_left_twips != 0 && shape_top_twips != 0 && img.getWidth(null) == 0 && img.getHeight(null) == 0) {
				// At most 200 extra waits. After that the image is encoded with whatever size it
				// reports.
				int fcount = 0;
				while (fcount < 200 && (img.getWidth(null) == 0 && img.getHeight(null) == 0)) {
					waitForImage(img);
					fcount++;
				}
			}

			StringBuffer buffer = new StringBuffer();
			buffer.append("{").append("{").append("\\*\\shppict").append("{").append("\\pict");
			buffer.append("{").append("\\*\\picprop");
			buffer.append("\\shplid").append(shapeCounter++);
			buffer.append("{").append("\\sp").append("{").append("\\sn shapeType").append("}");
			buffer.append("{").append("\\sv ").append(shapeTypeCodes[6]).append("}").append("}");
			buffer.append("{").append("\\sp").append("{").append("\\sn pibFlags").append("}");
			buffer.append("{").append("\\sv 2").append("}").append("}");
			buffer.append("{").append("\\sp").append("{").append("\\sn fLine").append("}");
			buffer.append("{").append("\\sv 0").append("}").append("}");
			buffer.append("{").append("\\sp").append("{").append("\\sn fLayoutInCell").append("}");
			buffer.append("{").append("\\sv 1").append("}").append("}");
			// Closes \*\picprop. The wrap-distance properties that follow sit directly in the
			// \pict group.
			buffer.append("}");
			buffer.append("{").append("\\sp").append("{").append("\\sn dxWrapDistLeft").append("}");
			buffer.append("{").append("\\sv 0").append("}").append("}");
			buffer.append("{").append("\\sp").append("{").append("\\sn dxWrapDistRight").append("}");
			buffer.append("{").append("\\sv 0").append("}").append("}");
			buffer.append("\\picscalex100");
			buffer.append("\\picscaley100");
			buffer.append("\\piccropl0");
			buffer.append("\\piccropr0");
			buffer.append("\\piccropt0");
			buffer.append("\\piccropb0");
			// These sizes are the image's own pixel size plus fixed amounts and do not depend on w
			// or h. Example: a 100 by 50 image gives \picw316\pich98.
			buffer.append("\\picw").append(img.getWidth(null) + 216).append("\\pich").append(img.getHeight(null) + 48);
			buffer.append("\\pngblip").append(" ");

			ImageEncoder imageEncoder = new ImageEncoder();
			byte[] pictData = imageEncoder.renderImageToPNG(img);

			buffer.append(encodeHex(pictData));
			// These three braces close the \pict group, the \*\shppict group and the outermost
			// group.
			buffer.append("}").append("}").append("}").append("\n");

			writer.write(buffer.toString());
		}
	}

}
