package com.mirevo.dataservice.relational;

import com.mirevo.dataservice.api.schema.relational.JRowDataMetaData;

/**
 * Base of the column descriptions of a row data set, as the data source gives them.
 */
public abstract class ARowDataMetaData implements JRowDataMetaData {
}
