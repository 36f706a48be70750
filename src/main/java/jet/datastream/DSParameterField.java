/*
 * Holds a report parameter's choice lists and current value, and turns values into display text.
 * Three parallel string vectors (values, display texts and selected values) are filled through the
 * add methods or read from a data stream. writeProperties writes them back in the same order, and
 * propLength gives their byte count. Text is made by formatting a DbValue with the template's
 * format or falling back to a display-null string, then mapping it through an NLS bundle or the
 * DataMappingFile property. getFormatValer and addText also convert the encoding, using an
 * encoding pair kept in inherited fields that they reload from the communicator unless runtime
 * conversion is on.
 */
package jet.datastream;

import com.mirevo.datatypes.DataTypeUtils;
import com.mirevo.util.JRLog;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.TimeZone;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.connect.DbArray;
import jet.connect.DbBinary;
import jet.connect.DbValue;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.datastream.render.Render;
import jet.util.Converter;
import jet.util.DbValueFormat;
import jet.util.JFieldValueNLSManager;
import jet.util.Propertiable;
import jet.util.ReportFormat;
import jet.util.UpdLFString;
import jet.util.VersionControlable;

public class DSParameterField extends DSOtherField {

	private Render render = null;
    /**
     * Option values, their display texts and the chosen values; readVectors replaces all three
     * with new vectors, and dup hands the same vectors to the copy.
     */
    private Vector values = new Vector();
    private Vector texts = new Vector();
    private Vector selectedValues = new Vector();

    /**
     * Adds the same string as both value and display text, so the two lists grow together; null or
     * empty input is ignored.
     */
    public void add(String value){
        if(value != null && !value.equals("")){
            this.values.add(value);
            this.texts.add(value);
        }
    }

    /**
     * Adds only to the value list; null or empty strings are skipped, so the value and text lists
     * stay the same length only if the matching addText calls also get non-empty strings.
     */
    public void addValue(String value){
        if(value != null && !value.equals("")) values.add(value);
    }

    /**
     * Maps the text through the NLS bundle when one is set, otherwise through the DataMappingFile
     * property, then converts its encoding before storing it; a null mapping result keeps the
     * original text.
     */
    public void addText(String text){
 	if(text != null && !text.equals("")){
            String newText = null;
            if (nlsBundle != null) {
            newText = nlsBundle.getDataMapped(text);
            } else {
            // The DataMappingFile property is dereferenced directly here, so this field must carry
            // that property.
            String temp = (String) getPropertyByName ("DataMappingFile").getObject();
        
            if (temp != null) {
                if (nlsManager != null) {
                    newText = nlsManager.getFieldBindNLSValue(temp, text);
                } else if (temp.length() != 0) {
                    JFieldValueNLSManager manager = getCommunicator().getFieldNLSManager();
                    if (manager != null) newText = manager.getFieldBindNLSValue(temp, text);
                }
            }
        }
        if (newText != null) text = newText;


            // With runtime conversion the stored encoding pair is reused; otherwise it is reloaded
            // from the communicator and written back into the fields. A value of -1 on either side
            // leaves the text unchanged.
            if(isRuntimeConvert){
                if(fromEncoding != -1 && toEncoding != -1){
                    text = Converter.convertString(text, fromEncoding, toEncoding);
                }
            } else {
                Communicator communicator = getCommunicator();
                fromEncoding = communicator.getFromEncoding();
                toEncoding = communicator.getToEncoding();
                if(fromEncoding != -1 && toEncoding != -1){
                    text = Converter.convertString(text, fromEncoding, toEncoding);
                }
            }                                                                                                                                                            
            this.texts.add(text);
        }
    }

    /**
     * Returns the live vector, not a copy, so changes made through it alter what writeProperties
     * writes.
     */
    public Vector getTexts(){
        return this.texts;
    }

    public Vector getValues(){
        return this.values;
    }

    /**
     * Stores the given vector itself; writeProperties later casts each element to String.
     */
    public void setSelectedValues(Vector values){
        this.selectedValues = values;
    }

    public Vector getSelectedValues(){
        return this.selectedValues;
    }

    /**
     * Reads and writes the same dbValue field as setValue and getValue.
     */
    public void setDBValue(DbValue value) {
        dbValue = value;
    }

    public DbValue getDBValue() {
        return dbValue;
    }

    /**
     * Formats the current value held in dbValue.
     */
    public String getText() {
    	return getFormatValer(getValue());
    }
    
