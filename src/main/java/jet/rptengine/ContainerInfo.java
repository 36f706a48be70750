/*
 * Keeps the working state of one report data container: the container and its parent, dataset
 * type, mapping fields, formulas, group model, branch and filter tables, security settings, cache
 * flags and query ids, each read and written through plain accessors. getFilterInfo and
 * setFilterInfo route filter data to a separate filter holder, picking the per-branch or
 * single-expression form by dataset type. clearMem releases the collected state so the object can
 * be reused or dropped. Static helpers write a query, its formula queue, group model tree and
 * parameters to JRLog, and they do nothing unless trace level 5 is on.
 */
package jet.rptengine;

import com.mirevo.util.JRLog;

import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jet.connect.DbColDesc;
import jet.dataengine.api.DSException;
import jet.dataengine.api.dbbuffer.ParallelRecordModel;
import jet.dataengine.api.dbbuffer.RecordModelInfo;
import jet.dataengine.api.query.GroupQueryOption;
import jet.dataengine.api.query.HDSBranchDescription;
import jet.dataengine.api.query.HDSQueryOption;
import jet.dataengine.api.query.JGroupQuery;
import jet.dataengine.api.query.JHDSQuery;
import jet.dataengine.api.query.ParameterValueList;
import jet.dataengine.groupengine.GroupModel;
import jet.dataengine.groupengine.LeafGroupList;
import jet.dataengine.groupengine.ParaGroupModel;
import jet.formula.FormulaQueue;
import jet.formula.JavaFormula;
import jet.formula.JetRptFormula;
import jet.report.JetRptDataContainer;
import jet.rptservice.engine.infocenter.CubeViewInfo;
import jet.rptservice.pub.JRecordSecurityContainer;
import jet.rptservice.util.GroupStructionInfo;
import jet.util.HashVector;
import jet.util.IntVector;

/**
 * Many reference fields start null and are only filled through setters, so getters such as
 * getGroupModel, getFilterContainer or getSubCols can return null until set, and again after
 * clearMem.
 */
public class ContainerInfo {
  // dataSet Type definition
  public static int DATASET_UNKNOWN = -1; // unknown dataset
  /**
   * These codes are the values stored in dataSetType through setDataSetType and compared in
   * getFilterInfo and setFilterInfo.
   */
  public static int DATASET_QUERY = 0; // normal dataset
  public static int DATASET_ONDEMOND_QUERY = 1; // on-demand query dataset
  /**
   * Only this type changes how filters are read: getFilterInfo then returns a per-branch table
   * instead of one expression, except for the browser filter type.
   */
  public static int DATASET_HDS = 2; // HDS dataset

  public static String DB_NAMES = "DB_NAMES";
  public static String F_CONTAINER = "F_CONTAINER";

  /**
   * While this stays DATASET_UNKNOWN, getFilterInfo returns null and setFilterInfo ignores its
   * input, so setDataSetType must run before filters are used.
   */
  protected int dataSetType = DATASET_UNKNOWN;
  /**
   * toString and printInfo call methods on this without a null check, so both throw
   * NullPointerException if it was never set.
   */
  protected JetRptDataContainer container = null;
  protected JetRptDataContainer parentContainer = null;

  /**
   * Created once; clearMem empties this table but keeps the same object, so code holding a
   * reference to it sees it emptied rather than replaced.
   */
  public Hashtable usedColDescs = new Hashtable();
  protected LeafGroupList groupable = null;
  protected JavaFormula javaFormula = null;
  protected Hashtable fmlWithoutSec = null;
  protected FormulaQueue fQueue = null;
  public boolean bFirstRun = true;
  protected Hashtable htDynamicSummary = null;

  /**
   * Set through setRecordModelInfo and dropped to null by clearMem.
   */
  RecordModelInfo recordModelInfo = null;

  protected Vector specFormulas = new Vector();
  protected Vector specFormulasGName = new Vector();
  /**
   * Root of the group chain, shown as rootGroupModel in toString and set to null by clearMem.
   */
  protected GroupModel groupModel = null;
  protected Vector inheritColDescs = null;
  /**
   * Stays -1 until setInheritGroupIdx is called.
   */
  protected int inheritGroupIdx = -1;
  protected HashVector frmlsBuff;
  protected String uQueryName = null;
  protected String dataSourceName = null;
  protected String blName = null;

  protected MappingFldsParseTool parseEngine = null;
  /**
   * Built with room for three entries in the constructor, but clearMem sets it to null, so
   * getGroupParams returns null after a clear.
   */
  protected Vector groupParams;
  protected Vector mappingFlds = new Vector();

  protected Vector subLink = null;

  protected Hashtable formulaToSection = new Hashtable();
  protected Vector pNameInParamLink = null;

  /**
   * Emptied by clearMem but kept, so it can be filled again afterwards.
   */
  protected Vector includingDC = new Vector();

  Vector utf8Cols = new Vector();
  Vector addMappingFlds  = new Vector();
  /** The fields whose format asks for UTF-8 text, upper case. */
  Vector utf8Flds = new Vector();
  protected Vector deniedFlds = new Vector();
  protected boolean  isDenyAll = false;
  /**
   * Along with isDenyAll, only read here by printInfo; no method here changes either flag.
   */
  protected boolean  doCLS = false;
  protected JRecordSecurityContainer rlsContainer = null;
  protected boolean bParallel = false;

  protected Hashtable groupables = null;

  /**
   * Null until setNameToParallelNames; clearMem calls clear on the table it holds before dropping
   * it.
   */
  protected Hashtable nameToParallelNames;
  
