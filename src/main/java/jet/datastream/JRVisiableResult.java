package jet.datastream;

import com.mirevo.util.JRLog;

import guitools.toolkit.Unit;

import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import jet.JRStopEngineException;
import jet.connect.DbBinary;
import jet.connect.DbChar;
import jet.connect.DbValue;
import jet.connect.Record;
import jet.controls.JetUnitNumber;
import jet.util.Propertiable;
import jet.util.VersionControlable;

public class JRVisiableResult extends JRObjectResult
{ 
	int rawX = -1;						//the raw position value of left side
	int rawY = -1;						//the raw position value of top side
	int rawWidth = -1;					//the raw width
	int rawHeight = -1;					//the raw height
	Hashtable compLevelValues;

    /**
     *  the raw Y of start half of this object.
     */
	int startY = 0; 
	int startX  = 0;
	protected String anchor = null;
	
	boolean needAd = true;
	
	private transient Rectangle cachedInnerBounds;
	
	private int version;
	
	public final void setStartYPos(int y){
		startY = y;
	}

	public final void setStartXPos(int x){
		startX = x;
	}
    /**
     *  the raw Y of start half of this object.
     */
	public final int getStartYPos(){
		return startY;
	}
    /**
     *  the raw x of start half of this object.
     */
	public final int getStartXPos(){
		return startX;
	}
    /**
     *  set raw x of this object
     */
	public final void setX(int x){
		rawX = x;
	}
    /**
     *  get raw x of this object
     */
	public final int getX(){
		// -1 means the raw value is unset and the template supplies it, so -1 itself can never be
		// stored as a coordinate.
		return rawX == -1 ? template.getX(this) : rawX;
	}
    /**
     *  set the raw y of this object
     */
	public final void setY(int y){
		rawY = y;
	}
    /**
     *  get the  y of this object
     */
	public final int getY(){
		return rawY == -1 ? template.getY(this) : rawY;
	}
    /**
     *  set width of this object
     */
	public final void setWidth(int w){
		rawWidth = w;
	}
    /**
     *  get width of this object
     */
	public final int getWidth(){
		return rawWidth == -1 ? template.getWidth(this) : rawWidth;	
	}
    /**
     *  set height of this object
     */
	public final void setHeight(int h){
		rawHeight = h;
	}
    /**
     *  get height of this object
     */
	public final int getHeight(){
		return rawHeight == -1 ? template.getHeight(this) : rawHeight;
	}
	
	/**
	 * get the raw x of this object
	 */
	public final int getInnerX(){
		return rawX;
	}

	/**
	 * get the raw y of this object
	 */
	public final int getInnerY(){
		return rawY;
	}

	/**
	 * get the raw width of this object
	 */
	public final int getInnerWidth(){
		return rawWidth;	
	}

	/**
	 * get the raw height of this object
	 */
	public final int getInnerHeight(){
		return rawHeight;
	}
	
	public final Rectangle getInnerBounds(){
		// One rectangle is kept and set from the current raw fields on each call.
		if (cachedInnerBounds == null)
			cachedInnerBounds = new Rectangle();
		cachedInnerBounds.setBounds(rawX, rawY, rawWidth, rawHeight);
		return cachedInnerBounds;
	}	
	
    /**
     *  get the location bound of this object. In pixel
     */
	public final Rectangle getBounds()
	{
		Rectangle jr = getUnitBounds();

		if (this instanceof DSField)
		{
			jr.width = Unit.convertUnitToPixel(jr.width,getResolution());
			jr.height = Unit.convertUnitToPixel(jr.height,getResolution());
			jr.x = Unit.convertUnitToPixel(jr.x,getResolution());
			jr.y = Unit.convertUnitToPixel(jr.y,getResolution());
		}
		else
		{
			//for ordinary object, the width/height is computed from the
			//converted far edges minus the converted near edges
			int beforePix = Unit.convertUnitToPixel(jr.x,
					getResolution());
    		int topPix = Unit.convertUnitToPixel(jr.y,
    				getResolution());
    		
    		// Each edge is converted on its own and the size is far edge minus near edge, so
    		// neighbours sharing an edge get the same pixel column or row and rounding is never
    		// added twice.
    		jr.width = Unit.convertUnitToPixel(jr.x + jr.width,
    				getResolution()) - beforePix;
    		jr.height = Unit.convertUnitToPixel(jr.y + jr.height,
    				getResolution()) - topPix;
    		
    		//for object type 22, when the attach positions use matched units,
    		//add 1 to height
    		if (getObjectType() == 22 && hasMatchingUnits())
    		{
    			jr.height++;
    		}
    		
    		jr.x = beforePix;
    		jr.y = topPix;
		}
		return jr;
	}
	
