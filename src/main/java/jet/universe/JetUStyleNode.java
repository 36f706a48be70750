/*
 * Holds a style's property values and copies them onto a report object by matching property names.
 */
package jet.universe;

import java.util.Enumeration;
import java.util.Hashtable;

import jet.controls.JetProperty;
import jet.report.JRObjectTemplate;

/**
 * A style of the catalog: the property values it holds (font, colours ...) are given to each
 * report object that names it, property by property of the same name.
 */
public class JetUStyleNode extends JetUResourceEntity {

	public JetUStyleNode() {
		super();
	}

	/** Gives the object the style's values of the properties they both have (name and description aside). */
	public void apply(JRObjectTemplate object) {
		Hashtable props = getProperties();
		for (Enumeration e = props.keys(); e.hasMoreElements();) {
			String propName = (String) e.nextElement();
			// Name and Description are skipped, so the object keeps its own name and description.
			if (propName.equals("Name") || propName.equals("Description")) {
				continue;
			}
			// A property that either the object or the style lacks is skipped; Hashtable keys come
			// in no fixed order, so properties are copied in no set order.
			JetProperty target = object.nameToProperty(propName);
			JetProperty source = nameToProperty(propName);
			if (target != null && source != null) {
				target.setObject(source.getObject());
			}
		}
	}

	public String getInstancePrefix() {
		return "Style";
	}
}
