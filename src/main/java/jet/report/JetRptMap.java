/*
 * Models a map element in a report: a container whose children supply its areas, one label text
 * field and its database summary fields, plus a picture taken either from a source path or from
 * embedded bytes. setEmbedImage splits embedded bytes across eight byte properties, and
 * getEmbedImageBytes joins them back together. getEmbedImage builds an AWT image once and then
 * releases those slots, so any byte access must happen before it. Static tables supply the
 * property-name index map and the editor's property groups, and every instance shares them.
 */
package jet.report;

import java.awt.Image;
import java.awt.Toolkit;
import java.util.HashMap;
import java.util.Vector;

import jet.JResource;
import jet.controls.JetBLColumnName;
import jet.controls.JetBoolean;
import jet.controls.JetBytes;
import jet.controls.JetColumnName;
import jet.controls.JetEnumeration;
import jet.controls.JetImgProperty;
import jet.controls.JetProperty;
import jet.controls.JetString;
import jet.log.JRLogger;
import jet.reportset.JetRptReport;
import jet.util.HashVector;
import jet.util.PictureFileFormatDetector;
import jet.util.Propertiable;

public class JetRptMap extends JetRptDataContainer {

	public static final int NAME = 0;
	public static final int VALUE = 1;
	public static final int CUSTOMIZED = 2;
	
	public JetBLColumnName blColumnName;
	public JetString name;
	public JetImgProperty src;
	public JetEnumeration altContentType;
	public JetBoolean show;
	public JetColumnName columnName;
	public JetBoolean isData;
	public JetString inReportPosition;
	/**
	 * Eight byte slots hold the embedded picture in chunks; slot 7 holds the first chunk, and the
	 * slots are registered as properties Image0 to Image7.
	 */
	public JetBytes image[];
	public JetBoolean bEmbed;

	
	public JetRptMap(){
		initFields();
		setObjectType(40);
	}

	public void afterInit(){
		super.afterInit();
		// A non-embedded map with an empty source path goes through getImage. An embedded map only
		// has its picture type detected, and only when more than 8 bytes are stored; otherwise the
		// type stays -100.
		if(!bEmbed.get() && (src.getPath()==null || src.getPath().length() == 0)){
			getImage();
		}else if(bEmbed.get()){
			byte[] imageBytes = getEmbedImageBytes();
			if(imageBytes!=null && imageBytes.length>8)
				embedImageType = PictureFileFormatDetector.getPictureFileType(imageBytes);
		}
	}
	
	public int indexOf(JetRptArea area){
		JetRptArea areas[] = getAreas();
		if(areas != null){
			// Compares by reference, scanning from the last area down, and returns -1 when the
			// area is not a child or there are no areas.
			int i=areas.length;
			while(--i>=0)
				if(area==areas[i])
					return i;
		}
		return -1;
	}
	
	public JetRptArea getArea(int index){
		JetRptArea areas[] = getAreas();
		// Returns null for any index outside 0..length-1, including when there are no areas; for
		// example, with 3 areas, index 3 gives null.
		return areas.length>0?(index>=0&&index<areas.length?areas[index]:null):null;
	}
	
	public JetRptMapTextField getLabel(){
		Vector sects = getChildren();
		Object obj;
		// Only the first JetRptMapTextField among the children, in child order, is returned, and
		// null if there is none.
		for(int i=0;i<sects.size();i++){
			obj = sects.elementAt(i);
			if(obj instanceof JetRptMapTextField)
				return (JetRptMapTextField)obj;
		}
		return null;
	}

	public JetRptMapDBField[] getSummaries(){
		Vector sects = getChildren();
		Object obj;
		Vector vectTemp = new Vector();
		// Children are filtered by type and kept in child order; the result is an empty array, not
		// null, when none match.
		for(int i=0;i<sects.size();i++){
			obj = sects.elementAt(i);
			if(obj instanceof JetRptMapDBField)
				vectTemp.addElement(obj);
		}
		
		JetRptMapDBField dbfs[] = new JetRptMapDBField[vectTemp.size()];
		for(int i=0;i<dbfs.length;i++)
			dbfs[i] = (JetRptMapDBField)vectTemp.elementAt(i);
		return dbfs;
	}

	public JetRptArea[] getAreas(){
		Vector sects = getChildren();
		Object obj;
		Vector vectTemp = new Vector();
		// Same filtering as getSummaries, for JetRptArea children; indexOf and getArea both rely
		// on this order.
		for(int i=0;i<sects.size();i++){
			obj = sects.elementAt(i);
			if(obj instanceof JetRptArea)
				vectTemp.addElement(obj);
		}
		
		JetRptArea areas[] = new JetRptArea[vectTemp.size()];
		for(int i=0;i<areas.length;i++)
			areas[i] = (JetRptArea)vectTemp.elementAt(i);
		return areas;
	}
	
