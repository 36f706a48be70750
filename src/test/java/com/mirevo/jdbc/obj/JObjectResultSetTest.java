/*
 * Checks JObjectResultSet, which reads Java objects as the tables of a query. Each table
 * ColumnDesc names a static method of this test class through a ClassAccessingPath, and each
 * column names a public field or getter to call on the objects of that table's collection. init()
 * resolves these paths and nextRecord() fills one DbValue array per row. Without join information
 * the rows are every combination of the tables' elements; setJoinInfo, called before init, keeps
 * only pairs whose join columns match. The static methods depts, emps, events and none are the
 * data, reached by reflection.
 */
package com.mirevo.jdbc.obj;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import com.mirevo.jdbc.ColumnDesc;
import com.mirevo.jdbc.model.ClassAccessingPath;

import jet.connect.DbValue;

import toolkit.db.PsqlColumn;
import toolkit.db.PsqlJoin;
import toolkit.db.PsqlTable;

public class JObjectResultSetTest {

    /**
     * Its values are public fields, so DNAME and DID columns read the members name and id
     * directly.
     */
    public static class Dept {
        public final int id;
        public final String name;

        Dept(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Its fields are private, so its columns must go through the getters getName and getDept.
     */
    public static class Emp {
        private final String name;
        private final int dept;

        Emp(String name, int dept) {
            this.name = name;
            this.dept = dept;
        }

        public String getName() {
            return name;
        }

        public int getDept() {
            return dept;
        }
    }

    /**
     * A Vector here and an ArrayList in emps(), so both collection kinds are read as tables.
     */
    public static Vector depts() {
        return new Vector(Arrays.asList(new Dept(1, "Sales"), new Dept(2, "R&D")));
    }

    public static List emps() {
        return new ArrayList(Arrays.asList(new Emp("Ann", 1), new Emp("Bob", 2), new Emp("Cid", 2)));
    }

    /**
     * Each getter gives one kind of value to convert: a java.sql.Date through a java.util.Date
     * return type, a Boolean, and a null.
     */
    public static class Event {
        public java.util.Date getWhen() {
            return java.sql.Date.valueOf("2020-01-31");
        }

        public Boolean getDone() {
            return Boolean.TRUE;
        }

        public String getNote() {
            return null;
        }
    }

    public static List events() {
        return Arrays.asList(new Event());
    }

    /**
     * An empty collection, used to show that one empty table leaves no rows at all.
     */
    public static List none() {
        return new ArrayList();
    }

    /**
     * The path names this test class and one static method, which gives the table's collection.
     */
    private static ColumnDesc table(String name, String method) {
        return new ColumnDesc(name, new ClassAccessingPath(JObjectResultSetTest.class.getName(),
                new String[] {method}, null));
    }

    private static ColumnDesc col(ColumnDesc table, String name, String member, int type) {
        // No class is given in the column's path, so the member is looked up on the objects of the
        // column's table.
        return new ColumnDesc(table, name, new ClassAccessingPath(null, new String[] {member}, null), type, 10, 0);
    }

    /**
     * One DbValue array is reused for every row, and each row is turned into a string right away,
     * with its cells joined by "|". The tests check rows with contains, so no row order is relied
     * on.
     */
    private static List rows(JObjectResultSet rs, int width) throws Exception {
        List res = new ArrayList();
        DbValue[] rec = new DbValue[width];
        while (rs.nextRecord(rec)) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < width; i++) {
                sb.append(i > 0 ? "|" : "").append(rec[i]);
            }
            res.add(sb.toString());
        }
        return res;
    }

    /** Two collections, a Vector and a List, reached by reflection, read as the rows of a query. */
    @Test
    void readsTwoCollectionsAsRows() throws Exception {
        ColumnDesc d = table("DEPT", "depts");
        ColumnDesc e = table("EMP", "emps");
        ColumnDesc[] cols = {col(e, "ENAME", "getName", Types.VARCHAR), col(d, "DNAME", "name", Types.VARCHAR),
            col(e, "EDEPT", "getDept", Types.INTEGER), col(d, "DID", "id", Types.INTEGER)};
        JObjectResultSet rs = new JObjectResultSet();
        rs.init(cols);
        List rows = rows(rs, 4);
        // Trace: 3 employees times 2 departments gives 6 rows; "Bob|Sales|2|1" pairs Bob with a
        // department that is not his, which shows that no join is applied.
        assertEquals(6, rows.size(), rows.toString());
        assertTrue(rows.contains("Ann|Sales|1|1"), rows.toString());
        assertTrue(rows.contains("Cid|R&D|2|2"), rows.toString());
        assertTrue(rows.contains("Bob|Sales|2|1"), rows.toString());
        // size() reports the 6 rows after they have been read.
        assertEquals(6, rs.size());
        // Metadata indexes are 1-based, so column 3 is EDEPT and column 4 is DID.
        assertEquals("EDEPT", rs.getMetaData().getColumnName(3));
        assertEquals(Types.INTEGER, rs.getMetaData().getColumnType(4));
    }

