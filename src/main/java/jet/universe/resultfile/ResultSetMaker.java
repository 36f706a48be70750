/*
 * Runs one named query of a universe data source through a data engine in batch mode and returns
 * its result set, and separately lists the query's parameters with their choice values.
 * makeResultSet sets up the query from the catalog, field names, formulas, parameter values taken
 * from Properties, and special fields, then prepares it. The engine and query are kept in fields
 * so close can release them once the caller has used the result. As a ThreadErrorListener, the
 * maker stores an error reported by a thread during preparation and rethrows it afterwards. close
 * works only after makeResultSet, which sets both fields.
 */
package jet.universe.resultfile;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.connect.DbChar;
import jet.connect.DbDate;
import jet.connect.DbTime;
import jet.dataengine.api.DSException;
import jet.dataengine.api.DataEngineFactory;
import jet.dataengine.api.JDataEngine;
import jet.dataengine.api.query.JDataSourceQuery;
import jet.dataengine.api.query.JQuery;
import jet.dataengine.api.query.ParameterValueList;
import jet.dataengine.api.query.RawDataQueryOption;
import jet.dataengine.api.query.SpecialFields;
import jet.dataengine.util.IParseParametersForQuery;
import jet.dataengine.util.ParseParametersForQueryFactory;
import jet.exception.InvalidParameterException;
import jet.formula.JavaFormula;
import jet.formula.ParamDesc;
import jet.jetc.ReadFailureException;
import jet.rptservice.api.exception.JRScheduleException;
import jet.universe.DataCollection;
import jet.universe.JetUUniverse;
import jet.universe.exception.GenerateFormulasCodeException;
import jet.universe.exception.LoadJavaFormulaException;
import jet.universe.tools.UniverseTools;
import jet.util.ThreadErrorListener;

