/*
 * Runs an Oracle stored procedure described by an ampersand-separated settings string and returns
 * the ref cursor it opens as a JDBC ResultSet. getResultSet clears the three vectors, parses the
 * settings into fields, opens a connection, reads the procedure's column metadata into a table
 * indexed by parameter position, binds values and OUT registrations, executes, and fetches the
 * cursor at refCursorIndex. The connection, statement and result set stay in fields until
 * releaseResultSet closes them. The static separator and date format fields are shared by every
 * instance.
 */
package jet.datasource.oracle;

import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

import jet.datasource.JRUserDataSource;
import jet.datasource.JRUserDataSourceException;
import jet.log.JRLogger;

import oracle.jdbc.OracleCallableStatement;

import toolkit.db.DbTools;
import toolkit.db.ParameterFormatInvalid;
import toolkit.db.ProcParaInfo;
import toolkit.db.gui.ConnectionsBroker;

public class OracleProcedureUDS implements JRUserDataSource {
  /**
   * Separates key=value pairs in the settings string; parseSettings turns a doubled "&&" into one
   * literal '&'.
   */
  public static char strParaSeparator = '&';
  /**
   * These three patterns are handed to SimpleDateFormat in prepareParameter to parse DATE, TIME
   * and TIMESTAMP values.
   */
  public static String dateFormat = DbTools.DEF_DATE_FORMAT;
  public static String timeFormat = DbTools.DEF_TIME_FORMAT;
  public static String timestampFormat = DbTools.DEF_TIMESTAMP_FORMAT;
  public static String strParaValueSeparator = ",";
  /**
   * A backslash-comma inside PARAMVALUE is first collapsed to a backslash, then restored to a
   * comma after tokenizing, so "a\,b,c" yields the values "a,b" and "c".
   */
  public static String strParaValueTranferSymbol = "\\,";
  public static String strParaValueReplaceSymbol = "\\";

  /**
   * These three are opened by getResultSet and stay open until releaseResultSet closes them.
   */
  Connection connection = null;
  ResultSet   resultSet = null;
  CallableStatement statement = null;

  String rawSettings;
  String driver;
  String url;
  String user;
  String password;
  String owner;
  String procName;
  String sql;
  /**
   * Parsed into refCursorIndex, the 1-based position registered as the ref cursor and read after
   * execution.
   */
  String refCursorIndexText;
  String paramValue;

  /**
   * Values in PARAMVALUE order; setValue hands them out one by one to the IN positions, in
   * position order.
   */
  Vector paramValues = new Vector();
  /**
   * Indexed by JDBC parameter position; slot 0 is a placeholder, so real entries start at 1.
   */
  Vector paramInfos = new Vector();
  /**
   * Integer positions to register as OUT parameters; membership is checked with equals on new
   * Integer objects.
   */
  Vector outParamIndexes = new Vector();

  String outParamIndexText = null;

  //0表示没有指定backIndex, REFCURSOR应该是大于零的
  int refCursorIndex = 0;

  private static JRLogger logger = JRLogger.getLogger(OracleProcedureUDS.class.getName());

  // //////////////////////////////////////////////////////////////////////////
  // /// 公有方法
  // //////////////////////////////////////////////////////////////////////////

  /**
   * Creates a new instance of OracleProcedureUDS
   */
  public OracleProcedureUDS() {
  }


  public ResultSet getResultSet(String settings) throws
      JRUserDataSourceException {
    try {
      rawSettings = settings;
      // Clearing first keeps values and positions from an earlier call from leaking into this one.
      paramValues.removeAllElements();
      paramInfos.removeAllElements();
      outParamIndexes.removeAllElements();
      // The order matters: the connection needs the parsed url and credentials, the metadata step
      // needs refCursorIndex and outParamIndexes, and run needs sql and the filled paramInfos.
      parseSettings();
      openConnection();
      loadParameterInfo();
      run();
      return resultSet;
    }
    catch (SQLException e) {
      throw new JRUserDataSourceException(e.getMessage());
    }
    catch (ClassNotFoundException e) {
      throw new JRUserDataSourceException(e.getMessage());
    }
    catch (ParameterFormatInvalid e) {
      throw new JRUserDataSourceException(e.getMessage());
    }
    catch (NumberFormatException e) {
      throw new JRUserDataSourceException(e.getMessage());
    }
    catch (IllegalArgumentException e) {
      throw new JRUserDataSourceException(e.getMessage());
    }
    catch (ParseException e) {
      throw new JRUserDataSourceException(e.getMessage());
    }
  }

