/*
 * Turns the group tree of a report table's data into a flat, ordered list of row entries, together
 * with a table-of-contents tree and a list of page-break positions. ini must run first: it names
 * the section, fetches the root group through the sub-report engine, and builds the data operator
 * and a reusable buffer record. organize then walks the group tree recursively, in paged mode only
 * over the selected block of children or records. For each group it emits a begin marker, header
 * rows from the group's first available record, one row per record per detail section, footer rows
 * from its last record, and an end marker. A shared rowCount numbers every entry and records where
 * each group's parts start and end.
 */
package jet.table;

import com.mirevo.util.JRLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.connect.DbBit;
import jet.controls.JetBoolean;
import jet.dataengine.api.DSException;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.groupengine.GroupEnd;
import jet.datastream.DSGroup;
import jet.datastream.DSTableCell;
import jet.datastream.DSTemplatible;
import jet.datastream.TOCNode;
import jet.report.JetRptObject;
import jet.report.JetRptSubLink;
import jet.report.specialFunc.SpecialFunction;
import jet.report.table.JetRptNewTable;
import jet.report.table.JetRptTableDetail;
import jet.report.table.JetRptTableFooter;
import jet.report.table.JetRptTableGroup;
import jet.report.table.JetRptTableGroupFooter;
import jet.report.table.JetRptTableGroupHeader;
import jet.report.table.JetRptTableHeader;
import jet.report.table.JetRptTableRowObject;
import jet.reportset.JetRptReport;
import jet.rptengine.JCommunicator;
import jet.rptengine.JSubLinkContainer;
import jet.rptengine.JSubReportEngine;
import jet.rptengine.creator.ExecuteEnv;
import jet.rptengine.util.RunTimeTools;
import jet.rptservice.api.exception.JRScheduleException;

class OrganizeData
{
  private JetRptNewTable table;

  private Group rootGroup;

  /**
   * Root of the table of contents; each group that is visited gets its node under the node of its
   * parent group.
   */
  private TOCNode tocTree;

  /**
   * TOC node of the group just entered; addRow hands it to the next row it adds and then clears
   * it, so only the first row produced after entering a group carries it.
   */
  private TOCNode currentSubRoot;

  /**
   * A single record reused for every header and footer row, refilled by peeking the group's first
   * or last record before each such row.
   */
  private JRecord bufferRecord;

  private ExecuteEnv env;

  private TableDataOperator dataOperator;

  private ExecuteEnv subEnv;

  private JCommunicator jCommunicator;

  private int subIdx;

  private int groupDepth;

  /**
   * Position, in the shared leaf-group list, of the leaf whose rows are being added; it is copied
   * into every row.
   */
  private int blockIndex;

  /**
   * Running count of entries in rowInfos, where group markers count as well as rows; it is also
   * the sequence number of the next entry.
   */
  private int rowCount;

  /**
   * Stays -1 unless paged layout reaches the root group with a non-negative current block index.
   */
  private int totalBlockNum;

  private int anchorCounter;

  private boolean emptyTable;

  private boolean horizontal;

  /**
   * Integer row positions at which a page break falls, kept without duplicates.
   */
  private List pageBreakRows;

  private int groupRootIdx;

  private List rowInfos;

  private JRecord parentRecord;
  
  public OrganizeData(JetRptNewTable table,ExecuteEnv env)
  {
    this.table = table;
    this.env = env;
  }
  
  /**
   * Must run before organize, because initSubReport fills rootGroup and dataOperator, which
   * organize and addRow use.
   */
  public void ini(JRecord parentRecord)throws JRStopEngineException, JRScheduleException
  {
    this.parentRecord = parentRecord;
    pageBreakRows = new ArrayList();
    tocTree = new TOCNode();
    this.rowInfos = new ArrayList();
    horizontal = table.horizontal.get();
    emptyTable = false;
    groupDepth = 0;
    rowCount = 0;
    // -1 means no block count is known; only the paged root sets it.
    totalBlockNum = -1;
    tocTree.setAnchor(nextAnchor());

    jCommunicator = (JCommunicator) env.engine.getCommunicator();
    // For example, alias "R" and instance "T1" give the section name "R__T1".
    String sectionName = JetRptReport.getReport(table).getRuntimeReportAlias() + "__" + table.getInstName();
    table.runTimeInstName.set(sectionName);
    jCommunicator.initSectionObject(env.engine, table, sectionName);

    subIdx = jCommunicator.getSubIdx(table);
    initSubReport();

    // create repeat headerRecord
    if(rootGroup != null)
    {
      try
      {
        // If creating the buffer record fails, the failure is only logged and bufferRecord keeps
        // its previous value.
        if(rootGroup.getDbBuffer() != null)
          bufferRecord = rootGroup.getDbBuffer().createRecord();
      }
      catch(DSException e)
      {
        if(JRLog.isError(2))
        {
          JRLog.error(2, e);
        }
      }
      dataOperator.init();
    }
    
    // In DHTML output the root's query position is saved for getGroupRootIdx.
    if (env.engine.isDHTML && rootGroup != null)
    {
      int queryId = env.engine.getQueryId(table);
      groupRootIdx = env.engine.getQueryIndex(table,queryId);
    }

  }

