package jet.export.rtf;

import com.mirevo.util.JRLog;
import guitools.toolkit.Unit;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Vector;
import jet.datastream.DSBarcode;
import jet.datastream.DSField;
import jet.datastream.DSParagraph;
import jet.datastream.DSParagraphText;
import jet.datastream.DSTextBox;
import jet.datastream.JRObjectResult;
import jet.datastream.JRVisiableResult;
import jet.datastream.render.Render;
import jet.datastream.render.RenderDropDownList;
import jet.datastream.render.RenderHidden;
import jet.datastream.render.RenderList;
import jet.datastream.render.RenderText;
import jet.export.util.CCUtil;
import jet.export.util.ImageEngine;
import jet.util.FontSets;

public class ExportToRtfFlow extends RTFExporter {

    /**
     * Per-side fallback names, in the same top, left, bottom, right order as BORDER_LINE_NAMES.
     */
    public static final String[] NEWBORDERWIDTH = {"border-top-width",
                                                    "border-left-width",
                                                    "border-bottom-width",
                                                    "border-right-width"};
    public static final String[] NEWBORDERCOLOR =  {"border-top-color",
                                                    "border-left-color",
                                                    "border-bottom-color",
                                                    "border-right-color"};

    /**
     * Top, left, bottom, right. The border loops and the shrink steps rely on this index order.
     */
    private static final String[] BORDER_LINE_NAMES = {
            "TopLine", "LeftLine", "BottomLine", "RightLine"
    };
    private static final String[] ALIGN_CODES = {
            "\\ql", "\\qc", "\\qr", "\\qj"
    };
    private static final char[] HEX_DIGITS = {
            '0', '1', '2', '3',
            '4', '5', '6', '7',
            '8', '9', 'a', 'b',
            'c', 'd', 'e', 'f'
    };

    /**
     * The order matches style array indices 0 to 3: bold, italic, strikeout, underline.
     */
    private static final String[] STYLE_CODES = {
            "\\b", "\\i", "\\strike", "\\ul"
    };
    private static final int ONE_PIXEL_UNIT = Unit.convertPixelToUnit(1, 1440);
    private static final Hashtable objectTable = new Hashtable();

    private String rowSpanText;
    private String widthText;
    private String addText;
    private String addImageText;
    private boolean appendEnabled;
    private boolean charAtEnabled;
    private PrintWriter writer;
    private StringBuffer buffer;
    private Hashtable pixelCache;
    /**
     * Bottom limit for paragraph text, in the same units as getPosition. A value of 0 or less
     * turns clipping off.
     */
    private int clipY;
    private int alignment;
    private int cellState;
    private ImageEngine imageEngine;

    /**
     * Writes a field inside a paragraph or a mode-3 text box. Style array: 0 bold, 1 italic, 2
     * strikeout and 3 underline, each 1 when on; 4 is the RTF font size, 5 the strikeout style and
     * 6 the underline style. Color 0 is the strikeout line and color 1 the underline.
     */
    private void addTextField(DSField field) throws IOException {
        int[] avar = new int[7];
        int[] aint1 = new int[4];
        Color[] acolor = new Color[2];
        Point point = this.getPosition(field);

        aint1[0] = Unit.convertUnitToPixel(point.x, 1440);
        aint1[1] = Unit.convertUnitToPixel(point.y, 1440);
        aint1[2] = Unit.convertUnitToPixel(field.getWidth(), 1440);
        aint1[3] = Unit.convertUnitToPixel(field.getHeight(), 1440);

        String s = "";
        Color color1 = CCUtil.getColorPropertyByName(field, "Background");
        Color color2 = CCUtil.getColorPropertyByName(field, "Foreground");
        boolean flag = CCUtil.getBooleanPropertyByName(field, "StrikeOut");
        boolean flag2 = CCUtil.getBooleanPropertyByName(field, "Underline");
        String s1 = CCUtil.getStringPropertyByName(field, "FontFace");
        int k = CCUtil.getIntPropertyByName(field, "FontSize");
        boolean flag4 = CCUtil.getBooleanPropertyByName(field, "Bold");
        boolean flag5 = CCUtil.getBooleanPropertyByName(field, "Italic");
        int k1 = getFaceStyle(s1);
        String s2 = getFaceName(s1);

        if (flag) {
            avar[2] = 1;
            avar[5] = CCUtil.getIntPropertyByName(field, "StrikeoutStyle");
            acolor[0] = CCUtil.getColorPropertyByName(field, "StrikeoutlineColor");
        }

        if (flag2) {
            avar[3] = 1;
            avar[6] = CCUtil.getIntPropertyByName(field, "UnderlineStyle");
            acolor[1] = CCUtil.getColorPropertyByName(field, "UnderlineColor");
        }

        // the face's own style bits, when known, take precedence over the Bold/Italic properties
        if (k1 != -1) {
            if ((k1 & 1) == 1) {
                avar[0] = 1;
            }

            if ((k1 & 2) == 2) {
                avar[1] = 1;
            }
        } else {
            if (flag4) {
                avar[0] = 1;
            }

            if (flag5) {
                avar[1] = 1;
            }
        }

        avar[4] = toRtfFontSize(k);
        Render render = field.getRender();

        switch (getLayoutMode(field)) {

            case 1:
                this.addRender(render, field);
                break;
            default:

                if (render instanceof RenderText) {
                    Vector vector = ((RenderText) render).getVLines();

                    if (vector != null && vector.size() != 0) {

                        for (int l = 0; l < vector.size(); ++l) {
                            s = (String) vector.get(l);
                        }
                    }

                    this.writeInlineText(s, avar, 1, s2, acolor, color2, color1);
                } else if ((render instanceof RenderList) || (render instanceof RenderDropDownList)) {
                    this.addRenderList(render, field);
                } else {
                    this.addObject(field);
                }
        }
    }

