/*
 * Holds the settings of a query over a catalog data source: the catalog, data source and query
 * names, parameters, special fields, security context and policy, branch descriptions, record and
 * group models, formulas, option, and an optional input stream factory. Setters call checkClose
 * and checkCanBeChange first. setCannotBeChange fills null option and parameters with shared
 * defaults and freezes each branch description. check then requires the catalog, the data source
 * name, a non-blank query name, the group model, at least one branch, the record model and the
 * special fields, and finally checks the special fields. dump writes output only when ad hoc mode
 * and debug logging are both on.
 */
package jet.dataengine8.query;

import java.util.Vector;

import jet.JRStopEngineException;
import jet.dataengine.api.DSException;
import jet.dataengine.api.dbbuffer.ParallelRecordModel;
import jet.dataengine.api.query.AQueryOption;
import jet.dataengine.api.query.HDSBranchDescription;
import jet.dataengine.api.query.HDSQueryOption;
import jet.dataengine.api.query.JHDSQuery;
import jet.dataengine.api.query.JQuery;
import jet.dataengine.api.query.ParameterValueList;
import jet.dataengine.api.query.SpecialFields;
import jet.dataengine.groupengine.GroupModel;
import jet.dataengine.util.DSLog;
import jet.dataengine.util.StringTools;
import jet.datasource.InputStreamFactory;
import jet.formula.FormulaQueue;
import jet.formula.JavaFormula;
import jet.server.api.SecurityContext;
import jet.universe.JetUUniverse;

public class HDSQuery extends AQuery implements JHDSQuery {
  private static String TAG = "HDSQuery";
  /**
   * Shared zero-length default, so getBranchDescriptions and dump see an empty array rather than
   * null when no branches are set.
   */
  private static final HDSBranchDescription[] EMPTY_BRANCH_DESCRIPTIONS = new HDSBranchDescription[0];
  private JetUUniverse catalog;
  private String dataSourceName;
  private String queryName;
  private ParameterValueList parameterValues;
  private SpecialFields specialFields;
  private SecurityContext securityContext;
  private HDSBranchDescription[] branchDescriptions = EMPTY_BRANCH_DESCRIPTIONS;
  private ParallelRecordModel recordModel;
  private GroupModel groupModel;
  private FormulaQueue formulaQueue;
  private JavaFormula javaFormula;
  private HDSQueryOption option;
  private Vector securityPolicy;
  private Vector auxiliaryList;
  private InputStreamFactory inputStreamFactory = null;
  /**
   * Kept equal to whether inputStreamFactory is non-null, and updated only by
   * setInputStreamFactory.
   */
  private boolean hasStreamFactory = false;

  public HDSQuery(QueryManager manager, int id) throws DSException {
    super(TAG, manager, id);
    this.log.externalDebug(1007, new Object[] { "HDS Query", String.valueOf(id) });
  }

  /**
   * Calls the base freeze before filling defaults. Any null option or parameter list becomes the
   * shared default object, which is not itself frozen.
   */
  public void setCannotBeChange() {
    super.setCannotBeChange();
    if (this.option == null)
      this.option = HDSQueryOption.defaultOption;
    else {
      this.option.setCannotBeChange();
    }
    if (this.parameterValues == null)
      this.parameterValues = ParameterValueList.NULL_ParameterList;
    else {
      this.parameterValues.setCannotBeChange();
    }
    // Freezes each branch element, so every element must be non-null or the loop throws
    // NullPointerException.
    if (this.branchDescriptions != null) {
      int i = 0; for (int n = this.branchDescriptions.length; i < n; i++)
        this.branchDescriptions[i].setCannotBeChange();
    }
  }

  /**
   * Tests run in a fixed order, and the first failure decides the code. For example, a set catalog
   * and data source with queryName "  " gives 1099, because the trimmed name is empty.
   */
  public void check() throws DSException, JRStopEngineException {
    super.check();
    if (this.catalog == null) {
      throw new DSException(1097);
    }
    if (this.dataSourceName == null) {
      throw new DSException(1098);
    }
    if (StringTools.isEmptyStringWithTrim(this.queryName)) {
      throw new DSException(1099);
    }
    if (this.groupModel == null) {
      throw new DSException(1101);
    }
    // Both a null array and a zero-length array give 1102. Because setBranchDescriptions ignores
    // null, an unset query still holds the empty default and fails here.
    if ((this.branchDescriptions == null) || (this.branchDescriptions.length < 1))
    {
      throw new DSException(1102);
    }
    if (this.recordModel == null) {
      throw new DSException(1104);
    }
    if (this.specialFields == null) {
      throw new DSException(1109);
    }

    this.specialFields.check();
  }

