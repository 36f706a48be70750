/*
 * Holds one filter condition. The field and value are argument-expression children found through
 * two index properties, and the relation and logic operators are plain number properties that
 * default to 0.
 */
package jet.report.mode.actions.cusAct;

import jet.controls.JetNumber;
import jet.report.mode.actions.JetRptAtomicParam;
import jet.report.mode.common.RptAtomicParam;
import jet.report.mode.common.argExpression.AtomicParamArgExp;
import jet.report.mode.common.cusAction.CusDoFilterActionParam;

/**
 * A condition of a filter action: the field (paramName) stands in the relation operator to the
 * value (paramValue); the logic operator joins it to the next condition.
 */
public class JetRptCusDoFilterActionParam extends JetRptAtomicParam implements CusDoFilterActionParam
{
	/**
	 * Child index of the field expression, -1 when there is none.
	 */
	public JetNumber nameIndex;
	/**
	 * Child index of the value expression, -1 when there is none.
	 */
	public JetNumber valueIndex;
	public JetNumber relationOperator;
	public JetNumber logicOperator;

	public JetRptCusDoFilterActionParam()
	{
		nameIndex = new JetNumber( this, "ParamNameIndex", -1 );
		valueIndex = new JetNumber( this, "ParamValueIndex", -1 );
		// Operator codes are stored as given; nothing here checks their range.
		relationOperator = new JetNumber( this, "RelationOperator", 0 );
		logicOperator = new JetNumber( this, "LogicOperator", 0 );
	}

	public String getInstancePrefix()
	{
		return "CusDoFilterActionParam";
	}

	public int getActionArgInfoType()
	{
		// Fixed argument-info code for this kind of parameter.
		return 3;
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

	public int getRelationOperator()
	{
		return relationOperator.get();
	}

	public void setRelationOperator( int op )
	{
		relationOperator.set( op );
	}

	public int getLogicOperator()
	{
		return logicOperator.get();
	}

	public void setLogicOperator( int op )
	{
		logicOperator.set( op );
	}

	public boolean isEqual( RptAtomicParam param )
	{
		if( !(param instanceof CusDoFilterActionParam) )
			return false;
		CusDoFilterActionParam p = (CusDoFilterActionParam) param;
		// All four parts must match, and the operators are compared as raw codes, so the same
		// field and value with another relation operator are not equal.
		return same( getParamName(), p.getParamName() ) && same( getParamValue(), p.getParamValue() )
			&& getRelationOperator() == p.getRelationOperator() && getLogicOperator() == p.getLogicOperator();
	}
}
