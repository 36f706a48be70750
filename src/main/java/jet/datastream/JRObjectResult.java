/*
 * Holds the per-instance state of a report object read from a data stream: the template index and
 * template it resolves to, a flag byte, link indices and its parent container. Property reads go
 * through getPropertyByName. For properties marked as changed by others, it takes a field value
 * either from page-level values of the enclosing page or subreport, or from the record found by
 * walking up the parent chain to a section, table row or body. read and write handle a fixed
 * header and pass the rest to the readProperties/writeProperties hooks, and length mirrors the
 * byte count of write. cachedSection is shared by several lookups and is reused once it is set.
 */
package jet.datastream;

import com.mirevo.util.JRLog;

import guitools.toolkit.Unit;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Hashtable;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.connect.DbBinary;
import jet.connect.DbBit;
import jet.connect.DbChar;
import jet.connect.DbNumber;
import jet.connect.DbValue;
import jet.connect.Record;
import jet.controls.JetImgProperty;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.util.Containable;
import jet.util.JFieldValueNLSManager;
import jet.util.MiscTools;
import jet.util.Propertiable;
import jet.util.PropertySetable;
import jet.util.VersionControlable;

/**
 * Base result object: subclasses override the property and write hooks, and several lookups here
 * test for subclasses such as DSSection, DSTableRow, DSGroup and DSReference.
 */
public class JRObjectResult implements PropertySetable, RecordLocation, Cloneable
{
 	/**
 	 * Index into the data stream's template table; read passes it to dsds.getTemplate to resolve
 	 * template.
 	 */
 	protected short modelIndex;
 	protected byte flag;
	protected transient DSTemplatible template;
	transient Containable parent;
	/**
	 * The three link values stay -1 until read or setLink sets them, and are written only when the
	 * template is linkable.
	 */
	protected int linkedCommIdx = -1;
	protected int linkedPageIdx = -1;
	protected int linkedCondition = -1;

	/**
	 * Not part of the stream and not copied by dup.
	 */
	protected boolean dirty = false;
	/**
	 * Set by getSection on first use in getPropertyByName and getDbValue and then reused;
	 * getRecord and getResolution overwrite it.
	 */
	transient DSSection cachedSection = null;

	public short getTemplateIndex() {
		return modelIndex;
	}

	public void setTemplateIndex(short _index) {
		modelIndex = _index;
	}

	public DSTemplatible getTemplate() {
		return template;
	}

	public String getJetObjInstName() {
		return getTemplate().getInstName();
	}

	public void setTemplate(DSTemplatible _t) {
		template = _t;
	}

	public void setParent(Containable _p) {
		parent = _p;
	}

	public Containable getParent() {
		return parent;
	}

	public int getObjectType() {
		return template.getObjectType();
	}

	public final String getUDOName(){
	    return (String)template.getPropertyByName("UDOName").getObject();
    }

	public final Hashtable getProperties() {
		return template.getProperties();
	}

	public Propertiable getPropertyByName(String _name) {
		return getPropertyByName(_name, null);
	}

