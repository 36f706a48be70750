/*
 * The minimal relation: a name, and metadata on its columns whose lookup may fail with
 * DSException.
 */
package com.mirevo.dataservice.api.schema.relational;

import jet.dataengine.api.DSException;

/**
 * A named relation: rows of the columns its metadata describes.
 */
public interface JRelation {

    String getName();

    JRelationMetaData getMetaData() throws DSException;
}
