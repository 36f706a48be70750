/*
 * Lays out a crosstab report object in two phases: init gathers its data and doLayout turns it
 * into a DSCrossTab result over one or more passes. On the record path, init walks the group tree
 * built for the crosstab, or for its first sub-link, and feeds each record into a
 * JCrossTabCreater. When the engine can give a cube cursor, the creater reads the cube instead.
 * doLayout has the CrosstabLayoutManager build the result with that creater and sets stateCode to
 * say whether layout finished or must continue. init must run before doLayout, which relies on
 * emptyGroupValues, creater and the pass state that init resets.
 */
package jet.rptengine.creator;

import com.mirevo.util.JRLog;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.connect.DbBit;
import jet.connect.DbValue;
import jet.connect.Record;
import jet.dataengine.api.DSException;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JParallelDbBuffer;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.dbbuffer.JRecordModel;
import jet.dataengine.api.schema.olap.cursor.CubeCursor;
import jet.dataengine.groupengine.GroupEnd;
import jet.datastream.CTGridInfo;
import jet.datastream.DSCTField;
import jet.datastream.DSCrossTab;
import jet.datastream.JRVisiableResult;
import jet.exception.UserException;
import jet.report.JRObjectTemplate;
import jet.report.JetLink;
import jet.report.JetRptCTCrossTab;
import jet.report.JetRptDataContainer;
import jet.report.JetRptSubLink;
import jet.report.SubReportLinks;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.rptengine.JCommunicator;
import jet.rptengine.JCrossTabCreater;
import jet.rptengine.JReportEngine;
import jet.rptengine.JSubLinkContainer;
import jet.rptengine.JSubReportEngine;
import jet.rptengine.layoutManager.CrosstabLayoutManager;
import jet.rptengine.layoutManager.FlowPropertyProcessor;
import jet.rptengine.layoutManager.LayoutManager;
import jet.rptservice.api.exception.JRScheduleException;

public class CrosstabCreator extends ContainerCreator
{
  /**
   * doLayout logs 3300004 and throws UserException 300002 once passCount reaches this value.
   */
  public final int LIMITATION = Integer.MAX_VALUE;
  private JReportEngine reportEngine;
  private JetRptCTCrossTab crossTab;
  private CrosstabLayoutManager crosstabLayout;
  private JCrossTabCreater creater;
  private DSCrossTab result;
  private ArrayList emptyGroupValues;
  private int[] spaceInfo = new int[4];
  private int suppressedIndex = -1;
  /**
   * Counts doLayout calls that got past the skip check since the last init. When it is 0 the
   * first-pass formula calculation is chosen, and at 1 the formula storage is set up once.
   */
  private int passCount = 0;
  private Group groupTree;
  private boolean dhtmlMode;
  /**
   * Becomes 1 at the first record seen in a group walk and is reset only when a new tree is built,
   * so prepareFetchRecords runs for the first record only.
   */
  private int seenRecords = 0;
  /**
   * Section branch captured on the first group fetch; a GroupEnd resets it to -1.
   */
  private int firstBranch = -1;
  /**
   * Records seen in the current group walk; reset to 0 at each GroupEnd.
   */
  private int recordCount = 0;
  private boolean useCache = false;
  private boolean blankCrosstab;
  private boolean skipLayout;
  private boolean splitAllowed;
  /**
   * The record captured while data is fed to the creater; getCurrentRecord returns it.
   */
  private jet.connect.Record lastRecord;
  private boolean engineFlag;
  boolean checkEmptyResult = true;
  /**
   * Offset below the earlier result where the next part goes; -1 is set for a width break that
   * does not append below, and when another call is pending.
   */
  private int addedY = 0;
  private boolean appendBelow = false;
  /**
   * True when the crosstab uses its parent container's data; read from dataInherit in init.
   */
  private boolean inheritData = true;

  public CrosstabCreator(JetRptCTCrossTab crossTab, ExecuteEnv env)
  {
    super(crossTab);
    this.crossTab = crossTab;
    this.env = env;

    crosstabLayout = new CrosstabLayoutManager();
    this.layoutManager = crosstabLayout;

    this.reportEngine = env.engine;
    // For a sub-report, DHTML mode is on if either the sub-report engine or its main engine
    // reports DHTML.
    if (reportEngine instanceof JSubReportEngine)
    {
      this.dhtmlMode = ((JSubReportEngine)reportEngine).getMainEngine().isDHTML() || reportEngine.isDHTML();
    }
    else
      this.dhtmlMode = reportEngine.isDHTML();

    useCache = crossTab.cache.get();

  }

