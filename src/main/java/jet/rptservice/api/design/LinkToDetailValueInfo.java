/*
 * Accessors only; the group indexes and values come as raw lists whose element types implementers
 * decide.
 */
package jet.rptservice.api.design;

import java.util.List;

/**
 * The values a link to a detail report carries: the clicked object, the indexes of its groups and
 * their values.
 */
public interface LinkToDetailValueInfo {

    String getObjectName();

    List getGroupIndexes();

    List getValues();
}
