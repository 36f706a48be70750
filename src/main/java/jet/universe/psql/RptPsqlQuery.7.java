package jet.universe.psql;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import jet.connect.DbDateTime;
import jet.connect.DbValue;
import jet.formula.DataTypeDef;
import jet.formula.JavaFormula;
import jet.formula.JetRptFormula;
import jet.formula.ParamDesc;
import jet.formula.SqlwNode;
import jet.log.JRLogger;
import jet.universe.JetUConnection;
import jet.universe.JetUField;
import jet.universe.JetUFldQueryField;
import jet.universe.JetUFormula;
import jet.universe.JetUJDBCConnection;
import jet.universe.JetUJdbcSupportInfo;
import jet.universe.JetUParameter;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUSupportInfo;
import jet.universe.JetUUniverse;
import jet.util.CharBinaryFormat;

import toolkit.db.DbTools;
import toolkit.db.PsqlQuery;
import toolkit.db.QueryIntf;
import toolkit.db.sql.CritNode;
import toolkit.db.sql.MappingName;
import toolkit.db.sql.ValueExpressionPrimary;

public class RptPsqlQuery extends PsqlQuery implements QueryIntf {
    private static JRLogger logger;

    /**
     * The Universe associated with this Query.
     */
    private transient JetUUniverse universe = null;

    /**
     * The UConnection associated with this Query.
     */
    private transient JetUConnection connection = null;

    /**
     * Query field entities, keyed by resource.
     */
    private transient Hashtable queryFieldEntities = new Hashtable(5);

    /**
     * A collection of SQL segments related to universe formulas
     */
    private transient Hashtable formulaSqlByFormula = new Hashtable(5);

    /**
     * parameter entities corresponding to this query.
     */
    private transient Hashtable formulaEntities = new Hashtable(5);

    private transient Hashtable classTable = null;

    private transient CritNode dateStringNode = null;

    private transient CritNode stringStringNode = null;

    /**
     * Extra name char
     */
    private String strExtraNameChar = DbTools.sExtraNameChar;

    /**
     * quote char
     */
    private String strQuoteChar = DbTools.sQuoteChar;

    /**
     * extra keywords
     */
    private String strExtraKeywords = DbTools.strExtraKeywords;

    /**
     * 设计器的数据源名称
     */
    String dataSourceName = "";

    private String rptUserName;

    /**
     * bind parameter to JQuery parameter object
     *
     * @param obj
     * @param value
     * @param param
     */
    private void bindMappingParam(Object obj,
                                  Object value,
                                  JetUParameter param) {

        if (obj != null) {
            if (obj instanceof MappingName) {
                if (value != null && value instanceof ParamDesc) {
                    ((MappingName) obj).paramVal = getValueOfRptParameter(((ParamDesc) value).type,
                            ((ParamDesc) value).getValue(),
                            universe,
                            connection,
                            ((MappingName) obj).isSqlParam, getSupportInfo());
                    if (((MappingName) obj).paramVal != null) {
                        ((MappingName) obj).localId = false;
                    }
                } else {
                    ((MappingName) obj).paramVal = getValueOfRptParameter(param.type.get(),
                            param.getValue(),
                            universe,
                            connection,
                            ((MappingName) obj).isSqlParam, getSupportInfo());
                    if (((MappingName) obj).paramVal != null) {
                        ((MappingName) obj).localId = false;
                    }
                }
            } else // bind value expr prim
            {
                if (obj instanceof ValueExpressionPrimary) {
                    if (value != null && value instanceof ParamDesc) {
                        ((ValueExpressionPrimary) obj).paramValue = getValueOfRptParameter(((ParamDesc) value).type,
                                ((ParamDesc) value).getValue(),
                                universe,
                                connection,
                                ((MappingName) obj).isSqlParam, getSupportInfo());
                    }
                }
            }
        }
    }

    /**
     * get the SQL String of a formula.
     *
     * @param fml    a formula
     * @param recFld the querysource fields
     * @param univ   the universe
     * @param conn   the connection
     * @return String SQL
     */
    public static String getSqlStringOfFormula(
            JetUFormula fml,
            Hashtable recFld,
            JetUUniverse univ,
            JetUJDBCConnection conn, JetUJdbcSupportInfo spInfo) {
        return getSqlStringOfFormula(fml, recFld, univ, conn, false, spInfo);
    }


