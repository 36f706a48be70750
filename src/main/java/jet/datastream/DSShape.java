/*
 * Describes a drawn shape, chosen by object type among arc, oval, line, box and rounded box, with
 * attach indexes and bounds, and paints it in two passes. paintInterior fills the background and
 * paintShape draws the outline, both relative to bounds, so setBounds or setCoordinates must run
 * first. Lines take their bounds and pixel width from setCoordinates; other shapes take border
 * settings from the template, converted with the resolution of the enclosing page.
 */
package jet.datastream;

import guitools.Painter;
import guitools.toolkit.Unit;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import jet.JRStopEngineException;
import jet.util.Containable;

public class DSShape extends JRObjectResult {
    /**
     * The attach indexes default to -1 and are the only fields the stream methods here read and
     * write.
     */
    int topAttachIndex = -1;
    int bottomAttachIndex = -1;
    /**
     * Line width in pixels, computed by setCoordinates; bounds stays null until setBounds or
     * setCoordinates runs.
     */
    int lineWidth = -1;
    Rectangle bounds = null;
    int startX = -1;
    int endX = -1;
    int startY = -1;
    int endY = -1;
    boolean inverted = true;

	public void setTopAttachIndex(int aTopAttachIndex) {
        topAttachIndex = aTopAttachIndex;
	}

    public int getTopAttachIndex() {
        return topAttachIndex;
    }

	public void setBottomAttachIndex(int aBottomAttachIndex){
        bottomAttachIndex = aBottomAttachIndex;
    }

    public int getBottomAttachIndex() {
        return bottomAttachIndex;
    }

    protected void readProperties (DataInput in, DSDataStreamable reader) throws IOException, JRStopEngineException {
        super.readProperties (in, reader);

        topAttachIndex = in.readInt();
        bottomAttachIndex = in.readInt();
    }

    protected void writeProperties(DataOutput out) throws IOException {
        super.writeProperties(out);

        out.writeInt(topAttachIndex);
        out.writeInt(bottomAttachIndex);
    }

    /**
     * Returns 8, the size of the two attach-index ints.
     */
    protected int propLength() {
        return 8;
    }

    /**
     * Walks up the parent chain to the first DSPage and uses its communicator's resolution; with
     * no page ancestor it uses the default Unit resolution. Each parent that is not a page is cast
     * to JRObjectResult to keep walking.
     */
    public final int getResolution() {
        DSPage page = null;
        Containable parent;
        JRObjectResult result = this;
        while ((parent = result.getParent()) != null) {
            if (parent instanceof DSPage) {
                page = (DSPage) parent;
                break;
            }
            result = (JRObjectResult) parent;
        }
        if (page == null) {
            return Unit.getResolution();
        } else {
            return page.owner.getCommunicator().getResolution();
        }
    }

    public Object clone(){
    	return dup(new DSShape());
    }

    public DSShape dup(DSShape aShape){
    	super.dup(aShape);
        aShape.topAttachIndex = topAttachIndex;
        aShape.bottomAttachIndex = bottomAttachIndex;
        return aShape;
    }

    /**
     * Draws only the outline, since backGround stays null here. For object type 22 the line runs
     * between the stored endpoints shifted by the bounds origin, using the pixel width from
     * setCoordinates; other types use the template's border width converted at getResolution.
     */
    public final void paintShape(Graphics g) {
    	Color backGround = null;
		Color lineColor = null;
		int strongLine = -1;
		int lineStyle = -1;
		int arcAngle = 0;
		int startAngle = 0;
		int roundCornerFactorRate = 0;
		
		int objectType = getObjectType();

		if (objectType != 22) {
			lineColor = getTemplate().getBorderColor(this);
			strongLine = getTemplate().getBorderWidth(this);
			lineStyle = getTemplate().getBorderStyle(this);
			strongLine = Unit.convertUnitToPixel(strongLine, getResolution());
		} else {
			lineColor = getTemplate().getLineColor(this);
			lineStyle = getTemplate().getLineStyle(this);
		}
		
		switch (objectType) {
		case 18:
			startAngle = getTemplate().getStartAngle(this);
			arcAngle = getTemplate().getArcAngle(this);
			Painter.drawArc(g, 0, 0, bounds.width, bounds.height, 
							backGround, lineColor, strongLine, lineStyle, 
							startAngle, arcAngle);
			break;
		case 19:
			Painter.drawOval(g, 0, 0, bounds.width, bounds.height, 
							  backGround, lineColor, strongLine, lineStyle);
			break;
		case 22:
			Painter.drawLine(g, startX - bounds.x, startY - bounds.y, 
					         endX - bounds.x, endY - bounds.y,
					         lineColor, lineWidth, lineStyle);
			break;	
		case 23:
			Painter.drawBox(g, 0, 0, bounds.width, bounds.height, 
							backGround, lineColor, strongLine, lineStyle);
			break;
		case 20:
			roundCornerFactorRate = Unit.convertUnitToPixel(getTemplate().getCornerFactor(this));
			Painter.drawRoundBox(g, 0, 0, bounds.width, bounds.height, 
								   backGround, lineColor, strongLine, 
								   lineStyle, roundCornerFactorRate);
			break;
		}	
	}

