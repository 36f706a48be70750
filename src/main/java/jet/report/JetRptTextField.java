/*
 * Models a report label whose text is either a fixed string or a formula, and carries that text
 * through editing, property updates, rendering and binary export. sNText holds the fixed value,
 * cFText holds the formula, and bFText decides which one getText uses. Only the name Text is
 * keyed, to id 46, in propertyIds; toPrimitive, setChangeBy and setPrimUnit act on that id and
 * hand other names to the superclass. The text property is created only by setEditable. writePrim
 * appends a Text slot after the superclass primitives.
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
import jet.controls.JetMultiValue;
import jet.controls.JetProperty;
import jet.controls.JetReference;
import jet.controls.JetString;
import jet.controls.JetStringList;
import jet.datastream.JRObjectResult;
import jet.ie.WriterTool;
import jet.util.CharBinaryFormat;
import jet.util.HashVector;

/**
 * Label
 */

public class JetRptTextField extends JetRptField {

	/**
	 * @semantics 文本属性.
	 */
	public JetString text;

	/**
	 * @semantics 静态文本.
	 */
	public String sNText = "";

	/**
	 * @semantics 动态文本公式.
	 */
	public String cFText;

	/**
	 * @semantics 动态文本标志.
	 */
	public boolean bFText = false;

    /**
     * Set on the first getPrimProp call. From then on the cached table is returned without asking
     * the superclass again.
     */
    private boolean primPropsReady = false;
    /**
     * Replaced wholesale on the first getPrimProp call, so this empty table is only what the field
     * holds before that call.
     */
    private Hashtable primProps = new Hashtable();
    /**
     * Shared by all instances and holds only Text, so any other name misses here and goes to the
     * superclass in the dispatch methods.
     */
    private static Hashtable propertyIds = new Hashtable();

    /**
     * Builds the table lazily: the superclass table is taken once and Text is added with id 46,
     * the same id used in propertyIds and the case labels. Later changes on the superclass side
     * are not picked up.
     */
    public Hashtable getPrimProp(){
          if(!primPropsReady){
          primPropsReady = true;
          primProps = super.getPrimProp();
          primProps.put("Text",new Integer(46));
          }
          return primProps;
    }
	static {
        // The ids here must equal the case labels in toPrimitive, setChangeBy and setPrimUnit.
        // Changing 46 in only one place would stop the switch from matching Text.
        propertyIds.put("Text",new Integer(46));
    }
	/**
	 * @operation   构造方法
	 */
	public JetRptTextField() {
		super();
		// Runs after super() has completed, so the inherited style property it adjusts already
		// exists.
		initLabelStyle();

		primProSize++;

		setObjectType(257);

	}

	/**
	 * Superclass setup comes first, then the text property is created. Until this runs, text stays
	 * null and toPrimitive returns without doing anything.
	 */
	public void setEditable(){
		super.setEditable();
		initText();
	}

	public void toPrimitive(String name){
  		if(text == null)
  		  	return;
  		int id = 0;
  		String strFormula = null;
  		// Names outside propertyIds are handled entirely by the superclass, and the method
  		// returns.
  		Integer objInt = (Integer)propertyIds.get(name);
        if(objInt == null){
 		    super.toPrimitive(name);
            return;
        }else id = objInt.intValue();

  		switch(((Integer)propertyIds.get(name)).intValue()){

  		    // Copies the fixed value and any formula out of the property. bFText becomes true
  		    // exactly when a formula is present. For example, a property holding formula F gives
  		    // bFText true and registers F under id 46, while one with no formula only updates
  		    // sNText.
  		    case 46:
  		            sNText = text.get();
  		            cFText = (String)text.getChangeByObject();
  		            bFText = cFText != null;
  		            if(bFText) strFormula = cFText;
  		            break;
  		}
  		if(strFormula != null){
  		    addPrimByF(strFormula,id);
  		}
	}

   /**
	* @operation   获取对象的前缀名称
	* @return   java.lang.String
	*/
   public String getInstancePrefix() {
		return "Label";
   }
   /**
    * @operation   获取前缀名称
    */
   public String getPrefix()
    {
   		// Unlike getInstancePrefix, which returns a fixed string, this looks the prefix up as a
   		// resource message.
   		return JResource.getMessage("Label");
    }

