package jet.export.html;

import com.mirevo.util.JRLog;
import guitools.toolkit.Unit;

import java.awt.Color;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import jet.JRStopEngineException;
import jet.JResource;
import jet.bean.HtmlParameter;
import jet.connect.DbBinary;
import jet.datastream.CommNode;
import jet.datastream.Communicator;
import jet.datastream.DSChartPlatform;
import jet.datastream.DSColumn;
import jet.datastream.DSDBField;
import jet.datastream.DSField;
import jet.datastream.DSPage;
import jet.datastream.DSParagraphText;
import jet.datastream.DSSection;
import jet.datastream.DSTable;
import jet.datastream.JRObjectResult;
import jet.datastream.JRVisiableResult;
import jet.datastream.TOCNode;
import jet.export.AbstractExporter;
import jet.export.util.CCUtil;
import jet.export.util.ExpLineStyle;
import jet.export.util.ExpRect;
import jet.util.CharBinaryFormat;
import jet.util.TreeIterater;

public class HtmlExporter extends AbstractExporter {
    int navigatorBarHeight = HtmlConstant.NavigatorBarHeight;

    protected StringBuffer _cssBuffer;

    protected List _rstFileList               = new ArrayList();

    protected String _exportFileNameHeader;
    
    protected String _exportPath;
    

    protected Map _styleTable     = new HashMap();

    protected HtmlParameter _params;

    // 导出时使用的单位
    private int CYAN = -1;
    
    // 输出文件的编码
    private String DEFAULT_SHADOW_WIDTH = "UTF-8";

    // 当前分组的完整名称，各级之间以 '\u0007' 分隔
    private String HtmlBorderName = "";

    // 上一个分组的级别
    private int LINKTAGET = 0;
    
    BufferedWriter writer;
    private int convertUnitToPixel=1;

    private boolean getFlag(int pageNum)
    {
        if(_params.getExportPageNumberList() == null & _params.getExportPageNumberRange() ==null)
       {
            return true;
        }
        int listSize = 0;
        if(_params.getExportPageNumberList() != null)
        {
            listSize = _params.getExportPageNumberList().length;
        }
       for(int j = 0; j < listSize; j++)
       {
            if(pageNum == _params.getExportPageNumberList()[j])
            {
                return true;
            }
        }
        int listRangeSize = 0;
        int begin = 0;
        int end = 0;
        if(_params.getExportPageNumberRange() != null)
        {
            listRangeSize = _params.getExportPageNumberRange().length;
        }

        for (int k = 0; k < listRangeSize; k++)
        {
            int[] beginEnd = _params.getExportPageNumberRange()[k];
            begin = beginEnd[0];
            end = beginEnd[1];
            if(pageNum >= begin && pageNum <= end)
           {
                return true;
            }
        }

        return false;
    }

