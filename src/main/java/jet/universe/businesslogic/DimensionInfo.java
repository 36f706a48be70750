/*
 * Combines a data element's properties with a container, and getInformations gives the details
 * held under the dimension.
 */
package jet.universe.businesslogic;

/** A dimension of a business view: a resource records are grouped by, with its details. */
public interface DimensionInfo extends DataElementInfo, BLContainer {

	public DetailInformation[] getInformations();
}
