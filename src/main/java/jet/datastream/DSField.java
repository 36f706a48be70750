/*
 * Holds one report field's layout and text state, moves it to and from a binary stream, and turns
 * it into a Render that paints it. Reading runs the superclass's readProperties and then
 * readFields, which picks byte layouts by the stream's version. Writing expects beforeWrite to set
 * flag bits first; propLength and writeProperties then size and emit the optional line-break
 * block, text render and form index that those bits announce. getText and toString produce the
 * displayed string, applying encoding conversion and, for text-object fields, a character window.
 * The render is built lazily from the "renderType" property, and getRender clears the cached
 * record that getSynRecord prefers.
 */
package jet.datastream;

import com.mirevo.util.JRLog;

import guitools.toolkit.Unit;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.connect.DbChar;
import jet.connect.Record;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.datastream.render.Render;
import jet.datastream.render.RenderBarCode;
import jet.datastream.render.RenderCreator;
import jet.datastream.render.RenderGraphicsToolkit;
import jet.datastream.render.RenderText;
import jet.util.Containable;
import jet.util.Converter;
import jet.util.DbValueFormat;
import jet.util.HashVector;
import jet.util.JFieldValueNLSManager;
import jet.util.NLSBundleInfo;
import jet.util.Propertiable;
import jet.util.ReportFormat;
import jet.util.VersionControlable;

public class DSField extends JRVisiableResult
{
	/**
	 * Painter for this field, filled by readRenderText, createRender, getRenderWithCascade,
	 * setRender or dup; it stays null until one of these runs.
	 */
	Render render = null;
	/**
	 * Render type taken from the "renderType" property by createRender; null means the default
	 * text type, which getRenderType reports as 0.
	 */
	Integer renderType = null;
	/**
	 * -1 means no stretch height was set, so getStretchHeight falls back to getHeight.
	 */
	int stretchHeight = -1;

	int lineNum;
	int startChar;
	int charLength;
	int baseline;
	int underlineWidth;
	int strikeline;
	int strikelineWidth;
	/**
	 * Pairs of line-break positions, one row per line; null when there are none, which also
	 * decides whether beforeWrite sets the high flag bits and writeProperties writes the block.
	 */
	int lineBreakPos [][] = null;
	int startLine;
	int endLine;
	protected Locale locale;
	/**
	 * -1 means no resolution of its own, so getResolution defers to the superclass.
	 */
	protected int resolution = -1 ;
	protected TimeZone timezone;	
	private boolean paintBuffered = false;
	private int beforeRotationWidth = 0, beforeRotationHeight = 0;
	/**
	 * -1 means no form index; any other value sets flag bit 0x40 and adds four bytes to the
	 * stream.
	 */
	private int formIndex = -1;
	private ImageObserver imageObserver;
	/**
	 * When true, getText uses fromEncoding and toEncoding as set; when false it reloads both from
	 * the Communicator on each call.
	 */
	protected boolean isRuntimeConvert = false;
	protected int fromEncoding = -1;
	protected int toEncoding = -1;
	protected JFieldValueNLSManager nlsManager;
	protected NLSBundleInfo nlsBundle;

	public void setStringValue(String str){
	}
	
	/**
	 * Empty arrays are ignored, so lineBreakPos keeps its previous value and is only replaced by a
	 * non-empty array.
	 */
	public void setLineBreakPos(int _linebreak[][]){
		if(_linebreak.length > 0)
			lineBreakPos = _linebreak;
	}
	
	public int [][] getLineBreakPos(){
		return lineBreakPos;
	}
	
	public void setStartLine(int _startline){
		startLine = _startline;
	}

	/**
	 * Stores the line after the given one, e.g. 4 becomes a start line of 5.
	 */
	public void setStartLine_split (int linePos){
		startLine = linePos + 1;
	} 
	
	
	public int getStartLine(){
		return startLine;
	}
	
	public void setEndLine(int _endline){
		endLine = _endline;
	}
	