  public JetUUniverse getCatalog()
    throws DSException
  {
    super.checkClose();
    return this.catalog;
  }

  public void setCatalog(JetUUniverse catalog) throws DSException {
    super.checkClose();
    super.checkCanBeChange();
    this.catalog = catalog;
  }

  public String getDataSourceName() throws DSException {
    super.checkClose();
    return this.dataSourceName;
  }

  public void setDataSourceName(String dataSourceName) throws DSException {
    super.checkClose();
    super.checkCanBeChange();
    this.dataSourceName = dataSourceName;
  }

  public String getQueryName() throws DSException {
    super.checkClose();
    return this.queryName;
  }

  public void setQueryName(String queryName) throws DSException {
    super.checkClose();
    super.checkCanBeChange();
    this.queryName = queryName;
  }

  public ParameterValueList getParameterValues() throws DSException {
    super.checkClose();
    return this.parameterValues;
  }

  public void setParameterValues(ParameterValueList parameterValues) throws DSException {
    super.checkClose();
    super.checkCanBeChange();
    this.parameterValues = parameterValues;
  }

  public SpecialFields getSpecialFields() throws DSException {
    super.checkClose();
    return this.specialFields;
  }

  public void setSpecialFields(SpecialFields specialFields) throws DSException {
    super.checkClose();
    super.checkCanBeChange();
    this.specialFields = specialFields;
  }

  public SecurityContext getSecurityContext() throws DSException {
    super.checkClose();
    return this.securityContext;
  }

  public void setSecurityContext(SecurityContext securityContext) throws DSException {
    super.checkClose();
    super.checkCanBeChange();
    this.securityContext = securityContext;
  }

  public HDSBranchDescription[] getBranchDescriptions() throws DSException {
    super.checkClose();
    // Cloned on both get and set, so callers cannot swap elements in the stored array. The
    // description objects themselves are shared.
    return this.branchDescriptions.clone();
  }

  public void setBranchDescriptions(HDSBranchDescription[] branchDescriptions) throws DSException
  {
    super.checkClose();
    super.checkCanBeChange();
    // A null argument keeps the previous descriptions.
    if (branchDescriptions != null) {
      this.branchDescriptions = branchDescriptions.clone();
    }
  }

  public ParallelRecordModel getRecordModel() throws DSException
  {
    super.checkClose();
    return this.recordModel;
  }

  public void setRecordModel(ParallelRecordModel recordModel) throws DSException {
    super.checkClose();
    super.checkCanBeChange();
    this.recordModel = recordModel;
  }

  public GroupModel getGroupModel() throws DSException {
    super.checkClose();
    return this.groupModel;
  }

  public void setGroupModel(GroupModel groupModel) throws DSException {
    super.checkClose();
    super.checkCanBeChange();
    this.groupModel = groupModel;
  }

  public FormulaQueue getFormulaQueue() throws DSException {
    super.checkClose();
    return this.formulaQueue;
  }

  public void setFormulaQueue(FormulaQueue formulaQueue) throws DSException {
    super.checkClose();
    super.checkCanBeChange();
    this.formulaQueue = formulaQueue;
  }

  public JavaFormula getJavaFormula() throws DSException {
    super.checkClose();
    return this.javaFormula;
  }

  public void setJavaFormula(JavaFormula javaFormula) throws DSException {
    super.checkClose();
    super.checkCanBeChange();
    this.javaFormula = javaFormula;
  }

  public HDSQueryOption getOption() throws DSException {
    super.checkClose();
    return this.option;
  }

  public void setOption(HDSQueryOption option) throws DSException {
    super.checkClose();
    super.checkCanBeChange();
    this.option = option;
    // setCacheZip runs after every option change, including a change to null.
    super.setCacheZip();
  }

