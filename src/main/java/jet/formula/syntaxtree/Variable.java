/*
 * Holds a declared variable and its current value. setValue stores every value as a new DbValue of
 * the declared type, so the variable never holds the object it was given. Statement calls start
 * before reading the variable through evaluate, and createJavaCode writes the matching Java
 * declaration.
 */
package jet.formula.syntaxtree;

import jet.connect.DbValue;
import jet.formula.DataTypeDef;

/**
 * A variable declared in a formula, such as "integer i = 0" or "global number total": its name,
 * data type (see DataTypeDef), whether it is shared by all formulas, and its start value. It holds
 * its current value, always of its own type.
 */
public class Variable extends Symbol
{
	private boolean global;
	private Expression init;

	public Variable( String name, int dataType, boolean global, Expression init )
	{
		this.symbolType = SYMBOL_VAR;
		this.name = name;
		this.dataType = dataType;
		this.global = global;
		this.init = init;
		if ( init != null )
			init.setParent( this );
		// Holds the value makeData gives for the type until start runs, so evaluate has something
		// to return before then.
		this.theDbValue = DataTypeDef.makeData( dataType );
	}

	public boolean isGlobal()
	{
		return global;
	}

	public Expression getInit()
	{
		return init;
	}

	public void setContext( Symbol context, Symbol scope )
	{
		super.setContext( context, scope );
		if ( init != null )
			init.setContext( context, scope );
	}

	/**
	 * Keeps the value converted to the variable's type; null gives NULL.
	 */
	protected void setValue( DbValue value )
	{
		// A new object per call: the variable never shares the DbValue passed in, and a null input
		// leaves the fresh value as makeData made it.
		DbValue v = DataTypeDef.makeData( dataType );
		if ( value != null )
			v.set( value );
		this.theDbValue = v;
	}

	/** Gives the variable its start value (NULL when it has none); a global one only once. */
	void start()
	{
		// A global runs its start value only while it is still NULL: with "global number total =
		// 0" the first start sets 0 and later starts keep what has been added since; if init
		// yields NULL it runs again next time.
		if ( global && !theDbValue.isNull() )
			return;
		setValue( init == null ? null : init.evaluate() );
	}

	public DbValue evaluate()
	{
		return theDbValue;
	}

	public String toString( boolean isPushDown )
	{
		return name + ( init == null ? "" : " = " + init.toString( isPushDown ) );
	}

	/**
	 * Declares the Java variable: "DbValue i = nul(1); i.set(...);", or for a global one
	 * "DbValue t = global("t", 2); if (initGlobal("t")) t.set(...);".
	 */
	public String createJavaCode()
	{
		String code;
		if ( global )
		{
			// The name goes into the Java text as is, both as the Java variable and as the quoted
			// key.
			code = "DbValue " + name + " = global(\"" + name + "\", " + dataType + ");";
			if ( init != null )
				code += " if (initGlobal(\"" + name + "\")) " + name + ".set(" + init.createJavaCode() + ");";
		}
		else
		{
			// A local variable is declared afresh with nul each time the method runs, then set
			// from init when there is one.
			code = "DbValue " + name + " = nul(" + dataType + ");";
			if ( init != null )
				code += " " + name + ".set(" + init.createJavaCode() + ");";
		}
		return code;
	}
}
