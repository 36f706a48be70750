/*
 * Opens an RdbConnection to an in-memory HSQLDB database for each test and checks what it reports
 * about the database. open() configures the driver, URL, user and quote character, then creates an
 * ORDERS table through the connection's own JDBC connection, and close() drops everything again,
 * so each test starts from one table. The first test reads schemas, tables and column fields, then
 * hands those fields to SqlBuilder and runs the built select. The second test uses a connection
 * whose URL cannot be opened and expects a DSException.
 */
package com.mirevo.dataservice.schema.relational.datasource.relational;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mirevo.dataservice.api.schema.relational.JRelationModel;
import com.mirevo.dataservice.relational.datasource.relational.SqlBuilder;

import java.sql.Statement;
import java.util.Arrays;

import jet.dataengine.api.DSException;
import jet.dataengine8.core.queryengine.querybuilder.info.SQLBuilderInfo;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RdbConnectionTest {

    private RdbConnection connection;

    @BeforeEach
    void open() throws Exception {
        connection = new RdbConnection("db");
        connection.setDriver("org.hsqldb.jdbc.JDBCDriver");
        connection.setUrl("jdbc:hsqldb:mem:rdbconnection");
        connection.setUser("SA");
        connection.setQuoteChar("\"");
        // The table is created through the tested connection itself, so the metadata read in the
        // tests sees it.
        Statement st = connection.getConnection().createStatement();
        st.execute("create table ORDERS (ID int primary key, CUSTOMER varchar(20))");
    }

    @AfterEach
    void close() throws Exception {
        // Every test uses the same in-memory database name, so without this drop the next open()
        // would find ORDERS already there and its create table would fail.
        connection.getConnection().createStatement().execute("drop schema public cascade");
        // closeConnection reports with true that the connection was closed.
        assertTrue(connection.closeConnection());
    }

    @Test
    void readsTablesAndColumnsOfTheDatabase() throws Exception {
        assertTrue(connection.testConnection());
        assertTrue(Arrays.asList(connection.getSchemaNames()).contains("PUBLIC"));
        // HSQLDB stores unquoted names in upper case, so the table created as ORDERS is found
        // under schema PUBLIC; the catalog is passed as null.
        assertArrayEquals(new String[]{"ORDERS"}, connection.getTableNames(null, "PUBLIC"));
        // The record model is asked for by schema and table joined with a dot; a name of four
        // parts is refused below with a RuntimeException.
        JRelationModel model = connection.getRecordModel("PUBLIC.ORDERS");
        // The typed empty array makes getAllContentElements return its fields as RdbDataField[].
        RdbDataField[] fields = (RdbDataField[]) model.getAllContentElements(new RdbDataField[0]);
        assertEquals(2, fields.length);
        assertEquals("ID", fields[0].getName());
        assertEquals(java.sql.Types.INTEGER, fields[0].getDataType());
        assertTrue(fields[0].isPrimaryKey());
        // The second field is CUSTOMER, declared as varchar(20).
        assertEquals(20, fields[1].getLength());
        assertThrows(RuntimeException.class, () -> connection.getRecordModel("a.b.c.d"));
        // the fields read know their table, so a select can be built from them
        SQLBuilderInfo info = new SQLBuilderInfo();
        info.setConnectionInfo(connection);
        info.setSelectFields(fields);
        // The model read above is passed as the only table in use, so the select is built from the
        // fields and their own table.
        info.setUserdTables(new RdbRelationModel[]{(RdbRelationModel) model});
        // By JDBC, execute returns true only when the statement yields a result set, so this
        // proves the built SQL runs as a query.
        assertTrue(connection.getConnection().createStatement()
                .execute(new SqlBuilder(info).getSqlStatement()));
    }

    @Test
    void aConnectionThatCannotOpenIsReported() {
        RdbConnection bad = new RdbConnectionFactory().unreachable();
        DSException e = assertThrows(DSException.class, bad::testConnection);
        // The failure is told apart by its part message key rather than by its text.
        assertEquals(2096, e.getPartMessKey());
    }

    /** Makes a connection to a database that is not there. */
    static final class RdbConnectionFactory {
        RdbConnection unreachable() {
            try {
                RdbConnection c = new RdbConnection("none");
                // HSQLDB's ifexists=true stops a new database from being created, so this file
                // path, which does not exist, cannot be opened.
                c.setUrl("jdbc:hsqldb:file:/nonexistent/dir/db;ifexists=true");
                return c;
            } catch (DSException e) {
                // The constructor declares DSException; it is wrapped here so unreachable() can be
                // called without a throws clause.
                throw new IllegalStateException(e);
            }
        }
    }
}
