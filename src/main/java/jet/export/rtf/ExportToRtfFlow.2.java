package jet.export.rtf;

import com.mirevo.util.JRLog;
import guitools.toolkit.Unit;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Point;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import jet.JResource;
import jet.datastream.DSBody;
import jet.datastream.DSContainer;
import jet.datastream.DSMap;
import jet.datastream.DSMultiValueContainer;
import jet.datastream.DSParagraph;
import jet.datastream.DSPicture;
import jet.datastream.DSSection;
import jet.datastream.DSTabular;
import jet.datastream.DSTabularCell;
import jet.datastream.JRObjectResult;
import jet.datastream.JRVisiableResult;
import jet.export.util.CCUtil;
import jet.thinviewer.JReportMap;
import jet.util.FontSets;

/**
 * Writes report results as flowing RTF. Positioned layouts are drawn as backgrounds and frames,
 * and other layouts become (possibly nested) table rows and paragraphs.
 */
public class ExportToRtfFlow extends RTFExporter
{
	private boolean inCell;

	private static final int[] shapeTypeCodes ={20, 1, 2, 3, 19, 202, 75, 24};
	public static final String[] NEWBORDERWIDTH = { "border-top-width",
														"border-left-width",
														"border-bottom-width",
														"border-right-width"};
	public static final String[] NEWBORDERCOLOR = {	"border-top-color",
														"border-left-color",
														"border-bottom-color",
														"border-right-color"};

	public static final String CONTACT = "to purchase contact "+JResource.getMessage("Sale");
	public static final String PHONE = JResource.getMessage("SalePhone")+
											" / "
											+JResource.getMessage("homeURL");

	public static final Font FT = FontSets.getFont("*ArialNarrow", 0, 20);
	public static final Font FB = FontSets.getFont("*ArialNarrow", 0, 12);

	/**
	 * Fonts and metrics are built once, when the class loads, and shared by all instances.
	 */
	public static final FontMetrics FMT = getFontMetrics(FT);
	public static final FontMetrics FMB = getFontMetrics(FB);
	/**
	 * Metrics are multiplied by 20 to turn points into twips (20 per point); a height of 23
	 * becomes 460.
	 */
	public static final int TH = FMT.getHeight() * 20;
	public static final int TW = FMT.stringWidth("JReport Evaluation Copy")*20;
	public static final int BW2 = FMB.stringWidth(ExportToRtfFlow.PHONE)*20;

	public static final Color DEF_COLOR = Color.cyan;

	private static final String[] charStyleTags = {"\\b", "\\i", "\\strike", "\\ul"};

	private PrintWriter writer;

	private StringBuffer pixelBuffer;
	private StringBuffer centimeterBuffer;
	private Hashtable pixelCache;

	private int cellWidth;
	private int cellHeight;
	private int tableDepth;
	private int rectDepth;
	private int defaultTabStop;
	private int cellCount;

	private boolean offsetByY;

	private BufferedOutputStream rtfOutput;

	private void writeHeader(DSSection header) throws IOException{
		if (JRLog.isTrace(5))
			JRLog.trace(5, 5403002,header);
		writer.write("{\\header\\pard\\plain ");
		Point headerPoint = getLocation(header);
		// Converting with 1440 units per inch yields twips, the unit RTF uses for positions and
		// sizes.
		int printTop= Unit.convertUnitToPixel(headerPoint.x,1440);
		int printLeft=Unit.convertUnitToPixel(headerPoint.y,1440);
		int printRight= Unit.convertUnitToPixel(header.getWidth(),1440);
		int printBottom=Unit.convertUnitToPixel(header.getHeight(),1440);
		Color cc=CCUtil.getColorPropertyByName(header,"Background");
		if(cc!=null){
			writeBackground(printTop,printLeft,printRight,printBottom,cc);
			finishResult(header);
		}
		Vector childResult=header.getChildren();
		for(int i=0;i<childResult.size();i++)
			writeObject((JRObjectResult)childResult.get(i));
		writer.write("}");
	}

