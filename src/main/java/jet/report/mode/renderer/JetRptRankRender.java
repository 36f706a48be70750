/*
 * Holds a list of value bands, each with a minimum, a maximum, an image name, a display name, a
 * rotation and a title, kept in parallel vectors, plus a default image, name, rotation and title.
 * setRenderValueByProperty and AddItem fill these vectors, replacing missing entries with
 * placeholders or extreme bounds. afterInit pads the rotation and title vectors to the length of
 * the max vector so the lists line up by index. The getters turn the vectors into arrays,
 * makeRankResourceEmbed switches the images to embedded form, and a static table numbers the
 * property names.
 */
package jet.report.mode.renderer;

import java.awt.Image;
import java.util.HashMap;
import java.util.Vector;

import jet.controls.JetImgProperty;
import jet.controls.JetImgVector;
import jet.controls.JetNumber;
import jet.controls.JetString;
import jet.controls.JetVector;
import jet.naming.PropertyNameConstant;

public class JetRptRankRender extends JetRptRenderer	{
	/**
	 * Entry i of each vector describes the same band, which is why AddItem appends to four of them
	 * together.
	 */
	private JetVector minValueVector;
	private JetVector maxValueVector;
	private JetImgVector imageNameVector;
	private JetVector nameVector;
	private JetImgProperty defaultImagePath;
	private JetString defaultName;
	private JetNumber defaultRotate;
	private JetVector	imageRotateVector;
	private JetString defaultTitle;	
	private JetVector	imageTitleVector;

	public JetRptRankRender(){		
		minValueVector 		= new JetVector(this, PropertyNameConstant.getNameByID(1273));
		maxValueVector 		= new JetVector(this, PropertyNameConstant.getNameByID(1263));
		imageNameVector		= new JetImgVector(this,PropertyNameConstant.getNameByID(1061));
		nameVector			= new JetVector(this, PropertyNameConstant.getNameByID(1278));
		defaultImagePath	= new JetImgProperty(this,PropertyNameConstant.getNameByID(622));
		defaultName    		= new JetString(this, PropertyNameConstant.getNameByID(623), "");
		defaultRotate		= new JetNumber(this, PropertyNameConstant.getNameByID(624), 0);
		imageRotateVector	= new JetVector(this, PropertyNameConstant.getNameByID(1062));
		// The title properties use literal names rather than PropertyNameConstant lookups, and
		// they have no default.
		defaultTitle 		= new JetString(this, "DefaultTitle");
		imageTitleVector	= new JetVector(this, "ImageTitleVector");
	}
	
	public void afterInit()
	{
		// bAfterInited is inherited; once a call has finished, later calls return at once.
		if(bAfterInited)	return;
		super.afterInit();
		// The max vector's length sets the target, and a rotation or title vector that is already
		// that long or longer is left untouched; for example, 3 max values and 1 rotation add two
		// "0" entries.
		int max = maxValueVector.get().size();
		if( imageRotateVector.get().size() < max ){
			int rotSize = imageRotateVector.get().size();
			for(int i = rotSize; i < max; i ++){
				imageRotateVector.add("0"); 
			}
		}
		if( imageTitleVector.get().size() < max ){
			int rotSize = imageTitleVector.get().size();
			for(int i = rotSize; i < max; i ++){
				imageTitleVector.add(""); 
			}
		}
		bAfterInited = true;
	}	
	
	public boolean setRenderValueByProperty(String pname,Object value,boolean bTransNumber)	{
		// Numeric transfer, or a value that is not a Vector, goes to the superclass; only Vector
		// values are normalized below, and the caller's Vector is only read.
		if(bTransNumber || !(value instanceof Vector))
			return super.setRenderValueByProperty(pname,value,bTransNumber);
		
		//create an new vector, if p is MaxVaules or MinValues fill this vector with default max or min values.
		Vector v = (Vector)value;
		int nSize = v.size();
		Vector verTemp = new Vector(nSize);
		// A blank max (null, "" or the text "null") becomes String.valueOf(Double.MAX_VALUE),
		// which acts as an open upper end. Every other element must be a String, or the cast
		// throws ClassCastException.
		if(pname.equals(PropertyNameConstant.getNameByID(1263)))		{
			for(int i = 0; i < nSize; i ++)	{
				Object iValue = v.get(i);
				if(iValue == null || iValue.equals("null") || iValue.equals(""))
					verTemp.add(String.valueOf(Double.MAX_VALUE));
				else
					verTemp.add((String)iValue);
			}
			//set this vector to this render.
			maxValueVector.set(verTemp);
			return true;
		}
		else if(pname.equals(PropertyNameConstant.getNameByID(1273)))		{
			for(int i = 0; i < nSize; i ++)	{
				Object iValue = v.get(i);
				// A blank min becomes "-1.7976931348623157E308", the most negative finite double.
				if(iValue == null || iValue.equals("null") || iValue.equals(""))
					verTemp.add(String.valueOf(-Double.MAX_VALUE));
				else
					verTemp.add((String)iValue);
			}
			//set this vector to this render.
			minValueVector.set(verTemp);
			return true;
		}
		else if(pname.equals(PropertyNameConstant.getNameByID(1061)))		{
			for(int i = 0; i < nSize; i ++)	{
				Object iValue = v.get(i);
				// Only null becomes the tab placeholder; empty strings pass through unchanged.
				if(iValue == null)
					verTemp.add("\t");//empty picture.
				else
					verTemp.add(iValue);
			}
			//set this vector to this render.
			imageNameVector.setImgNameList(verTemp);
			return true;
		}
		else if(pname.equals(PropertyNameConstant.getNameByID(1278)))		{
			for(int i = 0; i < nSize; i ++)	{
				Object iValue = v.get(i);
				// Null or empty names become a single space; an element that is not a String fails
				// the cast.
				if(iValue == null || ((String)iValue).length() == 0)
					verTemp.add(" ");//empty string.
				else
					verTemp.add(iValue);
			}
			//set this vector to this render.
			nameVector.set(verTemp);
			return true;
		}
		else if(pname.equals("ImageRotateVector"))		{
			for(int i = 0; i < nSize; i ++)	{
				Object iValue = v.get(i);
				if(iValue == null || iValue.equals("null") || iValue.equals(""))
					verTemp.add("0");
				else
					verTemp.add(String.valueOf(iValue));
			}
			//set this vector to this render.
			imageRotateVector.set(verTemp);
			return true;
		}
		else if(pname.equals("ImageTitleVector"))		{
			for(int i = 0; i < nSize; i ++)	{
				Object iValue = v.get(i);
				// Titles replace only null, so "" and "null" are kept as given.
				if(iValue == null){
					verTemp.add("");
				} else{
					verTemp.add(String.valueOf(iValue));
				}
			}
			//set this vector to this render.
			imageTitleVector.set(verTemp);
			return true;
		}		
		// A Vector for any other property returns false without reaching the superclass.
		return false;
	}
	
