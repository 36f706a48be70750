/*
 * Represents a picture element of a report: the image comes either from a picture name resolved
 * against a base path or universe file, or from embedded bytes split across eight byte properties,
 * and is turned into an AWT Image. Picture name, alt text and auto-size each have a plain value
 * and an optional formula name, set through setPrimUnit, setInt, setChangeBy or toPrimitive and
 * read back through the getPictureName, getAlt and getAutoSize overloads against a JRObjectResult.
 * writePrim serializes the picture name and alt into numbered slots shared through a HashVector.
 * The basePath and universeFile fields are shared state filled by getImage or getPath and read by
 * the loaders. setEditable must run before toPrimitive does anything, since only it creates the
 * pictureName, alt and autosize properties.
 */
package jet.report;

import guitools.image.GIF;

import java.awt.Canvas;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import jet.JResource;
import jet.ReportEnv;
import jet.connect.DbValue;
import jet.connect.Record;
import jet.controls.JetBLColumnName;
import jet.controls.JetBLColumnVector;
import jet.controls.JetBoolean;
import jet.controls.JetBytes;
import jet.controls.JetColumnName;
import jet.controls.JetColumnVector;
import jet.controls.JetDoubleNumber;
import jet.controls.JetEnumeration;
import jet.controls.JetImgProperty;
import jet.controls.JetNumber;
import jet.controls.JetProperty;
import jet.controls.JetString;
import jet.controls.JetVector;
import jet.datastream.JRObjectResult;
import jet.ie.WriterTool;
import jet.log.JRLogger;
import jet.naming.EnumerationConstant;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportset.JetRptReport;
import jet.util.BitmapReader;
import jet.util.HashVector;
import jet.util.ImageLoader;
import jet.util.PictureFileFormatDetector;
import jet.util.TempFile;

/**
 * A report object of type 128 whose editable properties are created in initProperties, with a
 * second set added by setEditable for design-time use.
 */
public class JetRptPicture extends JRObjectTemplate
{
	/**
	 * Shared logger for every picture instance.
	 */
	private static JRLogger log = JRLogger.getLogger(JetRptPicture.class.getName());

    public static final String[] JOINOP = {"=", ">", ">=", "<", "<=", "<>"};

	public static final String[] LOGIC = {"AND", "OR", "END"};


    /**
     * The five scaling-mode ints equal the indexes of the matching entries in
     * EnumerationConstant.SCALING_MODE_STRNAME, so the int and string constants stay paired by
     * position.
     */
    public static final int SCALINGMODE_ACTUALSIZE = 0;

    public static final int SCALINGMODE_FITIMAGE = 1;

    public static final int SCALINGMODE_FITWIDTH = 2;

    public static final int SCALINGMODE_FITHEIGHT = 3;

    public static final int SCALINGMODE_FITCUSTOM = 4;
		

	public static final String SCALINGMODE_ACTUALSIZE_STRNAME = EnumerationConstant.SCALING_MODE_STRNAME[0];
		
	public static final String SCALINGMODE_FITIMAGE_STRNAME = EnumerationConstant.SCALING_MODE_STRNAME[1];
		
	public static final String SCALINGMODE_FITWIDTH_STRNAME = EnumerationConstant.SCALING_MODE_STRNAME[2];
		
	public static final String SCALINGMODE_FITHEIGHT_STRNAME = EnumerationConstant.SCALING_MODE_STRNAME[3];
		
	public static final String SCALINGMODE_FITCUSTOM_STRNAME = EnumerationConstant.SCALING_MODE_STRNAME[4];

   /**
    * Created only by initEditableProperties, so it stays null until setEditable runs.
    */
   public JetImgProperty pictureName;

    public JetBoolean autosize;

	   public JetString alt; 

   /**
    * sNPictureName and sNalt are the plain values used whenever the matching bF flag is false;
    * they start empty rather than null.
    */
   public String sNPictureName = "";
   public String sNalt = "";

   public boolean bNAutoSize = false;

   /**
    * Each bF flag is true when the matching cF formula name was set through setChangeBy or by a
    * non-null change-by value in toPrimitive.
    */
   public boolean bFPictureName = false;

   public boolean bFAutoSize = false;

   public boolean bFalt = false;

   public String cFPictureName;

   public String cFAutoSize;

   public String cFalt;


   /**
    * Guards getPrimProp so the three picture entries are added to the inherited table only on the
    * first call.
    */
   private boolean primPropInited = false;

   private Hashtable primProp = new Hashtable();

    /**
     * Maps the three picture property names to the codes 71, 72 and 145 that the switch statements
     * in toPrimitive, setInt, setPrimUnit and setChangeBy test; these codes must match the ones
     * getPrimProp adds.
     */
    private static Hashtable primTermIndex = new Hashtable();

	static{
		primTermIndex.put("PictureName",new Integer(71));
		primTermIndex.put("AutoSize",new Integer(72));
		primTermIndex.put("Alt",new Integer(145));
	}

	/**
	 * One static Canvas is the ImageObserver for every MediaTracker and every width or height
	 * query in this class.
	 */
	private static Canvas observer = new Canvas();

	/**
	 * When non-null, ImageLoader resolves the picture against this universe file instead of
	 * basePath; getImage resets it and getPath may fill it.
	 */
	private String universeFile = null;
	
	public JetNumber columnNumber;    