    public static String getSqlStringOfFormula(
            JetUFormula fml,
            Hashtable recFld,
            JetUUniverse univ,
            JetUJDBCConnection conn, boolean dAsS, JetUJdbcSupportInfo spInfo) {
        String ss = null;
        SqlwNode whereNode = null;

        if (fml.isConstant()) {
            ss = getSqlStringOfNode(fml, whereNode, recFld, univ, conn, dAsS, spInfo, "");
        } else {
            try {
                whereNode = fml.getSqlWhere();
            } catch (Exception ex) {
                if (logger.isErrorEnabled()) {
                    logger.error("", ex);
                }
            }

            ss = getSqlStringOfNode(fml, whereNode, recFld, univ, conn, spInfo);
        }

        if (ss == null) {
            ss = new StringBuffer().append("@").append(fml.getResourceName()).toString();
        }

        return ss;
    }

    /**
     * Computes the SQL string of each collected formula and stores it.
     *
     * @param recFld the querysource fields
     */
    public void getSqlWhereOfFormula(
            Hashtable recFld) {

        Hashtable recordFieldsRef = recFld;
        JetUFormula fml = null;
        String ss = null;
        SqlwNode whereNode = null;
        Enumeration enumFormula = formulaSqlByFormula.keys();

        while (enumFormula.hasMoreElements()) {
            fml = (JetUFormula) enumFormula.nextElement();
            if (fml != null) {
                if (fml.isConstant()) {
                    ss = getSqlStringOfNode(fml,
                            whereNode,
                            recordFieldsRef,
                            universe,
                            (JetUJDBCConnection) connection, (JetUJdbcSupportInfo) getSupportInfo(), rptUserName);

                    // saving the sql of this formula to report level
                    formulaSqlByFormula.put(fml, ss == null ? "" : ss);
                } else {
                    try {
                        whereNode = fml.getSqlWhere();
                    } catch (Exception ex) {
                        if (logger.isErrorEnabled()) {
                            logger.error("", ex);
                        }
                        continue;
                    }
                    //should get : @{...} + string +...
                    ss = getSqlStringOfNode(fml,
                            whereNode,
                            recordFieldsRef,
                            universe,
                            (JetUJDBCConnection) connection, (JetUJdbcSupportInfo) getSupportInfo(), rptUserName);
                    // saving the sql of this formula to report level
                    formulaSqlByFormula.put(fml, ss == null ? "" : ss);
                } //end of if-else
            } //end if fml!=null
        } //end of while
    }

    /**
     * Computes the SQL string of each collected formula and stores it.
     */
    public void getSqlWhereOfFormula() {
        JetUFormula fml = null;
        String ss = null;
        SqlwNode whereNode = null;
        Enumeration enumFormula = formulaSqlByFormula.keys();

        while (enumFormula.hasMoreElements()) {
            fml = (JetUFormula) enumFormula.nextElement();
            if (fml != null) {
                try {
                    whereNode = fml.getSqlWhere();
                } catch (Exception ex) {
                    if (logger.isErrorEnabled()) {
                        logger.error("", ex);
                    }
                    continue;
                }

                ss = buildFormulaSql(fml, whereNode);

                // saving the sql of this formula to report level
                formulaSqlByFormula.put(fml, ss == null ? "" : ss);
            } //end if
        } //end while
    }

    /**
     * to link SQL from JQuery to report. <br>
     *
     * @see RptPsqlQuery#getSqlWhereOfFormula
     */
    public void resolveFormulaWhere() {

        getSqlWhereOfFormula();

        /**
         * process formulas
         */
        Enumeration enumFormulaEntity = formulaEntities.keys();

        while (enumFormulaEntity.hasMoreElements()) {
            MappingName keyObj = (MappingName) enumFormulaEntity.nextElement();
            JetUFormula formulaObj = (JetUFormula) formulaEntities.get(keyObj);

            if (formulaObj != null && keyObj != null) {
                String objWhere = (String) formulaSqlByFormula.get(formulaObj);
                if (objWhere != null && objWhere.length() > 0) {
                    keyObj.paramVal = objWhere;
                    keyObj.localId = false;
                } else {
                    keyObj.localId = true;
                }
            }
        }
    }

