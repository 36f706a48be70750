/*
 * Coordinates the report engines of one run with its paged output, as the local Communicator. An
 * engine thread hands in data cursors through setDbBuffer or initDataStream; on first use these
 * create the main JDataStream, and they add one JSubStream for each further sub index. The engine
 * then appends result objects to the current DSPage and ends the run with breakPage, finish or
 * fault. Reader threads call getPage, getOnDemandPage or getDataStream, which wait in 300 ms
 * slices on this object or on cloneLock until the stream or page exists or stopping is set.
 * Engines, cursors, streams, template tables and group roots sit in vectors addressed by the same
 * sub index, which subNameIndex hands out by name; links to other reports start or reuse further
 * communicators whose pages follow this one's when printing.
 */
package jet.rptengine;

import com.mirevo.util.JRLog;

import guitools.toolkit.Unit;

import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.Stack;
import java.util.TimeZone;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.ReportEnv;
import jet.connect.DbColDesc;
import jet.connect.DbDate;
import jet.connect.DbDateTime;
import jet.connect.DbValue;
import jet.controls.JetBoolean;
import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.controls.JetVector;
import jet.dataengine.api.DSException;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.DbBufferDataFactory;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JDbBufferData;
import jet.dataengine.api.dbbuffer.JDbBufferWriteAbleCursor;
import jet.dataengine.api.dbbuffer.JParallelDbBuffer;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.dbbuffer.JRecordModel;
import jet.dataengine.api.dbbuffer.RecordModelInfo;
import jet.dataengine.groupengine.GroupModel;
import jet.dataengine.groupengine.LeafGroupList;
import jet.dataengine.groupengine.LeafGroupModel;
import jet.dataengine.groupengine.ParaGroupModel;
import jet.datastream.CommFinder;
import jet.datastream.Communicator;
import jet.datastream.DSBody;
import jet.datastream.DSChartDataset;
import jet.datastream.DSContainer;
import jet.datastream.DSDBField;
import jet.datastream.DSDataStreamable;
import jet.datastream.DSGroupModel;
import jet.datastream.DSLeafGroup;
import jet.datastream.DSPage;
import jet.datastream.DSParagraph;
import jet.datastream.DSSection;
import jet.datastream.DSSubReport;
import jet.datastream.DSTOC;
import jet.datastream.DSTableObject;
import jet.datastream.DSTableRow;
import jet.datastream.DSTabular;
import jet.datastream.DSTabularCell;
import jet.datastream.DSTemplatible;
import jet.datastream.DSTextBox;
import jet.datastream.DataStream;
import jet.datastream.DirtyFieldInParagraphManager;
import jet.datastream.FindResult;
import jet.datastream.JRObjectResult;
import jet.datastream.ReportHeaderInfo;
import jet.exception.EngingPreinitException;
import jet.exception.InvalidParameterException;
import jet.formula.FormulaQueue;
import jet.formula.JetRptFormula;
import jet.formula.ParamDesc;
import jet.jetc.LoaderNoCache;
import jet.jetc.ReadFailureException;
import jet.jetc.ReportLoader;
import jet.report.JRObjectTemplate;
import jet.report.JReportNLSSupport;
import jet.report.JetLink;
import jet.report.JetRptDataContainer;
import jet.report.JetRptDetailPanel;
import jet.report.JetRptField;
import jet.report.JetRptGroupFooterPanel;
import jet.report.JetRptGroupHeaderPanel;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptPageFooterPanel;
import jet.report.JetRptReportBody;
import jet.report.JetRptReportFooterPanel;
import jet.report.JetRptReportPanel;
import jet.report.JetRptSection;
import jet.report.JetRptSubLink;
import jet.report.JetRptTextObject;
import jet.report.SubReportLinks;
import jet.report.chart.JetRptChartPlatform;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.rptengine.creator.AbstractCreator;
import jet.rptengine.creator.FormCreator;
import jet.rptengine.fakeObj.FakeDbBufferCursor;
import jet.rptengine.fakeObj.FakeRecordModel;
import jet.rptengine.util.TargetDbValueComparer;
import jet.rptservice.engine.JRptSetEngine;
import jet.rptservice.manager.EngineManager;
import jet.rptservice.util.ReportTools;
import jet.util.DbValueComparer;
import jet.util.ExportEngineInfo;
import jet.util.IntKeyHashtable;
import jet.util.IntVector;
import jet.util.JFieldValueNLSManager;
import jet.util.NLSBundleInfo;
import jet.util.RandomInputable;
import jet.util.RuntimeInfo;
import jet.util.TreeIterater;

import timer.Clocker;