    public JetNumber rowNumber;

    public JetString detailRpt;

    public JetString detailJoin;

    public JetString joinOp;

    public JetColumnName masterJoin;

    public JetVector detailCols;

    public JetVector ops;

    public JetColumnVector masterCols;

    public JetVector logics;

    public JetVector paraInDetail;

    public JetColumnVector paraValInMaster;

    public JetBoolean sameEnc;


    /**
     * Eight byte properties named Image0 to Image7; the first chunk of an embedded picture goes in
     * Image7.
     */
    public JetBytes[] image;

	public JetBoolean bEmbed;	
	
	/**
	 * Stays at -100 until setEmbedImage or afterInit detects a file type from more than 8 bytes of
	 * embedded data.
	 */
	public int embedType = -100;

	public JetImgProperty picNameOut;

	public JetString id;


	public JetString name;

	public JetString value;

	public JetBoolean disabled;

	public JetString title;

	public JetNumber tabindex; 

	public JetString onfocus; 
	
	public JetString onblur;
	
	public JetString onclick;
	
	public JetString ondblclick;
	
	public JetString onmousedown;

	public JetString onmouseup;
	
	public JetString onmouseover;
	
	public JetString onmousemove;
	
	public JetString onmouseout;
	
	public JetString onkeypress;
	    
	public JetString onkeydown;
	    
	public JetString onkeyup;

	public JetDoubleNumber maxScalingRatio;

	public JetEnumeration scalingMode;

	public JetBLColumnName    blDetailJoin;

	public JetBLColumnName    blMasterJoin;

	public JetBLColumnVector  blDetailCols;

	public JetBLColumnVector  blMasterCols;  

	public JetVector linkTargetCompInst;

    public JetVector detailTargetCompInst;

	public JetEnumeration popUpNewWindow;   

	public JetBoolean gotoDetail;

	public JetLink link; 

	public JetEnumeration linkURLTargetFrame;

	public JetString linkCatalog;

	public JetBoolean transferStyle;

	public JetEnumeration HAlignment; 

	public JetEnumeration VAlignment;

	public JetNumber rotation;

	
	private JetString externalAccessKey;  

	private JetString hrefLang; 

	private JetString longDesc;
	
    /**
     * Base directory for relative picture names; getImage resets it to "" on each call, while
     * getPath recomputes it only when null or "".
     */
    private String basePath;
   
	public boolean isLinkable(){
		// True when the Link property holds something; link is created in initProperties, so it is
		// never null here.
		return !link.isEmpty();
	}

	public JetProperty getLinkProperty(){
		return link;
	}  

    public JetRptPicture()
    {
	    super();

	    // Properties are created before the size fields are set, because initProperties also sets
	    // the default style list.
	    initProperties();

		primProSize += 2;
		// Default size is 30 units, passed through convertSize.
		iNWidth = convertSize(30);
		iNHeight = convertSize(30);
        setObjectType(128);
    }

	@Override    
    public Hashtable getPrimProp(){
          // The first call takes the inherited table and adds the three picture codes; later calls
          // return the same table.
          if(!primPropInited){
              primPropInited = true;

              primProp = super.getPrimProp();

              primProp.put("PictureName",new Integer(71));
              primProp.put("AutoSize",new Integer(72));
              primProp.put("Alt",new Integer(145));
          }
          return primProp;
   }

   @Override    
    public void setEditable(){
          super.setEditable();

          // autosize must exist before initEditableProperties, which calls autosize.setTransient
          // and would otherwise fail with a null reference.
          autosize = new JetBoolean(this,"AutoSize",false);

          initEditableProperties();
   }


    public void toPrimitive(String name)
    {
		// alt is created only by setEditable, so objects that were never made editable skip
		// conversion entirely.
		if(alt==null) return;
        String cFString = null;
        int index = 0;

		Integer i = (Integer)primTermIndex.get(name);

		// Names outside the three picture properties are handled entirely by the superclass.
		if(i == null) {
			super.toPrimitive(name);
			return;    
		}
		else {
			index = i.intValue();
		}

        switch(index)
        {
            case 71:
                 // The live property value becomes the plain value, and a non-null change-by
                 // object is kept as the formula name and registered through addPrimByF after the
                 // switch.
                 sNPictureName = pictureName.get();

                 cFPictureName = (String)pictureName.getChangeByObject();

                 bFPictureName = cFPictureName != null;

                 if(bFPictureName) cFString = cFPictureName;

                 break;

            case 72:
                 bNAutoSize = autosize.get();

                 cFAutoSize = (String)autosize.getChangeByObject();

                 bFAutoSize = cFAutoSize != null;

                 if(bFAutoSize) cFString = cFAutoSize;
                 break;


        case 145:
            sNalt = alt.get();
            cFalt = (String)alt.getChangeByObject();
            bFalt = cFalt != null;
            if(bFalt) cFString = cFalt;
            break;
        }

        if(cFString != null) addPrimByF(cFString,index);
    }

   
	// The embedded image is split into chunks of 4899 bytes, stored from the last Image property backwards.
	public void setEmbedImage(byte[] bb){
		
		// Eight slots of 4899 bytes hold at most 39192 bytes. Slots below the last chunk are
		// emptied.
		bEmbed.set(true);

		byte[] whole = bb;
		// Counts down from the last slot so the first chunk lands in Image7; for 10000 bytes,
		// Image7 and Image6 get 4899 bytes each and Image5 the remaining 202.
		int i = image.length;
		
		while(--i >= 0){

		if(bb.length > 4899){

			byte[] b = new byte[4899];

			System.arraycopy(bb, 0, b, 0, 4899);

			image[i].set(b);

			byte[] c = new byte[bb.length - 4899];

			System.arraycopy(bb, 4899, c, 0, bb.length - 4899);

			bb = c;
			
		} else{

			// A remainder of 4899 bytes or fewer ends the loop, so input of exactly 4899 bytes
			// fills Image7 alone; an empty array leaves every slot empty.
			image[i].set(bb);
			while(--i >= 0) image[i].set(new byte[0]);
			break;
		}
		}
		
		// Files of 8 bytes or fewer keep the previous embedType.
		if(whole.length > 8) embedType = PictureFileFormatDetector.getPictureFileType(whole);
	}                  
    