  public int getGroupRootIdx()
  {
    return groupRootIdx;
  }
  
  public List getRowInfos()
  {
    return rowInfos;
  }

  public int getSetIndex()
  {
    return rowCount;
  }

  public int getTotalBlockNum()
  {
    return totalBlockNum;
  }

  public void organize()
  {
    if(table != null)
    {
      // With subIdx -1, initSubReport fetched nothing, so the table is either suppressed or laid
      // out over a fake group tree and a fake record.
      if(subIdx == -1)
      {
        if(env.isSuppressEmpty(table, parentRecord))
        {
          emptyTable = true;
          return;
        }

        //use fake groups
        rootGroup = new TableFakeGroupTree(table);
        bufferRecord = new TableFakeRecord();

        dataOperator = new TableDataOperator(null, null, null,subIdx, null,null);

        // The table is marked empty even though layout still runs over the fake tree.
        emptyTable = true;
      }
      else
      {
        // A sub-report that returned no root group produces no rows and is not marked empty.
        if(rootGroup == null)
          return;
      }

      // Logic-page output lays out one block at a time; otherwise every group and record is laid
      // out.
      if(env.isLogicPage())
        organizeGroupPaged(new TableGroupInfo(rootGroup, table), tocTree);
      else
        organizeGroup(new TableGroupInfo(rootGroup, table), tocTree);
    }

  }
  public TableDataOperator getDataOperator()
  {
    return dataOperator;
  }

  public ExecuteEnv getSubEnv()
  {
    return subEnv;
  }

  List getPageBreaks()
  {
    return pageBreakRows;
  }

  public TOCNode getTocTree()
  {
    return tocTree;
  }

  public int getSubIdx()
  {
    return subIdx;
  }

  public JCommunicator getCommnunicate()
  {
    return jCommunicator;
  }

  public boolean isEmptyTable()
  {
    return emptyTable;
  }

  /**
   * Builds subEnv from env with the same NLS setting. For a non-negative subIdx it also fetches
   * the table's root group from the sub-report engine, using the table's cache setting and any
   * sub-link bound to the parent record, and creates the data operator over it.
   */
  private void initSubReport() throws JRStopEngineException, JRScheduleException
  {
    this.treeCreated = false;
    boolean noRecord = true;
    subEnv = new ExecuteEnv(env);
    subEnv.setNeedNLS(env.isNeedNLS());

    if(subIdx >= 0)
    {
      JSubReportEngine subReportEngine =(JSubReportEngine) jCommunicator.getReportEngine(subIdx);
      subEnv.setRptEngine(subReportEngine);

      JetRptSubLink subLink = null;
      JSubLinkContainer linkContainer = null;
      Vector children = table.getChildren();
      int childCount = children.size();
      // Only the first sub-link child is used to bind link values from the parent record.
      for(int i = 0; i < childCount; i++)
      {
        Object object = children.get(i);
        if(object instanceof JetRptSubLink)
        {
          subLink = (JetRptSubLink) object;
          linkContainer = new JSubLinkContainer(table);
          linkContainer.initialSubLinks(subReportEngine, subLink,parentRecord);
          break;
        }
      }
      long debugSTime;
      debugSTime = System.currentTimeMillis();
      // The result only chooses which trace message is logged.
      boolean canQueryForSelf = subReportEngine.canGetQueryForSelf(table);

      if(canQueryForSelf)
      {
        if(JRLog.isTrace(6))
          JRLog.trace(6,6300062,table);
      }
      else
      {
        if(JRLog.isTrace(6))
          JRLog.trace(6,6300063,table);
      }

      rootGroup = subReportEngine.fetch(table, table.cache.get(), linkContainer,true, false);
      // Set after the fetch returns, even if it returned no group.
      this.treeCreated = true;

      if(JRLog.isTrace(6))
      {
        debugSTime = System.currentTimeMillis() - debugSTime;
        JRLog.trace(6,6300064,new Long(debugSTime));
      }

      // The root is registered with the communicator under subIdx and then made the engine's
      // current group.
      env.engine.communicator.addSubRoot(subIdx, rootGroup);

      subReportEngine.setCurrentGroup(rootGroup);

      if(rootGroup != null)
      {
        noRecord = rootGroup.isNoRecord();
        dataOperator = new TableDataOperator(rootGroup, subReportEngine,jCommunicator,subIdx, rootGroup.getDbBuffer(),table);
      }

      // noRecord stays true when no root group came back, so both environments are marked as
      // having no records.
      env.setNoRecord(noRecord);
      subEnv.setNoRecord(noRecord);
    }
    else
    {
      if(JRLog.isTrace(6))
        JRLog.trace(6,6300061);
      // Without a sub-report index, subEnv runs on the main engine and the no-record flags are
      // left as they are.
      subEnv.setRptEngine(env.engine);
    }

  }