	public Propertiable getPropertyByName(String name){
		// For an embedded picture, any property lookup first forces the AWT image to be built,
		// which also empties the byte slots and passes the image to src.
		if(bEmbed!=null && bEmbed.get())
			getEmbedImage();
		return super.getPropertyByName(name);
	}
	
	public String getInstancePrefix(){
		// Falls back to the literal "Map" when the name property is empty.
		if(this.name.get().length()>0)
			return this.name.get();
		return "Map";
	}
	
	public String getPrefix(){
		return JResource.getMessage("Map");
	}
	
	// splits the image bytes into chunks of at most 4899 bytes, filling the slots from the last one down
	public void setEmbedImage(byte[] imgArray){
		bEmbed.set(true);
		byte[] original = imgArray;
		// Worked example: 10000 bytes put bytes 0-4898 in image[7], 4899-9797 in image[6] and the
		// last 202 in image[5], then the loop breaks with i at 5. Eight slots of 4899 bytes give
		// room for 39192 bytes.
		int i = image.length;
		while(--i>=0){
			if(imgArray.length	<= 4899){
				image[i].set(imgArray);
				break;
			}
			byte vectTemp[] = new byte[4899];
			System.arraycopy(imgArray,0,vectTemp,0,4899);
			image[i].set(vectTemp);
			vectTemp = new byte[imgArray.length-4899];
			System.arraycopy(imgArray,4899,vectTemp,0,imgArray.length-4899);
			imgArray = vectTemp;
		}
		// Slots below the last chunk written are emptied so no bytes of an earlier picture remain.
		while(--i>=0)
			image[i].set(new byte[0]);
		// The type is detected from the start of the whole picture.
		if(original.length>8)
			embedImageType = PictureFileFormatDetector.getPictureFileType(original);
	}
	
	public byte[] getEmbedImageBytes(){
		byte vect[] = null, str2[];
		int i = image.length;
		// Joins the slots from 7 downward and stops at the first empty one, reversing the order
		// setEmbedImage used; returns null when slot 7 is empty.
		while(--i>=0 && (str2=image[i].get()).length>0){
			if(vect==null){
				vect = str2;
				continue;
			}
			byte vectTemp[] = new byte[vect.length+str2.length];
			System.arraycopy(vect,0,vectTemp,0,vect.length);
			System.arraycopy(str2,0,vectTemp,vect.length,str2.length);
			vect = vectTemp;
		}
		return vect;
	}
	
	public Image getEmbedImage(){
		// The image is built only once. Afterwards every slot is cleared and set to null, so
		// getEmbedImageBytes and setEmbedImage must run before this point, as afterInit does.
		if(embedImage==null){
			embedImage=Toolkit.getDefaultToolkit().createImage(getEmbedImageBytes());
			for(int i=0;i<image.length;i++){
				image[i].setByteArray(null);
				image[i]=null;
			}
			src.setEmbedImage(embedImage);
		}
		return embedImage;
	}
	
	public int getEmbedImgType(){
		return embedImageType;
	}
	
	/**
	 * Synchronized so that concurrent callers do not load the picture at the same time.
	 */
	public synchronized Image getImage(){
		if(bEmbed.get())
			return getEmbedImage();
		try{
			String str = "";
			// A source without ':' is treated as relative and resolved against the report's
			// resource path, or against the data source's universe path when no report is found.
			// For example, "logo.png" needs one of these, while "C:/img/logo.png" is resolved with
			// an empty base.
			if(src.get().indexOf(":")==-1){
				JetRptReport report = JetRptReport.getReport(this);
				// instanceof is false for a null report, so that case takes the universe path
				// branch.
				if(report instanceof JetRptReport)
					str = report.getResourcePath();
				else 
					str = getRptDataSource().getUniversePath();
				// With no base path a relative source cannot be resolved, so null is returned.
				if(str == null || str.length()==0)
					return null;
			}
			return (Image)src.getResource(str);
		}catch(Throwable e){
			if(logger.isErrorEnabled())
				logger.error("", e);
		}
		return null;
	}

	public HashMap getIndecialMap(){
		// Returns the static index map that all instances share, not a copy.
		return propertyIndexes;
	}
	
