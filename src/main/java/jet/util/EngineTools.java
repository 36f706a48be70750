/*
 * Binds a set of tools to one engine object, which is fixed at construction and returned unchanged
 * by getEngine.
 */
package jet.util;

/**
 * The tools an engine bean hands to its caller, bound to that engine.
 */
public class EngineTools {
    private final Object engine;

    public EngineTools(Object engine) {
        this.engine = engine;
    }

    /** The engine these tools work on. */
    public Object getEngine() {
        return engine;
    }
}
