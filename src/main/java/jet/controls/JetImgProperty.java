package jet.controls;

import com.mirevo.util.JRLog;

import guitools.image.GIF;

import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.ImageIcon;

import jet.ReportEnv;
import jet.convert.ImgInfo;
import jet.export.util.ImageEncoder;
import jet.report.JetRptDataSource;
import jet.report.JetRptReportPanel;
import jet.reportset.JetRptReport;
import jet.util.BitmapReader;
import jet.util.ImageLoader;
import jet.util.TempFile;

import org.apache.commons.codec.binary.Base64;

public class JetImgProperty extends JetString implements JetResourceable,ImgInfo {
	static final String relativePrefix = ".." + File.separator;
	static final String fileSeparator = File.separator;

	private Image embedImage = null;
	int resourceId=-1;
	String location; // EGF path or url (absolute)
	private static Canvas canvas= new Canvas();

	private String path = ""; // EGF resource dir -- to resolve relative path
	private String universeFileName = ""; // universe full file name(absolute)
	private int imageType = -100; // keep the image type

	public JetImgProperty() {
	}
	
	public JetImgProperty(JetObject parent, String name_) {
		super(parent, name_);
		value = "";
	}
	
	public int getResourceID(){
		return resourceId;
	}

	public void setResourceID(int id_) {
		resourceId = id_;
	}
	
    
	public String getLocalPath(){
		return location;
	}
	
	public void setLocalPath(String pl) {
		set(pl);
	}
	
	public String getURL() {
		return location;
	}

	public void setURL(String url_) {
		location = url_;
	}
	
	public void set(String pl) {
		super.set(pl);
		location = null;
	}
	
	public void setPath(String path){
		this.path = path;
		this.universeFileName = null;
	}
	
	public String getPath(){
		if( path == null || path.length()==0 ){
			JetRptReport rpt = JetRptReport.getReport( this.parent );
			if( rpt instanceof JetRptReport )
			{
				path = rpt.getResourcePath();
				if( rpt.getUniverse() != null )
                {
                    this.universeFileName = rpt.getUniverse().getFullFileName();
                }
                else
                {
                    this.universeFileName = null;
                }
			}
			else
			{
				JetObject root = JetRptReport.getRoot( this.parent );
				if( root instanceof JetRptReportPanel ){
					JetRptDataSource s = (( JetRptReportPanel )root).getDataSource();
					if ( s !=null){
						path = s.getUniversePath();
						if( s.getUniverse() != null )
                        {
                            this.universeFileName = s.getUniverse().getFullFileName();
                        }
                        else
                        {
                            this.universeFileName = null;
                        }
					}
				}
			}
		}
		return path;
	}
	
	
	public void setEmbedImage(Image i){
		embedImage = i;
	}

	public void setEmbedImageType(int t){
		imageType = t;
	}

	public boolean isImageEmbed(){
		return embedImage != null;
	}

	public Object getResource(String resourcePath){
		if(embedImage!=null) {
			return embedImage;
		}
		String s = get();
		if(s == null || s.trim().length() == 0){
		    imageType = -100;
		    return null;
		}
		if(ImageLoader.isFileFormat(s)) {
			location = ImageLoader.getFilePath(resourcePath, s);
			path = resourcePath;
		}
		else {
			location = s; // it's url
		}
		ImageLoader loader = new ImageLoader(resourcePath, s);
		Object[] objs = loader.loadImageDesc();
		imageType = ((Integer)objs[1]).intValue();
		
		return (Image)objs[0];
	}
	
	public int getImageType(){
		if(imageType == -100 )
			this.getObject();
		return imageType;
	}

	public Object getResource() {
		return getObject();
	}
	
	public Object getObject() {
		if(embedImage!=null) {
			return embedImage;
		}
		if(value instanceof Image)
			return super.getObject();
		if(isChangeByOther()) //external
			return super.getObject();
			
		if(location==null)
			location = get();
		if(location==null)
			return null;
			
		path = getPath();

		if( this.universeFileName == null )
		    return getResource(path);
		else
		    return getResource(universeFileName);
	}

	public byte[] getGifBytes()throws IOException {
		if(location==null)
			return null;
			
		// check if exists
		boolean toTmp = false;
		File f = new File(location);
		if(!f.exists())
			toTmp = true;
			
		// write to a temp gif
		if(toTmp) {
			String name = sanitizeFileName(location);
			Image it = (Image)getObject();
			
			f = new TempFile(ReportEnv.temporaryPath, name).createTempFile();
			GIF gif = new GIF(false);
			gif.setDimensions(it.getWidth(canvas), it.getHeight(canvas));
			gif.encode(it, new DataOutputStream(new FileOutputStream(f)));
		}
		
		FileInputStream in = new FileInputStream(f);
		
		// read to buffer
		byte[] buf = new byte[in.available()];
		in.read(buf);
		in.close();
		
		// delete temp file
		if(toTmp)
			f.delete();
		
		return(buf);
	}

	private String sanitizeFileName(String fn) {
		return(fn.replace(File.separatorChar, '_').replace(':', '_'));
	}
	
	public void setImage(String fileName, Image i) {	
		set(fileName);

		location = fileName;
		int w = i.getWidth(canvas);
		int h = i.getHeight(canvas);
		Image it = canvas.createImage(w,h);
		Graphics g = it.getGraphics();
		g.setClip(0, 0, w, h);
		g.drawImage(i, 0, 0, canvas);
		g.dispose();
		i.flush();
		i = null;
	}
	
	private static boolean isFileFormatPath(String fileName){
		return ImageLoader.isFileFormat(fileName);
	}
	
