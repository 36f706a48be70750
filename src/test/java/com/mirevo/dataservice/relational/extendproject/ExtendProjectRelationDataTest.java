/*
 * Checks that an extend-project relation built in project mode gives renamed and computed columns.
 * A one-row input relation and an operator description supply the column names, the rename map and
 * the functions. The test then reads the output metadata and the single output row.
 */
package com.mirevo.dataservice.relational.extendproject;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mirevo.dataservice.api.expression.relational.IExtendProjectOperatorInformation;
import com.mirevo.dataservice.api.expression.relational.IRptFormulaExtendFunction;
import com.mirevo.dataservice.api.schema.relational.JAttribute;
import com.mirevo.dataservice.relational.ARelation;
import com.mirevo.dataservice.relational.Attribute;
import com.mirevo.dataservice.relational.RelationMetaData;
import com.mirevo.dataservice.relational.swap.RelationPool;

import java.sql.Types;
import java.util.Map;

import jet.dataengine.api.expression.IExtendFunction;

import org.junit.jupiter.api.Test;

class ExtendProjectRelationDataTest {

    /**
     * Project mode renames a column, adds a project function column and an extend column, each
     * computed from the input row and named as the maps name it.
     */
    @Test
    void projectsRenamedAndComputedColumns() throws Exception {
        RelationPool input = new RelationPool("orders", new RelationMetaData(new JAttribute[] {
                new Attribute("ID", Types.INTEGER, 0, 0, 10, 1, false),
                new Attribute("CUSTOMER", Types.VARCHAR, 0, 0, 20, 1, false)}));
        // The leading null slot comes before the ID and CUSTOMER values, giving the row (2, Ann).
        input.append(new Object[] {null, 2, "Ann"});
        input.appendFinished();
        // The functions read the input row by 1-based column: twice gives 2 × 2 = 4 and upper
        // gives "ANN".
        IRptFormulaExtendFunction twice = source -> source.getInt(1) * 2;
        IRptFormulaExtendFunction upper = source -> source.getString(2).toUpperCase();
        IExtendProjectOperatorInformation information = new IExtendProjectOperatorInformation() {
            public boolean isProject() { return true; }
            // Each pair gives an input column and its output name; TWICE also has an entry in the
            // function map, and the expected value 4 comes from twice rather than from ID itself.
            public String[][] getProjects() { return new String[][] {{"CUSTOMER", "NAME"}, {"ID", "TWICE"}}; }
            public Map getProjectFunctionNameMap() { return Map.of("TWICE", twice); }
            public Map getProjectMetaDataNameMap() { return Map.of("NAME", "CUSTOMER"); }
            public Map getExtendNameMap() { return Map.of("SHOUT", upper); }
            public IExtendFunction[] getExtendFunctions() { return new IExtendFunction[] {upper}; }
            // Three output columns: the two projected ones and the one extend column.
            public int getColumnCount() { return 3; }
        };

        ExtendProjectRelationData data = new ExtendProjectRelationData(input.createRelation(), "p", information, null);
        assertEquals("NAME TWICE SHOUT", data.getMetaData().getColumnName(1) + " "
                + data.getMetaData().getColumnName(2) + " " + data.getMetaData().getColumnName(3));
        ARelation relation = data.createRelation();
        relation.next();
        assertEquals("Ann 4 ANN", relation.getObject(1) + " " + relation.getObject(2) + " " + relation.getObject(3));
    }
}
