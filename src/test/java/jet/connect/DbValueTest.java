/*
 * Covers the DbValue family of typed column holders. A holder is chosen from JDBC column metadata
 * and then refilled from a ResultSet row, and its null handling, ordering, equality, copying
 * across kinds through text, and the mapping of SQL types onto Types are checked. The holders are
 * created once per column and reused for each row, so the second row overwrites the first.
 */
package jet.connect;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

import com.mirevo.api.datatypes.Types;
import com.mirevo.jdbc.util.DataTools;

class DbValueTest {

    /** A row of every kind read from JDBC into typed values, then a row of NULLs. */
    @Test
    void readsEachSqlTypeFromJdbc() throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:dbvalue", "SA", "");
                Statement st = c.createStatement()) {
            st.execute("CREATE TABLE T (B BOOLEAN, TI TINYINT, SI SMALLINT, I INTEGER, BI BIGINT,"
                    + " R REAL, D DOUBLE, DC DECIMAL(10,2), V VARCHAR(20), DT DATE, TM TIME,"
                    + " TS TIMESTAMP(9), BN VARBINARY(4))");
            st.execute("INSERT INTO T VALUES (TRUE, 7, 300, 70000, 5000000000, 1.5, 2.25, 12.34, 'abc',"
                    + " DATE '2024-02-29', TIME '13:45:10', TIMESTAMP '2024-02-29 13:45:10.123456789', X'0aff')");
            // This all-NULL row is placed last by the NULLS LAST ordering below, so the first
            // next() returns the row of values.
            st.execute("INSERT INTO T VALUES (NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL)");
            ResultSet rs = st.executeQuery("SELECT * FROM T ORDER BY I NULLS LAST");
            ResultSetMetaData md = rs.getMetaData();
            // One holder per column; the JDBC metadata calls are 1-based, so column i is read at i
            // + 1.
            DbValue[] row = new DbValue[md.getColumnCount()];
            for (int i = 0; i < row.length; i++) {
                // makeDbValue picks the subclass from the column's type, precision, scale and
                // nullability, for example DECIMAL(10,2) gives a holder that prints "12.34".
                row[i] = DbValue.makeDbValue(new DbColDesc(md.getColumnName(i + 1), md.getColumnType(i + 1),
                        md.getPrecision(i + 1), md.getScale(i + 1), md.isNullable(i + 1)));
            }
            assertTrue(rs.next());
            for (int i = 0; i < row.length; i++) {
                // setObject fills an existing holder in place, which lets the same array be reused
                // for the NULL row.
                DataTools.setObject(row[i], rs.getObject(i + 1));
            }
            assertTrue(((DbBit) row[0]).get());
            assertEquals(7, ((DbTinyInt) row[1]).value);
            assertEquals(300, ((DbSmallInt) row[2]).value);
            assertEquals(70000, ((DbInteger) row[3]).value);
            assertEquals(5000000000L, ((DbBigInt) row[4]).longValue());
            // The REAL column is read through the DbNumber type rather than a float-specific
            // class.
            assertEquals(1.5, ((DbNumber) row[5]).doubleValue());
            assertEquals(2.25, ((DbDouble) row[6]).doubleValue());
            assertEquals("12.34", row[7].toString());
            assertEquals("abc", ((DbChar) row[8]).get());
            assertEquals("2024-02-29", row[9].toString());
            assertEquals("13:45:10", row[10].toString());
            // TIMESTAMP(9) keeps all nine fraction digits, so 123456789 nanoseconds survive both
            // getNanos and toString.
            assertEquals(123456789, ((DbTimestamp) row[11]).getNanos());
            assertEquals("2024-02-29 13:45:10.123456789", row[11].toString());
            assertEquals("0aff", row[12].toString());
            assertEquals("2024-02-29 13:45", ((DbDateTime) row[11]).toFormatString("yyyy-MM-dd HH:mm"));

            DbValue[] copy = new DbValue[row.length];
            for (int i = 0; i < row.length; i++) {
                // Clones are taken before the NULL row overwrites the holders, so copy keeps the
                // first row's values for the comparisons below.
                copy[i] = (DbValue) row[i].clone();
            }
            assertTrue(rs.next());
            for (int i = 0; i < row.length; i++) {
                DataTools.setObject(row[i], rs.getObject(i + 1));
                assertTrue(row[i].isNull(), md.getColumnName(i + 1));
                // A null value renders as the empty string.
                assertEquals("", row[i].toString());
                // A null sorts below any value: null against value gives -1, value against null
                // gives 1, and the two are not equal.
                assertEquals(-1, row[i].compareTo(copy[i]));
                assertEquals(1, copy[i].compareTo(row[i]));
                assertNotEquals(copy[i], row[i]);
            }
        }
    }

    @Test
    void comparesByValueWithinAKindAndAcrossNumbers() {
        DbInteger a = new DbInteger();
        a.set(9);
        DbInteger b = new DbInteger();
        b.set(10);
        // compareTo returns exactly -1 or 1 here, not just a sign.
        assertEquals(-1, a.compareTo(b));
        assertEquals(1, b.compareTo(a));
        DbDecimal d = new DbDecimal();
        d.setValue("9.0");
        // Numbers compare by value across kinds: integer 9 equals decimal 9.0.
        assertEquals(0, a.compareTo(d));
        DbChar x = new DbChar("9");
        DbChar y = new DbChar("10");
        // DbChar compares as text, so "9" is greater than "10" because '9' sorts after '1'.
        assertEquals(1, x.compareTo(y));
        DbValue n1 = new DbChar((String) null);
        DbValue n2 = new DbInteger();
        // Two nulls of different kinds compare equal and are equal.
        assertEquals(0, n1.compareTo(n2));
        assertEquals(n1, n2);
        assertEquals(a, a.clone());
        DbDecimal one = new DbDecimal();
        one.setValue("1.0");
        DbDecimal one2 = new DbDecimal();
        one2.setValue("1.00");
        // Decimals that differ only in scale, 1.0 and 1.00, are equal and have the same hash code.
        assertEquals(one, one2);
        assertEquals(one.hashCode(), one2.hashCode());
    }

    @Test
    void convertsThroughTextAndCopiesAcrossKinds() {
        DbDate d = new DbDate();
        d.setValue("2001-12-31");
        DbChar c = new DbChar();
        // A copy across kinds goes through the text form: the date becomes "2001-12-31" and reads
        // back into an equal date.
        c.set(d);
        assertEquals("2001-12-31", c.get());
        DbDate back = new DbDate();
        back.set(c);
        assertEquals(d, back);
        DbInteger i = new DbInteger();
        // Empty text makes a numeric holder null, while an empty string in DbChar stays a non-null
        // value.
        i.setValue("");
        assertTrue(i.isNull());
        DbChar empty = new DbChar();
        empty.setValue("");
        assertFalse(empty.isNull());
        DbBit bit = new DbBit();
        bit.setValue("TRUE");
        assertTrue(bit.get());
        i.setValue("42");
        DbInteger j = new DbInteger();
        j.set(i);
        assertEquals(42, j.get());
        i.setNull();
        // Copying a null holder makes the target null as well.
        j.set(i);
        assertTrue(j.isNull());
        // Text that is not a number throws NumberFormatException.
        assertThrows(NumberFormatException.class, () -> j.setValue("x"));
    }

    @Test
    void mapsJdbcTypesOntoDataServiceTypes() {
        // Several JDBC types fold onto one data service type: CHAR onto VARCHAR, NUMERIC onto
        // DECIMAL, REAL onto FLOAT.
        assertEquals(Types.VARCHAR, Types.sqlTypeToType(java.sql.Types.CHAR));
        assertEquals(Types.DECIMAL, Types.sqlTypeToType(java.sql.Types.NUMERIC));
        assertEquals(Types.FLOAT, Types.sqlTypeToType(java.sql.Types.REAL));
        assertEquals(Types.BINARY, Types.sqlTypeToType(java.sql.Types.LONGVARBINARY));
        assertEquals(Types.BIT, Types.sqlTypeToType(java.sql.Types.BOOLEAN));
        // The compatible numeric type is the wider of the two: INTEGER with DOUBLE gives DOUBLE,
        // BIGINT with SMALLINT gives BIGINT.
        assertEquals(Types.DOUBLE, Types.getCompatibleNumaricType(Types.INTEGER, Types.DOUBLE));
        assertEquals(Types.BIGINT, Types.getCompatibleNumaricType(Types.BIGINT, Types.SMALLINT));
        assertTrue(Types.isCompatible(Types.DATE, Types.TIMESTAMP));
        assertFalse(Types.isCompatible(Types.VARCHAR, Types.INTEGER));
        assertEquals("VARCHAR", Types.getDataTypeName(Types.VARCHAR));
        assertTrue(DbValue.makeDbValue(new DbColDesc("n", java.sql.Types.NUMERIC, 5, 2, 1)) instanceof DbDecimal);
        DbColDesc arr = new DbColDesc("a", java.sql.Types.INTEGER, 0, 0, 1);
        // The array flag takes precedence over the INTEGER element type, so makeDbValue returns a
        // DbArray.
        arr.setArray(true);
        assertTrue(DbValue.makeDbValue(arr) instanceof DbArray);
    }
}
