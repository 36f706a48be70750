package guitools.toolkit;

import java.util.Vector;

/**
 * An object that holds child objects.
 */
public interface TContainer {

	/** The children, in order; null or empty when there are none. */
	Vector getChildren();
}
