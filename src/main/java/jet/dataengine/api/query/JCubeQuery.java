/*
 * A cube query gives its own id and the id of the query it is based on.
 */
package jet.dataengine.api.query;

import jet.dataengine.api.DSException;

/**
 * A query that builds a cube from the query it is based on.
 */
public interface JCubeQuery extends JQuery {
    int getCubeQueryId() throws DSException;

    int getBaseId() throws DSException;
}
