/*
 * Contract for one piece of cube metadata, bound to a relation and a default attribute, which
 * reports its kind and converts into a dimension, a measure or detail information.
 */
package jet.dataengine.api.schema.olap;

import com.mirevo.dataservice.api.schema.JSchemaObject;
import com.mirevo.dataservice.api.schema.relational.JAttribute;
import com.mirevo.dataservice.api.schema.relational.JRelation;

import jet.dataengine.api.DSException;

public interface JCubeMetaData extends JSchemaObject {

    void setRelation(JRelation relation) throws DSException;

    JRelation getRelation() throws DSException;

    void setDefaultAttribute(JAttribute defaultAttribute) throws DSException;

    JAttribute getDefaultAttribute() throws DSException;

    JCubeMetaDataType getCubeMetaDataType() throws DSException;

    JCubeMetaData convertToDimension() throws DSException;

    JCubeMetaData convertToMeasure() throws DSException;

    JCubeMetaData convertToDetailInfo() throws DSException;

    /**
     * CubeImpl and OlapSchemaImpl call this on every store and fetch, to keep their contents apart
     * from the caller's objects.
     */
    JCubeMetaData copy() throws DSException;

    void dump();
}
