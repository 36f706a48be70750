/*
 * Fetches a page of distinct values for one named column or formula of a report data set, using a
 * fresh data engine for each call. getFormulaValueList first builds and prepares a raw query: a
 * dynamic query over a single formula when the name is a type-100 formula, otherwise a data source
 * query over the data set's query. It then prepares a group query that breaks on that column and
 * reads the group names from the engine's result. Both raw query builders share the same option,
 * Java formula, parameter and special field setup from the private helpers, with parameters copied
 * from the engine's buffer and filtered by data source. Checked failures from the engine and from
 * formula loading are mostly rethrown as JRScheduleException with numeric codes. The raw query is
 * prepared before the group query on the same engine, and all of them are closed once reading
 * ends.
 */
package jet.rptservice.design.util;

import com.mirevo.util.JRLog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Time;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.connect.DbChar;
import jet.connect.DbColDesc;
import jet.connect.DbDate;
import jet.connect.DbTime;
import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.dataengine.api.DataEngineFactory;
import jet.dataengine.api.Group;
import jet.dataengine.api.JDataEngine;
import jet.dataengine.api.dbbuffer.RecordModelInfo;
import jet.dataengine.api.query.DataDescription;
import jet.dataengine.api.query.GroupQueryOption;
import jet.dataengine.api.query.JDataSourceQuery;
import jet.dataengine.api.query.JDynamicQuery;
import jet.dataengine.api.query.JGroupQuery;
import jet.dataengine.api.query.JQuery;
import jet.dataengine.api.query.JRawDataQuery;
import jet.dataengine.api.query.ParameterValueList;
import jet.dataengine.api.query.RawDataQueryOption;
import jet.dataengine.api.query.SpecialFields;
import jet.dataengine.groupengine.GroupEnd;
import jet.dataengine.groupengine.GroupModel;
import jet.dataengine.groupengine.LeafGroupList;
import jet.dataengine.groupengine.LeafGroupModel;
import jet.dataengine.groupengine.NormalGroupBreaker;
import jet.exception.InvalidParameterException;
import jet.formula.FormulaQueue;
import jet.formula.JavaFormula;
import jet.formula.JetRptFormula;
import jet.formula.ParamDesc;
import jet.jetc.ReadFailureException;
import jet.reportset.DataSet;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.JRptSetEngine;
import jet.rptservice.util.ReportTools;
import jet.universe.JetUFormula;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUUniverse;
import jet.universe.exception.GenerateFormulasCodeException;
import jet.universe.exception.LoadJavaFormulaException;

