/*
 * Holds one group filter's settings as named properties registered on the object, along with the
 * prefix used for its instances.
 */
package jet.report;

import jet.controls.JetBoolean;
import jet.controls.JetString;

/**
 * Keeps or drops whole groups: func (MIN, MAX or EXIST) of dbField over the records of a group
 * is compared with oper to exp2; not turns the condition round and more joins the next filter.
 */
public class JetRptGroupFilter extends JetRptObject
{
	/**
	 * The values func may take; each names how dbField is reduced over a group's records.
	 */
	public static final String MIN = "MIN";
	public static final String MAX = "MAX";
	public static final String EXIST = "EXIST";

	public JetString exp1;
	public JetString oper;
	public JetString exp2;
	public JetBoolean not;
	public JetString more;
	public JetString dbField;
	public JetString func;

	/**
	 * Each property is created with this object as its parent under the given name; only Not has a
	 * default, false.
	 */
	public JetRptGroupFilter()
	{
		exp1 = new JetString( this, "Expression1" );
		oper = new JetString( this, "Operator" );
		exp2 = new JetString( this, "Expression2" );
		not = new JetBoolean( this, "Not", false );
		more = new JetString( this, "More" );
		dbField = new JetString( this, "DBField" );
		func = new JetString( this, "Function" );
	}

	public String getInstancePrefix()
	{
		return "GroupFilter";
	}
}