	/**
	 * Reassembles setEmbedImage's chunks by walking from Image7 down and joining until the first
	 * empty slot, so an empty Image7 gives null rather than an empty array.
	 */
	public byte[] getEmbedImageBytes(){
				
		byte[] all = null;
		
		int i = image.length;
		
		while(-- i >= 0){

		byte[] bb = image[i].get();
		
		if(bb.length == 0) break;

		if(all == null) {

			all = bb;
			continue;
		}
		
		byte[] joined = new byte[all.length + bb.length];

		System.arraycopy(all, 0, joined, 0, all.length);

		System.arraycopy(bb, 0, joined, all.length, bb.length);

		all = joined;
		}

		return all;
	}
	
	public Image getEmbedImage(){
	
		byte[] bb = getEmbedImageBytes();

		// Returns null when nothing is embedded; otherwise the reassembled bytes are decoded by
		// ImageLoader.
		if(bb == null || bb.length == 0) return null;

		return ImageLoader.loadImage(getEmbedImageBytes());
	}
    
	public synchronized Image getImage() {

		// Embedded bytes take priority over any picture name.
		if(bEmbed.get()) return getEmbedImage();

        basePath = "";
        universeFile = null;
        // A name without a colon is treated as relative and needs a base: the owning report's
        // resource path, or failing that the data source's universe path.
        if(sNPictureName.indexOf(":") ==-1)   {
            JetRptReport report = JetRptReport.getReport(this);
            // instanceof is also false when getReport returns null, which sends the lookup to the
            // data source.
            if(report instanceof JetRptReport) {
                basePath = report.getResourcePath();
				if(report.getUniverse() != null)
					universeFile = report.getUniverse().getFullFileName();
            } else{
                JetRptDataSource rptDataSource = getRptDataSource();
                if (rptDataSource != null)
                {
                    basePath = rptDataSource.getUniversePath();
					if(rptDataSource.getUniverse() != null)
						universeFile = rptDataSource.getUniverse().getFullFileName();
                }
            }
            // A relative name with no resolvable base yields no image; a name containing a colon
            // skips this and loads with an empty basePath.
            if(basePath == null || basePath.length() == 0 )
            {
                return null;
            }
        }

		if(universeFile == null){
        	return (new ImageLoader(basePath, sNPictureName)).loadImage();
		}else{
			return (new ImageLoader(universeFile, sNPictureName)).loadImage();
		}

    }

	private String locPath;

	public String getLocPath(){
		return locPath;
	}

	/**
	 * dir and file are joined with no separator, so dir must end with one; locPath is recorded
	 * even when the file is missing and null is returned.
	 */
	public Image getRes(String dir, String file){

		locPath = (new StringBuffer()).append(dir).append(file).toString();

		File f = new File(locPath);

		Image image = null;

		if(!f.isFile()) return null;

		MediaTracker t = new MediaTracker(observer);

		image = Toolkit.getDefaultToolkit().getImage(locPath);

		t.addImage(image, 0);

		// Waits for the Toolkit load to finish; an interruption is ignored and the width check
		// below decides what happened.
		try{ t.waitForID(0); }catch(java.lang.InterruptedException e){}

		// A width or height of -1 means the Toolkit could not decode the file, so it is retried as
		// a BMP through BitmapReader.
		if(image.getWidth(observer) != -1 && image.getHeight(observer) != -1) return image;

					
		try{	

            BitmapReader pJBmp = null;

			pJBmp = BitmapReader.loadFromBMP(new DataInputStream(new FileInputStream(f)));

			if(pJBmp != null) {

				image = Toolkit.getDefaultToolkit().createImage(pJBmp.getMemImgSrc());

				t.addImage(image, 0);

				t.waitForID(0);
			}
	
		}catch(IOException e){}catch(java.lang.InterruptedException e){}

		return image;
	}

	/**
	 * Same two-step load as getRes, but the source is a URL: Toolkit first, then a BMP decode of
	 * the URL stream if the size is still unknown.
	 */
	public Image getURLRes(String urlStr){
		
		Object o = null;

		Image image = null;

		URL url = null;

		try{ url = new URL(urlStr); }catch(MalformedURLException e){}

		image = Toolkit.getDefaultToolkit().getImage(url);

		MediaTracker t = new MediaTracker(observer);

		t.addImage(image, 0);

		try{ t.waitForID(0); }catch(Exception e){}

		if(image.getWidth(observer) != -1 && image.getHeight(observer) != -1) return image;

		try{

	          o = null;

			BitmapReader pJBmp = BitmapReader.loadFromBMP(new DataInputStream(url.openStream()));

			if(pJBmp != null){

				image = Toolkit.getDefaultToolkit().createImage(pJBmp.getMemImgSrc());

			t.addImage(image, 0);

			t.waitForID(0);
			}

			
		}catch(IOException e){}catch(Exception e){}
		
		
		return image;
	}