	private void writeMap(DSMap map) throws IOException{
		Point piont = getLocation(map);
		int pt=Unit.convertUnitToPixel(piont.x,1440);
		int pl=Unit.convertUnitToPixel(piont.y,1440);
		int jWidth= map.getWidth();
		int jHeight= map.getHeight();
		// Here right and bottom are absolute: the offset plus the converted size. The other
		// writers pass the bare converted width and height.
		int pr= pt + Unit.convertUnitToPixel(jWidth,1440);
		int pb= pl + Unit.convertUnitToPixel(jHeight,1440);

		JReportMap jMap = new JReportMap();
		Image mapImage = jMap.getMapImage(map);
		int type = getLayoutType(map);
		switch(type){
			case 1:
				writePositionedImage(mapImage,false,pt,pl,jWidth,jHeight,pr,pb,0,null );
				break;
			case 2:
				writePositionedImage(mapImage,true,pt,pl,jWidth,jHeight,pr,pb,0,null );
				break;
			case 3:
				writeImage(mapImage,jWidth, jHeight);
				break;
			default:
				// In the default flow layout, a map that follows other content in a paragraph
				// first gets a paragraph break, so the image starts on its own line. A break
				// always follows the image.
				if(!(map.getParent() instanceof DSParagraph)
					|| (map.equals( map.getParent().getChildren().get(0)) )){
					//do nothing
				}else{
					writer.write("{\\par}");
				}
				writeImage(mapImage, jWidth, jHeight);
				writer.write("{\\par}");
		}
	}

	private void writeContainer(DSMultiValueContainer resultObject) throws IOException{
		writeRender(resultObject.getRender(),resultObject);
		finishResult(resultObject);
	}

	private void writeBody(final DSBody resultObject) throws IOException{
		if (JRLog.isTrace(5))
			JRLog.trace(5, 5403004,resultObject);
		Object obj = null;
		Vector childResult = resultObject.getChildren();
		Point bodyPoint = getLocation(resultObject);
		int printTop= Unit.convertUnitToPixel(bodyPoint.x,1440);
		int printLeft=Unit.convertUnitToPixel(bodyPoint.y,1440);
		int printRight= Unit.convertUnitToPixel(resultObject.getWidth(),1440);
		int printBottom=Unit.convertUnitToPixel(resultObject.getHeight(),1440);
		Color cc=CCUtil.getColorPropertyByName(resultObject,"Background");
		if(cc!=null){
			writeBackground(printTop,printLeft,printRight,printBottom,cc);
		}
		for(int i=0;i<childResult.size();i++)
			writeObject((JRObjectResult)childResult.get(i));
	}

	private void writeSection(final DSSection resultObject) throws IOException{
		Vector childResult = resultObject.getChildren();
		int type = getLayoutType(resultObject);
		switch(type){
			case 1:
				// rectDepth counts open positioned (layout type 1) containers and is restored when
				// the children are done.
				rectDepth++;
				//write cellStart
				Point Point = getLocation(resultObject);
				int printTop= Unit.convertUnitToPixel(Point.x,1440);
				int printLeft=Unit.convertUnitToPixel(Point.y,1440);
				int printRight= Unit.convertUnitToPixel(resultObject.getWidth(),1440);
				int printBottom=Unit.convertUnitToPixel(resultObject.getHeight(),1440);
				Color cc=CCUtil.getColorPropertyByName(resultObject,"Background");
				if(cc!=null){
					writeBackground(printTop,printLeft,printRight,printBottom,cc);
					finishResult(resultObject);
				}
				for(int i=0;i<childResult.size();i++){
					//write The children
					writeObject((JRObjectResult)childResult.elementAt(i));
				}
				rectDepth--;
				break;
			default:
				// tableDepth is the current table nesting level and feeds the \itap values written
				// by writeRowStart and writeNestedRow.
				tableDepth++;
				writeRowStart(resultObject);
				for(int i=0;i<childResult.size();i++){
					//write The children
					writeObject((JRObjectResult)childResult.elementAt(i));
				}
				// Order matters: the row start, then the children, then this call. RTF needs the
				// cell content before the closing \cell or \nestcell and the row properties that
				// end the row.
				writeNestedRow(resultObject); //nested NestRow
				tableDepth--;
		}
	}

