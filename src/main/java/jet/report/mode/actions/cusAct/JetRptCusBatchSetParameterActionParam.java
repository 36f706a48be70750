/*
 * Keeps the parameter name and its new value as two argument-expression children, found through
 * ParamNameIndex and ParamValueIndex. The getters and setters go through the base class, so the
 * indexes follow the children.
 */
package jet.report.mode.actions.cusAct;

import jet.controls.JetNumber;
import jet.report.mode.actions.JetRptAtomicParam;
import jet.report.mode.common.RptAtomicParam;
import jet.report.mode.common.argExpression.AtomicParamArgExp;
import jet.report.mode.common.cusAction.CusBatchSetParameterActionParam;

/**
 * A parameter a set-parameters action sets (parameterName) and its new value (parameterValue).
 */
public class JetRptCusBatchSetParameterActionParam extends JetRptAtomicParam implements CusBatchSetParameterActionParam
{
	/**
	 * Child index of the name expression, -1 when there is none.
	 */
	public JetNumber nameIndex;
	/**
	 * Child index of the value expression, -1 when there is none.
	 */
	public JetNumber valueIndex;

	public JetRptCusBatchSetParameterActionParam()
	{
		nameIndex = new JetNumber( this, "ParamNameIndex", -1 );
		valueIndex = new JetNumber( this, "ParamValueIndex", -1 );
	}

	public String getInstancePrefix()
	{
		return "CusBatchSetParameterActionParam";
	}

	public int getActionArgInfoType()
	{
		// Fixed argument-info code for this kind of parameter.
		return 5;
	}

	public AtomicParamArgExp getParameterName()
	{
		return getArgAt( nameIndex );
	}

	public void setParameterName( AtomicParamArgExp exp )
	{
		setArgAt( nameIndex, exp );
	}

	public AtomicParamArgExp getParameterValue()
	{
		return getArgAt( valueIndex );
	}

	public void setParameterValue( AtomicParamArgExp exp )
	{
		setArgAt( valueIndex, exp );
	}

	public boolean isEqual( RptAtomicParam param )
	{
		if( !(param instanceof CusBatchSetParameterActionParam) )
			return false;
		CusBatchSetParameterActionParam p = (CusBatchSetParameterActionParam) param;
		// Equal only when both name and value match under same, so two parameters that lack the
		// same argument still compare equal.
		return same( getParameterName(), p.getParameterName() ) && same( getParameterValue(), p.getParameterValue() );
	}
}
