package jet.formula.syntaxtree;

import jet.connect.DbValue;

/**
 * The left-most leaves
 */

public class VariableExpression extends Expression
{
   /**
    * Initiated from Variable with a valid reference in context
    */
    public VariableExpression( Variable variable )
    {
      super( 7 );

      this.variable = variable;
      variable.setParent( this );
    }

    private Variable variable;
     private String  variableName = null;

    /**
    * Name not yet find its definition in the context
    */
    public VariableExpression( String variableName )
    {
      super( 7 );

      this.variableName = variableName;
      this.name = variableName;
    }

    public void setContext( Symbol context, Symbol scope )
    {
      this.theContext = context;
      this.scope = scope;

      // A given name is resolved here and again at each evaluate. An unresolved name leaves dataType
      // at -1.
      Variable variable = variableName == null ? this.variable : ( Variable )scope.getVariable( variableName );
    //If variable is not null, then set it context
          if ( variable != null )
          {
         variable.setContext( context, scope );
               this.dataType = variable.dataType;
    }
     }

    /**
     * An unknown name evaluates to null rather than failing.
     */
    public DbValue evaluate()
    {
      DbValue  theDbValue = null;
      Variable variable = variableName == null ? this.variable : ( Variable )scope.getVariable( variableName );

            if ( variable != null )
         theDbValue = variable.evaluate();

           return theDbValue;
    }


   /**
    * Prints only the name; the stored variable is not used for the text.
    */
   public String toString( boolean isPushDown )
   {
           return variableName;
   }


  public String createJavaCode()
   {
   	return variableName;
    }

}