    /**
     * Writes one run of paragraph text with the same style array layout as addTextField. Inline
     * output receives the SupersubScript value where addTextField passes 1.
     */
    private void addParagraphText(DSParagraphText dsparagraphtext) {
        int[] avar = new int[7];
        int[] aint1 = new int[4];
        Color[] acolor = new Color[2];

        boolean flag = dsparagraphtext.getIsTab();
        Point point = this.getPosition(dsparagraphtext);
        int i = dsparagraphtext.getHeight();

        // clip the text at the current bottom limit
        if (this.clipY > 0 && this.clipY < point.y + i) {
            // A run that starts below the limit is dropped, and one that crosses it is cut. For
            // example, limit 500, top 400 and height 200 leave a height of 100.
            if (this.clipY < point.y) {
                return;
            }

            i = this.clipY - point.y;
        }

        aint1[0] = Unit.convertUnitToPixel(point.x, 1440);
        aint1[1] = Unit.convertUnitToPixel(point.y, 1440);
        aint1[2] = Unit.convertUnitToPixel(dsparagraphtext.getWidth(), 1440);
        aint1[3] = Unit.convertUnitToPixel(i, 1440);

        String s = dsparagraphtext.getText();
        Color color1 = CCUtil.getColorPropertyByName(dsparagraphtext, "Background");
        Color color2 = CCUtil.getColorPropertyByName(dsparagraphtext, "Foreground");
        boolean flag2 = CCUtil.getBooleanPropertyByName(dsparagraphtext, "StrikeOut");
        boolean flag3 = CCUtil.getBooleanPropertyByName(dsparagraphtext, "Underline");
        String s1 = CCUtil.getStringPropertyByName(dsparagraphtext, "FontFace");
        int j = CCUtil.getIntPropertyByName(dsparagraphtext, "FontSize");
        boolean flag5 = CCUtil.getBooleanPropertyByName(dsparagraphtext, "Bold");
        boolean flag6 = CCUtil.getBooleanPropertyByName(dsparagraphtext, "Italic");
        int k = getFaceStyle(s1);
        String s2 = getFaceName(s1);

        if (flag2) {
            avar[2] = 1;
            avar[5] = CCUtil.getIntPropertyByName(dsparagraphtext, "StrikeoutStyle");
            acolor[0] = CCUtil.getColorPropertyByName(dsparagraphtext, "StrikeoutlineColor");
        }

        if (flag3) {
            avar[3] = 1;
            avar[6] = CCUtil.getIntPropertyByName(dsparagraphtext, "UnderlineStyle");
            acolor[1] = CCUtil.getColorPropertyByName(dsparagraphtext, "UnderlineColor");
        }

        if (k != -1) {
            if ((k & 1) == 1) {
                avar[0] = 1;
            }

            if ((k & 2) == 2) {
                avar[1] = 1;
            }
        } else {
            if (flag5) {
                avar[0] = 1;
            }

            if (flag6) {
                avar[1] = 1;
            }
        }

        avar[4] = toRtfFontSize(j);

        int l = CCUtil.getIntPropertyByName(dsparagraphtext, "SupersubScript");
        int i1 = 0;

        if (flag5) {
            i1 |= 1;
        }

        if (flag6) {
            i1 |= 2;
        }

        // The measuring font takes its style from the Bold and Italic properties only, even when
        // the face name carries its own style bits.
        Font font = FontSets.getFont(s2, i1, Unit.convertUnitToPixel(j));

        // A tab entry writes only an RTF tab group, except in layout mode 1, where it is drawn
        // like any other text.
        if (flag && this.getLayoutMode(dsparagraphtext) != 1) {
            this.writer.write("{\\tab}");
        } else {
            switch (this.getLayoutMode(dsparagraphtext)) {

                case 1:

                    // superscript and subscript text is drawn at two thirds of the size
                    if (l > 0) {
                        // Integer division turns size 12 into 8 and size 10 into 6. The size is
                        // converted again below, so the word boxes use the reduced size.
                        j = j * 2 / 3;
                    }

                    avar[4] = toRtfFontSize(j);

                    Vector vector = dsparagraphtext.getWords();
                    int[] ai = dsparagraphtext.getWordsPosition();
                    int j1 = aint1[0];
                    int k1 = aint1[2];

                    aint1[3] = Unit.convertUnitToPixel(dsparagraphtext.getTextHeight(), 1440);
                    if (vector.size() != 0) {
                        for (int l1 = 0; l1 < vector.size(); ++l1) {
                            // Word offsets are measured from the paragraph's left edge, so x and
                            // width are reset before each word. An offset of 40 px on a box at x
                            // 100 with width 300 gives x 140 and width 260, so the right edge
                            // stays fixed. The offset array needs an entry for every word.
                            aint1[0] = j1;
                            aint1[2] = k1;

                            String s3 = (String) vector.get(l1);
                            int i2 = Unit.convertUnitToPixel(ai[l1], 1440);

                            aint1[0] += i2;
                            aint1[2] -= i2;
                            this.writePositionedText(false, aint1, s3, avar, acolor, font, 0, 0, 1, 1, j, 1, s2, color2, color1, null, false);
                        }
                    } else {
                        this.writePositionedText(false, aint1, s, avar, acolor, font, 0, 0, 1, 1, j, 1, s2, color2, color1, null, false);
                    }
                    break;
                default:
                    this.writeInlineText(s, avar, l, s2, acolor, color2, color1);
            }
        }

    }