public class GetValueTools
{
    /**
     * Returns the group values at positions start through start+length-1, or fewer if the groups
     * run out. For example, start 2 and length 3 walks groups 0 to 4 and keeps groups 2, 3 and 4.
     */
    public static List getFormulaValueList(JRptSetEngine engine, DataSet dataSet, String name, int start, int length) throws DSException, JRScheduleException
    {
        JDataEngine dataEngine = DataEngineFactory.createDataEngine();
        // The same id is given to the raw query here and to the group query below as its base id.
        int baseId = 1;
        Group result = null;
        Properties properties = getProperties(engine);
        JRawDataQuery rawQuery;
        // The finally block below checks rawQuery for null because the dynamic builder can return
        // null.
        if (isConstantFormula(dataSet, name))
            rawQuery = buildFormulaDynamicQuery(dataEngine, baseId, dataSet.getCurrentUniverse(), dataSet.getDataSourceName(), dataSet.getQueryName(), engine.getUserName(), new Date(), name, properties);
        else
            rawQuery = buildDataSourceQuery(dataEngine, baseId, dataSet.getCurrentUniverse(), dataSet.getDataSourceName(), dataSet.getQueryName(), engine.getUserName(), new Date(), name, properties);
        JGroupQuery groupQuery = null;
        try
        {
        // The group query is prepared after the raw query on the same engine, with 1000 as its
        // record limit, the same number that is passed to getResult.
        groupQuery = prepareGroupQuery(engine, dataEngine, dataSet, name, baseId, 1000);
        try
        {
            result = dataEngine.getResult(1000);
        }
        catch (Exception e) 
        {
            throw new JRScheduleException(e);
        }
        // count is an exclusive upper bound on group positions, and i counts every fetched group,
        // whether it is kept or not.
        int count = start + length;
        Vector vec = new Vector();
        int i = 0;
        while (i < count) 
        {
            Group group = result.fetchGroup();
            // A GroupEnd ends the walk, so fewer than length values come back when there are fewer
            // than start+length groups.
            if (group instanceof GroupEnd)
            {
                break;
            }
            DbValue value = group.getGroupName();
            if (i >= start)
            {
                vec.addElement(value);
            }
            i++;
        } 
        return vec;
        }
        finally
        {
        // This block runs only once the raw query has been built, because a failure while building
        // it happens before the try. The engine is closed after both queries.
        if (groupQuery != null)
            groupQuery.close();
        if (rawQuery != null)
            rawQuery.close();
        dataEngine.close();
        }
    }
    /**
     * Copies each key and value of the engine's parameter buffer into a new Properties. Keys are
     * cast to String here, and getParameterValues later casts the values to ParamDesc.
     */
    private static Properties getProperties(JRptSetEngine jrptsetengine)
    {
        Properties properties = new Properties();
        Hashtable hashtable = jrptsetengine.getParamsBuffer();
        Object obj = hashtable.keys();
        while(((Enumeration) (obj)).hasMoreElements()){
            String s = (String)((Enumeration) (obj)).nextElement();
            properties.put(s, hashtable.get(s));
        }
        return properties;
    }
    /**
     * Returns true only for a formula of type 100. Any other resource, such as a column, gives
     * false; a name with no resource raises error 250022 naming it.
     */
    private static boolean isConstantFormula(DataSet dataSet, String s)
    throws JRScheduleException
{
    JetUResourceEntity juResourceEntity = (JetUResourceEntity)dataSet.getResourceByName(s);

    if (juResourceEntity instanceof JetUFormula)
    {
        // formula type 100 marks a constant formula
        if (ReportTools.getFormulaType(dataSet.getCurrentUniverse(), dataSet.getDataSourceName(), (JetUFormula)juResourceEntity) == 100 )
        {
            return true;
        }
        else
            return false;
    }
    else if (juResourceEntity == null)
    {
        throw new JRScheduleException(250022, new String[]{s}, null);
    }
    return false;
}
    /**
     * Builds and prepares a dynamic query over the single formula named s3 in data source s. s1 is
     * passed on as the query name for the parameter lookup, and s2 is the user name for the
     * special fields. It returns null, preparing nothing, when s3 resolves to no resource or to a
     * non-formula.
     */
    private static JDynamicQuery buildFormulaDynamicQuery(JDataEngine jdataengine, int i, JetUUniverse jetuuniverse, String s, String s1, String s2, Date date, String s3, Properties properties)
    throws DSException, JRScheduleException
{
    JRLog.trace(6, "JRptSetEngine.genDynamicQueryOfConstantFormula()...");

    JDynamicQuery jDynamicQuery = jdataengine.createDynamicQuery(i);

    JetUResourceEntity juResourceEntity = jetuuniverse.getResourceByName(s, s3);

    if (juResourceEntity == null)
        return null;

    if (juResourceEntity instanceof JetUFormula)
    {
        JetUFormula juFormula = (JetUFormula)juResourceEntity;
        JetRptFormula jetrptformula = juFormula.createJetRptFormula();
        DataDescription datadescription = DataDescription.create(new JetRptFormula[] {jetrptformula });
        jDynamicQuery.setDataDescription(datadescription);
        RawDataQueryOption querytoption = createRawDataQueryOption();
        jDynamicQuery.setOption(querytoption);

        // The single output column is mapped to the formula's own name, s3.
        jDynamicQuery.setMappingNames(new String[]{s3});

        // The Java formula is loaded per data source, not per formula.
        JavaFormula javaformula = loadJavaFormula(jetuuniverse, s);
        jDynamicQuery.setJavaFormula(javaformula);
        jDynamicQuery.setBatchRun(true);

        try
        {
            ParameterValueList parameterList = getParameterValues(jetuuniverse, s, s1, properties);
            jDynamicQuery.setParameterValues(parameterList);
        }
        catch (InvalidParameterException e)
        {
            throw new JRScheduleException(e);
        }

        SpecialFields specialFields = createSpecialFields(s2, date);
        jDynamicQuery.setSpecialFields(specialFields);

        try
        {
            jdataengine.prepareQuery(new JQuery[]{jDynamicQuery});
        }
        catch (DSException e)
        {
            // The engine is closed here as well because the caller builds this query before
            // entering its try block, so the caller's finally does not run on this path.
            jDynamicQuery.close();
            jdataengine.close();
            throw e;
        }
        catch (JRStopEngineException e)
        {
            jDynamicQuery.close();
            jdataengine.close();
            throw new JRScheduleException(e);
        }
        return jDynamicQuery;
    }
    else
    {
        return null;
    }
}

