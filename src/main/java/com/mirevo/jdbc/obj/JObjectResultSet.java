/*
 * Joins several in-memory object collections into flat result rows for a JDBC-style result set.
 * init groups the requested columns by table, runs each table's accessing path to get its
 * collection and row count, and orders the tables by size and then, when join lists are set, by
 * their join links. It then builds a record model for each table and a DbBuffer for every table
 * except the last. nextRecord calls fillNext repeatedly; each table's objects are streamed from
 * its iterator on the first pass and replayed from its buffer afterwards. Join state is kept in
 * per-table arrays and maps that fillNext, syncWithIterator, matchRow and linkPair read and update
 * together, and an optional where formula filters each produced row.
 */
package com.mirevo.jdbc.obj;

import com.mirevo.jdbc.ColumnDesc;
import com.mirevo.jdbc.JMetaData;
import com.mirevo.jdbc.JResultSetable;
import com.mirevo.jdbc.UnsupportedException;
import com.mirevo.jdbc.model.AbstractAccessingPath;
import com.mirevo.jdbc.util.DataTools;
import com.mirevo.jdbc.util.DupIntHashtable;
import com.mirevo.jdbc.util.IntCircle;
import com.mirevo.jdbc.util.IntHashtable;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jet.connect.DbBit;
import jet.connect.DbBuffer;
import jet.connect.DbColDesc;
import jet.connect.DbRecord;
import jet.connect.DbRecordModel;
import jet.connect.DbValue;
import jet.connect.Groupable;
import jet.connect.Record;
import jet.formula.JavaFormula;
import jet.formula.JetRptFormula;
import jet.log.JRLogger;

import toolkit.db.PsqlJoin;

/**
 * The join, where-formula and buffer setters must be called before init, because init reads them
 * to order the tables and build the buffers; rows are then read only forward, through nextRecord.
 */
public class JObjectResultSet implements JResultSetable {
  /**
   * Requested columns in output order; init records each column's position here as its tmp column
   * index.
   */
  protected ColumnDesc[] descs;
  protected JMetaData meta;
  /**
   * Table names in processing order, first by size and then rebuilt by rangeTableByJoin; every
   * per-table array below is indexed by position in this array.
   */
  protected String[] tableNames;
  /**
   * Position of the last table, which is only streamed and never buffered.
   */
  private int lastIndex;
  protected int tSize;
  /**
   * Set once no more rows can be produced, including when init finds an empty table.
   */
  protected boolean bEnd = false;
  /**
   * Counts rows actually returned; rowCounter counts fillNext attempts.
   */
  protected int iRecNum = 0;
  /**
   * Primary joins; rangeTableByJoin replaces this with the joins it actually places, in placement
   * order.
   */
  protected Vector vPsqlJoin;
  /**
   * Secondary joins; when set, the reverse lookup structures are built as well.
   */
  protected Vector vPsqlJoin2 = null;

  /**
   * Joins placed as primary links in their given order, without size sorting.
   */
  protected Vector vPsqlJoin1d = null;

  /**
   * Row count per table; syncWithIterator may shrink it once no further rows can match.
   */
  private int[] tableSizes;
  /**
   * Next row position per table; a value at or past tableSizes marks the table as exhausted for
   * the current pass.
   */
  private int[] rowPos;
  private DbRecordModel[] models;
  /**
   * Row buffers for all tables except the last, so earlier tables can be replayed by row index
   * once their iterator has been read through.
   */
  private DbBuffer[] buffers;
  /**
   * Columns of each table in column-index order; position j matches cell j of that table's record
   * model.
   */
  private ColumnDesc[][] columnGroups;
  /**
   * Live iterator per table; set to null once the table has been read through, after which its
   * rows come from its buffer.
   */
  private JIterator[] iterators;
  /**
   * Number of fillNext attempts, including those that produced no row; zero marks the first call.
   */
  private int rowCounter;

  private JetRptFormula formula;
  private JavaFormula javaFormula;
  private DbRecordModel whereModel;
  /**
   * Maps a where-model column index to {table position, column position}; fillNext copies that
   * value into the where record before the formula runs.
   */
  private Hashtable formulaColumns;
  /**
   * Where-model cell that holds the formula's boolean result.
   */
  private int formulaResultIndex;

  /**
   * Primary join links, from a table position to the earlier position it joins; the code treats -1
   * from get or getKey as no link.
   */
  private IntHashtable partnerIndex;
  /**
   * Secondary join links with the same shape; created only when secondary joins are set.
   */
  private IntHashtable reversePartners = null;
  /**
   * For a table that already has a primary link, the position of the table a secondary join
   * attached to it; registerMatch indexes values only for tables that have an entry here.
   */
  private IntHashtable firstLinks;
  /**
   * Column position of each table's primary join key, or -1.
   */
  private int[] primaryKeyCols;
  private int[] secondaryKeyCols;
  /**
   * Row of each table matched with the largest key so far (tracked with maxValues), used to
   * restart a scan; lastMatchAll holds the latest matched row regardless of its value.
   */
  private int[] lastMatch;
  private int[] lastMatchAll;
  /**
   * For a table with a primary partner, maps its buffered row index to the partner rows it
   * matched.
   */
  private DupIntHashtable[] rowIndexMaps;
  /**
   * Per table, either a DupIntHashtable from buffered row to partner row or a Hashtable from key
   * text to an IntCircle of rows, depending on how putJoinInfo set the slot.
   */
  private Object[] valueMaps;
  /**
   * Pending matching rows per table; nextIndex, advanceMatched and linkPair consume them in order.
   */
  private IntCircle[] candidates;
  /**
   * Largest matched key value per table, paired with lastMatch.
   */
  private DbValue[] maxValues;

  /**
   * Settings used only for buffers over the size limit: a flag taken from entry 0 being 1, then
   * two values passed straight to DbBuffer.
   */
  protected int[] dbBufferInfo;

  private static JRLogger log = JRLogger.getLogger(JObjectResultSet.class.getName());

