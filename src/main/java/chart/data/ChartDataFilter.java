package chart.data;

import chart.util.ChartMath;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * A class implementation of format, filter, mapping of chart labels.
 */
public class ChartDataFilter implements Cloneable
{
    /** Scale filter constant. */
    public static final int    SCALE                =  0;
    /** Number format constant. */
    public static final int    NUMBER               =  1;
    /** Datetime format constant. */
    public static final int    DATATIME             =  2;
    /** Text filter constant. */
    public static final int    TEXT                 =  3;
    /** Mapping constant. */
    public static final int    MAPPING              =  4;

    /** The name of built-in filters, includings scale, number format, datetime
    * format, text filter and mapping. */
    private static final String[] filterNames =
    {
        "Scale",        "Number",    "Date/Time",
        "Text",         "Mapping"
    };

    /** The name of built-in lists. The key is the index of filterNames. */
    private static final String[][] builtinPatterns =
    {
        { "Logarithm", "Hundreds", "Thousands",
        "Millions",    "Billions", "Trillions"},
        { "0",         "#,##0",    "#,##0;-#,##0",
         "0.00",       "#,##0.00", "#,##0.00;-#,##0.00",
         "0.00E00",    "##0.0E0",  "$0",
         "$#,##0",     "$#,##0;-$#,##0",
         "$0.00",      "$#,##0.00", "$#,##0.00;-$#,##0.00",
         "$0.00E00",   "$##0.0E0", "0%",
         "0.00%"},
        { "G",         "yyyy",     "yy",
          "yyyy G",    "MM",       "MMM",
          "MMMMMMMM",  "dd/MM/yy", "dd-MMM-yy",
          "dd-MMM",    "MMM-yy",   "MMM yyyy",
          "dd",        "DDD",      "ww",
          "W",         "EEE",      "EEEEEE",
          "HH", "kk",  "KK a",     "hh a",
          "mm",        "hh:mm a",  "ss",
          "hh:mm:ss",  "hh:mm:ss a",
          "mm:ss",     "MMMMM dd yyyy G (EEEEEE) hh:mm:ss aa z"
        },
        {"Default Length"},
        { "One-to-One Mapping", "Range Mapping", "Text Mapping",
          "Prefix",     "Suffix"
        }
    };

    /** Built-in pattern lists without the date/time list. */
    private static final String[][] fallbackPatterns =
    {
        { "Logarithm", "Hundreds", "Thousands",
        "Millions",    "Billions",   "Trillions"},
        { "0",         "#,##0",      "#,##0;-#,##0",
         "0.00",       "#,##0.00",   "#,##0.00;-#,##0.00",
         "0.00E00",    "##0.0E0",    "$0",
         "$#,##0",     "$#,##0;-$#,##0",
         "$0.00",      "$#,##0.00",  "$#,##0.00;-$#,##0.00",
         "$0.00E00",   "$##0.0E0", "0%",
         "0.00%"},
        { "Default Length"},
        { "One-to-One Mapping", "Range Mapping", "Text Mapping",
          "Prefix",   "Suffix"
        }
    };

    /** A Vector contain all uncompiled filter rules. Each uncompiled rules
    * is a pair of [Integer, String]. In this array,
    * the [0] means the key of filters(SCALER...),
    * and the [1] means format pattern or mapping rules. */
    private Vector filters;

    /** The compiled filters. */
    private List   compiledFilters;

    /** True when the first SCALE rule is Logarithm, this is only
      used in chart. */
    private boolean logScale;

    /** Constructor function. */
    public ChartDataFilter()
    {
        // Each entry of filters is an Object[] pair of an Integer key and a String pattern, as
        // read by init.
        filters  =  new Vector();
    }

    /** Constructor function. */
    public ChartDataFilter(Vector filters)
    {
        this.filters  =  filters;
    }

    /** Sets filters. */
    public void setFilters(Vector filters)
    {
        this.filters = filters;
    }

    /** Gets filters. */
    public List getFilters()
    {
        // Returns the stored Vector itself, not a copy.
        return this.filters;
    }

    public boolean isLogScale()
    {
        return logScale;
    }

