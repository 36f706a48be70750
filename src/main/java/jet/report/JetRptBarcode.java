/*
 * Describes a barcode field in a report, holding each barcode setting as an editable property
 * object owned by the field. Both constructors build the properties through initProperties; the
 * second then overwrites them from another object and from a BarcodeConstraints instance, which it
 * keeps. getPreferredSize writes the current property values, font and colours into that kept
 * constraints object and returns the size it computes. Static tables map every property name to a
 * fixed index and sort names into named groups for editing.
 */
package jet.report;

import barcode.linearBarcode.BarcodeConstraints;

import java.awt.Dimension;
import java.awt.Font;
import java.util.HashMap;
import java.util.Vector;

import jet.JResource;
import jet.controls.JetBoolean;
import jet.controls.JetColumnName;
import jet.controls.JetEnumeration;
import jet.controls.JetNumber;
import jet.controls.JetObject;
import jet.controls.JetString;
import jet.util.FontSets;
import jet.util.HashVector;

public class JetRptBarcode extends JetRptDBField{
    public JetNumber barheight,narrowwidth,ratio,quietzone,orientation;
	public JetBoolean hrdisplay,checkenable,paramdatasource,useDefaultMessage;
	public JetString message,supplement,displayNull;
    public JetEnumeration bar128,symbology,scalemode;
    /**
     * Starts as a new instance but the second constructor replaces it with the caller's object, so
     * later getPreferredSize calls write their setters into that shared caller object as well.
     */
    private BarcodeConstraints constraints=new BarcodeConstraints();
    public JetColumnName param;
    /**
     * initProperties must run first, since every property field is null until it does; the object
     * type code and the inherited sNFormat are set only after that.
     */
    public JetRptBarcode(){
        initProperties();
        setObjectType(264);
        sNFormat="";
    }

    /**
     * Order matters: this() creates the properties, copyProperties then fills them from src, and
     * only then are the barcode settings from bc written, so the values from bc win over anything
     * copied from src.
     */
    public JetRptBarcode(JetObject src, BarcodeConstraints bc){
        this();
        JetObject.copyProperties(this,src);
        // Enumeration properties are stored as Integer objects, which getPreferredSize later casts
        // back with (Integer).
        bar128.set(new Integer(bc.getBar128Type()));
        checkenable.set(bc.getBarCheckEnable());
        narrowwidth.set( bc.getBarNarrowWidth()) ;
        message.set(bc.getBarMessage()) ;
        quietzone.set( bc.getBarQuietZone());
        ratio.set(bc.getBarRatio());
        scalemode.set(new Integer(bc.getBarScaleMode()));
        supplement.set(bc.getBarSupplement()) ;
        symbology.set( new Integer(bc.getBarSymbology())) ;
        // the Code 128 type is only editable for symbology 5
        if (bc.getBarSymbology() != 5 )
         bar128.setEditFlag(0);
        barheight.set(bc.getBarHeight());
        hrdisplay.set(bc.getBarHRDisplay());
        orientation.set(bc.getBarOrientation());
        // From here on getPreferredSize mutates bc itself rather than a private copy.
        constraints=bc;
        // Only a parameter-field source switches the flag on; for any other source it keeps
        // whatever value the earlier steps left.
        if (src instanceof JetRptParameterField){
            paramdatasource.set(true);
        }

    }

