/*
 * Lets a business-view node take a detail; a name already in use gives BLDupleNameException.
 */
package jet.universe.businesslogic;

/** A business-view node details can be attached to. */
public interface Attachable {

	public DetailInformation addInfo(DetailInformation info) throws BLDupleNameException;
}