  private boolean treeCreated = false;
  
  public boolean isTreeCreated()
  {
    return treeCreated;
  }
  /**
   * Lays out one group and, recursively, all of its descendants. A type 0 group fetches child
   * groups until the GroupEnd sentinel; a type 1 leaf fetches records until null. Headers come
   * before the group's contents through collectSectionObjects, and footers come after through
   * finishGroup.
   */
  private void organizeGroup(TableGroupInfo groupInfo, TOCNode parentNode)
  {
    Group group;
    Group childGroup;
    JRecord record;
    int groupType = groupInfo.group.getGroupType();
    currentSubRoot = parentNode;

    List sectionObjects = collectSectionObjects(groupInfo);
    switch(groupType)
    {
      case 0: // group node
        // Keep-together is turned off for a nested group marked security. The root has no parent
        // and its report object is the table itself, so the cast is skipped for it.
        if(groupInfo.parent != null)
          if(((JetRptTableGroup)groupInfo.reportObject).isSecurity())
            groupInfo.setUseKeepTogether(false);

        group = groupInfo.group.fetchGroup();

        // collectSectionObjects copies groupDepth into each child's index, so children of the root
        // get index 1 and receive group markers.
        groupDepth++;
        while(!(group instanceof GroupEnd))
        {
          childGroup = group;

          TOCNode tocNode = createTocNode(childGroup);

          // A child joins the TOC only when the first group or detail section has TOCAnchor set;
          // even when it does not, the node is still passed down and can attach to a row.
          if(((JetBoolean)((DSTemplatible) sectionObjects.get(0)).getPropertyByName("TOCAnchor")).get())
            parentNode.add(tocNode);
          // Only the first collected section object serves as the template for the child groups.
          TableGroupInfo child = new TableGroupInfo(childGroup,(JetRptObject)sectionObjects.get(0));
          groupInfo.add(child);
          organizeGroup(child,tocNode);

          group = groupInfo.group.fetchGroup();
        }
        groupDepth--;
        break;
      case 1: // leaf group
        if(groupInfo.parent != null)
          if(((JetRptTableGroup)groupInfo.reportObject).isSecurity())
            groupInfo.setUseKeepTogether(false);

        childGroup = null;

        // When the operator reads through the shared leaf list, a leaf that is already last in the
        // list keeps its index; otherwise it is appended. For example, with two leaves listed, a
        // new leaf gets blockIndex 2 and the list grows to three.
        if(!dataOperator.useOwnBuffer)
        {
          Vector groups = dataOperator.leafList.getLeafGroups();
          if(!groups.isEmpty() && groups.lastElement() == groupInfo.group)
          {
            blockIndex = groups.size()-1;
          }
          else
          {
            blockIndex = groups.size();
            groups.addElement(groupInfo.group);
          }
        }

        record = groupInfo.group.fetchRecord();
        while(record != null)
        {
          // Each detail section yields one row per record, in section order.
          for(int i=0;i<sectionObjects.size();i++)
          {
            addRow((JetRptTableRowObject)sectionObjects.get(i),record, true, null,groupInfo);
          }
          record = groupInfo.group.fetchRecord();
        }

        break;
       default:
          throw new RuntimeException("Unsupport group type");
    }
    finishGroup(groupInfo);
  }

