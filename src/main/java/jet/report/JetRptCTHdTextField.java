/*
 * Extends the report text field with three properties: IsXHeader, Depth and SuppressAggreate. Each
 * is kept twice: as an editable control created by setEditable, and as a primitive field
 * (bNIsXHeader, iNDepth, bNSuppressAggreate) that the getters read. toPrimitive copies control
 * values into the primitive fields, while setInt and setChangeBy write them directly; any name
 * outside the codes 48 to 50 in propIds goes to the superclass. Only SuppressAggreate can be bound
 * to a formula, and then getSuppressAggreate evaluates it per result or record. writePrim appends
 * the three values after the inherited ones, and static tables give every property name an index
 * and a display group.
 */
package jet.report;

import java.io.DataOutput;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import jet.JResource;
import jet.connect.Record;
import jet.controls.JetBoolean;
import jet.controls.JetNumber;
import jet.controls.JetString;
import jet.controls.JetStringList;
import jet.datastream.JRObjectResult;
import jet.ie.WriterTool;
import jet.util.HashVector;

public class JetRptCTHdTextField extends JetRptTextField {



    /**
     * Editable controls for the three extra properties; they stay null until setEditable runs
     * initDefaults, and toPrimitive returns at once while suppressAggreate is null.
     */
    public JetBoolean isXheader, suppressAggreate;

    /**
     * Primitive values read by the getters; bFSuppressAggreate is true when SuppressAggreate is
     * bound to the formula named in cFSuppressAggreate, and bNSuppressAggreate is then the
     * fallback passed to getBoolean.
     */
    public boolean bNIsXHeader=false, bNSuppressAggreate=false,
	                          bFSuppressAggreate=false;

    public JetNumber  depth;

    public int iNDepth;

    /**
     * Set in the constructor to the same edit flags that initDefaults later gives the controls: 0
     * for IsXHeader and Depth, 1 for SuppressAggreate.
     */
    public int    iIsXHEdFlag, iDepthEdFlag, iSuppAggEdFlag;


    public String cFSuppressAggreate;



    public JetRptCTHdTextField() {

        // Creates the Scope, Abbr, Headers and Axis controls and the style default before the
        // primitive defaults below are set.
        initProperties();

        // Counts the three primitive properties, IsXHeader, Depth and SuppressAggreate, that
        // writePrim adds after the inherited ones.
        primProSize+=3;

        // These primitive defaults match what initDefaults sets on the controls: text "Total",
        // alignment 1 and no auto fit.
        sNText="Total";
        iNAlignment=1;
        bNAutoFit=false;

        iIsXHEdFlag=0;
        iDepthEdFlag=0;
        iSuppAggEdFlag=1;

        setObjectType(263);

    }

   /**
    * getPrimProp fills primProps on its first call only, and later calls return the same table.
    */
   private boolean propsLoaded = false;
   private Hashtable primProps = new Hashtable();

    public Hashtable getPrimProp() {
        if (!propsLoaded) {
            propsLoaded = true;
            // The table comes from the superclass and then receives the three extra name-to-code
            // entries, with the same codes as propIds.
            primProps = super.getPrimProp();

            primProps.put("IsXHeader", new Integer(48));
            primProps.put("Depth", new Integer(49));
            primProps.put("SuppressAggreate", new Integer(50));
        }
        return primProps;
    }

    public void setEditable(){
        super.setEditable();
        // The extra controls are created only here, so toPrimitive converts nothing until
        // setEditable has run.
        initDefaults();
    }

     public void toPrimitive(String name) {
        // Without setEditable the controls are null, so no name is converted, not even an
        // inherited one.
        if(suppressAggreate==null)return;

        String cFName=null;
        int p_code=0;
        // Names outside the three own codes are converted by the superclass.
        Integer pl = (Integer)propIds.get(name);
        if(pl==null){
            super.toPrimitive(name);
            return;
        }
        p_code=pl.intValue();
        switch(((Integer)propIds.get(name)).intValue()){

         case 48:  //IsXHeader
            bNIsXHeader=isXheader.get();
            break;

         case 49:  //Depth
            iNDepth=depth.get();
            break;

         // Besides the value, the control's formula name is read: a non-null name marks the
         // property as formula-bound and is registered with addPrimByF under code 50, while a null
         // name clears the binding.
         case 50:  //SuppressAggreate
            bNSuppressAggreate=suppressAggreate.get();
            cFSuppressAggreate=(String)suppressAggreate.getChangeByObject();
            bFSuppressAggreate=(cFSuppressAggreate!=null);
            if (bFSuppressAggreate) cFName=cFSuppressAggreate ;
            break;
       }
       if(cFName!=null) {
            addPrimByF(cFName, p_code);
       }
    }