	/**
	 * Appends one band: a missing bound becomes the extreme double on that side, while the path
	 * and name are stored as given; the rotation and title vectors are not extended here.
	 */
	public void AddItem(String min,String max,String path,String name)	{
		if(min == null)	minValueVector.add(String.valueOf(-Double.MAX_VALUE));
		else minValueVector.add(min);
		
		if(max == null)	maxValueVector.add(String.valueOf(Double.MAX_VALUE));
		else maxValueVector.add(max);

		imageNameVector.addImgName(path);
		nameVector.add(name);
	}
	
	public void setDefaultImagePath(String imagePath){ defaultImagePath.set(imagePath);}	
	public void setDefaultName(String name){ defaultName.set(name);}
	
	/** 得到所有图片组区间的最小值所构成的数组
	 *@return 最小值数组
	 */
	public String[] getMinValVectorList(){
		return minValueVector.toStringArray();
	}
	
	/** 得到所有图片组区间的最大值所构成的数组
	 *@return 最大值数组
	 */	
	public String[] getMaxValVectorList(){
		return maxValueVector.toStringArray();
	}
	
	/** 得到所有图片组所构成的Path数组
	 *@return Path数组
	 */		
	
	public String[] getImagePathVectorList(){
		// A null name list yields an empty array; each element is cast to String, so the list must
		// hold only Strings.
		Vector imgNames = imageNameVector.getImgNameList();
		int size = imgNames == null?0:imgNames.size();
		String[] imageNames = new String[size];
		for(int i = 0; i < size; i ++){
			imageNames[i] = (String)imgNames.get(i);
		}
			
	
		return imageNames;
	}
	
	/** 得到所有图片组所构成的名称数组
	 *@return 名称数组
	 */		
	public String[] getNameVectorList(){
		return nameVector.toStringArray();
	}

	/** 得到默认图片路径
	 *@return 默认图片路径
	 */	
	public String getDefaultImagepath() { return defaultImagePath.get();}

	
	/** 得到默认图片名称
	 *@return 默认图片名称
	 */	
	public String getDefaultName()	{	return defaultName.get();}
	
	/**
	 * The stored object is cast to Number; it starts from the default 0 set in the constructor.
	 */
	public Number getDefRotateDegree(){return (Number)defaultRotate.getObject();}

	public int getRenderType()
    {
        return 1;
    }
	/**
	 * Unlike the other renderers, this array is an instance field, so each renderer has its own
	 * array holding the same thirteen codes.
	 */
	public int[] AVIABLE_EVENTTYPE = new int[]{	13,
			17,
			18,
			25,
			38,
			42,
			44,
			43,
			48,
			51,
			53,
			52,
			54};

	public int[] getSupportEventTypes() {
		return AVIABLE_EVENTTYPE;
	}

	/**
	 * The order of the array does not matter, since the search checks entries until one matches.
	 */
	public boolean isSupportEventType(int eventType) {
		int iSize = AVIABLE_EVENTTYPE.length;
		for(int i = 0; i < iSize; i ++) {
			if(AVIABLE_EVENTTYPE[i] == eventType)
				return true;
		}
		return false;
	}
	
	/**
	 * Switches the image names to embedded mode and, if the default image property holds an
	 * object, embeds it after casting it to Image; it returns true in every case.
	 */
	public boolean makeRankResourceEmbed()
	{
		imageNameVector.setEmbed(true);		
		Object img = defaultImagePath.getObject();
		if(img != null){
			defaultImagePath.setEmbedImage((Image)img);
		}	
		return true;
	}

	
    public String getInstancePrefix()
    {
        return "RenderRank";
    }

	private static final HashMap indexMap = new HashMap(8);
	static
	{
		// i++ gives positions 0 to 9 in put order; for example, "MinValueVector" is 4.
		int i = 0;
		indexMap.put("MaxValueVector", new Integer(i++));
		indexMap.put("DefaultRotate", new Integer(i++));
		indexMap.put("ImageRotateVector", new Integer(i++));
		indexMap.put("DefaultName", new Integer(i++));
		indexMap.put("MinValueVector", new Integer(i++));
		indexMap.put("DefaultImagePath", new Integer(i++));
		indexMap.put("ImagePathVector", new Integer(i++));
		indexMap.put("NameVector", new Integer(i++));
		indexMap.put("DefaultTitle", new Integer(i++));
		indexMap.put("ImageTitleVector", new Integer(i++));
	}

    public HashMap getIndecialMap()
    {
        return indexMap;
    }

}
