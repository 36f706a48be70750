/*
 * Builds one runtime result object per record for a report field template. It picks the result
 * kind from the template's object type, fills in the value, position, size and suppression, and,
 * when word wrap or auto fit applies, measures the display string to resize the field and record
 * its line breaks. The constructor resolves once each template property whose bF flag is false
 * into the mode bytes and pixel fields, so createJRObjectResult asks the template per record only
 * for values left at 16 or -1. Display strings pass through formatting, optional NLS data mapping
 * and encoding conversion in displayValue, which layoutValue reuses. The setters must run before
 * createJRObjectResult to affect its results.
 */
package jet.rptengine;

import com.mirevo.awt.JFont;
import com.mirevo.datatypes.DataTypeUtils;
import com.mirevo.util.JRLog;

import guitools.Painter;
import guitools.toolkit.PDFUnit;
import guitools.toolkit.Unit;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.util.TimeZone;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.connect.DbArray;
import jet.connect.DbColDesc;
import jet.connect.DbValue;
import jet.controls.JetBoolean;
import jet.controls.JetContainable;
import jet.controls.JetEnumeration;
import jet.controls.JetObject;
import jet.controls.JetString;
import jet.controls.JetVector;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.datastream.DSBarcode;
import jet.datastream.DSDBField;
import jet.datastream.DSField;
import jet.datastream.DSParameterField;
import jet.datastream.DSSystemField;
import jet.datastream.JRObjectResult;
import jet.datastream.TOCNode;
import jet.datastream.render.RenderUtil;
import jet.exception.NoRecordsFoundException;
import jet.formula.ParamDesc;
import jet.naming.PropertyNameConstant;
import jet.report.JRObjectTemplate;
import jet.report.JetRptBarcode;
import jet.report.JetRptDBField;
import jet.report.JetRptDataContainer;
import jet.report.JetRptField;
import jet.report.JetRptMultiValueContainer;
import jet.report.JetRptParameterField;
import jet.report.JetRptReportBody;
import jet.report.JetRptSection;
import jet.report.JetRptSystemField;
import jet.report.JetRptTextBox;
import jet.report.mode.JetRptMode;
import jet.report.mode.common.RptRenderer;
import jet.report.paragraph.build.JetRptParaReplaceElement;
import jet.report.paragraph.build.JetRptParagraph;
import jet.report.table.JetRptTableCell;
import jet.report.tabular.JetRptTabular;
import jet.report.tabular.JetRptTabularCell;
import jet.rptengine.creator.ExecuteEnv;
import jet.rptengine.creator.TOCNodeCreator;
import jet.util.Converter;
import jet.util.DbValueFormat;
import jet.util.FontSets;
import jet.util.JFieldValueNLSManager;
import jet.util.NLSBundleInfo;
import jet.util.Propertiable;
import jet.util.ReportFormat;
import jet.util.TextBreaker;
import jet.util.UpdLFString;

public class JFieldCreater {
			
	/**
	 * Template that every result is built from; it is set once by the constructor and read by
	 * every method.
	 */
	JetRptField  		templateField;
	// mode values: 1 = yes, 0 = no, 16 = resolved from the template for each record
	byte				suppressedMode = 16;
	/**
	 * Uses the same 1/0/16 scheme, but it is only resolved for the templates that init casts to
	 * JetRptDBField or JetRptParameterField; all other types keep 16 and are asked per record.
	 */
	byte 				suppressedIfNullMode = 16;
/**
 * Bold and italic are resolved only when auto fit or word wrap is fixed on; otherwise they stay 16
 * and resolveFont asks the template for each record.
 */
byte 				boldMode=16;
byte 				italicMode=16;
	/**
	 * Resolved only when word wrap is fixed on; at 16, horizontalInsets and verticalInsets ask the
	 * template whether to add the 3-pixel shadow.
	 */
	byte 				shadowMode = 16;
	byte				autoFitMode = 16;
	byte				wordWrapMode = 16;
	TimeZone timeZone = null;
	/**
	 * Source of data mapping lookups; passing null to setNlsManager also clears hasDataMapping.
	 */
	private   JFieldValueNLSManager nlsManager = null;
	private   NLSBundleInfo nlsBundle = null;
	/**
	 * True only when the template names a non-empty DataMappingFile.
	 */
	private   boolean hasDataMapping = false;
	
	String  		fontFace = null;
	/**
	 * Pixel values here use -1 for "not fixed"; the layout helpers then read the value from the
	 * template for each result.
	 */
	int  		fontSizePixels = -1;
	int  		borderWidthPixels = -1;
	/**
	 * Raw line styles copied from the template; at -1 the inset helpers ask the template instead.
	 */
	int 			topLine = -1, bottomLine = -1, leftLine = -1, rightLine = -1;
	/**
	 * Vertical border and shadow pixels precomputed by init; verticalInsets uses these stored
	 * values unless both are still -1.
	 */
	int 			topInset = -1, bottomInset = -1;
		
	/**
	 * Fixed geometry in pixels; when a value is not -1, createJRObjectResult skips asking the
	 * template for that coordinate.
	 */
	int 			x = -1, y = -1, width = -1, height = -1;
	
	/**
	 * Once displayValue or formatDbValue resolves a format, it is kept for every later record, and
	 * the first formatter built from it is reused as well.
	 */
	String 			format = null;
	DbValueFormat	valueFormatter = null;

	/**
	 * Built by init only when every font and geometry property is fixed; resolveFont then returns
	 * it without asking the template.
	 */
	Font			 cachedFont = null;
	
	/**
	 * Recomputed at the start of each createJRObjectResult call; while true, displayValue stores
	 * the display string on the result.
	 */
	boolean 		beSaved = false;
	private String dataMappingFile = null;
	/**
	 * Can be switched on by init or by resolveFont, and once on it stays on for every later record
	 * this creator lays out.
	 */
	private boolean usePdfUnit = false;
	/**
	 * Decided once in init, from the container chain, for templates of type 258; when true, the
	 * raw cell value is cloned onto each result.
	 */
	private boolean saveDbValue=false;
	private boolean noBuffer=false;
	