    /**
     * Builds and prepares a query over the data set's named query, mapping colName as its one
     * output name. The setup matches buildFormulaDynamicQuery, except that the catalog, data
     * source and query name take the place of a formula data description.
     */
    private static JDataSourceQuery buildDataSourceQuery(JDataEngine dataEngine, int index, JetUUniverse universe, String dataSourceName, String queryName,
                                                         String userName, Date date, String colName, Properties properties)
            throws DSException, JRScheduleException
        {
            JDataSourceQuery dsQuery = dataEngine.createDataSourceQuery(index);

            dsQuery.setCatalog(universe);

            dsQuery.setDataSourceName(dataSourceName);
            dsQuery.setQueryName(queryName);
            RawDataQueryOption option = createRawDataQueryOption();
            dsQuery.setOption(option);

            universe.GetQueryByResourceName(dataSourceName, queryName);
            dsQuery.setMappingNames(new String[]{colName});

            JavaFormula javaFormula = loadJavaFormula(universe, dataSourceName);
            dsQuery.setJavaFormula(javaFormula);

            dsQuery.setBatchRun(true);
            try
            {
                ParameterValueList paramValueList = getParameterValues(universe, dataSourceName, queryName, properties);

                dsQuery.setParameterValues(paramValueList);
            } catch (InvalidParameterException expt)
            {
                throw new JRScheduleException(expt);
            }

            SpecialFields sysVar = createSpecialFields(userName, date);
            dsQuery.setSpecialFields(sysVar);

            // Prepare the query on the data engine.
            try
            {
                dataEngine.prepareQuery(new JQuery[]{dsQuery});
            }
            catch (DSException e)
            {
                // On a DSException, both the query and the engine are closed before rethrowing,
                // for the same reason as in buildFormulaDynamicQuery.
                dsQuery.close();
                dataEngine.close();
                throw e;
            }
            catch (JRStopEngineException e)
            {
                throw new JRScheduleException(e);
            }
            return dsQuery;
        }
    /**
     * Builds the option shared by both raw query kinds: lazy, single-threaded, not fast-pass, with
     * no engine info and -1 for the record, page-count and records-per-page settings.
     */
    private static RawDataQueryOption createRawDataQueryOption()
            throws DSException
        {
            Vector vector = new Vector();

            RawDataQueryOption queryoption = new RawDataQueryOption();
            queryoption.setEngineInfo(null);
            queryoption.setFastPass(false);
            queryoption.setLazyRun(true);
            queryoption.setMaxRecords(-1);
            queryoption.setMaxPageNumber(-1);
            queryoption.setRecordsPerPage(-1);
            queryoption.setSingleThread(true);
            queryoption.setNoRecord(false);
            return queryoption;
        }
    /**
     * Loads the Java formula for data source ds and turns each listed checked exception into error
     * 220009, naming ds and keeping the original as the cause.
     */
    private static JavaFormula loadJavaFormula(JetUUniverse universe, String ds)
    throws JRScheduleException
{
        JavaFormula javaFormula = null;
        try
        {
            javaFormula = universe.loadJavaFormula(ds);

        }
        catch (ReadFailureException lfe)
        {
            throw new JRScheduleException(220009, new String[]{ds}, lfe);
        }
        catch (FileNotFoundException lfe)
        {
            // FileNotFoundException is caught ahead of the IOException clause below, because with
            // IOException first this clause would be unreachable and Java would reject it.
            throw new JRScheduleException(220009, new String[]{ds}, lfe);
        }
        catch (GenerateFormulasCodeException cge)
        {
            throw new JRScheduleException(220009, new String[]{ds}, cge);
        }
        catch (ClassNotFoundException lfe)
        {
            throw new JRScheduleException(220009, new String[]{ds}, lfe);
        }
        catch (IOException lfe)
        {
            throw new JRScheduleException(220009, new String[]{ds}, lfe);
        }
        catch (InstantiationException lfe)
        {
            throw new JRScheduleException(220009, new String[]{ds}, lfe);
        }
        catch (IllegalAccessException lfe)
        {
            throw new JRScheduleException(220009, new String[]{ds}, lfe);
        }
        catch (LoadJavaFormulaException lfe)
        {
            throw new JRScheduleException(220009, new String[]{ds}, lfe);
        }

        return javaFormula;

    }
    /**
     * Collects only the ParamDesc values whose data source equals dataSource and skips entries for
     * other data sources. Every value in parameters must be a ParamDesc or the cast throws.
     */
    private static ParameterValueList getParameterValues( JetUUniverse universe, String dataSource, String queryName,  Properties parameters)
            throws DSException, InvalidParameterException
        {
            ParameterValueList pl = new ParameterValueList();

            String s;
            for (Enumeration enumeration = parameters.keys(); enumeration.hasMoreElements(); )
            {
                s = (String)enumeration.nextElement();
                Object obj = parameters.get(s);

                ParamDesc pd = (ParamDesc)obj;
                if (pd.getDataSource().equals(dataSource))
                {
                    pl.addParameterValue(pd);
                }
            }
            return pl;
        }

