package com.mirevo.dataservice.api.schema.relational;

import com.mirevo.dataservice.api.schema.JSchemaObject;

/**
 * A function of a relational schema that a query calls in its SQL; query infos carry the
 * functions their statement uses.
 */
public interface JFunction extends JSchemaObject {
}