    StringBuffer getFontName(JRVisiableResult rst, ExpRect rect) {
        StringBuffer tempBuff = new StringBuffer();
        if(rst instanceof DSParagraphText) {
            return tempBuff;
        }
        if (rst instanceof DSTable || rst instanceof DSColumn)
        {
            if(getLastPageURL(rst, "ShowBorder")) {
                rect.setBorderStyle(1, Color.BLACK, 1);
            }
        }
        else if (rst instanceof DSField) {
            int lineWidth = convertUnitToPixel(getLineStyle(rst, "BorderWidth"));
            Color lineColor = getLeftBorder(rst, "BorderColor");
            boolean isFormulaProperty = false;
            if(CCUtil.isChangeByFormularProperty(rst, "BorderWidth")
                    || CCUtil.isChangeByFormularProperty(rst, "BorderColor")){
                isFormulaProperty = true;
            }
            int linePos = getLineStyle(rst, "TopLine");
            if (isFormulaProperty
                    || CCUtil.isChangeByFormularProperty(rst, "TopLine")) {
                StringBuffer temp = getEncoding(new ExpLineStyle(
                        lineWidth, lineColor, linePos));

                if (temp != null) {
                    tempBuff.append("border-top").append(":")
                            .append(temp);
                }
            } else {
                rect.setTopBorder(lineWidth, lineColor, linePos);
            }

            linePos = getLineStyle(rst, "LeftLine");
            if (isFormulaProperty
                    || CCUtil.isChangeByFormularProperty(rst, "LeftLine")) {
                StringBuffer temp = getEncoding(new ExpLineStyle(
                        lineWidth, lineColor, linePos));

                if (temp != null) {
                    tempBuff.append("border-left").append(":").append(
                            temp);
                }
            } else {
                rect.setLeftBorder(lineWidth, lineColor,
                        linePos);
            }

            linePos = getLineStyle(rst, "BottomLine");
            if (isFormulaProperty
                    || CCUtil.isChangeByFormularProperty(rst, "BottomLine")) {
                StringBuffer temp = getEncoding(new ExpLineStyle(
                        lineWidth, lineColor, linePos));

                if (temp != null) {
                    tempBuff.append("border-bottom").append(":")
                            .append(temp);
                }
            } else {
                rect.setBottomBorder(lineWidth, lineColor,
                        linePos);
            }

            linePos = getLineStyle(rst, "RightLine");
            if (isFormulaProperty
                    || CCUtil.isChangeByFormularProperty(rst, "RightLine")) {
                StringBuffer temp = getEncoding(new ExpLineStyle(
                        lineWidth, lineColor, linePos));

                if (temp != null) {
                    tempBuff.append("border-right").append(":").append(
                            temp);
                }
            } else {
                rect.setRightBorder(lineWidth, lineColor,
                        linePos);
            }
        } else {
            String[] lineStyle = { 
            		"TopLine", 
                    "LeftLine", 
                    "BottomLine",
                    "RightLine" };
            String[] lineWidth = { 
            		"border-top-width", 
                    "border-left-width", 
                    "border-bottom-width",
                    "border-right-width" };

             
            String[] lineColor = { 
            		"border-top-color", 
                    "border-left-color", 
                    "border-bottom-color",
                    "border-right-color" };

            
            int updown = 0;
            int leftright = 1;
            int bottom = 2;
            int right = 3;
            int[] linePos = new int[4];
            int[] lineW = new int[4];
            Color[] lineC = new Color[4];
            boolean isFormulaProperty = false;
            for (int i = 3; i >= 0; i--) {
                linePos[i] = getLineStyle(rst, lineStyle[i]);
                lineW[i] = convertUnitToPixel(getLineStyle(rst, lineWidth[i]));
                lineC[i] = getLeftBorder(rst, lineColor[i]);
                if (CCUtil.isChangeByFormularProperty(rst, lineStyle[i])
                        || CCUtil.isChangeByFormularProperty(rst, lineWidth[i])
                        || CCUtil.isChangeByFormularProperty(rst, lineColor[i])){
                    isFormulaProperty = true;
                }
                if (isFormulaProperty) {
                    StringBuffer temp = getEncoding(new ExpLineStyle(lineW[i],
                            lineC[i], linePos[i]));
                    if (temp != null) {
                        tempBuff.append(HtmlConstant.HtmlBorderName[i]).append(":")
                                .append(temp);
                    }
                }
                isFormulaProperty = false;
            }
            rect.setTopBorder(lineW[updown], lineC[updown], linePos[updown]);
            rect.setLeftBorder(lineW[leftright], lineC[leftright], linePos[leftright]);
            rect.setRightBorder(lineW[right], lineC[right], linePos[right]);
            rect.setBottomBorder(lineW[bottom], lineC[bottom], linePos[bottom]);
        }
            if(rst instanceof DSSection && rect.getBottomBorder().getLineWidth() <= 0){
                if(getLastPageURL(rst, "ShowBottomLine")){
                    rect.setBottomBorder(1, Color.BLACK, 1);
                }
        }
        return tempBuff;
    }

    void getFullGroupValue(String cssString){
        _cssBuffer.append(cssString);
    }

    void getGraphics(StringBuffer image){
        getFullGroupValue(image.toString());
    }

    void writeDivEnd() throws IOException {
        write("</div>");
    }

    private String getTitle(int pageNumber) {
        String name = "";
        String title = _params.getTitle();
        if(title == null){
            title = _exportFileNameHeader;
        } else {
            int pos = title.lastIndexOf('_');
            if (pos != -1) {
                title = title.substring(0, pos);
            }
        }
        if(_params.IsExportToMultiFiles()){
            title = title + "_" + pageNumber;
        }
        return title;
    }

