/*
 * Reads display and data properties of report result objects for exporters, choosing for each call
 * between the object's own property list and its template. Each typed getter first checks
 * isTextContainer or a missing template; in that case it reads straight from the object through
 * getPropertyByName, otherwise it dispatches on the property name to a template getter, with some
 * names still read from the object. Unknown names are traced at level 3 and give 0, false or null.
 * formatValue turns a field value into export text, and isChangeByFormularProperty reports whether
 * a property is flagged as changed by another source.
 */
package jet.export.util;

import com.mirevo.util.JRLog;

import java.awt.Color;
import java.awt.Image;
import java.util.Locale;

import jet.connect.DbArray;
import jet.connect.DbBinary;
import jet.connect.DbValue;
import jet.datastream.DSBody;
import jet.datastream.DSDBField;
import jet.datastream.DSMultiValueContainer;
import jet.datastream.DSParagraph;
import jet.datastream.DSParagraphText;
import jet.datastream.DSPicture;
import jet.datastream.DSSubReport;
import jet.datastream.DSTableCell;
import jet.datastream.DSTableObject;
import jet.datastream.DSTabular;
import jet.datastream.DSTabularCell;
import jet.datastream.DSTemplatible;
import jet.datastream.DSTextBox;
import jet.datastream.JRObjectResult;
import jet.util.DbValueFormat;
import jet.util.Propertiable;
import jet.util.ReportFormat;
import jet.util.UpdLFString;

public class CCUtil {
    // These objects are read from their own properties instead of their template.
    private static boolean isTextContainer(JRObjectResult result) {
		if (     result instanceof DSBody 
				|| result instanceof DSParagraphText
				|| result instanceof DSParagraph
             || result instanceof DSTabular
             || result instanceof DSTabularCell
             || result instanceof DSTableObject
             || result instanceof DSTableCell
             || result instanceof DSTextBox
             || result instanceof DSMultiValueContainer
             || result.getObjectType() == 4096 ){
			return true;
		}else{
			return false;
		}   
    }

	/**
	 * When the object has no such property, "FontFace" (exact case) yields "default",
	 * "ScalingMode" (any case) yields Integer 4, and every other name yields null. The typed
	 * getters below cast this result, so the defaults decide what they see for absent properties.
	 */
	public static Object getPropertyByName(JRObjectResult result,String propertyName) {	
		Propertiable p = result.getPropertyByName(propertyName);
		if (p == null) {
			if (propertyName.equals("FontFace")) {
				return "default";
			}
			else if (propertyName.equalsIgnoreCase("ScalingMode")) {
				return new Integer(4);
			}
			else {
				return null;
			}
		}
		else {
			return p.getObject();
		}
	}    
    