  public JRVisiableResult doLayout(boolean parm) throws UserException, JRStopEngineException, JRScheduleException
  {

        JRLog.indent("Crosstab Creator");

        // Formulas are computed on the parent data container when data is inherited, otherwise on
        // the crosstab; the first call uses calculatePLFormula and later calls use
        // calculatePLFormulaM.
        if (passCount == 0)
        {
          if (inheritData)
            env.calculatePLFormula(crosstabLayout, (JetRptDataContainer)this.crossTab.getParent());
          else
            env.calculatePLFormula(crosstabLayout, crossTab);
        }
        else
        {
          if (inheritData)
            env.calculatePLFormulaM(crosstabLayout, (JetRptDataContainer)this.crossTab.getParent());
          else
            env.calculatePLFormulaM(crosstabLayout, crossTab);
        }

        // In logic-page mode splitting is always off and the manager uses logic-mode split;
        // otherwise the caller's parm decides.
        if (env.isLogicPage())
        {
          crosstabLayout.setLogicModeSplit(true);
          splitAllowed = false;
        }
        else
          splitAllowed = parm;

        // skipLayout is set by init for a suppressed crosstab with no records. The pass then ends
        // with stateCode 0 and no result, before passCount is incremented.
        if (skipLayout)
        {
          this.stateCode = 0;
          return null;
        }

        passCount ++;

        if (passCount >= LIMITATION)
        {
          if (JRLog.isError(3))
            JRLog.error(3, 3300004);
          throw new UserException(300002, new Object[]{template.getInstName()}, null);
        }

        if (dhtmlMode)
          this.crosstabLayout.setDhtml(true);

        if (splitAllowed)
          crosstabLayout.setNeedNewSpace(true);
        else
          crosstabLayout.setNeedNewSpace(false);

        long t1 = System.currentTimeMillis();
        // A failure while building is reported to the listener and logged but not rethrown. result
        // then keeps its value from the previous pass, or null on the first pass, and the state
        // logic below still runs.
        try
        {
          if (passCount == 1)
          {
            env.initialFormulaValueStorage(this, this.crosstabLayout);
          }

          result = crosstabLayout.createJRObjectResult(env.engine, crossTab, creater);
        }
        catch (Exception e9a)
        {
          env.getRptListener().noteError(Thread.currentThread(), e9a, 0, e9a.getMessage());
          if (JRLog.isError(2))
            JRLog.error(2, 2300004, e9a);
        }

        long t2 = System.currentTimeMillis();

        if (JRLog.isTrace(6))
          JRLog.trace(6, 6300001, new Object[] {crossTab, new Long(t2-t1)});

        // If the manager still needs new space after building, the pass sets stateCode 3 and
        // returns no result.
        if (crosstabLayout.isNeedNewSpace())
        {
          this.stateCode = 3;

          return null;
        }

        // Width break: when splitting is allowed, or an earlier pass already appended below, the
        // next part starts at the result's y plus height plus block gap. For example, y 20, height
        // 100 and gap 10 give addedY 130. Otherwise addedY becomes -1. Either way stateCode is 4.
        if (this.crosstabLayout.isWidthBreaked())
        {
          if (splitAllowed)
            appendBelow = true;

          if (appendBelow)
          {
            addedY = result.getHeight() + result.getBlockGap()  + result.getY();
            crosstabLayout.setAddedY(addedY);
          }
          else
            addedY = -1;

          this.stateCode = 4;
        }
        else
        {
          // Vertical break: stateCode 3. Only when splitting is allowed is the offset below this
          // result recomputed and handed to the manager, as for width breaks.
          if (crosstabLayout.isBreaked())
          {
            if (splitAllowed)
            {
              appendBelow = true;
              addedY = result.getHeight() + result.getBlockGap() + result.getY();
              crosstabLayout.setAddedY(addedY);
            }
            else
              appendBelow = false;

            if (addedY > 0)
              appendBelow = false;

            this.stateCode = 3;
          }
          else
          {
            // No break: the layout machine is dropped so a later layout starts with a new one, and
            // stateCode 0 is the completion state.
            crosstabLayout.setLayoutMachine(null);
            this.stateCode = 0;
          }
        }


        env.setTOCNodeInfo(this.layoutManager, result, (jet.dataengine.api.dbbuffer.JRecord)currentRecord);

        // emptyGroupValues is filled only in DHTML mode. It holds group values from the tree node
        // up to the root and is attached only for inherited data, and only if at least one was
        // found.
        if (inheritData)
        {
          if (emptyGroupValues.size() != 0)
            result.setGroupList(emptyGroupValues);
        }
        JRLog.deIndent("Crosstab Creator");

          if (result != null)
          {
            env.prepareFormulaValue(this, result, this.crosstabLayout.getCurrentRecord());
            // The component-level values are rebuilt into a new Hashtable under the same keys,
            // each holding a value obtained through clone(), so the result no longer holds its
            // original map.
            Hashtable allCompLevelValue = result.getAllCompLevelValues();
            if (allCompLevelValue != null)
            {
              Hashtable newAllCompLevelValue = new Hashtable();
              DbValue dvSrc,dvDest;
              Enumeration enu = allCompLevelValue.keys();
              while(enu.hasMoreElements())
              {
                String key = (String)enu.nextElement();
                DbValue each = (DbValue)allCompLevelValue.get(key);

                dvSrc = each;
                dvDest = (DbValue)dvSrc.clone();
                DbValue dvValue = (DbValue)dvDest.clone();

                newAllCompLevelValue.put(key, dvValue);
              }
              result.setAllCompLevelValues(newAllCompLevelValue);
            }
          }

        // From the second pass on, if the manager will not call again and no result was produced,
        // the crosstab finishes with stateCode 0 and this check is turned off.
        if (checkEmptyResult)
        {
          if (!this.crosstabLayout.isCallAgain() && passCount > 1)
          {
            if (result == null)
            {
              checkEmptyResult = false;
              crosstabLayout.setLayoutMachine(null);
              this.stateCode = 0; //Create the Object complete.
              return result;
            }
          }
        }

        if (this.crosstabLayout.isCallAgain())
          this.crosstabLayout.setAddedY(-1);


        // Every field in every grid cell gets link setup from the layout manager's current record.
        // Any failure is logged with 300029 and does not stop layout.
        if (result!=null)
        {
          //Link stuff
          try
          {
            Vector infos = result.getGridInfos();
            int rowCount = infos.size();
            for(int i = 0; i < rowCount; i ++)
            {
              Vector row = (Vector)infos.get(i);
              int columnCount = row.size();
              for(int j = 0; j < columnCount; j ++)
              {
                CTGridInfo gi = (CTGridInfo)row.get(j);
                Vector columns = gi.getChildren();
                int columnCount1 = columns.size();
                for(int m = 0; m < columnCount1; m ++)
                {
                  DSCTField columnField = (DSCTField)columns.get(m);
                  setLinkReport(columnField, env, layoutManager.getCurrentRecord());
                }
              }
            }
          }
          catch (Exception e)
          {
            JRLog.error(2, 300029, e);
          }
        }

        // Suppression comes from a boolean cell named by cFSuppressed (upper-cased) in the current
        // record, or from the fixed bNSuppressed flag. A suppressed crosstab returns null but
        // keeps the stateCode set above.
        boolean tmpBool;
        if (crossTab.bFSuppressed)
        {
          tmpBool = ((DbBit)crosstabLayout.getCurrentRecord().getCell(crossTab.cFSuppressed.toUpperCase())).get();
        }
        else
          tmpBool = crossTab.bNSuppressed;

        if (tmpBool)
        {
          return null;
        }

        return result;

  }

