/*
 * Builds a relation that reads an input relation row by row and offers a new column list: input
 * columns passed through, possibly renamed, plus columns computed by report-formula functions. The
 * constructor first derives the output column list from the operator information. It then fills a
 * 1-based mapping array that says, for each output column, either which input column to read or
 * which function and executor compute it. Every tuple this class creates gets that same mapping
 * array and the input relation's data. Row ids are the input's own, so output rows match input
 * rows one for one, and closing this relation closes the input relation.
 */
package com.mirevo.dataservice.relational.extendproject;

import com.mirevo.dataservice.api.expression.relational.IExtendProjectOperatorInformation;
import com.mirevo.dataservice.api.expression.relational.IRptFormulaExtendFunction;
import com.mirevo.dataservice.api.schema.relational.JAttribute;
import com.mirevo.dataservice.api.schema.relational.JRelationMetaData;
import com.mirevo.dataservice.expression.context.IContext;
import com.mirevo.dataservice.relational.ARelation;
import com.mirevo.dataservice.relational.ARelationData;
import com.mirevo.dataservice.relational.Attribute;
import com.mirevo.dataservice.relational.IRowID;
import com.mirevo.dataservice.relational.ITuple;
import com.mirevo.dataservice.relational.RelationMetaData;
import com.mirevo.dataservice.relational.extendproject.function.jreportformula.RptFormulaFunctionExecutor;

import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.IExtendFunction;

public class ExtendProjectRelationData extends ARelationData {

    /**
     * Output column list built by createOutputMetaData; its column count fixes the size of
     * mappings.
     */
    private JRelationMetaData outputMetaData = null;
    /**
     * Source of rows and row ids; onClose sets it to null, so tuples and row ids can only be made
     * before closing.
     */
    private ARelation inputRelation = null;

    /**
     * Indexed from 1 like the output columns, with slot 0 left null; entry i tells how to read
     * output column i.
     */
    private MapingInformation[] mappings = null;
    /**
     * Input column names indexed from 1 with slot 0 unused, so a match found by
     * indexOfAppendColumn is directly an input column index.
     */
    private String[] inputColumnNames = null;

    public ExtendProjectRelationData(
            ARelation relation,
            final String name,
            final IExtendProjectOperatorInformation information, final IContext context)
            throws DSException {
        super(name);

        // All three maps are keyed by output column name: the project metadata map gives an input
        // column name, while the project function and extend maps give a function.
        final Map projectFunctionNameMap = information.getProjectFunctionNameMap();
        final Map projectMetaDataNameMap = information.getProjectMetaDataNameMap();
        final Map extendNameMap = information.getExtendNameMap();

        JRelationMetaData tempMetaData = relation.getMetaData();
        inputRelation = relation;

        // One extra slot puts input column i at index i; an input of 3 columns gives an array of
        // length 4 with names at 1 to 3.
        inputColumnNames = new String[tempMetaData.getColumnCount() + 1];
        for (int i = 1, count = inputColumnNames.length; i < count; i++) {
            inputColumnNames[i] = tempMetaData.getColumnName(i);
        }

        // Must run before mappings is sized and filled, since both the mapping count and the names
        // checked below come from the output metadata.
        outputMetaData = createOutputMetaData(tempMetaData, information);

        mappings = new MapingInformation[outputMetaData.getColumnCount() + 1];
        // Every slot from 1 gets an entry first, so the branches below only set fields.
        for (int i = 1; i < mappings.length; i++) {
            mappings[i] = new MapingInformation();
        }
        // The metadata map is checked first, so a name present in both it and the extend map is
        // read from the input rather than computed.
        if (information.isProject()) {
            for (int i = 1; i < mappings.length; i++) {
                final String columnName = outputMetaData.getColumnName(i);
                if (projectMetaDataNameMap.containsKey(columnName)) {
                    mappings[i].extended = false;
                    // A renamed column reads from its original input column; a name missing from
                    // the input throws IllegalStateException.
                    mappings[i].sourceColumn = indexOfAppendColumn((String) projectMetaDataNameMap.get(columnName));
                } else if (extendNameMap.containsKey(columnName)) {
                    final IRptFormulaExtendFunction function = (IRptFormulaExtendFunction) extendNameMap.get(columnName);
                    mappings[i].extended = true;
                    // Each function column gets a new executor holding only its own function, so
                    // no two mappings share an executor.
                    mappings[i].executor = new RptFormulaFunctionExecutor(new IRptFormulaExtendFunction[] {function});
                    mappings[i].function = function;
                } else {
                    // Any output column found in neither of the first two maps is taken to be
                    // keyed in the project function map.
                    final IRptFormulaExtendFunction function = (IRptFormulaExtendFunction) projectFunctionNameMap.get(
                            columnName);
                    mappings[i].extended = true;
                    mappings[i].executor = new RptFormulaFunctionExecutor(new IRptFormulaExtendFunction[] {function});
                    mappings[i].function = function;
                }
            }
        } else {
            // Without projection every input column passes through under its own name, and only
            // extend columns are computed.
            for (int i = 1; i < mappings.length; i++) {
                final String columnName = outputMetaData.getColumnName(i);
                if (extendNameMap.containsKey(columnName)) {
                    final IRptFormulaExtendFunction function = (IRptFormulaExtendFunction) extendNameMap.get(columnName);
                    mappings[i].extended = true;
                    mappings[i].executor = new RptFormulaFunctionExecutor(new IRptFormulaExtendFunction[] {function});
                    mappings[i].function = function;
                } else {
                    mappings[i].extended = false;
                    mappings[i].sourceColumn = indexOfAppendColumn(columnName);
                }
            }
        }
    }

