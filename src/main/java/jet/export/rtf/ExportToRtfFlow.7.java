package jet.export.rtf;

import com.mirevo.util.JRLog;
import guitools.toolkit.Unit;

import java.awt.Color;
import java.awt.Font;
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
import jet.JResource;
import jet.datastream.DSBarcode;
import jet.datastream.DSChartPlatform;
import jet.datastream.DSColumn;
import jet.datastream.DSField;
import jet.datastream.DSPicture;
import jet.datastream.DSShape;
import jet.datastream.DSTable;
import jet.datastream.DSTableCell;
import jet.datastream.DSTableRow;
import jet.datastream.DSTextBox;
import jet.datastream.JRObjectResult;
import jet.datastream.JRVisiableResult;
import jet.datastream.render.Render;
import jet.datastream.render.RenderText;
import jet.export.util.CCUtil;
import jet.export.util.DSShapeRegion;
import jet.export.util.ImageEncoder;
import jet.util.FontSets;

/**
 * Writes report results as flowing RTF. Positions and sizes are converted with a resolution of
 * 1440, the RTF twips per inch.
 */
public class ExportToRtfFlow extends RTFExporter {

  private boolean firstChild;

  private PrintWriter out;
 
  private int shapeId;
  /**
   * -1 when no filled text box is open.
   */
  private int currentTop;
  private int maxY;
  private int fillCount;
  private boolean appendMode;
  private int fillDepth;
  private int alignDepth;

  private static final String[] alignCodes = { "\\ql", "\\qc", "\\qr", "\\qj"};

  private static final int[] shapeTypeCodes = { 20, 1, 2, 3, 19, 202, 75, 24 };

  public static final String CONTACT = "to purchase contact " + JResource.getMessage("Sale");

  public static final String PHONE = JResource.getMessage("SalePhone") + " / " + JResource.getMessage("homeURL");

  public static final Font  FT = FontSets.getFont("*ArialNarrow", Font.PLAIN, 20);

  public static final Font FB = FontSets.getFont("*ArialNarrow", Font.PLAIN, 12);

  /**
   * Font metrics are multiplied by 20, the number of twips per point.
   */
  public static final int  TH  = FMT.getHeight()*20;

  public static final int  BH  = FMB.getHeight()*20;

  public static final int  TW = FMT.stringWidth("JReport Evaluation Copy")*20;

  public static final int BW1 = FMB.stringWidth(CONTACT)*20;

  public static final int BW2 = FMB.stringWidth(PHONE)*20;

  public static final Color DEF_COLOR =  Color.cyan;

  // Width of one pixel in twips
  private static final int _onePixelTwips  = Unit.convertPixelToUnit(1, 1440);


  private int elementCount;

  private int rowCount;

  private int columnCount;

  private boolean hasBackground;

  private String imageText;

  private int maxX;


  private boolean blackText;

  private StringBuffer pendingText;


  private int errorCount;



  private int existsCount;


  private int cellCount;

  
  private Hashtable unitCache; 

  private int ascentCount;

  private int blueCount;

  private int booleanCount;

  
  private int bytesCount;


  private BufferedOutputStream outputStream;

 

