/*
 * Replaces only getMetaData, and every other call still forwards to the rows read in initialize.
 */
package jet.universe.resultfile;

import java.sql.ResultSetMetaData;

/**
 * A result file's result set that answers with the metadata it is given rather than with the
 * one built from the column descriptions.
 */
public class UResultFileResultSetWithMetaData extends UResultFileResultSet {

    private final ResultSetMetaData metaData;

    public UResultFileResultSetWithMetaData(ResultSetMetaData metaData) {
        this.metaData = metaData;
    }

    /**
     * Skips rs(), so it answers even before initialize, returning whatever the constructor was
     * given, null included.
     */
    public ResultSetMetaData getMetaData() {
        return metaData;
    }
}