    /**
     * to link SQL from JQuery to report. <br>
     *
     * @see RptPsqlQuery#getSqlWhereOfFormula
     */
    public void resolveFormulaWhere(Hashtable recFields) {
        getSqlWhereOfFormula(recFields);

        Enumeration enumFormulaEntity = formulaEntities.keys();

        while (enumFormulaEntity.hasMoreElements()) {
            MappingName keyObj = (MappingName) enumFormulaEntity.nextElement();
            JetUFormula formulaObj = (JetUFormula) formulaEntities.get(keyObj);

            if (formulaObj != null && keyObj != null) {
                String objWhere = (String) formulaSqlByFormula.get(formulaObj);
                if (objWhere != null && objWhere.length() > 0) {
                    keyObj.paramVal = objWhere;
                    keyObj.localId = false;
                } else {
                    keyObj.localId = true;
                }
            }
        }


    }

    /**
     * SQL string generated from universe formula tree
     */
    private String strFormula;

    /**
     * Return the sql string.
     *
     * @return String. the sql
     */
    public String getFormulaString() {
        return strFormula;
    }

    /**
     * Gets the flag of using local property.
     *
     * @param universeFml may be a universe formula. this parameter parses by
     *                    caller. to improve the performance.
     * @return boolean.
     */
    public boolean getLocalId(JetUFormula universeFml) {

        if (isMirevoObjProtocal()) {
            return true;
        }

        boolean bFlag = false;

        SqlwNode whereNode = null;

        if (universeFml != null) {
            if (universeFml.isConstant()) {
                Vector vTemFlds = universeFml.getRefParamFld();

                int iSize = vTemFlds.size();
                String sFldName = null;

                for (int i = 0; i < iSize; i++) {
                    sFldName = (String) vTemFlds.elementAt(i);
                    queryFieldEntities.put(universe.getResourceByName(sFldName), "");
                }
                bFlag = false;
            } else {
                try {
                    whereNode = universeFml.getSqlWhere();
                } catch (Exception ex) {
                    bFlag = true;
                    return bFlag;
                }
                //should get : @{...} + string +...
                strFormula = getSqlStringOfNode(universeFml,
                        whereNode,
                        null,
                        universe,
                        connection, getSupportInfo(), rptUserName);
                if (strFormula == null) {
                    bFlag = true;
                }
            }
        }

        return bFlag;
    }

    /**
     * according to parameter set from WD to get SQL format data.
     *
     * @param className
     * @param val       the value.
     * @param pu        the universe
     * @param conn      the connection
     * @param isSqlPa
     * @return String
     */
    public static String getValueOfRptParameter(String className,
                                                DbValue val,
                                                JetUUniverse pu,
                                                JetUConnection conn,
                                                boolean isSqlPa,
                                                JetUSupportInfo spInfo) {
        if (val.bNull) {
            return val.toString();
        }

        if (className.equalsIgnoreCase("string")) {
            String strPattern = "XX";
            CharBinaryFormat charBFmt = new CharBinaryFormat(strPattern);
            String strValue = charBFmt.format(val);
            if (isSqlPa) {
                return strValue;
            }
            return convertStringString(strValue);
        } else if (className.equalsIgnoreCase("date")) {
            return convertDateString(((DbDateTime) val).
                    toFormatString(conn.getDateFormat()), pu, conn, spInfo);
        } else if (className.equalsIgnoreCase("time")) {
            return convertDateString(((DbDateTime) val).toFormatString(conn.
                    getTimeFormat()), pu, conn, spInfo);
        } else if (className.equalsIgnoreCase("datetime")) {
            return convertDateString(((DbDateTime) val).toFormatString(conn.
                    getTimestampFormat()), pu, conn, spInfo);
        } else {
            return val.toString();
        }
    }

    public static String convertDateString(String strData,
                                           JetUUniverse univ,
                                           JetUConnection conn,
                                           JetUSupportInfo spInfo) {
        String strCon;

        int iDbType = isWhichDB(spInfo);

        // these database kinds take the date through cdate()
        switch (iDbType) {
            case 2:
            case 4:
                strCon = new StringBuffer().append("cdate('").append(strData).append("')").toString();
                break;
            default:
                strCon = new StringBuffer().append("'").append(strData).append("'").toString();
                break;
        }

        return strCon;
    }

    public static String getConcatOP(JetUSupportInfo spInfo) {
        int iSuport = isWhichDB(spInfo);
        String strOp = " || ";
        // these database kinds concatenate strings with '+'
        switch (iSuport) {
            case 1:

            case 2:
                strOp = " + ";
                break;
        }
        return strOp;
    }

