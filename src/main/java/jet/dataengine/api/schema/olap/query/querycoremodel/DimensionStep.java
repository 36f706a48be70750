package jet.dataengine.api.schema.olap.query.querycoremodel;

/**
 * A step that selects members of a dimension view.
 */
public interface DimensionStep {
}
