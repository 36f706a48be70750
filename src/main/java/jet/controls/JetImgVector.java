/*
 * Holds a report property's list of images in one of two forms: file names or URLs resolved on
 * each read, or embedded images held in memory. `set` parses a delimited string whose first token
 * is a flag. With "true", the remaining tokens are Base64 image bytes decoded into images. With
 * "false", they are file names. `getPropInfoList` and `toString` write that same format back. In
 * embedded form `value` is null and `images` holds the pictures. `imageTypes` runs parallel to
 * `images`, and -100 marks an unknown type.
 */
package jet.controls;

import com.mirevo.util.JRLog;

import java.awt.Canvas;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import jet.report.JetRptDataSource;
import jet.report.JetRptReportPanel;
import jet.reportset.JetRptReport;
import jet.util.ImageLoader;
import jet.util.PictureFileFormatDetector;

import org.apache.commons.codec.binary.Base64;

public class JetImgVector extends JetProperty {
	private Vector imageTypes = new Vector();
	private Vector images = new Vector();
	/**
	 * Set by both `setObject` overloads; reset only by the "false" branch of `set`. `setEmbed` can
	 * set it either way.
	 */
	private boolean embedded = false;
	private String resourcePath = null;
	private String universeFileName = null; // keep the universe full file name
	private static final String delimiter = JetVector.DELIM;
	/**
	 * Written in place of a missing image in the embedded form; decoding it back gives a null
	 * image with type -100.
	 */
	public static final String BLANK_FILE_NAME = "\t";

	public JetImgVector(JetObject parent, String name) {
		super(parent, name);
		value = new Vector(3);
	}

	/**
	 * A null `value` means embedded, so the stored images are returned unchanged. Otherwise both
	 * lists are cleared and each name is reloaded through `ImageLoader` on every call. Names
	 * resolve against the universe file name if one is found, else against the resource directory.
	 * Both lookups are kept after the first non-empty result.
	 */
	public Object getObject() {
		if (value == null) {
			return images;
		} else {
			images.clear();
			imageTypes.clear();
			String relativePath = "";

			if( resourcePath == null || resourcePath.length()== 0 )
            {
                resourcePath = getResourceDirectory();
            }

            if( universeFileName == null || universeFileName.length() == 0 )
            {
                universeFileName = getUniverseFileName();
            }

            if( universeFileName == null )// use the image path
            {
                relativePath = resourcePath;
            }
            else // use the universeFileName
            {
                relativePath = universeFileName;
            }

            for (int k = 0; k < ((Vector) value).size(); ++k) {

				String file = (String) ((Vector) value).elementAt(k);
				ImageLoader loader = new ImageLoader(relativePath, file);
				Object[] objs = loader.loadImageDesc();
				images.add(objs[0]);
				imageTypes.add(objs[1]);
			}
			return images;
		}
	}

	/**
	 * Uses the report's resource path, or else the universe path of the root panel's data source.
	 * Returns "" when there is no parent or neither gives a path.
	 */
	private String getResourceDirectory() {
		String pathKey = "";
		if (parent != null) {
			String relativePath = null;
			JetRptReport rpt = JetRptReport.getReport(parent);
			if (rpt instanceof JetRptReport) {
				relativePath = rpt.getResourcePath();
			} else {
				JetObject root = JetRptReport.getRoot(parent);
				if (root instanceof JetRptReportPanel) {
					JetRptDataSource s = ((JetRptReportPanel) root).getDataSource();
					if (s != null) {
						relativePath = s.getUniversePath();
					}
				}
			}
			if (relativePath == null) {
				pathKey = "";
			} else {
				pathKey = relativePath;
			}
		}
		return pathKey;
	}

