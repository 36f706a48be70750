/*
 * Supplies the displayed text of a report field bound to a data column, and reads and writes this
 * field's own properties in the data stream. A value comes from a saved DbValue if one is set,
 * else from a page-level variable for certain section types, else from a record cell.
 * formatValueToString turns that value into text, which may then be replaced by a field-value NLS
 * mapping and converted between encodings. beforeWrite packs three flag bits into flagDsDb, and
 * writeProperties emits that byte first, then an optional UTF string and an optional saved value.
 * propLength counts those same bytes, and readProperties decodes them differently per stream
 * version.
 */
package jet.datastream;

import com.mirevo.datatypes.DataTypeUtils;
import com.mirevo.util.JRLog;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.List;

import jet.JRStopEngineException;
import jet.connect.DbArray;
import jet.connect.DbBinary;
import jet.connect.DbValue;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.rptservice.api.design.ActionWithValueInfo;
import jet.util.Converter;
import jet.util.DbValueFormat;
import jet.util.JFieldValueNLSManager;
import jet.util.Propertiable;
import jet.util.ReportFormat;
import jet.util.UpdLFString;
import jet.util.VersionControlable;

public class DSDBField extends DSField implements ActionWithValueInfo {

   /**
    * Fixed text that, when non-null, both getText overloads return unchanged, skipping value
    * lookup and formatting; it is serialized only when present.
    */
   private String stringValue = null;
   /**
    * Value set through setValue or read from the stream; when non-null, both getValue overloads
    * return it without consulting any section or record.
    */
   private DbValue savedValue = null;

   /**
    * Stream version recorded by readProperties; the default 0 is treated like the newest versions,
    * so the column name comes from the RuntimeColumnName property.
    */
   private int formatVersion = 0;
   private boolean canBeSaveDbValue = false;
   private boolean paragraphSplitField = false;
   protected DbValue previousValue = null;
   /**
    * Bit 0x01 marks stringValue present, 0x02 a saved value present, 0x04 a paragraph split field;
    * beforeWrite recomputes them and readProperties decodes them for version 0 or above 262160.
    */
   protected byte flagDsDb = (byte) 0;

   public DbValue getValue(JRecord inrecord) {
      DbValue v = null;
	 if (savedValue != null) {
	   v = savedValue;
	   return v;
	 }
      // when the field is in a page-level section, the value is read from the page-level variable
      String columnName;
      // Versions 1 through 262144 ask the template for the column name; 0 and any later version
      // evaluate the RuntimeColumnName property against the given record.
      if (formatVersion < 262145 && formatVersion != 0) {
         columnName = getTemplate().getColumnName(this);
      } else {
         columnName = (String) getPropertyByName("RuntimeColumnName", inrecord).getObject();
      }
      int sectionType = 0;
   // The owning section is looked up once and kept in cachedSection for later calls.
   if (cachedSection == null) {
         cachedSection = getSection();
	 }
      if (cachedSection != null) {
	   sectionType = cachedSection.getObjectType();
      }
      // Only these four section object types read a page-level variable; any other type, or no
      // section (type stays 0), goes straight to the record lookup.
      if (sectionType == 517 ||
          sectionType == 514 ||
          sectionType == 2564 ||
          sectionType == 2563) {
         v = getPagelevel(columnName, sectionType);
      }
      if (v != null) {
         return v;
      }

   if (v == null) {
         v = inrecord.getCell(columnName);
      }
      // When the given record yields no cell for the column, the field's own record from
      // getRecord() is tried.
      if (v == null) {
      // let's try to get the dbvalue from record getRecord() instead
        v = getRecord().getCell(columnName);
      }
      return v;
   }