  public void run() throws SQLException, ParameterFormatInvalid,
      NumberFormatException ,
      IllegalArgumentException ,
      ParseException {
    // The SQL needs one placeholder for every position that prepareParameter binds or registers.
    statement = connection.prepareCall(sql);
    prepareParameter();
    statement.execute();
    // The cast requires the Oracle driver's statement, and the cursor is read from the position
    // registered with type -10.
    resultSet = ( (OracleCallableStatement) statement).getCursor(refCursorIndex);
  }

  /**
   * 释放结果集(释放数据库连接等)
   */
  public void releaseResultSet() throws JRUserDataSourceException {
    // Closes in reverse order of opening and nulls each field, so a second call does nothing; if
    // one close throws, the later ones are skipped.
    try {
      if (resultSet != null) {
        resultSet.close();
        resultSet = null;
      }
      if (statement != null) {
        statement.close();
        statement = null;
      }
      if (connection != null) {
        connection.close();
        connection = null;
      }
    }
    catch (SQLException e) {
      throw new JRUserDataSourceException(e.getMessage());
    }
  }

  private void loadParameterInfo() throws SQLException {
    DatabaseMetaData dmd = connection.getMetaData();
    String owner2 = null;
    // A dotted name such as "pkg.get_rows" passes "PKG" as the catalog argument and keeps
    // "get_rows" as procName, which is upper-cased for the query.
    int index = this.procName.indexOf(".");
    if (index >= 0) {
      owner2 = this.procName.substring(0, index).toUpperCase();
      this.procName = this.procName.substring(index + 1);
    }

    // A missing or empty OWNER matches every schema.
    ResultSet rs = dmd.getProcedureColumns(owner2,(this.owner == null || this.owner.equals("")) ? "%" : this.owner.toUpperCase(), procName.toUpperCase(), "%");
    Object o = null;
    //paraIndex从1开始
    int paraIndex = 1;
    //PROCEDURE's return Index=0
    ProcParaInfo info = null;
    // Placeholder at index 0 so each entry's index equals its 1-based JDBC position.
    paramInfos.addElement(new Object());
    Vector v = new Vector();
    String name = null;
    int type = -1;
    String typeName = null;
    // Columns follow the standard getProcedureColumns layout: 4 name, 5 column kind, 6 SQL type, 7
    // type name. Every IN column takes the next position; any other column takes it only if that
    // position is the ref cursor or a listed OUT index, and otherwise it is skipped without
    // advancing. For example, with (p_id IN, p_cur OUT) and REFCURSORINDEX=2, p_id gets position 1
    // and p_cur gets position 2 as the cursor.
    while (rs.next()) {
      // Names already seen are skipped, so a repeated column name only ever fills one position.
      name = rs.getString(4);
      //跳过同名的参数
      if (v.indexOf(name) != -1) {
        continue;
      }
      else {
        v.addElement(name);
      }
      type = rs.getInt(5);
      typeName = rs.getString(7);
      if (type == DatabaseMetaData.procedureColumnIn) {
        info = new ProcParaInfo(paraIndex, name,
                                type,
                                rs.getInt(6),
                                typeName,
                                rs.getInt(8),
                                rs.getInt(9),
                                rs.getShort(10),
                                rs.getShort(11),
                                rs.getShort(12),
                                true, "");
        // Pads with nulls so setElementAt does not throw on an index past the end.
        while (paraIndex >= paramInfos.size()) {
          paramInfos.add(null);
        }
        paramInfos.setElementAt(info, paraIndex);
        paraIndex ++;
      }
      else {
        // The cursor entry uses the same -10 type code that prepareParameter registers.
        if (paraIndex == refCursorIndex) {
          info = new ProcParaInfo(refCursorIndex, "", DatabaseMetaData.procedureColumnOut ,
            -10, "Ref Cursor", 0, 0, (short) 0,
              (short) 0, (short) 0, false, "");
          while (paraIndex >= paramInfos.size()) {
            paramInfos.add(null);
          }
          paramInfos.setElementAt(info, refCursorIndex);
          paraIndex ++;
        }
        else if (outParamIndexes.contains(new Integer(paraIndex))) {
          info = new ProcParaInfo(paraIndex, "", DatabaseMetaData.procedureColumnOut ,
                                  rs.getInt(6),
                                  typeName,
                                  rs.getInt(8),
                                  rs.getInt(9),
                                  rs.getShort(10),
                                  rs.getShort(11),
                                  rs.getShort(12),
                                  false, "");
          while (paraIndex >= paramInfos.size()) {
            paramInfos.add(null);
          }
          paramInfos.setElementAt(info, paraIndex);
          paraIndex ++;
        }
      }
    }
    rs.close();
    // Values can only be assigned once all positions are known.
    setValue();
  }

