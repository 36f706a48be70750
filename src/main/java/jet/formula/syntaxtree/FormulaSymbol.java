/*
 * Acts as the root of one named formula's syntax tree and as the outermost scope for its
 * statements. The constructor makes the formula its own scope, gives the statement list this
 * formula as context and scope, and then takes the list's data type. Evaluation and Java code
 * generation delegate to the statement list. Variable lookups that reach this level search only
 * the static table of global variables shared by all formulas. Other formulas are found by name in
 * the list passed to setFormulaList.
 */
package jet.formula.syntaxtree;

import java.util.ArrayList;
import java.util.Vector;

import jet.connect.DbValue;
import jet.formula.JetRptFormula;
import jet.util.HashVector;

public class FormulaSymbol extends NonterminalSymbol
{

    private StatementList statements = null;

    public FormulaSymbol( String name, StatementList statements )
    {
      symbolType = Symbol.SYMBOL_FORMULA;

      this.name = name;
      // With the formula as its own scope, StatementList.setContext sees a FormulaSymbol and hands
      // itself down as the scope for its statements.
      this.scope = this;

      this.statements = statements;
      statements.setParent( this );

      // setContext must run before dataType is read, because it is the call that sets the list's
      // dataType from its last statement.
      statements.setContext( this, this );
            this.dataType = statements.dataType;
    }


   /**
    * All the referenced formulas in the syntax tree are linked here
    */
    protected HashVector  formulaList = null;

    public void setFormulaList( HashVector formulaList )
    {
      this.formulaList = formulaList;
    }

    private Vector specialVariables = new Vector();

    public void addSpecialVariable( Symbol sym )
    {
           specialVariables.add( sym );
    }

    public Vector getAllSpecialVariables()
    {
           return specialVariables;
    }

    public FormulaSymbol getReferencedFormula( String formulaName )
    {
      // setFormulaList must have been called first, and the entry found under the name must be a
      // JetRptFormula.
      return ( FormulaSymbol )( ( JetRptFormula )formulaList.get( formulaName ) ).getSyntaxTree();
    }


     protected DbValue getDBField( String FieldName )
      {
           return null;
        }

      public DbValue getParameter( String paramName )
      {
        return null;
      }

      public ArrayList getStatements()
      {
        return statements.getStatements();
      }

     public Symbol getVariable( String varName )
      {
           // Local variables are found by StatementList before lookups climb this far, so this
           // level searches only the globals.
           Symbol  symbol = ( Variable )globalVars.get( varName );

           return symbol;
        }

      public String toString( boolean isPushDown )
      {
               String str = "";

        // After replace() has been called with push-down text, that text stands in for the whole
        // formula body.
        if ( isPushDown && canBePushDown )
          return replacedName;

        str += statements.toString( isPushDown );

              return str;
           }

      public DbValue evaluate()
      {
      return statements.evaluate();
        }

      public String createJavaCode()
     {
        String javaCode;

    // For example, name "f1" gives "public DbValue f1()\n{", then each statement on its own "\n\t"
    // line, then "\n}".
    String beginCode = "public DbValue " +this.name + "()\n" + "{";
    javaCode = beginCode + statements.createJavaCode();

    String endCode = "\n" + "}";
    javaCode = javaCode + endCode;

    return javaCode;
     }
}
