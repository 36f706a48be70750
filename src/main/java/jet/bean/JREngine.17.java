package jet.bean;

import com.mirevo.common.api.JdbcDriversConfig;
import com.mirevo.util.JRLog;
import java.io.Externalizable;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import jet.JRStopEngineException;
import jet.datastream.Communicator;
import jet.export.ExpException;
import jet.export.ExportEngine;
import jet.export.print.JReportPrintListener;
import jet.reportset.JetRptReportSet;
import jet.rptengine.EngineListener1;
import jet.rptengine.ExportFinishListener;
import jet.rptengine.FinishedListener;
import jet.rptservice.util.Tools;
import jet.server.api.engine.ReportEngine;
import jet.util.CPUToken;
import jet.util.EngineExecuter;
import jet.util.tokenChecker;

/**
 * Engine front end that hands report set handling to getDrivers and exports the loaded report in
 * several formats. The ExportInfo methods take the shared CPU token and record a status message;
 * the Hashtable methods write only a file and do neither.
 */
public class JREngine
    implements Externalizable, JReportPrintListener, EngineListener1,
               EngineExecuter, FinishedListener, ExportFinishListener,
               tokenChecker, ReportEngine
{
    public static final int gbEncoding;
    /**
     * Status of the last ExportInfo export: "OK" on success, otherwise the thread error's message.
     * It starts as "No Report Load".
     */
    private String addFileQuery = "No Report Load";
    private String checkToken = null;
    private Vector clearReferedBy;
    /**
     * Shared by all engines. When null, no token is taken around exports.
     */
    static CPUToken deleteWherePortion;
    private int displayName = -1;
    String currentReportName = null;
    private JetRptReportSet getAvailablePrinter = null;
    private EngineErrorImpl getBindUniverse;
    JdbcDriversConfig driversConfig;
    private String getCommunicator = "";
    /**
     * Last exception raised while building a communicator or exporting.
     */
    Throwable lastError = null;
    private JRSetEngine getDrivers = null;
    private String getExtraNameChar = null;
    
    public void clearEngine() {
    }
    
    public JetRptReportSet getReportSet() {
        return this.getDrivers.getReportSet();
    }
    
    /**
     * Keeps the set here and also applies it through getDrivers.
     */
    public void setReportSet(final JetRptReportSet getAvailablePrinter) {
        this.getAvailablePrinter = getAvailablePrinter;
        this.getDrivers.applyReportSet(getAvailablePrinter);
    }
    
    public int getEngineType() {
        return this.getDrivers.resolveEngineType();
    }
    
    public boolean exportTo(final Hashtable hashtable) {
        boolean b = false;
        final JetRptReportSet reportSet = this.getDrivers.getReportSet();
        if (reportSet != null) {
            String s = (String)hashtable.get("rpt_name");
            String s2 = (String)hashtable.get("view_name");
            // With no report name, the current report and its current view are used, replacing any
            // view name the caller passed. Both are written back into the caller's table so the
            // per-format method reads them.
            if (s == null) {
                s = reportSet.getCurReportId();
                s2 = reportSet.getCurReport().getCurViewName();
                hashtable.put("rpt_name", s);
                hashtable.put("view_name", s2);
            }
            // A report name without a view falls back to that report's current view.
            if (s2 == null) {
                s2 = reportSet.getReport(s).getCurViewName();
                hashtable.put("view_name", s2);
            }
        }
        // export_type must hold a decimal integer string; a missing or non-numeric value makes
        // parseInt throw NumberFormatException. A value other than 0, 2, 3, 4, 5 or 6 matches no
        // case and returns false.
        switch (Integer.parseInt((String)hashtable.get("export_type"))) {
            case 6: {
                this.exportToXls(hashtable);
                break;
            }
            case 5: {
                b = this.exportToText(hashtable);
                break;
            }
            case 4: {
                b = this.exportToRtf(hashtable);
                break;
            }
            case 3: {
                b = this.exportToPS(hashtable);
                break;
            }
            case 2: {
                b = this.exportToPdf(hashtable);
                break;
            }
            case 0: {
                b = this.exportToHtml(hashtable);
                break;
            }
        }
        return b;
    }
    
    /**
     * Writes to the file, the stream, or both in that order, all from one communicator. Returns
     * false when no communicator can be built or an export fails.
     */
    public boolean exportToText(final ExportInfo exportInfo, final TextParameter textParameter) {
        boolean b = true;
        String reportName = exportInfo.getReportName();
        String viewName = exportInfo.getViewName();
        final String rstName = exportInfo.getRstName();
        Communicator communicator = null;
        // A result file name selects a communicator built from the stored result pages. An
        // IOException is recorded and leaves the communicator null, so the call returns false
        // below.
        if (rstName != null) {
            final int[] pageNums = exportInfo.getPageNums();
            try {
                communicator = this.getCommunicator(rstName, pageNums, reportName, viewName);
            }
            catch (IOException ex) {
                this.handleExportError(ex);
                this.lastError = ex;
            }
        }
        else {
            // An unnamed report resolves to the current report of the loaded set. With no set
            // loaded the call returns false before any file flag is set.
            if (reportName == null) {
                final JetRptReportSet reportSet = this.getDrivers.getReportSet();
                if (reportSet == null) {
                    return false;
                }
                reportName = reportSet.getCurReportId();
                if (viewName == null) {
                    viewName = reportSet.getReport(reportName).getCurViewName();
                }
            }
            // A named report without a view uses that report's current view.
            if (viewName == null) {
                final JetRptReportSet reportSet2 = this.getDrivers.getReportSet();
                if (reportSet2 == null) {
                    return false;
                }
                viewName = reportSet2.getReport(reportName).getCurViewName();
            }
            // The indexed name is held in getExtraNameChar only while the export runs. It is
            // cleared together with the file flag when the export ends.
            this.getExtraNameChar = this.buildIndexedName(reportName, 5);
            communicator = this.getCommunicator(reportName, viewName);
            if (communicator != null) {
                this.enableFileFlag(reportName, null);
                this.checkToken(communicator);
            }
        }
        // Reached when the result file could not be read or the report could not be opened. The
        // name and flag are reset before returning.
        if (communicator == null) {
            this.getExtraNameChar = null;
            this.disableFileFlag(reportName, null);
            return false;
        }
        final String fileName = exportInfo.getFileName();
        final OutputStream stream = exportInfo.getStream();
        // hold the CPU token while the export runs
        if (JREngine.deleteWherePortion != null) {
            JREngine.deleteWherePortion.checkToken(this, 0L, true);
            // displayName is 1 while this engine holds the token and -1 after release.
            this.displayName = 1;
        }
        // Timing starts after the token is acquired, so any wait inside checkToken is not counted
        // in the elapsed time passed on release.
        final long currentTimeMillis = System.currentTimeMillis();
        if (fileName != null) {
            try {
                final Timestamp timestamp = new Timestamp(currentTimeMillis);
                final String string = String.valueOf(this.toString()) + '@';
                if (JRLog.isTrace(6)) {
                    JRLog.trace(6, String.valueOf(string) + "Export text at@" + timestamp);
                }
                ExportEngine.exportToTextFile(communicator, fileName, textParameter, this.getEngineErrorListeners());
                final long currentTimeMillis2 = System.currentTimeMillis();
                new Timestamp(currentTimeMillis2);
                // Elapsed time is counted from a start taken after the token was acquired, so it
                // covers only the export itself. This level 4 trace is written whether or not
                // level 6 tracing is on.
                JRLog.trace(4, String.valueOf(string) + "SCHEDULE_EXPORT, [ELAPSED]:" + (currentTimeMillis2 - currentTimeMillis) + "[ms]");
                // A thread error becomes the status message, but only error type 1 makes the
                // result false. Any other type still returns true.
                if (this.getThreadError() != null) {
                    this.addFileQuery = this.getThreadError().getMessage();
                    if (this.getBindUniverse.getErrorType() == 1) {
                        b = false;
                    }
                }
                else {
                    this.addFileQuery = "OK";
                }
            }
            catch (ExpException ex2) {
                // A file export error ends the call at once, so the stream export is not
                // attempted.
                this.lastError = ex2;
                this.handleExportError(ex2);
                this.getExtraNameChar = null;
                this.disableFileFlag(reportName, null);
                return false;
            }
            catch (JRStopEngineException ex3) {
                b = false;
            }
        }
        if (stream != null) {
            try {
                final Timestamp timestamp3 = new Timestamp(currentTimeMillis);
                final String string2 = String.valueOf(this.toString()) + '@';
                if (JRLog.isTrace(6)) {
                    JRLog.trace(6, String.valueOf(string2) + "Export text stream at@" + timestamp3);
                }
                ExportEngine.exportToTextStream(communicator, stream, textParameter, this.getEngineErrorListeners());
                final long currentTimeMillis3 = System.currentTimeMillis();
                new Timestamp(currentTimeMillis3);
                // This start time is shared with the file branch. When both a file and a stream
                // are given, the stream figure includes the file export. For example, a 300 ms
                // file export followed by a 200 ms stream export logs 500 ms here.
                JRLog.trace(4, String.valueOf(string2) + "SCHEDULE_EXPORT, [ELAPSED]:" + (currentTimeMillis3 - currentTimeMillis) + "[ms]");
                if (this.getThreadError() != null) {
                    this.addFileQuery = this.getThreadError().getMessage();
                    if (this.getBindUniverse.getErrorType() == 1) {
                        b = false;
                    }
                }
                else {
                    this.addFileQuery = "OK";
                }
            }
            catch (ExpException ex4) {
                b = false;
                this.lastError = ex4;
                this.handleExportError(ex4);
            }
            catch (JRStopEngineException ex5) {
                return false;
            }
        }
        // release the CPU token with the elapsed time
        if (JREngine.deleteWherePortion != null) {
            final long n = System.currentTimeMillis() - currentTimeMillis;
            // The token is released with the milliseconds spent exporting.
            JREngine.deleteWherePortion.checkToken(this, n, false);
            this.displayName = -1;
        }
        this.getExtraNameChar = null;
        this.disableFileFlag(reportName, null);
        return b;
    }
    
    /**
     * Text export driven by table entries. Names are used as given, since exportTo fills in
     * missing ones first. Output goes only to the file named by export_file_name.
     */
    private boolean exportToText(final Hashtable hashtable) {
        boolean b = true;
        final String s = (String)hashtable.get("rpt_name");
        final String s2 = (String)hashtable.get("view_name");
        final String s3 = (String)hashtable.get("rst_file_name");
        Communicator communicator = null;
        if (s3 != null) {
            final int[] array = (int[])hashtable.get("page_num");
            try {
                communicator = this.getCommunicator(s3, array, s, s2);
            }
            catch (IOException ex) {
                this.lastError = ex;
            }
        }
        else {
            this.getExtraNameChar = this.buildIndexedName(s, 5);
            communicator = this.getCommunicator(s, s2);
            if (communicator != null) {
                this.enableFileFlag(s, null);
            }
        }
        if (communicator == null) {
            this.getExtraNameChar = null;
            this.disableFileFlag(s, null);
            return false;
        }
        final String s4 = (String)hashtable.get("export_file_name");
        final OutputStream outputStream = (OutputStream)hashtable.get("export_stream");
        // Flag entries are Strings parsed by Tools.parseBoolean; a missing one reads as false.
        final boolean parseBoolean = Tools.parseBoolean((String)hashtable.get("b_normal_text"), false);
        final boolean parseBoolean2 = Tools.parseBoolean((String)hashtable.get("b_has_head_foot"), false);
        final boolean parseBoolean3 = Tools.parseBoolean((String)hashtable.get("b_compress"), false);
        final boolean parseBoolean4 = Tools.parseBoolean((String)hashtable.get("b_for_win"), false);
        // The delimiter entry must be a Character, not a String. A missing entry makes the
        // unboxing throw NullPointerException.
        final char charValue = (Character)hashtable.get("delimiter");
        final boolean parseBoolean5 = Tools.parseBoolean((String)hashtable.get("b_report"), false);
        final boolean parseBoolean6 = Tools.parseBoolean((String)hashtable.get("quote_mark"), false);
        // Missing numeric entries default to 0; present ones must parse as integers or parseInt
        // throws.
        int int1 = 0;
        final String s5 = (String)hashtable.get("resolution");
        if (s5 != null) {
            int1 = Integer.parseInt(s5);
        }
        int int2 = 0;
        final String s6 = (String)hashtable.get("udch_width");
        if (s6 != null) {
            int2 = Integer.parseInt(s6);
        }
        int int3 = 0;
        final String s7 = (String)hashtable.get("udch_height");
        if (s7 != null) {
            int3 = Integer.parseInt(s7);
        }
        if (s4 != null) {
            try {
                final TextParameter textParameter2 = new TextParameter();
                textParameter2.setNormalTextFile(parseBoolean);
                textParameter2.setHasHeadFoot(parseBoolean2);
                textParameter2.setCompress(parseBoolean3);
                textParameter2.setForWinExport(parseBoolean4);
                textParameter2.setResolution(int1);
                textParameter2.setDelimiter(charValue);
                textParameter2.setRepeat(parseBoolean5);
                textParameter2.setUseQuoteMark(parseBoolean6);
                textParameter2.setUDCHHeight(int3);
                textParameter2.setUDCHWidth(int2);
                ExportEngine.exportToTextFile(communicator, s4, textParameter2, this.getEngineErrorListeners());
            }
            catch (ExpException ex2) {
                this.handleExportError(ex2);
                this.lastError = ex2;
                b = false;
            }
            catch (JRStopEngineException ex3) {
                b = false;
            }
        }
        this.getExtraNameChar = null;
        this.disableFileFlag(s, null);
        return b;
    }
    
    /**
     * Same flow as the text export, with file and stream output and the shared CPU token around
     * both.
     */
    public boolean exportToPS(final ExportInfo exportInfo, final PSParameter psParameter) {
        boolean b = true;
        String reportName = exportInfo.getReportName();
        String viewName = exportInfo.getViewName();
        final String rstName = exportInfo.getRstName();
        Communicator communicator = null;
        if (rstName != null) {
            final int[] pageNums = exportInfo.getPageNums();
            try {
                communicator = this.getCommunicator(rstName, pageNums, reportName, viewName);
            }
            catch (IOException ex) {
                this.handleExportError(ex);
                this.lastError = ex;
            }
        }
        else {
            if (reportName == null) {
                final JetRptReportSet reportSet = this.getDrivers.getReportSet();
                if (reportSet == null) {
                    return false;
                }
                reportName = reportSet.getCurReportId();
                if (viewName == null) {
                    viewName = reportSet.getReport(reportName).getCurViewName();
                }
            }
            if (viewName == null) {
                final JetRptReportSet reportSet2 = this.getDrivers.getReportSet();
                if (reportSet2 == null) {
                    return false;
                }
                viewName = reportSet2.getReport(reportName).getCurViewName();
            }
            this.getExtraNameChar = this.buildIndexedName(reportName, 6);
            communicator = this.getCommunicator(reportName, viewName);
            if (communicator != null) {
                this.enableFileFlag(reportName, null);
                this.checkToken(communicator);
            }
        }
        if (communicator == null) {
            this.getExtraNameChar = null;
            this.disableFileFlag(reportName, null);
            return false;
        }
        final String fileName = exportInfo.getFileName();
        final OutputStream stream = exportInfo.getStream();
        // hold the CPU token while the export runs
        if (JREngine.deleteWherePortion != null) {
            JREngine.deleteWherePortion.checkToken(this, 0L, true);
            this.displayName = 1;
        }
        final long currentTimeMillis = System.currentTimeMillis();
        if (fileName != null) {
            try {
                final Timestamp timestamp = new Timestamp(currentTimeMillis);
                final String string = String.valueOf(this.toString()) + '@';
                if (JRLog.isTrace(6)) {
                    JRLog.trace(6, String.valueOf(string) + "Export ps at@" + timestamp);
                }
                ExportEngine.exportToPsFile(communicator, fileName, psParameter, this.getEngineErrorListeners());
                final long currentTimeMillis2 = System.currentTimeMillis();
                new Timestamp(currentTimeMillis2);
                JRLog.trace(4, String.valueOf(string) + "SCHEDULE_EXPORT, [ELAPSED]:" + (currentTimeMillis2 - currentTimeMillis) + "[ms]");
                if (this.getThreadError() != null) {
                    this.addFileQuery = this.getThreadError().getMessage();
                    if (this.getBindUniverse.getErrorType() == 1) {
                        b = false;
                    }
                }
                else {
                    this.addFileQuery = "OK";
                }
            }
            catch (ExpException ex2) {
                // Unlike the text export, a file error here still lets the stream export run. A
                // failure in either makes the result false.
                b = false;
                this.lastError = ex2;
                this.handleExportError(ex2);
            }
            catch (JRStopEngineException ex3) {
                b = false;
            }
        }
        if (stream != null) {
            try {
                final Timestamp timestamp3 = new Timestamp(currentTimeMillis);
                final String string2 = String.valueOf(this.toString()) + '@';
                if (JRLog.isTrace(6)) {
                    JRLog.trace(6, String.valueOf(string2) + "Export ps stream at@" + timestamp3);
                }
                ExportEngine.exportToPsStream(communicator, stream, psParameter, this.getEngineErrorListeners());
                final long currentTimeMillis3 = System.currentTimeMillis();
                new Timestamp(currentTimeMillis3);
                JRLog.trace(4, String.valueOf(string2) + "SCHEDULE_EXPORT, [ELAPSED]:" + (currentTimeMillis3 - currentTimeMillis) + "[ms]");
                if (this.getThreadError() != null) {
                    this.addFileQuery = this.getThreadError().getMessage();
                    if (this.getBindUniverse.getErrorType() == 1) {
                        b = false;
                    }
                }
                else {
                    this.addFileQuery = "OK";
                }
            }
            catch (ExpException ex4) {
                b = false;
                this.lastError = ex4;
                this.handleExportError(ex4);
            }
            catch (JRStopEngineException ex5) {
                b = false;
            }
        }
        // release the CPU token with the elapsed time
        if (JREngine.deleteWherePortion != null) {
            final long n = System.currentTimeMillis() - currentTimeMillis;
            JREngine.deleteWherePortion.checkToken(this, n, false);
            this.displayName = -1;
        }
        this.getExtraNameChar = null;
        this.disableFileFlag(reportName, null);
        return b;
    }
    
    /**
     * PostScript export driven by table entries; of the options only b_no_margin is read.
     */
    private boolean exportToPS(final Hashtable hashtable) {
        boolean b = true;
        final String s = (String)hashtable.get("rpt_name");
        final String s2 = (String)hashtable.get("view_name");
        final String s3 = (String)hashtable.get("rst_file_name");
        Communicator communicator = null;
        if (s3 != null) {
            final int[] array = (int[])hashtable.get("page_num");
            try {
                communicator = this.getCommunicator(s3, array, s, s2);
            }
            catch (IOException ex) {
                this.lastError = ex;
            }
        }
        else {
            this.getExtraNameChar = this.buildIndexedName(s, 6);
            communicator = this.getCommunicator(s, s2);
            if (communicator != null) {
                this.enableFileFlag(s, null);
            }
        }
        if (communicator == null) {
            this.getExtraNameChar = null;
            this.disableFileFlag(s, null);
            return false;
        }
        final String s4 = (String)hashtable.get("export_file_name");
        final OutputStream outputStream = (OutputStream)hashtable.get("export_stream");
        final boolean parseBoolean = Tools.parseBoolean((String)hashtable.get("b_no_margin"), false);
        if (s4 != null) {
            try {
                final PSParameter psParameter2 = new PSParameter();
                psParameter2.setNoMargin(parseBoolean);
                ExportEngine.exportToPsFile(communicator, s4, psParameter2, this.getEngineErrorListeners());
            }
            catch (ExpException ex2) {
                this.handleExportError(ex2);
                this.lastError = ex2;
                b = false;
            }
            catch (JRStopEngineException ex3) {
                b = false;
            }
        }
        this.getExtraNameChar = null;
        this.disableFileFlag(s, null);
        return b;
    }
    
    /**
     * HTML export driven by table entries. It writes only the file named by export_file_name and
     * keeps the list of files produced.
     */
    private boolean exportToHtml(final Hashtable hashtable) {
        boolean b = true;
        final String s = (String)hashtable.get("rpt_name");
        final String s2 = (String)hashtable.get("view_name");
        final String s3 = (String)hashtable.get("rst_file_name");
        Communicator communicator = null;
        if (s3 != null) {
            final int[] array = (int[])hashtable.get("page_num");
            try {
                communicator = this.getCommunicator(s3, array, s, s2);
            }
            catch (IOException ex) {
                this.lastError = ex;
            }
        }
        else {
            this.getExtraNameChar = this.buildIndexedName(s, 1);
            communicator = this.getCommunicator(s, s2);
            if (communicator != null) {
                this.enableFileFlag(s, null);
            }
        }
        if (communicator == null) {
            return false;
        }
        final String s4 = (String)hashtable.get("export_file_name");
        final OutputStream outputStream = (OutputStream)hashtable.get("export_stream");
        final boolean parseBoolean = Tools.parseBoolean((String)hashtable.get("b_no_margin"), false);
        final boolean parseBoolean2 = Tools.parseBoolean((String)hashtable.get("b_chart_applet"), false);
        final boolean parseBoolean3 = Tools.parseBoolean((String)hashtable.get("b_multi_file"), false);
        final boolean parseBoolean4 = Tools.parseBoolean((String)hashtable.get("b_inc_drill_down_file"), false);
        final boolean parseBoolean5 = Tools.parseBoolean((String)hashtable.get("b_hyperlink"), false);
        final boolean parseBoolean6 = Tools.parseBoolean((String)hashtable.get("b_pageno"), false);
        final boolean parseBoolean7 = Tools.parseBoolean((String)hashtable.get("b_absolute"), false);
        int int1 = 0;
        int int2 = 0;
        final String s5 = (String)hashtable.get("browser");
        if (s5 != null) {
            int2 = Integer.parseInt(s5);
        }
        // HTML resolution defaults to 96 when the table gives none, unlike the text export's 0.
        int int3 = 96;
        final String s6 = (String)hashtable.get("resolution");
        if (s6 != null) {
            int3 = Integer.parseInt(s6);
        }
        int int4 = 0;
        final String s7 = (String)hashtable.get("over_flow_type");
        if (s7 != null) {
            int4 = Integer.parseInt(s7);
        }
        final String s8 = (String)hashtable.get("title");
        final int[] array2 = (int[])hashtable.get("page_number_list");
        final int[][] array3 = (int[][])hashtable.get("page_number_range");
        if (s4 != null) {
            try {
                final HtmlParameter htmlParameter2 = new HtmlParameter();
                // The table path always sets DHTML to false.
                htmlParameter2.setDhtml(false);
                htmlParameter2.setIsExportAppletChart(parseBoolean2);
                htmlParameter2.setIsExportToMultiFiles(parseBoolean3);
                htmlParameter2.setIsIncludeDrillDownFile(parseBoolean4);
                htmlParameter2.setIsNoMargin(parseBoolean);
                htmlParameter2.setExportImageType(int1);
                htmlParameter2.setHasHyperlink(parseBoolean5);
                htmlParameter2.setHasPageNumber(parseBoolean6);
                htmlParameter2.setIsAbsoluteFontSize(parseBoolean7);
                htmlParameter2.setBrowserType(int2);
                htmlParameter2.setResolution(int3);
                htmlParameter2.setOverflowType(int4);
                htmlParameter2.setTitle(s8);
                final List exportToHtmlFile = ExportEngine.exportToHtmlFile(communicator, s4, htmlParameter2, this.getEngineErrorListeners());
                // Keeps a Vector copy of the list of files the HTML export produced.
                this.clearReferedBy = new Vector(exportToHtmlFile);
            }
            catch (ExpException ex2) {
                this.handleExportError(ex2);
                this.lastError = ex2;
                b = false;
            }
            catch (JRStopEngineException ex3) {
                return false;
            }
        }
        this.getExtraNameChar = null;
        this.disableFileFlag(s, null);
        return b;
    }
}