    /** With a join, only the matching pairs are rows. */
    @Test
    void joinsTheCollectionsOnAColumn() throws Exception {
        ColumnDesc d = table("DEPT", "depts");
        ColumnDesc e = table("EMP", "emps");
        ColumnDesc[] cols = {col(e, "ENAME", "getName", Types.VARCHAR), col(e, "EDEPT", "getDept", Types.INTEGER),
            col(d, "DID", "id", Types.INTEGER), col(d, "DNAME", "name", Types.VARCHAR)};
        PsqlColumn from = new PsqlColumn();
        from.name = "EDEPT";
        PsqlColumn to = new PsqlColumn();
        to.name = "DID";
        Vector joins = new Vector();
        // The join links EMP and DEPT through the column names EDEPT and DID with "=", not through
        // the member names behind them.
        joins.add(new PsqlJoin(null, new PsqlTable(null, null, "EMP", "EMP", null),
                new PsqlTable(null, null, "DEPT", "DEPT", null), from, to, "="));
        JObjectResultSet rs = new JObjectResultSet();
        // Join information is set before init, which builds the rows.
        rs.setJoinInfo(joins, null, null);
        rs.init(cols);
        List rows = rows(rs, 4);
        // Trace: Ann has department 1 and matches Sales, while Bob and Cid have 2 and match R&D,
        // so 3 of the 6 combinations remain.
        assertEquals(3, rows.size(), rows.toString());
        assertTrue(rows.containsAll(Arrays.asList("Ann|1|1|Sales", "Bob|2|2|R&D", "Cid|2|2|R&D")), rows.toString());
    }

    /** Member values go into the column's kind of value; a null member is a NULL cell. */
    @Test
    void fillsDatesTruthValuesAndNulls() throws Exception {
        ColumnDesc ev = table("EV", "events");
        JObjectResultSet rs = new JObjectResultSet();
        rs.init(new ColumnDesc[] {col(ev, "WHEN", "getWhen", Types.DATE), col(ev, "DONE", "getDone", Types.BIT),
            col(ev, "NOTE", "getNote", Types.VARCHAR)});
        DbValue[] rec = new DbValue[3];
        assertTrue(rs.nextRecord(rec));
        // The DATE cell prints as the date the getter returned, although the getter is declared to
        // return java.util.Date.
        assertEquals("2020-01-31", rec[0].toString());
        // A BIT column holds the Boolean the getter returned.
        assertEquals(Boolean.TRUE, rec[1].getObject());
        // A getter that returns null gives a cell whose isNull is true, not a missing cell.
        assertTrue(rec[2].isNull());
        // events() holds one element, so the second call ends the rows.
        assertFalse(rs.nextRecord(rec));
    }

    @Test
    void anEmptyCollectionGivesNoRows() throws Exception {
        ColumnDesc d = table("DEPT", "depts");
        ColumnDesc n = table("NONE", "none");
        JObjectResultSet rs = new JObjectResultSet();
        // DEPT has two elements but NONE has none, so there is no combination, and the first
        // nextRecord already returns false.
        rs.init(new ColumnDesc[] {col(d, "DNAME", "name", Types.VARCHAR), col(n, "X", "toString", Types.VARCHAR)});
        assertFalse(rs.nextRecord(new DbValue[2]));
    }

    @Test
    void aMissingMemberFailsTheInit() {
        ColumnDesc bad = table("BAD", "noSuchMethod");
        JObjectResultSet rs = new JObjectResultSet();
        // The missing static method is found at init, which throws SQLException before any row is
        // read.
        assertThrows(java.sql.SQLException.class,
                () -> rs.init(new ColumnDesc[] {col(bad, "X", "toString", Types.VARCHAR)}));
    }
}