  /**
   * Initializes the result set and pre-fetches the records.
   * @param columnDescs an array of <code>ColumnDesc</code> objects
   * @throws SQLException if an error occurs
   */
  public void init(ColumnDesc[] columnDescs) throws SQLException {
    // The metadata covers every requested column in the given order, even when the result turns
    // out empty.
    this.descs = columnDescs;
    meta = new JMetaData(columnDescs);

    // Becomes false only when the first column's table yields a collection with rows; any later
    // table with zero rows sets it back to true.
    boolean empty = true;

    // Per table name: {row count, collection, column list}.
    Hashtable map = new Hashtable();
    int totalCount = 0;
    // Table name to the order in which it was first seen, used as each column's table index.
    Hashtable tableNames4Sort = new Hashtable(6);

    for (int i = 0; i < columnDescs.length; i++) {
      ColumnDesc cd = columnDescs[i];
      // The output slot nextRecord uses for this column.
      cd.setTmpColumnIndex(i);
      String tableName = cd.getTableName();
      Object[] o = (Object[]) map.get(tableName);
      // First column seen for this table: its parent's accessing path runs once to get the whole
      // collection.
      if (o == null) {
        o = new Object[3];
        try {
          Object root = cd.getParent().getDirectAccessingPath().exec();
          int rowCount = 0;
          JCollection list = null;
          // The root is accepted as a JCollection, otherwise wrapped as a Vector or a Collection;
          // a failed cast falls through to the next attempt, and if none fits the table gets zero
          // rows and no collection.
          try { list = (JCollection) root; }
          catch (Throwable t) {
            try { list = new VCollection((Vector) root); }
            catch (Throwable t1) {
              try { list = new CCollection((Collection) root); }
              catch (Throwable t2) {}
            }
          }
          if (list != null) {
            rowCount = list.size();
            if (i == 0)
              empty = (rowCount == 0);
            else
              empty = empty || (rowCount == 0);
          }
          o[0] = new Integer(rowCount);
          o[1] = list;
          Vector colList = new Vector(1);
          // The first column of a table gets position 0; later columns take the list's current
          // size.
          cd.setColumnIndex(0);

          int j = tableNames4Sort.size();
          cd.setTableIndex(j);
          tableNames4Sort.put(tableName, new Integer(j));

          colList.addElement(cd);
          o[2] = colList;

          map.put(tableName, o);
        }
        catch (ClassNotFoundException e) {
          // Reflection failures while running the path become SQLExceptions; for
          // InvocationTargetException the message of the underlying cause is used.
          if (log.isErrorEnabled())
            log.error("", e);
          throw new SQLException(e.getMessage());
        }
        catch (IllegalAccessException e) {
          if (log.isErrorEnabled())
            log.error("", e);
          throw new SQLException(e.getMessage());
        }
        catch (InvocationTargetException e) {
          if (log.isErrorEnabled())
            log.error("", e);
          throw new SQLException(e.getTargetException().getMessage());
        } catch (NoSuchMethodException e) {
          e.printStackTrace();
          throw new SQLException(e.getMessage());
        }
      }
      else {
        Vector colList = (Vector) o[2];
        cd.setColumnIndex(colList.size());
        cd.setTableIndex(((Integer) tableNames4Sort.get(tableName)).intValue());
        // A column already in the list is not added again.
        if (colList.indexOf(cd) == -1) {
          colList.addElement(cd);
        }
      }
    }

    // For an empty result, bEnd short-circuits nextRecord, so the models and buffers are never
    // built.
    if (empty)
      bEnd = true;
    else {
      // tSize counts distinct tables, not columns.
      tSize = map.size();
      lastIndex = tSize - 1;
      rangTable(map);
      initFetchData(map);
    }
    if (log.isDebugEnabled()) {
      if (tSize > 1) {
      }
    }
  }

  /**
   * Ranges the tables according to the size and relationship information.
   * @param map a hash table containing table size and <code>ColumnDesc</code> objects
   */
  protected void rangTable(Hashtable map) {
    // The size order is always computed first; join ordering then rebuilds tableNames starting
    // from it.
    Hashtable tableTmpSize = rangeTableBySize(map);
    if (vPsqlJoin != null || vPsqlJoin2 != null)
      rangeTableByJoin(map, tableTmpSize);
  }

  /**
   * Reorders the tables by size.
   * @param map a hash table containing size and <code>ColumnDesc</code> objects
   * @return a hash table containing the size and table name of each table
   */
  protected final Hashtable rangeTableBySize(Hashtable map) {
    // Insertion sort by ascending row count: a table is placed before the first strictly larger
    // one, so equal sizes keep the Hashtable's enumeration order. Example: A=5, B=2, C=5
    // enumerated in that order gives B, A, C.
    int[] tmpSize = new int[tSize];
    Hashtable tableSize = new Hashtable(tSize);
    Enumeration en = map.keys();
    int i = 0;
    tableNames = new String[tSize];
    //Order the tables by size.
    while (en.hasMoreElements()) {
      String tmpTableName = (String) en.nextElement();
      int tmpTableSize = ((Integer) ((Object[]) map.get(tmpTableName))[0]).
          intValue();
      tableSize.put(tmpTableName, new Integer(tmpTableSize));
      boolean hasPutted = false;
      for (int j = 0; j < i & !hasPutted; j++)
        if (tmpTableSize < tmpSize[j]) {
          for (int k = i; k > j; k--) {
            tmpSize[k] = tmpSize[k - 1];
            tableNames[k] = tableNames[k - 1];
          }
          tmpSize[j] = tmpTableSize;
          tableNames[j] = tmpTableName;
          hasPutted = true;
        }
      if (!hasPutted) {
        tableNames[i] = tmpTableName;
        tmpSize[i] = tmpTableSize;
      }
      i++;
    }
    // rangeTableByJoin later changes entries in the returned map to steer how joins are ordered.
    return tableSize;
  }

  /**
   * Initializes the joining mechanism.
   */
  protected void initJoinData() {
    // Key columns, last-match rows and partner links all start at -1, meaning none.
    primaryKeyCols = new int[tSize];
    lastMatch = new int[tSize];
    lastMatchAll = new int[tSize];
    rowIndexMaps = new DupIntHashtable[tSize];
    tableSizes = new int[tSize];
    for (int i = 0; i < tSize; i++) {
      primaryKeyCols[i] = -1;
      lastMatch[i] = -1;
      lastMatchAll[i] = -1;
    }
    // Reverse structures exist only when secondary joins are set; registerMatch and fillNext check
    // reversePartners for null before using it.
    partnerIndex = new IntHashtable(vPsqlJoin.size());
    if (vPsqlJoin2 != null) {
      reversePartners = new IntHashtable(vPsqlJoin2.size());
      secondaryKeyCols = new int[tSize];
      for (int i = 0; i < tSize; i++)
        secondaryKeyCols[i] = -1;
      valueMaps = new Object[tSize];
    }
    candidates = new IntCircle[lastIndex];
    // A null slot makes nextIndex step through rows one by one.
    for (int i = 0; i < lastIndex; i++)
      candidates[i] = null;
    maxValues = new DbValue[lastIndex];
  }

  /**
   * Prepares for fetching recordsets.
   * @param map a hash table containing the <code>ColumnDesc</code> objects
   */
  protected void initFetchData(Hashtable map) {

    // Runs on tableNames after ordering, so position i here is the same position every other array
    // uses.
    tableSizes = new int[tSize];
    iterators = new JIterator[tSize];
    models = new DbRecordModel[tSize];
    buffers = new DbBuffer[tSize - 1];
    columnGroups = new ColumnDesc[tSize][];
    rowPos = new int[tSize];
    for (int i = 0; i < tSize; i++) {
      String tableName = tableNames[i];
      rowPos[i] = 0;
      Object[] o = (Object[]) map.get(tableName);
      JCollection list = (JCollection) o[1];
      // Each table keeps an iterator so the first pass reads its objects lazily.
      iterators[i] = list.getIterator();
      int size = ( ( Integer ) o[0] ).intValue();
      tableSizes[i] = size;
      Vector colList = (Vector) o[2];
      DbColDesc[] colDesc = new DbColDesc[colList.size()];
      columnGroups[i] = new ColumnDesc[colDesc.length];
      for (int j = 0; j < colDesc.length; j++) {
        columnGroups[i][j] = (ColumnDesc) colList.elementAt(j);
        colDesc[j] = columnGroups[i][j].createDbColDesc();
      }
      // The model's cells line up with columnGroups[i], which fetchValue fills by position.
      models[i] = new DbRecordModel(colDesc, (Groupable) null);
      // The last table gets no buffer: it is only streamed, and a full pass over it ends the
      // result.
      if (i < tableSizes.length - 1) {
        // Example: column precisions 10 and 20 over 10000 rows give 300000, which is above 262144,
        // so the buffer is created with the limit flag and, when dbBufferInfo is set, with those
        // settings.
        boolean exceedBL = exceedsBufferLimit(models[i].getColDescs(), size);
        if( dbBufferInfo != null && exceedBL )
        {
          buffers[ i ] = new DbBuffer( dbBufferInfo[ 0 ] == 1, models[ i ], 0, dbBufferInfo[ 1 ], dbBufferInfo[ 2 ] );
        } else {
          buffers[i] = new DbBuffer(models[i], exceedBL);
        }
        if( exceedBL ) buffers[i].setNeedWaitFetch( false );
      }
    }
    // Formula columns can only be mapped once columnGroups exists, so setFormulaWhereInfo has to
    // run before init.
    if (formula != null && whereModel != null)
      mapFormulaColumns(whereModel.getColDescs(), columnGroups);
  }