  /**
   * Overrides <code>init</code> in class <code>ContainerCreator</code>.
   *
   * @param parentManager the parent layout manager
   * @throws JRScheduleException Fire by init
   */
  public void init(LayoutManager parentManager) throws JRScheduleException, JRStopEngineException
  {
    // Resets the group value list and skipLayout and creates this crosstab's TOC node under the
    // parent manager before any early return.
    emptyGroupValues = new ArrayList();
    skipLayout = false;
    env.createTOCNode(parentManager, this.layoutManager, crossTab);


    // If the parent container has no records and the crosstab is set to hide in that case, init
    // stops here and doLayout will return nothing.
    if (reportEngine != null)
      if (reportEngine.isNoRecord((JetRptDataContainer)crossTab.getParent()))
        if (crossTab.bNSuppressedIfNoRecords)
        {
          skipLayout = true;
          return;
        }

    if (FlowPropertyProcessor.isAbsolute(crossTab))
    {
          crosstabLayout.setAbsolute(true);
    }
    else
    {
      crosstabLayout.setAbsolute(false);
    }

    // Pass state is reset for a new round of doLayout calls; a crosstab skipped above keeps its
    // earlier values.
    this.checkEmptyResult = true;
    this.addedY = 0;
    this.appendBelow = false;
    this.engineFlag = false;
    this.passCount = 0;

    boolean cubeBoo = false;
    JReportEngine subreportMainEngine = null;

    // For a sub-report engine, subreportMainEngine is set to reportEngine and kept only if it can
    // give a cube cursor for this crosstab.
    if (reportEngine instanceof JSubReportEngine)
    {
      subreportMainEngine = reportEngine;
      cubeBoo = subreportMainEngine.canGetCubeCursor(crossTab);

      if (!cubeBoo)
        subreportMainEngine = null;
    }
    else
      cubeBoo = reportEngine.canGetCubeCursor(crossTab);

    blankCrosstab = ObjectLogicFactory.getCrosstabLogic().isBlankStructureCrosstab(this.crossTab);
    if (blankCrosstab)
    {
      // do nothing here now
    }

    crosstabLayout.setParentManager(parentManager);

    inheritData = this.crossTab.dataInherit.get();
    // Record path; data is collected only while no group tree is held. groupTree is cleared after
    // finishFetchRecords, so each successful init builds it again.
    if (!cubeBoo)
    {
      if (groupTree == null)
      {
        seenRecords = 0;

        // Build group tree, merely once.
        jet.dataengine.api.dbbuffer.JRecord record = parentManager.getCurrentRecord();

        // A tree built from the first sub-link child takes precedence; without one, the engine
        // builds the crosstab's own tree.
        buildSubLinkGroupTree(record,parentManager);

        if (groupTree == null)
        {
         groupTree = env.getGroupTree(crossTab, this.useCache, null, parentManager);
        }

        // A crosstab with no records of its own and suppressEmpty set skips layout.
        if (reportEngine != null)
        {
          if (reportEngine.isNoRecord(crossTab))
          {
            if (crossTab.suppressEmpty.get())
            {
              skipLayout = true;
              return;
            }
          }
        }

        if (groupTree == null)
        {
          if (!this.blankCrosstab)
          {
            if (JRLog.isError(2))
              JRLog.error(2, 2300005, crossTab);
          }
        }

        // Create client JCrossTabCreater
        creater = new JCrossTabCreater(crossTab);

        // A blank-structure crosstab is marked empty. With no tree, it still runs prepare and
        // finish so the creater is set up without records.
        if (this.blankCrosstab)
        {
          creater.setEmptyCrosstab(true);

          if (groupTree == null)
          {
            creater.prepareFetchRecords();
            creater.finishFetchRecords();
            return;
          }
        }
        else
          creater.setEmptyCrosstab(false);

        collectGroupValues(groupTree);
        crosstabLayout.setGroupTree(groupTree);

        JRecord lastRec = null;
        JRecordModel recordModel = null;
        JDbBufferCursor cursor = null;

        // A non-blank crosstab without a tree gets the same empty prepare and finish.
        if (groupTree == null)
        {
          creater.setEmptyCrosstab(true);
          creater.prepareFetchRecords();
          creater.finishFetchRecords();
          return;
        }

        JParallelDbBuffer parallelDbBuffer = groupTree.getParaDbBuffer();
        cursor = groupTree.getDbBuffer();
        // The record model comes from the tree's buffer; if it fails, the error is logged with
        // 2300006 and fetching continues without it.
        if (cursor != null)
        {
          try
          {
            recordModel = cursor.getRecordModel();
            creater.setRecordModel(recordModel);
          }
          catch (Exception e)
          {
            if (JRLog.isError(2))
              JRLog.error(2, 2300006,e);
          }

        }

        try
        {
          // Inherited or parallel data: the tree is walked from the parent's record, limited to
          // the creater's section branch when it reports one (-1 on failure means no limit). The
          // parent record's position is saved first and restored with refresh afterwards, so it
          // ends on the row it started on.
          if (inheritData || parallelDbBuffer != null)
          {
              int position = record.getPosition();

              int branchEt = -1;
              int branchEn = -1;

              try
              {
                branchEn = creater.getSectionBranch();
              }
              catch (Exception e){branchEn = -1;}

              if (firstBranch == -1)
                firstBranch = branchEn;

              if (branchEn != -1)
                branchEt = branchEn;

              fetchGroupRecords(groupTree, firstBranch, true, branchEt);
              record.setPosition(position);
              record.refresh();
          }
          else
          {
            // Otherwise each row of the crosstab's own buffer is fed in order. The row at position
            // 1 also prepares the fetch and becomes the layout's current record. The same JRecord
            // object is re-pointed at each row, so lastRecord ends on the last row read.
            JRecord crossRec = cursor.createRecord();
            cursor.beforeFirst();
            int pos = 0;
            while (cursor.next())
            {
              pos = cursor.getPosition();
              crossRec.setRecordIndex(pos);
              crossRec.refresh();
              if (pos == 1)
              {
                creater.prepareFetchRecords(crossRec);
                creater.fetchNewRecord(crossRec);
                lastRec = crossRec;
                lastRecord = lastRec;
                crosstabLayout.setCurrentRecord(lastRec);
              }
              else
                creater.fetchNewRecord(crossRec);
            }
          }

          creater.finishFetchRecords();
          groupTree = null;
        }
        catch (DSException ee)
        {
          if (JRLog.isError(2))
              JRLog.error(2, 2300007, ee);
        }
      }
    }
    else
    {
      // Cube path: the fetch is prepared before the cube is read. For a sub-report engine that
      // cannot serve cubes, cc stays null, so no data is read but the fetch is still finished.
      creater = new JCrossTabCreater(crossTab);
      creater.prepareFetchRecords();
      if (this.blankCrosstab)
        creater.setEmptyCrosstab(true);
      else
        creater.setEmptyCrosstab(false);

      try
      {
        // Get cube cursor
        CubeCursor cc = null;

        if (reportEngine instanceof JSubReportEngine)
        {
          if (subreportMainEngine != null)
          {
            cc = subreportMainEngine.getCubeViewCursor(crossTab);
            creater.setEngine(subreportMainEngine);
          }
        }
        else
        {
          cc = reportEngine.getCubeViewCursor(crossTab);
          creater.setEngine(reportEngine);
        }

        if (cc != null)
        {
          // An empty cube with suppressEmpty set skips layout.
          if ((cc.isNoRecord()) && crossTab.suppressEmpty.get())
          {
            skipLayout = true;
            return;
          }

          creater.fetchDataFromCube(cc);
        }
      }
      catch(UserException ee)
      {
        JRLog.error(2, 300029, ee);
        this.env.getRptListener().noteError(Thread.currentThread(), ee, 0, ee.getMessage());
        skipLayout = true;
        return;
      }
      catch (jet.dataengine.api.DSException ex)
      {
        JRLog.error(2, 300030, ex);
        skipLayout = true;
        return;
      }

      creater.finishFetchRecords();
    }
  }


