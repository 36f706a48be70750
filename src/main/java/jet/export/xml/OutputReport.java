/*
 * Turns the pages of a report result into a DOM tree for XML export. Unless only data is wanted,
 * it also fills schema complex types in the serializer. buildHeaderElement makes the root element
 * and buildPageElement makes one element per page; appendPage then hangs each page under the root.
 * Each page object goes through appendObject, which picks an element shape from the result's class
 * and then recurses into table cells and container children. Property values become strings
 * through getPropertyValue and resolveAttribute, and are written only where they differ from the
 * complex type's defaults. Images are encoded to files by saveImage, which keeps one file per
 * distinct image digest and one picture counter for the whole export.
 */
package jet.export.xml;

import com.mirevo.util.JRLog;

import guitools.toolkit.Unit;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

import jet.Env;
import jet.connect.DbBinary;
import jet.controls.JetBytes;
import jet.controls.JetCustomerProperty;
import jet.controls.JetEnumeration;
import jet.controls.JetImgProperty;
import jet.controls.JetImgVector;
import jet.controls.JetMappingTable;
import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.controls.JetReference;
import jet.controls.JetReferences;
import jet.controls.JetVector;
import jet.datastream.Communicator;
import jet.datastream.DSCTField;
import jet.datastream.DSContainer;
import jet.datastream.DSDBField;
import jet.datastream.DSField;
import jet.datastream.DSPage;
import jet.datastream.DSParagraphText;
import jet.datastream.DSPicture;
import jet.datastream.DSReference;
import jet.datastream.DSSection;
import jet.datastream.DSShape;
import jet.datastream.DSSubReport;
import jet.datastream.DSTableCell;
import jet.datastream.DSTableObject;
import jet.datastream.DSTemplatible;
import jet.datastream.JRObjectResult;
import jet.datastream.ReportHeaderInfo;
import jet.datastream.render.Render;
import jet.datastream.render.RenderCheckBox;
import jet.datastream.render.RenderImage;
import jet.datastream.render.RenderImageButton;
import jet.datastream.render.RenderRadioButton;
import jet.datastream.render.RenderText;
import jet.datastream.render.RenderTextArea;
import jet.datastream.render.RenderTextField;
import jet.export.util.CCUtil;
import jet.export.util.ExportUtil;
import jet.export.util.ImageEncoder;
import jet.export.util.ImageEngine;
import jet.export.xml.xs.SchemaSymbols;
import jet.export.xml.xs.XSAttribute;
import jet.export.xml.xs.XSComplexType;
import jet.export.xml.xs.XSElement;
import jet.ie.PJFCommunicator;
import jet.log.JRLogger;
import jet.report.JetRptInput;
import jet.util.BitmapReader;
import jet.util.IntKeyHashtable;
import jet.util.LinkPar;
import jet.util.MessageDigestMaker;
import jet.util.PictureFileFormatDetector;
import jet.util.Propertiable;

import org.w3c.dom.Element;

public class OutputReport extends XMLTags
{
    /**
     * Source of the page count and header info; its class also decides usePjf.
     */
    private Communicator communicator = null;
    /**
     * True when the communicator is a PJFCommunicator. It chooses how property tables are read:
     * checkProperties on the template's property lists, or getPropertyTable on the template as a
     * JetObject.
     */
    private boolean usePjf = false;
    /**
     * Starts true. While true, shapes, charts, the page locale and time zone, the report
     * background and the whole property and schema block of appendObject are skipped. The
     * constructor sets it false when there is no communicator, and setOnlyData can change it
     * later.
     */
    private boolean onlyData = true;
    
    /**
     * Element names for a page and for the root; appendPage passes the root name through getTag to
     * find its schema element.
     */
    static String pageTag = "Page";
    static String reportTag="Report";
    private static String idAttribute = "id";
    /**
     * Starts at 1 and gives default image names such as "picture1". It is raised only after an
     * image file was renamed to its final name, so a failed save does not use up a number.
     */
    private int pictureCount=1;
    private OutputControl control;
    /**
     * Maps an image digest to the saved file name, so equal images share one file. It is created
     * together with digestMaker on the first saveImage call and is null until then.
     */
    private Hashtable imageCache;
    private MessageDigestMaker digestMaker = null;
    /**
     * Only serves as the component a MediaTracker needs while a BMP picture from a database column
     * is decoded; it is made on first use.
     */
    private Canvas canvas = null;
    String       exportPath;
    
    String       imagePath;
    /**
     * Shared with the OutputControl; saveImage pushes the path of each image file written for an
     * XML export.
     */
    Stack        pendingFiles;
    /**
     * The order matters: findSeparator tries these characters in this order, and getPropertyValue
     * joins reference names with the first one.
     */
    static final char[] separators = new char[]{0x27,0x7c,0x2f,0x5c,0x2c,0x3b,0x3a,0x60}; // ' | / \ , ; : `
    private String parentName = null;
    /**
     * formatInches keeps this many digits after the decimal point.
     */
    private static int decimalDigits=5;
    /**
     * Half of the last kept digit (0.00001 / 2). formatInches adds it before cutting digits, so
     * the cut rounds instead of truncating, and it treats smaller magnitudes as zero.
     */
    private static double epsilon=0.000005; 
    
    /**
     * Maps a JetObject class name to the element name whose complex type was built from an
     * instance of that class; used by getOrCreateComplexType.
     */
    private Hashtable complexTypeCache = new Hashtable();
    public static final boolean bRun=true;
    /**
     * Decides the image type of pictures and image renders and produces their Image objects.
     */
    private ImageEngine imageEngine=new ImageEngine();
    
    private static JRLogger logger = JRLogger.getLogger(OutputReport.class.getName());
    
    /**
     * Replaces every LinkPar.DELIM in an exported customer-property value (getPropertyValue,
     * property types 8 and 13).
     */
    public final static String LINKPAR_DIM_REPLACE = "~@PAR~";
    /**
     * Replaces every JetVector.DELIM in an exported string property value (getPropertyValue,
     * property type 6).
     */
    public final static String JETVECTOR_DIM_REPLACE = "~@CR7~";
    
    /**
     * Copies the export paths, the pending file stack and the communicator from the control. With
     * a communicator, onlyData keeps its default of true; without one it becomes false.
     */
    public OutputReport(OutputControl ctr) 
    {
        this.communicator = ctr.communicator;
        
        if (communicator != null)
            this.usePjf = (communicator instanceof PJFCommunicator);
        else {
            this.usePjf = false;
            onlyData = false;
        }
        exportPath = ctr.exportPath;
       
        imagePath  = ctr.imagePath;

        pendingFiles = ctr.pendingFiles;
        control = ctr;
    }
    
    /**
     * Every build method reads this flag, so it has to be set before buildHeaderElement or
     * buildPageElement runs.
     */
    protected void setOnlyData(boolean onlyData){
        this.onlyData = onlyData;
    }

    
    /**
     * Makes the element of one page with the page number as its id attribute. Unless only data is
     * wanted, it adds the locale and, where not hidden, the time zone. Each page object is
     * appended in its own try block, so an object that throws is logged and skipped and the rest
     * of the page is still written. A null page gives null.
     */
    Element buildPageElement(DSPage dspage)
    {
        if (dspage == null)
            return null;
        
        Vector vshape = new Vector(6);
        Element element = appendElement(null, pageTag, null, false, null);
        
        appendAttribute(element,idAttribute, (dspage.getPageNum()+""), "unsignedInt", true);
        if(!onlyData){
            if (dspage.getLocale() != null)
                appendValue(element, "Locale", dspage.getLocale().getDisplayName(), "string");
            if (dspage.getTimeZone() != null && !PropertyValue.hideTimeZone())
                appendAttribute(element, "TimeZone", dspage.getTimeZone().getDisplayName(dspage.getLocale()), "string", false);
        }
         
        for (int i=0;i<dspage.size();i++)
        {
            JRObjectResult result = dspage.getObject(i);
            result.getObjectType();
            try {
                // appendObject writes straight into the page element; a failure part way may leave
                // that object's partial element in place.
                appendObject(result, element);
            } catch (Exception ex) {
                if (JRLog.isError(2))
                    JRLog.error(2, 2405501, new Object[]{result}, ex);
                JRLog.print(ex);
            }
        }
        
        if (vshape.size() > 0)
            appendShapes(vshape, element);
        
        // a page without any exported object is dropped
        if(element.getChildNodes().getLength() == 0) {
            return null;
        } 
        return element;

    }
    