  // for table
  private void writeRow(List aList, Color aBackground, boolean left,
      StringBuffer aBuf) throws IOException {
    aBuf.append("\\trowd\\trgaph0\\trleft-5");

    for (int i = 0; i < aList.size(); i++) {
      DSTableCell tmpCell = (DSTableCell) aList.get(i);
      DSTableRow tmpRow = (DSTableRow) tmpCell.getParent();

      if (i == 0) {
        if (aBuf != null) {
          // A negative \trrh makes the row height exact in RTF. Only the first cell sets it,
          // because all cells of a row share one height.
          aBuf.append("\\trrh-").append(
              Unit.convertUnitToPixel(tmpCell.getHeight(), 1440));
          aBuf.append("\\trftsWidth1\\trftsWidthB3" + "\\trautofit1");
        }
      }

      Color tmpBackground = CCUtil.getColorPropertyByName(tmpRow, "Background");
      Color background;

      // A background on the row overrides the one passed in. The cell's own background can still
      // override both in writeTableCell.
      if (tmpBackground == null) {
        background = aBackground;
      } else {
        background = CCUtil.getColorPropertyByName(tmpRow, "Background");
      }

      // An invisible cell writes nothing, not even a \cellx, so the row has fewer RTF cells than
      // the list.
      if (!CCUtil.getBooleanPropertyByName(tmpCell, "Invisible")) {
        writeTableCell(tmpCell, background, left, aBuf);
      }
    }

    aBuf.append("{\\row}\n");
  }

  
  // for table
  private void writeTableCell(DSTableCell aCell, Color aBackground,
      boolean left, StringBuffer aBuf) throws IOException {
    int xPos;
    JRVisiableResult tmpParent = (JRVisiableResult) aCell.getParent();

    if (left) {
      xPos = Unit.convertUnitToPixel(tmpParent.getX(), 1440);
    } else {
      xPos = Unit.convertUnitToPixel(aCell.getX(), 1440);
    }

    int cellWidth = Unit.convertUnitToPixel(aCell.getWidth(), 1440);
    int dsAlignment = CCUtil.getIntPropertyByName(aCell, "Alignment");

    // Vertical placement: 0 to 2 and 9 go to the top, 6 to 8 and 11 go to the bottom, and any
    // other value is centred.
    if ((dsAlignment >= 0 && dsAlignment <= 2) || dsAlignment == 9) {
      aBuf.append("\\clvertalt");
    } else if ((dsAlignment > 5 && dsAlignment <= 8) || dsAlignment == 11) {
      aBuf.append("\\clvertalb");
    } else {
      aBuf.append("\\clvertalc");
    }


    if (CCUtil.getIntPropertyByName(aCell, "TopLine") != 0) {
      aBuf.append("\\clbrdrt");
      aBuf.append("\\brdr").append(borderStyleName(CCUtil.getIntPropertyByName(aCell, "TopLine")));

      int borderWidth = CCUtil.getIntPropertyByName(aCell, "border-top-width");

      borderWidth = Unit.convertUnitToPixel(borderWidth, 1440);

      aBuf.append("\\brdrw").append(borderWidth);

      Color aColor = CCUtil.getColorPropertyByName(aCell, "border-top-color");

      aBuf.append("\\brdrcf").append(colorIndex(aColor));
    }

    if (CCUtil.getIntPropertyByName(aCell, "LeftLine") != 0) {
      aBuf.append("\\clbrdrl");
      aBuf.append("\\brdr").append(borderStyleName(CCUtil.getIntPropertyByName(aCell, "LeftLine")));

      int borderWidth = CCUtil.getIntPropertyByName(aCell, "border-left-width");

      borderWidth = Unit.convertUnitToPixel(borderWidth, 1440);

      aBuf.append("\\brdrw").append(borderWidth);

      Color aColor = CCUtil.getColorPropertyByName(aCell, "border-left-color");

      aBuf.append("\\brdrcf").append(colorIndex(aColor));
    }

    if (CCUtil.getIntPropertyByName(aCell, "BottomLine") != 0) {
      aBuf.append("\\clbrdrb");
      aBuf.append("\\brdr").append(borderStyleName(CCUtil.getIntPropertyByName(aCell, "BottomLine")));

      int borderWidth = CCUtil.getIntPropertyByName(aCell, "border-bottom-width");

      borderWidth = Unit.convertUnitToPixel(borderWidth, 1440);

      aBuf.append("\\brdrw").append(borderWidth);

      Color aColor = CCUtil.getColorPropertyByName(aCell, "border-bottom-color");

      aBuf.append("\\brdrcf").append(colorIndex(aColor));
    }

    if (CCUtil.getIntPropertyByName(aCell, "RightLine") != 0) {
      aBuf.append("\\clbrdrr");
      aBuf.append("\\brdr").append(borderStyleName(CCUtil.getIntPropertyByName(aCell, "RightLine")));
      
      int borderWidth = CCUtil.getIntPropertyByName(aCell, "border-right-width");

      borderWidth =  Unit.convertUnitToPixel(borderWidth, 1440);

      aBuf.append("\\brdrw").append(borderWidth);

      Color aColor = CCUtil.getColorPropertyByName(aCell, "border-right-color");

      aBuf.append("\\brdrcf").append(colorIndex(aColor));
    }

    // Indexes alignCodes by column: 0, 3, 6 and 9 give \ql, 1, 4, 7 give \qc, 2, 5, 8 give \qr,
    // and 10 or more gives \qj. For example, 7 % 3 = 1 selects \qc.
    final int align = (dsAlignment < 10) ? (dsAlignment % 3) : 3;

    aBuf.append("\\cltxlrtb").append("\\clftsWidth3").append("\\clwWidth")
        .append(cellWidth).append("\\clshdrawnil").append(alignCodes[align]);

    // Set the cell color
    Color tmpCellColor = CCUtil.getColorPropertyByName(aCell, "Background");

    if (tmpCellColor != null) {
      aBuf.append("\\clcbpat").append(colorIndex(tmpCellColor));
    } else if (aBackground != null) {
      aBuf.append("\\clcbpat").append(colorIndex(aBackground));
    }

    // \cellx is the cell's right edge. It subtracts the same 5 units that \trleft-5 shifts the
    // row.
    aBuf.append("\\intbl").append("\\cellx").append(xPos + cellWidth - 5).append(
        " ");

    Vector children = aCell.getChildren();

    aBuf.append("{");

    // Order the children by x position
    for (int i = 0; children.size() > 1 && i < children.size(); i++) {
      JRVisiableResult obj = (JRVisiableResult) children.elementAt(i);

      for (int j = i + 1; j < children.size(); j++) {
        JRVisiableResult obj2 = (JRVisiableResult) children.elementAt(j);

        if (obj2.getX() < obj.getX()) {
          children.remove(j);
          children.add(i, obj2);
          obj = obj2;
        }
      }
    }

    for (int i = 0; i < children.size(); i++) {
      JRObjectResult obj = (JRObjectResult) children.elementAt(i);

      if (obj instanceof DSField) {
        writeField((DSField) obj, 0, 0, aBuf);
      } else if (obj instanceof DSChartPlatform) {
        writeChart(((DSChartPlatform) obj), aBuf);
      } else if ( obj instanceof DSPicture) {
        DSPicture img = (DSPicture)obj;
        this.writePicture(img);
      }
    }

    aBuf.append("\\e2\\cell}");
  }