  /**
   * Reorders the tables based on their potential matching rate.
   * @param map a hash table containing the <code>ColumnDesc</code> objects
   * @param tableTmpSize a hash table containing the size and table name of each table
   */
  protected void rangeTableByJoin(Hashtable map, Hashtable tableTmpSize) {
    initJoinData();

    // offset is the next free slot in the rebuilt tableNames; tmpNames keeps the size order and
    // has each table cleared once it is placed.
    int offset = 0;
    String[] tmpNames = new String[tSize];
    System.arraycopy(tableNames, 0, tmpNames, 0, tSize);

    if (vPsqlJoin != null) {
      int joinCount = vPsqlJoin.size();
      PsqlJoin[] joins = rangePsqlJoin(vPsqlJoin, tableTmpSize);

      // vPsqlJoin is replaced by the joins actually used, which putJoinInfo appends in placement
      // order.
      tableNames = new String[tSize];
      vPsqlJoin = new Vector(joinCount);
      for (int i = 0; i < joinCount; i++) {
        offset = putJoinInfo(joins[i], tmpNames, offset, map, true);
      }
    }

    if (vPsqlJoin2 != null) {
      int joinCount = vPsqlJoin2.size();

      // Tables already placed count as size 0, so secondary joins that touch them sort first and
      // attach to existing positions.
      for (int i = 0; i < offset; i++) {
        tableTmpSize.put(tableNames[i], new Integer(0));
      }

      PsqlJoin[] joins = rangePsqlJoin(vPsqlJoin2, tableTmpSize);

      firstLinks = new IntHashtable(joinCount);
      for (int i = 0; i < joinCount; i++) {
        offset = putJoinInfo(joins[i], tmpNames, offset, map, false);
      }
    }

    // These joins keep their given order and are linked like primary joins.
    if (vPsqlJoin1d != null) {
      int joinCount = vPsqlJoin1d.size();
      for (int i = 0; i < joinCount; i++) {
        offset = putJoinInfo( (PsqlJoin) vPsqlJoin1d.elementAt(i), tmpNames,
                             offset, map, true);
      }
    }

    // Tables that no join placed are appended in their size order.
    if (offset < tSize) {
      for (int i = 0; i < tSize; i++) {
        String tname = tmpNames[i];
        if (tname.length() > 0) {
          tableNames[offset] = tname;
          offset++;
        }
      }
    }

  }

  /**
   * Joins the tables to improve performance.
   * @param join a <code>PsqlJoin</code> object
   * @param tmpNames a temporary <code>String</code> array containing a list of table names
   * @param offset an offset in the table names list
   * @param map a hash table containing the <code>ColumnDesc</code> objects
   * @param isPrimary <code>true<code> if the entity is a primary key; <code>false</code> otherwise
   * @return the next offset in the table names list
   */
  protected int putJoinInfo(PsqlJoin join, String[] tmpNames, int offset,
                               Hashtable map, boolean isPrimary) {
    int fcIndex = -1;
    String nameFrom = join.getTableFrom().name;
    String nameTo = join.getTableTo().name;

    // Each table is looked up only among tables not yet placed; a table that is found is cleared
    // from tmpNames so it is placed only once.
    int findex = getIndexOfAry(nameFrom, tmpNames);
    if (findex > -1)
      tmpNames[findex] = "";

    int tindex = getIndexOfAry(nameTo, tmpNames);
    if (tindex > -1)
      tmpNames[tindex] = "";

    // When both tables are already placed, the join adds no link and is not kept.
    if (findex == -1 && tindex == -1)
      return offset;
    vPsqlJoin.addElement(join);
    // Key positions within each table's column list; -1 when the join column is not among the
    // selected columns.
    int colIndexTo = getColIndex(join.getColumnTo().name,
                                 (Vector) ( (Object[]) map.get(nameTo))[2]);
    int colIndexFrom = getColIndex(join.getColumnFrom().name,
                                   (Vector) ( (Object[]) map.get(nameFrom))[2]);
    int toSize = ( (Integer) ( (Object[]) map.get(nameTo))[0]).intValue();
    int fromSize = ( (Integer) ( (Object[]) map.get(nameFrom))[0]).intValue();
    // Both tables are new: the one earlier in size order goes first and the other is linked to it.
    // Example at offset 0 with nameFrom earlier: positions 0 and 1, partnerIndex maps 1 to 0, and
    // primaryKeyCols holds the from column at 0 and the to column at 1.
    if (findex > -1 && tindex > -1) {
      if (findex < tindex) {
        tableNames[offset] = nameFrom;
        tableNames[offset + 1] = nameTo;
        if (isPrimary) {
          partnerIndex.put(offset + 1, offset);
          rowIndexMaps[offset + 1] = new DupIntHashtable(toSize);
          primaryKeyCols[offset] = colIndexFrom;
          primaryKeyCols[offset + 1] = colIndexTo;
        } else {
          reversePartners.put(offset + 1, offset);
          valueMaps[offset + 1] = new DupIntHashtable(fromSize);
          secondaryKeyCols[offset] = colIndexFrom;
          secondaryKeyCols[offset + 1] = colIndexTo;
        }

      } else {
        tableNames[offset] = nameTo;
        tableNames[offset + 1] = nameFrom;
        if (isPrimary) {
          partnerIndex.put(offset + 1, offset);
          rowIndexMaps[offset + 1] = new DupIntHashtable(fromSize);
          primaryKeyCols[offset] = colIndexTo;
          primaryKeyCols[offset + 1] = colIndexFrom;
        } else {
          reversePartners.put(offset + 1, offset);
          valueMaps[offset + 1] = new DupIntHashtable(fromSize);
          secondaryKeyCols[offset] = colIndexTo;
          secondaryKeyCols[offset + 1] = colIndexFrom;
        }

      }
      offset += 2;
    } else if (findex > -1) {
      // Only the from table is new: it is placed at offset and linked to the already placed to
      // table.
      int tindex2 = getIndexOfAry(nameTo, tableNames);
      tableNames[offset] = nameFrom;
      if (isPrimary) {
        partnerIndex.put(offset, tindex2);
        rowIndexMaps[offset] = new DupIntHashtable(fromSize);
        primaryKeyCols[offset] = colIndexFrom;
      } else {
        // A secondary link is added only if the placed table has no secondary key yet or uses the
        // same column; otherwise the new table is still placed but left unlinked.
        if (secondaryKeyCols[tindex2] == -1 ||
            secondaryKeyCols[tindex2] == colIndexTo) {
          reversePartners.put(offset, tindex2);

          // When the placed table already takes part in a primary link, a value Hashtable keyed by
          // text is created at the slot partnerIndex.getKey returns for it, or at the table
          // itself; indexValue and lookupIndex find the map by the same rule.
          if (partnerIndex.get(tindex2) != -1 ||
              partnerIndex.contains(tindex2)) {
            firstLinks.put(tindex2, offset);

            int pindex = partnerIndex.getKey(tindex2);
            if (pindex != -1)
              valueMaps[pindex] = new Hashtable(toSize);
            else
              valueMaps[tindex2] = new Hashtable(toSize);

          }

          valueMaps[offset] = new DupIntHashtable(fromSize);
          secondaryKeyCols[tindex2] = colIndexTo;
          secondaryKeyCols[offset] = colIndexFrom;
        }
      }
      offset++;
    } else if (tindex > -1) {
      // Mirror of the case above, for when only the to table is new.
      int tindex2 = getIndexOfAry(nameFrom, tableNames);
      tableNames[offset] = nameTo;
      if (isPrimary) {
        partnerIndex.put(offset, tindex2);
        rowIndexMaps[offset] = new DupIntHashtable(toSize);
        primaryKeyCols[offset] = colIndexTo;
      } else {
        if (secondaryKeyCols[tindex2] == -1 ||
            secondaryKeyCols[tindex2] == colIndexFrom) {
          reversePartners.put(offset, tindex2);

          if (partnerIndex.get(tindex2) != -1 ||
              partnerIndex.contains(tindex2)) {
            firstLinks.put(tindex2, offset);
            int pindex = partnerIndex.getKey(tindex2);
            if (pindex != -1)
              valueMaps[pindex] = new Hashtable(fromSize);
            else
              valueMaps[tindex2] = new Hashtable(fromSize);
          }

          valueMaps[offset] = new DupIntHashtable(toSize);
          secondaryKeyCols[tindex2] = colIndexFrom;
          secondaryKeyCols[offset] = colIndexTo;
        }
      }
      offset++;
    }
    return offset;
  }

