/*
 * Number property that turns every input into a Double. The int setter and non-blank text both end
 * in the inherited set(double).
 */
package jet.controls;

/**
 * A number kept as a double, whatever form it is set in.
 */
public class JetDoubleNumber extends JetNumber {

    public JetDoubleNumber() {
    }

    public JetDoubleNumber(JetObject parent, String name) {
        this(parent, name, 0);
    }

    public JetDoubleNumber(JetObject parent, String name, int def) {
        super(parent, name);
        defaultValue = new Double(def);
        value = new Double(def);
    }

    public void set(int newvalue) {
        set((double) newvalue);
    }

    public void set(String newvalue) {
        // Blank text goes to JetNumber's handling. Other text must parse as a double or
        // NumberFormatException is thrown; example: "3" stores 3.0.
        if (newvalue == null || newvalue.trim().length() == 0) {
            super.set(newvalue);
        } else {
            set(Double.parseDouble(newvalue.trim()));
        }
    }
}
