/*
 * Feeds records and formula results to a table being laid out. Records are read through a
 * date-time cursor positioned by record index. When the group has no buffer of its own, or its
 * buffer differs from the communicator's buffer at the given index, the communicator's buffer
 * becomes a writable second cursor. Each source record is then converted into that cursor once,
 * and the table's formulas are computed on the copy. init must run before the other methods,
 * because it creates the records they reposition. The per-table formula object from the engine is
 * the shared state: system variables, page numbers and formula environments are all set on it.
 */
package jet.table;

import com.mirevo.util.JRLog;

import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.connect.DbColDesc;
import jet.connect.DbInteger;
import jet.dataengine.api.DSException;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JDbBufferWriteAbleCursor;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.dbbuffer.RecordConvertor;
import jet.dataengine.groupengine.LeafGroupList;
import jet.datastream.DSSubStream;
import jet.exception.EngingPreinitException;
import jet.formula.FormulaQueue;
import jet.formula.JetRptFormula;
import jet.report.table.JetRptNewTable;
import jet.report.table.JetRptTableRowObject;
import jet.rptengine.JCommunicator;
import jet.rptengine.JSubReportEngine;
import jet.rptservice.api.exception.JRScheduleException;

public class TableDataOperator {
    private JetRptNewTable table;
    private JCommunicator communicator;//通信器
    private JSubReportEngine engine;
    /**
     * Cursor over the source records; dateRecord is positioned on it by record index.
     */
    private JDbBufferCursor fetchDateCursor;

    /**
     * Writable cursor set only in the constructor's separate-buffer branch. Every method tests it
     * to decide whether formula records and system variables are handled at all.
     */
    private JDbBufferWriteAbleCursor fetchTimeCursor;
    private RecordConvertor recordConvertor;
    private JRecord dateRecord;
    private JRecord timeRecord;

    /**
     * Maps a table row object to the list that getSectionRows returns; it stays null when the
     * table has no formula queue.
     */
    private Hashtable sectionQueue;

    private Group group;

    /**
     * False only when the separate writable buffer is in use.
     */
    boolean useOwnBuffer = true;
    LeafGroupList leafList;

    /**
     * Equal hash codes are taken as the same buffer, so the group's own buffer is used and the
     * writable cursor stays null. A group whose getDbBuffer returns null, such as
     * TableFakeGroupTree, always takes the separate-buffer branch. The record convertor maps the
     * communicator's original record model onto the writable cursor's model.
     */
    public TableDataOperator(Group g, JSubReportEngine engine, JCommunicator c, int i, JDbBufferCursor fetchDateCursor, JetRptNewTable table) {
        this.group = g;
        this.engine = engine;
        this.communicator = c;
        this.table = table;
        this.fetchDateCursor = fetchDateCursor;
        JDbBufferCursor dbBuffer = null;
        if (i >= 0 && c != null)
            dbBuffer = c.getDbBuffer(i);
        if (g != null && (g.getDbBuffer() == null
                || dbBuffer != null && dbBuffer.hashCode() != g.getDbBuffer().hashCode())) {
            fetchTimeCursor = (JDbBufferWriteAbleCursor) dbBuffer;
            recordConvertor = new RecordConvertor(communicator.getOriginalRM(dbBuffer.getRecordModel()), fetchTimeCursor.getRecordModel());
            useOwnBuffer = false;
            leafList = (LeafGroupList) dbBuffer.getRecordModel().getGroupable();
            printedIndexes = new HashSet();

        }
    }


    /**
     * System variables are set before the container formulas run, so those formulas see user name,
     * dates and page number 1. Preinit and data errors are logged and reported to the listener
     * rather than rethrown, which can leave dateRecord null if createRecord failed.
     */
    void init() throws JRStopEngineException, JRScheduleException {
        try {
            engine.preinitEngine();
            dateRecord = fetchDateCursor.createRecord();
            if (fetchTimeCursor != null) {
                timeRecord = fetchTimeCursor.createRecord();
                initSystemVariables();
                initFormulas();
            }

        } catch (EngingPreinitException e) {
            if (JRLog.isError(2)) {
                JRLog.error(2, e);
            }
            if (engine.streamEngine.getRptListener() != null) {
                engine.streamEngine.getRptListener().noteError(Thread.currentThread(), e, 0, e.getMessage());
            }
        } catch (DSException e) {
            if (JRLog.isError(2)) {
                JRLog.error(2, e);
            }
            if (engine.streamEngine.getRptListener() != null) {
                engine.streamEngine.getRptListener().noteError(Thread.currentThread(), e, 0, e.getMessage());
            }
        }
    }


    /**
     * Runs the container-level formulas on the first available record of the group.
     */
    public void initFormulas() throws JRStopEngineException {
        // The container queue runs once, on the first available record of the group, with count 0.
        // An empty or missing queue computes nothing.
        FormulaQueue formulaQ = engine.getFormulaQueue(table);

        if (formulaQ != null) {
            sectionQueue = formulaQ.getSectionQueue();
            Vector containerQueue = formulaQ.getContainerQueue();
            if (containerQueue != null && containerQueue.size() > 0) {
                group.peekFirstAvailRecord(dateRecord);
                dateRecord.refresh(false);
                addFormulaRecord(dateRecord.getRecordIndex(), 0, false, containerQueue);
            }
        }

    }