  protected Hashtable wfmlToBranch;
  protected Hashtable fldToBranch, fmlToBranch;
  protected Vector branchNames = null;
  /**
   * Every filter lookup goes through this holder; while it is null, getFilterInfo and both
   * mapping-name helpers return null and setFilterInfo does nothing.
   */
  protected RptFilterInfoContainer filterContainer = null;
  protected Vector subCols = null;
  protected GroupStructionInfo groupInfo = null;
  protected Hashtable dbFields_self = null;

  /**
   * Record-level filter expression behind getRecordLevelFilter and setRecordLevelFilter; clearMem
   * leaves it in place.
   */
  protected jet.dataengine.api.expression.IExpression ie = null;
  boolean getQuery = false;

  boolean cache = false;
  boolean cacheGroupP = false;

    private CubeViewInfo cubeViewInfo;

    /**
     * Keeps the given container and builds a new groupParams; the other collections come from
     * their field initializers, and dataSetType, the query ids and the size limits keep their
     * defaults until their setters run.
     */
    public ContainerInfo(JetRptDataContainer container) {

    this.container = container;
    groupParams = new Vector(3);
    mappingFlds.removeAllElements();
    formulaToSection.clear();
  }

  /**
   * For debugging, print the container info
   *
   * @return the String with the Container info
   */
  public String toString() {
    Object obj = null;
    return "Container.InstName = " + container.getInstName() +
           ", dataInherit = " + container.dataInherit.get() +
           ", uQueryName = " + uQueryName + ", dataSourceName = " + dataSourceName +
           ", mappingFlds = " + mappingFlds + ", specFormulas = " + specFormulas +
           ", rootGroupModel = " + groupModel + ", includingDC = " + includingDC;
  }

  /**
   * Writes the main fields only at trace level 5; each indent and deIndent call shares a label and
   * the two must stay paired so later trace output keeps its nesting.
   */
  public void printInfo() {
    if (JRLog.isTrace(5)) {
      JRLog.indent("PrintContainerInfo");
      JRLog.trace(5, "\t\tparentContaienr: " + parentContainer);
      JRLog.trace(5, "\t\tdataSetType: " + dataSetType);
      JRLog.trace(5, "\t\tdataInherit: " + container.dataInherit.get());
      JRLog.trace(5, "\t\tuQueryName: " + uQueryName);
      JRLog.trace(5, "\t\tdataSourceName: " + dataSourceName);
      JRLog.trace(5, "\t\tmappingFlds: " + mappingFlds);
      JRLog.trace(5, "\t\taddMappFlds: " + addMappingFlds);
      JRLog.trace(5, "\t\tgroupParams: " + groupParams);
      JRLog.trace(5, "\t\tisDenyAll: " + isDenyAll);
      JRLog.trace(5, "\t\tdoCLS: " + doCLS);
      JRLog.trace(5, "\t\tspecFormulas: " + specFormulas);
      JRLog.trace(5, "\t\tjavaFormula: " + javaFormula);
      JRLog.trace(5, "\t\tincludingDC: " + includingDC);
      JRLog.deIndent("PrintContainerInfo");
    }
  }