  /**
   * The copy copies parameter values, special fields and option through their own copy methods. It
   * shares the catalog, security context, group model, formulas and the branch array itself. It
   * does not carry recordModel, securityPolicy or the stream factory, so check on the copy fails
   * with 1104 until a record model is set. The copy is not frozen.
   */
  public JQuery copy(int copyQueryId) throws DSException {
    super.checkClose();
    HDSQuery query2 = new HDSQuery(this.manager, copyQueryId);
    query2.catalog = this.catalog;
    query2.dataSourceName = this.dataSourceName;

    query2.queryName = this.queryName;

    if (this.parameterValues != null) {
      query2.parameterValues = this.parameterValues.copy();
    }
    if (this.specialFields != null) {
      query2.specialFields = this.specialFields.copy();
    }
    query2.securityContext = this.securityContext;

    query2.branchDescriptions = this.branchDescriptions;

    query2.groupModel = this.groupModel;
    query2.formulaQueue = this.formulaQueue;
    query2.javaFormula = this.javaFormula;
    if (this.option != null) {
      query2.option = this.option.copy();
    }
    return query2;
  }

  public void dump() throws DSException
  {
    checkClose();
    // Either condition alone skips all output, but checkClose has already run, so a closed query
    // still throws.
    if ((!DSLog.isAdhoc()) || 
      (!this.log.isDebugEnabled())) {
      return;
    }
    this.log.debug("HDS Query:");
    this.log.indent(TAG);

    super.dump();

    this.log.debug("universe: " + (this.catalog == null ? "null" : this.catalog.getName()));

    this.log.debug("dataSourceName: " + this.dataSourceName);

    this.log.debug("queryName: " + this.queryName);

    // The shared empty parameter list is reported the same way as null.
    if ((this.parameterValues == null) || (this.parameterValues == ParameterValueList.NULL_ParameterList))
    {
      this.log.debug("parameterValueList is null");
    } else this.parameterValues.dump();

    if (this.specialFields == null) {
      this.log.debug("specialFields is null");
    } else this.specialFields.dump();

    this.log.debug("SecurityContext: " + this.securityContext);
    // Reads length directly, so this relies on branchDescriptions being non-null, which holds
    // until clearMemory.
    this.log.debug("HDS branch descriptions: size = " + this.branchDescriptions.length);
    this.log.indent(TAG);
    for (int i = 0; i < this.branchDescriptions.length; i++) {
      this.branchDescriptions[i].dump();
    }
    this.log.deIndent(TAG);
    this.log.debug("End HDS branch descriptions.");

    if (this.option == null) {
      this.log.debug("option is null, use default options");
      HDSQueryOption.defaultOption.dump();
    } else this.option.dump();

    this.log.deIndent(TAG);
    this.log.debug("End HDS Query.");
  }

  /**
   * checkClose runs here and again inside getOption.
   */
  public AQueryOption getQueryOption() throws DSException {
    super.checkClose();
    return getOption();
  }

  public Vector getSecurityPolicy() throws DSException {
    super.checkClose();
    return this.securityPolicy;
  }

  public void setSecurityPolicy(Vector securityPolicy) throws DSException {
    super.checkClose();
    super.checkCanBeChange();
    this.securityPolicy = securityPolicy;
  }

  /**
   * Nulls every held reference but leaves the stream factory and its flag in place.
   */
  protected void clearMemory() {
    super.clearMemory();
    this.catalog = null;
    this.dataSourceName = null;
    this.queryName = null;
    this.parameterValues = null;
    this.specialFields = null;
    this.securityContext = null;
    this.branchDescriptions = null;
    this.recordModel = null;
    this.groupModel = null;
    this.formulaQueue = null;
    this.javaFormula = null;
    this.option = null;
    this.securityPolicy = null;
    this.auxiliaryList = null;
  }

  /**
   * Closes through the base close with no extra steps.
   */
  public void closeWithGroupTree() throws DSException {
    close();
  }

  /**
   * Has no closed check, so it still answers after close.
   */
  public InputStreamFactory getInputStremFactory() throws DSException {
    return this.inputStreamFactory;
  }
  public boolean hasInputStreamFactory() {
    return this.hasStreamFactory;
  }

  /**
   * Skips the closed and frozen checks, so the factory can be replaced after setCannotBeChange.
   * Null clears the flag, and a non-null value sets it.
   */
  public void setInputStreamFactory(InputStreamFactory inputStreamFactory) throws DSException {
    if (inputStreamFactory == null) {
      this.hasStreamFactory = false;
    } else {
      this.hasStreamFactory = true;
    }
    this.inputStreamFactory = inputStreamFactory;
    this.log.debug(" *** Query : HDSQuery. hasStreamFactory:" + this.hasStreamFactory + ".");
    this.log.debug(" *** InputStreamFactory: " + this.inputStreamFactory);
  }
}