    /**
     * Returns the Propertiable holder itself, not its value. An absent property comes back as an
     * empty String, so callers must test the type before casting.
     */
    public static Object getPropertiablePropertyByName(JRObjectResult result, String propertyName)
    {
        Propertiable p = result.getPropertyByName(propertyName);

        if (null != p)
        {
            return p;
        }
        else
        {
            return "";
        }
    }
    
    
	/**
	 * Exceptions are caught for the whole lookup and leave 0, so a cast failure or a null property
	 * both read as 0. For example, a "HorizontalAlignment" with no property makes
	 * getPropertyByName return null, and intValue then throws NullPointerException, which is
	 * caught and returns 0.
	 */
	public static int getIntPropertyByName(JRObjectResult result, String propertyName) {
		int p = 0;
		
	    try {
	    	
			// On this path an absent property or a null value returns 0 without tracing. Note the
			// mixed matching below: some names use equalsIgnoreCase and most use exact equals.
			if (isTextContainer(result) || result.getTemplate() == null) {
				
				Number n = (Number)getPropertyByName(result,propertyName);
				if (n != null) {
					p = n.intValue();
				}
				return p;
			}
			else {
				if (propertyName.equalsIgnoreCase("FontSize")) {
					p = result.getTemplate().getFontSize(result);
				}
				else if (propertyName.equals("BorderWidth")) {
					p = result.getTemplate().getBorderWidth(result);
				}
				else if (propertyName.equals("TopLine")) {
					p = result.getTemplate().getTopLine(result);
				}
				else if (propertyName.equals("LeftLine")) {
					p = result.getTemplate().getLeftLine(result);
				}
				else if (propertyName.equals("BottomLine")) {
					p = result.getTemplate().getBottomLine(result);
				}
				else if (propertyName.equals("RightLine")) {
					p = result.getTemplate().getRightLine(result);
				}
				else if (propertyName.equals("BorderStyle")) {
					p = result.getTemplate().getBorderStyle(result);
				}
				else if (propertyName.equals("LineWidth")) {
					p = result.getTemplate().getLineWidth(result);
				}
				else if (propertyName.equals("LineStyle")) {
					p = result.getTemplate().getLineStyle(result);
				}
				else if (propertyName.equals("HorizontalAlignment")) {
					// Even with a template, these names are read from the object's own properties.
					// A missing value throws on intValue and falls to the catch, giving 0.
					p = ((Number)getPropertyByName(result,propertyName)).intValue();
				}
				else if (propertyName.equals("VerticalAlignment")) {
					p = ((Number)getPropertyByName(result,propertyName)).intValue();
				}
				else if (propertyName.equalsIgnoreCase("Alignment")) {
					p = result.getTemplate().getAlignment(result);
				}
				else if (propertyName.equals("BottomAttachPosX")) {
					p = result.getTemplate().getBottomAttachPosX(result);
				}
				else if (propertyName.equals("BottomAttachPosY")) {
					p = result.getTemplate().getBottomAttachPosY(result);
				}
				else if (propertyName.equals("TopAttachPosX")) {
					p = result.getTemplate().getTopAttachPosX(result);
				}
				else if (propertyName.equals("TopAttachPosY")) {
					p = result.getTemplate().getTopAttachPosY(result);
				}
				else if (propertyName.equals("CornerFactor")) {
					p = result.getTemplate().getCornerFactor(result);
				}
				else if (propertyName.equals("StartAngle")) {
					p = result.getTemplate().getStartAngle(result);
				}
				else if (propertyName.equals("ArcAngle")) {
					p = result.getTemplate().getArcAngle(result);
				}
				else if (propertyName.equals("PatternStyle")) {
					p = result.getTemplate().getPatternStyle(result);
				}
				else if (propertyName.equals("FieldType")) {
					p = result.getTemplate().getFieldType(result);
				}
				else if (propertyName.equalsIgnoreCase("Rotation")) {
					p = ((Number)getPropertyByName(result,propertyName)).intValue(); 
				} 
				else if (propertyName.equals("position")) {
					p = ((Number)getPropertyByName(result,propertyName)).intValue();
				}
				else if (propertyName.equals("float")) {
					p = ((Number)getPropertyByName(result,propertyName)).intValue();
				}
				else if (propertyName.equals("clear")) {
					p = ((Number)getPropertyByName(result,propertyName)).intValue();
				} 
				else if (propertyName.equals("display")) {
					p = ((Number)getPropertyByName(result,propertyName)).intValue();
				}
				else if (propertyName.equalsIgnoreCase("TabIndex")) {
					p = ((Number)getPropertyByName(result,propertyName)).intValue();
				}
				else if (propertyName.equalsIgnoreCase("ExternalTabIndex")) {
					p = ((Number)getPropertyByName(result,propertyName)).intValue();
				}
				else if (propertyName.equalsIgnoreCase("LinkURLTargetFrame")) {
					p = ((Number)getPropertyByName(result,propertyName)).intValue();
				}
				else if (propertyName.equals("ScalingMode")) {
					// getPropertyByName already supplies 4 when ScalingMode is absent. This null
					// branch therefore applies only when the property exists but holds a null
					// object.
					Object temp = getPropertyByName(result,propertyName);
					if (temp != null) {
						p = ((Number)temp).intValue();
					}
					else {
						p = 4;
					}
				}
				else if (propertyName.equals("Image_Display_Width")) {
					Object temp = getPropertyByName(result,propertyName);
					if (temp != null) {
						p = ((Number)temp).intValue();
					}
					else {
						p = 0;
					}				
				}
				else if (propertyName.equals("Image_Display_Height")) {
					Object temp = getPropertyByName(result,propertyName);
					if (temp != null) {
						p = ((Number)temp).intValue();
					}
					else {
						p = 0;
					}
				}
				else if (propertyName.equals("X")) {
					p = result.getTemplate().getX(result);
				}
				else if (propertyName.equals("Y")) {
					p = result.getTemplate().getY(result);
				}
				else if (propertyName.equals("Width")) {
					p = result.getTemplate().getWidth(result);
				}
				else if (propertyName.equals("Height")) {
					p = result.getTemplate().getHeight(result);
				}
				else if (propertyName.equals("border-top-width") ||
				         propertyName.equals("border-bottom-width") ||
				         propertyName.equals("border-right-width")   ||
				         propertyName.equals("border-left-width")) {

					p = ((Number)getPropertyByName(result,propertyName)).intValue();
				}
				else { 		
					// An unrecognised name is only traced, and p keeps its initial 0.
					if (JRLog.isTrace(3)) {
						JRLog.trace(3, 3401002,new Object[]{propertyName,result});
					} 				
				}
			}
		}
		catch (Exception e) {
			if (JRLog.isTrace(3)) {
				JRLog.trace(3, 3401002,new Object[]{propertyName,result,e});
			} 
			
		}
		return p;     
	}  
    
	
	/**
	 * There is no try block here. A non-String property value, or a required template value that
	 * is null, throws to the caller instead of returning null.
	 */
	public static String getStringPropertyByName(JRObjectResult result, String propertyName) {
		String str = null;
		if (isTextContainer(result) 
				|| result.getTemplate() == null ) {
			// On the property path the value is trimmed, and an absent property returns null.
			str = (String)getPropertyByName(result,propertyName);
			if (str != null) {
				str = str.trim();
			}
			return str;
		}
		else{

			// Scope must exist on the object, or the trim throws NullPointerException. A stored
			// text of "null" in any case is reported as "none"; any other value is returned
			// trimmed.
			if (propertyName.equals("Scope")) {
				str = ((String)getPropertyByName(result,propertyName)).trim();
				if (str.equalsIgnoreCase("null")) {
                    return "none";
                }
			}
			else if(propertyName.equals("ExternalCSSClassValue")){
				// Starts from an empty string, so this name never yields null.
				str = "";
				Object obj = getPropertyByName(result,propertyName);
				if(obj != null){
					str = ((String)obj).trim();
				}
			}
			else if (propertyName.equals("Group")) {
				str = result.getTemplate().getGroup(result);
			}
			else if (propertyName.equals("Alt")) {
				str = result.getTemplate().getAlt(result);
			}
			else if (propertyName.equals("Format")) {
				// The template's format text must be non-null for the trim.
				str = result.getTemplate().getFormat(result).trim();
			}
			else if (propertyName.equalsIgnoreCase("FontFace")) {
				// Read from the template, so the "default" fallback of getPropertyByName does not
				// apply here.
				str = result.getTemplate().getFontFace(result);
			}		
			else if (propertyName.equals("ColumnName")) {
				// Replaces a null column name with an empty string.
				str = "";
				String temp = result.getTemplate().getColumnName(result);
				if(temp != null){
					str = temp;
				}
			}		
			else if (propertyName.equals("RunTimeInstName")) {
				str = result.getTemplate().getReport(result);
			}
			else{
				// Any other name falls back to the object's own property, trimmed. Absence is
				// traced and returns null.
				str = null;
				Object obj = getPropertyByName(result,propertyName);
				if(obj != null){
					str = ((String)obj).trim();
				}
				else {
					if (JRLog.isTrace(3)) {
						JRLog.trace(3, 3401002,new Object[]{propertyName,result});
					}					
				}
			}
			return str;
		}		
	}
	