    /** Sets whether the log scale is used. */
    public void setLogScale(boolean logScale)
    {
        // init overwrites this flag from the first scale rule, so a value set here lasts only
        // until the next init.
        this.logScale = logScale;
    }

    /** Executes the Log10 filter, only used in chart. */
    public Number log10Scale(Number number)
    {
        if (this.logScale == true)
        {
            return ChartMath.log10(number);
        } else {
	        return number;
        }
    }

	/**
     * Executes the Scaler Filter Rule, such as log10, *100%, 1K.
	 */
    public Number scale(Number number, List scale)
    {
        Number result = number;
        int size = scale.size();
        // A null number is returned as it is.
        if (result == null || size < 0)
        {
            return number;
        }
        double doubleResult = number.doubleValue();
		// With log scale on, the division rules are skipped and the value goes through
		// ChartMath.power10 instead.
		if (logScale == false)
        {
            for(int i=0; i<size ; i++)
            {
                // Rules divide in turn; Thousands then Hundreds turns 123456 into 1.23456. Index 0
                // and the -1 from unmatched names leave the value unchanged.
                switch ( ((Integer)scale.get(i)).intValue() )
                {
				case 1: // hundreds
				    doubleResult /= 100d;
                    break;
                case 2: // thousands
                    doubleResult /= 1000d;
                    break;
                case 3: // millions
					doubleResult /= 1000000d;
                    break;
                case 4: // billions
                    doubleResult /= 1000000000d;
                    break;
                case 5: // trillions
                    doubleResult /= 1000000000000d;
                    break;
                }
            }
		} else {
		      doubleResult = ChartMath.power10(doubleResult);
		}
        // The result is always a Double, so an Integer input reaches the later steps as a Double.
        result = Double.valueOf(doubleResult);
        return result;
    }

	/**
	 * Executes the Number Format Filter Rule.
	 * if the pattern list is no empty, uses the pattern list first;
	 * otherwise a fractional number is formatted with "0.00"
	 * and an integral one is kept as it is.
	 */
	private Object formatNumber(Number number, List numberFormat)
    {
        if (number == null)
        {
  		    return null;
        }
        Object result = number;
        // Only the first number pattern is used; any later ones are ignored.
        if (numberFormat.size()>0) // Using the input pattern.
        {
            DecimalFormat decimalFormat = (DecimalFormat) numberFormat.get(0);
            if (null != decimalFormat)
		    {
		        result = decimalFormat.format(number).toString();
            }
        } else {
            // Without a pattern, 2.5 becomes "2.50", while 3.000001 counts as whole and stays a
            // Number.
            if (isFractional(number.doubleValue()))
            {
                result = new DecimalFormat("0.00").format(number).toString();
            }
		}
        return result;
    }

	/**
	 * Determines the input is a fractional.
	 */
	private boolean isFractional(double input)
	{
        // Values within 0.00001 of a whole number count as whole.
        return (!(Math.abs(input - Math.round(input)) < 0.00001));
    }

	/**
	 * Executes the Date/Time Format Filter Rule.
	 * SimpleDateFormat uses NumberFormat for number,
	 * so the filter is not needed for number.
	 */
	private String formatDate(Date date, List dateFormat)
    {
        if (date == null)
        {
            return null;
        }
        // Without a pattern the date uses the default locale text; only the first date pattern is
        // applied.
        String result = date.toLocaleString();
        if( dateFormat.size() > 0 )
        {
            SimpleDateFormat dfm =(SimpleDateFormat)(dateFormat.get(0));
            if(dfm!=null)
            {
                result = dfm.format(date).toString();
            }
        }
        return result;
    }

