package jet.export.rtf;
import guitools.toolkit.Unit;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import jet.datastream.CTGridInfo;
import jet.datastream.DSChartPlatform;
import jet.datastream.DSCrossTab;
import jet.datastream.DSField;
import jet.datastream.DSParagraph;
import jet.datastream.DSTableCell;
import jet.datastream.DSTableObject;
import jet.datastream.DSTableRow;
import jet.datastream.DSTextObj;
import jet.datastream.JRObjectResult;
import jet.export.util.CCUtil;
import jet.export.util.ImageEncoder;

public  class ExportToRtfFlow extends RTFExporter {

	/**
	 * writeImage and beginShape use index 5 for the outer shape type, and index 6 for the embedded
	 * picture.
	 */
	private static final int[] shapeTypeCodes = new int[] {
			20, 1, 2, 3, 19, 202, 75, 24
		};

	// paragraph alignment codes: left, center, right, justified
	private static final String[] alignCodes = new String[] {
			"\\ql", "\\qc" , "\\qr" , "\\qj"
		};
	
	public static final int phoneWidth = FMB.stringWidth(PHONE) * 20;
	
	private boolean limitSize;

	private PrintWriter writer;

	private StringBuffer outBuffer;

	private Hashtable pixelCache;

	private Hashtable imageCache;

	private Vector elementList;

	private int tableCount;

	private int indentLevel;
	
	private int deleteCount;

	private int shapeId;

	private int zOrder;

	private int elementCount;

	private int maxWidth;

	private int maxHeight;

	private int positionMode;

	private int pageOffsetY;

	private int boundsValue;

	private int marginOffsetY;

	private BufferedOutputStream outStream;