	/**
	 * Cached column descriptor; it is filled the first time a lookup by descriptor throws and the
	 * cell has to be found by column name.
	 */
	private DbColDesc colDesc=null;
	int resolution;
	public static boolean renderCreatedInLayout=false;
	/**
	 * Set by initRenderType; layoutEnabled gates layoutValue, and wordWrapEnabled also gates the
	 * line breaking inside it.
	 */
	boolean layoutEnabled=false;
	boolean wordWrapEnabled=false;
	
	/**
	 * Passed to TextBreaker, Painter and the splitter when text is measured.
	 */
	private boolean highPrecision=true;
	
	/**
	 * With -1 in either encoding field, no string conversion is done; both must be set before
	 * conversion happens.
	 */
	private int   fromEncoding=-1;
	
	private int   toEncoding=-1;
	/**
	 *The DSField creator constructor 
	 */
	public JFieldCreater(JetRptField tplFd){	
		templateField = tplFd;
		init();
	}
	
	/**
	 * Resolves everything that does not change from record to record, so the per-record path only
	 * asks the template for what is still unset.
	 */
	private final void init(){					
		resolution=Unit.getResolution();		

		JRObjectTemplate tpl = templateField;
		// A DataMappingFile property is read as a JetString; an empty name leaves data mapping
		// off.
		Propertiable prop = tpl.getPropertyByName("DataMappingFile");
		if (prop != null){
			dataMappingFile = (String)((JetString)prop).getObject();
			if (dataMappingFile != null && dataMappingFile.length() != 0){
				hasDataMapping = true;
			}
		}
		if (!tpl.bFSuppressed) suppressedMode = tpl.bNSuppressed ? (byte)1 : (byte)0; 
		
		if(templateField instanceof JetRptDBField){
			if (!((JetRptDBField)templateField).bFSuppressedIfNull)
				suppressedIfNullMode = ((JetRptDBField)templateField).bNSuppressedIfNull ? (byte)1 : (byte)0; 
		}else if(templateField instanceof JetRptParameterField){
			if (!((JetRptParameterField)templateField).bFSuppressedIfNull)
				suppressedIfNullMode = ((JetRptParameterField)templateField).bNSuppressedIfNull ? (byte)1 : (byte)0; 
		}
		
		if (!templateField.bFAutoFit) autoFitMode = templateField.bNAutoFit ? (byte)1 : (byte)0;
		if (!templateField.bFWordWrap) wordWrapMode = templateField.bNWordWrap ? (byte)1 : (byte)0;		
		
		// Font and geometry matter only to layoutValue, so they are resolved here only when auto
		// fit or word wrap is fixed on; otherwise they stay unset.
		if(autoFitMode == 1||wordWrapMode == 1){
			// beCreated ends true only if every font and geometry property is fixed; a single
			// property decided per record leaves cachedFont null.
			boolean beCreated = true;			
			beCreated &= !templateField.bFBold;  
			if (!templateField.bFBold) boldMode = templateField.bNBold ? (byte)1 : (byte)0;				
			beCreated &= !templateField.bFItalic;  
			if (!templateField.bFItalic) italicMode = templateField.bNItalic ? (byte)1 : (byte)0;				
			beCreated &= !templateField.bFFontFace;
			if (!templateField.bFFontFace) fontFace = templateField.sNFontFace;
			
			beCreated &= !tpl.bFX; 
			if(!tpl.bFX) this.x = Unit.convertUnitToPixel(tpl.iNX);
			beCreated &= !tpl.bFY; 					
			if(!tpl.bFY) this.y = Unit.convertUnitToPixel(tpl.iNY);
			beCreated &= !tpl.bFWidth; 
			if(!tpl.bFWidth) this.width = Unit.convertUnitToPixel(tpl.iNWidth);
			beCreated &= !tpl.bFHeight; 
			if(!tpl.bFHeight) this.height = Unit.convertUnitToPixel(tpl.iNHeight);		
			
			int fontSizeUnit = templateField.iNFontSize;			
			// use PDF units when they keep the font size more precisely
			if(fontSizeUnit>0){
				// Each unit system round-trips the size through pixels. Ties keep screen units,
				// and PDF units win only when their round trip is strictly larger; choosing PDF
				// also sets usePdfUnit for all later layout.
				int convertPdfUnit = PDFUnit.convertPixelToUnit(PDFUnit.convertUnitToPixel(fontSizeUnit));
				int convertUnit = Unit.convertPixelToUnit(Unit.convertUnitToPixel(fontSizeUnit));
				if(convertUnit>=convertPdfUnit){
					fontSizePixels =  Unit.convertUnitToPixel(fontSizeUnit);
				}else{
					usePdfUnit = true;
					fontSizePixels = PDFUnit.convertUnitToPixel(fontSizeUnit);
				}
			}
			if(beCreated){				
				int styleBit = Font.PLAIN;
				if (boldMode == 1) styleBit |= Font.BOLD; 
				if (italicMode == 1) styleBit |= Font.ITALIC;
		   
					cachedFont = FontSets.getFont(this.fontFace,styleBit,fontSizePixels);
			}				
			
			// beCreated is reused to record whether shadow is fixed, which decides whether the
			// vertical insets can be precomputed.
			beCreated = true;
			if(wordWrapMode == 1){ 				
				borderWidthPixels = Unit.convertUnitToPixel(templateField.iNBorderWidth);				
				topLine = templateField.iNTopLine; 
				bottomLine = templateField.iNBottomLine; 
				leftLine = templateField.iNLeftLine; 
				rightLine = templateField.iNRightLine; 			
				beCreated &= !templateField.bFShadow;
				if (!templateField.bFShadow){
					shadowMode = templateField.bNShadow ? (byte)1 : (byte)0; 
				}
				if (!templateField.bFFormat) format = templateField.sNFormat;								
				if(beCreated){					
					// line style 0 is no line, style 5 is a double line taking three border widths
					int shadow = 3, top = 0, bottom = 0, top2bottom = 0;				
					if(leftLine != 0) top2bottom += ((leftLine == 5)? 3 : 1 ) * borderWidthPixels;
					if(rightLine != 0) top2bottom += ((rightLine == 5)? 3 : 1 ) * borderWidthPixels;
					if(topLine != 0) top += ((topLine == 5)? 3 : 1 ) * borderWidthPixels;
					if(bottomLine != 0) bottom += ((bottomLine == 5)? 3 : 1 ) * borderWidthPixels;			
					if (shadowMode == 1){
						top2bottom += shadow;
						bottom += shadow;
					}
					this.topInset = top;
					this.bottomInset = bottom;
				}				
			}	
		}

		// Whether raw values can be saved depends only on the template's containers, so it is
		// decided once here.
		if(templateField.getObjectType()==258){
			saveDbValue=isDbValueSavable();
		}
		// This must run last because it only sets the layout flags and reads nothing resolved
		// above.
		initRenderType();
	}
	