   /**
    * Same resolution order as the record-taking overload, but the property is evaluated without a
    * record and getRecord() is the only record consulted.
    */
   public DbValue getValue() {
      DbValue v = null;
	 if (savedValue != null) {
	   v = savedValue;
	   return v;
	 }
      // when the field is in a page-level section, the value is read from the page-level variable
      String columnName;
      if (formatVersion < 262145 && formatVersion != 0) {
      columnName = getTemplate().getColumnName(this);
      } else {
         columnName = (String) getPropertyByName("RuntimeColumnName").getObject();
      }
      int sectionType = 0;
   if (cachedSection == null) {
         cachedSection = getSection();
	 }
      if (cachedSection != null) {
	   sectionType = cachedSection.getObjectType();
      }
      if (sectionType == 517 ||
          sectionType == 514 ||
          sectionType == 2564 ||
          sectionType == 2563) {
         v = getPagelevel(columnName, sectionType);
      }
      if (v != null) {
         return v;
      }
   // get DbValue properly however
      if (v == null) {
         v = getRecord().getCell(columnName);
      }
      return v;
   }

   public void setStringValue(String sValue) {
      stringValue = sValue;
   }

   /**
    * Inside a DSParagraph, a field the shared dirty-field manager marks as dirty returns that
    * manager's text instead of a freshly formatted value. The manager is created on first need and
    * stored on the communicator, so later fields reuse it.
    */
   public String getText() {
      if (stringValue != null) {
	   return stringValue;
      }
      String text = null;
      try {
	   if (getParent() != null && getParent() instanceof DSParagraph) {
	      DirtyFieldInParagraphManager dPMgr = getCommunicator().getDirtyFieldInParagraphLayoutManager();
	      if (dPMgr == null) {
	         dPMgr = new DirtyFieldInParagraphManager();
	         getCommunicator().setDirtyFieldInParagraphLayoutManager(dPMgr);
	      }
	      if (dPMgr.isDirtyFInP(this)) {
	         return dPMgr.getTrueText(this);
	      }
	   }
	} catch (Exception e) {
	    return formatText();
	}
      text = formatText();
      return text;
   }

   /**
    * Record-taking variant: errors in the paragraph check are only logged at level 3, and
    * formatting then continues against the given record.
    */
   public String getText(JRecord record) {
      if (stringValue != null) {
	   return stringValue;
      }
      String text = null;
      try {
	   if (getParent() != null && getParent() instanceof DSParagraph) {
	      DirtyFieldInParagraphManager dPMgr = getCommunicator().getDirtyFieldInParagraphLayoutManager();
	      if (dPMgr == null) {
	         dPMgr = new DirtyFieldInParagraphManager();
	         getCommunicator().setDirtyFieldInParagraphLayoutManager(dPMgr);
	      }
	      if (dPMgr.isDirtyFInP(this)) {
	         return dPMgr.getTrueText(this);
	      }
	   }
	} catch (Exception e) {
	   if (JRLog.isError(3)) {
         JRLog.trace(3, e);
      }
	}
      text = formatMappedValue(record);
      return text;
   }

   /**
    * Formats the current value directly, bypassing both stringValue and the dirty-paragraph lookup
    * that getText performs.
    */
   public String getDirtyTextInParagraph() {
      return formatText();
   }

