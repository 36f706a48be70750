/*
 * Plain holder for one element's name, attributes and child elements. The getters return the live
 * collections, so callers fill and change them directly; a Hashtable allows no null attribute
 * names or values.
 */
package jet.xml.model;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * An element of an XML document's structure: its name, its attributes by name and its child
 * elements in order.
 */
public class ElementNode {

	private final String name;

	private final Hashtable attributes = new Hashtable();

	private final Vector children = new Vector();

	public ElementNode(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** The attributes, each name to its value. */
	public Hashtable getAttributs() {
		return attributes;
	}

	public Enumeration getAttNames() {
		return attributes.keys();
	}

	/** The child elements, ElementNode each. */
	public Vector getChildren() {
		return children;
	}
}