	private void writeRowStart(DSContainer resultObject){
		StringBuffer retBuffer = new StringBuffer(256);
		int printRight = Unit.convertUnitToPixel(resultObject.getWidth(),1440);
		int printBottom = Unit.convertUnitToPixel(resultObject.getHeight(),1440);
		Color cc = CCUtil.getColorPropertyByName(resultObject,"Background");
		// Depth 1 is the outermost table and gets a full \trowd...\cellx row definition. Deeper
		// levels only open an in-table paragraph whose \itap equals tableDepth, which places the
		// content at that nesting level.
		if(tableDepth<=1){//TOP, no nested
			retBuffer.append("\\trowd\\irow0\\irowband0\\lastrow\\trrh-").append(printBottom).append("\\trleft-5");
			retBuffer.append("\\trftsWidth1\\trftsWidthB3\\trautofit1");
			retBuffer.append("\\clvertalt").append("\\clbrdrt\\brdrtbl").append("\\clbrdrl\\brdrtbl")
				.append("\\clbrdrb\\brdrtbl").append("\\clbrdrr\\brdrtbl");
			retBuffer.append("\\clcbpat").append(getColorIndex(cc));//last row cellBackColor
			retBuffer.append("\\cltxlrtb\\clftsWidth3\\clwWidth").append(printRight);
			retBuffer.append("\\cellx").append(printRight).append("\n");
		}else{//NOT Top
			retBuffer.append("\\pard\\plain")
				.append("\\ql")
				.append("\\li0\\ri0\\widctlpar")
				.append("\\intbl")
				.append("\\aspalpha\\aspnum")
				.append("\\faauto\\rin0\\lin0")
				.append("\\itap").append(tableDepth).append("\n");
		}
		writer.write(retBuffer.toString());
	}

	private void writeNestedRow(DSContainer resultObject){
		//last nestedRow,sub's children
		StringBuffer retBuffer = new StringBuffer(256);
		int printRight = Unit.convertUnitToPixel(resultObject.getWidth(),1440);
		int printBottom = Unit.convertUnitToPixel(resultObject.getHeight(),1440);
		Color cc = CCUtil.getColorPropertyByName(resultObject,"Background");
		if(tableDepth<=1){//TOP, no nested
			//nested Table, no nestedRow
			retBuffer.append("\\trowd\\irow0\\irowband0\\lastrow\\trrh-").append(printBottom).append("\\trleft-5");
			retBuffer.append("\\trftsWidth1\\trftsWidthB3\\trautofit1");
			retBuffer.append("\\clvertalt").append("\\clbrdrt\\brdrtbl").append("\\clbrdrl\\brdrtbl")
				.append("\\clbrdrb\\brdrtbl").append("\\clbrdrr\\brdrtbl");
			retBuffer.append("\\clcbpat").append(getColorIndex(cc));//last row cellBackColor
			retBuffer.append("\\cltxlrtb\\clftsWidth3\\clwWidth").append(printRight);
			retBuffer.append("\\cellx").append(printRight);
			retBuffer.append("\\pard\\plain")
				.append("\\ql")
				.append("\\li0\\ri0\\widctlpar")
				.append("\\intbl")
				.append("\\aspalpha\\aspnum\\faauto")
				.append("\\rin0\\lin0")
				.append("\\cgrid\\langnp1033\\langfenp2052")
				.append(" {\\cell}").append("\n");

			// At top level the row definition is emitted a second time at the row end, followed by
			// \row, so the row properties appear both before the content (from writeRowStart) and
			// after it.
			retBuffer.append("\\pard\\plain")
				.append("\\ql")
				.append("\\li0\\ri0\\widctlpar")
				.append("\\intbl")
				.append("\\nowrap")
				.append("\\aspalpha\\aspnum\\faauto")
				.append("\\rin0\\lin0").append(" {");
			retBuffer.append("\\trowd\\irow0\\irowband0\\lastrow\\trrh-").append(printBottom).append("\\trleft-5");
			retBuffer.append("\\trftsWidth1\\trftsWidthB3\\trautofit1");
			retBuffer.append("\\clvertalt").append("\\clbrdrt\\brdrtbl").append("\\clbrdrl\\brdrtbl")
				.append("\\clbrdrb\\brdrtbl").append("\\clbrdrr\\brdrtbl");
			retBuffer.append("\\clcbpat").append(getColorIndex(cc));//last row cellBackColor
			retBuffer.append("\\cltxlrtb\\clftsWidth3\\clwWidth").append(printRight);
			retBuffer.append("\\cellx").append(printRight).append("\\row }");
			retBuffer.append("\\pard\\plain")
				.append("\\ql")
				.append("\\li0\\ri0\\widctlpar")
				.append("\\aspalpha\\aspnum")
				.append("\\faauto").append("\n");
		}else{//NOT Top
			retBuffer.append("\\pard\\plain")
				.append("\\ql")
				.append("\\li0\\ri0\\widctlpar")
				.append("\\intbl")
				.append("\\aspalpha\\aspnum")
				.append("\\faauto")
				.append("\\rin0\\lin0")
				.append("\\itap").append(tableDepth)
				.append("{\\nestcell{\\nonesttables\\par}}").append("\n");
			retBuffer.append("\\pard\\plain")
				.append("\\ql")
				.append("\\li0\\ri0\\widctlpar")
				.append("\\intbl")
				.append("\\aspalpha\\aspnum")
				.append("\\faauto")
				.append("\\rin0\\lin0")
				.append("\\itap").append(tableDepth);
			//last nestedRow begins
			retBuffer.append("{{\\*\\nesttableprops");
			retBuffer.append("\\trowd\\irow0\\irowband0\\lastrow\\trrh-").append(printBottom).append("\\trleft-5");
			retBuffer.append("\\trftsWidth1\\trftsWidthB3\\trautofit1");
			retBuffer.append("\\clvertalt").append("\\clbrdrt\\brdrtbl").append("\\clbrdrl\\brdrtbl")
				.append("\\clbrdrb\\brdrtbl").append("\\clbrdrr\\brdrtbl");
			retBuffer.append("\\clcbpat").append(getColorIndex(cc));//last row cellBackColor
			retBuffer.append("\\cltxlrtb\\clftsWidth3\\clwWidth").append(printRight);
			retBuffer.append("\\cellx").append(printRight).append("\\nestrow}{\\nonesttables\\par}}").append("\n");
		}
		writer.write(retBuffer.toString());
	}

