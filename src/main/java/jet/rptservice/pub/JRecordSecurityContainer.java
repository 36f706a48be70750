/*
 * Works out which row-level restriction applies to one report data set for one user, and keeps it
 * for later queries. The main constructor picks one of three categories. The first is no security.
 * The second is record security: a list of DbValueComparer column conditions built from the data
 * set's RecordSecurity filters and its user column. The third is ACL security: a WHERE string
 * built from the groups of the user's RLS policy. The noRecordForSecurity flag marks a user who is
 * restricted but granted nothing. Callers read the result through the getters, and
 * getMappingNamesInRLS with hasParameters report which mapped names the restriction refers to and
 * whether any is a universe parameter.
 */
package jet.rptservice.pub;

import com.mirevo.interfaces.query.RecordSecurity;
import com.mirevo.interfaces.query.SecurityFilterInfo;
import com.mirevo.util.JRLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Vector;

import jet.acl.JetAcl;
import jet.acl.JetPolicy;
import jet.acl.PermissionManager;
import jet.connect.DbChar;
import jet.connect.DbDate;
import jet.connect.DbDateTime;
import jet.connect.DbTimestamp;
import jet.connect.DbValue;
import jet.cs.jacl.SecurityData;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.tuple.IBooleanExpression;
import jet.reportset.JSecurityEntryException;
import jet.reportset.JetRptDataSet;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.util.ReportTools;
import jet.server.api.SecurityContext;
import jet.universe.JetUJDBCConnection;
import jet.universe.JetUParameter;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUUniverse;
import jet.util.DbValueComparer;
import jet.util.RLSTools;
import jet.util.StringTools;

import toolkit.db.DbTools;
import toolkit.db.PsqlQuery;

public class JRecordSecurityContainer
{
  /**
   * Category codes returned by getCategory. The constructor and the getters also use the literals
   * 0, 1 and 2 for these same values, so the numbers must not change.
   */
  public static final int	NO_SECURITY	= 0;
  public static final int	RECORD_SECURITY	= 1;
  public static final int	ACL		= 2;
  /**
   * True when security applies but grants the user nothing. Both condition getters then return
   * null, and getMappingNamesInRLS returns null.
   */
  private boolean		noRecordForSecurity;
  private int                   category;
  private String		aclWhere;
  /**
   * Groups merged from the RLS policy in the ACL category. They are kept even when empty, and in
   * that case noRecordForSecurity is set.
   */
  private Vector		groups;
  /**
   * Set only when the data set has record security. hasParameters reads both fields, but it
   * reaches them only after a mapping name is found, which never happens while they are null.
   */
  private JetUUniverse		universe;
  private JetRptDataSet		dataSet;
  
  public JRecordSecurityContainer()
  {
    this(false);
  }

  /**
   * secu true gives NO_SECURITY. False gives RECORD_SECURITY with noRecordForSecurity set, so no
   * conditions are ever returned; the no-argument constructor takes this path.
   */
  public JRecordSecurityContainer(boolean secu)
  {
    noRecordForSecurity = false;
    category = NO_SECURITY;
    aclWhere = null;
    groups = null;

    if (secu)
    {
      category = NO_SECURITY;
      return;
    }
    category = RECORD_SECURITY;
    noRecordForSecurity = true;
  }