  /**
   * Reorders the joins.
   * @param joins a vector of <CODE>PsqlJoin</CODE> objects
   * @param tableTmpSize a hash table containing the size of each table
   * @return an array of <CODE>PsqlJoin</CODE> objects
   */
  protected PsqlJoin[] rangePsqlJoin(Vector joins, Hashtable tableTmpSize) {
    // Orders joins by the summed row count of their two tables: each join is compared with earlier
    // entries and inserted before the first larger sum found, shifting later entries right;
    // otherwise it stays at position i.
    int size = joins.size();
    PsqlJoin[] ordered = new PsqlJoin[size];
    int[] sums = new int[size];
    int offset = 0;
    for (int i = 0; i < size; i++) {
      PsqlJoin join = (PsqlJoin) joins.elementAt(i);
      int tableSize = ( (Integer) tableTmpSize.get(join.getTableFrom().
                                                   name)).intValue();
      tableSize +=
          ( (Integer) tableTmpSize.get(join.getTableTo().name)).intValue();
      boolean hasPutted = false;
      for (int j = 0; j < i - 1 & !hasPutted; j++)
        if (tableSize < sums[j]) {
          for (int k = i; k > j; k--) {
            sums[k] = sums[k - 1];
            ordered[k] = ordered[k - 1];
          }
          sums[j] = tableSize;
          ordered[j] = join;
          hasPutted = true;
        }
      if (!hasPutted) {
        ordered[i] = join;
        sums[i] = tableSize;
      }
    }
    return ordered;
  }

  /**
   * Linear search by exact column name; the first match wins, and -1 means no match.
   */
  protected static int getColIndex(String columnName, Vector columnDescs) {
    int colIndex = -1;
    for (int j = 0; j < columnDescs.size(); j++)
      if ( ( (ColumnDesc) columnDescs.elementAt(j)).getColName().equals(
          columnName)) {
        colIndex = j;
        break;
      }
    return colIndex;
  }

  /**
   * Exact, case-sensitive match on the name; returns the first position found or -1.
   */
  protected static int getIndexOfAry(String name, String[] names) {

    for (int i = 0; i < names.length; i++) {
      if (names[i].equals(name))
        return i;
    }
    return -1;
  }

  /**
   * Estimates the buffer size as the summed column precision times the row count and compares it
   * with 256 KiB (262144).
   */
  boolean exceedsBufferLimit(DbColDesc[] colDescs, int totalCount) {
    int count = 0;
    for (int i = 0; i < colDescs.length; i++) {
      count += colDescs[i].getPrecision();
    }
    return count * totalCount > 256 * 1024;
  }

  /**
   * Gets the column description.
   * @return an array of <code>ColumnDesc</code> objects
   * @throws SQLException if an error occurs
   */
  public ColumnDesc[] getColDescs() throws SQLException {
    return descs;
  }

  /**
   * Gets a record.
   * @param record an array of to-be retrieved records
   * @param recordIndex the index of the record
   * @throws SQLException if an error occurs
   */
  public void getRecord(DbValue[] record, int recordIndex) throws SQLException {
    // Only forward reading through nextRecord is supported.
    throw new UnsupportedException();
  }

  /**
   * Gets the next record.
   * @param record an array of records
   * @return <code>true</code> if the record is obtained successfully; <code>false</code> otherwise
   * @throws SQLException if an error occurs
   */
  public boolean nextRecord(DbValue[] record) throws SQLException {
    boolean advanced = true;
    if (bEnd) {
      return false;
    }
    // Only on the first call, the caller's array receives the models' own DbValue objects at each
    // column's output slot. Later calls never write to record, so values reach the caller only
    // through those shared cells, and the same array has to be passed every time.
    if (rowCounter == 0) {
      for (int i = 0; i < columnGroups.length; i++) {
        DbValue[] values = models[i].currentRecord.getValueArray();
        for (int j = 0; j < columnGroups[i].length; j++)
          record[columnGroups[i][j].getTmpColumnIndex()] = values[j];
      }
    }

    // fillNext may return false without ending, for example while earlier tables are still being
    // read or when a row fails the join or where test; the loop retries until a row is produced or
    // bEnd is set.
    do {
      advanced = fillNext();
      rowCounter++;
      if (advanced) {
        iRecNum++;
        return true;
      } else if (bEnd) {
        return false;
      }
    }
    while (!advanced);
    return true;
  }

  /**
   * Gets the metadata for the current result set.
   * @return an object of type <code>ResultSetMetaData</code>
   * @throws SQLException  if an error occurs
   */
  public JMetaData getMetaData() throws SQLException {
    return meta;
  }

  /** Gets the number of records in the current result set.
   * @return size of the result set
   * @throws SQLException  if an error occurs
   */
  public int size() throws SQLException {
    // Counts the rows returned so far, not the total that will be produced.
    return iRecNum;
  }