    /**
     * Modified date and time come from the date argument, while print date and time come from the
     * clock when this runs. The caller passes a fresh Date, so the two pairs are taken moments
     * apart.
     */
    private static SpecialFields createSpecialFields(String userName, Date date)
    {
        SpecialFields specialFields = new SpecialFields();
        specialFields.setUserName(new DbChar(userName));
        Date date1 = new Date();
        specialFields.setModifiedDate(new DbDate(new java.sql.Date(date.getTime())));
        specialFields.setModifiedTime(new DbTime(new Time(date.getTime())));
        specialFields.setPrintDate(new DbDate(new java.sql.Date(date1.getTime())));
        specialFields.setPrintTime(new DbTime(new Time(date1.getTime())));
        return specialFields;
    }
    /**
     * Creates the group query and prepares it on the engine. A DSException during creation becomes
     * error 220007 naming the data set, and a DSException during preparing becomes error 220008
     * with maxRecord as text, e.g. "1000".
     */
    private static JGroupQuery prepareGroupQuery(JRptSetEngine engine, JDataEngine dataEngine, DataSet set, String colName, int index, int maxRecord)
    throws JRScheduleException
{
    Object tx = null;

    JGroupQuery jgq = null;
    try
    {
        jgq = create(engine, dataEngine, set, colName, index, maxRecord);
        tx = null;
    }
    catch (DSException expt)
    {
        throw new JRScheduleException(220007, new String[]{set.getName()}, expt);
    }

    try{
        dataEngine.prepareQuery(new JQuery[]{jgq});
    }
    catch (DSException expt){
        throw new JRScheduleException(220008, new String[]{String.valueOf(maxRecord)}, expt);
    }
    catch (Throwable e)
    {
        e.printStackTrace();
    }
    return jgq;

}
    /**
     * Builds a two-level group model: a root at depth 0 holds a leaf level at depth 1 that groups
     * on the named column. Each level gets its own NormalGroupBreaker, created with that level and
     * then set back on it.
     */
    private static JGroupQuery create(JRptSetEngine engine, JDataEngine dataEngine, DataSet set, String columnName, int index, int maxRecords)
            throws DSException, JRScheduleException
        {
            JRLog.trace(6, "1eeeeeeeeeeeee, colName: " + columnName);
            String dataSource = set.getDataSourceName();
            String queryName = set.getQueryName();
            Object object = null;
            JetUResourceEntity resource = set.getCurrentUniverse().getResourceByName(dataSource, queryName, columnName);

            DbColDesc dbcoldesc = resource.getColDesc();
            // The looked-up descriptor is renamed to the requested column name, and that
            // descriptor is both the leaf level's grouping column and the second column of the
            // record model.
            dbcoldesc.colName = columnName;
            JRLog.trace(6, "1eeeeeeeeeeeee, colName: " + dbcoldesc.getColName());
            int depth = 0;

            GroupModel groupModel = new GroupModel(null, null, null, depth, -1, -1, -1, null, -1);
            NormalGroupBreaker normalGroupBreaker = new NormalGroupBreaker(groupModel);
            groupModel.setBreaker(normalGroupBreaker);

            LeafGroupModel leafGroupModel = new LeafGroupModel(dbcoldesc, null, groupModel, depth + 1, -1, 0, -1, null, -1);

            normalGroupBreaker = new NormalGroupBreaker(leafGroupModel);
            leafGroupModel.setBreaker(normalGroupBreaker);


            LeafGroupList leafGroupList = leafGroupModel.getList();

            // The record model lists two column descriptors, a new one first and the grouped
            // column second, and the leaf group list is set as its groupable.
            DbColDesc[] hm = new DbColDesc[]{new DbColDesc(null, 4, 0, 0, 2), dbcoldesc};
            RecordModelInfo recordModelInfo = new RecordModelInfo(hm);

            recordModelInfo.setGroupable(leafGroupList);

            groupModel.setRecordModelInfo(recordModelInfo);

            // maxRecords is passed to createGroupQuery, and index matches the id the caller gave
            // the raw query.
            JGroupQuery jGroupQuery = dataEngine.createGroupQuery(maxRecords);
            jGroupQuery.setBaseId(index);
            jGroupQuery.setGroupModel(groupModel);
            jGroupQuery.setFormulaQueue(new FormulaQueue());
            GroupQueryOption option = new GroupQueryOption();

            option.setSingleThread(engine.isSingleThread());
            jGroupQuery.setOption(option);
            JavaFormula javaFormula = loadJavaFormula(set.getCurrentUniverse(), dataSource);
            // The loaded formula's user name field is set to the engine's user before the query
            // takes the formula.
            javaFormula.__sys__USERNAME.set(engine.getUserName());
            jGroupQuery.setJavaFormula(javaFormula);

            return jGroupQuery;
        }
}
