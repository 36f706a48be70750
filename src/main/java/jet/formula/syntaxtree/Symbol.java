package jet.formula.syntaxtree;

import java.util.Hashtable;

import jet.connect.DbValue;

/**
 * Symbol, all the node and leaves in the syntax tree's super class
 */

abstract public class Symbol
{
  /**
   * These codes go into symbolType. The separate type field holds a subclass-specific kind, such
   * as ArrayRange's state.
   */
  public static final int SYMBOL_EXP      = 0;
  public static final int SYMBOL_VAR      = 1;
  public static final int SYMBOL_RANGE     = 2;
  public static final int SYMBOL_FORMULA      = 3;
  public static final int SYMBOL_STATEMENTS   = 4;
  public static final int SYMBOL_STATEMENT   = 5;
  public static final int SYMBOL_PARAMLIST   = 6;
  public static final int SYMBOL_FUNCTION      = 7;
  public static final int SYMBOL_ARRAYELEMENT   = 8;
  public static final int SYMBOL_VARLIST      = 9;
  public static final int SYMBOL_IFPART      = 10;
  public static final int SYMBOL_ELSEPART      = 11;
  public static final int SYMBOL_IFELSE       = 12;
  public static final int SYMBOL_ARRAY        = 13;
  public static final int SYMBOL_SPECIALVAR    = 14;
  public static final int SYMBOL_ARRAYRANGE     = 15;
  public static final int SYMBOL_SELECTLIST    = 16;
  public static final int SYMBOL_SELECTLABEL    = 17;
  public static final int SYMBOL_SELECTCASE    = 18;
  public static final int SYMBOL_SELECTCASELIST  = 19;
  public static final int SYMBOL_FORINIT            = 20;
  public static final int SYMBOL_FOREXPRESSION      = 21;
  public static final int SYMBOL_FORINCREMENT       = 22;



  protected int symbolType;

  public int getSymbolType()
  {
    return symbolType;
  }

  protected int type;

  public int getType()
  {
    return type;
  }

 //The parent symbol
 private Symbol parent = null;

 public void setParent( Symbol parent )
 {
      this.parent = parent;
 }

 public Symbol getParent()
 {
      return parent;
 }

 protected String name = "Symbol";

  public String getName()
  {
    return this.name;
  }

 /**
  * Returns the symbol's text
  */
  abstract public String toString( boolean withBrackets );

 /**
  * Text used in place of the symbol when it is pushed down
  */
  protected String  replacedName = "";
  /**
   * replace switches push-down on together with the text. enablePushDown can later turn it off
   * while keeping the text.
   */
  protected boolean canBePushDown = false;

 public void replace( String replacedName )
 {
         canBePushDown  = true;
      this.replacedName = replacedName;
 }

 public void enablePushDown( boolean set )
 {
      this.canBePushDown = set;
 }

 /**
  * -1 means no data type has been found yet; subclasses copy it from their children during
  * setContext.
  */
 protected int dataType  = -1; // may be function's return type or variable's type

   public int getDataType()
   {
      return dataType;
   }

 /**
  * Symbol's scope and context in the syntax tree
  */
 protected Symbol scope   = null;
 protected Symbol theContext = null;

   /**
    * The base version only records context and scope; nodes with children override it to pass both
    * down.
    */
   public void setContext( Symbol context, Symbol scope )
      {
      this.theContext = context;
      this.scope = scope;
   }

   public Symbol getContext()
   {
     return theContext;
   }

   public Symbol getScope()
   {
     return scope;
   }

   //The variables declared as global, shared by all formulas
    protected static Hashtable globalVars = new Hashtable();

    /**
     * The default lookup finds nothing. globalVars is static, so a global registered while
     * building one formula is seen by every other formula.
     */
    public Symbol getVariable( String varName )
    {
     return null;
    }


 /**
  * The Symbol's value
  */
  protected DbValue theDbValue = null;

  /**
   * Sets only this symbol's held value; the base evaluate does not read it.
   */
  protected void setValue( DbValue theDbValue )
  {
      this.theDbValue = theDbValue;
  }


 /**
  * Return the object's value
  */
  public DbValue evaluate()
  {
   // Symbols that do not override this evaluate to null.
   return null;
  }


   public String createJavaCode()
   {
   	return "";
   }


}
