/*
 * Dimension metadata that holds a relation, a default attribute, a time flag, a display-default
 * hierarchy, a key description and detail names. It also keeps separate typed namespaces for level
 * hierarchies and member selections. Hierarchies, member selections and the display default are
 * copied whenever they are set or read, so callers never hold the stored objects. The relation,
 * the default attribute and the key description are shared by reference. copy rebuilds all of this
 * through the same setters and getters, and the convert methods make a measure or detail
 * information that carries only the relation and the default attribute.
 */
package jet.dataengine.api.schema.olap.metadata;

import com.mirevo.dataservice.api.schema.DataSchemaObjectType;
import com.mirevo.dataservice.api.schema.relational.JAttribute;
import com.mirevo.dataservice.api.schema.relational.JRelation;
import com.mirevo.dataservice.schema.ASchemaObjectContainer;

import jet.dataengine.api.DSException;
import jet.dataengine.api.query.ADimensionKeyDescription;
import jet.dataengine.api.schema.olap.JCubeMetaData;
import jet.dataengine.api.schema.olap.JCubeMetaDataType;

public class DimensionImpl extends ASchemaObjectContainer implements JDimension {

    private JRelation relation;
    private JAttribute defaultAttribute;
    private boolean isTime;
    /**
     * Kept outside the container namespaces. It is a copy of whatever hierarchy was passed in, so
     * it is not the same object as any entry in the LEVELHIERARCHY namespace.
     */
    private JLevelHierarchy displayDefault;
    private ADimensionKeyDescription dimensionKeyDescription;
    /**
     * Null until setDetails is called. After that it is never null, because setDetails turns null
     * into an empty array.
     */
    private String[] details;

    public DimensionImpl(String name) throws DSException {
        super(name, DataSchemaObjectType.DIMENSION);
        // Both namespaces must exist before setHierarchies or setMemberSelection runs, because
        // those methods clear and fill them by type.
        super.addTypedNameSpace(DataSchemaObjectType.LEVELHIERARCHY);
        super.addTypedNameSpace(DataSchemaObjectType.MEMBERSELECTION);
    }

    public JCubeMetaDataType getCubeMetaDataType() throws DSException {
        return JCubeMetaDataType.DIMENSION;
    }

    public JRelation getRelation() {
        return relation;
    }

    public void setRelation(JRelation relation) {
        this.relation = relation;
    }

    public JAttribute getDefaultAttribute() {
        return defaultAttribute;
    }

    public void setDefaultAttribute(JAttribute defaultAttribute) {
        this.defaultAttribute = defaultAttribute;
    }

    public JCubeMetaData convertToDimension() throws DSException {
        return this.copy();
    }

    /**
     * Only the relation and the default attribute carry over. Hierarchies, member selections, the
     * time flag, the display default, the key description and the details are all dropped.
     */
    public JCubeMetaData convertToMeasure() throws DSException {
        MeasureImpl measure = new MeasureImpl(this.getName());
        measure.setRelation(this.relation);
        measure.setDefaultAttribute(defaultAttribute);

        return measure;
    }

    public JCubeMetaData convertToDetailInfo() throws DSException {
        DetailInformationImpl detailInformation = new DetailInformationImpl(this.getName());
        detailInformation.setRelation(this.relation);
        detailInformation.setDefaultAttribute(defaultAttribute);

        return detailInformation;
    }

    /**
     * Builds the copy in steps: the scalar fields are assigned directly, then hierarchies, member
     * selections and the display default go through the getters and setters. Each of those is
     * therefore copied twice, once on read and once on write. The key description is shared by
     * reference.
     */
    public JCubeMetaData copy() throws DSException {
        DimensionImpl other = new DimensionImpl(this.getName());

        other.relation = this.relation;
        other.defaultAttribute = this.defaultAttribute;
        other.isTime = this.isTime;

        other.setHierarchies(getHierarchies());
        other.setDisplayDefault(getDisplayDefault());
        other.setMemberSelection(getMemberSelections());
        other.setDimensionKeyDescription(this.dimensionKeyDescription);
        // Passes the field itself, so the copy shares this details array. If details is still
        // null, the copy gets an empty array.
        other.setDetails(details);

        return other;
    }

    public boolean getIsTime() throws DSException {
        return isTime;
    }

    public void setIsTime(boolean isTime) throws DSException {
        this.isTime = isTime;
    }

    public void setHierarchies(JLevelHierarchy[] hierarchies) throws DSException {
        // Clears only the hierarchy namespace, so member selections stay untouched. The whole old
        // set is replaced.
        super.removeAllContentElementsInTypedNameSpace(DataSchemaObjectType.LEVELHIERARCHY);
        // Copies each entry first, so a later change the caller makes to the passed hierarchies
        // does not change this dimension. A null element throws NullPointerException.
        JLevelHierarchy[] copiedHierarcies = new JLevelHierarchy[hierarchies.length];
        int length = hierarchies.length;

        for (int i = 0; i < length; i++)
            copiedHierarcies[i] = hierarchies[i].copy();

        super.setAllContentElementsInTypedNameSpace(DataSchemaObjectType.LEVELHIERARCHY, copiedHierarcies);
    }

