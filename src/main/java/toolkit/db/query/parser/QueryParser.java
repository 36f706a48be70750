/*
 * Parses one SQL-style query statement into a tree of AST nodes and, alongside, into normalized
 * text strings. parse and parseColumn flatten whitespace, hand the text to a token manager and
 * call the grammar methods. Those methods consume tokens through jj_consume_token and peek at the
 * next kind through peekKind, which caches it in jj_ntk. Rules that build nodes open a scope on
 * the shared jjtree stack, so nodes pushed by nested rules become their children, while text-only
 * rules such as ValueExpression return strings that callers store on nodes. Where one token cannot
 * pick a branch, the lookahead* methods run the private scan* methods over tokens ahead without
 * consuming them, and generateParseException replays those recorded scans to list the tokens that
 * were expected.
 */
package toolkit.db.query.parser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringBufferInputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The two implemented interfaces supply the constants used without qualification here, such as EOF
 * in parseColumn, and QueryParserConstants also supplies the token image table passed to every
 * ParseException.
 */
public class QueryParser/*@bgen(jjtree)*/implements QueryParserTreeConstants, QueryParserConstants {/*@bgen(jjtree)*/
  /**
   * Node stack shared by every node-building rule of this instance. parse and parseColumn create a
   * new parser for each call, so no nodes carry over from one call to the next.
   */
  protected JJTQueryParserState jjtree = new JJTQueryParserState();
        /**
         * Command-line driver that takes a file path in args[0], parses each line of that file as
         * a separate statement and dumps each resulting tree. With no argument it prints a hint
         * and returns without reading anything.
         */
        public static void main(String[] args) throws ParseException {
                BufferedReader in = null;

                if (args.length < 1) {
                        System.out.println("Please specify a file.");
                } else {
                        System.out.println("Reading query statements from file '" + args[0] + "'.");
                        try {
                                in = new BufferedReader(new InputStreamReader(new FileInputStream(args[0])));
                                String line = null;
                                // The counter is raised before the '#' test, so the printed number
                                // is the line's position in the file with comment lines counted.
                                // Blank lines are not skipped and are handed to parse like any
                                // other line.
                                for (int lineno = 0; (line = in.readLine()) != null; ) {
                                        lineno++;
                                        // lines starting with '#' are comments
                                        if (line.startsWith("#"))
                                                continue;
                                        System.out.println();
                                        System.out.println("Read from line #" + lineno + ", query = ");
                                        System.out.println(line);
                                        // A ParseException is reported for this line only and the
                                        // loop goes on to the next line; any other Throwable from
                                        // reading or parsing reaches the outer catch and ends the
                                        // whole run.
                                        try {
                                                // parse builds a fresh parser for each line, so a
                                                // failure on one line leaves no tokens or nodes
                                                // behind for the next.
                                                ASTQueryStatement queryStatement = QueryParser.parse(line);
                                                queryStatement.dump(" ");
                                                System.out.println();
                                        } catch (ParseException e) {
                                                e.printStackTrace();
                                        }
                                }
                        }
			catch (FileNotFoundException e) {
                                // The File object is only used for its string form, which is the
                                // path exactly as given.
                                System.out.println("File " + new File(args[0]) +" not found.");
                        }
                        catch (Throwable e) {
                                e.printStackTrace();
                        }
                }
        }

  /**
   * Normalized input text that SQLSubquery cuts subquery text out of by token column. parse and
   * parseColumn set it right after constructing the parser; the public constructors leave it null.
   */
  private String sourceText = null;
  public QueryParserTokenManager token_source;
  /**
   * Character source the token manager reads; the stream and reader ReInit overloads restart it on
   * new input.
   */
  SimpleCharStream charStream;
  /**
   * Last consumed token. Tokens fetched early by peekKind, getToken or a lookahead scan hang off
   * token.next, so a later consume reuses them instead of asking the token manager again.
   */
  public Token token;
  /**
   * Token after token as found by the latest peekKind call.
   */
  public Token jj_nt;
  /**
   * Kind of the token after token, or -1 when it has to be looked up again; every consume resets
   * it to -1 so the cache never refers to a stale position.
   */
  private int jj_ntk;
  /**
   * Current position of a lookahead scan; scans walk it along the token chain without moving
   * token.
   */
  private Token jj_scanpos;
  /**
   * Furthest token the running scan has stepped onto. scanToken moves it forward whenever
   * jj_scanpos steps past it, so jj_scanpos equal to lookaheadStart means the scan stands at its
   * frontier.
   */
  private Token lookaheadStart;
  /**
   * Number of new tokens the running scan may still step onto. It drops by one per new token, and
   * once it is 0 while the scan stands at the frontier the scan stops and reports a match.
   */
  private int lookaheadLimit;

        /**
         * Parses a full statement and returns its QueryStatement node, throwing ParseException on
         * any syntax error or when tokens remain after the statement. The normalized text, not sql
         * itself, is both tokenized and stored in sourceText, so token columns index the same
         * string that SQLSubquery later cuts.
         */
        public static final ASTQueryStatement parse(String sql) throws ParseException {
                String sig = normalizeWhitespace(sql);
                QueryParser parser = new QueryParser(new StringBufferInputStream(sig));
                parser.sourceText = sig;
                SimpleNode jjtn000 = parser.CompilationUnit();
                // CompilationUnit calls only one node-building rule directly, QueryStatement, so
                // child 0 of the root is always that statement node.
                ASTQueryStatement queryStatement = (ASTQueryStatement) jjtn000.jjtGetChild(0);
                return queryStatement;
        }
	/**
	 * Parses text that must be exactly one column reference and returns it, or null when the text
	 * does not parse or tokens remain after it. A token run 69 80 69 with images t and c gives a
	 * node with table t and column c; the same run followed by another identifier gives null.
	 * Column nodes are never pushed on jjtree, so the result has no parent.
	 */
	public static final ASTColumnReferenceAbstract parseColumn(String columnSql) {
        	try {
			String sig = normalizeWhitespace(columnSql);
			QueryParser parser = new QueryParser(new StringBufferInputStream(sig));
			parser.sourceText = sig;
			ASTColumnReferenceAbstract column = parser.ColumnReferenceAbstract();
			// getToken(1) only peeks at the next token; end of input there means the column used
			// up the whole text.
			if (parser.getToken(1).kind == EOF) {
				return column;
			}
			return null;
        	} catch (ParseException e) {
			return null;
		}
	}
        /**
         * Returns str with each newline, carriage return and tab replaced by one space and every
         * other character kept, so the result has the same length as str and the same offsets. For
         * example "a\r\nb" becomes "a" plus two spaces plus "b". Keeping the input on one line is
         * what lets SQLSubquery use token columns as string offsets.
         */
        private static String normalizeWhitespace(String str) {
                int len = str.length();
                StringBuffer sb = new StringBuffer(len);
                for (int i=0, c=' '; i<len; i++) {
                        c = str.charAt(i);
                        if (c == '\n' || c == '\r' || c == '\t') {
                                sb.append(' ');
                        } else {
                                sb.append((char)c);
                        }
                }
                return sb.toString();
        }
        /**
         * Joins the images of the non-null tokens with separator. A separator goes before every
         * kept token whose index is above 0, so callers put a non-null token first; with images x,
         * null and y and a space separator the result is "x y".
         */
        private static String joinTokens(Token arr[], char separator) {
                StringBuffer result = new StringBuffer();
                for (int i=0; i<arr.length; i++) {
                        if (arr[i] == null)
                                continue;
                        if (i > 0)
                                result.append(separator);
                        result.append(arr[i].image);
                }
                return result.toString();
        }
  /**
   * Top rule: one QueryStatement followed by token kind 0, the end of input, so any trailing token
   * fails the parse. Returns the closed root node, whose first child is the statement.
   */
  final public SimpleNode CompilationUnit() throws ParseException {/*@bgen(jjtree) CompilationUnit */
  ASTCompilationUnit jjtn000 = new ASTCompilationUnit(0);
  // jjtc000 stays true while this node's scope is open and turns false once closeNodeScope has
  // pushed the node; the catch and finally blocks use it to decide which cleanup applies. The same
  // flag pattern recurs in every node-building rule.
  boolean jjtc000 = true;
  // Opening the scope marks the current stack height, so whatever nested rules push from here on
  // becomes this node's children when the scope closes.
  jjtree.openNodeScope(jjtn000);
  try {
    QueryStatement();
    jj_consume_token(0);
    // Closing with true makes the node adopt every node pushed since its scope opened and then
    // pushes the node itself.
    jjtree.closeNodeScope(jjtn000, true);
                 jjtc000 = false;
                 {if (true) return jjtn000;}
 } catch (Throwable jjte000) {
    // A failure while the scope is still open discards the scope and its partial children; a
    // failure after closing pops the already pushed node. Either way the stack is back where it
    // was before this rule started.
    if (jjtc000) {
      jjtree.clearNodeScope(jjtn000);
      jjtc000 = false;
    } else {
      jjtree.popNode();
    }
    // The throwable is rethrown as its own type. The try block can only throw ParseException or
    // unchecked throwables, so anything that is neither a RuntimeException nor a ParseException is
    // an Error and the final cast holds.
    if (jjte000 instanceof RuntimeException) {
      {if (true) throw (RuntimeException)jjte000;}
    }
    if (jjte000 instanceof ParseException) {
      {if (true) throw (ParseException)jjte000;}
    }
    {if (true) throw (Error)jjte000;}
  } finally {
    // jjtc000 is false after both a normal close and the catch's cleanup, so this close only runs
    // on a path that did neither.
    if (jjtc000) {
      jjtree.closeNodeScope(jjtn000, true);
    }
  }
  // Not reached at run time: the if (true) wrappers around return and throw keep the end of the
  // method reachable under Java's flow rules, and this throw satisfies the missing-return check.
  // The same pattern ends most rules below.
  throw new Error("Missing return statement in function");
}

  /**
   * Parses kind 49, an optional SetQuantifier, the select list and the FromClause, then tries
   * WhereClause, GroupByClause, HavingClause and OrderByClause once each in that fixed order, each
   * picked by its first token. A clause that appears out of order is not consumed here and makes
   * the caller fail, as the kind-0 check in CompilationUnit does.
   */
  final public ASTQueryStatement QueryStatement() throws ParseException {/*@bgen(jjtree) QueryStatement */
  ASTQueryStatement jjtn000 = new ASTQueryStatement(1);
  boolean jjtc000 = true;
  jjtree.openNodeScope(jjtn000);
  try {
    jj_consume_token(49);
    // The next token's kind comes from jj_ntk when it is cached and otherwise from peekKind; the
    // token is only looked at, not consumed.
    switch ((jj_ntk==-1)?peekKind():jj_ntk) {
    case 5:
    case 18:
      SetQuantifier();
      break;
    default:
      // Writing the current generation into slot 0 records that the optional quantifier was tested
      // at this token. If the parse fails before another token is consumed, generateParseException
      // adds this slot's expected kinds to the error.
      jj_la1[0] = generation;
      ;
    }
    SelectList();
    FromClause();
    switch ((jj_ntk==-1)?peekKind():jj_ntk) {
    case 59:
      WhereClause();
      break;
    default:
      jj_la1[1] = generation;
      ;
    }
    switch ((jj_ntk==-1)?peekKind():jj_ntk) {
    case 24:
      GroupByClause();
      break;
    default:
      jj_la1[2] = generation;
      ;
    }
    switch ((jj_ntk==-1)?peekKind():jj_ntk) {
    case 25:
      HavingClause();
      break;
    default:
      jj_la1[3] = generation;
      ;
    }
    switch ((jj_ntk==-1)?peekKind():jj_ntk) {
    case 43:
      OrderByClause();
      break;
    default:
      jj_la1[4] = generation;
      ;
    }
    jjtree.closeNodeScope(jjtn000, true);
                 jjtc000 = false;
                 {if (true) return jjtn000;}
 } catch (Throwable jjte000) {
    if (jjtc000) {
      jjtree.clearNodeScope(jjtn000);
      jjtc000 = false;
    } else {
      jjtree.popNode();
    }
    if (jjte000 instanceof RuntimeException) {
      {if (true) throw (RuntimeException)jjte000;}
    }
    if (jjte000 instanceof ParseException) {
      {if (true) throw (ParseException)jjte000;}
    }
    {if (true) throw (Error)jjte000;}
  } finally {
    if (jjtc000) {
      jjtree.closeNodeScope(jjtn000, true);
    }
  }
  throw new Error("Missing return statement in function");
}

  /**
   * Consumes kind 5 or 18, stores the token on the node and returns the node's text. It is called
   * both after kind 49 and inside a FunctionCall's parentheses, and in both places its node is
   * pushed onto jjtree.
   */
  final public String SetQuantifier() throws ParseException {/*@bgen(jjtree) SetQuantifier */
          ASTSetQuantifier jjtn000 = new ASTSetQuantifier(2);
          boolean jjtc000 = true;
          jjtree.openNodeScope(jjtn000);
          Token t = null;
        try {
          switch ((jj_ntk==-1)?peekKind():jj_ntk) {
          case 5:
            t = jj_consume_token(5);
            break;
          case 18:
            t = jj_consume_token(18);
            break;
          default:
            jj_la1[5] = generation;
            // Consuming kind -1 cannot match a real token, so jj_consume_token throws the detailed
            // exception built from the recorded choice points; the plain throw after it only
            // completes the flow. Every default branch of this shape below works the same way.
            jj_consume_token(-1);
            throw new ParseException();
          }
          jjtree.closeNodeScope(jjtn000, true);
          jjtc000 = false;
          jjtn000.setQuantifier(t);
          {if (true) return jjtn000.getText();}
        } finally {
          if (jjtc000) {
            jjtree.closeNodeScope(jjtn000, true);
          }
        }
    throw new Error("Missing return statement in function");
}

  /**
   * Parses either a comma-separated list of select items or a lone kind-68 token. The eleven kinds
   * in the first case group are exactly the kinds that can start a SelectSubList, so the next
   * token alone decides.
   */
  final public void SelectList() throws ParseException {/*@bgen(jjtree) SelectList */
  ASTSelectList jjtn000 = new ASTSelectList(3);
  boolean jjtc000 = true;
  jjtree.openNodeScope(jjtn000);
  try {
    switch ((jj_ntk==-1)?peekKind():jj_ntk) {
    case 36:
    case 40:
    case 61:
    case 63:
    case 64:
    case 69:
    case 72:
    case 81:
    case 82:
    case 83:
    case 84:
      SelectSubList();
      // Each kind-70 token continues the list with one more item; any other kind ends it, and what
      // follows has to be the FromClause.
      label_1:
      while (true) {
        switch ((jj_ntk==-1)?peekKind():jj_ntk) {
        case 70:
          ;
          break;
        default:
          jj_la1[6] = generation;
          break label_1;
        }
        jj_consume_token(70);
        SelectSubList();
      }
      break;
    case 68:
      Asterisk();
      break;
    default:
      jj_la1[7] = generation;
      jj_consume_token(-1);
      throw new ParseException();
    }
  } catch (Throwable jjte000) {
    if (jjtc000) {
      jjtree.clearNodeScope(jjtn000);
      jjtc000 = false;
    } else {
      jjtree.popNode();
    }
    if (jjte000 instanceof RuntimeException) {
      {if (true) throw (RuntimeException)jjte000;}
    }
    if (jjte000 instanceof ParseException) {
      {if (true) throw (ParseException)jjte000;}
    }
    {if (true) throw (Error)jjte000;}
  } finally {
    if (jjtc000) {
      jjtree.closeNodeScope(jjtn000, true);
    }
  }
}

  /**
   * Builds the node for a select list made of a single kind-68 token; nothing is stored on it and
   * it gets no children.
   */
  final public void Asterisk() throws ParseException {/*@bgen(jjtree) Asterisk */
  ASTAsterisk jjtn000 = new ASTAsterisk(4);
  boolean jjtc000 = true;
  jjtree.openNodeScope(jjtn000);
  try {
    jj_consume_token(68);
  } finally {
    if (jjtc000) {
      jjtree.closeNodeScope(jjtn000, true);
    }
  }
}

  /**
   * Chooses between a table-wide item and a derived column, and builds no node of its own. Both
   * can start with kind 69 or 36, so a scan first checks for a table reference followed by kind 71
   * within 9 tokens. The longest such item is 8 tokens, 69 80 69 80 69 8 69 71, so the scan is
   * never cut off before kind 71 is tested.
   */
  final public void SelectSubList() throws ParseException {
    if (lookaheadBetween(9)) {
      AllColumnsOfOneTable();
    } else {
      switch ((jj_ntk==-1)?peekKind():jj_ntk) {
      case 36:
      case 40:
      case 61:
      case 63:
      case 64:
      case 69:
      case 72:
      case 81:
      case 82:
      case 83:
      case 84:
        DerivedColumn();
        break;
      default:
        jj_la1[8] = generation;
        jj_consume_token(-1);
        throw new ParseException();
      }
    }
  }