	private void initFields(){
		blColumnName = new JetBLColumnName(this, "BLColumnName");
		name = new JetString(this, "Name");
		src = new JetImgProperty(this, "ImageSource");
		altContentType = new JetEnumeration(this, "AltContentType", 7);
		show = new JetBoolean(this, "ShowFlag", true);
		columnName = new JetColumnName(this, "ColumnName");
		isData = new JetBoolean(this, "FromDatabase", true);
		inReportPosition = new JetString(this, "Position");
		// The eight slots match the 4899-byte chunking in setEmbedImage and the names Image0 to
		// Image7 in the index map.
		image = new JetBytes[8];
		bEmbed = new JetBoolean(this, "Embed", false);
		for(int i=image.length;--i>=0;)
			image[i] = new JetBytes(this, "Image" + i);
		altContentType.set(new Integer(2));
		// The column name is edited with the database-column editor and cannot be changed by other
		// properties.
		columnName.setEditorType(JetProperty.DBCOL_EDITOR);
		columnName.setEditFlag(2);
		columnName.setCanChangeByOthers(false);
		// The map style becomes the default and goes at the front of the style list; the list is
		// created when absent, and the style is never added twice.
		style.setDefault(JRObjectTemplate.MAP_STL);
		if(style.getList() == null)
		{
			Vector vect = new Vector();
			vect.add(JRObjectTemplate.MAP_STL);
			style.setList(vect);
		}else if(!style.getList().contains(JRObjectTemplate.MAP_STL))
			style.getList().insertElementAt(JRObjectTemplate.MAP_STL, 0);
	}

	public HashVector getPropGrpsDesc(){
		// Editors get the shared group table only while the element is editable; otherwise they
		// get null.
		if(bEditable)
			return propertyGroups;
		return null;
	}
	
	private Image embedImage = null;
	/**
	 * -100 marks that no picture type has been detected yet.
	 */
	private int embedImageType = -100;
	
	private static JRLogger logger = JRLogger.getLogger(JetRptMap.class.getName());
	