	/**
	 * Blocks until the embedded image is fully loaded, for callers that need its size at once.
	 */
	public Image getEmbedImageSever(){
		
		MediaTracker t = new MediaTracker(observer);

		Image image = getEmbedImage();

		t.addImage(image, 0);

		try{ t.waitForID(0); }catch(java.lang.InterruptedException e){}

		return image;
	}


	public void setImg(String GIR, Image img){
	}


    public Image getImg(JRObjectResult factory)   {

		// Embedded bytes win; otherwise a formula-driven name is evaluated against the result
		// factory and, when it yields a non-null value, loaded instead of the static name.
		if(bEmbed.get()) return getEmbedImageSever();
		
        String pixctureName = null;
        if(bFPictureName){
            DbValue v = factory.getDbValue(cFPictureName, null);
            if(v != null && !v.isNull()) {
              pixctureName = v.toString();

              // getPath may fill universeFile, so it must run before universeFile is tested.
              basePath = getPath();

			  if(universeFile == null){
        		return (new ImageLoader(basePath, pixctureName)).loadImage();
			  }else{
				return (new ImageLoader(universeFile, pixctureName)).loadImage();
			  }
            }
		}
		 
		// locPath defaults to the static name so getGif has a path to try; it can only stay null
		// here when sNPictureName is null.
		if(locPath==null) {
			locPath=sNPictureName; 
		}
		   
 		if(locPath==null) return null;

       basePath = getPath();

	   if(universeFile == null){
            return (new ImageLoader(basePath, sNPictureName)).loadImage();
		}else{
			return (new ImageLoader(universeFile, sNPictureName)).loadImage();
		}

    }

    /**
     * Returns the raw file bytes when locPath exists on disk. Otherwise the picture is encoded as
     * GIF into a temporary file, which is read back and deleted. Returns null when locPath was
     * never set or the picture cannot be loaded.
     */
    public byte[] getGif()  throws IOException {


		if(locPath==null) {
			return null;
		}

		File ef = new File(locPath);

		boolean temp = false;

		if(!ef.exists()) {

			Image image = getImage();            
							
			if(image == null) return null;

			// The temp file is named after locPath with separators and colons replaced by
			// underscores, so on a system with '/' as separator "/img/a.png" becomes "_img_a.png".
			String name = sanitizeFileName(locPath);

			ef = (new TempFile(ReportEnv.temporaryPath, name)).createTempFile();

			GIF gif = new GIF(false);

			// The GIF encoder needs the dimensions first; getImage has already loaded the image,
			// so the observer queries return its size.
			gif.setDimensions(image.getWidth(observer), image.getHeight(observer));

			gif.encode(image, new DataOutputStream(new FileOutputStream(ef)));	

			temp = true;
		}

        FileInputStream inStream = new FileInputStream(ef);

        // The buffer is sized from available() and filled by a single read of the file.
        byte[] gifCodeBytes = new byte[inStream.available()];

        inStream.read(gifCodeBytes);

        inStream.close();

		// Only the temporary GIF is deleted; a file found at locPath is left in place.
		if(temp) ef.delete();

		return gifCodeBytes;			
        }

	private String sanitizeFileName(String name) {
        name = name.replace(java.io.File.separatorChar, '_');
        name = name.replace( ':', '_' );
        return name;
    }


    public String getInstancePrefix()
    {
        return "Image";
    }

	@Override
	public String getPrefix(){

		return JResource.getMessage("Image");
	}
      
	@Override
	public void afterInit(){
		
	// bAfterInited makes this run once even if afterInit is called again.
	if(!bAfterInited){
		
		super.afterInit();
				
        ObjectLogicFactory.getParagraphLogic().handleSpecialProperty(this);
		
		// Re-detects embedType from the bytes currently held in the Image properties, with the
		// same more-than-8-bytes threshold as setEmbedImage.
		if(bEmbed.get()){
			
			byte[] bb = getEmbedImageBytes();

			if(bb != null && bb.length > 8) embedType = PictureFileFormatDetector.getPictureFileType(bb);
		}
		bAfterInited = true;
	}
	}
    
    public String getPictureName(JRObjectResult factory) {

        // Without a formula the plain name is returned; with one, the factory evaluates
        // cFPictureName and falls back to the plain name.
        if(!bFPictureName) return sNPictureName;


		// Evaluated against the factory's current data.
		return factory.getString(cFPictureName, sNPictureName);
    }

    public String getPictureName(JRObjectResult factory,Record record) {

        if(!bFPictureName) return sNPictureName;


		// Same lookup as above, but evaluated against the given record.
		return factory.getString(cFPictureName, record, sNPictureName);
    }

    public String getAlt(JRObjectResult factory)
    {
        // Same plain-or-formula choice as getPictureName, for the alt text.
        if(!bFalt) return sNalt;
        return factory.getString(cFalt, sNalt);
    }
    public String getAlt(JRObjectResult factory,Record rec)
    {
        if(!bFalt) return sNalt;
        return factory.getString(cFalt, rec, sNalt);
    }

