/*
 * Copies a Java object into a DbValue, choosing the conversion from the pair of value class and
 * object class; the first matching branch wins. A DbChar always takes the object's text, even for
 * a date. A number that is not a BigDecimal reaches a DbDecimal through its text, so a Double 0.1
 * becomes BigDecimal "0.1".
 */
package com.mirevo.jdbc.util;

import java.math.BigDecimal;

import jet.connect.DbBinary;
import jet.connect.DbBit;
import jet.connect.DbChar;
import jet.connect.DbDateTime;
import jet.connect.DbDecimal;
import jet.connect.DbTimestamp;
import jet.connect.DbValue;

/**
 * Puts Java objects into typed values.
 */
public class DataTools {

    /**
     * Sets the value from a Java object: null sets NULL; a number, truth value, date or byte array
     * goes into a value of its kind directly; anything else is taken through its text.
     */
    public static void setObject(DbValue value, Object o) {
        // Null always becomes NULL, checked before any kind of value, so no branch below sees a
        // null object.
        if (o == null) {
            value.setNull();
        } else if (value instanceof DbChar) {
            ((DbChar) value).set(o.toString());
        } else if (value instanceof DbTimestamp && o instanceof java.sql.Timestamp) {
            ((DbTimestamp) value).set((java.sql.Timestamp) o);
        } else if (value instanceof DbDateTime && o instanceof java.util.Date) {
            ((DbDateTime) value).set(((java.util.Date) o).getTime());
        } else if (value instanceof DbBit && o instanceof Boolean) {
            ((DbBit) value).set(((Boolean) o).booleanValue());
        } else if (value instanceof DbDecimal && o instanceof Number) {
            ((DbDecimal) value).set(o instanceof BigDecimal ? (BigDecimal) o : new BigDecimal(o.toString()));
        } else if (value instanceof DbBinary && o instanceof byte[]) {
            ((DbBinary) value).set((byte[]) o);
        } else {
            // Also reached when the kinds disagree, for example a String put into a DbDecimal or a
            // Long into a DbDateTime, leaving the parse to the value's own setValue.
            value.setValue(o.toString());
        }
    }
}