	private void writeTabular(DSTabular resultObject) throws IOException{
		Vector childResult = resultObject.getChildren();
		Point Point = getLocation(resultObject);
		int printTop= Unit.convertUnitToPixel(Point.x,1440);
		int printLeft=Unit.convertUnitToPixel(Point.y,1440);
		int printRight= Unit.convertUnitToPixel(resultObject.getWidth(),1440);
		int printBottom=Unit.convertUnitToPixel(resultObject.getHeight(),1440);
		Color cc = CCUtil.getColorPropertyByName(resultObject, "Background");
		int type = getLayoutType(resultObject);
		switch(type){
			case 1:
				rectDepth++;
				if(cc!=null){
					writeBackground(printTop,printLeft,printRight,printBottom,cc);
				}
				for(int i=0;i<childResult.size();i++){
					writeObject((JRObjectResult)childResult.elementAt(i));
				}
				finishResult(resultObject);
				rectDepth--;
				break;
			default:
				break;
		}
		rectDepth++;
		writePictureFrame(printRight, printBottom);
		if(cc!=null){
			writeBackground(printTop,printLeft,printRight,printBottom,cc);
		}
		for(int i=0;i<childResult.size();i++){
			writeObject((JRObjectResult)childResult.elementAt(i));
		}
		finishResult(resultObject);
		rectDepth--;
	}

	private void writePictureFrame(int width, int height){
		//picture...//shapeType
		StringBuffer retBuffer = new StringBuffer(256);
		retBuffer.append("{{\\pict{\\*\\picprop\\defshp")
				.append("{\\sp{\\sn shapeType}{\\sv 75}}")
				.append("{\\sp{\\sn fFlipH}{\\sv 0}}")
				.append("{\\sp{\\sn fFlipV}{\\sv 0}}")
				.append("{\\sp{\\sn fLayoutInCell}{\\sv 1}}}");
		retBuffer.append("\\picscalex100\\picscaley100")
				.append("\\piccropl0\\piccropr0\\piccropt0\\piccropb0")
				.append("\\picwgoal").append(width)
				.append("\\pichgoal").append(height).append("\\wmetafile8")
				.append("}}");
		retBuffer.append("\n");
		writer.write(retBuffer.toString());
	}

