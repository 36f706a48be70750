/*
 * Runtime support for generated formula code. A subclass's methods read values through cell,
 * field, summary, param and global, and combine them with the static operators, which always
 * return DbValue objects and handle NULL explicitly. The caller fills the public state before
 * calling run: the record through setEnvironment, agg, params, the __sys__ values and the scopes.
 * run finds the method by name through reflection. Records and groups of classes outside this
 * package are reached by reflection in call, which turns any failure into null, so the readers
 * fall back to NULL values.
 */
package jet.formula;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Hashtable;

import jet.connect.DbBigInt;
import jet.connect.DbBit;
import jet.connect.DbChar;
import jet.connect.DbDate;
import jet.connect.DbDateTime;
import jet.connect.DbDecimal;
import jet.connect.DbDouble;
import jet.connect.DbNumber;
import jet.connect.DbTime;
import jet.connect.DbValue;
import jet.connect.Record;

/**
 * The base class of the classes that the formulas of a data source are compiled into. Each
 * formula becomes a method of the subclass (see FormulaSymbol.createJavaCode), which reads the
 * current record, the group whose summaries are asked for, the parameter values and the system
 * variables kept here, and computes with the operators below. Callers set the environment and
 * run one formula at a time under a lock on the instance.
 */
public class JavaFormula
{
	/** The current record (a jet.connect.Record). */
	public Record rec;
	/** The current record when it is a jet.dataengine.api.dbbuffer.JRecord. */
	protected Object jrec;
	/** The jet.dataengine.api.Group whose summaries are read; null outside group sections. */
	public Object agg;
	/** Parameter values by name (DbValue). */
	public Hashtable params;
	/** The security context of the report run. */
	public ThreadLocal securityContext = new ThreadLocal();
	/**
	 * The language of the default locale at the time the instance is created.
	 */
	public String LOCAL_LANGUAGE = java.util.Locale.getDefault().getLanguage();
	public String REPORT_NAME = "";

	/**
	 * Values of the system variables, one field for each name the parser knows; the caller sets
	 * them before it runs a formula.
	 */
	public DbBigInt __sys__PAGENUMBER = new DbBigInt();
	public DbBigInt __sys__GLOBALPAGENUMBER = new DbBigInt();
	public DbBigInt __sys__RECORDNUMBER = new DbBigInt();
	public DbBigInt __sys__TOTALRECORDS = new DbBigInt();
	public DbBigInt __sys__TOTALFETCHEDRECORDS = new DbBigInt();
	public DbDate __sys__FETCHDATE = new DbDate();
	public DbTime __sys__FETCHTIME = new DbTime();
	public DbDate __sys__PRINTDATE = new DbDate();
	public DbTime __sys__PRINTTIME = new DbTime();
	public DbDate __sys__MODIFIEDDATE = new DbDate();
	public DbTime __sys__MODIFIEDTIME = new DbTime();
	public DbChar __sys__USERNAME = new DbChar();

	private boolean noRecord;
	private JetRptFormula currentFormula;
	/**
	 * Indexed by IGlobalVariableScope.SCOPE_REPORT or SCOPE_DATA_CONTAINER; either entry can be
	 * null.
	 */
	private IGlobalVariableScope[] scopes = new IGlobalVariableScope[2];

	public void setEnvironment(Record record)
	{
		this.rec = record;
		// Only one of rec and jrec is set at a time, so cell reads from whichever record the last
		// setEnvironment call gave.
		this.jrec = null;
	}

	/** Takes a jet.dataengine.api.dbbuffer.JRecord as the current record. */
	public void setEnvironment(Object record)
	{
		// A Record passed as Object takes the typed path, so both overloads leave the same state
		// for it.
		if (record instanceof Record)
		{
			setEnvironment((Record) record);
			return;
		}
		this.jrec = record;
		this.rec = null;
	}

	public void setNoRecord(boolean noRecord)
	{
		this.noRecord = noRecord;
	}

	public boolean isNoRecord()
	{
		return noRecord;
	}

	public void setCurrentExecutingFormula(JetRptFormula formula)
	{
		this.currentFormula = formula;
	}