	void writeImage(Image image, boolean behindDoc,
			int horzOffset, int vertOffset, int anchorHeight,
			int anchorWidth, int imageWidth, int imageHeight,
			int valign, Color borderColor)
			throws IOException {
		if (image != null) {
			// give a still loading image some time to report its size
			if(anchorHeight !=0 && anchorWidth != 0)
				if(image.getWidth(null) == 0 && image.getHeight(null) == 0) {
					// This waits through at most 200 rounds of waitForImage. If the size is still
					// zero after that, the image is written anyway.
					for(int i=0; i<200;i++) {
						if(image.getWidth(null) != 0 || image.getHeight(null) != 0)
							break;
						waitForImage(image);
					}
				}

			StringBuffer buf = new StringBuffer();
			buf.append("{\\lang1024\\langfe1024{\\shp{\\*\\shpinst");

			// Here imageWidth and imageHeight are written as right and bottom edges, not sizes.
			// Callers pass absolute right/bottom coordinates.
			if (behindDoc) {
				buf.append("\\shpleft").append(0).append("\\shptop").append(0)
						.append("\\shpright").append(imageWidth)
						.append("\\shpbottom").append(imageHeight);
				buf.append("\\shpbxcolumn\\shpbxignore\\shpbypara\\shpbyignore");
				buf.append("\\shpwr2\\shpwrk0");
			} else {
				// Positioning codes here must agree with posrelv below. Mode 1 places the shape
				// relative to the page, shifted down by pageOffsetY. Any other mode places it
				// relative to the margin, shifted up by marginOffsetY.
				if (positionMode == 1) {
					buf.append("\\shpleft").append(horzOffset).append("\\shptop")
							.append(vertOffset + pageOffsetY).append("\\shpright")
							.append(imageWidth).append("\\shpbottom")
							.append(imageHeight + pageOffsetY);

					buf.append("\\shpbxmargin\\shpbypage");
				} else {
					buf.append("\\shpleft").append(horzOffset).append("\\shptop")
							.append(vertOffset - marginOffsetY).append("\\shpright")
							.append(imageWidth).append("\\shpbottom")
							.append(imageHeight - marginOffsetY);
					buf.append("\\shpbxmargin\\shpbymargin");
				}
				buf.append("\\shpwr3\\shpwrk2");
			}
			// Each shape takes a new z-order and shape id. This method uses two ids, one for the
			// shape and one for the embedded picture.
			buf.append("\\shpfblwtxt0").append("\\shpz").append(zOrder++)
					.append("\\shplid").append(shapeId++);
			buf.append("{\\sp{\\sn shapeType}{\\sv ").append(shapeTypeCodes[5])
					.append("}}").append("{\\sp{\\sn dxTextLeft}{\\sv 0}}")
					.append("{\\sp{\\sn dyTextTop}{\\sv 0}}")
					.append("{\\sp{\\sn dxTextRight}{\\sv 0}}")
					.append("{\\sp{\\sn dyTextBottom}{\\sv 0}}")
					.append("{\\sp{\\sn fFlipH}{\\sv 0}}")
					.append("{\\sp{\\sn fFlipV}{\\sv 0}}")
					.append("{\\sp{\\sn fFitTextToShape}{\\sv 1}}")
					.append("{\\sp{\\sn fRecolorFillAsPicture}{\\sv 0}}");
			// borderColor becomes the shape's fill color, and a null color leaves the shape
			// unfilled.
			if (borderColor == null) {
				buf.append("{\\sp{\\sn fFilled}{\\sv ").append(0).append("}}");
            }else{
				buf.append("{\\sp{\\sn fillColor}{\\sv ")
						.append(getColorValue(borderColor)).append("}}");
				buf.append("{\\sp{\\sn fFilled}{\\sv ").append(1).append("}}");
			}
			appendLineProperties(buf, 0, 0, null);
            if(behindDoc) {
				buf.append("{\\sp{\\sn dxWrapDistLeft}{\\sv 0}}");
				buf.append("{\\sp{\\sn dxWrapDistRight}{\\sv 0}}");
			}
			if (positionMode == 1) {
				buf.append("{\\sp{\\sn posrelh}{\\sv 0}}{\\sp{\\sn posrelv}{\\sv 1}}");
			} else {
				buf.append("{\\sp{\\sn posrelh}{\\sv 0}}{\\sp{\\sn posrelv}{\\sv 0}}");
			}
			if (behindDoc)
				buf.append("{\\sp{\\sn fLayoutInCell}{\\sv 1}}");
			buf.append("{\\shptxt\\pard\\plain");
			// This mapping differs from alignCodes: here 1 means right and 2 means center. Any
			// other value writes no alignment code, which leaves the paragraph default.
			switch (valign) {
			case 0:
				buf.append("\\ql"); // left
				break;
            case 1:
				buf.append("\\qr"); // right
				break;
			case 2:
				buf.append("\\qc"); // center
				break;
			}
			buf
					.append(
							"{{\\*\\shppict{\\pict{\\*\\picprop\\shplid")
					.append(shapeId++)
					.append("{\\sp{\\sn shapeType}{\\sv ")
					.append(shapeTypeCodes[6])
					.append("}}")
					.append(
							"{\\sp{\\sn pibFlags}{\\sv 2}}{\\sp{\\sn fLine}{\\sv 0}}")
					.append("{\\sp{\\sn fLayoutInCell}{\\sv 1}}}")
					.append("{\\sp{\\sn dxWrapDistLeft}{\\sv 0}}")
					.append("{\\sp{\\sn dxWrapDistRight}{\\sv 0}}")
					.append(
							"\\picscalex100\\picscaley100\\piccropl0\\piccropr0\\piccropt0\\piccropb0")
					.append("\\picw").append(image.getWidth(null) + 216)
					.append("\\pich").append(image.getHeight(null) + 48)
					.append("\\pngblip ");

			// The picture is embedded as hexadecimal PNG data after \pngblip.
			byte[] imgArray = new ImageEncoder()
					.renderImageToPNG(image);
			String img = toHexString(imgArray);
			buf.append(img);
			buf.append("}}}");
			buf.append("}}}}").append("\n");
			writer.write(buf.toString());
		}
	}
	
