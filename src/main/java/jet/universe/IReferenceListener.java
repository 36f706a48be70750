/*
 * Has a single callback with no arguments; the listener must look up any refreshed data itself.
 */
package jet.universe;

/** Told when the cross references of a catalog have been refreshed. */
public interface IReferenceListener {

	public void refRefresh();
}