    /**
     * Wraps the given results in a "Shapes" child and appends them there.
     */
    private Element appendShapes(Vector vshape, Element element)
    {
        Element shape = appendElement(element, "Shapes", "", true, null);
        return appendShapeChildren(vshape, shape);
    }
    
    /**
     * Appends each result in order under element. When element is the subreport element named by
     * parentName, parentName is then cleared, so the name prefix stops applying once that
     * subreport's children are done. A null element is returned unchanged, with nothing appended.
     */
    private Element appendShapeChildren(Vector vshape, Element element)
    {
        if (element != null)
        {
            JRObjectResult result;        
            for (int i=0;i<vshape.size();i++)
            {
                result = (JRObjectResult)vshape.elementAt(i);
                appendObject(result, element);            
            }
            
            // Names of child objects were prefixed with parentName while the loop ran; clearing it
            // here keeps later siblings unprefixed.
            if (parentName != null && element.getNodeName().equals(parentName))
                parentName = null; 
            
            return element;
        }
        return element;
    }
    
    /**
     * Writes one result under element, with its properties and children. Step order: skip empty
     * sections, shapes in data-only mode and invisible objects; resolve references; build the
     * element by result class; add the Catalog attribute; in full mode, build or reuse the complex
     * type and write the properties that differ from it; then recurse into table cells or
     * container children. It returns early without an element, so a dropped object also drops its
     * whole subtree.
     */
    private void appendObject(JRObjectResult result, Element element)
    {
        if(result instanceof DSSection){
            // skip empty section
            if(((DSSection)result).getChildren().size() == 0)
                return;
        }
        
        // The type is read before references are resolved because the loop below tests it; after
        // resolution it holds the referenced object's type.
        int type = result.getObjectType();
        if (onlyData){
            if(result instanceof DSShape)
                return;
        }

        boolean isDSRef = false;
        if (result instanceof DSReference)
        {
            if (JRLog.isTrace(6))
                JRLog.trace(6, 6405500, new Object[]{result, ((DSReference)result).getRefData()});

            // follow the references down to the referenced object
            while(type == 8192)
            {
                // Each step replaces the result with the object it refers to and stops at the
                // first type other than 8192. isDSRef later adds an isReference property to the
                // written element.
                result = ((DSReference)result).getRefData();
                type = result.getObjectType();
            }
            isDSRef = true;
        }
        // invisible objects are not exported
        if(isInvisible(result))
            return;
        
        Element element2=null;
        String name=null;
        // The catalog comes from the resolved result. Charts are dropped in data-only mode; in
        // full mode their element is written and may get occurrence 0 at the end.
        String catalog=PropertyValue.getCatalogName(result.getObjectType());
        if(catalog.equals("CHART") && onlyData)
            return;

        // The name is the display name if set, else the Name_ or instance name. It is fetched
        // before the branches so every kind of element uses the same rule.
        name = buildName(result);        
        if (result instanceof DSPicture)
        {
            // The saved file name is both the element text and the href attribute; it is null when
            // nothing was saved, for instance for a type-128 picture in data-only mode.
            String savedName = pictureToFile((DSPicture)result);
            element2 = appendElement(element, name, savedName, false, "string");
            appendAttribute(element2, "href", savedName, "string", false);
        }
        else if (result instanceof DSField)
        {
            Render render=((DSField)result).getRender();
            
            if(result instanceof DSCTField)
            {
                DSCTField field = (DSCTField) result;
                element2 = appendRenderElement(((DSCTField)result).getRender(),element,name);
                // Records whether the computed field is a database field as a boolean child value.
                appendValue(element2,"DBField",field.isDBField()+"","boolean");
            }
            else if(result instanceof DSDBField)
            {
                DSDBField field = (DSDBField) result;
                // Only fields with a Format property get a format child and, when the column
                // description is known, a Type child holding the schema type mapped from the
                // column's SQL type.
                String format = CCUtil.getStringPropertyByName(field,"Format");
                if(format != null){
                    
                    element2 = appendRenderElement(((DSDBField)result).getRender(),element,name);
                    if(element2 != null){
                        if(field.getValue()!=null && field.getValue().getColDesc() != null) {
                            int sqlType = field.getValue().getColDesc().getSqlType();
                            String strSqlType = XSTypes.getType(sqlType);
                            appendValue(element2, "Type", strSqlType, "string");
                        }                        
                        appendValue(element2, "format", format, "string");
                    }
                } else{
                    element2 = appendRenderElement(((DSDBField)result).getRender(),element,name);                    
                }
            }
            else if(result instanceof DSField)
            {
                element2 = appendRenderElement(((DSField)result).getRender(),element,name);                
            }
        }
        else if (result instanceof DSParagraphText)
        {
            String value = ((DSParagraphText)result).getAllText();            
            element2 = appendElement(element, name, value, false, "string");
            appendValue(element2, "Type", "DSParagraphText", "string");
        }
        else if (result instanceof DSSubReport && result.getObjectType() == 33)
        {
            // A type-33 subreport becomes an empty element whose node name goes into parentName,
            // so objects named through resultName get that prefix until appendShapeChildren
            // finishes this element. Its runtime instance name is kept as the Name child. In
            // new-schema mode its schema element gets occurrence 0.
            String value = "";
            String RunTimeInstName = CCUtil.getStringPropertyByName(result,"RunTimeInstName");
            element2 = appendElement(element, name, value, false, "string");
            parentName = element2.getNodeName();
            appendValue(element2, "Name", RunTimeInstName, "string"); 
            if(serializer.isNewXS() && !onlyData){
                XSElement xse=serializer.getElement(name);
                if(xse != null){
                   xse.setOccur(0);
                }
            }

        }
        else
        {
            // Everything else becomes an empty element; a trace entry is written for objects that
            // are not sections, shapes or charts.
            if (!(result instanceof DSSection) && !(result instanceof DSShape) && 
                    !catalog.equals("CHART") && JRLog.isTrace(6))
                JRLog.trace(6, 6405501, new Object[]{getClass().getName(), result});
        	element2 = appendElement(element, name, "", false, null);
        }
        
        // Without an element neither properties nor children can be attached, so the object is
        // dropped here.
        if(element2 == null){
            return;
        }
        
        if(element2 != null && PropertyValue.isCataloged(result.getObjectType()))
        {
            appendAttribute(element2, "Catalog",catalog,"Name",false);
        }

        if(!onlyData){
            if(isDSRef){
                appendProperty("isReference", isDSRef+"", element2);
            }
            // The complex type is keyed by the element's node name, so all elements with the same
            // name share one type.
            DSTemplatible template = result.getTemplate();
            Hashtable ht = null;
            String key = element2.getNodeName();
            String objectName=resultName(result);
	        if(serializer.isNewXS())
	            serializer.mapNodeType(element2.getNodeName(),key);
            XSComplexType ct = serializer.getComplexType(key);
    	    // The type is created only the first time a name is met, and only in new-schema mode.
    	    // Its defaults are this first object's own values, so later objects of that name write
    	    // only the properties that differ from it.
    	    if(ct == null && serializer.isNewXS()){
                ct =serializer.createComplexType(key,objectName);
    		    if (!usePjf)
    	            ht = PropertyValue.getPropertyTable((JetObject)template);
    	        else
    	            ht = PropertyValue.checkProperties(template.getProperties());
    			// Keys are sorted so the type's members come out in a stable order.
    			Object[] keys = XSSerializer.sortPropKey(ht,false);
    		    int templateType = template.getObjectType();
    		    for(int i=0; i<keys.length; i++){
    			    String propName = (String)keys[i];
    			    // getTag maps a property name to its tag; properties with no tag are left out
    			    // of the type, and attribute tags lose their header before use.
    			    String tag = getTag(propName,true);
    			    boolean isAttr = false;
    			    if(tag == null)
                        continue;
                    if(isAttStartTag(tag))
                    {
                        isAttr = true;
                        tag = XMLTags.trimHeader(tag);
                    }
        	        Propertiable p = (Propertiable)ht.get(propName);
    			    Object[] objs = getPropertyValue(propName, p, templateType);
    			    addXSComplextTypeProp(ct, objs, templateType, propName, tag, isAttr, p.isChangeByOther());
    		    }
                // template property
    		    if (usePjf)
    		        ht = PropertyValue.checkProperties(template.getPrimProp());
    		    else
    	            ht = PropertyValue.getPrimPropertyTable((JetObject)template, template.getPrimProp());
    		    Object keys1[] = XSSerializer.sortPropKey(ht, false);
    		    IntKeyHashtable changeKeyValue=template.getChangByF();
    		    for(int i=0; i<keys1.length; i++){
    		        String propName = (String)keys1[i];
    		        String tag = getTag(propName,true);
    			    boolean isAttr = false;
    			    if(tag == null)
                        continue;
                    if(isAttStartTag(tag))
                    {
                        isAttr = true;
                        tag = XMLTags.trimHeader(tag);
                    }
                    // The table maps a property name to its Integer code, which selects the case
                    // in resolveAttribute.
                    int proType=((Integer)ht.get(propName)).intValue();
        	        Object[] objs = resolveAttribute(propName,proType,result,template,changeKeyValue,template.isByOther(proType,template));
        	        addXSComplextTypeProp(ct, objs, templateType, propName, tag, isAttr, template.isByOther(((Integer)ht.get(propName)).intValue(),template));
    		    }
    		    
		    } 
            // The type is null when it was neither found nor created, which can only happen
            // outside new-schema mode; then no properties are written for this element.
            if(ct != null) {
                if (!usePjf)
                    ht = PropertyValue.getPropertyTable((JetObject)template);
                else 
                    ht = PropertyValue.checkProperties(template.getProperties());
                // Object properties are compared with the type defaults, and only differing values
                // become child properties.
                appendNamedProperties(element2, ht, result, ct);
                
                Hashtable primHt;
                if (!usePjf)
                    primHt = PropertyValue.getPrimPropertyTable((JetObject)template, template.getPrimProp());
    	        else
    	            primHt = PropertyValue.checkProperties(template.getPrimProp());
                // template properties already written as named properties are skipped
                Enumeration keys = ht.keys();
                while(keys.hasMoreElements()){
                    primHt.remove(keys.nextElement());
                }
                appendTemplateProperties(element2, primHt, result, ct);
            }
        }
        // Cells are appended row by row, each through appendObject, so they follow the same
        // skipping and naming rules as page objects.
        if (result instanceof DSTableObject)
        {
            DSTableObject table = (DSTableObject)result;
            List cells = table.getCells();
            List cell;
        
            for (int i=0;i<cells.size();i++)
            {                
                cell = (List)cells.get(i);
                for (int j=0;j<cell.size();j++)
                    appendObject((DSTableCell)(cell.get(j)), element2);
            }
        }
        else if (result instanceof DSContainer)
        {
            // Container children go through appendShapeChildren, which also clears parentName when
            // this element is the subreport that set it.
            Vector vec = ((DSContainer)result).getChildren();
            if (vec.size() > 0)
                appendShapeChildren(vec, element2);
        }
        // a chart container referring to only one element gets occurrence 0
        if(catalog.equals("CHART") && serializer.isNewXS() && !onlyData){
            // This looks up the schema element of the chart's parent element, not the chart
            // itself.
            XSElement xse=serializer.getElement(element.getNodeName());
            if(xse.getRefElements().size()==1)
                xse.setOccur(0);
        }
    }
    