 	/**
 	 * When the template property is not marked as changed by others, it is returned unchanged;
 	 * otherwise its object names a field whose value is turned into a new property instance.
 	 */
 	public Propertiable getPropertyByName(String _name, Record _r)
    {
   		Propertiable prop = template.getPropertyByName(_name);
   		if (prop != null && prop.isChangeByOther())
   		{
   		    Object obj = prop.getObject();
   		    try {

   		        // Without a caller record, one is found by walking up the ancestors; if none is
   		        // found, the later getCell call fails and the catch below logs it.
   		        if (_r == null) _r = getSynRecord();
   		    	DbValue value = null;

	            // The property's object gives the field name, which is upper-cased before any
	            // lookup.
	            String lowerName = obj.toString().toUpperCase();
   		    	int t = 0;
   		    	if(cachedSection == null) cachedSection = getSection();
   		    	if(cachedSection != null) t = cachedSection.getObjectType();
   		    	// sections whose values are taken from the page level
   		    	if( t==517 ||
   		    		t==514 ||
   		    		t==2564 ||
   		    		t==2563 ) {
   		    		value = getPagelevel(lowerName, t);
   		    	}
   		    	// Falls back to the record when the page-level lookup gives nothing or the section
   		    	// type is not one of the four above.
   		    	if(value == null)
   		    		value = _r.getCell(lowerName);

   		    	int tag = 0;
   		    	if(prop instanceof PropertyValue)
   		    		tag = ((PropertyValue)prop).tag;

   		    	Propertiable oldProperty = prop;
                // A fresh instance of the same class is filled, so the template's own property
                // object keeps its value; the image path and tag are carried over to it.
                prop = (Propertiable)prop.getClass().newInstance();
                if (prop instanceof JetImgProperty)
                    ((JetImgProperty)prop).setPath(((JetImgProperty)oldProperty).getPath());
                if(prop instanceof PropertyValue)
                	((PropertyValue)prop).tag = tag;

                if(value.isNull() && JRLog.isAd())
   		    		JRLog.print("Trace info\n" +
   		    					"property " + _name + ", value " + lowerName + " is null");

                // A null value restores the original normal object, except for Format, which falls
                // through and is set from the value's text.
                if (value.isNull() && !_name.equals("Format")) {
                	prop.setObject(oldProperty.getNormalObject());
                }
                else if (value instanceof DbBinary)
                {
                    // Binary data is decoded as an image, and the MediaTracker wait means the
                    // property receives an image that has finished loading.
                    DbBinary by = (DbBinary)value;
                    byte[] buf = by.get();
                    Image img = null;
                    if (buf != null) img = Toolkit.getDefaultToolkit().createImage(buf);
                    MediaTracker tracker = new MediaTracker(new Canvas());
                    tracker.addImage(img,0);
                    try{
                        tracker.waitForID(0);
                    } catch (InterruptedException ex) {
                        if(JRLog.isError(2))
                                JRLog.error(2, ex);
                    }
                    prop.setObject(img);                    
                }
                else if (_name.equals("X") || _name.equals("Y") ||
                _name.equals("Width") || _name.equals("Height"))
                {
                	// Example: a value of "1.5" is parsed as 1.5 inches and stored as the integer
                	// string from Unit.convertInchToPixel(1.5).
                	double v = Double.valueOf(value.toString()).doubleValue();
                    prop.set(Integer.toString(Unit.convertInchToPixel(v)));
                }
                else
                {
                	// Character values go through the formatChar hook, except for Format, which
                	// takes the raw text.
                	if(value instanceof DbChar && !_name.equals("Format")) {
                		prop.set(formatChar((DbChar)value));
                	}
                	else
                		prop.set(value.toString());
                }
                prop.setChangeByObject(prop.getObject());
   		    } catch (Exception ex) {
   		        if(JRLog.isError(2)) 
   		        	JRLog.error(2, ex);
   		    }
   		}
        return prop;
    }

	/**
	 * Picks the page-level value by section type: 517 and 2564 read FLevel values, 514 and 2563
	 * read HLevel values, and both come from a DSPage or DSSubReport.
	 */
	protected DbValue getPagelevel(String name, int t) {
		Containable par = parent;

		// If this object's parent is not a page or subreport, the cached section's parent is used,
		// so callers must set cachedSection first.
		if( !(par instanceof DSPage) && !(par instanceof DSSubReport))
		    par = cachedSection.getParent();

		if( t == 517 ||
			t == 2564) {
			if(par instanceof DSPage)
				return (DbValue)((DSPage)par).getFLevelValue(name);
			if(par instanceof DSSubReport)
				return (DbValue)((DSSubReport)par).getFLevelValue(name);
		}
		else if( t == 514 ||
				 t == 2563) {
			if(par instanceof DSPage)
				return (DbValue)((DSPage)par).getHLevelValue(name);
			if(par instanceof DSSubReport)
				return (DbValue)((DSSubReport)par).getHLevelValue(name);
		}

		// Null for other section types or when no page or subreport is found.
		return null;
    }