    public void afterInit(){
        // qualifyName was created in initLabelStyle during construction, so it is non-null here.
        // It is filled before the superclass afterInit runs.
        qualifyName.set(getQualifyName());
        super.afterInit();
    }
	/**
	 * @operation   获取文本内容
	 * @return   java.lang.String
	 */
	public String getText(JRObjectResult result) {
		// With no formula the result is never touched, so a null result is acceptable on this path
		// only.
		if (!bFText) {
			return sNText;
		}

		// The result evaluates the formula with sNText passed as the fallback argument. The
		// returned string is then reformatted through CharBinaryFormat with a fixed pattern.
		String s = result.getString(cFText, sNText);
		CharBinaryFormat cbf = new CharBinaryFormat("XXXXXXXXX...");
		return cbf.format(s);
	}

  /**
   * Makes the same choice as the single-argument form, but evaluates the formula against the given
   * record and returns the string without the CharBinaryFormat step.
   */
  public String getText(JRObjectResult result,Record record) {
    if (!bFText)
        return sNText;

    return result.getString(cFText, record,sNText);

  }

	/**
	 * @operation   另一种设置方法
	 */
	public void setChangeBy(String name, String value) {
		// For Text, the value is taken as a formula: bFText is switched on, cFText is replaced and
		// the formula is registered under id 46. For any other name, id stays 0, the switch
		// matches nothing and the superclass handles it.
		boolean bSet = false;
        int id = 0;
        Integer objInt = (Integer)propertyIds.get(name);
        if(objInt != null)
        	id = objInt.intValue();
        else {
      		super.setChangeBy(name,value);
        }

  		switch(id){

  		    case 46:
  		        bSet = true;
                // sNText is left as it was, so it remains the fallback that getText passes along
                // with the formula.
                bFText = true;
  		        cFText = value;
  		        break;
  		}
       if(bSet){
  		 addPrimByF(value,id);
       }else
        super.setChangeBy(name,value);
	}

	/**
	 * @operation   另一种设置方式
	 */
	public void setPrimUnit(String name, String value) {
		// For Text only the fixed string changes; bFText and cFText are untouched. If a formula is
		// already active, getText keeps evaluating it and sNText serves only as its fallback.
		boolean bSet = false;
	    int id = 0;
        Integer objInt = (Integer)propertyIds.get(name);
        if(objInt != null)
        	id = objInt.intValue();
        else {
      		super.setPrimUnit(name,value);
        }


  		switch(id){

  		    case 46:
  		        sNText = value;
  		        bSet = true;
  		        break;
  		}
       if(!bSet){
        super.setPrimUnit(name,value);
       }
	}

	/**
	 * The superclass writes its primitives first and returns the next free slot number. hv maps
	 * each primitive name to its slot, so Text reuses a slot already assigned and takes a new one
	 * only otherwise. For example, if super returns 12 and hv lacks Text, Text gets 12 and 13 is
	 * returned. If hv already maps Text to 5, 12 is returned unchanged.
	 */
	public short writePrim(short startIndex, HashVector hv,
			DataOutput dataoutputstream) throws IOException{

		startIndex = super.writePrim(startIndex,hv,dataoutputstream);

		String str = "Text";

        Short s = (Short)hv.get(str);
        if(s == null){
           s = new Short(startIndex++);
           hv.put(str,s);
        }

        // The flag, the fixed string and the formula are all passed under slot s. cFText may be
        // null when no formula has been set.
        WriterTool.writePrimString(s,bFText,sNText,cFText,dataoutputstream);

 		return startIndex;
    }

