/*
 * Like a dimension, a measure is a data element and a container of details, and it adds the name
 * of its aggregate function.
 */
package jet.universe.businesslogic;

/** A measure of a business view: a resource summarised by an aggregate function. */
public interface MeasureInfo extends DataElementInfo, BLContainer {

	public String getAggFunction();

	public DetailInformation[] getInformations();
}
