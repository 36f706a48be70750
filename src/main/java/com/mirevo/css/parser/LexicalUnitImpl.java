/*
 * One term of a CSS property value, linked into a doubly linked chain. Every constructor takes the
 * preceding term and makes the new one that term's next, so a value is built by passing each
 * created term to the next factory call. Numeric kinds keep a float, plus unit text for
 * SAC_DIMENSION. Function kinds keep a name and the first term of a separate parameter chain, and
 * strings, identifiers and URIs keep text. toString renders one term, and chainText renders a
 * chain from any term on, which is how function terms print their parameters.
 */
package com.mirevo.css.parser;

import java.io.Serializable;

import org.w3c.css.sac.LexicalUnit;

/**
 * One term of a property value. Terms are chained: a unit made with a preceding unit becomes that
 * unit's next. Besides the SAC types, 43 holds a boolean ("true" or "false") and 44 a colour in
 * "#rrggbb" form, both as string values.
 */
public class LexicalUnitImpl implements LexicalUnit, Serializable {

    private static final long serialVersionUID = 1L;

    /** This parser's own unit types. */
    public static final short SAC_BOOLEAN = 43;
    public static final short SAC_HEX_COLOR = 44;

    private short type;
    private LexicalUnit next;
    private LexicalUnit previous;
    /**
     * Used by every numeric kind; integers are held as floats too and read back through
     * getIntegerValue.
     */
    private float floatValue;
    /**
     * Set only by createDimension; the other unit kinds take their text from the type in
     * getDimensionUnitText.
     */
    private String dimension;
    private String functionName;
    /**
     * The first term of a function kind's argument chain, also returned by getSubValues.
     */
    private LexicalUnit parameters;
    /**
     * The text of kinds made with the String constructor, and the copied attribute name for
     * attr().
     */
    private String stringValue;

    protected LexicalUnitImpl(LexicalUnit previous, short type) {
        this.type = type;
        this.previous = previous;
        if (previous != null) {
            ((LexicalUnitImpl) previous).next = this;
        }
    }

    public LexicalUnitImpl(LexicalUnit previous, short type, String value) {
        this(previous, type);
        this.stringValue = value;
    }

    protected LexicalUnitImpl(LexicalUnit previous, short type, float value) {
        this(previous, type);
        this.floatValue = value;
    }

    protected LexicalUnitImpl(LexicalUnit previous, short type, String dimension, float value) {
        this(previous, type, value);
        this.dimension = dimension;
    }

    protected LexicalUnitImpl(LexicalUnit previous, short type, String name, LexicalUnit parameters) {
        this(previous, type);
        this.functionName = name;
        this.parameters = parameters;
    }

    public short getLexicalUnitType() {
        return type;
    }

    public LexicalUnit getNextLexicalUnit() {
        return next;
    }

    public LexicalUnit getPreviousLexicalUnit() {
        return previous;
    }

    public int getIntegerValue() {
        // Truncates toward zero, so 2.7 reads as 2 and -2.7 as -2.
        return (int) floatValue;
    }

    public float getFloatValue() {
        return floatValue;
    }

    public void setFloatValue(float value) {
        this.floatValue = value;
    }

    public String getDimensionUnitText() {
        // Known unit kinds map to fixed text, SAC_DIMENSION maps to the text stored at creation,
        // and every other kind, plain numbers included, maps to an empty string.
        switch (type) {
        case SAC_EM: return "em";
        case SAC_EX: return "ex";
        case SAC_PIXEL: return "px";
        case SAC_CENTIMETER: return "cm";
        case SAC_MILLIMETER: return "mm";
        case SAC_INCH: return "in";
        case SAC_POINT: return "pt";
        case SAC_PICA: return "pc";
        case SAC_DEGREE: return "deg";
        case SAC_RADIAN: return "rad";
        case SAC_GRADIAN: return "grad";
        case SAC_MILLISECOND: return "ms";
        case SAC_SECOND: return "s";
        case SAC_HERTZ: return "Hz";
        case SAC_KILOHERTZ: return "kHz";
        case SAC_PERCENTAGE: return "%";
        case SAC_DIMENSION: return dimension;
        default: return "";
        }
    }

