/*
 * Implemented by results that supply HTML markup, a CSS style, and link rectangles paired with
 * URLs by array position.
 */
package jet.udo;

import java.awt.Rectangle;

/** A result that writes itself as HTML, with areas of it that link somewhere. */
public interface HtmlGeneratable {

	public String toHTML();

	/** CSS style of the element around the HTML. */
	public String getStyle();

	/** Areas of the result, in pixels, each linking to the URL of the same index. */
	public Rectangle[] getHyperLinkAreas();

	public String[] getHyperLinks();
}