  /**
   * Parses a table reference followed by kind 71 and stores the table's qualified name on this
   * node. The table reference node, pushed by TableReference or LocalTableReference, becomes this
   * node's only child when the scope closes.
   */
  final public void AllColumnsOfOneTable() throws ParseException {/*@bgen(jjtree) AllColumnsOfOneTable */
  ASTAllColumnsOfOneTable jjtn000 = new ASTAllColumnsOfOneTable(6);
  boolean jjtc000 = true;
  jjtree.openNodeScope(jjtn000);
        ASTTableReferenceAbstract tableReferenceAbstract = null;

  try {
    tableReferenceAbstract = TableReferenceAbstract();
    jj_consume_token(71);
    jjtree.closeNodeScope(jjtn000, true);
                 jjtc000 = false;
                 jjtn000.setTableName(tableReferenceAbstract.getQualifiedName());
  } catch (Throwable jjte000) {
    if (jjtc000) {
      jjtree.clearNodeScope(jjtn000);
      jjtc000 = false;
    } else {
      jjtree.popNode();
    }
    if (jjte000 instanceof RuntimeException) {
      {if (true) throw (RuntimeException)jjte000;}
    }
    if (jjte000 instanceof ParseException) {
      {if (true) throw (ParseException)jjte000;}
    }
    {if (true) throw (Error)jjte000;}
  } finally {
    if (jjtc000) {
      jjtree.closeNodeScope(jjtn000, true);
    }
  }
}

  /**
   * Parses a value expression with an optional alias and stores the expression text and the alias
   * token on the node. Seeing kind 8 or 69 after the expression commits to the alias, so a kind 8
   * without an identifier after it is a syntax error.
   */
  final public void DerivedColumn() throws ParseException {/*@bgen(jjtree) DerivedColumn */
  ASTDerivedColumn jjtn000 = new ASTDerivedColumn(7);
  boolean jjtc000 = true;
  jjtree.openNodeScope(jjtn000);
        Token alias = null;
        String valueExpression = null;

  try {
    // ValueExpression returns text rather than a node, but nodes pushed beneath it, such as a
    // subquery's statement node or a function's SetQuantifier node, still become children of this
    // column node.
    valueExpression = ValueExpression();
    switch ((jj_ntk==-1)?peekKind():jj_ntk) {
    case 8:
    case 69:
      // Kind 8 is optional before the alias identifier, while the identifier itself is required
      // once this branch is entered.
      switch ((jj_ntk==-1)?peekKind():jj_ntk) {
      case 8:
        jj_consume_token(8);
        break;
      default:
        jj_la1[9] = generation;
        ;
      }
      alias = jj_consume_token(69);
      break;
    default:
      jj_la1[10] = generation;
      ;
    }
    jjtree.closeNodeScope(jjtn000, true);
                 jjtc000 = false;
                 jjtn000.setExpression(valueExpression);
                 if (alias != null) {
                         jjtn000.setAlias(alias);
                 }
  } catch (Throwable jjte000) {
    if (jjtc000) {
      jjtree.clearNodeScope(jjtn000);
      jjtc000 = false;
    } else {
      jjtree.popNode();
    }
    if (jjte000 instanceof RuntimeException) {
      {if (true) throw (RuntimeException)jjte000;}
    }
    if (jjte000 instanceof ParseException) {
      {if (true) throw (ParseException)jjte000;}
    }
    {if (true) throw (Error)jjte000;}
  } finally {
    if (jjtc000) {
      jjtree.closeNodeScope(jjtn000, true);
    }
  }
}

  /**
   * Consumes kind 22 and one or more from elements separated by kind 70. The table and join nodes
   * pushed by each element become children of this node, in input order.
   */
  final public void FromClause() throws ParseException {/*@bgen(jjtree) FromClause */
  ASTFromClause jjtn000 = new ASTFromClause(8);
  boolean jjtc000 = true;
  jjtree.openNodeScope(jjtn000);
  try {
    jj_consume_token(22);
    FromClauseElement();
    label_2:
    while (true) {
      switch ((jj_ntk==-1)?peekKind():jj_ntk) {
      case 70:
        ;
        break;
      default:
        jj_la1[11] = generation;
        break label_2;
      }
      jj_consume_token(70);
      FromClauseElement();
    }
  } catch (Throwable jjte000) {
    if (jjtc000) {
      jjtree.clearNodeScope(jjtn000);
      jjtc000 = false;
    } else {
      jjtree.popNode();
    }
    if (jjte000 instanceof RuntimeException) {
      {if (true) throw (RuntimeException)jjte000;}
    }
    if (jjte000 instanceof ParseException) {
      {if (true) throw (ParseException)jjte000;}
    }
    {if (true) throw (Error)jjte000;}
  } finally {
    if (jjtc000) {
      jjtree.closeNodeScope(jjtn000, true);
    }
  }
}

  /**
   * A table reference optionally followed by a single join clause; there is no loop, so at most
   * one join attaches to each element. Kind 13 selects a cross join, and each of the seven other
   * listed kinds can start a qualified join, so one token decides the branch.
   */
  final public void FromClauseElement() throws ParseException {
    TableReferenceAbstract();
    switch ((jj_ntk==-1)?peekKind():jj_ntk) {
    case 13:
    case 23:
    case 28:
    case 31:
    case 32:
    case 38:
    case 47:
    case 55:
      switch ((jj_ntk==-1)?peekKind():jj_ntk) {
      case 13:
        CrossJoinClause();
        break;
      case 23:
      case 28:
      case 31:
      case 32:
      case 38:
      case 47:
      case 55:
        QualifiedJoinClause();
        break;
      default:
        jj_la1[12] = generation;
        jj_consume_token(-1);
        throw new ParseException();
      }
      break;
    default:
      jj_la1[13] = generation;
      ;
    }
  }

  /**
   * Consumes kind 13 and kind 31, then the joined table reference, whose node becomes this node's
   * only child.
   */
  final public void CrossJoinClause() throws ParseException {/*@bgen(jjtree) CrossJoinClause */
  ASTCrossJoinClause jjtn000 = new ASTCrossJoinClause(9);
  boolean jjtc000 = true;
  jjtree.openNodeScope(jjtn000);
  try {
    jj_consume_token(13);
    jj_consume_token(31);
    TableReferenceAbstract();
  } catch (Throwable jjte000) {
    if (jjtc000) {
      jjtree.clearNodeScope(jjtn000);
      jjtc000 = false;
    } else {
      jjtree.popNode();
    }
    if (jjte000 instanceof RuntimeException) {
      {if (true) throw (RuntimeException)jjte000;}
    }
    if (jjte000 instanceof ParseException) {
      {if (true) throw (ParseException)jjte000;}
    }
    {if (true) throw (Error)jjte000;}
  } finally {
    if (jjtc000) {
      jjtree.closeNodeScope(jjtn000, true);
    }
  }
}

  /**
   * Parses an optional kind 38, an optional join type, kind 31, the joined table and an optional
   * join specification. Kinds 23, 32 and 47 may be followed by an optional kind 44, which is
   * consumed but not stored; kinds 28 and 55 stand alone. Only the presence of kind 38 and the
   * join type token are kept on the node, while the table and specification nodes become its
   * children.
   */
  final public void QualifiedJoinClause() throws ParseException {/*@bgen(jjtree) QualifiedJoinClause */
  ASTQualifiedJoinClause jjtn000 = new ASTQualifiedJoinClause(10);
  boolean jjtc000 = true;
  jjtree.openNodeScope(jjtn000);
        Token naturalJoin = null;
        Token joinType = null;

  try {
    switch ((jj_ntk==-1)?peekKind():jj_ntk) {
    case 38:
      naturalJoin = jj_consume_token(38);
      break;
    default:
      jj_la1[14] = generation;
      ;
    }
    // The join type is optional, so kind 31 directly after the optional kind 38 is accepted with
    // joinType left null.
    switch ((jj_ntk==-1)?peekKind():jj_ntk) {
    case 23:
    case 28:
    case 32:
    case 47:
    case 55:
      switch ((jj_ntk==-1)?peekKind():jj_ntk) {
      case 23:
      case 32:
      case 47:
        switch ((jj_ntk==-1)?peekKind():jj_ntk) {
        case 23:
          joinType = jj_consume_token(23);
          break;
        case 32:
          joinType = jj_consume_token(32);
          break;
        case 47:
          joinType = jj_consume_token(47);
          break;
        default:
          jj_la1[15] = generation;
          jj_consume_token(-1);
          throw new ParseException();
        }
        // Kind 44 is only allowed after kinds 23, 32 and 47, not after 28 or 55.
        switch ((jj_ntk==-1)?peekKind():jj_ntk) {
        case 44:
          jj_consume_token(44);
          break;
        default:
          jj_la1[16] = generation;
          ;
        }
        break;
      case 28:
        joinType = jj_consume_token(28);
        break;
      case 55:
        joinType = jj_consume_token(55);
        break;
      default:
        jj_la1[17] = generation;
        jj_consume_token(-1);
        throw new ParseException();
      }
      break;
    default:
      jj_la1[18] = generation;
      ;
    }
    jj_consume_token(31);
    TableReferenceAbstract();
    // A join with no kind 41 or 58 after its table is accepted without any specification.
    switch ((jj_ntk==-1)?peekKind():jj_ntk) {
    case 41:
    case 58:
      JoinSpecification();
      break;
    default:
      jj_la1[19] = generation;
      ;
    }
    jjtree.closeNodeScope(jjtn000, true);
    jjtc000 = false;
          if (naturalJoin != null)
          jjtn000.setNatural(true);
          if (joinType != null)
          jjtn000.setJoinType(joinType);
  } catch (Throwable jjte000) {
    if (jjtc000) {
      jjtree.clearNodeScope(jjtn000);
      jjtc000 = false;
    } else {
      jjtree.popNode();
    }
    if (jjte000 instanceof RuntimeException) {
      {if (true) throw (RuntimeException)jjte000;}
    }
    if (jjte000 instanceof ParseException) {
      {if (true) throw (ParseException)jjte000;}
    }
    {if (true) throw (Error)jjte000;}
  } finally {
    if (jjtc000) {
      jjtree.closeNodeScope(jjtn000, true);
    }
  }
}

  /**
   * Kind 41 leads to a join condition and kind 58 to a named column list; the choice itself builds
   * no node.
   */
  final public void JoinSpecification() throws ParseException {
    switch ((jj_ntk==-1)?peekKind():jj_ntk) {
    case 41:
      JoinCondition();
      break;
    case 58:
      NamedColumnsJoin();
      break;
    default:
      jj_la1[20] = generation;
      jj_consume_token(-1);
      throw new ParseException();
    }
  }

  /**
   * Consumes kind 41 and one join predicate, possibly wrapped in parentheses; the predicate's node
   * joins the enclosing open scope, which is the QualifiedJoinClause.
   */
  final public void JoinCondition() throws ParseException {
    jj_consume_token(41);
    CompositeJoinPredicate();
  }

  /**
   * Either one JoinPredicate or this same rule wrapped in kinds 72 and 73, recursing once per
   * pair; 72 72 P 73 73 is accepted, but two predicates cannot be combined. Kinds 36, 69, 81 and
   * 82 are the kinds that start a column reference.
   */
  final public void CompositeJoinPredicate() throws ParseException {
    switch ((jj_ntk==-1)?peekKind():jj_ntk) {
    case 36:
    case 69:
    case 81:
    case 82:
      JoinPredicate();
      break;
    case 72:
      jj_consume_token(72);
      CompositeJoinPredicate();
      jj_consume_token(73);
      break;
    default:
      jj_la1[21] = generation;
      jj_consume_token(-1);
      throw new ParseException();
    }
  }

  /**
   * Parses column, comparator, column and stores all three on the node. Column references come
   * back as objects and push no nodes, so this node gets no children from them. The comparator
   * must be one of kinds 74 to 79; kind 87, which ComparisonPredicate accepts, is rejected here.
   */
  final public void JoinPredicate() throws ParseException {/*@bgen(jjtree) JoinPredicate */
  ASTJoinPredicate jjtn000 = new ASTJoinPredicate(11);
  boolean jjtc000 = true;
  jjtree.openNodeScope(jjtn000);
        ASTColumnReferenceAbstract left  = null;
        ASTColumnReferenceAbstract right = null;
        Token comparator = null;

  try {
    left = ColumnReferenceAbstract();
    switch ((jj_ntk==-1)?peekKind():jj_ntk) {
    case 74:
      comparator = jj_consume_token(74);
      break;
    case 75:
      comparator = jj_consume_token(75);
      break;
    case 76:
      comparator = jj_consume_token(76);
      break;
    case 77:
      comparator = jj_consume_token(77);
      break;
    case 78:
      comparator = jj_consume_token(78);
      break;
    case 79:
      comparator = jj_consume_token(79);
      break;
    default:
      jj_la1[22] = generation;
      jj_consume_token(-1);
      throw new ParseException();
    }
    right = ColumnReferenceAbstract();
    jjtree.closeNodeScope(jjtn000, true);
    jjtc000 = false;
          jjtn000.setLeft(left);
          jjtn000.setOperator(comparator);
          jjtn000.setRight(right);
  } catch (Throwable jjte000) {
    if (jjtc000) {
      jjtree.clearNodeScope(jjtn000);
      jjtc000 = false;
    } else {
      jjtree.popNode();
    }
    if (jjte000 instanceof RuntimeException) {
      {if (true) throw (RuntimeException)jjte000;}
    }
    if (jjte000 instanceof ParseException) {
      {if (true) throw (ParseException)jjte000;}
    }
    {if (true) throw (Error)jjte000;}
  } finally {
    if (jjtc000) {
      jjtree.closeNodeScope(jjtn000, true);
    }
  }
}

  /**
   * Consumes kind 58, kind 72, one or more column references separated by kind 70, and kind 73.
   * The column objects are not kept, and since column references push no nodes, this node ends up
   * with no children.
   */
  final public void NamedColumnsJoin() throws ParseException {/*@bgen(jjtree) NamedColumnsJoin */
  ASTNamedColumnsJoin jjtn000 = new ASTNamedColumnsJoin(12);
  boolean jjtc000 = true;
  jjtree.openNodeScope(jjtn000);
  try {
    jj_consume_token(58);
    jj_consume_token(72);
    ColumnReferenceAbstract();
    label_3:
    while (true) {
      switch ((jj_ntk==-1)?peekKind():jj_ntk) {
      case 70:
        ;
        break;
      default:
        jj_la1[23] = generation;
        break label_3;
      }
      jj_consume_token(70);
      ColumnReferenceAbstract();
    }
    jj_consume_token(73);
  } catch (Throwable jjte000) {
    if (jjtc000) {
      jjtree.clearNodeScope(jjtn000);
      jjtc000 = false;
    } else {
      jjtree.popNode();
    }
    if (jjte000 instanceof RuntimeException) {
      {if (true) throw (RuntimeException)jjte000;}
    }
    if (jjte000 instanceof ParseException) {
      {if (true) throw (ParseException)jjte000;}
    }
    {if (true) throw (Error)jjte000;}
  } finally {
    if (jjtc000) {
      jjtree.closeNodeScope(jjtn000, true);
    }
  }
}

  /**
   * Consumes kind 59 and one search condition; the SearchCondition node, which holds the condition
   * text, becomes this node's child.
   */
  final public void WhereClause() throws ParseException {/*@bgen(jjtree) WhereClause */
  ASTWhereClause jjtn000 = new ASTWhereClause(13);
  boolean jjtc000 = true;
  jjtree.openNodeScope(jjtn000);
  try {
    jj_consume_token(59);
    SearchCondition();
  } catch (Throwable jjte000) {
    if (jjtc000) {
      jjtree.clearNodeScope(jjtn000);
      jjtc000 = false;
    } else {
      jjtree.popNode();
    }
    if (jjte000 instanceof RuntimeException) {
      {if (true) throw (RuntimeException)jjte000;}
    }
    if (jjte000 instanceof ParseException) {
      {if (true) throw (ParseException)jjte000;}
    }
    {if (true) throw (Error)jjte000;}
  } finally {
    if (jjtc000) {
      jjtree.closeNodeScope(jjtn000, true);
    }
  }
}

  /**
   * Consumes kinds 24 and 11, then one or more grouping columns separated by kind 70, each pushing
   * its own node as a child of this one.
   */
  final public void GroupByClause() throws ParseException {/*@bgen(jjtree) GroupByClause */
  ASTGroupByClause jjtn000 = new ASTGroupByClause(14);
  boolean jjtc000 = true;
  jjtree.openNodeScope(jjtn000);
  try {
    jj_consume_token(24);
    jj_consume_token(11);
    GroupingColumnReference();
    label_4:
    while (true) {
      switch ((jj_ntk==-1)?peekKind():jj_ntk) {
      case 70:
        ;
        break;
      default:
        jj_la1[24] = generation;
        break label_4;
      }
      jj_consume_token(70);
      GroupingColumnReference();
    }
  } catch (Throwable jjte000) {
    if (jjtc000) {
      jjtree.clearNodeScope(jjtn000);
      jjtc000 = false;
    } else {
      jjtree.popNode();
    }
    if (jjte000 instanceof RuntimeException) {
      {if (true) throw (RuntimeException)jjte000;}
    }
    if (jjte000 instanceof ParseException) {
      {if (true) throw (ParseException)jjte000;}
    }
    {if (true) throw (Error)jjte000;}
  } finally {
    if (jjtc000) {
      jjtree.closeNodeScope(jjtn000, true);
    }
  }
}