  // Walks the group tree and feeds its records to the crosstab creater
  private void fetchGroupRecords(Group group, int branchS, boolean doFetch, int branchE)
  {
    // Reads peekOut with an increasing index until a GroupEnd and walks each available nested
    // group recursively with the same arguments. A record is fed only if doFetch is true and no
    // start branch is set, or if the start branch equals the branch read. For example, branchS 2
    // with branchE 2 feeds it, branchS 2 with branchE 3 does not, and branchS -1 with doFetch true
    // feeds every record.
    Object obj = null;
    int index = 0;

    while(true)
    {
      if (branchE != -1)
        obj = group.peekOut(index++, branchE);
      else
        obj = group.peekOut(index++);

      if (obj instanceof JRecord)
      {
        // prepareFetchRecords runs once per tree, at the first record, while both counters are
        // still zero.
        if (this.recordCount == 0)
        {
          if (seenRecords == 0)
          {
            creater.prepareFetchRecords((JRecord)obj);
            lastRecord = (JRecord)obj;
            crosstabLayout.setCurrentRecord((JRecord)lastRecord);
          }
        }

        if (seenRecords == 0)
          seenRecords ++;

        if ((doFetch && branchS == -1) || branchS == branchE)
          creater.fetchNewRecord((JRecord)obj);

        this.recordCount ++;
      }
      else if (obj instanceof GroupEnd)
      {
        firstBranch = -1;
        recordCount = 0;

        crosstabLayout.setLayoutMachine(null);//make sure the layout machine have created a new instance.

        break;
      }
      else if (obj instanceof Group)
      {
        if (((Group)obj).isAvail())
        {
          fetchGroupRecords((Group)obj, branchS, doFetch, branchE);
        }
      }
    }
  }