	/**
	 * Produces the result for one record, or null when the field is suppressed, is suppressed
	 * while its value is null, or is a system field with no records. A positive pFieldX overrides
	 * the x position, and pageWidth goes to autoFit, where -1 means the width is limited by the
	 * container.
	 */
	public final JRObjectResult createJRObjectResult(JReportEngine engine, ExecuteEnv env, JRecord record, int pFieldX, int pageWidth)throws JRStopEngineException{
	
		// beSaved is reset on every call; summary DB fields and every other type never keep their
		// display string this way.
		if(templateField.getObjectType()==258&&!((JetRptDBField)templateField).checkIsSummary())
			beSaved = ((JetRptDBField)templateField).canSaved();			
		else
			beSaved = false;
		
		DSField result = null;
		int type = templateField.getObjectType();
		DbValue fieldValue = null;
	
		// Results come from the engine recycler keyed by the template type; only the value lookups
		// differ between the cases.
		switch(type){
			case 257:
			case 265:
				result = (DSField)engine.getRecycler().recycleADSObject(type);
				break;
			case 258:
			case 266:
				if(record!=null){
					// The cached descriptor is tried first; when that throws, the cell is found by
					// the runtime column name and its descriptor is kept for the next records.
					try{
						fieldValue = record.getCell(colDesc);
					}catch(Exception ex){
						fieldValue =  record.getCell(((JetRptDBField)templateField).runtimeColumnName.get());
						colDesc = fieldValue.getColDesc();
					}
				}	
				// Columns whose precision is above 65535 never have their display string saved.
				if(colDesc!=null&&colDesc.getPrecision()>65535){
					beSaved = false;
				}
				result = (DSField)engine.getRecycler().recycleADSObject(type);	
				// The previous value is attached only when the raw value is not saved and the
				// field sits directly in a paragraph replace element.
				if(!saveDbValue&&templateField.getParent() instanceof JetRptParaReplaceElement)
					 ((DSDBField)result).setPreviousValue(fieldValue);
				break;
			case 260:
				try{
					fieldValue = JSysFieldCreater.getSnapShotValue(engine, env, (JetRptSystemField)templateField, record);				
					result = (DSField)engine.getRecycler().recycleADSObject(type);
					((JDSSystemField)result).setValue(fieldValue);
					// The pending query ID is handed to this result and then reset to -1, so only
					// one system field takes it.
					if(env.getCurrentQueryID() != -1){
						((JDSSystemField)result).setQueryID(env.getCurrentQueryID());
						env.setCurrentQueryID(-1);
					}					
					DbValue prevValue = JSysFieldCreater.getPreviousValue(engine, (JetRptSystemField)templateField, record);
					((JDSSystemField)result).setPreviousValue(prevValue);
				}catch(NoRecordsFoundException nrfe){
					return null;
				}
				break;
			case 261:
				result = (DSField)engine.getRecycler().recycleADSObject(type);	
				String parameterName = (String)templateField.getPropertyByName("Parameter").getObject();
				ParamDesc param = engine.getParameter(parameterName);
				// The result is given a clone of the parameter's current value.
				fieldValue =  param.getValue();	
				((DSParameterField)result).setValue((DbValue)fieldValue.clone());
				break;							
			case 264:
				// Barcodes take their value either from a named parameter or from the record cell,
				// using the same descriptor caching as DB fields.
				if(((JetRptBarcode)templateField).isParamDataSource()){//根据参数决定生成条形码
					String parName = (String)templateField.getPropertyByName("Parameter").getObject();
					ParamDesc para = engine.getParameter(parName);
					fieldValue =  para.getValue();	
					result = (DSField)engine.getRecycler().recycleADSObject(type);	
					((DSBarcode)result).setValue(fieldValue);
				}else{
					if(record!=null){
						try{
							fieldValue = record.getCell(colDesc);
						}catch(Exception ex){
							fieldValue =  record.getCell(((JetRptDBField)templateField).runtimeColumnName.get());
							colDesc = fieldValue.getColDesc();
						}
					}	
					if(colDesc!=null&&colDesc.getPrecision()>65535){
						beSaved = false;
					}
					result = (DSField)engine.getRecycler().recycleADSObject(type);	
				}
				break;
		}
		
		if(nlsBundle!=null){
			result.setNlsBundle(nlsBundle);
			if(nlsManager!=null)
				result.setNLSManager(nlsManager);
		}else if(nlsManager != null){
			result.setNLSManager(nlsManager);
		}
		result.setLocale(engine.locale);
		result.setTimeZone(engine.timeZone);
		// The engine time zone is kept so that displayValue can build its formatter with it.
		timeZone = engine.timeZone;
		result.setTemplate(templateField);		
		result.setTemplateIndex((short)templateField.getTemplateIndex());
		
		// A positive caller x wins; otherwise the template x is read only when init did not fix
		// it.
		if(pFieldX > 0){
			result.setX(pFieldX);
		}else if (x == -1){ 
			result.setX(templateField.getX(result, record));
		}
		if (y == -1) result.setY(templateField.getY(result, record));
		if (width == -1)result.setWidth(templateField.getWidth(result, record));
		if (height == -1)result.setHeight(templateField.getHeight(result, record));
		
		// Mode 1 drops the result unconditionally, 16 asks the template for this record, and 0
		// skips the check.
		if(suppressedMode == 1 || suppressedMode == 16){
			if(suppressedMode == 1 || templateField.getSuppressed(result, record)){
				result = null;
			}
		}
		// Types 257 and 265 never read a value, so fieldValue stays null and they also go through
		// this suppress-if-null check.
		if(result != null && (fieldValue==null ||fieldValue.isNull()) && (suppressedIfNullMode == 1 || suppressedIfNullMode == 16)){
			if(suppressedIfNullMode == 1){
				result = null;
			}else if(result.getTemplate().getSuppressedIfNull(result, record)){
				result = null;
			}
		}
			
		// Run up front when both bundle and manager are set, so the mapping gets recorded in the
		// manager even though the string is discarded here.
		if(nlsBundle!=null&&!beSaved&&result!=null&&nlsManager!=null){
			displayValue(result, record, fieldValue);
		}
		
		if(result != null){		
			// Layout applies only when there is no renderType property or it is 0.
			if(result.getPropertyByName("renderType") == null || ((Integer)result.getPropertyByName("renderType").getObject()).intValue() == 0){
				boolean wordWrap = wordWrapMode == 1 || (wordWrapMode == 16 && templateField.getWordWrap(result, record));
				boolean autoFit = autoFitMode == 1 || (autoFitMode == 16 && templateField.getAutoFit(result, record));
 
				// Without wrap or fit, a saved field still needs its display string, so
				// displayValue is called only for that purpose.
				if(wordWrap || autoFit){
					if(layoutEnabled)
						layoutValue(result, record, fieldValue, autoFit, wordWrap, pageWidth);
				}else if(beSaved){
					displayValue(result, record, fieldValue);					
				}
			}
			
			if(type==258){
				// The raw value is copied onto the result when the container chain allows it, when
				// the communicator is in fast-pass mode, or when buffering is off.
				if(saveDbValue||engine.getCommunicator().isFastPass() || noBuffer){
					((DSDBField)result).setCanBeSaveDbValue(true);
				    ((DSDBField)result).setValue((DbValue)fieldValue.clone());
				
				}
			}else if(type==261){
				// Parameter fields also get their list items and selected values filled in.
				JFieldCreater.createParameterField(engine, (JetRptParameterField)templateField, record, result);
			}
			
			Propertiable tmprender = result.getPropertyByName("renderType");
	
			// picture and HTML fields loaded from a changed source record the source name
			if(tmprender != null){
				Integer rendtype = (Integer)tmprender.getObject();
				if(rendtype.intValue() == 3||rendtype.intValue() == 10){
					boolean fromur = ((Boolean)result.getPropertyByName("FromURL").getObject()).booleanValue(); 
					if(fromur == true && result.getTemplate().getPropertyByName("Src").isChangeByOther()){
						String name = result.getTemplate().getPropertyByName("Src").getObject().toString().toUpperCase();
						int templateType=result.getTemplate().getObjectType();	
						//function
						int func1 = ((templateType&0x00000207)==0x00000207)?1:0;
						int func2 = ((templateType&0x00000203)==0x00000203)?1:0;
						int func3 = ((templateType&0x00000206)==0x00000206)?1:0;
						//sub report
						int sub4 = ((templateType&0x00000A01)==0x00000A01)?1:0;
						int sub5 = ((templateType&0x00000A02)==0x00000A02)?1:0;
						int sub6 = ((templateType&0x00000A04)==0x00000A04)?1:0;
						
						if(func1==1||func2==1||func3==1){
							env.addFormulaName(name);
						}else if(sub4 == 1||sub5 == 1||sub6 ==1){
							env.addFormulaName(name);
						}else{
							// Otherwise the upper-cased source name is read as a column of the
							// record, and that cell's text is recorded as a picture name.
							env.addPicName((record.getCell(name)).toString());
						}
					}
				}
			}else{
				// Results without a renderType property are only traced.
				JRLog.trace(2, 2300013, result.getTemplate().getInstName());
			}
		}
		
		if(result!=null)
		{
			// Every returned result carries the creator's encodings, which may be -1.
			result.setRuntimeComvert(true);
			result.setFromEncoding(fromEncoding);
			result.setToEncoding(toEncoding);
		}
		return result;
	}
	/**
	 * Resolves the display string of the field and lays it out,
	 * growing the field for auto fit and breaking it into lines for word wrap.
	 */
	private void layoutValue(DSField result,JRecord record,DbValue value,boolean autoFit,boolean wordWrap,int pageWidth){
		String str = null;
		// Parameter fields bypass formatting: only data mapping and encoding conversion are
		// applied to their string value.
		if(result instanceof DSParameterField){
			str= value.toString();
			String mapedStr = null;
			if(nlsBundle!=null){
				mapedStr = nlsBundle.getDataMapped(str);
				if(mapedStr!=null&&nlsManager!=null){
					nlsManager.putSelfDefinedMapping(str, mapedStr);
				}	
			}else if(hasDataMapping)
				mapedStr = nlsManager.getFieldBindNLSValue(dataMappingFile, str);
			if(mapedStr!=null)
				str = mapedStr;
			if(fromEncoding!=-1&&toEncoding!=-1){
				str = Converter.convertString(str,fromEncoding,toEncoding);
			}
		}else 
			str = displayValue(result, record, value);
			
		// A null or empty string leaves the field's size unchanged.
		if(str!=null&&str.length()>0){
		
			int contentsWidth = -1;
			Font font = resolveFont(result,record);
			int borderWidth  = this.resolveBorderWidth(result);
			int[] xpads = this.horizontalInsets(result,borderWidth);	
			int horizontalInsets = xpads[0]+xpads[1];
			
			if(autoFit){
				// contentsWidth stays -1 unless auto fit ran, which tells wordWrap to use the
				// template width.
				contentsWidth = this.autoFit(result,font,str,horizontalInsets,pageWidth,contentsWidth);
			}
			
			if(wordWrap&&wordWrapEnabled){
				wordWrap(result, borderWidth, contentsWidth, str, horizontalInsets, font,record);
			}
		}
	}