   /**
	* @semantics  属性索引名.
	*/
	private static final HashMap indexByProperty = new HashMap(102);
	static {
		// Positions follow insertion order from 0: LinkURLTargetFrame is 0, Text is 70 and
		// ExternalID is 110, making 111 names. Text's position here is unrelated to its id 46 in
		// propertyIds. The 102 is only the initial capacity, and inserting a name mid-list shifts
		// every later position.
		int i = 0;
    	indexByProperty.put("LinkURLTargetFrame",new Integer(	i++));
        indexByProperty.put("DetailJoin",new Integer(	i++));
        indexByProperty.put("QualifyName",new Integer(	i++));
        indexByProperty.put("RTFID",new Integer(	i++));
        indexByProperty.put("Suppressed",new Integer(	i++));
        indexByProperty.put("EnableHyperlinkOnPDF",new Integer(	i++));
        indexByProperty.put("SuppressedIfNoRecords",new Integer(	i++));
        indexByProperty.put("AnchorDispValue",new Integer(	i++));
        indexByProperty.put("padding-top",new Integer(	i++));
        indexByProperty.put("EnableHyperlinkOnExcel",new Integer(	i++));
        indexByProperty.put("UDORenderName",new Integer(	i++));
        indexByProperty.put("DetailCols",new Integer(	i++));
        indexByProperty.put("ExportToXLS",new Integer(	i++));
        indexByProperty.put("Sortable",new Integer(	i++));
        indexByProperty.put("BLMasterJoin",new Integer(	i++));
        indexByProperty.put("DetailReport",new Integer(	i++));
        indexByProperty.put("TransWhileToHtml",new Integer(	i++));
        indexByProperty.put("BLDetailJoin",new Integer(	i++));
        indexByProperty.put("padding-bottom",new Integer(	i++));
        indexByProperty.put("LeftLine",new Integer(	i++));
        indexByProperty.put("ExportToCSV",new Integer(	i++));
        indexByProperty.put("DisplayName",new Integer(	i++));
        indexByProperty.put("clear",new Integer(	i++));
        indexByProperty.put("BLMasterCols",new Integer(	i++));
        indexByProperty.put("Width",new Integer(	i++));
        indexByProperty.put("PatternStyle",new Integer(	i++));
        indexByProperty.put("BLDetailCols",new Integer(	i++));
        indexByProperty.put("Shadow",new Integer(	i++));
        indexByProperty.put("ParaInDetail",new Integer(	i++));
        indexByProperty.put("FilterOptions",new Integer(	i++));
        indexByProperty.put("Bold",new Integer(	i++));
        indexByProperty.put("Format",new Integer(	i++));
        indexByProperty.put("Invisible",new Integer(	i++));
        indexByProperty.put("HorizontalAlignment",new Integer(	i++));
        indexByProperty.put("BorderColor",new Integer(	i++));
        indexByProperty.put("PopUpNewWindow",new Integer(	i++));
        indexByProperty.put("SameEncode",new Integer(	i++));
        indexByProperty.put("Background",new Integer(	i++));
        indexByProperty.put("FontSize",new Integer(	i++));
        indexByProperty.put("Operators",new Integer(	i++));
        indexByProperty.put("DetailTargetComponent",new Integer(	i++));
        indexByProperty.put("padding-left",new Integer(	i++));
        indexByProperty.put("ObjectIndex",new Integer(	i++));
        indexByProperty.put("PatternColor",new Integer(	i++));
        indexByProperty.put("Y_by",new Integer(	i++));
        indexByProperty.put("FontFace",new Integer(	i++));
        indexByProperty.put("WordWrap",new Integer(	i++));
        indexByProperty.put("TopLine",new Integer(	i++));
		indexByProperty.put("ShadowColor",new Integer(	i++));
        indexByProperty.put("Y",new Integer(	i++));
        indexByProperty.put("float",new Integer(	i++));
        indexByProperty.put("Link",new Integer(	i++));
        indexByProperty.put("X",new Integer(	i++));
        indexByProperty.put("Alignment",new Integer(	i++));
        indexByProperty.put("EnableHyperlinkOnHTML",new Integer(	i++));
        indexByProperty.put("padding-right",new Integer(	i++));
        indexByProperty.put("UDOName",new Integer(	i++));
        indexByProperty.put("z-order",new Integer(	i++));
        indexByProperty.put("BottomLine",new Integer(	i++));
        indexByProperty.put("TOCAnchor",new Integer(	i++));
        indexByProperty.put("refMode",new Integer(	i++));
        indexByProperty.put("Height",new Integer(	i++));
        indexByProperty.put("BorderWidth",new Integer(	i++));
        indexByProperty.put("StrikeOut",new Integer(	i++));
        indexByProperty.put("X_by",new Integer(	i++));
        indexByProperty.put("GotoDetail",new Integer(	i++));
        indexByProperty.put("Width_by",new Integer(	i++));
        indexByProperty.put("Logics",new Integer(	i++));
        indexByProperty.put("TransferStyle",new Integer(	i++));
        indexByProperty.put("position",new Integer(	i++));
        indexByProperty.put("Text",new Integer(	i++));
        indexByProperty.put("AutoFit",new Integer(	i++));
        indexByProperty.put("Name_",new Integer(	i++));
        indexByProperty.put("ExternalCSSClassValue",new Integer(	i++));
        indexByProperty.put("UDOResultName",new Integer(	i++));
        indexByProperty.put("VerticalAlignment",new Integer(	i++));
        indexByProperty.put("Italic",new Integer(	i++));
        indexByProperty.put("id",new Integer(	i++));
        indexByProperty.put("Underline",new Integer(	i++));
        indexByProperty.put("Style",new Integer(	i++));
        indexByProperty.put("JoinOP",new Integer(	i++));
        indexByProperty.put("LinkCatalog",new Integer(	i++));
        indexByProperty.put("ParaValueInMaster",new Integer(	i++));
        indexByProperty.put("Bind",new Integer(	i++));
        indexByProperty.put("MasterJoin",new Integer(	i++));
        indexByProperty.put("Filterable",new Integer(	i++));
        indexByProperty.put("RightLine",new Integer(	i++));
        indexByProperty.put("Foreground",new Integer(	i++));
        indexByProperty.put("RecordLocation",new Integer(	i++));
		indexByProperty.put("WebStyleGroup",	new Integer(i++));
        indexByProperty.put("display",	new Integer(i++));
        indexByProperty.put("MaxWidth",	new Integer(i++));
        indexByProperty.put("WebStyleName",	new Integer(i++));
        indexByProperty.put("ColumnIndex",	new Integer(i++));
        indexByProperty.put("Height_by",	new Integer(i++));
        indexByProperty.put("LinkTargetComponent",	new Integer(i++));
        indexByProperty.put("MasterCols",	new Integer(i++));
        indexByProperty.put("BindColumn",	new Integer(i++));
        indexByProperty.put("StyleName",	new Integer(i++));
        indexByProperty.put("class",	new Integer(i++));
        indexByProperty.put("RowIndex",	new Integer(i++));
        indexByProperty.put("ExportToDHTML",	new Integer(i++));
        indexByProperty.put("HrefLang",	new Integer(i++));
        indexByProperty.put("Lang",	new Integer(i++));
        indexByProperty.put("ExternalStyle",	new Integer(i++));
        indexByProperty.put("ExternalAccessKey",	new Integer(i++));
        indexByProperty.put("ExternalDir",	new Integer(i++));
        indexByProperty.put("ExternalTabIndex",	new Integer(i++));
        indexByProperty.put("LongDesc",	new Integer(i++));
        indexByProperty.put("ExternalTitle",	new Integer(i++));
        indexByProperty.put("ExternalID",	new Integer(i++));
	}
   	/**
   	 * @semantics  返回属性名到索引的映射.
   	 * @return     Map
   	 */
	public HashMap getIndecialMap() {
		// Returns the one static map shared by every instance, not a copy.
		return indexByProperty;
	}