    public String getFunctionName() {
        return functionName;
    }

    public LexicalUnit getParameters() {
        return parameters;
    }

    public String getStringValue() {
        return stringValue;
    }

    public LexicalUnit getSubValues() {
        return parameters;
    }

    /**
     * The CSS text of this term alone.
     */
    public String toString() {
        switch (type) {
        case SAC_OPERATOR_COMMA: return ",";
        case SAC_OPERATOR_SLASH: return "/";
        // Integers print without a decimal point; reals and unit values go through number.
        case SAC_INTEGER: return String.valueOf(getIntegerValue());
        case SAC_REAL: return number(floatValue);
        case SAC_EM:
        case SAC_EX:
        case SAC_PIXEL:
        case SAC_CENTIMETER:
        case SAC_MILLIMETER:
        case SAC_INCH:
        case SAC_POINT:
        case SAC_PICA:
        case SAC_DEGREE:
        case SAC_RADIAN:
        case SAC_GRADIAN:
        case SAC_MILLISECOND:
        case SAC_SECOND:
        case SAC_HERTZ:
        case SAC_KILOHERTZ:
        case SAC_PERCENTAGE:
        case SAC_DIMENSION:
            // createEm(null, 1.5f) prints "1.5em", and a percentage of 50 prints "50%".
            return number(floatValue) + getDimensionUnitText();
        case SAC_URI: return "url(" + stringValue + ")";
        // Wrapped in double quotes with the stored text unchanged.
        case SAC_STRING_VALUE: return "\"" + stringValue + "\"";
        // Function kinds print their parameter chain, so rgb with the chain 255, comma, 0, comma,
        // 0 prints "rgb(255, 0, 0)".
        case SAC_RGBCOLOR: return "rgb(" + chainText(parameters) + ")";
        case SAC_COUNTER_FUNCTION: return "counter(" + chainText(parameters) + ")";
        case SAC_COUNTERS_FUNCTION: return "counters(" + chainText(parameters) + ")";
        case SAC_ATTR: return "attr(" + chainText(parameters) + ")";
        case SAC_RECT_FUNCTION: return "rect(" + chainText(parameters) + ")";
        case SAC_FUNCTION: return functionName + "(" + chainText(parameters) + ")";
        // Identifiers, inherit, and this class's boolean and hex-colour types print their stored
        // text.
        default: return stringValue;
        }
    }

    /**
     * The text of a chain of terms from the given one on: terms apart by a space, a comma
     * followed by a space.
     */
    public static String chainText(LexicalUnit first) {
        StringBuffer text = new StringBuffer();
        for (LexicalUnit lu = first; lu != null; lu = lu.getNextLexicalUnit()) {
            // A comma gets no space before it but the term after it does: 1px, comma, 2px builds
            // "1px", then "1px,", then "1px, 2px".
            boolean comma = lu.getLexicalUnitType() == SAC_OPERATOR_COMMA;
            if (text.length() > 0 && !comma) {
                text.append(' ');
            }
            text.append(lu.toString());
        }
        return text.toString();
    }

    private static String number(float value) {
        // A whole number drops the ".0" a float would print, so 3.0 gives "3" while 3.25 gives
        // "3.25".
        if (value == (int) value) {
            return String.valueOf((int) value);
        }
        return String.valueOf(value);
    }

    public static LexicalUnit createNumber(LexicalUnit prev, float value) {
        // The type is picked by value, not by how the number was written: 3.0 becomes SAC_INTEGER
        // and 3.5 becomes SAC_REAL.
        return new LexicalUnitImpl(prev, value == (int) value ? SAC_INTEGER : SAC_REAL, value);
    }

    public static LexicalUnit createPercentage(LexicalUnit prev, float value) {
        return new LexicalUnitImpl(prev, SAC_PERCENTAGE, value);
    }

    public static LexicalUnit createPixel(LexicalUnit prev, float value) {
        return new LexicalUnitImpl(prev, SAC_PIXEL, value);
    }