    /**
     * Finds or builds the complex type for an element made from the JetObject class baseclass. A
     * cached element name is tried first, then eltName, which then replaces the cached name. In
     * new-schema mode a missing type is created and its defaults come from a fresh instance of the
     * class. If loading or instantiating fails, the failure is traced and the type is returned
     * without properties. Outside new-schema mode the type is only looked up.
     */
    XSComplexType getOrCreateComplexType(String eltName,String baseclass) {
        String typeName = (String)complexTypeCache.get(baseclass);
        XSComplexType t = null;
            
        if (typeName != null) {
            // we have seen this class before
            t = serializer.getComplexType(typeName);
                
            if (t == null) {
                t = serializer.getComplexType(eltName);
                    
                if (t != null) {
                    complexTypeCache.put(baseclass, eltName);
                }
            }
        }
           
        if (t == null) {
            // never seen before
            if (serializer.isNewXS()) {
                t = serializer.createComplexType(eltName);
         	   
                // createComplexType can return null when the name already exists, so the existing
                // type is fetched instead.
                if(t ==  null) // repeat get
                    t = serializer.getComplexType(eltName);
                    
                // instantiate the class and read its properties
                try {
                     
                 	JetObject obj = (JetObject)Class.forName(baseclass).newInstance();
                 	
                 	// The class is cached before its properties are read, so later calls reuse
                 	// this type even if a property below throws.
                 	complexTypeCache.put(baseclass,eltName);
                 	
                    Hashtable h = obj.getProperties();              
                    Object o[] = XSSerializer.sortPropKey(h, false);   
                    
                    for (int i=0; i<o.length; i++) {
                    	
                        String propName = (String)o[i];     
                        String tag = getTag(propName,true);
                        boolean isAttr = false;
                        if(tag == null)
                            continue;
                        if(isAttStartTag(tag))
                        {
                            isAttr = true;
                            tag = XMLTags.trimHeader(tag);
                        }
            	        Propertiable p = (Propertiable)h.get(propName);
            	        
            	        // the new object holds default values only
            	        int type = getObjectType(obj);
            	        Object[] objs = getPropertyValue(propName, p, type);
                        // store the type in the complexType
                        addXSComplextTypeProp(t, objs, type, propName, tag, isAttr, ((JetProperty)p).canChangeByOthers() && p.getPropType()!=3 && !(p instanceof JetReference) && !(p instanceof JetReferences));     
                    }  
                    return t;
                } catch (ClassNotFoundException e) {
                	JRLog.trace(6, 6200000, e);
                } catch (InstantiationException e) {
                	JRLog.trace(6, 6200000, e);
                } catch (IllegalAccessException e) {
                	JRLog.trace(6, 6200000, e);
                }
            } else {
                t = serializer.getComplexType(eltName);
                complexTypeCache.put(baseclass,eltName);
            }
        }
        
        return t;
    }
    
    /**
     * Writes the properties named in ht that differ from the complex type defaults. Each one is
     * looked up on obj by name; the object type from getObjectType picks the enumeration type
     * names.
     */
    void appendProperties(Element element, Hashtable ht, JetObject obj, XSComplexType ct)
    {
        Object[] keys = XSSerializer.sortPropKey(ht, false);
        for (int i=0; i<keys.length; i++){
            String propName = (String)keys[i];
            Propertiable p = obj.nameToProperty(propName);
            Object[] objs = getPropertyValue(propName, p, getObjectType(obj));
            addElementProperty(element,ct,propName,objs, p.isChangeByOther());
        }        
    }
    
