/*
 * Holds a constant argument as text in the ConstValue property; setting, reading, equality and
 * display all go through that text.
 */
package jet.report.mode.actions.argExp;

import jet.controls.JetString;
import jet.report.JetRptObject;
import jet.report.mode.common.argExpression.AtomicParamArgExp;
import jet.report.mode.common.argExpression.AtomicParamConstArgExp;

/**
 * A constant parameter value, kept as text.
 */
public class JetRptAtomicParamConstArgExp extends JetRptObject implements AtomicParamConstArgExp
{
	public JetString constValue;

	public JetRptAtomicParamConstArgExp()
	{
		constValue = new JetString( this, "ConstValue" );
	}

	public String getInstancePrefix()
	{
		return "ConstArgExp";
	}

	public void setConst( Object value )
	{
		// Null becomes the empty text, and any other value keeps only its toString, so its
		// original type is lost.
		constValue.set( value == null ? "" : value.toString() );
	}

	public Object getConst()
	{
		return constValue.get();
	}

	public boolean isEquals( AtomicParamArgExp exp )
	{
		// Compares text forms, so a constant set from the number 5 equals one whose constant is
		// the text "5".
		return exp instanceof AtomicParamConstArgExp
			&& String.valueOf( getConst() ).equals( String.valueOf( ((AtomicParamConstArgExp) exp).getConst() ) );
	}

	public String toString()
	{
		return String.valueOf( getConst() );
	}
}