public class ResultSetMaker
        implements ThreadErrorListener {
    /**
     * Set by ThreadException and checked after prepareQuery. It is never reset, so once an error
     * is seen, every later makeResultSet on this maker fails too.
     */
    private Throwable threadError;
    private JDataEngine dataEngine = null;
    private JDataSourceQuery query = null;

    /**
     * Keeps only the latest throwable; the thread argument is not used.
     */
    public void ThreadException(Thread thr, Throwable ex) {
        threadError = ex;
    }

    public ResultSet makeResultSet(JetUUniverse universe,
                                   String dataSourceName,
                                   String queryName,
                                   String userName,
                                   Date date,
                                   Properties properties)
            throws DSException, JRScheduleException, JRStopEngineException {
        dataEngine = DataEngineFactory.createDataEngine();
        // The same cache type creates the query and later fetches its result set, tying the two
        // calls together.
        int cacheType = 1;
        query = dataEngine.createDataSourceQuery(cacheType);
        query.setCatalog(universe);
        query.setDataSourceName(dataSourceName);
        query.setQueryName(queryName);
        RawDataQueryOption queryOption = createQueryOption();
        query.setOption(queryOption);
        universe.GetQueryByResourceName(dataSourceName, queryName);
        Vector allNames = UniverseTools.getFieldResourceNames(universe, dataSourceName, queryName);
        // The field resource names of the query become its mapping names, in the same order.
        query.setMappingNames((String[]) allNames.toArray(new String[0]));
        query.setJavaFormula(loadFormula(universe, dataSourceName));
        query.setBatchRun(true);
        try {
            ParameterValueList valueList = buildParameterValues(universe, dataSourceName, queryName, properties);
            query.setParameterValues(valueList);
        } catch (InvalidParameterException e) {
            throw new JRScheduleException(e);
        }
        SpecialFields specialFields = createSpecialFields(userName, date);
        query.setSpecialFields(specialFields);
        JQuery[] queries = new JQuery[1];
        queries[0] = query;
        try {
            // On failure the query and engine are closed before rethrowing, so nothing stays open
            // when the exception escapes; callers close the maker only after success.
            dataEngine.prepareQuery(queries);
        } catch (DSException e) {
            query.close();
            dataEngine.close();
            throw e;
        } catch (JRStopEngineException e) {
            query.close();
            dataEngine.close();
            throw e;
        }
        // Errors from worker threads are checked only after preparation returns and are handled
        // like a failed prepare.
        if (threadError != null) {
            query.close();
            dataEngine.close();
            throw new JRScheduleException(threadError);
        }
        return dataEngine.getResultSet(cacheType);
    }

    /**
     * No record or page limits (-1), single thread, not lazy and not fast-pass, so the full result
     * is produced in one batch.
     */
    private RawDataQueryOption createQueryOption()
            throws DSException {
        RawDataQueryOption queryOption = new RawDataQueryOption();
        queryOption.setEngineInfo(null);
        queryOption.setErrorlisteners(null);
        queryOption.setFastPass(false);
        queryOption.setLazyRun(false);
        queryOption.setMaxRecords(-1L);
        queryOption.setMaxPageNumber(-1L);
        queryOption.setRecordsPerPage(-1L);
        queryOption.setSingleThread(true);
        queryOption.setNoRecord(false);
        return queryOption;
    }

    /**
     * Every load failure maps to code 220009 with the object name as its argument; makeResultSet
     * passes the data source name here.
     */
    private JavaFormula loadFormula(JetUUniverse universe,
                                    String objectName)
            throws JRScheduleException {
        JavaFormula formula = null;
        try {
            formula = universe.loadJavaFormula(objectName);
        } catch (ReadFailureException e) {
            String[] objs = new String[]{objectName};
            throw new JRScheduleException(220009, objs, e);
        } catch (FileNotFoundException e) {
            String[] objs = new String[]{objectName};
            throw new JRScheduleException(220009, objs, e);
        } catch (GenerateFormulasCodeException e) {
            String[] objs = new String[]{objectName};
            throw new JRScheduleException(220009, objs, e);
        } catch (ClassNotFoundException e) {
            String[] objs = new String[]{objectName};
            throw new JRScheduleException(220009, objs, e);
        } catch (IOException e) {
            String[] objs = new String[]{objectName};
            throw new JRScheduleException(220009, objs, e);
        } catch (InstantiationException e) {
            String[] objs = new String[]{objectName};
            throw new JRScheduleException(220009, objs, e);
        } catch (IllegalAccessException e) {
            String[] objs = new String[]{objectName};
            throw new JRScheduleException(220009, objs, e);
        } catch (LoadJavaFormulaException e) {
            String[] objs = new String[]{objectName};
            throw new JRScheduleException(220009, objs, e);
        }
        return formula;
    }

    /**
     * Asks a parser chosen by query kind (SQL, procedure or UDS) for parameter names and returns
     * null when there are none or the query is none of these kinds. Names are upper-cased and
     * de-duplicated in first-seen order, so "id", "ID", "Name" give descriptors for ID and NAME.
     */
    private Vector collectParameters(JetUUniverse universe,
                                     String dsName,
                                     String queryName)
            throws DSException {
        Vector paramVector = new Vector();
        String[] names = null;
        IParseParametersForQuery ppfq =
                ParseParametersForQueryFactory.CreateParseParametersForQuery(universe, dsName, queryName);
        if (ppfq.isSQLQuery()) {
            names = ppfq.getParameterNamesInSqlQueryByWherePortionString(null, null);
        } else if (ppfq.isProcedureQuery()) {
            names = ppfq.getParameterNamesInProcedureQuery();
        } else if (ppfq.isUDSQuery()) {
            names = ppfq.getParameterNamesInUDSQuery();
        }
        if (names == null || names.length == 0) {
            return null;
        }
        Vector otherPNames = new Vector();
        for (int i = 0; i < names.length; i++) {
            String paramName = names[i].toUpperCase();
            if (!otherPNames.contains(paramName)) {
                otherPNames.addElement(paramName);
                ParamDesc pd = UniverseTools.getParamDesc(paramName, universe, dsName);
                paramVector.addElement(pd);
            }
        }
        return paramVector;
    }

    private ParameterValueList buildParameterValues(JetUUniverse universe,
                                                    String dataSourceName,
                                                    String queryName,
                                                    Properties properties)
            throws DSException, InvalidParameterException {
        // With no parameters, null is passed on and setParameterValues receives null.
        Vector paramVector = collectParameters(universe, dataSourceName, queryName);
        if (paramVector == null) {
            return null;
        }
        ParameterValueList result = new ParameterValueList();
        for (int i = 0; i < paramVector.size(); i++) {
            ParamDesc pd = (ParamDesc) paramVector.elementAt(i);
            // Each descriptor gets its value from the properties before it is added to the list.
            addParameterValue(pd, properties);
            result.addParameterValue(pd);
        }
        return result;
    }

    /**
     * Matches property keys to the parameter name ignoring case, so a property "id" = "5" sets
     * parameter ID to "5". The first match found in the enumeration wins. Only keys stored
     * directly are seen, not Properties defaults. With null or empty properties the descriptor
     * keeps its own value.
     */
    private void addParameterValue(ParamDesc paramDesc, Properties properties)
            throws InvalidParameterException {
        if (properties == null || properties.isEmpty()) {
            return;
        }
        String name = paramDesc.getName();
        Enumeration e = properties.keys();
        while (e.hasMoreElements()) {
            String n = (String) e.nextElement();
            if (n.equalsIgnoreCase(name)) {
                String value = (String) properties.get(n);
                // The value is stored both in the field and through setValue with the default
                // locale; setValue may throw InvalidParameterException.
                paramDesc.value = value;
                paramDesc.setValue(value, Locale.getDefault());
                return;
            }
        }
    }

    /**
     * Modified date and time come from the date argument, which must be non-null. Print date and
     * time come from the current clock.
     */
    private SpecialFields createSpecialFields(String userName,
                                              Date date) {
        SpecialFields specialFields = new SpecialFields();
        specialFields.setUserName(new DbChar(userName));
        Date currDate = new Date();
        specialFields.setModifiedDate(new DbDate(new java.sql.Date(date.getTime())));
        specialFields.setModifiedTime(new DbTime(new Time(date.getTime())));
        specialFields.setPrintDate(new DbDate(new java.sql.Date(currDate.getTime())));
        specialFields.setPrintTime(new DbTime(new Time(currDate.getTime())));
        return specialFields;
    }

    /**
     * A null or empty parameter list is returned as it is. Otherwise choice values are filled in,
     * and the three failure kinds all map to code 220025.
     */
    public Vector getParameters(JetUUniverse universe,
                                String dataSourceName,
                                String query)
            throws DSException, JRScheduleException {
        Vector result = collectParameters(universe, dataSourceName, query);
        if (result == null || result.isEmpty()) {
            return result;
        }
        try {
            applyValues(result, universe, dataSourceName, query);
            return result;
        } catch (SQLException e) {
            throw new JRScheduleException(220025, e);
        } catch (ClassNotFoundException e) {
            throw new JRScheduleException(220025, e);
        } catch (InvalidParameterException e) {
            throw new JRScheduleException(220025, e);
        }
    }

    private void applyValues(Vector params,
                             JetUUniverse universe,
                             String dataSourceName,
                             String query)
            throws SQLException, ClassNotFoundException, InvalidParameterException {
        DataCollection dataCollection = null;
        int size = params.size();
        for (int i = 0; i < size; i++) {
            ParamDesc pd = (ParamDesc) params.elementAt(i);
            // Only parameters whose getBeColumn is 4 and that do not refer to another parameter
            // are queried. The DataCollection is created on the first such parameter, so none is
            // made when no parameter qualifies.
            if (pd.getBeColumn() == 4 && !pd.isReferOther()) {
                if (dataCollection == null) {
                    dataCollection = new DataCollection();
                }
                Vector[] values = dataCollection.getResultSet(universe, dataSourceName,
                        pd.getColumn(), pd.getColumns(), pd.isDistinct(), pd.getFormat());
                pd.setValues(values[0], Locale.getDefault());
                // When a second vector is returned it supplies the shown values; otherwise the
                // values themselves are shown.
                pd.setShowValues((values.length > 1) ? values[1] : values[0]);
                // The default index is set only when at least one value exists, so an empty list
                // leaves it unchanged.
                if (!values[0].isEmpty()) {
                    pd.setDefaultIndex(0);
                }
            }
        }
    }

    /**
     * Needs a prior makeResultSet, which sets both fields. Call it only after the returned result
     * set has been fully read, as CachedQueryResultTool does.
     */
    public void close()
            throws DSException {
        query.close();
        dataEngine.close();
    }
}
