/*
 * Declares the lookups that a parser needs to resolve @names: FormulaParser.reference asks
 * getFormula first, then getDbSQLType, then getParameterType, and takes the first answer that is
 * not null.
 */
package jet.formula;

import jet.connect.DbColDesc;
import jet.exception.FormulaRingException;
import jet.exception.ParseFormulaFailedException;

/**
 * Where a formula looks up the names it uses while it is parsed: the other formulas, the
 * parameters, the database fields, and the global variables.
 */
public interface FormulaContainer
{
	/** The formula of the name, or null. */
	JetRptFormula getFormula(String name);

	/** The type of the parameter of the name, or null when there is none. */
	SymbolInfo getParameterType(String name);

	/** The column of the database field of the name, or null when there is none. */
	DbColDesc getDbSQLType(String name);

	VarsTable getGVarTable();

	void parseFormulas(boolean unpack) throws FormulaRingException, ParseFormulaFailedException;
}
