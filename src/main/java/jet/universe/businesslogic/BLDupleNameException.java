/*
 * Carries only the clashing name as its message.
 */
package jet.universe.businesslogic;

/** A node of the name given is already there. */
public class BLDupleNameException extends BLException {

	public BLDupleNameException(String name) {
		super(name);
	}
}