	private void writeChart(DSChartPlatform component)
			throws IOException {
		Point pos = getPosition(component);

		// Coordinates are converted at 1440 units per inch, which is twips, the unit RTF positions
		// use.
		int x = Unit.convertUnitToPixel(pos.x, 1440);
		int y = Unit.convertUnitToPixel(pos.y, 1440);
		
		int width = component.getWidth();
		int height = component.getHeight();
		
		int width0 = Unit.convertUnitToPixel(width, 1440);
		int height0 = Unit.convertUnitToPixel(height, 1440);

		int x1 = x + width0;
		int y1 = y + height0;

		int float0 = CCUtil.getIntPropertyByName(component,
				"float");
		if (float0 == 2) {
			float0 = 3;
		}
		Rectangle r = component.getBounds();
		// BufferedImage throws IllegalArgumentException when the bounds have zero width or height.
		BufferedImage img = new BufferedImage(
				r.width, r.height, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();

		// TYPE_INT_RGB has no alpha and starts all black, so the image is filled white first.
		// Otherwise areas the chart does not paint would come out black.
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, r.width, r.height);
		component.paint(g);

		int float1 = getFloatMode(component);
		// Mode 1 floats the chart in front of text, mode 2 places it behind the document, and mode
		// 3 writes it inline. Any other mode writes it inline followed by a paragraph break.
		switch (float1) {
		case 1:
			// width and height are only checked for being non-zero in writeImage. They do not size
			// the picture.
			writeImage(img, false, x, y, width, height, x1, y1,
				0, null);
			break;
		case 2:
			writeImage(img, true, x, y, width, height, x1, y1,
				0, null);
			break;
		case 3:
			writeInlineImage(img, width, height);
			break;
		default:// document
			if (component.getParent()instanceof DSParagraph) {
				// 如果不是paragraph中的第一个chart,则加上回车符
				if (!component.equals(component.getParent().getChildren()
						.get(0))) {
					writer.write("{\\par}");
				}
			}
			writeInlineImage(img, width, height);
			writer.write("{\\par}");
		}
	}

	private void writeText(DSTextObj component)
			throws IOException {
		Point pos = getPosition(component);

		int x = Unit.convertUnitToPixel(pos.x, 1440);
		int y = Unit.convertUnitToPixel(pos.y, 1440);
		int width = Unit.convertUnitToPixel(component
				.getWidth(), 1440);
		int height = Unit.convertUnitToPixel(component
				.getHeight(), 1440);
		Color followerColor = CCUtil
				.getColorPropertyByName(component, "Background");

		getColorIndex(followerColor);
		Vector children = component.getChildren();

		if (followerColor != null) {
			fillBackground(x, y, width, height, followerColor);
		}

		beginChildren(component);
		for (int index = 0; index < children.size(); index++) {
			writeObject((JRObjectResult) children.elementAt(index));
		}
	}

/**
 * 交叉表写入，每个交叉表写入到一个表格中去
 */
	private void writeCrossTab(DSCrossTab component)
			throws IOException {
		Point pos = getPosition(component);

		int x = Unit.convertUnitToPixel(pos.x, 1440);
		int y = Unit.convertUnitToPixel(pos.y, 1440);
		int width = Unit.convertUnitToPixel(component
				.getWidth(), 1440);
		int height = Unit.convertUnitToPixel(component
				.getHeight(), 1440);
		Color background = CCUtil
				.getColorPropertyByName(component, "Background");
		int float0 = getFloatMode(component);
		boolean border = CCUtil.getBooleanPropertyByName(
				component, "Hasborder");
		Color borderColor = CCUtil
				.getColorPropertyByName(component, "BorderColor");
		int gapx = Unit.convertUnitToPixel(component
				.getHGap(), 1440);
		int gapy = Unit.convertUnitToPixel(component
				.getVGap(), 1440);

		StringBuffer sb = new StringBuffer();
		CTLayoutManager layout = new CTLayoutManager(component);
		layout.manageLayout();
		// 计算交叉表的结构
		Hashtable rows = layout.getRows();
		// shape begin --------
		if (limitSize) {
			// With limitSize set, the shape is clamped to maxWidth/maxHeight while its position is
			// kept.
			if (width > this.maxWidth)
				width = maxWidth;
			if (height > maxHeight) {
				height = maxHeight;
			}
		}

		// Everything written between beginShape and endShape becomes the shape's text. Both calls
		// must use the same float0 and buffer so the braces balance.
		beginShape(x, y, width, height, float0, 0, 0, null, null, sb);

		// 按CT结构进行遍历
		int trleft = 0;
		// Rows and cells are looked up by Integer keys 0..size-1, so the keys must be contiguous
		// from zero. A missing key yields a null row or cell.
		for (int y0 = 0; y0 < rows.size(); y0++) {
			// \cellx positions are relative to each row, so the running edge restarts at zero.
			trleft = 0;
			CrossTableRow row = (CrossTableRow) rows.get(new Integer(y0));
			Hashtable cells = row.getCells();
			for (int x0 = 0; x0 < cells.size(); x0++) {
				CTCell cell = (CTCell) cells.get(new Integer(x0));
				// The row definition is written once, before the first cell of each row.
				if (x0 == 0) {
					// 添加行
					if (sb != null) {
						sb.append("\\trowd\\trgaph5");
						sb.append("\\trrh-").append(
								Unit.convertUnitToPixel(
										cell._height,
										1440));// 负值为精确行高
						sb.append("\\trleft0\\irow").append(y0).append(
								"\\irowband").append(y0).append("\\ts15");
						sb
								.append(
										"\\trftsWidth1\\trftsWidthB3\\trautofit1\\tbllkhdrrows\\tbllklastrow\\tbllkhdrcols\\tbllklastcol")
								.append("\n");
					}
				}
				trleft = writeTableCell(cell, background, borderColor, trleft,
						gapx, gapy, border, sb);
			}
			// \row closes the row only after all its cells are written.
			sb.append("{\\row}\n");
		}

		// shape end --------
		endShape(width, height, float0, sb);

		writer.write(sb.toString());
	}

