/*
 * Builds an assignment node, such as "a = 2 + 3 * 4", that evaluates its right side, stores the
 * result in a variable and returns it. The target is either a Variable object or a bare name. A
 * bare name is looked up in the scope each time it is needed, so setContext must run before
 * getLeftValue or evaluate. The node's data type comes from the target variable, not from the
 * right-hand expression.
 */
package jet.formula.syntaxtree;

import jet.connect.DbValue;

public class AssignmentExpression extends Expression
{
   /**
    * Assign a value to variable (as "a = 2 + 3 * 4")
    */
    public AssignmentExpression ( Variable leftVal, Expression rightValue )
    {
      super( 5 );

      this.variable = leftVal;
      this.expression = rightValue;

      variable.setParent( this );
      expression.setParent( this );
    }

    private Variable variable;
    public Variable getLeftValue()
    {


            // A name-built node resolves through the scope given by setContext; before that call
            // `scope` is null and the lookup throws.
            return variableName != null ? ( Variable )scope.getVariable( variableName ) : variable;
    }

    private Expression expression;
    public Expression getRightValue()
    {
            return this.expression;
    }

   /**
    * Use the variable' name
    */
    public AssignmentExpression ( String variableName, Expression rightValue )
    {
      super( 5 );

      this.variableName = variableName;
      this.expression = rightValue;

      expression.setParent( this );
    }

    private String variableName = null;

    public void setContext( Symbol context, Symbol scope )
    {
      this.theContext = context;
      this.scope = scope;

      // The right side gets its context first; dataType is then copied from the resolved variable
      // and stays -1 if the name is not found.
      expression.setContext( context, scope );

      Variable variable = variableName != null ? ( Variable )scope.getVariable( variableName ) : this.variable;

      if ( variable != null )
            this.dataType = variable.dataType;
    }

    public DbValue evaluate()
    {
      DbValue  theDbValue = null;
      // The name is looked up again on every evaluation, so the value lands in whatever variable
      // the scope holds under that name at that moment.
      Variable variable = variableName != null ? ( Variable )scope.getVariable( variableName ) : this.variable;

            if ( variable != null )
      {
         // The value is stored in the variable and then read back from its theDbValue. When no
         // variable is found, the right side's value is returned without being stored.
         variable.setValue( expression.evaluate() );
         theDbValue = variable.theDbValue;
      }
      else
         theDbValue = expression.evaluate();

      return theDbValue;
    }


   public String toString( boolean isPushDown )
   {
           return ( variableName != null ? variableName : variable.toString( isPushDown ) ) + " = " + expression.toString( isPushDown );
   }


    public String createJavaCode()
    {
      // For example, target name "a" and right-side code "x" produce "a.set(x)".
      return ( variableName != null ? variableName : variable.createJavaCode() ) + ".set(" + expression.createJavaCode() + ")";
    }

}