	/**
	 * Maps each of 85 property names to a consecutive index, 0 to 84, in the order of the puts
	 * below; 82 is only the starting capacity. "Position" and "position" are separate keys.
	 */
	private static final HashMap propertyIndexes = new HashMap(82);
	private static final HashVector propertyGroups;
	static{
		int i = 0;

		propertyIndexes.put("border-bottom-width", new Integer(i++));
		propertyIndexes.put("RTFID", new Integer(i++));
		propertyIndexes.put("Suppressed", new Integer(i++));
		propertyIndexes.put("SuppressedIfNoRecords", new Integer(i++));
		propertyIndexes.put("ChildStyle", new Integer(i++));
		propertyIndexes.put("AnchorDispValue", new Integer(i++));
		propertyIndexes.put("padding-top", new Integer(i++));
		propertyIndexes.put("Image7", new Integer(i++));
		propertyIndexes.put("Image6", new Integer(i++));
		propertyIndexes.put("Image5", new Integer(i++));
		propertyIndexes.put("UDORenderName", new Integer(i++));
		propertyIndexes.put("Image4", new Integer(i++));
		propertyIndexes.put("Image3", new Integer(i++));
		propertyIndexes.put("Image2", new Integer(i++));
		propertyIndexes.put("ExportToXLS", new Integer(i++));
		propertyIndexes.put("Image1", new Integer(i++));
		propertyIndexes.put("Image0", new Integer(i++));
		propertyIndexes.put("Name", new Integer(i++));
		propertyIndexes.put("padding-bottom", new Integer(i++));
		propertyIndexes.put("LeftLine", new Integer(i++));
		propertyIndexes.put("ExportToCSV", new Integer(i++));
		propertyIndexes.put("border-right-width", new Integer(i++));
		propertyIndexes.put("DisplayName", new Integer(i++));
		propertyIndexes.put("clear", new Integer(i++));
		propertyIndexes.put("margin-right", new Integer(i++));
		propertyIndexes.put("Width", new Integer(i++));
		propertyIndexes.put("Shadow", new Integer(i++));
		propertyIndexes.put("FromDatabase", new Integer(i++));
		propertyIndexes.put("Invisible", new Integer(i++));
		propertyIndexes.put("BorderColor", new Integer(i++));
		propertyIndexes.put("Background", new Integer(i++));
		propertyIndexes.put("padding-left", new Integer(i++));
		propertyIndexes.put("ObjectIndex", new Integer(i++));
		propertyIndexes.put("TopLine", new Integer(i++));
		propertyIndexes.put("ShadowColor", new Integer(i++));
		propertyIndexes.put("Y", new Integer(i++));
		propertyIndexes.put("float", new Integer(i++));
		propertyIndexes.put("X", new Integer(i++));
		propertyIndexes.put("Alignment", new Integer(i++));
		propertyIndexes.put("padding-right", new Integer(i++));
		propertyIndexes.put("border-left-color", new Integer(i++));
		propertyIndexes.put("border-top-color", new Integer(i++));
		propertyIndexes.put("margin-top", new Integer(i++));
		propertyIndexes.put("UDOName", new Integer(i++));
		propertyIndexes.put("z-order", new Integer(i++));
		propertyIndexes.put("BottomLine", new Integer(i++));
		propertyIndexes.put("TOCAnchor", new Integer(i++));
		propertyIndexes.put("refMode", new Integer(i++));
		propertyIndexes.put("margin-left", new Integer(i++));
		propertyIndexes.put("Height", new Integer(i++));
		propertyIndexes.put("BorderWidth", new Integer(i++));
		propertyIndexes.put("ColumnName", new Integer(i++));
		propertyIndexes.put("margin-bottom", new Integer(i++));
		propertyIndexes.put("Embed", new Integer(i++));
		propertyIndexes.put("Position", new Integer(i++));
		propertyIndexes.put("position", new Integer(i++));
		propertyIndexes.put("border-left-width", new Integer(i++));
		propertyIndexes.put("border-bottom-color", new Integer(i++));
		propertyIndexes.put("Name_", new Integer(i++));
		propertyIndexes.put("border-top-width", new Integer(i++));
		propertyIndexes.put("ExternalCSSClassValue", new Integer(i++));
		propertyIndexes.put("UDOResultName", new Integer(i++));
		propertyIndexes.put("AltContentType", new Integer(i++));
		propertyIndexes.put("id", new Integer(i++));
		propertyIndexes.put("Style", new Integer(i++));
		propertyIndexes.put("BLColumnName", new Integer(i++));
		propertyIndexes.put("RightLine", new Integer(i++));
		propertyIndexes.put("RecordLocation", new Integer(i++));
		propertyIndexes.put("WebStyleGroup", new Integer(i++));
		propertyIndexes.put("dataInherit", new Integer(i++));
		propertyIndexes.put("display", new Integer(i++));
		propertyIndexes.put("border-right-color", new Integer(i++));
		propertyIndexes.put("WebStyleName", new Integer(i++));
		propertyIndexes.put("ColumnIndex", new Integer(i++));
		propertyIndexes.put("RunTimeInstName", new Integer(i++));
		propertyIndexes.put("StyleName", new Integer(i++));
		propertyIndexes.put("ShowFlag", new Integer(i++));
		propertyIndexes.put("ImageSource", new Integer(i++));
		propertyIndexes.put("dataSet", new Integer(i++));
		propertyIndexes.put("class", new Integer(i++));
		propertyIndexes.put("RowIndex", new Integer(i++));
		propertyIndexes.put("ExportToDHTML", new Integer(i++));
		propertyIndexes.put("Lang", new Integer(i++));
		propertyIndexes.put("ExternalStyle", new Integer(i++));
		propertyIndexes.put("ExternalID", new Integer(i++));

		
		// Each of the nine category names maps to its ordered list of property names for the
		// property editor.
		propertyGroups = new HashVector(8);
		Vector vect = null;
		String str = null;
		
		str = "Geometry";
		vect = new Vector(4);
		vect.add("X");vect.add("Y");vect.add("Width");vect.add("Height");
		propertyGroups.put(str,vect);

		str = "Color";
		vect = new Vector(1);
		vect.add("Background");
		propertyGroups.put(str,vect);

		str = "CSS";
		vect = new Vector(2);
		vect.add("Style");vect.add("class");
		propertyGroups.put(str,vect);

		str = "Others";
		vect = new Vector(8);
		vect.add("position");vect.add("ExportToDHTML");
		vect.add("Invisible");vect.add("Suppressed");vect.add("SuppressedIfNoRecords");vect.add("RecordLocation");vect.add("ExportToCSV");vect.add("ExportToXLS");
		propertyGroups.put(str,vect);

		str = "Excel";
		vect = new Vector(2);
		vect.add("ColumnIndex");vect.add("RowIndex");
		propertyGroups.put(str,vect);

		str = "Border";
		vect = new Vector(6);
		vect.add("BorderWidth");vect.add("TopLine");vect.add("BottomLine");vect.add("LeftLine");vect.add("RightLine");vect.add("BorderColor");
		propertyGroups.put(str,vect);

		// The Map group shows five of the properties created in initFields; BLColumnName,
		// FromDatabase, Position and Embed are not listed.
		str = "Map";
		vect = new Vector(5);
		vect.add("Name");vect.add("ImageSource");vect.add("AltContentType");vect.add("ShowFlag");vect.add("ColumnName");
		propertyGroups.put(str,vect);

		str = "TOC";
		vect = new Vector(2);
		vect.add("TOCAnchor");vect.add("AnchorDispValue");		
		propertyGroups.put(str,vect);

		str = "Accessibility";
		vect = new Vector(4);
		vect.add("ExternalCSSClassValue");vect.add("ExternalID");vect.add("ExternalStyle");vect.add("Lang");
		propertyGroups.put(str,vect);
	}
}