	/**
	 * Hook for subclasses to format character values; here it is the plain text.
	 */
	protected String formatChar(DbChar char1) {
		return char1.toString();
   	}

    public final Propertiable getProperty(short _id) {
    	return getPropertyByName(PropertyMapTable.getPropertyName(_id));
    }

    /**
     * Walks up from this object to the first ancestor that owns a record, and returns null when
     * the chain leaves JRObjectResult parents.
     */
    protected Record getSynRecord() {
        for(JRObjectResult this2 = this; this2 != null;) {
            int objectType = this2.template.getObjectType();
            if(this instanceof DSGroup)
                return ((DSGroup)this).getSynRecord();
	    	// Example: type 517 is 0x205, and 0x205 & 0x200 gives 512, so it is handled as a
	    	// section; 2564 is 0xA04, and & 0xa00 gives 2560.
	    	if((objectType & 0x200)
	    		== 512 ||
	    		(objectType & 0xa00)
	    		== 2560)
	    		return
	    		    locateRecordSection((DSSection)this2).getSynRecord();
	    	if((objectType & 0x1000000)
	    		== 16777216)
	    		return ((DSTableRow)this2).getSynRecord();
	    	if(objectType == 262177)
	    		return ((DSBody)this2).getSynRecord();
	        Containable par = this2.getParent();
	        if(!(par instanceof JRObjectResult)) break;
	        this2 = (JRObjectResult)par;
        }
        return null;
    }

    /**
     * Same walk as getSynRecord, but it returns calculation records; for the body it casts the
     * body's sync record to JRecord.
     */
    public JRecord getCalculateRecord()
    {
    	JRObjectResult this2 = this;
    	while (this2 != null)
    	{
      		int objectType = this2.template.getObjectType();
    		if(this instanceof DSGroup)
    			return ((DSGroup)this).getCalculateRecord();
    		if((objectType & 0x200) == 512 ||
    		   (objectType & 0xa00) == 2560)
    			return locateRecordSection((DSSection)this2).getCalculateRecord();
    		if((objectType&0x1000000) == 16777216)
    			return ((DSTableRow)this2).getCalculateRecord();
    		if(objectType == 262177)
    			return (JRecord)((DSBody)this2).getSynRecord();
   			Containable par = this2.getParent();
   			if(!(par instanceof JRObjectResult)) break;
   			this2 = (JRObjectResult)par;
    	}
    	return null;
    }

	/**
	 * Expects a section ancestor, because the result of getSection is used directly; the section
	 * found is also cached.
	 */
	public JRecord getRecord(){
		DSSection sec = getSection();
		cachedSection = sec;
		return sec.getRecord();
	}

    public int getResolution()
    {
    	// Resolution comes from the record section, or from the body's communicator, or else from
    	// Unit's default.
    	JRObjectResult sec = findBodyOrSection(this);
		if(sec != null) {
			if(sec instanceof DSSection) {
				cachedSection = (DSSection)sec;
				return cachedSection.getResolution();
			}
			if(sec.getObjectType() == 262177)
				return ((DSBody)sec).getDataStream().getCommunicator().getResolution();
		}

		return Unit.getResolution();
    }

    public Communicator getCommunicator() {
    	// Delegates up the parent chain, so every ancestor up to the one that overrides this must
    	// be a JRObjectResult.
    	return ((JRObjectResult)getParent()).getCommunicator();
    }

    /**
     * Returns the first body-typed ancestor, or the record section of the first section ancestor,
     * or null if a non-result parent is reached first.
     */
    private JRObjectResult findBodyOrSection(JRObjectResult obj) {
    	JRObjectResult cur = obj;
    	while(cur != null) {
    		if(cur.getObjectType() == 262177)
    			return cur;
    		if(cur instanceof DSSection) {
    			return locateRecordSection((DSSection)cur);
    		}
    		if(!(cur.getParent() instanceof JRObjectResult))
    			return null;
    		cur = (JRObjectResult)cur.getParent();
    	}

    	return cur;
    }