    /**
     * Every call rebuilds the whole constraints state from the current properties, so edits made
     * to properties since the last call are reflected in the returned size.
     */
    public Dimension getPreferredSize() {


        // 设置大小
        String ff = getProperty("FontFace").toString();
        // Style bits are combined with OR: Bold alone gives Font.BOLD (1), Bold and Italic give 1
        // | 2 = 3, neither gives Font.PLAIN (0).
        int fs = 0 ;
        if ( ((JetBoolean)getProperty("Bold")).get() )
            fs = Font.BOLD ;
        if ( ((JetBoolean)getProperty("Italic")).get() )
            fs |= Font.ITALIC ;
        int fh = ((JetNumber)getProperty("FontSize")).get()	;
        // Guards the case where constraints has been cleared; a fresh object is created and then
        // filled by the setters below.
        if (constraints==null){
            constraints= new BarcodeConstraints();
            constraints.setBarScaleMode(2);
        }
        constraints.setBarHRFont(FontSets.getFont(ff, fs, fh ));
        constraints.setBar128Type((Integer)bar128.get());
        constraints.setBarCheckEnable(checkenable.get());
        // Number properties are narrowed to short here, so values outside the short range do not
        // reach the constraints unchanged.
        constraints.setBarNarrowWidth((short)narrowwidth.get());
        constraints.setBarMessage(message.get());
        constraints.setBarQuietZone((short)quietzone.get());
        constraints.setBarRatio(ratio.get());
        // The casts assume the enumerations still hold Integer values, as set in initProperties
        // and the second constructor.
        constraints.setBarScaleMode((Integer)scalemode.get());
        constraints.setBarSupplement(supplement.get());
        constraints.setBarSymbology((Integer)symbology.get());
        constraints.setBarHeight((short)barheight.get());
        constraints.setBarHRDisplay(hrdisplay.get());
        // Background comes from this field's own backColor property, while the foreground goes
        // through the superclass getter.
        constraints.setBackground(backColor.get());
        constraints.setForeground(super.getForeColor());
        constraints.setBarOrientation(orientation.get());
        // The size depends on every setter above having run first; adding a barcode property means
        // adding its setter before this line.
        return constraints.getPreferredSize() ;
    }

    /**
     * Fixed, unlocalised name, unlike getPrefix, which looks up the same key through JResource.
     */
    public String getInstancePrefix(){return "Barcode";}

    public String getPrefix(){
        return JResource.getMessage("Barcode");
    }

    /**
     * True when the second constructor received a parameter field as its source, or when the
     * property was set to true later.
     */
    public boolean isParamDataSource(){
        return paramdatasource.get();
    }
	/**
	 * 属性索引表
	 */
	private final static HashMap propertyIndex = new HashMap(129);

	/**
	 * Eleven named groups of property names, filled once in the static block and shared by every
	 * instance.
	 */
	private final static HashVector propertyGroups;

