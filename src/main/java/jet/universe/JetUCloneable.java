package jet.universe;

/**
 * Marks the catalog resources that are columns (table, query, procedure, file and user data
 * source fields): a query data set tells its columns from its formulas and summaries by it.
 */
public interface JetUCloneable {
}
