package jet.export.rtf;

import guitools.toolkit.Unit;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;
import jet.datastream.DSBarcode;
import jet.datastream.DSField;
import jet.datastream.DSParagraph;
import jet.datastream.render.Render;
import jet.export.util.CCUtil;
import jet.export.util.ImageEncoder;
import jet.export.util.ImageEngine;
import jet.thinviewer.JReportBarcode;

// RTF export flow: writes shape and picture markup for text, images, barcodes and backgrounds.
public class ExportToRtfFlow extends RTFExporter {

    /**
     * These index both the styles array and styleCodes. styles also carries the font size at 4
     * and, in writeImageShape, the underline kind at 6.
     */
    private final static int STYLE_BOLD = 0;
    private final static int STYLE_ITALIC = 1;
    private final static int STYLE_STRICKOUT = 2;
    private final static int STYLE_UNDER_LINE = 3;
    
	/**
	 * Shape types
	 */
    private final static int SHAPE_TYPE_SIMPLE_LINE = 1;
    private final static int SHAPE_TYPE_ORTHO_LINE = 2;
    private final static int SHAPE_TYPE_FREE_LINE = 3;
    private final static int SHAPE_TYPE_BLOCK_RECT = 19;
    private final static int SHAPE_TYPE_FREE_RECT = 20;
    private final static int SHAPE_TYPE_WRAP_RECT = 24;
    private final static int SHAPE_TYPE_PICTURE = 75;
    private final static int SHAPE_TYPE_TEXT = 202;
    /**
     * Callers pick entries by position, 5 for the text shape and 6 for the picture, so reordering
     * this array changes which shape type they emit.
     */
    private final static int[] shapeTypeCodes = { SHAPE_TYPE_FREE_RECT, SHAPE_TYPE_SIMPLE_LINE, SHAPE_TYPE_ORTHO_LINE, SHAPE_TYPE_FREE_LINE,
            SHAPE_TYPE_BLOCK_RECT, SHAPE_TYPE_TEXT, SHAPE_TYPE_PICTURE, SHAPE_TYPE_WRAP_RECT };
    