	/**
	 * Widens the result to the measured text plus insets, caps it by the max width and by the
	 * space to the right, sets the height to at least one font line, and returns the pixel width
	 * used. Example: template width 100, text 150 and insets 10 give 160; a max width of 140 gives
	 * 140; 120 pixels of right space gives 120.
	 */
	private int autoFit(DSField result,Font font,String str,int horizontalInsets,int pageWidth,int contentsWidth){
		int maxWidth = Unit.convertUnitToPixel(templateField.getMaxWidth(result), resolution);
		// The metrics are used only for the line height below.
		FontMetrics metrics = font instanceof JFont ? ((JFont)font).getFontMetrics() : Toolkit.getDefaultToolkit().getFontMetrics(font);
		contentsWidth = 0;
		if(usePdfUnit){
			// Widths measured in PDF pixels are converted through inches back to screen pixels.
			contentsWidth = Unit.convertInchToPixel(PDFUnit.convertPixelToInch(TextBreaker.charsWidth(str, font, highPrecision)));
		}else{
			contentsWidth=TextBreaker.charsWidth(str, font,highPrecision);
		}
 			
		contentsWidth = Math.max(Unit.convertUnitToPixel(templateField.iNWidth),contentsWidth+horizontalInsets);
		// A max width of 0 means there is no cap.
		if(maxWidth != 0) contentsWidth = Math.min(maxWidth, contentsWidth);
		int rightspace=0;
		if(pageWidth==-1)
		{
			// limit to the space left in the nearest container that does not size itself
			JetContainable jetcontainer=templateField.getParent();
			boolean autoSize = false;
			// autoSize is true only when the direct parent is an auto-fitting text box; otherwise
			// the loop is skipped and the direct parent's width is used.
			if(jetcontainer instanceof JetRptTextBox){
				autoSize = ((JetBoolean)((JetRptTextBox)jetcontainer).getPropertyByName("AutoFit")).booleanValue();
			}
			// The climb continues while containers size themselves and stops at a section or at a
			// tabular whose HorizonalAutoSize is off.
			while(!(jetcontainer instanceof JetRptSection)&&autoSize){
				jetcontainer = ((JetObject)jetcontainer).getParent();
				if(jetcontainer instanceof JetRptTabular)
				{
					autoSize = ((JetBoolean)((JetRptTabular)jetcontainer).getPropertyByName("HorizonalAutoSize")).booleanValue();
				}
			}
			// Right space is the container width minus the field's x, both in pixels.
			rightspace=Unit.convertUnitToPixel(((JRObjectTemplate)jetcontainer).iNWidth)-Unit.convertUnitToPixel(templateField.iNX);
		}
		else
		{
			rightspace=Unit.convertUnitToPixel(pageWidth);
		}
		contentsWidth=Math.min(contentsWidth, rightspace);
		result.setWidth(Unit.convertPixelToUnit(contentsWidth));
		int fontHight = metrics.getHeight();
		if(usePdfUnit){
			fontHight = Unit.convertInchToPixel(PDFUnit.convertPixelToInch(fontHight));
		}
		int contentsHeight = Math.max(Unit.convertUnitToPixel(templateField.iNHeight), fontHight);
		result.setHeight(Unit.convertPixelToUnit(contentsHeight));
		
		return contentsWidth;
	}
			