  private void mapFormulaColumns(DbColDesc[] columnDescs,
                                 ColumnDesc[][] columnGroups) {
    boolean mapped = false;
    // Where-model columns that have a real name are matched against result columns as
    // TABLE_COLUMN, ignoring case (example: real name orders_id matches table Orders, column Id).
    // A column with no real name whose name equals the formula's column becomes
    // formulaResultIndex.
    String formulaColName = formula.getColDesc().getColName();
    formulaColumns = new Hashtable(columnDescs.length - 2);
    for (int i = 0; i < columnDescs.length; i++) {
      DbColDesc cd = columnDescs[i];
      String colName = cd.getRealColName();
      if (colName != null) {
        colName = colName.toUpperCase();
        boolean mapCol = false;
        // The search stops at the first matching column in table order.
        for (int j = 0; j < columnGroups.length & !mapCol; j++)
          for (int k = 0; k < columnGroups[j].length & !mapCol; k++) {
            ColumnDesc aCol = columnGroups[j][k];
            StringBuffer buf = new StringBuffer();
            buf.append(aCol.getTableName()).append("_").append(aCol.getColName());
            if (colName.compareTo(buf.toString().toUpperCase()) == 0) {
              formulaColumns.put(new Integer(cd.getColIndex()),
                                 new int[] {j, k});
              mapCol = true;
            }
          }
      } else if (cd.getColName() != null &&
                 cd.getColName().equals(formulaColName))
        formulaResultIndex = i;
    }
  }

  private void fetchValue(Object o, ColumnDesc colDesc,
                                 DbValue value, int index) throws
      SQLException {
    try {
      AbstractAccessingPath ap = colDesc.getAccessingPath();
      Object[] defaultValues = ap.getDefaultValues();
      // A null first default value is replaced by the column position once; later calls find it
      // already set, so the path keeps that value.
      if (defaultValues != null && defaultValues[0] == null) {
        defaultValues[0] = new Integer(index);
        ap.setDefaultValues(defaultValues);
      }
      // deepExec evaluates the column's path on the row object, and DataTools.setObject writes the
      // result into the given DbValue, which keeps the cells bound in nextRecord up to date.
      DataTools.setObject(value, ap.deepExec(o));
    }
    catch (NoSuchMethodException e) {
      e.printStackTrace();
      throw new SQLException(e.getMessage());
    } catch (InvocationTargetException e) {
      e.printStackTrace();
      throw new SQLException(e.getMessage());
    } catch (IllegalAccessException e) {
      e.printStackTrace();
      throw new SQLException(e.getMessage());
    }
  }

  private DbValue currentCell(int index, boolean key) {
    // Key cell of the row currently loaded in the table's model: the primary key column when key
    // is true, otherwise the secondary one.
    return models[index].currentRecord.getCell(key ? primaryKeyCols[index] :
                                               secondaryKeyCols[index]);

  }

  private DbValue getRecordValueAt(int tableIndex, int recordIndex,
                                          boolean key) {
    // Several callers use this only to move the buffered record to a row; the key cell is returned
    // for those that compare it.
    Record r = selectRecord(tableIndex, recordIndex);
    return r.getCell(key ? primaryKeyCols[tableIndex] :
                     secondaryKeyCols[tableIndex]);

  }

  private Record selectRecord(int tableIndex,
                                        int recordIndex) {
    // Valid only for tables that own a buffer, that is, positions below lastIndex.
    Record r = buffers[tableIndex].getRecordModel().currentRecord;
    r.setRecordIndex(recordIndex);
    r.refresh(true);
    return r;
  }

  private DbValue pickValue(int table, int rowIndex,
                                           boolean key) {
    // A table being replayed takes the value from its buffer at rowIndex; a table still streaming
    // uses the row in its model and ignores rowIndex.
    boolean dir = usesCurrentRecord(table);
    return dir ? getRecordValueAt(table, rowIndex, key) :
        currentCell(table, key);

  }

  private int currentEnd(int table) {
    // Callers treat this value minus one as the most recently appended buffer row.
    return buffers[table].getCurrentEnd();
  }

  private boolean advanceMatched(int forTableIndex, boolean ascending) {
    // Loads the next partner row linked to the current row of forTableIndex: the first linked row
    // is loaded now and the second becomes the partner's next position, each defaulting to the
    // partner's size when the list runs out. Example: row 3 linked to partner rows 7 and 9 loads 7
    // and sets rowPos to 9; linked only to 7, it sets rowPos to the size, so the partner counts as
    // exhausted.
    boolean continuing = true;
    int currentRow = rowPos[forTableIndex];

    int relatedTableIndex = ascending ? partnerIndex.get(forTableIndex) :
        reversePartners.get(forTableIndex);

    DupIntHashtable rowmap = ascending ?
        rowIndexMaps[forTableIndex] : (DupIntHashtable) valueMaps[
        forTableIndex];

    candidates[relatedTableIndex] = rowmap.getAll(currentRow);
    candidates[relatedTableIndex].reStart();

    int secondRow = candidates[relatedTableIndex].hasNext() ?
        candidates[relatedTableIndex].next() :
        tableSizes[relatedTableIndex];
    rowPos[relatedTableIndex] = candidates[relatedTableIndex].hasNext() ?
        candidates[relatedTableIndex].next() :
        tableSizes[relatedTableIndex];

    if (secondRow < tableSizes[relatedTableIndex]) {
      // The returned values are discarded; these calls only position both buffered records on the
      // matched rows.
      getRecordValueAt(relatedTableIndex, secondRow, ascending);
      getRecordValueAt(forTableIndex, currentRow, ascending);
    } else {
      continuing = false;
    }
    return continuing;
  }

  private void indexValue(int valueSource, DbValue cellValue,
                                 int[] rowIndex) {
    // Value maps are keyed by the cell's text, so values match when their string forms are equal.
    // Example: key 42 at buffer rows 5 and 8 gives the entry "42" -> {5, 8}, and a repeated row is
    // not added twice.
    int pindex = partnerIndex.getKey(valueSource);
    Hashtable valueMap = (Hashtable) valueMaps[pindex != -1 ?
        pindex : valueSource];
    String value = cellValue.toString();
    IntCircle previousLink = (IntCircle) valueMap.get(value);
    if (previousLink == null) {
      previousLink = new IntCircle();
      previousLink.addElement(rowIndex[0]);
    } else {
      if (!previousLink.contains(rowIndex[0]))
        previousLink.addElement(rowIndex[0]);
    }
    // The put is needed for a newly created list; for an existing one it stores the same object
    // again.
    valueMap.put(value, previousLink);
  }

  private int lookupIndex(int indexedTable, DbValue cellValue) {
    // Returns the first row stored for the value's text, or -1, and leaves the full list in
    // candidates so nextIndex can visit the remaining rows.
    int rowIndex = -1;
    int pindex = partnerIndex.getKey(indexedTable);
    Hashtable valueMap = (Hashtable) valueMaps[pindex != -1 ?
        pindex : indexedTable];
    IntCircle candidate = (IntCircle) valueMap.get(cellValue.toString());
    if (candidate != null && candidate.size() > 0) {
      rowIndex = candidate.elementAt(0);
      candidates[pindex != -1 ? pindex : indexedTable] = candidate;
    }

    return rowIndex;
  }

