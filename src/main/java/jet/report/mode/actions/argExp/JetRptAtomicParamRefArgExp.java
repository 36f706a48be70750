/*
 * Holds the name of the referenced object or field in the RefValue property; equality and display
 * both read that name.
 */
package jet.report.mode.actions.argExp;

import jet.controls.JetString;
import jet.report.JetRptObject;
import jet.report.mode.common.argExpression.AtomicParamArgExp;
import jet.report.mode.common.argExpression.AtomicParamRefArgExp;

/**
 * A parameter value taken from the report object or field named by refValue.
 */
public class JetRptAtomicParamRefArgExp extends JetRptObject implements AtomicParamRefArgExp
{
	public JetString refValue;

	public JetRptAtomicParamRefArgExp()
	{
		refValue = new JetString( this, "RefValue" );
	}

	public String getInstancePrefix()
	{
		return "RefArgExp";
	}

	public void setRefValue( String name )
	{
		refValue.set( name );
	}

	public String getRefValue()
	{
		return refValue.get();
	}

	/** Two references are equal when they name the same thing, case aside. */
	public boolean isEquals( AtomicParamArgExp exp )
	{
		// When no name is set, this expression is never equal to anything, itself included.
		return exp instanceof AtomicParamRefArgExp && getRefValue() != null
			&& getRefValue().equalsIgnoreCase( ((AtomicParamRefArgExp) exp).getRefValue() );
	}

	public String toString()
	{
		// Example: the name Total gives "@Total", and a missing name gives "@null".
		return "@" + getRefValue();
	}
}