  /**
   * ParseException comes from a date-typed filter value that the connection's format pattern
   * cannot parse.
   */
  public JRecordSecurityContainer(JetUUniverse univ, JetRptDataSet ds, String userName, SecurityData secData, SecurityContext secCxt)
    throws ParseException
  {
    noRecordForSecurity = false;
    category = NO_SECURITY;
    aclWhere = null;
    groups = null;

    if (JRLog.isTrace(6))
      JRLog.trace(6, new StringBuffer().append("JRecordSecurityContainer()..., userName: ").append(userName).append(" secData: ").append(secData).append(" secCxt: ").append(secCxt).toString());
    if (!ds.hasRecSec())
    {
      category = 0;
      JRLog.trace(6, "has no security, category = NO_SECURITY");
    }
    else
    {
      universe = univ;
      dataSet = ds;

      String connName = ds.getDataSourceName();
      String queryName = ds.getQueryName();
      RecordSecurity rs = ds.getRecordSecurity();
      // A null user becomes the empty string, so DbChar and the admin checks always get a value.
      String user = userName == null ? "" : userName;
      String recordUser = ds.getFunc();

      // Record security is chosen if a RecordSecurity object or a non-empty user column name is
      // present; otherwise the ACL decides.
      if ((rs != null) || ((recordUser != null) && (recordUser.length() > 0)))
      {
        JRLog.trace(6, "record security, category = RECORD_SECURITY");
        category = 1;

        boolean spare = true;
        conditions = new Vector(3);

        // With no RecordSecurity, the only condition is the upper-cased user column compared with
        // the current user using the IN operator. For example, column owner and user bob give
        // column OWNER with value bob.
        if (rs == null)
        {
          DbValueComparer cond = new DbValueComparer();
          cond.columnName = recordUser.toUpperCase();
          cond.value = new DbChar(user);
          cond.operator = DbValueComparer.getOperatorForName("IN");
          conditions.addElement(cond);
        }
        else if (!rs.isAdmin(user))
        {
          // Reached only for non-admins. An admin under a RecordSecurity leaves conditions empty
          // and noRecordForSecurity false, so getConditionForRecord returns null and no filter
          // applies.
          DbValueComparer cond;
          if ((recordUser != null) && (recordUser.length() > 0))
          {
            cond = new DbValueComparer();
            cond.columnName = recordUser.toUpperCase();
            cond.value = new DbChar(user);
            cond.operator = DbValueComparer.getOperatorForName("IN");
            conditions.addElement(cond);
          }

          Vector vRecordCondition = rs.getSecuByUser(user);
          int condNum = vRecordCondition == null ? 0 : vRecordCondition.size();
          for (int k = 0; k < condNum; k++)
          {
            SecurityFilterInfo rsfi = (SecurityFilterInfo)vRecordCondition.elementAt(k);

            cond = new DbValueComparer();
            cond.columnName = rsfi.getColumn().toUpperCase();
            // The value object takes its type from the column's SQL type in this connection and
            // query, and the filter text is parsed into that type below.
            cond.value = DbValue.makeDbValue(univ.getSQLType(connName, queryName, cond.columnName));

            if ((cond.value instanceof DbDateTime))
            {
              String formatPattern;
              // The format pattern depends on the type. DbDate uses the connection's date format,
              // DbTimestamp its timestamp format, and any other DbDateTime its time format. The
              // cast requires a JDBC connection.
              if ((cond.value instanceof DbDate))
                formatPattern = ((JetUJDBCConnection)univ.getDatabase(connName).getConnection()).getDateFormat();
              else
                formatPattern = (cond.value instanceof DbTimestamp) ? ((JetUJDBCConnection)univ.getDatabase(connName).getConnection()).getTimestampFormat() : ((JetUJDBCConnection)univ.getDatabase(connName).getConnection()).getTimeFormat();

              SimpleDateFormat sdf = new SimpleDateFormat(formatPattern);

              String value = rsfi.getValue();
              // A value starting with either quote loses its first and last characters, so 'abc'
              // becomes abc. The last character is dropped without checking that it is a quote.
              if ((value.startsWith("'")) || (value.startsWith("\"")))
                value = value.substring(1, value.length() - 1);
              try {
                long date = sdf.parse(value).getTime();
                ((DbDateTime)cond.value).set(date);
              }
              catch (ParseException pe) {
                throw pe;
              }

            }
            else
            {
              String value = rsfi.getValue();
              if ((cond.value instanceof DbChar))
              {
                // Only character values are unquoted here. trimQuotes removes every leading and
                // trailing single quote, not just one pair.
                value = trimQuotes(value, '\'');
              }

              cond.value.setValue(value);
            }

            cond.operator = DbValueComparer.getOperatorForNameLeft(rsfi.getOperator());
            conditions.addElement(cond);
          }

          // A non-admin with no user column and no filters is marked as granted nothing, rather
          // than left unrestricted.
          if (conditions.size() == 0)
          {
            JRLog.trace(6, "vRecordCondition.size()==0, bNoRecForSec = true.");
            noRecordForSecurity = true;
          }
        }
      }
      else
      {
        JRLog.trace(6, "acl, category = acl");
        category = 2;

        JetAcl acl = null;
        try {
          // If the ACL cannot be read, the user gets no records and the category stays ACL.
          acl = dataSet.getAcl();
        } catch (JSecurityEntryException je) {
          JRLog.error(3, je);
          noRecordForSecurity = true;
          JRLog.trace(6, "get acl throw exception, bNoRecForSec = true.");
          return;
        }

        PermissionManager pm = null;
        // An ACL without valid RLS means no restriction at all.
        if (acl.isValidRLS())
        {
          JetPolicy policy = null;
          // The PermissionManager is built from the security context when there is one, else from
          // the user name and security data. Any failure is logged and leaves policy null, which
          // denies all records to a non-admin below.
          try {
            if (pm != null)
              policy = pm.getRLSPolicy();
            else if (secCxt == null)
              pm = new PermissionManager(acl, user, secData);
            else
              pm = new PermissionManager(acl, secCxt);
            if (pm != null)
              policy = pm.getRLSPolicy();
          }
          catch (Exception e)
          {
            JRLog.error(3, e);
          }
          // Admin status is checked the same way the manager was built: by user name without a
          // context, by the context when there is one.
          if (((secCxt == null) && (!acl.isAdminUser(user))) || ((secCxt != null) && (!acl.isAdmin(secCxt))))
          {
            if (policy != null)
            {
              groups = RLSTools.mergeSCGroups(policy);
              if (groups.size() > 0)
              {
                // The merged groups become the raw WHERE string that getWhereStringForAcl returns
                // and getMappingNamesInRLS parses.
                aclWhere = PsqlQuery.getStringOfWPGroups(groups);
              }
              else
              {
                noRecordForSecurity = true;
                JRLog.trace(6, "vGrp.size()<=0, bNoRecForSec = true.");
              }
            }
            else
            {
              noRecordForSecurity = true;
              JRLog.trace(6, "policy==null, bNoRecForSec = true.");
            }
          }
          else
          {
            JRLog.trace(6, new StringBuffer().append("secCxt: ").append(secCxt).append(" category = NO_SECURITY.").toString());
            category = 0;
          }
        } else {
          JRLog.trace(6, "!acl.isValidRLS(), category = NO_SECURITY.");
          category = 0;
        }
      }
    }
  }