	/**
	 * Absent properties read as false. The three hyperlink-enable flags always come from the
	 * object's own properties, even when a template exists.
	 */
	public static boolean getBooleanPropertyByName(JRObjectResult result, String propertyName){
		boolean p = false;

		if (isTextContainer(result) 
			|| propertyName.equals("EnableHyperlinkOnPDF")
			|| propertyName.equals("EnableHyperlinkOnHTML")
			|| propertyName.equals("EnableHyperlinkOnExcel")
			|| result.getTemplate() == null ) {
				
				// The cast assumes the stored value is a Boolean; any other type throws, since
				// nothing here catches it.
				Object obj = getPropertyByName(result,propertyName); 
				if (obj == null) {
					return false;
				}
				else {
					return ((Boolean)obj).booleanValue();
				}
		}
		else {
			// Read from the object even with a template; absent leaves false.
			if (propertyName.equals("GotoDetail")) {
				Object temp = getPropertyByName(result,propertyName);
				if (temp != null) {
					p = ((Boolean)temp).booleanValue();
				}
			}
			else if (propertyName.equals("Underlay")) {
				p = result.getTemplate().getUnderlay(result);
			}
			else if (propertyName.equals("TransWhileToHtml")) {
				p = result.getTemplate().getTransWhileToHtml(result);
			}
			else if (propertyName.equals("Invisible")) {
				p = result.getTemplate().getInvisible(result);
			} 
			else if (propertyName.equals("Bold")) {
				p = result.getTemplate().getBold(result);
			}
			else if(propertyName.equals("fontBold")){
				p = result.getTemplate().getBold(result);
			}
			else if (propertyName.equals("Italic")) {
				p = result.getTemplate().getItalic(result);
			}
			else if(propertyName.equals("fontItalic")){
				p = result.getTemplate().getItalic(result);
			}
			else if (propertyName.equals("StrikeOut")) {
				p = result.getTemplate().getStrikeOut(result);
			}
			else if (propertyName.equals("Underline")) {
				p = result.getTemplate().getUnderline(result);
			}
			else if (propertyName.equals("Shadow")) {
				p = result.getTemplate().getShadow(result);
			}																				
			else if (propertyName.equals("WordWrap")) {
				p = result.getTemplate().getWordWrap(result);
			}
			else if (propertyName.equals("Hasborder")) {
				p = result.getTemplate().getHasBorder(result);
			}
			else if (propertyName.equals("ShowBottomLine")) {
				p = result.getTemplate().getShowBottomLine(result);
			}
			else if (propertyName.equals("Embedded")) {
				// Unlike the other names, a NullPointerException from the template is treated as
				// embedded and returns true.
				try {
					p = result.getTemplate().getEmbedded(result);
				}
				catch (java.lang.NullPointerException ne) {
					return true;
				}
			} 	
			else if (propertyName.equals("ShowBorder")) {
				p = result.getTemplate().getShowBorder(result);
			}
            else if (propertyName.equals("ExportToCSV"))
            {
                p = result.getTemplate().getExportToCSV(result);
            }
			else {
				// Unrecognised names are traced and return false.
				if (JRLog.isTrace(3)) {
					JRLog.trace(3, 3401002,new Object[]{propertyName,result});
				}
			}
		}
		return p;		
	}  

	
  	/**
  	 * Any exception, including a failed Color cast, is traced and gives null, so callers must
  	 * handle null colours.
  	 */
  	public static Color getColorPropertyByName(JRObjectResult result, String propertyName) {
  		try{
  			if (isTextContainer(result) 
  					|| result.getTemplate() == null ) {
  				return (Color)getPropertyByName(result,propertyName);
  			}
  			else {
  				// The four per-side border colours are always read from the object's properties,
  				// even when a template exists.
  				if (propertyName.equals("border-left-color") ||
  						propertyName.equals("border-bottom-color") ||
  						propertyName.equals("border-top-color") ||
  						propertyName.equals("border-right-color")) {
					return (Color)getPropertyByName(result,propertyName);
				}
  				else if (propertyName.equals("BorderColor")) {
  					return result.getTemplate().getBorderColor(result);
  				}
  				else if (propertyName.equals("Background")) {
  					return result.getTemplate().getBackground(result);
  				}
  				else if (propertyName.equals("Foreground")) {								   
  					return result.getTemplate().getForeground(result);
  				}
  				else if (propertyName.equals("LineColor")) {
  					return result.getTemplate().getLineColor(result);
  				}
  				else if (propertyName.equals("ShadowColor")) {
  					return result.getTemplate().getShadowColor(result);
  				}
  				else if(propertyName.equals("PatternColor")){
  					return result.getTemplate().getPatternColor(result);
  				}
  				else{
  					if (JRLog.isTrace(3)) {
  						JRLog.trace(3, 3401002,new Object[]{propertyName,result});
  					}
  					return null;
  				 }	
  			}
  		}catch(Exception e){
  			if (JRLog.isTrace(3)) {
  				JRLog.trace(3, 3401002,new Object[]{propertyName,result,e});
  			}
  			return null;
  		}
  		 			
  	}
	

