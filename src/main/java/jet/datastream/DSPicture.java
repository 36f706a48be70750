/*
 * Serializes a picture element's stretch height and paragraph-format number, and paints the
 * picture. Painting either draws a template image scaled to the bounds, or draws a border and then
 * decodes image bytes from a record column and fits them inside the border and shadow. The
 * paragraph-format number links the picture to a format held by a DSTextObj parent.
 */
package jet.datastream;

import com.mirevo.util.JRLog;

import guitools.Painter;
import guitools.PainterConstants;
import guitools.toolkit.Unit;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.IOException;

import jet.JRStopEngineException;
import jet.connect.DbBinary;
import jet.util.BitmapReader;
import jet.util.Containable;
import jet.util.HashVector;
import jet.util.PictureFileFormatDetector;
import jet.util.VersionControlable;

public class DSPicture extends JRVisiableResult {

	/**
	 * Stretch height as read from the stream; for versions below 5 (other than 0), readProperties
	 * converts the stored value from pixels to units.
	 */
	private int stretchHeight = 0;
	
	/**
	 * Stream version seen by the last readProperties; it keeps its old value when the input
	 * carries no version.
	 */
	private int version;
    private int imageType;

	public void setStretchHeight(int aStretchHeight) {
        stretchHeight = aStretchHeight;
	}

    public int getStretchHeight() {
       return stretchHeight;
    }

    protected void readProperties (DataInput in, DSDataStreamable reader) throws IOException, JRStopEngineException {
        super.readProperties (in, reader);
        // Versions below 5 (other than 0) are converted from pixels. The paragraph-format number
        // is present only from version 131098 on, or in version 0, so older streams keep the
        // default -1.
        stretchHeight = in.readInt();
        if (in instanceof VersionControlable) {
            version = ((VersionControlable)in).getVersion();
            if (version < 5 && version != 0) {
                stretchHeight = Unit.convertPixelToUnit(stretchHeight);
            }
            if (version >= 131098 || version == 0){
            	paraFormatNo = in.readInt();
            }
        }
    }

    /**
     * Always writes both ints, matching the 8 bytes that propLength adds.
     */
    protected void writeProperties(DataOutput out) throws IOException {
        super.writeProperties(out);
        out.writeInt(stretchHeight);
        out.writeInt(paraFormatNo);
    }

    protected int propLength() {
        int i = super.propLength ();
        i += 4;
        i += 4;
        return i;
    }

    public Object clone(){
    	return dup(new DSPicture());
    }
    
    public DSPicture dup(DSPicture aPicture){
    	super.dup(aPicture);
        aPicture.stretchHeight = stretchHeight;
        aPicture.paraFormatNo = paraFormatNo;
        return aPicture;
    }

