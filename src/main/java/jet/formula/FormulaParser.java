/*
 * A recursive-descent parser. parse creates one FormulaParser per formula, reads the text through
 * a single cursor, pos, and builds syntaxtree nodes while it fills the caller's FormulaInfo with
 * references, globals and system variables. Each grammar rule is a method that calls the rule that
 * binds tighter (or, and, not, compare, sum, product, unary, primary), so operator precedence
 * follows the call order. Beside the tree, operation and constant store an SQL form in the
 * identity map sql for each sub-expression that has one, and parse reads that map to set
 * FormulaInfo.root. Methods that look ahead save pos and restore it when they back out.
 */
package jet.formula;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import jet.connect.DbColDesc;
import jet.exception.FormulaSyntaxErrorException;
import jet.formula.syntaxtree.ArrayRange;
import jet.formula.syntaxtree.ArraySymbol;
import jet.formula.syntaxtree.AssignmentExpression;
import jet.formula.syntaxtree.Expression;
import jet.formula.syntaxtree.FormulaSymbol;
import jet.formula.syntaxtree.Operand;
import jet.formula.syntaxtree.Operation;
import jet.formula.syntaxtree.Range;
import jet.formula.syntaxtree.SpecialVariable;
import jet.formula.syntaxtree.Statement;
import jet.formula.syntaxtree.StatementList;
import jet.formula.syntaxtree.SubRange;
import jet.formula.syntaxtree.SubscriptExpression;
import jet.formula.syntaxtree.Symbol;
import jet.formula.syntaxtree.Variable;
import jet.formula.syntaxtree.VariableExpression;

/**
 * Parses the text of a formula into its syntax tree and fills its FormulaInfo.
 * <pre>
 * formula    := statement (";" statement)* [";"]
 * statement  := declaration | "if" "(" expr ")" block ["else" (block | if-statement)] | array | expr
 * array      := "{" expr ("," expr)* "}" | "{" expr ":" expr "}"   an array, or a range from:to
 * declaration:= ["global"] type name ["=" expr] ("," name ["=" expr])*
 *               type: integer number currency boolean string date time datetime
 * block      := "{" statement (";" statement)* [";"] "}"
 * expr       := variable "=" expr | or
 * or := and (("or" | "||") and)*      and := not (("and" | "&&") not)*
 * not := ("not" | "!") not | compare  compare := sum [("==" | "=" | "!=" | "<>" | "<" | ">" | "<=" | ">=") sum]
 * sum := product (("+" | "-") product)*   product := unary (("*" | "/" | "%") unary)*
 * unary := "-" unary | primary ("[" expr [":" expr] "]")*   a subscript: an index, or a sub-range from:to
 * primary := number | "string" | true | false | null | "(" expr ")"
 *        | "@" (name | "name")   a field, parameter or formula of the container
 *        | variable | system variable (PageNumber, RecordNumber, UserName, PrintDate ...)
 * </pre>
 * Keywords and system variables are matched ignoring case; "//" starts a comment to the line end.
 */
public class FormulaParser
{
	/** System variables and their data types. */
	private static final String[] SYS_VARS = {"PageNumber", "GlobalPageNumber", "RecordNumber", "TotalRecords",
		"TotalFetchedRecords", "FetchDate", "FetchTime", "PrintDate", "PrintTime", "ModifiedDate", "ModifiedTime",
		"UserName"};
	/**
	 * Parallel to SYS_VARS: entry i is the type code passed to SpecialVariable for SYS_VARS[i], so
	 * both arrays must keep the same length and order.
	 */
	private static final int[] SYS_TYPES = {1, 1, 1, 1, 1, 6, 7, 6, 7, 6, 7, 5};