    public String  getInstancePrefix(){

        return "CTTextField";
    }

    public String  getPrefix(){

        return JResource.getMessage("CTTextField");
    }


    public boolean  getIsXHeader(JRObjectResult jro) {
	return bNIsXHeader;
    }


    public int  getDepth(JRObjectResult jro) {
	return iNDepth;
    }


    /**
     * Returns the fixed value unless the property is formula-bound; in that case it returns the
     * formula result from jro, with bNSuppressAggreate as the default given to getBoolean.
     */
    public boolean  getSuppressAggreate(JRObjectResult jro) {
	if(!bFSuppressAggreate)
	    return bNSuppressAggreate;
	return jro.getBoolean(cFSuppressAggreate, bNSuppressAggreate);
    }


    /**
     * Uses the same rule as the one-argument form, but evaluates the formula against the given
     * record.
     */
    public boolean  getSuppressAggreate(JRObjectResult jro, Record rec) {
	if(!bFSuppressAggreate)
	    return bNSuppressAggreate;
	return jro.getBoolean(cFSuppressAggreate,rec,bNSuppressAggreate);
    }



    /**
     * Sets one of the three primitive values directly. For the booleans any non-zero value means
     * true, so setInt("SuppressAggreate", 2, f) stores true; flag is not consulted for these
     * three.
     */
    public void setInt(String name, int value, int flag) {
	boolean bFlag=false;
	int p_code=0;
	// An unknown name leaves p_code at 0, which reaches the default branch and the superclass call
	// after the switch.
	Integer pl = (Integer)propIds.get(name);
	if(pl!=null){
	    p_code=pl.intValue();
	}else{
       super.setInt(name,value,flag);
	}

	switch(p_code){
         case 48:  // IsXHeader
            bNIsXHeader=(value != 0);
            bFlag=true;
	    break;

            case 49:  //Depth
            iNDepth=value;
            bFlag=true;
	    break;

            case 50:  //SuppressAggreate
            bNSuppressAggreate=(value != 0);
            bFlag=true;
	    break;

        default:
            break;
        }
        if(!bFlag){
            super.setInt(name,value,flag);
        }
    }




    /**
     * Binds a property to a formula key. Of the three own properties only SuppressAggreate (code
     * 50) accepts a binding; IsXHeader and Depth fall through to the superclass.
     */
    public void setChangeBy(String name, String key){
	boolean bFlag=false;
	int p_code=0;
	Integer pl = (Integer)propIds.get(name);
	if(pl!=null){
	    p_code=pl.intValue();
	}else{
       super.setChangeBy(name,key);
	}
	switch(p_code){
	    case 50:  //SuppressAggreate
	    bFSuppressAggreate=true;
	    cFSuppressAggreate=key;
	    bFlag=true;
	    break;
        default:
            break;
	}
	if(!bFlag){
	    super.setChangeBy(name,key);
	}else{
	    // Registers the formula key under code 50, just as toPrimitive does for a formula read
	    // from the control.
	    addPrimByF(key,p_code);
	}
    }




    /**
     * Writes the inherited primitives first, then the three own ones, and returns the next free
     * property id. props maps each name to one id: a name already present reuses its id, and a new
     * name takes propid and advances it. For example, if the superclass returns 60 and none of the
     * three names is in props, they get 60, 61 and 62, and 63 is returned.
     */
    public short writePrim(short propid, HashVector props, DataOutput out)
        throws IOException {
	propid = super.writePrim(propid,props,out);


	Short propId = (Short) props.get("IsXHeader");
        if (propId == null) {
            propId = new Short(propid++);
            props.put("IsXHeader", propId);
        }
	// IsXHeader is written with no formula flag or name, because it cannot be bound.
	WriterTool.writePrimBool(propId,false,
	       bNIsXHeader,null,out);

	 propId = (Short) props.get("Depth");
        if (propId == null) {
            propId = new Short(propid++);
            props.put("Depth", propId);
        }
	// Depth is likewise written without a formula.
	WriterTool.writePrimUnit(propId,
		 false,iNDepth,
                 null,out, 5);

	propId = (Short) props.get("SuppressAggreate");
        if (propId == null) {
            propId = new Short(propid++);
            props.put("SuppressAggreate", propId);
        }
	// SuppressAggreate carries its formula flag and name along with the fallback value.
	WriterTool.writePrimBool(propId,bFSuppressAggreate,
	       bNSuppressAggreate,cFSuppressAggreate,out);
        return propid;
    }

