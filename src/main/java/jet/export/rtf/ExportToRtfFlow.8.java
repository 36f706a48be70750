package jet.export.rtf;

import com.mirevo.util.JRLog;

import guitools.toolkit.PDFUnit;
import guitools.toolkit.Unit;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.font.FontRenderContext;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.Hashtable;
import java.util.Locale;
import jet.datastream.DSPage;
import jet.datastream.DSSection;
import jet.datastream.DSSubReport;
import jet.datastream.DSTable;
import jet.datastream.JRObjectResult;
import jet.datastream.JRVisiableResult;
import jet.export.util.CCUtil;
import jet.export.util.ImageEngine;
import jet.util.Containable;
import jet.util.FontSets;

public class ExportToRtfFlow extends RTFExporter {

    private static final Toolkit toolkit = Toolkit.getDefaultToolkit();

    private String tempFilePath;
    private StringBuffer contentBuffer;
    private PrintWriter writer;
    private String charsetName = null;

    private int shapeIdCounter;
    private int shapeZCounter;
    private int shapeHeaderId;
    private int fillRectCount;
    private int alignmentCount = 0;
    private int groupCount;
    private int boundsCount;
    private int byteCount;
    private int cellCount;
    private int absolutePositioning;

    private int topOffset;
    private int bottomOffset;
    private BufferedOutputStream output;

    private Hashtable fontIndexes;
    private int fontCount;
    private Hashtable colorIndexes;
    private int colorCount;
    private StringBuffer fontTable;
    private StringBuffer colorTable;

    private ImageEngine imageEngine;

    public static final String[] NEWBORDERWIDTH = { "border-top-width", "border-left-width", "border-bottom-width", "border-right-width" };
    public static final String[] NEWBORDERCOLOR = { "border-top-color", "border-left-color", "border-bottom-color", "border-right-color" };
    private static final String[] BORDER_LINE_PROPERTIES = { "TopLine", "LeftLine", "BottomLine", "RightLine" };

    void writeBorders (final JRVisiableResult result) {
        final Point headerInfo = getAbsoluteLocation (result);
        // Converted at 1440 per inch, the twip scale RTF shape coordinates use.
        final int x = Unit.convertUnitToPixel (headerInfo.x, 1440);
        final int y = Unit.convertUnitToPixel (headerInfo.y, 1440);
        final int width = Unit.convertUnitToPixel (result.getWidth(), 1440);
        final int height = Unit.convertUnitToPixel (result.getHeight(), 1440);
        final int[] borderStyles = new int[4];
        final int[] borderWidth = new int[4];
        final Color[] borderColor = new Color[4];
        try {
            // All four sides read the shared BorderWidth and BorderColor; only the line style is
            // per side. Index order is top, left, bottom, right, matching BORDER_LINE_PROPERTIES.
            for (int i = 4; --i >= 0;){
                borderStyles[i] = CCUtil.getIntPropertyByName(result, BORDER_LINE_PROPERTIES[i]);
                borderWidth[i] = CCUtil.getIntPropertyByName(result, "BorderWidth");
                borderColor[i] = CCUtil.getColorPropertyByName(result, "BorderColor");
            }
        }catch(NullPointerException npMain){
            // fall back to the per-side border properties
            for (int i = 4; --i >= 0;){
                // Here styles outside 0..5 are reset to 0, so that side is not drawn.
                borderStyles[i] = normalizeBorderStyle(CCUtil.getIntPropertyByName(result, BORDER_LINE_PROPERTIES[i]));
                borderWidth[i] = CCUtil.getIntPropertyByName(result, NEWBORDERWIDTH[i]);
                borderColor[i] = CCUtil.getColorPropertyByName(result, NEWBORDERCOLOR[i]);
            }
        }
        final StringBuffer buffer = new StringBuffer (256);
        if ((borderStyles[0] != 0) && (borderWidth[0] != 0)) {
          // Each line is moved inward by half its width so the stroke stays within the element's
          // bounds.
          final int lineWidth = Unit.convertUnitToPixel (borderWidth[0], 1440) / 2;
          buffer.append (buildLineShape (x, y + lineWidth, x + width, y + lineWidth, borderColor[0], borderWidth[0], borderStyles[0]));
        }
        if ((borderStyles[1] != 0) && (borderWidth[1] != 0)) {
          final int lineWidth = Unit.convertUnitToPixel (borderWidth[1], 1440) / 2;
          buffer.append (buildLineShape (x + lineWidth, y, x + lineWidth, y + height, borderColor[1], borderWidth[1], borderStyles[1]));
        }
        // A DSSection with ShowBottomLine replaces its bottom border with a fixed black line. That
        // line is written to the writer at once, ahead of the other sides still held in the
        // buffer.
        if ((result instanceof DSSection) && (CCUtil.getBooleanPropertyByName (result, "ShowBottomLine"))) {
          writeBottomLine (result);
        }
        else if ((borderStyles[2] != 0) && (borderWidth[2] != 0)) {
          final int lineWidth = Unit.convertUnitToPixel (borderWidth[2], 1440) / 2;
          buffer.append (buildLineShape (x, y + height - lineWidth, x + width, y + height - lineWidth, borderColor[2], borderWidth[2], borderStyles[2]));
        }
        if ((borderStyles[3] != 0) && (borderWidth[3] != 0)) {
          final int lineWidth = Unit.convertUnitToPixel (borderWidth[3], 1440) / 2;
          buffer.append (buildLineShape (x + width - lineWidth, y, x + width - lineWidth, y + height, borderColor[3], borderWidth[3], borderStyles[3]));
        }
        buffer.append ("\n");
        writer.write (buffer.toString());
    }

