/*
 * Turns the binary image of a DSMap result object into an AWT Image.
 */
package jet.thinviewer;

import java.awt.Image;
import java.awt.Toolkit;

import jet.connect.DbBinary;
import jet.datastream.DSMap;
import jet.export.util.ExportUtil;

/**
 * Plain stand-in for the viewer component that shows a map: it gives the map's image as the
 * result holds it.
 */
public class JReportMap
{
	/**
	 * The map's image, loaded; null when the map holds none.
	 */
	public Image getMapImage(DSMap map)
	{
		DbBinary value = map.getImageValue();
		// A DbBinary that holds null counts as no image, as does an empty byte array.
		if (value == null || value.isNull())
			return null;
		byte[] bytes = value.get();
		if (bytes == null || bytes.length == 0)
			return null;
		// createImage can return before the image is decoded, so ExportUtil.waitImage is called on
		// it before it is handed back.
		Image img = Toolkit.getDefaultToolkit().createImage(bytes);
		ExportUtil.waitImage(img);
		return img;
	}
}
