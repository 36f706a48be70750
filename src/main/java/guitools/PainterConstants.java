package guitools;

import guitools.toolkit.Unit;

/**
 * Constants shared by the painting code.
 */
public interface PainterConstants {

	/** Width of an object's shadow, in report units. */
	int DEFAULT_SHADOW_WIDTH = Unit.convertInchToUnit(0.045777);
}