    int drawFirstButton = 0;

    private int drawLastButton;

    private boolean drawNavigationHrefTag = true;

    void indent() throws IOException {
      drawFirstButton++;
      writeIndentLine();
  }

    void getGridInfos() {
        drawFirstButton--;
      }

    void writeIndentLine() throws IOException {
        if(!drawNavigationHrefTag) return;
        write("\n");
        // 控制缩进的层次 
        for(int i = 0; i < drawFirstButton; i++){
            write("\t");
            }
    }

    void write(String htmlTag) throws IOException {
        writer.write(htmlTag);
    }
    
    // 返回在报表中的位置定义 
    private String getHeaderInfo(int pageNum) {
    	if(!_params.IsExportToMultiFiles()) {
    		return "#"+getHeight(pageNum);
    	}
        return getPageFileName(pageNum);
    }

    //获得输出文件名
    String getPageFileName(int pageNumber) {
        return getInstName(pageNumber) + ".html";
    }

    //获得页面的名称
    private String getHeight(int pageNumber) {
        return new StringBuffer().append("page_").append(pageNumber).toString();
    }

    //写入"evaluation"提示信息
    void getHreflangs(int x,int y) throws IOException {
        for (int j = 0; j < 3; ++j) {
            int left = x + Unit.convertInchToPixel(0.5 + j * 3);
            String evalueationInfo = "evaluation" + j;
            // write
            if (_styleTable.get(evalueationInfo) == null) {
                // the normal font
                StringBuffer StillWriter = new StringBuffer(256);
                StillWriter.append("\n#").append(evalueationInfo).append(
                        "0{\n\tleft:").append(left).append(
                        "px;\n\twidth:256px;\n\theight:").append(Unit.convertInchToPixel(0.33))
                        .append("px;");
                StillWriter.append("\n\tfont-family:").append("Arial Narrow")
                        .append(";\n\ttext-align:center").append(
                                ";\n\tfont-size:").append(
                                "20pt;color:#").append(HtmlUtil.getColorString(
                                Color.CYAN)).append("\n}");
                StillWriter.append("\n#").append(evalueationInfo).append(
                        "1{\n\tleft:").append(left).append(
                        "px;\n\twidth:256px;\n\theight:").append(Unit.convertInchToPixel(0.6))
                        .append("px;");
                StillWriter.append("\n\tfont-family:").append("Arial Narrow")
                        .append(";\n\ttext-align:center").append(
                                ";\n\tfont-size:").append(
                                "12pt;color:#").append(HtmlUtil.getColorString(
                                Color.CYAN)).append("\n}");

                getFullGroupValue(StillWriter.toString());
                _styleTable.put(evalueationInfo, StillWriter.toString());
            }

            // write the information
            int top = y + Unit.convertInchToPixel(j * 2);
            StringBuffer div = new StringBuffer(512);
            div.append("<div id=").append(evalueationInfo).append("0").append(
                    " style=\"position:absolute;overflow:hidden;")
                    .append("top:").append(top).append("px;\">");
            div.append("\t").append("JReport&nbsp;Evaluation&nbsp;Copy");
            div.append("</div>");

            // write the commpany information
            top = top + Unit.convertInchToPixel(0.4);
            div.append("<div id=").append(evalueationInfo).append("1").append(
                    " style=\"position:absolute;overflow:hidden;")
                    .append("top:").append(top).append("px;\">");
            div.append("\tto&nbsp;purchase&nbsp;contact&nbsp;").append(
                    JResource.getMessage("Sale")).append("<br />");
            div.append("\t").append(JResource.getMessage("SalePhone")).append(
                    "&nbsp;").append("<a href = \"http://").append(
                    JResource.getMessage("homeURL")).append("\" title=\"")
                    .append(JResource.getMessage("homeURL")).append("\">")
                    .append(JResource.getMessage("homeURL")).append("</a>");
            div.append("</div>");

            getGridInfos();
            writeIndentLine();
            write(div.toString());
        }
    }