	private void writeCell(DSTabularCell resultObject) throws IOException{
		Vector childResult = resultObject.getChildren();
		//write cellStart
		Point Point = getLocation(resultObject);
		int printTop= Unit.convertUnitToPixel(Point.x,1440);
		int printLeft=Unit.convertUnitToPixel(Point.y,1440);
		int printRight= Unit.convertUnitToPixel(resultObject.getWidth(),1440);
		int printBottom=Unit.convertUnitToPixel(resultObject.getHeight(),1440);
		Color cc = CCUtil.getColorPropertyByName(resultObject,"Background");
		// These fields are set before the children are written and cleared afterwards, so anything
		// that reads them during the loop sees this cell's size in twips.
		this.inCell =true;
		this.cellHeight = printBottom;
		this.cellWidth = printRight;
		if(cc!=null){
			writeBackground(printTop,printLeft,printRight,printBottom,cc);
		}
		for(int i=0;i<childResult.size();i++){
			writeObject((JRObjectResult)childResult.elementAt(i));
		}
		finishResult(resultObject);
		this.inCell = false;
	}

	private void writeParagraph(DSParagraph resultObject) throws IOException{
		Vector	floatPmfImageList = new Vector();
		Vector childResult = resultObject.getChildren();
		int type = getLayoutType(resultObject);
		switch(type){
			case 1:
				Point Point = getLocation(resultObject);
				int printTop= Unit.convertUnitToPixel(Point.x,1440);
				int printLeft=Unit.convertUnitToPixel(Point.y,1440);
				int printRight= Unit.convertUnitToPixel(resultObject.getWidth(),1440);
				int printBottom=Unit.convertUnitToPixel(resultObject.getHeight(),1440);
				Color cc = CCUtil.getColorPropertyByName(resultObject,"Background");
				if(cc!=null)
					writeBackground(printTop,printLeft,printRight,printBottom,cc);
				for(int i=0;i<childResult.size();i++){
					JRObjectResult result=(JRObjectResult)childResult.elementAt(i);
					writeObject(result);
				}
				break;
			default:{
				writeParagraphFormat(resultObject);
				for(int i=0;i<childResult.size();i++){
					JRObjectResult result=(JRObjectResult)childResult.elementAt(i);
					// Pictures floating with layout type 2 are held back until all inline children
					// are written. insertElementAt(0) reverses their order, so children A, B are
					// written as B, A.
					if(result instanceof DSPicture
						&&(getLayoutType((JRVisiableResult)result)==2)){
						//maybe moved,so deal with finally
						floatPmfImageList.insertElementAt(result,0);
					}
					else{
						writeObject(result);
					}
				}
				Enumeration images = floatPmfImageList.elements();
				while(images.hasMoreElements()){
					this.writeFloatPicture((DSPicture)images.nextElement());
				}

				// The closing paragraph mark carries the paragraph's own font size, so the height
				// of the final line follows that font.
				int fontSize = getFontSizeValue(CCUtil.getIntPropertyByName(resultObject, "FontSize"));
				writer.write(new StringBuffer().append("{").append("\\fs").append( fontSize).append("\\par}\n").toString());
			}
		}
	}

