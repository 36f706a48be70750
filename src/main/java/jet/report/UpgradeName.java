package jet.report;

import jet.naming.ClassType;

/**
 * Names report objects take as elements of style sheets.
 */
public class UpgradeName
{
	/**
	 * The element name of the object in a style sheet: the tag ClassType gives its class.
	 */
	public static String getInstancePrefixTag( JetRptObject object )
	{
		return ClassType.getClassTagByClassName( object.getClass().getName() );
	}
}