  /**
   * Any query that is not a JGroupQuery is cast to JHDSQuery, so another JQuery subtype throws
   * ClassCastException. Both branches fill fmlQueue, groupModel and pvl so the shared tail below
   * can print them.
   */
  public static void printQuery(jet.dataengine.api.query.JQuery query) {
    if (JRLog.isTrace(5)) {
      long currentTime = System.currentTimeMillis();
      Timestamp currentTimestamp = new Timestamp(currentTime);
      try {
        Object obj = null;
        jet.formula.FormulaQueue fmlQueue = null;
        GroupModel groupModel = null;
        ParameterValueList pvl = null;
        if (!(query instanceof JGroupQuery)) {
          JHDSQuery hdsQuery = (JHDSQuery) query;
          JRLog.indent("PrintHDSQueryInfo");
          JRLog.trace(5, "PrintHDSQueryInfo");
          JRLog.trace(5, "\t\tqueryId = " + new Integer(hdsQuery.getQueryId()));
          JRLog.trace(5, "\t\tqueryType = " + hdsQuery.getQueryType());
          JRLog.trace(5, "\t\tcatalog = " + hdsQuery.getCatalog());
          JRLog.trace(5, "\t\tdataSourceName = " + hdsQuery.getDataSourceName());
          JRLog.trace(5, "\t\tqueryName = " + hdsQuery.getQueryName());
          fmlQueue = hdsQuery.getFormulaQueue();
          JRLog.trace(5, "\t\tformulaQueue = " + fmlQueue);
          JavaFormula javaFormula = hdsQuery.getJavaFormula();
          // javaFormula is dereferenced without a null check, so the query must carry one; a null
          // one throws NullPointerException, which the DSException handler below does not catch.
          JRLog.trace(5, "\t\tjavaFormula = " + javaFormula +
                      ", IGlobalVariableScope: SCOPE_REPORT = " + javaFormula.getScope(0) +
                      "; SCOPE_DATA_CONTAINER = " + javaFormula.getScope(1));
          groupModel = hdsQuery.getGroupModel();
          JRLog.trace(5, "\t\tgroupModel = " + groupModel);
          JRLog.trace(5, "\t\tsecurityContext = " + hdsQuery.getSecurityContext());
          JRLog.trace(5, "\t\tspecialFields = " + hdsQuery.getSpecialFields());
          pvl = hdsQuery.getParameterValues();
          JRLog.trace(5, "\t\tparameterValues = " + pvl);
          JRLog.trace(5, "\t\tsecurityPolicy = " + hdsQuery.getSecurityPolicy());
          JRLog.trace(5, "\t\tinputStremFactory = " + hdsQuery.getInputStremFactory());
          HDSBranchDescription[] hdsBranchDesc = hdsQuery.getBranchDescriptions();
          JRLog.indent("HDSBranchDescription");
          JRLog.trace(5, "HDSBranchDescription");
          // getBranchDescriptions must return an array, not null; each branch's name arrays go
          // through printArray, which returns null for a null array instead of failing.
          for (int i = 0; i < hdsBranchDesc.length; i++) {
            HDSBranchDescription hbd = hdsBranchDesc[i];
            JRLog.trace(5, "\t\thdsBranchDesc[" + i + "]: branchIndex = " + hbd.getBranchIndex());
            JRLog.trace(5, "\t\tbranchName = " + hbd.getBranchName());
            JRLog.trace(5, "\t\tmappingNames = " + printArray(hbd.getMappingNames()));
            JRLog.trace(5, "\t \tpass1Formulas = " + printArray(hbd.getPass1Formulas()));
            JRLog.trace(5, "\t\twhereFormula = " + hbd.getWhereFormula());
            JRLog.trace(5, "\t\twhereFormulaSequence = " + hbd.getWhereFormulaSequence());
            JRLog.trace(5, "\t \textendSpaces = " + printArray(hbd.getExtendSpaces()));
            JRLog.trace(5, "\t \tisLeafDetailSame = " + hbd.isLeafDetailSame());
            JRLog.trace(5, "\t \tsublinks = " + printArray(hbd.getSublinks()));
            JRLog.trace(5, "\t \trecordLevelFilter = " + hbd.getRecordLevelFilter());
          }
          JRLog.deIndent("HDSBranchDescription");
          // Column descriptors go through printArray and the int column map through printintArray;
          // the record model must be non-null since its getters are called directly.
          ParallelRecordModel prm = hdsQuery.getRecordModel();
          JRLog.indent("ParallelRecordModelDescription");
          JRLog.trace(5, "ParallelRecordModelDescription");
          JRLog.trace(5, "\t\tcolDescs: " + printArray(prm.getColDescs()));
          JRLog.trace(5, "\t \tidxDb = " + printintArray(prm.getMap()));
          JRLog.trace(5, "\t\ttableLength = " + prm.getTableLength());
          JRLog.trace(5, "\t\ttablePos = " + prm.getTablePos());
          JRLog.trace(5, "\t\tvDetails = " + prm.getDetail());
          JRLog.trace(5, "\t\ttableChildren = " + prm.getTableChildren());
          JRLog.trace(5, "\t\trootName = " + prm.getRoot());
          JRLog.trace(5, "\t\tleafDetailSame = " + prm.getLeafDetailSame());
          JRLog.trace(5, "\t\tgroupables = " + prm.getGroupables());
          JRLog.deIndent("ParallelRecordModelDescription");
          HDSQueryOption option = hdsQuery.getOption();
          // The option is not required; with no option this whole block is skipped.
          if (option != null) {
            JRLog.indent("PrintHDSQueryOption");
            JRLog.trace(5, "PrintHDSQueryOption");
            JRLog.trace(5, "\t\tMaxRecords = " + option.getMaxRecords());
            JRLog.trace(5, "\t\tRecordsPerPage = " + option.getRecordsPerPage());
            JRLog.trace(5, "\t\tMaxPageNumber = " + option.getMaxPageNumber());
            JRLog.trace(5, "\t\tMaxDuration = " + option.getMaxDuration());
            JRLog.trace(5, "\t\tDmtFile = " + option.getDmtFile());
            JRLog.trace(5, "\t\tisFastPass = " + option.isFastPass());
            JRLog.trace(5, "\t\tisLazyRun = " + option.isLazyRun());
            JRLog.trace(5, "\t\tisSingleThread = " + option.isSingleThread());
            JRLog.deIndent("PrintHDSQueryOption");
          }
          JRLog.deIndent("PrintHDSQueryInfo");
        } else {
          JGroupQuery gpQuery = (JGroupQuery) query;
          JRLog.indent("PrintGroupQueryInfo");
          JRLog.trace(5, "PrintGroupQueryInfo");
          JRLog.trace(5, "\t\tqueryId = " + new Integer(gpQuery.getQueryId()));
          JRLog.trace(5, "\t\trawDataQueryId = " + new Integer(gpQuery.getOriginalBaseId()));
          JRLog.trace(5, "\t\tbaseQueryId = " + new Integer(gpQuery.getBaseId()));
          JRLog.trace(5, "\t\tqueryType = " + gpQuery.getQueryType());
          fmlQueue = gpQuery.getFormulaQueue();
          JRLog.trace(5, "\t\tformulaQueue = " + fmlQueue);
          JavaFormula javaFormula = gpQuery.getJavaFormula();
          JRLog.trace(5, "\t\tjavaFormula = " + javaFormula +
                      ", IGlobalVariableScope: SCOPE_REPORT = " + javaFormula.getScope(0) +
                      "; SCOPE_DATA_CONTAINER = " + javaFormula.getScope(1));
          JRLog.trace(5, "\t\tparamValueList = " + gpQuery.getParameterValues());
            JRLog.trace(5, "\t\trecordLeverFilter = " + gpQuery.getRecordLevelFilter());
          // Each special list is logged twice, once as the object itself and once expanded element
          // by element through printArray.
          JRLog.trace(5, "\t\tspecialGroupFormulas = " + gpQuery.getSpecialGroupFormulas() + ", detailInfo: " + printArray(gpQuery.getSpecialGroupFormulas()));
          JRLog.trace(5, "\t\tspecialGroupNames = " + gpQuery.getSpecGroupNames() + ", detailInfo: " + printArray(gpQuery.getSpecGroupNames()));
          groupModel = gpQuery.getGroupModel();
          JRLog.trace(5, "\t\tgroupModel = " + groupModel);
          pvl = gpQuery.getParameterValues();
          JRLog.trace(5, "\t\tParameterValues = " + pvl);
          GroupQueryOption option = gpQuery.getOption();
          if (option != null) {
            JRLog.indent("PrintGroupQueryOption");
            JRLog.trace(5, "PrintGroupQueryOption");
            JRLog.trace(5, "\t\tMaxRecords = " + option.getMaxRecords());
            JRLog.trace(5, "\t\tRecordsPerPage = " + option.getRecordsPerPage());
            JRLog.trace(5, "\t\tMaxPageNumber = " + option.getMaxPageNumber());
            JRLog.trace(5, "\t\tMaxDuration = " + option.getMaxDuration());
            JRLog.trace(5, "\t\tDmtFile = " + option.getDmtFile());
            JRLog.trace(5, "\t\tReportName = " + option.getReportName());
            JRLog.trace(5, "\t\tisFastPass = " + option.isFastPass());
            JRLog.trace(5, "\t\tisLazyRun = " + option.isLazyRun());
            JRLog.trace(5, "\t\tisPushdownFilter = " + option.isPushdownFilter());
            JRLog.trace(5, "\t\tisPushdownGroup = " + option.isPushdownGroup());
            JRLog.trace(5, "\t\tisPushdownGroup = " + option.isPushdownGroup());
            JRLog.trace(5, "\t\tisPushdownOrder = " + option.isPushdownOrder());
            JRLog.trace(5, "\t\tisSingleThread = " + option.isSingleThread());
            JRLog.trace(5, "\t\tisValueChange = " + option.isValueChange());
            JRLog.deIndent("PrintGroupQueryOption");
          }
          JRLog.deIndent("PrintGroupQueryInfo");
        }
        // Shared tail for both query kinds. printFormulaQueue and printGroupModel accept null
        // themselves, but the parameter list needs the explicit check because its descriptions are
        // fetched from it.
        printFormulaQueue(fmlQueue);
        printGroupModel(groupModel);
        if (pvl != null) {
          printParamValues(pvl.getParameterDescriptions());
        }
      } catch (DSException e) {
      }
    }
  }

