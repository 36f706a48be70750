/*
 * Defines the media field report object: a database-bound field that adds a media type, Excel
 * column and row numbers and an Alt text to the properties it inherits from JetRptDBField. The Alt
 * value is held in three fields: a static string, an optional change-by reference and a flag that
 * chooses between them. setPrimUnit, setChangeBy and toPrimitive fill these fields, getAlt reads
 * them against a result, and writePrim serializes them after the inherited primitives. Static
 * tables, shared by every instance, map property names to indices and to editor groups.
 * setEditable must run before toPrimitive can do anything, because setEditable is what creates the
 * alt property.
 */
package jet.report;

import java.io.DataOutput;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import jet.JResource;
import jet.connect.Record;
import jet.controls.JetEnumeration;
import jet.controls.JetNumber;
import jet.controls.JetString;
import jet.datastream.JRObjectResult;
import jet.ie.WriterTool;
import jet.util.HashVector;
import jet.util.MediaType;

/**
 *
 * <p> Media field report object class implement. </P>
 */
public class JetRptMediaField
	extends JetRptDBField
	implements MediaType {


	/**
	 * Created only by initEditableProperties, so it stays null until setEditable is called;
	 * toPrimitive returns at once while it is null.
	 */
	public JetString alt;

	//___prim___

	/** Alt of the MediaField report object. */
	public String sNalt = "";
	/**
	 * Change-by reference for Alt, set by setChangeBy or copied from alt in toPrimitive; getAlt
	 * passes it to the result to resolve the value.
	 */
	public String cFalt;
	/**
	 * When true, getAlt resolves cFalt through the result instead of returning sNalt; toPrimitive
	 * sets it from whether cFalt is non-null, and setChangeBy sets it to true.
	 */
	public boolean bFalt = false;

	/** Used for accelerate searching the primitive codes.
	 * Attribute: key, value type: string, the primitive name;
	 * value:integer, the primitive code of the primitive name.
	 */
	private static Hashtable	primCodes = new Hashtable();
	static {
		// Alt is the only key, so 145 is the only code that the switches in toPrimitive,
		// setPrimUnit and setChangeBy handle here; this numbering is separate from the position
		// indices in indexMap.
		primCodes.put("Alt",			new Integer(145));
	}

	/**
	 * type, columnNumber and rowNumber are created in initDefaults, which the constructor calls,
	 * so they are non-null on every constructed instance.
	 */
	public JetEnumeration type;
	public JetNumber		columnNumber;
	public JetNumber		rowNumber;

	/** The indecial for JetRptMediaField properties */
	private static final HashMap indexMap;
	
	static {//注意此处用的最大容量参数，非负载系数
		indexMap = new HashMap(118);
		
		// Each put takes the next value of indice, so a key's index is its position in this list
		// counting from zero: LinkURLTargetFrame gets 0, DetailJoin 1, MediaType 2. Inserting,
		// removing or moving a line shifts the index of every key after it.
		int indice = 0;
		indexMap.put("LinkURLTargetFrame", new Integer(indice++));
		indexMap.put("DetailJoin", new Integer(indice++));
		indexMap.put("MediaType", new Integer(indice++));
		indexMap.put("QualifyName", new Integer(indice++));
		indexMap.put("RTFID", new Integer(indice++));
		indexMap.put("Suppressed", new Integer(indice++));
		indexMap.put("EnableHyperlinkOnPDF", new Integer(indice++));
		indexMap.put("SuppressedIfNoRecords", new Integer(indice++));
		indexMap.put("AnchorDispValue", new Integer(indice++));
		indexMap.put("padding-top", new Integer(indice++));
		indexMap.put("EnableHyperlinkOnExcel", new Integer(indice++));
		indexMap.put("UDORenderName", new Integer(indice++));
		indexMap.put("DetailCols", new Integer(indice++));
		indexMap.put("ExportToXLS", new Integer(indice++));
		indexMap.put("BLMasterJoin", new Integer(indice++));
		indexMap.put("DetailReport", new Integer(indice++));
		indexMap.put("TransWhileToHtml", new Integer(indice++));
		indexMap.put("Next", new Integer(indice++));
		indexMap.put("BLDetailJoin", new Integer(indice++));
		indexMap.put("padding-bottom", new Integer(indice++));
		indexMap.put("LeftLine", new Integer(indice++));
		indexMap.put("ExportToCSV", new Integer(indice++));
		indexMap.put("DisplayName", new Integer(indice++));
		indexMap.put("clear", new Integer(indice++));
		indexMap.put("BLMasterCols", new Integer(indice++));
		indexMap.put("Width", new Integer(indice++));
		indexMap.put("PatternStyle", new Integer(indice++));
		indexMap.put("BLDetailCols", new Integer(indice++));
		indexMap.put("Shadow", new Integer(indice++));
		indexMap.put("ParaInDetail", new Integer(indice++));
		// As the 31st entry, Alt gets index 30 here, while primCodes gives it the code 145.
		indexMap.put("Alt", new Integer(indice++));
		indexMap.put("DrillToDetail", new Integer(indice++));
		indexMap.put("RowNumber", new Integer(indice++));
		indexMap.put("FilterOptions", new Integer(indice++));
		indexMap.put("Bold", new Integer(indice++));
		indexMap.put("Format", new Integer(indice++));
		indexMap.put("Invisible", new Integer(indice++));
		indexMap.put("HorizontalAlignment", new Integer(indice++));
		indexMap.put("BorderColor", new Integer(indice++));
		indexMap.put("CacheValue", new Integer(indice++));
		indexMap.put("ColumnNumber", new Integer(indice++));
		indexMap.put("PopUpNewWindow", new Integer(indice++));
		indexMap.put("SameEncode", new Integer(indice++));
		indexMap.put("Background", new Integer(indice++));
		indexMap.put("__isModifyWidth", new Integer(indice++));
		indexMap.put("FontSize", new Integer(indice++));
		indexMap.put("Operators", new Integer(indice++));
		indexMap.put("DetailTargetComponent", new Integer(indice++));
		indexMap.put("padding-left", new Integer(indice++));
		indexMap.put("ValueDelimiter", new Integer(indice++));
		indexMap.put("ObjectIndex", new Integer(indice++));
		indexMap.put("PatternColor", new Integer(indice++));
		indexMap.put("Y_by", new Integer(indice++));
		indexMap.put("FontFace", new Integer(indice++));
		indexMap.put("WordWrap", new Integer(indice++));
		indexMap.put("TopLine", new Integer(indice++));
		indexMap.put("ShadowColor", new Integer(indice++));
		indexMap.put("Y", new Integer(indice++));
		indexMap.put("float", new Integer(indice++));
		indexMap.put("Link", new Integer(indice++));
		indexMap.put("X", new Integer(indice++));
		indexMap.put("Alignment", new Integer(indice++));
		indexMap.put("EnableHyperlinkOnHTML", new Integer(indice++));
		indexMap.put("DisplayNull", new Integer(indice++));
		indexMap.put("padding-right", new Integer(indice++));
		indexMap.put("UDOName", new Integer(indice++));
		indexMap.put("z-order", new Integer(indice++));
		indexMap.put("attLabel", new Integer(indice++));
		indexMap.put("BottomLine", new Integer(indice++));
		indexMap.put("TOCAnchor", new Integer(indice++));
		indexMap.put("refMode", new Integer(indice++));
		indexMap.put("Height", new Integer(indice++));
		indexMap.put("BorderWidth", new Integer(indice++));
		indexMap.put("DataSource", new Integer(indice++));
		indexMap.put("Title", new Integer(indice++));
		indexMap.put("ColumnName", new Integer(indice++));
		indexMap.put("StrikeOut", new Integer(indice++));
		indexMap.put("X_by", new Integer(indice++));		
		indexMap.put("GotoDetail", new Integer(indice++));
		indexMap.put("Width_by", new Integer(indice++));
		indexMap.put("Prev", new Integer(indice++));
		indexMap.put("DataMappingFile", new Integer(indice++));
		indexMap.put("Logics", new Integer(indice++));
		indexMap.put("TransferStyle", new Integer(indice++));
		indexMap.put("position", new Integer(indice++));
		
		indexMap.put("AutoFit", new Integer(indice++));
		indexMap.put("Name_", new Integer(indice++));		
		indexMap.put("ExternalCSSClassValue", new Integer(indice++));
		indexMap.put("UDOResultName", new Integer(indice++));

		indexMap.put("ForTable", new Integer(indice++));
		indexMap.put("VerticalAlignment", new Integer(indice++));
		indexMap.put("Italic", new Integer(indice++));
		indexMap.put("id", new Integer(indice++));				
		indexMap.put("Underline", new Integer(indice++));
		indexMap.put("Style", new Integer(indice++));
		indexMap.put("SuppressedIfNull", new Integer(indice++));				
		
		indexMap.put("JoinOP", new Integer(indice++));
		indexMap.put("LinkCatalog", new Integer(indice++));
		indexMap.put("ParaValueInMaster", new Integer(indice++));				
		indexMap.put("Bind", new Integer(indice++));				
		indexMap.put("MasterJoin", new Integer(indice++));
		indexMap.put("BLColumnName", new Integer(indice++));
		indexMap.put("RightLine", new Integer(indice++));
		
		indexMap.put("RuntimeColumnName", new Integer(indice++));
		indexMap.put("Foreground", new Integer(indice++));
		indexMap.put("RecordLocation", new Integer(indice++));				
		indexMap.put("WebStyleGroup", new Integer(indice++));
		indexMap.put("display", new Integer(indice++));
		indexMap.put("MaxWidth", new Integer(indice++));				
		indexMap.put("WebStyleName", new Integer(indice++));				
		indexMap.put("ColumnIndex", new Integer(indice++));			
		indexMap.put("Height_by", new Integer(indice++));	
		indexMap.put("LinkTargetComponent", new Integer(indice++));
		indexMap.put("MasterCols", new Integer(indice++));
		indexMap.put("StyleName", new Integer(indice++));
		indexMap.put("class", new Integer(indice++));
		indexMap.put("RowIndex", new Integer(indice++));
		indexMap.put("ExportToDHTML", new Integer(indice++));				
		indexMap.put("HrefLang", new Integer(indice++));
		indexMap.put("Lang", new Integer(indice++));			
		indexMap.put("ExternalStyle", new Integer(indice++));	
		indexMap.put("ExternalAccessKey", new Integer(indice++));
		indexMap.put("ExternalDir", new Integer(indice++));		
		indexMap.put("ExternalTabIndex", new Integer(indice++));	
		indexMap.put("LongDesc", new Integer(indice++));
		indexMap.put("ExternalTitle", new Integer(indice++));		
		// ExternalID is the 127th put, so the indices in this map run from 0 to 126.
		indexMap.put("ExternalID", new Integer(indice++));
	}
	
	/**
	 * Property names grouped for the editor and keyed by group name; getPropGrpsDesc hands the
	 * table out only for editable instances. Seven groups are put below: Geometry, CSS, Excel,
	 * Padding, Border, Pattern and Others.
	 */
	private static final HashVector propGroups;
	
	static {
		String grpName = null;
		String prop = null;
		
		propGroups = new HashVector(7);
		
		// Geometry group
		grpName = "Geometry";
		// propvect and prop are reused for every group, but a fresh Vector is created before each
		// group, so each put stores its own list.
		Vector propvect = new Vector(4);
		prop = "X";
		propvect.add(prop);
		prop = "Y";
		propvect.add(prop);
		prop = "Width";
		propvect.add(prop);
		prop = "Height";
		propvect.add(prop);
		
		propGroups.put(grpName, propvect);
			
		// CSS group
		grpName = "CSS";
		propvect = new Vector(4);
		prop = "Style";
		propvect.add(prop);
		prop = "id";
		propvect.add(prop);
		prop = "class";
		propvect.add(prop);
		prop = "ExternalCSSClassValue";
		propvect.add(prop);

		propGroups.put(grpName, propvect);
		
		// Excel group
		grpName = "Excel";
		propvect = new Vector(4);
		prop = "ColumnIndex";
		propvect.add(prop);
		prop = "RowIndex";
		propvect.add(prop);
		prop = "ColumnNumber";
		propvect.add(prop);
		prop = "RowNumber";
		propvect.add(prop);

		propGroups.put(grpName, propvect);
		
		// Padding group
		grpName = "Padding";
		propvect = new Vector(4);
		prop = "padding-top";
		propvect.add(prop);
		prop = "padding-bottom";
		propvect.add(prop);
		prop = "padding-left";
		propvect.add(prop);
		prop = "padding-right";
		propvect.add(prop);

		propGroups.put(grpName, propvect);
		
		// Border group
		grpName = "Border";
		propvect = new Vector(8);
		prop = "BorderWidth";
		propvect.add(prop);
		prop = "TopLine";
		propvect.add(prop);
		prop = "BottomLine";
		propvect.add(prop);
		prop = "LeftLine";
		propvect.add(prop);
		prop = "RightLine";
		propvect.add(prop);
		prop = "Shadow";
		propvect.add(prop);
		prop = "BorderColor";
		propvect.add(prop);
		prop = "ShadowColor";
		propvect.add(prop);

		propGroups.put(grpName, propvect);
		
		// Pattern group
		grpName = "Pattern";
		propvect = new Vector(2);
		prop = "PatternColor";
		propvect.add(prop);
		prop = "PatternStyle";
		propvect.add(prop);

		propGroups.put(grpName, propvect);
		
		// Others Group
		grpName = "Others";
		// Others ends up with 25 names: 22 general properties followed by the three media field
		// ones, MediaType, AutoFit and Alt.
		propvect = new Vector(25);
		prop = "position";
		propvect.add(prop);
		prop = "ExportToDHTML";
		propvect.add(prop);
		prop = "Invisible";
		propvect.add(prop);
		prop = "Suppressed";
		propvect.add(prop);
		prop = "SuppressedIfNoRecords";
		propvect.add(prop);
		prop = "RecordLocation";
		propvect.add(prop);
		prop = "ExportToCSV";
		propvect.add(prop);
		prop = "ExportToXLS";
		propvect.add(prop);
		prop = "Link";
        propvect.add(prop);
        prop = "EnableHyperlinkOnPDF";
        propvect.add(prop);
        prop = "EnableHyperlinkOnExcel";
        propvect.add(prop);
        prop = "EnableHyperlinkOnHTML";
        propvect.add(prop);
		prop = "DetailReport";
		propvect.add(prop);
		prop = "TransferStyle";
		propvect.add(prop);
		prop = "GotoDetail";
		propvect.add(prop);
		prop = "FilterOptions";
		propvect.add(prop);		
		prop = "DataMappingFile";
		propvect.add(prop);
		prop = "SuppressedIfNull";
		propvect.add(prop);			
		prop = "DisplayNull";
		propvect.add(prop);
		prop = "ColumnName";
		propvect.add(prop);
		prop = "ValueDelimiter";
		propvect.add(prop);
		prop = "CacheValue";
		propvect.add(prop);
		
		// media field properties
		prop = "MediaType";
		propvect.add(prop);
		prop = "AutoFit";
		propvect.add(prop);		
		prop = "Alt";
		propvect.add(prop);

		propGroups.put(grpName, propvect);
		
	}
	
	/**
	 * Constructs a new JetRptMediaField object and sets its object type
	 * and default size.
	 */
	public JetRptMediaField() {
		// initDefaults has to run after super() because it reads and changes the inherited style
		// property.
		super();

		setObjectType(129);
		initDefaults();

		//___prim___
		primProSize += 1;

		// The default size is 60 by 30, passed through convertSize before it is stored in iNWidth
		// and iNHeight.
		iNWidth = JRObjectTemplate.convertSize(60);
		iNHeight = JRObjectTemplate.convertSize(30);
	}

	/**
	 * Runs the inherited setup first, then creates alt and adjusts the editable defaults through
	 * initEditableProperties; without this call alt stays null and toPrimitive does nothing.
	 */
	public void setEditable() {
		super.setEditable();
		
		initEditableProperties();
	}

	/**
	 * Copies the current state of a named property into its primitive fields. For Alt (code 145)
	 * it stores alt's value in sNalt and its change-by object in cFalt, sets bFalt from whether
	 * that object is non-null, and registers a non-null reference through addPrimByF. Names not in
	 * primCodes go to the superclass.
	 */
	public void toPrimitive(String prop) {
		// This return comes before any delegation, so while alt is null even inherited properties
		// are not converted.
		if (alt == null)
			return;
		String cFV = null;
		int hascode = 0;
		Integer primCode = (Integer)primCodes.get(prop);
		if (primCode == null) {
			super.toPrimitive(prop);
			return;
		} else {
			hascode = primCode.intValue();
			boolean found = true;
			switch (hascode) {	
				//___prim___
				case 145:
					sNalt = alt.get();
					// The change-by object is cast to String, so it must be null or a String at
					// this point.
					cFalt = (String)alt.getChangeByObject();
					bFalt = (cFalt != null);
					if (bFalt)	cFV = cFalt;
					break;
				default:
					found = false;
			}
			// cFV is set only when Alt has a change-by reference, so a plain Alt value registers
			// nothing.
			if (cFV != null)
				addPrimByF(cFV, hascode);
		}
	}

	/**
	 * Returns the static Alt text unless a change-by reference is set; in that case getString
	 * looks up cFalt in dr, with sNalt also passed in.
	 */
	public String getAlt(JRObjectResult dr) {		
		if (!bFalt)
			return sNalt;
		else
			return dr.getString(cFalt, sNalt);
	}

	/**
	 * Makes the same choice as the one-argument form, but the lookup is also given the record rd.
	 */
	public String getAlt(JRObjectResult dr, Record rd) {		
		if (!bFalt)
			return sNalt;
		else
			return dr.getString(cFalt, rd, sNalt);
	}

	/**
	 * Sets the static value of a property. For Alt the string V is stored in sNalt as is, without
	 * touching bFalt or cFalt, so an existing change-by reference still takes precedence in
	 * getAlt.
	 */
	public void setPrimUnit(String prop, String V) {
		int hascode = 0;
		Integer primCode = (Integer)primCodes.get(prop);
		boolean found = false;
		if (primCode != null) {
			hascode = primCode.intValue();
		} else {
			super.setPrimUnit(prop, V);
		}
		
		// Names not in primCodes leave hascode at 0, which no case matches, so found stays false.
		switch (hascode) {
			//___prim___
			case 145:
				sNalt = V;
				found = true;
				break;
			default:
				break;
		}
		if (!found)
			super.setPrimUnit(prop, V);
	}

	/**
	 * Attaches a change-by reference to a property. For Alt it sets bFalt and cFalt, so getAlt
	 * resolves cFV from then on, and it registers cFV with code 145 through addPrimByF.
	 */
	public void setChangeBy(String prop, String cFV) {
		int hascode = 0;
		Integer primCode = (Integer)primCodes.get(prop);
		boolean found = false;
		if (primCode != null) {
			hascode = primCode.intValue();
		} else {
			super.setChangeBy(prop, cFV);
		}
		
		switch (hascode) {
			//___prim___
			case 145:
				bFalt = true;
				cFalt = cFV;
				found = true;
				break;
			default:
				break;
		}
		if (!found)
			super.setChangeBy(prop, cFV);
		else
			//___prim___
			addPrimByF(cFV, hascode);
	}

    public String getInstancePrefix() {
        return "MediaField";
    }



	public String getPrefix() {
		return JResource.getMessage("MediaField");
	}

	/**
	 * Write primitive type properties to the template file through output stream.
	 */
    public short writePrim(short indice, HashVector htIndice, DataOutput out)
        throws IOException{
        // Inherited primitives are written first, and the counter they return is continued here.
        // htIndice is shared across the whole write, so a name that already has an index reuses
        // it; otherwise the name takes the current counter, which then advances. Example: if super
        // returns 40 and neither name is present, AutoFit gets 40, Alt gets 41, and 42 is
        // returned.
        indice = super.writePrim(indice, htIndice, out);
        
   		Short sIndice = (Short)htIndice.get("AutoFit");
   		if (sIndice == null) {
   			sIndice = new Short(indice++);
   			htIndice.put("AutoFit", sIndice);
   		}
   		WriterTool.writePrimBool(sIndice, bFAutoFit, bNAutoFit, cFAutoFit, out);
   		
   		sIndice = (Short)htIndice.get("Alt");
   		if (sIndice == null) {
   			sIndice = new Short(indice++);
   			htIndice.put("Alt", sIndice);
   		}
   		// Alt is written from the same three fields that getAlt reads: bFalt, sNalt and cFalt.
   		WriterTool.writePrimString(sIndice, bFalt, sNalt, cFalt, out);		
        	       
        // The returned value is the next unused index, so callers can continue the numbering from
        // it.
        return indice;
	}
	
	/** Return the indecial map of the class properties. */
	public HashMap getIndecialMap() {
		// Returns the shared static map itself, so any change to it would affect every instance.
		return indexMap;
	}

	/**
	 * Sets the defaults that every instance has; setEditable adds the editable ones later.
	 */
	private void initDefaults() {
		// MediaType is created with 68 and then set to 2 a few lines below; both numbers are
		// passed to JetEnumeration as they stand.
		type = new JetEnumeration(this, "MediaType", 68);
		columnNumber	= new JetNumber(this, "ColumnNumber", 0);
		rowNumber		= new JetNumber(this, "RowNumber", 0);
			
		//Image style 
	 	type.set(new Integer(2));		
		
	    // Makes the media field style the default and ensures it is in the style list: a missing
	    // list becomes a one-item list, and an existing list without it gets it inserted at
	    // position 0. A list that already contains it keeps its current order.
	    style.setDefault(JRObjectTemplate.MEDIAFIELD_STL);
	    if (style.getList() == null) {
	        Vector tmpList = new Vector();
	        tmpList.add(JRObjectTemplate.MEDIAFIELD_STL);
	        style.setList(tmpList);
	    } else {
	        if (! style.getList().contains(JRObjectTemplate.MEDIAFIELD_STL)) {
	            style.getList().insertElementAt(JRObjectTemplate.MEDIAFIELD_STL, 0);
	        }
	    }
	    
        // Both numbers are marked with setCanChangeByOthers(false) right after creation, unlike
        // the other properties set up here.
        columnNumber.setCanChangeByOthers(false);
        rowNumber.setCanChangeByOthers(false);	    
	}

	/** Creates the alt property and sets the editable defaults of the media field. */
	private void initEditableProperties() {
		// Creating alt here is what enables toPrimitive; displayNull becomes transient and autoFit
		// is made non-transient for this class.
		alt = new JetString(this, "Alt");
		displayNull.setTransient(true);
		
		// The editable width and height get the same converted 60 by 30 size that the constructor
		// stores in iNWidth and iNHeight.
		width.setUnitValue(JRObjectTemplate.convertSize(60));
		height.setUnitValue(JRObjectTemplate.convertSize(30));
		autoFit.setTransient(false);
        
	}

	/**
	 * Returns null for non-editable instances, so callers must check for null before using the
	 * groups.
	 */
	public HashVector getPropGrpsDesc() {
		if (bEditable)
			return propGroups;
		else
			return null;
	}
}