	private final String formulaName;
	private final String text;
	private final FormulaContainer container;
	private final FormulaInfo info;
	/**
	 * Names declared by this formula's declarations; isVariable checks them before the globals.
	 */
	private final Set variables = new HashSet();
	/** Global variables of other formulas (name to Integer type code), and those this one uses. */
	private Map globals = new java.util.HashMap();
	/**
	 * Keeps insertion order, so parse emits the hidden global statements in order of first use.
	 */
	private final Map usedGlobals = new java.util.LinkedHashMap();
	/** The SQL form of each expression that has one. */
	private final Map sql = new IdentityHashMap();
	/** The references (@name) in the order read, the special variables of the formula's tree. */
	private final ArrayList refs = new ArrayList();
	/**
	 * Cursor into text; every helper reads from it and advances it, and error reports pos + 1.
	 */
	private int pos;

	private FormulaParser(String formulaName, String text, FormulaContainer container, FormulaInfo info)
	{
		this.formulaName = formulaName;
		// A null text parses as empty, which statements rejects with "A statement expected".
		this.text = text == null ? "" : text;
		this.container = container;
		this.info = info;
	}

	/**
	 * The tree of the formula; its FormulaSymbol carries the name of the formula's Java method.
	 * globals names the global variables known from other formulas (String to Integer type code).
	 */
	public static FormulaSymbol parse(String formulaName, String text, FormulaContainer container, FormulaInfo info,
		Map globals) throws FormulaSyntaxErrorException
	{
		FormulaParser p = new FormulaParser(formulaName, text, container, info);
		if (globals != null)
			p.globals = globals;
		StatementList list = new StatementList();
		// The list is built as a hidden statement, then one hidden global statement per used
		// global, then the formula's statements, then a hidden statement that carries the last
		// statement.
		list.addStatement(Statement.hidden(null));
		// Parsing must finish before the loop below, because usedGlobals fills while the
		// statements are read.
		ArrayList statements = p.statements(false);
		for (java.util.Iterator i = p.usedGlobals.keySet().iterator(); i.hasNext();)
		{
			String name = (String) i.next();
			int type = ((Integer) p.usedGlobals.get(name)).intValue();
			list.addStatement(Statement.hiddenGlobal(new Variable(name, type, true, null)));
		}
		for (int i = 0; i < statements.size(); i++)
			list.addStatement((Statement) statements.get(i));
		// statements is never empty here, because statements(false) throws on an empty formula.
		list.addStatement(Statement.hidden((Statement) statements.get(statements.size() - 1)));
		// root is set only for a single statement whose getType() is 0, and becomes null when that
		// expression had no SQL form; in every other case it keeps its earlier value.
		if (statements.size() == 1 && ((Statement) statements.get(0)).getType() == 0)
			info.root = (SqlwNode) p.sql.get(((Statement) statements.get(0)).getExpression());
		FormulaSymbol symbol = new FormulaSymbol(JavaFormula.methodName(formulaName), list);
		for (int i = 0; i < p.refs.size(); i++)
			symbol.addSpecialVariable((Symbol) p.refs.get(i));
		return symbol;
	}

	private FormulaSyntaxErrorException error(String what)
	{
		// Positions are 1-based: an error at the first character reports "at 1".
		return new FormulaSyntaxErrorException(formulaName, what + " at " + (pos + 1));
	}

	private void skip()
	{
		// Loops because a comment can be followed by more blank space and another comment; a
		// comment runs up to the newline but does not consume it.
		for (;;)
		{
			while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
				pos++;
			if (!text.startsWith("//", pos))
				return;
			while (pos < text.length() && text.charAt(pos) != '\n')
				pos++;
		}
	}

	/** Takes the symbol (a word is matched whole and ignoring case) if it comes next. */
	private boolean take(String symbol)
	{
		skip();
		// Case is ignored, so "IF" and "If" both match "if".
		if (!text.regionMatches(true, pos, symbol, 0, symbol.length()))
			return false;
		int end = pos + symbol.length();
		// A word symbol must end at a character that is not part of an identifier: take("or")
		// fails on "orange" and leaves pos unchanged. Operator symbols such as "<" skip this
		// check.
		if (Character.isLetter(symbol.charAt(0)) && end < text.length() && Character.isJavaIdentifierPart(text.charAt(end)))
			return false;
		pos = end;
		return true;
	}

