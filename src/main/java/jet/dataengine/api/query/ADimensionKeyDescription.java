package jet.dataengine.api.query;

/**
 * Describes the key by which the members of a dimension are bound to the rows of a query.
 */
public abstract class ADimensionKeyDescription {
}
