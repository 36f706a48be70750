/*
 * Lays out a container by fixed rectangles. setShape records a rectangle per component, and
 * layoutContainer moves each known component there, shifted by the insets. preferredLayoutSize
 * reports either the size given to setLayoutSize or the extent of all rectangles, plus the insets.
 */
package guitools;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Map;

/**
 * Places each component of a dialog at the rectangle given for it, inside the container's
 * insets. The layout's own size, when set, is the container's preferred inner size; else it is
 * the union of the rectangles.
 */
public class DialogLayout implements LayoutManager {

	private final Map shapes = new HashMap();

	private Dimension layoutSize;

	public void setShape(Component comp, Rectangle rect) {
		// Stores a copy, so later changes to the caller's rectangle do not move the component.
		shapes.put(comp, new Rectangle(rect));
	}

	public void setLayoutSize(int width, int height) {
		layoutSize = new Dimension(width, height);
	}

	/**
	 * Nothing to do here: a component gets its place only through setShape.
	 */
	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
		shapes.remove(comp);
	}

	public Dimension preferredLayoutSize(Container parent) {
		Insets in = parent.getInsets();
		Dimension d;
		if (layoutSize != null) {
			d = new Dimension(layoutSize);
		} else {
			// The union starts from the empty rectangle at (0, 0), so the size reaches from the
			// origin to the far edges: shapes (10,10,50,20) and (70,5,30,30) give 100 by 35.
			Rectangle all = new Rectangle();
			for (Object r : shapes.values()) {
				all = all.union((Rectangle) r);
			}
			d = new Dimension(all.x + all.width, all.y + all.height);
		}
		return new Dimension(d.width + in.left + in.right, d.height + in.top + in.bottom);
	}

	public Dimension minimumLayoutSize(Container parent) {
		// The minimum equals the preferred size, so the container never asks for less room than
		// the shapes need.
		return preferredLayoutSize(parent);
	}

	public void layoutContainer(Container parent) {
		Insets in = parent.getInsets();
		for (Component c : parent.getComponents()) {
			Rectangle r = (Rectangle) shapes.get(c);
			// Components with no shape keep the bounds they already have.
			if (r != null) {
				c.setBounds(r.x + in.left, r.y + in.top, r.width, r.height);
			}
		}
	}
}
