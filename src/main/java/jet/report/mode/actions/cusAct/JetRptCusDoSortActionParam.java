/*
 * Holds one sort key: field and order are argument-expression children found through
 * ParamNameIndex and ParamValueIndex, kept in step by the base setters.
 */
package jet.report.mode.actions.cusAct;

import jet.controls.JetNumber;
import jet.report.mode.actions.JetRptAtomicParam;
import jet.report.mode.common.RptAtomicParam;
import jet.report.mode.common.argExpression.AtomicParamArgExp;
import jet.report.mode.common.cusAction.CusDoSortActionParam;

/**
 * A sort key of a sort action: the field (paramName) and the order (paramValue).
 */
public class JetRptCusDoSortActionParam extends JetRptAtomicParam implements CusDoSortActionParam
{
	public JetNumber nameIndex;
	public JetNumber valueIndex;

	public JetRptCusDoSortActionParam()
	{
		nameIndex = new JetNumber( this, "ParamNameIndex", -1 );
		valueIndex = new JetNumber( this, "ParamValueIndex", -1 );
	}

	public String getInstancePrefix()
	{
		return "CusDoSortActionParam";
	}

	public int getActionArgInfoType()
	{
		// Fixed argument-info code for this kind of parameter.
		return 4;
	}

	public AtomicParamArgExp getParamName()
	{
		return getArgAt( nameIndex );
	}

	public void setParamName( AtomicParamArgExp exp )
	{
		setArgAt( nameIndex, exp );
	}

	public AtomicParamArgExp getParamValue()
	{
		return getArgAt( valueIndex );
	}

	public void setParamValue( AtomicParamArgExp exp )
	{
		setArgAt( valueIndex, exp );
	}

	public boolean isEqual( RptAtomicParam param )
	{
		if( !(param instanceof CusDoSortActionParam) )
			return false;
		CusDoSortActionParam p = (CusDoSortActionParam) param;
		// Keys are equal when both field and order match under same; a missing order on both sides
		// counts as a match.
		return same( getParamName(), p.getParamName() ) && same( getParamValue(), p.getParamValue() );
	}
}
