/*
 * Takes the result to draw through setProperty and reports the size it wants through
 * getPreferredSize.
 */
package jet.udo;

import java.awt.Dimension;

import jet.datastream.JRVisiableResult;

/** Draws the results of a user defined object type; an AWT component, given the result to draw. */
public interface JRObjectRender {

	public void setProperty(JRVisiableResult result);

	public Dimension getPreferredSize();
}
