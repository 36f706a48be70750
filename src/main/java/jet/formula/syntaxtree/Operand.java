/*
 * Evaluates and writes out the leaf expressions of a formula. setContext must have made the owning
 * FormulaSymbol the context before evaluate runs, since fields, parameters and formulas are all
 * asked of it. toString writes formula text, using the push-down replacement once one is set, and
 * createJavaCode writes a Java expression built on helper calls such as field, param and nul. Text
 * constants pass through quote in both forms.
 */
package jet.formula.syntaxtree;

import jet.connect.DbValue;
import jet.formula.JavaFormula;

/**
 * A leaf expression: a constant (type 0), or a reference (type 4) to a database field, a
 * parameter or another formula, written @name or @"name" in the formula text. A reference is
 * one of the special variables of its formula, which a rename of the resource renames.
 */
public class Operand extends SpecialVariable
{
	public static final int CONSTANT = 0;
	public static final int FIELD = 1;
	public static final int PARAMETER = 2;
	public static final int FORMULA = 3;

	private int kind;
	private DbValue value;

	/** A constant of the data type (see DataTypeDef). */
	public Operand( DbValue value, int dataType )
	{
		// Kind code 0 is a constant and 4 a reference, in Expression's numbering.
		super( 0 );
		this.kind = CONSTANT;
		this.value = value;
		this.dataType = dataType;
	}

	/** A reference of the kind to the named resource, whose value has the data type. */
	public Operand( int kind, String name, int dataType )
	{
		super( 4 );
		this.kind = kind;
		this.name = name;
		this.dataType = dataType;
	}

	public int getKind()
	{
		return kind;
	}

	public boolean isConstant()
	{
		// A parameter counts as constant because, unlike a field or formula, it does not depend on
		// the current record.
		return kind == CONSTANT || kind == PARAMETER;
	}

	/**
	 * A field or parameter is asked of the formula the tree belongs to; a formula is evaluated
	 * through its own tree.
	 */
	public DbValue evaluate()
	{
		// Every kind goes through this cast, a constant included, so theContext must be a
		// FormulaSymbol.
		FormulaSymbol formula = ( FormulaSymbol )theContext;
		switch ( kind )
		{
			case CONSTANT:
				return value;
			case FIELD:
				return formula.getDBField( name );
			case PARAMETER:
				return formula.getParameter( name );
			default:
				// A formula reference evaluates the other formula's tree on every call; nothing is
				// cached here.
				return formula.getReferencedFormula( name ).evaluate();
		}
	}

	public String toString( boolean isPushDown )
	{
		// Once a push-down pass has set replacedName, that text stands for the whole operand.
		if ( isPushDown && canBePushDown )
			return replacedName;
		if ( kind != CONSTANT )
			return "@\"" + name + "\"";
		if ( value.isNull() )
			return "null";
		if ( value instanceof jet.connect.DbChar )
			return quote( value.toString() );
		return value.toString();
	}

	static String quote( String s )
	{
		StringBuffer sb = new StringBuffer( "\"" );
		for ( int i = 0; i < s.length(); i++ )
		{
			char c = s.charAt( i );
			// Quotes and backslashes get a backslash, a newline becomes \n and carriage returns
			// are dropped, so a"b\ followed by a line break prints on one line as "a\"b\\\n".
			if ( c == '"' || c == '\\' )
				sb.append( '\\' );
			if ( c == '\n' )
				sb.append( "\\n" );
			else if ( c != '\r' )
				sb.append( c );
		}
		return sb.append( '"' ).toString();
	}

	public String createJavaCode()
	{
		switch ( kind )
		{
			case FIELD:
				return "field(" + quote( name ) + ")";
			case PARAMETER:
				return "param(" + quote( name ) + ")";
			case FORMULA:
				// A formula reference becomes a call to the method JavaFormula.methodName makes of
				// its name.
				return JavaFormula.methodName( name ) + "()";
			default:
				// A null constant keeps its data type code in nul(...), so the generated NULL is
				// typed; a BigInt constant gets the L suffix to be a Java long literal, and other
				// values go to number(...).
				if ( value.isNull() )
					return "nul(" + dataType + ")";
				if ( value instanceof jet.connect.DbChar )
					return "string(" + quote( value.toString() ) + ")";
				if ( value instanceof jet.connect.DbBit )
					return "bool(" + value + ")";
				if ( value instanceof jet.connect.DbBigInt )
					return "integer(" + value + "L)";
				return "number(" + value + ")";
		}
	}
}