	//if the image have set the universe filename property then loads the image use universe file name
	private String getUniverseFileName(){
        String result = null;
		if( parent != null )
        {
            JetRptReport rpt = JetRptReport.getReport(parent);
            if (rpt instanceof JetRptReport)
            {
                if(  rpt.getUniverse() != null )
                {
                    result = rpt.getUniverse().getFullFileName();
                }
            }
            else
            {
                JetObject root = JetRptReport.getRoot(parent);
                if (root instanceof JetRptReportPanel)
                {
                    JetRptDataSource s = ( ( JetRptReportPanel )root ).getDataSource();
                    //someone can use the image control in the panel without dataSource.
                    if( s != null && s.getUniverse() != null)
                    {
                        result = s.getUniverse().getFullFileName();
                    }
                }
            }
        }

        return result;
	}

	/**
	 * Switches to embedded form. Clearing `value` makes `getObject` return these images as given,
	 * and each image gets type -100.
	 */
	public void setObject(Object v) {
		images = (Vector) v;
		value = null;
		embedded = true;
		imageTypes.clear();
		for (int i = 0; i < images.size(); ++i) {
			imageTypes.add(new Integer(-100));
		}
	}

	public String getResourcePath() {
		return resourcePath;
	}


	public Vector getImageTypeVec() {
		return imageTypes;
	}


	/**
	 * Clearing the universe name makes the next `getObject` look it up again.
	 */
	public void setResourcePath(String str) {
		resourcePath = str;
		universeFileName = null;
	}

	public void set(String v) {
		Canvas canvas = new Canvas();
		if (value == null) {
			value = new Vector();
		}
		// The copy is taken before the vector is emptied in place, so the change event carries the
		// previous names.
		Vector old = (Vector) ((Vector) value).clone();
		// `StringTokenizer` drops empty tokens, so consecutive delimiters add no entries.
		StringTokenizer tokens = new StringTokenizer(v, delimiter);
		Vector valueVector = (Vector) value;
		valueVector.removeAllElements();
		while (tokens.hasMoreTokens()) {
			valueVector.addElement(tokens.nextToken());
		}
		int size = valueVector.size();
		if (size > 0) {
			// Example: "true", a Base64 token, then a tab token yields two images: a decoded one
			// with its detected type, and a null one with type -100.
			if (((String) valueVector.elementAt(0)).equalsIgnoreCase("true")) {
				Vector imgs = new Vector();
				Vector types = new Vector();
				Image img = null;
				byte[] imgBytes = null;
				Integer type = null;
				for (int i = 1; i < size; i++) {
					img = null;
					String str = (String) valueVector.elementAt(i);
					if (!str.equals(BLANK_FILE_NAME)) {
						imgBytes = Base64.decodeBase64(str.getBytes());
						int t = PictureFileFormatDetector.getPictureFileType(imgBytes);
						type = new Integer(t);
						img = Toolkit.getDefaultToolkit().createImage(imgBytes);
						// Waits until the decoded image is fully loaded so its size is known. On
						// interruption the error is logged and the image is still added.
						MediaTracker mediaTracker = new MediaTracker(canvas);
						mediaTracker.addImage(img, 0);
						try {
							mediaTracker.waitForID(0);
						} catch (InterruptedException ie) {
							JRLog.error(2, 2200003, new Object[]{v, getName(), getParent().getClass().getName()}, ie);
						}
					} else {
						type = new Integer(-100);
					}
					imgs.add(img);
					types.add(type);
				}
				setObject(imgs, types);
			} else {
				// Removes the "false" flag so that `value` holds only the names.
				valueVector.remove(0);
				embedded = false;
			}
		}
		isnull = false;
		// After the embedded branch `value` is null, so the event's new value is null.
		propertyChanged(new PropertyChangeEvent(this, name, old, value));
		propertyChanged();
	}

	/**
	 * 重写 property toString.
	 *
	 * @return String
	 */
	public String toString() {
		// Joins `getPropInfoList` with the same delimiter `set` splits on, so the output can be
		// passed back to `set`.
		Vector v = getPropInfoList();
		String rtn = "";
		int size = v.size();

		for (int i = 0; i < size; i++) {
			rtn += v.elementAt(i);
			if (i != size - 1) {
				rtn += delimiter;
			}
		}
		return rtn;
	}

	public Vector getImgNameList() {
		return (Vector) value;
	}