    public boolean getAutoSize(JRObjectResult factory)
    {
        // The formula result is read as a boolean, with bNAutoSize as the default.
        if(!bFAutoSize) return bNAutoSize;
        return factory.getBoolean(cFAutoSize, bNAutoSize);
    }

    public boolean getAutoSize(JRObjectResult factory,Record record)
    {
        if(!bFAutoSize) return bNAutoSize;
        return factory.getBoolean(cFAutoSize, record, bNAutoSize);
    }

    public void setInt(String name, int value, int elements)
    {
        int index=0;
        boolean done=false;
		// A name not in primTermIndex leaves index at 0, which no case matches.
		Integer i = (Integer)primTermIndex.get(name);

		if(i != null)
			index = i.intValue();
		else
			super.setInt(name,value,elements);

        switch(index)
       {

        case 72 :
           {
             // Any non-zero value means true, so 1 or -1 enables auto-size and 0 disables it.
             bNAutoSize = (value != 0);
             done = true;
             break;
           }
       }
       if(!done)
        super.setInt(name, value, elements);
    }

    public void setPrimUnit(String name, String value)
    {
        int index=0;
        boolean done=false;       
		// PictureName and Alt take their string value here; any other name goes to the superclass.
		Integer i = (Integer)primTermIndex.get(name);

		if(i != null)
			index = i.intValue();
		else
			super.setPrimUnit(name,value);

        switch(index)
        {
            case 71 :
            {
                sNPictureName = value;
                done = true;
                break;
            }
		case 145 : {
				sNalt= value;
				done = true;
				break;
			}
        }
        if(!done)
         super.setPrimUnit(name, value);
    }

    public void setChangeBy(String name, String value)
    {
        int index=0;
        boolean done=false;
		// Records the formula name for one of the three picture properties and registers it
		// through addPrimByF; every other name is left to the superclass.
		Integer i = (Integer)primTermIndex.get(name);

		if(i != null)
			index = i.intValue();
		else
			super.setChangeBy( name,value);

        switch(index)
        {
            case 71 :
            {
                bFPictureName = true;
                cFPictureName = value;
                done = true;
                break;
            }
            case 72 :
            {
                bFAutoSize = true;
                cFAutoSize = value;
                done = true;
                break;
            }
		case 145 : {
				bFalt= true;
				cFalt= value;
				done = true;
				break;
			}
        }

        if(!done)
        {
            super.setChangeBy(name, value);
        }
        else
        {
            addPrimByF(value, index);
        }
    }

    public boolean getItalicChBy()
    {
        // The picture is shown as formula-driven exactly when its name comes from a formula.
        return bFPictureName;
    }

    public short writePrim(short sNextPosition, HashVector temp, DataOutput dataoutputstream)
        throws IOException
    {
        // The superclass writes its entries first and returns the next free slot number.
        sNextPosition = super.writePrim(sNextPosition, temp, dataoutputstream);
        Short i = (Short)temp.get("PictureName");

        // A name already in temp reuses its slot, so every object writing PictureName shares one
        // slot number; a new name takes sNextPosition and advances it.
        if(i == null)
        {
            temp.put("PictureName", i = new Short(sNextPosition++));
        }
		
		// The last writer argument tells WriterTool whether the picture file is absent from disk,
		// with locPath defaulting to the static name.
		if(locPath==null) locPath=sNPictureName;

		File ef = new File(locPath);
		
        WriterTool.writePrimImage(i, bFPictureName, sNPictureName, cFPictureName, dataoutputstream, this, !ef.exists());




        Short s = (Short)temp.get("Alt");

        if(s == null)
        {
            temp.put("Alt", s = new Short(sNextPosition++));
        }
        WriterTool.writePrimString(s, bFalt, sNalt, cFalt, dataoutputstream);
        // Example: if the superclass returns 10 and neither name is in temp yet, PictureName gets
        // 10, Alt gets 11 and 12 is returned.
        return sNextPosition;
    }


	public String getPath(){
		// Recomputes only when basePath is null or the "" literal that getImage assigns; unlike
		// getImage, it clears universeFile when the owner has no universe.
		if(basePath == null || basePath == ""){
			JetRptReport report = JetRptReport.getReport(this);  
			if(report instanceof JetRptReport) {
				basePath = report.getResourcePath();
				if(report.getUniverse() != null)
					universeFile = report.getUniverse().getFullFileName();
				else universeFile = null;
			} else{
				JetRptDataSource rptDataSource = getRptDataSource();
				if (rptDataSource != null){
					basePath = rptDataSource.getUniversePath();
					if(rptDataSource.getUniverse() != null)
						universeFile = rptDataSource.getUniverse().getFullFileName();
					else universeFile = null;
				}
			}
		}
		// Callers always receive a string: "" when neither a report nor a data source gives a
		// path.
		if (basePath == null) { 
			basePath = ""; 
		}
		return basePath;


	}

    public boolean getPictureNameChBy()
    {
	return bFPictureName;
    }
    