    /**
     * A failed fetch-date lookup is only logged, and then FETCHDATE and FETCHTIME keep their
     * previous values. Each date/time pair receives the same millisecond value. The print date
     * comes from data stream 0 of the communicator. Both page numbers start at 1 until
     * setPageNumber changes them.
     */
    private final void initSystemVariables() throws JRStopEngineException, JRScheduleException {

        engine.getJavaFormula(table).__sys__USERNAME.set(engine.getSystemVariable().getUserName());
        Date d = null;
        try {
            d = engine.getFetchDate(table);
        } catch (JRScheduleException ex) {

            if (JRLog.isError(2))
                JRLog.error(2, ex);
        }

        if (d != null) {
            engine.getJavaFormula(table).__sys__FETCHDATE.set(d.getTime());
            engine.getJavaFormula(table).__sys__FETCHTIME.set(d.getTime());
        }
        engine.getReportEngine().isNoRecord(table);
        engine.getJavaFormula(table).setNoRecord(engine.isNoRecord(table));
        if (engine.getSystemVariable().getModifiedDate() != null) {
            engine.getJavaFormula(table).__sys__MODIFIEDDATE.set(engine.getSystemVariable().getModifiedDate().getTime());

            engine.getJavaFormula(table).__sys__MODIFIEDTIME.set(engine.getSystemVariable().getModifiedDate().getTime());
        }
        DSSubStream dataStream = (DSSubStream) communicator.getDataStream(0);
        engine.getJavaFormula(table).__sys__PRINTDATE.set(dataStream.getPrintDate().getTime());
        engine.getJavaFormula(table).__sys__PRINTTIME.set(dataStream.getPrintDate().getTime());
        engine.getJavaFormula(table).__sys__PAGENUMBER.set(1L);
        engine.getJavaFormula(table).__sys__GLOBALPAGENUMBER.set(1L);
    }

    List getSectionRows(JetRptTableRowObject row) {
        if (sectionQueue != null) {
            return (List) sectionQueue.get(row);
        }
        return null;
    }

    /**
     * Has no effect when no writable cursor exists, matching initSystemVariables, which also runs
     * only in that case.
     */
    void setPageNumber(int curPageNum) {
        if (fetchTimeCursor != null) {
            engine.getJavaFormula(table).__sys__PAGENUMBER.set(curPageNum);
            engine.getJavaFormula(table).__sys__GLOBALPAGENUMBER.set(curPageNum);
        }
    }

    /**
     * Repositions the shared record object and returns it, so a caller must read it before the
     * next getRecord or addFormulaRecord call moves it. row.spanCount is used as the record index
     * and row.fromRecord as the refresh flag.
     */
    JRecord getRecord(RowInfo row) {

        if (fetchTimeCursor != null) {
            timeRecord.setRecordIndex(row.spanCount);
            timeRecord.refresh(row.fromRecord);
            return timeRecord;
        } else {
            dateRecord.setRecordIndex(row.spanCount);
            dateRecord.refresh(row.fromRecord);
            return dateRecord;
        }

    }

    /**
     * Fresh records are created on every call, so a record returned earlier is not moved by later
     * calls. With a writable cursor, the source record at fIndex is converted, cell 0 is set to
     * count, and the result is appended only the first time that fIndex is seen. Later calls reuse
     * the stored record number; for example, two calls for fIndex 7 append once and compute
     * formulas on the same row twice. A failed append stores -1. Without a writable cursor, the
     * positioned source record is returned and no formulas run.
     */
    JRecord addFormulaRecord(int fIndex, int count, boolean fromRecord, List formulars) throws JRStopEngineException {
        //记录分组的信息
        engine.getJavaFormula().agg = engine.getCurrentGroup();
        int recordN = -1;
        try {
            dateRecord = fetchDateCursor.createRecord();
            if (fetchTimeCursor != null)
                timeRecord = fetchTimeCursor.createRecord();
        } catch (DSException ex) {

            if (JRLog.isError(2))
                JRLog.error(2, ex);
        }
        dateRecord.setRecordIndex(fIndex);
        dateRecord.refresh(false);
        if (fetchTimeCursor != null) {
            synchronized (timeRecord) {
                recordConvertor.Refresh(dateRecord, timeRecord);
                ((DbInteger) timeRecord.getCell(0)).set(count);

                if (!printedIndexes.contains(new Integer(fIndex))) {

                    try {
                        recordN = fetchTimeCursor.addRecord(timeRecord);
                    } catch (DSException exd) {
                        recordN = -1;

                        if (JRLog.isError(2))
                            JRLog.error(2, exd);
                    }
                    recordNumbers.put(new Integer(fIndex), new Integer(recordN));
                    printedIndexes.add(new Integer(fIndex));
                } else {
                    recordN = ((Integer) recordNumbers.get(new Integer(fIndex))).intValue();
                }

                computeFormulas(formulars, recordN);
            }
            return timeRecord;
        }
        return dateRecord;
    }

