/*
 * Text property whose value and default both start as null instead of the "" that JetString sets,
 * so an unset JetChangeBy reads as null.
 */
package jet.controls;

/**
 * Holds the name of what changes another property's value (a formula or a style) in place of the
 * property's own override.
 */
public class JetChangeBy extends JetString {

    public JetChangeBy() {
        value = null;
        defaultValue = null;
    }

    public JetChangeBy(JetObject parent, String name) {
        super(parent, name);
        value = null;
        defaultValue = null;
    }
}
