/*
 * Reports how many processors the JVM may use, asked afresh on each call.
 */
package jet.util;

/**
 * Facts of the machine the engine runs on.
 */
public class SystemTools {
    /** The number of processors of this machine. */
    public static int getCPUs() {
        return Runtime.getRuntime().availableProcessors();
    }
}