   /**
    * Returns the static name-to-position table below, which all instances share.
    */
   public  HashMap getIndecialMap(){
        return JetRptCTHdTextField.propIndex;
    }


    /**
     * Maps the three own property names to codes 48, 49 and 50, which toPrimitive, setInt,
     * setChangeBy and getPrimProp use.
     */
    private static Hashtable propIds = new Hashtable();
    static {
        propIds.put("IsXHeader", new Integer(48));
        propIds.put("Depth", new Integer(49));
        propIds.put("SuppressAggreate", new Integer(50));
    }


    public JetStringList scope;
    public JetString     abbr, headers, axis;

    /**
     * Runs from the constructor, so these four controls and the style settings exist even if
     * setEditable is never called.
     */
    private void initProperties() {
        scope = new JetStringList(this, "Scope");
        abbr = new JetString(this, "Abbr");
        headers = new JetString(this, "Headers");
        axis  = new JetString(this, "Axis");
        // Makes the field's own style the default and keeps it in the style list, creating the
        // list when absent or inserting the style first when it is missing.
        style.setDefault(JRObjectTemplate.CTTEXTFIELD_STL);
        if (style.getList() == null) {
            Vector v = new Vector();
            v.add(JRObjectTemplate.CTTEXTFIELD_STL);
            style.setList(v);
        } else if (!style.getList().contains(JRObjectTemplate.CTTEXTFIELD_STL)) {
            style.getList().insertElementAt(JRObjectTemplate.CTTEXTFIELD_STL, 0);
        }
        Vector v2 = new Vector();
        v2.add("None");
        v2.add("Column");
        v2.add("Row");
        scope.setList(v2);
        // Scope is a choice among None, Column and Row, defaults to None and cannot be bound to a
        // formula.
        scope.setEditorType(JetStringList.CHOICE_EDITOR);
        scope.setDefault("None");
	scope.setCanChangeByOthers(false);
    }


    /**
     * Runs from setEditable; the values set here mirror the primitive defaults from the
     * constructor, so the editable and primitive views start out alike.
     */
    private void initDefaults() {
        isXheader = new JetBoolean(this, "IsXHeader");
        depth = new JetNumber(this, "Depth");
        suppressAggreate = new JetBoolean(this, "SuppressAggreate", false);
	text.set("Total");
	align.set(new Integer(1));
	autoFit.set(false);
       isXheader.setEditFlag(0);
       depth.setEditFlag(0);
       suppressAggreate.setEditFlag(1);
    }



