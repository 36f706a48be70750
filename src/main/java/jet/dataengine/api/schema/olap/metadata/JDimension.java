/*
 * Declares a cube dimension as a schema object container. It holds a time flag, its level
 * hierarchies with a display default among them, named member selections, a dimension key
 * description and the names of detail columns.
 */
package jet.dataengine.api.schema.olap.metadata;

import com.mirevo.dataservice.api.schema.JSchemaObjectContainer;
import jet.dataengine.api.DSException;
import jet.dataengine.api.query.ADimensionKeyDescription;
import jet.dataengine.api.schema.olap.JCubeMetaData;

/**
 * A dimension of a cube: the column it takes its members from, its level hierarchies and member selections.
 */
public interface JDimension extends JCubeMetaData, JSchemaObjectContainer {
    boolean getIsTime() throws DSException;

    void setIsTime(boolean isTime) throws DSException;

    void setHierarchies(JLevelHierarchy[] hierarchies) throws DSException;

    JLevelHierarchy[] getHierarchies() throws DSException;

    JLevelHierarchy getHierarchy(String name) throws DSException;

    void removeHierarchy(JLevelHierarchy hierarchy) throws DSException;

    void setMemberSelection(JMemberSelection[] memberSelections) throws DSException;

    JMemberSelection[] getMemberSelections() throws DSException;

    /**
     * getMemeberSelection is spelled as it stands; it finds a member selection by name.
     */
    JMemberSelection getMemeberSelection(String name) throws DSException;

    void removeMemberSelection(JMemberSelection memberSelection) throws DSException;

    void setDisplayDefault(JLevelHierarchy displayDefault) throws DSException;

    JLevelHierarchy getDisplayDefault() throws DSException;

    /**
     * The key description and detail accessors declare no DSException, unlike the rest of the
     * interface.
     */
    void setDimensionKeyDescription(ADimensionKeyDescription description);

    ADimensionKeyDescription getDimensionKeyDescription();

    void setDetails(String[] details);

    String[] getDetails();
}
