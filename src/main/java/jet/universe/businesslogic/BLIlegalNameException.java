/*
 * Uses the coded form of BLException; the code says which naming rule failed.
 */
package jet.universe.businesslogic;

/** A name cannot be given to a node: 2 no name, 3 a character it may not hold (named), 4 not matching the name pattern (named). */
public class BLIlegalNameException extends BLException {

	public BLIlegalNameException(int code, String[] args) {
		super(code, args);
	}
}
