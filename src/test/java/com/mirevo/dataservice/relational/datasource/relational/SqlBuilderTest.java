/*
 * Checks SqlBuilder by running the SQL it writes against an in-memory HSQLDB database that each
 * test sets up fresh and drops afterwards. open() connects through RdbConnection with a
 * double-quote quote character and creates two tables, one whose name contains a blank, plus a
 * procedure that returns a result set. close() drops the public schema so the next test's create
 * statements find no leftovers in the same named memory database. run() builds the statement from
 * a SQLBuilderInfo, executes it, and flattens each row to space-joined text.
 */
package com.mirevo.dataservice.relational.datasource.relational;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mirevo.dataservice.relational.datasource.NormalParameter;
import com.mirevo.dataservice.relational.datasource.ParameterMapping;
import com.mirevo.dataservice.schema.relational.datasource.relational.RdbConnection;
import com.mirevo.dataservice.schema.relational.datasource.relational.RdbDataField;
import com.mirevo.dataservice.schema.relational.datasource.relational.RdbRelationModel;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import jet.dataengine8.core.queryengine.querybuilder.info.SQLBuilderInfo;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SqlBuilderTest {

    private RdbConnection connection;

    @BeforeEach
    void open() throws Exception {
        connection = new RdbConnection("db");
        connection.setDriver("org.hsqldb.jdbc.JDBCDriver");
        connection.setUrl("jdbc:hsqldb:mem:sqlbuilder");
        connection.setUser("SA");
        connection.setQuoteChar("\"");
        connection.setDBQualifyNameType(2);
        Statement st = connection.getConnection().createStatement();
        st.execute("create table ORDERS (ID int, CUSTOMER varchar(20))");
        st.execute("create table \"ORDER ITEMS\" (ORDER_ID int, SKU varchar(20))");
        st.execute("insert into ORDERS values (1, 'Ann'), (2, 'Bob'), (3, 'Cy')");
        st.execute("insert into \"ORDER ITEMS\" values (1, 'A1'), (2, 'B2'), (2, 'C3'), (3, 'D4')");
        st.execute("create procedure NAMES(in FROM_ID int, in TO_ID int) reads sql data dynamic result sets 1"
                + " begin atomic declare r cursor with return for select CUSTOMER from ORDERS"
                + " where ID between FROM_ID and TO_ID order by ID; open r; end");
    }

    @AfterEach
    void close() throws Exception {
        // Every test reuses the same database name, so the cascade drop of tables and procedure is
        // what lets open() create them again.
        connection.getConnection().createStatement().execute("drop schema public cascade");
        connection.closeConnection();
    }

    /**
     * The field is linked both ways, added to the table's content and pointed back at the table,
     * so the builder can qualify its name by the table, as the SELECT line checked below shows.
     */
    private static RdbDataField field(RdbRelationModel table, String name) throws Exception {
        RdbDataField field = new RdbDataField(name);
        table.addContentElement(field);
        field.setRelationModel(table);
        return field;
    }

    /**
     * The first column seeds the row text so no leading blank appears; later columns are joined
     * with one space.
     */
    private List<String> rows(ResultSet rs) throws Exception {
        List<String> rows = new ArrayList<>();
        while (rs.next()) {
            StringBuilder row = new StringBuilder(rs.getString(1));
            for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++) {
                row.append(' ').append(rs.getString(i));
            }
            rows.add(row.toString());
        }
        return rows;
    }

    private List<String> run(SQLBuilderInfo info) throws Exception {
        return rows(connection.getConnection().createStatement().executeQuery(new SqlBuilder(info).getSqlStatement()));
    }

    /**
     * The select names each column by its table, led by the schema and quoted where a name needs it
     * (a blank, a key word); joins and the where text make the WHERE clause, the sort keys the
     * ORDER BY, and union queries follow.
     */
    @Test
    void selectJoinWhereOrderAndUnionRunOnTheDatabase() throws Exception {
        RdbRelationModel orders = new RdbRelationModel("ORDERS");
        orders.setSchemaName("PUBLIC");
        RdbRelationModel items = new RdbRelationModel("ORDER ITEMS");
        RdbDataField customer = field(orders, "CUSTOMER");
        RdbDataField sku = field(items, "SKU");
        SQLBuilderInfo info = new SQLBuilderInfo();
        info.setConnectionInfo(connection);
        info.setSelectFields(new RdbDataField[]{customer, sku});
        info.setUserdTables(new RdbRelationModel[]{orders, items});
        // This inner join equates ORDERS.ID with ORDER ITEMS.ORDER_ID.
        info.setJoins(new JRDBJoin[]{new JRDBJoin(field(orders, "ID"), field(items, "ORDER_ID"), " = ", JRDBJoin.INNER, true)});
        // The where text is passed through as written, here qualified by schema and table.
        info.setWhereString("PUBLIC.ORDERS.ID > 1");
        info.setOrderByFileds(new RdbDataField[]{sku, customer});
        // With ID > 1 the joined rows are Bob B2, Bob C3 and Cy D4, and with these order types
        // they come back by SKU from highest to lowest: D4, C3, B2.
        info.setOrderType(new int[]{2, 0});
        assertEquals(List.of("Cy D4", "Bob C3", "Bob B2"), run(info));
        JRDBJoin join = info.getJoins()[0];
        // Rebuilding the same join with its last flag false still yields the same three rows.
        info.setJoins(new JRDBJoin[]{new JRDBJoin(join.getFirstDataField(), join.getSecondDataField(), " = ", JRDBJoin.INNER, false)});
        assertEquals(List.of("Cy D4", "Bob C3", "Bob B2"), run(info));
        // ORDERS is led by the quoted schema because its model has a schema; ORDER ITEMS has none
        // and is quoted for its blank; column names stay bare.
        assertEquals(" SELECT \"PUBLIC\".ORDERS.CUSTOMER, \"ORDER ITEMS\".SKU", new SqlBuilder(info).getSqlStatement().split("\n")[0]);

        SQLBuilderInfo union = new SQLBuilderInfo();
        union.setConnectionInfo(connection);
        // With an explicit FROM text and a union string, the result is the customer of ID 1 united
        // with the SKU of order 3.
        union.setDistinct(true);
        union.setSelectFields(new RdbDataField[]{customer});
        union.setFromClause("PUBLIC.ORDERS");
        union.setWhereString("PUBLIC.ORDERS.ID = 1");
        union.setUnionString(new String[]{"select SKU from \"ORDER ITEMS\" where ORDER_ID = 3"});
        // Rows are sorted before comparison because a union gives no fixed order.
        assertEquals(List.of("Ann", "D4"), run(union).stream().sorted().toList());
    }

    /** A procedure call is led by the schema, with one place for each parameter of the call. */
    @Test
    void procedureCallTakesItsParameters() throws Exception {
        ParameterMapping from = new ParameterMapping("P_FROM", new NormalParameter("P_FROM", false, null, 4, null, 0, 0, 0, null));
        ParameterMapping to = new ParameterMapping("P_TO", new NormalParameter("P_TO", false, null, 4, null, 0, 0, 1, null));
        // The builder gets the connection, the procedure name, a null argument, the schema, and
        // the parameter mappings.
        String call = new SqlBuilder(connection, "NAMES", null, "PUBLIC", new ParameterMapping[]{from, to}).getSqlStatement();
        // Schema and procedure are both quoted, and there is one ? for each of the two mappings.
        assertEquals("{call \"PUBLIC\".\"NAMES\"(?, ? ) }", call);
        CallableStatement cs = connection.getConnection().prepareCall(call);
        // The procedure selects IDs between 2 and 3 inclusive, ordered by ID, which gives Bob and
        // Cy.
        cs.setInt(1, 2);
        cs.setInt(2, 3);
        cs.execute();
        assertEquals(List.of("Bob", "Cy"), rows(cs.getResultSet()));
    }
}