   /**
    * Formats the value, then applies NLS mapping: a non-null nlsBundle wins; otherwise a
    * DataMappingFile name is resolved through nlsManager, or, when that is null and the name is
    * non-empty, through the communicator's manager. A null mapping result keeps the formatted
    * text. Encoding conversion runs only when neither encoding is -1.
    */
   private String formatMappedValue(JRecord record) {
      String text = null;

      text = formatValueToString(this, getValue(record));

      // NLS: Field value NLS
      String _nlsMappedValue = null;
      if (nlsBundle != null) {
         _nlsMappedValue = nlsBundle.getDataMapped(text);
      } else {
         String mappingFile = null;
         Propertiable p = this.getPropertyByName("DataMappingFile");
         if (p != null)
            mappingFile = (String) this.getPropertyByName("DataMappingFile").getObject();
         if (mappingFile != null) {
            if (nlsManager != null) {
               _nlsMappedValue = nlsManager.getFieldBindNLSValue(mappingFile, text);
            } else {
               if (mappingFile.length() != 0) {
                  JFieldValueNLSManager mgr = getCommunicator().getFieldNLSManager();
                  if (mgr != null)
                     _nlsMappedValue = mgr.getFieldBindNLSValue(mappingFile, text);
               }
            }
         }
      }
      if (_nlsMappedValue != null) {
         text = _nlsMappedValue;
      }
      // With runtime conversion the encodings already stored on the field are used; otherwise they
      // are refreshed from the communicator and saved on the field before converting.
      if (isRuntimeConvert) {
         if (fromEncoding != -1 && toEncoding != -1)
            text = Converter.convertString(text, fromEncoding,
                  toEncoding);
      } else {
         Communicator communicator = getCommunicator();
         fromEncoding = communicator.getFromEncoding();
         toEncoding = communicator.getToEncoding();
         if (fromEncoding != -1 && toEncoding != -1)
            text = Converter.convertString(text, fromEncoding, toEncoding);
      }

      return text;
   }

   /**
    * Same pipeline as formatMappedValue, but the value comes from the record-less getValue.
    */
   private String formatText() {
      String text = null;

      text = formatValueToString(this, getValue());

      // NLS: Field value NLS
      String _nlsMappedValue = null;
      if (nlsBundle != null) {
         _nlsMappedValue = nlsBundle.getDataMapped(text);
      } else {
         String mappingFile = null;
         Propertiable p = this.getPropertyByName("DataMappingFile");
         if (p != null)
            mappingFile = (String) this.getPropertyByName("DataMappingFile").getObject();
         if (mappingFile != null) {
            if (nlsManager != null) {
               _nlsMappedValue = nlsManager.getFieldBindNLSValue(mappingFile, text);
            } else {
               if (mappingFile.length() != 0) {
                  JFieldValueNLSManager mgr = getCommunicator().getFieldNLSManager();
                  if (mgr != null)
                     _nlsMappedValue = mgr.getFieldBindNLSValue(mappingFile, text);
               }
            }
         }
      }
      if (_nlsMappedValue != null) {
         text = _nlsMappedValue;
      }
      if (isRuntimeConvert) {
         if (fromEncoding != -1 && toEncoding != -1)
            text = Converter.convertString(text, fromEncoding,
                  toEncoding);
      } else {
         Communicator communicator = getCommunicator();
         fromEncoding = communicator.getFromEncoding();
         toEncoding = communicator.getToEncoding();
         if (fromEncoding != -1 && toEncoding != -1)
            text = Converter.convertString(text, fromEncoding, toEncoding);
      }

      return text;
   }

   /**
	* Sets the flag bits that tell which optional properties are written.
	*/
   protected void beforeWrite() {

      super.beforeWrite();

      // Only the low three bits are cleared, so any higher bits survive; readProperties decides
      // what follows the byte from these bits, so they must agree with what writeProperties emits.
      flagDsDb &= ~0x07;
      flagDsDb |= (stringValue != null) ? 1 : 0;
      flagDsDb |= (canBeSaveDbValue) ? 2 : 0;
      flagDsDb |= (paragraphSplitField) ? 4 : 0;
   }