	public int getEndLine(){
		return endLine;
	}
	
	
	/**
     * Sets the flags for the optional parts written by writeProperties()
     * and counted by propLength().
     */
	protected void beforeWrite()
    {
		super.beforeWrite();
        // 64 is bit 0x40, which readFields tests to decide whether a form index follows.
        flag |= (formIndex != -1) ? 64 : 0;
        // -128 as an int sets every bit from 0x80 upward, so the test (flag & ~0x7f) != 0 in
        // readFields sees it and reads the line-break block.
        flag |= (lineBreakPos != null) ? -128 : 0;
    }
	
	
    /**
     * Only object type 257 has text here; any other type throws RuntimeException.
     */
    public String getText (JRecord record){
        if (getObjectType() == 257)
        {
        	String s;
        	Propertiable prop = null;
        	
        	prop = getPropertyByName("DispTextInfo",record);
        	// A non-empty DispTextInfo property overrides the template's text; an empty string
        	// falls back to the template.
        	if (prop != null && !prop.getObject().equals("")){
        		s = (String)prop.getObject();
        	}else{
        		s = getTemplate().getText(this);
        	}
        	
        	// Conversion happens only when both encodings are set, that is, neither is -1.
        	if(this.isRuntimeConvert) {
				if (fromEncoding != -1 && toEncoding != -1) 
					s = Converter.convertString(s, fromEncoding, toEncoding);
			} else {
	        	// The fetched encodings are kept in the fields as well as used for this call.
	        	Communicator comm = getCommunicator();//get Communicator fromEncoding,toEncoding
	        	fromEncoding = comm.getFromEncoding();
				toEncoding = comm.getToEncoding();
				if(fromEncoding != -1 && toEncoding != -1)
					s = Converter.convertString(s, fromEncoding, toEncoding);
			}
			return s;
        }
        else
        	throw new RuntimeException();
   }
    
    /**
     * Same steps as getText(JRecord), but the DispTextInfo lookup is made without a record.
     */
    public String getText (){
        if (getObjectType() == 257)
        {
        	String s;
        	Propertiable prop = null;
        	
        	prop = getPropertyByName("DispTextInfo");
        	if (prop != null && !prop.getObject().equals("")){
        		s = (String)prop.getObject();
        	}else{
        		s = getTemplate().getText(this);
        	}
        	
        	if(this.isRuntimeConvert) {
				if (fromEncoding != -1 && toEncoding != -1) 
					s = Converter.convertString(s, fromEncoding, toEncoding);
			} else {
	        	Communicator comm = getCommunicator();//get Communicator fromEncoding,toEncoding
	        	fromEncoding = comm.getFromEncoding();
				toEncoding = comm.getToEncoding();
				if(fromEncoding != -1 && toEncoding != -1)
					s = Converter.convertString(s, fromEncoding, toEncoding);
			}
			return s;
        }
        else
        	throw new RuntimeException();
   }
  
   public void setStretchHeight(int _stretchHeight){
   		stretchHeight = _stretchHeight;
   }
   
   public int getStretchHeight(){
   		return ( stretchHeight == -1 ) ? getHeight() : stretchHeight;
   }
   
   
   public void setLineNum(int _lineNum){
   		lineNum = _lineNum;
   }
   
   public int getLineNum(){
   		return lineNum;
   }
   
   public void setStartChar(short _startChar){
   		startChar = _startChar;
   }
   
   public int getStartChar(){
   		return startChar;
   }
   
   public void setCharLength(short _charLength){
   		charLength = _charLength;
   }
   
   public int getCharLength(){
   		return charLength;
   }
   
   public void setBaseline(int _baseline){
   		baseline = _baseline;
   }
   
   public int getBaseline(){
   		// Stored in report units and converted to pixels at getResolution on every call; the
   		// strike and underline getters below work the same way.
   		return Unit.convertUnitToPixel (baseline, getResolution());
   }
   