	private void initProperties(){

		columnNumber = new JetNumber(this,"ColumnNumber",0);

		rowNumber = new JetNumber(this,"RowNumber",0);

		detailRpt = new JetString(this,"DetailReport");

		detailJoin = new JetString(this,"DetailJoin");

		joinOp = new JetString(this,"JoinOP");

		masterJoin = new JetColumnName(this,"MasterJoin");

		detailCols = new JetVector(this,"DetailCols");

		ops = new JetVector(this,"Operators");

		masterCols = new JetColumnVector(this,"MasterCols");

		logics = new JetVector(this,"Logics");

		sameEnc = new JetBoolean(this,"SameEncode",true);

		paraInDetail = new JetVector(this,"ParaInDetail");

		paraValInMaster = new JetColumnVector(this,"ParaValueInMaster");
		


		// The JetBytes slots are created further down, after the other properties, named Image0 to
		// Image7.
		image = new JetBytes[8];

		bEmbed = new JetBoolean(this,"Embed", false);

		picNameOut = new JetImgProperty(this,"PictureNameOut");

		id = new JetString(this,"ID");

		name = new JetString(this,"Name");

		value = new JetString(this,"Value");

		disabled = new JetBoolean(this, "Disabled");

		title = new JetString(this, "Title");

		tabindex = new JetNumber(this, "TabIndex");

		onfocus = new JetString(this, "onfocus");

		onblur = new JetString(this, "onblur");

		onclick = new JetString(this, "onclick");

		ondblclick = new JetString(this, "ondblclick");

		onmousedown = new JetString(this, "onmousedown");
	
		onmouseup = new JetString(this, "onmouseup");

		onmouseover = new JetString(this, "onmouseover");
	
		onmousemove = new JetString(this, "onmousemove");

		onmouseout = new JetString(this, "onmouseout");
	
		onkeypress = new JetString(this, "onkeypress");
	    
		onkeydown = new JetString(this, "onkeydown");
	    
		onkeyup = new JetString(this, "onkeyup");

		maxScalingRatio = new JetDoubleNumber(this, "MaxScalingRatio", -1);


		scalingMode = new JetEnumeration(this, "ScalingMode", 86);  

		blDetailJoin = new JetBLColumnName(this, "BLDetailJoin");	

		blMasterJoin = new JetBLColumnName(this, "BLMasterJoin");

		blDetailCols = new JetBLColumnVector(this, "BLDetailCols");

		blMasterCols = new JetBLColumnVector(this, "BLMasterCols");

		linkTargetCompInst = new JetVector(this, "LinkTargetComponent");

        detailTargetCompInst = new JetVector(this, "DetailTargetComponent");    
        
		popUpNewWindow = new JetEnumeration(this, "PopUpNewWindow",79);

		gotoDetail = new JetBoolean(this, "GotoDetail", true);

		link = new JetLink(this, "Link");	

		linkURLTargetFrame = new JetEnumeration(this, "LinkURLTargetFrame", 65);

		linkCatalog = new JetString(this, "LinkCatalog");

		transferStyle = new JetBoolean(this, "TransferStyle");

		HAlignment = new JetEnumeration(this, "HorizontalAlignment", 3 );

		VAlignment = new JetEnumeration(this, "VerticalAlignment", 6 );

		rotation = new JetNumber(this, "Rotation", 0);

		externalAccessKey = new JetString(this, "ExternalAccessKey");

		hrefLang = new JetString(this, "HrefLang");

		longDesc = new JetString(this, "LongDesc");  

		int i = image.length;
	
		while(--i >= 0) image[i] = new JetBytes(this, "Image" + i);
		
		// IMAGE_STL becomes the default style and is put first in the style list, which is created
		// if absent and otherwise gets it only if missing.
		style.setDefault(IMAGE_STL);

		if(style.getList() == null){

			Vector v = new Vector();

			v.add(IMAGE_STL);

			style.setList(v);
		}
		else if(!style.getList().contains(IMAGE_STL)){

			style.getList().insertElementAt(IMAGE_STL, 0);	
		}

		// Row and column numbers cannot be driven by other objects.
		columnNumber.setCanChangeByOthers(false);

		rowNumber.setCanChangeByOthers(false);

		linkURLTargetFrame.set(new Integer(0));

		popUpNewWindow.set(EnumerationConstant.POPUP_WINDOW[0]);

		// New pictures default to the custom-fit scaling mode.
		scalingMode.set(new Integer(SCALINGMODE_FITCUSTOM));

		HAlignment.set(new Integer(0));

		VAlignment.set(new Integer(1));

		detailRpt.setEditorType(JetProperty.DETAIL_REPORT_EDITOR);

		onfocus.setEditorType(JetProperty.COMBO_EDITOR);

		onblur.setEditorType(JetProperty.COMBO_EDITOR);

		onclick.setEditorType(JetProperty.COMBO_EDITOR);

		ondblclick.setEditorType(JetProperty.COMBO_EDITOR);

		onmousedown.setEditorType(JetProperty.COMBO_EDITOR);
	
		onmouseup.setEditorType(JetProperty.COMBO_EDITOR);

		onmouseover.setEditorType(JetProperty.COMBO_EDITOR);
	
		onmousemove.setEditorType(JetProperty.COMBO_EDITOR);

		onmouseout.setEditorType(JetProperty.COMBO_EDITOR);
	
		onkeypress.setEditorType(JetProperty.COMBO_EDITOR);
	    
		onkeydown.setEditorType(JetProperty.COMBO_EDITOR);
	    
		onkeyup.setEditorType(JetProperty.COMBO_EDITOR);
	}


