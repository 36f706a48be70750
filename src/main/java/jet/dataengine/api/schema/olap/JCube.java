/*
 * Contract for a cube that holds dimension, measure and detail-information metadata, with bulk and
 * single mutators, typed lookups by name, copying, and comparisons against another cube.
 */
package jet.dataengine.api.schema.olap;

import com.mirevo.dataservice.api.schema.JSchemaObjectContainer;

import jet.dataengine.api.DSException;
import jet.dataengine.api.schema.olap.metadata.JDetailInformation;
import jet.dataengine.api.schema.olap.metadata.JDimension;
import jet.dataengine.api.schema.olap.metadata.JMeasure;

public interface JCube extends JSchemaObjectContainer {

    /**
     * Result codes of comapreDimensions; in CubeImpl, EQUALS means the dimension sets match,
     * CONTAINS means this cube has every dimension of the other plus more, and NOT_CONTAINS covers
     * the remaining cases.
     */
    public static final int EQUALS = 0;
    public static final int CONTAINS = 1;
    public static final int NOT_CONTAINS = -1;

    public void setCubeMetaDatas(JCubeMetaData[] ajcubemetadata)
            throws DSException;

    public void addCubeMetaDatas(JCubeMetaData[] ajcubemetadata)
            throws DSException;

    public void addCubeMetaData(JCubeMetaData jcubemetadata)
            throws DSException;

    public void removeAllCubeMetaDatas() throws DSException;

    public void removeCubeMetaData(JCubeMetaData jcubemetadata)
            throws DSException;

    public JDimension[] getDimensions() throws DSException;

    public JDimension getDimension(String s) throws DSException;

    public JMeasure[] getMeasures() throws DSException;

    public JMeasure getMeasure(String s) throws DSException;

    public JDetailInformation[] getDetailInformations() throws DSException;

    public JDetailInformation getDetailInformation(String s)
            throws DSException;

    public JCube copy() throws DSException;

    public void dump();

    /**
     * In CubeImpl, true when every element of the given cube is found here under the same name and
     * is equal to it, whatever extra elements this cube holds.
     */
    public boolean contain(JCube jcube) throws DSException;

    public int comapreDimensions(JCube jcube) throws DSException;
}
