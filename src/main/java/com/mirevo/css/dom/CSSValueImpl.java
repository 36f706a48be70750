/*
 * Turns a chain of SAC lexical units into one DOM value. A chain of more than one unit becomes a
 * list of primitives, one per unit, with comma and slash operators skipped. A single unit becomes
 * one primitive through setPrimitive, which maps the SAC unit type to a DOM primitive type and
 * keeps the float and string the unit reports. getCssText rebuilds a primitive's text from those
 * fields. A list instead keeps the whole chain's text from LexicalUnitImpl.chainText. rgb() units
 * also get an RGBColorImpl of three numbers.
 */
package com.mirevo.css.dom;

import com.mirevo.css.parser.LexicalUnitImpl;

import java.io.Serializable;
import java.util.Vector;

import org.w3c.css.sac.LexicalUnit;
import org.w3c.dom.DOMException;
import org.w3c.dom.css.CSSPrimitiveValue;
import org.w3c.dom.css.CSSValue;
import org.w3c.dom.css.CSSValueList;
import org.w3c.dom.css.Counter;
import org.w3c.dom.css.RGBColor;
import org.w3c.dom.css.Rect;

/**
 * A property value made from the parser's lexical units: a primitive value for one term,
 * "inherit" for the inherit keyword, and a value list for several terms (commas apart). The
 * parser's boolean and "#rrggbb" colour units are identifiers.
 */