	/**
	 * Breaks the string into lines that fit the content width, records where each line starts and
	 * how long it is, grows the height when the wrapped text overflows, and attaches a splitter
	 * for page breaks.
	 */
	private void wordWrap(DSField result, int borderWidth, int contentsWidth, String str, int horizontalInsets, Font font,JRecord record) {
	
		Vector subStrs = new Vector();
		int contentsHeight=0;
		if(contentsWidth == -1){
			contentsWidth = Unit.convertUnitToPixel(templateField.iNWidth);
		}else{
			result.setWidth(Unit.convertPixelToUnit(contentsWidth));
		}
		str = Painter.adjustString(str);
		
		int characterWidth=0;
		if(usePdfUnit){
			characterWidth = PDFUnit.convertPixelToUnit(font.getSize());
		}else{
			characterWidth = Unit.convertPixelToUnit(font.getSize());
		}

		// When the resolved font is smaller in units than the template font size, the width is
		// scaled down by that ratio: width 200, font 8 and template 10 give 160.
		if(characterWidth<templateField.iNFontSize){
			contentsWidth = contentsWidth * characterWidth/templateField.iNFontSize; 
		}
		
		// In PDF mode, the width and insets are converted to PDF pixels so that they match the
		// PDF-sized font used for measuring.
		if(usePdfUnit){
			contentsWidth = PDFUnit.convertInchToPixel(Unit.convertPixelToInch(contentsWidth));
			horizontalInsets = PDFUnit.convertInchToPixel(Unit.convertPixelToInch(horizontalInsets));
		}
		// system field type 14 is broken at commas
		if (templateField.getObjectType() == 260 &&((JetRptSystemField)this.templateField).iNFieldType==14){
			contentsHeight = Painter.layoutText(subStrs, str, 1, contentsWidth - horizontalInsets, font,',',highPrecision).height;
		}
		else{
			contentsHeight = Painter.layoutText(subStrs, str, contentsWidth - horizontalInsets, font,highPrecision).height;
		}
		if(usePdfUnit){
			contentsHeight = Unit.convertInchToPixel(PDFUnit.convertPixelToInch(contentsHeight));
		}
		int[] yPadding = this.verticalInsets(result,borderWidth);	
		contentsHeight += yPadding[0] + yPadding[1] ;
		
		// Each search starts after the end of the previous line, so repeated text maps to
		// successive occurrences in the string.
		int[][] lineBreakPos = new int[subStrs.size()][2];
		int offset = 0;
		for(int i = 0; i < subStrs.size(); i++){
			String line = (String)subStrs.elementAt(i);
			lineBreakPos[i][0] = str.indexOf(line, offset);
			lineBreakPos[i][1] = line.length();
			offset = lineBreakPos[i][0] + lineBreakPos[i][1];
		}
		
		result.setLineBreakPos(lineBreakPos);
		result.setStartLine(0);
		result.setEndLine(subStrs.size() - 1);
				
		// The height only grows, and the stretch height is recorded only when it does.
		if(contentsHeight > Unit.convertUnitToPixel(templateField.iNHeight)){
			result.setHeight(Unit.convertPixelToUnit(contentsHeight));
			result.setStretchHeight(result.getHeight());
		}	
		
		if(usePdfUnit){
			// With PDF units, the font is rederived at the screen pixel size of the fixed font
			// size, or of the record's font size, before it is handed to the splitter.
			font = font.deriveFont((float)Unit.convertInchToPixel(PDFUnit.convertPixelToInch(this.fontSizePixels != -1 ? this.fontSizePixels : font.getSize())));
		}
		
		int align = RenderUtil.parseAlignment(((JetEnumeration)result.getPropertyByName("HorizontalAlignment",record)).intValue(),
		((JetEnumeration)result.getPropertyByName("VerticalAlignment",record)).intValue());
		
		// Only splittable results get a splitter; others keep just the line positions.
		if(result instanceof SplittableDSField){
			JDSFieldSplitter splitter = new JDSFieldSplitter(result, subStrs, font, align, yPadding[0], yPadding[1]);
			splitter.setHighPrecision(highPrecision);
			((SplittableDSField)result).setSplitter(splitter);	
		}
	}
	
