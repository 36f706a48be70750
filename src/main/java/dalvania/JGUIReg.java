/*
 * Gives access to a dialog read from a layout: its root component and each component found by
 * name.
 */
package dalvania;

import java.awt.Component;
import java.util.Enumeration;

/**
 * A dialog read from a layout: its root component and its components by name.
 */
public interface JGUIReg
{
	void setRootComponent( Component comp );

	Component getRootComponent();

	Component getComponent( String name );

	Enumeration getCompsName();
}