	private void writeParagraphFormat(DSParagraph resultObject){
		StringBuffer retBuffer = new StringBuffer(128);
		int indFirstline = CCUtil.getIntPropertyByName(resultObject, "Indentation_line");
		int indLeft = CCUtil.getIntPropertyByName(resultObject, "Indentation_Left");
		int indRight = CCUtil.getIntPropertyByName(resultObject, "Indentation_Right");
		float spaceLine = Unit.convertUnitToPixel( CCUtil.getFloatPropertyByName(resultObject, "Spacing_line"), 1440);
		boolean spaceType = CCUtil.getBooleanPropertyByName(resultObject, "Spacing_type");
		int align = CCUtil.getIntPropertyByName(resultObject, "HorizontalAlignment");
		int spaceBefore = CCUtil.getIntPropertyByName(resultObject,"Spacing_Before");
		int spaceAfter = CCUtil.getIntPropertyByName(resultObject,"Spacing_After");
		int indHang = CCUtil.getIntPropertyByName(resultObject,"Indentation_hang");
		// The tab stop is refreshed only when it is already non-zero; once it is zero, this line
		// never changes it.
		if(defaultTabStop!=0)
			this.defaultTabStop = CCUtil.getIntPropertyByName(resultObject, "TAB_defaultStop");
		int Indentation_First = Unit.convertUnitToPixel(indFirstline, 1440);
		int Indentation_Hang = Unit.convertUnitToPixel(indHang, 1440);
		int Indentation_Left= Unit.convertUnitToPixel( indLeft, 1440);
		int Indentation_Right= Unit.convertUnitToPixel( indRight, 1440);
		int spacingBefore = Unit.convertUnitToPixel( spaceBefore, 1440);
		int spacingAfter = Unit.convertUnitToPixel( spaceAfter, 1440);
		int[] stop = resultObject.getStops();
		int[] anchor = resultObject.getAlignment();
		int[] leaders = resultObject.getLeaders();
		retBuffer.append("\\pard\\plain");
		// Only codes 0 to 3 emit an alignment. After \pard\plain, other values leave the reader's
		// default alignment.
		switch(align){
			case 1:	//RIGHT
				retBuffer.append("\\qr");
			break;
			case 0: //LEFT
				retBuffer.append("\\ql");
			break;
			case 2: //CENTER
				retBuffer.append("\\qc");
			break;
			case 3: //JUSTIFY
				retBuffer.append("\\qj");
		}
		// A hanging indent takes precedence. When Indentation_hang is non-zero, the first-line
		// value is ignored and the hang is written as a negative \fi, e.g. a 360-twip hang gives
		// \fi-360. A negative first-line indent with no hang gives \fi0.
		if((Indentation_First>=0) && (Indentation_Hang==0)){
			retBuffer.append("\\fi").append(Indentation_First);
		}else
			retBuffer.append("\\fi").append(-1*Indentation_Hang);
		retBuffer.append("\\li").append(Indentation_Left)
				.append("\\ri").append(Indentation_Right);
		// When offsetByY is set, the paragraph's Y offset is added to space-before, so the flowing
		// text starts lower by that distance.
		if (offsetByY)
			spacingBefore +=Unit.convertUnitToPixel(resultObject.getY(),1440);
		// \sb is written only when positive; zero or negative spacing leaves the reader's default.
		if(spacingBefore>0)
			retBuffer.append("\\sb").append(spacingBefore);
		retBuffer.append("\\sa").append(spacingAfter).append("\\widctlpar");
		int nextTabStop=0;
		// stops, anchor and leaders are parallel arrays read with the same index, so anchor and
		// leaders must be at least as long as stop.
		if(stop!=null){
			for(int jj=0;jj<stop.length;jj++){
				nextTabStop = stop[jj];
				int anc = anchor[jj];
				int lea = leaders[jj];
				// Anchor codes 2, 3 and 4 map to right, center and decimal tabs. Any other code
				// gives a left tab.
				switch(anc){
					case 2://RIGHT
						retBuffer.append("\\tqr");
						break;
					case 3://CENTER
						retBuffer.append("\\tqc");
						break;
					case 4://DECIMAL
						retBuffer.append("\\tqdec");
						break;
					default://LEFT
						retBuffer.append("\\tql");
				}
				retBuffer.append("\\tx").append(nextTabStop);
				// Leader code 1 and unknown codes add no leader control word.
				switch(lea){
					case 1:
						retBuffer.append("");
						break;
					case 2://DOTS
						retBuffer.append("\\tldot");
						break;
					case 3://DASHES
						retBuffer.append("\\tlhyph");
						break;
					case 4://UNDERLINE
						retBuffer.append("\\tlul");
						break;
					case 5://THICKDOTS
						retBuffer.append("\\tlmdot");
						break;
				}
			}
		}
		// The spacing is truncated to whole twips. With \slmult1 RTF reads \sl as a multiple of
		// 240 (single spacing), so 360 means 1.5 lines. With \slmult0 it is an absolute height.
		int space = (int)spaceLine;
		retBuffer.append("\\sl").append(space).append("\\slmult")
				.append((spaceType)?1:0);
		retBuffer.append("\\nowidctlpar")
				.append("\\aspalpha\\aspnum")
				.append("\\faauto\\adjustright")
				.append("\\itap").append(tableDepth);
		retBuffer.append("\\cgrig\\langnp1033\\langfeng2052 ");
		writer.write(retBuffer.toString());
	}
}
