/*
 * Converts report control properties to and from text, choosing the format by each property's
 * numeric type code. getStringValue renders a property as a string: colors as hex ARGB, unit
 * numbers as inches, string vectors with a delimiter picked to avoid clashes, and images as file
 * names. setPropValue parses the same text back into the property. imageFileName writes each image
 * to a file once per digest, keeping a digest-to-name table and a counter across calls. The
 * canvas, digest maker and name table are created on first use.
 */
package jet.util;

import jet.export.util.ImageEncoder;
import com.mirevo.util.JRLog;

import guitools.toolkit.Unit;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Image;
import java.awt.MediaTracker;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import jet.Env;
import jet.controls.JetBytes;
import jet.controls.JetColor;
import jet.controls.JetCustomerProperty;
import jet.controls.JetEnumeration;
import jet.controls.JetImgProperty;
import jet.controls.JetMappingTable;
import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.controls.JetReferences;
import jet.controls.JetUnitNumber;
import jet.controls.JetVector;
import jet.datastream.DSTemplatible;
import jet.export.xml.ExportToXML;
import jet.export.xml.OutputControl;

public class JetPropertyUtil {
	private Canvas canvas = null;
	private MessageDigestMaker digestMaker = null;
	private Hashtable imageNames;
	private String exportPath;
	private Stack pendingFiles;
	private int imageCounter = 1;
	private OutputControl output; 
	final static char[] delimiters = {'\'', '|', '/', '\\', ',', ';', ':', '`'};
	private static double tolerance = 0.000005;
	private static int decimalDigits = 5;
	private char escapeChar = 0x27;

	/**
	 * Picks the rendering by getPropType() and returns "" when no branch assigns a value. In case
	 * 0, a JetBytes with non-empty text yields null.
	 */
	public String getStringValue(JetProperty prop){
		String result = "";
		Object objValue = null;
		
		objValue = prop.getObject();
		
		switch(prop.getPropType())
		{	
			case 0:
				if (!prop.isNull())
				{
						result = (prop instanceof JetBytes)?prop.toString():prop.toString() ;
															
					if (result != null && result.length()>0 && prop instanceof JetBytes )					
					{
						result = null;
					}
					else if(prop instanceof JetReferences)
					{
						if(result != null){
							int len = ((JetReferences)prop).getLength();
							JetObject[] values = (JetObject[])objValue;
							if(len > 0){
								// Instance names are joined with the apostrophe delimiter, so
								// instances A and B give "A'B". setPropValue turns the apostrophes
								// back into JetVector.DELIM.
								result = "" + values[0].getInstName() + "";
							for(int i=1; i<len; i++)
									result = result + "" + delimiters[0] + values[i].getInstName() + "";
							}
						}
					}
				}
				break;
			case 1:
				if (objValue != null)
					result = "" + objValue + "";
				break;
			case 2:
				{					
					if ( objValue instanceof Color )
					{
						// getRGB includes alpha, so opaque red becomes "ffff0000".
						result = colorToString(((Color) objValue));						
					}			
					else if (objValue == null)
					{						
						// A null color is written as "Transparent", which setPropValue recognises
						// and leaves the color unchanged.
						result = "Transparent";
					}	
					else 
						result = "" + objValue + "";									
				}
				break;
			case 3:
				result = ((JetEnumeration)prop).getCurKey();
				break;
			case 4:
				if (objValue instanceof Number)
				{				
					result = formatInches(((Number)objValue).intValue());									
				}
				else
					result= "" + objValue + "";
				break;
			case 5:
				result = "" + objValue + "";
						
				break;
			case 6:
				result = (String)objValue;
				break;
			case 7:				
				if (objValue instanceof JetImgProperty)
				{
					Object workObj;
					workObj = ((JetImgProperty)objValue).getObject();
					if (workObj instanceof Image)
					{
											
						result = imageFileName((Image)workObj, prop.toString());									
					}
					else 
					{
						result = ""  + objValue + "";
						JRLog.trace(6, "xml JetImgProperty trace" + prop.getName());
					}
				}
				else if (objValue instanceof Image)
				{
					result = imageFileName((Image)objValue, prop.toString());						
				}
				else if(objValue != null){
					result = "" + objValue + "";
				}

				break;
			case 8:
			case 13:
            	result = new String(((JetCustomerProperty)prop).toByteArray());
                break;
			case 9:
				if(objValue != null){
					Vector values = (Vector)prop.getObject();
					int len = values.size();			
					if(len > 0){
						if(len == 1)
							result = ""+values.elementAt(0) + "";
						else{
							// format: <delimiter><count> followed by <delimiter><item> for each item
							char ch = chooseDelimiter(values);
							// For the values "a" and "b", chooseDelimiter returns the apostrophe,
							// which neither value contains, giving "'2'a'b". A one-element vector
							// skips the prefix and is written bare.
							result = "" + ch + "" + len;
							for(int i=0; i<len; i++){
								result = result + "" + ch + ((String)values.elementAt(i));
							}
						}
					}				
				}
				break;
			case 10:
				if(objValue != null){
					result = "" + prop + "";
				}
				break;
			case 14:
				result = new String(((JetMappingTable)prop).toByteArray());
				break;
			default:	
				if(objValue != null)
					result = objValue + "";
		}//switch
		
		return result;
	}
	