  private void buildSubLinkGroupTree(JRecord record, LayoutManager parentManager) throws JRScheduleException, JRStopEngineException
  {
    // Only the first JetRptSubLink child is used; without one, groupTree is left as it was and
    // init falls back to the engine's own tree.
    Vector childrens = this.crossTab.getChildren();
    int count = childrens.size();
    JSubLinkContainer subContainer = null;

    for (int i = 0; i < count; i ++)
    {
      Object obj = childrens.get(i);

      if (obj instanceof JetRptSubLink)
      {
        subContainer = new JSubLinkContainer(this.crossTab);
        subContainer.initialSubLinks(reportEngine, (JetRptSubLink)obj, record);
        break;
      }
    }

    if (subContainer != null)
    {
      groupTree = env.getGroupTree(crossTab, this.useCache, subContainer, parentManager);
    }
  }


  public JCrossTabCreater getJCrosstabCreater()
  {
    return creater;
  }

  public int[] getSpaceInfo()
  {
    return this.spaceInfo;
  }

  private void collectGroupValues(Group groupTree)
  {
    if (dhtmlMode)
    {
      if (groupTree != null)
      {
        DbValue v = groupTree.getGroupValue();
        if (v != null)
        {
          Group parentNode = groupTree.getParent();
          emptyGroupValues.add(v);
          collectGroupValues(parentNode);
        }
      }
    }
  }