    public String convertDateString(String strData) {

        return convertDateString(strData, universe, connection, getSupportInfo());
    }

    public static String convertStringString(String strVal) {
        return DbTools.makeSqlString(strVal);
    }

    private String buildFormulaSql(JetUFormula fml, SqlwNode whereNode) {
        connection = getUConnection();
        if (connection != null) {
            strExtraNameChar = getSupportInfo().getExtraNameChar();
            strQuoteChar = getSupportInfo().getQuoteChar();
            strExtraKeywords = getSupportInfo().getExtraKeywords();
        }
        String rse = null;

        if (fml != null && fml.isConstant()) {
            JetRptFormula rptFml = fml.createJetRptFormula();

            // executes constant formula
            try {
                JavaFormula jfml = universe.loadJavaFormula(
                        dataSourceName);
                jfml.__sys__USERNAME.set(rptUserName);
                Hashtable newParam = new Hashtable(queryFieldEntities.size());

                for (Iterator iter = queryFieldEntities.values().iterator(); iter.hasNext(); ) {
                    Object ent = iter.next();
                    if (ent instanceof ParamDesc) {
                        ParamDesc pDesc = (ParamDesc) ent;
                        newParam.put(pDesc.getName().toUpperCase(), pDesc.getValue());
                    }
                }
                jfml.params = newParam;
                DbValue fmlValue = rptFml.execConstFML(jfml);

                String className = DataTypeDef.toString(rptFml.formulainfo.formulatype.getDataType());

                if (className.startsWith("'")) {
                    className = className.substring(1, className.length());
                }
                if (className.endsWith("'")) {
                    className = className.substring(0, className.length() - 1);
                }

                String strValue = RptPsqlQuery.getValueOfRptParameter(className,
                        fmlValue,
                        universe,
                        connection,
                        false, getSupportInfo());

                return strValue;
            } catch (Throwable ex) {
                if (logger.isErrorEnabled()) {
                    logger.error("", ex);
                }
            }
        }

        if (whereNode != null) {
            if (universe == null) {
                return null;
            }

            int iDataType = fml.formulainfo.formulatype.getDataType();

            // operator and token codes of the node
            switch (whereNode.getAttr()) {
                case 0:
                    if (iDataType == 5) {
                        rse = getConcatOP(getSupportInfo());
                    } else {
                        rse = " + ";
                    }
                    break;
                case 1:
                    rse = " - ";
                    break;
                case 2:
                    rse = " * ";
                    break;
                case 3:
                    rse = " / ";
                    break;
                case 6:
                    rse = " < ";
                    break;
                case 7:
                    rse = " > ";
                    break;
                case 8:
                    rse = " = ";
                    break;
                case 9:
                    rse = " <= ";
                    break;
                case 10:
                    rse = " >= ";
                    break;
                case 11:
                    rse = " <> ";
                    break;
                case 12:
                    rse = " AND ";
                    break;
                case 13:
                    rse = " OR ";
                    break;
                case 14:
                    rse = buildFormulaSql(fml, whereNode.getRchild());
                    if (rse != null) {
                        rse = new StringBuffer().append("( NOT (").append(rse).append("))").toString();
                    }
                    return rse;
                case 20:
                    return whereNode.getValue();
                case 21:
                    JetUResourceEntity resource =
                            getDatabase().getResourceByName(whereNode.getValue());
                    String strTableName = null;
                    String strFldName = null;

                    if (resource != null) {
                        if (resource instanceof JetUFldQueryField) {
                            JetUFldQueryField fld = ((JetUFldQueryField) resource);
                            strTableName = fld.getTable().getTableName();
                            strFldName = fld.getFldName();
                        } else if (resource instanceof JetUField) {
                            JetUField fld = ((JetUField) resource);
                            strTableName = fld.getTable().getTableName();
                            strFldName = fld.getFldName();
                        } else if (resource instanceof JetUParameter) {
                            JetUParameter param = (JetUParameter) resource;
                            String fldName = param.getResourceName();
                            if (fldName != null) {
                                Object entobj = queryFieldEntities.get(param);
                                if (entobj instanceof ParamDesc) {
                                    return getValueOfRptParameter(((ParamDesc)
                                            entobj).
                                            type,
                                            ((ParamDesc) entobj).
                                            getValue(),
                                            universe,
                                            connection,
                                            false, getSupportInfo());
                                } else {
                                    return getValueOfRptParameter(param.type.get(),
                                            param.getValue(),
                                            universe,
                                            connection,
                                            false, getSupportInfo());
                                }
                            } else {
                                return new StringBuffer().append("@").
                                        append(DbTools.quotedWhenNeed(fldName, strExtraNameChar, strQuoteChar, strExtraKeywords)).
                                        toString();
                            }
                        } else if (resource instanceof JetUFormula) {
                            JetUFormula tmpFml = (JetUFormula) resource;
                            SqlwNode fmlNode = null;

                            try {
                                fmlNode = tmpFml.getSqlWhere();
                            } catch (Exception ex) {
                                return null;
                            }

                            return buildFormulaSql(tmpFml, fmlNode);
                        }
                    }

                    if (strTableName != null && strFldName != null) {
                        String strTemp = new StringBuffer().append(DbTools.quotedWhenNeed(strTableName, strExtraNameChar, strQuoteChar, strExtraKeywords)).
                                append(".").append(DbTools.quotedWhenNeed(strFldName, strExtraNameChar, strQuoteChar, strExtraKeywords)).toString();
                        return strTemp;
                    }
                    return null;
                default:
                    return null;
            }

            String lStr = buildFormulaSql(fml, whereNode.getLchild());
            String rStr = buildFormulaSql(fml, whereNode.getRchild());

            if (lStr != null && rStr != null) {
                return new StringBuffer().append("(").append(rStr).append(rse).append(lStr).append(")").toString();
            }
        }

        return null;
    }