	// returns the first delimiter that occurs in none of the values
	private static char chooseDelimiter(Vector values) {
		for(int j=0; j<delimiters.length; j++){
			char delimiter = delimiters[j];
			int in = -1;
			for(int i=0; i<values.size() && in==-1; i++)
				in = ((String)values.elementAt(i)).indexOf(delimiter);
			if(in == -1)
				return delimiter;
		}
		// When every delimiter occurs in some value, '|' is returned even though a value contains
		// it.
		return delimiters[1];
	}

	/**
	 * Converts internal units to inches. Values within tolerance of zero print as "0". Otherwise
	 * tolerance is added and the text is cut to at most five decimals: 1.2499996 becomes
	 * 1.2500046, then "1.25000".
	 */
	private static String formatInches(int inches) {
		double value = Unit.convertUnitToInch(inches);
		if(Math.abs(value) < tolerance)
    		return "0";
    	value = value + tolerance;
    	String str = value + "";
    	int p = str.indexOf('.');
    	if(p > -1 && str.length() > p + decimalDigits)
    		str = str.substring(0, p + decimalDigits + 1);
    	return str;
	}


	/**
	 * Returns the external file name for the image, or null if the image is null or the encoder
	 * reported neither GIF nor JPEG. Images with an equal digest reuse the name stored on the
	 * first call.
	 */
	private String imageFileName(Image image, String imgName){
		trackImage(image);
        
        if(digestMaker == null){
            digestMaker = new MessageDigestMaker();
            imageNames = new Hashtable();
        }
        
        String fileName = null;
        // A null image keeps this key, but no lookup or file is made for it.
        Integer key = new Integer(0);
        if(image != null){
            key = digestMaker.generate(image);
            fileName = (String)imageNames.get(key);
        }
        if(fileName == null && image != null){

            // An empty name counts as none. Otherwise only the text after the last separator and
            // before the last dot is kept, e.g. "img/logo.png" with '/' as separator gives "logo".
            if(imgName != null && imgName.length() == 0)
                imgName = null;
            else if(imgName != null){
                int p = imgName.lastIndexOf(File.separator);
                if(p > -1)
                    imgName = imgName.substring(p + 1);
                p = imgName.lastIndexOf('.');
                if(p > -1)
                    imgName = imgName.substring(0, p);				
            }                        

            File file = null;
            File tempFile = null;
            int format = -1;
            
            boolean isXML = (output instanceof ExportToXML);
                        
            if(imgName == null)
                imgName = "picture" + imageCounter;
            // XML output writes into exportPath; any other output writes into the environment's
            // temporary directory.
            String root = isXML ? exportPath : Env.temporaryPath;
            
            // The encoder first writes to a file with no extension, because the format is known
            // only after encoding.
            tempFile = new File(root, imgName);

            if(tempFile.exists())
                tempFile.delete();
				
            try{
                DataOutputStream out = new DataOutputStream(new FileOutputStream(tempFile));
                // The encoder's return value is a bit set of the format written. It stays -1 if
                // opening or writing fails, and then no name is produced.
                format = (new ImageEncoder()).encode(image, out);
                out.close();
            }
            catch(IOException e){
                JRLog.error(3, e); 
            }
            
            // bit 1 marks a GIF, bit 2 a JPEG
            if((format & 1) == 1 || (format & 2) == 2){
				// GIF wins when both bits are set.
				String externalName = imgName + ((format & 1) == 1 ? ".gif" : ".jpg");				
				file = new File(root, externalName);				
    	        if(file.exists())
           	 		file.delete();           
           		// The rename result is not checked; the existence test below decides whether the
           		// name is recorded.
           		tempFile.renameTo(file);				
    	        if(file.exists()){
                    if(isXML)
                        pendingFiles.push(file.getPath());
                    else
        	            file.delete();
        	        // The counter advances only on success, so a failed "pictureN" name is tried
        	        // again by the next image.
        	        imageCounter++;				
                    imageNames.put(key, externalName);
					fileName = externalName;
				}
    		}
            
        }
        
        return fileName;
    }	
	