	/**
	 * Returns cachedFont when init built one; otherwise it builds a font for this record from the
	 * modes and from template values.
	 */
	private Font resolveFont(DSField result, JRecord record) {
		Font font = cachedFont; 
		if (font == null) {
			int styleBit = Font.PLAIN;
			int charsPixel = -1;
			if (boldMode == 1 || (boldMode == 16 && templateField.getBold(result, record))) styleBit |= Font.BOLD; 
			if (italicMode == 1 || (italicMode == 16 && templateField.getItalic(result, record))) styleBit |= Font.ITALIC;
			// When init fixed the size, charsPixel stays -1 and the else branch uses
			// fontSizePixels; a template size is converted with the same unit choice as init,
			// which may switch usePdfUnit on for good.
			if (fontSizePixels == -1) charsPixel = templateField.getFontSize(result);
			if(charsPixel >0){
				int convertPdfUnit = PDFUnit.convertPixelToUnit(PDFUnit.convertUnitToPixel(charsPixel));
				int convertUnit = Unit.convertPixelToUnit(Unit.convertUnitToPixel(charsPixel));
				if(convertUnit>=convertPdfUnit){
					charsPixel =  Unit.convertUnitToPixel(charsPixel);
				}else{
					usePdfUnit = true;
					charsPixel = PDFUnit.convertUnitToPixel(charsPixel);
				}
			}else{
				charsPixel = fontSizePixels;
			}
			font = FontSets.getFont((fontFace != null) ? fontFace : templateField.getFontFace(result, record),styleBit,charsPixel);
		}
				
		return font;
	}
	

	/**
	 * Returns the left and right insets in pixels: borders (three widths for style 5), 3 shadow
	 * pixels on the right, plus the padding properties converted from units. Example: left style
	 * 1, right style 5, border 2, shadow on and no padding give [2, 9].
	 */
	private int[] horizontalInsets(DSField result,int borderWidth) {
		int leftInset = 0;
		int rightInset = 0;
		int shadow = 3;		
		int leftLine2 = leftLine != -1 ? leftLine : result.getTemplate().getLeftLine(result);
		int rightLine2 = rightLine != -1 ? rightLine : result.getTemplate().getRightLine(result);
		if(leftLine2 != 0) leftInset += ((leftLine2 == 5)? 3 : 1 ) * borderWidth;
		if(rightLine2 != 0) rightInset += ((rightLine2 == 5)? 3 : 1 ) * borderWidth;
		if (this.shadowMode == 1 ||  (this.shadowMode == 16 && this.templateField.getShadow(result))){
			rightInset += shadow;
		}
		
		int leftPadding  = ((Number)result.getPropertyByName(PropertyNameConstant.getNameByID(1961)).getObject()).intValue();
		int rightPadding = ((Number)result.getPropertyByName(PropertyNameConstant.getNameByID(1962)).getObject()).intValue();
		
		leftPadding  = Unit.convertUnitToPixel(leftPadding );
		rightPadding = Unit.convertUnitToPixel(rightPadding);
		
		return new int[]{leftInset+leftPadding,rightInset+rightPadding};		
	}
	
	
	private int[] verticalInsets(DSField result,int borderWidth) {
		int topYInset = 0;
		int bottomYInset = 0;
		int shadow = 3;
		// The stored insets are used unless both are -1; when they are, the borders and shadow are
		// computed from the template as in horizontalInsets.
		if(topInset == -1 && bottomInset == -1){
			int topLine2 = topLine 	!= -1 ? topLine 	: result.getTemplate().getTopLine(result);
			int bottomLine2 = bottomLine != -1 ? bottomLine : result.getTemplate().getBottomLine(result);
			if(topLine2 != 0) topYInset += ((topLine2 == 5)? 3 : 1 ) * borderWidth;
			if(bottomLine2 != 0) bottomYInset += ((bottomLine2 == 5)? 3 : 1 ) * borderWidth;
			if (this.shadowMode == 1 ||  (this.shadowMode == 16 && this.templateField.getShadow(result))){
				bottomYInset += shadow;
			}
		}else{
			topYInset = this.topInset;
			bottomYInset = this.bottomInset;
		}
		
		int topPadding = 0, bottomPadding = 0;
		// A missing padding property leaves both paddings at 0 and is only traced.
		try{
			topPadding = ((Number)result.getPropertyByName(PropertyNameConstant.getNameByID(1963)).getObject()).intValue();
			bottomPadding = ((Number)result.getPropertyByName(PropertyNameConstant.getNameByID(1960)).getObject()).intValue();
		}catch(Exception e){
			if(JRLog.isTrace(6))JRLog.trace(6, "No such property : toppadding, bottompadding");
		}
		
		topPadding = Unit.convertUnitToPixel(topPadding);
		bottomPadding = Unit.convertUnitToPixel(bottomPadding);
		
		return new int[]{topYInset+topPadding,bottomYInset+bottomPadding};	
	}
	
	private int resolveBorderWidth(DSField result) {
		// The fixed border width wins; otherwise the template's value for this result is converted
		// to pixels.
		return borderWidthPixels != -1 ? borderWidthPixels : Unit.convertUnitToPixel(result.getTemplate().getBorderWidth(result));
	}	
	
