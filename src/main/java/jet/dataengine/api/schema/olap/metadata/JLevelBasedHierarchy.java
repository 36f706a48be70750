/*
 * Declares a hierarchy built from an ordered array of levels, top down, with single levels added
 * and removed.
 */
package jet.dataengine.api.schema.olap.metadata;

import jet.dataengine.api.DSException;

/**
 * A hierarchy made of levels, from the top down.
 */
public interface JLevelBasedHierarchy extends JLevelHierarchy {
    void setLevels(JLevel[] levels) throws DSException;

    JLevel[] getLevels() throws DSException;

    void addLevel(JLevel level) throws DSException;

    /**
     * removeLeve is spelled as it stands.
     */
    void removeLeve(JLevel level) throws DSException;
}