	private void initEditableProperties(){

		pictureName = new JetImgProperty(this,"PictureName");

		alt = new JetString(this,"Alt");

		// Same 30-unit default as the constructor, applied here to the width and height
		// properties.
		int defaultSize = convertSize(30);
		width.setUnitValue(defaultSize);
		height.setUnitValue(defaultSize);
		// Auto-size is marked transient.
		autosize.setTransient(true);
		
		// Position and size may be driven by other objects.
		x.setCanChangeByOthers(true);

		y.setCanChangeByOthers(true);

		width.setCanChangeByOthers(true);

		height.setCanChangeByOthers(true);

	}
	public HashVector getPropGrpsDesc() {
		// Property groups are offered only for editable objects; other instances get null.
		return bEditable ? groupMap : null;
	}
	
	public HashMap getIndecialMap() {
		return indexMap;
	}
	
	private static final HashMap indexMap;
	private static final HashVector groupMap;

	static {
		// Each name receives the next ordinal in insertion order, from 0 for LinkURLTargetFrame to
		// 107 for ExternalID; inserting or moving a line renumbers every later entry.
		indexMap = new HashMap(101);
		int i = 0;
		indexMap.put("LinkURLTargetFrame",new Integer(i++));
		indexMap.put("onmousemove",new Integer(i++));
		indexMap.put("DetailJoin",new Integer(i++));
		indexMap.put("RTFID",new Integer(i++));
		indexMap.put("onmouseover",new Integer(i++));
		indexMap.put("Suppressed",new Integer(i++));
		indexMap.put("SuppressedIfNoRecords",new Integer(i++));
		indexMap.put("AnchorDispValue",new Integer(i++));
		indexMap.put("Image7",new Integer(i++));
		indexMap.put("Image6",new Integer(i++));
		indexMap.put("Image5",new Integer(i++));
		indexMap.put("UDORenderName",new Integer(i++));
		indexMap.put("Image4",new Integer(i++));
		indexMap.put("Image3",new Integer(i++));
		indexMap.put("DetailCols",new Integer(i++));
		indexMap.put("Image2",new Integer(i++));
		indexMap.put("ExportToXLS",new Integer(i++));
		indexMap.put("Image1",new Integer(i++));
		indexMap.put("Image0",new Integer(i++));
		indexMap.put("BLMasterJoin",new Integer(i++));
		indexMap.put("DetailReport",new Integer(i++));
		indexMap.put("Name",new Integer(i++));
		indexMap.put("BLDetailJoin",new Integer(i++));
		indexMap.put("ExportToCSV",new Integer(i++));
		indexMap.put("onkeydown",new Integer(i++));
		indexMap.put("DisplayName",new Integer(i++));
		indexMap.put("clear",new Integer(i++));
		indexMap.put("BLMasterCols",new Integer(i++));
		indexMap.put("Width",new Integer(i++));
		indexMap.put("BLDetailCols",new Integer(i++));
		indexMap.put("ParaInDetail",new Integer(i++));
		indexMap.put("Alt",new Integer(i++));
		indexMap.put("RowNumber",new Integer(i++));
		indexMap.put("Value",new Integer(i++));
		indexMap.put("onblur",new Integer(i++));
		indexMap.put("Invisible",new Integer(i++));
		indexMap.put("MaxScalingRatio",new Integer(i++));
		indexMap.put("HorizontalAlignment",new Integer(i++));
		indexMap.put("ColumnNumber",new Integer(i++));
		indexMap.put("PopUpNewWindow",new Integer(i++));
		indexMap.put("SameEncode",new Integer(i++));
		indexMap.put("Background",new Integer(i++));
		indexMap.put("Operators",new Integer(i++));
		indexMap.put("DetailTargetComponent",new Integer(i++));
		indexMap.put("ObjectIndex",new Integer(i++));
		indexMap.put("Y_by",new Integer(i++));
		indexMap.put("onmouseup",new Integer(i++));
		indexMap.put("PictureName",new Integer(i++));
		indexMap.put("Y",new Integer(i++));
		indexMap.put("float",new Integer(i++));
		indexMap.put("X",new Integer(i++));
		indexMap.put("Link",new Integer(i++));
		indexMap.put("onclick",new Integer(i++));
		indexMap.put("TabIndex",new Integer(i++));
		indexMap.put("UDOName",new Integer(i++));
		indexMap.put("z-order",new Integer(i++));
		indexMap.put("Rotation",new Integer(i++));
		indexMap.put("TOCAnchor",new Integer(i++));
		indexMap.put("refMode",new Integer(i++));
		indexMap.put("Height",new Integer(i++));
		indexMap.put("Title",new Integer(i++));
		indexMap.put("X_by",new Integer(i++));
		indexMap.put("GotoDetail",new Integer(i++));
		indexMap.put("Width_by",new Integer(i++));
		indexMap.put("ID",new Integer(i++));
		indexMap.put("Embed",new Integer(i++));
		indexMap.put("Logics",new Integer(i++));
		indexMap.put("TransferStyle",new Integer(i++));
		indexMap.put("onfocus",new Integer(i++));
		indexMap.put("position",new Integer(i++));
		indexMap.put("Name_",new Integer(i++));
		indexMap.put("ExternalCSSClassValue",new Integer(i++));
		indexMap.put("UDOResultName",new Integer(i++));
		indexMap.put("VerticalAlignment",new Integer(i++));
		indexMap.put("id",new Integer(i++));
		indexMap.put("Style",new Integer(i++));
		indexMap.put("ScalingMode",new Integer(i++));
		indexMap.put("JoinOP",new Integer(i++));
		indexMap.put("LinkCatalog",new Integer(i++));
		indexMap.put("onmouseout",new Integer(i++));
		indexMap.put("Disabled",new Integer(i++));
		indexMap.put("ParaValueInMaster",new Integer(i++));
		indexMap.put("MasterJoin",new Integer(i++));
		indexMap.put("PictureNameOut",new Integer(i++));
		indexMap.put("AutoSize",new Integer(i++));
		indexMap.put("onmousedown",new Integer(i++));
		indexMap.put("RecordLocation",new Integer(i++));
		indexMap.put("WebStyleGroup",new Integer(i++));
		indexMap.put("ondblclick",new Integer(i++));
		indexMap.put("display",new Integer(i++));
		indexMap.put("WebStyleName",new Integer(i++));
		indexMap.put("ColumnIndex",new Integer(i++));
		indexMap.put("Height_by",new Integer(i++));
		indexMap.put("onkeypress",new Integer(i++));
		indexMap.put("LinkTargetComponent",new Integer(i++));
		indexMap.put("MasterCols",new Integer(i++));
		indexMap.put("StyleName",new Integer(i++));
		indexMap.put("class",new Integer(i++));
		indexMap.put("onkeyup",new Integer(i++));
		indexMap.put("RowIndex",new Integer(i++));
		indexMap.put("ExportToDHTML",new Integer(i++));
		indexMap.put("ExternalAccessKey",new Integer(i++));
		indexMap.put("HrefLang",new Integer(i++));
		indexMap.put("LongDesc",new Integer(i++));
		indexMap.put("Usemap",new Integer(i++));
		indexMap.put("Lang",new Integer(i++));
		indexMap.put("ExternalStyle",new Integer(i++));
		indexMap.put("ExternalID",new Integer(i++));
	}

