/*
 * A holder that cannot be instantiated; the separator is read once, when the class loads, and
 * falls back to a newline when the property is unset.
 */
package jet.dataengine.api;

/**
 * Constants of the data engine's environment.
 */
public final class DSEnvironmentConstant {
    /** The line separator put between the clauses of generated SQL. */
    public static final String ENTER_STRING = System.getProperty("line.separator", "\n");

    private DSEnvironmentConstant() {
    }
}
