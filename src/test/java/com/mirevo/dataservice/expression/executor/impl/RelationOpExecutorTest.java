/*
 * Runs the relation operator executors for select, left outer join, cartesian product, sort,
 * project and extend over small in-memory relations and compares the rows each one produces. Every
 * executor is built from an operator made by OperatorFactoryImpl around info from
 * OperatorInfoFactoryImpl, a result name, its input data, the output metadata, and an environment
 * from env(); execute() returns new relation data. The cartesian result feeds the sort, and the
 * sorted result feeds the project. rows() reads any result back as lists of column values.
 */
package com.mirevo.dataservice.expression.executor.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mirevo.dataservice.api.schema.relational.JAttribute;
import com.mirevo.dataservice.expression.ExpressionFactoryImpl;
import com.mirevo.dataservice.expression.OperatorFactoryImpl;
import com.mirevo.dataservice.expression.OperatorInfoFactoryImpl;
import com.mirevo.dataservice.relational.ARelation;
import com.mirevo.dataservice.relational.Attribute;
import com.mirevo.dataservice.relational.IRelationData;
import com.mirevo.dataservice.relational.RelationMetaData;
import com.mirevo.dataservice.relational.extendproject.function.jreportformula.RptFormulaExtendFunction;
import com.mirevo.dataservice.relational.formulatool.FormulaExecutorFactory;
import com.mirevo.dataservice.relational.swap.RelationPool;
import com.mirevo.dataservice.schema.relational.datasource.relational.RdbDataField;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jet.TestReports;
import jet.dataengine.api.expression.IExtendFunction;
import jet.dataengine.api.expression.OperatorInfoToolkit;
import jet.dataengine.api.expression.OperatorTypes;
import jet.dataengine.api.expression.info.ISortInformationCollector;
import jet.dataengine.api.expression.tuple.ITupleExpression;
import jet.dataengine8.core.queryengine.transform.AttributeContainer;
import jet.dataengine8.core.queryengine.transform.QueryTransform;
import jet.dataengine8.olap.core.JavaFormulaImpl;
import jet.universe.JetUFormula;

import org.junit.jupiter.api.Test;

class RelationOpExecutorTest {

    /**
     * table() and env() share these column names, so the references in the conditions and sort
     * keys match both the data and the environment.
     */
    private static final String[][] COLUMNS = {{"ID", "CUSTOMER"}, {"ORDER_ID", "SKU"}};

    private static RelationMetaData meta(String... names) throws Exception {
        JAttribute[] atts = new JAttribute[names.length];
        for (int i = 0; i < names.length; i++) {
            // Even positions are INTEGER and odd positions VARCHAR. The four-column join layout
            // therefore alternates int, varchar, int, varchar, and ("AMOUNT", "NAME") gives an
            // integer AMOUNT.
            atts[i] = new Attribute(names[i], i % 2 == 0 ? Types.INTEGER : Types.VARCHAR, 0, 0, 20, 1, false);
        }
        return new RelationMetaData(atts);
    }

    private static IRelationData table(String name, String[] cols, Object[][] rows) throws Exception {
        RelationPool pool = new RelationPool(name, meta(cols));
        for (Object[] row : rows) {
            // null goes first, then the two column values; only row[0] and row[1] are read.
            pool.append(new Object[]{null, row[0], row[1]});
        }
        pool.appendFinished();
        return pool;
    }

    /**
     * The caller passes the width, and columns are read by 1-based index.
     */
    private static List rows(IRelationData data, int width) throws Exception {
        List rows = new ArrayList();
        ARelation relation = data.createRelation();
        while (relation.next()) {
            List row = new ArrayList();
            for (int i = 1; i <= width; i++) {
                row.add(relation.getObject(i));
            }
            rows.add(row);
        }
        relation.close();
        return rows;
    }

    /**
     * Each call builds a new environment in which every column is an RdbDataField aliased by its
     * own name; the first of each pair is INTEGER and the second VARCHAR, as in meta().
     */
    private static IExpressionExecutorEnv env() throws Exception {
        AttributeContainer ac = new AttributeContainer();
        for (String[] pair : COLUMNS) {
            for (int i = 0; i < 2; i++) {
                RdbDataField f = new RdbDataField(pair[i], i == 0 ? Types.INTEGER : Types.VARCHAR);
                f.setAliasName(pair[i]);
                ac.add(f);
            }
        }
        IExpressionExecutorEnv env = new IExpressionExecutorEnv();
        env.setContainer(ac);
        env.setJavaFormula(new JavaFormulaImpl());
        return env;
    }