    String buildShapeFromInfo (final ShapeInfo shape) {
      return buildShape (shape.x, shape.y, shape.width, shape.height, shape.lineColor, shape.fillColor, shape.fillStyle, shape.lineWidth, shape.lineStyle);
    }

    /**
     * Styles 0 to 5 pass through unchanged; anything else becomes 0.
     */
    int normalizeBorderStyle(final int i) {
        switch (i) {
            case 0: return 0;
            case 1: return 1;
            case 2: return 2;
            case 3: return 3;
            case 4: return 4;
            case 5: return 5;
        }
        return 0;
    }

    int scaledBorderWidth (final int borderWidth) {
      // Converted at 72 per inch, then doubled.
      return Unit.convertUnitToPixel (borderWidth, 72) * 2;
    }

    String buildShape(final int x, final int y, final int width, final int height, final Color lineColor, final Color fillColor, final int fillStyle, final int lineWidth, final int lineStyle) {
        // Style 0 is emitted through buildLineShape, with fillStyle passed on as its line style.
        if (lineStyle == 0) {
            return buildLineShape(x, y, width, height,lineColor, lineWidth, fillStyle);
        }
        final StringBuffer buffer = new StringBuffer(128);
        buffer.append("{\\lang1024\\langfe1024\\noproof").append("{\\shp{\\*\\shpinst");
        buffer.append("\\shpfhdr").append(shapeHeaderId);
        // Mode 1 positions vertically against the page and shifts down by topOffset. Any other
        // value positions against the margin and shifts up by bottomOffset. The posrelv value
        // below must agree with this choice.
        if (absolutePositioning == 1) {
            buffer.append("\\shpleft").append(x).append("\\shptop").append(y + topOffset)
            .append("\\shpbottom").append(y + height + topOffset)
            .append("\\shpright").append(x + width);
            buffer.append("\\shpbxmargin\\shpbypage");
        }else {
            buffer.append("\\shpleft").append(x).append("\\shptop").append(y - bottomOffset)
            .append("\\shpright").append(x + width)
            .append("\\shpbottom").append((y + height) - bottomOffset);
            buffer.append("\\shpbxmargin\\shpbymargin");
        }
        // Each shape takes the next z-order and shape id, so both counters advance once per
        // emitted shape. lineStyle indexes shapeTypeCodes and must lie in 0..7.
        buffer.append("\\shpwr3\\shpwrk2\\shpfblwtxt0").append("\\shpz")
        .append(shapeZCounter++).append("\\shplid").append(shapeIdCounter++)
        .append("{\\sp{\\sn shapeType}").append("{\\sv ").append(shapeTypeCodes[lineStyle]).append("}}")
        .append("{\\sp{\\sn fillColor}").append("{\\sv ").append(colorValue(fillColor)).append("}}")
        .append("{\\sp{\\sn fFilled}").append("{\\sv ").append(fillColor == null ? 0 : 1).append("}}");
        if (absolutePositioning == 1)
            buffer.append("{\\sp{\\sn posrelh}{\\sv 0}}{\\sp{\\sn posrelv}{\\sv 1}}");
        else
            buffer.append("{\\sp{\\sn posrelh}{\\sv 0}}{\\sp{\\sn posrelv}{\\sv 0}}");
        // line width in EMU (360000 per centimetre)
        appendLineStyle(buffer, fillStyle, (int)(Unit.convertUnitToCentimeter (lineWidth) * 360000D), lineColor);
        buffer.append("}}}");
        return buffer.toString();
    }