	/**
	 * Builds the display string. Type 257 uses DispTextInfo or the template text; other types
	 * format the value, then apply data mapping and encoding conversion, and store the string when
	 * beSaved.
	 */
	private final String displayValue(DSField result,JRecord record,DbValue value){
		String str = null;	
		int type = result.getObjectType();
		if(type==257){
			Propertiable uiprop = result.getPropertyByName("DispTextInfo");
			if(uiprop==null||uiprop.getObject().equals(""))
				str = result.getTemplate().getText(result, record);
			else
				str=(String)uiprop.getObject();
		}
		else{  					
			if(value==null||value.isNull()){
				// Null values of formatted system fields are formatted from the previous value;
				// other null values show the template's display-null text, or "NULL" if reading it
				// throws.
				if(type==260&&isFormattedSystemField(result))
				{
					str = formatSystemValue((DSSystemField)result, record,((DSSystemField)result).getPreviousValue());
				}
				else
				{
					try{
						str = result.getTemplate().getDisplayNull(result,record);
					}catch(Exception ex){
						str = "NULL";
					}
				}				
			}else{
				// The first resolved format is kept in the field, so later records skip the
				// template lookup.
				if(this.format == null) format = result.getTemplate().getFormat(result, record); 
			    if(format.equals("")){			    	
			    	format = DataTypeUtils.getDefaultFormat(value.getSqlType());
				}
				// An empty format, or the text "null", means plain toString.
				if(format == null || format.equals("") || format.equalsIgnoreCase("null")){
					str = value.toString();
				}else{
					// If building the formatter throws, it stays null, plain toString is used, and
					// building is tried again on the next value.
					if(this.valueFormatter == null){					
						try {
							valueFormatter = ReportFormat.getOneFormat(value.getSqlType(), format, result.getLocale(),timeZone);				  		 			
						} catch (Exception ex) {
							if(JRLog.isError(3)) JRLog.error(3, ex);
						}
					}					
					// Array values are joined with the ValueDelimiter after UpdLFString converts
					// it.
					if(value instanceof DbArray){
						String delimiter = (String)result.getPropertyByName("ValueDelimiter").getObject();
						String upd = UpdLFString.getUpdString(delimiter);
						str = valueFormatter != null ? valueFormatter.format(value,upd) : value.toString();
					}else{
						str = valueFormatter != null ? valueFormatter.format(value) : value.toString();
					}
				}
			}
			String mapedStr = null;
			// With a bundle, the mapped value is also recorded in the manager when both exist;
			// without a bundle, the field's mapping file is consulted through the manager.
			if(nlsBundle!=null){
				String orignalStr = str;
				mapedStr = nlsBundle.getDataMapped(str);
				if(mapedStr!=null&&nlsBundle!=null&&nlsManager!=null){
					nlsManager.putSelfDefinedMapping(orignalStr, mapedStr);
				}
			}else if(hasDataMapping)
				mapedStr = nlsManager.getFieldBindNLSValue(dataMappingFile, str);

			if(mapedStr!=null){
				str = mapedStr;
			}
			if(fromEncoding!=-1&&toEncoding!=-1){
				str = Converter.convertString(str,fromEncoding,toEncoding);
			}			
			
			if(beSaved)//keep the display string on the result
				result.setStringValue(str);
		}
		return str;
	}
	
	/**
	 * Walks up from the parent to the section. A paragraph, text box, tabular or tabular cell that
	 * does not inherit data, any multi-value container, or the report body allows saving; a table
	 * cell or reaching the section does not. Inheriting containers are skipped upward.
	 */
	private boolean isDbValueSavable(){
		JetRptDataContainer parent = (JetRptDataContainer)(templateField.getParent());
		while(!(parent instanceof JetRptSection)){
			if(parent instanceof JetRptParagraph || parent instanceof JetRptTextBox || parent instanceof JetRptTabular || parent instanceof JetRptTabularCell || parent instanceof JetRptMultiValueContainer){
				if(!parent.dataInherit.get()||parent instanceof JetRptMultiValueContainer)
					return true;
			}else if(parent instanceof JetRptReportBody){
				return true;
			}else if(parent instanceof JetRptTableCell){
				return false;
			}
			parent = (JetRptDataContainer)parent.getParent();
		}
		return false;
	}
	
	/**
	 * Templates of type 264 keep both flags false. With no RenderType property both are on; types
	 * 4, 5 and 11 enable layout without wrapping, 0 enables both, and any other type enables
	 * neither.
	 */
	private void initRenderType(){
		Propertiable prop = templateField.getPropertyByName("RenderType");
		if(templateField.getObjectType() == 264) return;
		if(prop == null){
			this.layoutEnabled = true;
			this.wordWrapEnabled = true;
			return;
		}
		switch(((Integer)prop.getObject()).intValue()){
			case 4:
			case 5:
			case 11:
				this.layoutEnabled = true;
				break;
			case 0:
				this.wordWrapEnabled = true;
				this.layoutEnabled = true;
				break;
		}
	}
	
	/**
	 * Returns "NULL" when the field has no previous value; otherwise it formats the value it is
	 * given.
	 */
	private String formatSystemValue(DSSystemField sysField, JRecord record, DbValue value)
	{
    	   		DbValue prev = sysField.getPreviousValue();
    	   		String previousStr = null;
    	   		if(prev == null ||prev.isNull()){
    	  			previousStr = "NULL";
    	  		}else{
    	  			previousStr = formatDbValue(sysField, record,value);
    	  		}
    	
    	   		return previousStr;	
	}
    
    /**
     * Uses the same format and formatter caches as displayValue, so whichever runs first decides
     * the formatter; this path builds it without the time zone and does no mapping or encoding.
     */
    private String formatDbValue(DSField selectedField, JRecord record, DbValue value){
    	    if(this.format == null) format = selectedField.getTemplate().getFormat(selectedField, record); 
    	    if(format.equals("")) format = DataTypeUtils.getDefaultFormat(value.getSqlType());
    	    String str;
    	    if(format == null || format.equals("") || format.equalsIgnoreCase("null")){
    	    	str = value.toString();
    	    }else{
    	    	if(valueFormatter == null)
    	        valueFormatter = ReportFormat.getOneFormat(value.getSqlType(), format, selectedField.getLocale());
    	    	 
    	    	if(value instanceof DbArray){
    				String delimiter = (String)selectedField.getPropertyByName("ValueDelimiter").getObject();
    				String upd = UpdLFString.getUpdString(delimiter);
    				str = valueFormatter != null ? valueFormatter.format(value,upd) : value.toString();
    			}else{
    				str = valueFormatter != null ? valueFormatter.format(value) : value.toString();
    			}
    	    }
    	    
    	    return str;
    }
    
    /**
     * Only six system field types are formatted from their previous value when the current value
     * is null.
     */
    private boolean isFormattedSystemField(DSField field)
    {
    	boolean isFormatSysField = false;
    	int sysfieldType = 0;
    	if(field instanceof DSSystemField)
    	{
    		sysfieldType = ((DSSystemField)field).getTemplate().getFieldType(field);
    		if(sysfieldType == 8 || sysfieldType == 2 || sysfieldType == 3 
    				|| sysfieldType == 12 || sysfieldType == 16 || sysfieldType == 13)
    		{
    			isFormatSysField = true;
    		}
    	}
    	return isFormatSysField;
    }
	