    /**
     * Gives the type used to name enumeration types. Template types 69, 70, 71, 72 and 74 are kept
     * as they are; any other template type with bit 0x40 set becomes 64. JetRptInput gives -2,
     * other templates -1 and anything else 0. Example: 71 is listed and is returned as 71,
     * although bit 0x40 is set; 65 (0x41) is not listed and becomes 64.
     */
    public int getObjectType(JetObject obj) {
        if (obj instanceof DSTemplatible) {
            int type = ((DSTemplatible)obj).getObjectType();
            
            if (type == 71
                    || type == 74
                    || type == 74
                    || type == 72
                    || type == 70
                    || type == 69) {
                return type;
            }
        }
        if (isFlagged(obj)) {
            return 64;
        }
        return (obj instanceof JetRptInput) ? -2 : ((obj instanceof DSTemplatible) ? -1 : 0);
    }
    
    /**
     * True only for templates whose object type has bit 0x40 set.
     */
    private static boolean isFlagged(JetObject obj) {
        return obj instanceof DSTemplatible && (((DSTemplatible)obj).getObjectType() & 0x40) !=0;
    }
    
    /**
     * Reads the object's Invisible property as a boolean.
     */
    private boolean isInvisible(JRObjectResult result){
        Boolean cv = CCUtil.getBooleanPropertyByName(result,"Invisible");
        return cv.booleanValue();
    }
    
    /**
     * Adds one property to complex type ct. obj holds {value, property type code} as built by
     * getPropertyValue or resolveAttribute. Code 3 is an enumeration: it needs an enumeration type
     * name for (type, propName), and without one the property is left out. The enumeration type is
     * registered with the serializer. Other codes map through XSTypes.fromPropertyType. The value
     * becomes the default of an attribute or of a child element, and the element also carries the
     * changed flag.
     */
    public void addXSComplextTypeProp(XSComplexType ct, Object[] obj, int type, String propName, String tag, boolean isAttr, boolean isChangedValue){
        String value = (String)obj[0];
        int p = ((Integer)obj[1]).intValue();
        String pType;
        boolean isEnum = false;
        if(p == 3){
            pType = PropertyValue.getEnumTypeName(type,propName);
            if(pType==null)
                return;
            serializer.addEnumType(pType);
            isEnum = true;
        } else
            pType = XSTypes.fromPropertyType(p);

        if(isAttr) {
            XSAttribute attr = new XSAttribute(tag,pType,value);
            ct.setAttribute(attr);
        }
        else 
            serializer.addTypeElement(ct,tag,pType,isEnum, value, isChangedValue);
    }
    
    // beginning report tag
    /**
     * Puts the page element under the report element. With a new schema, the report element's
     * type refers to the page element: exactly once for a one-page result, else any number of
     * times.
     */
    void appendPage(Element reportXml, Element pageXml, boolean newXS)
    {
        // buildPageElement returns null for an empty page, and such a page is left out of the
        // report.
        if (pageXml == null)
            return;
        reportXml.appendChild(pageXml);
        if (newXS)
            serializer.getElement(getTag(reportTag, false)).addRefElement(pageXml.getNodeName(),
                    communicator.getPageNum() > 1 ? 2 : 0);
    }

    /**
     * Builds the root element with the XML Schema instance namespace and the given schema
     * location. It reads the first header (index 0) from the communicator for the build and fetch
     * times, and adds the total page count and the format version. The background colour is added
     * only in full mode. It reads the communicator, so it needs one.
     */
    Element buildHeaderElement(String schemaLoc)
    {
        Element header = appendElement(null,reportTag,null,false,null);
        header.setAttribute(XSSerializer.XMLNS + XSSerializer.PREFIX_SEPARATOR + "xsi", SchemaSymbols.URI_XSI);
        header.setAttribute("xsi" + XSSerializer.PREFIX_SEPARATOR + SchemaSymbols.XSI_NONAMESPACESCHEMALOCATION,schemaLoc);
       
        ReportHeaderInfo info = communicator.getHeaderInfo(0);
        
        appendAttribute(header, "BuildTime", XMLTags.formatDateTime(info.timeOfBuilt), "dateTime", true);
        appendAttribute(header, "FetchTime", XMLTags.formatDateTime(info.timeOfDataFetch), "dateTime", true);
        appendAttribute(header, "TotalPage", (communicator.getPageNum()+""), "unsignedInt", true);
        appendAttribute(header, SchemaSymbols.ATT_VERSION, XMLTags.VERSION, "decimal", true);
        if(!onlyData)
            appendValue(header, "Background", XMLTags.colorToHex(info.background), "hexBinary");
        return header;
    }
    
    //format to unit inch
    private static String formatInches(int value) {
        // Converts report units to inches with a fixed number of decimals. Magnitudes under
        // epsilon give "0"; otherwise epsilon is added and the text is cut after decimalDigits
        // places. Example: 1.234567 inches becomes 1.234572 and is cut to "1.23457"; 0.5 becomes
        // "0.500005" and is cut to "0.50000".
        double inch=Unit.convertUnitToInch(value);
        if(Math.abs(inch)<epsilon){
            return "0";
        }
        String strVal=(inch+epsilon)+"";
        int	index_dot = strVal.indexOf('.');
        // Only a string with more than decimalDigits characters after the dot is cut; shorter ones
        // are kept as they are.
        if(index_dot > -1 && strVal.length() > index_dot+decimalDigits) {
                strVal = strVal.substring(0, index_dot+decimalDigits+1);
        }
        return strVal;
    }

    /**
     * Writes the template properties that differ from the type defaults. It passes no change table
     * and isChange false, so every value comes from the template getters; the changed mark still
     * follows isByOther.
     */
    private void appendTemplateProperties(Element element, Hashtable ht,JRObjectResult obj,XSComplexType ct)
    {
        DSTemplatible dsTemplate=obj.getTemplate();
        Object[] keys = XSSerializer.sortPropKey(ht, false);
        for (int i=0; i<keys.length; i++){        
            String propName = (String)keys[i];
            int property=((Integer)ht.get(propName)).intValue();
            Object[] objs = resolveAttribute(propName, property,obj,dsTemplate,null,false);
            addElementProperty(element,ct,propName,objs,dsTemplate.isByOther(property,dsTemplate));

        }        
    }

