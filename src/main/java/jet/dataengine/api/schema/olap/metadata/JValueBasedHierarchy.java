package jet.dataengine.api.schema.olap.metadata;

/**
 * A hierarchy given by the values of its dimension (a parent-child hierarchy).
 */
public interface JValueBasedHierarchy extends JLevelHierarchy {
}
