/*
 * Runs and writes out formula statements. setContext passes the context to every part and takes
 * dataType from the part that gives the value. evaluate runs the statement and keeps the result
 * through setValue; the closing hidden statement reads it from last instead of running last again,
 * so last must have been evaluated earlier in the same run. createJavaCode writes one Java method
 * body: hidden(null) declares the local __value, each statement assigns it, and hidden(last)
 * returns it.
 */
package jet.formula.syntaxtree;

import java.util.ArrayList;

import jet.connect.DbValue;
import jet.formula.JavaFormula;

/**
 * A statement of a formula. The type field tells its kind: 0 an expression, 1 a declaration of
 * variables, 2 if-else, and 6 a statement the parser adds for the Java code only (the start and
 * the return of the method), which is left out of the formula's text. A statement keeps the
 * value it last had; the formula's value is the value of its last statement.
 */
public class Statement extends NonterminalSymbol
{
	/** Name of the Java variable that holds the value of the statement last run. */
	static final String VALUE = "__value";

	private Symbol expression;
	private ArrayList variables;
	private StatementList thenPart;
	private StatementList elsePart;
	/** For the closing statement of type 6: the statement whose value the formula returns. */
	private Statement last;

	private Statement( int type )
	{
		this.symbolType = SYMBOL_STATEMENT;
		this.type = type;
	}

	/** An expression statement, or one of an array or range (an ArrayRange). */
	public Statement( Symbol expression )
	{
		this( 0 );
		this.expression = expression;
		expression.setParent( this );
	}

	/** A declaration of the variables (a list of Variable). */
	public Statement( ArrayList variables )
	{
		this( 1 );
		this.variables = variables;
		for ( int i = 0; i < variables.size(); i++ )
			( ( Symbol )variables.get( i ) ).setParent( this );
	}

	/** if ( condition ) { thenPart } else { elsePart }; elsePart may be null. */
	public Statement( Expression condition, StatementList thenPart, StatementList elsePart )
	{
		this( 2 );
		// The condition is kept in expression, the field setContext and the other methods share
		// with expression statements.
		this.expression = condition;
		this.thenPart = thenPart;
		this.elsePart = elsePart;
		condition.setParent( this );
		// thenPart is required; only elsePart may be null.
		thenPart.setParent( this );
		if ( elsePart != null )
			elsePart.setParent( this );
		// Set after this(2), which gave SYMBOL_STATEMENT, so an if-else carries its own symbol
		// type.
		this.symbolType = SYMBOL_IFELSE;
	}

	/**
	 * The statement that opens a formula's Java method (last is null), or the one that closes it
	 * and gives the value of last.
	 */
	public static Statement hidden( Statement last )
	{
		Statement s = new Statement( 6 );
		s.last = last;
		return s;
	}

	/** Declares, in the Java method only, a global variable of another formula that this one uses. */
	public static Statement hiddenGlobal( Variable global )
	{
		Statement s = new Statement( 6 );
		// Having variables set is what tells this hidden statement apart from the opening and
		// closing ones in evaluate and createJavaCode.
		s.variables = new ArrayList();
		s.variables.add( global );
		global.setParent( s );
		return s;
	}

	public ArrayList getVariables()
	{
		return variables;
	}

	public Symbol getExpression()
	{
		return expression;
	}

	public void setContext( Symbol context, Symbol scope )
	{
		super.setContext( context, scope );
		if ( expression != null )
		{
			expression.setContext( context, scope );
			// Each later part overwrites dataType: an expression's type, then each declared
			// variable's in turn, so "integer i, number x" is typed by x.
			dataType = expression.getDataType();
		}
		if ( variables != null )
		{
			for ( int i = 0; i < variables.size(); i++ )
			{
				Variable v = ( Variable )variables.get( i );
				v.setContext( context, scope );
				dataType = v.getDataType();
			}
		}
		if ( thenPart != null )
		{
			thenPart.setContext( context, scope );
			// An if-else takes its type from the then part only; the else part gets context but
			// leaves dataType alone.
			dataType = thenPart.getDataType();
			if ( elsePart != null )
				elsePart.setContext( context, scope );
		}
		// The closing statement takes the type of the statement whose value it returns.
		if ( last != null )
			dataType = last.getDataType();
	}

