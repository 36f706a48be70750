/*
 * Holds the ordered statements of a formula or block and the variables they declare. When a
 * statement is added, any variables it declares are registered right away, into the static global
 * table or into this list's own table. setContext passes context down to each statement and takes
 * the data type of the last one. Lookups search the local table first and then the enclosing
 * scope. Evaluation runs every statement in order and returns the value of the last one.
 */
package jet.formula.syntaxtree;

import java.util.ArrayList;
import java.util.Hashtable;

import jet.connect.DbValue;

/**
 * Non terminal symbol
 * Include the Expression and the StatementList it self
 */
public class StatementList  extends NonterminalSymbol
{

    private ArrayList statements = new ArrayList();

    public void addStatement( Statement statement )
    {
      // A null statement is ignored, so the list never holds null entries.
      if ( statement != null )
      {
            statement.setParent( this );
            statements.add( statement );
            // Variables are registered at add time, so they can be looked up before setContext
            // runs.
            registerVariables( statement );
      }
    }

    public void setContext( Symbol context, Symbol scope )
    {
            this.theContext = context;
            this.scope = scope;
      int size = statements.size();
      // For an empty list, dataType is not touched.
      if ( size == 0 )
            return;

      Statement lastStatement = null;

      for( int i = 0; i < size; i++ )
      {
         Statement statement = ( Statement )statements.get( i );

         // Directly under a formula, this list becomes the statements' scope, so names resolve
         // through its own table first; a list under any other scope passes that scope through
         // unchanged.
         if ( scope instanceof FormulaSymbol )
            statement.setContext( context, this );
         else
            statement.setContext( context, scope );
      }
      lastStatement = ( Statement )statements.get( size - 1);

            this.dataType = lastStatement.dataType;
    }

      public ArrayList getStatements()
      {
        return statements;
      }

    private Hashtable variables = new Hashtable();

    // Registers the variables declared by a statement of type 1
    private void registerVariables( Statement statement )
    {
      // Only statements of type 1 have variables recorded; all others are skipped.
      if ( statement.getType() != 1 )
            return;

      ArrayList list = statement.getVariables();
      if ( list == null )
            return;

      int size = list.size();
      Variable var = null;

      for ( int i = 0; i < size; i++ )
      {
            var = ( Variable )list.get( i );

            // Both tables are Hashtables keyed by name, so a later declaration with the same name
            // replaces the earlier one; global entries go into the static table and are seen by
            // every formula.
            if ( var.isGlobal() )
               Symbol.globalVars.put( var.getName(), var );
            else
               variables.put( var.getName(), var );
      }
    }

    public Symbol getVariable( String varName )
    {
      // A local name hides a global or outer one, because the enclosing scope is asked only when
      // the local table has no entry.
      Symbol var = ( Symbol )variables.get( varName );

      if( var == null )
            var = scope.getVariable( varName );

      return var;
     }


    public DbValue evaluate()
    {
      int size = statements.size();

      // All statements except the last run only for their effects. For "a = 2; a + 1", the
      // assignment runs first and the list returns 3 from the last statement.
      for( int i = 0; i < size - 1 ; i++ )
      {
         Statement stat = ( Statement )statements.get( i );

         stat.evaluate();
      }

      Statement stat = ( Statement )statements.get( size - 1 );

      return stat.evaluate();
    }

    public String toString( boolean isPushDown )
    {
               String str = "";

        if ( isPushDown && canBePushDown )
          return replacedName;

        str += statementsToString( isPushDown );

              return str;
           }

     private String statementsToString( boolean isPushDown )
     {
        String str = "";
        int size = statements.size();

        Statement   state = null;
        for( int i = 0; i < size; i++ )
      {
         Statement statement = ( Statement )statements.get( i );

       // Statements of type 6 are left out of the text
       if( statement.getType() != 6 )
       {
          // Every kept statement is followed by ";", the last one included, so "a = 2" and "a + 1"
          // give "a = 2;a + 1;".
          str += statement.toString( isPushDown ) + ";";
       }
      }

      return str;
      }

    public String createJavaCode()
    {
      int size = statements.size();

      String stateCode = "";
      for( int i = 0; i < size; i++ )
      {
         Statement state = ( Statement )statements.get( i );
    String addStr = "";
    addStr = state.createJavaCode();

    // Each statement starts on a new line indented by a tab; unlike toString, no ";" is added and
    // type-6 statements are not skipped.
    addStr = "\n\t" + addStr;

    stateCode += addStr;
      }

    return stateCode;
    }
}