	/**
	 * Blocks until the image is fully loaded so the encoder sees complete pixels. The canvas only
	 * serves as the component MediaTracker requires. An interrupt is printed and the method
	 * returns early.
	 */
	void trackImage(Image image){

		if(canvas == null)	    
		    canvas = new Canvas();
		MediaTracker mediaTracker = new MediaTracker(canvas);
		if(image != null){
		    mediaTracker.addImage(image, 0);
			try{mediaTracker.waitForID(0);}
			catch(InterruptedException _ex){
				_ex.printStackTrace();
			}
		}	
		    
	}
	
	
	/**
	 * Returns 64 for a DSTemplatible whose own type has bit 0x40 set, -1 for any other
	 * DSTemplatible, and 0 for everything else.
	 */
	public int getObjectType(JetObject object){
		if(isDataTemplate(object))
			return 64;
		return (object instanceof DSTemplatible) ? -1 : 0;
		
	}
	
	private boolean isDataTemplate(JetObject object){
		return (object instanceof DSTemplatible) && (((DSTemplatible)object).getObjectType() & 0x40) != 0;
	}
	
	private String colorToString(Color color){
		if(color != null)
			return Integer.toHexString(color.getRGB());
		return "";
	}
	public void setPropValue(JetProperty obj, String value, Hashtable table){
		// a value enclosed in '@' names the object the property changes by
		if(value.length() > 2 && value.startsWith("@") && value.endsWith("@")) { //$NON-NLS-1$ //$NON-NLS-2$
			obj.setChangeByObject(value.substring(1, value.length() - 1));
			return;
		}
		
		switch (obj.getPropType())
		{
			case 0:
				if (obj instanceof JetReferences)
				{
					// Apostrophes, the separator getStringValue uses for references, are mapped
					// back to the vector delimiter.
					if( value.indexOf(escapeChar) > -1 ){
						value = value.replace(escapeChar,JetVector.DELIM.charAt(0));
					}
					
					((JetReferences) obj).set(value);
				}
				break;
			case 2:
				{
					if (!value.equalsIgnoreCase("Transparent"))
						((JetColor) obj).set(new Color(Integer.parseInt(value.substring(2),16)));
				}
				break;
			case 3:
				((JetEnumeration) obj).set(value);
				break;
			case 4:
				((JetUnitNumber) obj).setUnitValue(Unit.convertInchToUnit(Double.parseDouble(value)));
				break;
			case 9: {
				// Decodes the "<ch><count><ch>item..." form. For "'2'a'b", posL is 2, the count is
				// 2 and there are 3 apostrophes, so the value becomes "a'b" and then "a" and "b"
				// joined by DELIM. A bad count or a mismatched number of delimiters leaves the
				// text unchanged.
				if(value.trim().length() > 0 && isDelimiter(value.charAt(0))){
					char ch = value.charAt(0);
					int posL = value.indexOf(ch, 1);
					if(posL > -1){
						try{
							int len = Integer.parseInt(value.substring(1, posL));
							if(len > 0 && countOccurrences(value, ch) == len + 1){
								value = value.substring(value.indexOf(ch, 1) + 1);
								value = value.replace(ch, JetVector.DELIM.charAt(0));
							}							
						}
						catch(NumberFormatException e){
							JRLog.error(6, e);
						}
					}
				}
				obj.set(value);
			}
				break;
			case 10:
				// Type 10 values are not applied here; they are stored in the caller's table keyed
				// by the property.
				table.put(obj, value);
				break;
			default:
				obj.set(value);
				break;
				
		}
	}
	
	private boolean isDelimiter(char ch){
		for(int i=0; i<delimiters.length; i++)
			if(delimiters[i] == ch)
				return true;
		return false;
	}
	
	/**
	 * Counts the characters in the whole string; "'2'a'b" with the apostrophe gives 3. After each
	 * hit the loop increment moves the search past the found index.
	 */
	private int countOccurrences(String str, char ch) {
		int count = 0;
		for(int i=0; i<str.length() && i != -1; i++){
			i = str.indexOf(ch, i);
			if(i > -1)
				count++;
			else
				break;
		}
		return count;
	}
}
