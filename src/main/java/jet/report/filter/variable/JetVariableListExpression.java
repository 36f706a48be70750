/*
 * Keeps a typed list of filter expressions as the operands of the base expression, and reads its
 * size and items straight from that operand list.
 */
package jet.report.filter.variable;

import jet.controls.JetNumber;
import jet.report.filter.JetFilterExpression;

/**
 * A list of values (constants, formulas, parameters): its operands.
 */
public class JetVariableListExpression extends JetFilterExpression
{
	/**
	 * Data type code of the list, stored as the DataType property and 0 until it is set.
	 */
	public JetNumber dataType;

	public JetVariableListExpression()
	{
		dataType = new JetNumber( this, "DataType", 0 );
	}

	public String getInstancePrefix()
	{
		return "JetVariableListExpression";
	}

	public int variableListSize()
	{
		return getOperands().size();
	}

	/** The item at index i of the list, or null. */
	public JetFilterExpression getVariableListItem( int i )
	{
		return operand( i );
	}
}