    private List getHtmlBgColorTags(TOCNode node,int currentPage)
    {
    	List nodes=new ArrayList();
        if(null==node) return nodes;

        if(node.getPage() == currentPage) {
            nodes.add(node);
        }
        int size=node.getNodeCount();
        for(int i=0;i<size;i++)
        {
        	TOCNode n=(TOCNode)node.getNode(i);
			nodes.addAll(getHtmlBgColorTags(n,currentPage));

        }
        return nodes;
    }
    
    protected void writeMonitorLog(String pageNumStr) {
    	if (JRLog.isTrace(5))
    		JRLog.trace(5, 5400101, pageNumStr);
    }

    void getHtmlDrilldownMap(int pageNumber) {
        String pageNumberStr = new Integer(pageNumber).toString();
        writeMonitorLog(
                pageNumberStr+"/"+
                _commu.getPhysicalTotalPageNum());
    }

    public String getFullGroupValue(DSSection secRst, String prefix) {
            if (secRst.getObjectType() == 515 ||
                    secRst.getObjectType() == 518) {
                // it begin in the group
                if (secRst.groupLevel < this.LINKTAGET) {
                    // happen to appear one group inborder the outter border
                    // eg. level a dropped by level b, dropped by level c, dropped by level e,
                    // then level c is ended.
                    int index = -1;
                    for (int i = 0; i < secRst.groupLevel; ++i) {
                        index = HtmlBorderName.indexOf('\u0007', index + 1);
                    }

                    HtmlBorderName = (index > 0) ? HtmlBorderName.substring(0, index)
                            : "";
                } else if (secRst.groupLevel == this.LINKTAGET) {
                    HtmlBorderName = HtmlBorderName.substring(0, HtmlBorderName.lastIndexOf('\u0007'));
                }
                // is the begin of a group
                String fullName = secRst.groupValue == null ?
                        HtmlBorderName + '\u0007' + "NULL" :
                        HtmlBorderName + '\u0007' + secRst.groupValue.toString().trim();
                HtmlBorderName = fullName;
                this.LINKTAGET = secRst.groupLevel;

                CharBinaryFormat html = new CharBinaryFormat("XXXXXXXXX...");

                // fulll group value name
                fullName = html.format(HtmlBorderName);
                return getHtmlFileNameHeader(prefix + fullName, '\u0007', "_");
            }
        return null;
    }

    String getHtmlFileNameHeader(String name, char groupTag, String replacedTag) {
        // the name is null
        if(name == null) return "";
        // replace every groupTag with replacedTag
        int index = name.indexOf(groupTag);
        if( index != -1 ) {
            StringBuffer validName = new StringBuffer(name.length() +
                    replacedTag.length());
            int start = 0;
            do{
                validName.append(name.substring(start, index++));
                validName.append(replacedTag);
                start = index;
            } while ((index = name.indexOf(groupTag, index)) != -1);
            validName.append(name.substring(start));
            name = validName.toString();
        }

        return name;
    }

    private boolean getHyperLinkAreas(JRObjectResult rst) {
        boolean linkURL = false;

        if (rst instanceof DSField) {
            DSField fd = (DSField) rst;
            if (fd.getObjectType() == 258) {
                linkURL = ((DSDBField) fd).getValue().getColDesc().isGroupable();
            }
        } else if (rst instanceof DSChartPlatform) {
            if(((DSChartPlatform) rst).getSection()!=null){
                linkURL = true;
            }
        }
        return linkURL;
    }

    //获取连接
    private int getHyperLinks(Communicator comm,JRVisiableResult rst) throws JRStopEngineException {
        int linkComm=rst.getLinkComm();
        Communicator commuminicator;
        int page;
        if (linkComm != -1){
            commuminicator=comm.getLinkedComm(linkComm);
            if (commuminicator!=null){
                page= commuminicator.getLinkedPage(rst.getLinkCondition());
                if (page>=0)
                    page=getImage(comm,linkComm, page);
                else
                    return -1;
            }
            else
                return -1;
        }
        else
            return -1;
        return page;
    }

