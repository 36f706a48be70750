/*
 * Lists the node types of the query syntax tree. Each id is the index of its name in jjtNodeName,
 * and SimpleNode.toString looks the name up by that index when a tree is printed. Ids run from 0
 * (the root, CompilationUnit) to 26 without gaps.
 */
package toolkit.db.query.parser;

/** Ids of the nodes QueryParser pushes on its tree, and their names. */
public interface QueryParserTreeConstants {
  /**
   * Ids are dense and start at 0 because they double as array indices. A new node type takes the
   * next free id, and its name goes at the same position below.
   */
  public int JJTCOMPILATIONUNIT = 0;
  public int JJTQUERYSTATEMENT = 1;
  public int JJTSETQUANTIFIER = 2;
  public int JJTSELECTLIST = 3;
  public int JJTASTERISK = 4;
  public int JJTSELECTSUBLIST = 5;
  public int JJTALLCOLUMNSOFONETABLE = 6;
  public int JJTDERIVEDCOLUMN = 7;
  public int JJTFROMCLAUSE = 8;
  public int JJTCROSSJOINCLAUSE = 9;
  public int JJTQUALIFIEDJOINCLAUSE = 10;
  public int JJTJOINPREDICATE = 11;
  public int JJTNAMEDCOLUMNSJOIN = 12;
  public int JJTWHERECLAUSE = 13;
  public int JJTGROUPBYCLAUSE = 14;
  public int JJTGROUPINGCOLUMNREFERENCE = 15;
  public int JJTHAVINGCLAUSE = 16;
  public int JJTORDERBYCLAUSE = 17;
  public int JJTSORTSPECIFICATION = 18;
  public int JJTTABLEREFERENCE = 19;
  public int JJTLOCALTABLEREFERENCE = 20;
  public int JJTCOLLATECLAUSE = 21;
  public int JJTSEARCHCONDITION = 22;
  public int JJTBOOLEANTERM = 23;
  public int JJTBOOLEANFACTOR = 24;
  public int JJTEXPLICITBOOLEAN = 25;
  public int JJTPREDICATE = 26;

  /**
   * The order must match the ids above: jjtNodeName[JJTWHERECLAUSE] is jjtNodeName[13], which is
   * WhereClause. An id past the last entry makes SimpleNode.toString throw
   * ArrayIndexOutOfBoundsException.
   */
  public String[] jjtNodeName = {
    "CompilationUnit",
    "QueryStatement",
    "SetQuantifier",
    "SelectList",
    "Asterisk",
    "SelectSubList",
    "AllColumnsOfOneTable",
    "DerivedColumn",
    "FromClause",
    "CrossJoinClause",
    "QualifiedJoinClause",
    "JoinPredicate",
    "NamedColumnsJoin",
    "WhereClause",
    "GroupByClause",
    "GroupingColumnReference",
    "HavingClause",
    "OrderByClause",
    "SortSpecification",
    "TableReference",
    "LocalTableReference",
    "CollateClause",
    "SearchCondition",
    "BooleanTerm",
    "BooleanFactor",
    "ExplicitBoolean",
    "Predicate",
  };
}
