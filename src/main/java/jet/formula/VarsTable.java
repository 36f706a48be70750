/*
 * Maps variable names to type codes in a raw Hashtable, so callers cast what they read; clearUp
 * only empties it.
 */
package jet.formula;

import java.util.Hashtable;

/**
 * The global variables declared by the formulas of one report or data source: name to their
 * data type code (Integer).
 */
public class VarsTable extends Hashtable
{
	/** Forgets every variable, before the formulas are parsed again. */
	public void clearUp()
	{
		clear();
	}
}
