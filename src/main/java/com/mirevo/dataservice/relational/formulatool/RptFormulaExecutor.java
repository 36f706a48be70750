/*
 * Evaluates report formulas one row at a time. A mapping name is resolved through the attribute
 * container to its FormulaMapping, and the report formula found is cached by the upper-cased name.
 * Each execute call wraps the row in a RowRecord, installs it with the parameter and special field
 * values into the JavaFormula environment, runs the formula and turns the result into a plain Java
 * object. Setup and run happen under one lock on that environment, so concurrent calls cannot see
 * each other's row.
 */
package com.mirevo.dataservice.relational.formulatool;

import com.mirevo.dataservice.api.schema.relational.JAttribute;
import com.mirevo.dataservice.api.schema.relational.JRelationMetaData;
import com.mirevo.dataservice.relational.datasource.Formula;
import com.mirevo.dataservice.relational.datasource.FormulaMapping;
import com.mirevo.jdbc.util.DataTools;

import java.util.Hashtable;

import jet.connect.DbColDesc;
import jet.connect.DbValue;
import jet.connect.Record;
import jet.dataengine.api.DSException;
import jet.dataengine.api.query.SpecialFields;
import jet.dataengine8.core.queryengine.transform.AttributeContainer;
import jet.formula.JavaFormula;
import jet.formula.JetRptFormula;

/**
 * Runs the report formulas of a query's formula mappings over a row: the row becomes the record
 * of the formula environment (its cells found by column name), with the query's parameter values
 * and special fields set; the runs are serialized on the environment.
 */
class RptFormulaExecutor implements IFormulaExecutor {

    private final AttributeContainer container;
    private final JavaFormula javaFormula;
    private final SpecialFields specialFields;
    private final Hashtable parameters;
    /**
     * Report formulas keyed by upper-cased mapping name; two threads resolving the same name at
     * once both resolve it, and the later put wins.
     */
    private final Hashtable formulas = new Hashtable();

    RptFormulaExecutor(AttributeContainer container, JavaFormula javaFormula, SpecialFields specialFields,
            Hashtable parameters) {
        this.container = container;
        // A fresh JavaFormula is made when none is given, so execute always has an object to lock
        // and configure.
        this.javaFormula = javaFormula == null ? new JavaFormula() : javaFormula;
        this.specialFields = specialFields;
        this.parameters = parameters;
    }

    public boolean isFormula(String mappingName) {
        // Only an attribute that is a FormulaMapping counts; a parameter mapping or an unknown
        // alias answers false.
        return container.getElementByAliasName(mappingName) instanceof FormulaMapping;
    }

    private JetRptFormula formula(String mappingName) throws DSException {
        // Names differing only in case share one cache entry, so "Total" and "TOTAL" give the same
        // formula.
        String key = mappingName.toUpperCase();
        JetRptFormula f = (JetRptFormula) formulas.get(key);
        if (f == null) {
            JAttribute att = container.getElementByAliasName(mappingName);
            if (!(att instanceof FormulaMapping)) {
                // Error 5029 for an unknown alias or one naming another kind of field; nothing is
                // cached then, so a later call looks again.
                throw new DSException(5029, new Object[]{"formula " + mappingName + " not found in att container"});
            }
            Formula formula = ((FormulaMapping) att).getFormula();
            // A catalog formula yields its report formula through getRptFormula; otherwise the
            // report formula held directly is used.
            f = formula.getJetUFormula() != null ? formula.getJetUFormula().getRptFormula() : formula.getJetRptFormula();
            formulas.put(key, f);
        }
        return f;
    }

    public Object execute(String mappingName, Object[] row, JRelationMetaData metaData) throws DSException {
        JetRptFormula f = formula(mappingName);
        // Built before taking the lock, since it reads only the caller's row and meta data.
        RowRecord record = new RowRecord(row, metaData);
        synchronized (javaFormula) {
            javaFormula.setEnvironment(record);
            // Cleared on every run, so nothing an earlier run left in agg carries into this one.
            javaFormula.agg = null;
            // Parameters are replaced only when given; a null table leaves the environment's
            // current parameters in place.
            if (parameters != null) {
                javaFormula.params = parameters;
            }
            if (specialFields != null) {
                // Each special field is set only when it is non-null; otherwise the environment
                // keeps its current value.
                if (specialFields.getUserName() != null) javaFormula.__sys__USERNAME.set(specialFields.getUserName());
                if (specialFields.getPrintDate() != null) javaFormula.__sys__PRINTDATE.set(specialFields.getPrintDate());
                if (specialFields.getPrintTime() != null) javaFormula.__sys__PRINTTIME.set(specialFields.getPrintTime());
                if (specialFields.getModifiedDate() != null) javaFormula.__sys__MODIFIEDDATE.set(specialFields.getModifiedDate());
                if (specialFields.getModifiedTime() != null) javaFormula.__sys__MODIFIEDTIME.set(specialFields.getModifiedTime());
            }
            // Runs while the lock is still held, because the formula reads the record and values
            // just installed in the shared environment.
            DbValue value = f.exec(javaFormula);
            // A null result and a DbValue holding NULL both give Java null, as IFormulaExecutor
            // promises.
            return value == null || value.isNull() ? null : value.getObject();
        }
    }

    /** A row as a record: one cell a column, made from the column's type. */
    private static class RowRecord implements Record {
        private final DbValue[] cells;
        private final String[] names;

        /**
         * Builds one DbValue per column, typed from the meta data (the library type mapped back to
         * a SQL type, with precision, scale and nullability) and filled from row[i]; cell i-1
         * holds column i, so the record counts from 0 while the row counts from 1.
         */
        RowRecord(Object[] row, JRelationMetaData metaData) throws DSException {
            int n = metaData.getColumnCount();
            cells = new DbValue[n];
            names = new String[n];
            for (int i = 1; i <= n; i++) {
                names[i - 1] = metaData.getColumnName(i);
                DbColDesc desc = new DbColDesc(names[i - 1],
                        com.mirevo.api.datatypes.Types.typeToSQLType(metaData.getColumnType(i)),
                        metaData.getPrecision(i), metaData.getScale(i), metaData.isNullable(i));
                // The index from 0 lets getCell(DbColDesc) fall back to position when no name
                // matches.
                desc.setColIndex(i - 1);
                cells[i - 1] = DbValue.makeDbValue(desc);
                DataTools.setObject(cells[i - 1], row[i]);
            }
        }

        public DbValue getCell(int index) {
            return cells[index];
        }

        public DbValue getCell(DbColDesc desc) {
            DbValue cell = getCell(desc.getColName());
            // Looks up by name first, ignoring case; only when no name matches is the
            // description's index used if it lies from 0 to the cell count minus 1, so index 2 in
            // a five-column row gives column 3. Otherwise the result is null.
            if (cell == null && desc.getColIndex() >= 0 && desc.getColIndex() < cells.length) {
                cell = cells[desc.getColIndex()];
            }
            return cell;
        }

        public DbValue getCell(String name) {
            // Linear scan where the first match wins, so a duplicated name resolves to the lower
            // column; a null name gives null.
            for (int i = 0; name != null && i < names.length; i++) {
                if (name.equalsIgnoreCase(names[i])) {
                    return cells[i];
                }
            }
            return null;
        }

        /**
         * Returns the record's own array, so changes made through it change the record.
         */
        public DbValue[] getValueArray() {
            return cells;
        }

        /**
         * The record is built once from a fixed row, so refreshing and moving to another record
         * have nothing to do.
         */
        public void refresh(boolean skipGroup) {
        }

        public void setRecordIndex(int index) {
        }
    }
}
