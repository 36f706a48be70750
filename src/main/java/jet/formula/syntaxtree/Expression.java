/*
 * The base of formula expressions, whose constructor marks the symbol as an expression and records
 * the kind code in type.
 */
package jet.formula.syntaxtree;

/**
 * An expression of a formula. The type field tells its kind: 0 a constant, 1 a unary and 2 a
 * binary operation, 3 a subscript, 4 a reference to a field, parameter or formula, 5 an
 * assignment, 7 a variable.
 */
public abstract class Expression extends NonterminalSymbol
{
	protected Expression( int type )
	{
		this.symbolType = SYMBOL_EXP;
		this.type = type;
	}

	/**
	 * Tells whether the expression can be computed without a record, that is it refers to no
	 * field or formula.
	 */
	public boolean isConstant()
	{
		// Subclasses override this where the value depends on a record or on run time, as Operand
		// and SpecialVariable do.
		return true;
	}
}