   /**
    * Null or SQL-null values show the template's display-null text, or "NULL" when there is none
    * or the lookup throws; binary values show as an empty string.
    */
   public static String formatValueToString(DSField field, DbValue object) {
      DbValueFormat fmt = null;
      String ffmt = null;
      String v = null;

      if (object == null || object.isNull()) {
         try {
            if (field.getTemplate().getDisplayNull(field) == null) {
               v = "NULL";
            } else {
               v = field.getTemplate().getDisplayNull(field);
            }
         } catch (Exception e) {
            if (JRLog.isError(2)) {
               JRLog.error(2, e);
            }
         }
         if (v == null) {
            v = "NULL";
         }
      } else {
         if (object instanceof DbBinary) {
            return "";
         }
         ffmt = field.getTemplate().getFormat(field);
         // Only an empty format is replaced by the SQL type's default; a null format goes straight
         // to toString().
         if ("".equals(ffmt)) {
         ffmt = DataTypeUtils.getDefaultFormat(object.getSqlType());
         }

         if (ffmt == null || ffmt.equals("") ||
             ffmt.equalsIgnoreCase("null")) {
             v = object.toString();
         } else {
            // If building the format throws, fmt stays null and the value's toString() is used
            // instead.
            try {
               fmt = ReportFormat.getOneFormat(object.getSqlType(), ffmt,
                  field.getLocale(), field.getTimeZone());
            } catch (Exception e) {
               if (JRLog.isError(3)) {
                  JRLog.error(3, e);
               }
            }

            // Array values are formatted with the ValueDelimiter property, after passing it
            // through UpdLFString, between elements.
            if(object instanceof DbArray){
               String delimiter = (String)field.getPropertyByName("ValueDelimiter").getObject();
               delimiter = UpdLFString.getUpdString(delimiter);
               if (fmt != null)
                  v = fmt.format(object,delimiter);
               else
                  v = object.toString();

            }else{
               if (fmt != null)
                  v = fmt.format(object);
               else
                  v = object.toString();
            }
         }
         }

        return v;
        }

   public Object clone() {
        return dup(new DSDBField());
   }

   /**
    * Copies superclass state plus canBeSaveDbValue, cloning the saved value only when that flag is
    * set; stringValue and paragraphSplitField are not copied here.
    */
   public DSDBField dup(DSDBField field) {
      super.dup(field);
      field.canBeSaveDbValue = canBeSaveDbValue;
      if (canBeSaveDbValue) {
         field.savedValue = (DbValue) savedValue.clone();
      }
      return field;
   }

   /**
    * Reads only the superclass properties and none of this class's own block.
    */
   protected void readPorpertiesForV8ParameterField(DataInput input,
                             DSDataStreamable template) throws
        JRStopEngineException, IOException {
      super.readProperties(input, template);
   }

   protected void readProperties(DataInput input, DSDataStreamable template) throws
        IOException, JRStopEngineException {

      super.readProperties(input, template);

      // Input that is not VersionControlable gets nothing beyond the superclass properties, and
      // formatVersion keeps its value.
      if (input instanceof VersionControlable) {
         int ver = ((VersionControlable) input).getVersion();
         formatVersion = ver;
         if (ver > 262160 || ver == 0) {
            flagDsDb = input.readByte();
         }

         // Versions 131094 to 262160 precede the string with a boolean and read the string only
         // when that boolean is false; below 131094 no string is read.
         if (ver >= 131094 && ver <= 262160) {
             if (!input.readBoolean()) {
               stringValue = input.readUTF();
             }
         } else if (ver > 262160 || ver == 0) {
            if ((flagDsDb & 0x01) != 0) {
               stringValue = input.readUTF();
            }
         }

         // Versions 262145 to 262160 store canBeSaveDbValue and paragraphSplitField as separate
         // booleans, with the saved value between them; version 0 or above 262160 take both from
         // the flag byte.
         if ((ver >= 262145 && ver <= 262160)) {
            canBeSaveDbValue = input.readBoolean();
            if (canBeSaveDbValue) {
               savedValue = DSOtherField.readDbValue(input);
            }
            paragraphSplitField = input.readBoolean();
         } else if (ver > 262160 || ver == 0) {
            canBeSaveDbValue = ((flagDsDb & 0x02) != 0);
            if (canBeSaveDbValue) {
               savedValue = DSOtherField.readDbValue(input);
            }
            paragraphSplitField = ((flagDsDb & 0x04) != 0);
         }

      }

   }