	public JetRptFormula getCurrentExecutingFormula()
	{
		return currentFormula;
	}

	/** The global variables of IGlobalVariableScope.SCOPE_REPORT or SCOPE_DATA_CONTAINER. */
	public IGlobalVariableScope getScope(int scope)
	{
		return scopes[scope];
	}

	public void setScope(int scope, IGlobalVariableScope variables)
	{
		scopes[scope] = variables;
	}

	/** Runs the method of the formula's compiled code. */
	public DbValue run(String methodName) throws Exception
	{
		// Finds only public methods with no parameters; a missing method throws
		// NoSuchMethodException, and an exception inside the formula arrives wrapped in
		// InvocationTargetException.
		Method m = getClass().getMethod(methodName);
		return (DbValue) m.invoke(this);
	}

	/** The name of the method that a formula is compiled into. */
	public static String methodName(String formulaName)
	{
		StringBuffer sb = new StringBuffer("f_");
		for (int i = 0; i < formulaName.length(); i++)
		{
			char c = Character.toUpperCase(formulaName.charAt(i));
			// Puts each character in upper case and turns any character that cannot appear in an
			// identifier, and '$' itself, into '$': "Net Sales" becomes "f_NET$SALES".
			sb.append(Character.isJavaIdentifierPart(c) && c != '$' ? c : '$');
		}
		return sb.toString();
	}

	// ---- values read by compiled formulas

