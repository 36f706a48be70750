package jet.dataengine.api.schema.olap.metadata;

/**
 * A level of a level-based hierarchy.
 */
public interface JLevel extends JMemberSelection {
}