  /**
   * DbValueComparer conditions for the record category. The constructor creates the list only when
   * that category is chosen; otherwise it stays null.
   */
  private Vector conditions;

  public boolean isNoRecordForSecurity()
  {
    return this.noRecordForSecurity;
  }
  public int getCategory() {
    return this.category;
  }
  /**
   * Returns null outside the ACL category or when the user is granted nothing.
   */
  public String getWhereStringForAcl() {
    if (this.category != 2) {
      return null;
    }
    return this.noRecordForSecurity ? null : this.aclWhere;
  }

  /**
   * Returns a shallow copy, so callers can change the list without touching the stored one.
   * Returns null outside the record category, when nothing is granted, or when there are no
   * conditions, as in the admin case.
   */
  public Vector getConditionForRecord()
  {
    if (this.category != 1) {
      return null;
    }
    return (this.noRecordForSecurity) || (this.conditions == null) || (this.conditions.isEmpty()) ? null : (Vector)this.conditions.clone();
  }

  public Vector getVGrp()
  {
    return this.groups;
  }

  /**
   * The universe parameter shadows the field. Returns null whenever getConditionForRecord does;
   * otherwise all conditions are passed together to ReportTools.getOrExpression with a null first
   * argument.
   */
  public IBooleanExpression getIExpressionForRecord(JetUUniverse universe, String connName, String owner)
    throws JRScheduleException, ConditionException
  {
    JRLog.trace(6, "JRecordSecurityContainer.getIExpressionForRecord()...");
    Vector vQueryCond = getConditionForRecord();
    if (vQueryCond == null) {
      return null;
    }

    ArrayList v = new ArrayList();
    v.addAll(vQueryCond);
    IBooleanExpression filter = (IBooleanExpression)ReportTools.getOrExpression(null, v, universe, connName, owner);

    JRLog.trace(6, new StringBuffer().append("End of JRecordSecurityContainer.getIExpressionForRecord(), return: ").append(filter.toExpString()).toString());
    return filter;
  }