    /**
     * Builds display text in three stages: formatting or null text, then data mapping, then
     * encoding conversion. For example, a null value with no display-null text in the template
     * becomes "NULL", which is then passed to the mapping lookup and the encoding converter.
     */
    public String getFormatValer(DbValue aValue) {
        String valueText = null;
        if (aValue != null && !aValue.isNull()) {
            String format = getTemplate().getFormat(this);
            // An empty template format means the SQL type's default is used; a null format, or the
            // text "null" in any case, skips formatting and uses toString.
            if ("".equals(format)) {
                format = DataTypeUtils.getDefaultFormat(aValue.getSqlType());
            }
            if (format != null && !format.equals("") && !format.equalsIgnoreCase("null")) {
            	// The time zone is reset to the JVM default zone on every call, before the
            	// formatter is built.
            	this.timezone = TimeZone.getTimeZone(TimeZone.getDefault().getID());
            	DbValueFormat formater = null;
            	try{
            		formater = ReportFormat.getOneFormat(aValue.getSqlType(), format, locale, timezone);
            	}catch(Exception e){
            		formater = null;
            	}
            	// Array values are joined with the ValueDelimiter property after UpdLFString
            	// processing.
            	if (aValue instanceof DbArray) {
                    Propertiable valueDelimiterProperty = getPropertyByName("ValueDelimiter");
                    String delimiter = (String)valueDelimiterProperty.getObject();
                    delimiter = UpdLFString.getUpdString(delimiter);
                    valueText = (formater != null) ? formater.format(aValue, delimiter) : aValue.toString();
                } else {
                	valueText = (formater != null) ? formater.format(aValue) : aValue.toString();
                }
            } else {
            	valueText = aValue.toString();
            }
        } else {
        	// Template failures are logged at level 2 when that level is enabled, and the text
        	// ends up as "NULL" below.
        	try{
        		if (getTemplate().getDisplayNull(this) == null) valueText = "NULL";
            	else valueText = getTemplate().getDisplayNull(this);
        	} catch(Exception e) {
        		if (JRLog.isError(2)==true) {
                	JRLog.error(2, e);
                }
        	}
            if (valueText == null) valueText = "NULL";
        }
        String newValueText = null;
        if (nlsBundle != null) {
        	newValueText = nlsBundle.getDataMapped(valueText);
        } else {
        	Propertiable property = getPropertyByName ("DataMappingFile");
        	String temp = null;
        
        	if (property != null) {
        		temp = (String) property.getObject();
        	}
        	if (temp != null) {
        		if (nlsManager != null) {
        			newValueText = nlsManager.getFieldBindNLSValue(temp, valueText);
        		} else if (temp.length() != 0 && getParent() != null) {
        			JFieldValueNLSManager manager = getCommunicator().getFieldNLSManager();
        			if (manager != null) {
        				newValueText = manager.getFieldBindNLSValue(temp, valueText);
        			}
        		}
        	}
        }
        if (newValueText != null) valueText = newValueText;
        if(isRuntimeConvert){
            if(fromEncoding != -1 && toEncoding != -1){
                valueText = Converter.convertString(valueText, fromEncoding, toEncoding);
            }
        }else{
            Communicator communicator = getCommunicator();
            fromEncoding = communicator.getFromEncoding();
            toEncoding = communicator.getToEncoding();
            if(fromEncoding != -1 && toEncoding != -1){
                valueText = Converter.convertString(valueText, fromEncoding, toEncoding);
            }
        }
        return valueText;
    }
    
    /**
     * Formats a value from a given record, using the template's format for that record. Unlike
     * getFormatValer, it returns the literal "DbBinary" for binary values, keeps the current time
     * zone, lets formatter errors propagate and does no encoding conversion.
     */
    public String getText(DbValue aValue, JRecord record){
        DbValueFormat formater = null;
        String valueText = null;   	
        if (aValue != null && !aValue.isNull()) {
        	if(aValue instanceof DbBinary){
        		return "DbBinary";
        	}
            String format = getTemplate().getFormat(this,record);
            if ("".equals(format)) {
            	format = DataTypeUtils.getDefaultFormat(aValue.getSqlType());
            }
            if (format != null && !format.equals("") && !format.equalsIgnoreCase("null")) {
            	formater = ReportFormat.getOneFormat(aValue.getSqlType(), format, locale, timezone);
            	if(aValue instanceof DbArray){
                    Propertiable valueDelimiterProperty = getPropertyByName("ValueDelimiter");       
                    String delimiter = (String)valueDelimiterProperty.getObject();                   
                    delimiter = UpdLFString.getUpdString(delimiter);
                    valueText = (formater != null) ? formater.format(aValue,delimiter) : aValue.toString();
                } else{
                	valueText = (formater != null) ? formater.format(aValue) : aValue.toString();
                }
            } else {
            	valueText = aValue.toString();
            }
        } else {
        	try{
        		if (getTemplate().getDisplayNull(this) == null) valueText = "NULL";
            	else valueText = getTemplate().getDisplayNull(this);
        	} catch(Exception e) {
        		if (JRLog.isError(2)==true) {
                	JRLog.error(2, e);
                }
        	}
            if (valueText == null) valueText = "NULL";
        }
        String newValueText = null;
        if (nlsBundle != null) {
        	newValueText = nlsBundle.getDataMapped(valueText);
        } else {
        	Propertiable property = getPropertyByName ("DataMappingFile");
        	String temp = property == null ? null : (String) property.getObject();
        	if (temp != null) {
        		if (nlsManager != null) {
        			newValueText = nlsManager.getFieldBindNLSValue(temp, valueText);
        		} else if (temp.length() != 0) {
        			JFieldValueNLSManager manager = getCommunicator().getFieldNLSManager();
        			if (manager != null) {
        				newValueText = manager.getFieldBindNLSValue(temp, valueText);
        			}
        		}
        	}
        }
        if (newValueText != null) valueText = newValueText;
        return valueText;
    }