  private int matchRow(int primaryIndex) {
    // Compares the current key of primaryIndex with its partner's current key; 0 means the rows
    // join.
    int secondaryIndex = partnerIndex.get(primaryIndex);
    DbValue dbv1 = currentCell(primaryIndex, true);
    DbValue dbv2 = currentCell(secondaryIndex, true);
    int rs = dbv1.compareTo(dbv2);
    if (rs == 0) {
      // lastMatch and maxValues move only when the matched value is larger than any seen before;
      // lastMatchAll always records the latest match.
      if (maxValues[secondaryIndex] == null ||
          maxValues[secondaryIndex].
          compareTo(dbv2) == -1) {
        lastMatch[secondaryIndex] = rowPos[secondaryIndex];
        maxValues[secondaryIndex] = dbv2;
      }
      lastMatchAll[secondaryIndex] = rowPos[secondaryIndex];
      // The last table has no buffer, so only earlier tables record their latest buffered row,
      // currentEnd - 1, against the partner row.
      if (primaryIndex < lastIndex) {
        registerMatch(primaryIndex, -1, currentEnd(primaryIndex) - 1);
      }
    }
    // fillNext reads -1 as the end of its forward scan.
    return rs;
  }

  private void registerMatch(int primaryIndex, int rowIndex, int bufferIndex) {
    int secondaryIndex = partnerIndex.get(primaryIndex);
    // -1 means the partner's current position is used as the matched row.
    rowIndex = rowIndex == -1 ? rowPos[secondaryIndex] : rowIndex;
    IntCircle links = null;
    DbValue dbv = null;

    rowIndexMaps[primaryIndex].put(bufferIndex, rowIndex);
    // Secondary values are indexed only for tables that have a firstLinks entry, so reverse
    // lookups can later find these buffered rows by key text.
    if (reversePartners != null) {
      if (firstLinks.get(primaryIndex) != -1) {
        indexValue(primaryIndex, currentCell(primaryIndex, false),
                   new int[] {bufferIndex});
      }
      if (firstLinks.get(secondaryIndex) != -1) {
        dbv = pickValue(secondaryIndex, rowIndex, false);
        indexValue(secondaryIndex, dbv, new int[] {bufferIndex});
      }
    }

  }

  private boolean usesCurrentRecord(int table) {
    // True when the table has no live iterator or has reached its size, meaning its rows must come
    // from its buffer; false only while it is still streaming.
    return !(iterators[table] != null && rowPos[table] < tableSizes[table]);
  }

  private int linkPair(int relatedIndex, int partnerTable,
                              int fromRow, int primaryIndex,
                              int primaryTable) {
    // Aligns two buffered tables on a linked pair of rows and moves the lower position's other
    // linked tables to match; when either table is still streaming, nothing moves and fromRow is
    // returned.
    if (usesCurrentRecord(relatedIndex) && usesCurrentRecord(partnerTable)) {
      // primaryIndex is a row that lookupIndex has already found; -1 means the pair is derived
      // from fromRow through the row maps.
      if (primaryIndex != -1) {
        if (relatedIndex > partnerTable) {
          candidates[partnerTable] = rowIndexMaps[relatedIndex].getAll(
              primaryIndex);
        }
        else {
          candidates[relatedIndex] = rowIndexMaps[partnerTable].getAll(
              primaryIndex);
        }
      } else {
        IntCircle iList = new IntCircle(1);
        if (relatedIndex > partnerTable) {
          iList.addElement(fromRow);
          candidates[relatedIndex] = iList;
          candidates[partnerTable] = rowIndexMaps[relatedIndex].getAll(
              fromRow);
        }
        else {
          candidates[partnerTable] = rowIndexMaps[partnerTable].getKeys(fromRow);
          int r1 = candidates[partnerTable].first();
          candidates[relatedIndex] = rowIndexMaps[partnerTable].getAll(
              r1);
        }
      }
      int r2 = candidates[relatedIndex].first();
      int r1 = candidates[partnerTable].first();

      rowPos[relatedIndex] = r2;
      selectRecord(relatedIndex, r2);
      lastMatch[relatedIndex] = r2;
      lastMatchAll[relatedIndex] = r2;
      rowPos[partnerTable] = r1;
      selectRecord(partnerTable, r1);
      lastMatch[partnerTable] = r1;
      lastMatchAll[partnerTable] = r1;
      //adjust the candidates
      int parent = relatedIndex > partnerTable ? partnerTable : relatedIndex;
      IntCircle pList = partnerIndex.getKeys(parent);
      pList.removeElement(
          parent == relatedIndex ? partnerTable : relatedIndex);
      pList.removeElement(primaryTable);
      for (int j = 0; j < pList.size(); j++) {
        int pindex = pList.elementAt(j);
        DupIntHashtable map2 = rowIndexMaps[pindex];
        candidates[pindex] = map2.getAll(rowPos[parent]);
        r1 = candidates[pindex].first();
        selectRecord(pindex, r1);
        rowPos[pindex] = r1;
      }

      // The parent then moves to its next candidate, or to its size when none is left.
      rowPos[parent]
          = candidates[parent].hasNext() ?
          candidates[parent].next() :
          tableSizes[parent];
      // The row chosen for relatedIndex, which the caller uses as its partner row.
      return r2;
    } else {
      return fromRow;
    }
  }

  private int resolvePartner(int tableIndex) {
    // Looks for a partner in either direction, first through get and then through getKey; -1 when
    // neither finds one.
    int pindex2 = partnerIndex.get(tableIndex);
    if (pindex2 == -1) {
      pindex2 = partnerIndex.getKey(tableIndex);
    }
    return pindex2;
  }