    void writeCellShape(final int x, final int y, final int width, final int height, final Color fillColor) {
      final StringBuffer buffer = new StringBuffer (128);
      buffer.append("{\\lang1024\\langfe1024\\noproof").append("{\\shp{\\*\\shpinst");
      buffer.append("\\shpfhdr").append (shapeHeaderId);
      if (absolutePositioning == 1) {
        // Right and bottom are inclusive edges here: x 0 with width 100 gives shpright 99.
        buffer.append ("\\shpleft").append(x).append("\\shptop").append((y + topOffset))
        .append("\\shpbottom").append((y + height - 1 + topOffset))
        .append("\\shpright").append((x + width - 1));
        buffer.append("\\shpbxmargin\\shpbypage");
      }else {
        buffer.append("\\shpleft").append(x).append("\\shptop").append(y - bottomOffset)
        .append("\\shpbottom").append((y + height - 1) - bottomOffset)
        .append("\\shpright").append((x + width - 1));
        buffer.append("\\shpbxmargin\\shpbymargin");
      }
      buffer.append("\\shpwr3\\shpwrk2\\shpfblwtxt0")
      .append("\\shpz").append(shapeZCounter++)
      .append("\\shplid").append(shapeIdCounter++)
      .append("{\\sp{\\sn shapeType}").append("{\\sv ").append(shapeTypeCodes[1]).append("}}")
      .append("{\\sp{\\sn fillColor}").append("{\\sv ").append(colorValue(fillColor)).append("}}")
      .append("{\\sp{\\sn fLine}").append("{\\sv 0").append("}}")
      .append("{\\sp{\\sn fBehindDocument}").append("{\\sv 0").append("}}");
      if (absolutePositioning == 1)
        buffer.append("{\\sp{\\sn posrelh}{\\sv 0}}{\\sp{\\sn posrelv}{\\sv 1}}");
      else
        buffer.append("{\\sp{\\sn posrelh}{\\sv 0}}{\\sp{\\sn posrelv}{\\sv 0}}");
      buffer.append("}}}").append('\n');
      writer.write (buffer.toString());
    }

    /**
     * Index 0 is used for line shapes and 1 for cell fills; buildShape picks its entry by
     * lineStyle.
     */
    private static final int[] shapeTypeCodes =
    {
        20, 1, 2, 3, 19, 202, 75, 24
    };

    void writeBottomLine (final JRVisiableResult result) {
        final Point headerInfo = getAbsoluteLocation (result);
        final int x = Unit.convertUnitToPixel (headerInfo.x, 1440);
        final int y = Unit.convertUnitToPixel (headerInfo.y, 1440);
        final int width = Unit.convertUnitToPixel (result.getWidth(), 1440);
        final int height = Unit.convertUnitToPixel (result.getHeight(), 1440);
        writer.write (buildLineShape (x, y + height, x + width, y + height, Color.black, 98, 1));
    }

