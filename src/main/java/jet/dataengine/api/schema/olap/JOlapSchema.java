/*
 * Declares an OLAP data schema that holds three collections: cubes, cube metadata entries
 * (dimensions, measures and details) and dimension hierarchies. Each collection has the same six
 * operations: replace all from an array, read all as an array, remove all, add one, remove one,
 * and find one by name. Every one of them may throw DSException.
 */
package jet.dataengine.api.schema.olap;

import com.mirevo.dataservice.api.schema.JDataSchema;
import jet.dataengine.api.DSException;

/**
 * An OLAP schema: its cubes, the cube entries (dimensions, measures, details) they share, and the dimension hierarchies.
 */
public interface JOlapSchema extends JDataSchema {
    void setCubes(JCube[] cubes) throws DSException;

    JCube[] getCubes() throws DSException;

    void removeAllCubes() throws DSException;

    void addCube(JCube cube) throws DSException;

    void removeCube(JCube cube) throws DSException;

    JCube getCube(String name) throws DSException;

    /**
     * Cube metadata is kept apart from the cubes, so the entries are held once for the cubes that
     * share them.
     */
    void setCubeMetaDatas(JCubeMetaData[] cubeMetaDatas) throws DSException;

    JCubeMetaData[] getCubeMetaDatas() throws DSException;

    void removeAllCubeMetaDatas() throws DSException;

    void addCubeMetaData(JCubeMetaData cubeMetaData) throws DSException;

    void removeCubeMetaData(JCubeMetaData cubeMetaData) throws DSException;

    JCubeMetaData getCubeMetaData(String name) throws DSException;

    void setDimensionHierarchies(JDimensionHierarchy[] hierarchies) throws DSException;

    JDimensionHierarchy[] getDimensionHierarchies() throws DSException;

    void removeAllDimensionHierarchies() throws DSException;

    void addDimensionHierarchy(JDimensionHierarchy hierarchy) throws DSException;

    void removeDimensionHierarchy(JDimensionHierarchy hierarchy) throws DSException;

    JDimensionHierarchy getDimensionHierarchy(String name) throws DSException;
}
