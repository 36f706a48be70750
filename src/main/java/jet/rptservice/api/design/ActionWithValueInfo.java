/*
 * Two read-only accessors; DesignService.isValidForDrillToDetail takes one of these.
 */
package jet.rptservice.api.design;

import java.util.List;

/**
 * A clicked report object that carries values to act on (a link or a drill): the object's name
 * and the values of the record it stands in.
 */
public interface ActionWithValueInfo {

    String getObjectName();

    List getAvailableValues();
}
