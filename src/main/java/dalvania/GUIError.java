/*
 * Signals an unreadable dialog layout, and logs the single components that fail while reading goes
 * on.
 */
package dalvania;

import jet.log.JRLogger;

/**
 * A dialog layout or its property table that cannot be read.
 */
public class GUIError extends Error
{
	private static final JRLogger logger = JRLogger.getLogger( GUIError.class.getName() );

	public GUIError( String message )
	{
		super( message );
	}

	/**
	 * Logs that the component or register named name could not be made; the reading goes on
	 * without it.
	 */
	static void reportError( Exception e, String name )
	{
		// The name becomes the log message and the exception its cause; nothing is logged when the
		// error level is off.
		if( logger.isErrorEnabled() )
			logger.error( name, e );
	}
}