   public void setUnderlineWidth(int _underlineWidth){
   		underlineWidth = _underlineWidth;
   }
   
   public  int getUnderlineWidth(){
   		return Unit.convertUnitToPixel (underlineWidth, getResolution());
   }
   
   public void setStrikeline(int _strikeline){
   		strikeline = _strikeline;
   }
   
   public int getStrikeline(){
   		return Unit.convertUnitToPixel (strikeline, getResolution());
   }
   
   public void setStrikelineWidth(int _strikelineWidth){
   		strikelineWidth = _strikelineWidth;
   }
   
   public int getStrikelineWidth(){
   		return Unit.convertUnitToPixel (strikelineWidth, getResolution());
   }
    
   /**
    * Each replacement is one char for one char, so the length is unchanged and startChar and
    * charLength still index the same positions.
    */
   public static final String convertTextForTextObject(String str ){
   		//Characters not allowed in TextObject.
   		return str.replace('\t', ' ').replace('\r', ' ').replace('\n', ' ');
   }
   
    
	/**
	 * For text-object fields, returns only the window of charLength characters starting at
	 * startChar; other fields get the full text.
	 */
	public String toString(){
		String fldStr = getText();
		if (isTextobjFieldable() ) {
			fldStr = convertTextForTextObject(fldStr);
				
			int len = fldStr.length();
			// The window fits inside the text, e.g. "abcdef" with startChar 2 and charLength 3
			// gives "cde".
			if (startChar < len && startChar + charLength <= len)
			{
				fldStr = fldStr.substring(startChar, startChar + charLength);
			}
			else if(getObjectType() == 257 
					 && startChar < len && startChar + charLength > len){
				// For type 257, a window running past the end is filled by repeating the text:
				// "abc" with startChar 1 and charLength 5 appends at i = 1 and i = 4, giving
				// "abcabcabc", and returns "bcabc".
				String fldStr1 = fldStr;
				for(int i = startChar; i < startChar + charLength;	i += len)
					fldStr1 += fldStr;
						
					return fldStr1.substring(startChar, startChar + charLength);
			}
				
		}
		// Also reached when startChar is at or past the end, in which case the whole converted
		// text is returned.
		return fldStr;
	}
      
	

