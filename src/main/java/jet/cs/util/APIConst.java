package jet.cs.util;

/**
 * Constants of the client programs.
 */
public class APIConst {

	/**
	 * The word wrap choices of an Excel export, by index: 0 as each field says, 1 never, 2
	 * always.
	 */
	public static final String[] WordWrapID = { "Default", "False", "True" };
}