	//return true if x and y in matched units, like inch and inch
	//false in other cases
	private boolean hasMatchingUnits()
	{
		boolean result = false;
		int xUnit = ((JetUnitNumber)getPropertyByName("BottomAttachPosY")).
									getUnit();
		int yUnit = ((JetUnitNumber)getPropertyByName("TopAttachPosX")).
									getUnit();
		
		if (xUnit == yUnit)
			result = true;
		
		return result;
	}
	
    /**
     *  get the location bound of this object. In unit
     */
	public final Rectangle getUnitBounds(){
            return new Rectangle( getX(), getY(), getWidth(), getHeight());
	}
	
    /**
     * Read basic info of DataStreamable from input stream.
     * 
     * @param in
     *            the DataInput connected to open IE file
     * @param readData
     *            the streamable passed to the super class
     * @exception IOException
     * @see DataStreamable
     */
	protected void readProperties(DataInput in, DSDataStreamable readData) throws IOException, JRStopEngineException
	{
		super.readProperties(in, readData);
		
		// When the input carries no version, the field keeps its prior value; version 0 is handled
		// as the current format by every check below.
		if (in instanceof VersionControlable)
			version = ((VersionControlable)in).getVersion();
		
		//old file has start y,
		if (version <= 262160 && version != 0)
			startY = in.readInt();
		else if ((flag & 32) != 0)
			startY = in.readInt();
		
		// Older files store positions on a 65535 scale, rescaled here to 5760; for example 65535
		// becomes 5760 and 1000 becomes 88.
		if (version < 131087 && version != 0)
			startY = (int)Math.round(startY*5760D/65535D);
		
		if ((flag & 1) != 0)
		{			
			rawX = in.readInt();
			if (version < 131087 && version != 0)
				rawX = (int)Math.round(rawX*5760D/65535D);
		}
		if ((flag & 2) != 0)
		{
			rawY = in.readInt();
			if (version < 131087 && version != 0)
				rawY = (int)Math.round(rawY*5760D/65535D);
		}
		if ((flag & 4) != 0)
		{
			rawWidth = in.readInt();
			if (version < 131087 && version != 0)
				rawWidth = (int)Math.round(rawWidth*5760D/65535D);
		}
		if ((flag & 8) != 0)
		{
			rawHeight = in.readInt();
			if (version < 131087 && version != 0)
				rawHeight = (int)Math.round(rawHeight*5760D/65535D);
		}
		
		//anchor name is only stored by files within this version range
		if ((version >= 131092 && version <= 262160) && in.readByte() == 1
				)
			anchor = in.readUTF();
		
		//component level values are only stored by newer files
		if (version < 131099 && version != 0)
			return;
		
		if ((flag & 16) != 0)
		{
			if (compLevelValues == null)
				compLevelValues = new Hashtable();
			
			// Entries are added to any existing table; a count of 0 leaves it empty.
			short num = in.readShort();
			for (short i = 0; i < num; i ++)
			{
				String colName = in.readUTF();
				DbValue dv = DSOtherField.readDbValue(in);
				compLevelValues.put(colName, dv);
			}
		}
    }

