/*
 * Builds one Excel worksheet cell from a report result object, choosing between text, number,
 * boolean, date, image and hyperlink records. getField sorts the source object by kind and hands
 * ordinary fields to getCell. getCell first runs makeXf to load this instance's Xf and BFont from
 * the field's font, alignment, border, wrap and colour properties. It then turns the value into a
 * record through makeFormat (conversion by SQL type), getImageCell, writeBarcode or writeUDO. Link
 * targets are either worksheet locations, whose page number getPageNumber totals over the
 * communicator tree, or URLs from the link communicator. The Xf, font, value and colour fields are
 * shared mutable state, so makeXf must run before any step that asks the GlobalWorksheet for an Xf
 * index.
 */
package jet.export.excel.v7x.xlsAffix;

import com.mirevo.util.JRLog;

import guitools.toolkit.Unit;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.connect.DbValue;
import jet.datastream.CTGridInfo;
import jet.datastream.CommNode;
import jet.datastream.Communicator;
import jet.datastream.DSBarcode;
import jet.datastream.DSChartPlatform;
import jet.datastream.DSContainer;
import jet.datastream.DSDBField;
import jet.datastream.DSField;
import jet.datastream.DSMap;
import jet.datastream.DSMultiValueContainer;
import jet.datastream.DSParagraph;
import jet.datastream.DSPicture;
import jet.datastream.JRObjectResult;
import jet.datastream.JRVisiableResult;
import jet.datastream.render.Render;
import jet.export.util.CCUtil;
import jet.export.util.ImageEngine;
import jet.report.xls.BFont;
import jet.report.xls.BLabel;
import jet.report.xls.BNumber;
import jet.report.xls.Biff;
import jet.report.xls.Blank;
import jet.report.xls.BoolErr;
import jet.report.xls.DateUtil;
import jet.report.xls.GlobalWorksheet;
import jet.report.xls.HLink;
import jet.report.xls.Xf;
import jet.udo.HtmlGeneratable;
import jet.udo.JRObjectRender;
import jet.util.FontSets;
import jet.util.Propertiable;
import jet.util.ReportFormat;
import jet.util.TreeIterater;

/**
 * One instance holds a single Xf and BFont that makeXf, setAlignment and writeUDO change in place.
 * Some font flags, such as underline in makeXf, are only ever switched on. A later call on the
 * same instance can therefore inherit settings from an earlier one.
 */
public class Column{
    public static final int BORDERLINECOUNT = 4;
    /**
     * The order top, left, bottom, right is the order in which makeXf reads these properties and
     * passes their codes to setBorderTop, setBorderLeft, setBorderBottom and setBorderRight.
     */
    public static final String[] BORDERLINENAME = {"TopLine","LeftLine","BottomLine","RightLine"};
    public static final int NOJFONT = -1;
    /**
     * Seeded below with logical font names; getFontName also adds each newly resolved face, so the
     * table grows during an export and is shared by every instance.
     */
    static final java.util.Hashtable fontNameMap = new java.util.Hashtable();
    /**
     * Evaluated once when the instance is created, so later changes to the log level do not affect
     * an existing Column.
     */
    private boolean logErrors=com.mirevo.util.JRLog.isError(2);
    
    static
    {
    	// "Helvetica" and "TimesRoman" map to other logical names rather than to final faces;
    	// getFontName returns these values as they are, without a second lookup.
    	fontNameMap.put("Default", "Arial");
        fontNameMap.put("Dialog", "Arial");
        fontNameMap.put("SansSerif", "Arial");
        fontNameMap.put("Serif",  "Times New Roman");
        fontNameMap.put("Monospaced",  "Courier New");
        fontNameMap.put("Helvetica",  "sansserif");
        fontNameMap.put("TimesRoman",  "serif");
        fontNameMap.put("Courier", "Courier New");
        fontNameMap.put("DialogInput",  "Courier New");
        fontNameMap.put("ZapfDingbats",  "WingDings");
    }

    // Excel border style codes, keyed by border width class (A/B/C) and line type
    static final java.util.Hashtable borderCodes = new java.util.Hashtable();
    /**
     * Keys are a width class letter from makeXf ("A" under 20, "B" from 20 to 35, "C" above 35)
     * followed by a line style from 0 to 5. Style 0 gives 0 in every class. A style outside 0 to 5
     * has no entry, so the lookup in makeXf would get null.
     */
    static
    {
        borderCodes.put("A0",new Integer(0));
        borderCodes.put("B0",new Integer(0));
        borderCodes.put("C0",new Integer(0));
        borderCodes.put("A1",new Integer(1));
        borderCodes.put("B1",new Integer(2));
        borderCodes.put("C1",new Integer(5));
        borderCodes.put("A2",new Integer(3));
        borderCodes.put("B2",new Integer(8));
        borderCodes.put("C2",new Integer(8));
        borderCodes.put("A3",new Integer(11));
        borderCodes.put("B3",new Integer(12));
        borderCodes.put("C3",new Integer(12));
        borderCodes.put("A4",new Integer(9));
        borderCodes.put("B4",new Integer(10));
        borderCodes.put("C4",new Integer(10));
        borderCodes.put("A5",new Integer(6));
        borderCodes.put("B5",new Integer(6));
        borderCodes.put("C5",new Integer(6));
    }
    
    


    

    /**
     * Encoding and locale come from rootCommunicator, so it must not be null. Only this
     * constructor, and the one that delegates to it, set rootCommunicator, which the page-number
     * lookup needs for its tree walk.
     */
    public Column(int index,String value,int[] colors,Object field,Communicator rootCommunicator, Communicator linkCommunicator, ImageEngine imageEngine, boolean fillColor){
    	this(index,value,colors,field,rootCommunicator.getEncoding(),rootCommunicator.getLocale(), imageEngine, fillColor);
        this.rootCommunicator    = rootCommunicator;
        this.linkCommunicator    = linkCommunicator;
       
    }

    /**
     * Same as the Communicator constructor, plus the wrap flag that makeXf checks for multi-value
     * containers and for fields of object type 261.
     */
    public Column(int index, String value, int[] colors, Object field,
			Communicator rootCommunicator, Communicator linkCommunicator, boolean wrap, ImageEngine imageEngine, boolean fillColor) {
		this(index,value,colors,field,rootCommunicator, linkCommunicator,imageEngine, fillColor);
		this.wrap = wrap;
	}
	/**
	 * Base constructor. colors is read as foreground, background, border. With a null array all
	 * three stay 0, so backgroundColor is 0 rather than -1, and makeXf will apply a fill. A null
	 * encoding falls back to UTF-8 and a null locale to the JVM default.
	 */
	public Column(int index,String value,int[] colors,Object field,String encoding,Locale locale,ImageEngine imageEngine, boolean fillColor){
        this.fillColor = fillColor;
        this.index = index;
        this.value = value;
        if(colors!=null){
            foregroundColor = colors[0];
            backgroundColor = colors[1];
            borderColor     = colors[2];
        }
        this.field = field;
        if(encoding == null)
            this.encoding = "UTF-8";
        else
            this.encoding = encoding;
        
        if(locale == null)
            this.locale = Locale.getDefault();
        else
            this.locale = locale;
        
        this.imageEngine = imageEngine;
    }