   /**
    * Always writes the newest layout, matching the version 0 or above 262160 branch of
    * readProperties; paragraphSplitField travels only as flag bit 0x04.
    */
   protected void writeProperties(DataOutput output) throws IOException {

      super.writeProperties(output);

      output.writeByte(flagDsDb);
      if (stringValue != null) {
         output.writeUTF(stringValue);
      }
      if (canBeSaveDbValue) {
         DSOtherField.writeDbValue(output, savedValue);
      }
   }

   /**
    * Counts exactly the bytes writeProperties adds: 1 for the flag byte, writeUTF's 2-byte length
    * prefix plus the encoded string (for "abc" that is 2 + 3 = 5), and the saved value's length.
    */
   protected int propLength() {
      int length = super.propLength();
      length += 1; // flagDsDb
      if (stringValue != null) {
         length += 2 + (JRObjectResult.UTFLength(stringValue));
      }
      if(canBeSaveDbValue) {
         length += DSOtherField.dbValueLength(savedValue);
      }
      return length;
   }

   /**
    * Normalizes an empty or "null" format to null; unlike formatValueToString, no SQL-type default
    * is substituted.
    */
   public String getFormat() {
      String ffmt = this.getTemplate().getFormat(this);
      if (ffmt == null || ffmt.equals("") ||
          ffmt.equalsIgnoreCase("null")) {
         ffmt = null;
      }
      return ffmt;
   }

   public void setValue(DbValue value) {
      savedValue = value;
   }

   /**
    * Uses the cached record if any; otherwise walks up the containers until a section is reached.
    * A paragraph, text box, tabular or tabular cell whose dataInherit is false, or a container of
    * object type 262182, yields null; a table cell supplies its own record; reaching the section
    * falls back to the superclass record.
    */
   public JRecord getRecord(){
      if (this.getCacheRecord() != null) {
         return (JRecord)this.getCacheRecord(); 
      }
      DSContainer c = (DSContainer)this.getParent();

      while (!(c instanceof DSSection)){
         if (c instanceof DSParagraph || c instanceof DSTextBox ||
             c instanceof DSTabular || c instanceof DSTabularCell) {
            Boolean b = (Boolean)c.getPropertyByName("dataInherit").getObject();
            if (!b.booleanValue()) {
               return null;
            }
         } else if (c.getObjectType() == 262182) {
            return null;
         } else if (c instanceof DSTableCell) {
            DSTableCell cell = (DSTableCell)c;
            return cell.getRecord();
         }
         c = (DSContainer)c.getParent();
      }
      return superRecord();
    }

    private JRecord superRecord() {
         return super.getRecord();
    }


   public String getObjectName() {
      return getTemplate().getInstName();
   }

    /**
     * Inside a table row the row's available values are returned, otherwise the section's.
     */
    public List getAvailableValues() {
        DSTableRow row = this.getTableRow();
        if (row != null) {
            return row.getAvailableValues();
        } else {
            return this.getSection().getAvailableValues();
        }
    }

   public void setCanBeSaveDbValue(boolean canBeSave) {
      canBeSaveDbValue = canBeSave;
   }

   public void setIsParapraphSplitField(boolean isParaSplitField) {
      paragraphSplitField = isParaSplitField;
   }

   public boolean isParagraphSplitField() {
      return paragraphSplitField;
   }

   public void setPreviousValue(DbValue v) {
      previousValue = v;
   }

   public DbValue getPreviousValue() {
      return previousValue;
   }

   /**
    * Formats the recorded previous value with this field's format; with none recorded it falls
    * back to getText().
    */
   public String getPreviousText() {
      if (previousValue != null) {
         return formatValueToString(this, previousValue);
      }
      return getText();
   }

   public boolean isCanBeSaveDbValue() {
      return canBeSaveDbValue;
   }

}
