/*
 * Clones into a new JDSSystemField through dup, so copies keep the engine's subclass rather than
 * the base class.
 */
package jet.rptengine;

import jet.datastream.DSSystemField;

/**
 * The result of a system field (type 260) as the engine makes it: the field creator sets its
 * snapshot value, the query whose totals it shows and its value on the previous record.
 */
public class JDSSystemField extends DSSystemField
{
	public Object clone()
	{
		return dup(new JDSSystemField());
	}
}