    /**
     * Used for chart cells: there is no colour array, and the chart communicator number is kept in
     * chartComNum.
     */
    public Column(int index, String value,
    		int chartComNum,
			Object field, String encoding, Locale locale, ImageEngine imageEngine, boolean fillColor) {
    	this(index,value,null,field,encoding,locale,imageEngine, fillColor);
    	this.chartComNum = chartComNum;
	}
    
    /**
     * Stays -1 unless set by the constructor below. Only the value 3 changes behaviour: makeXf
     * then takes all colours and the cell text from the field itself instead of from the
     * constructor.
     */
    private int colorMode = -1;
    
    /**
     * Delegates with a null value, so getField or makeFormat must not rely on value unless makeXf
     * (colorMode 3) fills it in first.
     */
    public Column(int index, int chartComNum,
			Object field, String encoding, Locale locale, int colorMode, ImageEngine imageEngine, boolean fillColor) {
		this(index,null,chartComNum,field,encoding,locale,imageEngine, fillColor);
		this.colorMode = colorMode;
	}
    
	/**
	 * When false, makeXf writes neither border line styles nor border colour indexes into the Xf.
	 */
	private boolean borderColorEnabled = true;
    public void setNoBorderColor(boolean nbc){
    	borderColorEnabled = !nbc;
    }

    // Removes every space character from the string.
    public String            trimSpace(String value){
        // Each pass finds the next space, counts the run of spaces after it and cuts the whole run
        // out, then searches again from the same position. For example "1 234  5" becomes "12345".
        // A null argument throws NullPointerException at indexOf.
        String  res = value;
        int     num = 0;
        int     curPos      = 0;
        while( (curPos=res.indexOf(' ',curPos)) != -1 ){
            num = 1;
            for(int i=curPos+1;i<res.length();i++){
                if(res.charAt(i) == ' ')
                    num ++;
                else
                    break;

            }
            res =   res.substring(0,curPos)+
                    res.substring(curPos+num);
        }
        return res;
    }

    // Turns a Java number pattern into an Excel number format, quoting literal prefix and suffix.
    public String            checkFormat(String format,String prefix,String suffix){
        // The format text is assumed to start with the prefix and end with the suffix, character
        // for character. Only the lengths are used to cut them off.
        String  res     =   format;
        int     len     =   res.length();
        // A prefix containing '-' or '(' is kept inside the pattern, where it acts as sign or
        // bracket notation. Any other prefix is cut here and wrapped in "[$...]" further down.
        if( prefix.length() != 0 && prefix.indexOf('-') == -1  && prefix.indexOf('(') == -1){
            res = res.substring(prefix.length(),len);
        }
        // A suffix containing '%' or ')' is kept inside the pattern for the same reason. For
        // example, with a suffix of "%" the pattern keeps its percent sign.
        if( suffix.length() != 0 && suffix.indexOf('%') == -1 && suffix.indexOf(')') == -1){
            res = res.substring(0,res.length() - suffix.length());
        }
        int index   = res.indexOf('.');
        int index2  = res.indexOf('0');
        len         = res.length();
        // Makes sure the pattern shows at least one digit. With no '.' and no '0', the last '#'
        // becomes '0': "#,###" gives "#,##0".
        if( index == -1 && index2 == -1){
            index   = res.lastIndexOf('#');
            res     = res.substring(0,index) + '0' + res.substring(index+1,len);
        }else if( index != -1 && index2 == -1){
            // With a '.' but no '0', the character just before the dot becomes '0': "#,###.##"
            // gives "#,##0.##".
            res     = res.substring(0,index-1) + '0' + res.substring(index,len);

        }
        // Worked case: format "$#,###" with prefix "$" and empty suffix is cut to "#,###", padded
        // to "#,##0", and returned as "[$$]#,##0".
        if( prefix.length() != 0 && prefix.indexOf('-') == -1  && prefix.indexOf('(') == -1){
            res = "[$"+prefix+']'+res;
        }
        if( suffix.length() != 0 && suffix.indexOf('%') == -1 && suffix.indexOf(')') == -1){
            res = res + "[$"+suffix+']';
        }
        return res;
    }

    /**
     * Entry point per cell; what comes back depends on the source object. With no field, the
     * stored text becomes a label with Xf index 15, written in UTF-8 rather than this.encoding. A
     * picture gives a PictureInfo with its link. Charts and maps are returned unchanged. A Vector
     * is converted in place. Anything else goes to getCell.
     */
    public Object getField(int rowIndex,GlobalWorksheet globalWorksheet,int wordwrap)throws JRStopEngineException{
        if (field == null) {
            return new BLabel(rowIndex, index, 15, value, "UTF-8");
        }
        else if(field instanceof DSPicture){
            HLink link = getPictureLink((DSPicture)field);
            PictureInfo pinfo = new PictureInfo((DSPicture)field);
            pinfo.setLink(link);
            return pinfo;
        }else if(field instanceof DSChartPlatform || field instanceof DSMap){
        	
        	// Returned as the raw result object; the caller is expected to tell it apart from Biff
        	// records and render it itself.
        	return field;
        }else if(field instanceof Vector){
            Vector          v   = (Vector)field;
            Object          o;
            // Only the first DSField, SumInfo or object of type 4096 in the vector is replaced by
            // its cell record; later matching elements are left as they are. The vector passed in
            // is changed in place and returned.
            for(int i=0;i<v.size();i++){
               o   =  v.elementAt(i);
                if(o instanceof DSField || o instanceof SumInfo ||
                        (o instanceof JRVisiableResult && ((JRVisiableResult)o).getObjectType()==4096)){
                    v.setElementAt(getCell(rowIndex,o,globalWorksheet,wordwrap),i);
                    break;
                }
            }
            return v;
        }else
            return getCell(rowIndex,field,globalWorksheet,wordwrap);

    }

    /**
     * A resolvable page number gives a location link whose row and column range is fixed at
     * 1,1,1,1. Otherwise, if the picture has no linked communicator (-1), the link communicator is
     * asked for a URL for the picture's link condition. No link gives null.
     */
    private HLink getPictureLink(DSPicture pic)throws JRStopEngineException{
        int pageNum = -1;
        HLink link = null;
        if(linkCommunicator != null)
            pageNum = getPageNumber(linkCommunicator,pic);
        if(pageNum != -1){
            link = new HLink((short)1, (short)1, (short)1, (short)1,Integer.toString(pageNum),HLink.TYPE_LOCATION);
        }
        else if(pic.getLinkComm()==-1 ){
            String linkInfo= null;
            if(linkCommunicator!=null)
            	linkInfo = linkCommunicator.getLinkedInfo(pic.getLinkCondition());
            if( linkInfo != null)
                link = new HLink(linkInfo, HLink.TYPE_URL);
        }
        return link;
    }

