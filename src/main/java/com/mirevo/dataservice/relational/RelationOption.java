/*
 * Bundles three values, fixed at construction, for the code that builds a relation data over a
 * result set.
 */
package com.mirevo.dataservice.relational;

import com.mirevo.dataservice.api.schema.relational.JAttribute;

import jet.dataengine.api.query.SpecialFields;
import jet.dataengine8.core.queryengine.atapter.QueryOption;

/**
 * What a relation data built over a result set needs besides its rows: the query's options (most
 * rows, duration, fast pass), the attributes of its columns and the special fields its formulas
 * read.
 */
public class RelationOption {

    /**
     * May be any QueryOption the caller gives; nothing here checks for null.
     */
    private final QueryOption option;
    private final JAttribute[] attributes;
    private final SpecialFields specialFields;

    public RelationOption(QueryOption option, JAttribute[] attributes, SpecialFields specialFields) {
        this.option = option;
        this.attributes = attributes;
        this.specialFields = specialFields;
    }

    public QueryOption getOption() {
        return option;
    }

    public JAttribute[] getAttributes() {
        // Returns the array itself, not a copy, so a caller's changes are seen by every holder.
        return attributes;
    }

    public SpecialFields getSpecialFields() {
        return specialFields;
    }
}