    private final static int FLOAT_RIGHT = 2;
    private final static int FLOAT_ALL = 3;
    
    
    private final static String[] alignCodes = { "\\ql", "\\qc", "\\qr", "\\qj" };
    private final static char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a',
            'b', 'c', 'd', 'e', 'f' };
    private final static String[] styleCodes = { "\\b", "\\i", "\\strike", "\\ul" };
    
    private String widthText;
    
    private String addText;
    
    private String imageText;
    
    private boolean appendMode;
    
    private boolean hasBackground;
    
    private boolean charAtFlag;
	
	private PrintWriter writer;

    private StringBuffer shapeBuffer;
    
    /**
     * Maps a font name to the Integer index written after \f.
     */
    private Hashtable fontIndexes;

    private int shapeId; 
    
    private int zOrder;
    
    private int anchorMode;
    
    /**
     * Added to the top and bottom of absolutely placed shapes when anchorMode is 1.
     */
    private int shiftDown;
    
    private int boundsOffset;

    /**
     * Subtracted from the top and bottom of absolutely placed shapes when anchorMode is not 1.
     */
    private int shiftUp;

    private ImageEngine imageEngine;
    
	/**
	 * SHAPE printed with  picture 
	 */
	void writeBlankShape(int width, int height, Color fillColor) {
		// Writes an empty text shape of the given size at the origin inside a locked SHAPE field,
		// followed in the field result by a picture filled with fillColor.
		StringBuffer strBuffer = new StringBuffer(256);
	    
        strBuffer.append("{\\field\\fldedit\\fldlock{\\*\\fldinst").append("{\\hich\\af0\\dbch\\af13\\loch\\f0")
                .append("  SHAPE  \\\\* MERGEFORMAT ")
                .append("}}")
                .append("{\\fldrslt");
	    
	    strBuffer.append("{\\lang1024\\langfe1024{\\shp{\\*\\shpinst");
	    // Width and height are also written as \picwgoal and \pichgoal below, so they are in
	    // twips.
	    strBuffer.append("\\shpleft").append(0).append("\\shptop").append(0).append("\\shpright").append(width).append("\\shpbottom").append(height);
	    strBuffer.append("\\shpbxcolumn\\shpbxignore\\shpbypara\\shpbyignore");
	    strBuffer.append("\\shpwr").append(3)
	    		.append("\\shpwrk").append(0).append("\\shpfblwtxt").append(0)
	    		.append("\\shplockanchor");
	    strBuffer.append("{\\sp{\\sn shapeType}{\\sv ").append(SHAPE_TYPE_TEXT).append("}}")
	    		.append("{\\sp{\\sn fFlipH}{\\sv 0}}")
	    		.append("{\\sp{\\sn fFlipV}{\\sv 0}}");
	    // The shape itself stays unfilled and unlined. The fill comes from the picture written
	    // below.
	    strBuffer.append("{\\sp{\\sn fFilled}{\\sv ").append(0).append("}}");
	    
	    strBuffer.append("{\\sp{\\sn fLine}{\\sv ").append(0).append("}}");
	    strBuffer.append("{\\sp{\\sn dxWrapDistLeft}{\\sv ").append(0).append("}}")
	    		.append("{\\sp{\\sn dxWrapDistRight}{\\sv ").append(0).append("}}");
	    
	    strBuffer.append("{\\sp{\\sn posrelh}{\\sv ").append(2).append("}}")
	    		.append("{\\sp{\\sn posrelv}{\\sv ").append(2).append("}}")
	    		.append("{\\sp{\\sn fLayoutInCell}{\\sv ").append(1).append("}}")
	    		.append("{\\sp{\\sn fAllowOverlap}{\\sv ").append(1).append("}}")
	    		.append("{\\sp{\\sn fBehindDocument}{\\sv ").append(1).append("}}")
	    		.append("{\\sp{\\sn fLayoutInCell}{\\sv ").append(1).append("}}");
	    
	    strBuffer.append("{\\sp{\\sn dxTextLeft}{\\sv ").append(0).append("}}");
	    strBuffer.append("{\\sp{\\sn dyTextTop}{\\sv ").append(0).append("}}");
	    strBuffer.append("{\\sp{\\sn dxTextRight}{\\sv ").append(0).append("}}");
	    strBuffer.append("{\\sp{\\sn dyTextBottom}{\\sv ").append(0).append("}}");
	    /**
	     * text
	     */
	    strBuffer.append("{\\shptxt\\pard\\plain");
	    
	    strBuffer.append("\\li0\\ri0\\widctlpar\\aspalpha\\aspnum\\faauto\\adjustright\\rin0\\lin0\\langnp1033\\langfenp2052");
	    strBuffer.append("{\\fs").append(24);
	    strBuffer.append(' ').append("\\par");
	    // Same brace balance as writeTextShape: five closes leave fldrslt open for the picture
	    // that follows.
	    strBuffer.append("}}}}}");
	    /**
	     * pict
	     */
	    strBuffer.append("{{\\pict{\\*\\picprop\\defshp");
	    strBuffer.append( "{\\sp{\\sn shapeType}{\\sv ").append(SHAPE_TYPE_PICTURE).append("}}")
				 .append("{\\sp{\\sn fFlipH}{\\sv 0}}")
	    		 .append("{\\sp{\\sn fFlipV}{\\sv 0}}")
	    		 .append("{\\sp{\\sn fillColor}{\\sv ").append(getShapeColorValue(fillColor)).append("}}")
	    		 .append("{\\sp{\\sn fFilled}{\\sv 1}}")
	    		 .append("{\\sp{\\sn fBehindDocument}{\\sv 1}}")
	    		 .append("{\\sp{\\sn fLayoutInCell}{\\sv 1}}")
	    		 .append("}");
	    strBuffer.append("\\picscalex100\\picscaley100\\piccropl0\\piccropr0\\piccropt0\\piccropb0");
	    strBuffer.append("\\picwgoal").append(width).append("\\pichgoal").append(height).append("\\wmetafile8");
	    strBuffer.append("}}}}").append("\n");
	    
	    // Each shape is followed by \sectd, which resets section properties to their defaults.
	    strBuffer.append("\\sectd").append("\\linex0").append("\\endnhere").append("\\sectdefaultcl").append("\n");
	    writer.write(strBuffer.toString());
	}
	
    //
    // write Text right at origin
    //
    void writeTextShape(int[] bounds,  String text, int[] styles, Color[] colors, int underlineStyle, int UnitConverter,
            int align, String fontName, Font font, int lastLineEmSpace, int lineSpace, Color color, Color bgColor,
            Color borderColor, boolean canGrow) {
        // Writes text as a SHAPE field: a text box at the origin sized by bounds[2] and bounds[3],
        // plus a picture of the same size. bounds needs four entries and styles five.
        StringBuffer strBuffer = new StringBuffer(256);
    
        // Below 10, align % 3 picks left, centre or right, and the bands 3 to 5 and 6 to 8 get
        // middle and bottom spacing below. 10, 11 and anything higher map to justified. Example:
        // align 7 gives \qr with bottom spacing, and align 10 gives \qj with middle spacing.
        int alignIndex = align < 10 ? align % 3 : 3;
        int bgFlag = bgColor == null ? 0 : 1;
        
        /**
         * 1 centimeter = 360000 EMU
         */
        int underlineStyleEMU = (int) (Unit.convertUnitToCentimeter(UnitConverter) * 360000);
        /**
         * field code
         */
        strBuffer.append("{\\field\\fldedit\\fldlock{\\*\\fldinst")
                 .append("{\\hich\\af0\\dbch\\af13\\loch\\f0")
                 .append("  SHAPE  \\\\* MERGEFORMAT ")
                 .append("}}")
                 .append("{\\fldrslt");
    	
        strBuffer.append("{\\lang1024\\langfe1024{\\shp{\\*\\shpinst");
    	strBuffer.append("\\shpleft").append(0).append("\\shptop").append(0).append("\\shpright").append(bounds[2]).append("\\shpbottom").append(bounds[3]);
        strBuffer.append("\\shpbxcolumn\\shpbxignore\\shpbypara\\shpbyignore");
        strBuffer.append("\\shpwr").append(3)
        		 .append("\\shpwrk").append(0).append("\\shpfblwtxt").append(0)
        		 .append("\\shplockanchor");
        strBuffer.append("{\\sp{\\sn shapeType}{\\sv ").append(shapeTypeCodes[5]).append("}}")
        		 .append("{\\sp{\\sn fFlipH}{\\sv 0}}")
        		 .append("{\\sp{\\sn fFlipV}{\\sv 0}}");
    	strBuffer.append("{\\sp{\\sn fillColor}{\\sv ").append(getShapeColorValue(bgColor)).append("}}");
        strBuffer.append("{\\sp{\\sn fFilled}{\\sv ").append(bgFlag).append("}}");
        
        appendLineProperties(strBuffer, underlineStyle, underlineStyleEMU, borderColor);
        
        strBuffer.append("{\\sp{\\sn dxWrapDistLeft}{\\sv ").append(0).append("}}")
        		 .append("{\\sp{\\sn dxWrapDistRight}{\\sv ").append(0).append("}}");
        strBuffer.append("{\\sp{\\sn posrelh}{\\sv ").append(3)
        		 .append("}}{\\sp{\\sn posrelv}{\\sv ").append(3).append("}}");
        
        /**
         * WRAP is NONE
         */
        if (!canGrow)
            strBuffer.append("{\\sp{\\sn WrapText}{\\sv 2}}");
        strBuffer.append("{\\sp{\\sn fLayoutInCell}{\\sv 1}}{\\sp{\\sn fAllowOverlap}{\\sv 1}}")
                 .append("{\\sp{\\sn fBehindDocument}{\\sv 0}}{\\sp{\\sn fLayoutInCell}{\\sv 1}}");
        strBuffer.append("{\\sp{\\sn dxTextLeft}{\\sv 0}}");
        strBuffer.append("{\\sp{\\sn dyTextTop}{\\sv 0}}");
        strBuffer.append("{\\sp{\\sn dxTextRight}{\\sv 0}}");
        strBuffer.append("{\\sp{\\sn dyTextBottom}{\\sv 0}}");
    
        /**
         * text
         */
        strBuffer.append("{\\shptxt\\pard\\plain").append(alignCodes[alignIndex]);
        // spacing before
        FontMetrics fontMetrics = getMetrics(font);
        // The trailing space of the last line, lineSpace times lastLineEmSpace, is taken off the
        // box height before the text is centred or bottom-aligned.
        int height = Unit.convertUnitToPixel(Unit.convertPixelToUnit(bounds[3], 1440) - lineSpace
                * lastLineEmSpace, 1440);
        int sb = -1;
        if (align > 2 && align <= 5 || align == 10) {
            // Middle alignment pads the paragraph by half the usable height less one line of font
            // height, and the integer division truncates. Example: height 600, ascent 12, descent
            // 3 gives \sb285. A non-positive result writes no spacing, so text taller than the box
            // starts at the top.
            sb = height / 2 - fontMetrics.getAscent() - fontMetrics.getDescent();
        } else if (align > 5 && align <= 8 || align == 11) {
            sb = height - fontMetrics.getAscent() - fontMetrics.getDescent();
        }
        if (sb > 0) {
            strBuffer.append("\\sb").append(sb).append("\\sl240\\slmult1");
        }
        
        strBuffer.append("\\li0\\ri0\\widctlpar").append("\\aspalpha\\aspnum\\faauto\\adjustright\\rin0\\lin0\\langnp1033\\langfenp2052");
        
        // styles[4] goes straight into \fs, which counts half-points.
        strBuffer.append("{\\fs").append(styles[4]);
        if (color != null)
            strBuffer.append("\\cf").append(getColorIndex(color));
        // An unknown font name falls back to \f0. A null name writes no \f, so the paragraph keeps
        // its default font.
        if (fontName != null) {
            Integer fontIndex = (Integer) fontIndexes.get(fontName);
            strBuffer.append("\\f").append(fontIndex == null ? 0 : fontIndex.intValue());
        }
        
        strBuffer.append(styles[0] == 1 ? styleCodes[0] : "");
        strBuffer.append(styles[1] == 1 ? styleCodes[1] : "");
        strBuffer.append(styles[2] == 1 ? styleCodes[STYLE_STRICKOUT] : "");
        strBuffer.append(styles[3] == 1 ? styleCodes[STYLE_UNDER_LINE] : "");
        
        StringBuffer dpcBuf = new StringBuffer(256);
        char ch;
        for (int i = 0; i < text.length(); i++) {
            ch = text.charAt(i);
            dpcBuf.append("\\uc2").append("\\u").append((int) ch).append("\\'").append(
                    hexDigits[(ch >> 12) & 0xf]).append(hexDigits[(ch >> 8) & 0xf]).append("\\'")
                    .append(hexDigits[(ch >> 4) & 0xf]).append(hexDigits[ch & 0xf]);
        }
        
        strBuffer.append(' ').append(dpcBuf.toString());
        strBuffer.append("\\par");
        // These five braces close the run group opened at \fs, then shptxt, shpinst, shp and the
        // lang group, leaving fldrslt open so the picture below lands inside the field result. The
        // four braces after the picture close it, its wrapper, fldrslt and the field, so both
        // counts must change together.
        strBuffer.append("}}}}}");
    
        /**
         * 只支持 WMF 格式的图片
         */
        strBuffer.append("{{\\pict{\\*\\picprop\\defshp");
        strBuffer.append("{\\sp{\\sn shapeType}{\\sv ").append(SHAPE_TYPE_PICTURE).append("}}")
                 .append("{\\sp{\\sn fFlipH}{\\sv 0}}")
        		 .append("{\\sp{\\sn fFlipV}{\\sv 0}}")
        		 .append("{\\sp{\\sn fLayoutInCell}{\\sv 1}}");
        strBuffer.append("}");
        strBuffer.append("\\picscalex100\\picscaley100\\piccropl0\\piccropr0\\piccropt0\\piccropb0");
        strBuffer.append("\\picwgoal").append(bounds[2]).append("\\pichgoal").append(bounds[3]).append(
                "\\wmetafile8");
        strBuffer.append("}}}}").append("\n");
        
        strBuffer.append("\\sectd").append("\\linex0").append("\\endnhere").append("\\sectdefaultcl").append("\n");
        
        writer.write(strBuffer.toString());
    }

    //
    // write Image right at origin
    //
    void writeImageShape(boolean relativeLock, int[] bounds,  String text, int[] styles, Color[] colors, Font font,
            int underlineStyle, int UnitConverter, int align, int lastLineEmSpace, int lineSpace,
            int floatStyle, String fontName, Color color, Color bgColor, Color borderColor,
            boolean canGrow) {
        // Unlike writeTextShape there is no field wrapper here. The shape gets a z-order and an id
        // and can be placed absolutely. styles needs seven entries.
        StringBuffer strBuffer = new StringBuffer(256);
        int alignIndex = align < 10 ? align % 3 : 3;

        int bgFlag = bgColor == null ? 0 : 1;
        
        /**
         * 1 centimeter = 360000 EMU
         */
        int underlineStyleEMU = (int) (Unit.convertUnitToCentimeter(UnitConverter) * 360000);
        strBuffer.append("{\\lang1024\\langfe1024{\\shp{\\*\\shpinst");
        
        // A locked shape sits at the origin with only its size and is anchored to the paragraph.
        // Otherwise bounds are read as x, y, width, height and placed absolutely.
        if (relativeLock) {
	    	strBuffer.append("\\shpleft").append(0).append("\\shptop").append(0).append("\\shpright").append(bounds[2]).append("\\shpbottom").append(bounds[3]);
	        strBuffer.append("\\shpbxcolumn\\shpbxignore\\shpbypara\\shpbyignore");
	        strBuffer.append("\\").append("shpwr").append(2).append("\\shpwrk").append(0);
        } else {
        	// Page anchoring pushes the shape down by shiftDown, and margin anchoring pulls it up
        	// by shiftUp. Example: bounds {100, 200, 50, 30} with shiftDown 40 gives top 240 and
        	// bottom 270.
        	if (anchorMode == 1) {
        		strBuffer.append("\\shpleft").append(bounds[0]).append("\\shptop").append(bounds[1] + shiftDown).append("\\shpright").append(bounds[0] + bounds[2]).append("\\shpbottom").append(bounds[1] + bounds[3] + shiftDown);
        		strBuffer.append("\\shpbxmargin").append("\\shpbypage");
        	} else {
        		strBuffer.append("\\shpleft").append(bounds[0]).append("\\shptop").append(bounds[1] - shiftUp).append("\\shpright").append(bounds[0] + bounds[2]).append("\\shpbottom").append(bounds[1] + bounds[3] - shiftUp);
        		strBuffer.append("\\shpbxmargin").append("\\shpbymargin");
        	}

        	strBuffer.append("\\").append("shpwr").append(3).append("\\shpwrk").append(2);
        }        
        
        strBuffer.append("\\shpfblwtxt").append(0);
        // Both counters advance once per shape, so each shape gets its own stacking order and
        // \shplid. writeBackground also draws from shapeId, which keeps ids unique across
        // backgrounds too.
        strBuffer.append("\\shpz").append(zOrder++).append("\\shplid").append(shapeId++);
        
        strBuffer.append("{\\sp{\\sn shapeType}{\\sv ").append(shapeTypeCodes[5]).append("}}");
        strBuffer.append("{\\sp{\\sn dxTextLeft}{\\sv ").append(0).append("}}");
        strBuffer.append("{\\sp{\\sn dyTextTop}{\\sv ").append(0).append("}}");
        strBuffer.append("{\\sp{\\sn dxTextRight}{\\sv ").append(0).append("}}");
        strBuffer.append("{\\sp{\\sn dyTextBottom}{\\sv ").append(0).append("}}");
        strBuffer.append("{\\sp{\\sn fFlipH}{\\sv ").append(0).append("}}");
        strBuffer.append("{\\sp{\\sn fFlipV}{\\sv ").append(0).append("}}");
        strBuffer.append("{\\sp{\\sn fFitTextToShape}{\\sv ").append(1).append("}}");
        strBuffer.append("{\\sp{\\sn fRecolorFillAsPicture}{\\sv ").append(0).append("}}");
        
        // fillColor is written only when a background colour exists. Without one the shape is just
        // marked unfilled.
        if (bgColor != null) {
	        strBuffer.append("{\\sp{\\sn fillColor}{\\sv ").append(getShapeColorValue(bgColor)).append("}}");
	        strBuffer.append("{\\sp{\\sn fFilled}{\\sv ").append(bgFlag).append("}}");
        } else {
	        strBuffer.append("{\\sp{\\sn fFilled}{\\sv ").append(bgFlag).append("}}");        	
        }
        appendLineProperties(strBuffer, underlineStyle, underlineStyleEMU, borderColor);
        
        if (relativeLock) {
        	strBuffer.append("{\\sp{\\sn posh}{\\sv ").append(floatStyle).append("}}");
        	strBuffer.append("{\\sp{\\sn dxWrapDistLeft}{\\sv ").append(0).append("}}");
        	strBuffer.append("{\\sp{\\sn dxWrapDistRight}{\\sv ").append(0).append("}}");
        }
        
        // posrelv has to agree with the \shpbypage or \shpbymargin choice made above for the same
        // anchorMode.
        if (anchorMode == 1) {
        	strBuffer.append("{\\sp{\\sn posrelh}{\\sv ").append(0).append("}}{\\sp{\\sn posrelv}{\\sv ").append(1).append("}}");
        } else {
        	strBuffer.append("{\\sp{\\sn posrelh}{\\sv ").append(0).append("}}{\\sp{\\sn posrelv}{\\sv ").append(0).append("}}");
        }
        
        /**
         * WRAP is NONE
         */
        if (!canGrow)
            strBuffer.append("{\\sp{\\sn WrapText}{\\sv 2}}");
        if (relativeLock) {
        	strBuffer.append("{\\sp{\\sn fLayoutInCell}{\\sv 1}}");
        }
        
        /**
         * text
         */
        strBuffer.append("{\\shptxt\\pard\\plain").append(alignCodes[alignIndex]);
        // spacing before
        FontMetrics fontMetrics = getMetrics(font);
        int height = Unit.convertUnitToPixel(Unit.convertPixelToUnit(bounds[3], 1440) - lastLineEmSpace * lineSpace, 1440);
        int sb = -1;
        if (align > 2 && align <= 5 || align == 10) {
            // middle
            sb = height / 2 - fontMetrics.getAscent() - fontMetrics.getDescent();
        } else if (align > 5 && align <= 8 || align == 11) {
            // bottom
            sb = height - fontMetrics.getAscent() - fontMetrics.getDescent();
        }
        if (sb > 0) {
            strBuffer.append("\\sb").append(sb).append("\\sl240\\slmult1");
        }
        
        strBuffer.append("\\li0\\ri0\\widctlpar");
        strBuffer.append("\\aspalpha\\aspnum\\faauto\\adjustright\\langnp1033\\langfenp2052");
        strBuffer.append("\\dntblnsbdb\\fs").append(styles[4]);
        
        if (styles[3] == 1) {
        	appendUnderlineType(strBuffer, styles[6]);
        }
        
        // colors[1] is the underline colour, so colors needs at least two entries. It is written
        // even when styles[3] leaves underline off.
        if (colors[1] != null) {
        	strBuffer.append("\\ulc").append(getColorIndex(colors[1]));
        }
                
        if (color != null)
            strBuffer.append("\\cf").append(getColorIndex(color));
        if (fontName != null) {
            Integer fontIndex = (Integer) fontIndexes.get(fontName);
            strBuffer.append("\\f").append(fontIndex == null ? 0 : fontIndex.intValue());
        }

        strBuffer.append(styles[STYLE_BOLD] == 1 ? styleCodes[STYLE_BOLD] : "");
        strBuffer.append(styles[STYLE_ITALIC] == 1 ? styleCodes[STYLE_ITALIC] : "");
        strBuffer.append(styles[STYLE_STRICKOUT] == 1 ? styleCodes[STYLE_STRICKOUT] : "");
        
        StringBuffer dpcBuf = new StringBuffer(256);
        char ch;
        for (int i = 0; i < text.length(); i++) {
            ch = text.charAt(i);
            dpcBuf.append("\\uc2").append("\\u").append((int) ch).append("\\'").append(hexDigits[(ch >> 12) & 0xf]).append(hexDigits[(ch >> 8) & 0xf]).append("\\'").append(hexDigits[(ch >> 4) & 0xf]).append(hexDigits[ch & 0xf]);
        }
        
        strBuffer.append(' ').append(dpcBuf.toString());
        strBuffer.append("\\par");
        // The run properties here are not in a group of their own, so four braces close shptxt,
        // shpinst, shp and the lang group. This shape has no field wrapper and no picture after
        // it.
        strBuffer.append("}}}}").append("\n");
        writer.write(strBuffer.toString());
    }
    
    /**
     * Writes a barcode as a picture painted from its properties.
     * @param barc
     * @throws IOException
     */
    private void writeBarcode(DSBarcode barc)throws IOException{
    	// The barcode is painted into an image at its own bounds size, then written positioned,
    	// inline, or inline in its own paragraph, depending on the font mode.
    	Point loc = getLocation(barc);
    	int left = Unit.convertUnitToPixel(loc.x, 1440);
    	int top = Unit.convertUnitToPixel(loc.y, 1440);
    	int width = Unit.convertUnitToPixel(barc.getWidth(), 1440);
		int height = Unit.convertUnitToPixel(barc.getHeight(), 1440);
    	int right = left + Unit.convertUnitToPixel(width, 1440);
    	int bottom = top + Unit.convertUnitToPixel(height, 1440);
    	int float_ = CCUtil.getIntPropertyByName(barc, "float");
    	
    	float_ = float_ == FLOAT_RIGHT?FLOAT_ALL:float_;
    	Rectangle bound = barc.getBounds();
    	
    	JReportBarcode bar = new JReportBarcode();
    	bar.setBounds(bound);
    	bar.setProperty(barc);
    	Image img = new BufferedImage(bound.width, bound.height,BufferedImage.TYPE_INT_RGB);
    	
    	Graphics g = img.getGraphics();
    	// TYPE_INT_RGB has no alpha and starts black, so the image is painted white first.
    	// Otherwise the barcode would be drawn on black.
    	g.setColor(Color.WHITE);
    	g.fillRect(0,0,bound.width,bound.height);
    	bar.paint(g);
    	int fontmode = getFontMode(barc);
    	switch(fontmode){
    	case 1:
     		writePositionedImage(img, false, left, top, width, height, right, bottom, 0, null);
    		break;
    	case 2:
     		writePositionedImage(img, true, left, top, width, height, right, bottom, 0, null);
    		break;
    	case 3:
    		writeInlineImage(img, width, height);
    	break;
    	default:
	    	/**
	    	 * a barcode after the first element of a paragraph starts a new one
	    	 */
	    	if(barc.getParent() instanceof DSParagraph &&
	    		!barc.equals(barc.getParent().getChildren().get(0)))
	    		writer.write("{\\par}");
	    	writeInlineImage(img, width, height);
			
	    	// Every barcode in the default mode ends its paragraph, so following content starts a
	    	// new one.
	    	writer.write("{\\par}");
    	}
    }
	
    //
    // write Image right at origin
    //
    void writeBackground( DSField field, StringBuffer hbuf ) throws IOException
    {
    	Render render = field.getRender();
    	Point loc = getLocation(field);
    	int left = Unit.convertUnitToPixel(loc.x, 1440);
    	int top = Unit.convertUnitToPixel(loc.y, 1440);
        int width = render.getWidth();
        int height = render.getHeight();
        
        int realRight = Unit.convertUnitToPixel(left+width-1, 1440);
        int realBottom = Unit.convertUnitToPixel(top+height-1, 1440);
        // Without an image nothing is appended, and shapeId is not consumed because its increment
        // happens in the append below.
        Image image = imageEngine.getImage(true, false, field);
        if(image==null)
        	return;

		// The picture goes into hbuf, not the writer, so the caller chooses where this markup
		// lands.
		hbuf.append("{{\\*\\shppict{\\pict{\\*\\picprop\\shplid").append(shapeId++).append("{\\sp{\\sn shapeType}{\\sv ").append(shapeTypeCodes[6]).append("}}");
		hbuf.append("{\\sp{\\sn pibFlags}{\\sv ").append(2).append("}}{\\sp{\\sn fLine}{\\sv 0}}");
        hbuf.append("{\\sp{\\sn fLayoutInCell}{\\sv 1}}}{\\sp{\\sn dxWrapDistLeft}{\\sv 0}}{\\sp{\\sn dxWrapDistRight}{\\sv 0}}");
        hbuf.append("\\picscalex100\\picscaley100\\piccropl0\\piccropr0\\piccropt0\\piccropb0").append("\\picw").append(realRight+216).append("\\pich").append(realBottom+48);
        // The PNG bytes follow as hex text after the space that ends the control word.
        hbuf.append("\\pngblip ");
        
        byte[] data = new ImageEncoder().renderImageToPNG(image);
        hbuf.append(toHexString(data));
        
        // These three braces close the pict, shppict and outer groups opened at the start.
        hbuf.append("}}}").append("\n");
    }

}