  /**
   * Prints the column descriptors of the root's record model, if it has one, then walks the group
   * chain through printGroupModelTree from level 0 with a fresh visited list. For a null root only
   * the empty PrintGroupModel indent pair is written.
   */
  public static void printGroupModel(GroupModel root) {
    if (JRLog.isTrace(5)) {
      JRLog.indent("PrintGroupModel");
      if (root != null) {
        Object obj = null;
        if (root.getRecordModelInfo() != null) {
          DbColDesc[] colDescs = root.getRecordModelInfo().getColDescs();
          JRLog.indent("RecordModelInfo");
          JRLog.trace(5, "RecordModelInfo");
          for (int i = 0; i < colDescs.length; i++) {
            if (JRLog.isTrace(5)) {
              JRLog.trace(5, "colDesc[" + i + "] = " + colDescs[i]);
            }
          }
          JRLog.deIndent("RecordModelInfo");
        }
        JRLog.indent("GroupModelDescription");
        JRLog.trace(5, "GroupModelDescription");
        printGroupModelTree(root, new Vector(), 0, false);
        JRLog.deIndent("GroupModelDescription");
      }
      JRLog.deIndent("PrintGroupModel");
    }
  }

  /**
   * Follows root, root.nextGroupModel() and so on, raising level by one per step. branches gathers
   * every model already met so that each ParaGroupModel sibling is printed and entered once. For
   * example, if A lists siblings B and C, both are added, printed and recursed into; if B then
   * lists A and C, both are already in branches and are skipped.
   */
  private static void printGroupModelTree(GroupModel root, Vector branches, int level, boolean isSiblingTree) {
    if (JRLog.isTrace(5)) {
      GroupModel gp = null;
      Vector siblings = new Vector();
      if (root != null) {
        gp = root;
        Object obj = null;
        String branchName = "";
        int branchIdx = -1;
        while (gp != null) {
          JRLog.indent("GroupModel");
          // A caller may pass null; a new list is made once so the visited check still works
          // within this call.
          if (branches == null) {
            branches = new Vector();
          }
          branches.addElement(gp);
          // Reset for each model so the loop below prints only the siblings newly found at this
          // step.
          siblings.clear();
          if (gp instanceof ParaGroupModel) {
            branchName = ((ParaGroupModel) gp).getBranchName();
            branchIdx = ((ParaGroupModel) gp).getBranchIdx();
            Vector lSiblings = ((ParaGroupModel) gp).getSiblings();
            if (lSiblings != null) {
              for (int i = 0; i < lSiblings.size(); i++) {
                if (!branches.contains(lSiblings.elementAt(i))) {
                  branches.addElement(lSiblings.elementAt(i));
                  siblings.addElement(lSiblings.elementAt(i));
                }
              }
            }
          }
          String strNext = "|--> nextGroupModel: ";
          // Only the first model of the outermost call, at level 0, gets the root label.
          if (level == 0) {
            strNext = "rootGroupModel: ";
          }
          String sortBy = null, sortOrder = null, groupOrder = null;
          int topN = -1, bottomN = -1;
          String strOther = null;
          DbColDesc specFunc = null;
          DbColDesc specGroupName = null;
          String specFuncName = null;
          // A sibling's own summary was already printed by its parent's sibling loop, so its
          // header is skipped on the first step of the recursive call.
          if (!isSiblingTree) {
            sortBy = gp.getReprocess() == null ? "" : gp.getReprocess().getColName();
            sortOrder = gp.getStringForOrder(gp.getReOrder());
            groupOrder = gp.getStringForOrder(gp.getOrderBeforeGrouping());
            topN = gp.getTopN();
            bottomN = gp.getBottomN();
            strOther = gp.getOtherName();
            specFunc = gp.getSpecFunc();
            specGroupName = gp.getSpecGroupName();
            specFuncName = gp.specFuncName;
            if (JRLog.isTrace(5)) {
              JRLog.trace(5, getLeverString(level, "\t") + strNext +
                          "groupIndex = " + gp.getGroupIndex() + "; groupBy = " + gp.getGroupByName() + "; groupOrder = " + groupOrder + "; branchName = " + branchName + "; branchIndex = " + branchIdx +
                          "; modelCreater = " + gp.getModelCreater() + "; sortBy = " + sortBy + "; sortOrder = " + sortOrder +
                          "; topN = " + topN + "; bottomN = " + bottomN + "; strOther = " + strOther + "; specFunc = " + specFunc + "; specGroupName = " + specGroupName + "; specFuncName = " + specFuncName);
            }
          }
          // print sibling group model
          if (siblings != null) {
            for (int i = 0; i < siblings.size(); i++) {
              GroupModel sib = (GroupModel) siblings.elementAt(i);
              // Each sibling is cast to ParaGroupModel, so a sibling list entry of another
              // GroupModel type throws ClassCastException.
              branchName = ((ParaGroupModel) sib).getBranchName();
              branchIdx = ((ParaGroupModel) sib).getBranchIdx();
              sortBy = sib.getReprocess() == null ? "" : sib.getReprocess().getColName();
              sortOrder = sib.getStringForOrder(sib.getReOrder());
              groupOrder = sib.getStringForOrder(sib.getOrderBeforeGrouping());
              topN = sib.getTopN();
              bottomN = sib.getBottomN();
              specFunc = sib.getSpecFunc();
              specGroupName = sib.getSpecGroupName();
              // strOther is not read for siblings, so each sibling line shows the value taken from
              // gp, which is null when gp's header was skipped.
              specFuncName = sib.specFuncName;
              if (JRLog.isTrace(5)) {
                JRLog.trace(5, getLeverString(level, "\t") + "**********GroupModel(gIndex = " + gp.getGroupIndex() + ") has siblings: sib[" + i + "] like: " +
                            "groupIndex = " + sib.getGroupIndex() + "; groupBy = " + sib.getGroupByName() + "; groupOrder = " + groupOrder + "; branchName = " + branchName + "; branchIndex = " + branchIdx +
                            "; modelCreater = " + sib.getModelCreater() + "; sortBy = " + sortBy + "; sortOrder = " + sortOrder +
                            "; topN = " + topN + "; bottomN = " + bottomN + "; strOther = " + strOther + "; specFunc = " + specFunc + "; specGroupName = " + specGroupName + "; specFuncName = " + specFuncName);
              }
              // The depth passed is level + i: with level 2 and three siblings, the recursive
              // calls start at levels 2, 3 and 4. Passing the shared branches list keeps the
              // visited check across all calls.
              printGroupModelTree(sib, branches, level + i, true);
            }
          }
          gp = gp.nextGroupModel();
          level++;
          // Only the first model of a sibling call skips its header; later models in that chain
          // print normally.
          isSiblingTree = false;
          JRLog.deIndent("GroupModel");
        }
        if (JRLog.isTrace(5)) {
          // After the chain ends, a line of level + 1 tabs is written as a separator.
          JRLog.trace(5, getLeverString(level, "\t"));
        }
      }
    }
  }