    /**
     * Write basic info of DataStreamable to output stream. Attention, this method should be in order with
     * readProperties.
     * 
     * @param out
     *            the DataOutput connected to open IE file
     * @exception IOException
     * @see DataStreamable
     */
    protected void writeProperties( DataOutput out) throws IOException
    {
		// The write order and each condition must stay in step with readProperties, beforeWrite
		// and propLength, or the stored length and flags stop matching the bytes.
		super.writeProperties(out);
		if (startY != 0)
			out.writeInt(startY);
		if (rawX != -1)
			out.writeInt(rawX);
		if (rawY != -1)
			out.writeInt(rawY);
		if (rawWidth != -1)
			out.writeInt(rawWidth);
		if (rawHeight != -1)
			out.writeInt(rawHeight);
		if (compLevelValues != null && compLevelValues.size() > 0)
		{
			// The count is cast to short, so only up to 32767 entries read back correctly.
			out.writeShort((short)compLevelValues.size());
			Enumeration keys = compLevelValues.keys();
			while (keys.hasMoreElements())
			{
				String colName = (String)keys.nextElement();
				DbValue columnValue = (DbValue) compLevelValues.get(colName);
				out.writeUTF(colName);
				DSOtherField.writeDbValue(out, columnValue);
			}
		}
	}

    /**
     * Get byte length of basic properties
     * 
     * @return the byte count
     */
	protected int propLength()
	{
		// Reset first so the length counts the same fields that writeProperties emits after
		// beforeWrite has reset them.
		resetDefaultBounds();
		int lt = super.propLength();
		if (startY != 0)
			lt += 4;
		if (rawX != -1)
			lt += 4;
		if (rawY != -1)
			lt += 4;
		if (rawWidth != -1)
			lt += 4;
		if (rawHeight != -1)
			lt += 4;
		
		if (compLevelValues != null && compLevelValues.size() > 0)
		{
			lt += 2;
			Enumeration keys = compLevelValues.keys();
			while (keys.hasMoreElements())
			{
				String colName = (String)keys.nextElement();
				DbValue columnValue = (DbValue) compLevelValues.get(colName);
				// The 2 counts the length prefix that writeUTF puts before the column name.
				lt += 2 + UTFLength(colName) + DSOtherField.dbValueLength(columnValue);
			}
		}
		return lt;
	}

	//raw values equal to the template properties are reset to -1, so they are not written
	private void resetDefaultBounds()
	{
		// A raw value equal to the template property goes back to -1 so it is not stored and getX
		// and its siblings fall back to the template.
		if (rawX != -1 && rawX == ((Integer) this.getPropertyByName("X").getObject()).intValue())
			rawX = -1;
		if (rawY != -1 && rawY == ((Integer) this.getPropertyByName("Y").getObject()).intValue())
			rawY = -1;
		if (rawWidth != -1 && rawWidth == ((Integer) this.getPropertyByName("Width").getObject()).intValue())
			rawWidth = -1;
		if (rawHeight != -1 && rawHeight == ((Integer) this.getPropertyByName("Height").getObject()).intValue())
			rawHeight = -1;
	}

	//for DS structure properties, write structure flags here
	protected void beforeWrite()
	{
		resetDefaultBounds();
		// All bits are cleared and rebuilt: 1, 2, 4 and 8 for the four raw bounds, 32 for startY
		// and 16 for component level values; readProperties reads fields by these same bits.
		flag &= 0;
		flag |= (rawX != -1 ? 1 : 0);
		flag |= ((rawY != -1 ? 2 : 0));
		flag |= (rawWidth != -1 ? 4 : 0);
		flag |= (rawHeight != -1 ? 8 : 0);
		//set start flag
		flag |= ((startY != 0) ? 32 : 0);

		flag |= 
			((compLevelValues != null && compLevelValues.size() > 0) ? 16 : 0);
	}

    /**
     *  duplicate this object.
     */
	public Object clone()
	{
            return dup(new JRVisiableResult());
	}

	public JRVisiableResult dup(JRVisiableResult target)
	{
		super.dup(target);

		target.rawX = this.rawX;
		target.rawY = this.rawY;
		target.rawWidth = this.rawWidth;
		target.rawHeight = this.rawHeight;
		target.startY = this.startY;
		target.startX = this.startX;
		target.anchor = this.anchor;
		
		// Hashtable.clone is shallow, so the copy shares its DbValue objects with this one.
		if (compLevelValues != null)
			target.compLevelValues = (Hashtable)compLevelValues.clone();
		return target;
	}
	
	public int getIncreasedHeight()
	{
		return 0;
	}
	public void setAnchor(String aName)
	{
		anchor = aName;
	}

