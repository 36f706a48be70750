package jet.dataengine.api.schema.olap.metadata;

import jet.dataengine.api.schema.olap.JCubeMetaData;

/**
 * A column of a cube that is neither grouped by nor aggregated, only shown in the details.
 */
public interface JDetailInformation extends JCubeMetaData {
}