  /**
   * Null queues print nothing. Record queues 0 and 1 are labelled pass 1 and pass 2; then for each
   * group index from 0 to getGroupSize() - 1 the summary queues are printed, with getSumFmlQueue
   * and getSumFuncQueue always asked with first argument 1.
   */
  public static void printFormulaQueue(FormulaQueue queue) {
    if (queue != null && JRLog.isTrace(5)) {
      JRLog.indent("FormulaQueueInfo");
      JRLog.trace(5, "FormulaQueueInfo");
      JRLog.trace(5, "\t*****\tRecordLeverPass1Formula: " + formulaListToString(queue.getByRecordQueue(0)));
      JRLog.trace(5, "\t*****\tRecordLeverPass2Formula: " + formulaListToString(queue.getByRecordQueue(1)));
      JRLog.trace(5, "\t*****\tConstantLeverFormula:\t" + formulaListToString(queue.getConstFmlQueue()));
      JRLog.trace(5, "\t*****\tPageLeverFormula(with section info): " + sectionMapToString(queue.getSectionQueue()));
      JRLog.trace(5, "\t*****\tPageLeverFormula(without section info): " + formulaListToString(queue.getContainerQueue()));
      int groupCount = queue.getGroupSize();
      for (int i = 0; i < groupCount; i++) {
        JRLog.trace(5, "\t*****\tSumFmlQueue[" + i + "]: " + formulaListToString(queue.getSumFmlQueue(1, i)));
        JRLog.trace(5, "\t*****\tGlobalHSumQueue[" + i + "]: " + formulaListToString(queue.getGlobalHSumQueue(i)));
        JRLog.trace(5, "\t*****\tGlobalFSumQueue[" + i + "]: " + formulaListToString(queue.getGlobalFSumQueue(i)));
        JRLog.trace(5, "\t*****\tSumFuncQueue[" + i + "]: " + queue.getSumFuncQueue(1, i));
      }
      JRLog.deIndent("FormulaQueueInfo");
    }
  }

  /**
   * Returns null for a null map and an empty string for an empty one; otherwise it adds one "{
   * name= [ ... ]};" block per key in the Hashtable's enumeration order, which is unsorted. Each
   * value must be a Vector of JetRptFormula because it is passed to formulaListToString.
   */
  private static String sectionMapToString(Hashtable sectionMap) {
    if (sectionMap == null) {
      return null;
    }
    String result = "";
    for (Enumeration e = sectionMap.keys(); e.hasMoreElements(); ) {
      Object sectionName = e.nextElement();
      Vector v = (Vector) sectionMap.get(sectionName);
      result += "{ " + sectionName + "= " + formulaListToString(v) +"};";
    }
    return result;
  }

