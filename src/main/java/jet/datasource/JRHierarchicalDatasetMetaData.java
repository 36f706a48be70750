package jet.datasource;

/** What the columns of a hierarchical dataset are. */
public interface JRHierarchicalDatasetMetaData {
}
