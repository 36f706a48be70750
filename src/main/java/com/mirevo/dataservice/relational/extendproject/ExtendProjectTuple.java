/*
 * Supplies the values of one output row of the extended relation, reading each column either from
 * a tuple over the input relation or from a function tuple filled by a formula executor. The
 * constructor creates the input tuple and groups the function columns by executor. It gives each
 * group a FunctionTuple and writes that tuple and a 1-based position into the shared mapping
 * entries. init must be called for a row before any getter: it positions the input tuple, then
 * resets each function tuple and runs its executor on the input tuple. Each value getter records
 * in lastWasExtended which side it read, and wasNull relies on that.
 */
package com.mirevo.dataservice.relational.extendproject;

import com.mirevo.api.datatypes.Array;
import com.mirevo.api.datatypes.Blob;
import com.mirevo.api.datatypes.Clob;
import com.mirevo.api.datatypes.Date;
import com.mirevo.api.datatypes.Time;
import com.mirevo.api.datatypes.Timestamp;
import com.mirevo.dataservice.api.schema.relational.JAttribute;
import com.mirevo.dataservice.api.schema.relational.JRelationMetaData;
import com.mirevo.dataservice.relational.IRelationData;
import com.mirevo.dataservice.relational.ITuple;
import com.mirevo.dataservice.relational.RelationMetaData;
import com.mirevo.dataservice.relational.extendproject.ExtendProjectRelationData.MapingInformation;
import com.mirevo.dataservice.relational.extendproject.function.FunctionTuple;
import com.mirevo.dataservice.relational.extendproject.function.jreportformula.RptFormulaFunctionExecutor;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import jet.dataengine.api.DSException;

class ExtendProjectTuple implements ITuple {

    /**
     * Relation data that created sourceTuple; close asks it to drop that tuple.
     */
    private IRelationData source;
    /**
     * Tuple over the current input row; passthrough columns are read from it and executors compute
     * from it.
     */
    private ITuple sourceTuple;
    /**
     * Same 1-based array the relation holds; entry i describes output column i.
     */
    private MapingInformation[] mappings;
    /**
     * Handed to every executor in initExecutors.
     */
    private JRelationMetaData inputMetaData;
    private JRelationMetaData outputMetaData;
    /**
     * Whether the latest value getter read a function column; isNull leaves it unchanged.
     */
    private boolean lastWasExtended = false;
    /**
     * Parallel to functionTuples: the executor at j writes its results into the function tuple at
     * j.
     */
    private RptFormulaFunctionExecutor[] executors;
    private FunctionTuple[] functionTuples;
    /**
     * Zero when there are no output columns, which makes init skip the function step.
     */
    private int executorCount;

    ExtendProjectTuple(
            final IRelationData inputRelationData,
            final MapingInformation[] mappings, final JRelationMetaData metaData) throws DSException {

        this.source = inputRelationData;
        // Created here from the input relation data, so this tuple closes it and removes it in
        // close.
        this.sourceTuple = inputRelationData.createTuple();
        inputMetaData = inputRelationData.getMetaData();

        this.mappings = mappings;
        outputMetaData = metaData;
        initExecutors();
    }

    private void initExecutors() throws DSException {
        // A length below 2 means no output columns; returning here leaves executors and
        // functionTuples null and executorCount 0.
        if (mappings.length < 2) {
            return;
        }
        // Holds groups of mappings that share one executor, compared by identity; groups keep the
        // order in which their first column appears.
        List executorGrouper = new ArrayList();
        for (int i = 1; i < mappings.length; i++) {
            if (mappings[i].extended) {
                boolean finded = false;
                for (int j = 0; j < executorGrouper.size(); j++) {
                    if (mappings[i].executor == ((MapingInformation) ((List) executorGrouper.get(j)).get(0)).executor) {
                        // executor相同
                        ((List) executorGrouper.get(j)).add(mappings[i]);
                        finded = true;
                        break;
                     }
                 }
                 if (!finded) {
                     List temp = new ArrayList();
                     temp.add(mappings[i]);
                     executorGrouper.add(temp);
                 }
            }
        }

        // With the mappings built in ExtendProjectRelationData each function column has its own
        // executor, so every group has exactly one entry.
        executors = new RptFormulaFunctionExecutor[executorGrouper.size()];
        functionTuples = new FunctionTuple[executors.length];
        for (int i = 0; i < executors.length; i++) {
            List list = (List) executorGrouper.get(i);
            int fieldCount = list.size();
            final JAttribute[] attributes = new JAttribute[fieldCount];
            for (int j = 0, colCount = list.size(); j < colCount; j++) {
            }
            RelationMetaData metaData = new RelationMetaData(attributes);
            // All entries in the group hold this same executor, so the first one stands for the
            // group.
            executors[i] = ((MapingInformation) list.get(0)).executor;
            // The executor is prepared once here with the group's function metadata and the input
            // metadata, before init runs it for any row.
            executors[i].setExecutableFunctions(metaData);
            executors[i].initMetaData(inputMetaData);
            // One result holder per group, reused for every row.
            functionTuples[i] = new FunctionTuple(metaData);
            // Column k of the group reads position k + 1 of the function tuple, so a group of one
            // column reads position 1. These writes go into mapping objects shared with the
            // relation and its other tuples.
            for (int k = 0, size = list.size(); k < size; k++) {
                ((MapingInformation) list.get(k)).tuple = functionTuples[i];
                ((MapingInformation) list.get(k)).tupleIndex = k + 1;
            }
            list.clear();
        }
        executorGrouper.clear();
        executorCount = executors.length;
    }