  private void writeChart(DSChartPlatform chart, StringBuffer aBuf)
      throws IOException {
    Point pt = getPosition(chart);
    int x1 = Unit.convertUnitToPixel(pt.x, 1440);
    int y1 = Unit.convertUnitToPixel(pt.y, 1440);
    int chartWidth = chart.getWidth();
    int chartHeight = chart.getHeight();
    // Determine the end points of the chart.
    int x2 = Unit.convertUnitToPixel(x1 + chartWidth - 1, 1440);
    int y2 = Unit.convertUnitToPixel(y1 + chartHeight - 1, 1440);

    Rectangle r = chart.getBounds();

    BufferedImage image = new BufferedImage(r.width, r.height,
        BufferedImage.TYPE_INT_RGB);

    Graphics ig = image.getGraphics();

    ig.setColor(Color.WHITE);
    ig.fillRect(0, 0, r.width, r.height);
    chart.paint(ig);

    Image img = image;

    if (img != null) {
      int iw = Unit.convertUnitToPixel(chartWidth, 96);
      int ih = Unit.convertUnitToPixel(chartHeight, 96);

      // The image is rendered at the chart's bounds and rescaled only when that differs from the
      // chart size at 96 dpi.
      if ((img.getWidth(null) != iw) || (img.getHeight(null) != ih)) {
        img = img.getScaledInstance(iw, ih, Image.SCALE_SMOOTH);
      }

      waitForImage(img);

      // Wait until the image reports a size
      if ((iw != 0) && (ih != 0)) {
        if ((img.getWidth(null) == 0) && (img.getHeight(null) == 0)) {
          for (int i = 0, ms = 200; 
          (i < ms) && (img.getWidth(null) == 0) && (img.getHeight(null) == 0); i++) {
            waitForImage(img);
          }
        }
      }

      // shapeId increases once per picture, so each \shplid is distinct within this exporter.
      aBuf.append("{{\\*\\shppict{\\pict{\\*\\picprop\\shplid")
          .append(shapeId++).append("{\\sp{\\sn shapeType}{\\sv ").append(
              shapeTypeCodes[6]).append("}}").append(
              "{\\sp{\\sn pibFlags}{\\sv 2}}{\\sp{\\sn fLine}{\\sv 0}}").append(
              "{\\sp{\\sn fLayoutInCell}{\\sv 1}}}").append(
              "{\\sp{\\sn dxWrapDistLeft}{\\sv 0}}").append(
              "{\\sp{\\sn dxWrapDistRight}{\\sv 0}}").append(
              "\\picscalex100\\picscaley100\\piccropl0\\piccropr0\\piccropt0\\piccropb0")
          .append("\\picw").append(x2 + 216).append("\\pich").append(y2 + 48)
          .append("\\pngblip ");

      byte[] imgCache = (new ImageEncoder()).renderImageToPNG(img);

      aBuf.append(encodeImageData(imgCache));
      aBuf.append("}}}").append("\n");
    }
  }