    //obtain the current page
    private int getImage(Communicator comm,int linkComm, int page){
        if (linkComm!=-1||page!=-1){
            TreeIterater treeIterater=new TreeIterater(new CommNode(_commu), false);
            Communicator communicator=comm.getLinkedComm(linkComm);
            CommNode commNode;
            while ((commNode=(CommNode)treeIterater.next())!=null){
                comm=commNode.getComm();
                if (comm==communicator)
                    return page;
                page += comm.getPageNum();
            }
        }
        return page;
    }

    private String getImagePos(String linkname) {
        return linkname + ".html";
    }

    private StringBuffer getImageRankTitle()
    {
        StringBuffer pagenum = new StringBuffer(5120);
        
        // 翻页按钮的CSS
    	pagenum.append("\t .pagenum{text-align:right;border-top:1px solid black;border-bottom:1px solid black;width:100%;}\n");
    	pagenum.append("\t ."+ HtmlConstant.hyperlinkID+"{text-align:center;border-top:1px solid black;border-bottom:1px solid black;width:100%;}\n");
    	
        if(this._params.isSect508Html()){
      	  pagenum.append("\t a:hover{background:highlight;color:highlighttext;}\n");
      	  pagenum.append("\t H1,H2,H3,H4,H5,H6,TH{font-size:1em;font-weight:normal;}\n");
        }
        
        return pagenum;
    }

    private Writer getImageSize(String fileName) throws IOException {
        _rstFileList.add(fileName);
        return new BufferedWriter(new OutputStreamWriter(
                new FileOutputStream(fileName), DEFAULT_SHADOW_WIDTH));
    }
    
	/**
	 * 得到为每页内容输出的文件名
	 * @param pageNumber 页编号
	 */
    String getFileName(int pageNumber) {
        return getFilenameHead(pageNumber) + ".html";
    }
    /**
     *写css文件
     * @throws IOException
     */
    private void getImageType() throws IOException {

        Writer writer = getImageSize(
                _exportPath + File.separatorChar +
                _exportFileNameHeader + ".css");//css 文件
        writer.write(this._cssBuffer.toString());
        writer.close();
    }
  
    protected String getFilenameHead(int pageNumber) {
    	
        String fileName = getInstName(pageNumber);
        return _exportPath + File.separatorChar + fileName;
        
    }
    
    
    /**
     * Returns the name of the output for the given page.
     * @param pageNo,Page number
     * @return the report name, with the page number added when exporting to multiple files.
     */

    private String getInstName(int pageNo) {
        // 如果是多页输出，则在名称上添加页码。
    	String reportName = _exportFileNameHeader;
    	if(this._params.isDhtml()){
    		reportName = reportName + "_12";
    	}
        
        if (_params.IsExportToMultiFiles()&&pageNo!=0) {
            return HtmlUtil.escapeFileName(reportName +
                    "_" + pageNo);
        }
        else {
            return reportName;
        }
    }

    private String getInstance(JRObjectResult rst, String propertyType) { 
        return CCUtil.getStringPropertyByName(rst, propertyType);

    }

    boolean getLastPageURL(JRObjectResult result, String propertyType) {
        return CCUtil.getBooleanPropertyByName(result, propertyType);
    }

    Color getLeftBorder(JRObjectResult rst, String propertyType) {
        return CCUtil.getColorPropertyByName(rst, propertyType);
    }

    int getLineStyle(JRObjectResult rst, String propertyType) {
        return CCUtil.getIntPropertyByName(rst, propertyType);
    }
    
    protected int convertUnitToPixel(int unitScale)
    {
        return Unit.convertUnitToPixel(unitScale, CYAN);
    }

    void getLineWidth(StringBuffer lineHeight) throws IOException {
        write(lineHeight.toString());
    }

    class DrillDownPage {
    	DSPage page;
        String href;
        int pageNum;
        String label;
        DrillDownPage(DSPage page,String href,int pageNum,String label){
        	this.page = page;
        	this.href = href;
        	this.pageNum = pageNum;
        	this.label = label;
        }
    }
    
    public Image getImageFromBytes(DbBinary _imageBytes2)
    {
		if (!_imageBytes2.isNull()) {
			byte[] bs2 = _imageBytes2.get();
            return Toolkit.getDefaultToolkit().createImage(bs2);
        }
		return null;
	}

}
