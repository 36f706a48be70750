/*
 * Projects an input relation onto chosen columns, materialised on first use. rows() resolves each
 * projected input column name to its index in the input metadata. It then reads the input once and
 * copies those columns, in project order, into new row arrays. The list is cached, and
 * createTupleReal, createRowID and isEmpty all go through rows(), so whichever runs first triggers
 * the read. Only the first element of each pair is read here.
 */
package com.mirevo.dataservice.relational.localrelation.project;

import com.mirevo.dataservice.api.expression.relational.IProjectInformation;
import com.mirevo.dataservice.api.schema.relational.JRelationMetaData;
import com.mirevo.dataservice.expression.executor.impl.IExpressionExecutorEnv;
import com.mirevo.dataservice.relational.ARelation;
import com.mirevo.dataservice.relational.ARelationData;
import com.mirevo.dataservice.relational.ArrayTuple;
import com.mirevo.dataservice.relational.IRelationData;
import com.mirevo.dataservice.relational.IRowID;
import com.mirevo.dataservice.relational.ITuple;
import com.mirevo.dataservice.relational.RowIDCursor;
import com.mirevo.dataservice.util.IntArrayList;

import java.util.ArrayList;
import java.util.List;

import jet.dataengine.api.DSException;
import jet.dataengine.listener.CancelEvent;
import jet.dataengine.listener.JCancelListener;

/**
 * The projected columns of a relation: for each [input name, output name] pair of the project
 * information, in order, the input column's values. Read when first needed.
 */
public class ProjectRelationData extends ARelationData implements JCancelListener {

    private final IProjectInformation information;
    private final IRelationData input;
    private final JRelationMetaData metaData;
    private List rows;
    private volatile boolean cancelled = false;

    public ProjectRelationData(String name, IProjectInformation information, IRelationData input,
            JRelationMetaData metaData, IExpressionExecutorEnv env) {
        super(name);
        this.information = information;
        this.input = input;
        this.metaData = metaData;
    }

    public void cancel(CancelEvent event) {
        cancelled = true;
    }

    /**
     * Error 5881 means a projected column is not in the input, 5880 that the run was cancelled.
     */
    private synchronized List rows() throws DSException {
        // The method is synchronized together with this check, so the input is read at most once
        // when several threads ask at the same time.
        if (rows != null) {
            return rows;
        }
        String[][] projects = information.getProjects();
        int[] columns = new int[projects.length];
        // All names are resolved before the input is opened, so a missing column fails without
        // reading rows. A findColumn result below 1 counts as not found.
        for (int i = 0; i < projects.length; i++) {
            columns[i] = input.getMetaData().findColumn(projects[i][0]);
            if (columns[i] < 1) {
                throw new DSException(5881, new Object[]{projects[i][0]});
            }
        }
        List read = new ArrayList();
        ARelation relation = input.createRelation();
        try {
            while (relation.next()) {
                if (cancelled) {
                    throw new DSException(5880, new Object[]{name});
                }
                // Example: projects [[b,x],[a,y]] over input columns a(1) and b(2) give columns
                // {2,1}, so output column 1 holds b and column 2 holds a. One input column may be
                // projected more than once.
                Object[] row = new Object[columns.length + 1];
                for (int i = 0; i < columns.length; i++) {
                    row[i + 1] = relation.getObject(columns[i]);
                }
                read.add(row);
            }
        } finally {
            relation.close();
        }
        // Set only after a full read; a cancel or read error leaves it null, so a later call reads
        // again.
        rows = read;
        return rows;
    }

    protected ITuple createTupleReal() throws DSException {
        return new ArrayTuple(metaData, rows());
    }

    public IRowID createRowID() throws DSException {
        // Row IDs are the list positions 0..size-1.
        IntArrayList ids = new IntArrayList(rows().size());
        for (int i = 0; i < rows().size(); i++) {
            ids.add(i);
        }
        return new RowIDCursor(ids);
    }

    public JRelationMetaData getMetaData() {
        return metaData;
    }

    public int getType() {
        return 67108870;
    }

    public boolean isEmpty() throws DSException {
        return rows().isEmpty();
    }
}
