/*
 * Holds static helpers for the exporters. None of them keeps any state between calls.
 */
package jet.export.util;

import com.mirevo.util.JRLog;

import guitools.PainterConstants;

import java.awt.Container;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import jet.JRStopEngineException;
import jet.datastream.Communicator;
import jet.datastream.DSReference;
import jet.datastream.DSTemplatible;
import jet.datastream.JRObjectResult;
import jet.datastream.JRVisiableResult;

/**
 * What the exporters share: the stop check between pages, the real object behind a reference,
 * where a picture's image stands inside the object, waiting for an image to load, and copying a
 * result file.
 */
public class ExportUtil
{
	/** Throws when the engine behind communicator is being stopped, so the export ends. */
	public static void checkStop(Communicator communicator) throws JRStopEngineException
	{
		// A null communicator never stops the export.
		if( communicator != null && communicator.isBeStopping() )
			throw new JRStopEngineException();
	}

	/** The object a reference stands for; any other object itself. */
	public static JRObjectResult getRealObject(JRObjectResult object)
	{
		// A reference with no data behind it is returned as the reference itself.
		if( object instanceof DSReference && ((DSReference) object).getRefData() != null )
			return ((DSReference) object).getRefData();
		return object;
	}

	/**
	 * Where the image of a picture stands, relative to the object and in units: the object's
	 * box less its borders (a style 5 line takes three widths) and its shadow, moved up by the
	 * part of the picture shown on earlier pages; as the picture paints itself.
	 */
	public static Rectangle getImagePos(JRObjectResult result)
	{
		// Any object that is not a visible result gives an empty rectangle at 0,0.
		if( !(result instanceof JRVisiableResult) )
			return new Rectangle();
		JRVisiableResult r = (JRVisiableResult) result;
		DSTemplatible t = r.getTemplate();
		// The y starts at minus the start position, so the part of the picture shown on earlier
		// pages lies above the top edge.
		Rectangle pos = new Rectangle( 0, -r.getStartYPos(), r.getWidth(), r.getHeight() );
		int width = t.getBorderWidth( r );
		int left = t.getLeftLine( r ), top = t.getTopLine( r ), right = t.getRightLine( r ), bottom = t.getBottomLine( r );
		if( left != 0 )
		{
			// For example, take a box of 100 by 80 with startYPos 30, border width 2, left style
			// 1, top style 5, right style 0, bottom style 1 and no shadow. The result is x 2,
			// width 98, y -30 + 6 = -24 and height 80 - 6 - 2 = 72.
			int w = left == 5 ? width * 3 : width;
			pos.x += w;
			pos.width -= w;
		}
		if( top != 0 )
		{
			int w = top == 5 ? width * 3 : width;
			pos.y += w;
			pos.height -= w;
		}
		if( right != 0 )
			pos.width -= right == 5 ? width * 3 : width;
		if( bottom != 0 )
			pos.height -= bottom == 5 ? width * 3 : width;
		if( t.getShadow( r ) )
		{
			// A shadow takes PainterConstants.DEFAULT_SHADOW_WIDTH from the right and the bottom
			// only.
			pos.width -= PainterConstants.DEFAULT_SHADOW_WIDTH;
			pos.height -= PainterConstants.DEFAULT_SHADOW_WIDTH;
		}
		return pos;
	}

	/** Waits until img is fully loaded; an interruption is logged and the wait ends. */
	public static void waitImage(Image img)
	{
		if( img == null )
			return;
		// MediaTracker needs a component, and the new Container serves only as that.
		MediaTracker tracker = new MediaTracker( new Container() );
		tracker.addImage( img, 0 );
		try
		{
			// waitForID returns once the image finishes loading, whether the load succeeded or
			// failed.
			tracker.waitForID( 0 );
		}
		catch( InterruptedException e )
		{
			JRLog.error( 2, e );
		}
	}

	/** Copies the result file source to target (replacing it) and gives the bytes copied. */
	public static long cloneRSTFile(String source, String target) throws IOException
	{
		File from = new File( source );
		Files.copy( from.toPath(), new File( target ).toPath(), StandardCopyOption.REPLACE_EXISTING );
		// The length is read from the source after the copy, which gives the number of bytes
		// copied.
		return from.length();
	}
}
