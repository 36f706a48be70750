/*
 * Describes one typed parameter (name, type, prompt, optional lower and upper limits, candidate
 * values and the selected value) and converts between user text and typed DbValue objects. Text
 * comes in through the constructor, setLimit, setValues or setValue and passes through parseValue:
 * a stringFormat check, then createValue, then a range check against the limits. The result is
 * stored as DbValue entries in the limits and values vectors. formatValue turns values back into
 * locale-independent internal text, and getDisplayValue turns them into text for a given locale.
 * The fields currentValue, inValue and value hold the selected value, its internal text and its
 * display text, and each method that changes the selection updates all three. initType must run
 * before any parsing, because it sets info.type and colDesc, which every conversion reads; static
 * helpers then resolve "Parameters"-typed values, which are @-separated references to other
 * parameters in a table keyed by upper-case name.
 */
package jet.formula;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

import jet.JResource;
import jet.connect.DbBigInt;
import jet.connect.DbBit;
import jet.connect.DbChar;
import jet.connect.DbColDesc;
import jet.connect.DbDate;
import jet.connect.DbDateTime;
import jet.connect.DbDecimal;
import jet.connect.DbDouble;
import jet.connect.DbNumber;
import jet.connect.DbTime;
import jet.connect.DbTimestamp;
import jet.connect.DbValue;
import jet.exception.InvalidParameterException;
import jet.log.JRLogger;
import jet.util.StringFormatCheck;
import jet.dataengine8.util.StringToolKit;

/**
 * Parsed state lives in three vectors: limits (index 0 is the lower bound, index 1 the upper, and
 * a null slot means no bound), values (the parsed candidates) and showValues (display texts that
 * setShowValues aligns with values by dropping entries that failed to parse).
 */
public class ParamDesc {
	/**
	 * Type names accepted by initType, which compares them ignoring case; the static reference
	 * helpers and IsParameters compare against TYPE_PARAMETER with case-sensitive equals instead.
	 */
	public static final String TYPE_INTEGER = "Integer";
	public static final String TYPE_NUMBER = "Number";
	public static final String TYPE_STRING = "String";
	public static final String TYPE_CURRENCY = "Currency";
	public static final String TYPE_BOOLEAN = "Boolean";
	public static final String TYPE_DATE = "Date";
	public static final String TYPE_TIME = "Time";
	public static final String TYPE_DATETIME = "DateTime";
	public static final String TYPE_PARAMETER = "Parameters";
	public static final String TYPE_PARAMETER_SEPARATOR1 = "@";
	public static final String TYPE_PARAMETER_SEPARATOR2 = ",";

	/**
	 * default locale of this machine
	 */
	public static final Locale defaultLocale = Locale.getDefault();

	/**
	 * style of date format
	 */
	static public final int dateStyle = DateFormat.LONG;

	/**
	 * style of time format
	 */
	static public final int timeStyle = DateFormat.MEDIUM;

	//***********************************
	// kinds of be column parameter, see isColumn() and isColumnCal()
	static public final int NORMAL = 0;

	/**
	 * Every kind other than NORMAL makes isColumn true, and checkFormat lets such parameters skip
	 * the pattern check when no stringFormat is set.
	 */
	static public final int GROUPSORT = 1;

	static public final int AUTO = 2;

	static public final int IMPORT = 3;

	/**
	 * PSEUDO parameters keep duplicate entries in setValues, keep old entries past the new count,
	 * and isSimilar also compares their column and columns.
	 */
	static public final int PSEUDO = 4;

	static public final int SORTORDER = 5;

	/**
	 * name of parameter
	 */
	public String name;

	/**
	 * type of parameter
	 */
	public String type;

	/**
	 * 参数输入提示
	 */
	public String promptText;

	/**
	 * 参数值
	 */
	public String value;

	/**
	 * 参数过滤规则 : 开关 , 如果isStringNull=true,空串不做格式检查
	 */
	public boolean isStringNull;

	/**
	 * 参数过滤规则: 值需符合此格式
	 */
	public String stringFormat;

	/**
	 * Internal text of the selected value, as written by formatValue; it is an empty string when
	 * no value is selected.
	 */
	public String inValue;

	/**
	 * Holds the numeric type code set by initType; createValue, formatValue, formatLimitValue,
	 * getDisplayValue and the dynamic-date methods all switch on info.type.
	 */
	private SymbolInfo info = new SymbolInfo();

	/**
	 * Column descriptor built by initType from the type code and given to every DbValue created
	 * here; it stays null for an instance made with the no-argument constructor.
	 */
	private DbColDesc colDesc = null;

	/**
	 * The selected value. It is null until initParam, setDefaultIndex on a non-empty list, set or
	 * setValue assigns it; getValue, getStrValue and getColDesc fill it lazily through initParam.
	 */
	private DbValue currentValue = null;

	/**
	 * One of NORMAL through SORTORDER, set by the constructor or setBeColumn.
	 */
	private int beColumn = 0;

	/**
	 * Read by isSimilar for PSEUDO parameters, together with columns, which it compares element by
	 * element.
	 */
	String column;

	Vector columns;

	/**
	 * whether this parameter's values are distinct
	 */
	private boolean distinct;

	private boolean required;

	// limit text
	private Vector limits = new Vector(2);

	// values
	private Vector values = new Vector(6);

	// showValues
	private Vector showValues = new Vector(6);

	//value parse error index
	private Vector invalidIndexes = new Vector(6);

	//是否使用当前时间作为默认值
	private boolean useCurrentDate = false;

	//只有当值为空值时,使用当前时间作为默认值
	private boolean useCurrentDateWhenBlank = false;

	//动态值的模版定义
	private String dynamicTemplate = "";

	/**
	 * hide when only one value in value list
	 */
	private boolean hideWhenSingleValue = false;

	/**
	 * 格式信息 , for datetime,currency,number,integer,boolean; encoding for string
	 */
	private String formatPattern = "";

	/**
	 * default selection
	 */
	private int defaultIndex = -1; // -1 means default is last value

	/**
	 * limiting operation
	 */
	private int operation = -1;

	/**
	 * binding field or parameter list
	 */
	private String binding = null;

	/**
	 * store file encoding
	 */
	private static String systemEncoding = System.getProperty("file.encoding");

	/**
	 * When this differs from the platform file.encoding, localized date patterns and date display
	 * text are turned into bytes of this encoding and read back with the platform charset.
	 */
	private String encoding = systemEncoding;

	// values passed in at construction
	private Vector defaultValues = new Vector();

	String dataSource;

	/**
	 * When non-blank, setValues empties the value list and invalid indexes before parsing instead
	 * of merging, and getShowValues returns showValues as stored, even when it is empty.
	 */
	private String importSql = null;

	private static JRLogger log = JRLogger.getLogger(ParamDesc.class.getName());

	private String securityEntry;

	/**
	 * Parameters that import this one, filled in on the imported parameter by
	 * addReferParamToVsortParams; it is null until the first such link is made.
	 */
	private Vector referedBy = null;

	public void setSecurityEntry(String securityEntry) {
		this.securityEntry = securityEntry;

	}

	public String getSecurityEntry() {
		return securityEntry;
	}

	/**
	 * 无参构造函数
	 */
	public ParamDesc() {
	}

	/**
	 * Delegates with no binding.
	 */
	public ParamDesc(String name, String type, String promptText, Vector limits, Vector values, String format,
			int operation, int defaultValueIndex) {
		this(name, type, promptText, limits, values, format, operation, defaultValueIndex, null);
	}

	/**
	 * Builds a NORMAL parameter with no column data and an empty show-value list.
	 */
	public ParamDesc(String name, String type, String promptText, Vector limits, Vector values, String format,
			int operation, int defaultIndex, String binding) {
		this(name, type, promptText, limits, values, format, operation, defaultIndex, NORMAL, null, null, new Vector(6),
				binding);
	}

	/**
	 * Builds a parameter of the given column kind with no binding and an empty show-value list.
	 */
	public ParamDesc(String name, String type, String promptText, Vector limits, Vector values, String format,
			int operation, int defaultIndex, int isColumn) {
		this(name, type, promptText, limits, values, format, operation, defaultIndex, isColumn, null, null,
				new Vector(6), null);
	}

	/**
	 * Delegates with distinct and required both false.
	 */
	public ParamDesc(String name, String type, String promptText, Vector limits, Vector values, String format,
			int operation, int defaultIndex, int isColumn, String column, Vector columns, Vector showValues,
			String binding) {
		this(name, type, promptText, limits, values, format, operation, defaultIndex, isColumn, column, columns,
				showValues, binding, false, false);
	}

	/**
	 * The order of steps matters. initType runs first because setLimit and setValues parse through
	 * createValue, which reads info.type and colDesc. Limits are set before values so that each
	 * value is range-checked against them. The default index is applied last because
	 * setDefaultIndex clamps against values.size(). Errors from limits and values are collected
	 * and logged, not thrown, so a bad entry still leaves a usable parameter holding the entries
	 * that parsed.
	 */
	public ParamDesc(String name, String type, String promptText, Vector limits, Vector values, String format,
			int operation, int defaultIndex, int isColumn, String column, Vector columns, Vector showValues,
			String binding, boolean distinct, boolean required) {
		this.type = type;
		this.name = name;
		this.promptText = promptText;
		this.operation = operation;
		this.binding = binding;
		this.beColumn = isColumn;
		initType(type);

		// Keeps the raw text vector passed in, not the parsed DbValues; getDefaultValues returns
		// this same vector.
		this.defaultValues = values;
		colDesc.setColName(name);

		this.distinct = distinct;
		this.required = required;

		// Collects the messages from failed limit and value parsing so one log entry can report
		// them together.
		String err = "";

		// set format first
		if (format != null && format.length() > 0) {
			this.formatPattern = format;
			// only string parameters take the format as their encoding
			if (this.type.equalsIgnoreCase(TYPE_STRING)) {
				colDesc.setEncodingName(this.formatPattern);
			}
		} else {
			this.formatPattern = "";
		}

		// set limit
		if (limits != null && limits.size() > 0) {
			try {
				// A null locale makes setLimit read the texts in internal form, that is, with
				// defaultLocale and without the user format.
				setLimit(limits, null);
			} catch (InvalidParameterException e) {
				err += e.getMessage();
			}
		}

		// set value
		if (values != null && values.size() > 0) {
			try {
				// A null locale here also means internal form, which is what getValues produces;
				// clone depends on this round trip.
				setValues(values, null);
			} catch (InvalidParameterException e) {
				err += e.getMessage();
			}
		}

		// An index of -1, or one past the end, selects the last value. For example, with three
		// values and index 5, defaultIndex becomes -1 and the third value is selected.
		setDefaultIndex(defaultIndex);

		inValue = getDefaultValue();

		// get user value display string
		if (this.values.size() > 0) {
			// getValue returns the currentValue that setDefaultIndex just selected, so this does
			// not trigger initParam.
			this.value = (getDisplayValue(getValue(), Locale.getDefault()));
		} else
			value = "";

		//set cloumn
		this.column = column;

		// A null columns argument is replaced with an empty vector so isSimilar can call size on
		// it.
		this.columns = columns == null ? new Vector() : columns;

		// set show value
		this.showValues = showValues;

		// The object is still built after this; errors only reach the log.
		if (err.length() > 0) {
			if (log.isErrorEnabled())
				log.error("init Parameter\n" + name + ": " + err);
		}
	} //end constructor

