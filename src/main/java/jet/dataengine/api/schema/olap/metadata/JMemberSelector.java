/*
 * Declares a selector whose select call produces a JMemberList and which can be copied.
 */
package jet.dataengine.api.schema.olap.metadata;

import jet.dataengine.api.DSException;

/**
 * Selects members of a dimension.
 */
public interface JMemberSelector {
    JMemberList select() throws DSException;

    JMemberSelector copy() throws DSException;
}