    /**
     * The input tuple must be positioned first because each executor computes from it. Each
     * function tuple is reset before its executor writes, so no result from the previous row is
     * left in it.
     */
    public void init(int rowID) throws DSException {
        sourceTuple.init(rowID);
        for (int j = 0; j < executorCount; j++) {
           functionTuples[j].reset();
           executors[j].execute(sourceTuple, functionTuples[j]);
        }
    }

    public JRelationMetaData getMetaData() throws DSException {
        return outputMetaData;
    }


    /**
     * For a function column this is Types.OTHER, as set in createOutputMetaData.
     */
    public int dataType(int columnIndex) throws DSException {
        return outputMetaData.getColumnType(columnIndex);
    }

    /**
     * Every value getter follows this pattern with a 1-based columnIndex: a function column is
     * read from its group's function tuple at tupleIndex, any other from the input tuple at
     * sourceColumn. The side read is recorded for wasNull.
     */
    public BigDecimal getBigDecimal(int columnIndex) throws DSException {
        if (mappings[columnIndex].extended) {
            lastWasExtended = true;
            return mappings[columnIndex].tuple.getBigDecimal(mappings[columnIndex].tupleIndex);
        } else {
            lastWasExtended = false;
            return sourceTuple.getBigDecimal(mappings[columnIndex].sourceColumn);
        }
    }

    public BigInteger getBigInteger(int columnIndex) throws DSException {
        if (mappings[columnIndex].extended) {
            lastWasExtended = true;
        	return null;
        } else {
            lastWasExtended = false;
            return null;
        }
    }

    /**
     * Function columns have no Blob form here; asking for one throws
     * UnsupportedOperationException, as getClob and getRelationData also do.
     */
    public Blob getBlob(int columnIndex) throws DSException {
        if (mappings[columnIndex].extended) {
            lastWasExtended = true;
            throw new UnsupportedOperationException();
        } else {
            lastWasExtended = false;
            return sourceTuple.getBlob(mappings[columnIndex].sourceColumn);
        }
    }

    public boolean getBoolean(int columnIndex) throws DSException {
        if (mappings[columnIndex].extended) {
            lastWasExtended = true;
            return mappings[columnIndex].tuple.getBoolean(mappings[columnIndex].tupleIndex);
        } else {
            lastWasExtended = false;
            return sourceTuple.getBoolean(mappings[columnIndex].sourceColumn);
        }
    }

    public byte getByte(int columnIndex) throws DSException {
        if (mappings[columnIndex].extended) {
            lastWasExtended = true;
            return mappings[columnIndex].tuple.getByte(mappings[columnIndex].tupleIndex);
        } else {
            lastWasExtended = false;
            return sourceTuple.getByte(mappings[columnIndex].sourceColumn);
        }
    }

    public byte[] getBytes(int columnIndex) throws DSException {
        if (mappings[columnIndex].extended) {
            lastWasExtended = true;
            return mappings[columnIndex].tuple.getBytes(mappings[columnIndex].tupleIndex);
        } else {
            lastWasExtended = false;
            return sourceTuple.getBytes(mappings[columnIndex].sourceColumn);
        }
    }

    public Clob getClob(int columnIndex) throws DSException {
        if (mappings[columnIndex].extended) {
            lastWasExtended = true;
            throw new UnsupportedOperationException();
        } else {
            lastWasExtended = false;
            return sourceTuple.getClob(mappings[columnIndex].sourceColumn);
        }
    }

    public Date getDate(int columnIndex) throws DSException {
        if (mappings[columnIndex].extended) {
            lastWasExtended = true;
            return mappings[columnIndex].tuple.getDate(mappings[columnIndex].tupleIndex);
        } else {
            lastWasExtended = false;
            return sourceTuple.getDate(mappings[columnIndex].sourceColumn);
        }
    }