	/**
	 * Returns the same vector the constructor received, not a copy.
	 */
	public Vector getDefaultValues() {
		return this.defaultValues;
	}

	public SymbolInfo getInfo() {
		return this.info;
	}

	/**
	 * Selects the default value on first use. If the name or type is empty, initParam throws; the
	 * error is logged and null is returned.
	 */
	public DbValue getValue() {
		if (currentValue == null) {
			try {
				initParam(defaultLocale);
			} catch (InvalidParameterException e) {
				if (log.isErrorEnabled())
					log.error("", e);
				return null;
			}
		}
		return currentValue;
	}

	/**
	 * Uses the same lazy initialization as getValue but returns the internal text from
	 * formatValue, or an empty string when initialization fails.
	 */
	public String getStrValue() {
		if (currentValue == null) {
			try {
				initParam(defaultLocale);
			} catch (InvalidParameterException e) {
				if (log.isErrorEnabled())
					log.error("", e);
				return "";
			}
		}
		return formatValue(currentValue);
	}

	/**
	 * When a selected value exists, val is copied into it, so any holder of the object returned by
	 * getValue sees the change. A clone of val is stored only when no value could be created.
	 */
	public void set(DbValue val) {
		if (currentValue == null) {
			getValue(); //为了触发
		}
		if (currentValue != null) {
			currentValue.setValue(val);
		} else {
			currentValue = (DbValue) val.clone();
		}

		// inValue is taken from currentValue after the copy and value from val, so both texts
		// describe the value now held.
		inValue = formatValue(currentValue);

		// make sure default User Text same to value
		this.value = getDisplayValue(val, Locale.getDefault());
	}

	/**
	 * Does not initialize the selection; it returns an empty string if nothing has been selected
	 * yet.
	 */
	public String getValueMeaning() {
		return getDisplayValue(currentValue, Locale.getDefault());
	}

	/**
	 * Returns the descriptor of the selected value rather than the colDesc field, selecting the
	 * default value first if none is set.
	 */
	public DbColDesc getColDesc() {
		try {
			if (currentValue == null) {
				initParam(defaultLocale);
			}
			return currentValue.getColDesc();
		} catch (InvalidParameterException e) {
			if (log.isErrorEnabled())
				log.error("", e);
			return null;
		}
	}

	/**
	 * Selects the default entry of the value list (the last one when defaultIndex is -1) and
	 * refreshes inValue and value. With no values it creates a null-flagged value of the
	 * parameter's type from empty text, and clears both texts.
	 */
	public void initParam(Locale locale) throws InvalidParameterException {
		// Name and type must be non-empty; each failure throws with a localized message.
		if (name.equals("")) {
			throw new InvalidParameterException(JResource.getMessage("FML_ERRNAME"));
		}
		if (type.equals("")) {
			throw new InvalidParameterException(JResource.getMessage("FML_ERRTYPE"));
		}

		if (this.values.size() > 0) {
			if (defaultIndex == -1) {
				currentValue = (DbValue) this.values.lastElement();
			} else {
				currentValue = (DbValue) this.values.elementAt(defaultIndex);
			}

			inValue = formatValue(currentValue);
			// make sure default User Text can same to value
			this.value = getDisplayValue(currentValue, Locale.getDefault());
		} else {
			// For every type except String, an empty text makes createValue return a value with
			// bNull set. A String value is null-flagged only when isStringNull is true.
			this.currentValue = createValue("", defaultLocale, false);
			this.value = "";
			this.inValue = "";
		}
	}

	public void setBeColumn(int isColumn) {
		this.beColumn = isColumn;
	}

	public int getBeColumn() {
		return this.beColumn;
	}

	/**
	 * True for every kind except NORMAL.
	 */
	public boolean isColumn() {
		return this.beColumn != NORMAL;
	}

	/**
	 * True only for positive kinds; all constants defined above except NORMAL are positive.
	 */
	public boolean isColumnCal() {
		return this.beColumn > 0;
	}

	/**
	 * set limit of this parameter
	 * 
	 * @param limits
	 * @param locale
	 */
	public void setLimit(Vector limits, Locale locale) throws InvalidParameterException {
		// A null locale means the texts are internal form, parsed with defaultLocale and without
		// formatPattern. A given locale means user input, parsed with the user pattern when one is
		// set.
		boolean defaultForm = locale == null;
		int cnt = limits.size();
		Locale tmpLocale = defaultForm ? defaultLocale : locale;

		// check for right first to decide whether replace the original are.
		Vector backLimit = (Vector) this.limits.clone();

		// The list is rebuilt slot by slot. An empty or null text keeps its slot as null, so index
		// 0 stays the lower bound and index 1 the upper bound.
		this.limits.removeAllElements();
		String err = "";
		for (int i = 0; i < cnt; i++) {
			String text = (String) limits.elementAt(i);
			if (text != null && text.length() > 0) {
				try {
					// Limits go through createValue, not parseValue, so they are neither checked
					// against stringFormat nor range-checked against each other here.
					DbValue obj = createValue(text, tmpLocale, !defaultForm);
					this.limits.addElement(obj);
				} catch (InvalidParameterException e) {
					// err is replaced on each failure, so the thrown message names the last
					// failing text.
					err = "\n\"" + text + "\": " + e.getMessage();
				}
			} else
				this.limits.addElement(null);
		}

		// Any parse failure restores the previous limits before throwing, so a partial list is
		// never kept.
		if (err.length() > 0) {
			this.limits = backLimit;
			throw new InvalidParameterException(JResource.getMessage("FML_INVALIDLIMIT", err));
		}

		// must test for match out here , this test cannot be processed in above
		int test = JetOperation.checkLimits(1, this.limits);
		// checkLimits returns -1 to drop all limits (an empty vector replaces them) and 1 when the
		// pair does not match, in which case the old limits are restored; any other result keeps
		// the new list.
		if (test == -1) {
			this.limits = new Vector(6);
		} else if (test == 1) {
			this.limits = backLimit;
			throw new InvalidParameterException(JResource.getMessage("FML_INVALIDLIMIT", JResource
					.getMessage("FML_LIMITMATCH")));
		}
		// Existing values were range-checked against the old limits, so all of them are discarded;
		// callers must set values again after changing limits.
		this.values.removeAllElements();
	}

	/**
	 * set one limit of this parameter
	 * 
	 * @param limit
	 * @param locale
	 * @param index
	 */
	public void setLimit(String limit, Locale locale, int index) throws InvalidParameterException {
		String err = "";

		// check for right first to decide whether replace the original are.
		Vector backLimit = (Vector) this.limits.clone();

		// An empty text clears that bound. The index must already exist in limits, because
		// setElementAt does not grow the vector.
		if (limit.length() > 0) {
			try {
				// The slot is cleared before parsing so the range check inside parseValue sees
				// only the other bound, not the old value at this index.
				this.limits.setElementAt(null, index);
				// Unlike the vector form, this path runs the stringFormat check and parses with
				// the user pattern (asSpecified true).
				DbValue obj = parseValue(limit, locale, true);
				this.limits.setElementAt(obj, index);
			} catch (InvalidParameterException e) {
				// On a parse failure the old limits are restored and the message is prefixed with
				// the offending text.
				this.limits = backLimit;
				throw new InvalidParameterException("\"" + limit + "\": " + e.getMessage());
			}
		} else
			this.limits.setElementAt(null, index);

		// must test for match out here , this test cannot be processed in above
		int test = JetOperation.checkLimits(1, this.limits);
		if (test == -1) {
			this.limits = new Vector(6);
		} else if (test == 1) {
			this.limits = backLimit;
			throw new InvalidParameterException(JResource.getMessage("FML_INVALIDLIMIT", JResource
					.getMessage("FML_LIMITMATCH")));
		}
		this.values.removeAllElements();
	}

	/**
	 * 若是有效的数字或货币，将返回Number
	 * 
	 * @param value
	 *            the text string
	 * @param locale
	 *            the locale to parse with
	 * @param asSpecified
	 *            whether use format to parse
	 * @return Number
	 * @throws InvalidParameterException
	 *             if the text does not match
	 */
	private Number parseNumber(String value, Locale locale, boolean asSpecified) throws InvalidParameterException {
		// When asSpecified and a pattern are both set, only that pattern is tried. Otherwise the
		// locale's number format is tried, then its currency format. The first parse that consumes
		// the whole text wins.
		Number ret = null;
		ParsePosition pp = new ParsePosition(0);

		if (asSpecified && formatPattern != "") {
			DecimalFormatSymbols dfs = new DecimalFormatSymbols(locale);
			DecimalFormat df = new DecimalFormat(formatPattern, dfs);
			// The position check rejects partial matches. For example, "12abc" stops at index 2,
			// which differs from the length 5, so it fails.
			ret = (Number) df.parseObject(value, pp);
			// can only completely match for number need by parse
			if (pp.getIndex() != value.length())
				ret = null;
			if (ret == null)
				throw new InvalidParameterException(JResource.getMessage("FML_USERFORMAT", formatPattern));
		} else {
			DecimalFormat baseDf = (DecimalFormat) DecimalFormat.getNumberInstance(locale);
			// 再看是否是currency

			DecimalFormat currencyDf = (DecimalFormat) DecimalFormat.getCurrencyInstance(locale);
			pp = new ParsePosition(0);
			// Under the US locale, "1,234.5" parses fully as a number. "$1,234.50" stops at index
			// 0 with the number format and is then read by the currency format as 1234.5.
			ret = baseDf.parse(value, pp);
			// can only completely match for number need by parse
			if (pp.getIndex() != value.length())
				ret = null;
			if (ret == null) {
				pp = new ParsePosition(0);
				ret = currencyDf.parse(value, pp);
				// can only completely match for number need by parse
				if (pp.getIndex() != value.length())
					ret = null;
			}
			// The error lists both localized patterns the input could have matched.
			if (ret == null)
				throw new InvalidParameterException(JResource.getMessage("FML_VALIDFORMAT", new Object[] {
						baseDf.toLocalizedPattern(), currencyDf.toLocalizedPattern() }));
		}
		return ret;
	}

	/**
	 * If the text pass in have in locale is integer, then return Number
	 * indicated it
	 * 
	 * @param value
	 *            for test
	 * @param locale
	 *            in locale format
	 * @return Number
	 * @throws InvalidParameterException
	 *             if the text does not match
	 */
	private Number parseInteger(String value, Locale locale, boolean asSpecified) throws InvalidParameterException {
		// Same structure as parseNumber, but the localized branch accepts whole numbers only.
		ParsePosition pp = new ParsePosition(0);
		Number ret = null;

		if (asSpecified && formatPattern != "") {
			DecimalFormatSymbols dfs = new DecimalFormatSymbols(locale);
			DecimalFormat df = new DecimalFormat(formatPattern, dfs);
			ret = (Number) df.parseObject(value, pp);
			// can only completely match for number need by parse
			if (pp.getIndex() != value.length())
				ret = null;
			if (ret == null)
				throw new InvalidParameterException(JResource.getMessage("FML_USERFORMAT", formatPattern));
		} else {
			DecimalFormat integerDf = (DecimalFormat) DecimalFormat.getNumberInstance(locale);
			pp = new ParsePosition(0);
			// With integer-only parsing, "12.5" stops at the decimal point (index 2 of 4), so it
			// is rejected rather than truncated.
			integerDf.setParseIntegerOnly(true);
			ret = integerDf.parse(value, pp);

			// can only completely match for number need by parse
			if (pp.getIndex() != value.length())
				ret = null;
			if (ret == null) {
				// Builds a hint from the locale's digit and grouping symbols; with the usual
				// symbols it reads #,###.
				DecimalFormatSymbols dfs = integerDf.getDecimalFormatSymbols();
				String match = "" + dfs.getDigit() + dfs.getGroupingSeparator() + dfs.getDigit() + dfs.getDigit()
						+ dfs.getDigit();
				throw new InvalidParameterException(JResource.getMessage("FML_VALIDFML", match));
			}
		}
		return ret;
	}