    /**
     * printedIndexes and recordNumbers together map each source index already appended to its row
     * number in the writable cursor.
     */
    private Set printedIndexes = null;
    private Hashtable recordNumbers = new Hashtable();
    /** The stage (page) of the table layout the records are taken for. */
    private int stage;

    void setStage(int stage) {
        this.stage = stage;
    }

    /**
     * Reads the engine's total fetched and total record counts into the formula system variables
     * only when flag is set; schedule errors are only logged.
     */
    private void updateTotals(boolean flag) throws JRStopEngineException {
        if (flag) {
            try {
                engine.getJavaFormula(table).__sys__TOTALFETCHEDRECORDS.set(engine.getTotalFecthRecords(table));
                engine.getJavaFormula(table).__sys__TOTALRECORDS.set(engine.getTotalRecords(table));
            } catch (JRScheduleException ex) {
                if (JRLog.isError(2))
                    JRLog.error(2, ex);
            }
        }

    }

    /**
     * Formulas run against the appended row, with RECORDNUMBER set to 0 when the engine has no
     * records. Next/prev formulas run first and everything else runs second, and each result is
     * written back into the row. Once any formula references TOTALRECORDS or TOTALFETCHEDRECORDS,
     * totals are refreshed before it and every later formula in that pass. For example, in [A,
     * B(TOTALRECORDS), C], totals are refreshed before B and C but not A. The lock on the formula
     * object serializes use of its shared environment.
     */
    private void computeFormulas(List formulars, int recordN) throws JRStopEngineException {
        timeRecord.setRecordIndex(recordN);
        timeRecord.refresh(false);
        if (formulars != null) {
            // Fixed at 1, so the rerun below happens only for recordN 2 or more; for example,
            // recordN 5 reruns on row 4, while recordN 1 does not rerun.
            int lastInsertRecord = 1;
            int formlarNu = formulars.size();
            JetRptFormula formula;
            boolean needNextPrev = false;
            synchronized (engine.getJavaFormula(table)) {
                engine.getJavaFormula(table).setEnvironment(timeRecord);
                if (engine.isNoRecord())
                    engine.getJavaFormula(table).__sys__RECORDNUMBER.set(0L);
                else
                    engine.getJavaFormula(table).__sys__RECORDNUMBER.set(recordN);
                boolean needUpdate = false;
                for (int h = 0; h < formlarNu; h++) {
                    formula = (JetRptFormula) formulars.get(h);
                    if (!needUpdate)
                        if (formula.formulainfo.isSysVarReferred("TOTALRECORDS") || formula.formulainfo.isSysVarReferred("TOTALFETCHEDRECORDS"))
                            needUpdate = true;
                    updateTotals(needUpdate);
                    if (formula.isNextPrev()) {
                        DbColDesc dbDesc = formula.getColDesc();
                        formula.exec(engine.getJavaFormula(table));

                        // Checked after exec but before update, so it tests the row cell's value
                        // before this formula's result is written back.
                        if (timeRecord.getCell(dbDesc).isNull())
                            needNextPrev = true;
                        timeRecord.update(dbDesc);
                    }
                }
                needUpdate = false;
                for (int h = 0; h < formlarNu; h++) {
                    formula = (JetRptFormula) formulars.get(h);
                    if (!needUpdate)
                        if (formula.formulainfo.isSysVarReferred("TOTALRECORDS") || formula.formulainfo.isSysVarReferred("TOTALFETCHEDRECORDS"))
                            needUpdate = true;
                    updateTotals(needUpdate);

                    if (!formula.isNextPrev()) {
                        DbColDesc dbDesc = formula.getColDesc();
                        formula.exec(engine.getJavaFormula(table));
                        timeRecord.update(dbDesc);
                    }
                }//for
                // Re-run the next/prev formulas on the previous record when a result was null.
                if (needNextPrev)
                    if ((recordN - 1) >= lastInsertRecord) {
                        timeRecord.setRecordIndex(recordN - 1);
                        timeRecord.refresh(false);
                        engine.getJavaFormula(table).setEnvironment(timeRecord);
                        // RECORDNUMBER keeps recordN here even though the environment is the
                        // previous row.
                        engine.getJavaFormula(table).__sys__RECORDNUMBER.set(recordN);
                        needUpdate = false;
                        for (int h = 0; h < formlarNu; h++) {
                            formula = (JetRptFormula) formulars.get(h);
                            if (!needUpdate)
                                if (formula.formulainfo.isSysVarReferred("TOTALRECORDS") || formula.formulainfo.isSysVarReferred("TOTALFETCHEDRECORDS"))
                                    needUpdate = true;
                            updateTotals(needUpdate);
                            if (formula.isNextPrev()) {
                                DbColDesc dbDesc = formula.getColDesc();
                                formula.exec(engine.getJavaFormula(table));
                                timeRecord.update(dbDesc);
                            }
                        }
                    }
            }

        }
    }
}
