/*
 * Wraps one array literal or one range as a single node and forwards each operation to whichever
 * of the two it holds. The constructor used decides the kind, and it is recorded in `type` as
 * ARRAY_STATE or RANGE_STATE. Adding expressions, setting context, evaluating and printing all
 * branch on that value, so exactly one of `array` and `range` is in use at any time.
 */
package jet.formula.syntaxtree;

import jet.connect.DbValue;

public class ArrayRange extends NonterminalSymbol
{
       public static final int ARRAY_STATE = 0;
       public static final int RANGE_STATE = 1;

       protected ArrayRange( int state )
       {
              symbolType = SYMBOL_ARRAYRANGE;

              // The inherited `type` field holds the state here, so getType returns ARRAY_STATE or
              // RANGE_STATE rather than a statement kind.
              type = state;
       }

     private ArraySymbol array;
       /**
        * To process such like this : {2+3, 2, 4+t1, 3}
     */
     public ArrayRange( ArraySymbol array )
     {
      // Chains to the protected constructor first so symbolType is set, while `range` stays null
      // for the life of the node.
      this( ARRAY_STATE );

      this.array = array;
            array.setParent( this );
     }

     public ArraySymbol getArray()
     {
          return array;
     }

     private Range range = null;
       /**
        * To process such like this : {1:20}
     */
     public ArrayRange( Range range )
     {
      this( RANGE_STATE );

      this.range = range;
            range.setParent( this );
     }

     public Range getRange()
     {
      return range;
     }


     public void addExpression( Expression exp )
     {
      // In array state each call appends one more element; in range state the expression goes to
      // setFromExpression, so the state set at construction decides what a later expression means.
      if ( type == ARRAY_STATE )
        array.insertElement( exp );
      else
        range.setFromExpression( exp );

     }

     public void setContext( Symbol context, Symbol scope )
     {
        this.theContext = context;
        this.scope = scope;

      if ( type == ARRAY_STATE )
      {
         array.setContext( context, scope );
               // Only the array branch copies the child's data type; in range state dataType keeps
               // the default -1 from Symbol.
               this.dataType = array.dataType;
      }
      else
      {
         range.setContext( context, scope );
            }
     }


     public DbValue evaluate()
     {
      if ( type == ARRAY_STATE )
        return array.evaluate();
      else
        return range.evaluate();
     }


     public String toString( boolean isPushDown )
     {
               String str = "";

      if ( type == ARRAY_STATE )
      {
        return array.toString( isPushDown );
      }
      else
      {
        return range.toString( isPushDown );
      }
        }

      public String createJavaCode()
      {
   String code = "";

   return code;
      }
}
