/*
 * Base of every cell kind and the entry point the other classes use. makeDbValue picks the
 * subclass from a column descriptor. set, setValue, compareTo, equals and toString deal with NULL
 * and mixed kinds here before calling the subclass's copyFrom, parse, compareSame or format, which
 * therefore see only values that are not NULL. Values of different kinds meet through text: set
 * parses the other value's toString, and compareTo compares text unless both values are numbers.
 */
package jet.connect;

import java.io.Serializable;
import java.sql.DatabaseMetaData;
import java.sql.Types;

import jet.util.DbValueable;

/**
 * One typed cell value of a record. Each kind (DbChar, DbInteger, DbDate ...) keeps its value in
 * a public field named value; bNull tells that the cell holds SQL NULL, and desc describes its
 * column. Values of one kind compare by value; NULL sorts before any value.
 */
public abstract class DbValue implements DbValueable, Serializable, Cloneable {
    /** Descriptors of the system fields' values. */
    public static final DbColDesc CHAR_DESC = new DbColDesc(null, Types.VARCHAR, 0, 0, DatabaseMetaData.columnNullableUnknown);
    /**
     * These shared descriptors are mutable public objects, so a change to one reaches every value
     * built with it.
     */
    public static final DbColDesc INTEGER_DESC = new DbColDesc(null, Types.INTEGER, 0, 0, DatabaseMetaData.columnNullableUnknown);
    public static final DbColDesc DATE_DESC = new DbColDesc(null, Types.DATE, 0, 0, DatabaseMetaData.columnNullableUnknown);
    public static final DbColDesc TIME_DESC = new DbColDesc(null, Types.TIME, 0, 0, DatabaseMetaData.columnNullableUnknown);

    public DbColDesc desc;
    /**
     * Every value starts NULL. set and setValue clear the flag and setNull sets it, while the
     * value field keeps its old contents when the cell turns NULL.
     */
    public boolean bNull = true;

    protected DbValue(DbColDesc desc) {
        this.desc = desc;
    }

    /**
     * A value of the kind the descriptor's SQL type calls for, NULL. An array column gets a
     * DbArray; an unknown type is read as text.
     */
    public static DbValue makeDbValue(DbColDesc desc) {
        // The array check comes first, so an array column gets the array kind whatever its element
        // SQL type.
        if (desc.isArray()) {
            return new DbArray(desc);
        }
        switch (desc.getSqlType()) {
            case Types.BIT:
            case Types.BOOLEAN:
                return new DbBit(desc);
            case Types.TINYINT:
                return new DbTinyInt(desc);
            case Types.SMALLINT:
                return new DbSmallInt(desc);
            case Types.INTEGER:
                return new DbInteger(desc);
            case Types.BIGINT:
                return new DbBigInt(desc);
            case Types.FLOAT:
            // FLOAT maps to the float kind along with REAL.
            case Types.REAL:
                return new DbReal(desc);
            case Types.DOUBLE:
                return new DbDouble(desc);
            case Types.DECIMAL:
            case Types.NUMERIC:
                return new DbDecimal(desc);
            case Types.DATE:
                return new DbDate(desc);
            case Types.TIME:
                return new DbTime(desc);
            case Types.TIMESTAMP:
                return new DbTimestamp(desc);
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            case Types.BLOB:
                return new DbBinary(desc);
            default:
                // Any other type code, such as Types.OTHER, is held as text.
                return new DbChar(desc);
        }
    }

    public DbColDesc getColDesc() {
        return desc;
    }

    public void setColDesc(DbColDesc desc) {
        this.desc = desc;
    }

    public int getSqlType() {
        // Gives Types.NULL when there is no descriptor.
        return desc == null ? Types.NULL : desc.getSqlType();
    }

    public boolean isNull() {
        return bNull;
    }

    public void setNull() {
        bNull = true;
    }

