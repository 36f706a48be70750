/*
 * Represents a run-time value read by name. evaluate returns the held theDbValue as it stands, and
 * the Java code refers to a field named __sys__ plus the upper-cased name. The protected
 * constructor lets Operand reuse the name handling for its references.
 */
package jet.formula.syntaxtree;

import jet.connect.DbValue;

/**
 * A system variable of the report used by a formula, such as PageNumber or UserName; its value is
 * set by the engine at run time and kept in the generated class as __sys__NAME.
 */
public class SpecialVariable extends Expression
{
	public SpecialVariable( String name )
	{
		// Kind code 7 marks a variable in Expression's numbering.
		super( 7 );
		this.symbolType = SYMBOL_SPECIALVAR;
		this.name = name;
	}

	/** An expression of the type (see Expression) that names a resource, as an Operand does. */
	protected SpecialVariable( int type )
	{
		super( type );
	}

	public SpecialVariable( String name, int dataType )
	{
		this( name );
		this.dataType = dataType;
	}

	public void setName( String name )
	{
		this.name = name;
	}

	public boolean isConstant()
	{
		// Operand overrides this again for constants and parameters.
		return false;
	}

	public DbValue evaluate()
	{
		return theDbValue;
	}

	public String toString( boolean isPushDown )
	{
		return name;
	}

	public String createJavaCode()
	{
		// PageNumber becomes __sys__PAGENUMBER, so names differing only in case share one Java
		// field.
		return "__sys__" + name.toUpperCase();
	}
}
