/*
 * Builds a five-row ID/NAME table in an in-memory HSQLDB database, loads it into a
 * Relation4ResultSetPool, and applies a combined filter and sort through RelationConditionTool.
 * The attribute container ac describes both columns and is shared by the pool and the tool, so
 * references in the expressions resolve against it by name. The filter keeps rows with ID greater
 * than 2 and the sort orders them by ID descending. A second expression names a column that ac
 * lacks and is rejected when the tool is created.
 */
package com.mirevo.dataservice.expression.executor.conditiontools;

import static org.junit.jupiter.api.Assertions.*;

import com.mirevo.dataservice.relational.ARelation;
import com.mirevo.dataservice.relational.IRelationData;
import com.mirevo.dataservice.relational.RelationMetaData;
import com.mirevo.dataservice.relational.RelationMetaDataFactory;
import com.mirevo.dataservice.relational.RelationOption;
import com.mirevo.dataservice.relational.swap.Relation4ResultSetPool;
import com.mirevo.dataservice.schema.relational.datasource.relational.RdbDataField;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.ExpressionFactoryCreator;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.IExpressionFactory;
import jet.dataengine.api.expression.IOperatorFactory;
import jet.dataengine.api.expression.IOperatorInforFactory;
import jet.dataengine.api.expression.OperatorInfoToolkit;
import jet.dataengine.api.expression.OperatorTypes;
import jet.dataengine.api.expression.info.ISortInformationCollector;
import jet.dataengine.api.expression.tuple.ITupleExpression;
import jet.dataengine.api.expression.variable.IConstant;
import jet.dataengine.api.expression.variable.IVariableExpression;
import jet.dataengine8.core.queryengine.FetchMessage;
import jet.dataengine8.core.queryengine.atapter.QueryOption;
import jet.dataengine8.core.queryengine.transform.AttributeContainer;

import org.junit.jupiter.api.Test;

/** The local filter and sort a filter/sort task applies to the rows of its raw data task. */
class RelationConditionToolTest {

    @Test
    void filtersAndSortsRowsLocallyAndRejectsUnknownColumns() throws Exception {
        Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:relationcondition", "SA", "");
        Statement st = c.createStatement();
        st.execute("create table t (id int, name varchar(20))");
        // The rows are inserted out of order so that both the filtering and the descending sort
        // are visible.
        st.execute("insert into t values (1,'n1'), (4,'n4'), (2,'n2'), (5,'n5'), (3,'n3')");
        AttributeContainer ac = new AttributeContainer();
        RdbDataField id = new RdbDataField("ID", java.sql.Types.INTEGER);
        // The alias equals the column name, so the reference "ID" finds this field.
        id.setAliasName("ID");
        ac.add(id);
        RdbDataField name = new RdbDataField("NAME", java.sql.Types.VARCHAR);
        name.setAliasName("NAME");
        ac.add(name);
        // Display names in column order, ID first.
        ac.setDisplayMappingNames(new String[] {"ID", "NAME"});
        RelationMetaData meta = RelationMetaDataFactory.create("", ac);
        QueryOption option = new QueryOption();
        option.setMaxRows(-1);
        option.setMaxDuration(-1);
        Relation4ResultSetPool rows = new Relation4ResultSetPool(null, null, ac,
                new RelationOption(option, meta.getAttributes(), null), new DbValue[0], new FetchMessage());
        // Reads every row of the query into the pool before the expression is applied.
        rows.fetchData(st.executeQuery("select id, name from t"));

        IExpressionFactory f = ExpressionFactoryCreator.getIExpressionFactory();
        IOperatorFactory of = ExpressionFactoryCreator.getIOperatorFactory();
        IOperatorInforFactory inf = ExpressionFactoryCreator.getIOperatorInforFactory();
        IConstant two = f.createConstant("2");
        // The constant gets the INTEGER type of the ID column it is compared with.
        two.setDataType(java.sql.Types.INTEGER);
        ITupleExpression idAboveTwo = f.createBinaryConditionExp(of.createBinaryConditionOp(OperatorTypes.MORE_THAN),
                (IVariableExpression) f.createReference("ID"), (IVariableExpression) two);
        ISortInformationCollector byIdDesc = inf.createSortInfoCollector();
        byIdDesc.addSortInformation(inf.createSortInfo(f.createReference("ID"), OperatorInfoToolkit.SORT_DESCENDING, false));
        // The sort expression takes the condition as its input, so the sort works on the rows the
        // filter keeps.
        IExpression filterSort = f.createSortExp(idAboveTwo, of.createSortOp(byIdDesc));

        // Worked example: of 1, 4, 2, 5, 3, only 4, 5 and 3 are above 2, and sorting them
        // descending gives 5 4 3.
        IRelationData out = RelationConditionTool.getInstance(filterSort, ac, null, null).doAction(rows);
        ARelation r = out.createRelation();
        StringBuffer ids = new StringBuffer();
        while (r.next()) {
            // Column 1 is ID, so the buffer collects the ids in result order.
            ids.append(r.getObject(1)).append(' ');
        }
        assertEquals("5 4 3 ", ids.toString());

        ITupleExpression unknown = f.createBinaryConditionExp(of.createBinaryConditionOp(OperatorTypes.MORE_THAN),
                (IVariableExpression) f.createReference("PRICE"), (IVariableExpression) two);
        // PRICE is not in ac, so getInstance itself throws, with part message key 5029, before any
        // row is read.
        DSException e = assertThrows(DSException.class, () -> RelationConditionTool.getInstance(unknown, ac, null, null));
        assertEquals(5029, e.getPartMessKey());
        c.close();
    }
}