	public void setNoBuffer(boolean noBuffer){
		this.noBuffer=noBuffer;
	}
	public boolean getNoBuffer(){
		return this.noBuffer;
	}
	
	/**
	 * Clearing the manager also turns data mapping off, because displayValue and layoutValue need
	 * it for the lookup.
	 */
	public void setNlsManager(JFieldValueNLSManager nlsManager){
		this.nlsManager = nlsManager;
		if(nlsManager == null){
			this.hasDataMapping = false;
		}
	}
	
	/**
	 * The value is overwritten at the start of the next createJRObjectResult call.
	 */
	public void setBeSave(boolean beSave){
		this.beSaved = beSave;
	}
	
	public boolean canBeSaved(){
		return this.beSaved;
	}

	public TOCNode getTOCNode() {
		
		return TOCNodeCreator.creatorTocNode(this.templateField);
	}
	
	public boolean canBeSavedDbValue(){
		return saveDbValue;
	}
	
	

	/**
	 * Fills a parameter result's items and selected values. List and combo renders (8 and 9) get
	 * items from the parameter; other renders get a single selected text made from the parameter
	 * value.
	 */
	public static JRObjectResult createParameterField(JReportEngine engine, JetRptParameterField parameterField, JRecord record, JRObjectResult result){
     	Vector vSelectedValues = new Vector();
     	ParamDesc param = engine.getParameter(parameterField.getParameter(null));	
		((DSField)result).setRuntimeComvert(true);
		((DSField)result).setFromEncoding(engine.getCommunicator().getFromEncoding());
		((DSField)result).setToEncoding(engine.getCommunicator().getToEncoding());
			JetRptMode rptMode = parameterField.getJetRptMode();
			int rendertype  = -1;
			if(rptMode!=null){
				RptRenderer renderer = rptMode.getCurrentRender();
				if(renderer!=null)
					rendertype = renderer.getRenderType();
			}
				// render type 8 is a list, 9 a combo box
				if(rendertype==8||rendertype==9){
					String tempValueDispaly = "";
					String tempValue ="";			
					// With getBeColumn() 4, the shown texts and the values come from separate
					// vectors; otherwise each value serves as both.
					if(param.getBeColumn() == 4){
						Vector temp = param.getShowValues();
						if(temp != null && temp.size() >0){
							for(int i=0;i<temp.size();i++){
								tempValueDispaly = (String)temp.get(i);
								((DSParameterField)result).addText(tempValueDispaly);
							}
						}
						temp = param.getValues();
						if(temp != null && temp.size() >0){
							for(int i=0;i<temp.size();i++){
								tempValue = (String)temp.get(i);
								((DSParameterField)result).addValue(tempValue);
							}
						}
					}else{
						Vector temp = param.getValues();
						if(temp != null && temp.size() >0){
							for(int i=0;i<temp.size();i++){
								tempValueDispaly = tempValue = (String)temp.get(i);
								((DSParameterField)result).add(tempValueDispaly);
							}
						}					
					}
					// Without runtime selection, a combo takes SelectedValue (evaluated against
					// the record when it is changed by another property), and a list takes
					// SelectedValues, where single select repeats the first entry at index 0:
					// ["a","b"] becomes ["a","a","b"].
					if(!((JetBoolean)parameterField.getPropertyByName("UseRuntimeSelected")).get()){
						if(parameterField.getJetRptMode().getCurrentRender().getRenderType() == 9){
							String selected = null;
							if(parameterField.getPropertyByName("SelectedValue").isChangeByOther() && record!=null){
								selected = ((JetString)result.getPropertyByName("SelectedValue", record)).get();
							}else{
								selected = ((JetString)parameterField.getPropertyByName("SelectedValue")).get();
							}
							vSelectedValues.add(0, selected);
						}else{
							boolean multiSelect = ((JetBoolean)parameterField.getJetRptMode().getCurrentRender().getRenderPropertyByName("Multiple")).get();
							vSelectedValues = ((JetVector)parameterField.getPropertyByName("SelectedValues")).get();
							if(!multiSelect && vSelectedValues.size()>0){
								vSelectedValues.add(0, vSelectedValues.get(0));
							}				
						}					
					}else{
						// With runtime selection, each item that is a prefix of the parameter's
						// string is selected: value "AB" with items "A", "AB" and "B" selects "A"
						// and "AB".
						DbValue fd = engine.getParameter(parameterField.sNParameter).getValue();
						((JetString)parameterField.getPropertyByName("Format")).get();
						Vector values = ((DSParameterField)result).getValues();
						String fieldValue = fd.toString();
				       	if(values.size()>0){
				       		for(int j=0;j<values.size();j++){
				       			if(fieldValue.startsWith((String)values.get(j))){
				       				vSelectedValues.add(values.get(j));
				       			}
				       		}	       			
				       	}else{
				       		// With no items, a non-empty DisplayNull text is added as an item with
				       		// value "null" and selected.
				       		String displayNull = ((JetString)((DSParameterField)result).getPropertyByName("DisplayNull")).get();
				       		if(displayNull.length()>0){
				       			((DSParameterField)result).addText(displayNull);
				       			((DSParameterField)result).addValue("null");
				       			vSelectedValues.add(0, displayNull);
				       		}
				       	}
					}
				}else{
				 	DbValue fd = engine.getParameter(parameterField.sNParameter).getValue();		     		
					vSelectedValues.add(0, ((DSParameterField)result).getText(fd, record));
				}
			((DSParameterField)result).setSelectedValues(vSelectedValues);
		return result;
	}

	
	public void setHighPrecision(boolean highPrecision) {
		this.highPrecision=highPrecision;
	}
	
	public void setNlsBundle(NLSBundleInfo nlsBundle){
		this.nlsBundle = nlsBundle;
	}
	
	public boolean isHighPrecision(){
		return this.highPrecision;
	}

	/**
	 * Conversion happens only once both this and setToEncoding have set values other than -1.
	 */
	public void setFromEncoding(int fromEncoding) {
		this.fromEncoding=fromEncoding;
	}

	public void setToEncoding(int toEncoding) {
		
		this.toEncoding=toEncoding;
	}
}