	private int writeTableCell(CTCell cell, Color rowBackground,
			Color borderColor, int trleft, int gapx, int gapy,
			boolean isVasable, StringBuffer sb) throws IOException {
		int _rowSpan = cell._rowSpan;
		int _colSpan = cell._colSpan;
		int width = cell._width;
		CTGridInfo gd = cell.getGridInfo();
		DSField memo = cell._object;

		width = Unit.convertUnitToPixel(width, 1440);
		// Merge flags are only written when the grid info has at most one child. The first cell of
		// a merge gets \clvmgf/\clmgf, and the cells continuing it get \clvmrg/\clmrg.
		if (gd.getChildren().size() <= 1) {
			if (cell._isMergeHead && cell._rowSpan > 0) {
				sb.append("\\clvmgf");
			} else if (_rowSpan > 0) {
				sb.append("\\clvmrg");
			}

			if (cell._isMergeRowHead && cell._colSpan > 0) {
				sb.append("\\clmgf");
			} else if (_colSpan > 0) {
				sb.append("\\clmrg");
			}
		}

		int valign = 1;
		if (memo != null) {
			valign = CCUtil.getIntPropertyByName(memo,
					"Alignment");
		}
		// Every cell is vertically centered. The Alignment property only chooses the paragraph
		// alignment code.
		sb.append("\\clvertalc");
		sb.append("\\clbrdrt");
		sb.append("\\brdr");
		// Visible borders are single lines of width 1 in borderColor. Otherwise \brdrtbl writes no
		// border.
		if (isVasable) {
			sb.append("s");
			sb.append("\\brdrw").append(1);
			sb.append("\\brdrcf").append(getColorIndex(borderColor));
		} else {
			sb.append("tbl");
		}

		sb.append("\\clbrdrl");
		sb.append("\\brdr");
		if (isVasable) {
			sb.append("s");
			sb.append("\\brdrw").append(1);
			sb.append("\\brdrcf").append(getColorIndex(borderColor));
		} else {
			sb.append("tbl");
		}

		sb.append("\\clbrdrb");
		sb.append("\\brdr");
		if (isVasable) {
			sb.append("s");
			sb.append("\\brdrw").append(1);
			sb.append("\\brdrcf").append(getColorIndex(borderColor));
		} else {
			sb.append("tbl");
		}

		sb.append("\\clbrdrr");
		sb.append("\\brdr");
		if (isVasable) {
			sb.append("s");
			sb.append("\\brdrw").append(1);
			sb.append("\\brdrcf").append(getColorIndex(borderColor));
		} else {
			sb.append("tbl");
		}

		// Alignment values below 10 pick an entry of alignCodes by remainder of 3, and 10 or more
		// picks justified. For example, 4 gives index 1 (\qc), 5 gives 2 (\qr) and 12 gives 3
		// (\qj).
		valign = valign < 10 ? valign % 3 : 3;
		sb.append("\\cltxlrtb\\clftsWidth3\\clwWidth").append(width);
		sb.append("\\clshdrawnil").append(alignCodes[valign]);
		// The cell's own fill color takes precedence over the cross-tab background.
		Color cellColor = gd.fillColor;
		if (cellColor != null) {
			sb.append("\\clcbpat").append(getColorIndex(cellColor));
		} else if (rowBackground != null) {
			sb.append("\\clcbpat").append(getColorIndex(rowBackground));
		}
		// \cellx is the cell's right edge measured from the row start, pulled 5 in from the
		// running edge. The return value moves on by the full width, so with trleft 0 and width
		// 1440 this writes \cellx1435 and returns 1440 as the next cell's left edge.
		sb.append("\\intbl").append("\\cellx").append(
				trleft + width - 5).append(" ");
		// Cell content sits in its own group so its formatting ends before \cell.
		sb.append("{");
		if (memo != null) {
			writeCellContent(memo, gapx, gapy, sb);
		}

		sb.append("}");
		sb.append("\\cell").append("\n");
		return trleft + width;
	}

