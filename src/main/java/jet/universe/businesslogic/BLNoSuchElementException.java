/*
 * The missing qualified name is the message.
 */
package jet.universe.businesslogic;

/** No node has the qualified name given. */
public class BLNoSuchElementException extends BLException {

	public BLNoSuchElementException(String qualifiedName) {
		super(qualifiedName);
	}
}
