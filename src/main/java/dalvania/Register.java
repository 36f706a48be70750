/*
 * One reader per kind of component: it takes the component's data from the stream, places it in
 * the container and returns it.
 */
package dalvania;

import java.awt.Component;
import java.awt.Container;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads one kind of component of a dialog layout from the stream and places it in cont.
 */
public interface Register
{
	Component readComp( Container cont, DataInputStream din ) throws IOException;
}
