package jet.bean;
import java.io.Externalizable;
import java.io.File;
import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.Vector;

import jet.Env;
import jet.controls.JetStringList;
import jet.datastream.Communicator;
import jet.export.mail.mail;
import jet.export.print.JReportPrintListener;
import jet.reportset.JetRptReport;
import jet.rptengine.EngineListener1;
import jet.rptengine.ExportFinishListener;
import jet.rptengine.FinishedListener;
import jet.server.api.engine.ReportEngine;
import jet.util.EngineExecuter;
import jet.util.EngineRuntimeInfo;
import jet.util.RuntimeInfo;
import jet.util.TempFile;
import jet.util.tokenChecker;

/**
 * Mail export for the loaded report: each enabled format is produced from the report's layout, and
 * the report is laid out again when a format asks for the other precision.
 */
public class JREngine implements Externalizable, JReportPrintListener, EngineListener1,
        EngineExecuter, FinishedListener, ExportFinishListener, tokenChecker, ReportEngine {
    
    /**
     * Passed to every mail object built from the report. Its file name, without the extension, is
     * the default name of the RST attachment.
     */
    private String MyMailAddress="";
    private String appenderName = null;
    private static String[] propertyNames;
    private boolean elementAdded = false;

    private String fileQueryStatus="No Report Load";
    private String listenerName="";
    private boolean styleNlsApplied = false;
    private ResultSet resultSet = null;

    int mailCount;

    private int rstStatus= NLSSTATUS_AUTO;
    private String authMessage = null; //authenticator
    private String authPath = null;
    private String authExportStyleGroup=null;
    private boolean hasAuthenticator=false;

    private String communicatorName="";

    private boolean curRuntimeInfoEnabled = true;

    /**
     * Set once the precision pass has produced a file, which lets the final step of the private
     * exportToMail skip another produceFile. It is reset after every mail.
     */
    boolean fileProduced=false;

    private JRSetEngine drivers=null;





    /**
     * Enables the given format on a fresh MailInformation and mails the current report. The single
     * no-margin flag is applied to HTML, PDF, PS and RTF alike.
     */
    public void exportToMail(String mailFrom
    ,String mailTo
    ,String cc
    ,String bc
    ,String subject
    ,String message
    ,boolean isCompression
    ,int format
    ,boolean isNoMarginHtml
    ,int charWidth
    ,int charHeight
    ,boolean isPrintModePdf
    ,int compressImageType
    ,boolean isOnlyDataXml
    ,String XSDFile
    ,boolean isXsdEmbedded
    ,boolean isTransparentImage
    ,boolean compressText
    ,boolean isNlsChar
    ,int wordWrap
    ,boolean isBiff8
    ,int excelParam)throws Exception{

        MailInformation mailInformation=new MailInformation();

        mailInformation.setMailFrom(mailFrom);
        mailInformation.setMailTo(mailTo);
        mailInformation.setCarbonCopy(cc);
        mailInformation.setBlindCarbonCopy(bc);
        mailInformation.setSubject(subject);
        mailInformation.setComments(message);
        mailInformation.setArchiveCompress(isCompression);

        mailInformation.setMailFormat(format,true);
        mailInformation.setNoMarginHtml(isNoMarginHtml);

        mailInformation.setNoMarginPDF(isNoMarginHtml);
        mailInformation.setNoMarginPS(isNoMarginHtml);
        mailInformation.setNoMarginRTF(isNoMarginHtml);
        mailInformation.setCharWidth(charWidth);
        mailInformation.setCharHeight(charHeight);
        mailInformation.setPrintModePDF(isPrintModePdf);
        mailInformation.setCompressImage(compressImageType);
        mailInformation.setOnlyDataXML(isOnlyDataXml);
        mailInformation.setXSDFile(XSDFile);
        mailInformation.setTransparentImage(isTransparentImage);
        mailInformation.setCompressText(compressText);
        mailInformation.setWordWrap(wordWrap);
        mailInformation.setIsBiff8(isBiff8);
        mailInformation.setExcelParam(excelParam);
        exportToMail(mailInformation);
    }

    /**
     * Same as the overload above, with the TOC and drill settings added.
     */
    public void exportToMail(String mailFrom
    ,String mailTo
    ,String cc
    ,String bc
    ,String subject
    ,String message
    ,boolean isCompression
    ,int format
    ,boolean isNoMarginHtml
    ,int charWidth
    ,int charHeight
    ,boolean isPrintModePdf
    ,int compressImageType
    ,boolean isOnlyDataXml
    ,String XSDFile
    ,boolean isXsdEmbedded
    ,boolean isTransparentImage
    ,boolean compressText
    ,boolean isNlsChar
    ,int wordWrap
    ,boolean isBiff8
    ,int excelParam
    ,boolean bAddTOC
    ,boolean bAddDrill)throws Exception{

        MailInformation mailInformation=new MailInformation();

        mailInformation.setMailFrom(mailFrom);
        mailInformation.setMailTo(mailTo);
        mailInformation.setCarbonCopy(cc);
        mailInformation.setBlindCarbonCopy(bc);
        mailInformation.setSubject(subject);
        mailInformation.setComments(message);
        mailInformation.setArchiveCompress(isCompression);

        mailInformation.setMailFormat(format,true);
        mailInformation.setNoMarginHtml(isNoMarginHtml);

        mailInformation.setNoMarginPDF(isNoMarginHtml);
        mailInformation.setNoMarginPS(isNoMarginHtml);
        mailInformation.setNoMarginRTF(isNoMarginHtml);
        mailInformation.setCharWidth(charWidth);
        mailInformation.setCharHeight(charHeight);
        mailInformation.setPrintModePDF(isPrintModePdf);
        mailInformation.setCompressImage(compressImageType);
        mailInformation.setOnlyDataXML(isOnlyDataXml);
        mailInformation.setXSDFile(XSDFile);
        mailInformation.setTransparentImage(isTransparentImage);
        mailInformation.setCompressText(compressText);
        mailInformation.setWordWrap(wordWrap);
        mailInformation.setIsBiff8(isBiff8);
        mailInformation.setExcelParam(excelParam);
        mailInformation.setToc(bAddTOC);
        mailInformation.setDrill(bAddDrill);
        exportToMail(mailInformation);
    }

    public void exportToMail(String mailFrom
    ,String mailTo
    ,String cc
    ,String bc
    ,String subject
    ,String message
    ,boolean isCompression
    ,int format
    ,boolean isNoMargin
    ,int charWidth
    ,int charHeight
    ,boolean isPrintModePdf
    ,int compressImageType
    ,boolean isOnlyDataXml
    ,String XSDFile
    ,boolean isXsdEmbedded
    ,boolean isTransparentImage
    ,boolean compressText
    ,boolean isNlsChar
    ,int wordWrap
    ,boolean isBiff8
    ,boolean bAddTOC
    ,boolean bAddDrill
    ,String encoding)
            throws Exception{
        // Delegates to the full overload with excelParam set to 0.
        exportToMail( mailFrom
                ,mailTo
                , cc
                ,bc
                , subject
                ,  message
                ,  isCompression
                , format
                ,isNoMargin
                , charWidth
                , charHeight
                ,  isPrintModePdf
                ,  compressImageType
                , isOnlyDataXml
                , XSDFile
                ,isXsdEmbedded
                ,isTransparentImage
                ,compressText
                , isNlsChar
                ,wordWrap
                ,isBiff8,0,bAddTOC,bAddDrill, encoding);
    }

    /**
     * Full overload: it sets everything the other field-by-field overloads set, and the encoding
     * as well.
     */
    public void exportToMail(String mailFrom
    ,String mailTo
    ,String cc
    ,String bc
    ,String subject
    ,String message
    ,boolean isCompression
    ,int format
    ,boolean isNoMargin
    ,int charWidth
    ,int charHeight
    ,boolean isPrintModePdf
    ,int compressImageType
    ,boolean isOnlyDataXml
    ,String XSDFile
    ,boolean isXsdEmbedded
    ,boolean isTransparentImage
    ,boolean compressText
    ,boolean isNlsChar
    ,int wordWrap
    ,boolean isBiff8
    ,int excelParam
    ,boolean bAddTOC
    ,boolean bAddDrill
    ,String encoding)
            throws Exception{
        MailInformation mailInformation=new MailInformation();

        mailInformation.setMailFrom(mailFrom);
        mailInformation.setMailTo(mailTo);
        mailInformation.setCarbonCopy(cc);
        mailInformation.setBlindCarbonCopy(bc);
        mailInformation.setSubject(subject);
        mailInformation.setComments(message);
        mailInformation.setArchiveCompress(isCompression);
        mailInformation.setMailFormat(format,true);
        mailInformation.setNoMarginHtml(isNoMargin);
        mailInformation.setNoMarginPDF(isNoMargin);
        mailInformation.setNoMarginPS(isNoMargin);
        mailInformation.setNoMarginRTF(isNoMargin);
        mailInformation.setCharWidth(charWidth);
        mailInformation.setCharHeight(charHeight);
        mailInformation.setPrintModePDF(isPrintModePdf);
        mailInformation.setCompressImage(compressImageType);
        mailInformation.setOnlyDataXML(isOnlyDataXml);
        mailInformation.setXSDFile(XSDFile);
        mailInformation.setTransparentImage(isTransparentImage);
        mailInformation.setCompressText(compressText);
        mailInformation.setWordWrap(wordWrap);
        mailInformation.setIsBiff8(isBiff8);
        mailInformation.setExcelParam(excelParam);
        mailInformation.setToc(bAddTOC);
        mailInformation.setDrill(bAddDrill);
        mailInformation.setEncoding(encoding);
        exportToMail(mailInformation);
    }

    /**
     * Mails the current report without an explicit sender.
     * @param mailTo String the mail to list
     * @param cc String the mail cc list
     * @param bc String the mail bc list
     * @param subject String  the subject of mail
     * @param message String  the message of mail
     * @param isCompression boolean if use archive compress
     * @param isNoMargin boolean remove margin of every page
     * @param xsd_file String
     * @throws Exception
     */
    public void exportToMail(
            String mailTo,
            String cc,
            String bc,
            String subject,
            String message,
            boolean isCompression,
            boolean isNoMargin,
            String xsd_file)
            throws Exception {
        // Sends with a null sender.
        exportToMail(null,mailTo, cc, bc, subject, message, isCompression, isNoMargin,xsd_file);
    }



    public void exportToMail(String mailFrom,
                             String mailTo,
                             String cc,
                             String bc,
                             String subject,
                             String message,
                             boolean isCompression,
                             boolean isNoMargin,
                             String xsd_file)
            throws Exception {
        // Without a communicator this does nothing and reports no error. The mail is cleared in
        // the finally block whether sending succeeds or fails.
        Communicator m_communicator=this.getCommunicator();
        if(m_communicator!=null){
            mail m_mail = new mail(m_communicator, this.MyMailAddress);
            if(hasAuthenticator) m_mail.setAuthencatorMessage(authMessage,authPath,authExportStyleGroup);
            try {
                m_mail.send(mailFrom,mailTo, cc, bc, subject, message, isCompression, isNoMargin,xsd_file);
                this.afterMailSent();
            } catch (Exception e) {
                throw e;
            } finally {
                m_mail.clear();
            }
        }
    }



    private void exportToMail(Communicator m_communicator,MailInformation mailInformation,String names[])
            throws Exception{
        // With no communicator, nothing is produced or sent and no error is reported.
        if(m_communicator==null) return;
        // The mail object is built without a communicator; each produceFile below receives its
        // communicator through setNextInformation. The authenticator is set on mailInformation
        // here, not on the mail object.
        mail m_mail = new mail(null, this.MyMailAddress);
        if(this.hasAuthenticator) mailInformation.setAuthencatorMessage(authMessage,authPath,authExportStyleGroup);
        File fTemp = null;
        int iPrecise0=0;
        int iPrecise10 = 0;
        int iPrecise4=0;
        int iPrecise3=0;
        int iPrecise8=0;
        int iPrecise7=0;
        int iPrecise6=0;
        int iPrecise9=0;
        int iPrecise1=0;
        int iPrecise5=0;
        int iPrecise2=0;

        // names must hold at least the report name and the view name; a shorter array throws
        // ArrayIndexOutOfBoundsException before anything is produced.
        String reportName=names[0];
        String viewName=names[1];

        RuntimeInfo curInfo = getCurRuntimeInfo(reportName);
        // Captured before any relayout below, so that after a precision switch the final relayout
        // can return the report to the runtime settings it had when the call began.
        EngineRuntimeInfo eRuntimeInfo = EngineRuntimeInfo.createEngineRuntimeInfo(curInfo);

        Hashtable hash=this.getReportProperties(reportName);
        // Report-level properties are applied once for each enabled format. A report that defines
        // none of these properties skips this step.
        if(hash!=null && hash.size()>0){
            if(mailInformation.getMailFormat(8))
                this.applyReportProperties(mailInformation,m_mail,reportName,viewName,hash,8);
            if(mailInformation.getMailFormat(4))
                this.applyReportProperties(mailInformation,m_mail,reportName,viewName,hash,4);
            if(mailInformation.getMailFormat(7))
                this.applyReportProperties(mailInformation,m_mail,reportName,viewName,hash,7);
            if(mailInformation.getMailFormat(3))
                this.applyReportProperties(mailInformation,m_mail,reportName,viewName,hash,3);
            if(mailInformation.getMailFormat(6))
                this.applyReportProperties(mailInformation,m_mail,reportName,viewName,hash,6);
            if(mailInformation.getMailFormat(0))
                this.applyReportProperties(mailInformation,m_mail,reportName,viewName,hash,0);
            if(mailInformation.getMailFormat(2))
                this.applyReportProperties(mailInformation,m_mail,reportName,viewName,hash,2);
            if(mailInformation.getMailFormat(10))
                this.applyReportProperties(mailInformation,m_mail,reportName,viewName,hash,10);
            if(mailInformation.getMailFormat(9))
                this.applyReportProperties(mailInformation,m_mail,reportName,viewName,hash,9);
            if(mailInformation.getMailFormat(5))
                this.applyReportProperties(mailInformation,m_mail,reportName,viewName,hash,5);
            if(mailInformation.getMailFormat(1))
                this.applyReportProperties(mailInformation,m_mail,reportName,viewName,hash,1);
        }


        // formats asking for the other precision are produced after a relayout
        if(isPrecisionSensitive(names[0])){
            // In a high-precision layout, formats whose precise value is 1 are held back. They are
            // produced after a relayout with high precision turned off, while every other enabled
            // format is produced from the current layout first.
            if(curInfo.isHighPrecision()){
                if(mailInformation.getMailFormat(3)
                        && mailInformation.getPrecise(3)==1){
                    iPrecise3=1;
                    mailInformation.setMailFormat(3,false);
                }
                if(mailInformation.getMailFormat(8)
                        && mailInformation.getPrecise(8)==1){
                    iPrecise8=1;
                    mailInformation.setMailFormat(8,false);
                }
                if(mailInformation.getMailFormat(4)
                        && mailInformation.getPrecise(4)==1){
                    iPrecise4=1;
                    mailInformation.setMailFormat(4,false);
                }
                if(mailInformation.getMailFormat(7)
                        && mailInformation.getPrecise(7)==1){
                    iPrecise7=1;
                    mailInformation.setMailFormat(7,false);
                }
                if(mailInformation.getMailFormat(6)
                        && mailInformation.getPrecise(6)==1){
                    iPrecise6=1;
                    mailInformation.setMailFormat(6,false);
                }
                if(mailInformation.getMailFormat(0)
                        && mailInformation.getPrecise(0)==1){
                    iPrecise0=1;
                    mailInformation.setMailFormat(0,false);
                }
                if(mailInformation.getMailFormat(2)
                        && mailInformation.getPrecise(2)==1){
                    iPrecise2=1;
                    mailInformation.setMailFormat(2,false);
                }
                if(mailInformation.getMailFormat(10)
                        && mailInformation.getPrecise(10)==1){
                    iPrecise10=1;
                    mailInformation.setMailFormat(10,false);
                }
                if(mailInformation.getMailFormat(9)
                        && mailInformation.getPrecise(9)==1){
                    iPrecise9=1;
                    mailInformation.setMailFormat(9,false);
                }
                if(mailInformation.getMailFormat(5)
                        && mailInformation.getPrecise(5)==1){
                    iPrecise5=1;
                    mailInformation.setMailFormat(5,false);
                }
                if(mailInformation.getMailFormat(1)
                        && mailInformation.getPrecise(1)==1){
                    iPrecise1=1;
                    mailInformation.setMailFormat(1,false);
                }

                // Produce every format that is still enabled and not held back, using the current
                // layout, before any relayout changes it. The flags are then cleared so a later
                // produceFile does not produce the same formats again.
                if((mailInformation.getMailFormat(3) && iPrecise3==0)
                        ||(mailInformation.getMailFormat(2) && iPrecise2==0)
                        ||(mailInformation.getMailFormat(0) && iPrecise0==0)
                        ||(mailInformation.getMailFormat(10) &&iPrecise10==0)
                        ||(mailInformation.getMailFormat(8) &&iPrecise8==0)
                        ||(mailInformation.getMailFormat(6) &&iPrecise6==0)
                        ||(mailInformation.getMailFormat(9) &&iPrecise9==0)
                        ||(mailInformation.getMailFormat(5) &&iPrecise5==0)
                        ||(mailInformation.getMailFormat(1) &&iPrecise1==0)
                        ||(mailInformation.getMailFormat(7) &&iPrecise7==0)
                        ||(mailInformation.getMailFormat(4) &&iPrecise4==0)
                        ){
                    m_mail.setNextInformation(m_communicator, mailInformation);
                    m_mail.produceFile();
                    fileProduced = true;
                    // Clears indexes 0 through 11, one more than the highest format id checked in
                    // this method.
                    for(int idex=0;idex<12;idex++){
                        mailInformation.setMailFormat(idex,false);
                    }
                }
                if(iPrecise0!=0 || iPrecise10!=0 || iPrecise4!=0 || iPrecise3!=0 || iPrecise8 !=0 || iPrecise7 !=0
                        || iPrecise6 !=0 || iPrecise9 !=0 || iPrecise5 !=0 || iPrecise1 !=0
                        || iPrecise2 !=0){
                    // Only the precision and the export style group are carried into this
                    // relayout; no other setting of curInfo is copied.
                    EngineRuntimeInfo curInfo1 = new EngineRuntimeInfo();
                    curInfo1.setHighPrecision(false);
                    curInfo1.setExportStyleGroup(curInfo.getExportStyleGroup());
                    // The relayout changes the report, so the communicator is fetched again after
                    // it instead of reusing m_communicator, which was obtained before the switch.
                    this.relayout(names[0],curInfo1);
                    Communicator communicator= getCommunicator(names[0],names[1]);
                    for(int idex=0;idex<12;idex++){
                        mailInformation.setMailFormat(idex,false);
                    }
                    // Only the held-back formats are switched on again, so this second produceFile
                    // covers exactly the formats that needed the other precision.
                    if(iPrecise0!=0) mailInformation.setMailFormat(0, true);
                    if(iPrecise2!=0) mailInformation.setMailFormat(2, true);
                    if(iPrecise10!=0) mailInformation.setMailFormat(10, true);
                    if(iPrecise9!=0) mailInformation.setMailFormat(9, true);
                    if(iPrecise1!=0) mailInformation.setMailFormat(1, true);
                    if(iPrecise5!=0) mailInformation.setMailFormat(5, true);
                    if(iPrecise3!=0) mailInformation.setMailFormat(3, true);
                    if(iPrecise8!=0) mailInformation.setMailFormat(8, true);
                    if(iPrecise7!=0) mailInformation.setMailFormat(7, true);
                    if(iPrecise6!=0) mailInformation.setMailFormat(6, true);
                    if(iPrecise4!=0) mailInformation.setMailFormat(4, true);
                    m_mail.setNextInformation(communicator, mailInformation);
                    m_mail.produceFile();
                    fileProduced = true;
                    for(int idex=0;idex<12;idex++){
                        mailInformation.setMailFormat(idex,false);
                    }
                }
            }else{
                // Mirror of the branch above: in a layout without high precision, formats whose
                // precise value is 2 are held back and produced after a relayout with high
                // precision turned on.
                if(mailInformation.getMailFormat(3)
                        && mailInformation.getPrecise(3)==2){
                    iPrecise3=1;
                    mailInformation.setMailFormat(3,false);
                }
                if(mailInformation.getMailFormat(8)
                        && mailInformation.getPrecise(8)==2){
                    iPrecise8=1;
                    mailInformation.setMailFormat(8,false);
                }
                if(mailInformation.getMailFormat(4)
                        && mailInformation.getPrecise(4)==2){
                    iPrecise4=1;
                    mailInformation.setMailFormat(4,false);
                }
                if(mailInformation.getMailFormat(7)
                        && mailInformation.getPrecise(7)==2){
                    iPrecise7=1;
                    mailInformation.setMailFormat(7,false);
                }
                if(mailInformation.getMailFormat(6)
                        && mailInformation.getPrecise(6)==2){
                    iPrecise6=1;
                    mailInformation.setMailFormat(6,false);
                }
                if(mailInformation.getMailFormat(0)
                        && mailInformation.getPrecise(0)==2){
                    iPrecise0=1;
                    mailInformation.setMailFormat(0,false);
                }
                if(mailInformation.getMailFormat(2)
                        && mailInformation.getPrecise(2)==2){
                    iPrecise2=1;
                    mailInformation.setMailFormat(2,false);
                }
                if(mailInformation.getMailFormat(10)
                        && mailInformation.getPrecise(10)==2){
                    iPrecise10=1;
                    mailInformation.setMailFormat(10,false);
                }
                if(mailInformation.getMailFormat(9)
                        && mailInformation.getPrecise(9)==2){
                    iPrecise9=1;
                    mailInformation.setMailFormat(9,false);
                }
                if(mailInformation.getMailFormat(5)
                        && mailInformation.getPrecise(5)==2){
                    iPrecise5=1;
                    mailInformation.setMailFormat(5,false);
                }
                if(mailInformation.getMailFormat(1)
                        && mailInformation.getPrecise(1)==2){
                    iPrecise1=1;
                    mailInformation.setMailFormat(1,false);
                }
                if((mailInformation.getMailFormat(3) && iPrecise3==0)
                        ||(mailInformation.getMailFormat(2) && iPrecise2==0)
                        ||(mailInformation.getMailFormat(0) && iPrecise0==0)
                        ||(mailInformation.getMailFormat(10) &&iPrecise10==0)
                        ||(mailInformation.getMailFormat(8) &&iPrecise8==0)
                        ||(mailInformation.getMailFormat(6) &&iPrecise6==0)
                        ||(mailInformation.getMailFormat(9) &&iPrecise9==0)
                        ||(mailInformation.getMailFormat(5) &&iPrecise5==0)
                        ||(mailInformation.getMailFormat(1) &&iPrecise1==0)
                        ||(mailInformation.getMailFormat(7) &&iPrecise7==0)
                        ||(mailInformation.getMailFormat(4) &&iPrecise4==0)){
                    m_mail.setNextInformation(m_communicator, mailInformation);
                    m_mail.produceFile();
                    fileProduced = true;
                    for(int idex=0;idex<12;idex++){
                        mailInformation.setMailFormat(idex,false);
                    }
                }
                if(iPrecise0!=0 || iPrecise10!=0 || iPrecise4!=0 || iPrecise3!=0 || iPrecise8 !=0
                        || iPrecise7 !=0 || iPrecise6 !=0 || iPrecise9 !=0 || iPrecise5 !=0 || iPrecise1 !=0
                        || iPrecise2 !=0){
                    EngineRuntimeInfo curInfo1 = new EngineRuntimeInfo();
                    curInfo1.setHighPrecision(true);
                    curInfo1.setExportStyleGroup(curInfo.getExportStyleGroup());
                    this.relayout(names[0],curInfo1);
                    Communicator communicator= getCommunicator(names[0],names[1]);
                    for(int idex=0;idex<12;idex++){
                        mailInformation.setMailFormat(idex,false);
                    }

                    if(iPrecise0!=0) mailInformation.setMailFormat(0, true);
                    if(iPrecise2!=0) mailInformation.setMailFormat(2, true);
                    if(iPrecise10!=0) mailInformation.setMailFormat(10, true);
                    if(iPrecise9!=0) mailInformation.setMailFormat(9, true);
                    if(iPrecise1!=0) mailInformation.setMailFormat(1, true);
                    if(iPrecise5!=0) mailInformation.setMailFormat(5, true);
                    if(iPrecise3!=0) mailInformation.setMailFormat(3, true);
                    if(iPrecise8!=0) mailInformation.setMailFormat(8, true);
                    if(iPrecise7!=0) mailInformation.setMailFormat(7, true);
                    if(iPrecise6!=0) mailInformation.setMailFormat(6, true);
                    if(iPrecise4!=0) mailInformation.setMailFormat(4, true);
                    m_mail.setNextInformation(communicator, mailInformation);
                    m_mail.produceFile();
                    fileProduced = true;
                    for(int idex=0;idex<12;idex++){
                        mailInformation.setMailFormat(idex,false);
                    }
                }
            }
        }

        try {
            if (mailInformation.isRSTFile()) {
                // The RST attachment is written into a fresh temporary folder, which the finally
                // block removes whether or not sending succeeds.
                fTemp = new TempFile(null,"mail").createTempFolder();
                String strRstFileName=mailInformation.getRSTFileName();
                // The name is chosen in this order: the explicit RST name; else "default" when
                // MyMailAddress is null or empty; else the file name of MyMailAddress without its
                // last extension. The dot is searched for in the name after Env.delXMLExt, and an
                // index of 0, meaning a name that starts with a dot, keeps the name whole.
                if(strRstFileName==null){
                    if (this.MyMailAddress==null || MyMailAddress.length()==0)
                        strRstFileName="default";
                    else{
                        File currentFile = new File(MyMailAddress);
                        strRstFileName = currentFile.getName();
                        int index = Env.delXMLExt(strRstFileName).lastIndexOf(".");
                        if (index > 0) {
                            strRstFileName = strRstFileName.substring(0, index);
                        }
                    }
                }
                // ".rst" is appended only when it is missing: "monthly" becomes "monthly.rst",
                // while "monthly.rst" is kept as it is.
                if(!strRstFileName.endsWith(".rst"))strRstFileName=strRstFileName+".rst";
                File fRst = new File(fTemp.getAbsolutePath(), strRstFileName);
                // A failed RST export aborts the whole mail, so nothing further is produced or
                // sent.
                if (!this.exportToRst(fRst.getPath(),mailInformation.isCompressedRST())) throw new Exception("Can not produce the RST file to mail");
                Vector v=new Vector(1);
                v.add(fRst.getPath());
                mailInformation.setOtherAttachedFile(v);
            }
            // Produces the remaining file with the report laid out again under its original
            // settings. This runs when the precision pass produced nothing, which is always the
            // case for a report that is not precision-sensitive, or when shouldProduceMailFile
            // asks for it.
            if(!fileProduced || this.shouldProduceMailFile(mailInformation)){
                this.relayout(reportName,eRuntimeInfo);
                m_mail.setNextInformation(this.getCommunicator(reportName,viewName), mailInformation);
                m_mail.produceFile();
            }
            m_mail.send();
            this.afterMailSent();
            mailInformation.clear();

        } catch (Exception e) {
            throw e;
        } finally {
            // Only the folder's direct entries are deleted before the folder itself, because
            // File.delete cannot remove a directory that still has contents.
            if (fTemp != null) {
                File[] files = fTemp.listFiles();
                File file = null;
                if (files != null){
                    for (int i = 0; i < files.length; i++){
                        file = files[i];
                        file.delete();
                    }
                }
                fTemp.delete();
            }
            m_mail.clear();
            // fileProduced is an instance field, so it is reset here even on failure. Otherwise
            // the next mail from this engine could skip its final produceFile.
            fileProduced=false;
        }
    }

    /**
     *  export rpt file to mail
     *
     * @param mailInformation MailInformation the mail information about automail
     * @throws Exception
     */

    public void exportToMail(MailInformation mailInformation)throws Exception{
        // Mails the current report and view through the engine's current communicator.
        exportToMail(this.getCommunicator(),mailInformation,this.getCurrentReportNames());
    }


    public void exportToMail(ExportInfo exportInfo, MailInformation mailInformation)
            throws Exception {
        // The report and view come from exportInfo, and the communicator from
        // getExportCommunicator.
        exportToMail(getExportCommunicator(exportInfo),mailInformation
                ,new String[]{exportInfo.getReportName(),exportInfo.getViewName()});
    }

    /**
     * Sends with a null sender.
     */
    public void sendNormalMail(String mailTo,
                               String cc,
                               String bc,
                               String subject,
                               String message,
                               boolean isCompression,
                               Vector vectAttachedFiles)
            throws Exception {
        sendNormalMail(null,mailTo, cc, bc, subject, message, isCompression,vectAttachedFiles);
    }

    public void sendNormalMail(String mailFrom,String mailTo,
                               String cc,
                               String bc,
                               String subject,
                               String message,
                               boolean isCompression,
                               Vector vectAttachedFiles)
            throws Exception {
        // Built with neither a communicator nor a mail address. The mail is cleared whether
        // sending succeeds or fails.
        mail m_mail = new mail(null,null);
        if(hasAuthenticator) m_mail.setAuthencatorMessage(authMessage,authPath,authExportStyleGroup);
        try {
            m_mail.send(mailFrom,mailTo, cc, bc, subject, message, isCompression,-1, vectAttachedFiles);
            this.afterMailSent();
        } catch (Exception e) {
            throw e;
        } finally {
            m_mail.clear();
        }
    }

    /**
     * Never returns null; an unknown report yields an empty table. Only the properties the report
     * defines are included, each stored as the text of its JetStringList. drivers and
     * propertyNames must be set before the first call.
     */
    private Hashtable<String, String> getReportProperties(String queryName){
        JetRptReport report=null;
        report=drivers.getReportSet().getReport(queryName);
        Hashtable<String, String> h=new Hashtable<String, String>();
        if(report!=null){
            for(int k = 0; k < propertyNames.length; k++){
                if(report.nameToProperty(propertyNames[k])!=null){
                    String propertyValue= ((JetStringList)report.nameToProperty(propertyNames[k])).get();
                    h.put(propertyNames[k],propertyValue);
                }
            }
            return h;
        }
        return h;
    }
    /**
     * get corresponding style group name
     * @param formatId int mail format id
     * @return String style group name, or null for an unknown format
     */
    private String getStyleGroupName(int formatId){
        String exportStyleGroup=null;
        // Several format ids share a style group: 0, 2 and 10 map to HTML, and 1 and 5 map to
        // text. Any id not listed, such as 11, yields null.
        switch(formatId){
            case 0:
            case 2:
            case 10:
                exportStyleGroup="StyleGroupOfHTML";
                break;
            case 3:
                exportStyleGroup="StyleGroupOfPDF";
                break;
            case 6:
                exportStyleGroup="StyleGroupOfPS";
                break;
            case 1:
            case 5:
                exportStyleGroup="StyleGroupOfText";
                break;
            case 8:
                exportStyleGroup="StyleGroupOfRTF";
                break;
            case 7:
                exportStyleGroup="StyleGroupOfExcel";
                break;
            case 4:
                exportStyleGroup="StyleGroupOfApplet";
                break;
            case 9:
                exportStyleGroup="StyleGroupOfXML";
                break;
        }
        return exportStyleGroup;
    }

}