    /**
     * Produces one Biff record, an ImageLink, or a Biff[] pairing the cell with its HLink. makeXf
     * runs first because every branch below reads the Xf index built from it.
     */
    public Object   getCell(int rowIndex,Object object,GlobalWorksheet globalWorksheet,int wordWrap )throws JRStopEngineException{
        HLink   link    = null;
        Blank   ele     = new Blank(rowIndex, index, 15);
        makeXf(object,globalWorksheet,wordWrap);
        if(object instanceof DSField){
            // Load the image.
            boolean enableLink = getBooleanProperty((JRObjectResult)object,"EnableHyperlinkOnExcel");
            // Rendered fields become images. When getImageCell reports success, the image is
            // returned at once, and its only link is the URL built inside getImageCell; the
            // location links below are not used.
            Object[] oaImg = getImageCell((DSField)object,enableLink, globalWorksheet);
            if(((Boolean)oaImg[0]).booleanValue())
            	return oaImg[1];
            
            // Unlike getPictureLink, these links cover exactly this cell: rowIndex to rowIndex and
            // column index to index.
            if(enableLink){
                int pageNum = -1;
                if(linkCommunicator != null)
                    pageNum = getPageNumber(linkCommunicator,(DSField)object);
                if(pageNum != -1){
                    link = new HLink((short)rowIndex, (short)rowIndex, (short)index, (short)index,Integer.toString(pageNum),HLink.TYPE_LOCATION);
                }
                else if(((DSField)object).getLinkComm()==-1 ){
                    String linkInfo = linkCommunicator==null? null: linkCommunicator.getLinkedInfo(((DSField)object).getLinkCondition());
                    
                    if( linkInfo != null)
                        link = new HLink((short)rowIndex, (short)rowIndex, (short)index, (short)index, linkInfo, HLink.TYPE_URL);
                }
            }
        }
        if(object instanceof DSDBField){
            DSDBField field = (DSDBField)object;
            // Object type 264 is handled as a barcode and drawn as an image, skipping value
            // formatting and any link built above.
            if (field.getObjectType() == 264) 
            	return writeBarcode((DSBarcode) field, rowIndex, globalWorksheet);
            // A second image check with links disabled, so a rendered database field becomes an
            // unlinked image. Only non-image database fields reach makeFormat.
            Object[] oaImg = getImageCell((DSField)object, false, globalWorksheet);
            if(((Boolean)oaImg[0]).booleanValue())
            	return oaImg[1];
            else
                ele = makeFormat(field,rowIndex,globalWorksheet,wordWrap);
        }else if(object instanceof SumInfo){
            // Summary cells are formatted like the database field they wrap, so SumInfo.o must be
            // a DSDBField.
            ele = makeFormat((DSDBField)((SumInfo)object).o,rowIndex,globalWorksheet,wordWrap);
        }else if( object instanceof JRVisiableResult && ((JRVisiableResult)object).getObjectType() == 4096){
        	return writeUDO((JRVisiableResult)object, rowIndex,globalWorksheet,wordWrap);
        }
        else{
            // Fallback for everything else, including plain DSFields that are not database fields:
            // the stored text becomes a label using the Xf just built by makeXf.
            xfIndx  = globalWorksheet.getXfIndex(xf);
            ele     = new BLabel(rowIndex, index, xfIndx, value,encoding);
        }
        // A link is only paired with records built in this method; the early returns above never
        // carry the link built in the DSField block.
        if(link!=null){
            return new Biff[] {ele, link};
        }
        return ele;
    }

    /**
     * With no renderType property the field counts as plain text. Otherwise only the values 0 and
     * 4 count as plain, and every other value is drawn as an image.
     */
    private boolean isPlainRender(DSField jf){
    	// Step 1) Get render type
    	Propertiable propertyByName = jf.getPropertyByName("renderType");
        if (propertyByName == null) {
            return true;
        }
        
        // Step 2) Get render type value 
    	int type = ((Integer) propertyByName.getObject()).intValue();
        // Step 3-1) If this is plain text render,
        // return true; otherwise return false.
        boolean res = false;
        if ((type == 0) || 
            (type == 4))
        {
        	res = true;
        } else {
            res = false;
        }
        return res;
    }
    
    /**
     * Returns {Boolean, ImageLink or null}. Success needs three things: a non-plain render, a
     * non-null image from the ImageEngine, and a positive render width and height. A zero-sized
     * render falls back to normal text output even though an image was drawn.
     */
    private Object[] getImageCell(DSField field, boolean enabledHL, GlobalWorksheet gws) {
    	// Step 1) Prepare Object[] to return...
        // Object[0]: Return if this execution get(create) a image.
        // Object[1]: Image instance if Obje[0] is true.
        Object[] res = new Object[]{Boolean.FALSE, null};
        
        // Step 2) If specified field is plain rander, just return.
        if (isPlainRender(field)) {
        	return res;
        }
        
        // Step 3) Get the field's render
        Render render = field.getRender();

        // Step 4) Draw to image object 
        Image image = imageEngine.getImage(true, true, render);
        
        // Step 5) Ready to return
        if (image != null) {
            int width  = render.getWidth();
            int height = render.getHeight();

            if (width > 0 && height > 0) {
                res[0] = Boolean.TRUE;
                
                // 5-1) Create hyperlink instance
                HLink link = createHyperlink(field, enabledHL); 
                
                // 5-2) Create image link instance.
                ImageLink imageLink = new ImageLink(image,
                                                    width,
                                                    height,
                                                    link);
                // The image's Xf index comes from the Xf that makeXf has already filled for this
                // field.
                imageLink.xfIndex = gws.getXfIndex(xf);
                res[1] = imageLink;
            }
        }
        
        return res;
    }
    
    /**
     * Builds only URL links; location links are not produced here. Unlike getCell, an empty link
     * string is rejected as well as null.
     */
    private HLink createHyperlink(DSField jrfield, boolean enableLink) {
    	// Enable link of hyperlink
    	HLink hLink = null;
        if (enableLink) {
        	String linkInfo = linkCommunicator==null? null: linkCommunicator.getLinkedInfo(jrfield.getLinkCondition());
            if( linkInfo != null && linkInfo.length() != 0)
            	hLink = new HLink(linkInfo, HLink.TYPE_URL);
        }
        
        return hLink;
    }
    
    /**
     * Turns a field's link into a page number across the whole report. -1 means no linked
     * communicator, no such communicator, or a negative linked page. Otherwise the linked page is
     * handed to the overload below, which adds the pages that come before it.
     */
    public int       getPageNumber(Communicator curCommunicator,JRObjectResult field)throws JRStopEngineException{

        int       commID  = field.getLinkComm();
        int       pageNum = -1;
        if(commID != -1){
            Communicator linkCom = curCommunicator.getLinkedComm(commID);

            if(linkCom!=null )
            {   
                int linkedPage = linkCom.getLinkedPage(field.getLinkCondition());
                if(linkedPage>=0)
				   pageNum = getPageNumber(curCommunicator,commID,linkedPage);
            }
        }
        return pageNum;
     }

