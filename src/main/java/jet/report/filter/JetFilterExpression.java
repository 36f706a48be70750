/*
 * Base of the filter expression tree stored in a report. Each node keeps three properties
 * (expression type, operator type, parenthesized), and its operands are not held in fields but
 * found by scanning the container's elements for JetFilterExpression instances. The subclasses'
 * typed getters all go through operand(i), and CvIExpression and CvJetExpression rely on this
 * child order to convert the tree to and from the data engine.
 */
package jet.report.filter;

import java.util.Vector;

import jet.controls.JetBoolean;
import jet.controls.JetNumber;
import jet.report.JetRptContainer;

/**
 * A filter expression as a report keeps it: its kind (an expression type of the data engine),
 * the type of its operator, whether it is in parentheses, and its operands, which are its
 * JetFilterExpression children in order.
 */
public abstract class JetFilterExpression extends JetRptContainer
{
	public JetNumber expressionType;
	public JetNumber operatorType;
	public JetBoolean parenthesized;

	public JetFilterExpression()
	{
		// Each property is registered with this node as owner, under a fixed name, with a default
		// of 0 or false.
		expressionType = new JetNumber( this, "ExpressionType", 0 );
		operatorType = new JetNumber( this, "OperatorType", 0 );
		parenthesized = new JetBoolean( this, "Parenthesized", false );
	}

	/** The expression type (ExpressionTypes) of this expression. */
	public int getType()
	{
		return expressionType.get();
	}

	public int getOperatorType()
	{
		return operatorType.get();
	}

	public boolean isParenthesized()
	{
		return parenthesized.get();
	}

	/** The operands, in order. */
	public Vector getOperands()
	{
		// A new Vector is built on every call, and elements of other kinds, such as JetSortInfo
		// keys, are skipped. So operand indexes count only expression children.
		Vector v = new Vector();
		for( int i = 0; i < parent.size(); i++ )
		{
			if( parent.elementAt( i ) instanceof JetFilterExpression )
				v.addElement( parent.elementAt( i ) );
		}
		return v;
	}

	/** The operand at index i, or null. */
	protected JetFilterExpression operand( int i )
	{
		Vector v = getOperands();
		// Each call rescans the children. An index past the end gives null rather than an
		// exception, while a negative index would make elementAt throw.
		return i < v.size() ? (JetFilterExpression) v.elementAt( i ) : null;
	}
}