  /**
   * Works like organizeGroup, but lays out only the block chosen by the first section's
   * currentBlockIndex. Children or records are collected or counted first so that the block bounds
   * can be computed.
   */
  private void organizeGroupPaged(TableGroupInfo groupInfo, TOCNode parentNode)
  {
    Group group, childGroup;
    JRecord record;
    int groupType = groupInfo.group.getGroupType();
    currentSubRoot = parentNode;

    List sectionObjects = collectSectionObjects(groupInfo);
    switch(groupType)
    {
      case 0: // group node
        if(groupInfo.parent != null)
          if(((JetRptTableGroup)groupInfo.reportObject).isSecurity())
            groupInfo.setUseKeepTogether(false);

        Vector childGroups = new Vector();

        group = groupInfo.group.fetchGroup();
        while(!(group instanceof GroupEnd))
        {
          childGroups.add(group);
          group = groupInfo.group.fetchGroup();
        }
        int currentIndex = ((JetRptTableGroup)sectionObjects.get(0)).currentBlockIndex.get();
        int itemPerBlock = ((JetRptTableGroup)sectionObjects.get(0)).itemsPerBlock.get();
        // An itemsPerBlock of zero or less puts everything into one block.
        if(itemPerBlock <= 0)
        {
          itemPerBlock = childGroups.size();
        }
        // A group without children and with no block size would otherwise divide by zero.
        int totalBlock = itemPerBlock != 0 ? childGroups.size() / itemPerBlock : 0;
        // Example: 7 children at 3 per block give totalBlock 2 and, at the root, totalBlockNum 3.
        // A currentIndex of 5 is clamped to 2, so start is 6 and needed is 1, and only child 6 is
        // laid out.
        if(groupInfo.parent == null && currentIndex >= 0)
          totalBlockNum = totalBlock + 1;
        if(currentIndex < 0)
          currentIndex = 0;
        if(currentIndex > totalBlock)
          currentIndex = totalBlock;
        int start = currentIndex * itemPerBlock;
        int needed = childGroups.size() - start;
        if(needed > itemPerBlock)
          needed = itemPerBlock;
        for(int i = start;i < start + needed;i++)
        {
          childGroup = (Group)childGroups.get(i);

          TOCNode tocNode = createTocNode(childGroup);
          // Unlike the unpaged path, every child that is laid out joins the TOC.
          parentNode.add(tocNode);
          TableGroupInfo child = new TableGroupInfo(childGroup,(JetRptObject)sectionObjects.get(0));
          groupInfo.add(child);
          organizeGroupPaged(child, tocNode);
        }
         break;
      case 1: // leaf group
        if(groupInfo.parent != null)
          if(((JetRptTableGroup)groupInfo.reportObject).isSecurity())
            groupInfo.setUseKeepTogether(false);

        // Records are first only counted; the cursor is then reset and read again for the selected
        // block.
        group = groupInfo.group;
        int count = 0;
        record = group.fetchRecord();
        while(record != null)
        {
          count++;
          record = group.fetchRecord();
        }
        currentIndex = ((JetRptTableDetail)sectionObjects.get(0)).currentBlockIndex.get();
        itemPerBlock = ((JetRptTableDetail)sectionObjects.get(0)).itemsPerBlock.get();
        if(itemPerBlock <= 0)
        {
          itemPerBlock = count;
        }
        if(itemPerBlock != 0)
        {
          totalBlock = count / itemPerBlock;
        }
        else
          totalBlock = 0;
        if(groupInfo.parent == null && currentIndex >= 0)
          totalBlockNum = totalBlock + 1;
        if(currentIndex < 0)
          currentIndex = 0;
        if(currentIndex > totalBlock)
          currentIndex = totalBlock;
        start = currentIndex * itemPerBlock;
        needed = count - start;
        if(needed > itemPerBlock)
          needed = itemPerBlock;
        group.resetCursor();
        record = group.fetchRecord();
        count = 0;
        // only the records of the current block produce rows
        while(record != null&& count != start+needed)
        {
          // Records before start are skipped, and the loop ends once start+needed records have
          // been read.
          if(count >= start)
          {
            for(int i=0;i<sectionObjects.size();i++)
            {
              addRow((JetRptTableRowObject)sectionObjects.get(i),record, true, null,groupInfo);
            }
            count++;
          }
          else
            count++;
          record = group.fetchRecord();
        }

        break;
       default:
          throw new RuntimeException("Unsupport group type");
    }
    finishGroup(groupInfo);
  }