       /**
        * Reads this class's part of the stream after the superclass part; which values exist and
        * whether they are shorts or ints depends on the stream version, and the last branches
        * depend on flag bits written by beforeWrite.
        */
       private void readFields(DataInput dis,DSDataStreamable streamable) throws IOException,JRStopEngineException
       {
		   //whether the report supports all of the field's properties.
		   boolean supportedByJT = true;		   
		   if (dis instanceof VersionControlable)
		   {
			   int ver = ((VersionControlable)dis).getVersion();
			   // Version 0 and versions above 262160 skip the field-specific block below; those
			   // streams announce their optional parts through flag instead.
			   if(0 == ver || ver > 262160)
				   supportedByJT = false;
		   }
		   
		   if(supportedByJT){
	           if(isTextobjFieldable()){
		           if (dis instanceof VersionControlable)
		           {
		           	int ver = ((VersionControlable)dis).getVersion();
		           	
		   	        // Older streams store these seven values as shorts, newer ones as ints.
		   	        if(ver < 131072 && ver != 0) {
			   	        lineNum = dis.readShort();    
			            startChar = dis.readShort();
			            charLength = dis.readShort();
			            baseline = dis.readShort();
			            underlineWidth = dis.readShort();
			            strikeline = dis.readShort();
			            strikelineWidth = dis.readShort();
						} else {
							lineNum = dis.readInt();
							startChar = dis.readInt();
							charLength = dis.readInt();
							baseline = dis.readInt();
							underlineWidth = dis.readInt();
							strikeline = dis.readInt();
							strikelineWidth = dis.readInt();			   					
							if(ver < 131087 && ver != 0){
								// Rescales from a 65535 base to a 5760 base, e.g. 65535 becomes
								// 5760 and 32768 rounds to 2880.
								baseline = (int)Math.round(baseline * 5760d / 65535d);
								underlineWidth = (int)Math.round(underlineWidth * 5760d / 65535d);
								strikeline = (int)Math.round(strikeline * 5760d / 65535d);
								strikelineWidth = (int)Math.round(strikelineWidth * 5760d / 65535d);
							}
						}    						
		            }
		       }else{
		           // Fields that are not text-object fields carry only a stretch height in this
		           // block.
		           stretchHeight = dis.readInt();
		       }
           }

		   if (dis instanceof VersionControlable) {
				   int ver = ((VersionControlable)dis).getVersion();

          		   // These versions carry two ints that are read and discarded so the later reads
          		   // stay aligned.
          		   if(ver >= 7 && ver < 131076) { 
					for(int i = 0;i < 2; i++) 
						dis.readInt();
          		   }
					/*
					 * Read line-break pos.
					 */
       				if (ver >= 10 && ver < 131085){
						// Older layout uses a short count, short pairs and short start and end
						// lines; a zero count leaves lineBreakPos, startLine and endLine
						// unchanged.
						short linenum = dis.readShort();
						if(linenum != 0){
							lineBreakPos = readIntPairs(dis, linenum, true);
							startLine = dis.readShort();
							endLine = dis.readShort();
						}
					} else if (ver >= 131085 && ver <= 262160) {
						int linenum = dis.readInt();
						if (linenum != 0) {
							lineBreakPos = readIntPairs(dis, linenum, false);
							startLine = dis.readInt();
							endLine = dis.readInt();
						}
					} else if ((ver > 262160 || ver == 0)
							&& (flag & ~0x7f) != 0) {						
							// Read only when beforeWrite set the high flag bits, matching what
							// writeProperties emits for a non-null lineBreakPos.
							int linenum = dis.readInt();
							if (linenum != 0) {
								lineBreakPos = readIntPairs(dis, linenum, false);
								startLine = dis.readInt();
								endLine = dis.readInt();
							}
					}
				
					// The paragraph format number exists only in this version range; elsewhere the
					// field keeps its current value.
					if(ver >= 131098 && ver <= 262160)
						textObjParaFmtNO = dis.readInt();
						
					if(ver >= 262145 || ver == 0) {
						// A true boolean means a text render follows, in the layout written by
						// writeRenderTextProperties.
						boolean isRender = dis.readBoolean();
						if(isRender)
							readRenderText(dis);//read render for renderText;
						// Versions up to 262160 always carry a form index; version 0 and newer
						// streams carry one only when flag bit 0x40 is set.
						if (ver > 0 && ver <= 262160) {
							formIndex = dis.readInt();
						} else if ((flag & 0x40) != 0) {
							formIndex = dis.readInt();
						}
					}
			}
			
			// Adopts the communicator's NLS manager only if none is set yet and that manager has
			// self-defined mappings.
			if (nlsManager == null && streamable.getCommunicator() != null) {
				JFieldValueNLSManager nLSManager = streamable.getCommunicator().getFieldNLSManager();
				if (nLSManager != null && nLSManager.isContainSelfDefinedMapping()) {
					this.nlsManager = nLSManager;
				}
			}

	}
	
    protected void readProperties(DataInput dis,DSDataStreamable streamable) throws IOException,JRStopEngineException
    {
		super.readProperties(dis,streamable);
		readFields(dis,streamable);
    }

	public int getRenderType(){
	int renderTypeInt = 0;//default value is the text render
		if(renderType != null)
			renderTypeInt = renderType.intValue();
		return renderTypeInt;
	}

