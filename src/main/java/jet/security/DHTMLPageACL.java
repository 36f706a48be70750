/*
 * Extends PageACL with a table of group values for each acl name. addGroups replaces or clears a
 * name's table, and getGroups reads it back. The table passed in is stored by reference.
 */
package jet.security;

import java.util.Hashtable;

/**
 * The page access lists of a report run for DHTML, which also keep, for each acl name, the
 * group values of each panel that it may see.
 */
public class DHTMLPageACL extends PageACL {

    private Hashtable<String, Hashtable> groups = new Hashtable<String, Hashtable>();

    /**
     * Sets the group values of an acl name; a null table leaves none.
     */
    public void addGroups(String key, Hashtable group) {
        // Hashtable rejects null values, so a null table becomes a removal.
        if (group == null) {
            groups.remove(key);
        } else {
            groups.put(key, group);
        }
    }

    /**
     * The group values of an acl name, or null when it has none.
     */
    public Hashtable getGroups(String key) {
        return groups.get(key);
    }
}