	/**
	 * If the text pass in have in locale is double, then return Number
	 * indicated it
	 * 
	 * @param value
	 *            for test
	 * @param locale
	 *            in locale format
	 * @return Number
	 * @throws InvalidParameterException
	 *             if the text does not match
	 */
	private Number parseDouble(String value, Locale locale, boolean asSpecified) throws InvalidParameterException {
		// Used for Number parameters. Only the locale's plain number format is tried, so text
		// carrying a currency symbol is rejected here, while Currency parameters accept it through
		// parseNumber.
		ParsePosition pp = new ParsePosition(0);
		Number ret = null;
		DecimalFormat numDf;

		if (asSpecified && formatPattern != "") {
			DecimalFormatSymbols dfs = new DecimalFormatSymbols(locale);
			DecimalFormat df = new DecimalFormat(formatPattern, dfs);
			ret = (Number) df.parseObject(value, pp);
			// can only completely match for number need by parse
			if (pp.getIndex() != value.length())
				ret = null;
			if (ret == null)
				throw new InvalidParameterException(JResource.getMessage("FML_USERFORMAT", formatPattern));
		} else {
			pp = new ParsePosition(0);
			numDf = (DecimalFormat) DecimalFormat.getNumberInstance(locale);
			ret = numDf.parse(value, pp);
			// can only completely match for number need by parse
			if (pp.getIndex() != value.length())
				ret = null;
			if (ret == null)
				throw new InvalidParameterException(JResource.getMessage("FML_VALIDFML", numDf.toLocalizedPattern()));
		}
		return ret;
	}

	/**
	 * Bit data type: pairs = "true/false" or "true", so split it. The false
	 * text defaults to "false".
	 */
	private static String[] splitBitValues(String pairs) {
		// Splits only at the first slash, so "yes/no/maybe" gives "yes" and "no/maybe".
		int k = pairs.indexOf("/");
		String tv, fv;
		if (k != -1) {
			tv = pairs.substring(0, k);
			fv = pairs.substring(k + 1);
		} else {
			tv = pairs;
			fv = "false";
		}
		return new String[] { tv, fv };
	}

	/**
	 * If target string matches any element of matches, ignoring case, return
	 * true; if any of matches2, return false.<br>
	 * return null if neither match.
	 */
	private Boolean matchBit(String target, String[] matches, String[] matches2) {
		// True texts are checked first, so a text appearing in both lists counts as true.
		for (int i = 0; i < matches.length; i++) {
			if (target.equalsIgnoreCase(matches[i]))
				return new Boolean(true);
		}
		for (int i = 0; i < matches2.length; i++) {
			if (target.equalsIgnoreCase(matches2[i]))
				return new Boolean(false);
		}
		return null;
	}

	/**
	 * Parses a boolean text, accepting the true/false texts or "1"/"0".
	 * 
	 * @param textValue
	 *            for test
	 * @param locale
	 *            in locale format
	 * @return the boolean value
	 * @throws InvalidParameterException
	 *             if the text does not match
	 */
	private boolean parseBit(String textValue, Locale locale, boolean asSpecified) throws InvalidParameterException {
		// Without a pattern, or when parsing internal text, the words true and false are matched
		// ignoring case. With a pattern such as "Y/N" and asSpecified, Y or y means true and N or
		// n means false.
		String s_true = "true";
		String s_false = "false";

		//*** convert to indicated locale string
		if (asSpecified && formatPattern != "") {
			String[] trueFalses = splitBitValues(formatPattern);
			s_true = trueFalses[0];
			s_false = trueFalses[1];
		}
		Boolean ret = null;
		// The digits 1 and 0 are accepted in every case, whichever texts are in use.
		if ((ret = matchBit(textValue, new String[] { s_true, "1" }, new String[] { s_false, "0" })) != null)
			return ret.booleanValue();
		else if (formatPattern == "")
			throw new InvalidParameterException(JResource.getMessage("FML_VALIDFORMAT", new String[] { "true", "false" }));
		else
			throw new InvalidParameterException(JResource.getMessage("FML_USERFORMAT", "TRUE = \"" + s_true
					+ "\" , FALSE = \"" + s_false + "\""));
	}

	/**
	 * Returns the text unchanged when no stringFormat is set and the parameter is a column kind,
	 * or when isStringNull is set and the text is empty. Otherwise StringFormatCheck.checkString
	 * must accept the text, or the call throws.
	 */
	private String checkFormat(String text) throws InvalidParameterException {
		if (stringFormat == null || stringFormat.length() == 0) {
			if (isColumn()) {
				return text;
			}
		}
		if (isStringNull && (text.equals("") || text == null)) {
			return text;
		}
		if (!StringFormatCheck.checkString(stringFormat, text)) {
			throw new InvalidParameterException("please make sure the value are tally with " + stringFormat);
		}

		return text;
	}

