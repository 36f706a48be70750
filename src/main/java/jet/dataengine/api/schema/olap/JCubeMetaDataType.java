/*
 * Three shared kinds of cube metadata, each paired with an integer code; instance turns a code
 * back into its constant.
 */
package jet.dataengine.api.schema.olap;

import jet.dataengine.api.DSException;

public class JCubeMetaDataType {

    public static final int DIMENSION_INT = 1;
    public static final int MEASURE_INT = 2;
    public static final int DETAILINFORMATION_INT = 3;
    public static final JCubeMetaDataType DIMENSION = new JCubeMetaDataType("DIMENSION");
    public static final JCubeMetaDataType MEASURE = new JCubeMetaDataType("MEASURE");
    public static final JCubeMetaDataType DETAILINFORMATION = new JCubeMetaDataType("DETAILINFORMATION");
    private final String name;

    private JCubeMetaDataType(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }

    /**
     * Maps 1, 2 and 3 to DIMENSION, MEASURE and DETAILINFORMATION, matching the INT constants
     * above. Any other value, such as 0, raises an OLAPException with code 3030 that carries the
     * value as text.
     */
    public static JCubeMetaDataType instance(int i) throws DSException {
        switch (i) {
            case 1:
                return DIMENSION;

            case 2:
                return MEASURE;

            case 3:
                return DETAILINFORMATION;
        }
        throw new OLAPException(3030, new String[] { String.valueOf(i) });
    }
}
