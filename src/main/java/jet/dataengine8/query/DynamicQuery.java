/*
 * Describes a raw-data query whose data is defined by a DataDescription rather than by a named
 * catalog query, together with pass-1 formulas. check requires a description and at least one
 * mapping name. Depending on bits in the description's type, it then checks data source and
 * mapping names, rewrites parameter and filter names, checks the query name, and swaps
 * mapping-name bind entries for resource names. close takes any catalog result set from the
 * description and closes it after the base close. supportPushdown is always false for this kind.
 */
package jet.dataengine8.query;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import jet.JRStopEngineException;
import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.ExpressionToolKit;
import jet.dataengine.api.query.DataDescription;
import jet.dataengine.api.query.JDynamicQuery;
import jet.dataengine.api.query.JQuery;
import jet.dataengine.api.query.MappingNameBindInfo;
import jet.dataengine.api.query.ParameterValueList;
import jet.formula.JetRptFormula;
import jet.universe.JetUDatabase;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUUniverse;

public class DynamicQuery extends ARawDataQuery implements JDynamicQuery {

    // ------- Indent
    private static String indentName = "DynamicQuery";

    /**
     * Source of the catalog, data source name, query name, bind entries and, for catalog result
     * sets, the ResultSet; check rejects null with 1059.
     */
    private DataDescription dataDescription;

    /**
     * Pass1 formulas of this query.
     * Zero length is valid.
     *
     * @see #pass1Formulas
     * @see #getPass1Formulas
     * @see #setPass1Formulas
     */
    private JetRptFormula[] pass1Formulas = ARawDataQuery.ZERO_FORMULA_ARRAY;


    public DynamicQuery(QueryManager queryMgr, int querySequenceID) throws DSException {
        super(queryMgr, querySequenceID);

        // Logs message 1007 with the label "Dynamic Query" and the sequence id.
        log.externalDebug(1007, new Object[]{"Dynamic Query", String.valueOf(querySequenceID)});

    }

    public DataDescription getDataDescription() throws DSException {
        // operation policy: deny after close

        super.checkClose();

        return dataDescription;
    }

    public void setDataDescription(DataDescription dataDescription) throws DSException {
        // operation policy: deny after close, execute, set

        super.checkClose();
        super.checkCanBeChange();
        this.dataDescription = dataDescription;
    }

    public JetRptFormula[] getPass1Formulas() throws DSException {
        // operation policy: deny after close
        try {
            super.checkClose();

            // Returns a copy, so a caller that edits it leaves the stored formulas unchanged.
            return pass1Formulas.clone();
        } catch (Throwable exp) {
            throw rethrow(exp);
        }
    }

    public void setPass1Formulas(JetRptFormula[] pass1Formulas) throws DSException {
        // operation policy: deny after close, executed, set
        try {
            super.checkClose();
            super.checkCanBeChange();
            // A null argument keeps the previous formulas instead of clearing them.
            if (pass1Formulas != null) {
                this.pass1Formulas = pass1Formulas.clone();
            }
        } catch (Throwable exp) {
            // rethrow throws exp itself, so DSException passes out without a wrapper.
            throw rethrow(exp);
        }
    }


