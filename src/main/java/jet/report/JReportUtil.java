/*
 * Finds every JetRptPicture under a report set and copies the embedded image bytes out into a
 * table keyed by instance name, or back from such a table into the pictures. Both directions use
 * the same walk, so a table taken from one set restores into any set whose pictures share those
 * names.
 */
package jet.report;

import java.util.Hashtable;
import java.util.Vector;

import jet.controls.JetContainable;
import jet.controls.JetObject;

/**
 * Moves the images embedded in the pictures of a report set to and from a table (picture
 * instance name to image bytes), as saved result files keep them.
 */
public class JReportUtil
{
	/**
	 * Breadth-first: the queue starts with the root and each JetContainable appends its children,
	 * so nested pictures at any depth are found; a picture that is also containable is kept and
	 * descended into.
	 */
	private static Vector pictures( JetObject root )
	{
		Vector result = new Vector();
		Vector todo = new Vector();
		todo.add( root );
		while( !todo.isEmpty() )
		{
			Object o = todo.remove( 0 );
			if( o instanceof JetRptPicture )
				result.add( o );
			if( o instanceof JetContainable )
				todo.addAll( ((JetContainable) o).getChildren() );
		}
		return result;
	}

	/** The bytes of every embedded image of the set, by picture instance name. */
	public static Hashtable getImgMappingTable( JetObject rptSet )
	{
		Hashtable table = new Hashtable();
		Vector v = pictures( rptSet );
		for( int i = 0; i < v.size(); i++ )
		{
			JetRptPicture p = (JetRptPicture) v.elementAt( i );
			// Pictures not set to embed, or with a null bEmbed, give no entry; unnamed pictures
			// are skipped too, and a later picture with the same name replaces an earlier one.
			byte[] bytes = p.bEmbed != null && p.bEmbed.get() ? p.getEmbedImageBytes() : null;
			if( bytes != null && p.getInstName() != null )
				table.put( p.getInstName(), bytes );
		}
		return table;
	}

	/** Embeds in each picture of the set the image the table holds under its instance name. */
	public static void setImgMappingtable( JetObject rptSet, Hashtable table )
	{
		Vector v = pictures( rptSet );
		for( int i = 0; i < v.size(); i++ )
		{
			JetRptPicture p = (JetRptPicture) v.elementAt( i );
			Object bytes = p.getInstName() == null ? null : table.get( p.getInstName() );
			if( bytes instanceof byte[] )
				p.setEmbedImage( (byte[]) bytes );
		}
	}
}
