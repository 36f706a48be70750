/*
 * Declares the calls made on one report view. runReport, ignoreRunReport or runBurstingReport
 * produce its results. There is one export method for each output format, each taking an
 * ExportInfo and that format's parameter object. Then come the saves of the result files and free.
 * Most exports return a success flag. The mail exports return nothing and report failure only by
 * exception, while the fax export does both.
 */
package jet.bean;

import java.io.OutputStream;
import java.util.Vector;

import jet.dataengine.api.DataBlock;
import jet.datastream.Communicator;
import jet.rptengine.ExportFinishListener;

/**
 * One report view of a report set prepared by ReportSetEngineAPI.initReportSetEngine: run it (or
 * one bursting block of it), export it in each format, save its result files, and free it.
 */
public interface ReportEngineAPI {

    void runReport();

    void ignoreRunReport();

    void runBurstingReport(DataBlock[] block);

    Communicator getCommunicator();

    boolean exportHtmlBodyToStream(ExportInfo info, OutputStream bodyStream, HtmlParameter par, String relativePath);

    boolean exportToDhtml(ExportInfo info, HtmlParameter par);

    boolean exportToHtml(ExportInfo info, HtmlParameter par);

    Filenames exportToHtmlPipe(ExportInfo info, HtmlParameter par, ExportFinishListener listener);

    void exportToMail(ExportInfo info, MailInformation mailInfo) throws Exception;

    /**
     * Takes the mails of a page-by-page mailing, which MailInfoTool keys by page name.
     */
    void exportToMultiMail(ExportInfo info, MailInfoTool parameter) throws Exception;

    boolean exportToPDF(ExportInfo info, PDFParameter par);

    boolean exportToFaxServer(ExportInfo info, String prompt_faxno, JRFaxServerInfo faxServerInfo, JRCoverInfo coverPageInfo)
            throws JRFaxServerException;

    boolean exportToPS(ExportInfo info, PSParameter par);

    boolean exportToRtf(ExportInfo info, RtfParameter par);

    boolean exportToText(ExportInfo info, TextParameter par);

    boolean exportToXls(ExportInfo info, ExcelParameter par);

    boolean exportToXML(ExportInfo info, XmlParameter par);

    void free();

    Vector getAllHtmlFile();

    Vector getAllPdfFile();

    Vector getAllRtfFile();

    Vector getAllXlsFile();

    Vector getAllXMLFile();

    boolean exportRST() throws Exception;

    boolean exportRSD() throws Exception;

    void setReportInfo(ReportInfo reportInfo);

    ReportInfo getReportInfo();
}