	private void expect(String symbol) throws FormulaSyntaxErrorException
	{
		if (!take(symbol))
			throw error("\"" + symbol + "\" expected");
	}

	private String word()
	{
		skip();
		int start = pos;
		// Returns null and leaves pos after any blanks when the next character cannot start a Java
		// identifier, for example a digit or an operator.
		if (pos < text.length() && Character.isJavaIdentifierStart(text.charAt(pos)))
			while (pos < text.length() && Character.isJavaIdentifierPart(text.charAt(pos)))
				pos++;
		return start == pos ? null : text.substring(start, pos);
	}

	private ArrayList statements(boolean inBlock) throws FormulaSyntaxErrorException
	{
		ArrayList list = new ArrayList();
		do
		{
			skip();
			// Stopping before a statement lets a trailing ";" end the list, as in "a; b;".
			if (pos >= text.length() || (inBlock && text.startsWith("}", pos)))
				break;
			list.add(statement());
		}
		while (take(";"));
		skip();
		// After the loop, a block must stand at its "}" and the whole formula at the end of the
		// text; "1 2" fails here, with the position of the 2.
		if (inBlock ? !text.startsWith("}", pos) : pos < text.length())
			throw error("\";\" expected");
		// An empty text or an empty block "{}" has no statement and is rejected.
		if (list.isEmpty())
			throw error("A statement expected");
		return list;
	}

	private StatementList block() throws FormulaSyntaxErrorException
	{
		expect("{");
		StatementList list = new StatementList();
		ArrayList statements = statements(true);
		expect("}");
		for (int i = 0; i < statements.size(); i++)
			list.addStatement((Statement) statements.get(i));
		return list;
	}

	private Statement statement() throws FormulaSyntaxErrorException
	{
		if (take("if"))
		{
			expect("(");
			Expression condition = expr();
			expect(")");
			// Both branches must be braced blocks; only else may be followed directly by another
			// if.
			StatementList thenPart = block();
			StatementList elsePart = null;
			if (take("else"))
			{
				skip();
				// Checked without consuming, so the nested statement() call takes the "if" itself.
				if (text.regionMatches(true, pos, "if", 0, 2))
				{
					elsePart = new StatementList();
					elsePart.addStatement(statement());
				}
				else
					elsePart = block();
			}
			return new Statement(condition, thenPart, elsePart);
		}
		// A statement that starts with "{" is an array or range literal, not a block; blocks only
		// follow if and else.
		if (take("{"))
			return new Statement(arrayRange());
		// Saved so that a word that is not a type name can be read again as the start of an
		// expression.
		int start = pos;
		boolean global = take("global");
		String typeName = word();
		int type = -1;
		// Index 0 of Statement.TYPE_NAMES is never matched; the loop does not break, so if a name
		// repeats, the last index wins.
		for (int i = 1; typeName != null && i < Statement.TYPE_NAMES.length; i++)
			if (Statement.TYPE_NAMES[i].equalsIgnoreCase(typeName))
				type = i;
		if (type < 0)
		{
			// "global" must be followed by a type; without "global", any other word means the
			// statement is an expression.
			if (global)
				throw error("A type expected");
			pos = start;
			return new Statement(expr());
		}
		ArrayList list = new ArrayList();
		do
		{
			String name = word();
			if (name == null)
				throw error("A variable name expected");
			// The initialiser is parsed before the name is added to variables, so in "integer x =
			// x" the new x is not yet a known variable.
			Expression init = take("=") ? expr() : null;
			// Later statements can assign and read the name from here on; the set belongs to the
			// whole parser, so declarations inside a block stay visible after the block.
			variables.add(name);
			list.add(new Variable(name, type, global, init));
			if (global)
				info.isGlobal = true;
		}
		while (take(","));
		return new Statement(list);
	}