	/**
	 * Only "PictureName" is resolved through the template. There is no catch, so a wrong value
	 * type on the property path throws to the caller.
	 */
	public static Image getImagePropertyByName(JRObjectResult result ,String propertyName){	
		if (isTextContainer(result) 
			|| result.getTemplate() == null){
			return (Image)getPropertyByName(result, propertyName);
		}
		else {
			if(propertyName.equals("PictureName"))
				return result.getTemplate().getImg(result);
			else{
				if (JRLog.isTrace(3)) {
					JRLog.trace(3, 3401002,new Object[]{propertyName,result});
				}	
				return null;
			}
		}
	} 

	/**
	 * Returns a three-state Boolean. On the property path, null means the ExportToXLS property is
	 * absent; the template path never returns null.
	 */
	public static Boolean getExportToXLS(JRObjectResult result){
		if (isTextContainer(result) 
				|| result.getTemplate() == null){
				Propertiable p = result.getPropertyByName("ExportToXLS");
				if (p != null) {
					return ((Boolean)p.getObject());
				}
	    		return null;
		}else{
			return new Boolean(result.getTemplate().getExportToXLS(result));
		}
	}
	
	/**
	 * propertyName is ignored. The picture data is the record cell named by the template's column
	 * name, and the cell is assumed to be a DbBinary.
	 */
	public static DbBinary getDbBinaryPropertyByName(DSPicture result ,String propertyName){
		return (DbBinary)result.getRecord().getCell(result.getTemplate().getColumnName(result));
	}
	
