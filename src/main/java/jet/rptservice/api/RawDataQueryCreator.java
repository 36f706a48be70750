/*
 * Declares one callback that turns a data engine, a receiver id and a sort expression into a
 * raw-data query, failing with either a data-engine or a schedule exception.
 */
package jet.rptservice.api;

import jet.dataengine.api.DSException;
import jet.dataengine.api.JDataEngine;
import jet.dataengine.api.expression.set.ISortExpression;
import jet.dataengine.api.query.JRawDataQuery;
import jet.rptservice.api.exception.JRScheduleException;

/**
 * Builds, for one data set of a report set, the raw-data query a data engine runs for a receiver,
 * in the given sort order.
 */
public interface RawDataQueryCreator {

    JRawDataQuery createRawDataQuery(JDataEngine dataEngine, int receiverId, ISortExpression sortExpression)
            throws DSException, JRScheduleException;
}
