/*
 * Describes a column as a set of public, mutable fields that the value classes, records and models
 * read. DbValue.makeDbValue picks a value kind from sqlType and array, and DbRecordModel writes
 * each column's position into colIndex. DbRecord.getCell uses that index first and looks the
 * column up by name only when it is unset. The copy constructor, which clone also uses, copies
 * every field one by one, so a new field must be added there too or copies will lose it.
 */
package jet.connect;

import java.io.Serializable;
import java.sql.DatabaseMetaData;

/**
 * Describes one column of a record: its name, SQL type (java.sql.Types), precision, scale and
 * nullability, the position it was found at in its record (-1 until looked up), and how its
 * text is encoded.
 */
public class DbColDesc implements Serializable, Cloneable {
    public String colName;
    public int sqlType;
    public int precision;
    public int scale;
    /** One of DatabaseMetaData.columnNoNulls, columnNullable, columnNullableUnknown. */
    public int nullable = DatabaseMetaData.columnNullableUnknown;
    /**
     * Stays -1 until a DbRecordModel numbers its columns; DbRecord.getCell takes a negative index
     * as the cue to look the column up by name.
     */
    public int colIndex = -1;
    /** The column's own name in its table, where colName is an alias. */
    public String realColName;
    /** The values are arrays of the SQL type. */
    public boolean array;
    public boolean readOnly;
    /**
     * The encoding fields are only stored and handed back here; setConvertEncoding writes
     * fromEncoding and toEncoding together.
     */
    public boolean encode;
    public boolean notAutoEncode;
    public String encodingName;
    public int fromEncoding;
    public int toEncoding;
    public boolean currency;
    public boolean constant;
    /** The column's values are filled per group (see isGroupable). */
    public boolean groupLevel;
    /** Text comparisons on the column respect case. */
    public boolean caseSensitive;

    public DbColDesc() {
    }

    /**
     * The remaining fields keep their defaults: colIndex -1, every flag false, realColName and
     * encodingName null, and both encodings 0.
     */
    public DbColDesc(String colName, int sqlType, int precision, int scale, int nullable) {
        this.colName = colName;
        this.sqlType = sqlType;
        this.precision = precision;
        this.scale = scale;
        this.nullable = nullable;
    }

    public DbColDesc(String colName, int sqlType, int precision, int scale, int nullable, boolean currency) {
        this(colName, sqlType, precision, scale, nullable);
        this.currency = currency;
    }

    /** A copy of another descriptor, every field included. */
    public DbColDesc(DbColDesc other) {
        // Copies field by field, so the copy is a separate object whose later changes don't reach
        // the original; the String fields are shared, since strings are immutable.
        colName = other.colName;
        sqlType = other.sqlType;
        precision = other.precision;
        scale = other.scale;
        nullable = other.nullable;
        colIndex = other.colIndex;
        realColName = other.realColName;
        array = other.array;
        readOnly = other.readOnly;
        encode = other.encode;
        notAutoEncode = other.notAutoEncode;
        encodingName = other.encodingName;
        fromEncoding = other.fromEncoding;
        toEncoding = other.toEncoding;
        currency = other.currency;
        constant = other.constant;
        groupLevel = other.groupLevel;
        caseSensitive = other.caseSensitive;
    }

    public String getColName() {
        return colName;
    }

    public void setColName(String colName) {
        this.colName = colName;
    }

    /** The table's own column name, or the column name when none was given. */
    public String getRealColName() {
        // For example, colName "TOTAL" with realColName "AMOUNT" gives "AMOUNT", and with
        // realColName null it gives "TOTAL".
        return realColName == null ? colName : realColName;
    }

    public void setRealColName(String realColName) {
        this.realColName = realColName;
    }

    public int getSqlType() {
        return sqlType;
    }

    public int getPrecision() {
        return precision;
    }

    public int getScale() {
        return scale;
    }

    public int getNullable() {
        return nullable;
    }

    public int getColIndex() {
        return colIndex;
    }

    public void setColIndex(int colIndex) {
        this.colIndex = colIndex;
    }

    public boolean isArray() {
        return array;
    }

    public void setArray(boolean array) {
        this.array = array;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public boolean isEncode() {
        return encode;
    }

    public void setEncode(boolean encode) {
        this.encode = encode;
    }

    public boolean isNotAutoEncode() {
        return notAutoEncode;
    }

    public void setNotAutoEncode(boolean notAutoEncode) {
        this.notAutoEncode = notAutoEncode;
    }

    public String getEncodingName() {
        return encodingName;
    }

    public void setEncodingName(String encodingName) {
        this.encodingName = encodingName;
    }

    /** The encodings the column's text is converted between. */
    public void setConvertEncoding(int fromEncoding, int toEncoding) {
        this.fromEncoding = fromEncoding;
        this.toEncoding = toEncoding;
    }

    public int getFromEncoding() {
        return fromEncoding;
    }

    public int getToEncoding() {
        return toEncoding;
    }

    /** The column holds amounts of money. */
    public boolean isCurrency() {
        return currency;
    }

    public boolean isConstant() {
        return constant;
    }

    public void setConstant(boolean constant) {
        this.constant = constant;
    }

    public boolean isGroupLevel() {
        return groupLevel;
    }

    public void setGroupLevel(boolean groupLevel) {
        this.groupLevel = groupLevel;
    }

    /**
     * Whether the column is a group-level column, one whose values a Groupable fills per group
     * rather than the rows (the same as isGroupLevel).
     */
    public boolean isGroupable() {
        return groupLevel;
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    public void setCaseSensitive(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    public Object clone() {
        // Builds the copy through the copy constructor, so no CloneNotSupportedException can
        // arise, and the copy keeps the original's colIndex.
        return new DbColDesc(this);
    }

    public String toString() {
        // For example, colName "PRICE", sqlType 3, precision 10 and scale 2 give "PRICE(3,10,2)";
        // a null name prints as "null".
        return colName + "(" + sqlType + "," + precision + "," + scale + ")";
    }
}