	private void writeTable(DSTableObject component)
			throws IOException {
		StringBuffer sb = new StringBuffer();

		Point pos = getPosition(component);

		int x = Unit.convertUnitToPixel(pos.x, 1440);
		int y = Unit.convertUnitToPixel(pos.y, 1440);
		int width = Unit.convertUnitToPixel(component
				.getWidth(), 1440);
		int height = Unit.convertUnitToPixel(component
				.getHeight(), 1440);
		Color background = CCUtil
				.getColorPropertyByName(component, "Background");
		int float0 = getFloatMode(component);

		if (limitSize) {
			if (width > this.maxWidth)
				width = maxWidth;
			if (height > this.maxHeight) {
				height = maxHeight;
			}
		}
		boolean horizontal = CCUtil.getBooleanPropertyByName(
				component, "Horizontal");
		beginShape(x, y, width, height, float0, 0, 0, null, null, sb);
		List lines = component.getCells();
		for (int r = 0; r < lines.size(); r++) {
			List cells = (List) lines.get(r);
			if (cells.size() <= 0)
				return;
			DSTableRow b = (DSTableRow) ((DSTableCell) cells
					.get(0)).getParent();
			// Rows marked Invisible are left out of the table. The row object is found as the
			// parent of its first cell.
			if (!CCUtil.getBooleanPropertyByName(b, "Invisible"))
				writeTableRow(cells, background, horizontal, sb);
		}
		// shape end --------
		endShape(width, height, float0, sb);

		writer.write(sb.toString());
	}