  /**
   * A column reference with an optional collate clause introduced by kind 12. Only the collate
   * clause yields a child node; the column reference object is not kept.
   */
  final public void GroupingColumnReference() throws ParseException {/*@bgen(jjtree) GroupingColumnReference */
  ASTGroupingColumnReference jjtn000 = new ASTGroupingColumnReference(15);
  boolean jjtc000 = true;
  jjtree.openNodeScope(jjtn000);
  try {
    ColumnReferenceAbstract();
    switch ((jj_ntk==-1)?peekKind():jj_ntk) {
    case 12:
      CollateClause();
      break;
    default:
      jj_la1[25] = generation;
      ;
    }
  } catch (Throwable jjte000) {
    if (jjtc000) {
      jjtree.clearNodeScope(jjtn000);
      jjtc000 = false;
    } else {
      jjtree.popNode();
    }
    if (jjte000 instanceof RuntimeException) {
      {if (true) throw (RuntimeException)jjte000;}
    }
    if (jjte000 instanceof ParseException) {
      {if (true) throw (ParseException)jjte000;}
    }
    {if (true) throw (Error)jjte000;}
  } finally {
    if (jjtc000) {
      jjtree.closeNodeScope(jjtn000, true);
    }
  }
}

  /**
   * Consumes kind 25 and one search condition, built the same way as WhereClause.
   */
  final public void HavingClause() throws ParseException {/*@bgen(jjtree) HavingClause */
  ASTHavingClause jjtn000 = new ASTHavingClause(16);
  boolean jjtc000 = true;
  jjtree.openNodeScope(jjtn000);
  try {
    jj_consume_token(25);
    SearchCondition();
  } catch (Throwable jjte000) {
    if (jjtc000) {
      jjtree.clearNodeScope(jjtn000);
      jjtc000 = false;
    } else {
      jjtree.popNode();
    }
    if (jjte000 instanceof RuntimeException) {
      {if (true) throw (RuntimeException)jjte000;}
    }
    if (jjte000 instanceof ParseException) {
      {if (true) throw (ParseException)jjte000;}
    }
    {if (true) throw (Error)jjte000;}
  } finally {
    if (jjtc000) {
      jjtree.closeNodeScope(jjtn000, true);
    }
  }
}

  /**
   * Consumes kinds 43 and 11, then one or more sort specifications separated by kind 70.
   */
  final public void OrderByClause() throws ParseException {/*@bgen(jjtree) OrderByClause */
  ASTOrderByClause jjtn000 = new ASTOrderByClause(17);
  boolean jjtc000 = true;
  jjtree.openNodeScope(jjtn000);
  try {
    jj_consume_token(43);
    jj_consume_token(11);
    SortSpecification();
    label_5:
    while (true) {
      switch ((jj_ntk==-1)?peekKind():jj_ntk) {
      case 70:
        ;
        break;
      default:
        jj_la1[26] = generation;
        break label_5;
      }
      jj_consume_token(70);
      SortSpecification();
    }
  } catch (Throwable jjte000) {
    if (jjtc000) {
      jjtree.clearNodeScope(jjtn000);
      jjtc000 = false;
    } else {
      jjtree.popNode();
    }
    if (jjte000 instanceof RuntimeException) {
      {if (true) throw (RuntimeException)jjte000;}
    }
    if (jjte000 instanceof ParseException) {
      {if (true) throw (ParseException)jjte000;}
    }
    {if (true) throw (Error)jjte000;}
  } finally {
    if (jjtc000) {
      jjtree.closeNodeScope(jjtn000, true);
    }
  }
}

  /**
   * A sort key, an optional collate clause and an optional ordering token of kind 9 or 17. The key
   * is a column reference or a kind-61 token. Only the collate clause adds a child node; the key
   * and the ordering token are consumed without being stored.
   */
  final public void SortSpecification() throws ParseException {/*@bgen(jjtree) SortSpecification */
  ASTSortSpecification jjtn000 = new ASTSortSpecification(18);
  boolean jjtc000 = true;
  jjtree.openNodeScope(jjtn000);
  try {
    switch ((jj_ntk==-1)?peekKind():jj_ntk) {
    case 36:
    case 69:
    case 81:
    case 82:
      ColumnReferenceAbstract();
      break;
    case 61:
      jj_consume_token(61);
      break;
    default:
      jj_la1[27] = generation;
      jj_consume_token(-1);
      throw new ParseException();
    }
    switch ((jj_ntk==-1)?peekKind():jj_ntk) {
    case 12:
      CollateClause();
      break;
    default:
      jj_la1[28] = generation;
      ;
    }
    switch ((jj_ntk==-1)?peekKind():jj_ntk) {
    case 9:
    case 17:
      switch ((jj_ntk==-1)?peekKind():jj_ntk) {
      case 9:
        jj_consume_token(9);
        break;
      case 17:
        jj_consume_token(17);
        break;
      default:
        jj_la1[29] = generation;
        jj_consume_token(-1);
        throw new ParseException();
      }
      break;
    default:
      jj_la1[30] = generation;
      ;
    }
  } catch (Throwable jjte000) {
    if (jjtc000) {
      jjtree.clearNodeScope(jjtn000);
      jjtc000 = false;
    } else {
      jjtree.popNode();
    }
    if (jjte000 instanceof RuntimeException) {
      {if (true) throw (RuntimeException)jjte000;}
    }
    if (jjte000 instanceof ParseException) {
      {if (true) throw (ParseException)jjte000;}
    }
    {if (true) throw (Error)jjte000;}
  } finally {
    if (jjtc000) {
      jjtree.closeNodeScope(jjtn000, true);
    }
  }
}

  /**
   * Dispatches on the first token: kind 36 starts a local table reference and kind 69 a named one.
   * The chosen rule has already pushed its node, so callers get both a stacked node and a direct
   * reference to it.
   */
  final public ASTTableReferenceAbstract TableReferenceAbstract() throws ParseException {
    switch ((jj_ntk==-1)?peekKind():jj_ntk) {
    case 36:
      {if (true) return LocalTableReference();}
      break;
    case 69:
      {if (true) return TableReference();}
      break;
    default:
      jj_la1[31] = generation;
      jj_consume_token(-1);
      throw new ParseException();
    }
    throw new Error("Missing return statement in function");
}

  /**
   * Parses one to three kind-69 name parts separated by kind 80, then an optional alias, and maps
   * the parts from the right: the last is the table, the one before it the schema and the first of
   * three the catalog. Images c, s, t give catalog c, schema s and table t; images a, b give
   * schema a and table b.
   */
  final public ASTTableReference TableReference() throws ParseException {/*@bgen(jjtree) TableReference */
  ASTTableReference jjtn000 = new ASTTableReference(19);
  boolean jjtc000 = true;
  jjtree.openNodeScope(jjtn000);
        Token first  = null, second = null, third = null, alias = null;

  try {
    first = jj_consume_token(69);
    // The nested switches allow at most three parts; a fourth kind 80 is left unconsumed for the
    // caller.
    switch ((jj_ntk==-1)?peekKind():jj_ntk) {
    case 80:
      jj_consume_token(80);
      second = jj_consume_token(69);
      switch ((jj_ntk==-1)?peekKind():jj_ntk) {
      case 80:
        jj_consume_token(80);
        third = jj_consume_token(69);
        break;
      default:
        jj_la1[32] = generation;
        ;
      }
      break;
    default:
      jj_la1[33] = generation;
      ;
    }
    // An alias starts with kind 8 or directly with an identifier; once either is seen the
    // identifier is required.
    switch ((jj_ntk==-1)?peekKind():jj_ntk) {
    case 8:
    case 69:
      switch ((jj_ntk==-1)?peekKind():jj_ntk) {
      case 8:
        jj_consume_token(8);
        break;
      default:
        jj_la1[34] = generation;
        ;
      }
      alias = jj_consume_token(69);
      break;
    default:
      jj_la1[35] = generation;
      ;
    }
          if (second == null) {
          jjtn000.setTableName(first);
          } else {
          if (third == null) {
          jjtn000.setSchema(first);
          jjtn000.setTableName(second);
          } else {
          jjtn000.setCatalog(first);
          jjtn000.setSchema(second);
          jjtn000.setTableName(third);
          }
          }
          if (alias != null)
          jjtn000.setAlias(alias);
          jjtree.closeNodeScope(jjtn000, true);
          jjtc000 = false;
          {if (true) return jjtn000;}
  } finally {
    if (jjtc000) {
      jjtree.closeNodeScope(jjtn000, true);
    }
  }
  throw new Error("Missing return statement in function");
}

  /**
   * Kind 36, kind 80 and one identifier, then the same optional alias as TableReference. The
   * identifier becomes the table name; this form has no schema or catalog parts.
   */
  final public ASTLocalTableReference LocalTableReference() throws ParseException {/*@bgen(jjtree) LocalTableReference */
  ASTLocalTableReference jjtn000 = new ASTLocalTableReference(20);
  boolean jjtc000 = true;
  jjtree.openNodeScope(jjtn000);
        Token tableName = null;
        Token alias = null;

  try {
    jj_consume_token(36);
    jj_consume_token(80);
    tableName = jj_consume_token(69);
    switch ((jj_ntk==-1)?peekKind():jj_ntk) {
    case 8:
    case 69:
      switch ((jj_ntk==-1)?peekKind():jj_ntk) {
      case 8:
        jj_consume_token(8);
        break;
      default:
        jj_la1[36] = generation;
        ;
      }
      alias = jj_consume_token(69);
      break;
    default:
      jj_la1[37] = generation;
      ;
    }
          jjtn000.setTableName(tableName);
          if (alias != null)
          jjtn000.setAlias(alias);
          jjtree.closeNodeScope(jjtn000, true);
          jjtc000 = false;
          {if (true) return jjtn000;}
  } finally {
    if (jjtc000) {
      jjtree.closeNodeScope(jjtn000, true);
    }
  }
  throw new Error("Missing return statement in function");
}

  /**
   * Dispatches on the first token to the local form (36), the named form (69) or the kind-81/82
   * form. None of these open a node scope, so the returned node is not on jjtree and callers must
   * store it themselves.
   */
  final public ASTColumnReferenceAbstract ColumnReferenceAbstract() throws ParseException {
  ASTColumnReferenceAbstract result = null;
    switch ((jj_ntk==-1)?peekKind():jj_ntk) {
    case 36:
      result = LocalColumnReference();
      break;
    case 69:
      result = ColumnReference();
      break;
    case 81:
    case 82:
      result = JRColumnReference();
      break;
    default:
      jj_la1[38] = generation;
      jj_consume_token(-1);
      throw new ParseException();
    }
    {if (true) return result;}
    throw new Error("Missing return statement in function");
}

  /**
   * Kind 81 or 82 followed by an identifier; both tokens are stored on a node that is never pushed
   * onto jjtree.
   */
  final public ASTJRColumnReference JRColumnReference() throws ParseException {
  ASTJRColumnReference jjtn000 = new ASTJRColumnReference(0);
        Token symbol = null;

    switch ((jj_ntk==-1)?peekKind():jj_ntk) {
    case 81:
      symbol = jj_consume_token(81);
      break;
    case 82:
      symbol = jj_consume_token(82);
      break;
    default:
      jj_la1[39] = generation;
      jj_consume_token(-1);
      throw new ParseException();
    }
    Token columnName = jj_consume_token(69);
        jjtn000.setSymbol(symbol);
        jjtn000.setColumnName(columnName);
        {if (true) return jjtn000;}
    throw new Error("Missing return statement in function");
}

  /**
   * Parses one to four name parts separated by kind 80 and assigns them from the right: column,
   * table, schema, catalog. Images a, b, c give schema a, table b and column c, while a lone a
   * sets only the column name.
   */
  final public ASTColumnReference ColumnReference() throws ParseException {
  ASTColumnReference jjtn000 = new ASTColumnReference(0);
        Token first  = null, second = null, third = null, fourth = null;

    first =jj_consume_token(69);
    switch ((jj_ntk==-1)?peekKind():jj_ntk) {
    case 80:
      jj_consume_token(80);
      second =jj_consume_token(69);
      switch ((jj_ntk==-1)?peekKind():jj_ntk) {
      case 80:
        jj_consume_token(80);
        third =jj_consume_token(69);
        switch ((jj_ntk==-1)?peekKind():jj_ntk) {
        case 80:
          jj_consume_token(80);
          fourth =jj_consume_token(69);
          break;
        default:
          jj_la1[40] = generation;
          ;
        }
        break;
      default:
        jj_la1[41] = generation;
        ;
      }
      break;
    default:
      jj_la1[42] = generation;
      ;
    }
        // The first null part decides how many parts were read, and so which setters run.
        if (second == null) {
        jjtn000.setColumnName(first);
        } else if (third == null) {
        jjtn000.setTableName(first);
        jjtn000.setColumnName(second);
        } else if (fourth == null) {
        jjtn000.setSchema(first);
        jjtn000.setTableName(second);
        jjtn000.setColumnName(third);
        } else {
        jjtn000.setCatalog(first);
        jjtn000.setSchema(second);
        jjtn000.setTableName(third);
        jjtn000.setColumnName(fourth);
        }
        {if (true) return jjtn000;}
    throw new Error("Missing return statement in function");
}

  /**
   * Fixed form 36 80 69 80 69: the first identifier is the table and the second the column; no
   * shorter local form is accepted.
   */
  final public ASTLocalColumnReference LocalColumnReference() throws ParseException {
  ASTLocalColumnReference jjtn000 = new ASTLocalColumnReference(0);
        Token segment1 = null, segment2 = null;

    jj_consume_token(36);
    jj_consume_token(80);
    segment1 = jj_consume_token(69);
    jj_consume_token(80);
    segment2 = jj_consume_token(69);
        jjtn000.setTableName(segment1);
        jjtn000.setColumnName(segment2);
        {if (true) return jjtn000;}
    throw new Error("Missing return statement in function");
}

  /**
   * Kind 12 followed by one to three name parts mapped from the right to collation name, schema
   * and catalog, the same way TableReference maps its parts. Its node is pushed, so it becomes a
   * child of the grouping or sort node that called it.
   */
  final public ASTCollateClause CollateClause() throws ParseException {/*@bgen(jjtree) CollateClause */
  ASTCollateClause jjtn000 = new ASTCollateClause(21);
  boolean jjtc000 = true;
  jjtree.openNodeScope(jjtn000);
        Token first  = null, second = null, third = null;

  try {
    jj_consume_token(12);
    first = jj_consume_token(69);
    switch ((jj_ntk==-1)?peekKind():jj_ntk) {
    case 80:
      jj_consume_token(80);
      second = jj_consume_token(69);
      switch ((jj_ntk==-1)?peekKind():jj_ntk) {
      case 80:
        jj_consume_token(80);
        third = jj_consume_token(69);
        break;
      default:
        jj_la1[43] = generation;
        ;
      }
      break;
    default:
      jj_la1[44] = generation;
      ;
    }
    jjtree.closeNodeScope(jjtn000, true);
    jjtc000 = false;
          if (second == null) {
          jjtn000.setCollationName(first);
          } else if (third == null) {
          jjtn000.setSchema(first);
          jjtn000.setCollationName(second);
          } else {
          jjtn000.setCatalog(first);
          jjtn000.setSchema(second);
          jjtn000.setCollationName(third);
          }
          {if (true) return jjtn000;}
  } finally {
    if (jjtc000) {
      jjtree.closeNodeScope(jjtn000, true);
    }
  }
  throw new Error("Missing return statement in function");
}

  /**
   * Builds the text of a chain of terms joined by kinds 83, 84 or 85, with one space on each side
   * of every operator. Terms with texts a and b around an operator whose image is o give "a o b".
   * The text is flat and left to right; no grouping is added beyond the parentheses already in the
   * input.
   */
  final public String ValueExpression() throws ParseException {
        Token op = null;
        String rightTerm = null;
        StringBuffer result = new StringBuffer();
        String leftTerm = Term();
        result.append(leftTerm);
    label_6:
    while (true) {
      // The loop runs while the next kind is one of the three operators; any other kind ends the
      // expression without being consumed.
      switch ((jj_ntk==-1)?peekKind():jj_ntk) {
      case 83:
      case 84:
      case 85:
        ;
        break;
      default:
        jj_la1[45] = generation;
        break label_6;
      }
      switch ((jj_ntk==-1)?peekKind():jj_ntk) {
      case 83:
        op = jj_consume_token(83);
        break;
      case 84:
        op = jj_consume_token(84);
        break;
      case 85:
        op = jj_consume_token(85);
        break;
      default:
        jj_la1[46] = generation;
        jj_consume_token(-1);
        throw new ParseException();
      }
      rightTerm = Term();
        result.append(' ')
              .append(op.image)
              .append(' ')
              .append(rightTerm);
    }
        {if (true) return result.toString();}
    throw new Error("Missing return statement in function");
}

  /**
   * Works like ValueExpression one level down: factors joined by kind 68 or 86, each operator
   * padded with single spaces. Because ValueExpression calls this rule for each operand, kinds 68
   * and 86 group tokens more tightly than 83, 84 and 85, although the returned text is the same
   * flat string either way.
   */
  final public String Term() throws ParseException {
  Token op = null;
  String rightFactor = null;
  StringBuffer result = new StringBuffer();
  String leftFactor = Factor();
      result.append(leftFactor);
    label_7:
    while (true) {
      switch ((jj_ntk==-1)?peekKind():jj_ntk) {
      case 68:
      case 86:
        ;
        break;
      default:
        jj_la1[47] = generation;
        break label_7;
      }
      switch ((jj_ntk==-1)?peekKind():jj_ntk) {
      case 68:
        op = jj_consume_token(68);
        break;
      case 86:
        op = jj_consume_token(86);
        break;
      default:
        jj_la1[48] = generation;
        jj_consume_token(-1);
        throw new ParseException();
      }
      rightFactor = Factor();
        result.append(" ")
              .append(op.image)
              .append(" ")
              .append(rightFactor);
    }
        {if (true) return result.toString();}
    throw new Error("Missing return statement in function");
}