    /**
     * Gives each property name its insertion position counted from 0, so SuppressAggreate is 0,
     * Scope is 2 and Depth is 32; 106 is only the initial capacity, and the table holds 118 names.
     */
    private static final java.util.HashMap propIndex = new java.util.HashMap(106);
    static {
        int i = 0;
        propIndex.put("SuppressAggreate", new Integer(i++));
        propIndex.put("LinkURLTargetFrame", new Integer(i++));
        propIndex.put("Scope", new Integer(i++));
        propIndex.put("DetailJoin", new Integer(i++));
        propIndex.put("QualifyName", new Integer(i++));
        propIndex.put("RTFID", new Integer(i++));
        propIndex.put("Suppressed", new Integer(i++));
        propIndex.put("EnableHyperlinkOnPDF", new Integer(i++));
        propIndex.put("SuppressedIfNoRecords", new Integer(i++));
        propIndex.put("AnchorDispValue", new Integer(i++));
        propIndex.put("padding-top", new Integer(i++));
        propIndex.put("EnableHyperlinkOnExcel", new Integer(i++));
        propIndex.put("UDORenderName", new Integer(i++));
        propIndex.put("DetailCols", new Integer(i++));
        propIndex.put("ExportToXLS", new Integer(i++));
        propIndex.put("Sortable", new Integer(i++));
        propIndex.put("BLMasterJoin", new Integer(i++));
        propIndex.put("DetailReport", new Integer(i++));
        propIndex.put("TransWhileToHtml", new Integer(i++));
        propIndex.put("BLDetailJoin", new Integer(i++));
        propIndex.put("padding-bottom", new Integer(i++));
        propIndex.put("LeftLine", new Integer(i++));
        propIndex.put("ExportToCSV", new Integer(i++));
        propIndex.put("DisplayName", new Integer(i++));
        propIndex.put("clear", new Integer(i++));
        propIndex.put("BLMasterCols", new Integer(i++));
        propIndex.put("Width", new Integer(i++));
        propIndex.put("PatternStyle", new Integer(i++));
        propIndex.put("BLDetailCols", new Integer(i++));
        propIndex.put("Shadow", new Integer(i++));
        propIndex.put("ParaInDetail", new Integer(i++));
        propIndex.put("FilterOptions", new Integer(i++));
        propIndex.put("Depth", new Integer(i++));
        propIndex.put("Bold", new Integer(i++));
        propIndex.put("Format", new Integer(i++));
        propIndex.put("Invisible", new Integer(i++));
        propIndex.put("HorizontalAlignment", new Integer(i++));
        propIndex.put("BorderColor", new Integer(i++));
        propIndex.put("PopUpNewWindow", new Integer(i++));
        propIndex.put("SameEncode", new Integer(i++));
        propIndex.put("Background", new Integer(i++));
        propIndex.put("FontSize", new Integer(i++));
        propIndex.put("Operators", new Integer(i++));
        propIndex.put("DetailTargetComponent", new Integer(i++));
        propIndex.put("padding-left", new Integer(i++));
        propIndex.put("ObjectIndex", new Integer(i++));
        propIndex.put("PatternColor", new Integer(i++));
        propIndex.put("Y_by", new Integer(i++));
        propIndex.put("FontFace", new Integer(i++));
        propIndex.put("WordWrap", new Integer(i++));
        propIndex.put("TopLine", new Integer(i++));
        propIndex.put("ShadowColor", new Integer(i++));
        propIndex.put("Y", new Integer(i++));
        propIndex.put("float", new Integer(i++));
        propIndex.put("Link", new Integer(i++));
        propIndex.put("X", new Integer(i++));
        propIndex.put("Alignment", new Integer(i++));
        propIndex.put("EnableHyperlinkOnHTML", new Integer(i++));
        propIndex.put("padding-right", new Integer(i++));
        propIndex.put("UDOName", new Integer(i++));
        propIndex.put("z-order", new Integer(i++));
        propIndex.put("BottomLine", new Integer(i++));
        propIndex.put("TOCAnchor", new Integer(i++));
        propIndex.put("refMode", new Integer(i++));
        propIndex.put("Height", new Integer(i++));
        propIndex.put("BorderWidth", new Integer(i++));
        propIndex.put("StrikeOut", new Integer(i++));
        propIndex.put("X_by", new Integer(i++));
        propIndex.put("GotoDetail", new Integer(i++));
        propIndex.put("Width_by", new Integer(i++));
        propIndex.put("Logics", new Integer(i++));
        propIndex.put("TransferStyle", new Integer(i++));
        propIndex.put("position", new Integer(i++));
        propIndex.put("Text", new Integer(i++));
        propIndex.put("AutoFit", new Integer(i++));
        propIndex.put("Name_", new Integer(i++));
        propIndex.put("ExternalCSSClassValue", new Integer(i++));
        propIndex.put("UDOResultName", new Integer(i++));
        propIndex.put("VerticalAlignment", new Integer(i++));
        propIndex.put("Italic", new Integer(i++));
        propIndex.put("id", new Integer(i++));
        propIndex.put("Underline", new Integer(i++));
        propIndex.put("Style", new Integer(i++));
        propIndex.put("JoinOP", new Integer(i++));
        propIndex.put("LinkCatalog", new Integer(i++));
        propIndex.put("ParaValueInMaster", new Integer(i++));
        propIndex.put("Bind", new Integer(i++));
        propIndex.put("MasterJoin", new Integer(i++));
        propIndex.put("Filterable", new Integer(i++));
        propIndex.put("RightLine", new Integer(i++));
        propIndex.put("Foreground", new Integer(i++));
        propIndex.put("RecordLocation", new Integer(i++));
        propIndex.put("WebStyleGroup", new Integer(i++));
        propIndex.put("display", new Integer(i++));
        propIndex.put("MaxWidth", new Integer(i++));
        propIndex.put("WebStyleName", new Integer(i++));
        propIndex.put("ColumnIndex", new Integer(i++));
        propIndex.put("Height_by", new Integer(i++));
        propIndex.put("LinkTargetComponent", new Integer(i++));
        propIndex.put("IsXHeader", new Integer(i++));
        propIndex.put("MasterCols", new Integer(i++));
        propIndex.put("BindColumn", new Integer(i++));
        propIndex.put("StyleName", new Integer(i++));
        propIndex.put("class", new Integer(i++));
        propIndex.put("RowIndex", new Integer(i++));
        propIndex.put("ExportToDHTML", new Integer(i++));
        propIndex.put("Abbr", new Integer(i++));
        propIndex.put("Headers", new Integer(i++));
        propIndex.put("Axis", new Integer(i++));
        propIndex.put("HrefLang", new Integer(i++));
        propIndex.put("Lang", new Integer(i++));
        propIndex.put("ExternalStyle", new Integer(i++));
        propIndex.put("ExternalAccessKey", new Integer(i++));
        propIndex.put("ExternalDir", new Integer(i++));
        propIndex.put("ExternalTabIndex", new Integer(i++));
        propIndex.put("LongDesc", new Integer(i++));
        propIndex.put("ExternalTitle", new Integer(i++));
        propIndex.put("ExternalID", new Integer(i++));
    }
    /**
     * Groups property names for display. IsXHeader and Depth belong to no group, SuppressAggreate
     * is in Others, and Scope, Abbr, Headers and Axis are in Accessibility.
     */
    private static final HashVector propGroups = new HashVector(7);