	public String getAnchor()
	{
		return anchor;
	}

	public void paint(Graphics g) {};
	
	public void setAd(boolean need)
	{
		needAd = need;
	}
	
	public boolean isNeedAd()
	{
		return needAd;
	}

	public void addCompLevelValue(String colName, DbValue columnValue)
	{
		if (compLevelValues == null)
			compLevelValues = new Hashtable();
		compLevelValues.put(colName, columnValue);
	}

	public Object getCompLevelValue(String colName)
	{
		if (compLevelValues == null)
			return null;
		
		return compLevelValues.get(colName);
	}
	
	public Propertiable getPropertyByName(String name, Record rec)
	{
		Propertiable p = null;
		if (compLevelValues == null || compLevelValues.size() <= 0)
			p = super.getPropertyByName(name, rec);
		else
		{		
			//a column value can be used as property value
			p = template.getPropertyByName(name);

			if (p != null && p.isChangeByOther())
			{
				// The template property holds a column name, upper-cased before lookup, so keys
				// stored in compLevelValues must already be upper case to be found.
				String colName = p.getObject().toString().toUpperCase();
					
				try
				{
					if (compLevelValues.containsKey(colName))
						p = initialProperty(name, colName, p,
								(DbValue)this.getCompLevelValue(colName));
				}
				catch (Exception jre)
				{
					if(JRLog.isError(2))
						JRLog.error(2, jre);
				}
			}
		}
		return p;
	}
	
	protected Propertiable initialProperty(String name, String colName, 
			Propertiable p, DbValue columnValue)
	{
		int tag = 0;
		
		if(p instanceof PropertyValue)
			tag = ((PropertyValue)p).tag;
		
		Propertiable op = p;
		
		try
		{
			// A fresh instance of the same class is filled, so the template's property object is
			// left as it was.
			p = (Propertiable)p.getClass().newInstance();
		}
		catch (InstantiationException e)
		{
			if(JRLog.isError(2))
				JRLog.error(2, e);
		}
		catch (IllegalAccessException e)
		{
			if(JRLog.isError(2))
				JRLog.error(2, e);
		}
		
		if (p instanceof PropertyValue)
			((PropertyValue)p).tag = tag;
		
		
		if (columnValue.isNull() && JRLog.isAd())
		{
			JRLog.print("property " + name + ", value " + colName + " is null");
		}
		
		// A null column value restores the original property's normal object, except for Format,
		// which goes on to the branches below.
		if (columnValue.isNull() &&
				!name.equals("Format"))
		{
			p.setObject(op.getNormalObject());
		}
		else
			if (columnValue instanceof DbBinary)
			{
				byte[] imageData = ((DbBinary)columnValue).get();
				Image image = null;
				if (imageData != null)
				{
					image = Toolkit.getDefaultToolkit().createImage(imageData);
				}

				// Waits until the image is fully loaded before it becomes the property value.
				MediaTracker tracker = new MediaTracker(new Canvas());
				tracker.addImage(image, 0);
				try
				{
					tracker.waitForID(0);
				}
				catch (InterruptedException e)
				{
					if(JRLog.isError(2))
						JRLog.error(2, e);
				}
				p.setObject(image);
			}
			else if (name.equals("X") || name.equals("Y")
				|| name.equals("Width") || name.equals("Height"))
				p.set(Integer.toString(Unit.convertInchToPixel(Double.valueOf(columnValue
						.toString()).doubleValue())));
			else
				if (columnValue instanceof DbChar)
					p.set(formatChar((DbChar)columnValue));
				else
					p.set(columnValue.toString());

		p.setChangeByObject(p.getObject());
		return p;
	}
	
	public Propertiable getPropertyByName(String name)
	{
		return getPropertyByName(name, null);
	}

	public Hashtable getAllCompLevelValues() 
	{
		// Returns a shallow copy; setAllCompLevelValues instead keeps the caller's table itself.
		if (compLevelValues != null)
			return (Hashtable)compLevelValues.clone();
		else
			return null;
	}
	
	public void setAllCompLevelValues(Hashtable compLevelValues) 
	{
		this.compLevelValues = compLevelValues;
	}
}