  /**
   * Returns null for no security, for a user granted nothing, or when no conditions or no groups
   * exist. Record conditions give their column names in order, with duplicates kept. The ACL
   * category gives the names DbTools finds in the WHERE string, minus special fields, or an empty
   * Vector if that string is blank.
   */
  public Vector getMappingNamesInRLS()
  {
    Vector vMappingNames = null;
    boolean bNamesFound = false;
    if (this.category == 0)
    {
      bNamesFound = false;
    }
    else
    {
      if (this.noRecordForSecurity)
      {
        bNamesFound = true;
      }
      else
      {
        if (this.category == 1)
        {
          Vector vQueryCond = getConditionForRecord();
          if ((vQueryCond != null) && (vQueryCond.size() > 0))
          {
            bNamesFound = true;
            if (vMappingNames == null)
              vMappingNames = new Vector();
            for (int i = 0; i < vQueryCond.size(); i++)
              vMappingNames.addElement(((DbValueComparer)vQueryCond.elementAt(i)).columnName);
            return vMappingNames;
          }
          return vMappingNames;
        }if (this.category == 2)
        {
          Vector vGrp = getVGrp();
          if ((vGrp != null) && (vGrp.size() > 0))
          {
            bNamesFound = true;
            if (vMappingNames == null) {
              vMappingNames = new Vector();
            }
            String queryStr = getWhereStringForAcl();
            if (!StringTools.nullOrAllSpaces(queryStr))
            {
              Vector vMappingNamesFrom = DbTools.getMappingNamesInRawSql(queryStr);
              for (int i = 0; i < vMappingNamesFrom.size(); i++)
              {
                String mappingName = (String)vMappingNamesFrom.elementAt(i);
                // isSpecialField returns -1 for ordinary names; any other result leaves the name
                // out.
                if (DbTools.isSpecialField(mappingName) == -1)
                  vMappingNames.addElement(mappingName);
              }
              return vMappingNames;
            }
          }
        }
      }
    }
    return vMappingNames;
  }

  /**
   * True as soon as one mapping name resolves, in the data set's connection, to a JetUParameter.
   * Names that do not resolve, or that resolve to other entities, are skipped.
   */
  public boolean hasParameters()
  {
    JRLog.trace(6, "JRecordSecurityContainer.hasParameters()...");
    Vector vMappingNames = getMappingNamesInRLS();
    if ((vMappingNames == null) || (vMappingNames.isEmpty()))
    {
      JRLog.trace(6, "End of JRecordSecurityContainer.hasParameters(), no any mapping names, return false");
      return false;
    }

    String connName = this.dataSet.getDataSourceName();
    int i = 0; for (int size = vMappingNames.size(); i < size; i++)
    {
      String mappingname = (String)vMappingNames.elementAt(i);
      JRLog.trace(6, new StringBuffer().append("check mapping name: ").append(mappingname).toString());
      JetUResourceEntity field = this.universe.getDatabase(connName).getResourceByName(mappingname);
      if ((field != null) && ((field instanceof JetUParameter)))
      {
        if (JRLog.isTrace(6))
          JRLog.trace(6, new StringBuffer().append("End of JRecordSecurityContainer.hasParameters(), have parameter ").append(mappingname).append(" at least, return true").toString());
        return true;
      }
    }
    JRLog.trace(6, "End of JRecordSecurityContainer.hasParameters(), no any mapping names, return false");
    return false;
  }

  // strips leading and trailing occurrences of delim
  private String trimQuotes(String str, char delim)
  {
    if (str == null)
      return str;
    int start = 0; int end = str.length();
    int i = 0;
    while ((i < end) && (str.charAt(start + i) == delim))
      i++;
    while ((i < end) && (str.charAt(start + end - 1) == delim))
      end--;

    // start is always 0. With delim ' the string 'ab' gives i=1 and end=3, so the result is ab. A
    // string of only quotes such as '' gives i=2, the second loop stops at once, and the result is
    // empty.
    return (i > 0) || (end < str.length()) ? str.substring(i, end) : str;
  }
}