    private void addField(DSField dsfield) throws IOException {
        Render render = dsfield.getRender();

        if (render instanceof RenderHidden) {
            return;
        }

        // 264 is the barcode object type
        if (dsfield.getObjectType() == 264) {
            // A failing barcode is logged and skipped so the rest of the export goes on. This also
            // covers a type-264 field that is not a DSBarcode.
            try {
                this.writeBarcode((DSBarcode) dsfield);
            } catch (Exception exception) {
                if (JRLog.isError(2)) {
                    JRLog.error(2, 2403002, exception);
                }
            }
        }

        if (dsfield.getObjectType() != 264) {

            // Fields under a paragraph, and under a text box in layout mode 3, become inline text.
            // All others go through addRender.
            if (!(dsfield.getParent() instanceof DSParagraph)
                    && (!(dsfield.getParent() instanceof DSTextBox) || this.getLayoutMode(dsfield) != 3)) {
                this.addRender(render, dsfield);
            } else {
                this.addTextField(dsfield);
            }
        }
    }

    /**
     * Text renders become row text, list and drop-down renders become images, and anything else is
     * written as an object image.
     */
    private void addRender(Render render, JRVisiableResult jrvisiableresult) throws IOException {
        if (render instanceof RenderText) {
            this.addRowText((RenderText) render, jrvisiableresult);
        } else if (!(render instanceof RenderList) && !(render instanceof RenderDropDownList)) {
            this.addObject(jrvisiableresult);
        } else {
            this.addRenderList(render, jrvisiableresult);
        }

    }