    public double getDouble(int columnIndex) throws DSException {
        if (mappings[columnIndex].extended) {
            lastWasExtended = true;
             return mappings[columnIndex].tuple.getDouble(mappings[columnIndex].tupleIndex);
        } else {
            lastWasExtended = false;
            return sourceTuple.getDouble(mappings[columnIndex].sourceColumn);
        }
    }

    public float getFloat(int columnIndex) throws DSException {
        if (mappings[columnIndex].extended) {
            lastWasExtended = true;
             return mappings[columnIndex].tuple.getFloat(mappings[columnIndex].tupleIndex);
        } else {
            lastWasExtended = false;
            return sourceTuple.getFloat(mappings[columnIndex].sourceColumn);
        }
    }

    public int getInt(int columnIndex) throws DSException {
        if (mappings[columnIndex].extended) {
            lastWasExtended = true;
             return mappings[columnIndex].tuple.getInt(mappings[columnIndex].tupleIndex);
        } else {
            lastWasExtended = false;
            return sourceTuple.getInt(mappings[columnIndex].sourceColumn);
        }
    }

    public long getLong(int columnIndex) throws DSException {
        if (mappings[columnIndex].extended) {
            lastWasExtended = true;
             return mappings[columnIndex].tuple.getLong(mappings[columnIndex].tupleIndex);
        } else {
            lastWasExtended = false;
            return sourceTuple.getLong(mappings[columnIndex].sourceColumn);
        }
    }

    public Object getObject(int columnIndex) throws DSException {
        if (mappings[columnIndex].extended) {
            lastWasExtended = true;
            return mappings[columnIndex].tuple.getObject(mappings[columnIndex].tupleIndex);
        } else {
            lastWasExtended = false;
            return sourceTuple.getObject(mappings[columnIndex].sourceColumn);
        }
    }

    public short getShort(int columnIndex) throws DSException {
        if (mappings[columnIndex].extended) {
            lastWasExtended = true;
            return mappings[columnIndex].tuple.getShort(mappings[columnIndex].tupleIndex);
        } else {
            lastWasExtended = false;
            return sourceTuple.getShort(mappings[columnIndex].sourceColumn);
        }
    }

    public String getString(int columnIndex) throws DSException {
        if (mappings[columnIndex].extended) {
            lastWasExtended = true;
             return mappings[columnIndex].tuple.getString(mappings[columnIndex].tupleIndex);
        } else {
            lastWasExtended = false;
            return sourceTuple.getString(mappings[columnIndex].sourceColumn);
        }
    }

    public Time getTime(int columnIndex) throws DSException {
        if (mappings[columnIndex].extended) {
            lastWasExtended = true;
             return mappings[columnIndex].tuple.getTime(mappings[columnIndex].tupleIndex);
        } else {
            lastWasExtended = false;
            return sourceTuple.getTime(mappings[columnIndex].sourceColumn);
        }
    }

    public Timestamp getTimeStamp(int columnIndex) throws DSException {
        if (mappings[columnIndex].extended) {
            lastWasExtended = true;
             return mappings[columnIndex].tuple.getTimeStamp(mappings[columnIndex].tupleIndex);
        } else {
            lastWasExtended = false;
            return sourceTuple.getTimeStamp(mappings[columnIndex].sourceColumn);
        }
    }

    /**
     * Asks the side that holds the column and, unlike the value getters, does not change
     * lastWasExtended.
     */
    public boolean isNull(int columnIndex) throws DSException {
        if (mappings[columnIndex].extended) {
             return mappings[columnIndex].tuple.isNull(mappings[columnIndex].tupleIndex);
        } else {
            return sourceTuple.isNull(mappings[columnIndex].sourceColumn);
        }
    }

    /**
     * After a function column read this reports false without looking at the value, whereas isNull
     * asks the function tuple. Otherwise it asks the input tuple about its own last read.
     */
    public boolean wasNull() throws DSException {
        if (lastWasExtended) {
            return false;
        } else {
            return sourceTuple.wasNull();
        }
    }

    public IRelationData getRelationData(int columnIndex) throws DSException {
        if (mappings[columnIndex].extended) {
            lastWasExtended = true;
            throw new UnsupportedOperationException();
        } else {
            lastWasExtended = false;
            return sourceTuple.getRelationData(mappings[columnIndex].sourceColumn);
        }
    }

    /**
     * The input tuple is closed first and only then removed from the relation data that created it
     * in the constructor.
     */
    public void close() throws DSException {
        mappings = null;
        executors = null;
        functionTuples = null;
        sourceTuple.close();
        source.removeTuple(sourceTuple);
    }

    public Array getArray(int columnIndex) throws DSException { 
    	return null;	
    }
}