	// Returns the page-level section that holds this object's record, or the given section.
	private DSSection locateRecordSection(DSSection sec){
		// A failure in getRecordLocation is logged and treated as 0, which keeps the given
		// section.
		int recLoc = 0;
		try{
			recLoc = getTemplate().getRecordLocation(this);
		}catch(Exception e){
			if(JRLog.isError(2))
				JRLog.error(2, e);
		}
		if(recLoc != 0){
			Containable cont = sec.getParent();
			if(cont != null && (cont instanceof DSPage || cont instanceof DSSubReport)){
				Vector lsit_cont = cont.getChildren();
				int i;
				// For location 2, the page's children are scanned from the last one back for a 517
				// or 2564 section; for location 1 they are scanned from the first for a 514 or
				// 2563 section.
				if(recLoc == 2){
					for(i = lsit_cont.size() - 1; i >= 0; i--){
						JRObjectResult cur = (JRObjectResult)lsit_cont.elementAt(i);
						if(cur.getObjectType() ==517 ||
							cur.getObjectType() ==2564){
							sec = (DSSection)lsit_cont.elementAt(i);
							return sec;
						}
					}
				} else if(recLoc == 1){
					for(i = 0; i < lsit_cont.size(); i++){
						JRObjectResult cur = (JRObjectResult)lsit_cont.elementAt(i);
						if(cur.getObjectType() == 514 ||
							cur.getObjectType() == 2563){
							sec = (DSSection)cur;
							return sec;
						}
					}
				}
			}
		}
		// No match, or a parent that is not a page or subreport, returns the section passed in.
		return sec;
	}

	/**
	 * Finds the nearest DSSection at or above this object and maps it through locateRecordSection;
	 * returns null when there is none.
	 */
	public final DSSection getSection()
    {
		DSSection sec = null;
		JRObjectResult this2 = this;
		while (this2 != null)
		{
	   		if(this2 instanceof DSSection){
				sec = locateRecordSection((DSSection)this2);
				break;
			}
	   		Containable par = this2.getParent();
	   		if(!(par instanceof JRObjectResult)) break;
			this2 = (JRObjectResult)par;
		}
		return sec;
	}

	/**
	 * Nearest DSTableRow at or above this object, or null.
	 */
	public final DSTableRow getTableRow()
    {
		DSTableRow sec = null;
		JRObjectResult this2 = this;
		while (this2 != null)
		{
	   		if(this2 instanceof DSTableRow){
				sec = (DSTableRow)this2;
				break;
			}
	   		Containable par = this2.getParent();
	   		if(!(par instanceof JRObjectResult)) break;
			this2 = (JRObjectResult)par;
		}
		return sec;
	}

	public final void read(DataInput is, DSDataStreamable dsds)
		throws IOException, JRStopEngineException {
		// References carry only properties, with no index, flag or link header.
		if (this instanceof DSReference) {
			readProperties(is, dsds);
			return;
		}
		// Reading starts at the model index; the leading type int that write emits is not consumed
		// here.
		modelIndex = is.readShort();
		template = dsds.getTemplate(modelIndex);
		// The template must be resolved first, because isLinkable below depends on it.
		setNLSManager(dsds.getNlsManager());
		flag = is.readByte();
		if (template.isLinkable() && is instanceof VersionControlable) {
			int ver = ((VersionControlable)is).getVersion();
			// Link fields are read only for stream versions that carry them; version 0 is treated
			// as having all of them.
			if (ver >= 131073 || ver == 0) {
				linkedCommIdx = is.readInt();
				linkedPageIdx = is.readInt();
			}
			if (ver >= 131081 || ver == 0)
				linkedCondition = is.readInt();
		}
		readProperties(is, dsds);
	}

