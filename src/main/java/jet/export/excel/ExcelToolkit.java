/*
 * Static helpers used while the Excel exporters walk a report result. They decide which results
 * are written and to which sheet, work out a result's y inside its container, and pack two ints
 * into one long key. They also convert report number formats and font faces to workbook ones,
 * encode images and key them by content, and describe shapes. No state is kept apart from the font
 * name cache in ExcelConstant.
 */
package jet.export.excel;

import com.mirevo.util.JRLog;

import guitools.toolkit.Unit;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.PixelGrabber;
import java.util.Locale;

import jet.datastream.DSContainer;
import jet.datastream.DSPage;
import jet.datastream.DSSection;
import jet.datastream.DSShape;
import jet.datastream.DSSubReport;
import jet.datastream.DSTable;
import jet.datastream.JRObjectResult;
import jet.datastream.JRVisiableResult;
import jet.export.util.CCUtil;
import jet.export.util.ImageEncoder;
import jet.report.xls.ChartLocInfo;
import jet.report.xls.ShapesInfo;
import jet.udos.JHyperLinkRslt;
import jet.util.FontSets;
import jet.util.Propertiable;

/**
 * Helpers shared by the Excel exporters: cell keys packing two ints in a long, what is exported,
 * where a container sits, image encoding, shapes, number formats and font names.
 */
public class ExcelToolkit
{
	/**
	 * Packs two values in one key: factor1 in the high half, factor2 in the low half.
	 */
	public static long createKey(int factor1, int factor2)
	{
		// Masking factor2 keeps a negative value from sign-extending over factor1: createKey(1,
		// -1) gives 0x1FFFFFFFF, which gives back factor1 1 and factor2 -1.
		return ((long)factor1 << 32) | (factor2 & 0xFFFFFFFFL);
	}

	public static int getFactor1FromKey(long key)
	{
		// The arithmetic shift keeps factor1's sign, so negative values come back intact.
		return (int)(key >> 32);
	}

	public static int getFactor2FromKey(long key)
	{
		return (int)key;
	}

	/**
	 * Only visible results are candidates, plus shapes when exportShape is set. Errored subreports
	 * are left out, as are objects of zero width or height other than type 262178. An object with
	 * no ExportToXLS setting is exported even when invisible or zero-sized; with the setting, an
	 * invisible object never is.
	 */
	public static boolean isExport(JRObjectResult obj, boolean exportShape)
	{
		if(obj == null)
			return false;
		int type = obj.getObjectType();
		// The 0x10 bit marks a shape. Shapes bypass the size test only when exportShape is set;
		// otherwise they must be visible results like everything else.
		boolean isShape = exportShape && (type & 0x10) == 16;
		boolean isExport = isShape || obj instanceof JRVisiableResult;
		boolean judge = isShape;
		if(!isExport)
			return false;
		if(!isShape)
		{
			// Subreports of types 33, 37 and 45 that ended in error are logged and dropped before
			// any size check.
			if((type == 33 || type == 37 || type == 45) && obj instanceof DSSubReport && ((DSSubReport)obj).isError())
			{
				if(JRLog.isError(2))
					JRLog.error(2, 2402206);
				return false;
			}
			JRVisiableResult v = (JRVisiableResult)obj;
			// A width or height of 0 or less fails for every type but 262178, and the failure is
			// logged with the type and the size as "width*height".
			judge = (v.getWidth() > 0 && v.getHeight() > 0) || type == 262178;
			if(!judge && JRLog.isError(2))
			{
				JRLog.error(2, 2402204, String.valueOf(type));
				JRLog.error(2, 2402205, new StringBuffer().append(v.getWidth()).append("*").append(v.getHeight()).toString());
			}
		}
		// The size and visibility results matter only once ExportToXLS is set.
		Boolean excelFlag = CCUtil.getExportToXLS(obj);
		if(excelFlag == null)
			return true;
		return !CCUtil.getBooleanPropertyByName(obj, "Invisible") && excelFlag.booleanValue() && judge;
	}

	/**
	 * A subreport that names a sheet of its own (SheetName) is written to that sheet.
	 */
	public static boolean isSplit(DSContainer container)
	{
		if(!(container instanceof DSSubReport))
			return false;
		Propertiable p = container.getPropertyByName("SheetName");
		// The sheet name must hold some character other than a space, so "  " does not split.
		return p != null && p.getObject() != null && p.getObject().toString().trim().length() != 0;
	}

	public static boolean isSplit(DSSubReport subReport)
	{
		return isSplit((DSContainer)subReport);
	}

	/**
	 * Whether a container is walked as a subreport (its sums kept apart).
	 */
	public static boolean isProcessedAsSubReport(DSContainer container)
	{
		return container instanceof DSSubReport;
	}