	/**
	 * Writes the layout that readFields reads for version 0 or above 262160: optional line-break
	 * block, render boolean, optional render data, optional form index; propLength counts the same
	 * parts.
	 */
	protected void writeProperties(DataOutput dos) throws IOException{
		
		super.writeProperties(dos);

		if(lineBreakPos != null){
			dos.writeInt(lineBreakPos.length);
			for(int j = 0; j < lineBreakPos.length; j++){
				dos.writeInt(lineBreakPos[j][0]);
				dos.writeInt(lineBreakPos[j][1]);
			}
			dos.writeInt(startLine);
			dos.writeInt(endLine);
		}
				
		boolean isRender = true;
	    // Render data is written only for a non-null render whose type is null or 0; otherwise
	    // only false is written.
	    if(render == null || (renderType != null && renderType.intValue() != 0))
	      	isRender = false;
	     dos.writeBoolean(isRender);
	    if(isRender)
	      	writeRenderTextProperties(dos);
		if (formIndex != -1) {
			dos.writeInt(formIndex);
		}
	}
	
	/**
	 * Casts render to RenderText; writes the bounds, the line count, each line as UTF, then each
	 * line's two position ints.
	 */
	protected void writeRenderTextProperties(DataOutput dos)throws IOException{
		RenderText renderText = (RenderText)render;
		dos.writeInt(render.getX());
		dos.writeInt(render.getY());
		dos.writeInt(render.getWidth());
		dos.writeInt(render.getHeight());
		Vector vLines = renderText.getVLines();
		int jj = vLines == null ? 0 : vLines.size();
		dos.writeInt(jj);
		if(jj!=0){
			for (int i = 0; i < jj; i++) {
				dos.writeUTF((String)vLines.get(i));
			}
			int[][] everyLinePos = renderText.getEveryLinePos();
			for (int i = 0; i < jj; i++) {
				dos.writeInt(everyLinePos[i][0]);
				dos.writeInt(everyLinePos[i][1]);
			}
		}
	}
	
	//read Render for renderText;
	private void readRenderText(DataInput dis)throws IOException{
		render = new RenderText(this);
		render.setX(dis.readInt());
		render.setY(dis.readInt());
		render.setWidth(dis.readInt());
		render.setHeight(dis.readInt());
		int jj = dis.readInt();
		// Negative counts throw before any lines are read.
		if (jj < 0)
			throw new IOException("Invalid line count: " + jj);
		if(jj!=0){
			Vector v = new Vector();
			for(int i=0;i<jj;i++){
				v.add(dis.readUTF());
			}
			((RenderText)render).setVLines(v);
			int[][] everyLinePos = readIntPairs(dis, jj, false);
			((RenderText)render).setEveryLinePos(everyLinePos);
		}
		// Applies the field's common render settings after the stored geometry and lines are
		// loaded.
		RenderCreator.setCommonRenderProperteis(render, this);		
		
	}
	
	/**
	 * Reads count pairs, each as two shorts (4 bytes) or two ints (8 bytes); e.g. count 3 with
	 * ints consumes 24 bytes, and a negative count throws IOException.
	 */
	private static int[][] readIntPairs(DataInput dis, int count, boolean shortValues) throws IOException {
		if (count < 0)
			throw new IOException("Invalid line count: " + count);
		ArrayList<int[]> pairs = new ArrayList<int[]>();
		for (int i = 0; i < count; i++) {
			int[] pair = new int[2];
			pair[0] = shortValues ? dis.readShort() : dis.readInt();
			pair[1] = shortValues ? dis.readShort() : dis.readInt();
			pairs.add(pair);
		}
		return pairs.toArray(new int[pairs.size()][]);
	}
	
	/**
	 * Byte size of the render data for a RenderText: 16 for the bounds, 4 for the count, each
	 * line's UTF length plus its 2-byte length prefix, and 8 per line for positions; 0 for any
	 * other render.
	 */
	private int UTFLength(Render render){
		int len =0;
		if(null!=render && render instanceof RenderText){
			len += 16;
			Vector vLines = ((RenderText)render).getVLines();
			int jj = vLines == null ? 0 : vLines.size();
			len += 4;
			if(jj!=0){
				for (int i = 0; i < jj; i++) {
					len += JRObjectResult.UTFLength((String)vLines.get(i))+2;
				}
				len += jj*2*4;
			}
		}
		return len;
		
	}

