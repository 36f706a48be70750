/*
 * Declares accessors only; implementers decide how the object name, the record, and the group tree
 * and node indexes are obtained.
 */
package jet.rptservice.api.design;

import jet.dataengine.api.dbbuffer.JRecord;

/**
 * The record a master-detail link was followed from: the clicked object, its record, and the
 * group tree and group node the record stands in.
 */
public interface LinkRecordInfo {

    String getObjectName();

    JRecord getRecord();

    int getGroupTreeIndex();

    int getGroupNodeIndex();
}