  private boolean syncWithIterator(int colGroupIndex, JIterator iterator,
                                          boolean pFlag) throws SQLException {
    // Reads the next objects of a streaming table until its join key meets a row of its buffered
    // partner, and returns true with the object's columns loaded when it does. On a miss the table
    // stops streaming, and in the primary direction both tables are marked exhausted for this
    // pass.
    boolean hit = false;

    int pindex
        = pFlag ? partnerIndex.get(colGroupIndex) :
        reversePartners.get(colGroupIndex);

    int iRow = rowPos[colGroupIndex];
    // The scan starts at the partner's best earlier match, or at row 0 the first time; pRow1 keeps
    // that starting row.
    int pRow = lastMatch[pindex] == -1 ? 0 : lastMatch[pindex];
    int pRow0 = iRow;
    int pRow1 = pRow;
    DbValue cellValue = pickValue(pindex, pRow, pFlag);
    int cellIndex
        = pFlag ? primaryKeyCols[colGroupIndex] :
        secondaryKeyCols[colGroupIndex];

    // Only the key column is fetched at first; the other columns are read after a match.
    DbValue[] record = models[colGroupIndex].currentRecord.getValueArray();
    DbValue cellValue1 = record[cellIndex];
    ColumnDesc colDesc = columnGroups[colGroupIndex][cellIndex];

    Object o = iterator.next();
    fetchValue(o, colDesc, cellValue1, cellIndex);

    int compareResult = -1;
    // Merge-style walk: when the streamed key is smaller (-1) the iterator moves on, when it is
    // larger (1) the partner row moves on, and the walk stops on equality or when either side runs
    // out; compareTo must return exactly -1, 0 or 1 for these tests. Example: partner keys 1, 3, 5
    // and streamed keys 2, 3: 2 vs 1 moves the partner to 3, 2 vs 3 moves the iterator to 3, and 3
    // vs 3 stops with a match.
    if (pFlag) {
      do {
        if ( (compareResult = cellValue1.compareTo(cellValue)) == -1) {
          o = iterator.next();
          iRow++;
          fetchValue(o, colDesc, cellValue1, cellIndex);
          // At the last row, control falls through to the end check instead of comparing again.
          if (iRow != tableSizes[colGroupIndex])
            continue;
        }

        if (compareResult == 1) {
          pRow++;
          while (pRow < tableSizes[pindex]) {
            cellValue = getRecordValueAt(pindex, pRow, true);

            if ( (compareResult = cellValue1.compareTo(cellValue)) == 1) {
              pRow++;
              continue;
            } else
              break;
          }
        }

        if (compareResult == 0 || pRow == tableSizes[pindex] ||
            iRow == tableSizes[colGroupIndex]) {
          break;
        }
      }
      while (true);

    } else { // reverse direction

      // Reverse direction: the streamed key is looked up by text in the partner's value map, and
      // further objects are read until a key is found or the iterator runs out.
      lookupIndex(pindex, cellValue1);
      // The candidate slots of the partner and of its own partner are cleared before the search.
      candidates[pindex] = null;
      int partner = resolvePartner(pindex);
      candidates[partner] = null;
      int latestPRow;
      while ( (latestPRow = lookupIndex(pindex, cellValue1)) == -1) {
        if (iterator.hasNext()) {
          o = iterator.next();
          fetchValue(o, colDesc, cellValue1, cellIndex);
          iRow++;
        } else
          iRow = tableSizes[colGroupIndex];
        if (iRow == tableSizes[colGroupIndex])
          break;
      }
      // A row that is found is aligned through linkPair, whose returned row becomes the partner
      // row.
      if (latestPRow != -1) {
        compareResult = 0;
        pRow = linkPair(pindex, partner, pRow, latestPRow, colGroupIndex);
      }

    }

    if (compareResult == 0) {
      hit = true;
      // Discarded columns are skipped.
      for (int i = 0; i < columnGroups[colGroupIndex].length; i++) {
        ColumnDesc colDesc2 = columnGroups[colGroupIndex][i];
        if (!colDesc2.isDiscard()) {
          fetchValue(o, colDesc2, record[i], i);
        }
      }

      // fillNext appends this row to the buffer after this returns; its index (0 during the first
      // fillNext, currentEnd afterwards) is linked to the partner row for later replay.
      if (colGroupIndex < lastIndex) {
        int rindex = 0;
        if (rowCounter != 0) rindex = currentEnd(colGroupIndex);

        if (pFlag) {
          registerMatch(colGroupIndex, pRow, rindex);
        }
        else {
          ( (DupIntHashtable) valueMaps[colGroupIndex]).
              put(rindex, pRow);
        }
      }

      // If the partner has a further partner, both are realigned through linkPair; otherwise the
      // partner moves past the matched row and its last-match tracking is updated.
      if (pFlag) {
        int partner = resolvePartner(pindex);

        if (partner != -1 && partner != colGroupIndex) {
          linkPair(pindex, partner, pRow, -1, colGroupIndex);
        }
        else {
          rowPos[pindex] = pRow + 1;
          if (maxValues[pindex] == null ||
              maxValues[pindex].compareTo(cellValue) == -1) {
            lastMatch[pindex] = pRow;
            maxValues[pindex] = cellValue;
          }
          lastMatchAll[pindex] = pRow;
        }
      }

      rowPos[colGroupIndex] = iRow + 1;
      return hit;
    }

    // On a miss, the partner record goes back to the row where the scan started.
    selectRecord(pindex, pRow1);

    // The rest of this table is dropped: its model is set to the last buffered row if there is
    // one, the buffer is finished and the iterator released, so later passes replay only what was
    // buffered.
    if (colGroupIndex < lastIndex) {
      int bufferSize = currentEnd(colGroupIndex) - 1; // keep the buffer info
      if (bufferSize >= 0) {
        selectRecord(colGroupIndex, bufferSize);
      }
      buffers[colGroupIndex].finish();
      iterators[colGroupIndex] = null;
    }

    // Primary direction: both sizes shrink to what can still match, the partner to its last
    // matched row plus one and this table to its buffered count (or its position for the last
    // table), and both positions are set to those sizes. Example: lastMatchAll of 4 on the partner
    // gives it a size of 5.
    if (pFlag) {
      tableSizes[pindex]
          = lastMatchAll[pindex] + 1;
      tableSizes[colGroupIndex]
          = colGroupIndex < lastIndex ? currentEnd(colGroupIndex) + 1 :
          rowPos[colGroupIndex];

      rowPos[colGroupIndex]
          = tableSizes[colGroupIndex];
      rowPos[pindex]
          = tableSizes[pindex];
    } else {
      rowPos[colGroupIndex] = iRow + 1;
    }

    // Running out on the last table ends the whole result.
    if (colGroupIndex == lastIndex &&
        rowPos[colGroupIndex] >= tableSizes[colGroupIndex])
      bEnd = true;
    return hit;
  }

  private int nextIndex(int tableIndex) {
    // Takes the next row from the table's candidate list, or the table's size once the list is
    // used up; without a list the table steps to the following row.
    int nextRow;
    if (candidates[tableIndex] != null) {
      if (candidates[tableIndex].hasNext())
        nextRow = candidates[tableIndex].next();
      else {
        nextRow = tableSizes[tableIndex];
      }
    } else {
      nextRow = rowPos[tableIndex] + 1;
    }
    return nextRow;
  }

