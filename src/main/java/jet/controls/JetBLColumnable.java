package jet.controls;

/**
 * Marks a property whose value names columns of a business view (the catalog's business logic),
 * the counterpart of a JetColumnable property.
 */
public interface JetBLColumnable {
}