	/** Calls the one-argument method of an object of a class this package does not build on. */
	private static DbValue call(Object target, String method, Class type, Object arg)
	{
		try
		{
			// Looks the method up on the runtime class with one exact parameter type; a missing
			// method, a failing call or a result that is not a DbValue all give null.
			return (DbValue) target.getClass().getMethod(method, type).invoke(target, arg);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/** The cell of the current record of the name, or null when it has none. */
	public DbValue cell(String name)
	{
		if (rec != null)
			return rec.getCell(name);
		// rec is used when it is set; jrec is read only through its getCell method.
		return jrec == null ? null : call(jrec, "getCell", String.class, name);
	}

	/** The cell of the current record of the column, or null when it has none. */
	public DbValue cell(jet.connect.DbColDesc desc)
	{
		if (rec != null)
			return rec.getCell(desc);
		return jrec == null ? null : call(jrec, "getCell", jet.connect.DbColDesc.class, desc);
	}

	/**
	 * The value of a summary: asked of the current group, or without one read from the current
	 * record's cell of the summary's name; NULL number when neither has it.
	 */
	protected DbValue summary(String name, AggDesc desc)
	{
		// The group is asked first; a null answer, or the lack of a group, falls back to the
		// record's cell named after the summary.
		DbValue v = agg == null ? null : call(agg, "getAggValue", AggDesc.class, desc);
		if (v == null)
			v = cell(name);
		return v != null ? v : nul(DataTypeDef.NUMBER);
	}

	/** The value of a field of the current record; NULL text when there is no such field. */
	protected DbValue field(String name)
	{
		DbValue v = cell(name);
		return v != null ? v : new DbChar();
	}

	/** The value of a parameter; NULL text when it has none. */
	protected DbValue param(String name)
	{
		Object v = params == null ? null : params.get(name);
		// The exact name is tried first, then its upper-case form: "region" finds a value stored
		// under "REGION".
		if (v == null && params != null)
			v = params.get(name.toUpperCase());
		if (v instanceof DbChar && !((DbChar) v).isNull()) // its bytes, decoded as ParamDesc reads them back
			return new DbChar(new String(((DbChar) v).getRaw()));
		// A missing value, or one that is not a DbValue, reads as NULL text.
		return v instanceof DbValue ? (DbValue) v : new DbChar();
	}

	/** Global variables when no scope is set: name to value, and the names already initialised. */
	private Hashtable globals = new Hashtable();
	private Hashtable initiated = new Hashtable();

	private IGlobalVariableScope globalScope()
	{
		// The report scope is used when both scopes are set.
		return scopes[0] != null ? scopes[0] : scopes[1];
	}

	/**
	 * A global variable of the report scope (or, without one, of the data container scope),
	 * created NULL of the type on first use.
	 */
	protected DbValue global(String name, int type)
	{
		IGlobalVariableScope s = globalScope();
		if (s == null)
		{
			// Without any scope, the variables live in this instance only; each is created on
			// first use and kept across runs.
			if (!globals.containsKey(name))
				globals.put(name, DataTypeDef.makeData(type));
			return (DbValue) globals.get(name);
		}
		// The type matters only at creation: a later call with another type gets the existing
		// variable.
		if (!s.isGlobalVariableCreated(name))
			s.createGlobalVariable(name, type);
		return s.getGlobalVariable(name);
	}

	/** True the first time it is asked for a global variable, so its start value is set once. */
	protected boolean initGlobal(String name)
	{
		IGlobalVariableScope s = globalScope();
		// Hashtable.put returns the previous value, so only the first call for a name sees null
		// and returns true.
		if (s == null)
			return initiated.put(name, Boolean.TRUE) == null;
		if (s.isGlobalVarInitiated(name))
			return false;
		s.setGlobalVarInitiated(name, true);
		return true;
	}

	// ---- constants

	public static DbValue integer(long v)
	{
		DbBigInt r = new DbBigInt();
		r.set(v);
		return r;
	}

	public static DbValue number(double v)
	{
		DbDouble r = new DbDouble();
		r.set(v);
		return r;
	}

	public static DbValue string(String v)
	{
		return new DbChar(v);
	}

	public static DbValue bool(boolean v)
	{
		DbBit r = new DbBit();
		r.set(v);
		return r;
	}

	/** A NULL value of the type code (see DataTypeDef). */
	public static DbValue nul(int type)
	{
		return DataTypeDef.makeData(type);
	}

	// ---- operators

	public static boolean isTrue(DbValue v)
	{
		if (v == null || v.isNull())
			return false;
		if (v instanceof DbBit)
			return ((DbBit) v).get();
		if (v instanceof DbNumber)
			return ((DbNumber) v).doubleValue() != 0;
		// Any other value counts as true only when its text is "true" ignoring case; the texts
		// "yes" and "1" are false.
		return "true".equalsIgnoreCase(v.toString());
	}

	private static boolean isNull(DbValue a)
	{
		return a == null || a.isNull();
	}

	private static boolean isWhole(DbValue a)
	{
		// Whole kinds are the DbNumber types other than DbDouble, DbDecimal and DbReal; they use
		// long arithmetic.
		return a instanceof DbNumber && !(a instanceof DbDouble) && !(a instanceof DbDecimal)
			&& !(a instanceof jet.connect.DbReal);
	}

	private static BigDecimal big(DbValue a)
	{
		return ((DbNumber) a).toBigDecimal();
	}

	private static DbValue decimal(BigDecimal v)
	{
		DbDecimal r = new DbDecimal();
		r.set(v);
		return r;
	}

	/**
	 * Arithmetic on numbers keeps the widest kind of the two (integer, then currency, then
	 * number); + of a string and anything joins the texts; + and - of a date or time and a number
	 * move it by that many days (dates) or seconds (times). A NULL operand gives NULL.
	 */
	public static DbValue add(DbValue a, DbValue b)
	{
		// A non-NULL DbChar on either side makes + a concatenation, with a NULL side read as empty
		// text: "a" + 1 gives "a1", and "a" + NULL gives "a".
		if ((a instanceof DbChar && !isNull(a)) || (b instanceof DbChar && !isNull(b)))
			return string((isNull(a) ? "" : a.toString()) + (isNull(b) ? "" : b.toString()));
		return arith('+', a, b);
	}

	public static DbValue sub(DbValue a, DbValue b)
	{
		return arith('-', a, b);
	}

	public static DbValue mul(DbValue a, DbValue b)
	{
		return arith('*', a, b);
	}

	public static DbValue div(DbValue a, DbValue b)
	{
		return arith('/', a, b);
	}

	public static DbValue mod(DbValue a, DbValue b)
	{
		return arith('%', a, b);
	}

	public static DbValue neg(DbValue a)
	{
		// 0 is a whole number, so negating a whole value stays whole and negating a decimal stays
		// decimal: neg(5) gives -5 as an integer.
		return arith('-', integer(0), a);
	}

	private static DbValue arith(char op, DbValue a, DbValue b)
	{
		// Only a date or time on the left side can be moved; a number plus a date falls through
		// and throws below.
		if (a instanceof DbDateTime && b instanceof DbNumber && (op == '+' || op == '-'))
		{
			// Works on a clone, so the operand is not changed; a NULL date or step gives a NULL of
			// the same kind.
			DbDateTime r = (DbDateTime) a.clone();
			if (isNull(a) || isNull(b))
			{
				r.setNull();
				return r;
			}
			// Steps are in milliseconds: a DbTime moves 1000 per unit, and anything else 86400000
			// per unit, with fractions kept. A date + 1.5 moves 129600000 ms, one and a half days.
			long step = a instanceof DbTime ? 1000L : 86400000L;
			long d = Math.round(((DbNumber) b).doubleValue() * step);
			r.set(r.get() + (op == '+' ? d : -d));
			return r;
		}
		if (isNull(a) || isNull(b))
			return isWhole(a) && isWhole(b) ? new DbBigInt() : new DbDouble();
		if (!(a instanceof DbNumber) || !(b instanceof DbNumber))
			throw new IllegalArgumentException("Operator " + op + " needs numbers: " + a + ", " + b);
		// Division never takes this branch, so 7 / 2 gives 3.5 rather than 3; % here follows Java
		// long rules and takes the sign of x, so -7 % 2 is -1.
		if (isWhole(a) && isWhole(b) && op != '/')
		{
			long x = ((DbNumber) a).longValue(), y = ((DbNumber) b).longValue();
			switch (op)
			{
				case '+':
					return integer(x + y);
				case '-':
					return integer(x - y);
				case '*':
					return integer(x * y);
				default:
					return integer(x % y);
			}
		}
		// When each side is a DbDecimal or whole and at least one is a decimal, the result is
		// exact: 1.10 + 2 gives 3.10.
		if ((a instanceof DbDecimal || isWhole(a)) && (b instanceof DbDecimal || isWhole(b)) && op != '/')
		{
			BigDecimal x = big(a), y = big(b);
			return decimal(op == '+' ? x.add(y) : op == '-' ? x.subtract(y) : op == '*' ? x.multiply(y) : x.remainder(y));
		}
		// Anything that involves a double or a real, and every division, is computed in double.
		double x = ((DbNumber) a).doubleValue(), y = ((DbNumber) b).doubleValue();
		switch (op)
		{
			case '+':
				return number(x + y);
			case '-':
				return number(x - y);
			case '*':
				return number(x * y);
			case '/':
				return number(x / y);
			default:
				return number(x % y);
		}
	}

	/** -1, 0 or 1; NULL sorts first. */
	public static int compare(DbValue a, DbValue b)
	{
		// NULL is smaller than any value and two NULLs are equal, so eq(NULL, NULL) is true; a
		// non-NULL left side defers to its own compareTo.
		if (isNull(a))
			return isNull(b) ? 0 : -1;
		return a.compareTo(b);
	}

	public static DbValue eq(DbValue a, DbValue b)
	{
		return bool(compare(a, b) == 0);
	}

	public static DbValue ne(DbValue a, DbValue b)
	{
		return bool(compare(a, b) != 0);
	}

	public static DbValue lt(DbValue a, DbValue b)
	{
		return bool(compare(a, b) < 0);
	}

	public static DbValue le(DbValue a, DbValue b)
	{
		return bool(compare(a, b) <= 0);
	}

	public static DbValue gt(DbValue a, DbValue b)
	{
		return bool(compare(a, b) > 0);
	}

	public static DbValue ge(DbValue a, DbValue b)
	{
		return bool(compare(a, b) >= 0);
	}

	public static DbValue not(DbValue a)
	{
		// NULL is not true, so not(NULL) gives true.
		return bool(!isTrue(a));
	}
}
