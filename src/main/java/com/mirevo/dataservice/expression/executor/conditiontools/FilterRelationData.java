/*
 * readRows first builds the filter's view of a row: the input's columns followed by any formula
 * columns the condition needs. It then walks the input relation once, fills a row array for each
 * record, computes the formulas and tests the row through a DetailTupleFilter over a single reused
 * ArrayTuple. Rows that pass are kept as Object arrays and handed to InputRowsRelationData, which
 * caches them. The input relation is always closed after the walk, and the input data too when
 * closeInput is set.
 */
package com.mirevo.dataservice.expression.executor.conditiontools;

import com.mirevo.dataservice.api.schema.relational.JAttribute;
import com.mirevo.dataservice.api.schema.relational.JRelationMetaData;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.DetailTupleFilter;
import com.mirevo.dataservice.relational.ARelation;
import com.mirevo.dataservice.relational.ArrayTuple;
import com.mirevo.dataservice.relational.IRelationData;
import com.mirevo.dataservice.relational.RelationMetaData;
import com.mirevo.dataservice.relational.formulatool.IFormulaExecutor;

import java.util.ArrayList;
import java.util.List;

import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.tuple.ITupleExpression;
import jet.dataengine.util.DSLog;
import jet.dataengine8.core.queryengine.transform.AttributeContainer;

/**
 * The rows of a relation data that meet a record-level condition, in their input order, with the
 * input's columns. Formulas the condition names that are not columns of the input are computed
 * for each row by the formula executor. The rows are read and filtered when first needed; a
 * cancel stops that with DSException 5880.
 */
public class FilterRelationData extends InputRowsRelationData {

    private final ITupleExpression condition;
    private final IFormulaExecutor formulaExecutor;
    private final AttributeContainer attributeContainer;
    private final boolean closeInput;

    public FilterRelationData(String name, IRelationData input, ITupleExpression condition,
            IFormulaExecutor formulaExecutor, AttributeContainer attributeContainer, DSLog logger,
            boolean closeInput) {
        // The type constant goes to InputRowsRelationData, which reports it from getType.
        super(name, input, logger, 67108866);
        this.condition = condition;
        this.formulaExecutor = formulaExecutor;
        this.attributeContainer = attributeContainer;
        this.closeInput = closeInput;
    }

    protected List readRows() throws DSException {
        JRelationMetaData metaData = input.getMetaData();
        int count = metaData.getColumnCount();
        // formula columns the condition needs and the input lacks
        List extra = new ArrayList();
        // Formula columns are looked for only when both an executor and an attribute container are
        // given; otherwise the filter sees just the input's columns.
        if (formulaExecutor != null && attributeContainer != null) {
            JAttribute[] all = attributeContainer.getAllElements();
            String text = String.valueOf(condition).toUpperCase();
            for (int i = 0; i < all.length; i++) {
                String alias = all[i].getAliasName();
                // An attribute joins extra only if it has an alias, the input has no column by
                // that name (findColumn below 1), the executor counts it as a formula, and the
                // alias occurs in the condition's text ignoring case. The last test is a plain
                // substring search, so alias TAX also matches a condition text holding TAXRATE.
                if (alias != null && metaData.findColumn(alias) < 1 && formulaExecutor.isFormula(alias)
                        && text.indexOf(alias.toUpperCase()) >= 0) {
                    extra.add(all[i]);
                }
            }
        }
        JRelationMetaData filterMetaData = metaData;
        if (!extra.isEmpty()) {
            // The filter's metadata lists the input's columns, then the extras, so with 3 input
            // columns and 1 extra, column 4 is the formula.
            JAttribute[] atts = new JAttribute[count + extra.size()];
            for (int i = 1; i <= count; i++) {
                atts[i - 1] = metaData.getAttribute(i);
            }
            for (int i = 0; i < extra.size(); i++) {
                atts[count + i] = (JAttribute) extra.get(i);
            }
            filterMetaData = new RelationMetaData(atts);
        }
        DetailTupleFilter filter = TupleFilterFactory.getFilter(condition, filterMetaData, null);
        // One-slot list reused for every record: each row is put in slot 0 and the tuple is
        // re-pointed at it with init(0), so one tuple and one filter serve the whole walk.
        List candidate = new ArrayList(1);
        candidate.add(null);
        ArrayTuple tuple = new ArrayTuple(filterMetaData, candidate);
        List kept = new ArrayList();
        ARelation relation = input.createRelation();
        try {
            while (relation.next()) {
                if (cancelled) {
                    throw new DSException(5880, new Object[]{name});
                }
                // Index 0 is left null so that column i sits at row[i]; with 3 input columns and 1
                // extra the array has length 5 and the formula value lands at row[4].
                Object[] row = new Object[count + extra.size() + 1];
                for (int i = 1; i <= count; i++) {
                    row[i] = relation.getObject(i);
                }
                for (int i = 0; i < extra.size(); i++) {
                    // Formulas run after all input columns are set and in the order of extra, each
                    // given the row filled so far and the input's metadata.
                    row[count + 1 + i] = formulaExecutor.execute(((JAttribute) extra.get(i)).getAliasName(), row,
                            metaData);
                }
                candidate.set(0, row);
                tuple.init(0);
                if (filter.filterTuple(tuple)) {
                    // The kept row keeps its formula values after the input's columns.
                    kept.add(row);
                }
            }
        } finally {
            // The relation is closed even on cancel or a failing formula; the input is closed only
            // when closeInput is set, so a caller that still needs it can keep it open.
            relation.close();
            if (closeInput) {
                input.close();
            }
        }
        if (logger != null && logger.isDebugEnabled()) {
            logger.debug(kept.size() + " rows of " + input.getName() + " meet " + condition);
        }
        return kept;
    }
}