	/**
	 * propertyName is ignored; visibility always comes from the template, which must exist.
	 */
	public static boolean getSubReportInvisible(DSSubReport result ,String propertyName){
		return result.getTemplate().getInvisible(result);
	}
	
	/**
	 * Absent properties give 0.0f, except ScalingMode, which comes through as 4.0f via the
	 * getPropertyByName fallback.
	 */
	public static float getFloatPropertyByName(JRObjectResult result,String propertyName) {
		Object p = getPropertyByName(result,propertyName);		
       	if(p == null)
			return 0.0f;
		else
        	return ((Number)p).floatValue();
	}
	
	/**
	 * Non-null values are converted as follows: binary values become the fixed text "DbBinary", an
	 * empty format or "null" format uses toString, and otherwise a formatter built from the SQL
	 * type, format and locale is used. Null values use the template's display-null text,
	 * defaulting to "NULL".
	 */
	public static String formatValue(DSDBField source, DbValue value, String format, Locale locale) {
		if (value != null && !value.isNull()) {
            if (value instanceof DbBinary) {
                return "DbBinary";
            } 
		    else if (format != null && !format.equals("") && !format.equalsIgnoreCase("null")) {
		        // vf may be null when no formatter exists for this type and format; both branches
		        // then fall back to toString.
		        DbValueFormat vf = ReportFormat.getOneFormat(value.getSqlType(), format, locale);		
				if (value instanceof DbArray) {
					// Array values are joined using the source's ValueDelimiter property after
					// passing it through UpdLFString.getUpdString.
					String sDelimiter = UpdLFString.getUpdString((String)CCUtil.getPropertyByName(source, "ValueDelimiter"));			
					return vf != null ? vf.format(value, sDelimiter) : value.toString();
				} else {	
					return vf != null ? vf.format(value) : value.toString();
				}
		    }
            else {
                return value.toString();
		    }
        }
		else {
		    String nullString = null;
		    try
			{
		        // getDisplayNull is called twice, once to test and once to read. An exception from
		        // either call is only logged at error level 2.
		        if (source.getTemplate().getDisplayNull(source) == null)
				{
		            nullString = "NULL";
				}
		        else
				{
		            nullString = source.getTemplate().getDisplayNull(source);
				}
			}
		    catch (Exception e)
			{
		        if (JRLog.isError(2))
				{
		            JRLog.error(2, e);
				}
			}
            // Also covers the exception case, where nullString was never assigned, so the result
            // is never null.
            if (nullString == null) {
                return "NULL";
		    }
            else {
                return nullString;
		    }
        }
	}
	
	
	/**
	 * Without a template, and for the three names checked first, the answer comes from the
	 * object's own property flag. All other names are matched case-insensitively against the
	 * template's ChBy flags, and unlisted names return false.
	 */
	public static boolean isChangeByFormularProperty(JRObjectResult result,String property){	
		
		DSTemplatible container = result.getTemplate();
		if(container == null){
			return booleanValue(result,property);
		}	
		// The type is read before the name checks, though it is only used after them.
		int type = result.getObjectType();
	    
		if(property.equalsIgnoreCase("EnableHyperlinkOnPDF"))
			return booleanValue(result,property);
		else if(property.equalsIgnoreCase("MaxScalingRatio"))
			return booleanValue(result,property);
		else if(property.equalsIgnoreCase("Rotation"))
			return booleanValue(result,property);
		
		// objects of type 4096 keep the flag on their own properties
		if(type == 4096)
			return booleanValue(result,property);
		
		if(property.equalsIgnoreCase("FontFace"))
			return container.getFontFaceChBy();
		else if(property.equalsIgnoreCase("FontSize"))
			return container.getFontSizeChBy();
		else if(property.equalsIgnoreCase("Italic"))
			return container.getItalicChBy();
		else if(property.equalsIgnoreCase("Bold"))
			return container.getBoldChBy();
		else if(property.equalsIgnoreCase("ForeGround"))
			return container.getForegroundChBy();			
		else if(property.equalsIgnoreCase("StrikeOut"))
			return container.getStrikeOutChBy();
		else if(property.equalsIgnoreCase("Underline"))
			return container.getUnderlineChBy();
		else if(property.equalsIgnoreCase("Alignment"))
			return container.getAlignmentChBy();	
		else if(property.equalsIgnoreCase("Background"))
			return container.getBackgroundChBy();
		else if(property.equalsIgnoreCase("Shadow"))
			return container.getShadowChBy();	
		else if(property.equalsIgnoreCase("ShadowColor"))
			return container.getShadowColorChBy();	
		else if(property.equalsIgnoreCase("BorderWidth"))
			return container.getBorderWidthChBy();
		else if(property.equalsIgnoreCase("TopLine"))
			return container.getTopLineChBy();
		else if(property.equalsIgnoreCase("LeftLine"))
			return container.getLeftLineChBy();
		else if(property.equalsIgnoreCase("BottomLine"))
			return container.getBottomLineChBy();		
		else if(property.equalsIgnoreCase("RightLine"))
			return container.getRightLineChBy();
		else if(property.equalsIgnoreCase("BorderColor"))
			return container.getBorderColorChBy();	
		else if(property.equalsIgnoreCase("PictureName"))
			return container.getPictureNameChBy();		
		else if(property.equalsIgnoreCase("LineColor"))
			return container.getLineColorChBy();
		else if(property.equalsIgnoreCase("LineStyle"))
			return container.getLineStyleChBy();
		return false;
	}
	
	
	/**
	 * True only when the property exists and reports isChangeByOther; an absent property counts as
	 * unchanged.
	 */
	private static boolean booleanValue(JRObjectResult result,String propertyName){
		Propertiable obj = result.getPropertyByName(propertyName);
		if(obj != null && obj.isChangeByOther()){ 
			return true;
		}else{
			return false;
		}	
	}	
}