    /**
     * Executes the mapping rules on obj.
     * index: the index of the data item, used by range and one-to-one rules;
	 * rules: the mapping rules of list.
	 */
	private Object applyMappings(Object obj, int index, List rules)
    {
        Object result = obj;
        int rulesSize = rules.size();
        if (rulesSize<=0)
        {
            return result;
        }
        for (int i = 0; i < rulesSize; i++)
        {
            Object[] rule = (Object[])(rules.get(i));
            if (null == rule)
            {
                continue ;
            }
            // The array length sets the rule type, as built by parseMapping: 3 is range, 2 is
            // prefix or suffix, 4 is text and 5 is one-to-one. Rules run in list order, each on
            // the result of the previous one.
            if(rule.length==3) // range rule
            {
                int min = ((Integer)(rule[0])).intValue();
                int max = ((Integer)(rule[1])).intValue();
                String replaceStr =  (String)(rule[2]) ;
                // A maximum of -1 leaves the range open upward, e.g. {2}:{-1} matches every index
                // from 2.
                if ( max == -1 )
                {
                    max = Integer.MAX_VALUE;
                }
				// An index of Integer.MIN_VALUE turns range rules off.
				if ( index != Integer.MIN_VALUE )
                {
				    // The bounds may come in either order; {5}:{2} matches indexes 2 to 5.
				    if( Math.min(min, max) <= index
				        && index <= Math.max(min, max) )
				    {
                        result = replaceStr ;
				    }
                }
            } else if ( rule.length == 2)
            {
                String key = (String)(rule[0]);
                String value = (String)(rule[1]);
                // "Pre" puts the text in front; any other key appends it.
                if ( key.equals("Pre") )
                {
                    result = prefix(result, value);
                } else {
                    result = suffix(result, value);
			    }
            } else if ( rule.length==4 ) // text mapping rule
            {
                String replaced = (String)(rule[0]);
                String replace = (String)(rule[1]);
                if ( replaced != null
                    && replace  != null
                    && result   != null )
                {
                    // Text mapping matches the whole string, e.g. rule a~b turns "a" into "b" but
                    // leaves "ab".
                    if( result.toString().equals(replaced) )
                    {
                        result = replace ;
                        continue ;
                    }
                }
            } else {
                int indexValue = ((Integer)(rule[0])).intValue();
                String replaceStr =  (String)(rule[1]) ;
				if (index == indexValue)
                {
                    result = replaceStr ;
                }
            }
        }
        return result;
    }

    /**
     * Executes the prefix filter on the obj.
     * doesn't support Integer - Long,
     * uses the prefix filter to obj.toString().
     */
	private String prefix(Object obj, String prefix)
    {
        String result = null;
        try {
            // Doubles use a default DecimalFormat in the default locale; 1234.5678 becomes
            // "1,234.568" in an English locale. If formatting fails, only the prefix is returned.
            if(obj instanceof Double)
            {
                result = new DecimalFormat().format(obj)
                       .toString();
                result = new StringBuffer().append(prefix)
			           .append(result).toString();
            } else if( obj instanceof Date ) {
                result = new StringBuffer().append(prefix)
				       .append(((Date)(obj))
        		       .toLocaleString()).toString();
            } else {
                result = new StringBuffer().append(prefix)
        		       .append(obj.toString()).toString();
            }
        } catch( Exception e ) {
            return prefix;
	    }
        return result;
    }

    /**
     * Executes the Suffix filter on the obj.
     * doesn't support Integer - Long,
     * use Suffix filter to obj.toString().
     */
	private String suffix(Object obj, String suffix)
    {
        String result = null;
		try {
        if( obj instanceof Double )
        {
            result = new DecimalFormat()
                   .format(obj).toString();
            result = new StringBuffer().append(result)
		           .append(suffix).toString();
        } else if ( obj instanceof Date )
        {
            result = new StringBuffer().append(suffix)
        		    .append(((Date)(obj)).toLocaleString())
        		    .toString();
        } else {
            result=new StringBuffer().append(obj.toString())
        		    .append(suffix).toString();
        }
        } catch ( Exception e ) {
            return suffix;
		}
        return result;
	}

    /** Executes the length filter on the obj. */
	private Object truncateText(Object obj, List length)
    {
        if ( obj == null )
        {
            return null;
        }
        Object result = obj;
        if ( length.size() > 0 )
        {
            // Only the first length limit applies; a limit longer than the text keeps it whole.
            int len = ((Integer)(length.get(0))).intValue();
            String textString = result.toString() ;
            result = textString
                   .substring(0,Math.min(len, textString.length()));
        }
        return result;
    }

	/**
	 * Executes the ChartDataFilter on Object.
	 */
	public String filter(Object obj)
	{
		return filter(obj, 0);
	}

