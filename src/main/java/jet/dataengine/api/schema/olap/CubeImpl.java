/*
 * Holds a cube's dimensions, measures and detail information in three typed namespaces of the
 * inherited schema container, where they are found by name. Every add stores a copy of the
 * caller's object and every getter hands back copies, so callers never hold the stored instances,
 * and changing a returned object does not alter the cube. The equality and containment checks
 * build a name-to-element map from this cube's contents and strike off the other cube's elements
 * one by one, so their results depend on each element's equals.
 */
package jet.dataengine.api.schema.olap;

import com.mirevo.dataservice.api.schema.DataSchemaObjectType;
import com.mirevo.dataservice.schema.ASchemaObjectContainer;

import java.util.HashMap;

import jet.dataengine.api.DSException;
import jet.dataengine.api.schema.olap.metadata.JDetailInformation;
import jet.dataengine.api.schema.olap.metadata.JDimension;
import jet.dataengine.api.schema.olap.metadata.JMeasure;

public class CubeImpl extends ASchemaObjectContainer implements JCube {

    /**
     * Registers the three namespaces before anything is added; the copy constructor calls this
     * first, so the namespaces exist before it adds elements.
     */
    public CubeImpl(String name) throws DSException {
        super(name, DataSchemaObjectType.CUBE);
        super.addTypedNameSpace(DataSchemaObjectType.DIMENSION);
        super.addTypedNameSpace(DataSchemaObjectType.MEASURE);
        super.addTypedNameSpace(DataSchemaObjectType.DETAILINFORMATION);
    }

    /**
     * Builds an independent cube: the getters already return copies, and addCubeMetaDatas copies
     * each element again before storing it.
     */
    public CubeImpl(CubeImpl cube) throws DSException {
        this(cube.getName());
        addCubeMetaDatas(cube.getDimensions());
        addCubeMetaDatas(cube.getMeasures());
        addCubeMetaDatas(cube.getDetailInformations());
    }

    /**
     * Clears all three namespaces before adding, so on return only the given elements remain. If a
     * copy or add fails partway, the old contents are already gone and only the earlier elements
     * have been added.
     */
    public void setCubeMetaDatas(JCubeMetaData[] cubemetadatas) throws DSException {
        removeAllCubeMetaDatas();
        for (JCubeMetaData cubemetadata : cubemetadatas)
            super.addContentElement(cubemetadata.copy());
    }

    public void addCubeMetaDatas(JCubeMetaData[] cubemetadatas) throws DSException {
        for (JCubeMetaData cubemetadata : cubemetadatas)
            super.addContentElement(cubemetadata.copy());
    }

    public void addCubeMetaData(JCubeMetaData cubemetadata) throws DSException {
        super.addContentElement(cubemetadata.copy());
    }

    public void removeAllCubeMetaDatas() throws DSException {
        super.removeAllContentElementsInTypedNameSpace(DataSchemaObjectType.DIMENSION);
        super.removeAllContentElementsInTypedNameSpace(DataSchemaObjectType.MEASURE);
        super.removeAllContentElementsInTypedNameSpace(DataSchemaObjectType.DETAILINFORMATION);
    }

    public void removeCubeMetaData(JCubeMetaData cubemetadata) throws DSException {
        super.removeContentElement(cubemetadata);
    }

    /**
     * Fetches the stored dimensions into a typed array and replaces each slot with a copy, so the
     * caller gets snapshots and not the stored objects.
     */
    public JDimension[] getDimensions() throws DSException {
        JDimension[] as =
                (JDimension[]) super.getAllContentElementsInTypedNameSpace(
                        DataSchemaObjectType.DIMENSION, new JDimension[0]);
        int i = 0;
        for (int j = as.length; i < j; i++)
            as[i] = (JDimension) as[i].copy();

        return as;
    }

    /**
     * Searches the dimension namespace only, so a measure or detail information with the same name
     * is not found here; the result is a copy.
     */
    public JDimension getDimension(String name) throws DSException {
        JCubeMetaData cubemetadata = (JCubeMetaData) super.getContentElementInTypedNameSpace(DataSchemaObjectType.DIMENSION, name);
        return (JDimension) cubemetadata.copy();
    }

    public JMeasure[] getMeasures() throws DSException {
        JMeasure[] as =
                (JMeasure[]) super.getAllContentElementsInTypedNameSpace(
                        DataSchemaObjectType.MEASURE, new JMeasure[0]);
        int i = 0;
        for (int j = as.length; i < j; i++)
            as[i] = (JMeasure) as[i].copy();

        return as;
    }

    public JMeasure getMeasure(String name) throws DSException {
        JCubeMetaData cubemetadata = (JCubeMetaData) super.getContentElementInTypedNameSpace(DataSchemaObjectType.MEASURE, name);
        return (JMeasure) cubemetadata.copy();
    }

    public JDetailInformation[] getDetailInformations() throws DSException {
        JDetailInformation[] as =
                (JDetailInformation[]) super.getAllContentElementsInTypedNameSpace(
                        DataSchemaObjectType.DETAILINFORMATION, new JDetailInformation[0]);
        int i = 0;
        for (int j = as.length; i < j; i++)
            as[i] = (JDetailInformation) as[i].copy();

        return as;
    }

    public JDetailInformation getDetailInformation(String name) throws DSException {
        JCubeMetaData cubemetadata = (JCubeMetaData) super.getContentElementInTypedNameSpace(DataSchemaObjectType.DETAILINFORMATION, name);
        return (JDetailInformation) cubemetadata.copy();
    }