  //参数索引从1开始
  private void setValue() {
    int count = paramInfos.size();
    Object o = null;
    int valueIndex = 0;
    // With position 1 IN, 2 the cursor and 3 IN, and the values "7" and "x", position 1 gets "7"
    // and position 3 gets "x". Fewer values than IN positions makes elementAt throw.
    for (int i = 1; i < count; i++) {
      ProcParaInfo info = (ProcParaInfo) paramInfos.elementAt(i);
      if ( (i != this.refCursorIndex)&&
          (!this.outParamIndexes.contains(new Integer(i))) &&
          (info!=null) ) {
        info.setValue((String) paramValues.elementAt(valueIndex++));
      }
    }
  }

  private void parseSettings() throws JRUserDataSourceException {
    // Each single '&' becomes a newline so Properties.load reads one pair per line;
    // "URL=x&USER=a&&b" becomes "URL=x\nUSER=a&b".
    char[] rawChars = rawSettings.toCharArray();
    String strCorrentedSettings = "";
    for (int i = 0; i < rawChars.length; i++) {
      if (rawChars[i] == strParaSeparator) {
        if (i + 1 >= rawChars.length || rawChars[i + 1] != strParaSeparator) {
          strCorrentedSettings = strCorrentedSettings + "\n";
        }
        else {
          strCorrentedSettings = strCorrentedSettings +
              String.valueOf(strParaSeparator);
          i++;
        }
      }
      else {
        strCorrentedSettings = strCorrentedSettings +
            String.valueOf(rawChars[i]);
      }
    }

    StringReader sbis = new StringReader(
        strCorrentedSettings);
    Properties properties = new Properties();
    try {
      // Properties.load drops a backslash that comes before an ordinary character, so the
      // backslash-comma escape must be written with a doubled backslash in the settings to survive
      // loading.
      properties.load(sbis);
    }
    catch (IOException ex) {
      throw new JRUserDataSourceException(ex.getMessage());
    }

    driver = properties.getProperty("DRIVER");
    url = properties.getProperty("URL");
    user = properties.getProperty("USER");
    password = properties.getProperty("PSWD");
    owner = properties.getProperty("OWNER");
    procName = properties.getProperty("PROCNAME");
    sql = properties.getProperty("SQL");
    refCursorIndexText = properties.getProperty("REFCURSORINDEX");
    // A missing or non-numeric REFCURSORINDEX throws NumberFormatException here.
    refCursorIndex = Integer.parseInt(refCursorIndexText);

    outParamIndexText = properties.getProperty("OUTPARAMINDEX");
    if (outParamIndexText !=null &&outParamIndexText.trim().length() >= 0) {
      MyStringTokenizer parmScan = new MyStringTokenizer(outParamIndexText,
          strParaValueSeparator);
      String str2 = null;
      while (parmScan.hasMoreTokens()) {
        str2 = parmScan.nextToken();
        if (str2 != null) {
            str2 = this.replace(str2, strParaValueReplaceSymbol,
                                strParaValueSeparator);
        }
        // Each token becomes an Integer after any backslash is turned into a comma; a non-numeric
        // token throws NumberFormatException.
        outParamIndexes.addElement(
            new Integer(str2));
      }
    }
    else {
      // When OUTPARAMINDEX is absent, the single null never equals a position, so no OUT
      // parameters are registered.
      outParamIndexes.add(null);
    }

    paramValue = properties.getProperty("PARAMVALUE");
    if (paramValue != null &&
        paramValue.trim().length() >= 1) {
      if (paramValue != null) {
        // Collapses the backslash-comma escape to a lone backslash before tokenizing, so an
        // escaped comma does not split a value.
        paramValue = replace(paramValue, strParaValueTranferSymbol,
                             strParaValueReplaceSymbol);
        MyStringTokenizer parmScan = new MyStringTokenizer(paramValue,
            strParaValueSeparator);
        String str = null;
        while (parmScan.hasMoreTokens()) {
          str = parmScan.nextToken();
          if (str != null) {
            str = this.replace(str, this.strParaValueReplaceSymbol,
                               strParaValueSeparator);
          }
          paramValues.addElement(str);
        }
      }
    }
    else {
      // A missing or blank PARAMVALUE leaves one null value, which setValue gives to the first IN
      // position.
      paramValues.addElement(null);
    }

    return;
  }