  private void writeField(DSField aField, int x0, int y0, StringBuffer buf)
      throws IOException {
    Render render = aField.getRender();

    // Barcodes (type 264) are written only by writeBarcode and never fall through to the text and
    // non-text paths. A failure there is logged and the rest of the cell continues.
    if (aField.getObjectType() == 264) {
      try {
        writeBarcode((DSBarcode)aField);
      } catch( Exception e ) {
        if(JRLog.isError(2)){
          JRLog.error(2, 2403002, e);
        }
      }
    }

    if (aField.getObjectType() != 264) {
      if (render instanceof RenderText) {
        writeTextField(aField, x0, y0, buf);
      } else {
        writeNonTextField(aField, buf);
      }
    }
  }

  private void writeTextBox(DSTextBox textBox) throws IOException {
    StringBuffer aBuf = new StringBuffer(256);
    Point pt = getPosition(textBox);
    int x1 = Unit.convertUnitToPixel(pt.x, 1440);
    int y1 = Unit.convertUnitToPixel(pt.y, 1440);

    int width = Unit.convertUnitToPixel(textBox.getWidth(), 1440);
    int height = Unit.convertUnitToPixel(textBox.getHeight(), 1440);

    Color background = CCUtil.getColorPropertyByName(textBox, "Background");
    int alignment = getLayoutMode(textBox);
    int lineStyle = 0;
    int lineLeft = CCUtil.getIntPropertyByName(textBox, "LeftLine");
    int lineRight = CCUtil.getIntPropertyByName(textBox, "RightLine");
    int lineTop = CCUtil.getIntPropertyByName(textBox, "TopLine");
    int lineBottom = CCUtil.getIntPropertyByName(textBox, "BottomLine");
    int borderWidth = -1;

    Color borderColor = null;

    // The first side with a line, checked in the order left, top, right, bottom, gives the style
    // and width for the whole box. A borderWidth of -1 means no side has a line.
    if (lineLeft != 0) {
      lineStyle = lineLeft;

      borderWidth = CCUtil.getIntPropertyByName(textBox, "border-left-width");

      borderColor = CCUtil.getColorPropertyByName(textBox, "border-top-color");
    } else if (lineTop != 0) {
      lineStyle = lineTop;

      borderWidth = CCUtil.getIntPropertyByName(textBox, "border-top-width");

      borderColor = CCUtil.getColorPropertyByName(textBox, "border-top-color");
    } else if (lineRight != 0) {
      lineStyle = lineRight;

      borderWidth = CCUtil.getIntPropertyByName(textBox, "border-right-width");

      borderColor = CCUtil.getColorPropertyByName(textBox, "border-top-color");
    } else if (lineBottom != 0) {
      lineStyle = lineBottom;

      borderWidth = CCUtil.getIntPropertyByName(textBox, "border-bottom-width");

      borderColor = CCUtil.getColorPropertyByName(textBox, "border-top-color");
    }

    Vector children = textBox.getChildren();

    switch (getLayoutMode(textBox)) {
    case 1:
      fillDepth++;
      // currentTop is set in report units (not converted) to the box's bottom edge and reset to -1
      // when the box is closed. fillDepth and alignDepth count how deeply these two kinds of box
      // are nested.
      currentTop = pt.y + textBox.getHeight();

      if (background != null) {
        fillArea(x1, y1, width, height, background);
      }

      for (int i = 0; i < children.size(); i++) {
        writeObject((JRObjectResult) children.elementAt(i));
      }

      closeFilledBox(textBox);
      currentTop = -1;
      fillDepth--;

      break;

    default:
      alignDepth++;
      writeTextBoxStart(x1, y1, width, height, alignment, lineStyle, borderWidth,
          background, borderColor, aBuf);
      out.write(aBuf.toString());

      int verticalAlignment = CCUtil.getIntPropertyByName(textBox,
          "VerticalAlignment");

      for (int i = 0; i < children.size(); i++) {
        // Only the first child, and only when VerticalAlignment is not 1, is flagged as
        // firstChild. Every later child clears the flag.
        if ((i == 0) && (verticalAlignment != 1)) {
          firstChild = true;
        } else {
          firstChild = false;
        }

        writeObject((JRObjectResult) children.get(i));
      }

      StringBuffer endBuf = new StringBuffer(256);

      writeTextBoxEnd(width, height, alignment, endBuf);
      out.write(endBuf.toString());
      alignDepth--;
      break;
    }
  }