    /**
     * Writes a list or drop-down render as its image. The edges i1 and j1 are in pixels, while the
     * width and height passed on stay in layout units.
     */
    private void addRenderList(Render render, JRVisiableResult jrvisiableresult) throws IOException {
        Point point = this.getPosition(jrvisiableresult);
        int i = Unit.convertUnitToPixel(point.x, 1440);
        int j = Unit.convertUnitToPixel(point.y, 1440);
        int k = jrvisiableresult.getWidth();
        int l = jrvisiableresult.getHeight();
        int i1 = i + Unit.convertUnitToPixel(k, 1440);
        int j1 = j + Unit.convertUnitToPixel(l, 1440);
        final int floatMode = CCUtil.getIntPropertyByName(jrvisiableresult, "float");
        final int floatValue = floatMode == 2 ? 3 : floatMode;
        Image image = render.getImage();

        switch (this.getLayoutMode(jrvisiableresult)) {

            case 1:
                this.writePositionedImage(image, false, i, j, k, l, i1, j1, 0, null);
                break;

            case 2:
                // Only alignment 0 keeps mode-2 images positioned; any other value writes them
                // inline.
                if (this.alignment == 0) {
                    this.writePositionedImage(image, true, i, j, k, l, i1, j1, 0, null);
                } else {
                    this.writeInlineImage(image, k, l);
                }
                break;

            case 3:
                this.writeInlineImage(image, k, l);
                break;

            default:

                // Inside a paragraph, every image except the first child is preceded by a
                // paragraph break, and a break always follows, so each image sits on its own line.
                if ((jrvisiableresult.getParent() instanceof DSParagraph) && !jrvisiableresult.equals(jrvisiableresult.getParent().getChildren().get(0))) {
                    writer.write("{\\par}");
                }
                this.writeInlineImage(image, k, l);
                writer.write("{\\par}");
        }

    }

    private void addObject(JRObjectResult jrobjectresult) throws IOException {

        // The caller must pass a DSField, since any other result type fails this cast.
        DSField dsfield = (DSField) jrobjectresult;
        Point point = this.getPosition(dsfield);
        int i = Unit.convertUnitToPixel(point.x, 1440);
        int j = Unit.convertUnitToPixel(point.y, 1440);
        int k = dsfield.getWidth();
        int l = dsfield.getHeight();
        int i1 = i + Unit.convertUnitToPixel(k, 1440);
        int j1 = j + Unit.convertUnitToPixel(l, 1440);
        final int floatMode = CCUtil.getIntPropertyByName(dsfield, "float");
        final int floatValue = floatMode == 2 ? 3 : floatMode;
        int k1 = CCUtil.getIntPropertyByName(dsfield, "HorizontalAlignment");
        Color color = CCUtil.getColorPropertyByName(dsfield, "Background");
        Render render = dsfield.getRender();
        Image image = this.imageEngine.getImage(true, false, render);

        // without an image only the background is written
        if (image == null) {
            // Mode 1 gets shading at the absolute position, and other modes get shading sized to
            // the field. With no background color nothing is written.
            if (color != null && this.getLayoutMode(dsfield) == 1) {
                this.writePositionedShading(i, j,
                        Unit.convertUnitToPixel(k, 1440),
                        Unit.convertUnitToPixel(l, 1440), color);
            }

            if (color != null && this.getLayoutMode(dsfield) != 1) {
                this.writeShading(Unit.convertUnitToPixel(k, 1440), Unit.convertUnitToPixel(l, 1440), color);
            }

            return;
        }
        switch (this.getLayoutMode(dsfield)) {

            case 1:
                this.writePositionedImage(image, false, i, j, k, l, i1, j1, k1, color);
                break;

            case 2:
                if (this.alignment == 0) {
                    this.writePositionedImage(image, true, i, j, k, l, i1, j1,
                            k1, color);
                } else {
                    this.writeInlineImage(image, k, l);
                }
                break;

            case 3:
                this.writeInlineImage(image, k, l);
                break;

            default:

                // Same paragraph-break rule as for list images: a break before every child but the
                // first, and always one after.
                if ((dsfield.getParent() instanceof DSParagraph) && !dsfield.equals(dsfield.getParent().getChildren().get(0))) {
                    writer.write("{\\par}");
                }
                this.writeInlineImage(image, k, l);
                writer.write("{\\par}");
        }

    }