    public static LexicalUnit createCentimeter(LexicalUnit prev, float value) {
        return new LexicalUnitImpl(prev, SAC_CENTIMETER, value);
    }

    public static LexicalUnit createMillimeter(LexicalUnit prev, float value) {
        return new LexicalUnitImpl(prev, SAC_MILLIMETER, value);
    }

    public static LexicalUnit createInch(LexicalUnit prev, float value) {
        return new LexicalUnitImpl(prev, SAC_INCH, value);
    }

    public static LexicalUnit createPoint(LexicalUnit prev, float value) {
        return new LexicalUnitImpl(prev, SAC_POINT, value);
    }

    public static LexicalUnit createPica(LexicalUnit prev, float value) {
        return new LexicalUnitImpl(prev, SAC_PICA, value);
    }

    public static LexicalUnit createEm(LexicalUnit prev, float value) {
        return new LexicalUnitImpl(prev, SAC_EM, value);
    }

    public static LexicalUnit createEx(LexicalUnit prev, float value) {
        return new LexicalUnitImpl(prev, SAC_EX, value);
    }

    public static LexicalUnit createDegree(LexicalUnit prev, float value) {
        return new LexicalUnitImpl(prev, SAC_DEGREE, value);
    }

    public static LexicalUnit createRadian(LexicalUnit prev, float value) {
        return new LexicalUnitImpl(prev, SAC_RADIAN, value);
    }

    public static LexicalUnit createGradian(LexicalUnit prev, float value) {
        return new LexicalUnitImpl(prev, SAC_GRADIAN, value);
    }

    public static LexicalUnit createMillisecond(LexicalUnit prev, float value) {
        return new LexicalUnitImpl(prev, SAC_MILLISECOND, value);
    }

    public static LexicalUnit createSecond(LexicalUnit prev, float value) {
        return new LexicalUnitImpl(prev, SAC_SECOND, value);
    }

    public static LexicalUnit createHertz(LexicalUnit prev, float value) {
        return new LexicalUnitImpl(prev, SAC_HERTZ, value);
    }

    public static LexicalUnit createKiloHertz(LexicalUnit prev, float value) {
        return new LexicalUnitImpl(prev, SAC_KILOHERTZ, value);
    }

    public static LexicalUnit createDimension(LexicalUnit prev, float value, String dimension) {
        // The unit text is stored as given, and getDimensionUnitText returns it verbatim.
        return new LexicalUnitImpl(prev, SAC_DIMENSION, dimension, value);
    }

    public static LexicalUnit createCounter(LexicalUnit prev, LexicalUnit params) {
        return new LexicalUnitImpl(prev, SAC_COUNTER_FUNCTION, "counter", params);
    }

    public static LexicalUnit createCounters(LexicalUnit prev, LexicalUnit params) {
        return new LexicalUnitImpl(prev, SAC_COUNTERS_FUNCTION, "counters", params);
    }

    /**
     * attr() keeps its attribute name as its string value as well.
     */
    public static LexicalUnit createAttr(LexicalUnit prev, LexicalUnit params) {
        LexicalUnitImpl unit = new LexicalUnitImpl(prev, SAC_ATTR, "attr", params);
        // Only the first parameter's text is copied, since toString renders a single term; for the
        // identifier title this is "title".
        unit.stringValue = (params != null) ? params.toString() : null;
        return unit;
    }

    public static LexicalUnit createRect(LexicalUnit prev, LexicalUnit params) {
        return new LexicalUnitImpl(prev, SAC_RECT_FUNCTION, "rect", params);
    }

    public static LexicalUnit createRgbColor(LexicalUnit prev, LexicalUnit params) {
        return new LexicalUnitImpl(prev, SAC_RGBCOLOR, "rgb", params);
    }

    public static LexicalUnit createFunction(LexicalUnit prev, String name, LexicalUnit params) {
        return new LexicalUnitImpl(prev, SAC_FUNCTION, name, params);
    }

    public static LexicalUnit createComma(LexicalUnit prev) {
        // A comma carries no value; it separates terms inside a chain and prints as ",".
        return new LexicalUnitImpl(prev, SAC_OPERATOR_COMMA);
    }
}