	/**
	 * Adds this class's bytes to the superclass length, following the parts writeProperties emits.
	 */
	protected int propLength(){
			
		int length = super.propLength();
		// Count int plus startLine and endLine (4 + 8) and 8 bytes per pair, e.g. 3 lines add 36.
		if(lineBreakPos != null)
			length = length + 4 + 8 + 8 * lineBreakPos.length ;
			
		length += 1;//isRender

		length = length + UTFLength(render) ;
		if (formIndex != -1) {
			length += 4;
		}
		return length;
	} 
	

    public boolean isTextobjFieldable()
    {
        // Casts the template, so the template must implement TextobjFieldable.
        return ((TextobjFieldable) getTemplate()).isTextobjFieldable();
    }

    public void setLocale (Locale _locale){
    	locale = _locale;
    }

    public Locale getLocale(){
    	return locale;
    }

    public void setTimeZone (TimeZone _timezone){
    	timezone = _timezone;
    }

    public TimeZone getTimeZone(){
    	return timezone;
    }
    
    public Object clone(){
    	return dup(new DSField());
    } 
    
    /**
     * Copies state into the given field; lineBreakPos is assigned by reference, so both fields
     * share one array. Only a RenderText render is duplicated; other render types are not copied.
     */
    public DSField dup(DSField field){
    	super.dup(field);
    	
    	field.stretchHeight = stretchHeight;
    	field.lineNum = lineNum;
    	field.startChar = startChar;
    	field.charLength = charLength;
    	field.baseline = baseline;
		field.underlineWidth = underlineWidth;
    	field.strikeline = strikeline;
    	field.strikelineWidth = strikelineWidth;
    	field.lineBreakPos = lineBreakPos;
    	field.startLine = startLine;
    	field.endLine = endLine;
		field.locale = locale;
    	field.timezone = timezone;
		field.textObjParaFmtNO = textObjParaFmtNO;
    	if(render != null && render instanceof RenderText)
    		field.render = dupRenderText(new RenderText(field));
    	field.formIndex = formIndex;
    	return field;
    }
    
    /**
     * Fills the given RenderText from this field's render, which must itself be a RenderText.
     */
    public Render dupRenderText(RenderText render){
    	render.setX(this.render.getX());
    	render.setY(this.render.getY());
    	render.setWidth(this.render.getWidth());
    	render.setHeight(this.render.getHeight());
    	
    	render.setVLines(((RenderText)this.render).getVLines());
		render.setEveryLineHeight(((RenderText)this.render).getEveryLineHeight());
		render.setEveryLinePos(((RenderText)this.render).getEveryLinePos());
    	return render;
    }    
	
	/**
	 * Get the formatted data depending on the relative sql datatype.
	 * @param dc the data to format
	 * @return the formatted String.
	 */
	protected String formatChar(DbChar dc) {
		// Gets the format from the field template.
		Propertiable prop = template.getPropertyByName("Format");
		String format = null;
		
		// When the Format property was changed by something else, a fixed format string is used
		// instead of the template's format.
		if(prop != null && prop.isChangeByOther())
			format = "XXXXXXXXXX....";
		else
			format = getTemplate().getFormat(this);

		DbValueFormat oneFormat = null;
		// Any exception from getOneFormat leaves oneFormat null, so the value falls back to
		// dc.toString().
		try{
			oneFormat = ReportFormat.getOneFormat(dc.getSqlType(), format,locale);
		}catch(Exception e){}

		// Formats the data
		String s = null;
		if(oneFormat != null)
			s = oneFormat.format(dc);
		else
			s = dc.toString();
		return s;
	}
	