    public JLevelHierarchy[] getHierarchies() throws DSException {
        JLevelHierarchy[] hierarchies = (JLevelHierarchy[]) super.getAllContentElementsInTypedNameSpace(DataSchemaObjectType.LEVELHIERARCHY,
                new JLevelHierarchy[0]);
        int length = hierarchies.length;

        // The returned array holds copies. Writing into it or changing its hierarchies leaves the
        // stored ones unchanged.
        for (int i = 0; i < length; i++)
            hierarchies[i] = hierarchies[i].copy();

        return hierarchies;
    }

    public JLevelHierarchy getHierarchy(String name) throws DSException {
        JLevelHierarchy hierarchy = (JLevelHierarchy) super.getContentElementInTypedNameSpace(DataSchemaObjectType.LEVELHIERARCHY, name);

        // The name lookup is limited to the LEVELHIERARCHY namespace, so a member selection with
        // the same name is never returned.
        return hierarchy.copy();
    }

    public void removeHierarchy(JLevelHierarchy hierarchy) throws DSException {
        super.removeContentElement(hierarchy);
    }

    public void setMemberSelection(JMemberSelection[] memberSelections) throws DSException {
        // Works like setHierarchies, but for the MEMBERSELECTION namespace. Hierarchies are left
        // as they are.
        super.removeAllContentElementsInTypedNameSpace(DataSchemaObjectType.MEMBERSELECTION);
        JMemberSelection[] copiedMemberSelections = new JMemberSelection[memberSelections.length];
        int length = memberSelections.length;

        for (int i = 0; i < length; i++)
            copiedMemberSelections[i] = memberSelections[i].copy();

        super.setAllContentElementsInTypedNameSpace(DataSchemaObjectType.MEMBERSELECTION, copiedMemberSelections);
    }

    public JMemberSelection[] getMemberSelections() throws DSException {
        JMemberSelection[] memberSelections = (JMemberSelection[]) super.getAllContentElementsInTypedNameSpace(DataSchemaObjectType.MEMBERSELECTION,
                new JMemberSelection[0]);
        int length = memberSelections.length;

        for (int i = 0; i < length; i++)
            memberSelections[i] = memberSelections[i].copy();

        return memberSelections;
    }

    public JMemberSelection getMemeberSelection(String name) throws DSException {
        JMemberSelection memberSelection = (JMemberSelection) super.getContentElementInTypedNameSpace(DataSchemaObjectType.MEMBERSELECTION, name);

        return memberSelection.copy();
    }

    public void removeMemberSelection(JMemberSelection memberSelection) throws DSException {
        super.removeContentElement(memberSelection);
    }

    public void setDisplayDefault(JLevelHierarchy displayDefault) throws DSException {
        // Null is allowed and clears the default. Any other value is copied, so the caller keeps
        // no handle on the stored hierarchy.
        this.displayDefault = (displayDefault == null) ? null : displayDefault.copy();
    }

    public JLevelHierarchy getDisplayDefault() throws DSException {
        return (displayDefault == null) ? null : displayDefault.copy();
    }

    public void dump() {
        log.indent("DimensionImpl");

        log.debug("---- benig Dimension");

        log.indent("DimensionImpl");
        super.dump();

        log.debug("isTime = " + isTime);

        log.deIndent("DimensionImpl");
        log.debug("---- end Dimension");
    }

    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null)
            return false;
        if (!(o instanceof DimensionImpl))
            return false;
        DimensionImpl that = (DimensionImpl) o;
        // Equality depends only on the default attribute. Name, hierarchies and the time flag are
        // ignored, and this object's default attribute must not be null.
        if (!defaultAttribute.equals(that.getDefaultAttribute()))
            return false;

        return true;
    }

    public void setDimensionKeyDescription(ADimensionKeyDescription dimensionKeyDescription) {
        this.dimensionKeyDescription = dimensionKeyDescription;
    }

    public ADimensionKeyDescription getDimensionKeyDescription() {
        return dimensionKeyDescription;
    }

    public void setDetails(String[] details) {
        // Stores the caller's array itself without copying, so later writes to that array show
        // through here and in getDetails results taken afterwards.
        this.details = (details == null) ? new String[0] : details;
    }

    /**
     * Returns a copy, so callers cannot change the stored array. Until setDetails runs the field
     * is null and an empty array is returned.
     */
    public String[] getDetails() {
        if (this.details == null)
            return new String[0];
        String[] details = new String[this.details.length];
        System.arraycopy(this.details, 0, details, 0, details.length);
        return details;
    }
}