	/**
	 * Object type 128 draws the template image stretched to the bounds; other types draw the
	 * border first and then the record image inside it.
	 */
	public void paint(Graphics g) {
		Image img = null;
		if (getObjectType()==128) {
			img = getTemplate().getImg(this);
			if (img != null) {
				g.drawImage(img, 0, 0, getBounds().width, getBounds().height, null);
			}
		} else {
			Color lineColor = getTemplate().getBorderColor(this);
			int strongLine = getTemplate().getBorderWidth(this);
			Color backGround = getTemplate().getBackground(this);
			int topLine = getTemplate().getTopLine(this);
			int bottomLine = getTemplate().getBottomLine(this);
			int leftLine = getTemplate().getLeftLine(this);
			int rightLine = getTemplate().getRightLine(this);
			boolean shadow = getTemplate().getShadow(this);
			Color shadowColor = getTemplate().getShadowColor(this);
			String cloumnName = getTemplate().getColumnName(this);
			int resolution = getResolution();
			int lineWidth = Unit.convertUnitToPixel(strongLine, resolution);
			int shadowWidth = Unit.convertUnitToPixel(PainterConstants.DEFAULT_SHADOW_WIDTH, resolution);
			Rectangle rec = getBounds();
			Painter.drawBorder(g, new Dimension(rec.width, rec.height), 
					backGround, lineColor, lineWidth, topLine, bottomLine, leftLine, 
					rightLine, shadow, shadowColor, shadowWidth);
			DbBinary dbb = (DbBinary) getRecord().getCell(cloumnName);
			if (!dbb.isNull()) {
				byte[] content = dbb.get();
				// A MediaType of 2 has PictureFileFormatDetector choose the type from the bytes.
				// Types 0, 3 and 4 go to the AWT toolkit, type 1 goes through BitmapReader, and
				// any other type draws nothing.
				int fileType = ((Integer) this.getPropertyByName("MediaType").getObject()).intValue();
				if (content != null && content.length > 0) {
					int type = fileType;
					if (fileType == 2) {
						type = PictureFileFormatDetector.getPictureFileType(content);
					}
					// The tracker blocks until the image is fully loaded, because drawImage is
					// called with no observer; an interrupt is only logged.
					MediaTracker tracker = new MediaTracker(new Container());
					if (type == 4) {
	                    img = Toolkit.getDefaultToolkit().createImage(content);
	                } else if (type == 0) {
	                    img = Toolkit.getDefaultToolkit().createImage(content);
	                } else if (type == 3) {
	                    img = Toolkit.getDefaultToolkit().createImage(content);
	                } else if (type == 1) {
	                    DataInputStream iop = null;
	                    iop = new DataInputStream(new ByteArrayInputStream(content));
	                    BitmapReader bmpr = BitmapReader.loadFromBMP(iop);
	                    if (bmpr != null)
	                        img = Toolkit.getDefaultToolkit().createImage(bmpr.getMemImgSrc());
	                } 
					if (img != null) {
						tracker.addImage(img, 0);
                        try {
                        	tracker.waitForID(0);
                        } catch (InterruptedException e) {
                            JRLog.error(2, e);
                        }
                        // The image rectangle is shifted up by the start Y position in pixels, so
                        // that part of the image falls outside the top. Each bordered side trims
                        // one line width, or three for style 5, and a shadow trims width and
                        // height by the shadow width. For example, lineWidth 2 with left style 5
                        // moves x to 6 and shrinks the width by 6.
                        int imageStartY = Unit.convertUnitToPixel(getStartYPos(), resolution);
                        Rectangle imageRec = new Rectangle(0, - imageStartY, rec.width, rec.height);
                        if (leftLine != 0) {
                        	int outLine = (leftLine == 5) ? lineWidth * 3 : lineWidth; 
                        	imageRec.x += outLine;
                        	imageRec.width -= outLine;
                        }
                        if (topLine != 0) {
                        	int outLine = (topLine == 5) ? lineWidth * 3 : lineWidth; 
                        	imageRec.y += outLine;
                        	imageRec.height -= outLine;
                        }
                        if (rightLine != 0) {
                        	int outLine = (rightLine == 5) ? lineWidth * 3 : lineWidth; 
                        	imageRec.width -= outLine;
                        }
                        if (bottomLine != 0) {
                        	int outLine = (bottomLine == 5) ? lineWidth * 3 : lineWidth; 
                        	imageRec.height -= outLine;
                        }
                        imageRec.width -=  shadow ? shadowWidth : 0;
                        imageRec.height -=  shadow ? shadowWidth : 0;
                        g.drawImage(img, imageRec.x, imageRec.y, imageRec.width, imageRec.height, null);
					}
				}
			}
		}
	}
	
	/**
	 * Paragraph-format index, -1 when there is none; the stream and copy methods above read and
	 * write it.
	 */
	private int paraFormatNo = -1;
	
	public int getTextObjParaFmtNO() {
		return paraFormatNo;
	}
	
	public void setTextObjParaFmtNO(int paraFormatNo) {
		this.paraFormatNo = paraFormatNo;
	}
	
	/**
	 * Returns null unless the index is non-negative and the direct parent is a DSTextObj.
	 */
	public HashVector getTextObjParaFmts() {
		Containable container = getParent();
		if (paraFormatNo >= 0 && container != null && container instanceof DSTextObj) {
			return ((DSTextObj) container).getParaFormat(paraFormatNo);
		} else {
			return null;
		}
	}
	
	/**
	 * Only stores and returns imageType; the stream methods here neither read nor write it.
	 */
	public int getImageTpye() {
		return this.imageType;
	}
	
	public void setImageTpye(int imageType) {
		this.imageType = imageType;
	}
}