	boolean pipeMode = false;
	/**
	 * Switches to pipe mode and returns the output string.
	 * @return the output string
	 */
	public String toStringPipe(){
		pipeMode = true ;
		return toString();
	}
	
	/**
	 * -1 means no paragraph format, and getTextObjParaFmts then returns null.
	 */
	private int textObjParaFmtNO = -1;
	
	public int getTextObjParaFmtNO(){
		return textObjParaFmtNO;
	}
	
	public void setTextObjParaFmtNO(int _textObjParaFmtNO){
		textObjParaFmtNO = _textObjParaFmtNO;
	}
	
	public HashVector getTextObjParaFmts(){
		Containable parent = getParent();
		// Needs a non-negative index and a DSTextObj parent; otherwise returns null.
		if(textObjParaFmtNO >= 0 && parent != null 
				&& parent instanceof DSTextObj)
				 return ((DSTextObj)parent).getParaFormat(textObjParaFmtNO);
		else
			return null;
	}
	
    protected Render createRender() {
    	Propertiable prop = getPropertyByName("renderType");
    	// A missing renderType property yields a text render of type 0 with renderType left null.
    	if(prop == null){
    		if(JRLog.isAd())
    			JRLog.print("RenderType is null or the report you opened is not version8 or earlier, It will provide Text Type to this field.");
    		renderType = null;
    		return RenderCreator.createConcreteRender(0, this);
    	} else{
    		renderType =(Integer) prop.getObject();
    		return RenderCreator.createConcreteRender(renderType, this);
    	}
    }
    
	protected Record getSynRecord() {
    	// A record set through setCacheRecord takes precedence over the superclass lookup until
    	// clearCacheRecord runs.
    	if(cacheRecord != null)
    		return cacheRecord;
    	else
    		return super.getSynRecord();
    }
   
	private Record cacheRecord = null;
	
	/**
	 * Clears the cached record.
	 */
	public void clearCacheRecord() {
		cacheRecord = null;
	}
    
	
    /**
     * Unlike getRender, always builds a fresh render and keeps it.
     */
    public Render getRenderWithCascade(){
    	render = createRender();
    	return render;
    }
	
	public Render getRender(){
		if(render == null){
			// the created render is returned but not kept
			Render newRender = createRender();
			clearCacheRecord();
			return newRender;
		}else{
			// An existing render is rebound to this field and refreshed with the common render
			// properties on every call.
			render.setField(this);
			RenderCreator.setCommonRenderProperteis(render, this);
			// Both branches drop the cached record, so later getSynRecord calls use the superclass
			// lookup.
			clearCacheRecord();
		}
		return render;		
	}
    
    public boolean hasRender(){
    	return render != null;
    }
    