    String buildLineShape (final int x1, final int y1, final int x2, final int y2, final Color lineColor, final int lineWidth, final int lineStyle) {
        final StringBuffer buffer = new StringBuffer(128);
        buffer.append("{\\lang1024\\langfe1024\\noproof").append("{\\shp{\\*\\shpinst");
        buffer.append("\\shpfhdr").append(shapeHeaderId);
        if (absolutePositioning == 1) {
            buffer.append("\\shpleft").append(x1).append("\\shptop").append(y1 + topOffset)
            .append("\\shpright").append(x2)
            .append("\\shpbottom").append(y2 + topOffset);
            buffer.append("\\shpbxmargin\\shpbypage");
        }else {
            buffer.append("\\shpleft").append(x1).append("\\shptop").append(y1 - bottomOffset)
            .append("\\shpright").append(x2)
            .append("\\shpbottom").append(y2 - bottomOffset);
            buffer.append("\\shpbxmargin\\shpbymargin");
        }
        buffer.append("\\shpwr3\\shpwrk2\\shpfblwtxt0").append("\\shpz")
        .append(shapeZCounter++).append("\\shplid").append(shapeIdCounter++)
        .append("{\\sp{\\sn shapeType}").append("{\\sv ").append(shapeTypeCodes[0]).append("}}");
        if (absolutePositioning == 1)
            buffer.append("{\\sp{\\sn posrelh}{\\sv 0}}{\\sp{\\sn posrelv}{\\sv 1}}");
        else
            buffer.append("{\\sp{\\sn posrelh}{\\sv 0}}{\\sp{\\sn posrelv}{\\sv 0}}");
        // Width is given in EMU at 360000 per centimetre, so 0.1 cm becomes 36000.
        appendLineStyle(buffer, lineStyle, (int)(Unit.convertUnitToCentimeter (lineWidth) * 360000D), lineColor);
        buffer.append("}}}");
        return buffer.toString();
    }

    void appendLineStyle (final StringBuffer buffer, final int fillStyle, final int lineWidth, final Color lineColor) {
        // The outline is switched off when colour, style or width is missing, but any dash setting
        // below is still written.
        if ((lineColor == null) || (fillStyle == 0) || (lineWidth == 0))
            buffer.append("{\\sp{\\sn fLine}{\\sv ").append("0").append("}}");
        else
            buffer.append("{\\sp{\\sn lineColor}{\\sv ").append(colorValue(lineColor)).append("}}")
            .append("{\\sp{\\sn fLine}{\\sv ").append(1).append("}}");
        switch(fillStyle) {
            case 2:
                buffer.append("{\\sp{\\sn lineDashing}{\\sv 6}}");
                break;
            case 3:
                buffer.append("{\\sp{\\sn lineDashing}{\\sv 2}}");
                break;
            case 4:
                buffer.append("{\\sp{\\sn lineDashing}{\\sv 9}}");
                break;
            case 5:
                buffer.append("{\\sp{\\sn lineStyle}{\\sv 1}}");
                break;
        }
        if (fillStyle != 5)
            buffer.append("{\\sp{\\sn lineWidth}{\\sv ").append(lineWidth).append("}}");
        else
            buffer.append("{\\sp{\\sn lineWidth}{\\sv ").append(lineWidth << 1).append("}}");
    }

    int trueTypeStyle (final String fontName) {
      if (FontSets.isTrueType (fontName)) {
        return FontSets.getTrueTypeFontStyle (fontName);
      }
      // -1 marks a font that FontSets does not report as TrueType.
      return -1;
    }

    String registerFont (final String fontName) {
        final String fontNameValue = (String)fontNames.get (fontName);
        String localFontName;
        if ((fontNameValue == null) || (fontNameValue.length() == 0)) {
            // Without a mapping in fontNames, the name is resolved through FontSets at plain
            // style, size 16, in the default locale.
            localFontName = FontSets.getFont (fontName, 0, 16).getFontName (Locale.getDefault());
        } else {
            localFontName = fontNameValue;
        }
        if (fontIndexes.get (localFontName) == null) {
            // Fonts are keyed by the resolved name, so two requested names that resolve alike
            // share one \f index. Indexes are numbered from fontCount in order of first use.
            fontIndexes.put (localFontName, new Integer (fontCount));
            fontTable.append("{\\f").append(fontCount++).append("\\froman").append("\\charset0").append("\\fprq1 ").append(localFontName).append(";}");
        }
        return localFontName;
    }