    /**
     * Walks the communicator tree from rootCommunicator and adds each communicator's page count
     * until it reaches the one linked by linkCom. For example, linked page 2 with one earlier
     * communicator of 3 pages gives 5. If the linked communicator is never met, the total of all
     * pages is returned.
     */
    public int       getPageNumber(Communicator                   curCommunicator,
                                 int                            linkCom,
                                 int                            pageNum){
        // Both markers at -1 mean there is no link, so -1 is returned without walking the tree.
        if(linkCom == -1 && pageNum == -1)
            return pageNum;

        CommNode             curNode         ;
        TreeIterater         commIterater    = new TreeIterater(new CommNode(this.rootCommunicator),false);
        Communicator         comm;
        Communicator         linkedComm      = curCommunicator.getLinkedComm(linkCom);
        while((curNode =  (CommNode) commIterater.next())!=null){
             comm =  curNode.getComm();
             if(comm.equals(linkedComm))
                 return pageNum;
             // Pages are added only for communicators visited before the match, so the match's own
             // page count is not included.
             pageNum +=  comm.getPageNum();
        };
        return pageNum;
    }


	/**
	 * Converts the stored text into a typed record using the SQL type of the field's value. Any
	 * failure ends in a text label rather than an exception, except where noted below. This method
	 * relies on xf already being filled by makeXf.
	 */
	public Blank makeFormat(DSDBField field,int rowIndex,GlobalWorksheet globalWorksheet,int wordWrap ) {
		Blank ele = null;
        // Empty text gives a Blank record that still carries the cell's formatting. value must not
        // be null here.
        if(value.length() == 0){
            return new Blank(rowIndex, index, globalWorksheet.getXfIndex(xf));
        }
        String  format  = null;
        DbValue dbValue = field.getValue();
        // A missing or SQL NULL value is written as a plain label with the stored text, whatever
        // the column type.
        if(dbValue!=null && !dbValue.isNull())
        {
        try{

            int sqlType     =  dbValue.getColDesc().getSqlType();

            switch(sqlType){
                // Only the words "true" and "false", in any case, become a boolean record (1 or
                // 0). Any other text in a BIT column stays a label.
                case Types.BIT:{
                    xfIndx = globalWorksheet.getXfIndex(xf);
                    if( "true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value)){
                        byte true_flag = 0;
                        if("true".equalsIgnoreCase(value))
                            true_flag = 1;
                        ele = (Blank)new BoolErr(rowIndex, index, xfIndx,true_flag,(byte)0);
                    }else ele = (Blank)new BLabel(rowIndex, index, xfIndx, value,encoding);
                    break;
                }
                case Types.TINYINT:
                case Types.SMALLINT:{
                    format = field.getFormat();
                    // The format comes from field.getFormat() here, while the wider numeric types
                    // read the "Format" property. With no format, or the literal "null", the
                    // number is written as text.
                    if(format == null || format.length() == 0 || "null".equalsIgnoreCase(format)){
                        xfIndx  = globalWorksheet.getXfIndex(xf);
                        ele = (Blank)new BLabel(rowIndex, index, xfIndx, value,encoding);
                        break;
                    }
                    // Spaces are removed so that text such as "1 234" can still be parsed by
                    // DecimalFormat in the column's locale.
                    value = value.trim();
                    value = trimSpace(value);
                    ReportFormat        reportFormat    =  ReportFormat.getOneFormat(sqlType,trimSpace(format),locale);
                    DecimalFormat       decimalFormat   =  new DecimalFormat(reportFormat.getPattern(),new DecimalFormatSymbols(locale));
                    // The Excel format is built from the raw format text and the DecimalFormat's
                    // positive prefix and suffix. It is registered in the worksheet before the Xf
                    // index is taken, so the index reflects it.
                    String              excelFormat     =  checkFormat(format,decimalFormat.getPositivePrefix(),decimalFormat.getPositiveSuffix());
                    xf.setFormatIndex(globalWorksheet.getFormatIndex(excelFormat,encoding));
                    xfIndx  = globalWorksheet.getXfIndex(xf);
                    // On runtimes whose version string starts with "1.2", values with a percent
                    // format are divided by 100. Here the division works on an int, so a parsed
                    // 250 gives 2.
                    if( format.indexOf("%") != -1 && System.getProperty("java.version").startsWith("1.2"))
                        ele     = new BNumber(rowIndex, index, xfIndx, decimalFormat.parse(value).shortValue()/100);
                    else
                        ele     = new BNumber(rowIndex, index, xfIndx, decimalFormat.parse(value).shortValue());
                    break;
                }
                case Types.BIGINT:
                case Types.NUMERIC:
                case Types.DECIMAL:
                case Types.INTEGER:
                case Types.FLOAT:
                case Types.REAL:
                case Types.DOUBLE:{
                    format = getStringProperty(field,"Format");
                    if(format == null || format.length() == 0 || "null".equalsIgnoreCase(format)){
                        xfIndx  = globalWorksheet.getXfIndex(xf);
                        ele = (Blank)new BLabel(rowIndex, index, xfIndx, value,encoding);
                        break;
                    }
                    value = value.trim();
                    value = trimSpace(value);
                    ReportFormat        reportFormat    =  ReportFormat.getOneFormat(sqlType,trimSpace(format),locale);
                    DecimalFormat       decimalFormat   =  new DecimalFormat(reportFormat.getPattern(),new DecimalFormatSymbols(locale));
                    Object              valueNumber     = null;
                    try{
                        String excelFormat;
                        // Two fixed currency patterns, each accepted with or without '#' after the
                        // symbol, map straight to a fixed Excel format instead of going through
                        // checkFormat.
                        if(  "$,###.00".equalsIgnoreCase(format) ||
                             "$#,###.00".equalsIgnoreCase(format) ){
                            excelFormat = "$#,###.00";
                        }else if(  "£¤,###.00".equalsIgnoreCase(format) ||
                                   "£¤#,###.00".equalsIgnoreCase(format) ){
                            excelFormat = "£¤#,###.00";
                        }else
                            excelFormat = checkFormat(format,decimalFormat.getPositivePrefix(),decimalFormat.getPositiveSuffix());

                        xf.setFormatIndex(globalWorksheet.getFormatIndex(excelFormat,encoding));
                        xfIndx  = globalWorksheet.getXfIndex(xf);
                        if( format.indexOf("%") != -1 && System.getProperty("java.version").startsWith("1.2"))
                            ele     = new BNumber(rowIndex, index, xfIndx, decimalFormat.parse(value).doubleValue()/100.0);
                        else
                            ele     = new BNumber(rowIndex, index, xfIndx, decimalFormat.parse(value).doubleValue());
                    }
                    catch(Exception parseEx){
                        if(this.logErrors)
                              JRLog.error(2,2402345,format+")"+" value("+value+")"+" Row("+rowIndex+")"+" Index("+index+")");
                        ele = (Blank)new BLabel(rowIndex, index, xfIndx, value,encoding);
                    }
                    break;
                }
                case Types.CHAR:
                case Types.LONGVARCHAR:
                case Types.VARCHAR: {
                    xfIndx = globalWorksheet.getXfIndex(xf);
                    ele = (Blank)new BLabel(rowIndex, index, xfIndx, value,encoding);
                    break;
                }
                case Types.DATE :
                case Types.TIME :
                case Types.TIMESTAMP: {
                    format = getStringProperty(field,"Format");

                    if(format == null || format.length() == 0 || "null".equalsIgnoreCase(format)){
                        xfIndx  = globalWorksheet.getXfIndex(xf);
                        ele = (Blank)new BLabel(rowIndex, index, xfIndx, value,encoding);
                        break;
                    }
                    // A run of five or more 'M's (full month name) becomes "MMMM". Worked case "dd
                    // MMMMM yyyy": firstIndex 3, prefix "dd" (the character before the run is
                    // dropped), suffix " yyyy" after the last 'M', giving "ddMMMM yyyy".
                    String        newFormat         = "";
                    String        prefix            = "";
                    String        suffix            = "";
                    int           formatLen         = format.length();
                    int           firstIndex        = format.indexOf("MMMMM");
                    if(firstIndex >= 0){
                        if(firstIndex!=0)
                            prefix            = format.substring(0,firstIndex-1);
                        newFormat         = prefix+"MMMM";
                        firstIndex        = format.lastIndexOf('M');
                        suffix            = format.substring(firstIndex+1,formatLen);
                        newFormat         = newFormat+suffix;
                    }else
                    {
                        newFormat = format;
                    }
                    // Formats made only of "w", "d" or "f" are written as whole numbers using the
                    // field's toString text. If that text is not an integer it becomes a label. If
                    // it is null, ele stays null.
                    if("w".equalsIgnoreCase(newFormat) || "d".equalsIgnoreCase(newFormat) || "f".equalsIgnoreCase(newFormat)){
                        xf.setFormatIndex(globalWorksheet.getFormatIndex("0",encoding));
                        xfIndx =  globalWorksheet.getXfIndex(xf);
                        String tmpValue = field.toString();
                        if(tmpValue != null){
                            try{
                                ele = (Blank)new BNumber(rowIndex, index, xfIndx,Integer.parseInt(tmpValue));
                            }catch(Exception numberEx){
                                ele = (Blank)new BLabel(rowIndex, index, xfIndx, tmpValue,encoding);
                            }
                        }
                        break;
                    }
                    else if((newFormat.indexOf('z')!=-1) || (newFormat.indexOf('Z')!=-1)){
                        // Formats with a time-zone letter are written as the field's formatted
                        // text, not as a date serial.
                        xfIndx = globalWorksheet.getXfIndex(xf);
                        ele = (Blank)new BLabel(rowIndex, index, xfIndx, field.toString(),encoding);
                        break;
                    }
                    else if(" a".equals(newFormat.substring(newFormat.length()-2))){
                        // A trailing " a" (AM/PM marker) is swapped for the escaped space and
                        // "AM/PM" that the Excel format expects, e.g. "hh:mm a" becomes "hh:mm\
                        // AM/PM". A newFormat shorter than two characters would throw
                        // StringIndexOutOfBoundsException at the substring, which the catches
                        // below do not handle.
                        newFormat = newFormat.substring(0,newFormat.length()-2);
                        newFormat = newFormat+"\\ AM/PM";
                        xf.setFormatIndex(globalWorksheet.getFormatIndex(newFormat,encoding));
                    }else xf.setFormatIndex(globalWorksheet.getFormatIndex(newFormat,encoding));

                    xfIndx  = globalWorksheet.getXfIndex(xf);
                    // The stored text is parsed with the report's own date pattern in the column
                    // locale, and the date is then changed into an Excel date serial number.
                    double newValue = DateUtil.getExcelDate((new java.text.SimpleDateFormat(ReportFormat.getOneFormat(sqlType,format,locale).getPattern(),locale)).parse(value));
                    // DateUtil gives a negative serial for dates it cannot represent; such cells
                    // fall back to the field's text.
                    if(newValue < 0)
                        ele = (Blank)new BLabel(rowIndex, index, xfIndx,field.toString() ,encoding);
                    else
                        ele = (Blank)new BNumber(rowIndex, index, xfIndx, newValue);
                    break;
                }
                default:{
                    xfIndx = globalWorksheet.getXfIndex(xf);
                    ele = (Blank)new BLabel(rowIndex, index, xfIndx, value,encoding);
                    break;
                }
            }

       }
       catch(java.text.ParseException parseEx){
           // Parse failures from the numeric and date branches end here and are written as a text
           // label with the current Xf.
           if(this.logErrors)
                 JRLog.error(2,2402346,format+")"+"value("+value+")");
            xfIndx  = globalWorksheet.getXfIndex(xf);
            ele     = new BLabel(rowIndex, index, xfIndx, value,encoding);
       }catch(IllegalArgumentException iae)

       {
    		   if(this.logErrors)
    		     JRLog.error(2,2402350,new Object[]{format,value},null);
    			xfIndx  = globalWorksheet.getXfIndex(xf);
    	        ele     = new BLabel(rowIndex, index, xfIndx, value,encoding);
       }
    }
    else
    {   
        xfIndx  = globalWorksheet.getXfIndex(xf);
        ele     = new BLabel(rowIndex, index, xfIndx, value,encoding);
    }
      return ele;
    }
    