	/**
	 * When embedded, the list starts with "true" and each image becomes Base64 JPEG bytes, or a
	 * tab when the image is null or encoding fails. Otherwise the names are copied with "false" in
	 * front, leaving `value` untouched.
	 */
	public Vector getPropInfoList() {
		Vector names = (Vector) value;
		String s = null;
		if (embedded) {
			Vector img = (Vector) getObject();
			Vector imgBytes = new Vector();
			imgBytes.add("true");
			byte[] array = null;
			for (int i = 0; i < img.size(); i++) {
				Image imgTemp = (Image) img.get(i);
				if (imgTemp == null) {
					imgBytes.add(BLANK_FILE_NAME);
				} else {
					array = imageToByte(imgTemp);
					if (array != null) {
						imgBytes.add((new String(Base64.encodeBase64(array))));
					} else {
						imgBytes.add(BLANK_FILE_NAME);
					}
				}
			}
			return imgBytes;
		} else {
			names = names == null ? new Vector() : (Vector) names.clone();
			names.add(0, "false");
			return names;
		}
	}

	/**
	 * Stores the caller's vector itself and leaves the embedded flag as it was.
	 */
	public void setImgNameList(Vector v) {
		Vector old = value == null ? null : (Vector) ((Vector) value).clone();
		value = v;
		isnull = false;
		propertyChanged(new PropertyChangeEvent(this, name, old, value));
		propertyChanged();
	}

	/**
	 * Fires no change event, unlike `set` and `setImgNameList`.
	 */
	public void addImgName(String name_) {
		if (value == null) {
			value = new Vector();
		}
		((Vector) value).addElement(name_);
		isnull = false;
	}

	public int getPropType() {
		return 12;
	}

	public boolean isEmbed() {
		return embedded;
	}

	/**
	 * Takes the image snapshot before changing the flag. With names present this loads them, so
	 * they can later be encoded.
	 */
	public void setEmbed(boolean flag) {
		images = (Vector) getObject();
		embedded = flag;
	}

	/**
	 *
	 * imageToByte
	 *
	 * @param img Image
	 * @return byte[]
	 */
	public byte[] imageToByte(Image img) {
		//1.get a image writer for jpeg file
		ImageWriter writer = null;
		// Stays null when no output stream can be created or the write fails; the image is drawn
		// into an RGB buffer, so transparency is lost.
		byte[] array = null;
		// Uses the first JPEG writer found.
		Iterator iter = ImageIO.getImageWritersByMIMEType("image/jpeg");
		if (iter.hasNext()) {
			writer = (ImageWriter) iter.next();
		}
		//2.create image output stream for the writer
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageOutputStream imgOut = null;
		try {
			imgOut = ImageIO.createImageOutputStream(out);//3.init image writer
		} catch (IOException e) {
			JRLog.error(2, 2200004, e);
		}
		if (imgOut != null) {
			writer.setOutput(imgOut);
			int imgWidth = img.getWidth(null);
			int imgHeight = img.getHeight(null);
			BufferedImage bufferedImage = null;
			if (img instanceof BufferedImage) {
				bufferedImage = (BufferedImage) img;
			} else {
				bufferedImage = new BufferedImage(imgWidth, imgHeight, BufferedImage.TYPE_INT_RGB);
				Graphics2D bg = bufferedImage.createGraphics();
				bg.drawImage(img, 0, 0, null);
			}
			try {
				IIOImage image = new IIOImage(bufferedImage, null, null);
				//4write image to the stream
				writer.write(image);
			} catch (IOException e) {
				JRLog.error(2, 2200004, e);
				// The writer is released before returning null, and `getPropInfoList` then writes
				// a blank token.
				writer.dispose();
				return null;
			}
			writer.dispose();
			array = out.toByteArray();
		}
		return array;
	}

	/**
	 * Both lists must be `Vector` instances because of the casts, and they must line up index by
	 * index.
	 */
	public void setObject(List images, List imageTypes) {
		this.images = (Vector) images;
		this.value = null;
		this.embedded = true;
		this.imageTypes = (Vector) imageTypes;
	}

}
