/*
 * Maps java.sql.Types codes to default display patterns. For example, Types.TIMESTAMP gives
 * "yyyy-MM-dd HH:mm:ss", while VARCHAR, INTEGER or any unknown code gives "".
 */
package com.mirevo.datatypes;

import java.sql.Types;

/**
 * Helpers on SQL data types.
 */
public class DataTypeUtils {

    /**
     * The display format a value of the SQL type gets when its field names none: a date, time or
     * timestamp pattern for those types, "" (plain text of the value) for the others.
     */
    public static String getDefaultFormat(int sqlType) {
        switch (sqlType) {
            case Types.DATE:
                return "yyyy-MM-dd";
            case Types.TIME:
                return "HH:mm:ss";
            case Types.TIMESTAMP:
                return "yyyy-MM-dd HH:mm:ss";
            default:
                return "";
        }
    }
}