    /**
     * Horizontal input 0, 2 and 1 map to 1, 2 and 3, and anything else to 5. Vertically, only 0
     * and 2 have their own codes; 1 and every other value share 65487.
     */
    public void setAlignment(int  horizontalAlignment,int verticalAlignment){
        int hval;
        switch(horizontalAlignment){
           case 0:  hval = 1;break;
           case 2:  hval = 2;break;
           case 1:  hval = 3;break;
           default: hval = 5;break;
        }
        int vval;
        switch(verticalAlignment){
            case 0:  vval = 16;break;
            case 1:  vval = 65487;break;
            case 2:  vval = 32;break;
            default: vval = 65487;break;
        }
        xf.setAlignment(hval);
        xf.setVAlignment(vval);
    }
    
    /**
     * Renders a user-defined object. A hyperlink result with no display image becomes a formatted
     * label plus an HLink. With an image it becomes an ImageLink. Any other object is painted by
     * its dynamically loaded render into an image. Class loading failures are logged and give
     * null.
     */
    public Object writeUDO(JRVisiableResult field,
							int rowIndex,
							GlobalWorksheet globalWorksheet,
							int wordwrap) {
    	Object res = null;
    	
    	// 1) Is there any hyperlinks
    	boolean linkable = true;
    	// Links default to on; the property, when present, must hold a Boolean, which is unboxed
    	// here.
    	if (field.getPropertyByName("EnableHyperlinkOnExcel") != null) {
    		linkable = (Boolean) field.getPropertyByName("EnableHyperlinkOnExcel").getObject();
    	}
    	
    	
    	
       	String value = "";
    	int x,y;
    	int w = getIntProperty(field, "Width"),
    		h = getIntProperty(field, "Height");
    	try{
    		// The render class is named by the UDORenderName property and created through its
    		// no-argument constructor. A missing property throws NullPointerException, which the
    		// catches below do not cover.
    		JRObjectRender render = (JRObjectRender) com.mirevo.util.loader.DynamicClassManager.getInstance().getClass(
				(String)field.getPropertyByName("UDORenderName").getObject())
				.newInstance();
	    	if(render!=null){
	    		render.setProperty(field);
	    		if(field instanceof jet.udos.JHyperLinkRslt){
	    			
	    			// Only the first hyperlink is used, and only when links are enabled.
	    			String link = (linkable? ((HtmlGeneratable)field).getHyperLinks()[0]:null);
	    			Image img = (Image) field.getPropertyByName("displayImage").getObject();
	    			
	    			// With no display image, the label's font is built from this object's own font
	    			// properties, since makeXf has nothing to read for it.
	    			if(img==null){
	    				value = (String)field.getPropertyByName("displayValue").getObject();
	    				String fontName = (String)field.getPropertyByName("fontFace").getObject();
	    				int fontStyle = getFontStyle(fontName);
	    				fontName = getFontName(fontName);
	    		        font.setFontName(fontName);
	    		        boolean bold = false;
	    		        
	    		        if(fontStyle!=-1){
	    		            if((fontStyle & 1) == 1){
	    		               font.setBoldStyle(true);
	    		            }
	    		            if((fontStyle & 2) == 2){
	    		               font.setItalic(true);
	    		            }
	    		        }else{
	    		            boolean fontBold   = ((Boolean)field.getPropertyByName("fontBold").getObject()).booleanValue();
	    		            boolean fontItalic = ((Boolean)field.getPropertyByName("fontItalic").getObject()).booleanValue();
	    		            font.setBoldStyle(fontBold);
	    		            font.setItalic(fontItalic);
	    		        }
	    		        // Font height is the converted size times 1440. For example, a converted
	    		        // size of 0.125 gives 180.
	    		        short fontHeight = (short)(Unit.convertUnitToInch(((Integer)field.getPropertyByName("fontSize").getObject()).intValue())*1440);
	    		        
	    		        font.setFontHeight(fontHeight);
	    		        // Underline follows the link setting, so linked text is underlined and
	    		        // unlinked text is not.
	    		        if(!linkable)
	    		            font.setUnderline((byte)0);
	    		        else
	    		        	font.setUnderline((byte)1);
	    		        font.setColor((short) globalWorksheet.getColorIndex(foregroundColor));
	    		        
	    		        xf.setAtrFnt(true);
	    		        xf.setFontIndex((short)globalWorksheet.getFontIndex(font));
	    		        //word wrap
	    		        boolean wordWrap = false;
	    		        if (wordwrap == 0)
	    		            wordWrap = getBooleanProperty((JRObjectResult)field,"wordWrap");
	    		        else if (wordwrap == 1)
	    		            wordWrap = false;
	    		        else if (wordwrap == 2)
	    		            wordWrap = true;
	    		        
	    		        if (wordWrap) {
	    		            xf.setAtrAlc(true);
	    		            xf.setWrap(wordWrap);
	    		        }
	    		        setAlignment(CCUtil.getIntPropertyByName(field,"HorizontalAlignment"),CCUtil.getIntPropertyByName(field,"VerticalAlignment"));
	    		        // -1 means no background: a colour index and a fill flag of 1 are set only
	    		        // when a colour is known. Otherwise the back colour index is set to 64.
	    		        if(backgroundColor!=-1)  {
	    		        	xf.setIcvFore(globalWorksheet.getColorIndex(backgroundColor));
	    		            xf.setFls((byte)1);
	    		        }
	    		        else
	    		        	xf.setIcvBack((short)64);
	    		        xfIndx  = globalWorksheet.getXfIndex(xf);
	    			        
	    		        BLabel label = new BLabel(rowIndex, index, xfIndx, value,encoding);
	    		        
	    				HLink resLink = null;
	    				
	    				if(linkable) 
	    					resLink = new HLink((short)rowIndex, (short)rowIndex, (short)index, (short)index, link, HLink.TYPE_URL);
	    				
	    				// When links are off, the second element of the array is null, and the
	    				// caller must accept that.
	    				return new Biff[]{label, resLink};

	    			} 
	    			// With a display image, the object becomes an image of the Width and Height
	    			// properties, linked to the first hyperlink when links are enabled.
	    			HLink resLink = (linkable? new HLink(link, HLink.TYPE_URL):null);
	    			return new ImageLink(img,w, h,resLink);
	    		
	    		}
	    		// Other objects are painted at their own bounds. The render must also be an AWT
	    		// Component, because it is cast to one for setBounds and paint.
	    		String url = null;
	    		if(field.getPropertyByName("url")!=null)
	    			url = (String)field.getPropertyByName("url").getObject();
	    		Rectangle fRect = field.getBounds();
	    		((Component)render).setBounds(fRect);
	    		// ARGB keeps the object's transparent areas. Graphics is disposed in finally, so a
	    		// failing paint does not leave it open.
	    		Image img = new java.awt.image.BufferedImage(fRect.width,fRect.height,java.awt.image.BufferedImage.TYPE_INT_ARGB);
	    		Graphics g = img.getGraphics();
	    		try{
	    			g.setClip(0,0,fRect.width,fRect.height);
	    			((Component)render).paint(g);
	    		}finally{
	    			g.dispose();
	    		}
	    		if (url==null) res = new ImageLink(img,  w, h, null);
	    		else res = new ImageLink(img,  w, h, new HLink(url, HLink.TYPE_URL));
	    	}
	    	
    	}catch(ClassNotFoundException ex){
    		if(logErrors){
    			JRLog.error(2,2402347,field.getPropertyByName("UDORenderName").getObject());
    		    JRLog.error(2,2402348,field+" to excel ");
    		}
    	}catch(InstantiationException ex){
    		if(logErrors){
    			JRLog.error(2,2402349,field.getPropertyByName("UDORenderName").getObject());
    			JRLog.error(2,2402348,field+" to excel ");
    		}
    	}catch(IllegalAccessException ex){	
    		if(logErrors){
    			JRLog.error(2,2402349,field.getPropertyByName("UDORenderName").getObject());
    			JRLog.error(2,2402348,field+" to excel ");
    		}
    	}
    	// Still null if no class could be loaded or created.
    	return res;
    	
    }
    /**
     * The barcode component is sized to the field bounds and painted into an RGB image. The image
     * is stored with the Width and Height properties as its display size and carries no hyperlink.
     */
    public Object writeBarcode(DSBarcode field,
							int rowIndex,
							GlobalWorksheet globalWorksheet) {
    	
    	Object res = null;
    	int x,y;
    	int w = getIntProperty(field, "Width"),
    		h = getIntProperty(field, "Height");
    	Rectangle fRect = field.getBounds();
    	jet.thinviewer.JReportBarcode render  = new jet.thinviewer.JReportBarcode();
    	render.setBounds(fRect);
    	render.setProperty(field);
		java.awt.image.BufferedImage img = 
			new java.awt.image.BufferedImage(fRect.width,fRect.height,java.awt.image.BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		render.paint(g);g.dispose();
		res = new ImageLink(img,  w, h, null);
    	
    	return res;
    	
    }
    
    /**
     * Fills the shared Xf and BFont from the object's properties: alignment, colours (in colorMode
     * 3), font, borders, wrap, fill and border colours. Multi-value containers and paragraphs set
     * only part of the format and return early, because no field is found for them.
     */
    public void     makeXf(Object object,GlobalWorksheet globalWorksheet,int wordWrap){
        boolean wrapText = false;
        Propertiable prop;
        DSField field = null;
        if(object instanceof DSField)
        	field = (DSField)object;
        else if( object instanceof SumInfo )
        	field = (DSField)((SumInfo) object).o;
        else if(object instanceof DSMultiValueContainer){	
        	// Multi-value containers get just the wrap flag from the constructor and the
        	// background fill; alignment, font and borders are left as they were.
        	if(wrap){
    			xf.setWrap(true);
    			xf.setAtrAlc(true);
    		}
        	  if(backgroundColor != -1)  {
    			xf.setIcvFore(globalWorksheet.getColorIndex(backgroundColor));
    		     xf.setFls((byte)1);
        	  }
        	  else
        		xf.setIcvBack((short)64);
        }else if(object instanceof DSParagraph){
        	// Paragraphs always wrap. Their font is set up here but not registered with the
        	// worksheet, because the method returns before setFontIndex once field is null.
        	xf.setWrap(true);
			xf.setAtrAlc(true);
        	DSParagraph para = (DSParagraph) object;
        	prop = para.getPropertyByName("FontFace");
        	String fontFace = null;
        	if(prop!=null)
        		fontFace = (String) prop.getObject();
        	else fontFace = "default";
        	int fontStyle = getFontStyle(fontFace);
        	fontFace = getFontName(fontFace);
        	boolean bold = false;
        	font.setFontName(fontFace);
        	// A known TrueType style (not -1) sets bold and italic from the style bits. Otherwise
        	// the Bold and Italic properties decide.
        	if(fontStyle!=-1){
	            if((fontStyle & Font.BOLD) == Font.BOLD){
	            	font.setBoldStyle(true);
	            }
	            if((fontStyle & Font.ITALIC) == Font.ITALIC){
	            	font.setItalic(true);
	            }
	        }else{
	            boolean fontBold = getBooleanProperty(para,"Bold");
	            boolean fontItalic = getBooleanProperty(para,"Italic");
	            font.setBoldStyle(fontBold);
	            font.setItalic(fontItalic);
	        }
        	short fontHeight = (short)(Unit.convertUnitToInch(getIntProperty(para,"FontSize"))*1440);
        	boolean strickout = getBooleanProperty(para,"StrikeOut");
        	boolean underline = getBooleanProperty(para,"Underline");
        	font.setFontHeight(fontHeight);
            font.setStrickout(strickout);
            if(underline)
            	font.setUnderline((byte)1);
        }else if(object instanceof MergeFieldInfor)
        	field = ((MergeFieldInfor)object).getField();
        // Only real fields go past this point; every other kind of object keeps the Xf as set
        // above.
        if(field==null)
        	return;
        int vertAlign = CCUtil.getIntPropertyByName((JRVisiableResult)field,"VerticalAlignment");
        setAlignment(CCUtil.getIntPropertyByName((JRVisiableResult)field,"HorizontalAlignment"),vertAlign);
        String value = field.toString();
        if(value==null) value = "";
        // In colorMode 3 the constructor's colours are replaced by the field's own. A missing
        // Background falls back first to a crosstab grid cell, then to the parent containers.
        if(colorMode == 3){
        	foregroundColor = CCUtil.getColorPropertyByName(field,"Foreground").getRGB()&0xFFFFFF;
        	Color c = CCUtil.getColorPropertyByName(field,"Background");
        	backgroundColor = -1;
        	if(c!=null) backgroundColor = c.getRGB()&0xFFFFFF;
        	else{
        		// For a crosstab parent (object type 34), the first grid info whose background
        		// rectangle contains the field's x and y decides. A matching grid with no fill
        		// colour still ends the search and leaves the background at -1.
        		if(((JRObjectResult)field.getParent()).getObjectType() == 34){
        	        // cellGrid
                    java.util.List list = ((jet.datastream.DSCrossTab)(field.getParent())).getGridInfos();
                    boolean done = false;
                    int i=0,k = 0;
                    while(i<list.size() && !done){
                    	java.util.List l = (java.util.List) list.get(i++);
                    	k = 0;
                    	while(k<l.size()){
                    		CTGridInfo tg = (CTGridInfo)l.get(k++);
                    		if(tg.bgRect.contains(field.getX(),field.getY())){
                                if(tg.fillColor!=null)
                                	backgroundColor = tg.fillColor.getRGB()&0xFFFFFF;
                                done = true;
                                break;
                            }
                    	}
                    	
                    }
                    // If the grid search finds no colour, findBackgroundColor tries the
                    // containers, the same as for fields outside crosstabs.
                    if(backgroundColor == -1){
	                	c = findBackgroundColor(field);
	    	        	if(c!=null)
	    	        		backgroundColor = c.getRGB()&0xFFFFFF;
                    }
        		} else {
	        		c = findBackgroundColor(field);
		        	if(c!=null)
		        		backgroundColor = c.getRGB()&0xFFFFFF;
        		}
        	}
        	borderColor     = CCUtil.getColorPropertyByName(field,"BorderColor").getRGB()&0xFFFFFF;
        	// The cell text is replaced by the field's toString text, or "" if that is null, so
        	// later label and number records use the field's current text.
        	this.value      = value;
        }
        // The same font logic as the paragraph case, reading the field's FontFace, Bold, Italic,
        // FontSize, StrikeOut, Underline and Shadow properties.
        String fontFace = getStringProperty((JRObjectResult)field,"FontFace");
        int fontStyle = getFontStyle(fontFace);
        fontFace = getFontName(fontFace);
        boolean bold = false;
        BFont font = this.font;
        font.setFontName(fontFace);
        if(fontStyle!=-1){
	            if((fontStyle & Font.BOLD) == Font.BOLD){
	               font.setBoldStyle(true);
	            }
	            if((fontStyle & Font.ITALIC) == Font.ITALIC){
	               font.setItalic(true);
	            }
        }else{
            boolean fontBold = getBooleanProperty((JRObjectResult)field,"Bold");
            boolean fontItalic = getBooleanProperty((JRObjectResult)field,"Italic");
            font.setBoldStyle(fontBold);
            font.setItalic(fontItalic);
        }
        // Font height is the converted FontSize times 1440; a converted size of 0.125 gives 180.
        short fontHeight = (short)(Unit.convertUnitToInch(getIntProperty((JRObjectResult)field,"FontSize"))*1440);
        boolean strickout = getBooleanProperty((JRObjectResult)field,"StrikeOut");
        boolean underline = getBooleanProperty((JRObjectResult)field,"Underline");
        boolean shadow = getBooleanProperty((JRObjectResult)field,"Shadow");
        font.setFontHeight(fontHeight);
        font.setStrickout(strickout);
        if(underline)
            font.setUnderline((byte)1);
        font.setShadow(shadow);
        font.setColor((short) globalWorksheet.getColorIndex(foregroundColor));
        xf.setAtrFnt(true);
        xf.setFontIndex((short)globalWorksheet.getFontIndex(font));
        // BorderWidth is converted the same way, and the result picks the width class: under 20 is
        // "A", over 35 is "C", and anything else is "B". For example, 30 gives "B".
        short border = (short)(Unit.convertUnitToInch(getIntProperty((JRObjectResult)field,"BorderWidth"))*1440);
        int[] borderLine = new int[BORDERLINECOUNT];
        String type = (border<20) ?
                            "A":
                        ((border>35)? "C"
                                :"B");

        for(int i=0;i<BORDERLINECOUNT;i++){
           borderLine[i]    =  getIntProperty((JRObjectResult)field,BORDERLINENAME[i]);
        }

        int[] borderLineCode = new int[BORDERLINECOUNT];
        for(int i=0;i<BORDERLINECOUNT;i++){
           // Each key joins the class and the side's line style, e.g. "B" with TopLine 2 gives key
           // "B2", which is code 8.
           borderLineCode[i] = ((Integer)borderCodes.get(type+borderLine[i])).intValue();
        }
        if(borderColorEnabled){
        xf.setBorderTop((short)borderLineCode[0]);
        xf.setBorderLeft((short)borderLineCode[1]);
        xf.setBorderBottom((short)borderLineCode[2]);
        xf.setBorderRight((short)borderLineCode[3]);
        }
        // Object type 261 takes wrapping only from the constructor's wrap flag. Other fields use
        // wordWrap: 0 reads the WordWrap property, 1 turns wrapping off and 2 turns it on.
        if(field.getObjectType() == 261){
            if (wrap) {
                xf.setWrap(true);
                xf.setAtrAlc(true);
            }
        } else {
            if (wordWrap == 0)
                wrapText = getBooleanProperty((JRObjectResult)field,"WordWrap");
            else if (wordWrap == 1)
                wrapText = false;
            else if (wordWrap == 2)
                wrapText = true;
            
            if (wrapText) {
                xf.setAtrAlc(true);
                xf.setWrap(wrapText);
            }
        }
        // Same fill rule as elsewhere: a known background sets its colour index and a fill flag of
        // 1. -1 sets the back colour index to 64 instead.
        if(backgroundColor != -1)  {
            xf.setIcvFore(globalWorksheet.getColorIndex(backgroundColor));
            xf.setFls((byte)1);
        }
        else
        	xf.setIcvBack((short)64);
        // All four sides get the same border colour index. It is kept in colorIndx.
        if(borderColorEnabled){
        colorIndx = globalWorksheet.getColorIndex(borderColor);
        xf.setIcvBottom(colorIndx);
        xf.setIcvTop(colorIndx);
        xf.setIcvRight(colorIndx);
        xf.setIcvLeft(colorIndx);
        }

    }
    
    /**
     * When true, findBackgroundColor returns null without looking at the containers, so fields
     * with no Background of their own get no fill.
     */
    private boolean fillColor = false;

	/**
	 * Looks for a Background colour on the field's parent container and, if that has none, on the
	 * grandparent. It only goes two levels up and skips parents that are not DSContainers.
	 */
	private Color findBackgroundColor(JRVisiableResult field) {
		if(fillColor)
			return null ;
		Color c = null;
        if(field.getParent()!=null){
	    	jet.util.Containable parent = field.getParent();
	    	if(parent instanceof jet.datastream.DSContainer){
		    	jet.datastream.DSContainer fieldParent = (jet.datastream.DSContainer)parent;
	    		c = CCUtil.getColorPropertyByName(fieldParent,"Background");
	    		if(c==null && fieldParent.getParent()!=null) {
	    			jet.util.Containable parentContainer	= fieldParent.getParent(); 
	    			if(parentContainer instanceof jet.datastream.DSContainer)
	    				c = CCUtil.getColorPropertyByName((JRObjectResult)parentContainer,"Background");
	    		
	    		}
	    	}
        }
		return c;
	}

    /**
     * Column position of the cell; also used as the column in every record and link this instance
     * builds.
     */
    public int            index;
    /**
     * Xf index last taken from the worksheet; reused as is in some fallback branches.
     */
    public int            xfIndx;
    public int            colorIndx;
    /**
     * Cell text as handed to the constructor. makeFormat trims it and removes its spaces for
     * numeric columns, and in colorMode 3 makeXf replaces it.
     */
    public String         value;
    private int           foregroundColor;
    private int           backgroundColor;
    private int           borderColor;
    private Locale        locale;

    private String        encoding;
    private boolean       wrap;
    /**
     * The source object; getField chooses its output by this object's runtime type.
     */
    public  Object        field;
    private BFont         font = new BFont();
    /**
     * Filled by makeXf or writeUDO, then turned into an index by GlobalWorksheet.getXfIndex each
     * time a record needs it.
     */
    private Xf            xf = new Xf();
    /**
     * Set only by the chart constructors; nothing in this class reads it.
     */
    public  int           chartComNum;
    private Communicator  rootCommunicator;
    private Communicator  linkCommunicator;
    private ImageEngine   imageEngine;
    
    /**
     * Static and shared by all instances, with no synchronisation; holds -1 for non-TrueType faces
     * so they are not checked again.
     */
    private static Map fontStyleCache = new HashMap();
    
    /**
     * Maps a report font face to an Excel font name. Faces not in the table are resolved through
     * FontSets (plain style, size 16), and the name it returns is cached under the original face.
     */
    public static String getFontName(String fontFace) {
    	String fn = (String)fontNameMap.get(fontFace);
    	// An empty mapped name is treated like a missing one, so it is resolved again and the
    	// table entry is overwritten.
    	if(fn==null || fn.length()==0){
    		fn = FontSets.getFont(fontFace,Font.PLAIN,16).getName();
    		fontNameMap.put(fontFace, fn);
    	}
    	return fn;
    }
    
    /**
     * Returns the TrueType style bits for the face, or -1 if FontSets does not report it as
     * TrueType. Callers then fall back to their Bold and Italic properties.
     */
    public static int getFontStyle(String fontFace) {
    	Integer fontStyleInteger = (Integer)fontStyleCache.get(fontFace);
    	if (fontStyleInteger == null) {
    		FontSets.getFont(fontFace,Font.PLAIN,16);
    		int res = -1;
    		if(FontSets.isTrueType(fontFace))
    			res = FontSets.getTrueTypeFontStyle(fontFace);
    		fontStyleInteger = new Integer(res);
    		fontStyleCache.put(fontFace, fontStyleInteger);
    	}
    	
    	return fontStyleInteger.intValue();
    }
    
    /**
     * These three helpers pass straight to CCUtil; their results for a missing property depend on
     * CCUtil.
     */
    private int getIntProperty(JRObjectResult result,String name){
        return CCUtil.getIntPropertyByName(result,name);
    }
    private String  getStringProperty(JRObjectResult result,String name){
        return CCUtil.getStringPropertyByName(result,name);
    }
    private boolean getBooleanProperty(JRObjectResult result,String name){
        return CCUtil.getBooleanPropertyByName(result,name);
    }


}