    int colorIndex (final Color color) {
      if (color == null) {
        return -1;
      }
      // A new colour is appended to the table and gets the next index, and a repeat returns its
      // first index. Black, then white, then black gives 0, 1, 0.
      if (colorIndexes.get (color) == null) {
        colorIndexes.put (color, new Integer(colorCount));
        colorTable.append("\\red")
        .append(color.getRed())
        .append("\\green")
        .append(color.getGreen())
        .append("\\blue")
        .append(color.getBlue())
        .append(";");
        colorCount++;
        return colorCount - 1;
      } else {
        return ((Integer)colorIndexes.get (color)).intValue();
      }
    }

    // shape colours are packed as 0xBBGGRR
    String colorValue (final Color color) {
        Color fillColor = color;
        // A null colour is written as white.
        if (fillColor == null)
            fillColor = Color.white;
        // Red 255,0,0 gives "255", and blue 0,0,255 gives "16711680".
        return Integer.toString((fillColor.getBlue() << 16) + (fillColor.getGreen() << 8) + fillColor.getRed());
    }

    static FontMetrics fontMetrics (final Font font) {
        return toolkit.getFontMetrics (font);
    }

    private static final char[] HEX_DIGITS =
    {
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
        'a', 'b', 'c', 'd', 'e', 'f'
    };
    private static final Hashtable fontNames = new Hashtable();

    void waitForImage (final Image image) {
      // MediaTracker needs a component to track against, and a bare Container serves. A null image
      // returns at once.
      final MediaTracker mediaTracker = new MediaTracker (new Container());
      if (image != null) {
        mediaTracker.addImage (image, 0);
        try {
          mediaTracker.waitForID(0);
        }
        catch (final InterruptedException ex) {
          // An interrupt ends the wait early; the failure is only logged.
          if (JRLog.isError(2)) {
            JRLog.error(2, 2403006, ex);
          }
        }
      }
    }

    int layerForResult (final JRVisiableResult jrVisiableResult) {
      // A DSSection of object type 2562 flagged ToBottom is layer 1 before any other rule is
      // looked at.
      if (((jrVisiableResult instanceof DSSection)) && (jrVisiableResult.getObjectType() == 2562) && (CCUtil.getBooleanPropertyByName(jrVisiableResult, "ToBottom"))) {
        return 1;
      }
      final int position = CCUtil.getIntPropertyByName(jrVisiableResult, "position");
      final int floatStyle = CCUtil.getIntPropertyByName(jrVisiableResult, "float");
      final int display = CCUtil.getIntPropertyByName(jrVisiableResult, "display");
      final boolean float_ = position == 2;
      final boolean fixed = floatStyle != 2;
      final boolean centerAlignedText = display == 1;
      final boolean justify = display == 0;
      // Checks run in priority order. Because fixed is true whenever float is anything but 2, the
      // display tests only decide the layer when float equals 2. In that case display 1 gives 3,
      // display 0 gives 4 and any other value gives 1.
      return alignmentCount > 0 ? 3 : fillRectCount > 0 ? 1 : float_ ? 1 : fixed ? 2 : centerAlignedText ? 3 : justify ? 4 : 1;
    }

    private void appendUnderline(final StringBuffer buffer, final int underlineStyle) {
        switch (underlineStyle) {
            // Styles 0 and 2 both map to a single underline. Style 1 and values outside 0..17
            // append nothing.
            case 0:
                buffer.append("\\ul");
                break;
            case 2:
                buffer.append("\\ul");
                break;
            case 3:
                buffer.append("\\uldb");
                break;
            case 4:
                buffer.append("\\ulth");
                break;
            case 5:
                buffer.append("\\uld");
                break;
            case 6:
                buffer.append("\\ulthd");
                break;
            case 7:
                buffer.append("\\uldash");
                break;
            case 8:
                buffer.append("\\ulthdash");
                break;
            case 9:
                buffer.append("\\ulldash");
                break;
            case 10:
                buffer.append("\\ulthldash");
                break;
            case 11:
                buffer.append("\\uldashd");
                break;
            case 12:
                buffer.append("\\ulthdashd");
                break;
            case 13:
                buffer.append("\\uldashdd");
                break;
            case 14:
                buffer.append("\\ulthdashdd");
                break;
            case 15:
                buffer.append("\\ulwave");
                break;
            case 16:
                buffer.append("\\ulhwave");
                break;
            case 17:
                buffer.append("\\ululdbwave");
                break;
        }
    }

