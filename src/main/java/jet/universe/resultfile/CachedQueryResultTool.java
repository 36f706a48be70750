/*
 * Static entry points pairing ResultSetMaker with CachedQueryResult. One runs a universe query and
 * writes its result to a file. The other lists the query's parameters with their choice values.
 */
package jet.universe.resultfile;

import java.sql.ResultSet;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.dataengine.api.DSException;
import jet.rptservice.api.exception.JRScheduleException;
import jet.universe.JetUUniverse;

public class CachedQueryResultTool {
    public static boolean saveCachedQueryResult(JetUUniverse universe,
                                                String dataSourceName,
                                                String query,
                                                Date date,
                                                Properties properties,
                                                String resultFileName)
            throws DSException, JRScheduleException, JRStopEngineException {
        String userName = "";
        ResultSetMaker rsMaker = new ResultSetMaker();
        ResultSet resultSet = rsMaker.makeResultSet(universe, dataSourceName, query, userName, date, properties);
        // A null result set returns false and no file is written.
        if (resultSet == null) {
            return false;
        }
        CachedQueryResult.saveResult(resultSet, resultFileName);
        // The maker is closed only after saveResult has read every row, since the result set comes
        // from the data engine the maker holds.
        rsMaker.close();
        return true;
    }

    public static Vector getParameters(JetUUniverse universe,
                                       String dataSourceName,
                                       String query)
            throws DSException, JRScheduleException {
        ResultSetMaker resultSetMaker = new ResultSetMaker();
        // getParameters opens no data engine on this maker, so it is not closed.
        return resultSetMaker.getParameters(universe, dataSourceName, query);
    }
}