public class CSSValueImpl implements CSSPrimitiveValue, CSSValueList, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Set by the constructors to CSS_PRIMITIVE_VALUE, CSS_VALUE_LIST or CSS_INHERIT. The setters
     * never change it.
     */
    private short valueType;
    /**
     * For a list or an inherit value this stays at its default of 0.
     */
    private short primitiveType;
    private float floatValue;
    /**
     * Holds different things depending on the type: the content of a string, identifier, URI or
     * attr() value; the unit text of a dimension; the unit's toString for counters, rects and
     * unknown types; "inherit"; or the whole text of a list.
     */
    private String stringValue;
    private RGBColorImpl rgbColor;
    /**
     * Set only for lists. It is null otherwise, and getLength and item treat null as empty.
     */
    private Vector items;

    public CSSValueImpl(LexicalUnit value) {
        // For example, "1px solid red" becomes a list of three items, while "red" becomes one
        // primitive.
        if (value.getNextLexicalUnit() != null) {
            valueType = CSS_VALUE_LIST;
            items = new Vector();
            for (LexicalUnit lu = value; lu != null; lu = lu.getNextLexicalUnit()) {
                // Operators are left out of the items but kept in the list's text. For example,
                // "Arial, serif" gives 2 items.
                if (lu.getLexicalUnitType() != LexicalUnit.SAC_OPERATOR_COMMA
                        && lu.getLexicalUnitType() != LexicalUnit.SAC_OPERATOR_SLASH) {
                    // Each item is built from one unit only, through the private constructor, so
                    // the units after it do not turn into a nested list.
                    items.addElement(new CSSValueImpl(lu, true));
                }
            }
            stringValue = LexicalUnitImpl.chainText(value);
        } else {
            setPrimitive(value);
        }
    }

    /**
     * The flag is never read; it only gives this constructor a different signature from the public
     * one.
     */
    private CSSValueImpl(LexicalUnit value, boolean single) {
        setPrimitive(value);
    }

    /**
     * Used by RGBColorImpl to build its three number channels.
     */
    private CSSValueImpl(short type, float value) {
        valueType = CSS_PRIMITIVE_VALUE;
        primitiveType = type;
        floatValue = value;
    }

    private void setPrimitive(LexicalUnit lu) {
        valueType = CSS_PRIMITIVE_VALUE;
        // Both fields are read for every unit first. The cases below overwrite stringValue where
        // the unit's own string is not what getCssText needs.
        floatValue = lu.getFloatValue();
        stringValue = lu.getStringValue();
        switch (lu.getLexicalUnitType()) {
        // The inherit keyword changes the value type, not the primitive type.
        case LexicalUnit.SAC_INHERIT:
            valueType = CSS_INHERIT;
            stringValue = "inherit";
            break;
        case LexicalUnit.SAC_INTEGER:
        case LexicalUnit.SAC_REAL:
            primitiveType = CSS_NUMBER;
            break;
        case LexicalUnit.SAC_PERCENTAGE: primitiveType = CSS_PERCENTAGE; break;
        case LexicalUnit.SAC_EM: primitiveType = CSS_EMS; break;
        case LexicalUnit.SAC_EX: primitiveType = CSS_EXS; break;
        case LexicalUnit.SAC_PIXEL: primitiveType = CSS_PX; break;
        case LexicalUnit.SAC_CENTIMETER: primitiveType = CSS_CM; break;
        case LexicalUnit.SAC_MILLIMETER: primitiveType = CSS_MM; break;
        case LexicalUnit.SAC_INCH: primitiveType = CSS_IN; break;
        case LexicalUnit.SAC_POINT: primitiveType = CSS_PT; break;
        case LexicalUnit.SAC_PICA: primitiveType = CSS_PC; break;
        case LexicalUnit.SAC_DEGREE: primitiveType = CSS_DEG; break;
        case LexicalUnit.SAC_RADIAN: primitiveType = CSS_RAD; break;
        case LexicalUnit.SAC_GRADIAN: primitiveType = CSS_GRAD; break;
        case LexicalUnit.SAC_MILLISECOND: primitiveType = CSS_MS; break;
        case LexicalUnit.SAC_SECOND: primitiveType = CSS_S; break;
        case LexicalUnit.SAC_HERTZ: primitiveType = CSS_HZ; break;
        case LexicalUnit.SAC_KILOHERTZ: primitiveType = CSS_KHZ; break;
        case LexicalUnit.SAC_DIMENSION:
            primitiveType = CSS_DIMENSION;
            // The number stays in floatValue and only the unit text is kept. For example, 3foo
            // keeps 3 and "foo".
            stringValue = lu.getDimensionUnitText();
            break;
        case LexicalUnit.SAC_URI: primitiveType = CSS_URI; break;
        case LexicalUnit.SAC_STRING_VALUE: primitiveType = CSS_STRING; break;
        case LexicalUnit.SAC_ATTR: primitiveType = CSS_ATTR; break;
        case LexicalUnit.SAC_IDENT:
        // Booleans and hex colours become plain identifiers. getStringValue gives their text, and
        // getRGBColorValue refuses them because only rgb() units get a colour object.
        case LexicalUnitImpl.SAC_BOOLEAN:
        case LexicalUnitImpl.SAC_HEX_COLOR:
            primitiveType = CSS_IDENT;
            break;
        case LexicalUnit.SAC_RGBCOLOR:
            primitiveType = CSS_RGBCOLOR;
            // The parameters are the units inside rgb(...), commas included.
            rgbColor = new RGBColorImpl(lu.getParameters());
            break;
        case LexicalUnit.SAC_COUNTER_FUNCTION:
        case LexicalUnit.SAC_COUNTERS_FUNCTION:
            primitiveType = CSS_COUNTER;
            // Counters and rects keep the unit's text for output only. getCounterValue and
            // getRectValue still refuse them.
            stringValue = lu.toString();
            break;
        case LexicalUnit.SAC_RECT_FUNCTION:
            primitiveType = CSS_RECT;
            stringValue = lu.toString();
            break;
        default:
            primitiveType = CSS_UNKNOWN;
            stringValue = lu.toString();
            break;
        }
    }

    public String getCssText() {
        // Inherit and list values are handled first because their primitiveType carries no
        // meaning.
        if (valueType == CSS_INHERIT) {
            return "inherit";
        }
        if (valueType == CSS_VALUE_LIST) {
            return stringValue;
        }
        switch (primitiveType) {
        case CSS_NUMBER: return number();
        case CSS_PERCENTAGE: return number() + "%";
        case CSS_EMS: return number() + "em";
        case CSS_EXS: return number() + "ex";
        case CSS_PX: return number() + "px";
        case CSS_CM: return number() + "cm";
        case CSS_MM: return number() + "mm";
        case CSS_IN: return number() + "in";
        case CSS_PT: return number() + "pt";
        case CSS_PC: return number() + "pc";
        case CSS_DEG: return number() + "deg";
        case CSS_RAD: return number() + "rad";
        case CSS_GRAD: return number() + "grad";
        case CSS_MS: return number() + "ms";
        case CSS_S: return number() + "s";
        case CSS_HZ: return number() + "Hz";
        case CSS_KHZ: return number() + "kHz";
        case CSS_DIMENSION: return number() + stringValue;
        case CSS_URI: return "url(" + stringValue + ")";
        // A string value abc is written back as "abc".
        case CSS_STRING: return "\"" + stringValue + "\"";
        case CSS_ATTR: return "attr(" + stringValue + ")";
        case CSS_RGBCOLOR: return rgbColor.toString();
        default: return stringValue;
        }
    }

    private String number() {
        // Whole numbers are written without a decimal part. For example, 12.0 gives "12" and 1.5
        // gives "1.5", so 12px comes back as "12px", not "12.0px".
        return (floatValue == (int) floatValue) ? String.valueOf((int) floatValue) : String.valueOf(floatValue);
    }

    public void setCssText(String cssText) throws DOMException {
        throw new DOMExceptionImpl(DOMException.NO_MODIFICATION_ALLOWED_ERR, 7, cssText);
    }

    public short getCssValueType() {
        return valueType;
    }

    public short getPrimitiveType() {
        return primitiveType;
    }

    public void setFloatValue(short unitType, float value) throws DOMException {
        // Any unit type is accepted, with no check or conversion of the number. The new type also
        // changes getCssText, so CSS_PX with 5 gives "5px".
        primitiveType = unitType;
        floatValue = value;
    }

    /**
     * The value in its own unit; asking for another unit is refused.
     */
    public float getFloatValue(short unitType) throws DOMException {
        // Values are never converted between units. A 12px value read as CSS_PT throws
        // INVALID_ACCESS_ERR with key 15, and list and inherit values always refuse.
        if (valueType != CSS_PRIMITIVE_VALUE || unitType != primitiveType) {
            throw new DOMExceptionImpl(DOMException.INVALID_ACCESS_ERR, 15, getCssText());
        }
        return floatValue;
    }

    public void setStringValue(short stringType, String value) throws DOMException {
        // Any type is accepted without a check, and it changes how getCssText writes the value.
        primitiveType = stringType;
        stringValue = value;
    }

    /**
     * The string of a string, identifier, URI or attr() value; the CSS text of any other value.
     */
    public String getStringValue() throws DOMException {
        // For these types the bare string is returned, without the quotes, url() or attr() that
        // getCssText adds. For example, url(a.png) gives a.png.
        switch (primitiveType) {
        case CSS_STRING:
        case CSS_IDENT:
        case CSS_URI:
        case CSS_ATTR:
            if (valueType == CSS_PRIMITIVE_VALUE) {
                return stringValue;
            }
            return getCssText();
        default:
            return getCssText();
        }
    }

    public Counter getCounterValue() throws DOMException {
        throw new DOMExceptionImpl(DOMException.INVALID_ACCESS_ERR, 15, getCssText());
    }

    public Rect getRectValue() throws DOMException {
        throw new DOMExceptionImpl(DOMException.INVALID_ACCESS_ERR, 15, getCssText());
    }

    public RGBColor getRGBColorValue() throws DOMException {
        // Only values built from rgb() carry a colour.
        if (rgbColor == null) {
            throw new DOMExceptionImpl(DOMException.INVALID_ACCESS_ERR, 15, getCssText());
        }
        return rgbColor;
    }

    public int getLength() {
        // A primitive has length 0 and item gives it null, so neither method throws.
        return (items != null) ? items.size() : 0;
    }

    public CSSValue item(int index) {
        return (items == null || index < 0 || index >= items.size()) ? null : (CSSValue) items.elementAt(index);
    }

    public String toString() {
        return getCssText();
    }

    /**
     * Red, green and blue as numbers; "#RRGGBB" as text, the form the colour readers take.
     */
    static final class RGBColorImpl implements RGBColor, Serializable {
        private static final long serialVersionUID = 1L;
        private final CSSPrimitiveValue red;
        private final CSSPrimitiveValue green;
        private final CSSPrimitiveValue blue;

        /**
         * Takes at most the first three parameters that are not commas. Missing channels stay 0,
         * so rgb(10, 20) gives 10, 20 and 0.
         */
        RGBColorImpl(LexicalUnit parameters) {
            float[] values = new float[3];
            int i = 0;
            for (LexicalUnit lu = parameters; lu != null && i < 3; lu = lu.getNextLexicalUnit()) {
                if (lu.getLexicalUnitType() != LexicalUnit.SAC_OPERATOR_COMMA) {
                    values[i++] = lu.getFloatValue();
                }
            }
            red = new CSSValueImpl(CSS_NUMBER, values[0]);
            green = new CSSValueImpl(CSS_NUMBER, values[1]);
            blue = new CSSValueImpl(CSS_NUMBER, values[2]);
        }

        public CSSPrimitiveValue getRed() {
            return red;
        }

        public CSSPrimitiveValue getGreen() {
            return green;
        }

        public CSSPrimitiveValue getBlue() {
            return blue;
        }

        public String toString() {
            // Each channel is truncated to an int and written as two uppercase hex digits. For
            // example, rgb(255, 128, 0) gives "#FF8000". Reading with CSS_NUMBER works because the
            // channels were built with that type.
            return String.format("#%02X%02X%02X", (int) red.getFloatValue(CSS_NUMBER),
                    (int) green.getFloatValue(CSS_NUMBER), (int) blue.getFloatValue(CSS_NUMBER));
        }
    }
}