    String toHex(final byte[] bytes) {
        final StringBuffer buffer = new StringBuffer();
        if (bytes != null) {
            for (int i = 0; i < bytes.length; i++) {
                // The mask drops sign extension, so byte -1 gives "ff". Digits are lowercase, high
                // nibble first, and a null array appends nothing.
                final int c0 = bytes[i] >> 4 & 0xF;
                final int c1 = bytes[i] & 0xF;
                buffer.append(HEX_DIGITS[c0]).append(HEX_DIGITS[c1]);
            }
        }
        return buffer.toString();
    }

    String replace(final String source, final String find, final String replace) {
        int offset = 0;
        int c = source.indexOf(find, offset);
        final StringBuffer buffer = new StringBuffer();
        for (; c >= 0; c = source.indexOf(find, offset)) {
            // Scanning resumes after each match, so matches do not overlap: replacing "aa" in
            // "aaa" with "b" gives "ba".
            buffer.append(source.substring(offset, c));
            buffer.append(replace);
            offset = c + find.length();
        }
        buffer.append(source.substring(offset));
        return buffer.toString();
    }

    String truncateToWidth(String text, final Font font, final int horizontalAlignment, double maxWidth) {
        int width = measureWidth(font, text);
        boolean removeLeading = false;
        // Alignments below 10 are folded modulo 3, and 10 and above become 3, so 4 behaves as 1
        // and 12 as 3. Negative values leave a negative remainder, which ends trimming at the else
        // branch.
        final int horizontalAlignment2 = horizontalAlignment < 10 ? horizontalAlignment % 3 : 3;
        int half = text.length() / 2;
        String halfText = text.substring(0, half);
        // A negative limit is clamped to 0, which trims the text down to nothing.
        if (maxWidth < 0) {
            maxWidth = 0;
        }
        // halve the text while even the first half is too wide
        for (int halfWidth = measureWidth(font, halfText); halfWidth > maxWidth; halfWidth = measureWidth(font, halfText)) {
            // halfText is always the first half of text. A one-character text gives an empty half
            // of width 0, so this phase stops.
            half /= 2;
            width = halfWidth;
            text = halfText;
            halfText = halfText.substring(0, half);
        }
        // then drop single characters from the end, the start or alternately, by alignment
        while (text.length() > 0 && width > maxWidth) {
            // 0 and 3 trim from the end, 2 from the start, and 1 alternates end, start, end
            // through removeLeading.
            if (horizontalAlignment2 == 0 || horizontalAlignment2 == 3 || (horizontalAlignment2 == 1 && !removeLeading)) {
                // Width is reduced by each removed character's own width rather than remeasured.
                // The result can therefore differ slightly from measuring the trimmed string as a
                // whole.
                width -= measureWidth(font, String.valueOf(text.charAt(text.length() - 1)));
                text = text.substring(0, text.length() - 1);
            }
            else if (horizontalAlignment2 == 2 || horizontalAlignment2 == 1 && removeLeading) {
                width -= measureWidth(font, String.valueOf(text.charAt(0)));
                text = text.substring(1);
            }
            else {
                break;
            }
            removeLeading = !removeLeading;
        }
        return text;
    }

    int measureWidth(final Font font, final String tempString) {
        Font tempFont = font;
        final int fontSizeInUnit = Unit.convertPixelToUnit(tempFont.getSize());
        // The size is round-tripped through PDFUnit. When that yields a smaller size, the text is
        // measured with that smaller font instead.
        final int fontSizeInUnit2 = PDFUnit.convertPixelToUnit(PDFUnit.convertUnitToPixel(fontSizeInUnit));
        if (fontSizeInUnit2 < fontSizeInUnit) {
            final int fontSizeInPixel = PDFUnit.convertUnitToPixel(fontSizeInUnit2);
            tempFont = FontSets.getFont(tempFont.getFontName(), tempFont.getStyle(), fontSizeInPixel);
        }
        // Measures with antialiasing off and fractional metrics on, then rounds to the nearest
        // whole unit.
        final FontRenderContext frc = new FontRenderContext(tempFont.getTransform(), false, true);
        final double width = tempFont.getStringBounds(tempString, frc).getWidth();
        return (int)Math.round(width);
    }