  /**
   * Separators are added for every index but null entries add no text: a list holding f1 named "a"
   * and then null gives "[ f1(a),  ]", an empty list gives "[  ]", and a null list returns null.
   */
  private static String formulaListToString(Vector v) {
    if (v == null) {
      return null;
    }
    String result = "[ ";
    JetRptFormula fml = null;
    for (int i = 0; i < v.size(); i++) {
      fml = (JetRptFormula) v.elementAt(i);
      if (i != 0) {
        result = result + ", ";
      }
      if (fml != null) {
        result = result + fml + "(" + fml.getName() + ")";
      }
    }
    result += " ]";

    return result;
  }

  /**
   * Does nothing for a null or empty array; each entry must be non-null since getName and getValue
   * are called on it directly.
   */
  private static void printParamValues(jet.formula.ParamDesc[] pds) {
    if (pds != null && pds.length > 0) {
      JRLog.indent("PrintParamValues");
      JRLog.trace(5, "PrintParamValues");
      for (int i = 0; i < pds.length; i++) {
        JRLog.trace(5, "\t\t***** param[" + i + "] = " + pds[i].getName() + ", value = " + pds[i].getValue());
      }
      JRLog.deIndent("PrintParamValues");
    }
  }

  /**
   * Elements are joined by string concatenation, so a null element shows as "null": {"a", "b"}
   * gives "[ a, b ]", an empty array gives "[  ]", and a null array returns null rather than a
   * string.
   */
  public static String printArray(Object[] str) {
    if (str == null) {
      return null;
    }
    String result = "[ ";
    for (int i = 0; i < str.length; i++) {
      if (i != 0) {
        result = result + ", ";
      }
      result = result + str[i];
    }
    result += " ]";

    return result;
  }

  /**
   * Same layout as printArray for int values: {3, 0, 7} gives "[ 3, 0, 7 ]" and a null array
   * returns null.
   */
  public static String printintArray(int[] str) {
    if (str == null) {
      return null;
    }
    String result = "[ ";
    for (int i = 0; i < str.length; i++) {
      if (i != 0) {
        result = result + ", ";
      }
      result = result + str[i];
    }
    result += " ]";

    return result;
  }


  /**
   * The loop runs from 0 through level inclusive, so prefix is repeated level + 1 times: level 0
   * gives one tab, level 2 gives three, and a negative level gives an empty string.
   */
  public static String getLeverString(int level, String prefix) {
    String result = "";
    for (int i = 0; i <= level; i++) {
      result += prefix;
    }

    return result;
  }

  public void setDataSetType(int type) {
    dataSetType = type;
  }

  public int getDataSetType() {
    return this.dataSetType;
  }

  /**
   * Delegates to clearMem.
   */
  public void clear() {
    clearMem();
  }

  /*
   * clear the memory used by the container.
   */
  public void clearMem() {
    // Collections made by field initializers, such as mappingFlds, deniedFlds, includingDC,
    // specFormulas, utf8Cols, usedColDescs and formulaToSection, are emptied but kept; nullable
    // ones such as subLink, groupParams, fldToBranch, subCols and rptSetRQueryIds are emptied and
    // then set to null. Because clear runs on the objects themselves, any other holder of the same
    // Hashtable or Vector sees it emptied too. container, dataSetType, the query ids, flags and
    // size limits are left unchanged.
    groupModel = null;
    // frmlsBuff is emptied but its reference is kept.
    if (frmlsBuff != null) {
      frmlsBuff.clear();
    }
    mappingFlds.removeAllElements();
    addMappingFlds.removeAllElements();
    // The parse tool releases its own state through clearMem before the reference is dropped.
    if (parseEngine != null) {
      parseEngine.clearMem();
      parseEngine = null;
    }
    if (subLink != null) {
      subLink.clear();
      subLink = null;
    }
    if (inheritColDescs != null) {
      inheritColDescs.clear();
      inheritColDescs = null;
    }
    deniedFlds.clear();
    if (fldToBranch != null) {
      fldToBranch.clear();
      fldToBranch = null;
    }
    if (fmlToBranch != null) {
      fmlToBranch.clear();
      fmlToBranch = null;
    }
    if (fmlWithoutSec != null) {
      fmlWithoutSec.clear();
      fmlWithoutSec = null;
    }
    includingDC.clear();
    groupable = null;
    groupables = null;

    rlsContainer = null;
    if (groupParams != null) {
      groupParams.clear();
      groupParams = null;
    }
    if (htDynamicSummary != null) {
      htDynamicSummary.clear();
      htDynamicSummary = null;
    }
    if (nameToParallelNames != null) {
      nameToParallelNames.clear();
      nameToParallelNames = null;
    }
    recordModelInfo = null;

    specFormulas.removeAllElements();
    utf8Cols.clear();
    usedColDescs.clear();
    // wfmlToBranch is only dropped, not emptied, so a table shared with other code keeps its
    // entries.
    if (wfmlToBranch != null) {
      wfmlToBranch = null;
    }
    formulaToSection.clear();
    javaFormula = null;
    filterContainer = null;

    if (subCols != null) {
      subCols.clear();
      subCols = null;
    }
    if (dbFields_self != null) {
      dbFields_self.clear();
      dbFields_self = null;
    }
    if (subRptInstNames != null) {
      subRptInstNames.clear();
      subRptInstNames = null;
    }
    if (rptSetRQueryIds != null) {
      rptSetRQueryIds.removeAllElements();
      rptSetRQueryIds = null;
    }
  }

