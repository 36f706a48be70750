/*
 * An empty, already finished RelationPool that carries only column meta data; the count argument
 * is ignored, and getType answers a fixed code.
 */
package com.mirevo.dataservice.relational;

import com.mirevo.dataservice.relational.swap.RelationPool;

/**
 * A relation data with the given columns and no rows, standing where a query returned no
 * result. The count its makers pass (0) is not kept.
 */
public class FakeRelationData extends RelationPool {

    public FakeRelationData(String name, int count, RelationMetaData metaData) {
        super(name, metaData);
        appendFinished();
    }

    public int getType() {
        return 67108869;
    }
}
