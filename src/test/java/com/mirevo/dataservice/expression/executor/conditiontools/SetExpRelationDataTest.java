/*
 * Tests SetExpRelationData sorting an in-memory RelationPool of four NAME/AMOUNT rows by one or
 * more columns. The sort description is built from dynamic proxies of the reference, sort
 * information and collector interfaces. Each proxy answers only the calls the sort makes and
 * returns an operator information kind for all other methods. names reads the NAME column of the
 * sorted result, so each case compares one ordered list. The second test checks the error keys for
 * an unknown column and for a cancelled sort.
 */
package com.mirevo.dataservice.expression.executor.conditiontools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.mirevo.dataservice.api.schema.relational.JAttribute;
import com.mirevo.dataservice.relational.ARelation;
import com.mirevo.dataservice.relational.Attribute;
import com.mirevo.dataservice.relational.IRelationData;
import com.mirevo.dataservice.relational.RelationMetaData;
import com.mirevo.dataservice.relational.swap.RelationPool;

import java.lang.reflect.Proxy;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.IOperatorInformation;
import jet.dataengine.api.expression.OperatorInfoToolkit;
import jet.dataengine.api.expression.info.ISortInformation;
import jet.dataengine.api.expression.info.ISortInformationCollector;
import jet.dataengine.api.expression.variable.IReference;

import org.junit.jupiter.api.Test;

class SetExpRelationDataTest {

    private static IRelationData rows() throws Exception {
        // Each row array starts with a null slot, followed by the NAME and AMOUNT values.
        RelationPool pool = new RelationPool("t", new RelationMetaData(new JAttribute[]{
            new Attribute("NAME", Types.VARCHAR, 0, 0, 20, 1, false),
            new Attribute("AMOUNT", Types.INTEGER, 0, 0, 0, 1, false)}));
        pool.append(new Object[]{null, "b", 2});
        pool.append(new Object[]{null, "A", 2});
        // The c row has no amount, which exercises where null sorts.
        pool.append(new Object[]{null, "c", null});
        pool.append(new Object[]{null, "a", 10});
        pool.appendFinished();
        return pool;
    }

    /**
     * The reference proxy answers getName with the column name and null for any other call. The
     * sort proxy returns that reference, the sort type and the case flag, and reports
     * SORT_INFORMATION for every other method.
     */
    private static ISortInformation by(String column, int type, boolean ignoreCase) {
        IReference ref = (IReference) Proxy.newProxyInstance(IReference.class.getClassLoader(),
                new Class[]{IReference.class}, (p, m, a) -> m.getName().equals("getName") ? column : null);
        return (ISortInformation) Proxy.newProxyInstance(ISortInformation.class.getClassLoader(),
                new Class[]{ISortInformation.class}, (p, m, a) -> {
                    switch (m.getName()) {
                    case "getReference": return ref;
                    case "getSortType": return type;
                    case "isIgnoreCase": return ignoreCase;
                    default: return OperatorInfoToolkit.SORT_INFORMATION;
                    }
                });
    }

    /**
     * Answers size and indexed lookup from the given array; every other call returns
     * RELATION_SORT_INFORMATION.
     */
    private static IOperatorInformation collector(ISortInformation... infos) {
        return (ISortInformationCollector) Proxy.newProxyInstance(ISortInformationCollector.class.getClassLoader(),
                new Class[]{ISortInformationCollector.class}, (p, m, a) -> {
                    switch (m.getName()) {
                    case "size": return infos.length;
                    case "getSortInformation": return infos[(Integer) a[0]];
                    default: return OperatorInfoToolkit.RELATION_SORT_INFORMATION;
                    }
                });
    }

    /**
     * Collects column 1 (NAME) row by row in result order, then closes the relation.
     */
    private static List names(IRelationData data) throws Exception {
        List names = new ArrayList();
        ARelation relation = data.createRelation();
        while (relation.next()) {
            names.add(relation.getString(1));
        }
        relation.close();
        return names;
    }

    /**
     * Worked example for the first case: amounts 10, 2, 2 and null sorted descending give a first,
     * then A and b tied on 2, then c. The tie is settled by name ignoring case, where A comes
     * before b.
     */
    @Test
    void sortsByEachColumnInTurn() throws Exception {
        // amount descending (NULL first when ascending, so last here), then name ignoring case
        assertEquals(List.of("a", "A", "b", "c"), names(new SetExpRelationData("s", rows(), collector(
                by("AMOUNT", OperatorInfoToolkit.SORT_DESCENDING, false),
                by("name", OperatorInfoToolkit.SORT_ASCENDING, true)), null, true)));
        // Without ignoring case, A sorts before a because upper-case letters compare lower.
        assertEquals(List.of("A", "a", "b", "c"), names(new SetExpRelationData("s", rows(), collector(
                by("NAME", OperatorInfoToolkit.SORT_ASCENDING, false)), null, true)));
        // Rows equal on every sorted column keep their input order.
        assertEquals(List.of("c", "b", "A", "a"), names(new SetExpRelationData("s", rows(), collector(
                by("AMOUNT", OperatorInfoToolkit.SORT_ASCENDING, false)), null, true)));
    }

    @Test
    void unknownColumnsAndCancelAreReported() throws Exception {
        // Construction and reading both run inside the lambda, and the unknown column fails with
        // key 5881.
        DSException e = assertThrows(DSException.class, () -> names(new SetExpRelationData("s", rows(),
                collector(by("NOPE", OperatorInfoToolkit.SORT_ASCENDING, false)), null, true)));
        assertEquals(5881, e.getPartMessKey());
        SetExpRelationData cancelled = new SetExpRelationData("s", rows(),
                collector(by("NAME", OperatorInfoToolkit.SORT_ASCENDING, false)), null, true);
        // Cancelling before any read makes the later read fail with key 5880.
        cancelled.cancel(null);
        assertEquals(5880, assertThrows(DSException.class, () -> names(cancelled)).getPartMessKey());
    }
}