	/** A variable of this formula, or a global one of another formula (which it then uses). */
	private boolean isVariable(String name)
	{
		if (variables.contains(name))
			return true;
		if (!globals.containsKey(name))
			return false;
		// Recording the name here makes parse declare the global in a hidden statement; a name
		// seen twice is kept once, as a map key.
		usedGlobals.put(name, globals.get(name));
		info.isGlobal = true;
		return true;
	}

	private Expression expr() throws FormulaSyntaxErrorException
	{
		int start = pos;
		String name = word();
		// An assignment needs a known variable followed by a single "=". For "x == 1" the second
		// "=" sends parsing back to or(), and "@a = 1" is read as a comparison, because "@" does
		// not start a word.
		if (name != null && isVariable(name) && take("="))
		{
			skip();
			if (!text.startsWith("=", pos))
				return new AssignmentExpression(name, expr());
		}
		// Rewinds over the word, and over any "=" already taken, before parsing an ordinary
		// expression.
		pos = start;
		return or();
	}

	/** sqlOp is the SqlwNode code of the operator, -1 for one SQL does not have. */
	private Expression operation(String op, Expression left, Expression right, int sqlOp)
	{
		Operation o = new Operation(op, left, right);
		SqlwNode l = (SqlwNode) sql.get(left);
		SqlwNode r = right == null ? null : (SqlwNode) sql.get(right);
		// The result gets an SQL node only when the operator has a code and every operand has an
		// SQL form. One operand without an SQL form, such as a "%" or a variable, leaves every
		// enclosing expression without one: "@a + 1" has an SQL form, "@a % 2 + 1" has none.
		if (sqlOp >= 0 && l != null && (right == null || r != null))
			sql.put(o, new SqlwNode(sqlOp, l, r));
		return o;
	}

	private Expression or() throws FormulaSyntaxErrorException
	{
		Expression e = and();
		// Left-associative: "a or b or c" builds or(or(a, b), c).
		while (take("or") || take("||"))
			e = operation("or", e, and(), SqlwNode.OR);
		return e;
	}

	private Expression and() throws FormulaSyntaxErrorException
	{
		Expression e = not();
		while (take("and") || take("&&"))
			e = operation("and", e, not(), SqlwNode.AND);
		return e;
	}

	private Expression not() throws FormulaSyntaxErrorException
	{
		skip();
		// A "!" that begins "!=" is left for compare; "not" and "!" can be stacked, as in "not
		// !a".
		if (take("not") || (text.startsWith("!", pos) && !text.startsWith("!=", pos) && take("!")))
			return operation("not", not(), null, SqlwNode.NOT);
		return compare();
	}

	/** The comparisons: text, operator and SqlwNode code. */
	private static final String[][] COMPARE = {{"==", "==", "8"}, {"!=", "!=", "11"}, {"<>", "!=", "11"},
		{"<=", "<=", "9"}, {">=", ">=", "10"}, {"<", "<", "6"}, {">", ">", "7"}, {"=", "==", "8"}};

	private Expression compare() throws FormulaSyntaxErrorException
	{
		Expression e = sum();
		// The table is tried in order, so a longer symbol comes before its prefix: in "a <= b",
		// "<=" is taken before "<" is tried, and "=" comes last. Only one comparison is read, so
		// "a < b < c" stops at the second "<" and statements then reports it.
		for (int i = 0; i < COMPARE.length; i++)
			if (take(COMPARE[i][0]))
				return operation(COMPARE[i][1], e, sum(), Integer.parseInt(COMPARE[i][2]));
		return e;
	}

	private Expression sum() throws FormulaSyntaxErrorException
	{
		Expression e = product();
		for (;;)
		{
			if (take("+"))
				e = operation("+", e, product(), SqlwNode.PLUS);
			else if (take("-"))
				e = operation("-", e, product(), SqlwNode.MINUS);
			else
				return e;
		}
	}