    static {
        String key = null; 
        Vector value = null;
        key = "TextFormat";
        value = new Vector(12);
        value.add("Text");
        value.add("FontFace");
        value.add("FontSize");
        value.add("Bold");
        value.add("Italic");
        value.add("StrikeOut");
        value.add("Underline");
        value.add("MaxWidth");
        value.add("WordWrap");
        value.add("TransWhileToHtml");
        value.add("VerticalAlignment");
        value.add("HorizontalAlignment");
        propGroups.put(key, value); 
        key = "Color";
        value = new Vector(2);
        value.add("Background");
        value.add("Foreground");
        propGroups.put(key, value); 
        key = "CSS";
        value = new Vector(3);
        value.add("Style");
        value.add("id");
        value.add("class");
        propGroups.put(key, value); 
        key = "Padding";
        value = new Vector(4);
        value.add("padding-top");
        value.add("padding-bottom");
        value.add("padding-left");
        value.add("padding-right");
        propGroups.put(key, value); 
        key = "Border";
        value = new Vector(8);
        value.add("BorderWidth");
        value.add("TopLine");
        value.add("BottomLine");
        value.add("LeftLine");
        value.add("RightLine");
        value.add("Shadow");
        value.add("BorderColor");
        value.add("ShadowColor");
        propGroups.put(key, value); 
        key = "Pattern";
        value = new Vector(2);
        value.add("PatternColor");
        value.add("PatternStyle");
        propGroups.put(key, value); 
        key = "Others";
        value = new Vector(18);
        value.add("ExportToDHTML");
        value.add("Invisible");
        value.add("Suppressed");
        value.add("SuppressedIfNoRecords");
        value.add("RecordLocation");
        value.add("ExportToCSV");
        value.add("ExportToXLS");
        value.add("Link");
        value.add("EnableHyperlinkOnPDF");
        value.add("EnableHyperlinkOnExcel");
        value.add("EnableHyperlinkOnHTML");
        value.add("TransferStyle");
        value.add("GotoDetail");
        value.add("FilterOptions");
        value.add("Sortable");
        value.add("Filterable");
        value.add("BindColumn");
        value.add("SuppressAggreate");
        propGroups.put(key, value); 
        key = "Accessibility";
        value = new Vector(14);
        value.add("ExternalCSSClassValue");
        value.add("ExternalID");
        value.add("ExternalStyle");
        value.add("ExternalAccessKey");
        value.add("ExternalDir");
        value.add("ExternalTabIndex");
        value.add("ExternalTitle");
        value.add("LongDesc");
        value.add("Lang");
        value.add("HrefLang");
        value.add("Abbr");
        value.add("Axis");
        value.add("Headers");
        value.add("Scope");
        propGroups.put(key, value); 
    }

    /**
     * Groups are offered only while the object is editable; otherwise null is returned.
     */
    public HashVector getPropGrpsDesc() {
        if (bEditable) {
            return propGroups;
        } else
            return null;
    }

}