  public JetRptDataContainer getContainer() {
    return container;
  }

  public void setContainer(JetRptDataContainer c) {
    container = c;
  }

  public JavaFormula getJavaFormula() {
    return javaFormula;
  }

  public void setJavaFormula(JavaFormula javaFormula) {
    this.javaFormula = javaFormula;
  }

  /**
   * Returns null after clearMem, which drops the parse tool.
   */
  public MappingFldsParseTool getParseEngine() {
    return parseEngine;
  }

  public Hashtable getNameToParallelNames() {
    return nameToParallelNames;
  }

  public void setNameToParallelNames(Hashtable nameToParallelNames) {
    this.nameToParallelNames = nameToParallelNames;
  }

  public String getDataSourceName() {
    return dataSourceName;
  }

  public String getQueryName() {
    return uQueryName;
  }

  public String getBLName() {
    return blName;
  }

  /**
   * Returns null after clearMem, since that call sets groupParams to null.
   */
  public Vector getGroupParams() {
    return groupParams;
  }

  public LeafGroupList getGroupable() {
    return groupable;
  }

  public void setGroupable(LeafGroupList groupable) {
    this.groupable = groupable;
  }

  public Hashtable getGroupables() {
    return this.groupables;
  }

  public void setGroupables(Hashtable groupables) {
    this.groupables = groupables;
  }

  public Vector getBranchNames() {
    return branchNames;
  }

  public void setBranchNames(Vector branchNames) {
    this.branchNames = branchNames;
  }

  public GroupModel getGroupModel() {
    return groupModel;
  }

  public void setGroupModel(GroupModel groupModel) {
    this.groupModel = groupModel;
  }

  public void setInheritGroupIdx(int idx) {
    inheritGroupIdx = idx;
  }

  public int getInheritGroupIdx() {
    return inheritGroupIdx;
  }

  public HashVector getFrmlsBuff() {
    return frmlsBuff;
  }

  public void setFrmlsBuff(HashVector frmlsBuff) {
    this.frmlsBuff = frmlsBuff;
  }

  public Hashtable getFormulaToSection() {
    return formulaToSection;
  }

  public Hashtable getFmlWithoutSec() {
    return fmlWithoutSec;
  }

  public Hashtable getWfmlToBranch() {
    return wfmlToBranch;
  }

  public void setWfmlToBranch(Hashtable wfmlToBranch) {
    this.wfmlToBranch = wfmlToBranch;
  }

  public Hashtable getFldToBranch() {
    return fldToBranch;
  }

  /**
   * Returns fmlToBranch, the table stored by setFmlToBranch.
   */
  public Hashtable getFlmToBranch() {
    return fmlToBranch;
  }

  public void setFmlToBranch(Hashtable fmlToBranch) {
    this.fmlToBranch = fmlToBranch;
  }

  public RecordModelInfo getRecordModelInfo() {
    return recordModelInfo;
  }

  public void setRecordModelInfo(RecordModelInfo recordModelInfo) {
    this.recordModelInfo = recordModelInfo;
  }

  public jet.dataengine.api.expression.IExpression getRecordLevelFilter() {
    return ie;
  }

  public void setRecordLevelFilter(jet.dataengine.api.expression.IExpression ie) {
    this.ie = ie;
  }

  public JRecordSecurityContainer getRlsContainer() {
    return this.rlsContainer;
  }

  public Hashtable getUsedColDescs() {
    return usedColDescs;
  }

  public Vector getSpecFormulas() {
    return specFormulas;
  }

  public Vector getSpecFormulasGName() {
    return specFormulasGName;
  }

  public RptFilterInfoContainer getFilterContainer() {
    return filterContainer;
  }

  public void setFilterContainer(RptFilterInfoContainer filterContainer) {
    this.filterContainer = filterContainer;
  }

  public JetRptDataContainer getParentContainer() {
    return this.parentContainer;
  }

  public void setParentContainer(JetRptDataContainer container) {
    this.parentContainer = container;
  }

  public jet.formula.FormulaQueue getFormulaQueue() {
    return this.fQueue;
  }

  public void setFormulaQueue(jet.formula.FormulaQueue fQueue) {
    this.fQueue = fQueue;
  }

  /**
   * Returns null when no filter holder is set; otherwise it passes along whatever the holder
   * reports for the type.
   */
  protected String[] getMappingNameInFilter(int filterType) {
    String[] mappingNames = null;
    if (filterContainer != null) {
      mappingNames = filterContainer.getMappingNames(filterType);
    }

    return mappingNames;
  }

  protected Vector getAllMappingNamesInFilter() {
    Vector mappingNames = null;
    if (filterContainer != null) {
      mappingNames = filterContainer.getAllMappingNames();
    }

    return mappingNames;
  }

  /**
   * Returns null while no filter holder is set or the dataset type is DATASET_UNKNOWN. For
   * DATASET_HDS every filter type except the browser filter is read as a per-branch table through
   * getBranchToFilter; the browser filter, and every type on other datasets, is read as one
   * expression. For example, an HDS container asked for TYPE_CONTAINER_FILTER_BROWSER gets the
   * result of getExpression.
   */
  public Object getFilterInfo(int filterType) {
    Object result = null;

    if (filterContainer != null && dataSetType != DATASET_UNKNOWN) {
      if (dataSetType == DATASET_HDS && filterType != RptFilterInfoContainer.TYPE_CONTAINER_FILTER_BROWSER) {
        result = filterContainer.getBranchToFilter(filterType);
      } else {
        result = filterContainer.getExpression(filterType);
      }
    }

    return result;
  }