    protected void readProperties (DataInput in, DSDataStreamable reader) throws IOException, JRStopEngineException {
        // The cast requires an input that carries a version. Version 262145 uses a separate
        // base-property reader. Higher versions, and 0, read the base properties and then the
        // vectors, while lower non-zero versions read no vectors and keep the current lists.
        int version = ((VersionControlable) in).getVersion();
        if(version == 262145) {
            super.readPorpertiesForV8ParameterField(in, reader);
            readVectors(in, reader, version);
        } else {
            super.readProperties(in, reader);
            if(version > 262145 || version==0) {
                readVectors(in, reader, version);
            }
        }
    }
    
    /**
     * Reads values, texts and selected values as three lists, each an int count followed by UTF
     * strings, in the order writeProperties writes them; each vector is replaced by a new one.
     */
    private void readVectors (DataInput in, DSDataStreamable reader, int version) throws IOException, JRStopEngineException {
        int vectorLen = readVectorLength(in);
        values = new Vector();

        if(vectorLen!=0) {
            for (int i=0; i<vectorLen; i++) {
                values.add(in.readUTF());
            }
        }

        vectorLen = readVectorLength(in);
        texts = new Vector();

        if(vectorLen!=0) {
            for (int i=0; i<vectorLen; i++) {
                texts.add(in.readUTF());
            }
        }

        vectorLen = readVectorLength(in);
        selectedValues = new Vector();

        if(vectorLen!=0) {
            for (int i=0; i<vectorLen; i++) {
                selectedValues.add(in.readUTF());
            }
        }

        // Older streams may carry the current value after the vectors.
        if(version<262176 && version!=0) {
            // A true flag is followed by a serialized DbValue. writeProperties writes no such
            // flag, which matches the skipped read for version 0 and for versions of 262176 or
            // more.
            if(in.readBoolean()) {
                dbValue = DSOtherField.readDbValue(in);
            }
        }
    }

    /**
     * Rejects a negative count with an IOException before any loop runs; zero gives an empty list.
     */
    private static int readVectorLength(DataInput in) throws IOException {
        int len = in.readInt();
        if (len < 0) {
            throw new IOException("Invalid vector length: " + len);
        }
        return len;
    }

    /**
     * Writes the three vectors after the base properties, each as an int count followed by
     * writeUTF strings; the order must match readVectors.
     */
    protected void writeProperties(DataOutput out) throws IOException {
        super.writeProperties(out);
        int vectorLen = values.size();
        out.writeInt(vectorLen);
        for(int i=0; i<vectorLen; i++) {
            out.writeUTF((String)values.get(i));
        }

        vectorLen = texts.size();
        out.writeInt(vectorLen);
        for(int i=0; i<vectorLen; i++) {
            out.writeUTF((String)texts.get(i));
        }

        vectorLen = selectedValues.size();
        out.writeInt(vectorLen);
        for(int i=0; i<vectorLen; i++) {
            out.writeUTF((String)selectedValues.get(i));
        }
    }

    /**
     * Adds 4 bytes for each vector count and, for each string, its UTFLength plus the 2-byte
     * prefix that writeUTF writes. For example, if UTFLength("ab") is 2, values {"ab"} with empty
     * texts and selected values add 4 + (2 + 2) + 4 + 4 = 16 bytes.
     */
    protected int propLength() {
        int i = super.propLength();
        i += 4;
        int vectorLen = values.size();
        for(int j=0; j<vectorLen; j++) {
            i += UTFLength((String)values.get(j))+2;
        }

        i += 4;
        vectorLen = texts.size();
        for(int j=0; j<vectorLen; j++) {
            i += UTFLength((String)texts.get(j))+2;
        }

        i += 4;
        vectorLen = selectedValues.size();
        for(int j=0; j<vectorLen; j++) {
            i += UTFLength((String)selectedValues.get(j))+2;
        }

        return i;
    }

    public void setValue(DbValue value) {
        dbValue = value;
    }

    public DbValue getValue(){
        return dbValue;
    }

    public Object clone(){
        return dup(new DSParameterField());
    }

    /**
     * Copies the base state and the value, but assigns the three vectors by reference, so the copy
     * and this field share the same lists.
     */
    public DSParameterField dup(DSParameterField dup){
        super.dup(dup);
        dup.dbValue = dbValue;
        dup.texts = texts;
        dup.values = values;
        dup.selectedValues = selectedValues;
        return dup;
    }
}
