/*
 * Represents a subscript that holds either a single index expression or a SubRange, set by
 * whichever constructor is used. Context is passed on to whichever child is present. The text form
 * is "[index]" for an expression and the SubRange's own text otherwise.
 */
package jet.formula.syntaxtree;

import jet.connect.DbValue;

public class SubscriptExpression extends Expression
{
    private Expression expression = null;

    public Expression getExpression()
    {
      return this.expression;
    }

    private SubRange subRange = null;

    public SubRange getSubRange()
    {
      return this.subRange;
    }


     public SubscriptExpression( Expression expression )
      {
           super( 3 );

           this.expression = expression;
           // The expression form accepts null, and toString then returns an empty string.
           if ( this.expression != null )
            this.expression.setParent( this );
        }

     public SubscriptExpression( SubRange subRange )
      {
           super( 3 );

           this.subRange= subRange;
            this.subRange.setParent( this );
        }

     public void setContext( Symbol context, Symbol scope )
      {
        // The inherited setContext runs first so this node stores context and scope before its
        // child gets them.
        super.setContext( context, scope );

      if ( this.expression != null )
            this.expression.setContext( context, scope );

      if ( this.subRange != null )
            this.subRange.setContext( context, scope );
     }

     public String toString( boolean isPushDown )
      {
           String str = "";

      // For example, an index expression printed as "i + 1" gives "[i + 1]".
      if ( expression != null )
            str = "[" + expression.toString( isPushDown ) + "]";

      if ( subRange != null )
            str = subRange.toString( isPushDown );

           return str;
        }

     public DbValue evaluate()
     {
      return null;
     }

     public String createJavaCode()
     {
   return "";
    }
}
