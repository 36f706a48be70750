/*
 * Cube metadata of the detail-information kind, holding a relation and a default attribute from
 * ACubeMetaData. The convert methods build a dimension or a measure with those same two values, or
 * return a copy when the kind already matches. copy makes a new instance that shares the relation
 * and attribute objects.
 */
package jet.dataengine.api.schema.olap.metadata;

import com.mirevo.dataservice.api.schema.DataSchemaObjectType;

import jet.dataengine.api.DSException;
import jet.dataengine.api.schema.olap.ACubeMetaData;
import jet.dataengine.api.schema.olap.JCubeMetaData;
import jet.dataengine.api.schema.olap.JCubeMetaDataType;

public class DetailInformationImpl extends ACubeMetaData implements JDetailInformation {

    public DetailInformationImpl(String name) throws DSException {
        super(name, DataSchemaObjectType.DETAILINFORMATION);
    }

    public JCubeMetaDataType getCubeMetaDataType() throws DSException {
        return JCubeMetaDataType.DETAILINFORMATION;
    }

    /**
     * The new dimension gets only the relation and default attribute, so its hierarchies, member
     * selections and other dimension fields start out empty.
     */
    public JCubeMetaData convertToDimension() throws DSException {
        DimensionImpl dimension = new DimensionImpl(this.getName());
        dimension.setRelation(this.relation);
        dimension.setDefaultAttribute(defaultAttribute);

        return dimension;
    }

    public JCubeMetaData convertToMeasure() throws DSException {
        MeasureImpl measure = new MeasureImpl(this.getName());
        measure.setRelation(this.relation);
        measure.setDefaultAttribute(defaultAttribute);

        return measure;
    }

    /**
     * No conversion is needed when the target kind is already detail information, so this returns
     * a separate copy instead of this instance.
     */
    public JCubeMetaData convertToDetailInfo() throws DSException {
        return this.copy();
    }

    /**
     * This is a shallow copy: the new instance shares the relation and attribute objects, so
     * changes made through either instance show in both.
     */
    public JCubeMetaData copy() throws DSException {
        DetailInformationImpl other = new DetailInformationImpl(this.getName());
        other.relation = this.relation;
        other.defaultAttribute = this.defaultAttribute;
        return other;
    }

    public void dump() {
        log.debug("benig DetailInformationImpl");
        log.indent("DetailInformationImpl");

        super.dump();

        log.deIndent("DetailInformationImpl");
        log.debug("end DetailInformationImpl");
    }

    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null)
            return false;
        if (!(o instanceof DetailInformationImpl))
            return false;
        DetailInformationImpl that = (DetailInformationImpl) o;
        // Only the default attribute is compared, so two detail objects with different names or
        // relations still count as equal. This object's default attribute must not be null.
        if (!defaultAttribute.equals(that.getDefaultAttribute()))
            return false;

        return true;
    }


}
