/*
 * Adds only copy, which returns a detail so that the copy keeps its type.
 */
package jet.universe.businesslogic;

/** A detail of a dimension or a measure. */
public interface DetailInformation extends DataElementInfo {

	public DetailInformation copy();
}