  /**
   * Moves the table cursors to the next joined record.
   * @return <code>true</code> if a matching record was produced; <code>false</code> otherwise
   * @throws SQLException if an error occurs
   */
  protected boolean fillNext() throws SQLException {
    try {
      // The tables act like odometer digits with position 0 turning fastest: each call advances
      // the first table that can move, and a table that runs out resets to its start and lets the
      // next one advance. Example with two unjoined tables A and B of two rows each: the first two
      // calls only read A, the next four return (A0,B0), (A1,B0), (A0,B1), (A1,B1), and the call
      // after that finds B exhausted and sets bEnd.
      boolean advanced = true;
      DbValue[] values;
      DbRecord wr = null;
      boolean hit = true;
      if (whereModel != null)
        wr = (DbRecord) whereModel.currentRecord;
      for (int i = 0; i < tSize; i++) {
        boolean hit0 = true;
        int pRow = rowPos[i];
        JIterator iterator = iterators[i];
        // An exhausted table finishes its buffer if it was still streaming; if it is the last
        // table, the whole result ends.
        if (pRow >= tableSizes[i]) {
          if (iterator != null && i < lastIndex) {
            buffers[ i ].finish();
          } else if (i == lastIndex) {
            bEnd = true;
            return false;
          }

          // A table that another table links to restarts after its last match while that other
          // table is still streaming, and otherwise from row 0; if this table was still streaming,
          // match tracking of the earlier tables is reset.
          if (partnerIndex != null && partnerIndex.getKey(i) != -1) {
            if (!usesCurrentRecord(partnerIndex.getKey(i)) &&
                lastMatch[i] + 1 < tableSizes[i]) {
              pRow = lastMatch[i] + 1;
            } else
              pRow = 0; // start a new collection.
            if (iterator != null) {
              for (int j = 0; j < i; j++) {
                lastMatch[j] = -1;
                lastMatchAll[j] = -1;
              }
            }
          } else
            pRow = 0; // start a new collection.

          // The reset row is loaded, the iterator dropped so the table is replayed from now on,
          // and advanced=false passes the carry on to the next table.
          selectRecord(i, pRow);

          if (iterators[i] != null) {
            iterators[i] = null;
          }

          iterator = null;
          rowPos[i] = pRow + 1;
          advanced = false;
        } else if (iterator == null) {
          // Replay branch: a table with a primary partner takes its next candidate row and reloads
          // the linked partner row, a table with a reverse partner uses its value map, and a table
          // that another table links to scans forward until matchRow finds equal keys.
          boolean resolved = false;
          if (partnerIndex != null) {
            if (partnerIndex.get(i) != -1) { //primary direction
              resolved = true;
              if (candidates[i] != null) {
                if (candidates[i].hasNext()) {
                  rowPos[i] = candidates[i].next();
                  hit0 = advanceMatched(i, true);
                } else {
                  rowPos[i] = tableSizes[i];
                  hit0 = false;
                }
              } else {
                hit0 = advanceMatched(i, true);
              }
            }
            else if (reversePartners != null && reversePartners.get(i) != -1) {
              resolved = true;
              hit0 = advanceMatched(i, false);
            }
            else if (partnerIndex != null) { // lookup via partner's collection
              int pindex = partnerIndex.getKey(i);
              if (pindex != -1) {
                resolved = true;
                // While the linking table still streams, rows are tried in order: equal keys stop
                // the scan, and -1 ends it with no hit.
                if (!usesCurrentRecord(pindex)) {
                  int rs;
                  do {
                    selectRecord(i, pRow);
                    pRow++;
                    rs = matchRow(pindex);
                    if (rs == -1) {
                      hit0 = false;
                      pRow = tableSizes[i];
                    }
                  }
                  while (rs != 0 && pRow < tableSizes[i]);
                  rowPos[i] = pRow;
                } else {
                  // Otherwise the position follows the candidate list left by earlier matches.
                  getRecordValueAt(i, rowPos[i], true);
                  rowPos[i] = nextIndex(i);
                }
              }
            }
          }
          // An unjoined table just loads its next buffered row.
          if (!resolved) {
            selectRecord(i, pRow);
            rowPos[i] = pRow + 1;
          } else {
            advanced = hit0;
          }
        }

        // Streaming branch: a joined table pulls objects through syncWithIterator once its partner
        // is being replayed; until then it cannot hit.
        if (iterator != null) {
          boolean resolved2 = false;
          if (partnerIndex != null && partnerIndex.get(i) != -1) {
            if (usesCurrentRecord(partnerIndex.get(i))) {
              hit0 = syncWithIterator(i, iterator, true);
            } else {
              hit0 = false;
            }
            advanced = hit0;
          }
          else if (reversePartners != null && reversePartners.get(i) != -1) {
            if (usesCurrentRecord(reversePartners.get(i))) {
              hit0 = syncWithIterator(i, iterator, false);
            } else {
              hit0 = false;
            }
            advanced = hit0;
          } else {
            // An unjoined streaming table reads its next object into the model and, if a table
            // linked to it already has a row, tests the join with matchRow.
            resolved2 = true;
            values = models[i].currentRecord.getValueArray();
            Object o = iterator.next();
            for (int j = 0; j < columnGroups[i].length; j++) {
              ColumnDesc colDesc = columnGroups[i][j];
              if (!colDesc.isDiscard()) {
                fetchValue(o, colDesc, values[j], j);
              }
            }

            int pindex = partnerIndex == null ? -1 : partnerIndex.getKey(i);
            if (pindex != -1) {
              if (rowPos[pindex] > 0) {
                hit0 = matchRow(pindex) == 0;
              }
            }
            rowPos[i] = pRow + 1;
            advanced = hit0;
          }
          // Rows that will be revisited are buffered: each row of an unjoined table and each
          // matched row of a joined one; the last table has no buffer.
          if ( (resolved2 || hit0) && i < tableSizes.length - 1) {
            buffers[i].addRecord(models[i].currentRecord);
          }
        }

        // hit reflects the last table handled in this call.
        hit = hit0;
        if (advanced)
          break;
        advanced = true;
      }
      // A row counts only once the last table has produced a row, so early calls that only fill
      // earlier tables return false.
      advanced = hit && rowPos[lastIndex] > 0;
      // Where filter: mapped cells are copied into the where record as text, the formula runs on
      // that record, and its boolean result cell decides whether the row is kept.
      if (advanced && wr != null) {
        DbValue[] cells = wr.getValueArray();
        Enumeration en = formulaColumns.keys();
        while (en.hasMoreElements()) {
          Integer I = (Integer) en.nextElement();
          int[] indices = (int[]) formulaColumns.get(I);
          cells[I.intValue()].setValue(models[indices[0]].currentRecord.
                                       getCell(indices[1]).
                                       toString());
        }
        // The JavaFormula instance is shared state, so setting its record and running the formula
        // happen under its lock.
        synchronized (javaFormula) {
          javaFormula.rec = wr;
          javaFormula.agg = null;
          formula.exec(javaFormula);
        }
        advanced = ( (DbBit) cells[formulaResultIndex]).get();
      }
      return advanced;
    }
    catch (Throwable t) {
      // Any failure, including runtime errors from buffers or formulas, is logged and raised as an
      // SQLException; an SQLException keeps its own type.
      if (log.isErrorEnabled())
        log.error("", t);
      if (t instanceof SQLException)
        throw (SQLException) t;
      throw new SQLException(t.getMessage(), t);
    }
  }



  /**
   * Sets the <code>where</code> part of the formula.
   * @param formula a formula
   * @param jf a Java formula
   * @param whereModel a database record model
   */
  protected void setFormulaWhereInfo(JetRptFormula formula,
                                     JavaFormula jf,
                                     DbRecordModel whereModel) {
    // Must run before init, because initFetchData maps the where columns only when both formula
    // and whereModel are set.
    this.formula = formula;
    this.javaFormula = jf;
    this.whereModel = whereModel;
  }

  protected void setJoinInfo(Vector vPsqlJoin, Vector vPsqlJoin2,
                             Vector reverseJoins) {
    // init reads these when ordering tables, so this must be called before init; vPsqlJoin is then
    // replaced by the joins actually placed.
    this.vPsqlJoin = vPsqlJoin;
    this.vPsqlJoin2 = vPsqlJoin2;
  }

  protected void setDbBufferInfo( int[] dbBufferInfo )
  {
    // initFetchData reads this only for buffers over the size limit, so it must be set before
    // init.
    this.dbBufferInfo = dbBufferInfo;
  }
}