	private Expression product() throws FormulaSyntaxErrorException
	{
		Expression e = unary();
		for (;;)
		{
			skip();
			if (text.startsWith("//", pos))
				return e;
			if (take("*"))
				e = operation("*", e, unary(), SqlwNode.MULTIPLY);
			else if (take("/"))
				e = operation("/", e, unary(), SqlwNode.DIVIDE);
			else if (take("%"))
				e = operation("%", e, unary(), -1);
			else
				return e;
		}
	}

	private Expression constant(jet.connect.DbValue v, int type, String sqlText)
	{
		Operand o = new Operand(v, type);
		// Every literal gets an SQL constant node whose text is sqlText, already written as SQL.
		sql.put(o, new SqlwNode(SqlwNode.CONSTANT, sqlText));
		return o;
	}

	/** The rest of an array {2+3, 2, 4} or a range {1:20}, after its "{". */
	private ArrayRange arrayRange() throws FormulaSyntaxErrorException
	{
		Expression first = expr();
		// After the first expression, ":" makes a range {from:to}; otherwise the literal is an
		// array, and the loop below adds each further element separated by commas.
		ArrayRange a = take(":") ? new ArrayRange(new Range(expr())) : new ArrayRange(new ArraySymbol());
		a.addExpression(first);
		while (a.getType() == ArrayRange.ARRAY_STATE && take(","))
			a.addExpression(expr());
		expect("}");
		return a;
	}

	private Expression unary() throws FormulaSyntaxErrorException
	{
		if (take("-"))
			return operation("neg", unary(), null, -1);
		Expression e = primary();
		while (take("["))
		{
			Expression index = expr();
			// Subscripts chain from left to right: "a[1][2]" indexes the result of a[1], and
			// "a[1:3]" takes a sub-range.
			e = operation("[]", e, take(":") ? new SubscriptExpression(new SubRange(index, expr()))
				: new SubscriptExpression(index), -1);
			expect("]");
		}
		return e;
	}