    // resolves a template property to its value and property type
    private Object[] resolveAttribute(String propName, int property, JRObjectResult result, DSTemplatible dsinst, IntKeyHashtable changeKeyValue, boolean isChange)
    {
        int proType=0;
        String propValue=null;
        switch(property)
        {
            // Positions, sizes and other length values go through formatInches, so they are
            // written in inches with at most five decimals.
            case 1:
                proType=4;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=formatInches(dsinst.getX(result));
                break;
            case 2:
                proType=4;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=formatInches(dsinst.getY(result));
                break;
            case 3:
                proType=4;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=formatInches(dsinst.getWidth(result));
                break;
            case 4:
                proType=4;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=formatInches(dsinst.getHeight(result));
                break;
            // Boolean properties are written as "true" or "false" through string concatenation.
            case 5:
                proType=1;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=dsinst.getInvisible(result)+"";
                break;
            // This case and the next give "false" unless a changed value is stored.
            case 6:
                proType=1;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue="false";
                break;
            case 7:
                proType=1;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue="false";
                break;
            case 8:
                proType=6;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=dsinst.getReport(result);
                break;
            case 9:
                proType=1;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=dsinst.getSuppressEmpty(result)+"";
                break;
            case 10:
                proType=1;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=dsinst.getEmbedded(result)+"";
                break;
            case 12:
                proType=1;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=dsinst.getShowBottomLine(result)+"";
                break;
            case 13:
                proType=1;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=dsinst.getOnNewPage(result)+"";
                break;
            case 14:
                proType=1;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=dsinst.getUnderlay(result)+"";
                break;
            case 15:
                proType=1;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=dsinst.getCanCrossPage(result)+"";
                break;
            case 16:
                proType=1;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=dsinst.getSuppressBlankSection(result)+"";
                break;
            case 17:
                proType=1;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=dsinst.getFillWholePage(result)+"";
                break;
            case 18:
                proType=1;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=dsinst.getTileHorizontal(result)+"";
                break;
            case 19:
                proType=1;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=dsinst.getTileDetailSection(result)+"";
                break;
            case 20:
                proType=4;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=formatInches(dsinst.getFontSize(result));
                break;
            case 21:
                proType=1;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=dsinst.getBold(result)+"";
                break;
            case 22:
                proType=1;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=dsinst.getItalic(result)+"";
                break;
            case 23:
                proType=1;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=dsinst.getStrikeOut(result)+"";
                break;
            case 24:
                proType=1;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=dsinst.getUnderline(result)+"";
                break;
            case 25:
                proType=4;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=formatInches(dsinst.getMaxWidth(result));
                break;
            case 26:
                proType=1;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=dsinst.getAutoFit(result)+"";
                break;
            case 27:
                proType=1;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=dsinst.getWordWrap(result)+"";
                break;
            case 28:
                proType=1;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=dsinst.getTransWhileToHtml(result)+"";
                break;
            case 29:
                proType=1;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=dsinst.getShadow(result)+"";
                break;
            case 30:
                proType=6;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=dsinst.getFontFace(result);
                break;
            case 31:
                proType=4;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=formatInches(dsinst.getBorderWidth(result));
                break;
            case 32:
                proType=1;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=dsinst.getSuppressedIfNull(result)+"";
                break;
            case 33:
                proType=3;
                // Border enumerations write the tag of the border name, not its numeric value, and
                // ignore any changed value.
                propValue=getTag(PropertyValue.borderName(dsinst.getTopLine(result)),false);
                break;
            case 34:
                proType=3;
                propValue=getTag(PropertyValue.borderName(dsinst.getBottomLine(result)),false);
                break;
            case 35:
                proType=3;
                propValue=getTag(PropertyValue.borderName(dsinst.getLeftLine(result)),false);
                break;
            case 36:
                proType=3;
                propValue=getTag(PropertyValue.borderName(dsinst.getRightLine(result)),false);
                break;
            case 37:
                proType=3;
                // Alignment, pattern, field type, line style, border style and record location are
                // written through getValue of their names and ignore any changed value.
                propValue=this.getValue(PropertyValue.alignmentName(dsinst.getAlignment(result)))+"";
                break;
            case 38:
                proType=3;
                propValue=this.getValue(PropertyValue.patternName(dsinst.getPatternStyle(result)))+"";
                break;
            case 39:
                proType=2;
                if(isChange)
                   propValue = (String)changeKeyValue.get(property);
                else
                    propValue = XMLTags.colorToHex(dsinst.getPatternColor(result));
                break;
            case 40:
                proType=2;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue = XMLTags.colorToHex(dsinst.getForeground(result));
                break;
            case 41:
                proType=6;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=dsinst.getFormat(result);
                break;
            case 42:
                proType=2;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=XMLTags.colorToHex(dsinst.getBorderColor(result));
                break;
            case 43:
                proType=6;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=dsinst.getParameter(result);
                break;
            case 44:
                proType=6;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=dsinst.getDisplayNull(result);
                break;
            case 45:
                proType=6;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=dsinst.getColumnName(result);
                break;
            case 46:
                proType=6;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=dsinst.getText(result);
                break;
            case 47:
                proType=3;
                propValue=this.getValue(PropertyValue.fieldTypeName(dsinst.getFieldType(result)))+"";
                break;
            case 48:
                proType=1;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=dsinst.getIsXHeader(result)+"";
                break;
            case 49:
                proType=4;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=formatInches(dsinst.getDepth(result));
                break;
            case 50:
                proType=1;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=dsinst.getSuppressAggreate(result)+"";
                break;
            case 52:
                proType=2;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue = XMLTags.colorToHex(dsinst.getFillColor(result));
                break;
            case 53:
                proType=6;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=dsinst.getOrderby(result);
                break;
            case 54:
                proType=4;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=formatInches((dsinst.getSortOrder(result)));
                break;
            case 71:
                proType=7;
                // With no image the value stays null. Otherwise the image is saved as type 4 (GIF)
                // and its file name is the value.
                if(dsinst.getImg(result) != null)    
                {
                    if(isChange)
                        propValue = (String)changeKeyValue.get(property);
                    else
                        propValue=saveImage(dsinst.getImg(result),null,4);
                }
                break;
            case 72:
                proType=1;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=dsinst.getAutoSize(result)+"";
                break;
            case 73:
                // Property codes 73 and 74 give a null value and type 0, so addElementProperty
                // writes nothing for them.
                propValue=null;
                break;
            case 74:
                propValue=null;
                break;
            case 75:
                proType=4;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=formatInches(dsinst.getTopAttachPosX(result));
                break;
            case 76:
                proType=4;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=formatInches(dsinst.getTopAttachPosY(result));
                break;
            case 77:
                proType=4;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=formatInches(dsinst.getBottomAttachPosX(result));
                break;
            case 78:
                proType=4;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=formatInches(dsinst.getBottomAttachPosY(result));
                break;
            case 79:
                proType=4;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=dsinst.getRecordsPerPage(result)+"";
                break;
            case 80:
                proType=4;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=dsinst.getMaxPageNumber(result)+"";
                break;
            case 81:
                proType=6;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=dsinst.getQueryName(result);
                break;
            case 82:
                proType=6;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=dsinst.getSqlStatement(result);
                break;
            case 83:
                proType=1;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=dsinst.getRepeat(result)+"";
                break;
            case 84:
                proType=6;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=dsinst.getGroup(result);
                break;
            case 85:
                proType=4;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=dsinst.getGroupNumber(result)+"";
                break;
            case 86:
                proType=4;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=formatInches(dsinst.getHorizontalGap(result));
                break;
            case 87:
                proType=4;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=formatInches(dsinst.getVerticalGap(result));
                break;
            case 88:
                proType=1;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=dsinst.getHasBorder(result)+"";
                break;
            case 89:
                proType=1;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=dsinst.getVerticalLayout(result)+"";
                break;
            case 90:
                proType=4;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=(dsinst.getBoundaryValue(result)+"");
                break;
            case 91:
                proType=1;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=dsinst.getRowTotalOnTop(result)+"";
                break;
            case 92:
                proType=1;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=dsinst.getColumnTotalOnLeft(result)+"";
                break;
            case 93:
                proType=1;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=dsinst.getRepeatRowHeader(result)+"";
                break;
            case 94:
                proType=1;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=dsinst.getAvoidOrphanHeader(result)+"";
                break;
            case 95:
                proType=1;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=dsinst.getShowBorder(result)+"";
                break;
            case 96: 
                proType=2;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=XMLTags.colorToHex(dsinst.getShadowColor(result));
                break;
            case 97:
                proType=6;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=dsinst.getRtfFile(result);
                break;
            case 98:
                proType=4;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=dsinst.getXDepth(result)+"";
                break;
            case 99:
                proType=4;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=dsinst.getYDepth(result)+"";
                break;
            case 100:
                proType=2;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                if(dsinst.getBackground(result) != null)
                    propValue = XMLTags.colorToHex(dsinst.getBackground(result));
                else
                    propValue = "Transparent";
                break;
            case 101:
                proType=4;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=dsinst.getIndex(result)+"";
                break;
            case 102:
                proType=1;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=dsinst.getToBottom(result)+"";
                break;
            case 103:
                proType=1;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=dsinst.getSuppressInLastPage(result)+"";
                break;
            case 104:
                proType=2;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=XMLTags.colorToHex(dsinst.getLineColor(result));
                break;
            case 105:
                proType=3;
                propValue=this.getValue(PropertyValue.lineStyleName(dsinst.getLineStyle(result)))+"";
                break;
            case 106:
                proType=4;
                // Line width ignores changed values and always comes from the template.
                propValue=formatInches(dsinst.getLineWidth(result));
                break;
            case 107:
                proType=3;
                propValue=this.getValue(PropertyValue.borderName(dsinst.getBorderStyle(result)))+"";
                break;
            case 108:
                proType=4;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=formatInches(dsinst.getCornerFactor(result));
                break;
            case 109:
                proType=4;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=dsinst.getStartAngle(result)+"";
                break;
            case 110:
                proType=4;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=dsinst.getArcAngle(result)+"";
                break;
            case 111:
                proType=6;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=dsinst.getLabel(result);
                break;
            case 112:
                proType=3;
                propValue=this.getValue(PropertyValue.recordLocationName(dsinst.getRecordLocation(result)))+"";
                break;
            case 143:
                proType=1;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=dsinst.getExportToCSV(result)+"";
                break;
            case 144:
                proType=1;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=dsinst.getExportToXLS(result)+"";
                break;
            case 145:
                proType=6;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=dsinst.getAlt(result)+"";
                break;
            case 148:
                proType=1;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=dsinst.getCacheSection(result)+"";
                break;
            case 156:
                proType=4;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=formatInches(dsinst.getTopN(result));
                break;
            case 157:
                proType=4;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=formatInches((dsinst.getGroupType(result)));
                break;
            case 158:
                proType=6;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=dsinst.getOthersName(result);
                break;
            case 159:
                proType=6;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=dsinst.getGroupBy(result);
                break;
            case 160:
                proType=6;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=dsinst.getGroupOrder(result);
                break;
            case 161:
                proType=4;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=formatInches(dsinst.getSpecialFunc(result));
                break;
            case 162:
                proType=1;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=dsinst.getNeedTopN(result)+"";
                break;
            case 163:
                proType=1;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=dsinst.getKeepOthers(result)+"";
                break;
            case 164:
                proType=6;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=dsinst.getGrant(result);
                break;
            case 165:
                proType=1;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=dsinst.getCascade(result)+"";
                break;
            case 166:
                proType=1;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=dsinst.getKeepGroupTogether(result)+"";
                break;
            case 167:
                proType=1;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=dsinst.getRepeatWhileGF(result)+"";
                break;
            case 168:
                proType=6;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=dsinst.getGroupMask(result);
                break;
            case 169:
                proType=1;
                if(isChange)
                    propValue = (String)changeKeyValue.get(property);
                else
                    propValue=dsinst.getUnderline(result)+"";
                break;
            default:
                if(JRLog.isError(3))
                    JRLog.error(3, 3405502, new Object[]{propName, new Integer(property)});             
                break;
        }
        return (new Object[]{propValue,new Integer(proType)});
    }
    
    
    /**
     * Turns a property into {value string, Integer property type} for addXSComplextTypeProp or
     * addElementProperty. The property type selects the conversion. Null contents usually give "",
     * and colour properties give "Transparent". List-like types (9, 12, 14) write one item as it
     * is; longer lists are written as separator, count, then each item after the separator, with a
     * separator that occurs in no item.
     */
    public Object[] getPropertyValue(String propName, Propertiable p, int type)
    {
        String value = "";
        Object valObj = p.getObject();
        int p_type = p.getPropType();
        switch(p_type)
        {
            // A non-null property is written with its toString form. Only for a JetReferences with
            // a non-null value is that replaced by the instance names of the referenced objects
            // joined with separators[0]; for example three references A, B and C give "A'B'C".
            case 0:
                if(!((JetProperty)p).isNull())
                {
                    value = p.toString();
                    if((value != null && value.length() > 0 && p instanceof JetBytes) || !(p instanceof JetReferences) || value == null)
                        break;
                    int iRefDim = ((JetReferences)p).getLength();
                    JetObject refObjs[] = (JetObject[])valObj;
                    if(iRefDim > 0)
                    {
                        value = refObjs[0].getInstName()+"";
                        for(int i=1; i<iRefDim; i++)
                            value = value + separators[0] + refObjs[i].getInstName() + "";
                    }
                }
                break;
            // A null value stays "".
            case 1:
                if(valObj != null)
                    value=valObj+"";
                break;
            case 2:
                if(valObj instanceof Color) {
                    value = XMLTags.colorToHex((Color)valObj);
                } else if (valObj == null)
                    value = "Transparent";
                else
                    value= valObj+"";
                break;
            case 3:
                value = ((JetEnumeration)p).getCurKey();
                break;
            // Numbers are treated as report units and converted to inches; any other value is
            // written as it is.
            case 4:
                if(valObj instanceof Number) {
                    value = formatInches(((Number)valObj).intValue());
                } else {
                    value = valObj+"";
                }
                break;
            case 5:
                value = valObj+"";
                break;
            case 6:
                // A null string stays null here, and addElementProperty then writes nothing.
                value = (String)valObj;
                if(value != null && value.indexOf(JetVector.DELIM) != -1)
                    value = value.replaceAll(new String(JetVector.DELIM), JETVECTOR_DIM_REPLACE);
                break;
            case 7:
                // The value can be a JetImgProperty wrapping the image, or the image itself.
                // Non-image contents are written as text. For an ExportToXML control only the file
                // name part of the property's string form is written; otherwise
                // JetImgProperty.get() gives the value.
                if(valObj instanceof JetImgProperty) {
                    Object jobj = ((JetImgProperty)valObj).getObject();
                	if(!(jobj instanceof Image) && jobj != null){
                        value = valObj+"";
                        break;
                    }
                    if(this.control instanceof ExportToXML)
                    {
                        if(jobj != null)
                            value = new File(p.toString()).getName();
                        break;
                    }
                    value = ((JetImgProperty)valObj).get();
                    break;
                }
                if(!(valObj instanceof Image) && valObj != null) {   
                    value=valObj+"";
                    break;
                }
                if(this.control instanceof ExportToXML)
                {
                    if(valObj != null)
                        value = new File(p.toString()).getName();
                    break;
                }
                // Here the property itself, not its value, is read as a JetImgProperty.
                value = ((JetImgProperty)p).get();
                break;
            case 8:
            case 13:
                // Customer properties are written from their byte form; other properties of these
                // types use toString, or "" when empty.
                if(p instanceof JetCustomerProperty)
                {
                    value = new String(((JetCustomerProperty)p).toByteArray());
                    if(value.indexOf(LinkPar.DELIM) != -1)
                        value = value.replaceAll(new String(LinkPar.DELIM), LINKPAR_DIM_REPLACE);
                    break;
                }
                if(p.getObject() != null)
	                value = p.getObject().toString();
	            else
                    value = "";
                break;
            // Example: items "a" and "b", neither containing separators[0], give "'2'a'b"; a
            // single item "a" gives "a".
            case 9:
                if(valObj != null)
                {
                    Vector vec = (Vector)p.getObject();
                    int len = vec.size();
                    if(len > 0)
                    {
                        if(len == 1)
                        {
                            value = (vec.elementAt(0))+"";
                            break;
                        }
                        char splitter = findSeparator(vec);
                        value=splitter+""+len;
                        for (int i=0;i<len;i++)
                            value=value+splitter+(String)(vec.elementAt(i));
                    }
                }
                break;
            case 10:
                if(valObj != null)
                    value = p+"";
                break;
            case 12:
                if(valObj != null)
                {
                    // A datastream PropertyValue always gives "". Other JetProperty values are
                    // read as a JetImgVector and their property info list is encoded like type 9.
                    if(p instanceof jet.datastream.PropertyValue)
                    {
                        if(valObj instanceof Vector)
                            value = "";
                        break;
                    }
                    if(p instanceof JetProperty)
                    {
                        Vector vec = ((JetImgVector)p).getPropInfoList();
                        int len = vec.size();
                        if(len > 0)
                        {
                            if(len == 1)
                            {
                                value = (vec.elementAt(0))+"";
                                break;
                            }
                            char splitter = findSeparator(vec);
                            value=splitter+""+len;
                            for (int i=0;i<len;i++)
                                value=value+splitter+(String)(vec.elementAt(i));
                        }
                    }
                }
                break;
            case 14:
                // Items of a mapping table are encoded like type 9; an empty table gives "".
                if (valObj != null && (p instanceof JetMappingTable)) {
                    Vector vec2 = ((JetMappingTable)p).getItemsVector();
                    int len2 = vec2.size();
                    if (len2 == 1)
                        value = vec2.elementAt(0)+"";
                    else if (len2 > 1) {
                    	char splitter = findSeparator(vec2);
                        value=splitter+""+len2;
                        for (int i=0;i<len2;i++)
                            value=value+splitter+(String)(vec2.elementAt(i));
                    }
                }
                break;
            default:
                if(valObj != null)
                    value = valObj+"";
                break;
                
        }
        return new Object[]{value,new Integer(p_type)};
        
    }
    