	/**
	 * Opens a text-box shape. With float0 4 it is wrapped in a SHAPE field and anchored at 0,0.
	 * Otherwise it is positioned like writeImage, by positionMode.
	 */
	void beginShape(int x, int y, int width, int height, int float0,
			int styleValue, int alignValue, Color followerColor,
			Color background, StringBuffer sb) {

		int properties = 0;
		// The shape is filled only when followerColor is given.
		if (followerColor != null) {
			properties = 1;
		}

		// centimeters to EMU
		int align = (int) (Unit
				.convertUnitToCentimeter(alignValue) * 360000.0);

		if (float0 == 4) {
			sb
					.append("{\\field\\fldedit\\fldlock{\\*\\fldinst")
					.append("{\\hich\\af0\\dbch\\af13\\loch\\f0  SHAPE  \\\\* MERGEFORMAT }}")
					.append("{\\fldrslt");

			sb.append("{\\lang1024\\langfe1024{\\shp{\\*\\shpinst")
					.append("\\shpleft0\\shptop0\\shpright").append(width)
					.append("\\shpbottom").append(height);
			sb
					.append(
							"\\shpbxcolumn\\hpbxignore\\shpbypara\\shpbyignore\\shpwr3\\shpwrk0\\shpfblwtxt0\\shplockanchor");
			sb.append("{\\sp{\\sn shapeType}{\\sv ")
					.append(shapeTypeCodes[5]).append("}}").append(
							"{\\sp{\\sn fFlipH}{\\sv 0}}{\\sp{\\sn fFlipV}{\\sv 0}}");
			sb.append("{\\sp{\\sn dxTextLeft}{\\sv 0}}").append(
					"{\\sp{\\sn dyTextTop}{\\sv 0}}").append(
					"{\\sp{\\sn dxTextRight}{\\sv 0}}").append(
					"{\\sp{\\sn dyTextBottom}{\\sv 0}}");
			sb.append("{\\sp{\\sn dxWrapDistLeft}{\\sv ").append(0)
					.append("}}").append("{\\sp{\\sn dxWrapDistRight}{\\sv ")
					.append(0).append("}}");
			sb.append("{\\sp{\\sn fFilled}{\\sv ").append(properties)
					.append("}}");
			sb.append("{\\sp{\\sn fillColor}{\\sv ").append(
					getColorValue(followerColor)).append("}}").append(
					"{\\sp{\\sn fLine}{\\sv ").append(0).append("}}");
			sb.append("{\\sp{\\sn posrelh}{\\sv 3}}{\\sp{\\sn posrelv}{\\sv 3}}")
					.append("{\\sp{\\sn fLayoutInCell}{\\sv 1}}").append(
							"{\\sp{\\sn fAllowOverlap}{\\sv 1}}").append(
							"{\\sp{\\sn fBehindDocument}{\\sv 0}}").append(
							"{\\sp{\\sn fLayoutInCell}{\\sv 1}}");

			appendLineProperties(sb, styleValue, align, background);
			sb.append("{\\shptxt").append("\n");
		} else {
        	 
			sb.append("{\\lang1024\\langfe1024\\noproof{\\shp{\\*\\shpinst");
			if (positionMode == 1) {
				sb.append("\\shpleft").append(x).append("\\shptop").append(
						y + pageOffsetY).append("\\shpright").append(x + width)
						.append("\\shpbottom").append(y + height + pageOffsetY);
				sb.append("\\shpbxmargin\\shpbypage");
			} else {
				sb.append("\\shpleft").append(x).append("\\shptop").append(
						y - this.marginOffsetY).append("\\shpright").append(
						x + width).append("\\shpbottom").append(
						y + height - marginOffsetY);
				sb.append("\\shpbxmargin\\shpbymargin");
			}

			sb.append("\\shpwr3\\shpwrk2");
			sb.append("\\shpfblwtxt0").append("\\shpz").append(zOrder++)
					.append("\\shplid").append(shapeId++);
			sb.append("{\\sp{\\sn shapeType}{\\sv ")
					.append(shapeTypeCodes[5]).append("}}").append(
							"{\\sp{\\sn fFlipH}{\\sv 0}}").append(
							"{\\sp{\\sn fFlipV}{\\sv 0}}").append(
							"{\\sp{\\sn dxTextLeft}{\\sv 0}}").append(

							"{\\sp{\\sn dyTextTop}{\\sv 0}}").append(
							"{\\sp{\\sn dxTextRight}{\\sv 0}}").append(
							"{\\sp{\\sn dyTextBottom}{\\sv 0}}").append(
							"{\\sp{\\sn fFitTextToShape}{\\sv 1}}").append(
							"{\\sp{\\sn fRecolorFillAsPicture}{\\sv 0}}");

			if (positionMode == 1) {
				sb.append("{\\sp{\\sn posrelh}{\\sv 0}}{\\sp{\\sn posrelv}{\\sv 1}}");
			} else {
				sb.append("{\\sp{\\sn posrelh}{\\sv 0}}{\\sp{\\sn posrelv}{\\sv 0}}");
			}
			sb.append("{\\sp{\\sn fFitTextToShape}{\\sv 1}}");
			sb.append("{\\sp{\\sn fFilled}{\\sv ").append(properties)
					.append("}}");

			appendLineProperties(sb, styleValue, align, background);
			sb.append("{\\shptxt").append("\n");
		}
	}

	/**
	 * Closes the groups opened by beginShape for the same float0. With float0 4 it also adds a
	 * picture of width by height, then a section break.
	 */
	void endShape(int width, int height, int float0, StringBuffer sb) {
		if (float0 == 4) {
			sb
					.append("\\pard\\ql\\li0\\ri0\\widctlpar\\aspalpha\\aspnum\\faauto\\adjustright\\rin0\\lin0\\itap0 {\\par }");

			sb.append("}}}}");
            sb.append("{{\\pict{\\*\\picprop\\defshp")
					.append("{\\sp{\\sn shapeType}{\\sv ").append("75")
					.append("}}").append("{\\sp{\\sn fFlipH}{\\sv 0}}")
					.append("{\\sp{\\sn fFlipV}{\\sv 0}}").append(
							"{\\sp{\\sn fLayoutInCell}{\\sv 1}}}");
			sb.append(
					"\\picscalex100\\picscaley100\\piccropl0\\piccropr0\\piccropt0\\piccropb0")
					.append("\\picwgoal").append(width)
					.append("\\pichgoal").append(height).append(
							"\\wmetafile8");

			sb.append("}}}}").append("\n");

			sb.append("\\sectd\\linex0\\endnhere\\sectdefaultcl").append(
					"{\\par}").append("\n");
		} else {
			sb
					.append("\\pard\\ql\\li0\\ri0\\widctlpar\\aspalpha\\aspnum\\faauto\\adjustright\\rin0\\lin0\\itap0 {\\par }");
			sb.append("}}}}").append("\n");
		}
	}

}
