/*
 * Tests and repairs strings for use as unprefixed XML names; both public methods use the same two
 * character tests, so every result of getValidName, "_" included, passes isValidName.
 */
package jet.export.xml.xs;

/**
 * Checks and makes XML names: property and class names become element and attribute names.
 */
public final class CharTools
{
	private CharTools()
	{
	}

	/**
	 * Letters are Unicode letters as Character.isLetter sees them, so non-Latin names pass
	 * unchanged.
	 */
	private static boolean isNameStart(char c)
	{
		return Character.isLetter( c ) || c == '_';
	}

	private static boolean isNameChar(char c)
	{
		return Character.isLetterOrDigit( c ) || c == '_' || c == '-' || c == '.';
	}

	/** Whether name can stand as an XML element or attribute name (no prefix). */
	public static boolean isValidName(String name)
	{
		if( name == null || name.length() == 0 || !isNameStart( name.charAt( 0 ) ) )
			return false;
		for( int i = 1; i < name.length(); i++ )
			if( !isNameChar( name.charAt( i ) ) )
				return false;
		return true;
	}

	/**
	 * name made valid: each character that can't stand in a name becomes '_', and a name that
	 * can't start as it is gets a leading '_' ("1 Total" gives "_1_Total").
	 */
	public static String getValidName(String name)
	{
		if( name == null || name.length() == 0 )
			return "_";
		StringBuffer buf = new StringBuffer( name.length() + 1 );
		if( !isNameStart( name.charAt( 0 ) ) )
			buf.append( '_' );
		// The loop starts at 0, so a first character that may follow but not start a name keeps
		// its place behind the added '_': "-x" gives "_-x", "#x" gives "__x".
		for( int i = 0; i < name.length(); i++ )
		{
			char c = name.charAt( i );
			buf.append( isNameChar( c ) ? c : '_' );
		}
		return buf.toString();
	}
}