    /**
     * Select keeps the rows its condition accepts; a left outer join pads unmatched rows with nulls;
     * cartesian pairs every row, the relation sort orders by its keys in turn, project keeps the
     * named columns and extend adds a column of a catalog formula.
     */
    @Test
    void operatorsRunOverLocalRelationData() throws Exception {
        ExpressionFactoryImpl exp = new ExpressionFactoryImpl();
        OperatorFactoryImpl ops = new OperatorFactoryImpl();
        OperatorInfoFactoryImpl infos = new OperatorInfoFactoryImpl();
        IRelationData orders = table("orders", COLUMNS[0], new Object[][]{{1, "Ann"}, {2, "Bob"}, {3, "Cy"}});
        IRelationData items = table("items", COLUMNS[1], new Object[][]{{1, "A1"}, {1, "B2"}, {4, "D4"}});

        // The constant "1" is compared against the INTEGER ID column, and only IDs 2 and 3 exceed
        // it.
        ITupleExpression idOver1 = exp.createBinaryConditionExp(ops.createBinaryConditionOp(OperatorTypes.MORE_THAN),
                exp.createReference("ID"), exp.createConstant("1"));
        IRelationData selected = new SelectOpExecutor(ops.createSelectOp(infos.createSelectInfo(idOver1)), "sel", orders,
                meta(COLUMNS[0]), env()).execute();
        assertEquals(List.of(List.of(2, "Bob"), List.of(3, "Cy")), rows(selected, 2));

        ITupleExpression on = exp.createBinaryConditionExp(ops.createBinaryConditionOp(OperatorTypes.EQUALS),
                exp.createReference("ID"), exp.createReference("ORDER_ID"));
        // select closes its input once read, so the join gets its own copy of the orders
        IRelationData orders2 = table("orders2", COLUMNS[0], new Object[][]{{1, "Ann"}, {2, "Bob"}, {3, "Cy"}});
        // Order 1 matches both the A1 and B2 items. Orders 2 and 3 match nothing and are kept with
        // nulls on the item side, and item 4 (D4) has no order, so it is dropped. Arrays.asList is
        // used because List.of rejects nulls.
        IRelationData joined = new JoinOpExecutor(ops.createLeftOuterJoinOp(infos.createJoinInfo(on, 0)), "j", orders2, items,
                meta("ID", "CUSTOMER", "ORDER_ID", "SKU"), env()).execute();
        assertEquals(List.of(List.of(1, "Ann", 1, "A1"), List.of(1, "Ann", 1, "B2"),
                Arrays.asList(2, "Bob", null, null), Arrays.asList(3, "Cy", null, null)), rows(joined, 4));

        // every pair of rows, then sorted by SKU descending and ID ascending
        IRelationData pairs = new CartesianOpExecutor(ops.createCartesianOp(), "c",
                table("o", COLUMNS[0], new Object[][]{{1, "Ann"}, {2, "Bob"}}),
                table("i", COLUMNS[1], new Object[][]{{7, "A1"}, {8, "B2"}}),
                meta("ID", "CUSTOMER", "ORDER_ID", "SKU"), env()).execute();
        // Keys apply in the order added. SKU descending puts the B2 pairs before the A1 pairs, and
        // ID ascending then orders 1 before 2 within each SKU. The four rows are the 2 × 2 pairs
        // of the cartesian product.
        ISortInformationCollector keys = infos.createSortInfoCollector();
        keys.addSortInformation(infos.createSortInfo(exp.createReference("SKU"), OperatorInfoToolkit.SORT_DESCENDING, false));
        keys.addSortInformation(infos.createSortInfo(exp.createReference("ID"), OperatorInfoToolkit.SORT_ASCENDING, false));
        IRelationData sorted = new RelationSortOpExecutor(ops.createRelationSortOp(keys), "s", pairs,
                meta("ID", "CUSTOMER", "ORDER_ID", "SKU"), env()).execute();
        assertEquals(List.of(List.of(1, "Ann", 8, "B2"), List.of(2, "Bob", 8, "B2"),
                List.of(1, "Ann", 7, "A1"), List.of(2, "Bob", 7, "A1")), rows(sorted, 4));

        // project keeps the named columns, in the order given
        String[][] columns = {{"SKU", "SKU"}, {"CUSTOMER", "CUSTOMER"}};
        // The column pairs here have equal entries; the output follows the order of the pairs, and
        // rows keep the sorted order.
        IRelationData projected = new ProjectOpExecutor(ops.createProjectOp(infos.createProjectInfo(columns)), "p", sorted,
                meta("SKU", "CUSTOMER"), env()).execute();
        assertEquals(List.of(List.of("B2", "Ann"), List.of("B2", "Bob"), List.of("A1", "Ann"), List.of("A1", "Bob")),
                rows(projected, 2));

        // extend adds a column computed by a catalog formula after the input's own columns
        TestReports t = TestReports.create();
        // The formula is added to the data source's catalog, and resetMapTable is called before it
        // is looked up below.
        JetUFormula twice = new JetUFormula("Twice", "", "@AMOUNT * 2");
        t.universe.getDatabase(TestReports.DATA_SOURCE).add(twice);
        t.universe.getDatabase(TestReports.DATA_SOURCE).resetMapTable();
        AttributeContainer formulas = new AttributeContainer();
        // The formula's mapping goes into the container from which FormulaExecutorFactory builds
        // the executor, together with the universe's Java formula.
        formulas.add(QueryTransform.createFormulaMapping(twice));
        IExtendFunction formula = new RptFormulaExtendFunction("Twice", FormulaExecutorFactory.getFormulaExecutor(
                formulas, t.universe.loadJavaFormula(TestReports.DATA_SOURCE), null, null));
        // Per meta(), AMOUNT is INTEGER and NAME is VARCHAR.
        IRelationData amounts = table("amounts", new String[]{"AMOUNT", "NAME"}, new Object[][]{{120, "Ann"}, {80, "Bob"}});
        // The output metadata names the added TWICE column after the input's two columns; the
        // computed values come back as Long, 240 and 160.
        IRelationData extended = new ExtendOpExecutor(ops.createExtendOp(infos.createExtendInfo(new IExtendFunction[]{formula})),
                "e", amounts, meta("AMOUNT", "NAME", "TWICE"), env()).execute();
        assertEquals(List.of(List.of(120, "Ann", 240L), List.of(80, "Bob", 160L)), rows(extended, 3));
    }
}