	/**
	 * The y of an object relative to its container: the real y on a page or for a table, y less
	 * the container's start for an object that starts in it, and for a section of a subreport
	 * (type 45, or an embedded type 33) how far it lies below the subreport's start; else 0.
	 */
	public static int getY(JRVisiableResult f, int startYPos)
	{
		// The order matters: a result placed straight on a page, or a table, keeps its own y
		// before startYPos is looked at.
		if(f.getParent() instanceof DSPage)
			return f.getY();
		if(f instanceof DSTable)
			return f.getY();
		if(f.getStartYPos() == 0)
			return f.getY() - startYPos;
		if(!(f instanceof DSSection))
			return 0;
		JRObjectResult parent = (JRObjectResult)((DSSection)f).getParent();
		// The gap is clamped at 0: a section at y 500 in a subreport starting at 200 gives 300,
		// and a section above the start gives 0.
		if(parent != null && (parent.getObjectType() == 45 || parent.getObjectType() == 33 && CCUtil.getBooleanPropertyByName(f, "Embedded")))
			return Math.max(0, f.getY() - ((DSSubReport)parent).getStartYPos());
		return 0;
	}

	/**
	 * Removes every space, so "1 234 567" gives "1234567".
	 */
	public static String trimSpace(String value)
	{
		if(value == null)
			return null;
		StringBuffer sb = new StringBuffer(value.length());
		for(int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			// Only the space character is removed; tabs and other white space stay.
			if(c != ' ')
				sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Turns a report number format into a workbook number format: the literal prefix and suffix
	 * (not signs, brackets or percent) become currency-style literals, and a pattern with no '0'
	 * gets one so a zero still shows ("#,###" gives "#,##0", "$#,###.##" gives "[$$]#,##0.##").
	 */
	public static String checkFormat(String format, String prefix, String suffix)
	{
		String res = format;
		// Prefixes holding '-' or '(' and suffixes holding '%' or ')' stay inside the pattern:
		// with prefix "(" and suffix ")", "(#,###)" gives "(#,##0)".
		boolean usePrefix = prefix.length() != 0 && prefix.indexOf('-') == -1 && prefix.indexOf('(') == -1 && res.startsWith(prefix);
		boolean useSuffix = suffix.length() != 0 && suffix.indexOf('%') == -1 && suffix.indexOf(')') == -1 && res.endsWith(suffix);
		if(usePrefix)
			res = res.substring(prefix.length());
		if(useSuffix && res.length() >= suffix.length())
			res = res.substring(0, res.length() - suffix.length());
		int dot = res.indexOf('.');
		int zero = res.indexOf('0');
		// With neither '.' nor '0', the last '#' becomes '0'. With a '.' but no '0', the character
		// just before the dot becomes '0'. A pattern that starts with '.' is left as it is.
		if(dot == -1 && zero == -1)
		{
			int last = res.lastIndexOf('#');
			if(last != -1)
				res = res.substring(0, last) + '0' + res.substring(last + 1);
		}
		else if(dot > 0 && zero == -1)
			res = res.substring(0, dot - 1) + '0' + res.substring(dot);
		if(usePrefix)
			res = "[$" + prefix + ']' + res;
		if(useSuffix)
			res = res + "[$" + suffix + ']';
		return res;
	}

	/**
	 * The English name of a report font face, kept in ExcelConstant.fontNames.
	 */
	public static String getFontName(String name)
	{
		if(name == null)
			return "Arial";
		String ret = (String)ExcelConstant.fontNames.get(name);
		// Each face is resolved once and then cached; a null face gives "Arial" without touching
		// the cache.
		if(ret == null || ret.length() == 0)
		{
			ret = FontSets.getFont(name, 0, 16).getFontName(Locale.ENGLISH);
			ExcelConstant.fontNames.put(name, ret);
		}
		return ret;
	}

	public static String getFontFacePropertyNamebyObject(JRVisiableResult obj)
	{
		// Hyperlink results name their font properties in lower camel case; all other results use
		// the capitalised names.
		return obj instanceof JHyperLinkRslt ? "fontFace" : "FontFace";
	}

	public static String getFontBoldPropertyNamebyObject(JRVisiableResult obj)
	{
		return obj instanceof JHyperLinkRslt ? "fontBold" : "Bold";
	}

	public static String getFontItalicPropertyNamebyObject(JRVisiableResult obj)
	{
		return obj instanceof JHyperLinkRslt ? "fontItalic" : "Italic";
	}

	public static String getFontSizePropertyNamebyObject(JRVisiableResult obj)
	{
		return obj instanceof JHyperLinkRslt ? "fontSize" : "FontSize";
	}

	/**
	 * The image as PNG bytes.
	 */
	public static byte[] encodeImg(Image img)
	{
		return new ImageEncoder().renderImageToPNG(img);
	}

	/**
	 * A key of the image's size and pixels, equal for images that look the same.
	 */
	public static int genImageKey(Image img)
	{
		int w = img.getWidth(null);
		int h = img.getHeight(null);
		// An image with no known size, or whose pixels can't be grabbed, is keyed by identity, so
		// it matches only itself.
		if(w <= 0 || h <= 0)
			return System.identityHashCode(img);
		int[] pixels = new int[w * h];
		PixelGrabber pg = new PixelGrabber(img, 0, 0, w, h, pixels, 0, w);
		try
		{
			if(!pg.grabPixels())
				return System.identityHashCode(img);
		}
		catch(InterruptedException e)
		{
			// The interrupt flag is set again before falling back, so the calling thread still
			// sees it.
			Thread.currentThread().interrupt();
			return System.identityHashCode(img);
		}
		// The key starts from the size and folds in each pixel with multiplier 31, wrapping on
		// overflow: a 2x1 image starts at 2*31+1 = 63, then becomes 63*31+p0, then that times 31
		// plus p1.
		int key = w * 31 + h;
		for(int i = 0; i < pixels.length; i++)
			key = key * 31 + pixels[i];
		return key;
	}

	/**
	 * The drawing of a shape (objects with the 0x10 bit; others give null): 18 arc (4, not
	 * written), 19 oval (3), 23 rectangle (2), 20 rounded rectangle (30) and lines (1), with their
	 * colours, line width in points and line pattern. Shapes other than lines take at least one
	 * cell each way.
	 */
	public static ShapesInfo getShapeProp(DSShape shape, ChartLocInfo loc)
	{
		int type = shape.getObjectType();
		if((type & 0x10) != 16)
			return null;
		int shapeType = 1;
		int lineType = 0;
		Color bkcolor = null;
		Color lineColor;
		int fillColor = -1;
		int lineColorInt = 0;
		float lineWidth;
		int lineStyle;
		// Type 22 reads only its line properties and never a background, so its fill stays -1;
		// every other shape reads Background and the Border properties.
		if(type != 22)
		{
			bkcolor = CCUtil.getColorPropertyByName(shape, "Background");
			lineColor = CCUtil.getColorPropertyByName(shape, "BorderColor");
			// The width in units is turned into inches and then into points at 72 per inch, so
			// half an inch gives 36.
			lineWidth = (float)(Unit.convertUnitToInch(CCUtil.getIntPropertyByName(shape, "BorderWidth")) * 72D);
			lineStyle = CCUtil.getIntPropertyByName(shape, "BorderStyle");
		}
		else
		{
			lineColor = CCUtil.getColorPropertyByName(shape, "LineColor");
			lineWidth = (float)(Unit.convertUnitToInch(CCUtil.getIntPropertyByName(shape, "LineWidth")) * 72D);
			lineStyle = CCUtil.getIntPropertyByName(shape, "LineStyle");
		}
		switch(type)
		{
		case 18:
			shapeType = 4;
			break;
		case 19:
			shapeType = 3;
			break;
		case 23:
			shapeType = 2;
			break;
		case 20:
			shapeType = 30;
			break;
		}
		if(bkcolor != null)
			fillColor = bkcolor.getRGB() & 0xFFFFFF;
		if(lineColor != null)
			lineColorInt = lineColor.getRGB() & 0xFFFFFF;
		// Style 0 gives -1, 2 gives 6, 3 gives 2 and 4 gives 8; any other style keeps 0.
		switch(lineStyle)
		{
		case 0:
			lineType = -1;
			break;
		case 2:
			lineType = 6;
			break;
		case 3:
			lineType = 2;
			break;
		case 4:
			lineType = 8;
			break;
		}
		if(type != 22)
		{
			// The anchor passed in is changed in place.
			if(loc.getLeft() == loc.getRight())
				loc.setRight((short)(loc.getRight() + 1));
			if(loc.getTop() == loc.getBottom())
				loc.setBottom((short)(loc.getBottom() + 1));
		}
		ShapesInfo info = new ShapesInfo(loc, shapeType, (short)lineType, lineColorInt, lineWidth, fillColor);
		// Only rounded rectangles (type 20) get a corner, read from CornerFactor in units and
		// passed on in inches.
		if(type == 20)
			info.setCorner(Unit.convertUnitToInch(CCUtil.getIntPropertyByName(shape, "CornerFactor")));
		return info;
	}
}