	private Expression primary() throws FormulaSyntaxErrorException
	{
		if (take("("))
		{
			Expression e = expr();
			expect(")");
			return e;
		}
		skip();
		// A leading digit or dot starts a number, so ".5" is read as a number.
		if (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.'))
			return number();
		if (text.startsWith("\"", pos))
		{
			String s = string();
			// The SQL text uses single quotes and doubles any quote inside: He's becomes 'He''s'.
			return constant(JavaFormula.string(s), DataTypeDef.STRING, "'" + s.replace("'", "''") + "'");
		}
		if (take("@"))
			return reference();
		int start = pos;
		String name = word();
		if (name == null)
			throw error("An expression expected");
		if (name.equalsIgnoreCase("true") || name.equalsIgnoreCase("false"))
			return constant(JavaFormula.bool(name.equalsIgnoreCase("true")), DataTypeDef.BOOLEAN, name.toUpperCase());
		if (name.equalsIgnoreCase("null"))
			return constant(JavaFormula.nul(DataTypeDef.UNKNOWN), DataTypeDef.UNKNOWN, "NULL");
		// Variables are checked before system variables, so a variable declared as PageNumber
		// hides the system variable.
		if (isVariable(name))
			return new VariableExpression(name);
		for (int i = 0; i < SYS_VARS.length; i++)
		{
			if (SYS_VARS[i].equalsIgnoreCase(name))
			{
				// The spelling from SYS_VARS is used whatever case was typed.
				info.addRefSysVar(SYS_VARS[i]);
				return new SpecialVariable(SYS_VARS[i], SYS_TYPES[i]);
			}
		}
		// Rewinds so that the error position points at the start of the unknown name.
		pos = start;
		throw error("Unknown name " + name);
	}

	private Expression number() throws FormulaSyntaxErrorException
	{
		int start = pos;
		// No sign or exponent is read: "-1" arrives through unary, and in "1e5" the number stops
		// at "e", leaving the rest to fail later.
		while (pos < text.length() && Character.isDigit(text.charAt(pos)))
			pos++;
		boolean whole = true;
		if (pos < text.length() && text.charAt(pos) == '.')
		{
			whole = false;
			pos++;
			while (pos < text.length() && Character.isDigit(text.charAt(pos)))
				pos++;
		}
		String s = text.substring(start, pos);
		try
		{
			// Without a dot the number becomes an INTEGER (long), with a dot a NUMBER (double):
			// "15" and "1.5". A lone "." or a whole number beyond the long range cannot be parsed
			// and is reported as a bad number at its start.
			return whole ? constant(JavaFormula.integer(Long.parseLong(s)), DataTypeDef.INTEGER, s)
				: constant(JavaFormula.number(Double.parseDouble(s)), DataTypeDef.NUMBER, s);
		}
		catch (NumberFormatException e)
		{
			pos = start;
			throw error("Bad number " + s);
		}
	}

	/** A quoted string; a backslash takes the next character as it is ("\n" is a new line). */
	private String string() throws FormulaSyntaxErrorException
	{
		int start = pos++;
		StringBuffer sb = new StringBuffer();
		while (pos < text.length() && text.charAt(pos) != '"')
		{
			char c = text.charAt(pos++);
			// A backslash as the very last character is appended as it is, and the missing closing
			// quote then raises the error below.
			if (c == '\\' && pos < text.length())
			{
				c = text.charAt(pos++);
				// Only n is translated; a backslash before a quote gives a quote, and a doubled
				// backslash gives one backslash.
				if (c == 'n')
					c = '\n';
			}
			sb.append(c);
		}
		// Reaching the end of the text means there was no closing quote; pos goes back to the
		// opening quote for the error report.
		if (pos >= text.length())
		{
			pos = start;
			throw error("Unclosed string");
		}
		pos++;
		return sb.toString();
	}

	/** @name or @"name": a formula, database field or parameter of the container, in that order. */
	private Expression reference() throws FormulaSyntaxErrorException
	{
		skip();
		// The quoted form allows names that are not identifiers, such as @"Net Sales".
		String name = text.startsWith("\"", pos) ? string() : word();
		if (name == null)
			throw error("A name expected after @");
		// Without a container, every reference is taken as a field of UNKNOWN type.
		if (container == null)
			return field(name, DataTypeDef.UNKNOWN);
		JetRptFormula f = container.getFormula(name);
		if (f != null)
		{
			// the formula's own name, under which its container keeps it and its method is named
			if (f.getName() != null)
				name = f.getName();
			if (!info.refFormula.contains(name))
				info.refFormula.addElement(name);
			// A formula that has not been parsed yet has no formulainfo and gives UNKNOWN type, so
			// the type found here depends on the order in which formulas are parsed.
			int type = f.formulainfo != null ? f.formulainfo.formulatype.getDataType() : DataTypeDef.UNKNOWN;
			return name(new Operand(Operand.FORMULA, name, type));
		}
		DbColDesc d = container.getDbSQLType(name);
		if (d != null)
			return field(name, DataType.toDataType(d.getSqlType()));
		SymbolInfo p = container.getParameterType(name);
		if (p != null)
		{
			if (!info.refParameter.contains(name))
				info.refParameter.addElement(name);
			return name(new Operand(Operand.PARAMETER, name, p.getDataType()));
		}
		// Names are tried as formula, then field, then parameter, so a name that is both a field
		// and a parameter resolves to the field.
		throw error("Unknown name @" + name);
	}

	private Expression field(String name, int type)
	{
		if (!info.refDBfield.contains(name))
			info.refDBfield.addElement(name);
		return name(new Operand(Operand.FIELD, name, type));
	}

	/** A reference, whose SQL form is its name. */
	private Expression name(Operand o)
	{
		// Every occurrence is added, so "@a + @a" puts two operands into refs, while the
		// FormulaInfo lists hold a once.
		refs.add(o);
		sql.put(o, new SqlwNode(SqlwNode.NAME, o.getName()));
		return o;
	}
}