	static
	{

		// Each put uses the current value and then increments it, so names get consecutive indexes
		// in insertion order: LinkURLTargetFrame 0, Message 1, DetailJoin 2, up to ExternalID 137
		// across the 138 entries; inserting or moving a line shifts every index after it.
		int index = 0;

		propertyIndex.put("LinkURLTargetFrame", new Integer(index++));
		propertyIndex.put("Message", new Integer(index++));
		propertyIndex.put("DetailJoin", new Integer(index++));
		propertyIndex.put("QualifyName", new Integer(index++));
		propertyIndex.put("RTFID", new Integer(index++));
		propertyIndex.put("Suppressed", new Integer(index++));
		propertyIndex.put("EnableHyperlinkOnPDF", new Integer(index++));
		propertyIndex.put("SuppressedIfNoRecords", new Integer(index++));
		propertyIndex.put("AnchorDispValue", new Integer(index++));
		propertyIndex.put("padding-top", new Integer(index++));
		propertyIndex.put("EnableHyperlinkOnExcel", new Integer(index++));
		propertyIndex.put("UDORenderName", new Integer(index++));
		propertyIndex.put("DetailCols", new Integer(index++));
		propertyIndex.put("ExportToXLS", new Integer(index++));
		propertyIndex.put("NarrowWidth", new Integer(index++));
		propertyIndex.put("BLMasterJoin", new Integer(index++));
		propertyIndex.put("DetailReport", new Integer(index++));
		propertyIndex.put("TransWhileToHtml", new Integer(index++));
		propertyIndex.put("Next", new Integer(index++));
		propertyIndex.put("BLDetailJoin", new Integer(index++));
		propertyIndex.put("padding-bottom", new Integer(index++));
		propertyIndex.put("LeftLine", new Integer(index++));
		propertyIndex.put("ExportToCSV", new Integer(index++));
		propertyIndex.put("Orientation", new Integer(index++));
		propertyIndex.put("DisplayName", new Integer(index++));
		propertyIndex.put("clear", new Integer(index++));
		propertyIndex.put("BLMasterCols", new Integer(index++));
		propertyIndex.put("Width", new Integer(index++));
		propertyIndex.put("PatternStyle", new Integer(index++));
		propertyIndex.put("BLDetailCols", new Integer(index++));
		propertyIndex.put("Shadow", new Integer(index++));
		propertyIndex.put("ParaInDetail", new Integer(index++));
		propertyIndex.put("DrillToDetail", new Integer(index++));
		propertyIndex.put("FilterOptions", new Integer(index++));
		propertyIndex.put("Bold", new Integer(index++));
		propertyIndex.put("Format", new Integer(index++));
		propertyIndex.put("UseDefaultMessage", new Integer(index++));
		propertyIndex.put("Invisible", new Integer(index++));
		propertyIndex.put("HorizontalAlignment", new Integer(index++));
		propertyIndex.put("BorderColor", new Integer(index++));
		propertyIndex.put("CacheValue", new Integer(index++));
		propertyIndex.put("PopUpNewWindow", new Integer(index++));
		propertyIndex.put("SameEncode", new Integer(index++));
		propertyIndex.put("Background", new Integer(index++));
		propertyIndex.put("__isModifyWidth", new Integer(index++));
		propertyIndex.put("FontSize", new Integer(index++));
		propertyIndex.put("Operators", new Integer(index++));
		propertyIndex.put("DetailTargetComponent", new Integer(index++));
		propertyIndex.put("padding-left", new Integer(index++));
		propertyIndex.put("ValueDelimiter", new Integer(index++));
		propertyIndex.put("Parameter", new Integer(index++));
		propertyIndex.put("ObjectIndex", new Integer(index++));
		propertyIndex.put("PatternColor", new Integer(index++));
		propertyIndex.put("Y_by", new Integer(index++));
		propertyIndex.put("FontFace", new Integer(index++));
		propertyIndex.put("WordWrap", new Integer(index++));
		propertyIndex.put("TopLine", new Integer(index++));
		propertyIndex.put("ShadowColor", new Integer(index++));
		propertyIndex.put("Ratio", new Integer(index++));
		propertyIndex.put("Y", new Integer(index++));
		propertyIndex.put("float", new Integer(index++));
		propertyIndex.put("Link", new Integer(index++));
		propertyIndex.put("X", new Integer(index++));
		propertyIndex.put("Alignment", new Integer(index++));
		propertyIndex.put("EnableHyperlinkOnHTML", new Integer(index++));
		propertyIndex.put("DisplayNull", new Integer(index++));
		propertyIndex.put("padding-right", new Integer(index++));
		propertyIndex.put("Supplement", new Integer(index++));
		propertyIndex.put("UDOName", new Integer(index++));
		propertyIndex.put("z-order", new Integer(index++));
		propertyIndex.put("attLabel", new Integer(index++));
		propertyIndex.put("BottomLine", new Integer(index++));
		propertyIndex.put("TOCAnchor", new Integer(index++));
		propertyIndex.put("refMode", new Integer(index++));
		propertyIndex.put("Height", new Integer(index++));
		propertyIndex.put("BorderWidth", new Integer(index++));
		propertyIndex.put("DataSource", new Integer(index++));
		propertyIndex.put("Title", new Integer(index++));
		propertyIndex.put("ColumnName", new Integer(index++));
		propertyIndex.put("HRDisplay", new Integer(index++));
		propertyIndex.put("StrikeOut", new Integer(index++));
		propertyIndex.put("X_by", new Integer(index++));
		propertyIndex.put("GotoDetail", new Integer(index++));
		propertyIndex.put("BarHeight", new Integer(index++));
		propertyIndex.put("Width_by", new Integer(index++));
		propertyIndex.put("Prev", new Integer(index++));
		propertyIndex.put("QuietZone", new Integer(index++));
		propertyIndex.put("DataMappingFile", new Integer(index++));
		propertyIndex.put("Logics", new Integer(index++));
		propertyIndex.put("TransferStyle", new Integer(index++));
		propertyIndex.put("position", new Integer(index++));
		propertyIndex.put("AutoFit", new Integer(index++));
		propertyIndex.put("Name_", new Integer(index++));
		propertyIndex.put("ExternalCSSClassValue", new Integer(index++));
		propertyIndex.put("UDOResultName", new Integer(index++));
		propertyIndex.put("ForTable", new Integer(index++));
		propertyIndex.put("ScaleMode", new Integer(index++));
		propertyIndex.put("VerticalAlignment", new Integer(index++));
		propertyIndex.put("Italic", new Integer(index++));
		propertyIndex.put("id", new Integer(index++));
		propertyIndex.put("Underline", new Integer(index++));
		propertyIndex.put("Style", new Integer(index++));
		propertyIndex.put("SuppressedIfNull", new Integer(index++));
		propertyIndex.put("JoinOP", new Integer(index++));
		propertyIndex.put("LinkCatalog", new Integer(index++));
		propertyIndex.put("ParaValueInMaster", new Integer(index++));
        propertyIndex.put("Bind", new Integer(index++));
		propertyIndex.put("MasterJoin", new Integer(index++));
        propertyIndex.put("BLColumnName", new Integer(index++));
		propertyIndex.put("RightLine", new Integer(index++));
		propertyIndex.put("ParamDataSource", new Integer(index++));
		propertyIndex.put("RuntimeColumnName", new Integer(index++));
		propertyIndex.put("Foreground", new Integer(index++));
		propertyIndex.put("Bar128Type", new Integer(index++));
		propertyIndex.put("RecordLocation", new Integer(index++));
		propertyIndex.put("WebStyleGroup", new Integer(index++));
		propertyIndex.put("display", new Integer(index++));
		propertyIndex.put("MaxWidth", new Integer(index++));
		propertyIndex.put("WebStyleName", new Integer(index++));
		propertyIndex.put("ColumnIndex", new Integer(index++));
		propertyIndex.put("Height_by", new Integer(index++));
		propertyIndex.put("LinkTargetComponent", new Integer(index++));
		propertyIndex.put("MasterCols", new Integer(index++));
		propertyIndex.put("StyleName", new Integer(index++));
		propertyIndex.put("class", new Integer(index++));
		propertyIndex.put("CheckEnable", new Integer(index++));
		propertyIndex.put("RowIndex", new Integer(index++));
		propertyIndex.put("Symbology", new Integer(index++));
		propertyIndex.put("ExportToDHTML", new Integer(index++));
		propertyIndex.put("HrefLang", new Integer(index++));
		propertyIndex.put("Lang", new Integer(index++));
		propertyIndex.put("ExternalStyle", new Integer(index++));
		propertyIndex.put("ExternalAccessKey", new Integer(index++));
		propertyIndex.put("ExternalDir", new Integer(index++));
		propertyIndex.put("ExternalTabIndex", new Integer(index++));
		propertyIndex.put("LongDesc", new Integer(index++));
		propertyIndex.put("ExternalTitle", new Integer(index++));
		propertyIndex.put("ExternalID", new Integer(index++));

		// 属性的分类
		propertyGroups = new HashVector(11);
		// Both variables are reused for each group; only the Vector is replaced per group.
		Vector v = null;
		String groupName = null;

		// Geometry
		groupName = "Geometry";
		// A new Vector per group is required, since reusing one would make every group share and
		// accumulate the same list; each initial capacity equals the number of names added.
		v = new Vector(4);
		v.add("X");
		v.add("Y");
		v.add("Width");
		v.add("Height");
		// Stored under the group name, so a second put with the same name would replace the
		// earlier list.
		propertyGroups.put(groupName, v);

		// Color
		groupName = "Color";
		v = new Vector(2);
		v.add("Background");
		v.add("Foreground");
		propertyGroups.put(groupName, v);

		// CSS
		groupName = "CSS";
		v = new Vector(4);
		v.add("Style");
		v.add("id");
		v.add("class");
		v.add("ExternalCSSClassValue");
		propertyGroups.put(groupName, v);

		// Excel
		groupName = "Excel";
		v = new Vector(2);
		v.add("ColumnIndex");
		v.add("RowIndex");
		propertyGroups.put(groupName, v);

		// Padding
		groupName = "Padding";
		v = new Vector(4);
		v.add("padding-top");
		v.add("padding-bottom");
		v.add("padding-left");
		v.add("padding-right");
		propertyGroups.put(groupName, v);

		// Border
		groupName = "Border";
		v = new Vector(8);
		v.add("BorderWidth");
		v.add("TopLine");
		v.add("BottomLine");
		v.add("LeftLine");
		v.add("RightLine");
		v.add("Shadow");
		v.add("BorderColor");
		v.add("ShadowColor");
		propertyGroups.put(groupName, v);

		// Pattern
		groupName = "Pattern";
		v = new Vector(2);
		v.add("PatternColor");
		v.add("PatternStyle");
		propertyGroups.put(groupName, v);

		// TextFormat
		groupName = "TextFormat";
		v = new Vector(12);
		v.add("FontFace");
		v.add("FontSize");
		v.add("Bold");
		v.add("Italic");
		v.add("StrikeOut");
		v.add("Underline");
		v.add("AutoFit");
		v.add("MaxWidth");
		v.add("WordWrap");
		v.add("TransWhileToHtml");
		v.add("VerticalAlignment");
		v.add("HorizontalAlignment");
		propertyGroups.put(groupName, v);

		// Others
		groupName = "Others";
		// Twenty-two general-purpose property names; ColumnName and DisplayNull are editable here
		// rather than in a group of their own.
		v = new Vector(22);
		v.add("position");
		v.add("ExportToDHTML");
		v.add("Invisible");
		v.add("Suppressed");
		v.add("SuppressedIfNoRecords");
		v.add("RecordLocation");
		v.add("ExportToCSV");
		v.add("ExportToXLS");
		v.add("Link");
		v.add("EnableHyperlinkOnPDF");
		v.add("EnableHyperlinkOnExcel");
		v.add("EnableHyperlinkOnHTML");
		v.add("DetailReport");
		v.add("TransferStyle");
		v.add("GotoDetail");
		v.add("FilterOptions");
		v.add("DataMappingFile");
		v.add("SuppressedIfNull");
		v.add("DisplayNull");
		v.add("ColumnName");
		v.add("ValueDelimiter");
		v.add("CacheValue");
		propertyGroups.put(groupName, v);

		// Barcode
		groupName = "Barcode";
		// All thirteen names match properties created in initProperties, which ties this group to
		// the barcode settings that getPreferredSize reads.
		v = new Vector(13);
		v.add("BarHeight");
		v.add("NarrowWidth");
		v.add("HRDisplay");
		v.add("Supplement");
		v.add("Orientation");
		v.add("ScaleMode");
		v.add("Message");
		v.add("UseDefaultMessage");
		v.add("Ratio");
		v.add("CheckEnable");
		v.add("QuietZone");
		v.add("Symbology");
		v.add("Bar128Type");
		propertyGroups.put(groupName, v);

		// TOC
		groupName = "TOC";
		v = new Vector(2);
		v.add("TOCAnchor");
		v.add("AnchorDispValue");
		propertyGroups.put(groupName, v);
	}