  /**
   * Emits the group's begin marker and its header rows, and returns its group and detail children
   * for the caller to lay out.
   */
  private List collectSectionObjects(TableGroupInfo group)
  {
    List objects = new ArrayList();
    JetRptObject object;
    Object signer = null;

    // startRow, index and, later, headerRow mark positions in rowInfos that TableGroupInfo keeps
    // for the group.
    group.startRow = rowCount;
    group.index = groupDepth;
    group.init();

    List children = group.reportObject.getChildren();

    addGroupInfo(group, -1);
    for(int i=0; i<children.size(); i++)
    {
      object = (JetRptObject)children.get(i);

      if(object instanceof JetRptTableHeader ||object instanceof JetRptTableGroupHeader)
      {
        // A header set to repeat gets a RepeatSign(-1), which is stored in the group's repeatSigns
        // and applied in finishGroup.
        RepeatSign repeatSign = null;
        if(object instanceof JetRptTableHeader)
          repeatSign = ((JetRptTableHeader) object).repeat.get()?new RepeatSign(-1):null;
        else
          repeatSign = ((JetRptTableGroupHeader) object).repeat.get()?new RepeatSign(-1):null;
        if (repeatSign != null)
          group.repeatSigns.add(repeatSign);

        // For header rows, a non-leaf group is represented by its first available child group, and
        // only a leaf is appended; blockIndex still takes the list size either way.
        if(!dataOperator.useOwnBuffer)
        {
          Vector groups = dataOperator.leafList.getLeafGroups();
          Group aGroup = findAvailableGroup(group.group);
          if(!groups.isEmpty() && groups.lastElement() == group.group)
          {
            blockIndex = groups.size()-1;
          }
          else
          {
            blockIndex = groups.size();
            if(aGroup.getGroupType() == 1)
              groups.addElement(aGroup);
          }
        }

        // A header row is added only when the group has an available record, peeked into the
        // shared buffer record.
        if(group.group.peekFirstAvailRecord(bufferRecord))
        {
          bufferRecord.refresh(false);
          addRow((JetRptTableRowObject) object, bufferRecord, false,
               repeatSign,group);
        }
      }
      else if(object instanceof JetRptTableGroup ||object instanceof JetRptTableDetail)
        objects.add(object);
    }

    // headerRow is the first position after the headers.
    group.headerRow = rowCount;

    return objects;
  }

  /**
   * Closes a group: it records detailRow, adds footer rows from the group's last record, adds the
   * end marker, sets endRow, and then applies the repeat signs gathered from the headers.
   */
  private void finishGroup(TableGroupInfo group)
  {
    group.detailRow = rowCount;

    JetRptObject object;

    List children = group.reportObject.getChildren();

    for(int i=0; i<children.size(); i++)
    {
      object = (JetRptObject)children.get(i);
      if((object instanceof JetRptTableFooter ||object instanceof JetRptTableGroupFooter ))
      {
        if(group.group.peekLastRecord(bufferRecord))
        {
          bufferRecord.refresh(false);
          addRow((JetRptTableRowObject) object, bufferRecord,false,null,group);
        }
      }
    }

    addGroupInfo(group, 1);
    group.endRow = rowCount;

    group.applyRepeatSigns();
  }

  /**
   * Appends a DSGroup marker, with flag -1 at a group's start and 1 at its end, and gives it a
   * position. Groups with index 0 are skipped. A group section whose special function has type 1
   * also records the group model's function name.
   */
  private void addGroupInfo(TableGroupInfo group,  int flag)
  {
    if(group.index == 0)
      return;//ignore root group

    DSGroup groupInfo = new DSGroup();
    groupInfo.setFlag(flag);
    groupInfo.setAnchor("");
    groupInfo.setName(group.group.getGroupByName());
    groupInfo.setTemplate((DSTemplatible) group.reportObject);

    if(group.reportObject instanceof JetRptTableGroup && (((JetRptTableGroup) group.reportObject).getSpecialFunction() != null
                                                          && (((JetRptTableGroup) group.reportObject).getSpecialFunction()).getFunctionType() == 1)){
        groupInfo.setBeginSpecialFInfo(group.group.getGroupModel().specFuncName);
    }

    rowInfos.add(groupInfo);
    rowCount ++;
  }


