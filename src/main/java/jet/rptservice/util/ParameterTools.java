/*
 * Gathers the parameter descriptors a query depends on, orders them, and fills in their selectable
 * values. getParamsInQuery asks a parser for the parameter names in the query and looks each one
 * up. collectParams then follows import parameters recursively into one map keyed by upper-case
 * name. Column-bound descriptors are flagged with 4 and have their referring parameters
 * registered. sort orders descriptors through ParameterSortor, and getShowValue sorts them and
 * then queries values for each flagged descriptor, passing the whole set so a descriptor that
 * refers to others can be resolved.
 */
package jet.rptservice.util;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import jet.dataengine.api.DSException;
import jet.dataengine.util.IParseParametersForQuery;
import jet.dataengine.util.ParseParametersForQueryFactory;
import jet.exception.InvalidParameterException;
import jet.formula.ParamDesc;
import jet.universe.DataCollection;
import jet.universe.JetUUniverse;
import jet.universe.tools.UniverseTools;

/**
 * This class is used to get the parameters of main report
 *
 */
public class ParameterTools {
    /**
     * Lazily created shared instance; the class keeps no other state.
     */
    private static ParameterTools instance = null;

    private ParameterTools() {
    }

    /**
     * Synchronized so two threads calling this at the same time for the first time cannot each
     * create an instance.
     */
    public static synchronized ParameterTools getInstance() {
        if (instance == null)
            instance = new ParameterTools();
        return instance;
    }

    /**
     * get all parameters in a query, including parameters in cascading sorting
     * and filtering paramters
     */
    public ParamDesc[] getParamsInQuery(JetUUniverse universe,
                                        String dataSourceName, String query) throws DSException {
        // Keyed by upper-case name, so lookups ignore case and duplicates collapse: "Year" and
        // "YEAR" both end up as the single key "YEAR".
        HashMap map = new HashMap();
        String[] names = null;
        IParseParametersForQuery iParse = ParseParametersForQueryFactory
                .CreateParseParametersForQuery(universe, dataSourceName, query);
        // At most one branch runs; a query that is none of SQL, procedure or UDS leaves names
        // null, so the method returns null.
        if (iParse.isSQLQuery()) {
            names = iParse.getParameterNamesInSqlQueryByWherePortionString(null, null);
        } else if (iParse.isProcedureQuery()) {
            names = iParse.getParameterNamesInProcedureQuery();
        } else if (iParse.isUDSQuery()) {
            names = iParse.getParameterNamesInUDSQuery();
        }

        // Returns null rather than an empty array when the query names no parameters, so callers
        // must check for null.
        if (names == null || names.length == 0)
            return null;
        for (int i = 0; i < names.length; i++) {
            String name = names[i].toUpperCase();
            // Skips names already collected, including those pulled in earlier as imports of
            // another parameter.
            if (map.containsKey(name))
                continue;
            // Looked up in the given data source only; names with no descriptor are skipped
            // silently.
            ParamDesc paramDesc = UniverseTools.getParamDesc(name, universe, dataSourceName);
            if (paramDesc != null)
                collectParams(map, paramDesc, universe);
        }

        ParamDesc[] paramDescArray = null;
        // The map can still be empty if no name resolved, in which case the result is null.
        if (!map.isEmpty())
            paramDescArray = (ParamDesc[]) map.values().toArray(new ParamDesc[map.size()]);
        if (paramDescArray != null) {
            // Both tables are built from the full collected set, so each column-bound descriptor
            // is registered against every parameter found, imports included.
            Hashtable pdTable = new Hashtable(map);
            Hashtable bufferTable = new Hashtable(map);
            for (int i = 0; i < paramDescArray.length; i++) {
                String column = paramDescArray[i].getColumn();
                if ((column != null) && (column.length() > 0)) {
                    // The value 4 is what getShowValue checks before querying values, so only
                    // descriptors with a non-empty column get values filled in.
                    paramDescArray[i].setBeColumn(4);
                    paramDescArray[i].addReferParamToVsortParams(pdTable, bufferTable, new Vector());
                }
            }
        }
        return paramDescArray;
    }