	/**
	 * 若是有效的Date/Time/DateTime，将返回Date
	 * 
	 * @param text
	 *            the text string
	 * @param which
	 *            the data type
	 * @param locale
	 *            the locale to parse with
	 * @return Date
	 * @throws InvalidParameterException
	 *             if no format matches
	 */
	private Date parseDateTime(String text, int which, Locale locale, boolean asSpecified)
			throws InvalidParameterException {
		// With a pattern, only that pattern is tried. Without one, every localized style for the
		// type is tried in order (four for Date, four for Time, sixteen date/time pairs for
		// DateTime), and the first format that consumes the whole text wins.
		Date date = null;
		SimpleDateFormat[] tryFormats = null;

		if (asSpecified && formatPattern != "") {
			// 如果已指定格式,则使用指定的格式进行分析
			ParsePosition p = new ParsePosition(0);
			DateFormatSymbols dfs = new DateFormatSymbols(locale);
			SimpleDateFormat ret = new SimpleDateFormat(formatPattern, dfs);
			// The specified pattern keeps SimpleDateFormat's default lenient parsing, while the
			// fallback formats below are made strict.
			date = (Date) ret.parseObject(text, p);
			// can only completely match for Date need by parse
			if (date != null && p.getIndex() != text.length())
				date = null;
			if (date == null) {
				String message = JResource.getMessage("FML_USERFORMAT", formatPattern);
				// The failure is logged at fatal level and then thrown to the caller.
				log.fatal(message, new InvalidParameterException(message));
				throw new InvalidParameterException(message);
			}
		} else {
			// 再看是否是Date、Time、DateTime
			tryFormats = null;
			switch (which) {
			case DataTypeDef.DATE:
				tryFormats = new SimpleDateFormat[] {
						(SimpleDateFormat) SimpleDateFormat.getDateInstance(DateFormat.SHORT, locale),
						(SimpleDateFormat) SimpleDateFormat.getDateInstance(DateFormat.MEDIUM, locale),
						(SimpleDateFormat) SimpleDateFormat.getDateInstance(DateFormat.LONG, locale),
						(SimpleDateFormat) SimpleDateFormat.getDateInstance(DateFormat.FULL, locale), };
				break;
			case DataTypeDef.TIME:
				tryFormats = new SimpleDateFormat[] {
						(SimpleDateFormat) SimpleDateFormat.getTimeInstance(DateFormat.SHORT, locale),
						(SimpleDateFormat) SimpleDateFormat.getTimeInstance(DateFormat.MEDIUM, locale),
						(SimpleDateFormat) SimpleDateFormat.getTimeInstance(DateFormat.LONG, locale),
						(SimpleDateFormat) SimpleDateFormat.getTimeInstance(DateFormat.FULL, locale), };
				break;
			case DataTypeDef.DATETIME:
				tryFormats = new SimpleDateFormat[] {
						(SimpleDateFormat) SimpleDateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT,
								locale),
						(SimpleDateFormat) SimpleDateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM,
								locale),
						(SimpleDateFormat) SimpleDateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.LONG,
								locale),
						(SimpleDateFormat) SimpleDateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.FULL,
								locale),
						(SimpleDateFormat) SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT,
								locale),
						(SimpleDateFormat) SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM,
								locale),
						(SimpleDateFormat) SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.LONG,
								locale),
						(SimpleDateFormat) SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.FULL,
								locale),
						(SimpleDateFormat) SimpleDateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT,
								locale),
						(SimpleDateFormat) SimpleDateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM,
								locale),
						(SimpleDateFormat) SimpleDateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG,
								locale),
						(SimpleDateFormat) SimpleDateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.FULL,
								locale),
						(SimpleDateFormat) SimpleDateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.SHORT,
								locale),
						(SimpleDateFormat) SimpleDateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.MEDIUM,
								locale),
						(SimpleDateFormat) SimpleDateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.LONG,
								locale),
						(SimpleDateFormat) SimpleDateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL,
								locale), };
				break;
			}
			for (int i = 0; date == null && i < tryFormats.length; i++) {
				String des = tryFormats[i].toLocalizedPattern();
				// With a non-platform encoding, each localized pattern is turned into bytes of
				// that encoding and read back with the platform charset before it is applied.
				if (!encoding.equals(systemEncoding)) {
					try {
						des = new String(des.getBytes(encoding));
						tryFormats[i].applyLocalizedPattern(des);
					} catch (UnsupportedEncodingException e) {
						if (log.isDebugEnabled())
							log.debug(e.getMessage(), e);
					}
				}
				// Strict parsing rejects out-of-range fields such as month 13 instead of rolling
				// them into the next year.
				tryFormats[i].setLenient(false);
				// 去掉时区信息
				DateFormatSymbols dfs = tryFormats[i].getDateFormatSymbols();
				dfs.setZoneStrings(new String[][] {});
				tryFormats[i].setDateFormatSymbols(dfs);

				ParsePosition p = new ParsePosition(0);
				date = tryFormats[i].parse(text.trim(), p);
				// can only completely match for Date need by parse
				if (date != null && p.getIndex() != text.length())
					date = null;
			}

			// The message lists every pattern that was tried, one per line, so the user can see
			// the accepted forms.
			if (date == null) {
				String formats = JResource.getMessage("FML_VALIDFML1");
				for (int i = 0; i < tryFormats.length; i++)
					formats += "\n    " + tryFormats[i].toLocalizedPattern();

				clearFormats(tryFormats);
				if (log.isFatalEnabled())
					log.fatal(formats, new InvalidParameterException(formats));
				throw new InvalidParameterException(formats);
			}
			clearFormats(tryFormats);
		}
		if (log.isDebugEnabled())
			log.debug("Parse Date Time Parameter with Format" + "\nValue: " + text + "\nDataType: " + which + "\nLocale: "
					+ locale + "\nReturn: " + date);
		return date;
	}

	/**
	 * Only the array slots are cleared; the formatter objects are left untouched.
	 */
	private void clearFormats(SimpleDateFormat[] formats) {
		for (int i = 0; i < formats.length; i++) {
			formats[i] = null;
		}
	}

	/**
	 * Empties limits and values but leaves currentValue, inValue and value as they were.
	 */
	public void clearMem() {
		limits.removeAllElements();
		values.removeAllElements();
	}

	/**
	 * create a DbValue according to the parameter's property
	 * 
	 * @param textValue
	 *            the text to parse
	 * @param locale
	 *            the locale to parse with
	 * @param asSpecified
	 *            if the text is processed as specified format
	 * @return a DBValue
	 * @throws InvalidParameterException
	 *             if the data can not be parsed
	 */
	private DbValue createValue(String textValue, Locale locale, boolean asSpecified)
			throws InvalidParameterException {
		// Returns a new DbValue of the parameter's type. Empty text (after trimming, for
		// non-string types) gives a null-flagged value. With asSpecified false the text is
		// internal form, and fixed machine formats are tried before the localized ones. With
		// asSpecified true it goes straight to the user pattern or the localized formats.
		DbValue value = null;
		Number num;
		Date date;
		boolean isbool;
		Time time;

		// string values keep their leading and trailing blanks
		int type = info.type;
		if (type != DataTypeDef.STRING) {
			textValue = textValue.trim();
		}
		switch (type) {
		case DataTypeDef.DATE:
			value = new DbDate(colDesc);
			if (textValue.equals("")) {
				value.bNull = true;
			} else {
				date = null;

				// internal form: try "yyyy-MM-dd z", then JDBC date escape format
				if (!asSpecified) {
					try {
						// yyyy-MM-dd followed by a zone is the form formatValue writes. The
						// java.sql.Date.valueOf fallback below covers plain yyyy-[m]m-[d]d text
						// without a zone.
						SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd z");

						// remove time zone names
						DateFormatSymbols dfs = fmt.getDateFormatSymbols();
						dfs.setZoneStrings(new String[][] {});
						fmt.setDateFormatSymbols(dfs);
						date = fmt.parse(textValue);
					} catch (Exception e) {
						date = null;
					}

					if (date == null) {
						try {
							date = java.sql.Date.valueOf(textValue);
						} catch (IllegalArgumentException e) {
							date = null;
						}
					}
				}

				if (date == null) {
					date = parseDateTime(textValue, type, locale, asSpecified);
				}
				((DbDate) value).value = date.getTime();
				value.bNull = false;
			}
			break;

		case DataTypeDef.BOOLEAN:
			value = new DbBit(colDesc);
			if (textValue.equals("")) {
				value.bNull = true;
			} else {
				isbool = parseBit(textValue, locale, asSpecified);
				((DbBit) value).value = isbool;
				value.bNull = false;
			}
			break;

		case DataTypeDef.DATETIME:
			if (value == null)
				value = new DbTimestamp(colDesc);
			if (textValue.equals("")) {
				value.bNull = true;
			} else {
				Timestamp timestamp = null;
				if (!asSpecified) //如果是内部转换格式，则GMT时区来转换
				{
					try {
						// Internal date-time text is read in GMT, the same zone formatValue writes
						// it in, so a value round-trips without shifting by the local offset.
						SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
						fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
						timestamp = new Timestamp(fmt.parse(textValue).getTime());
					} catch (Exception e) {
						if (log.isDebugEnabled())
							log.debug("Parse Time Parameter\n" + textValue + "\n" + e.getMessage());
						timestamp = null;
					}
				}
				if (timestamp == null) {
					timestamp = new Timestamp(parseDateTime(textValue, type, locale, asSpecified).getTime());
				}
				((DbTimestamp) value).set(timestamp);
			}
			break;

		case DataTypeDef.TIME:
			if (value == null)
				value = new DbTime(colDesc);
			if (textValue.equals("")) {
				value.bNull = true;
			} else {
				time = null;
				if (!asSpecified) {
					try {
						// Time.valueOf accepts hh:mm:ss, the form formatValue writes through
						// Time.toString.
						time = Time.valueOf(textValue);
					} catch (Exception e) {
						if (log.isDebugEnabled())
							log.debug("Parse Time Parameter\n" + textValue + "\n" + e.getMessage());
						time = null;
					}
				}
				if (time == null) {
					time = new Time(parseDateTime(textValue, type, locale, asSpecified).getTime());
				}
				((DbTime) value).value = time.getTime();
				value.bNull = false;
			}
			break;

		case DataTypeDef.INTEGER:
			// Integers are held as long; with a user pattern that parses a fraction, longValue
			// drops it, so 12.7 is stored as 12.
			value = new DbBigInt(colDesc);
			if (textValue.equals("")) {
				value.bNull = true;
			} else {
				num = parseInteger(textValue, locale, asSpecified);
				((DbBigInt) value).value = num.longValue();
				value.bNull = false;
			}
			break;

		case DataTypeDef.NUMBER:
			value = new DbDouble(colDesc);
			if (textValue.equals("")) {
				value.bNull = true;
			} else {
				num = parseDouble(textValue, locale, asSpecified);
				((DbDouble) value).value = num.doubleValue();
				value.bNull = false;
			}
			break;

		case DataTypeDef.CURRENCY:
			value = new DbDecimal(colDesc);
			if (textValue.equals("")) {
				value.bNull = true;
			} else {
				num = parseNumber(textValue, locale, asSpecified);
				((DbDecimal) value).value = new BigDecimal(num.doubleValue());
				value.bNull = false;
			}
			break;

		case DataTypeDef.STRING:
			value = new DbChar(colDesc);
			try {
				// With no format, the text's platform-encoded bytes are stored as ISO-8859-1
				// characters, one char per byte. With a format not starting with UTF8, the bytes
				// come from that encoding instead. A format starting with UTF8 stores the text
				// unchanged. formatValue and getDisplayValue decode getRaw() using the same
				// format.
				if (formatPattern == "") {
					// 字符串存进来直接用8859_1编码
					((DbChar) value).value = new String(textValue.getBytes(), "8859_1");
				} else if (!formatPattern.startsWith("UTF8")) {
					((DbChar) value).value = new String(textValue.getBytes(formatPattern), "8859_1");
				} else {
					((DbChar) value).value = textValue;
				}
			} catch (java.io.UnsupportedEncodingException e) {
				// An unknown encoding name in formatPattern surfaces as an
				// InvalidParameterException carrying the original exception class and message.
				throw new InvalidParameterException(e.getClass().getName() + " : " + e.getMessage());
			}
			// Only with isStringNull does an empty string become a null value; otherwise it stays
			// an empty, non-null value.
			if (isStringNull && textValue.equals("")) {
				value.bNull = true;
				break;
			}
			value.bNull = false;
			break;

		default:
			throw new InvalidParameterException("Invalid parameter type " + this.type + "!");
		}
		return value;
	}

	/**
	 * Entry point for checked input: the stringFormat check, conversion, then the range check
	 * against the limits. Null-flagged values skip the range check.
	 */
	private DbValue parseValue(String textValue, Locale locale, boolean asSpecified) throws InvalidParameterException {
		textValue = checkFormat(textValue);
		DbValue dbValue = createValue(textValue, locale, asSpecified);
		if (!dbValue.isNull())
			checkOperation(dbValue, locale);
		return dbValue;
	}

	/**
	 * JetOperation.Operation compares the value with the limits under the operation code. A result
	 * of -1 is reported against the lower bound at index 0, and any other non-zero result against
	 * the upper bound at index 1.
	 */
	private void checkOperation(DbValue value, Locale locale) throws InvalidParameterException {
		int retType = JetOperation.Operation(operation, limits, value);
		if (retType != 0) {
			String limMeaning = JResource.getMessage(retType == -1 ? "FML_CMPMIN" : "FML_CMPMAX", getDisplayValue(
					(DbValue) this.limits.elementAt(retType == -1 ? 0 : 1), locale));
			throw new InvalidParameterException(JResource.getMessage("FML_CMPBEYOND", limMeaning));
		}
	}

	// maps the type name to the internal data type
	private void initType(String type) {
		// Maps the type name, ignoring case, to a code from 1 to 8. Parameters shares code 5 with
		// String, so reference lists are stored and parsed as strings. An unknown name logs an
		// error and keeps code 0.
		int propertyType = 0;
		//integer
		if (type.equalsIgnoreCase(TYPE_INTEGER)) {
			propertyType = 1;
		}
		//number
		else if (type.equalsIgnoreCase(TYPE_NUMBER)) {
			propertyType = 2;
		}
		//format string
		else if (type.equalsIgnoreCase(TYPE_STRING)) {
			propertyType = 5;
		}
		//currency
		else if (type.equalsIgnoreCase(TYPE_CURRENCY)) {
			propertyType = 3;
		}
		// boolean
		else if (type.equalsIgnoreCase(TYPE_BOOLEAN)) {
			propertyType = 4;
		}
		//date
		else if (type.equalsIgnoreCase(TYPE_DATE)) {
			propertyType = 6;
		}
		//time
		else if (type.equalsIgnoreCase(TYPE_TIME)) {
			propertyType = 7;

		}
		//timestamp
		else if (type.equalsIgnoreCase(TYPE_DATETIME)) {
			propertyType = 8;
		} else if (type.equalsIgnoreCase(TYPE_PARAMETER)) {
			propertyType = 5;

		} else {
			if (log.isErrorEnabled())
				log.error("Invalid parameter type " + type + "!");
		}

		this.type = type;
		colDesc = DataType.toDbColDesc(propertyType, -1, -1);
		info.setInfo(name, null, propertyType, -1, 7, -1, true);
	}

	/**
	 * Returns the internal text of the default entry: the last value when defaultIndex is -1,
	 * otherwise the entry at that index. It returns an empty string when the list is empty and
	 * does not change currentValue.
	 */
	public String getDefaultValue() {
		String ret = "";
		if (values.size() > 0) {
			DbValue defaultDbValue = null;
			if (this.defaultIndex == -1) {
				defaultDbValue = (DbValue) this.values.lastElement();
			} else {
				defaultDbValue = (DbValue) this.values.elementAt(defaultIndex);
			}
			if (defaultDbValue != null) {
				ret = formatValue(defaultDbValue);
			}
		}
		return ret;
	}

	/* format internal value as internal text */
	private String formatValue(DbValue value) {
		// Produces the locale-independent text that createValue reads back with asSpecified false.
		// Booleans become TRUE or FALSE, date-times are written in GMT, and times use hh:mm:ss.
		int type = info.type;
		String str = "";
		if (value == null || value.isNull())
			return str;

		switch (type) {
		case DataTypeDef.DATE:
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd z");
			DateFormatSymbols dfs = fmt.getDateFormatSymbols();
			dfs.setZoneStrings(new String[][] {});
			fmt.setDateFormatSymbols(dfs);
			str = fmt.format(((DbDate) value).getDate());
			break;

		case DataTypeDef.BOOLEAN:
			str = new String(((DbBit) value).value ? "TRUE" : "FALSE");
			break;

		case DataTypeDef.DATETIME:
			SimpleDateFormat timestampFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			timestampFmt.setTimeZone(TimeZone.getTimeZone("GMT"));
			str = timestampFmt.format(((DbTimestamp) value).toUtilDate());
			break;

		case DataTypeDef.TIME:
			Time t = new Time(((DbTime) value).value);
			str = t.toString();
			break;

		case DataTypeDef.INTEGER:
			// Numbers use defaultLocale's grouping, so 1234567 becomes 1,234,567 under a US
			// default. Internal parsing also uses defaultLocale, so parseInteger reads it back
			// correctly.
			str = new String(NumberFormat.getNumberInstance(defaultLocale).format(((DbNumber) value).longValue()));
			break;

		case DataTypeDef.NUMBER:
			str = new String(NumberFormat.getNumberInstance(defaultLocale).format(((DbNumber) value).doubleValue()));
			break;

		case DataTypeDef.CURRENCY:
			// Currency text includes the symbol, so internal parsing fails the plain number format
			// in parseNumber and then succeeds with the currency format.
			str = new String(NumberFormat.getCurrencyInstance(defaultLocale).format(((DbDecimal) value).value));
			break;

		case DataTypeDef.STRING:
			// Decodes the raw bytes with formatPattern as the charset, falling back to the
			// platform charset when that name is not supported.
			if (formatPattern == "") {
				str = new String(((DbChar) value).getRaw());
			} else {
				try {
					str = new String(((DbChar) value).getRaw(), formatPattern);
				} catch (java.io.UnsupportedEncodingException e) {
					str = new String(((DbChar) value).getRaw());
				}
			}
			break;

		default:
			if (log.isErrorEnabled())
				log.error(value + " Unknow parameter type!");
			break;
		}

		return str;
	}

	/**
	 * Formats a value for a user. It uses formatPattern when set, otherwise a localized style
	 * (LONG date, LONG date with MEDIUM time, MEDIUM time), in the default time zone. Null or
	 * null-flagged values give an empty string.
	 */
	public String getDisplayValue(DbValue DbValue, Locale locale) {
		String str = "";

		int type = info.type;
		if (DbValue == null || DbValue.isNull())
			return str;
		switch (type) {
		case DataTypeDef.DATE:
			SimpleDateFormat fmt;
			if (formatPattern != "") {
				// A specified pattern is built with default-locale symbols, not with the locale
				// argument.
				fmt = new SimpleDateFormat(formatPattern);
			} else {
				fmt = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.LONG, locale);
			}
			DateFormatSymbols dfs = fmt.getDateFormatSymbols();
			dfs.setZoneStrings(new String[][] {});
			fmt.setDateFormatSymbols(dfs);
			fmt.setTimeZone(TimeZone.getDefault());
			str = fmt.format(new Date((((DbDate) DbValue).value)));
			// Date display text is turned into bytes of the configured encoding and read back with
			// the platform charset, as parseDateTime does with patterns.
			if (!encoding.equals(systemEncoding)) {
				try {
					str = new String(str.getBytes(encoding));
				} catch (UnsupportedEncodingException e) {
					if (log.isDebugEnabled())
						log.debug(e.getMessage(), e);
				}
			}
			break;

		case DataTypeDef.BOOLEAN:
			if (formatPattern == "") {
				str = DbValue.toString();
			} else {
				String[] pairs = splitBitValues(formatPattern);
				// The pattern's first half shows for true and the second for false, so with "Y/N"
				// a true value shows as Y.
				str = ((DbBit) DbValue).value ? pairs[0] : pairs[1];
			}
			break;

		case DataTypeDef.DATETIME:
			Date tDate = ((DbTimestamp) DbValue).toUtilDate();
			if (formatPattern != "") {
				SimpleDateFormat timestampFmt = new SimpleDateFormat(formatPattern);
				timestampFmt.setTimeZone(TimeZone.getDefault());
				str = timestampFmt.format(tDate);
			} else {
				DateFormat dateTimeFmt = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM, locale);
				dateTimeFmt.setTimeZone(TimeZone.getDefault());
				str = dateTimeFmt.format(tDate);
			}
			break;

		case DataTypeDef.TIME:
			if (formatPattern != "") {
				str = new SimpleDateFormat(formatPattern).format(new Date(((DbTime) DbValue).value));
			} else {
				str = DateFormat.getTimeInstance(DateFormat.MEDIUM, locale).format(new Date(((DbTime) DbValue).value));
			}
			break;

		case DataTypeDef.INTEGER:
			if (formatPattern != "") {
				// Custom patterns use DecimalFormat with default-locale symbols; without one the
				// locale's number format adds its grouping, for example 1,234 under a US locale.
				str = new DecimalFormat(formatPattern).format(new Long(((DbNumber) DbValue).longValue()));
			} else {
				str = NumberFormat.getNumberInstance(locale).format(((DbNumber) DbValue).longValue());
			}
			break;

		case DataTypeDef.NUMBER:
			if (formatPattern != "") {
				str = new DecimalFormat(formatPattern).format(new Double(((DbNumber) DbValue).doubleValue()));
			} else {
				str = NumberFormat.getNumberInstance(locale).format(((DbNumber) DbValue).doubleValue());
			}
			break;

		case DataTypeDef.CURRENCY:
			if (formatPattern != "") {
				str = new DecimalFormat(formatPattern).format(((DbDecimal) DbValue).value);
			} else {
				str = NumberFormat.getCurrencyInstance(locale).format(((DbDecimal) DbValue).value);
			}
			break;

		case DataTypeDef.STRING:
			try {
				if (formatPattern == "") {
					str = new String(((DbChar) DbValue).getRaw());
				} else {
					// formatPattern serves as the charset name here; an unknown name is logged and
					// the result stays empty.
					str = new String(((DbChar) DbValue).getRaw(), formatPattern);
				}
			} catch (java.io.UnsupportedEncodingException e) {
				if (log.isErrorEnabled())
					log.error("", e);
			}
			break;

		default:
			str = DbValue.toString();
			break;
		}

		return str;
	}

	/**
	 * Returns one display string per stored value, in list order.
	 */
	public Vector getDisplayValues(Locale locale) {
		int cnt = values.size();
		Vector ret = new Vector(cnt);

		for (int i = 0; i < cnt; i++) {
			ret.addElement(getDisplayValue((DbValue) values.elementAt(i), locale));
		}
		return ret;
	}

	/**
	 * Returns the internal texts of the values, in a form setValues accepts with a null locale;
	 * clone relies on this.
	 */
	public Vector getValues() {
		int cnt = values.size();
		Vector ret = new Vector(cnt);

		for (int i = 0; i < cnt; i++) {
			ret.addElement(formatValue((DbValue) values.elementAt(i)));
		}
		return ret;
	}

	public boolean isValuesNotEmpty() {
		return this.values.size() > 0;
	}

	public String getType() {
		return this.type;
	}

	public String getName() {
		return this.name;
	}

	public String getPrompt() {
		return this.promptText;
	}

	/**
	 * Returns limit texts from formatLimitValue in a new vector; a null bound becomes an empty
	 * string.
	 */
	public Vector getLimit() {
		Vector limits = this.limits;
		int cnt = limits.size();
		Vector ret = new Vector(cnt);

		for (int i = 0; i < cnt; i++) {
			ret.addElement(formatLimitValue((DbValue) limits.elementAt(i)));
		}
		return ret;
	}

	// 获得Parameter的Limit的显示字符串值
	public Vector getDisplayLimit(Locale locale) {
		// Gives the display form of each limit; null bounds show as empty strings.
		int cnt = limits.size();
		Vector ret = new Vector(cnt);

		for (int i = 0; i < cnt; i++) {
			ret.addElement(getDisplayValue((DbValue) limits.elementAt(i), locale));
		}
		return ret;
	}

	public String getFormat() {
		return formatPattern;
	}

	public int getDefaultIndex() {
		return defaultIndex;
	}

	public int getOperation() {
		return operation;
	}

	/**
	 * Only the pattern changes. colDesc's encoding name and the stored values stay as they were,
	 * and later formatting renders them with the new pattern.
	 */
	public void setFormat(String inFormat) {
		this.formatPattern = inFormat.length() > 0 ? inFormat : "";
	}

	public void setPrompt(String inTipStr) {
		promptText = inTipStr;
	}

	/**
	 * Without an import query, new values overwrite existing slots by index. Texts past the old
	 * size are appended, and duplicates are skipped unless the parameter is PSEUDO. Duplicate
	 * detection relies on DbValue.equals.
	 */
	public void setValues(Vector values, Locale locale) throws InvalidParameterException {
		// imported values replace the old ones
		if (importSql != null && importSql.trim().length() != 0) {
			invalidIndexes.clear();
			this.values.clear();
		}

		DbValue dbVal;
		int cnt = values.size();
		int vcnt = this.values.size();
		// A null locale means internal texts, parsed without the user format; a given locale means
		// user input, parsed with it.
		boolean defaultForm = locale == null;
		Locale tmpLocale = defaultForm ? defaultLocale : locale;

		String err = "";
		for (int i = 0; i < cnt; i++) {
			String text = (String) values.elementAt(i);
			if (text != null) {
				try {
					dbVal = parseValue(text, tmpLocale, !defaultForm);

					// Example: an old list [a, b, c] with new texts [x, y]. x and y overwrite
					// slots 0 and 1, and the trim below removes c.
					if (i < vcnt) {
						this.values.setElementAt(dbVal, i);
					} else {
						if (beColumn == PSEUDO) {
							this.values.addElement(dbVal);
						} else if (!this.values.contains(dbVal)) {
							this.values.addElement(dbVal);
						}
					}
				} catch (InvalidParameterException e) {
					// Failed and null entries record their index so setShowValues can drop the
					// matching display texts.
					invalidIndexes.addElement(new Integer(i));
					err += "\n\"" + text + "\": " + e.getMessage();
				}
			} else {
				invalidIndexes.addElement(new Integer(i));
			}
		}

		// delete the extra element of the origin values list
		if (beColumn != PSEUDO) {
			// Trims the list to the number of texts given; PSEUDO parameters keep every old entry.
			int vcnt1 = this.values.size();
			while (--vcnt1 >= cnt)
				this.values.removeElementAt(vcnt1);
		}
		// All texts are processed before the collected errors are thrown, so valid entries remain
		// stored.
		if (err.length() > 0)
			throw new InvalidParameterException(err);
	}

	/**
	 * Stores the given vector itself and removes entries at the recorded invalid indexes, walking
	 * from the last recorded index down. With indexes recorded in ascending order, such as [1, 3],
	 * index 3 is removed first so index 1 still names the right entry.
	 */
	public void setShowValues(Vector values) {
		this.showValues = values;
		int size = invalidIndexes.size();
		while (--size >= 0)
			showValues.removeElementAt(((Integer) invalidIndexes.elementAt(size)).intValue());
	}

	/**
	 * With an import query, the stored show values are returned as they are. Otherwise an empty or
	 * null list falls back to the parsed values vector itself.
	 */
	public Vector getShowValues() {
		if (importSql != null && importSql.length() != 0)
			return this.showValues;
		return (this.showValues == null || this.showValues.size() == 0) ? this.values : this.showValues;
	}

	/**
	 * Builds a new parameter from internal texts, so values and limits are parsed again rather
	 * than shared. The columns and show-value vectors are passed by reference. The import query,
	 * dynamic-date settings and hide flag are copied afterwards.
	 */
	public Object clone() {
		ParamDesc result = new ParamDesc(this.getName(), this.getType(), this.getPrompt(), this.getLimit(), this
				.getValues(), this.getFormat(), this.getOperation(), this.getDefaultIndex(), this.getBeColumn(), this
				.getColumn(), this.getColumns(), this.getShowValues(), this.getBinding(), this.isDistinct(), this
				.isRequired());
		result.setImportSql(this.getImportSql());
		result.setUseCurrentDate(this.isUseCurrentDate());
		result.setUseCurrentDateWhenBlank(this.isUseCurrentDateWhenBlank());
		result.setDynamicTemplate(this.getDynamicTemplate());
		result.setHideParameterWhenSingleValueReturn(this.isHideParameterWhenSingleValueReturn());
		return result;
	}

	/**
	 * An index of -1 or any index past the end selects the last value. With an empty list only the
	 * two texts are cleared, and currentValue keeps whatever it held.
	 */
	public void setDefaultIndex(int inIndex) {
		int lastIndex = values.size() - 1;
		if (inIndex == -1 || inIndex > lastIndex) {
			defaultIndex = -1;
		} else {
			defaultIndex = inIndex;
		}
		//now transfer to value according to default index
		if (lastIndex == -1) { //无
			inValue = "";
			value = "";
		} else {
			inValue = getDefaultValue();
			currentValue = defaultIndex == -1 ? (DbValue) this.values.lastElement() : (DbValue) this.values
					.elementAt(defaultIndex);
			this.value = getDisplayValue(currentValue, Locale.getDefault());
		}
	}

	/**
	 * 
	 * @return <code>true</code> if parameter same <code>false</code> if
	 *         parameter doesn't same
	 */
	public boolean equals(ParamDesc par) {
		// Compares prompt, type and format ignoring case, plus default index and operation. It
		// then compares limits pair by pair through their internal texts, and values by
		// membership. Name, column kind and binding are not compared.
		boolean ret = getPrompt().equalsIgnoreCase(par.getPrompt()) && getType().equalsIgnoreCase(par.getType())
				&& getFormat().equalsIgnoreCase(par.getFormat()) && getDefaultIndex() == par.getDefaultIndex()
				&& getOperation() == par.getOperation();

		if (ret) {
			Vector limits = par.getLimit();
			Vector vals = this.getLimit();

			if (limits.size() != vals.size()) {
				ret = false;
			} else {
				int size = limits.size();
				for (int i = 0; ret && i < size; i++)
					ret = ((String) limits.elementAt(i)).equalsIgnoreCase((String) vals.elementAt(i));
			}

			if (ret) {
				Vector values = par.getValues();
				vals = this.getValues();

				if (values.size() == vals.size()) {
					int size = values.size();
					for (int i = 0; ret && i < size; i++)
						ret = vals.contains(values.elementAt(i));
				}
			}
		}
		return ret;
	}

	/**
	 * Parses internal text, such as output of formatValue or getValues, with the stringFormat
	 * check and the range check.
	 */
	public DbValue parseInternalValue(String valueStr) throws InvalidParameterException {
		return parseValue(valueStr, defaultLocale, false);

	}

	/**
	 * 设置值
	 * @param locale
	 * @throws InvalidParameterException
	 */
	public String setValue(String valueStr, Locale locale) throws InvalidParameterException {
		// Parses user text with the user format, selects it and returns its display text. A value
		// already in the list is selected by its index; a new one is appended and made the default
		// through index -1. List membership relies on DbValue.equals.
		if (locale == null) {
			locale = defaultLocale;
		}

		DbValue val = parseValue(valueStr, locale, true);
		this.currentValue = val;

		String internalText = formatValue(val);
		valueStr = getDisplayValue(val, locale);

		if (!this.values.contains(val)) {
			this.values.addElement(val);
			defaultIndex = -1;
			inValue = internalText;
			// make sure default User Text same to value
			this.value = getDisplayValue(val, locale);
		} else {
			defaultIndex = this.values.indexOf(val);
			this.value = getDisplayValue(val, locale);
			inValue = formatValue(val);
		}
		return valueStr;
	}

	/**
	 * 设置值
	 * @param locale
	 * @throws InvalidParameterException
	 */
	public String setValue(DbValue val, Locale locale) throws InvalidParameterException {

		// Uses the same selection logic without parsing, so the value is not checked against
		// stringFormat or the limits; the locale affects only the display text.
		this.currentValue = val;

		String internalText = formatValue(val);
		String valueStr = getDisplayValue(val, locale);

		if (!this.values.contains(val)) {
			this.values.addElement(val);
			defaultIndex = -1;
			inValue = internalText;
			// make sure default User Text same to value
			this.value = getDisplayValue(val, locale);
		} else {
			defaultIndex = this.values.indexOf(val);
			this.value = getDisplayValue(val, locale);
			inValue = formatValue(val);
		}
		return valueStr;
	}

	/**
	 * @param value
	 * @param locale
	 * @throws InvalidParameterException
	 */
	public void check(String value, Locale locale) throws InvalidParameterException {
		// Validation here also commits: setValue selects the value and may append it to the list.
		setValue(value, locale);
	}

	/**
	 * 比较提示，类型，格式，Limit与值
	 * @param par
	 * @return
	 */
	public boolean isSimilar(ParamDesc par) {
		// Like equals, but also requires the same column kind and ignores the default index. For a
		// NORMAL parameter with no more values than the other, every value must appear among the
		// other's. Other kinds need equal counts and full containment.
		boolean ret = getPrompt().equalsIgnoreCase(par.getPrompt()) && getType().equalsIgnoreCase(par.getType())
				&& getFormat().equalsIgnoreCase(par.getFormat()) && getOperation() == par.getOperation()
				&& getBeColumn() == par.getBeColumn();

		if (ret) {
			// 如果是内部计算字段，则必须比较一下
			if (beColumn == PSEUDO) {
				// PSEUDO parameters must also share column and list the same columns in the same
				// order; the loop compares from the last element down.
				ret = column.equals(par.column) && columns.size() == par.columns.size();
				for (int i = columns.size(); --i >= 0;)
					ret = ret && columns.elementAt(i).equals(par.columns.elementAt(i));
			}

			Vector limits = par.getLimit();
			Vector vals = this.getLimit();

			if (limits.size() != vals.size()) {
				ret = false;
			} else {
				int size = limits.size();
				for (int i = 0; ret && i < size; i++)
					ret = ((String) limits.elementAt(i)).equalsIgnoreCase((String) vals.elementAt(i));
			}

			if (ret) {
				Vector values = par.getValues();
				vals = this.getValues();

				if (beColumn == NORMAL) {
					if (vals.size() <= values.size()) {
						int size = vals.size();
						for (int i = 0; ret && i < size; i++)
							ret = values.contains(vals.elementAt(i));
					}
				} else {
					if (vals.size() == values.size()) {
						int size = vals.size();
						for (int i = 0; ret && i < size; i++)
							ret = values.contains(vals.elementAt(i));
					} else {
						ret = false;
					}
				}
			}
		}
		return ret;
	}

	/**
	 * @return Returns the binding.
	 */
	public String getBinding() {
		return binding;
	}

	/**
	 * @param binding
	 *            The binding to set.
	 */
	public void setBinding(String binding) {
		this.binding = binding;
	}

	/**
	 * @return Returns the column.
	 */
	public String getColumn() {
		return column;
	}

	/**
	 * @return Returns the columns.
	 */
	public Vector getColumns() {
		return columns;
	}

	public void setColumn(String column) {
		this.column = column;
	}

	/**
	 * @param columns
	 *            The columns to set.
	 */
	public void setColumns(Vector columns) {
		this.columns = columns;
	}

	public void setDistinct(boolean distinct) {
		this.distinct = distinct;
	}

	public boolean isDistinct() {
		return distinct;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public boolean isRequired() {
		return this.required;
	}

	public void setDataSource(String sourceName) {
		this.dataSource = sourceName;
	}

	public String getDataSource() {
		return this.dataSource;
	}

	/**
	 * @return Returns the importSql.
	 */
	public String getImportSql() {
		return importSql;
	}

	/**
	 * @param importSql
	 *            The importSql to set.
	 */
	public void setImportSql(String importSql) {
		this.importSql = importSql;
	}

	/**
	 * Collects, depth first, every parameter reachable through the reference values of paramDesc,
	 * adding each one once. Names are looked up in upper case, so the table must be keyed that
	 * way, as changedVectorToHash builds it. The contains check also ends loops such as P1
	 * referring to P2 and P2 back to P1.
	 */
	public static void getRelatedParamDescsByParam(Hashtable paramsByName, Vector relatedParamDescs, ParamDesc paramDesc) {
		/**
		 * if it's a parameters type, then it's format must be: @P1, @P2, @P3,
		 * if not paraters type, and it contains "@", it may be format pattern or
		 * others, so should ignore it! Only parameters type return anything!
		 */
		if (paramDesc.type.equals(TYPE_PARAMETER)) {
			Vector values = paramDesc.getValues();

			for (int m = 0; m < values.size(); m++) {
				// Each value is internal text such as "@P1, @P2", which splitValue turns into bare
				// names.
				String[] names = splitValue(values.get(m).toString());
				for (int n = 0; n < names.length; n++) {
					ParamDesc p = (ParamDesc) paramsByName.get(names[n].toString().toUpperCase());
					if (p != null && !relatedParamDescs.contains(p)) {
						relatedParamDescs.add(p);
						ParamDesc.getRelatedParamDescsByParam(paramsByName, relatedParamDescs, p);
					}
				}
			}
		} else {
			return;
		}
	}

	/**
	 * Returns only the parameters named directly in one value, with no recursion, in order of
	 * first appearance. For any type other than Parameters it returns an empty vector.
	 */
	public static Vector getFirstLevelRelatedParamByValue(Hashtable paramsByName, ParamDesc paramDesc,
			Object paramValue) {
		Vector referDescs = new Vector();

		/**
		 * if it's a parameters type, then it's format must be: @P1, @P2, @P3,
		 * if not paraters type, and it contains "@", it may be format pattern or
		 * others, so should ignore it! Only parameters type return anything!
		 */
		if (paramDesc.type.equals(TYPE_PARAMETER)) {
			String[] names = splitValue(paramValue.toString());

			for (int n = 0; n < names.length; n++) {
				ParamDesc para = (ParamDesc) paramsByName.get(names[n].toString().toUpperCase());
				if (para != null && !referDescs.contains(para)) {
					referDescs.add(para);
				}
			}
		}
		return referDescs;
	}

	/**
	 * Follows the references in one chosen value, then each referenced parameter's default value,
	 * appending every newly reached parameter to vsortParams in depth-first order.
	 */
	public static void getFirstShowParamDescs(Hashtable paramsByName, Vector vsortParams, ParamDesc currentPara,
			Object paramValue) {
		if (currentPara.type.equals(TYPE_PARAMETER)) {
			String[] names = splitValue(paramValue.toString());

			for (int n = 0; n < names.length; n++) {
				ParamDesc para = (ParamDesc) paramsByName.get(names[n].toString().toUpperCase());
				if (para != null && !vsortParams.contains(para)) {
					vsortParams.add(para);
					Object defaultValue = para.getDefaultValue();
					// follow the referenced parameter's default value
					ParamDesc.getFirstShowParamDescs(paramsByName, vsortParams, para, defaultValue);
				}
			}
		}
	}

	/** 去掉所有被引用的参数，余下即没有父参数的参数. */
	public static void getFirstLevelParam(Hashtable paramsByName) {
		// Changes the given table in place: any parameter referenced by another is removed, even
		// if it also references others itself.
		Vector allImportParams = ParamDesc.getReferPara(paramsByName);
		for (int m = 0; m < allImportParams.size(); m++) {
			ParamDesc tmp = (ParamDesc) allImportParams.get(m);
			if (paramsByName.containsKey(tmp.getName().toUpperCase())) {
				paramsByName.remove(tmp.getName().toUpperCase());
			}
		}
	}

	/**
	 * Starts from one chosen value, then recurses through every value of each newly reached
	 * parameter. It therefore reaches parameters through all their values, while
	 * getFirstShowParamDescs follows only default values.
	 */
	public static void getAllRelatedParamByValue(Hashtable paramsByName, Vector relatedParamDescs, ParamDesc paramDesc,
			Object paramValue) {
		/**
		 * if it's a parameters type, then it's format must be: @P1, @P2, @P3,
		 * if not paraters type, and it contains "@", it may be format pattern or
		 * others, so should ignore it! Only parameters type return anything!
		 */
		if (paramDesc.type.equals(TYPE_PARAMETER)) {
			String[] names = splitValue(paramValue.toString());
			for (int m = 0; m < names.length; m++) {
				ParamDesc p = (ParamDesc) paramsByName.get(names[m].toString().toUpperCase());
				if (p != null && !relatedParamDescs.contains(p)) {
					relatedParamDescs.add(p);
					Vector referPara = p.getValues();
					for (int n = 0; n < referPara.size(); n++) {
						ParamDesc.getAllRelatedParamByValue(paramsByName, relatedParamDescs, p, referPara.get(n)
								.toString());
					}
				}
			}
		} else {
			return;
		}
	}

	/** 判断该参数组中是否有嵌套参数.<br>
	 * @param paramsByName 形参组.
	 */
	public static boolean hasNestedPara(Hashtable paramsByName) {
		// Returns true as soon as any entry has the Parameters type; a null table gives false.
		boolean flag = false;
		if (paramsByName == null) {
			return flag;
		}
		Enumeration enums = paramsByName.keys();
		while (enums.hasMoreElements()) {
			ParamDesc tmp = (ParamDesc) paramsByName.get(enums.nextElement());
			if (tmp.type.equals(TYPE_PARAMETER)) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	/** 得到被引用的参数.<br>
	 * 注意:返回的参数均为被其他参数引用的参数
	 */
	public static Vector getReferPara(Hashtable paramsByName) {
		// Returns the union over all entries, in Hashtable enumeration order; a parameter
		// referenced from several places appears once.
		Vector allRefParas = new Vector();
		for (Enumeration e = paramsByName.keys(); e.hasMoreElements();) {
			Object temp = e.nextElement();
			ParamDesc tmpPara = (ParamDesc) paramsByName.get(temp);
			getRelatedParamDescsByParam(paramsByName, allRefParas, tmpPara);
		}
		return allRefParas;
	}

	/** 分割嵌套参数的引用,去掉','.*/
	public static String[] splitValue(String values) {
		// Text before the first @ also becomes a token, so "X@P1" gives ["X", "P1"]. Text with no
		// @ becomes a single trimmed name, and an empty string gives an empty array.
		StringTokenizer st = new StringTokenizer(values, TYPE_PARAMETER_SEPARATOR1);
		String[] names = new String[st.countTokens()];
		for (int n = 0; n < names.length; n++) {
			String tmp = st.nextToken().trim();
			if (tmp.endsWith(TYPE_PARAMETER_SEPARATOR2)) {
				tmp = tmp.substring(0, tmp.length() - TYPE_PARAMETER_SEPARATOR2.length());
			}
			names[n] = tmp;
		}
		return names;
	}

	/** 判断是否是参数引用的类型.*/
	public boolean IsParameters() {
		return this.type.equals(TYPE_PARAMETER);
	}

	/**
	 * Names of the parameters this one imports. isImportByPara matches them case-sensitively,
	 * while addReferParamToVsortParams upper-cases them for table lookups.
	 */
	private Vector importParams = new Vector();

	/**
	 * @return Returns the importParams.
	 */
	public Vector getImportParams() {
		return importParams;
	}

	/**
	 * @param importParams
	 *            The importParams to set.
	 */
	public void setImportParams(Vector importParams) {
		this.importParams = importParams;
	}

	/**
	 * 
	 * @param params
	 * @return whether any of the parameters imports other parameters
	 */
	public static boolean hasImportParam(Vector params) {
		// Returns true as soon as one parameter lists any imported name.
		boolean flag = false;
		for (int m = 0; m < params.size(); m++) {
			ParamDesc tmp = (ParamDesc) params.get(m);
			if (tmp.getImportParams() != null && tmp.getImportParams().size() != 0) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	/**
	 * With cp null, returns true when p is in vsortParams and any listed parameter imports p's
	 * name. With cp given, returns true when p is listed and cp imports it. Name matching is
	 * case-sensitive.
	 */
	public static boolean isImportByPara(ParamDesc p, ParamDesc cp, Vector vsortParams) {
		if (vsortParams == null)
			return false;

		boolean flag = false;
		ParamDesc param = null;
		if (cp == null) {
			for (int m = 0; m < vsortParams.size(); m++) {
				ParamDesc tmp = (ParamDesc) vsortParams.get(m);
				if (tmp.getImportParams().contains(p.name) && vsortParams.contains(p)) {
					flag = true;
					return flag;
				}
			}
		} else {
			if (vsortParams.contains(p) && cp.importParams.contains(p.name)) {
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * @return Returns the referedBy.
	 */
	public Vector getReferedBy() {
		return referedBy;
	}

	/**
	 * 判断此参数是否被其他参数引用
	 * 
	 * @return whether this parameter is referred by others.
	 */
	public boolean isReferedBy() {
		// True only when at least one importer has been recorded.
		if (referedBy != null && referedBy.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Drops the list so the next addReferParamToVsortParams starts a fresh one.
	 */
	public void clearReferedBy() {
		if (referedBy != null) {
			referedBy.clear();
			referedBy = null;
		}
	}

	/**
	 * True when importParams lists at least one name; transferValues uses this to decide whether
	 * to copy the value lists.
	 */
	public boolean isReferOther() {
		if (importParams != null && importParams.size() > 0) {
			return true;

		}
		return false;
	}

	/**将当前参数引用的其他参数，加入到展现参数排序的参数组里面.
	 */
	public void addReferParamToVsortParams(Hashtable paramsByName, Hashtable vsortParamsByName, Vector vsortParamsName) {
		// Inserts each imported name just before this parameter's name in vsortParamsName, or at
		// the front if absent, so imports come ahead of the importer. It registers the import
		// under its upper-case name, records this parameter in the import's referedBy, and
		// recurses into the import's own imports. For example, order [B] where B imports A becomes
		// [A, B].
		if (importParams.size() == 0) {
			return;
		}
		int insertPosition = 0;
		ParamDesc imp = null;
		for (Enumeration enums = importParams.elements(); enums.hasMoreElements();) {
			Object key = enums.nextElement();
			String name = ((String) key).toUpperCase();

			//参数在模板中的同名参数.
			imp = (ParamDesc) paramsByName.get(name);
			//加入到名字数组中
			if (!vsortParamsName.contains(key)) {
				// The position is looked up again for each import, so imports of the same
				// parameter keep their listed order and all land before this name.
				insertPosition = vsortParamsName.indexOf(this.name);

				insertPosition = insertPosition == -1 ? 0 : insertPosition;
				vsortParamsName.insertElementAt(key, insertPosition);
			}

			//加入到参数数组中
			if (vsortParamsByName.get(name) == null) {
				vsortParamsByName.put(name, imp);
			}
			//记录被引用关系.
			if (imp.referedBy == null) {
				imp.referedBy = new Vector();
			}
			if (!imp.referedBy.contains(this)) {
				imp.referedBy.add(this);
			}
			if (imp != null) {
				if (imp.importParams.size() == 0) {
					continue;
				} else {
					imp.addReferParamToVsortParams(paramsByName, vsortParamsByName, vsortParamsName);
				}
			}
		}
	}

	/**将Hashtable转化成Vector.
	 * @param paramsByName
	 * @return
	 */
	public static Vector changedHashToVector(Hashtable paramsByName) {
		// Returns the values in Hashtable key-enumeration order, which is not insertion order.
		Vector vector = new Vector();
		if (paramsByName != null) {
			Enumeration enums = paramsByName.keys();
			while (enums.hasMoreElements()) {
				ParamDesc param = (ParamDesc) paramsByName.get(enums.nextElement());
				if (param != null) {
					vector.add(param);
				}
			}
			return vector;
		} else {
			return vector;
		}
	}

	/**
	 * 将参数Vector转成HashTable.
	 * @param params
	 * @return
	 */
	public static Hashtable changedVectorToHash(Vector params) {
		// Keys are upper-cased names, the form every lookup in the static helpers uses. A later
		// parameter whose name matches an earlier one ignoring case replaces it.
		Hashtable valuesByName = new Hashtable();
		if (params != null) {
			for (int m = 0; m < params.size(); m++) {
				ParamDesc p = (ParamDesc) params.get(m);
				if (p != null) {
					valuesByName.put(p.getName().toUpperCase(), p);
				}
			}
			return valuesByName;
		} else {
			return valuesByName;
		}
	}

	/**
	 * Copies the value and show-value lists only for parameters that import others; the DbValue
	 * objects are shared, not copied. It then adopts tmpPara's default index, which selects from
	 * this parameter's own list and refreshes both texts.
	 */
	public void transferValues(ParamDesc tmpPara) {
		if (this.isReferOther()) {
			this.values.clear();
			this.showValues.clear();
			this.values.addAll(tmpPara.values);
			this.showValues.addAll(tmpPara.showValues);
		}
		this.setDefaultIndex(tmpPara.defaultIndex);
	}

	public String toString() {
		return "(" + name + "," + this.value.toString() + ")";
	}

	/** formatLimitValue
	 * 针对Limit的格式化, 数字去掉分组符
	 * @param vDbValue
	 * @return
	 */
	private String formatLimitValue(DbValue vDbValue) {
		// Same as formatValue except for numbers and currency. The output drops grouping so limits
		// read back cleanly: Integer strips a literal comma, and Number strips defaultLocale's
		// grouping character. Under a US default, 1234567 becomes 1234567 rather than 1,234,567.
		// Currency uses DbValue.toString.
		int type = info.type;
		String str = "";
		if (vDbValue == null || vDbValue.isNull())
			return str;

		switch (type) {
		case DataTypeDef.DATE:
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd z");
			DateFormatSymbols dfs = fmt.getDateFormatSymbols();
			dfs.setZoneStrings(new String[][] {});
			fmt.setDateFormatSymbols(dfs);
			str = fmt.format(((DbDate) vDbValue).getDate());
			break;

		case DataTypeDef.BOOLEAN:
			str = new String(((DbBit) vDbValue).value ? "TRUE" : "FALSE");
			break;

		case DataTypeDef.DATETIME:
			SimpleDateFormat timestampFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			timestampFmt.setTimeZone(TimeZone.getTimeZone("GMT"));
			str = timestampFmt.format(((DbTimestamp) vDbValue).toUtilDate());
			break;

		case DataTypeDef.TIME:
			Time t = new Time(((DbTime) vDbValue).value);
			str = t.toString();
			break;

		case DataTypeDef.INTEGER:
			// clear grouping separators
			str = StringToolKit.replaceAll(new String(NumberFormat.getNumberInstance(defaultLocale).format(
					((DbNumber) vDbValue).intValue())), ",", "");
			break;

		case DataTypeDef.NUMBER:
			// clear grouping separators
			str = StringToolKit.replaceAll(
					new String(NumberFormat.getNumberInstance(defaultLocale).format(((DbNumber) vDbValue).doubleValue())),
					String.valueOf(new DecimalFormatSymbols(defaultLocale).getGroupingSeparator()), "");
			break;

		case DataTypeDef.CURRENCY:
			str = vDbValue.toString();
			break;

		case DataTypeDef.STRING:
			if (formatPattern == "") {
				str = new String(((DbChar) vDbValue).getRaw());
			} else {
				try {
					str = new String(((DbChar) vDbValue).getRaw(), formatPattern);
				} catch (java.io.UnsupportedEncodingException e) {
					str = new String(((DbChar) vDbValue).getRaw());
				}
			}
			break;

		default:
			if (log.isErrorEnabled())
				log.error(vDbValue + " Unknow parameter type!");
			break;
		}

		return str;
	}

	/**
	 * 返回参数是否使用当前日期
	 * 
	 * @return true使用; false不使用
	 */
	public boolean isUseCurrentDate() {
		return useCurrentDate;
	}

	/**
	 * 设置该参数是否使用当前日期
	 * 
	 * @param using
	 * @return 如果是日期，时间，日期时间类型的参数，返回true，设置成功；设置true到其他类型时返回false，不能设置
	 */
	public boolean setUseCurrentDate(boolean using) {
		// Turning the flag off always succeeds; turning it on is refused for types other than
		// Date, Time and DateTime.
		if (using && info.type != DataTypeDef.DATE && info.type != DataTypeDef.TIME && info.type != DataTypeDef.DATETIME) {
			return false;
		}
		this.useCurrentDate = using;
		return true;
	}

	/**
	 * 返回参数是否使用当前日期，当引用参数为空值
	 * 
	 * @return true使用; false不使用
	 */
	public boolean isUseCurrentDateWhenBlank() {
		return useCurrentDateWhenBlank;
	}

	/**
	 * 设置该参数在值为空时是否使用当前日期
	 * 
	 * @param using
	 * @return 如果是日期，时间，日期时间类型的参数，返回true，设置成功；设置true到其他类型时返回false，不能设置
	 */
	public boolean setUseCurrentDateWhenBlank(boolean using) {
		if (using && info.type != DataTypeDef.DATE && info.type != DataTypeDef.TIME && info.type != DataTypeDef.DATETIME) {
			return false;
		}
		this.useCurrentDateWhenBlank = using;
		return true;
	}

	/**
	 * 根据指定参数模版，得到动态值
	 * 
	 * @param millis 指定时间
	 * @return
	 */
	public DbValue getDynamicValue(long millis, Locale locale) {
		// Starts from millis in a calendar of the default time zone. Fields written as numbers in
		// the template replace the clock's fields, while placeholders (yyyy, MM, dd, H, mm, ss)
		// keep them. For example, yyyy-MM-01 gives the first day of the clock's month at midnight.
		// Returns null when neither flag is set or the type is not a date/time type.
		if (!useCurrentDate && !useCurrentDateWhenBlank) { //没有使用当前时间
			return null;
		}

		String template = dynamicTemplate;
		DbDateTime date = null;
		Calendar cal = Calendar.getInstance(locale);
		cal.setTimeInMillis(millis);
		int year, month, day;
		year = month = day = 0;
		int hour, minute, second;

		switch (info.type) {
		case DataTypeDef.DATE:
			// With no template, useCurrentDateWhenBlank substitutes an all-placeholder template,
			// giving the current date; useCurrentDate alone yields a null-flagged value.
			if (template.length() == 0 && useCurrentDateWhenBlank) {
				template = "yyyy-MM-dd";
			} else if (template.length() == 0) { //值为空
				date = new DbDate(colDesc);
				date.bNull = true;
				return date;
			}
			int first = template.indexOf('-');
			int second2 = template.indexOf('-', first + 1);

			if (template.indexOf("yyyy") == -1) {
				year = Integer.parseInt(template.substring(0, first));
				cal.set(Calendar.YEAR, year);
			}
			if (template.indexOf("MM") == -1) {
				month = Integer.parseInt(template.substring(first + 1, second2)) - 1; //JAVA的月份是从0开始的
				cal.set(Calendar.MONTH, month);
			}
			if (template.indexOf("dd") == -1) {
				day = Integer.parseInt(template.substring(second2 + 1));
				cal.set(Calendar.DAY_OF_MONTH, day);
			}

			//time部分要还原到0
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);

			date = new DbDate(colDesc);
			// Subtracting the remainder removes the milliseconds the calendar still carries from
			// millis, leaving whole seconds.
			date.set(cal.getTimeInMillis() - cal.getTimeInMillis() % 1000);
			break;
		case DataTypeDef.TIME:
			if (template.length() == 0 && useCurrentDateWhenBlank) {
				template = "H:mm:ss";
			} else if (template.length() == 0) { //值为空
				date = new DbTime(colDesc);
				date.bNull = true;
				return date;
			}
			first = template.indexOf(':');
			// The variable second first holds the second colon's position and is reused later for
			// the seconds value. Example: template H:30:00 with a clock reading of 14:05:59 gives
			// 14:30:00.
			second = template.indexOf(':', first + 1);

			if (template.indexOf("H") == -1) {
				hour = Integer.parseInt(template.substring(0, first));
				cal.set(Calendar.HOUR_OF_DAY, hour);
			}
			if (template.indexOf("mm") == -1) {
				minute = Integer.parseInt(template.substring(first + 1, second));
				cal.set(Calendar.MINUTE, minute);
			}
			if (template.indexOf("ss") == -1) {
				second = Integer.parseInt(template.substring(second + 1));
				cal.set(Calendar.SECOND, second);
			}
			date = new DbTime(colDesc);
			// Keeps only the milliseconds since UTC midnight of the calendar's instant, whole
			// seconds only. For example, an instant 90,061,500 ms after the epoch gives 3,661,000,
			// which is 01:01:01 UTC.
			date.set(cal.getTimeInMillis() % (24 * 3600 * 1000) - cal.getTimeInMillis() % 1000);
			break;
		case DataTypeDef.DATETIME:
			if (template.length() == 0 && useCurrentDateWhenBlank) {
				template = "yyyy-MM-dd-H:mm:ss";
			} else if (template.length() == 0) { //值为空
				date = new DbTimestamp(colDesc);
				date.bNull = true;
				return date;
			}
			//order : yyyy-MM-dd-H:mm:ss
			first = template.indexOf('-');
			second2 = template.indexOf('-', first + 1);
			int third = template.indexOf('-', second2 + 1);
			second = template.indexOf(':', third + 1);
			int third2 = template.indexOf(':', second + 1);

			if (template.indexOf("yyyy") == -1) {
				year = Integer.parseInt(template.substring(0, first));
				cal.set(Calendar.YEAR, year);
			}
			if (template.indexOf("MM") == -1) {
				month = Integer.parseInt(template.substring(first + 1, second2)) - 1; //JAVA的月份是从0开始的
				cal.set(Calendar.MONTH, month);
			}
			if (template.indexOf("dd") == -1) {
				day = Integer.parseInt(template.substring(second2 + 1, third));
				cal.set(Calendar.DAY_OF_MONTH, day);
			}
			if (template.indexOf("H") == -1) {
				hour = Integer.parseInt(template.substring(third + 1, second));
				cal.set(Calendar.HOUR_OF_DAY, hour);
			}
			if (template.indexOf("mm") == -1) {
				minute = Integer.parseInt(template.substring(second + 1, third2));
				cal.set(Calendar.MINUTE, minute);
			}
			if (template.indexOf("ss") == -1) {
				second = Integer.parseInt(template.substring(third2 + 1));
				cal.set(Calendar.SECOND, second);
			}

			date = new DbTimestamp(colDesc);
			date.set(cal.getTimeInMillis() - cal.getTimeInMillis() % 1000);
			break;
		default:
			return date;
		}
		return date;
	}

	/**
	 * 设置动态值的模版<br>
	 * 对于date: yyyy(MM)(dd),如yyyy-10-dd,表示本年10月(任意天)，如果没有设定年或月或天，默认是参数生成时刻的年月日<br>
	 * 对于time :(H)mm:ss类似<br>
	 * 对于timestamp按先date后time格式组合
	 * 
	 * @param template
	 */
	public boolean setDynamicTemplate(String template) {
		// An empty or null template clears the template and succeeds. Otherwise the template must
		// match the shape for the type and contain at least one placeholder. An all-number
		// template such as 12:30:00 for a Time parameter is refused, and types other than Date,
		// Time and DateTime always refuse.
		if (template == null || template.length() == 0) {
			dynamicTemplate = "";
			return true;
		}
		String regex = null;
		switch (info.type) {
		case DataTypeDef.DATE: {
			// Each date field is either its placeholder or digits: two to four for the year, one
			// or two for month and day.
			regex = "((y{4}|\\d{2,4})-(M{2}|\\d{1,2})-(d{2}|\\d{1,2}))";
			if (!template.matches(regex)) { //不含
				return false;
			}
			regex = "(\\d{2,4}-\\d{1,2}-\\d{1,2})";
			if (template.matches(regex)) { //含固定值，不含模版
				return false;
			}
		}
			break;
		case DataTypeDef.TIME: {
			// Time fields are H or one or two digits for the hour, and mm, ss or one or two digits
			// for minutes and seconds.
			regex = "((H|\\d{1,2}):(m{2}|\\d{1,2}):(s{2}|\\d{1,2}))";
			if (!template.matches(regex)) { //不含
				return false;
			}
			regex = "(\\d{1,2}:\\d{1,2}:\\d{1,2})";
			if (template.matches(regex)) { //含固定值，不含模版
				return false;
			}
		}
			break;
		case DataTypeDef.DATETIME: {
			// The combined form is the date shape, a dash, then the time shape, the same order
			// getDynamicValue splits on.
			regex = "((y{4}|\\d{2,4})-(M{2}|\\d{1,2})-(d{2}|\\d{1,2}))-((H|\\d{1,2}):(m{2}|\\d{1,2}):(s{2}|\\d{1,2}))";
			if (!template.matches(regex)) {//不含
				return false;
			}
			regex = "(\\d{2,4}-\\d{1,2}-\\d{1,2})-(\\d{1,2}:\\d{1,2}:\\d{1,2})";
			if (template.matches(regex)) { //含固定值，不含模版
				return false;
			}
		}
			break;
		default: {
			return false;
		}
		}
		dynamicTemplate = template;
		return true;
	}

	/**
	 * @return Returns the dynamic template.
	 */
	public String getDynamicTemplate() {
		return dynamicTemplate;
	}

	public void setHideParameterWhenSingleValueReturn(boolean hidden) {
		this.hideWhenSingleValue = hidden;
	}

	public boolean isHideParameterWhenSingleValueReturn() {
		return this.hideWhenSingleValue;
	}
}