	/**
	 * Returns the shared static map itself, so any change a caller makes to it affects every
	 * barcode field.
	 */
	public HashMap getIndecialMap()
	{
		return propertyIndex;
	}
    /**
     * Each property registers with this owner under a name that must match a key in propertyIndex;
     * the third argument is the initial value given to the property constructor.
     */
    private void initProperties(){
        barheight=new JetNumber(this, "BarHeight",50);
        bar128= new JetEnumeration(this, "Bar128Type",10);
        narrowwidth=new JetNumber(this, "NarrowWidth");
        hrdisplay= new JetBoolean(this, "HRDisplay",true);
        message=new JetString(this, "Message","");
        ratio=new JetNumber(this, "Ratio",2);
        checkenable= new JetBoolean(this, "CheckEnable",true);
        quietzone=new JetNumber(this, "QuietZone");
        symbology=new JetEnumeration(this, "Symbology",92);
        supplement= new JetString(this, "Supplement","");
        scalemode=new JetEnumeration(this, "ScaleMode",11);
        param=new JetColumnName(this,"Parameter");
        paramdatasource=new JetBoolean(this,"ParamDataSource",false);
        orientation=new JetNumber(this,"Orientation",0);
        useDefaultMessage=new JetBoolean(this,"UseDefaultMessage",false);
        displayNull=new JetString(this,"DisplayNull");
        // The null-display text is set after construction rather than passed as an initial value.
        displayNull.set("invalide");
        // These sets override the constructor arguments above: CheckEnable ends as false even
        // though it was created with true, and a new field defaults to scale mode 2, symbology 5
        // and Code 128 type 3.
        scalemode.set(new Integer(2));
        checkenable.set(false);
        symbology.set(new Integer(5));
        bar128.set(new Integer(3));

    }

	/**
	 * Callers get the groups only while the inherited bEditable flag is true and must handle null
	 * otherwise.
	 */
	public HashVector getPropGrpsDesc()
	{
		return bEditable ? propertyGroups : null;
	}

}