	public void write(DataOutput s) throws IOException {
		// beforeWrite runs before anything is emitted, so subclasses can prepare state for
		// writeProperties.
		beforeWrite();
		int objectType = getObjectType();
		s.writeInt(objectType);
		if (this instanceof DSReference) {
			writeProperties(s);
			return;
		}
		// Short index plus byte flag: the 3 bytes that length counts after the type.
		s.writeShort(modelIndex);
		s.writeByte(flag);
		// All three link ints are always written when the template is linkable, whatever the
		// version.
		if (template.isLinkable()) {
			s.writeInt(linkedCommIdx);
			s.writeInt(linkedPageIdx);
			s.writeInt(linkedCondition);
		}

		ByteArrayOutputStream bas = null;
		DataOutput saveOut = null;
		// extern properties are written length-prefixed
		if ((objectType & 0x1000) != 0) {
			// For extern types, properties are buffered so that their byte length can be written
			// ahead of them.
			bas = new ByteArrayOutputStream();
			DataOutput ds = new DataOutputStream(bas);
			saveOut = s;
			s = ds;
		}
		writeProperties(s);
		if (saveOut != null) {
			byte[] buf = bas.toByteArray();
			saveOut.writeInt(buf.length);
			saveOut.write(buf);
		}
	}

   /**
    * Returns 0 for non-extern types; for extern ones it adds the 4-byte prefix and, outside
    * JRVisiableResult, the size of the buffered properties.
    */
   protected int propLength(){
       int length = 0;
       if ((getObjectType() & 0x1000) != 0){
           // Length of extern properties; visible results count
           // only the 4-byte length prefix.
           length += 4;
           if (!(this instanceof JRVisiableResult)) {
      	     try {
                  ByteArrayOutputStream bas = new ByteArrayOutputStream();
      	          DataOutputStream ds = new DataOutputStream(bas);
                  writeProperties(ds);
                  length += bas.size();
                  bas.close();
                  ds.close();
               } catch (IOException ex) {
      	          if(JRLog.isError(2))
                       JRLog.error(2, ex);
               }
           }
       }
       return length;
    }

	/**
	 * Mirrors write: 4 for the type, 3 for index and flag, 12 for linked fields when linkable,
	 * plus propLength; for example, a linkable non-extern object gives 19.
	 */
	int length() {
		int count = 4;	//for type
		if(this instanceof DSReference)
			return count + propLength();
		count += 3;		//for index, flag
		if (template.isLinkable())
			count += 12; //for linked comm index, page index and linked condition
		return count + propLength();
	}

	protected void readProperties(DataInput s, DSDataStreamable dsds) throws IOException, JRStopEngineException {}
	protected void writeProperties(DataOutput s) throws IOException { }
	protected void beforeWrite() {
	}
	public void dump(PrintStream s) { }

	public void setLink(int _linkedCommIdx, int _linkedPageIdx, int _linkedCondition){
		linkedCommIdx = _linkedCommIdx;
		linkedPageIdx = _linkedPageIdx;
		linkedCondition = _linkedCondition;
	}

	public int getLinkCondition(){
		return linkedCondition;
	}

	public int getLinkPage(){
		return linkedPageIdx;
	}

	public int getLinkComm(){
		return linkedCommIdx;
	}

	public Object clone() {
		// Always builds a base JRObjectResult, so subclass fields are not copied unless a subclass
		// overrides clone.
		JRObjectResult obj = new JRObjectResult();
		dup(obj);
		return obj;
	}


	/**
	 * Shallow copy: template and parent are shared, while dirty and cachedSection are left at the
	 * target's values.
	 */
	public JRObjectResult dup(JRObjectResult obj) {
		obj.modelIndex = modelIndex;
		obj.flag = flag;
		obj.template = template;
		obj.parent = parent;
		obj.linkedCommIdx = linkedCommIdx;
		obj.linkedPageIdx = linkedPageIdx;
		obj.linkedCondition = linkedCondition;
		return obj;
	}

	public void setDirty(boolean _dirty) {
		dirty = _dirty;
	}

	public boolean isDirty() {
		return dirty;
	}

	/**
	 * Counts the bytes of the modified UTF-8 body that DataOutput.writeUTF produces, without its
	 * 2-byte length prefix; for example, "aé€" gives 1 + 2 + 3 = 6.
	 */
	public static int UTFLength(String str){
	 	int strlen = str.length();
	 	int utflen = 0;
	 	char[] str_arr = new char[strlen];
	 	str.getChars(0,strlen,str_arr,0);
	 	for(int i = 0; i < strlen; i++){
		 	int c = str_arr[i];
	 		// The char 0 falls outside this range and counts 2 bytes, as in modified UTF-8.
	 		if((c >= 0x0001) && (c <= 0x007f))
	 			utflen++;
	 		else if(c > 0x07ff)
	 			utflen += 3;
	 		else utflen += 2;
	 	}
	 	return utflen;
	 }

