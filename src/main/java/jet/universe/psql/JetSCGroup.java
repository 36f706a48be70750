/*
 * Stores a search-condition group as a list of strings and rebuilds the String[4] items from it;
 * the constructor joins each item's parts with tabs, and getGroup splits them apart again.
 */
package jet.universe.psql;

import java.util.Vector;

import jet.controls.JetObject;
import jet.controls.JetVector;

/**
 * A search-condition group of a query, as the catalog file keeps it: each item
 * {left, operator, right, connector} as one text, its parts separated by a tab.
 */
public class JetSCGroup extends JetObject {

	public JetVector items = new JetVector(this, "Items");

	public JetSCGroup() {
	}

	public JetSCGroup(Vector group) {
		Vector v = new Vector();
		for (int i = 0; group != null && i < group.size(); i++) {
			String[] item = (String[]) group.elementAt(i);
			StringBuffer sb = new StringBuffer();
			// Every item is padded to four parts; missing or null parts become empty, so {"a",
			// "="} is stored as "a\t=\t\t".
			for (int k = 0; k < 4; k++) {
				if (k > 0) {
					sb.append('\t');
				}
				sb.append(k < item.length && item[k] != null ? item[k] : "");
			}
			v.addElement(sb.toString());
		}
		items.set(v);
	}

	/** The items, each a String[4]; null when there are none. */
	public Vector getGroup() {
		Vector v = items.get();
		if (v == null || v.size() == 0) {
			return null;
		}
		Vector g = new Vector();
		for (int i = 0; i < v.size(); i++) {
			String s = (String) v.elementAt(i);
			String[] item = {"", "", "", ""};
			int k = 0, from = 0;
			// The string is split at no more than three tabs, so the fourth part keeps any tabs of
			// its own; "a\t=\tb" gives {"a", "=", "b", ""}.
			for (int at; k < 3 && (at = s.indexOf('\t', from)) >= 0; k++) {
				item[k] = s.substring(from, at);
				from = at + 1;
			}
			item[k] = s.substring(from);
			g.addElement(item);
		}
		return g;
	}
}