  /**
   * Stores by the runtime type of filterInfo, not by dataset type: an IExpression goes to
   * setExpression, a Hashtable to setBranchToFilter, and anything else, including null, is
   * ignored. The same guard as getFilterInfo applies first.
   */
  public void setFilterInfo(int filterType, Object filterInfo) {
    if (filterContainer != null && dataSetType != DATASET_UNKNOWN) {
      if (filterInfo instanceof jet.dataengine.api.expression.IExpression) {
        filterContainer.setExpression(filterType, (jet.dataengine.api.expression.IExpression) filterInfo);
      } else if (filterInfo instanceof Hashtable) {
        filterContainer.setBranchToFilter(filterType, (Hashtable) filterInfo);
      }
    }

  }

  public Vector getSubCols() {
    return subCols;
  }

  public void setSubCols(Vector subCols) {
    this.subCols = subCols;
  }

  public Hashtable getHtDynamicSummary() {
    return htDynamicSummary;
  }

  public void setDbFields_self(Hashtable dbFields_self) {
    this.dbFields_self = dbFields_self;
  }

  public Hashtable getDbFields_self() {
    return this.dbFields_self;
  }

  public Vector getInheritColDescs() {
    return inheritColDescs;
  }

  public void setInheritColDescs(Vector inheritColDescs) {
    this.inheritColDescs = inheritColDescs;
  }

  /**
   * Returns the live utf8Cols list; clearMem empties it in place.
   */
  public Vector getVUTF8Col() {
    return this.utf8Cols;
  }

  public GroupStructionInfo getGroupInfo() {
    return this.groupInfo;
  }

  public void setGroupInfo(GroupStructionInfo groupInfo) {
    this.groupInfo = groupInfo;
  }

  /**
   * Reports bParallel, which starts false.
   */
  public boolean isParallel() {
    return bParallel;
  }

  public void setGetQuery(boolean getQuery) {
    this.getQuery = getQuery;
  }

  /**
   * Returns the flag stored by setGetQuery, false by default.
   */
  public boolean canGetQuery() {
    return this.getQuery;
  }

  public void setCache(boolean cache) {
    this.cache = cache;
  }

  public boolean isCache() {
    return this.cache;
  }

  public void setCacheGroupP(boolean cacheGroupP) {
    this.cacheGroupP = cacheGroupP;
  }

  public boolean isCacheGroupP() {
    return this.cacheGroupP;
  }


  /**
   * Starts false; setCubeAble is package-private, so only classes in jet.rptengine can change it,
   * while isCubeAble is public.
   */
  private boolean cubeAble = false;

    public void setCubeViewInfo(CubeViewInfo cubeViewInfo) {
        this.cubeViewInfo = cubeViewInfo;
    }

    public CubeViewInfo getCubeViewInfo() {
        return this.cubeViewInfo;
    }

    void setCubeAble(boolean ca) { cubeAble = ca; }
  public boolean isCubeAble() { return cubeAble; }

  /**
   * Both ids stay -1 until their setters run; clearMem does not reset them.
   */
  int currQId = -1;
  int currPQId = -1;

  public int getCurrQId() {
    return currQId;
  }

  public void setCurrQid(int id) {
    currQId = id;
  }

  public int getCurrPQId() {
    return currPQId;
  }

  public void setCurrPQId(int id) {
    currPQId = id;
  }

  private String strSubLinkKey = null;

  public String getStrSubLinkKey() {
    return this.strSubLinkKey;
  }

  public void setStrSubLinkKey(String strLinkKey) {
    this.strSubLinkKey = strLinkKey;
  }

  /**
   * clearMem empties this list and then sets it to null.
   */
  private Vector subRptInstNames = null;

  public Vector getSubRptInstNames() {
    return subRptInstNames;
  }

  public void setSubRptInstNames(Vector subRptInstNames) {
    this.subRptInstNames = subRptInstNames;
  }

  private boolean specFldsForTotal = false;

  public boolean hasSpecFldsForTotal() {
    return specFldsForTotal;
  }

  public void setHasSpecFldsForTotal(boolean hasSpecFldsForTotal) {
    this.specFldsForTotal = hasSpecFldsForTotal;
  }
  /**
   * Neither summary table is touched by clearMem, so both keep their contents after a clear.
   */
  private Hashtable fldSummaryInfo = null;
  private Hashtable chartSummaryInfo = null;

  public void setFldSummaryInfo(Hashtable fldSummaryInfo) {
    this.fldSummaryInfo = fldSummaryInfo;
  }

  public Hashtable getFldSummaryInfo() {
    return this.fldSummaryInfo;
  }
  public void setChartSummaryInfo(Hashtable chartSummaryInfo) {
    this.chartSummaryInfo = chartSummaryInfo;
  }

  public Hashtable getChartSummaryInfo() {
    return chartSummaryInfo;
  }

  /**
   * -1 until setMaxRSize is called; clearMem leaves it unchanged.
   */
  private int maxRSize = -1;

  public int getMaxRSize() {
    return maxRSize;
  }

  public void setMaxRSize(int size) {
    this.maxRSize = size;
  }

  /**
   * -1 until setMaxGSize is called; clearMem leaves it unchanged.
   */
  private int maxGSize = -1;

  public int getMaxGSize() {
    return maxGSize;
  }

  public void setMaxGSize(int size) {
    this.maxGSize = size;
  }

  /**
   * Stored by setRptSetQueryIds; clearMem empties the IntVector through removeAllElements and then
   * sets the field to null.
   */
  jet.util.IntVector rptSetRQueryIds = null;

  public IntVector getRptSetRQueryIds() {
    return rptSetRQueryIds;
  }

  public void setRptSetQueryIds(IntVector queryIds) {
    rptSetRQueryIds = queryIds;
  }


}