    protected ITuple createTupleReal() throws DSException {
        // The tuple reads its rows from the input relation's data, not from this object, and
        // shares the mappings array.
        return new ExtendProjectTuple(inputRelation.getRelationData(), mappings, outputMetaData);
    }

    protected void onClose() throws DSException {
        inputRelation.close();
        inputRelation = null;
    }

    public JRelationMetaData getMetaData() throws DSException {
        return outputMetaData;
    }

    public IRowID createRowID() throws DSException {
        // The input's row ids are wrapped, not translated; ExtendProjectTuple.init passes such an
        // id straight to its input tuple.
        return new ExtendProjectRowID(this.inputRelation.getRelationData().createRowID());
    }

    public int getType() throws DSException {
        return 67108874;
    }

    public boolean isEmpty() throws DSException {
        return false;
    }

    /**
     * Read plan for one output column: passthrough entries use sourceColumn, and function entries
     * use function and executor. ExtendProjectTuple fills tuple and tupleIndex when it groups
     * columns by executor.
     */
    static class MapingInformation {
        ITuple tuple;
        IExtendFunction function;
        boolean extended;
        /**
         * 1-based position of this column's value within tuple.
         */
        int tupleIndex;
        /**
         * 1-based input column index, found by name through indexOfAppendColumn.
         */
        int sourceColumn;
        RptFormulaFunctionExecutor executor;
    }

    public long getIOTime() {return 0;}

    private JRelationMetaData createOutputMetaData(final JRelationMetaData metaData,
                                                   final IExtendProjectOperatorInformation information)
            throws DSException {
	    // A function's value may be of any type, so a function column takes the type details of
	    // this attribute (an object of unknown nullability) under its own name.
	    final JAttribute attribute = new Attribute(null, Types.OTHER, 0, 0, 0,
	                                               ResultSetMetaData.columnNullableUnknown, false);
        // Next free slot in outputAttributes; project or passthrough columns take the first slots
        // and extend columns follow them.
        int k = 0;
        // The operator's column count must equal the number of columns written below: a larger
        // count leaves null entries, and a smaller one throws ArrayIndexOutOfBoundsException.
        final JAttribute[] outputAttributes = new Attribute[information.getColumnCount()];
        if (information.isProject()) {
            final String[][]
                    projectFunctionMaps = information.getProjects();
            final Map projectFunctionNameMap = information.getProjectFunctionNameMap();
            // Each project entry is a pair of input name and output name; with {"PRICE", "COST"}
            // and COST not keyed in the function map, COST takes PRICE's type, precision, scale,
            // size, nullability and currency flag.
            for (int i = 0; i < projectFunctionMaps.length; i++) {
                 final String newProjectedName = projectFunctionMaps[i][1];
                // An output name keyed in the function map is computed, so it takes the generic
                // attribute's type details instead of an input column's.
                if (projectFunctionNameMap.get(newProjectedName) != null) {
                    outputAttributes[k++] = new Attribute(newProjectedName,
                                                          attribute.getDataType(),
                                                          attribute.getPrecision(),
                                                          attribute.getScale(),
                                                          attribute.getLength(),
                                                          attribute.isNullable(),
                                                          attribute.isCurrency());
                } else {
                    final String originalName = projectFunctionMaps[i][0];
                    // The input column is found by its original name only to copy its type
                    // details.
                    final int index = metaData.findColumn(originalName);
                    outputAttributes[k++] = new Attribute(
                            newProjectedName,
                            metaData.getColumnType(index),
                            metaData.getPrecision(index),
                            metaData.getScale(index),
                            metaData.getColumnDisplaySize(index),
                            metaData.isNullable(index),
                            metaData.isCurrency(index));

                }
            }
        } else {
            // Without projection the input attributes are reused as they are, in input order.
            final int columnCount = metaData.getColumnCount();
            for (int i = 1; i <= columnCount; i++) {
                outputAttributes[k++] = metaData.getAttribute(i);
            }
        }

        IExtendFunction[] functions = information.getExtendFunctions();
        Map extendNameMap = information.getExtendNameMap();
        // Extend columns are added in the order of the functions array, not in the map's key
        // order.
        for (int i = 0; i < functions.length; i++) {
            // An extended column is named by its function's key in the extend name map.
            for (Iterator names = extendNameMap.keySet().iterator(); names.hasNext();) {
                final String extendName = (String) names.next();
                // Functions are matched by identity, so a function stored under two keys yields
                // two columns and one absent from the map yields none.
                if (extendNameMap.get(extendName) == functions[i]) {
                    outputAttributes[k++] = new Attribute(extendName, attribute.getDataType(),
                            attribute.getPrecision(), attribute.getScale(), attribute.getLength(),
                            attribute.isNullable(), attribute.isCurrency());
                }
            }
        }
        return new RelationMetaData(outputAttributes);
    }

    /**
     * Linear, case-sensitive search from index 1; it depends on inputColumnNames being filled
     * first in the constructor.
     */
    private int indexOfAppendColumn(final String name) {
        for (int i = 1, count = inputColumnNames.length; i < count; i++) {
            if (inputColumnNames[i].equals(name)) {
                return i;
            }
        }
        throw new IllegalStateException(name + " don't in metadata columns " + Arrays.asList(inputColumnNames));
    }

}
