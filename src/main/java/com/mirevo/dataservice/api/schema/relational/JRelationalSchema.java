/*
 * Marks the relational schema kind; it adds no members of its own.
 */
package com.mirevo.dataservice.api.schema.relational;

import com.mirevo.dataservice.api.schema.JDataSchema;

public interface JRelationalSchema extends JDataSchema {
}