    public void check() throws DSException, JRStopEngineException {
        super.check();

        if (dataDescription == null)
            throw new DSException(1059);

        // Debug-only listing of the result set's column names, then labels, then type codes, each
        // group ended by a tab. An SQLException stops the listing, and whatever was gathered so
        // far is still logged.
        if (log.isDebugEnabled()) {
            if (dataDescription.getType() == DataDescription.CATALOG_RESULT_SET) {
                    if (dataDescription.getResultSet() != null) {
                        StringBuffer sb = new StringBuffer();
                        try {
                            ResultSetMetaData rsmd = dataDescription.getResultSet().getMetaData();
                            int columnCount = rsmd.getColumnCount();
                            int[] columnTypes = new int[columnCount + 1];
                            for (int i = 1; i <= columnCount; i++) {
                                columnTypes[i] = rsmd.getColumnType(i);
                                sb.append("ColumnName: " + rsmd.getColumnName(i));
                            }
                            sb.append("\t");
                            for (int i = 1; i <= columnCount; i++) {
                                sb.append(" ColumnLabel: " + rsmd.getColumnLabel(i));
                            }
                            sb.append("\t");
                            for (int i = 1; i <= columnCount; i++) {
                                sb.append(" dataType: " + rsmd.getColumnType(i));
                            }
                            sb.append("\t");
                        } catch (SQLException exp) {
                        }
                        this.log.debug(sb.toString());
                    }
            }
        
        }

        // A null array and an empty array both fail with 1060.
        if ((mappingNames == null) || (mappingNames.length < 1))
            throw new DSException(1060);

        // Each type bit is tested separately, so one description can trigger any combination of
        // the three blocks below; each mask equals its compared value, for example 0x100 is 256.
        if ((dataDescription.getType() & 0x100) == 256) {

            JetUUniverse catalog = dataDescription.getCatalog();
            String dataSourceName = dataDescription.getDataSourceName();
            checkDataSourceName(catalog, dataSourceName);
            checkMappingName(catalog, dataSourceName);

            // The parameter list is renamed only when it is a real list, neither null nor the
            // NULL_ParameterList placeholder.
            if ((parameterValueList != null) && (parameterValueList != ParameterValueList.NULL_ParameterList)) {
                parameterValueList.updateParameterName(catalog.getDatabase(dataSourceName));
            }

            filters = ExpressionToolKit.replaceAllName(catalog.getDatabase(dataSourceName), filters);
        }

        if ((dataDescription.getType() & 0x400) == 1024) {
            checkQueryName(dataDescription.getCatalog(), dataDescription.getDataSourceName(),
                    dataDescription.getQueryName());
        }

        // Each entry in the array returned by getMappingNameBindInfoRefs is overwritten when the
        // database resolves its mapping name: the new entry has the entity's resource name and the
        // same field index. Names that do not resolve are left as they were.
        if ((dataDescription.getType() & 0x20000) == 131072) {
            MappingNameBindInfo[] mappingNameBindInfoRefs = dataDescription.getMappingNameBindInfoRefs();
            JetUUniverse catalog = dataDescription.getCatalog();
            String dataSourceName = dataDescription.getDataSourceName();
            JetUDatabase database = catalog.getDatabase(dataSourceName);
            for (int i = 0, stop = mappingNameBindInfoRefs.length; i < stop; i++) {
                MappingNameBindInfo mappingNameBindInfoRef = mappingNameBindInfoRefs[i];

                JetUResourceEntity resourceEntity = database.getResourceByName(mappingNameBindInfoRef.getMappingName());
                if (resourceEntity != null)
                    mappingNameBindInfoRefs[i] = new MappingNameBindInfo(resourceEntity.getResourceName(), mappingNameBindInfoRef
                            .getFieldIndex());
            }
        }
    }

    public void dump() throws DSException {
        // operation policy: deny after close

        checkClose();

        // Unlike the other query kinds, output needs only debug logging, not ad hoc mode.
        if (!log.isDebugEnabled()) return;

        log.debug("Dynamic query: ");
        log.indent(indentName);

        super.dump();

        if (dataDescription == null)
            log.debug("data description is null.");
        else dataDescription.dump();

        log.debug("Pass1 formulas: size = " + pass1Formulas.length);
        log.indent(indentName);
        for (int i = 0, stop = pass1Formulas.length; i < stop; i++) {
            JetRptFormula formula = pass1Formulas[i];
            log.debug(formula.getName());
        }
        log.deIndent(indentName);
        log.debug("End Pass1 formulas.");

        log.deIndent(indentName);
        log.debug("End Dynamic query.");
    }

    public JQuery copy(int newQuerySequenceID) throws DSException {
        try {
            super.checkClose();

            DynamicQuery ret = new DynamicQuery(manager, newQuerySequenceID);

            copyRawDataQuery(ret);

            // The description is cloned only when present, and mappingNames is always cloned; the
            // formula array is cloned only when it is not the shared empty constant.
            if (dataDescription != null) ret.dataDescription = (DataDescription) dataDescription.clone();
            ret.mappingNames = mappingNames.clone();

            if (pass1Formulas != ARawDataQuery.ZERO_FORMULA_ARRAY)
                ret.pass1Formulas = pass1Formulas.clone();

            return ret;
        } catch (Throwable exp) {
            throw rethrow(exp);
        }
    }

    public boolean supportPushdown() {
        return false;
    }


    /**
     * After this, pass1Formulas is null, so getPass1Formulas and dump can no longer be used on
     * this query.
     */
    protected void clearMemory() {
        super.clearMemory();

        this.dataDescription = null;

        this.pass1Formulas = null;
    }

    public void close() throws DSException {
        // The result set is taken from the description before super.close so it can still be
        // closed afterwards, whatever the base close does to this query's fields. Only
        // CATALOG_RESULT_SET descriptions supply one, and an SQLException from closing it is
        // ignored.
        ResultSet rs = null;
        if (dataDescription != null && dataDescription.getType() == DataDescription.CATALOG_RESULT_SET)
            rs = dataDescription.getResultSet();
        super.close();
        if (rs != null) {
            try {
            rs.close();
        } catch (SQLException se) {
        }
        }
    }

    // Rethrows the throwable unchanged, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