	/**
	 * Fills the shape with the template background using a zero line width. It returns early when
	 * there is no background, which is always the case for object type 22, because its background
	 * is never fetched.
	 */
	public final void paintInterior(Graphics g) {
	     Color backGround = null;
		 Color lineColor = null;
		 int lineStyle = -1;
		 int startAngle = 0;
		 int arcAngle = 0;
		 int roundCornerFactorRate = 0;
		
		 int objectType = this.getObjectType();

		 if (objectType != 22) {
			backGround = getTemplate().getBackground(this);
			lineColor = getTemplate().getBorderColor(this);
			lineStyle = getTemplate().getBorderStyle(this);
		 }
		
		 if (backGround == null) {
			 return;
		 }
		
		 switch (objectType) {
		 case 18:
			startAngle = getTemplate().getStartAngle(this);
			arcAngle = getTemplate().getArcAngle(this);
			Painter.drawArc(g, 0, 0, bounds.width, bounds.height, 
							backGround, lineColor, 0, lineStyle, 
							startAngle, arcAngle);
			break;
		 case 19:
			Painter.drawOval(g, 0, 0, bounds.width, bounds.height, 
							  backGround, lineColor, 0, lineStyle);
			break;	
		 case 23:
			Painter.drawBox(g, 0, 0, bounds.width, bounds.height, 
							backGround, lineColor, 0, lineStyle);
			break;
		 case 20:
			roundCornerFactorRate = Unit.convertUnitToPixel(getTemplate().getCornerFactor(this));
			Painter.drawRoundBox(g, 0, 0, bounds.width, bounds.height, 
								   backGround, lineColor, 0, lineStyle, roundCornerFactorRate);
			break;
		 }	
	}
	
	public void setBounds(int x, int y, int width, int height) {
		bounds = new Rectangle(x, y, width, height);
	}

	public Rectangle getBounds() {
		return bounds;
	}
	
	/**
	 * Stores the endpoints and builds inclusive bounds from their minimum and extent. For example,
	 * (10,5) to (3,5) gives x 3, y 5, width 8 and height 1; with a pixel line width of 4 the
	 * height check applies, so y becomes 3 and height becomes 4.
	 */
	public void setCoordinates(int x1, int y1, int x2, int y2) {
		startX = x1;
		startY = y1;
		endX = x2;
		endY = y2;
		bounds = new Rectangle((endX < startX) ? endX : startX,
					    		(endY < startY) ? endY : startY,
					    		(endX > startX) ? endX - startX + 1 : startX - endX + 1,
					    		(endY > startY) ? endY - startY + 1 : startY - endY + 1);
					    
		lineWidth = getTemplate().getLineWidth(this);
		lineWidth = Unit.convertUnitToPixel(lineWidth, getResolution());
					    		
		// Widen near-horizontal or near-vertical lines so the full stroke fits the bounds.
		if (lineWidth > 1) {
			if (Math.abs(endX - startX) < lineWidth) {
				bounds.x = bounds.x - (lineWidth / 2);
				bounds.width = lineWidth;
			}
			
			if (Math.abs(endY - startY) < lineWidth) {
				bounds.y = bounds.y - (lineWidth / 2);
				bounds.height = lineWidth;
			}
		}
	}
    
    /**
     * inverted defaults to true and is only stored and returned here.
     */
    public void setInv(boolean aInv) {
    	inverted = aInv;
    }
    
    public boolean getInv() {
    	return inverted;
    }
}