	/**
	 * Executes the ChartDataFilter on Object according to INDEX.
	 */
    public String filter(Object obj, int index)
    {
        if ( obj == null )
        {
            return null;
        }
        if ( compiledFilters == null )
        {
            // Compiled once, so filters set later through setFilters are used only after init is
            // called again.
            init(); // compiledFilters need initialized firstly.
        }
        // The compiled lists in the order built by init().
        List scale         = (List)compiledFilters.get(SCALE);
        List numberFormat  = (List)compiledFilters.get(NUMBER);
        List dateFormat    = (List)compiledFilters.get(DATATIME);
        // compiledFilters holds mapping at 3 and length limits at 4, the reverse of the TEXT and
        // MAPPING constants, so literal indexes are used here.
        List mapping       = (List)compiledFilters.get(3);
        List length        = (List)compiledFilters.get(4);
        Object result = obj;
        // Steps run in this order: scale, number format, date format, whole Doubles, mappings,
        // then length limit.
        if (result instanceof Number)
        {
            result = scale( (Number)result, scale);
            result = formatNumber((Number) result, numberFormat);
        }
        if (result instanceof Date)
        {
            result=formatDate((Date)result, dateFormat);
        }
        // Only a Double left unformatted reaches here. 12.0 formats as "12" and becomes Long 12;
        // 1200.0 formats as "1,200" in a grouping locale, parsing fails and the Double is kept.
        if (result instanceof Double)
        {
            DecimalFormat dec = new DecimalFormat();
            try
            {
                result = Long.valueOf(dec.format(((Double)result).doubleValue()));
            } catch (NumberFormatException nfe) {
            }
        }
        result = applyMappings(result,index,mapping);
        result = truncateText(result,length);

        return result.toString();
    }

    /** Compiles the rules into a list of compiledFilters. */
    public void init()
    {
        // The order of these five lists is the layout that filter reads by index.
        compiledFilters = new ArrayList();
        List scale = new ArrayList();
        List number = new ArrayList(1);
        List date = new ArrayList(1);
        List mapping = new ArrayList();
        List count = new ArrayList(1);
        compiledFilters.add(scale);
        compiledFilters.add(number);
        compiledFilters.add(date);
        compiledFilters.add(mapping);
        compiledFilters.add(count);
        int key,size = filters.size();
        String pattern;
        for(int i = 0; i < size; i++)
        {
            Object[] arrayObject = (Object[])(filters.get(i));
            key           = ((Integer)(arrayObject[0])).intValue();
            pattern       = (String)(arrayObject[1]);
            // Unknown keys are ignored.
            switch( key )
            {
                case SCALE:
                    scale.add(scaleIndex(pattern));
                    break;
                case NUMBER:
                    number.add(numberFormat(pattern));
                    break;
                case DATATIME:
                    date.add(dateFormat(pattern));
                    break;
                case TEXT:
                    count.add(lengthLimit(pattern));
                    break;
                case MAPPING:
                    // A mapping string that fails to parse is stored as null and skipped by
                    // applyMappings.
                    mapping.add(parseMapping(pattern));
                    break;
                default:
                    break;
          } //  switch
        } // for(setRule)

        // Logarithm is index 0 of the scale names, so only a first scale rule of Logarithm turns
        // log scale on.
        logScale = scale.size() > 0
                   && Integer.valueOf(scale.get(0).toString()).intValue() == 0;
    }//init()

    /**
     * Translates the input string to the index of SCALE list.
     * If nothing matched, returns -1.
     */
    private Integer scaleIndex(String scaleString)
    {
        int length = builtinPatterns[SCALE].length ;
	    for ( int i = 0; i < length; i++ )
        {
	        if(builtinPatterns[SCALE][i].equals(scaleString))
            {
	            return new Integer(i);
            }
        }
		// -1 means no built-in scale name matched.
		return new Integer(-1);
    }


    /** Uses the pattern's length as text length limit. */
    private Integer lengthLimit(String limitString)
    {
        Integer result = new Integer(Integer.MAX_VALUE);
        if (limitString == null || limitString.length() == 0)
        {
            return result;
	    }
        // The limit is the length of the pattern text, not its numeric value; "abcde" and "12345"
        // both limit to 5 characters.
        result = new Integer(limitString.length());
	    return result;
    }