	static {
		// Sorts property names into eight named groups, keyed by group name, for getPropGrpsDesc.
		groupMap = new HashVector(7);
		{
			String name = "Geometry";
			Vector vGeometry = new Vector(4);
			vGeometry.add("X");
			vGeometry.add("Y");
			vGeometry.add("Width");
			vGeometry.add("Height");
			groupMap.put(name, vGeometry);
		}
		{
			String name = "CSS";
			Vector vCSS = new Vector(3);
			vCSS.add("Style");
			vCSS.add("ID");
			vCSS.add("class");
			groupMap.put(name, vCSS);
		}
		{
			String name = "Others";
			Vector vOthers = new Vector(14);
			vOthers.add("position");
			vOthers.add("ExportToDHTML");
			vOthers.add("Invisible");
			vOthers.add("Suppressed");
			vOthers.add("SuppressedIfNoRecords");
			vOthers.add("RecordLocation");
			vOthers.add("ExportToXLS");
			vOthers.add("GotoDetail");
			vOthers.add("Link");
			vOthers.add("TransferStyle");
			vOthers.add("DetailReport");
			vOthers.add("VerticalAlignment");
			vOthers.add("HorizontalAlignment");
			groupMap.put(name, vOthers);
		}
		{
			String name = "Excel";
			Vector vExcel = new Vector(4);
			vExcel.add("ColumnIndex");
			vExcel.add("RowIndex");
			vExcel.add("ColumnNumber");
			vExcel.add("RowNumber");
			groupMap.put(name, vExcel);
		}
		{
			String name = "PictureProperty";
			Vector vPicture = new Vector(10);
			vPicture.add("MaxScalingRatio");
			vPicture.add("ScalingMode");
			vPicture.add("Rotation");
			vPicture.add("PictureName");
			vPicture.add("Alt");
			vPicture.add("Name");
			vPicture.add("Value");
			vPicture.add("Disabled");
			vPicture.add("Title");
			vPicture.add("TabIndex");
			groupMap.put(name, vPicture);
		}
		{
			String name = "Event";
			Vector vEvent = new Vector(12);
			vEvent.add("onfocus");
			vEvent.add("onblur");
			vEvent.add("onclick");
			vEvent.add("ondblclick");
			vEvent.add("onmousedown");
			vEvent.add("onmouseup");
			vEvent.add("onmouseover");
			vEvent.add("onmousemove");
			vEvent.add("onmouseout");
			vEvent.add("onkeypress");
			vEvent.add("onkeydown");
			vEvent.add("onkeyup");
			groupMap.put(name, vEvent);
		}
		{
			String name = "TOC";
			Vector vTOC = new Vector(2);
			vTOC.add("TOCAnchor");
			vTOC.add("AnchorDispValue");
			groupMap.put(name, vTOC);
		}
		{
			String name = "Accessibility";
			Vector vAccessibility = new Vector(7);
			vAccessibility.add("ExternalCSSClassValue");
			vAccessibility.add("ExternalID");
			vAccessibility.add("ExternalStyle");
			vAccessibility.add("Lang");
			vAccessibility.add("ExternalAccessKey");
			vAccessibility.add("HrefLang");
			vAccessibility.add("LongDesc");
			groupMap.put(name, vAccessibility);
		}
	}
}
