/*
 * Stateless static helpers used while writing HTML output. The string helpers build a new
 * StringBuffer one character at a time and leave their input unchanged. The stream helpers copy
 * through an 8 KB buffer and close every stream they open, even when copying fails. copyResource
 * logs and returns when the resource is missing, while read and write errors still throw
 * IOException. saveImage logs and returns null on a write failure. getAppletChartHtmlCodes relies
 * on HTMLEncode for its parameter names, values and alt text.
 */
package jet.export.html;

import java.awt.Color;
import java.awt.Image;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import com.mirevo.util.JRLog;
import jet.export.util.ExportUtil;
import jet.export.util.ImageEncoder;

/**
 * Helpers of the HTML export: text and URL encoding, colors and fonts as CSS, file names, and
 * copying and saving the files an HTML result refers to.
 */
public class HtmlUtil
{
	/**
	 * Escapes the characters HTML gives a meaning to; null gives "".
	 */
	public static String HTMLEncode(String text)
	{
		if (text == null)
			return "";
		StringBuffer buf = new StringBuffer(text.length() + 16);
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			switch (c)
			{
				case '<': buf.append("&lt;"); break;
				case '>': buf.append("&gt;"); break;
				case '&': buf.append("&amp;"); break;
				case '"': buf.append("&quot;"); break;
				// The single quote is escaped too, so the result fits inside attributes quoted
				// either way; a<b's gives a&lt;b&#39;s.
				case '\'': buf.append("&#39;"); break;
				default: buf.append(c);
			}
		}
		return buf.toString();
	}

	/**
	 * Percent-encodes, as UTF-8, the characters a URL cannot hold as they are (spaces and
	 * characters outside ASCII); the URL's own delimiters stay.
	 */
	public static String encodeUrl(String url) throws UnsupportedEncodingException
	{
		StringBuffer buf = new StringBuffer(url.length() + 16);
		for (int i = 0; i < url.length(); i++)
		{
			char c = url.charAt(i);
			// Encodes control characters and space (c <= ' '), DEL and above, the double quote and
			// the angle brackets. Everything else is kept, including / ? & = and %, so existing
			// escapes pass through. For example, "a b/é" gives a%20b/%C3%A9.
			if (c <= ' ' || c >= 127 || c == '"' || c == '<' || c == '>')
			{
				// Space is handled apart because URLEncoder would turn it into '+', which stands
				// for a space only inside a query.
				if (c == ' ')
					buf.append("%20");
				else
					buf.append(URLEncoder.encode(String.valueOf(c), "UTF-8"));
			}
			else
				buf.append(c);
		}
		return buf.toString();
	}

	/**
	 * Replaces the characters a file name cannot hold with '_'.
	 */
	public static String escapeFileName(String name)
	{
		if (name == null)
			return null;
		StringBuffer buf = new StringBuffer(name.length());
		for (int i = 0; i < name.length(); i++)
		{
			char c = name.charAt(i);
			// Each backslash, slash, colon, star, question mark, double quote, angle bracket, bar
			// and space becomes '_'. For example, "Q1: Sales/West" gives Q1__Sales_West.
			buf.append("\\/:*?\"<>| ".indexOf(c) >= 0 ? '_' : c);
		}
		return buf.toString();
	}

	/**
	 * The color as six hex digits ("ff0000" for red); null for no color.
	 */
	public static String getColorString(Color color)
	{
		if (color == null)
			return null;
		// Alpha is masked off, then leading zeros are added back because toHexString drops them;
		// blue (0x0000ff) gives "ff", which is padded to "0000ff".
		String hex = Integer.toHexString(color.getRGB() & 0xffffff);
		while (hex.length() < 6)
			hex = "0" + hex;
		return hex;
	}

	/**
	 * The CSS background declaration of the color; "" for no color.
	 */
	public static String getHtmlBgColorTags(Color color)
	{
		String s = getColorString(color);
		if (s == null)
			return "";
		return "background-color:#" + s + ";";
	}

	/**
	 * The font as a CSS font family: Java's logical fonts become the generic families, and a
	 * name with spaces is quoted.
	 */
	public static String getFontName(String fontName)
	{
		// A missing or empty name falls back to the generic serif family, the same as the Serif
		// logical font.
		if (fontName == null || fontName.length() == 0)
			return "serif";
		if (fontName.equalsIgnoreCase("Serif") || fontName.equalsIgnoreCase("TimesRoman"))
			return "serif";
		if (fontName.equalsIgnoreCase("SansSerif") || fontName.equalsIgnoreCase("Dialog")
				|| fontName.equalsIgnoreCase("Helvetica"))
			return "sans-serif";
		if (fontName.equalsIgnoreCase("Monospaced") || fontName.equalsIgnoreCase("DialogInput")
				|| fontName.equalsIgnoreCase("Courier"))
			return "monospace";
		// A name with a space is quoted for CSS unless it already holds a single quote. Such a
		// name, like any name without a space, is returned as it stands.
		if (fontName.indexOf(' ') >= 0 && fontName.indexOf('\'') < 0)
			return "'" + fontName + "'";
		return fontName;
	}

	/**
	 * The name of the file without its directory.
	 */
	public static String getFilename(String path)
	{
		return new File(path).getName();
	}

	/**
	 * The name of the file without its directory and extension: "/out/report.html" gives
	 * "report".
	 */
	public static String getHtmlFileNameHeader(File file)
	{
		String name = file.getName();
		int i = name.lastIndexOf('.');
		// The test i > 0 keeps a leading dot, so ".profile" comes back whole. Only the last dot
		// counts, so "a.b.html" gives "a.b".
		return i > 0 ? name.substring(0, i) : name;
	}

	/**
	 * Copies the rest of the input to the output.
	 */
	public static void copySrc2Dex(InputStream in, OutputStream out) throws IOException
	{
		byte[] buf = new byte[8192];
		int n;
		// Ends when read returns -1 at the end of the stream. Neither stream is flushed or closed
		// here; that is left to the caller.
		while ((n = in.read(buf)) > 0)
			out.write(buf, 0, n);
	}

	/**
	 * Copies a resource of the class path (such as "resource/images/label.gif") to the file.
	 */
	public static void copyResource(String source, String dest) throws IOException
	{
		// Looked up through this class's loader, so the name is taken from the class-path root
		// without a leading slash.
		InputStream in = HtmlUtil.class.getClassLoader().getResourceAsStream(source);
		if (in == null)
		{
			if (JRLog.isError(2))
				JRLog.error(2, 2400101, source);
			// A missing resource is only logged and leaves no file at dest.
			return;
		}
		try
		{
			OutputStream out = new FileOutputStream(dest);
			try
			{
				copySrc2Dex(in, out);
			}
			finally
			{
				// The nested finally blocks close the output even if copying fails, and close the
				// input even if the output can't be opened.
				out.close();
			}
		}
		finally
		{
			in.close();
		}
	}

	/**
	 * Saves the image beside the HTML file under the given name and the extension of its type
	 * (PictureFileFormatDetector's codes: 4 GIF, 3 and 1 PNG, others JPEG), and gives the path
	 * of the file written; null when it cannot be written.
	 */
	public static String saveImage(String fileName, Image img, int type)
	{
		ExportUtil.waitImage(img);
		ImageEncoder encoder = new ImageEncoder();
		byte[] data;
		String ext;
		// With type 4 and fileName "out/img1", this writes out/img1.gif and returns that path. Any
		// type other than 4, 3 or 1 is written as JPEG.
		if (type == 4)
		{
			data = encoder.renderImageToGif(img);
			ext = ".gif";
		}
		else if (type == 3 || type == 1)
		{
			data = encoder.renderImageToPNG(img);
			ext = ".png";
		}
		else
		{
			data = encoder.renderImageToJpeg(img);
			ext = ".jpg";
		}
		String path = fileName + ext;
		try
		{
			DataOutputStream out = new DataOutputStream(new FileOutputStream(path));
			try
			{
				out.write(data);
			}
			finally
			{
				out.close();
			}
		}
		catch (IOException e)
		{
			if (JRLog.isError(2))
				JRLog.error(2, 2405502, path, e);
			// The path is logged and null returned, so callers must test the result before
			// referring to the file.
			return null;
		}
		return path;
	}

	/**
	 * The HTML that shows a chart applet of the given size, with the chart's properties as the
	 * applet parameters, linked to href when there is one.
	 */
	public static String getAppletChartHtmlCodes(Map properties, int x, int y, int width, int height,
			String href, String alt)
	{
		StringBuffer buf = new StringBuffer(256);
		// The link, when present, wraps the whole applet, so the closing </a> below repeats this
		// same test.
		if (href != null)
			buf.append("<a href=\"").append(href).append("\">");
		buf.append("<applet archive=\"chart.jar\"");
		// The code property becomes the applet's code attribute, and the parameter loop below
		// skips it.
		if (properties != null && properties.get("code") != null)
			buf.append(" code=\"").append(properties.get("code")).append("\"");
		// The applet is placed absolutely at x and y in pixels, with the width and height as
		// attributes.
		buf.append(" style=\"position:absolute;left:").append(x).append("px;top:").append(y).append("px;\"");
		buf.append(" width=\"").append(width).append("\" height=\"").append(height).append("\"");
		if (alt != null && alt.length() > 0)
			buf.append(" alt=\"").append(HTMLEncode(alt)).append("\"");
		buf.append(">");
		if (properties != null)
		{
			for (Iterator it = properties.entrySet().iterator(); it.hasNext();)
			{
				Map.Entry e = (Map.Entry) it.next();
				if ("code".equals(e.getKey()))
					continue;
				// Keys and values go through String.valueOf before HTMLEncode, so a null value
				// becomes the text null. Parameters appear in the map's iteration order.
				buf.append("<param name=\"").append(HTMLEncode(String.valueOf(e.getKey())))
						.append("\" value=\"").append(HTMLEncode(String.valueOf(e.getValue()))).append("\"/>");
			}
		}
		buf.append("</applet>");
		if (href != null)
			buf.append("</a>");
		return buf.toString();
	}
}