  private void addRow(JetRptTableRowObject rowObject,
                      JRecord record, boolean fromRecord, RepeatSign sign, TableGroupInfo groupInfo)
  {
    // Suppression is checked first, so a suppressed row adds no page break and takes no position.
    if(isSuppressedRow(rowObject, record))
      return;

    // record page breaks after and before this row
    if(checkFlag(rowObject.fillWholePage, record) &&
       !pageBreakRows.contains(new Integer(rowCount + 1)))
      pageBreakRows.add(new Integer(rowCount + 1));
    // With rowCount 4, fillWholePage records 5 (after this row) and onNewPage records 4 (before
    // it).
    if(checkFlag(rowObject.onNewPage, record) &&
       !pageBreakRows.contains(new Integer(rowCount)))
      pageBreakRows.add(new Integer(rowCount));

    RowInfo newRowInfo = new RowInfo();
    rowObject.getChildren();
    // The height goes into the field that matches the table's orientation; the other field stays
    // 0.
    if(horizontal)
    {
      newRowInfo. heightHorizontal = rowObject.height.getUnit();
    }
    else
       newRowInfo.heightInBody = rowObject.height.getUnit();
    newRowInfo.groupInfo = groupInfo;
    newRowInfo.recordIndex = record.getRecordIndex();
    newRowInfo.fromRecord = fromRecord;
    newRowInfo.rowObject = rowObject;
    newRowInfo.rowCells = dataOperator.getSectionRows(rowObject);
    newRowInfo.blockIndex = blockIndex;
    newRowInfo.repeatSign = sign;
    newRowInfo.tocNode = currentSubRoot;
    // Clearing here ties the group's TOC node to its first row only.
    currentSubRoot = null;
    newRowInfo.rowSeq = rowCount;

    rowCount++;

    rowInfos.add(newRowInfo);
  }

  /**
   * Rows are suppressed only when the root group has no records and the row's
   * suppressedIfNoRecords flag is true.
   */
  private boolean isSuppressedRow(JetRptTableRowObject rowObject, JRecord record)
  {
    if(rootGroup.isNoRecord() && (checkFlag(rowObject.suppressedIfNoRecords, record)))
      return true;

    return false;
  }

  /**
   * The display value and name are set only when the group has a value; the anchor comes from the
   * shared counter.
   */
  private TOCNode createTocNode(Group group)
  {
    if(group == null)
      return null;

    TOCNode node = new TOCNode();
    if(group.getGroupValue() != null)
    {
      node.setNodeDisplayValue(RunTimeTools.cover(group.getGroupValue().toString()));
      node.setName(group.getGroupByName());
    }
    node.setAnchor(nextAnchor());
    node.setObjType(16777216);

    return node;
  }

  /**
   * Each call uses the next counter value, so anchors do not repeat within one instance.
   */
  private String nextAnchor()
  {
    return DSTableCell.getTocAnchor(anchorCounter++);
  }

  /**
   * True only when the environment has no records and the table is set to be suppressed when
   * empty.
   */
  protected boolean isSuppressEmpty()
  {
    if(env.isNoRecord() && env.isSuppressEmpty(table, parentRecord))
      return true;

    return false;
  }

   /**
    * A flag bound to data is read as a DbBit from the record cell named by the flag's value,
    * upper-cased, so a value "pb" reads cell "PB". If reading fails, the failure is logged and the
    * flag's own value is used instead.
    */
   private boolean checkFlag(JetBoolean sign, JRecord jRecord)
   {
     if(sign != null && sign.isChangeByOther())
     {
       Object valueObject = sign.getObject();
       try
       {
         // the flag is bound to a field of the record
         return ((DbBit)jRecord.getCell(valueObject.toString().toUpperCase())).get();
       }
       catch(Exception e)
       {
         if(JRLog.isError(2))
         {
           JRLog.error(2, e);
         }
       }
     }

     return sign.get();
   }

  /**
   * A leaf is returned as it is; otherwise child groups are peeked at positions 0, 1, 2 and onward
   * until one reports isAvail.
   */
  private Group findAvailableGroup(Group group)
  {
    int i = 0;
    if(group.getGroupType() != 1)
    {
      Group aGroup = (Group)group.peek(i);
      i++;
      while(!aGroup.isAvail())
      {
        aGroup = (Group)group.peek(i);
        i++;
      }
      return aGroup;
    }
    else
      return group;
  }
}