    /**
     * collect all parameters in a query
     *
     * @param map   stored parameters
     * @param pDesc parameter desc
     */
    private void collectParams(Map map, ParamDesc pDesc, JetUUniverse universe) {
        // The put happens before recursing, so a parameter that imports itself, directly or
        // through a cycle, is already in the map and is not visited again; this keeps the
        // recursion finite.
        map.put(pDesc.getName().toUpperCase(), pDesc);
        Vector importParamsVec = pDesc.getImportParams();
        if (importParamsVec == null || importParamsVec.isEmpty()) {
            return;
        }

        String dataSource = pDesc.getDataSource();
        for (int i = 0; i < importParamsVec.size(); i++) {
            String importParam = ((String) importParamsVec.elementAt(i))
                    .toUpperCase();
            if (!map.containsKey(importParam)) {
                // Looks first in the importing descriptor's own data source, then falls back to
                // the universe-wide lookup; imports found in neither place are dropped.
                ParamDesc importParamDesc = UniverseTools.getParamDesc(importParam,
                        universe, dataSource);
                if (importParamDesc == null)
                    importParamDesc = UniverseTools.getParamDesc(importParam, universe);
                if (importParamDesc != null) {
                    collectParams(map, importParamDesc, universe);
                }
            }
        }
    }

    /**
     * parameter sort
     *
     * @param paramDescs parameter descriptors
     * @return sorted parameter descriptors
     */
    public ParamDesc[] sort(ParamDesc[] paramDescs) {
        // A null or empty input is returned as given.
        if (paramDescs == null || paramDescs.length == 0) {
            return paramDescs;
        }
        String[] paramNames = new String[paramDescs.length];
        HashMap paramDescMap = new HashMap();
        for (int i = 0; i < paramDescs.length; i++) {
            // Names are upper-cased to match the map keys; two descriptors whose names differ only
            // in case share one key, and the later one wins.
            paramNames[i] = paramDescs[i].getName().toUpperCase();
            paramDescMap.put(paramNames[i], paramDescs[i]);
        }
        ParameterSortor sortor = new ParameterSortor(paramNames,
                paramDescMap);
        String[] sortedParamNames = sortor.sort();
        ParamDesc[] sortedParamDescs = new ParamDesc[sortedParamNames.length];
        for (int i = 0; i < sortedParamDescs.length; i++) {
            // Each name the sorter returns is mapped back to its descriptor; a name missing from
            // the map would leave a null entry.
            sortedParamDescs[i] = (ParamDesc) paramDescMap.get(sortedParamNames[i]);
        }
        return sortedParamDescs;
    }

    /**
     * set all parameter show value
     *
     * @param sortedDescs parameter descriptors
     * @param universe    universe
     * @param dsName      data source name
     * @param query       query name
     */
    public void getShowValue(ParamDesc[] sortedDescs, JetUUniverse universe, String dsName,
                             String query) throws SQLException, ClassNotFoundException,
            InvalidParameterException {
        if (sortedDescs == null || sortedDescs.length == 0) {
            return;
        }
        // Works on the sorted array from sort, which is a new array, so the order of the caller's
        // array is left unchanged.
        sortedDescs = sort(sortedDescs);
        // Every descriptor keyed by upper-case name, handed to getResultSet for descriptors that
        // refer to other parameters.
        Hashtable parameters = new Hashtable();
        for (int i = 0; i < sortedDescs.length; i++) {
            parameters.put(sortedDescs[i].getName().toUpperCase(), sortedDescs[i]);
        }
        DataCollection dc = new DataCollection();
        for (int i = 0; i < sortedDescs.length; i++) {
            ParamDesc paramDesc = sortedDescs[i];
            // Only descriptors flagged with 4 by getParamsInQuery get values; all others are left
            // untouched.
            if (paramDesc.getBeColumn() == 4) {
                Vector[] returnList = null;
                // A descriptor that refers to no other parameter is queried by its column,
                // columns, distinct flag and format; one that does is resolved against the full
                // parameter table.
                if (!paramDesc.isReferOther()) {
                    returnList = dc.getResultSet(universe, dsName, paramDesc.getColumn(),
                            paramDesc.getColumns(), paramDesc.isDistinct(),
                            paramDesc.getFormat());
                } else {
                    returnList = dc.getResultSet(universe, paramDesc, parameters);
                }

                paramDesc.setValues(returnList[0],
                        Locale.getDefault());
                // The second vector, when present, supplies the display values; a one-element
                // result reuses the raw values for display.
                paramDesc.setShowValues(returnList.length > 1 ?
                        returnList[1] :
                        returnList[0]);
                // The default index is set to the first value only when at least one value came
                // back.
                if (!returnList[0].isEmpty())
                    paramDesc.setDefaultIndex(0);
            }
        }

    }
}