    /**
     * Creates and keeps a render if none exists, then updates its resolution and image observer.
     */
    public Render getRender(ImageObserver imageObserver){
    	if(render == null)
    		render = createRender();
    	render.setResolution(getResolution());
    	render.setImageObserver(imageObserver);
    	return render;
    }
    
	
	/**
	 * Three paths, buffered painting with rotation, barcode painting through an image, and direct
	 * painting, each drawing background, content, then border.
	 */
	public void paint(Graphics graphics) {
		Render drawObj = getRender();
		drawObj.setPaintCalledByField(true);
		double rotateRadian = drawObj.getRotation();
		// Rotation is applied around the render's rotation point and undone after drawing, so the
		// Graphics2D is left unrotated.
		if(paintBuffered){
			BufferedImage bufImg = RenderGraphicsToolkit.convertGraphicsToGraphics2D(graphics, getBounds());
			Graphics2D g2d = null;
			if(bufImg != null)
				g2d = (Graphics2D)bufImg.getGraphics();
			else
				g2d = (Graphics2D)graphics;			
			g2d.rotate(rotateRadian, drawObj.getRotationX(),drawObj.getRotationY());
			drawObj.paintFieldBackground(g2d);
			drawObj.paint(g2d);
			drawObj.paintFieldBorder(g2d);
			g2d.rotate(-rotateRadian,drawObj.getRotationX(),drawObj.getRotationY());
			if(bufImg != null){
				// When a buffered image was created, its contents are drawn onto the original
				// graphics at the origin.
				graphics.drawImage(bufImg, 0, 0, (ImageObserver)null);			
			}
		} else if(drawObj instanceof RenderBarCode && !paintBuffered){
			Rectangle bound = new Rectangle(0, 0, 1, 1);
			// A zero or negative width falls back to a 1 by 1 bound at the origin.
			if(getWidth() <= 0)
				bound.setBounds(0, 0, 1, 1);
			else
				bound = getBounds();
			BufferedImage bufImg = RenderGraphicsToolkit.convertGraphicsToGraphics2D(graphics, bound);
			Graphics2D g2d = null;
			if(bufImg != null)
				g2d = (Graphics2D)bufImg.getGraphics();
			else
				g2d = (Graphics2D)graphics;			
			drawObj.paintFieldBackground(g2d);
			drawObj.paint(g2d);
			drawObj.paintFieldBorder(g2d);
			if(bufImg != null){
				graphics.drawImage(bufImg, 0, 0, (ImageObserver)null);
			}
		} else {
			drawObj.paintFieldBackground(graphics);
			drawObj.paint(graphics);
			drawObj.paintFieldBorder(graphics);
		}
		// Cleared after drawing so the flag covers only this paint call.
		drawObj.setPaintCalledByField(false);
	}


	public int getBeforeRotationHeight() {
		return beforeRotationHeight;
	}


	public void setBeforeRotationHeight(int beforeRotationHeight) {
		this.beforeRotationHeight = beforeRotationHeight;
	}


	public int getBeforeRotationWidth() {
		return beforeRotationWidth;
	}


	public void setBeforeRotationWidth(int beforeRotationWidth) {
		this.beforeRotationWidth = beforeRotationWidth;
	}	
	
	public void setFormIndex(int formIndex) {
		this.formIndex = formIndex;
	}
	
	public int getFormIndex() {
		return formIndex;
	}
	
	public String getPreviousText(){
		return getText();
	}
	
	public void setCacheRecord(Record cacheRecord) {
		this.cacheRecord = cacheRecord;
	}
	
	public Record getCacheRecord() {
		return cacheRecord;
	}
	public void setRender(Render render){
		this.render = render;
	}
	
	public void setNLSManager(JFieldValueNLSManager nlsManager){
		this.nlsManager = nlsManager;
	}

	public void setImageObserver(ImageObserver imageObserver) {
		this.imageObserver = imageObserver;
	}
	
	public ImageObserver getImageObserver() {
		return this.imageObserver;
	}
	
	public NLSBundleInfo getNlsBundle() {
		return nlsBundle;
	}

	public void setNlsBundle(NLSBundleInfo nlsBundle) {
		this.nlsBundle = nlsBundle;
	}

	/**
     * Sets the property isRuntimeConvert;
     * @param isRuntimeConvert
     */
	public void setRuntimeComvert(boolean isRuntimeConvert)
	{
    	this.isRuntimeConvert = isRuntimeConvert;
	}
	/**
     * Sets the property fromEncoding;
     * @param fromEncoding
     */

	public void setFromEncoding(int fromEncoding)
	{
    	this.fromEncoding = fromEncoding;
	}
	/**
     * Sets the property toEncoding;
     * @param toEncoding
     */
	public void setToEncoding(int toEncoding)
	{
    	this.toEncoding = toEncoding;
	}

	/**
	 * Resolution used by the unit-to-pixel conversions in the baseline, underline and strike
	 * getters.
	 */
	public int getResolution() {
		if (resolution != -1){
			return resolution;
		}else{
			return super.getResolution();
		}
	}

	/**
	 * @param resolution the resolution to set
	 */
	public void setResolution(int resolution) {
		this.resolution = resolution;
	}
}