  /**
   * An optional sign of kind 83 or 84 placed directly before the primary's text with no space, so
   * a sign image s and primary text p give "sp". Inside ValueExpression these kinds therefore act
   * as binary operators after a term and as signs at the start of a term.
   */
  final public String Factor() throws ParseException {
    Token sign = null;
    String vep = null;
    switch ((jj_ntk==-1)?peekKind():jj_ntk) {
    case 83:
    case 84:
      switch ((jj_ntk==-1)?peekKind():jj_ntk) {
      case 83:
        sign = jj_consume_token(83);
        break;
      case 84:
        sign = jj_consume_token(84);
        break;
      default:
        jj_la1[49] = generation;
        jj_consume_token(-1);
        throw new ParseException();
      }
      break;
    default:
      jj_la1[50] = generation;
      ;
    }
    vep = ValueExpressionPrimary();
    {if (true) return (sign==null?"":sign.image)+vep;}
    throw new Error("Missing return statement in function");
}

  /**
   * Returns the text of one primary value. Kinds 40 and 61 come back upper-cased and kinds 63 and
   * 64 exactly as written. Otherwise the order of tests matters: a function call and a column
   * reference can both start with kind 69, so the scan for a call runs first, and a subquery and a
   * parenthesized expression both start with kind 72, so the subquery scan runs before the
   * parenthesized branch.
   */
  final public String ValueExpressionPrimary() throws ParseException {
        String target = null;
        Token nullToken = null, nullableValue = null;
        Token parenToken = null;
        String valueExpression = null;
        ASTColumnReferenceAbstract columnRef = null;

    switch ((jj_ntk==-1)?peekKind():jj_ntk) {
    case 40:
      nullToken = jj_consume_token(40);
      break;
    case 61:
      nullToken = jj_consume_token(61);
      break;
    case 63:
      nullableValue = jj_consume_token(63);
      break;
    case 64:
      nullableValue = jj_consume_token(64);
      break;
    default:
      jj_la1[51] = generation;
      // The call scan looks for up to three dotted name parts and then kind 72, at most 6 tokens
      // (69 80 69 80 69 72), so a limit of 6 always reaches the parenthesis.
      if (lookaheadBooleanFactor(6)) {
        target = FunctionCall();
      } else {
        switch ((jj_ntk==-1)?peekKind():jj_ntk) {
        case 36:
        case 69:
        case 81:
        case 82:
          // A kind-69 token that did not pass the call scan is read here as a column reference.
          columnRef = ColumnReferenceAbstract();
          break;
        default:
          jj_la1[52] = generation;
          // The subquery scan checks only kind 72 followed by kind 49 and then stops, so the
          // unbounded limit adds no extra work.
          if (lookaheadBooleanTerm(Integer.MAX_VALUE)) {
            target = SQLSubquery();
          } else {
            switch ((jj_ntk==-1)?peekKind():jj_ntk) {
            case 72:
              parenToken = jj_consume_token(72);
              valueExpression = ValueExpression();
              jj_consume_token(73);
              break;
            default:
              jj_la1[53] = generation;
              jj_consume_token(-1);
              throw new ParseException();
            }
          }
        }
      }
    }
      // Exactly one branch result is set by this point; a column reference is turned into text
      // through its own getText.
      if (nullToken!=null) {
        {if (true) return nullToken.image.toUpperCase();}
      } else if (nullableValue!=null) {
        {if (true) return nullableValue.image;}
      } else if (parenToken!=null) {
        {if (true) return '('+valueExpression+')';}
      } else if (target!=null) {
        {if (true) return target;}
      } else {
        {if (true) return columnRef.getText();}
      }
    throw new Error("Missing return statement in function");
}

  /**
   * Parses a call name of up to three parts, kind 72, an optional set quantifier, optional
   * arguments and kind 73, and rebuilds the call as text. The arguments are a value expression
   * list or a lone kind-68 token, which is written as "*". Name parts f and g, quantifier text q
   * and arguments a and b give "f.g(q a,b)"; with no arguments the result is "f.g()".
   */
  final public String FunctionCall() throws ParseException {
  StringBuffer result = new StringBuffer();
  String setQuantifier = null;
  Token first  = null, second = null, third = null, thirdComma = null;
  String valueExpressionList = null;
    first = jj_consume_token(69);
    switch ((jj_ntk==-1)?peekKind():jj_ntk) {
    case 80:
      jj_consume_token(80);
      second = jj_consume_token(69);
      switch ((jj_ntk==-1)?peekKind():jj_ntk) {
      case 80:
        jj_consume_token(80);
        third = jj_consume_token(69);
        break;
      default:
        jj_la1[54] = generation;
        ;
      }
      break;
    default:
      jj_la1[55] = generation;
      ;
    }
    jj_consume_token(72);
    switch ((jj_ntk==-1)?peekKind():jj_ntk) {
    case 5:
    case 18:
      // SetQuantifier pushes its own node even though this rule builds none, so that node becomes
      // a child of whatever node scope is open around the call.
      setQuantifier = SetQuantifier();
      break;
    default:
      jj_la1[56] = generation;
      ;
    }
    // The outer case list is the inner list plus kind 68, so entering it commits to one of the two
    // argument forms; any other kind leaves the arguments empty.
    switch ((jj_ntk==-1)?peekKind():jj_ntk) {
    case 36:
    case 40:
    case 61:
    case 63:
    case 64:
    case 68:
    case 69:
    case 72:
    case 81:
    case 82:
    case 83:
    case 84:
      switch ((jj_ntk==-1)?peekKind():jj_ntk) {
      case 36:
      case 40:
      case 61:
      case 63:
      case 64:
      case 69:
      case 72:
      case 81:
      case 82:
      case 83:
      case 84:
        valueExpressionList = ValueExpressionList();
        break;
      case 68:
        thirdComma = jj_consume_token(68);
        break;
      default:
        jj_la1[57] = generation;
        jj_consume_token(-1);
        throw new ParseException();
      }
      break;
    default:
      jj_la1[58] = generation;
      ;
    }
    jj_consume_token(73);
        // The name parts are joined with '.', and the unused later parts are null and skipped.
        result.append(joinTokens(new Token[]{first, second, third}, '.'));
        result.append('(');
        if (setQuantifier != null) {
        result.append(setQuantifier)
              .append(' ');
        }
        if (valueExpressionList != null) {
        result.append(valueExpressionList);
        } else if (thirdComma != null) {
        result.append("*");
        }
        result.append(')');
        {if (true) return result.toString();}
    throw new Error("Missing return statement in function");
}

  /**
   * Joins one or more value expressions with a bare comma and no space, so texts a and b give
   * "a,b"; RowValueConstructor joins its elements with ", " instead.
   */
  final public String ValueExpressionList() throws ParseException {
        StringBuffer result = new StringBuffer();
        String remainder = null;
        String valueExpression = ValueExpression();
    result.append(valueExpression);
    label_8:
    while (true) {
      switch ((jj_ntk==-1)?peekKind():jj_ntk) {
      case 70:
        ;
        break;
      default:
        jj_la1[59] = generation;
        break label_8;
      }
      jj_consume_token(70);
      remainder = ValueExpression();
        result.append(',')
              .append(remainder);
    }
        {if (true) return result.toString();}
    throw new Error("Missing return statement in function");
}

  /**
   * Returns a single element's text when a whole element scans from here, and otherwise requires a
   * parenthesized list of elements. A parenthesized single value also scans as an element and
   * stays on the first branch; only input such as 72 a 70 b 73, whose inside is not one
   * expression, fails the scan and reaches the list, giving "(a, b)".
   */
  final public String RowValueConstructor() throws ParseException {
        String remainder = null;
        StringBuffer result = new StringBuffer();
        String element = null;
        // The unbounded limit lets the element scan run through any nested parentheses, so the
        // decision rests on the whole element and not just its first few tokens.
        if (lookaheadCollate(Integer.MAX_VALUE)) {
                element = RowValueConstructorElement();
                {if (true) return element;}
        } else {
                switch ((jj_ntk==-1)?peekKind():jj_ntk) {
                case 72:
                  jj_consume_token(72);
                        result.append('(');
                  element = RowValueConstructorElement();
        result.append(element);
          label_9:
          while (true) {
            switch ((jj_ntk==-1)?peekKind():jj_ntk) {
            case 70:
              ;
              break;
            default:
              jj_la1[60] = generation;
              break label_9;
            }
            jj_consume_token(70);
            remainder = RowValueConstructorElement();
              // List elements are joined with a comma and a space, and the surrounding parentheses
              // are added back around the list.
              result.append(", ")
                    .append(remainder);
          }
          jj_consume_token(73);
                        result.append(')');
                        {if (true) return result.toString();}
                  break;
                default:
                  jj_la1[61] = generation;
                  jj_consume_token(-1);
                  throw new ParseException();
                }
        }
    throw new Error("Missing return statement in function");
}

  /**
   * Kind 16 is returned as its own image; any kind that can start a value expression leads to
   * ValueExpression.
   */
  final public String RowValueConstructorElement() throws ParseException {
        Token nullToken = null;
        String expression = null;
    switch ((jj_ntk==-1)?peekKind():jj_ntk) {
    case 16:
      nullToken = jj_consume_token(16);
        {if (true) return nullToken.image;}
      break;
    case 36:
    case 40:
    case 61:
    case 63:
    case 64:
    case 69:
    case 72:
    case 81:
    case 82:
    case 83:
    case 84:
      expression = ValueExpression();
        {if (true) return expression;}
      break;
    default:
      jj_la1[62] = generation;
      jj_consume_token(-1);
      throw new ParseException();
    }
    throw new Error("Missing return statement in function");
}

  /**
   * Kind 72 starts a parenthesized subquery and kind 81 the short form read by JRSubquery; both
   * return text rather than a node.
   */
  final public String SubqueryAbstract() throws ParseException {
        String result = null;
    switch ((jj_ntk==-1)?peekKind():jj_ntk) {
    case 72:
      result = SQLSubquery();
      break;
    case 81:
      result = JRSubquery();
      break;
    default:
      jj_la1[63] = generation;
      jj_consume_token(-1);
      throw new ParseException();
    }
        {if (true) return result;}
    throw new Error("Missing return statement in function");
}

  /**
   * Parses a nested statement between kinds 72 and 73 and returns its source text wrapped in
   * parentheses. QueryStatement still pushes its node, so the nested statement's tree becomes a
   * child of the nearest open scope.
   */
  final public String SQLSubquery() throws ParseException {
        Token left = null, right = null;
        left = jj_consume_token(72);
        QueryStatement();
        // Token columns start at 1. If the opening parenthesis sits at offset 5, its beginColumn
        // is 6, which is the offset just after it; a closing parenthesis at offset 21 has
        // endColumn 22, so substring(6, 21) is exactly the text between the two.
        right = jj_consume_token(73);
        // the subquery text is cut out of the normalized source between the parentheses
        {if (true) return "("+sourceText.substring(left.beginColumn, right.endColumn-1)+")";}
    throw new Error("Missing return statement in function");
}

  /**
   * Kind 81 followed by an identifier, returned as "@" plus the identifier's image whatever the
   * first token's own image is.
   */
  final public String JRSubquery() throws ParseException {
        Token identifier = null;
        jj_consume_token(81);
        identifier = jj_consume_token(69);
        {if (true) return "@"+identifier.image;}
    throw new Error("Missing return statement in function");
}

  /**
   * Joins one or more boolean terms with " OR " whenever kind 42 continues the chain, stores that
   * text on its node and returns it. Boolean term and factor nodes pushed while parsing become
   * children of this node.
   */
  final public String SearchCondition() throws ParseException {/*@bgen(jjtree) SearchCondition */
          ASTSearchCondition jjtn000 = new ASTSearchCondition(22);
          boolean jjtc000 = true;
          jjtree.openNodeScope(jjtn000);
          StringBuffer result = new StringBuffer();
          String next = null;
        try {
          String firstTerm = BooleanTerm();
          result.append(firstTerm);
          label_10:
          while (true) {
            switch ((jj_ntk==-1)?peekKind():jj_ntk) {
            case 42:
              ;
              break;
            default:
              jj_la1[64] = generation;
              break label_10;
            }
            jj_consume_token(42);
            next = BooleanTerm();
        result.append(" OR ")
              .append(next);
          }
          jjtree.closeNodeScope(jjtn000, true);
          jjtc000 = false;
          String expression = result.toString();
          jjtn000.setExpression(expression);
          {if (true) return expression;}
        } catch (Throwable jjte000) {
          if (jjtc000) {
            jjtree.clearNodeScope(jjtn000);
            jjtc000 = false;
          } else {
            jjtree.popNode();
          }
          if (jjte000 instanceof RuntimeException) {
            {if (true) throw (RuntimeException)jjte000;}
          }
          if (jjte000 instanceof ParseException) {
            {if (true) throw (ParseException)jjte000;}
          }
          {if (true) throw (Error)jjte000;}
        } finally {
          if (jjtc000) {
            jjtree.closeNodeScope(jjtn000, true);
          }
        }
    throw new Error("Missing return statement in function");
}

  /**
   * Joins boolean factors with " AND " on each kind 6 and returns the text; its node gets the
   * factor nodes as children but stores no text.
   */
  final public String BooleanTerm() throws ParseException {/*@bgen(jjtree) BooleanTerm */
          ASTBooleanTerm jjtn000 = new ASTBooleanTerm(23);
          boolean jjtc000 = true;
          jjtree.openNodeScope(jjtn000);
          StringBuffer result = new StringBuffer();
          String next = null;
        try {
          String firstFactor = BooleanFactor();
          result.append(firstFactor);
          label_11:
          while (true) {
            switch ((jj_ntk==-1)?peekKind():jj_ntk) {
            case 6:
              ;
              break;
            default:
              jj_la1[65] = generation;
              break label_11;
            }
            jj_consume_token(6);
            next = BooleanFactor();
        result.append(" AND ")
              .append(next);
          }
          jjtree.closeNodeScope(jjtn000, true);
          jjtc000 = false;
          {if (true) return result.toString();}
        } catch (Throwable jjte000) {
          if (jjtc000) {
            jjtree.clearNodeScope(jjtn000);
            jjtc000 = false;
          } else {
            jjtree.popNode();
          }
          if (jjte000 instanceof RuntimeException) {
            {if (true) throw (RuntimeException)jjte000;}
          }
          if (jjte000 instanceof ParseException) {
            {if (true) throw (ParseException)jjte000;}
          }
          {if (true) throw (Error)jjte000;}
        } finally {
          if (jjtc000) {
            jjtree.closeNodeScope(jjtn000, true);
          }
        }
    throw new Error("Missing return statement in function");
}

  /**
   * Parses an optional kind 39, a body and an optional truth test, stores them on the node and
   * returns the node's text. The body is an explicit boolean (kind 21 or 54), a parenthesized
   * search condition or a predicate. The truth test is kind 30, an optional kind 39 and then kind
   * 21, 54 or 57.
   */
  final public String BooleanFactor() throws ParseException {/*@bgen(jjtree) BooleanFactor */
          ASTBooleanFactor jjtn000 = new ASTBooleanFactor(24);
          boolean jjtc000 = true;
          jjtree.openNodeScope(jjtn000);
          Token not = null, between = null, and = null, row = null;
          String body = null;
        try {
          // The kind-39 token is only taken here when it comes first in the factor; after a row
          // value it belongs to the predicate tail instead.
          switch ((jj_ntk==-1)?peekKind():jj_ntk) {
          case 39:
            not = jj_consume_token(39);
            break;
          default:
            jj_la1[66] = generation;
            ;
          }
          switch ((jj_ntk==-1)?peekKind():jj_ntk) {
          case 21:
          case 54:
            body = ExplicitBoolean();
            break;
          default:
            jj_la1[67] = generation;
            // Kind 72 can open either a nested search condition or a parenthesized value inside a
            // predicate, so an unbounded scan checks for 72, a full search condition and 73. When
            // the parentheses hold only a value that is then compared, the inside is not a
            // complete condition, the scan fails, and Predicate reads the parenthesized value as a
            // row value.
            if (lookaheadColumnRef(Integer.MAX_VALUE)) {
              jj_consume_token(72);
                          String searchCondition = SearchCondition();
                          jj_consume_token(73);
              body =  new StringBuffer()
                          .append("(")
                          .append(searchCondition)
                          .append(")").toString();
            } else {
              switch ((jj_ntk==-1)?peekKind():jj_ntk) {
              case 16:
              case 20:
              case 36:
              case 40:
              case 56:
              case 61:
              case 63:
              case 64:
              case 69:
              case 72:
              case 81:
              case 82:
              case 83:
              case 84:
                body = Predicate();
                break;
              default:
                jj_la1[68] = generation;
                jj_consume_token(-1);
                throw new ParseException();
              }
            }
          }
          // Directly after a bare row value, kind 30 is taken by NullPredicate inside Predicate,
          // so this test applies after complete predicates, explicit booleans and parenthesized
          // conditions.
          switch ((jj_ntk==-1)?peekKind():jj_ntk) {
          case 30:
            between = jj_consume_token(30);
            switch ((jj_ntk==-1)?peekKind():jj_ntk) {
            case 39:
              and = jj_consume_token(39);
              break;
            default:
              jj_la1[69] = generation;
              ;
            }
            switch ((jj_ntk==-1)?peekKind():jj_ntk) {
            case 21:
              row = jj_consume_token(21);
              break;
            case 54:
              row = jj_consume_token(54);
              break;
            case 57:
              row = jj_consume_token(57);
              break;
            default:
              jj_la1[70] = generation;
              jj_consume_token(-1);
              throw new ParseException();
            }
            break;
          default:
            jj_la1[71] = generation;
            ;
          }
          jjtree.closeNodeScope(jjtn000, true);
          jjtc000 = false;
          if (not != null)
          jjtn000.setNot(not);
          jjtn000.setBody(body);
          // between is non-null whenever this join runs, so the text has no leading space, and a
          // missing kind-39 token is skipped; images i and t for kinds 30 and 54 give "i t".
          if (between != null)
          jjtn000.setTruthTest(joinTokens(new Token[]{between, and, row}, ' '));
          {if (true) return jjtn000.getText();}
        } catch (Throwable jjte000) {
          if (jjtc000) {
            jjtree.clearNodeScope(jjtn000);
            jjtc000 = false;
          } else {
            jjtree.popNode();
          }
          if (jjte000 instanceof RuntimeException) {
            {if (true) throw (RuntimeException)jjte000;}
          }
          if (jjte000 instanceof ParseException) {
            {if (true) throw (ParseException)jjte000;}
          }
          {if (true) throw (Error)jjte000;}
        } finally {
          if (jjtc000) {
            jjtree.closeNodeScope(jjtn000, true);
          }
        }
    throw new Error("Missing return statement in function");
}

