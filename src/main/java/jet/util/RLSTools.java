/*
 * Collects the parameter and field names that a policy's security conditions refer to, by scanning
 * each condition text for ':' and '@' markers.
 */
package jet.util;

import java.util.Vector;

import jet.acl.JetPolicy;

/**
 * Record-level security helpers: the security conditions of a policy, and the parameters they
 * refer to. A condition names a parameter or field as ":name" or "@name" (or with the name in
 * double quotes, ":\"a name\"").
 */
public class RLSTools {

	private RLSTools() {
	}

	/** The names the policy's security conditions refer to, each once, in the order they appear. */
	public static Vector getParamsInPolicy(Object dataSource, String queryName, JetPolicy policy) {
		Vector names = new Vector();
		Vector groups = mergeSCGroups(policy);
		for (int g = 0; g < groups.size(); g++) {
			Vector group = (Vector) groups.elementAt(g);
			for (int i = 0; i < group.size(); i++) {
				String[] item = (String[]) group.elementAt(i);
				// Only the first three strings of each item are scanned.
				for (int k = 0; k < 3 && k < item.length; k++) {
					addNames(item[k], names);
				}
			}
		}
		return names;
	}

	private static void addNames(String s, Vector names) {
		// A marker in the last position has nothing after it and is skipped; "id = :Region or x =
		// @\"Sales Area\"" gives Region, then Sales Area.
		for (int i = 0; s != null && i + 1 < s.length(); i++) {
			char c = s.charAt(i);
			if (c != ':' && c != '@') {
				continue;
			}
			String name;
			if (s.charAt(i + 1) == '"') {
				int end = s.indexOf('"', i + 2);
				// An unclosed quote skips only this marker; scanning goes on from the quote.
				if (end < 0) {
					continue;
				}
				name = s.substring(i + 2, end);
				i = end;
			} else {
				int end = i + 1;
				// A bare name runs over letters, digits and '_'; "::" gives an empty name, which
				// is dropped.
				while (end < s.length() && (Character.isLetterOrDigit(s.charAt(end)) || s.charAt(end) == '_')) {
					end++;
				}
				name = s.substring(i + 1, end);
				i = end - 1;
			}
			// Each name is kept once, at its first position.
			if (name.length() > 0 && !names.contains(name)) {
				names.addElement(name);
			}
		}
	}

	/** The security-condition groups of the policy: a Vector of groups of String[] items; empty for none. */
	public static Vector mergeSCGroups(JetPolicy policy) {
		// A null policy gives an empty Vector; otherwise the policy's own groups are returned.
		return policy == null ? new Vector() : policy.getSCGroups();
	}
}
