package jet.util;

/**
 * The engine bean that runs a report set engine on a caller's behalf.
 */
public interface EngineExecuter {
}