  public JRObjectTemplate getTemplate()
  {
    return crossTab;
  }

  public Record getCurrentRecord()
  {
    return lastRecord;
  }


  public void setLinkReport(JRVisiableResult node, ExecuteEnv env, JRecord cr)
  {
    // Only linkable templates outside pipe mode get links. A report link needs a non-empty rptName
    // and is skipped in DHTML mode; the communicator fills idx[0] while resolving it, and that
    // value goes in as the third argument. A URL link needs a non-empty urlValue.
    if (node == null)
      return;

    JRObjectTemplate template = (JRObjectTemplate)node.getTemplate();

    if (template.isLinkable())
    {
      if (!env.engine.isPipe())
      {
        try
        {
          JetLink link = (JetLink)template.getLinkProperty();

          if (link != null)
          {
            SubReportLinks data = (SubReportLinks)link.getValue();
            if (link.linkReport())
            {
              if (data.rptName == null || data.rptName.length() == 0)
                return;

              if (!env.engine.isDHTML)
              {
                int[] idx = new int[1];

                node.setLink(((JCommunicator)env.engine.getCommunicator()).
                    getLinkedReport(template, cr, env.engine, idx), -1, idx[0]);
              }
            }
            else
            {
              String url = data.urlValue;
              if (url != null && url.length() > 0)
                node.setLink(-1 , -1, ((JCommunicator)env.engine.getCommunicator()).
                             setLinkedInfo(link, cr, env.engine));
            }
          }
        }
        catch(Exception e)
        {
          // Only the first link failure of this creator reaches the listener and the log; later
          // ones are dropped.
          if (!this.linkErrorReported)
          {
            env.getRptListener().noteError(Thread.currentThread(), e, 0, e.getMessage());
            if (JRLog.isError(2))
              JRLog.error(2, e);
          }
          this.linkErrorReported = true;
        }
      }
    }
  }

  private boolean linkErrorReported = false;
}