	public ImageIcon getImageIcon(String path) throws MalformedURLException, IOException {
		// path is for resolving relative image name
		ImageIcon icon = null;
		if(!isFileFormatPath(get())) { // url
			URL url = new URL(get());
			icon = new ImageIcon(url);
			if( icon.getIconWidth() == -1 || icon.getIconHeight() == -1 ){
				DataInputStream reader = new DataInputStream(url.openStream());
				BitmapReader bmpReader = BitmapReader.loadFromBMP(reader);
				if( bmpReader != null)
                {
                    icon.setImage(Toolkit.getDefaultToolkit().createImage(bmpReader.getMemImgSrc()));
                }
			}
		}
		else {
			String fullName = getFilePath(path); // relative
			icon = new ImageIcon(fullName);
			if( icon.getIconWidth() == -1 || icon.getIconHeight() == -1 ){
				DataInputStream reader = new DataInputStream(new FileInputStream(fullName));
				BitmapReader bmpReader = BitmapReader.loadFromBMP(reader);
				if( bmpReader != null)
                {
                    icon.setImage(Toolkit.getDefaultToolkit().createImage(bmpReader.getMemImgSrc()));
                }
			}
		}
		
		return icon;
	}

	public String getFilePath(String path){
		return ImageLoader.getFilePath(path,  get() );
	}
	
	public static String getFilePath(String path, String rtn){
		return ImageLoader.getFilePath(path,  rtn);
	}


	// path is the file folder
	public static String createRelativePath(String path_, String file_) {
		if(!isFileFormatPath(file_))
			return file_;
			
		if(!getRootPath(path_).equals(getRootPath(file_)))
			return "";
			
		String oPath = (new File(path_)).getParent();
		String rtn;
		if(file_.indexOf(path_)==0)
			rtn = file_.substring(path_.length() + 1, file_.length());
		else
		if(file_.indexOf(oPath)==0)
			rtn = "../" + file_.substring(oPath.length() + 1, file_.length());
		else
			rtn = "/" + file_.substring(file_.indexOf(":")+2, file_.length());
		if (!File.separator.equals("/"))
        {
            String temp = "";
            while(rtn.length()>0){
                int i = rtn.indexOf(File.separatorChar);
                if(i!=-1){
                    temp = temp+rtn.substring(0,i);
                    temp = temp+"/";
                    rtn = rtn.substring(i+1);
                }
                else{
                    temp = temp+rtn;
                    rtn = "";
                }
            }
            rtn = temp;
        }
		
		return rtn;
	}
	
	public static String getRootPath(String path) {
		return ImageLoader.getRootPath(path);
		
	}
	
	/**
	 *
	 * imageToByte
	 *
	 * @param type int
	 * @param img Image
	 * @return byte[]
	 */
	public static byte[] imageToByte(java.awt.Image img,int type) {
		byte[] imgByte=null;
		try{
			if (img != null) {
			    ImageEncoder imageEncoder=new ImageEncoder() ;
			    switch(type){
			    case 0:
			    case 1:
			    	imgByte= imageEncoder.renderImageToJpeg(img);break;
			    case 3:
			    	imgByte= imageEncoder.renderImageToPNG(img);break;
			    case 4:
			    	imgByte= imageEncoder.renderImageToGif(img);break;
			    default:
			    	imgByte=imageToByte(img);
			    }
			}else{
				imgByte=new byte[0];
			}
		}catch (Exception e){
			imgByte=new byte[0];
		}
	    return imgByte;
	}
	
	public static byte[] imageToByte(java.awt.Image img) {
		//1.get a image writer for jpeg file
		ImageWriter writer = null;
		byte[] array = new byte[0];
		Iterator iter = ImageIO.getImageWritersByMIMEType("image/jpeg");
		if (iter.hasNext()) {
		    writer = (ImageWriter)iter.next();
		}
		//2.create image output stream for the writer
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageOutputStream imgOut = null;
		try{
			imgOut = ImageIO.createImageOutputStream(out);//3.init image writer
		}
		catch(IOException e){
			JRLog.error(2, 2200004, e);
		}
		if(imgOut!=null){
			writer.setOutput(imgOut);
			int imgWidth = img.getWidth(null);
			int imgHeight = img.getHeight(null);
			if (imgWidth <= 0 || imgHeight <= 0) {
				return array;
			}
			BufferedImage bufferedImage = null;
			if (img instanceof BufferedImage) {
				bufferedImage = (BufferedImage) img;
			} else {
				bufferedImage = new BufferedImage(imgWidth, imgHeight, BufferedImage.TYPE_INT_RGB);
				Graphics2D bg = bufferedImage.createGraphics();
				bg.drawImage(img, 0, 0, null);
			}
			try{
				IIOImage image = new IIOImage(bufferedImage, null, null);
				//4write image to the stream
				writer.write(image);
			}
			catch(IOException e){
				JRLog.error(2, 2200004, e);
			}
			writer.dispose();
			array = out.toByteArray();
		}
		return array;
	}
	
	/**
	 * implement  ImgInfo.getInspValue
	 * @return
	 */
	public String getInspValue() { // the name
		return super.get();
	}
	
	/**
	 * 重写 property toString.
	 *
	 * @return String
	 */
	public String toString() {
		if(embedImage!=null) {
			byte [] bytes = imageToByte(embedImage,imageType);
			return super.toString()+TAG+'\u0007'+new String(Base64.encodeBase64(bytes));
		}
		return super.toString();
	}

    private final static String TAG="EMBED";
	void setValue(String str) {
		if(str!=null && str.indexOf(TAG+'\u0007')>=0) {
			int index=str.indexOf(TAG+'\u0007');
			super.setValue(str.substring(0,index));
			byte [] bytes=Base64.decodeBase64(str.substring(index+(TAG+'\u0007').length()).getBytes());
			embedImage=ImageLoader.loadImage(bytes);
		}
		else
			super.setValue(str);
	}
}