	public DbValue evaluate()
	{
		DbValue value = null;
		switch ( type )
		{
			case 0:
				value = expression.evaluate();
				break;
			case 1:
				for ( int i = 0; i < variables.size(); i++ )
				{
					Variable v = ( Variable )variables.get( i );
					// start comes first so each variable has its start value before it is read;
					// the statement's value is the last variable's.
					v.start();
					value = v.evaluate();
				}
				break;
			case 2:
				// A false condition with no else part leaves the value null.
				if ( JavaFormula.isTrue( expression.evaluate() ) )
					value = thenPart.evaluate();
				else if ( elsePart != null )
					value = elsePart.evaluate();
				break;
			default:
				// The closing statement reuses last's stored value; the opening one gives null.
				value = last == null ? null : last.theDbValue;
				// A hidden global declaration gives null and stores nothing.
				if ( variables != null )
					return null;
		}
		// Stored so a later closing statement can read it through theDbValue.
		setValue( value );
		return value;
	}

	public String toString( boolean isPushDown )
	{
		if ( isPushDown && canBePushDown )
			return replacedName;
		switch ( type )
		{
			case 0:
				return expression.toString( isPushDown );
			case 1:
				String str = "";
				for ( int i = 0; i < variables.size(); i++ )
				{
					Variable v = ( Variable )variables.get( i );
					// Only the first variable writes "global" and the type name, so a declaration
					// prints as "global number a = 1, b"; the others follow after ", ".
					str += ( i == 0 ? ( v.isGlobal() ? "global " : "" ) + TYPE_NAMES[v.getDataType()] + " " : ", " )
						+ v.toString( isPushDown );
				}
				return str;
			case 2:
				return "if (" + expression.toString( isPushDown ) + ") {" + thenPart.toString( isPushDown ) + "}"
					+ ( elsePart == null ? "" : " else {" + elsePart.toString( isPushDown ) + "}" );
			default:
				// Hidden statements print nothing, so they stay out of the formula text.
				return "";
		}
	}

	/** The type names of declarations, by data type code (see DataTypeDef). */
	public static final String[] TYPE_NAMES = {"string", "integer", "number", "currency", "boolean", "string", "date",
		"time", "datetime"};

	/**
	 * Each statement leaves its value in the method's local __value, which the closing statement
	 * returns. An expression that gives no Java code (an array or range) leaves a NULL of its type.
	 */
	public String createJavaCode()
	{
		switch ( type )
		{
			case 0:
				// An assignment runs as its own Java statement and is followed by copying the
				// assigned variable, e.g. "; __value = x;" for a variable x.
				if ( expression instanceof AssignmentExpression )
					return expression.createJavaCode() + "; " + VALUE + " = "
						+ ( ( AssignmentExpression )expression ).getLeftValue().getName() + ";";
				String value = expression.createJavaCode();
				return VALUE + " = " + ( value.length() == 0 ? "nul(" + dataType + ")" : value ) + ";";
			case 1:
				String code = "";
				for ( int i = 0; i < variables.size(); i++ )
				{
					Variable v = ( Variable )variables.get( i );
					// Each declaration is followed by copying its variable into __value, so the
					// last declared variable is the statement's value, as in evaluate.
					code += v.createJavaCode() + " " + VALUE + " = " + v.getName() + ";";
				}
				return code;
			case 2:
				// Branch code is indented one tab by adding a tab after each newline, and the
				// condition goes through isTrue as in evaluate.
				return "if (isTrue(" + expression.createJavaCode() + ")) {" + thenPart.createJavaCode().replace( "\n", "\n\t" )
					+ "\n\t}" + ( elsePart == null ? "" : " else {" + elsePart.createJavaCode().replace( "\n", "\n\t" ) + "\n\t}" );
			default:
				if ( variables != null )
					return ( ( Variable )variables.get( 0 ) ).createJavaCode();
				// The opening statement declares __value as null and the closing one returns it,
				// so every other statement's code sits between them.
				return last == null ? "DbValue " + VALUE + " = null;" : "return " + VALUE + ";";
		}
	}
}