    void copyFile(final String source, final String des) throws IOException {
        final File srcFile = new File(source);
        RandomAccessFile srcFileStream = null;
        RandomAccessFile desFileStream = null;
        try {
            srcFileStream = new RandomAccessFile(srcFile, "r");
            final File desFile = new File(des);
            // RandomAccessFile in "rw" mode does not truncate, so an older, longer destination
            // would keep its trailing bytes after the new content. Deleting it first prevents
            // that.
            if (desFile.exists()) {
                desFile.delete();
            }
            desFileStream = new RandomAccessFile(des, "rw");
            // The buffered header text goes first, encoded with charsetName. The source file is
            // then appended after it in 4096-byte blocks.
            desFileStream.write(contentBuffer.toString().getBytes(charsetName));
            final byte[] bytes = new byte[4096];
            int readLen = -1;
            while ((readLen = srcFileStream.read(bytes)) != -1) {
                desFileStream.write(bytes, 0, readLen);
            }
        }
        catch (final IOException e) {
            throw e;
        }
        finally {
            if (srcFileStream != null) {
                srcFileStream.close();
            }
            if (desFileStream != null) {
                desFileStream.close();
            }
        }
    }

    void writeTempFile() throws IOException {
        final File tempFile = new File(tempFilePath);
        final RandomAccessFile tempFileStream = new RandomAccessFile(tempFile, "r");
        // The layout matches copyFile: header text first, then the temp file's bytes. The temp
        // file is removed only after all of it has been copied.
        output.write(contentBuffer.toString().getBytes(charsetName));
        final byte[] bytes = new byte[4096];
        int readLen = -1;
        while ((readLen = tempFileStream.read(bytes)) != -1) {
            output.write(bytes, 0, readLen);
        }
        tempFileStream.close();
        tempFile.delete();
    }

    int getY (final JRVisiableResult result, int y) {
      if (result.getParent() instanceof DSPage){
        y = result.getY();
      }
      else if(result instanceof DSTable) {
        y = result.getY();
      }
      else if (result.getStartYPos() == 0){
        // The element's Y is made relative to the parent's start position: Y 500 under a parent
        // starting at 200 gives 300.
        y = result.getY() - y;
      }
      else if ((result instanceof DSSection)){
        y = 0;
        if (result.getStartYPos() != 0) {
          int startPos = 0;
          if ((result instanceof DSSection)) {
            final JRObjectResult objResult = (JRObjectResult)((DSSection)result).getParent();
            if ((objResult.getObjectType() == 45) || ((objResult.getObjectType() == 33) && (CCUtil.getBooleanPropertyByName(result, "Embedded")))) {
              // This applies only to parents of type 45, or type 33 marked Embedded, and such a
              // parent must be a DSSubReport for this cast. The offset is the section's Y relative
              // to the subreport's start, never below 0.
              startPos = Math.max(0, ((DSSection)result).getY() - ((DSSubReport)objResult).getStartYPos());
            }
          }
          y = startPos > 0 ? startPos : 0;
        }
      }
      else {
        y = 0;
      }
      return y;
    }

    Point getAbsoluteLocation(JRVisiableResult result) {
      Containable tmp = result.getParent();
      int x = result.getX();
      int y = 0;
      // The parent's start position is passed so getY can offset a continued section. It is 0 when
      // the parent is not a JRVisiableResult.
      int startPos = tmp instanceof JRVisiableResult ? ((JRVisiableResult)tmp).getStartYPos() : 0;
      y = getY(result, startPos);
      // accumulate offsets of all ancestors up to the page
      while (!(tmp instanceof DSPage)) {
        // Every ancestor below the page must be a JRVisiableResult, and the chain has to end at a
        // DSPage. Otherwise this loop fails on a cast or a null parent.
        result = (JRVisiableResult)tmp;
        tmp = ((JRObjectResult)tmp).getParent();
        x += result.getX();
        startPos = tmp instanceof JRVisiableResult ? ((JRVisiableResult)tmp).getStartYPos() : 0;
        y += getY(result, startPos);
      }
      return new Point(x, y);
    }
}