	/**
	 * Empty hook called by read with the stream's NLS manager; subclasses can keep it.
	 */
	public void setNLSManager(JFieldValueNLSManager Manger) {

	}

	/**
	 * When isInch is set, the value's text is parsed as inches and converted to units; otherwise
	 * the value must be a DbNumber. A missing or null value gives defaultval.
	 */
	public int getInt(String fName, boolean isInch, int defaultval) {
	    DbValue dv = getDbValue(fName, null);
		if(dv != null && !dv.isNull()){
			if(isInch)
				return Unit.convertInchToUnit(Double.valueOf(dv.toString()));
			else
				return ((DbNumber)dv).intValue();
		} else
			return defaultval;
	}

	public int getInt(String fName, boolean isInch, Record rec, int defaultval) {
	    DbValue dv = getDbValue(fName, rec);
		if(dv != null && !dv.isNull()){
			if(isInch)
				return Unit.convertInchToUnit(Double.valueOf(dv.toString()));
			else
				return ((DbNumber)dv).intValue();
		} else
			return defaultval;
	}

	/**
	 * The value must be a DbBit; a missing or null value gives defaultval.
	 */
	public boolean getBoolean(String fName, boolean defaultval) {
	    DbValue dv = getDbValue(fName, null);
		if(dv != null && !dv.isNull())
			return ((DbBit)dv).get();
		else
			return defaultval;
	}

	public boolean getBoolean(String fName, Record rec, boolean defaultval) {
	    DbValue dv = getDbValue(fName, rec);
		if(dv != null && !dv.isNull())
			return ((DbBit)dv).get();
		else
			return defaultval;
	}

	public String getString(String fName, String defaultval) {
	    DbValue dv = getDbValue(fName, null);
		if(dv != null && !dv.isNull())
			return dv.toString();
		else
			return defaultval;
	}

	public String getString(String fName, Record rec, String defaultval) {
	    DbValue dv = getDbValue(fName, rec);
		if(dv != null && !dv.isNull())
			return dv.toString();
		else
			return defaultval;
	}

	/**
	 * The value's text is mapped to a color by MiscTools; a missing or null value gives
	 * defaultval.
	 */
	public Color getColor(String fName, Color defaultval) {
	    DbValue dv = getDbValue(fName, null);
		if(dv != null && !dv.isNull())
			return MiscTools._mapStringToColor(dv.toString());
		else
			return defaultval;
	}

    public Color getColor(String fName, Record rec, Color defaultval) {
        DbValue dv = getDbValue(fName, rec);
    	if(dv != null && !dv.isNull())
    		return MiscTools._mapStringToColor(dv.toString());
    	else
    		return defaultval;
    }

	/**
	 * Like the lookup in getPropertyByName, but for a named field directly; any failure is logged
	 * and gives null, which the typed getters turn into their default.
	 */
	public DbValue getDbValue(String _name, Record _r) {
		DbValue idb = null;
		try {
		   if (_r == null) _r = getSynRecord();

           String lowerName = _name.toUpperCase();
		    	int t = 0;
		    	if(cachedSection == null) {
		    		cachedSection = getSection();
		    	}
		    	if( cachedSection != null ) {
		    		t = cachedSection.getObjectType();
		    	}
		    	// Page-level values are tried here only for section types 517 and 514; other types
		    	// go straight to the record.
		    	if( t==517 ||
		    		t==514)
		    		idb = getPagelevel(lowerName,t);

		    	if( idb == null ) {
		    		idb = _r.getCell(lowerName);
		    	}
		} catch (Exception ex) {
		        if(JRLog.isError(2))
		                	JRLog.error(2, ex);
		}
		return idb;
	}
}
