/*
 * Keeps an OLAP schema's cubes, free-standing cube metadata and dimension hierarchies in three
 * typed namespaces of the inherited data schema. All three groups follow one pattern: set clears
 * the namespace and stores copies of the given array, add stores a copy of one element, the single
 * and array getters return copies, and remove passes the caller's own object to the superclass. No
 * stored object is handed out and no object handed in is kept, so callers cannot change the schema
 * through their own references.
 */
package jet.dataengine.api.schema.olap;

import com.mirevo.dataservice.api.schema.DataSchemaObjectType;
import com.mirevo.dataservice.schema.ADataSchema;

import jet.dataengine.api.DSException;

public class OlapSchemaImpl extends ADataSchema implements JOlapSchema {

    /**
     * Registers the cube, cube metadata and dimension hierarchy namespaces that every other method
     * here addresses by type.
     */
    public OlapSchemaImpl(String name) throws DSException {
        super(name, DataSchemaObjectType.DIMENSION);
        super.addTypedNameSpace(DataSchemaObjectType.CUBE);
        super.addTypedNameSpace(DataSchemaObjectType.CUBEMETADATA);
        super.addTypedNameSpace(DataSchemaObjectType.DIMENSIONHIERARCHY);
    }

    /**
     * Removes the existing cubes first, then copies the whole input into a new array before one
     * bulk store, so a failed copy leaves the cube namespace empty rather than partly filled.
     */
    public void setCubes(JCube[] cubes) throws DSException {
        removeAllCubes();
        JCube ajcube[] = new JCube[cubes.length];
        int i = 0;
        for (int j = cubes.length; i < j; i++)
            ajcube[i] = cubes[i].copy();

        super.setAllContentElementsInTypedNameSpace(DataSchemaObjectType.CUBE, ajcube);
    }

    /**
     * Replaces each fetched cube with its copy; for a CubeImpl this goes through its copy
     * constructor, which copies all of the cube's metadata as well.
     */
    public JCube[] getCubes() throws DSException {
        JCube ajcube[] = (JCube[]) super.getAllContentElementsInTypedNameSpace(DataSchemaObjectType.CUBE, new JCube[0]);
        int i = 0;
        for (int j = ajcube.length; i < j; i++)
            ajcube[i] = ajcube[i].copy();

        return ajcube;
    }

    public void removeAllCubes() throws DSException {
        super.removeAllContentElementsInTypedNameSpace(DataSchemaObjectType.CUBE);
    }

    public void addCube(JCube jcube) throws DSException {
        super.addContentElement(jcube.copy());
    }

    /**
     * Unlike add, this makes no copy; which stored element gets removed depends on how the
     * superclass matches this object against the stored copies.
     */
    public void removeCube(JCube jcube) throws DSException {
        super.removeContentElement(jcube);
    }

    /**
     * Looks up the name in the cube namespace only and returns a copy of the stored cube.
     */
    public JCube getCube(String name) throws DSException {
        JCube jcube = (JCube) super.getContentElementInTypedNameSpace(DataSchemaObjectType.CUBE, name);
        return jcube.copy();
    }

    /**
     * Same clear, copy and bulk-store sequence as setCubes, applied to the cube metadata
     * namespace.
     */
    public void setCubeMetaDatas(JCubeMetaData[] cubemetadatas) throws DSException {
        removeAllCubeMetaDatas();
        JCubeMetaData ajcubemetadata[] = new JCubeMetaData[cubemetadatas.length];
        int i = 0;
        for (int j = cubemetadatas.length; i < j; i++)
            ajcubemetadata[i] = cubemetadatas[i].copy();

        super.setAllContentElementsInTypedNameSpace(DataSchemaObjectType.CUBEMETADATA, ajcubemetadata);
    }

    public JCubeMetaData[] getCubeMetaDatas() throws DSException {
        JCubeMetaData ajcubemetadata[] = (JCubeMetaData[]) super.getAllContentElementsInTypedNameSpace(DataSchemaObjectType.CUBEMETADATA, new JCubeMetaData[0]);
        int i = 0;
        for (int j = ajcubemetadata.length; i < j; i++)
            ajcubemetadata[i] = ajcubemetadata[i].copy();

        return ajcubemetadata;
    }

    public void removeAllCubeMetaDatas() throws DSException {
        super.removeAllContentElementsInTypedNameSpace(DataSchemaObjectType.CUBEMETADATA);
    }

    public void addCubeMetaData(JCubeMetaData jcubemetadata) throws DSException {
        super.addContentElement(jcubemetadata.copy());
    }

    public void removeCubeMetaData(JCubeMetaData jcubemetadata) throws DSException {
        super.removeContentElement(jcubemetadata);
    }

    public JCubeMetaData getCubeMetaData(String name)
            throws DSException {
        JCubeMetaData jcubemetadata = (JCubeMetaData) super.getContentElementInTypedNameSpace(DataSchemaObjectType.CUBEMETADATA, name);

        return jcubemetadata.copy();
    }

    /**
     * Same sequence again for hierarchies; each one is copied through its own copy method before
     * the store.
     */
    public void setDimensionHierarchies(JDimensionHierarchy[] dimensionhierarchies) throws DSException {
        removeAllDimensionHierarchies();
        JDimensionHierarchy ajdimensionhierarchy[] = new JDimensionHierarchy[dimensionhierarchies.length];
        int i = 0;
        for (int j = dimensionhierarchies.length; i < j; i++)
            ajdimensionhierarchy[i] = dimensionhierarchies[i].copy();

        super.setAllContentElementsInTypedNameSpace(DataSchemaObjectType.DIMENSIONHIERARCHY, ajdimensionhierarchy);
    }

    /**
     * Returns copies of the stored hierarchies, so the stored ones never reach callers.
     */
    public JDimensionHierarchy[] getDimensionHierarchies() throws DSException {
        JDimensionHierarchy ajdimensionhierarchy[] = (JDimensionHierarchy[]) super.getAllContentElementsInTypedNameSpace(DataSchemaObjectType.DIMENSIONHIERARCHY, new JDimensionHierarchy[0]);
        int i = 0;
        for (int j = ajdimensionhierarchy.length; i < j; i++)
            ajdimensionhierarchy[i] = ajdimensionhierarchy[i].copy();

        return ajdimensionhierarchy;
    }

    public void removeAllDimensionHierarchies() throws DSException {
        super.removeAllContentElementsInTypedNameSpace(DataSchemaObjectType.DIMENSIONHIERARCHY);
    }

    public void addDimensionHierarchy(JDimensionHierarchy jdimensionhierarchy) throws DSException {
        super.addContentElement(jdimensionhierarchy.copy());
    }

    public void removeDimensionHierarchy(JDimensionHierarchy jdimensionhierarchy) throws DSException {
        super.removeContentElement(jdimensionhierarchy);
    }

    public JDimensionHierarchy getDimensionHierarchy(String name) throws DSException {
        JDimensionHierarchy jdimensionhierarchy = (JDimensionHierarchy) super.getContentElementInTypedNameSpace(DataSchemaObjectType.DIMENSIONHIERARCHY, name);

        return jdimensionhierarchy.copy();
    }
}