  /**
   * Consumes kind 21 or 54, stores it on the node and returns the node's text.
   */
  final public String ExplicitBoolean() throws ParseException {/*@bgen(jjtree) ExplicitBoolean */
          ASTExplicitBoolean jjtn000 = new ASTExplicitBoolean(25);
          boolean jjtc000 = true;
          jjtree.openNodeScope(jjtn000);
          Token value = null;
        try {
          switch ((jj_ntk==-1)?peekKind():jj_ntk) {
          case 21:
            value = jj_consume_token(21);
            break;
          case 54:
            value = jj_consume_token(54);
            break;
          default:
            jj_la1[72] = generation;
            jj_consume_token(-1);
            throw new ParseException();
          }
          jjtree.closeNodeScope(jjtn000, true);
          jjtc000 = false;
          jjtn000.setValue(value);
          {if (true) return jjtn000.getText();}
        } finally {
          if (jjtc000) {
            jjtree.closeNodeScope(jjtn000, true);
          }
        }
    throw new Error("Missing return statement in function");
}

  /**
   * Parses a predicate, wraps the result in a Predicate node and returns that node's text. Most
   * forms are a row value followed by a tail that picks the predicate kind; kinds 20 and 56 start
   * predicates with no row value, for which row is still null when passed to setRowValue. The
   * specific predicate objects are never pushed, so only the Predicate node joins the tree.
   */
  final public String Predicate() throws ParseException {/*@bgen(jjtree) Predicate */
          ASTPredicate jjtn000 = new ASTPredicate(26);
          boolean jjtc000 = true;
          jjtree.openNodeScope(jjtn000);
          String row = null;
          ASTPredicate predicate = null;
        try {
          // The first case list is the set of kinds that can start a row value.
          switch ((jj_ntk==-1)?peekKind():jj_ntk) {
          case 16:
          case 36:
          case 40:
          case 61:
          case 63:
          case 64:
          case 69:
          case 72:
          case 81:
          case 82:
          case 83:
          case 84:
            row = RowValueConstructor();
            switch ((jj_ntk==-1)?peekKind():jj_ntk) {
            case 74:
            case 75:
            case 76:
            case 77:
            case 78:
            case 79:
            case 87:
              predicate = ComparisonPredicate();
              break;
            default:
              jj_la1[73] = generation;
              // Kind 39 can begin a between, in or like tail, so one token is not enough but two
              // are: 39 then 10 for between, 39 then 27 for in. Between is tried first, then in,
              // and anything else, including 39 followed by 33, falls through to the switch.
              if (lookaheadColumnAbstract(2)) {
                predicate = BetweenPredicate();
              } else if (lookaheadComparison(2)) {
                predicate = InPredicate();
              } else {
                switch ((jj_ntk==-1)?peekKind():jj_ntk) {
                case 30:
                  predicate = NullPredicate();
                  break;
                case 33:
                case 39:
                  predicate = LikePredicate();
                  break;
                case 34:
                  predicate = MatchPredicate();
                  break;
                case 45:
                  predicate = OverlapsPredicate();
                  break;
                default:
                  jj_la1[74] = generation;
                  jj_consume_token(-1);
                  throw new ParseException();
                }
              }
            }
            break;
          // Kinds 20 and 56 cannot start a row value, so they are handled as whole predicates on
          // their own.
          case 20:
            predicate = ExistsPredicate();
            break;
          case 56:
            predicate = UniquePredicate();
            break;
          default:
            jj_la1[75] = generation;
            jj_consume_token(-1);
            throw new ParseException();
          }
          jjtree.closeNodeScope(jjtn000, true);
          jjtc000 = false;
          predicate.setRowValue(row);
          jjtn000.setPredicate(predicate);
          {if (true) return jjtn000.getText();}
        } catch (Throwable jjte000) {
          if (jjtc000) {
            jjtree.clearNodeScope(jjtn000);
            jjtc000 = false;
          } else {
            jjtree.popNode();
          }
          if (jjte000 instanceof RuntimeException) {
            {if (true) throw (RuntimeException)jjte000;}
          }
          if (jjte000 instanceof ParseException) {
            {if (true) throw (ParseException)jjte000;}
          }
          {if (true) throw (Error)jjte000;}
        } finally {
          if (jjtc000) {
            jjtree.closeNodeScope(jjtn000, true);
          }
        }
    throw new Error("Missing return statement in function");
}

  /**
   * Consumes one comparison operator (kinds 74 to 79 or 87), an optional quantifier of kind 5, 7
   * or 50, and a row value, and stores them on the node. Predicate sets the left-hand row
   * afterwards.
   */
  final public ASTComparisonPredicate ComparisonPredicate() throws ParseException {
  ASTComparisonPredicate jjtn000 = new ASTComparisonPredicate(0);
        Token op = null, setQuantifier = null;
        String row = null;
    switch ((jj_ntk==-1)?peekKind():jj_ntk) {
    case 74:
      op = jj_consume_token(74);
      break;
    case 75:
      op = jj_consume_token(75);
      break;
    case 76:
      op = jj_consume_token(76);
      break;
    case 77:
      op = jj_consume_token(77);
      break;
    case 78:
      op = jj_consume_token(78);
      break;
    case 79:
      op = jj_consume_token(79);
      break;
    case 87:
      op = jj_consume_token(87);
      break;
    default:
      jj_la1[76] = generation;
      jj_consume_token(-1);
      throw new ParseException();
    }
    switch ((jj_ntk==-1)?peekKind():jj_ntk) {
    case 5:
    case 7:
    case 50:
      switch ((jj_ntk==-1)?peekKind():jj_ntk) {
      case 5:
        setQuantifier = jj_consume_token(5);
        break;
      case 7:
        setQuantifier = jj_consume_token(7);
        break;
      case 50:
        setQuantifier = jj_consume_token(50);
        break;
      default:
        jj_la1[77] = generation;
        jj_consume_token(-1);
        throw new ParseException();
      }
      break;
    default:
      jj_la1[78] = generation;
      ;
    }
    row = RowValueConstructor();
    jjtn000.setOperator(op);
    if (setQuantifier != null)
    jjtn000.setQuantifier(setQuantifier);
    jjtn000.setOperand(row);
    {if (true) return jjtn000;}
    throw new Error("Missing return statement in function");
}

  /**
   * Parses an optional kind 39, kind 10, a row, kind 6 and a row, and stores both bounds as one
   * operand "r1 AND r2". Because kind 6 is consumed inside this rule, it is not taken as
   * BooleanTerm's separator.
   */
  final public ASTBetweenPredicate BetweenPredicate() throws ParseException {
  ASTBetweenPredicate jjtn000 = new ASTBetweenPredicate(0);
        Token not = null;
        String row1 = null, row2 = null;
    switch ((jj_ntk==-1)?peekKind():jj_ntk) {
    case 39:
      not = jj_consume_token(39);
      break;
    default:
      jj_la1[79] = generation;
      ;
    }
    jj_consume_token(10);
    row1 = RowValueConstructor();
    jj_consume_token(6);
    row2 = RowValueConstructor();
    if (not != null)
    jjtn000.setNot(not);
    jjtn000.setOperand(new StringBuffer().append(row1).append(" AND ").append(row2).toString());
    {if (true) return jjtn000;}
    throw new Error("Missing return statement in function");
}

  /**
   * Parses an optional kind 39, kind 27, then a subquery or a parenthesized value list, storing
   * the list text wrapped back in parentheses.
   */
  final public ASTInPredicate InPredicate() throws ParseException {
  ASTInPredicate jjtn000 = new ASTInPredicate(0);
        Token not = null;
        String remainder = null;
    switch ((jj_ntk==-1)?peekKind():jj_ntk) {
    case 39:
      not = jj_consume_token(39);
      break;
    default:
      jj_la1[80] = generation;
      ;
    }
    jj_consume_token(27);
    String valueExpressionList = null;
    // Both forms can start with kind 72, so a 2-token scan decides: 72 followed by 49 is a
    // subquery and 72 followed by anything else is a list; 81 followed by an identifier also
    // counts as a subquery.
    if (lookaheadQuery(2)) {
      remainder = SubqueryAbstract();
    } else {
      switch ((jj_ntk==-1)?peekKind():jj_ntk) {
      case 72:
        jj_consume_token(72);
        valueExpressionList = ValueExpressionList();
        jj_consume_token(73);
        // The list inside is joined with bare commas by ValueExpressionList, so values a and b
        // give "(a,b)".
        remainder = '('+valueExpressionList+')';
        break;
      default:
        jj_la1[81] = generation;
        jj_consume_token(-1);
        throw new ParseException();
      }
    }
    if (not != null) {
      jjtn000.setNot(not);
    }
    jjtn000.setOperand(remainder);
    {if (true) return jjtn000;}
    throw new Error("Missing return statement in function");
}

  /**
   * Parses an optional kind 39, kind 33, a pattern expression and an optional escape expression
   * introduced by kind 19.
   */
  final public ASTLikePredicate LikePredicate() throws ParseException {
  ASTLikePredicate jjtn000 = new ASTLikePredicate(0);
        Token not = null;
        String pattern = null;
        String escape = null;
    switch ((jj_ntk==-1)?peekKind():jj_ntk) {
    case 39:
      not = jj_consume_token(39);
      break;
    default:
      jj_la1[82] = generation;
      ;
    }
    jj_consume_token(33);
    pattern = ValueExpression();
    switch ((jj_ntk==-1)?peekKind():jj_ntk) {
    case 19:
      jj_consume_token(19);
      escape = ValueExpression();
      break;
    default:
      jj_la1[83] = generation;
      ;
    }
    if (not != null)
    jjtn000.setNot(not);
    // With an escape the operand is "p ESCAPE e"; without one it is the pattern text alone.
    if (escape != null)
    jjtn000.setOperand(new StringBuffer().append(pattern).append(" ESCAPE ").append(escape).toString());
    else
    jjtn000.setOperand(pattern);
    {if (true) return jjtn000;}
    throw new Error("Missing return statement in function");
}

  /**
   * Kind 30, an optional kind 39 and kind 40; only the optional token is stored.
   */
  final public ASTNullPredicate NullPredicate() throws ParseException {
  ASTNullPredicate jjtn000 = new ASTNullPredicate(0);
        Token not = null;
    jj_consume_token(30);
    switch ((jj_ntk==-1)?peekKind():jj_ntk) {
    case 39:
      not = jj_consume_token(39);
      break;
    default:
      jj_la1[84] = generation;
      ;
    }
    jj_consume_token(40);
    if (not != null)
    jjtn000.setNot(not);
    {if (true) return jjtn000;}
    throw new Error("Missing return statement in function");
}

  /**
   * Kind 20 followed by a subquery whose text becomes the operand.
   */
  final public ASTExistsPredicate ExistsPredicate() throws ParseException {
  ASTExistsPredicate jjtn000 = new ASTExistsPredicate(0);
    jj_consume_token(20);
    jjtn000.setOperand(SubqueryAbstract());
    {if (true) return jjtn000;}
    throw new Error("Missing return statement in function");
}

  /**
   * Kind 56 followed by a subquery, stored the same way as in ExistsPredicate.
   */
  final public ASTUniquePredicate UniquePredicate() throws ParseException {
  ASTUniquePredicate jjtn000 = new ASTUniquePredicate(0);
    jj_consume_token(56);
    jjtn000.setOperand(SubqueryAbstract());
    {if (true) return jjtn000;}
    throw new Error("Missing return statement in function");
}

  /**
   * Kind 34, an optional kind 56, an optional kind 23 or 46, then a subquery; each optional token
   * is stored only when present.
   */
  final public ASTMatchPredicate MatchPredicate() throws ParseException {
  ASTMatchPredicate jjtn000 = new ASTMatchPredicate(0);
        Token unique = null, matchType = null;

    jj_consume_token(34);
    switch ((jj_ntk==-1)?peekKind():jj_ntk) {
    case 56:
      unique = jj_consume_token(56);
      break;
    default:
      jj_la1[85] = generation;
      ;
    }
    switch ((jj_ntk==-1)?peekKind():jj_ntk) {
    case 23:
    case 46:
      switch ((jj_ntk==-1)?peekKind():jj_ntk) {
      case 23:
        matchType = jj_consume_token(23);
        break;
      case 46:
        matchType = jj_consume_token(46);
        break;
      default:
        jj_la1[86] = generation;
        jj_consume_token(-1);
        throw new ParseException();
      }
      break;
    default:
      jj_la1[87] = generation;
      ;
    }
    String subquery = SubqueryAbstract();
                if (unique != null)
                jjtn000.setUnique(unique);
                if (matchType != null)
                jjtn000.setMatchType(matchType);
                jjtn000.setOperand(subquery);
        {if (true) return jjtn000;}
    throw new Error("Missing return statement in function");
}

  /**
   * Kind 45 followed by a row value, whose text becomes the operand.
   */
  final public ASTOverlapsPredicate OverlapsPredicate() throws ParseException {
  ASTOverlapsPredicate jjtn000 = new ASTOverlapsPredicate(0);
    jj_consume_token(45);
    jjtn000.setOperand(RowValueConstructor());
    {if (true) return jjtn000;}
    throw new Error("Missing return statement in function");
}

  /**
   * All eight lookahead methods follow this shape: set the token budget, start scanning from the
   * last consumed token, invert the scan's result, since scans return true on mismatch, and record
   * the call for error reporting. This one checks for a table reference followed by kind 71, for
   * SelectSubList.
   */
  private boolean lookaheadBetween(int la) {
    lookaheadLimit = la;
    // Scanning starts at token, so the first scanToken steps onto the first unconsumed token;
    // token itself is never moved by a scan.
    lookaheadStart = jj_scanpos = token;
    boolean matched = !lookaheadBetween0();
    // The call is recorded under index 0 whether it matched or not; that index is the case
    // rescanLookaheads uses to replay this scan.
    saveLookahead(0, la);
    return matched;
  }

  /**
   * Checks for the start of a function call: an identifier, up to two more dotted parts and kind
   * 72.
   */
  private boolean lookaheadBooleanFactor(int la) {
    lookaheadLimit = la;
    lookaheadStart = jj_scanpos = token;
    boolean matched = !lookaheadBooleanFactor0();
    saveLookahead(1, la);
    return matched;
  }

  /**
   * Checks for kind 72 followed by kind 49, the start of a parenthesized subquery.
   */
  private boolean lookaheadBooleanTerm(int la) {
    lookaheadLimit = la;
    lookaheadStart = jj_scanpos = token;
    boolean matched = !lookaheadBooleanTerm0();
    saveLookahead(2, la);
    return matched;
  }

  /**
   * Checks that one complete row value element scans from the next token.
   */
  private boolean lookaheadCollate(int la) {
    lookaheadLimit = la;
    lookaheadStart = jj_scanpos = token;
    boolean matched = !lookaheadCollate0();
    saveLookahead(3, la);
    return matched;
  }

  /**
   * Checks for kind 72, a complete search condition and kind 73.
   */
  private boolean lookaheadColumnRef(int la) {
    lookaheadLimit = la;
    lookaheadStart = jj_scanpos = token;
    boolean matched = !lookaheadColumnRef0();
    saveLookahead(4, la);
    return matched;
  }

  /**
   * Checks for a between tail: an optional kind 39, then kind 10 and its bounds.
   */
  private boolean lookaheadColumnAbstract(int la) {
    lookaheadLimit = la;
    lookaheadStart = jj_scanpos = token;
    boolean matched = !lookaheadColumnAbstract0();
    saveLookahead(5, la);
    return matched;
  }

  /**
   * Checks for an in tail: an optional kind 39, kind 27 and its list or subquery.
   */
  private boolean lookaheadComparison(int la) {
    lookaheadLimit = la;
    lookaheadStart = jj_scanpos = token;
    boolean matched = !lookaheadComparison0();
    saveLookahead(6, la);
    return matched;
  }

  /**
   * Checks for a subquery of either form.
   */
  private boolean lookaheadQuery(int la) {
    lookaheadLimit = la;
    lookaheadStart = jj_scanpos = token;
    boolean matched = !lookaheadQuery0();
    saveLookahead(7, la);
    return matched;
  }

  // The scan methods below return true when the input does NOT match,
  // and false when it matches or the lookahead limit has been reached.