  String borderStyleName(int dsStyle) {
    // The result follows \brdr. 0 gives \brdrtbl, which means no border in RTF. Unknown styles
    // fall back to a single line.
    switch (dsStyle) {
    case 0:
      return "tbl";
    case 1:
      return "s";
    case 2:
      return "dash";
    case 3:
      return "dot";
    case 4:
      return "dashd";
    case 5:
      return "db";
    }

    return "s";
  }

  private void writeTable(DSTable table) {
    Point pt = getPosition(table);
    int x1 = Unit.convertUnitToPixel(pt.x, 1440);
    int y1 = Unit.convertUnitToPixel(pt.y, 1440);
    int width = Unit.convertUnitToPixel(table.getWidth(), 1440);
    int height = Unit.convertUnitToPixel(table.getHeight(), 1440);
    Color background = CCUtil.getColorPropertyByName(table, "Background");
    Rectangle rec = new Rectangle(x1, y1, width, height);

    // The table background is written first, so column fills and the border come after it. The
    // border is drawn last and is one pixel wide.
    if (background != null) {
      fillArea(x1, y1, width, height, background);
    }

    // Now format the columns
    Vector columns = table.getChildren();

    if (columns != null) {
      writeColumns(columns, rec);
    }

    if (CCUtil.getBooleanPropertyByName(table, "ShowBorder")) {
      ShapeInfo tmpInfo = new ShapeInfo(x1, y1, width, height, Color.black,
          null, 1, _onePixelTwips, 1);
      writeShapeInfo(tmpInfo);
    }
  }

  void writeColumns(Vector columns, Rectangle rect) {
    StringBuffer buf = new StringBuffer(256);
    Color background = null;
    Color borderColor = null;
    int y1 = rect.y;
    int height = rect.height;

    for (int i = 0; i < columns.size(); i++) {
      DSColumn column = (DSColumn) columns.elementAt(i);
      Point pt = getPosition(column);
      // Column positions are relative to the table, so the table's x is added.
      int x1 = Unit.convertUnitToPixel(pt.x, 1440) + rect.x;
      int width = Unit.convertUnitToPixel(column.getWidth(), 1440);
      background = CCUtil.getColorPropertyByName(column, "Background");

      if (background != null) {
        // Inset the fill by one unit
        fillArea(x1 + 1, y1 + 1, width - 2, height - 1, background);
      }

      if (CCUtil.getBooleanPropertyByName(column, "ShowBorder")) {
        // Each bordered column gets a vertical line on its last pixel, running the table's full
        // height. The lines are collected and written in one go after the loop.
        buf.append(buildLine(x1 + width - 1, y1, x1 + width - 1, y1 + height,
            Color.black, _onePixelTwips, 1));
      }
    }

    out.write(buf.toString());
  }

  
  private void writeShape(DSShape shape) {
    int type = shape.getObjectType();
    Color backGround = null;
    Color lineColor = null;
    int style = 0;
    int size = 0;

    // Type 18 produces no output.
    if (type == 18) {
      return;
    }

    DSShapeRegion sRegion = new DSShapeRegion(shape, false);
    Rectangle rec = sRegion.getShapeRegion();

    if (rec != null) {
      int shapeType = 0;
      int x1 = Unit.convertUnitToPixel(rec.x, 1440);
      int y1 = Unit.convertUnitToPixel(rec.y, 1440);
      int width = Unit.convertUnitToPixel(rec.width, 1440);
      int height = Unit.convertUnitToPixel(rec.height, 1440);

      // Types other than lines are inset by half the border width and shrunk by the whole width,
      // so the stroke stays inside the region. For example, size 4 moves x and y by 2 and reduces
      // width and height by 4.
      if (type != 22) {
        lineColor = CCUtil.getColorPropertyByName(shape, "BorderColor");
        backGround = CCUtil.getColorPropertyByName(shape, "Background");
        style = CCUtil.getIntPropertyByName(shape, "BorderStyle");
        size = CCUtil.getIntPropertyByName(shape, "BorderWidth");
        if(size > 0){
          x1 += (size >> 1);
          y1 += (size >> 1);
          width -= size;
          height -= size;
        }
      } else {
        // Line
        lineColor = CCUtil.getColorPropertyByName(shape, "LineColor");
        size = CCUtil.getIntPropertyByName(shape, "LineWidth");
        style = CCUtil.getIntPropertyByName(shape, "LineStyle");
      }

      // Only 19, 20 and 23 become RTF shapes (3, 2 and 1). Type 22 is drawn as a line. Any other
      // type writes nothing.
      switch (type) {
      case 23:
        shapeType = 1;
        break;
      case 20:
        shapeType = 2;
        break;
      case 19:
        shapeType = 3;
        break;
      default:
        break;
      }

      switch (type) {
      case 22:
        out.print(buildLine(x1, y1, x1 + width, y1 + height, lineColor, size, style));
        break;

      case 19:
      case 20:
      case 23:
        out.print(this.buildShape(x1, y1, width, height, lineColor, backGround,
            style, size, shapeType));
        break;
      }
    }
  }

