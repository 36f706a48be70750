/*
 * Maps a report object to the element name it takes in a style sheet.
 */
package jet.report;

import jet.naming.ClassType;

/**
 * Names report objects take as elements of style sheets.
 */
public class UpgradeName
{
	/**
	 * The element name of the object in a style sheet: the tag ClassType gives its class, else its
	 * instance prefix.
	 */
	public static String getInstancePrefixTag( JetRptObject object )
	{
		// ClassType is asked by the fully qualified class name; a null answer falls back to the
		// object's own prefix, such as TOC for a JetRptTOC.
		String tag = ClassType.getClassTagByClassName( object.getClass().getName() );
		return tag != null ? tag : object.getInstancePrefix();
	}
}