    /**
     * Writes one property under element only when its value differs from the type's default. The
     * default is the attribute default for attribute tags, else the child element value. A null
     * value or a tag-less property is never written. An empty value is written only over a
     * non-empty default, so clearing a value still shows. Example: default "false" and value
     * "false" writes nothing; default "true" and value "" writes an empty property.
     */
    private void addElementProperty(Element element,XSComplexType ct,String propName,Object[] obj, boolean isChangedValue)
    {
        String propValue = (String)obj[0];
        String tag = getTag(propName,true);
        if(tag == null)
            return ;
        String attDefValue;
        if(isAttStartTag(tag))
            attDefValue = ct.getAttDefault(XMLTags.trimHeader(tag));
        else
            attDefValue = ct.getValue(tag);
        
        // set xml property only if value differs from its default in the type
        if((propValue != null) 
            && ((propValue.length() > 0 && !propValue.equals(attDefValue))
            || (propValue.length() == 0 && attDefValue != null && attDefValue.length() > 0))
            )
        {
            // values of properties changed by others are enclosed in the serializer's mark
            if (isChangedValue){
                propValue = serializer.changedMark + propValue + serializer.changedMark;
            }
            appendProperty(propName,propValue,element);
        }
    }
    
    /**
     * Like appendProperties, but each property is looked up on the result by name, and the
     * result's object type picks the enumeration type names.
     */
    void appendNamedProperties(Element element, Hashtable ht, JRObjectResult obj, XSComplexType ct)
    {     
        Object[] keys = XSSerializer.sortPropKey(ht, false);
        for (int i=0; i<keys.length; i++){        
            String propName = (String)keys[i];
            Propertiable p = obj.getPropertyByName(propName);
            Object[] objs = getPropertyValue(propName, p, obj.getObjectType());
            addElementProperty(element,ct,propName,objs, p.isChangeByOther());
        } 
    }
    
       
    // writes the image once per distinct content and returns the saved file name
    private String saveImage(Image img, String imageName, int type)
    {
        String fileName=null;
        // The image is awaited before hashing so the digest covers the full image.
        ExportUtil.waitImage(img);
        if (this.digestMaker == null){
            digestMaker = new MessageDigestMaker();
            imageCache = new Hashtable();
        }
        
        // A null image keeps key 0; nothing is written for it and null is returned.
        Object thisHash = new Integer(0);
        if (img != null){
            thisHash = this.digestMaker.generate(img);
            fileName = (String) this.imageCache.get(thisHash);
        }
        
        if (fileName == null && img != null){
            if(imageName != null){
                if(imageName.length() == 0)
                    imageName = null;
                else {
                    // Only the base name without directory and extension is kept; an empty name
                    // falls back to "picture" plus the counter.
                    imageName = new File(imageName).getName();
                    int i = imageName.lastIndexOf('.');
                    if(i > -1)
                        imageName = imageName.substring(0, i);
                }
            }
            boolean isExport = this.control instanceof ExportToXML;
            File file = null;
            String path = null;
            if(imageName == null)
                imageName = "picture" + pictureCount;
            // The extension is ".gif" when the 4 bit of type is set, and ".jpg" otherwise.
            String format_str = (type & 4)==4 ? ".gif" : ".jpg";
            // a name already used by a different image in this export gets pictureCount appended
            if(imageCache.contains(imageName + format_str))
                imageName = imageName + pictureCount;
            // An XML export writes into the image directory; any other control writes into the
            // temporary path.
            path = isExport ? imagePath : Env.temporaryPath;
            file = new File(path, imageName);
            if(file.exists())
                file.delete();
            
            try {                
                
                // The file is first written without an extension and then renamed to its final
                // name with the extension.
                DataOutputStream stream = new DataOutputStream(new FileOutputStream(file));
                new ImageEncoder();
                writeImage(img, stream, type);
                stream.close();
            } catch(IOException e) {
                if(JRLog.isError(2))
                    JRLog.error(2, 2405502, file, e);
            }
            if((type & 4)==4||(type & 0)==0){
                String newName = new StringBuffer(imageName).append(format_str).toString();
                File newFile = new File(path, newName);
                if(newFile.exists())
                    newFile.delete();
                file.renameTo(newFile);
                // Only a file that exists after the rename is counted and cached. For an XML
                // export its path is queued in pendingFiles; otherwise the file is deleted, but
                // its name is still cached and returned.
                if(newFile.exists()) {
                    if(isExport)
                        pendingFiles.push(newFile.getPath());
                    else
                        newFile.delete();	
                    pictureCount++;
                    this.imageCache.put(thisHash, newName);                 
                    fileName = newName;
                }
            }
        }
        return fileName;
    }

