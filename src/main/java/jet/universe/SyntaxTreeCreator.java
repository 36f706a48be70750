/*
 * Parses a named formula taken from a JetUDatabase and exposes its syntax tree, and answers the
 * FormulaContainer lookups for formulas, parameter types, column SQL types and global variables by
 * passing them to that same database. Call parseFormula before getSyntaxTree or hasError, because
 * both read the formula and flag that the last parse stored.
 */
package jet.universe;

import jet.connect.DbColDesc;
import jet.exception.FormulaRingException;
import jet.exception.FormulaSyntaxErrorException;
import jet.exception.ParseFormulaFailedException;
import jet.formula.FormulaContainer;
import jet.formula.FormulatoJava;
import jet.formula.JetRptFormula;
import jet.formula.SymbolInfo;
import jet.formula.VarsTable;
import jet.formula.syntaxtree.FormulaSymbol;

public class SyntaxTreeCreator implements FormulaContainer
{
	public SyntaxTreeCreator(JetUDatabase db)
	{
		database=db;
		formulatoJava=new FormulatoJava("",null);
	}
	private JetUDatabase database;
	private FormulatoJava formulatoJava;
	private boolean formulaError=false;

    public boolean hasError()
    { return(formulaError);}
    
	private JetRptFormula currentFormula;
	public FormulaSymbol getSyntaxTree()
	{
		return(FormulaSymbol)currentFormula.getSyntaxTree();
	}
	
	/**
	 * Looks up the formula by name and resets the error flag, then parses the formula with the
	 * shared FormulatoJava. A syntax error is printed and recorded for hasError instead of being
	 * thrown.
	 */
	public void parseFormula(String formula)
	{
		currentFormula=database.getFormula(formula);
		formulaError=false;
		try
		{
			currentFormula.parseFormula(formulatoJava);
		}
		catch(FormulaSyntaxErrorException e)
		{
			e.printStackTrace();
			formulaError=true;
		}	
	}
	public VarsTable getGVarTable()
	{
		return database.getGVarTable();
	}

    public void parseFormulas(boolean unpack) throws FormulaRingException, ParseFormulaFailedException {
 
    }

    public JetRptFormula getFormula(String fname) {
        return database.getFormula(fname);
    }

    public SymbolInfo getParameterType(String pname) {
        return database.getParameterType(pname);
    }

    public DbColDesc getDbSQLType(String mname) {
        return database.getDbSQLType(mname);
    }

}