    private void addRowText(RenderText rendertext, JRObjectResult jrobjectresult) throws IOException {
        int[] aint = new int[4];
        Color[] acolor = new Color[2];
        DSField dsfield = (DSField) jrobjectresult;
        Point point = this.getPosition(dsfield);

        aint[0] = Unit.convertUnitToPixel(point.x, 1440);
        aint[1] = Unit.convertUnitToPixel(point.y, 1440);
        aint[2] = Unit.convertUnitToPixel(dsfield.getWidth(), 1440);
        aint[3] = Unit.convertUnitToPixel(dsfield.getHeight(), 1440);

        final int floatMode = CCUtil.getIntPropertyByName(dsfield, "float");
        // Float mode 2 is written as 3, and other values pass through unchanged.
        final int floatValue = floatMode == 2 ? 3 : floatMode;
        int widthFlag = 0;
        int borderWidthFlag = 0;
        int i = CCUtil.getIntPropertyByName(dsfield, "LeftLine");
        int j = CCUtil.getIntPropertyByName(dsfield, "RightLine");
        int k = CCUtil.getIntPropertyByName(dsfield, "TopLine");
        int l = CCUtil.getIntPropertyByName(dsfield, "BottomLine");

        // The first non-zero side, in the order left, top, right, bottom, supplies the single
        // border value passed on. For example, left 0 and top 2 give 2.
        if (i != 0) {
            borderWidthFlag = i;
        } else if (k != 0) {
            borderWidthFlag = k;
        } else if (j != 0) {
            borderWidthFlag = j;
        } else if (l != 0) {
            borderWidthFlag = l;
        }

        int i1 = CCUtil.getIntPropertyByName(dsfield, "BorderWidth");
        Color color = CCUtil.getColorPropertyByName(dsfield, "Background");
        Color color1 = CCUtil.getColorPropertyByName(dsfield, "BorderColor");
        int j1 = 1;
        int[] aint1 = new int[7];

        String s = CCUtil.getStringPropertyByName(dsfield, "FontFace");
        int k1 = getFaceStyle(s);
        // The field's string form is the text, unless the field sits in a paragraph and has at
        // least one rendered line, in which case the first line is used.
        String s1 = dsfield.toString();
        String s2 = getFaceName(s);

        if (k1 != -1) {
            if ((k1 & 1) == 1) {
                aint1[0] = 1;
            }

            if ((k1 & 2) == 2) {
                aint1[1] = 1;
            }
        } else {
            if (CCUtil.getBooleanPropertyByName(dsfield, "Bold")) {
                aint1[0] = 1;
            }

            if (CCUtil.getBooleanPropertyByName(dsfield, "Italic")) {
                aint1[1] = 1;
            }
        }

        if (CCUtil.getBooleanPropertyByName(dsfield, "StrikeOut")) {
            aint1[2] = 1;
        }

        if (CCUtil.getBooleanPropertyByName(dsfield, "Underline")) {
            aint1[3] = 1;
        }

        int l1 = CCUtil.getIntPropertyByName(dsfield, "FontSize");

        aint1[4] = toRtfFontSize(l1);

        int i2 = 0;

        if (CCUtil.getBooleanPropertyByName(dsfield, "Bold")) {
            i2 |= 1;
        }

        if (CCUtil.getBooleanPropertyByName(dsfield, "Italic")) {
            i2 |= 2;
        }

        Font font = FontSets.getFont(CCUtil.getStringPropertyByName(dsfield, "FontFace"), i2, Unit.convertUnitToPixel(CCUtil.getIntPropertyByName(dsfield, "FontSize")));

        // combine vertical and horizontal alignment into one alignment code
        if (!(dsfield.getParent() instanceof DSParagraph) || CCUtil.getIntPropertyByName(dsfield, "position") == 3) {
            int j2 = CCUtil.getIntPropertyByName(dsfield, "VerticalAlignment");
            int i3 = CCUtil.getIntPropertyByName(dsfield, "HorizontalAlignment");

            // Rows are vertical alignment 0, 1 and 2. Within a row, horizontal 0, 2, 1 and 3 give
            // 3/4/5/10, 0/1/2/9 and 6/7/8/11. For example, vertical 2 with horizontal 1 gives 8,
            // and any other pair keeps the default 1.
            switch (j2) {

                case 0:
                    if (i3 == 0) {
                        j1 = 3;
                    } else if (i3 == 2) {
                        j1 = 4;
                    } else if (i3 == 1) {
                        j1 = 5;
                    } else if (i3 == 3) {
                        j1 = 10;
                    }
                    break;

                case 1:
                    if (i3 == 0) {
                        j1 = 0;
                    } else if (i3 == 2) {
                        j1 = 1;
                    } else if (i3 == 1) {
                        j1 = 2;
                    } else if (i3 == 3) {
                        j1 = 9;
                    }
                    break;

                case 2:
                    if (i3 == 0) {
                        j1 = 6;
                    } else if (i3 == 2) {
                        j1 = 7;
                    } else if (i3 == 1) {
                        j1 = 8;
                    } else if (i3 == 3) {
                        j1 = 11;
                    }
            }
        } else {
            // Paragraph children not set to position 3 always get code 6.
            j1 = 6;
        }

        Vector vector = rendertext.getVLines();
        // A null line list counts as zero lines.
        int k2 = vector == null ? 0 : vector.size();

        if (k2 > 0 && dsfield.getParent() instanceof DSParagraph) {
            s1 = (String) vector.get(0);
        }

        Color color2 = CCUtil.getColorPropertyByName(dsfield, "Foreground");
        boolean flag = CCUtil.getBooleanPropertyByName(dsfield, "WordWrap");
        double d0 = Unit.convertUnitToPixel((double) dsfield.getWidth());

        // Without word wrap, the text goes through fitText with the font, the alignment code and
        // the field width in pixels.
        if (!flag) {
            s1 = this.fitText(s1, font, j1, d0);
        }

        int[] aint2 = new int[4];
        int[] aint3 = new int[4];
        Color[] acolor1 = new Color[4];

        // The first pass reads one width and one color for all four sides. If any lookup throws
        // NullPointerException, every side is read again from its own width and color property,
        // its line style goes through mapBorderStyle, and whatever the first pass filled is
        // overwritten.
        try {
            for (int l2 = 4; --l2 >= 0;) {
                aint2[l2] = CCUtil.getIntPropertyByName(dsfield, BORDER_LINE_NAMES[l2]);
                aint3[l2] = CCUtil.getIntPropertyByName(dsfield, "BorderWidth");
                acolor1[l2] = CCUtil.getColorPropertyByName(dsfield, "BorderColor");
            }

        } catch (NullPointerException nullpointerexception) {
            // fall back to the per-side border properties
            for (int i3 = 4; --i3 >= 0;) {
                aint2[i3] = mapBorderStyle(CCUtil.getIntPropertyByName(dsfield, BORDER_LINE_NAMES[i3]));
                aint3[i3] = CCUtil.getIntPropertyByName(dsfield, NEWBORDERWIDTH[i3]);
                acolor1[i3] = CCUtil.getColorPropertyByName(dsfield, NEWBORDERCOLOR[i3]);
            }
        }

        // shrink the text area by half of each visible border's width
        if (aint2[0] != 0 && aint3[0] != 0) {
            int j3 = Unit.convertUnitToPixel(aint3[0], 1440) / 2;

            aint[1] += j3;
            aint[3] -= j3;
        }

        if (aint2[2] != 0 && aint3[2] != 0) {
            int k3 = Unit.convertUnitToPixel(aint3[2], 1440) / 2;

            aint[3] -= k3;
        }

        if (aint2[1] != 0 && aint3[1] != 0) {
            int l3 = Unit.convertUnitToPixel(aint3[1], 1440) / 2;

            aint[0] += l3;
            aint[2] -= l3;
        }

        if (aint2[3] != 0 && aint3[3] != 0) {
            int i4 = Unit.convertUnitToPixel(aint3[3], 1440) / 2;

            aint[2] -= i4;
        }

        if (widthFlag != 0) {
            this.addObject(dsfield);
        } else {
            // Mode 2 differs from mode 1 only in the first flag passed. Mode 3 and any other mode
            // use flow text, and the latter is set between paragraph breaks.
            switch (this.getLayoutMode(dsfield)) {

                case 1:
                    this.writePositionedText(false, aint, s1, aint1, acolor, font, borderWidthFlag, i1, j1, k2, l1, floatValue, s2, color2, color, color1, flag);
                    break;

                case 2:
                    this.writePositionedText(true, aint, s1, aint1, acolor, font, borderWidthFlag, i1, j1, k2, l1, floatValue, s2, color2, color, color1, flag);
                    break;

                case 3:
                    this.writeFlowText(aint, s1, aint1, acolor, borderWidthFlag, i1, j1, s2, font, l1, k2, color2, color, color1, flag);
                    break;

                default:

                    // Same paragraph-break rule as for images: a break before every child but the
                    // first, and always one after.
                    if ((dsfield.getParent() instanceof DSParagraph) && !dsfield.equals(((DSParagraph) dsfield.getParent()).getChildren().get(0))) {
                        writer.write("{\\par}");
                    }
                    this.writeFlowText(aint, s1, aint1, acolor, borderWidthFlag, i1, j1, s2, font, l1, k2, color2, color, color1, flag);
                    writer.write("{\\par}");
            }

        }

    }

}