    /**
     * Copies another value of the same kind (its value and NULL flag); a value of another kind is
     * taken through its text.
     */
    public void set(DbValue other) {
        if (other == null || other.bNull) {
            bNull = true;
        } else if (other.getClass() == getClass()) {
            copyFrom(other);
            bNull = false;
        } else {
            // A copy across kinds goes through text: a DbInteger set from a DbChar holding "42"
            // parses "42", and text the kind cannot parse makes parse throw.
            setValue(other.toString());
        }
    }

    public void setValue(DbValue other) {
        set(other);
    }

    /** Parses the text into the value; null, or "" for a kind other than text, gives NULL. */
    public void setValue(String text) {
        // An empty text stays an empty value for DbChar; for any other kind "" means NULL.
        if (text == null || (text.length() == 0 && !(this instanceof DbChar))) {
            bNull = true;
        } else {
            // parse runs before the flag changes, so if it throws, the cell keeps its previous
            // NULL flag.
            parse(text);
            bNull = false;
        }
    }

    /** Copies the value of another value of the same kind. */
    protected abstract void copyFrom(DbValue other);

    /** Sets the value from its text form. */
    protected abstract void parse(String text);

    /** The value's text form; called only when the value is not NULL. */
    protected abstract String format();

    /** Compares with a non-NULL value of the same kind. */
    protected abstract int compareSame(DbValue other);

    /** The value as an object (String, Integer, java.sql.Date ...), null for NULL. */
    public abstract Object getObject();

    /**
     * -1, 0 or 1. NULL sorts first; values of different kinds compare as numbers when both are
     * numbers, else by their text.
     */
    public int compareTo(DbValue other) {
        if (other == null || other.bNull) {
            // A null argument counts as NULL: two NULLs compare as 0, and a value against NULL
            // gives 1.
            return bNull ? 0 : 1;
        }
        if (bNull) {
            return -1;
        }
        int rs;
        if (other.getClass() == getClass()) {
            rs = compareSame(other);
        } else if (this instanceof DbNumber && other instanceof DbNumber) {
            // Numbers of different kinds compare exactly: DbInteger 2 and DbDecimal 2.00 give 0.
            rs = ((DbNumber) this).toBigDecimal().compareTo(((DbNumber) other).toBigDecimal());
        } else {
            // Other mixed kinds compare as text, so a DbChar "10" sorts before a DbInteger 9
            // because "1" comes before "9".
            rs = toString().compareTo(other.toString());
        }
        // Normalised because String.compareTo can return any magnitude, such as 8.
        return rs < 0 ? -1 : (rs > 0 ? 1 : 0);
    }

    public int compareTo(DbValueable other) {
        // A DbValueable that is not a DbValue throws ClassCastException.
        return compareTo((DbValue) other);
    }

    public boolean equals(Object o) {
        if (!(o instanceof DbValue)) {
            return false;
        }
        DbValue other = (DbValue) o;
        if (bNull || other.bNull) {
            // Two NULLs are equal whatever their kinds, and NULL never equals a value.
            return bNull == other.bNull;
        }
        // Values of different kinds are never equal, although compareTo can return 0 for DbInteger
        // 2 and DbDecimal 2.
        return other.getClass() == getClass() && compareSame(other) == 0;
    }

    public int hashCode() {
        Object v = getObject();
        // Hashes the object form, so NULL hashes to 0 and equal values of one kind hash alike
        // through the wrapper's hashCode.
        return v == null ? 0 : v.hashCode();
    }

    /** The value's text; "" for NULL. */
    public String toString() {
        // NULL and an empty DbChar both print "", so this text alone cannot tell them apart.
        return bNull ? "" : format();
    }

    public Object clone() {
        try {
            // Object.clone is shallow: the copy shares desc with the original, and value fields
            // that hold objects point to the same objects.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // DbValue implements Cloneable, so super.clone does not throw here; the catch exists
            // only because the exception is checked.
            throw new InternalError(e.toString());
        }
    }
}