  private void writeWatermark() {
    StringBuffer buf = new StringBuffer(512);
    int xOrig = Unit.convertInchToPixel(2.0, 1440);
    int yOrig = Unit.convertInchToPixel(1.0, 1440);
    int xGap = Unit.convertInchToPixel(3.0, 1440);
    int yGap = Unit.convertInchToPixel(2.0, 1440);

    int[] defaultPara = new int[7];
    resolveFontName("Arial Narrow");

    // Tiles step diagonally, 3 inches right and 2 inches down, starting at (2 in, 1 in). At 1440
    // per inch this is a start of (2880, 1440) and steps of (4320, 2880). The loop stops once x
    // reaches maxX or y reaches maxY.
    for ( ; xOrig < maxX; xOrig += xGap, yOrig += yGap ) {
      if( yOrig >= maxY ){
        break;
      }
      // All three lines are centred on xOrig. The title sits BH/2 + 280 above yOrig and the phone
      // line the same distance below it.
      int xMarginHeader = xOrig - TW/2;
      int xMarginFooter = xOrig - BW1/2;
      int xMarginCall = xOrig - BW2/2;

      int yMarginHeader = yOrig - BH/2 - 280;
      int yMarginFooter = yOrig;
      int yMarginCall = yOrig + BH/2 + 280;

      defaultPara[0] = FT.isBold() ? 1 : 0;
      // RTF font sizes are in half-points, so 20 pt becomes 40. defaultPara[0] is the bold flag.
      defaultPara[4] = FT.getSize() * 2;

      this.writeTextBlock(false, new int[] { xMarginHeader, yMarginHeader, TW, TH }, "JReport Evaluation Copy", defaultPara,
          new Color[2], FT, 0, 0, 1, 1, 20, 0, "Arial Narrow", DEF_COLOR, null, null, false);

      defaultPara[0] = FB.isBold() ? 1 : 0;
      defaultPara[4] = FB.getSize() * 2;

      this.writeTextBlock(false, new int[] { xMarginFooter, yMarginFooter, BW1, BH }, CONTACT, defaultPara,
          new Color[2], FB, 0, 0, 1, 1, 12, 0, "Arial Narrow", DEF_COLOR, null, null, false);

      this.writeTextBlock(false, new int[] { xMarginCall, yMarginCall, BW2, BH }, PHONE, defaultPara,
          new Color[2], FB, 0, 0, 1, 1, 12, 0, "Arial Narrow", DEF_COLOR, null, null, false);

    }
    out.write(buf.toString());
  }
  
}