  private boolean scanAliasAs() {
    // A single-token step: true unless the next token is kind 8. The frontier test after each step
    // recurs throughout the scans; once it holds, the budget ran out exactly at the newest token
    // and the scan stops with a match.
    if (scanToken(8)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  /**
   * Tests for one row value element by delegating to scanRowValueConstructorElement.
   */
  private boolean lookaheadCollate0() {
    if (scanRowValueConstructorElement()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  /**
   * Optional kind 8, then a required identifier. When the optional step fails, jj_scanpos goes
   * back to xsp so the next step rereads the same token; this restore is how every optional part
   * is scanned.
   */
  private boolean scanDerivedColumnAlias() {
    Token xsp;
    xsp = jj_scanpos;
    if (scanAliasAs()) jj_scanpos = xsp;
    else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    if (scanToken(69)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  /**
   * Kinds 13 and 31 and then a table reference; the first failing step returns true at once.
   */
  private boolean scanCrossJoinClause() {
    if (scanToken(13)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    if (scanToken(31)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    if (scanTableReferenceAbstract()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  /**
   * One repetition of a row list: kind 70 followed by an element.
   */
  private boolean scanCommaRowElement() {
    if (scanToken(70)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    if (scanRowValueConstructorElement()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  /**
   * Third part of a call name, kind 80 then an identifier, reached through
   * scanFunctionNameQualifier.
   */
  private boolean scanFunctionNameTail() {
    if (scanToken(80)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    if (scanToken(69)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  /**
   * A table reference plus an optional join clause, mirroring FromClauseElement.
   */
  private boolean scanFromClauseElement() {
    if (scanTableReferenceAbstract()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    Token xsp;
    xsp = jj_scanpos;
    if (scanJoinClause()) jj_scanpos = xsp;
    else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  /**
   * Kind 72, one element, any number of comma-element pairs and kind 73. The loop restores
   * jj_scanpos after the first failed repetition, so the closing kind is tested where that
   * repetition began.
   */
  private boolean scanParenthesizedRow() {
    if (scanToken(72)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    if (scanRowValueConstructorElement()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    Token xsp;
    while (true) {
      xsp = jj_scanpos;
      if (scanCommaRowElement()) { jj_scanpos = xsp; break; }
      if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    }
    if (scanToken(73)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  /**
   * Tries a single element first and, only if that fails, puts jj_scanpos back and tries the
   * parenthesized list, the same order RowValueConstructor uses.
   */
  private boolean scanRowValueConstructor() {
    Token xsp;
    xsp = jj_scanpos;
    if (scanSingleRowElement()) {
      jj_scanpos = xsp;
      if (scanParenthesizedRow()) return true;
      if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    } else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanSingleRowElement() {
    if (scanRowValueConstructorElement()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  /**
   * Kind 22, one element and a loop of comma-element pairs, mirroring FromClause.
   */
  private boolean scanFromClause() {
    if (scanToken(22)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    if (scanFromClauseElement()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    Token xsp;
    while (true) {
      xsp = jj_scanpos;
      if (scanCommaFromClauseElement()) { jj_scanpos = xsp; break; }
      if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    }
    return false;
  }

  /**
   * A value list first, then a lone kind 68: the same two argument forms FunctionCall accepts.
   */
  private boolean scanFunctionArguments() {
    Token xsp;
    xsp = jj_scanpos;
    if (scanFunctionValueList()) {
      jj_scanpos = xsp;
      if (scanFunctionAsterisk()) return true;
      if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    } else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanFunctionValueList() {
    if (scanValueExpressionList()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  /**
   * One value expression followed by any number of comma-expression pairs.
   */
  private boolean scanValueExpressionList() {
    if (scanValueExpression()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    Token xsp;
    while (true) {
      xsp = jj_scanpos;
      if (scanCommaValueExpression()) { jj_scanpos = xsp; break; }
      if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    }
    return false;
  }

  /**
   * Third part of a call-name start, kind 80 then an identifier, used by
   * scanFunctionStartQualifier.
   */
  private boolean scanFunctionStartTail() {
    if (scanToken(80)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    if (scanToken(69)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  /**
   * A value expression followed by the optional alias scan.
   */
  private boolean scanDerivedColumn() {
    if (scanValueExpression()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    Token xsp;
    xsp = jj_scanpos;
    if (scanDerivedColumnAlias()) jj_scanpos = xsp;
    else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  /**
   * Second part of a call name plus an optional third; with scanFunctionCall this allows one to
   * three parts.
   */
  private boolean scanFunctionNameQualifier() {
    if (scanToken(80)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    if (scanToken(69)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    Token xsp;
    xsp = jj_scanpos;
    if (scanFunctionNameTail()) jj_scanpos = xsp;
    else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean lookaheadBetween0() {
    if (scanAllColumnsOfOneTable()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  /**
   * A table reference followed by kind 71; the kind-71 test is what tells this item apart from a
   * derived column.
   */
  private boolean scanAllColumnsOfOneTable() {
    if (scanTableReferenceAbstract()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    if (scanToken(71)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanFunctionSetQuantifier() {
    if (scanSetQuantifier()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanCommaSelectSubList() {
    if (scanToken(70)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    if (scanSelectSubList()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanFunctionStartQualifier() {
    if (scanToken(80)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    if (scanToken(69)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    Token xsp;
    xsp = jj_scanpos;
    if (scanFunctionStartTail()) jj_scanpos = xsp;
    else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanSelectDerivedColumn() {
    if (scanDerivedColumn()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  /**
   * The full call shape: name parts, kind 72, optional quantifier, optional arguments and kind 73.
   * Inside value expression scans the whole call is checked, not just its start as in
   * lookaheadBooleanFactor0.
   */
  private boolean scanFunctionCall() {
    if (scanToken(69)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    Token xsp;
    xsp = jj_scanpos;
    if (scanFunctionNameQualifier()) jj_scanpos = xsp;
    else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    if (scanToken(72)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    xsp = jj_scanpos;
    if (scanFunctionSetQuantifier()) jj_scanpos = xsp;
    else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    xsp = jj_scanpos;
    if (scanFunctionArguments()) jj_scanpos = xsp;
    else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    if (scanToken(73)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanSelectAllColumns() {
    if (scanAllColumnsOfOneTable()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  /**
   * Tries the table-wide form before the derived column, as SelectSubList does.
   */
  private boolean scanSelectSubList() {
    Token xsp;
    xsp = jj_scanpos;
    if (scanSelectAllColumns()) {
      jj_scanpos = xsp;
      if (scanSelectDerivedColumn()) return true;
      if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    } else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanSelectAsterisk() {
    if (scanToken(68)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  /**
   * An identifier, optional dotted parts and kind 72; the scan stops right after kind 72 without
   * reading any arguments.
   */
  private boolean lookaheadBooleanFactor0() {
    if (scanToken(69)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    Token xsp;
    xsp = jj_scanpos;
    if (scanFunctionStartQualifier()) jj_scanpos = xsp;
    else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    if (scanToken(72)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanMatchFull() {
    if (scanToken(23)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  /**
   * Select items separated by kind 70, using the same restore-on-failure loop as the other list
   * scans.
   */
  private boolean scanSelectSubLists() {
    if (scanSelectSubList()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    Token xsp;
    while (true) {
      xsp = jj_scanpos;
      if (scanCommaSelectSubList()) { jj_scanpos = xsp; break; }
      if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    }
    return false;
  }

  /**
   * Only the two tokens 72 and 49 are checked; the rest of the subquery is left for SQLSubquery to
   * parse and report on.
   */
  private boolean lookaheadBooleanTerm0() {
    if (scanToken(72)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    if (scanToken(49)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  /**
   * A lone kind 68 is tried before the item list.
   */
  private boolean scanSelectList() {
    Token xsp;
    xsp = jj_scanpos;
    if (scanAsteriskSelectList()) {
      jj_scanpos = xsp;
      if (scanSelectSubLists()) return true;
      if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    } else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanAsteriskSelectList() {
    if (scanSelectAsterisk()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  /**
   * Kind 72, a value expression and kind 73.
   */
  private boolean scanParenthesizedValueExpression() {
    if (scanToken(72)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    if (scanValueExpression()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    if (scanToken(73)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanSubqueryPrimary() {
    if (scanSqlSubquery()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanAll() {
    if (scanToken(5)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanColumnPrimary() {
    if (scanColumnReferenceAbstract()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanDistinct() {
    if (scanToken(18)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanFunctionCallPrimary() {
    if (scanFunctionCall()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanLiteralKind64() {
    if (scanToken(64)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanLiteralKind63() {
    if (scanToken(63)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  /**
   * Kind 18 is tried before kind 5; both are single tokens, so the order does not change the
   * outcome.
   */
  private boolean scanSetQuantifier() {
    Token xsp;
    xsp = jj_scanpos;
    if (scanDistinct()) {
      jj_scanpos = xsp;
      if (scanAll()) return true;
      if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    } else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanLiteralKind61() {
    if (scanToken(61)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanSelectSetQuantifier() {
    if (scanSetQuantifier()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanMinusSign() {
    if (scanToken(84)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanNullLiteral() {
    if (scanToken(40)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  /**
   * Kind 46 is tried before kind 23.
   */
  private boolean scanMatchType() {
    Token xsp;
    xsp = jj_scanpos;
    if (scanMatchPartial()) {
      jj_scanpos = xsp;
      if (scanMatchFull()) return true;
      if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    } else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanMatchPartial() {
    if (scanToken(46)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  /**
   * Tries the primary forms in order: kinds 40, 61, 63, 64, a full function call, a column
   * reference, a parenthesized subquery and a parenthesized expression. Each failed try puts
   * jj_scanpos back to xsp so the next starts from the same token, and the first success ends the
   * chain.
   */
  private boolean scanValueExpressionPrimary() {
    Token xsp;
    xsp = jj_scanpos;
    if (scanNullLiteral()) {
      jj_scanpos = xsp;
      if (scanLiteralKind61()) {
        jj_scanpos = xsp;
        if (scanLiteralKind63()) {
          jj_scanpos = xsp;
          if (scanLiteralKind64()) {
            jj_scanpos = xsp;
            if (scanFunctionCallPrimary()) {
              jj_scanpos = xsp;
              if (scanColumnPrimary()) {
                jj_scanpos = xsp;
                if (scanSubqueryPrimary()) {
                  jj_scanpos = xsp;
                  if (scanParenthesizedValueExpression()) return true;
                  if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
                } else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
              } else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
            } else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
          } else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
        } else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
      } else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    } else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanOrderBy() {
    if (scanOrderByClause()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanHaving() {
    if (scanHavingClause()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanGroupBy() {
    if (scanGroupByClause()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanWhere() {
    if (scanWhereClause()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanCollateNameTail() {
    if (scanToken(80)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    if (scanToken(69)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanPlusSign() {
    if (scanToken(83)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanSolidus() {
    if (scanToken(86)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanSign() {
    Token xsp;
    xsp = jj_scanpos;
    if (scanPlusSign()) {
      jj_scanpos = xsp;
      if (scanMinusSign()) return true;
      if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    } else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  /**
   * Mirrors QueryStatement: kind 49, optional quantifier, select list, from clause, then the four
   * optional clauses in the same order.
   */
  private boolean scanQueryStatement() {
    if (scanToken(49)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    Token xsp;
    xsp = jj_scanpos;
    if (scanSelectSetQuantifier()) jj_scanpos = xsp;
    else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    if (scanSelectList()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    if (scanFromClause()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    xsp = jj_scanpos;
    if (scanWhere()) jj_scanpos = xsp;
    else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    xsp = jj_scanpos;
    if (scanGroupBy()) jj_scanpos = xsp;
    else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    xsp = jj_scanpos;
    if (scanHaving()) jj_scanpos = xsp;
    else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    xsp = jj_scanpos;
    if (scanOrderBy()) jj_scanpos = xsp;
    else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  /**
   * An optional sign of kind 83 or 84, then a primary.
   */
  private boolean scanFactor() {
    Token xsp;
    xsp = jj_scanpos;
    if (scanSign()) jj_scanpos = xsp;
    else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    if (scanValueExpressionPrimary()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanOverlapsPredicate() {
    if (scanToken(45)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    if (scanRowValueConstructor()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanConcatenation() {
    if (scanToken(85)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanMultiply() {
    if (scanToken(68)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanMatchUnique() {
    if (scanToken(56)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  /**
   * One operator of kind 68 or 86 followed by a factor: the repeated part of scanTerm.
   */
  private boolean scanTermTail() {
    Token xsp;
    xsp = jj_scanpos;
    if (scanMultiply()) {
      jj_scanpos = xsp;
      if (scanSolidus()) return true;
      if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    } else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    if (scanFactor()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanMinusOperator() {
    if (scanToken(84)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  /**
   * A factor followed by any number of term tails.
   */
  private boolean scanTerm() {
    if (scanFactor()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    Token xsp;
    while (true) {
      xsp = jj_scanpos;
      if (scanTermTail()) { jj_scanpos = xsp; break; }
      if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    }
    return false;
  }

  private boolean scanCollateNameQualifier() {
    if (scanToken(80)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    if (scanToken(69)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    Token xsp;
    xsp = jj_scanpos;
    if (scanCollateNameTail()) jj_scanpos = xsp;
    else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  /**
   * Kind 34, optional kind 56, optional match type, then a subquery.
   */
  private boolean scanMatchPredicate() {
    if (scanToken(34)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    Token xsp;
    xsp = jj_scanpos;
    if (scanMatchUnique()) jj_scanpos = xsp;
    else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    xsp = jj_scanpos;
    if (scanMatchType()) jj_scanpos = xsp;
    else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    if (scanSubqueryAbstract()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanPlusOperator() {
    if (scanToken(83)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanColumnNamePart4() {
    if (scanToken(80)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    if (scanToken(69)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  /**
   * One operator of kind 83, 84 or 85 and a term: the repeated part of scanValueExpression.
   */
  private boolean scanValueExpressionTail() {
    Token xsp;
    xsp = jj_scanpos;
    if (scanPlusOperator()) {
      jj_scanpos = xsp;
      if (scanMinusOperator()) {
        jj_scanpos = xsp;
        if (scanConcatenation()) return true;
        if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
      } else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    } else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    if (scanTerm()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  /**
   * A term followed by any number of tails; the loop stops at the first tail that fails and
   * restores the position to just before it.
   */
  private boolean scanValueExpression() {
    if (scanTerm()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    Token xsp;
    while (true) {
      xsp = jj_scanpos;
      if (scanValueExpressionTail()) { jj_scanpos = xsp; break; }
      if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    }
    return false;
  }

  private boolean scanUniquePredicate() {
    if (scanToken(56)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    if (scanSubqueryAbstract()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  /**
   * Kind 72, a value expression list and kind 73.
   */
  private boolean scanInValueList() {
    if (scanToken(72)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    if (scanValueExpressionList()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    if (scanToken(73)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  /**
   * Third and optional fourth name parts of a column; together with scanColumnNamePart2 this
   * covers the one-to-four part form.
   */
  private boolean scanColumnNamePart3() {
    if (scanToken(80)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    if (scanToken(69)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    Token xsp;
    xsp = jj_scanpos;
    if (scanColumnNamePart4()) jj_scanpos = xsp;
    else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanExistsPredicate() {
    if (scanToken(20)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    if (scanSubqueryAbstract()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  /**
   * Kind 12, an identifier and up to two more dotted parts.
   */
  private boolean scanCollateClause() {
    if (scanToken(12)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    if (scanToken(69)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    Token xsp;
    xsp = jj_scanpos;
    if (scanCollateNameQualifier()) jj_scanpos = xsp;
    else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanNullNot() {
    if (scanToken(39)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  /**
   * Kind 30, an optional kind 39, then kind 40.
   */
  private boolean scanNullPredicate() {
    if (scanToken(30)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    Token xsp;
    xsp = jj_scanpos;
    if (scanNullNot()) jj_scanpos = xsp;
    else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    if (scanToken(40)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  /**
   * The fixed five-token form 36 80 69 80 69.
   */
  private boolean scanLocalColumnReference() {
    if (scanToken(36)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    if (scanToken(80)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    if (scanToken(69)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    if (scanToken(80)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    if (scanToken(69)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanColumnNamePart2() {
    if (scanToken(80)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    if (scanToken(69)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    Token xsp;
    xsp = jj_scanpos;
    if (scanColumnNamePart3()) jj_scanpos = xsp;
    else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanComparisonKind87() {
    if (scanToken(87)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean lookaheadQuery0() {
    if (scanSubqueryAbstract()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanLikeEscape() {
    if (scanToken(19)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    if (scanValueExpression()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanLikeNot() {
    if (scanToken(39)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  /**
   * Optional kind 39, kind 33, a pattern expression and an optional escape part.
   */
  private boolean scanLikePredicate() {
    Token xsp;
    xsp = jj_scanpos;
    if (scanLikeNot()) jj_scanpos = xsp;
    else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    if (scanToken(33)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    if (scanValueExpression()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    xsp = jj_scanpos;
    if (scanLikeEscape()) jj_scanpos = xsp;
    else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanComparisonKind79() {
    if (scanToken(79)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  /**
   * An identifier followed by up to three more dotted parts.
   */
  private boolean scanColumnReference() {
    if (scanToken(69)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    Token xsp;
    xsp = jj_scanpos;
    if (scanColumnNamePart2()) jj_scanpos = xsp;
    else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanJrSymbolKind82() {
    if (scanToken(82)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanComparisonKind78() {
    if (scanToken(78)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanInNot() {
    if (scanToken(39)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  /**
   * Optional kind 39, kind 27, then a subquery or else a parenthesized value list. It reuses
   * lookaheadQuery0 for the subquery test, in the same order InPredicate uses.
   */
  private boolean scanInPredicate() {
    Token xsp;
    xsp = jj_scanpos;
    if (scanInNot()) jj_scanpos = xsp;
    else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    if (scanToken(27)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    xsp = jj_scanpos;
    if (lookaheadQuery0()) {
      jj_scanpos = xsp;
      if (scanInValueList()) return true;
      if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    } else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanLocalTableAs() {
    if (scanToken(8)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanJrSymbolKind81() {
    if (scanToken(81)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanLocalTableAlias() {
    Token xsp;
    xsp = jj_scanpos;
    if (scanLocalTableAs()) jj_scanpos = xsp;
    else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    if (scanToken(69)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanQuantifierAny() {
    if (scanToken(7)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  /**
   * Kind 81 or 82, then an identifier.
   */
  private boolean scanJrColumnReference() {
    Token xsp;
    xsp = jj_scanpos;
    if (scanJrSymbolKind81()) {
      jj_scanpos = xsp;
      if (scanJrSymbolKind82()) return true;
      if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    } else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    if (scanToken(69)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanComparisonKind77() {
    if (scanToken(77)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanComparisonKind76() {
    if (scanToken(76)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanBetweenNot() {
    if (scanToken(39)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanColumnLocal() {
    if (scanLocalColumnReference()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  /**
   * Optional 39, 10, row, 6, row. With the budget of 2 that Predicate gives it, the scan stops
   * with a match after kind 10 when kind 39 came first, and otherwise after the first token of the
   * lower bound.
   */
  private boolean scanBetweenPredicate() {
    Token xsp;
    xsp = jj_scanpos;
    if (scanBetweenNot()) jj_scanpos = xsp;
    else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    if (scanToken(10)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    if (scanRowValueConstructor()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    if (scanToken(6)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    if (scanRowValueConstructor()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanColumnQualified() {
    if (scanColumnReference()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanColumnJr() {
    if (scanJrColumnReference()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanQuantifierSome() {
    if (scanToken(50)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  /**
   * Tries the kind-81/82 form, then the named form, then the local form; each starts with a
   * different kind, so at most one can match.
   */
  private boolean scanColumnReferenceAbstract() {
    Token xsp;
    xsp = jj_scanpos;
    if (scanColumnJr()) {
      jj_scanpos = xsp;
      if (scanColumnQualified()) {
        jj_scanpos = xsp;
        if (scanColumnLocal()) return true;
        if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
      } else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    } else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanTableNamePart3() {
    if (scanToken(80)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    if (scanToken(69)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanComparisonKind75() {
    if (scanToken(75)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanIsUnknown() {
    if (scanToken(57)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  /**
   * Kind 5, then 50, then 7.
   */
  private boolean scanComparisonQuantifier() {
    Token xsp;
    xsp = jj_scanpos;
    if (scanQuantifierAll()) {
      jj_scanpos = xsp;
      if (scanQuantifierSome()) {
        jj_scanpos = xsp;
        if (scanQuantifierAny()) return true;
        if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
      } else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    } else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanQuantifierAll() {
    if (scanToken(5)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanComparisonKind74() {
    if (scanToken(74)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  /**
   * One of the seven comparison kinds, an optional quantifier, then a row value.
   */
  private boolean scanComparisonPredicate() {
    Token xsp;
    xsp = jj_scanpos;
    if (scanComparisonKind74()) {
      jj_scanpos = xsp;
      if (scanComparisonKind75()) {
        jj_scanpos = xsp;
        if (scanComparisonKind76()) {
          jj_scanpos = xsp;
          if (scanComparisonKind77()) {
            jj_scanpos = xsp;
            if (scanComparisonKind78()) {
              jj_scanpos = xsp;
              if (scanComparisonKind79()) {
                jj_scanpos = xsp;
                if (scanComparisonKind87()) return true;
                if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
              } else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
            } else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
          } else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
        } else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
      } else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    } else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    xsp = jj_scanpos;
    if (scanComparisonQuantifier()) jj_scanpos = xsp;
    else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    if (scanRowValueConstructor()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  /**
   * Kinds 36, 80 and an identifier, then an optional alias.
   */
  private boolean scanLocalTableReference() {
    if (scanToken(36)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    if (scanToken(80)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    if (scanToken(69)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    Token xsp;
    xsp = jj_scanpos;
    if (scanLocalTableAlias()) jj_scanpos = xsp;
    else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanTableNamePart2() {
    if (scanToken(80)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    if (scanToken(69)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    Token xsp;
    xsp = jj_scanpos;
    if (scanTableNamePart3()) jj_scanpos = xsp;
    else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanIsFalse() {
    if (scanToken(21)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanPredicateOverlaps() {
    if (scanOverlapsPredicate()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanPredicateMatch() {
    if (scanMatchPredicate()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanPredicateNull() {
    if (scanNullPredicate()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanPredicateLike() {
    if (scanLikePredicate()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean lookaheadComparison0() {
    if (scanInPredicate()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean lookaheadColumnAbstract0() {
    if (scanBetweenPredicate()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanPredicateComparison() {
    if (scanComparisonPredicate()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanCommaSortSpecification() {
    if (scanToken(70)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    if (scanSortSpecification()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanSortKind61() {
    if (scanToken(61)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanTableAs() {
    if (scanToken(8)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanExplicitFalse() {
    if (scanToken(21)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanTableAlias() {
    Token xsp;
    xsp = jj_scanpos;
    if (scanTableAs()) jj_scanpos = xsp;
    else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    if (scanToken(69)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanIsTrue() {
    if (scanToken(54)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  /**
   * A row value followed by one tail, tried as comparison, between, in, like, null, match and
   * overlaps. Between and in reuse the scan bodies that Predicate's lookaheads call, so both paths
   * accept the same tails.
   */
  private boolean scanRowPredicate() {
    if (scanRowValueConstructor()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    Token xsp;
    xsp = jj_scanpos;
    if (scanPredicateComparison()) {
      jj_scanpos = xsp;
      if (lookaheadColumnAbstract0()) {
        jj_scanpos = xsp;
        if (lookaheadComparison0()) {
          jj_scanpos = xsp;
          if (scanPredicateLike()) {
            jj_scanpos = xsp;
            if (scanPredicateNull()) {
              jj_scanpos = xsp;
              if (scanPredicateMatch()) {
                jj_scanpos = xsp;
                if (scanPredicateOverlaps()) return true;
                if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
              } else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
            } else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
          } else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
        } else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
      } else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    } else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanPredicateUnique() {
    if (scanUniquePredicate()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanPredicateExists() {
    if (scanExistsPredicate()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  /**
   * An identifier, up to two more dotted parts and an optional alias.
   */
  private boolean scanTableReference() {
    if (scanToken(69)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    Token xsp;
    xsp = jj_scanpos;
    if (scanTableNamePart2()) jj_scanpos = xsp;
    else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    xsp = jj_scanpos;
    if (scanTableAlias()) jj_scanpos = xsp;
    else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  /**
   * Exists and unique are tried before the row-based predicates; their first kinds 20 and 56
   * cannot start a row value, so the order only saves work.
   */
  private boolean scanPredicate() {
    Token xsp;
    xsp = jj_scanpos;
    if (scanPredicateExists()) {
      jj_scanpos = xsp;
      if (scanPredicateUnique()) {
        jj_scanpos = xsp;
        if (scanRowPredicate()) return true;
        if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
      } else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    } else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanDesc() {
    if (scanToken(17)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanNamedTable() {
    if (scanTableReference()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanExplicitTrue() {
    if (scanToken(54)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  /**
   * Local form first, then the named form.
   */
  private boolean scanTableReferenceAbstract() {
    Token xsp;
    xsp = jj_scanpos;
    if (scanLocalTable()) {
      jj_scanpos = xsp;
      if (scanNamedTable()) return true;
      if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    } else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanLocalTable() {
    if (scanLocalTableReference()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanExplicitBoolean() {
    Token xsp;
    xsp = jj_scanpos;
    if (scanExplicitTrue()) {
      jj_scanpos = xsp;
      if (scanExplicitFalse()) return true;
      if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    } else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanIsNot() {
    if (scanToken(39)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanGroupingCollate() {
    if (scanCollateClause()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  /**
   * Kind 72, a full search condition and kind 73.
   */
  private boolean lookaheadColumnRef0() {
    if (scanToken(72)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    if (scanSearchCondition()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    if (scanToken(73)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanAsc() {
    if (scanToken(9)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanOrdering() {
    Token xsp;
    xsp = jj_scanpos;
    if (scanAsc()) {
      jj_scanpos = xsp;
      if (scanDesc()) return true;
      if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    } else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanJoinOperatorKind79() {
    if (scanToken(79)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanCommaUsingColumn() {
    if (scanToken(70)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    if (scanColumnReferenceAbstract()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanSortCollate() {
    if (scanCollateClause()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanSortColumn() {
    if (scanColumnReferenceAbstract()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanCommaGroupingColumn() {
    if (scanToken(70)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    if (scanGroupingColumnReference()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  /**
   * A column or kind-61 key, an optional collate clause and an optional ordering.
   */
  private boolean scanSortSpecification() {
    Token xsp;
    xsp = jj_scanpos;
    if (scanSortColumn()) {
      jj_scanpos = xsp;
      if (scanSortKind61()) return true;
      if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    } else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    xsp = jj_scanpos;
    if (scanSortCollate()) jj_scanpos = xsp;
    else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    xsp = jj_scanpos;
    if (scanOrdering()) jj_scanpos = xsp;
    else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanUnionJoin() {
    if (scanToken(55)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  /**
   * Kind 30, an optional kind 39, then kind 54, 21 or 57.
   */
  private boolean scanTruthTest() {
    if (scanToken(30)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    Token xsp;
    xsp = jj_scanpos;
    if (scanIsNot()) jj_scanpos = xsp;
    else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    xsp = jj_scanpos;
    if (scanIsTrue()) {
      jj_scanpos = xsp;
      if (scanIsFalse()) {
        jj_scanpos = xsp;
        if (scanIsUnknown()) return true;
        if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
      } else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    } else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanFactorPredicate() {
    if (scanPredicate()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanParenthesizedSearchCondition() {
    if (scanToken(72)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    if (scanSearchCondition()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    if (scanToken(73)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanFactorExplicitBoolean() {
    if (scanExplicitBoolean()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanJoinOperatorKind78() {
    if (scanToken(78)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanOrderByClause() {
    if (scanToken(43)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    if (scanToken(11)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    if (scanSortSpecification()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    Token xsp;
    while (true) {
      xsp = jj_scanpos;
      if (scanCommaSortSpecification()) { jj_scanpos = xsp; break; }
      if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    }
    return false;
  }

  private boolean scanFactorNot() {
    if (scanToken(39)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  /**
   * Optional kind 39, then an explicit boolean, a parenthesized search condition or a predicate,
   * then an optional truth test. The parenthesized condition is tried before the predicate, so a
   * nested condition wins when both would scan.
   */
  private boolean scanBooleanFactor() {
    Token xsp;
    xsp = jj_scanpos;
    if (scanFactorNot()) jj_scanpos = xsp;
    else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    xsp = jj_scanpos;
    if (scanFactorExplicitBoolean()) {
      jj_scanpos = xsp;
      if (scanParenthesizedSearchCondition()) {
        jj_scanpos = xsp;
        if (scanFactorPredicate()) return true;
        if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
      } else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    } else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    xsp = jj_scanpos;
    if (scanTruthTest()) jj_scanpos = xsp;
    else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanHavingClause() {
    if (scanToken(25)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    if (scanSearchCondition()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanJoinOperatorKind77() {
    if (scanToken(77)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanOuter() {
    if (scanToken(44)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanGroupingColumnReference() {
    if (scanColumnReferenceAbstract()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    Token xsp;
    xsp = jj_scanpos;
    if (scanGroupingCollate()) jj_scanpos = xsp;
    else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanAndBooleanFactor() {
    if (scanToken(6)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    if (scanBooleanFactor()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  /**
   * Boolean factors separated by kind 6.
   */
  private boolean scanBooleanTerm() {
    if (scanBooleanFactor()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    Token xsp;
    while (true) {
      xsp = jj_scanpos;
      if (scanAndBooleanFactor()) { jj_scanpos = xsp; break; }
      if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    }
    return false;
  }

  private boolean scanGroupByClause() {
    if (scanToken(24)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    if (scanToken(11)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    if (scanGroupingColumnReference()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    Token xsp;
    while (true) {
      xsp = jj_scanpos;
      if (scanCommaGroupingColumn()) { jj_scanpos = xsp; break; }
      if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    }
    return false;
  }

  private boolean scanJoinOperatorKind76() {
    if (scanToken(76)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanWhereClause() {
    if (scanToken(59)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    if (scanSearchCondition()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanFullJoin() {
    if (scanToken(23)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanOrBooleanTerm() {
    if (scanToken(42)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    if (scanBooleanTerm()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanJoinOperatorKind75() {
    if (scanToken(75)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanNamedColumnsJoin() {
    if (scanToken(58)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    if (scanToken(72)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    if (scanColumnReferenceAbstract()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    Token xsp;
    while (true) {
      xsp = jj_scanpos;
      if (scanCommaUsingColumn()) { jj_scanpos = xsp; break; }
      if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    }
    if (scanToken(73)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  /**
   * Boolean terms separated by kind 42. It recurses through scanBooleanFactor for nested
   * parentheses, which is why lookaheadColumnRef gives it an unbounded budget.
   */
  private boolean scanSearchCondition() {
    if (scanBooleanTerm()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    Token xsp;
    while (true) {
      xsp = jj_scanpos;
      if (scanOrBooleanTerm()) { jj_scanpos = xsp; break; }
      if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    }
    return false;
  }

  private boolean scanJoinOperatorKind74() {
    if (scanToken(74)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  /**
   * A column, one comparator of kinds 74 to 79, and a second column.
   */
  private boolean scanJoinPredicate() {
    if (scanColumnReferenceAbstract()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    Token xsp;
    xsp = jj_scanpos;
    if (scanJoinOperatorKind74()) {
      jj_scanpos = xsp;
      if (scanJoinOperatorKind75()) {
        jj_scanpos = xsp;
        if (scanJoinOperatorKind76()) {
          jj_scanpos = xsp;
          if (scanJoinOperatorKind77()) {
            jj_scanpos = xsp;
            if (scanJoinOperatorKind78()) {
              jj_scanpos = xsp;
              if (scanJoinOperatorKind79()) return true;
              if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
            } else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
          } else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
        } else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
      } else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    } else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    if (scanColumnReferenceAbstract()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanRightJoin() {
    if (scanToken(47)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanJrSubquery() {
    if (scanToken(81)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    if (scanToken(69)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanParenthesizedJoinPredicate() {
    if (scanToken(72)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    if (scanCompositeJoinPredicate()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    if (scanToken(73)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanJoinQualified() {
    if (scanQualifiedJoin()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanSimpleJoinPredicate() {
    if (scanJoinPredicate()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  /**
   * A single join predicate, or the same rule inside kinds 72 and 73.
   */
  private boolean scanCompositeJoinPredicate() {
    Token xsp;
    xsp = jj_scanpos;
    if (scanSimpleJoinPredicate()) {
      jj_scanpos = xsp;
      if (scanParenthesizedJoinPredicate()) return true;
      if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    } else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanJoinCondition() {
    if (scanToken(41)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    if (scanCompositeJoinPredicate()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  /**
   * Kind 72, a full statement scan and kind 73.
   */
  private boolean scanSqlSubquery() {
    if (scanToken(72)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    if (scanQueryStatement()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    if (scanToken(73)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanLeftJoin() {
    if (scanToken(32)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanJoinUsing() {
    if (scanNamedColumnsJoin()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  /**
   * Kind 32, 47 or 23, followed by an optional kind 44.
   */
  private boolean scanOuterJoinType() {
    Token xsp;
    xsp = jj_scanpos;
    if (scanLeftJoin()) {
      jj_scanpos = xsp;
      if (scanRightJoin()) {
        jj_scanpos = xsp;
        if (scanFullJoin()) return true;
        if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
      } else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    } else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    xsp = jj_scanpos;
    if (scanOuter()) jj_scanpos = xsp;
    else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanJoinOn() {
    if (scanJoinCondition()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanJoinSpecification() {
    Token xsp;
    xsp = jj_scanpos;
    if (scanJoinOn()) {
      jj_scanpos = xsp;
      if (scanJoinUsing()) return true;
      if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    } else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanSubquerySql() {
    if (scanSqlSubquery()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanSubqueryJr() {
    if (scanJrSubquery()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanJoinCross() {
    if (scanCrossJoinClause()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  /**
   * A cross join is tried before a qualified join.
   */
  private boolean scanJoinClause() {
    Token xsp;
    xsp = jj_scanpos;
    if (scanJoinCross()) {
      jj_scanpos = xsp;
      if (scanJoinQualified()) return true;
      if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    } else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanCommaValueExpression() {
    if (scanToken(70)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    if (scanValueExpression()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanCommaFromClauseElement() {
    if (scanToken(70)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    if (scanFromClauseElement()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  /**
   * Tries the kind-81 form before the parenthesized one; either form is recognizable within its
   * first two tokens, which InPredicate's 2-token lookahead depends on.
   */
  private boolean scanSubqueryAbstract() {
    Token xsp;
    xsp = jj_scanpos;
    if (scanSubqueryJr()) {
      jj_scanpos = xsp;
      if (scanSubquerySql()) return true;
      if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    } else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanFunctionAsterisk() {
    if (scanToken(68)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanOptionalJoinSpecification() {
    if (scanJoinSpecification()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanInnerJoin() {
    if (scanToken(28)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  /**
   * Kind 28, then the outer types, then kind 55.
   */
  private boolean scanJoinType() {
    Token xsp;
    xsp = jj_scanpos;
    if (scanInnerJoin()) {
      jj_scanpos = xsp;
      if (scanOuterJoinType()) {
        jj_scanpos = xsp;
        if (scanUnionJoin()) return true;
        if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
      } else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    } else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanNatural() {
    if (scanToken(38)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanElementValueExpression() {
    if (scanValueExpression()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  /**
   * Kind 16 first, then a value expression.
   */
  private boolean scanRowValueConstructorElement() {
    Token xsp;
    xsp = jj_scanpos;
    if (scanRowElementKind16()) {
      jj_scanpos = xsp;
      if (scanElementValueExpression()) return true;
      if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    } else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  private boolean scanRowElementKind16() {
    if (scanToken(16)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  /**
   * Optional kind 38, optional join type, kind 31, a table reference and an optional join
   * specification.
   */
  private boolean scanQualifiedJoin() {
    Token xsp;
    xsp = jj_scanpos;
    if (scanNatural()) jj_scanpos = xsp;
    else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    xsp = jj_scanpos;
    if (scanJoinType()) jj_scanpos = xsp;
    else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    if (scanToken(31)) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    if (scanTableReferenceAbstract()) return true;
    if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    xsp = jj_scanpos;
    if (scanOptionalJoinSpecification()) jj_scanpos = xsp;
    else if (lookaheadLimit == 0 && jj_scanpos == lookaheadStart) return false;
    return false;
  }

  /**
   * When true, getToken counts ahead from jj_scanpos instead of from token.
   */
  public boolean lookingAhead = false;
  /**
   * Counts matched consumes; choice-point slots and lookahead records store it to tie themselves
   * to the token position where they were made.
   */
  private int generation;
  /**
   * One slot per choice point, 88 in all. A slot holds the generation at which its branch test
   * last fell through to the default case.
   */
  private final int[] jj_la1 = new int[88];
  /**
   * Per choice point, bit j of this word marks token kind j as acceptable there; expectedMask1
   * covers kinds 32 plus j and expectedMask2 kinds 64 plus j.
   */
  private final int[] expectedMask0 = {262176, 0, 16777216, 33554432, 0, 262176, 0, 0, 0, 256, 256, 0, -1870651392,
          -1870651392, 0, 8388608, 0, 276824064, 276824064, 0, 0, 0, 0, 0, 0, 4096, 0, 0, 4096, 131584, 131584, 0, 0,
          0, 256, 256, 256, 256, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 262176, 0, 0, 0, 0, 0, 65536,
          0, 0, 64, 0, 2097152, 1114112, 0, 2097152, 1073741824, 2097152, 0, 1073741824, 1114112, 0, 160, 160, 0, 0,
          0, 0, 524288, 0, 0, 8388608, 8388608};
  private final int[] expectedMask1 = {0, 134217728, 0, 0, 2048, 0, 0, -1610612464, -1610612464, 0, 0, 0,
          8421441, 8421441, 64, 32769, 4096, 8421377, 8421377, 67109376, 67109376, 16, 0, 0, 0, 0, 0, 536870928, 0, 0,
          0, 16, 0, 0, 0, 0, 0, 0, 16, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1610612480, 16, 0, 0, 0, 0, -1610612464,
          -1610612464, 0, 0, 0, -1610612464, 0, 1024, 0, 128, 4194304, -1593835248, 128, 37748736, 0, 4194304, 0,
          8326, -1593835248, 0, 262144, 262144, 128, 128, 0, 128, 0, 128, 16777216, 16384, 16384};
  private final int[] expectedMask2 = {0, 0, 0, 0, 0, 0, 64, 1966385, 1966369, 0, 32, 64, 0, 0, 0, 0, 0, 0, 0, 0, 0,
          393504, 64512, 64, 64, 0, 64, 393248, 0, 0, 0, 32, 65536, 65536, 0, 32, 0, 32, 393248, 393216, 65536, 65536,
          65536, 65536, 65536, 3670016, 3670016, 4194320, 4194320, 1572864, 1572864, 1, 393248, 256, 65536, 65536, 0,
          1966385, 1966385, 64, 64, 256, 1966369, 131328, 0, 0, 0, 0, 1966369, 0, 0, 0, 0, 8453120, 0, 1966369,
          8453120, 0, 0, 0, 0, 256, 0, 0, 0, 0, 0, 0};
  /**
   * Per lookahead method, a chain of recent call records, indexed 0 to 7 by the index each
   * lookahead method passes to saveLookahead.
   */
  private final JJCalls[] lookaheadCalls = new JJCalls[8];
  /**
   * True only while rescanLookaheads runs; it makes scanToken report expected tokens.
   */
  private boolean rescanning = false;
  /**
   * Matched consumes since the last pruning pass in jj_consume_token.
   */
  private int consumeCount = 0;

  public QueryParser(InputStream stream) {
    charStream = new SimpleCharStream(stream, 1, 1);
    token_source = new QueryParserTokenManager(charStream);
    token = new Token();
    jj_ntk = -1;
    generation = 0;
    // -1 in every slot means no choice point has been recorded yet; generation starts at 0, so a
    // slot holding 0 would already look current.
    for (int i = 0; i < 88; i++) jj_la1[i] = -1;
    // Each chain starts with one empty record, so saveLookahead and rescanLookaheads can walk it
    // without a null check.
    for (int i = 0; i < lookaheadCalls.length; i++) lookaheadCalls[i] = new JJCalls();
  }

  /**
   * Restarts this parser on new input and also empties the node stack, so one instance can parse
   * several inputs in turn.
   */
  public void ReInit(InputStream stream) {
    charStream.ReInit(stream, 1, 1);
    token_source.ReInit(charStream);
    token = new Token();
    jj_ntk = -1;
    jjtree.reset();
    generation = 0;
    for (int i = 0; i < 88; i++) jj_la1[i] = -1;
    for (int i = 0; i < lookaheadCalls.length; i++) lookaheadCalls[i] = new JJCalls();
  }

  /**
   * Same setup as the stream constructor, reading characters from a Reader instead.
   */
  public QueryParser(Reader reader) {
    charStream = new SimpleCharStream(reader, 1, 1);
    token_source = new QueryParserTokenManager(charStream);
    token = new Token();
    jj_ntk = -1;
    generation = 0;
    for (int i = 0; i < 88; i++) jj_la1[i] = -1;
    for (int i = 0; i < lookaheadCalls.length; i++) lookaheadCalls[i] = new JJCalls();
  }

  /**
   * Reader counterpart of the stream ReInit, with the same resets.
   */
  public void ReInit(Reader reader) {
    charStream.ReInit(reader, 1, 1);
    token_source.ReInit(charStream);
    token = new Token();
    jj_ntk = -1;
    jjtree.reset();
    generation = 0;
    for (int i = 0; i < 88; i++) jj_la1[i] = -1;
    for (int i = 0; i < lookaheadCalls.length; i++) lookaheadCalls[i] = new JJCalls();
  }

  /**
   * Takes tokens from an existing token manager; no character stream is created here.
   */
  public QueryParser(QueryParserTokenManager token_source) {
    this.token_source = token_source;
    token = new Token();
    jj_ntk = -1;
    generation = 0;
    for (int i = 0; i < 88; i++) jj_la1[i] = -1;
    for (int i = 0; i < lookaheadCalls.length; i++) lookaheadCalls[i] = new JJCalls();
  }

  /**
   * Switches to another token manager and resets the token chain, node stack, slots and lookahead
   * chains.
   */
  public void ReInit(QueryParserTokenManager token_source) {
    this.token_source = token_source;
    token = new Token();
    jj_ntk = -1;
    jjtree.reset();
    generation = 0;
    for (int i = 0; i < 88; i++) jj_la1[i] = -1;
    for (int i = 0; i < lookaheadCalls.length; i++) lookaheadCalls[i] = new JJCalls();
  }

  /**
   * Advances to the next token and returns it when its kind matches. On a mismatch token is put
   * back, so the failed token stays unconsumed, and the exception built by generateParseException
   * is thrown.
   */
  private Token jj_consume_token(int kind) throws ParseException {
    Token oldToken;
    // A token already linked by peekKind or a scan is reused; otherwise the token manager supplies
    // one and it is linked after the current token.
    if ((oldToken = token).next != null) token = token.next;
    else token = token.next = token_source.getNextToken();
    jj_ntk = -1;
    if (token.kind == kind) {
      // generation only rises on a match, so every slot stamped with the current generation refers
      // to the token that just failed.
      generation++;
      // periodically drop cached lookahead start tokens that can no longer be used
      if (++consumeCount > 100) {
        consumeCount = 0;
        for (int i = 0; i < lookaheadCalls.length; i++) {
          for (JJCalls c = lookaheadCalls[i]; c != null; c = c.next) {
            // Records with gen below generation only covered tokens that are now consumed, and
            // rescanLookaheads replays only records with gen above generation, so dropping their
            // first token loses nothing.
            if (c.gen < generation) c.first = null;
          }
        }
      }
      return token;
    }
    token = oldToken;
    expectedKind = kind;
    throw generateParseException();
  }

  /**
   * Moves jj_scanpos one token on and returns true when that token is not of the given kind.
   * Stepping beyond the frontier spends one unit of lookaheadLimit and fetches the token if
   * needed. With a budget of 2 and tokens 39 10 ahead, the first call leaves the budget at 1 and
   * the second at 0, after which the caller's frontier test stops the scan as a match.
   */
  private boolean scanToken(int kind) {
    if (jj_scanpos == lookaheadStart) {
      lookaheadLimit--;
      if (jj_scanpos.next == null) {
        lookaheadStart = jj_scanpos = jj_scanpos.next = token_source.getNextToken();
      } else {
        lookaheadStart = jj_scanpos = jj_scanpos.next;
      }
    } else {
      jj_scanpos = jj_scanpos.next;
    }
    // During error reporting, the distance from token to jj_scanpos is the position at which this
    // kind was expected. A null tok means jj_scanpos was not found ahead of token, and nothing is
    // recorded.
    if (rescanning) {
      int i = 0;
      Token tok = token;
      while (tok != null && tok != jj_scanpos) { i++; tok = tok.next; }
      if (tok != null) addErrorToken(kind, i);
    }
    return (jj_scanpos.kind != kind);
  }

  /**
   * Public unconditional advance; unlike jj_consume_token it checks no kind and always raises
   * generation.
   */
  final public Token getNextToken() {
    if (token.next != null) token = token.next;
    else token = token.next = token_source.getNextToken();
    jj_ntk = -1;
    generation++;
    return token;
  }

  /**
   * Returns the token index places ahead without consuming it, fetching as needed: 0 gives the
   * current token and 1 the next.
   */
  final public Token getToken(int index) {
    Token t = lookingAhead ? jj_scanpos : token;
    for (int i = 0; i < index; i++) {
      if (t.next != null) t = t.next;
      else t = t.next = token_source.getNextToken();
    }
    return t;
  }

  /**
   * Fetches the next token if needed, caches its kind in jj_ntk and returns that kind; the token
   * stays unconsumed.
   */
  private int peekKind() {
    if ((jj_nt=token.next) == null)
      return (jj_ntk = (token.next=token_source.getNextToken()).kind);
    else
      return (jj_ntk = jj_nt.kind);
  }

  /**
   * Expected token sequences gathered for the next ParseException, each an int array of kinds.
   */
  private Vector expectedSequences = new Vector<>();
  private int[] expectedSequence;
  private int expectedKind = -1;
  /**
   * Kinds along the scan path being recorded, one per position; only the first 100 positions are
   * kept.
   */
  private int[] lastTokens = new int[100];
  private int lastTokensEnd;

  /**
   * Builds multi-token expected sequences from the positions scanToken reports during rescanning.
   * A call at the next position extends the current path; any other call first saves the path so
   * far, skipping exact duplicates, then restarts at the given position. Calls (a,1), (b,2), (c,1)
   * save [a, b] and leave [c] pending, and the final call with position 0 saves whatever is
   * pending.
   */
  private void addErrorToken(int kind, int pos) {
    if (pos >= 100) return;
    if (pos == lastTokensEnd + 1) {
      lastTokens[lastTokensEnd++] = kind;
    } else if (lastTokensEnd != 0) {
      expectedSequence = new int[lastTokensEnd];
      for (int i = 0; i < lastTokensEnd; i++) {
        expectedSequence[i] = lastTokens[i];
      }
      boolean exists = false;
      for (Enumeration e = expectedSequences.elements(); e.hasMoreElements();) {
        int[] oldentry = (int[])(e.nextElement());
        if (oldentry.length == expectedSequence.length) {
          exists = true;
          for (int i = 0; i < expectedSequence.length; i++) {
            if (oldentry[i] != expectedSequence[i]) {
              exists = false;
              break;
            }
          }
          if (exists) break;
        }
      }
      if (!exists) expectedSequences.addElement(expectedSequence);
      if (pos != 0) lastTokens[(lastTokensEnd = pos) - 1] = kind;
    }
  }

  /**
   * Gathers every kind that would have been accepted at the failing token and wraps them, with the
   * current token and the token images, in a ParseException. Single kinds come from the kind
   * passed to jj_consume_token and from the masks of each choice point whose slot equals the
   * current generation; longer sequences come from replaying lookaheads.
   */
  public final ParseException generateParseException() {
    expectedSequences.removeAllElements();
    boolean[] la1tokens = new boolean[88];
    for (int i = 0; i < 88; i++) {
      la1tokens[i] = false;
    }
    // expectedKind is cleared after use so a later error does not list it again.
    if (expectedKind >= 0) {
      la1tokens[expectedKind] = true;
      expectedKind = -1;
    }
    for (int i = 0; i < 88; i++) {
      if (jj_la1[i] == generation) {
        for (int j = 0; j < 32; j++) {
          if ((expectedMask0[i] & (1<<j)) != 0) {
            la1tokens[j] = true;
          }
          if ((expectedMask1[i] & (1<<j)) != 0) {
            la1tokens[32+j] = true;
          }
          if ((expectedMask2[i] & (1<<j)) != 0) {
            la1tokens[64+j] = true;
          }
        }
      }
    }
    for (int i = 0; i < 88; i++) {
      if (la1tokens[i]) {
        expectedSequence = new int[1];
        expectedSequence[0] = i;
        expectedSequences.addElement(expectedSequence);
      }
    }
    // The path is emptied before the replay so the first reported position starts a fresh
    // sequence.
    lastTokensEnd = 0;
    rescanLookaheads();
    addErrorToken(0, 0);
    int[][] exptokseq = new int[expectedSequences.size()][];
    for (int i = 0; i < expectedSequences.size(); i++) {
      exptokseq[i] = (int[])expectedSequences.elementAt(i);
    }
    return new ParseException(token, exptokseq, QueryParserConstants.tokenImage);
  }

  /**
   * Both tracing switches have empty bodies, so calling them changes nothing.
   */
  final public void enable_tracing() {
  }

  final public void disable_tracing() {
  }

  // replays the pending lookaheads so that their expected tokens end up in the error report
  private void rescanLookaheads() {
    // Only records whose gen is above the current generation are replayed, which are the scans
    // that looked past the failing token. Each is rerun from its saved first token with its
    // original budget, and pruned records with a null first token are never among them.
    rescanning = true;
    for (int i = 0; i < 8; i++) {
      JJCalls p = lookaheadCalls[i];
      do {
        if (p.gen > generation) {
          lookaheadLimit = p.arg; lookaheadStart = jj_scanpos = p.first;
          // The case numbers match the index each lookahead method passes to saveLookahead.
          switch (i) {
            case 0: lookaheadBetween0(); break;
            case 1: lookaheadBooleanFactor0(); break;
            case 2: lookaheadBooleanTerm0(); break;
            case 3: lookaheadCollate0(); break;
            case 4: lookaheadColumnRef0(); break;
            case 5: lookaheadColumnAbstract0(); break;
            case 6: lookaheadComparison0(); break;
            case 7: lookaheadQuery0(); break;
          }
        }
        p = p.next;
      } while (p != null);
    }
    rescanning = false;
  }

  /**
   * Finds a slot for a record of lookahead index. Records still ahead of the current generation
   * are kept, so the walk reuses the first stale record or appends a new one at the end of the
   * chain.
   */
  private void saveLookahead(int index, int la) {
    JJCalls p = lookaheadCalls[index];
    while (p.gen > generation) {
      if (p.next == null) { p = p.next = new JJCalls(); break; }
      p = p.next;
    }
    // gen becomes generation plus the number of new tokens the scan stepped onto: with la 9 and a
    // scan that stopped after 3 tokens, lookaheadLimit is 6 and gen is generation plus 3. When la
    // is Integer.MAX_VALUE, generation plus la wraps around, and subtracting lookaheadLimit wraps
    // it back, so the result is still generation plus the tokens used.
    p.gen = generation + la - lookaheadLimit; p.first = token; p.arg = la;
  }

  /**
   * One recorded lookahead: gen is the generation its scan reached, first the token it started
   * from, arg its budget, and next the following record for the same lookahead method.
   */
  static final class JJCalls {
    int gen;
    Token first;
    int arg;
    JJCalls next;
  }

}
