package jet.controls;

/**
 * Marks a property whose value is a resource (such as an image) kept by the catalog.
 */
public interface JetResourceable {
}
