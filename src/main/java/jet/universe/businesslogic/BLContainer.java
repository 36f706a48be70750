/*
 * Adds name lookups on child nodes to BLNode. Lookups and checks ignore case, and removing a
 * missing name gives null rather than an exception.
 */
package jet.universe.businesslogic;

/** A business-view node that holds other nodes. */
public interface BLContainer extends BLNode {

	public BLNode[] getBLChildren();

	/** The child of that name (any case), or null. */
	public BLNode getChildByName(String name);

	/** True when a child has that name (any case). */
	public boolean isUsedName(String name);

	/** Removes the child of that name and gives it back; null when there is none. */
	public BLNode removeChildByName(String name);
}