    /**
     * Called from the constructor. Creates the binding, sorting and filtering properties that the
     * Others group lists, then sets up the label style.
     */
    private void initLabelStyle() {
       qualifyName = new JetString(this,"QualifyName");
       bind = new JetReference(this,"Bind");
       sortable = new JetBoolean(this,"Sortable",false);
       filterable = new JetBoolean(this,"Filterable",false);
       bindColumn = new JetStringList(this,"BindColumn");
       filterOptions = new JetMultiValue(this,"FilterOptions");


       style.setDefault(JRObjectTemplate.LABEL_STL);
       // With no style list, a new list holding only LABEL_STL is installed. Otherwise LABEL_STL
       // is put at the front only if it is absent, so an existing entry keeps its place and is
       // never duplicated.
       if(style.getList() == null){
       	  Vector vt = new Vector();
       	  vt.add(JRObjectTemplate.LABEL_STL);
       	  style.setList(vt);
       }else{
          if(!style.getList().contains(JRObjectTemplate.LABEL_STL))
          	 style.getList().insertElementAt(JRObjectTemplate.LABEL_STL,0);
       }

       // Starts with an empty choice list edited through a choice editor, and other properties may
       // not change it.
       bindColumn.setList(new Vector());
       bindColumn.setEditorType(JetProperty.CHOICE_EDITOR);
       bindColumn.setCanChangeByOthers(false);

       filterOptions.addItem(0,true);
       filterOptions.addItem(2, true);
       filterOptions.addItem(3, true);
       filterOptions.addItem(1, true);
       filterOptions.addItem(4, true);
       filterOptions.setCanChangeByOthers(false);
    }

   	/**
   	 * @operation  textField 的文本内容初始化.
   	 */
   	private void initText() {
		// Called only from setEditable, so text exists only on objects that went through that
		// call.
		text = new JetString(this, "Text");
   	}

	/**
	 * @return   jet.util.HashVector
	 */
	public HashVector getPropGrpsDesc() {
		// The static groups pass through the inherited specialCaseOfPropGrps, so what callers get
		// depends on that method. Unlike the text box, this method has no bEditable check.
		return specialCaseOfPropGrps(propertyGroups);
	}