public class JCommunicator
  implements Communicator
{
  /**
   * Starts at 1 and grows by one per stored page, so it is one more than the number of finished
   * pages; getPage treats page n as available once this exceeds n, e.g. after two breakPage calls
   * it is 3 and pages 1 and 2 can be read.
   */
  private int pageCount = 1;
  /**
   * Set by finish and fault; isCurEngineFinished reports it and uses it to settle pageCount once
   * the engine is done.
   */
  private boolean engineDone;
  private boolean fastPassPageAdded;
  /**
   * Set by lastPage and fault; isLastPage accepts it instead of finishedFlag.
   */
  private boolean lastPageFlag;
  /**
   * Main stream, null until the first setDbBuffer or initDataStream call creates it under
   * cloneLock; readers that find it null wait for that creation.
   */
  JDataStream dataStream;
  /**
   * Page being filled: append adds to it, breakPage stores it and opens the next one; null after
   * finish, removeBlankPage or a reset.
   */
  private DSPage currentPage;
  /**
   * Template-to-index table of the last registered report at the time the main stream was created
   * or fault ran.
   */
  private Hashtable currentTemplateIndex;
  private Hashtable objectCreaters = new Hashtable(3);

  /**
   * Chart or info key to the IntVector of page numbers it made dirty; kept in step with
   * dirtyInfoByPage, which maps each page back to its keys.
   */
  private Hashtable dirtyPagesByInfo = new Hashtable(3);
  /**
   * Filled by addItemInRecMap, which keeps the first value stored under a key;
   * getRecord(DSDBField) resolves record IDs through it.
   */
  private Hashtable recordMap = new Hashtable(3);
  private Vector groupList = new Vector();

  private IntKeyHashtable dirtyInfoByPage = new IntKeyHashtable();

  /**
   * Numbers of pages that were dirty when stored by breakPage; finish hands them to the refresh
   * listeners.
   */
  private IntVector dirtyPages = new IntVector();

  /**
   * Shared iterator reset by registerTemplates for each report it numbers, so template
   * registration must not be interleaved across threads.
   */
  private TreeIterater treeIterater = new TreeIterater();

  /**
   * Created by addReportEngine with this communicator in it; getLinkedReport adds the linked
   * communicators it started, and findCommunicator searches the whole list.
   */
  Vector reportCommunicators = null;

  Locale locale;

  String encoding;

  TimeZone timeZone;

  boolean singleThread;

  public Vector listeners;

  Vector finishListeners;

  Vector refreshListeners;

  /**
   * Every JDbBufferData made by createWriteableCursor, so clearMem and clearForReusing can close
   * them after the cursors.
   */
  Vector dataBuffers = new Vector();

  /**
   * Enables dirty-page bookkeeping and the refresh and finish listener calls in breakPage, finish,
   * fault and removeDirtyInfo.
   */
  boolean trackDirtyPages;

  boolean finishedFlag;

  boolean adHoc;

  private StreamEngine background;
  /**
   * Volatile because reader threads poll it inside their 300 ms wait loops while another thread
   * sets it through setBeStopping.
   */
  private volatile boolean stopping = false;
  /**
   * Query number plus "T" or "F" mapped to a record count, created by the first storeTotalRecords
   * call.
   */
  private Hashtable totalRecords = null;

  private Vector picNames = null;

  public Hashtable dataSourceListeners = new Hashtable(3);

  int communicatorId;

  long startTime;

  DSTOC dstoc;
  boolean fastPass = false;

  boolean preDefinedCol = false;

  /**
   * Monitor for creating the main stream; getPage, getFastPassPage and getOnDemandPage wait on it
   * until dataStream is set.
   */
  private final Object cloneLock = new Object();

  /**
   * Sub report panels cached by file name when loaded without the loader cache, so a DHTML or
   * re-run load reuses the panel already built.
   */
  Hashtable subReports;

  /**
   * Number of parallel buffer groups registered by setDbBuffer; group g uses slot g-1 of
   * parallelLength and parallelPos.
   */
  private int parallelBufSize = 0;

  /**
   * For each parallel group, the number of cursors it brought; -1 marks an unused slot. Ten slots
   * to start, grown by ten when full.
   */
  int[] parallelLength = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };

  /**
   * For each parallel group, the cursor index of its first cursor, aligned with parallelLength.
   */
  int[] parallelPos = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
  private Vector errSubReports = new Vector();

  private FormCreator formCreator = null;

  /**
   * Null until addPicName first runs; callers must handle that.
   */
  public Vector getListOfPicName()
  {
    return this.picNames;
  }

  public void addPicName(String paramString) {
    if (this.picNames == null)
      this.picNames = new Vector();
    this.picNames.addElement(paramString);
  }

  private long subIoTime = 0L;

  private boolean cacheZip = false;

  /**
   * Starts at -1 so the first key getParameterKey hands out is 0.
   */
  private int parameterKeyCounter = -1;

  private Hashtable parameterGroups = null;

  /**
   * With true, returns the next key of 0, 1, 2 and so on; with false, returns -1, which
   * getParameterInfoProperties reads as "no parameter group".
   */
  public int getParameterKey(boolean paramBoolean)
  {
    if (paramBoolean) {
      this.parameterKeyCounter += 1;
      return this.parameterKeyCounter;
    }
    return -1;
  }

  public void addParameterGroup(int paramInt, Properties paramProperties) {
    if (this.parameterGroups == null) {
      this.parameterGroups = new Hashtable();
    }
    this.parameterGroups.put(new Integer(paramInt), paramProperties);
  }

  /**
   * Walks up the parents of the result until the first container of type code 16385 (read as a
   * DSTableObject) or 33 (read as a DSSubReport); that container's parameter key picks the
   * Properties, and key -1 gives null. Reaching the root gives null, and any exception on the way,
   * such as no group having been added yet, is swallowed and also gives null.
   */
  public Properties getParameterInfoProperties(JRObjectResult paramJRObjectResult) {
    Object localObject = null;
    try {
      DSContainer localDSContainer = (DSContainer)paramJRObjectResult.getParent();
      int i = -1;
      while (localDSContainer != null) {
        if (localDSContainer.getObjectType() == 16385) {
          int j = ((DSTableObject)localDSContainer).getParameterKey();
          return -1 == j ? null : 
            (Properties)this.parameterGroups.get(new Integer(j));
        }
        if (localDSContainer.getObjectType() == 33) {
          int k = ((DSSubReport)localDSContainer).getParameterKey();
          return -1 == k ? null : 
            (Properties)this.parameterGroups.get(new Integer(k));
        }
        localDSContainer = (DSContainer)localDSContainer.getParent();
      }
      return null;
    } catch (Exception localException) {
    }
    return null;
  }

  public void addSubIOTime(long paramLong)
  {
    // Accumulates until getSubIOTimeReset returns the total and zeroes it, so each reading covers
    // the time since the previous one.
    this.subIoTime += paramLong;
  }

  public void retSubIOTime() {
    this.subIoTime = 0L;
  }

  public long getSubIOTimeReset()
  {
    long l = this.subIoTime;
    this.subIoTime = 0L;
    return l;
  }

  public boolean isFastPass() {
    return this.fastPass;
  }

  public void setFastPass(boolean paramBoolean) {
    this.fastPass = paramBoolean;
  }

  public boolean isPreDefinedCol() {
    return this.preDefinedCol;
  }

  public void setPreDefinedCol(boolean paramBoolean) {
    this.preDefinedCol = paramBoolean;
  }

  /**
   * Each call appends this communicator to reportCommunicators again and the engine to engines,
   * raising engineCount; singleThread follows the engine added last.
   */
  public void addReportEngine(JReportEngine paramJReportEngine) {
    if (this.reportCommunicators == null) {
      this.reportCommunicators = new Vector();
    }
    this.reportCommunicators.addElement(this);

    engines.addElement(paramJReportEngine);
    this.engineCount += 1;
    this.singleThread = paramJReportEngine.singleThread;
  }

  /**
   * Scans from the end down to index 1, matching by hashCode; index 0 is never compared, so the
   * main engine and any engine not found both give 0. Example: engines [main, a, b] and b gives 2.
   */
  public int getEngineIndex(JReportEngine paramJReportEngine)
  {
    for (int i = this.engines.size() - 1; i > 0; i--) {
      if (paramJReportEngine.hashCode() == this.engines.elementAt(i).hashCode())
      {
        return i;
      }
    }
    return 0;
  }

  /**
   * Sub index to the index whose template tables it shares, filled for extra parallel cursors and
   * section objects; getTplIndex returns -1 for an index that has its own tables.
   */
  Hashtable templateIndexMap = new Hashtable();

  public int getTplIndex(int paramInt)
  {
    Integer localInteger = (Integer)this.templateIndexMap.get(new Integer(paramInt));
    if (localInteger != null) {
      return localInteger.intValue();
    }
    return -1;
  }

  public JetRptReport getReportPanel(int paramInt)
  {
    return ((JReportEngine)this.engines.elementAt(paramInt)).getReport();
  }

  public JReportEngine getReportEngine(int paramInt) {
    return (JReportEngine)this.engines.elementAt(paramInt);
  }

  /**
   * Record model of each writable copy made here, mapped to the model of the cursor it was copied
   * from, for getOriginalRM.
   */
  private Hashtable originalModels = new Hashtable();

  public JRecordModel getOriginalRM(JRecordModel paramJRecordModel) {
    return (JRecordModel)this.originalModels.get(paramJRecordModel);
  }

  /**
   * Copies the first column unchanged and then only columns with a non-empty name, renumbering
   * those from 1 so indexes stay contiguous. Example: names [id, "", price, qty] give id, price as
   * 1 and qty as 2. The array must have at least one element.
   */
  private Vector cloneColDescList(DbColDesc[] paramArrayOfDbColDesc)
  {
    Vector localVector = new Vector();
    localVector.addElement(new DbColDesc(paramArrayOfDbColDesc[0]));

    int i = 1;
    for (int j = 1; j < paramArrayOfDbColDesc.length; j++) {
      String str = paramArrayOfDbColDesc[j].getColName();
      if ((str != null) && (str.length() > 0)) {
        DbColDesc localDbColDesc = new DbColDesc(paramArrayOfDbColDesc[j]);
        localDbColDesc.setColIndex(i++);
        localVector.addElement(localDbColDesc);
      }
    }
    return localVector;
  }

  /**
   * Copies every column and keeps its index, unlike cloneColDescList, which drops unnamed columns.
   */
  private DbColDesc[] copyColDescs(DbColDesc[] paramArrayOfDbColDesc) {
    DbColDesc[] arrayOfDbColDesc = new DbColDesc[paramArrayOfDbColDesc.length];
    for (int i = 0; i < paramArrayOfDbColDesc.length; i++)
    {
      arrayOfDbColDesc[i] = new DbColDesc(paramArrayOfDbColDesc[i]);
    }

    return arrayOfDbColDesc;
  }

  /**
   * Decides whether a cursor is copied into a writable buffer and with which columns. A sub engine
   * that is not a component engine gets null, and null makes setDbBuffer keep the data engine's
   * cursor as it is. A component engine whose formula queue holds section or container formulas
   * gets the model's named columns followed by one column per formula name. Otherwise a plain copy
   * of the named columns is made unless one of three guards applies, and null comes back when none
   * of the branches matches.
   */
  private RecordModelInfo createRecordModelInfo(JReportEngine paramJReportEngine, JetRptReport paramJetRptReport, JetRptDataContainer paramJetRptDataContainer, JRecordModel paramJRecordModel, boolean paramBoolean, int paramInt)
  {
    RecordModelInfo localRecordModelInfo = null;

    Hashtable localHashtable1 = null;
    FormulaQueue localFormulaQueue = null;
    JSubReportEngine localJSubReportEngine = null;
    if ((paramJReportEngine instanceof JSubReportEngine)) {
      localJSubReportEngine = (JSubReportEngine)paramJReportEngine;
      if (!localJSubReportEngine.isCompEngine())
        return null;
      localFormulaQueue = localJSubReportEngine.getFormulaQueue();
    }

    Vector localVector = null;
    if (localFormulaQueue != null) {
      localHashtable1 = localFormulaQueue.getSectionQueue();
      localVector = localFormulaQueue.getContainerQueue();
    }

    Hashtable localHashtable2 = new Hashtable();

    if (((localHashtable1 != null) && (localHashtable1.size() > 0)) || ((localVector != null) && (localVector.size() > 0)))
    {
      // formula columns are appended after the model's own columns
      if (localHashtable1 != null)
      {
        // Section queue first, then container queue; a name already seen keeps the column of its
        // first formula, so duplicate names add one column only.
        Enumeration localEnumeration = localHashtable1.keys();
        while (localEnumeration.hasMoreElements()) {
          Vector localVector1 = (Vector)localHashtable1.get(localEnumeration.nextElement());
          if (localVector1 != null) {
            for (int j = 0; j < localVector1.size(); j++) {
              JetRptFormula localJetRptFormula = 
                (JetRptFormula)localVector1.elementAt(j);
              String str = localJetRptFormula.getName();
              DbColDesc localDbColDesc = (DbColDesc)localHashtable2.get(str);
              if (localDbColDesc == null) {
                localDbColDesc = localJetRptFormula.getColDesc();
                localDbColDesc.setColName(str);
                localHashtable2.put(str, localDbColDesc);
              }
            }
          }
        }
      }
      if (localVector != null) {
        for (int j = 0; j < localVector.size(); j++) {
          JetRptFormula localJetRptFormula = (JetRptFormula)localVector.elementAt(j);
          String str = localJetRptFormula.getName();
          DbColDesc localDbColDesc = (DbColDesc)localHashtable2.get(str);
          if (localDbColDesc == null) {
            localDbColDesc = localJetRptFormula.getColDesc();
            localDbColDesc.setColName(str);
            localHashtable2.put(str, localDbColDesc);
          }
        }
      }

      // Formula columns are numbered after the model's columns. Example: 3 named columns and 2
      // formula names give an array of 5, the formulas taking indexes 3 and 4 in Hashtable
      // enumeration order, not queue order.
      Vector localVector2 = cloneColDescList(paramJRecordModel.getColDescs());
      int i = localVector2.size();
      DbColDesc[] arrayOfDbColDesc = new DbColDesc[localHashtable2.size() + i];
      for (int k = 0; k < i; k++) {
        arrayOfDbColDesc[k] = ((DbColDesc)localVector2.elementAt(k));
      }
      Enumeration localEnumeration = localHashtable2.keys();
      while (localEnumeration.hasMoreElements()) {
        arrayOfDbColDesc[i] = ((DbColDesc)localHashtable2.get(localEnumeration.nextElement()));

        arrayOfDbColDesc[i].setColIndex(i++);
      }
      localRecordModelInfo = new RecordModelInfo(arrayOfDbColDesc);
    } else if (((!this.fastPass) || (!paramJetRptReport.noTempFile.get())) && 
      ((paramJetRptDataContainer == null) || (!(paramJetRptDataContainer.getParent() instanceof JetRptReportBody)) || (localJSubReportEngine == null) || (getEngineIndex(localJSubReportEngine.getMainEngine()) != 0) || (!paramBoolean)) && 
      ((this.cursors.size() != 0) || (!paramBoolean))) {
      // Reached when there are no formula columns and none of these holds: fast pass with the
      // report's noTempFile set; a container whose parent is a JetRptReportBody under a component
      // engine whose main engine is at index 0, with the flag set; no cursor registered yet with
      // the flag set.
      Vector localVector2 = cloneColDescList(paramJRecordModel.getColDescs());
      int m = localVector2.size();
      DbColDesc[] arrayOfDbColDesc = new DbColDesc[m];
      for (int n = 0; n < m; n++) {
        arrayOfDbColDesc[n] = ((DbColDesc)localVector2.elementAt(n));
      }

      localRecordModelInfo = new RecordModelInfo(arrayOfDbColDesc);
    }
    if (JRLog.isAd()) {
      JRLog.print(" ret ===========" + localRecordModelInfo);
    }
    return localRecordModelInfo;
  }

  /**
   * Cursor index of each extra parallel cursor mapped to the first cursor of its group;
   * getRefDatabufferIndex gives -1 for any other index.
   */
  Hashtable refDatabufferIndex = new Hashtable();

  public int getRefDatabufferIndex(int paramInt) {
    Integer localInteger = (Integer)this.refDatabufferIndex.get(new Integer(paramInt));
    if (localInteger != null) {
      return localInteger.intValue();
    }
    return -1;
  }

  public void setDbBuffer(JDbBufferCursor paramJDbBufferCursor, boolean paramBoolean)
  {
    // Shorthand with no parallel buffer, no data container and -1 for the last argument.
    setDbBuffer(paramJDbBufferCursor, paramBoolean, null, null);
  }

  public void setDbBuffer(JDbBufferCursor paramJDbBufferCursor, boolean paramBoolean, JParallelDbBuffer paramJParallelDbBuffer)
  {
    setDbBuffer(paramJDbBufferCursor, paramBoolean, paramJParallelDbBuffer, null);
  }

  public void setDbBuffer(JDbBufferCursor paramJDbBufferCursor, boolean paramBoolean, JParallelDbBuffer paramJParallelDbBuffer, JetRptDataContainer paramJetRptDataContainer)
  {
    setDbBuffer(paramJDbBufferCursor, paramBoolean, paramJParallelDbBuffer, paramJetRptDataContainer, -1);
  }

  /**
   * Cursors kept exactly as the data engine supplied them; clearMem and clearForReusing skip
   * closing these, leaving that to their owner.
   */
  private Vector buffersFromDataEngine = new Vector(3);

  /**
   * Registers the cursor of the engine now starting and keeps engines, cursors, streams and
   * template tables aligned by sub index. A new cursor is expected only while there are fewer
   * cursors than engine slots; it is either a parallel buffer, whose parts each become a writable
   * copy and an own slot, or a single cursor copied through createRecordModelInfo or kept as
   * given. The first call also creates the main stream and page 1, and later new slots get a
   * JSubStream.
   */
  public void setDbBuffer(JDbBufferCursor paramJDbBufferCursor, boolean paramBoolean1, JParallelDbBuffer paramJParallelDbBuffer, JetRptDataContainer paramJetRptDataContainer, int paramInt)
  {
    Object localObject1 = null;

    int k;
    JReportEngine localJReportEngine;
    // With a data container the engine is the one registered under its run-time name; without one
    // the last registered engine is used.
    if (paramJetRptDataContainer != null) {
      k = getSubIdx(paramJetRptDataContainer);
      localJReportEngine = (JReportEngine)this.engines.elementAt(k);
    }
    else {
      localJReportEngine = getLastEngine();
      k = this.engines.indexOf(localJReportEngine);
    }

    JetRptReport localJetRptReport = getReportPanel(0);
    JetRptDataContainer localJetRptDataContainer = paramJetRptDataContainer;
    // The container is passed on only for component engines, so createRecordModelInfo's
    // body-container test never applies to other engines.
    if ((!(localJReportEngine instanceof JSubReportEngine)) || (!((JSubReportEngine)localJReportEngine).isCompEngine()))
    {
      localJetRptDataContainer = null;
    }
    // True while a slot lacks its cursor; a repeated call for an engine whose slot is already
    // filled takes the parallel-only path or none.
    boolean bool = this.cursors.size() < this.engineCount;
    int[] arrayOfInt = null;
    JDbBufferCursor[] arrayOfJDbBufferCursor = null;
    // Slot of the current engine before any parallel growth; the streams added for extra parallel
    // cursors are numbered from it.
    int n = this.engineCount - 1;

    int i1 = paramJParallelDbBuffer != null ? 1 : 0;
    if (bool) {
      if (paramJDbBufferCursor == null) {
        this.parallelBufSize += 1;
        JDbBufferCursor[] arrayOfJDbBufferCursor1 = null;
        try {
          arrayOfInt = paramJParallelDbBuffer.getAllIndex();
          arrayOfJDbBufferCursor1 = paramJParallelDbBuffer.getBuffers();
        } catch (DSException localDSException3) {
          if (JRLog.isError(1)) {
            JRLog.error(1, localDSException3);
          }
          fault(localDSException3);
        }
        // Each part of the parallel buffer gets a writable copy with copied columns, indexes kept,
        // and a clone of its group list, and the copy's model is mapped back to the part's model.
        arrayOfJDbBufferCursor = new JDbBufferCursor[arrayOfJDbBufferCursor1.length];
        for (int i = 0; i < arrayOfJDbBufferCursor1.length; i++) {
          JRecordModel localJRecordModel = arrayOfJDbBufferCursor1[i].getRecordModel();

          RecordModelInfo localRecordModelInfo = new RecordModelInfo(copyColDescs(
            localJRecordModel.getColDescs()));

          localRecordModelInfo.setGroupable((LeafGroupList)((LeafGroupList)localJRecordModel.getGroupable()).clone());

          arrayOfJDbBufferCursor[i] = createWriteableCursor(localRecordModelInfo, paramJDbBufferCursor);
          this.originalModels.put(arrayOfJDbBufferCursor[i].getRecordModel(), localJRecordModel);
        }

        // Count of parts and the cursor index the first part will take.
        int i = arrayOfJDbBufferCursor.length;
        int j = this.cursors.size();

        // grow the parallel buffer bookkeeping arrays
        if (this.parallelBufSize > this.parallelLength.length)
        {
          // One step of ten suffices because parallelBufSize grows by one per call. Example: the
          // 11th group finds length 10 and both arrays become 20 slots, the old values copied
          // over.
          int i2 = this.parallelLength.length + 10;

          int[] arrayOfInt1 = new int[i2];

          int[] arrayOfInt2 = new int[i2];

          System.arraycopy(this.parallelLength, 0, arrayOfInt1, 0, this.parallelLength.length);

          System.arraycopy(this.parallelPos, 0, arrayOfInt2, 0, this.parallelPos.length);
          this.parallelLength = arrayOfInt1;
          this.parallelPos = arrayOfInt2;
        }
        // Example: with one cursor already present, a first group of three parts stores length 3
        // and position 1.
        this.parallelLength[(this.parallelBufSize - 1)] = i;
        this.parallelPos[(this.parallelBufSize - 1)] = j;
        // Each part is registered as "<part index>.<engine hash>"; parts after the first share the
        // templates and reference buffer of the first. Example: engineCount 2, one cursor present,
        // part indexes 5, 6, 7 map to slots 1, 2, 3, and templateIndexMap and refDatabufferIndex
        // gain 2 to 1 and 3 to 1.
        for (int i2 = 0; i2 < i; i2++) {
          this.subNameIndex.put(arrayOfInt[i2] + "." + localJReportEngine.hashCode(), 
            new Integer(this.engineCount + i2 - 1));
          this.cursors.addElement(arrayOfJDbBufferCursor[i2]);
          if (i2 > 0) {
            this.templateIndexMap.put(new Integer(j + i2), new Integer(j));

            this.refDatabufferIndex.put(new Integer(j + i2), new Integer(j));
          }
        }
        // The first part uses the slot already counted for this engine; the others add slots, so
        // three parts add two.
        this.engineCount += i - 1;
      }
      else {
        // Chart platforms always use the cursor as supplied, without a copy.
        if (!(localJetRptDataContainer instanceof JetRptChartPlatform)) {
          JRecordModel localJRecordModel = paramJDbBufferCursor.getRecordModel();

          RecordModelInfo localRecordModelInfo = createRecordModelInfo(
            localJReportEngine, localJetRptReport, localJetRptDataContainer, localJRecordModel, paramBoolean1, paramInt);

          if (localRecordModelInfo != null) {
            // The group list is cloned onto the copy only when a cursor already exists, so the
            // first registered copy does not get one here.
            if (this.cursors.size() != 0)
            {
              LeafGroupList localLeafGroupList = (LeafGroupList)localJRecordModel.getGroupable();
              if (localLeafGroupList != null) {
                localRecordModelInfo.setGroupable((LeafGroupList)localLeafGroupList.clone());
              }

            }

            paramJDbBufferCursor = createWriteableCursor(localRecordModelInfo, paramJDbBufferCursor);
            this.originalModels.put(paramJDbBufferCursor.getRecordModel(), localJRecordModel);
          }
          else {
            this.buffersFromDataEngine.addElement(paramJDbBufferCursor);
          }

        }
        else
        {
          this.buffersFromDataEngine.addElement(paramJDbBufferCursor);
        }

        // Whether copied or kept, the cursor takes the next cursor index, which matches the engine
        // slot while the vectors are aligned.
        this.cursors.addElement(paramJDbBufferCursor);

        if (JRLog.isTrace(6))
          JRLog.trace(6, " add buffer to dbbuffers from method of setDBbuffer(..)," + 
              "The current buffer arrary in Jcommunicator is:" + this.cursors + 
              ", the added cursor is:" + paramJDbBufferCursor);
      }
    }
    else if (i1 != 0)
    {
      // Slots are all filled already: the parts of the parallel buffer are only mapped as
      // originals of the cursors already registered under their "<index>.<engine hash>" keys.
      JDbBufferCursor[] arrayOfJDbBufferCursor1 = null;
      try {
        arrayOfInt = paramJParallelDbBuffer.getAllIndex();
        arrayOfJDbBufferCursor1 = paramJParallelDbBuffer.getBuffers();
      } catch (DSException localDSException2) {
        if (JRLog.isError(1)) {
          JRLog.error(1, localDSException2);
        }
        fault(localDSException2);
      }

      for (int i = 0; i < arrayOfJDbBufferCursor1.length; i++) {
        getDbBuffer(arrayOfInt[i], localJReportEngine);

        this.originalModels.put(getDbBuffer(arrayOfInt[i], localJReportEngine).getRecordModel(), arrayOfJDbBufferCursor1[i].getRecordModel());
      }
    }

    // Header info and template tables are registered before the stream exists, because readers
    // woken by cloneLock may immediately ask for headers and templates. The first page gets number
    // 1 and nextPageNum moves to 2.
    if (this.dataStream == null) {
      addHeaderInfo(localJetRptReport);
      synchronized (this.cloneLock) {
        this.dataStream = new JDataStream(this, this.communicatorId, localJetRptReport.iNResultBufferSize);

        this.dataStream.setCacheZip(this.cacheZip);

        this.cloneLock.notifyAll();
      }
      this.dataStream.setID(this.communicatorId);
      this.streams.addElement(this.dataStream);
      this.currentPage = new DSPage(this.dataStream, this.nextPageNum++);
      this.currentTemplateIndex = 
        ((Hashtable)this.templateIndexList.lastElement());

      // getDataStream waits on this object's monitor, so waiting readers are woken here when the
      // engine runs in its own thread.
      if (!this.singleThread)
        synchronized (this) { try {
            notifyAll();
          } catch (Exception localException) {
            if (JRLog.isError(2))
              JRLog.error(2, localException); 
          } }  } else if (bool) {
      // Each new non-first slot gets its own sub stream at the slot index.
      this.streams.addElement(new JSubStream(this, k));
    }

    // For each part after the first, the engine and the last template tables are repeated and a
    // JSubStream numbered from the saved slot is added. Example: saved slot 1 with three parts
    // adds streams 2 and 3, matching the cursor slots.
    if ((i1 != 0) && (bool) && (arrayOfJDbBufferCursor != null)) {
      int j = arrayOfJDbBufferCursor.length;

      for (int i3 = 1; i3 < j; i3++) {
        this.engines.addElement(localJReportEngine);
        this.templatesList.addElement(this.templatesList.lastElement());
        this.templateIndexList.addElement(this.templateIndexList.lastElement());
        JSubStream localJSubStream = new JSubStream(this, n + i3);

        this.streams.addElement(localJSubStream); }
    }
    // Makes sure groupRoots has a vector at this slot before groups are added to it.
    addSubRoot(k, null);
  }

  /**
   * Counterpart of setDbBuffer for a run that has only a fake cursor. It registers that cursor
   * when a slot lacks one and creates the main stream on first use; otherwise it gives the new
   * slot a JSubStream. Unlike setDbBuffer it signals cloneLock only in fast pass and wakes one
   * waiter on this monitor, not all.
   */
  public void initDataStream(FakeRecordModel paramFakeRecordModel, FakeDbBufferCursor paramFakeDbBufferCursor) {
    boolean bool = this.cursors.size() < this.engineCount;
    JReportEngine localJReportEngine = getLastEngine();
    JetRptReport localJetRptReport = localJReportEngine.getReport();

    if (bool) {
      this.cursors.addElement(paramFakeDbBufferCursor);
      if (JRLog.isTrace(6))
        JRLog.trace(6, "Add fake buffer to dbbuffers from method of initDataStream(...)," + 
            "The added fake dbbuffer" + paramFakeDbBufferCursor);
    }
    if (this.dataStream == null) {
      addHeaderInfo(localJetRptReport);

      synchronized (this.cloneLock) {
        this.dataStream = new JDataStream(this, this.communicatorId, localJetRptReport.iNResultBufferSize);

        if (this.fastPass) {
          this.cloneLock.notify();
        }
        this.dataStream.setCacheZip(this.cacheZip);
      }
      this.dataStream.setID(this.communicatorId);
      this.streams.addElement(this.dataStream);
      this.currentPage = new DSPage(this.dataStream, this.nextPageNum++);
      this.currentTemplateIndex = 
        ((Hashtable)this.templateIndexList.lastElement());

      if (!this.singleThread)
        synchronized (this) { try {
            notify();
          } catch (Exception localException) {
            if (JRLog.isError(2))
              JRLog.error(2, localException); 
          } } 
    }
    else if (bool) this.streams.addElement(new JSubStream(this, this.engines.size() - 1));
  }

  /**
   * The key must have been registered by setDbBuffer for this engine; an unknown key yields null
   * and the unboxing throws NullPointerException.
   */
  public DSDataStreamable getCurDataStreamNoLock(int paramInt, JReportEngine paramJReportEngine)
  {
    int i = ((Integer)this.subNameIndex.get(paramInt + "." + paramJReportEngine.hashCode())).intValue();

    return (DSDataStreamable)this.streams.elementAt(i);
  }

  /**
   * A template whose run-time name is unregistered gets the main stream; one that is not a data
   * container resolves to index 0.
   */
  public DSDataStreamable getCurDataStreamNoLockTmp(DSTemplatible paramDSTemplatible)
  {
    int i = getSubIdx(paramDSTemplatible);
    if (i != -1) {
      return (DSDataStreamable)this.streams.elementAt(i);
    }

    return this.dataStream;
  }

  public JDbBufferCursor getDbBuffer(int paramInt, JReportEngine paramJReportEngine)
  {
    int i = ((Integer)this.subNameIndex.get(paramInt + "." + paramJReportEngine.hashCode())).intValue();

    return (JDbBufferCursor)this.cursors.elementAt(i);
  }

  /**
   * Sub index to a table of record index and the first page number the record appeared on, filled
   * while append runs in link-target mode.
   */
  Hashtable pageIndexes = new Hashtable();

  /**
   * Finds the page that shows the first record matching a link target. A cached page other than -1
   * is returned at once; registerTargets seeds the cache with -1. A named target is looked up as
   * "<runtime alias>__<name>", unknown names giving -1, and no name means index 0. The cursor is
   * scanned from its start, skipping it when isNoRecord() returns 2, and the first matching record
   * that has a page entry is cached and returned. Errors are logged and -1 comes back.
   */
  private Integer findLinkedPage(TargetDbValueComparer paramTargetDbValueComparer)
    throws JRStopEngineException
  {
    String str = paramTargetDbValueComparer.targetInstName;

    if (((Integer)this.linkPageCache.get(paramTargetDbValueComparer)).intValue() != -1) {
      return (Integer)this.linkPageCache.get(paramTargetDbValueComparer);
    }
    if (this.cursors != null) {
      int j = 0;
      if (str != null) {
        String localObject3 = getReportPanel(0).getRuntimeReportAlias() + "__" + str;

        Object localObject5 = this.subNameIndex.get(localObject3);
        if (localObject5 == null) {
          return new Integer(-1);
        }
        j = ((Integer)localObject5).intValue();
      }

      if (j > -1) {
        Object localObject3 = (Hashtable)this.pageIndexes.get(new Integer(j));
        if (localObject3 != null) {
          JDbBufferCursor localObject5 = (JDbBufferCursor)this.cursors.get(j);
          try {
            if (localObject5.isNoRecord() != 2)
            {
              Object localObject6 = null;
              JRecord localJRecord = localObject5.createRecord();
              localObject5.beforeFirst();
              while (localObject5.next()) {
                localJRecord.setRecordIndex(localObject5.getPosition());

                localJRecord.refresh(false);
                if (paramTargetDbValueComparer.compare(localJRecord)) {
                  Integer localInteger1 = (Integer)((Hashtable)localObject3).get(new Integer(localJRecord.getPosition()));

                  if (localInteger1 != null) {
                    this.linkPageCache.put(paramTargetDbValueComparer, localInteger1);
                    return localInteger1;
                  }
                }
              }
            }
          }
          catch (DSException localDSException) {
            if (JRLog.isError(2))
              JRLog.error(2, localDSException); 
          } catch (SQLException localSQLException) {
            if (JRLog.isError(2)) {
              JRLog.error(2, localSQLException);
            }
          }
        }
      }
    }
    return new Integer(-1);
  }

  /**
   * Record count of the first cursor, or 0 when the main engine has no records or any lookup
   * fails.
   */
  public int getRecNum()
  {
    try {
      return getReportEngine(0).isNoRecord() ? 0 : ((JDbBufferCursor)this.cursors.firstElement()).size();
    } catch (Exception localException) {
      if (JRLog.isError(2)) {
        JRLog.error(2, localException);
      }
      return 0;
    }
  }
  /**
   * Outside link-target mode the result is only placed on the page. In that mode, sections and
   * containers of type code 262177 have their nested records indexed by page so findLinkedPage can
   * resolve targets.
   */
  public void append(JRObjectResult paramJRObjectResult) {
    this.currentPage.getChildren().addElement(paramJRObjectResult);
    paramJRObjectResult.setParent(this.currentPage);

    if (this.linkCommFlag) {
      if ((paramJRObjectResult instanceof DSSection)) {
        indexContainerPages((DSContainer)paramJRObjectResult);
      } else if (paramJRObjectResult.getObjectType() == 262177)
        indexContainerPages((DSContainer)paramJRObjectResult);
    }
  }

  // remembers on which page each record of a sub data stream first appears
  private void recordPageIndex(DSContainer paramDSContainer)
  {
    // Only sections and table rows carry records here; any other container is ignored. The page
    // recorded for a record is its first: later pages never overwrite an entry, so a record
    // continued across pages points at where it starts.
    Object localObject1 = null;
    int j = -1;
    JRecord localJRecord = null;
    int i;
    if ((paramDSContainer instanceof DSSection)) {
      localObject1 = (DSSection)paramDSContainer;
      localJRecord = ((DSSection)localObject1).getRecord();
      i = ((DSSection)localObject1).getDataStream().getSubIndex();
    }
    else
    {
      if (!(paramDSContainer instanceof DSTableRow)) {
        return;
      }
      DSTableRow localObject4 = (DSTableRow)paramDSContainer;
      localJRecord = localObject4.getRecord();
      i = localObject4.getDataStream().getSubIndex();
    }

    Object localObject2 = new Integer(i);
    Object localObject3 = (Hashtable)this.pageIndexes.get(localObject2);
    if (localObject3 == null) {
      localObject3 = new Hashtable();

      this.pageIndexes.put(localObject2, localObject3);
    }
    Object localObject4 = new Integer(localJRecord.getRecordIndex());
    if (((Hashtable)localObject3).get(localObject4) == null)
      ((Hashtable)localObject3).put(localObject4, 
        new Integer(this.currentPage.getPageNum()));
  }

  /**
   * Depth-first over nested containers; the container passed in is not itself indexed, only its
   * descendants.
   */
  private void indexContainerPages(DSContainer paramDSContainer)
  {
    Vector localVector = paramDSContainer.getChildren();
    for (int i = 0; i < localVector.size(); i++) {
      JRObjectResult localJRObjectResult = (JRObjectResult)localVector.get(i);
      if ((localJRObjectResult instanceof DSContainer)) {
        recordPageIndex((DSContainer)localJRObjectResult);
        indexContainerPages((DSContainer)localJRObjectResult);
      }
    }
  }

  /**
   * Pushes report footer sections on the current page down toward the given bottom, working from
   * the last child back. Page footers are passed over, and any other section ends the walk. Each
   * visible, non-underlay report footer lowers the running bottom by its height, and a footer is
   * moved down, never up. The walk stops after the given section. Example: bottom 1000, footer of
   * height 100 at y 700 moves to 900; the footer above, height 50 at y 600, moves to 850.
   */
  public void RFToBottom(int paramInt, JetRptSection paramJetRptSection) {
    int i = paramInt;
    Vector localVector1 = this.currentPage.getChildren();
    for (int j = localVector1.size() - 1; j >= 0; j--) {
      JRObjectResult localJRObjectResult = (JRObjectResult)localVector1.elementAt(j);
      if (!(localJRObjectResult instanceof DSSection)) continue;

      JetRptSection localJetRptSection = (JetRptSection)((DSSection)localJRObjectResult).getTemplate();

      if (!(localJetRptSection instanceof JetRptPageFooterPanel)) {
        if (!(localJetRptSection instanceof JetRptReportFooterPanel))
          return;
        if ((!localJetRptSection.getInvisible(localJRObjectResult)) && 
          (!localJetRptSection.getUnderlay(localJRObjectResult)))
        {
          i -= ((DSSection)localJRObjectResult).getHeight();
        }
        if (i > ((DSSection)localJRObjectResult).getY()) {
          ((DSSection)localJRObjectResult).setY(i);
        }
        if (localJetRptSection == paramJetRptSection) return;

      }

    }

  }

  /**
   * Removes page footers that are suppressed on the last page and shifts the page footers after
   * them down by the height freed so far. The setting comes from the formula when one is present,
   * else from the fixed value. Only visible, non-underlay footers count toward the height.
   * Example: a suppressed footer of 40 followed by one at y 900 moves that one to 940 and returns
   * 40.
   */
  public int checkSuppLastPage()
  {
    int i = 0;
    Vector localVector1 = this.currentPage.getChildren();
    for (int j = 0; j < localVector1.size(); j++) {
      JRObjectResult localJRObjectResult = (JRObjectResult)localVector1.elementAt(j);
      if (!(localJRObjectResult instanceof DSSection)) continue;
      JetRptSection localJetRptSection = (JetRptSection)((DSSection)localJRObjectResult).getTemplate();

      if ((localJetRptSection instanceof JetRptPageFooterPanel))
      {
        boolean bool = ((JetRptPageFooterPanel)localJetRptSection).bFSuppressInLastPage ? 
          ((JetRptPageFooterPanel)localJetRptSection).getSuppressInLastPage(localJRObjectResult) : 
          ((JetRptPageFooterPanel)localJetRptSection).bNSuppressInLastPage;
        if (bool) {
          if ((!localJetRptSection.getInvisible(localJRObjectResult)) && (!localJetRptSection.getUnderlay(localJRObjectResult)))
          {
            i += ((DSSection)localJRObjectResult).getHeight();
          }
          // The index is stepped back so the element that slides into this position is not
          // skipped.
          localVector1.removeElement(localJRObjectResult);
          j--;
        } else if (i > 0) {
          ((DSSection)localJRObjectResult).setY(i + ((DSSection)localJRObjectResult).getY());
        }
      }
    }

    return i;
  }

  /**
   * Number the next DSPage gets; isCurEngineFinished sets it to -1 once the engine is done so its
   * adjustment runs only once.
   */
  private int nextPageNum = 1;

  /**
   * Set by registerTemplates when a main-report detail panel can be recycled; each registration
   * starts by resetting it, sub reports included.
   */
  private boolean cacheSection;

  private void incrementPageCount()
  {
    this.pageCount += 1;
  }

  /**
   * Synchronized so the pageCount change and the notifyAll reach readers waiting in getPage. A
   * dirty page is stored but marked ignored and listed for the refresh listeners. The new page
   * takes nextPageNum.
   */
  public synchronized void breakPage() {
    if (!this.fastPass)
      this.dataStream.addPage(this.currentPage);
    else {
      this.dataStream.addFastPassPage(this.currentPage);
    }
    incrementPageCount();
    if ((this.trackDirtyPages) && (this.currentPage.isDirty())) {
      this.currentPage.setIgnore(true);
      this.dirtyPages.addElement(getCurPageNum());
    }

    if (JRLog.isTrace(5)) {
      JRLog.trace(5, 5300060, new Object[] { new Integer(this.pageCount), this });
    }

    this.currentPage = new DSPage(this.dataStream, this.nextPageNum++);
    notifyAll();
  }

  /**
   * Stores a page built elsewhere; unlike the plain breakPage it keeps currentPage and nextPageNum
   * as they are.
   */
  public synchronized void breakPage(DSPage paramDSPage) {
    if (!this.fastPass)
      this.dataStream.addPage(paramDSPage);
    else {
      this.dataStream.addFastPassPage(paramDSPage);
    }
    incrementPageCount();
    if ((this.trackDirtyPages) && (paramDSPage.isDirty())) {
      paramDSPage.setIgnore(true);
      this.dirtyPages.addElement(paramDSPage.getPageNum());
    }

    notifyAll();
  }

  public void removeBlankPage() {
    if (this.currentPage != null)
      this.currentPage.removeAll();
    this.currentPage = null;
  }

  /**
   * With dirty tracking, each dirty page is handed to every refresh listener, last page first.
   * Writable cursors are then finished before the stream, so buffers are complete when readers
   * woken by notifyAll read them. Finish listeners are called only with dirty tracking on.
   */
  public synchronized void finish() {
    if (this.trackDirtyPages) {
      this.dirtyPages.trimToSize();
      if ((this.refreshListeners != null) && (this.dirtyPages.size() > 0)) {
        int[] arrayOfInt = this.dirtyPages.getAllElements();
        int i = arrayOfInt.length;
        while (--i >= 0) {
          Enumeration localObject1 = this.refreshListeners.elements();
          while (localObject1.hasMoreElements()) {
            ((EngineRefreshListener)localObject1.nextElement()).refresh(arrayOfInt[i]);
            this.dirtyPages.removeElement(arrayOfInt[i]);
          }
        }
      }
    }
    this.currentPage = null;
    this.engineDone = true;
    int j = this.cursors.size();
    for (int k = 0; k < j; k++) {
      JDbBufferCursor localJDbBufferCursor = (JDbBufferCursor)this.cursors.elementAt(k);
      if ((localJDbBufferCursor instanceof JDbBufferWriteAbleCursor))
        ((JDbBufferWriteAbleCursor)localJDbBufferCursor).finish();
    }
    this.dataStream.finish();
    this.finishedFlag = true;
    notifyAll();
    if ((this.trackDirtyPages) && (this.finishListeners != null)) {
      Enumeration localEnumeration = this.finishListeners.elements();
      while (localEnumeration.hasMoreElements()) {
        ((FinishedListener)localEnumeration.nextElement()).finished();
      }
    }
    if (JRLog.isAd())
      JRLog.print("Record engine finish!");  }

  /**
   * Blocks until the engine behind each linked communicator has finished.
   */
  protected void waitLinkedRptEnginesFinished()
  {
    if (this.linkComms != null) {
      int i = this.linkComms.size();
      for (int j = 0; j < i; j++)
        ((JCommunicator)this.linkComms.elementAt(j)).waitFinished();
    }
  }

  public void waitFinished()
  {
    if (this.background != null) {
      JReportEngine localJReportEngine = this.background.engine;
      if (localJReportEngine != null)
        localJReportEngine.waitFinished();
      else if (JRLog.isError(2))
        JRLog.error(2, "reportEngine is null, can not invoke it's waitFinished() method!"); 
    }
    else if (JRLog.isError(2))
      JRLog.error(2, "StreamEngine is null, so can not find reportEngine by it!");
  }

  /**
   * Cuts the run back to its main report: engine 0 is read before the vectors are emptied, then
   * re-added first, because addHeaderInfo asks getReportEngine(0) about DHTML. A new main stream
   * with page 1 is built and only the first cursor is kept; linked communicators are cleared as
   * well.
   */
  synchronized void clear()
  {
    if (JRLog.isTrace(5)) {
      JRLog.trace(5, "invoking clear(), this communicator is:" + this);
    }
    clearLink();
    this.picNames = null;
    this.summaryLoaded = false;
    this.dataStream.clearMem();
    this.dataStream = null;
    this.pageCount = 1;
    this.nextPageNum = 1;
    this.engineDone = false;
    this.lastPageFlag = false;

    JReportEngine localJReportEngine = getReportEngine(0);
    this.streams.removeAllElements();
    this.engines.removeAllElements();
    this.groupRoots.removeAllElements();
    this.subNameIndex.clear();
    this.engineCount = 0;

    this.headerInfos.removeAllElements();
    this.templatesList.removeAllElements();
    this.templateIndexList.removeAllElements();
    if (this.trackDirtyPages) {
      this.dirtyPagesByInfo.clear();
      this.dirtyInfoByPage.clear();
      this.dirtyPages.removeAllElements();
    }
    addReportEngine(localJReportEngine);
    addHeaderInfo(localJReportEngine.getReport());

    this.dataStream = new JDataStream(this, this.communicatorId, localJReportEngine.getReport().iNResultBufferSize);

    this.dataStream.setCacheZip(this.cacheZip);
    this.dataStream.setID(this.communicatorId);
    this.streams.addElement(this.dataStream);
    this.currentPage = new DSPage(this.dataStream, this.nextPageNum++);

    int i = this.cursors.size();
    for (int j = 1; j < i; j++) {
      Object localObject = (JDbBufferCursor)this.cursors.elementAt(j);
    }

    this.cursors.setSize(1);
  }

  /**
   * Adds one ReportHeaderInfo and then the report's template tables, so both lists grow on each
   * call; the table of contents is attached only when engine 0 runs in DHTML.
   */
  private void addHeaderInfo(JetRptReportPanel paramJetRptReportPanel) {
    ReportHeaderInfo localReportHeaderInfo = new ReportHeaderInfo();
    if ((ReportEnv.ie()) || (paramJetRptReportPanel.ie()))
      localReportHeaderInfo.setie(1);
    localReportHeaderInfo.background = paramJetRptReportPanel.background.get();
    localReportHeaderInfo.setEmbFonts(paramJetRptReportPanel.fontNamess.toString());
    localReportHeaderInfo.setExcelBufSize(paramJetRptReportPanel.iNExcelBufferSize);
    localReportHeaderInfo.setRowsPerSheet(paramJetRptReportPanel.iNRowsPerSheet);
    localReportHeaderInfo.setRootLabel(paramJetRptReportPanel.sNRootLabel);
    localReportHeaderInfo.setColWidthList(paramJetRptReportPanel.sNColWidthList);
    localReportHeaderInfo.setPreDefinedCol(paramJetRptReportPanel.columned.get());
    this.headerInfos.addElement(localReportHeaderInfo);
    registerReportTemplates(paramJetRptReportPanel);
    if (getReportEngine(0).isDHTML()) {
      localReportHeaderInfo.setTOC(this.dstoc);
    }
  }

  private void registerReportTemplates(JetRptReportPanel paramJetRptReportPanel)
  {
    // Passes false, so detail panels are checked for recycling, unlike a direct registerTemplates
    // call with true.
    registerTemplates(paramJetRptReportPanel, false);
  }

  // numbers the templates of a report and records index/template lookups for it
  private void registerTemplates(JetRptReportPanel paramJetRptReportPanel, boolean paramBoolean) {
    // Walks the report tree once, giving each object template and group panel the next short index
    // in tree order and storing index-to-template and template-to-index tables. Each group panel's
    // header and footer children get its 0-based group number. Example: object, group, object get
    // 0, 1, 2 and the group's header and footer get group number 0. Report panels are skipped.
    int j = 0;
    this.treeIterater.reset(paramJetRptReportPanel, false);
    short s = 0;
    Hashtable localHashtable1 = new Hashtable();
    Hashtable localHashtable2 = new Hashtable();
    this.cacheSection = false;
    JetObject localJetObject;
    while ((localJetObject = (JetObject)this.treeIterater.next()) != null) {
      Object localObject;
      if ((localJetObject instanceof DSTemplatible)) {
        if ((localJetObject instanceof JetRptReportPanel))
          continue;
        if ((localJetObject instanceof JRObjectTemplate)) {
          ((JRObjectTemplate)localJetObject).setTemplateIndex(s);
          localObject = new Short(s++);
          localHashtable1.put(localObject, localJetObject);
          localHashtable2.put(localJetObject, localObject);
        }
        else if ((localJetObject instanceof JetRptGroupPanel)) {
          ((JetRptGroupPanel)localJetObject).setTemplateIndex(s);
          localObject = new Short(s++);
          localHashtable1.put(localObject, localJetObject);
          localHashtable2.put(localJetObject, localObject);
          Vector localVector = ((JetRptGroupPanel)localJetObject).getChildren();

          for (int m = 0; m < localVector.size(); m++) {
            Object localObject2 = localVector.elementAt(m);

            if ((localObject2 instanceof JetRptGroupHeaderPanel)) {
              ((JetRptGroupHeaderPanel)localObject2).iNGroupNumber = j;
            }
            else if ((localObject2 instanceof JetRptGroupFooterPanel)) {
              ((JetRptGroupFooterPanel)localObject2).iNGroupNumber = j;
            }
          }
          j++;
        }
        // Only detail panels of a main-report registration go on to the recycle check; each
        // panel's status is set once, guarded by isRefreshed.
        if ((!(localJetObject instanceof JetRptDetailPanel)) || (paramBoolean))
          continue;
        JetRptDetailPanel localObject1 = (JetRptDetailPanel)localJetObject;
        if (!localObject1.isRefreshed()) {
          DSObjectRecycler.setRecycleStatus(localObject1);
          localObject1.setRefreshed(true);
        }
        if (localObject1.canBeRecycled())
          this.cacheSection = true;
      }
    }
    this.templatesList.addElement(localHashtable1);
    this.templateIndexList.addElement(localHashtable2);
  }

  public boolean getCacheSection() {
    return this.cacheSection;
  }

  /**
   * One header info per addHeaderInfo call.
   */
  private Vector headerInfos = new Vector(3);
  /**
   * Cursors by sub index, kept aligned with engines and streams by setDbBuffer.
   */
  private Vector cursors = new Vector(3);
  /**
   * Index-to-template tables by sub index; parallel cursors and section objects reuse the same
   * Hashtable instance as their owner.
   */
  private Vector templatesList = new Vector(3);
  private Vector templateIndexList = new Vector(3);

  /**
   * Current output resolution; the printable returned by getPrintable switches it to 72 while
   * printing and restores it afterwards.
   */
  private int resolution = Unit.getResolution();
  /** Java printing measures in points: 72 to the inch. */
  private static final int PRINT_RESOLUTION = 72;
  /**
   * Leaf group indexes, computed by the first getLeafGroupIndexes or getAllGroupBranch call and
   * then kept; later calls ignore their argument.
   */
  private Vector leafGroupIndexes;
  /**
   * Built once by getAllGroupBranch and then returned unchanged.
   */
  private DSLeafGroup[][] allGroupBranches;

  public ReportHeaderInfo getHeaderInfo(int paramInt)
  {
    return (ReportHeaderInfo)this.headerInfos.elementAt(paramInt);
  }

  /**
   * An index without tables yields an empty Hashtable instead of an exception.
   */
  public Hashtable getTemplates(int paramInt) {
    try {
      return (Hashtable)this.templatesList.elementAt(paramInt);
    } catch (Exception localException) {
    }
    return new Hashtable();
  }

  /**
   * Returns null until the main stream exists, without waiting.
   */
  public DSDataStreamable getDataStreamNoLock(int paramInt)
  {
    if (this.dataStream == null) {
      return null;
    }
    return (DSDataStreamable)this.streams.elementAt(paramInt);
  }

  public DSDataStreamable getMainDataStream() {
    return this.dataStream;
  }

  /**
   * Resolves a stream relative to another one's position. Example: stream 1 with offset 2 gives
   * stream 3.
   */
  public DSDataStreamable getDataStream(DSDataStreamable paramDSDataStreamable, int paramInt)
  {
    int i = this.streams.indexOf(paramDSDataStreamable);

    return (DSDataStreamable)this.streams.elementAt(i + paramInt);
  }

  /**
   * Waits on this monitor in 300 ms slices until the main stream exists or the run is finished,
   * throwing when a stop is requested; setDbBuffer's notifyAll wakes it early.
   */
  public synchronized DSDataStreamable getDataStream(int paramInt) throws JRStopEngineException {
    while ((this.dataStream == null) && (!this.finishedFlag)) {
      if (this.stopping) {
        throw new JRStopEngineException();
      }
      try
      {
        wait(300L);
      } catch (Exception localException) {
        if (JRLog.isError(2)) {
          JRLog.error(2, localException);
        }
      }
    }

    return (DSDataStreamable)this.streams.elementAt(paramInt);
  }

  /**
   * First waits on cloneLock until the main stream exists, then on this monitor until the page is
   * finished, the run ends or a stop is requested. wait releases the monitor, so breakPage can
   * still run. A stop before the page is ready throws; a request beyond the final page count
   * returns null. A read failure reports fault and returns an empty page with the requested
   * number.
   */
  public synchronized DSPage getPage(int paramInt) throws JRStopEngineException
  {
    this.requestedPage = paramInt;
    DSPage localDSPage = null;

    synchronized (this.cloneLock) {
      while ((this.dataStream == null) && (!this.stopping)) {
        try {
          this.cloneLock.wait(300L);
        } catch (InterruptedException localInterruptedException) {
          if (JRLog.isError(2)) {
            JRLog.error(2, localInterruptedException);
          }
        }
      }
    }
    if ((this.stopping) && (this.pageCount <= paramInt)) {
      throw new JRStopEngineException();
    }
    while ((!this.finishedFlag) && (this.pageCount <= paramInt) && (!this.stopping)) {
      try
      {
        wait(300L);
      } catch (InterruptedException localInterruptedException2) {
        if (JRLog.isError(2)) {
          JRLog.error(2, localInterruptedException2);
        }
      }
    }

    if ((this.stopping) && (this.pageCount <= paramInt)) {
      throw new JRStopEngineException();
    }
    if (this.pageCount > paramInt) {
      try {
        localDSPage = this.dataStream.getPage(paramInt);
      } catch (IOException localIOException) {
        if (JRLog.isError(2)) {
          JRLog.trace(5, "appear IO error in get page(" + paramInt + "), details check exception stack!");

          JRLog.error(2, localIOException);
        }
        fault(localIOException);
        localDSPage = new DSPage(this.dataStream, paramInt);
      }
    } else {
      JRLog.trace(6, 
        "   Request an invalid page: " + paramInt + 
        ". total page number to be: " + this.pageCount);
    }

    if ((this.trackDirtyPages) && (localDSPage != null)) {
      localDSPage.setBeDirty(isDirtyPage(localDSPage.getPageNum()));
    }
    return localDSPage;
  }

  /**
   * Same waiting as getPage, but any stop throws, and the fast-pass stream is asked even when the
   * run ended before the page number. The notifyAll afterwards wakes other threads waiting on this
   * monitor.
   */
  public synchronized DSPage getFastPassPage(int paramInt)
    throws JRStopEngineException
  {
    this.requestedPage = paramInt;
    Object localObject = null;

    synchronized (this.cloneLock) {
      while ((this.dataStream == null) && (!this.stopping)) {
        try {
          this.cloneLock.wait(300L);
        } catch (InterruptedException localInterruptedException1) {
          if (JRLog.isError(2)) {
            JRLog.error(2, localInterruptedException1);
          }
        }
      }
    }
    if (this.stopping) {
      throw new JRStopEngineException();
    }
    while ((!this.finishedFlag) && (this.pageCount <= paramInt) && (!this.stopping)) {
      try
      {
        wait(300L);
      }
      catch (InterruptedException localInterruptedException2)
      {
        JRLog.trace(2, localInterruptedException2);
      }
    }

    if (this.stopping) {
      throw new JRStopEngineException();
    }
    DSPage localDSPage = this.dataStream.getFastPassPage(paramInt);
    notifyAll();
    return localDSPage;
  }

  /**
   * The page being filled counts as in memory.
   */
  public boolean isInMemory(int paramInt) {
    return (paramInt == this.currentPage.getPageNum()) || 
      (this.dataStream.isInMemory(paramInt));
  }

  public void update(DSPage paramDSPage)
    throws IOException
  {
    this.dataStream.update(paramDSPage);
  }

  public void lastPage()
  {
    this.lastPageFlag = true; }

  /**
   * Example: pageCount 5 means four finished pages; page 4 or higher is the last once lastPage was
   * called or the run finished.
   */
  public boolean isLastPage(int paramInt) {
    return (paramInt >= this.pageCount - 1) && 
      ((this.lastPageFlag) || (this.finishedFlag));
  }

  /**
   * Not supported locally: always throws.
   */
  public InputStream getRecordBlock(int paramInt1, int paramInt2) {
    throw new RuntimeException(
      "Can not access this method on local commuicator.");
  }

  public InputStream getIndexColumn(DbColDesc paramDbColDesc) {
    throw new RuntimeException(
      "Can not access this method on local commuicator.");
  }

  public InputStream getIndexColumn(int paramInt) {
    throw new RuntimeException(
      "Can not access this method on local commuicator.");
  }

  public InputStream getIndexPages(DbValue paramDbValue) {
    throw new RuntimeException(
      "Can not access this method on local commuicator.");
  }

  /**
   * Number of finished pages.
   */
  public int getPageNum() {
    if (JRLog.isTrace(6)) {
      JRLog.trace(6, "in getPageNum() of JCommunicator, iTotalPage is: " + this.pageCount);
    }
    return this.pageCount - 1;
  }

  public boolean isEngineFinished() {
    if (this.background != null) {
      JReportEngine localJReportEngine = this.background.engine;
      if (localJReportEngine != null)
        return localJReportEngine.isEngineFinished();
      if (JRLog.isError(2)) {
        JRLog.error(2, "reportEngine is null, can not invoke it's isEngineFinished() method!");
      }
    }
    else if (JRLog.isError(2)) {
      JRLog.error(2, 
        "StreamEngine is null, so can not find reportEngine by it and invoke it's isEngineFinished()!");
    }
    return false;
  }

  /**
   * Normally pageCount equals nextPageNum - 1. Once the engine is done, pageCount is set to that
   * value and nextPageNum to -1, so the adjustment happens once. Example: after three breaks
   * pageCount is 4 and nextPageNum 5; afterwards pageCount stays 4 and every later call returns
   * engineDone.
   */
  public boolean isCurEngineFinished()
  {
    if (this.pageCount >= this.nextPageNum - 1) {
      if ((this.engineDone) && (this.nextPageNum != -1)) {
        this.pageCount = (this.nextPageNum - 1);
        this.nextPageNum = -1;
      }
      return this.engineDone;
    }
    return false;
  }
  public JDbBufferCursor getDbBuffer(int paramInt) {
    if (JRLog.isTrace(6))
      JRLog.trace(6, "in getdbbuffer(), The current buffer arrary in Jcommunicator is:" + 
          this.cursors);
    return (JDbBufferCursor)this.cursors.elementAt(paramInt);
  }

  public JDbBufferCursor getDbBuffer(DSTemplatible paramDSTemplatible) {
    return getDbBuffer(getSubIdx(paramDSTemplatible));
  }
  /**
   * Data containers resolve through their run-time instance name, -1 when unregistered; every
   * other template resolves to the main index 0.
   */
  public int getSubIdx(DSTemplatible paramDSTemplatible) {
    if ((paramDSTemplatible instanceof JetRptDataContainer)) {
      return subIndex((String)paramDSTemplatible.getPropertyByName("RunTimeInstName").getObject());
    }

    return 0;
  }

  public DSLeafGroup getGroupBranch(int paramInt1, int paramInt2) {
    throw new RuntimeException(
      "Can not access this method on local commuicator.");
  }

  /**
   * Needs a non-empty vector of root groups at the sub index. Its last root group's model chain is
   * followed through nextToMe, collecting the index of every leaf model.
   */
  public Vector getLeafGroupIndexes(int paramInt) {
    if (this.leafGroupIndexes != null) {
      return this.leafGroupIndexes;
    }

    this.leafGroupIndexes = new Vector();
    Object localObject1 = null;
    Group localGroup = null;
    if ((this.groupRoots.get(paramInt) != null) && 
      ((this.groupRoots.get(paramInt) instanceof Vector))) {
      Vector localVector = (Vector)this.groupRoots.get(paramInt);
      localGroup = (Group)localVector.get(localVector.size() - 1);
    }

    GroupModel localGroupModel = localGroup.getGroupModel();
    do {
      if ((localGroupModel instanceof LeafGroupModel)) {
        this.leafGroupIndexes.addElement(new Integer(localGroupModel.getGroupIndex()));
      }

    }
    while ((localGroupModel = localGroupModel.nextToMe()) != null);

    return this.leafGroupIndexes;
  }

  /**
   * Built once. One DSGroupModel per model in the chain carries the column index and name of the
   * preprocess column, or -1 and null. The tree under the last root group is walked and groups are
   * bucketed by group index; siblings that become available are stacked and walked after the
   * current subtree. Each bucket then becomes a row of DSLeafGroups, whose parent is looked up
   * among the groups of earlier rows.
   */
  public DSLeafGroup[][] getAllGroupBranch(int paramInt) {
    if (this.allGroupBranches == null) {
      Vector localVector1 = new Vector(5);

      Object localObject1 = null;
      Group localGroup1 = null;
      if ((this.groupRoots.get(paramInt) != null) && 
        ((this.groupRoots.get(paramInt) instanceof Vector))) {
        Vector localVector2 = (Vector)this.groupRoots.get(paramInt);
        localGroup1 = (Group)localVector2.get(localVector2.size() - 1);
      }

      GroupModel localGroupModel = localGroup1.getGroupModel();

      boolean bool = this.leafGroupIndexes == null;
      if (bool) this.leafGroupIndexes = new Vector();
      do
      {
        if ((bool) && ((localGroupModel instanceof LeafGroupModel)))
          this.leafGroupIndexes.addElement(new Integer(localGroupModel.getGroupIndex()));
        DbColDesc localDbColDesc = localGroupModel.getPreprocess();

        DSGroupModel localDSGroupModel = new DSGroupModel(new int[0], localDbColDesc != null ? localDbColDesc.getColIndex() : -1);

        localDSGroupModel.setGroupBy(localDbColDesc != null ? localDbColDesc.getColName() : null);

        localVector1.addElement(localDSGroupModel);
      }while ((localGroupModel = localGroupModel.nextToMe()) != null);
      int i = localVector1.size();
      Vector[] arrayOfVector = new Vector[i];
      for (int j = 0; j < i; j++) {
        arrayOfVector[j] = new Vector();
      }
      TreeIterater localTreeIterater = new TreeIterater();
      localTreeIterater.reset(localGroup1, false);
      Stack localStack = new Stack();
      Group localGroup2;
      // walk the group tree, continuing with pending siblings once a subtree is done
      while (true)
      {
        // An exhausted iterator restarts at the next stacked sibling; the loop ends when the
        // iterator and the stack are both empty.
        if ((localGroup2 = (Group)localTreeIterater.next()) != null) {
          arrayOfVector[localGroup2.getGroupModel().getGroupIndex()].addElement(localGroup2);
          Vector localVector3 = localGroup2.getAvailSiblings();
          int i1 = localVector3 == null ? 0 : localVector3.size();
          for (int i3 = 0; i3 < i1; i3++)
            localStack.push(localVector3.elementAt(i3));
        } else {
          if (localStack.size() != 0) {
            localGroup2 = (Group)localStack.pop();
            localTreeIterater.reset(localGroup2, false);

            localGroup2.getGroupModel().getGroupIndex(); }
          if (localGroup2 == null)
            break;
        }

      }

      Hashtable localHashtable = new Hashtable();
      this.allGroupBranches = new DSLeafGroup[i][];
      for (int k = 0; k < i; k++) {
        DSGroupModel localDSGroupModel = (DSGroupModel)localVector1.elementAt(k);
        Vector localVector2 = arrayOfVector[k];
        int n = localVector2.size();
        this.allGroupBranches[k] = new DSLeafGroup[n];
        for (int i2 = 0; i2 < n; i2++) {
          Group localGroup3 = (Group)localVector2.elementAt(i2);
          DSLeafGroup localDSLeafGroup = new DSLeafGroup(0, 
            localDSGroupModel, localGroup3
            .getGroupName());

          if (localGroup3.getParent() != null) localDSLeafGroup.setParent(
              (DSLeafGroup)localHashtable.get(localGroup3.getParent()));
          localHashtable.put(localGroup3, localDSLeafGroup);
          this.allGroupBranches[k][i2] = localDSLeafGroup;
        }
      }
    }
    return this.allGroupBranches;
  }

  public DSPage getDrillDownPage(int paramInt1, int paramInt2, int paramInt3, short paramShort, int paramInt4, JRObjectResult paramJRObjectResult)
    throws JRStopEngineException
  {
    // Drill-down and find requests are delegated to commFinder with this communicator as the
    // source.
    return this.commFinder.getDrillDownPage(this, paramInt1, paramInt2, paramInt3, paramShort, paramInt4, paramJRObjectResult);
  }

  public DSPage getDrillDownPage(int paramInt1, int paramInt2, int paramInt3, short paramShort, int paramInt4) throws JRStopEngineException
  {
    return this.commFinder.getDrillDownPage(this, paramInt1, paramInt2, paramInt3, paramShort, paramInt4);
  }

  public DSPage getDrillDownPage(int paramInt1, int paramInt2, int paramInt3, short paramShort, int paramInt4, int paramInt5, String paramString1, String paramString2) throws JRStopEngineException
  {
    return this.commFinder.getDrillDownPage(this, paramInt1, paramInt2, paramInt3, paramShort, paramInt4, paramInt5, paramString1, paramString2);
  }

  public DSPage getDrillDownPage(int paramInt1, int paramInt2, int paramInt3, short paramShort, int paramInt4, int paramInt5, String paramString1, String paramString2, JRObjectResult paramJRObjectResult) throws JRStopEngineException
  {
    return this.commFinder.getDrillDownPage(this, paramInt1, paramInt2, paramInt3, paramShort, paramInt4, paramInt5, paramString1, paramString2, paramJRObjectResult);
  }

  public InputStream getBlob(int paramInt1, int paramInt2, long paramLong) {
    throw new RuntimeException(
      "Can not access this method on local commuicator.");
  }

  /**
   * Replaced by prepareForReusing and set to null by clearForReusing, so prepareForReusing must
   * run before any find or drill-down on a reused communicator.
   */
  CommFinder commFinder = new CommFinder();

  public FindResult findNext(String paramString, int paramInt, boolean paramBoolean1, boolean paramBoolean2) throws JRStopEngineException {
    return this.commFinder.findNext(this, paramString, paramInt, paramBoolean1, paramBoolean2);
  }

  public FindResult findPrev(String paramString, int paramInt, boolean paramBoolean1, boolean paramBoolean2) {
    return this.commFinder.findPrev(this, paramString, paramInt, paramBoolean1, paramBoolean2);
  }

  public RandomInputable getContent() {
    throw new RuntimeException(
      "Can not access this method on local commuicator.");
  }

  public void setResolution(int paramInt)
  {
    this.resolution = paramInt;
  }

  public int getResolution() {
    return this.resolution;
  }

  /**
   * Needs a non-empty root vector at the index; counts records under its last root group.
   */
  public int sizeOfRecord(int paramInt) {
    Object localObject = null;
    Group localGroup = null;
    if ((this.groupRoots.get(paramInt) != null) && 
      ((this.groupRoots.get(paramInt) instanceof Vector))) {
      localObject = (Vector)this.groupRoots.get(paramInt);
      localGroup = (Group)((Vector)localObject).get(((Vector)localObject).size() - 1);
    }

    return localGroup.sizeOfRecords();
  }

  public int sizeOfRecord(int paramInt1, int paramInt2) {
    Object localObject = null;
    Group localGroup = null;
    if ((this.groupRoots.get(paramInt1) != null) && 
      ((this.groupRoots.get(paramInt1) instanceof Vector))) {
      localObject = (Vector)this.groupRoots.get(paramInt1);
      localGroup = (Group)((Vector)localObject).get(((Vector)localObject).size() - 1);
    }

    return localGroup.sizeOfRecords(paramInt2);
  }

  /**
   * Fills a chart dataset with record positions and category values taken from the group tree. The
   * leaf group is found in the dataset's group list, and its depth decides how far to climb to
   * reach the dataset's group level. In the main branch the start record comes first. With x
   * grouping, each subgroup adds its name, value and record count. Without it, the start is
   * followed by the group's record count or, in DHTML, by every record index. Otherwise only the
   * record index and the group index are set.
   */
  public void makeChartDataset(int paramInt, DSChartDataset paramDSChartDataset) {
    isTouchGroupsBreak();
    if (((!paramDSChartDataset.getSLevel()) && (paramDSChartDataset.x != null) && (paramDSChartDataset.x.length() >= 1)) || (!paramDSChartDataset.xGroup))
    {
      Group localGroup1 = (Group)((LeafGroupList)paramDSChartDataset.groupList).getLeafGroups().elementAt(paramDSChartDataset.leafIndex);

      // -1 means the group is not on a parallel branch; any other value picks that branch when
      // records are counted.
      int i = localGroup1.getBranchIdx();

      int j = 0;
      for (Group localGroup2 = localGroup1; localGroup2.getParent() != null; localGroup2 = localGroup2.getParent()) {
        j++;
      }

      // climb from the leaf group up to the dataset's group level
      Group localGroup2 = localGroup1;
      // Example: a leaf three levels deep with group level 1 climbs two parents; a negative
      // difference climbs none.
      int k = j - paramDSChartDataset.groupLevel;
      for (int m = 0; m < k; m++) {
        localGroup2 = localGroup2.getParent();
      }
      int m = paramDSChartDataset.recordIndex;
      // A footer's record index is the group's last record, so it is moved back to the first.
      // Example: record 19 in a group of 5 records becomes 15.
      if (paramDSChartDataset.isFooter()) {
        if (i != -1)
          m = m - localGroup2.sizeOfRecords(i) + 1;
        else
          m = m - localGroup2.sizeOfRecords() + 1;
      }
      // X records are the start record and then the record count of each kept subgroup except the
      // last. Example: start 10 and subgroups of 4, 6 and 3 records give 10, 4, 6. Subgroups not
      // on the current branch are counted in i2 and skipped, so i3 - i2 is the position among kept
      // subgroups.
      if (paramDSChartDataset.xGroup) {
        Vector localVector1 = localGroup2.getAvailSubgroups();

        paramDSChartDataset.addXRecord(m);
        int n = m;
        int i1 = localVector1 == null ? 0 : localVector1.size();
        int i2 = 0;
        for (int i3 = 0; i3 < i1; i3++) {
          Group localGroup3 = (Group)localVector1.elementAt(i3);
          if ((i != -1) && (!((ParaGroupModel)(localGroup3 = localGroup3.get(i)).getGroupModel()).isChildBranch(i)))
          {
            i2++;
          }
          else {
            if (paramDSChartDataset.xGroupIndex == -1)
              paramDSChartDataset.xGroupIndex = localGroup3.getGroupModel().getGroupIndex();
            paramDSChartDataset.addXValue(localGroup3.getGroupName());

            paramDSChartDataset.addXGroupValue(localGroup3.getGroupValue());

            int i4;
            if (i != -1)
              i4 = localGroup3.sizeOfRecords(i);
            else
              i4 = localGroup3.sizeOfRecords();

            // For 3D charts, the z list of each x position starts at the record before the running
            // start. With z grouping it is followed by the record counts of all sub-subgroups but
            // the last and by the names and values of all of them; without z grouping it is
            // followed by the x subgroup's own count.
            if (paramDSChartDataset.b3D) {
              if (paramDSChartDataset.zGroup) {
                Vector localVector2 = localGroup3.getAvailSubgroups();

                int i5 = localVector2 == null ? 0 : localVector2.size();
                paramDSChartDataset.addZRecord(i3 - i2, n - 1);
                for (int i6 = 0; i6 < i5 - 1; i6++) {
                  Group localGroup4 = 
                    (Group)localVector2.elementAt(i6);
                  if (i != -1) {
                    localGroup4 = 
                      localGroup4.get(i);
                  }
                  paramDSChartDataset.addZValue(i3 - i2, localGroup4.getGroupName(), localGroup4.getGroupValue());

                  if (i != -1) {
                    paramDSChartDataset.addZRecord(i3 - i2, 
                      localGroup4.sizeOfRecords(i));
                  }
                  else {
                    paramDSChartDataset.addZRecord(i3 - i2, localGroup4.sizeOfRecords());
                  }
                }
                Group localGroup4 = (Group)localVector2.lastElement();
                if (i != -1) {
                  localGroup4 = 
                    localGroup4.get(i);
                }
                if (paramDSChartDataset.zGroupIndex == -1) {
                  paramDSChartDataset.zGroupIndex = localGroup4.getGroupModel().getGroupIndex();
                }
                paramDSChartDataset.addZValue(i3 - i2, localGroup4.getGroupName(), localGroup4.getGroupValue());
              }
              else
              {
                paramDSChartDataset.addZRecord(i3 - i2, n - 1);
                paramDSChartDataset.addZRecord(i3 - i2, i4);
              }
            }

            n += i4;
            if (i3 != i1 - 1) paramDSChartDataset.addXRecord(i4);
          }
        }
        return;
      }
      // A negative climb count means the level is below the leaf, so one record is added.
      if (!getReportEngine(0).isDHTML())
      {
        paramDSChartDataset.addXRecord(m);
        if (k < 0)
          paramDSChartDataset.addXRecord(1);
        else if (i != -1)
          paramDSChartDataset.addXRecord(localGroup2.sizeOfRecords(i));
        else
          paramDSChartDataset.addXRecord(localGroup2.sizeOfRecords());
      }
      else
      {
        paramDSChartDataset.addXRecord(m);
        paramDSChartDataset.setDhtml(true);
        if (k >= 0) {
          int[] arrayOfInt;
          if (i != -1)
            arrayOfInt = localGroup2.allRecords(i);
          else
            arrayOfInt = localGroup2.allRecords();
          for (int n = 0; n < arrayOfInt.length; n++)
            paramDSChartDataset.addXRecord(arrayOfInt[n]);
          return;
        }
      }
      return;
    }

    // Taken for same-level datasets with an x column, or with x grouping and no x column: only the
    // record index is added, and the group index of the level group is set if still unset.
    paramDSChartDataset.addXRecord(paramDSChartDataset.recordIndex);
    Group localGroup1 = (Group)((LeafGroupList)paramDSChartDataset.groupList).getLeafGroups().elementAt(paramDSChartDataset.leafIndex);
    localGroup1.getBranchIdx();
    int i = 0;
    for (Group localGroup2 = localGroup1; localGroup2.getParent() != null; localGroup2 = localGroup2.getParent()) {
      i++;
    }
    Group localGroup2 = localGroup1;
    int j = i - paramDSChartDataset.groupLevel;
    for (int k = 0; k < j; k++) {
      localGroup2 = localGroup2.getParent();
    }
    if (paramDSChartDataset.xGroupIndex == -1) {
      paramDSChartDataset.xGroupIndex = localGroup2.getGroupModel().getGroupIndex();
    }
  }

  /**
   * Last element that is a JReportEngine, null when none is.
   */
  private JReportEngine getLastEngine()
  {
    for (int i = this.engines.size() - 1; i >= 0; i--) {
      if ((this.engines.elementAt(i) instanceof JReportEngine)) {
        return (JReportEngine)this.engines.elementAt(i);
      }
    }
    return null;
  }

  /**
   * Streams by sub index: the main stream first, then sub streams.
   */
  private Vector streams = new Vector(3);
  /**
   * Engines by sub index; a parallel group repeats the same engine once per extra cursor.
   */
  private Vector engines = new Vector(3);
  /**
   * Per sub index, a Vector of root groups, or null for a padded slot.
   */
  private Vector groupRoots = new Vector(3);
  /**
   * Maps several kinds of names to sub indexes: sub report file names, "<instance>.cls" names,
   * section object names and "<part index>.<engine hash>" parallel keys.
   */
  private Hashtable subNameIndex = new Hashtable(10);

  /**
   * Slots handed out so far; setDbBuffer compares it with the cursor count to tell whether a call
   * brings a new cursor.
   */
  private int engineCount = 0;

  /**
   * Returns the panel of a sub report, loading it and creating its engine the first time the name
   * is seen. For DHTML or re-runs the loaded panel is also cached in subReports; otherwise it is
   * loaded with this communicator's locale. The new engine copies this communicator's id, start
   * time, locale, time zone and encoding and takes the next slot. Its templates are registered
   * with true, so no recycle check is made and no header info is added.
   */
  public JetRptReportPanel getSubReport(String paramString) throws ReadFailureException {
    Integer localInteger = (Integer)this.subNameIndex.get(paramString);

    JetRptReportPanel localJetRptReportPanel;
    if (localInteger == null) {
      JReportEngine localJReportEngine = getLastEngine();

      Clocker localClocker = new Clocker();
      File localFile = new File(localJReportEngine.getRptPath(), paramString);

      if ((localJReportEngine.isDHTML) || (getReportEngine(0).isReRun())) {
        if (this.subReports != null) {
          localJetRptReportPanel = (JetRptReportPanel)this.subReports.get(paramString);
        }
        else
          localJetRptReportPanel = null;
        if (localJetRptReportPanel == null) {
          LoaderNoCache localObject = new LoaderNoCache(localFile.getParent(), localFile.getName());

          localJetRptReportPanel = (JetRptReportPanel)localObject.loadNoInit();
          localJetRptReportPanel.setPath(localObject.getFilePath());
          if (this.subReports == null) {
            this.subReports = new Hashtable();
          }
          this.subReports.put(paramString, localJetRptReportPanel);
        }

      }
      else
      {
        ReportLoader localObject1 = new ReportLoader(localFile.getParent(), localFile.getName());

        localJetRptReportPanel = (JetRptReportPanel)localObject1.loadNoInit(this.locale);
        localJetRptReportPanel.setPath(localObject1.getFilePath());
      }

      if (((JetBoolean)localJetRptReportPanel.nameToProperty("nationalLanguageSupport")).get())
        try {
          JReportNLSSupport.doProcessNLS(localJetRptReportPanel, localJReportEngine
            .getRptPath() + paramString, this.locale, null);
        }
        catch (IOException localIOException) {
          if (JRLog.isError(2))
            JRLog.error(2, localIOException);
        }
      // a report of a report set takes its data from the set's data sets: it has no data source
      if (localJetRptReportPanel.getDataSource() != null)
        localJetRptReportPanel.getDataSource().setUniverse(localJReportEngine.universe);
      JetRptReportPanel.afterNewTree(localJetRptReportPanel);
      localClocker.output("Load subreport : " + localFile);

      JSubReportEngine localJSubReportEngine = new JSubReportEngine(localJReportEngine.universe, localJetRptReportPanel, this, this.singleThread);

      localJSubReportEngine.setID(this.communicatorId);
      localJSubReportEngine.setStart(this.startTime);
      localJSubReportEngine.setLocale(this.locale);
      localJSubReportEngine.setTimeZone(this.timeZone);
      localJSubReportEngine.setEncoding(this.encoding);
      this.engines.addElement(localJSubReportEngine);
      localJSubReportEngine.setExternalQueryRunner(getReportEngine(0).getExternalQueryRunner());

      // The slot number is taken from engineCount before it grows, matching the position just
      // added to engines while both are aligned.
      this.subNameIndex.put(paramString, new Integer(this.engineCount++));
      registerTemplates(localJetRptReportPanel, true);
    }
    else {
      localJetRptReportPanel = ((JReportEngine)this.engines.elementAt(localInteger.intValue())).getReport();
    }
    return localJetRptReportPanel;
  }

  public void initSubReport(JetRptReportPanel paramJetRptReportPanel) throws ReadFailureException {
    // Registered under the instance name plus ".cls"; a second call with the same name does
    // nothing.
    String str = paramJetRptReportPanel.getInstName() + 
      ".cls";
    Object localObject1 = (Integer)this.subNameIndex.get(str);
    if (localObject1 == null) {
      JReportEngine localJReportEngine = getLastEngine();

      if (((JetBoolean)paramJetRptReportPanel.nameToProperty(
        "nationalLanguageSupport")).get())
        try {
          JReportNLSSupport.doProcessNLS(paramJetRptReportPanel, 
            localJReportEngine.getRptPath() + str, this.locale, null);
        } catch (IOException localIOException) {
          if (JRLog.isError(2))
            JRLog.error(2, localIOException);
        }
      JetRptReportPanel.afterNewTree(paramJetRptReportPanel);
      JSubReportEngine localJSubReportEngine = new JSubReportEngine(
        localJReportEngine.universe, 
        paramJetRptReportPanel, this, this.singleThread);

      localJSubReportEngine.setID(this.communicatorId);
      localJSubReportEngine.setStart(this.startTime);
      localJSubReportEngine.setLocale(this.locale);
      localJSubReportEngine.setTimeZone(this.timeZone);
      localJSubReportEngine.setEncoding(this.encoding);
      this.engines.addElement(localJSubReportEngine);
      localJSubReportEngine.setExternalQueryRunner(
        getReportEngine(0).getExternalQueryRunner());

      this.subNameIndex.put(str, new Integer(this.engineCount++));
      registerReportTemplates(paramJetRptReportPanel);
    }
  }

  /**
   * Registers an engine built by the caller under the given name, copying this communicator's id,
   * start time, locale, zone and encoding; a known name leaves everything unchanged.
   */
  public void initSubReport(JSubReportEngine paramJSubReportEngine, JetRptReportPanel paramJetRptReportPanel, String paramString) throws ReadFailureException { Object localObject1 = (Integer)this.subNameIndex.get(paramString);
    if (localObject1 == null) {
      JetRptReportPanel.afterNewTree(paramJetRptReportPanel);

      Object localObject2 = paramJSubReportEngine;
      ((JSubReportEngine)localObject2).setID(this.communicatorId);
      ((JSubReportEngine)localObject2).setStart(this.startTime);
      ((JSubReportEngine)localObject2).setLocale(this.locale);
      ((JSubReportEngine)localObject2).setTimeZone(this.timeZone);
      ((JSubReportEngine)localObject2).setEncoding(this.encoding);
      this.engines.addElement(localObject2);
      ((JSubReportEngine)localObject2).setExternalQueryRunner(
        getReportEngine(0).getExternalQueryRunner());

      this.subNameIndex.put(paramString, new Integer(this.engineCount++));
      registerReportTemplates(paramJetRptReportPanel);
    }
  }

  private Hashtable subIndexOwners = null;
  /**
   * Returns the engine of a section object, creating it the first time its name is seen. The new
   * engine takes settings, system values and security context from the parent. When the parent
   * cannot give it a group query, it is returned without being registered and gets no slot, so
   * later calls create another one. Otherwise it takes the next slot and shares the template
   * tables of the nearest registered ancestor.
   */
  public JReportEngine initSectionObject(JReportEngine paramJReportEngine, JetRptDataContainer paramJetRptDataContainer, String paramString)
  {
    Object localObject = (Integer)this.subNameIndex.get(paramString);
    if (localObject == null)
    {
      JSubReportEngine localJSubReportEngine = new JSubReportEngine(paramJReportEngine, 
        paramJetRptDataContainer, this.singleThread);
      localJSubReportEngine.setID(this.communicatorId);
      localJSubReportEngine.setStart(this.startTime);
      localJSubReportEngine.setLocale(this.locale);
      localJSubReportEngine.setTimeZone(this.timeZone);
      localJSubReportEngine.setEncoding(this.encoding);

      localJSubReportEngine.setFetchSupportInfo(paramJReportEngine.getFetchSupportInfo());

      localJSubReportEngine.getSystemVariable().setModifiedDate(
        paramJReportEngine.getSystemVariable().getModifiedDate());

      localJSubReportEngine.setUserName(
        paramJReportEngine.getSystemVariable().getUserName());

      localJSubReportEngine.setSecurityContext(paramJReportEngine.secCxt);
      localJSubReportEngine.isDHTML = paramJReportEngine.isDHTML;
      boolean bool = paramJReportEngine.canGetGroupQuery(paramJetRptDataContainer);

      if (JRLog.isTrace(5)) {
        JRLog.trace(5, " canQuery=" + bool + " secobj =" + 
          paramJetRptDataContainer + " maineng=" + paramJReportEngine);
      }

      if (!bool) {
        return localJSubReportEngine;
      }
      this.engines.addElement(localJSubReportEngine);
      localJSubReportEngine.setExternalQueryRunner(
        getReportEngine(0).getExternalQueryRunner());

      this.subNameIndex.put(paramString, new Integer(this.engineCount++));

      if (JRLog.isTrace(5)) {
        JRLog.trace(5, " templates.size()=" + this.templatesList.size() + 
          " pidx =" + localObject);
      }
      // the section object shares the templates of the registered engine it belongs to
      int i = this.engines.indexOf(paramJReportEngine);
      Object localObject1 = paramJReportEngine;
      while (i == -1) {
        localObject1 = 
          ((JSubReportEngine)localObject1)
          .getMainEngine();
        i = this.engines.indexOf(localObject1);
      }
      // Keyed by the position the shared tables take in templatesList. Example: owner at 0 and new
      // slot 3 give templateIndexMap 3 to 0, and slot 3 holds the same tables as slot 0.
      this.templateIndexMap.put(new Integer(this.templatesList.size()), 
        new Integer(i));

      this.templatesList.addElement(this.templatesList.elementAt(i));
      this.templateIndexList.addElement(this.templateIndexList.elementAt(i));
      if (this.subIndexOwners == null) {
        this.subIndexOwners = new Hashtable();
      }
      // subIndexOwners maps the new sub index to its owner, so summary lookups resolve to the owner's
      // keys. Both are stored as short.
      this.subIndexOwners.put(new Short((short)(this.engineCount - 1)), new Short((short)i));

      return localJSubReportEngine;
    }
    return getReportEngine(((Integer)localObject).intValue());
  }

  public JetRptReportPanel getSubReport(int paramInt)
  {
    return ((JReportEngine)this.engines.elementAt(paramInt)).getReport();
  }

  /**
   * -1 for a name never registered.
   */
  public int subIndex(String paramString) {
    Integer localInteger = (Integer)this.subNameIndex.get(paramString);
    if (localInteger != null) {
      return localInteger.intValue();
    }
    return -1;
  }

  public Hashtable getSubNameIndex() {
    return this.subNameIndex;
  }

  public int reportCount() {
    return this.engines.size();
  }

  /**
   * Pads groupRoots with null up to the index, adds a fresh vector when the index is the next free
   * position, and appends the object unless it is null. Example: size 1 and index 3 add null at 1
   * and 2 and a vector at 3.
   */
  public void addSubRoot(int paramInt, Object paramObject) {
    int i = paramInt - this.groupRoots.size();
    for (int j = 0; j < i; j++) {
      this.groupRoots.addElement(null);
    }
    if (this.groupRoots.size() == paramInt) {
      this.groupRoots.addElement(new Vector(10));
    }

    if (paramObject != null)
      ((Vector)this.groupRoots.elementAt(paramInt)).addElement(paramObject);
  }

  /**
   * Null when the container's run-time name has no slot; otherwise the given root group of that
   * slot.
   */
  public Group getGroup(JetRptDataContainer paramJetRptDataContainer, int paramInt) {
    int i = subIndex(paramJetRptDataContainer.runTimeInstName.get());
    if (-1 == i)
      return null;
    Vector localVector = (Vector)this.groupRoots.elementAt(i);

    return (Group)localVector.elementAt(paramInt);
  }

  /**
   * True when the last root group of every slot is at a break; slots that are null, hold an empty
   * vector or have no last group are ignored, so no groups at all also gives true.
   */
  public boolean isTouchGroupsBreak() {
    int i = this.groupRoots.size();
    Object localObject1 = null;
    Object localObject2 = null;
    for (int j = 0; j < i; j++) {
      localObject1 = (Vector)this.groupRoots.elementAt(j);
      localObject2 = null;
      if (localObject1 != null)
      {
        if (((Vector)localObject1).size() == 0)
          continue;
        localObject2 = (Group)((Vector)localObject1).lastElement();
      }

      if ((localObject2 == null) || (((Group)localObject2).isBreak()))
        continue;
      return false;
    }

    return true;
  }

  /**
   * Same padding as addSubRoot, but always appends and returns the position the group took in its
   * slot's vector.
   */
  public int addSubGroupRoot(int paramInt, Object paramObject)
  {
    int i = paramInt - this.groupRoots.size();
    for (int j = 0; j < i; j++) {
      this.groupRoots.addElement(null);
    }
    if (this.groupRoots.size() == paramInt) {
      this.groupRoots.addElement(new Vector(10));
    }

    Vector localVector = (Vector)this.groupRoots.elementAt(paramInt);
    localVector.addElement(paramObject);
    return localVector.size() - 1;
  }

  public Vector getSubRoots(int paramInt)
  {
    return (Vector)this.groupRoots.elementAt(paramInt);
  }

  public void initFonts() throws IOException
  {
  }

  public void waitStreamEngineFinished()
  {
    if (this.background != null)
      this.background.waitFinished();
    else if (JRLog.isTrace(5))
      JRLog.trace(5, "error! streamEngine is null, can not invoke waitStreamEngineFinished()! ");
  }

  /**
   * Full teardown after a run: waits for the engine if the run has not finished. It closes the
   * cursors not owned by the data engine and every buffer data, clears group trees and component
   * engines, and leaves the collections null. Most methods need those collections, so the instance
   * cannot serve another run; clearForReusing keeps them instead. Everything runs in one try, so a
   * Throwable midway is logged and leaves the rest uncleared.
   */
  public void clearMem()
  {
    if (JRLog.isTrace(5)) {
      JRLog.trace(5, "invoking clearMem(), this communicator is:" + this);
    }
    if (!this.finishedFlag)
      waitFinished();
    this.picNames = null;
    this.summaryLoaded = false;
    if (this.background != null) {
      this.background.clearMem();
      this.background = null;
    }
    try {
      if (this.dataStream != null) {
        this.dataStream.clearMem();
        this.dataStream = null;
      }
      this.currentPage = null;
      this.treeIterater.reset(null, false);

      this.headerInfos.removeAllElements();

      if (this.cursors != null) {
        for (int i = 0; i < this.cursors.size(); i++) {
          JDbBufferCursor localJDbBufferCursor = (JDbBufferCursor)this.cursors.elementAt(i);
          if (!(this.buffersFromDataEngine.contains(localJDbBufferCursor)))
            localJDbBufferCursor.close();
        }
        this.cursors.removeAllElements();
        this.buffersFromDataEngine.removeAllElements();
        this.cursors = null;
        this.buffersFromDataEngine = null;
      }
      if (this.dataBuffers != null) {
        int i = this.dataBuffers.size();
        if (i != 0) {
          for (int j = 0; j < i; j++) {
            ((JDbBufferData)this.dataBuffers.elementAt(j)).close();
          }
          this.dataBuffers.removeAllElements();
        }
        this.dataBuffers = null;
      }
      if (this.groupRoots != null) {
        int i = this.groupRoots.size();
        if (i != 0) {
          for (int j = 0; j < i; j++) {
            Object localObject1 = this.groupRoots.elementAt(j);
            if (localObject1 != null) {
              Vector localVector = (Vector)localObject1;
              int j1 = localVector.size();
              if (j1 != 0) {
                for (int k = 0; k < j1; k++) {
                  ((Group)localVector.elementAt(k)).clearMem();
                }
                localVector.removeAllElements();
              }
              Object localObject2 = null;
            }
          }
          this.groupRoots.removeAllElements();
        }
        this.groupRoots = null;
      }

      if (this.groupList != null) {
        int i = this.groupList.size();
        if (i != 0) {
          for (int k = 0; k < i; k++)
          {
            ((Group)this.groupList.elementAt(k)).clearMem();
          }
          this.groupList.removeAllElements();
        }
        this.groupList = null;
      }

      if (this.engines != null) {
        for (int k = 0; k < this.engines.size(); k++) {
          JReportEngine localJReportEngine = (JReportEngine)this.engines.elementAt(k);

          // Only component sub engines are cleared here; other engines are left to their owner.
          if (((localJReportEngine instanceof JSubReportEngine)) && 
            (((JSubReportEngine)localJReportEngine).isCompEngine()))
          {
            localJReportEngine.clearMem();
          }
        }
        this.engines.removeAllElements();
        this.engines = null;
      }

      if (this.templatesList != null) {
        int i = this.templatesList.size();
        while (--i >= 0) {
          Object localObject3 = this.templatesList.elementAt(i);
          if ((localObject3 instanceof Hashtable)) {
            ((Hashtable)localObject3).clear();
          }
        }
        this.templatesList.removeAllElements();
      }
      if (this.templateIndexList != null) {
        int i = this.templateIndexList.size();
        while (--i >= 0) {
          Object localObject2 = this.templateIndexList.elementAt(i);
          if ((localObject2 instanceof Hashtable)) {
            ((Hashtable)localObject2).clear();
          }
        }
        this.templateIndexList.removeAllElements();
      }

      if (this.objectCreaters != null) {
        Enumeration localEnumeration = this.objectCreaters.elements();
        while (localEnumeration.hasMoreElements()) {
          localEnumeration.nextElement();
        }
        this.objectCreaters.clear();
      }
      this.formCreator = null;
      if (this.dataSourceListeners != null) {
        this.dataSourceListeners.clear();
      }
      if (this.currentTemplateIndex != null) {
        this.currentTemplateIndex.clear();
      }
      if (this.subNameIndex != null) {
        this.subNameIndex.clear();
      }

      clearLink();
      if (this.streams != null) {
        this.streams.removeAllElements();
      }
      if (this.groupRoots != null) {
        this.groupRoots.removeAllElements();
      }
      if (this.trackDirtyPages) {
        if (this.dirtyPagesByInfo != null)
          this.dirtyPagesByInfo.clear();
        if (this.dirtyInfoByPage != null)
          this.dirtyInfoByPage.clear();
        if (this.dirtyPages != null) {
          this.dirtyPages.removeAllElements();
        }
        this.dirtyPagesByInfo = null;
        this.dirtyInfoByPage = null;
        this.dirtyPages = null;
      }

      this.templatesList = null;
      this.templateIndexList = null;
      this.objectCreaters = null;
      this.dataSourceListeners = null;
      this.currentTemplateIndex = null;
      this.subNameIndex = null;
      this.streams = null;
      this.groupRoots = null;
    } catch (Throwable localThrowable) {
      if (JRLog.isError(2))
        JRLog.error(2, localThrowable); 
    }
  }

  /**
   * Closes every cursor, including those supplied by the data engine, and then drops the cursor
   * list, so later cursor lookups fail.
   */
  public void closeBufferCursors() { if (this.cursors != null) {
      int i = this.cursors.size();
      for (int j = 0; j < i; j++) {
        JDbBufferCursor localJDbBufferCursor = 
          (JDbBufferCursor)this.cursors.elementAt(j);
        try {
          localJDbBufferCursor.close();
        } catch (DSException localDSException) {
          if (JRLog.isError(2)) {
            JRLog.error(2, localDSException);
          }
        }
      }
      this.cursors.removeAllElements();
      this.cursors = null;
    } }

  public void stopSubRptEngines()
  {
    stopAll();
  }

  /**
   * Stops the main engine of each linked communicator and the report set engine behind it.
   */
  public void stopLinkRptEngines() {
    if (this.linkComms != null) {
      Object localObject = null;
      for (int i = 0; i < this.linkComms.size(); i++) {
        JReportEngine localJReportEngine = 
          ((JCommunicator)this.linkComms.elementAt(i)).getReportEngine(0);
        localJReportEngine.stop();
        localJReportEngine.getRptSetEngine().stop();
      }
    }
  }

  /**
   * Collects the threads of the report set engines of all linked communicators; empty when there
   * are none.
   */
  public Vector getAllThreadsInLinkEngines() {
    Vector localVector = new Vector();
    if (this.linkComms != null) {
      Object localObject1 = null;
      int i = this.linkComms.size();
      for (int j = 0; j < i; j++) {
        Thread[] arrayOfThread = 
          ((JCommunicator)this.linkComms.elementAt(j)).getReportEngine(0)
          .getRptSetEngine()
          .getAllThreads();

        for (Thread localThread : arrayOfThread)
          localVector.addElement(localThread);
      }
      return localVector;
    }
    return localVector;
  }

  /**
   * Cleared by fault and set again by clearForReusing.
   */
  private boolean success = true;
  /**
   * Report name plus "0" for filtered or "1" for unfiltered, mapped to its loaded report set.
   */
  private Hashtable linkedReports;
  /**
   * Communicators started for links; a link index j from getLinkedReport names element j - 1.
   */
  private Vector linkComms;
  /**
   * Existing communicators reused as link targets; their link indexes are 256 plus position plus
   * one.
   */
  private Vector linkAncestors;

  public boolean isSuccess() {
    return this.success;
  }

  /**
   * Starts at index 1, so the main engine is not stopped here.
   */
  public void stopAll() {
    if ((this.engines != null) && (this.engines.size() != 0)) {
      for (int i = 1; i < this.engines.size(); i++) {
        Object localObject = this.engines.elementAt(i);
        try {
          ((JReportEngine)localObject).stop();
        } catch (Exception localException) {
          if (JRLog.isError(2))
            JRLog.error(2, localException);
        }
      }
    }
    if (JRLog.isTrace(5))
      JRLog.trace(5, "Record engine stop");
  }

  public void fault()
  {
    fault(null);
  }

  /**
   * Ends a run after an error so readers are released. Refresh listeners hear of the error only
   * when one is given. A missing main stream is replaced by a JNullStream; an existing stream gets
   * a page 1 if none was stored and is finished. Failures in that part are swallowed, so the final
   * block always sets the done flags and calls notifyAll. Finish listeners are then called when
   * dirty tracking is on.
   */
  public void fault(Throwable paramThrowable) {
    if (JRLog.isTrace(5)) {
      JRLog.trace(5, "invoke fault() dealing in JCommunicator, iTotalPage is: " + this.pageCount);
    }
    if ((this.trackDirtyPages) && (this.refreshListeners != null) && (paramThrowable != null)) {
      Enumeration localEnumeration = this.refreshListeners.elements();
      while (localEnumeration.hasMoreElements()) {
        ((EngineRefreshListener)localEnumeration.nextElement()).fault(paramThrowable);
      }
    }
    try {
      this.success = false;
      if (this.dataStream == null) {
        this.dataStream = new JNullStream(this);
        this.streams.addElement(this.dataStream);
      }
      else {
        if (this.pageCount == 1)
          if (!this.fastPass)
            this.dataStream.addPage(new DSPage(this.dataStream, 1));
          else {
            this.dataStream.addFastPassPage(new DSPage(this.dataStream, 1));
          }
        this.dataStream.finish();
      }

      JReportEngine localJReportEngine = getLastEngine();

      addHeaderInfo(localJReportEngine.getReport());
      this.currentTemplateIndex = 
        ((Hashtable)this.templateIndexList.lastElement());

      int i = this.engines.size();
      for (int j = 0; j < i; j++) {
      }
    }
    catch (Throwable localThrowable)
    {
    }
    synchronized (this) {
      this.engineDone = true;
      this.lastPageFlag = true;
      this.finishedFlag = true;
      notifyAll();
      if ((!this.trackDirtyPages) || (this.finishListeners == null)) return;
      Enumeration localEnumeration1 = this.finishListeners.elements();
      while (localEnumeration1.hasMoreElements())
        ((FinishedListener)localEnumeration1.nextElement()).finished();
    } }

  JTextObjCreater textObjectCreater(JetRptTextObject paramJetRptTextObject)
  {
    // nothing else registers the creator of a text object: the first call does
    if (this.objectCreaters.get(paramJetRptTextObject) == null)
      this.objectCreaters.put(paramJetRptTextObject, new JTextObjCreater());
    return (JTextObjCreater)this.objectCreaters.get(paramJetRptTextObject);
  }

  public Object getObjectCreater(JRObjectTemplate paramJRObjectTemplate) {
    return this.objectCreaters.get(paramJRObjectTemplate);
  }

  public void setObjectCreater(JRObjectTemplate paramJRObjectTemplate, AbstractCreator paramAbstractCreator) {
    this.objectCreaters.put(paramJRObjectTemplate, paramAbstractCreator);
  }

  /**
   * 1 when no page is open.
   */
  public int getCurPageNum() {
    if (this.currentPage == null) {
      return 1;
    }
    return this.currentPage.getPageNum();
  }

  /**
   * Nearest ancestor that is a group panel; null when the chain ends without one.
   */
  static JetContainable getGroup(JRObjectTemplate paramJRObjectTemplate) {
    Object localObject = null;

    for (JetObject localJetObject = paramJRObjectTemplate; (localObject = localJetObject.getParent()) != null; localJetObject = (JetObject)localObject) {
      if ((localObject instanceof JetRptGroupPanel)) {
        break;
      }
    }
    return (JetContainable)localObject;
  }

  public DSPage getCurPage() {
    return this.currentPage;
  }

  /**
   * Link target comparer mapped to its page; -1 means not found yet.
   */
  private Hashtable linkPageCache = new Hashtable();
  /**
   * Sequential link index mapped to a comparer, a URL string, or "null" for a target without
   * comparers.
   */
  private Hashtable linkTargets = new Hashtable();
  private boolean backgroundFlag;

  /**
   * Report set name, report id and view name must all match, case-insensitively. An empty report
   * id means the set's current report, and an empty view means that report's current view.
   */
  private boolean sameReport(JCommunicator paramJCommunicator, String paramString1, String paramString2, String paramString3)
  {
    boolean bool = false;
    if (paramString1.equalsIgnoreCase(paramJCommunicator.getReportEngine(0).getRptSetName())) {
      Object localObject = null;
      if ((paramString2 != null) && (!paramString2.equals("")))
        localObject = paramString2;
      else
        localObject = paramJCommunicator.getReportEngine(0).getRptSetEngine().getReportSet().getCurReportId();
      bool = ((String)localObject).equalsIgnoreCase(paramJCommunicator.getReportEngine(0).getRptName());
      if (bool) {
        if ((paramString3 != null) && (!paramString3.equals(""))) {
          bool = paramString3.equalsIgnoreCase(paramJCommunicator.getReportEngine(0).getRptViewName());
        }
        else
        {
          bool = paramJCommunicator.getReportEngine(0).getRptSetEngine()
            .getReportSet().getReport((String)localObject).getCurViewName().equalsIgnoreCase(paramJCommunicator.getReportEngine(0).getRptViewName());
        }
      }
    }

    return bool;
  }

  /**
   * First communicator showing the same report; when its filter flag differs from the one asked
   * for, null is returned instead of searching further.
   */
  private JCommunicator findCommunicator(String paramString, boolean paramBoolean)
  {
    JCommunicator localJCommunicator = this;
    String[] localObject1 = JetRptField.parseRptName(paramString);
    String str1 = localObject1[0];
    String str2 = localObject1[1];
    String str3 = localObject1[2];
    int i = this.reportCommunicators.size();
    for (int j = 0; j < i; j++) {
      JCommunicator localJCommunicator2 = (JCommunicator)this.reportCommunicators.elementAt(j);
      if (sameReport(localJCommunicator2, str1, str2, str3)) {
        if (localJCommunicator2.isBackgroundFlag() != paramBoolean) {
          localJCommunicator2 = null;
        }
        return localJCommunicator2;
      }
    }
    return null;
  }
  /**
   * Same test as findCommunicator, applied to the communicators started for links.
   */
  private JCommunicator findLinkedComm(String paramString, boolean paramBoolean) {
    JCommunicator localJCommunicator = this;
    String[] localObject1 = JetRptField.parseRptName(paramString);
    String str1 = localObject1[0];
    String str2 = localObject1[1];
    String str3 = localObject1[2];
    int i = this.linkComms.size();
    for (int j = 0; j < i; j++) {
      JCommunicator localJCommunicator2 = (JCommunicator)this.linkComms.elementAt(j);
      if (sameReport(localJCommunicator2, str1, str2, str3)) {
        if (localJCommunicator2.isBackgroundFlag() != paramBoolean) {
          localJCommunicator2 = null;
        }
        return localJCommunicator2;
      }
    }
    return null;
  }

  /**
   * Loads the set from the last engine's report path plus the name, caching unless in DHTML, and
   * gives it that engine's universe.
   */
  private JetRptReportSet loadReportSet(String paramString)
    throws ReadFailureException
  {
    JReportEngine localJReportEngine = getLastEngine();
    JetRptReportSet localObject = ReportTools.loadReportSet(localJReportEngine
      .getRptPath() + paramString, null, 
      !localJReportEngine.isDHTML(), localJReportEngine.getUniverse());

    localObject.setUniverse(localJReportEngine.getUniverse());
    return localObject;
  }

  private void fillWholePage(JetRptReport paramJetRptReport) {
    TreeIterater localTreeIterater = new TreeIterater(paramJetRptReport, true);

    Object localObject = null;
    while ((localObject = localTreeIterater.next()) != null)
      if ((localObject instanceof JetRptDetailPanel))
        ((JetRptDetailPanel)localObject).setFillWholePage(true);
  }

  /**
   * An empty report id falls back to the set's current report, and an empty view to that report's
   * current view.
   */
  private JReportEngine openLinkedEngine(JetRptReportSet paramJetRptReportSet, JReportEngine paramJReportEngine, JRObjectTemplate paramJRObjectTemplate, JetLink paramJetLink, Vector paramVector, String paramString1, String paramString2)
  {
    Object localObject1 = null;

    JRptSetEngine localJRptSetEngine = EngineManager.createLinkedReportEngine(
      paramJetRptReportSet, 
      paramJReportEngine, 
      paramJRObjectTemplate.getInstName(), 
      paramJetLink, 
      paramVector, 
      this.runtimeInfo).getRptSetEngine();

    if ((paramString1 == null) || (paramString1.equals(""))) {
      paramString1 = paramJetRptReportSet.getCurReportId();
    }
    if ((paramString2 == null) || (paramString2.equals(""))) {
      paramString2 = paramJetRptReportSet.getReport(paramString1).getCurViewName();
    }
    return localJRptSetEngine.getReportViewEngine(paramString1, paramString2);
  }

  /**
   * Judges page 1 of the communicator, waiting for it; no page or no child of type code 262177
   * counts as blank.
   */
  private boolean isBlankLastPage(JCommunicator paramJCommunicator) throws JRStopEngineException {
    DSPage localDSPage = paramJCommunicator.getPage(1);
    if ((localDSPage == null) || (localDSPage.getChildren() == null))
    {
      return true;
    }
    Vector localVector = localDSPage.getChildren();
    Object localObject = null;
    for (int i = 0; i < localVector.size(); i++) {
      if (((JRObjectResult)localVector.get(i)).getObjectType() == 262177) {
        return false;
      }
    }
    return true;
  }

  /**
   * Resolves a link to another report and returns its link index for getLinkedComm; the first
   * array element gets the index of the registered target, or -1. A link to the report itself
   * gives -1 for both. The target engine is found among known communicators or opened. A sub
   * column that is a target parameter under a different name forces a started run with formatted
   * parameters. Otherwise an already linked set is looked up, a running report becomes an
   * ancestor, or a new engine starts with this run's parameters.
   */
  public int getLinkedReport(JRObjectTemplate paramJRObjectTemplate, JRecord paramJRecord, JReportEngine paramJReportEngine, int[] paramArrayOfInt)
    throws ReadFailureException, EngingPreinitException, InvalidParameterException, JRStopEngineException
  {
    JetLink localJetLink = (JetLink)paramJRObjectTemplate.getLinkProperty();
    String str1 = localJetLink.getReportName();
    boolean bool = localJetLink.isFiltered();
    SubReportLinks localSubReportLinks = (SubReportLinks)localJetLink.getValue();
    Vector localVector1 = ReportTools.getLinkedTargetComp(paramJRObjectTemplate);

    Vector localVector2 = localSubReportLinks.links;

    Vector localVector3 = ((JetVector)paramJRObjectTemplate.getPropertyByName("LinkTargetComponent")).get();
    String str5 = null;
    if ((localVector3 != null) && (localVector3.size() > 0)) {
      str5 = (String)localVector3.get(0);
    }
    if (this.linkedReports == null) {
      this.linkedReports = new Hashtable(5);
    }
    String str2 = bool ? "0" : "1";
    String[] arrayOfString = JetRptField.parseRptName(str1);
    String str3 = arrayOfString[0];
    String str4 = arrayOfString[1];
    String str6 = arrayOfString[2];
    if (sameReport(this, str3, str4, str6)) {
      paramArrayOfInt[0] = -1;
      return -1;
    }
    Object localObject1 = null;
    int n = 0;
    int j = -1;
    int k = 0;
    int i = 0;
    Hashtable localHashtable1 = null;
    int size = localVector2.size();
    Object localObject2 = null;
    Object localObject3 = null;
    Hashtable localHashtable2 = new Hashtable();
    int i1 = 0;
    int m = 0;
    JReportEngine localJReportEngine1 = null;
    Object localObject4 = null;

    JetRptReportSet localJetRptReportSet = (JetRptReportSet)this.linkedReports.get(str1 + str2);
    JCommunicator localJCommunicator;
    if (localJetRptReportSet == null) {
      localJCommunicator = findCommunicator(str1, bool);
      if (localJCommunicator != null) {
        localJReportEngine1 = localJCommunicator.getReportEngine(0);
        localJetRptReportSet = localJReportEngine1.getReportSetCenter().getRptSet();
      }
      else {
        localJetRptReportSet = loadReportSet(str3);
      }
    }
    else
    {
      localJCommunicator = findCommunicator(str1, bool);
      if (localJCommunicator != null) {
        localJReportEngine1 = localJCommunicator.getReportEngine(0);
      }
      else {
        localJCommunicator = findLinkedComm(str1, bool);
        if (localJCommunicator != null)
          localJReportEngine1 = localJCommunicator.getReportEngine(0);
      }
    }
    // Captured here because its locale is used to read the parameter strings given to the target
    // engine.
    JReportEngine localPreviousEngine = getLastEngine();

    if (localJReportEngine1 == null) {
      localJReportEngine1 = openLinkedEngine(localJetRptReportSet, paramJReportEngine, 
        paramJRObjectTemplate, localJetLink, 
        localVector1, str4, str6);
      m = 1;
    }
    JetRptReport localJetRptReport = localJReportEngine1.getReport();

    Hashtable localTargetParamBuff = localJReportEngine1.getParameters();

    // a link column that maps onto a differently named parameter needs a fresh engine
    if (localTargetParamBuff != null) {
      for (int i2 = 0; i2 < size; i2++) {
        JetRptSubLink localJetRptSubLink = (JetRptSubLink)localVector2.elementAt(i2);

        String str7 = localJetRptSubLink.sNSubColumn.toUpperCase();
        String str8 = localJetRptSubLink.sNMainColumn.toUpperCase();

        // i records that at least one sub column is a target parameter and keeps the table for the
        // comparer filter below; k marks a sub column whose parameter name differs from the main
        // column.
        if ((i == 0) && (localTargetParamBuff.get(str7) != null)) {
          i = 1;
          localHashtable1 = localTargetParamBuff;
        }
        if ((localTargetParamBuff.get(str7) != null) && 
          (!str7.equalsIgnoreCase(str8))) {
          k = 1;
          break;
        }
      }

    }

    if (k != 0) {
      if (m == 0) {
        localJReportEngine1 = openLinkedEngine(localJetRptReportSet, paramJReportEngine, 
          paramJRObjectTemplate, localJetLink, 
          localVector1, str4, str6);
        localJetRptReport = localJReportEngine1.getReport();

        localTargetParamBuff = localJReportEngine1.getParameters();
      }
      localJReportEngine1.setParamsForLinkRptView(true);
      if (bool) {
        fillWholePage(localJetRptReport);
      }
      JetRptReport.afterNewTree(localJetRptReport);
      this.linkedReports.put(str1 + str2, localJetRptReportSet);
      if (this.linkComms == null) {
        this.linkComms = new Vector();
      }
      try {
        if (localTargetParamBuff != null) {
          for (int i4 = 0; i4 < size; i4++) {
            JetRptSubLink localJetRptSubLink = (JetRptSubLink)localVector2.elementAt(i4);

            String str7 = localJetRptSubLink.sNSubColumn
              .toUpperCase();
            String str8 = formatParamValue(localJetRptSubLink.sNMainColumn, paramJRecord, 
              paramJReportEngine, localJReportEngine1, 
              str7);

            if (localTargetParamBuff.get(str7) == null) continue;
            localHashtable2.put(str7, str8);
          }

          localJReportEngine1.initParamsWithString(localHashtable2, localPreviousEngine.getLocale());
        }
      }
      catch (Exception localException)
      {
        if (JRLog.isError(2))
          JRLog.error(2, localException);
      }
      localJReportEngine1.setLinkedRpt(true);
      localJReportEngine1.communicator = paramJReportEngine.communicator;
      localJReportEngine1.start();

      this.linkComms.addElement(localJReportEngine1.getCommunicator());
      localJCommunicator = (JCommunicator)localJReportEngine1.getCommunicator();
      localJCommunicator.setBackgroundFlag(bool);
      // Waits on the linked communicator's monitor in 300 ms slices until its engine reports
      // finished, so the blank-page test reads a complete run.
      synchronized (localJCommunicator) {
        while (!localJCommunicator.isEngineFinished()) {
          try {
            localJCommunicator.wait(300L);
          } catch (InterruptedException localInterruptedException1) {
            if (JRLog.isError(2))
              JRLog.error(2, localInterruptedException1);
          }
        }
      }
      // A blank result is dropped from linkComms, gets index -1 and no target registration;
      // otherwise the communicator also becomes searchable through reportCommunicators.
      j = isBlankLastPage(localJCommunicator) ? -1 : this.linkComms.size();

      if (j == -1) {
        i1 = 1;
        this.linkComms.removeElement(localJCommunicator);
      }
      else {
        this.reportCommunicators.addElement(localJCommunicator);
      }
    }

    else if ((JetRptReportSet)this.linkedReports
      .get(str1 + str2) != null) {
      n = 0;
      // Searches linkComms first, then linkAncestors; j is the position plus one. n ends as 0 only
      // when the match is in linkComms, and stays 1 when neither list holds it.
      for (int i3 = 0; i3 < 2; i3++) {
        Vector localVector4 = i3 == 0 ? this.linkComms : 
          this.linkAncestors;
        j = -1;
        if (localVector4 != null) {
          for (int i4 = 0; i4 < localVector4.size(); i4++) {
            localJCommunicator = (JCommunicator)localVector4.elementAt(i4);
            if (sameReport(localJCommunicator, str3, str4, str6)) {
              j = i4 + 1;
              break;
            }
          }
          if (j != -1) break;
        }
        n = 1;
      }
    }
    else {
      localJCommunicator = findCommunicator(str1, bool);
      if (localJCommunicator != null) {
        if (this.linkAncestors == null) {
          this.linkAncestors = new Vector();
        }
        // A communicator already showing the report is reused as an ancestor, with no new engine
        // started.
        this.linkAncestors.addElement(localJCommunicator);
        this.linkedReports.put(str1 + str2, localJetRptReportSet);
        n = 1;
        j = this.linkAncestors.size();
      }
      else {
        if (bool) {
          fillWholePage(localJetRptReport);
        }
        JetRptReport.afterNewTree(localJetRptReport);
        this.linkedReports.put(str1 + str2, localJetRptReportSet);
        try {
          localJReportEngine1.initParamsWithDesc(paramJReportEngine.getParameters(), localPreviousEngine.getLocale());
        }
        catch (Exception localException1) {
          if (JRLog.isError(2))
            JRLog.error(2, localException1);
        }
        localJReportEngine1.setLinkedRpt(true);
        localJReportEngine1.communicator = paramJReportEngine.communicator;
        localJReportEngine1.start();

        localJCommunicator = (JCommunicator)localJReportEngine1.getCommunicator();
        if (this.linkComms == null) {
          this.linkComms = new Vector();
        }
        this.linkComms.addElement(localJCommunicator);
        j = this.linkComms.size();
      }
    }
    Object localVector5 = null;
    paramArrayOfInt[0] = -1;

    if (localVector2 != null) {
      Vector localVector4 = new Vector(size);

      for (int i3 = 0; i3 < size; i3++) {
        JetRptSubLink localJetRptSubLink = (JetRptSubLink)localVector2.elementAt(i3);

        TargetDbValueComparer localTargetDbValueComparer = 
          new TargetDbValueComparer();
        localTargetDbValueComparer.targetInstName = str5;
        localTargetDbValueComparer.columnName = localJetRptSubLink.sNSubColumn
          .toUpperCase();

        localTargetDbValueComparer.value = lookupValue(
          localJetRptSubLink.sNMainColumn, paramJRecord, 
          paramJReportEngine);
        localTargetDbValueComparer.operator = DbValueComparer.getOperatorForName(localJetRptSubLink.sNOperator);

        // Only columns that are not target parameters become page comparers; with no parameter
        // matched, all columns are kept.
        if ((i == 0) || (localHashtable1.get(localTargetDbValueComparer.columnName) == null)) {
          localVector4.addElement(localTargetDbValueComparer);
        }
      }
      if ((localJCommunicator != null) && (i1 == 0)) {
        paramArrayOfInt[0] = localJCommunicator.registerTargets(localVector4);
      }
    }

    // values above 256 refer to linkAncestors, see getLinkedComm
    return n != 0 ? 256 + j : j;
  }

  /**
   * Holds the link's filter flag; findCommunicator and findLinkedComm accept only communicators
   * with the same value.
   */
  void setBackgroundFlag(boolean paramboolean) {
    this.backgroundFlag = paramboolean;
  }

  boolean isBackgroundFlag()
  {
    return this.backgroundFlag;
  }

  /**
   * Set by setLinkComm on communicators that serve as link targets; append then indexes records by
   * page.
   */
  private boolean linkCommFlag = false;

  protected void setLinkComm() {
    this.linkCommFlag = true;
  }

  /**
   * Takes the next link index and stores the first comparer only, seeding its cached page with -1.
   * An empty vector stores the string "null", which getLinkedPage answers with page 1.
   */
  private int registerTargets(Vector paramVector) {
    int i = this.linkTargets.size();
    try {
      TargetDbValueComparer localTargetDbValueComparer = (TargetDbValueComparer)paramVector.firstElement();

      this.linkPageCache.put(localTargetDbValueComparer, new Integer(-1));
      this.linkTargets.put(new Integer(i), localTargetDbValueComparer);
    }
    catch (NoSuchElementException localNoSuchElementException)
    {
      this.linkTargets.put(new Integer(i), "null");
    }

    return i;
  }

  /**
   * A slot holding a string, not a comparer, gives page 1 through the ClassCastException.
   */
  public int getLinkedPage(int paramInt) throws JRStopEngineException {
    try {
      return findLinkedPage((TargetDbValueComparer)this.linkTargets.get(new Integer(paramInt)))
        .intValue();
    }
    catch (ClassCastException localClassCastException) {
    }
    return 1;
  }

  /**
   * Builds a URL from prefix, column value and postfix, with "mailto:" in front for link type 3,
   * and stores it under the next link index. Example: prefix "x?id=", value 7 and empty postfix
   * give "x?id=7".
   */
  public int setLinkedInfo(JetLink paramJetLink, JRecord paramJRecord, JReportEngine paramJReportEngine)
  {
    String str1 = "";
    String str2 = paramJetLink.getColumnName();

    if (paramJetLink.getLinkType() == 3) {
      str1 = "mailto:";
    }
    String str3;
    if ((str2 != null) && (!str2.equals(""))) {
      Object localObject = lookupValue(str2, paramJRecord, paramJReportEngine).toString();

      str3 = str1 + paramJetLink.getURLPrefix() + (String)localObject + 
        paramJetLink.getURLPostfix();
    }
    else {
      str3 = str1 + paramJetLink.getURLPrefix() + paramJetLink.getURLPostfix();
    }
    int i = this.linkTargets.size();
    this.linkTargets.put(new Integer(i), str3);
    Object localObject = null;

    return i;
  }

  public String getLinkedInfo(int paramInt) {
    return (String)this.linkTargets.get(new Integer(paramInt));
  }

  long linkReportsEntry = 0L;
  private NLSBundleInfo nlsBundle;
  private JFieldValueNLSManager fieldNlsManager;
  private DirtyFieldInParagraphManager dirtyFieldManager;

  public void setLinkReportsEntry(long paramLong)
  {
    this.linkReportsEntry = paramLong;
  }

  public long getLinkReportsEntry() {
    return this.linkReportsEntry;
  }

  /**
   * One entry per link index in order: "String:" with the stored string, or "Integer:" with the
   * resolved page number.
   */
  public String[] getLinkTargets() throws JRStopEngineException {
    int i = this.linkTargets.size();
    String[] arrayOfString = new String[i];
    for (int j = 0; j < i; j++) {
      Object localObject = this.linkTargets.get(new Integer(j));
      arrayOfString[j] = ((localObject instanceof String) ? "String:" + 
        (String)localObject : "Integer:" + 
        findLinkedPage((TargetDbValueComparer)localObject).toString());
    }

    return arrayOfString;
  }

  public Vector getLinkAncestors() {
    return this.linkAncestors;
  }

  public Vector getLinkComms() {
    return this.linkComms;
  }

  /**
   * Decodes getLinkedReport's result: above 256, subtract 257 for the ancestor position; otherwise
   * 0 means this communicator and j means linkComms element j - 1. Example: 258 gives ancestor 1
   * and 2 gives linkComms element 1.
   */
  public Communicator getLinkedComm(int paramInt) {
    if (paramInt > 256) {
      paramInt -= 257;
      return (paramInt >= 0) && (this.linkAncestors != null) ? (Communicator)this.linkAncestors.elementAt(paramInt) : null;
    }
    if (--paramInt == -1) {
      return this;
    }
    if (this.linkComms == null) {
      return null;
    }
    return (Communicator)this.linkComms.elementAt(paramInt);
  }

  /**
   * A parameter of that name takes precedence over the record cell; the cell value is cloned so
   * the comparer does not share it with the record.
   */
  private DbValue lookupValue(String paramString, JRecord paramJRecord, JReportEngine paramJReportEngine)
  {
    ParamDesc localParamDesc = paramJReportEngine.getParameter(paramString);
    DbValue localDbValue;
    if (localParamDesc != null)
      localDbValue = localParamDesc.getValue();
    else
      localDbValue = (DbValue)paramJRecord.getCell(paramString).clone();
    return localDbValue;
  }

  /**
   * Null when the parameter has no format, which leaves the value to its toString.
   */
  private SimpleDateFormat dateFormatFor(ParamDesc paramParamDesc) {
    SimpleDateFormat localSimpleDateFormat = null;
    String str = paramParamDesc.getFormat();
    if ((str != null) && (!str.equals("")))
      localSimpleDateFormat = new SimpleDateFormat(str);
    return localSimpleDateFormat;
  }

  /**
   * Gets the source value the same way as lookupValue. When the target parameter is a DATE, TIME
   * or TIMESTAMP with a format, the millisecond value is formatted with it, e.g. "yyyy-MM-dd"; any
   * other case uses toString.
   */
  private String formatParamValue(String paramString1, JRecord paramJRecord, JReportEngine paramJReportEngine1, JReportEngine paramJReportEngine2, String paramString2)
  {
    Object localObject1 = paramJReportEngine1.getParameter(paramString1);
    DbValue localDbValue;
    if (localObject1 != null)
      localDbValue = ((ParamDesc)localObject1).getValue();
    else {
      localDbValue = (DbValue)paramJRecord.getCell(paramString1).clone();
    }
    localObject1 = paramJReportEngine2.getParameter(paramString2);
    if ((localObject1 != null) && (localDbValue != null)) {
      DbColDesc localDbColDesc = ((ParamDesc)localObject1).getColDesc();
      int i = localDbColDesc.getSqlType();
      if (i == Types.DATE) {
        SimpleDateFormat localSimpleDateFormat = dateFormatFor((ParamDesc)localObject1);
        if (localSimpleDateFormat != null) {
          long l = ((DbDate)localDbValue).get();
          return localSimpleDateFormat.format(new Date(l));
        }

      }
      else if (i == Types.TIME) {
        SimpleDateFormat localSimpleDateFormat = dateFormatFor((ParamDesc)localObject1);
        if (localSimpleDateFormat != null) {
          long l = ((DbDateTime)localDbValue).get();
          return localSimpleDateFormat.format(new Time(l));
        }

      }
      else if (i == Types.TIMESTAMP) {
        SimpleDateFormat localSimpleDateFormat = dateFormatFor((ParamDesc)localObject1);
        if (localSimpleDateFormat != null) {
          long l = ((DbDateTime)localDbValue).get();
          return localSimpleDateFormat.format(new Timestamp(l));
        }
      }
    }
    return localDbValue.toString();
  }

  public Hashtable getParameterBuffer() {
    Object localObject = null;
    return getReportEngine(0).getParameters();
  }

  /**
   * Own finished pages plus the totals of every linked communicator, which count their own links
   * in turn.
   */
  public int getPhysicalTotalPageNum() {
    int i = getPageNum();
    if (this.linkComms != null) {
      for (int j = 0; j < this.linkComms.size(); j++) {
        Communicator localCommunicator = (Communicator)this.linkComms.elementAt(j);
        i += localCommunicator.getPhysicalTotalPageNum();
      }
    }
    return i;
  }

  /**
   * Releases linked communicators and their memory, forgets ancestors and loaded sets, and removes
   * null entries and this communicator from reportCommunicators, dropping the list once empty.
   * Link targets and cached pages are cleared, so old link indexes no longer resolve.
   */
  public void clearLink() {
    if (this.linkComms != null) {
      for (int i = 0; i < this.linkComms.size(); i++) {
        Communicator localCommunicator = (Communicator)this.linkComms.elementAt(i);
        try {
          localCommunicator.clearMem();
          Object localObject = null;
        } catch (Exception localException) {
          if (JRLog.isError(2))
            JRLog.error(2, localException);
        }
      }
      this.linkComms.removeAllElements();
    }

    if (this.linkAncestors != null) {
      this.linkAncestors.removeAllElements();
      this.linkAncestors = null;
    }
    if (this.linkedReports != null) {
      this.linkedReports.clear();
      this.linkedReports = null;
    }
    if (this.reportCommunicators != null) {
      for (int i = 0; i < this.reportCommunicators.size(); i++) {
        JCommunicator localJCommunicator = (JCommunicator)this.reportCommunicators.elementAt(i);
        if ((localJCommunicator == null) || (localJCommunicator == this)) {
          this.reportCommunicators.removeElement(localJCommunicator);
        }
      }
      if (this.reportCommunicators.size() == 0) {
        this.reportCommunicators = null;
      }
    }
    if (this.linkPageCache != null) {
      this.linkPageCache.clear();
    }
    if (this.linkTargets != null)
      this.linkTargets.clear();
  }

  public Locale getLocale() {
    return this.locale;
  }

  public String getEncoding() {
    return this.encoding;
  }

  public TimeZone getTimeZone() {
    return this.timeZone;
  }

  /**
   * Records the key for the current page in both directions without duplicates. Example: key "c1"
   * added twice on page 3 lists page 3 once and "c1" once.
   */
  public void addDirtyInfo(String paramString) {
    int i = getCurPageNum();
    IntVector localIntVector = (IntVector)this.dirtyPagesByInfo.get(paramString);
    if (localIntVector == null) {
      localIntVector = new IntVector();
      localIntVector.addElement(i);
    }
    else if (localIntVector.indexOf(i) == -1) {
      localIntVector.addElement(i);
    }
    this.dirtyPagesByInfo.put(paramString, localIntVector);
    Vector localVector = (Vector)this.dirtyInfoByPage.get(i);
    if (localVector == null) {
      localVector = new Vector();
      localVector.addElement(paramString);
    }
    else if (!localVector.contains(paramString)) {
      localVector.addElement(paramString);
    }
    this.dirtyInfoByPage.put(i, localVector);
  }

  public boolean chartInDirtyPages(int paramInt) {
    return this.dirtyInfoByPage.containsKey(paramInt);
  }

  /**
   * Drops the key from every page it touched, last page first. A page left with no keys is removed
   * from the reverse table; unless it is the page being filled, it is fetched, waiting if needed,
   * and the refresh listeners get its number when the page itself is not dirty.
   */
  public void removeDirtyInfo(String paramString)
    throws JRStopEngineException
  {
    Object localObject1 = null;

    Object localObject3 = null;
    DSPage localDSPage = null;
    int i = -1;
    IntVector localIntVector = (IntVector)this.dirtyPagesByInfo.remove(paramString);
    if (localIntVector != null) {
      localIntVector.trimToSize();
      int[] arrayOfInt = localIntVector.getAllElements();
      int j = arrayOfInt.length;
      while (--j >= 0) {
        i = arrayOfInt[j];
        Vector localVector = (Vector)this.dirtyInfoByPage.get(i);

        localVector.removeElement(paramString);
        if (localVector.size() != 0)
          continue;
        if (i != getCurPageNum()) {
          localDSPage = getPage(i);
          if ((this.trackDirtyPages) && (this.refreshListeners != null) && (!localDSPage.isDirty()))
          {
            Enumeration localEnumeration = this.refreshListeners.elements();
            while (localEnumeration.hasMoreElements()) {
              ((EngineRefreshListener)localEnumeration.nextElement()).refresh(i);
            }
          }
        }
        this.dirtyInfoByPage.remove(i);
      }
    }
  }

  public DSTOC getDSTOC()
  {
    return this.dstoc;
  }

  public void setDSTOC(DSTOC paramDSTOC)
  {
    this.dstoc = paramDSTOC;
  }

  public void setAdHoc(boolean paramboolean)
  {
    this.adHoc = paramboolean;
  }

  /**
   * Slots handed out, which counts parallel cursors and may differ from the number of distinct
   * engines.
   */
  public int getSubCount() {
    return this.engineCount;
  }

  /**
   * Includes the pages of linked reports.
   */
  public int getNumberOfPages()
  {
    return getPhysicalTotalPageNum();
  }

  /**
   * Page indexes here are 0-based and run over this report's pages and then each linked report's.
   * Example: 5 own pages and a linked report of 3 map index 6 to that report's page 2. Sizes are
   * converted at 72 per inch. Landscape is chosen when the page is wider than high:
   * PageFormat.LANDSCAPE, or REVERSE_LANDSCAPE when os.name is "mac os" and os.arch is "powerpc";
   * otherwise PORTRAIT. An index past the total throws IndexOutOfBoundsException.
   */
  public PageFormat getPageFormat(int paramInt) throws IndexOutOfBoundsException {
    PageFormat localPageFormat = new PageFormat();
    if (paramInt < getPhysicalTotalPageNum()) {
      Paper localPaper = new Paper();
      DataStream localDataStream = null;
      int i = getPageNum();
      if (paramInt < i) {
        try {
          localDataStream = (DataStream)getPage(paramInt + 1).getDataStream();
        } catch (JRStopEngineException localJRStopEngineException) {
          throw new IndexOutOfBoundsException("The task has been cancelled.");
        }
      } else if (this.linkComms != null) {
        int k = i;
        int m = 0;
        for (int n = 0; n < this.linkComms.size(); n++) {
          Communicator localCommunicator = (Communicator)this.linkComms.elementAt(n);
          if (paramInt - k < localCommunicator.getPageNum()) {
            try {
              localDataStream = 
                (DataStream)localCommunicator.getPage(paramInt + 1 - k)
                .getDataStream();
            } catch (JRStopEngineException localJRStopEngineException2) {
              throw new IndexOutOfBoundsException("The task has been cancelled.");
            }
            break;
          }
          k += localCommunicator.getPageNum();
        }
      }

      Rectangle localRectangle1 = localDataStream.getPageArea();
      Rectangle localRectangle2 = localDataStream.getPrintableArea();
      int j = 1;

      // in points, as Java printing measures the paper
      localPaper.setSize(
        Unit.convertUnitToPixel(localRectangle1.width, PRINT_RESOLUTION), 
        Unit.convertUnitToPixel(localRectangle1.height, PRINT_RESOLUTION));

      localPaper
        .setImageableArea(
        Unit.convertUnitToPixel(localRectangle2.x, PRINT_RESOLUTION), 
        Unit.convertUnitToPixel(localRectangle2.y, PRINT_RESOLUTION), 
        Unit.convertUnitToPixel(localRectangle2.width, PRINT_RESOLUTION), 
        Unit.convertUnitToPixel(localRectangle2.height, PRINT_RESOLUTION));

      if (localRectangle1.width > localRectangle1.height)
      {
        if ((System.getProperty("os.name").toLowerCase().equals("mac os")) && 
          (System.getProperty("os.arch").toLowerCase().equals("powerpc"))) {
          j = 2;
        }
        else {
          j = 0;
        }
      }

      localPageFormat.setPaper(localPaper);
      localPageFormat.setOrientation(j);

      return localPageFormat;
    }

    throw new IndexOutOfBoundsException();
  }

  /**
   * Maps the 0-based index the same way as getPageFormat and flags the overall last page. The
   * returned printable sets its page's communicator to resolution 72 for the call and restores the
   * old value in finally, even when printing throws.
   */
  public Printable getPrintable(int paramInt) throws IndexOutOfBoundsException {
    int i = getPageNum();
    DSPage localDSPage = null;
    if (paramInt < i) {
      try {
        localDSPage = getPage(paramInt + 1);
      } catch (JRStopEngineException localJRStopEngineException) {
        throw new IndexOutOfBoundsException("The task has been cancelled");
      }
    } else if (this.linkComms != null) {
      int j = i;
      int k = 0;
      for (int m = 0; m < this.linkComms.size(); m++) {
        Communicator localCommunicator = (Communicator)this.linkComms.elementAt(m);
        if (paramInt - j < localCommunicator.getPageNum()) {
          try {
            localDSPage = localCommunicator.getPage(paramInt + 1 - j);
          } catch (JRStopEngineException localJRStopEngineException2) {
            throw new IndexOutOfBoundsException("The task has been cancelled");
          }
          break;
        }
        j += localCommunicator.getPageNum();
      }
    }

    localDSPage.setLastPage(paramInt + 1 == getPhysicalTotalPageNum());
    // the page paints in points, as ExportToImage sets the resolution for its pictures, and sets it back
    final DSPage page = localDSPage;
    final Communicator comm = page.getDataStream().getCommunicator();
    return new Printable() {
      public int print(java.awt.Graphics g, PageFormat pf, int index) throws java.awt.print.PrinterException {
        int saved = comm.getResolution();
        comm.setResolution(PRINT_RESOLUTION);
        try {
          return page.print(g, pf, index);
        } finally {
          comm.setResolution(saved);
        }
      }
    };
  }

  public Hashtable getparams()
  {
    return getReportEngine(0).getParameters();
  }

  /**
   * Parameter names and value meanings in upper case; null when there are no parameters.
   */
  public Hashtable getparamsSting() {
    Hashtable localHashtable1 = getparams();
    if ((localHashtable1 == null) || (localHashtable1.size() == 0)) {
      return null;
    }
    Hashtable localHashtable2 = new Hashtable();
    Enumeration localEnumeration = localHashtable1.keys();
    while (localEnumeration.hasMoreElements()) {
      Object localObject = localEnumeration.nextElement();
      localHashtable2.put(((String)localObject).toUpperCase(), ((ParamDesc)localHashtable1
        .get(localObject)).getValueMeaning()
        .toUpperCase());
    }
    return localHashtable2;
  }

  public Vector getReports() {
    Vector localVector = new Vector();
    for (int i = 0; i < this.engines.size(); i++) {
      Object localObject = this.engines.elementAt(i);
      if ((localObject instanceof JReportEngine)) {
        localVector.addElement(((JReportEngine)localObject).getReport());
      }
    }
    return localVector;
  }

  public Hashtable getSubReports() {
    return this.subReports;
  }

  public void setSubReports(Hashtable paramHashtable) {
    this.subReports = paramHashtable;
  }

  /**
   * Index 0 is always main; when the first parallel group starts at cursor 0, all its cursors
   * count too. Example: position 0 and length 3 make 0 to 2 main.
   */
  public boolean isMain(int paramInt) {
    if (paramInt == 0) {
      return true;
    }
    if ((this.parallelPos[0] == 0) && (paramInt < this.parallelLength[0])) {
      return true;
    }
    return false;
  }

  public int getParallelBufSize()
  {
    return this.parallelBufSize;
  }

  public int[] getParallelLength() {
    return this.parallelLength;
  }

  public int[] getParallelPos() {
    return this.parallelPos;
  }

  public Vector getAllLinkReports()
  {
    Vector localVector = new Vector();
    if (this.linkedReports != null) {
      Enumeration localEnumeration = this.linkedReports.elements();
      while (localEnumeration.hasMoreElements()) {
        localVector.addElement(localEnumeration.nextElement());
      }
      return localVector;
    }
    return localVector;
  }

  /**
   * Each buffer data is tracked in dataBuffers so it can be closed later; a DSException is logged
   * and null returned.
   */
  private JDbBufferCursor createWriteableCursor(RecordModelInfo paramRecordModelInfo, JDbBufferCursor paramJDbBufferCursor) {
    JDbBufferWriteAbleCursor localJDbBufferWriteAbleCursor = null;
    try
    {
      JDbBufferData localJDbBufferData = new DbBufferDataFactory().createDbBufferData(paramRecordModelInfo, 10L, 4L);

      this.dataBuffers.add(localJDbBufferData);
      localJDbBufferWriteAbleCursor = localJDbBufferData.createWriteAbleCursor();
    }
    catch (DSException localDSException) {
      if (JRLog.isError(2))
        JRLog.error(2, localDSException); 
    }
    return localJDbBufferWriteAbleCursor;
  }

  public void addItemInRecMap(String paramString, Object paramObject) {
    // The first value stored for a key stays.
    if (!this.recordMap.containsKey(paramString))
      this.recordMap.put(paramString, paramObject); 
  }

  public Object getRecord(String paramString) {
    return this.recordMap.get(paramString);
  }

  // without its own record, a field takes the record of the nearest non-inheriting container
  public JRecord getRecord(DSDBField paramDSDBField) {
    // A field without its own record climbs its parents. The first paragraph, text box, tabular or
    // tabular cell whose dataInherit is false, or the first body of type code 262177, supplies the
    // record ID, which is looked up in recordMap.
    JRecord localJRecord = paramDSDBField.getRecord();

    if (localJRecord == null) {
      DSContainer localDSContainer = (DSContainer)paramDSDBField.getParent();
      Object localObject = null;
      while (true) {
        if ((!(localDSContainer instanceof DSParagraph)) && (!(localDSContainer instanceof DSTextBox)) && (!(localDSContainer instanceof DSTabular)) && (!(localDSContainer instanceof DSTabularCell)))
        {
          if (localDSContainer.getObjectType() == 262177) {
            return (JRecord)getRecord(((DSBody)localDSContainer).getRecID());
          }
        } else {
          localDSContainer.getTemplate();
          if (!((Boolean)localDSContainer.getPropertyByName("dataInherit").getObject()).booleanValue())
          {
            if ((localDSContainer instanceof DSParagraph))
              return (JRecord)getRecord(((DSParagraph)localDSContainer).getRecID());
            if ((localDSContainer instanceof DSTextBox))
              return (JRecord)getRecord(((DSTextBox)localDSContainer).getRecID());
            if ((localDSContainer instanceof DSTabular))
              return (JRecord)getRecord(((DSTabular)localDSContainer).getRecID());
            if ((localDSContainer instanceof DSTabularCell))
              return (JRecord)getRecord(((DSTabularCell)localDSContainer).getRecID());
          }
        }
        localDSContainer = (DSContainer)localDSContainer.getParent();
      }
    }
    return localJRecord;
  }

  /**
   * Trees added here are cleared by clearMem.
   */
  public void addGroupTree(Group paramGroup) {
    this.groupList.addElement(paramGroup);
  }

  /**
   * Returns a page, driving the stream engine forward until it exists; -1 asks for the last page.
   * Other numbers below 1 throw. A finished run whose main stream is still null also throws
   * instead of waiting forever. Each round tries the stream; a read failure on a page already
   * passed reports fault and yields an empty page. With no page, a finished run gives its last
   * finished page, and otherwise the stream engine runs up to the request.
   */
  public DSPage getOnDemandPage(int paramInt)
    throws JRStopEngineException
  {
    DSPage localDSPage;
    if ((paramInt < 1) && (paramInt != -1)) {
      JRLog.error(2, "illegal parameter of page number, page number must be -1, or. >0!  throw stopException to interrupt this getting page flow!");

      throw new JRStopEngineException();
    }
    synchronized (this.cloneLock) {
      while ((this.dataStream == null) && (!this.stopping))
      {
        if ((this.finishedFlag) && (this.dataStream == null)) {
          JRLog.error(2, "StreamEngine is finished, but dataStream is still null, please check involved logic: exists logic error, or dataStream is clear in advance by clearMem()! for avoid dead waiting in here, throw stopException to interrupt this getting page flow!");

          throw new JRStopEngineException();
        }
        try {
          this.cloneLock.wait(300L);
        } catch (InterruptedException localInterruptedException) {
          if (JRLog.isError(2))
            JRLog.error(2, localInterruptedException);
        }
      }
    }
    if ((this.stopping) && (this.pageCount <= paramInt)) {
      throw new JRStopEngineException();
    }
    do {
      localDSPage = null;
      if (paramInt != -1) {
        try {
          localDSPage = this.dataStream.getPage(paramInt);
        } catch (IOException localIOException) {
          if (paramInt < this.currentPage.getPageNum()) {
            fault(localIOException);
            localDSPage = new DSPage(this.dataStream, paramInt);
          }
        }
      }
      if (localDSPage != null) break;
      if (this.finishedFlag)
        localDSPage = getPage(getPageNum());
      else
        this.background.runToPage(paramInt);
    }
    while (localDSPage == null);
    return localDSPage;
  }

  public DSPage getOnDemandLastPage() throws JRStopEngineException {
    return getOnDemandPage(-1);
  }

  public void setStreamEngine(StreamEngine paramStreamEngine) {
    this.background = paramStreamEngine;
  }

  public StreamEngine getStreamEngine() {
    return this.background;
  }

  public Vector getSubEngines() {
    return this.engines;
  }

  public boolean isBeStopping() {
    return this.stopping;
  }

  /**
   * Waiting readers check this every 300 ms and throw JRStopEngineException once it is set.
   */
  public void setBeStopping(boolean paramboolean) {
    this.stopping = paramboolean;
  }

  public void setFieldNLSManager(JFieldValueNLSManager paramJFieldValueNLSManager) {
    this.fieldNlsManager = paramJFieldValueNLSManager;
  }

  public JFieldValueNLSManager getFieldNLSManager() {
    return this.fieldNlsManager;
  }

  public boolean isFinish() {
    return this.finishedFlag;
  }

  public void setFinish(boolean paramboolean) {
    this.finishedFlag = paramboolean;
  }

  private boolean isDirtyPage(int paramInt) {
    // Dirty when listed at breakPage or still holding keys from addDirtyInfo.
    if ((!this.dirtyPages.contains(paramInt)) && (!this.dirtyInfoByPage.containsKey(paramInt)))
      return false;
    return true;
  }

  public Vector getErrSubReport() {
    return this.errSubReports;
  }

  public void setErrSubReport(Vector paramVector) {
    this.errSubReports = paramVector;
  }

  public DirtyFieldInParagraphManager getDirtyFieldInParagraphLayoutManager() {
    return this.dirtyFieldManager;
  }

  public void setDirtyFieldInParagraphLayoutManager(DirtyFieldInParagraphManager paramDirtyFieldInParagraphManager) {
    this.dirtyFieldManager = paramDirtyFieldInParagraphManager;
  }

  /**
   * Last page number passed to getPage or getFastPassPage, reported to exports.
   */
  private int requestedPage = 0;

  public void getExportEngineInfo(ExportEngineInfo paramExportEngineInfo)
  {
    paramExportEngineInfo.setExportPageNumber(this.requestedPage);
  }

  private RuntimeInfo runtimeInfo = null;

  public void setRuntimeInfo(RuntimeInfo paramRuntimeInfo)
  {
    this.runtimeInfo = paramRuntimeInfo;
  }

  public synchronized void prepareForReusing()
  {
    this.commFinder = new CommFinder();
    this.treeIterater.reset(null, false);
  }

  public Vector getBuffersFromDataEngine() {
    return this.buffersFromDataEngine;
  }

  /**
   * Resets the communicator for another run while keeping its collections, unlike clearMem. It
   * empties the per-run tables and closes cursors not owned by the data engine and all buffer
   * data. Counters and flags go back to their starting values, with ten -1 slots for the parallel
   * arrays. The stream engine is cleared. prepareForReusing must follow, because commFinder is
   * left null.
   */
  public synchronized void clearForReusing()
  {
    if (JRLog.isTrace(5)) {
      JRLog.trace(5, "invoking clearForReusing(), this communicator is:" + this);
    }
    // Makes the next summary request reload from the engines registered then.
    this.summaryLoaded = false;
    if (this.dataStream != null) {
      this.dataStream.clearMem();
      this.dataStream = null;
    }
    this.picNames = null;
    this.currentPage = null;

    this.streams.removeAllElements();
    this.engines.removeAllElements();
    this.groupRoots.removeAllElements();
    this.errSubReports.removeAllElements();

    this.engineCount = 0;

    this.dirtyPagesByInfo.clear();
    this.dirtyInfoByPage.clear();
    this.dirtyPages.removeAllElements();

    clearLink();

    this.objectCreaters.clear();
    this.formCreator = null;

    this.templateIndexMap.clear();

    this.originalModels.clear();
    this.refDatabufferIndex.clear();

    this.recordMap.clear();

    this.groupList.removeAllElements();

    this.pageIndexes.clear();

    this.headerInfos.removeAllElements();
    this.templatesList.clear();
    this.templateIndexList.removeAllElements();

    this.subNameIndex.clear();
    if (this.currentTemplateIndex != null) {
      this.currentTemplateIndex.clear();
    }

    int i = this.cursors.size();
    for (int j = 0; j < i; j++) {
      JDbBufferCursor localJDbBufferCursor = (JDbBufferCursor)this.cursors.elementAt(j);
      try {
        if (!(this.buffersFromDataEngine.contains(localJDbBufferCursor)))
          localJDbBufferCursor.close();
      } catch (DSException localDSException2) {
        if (JRLog.isError(2))
          JRLog.error(2, localDSException2);
      }
    }
    this.cursors.removeAllElements();
    this.buffersFromDataEngine.removeAllElements();

    int k = this.dataBuffers.size();
    for (int m = 0; m < k; m++) {
      JDbBufferData localJDbBufferData = (JDbBufferData)this.dataBuffers.elementAt(m);
      try {
        localJDbBufferData.close();
      } catch (DSException localDSException1) {
        if (JRLog.isError(2))
          JRLog.error(2, localDSException1);
      }
    }
    this.dataBuffers.removeAllElements();

    this.pageCount = 1;
    this.nextPageNum = 1;
    this.engineDone = false;
    this.fastPassPageAdded = false;
    this.lastPageFlag = false;
    this.finishedFlag = false;
    this.success = true;
    this.stopping = false;

    this.parallelBufSize = 0;
    this.parallelLength = new int[] { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };

    this.parallelPos = new int[] { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };

    this.cacheSection = false;

    this.requestedPage = 0;
    this.dstoc = null;

    this.dirtyFieldManager = null;

    this.commFinder = null;
    this.treeIterater.reset(null, false);

    if (this.background != null) {
      this.background.clearMem();
      this.background = null;
    }
  }

  public boolean isHighPrecision() {
    // Needs setRuntimeInfo to have been called first.
    return this.runtimeInfo.isHighPrecision();
  }

  public NLSBundleInfo getNlsBundle() {
    return this.nlsBundle;
  }

  public void setNlsBundle(NLSBundleInfo paramNLSBundleInfo) {
    this.nlsBundle = paramNLSBundleInfo;
  }

  /**
   * Ids from registIndex start at 1; slot id - 1 of totalPages holds that id's total page count,
   * -1 until putTPageNumber sets it.
   */
  private volatile int idCounter = 0;
  private IntVector totalPages = new IntVector();

  public int registIndex()
  {
    this.totalPages.addElement(-1);
    this.idCounter += 1;
    return this.idCounter;
  }

  /**
   * Stores the value for the given id.
   */
  public void putTPageNumber(int paramInt1, int paramInt2) { this.totalPages.setElementAt(paramInt1, paramInt2 - 1); }

  /**
   * An id outside the list or without a count gives its own negative. Example: id 2 still unset
   * gives -2.
   */
  public int getTotalPageNumber(int paramInt)
  {
    if ((paramInt < 1) || (paramInt > this.totalPages.size())) {
      return -paramInt;
    }
    int i = this.totalPages.elementAt(paramInt - 1);
    return i < 0 ? -paramInt : i;
  }

  private int fromEncoding = -1;
  private int toEncoding = -1;
  public int getFromEncoding()
  {
    return this.fromEncoding;
  }

  public int getToEncoding() {
    return this.toEncoding;
  }

  public void setFromEncoding(int paramInt) {
    this.fromEncoding = paramInt;
  }

  public void setToEncoding(int paramInt) {
    this.toEncoding = paramInt;
  }

  /**
   * Key is the query number with "T" or "F" for the flag. Example: query 5, true and 120 records
   * store "5T" with 120.
   */
  public void storeTotalRecords(int paramInt1, boolean paramBoolean, int paramInt2)
  {
    String str = null;
    StringBuffer localStringBuffer = new StringBuffer();
    localStringBuffer.append(paramInt1);
    if (paramBoolean)
      localStringBuffer.append("T");
    else
      localStringBuffer.append("F");
    str = localStringBuffer.toString();
    if (this.totalRecords == null) {
      this.totalRecords = new Hashtable();
      this.totalRecords.put(str, new Integer(paramInt2));
    }
    else {
      this.totalRecords.put(str, new Integer(paramInt2));
    }
  }

  /**
   * 0 when nothing was ever stored, -1 when this key is missing.
   */
  public int getTotalRecordsOfQuery(int paramInt, boolean paramBoolean)
  {
    if (this.totalRecords == null)
      return 0;
    String str = null;
    StringBuffer localStringBuffer = new StringBuffer();
    localStringBuffer.append(paramInt);
    if (paramBoolean)
      localStringBuffer.append("T");
    else
      localStringBuffer.append("F");
    str = localStringBuffer.toString();
    int i = -1;
    if (this.totalRecords.get(str) != null)
      i = ((Integer)this.totalRecords.get(str)).intValue();
    return i;
  }

  public boolean totalRecordsNull() {
    return this.totalRecords == null;
  }

  private Hashtable fldSummaryInfoTable = null;
  private boolean summaryLoaded = false;

  /**
   * Loads the summaries on first use and maps a section object's index to its owner first.
   * Example: section slot 3 owned by slot 0 and template 12 read key "0_12".
   */
  public Hashtable getFldSummaryInfo(int paramInt1, int paramInt2)
  {
    if (!this.summaryLoaded) {
      loadSummaryInfo();
    }
    if (this.fldSummaryInfoTable == null) {
      return null;
    }
    int i = resolveSubIndex(paramInt1);
    return (Hashtable)this.fldSummaryInfoTable
      .get(new Integer(i)
      .toString() + 
      "_" + new Integer(paramInt2).toString());
  }

  public Hashtable getFldSummaryInfoTable()
  {
    if (!this.summaryLoaded) {
      loadSummaryInfo();
    }
    return this.fldSummaryInfoTable;
  }

  // collects field and chart summaries of all non-component engines, keyed "engine_template"
  private void loadSummaryInfo() {
    int i = this.engines.size();
    for (int j = 0; j < i; j++) {
      JReportEngine localJReportEngine = (JReportEngine)this.engines.elementAt(j);
      // Component engines are skipped. Their summaries are reached through subIndexOwners.
      if (((localJReportEngine instanceof JSubReportEngine)) && 
        (((JSubReportEngine)localJReportEngine).isCompEngine()))
      {
        continue;
      }

      Hashtable localHashtable1 = localJReportEngine.getFldSummaryInfo();
      Hashtable localObject1 = localJReportEngine.getChartSummaryInfo();
      Hashtable localHashtable2 = (Hashtable)this.templateIndexList.elementAt(j);

      Enumeration localEnumeration = localHashtable1.keys();
      while (localEnumeration.hasMoreElements()) {
        Object localObject2 = localEnumeration.nextElement();
        Short localObject3 = (Short)localHashtable2.get(localObject2);
        if (this.fldSummaryInfoTable == null) {
          this.fldSummaryInfoTable = new Hashtable();
        }
        this.fldSummaryInfoTable
          .put(new Integer(j)
          .toString() + "_" + localObject3.toString(), 
          localHashtable1.get(localObject2));
      }

      localEnumeration = localObject1.keys();
      while (localEnumeration.hasMoreElements()) {
        Object localObject2 = localEnumeration.nextElement();
        Short localObject3 = (Short)localHashtable2.get(localObject2);
        if (this.chartSummaries == null) {
          this.chartSummaries = new Hashtable();
        }
        this.chartSummaries.put(new Integer(j).toString() + 
          "_" + localObject3.toString(), localObject1.get(localObject2));
      }
    }

    this.summaryLoaded = true;
  }
  /**
   * Slots without an owner entry resolve to themselves.
   */
  private int resolveSubIndex(int paramInt) {
    int i = paramInt;
    Object localObject = this.subIndexOwners == null ? null : this.subIndexOwners.get(new Short((short)paramInt));
    if (localObject != null) {
      i = ((Short)localObject).intValue();
    }
    return i;
  }

  public boolean isCacheZip() {
    return this.cacheZip;
  }

  public void setCacheZip(boolean paramboolean) {
    this.cacheZip = paramboolean;
  }
  private Hashtable chartSummaries = null;

  public Hashtable getChartSummaryInfo(int paramInt1, int paramInt2) {
    if (!this.summaryLoaded) {
      loadSummaryInfo();
    }
    if (this.chartSummaries == null)
      return null;
    int i = resolveSubIndex(paramInt1);
    return (Hashtable)this.chartSummaries.get(new Integer(i)
      .toString() + 
      "_" + new Integer(paramInt2).toString());
  }

  public Hashtable getSubIndexOwnerTable() {
    return this.subIndexOwners;
  }
  public Hashtable getChartSummaryInfoTable() {
    if (!this.summaryLoaded) {
      loadSummaryInfo();
    }
    return this.chartSummaries;
  }

  public FormCreator getFormCreator() {
    // Created on first request and reused until clearMem or clearForReusing drops it.
    if (null == this.formCreator) {
      this.formCreator = new FormCreator();
    }
    return this.formCreator;
  }
}
