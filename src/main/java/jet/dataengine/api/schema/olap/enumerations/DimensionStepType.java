/*
 * Defines the step kinds as a closed set of named instances that are compared by reference.
 */
package jet.dataengine.api.schema.olap.enumerations;

/**
 * The kinds of steps that select the members of a dimension view.
 */
public final class DimensionStepType {
    /** Keeps the members of a given list. */
    public static final DimensionStepType MEMBERLISTFILTER = new DimensionStepType("MEMBERLISTFILTER");

    private final String name;

    /**
     * The constructor is private, so the constants declared here are the only instances.
     */
    private DimensionStepType(String name) {
        this.name = name;
    }

    /**
     * Returns the name the constant was made with.
     */
    public String toString() {
        return name;
    }
}