    /**
     * Saves a picture object and returns the file name, or null. Type 128 is saved only in full
     * mode, using its PictureName unless PJF is in use, and imageEngine decides the encoding. Type
     * 129 takes the bytes from the record column named by ColumnName. Media type 2 is first
     * detected from the bytes. Type 1 is decoded as BMP and saved as JPEG; types 4 and 0 are
     * decoded by the toolkit and saved as GIF. Other media types save nothing and log an error.
     */
    private String pictureToFile(DSPicture dsPicture)
    {
        String savedName = null;
        int type = dsPicture.getObjectType(); 
        if(type == 128 && !onlyData)
        {
            String imageName = usePjf ? null : CCUtil.getPropertiablePropertyByName(dsPicture,"PictureName").toString();
            Number num = ((Number)dsPicture.getPropertyByName("ScalingMode").getObject());
            int scalingMode = num.intValue();
            num = ((Number)dsPicture.getPropertyByName("MaxScalingRatio").getObject());
            float ratio = num.floatValue();
            
            int type_img=imageEngine.getImageType(dsPicture,false);
            Image img = null;
            // A type with bit 4 set asks imageEngine for a differently prepared image, the one
            // that saveImage writes under a .gif name.
            if((type_img & 4)==4){
                img = imageEngine.getImage(true,true,dsPicture);
            } else {
                img = imageEngine.getImage(false,true,dsPicture);
            }
            savedName = saveImage(img, imageName,type_img);
        }
        else if(type == 129)
        {
            String colName = CCUtil.getStringPropertyByName(dsPicture,"ColumnName");
            DbBinary dbBinary = (DbBinary)dsPicture.getRecord().getCell(colName);
            if(!dbBinary.isNull())
            {
                int obj_code = dbBinary.hashCode();
                byte[] imgData = dbBinary.get();

                int mediaType = ((Integer)dsPicture.getPropertyByName("MediaType").getObject()).intValue();

                if (imgData != null)
                {
                    Image img = null;
                    if (mediaType == 2)
                        mediaType = PictureFileFormatDetector.getPictureFileType(imgData);

                    if (mediaType == 1)
                    {
                        if (this.canvas == null)
                            this.canvas = new Canvas();
                        // The BMP image is waited on through a MediaTracker before saving, so the
                        // encoder gets a fully loaded image; an interrupted wait is logged and no
                        // name is returned.
                        MediaTracker mt = new MediaTracker(this.canvas);
                        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(imgData));
                        BitmapReader bm = BitmapReader.loadFromBMP(dis);
                        if (bm != null)
                        {
                            img = Toolkit.getDefaultToolkit().createImage(bm.getMemImgSrc());
                            if (img != null)
                            {
                                mt.addImage(img, 0);
                                try
                                {
                                    mt.waitForID(0);	
                                    savedName = saveImage(img, colName,2);
                                }
                                catch (InterruptedException ex)
                                {
                                    if (JRLog.isError(2))
                                        JRLog.error(2, 2405503, ex);
                                }
                            }
                        }
                    }
                    else if (mediaType == 4 || mediaType == 0)
                    {
                        img = Toolkit.getDefaultToolkit().createImage(imgData);
                        savedName = saveImage(img, colName,4);
                    }

                    if (img == null && JRLog.isError(2))
                        JRLog.error(2, 2405504);
                }

            }

        }        
        return savedName;
    }

    
    /**
     * Prefers the DisplayName property and falls back to resultName when it is empty. Dots become
     * underscores and a blank name becomes null. Only the fallback gets the parentName prefix and
     * is registered.
     */
    String buildName(JRObjectResult result) {
        String name;

        name = getDisplayName(result);

        if (name == null || name.length() <= 0) {
            name = resultName(result);
        }

        return sanitizeName(name);
    }

    /**
     * Takes the template's Name_ property, else the template's instance name. If both are missing
     * it uses the type name and template index, for example "X_3", and logs an error. While
     * parentName is set it prefixes the name, for example "Sub1" and "Field3" give "Sub1_Field3".
     * Each name it produces is registered.
     */
    private String resultName(JRObjectResult result) {

        Propertiable pp = result.getTemplate().getPropertyByName("Name_");

        String name = null;

        if (pp != null) {
            name = sanitizeName((String)pp.getObject());
        }

        if (name == null) {

            if (result.getTemplate() instanceof JetObject)
                name = ((JetObject)result.getTemplate()).getInstName();

            if (name == null) {
                name = PropertyValue.typeName(result.getObjectType()) + "_" + result.getTemplateIndex();

                if (JRLog.isError(2))
                    JRLog.error(2, 2405505, new Object[]{result.getParent().getClass().getName(), result.getClass().getName(), name});
            }
        }

        if (name != null) {
            if (parentName != null)
                name = parentName + '_' + name;
            
            registerName(name);
        }
        
        return name;
    }

    /**
     * Returns the DisplayName property's string form, or "" when the template has no such
     * property.
     */
    private String getDisplayName(JRObjectResult result) {
        Propertiable pp = result.getTemplate().getPropertyByName("DisplayName");

        if (pp != null)
            return pp.getObject().toString();
        
        return  "";
    }
    
    
    /**
     * Example: "a.b" gives "a_b", "   " gives null, and null stays null.
     */
    String sanitizeName(String name)
    {
        if (name != null){
            if (name.trim().length()  == 0){
                name = null;
            } else
                name = name.replace('.','_');
        }

        return name;
    }
    
    // returns the first separator that occurs in none of the strings
    private static char findSeparator(Vector vec) {
    	// Each candidate is tested against the strings until one contains it. Example: for "it's"
    	// and "x", the first candidate occurs in "it's", so the second is returned. If every
    	// candidate occurs somewhere, separators[1] is returned anyway.
    	for (int i = 0; i < separators.length; i++) {
    		char sep = separators[i];
    		
    		int found = -1;
    		int offset = 0;
    		
    		while (( offset < vec.size() ) && ( found == -1 )) {
    			found = ((String)vec.elementAt(offset)).indexOf( sep );
    			offset++;
    		}
    		if (found == -1)
    			return sep;
    	}
    	return separators[1];
    }
    
    /**
     * Tells whether a character is one of the separators findSeparator can choose.
     */
    static boolean isSeparator(char sep) {
    	for (int i = 0; i < separators.length; i++) {
    		if (separators[i] == sep)
    			return true;
    	}
    	return false;
    }

    /**
     * Builds the element for a field from its render. Text, text-area and text-field renders give
     * the rendered text. Check boxes and radio buttons give the trimmed string form of their
     * parent and a Checked attribute. Any other render is saved as an image, and its file name is
     * the value. Each element gets a render child with the render's simple class name.
     */
    private Element appendRenderElement(Render render, Element element, String name)
    {
        Element element2=null;
        String value = "";
        String strChecked="";
        String className=render.getClass().getName();
        className=getClassName(className);
        if (render instanceof RenderText)
        {
            value=renderToText(render);
            element2 = appendElement(element, name,value , false, "string");
            appendValue(element2,"render",className,"string");
        }
        else if (render instanceof RenderTextArea)
        {
            value=renderToText(render);
            element2 = appendElement(element, name,value , false, "string");
            appendValue(element2,"render",className,"string");
        }
        else if (render instanceof RenderTextField)
        {
            value=renderToText(render);
            element2 = appendElement(element, name,value , false, "string");
            appendValue(element2,"render",className,"string");
        }
        else if(render instanceof RenderCheckBox)
        {
        
            RenderCheckBox rcheckBox=(RenderCheckBox)render;
            value=rcheckBox.getParent().toString().trim();
            
            if(rcheckBox.isChecked())
                strChecked="true";
            else
                strChecked="false";
            element2 = appendElement(element, name,value , false, "string");  
            appendValue(element2,"render",className,"string");
            appendAttribute(element2,"Checked",strChecked,"string", true);
            
        }
        else if(render instanceof RenderRadioButton)
        {
            
            RenderRadioButton rradioButton=(RenderRadioButton)render;
            value=rradioButton.getParent().toString().trim();
            if(rradioButton.isChecked())
                strChecked="true";
            else
                strChecked="false";
            element2 = appendElement(element, name,value , false, "string");  
            appendValue(element2,"render",className,"string");
            appendAttribute(element2,"Checked",strChecked,"string", true);
        }
        else
        {

            value=renderImageFile(render);
            element2 = appendElement(element, name,value , false, "string");   
            appendValue(element2,"render",className,"string");
        }

        return element2;
    
    }

    /**
     * Only image and image-button renders produce an image; the resolution is set before the type
     * is read. The name stays null, so saveImage names the file from the picture counter. Other
     * renders give null.
     */
    private String renderImageFile(Render render)
    {
        String savedName = null;
        String imageName = null;
        Image img = null;
        int type=-1;
        if (render instanceof RenderImage || render instanceof RenderImageButton )
        {
            imageEngine.setResolusion(Unit.getResolution());
            type=imageEngine.getImageType(render.getParent(),false);
            if((type & 4)==4){
                 img=imageEngine.getImage(true,true,render);
            } else {
                 img=imageEngine.getImage(false,true,render);
            }            
        }
        if(img != null)
            savedName = saveImage(img, imageName,type);
        return savedName;
    }

    /**
     * Example: "a.b.RenderText" gives "RenderText"; a name without a dot is returned as it is.
     */
    private String getClassName(String className)
    {
        String displayName="";
        int lastDot=className.lastIndexOf(".");

        if(lastDot!=-1)
            displayName=className.substring(lastDot+1);
        else
            displayName=className;
        return displayName;

    }

    /**
     * The lines of a RenderText are joined without any separator; when that gives nothing, the
     * parent's string form is used.
     */
    private String renderToText(Render render)
    {
        String value = "";
        if (render instanceof RenderText){
            Vector vLines = ((RenderText)render).getVLines();
            if(vLines!=null) {
                int cnt = vLines.size();
                for(int i = 0; i < cnt; i++) {
                    String oneLine = (String)vLines.get(i);
                    value += oneLine;
                }
            }
        }
        if(value.equals(""))
            value=render.getParent().toString();
        return value;
    }

    
    /**
     * Writes the image as GIF when type is exactly 4 and as JPEG for any other type, and returns 4
     * or 0 to match.
     */
    private int writeImage(Image im, DataOutputStream stream, int type) throws IOException
    {
        ImageEncoder encoder = new ImageEncoder();
        if(type == 4){
            stream.write(encoder.renderImageToGif(im));
            return 4;
        }
        stream.write(encoder.renderImageToJpeg(im));
        return 0;
    } 

}