	/** Translates the input string to the NUMBER FORMAT's format string. */
    private DecimalFormat numberFormat(String numberFormat)
    {
		return new DecimalFormat(numberFormat,
                 new DecimalFormatSymbols(Locale.getDefault()));
    }


    /**
     * Translates the input string to the DATETIME FORMAT's format string.
     * SimpleDateFormat uses NumberFormat for number.
     */
	private SimpleDateFormat dateFormat(String dateFormat)
    {
    	return new SimpleDateFormat(dateFormat, Locale.getDefault());
    }

    /**
     * Translates the input string to the pattern string of MAPPING.
     * For range pattern, the format is "{from}:{to}->......".
     * For one to one pattern, the format is "{index}->......".
     * Text patterns start with "Text", prefix and suffix patterns
     * with "Prefix: " and "Suffix: ".
     */
    private Object[] parseMapping(String mappingString)
    {
        Object[] result = null;
	    int i,j;
        String index;
        String pattern;
        int indexof = mappingString.indexOf('}') ;
        if (indexof == -1 )
        {
            if (mappingString.startsWith("Text"))
            {
                result = new Object[4];
	            indexof = mappingString.indexOf("~");
                // The first 6 characters are skipped and the text needs a "~" after them; "Text:
                // a~b" gives "a" and "b".
                result[0] = mappingString.substring(6,indexof);
                result[1] = mappingString.substring(indexof+1);
            } else {
                result = new Object[2];
                // The first 8 characters select prefix or suffix, e.g. "Suffix: %" appends "%".
                if (mappingString.substring(0,8).equals("Prefix: "))
                {
                    result[0] = "Pre";
                } else if (mappingString.substring(0,8).equals("Suffix: "))
                {
                    result[0] = "Suf";
                }
                result[1] = mappingString.substring(8);
            }
        } else {
            if (mappingString.startsWith("Text"))
            {
                result = new Object[4];
                indexof = mappingString.indexOf("~");
                result[0] = mappingString.substring(6,indexof);
                result[1] = mappingString.substring(indexof+1);
            } else {
                // A "}:{" marks a range such as "{2}:{5}->High", which gives [2, 5, "High"].
                indexof = mappingString.indexOf("}:{");
                if( indexof != -1 ) // range mapping
                {
                    result = new Object[3];
                    i = 1;
                    j = mappingString.indexOf('}');
                    index = mappingString.substring(i, j) ;
                    try {
                        result[0] = Integer.valueOf(index);
	                } catch (Exception e)  {
                        // A non-numeric bound returns null, so the rule is dropped.
                        return null;
                    }
                    i = indexof+3;
                    j = mappingString.indexOf("}->");
                    index = mappingString.substring(i,j);
                    try {
                        result[1]=Integer.valueOf(index);
                    } catch (Exception e)  {
                        return null;
                    }
                    pattern = mappingString.substring
                        (mappingString.indexOf("}->")+3, mappingString.length()) ;
                    result[2] = pattern;
                } else // one to one mapping
                {
                    // Five slots keep one-to-one rules apart from the 2, 3 and 4 slot types in
                    // applyMappings; "{3}->Three" gives [3, "Three"].
                    result = new Object[5];
                    j = mappingString.indexOf('}');
                    index = mappingString.substring(1, j) ;
                    try {
                        result[0] = Integer.valueOf(index);
                    } catch (Exception e) {
                        return null;
                    }
                    pattern = mappingString.substring(mappingString.indexOf("}->")+3);
                    result[1] = pattern;
                } // fi change range
            }// fi text
        }//fi
        return result;
    }//parseMapping


    /**
     * Returns the clone of this <code>ChartDataFilter</code>.
     */
    public Object clone()
    {
        // The clone shares the rule arrays, since Vector.clone is shallow; it starts uncompiled
        // and compiles on its first filter call.
        return new ChartDataFilter((Vector)filters.clone());
    }

    /** Gets the built-in filters names. */
    public String[] getBuiltinFilters()
    {
        return filterNames;
    }

    /** Gets the built-in pattern lists. */
    public String[] getBuiltinPatterns(int key)
    {
        // Returns the shared static array itself; key is one of SCALE to MAPPING.
        return builtinPatterns[key];
    }
}
