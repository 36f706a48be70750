package jet.controls;

/**
 * Marks a property whose value names columns of the report's data.
 */
public interface JetColumnable {
}