   	/**
   	 * The block below puts eleven groups, each in a fresh Vector sized exactly to its number of
   	 * names.
   	 */
   	private static final HashVector propertyGroups = new HashVector(10);
	static
	{
    	// groupName and propNames are reused for every group, so a new Vector must be made before
    	// each group's names are added. Otherwise the list already stored under the previous name
    	// would change too.
    	String groupName = "TextFormat";
		Vector propNames = new Vector(13);

        propNames.add("Text");
        propNames.add("FontFace");
        propNames.add("FontSize");
        propNames.add("Bold");
        propNames.add("Italic");
        propNames.add("StrikeOut");
        propNames.add("Underline");
        propNames.add("AutoFit");
        propNames.add("MaxWidth");
        propNames.add("WordWrap");

		propNames.add("TransWhileToHtml");

		propNames.add("VerticalAlignment");
        propNames.add("HorizontalAlignment");
       	propertyGroups.put(groupName, propNames);

    	groupName = "Geometry";
		propNames = new Vector(4);
        propNames.add("X");
        propNames.add("Y");
        propNames.add("Width");
        propNames.add("Height");
       	propertyGroups.put(groupName, propNames);

    	groupName = "Color";
		propNames = new Vector(2);
        propNames.add("Background");
        propNames.add("Foreground");
       	propertyGroups.put(groupName, propNames);

    	groupName = "CSS";
		propNames = new Vector(3);
        propNames.add("Style");
        propNames.add("id");
        propNames.add("class");
       	propertyGroups.put(groupName, propNames);

    	groupName = "Excel";
		propNames = new Vector(2);
		propNames.add("ColumnIndex");
        propNames.add("RowIndex");
       	propertyGroups.put(groupName, propNames);

    	groupName = "Padding";
		propNames = new Vector(4);
        propNames.add("padding-top");
        propNames.add("padding-bottom");
        propNames.add("padding-left");
        propNames.add("padding-right");
       	propertyGroups.put(groupName, propNames);

    	groupName = "Border";
		propNames = new Vector(8);
        propNames.add("BorderWidth");
        propNames.add("TopLine");
        propNames.add("BottomLine");
		propNames.add("LeftLine");
        propNames.add("RightLine");
        propNames.add("Shadow");
		propNames.add("BorderColor");
        propNames.add("ShadowColor");
       	propertyGroups.put(groupName, propNames);

    	groupName = "Pattern";
		propNames = new Vector(2);
        propNames.add("PatternColor");
        propNames.add("PatternStyle");
       	propertyGroups.put(groupName, propNames);

    	groupName = "Others";
		// Ends with FilterOptions, Sortable, Filterable and BindColumn, the properties built in
		// initLabelStyle.
		propNames = new Vector(19);
        propNames.add("position");
        propNames.add("ExportToDHTML");
        propNames.add("Invisible");
		propNames.add("Suppressed");
        propNames.add("SuppressedIfNoRecords");
		propNames.add("RecordLocation");

		propNames.add("ExportToCSV");

		propNames.add("ExportToXLS");
        propNames.add("Link");

		propNames.add("EnableHyperlinkOnPDF");
    	propNames.add("EnableHyperlinkOnExcel");
        propNames.add("EnableHyperlinkOnHTML");
        propNames.add("DetailReport");
        propNames.add("TransferStyle");
        propNames.add("GotoDetail");
        propNames.add("FilterOptions");
        propNames.add("Sortable");
        propNames.add("Filterable");
        propNames.add("BindColumn");

		propertyGroups.put(groupName, propNames);
    	groupName = "TOC";
		propNames = new Vector(2);
        propNames.add("TOCAnchor");
        propNames.add("AnchorDispValue");
       	propertyGroups.put(groupName, propNames);

    	groupName = "Accessibility";
		// Collects the External-prefixed names together with LongDesc, Lang and HrefLang. Each of
		// them also appears in indexByProperty.
		propNames = new Vector(10);
        propNames.add("ExternalCSSClassValue");
        propNames.add("ExternalID");
        propNames.add("ExternalStyle");
        propNames.add("ExternalAccessKey");
        propNames.add("ExternalDir");
        propNames.add("ExternalTabIndex");
        propNames.add("ExternalTitle");
        propNames.add("LongDesc");
        propNames.add("Lang");
        propNames.add("HrefLang");
       	propertyGroups.put(groupName, propNames);

	}

	/**
	 * These six fields are assigned in initLabelStyle rather than here, so they are non-null from
	 * the end of the constructor onward.
	 */
	public JetString qualifyName;
	public JetReference bind;
	public JetBoolean sortable;
	public JetBoolean filterable;
	public JetStringList bindColumn;
	public JetMultiValue filterOptions;
}