  protected void prepareParameter() throws SQLException, ParameterFormatInvalid,
      NumberFormatException ,
      IllegalArgumentException ,
      ParseException {
    Object o = null;
    //index从1开始
    int count = paramInfos.size();
    // Each position is registered as the cursor, registered as OUT with the SQL type stored in its
    // ProcParaInfo, or bound from its string value according to that type.
    for (int i = 1; i < count; i++) {
      if (i == this.refCursorIndex) {
        // -10: Oracle ref cursor type
        statement.registerOutParameter(refCursorIndex, -10);
      }
      else if (this.outParamIndexes.contains(new Integer(i))) {
        statement.registerOutParameter(i
                                       , ( (ProcParaInfo) paramInfos.
                                          elementAt(i)).getSQLType());
      }
      else {
        ProcParaInfo info = (ProcParaInfo) paramInfos.elementAt(i);
        switch (info.getSQLType()) {
          case java.sql.Types.BIT:
            // Only the exact string "1" binds true; any other value binds false.
            statement.setBoolean(i,
                                 info.getValue().equals("1") ? true : false);
            break;
          case java.sql.Types.TINYINT:
            statement.setByte(i,
                              Byte.parseByte(info.getValue()));
            break;
          case java.sql.Types.BIGINT:
            statement.setLong(i, Long.parseLong(info.getValue()));
            break;
          case java.sql.Types.LONGVARBINARY:
          case java.sql.Types.VARBINARY:
          case java.sql.Types.BINARY:
            // Uses the platform default charset to turn the string into bytes.
            statement.setBytes(i, info.getValue().getBytes());
            break;
          case java.sql.Types.LONGVARCHAR:
          case java.sql.Types.CHAR:
          case java.sql.Types.VARCHAR:
            statement.setString(i, info.getValue());
            break;
          case java.sql.Types.NUMERIC:
          case java.sql.Types.DECIMAL:
            //如果允许用户传入null,则必须提前预检有无null对NumberFormatException的抛出
            if (info.getValue() == null) {
              // NUMERIC and DECIMAL are the only types that bind SQL NULL from a null value; the
              // integer parses throw NumberFormatException on null.
              statement.setBigDecimal(i, null);
            }
            else {
              statement.setBigDecimal(i, new BigDecimal(info.getValue()));
            }
            break;
          case java.sql.Types.INTEGER:
            statement.setInt(i, Integer.parseInt(info.getValue()));
            break;
          case java.sql.Types.SMALLINT:
            statement.setShort(i, Short.parseShort(info.getValue()));
            break;
          case java.sql.Types.FLOAT:
          case java.sql.Types.DOUBLE:
            statement.setDouble(i,
                                (new Double(info.getValue())).doubleValue());
            break;
          case java.sql.Types.REAL:
            statement.setFloat(i, (new Float(info.getValue())).floatValue());
            break;
          case java.sql.Types.DATE:
            // A value that does not match the static pattern throws ParseException, which
            // getResultSet wraps.
            Date date = (new SimpleDateFormat(dateFormat)).parse(info.
                getValue());
            statement.setDate(i, new java.sql.Date(date.getTime()));
            break;
          case java.sql.Types.TIME:
            Date time = (new SimpleDateFormat(timeFormat)).parse(info.
                getValue());
            statement.setTime(i, new Time(time.getTime()));
            break;
          case java.sql.Types.TIMESTAMP:
            Date tmstmp = (new SimpleDateFormat(timestampFormat)).
                parse(info.getValue());
            statement.setTimestamp(i, new Timestamp(tmstmp.getTime()));
            break;
          case java.sql.Types.OTHER:
            statement.setObject(i, info.getValue());
            break;
          // SQL types not listed here are left unbound.
          default:
            break;
        }
      }
    }
  }

  private void openConnection() throws SQLException, ClassNotFoundException {
      // The url, user, password and driver come from parseSettings, so that step must run first.
      connection = ConnectionsBroker.getConnection(url, user, password, driver);
  }

  /**
   * Replaces every occurrence of replaceThis in str with replaceFor.
   * @param str String
   * @param replaceThis String
   * @param replaceFor String
   * @return String
   */
  String replace(String str, String replaceThis, String replaceFor) {
    StringBuffer outStr = new StringBuffer();
    int src_len = str.length();
    int len = replaceThis.length();
    int dest_len = replaceFor.length();

    int from = 0;
    int scrLen = 0;

    int temp = 0;
    // An empty input returns an empty string without scanning.
    if (src_len > 0) {
      for (int i = 0; i < src_len - len + 1; i++) {
        if (str.substring(i, i + len).compareTo(replaceThis) == 0) {
          outStr.append(str.substring(temp, i));
          outStr.append(replaceFor);
          // Matches do not overlap: after a match, scanning resumes right after it. For example,
          // "a\b,c" with "\" replaced by "," appends "a", then ",", sets temp to 2, and the tail
          // makes "a,b,c".
          i = i + len - 1;
          temp = i + 1;
        }
      }
      // Appends the text after the last match, or the whole input when nothing matched.
      outStr.append(str.substring(temp, src_len));
    }
    return outStr.toString();
  }

}