    public static String getSqlStringOfNode(
            JetUFormula fml,
            SqlwNode whereNode,
            Hashtable recFld,
            JetUUniverse univ,
            JetUConnection conn, JetUSupportInfo spInfo) {
        return getSqlStringOfNode(fml, whereNode, recFld, univ, conn, spInfo, "");
    }

    public static String getSqlStringOfNode(
            JetUFormula fml,
            SqlwNode whereNode,
            Hashtable recFld,
            JetUUniverse univ,
            JetUConnection conn, JetUSupportInfo spInfo, String rptUserName) {
        return getSqlStringOfNode(fml, whereNode, recFld, univ, conn, false, spInfo, rptUserName);
    }

    public static String getSqlStringOfNode(
            JetUFormula fml,
            SqlwNode whereNode,
            Hashtable recFld,
            JetUUniverse univ,
            JetUConnection conn, boolean dAsS, JetUSupportInfo spInfo, String rptUserName) {

        String rse = "";

        String strEncl = "";

        String strQuoteChar = "\"";

        String strExtraNam = "";

        if (spInfo != null) {
            strEncl = spInfo.getExtraNameChar();
            strQuoteChar = spInfo.getQuoteChar();
            strExtraNam = spInfo.getExtraKeywords();
        }

        if (fml != null && fml.isConstant()) {
            JetRptFormula rptFml = fml.createJetRptFormula();
            // executes constant formula
            try {
                JavaFormula jfml = univ.loadJavaFormula(
                        fml.getDatabase().getResourceName());
                jfml.__sys__USERNAME.set(rptUserName);

                Hashtable newParam = new Hashtable(recFld.size());

                Enumeration enmKey = recFld.keys();

                Object key = null;
                Object entobj = null;
                Object value = null;
                while (enmKey.hasMoreElements()) {
                    value = enmKey.nextElement();
                    if (value instanceof JetUParameter) {
                        key = ((JetUParameter) value).getResourceName().
                                toUpperCase();
                    } else {
                        key = value;
                    }
                    entobj = recFld.get(value);
                    if (entobj instanceof ParamDesc) {
                        newParam.put(key, ((ParamDesc) entobj).getValue());
                    } else if (value instanceof JetUParameter) {
                        newParam.put(key,
                                ((JetUParameter) value).getParamDesc().getValue());
                    } else {
                        newParam.put(key, entobj.toString());
                    }
                }
                jfml.params = newParam;
                jfml.setCurrentExecutingFormula(rptFml);
                DbValue fmlValue = rptFml.execConstFML(jfml);

                String className = DataTypeDef.toString(rptFml.formulainfo.formulatype.getDataType());

                if (className.startsWith("'")) {
                    className = className.substring(1, className.length());
                }
                if (className.endsWith("'")) {
                    className = className.substring(0, className.length() - 1);
                }

                String strValue = RptPsqlQuery.getValueOfRptParameter(className,
                        fmlValue,
                        univ,
                        conn,
                        dAsS,
                        spInfo);

                return strValue;
            } catch (Throwable ex) {
                if (logger.isErrorEnabled()) {
                    logger.error("", ex);
                }
            }
        }

        if (whereNode != null) {
            if (univ == null) {
                return null;
            }

            int iDataType = fml.formulainfo.formulatype.getDataType();

            // operator and token codes of the node
            switch (whereNode.getAttr()) {
                case 0:
                    if (iDataType == 5) {
                        rse = getConcatOP(spInfo);
                    } else {
                        rse = " + ";
                    }
                    break;
                case 1:
                    rse = " - ";
                    break;
                case 2:
                    rse = " * ";
                    break;
                case 3:
                    rse = " / ";
                    break;
                case 6:
                    rse = " < ";
                    break;
                case 7:
                    rse = " > ";
                    break;
                case 8:
                    rse = " = ";
                    break;
                case 9:
                    rse = " <= ";
                    break;
                case 10:
                    rse = " >= ";
                    break;
                case 11:
                    rse = " <> ";
                    break;
                case 12:
                    rse = " AND ";
                    break;
                case 13:
                    rse = " OR ";
                    break;
                case 14:
                    String strRight = getSqlStringOfNode(fml,
                            whereNode.getRchild(),
                            recFld,
                            univ,
                            conn, spInfo);
                    if (strRight != null) {
                        strRight = new StringBuffer().append("( NOT (").append(strRight).append("))").toString();
                    }
                    return strRight;
                case 20:
                    return whereNode.getValue();
                case 21:
                    JetUResourceEntity resource =
                            conn.getDatabase().getResourceByName(whereNode.getValue());
                    String strTableName = null;
                    String strFldName = null;

                    if (resource != null) {
                        if (resource instanceof JetUFldQueryField) {
                            JetUFldQueryField fld = ((JetUFldQueryField) resource);
                            strTableName = fld.getTable().getTableName();
                            strFldName = fld.getFldName();
                        } else if (resource instanceof JetUField) {
                            JetUField fld = ((JetUField) resource);
                            strTableName = fld.getTable().getTableName();
                            strFldName = fld.getFldName();
                        } else if (resource instanceof JetUParameter) {
                            JetUParameter param = (JetUParameter) resource;
                            String fldName = param.getResourceName();
                            if (fldName != null && recFld != null) {
                                Object entobj = recFld.get(fldName.toUpperCase());
                                if (entobj instanceof ParamDesc) {
                                    return getValueOfRptParameter(((ParamDesc)
                                            entobj).type,
                                            ((ParamDesc) entobj).
                                            getValue(),
                                            univ,
                                            conn,
                                            false,
                                            spInfo);
                                }
                            } else {
                                return new StringBuffer().append("@").
                                        append(DbTools.quotedWhenNeed(fldName, strEncl, strQuoteChar, strExtraNam)).
                                        toString();
                            }
                        } else if (resource instanceof JetUFormula) {
                            JetUFormula tmpFml = (JetUFormula) resource;
                            SqlwNode fmlNode = null;

                            try {
                                fmlNode = tmpFml.getSqlWhere();
                            } catch (Exception ex) {
                                return null;
                            }

                            return getSqlStringOfNode(tmpFml,
                                    fmlNode,
                                    recFld,
                                    univ,
                                    conn, spInfo);
                        }
                    }

                    if (strTableName != null && strFldName != null) {
                        String strTemp = new StringBuffer().append(DbTools.quotedWhenNeed(strTableName, strEncl, strQuoteChar, strExtraNam)).
                                append(".").append(DbTools.quotedWhenNeed(strFldName, strEncl, strQuoteChar, strExtraNam)).toString();
                        return strTemp;
                    }
                    return null;
                default:
                    return null;
            }

            String lStr = getSqlStringOfNode(fml,
                    whereNode.getLchild(),
                    recFld,
                    univ,
                    conn, spInfo);
            String rStr = getSqlStringOfNode(fml,
                    whereNode.getRchild(),
                    recFld,
                    univ,
                    conn, spInfo);

            if (lStr != null && rStr != null) {
                return new StringBuffer().append("(").append(rStr).append(rse).append(lStr).append(")").toString();
            }
        }
        return null;
    }
}