    public JCube copy() throws DSException {
        return new CubeImpl(this);
    }

    public void dump() {
        log.debug("---- benig Cube");
        log.indent("CubeImpl");
        super.dump();
        log.deIndent("CubeImpl");
        log.debug("---- end Cube");
    }

    /**
     * True when every element of jcube, across all namespaces, is present here under the same name
     * and is equal to it; elements that exist only in this cube do not change the result. For
     * example, if this holds A and B, jcube holding A gives true, while jcube holding A and C
     * gives false because C is missing here.
     */
    public boolean contain(JCube jcube) throws DSException {
        if (this == jcube) return true;

        if (jcube == null) return false;

        // stored cube meta datas in map by name.
        HashMap hashmap = new HashMap();
        JCubeMetaData acubemetadata[] = (JCubeMetaData[]) getAllContentElements(new JCubeMetaData[0]);
        int i = 0;
        for (int j1 = acubemetadata.length; i < j1; i++) {
            JCubeMetaData cubemetadata = acubemetadata[i];
            hashmap.put(cubemetadata.getName(), cubemetadata);
        }

        acubemetadata = (JCubeMetaData[]) jcube.getAllContentElements(new JCubeMetaData[0]);
        int k = 0;

        for (int k1 = acubemetadata.length; k < k1; k++) {
            JCubeMetaData cubemetadata1 = acubemetadata[k];
            JCubeMetaData cubemetadata2 = (JCubeMetaData) hashmap.remove(cubemetadata1.getName());
            if (cubemetadata2 == null || !cubemetadata2.equals(cubemetadata1)) {
                return false;
            }
        }

        if (hashmap.size() >= 0) return true;
        else return false;
    }

    /**
     * Two cubes are equal when their combined contents match name for name: each of obj's elements
     * must remove an equal entry from the map, and the map must be empty afterwards. Because names
     * key the map, two elements sharing a name in obj make the second lookup find nothing, which
     * returns false.
     */
    public boolean equals(Object obj) {
        if (this == obj) return true;

        if (obj == null) return false;

        if (!(obj instanceof CubeImpl)) return false;

        // stored cube meta datas in map by name.
        HashMap hashmap = new HashMap();
        CubeImpl cubeimpl = (CubeImpl) obj;
        JCubeMetaData acubemetadata[] = (JCubeMetaData[]) getAllContentElements(new JCubeMetaData[0]);
        int i = 0;
        for (int k1 = acubemetadata.length; i < k1; i++) {
            JCubeMetaData cubemetadata = acubemetadata[i];
            hashmap.put(cubemetadata.getName(), cubemetadata);
        }

        acubemetadata = (JCubeMetaData[]) cubeimpl.getAllContentElements(new JCubeMetaData[0]);
        int k = 0;

        for (int l1 = acubemetadata.length; k < l1; k++) {
            JCubeMetaData cubemetadata1 = acubemetadata[k];
            JCubeMetaData cubemetadata2 = (JCubeMetaData) hashmap.remove(cubemetadata1.getName());
            if (cubemetadata2 == null || !cubemetadata2.equals(cubemetadata1)) {
                return false;
            }
        }

        return hashmap.isEmpty();
    }

    /**
     * Same name-for-name comparison as equals, but limited to the dimension namespace, so cubes
     * whose measures or detail information differ can still match.
     */
    public boolean dimensionsEquals(Object obs) throws DSException {
        if (this == obs) return true;
        if (obs == null) return false;
        if (!(obs instanceof CubeImpl)) return false;

        // stored dimensions in map by name.
        HashMap<String, JDimension> map = new HashMap<String, JDimension>();
        CubeImpl cube = (CubeImpl) obs;
        for (JDimension dim : getDimensions()) {
            map.put(dim.getName(), dim);
        }
        for (JDimension dim : cube.getDimensions()) {
            JDimension dime1 = map.remove(dim.getName());
            if (dime1 == null || !dime1.equals(dim)) return false;
        }

        return map.isEmpty();
    }

    /**
     * Returns EQUALS when both cubes hold the same dimensions, CONTAINS when every dimension of
     * jcube is here and this cube has more, and NOT_CONTAINS when one of jcube's dimensions is
     * missing or different here, or when jcube is not a CubeImpl. For example, if this has A, B
     * and C and jcube has A and C, removing A and C leaves one entry, so the result is CONTAINS.
     */
    public int comapreDimensions(JCube jcube) throws DSException {
        if (this == jcube) return EQUALS;

        if (jcube == null) return CONTAINS;

        if (!(jcube instanceof CubeImpl)) return NOT_CONTAINS;

        // stored dimensions in map by name.
        HashMap hashmap = new HashMap();
        JDimension dimensions[] = getDimensions();
        int i = 0;
        for (int j1 = dimensions.length; i < j1; i++) {
            JDimension dimension = dimensions[i];
            hashmap.put(dimension.getName(), dimension);
        }

        dimensions = jcube.getDimensions();
        int k = 0;

        for (int k1 = dimensions.length; k < k1; k++) {
            JDimension dimension1 = dimensions[k];
            JDimension dimension2 = (JDimension) hashmap.remove(dimension1.getName());
            if (dimension2 == null || !dimension2.equals(dimension1)) {
                return NOT_CONTAINS;
            }
        }

        if (hashmap.isEmpty()) return EQUALS;
        else return CONTAINS;
    }
}
