package jet.bean;
import com.mirevo.util.JRLog;
import java.io.Externalizable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;
import jet.datastream.Communicator;
import jet.export.mail.mail;
import jet.export.print.JReportPrintListener;
import jet.rptengine.EngineListener1;
import jet.rptengine.ExportFinishListener;
import jet.rptengine.FinishedListener;
import jet.security.PageACL;
import jet.security.PageFilter;
import jet.server.api.engine.ReportEngine;
import jet.universe.JetUUniverse;
import jet.util.EngineExecuter;
import jet.util.EngineRuntimeInfo;
import jet.util.JFieldValueNLSManager;
import jet.util.RuntimeInfo;
import jet.util.tokenChecker;

/**
 * Report engine bean. Its mail export builds one or more files on a single mail instance and sends
 * them together, or sends one mail per page of the page ACL.
 */
public class JREngine
    implements Externalizable, JReportPrintListener, EngineListener1, EngineExecuter, FinishedListener, ExportFinishListener, tokenChecker, ReportEngine
{

    /**
     * Passed to every mail instance this class creates.
     */
    private String MyMailAddress = "";

    private String catalogName = null;

    private boolean reportLoaded = false;

    private String reportStatus = "No Report Load";

    private String loadedReportName = "";

    private boolean nlsApplied = false;

    /**
     * When false, both exportToMultiMail overloads return without sending.
     */
    private boolean multiMailEnabled = true;

    private JetUUniverse universe = null;

    int exportFormat;

    String errorMessage = null;

    /**
     * The three mail authentication values are used only while mailAuthRequired is true.
     */
    private String mailAuthUser = null;

    private String mailAuthPassword = null;

    private String mailAuthHost = null;

    private boolean mailAuthRequired = false;

    boolean initialized;

    private String userName = "";

    private boolean cacheEnabled = true;

    /**
     * True once exportToMail has produced at least one file for the mail in progress. It is reset
     * in that method's finally block.
     */
    boolean mailFileProduced = false;

    private JRSetEngine setEngine = null;

    /**
     * Mails the given format separately when an export style group is defined for it.
     * A precise value of 0 keeps the current precision, 2 asks for high precision.
     */
    private void produceStyleGroupFile(MailInformation minfo,mail m,String reportName,String viewName,Hashtable hashtable,int i)throws Exception
    {


                RuntimeInfo current = getCurRuntimeInfo(reportName);
                String formatKey = getFormatKey(i);
                // A format gets its own layout only when its style group is a non-empty string
                // that differs from the current one. Otherwise it is left for the later passes.
                if(minfo.getMailFormat(i)&&null != formatKey&&hashtable.get(formatKey)!=null&&((String)hashtable.get(formatKey)).length()>0&&!hashtable.get(formatKey).equals(current.getExportStyleGroup()))
                {
                    EngineRuntimeInfo another = new EngineRuntimeInfo();
                    // Example: a precise value of 1 on a precision-sensitive report lays the file
                    // out in low precision whatever the current setting. On other reports the
                    // current precision is always kept.
                    if(isPrecisionSensitive(reportName))
                    {
                        if(minfo.getPrecise(i)==0)
                           another.setHighPrecision(current.isHighPrecision());
                        else 
                           another.setHighPrecision(minfo.getPrecise(i)==2);
                    }
                    else
                     another.setHighPrecision(current.isHighPrecision());

                    another.setExportStyleGroup((String)hashtable.get(formatKey));
                    relayout(reportName,another);

                    Communicator comm = getCommunicator(reportName,viewName);
                    // The copy has every flag off except i, so this file covers format i alone.
                    MailInformation info1 = minfo.copy();
                   for(int j=0;j<12;j++)
                   {
                     info1.setMailFormat(j,false);
                   }

                   info1.setMailFormat(i,true);

                   m.setNextInformation(comm,info1);

                    m.produceFile();
                    mailFileProduced  = true;
                    // Switches the format off in the caller's information, so the precision passes
                    // and the final step do not mail it a second time.
                    minfo.setMailFormat(i,false);
                }
                
    }
     /**
      * Mails the report in every selected format through one mail instance. Formats with their own
      * export style group are produced first. For precision-sensitive reports, the formats kept in
      * the current precision come next, then the deferred ones after a relayout. The final step
      * produces whatever is left, and one send covers every produced file. The format flags of
      * mailinformation are switched off as their files are made, and the whole object is cleared
      * after a successful send. Nothing happens when communicator is null.
      */
     void exportToMail(Communicator communicator,MailInformation mailinformation,String reportName,String viewName ,Map paramValues,Map fieldValues,JFieldValueNLSManager jfieldvaluenlsmanager)
        throws Exception
    {
        if(communicator != null)
        {
            mail mailinstance = new mail(null,MyMailAddress);
            if(mailAuthRequired )
                mailinformation.setAuthencatorMessage( mailAuthUser,mailAuthPassword,mailAuthHost);

               // formats asked in the other precision; they are mailed after a relayout
               boolean deferFormat0             =   false;
               boolean deferFormat10            =   false;
               boolean deferFormat4             =   false;
               boolean deferFormat3             =   false;
               boolean deferFormat8             =   false;
               boolean deferFormat7             =   false;
               boolean deferFormat6             =   false;
               boolean deferFormat9             =   false;
               boolean deferFormat1             =   false;
               boolean deferFormat5             =   false;
               boolean deferFormat2             =   false;
            RuntimeInfo curinfo =getCurRuntimeInfo(reportName);
            // Snapshot of the settings before any relayout below. The last step relayouts with it,
            // so the remaining formats are produced with the original precision and style group.
            EngineRuntimeInfo erunt = EngineRuntimeInfo.createEngineRuntimeInfo(curinfo);
            Hashtable styleg = getStyleGroups(reportName);

            if(styleg!=null&&styleg.size()>0)
            {
               // The order of these calls is the order in which the style group files are
               // produced.
               if(mailinformation.getMailFormat(8))
                     produceStyleGroupFile(mailinformation,mailinstance,reportName,viewName,styleg,8);
               if(mailinformation.getMailFormat(4))
                    produceStyleGroupFile(mailinformation,mailinstance,reportName,viewName,styleg,4);
               if(mailinformation.getMailFormat(7))
                     produceStyleGroupFile(mailinformation,mailinstance,reportName,viewName,styleg,7);
               if(mailinformation.getMailFormat(3))
                    produceStyleGroupFile(mailinformation,mailinstance,reportName,viewName,styleg,3);
               if(mailinformation.getMailFormat(6))
                    produceStyleGroupFile(mailinformation,mailinstance,reportName,viewName,styleg,6);
               if(mailinformation.getMailFormat(0))
                    produceStyleGroupFile(mailinformation,mailinstance,reportName,viewName,styleg,0);
               if(mailinformation.getMailFormat(2))
                    produceStyleGroupFile(mailinformation,mailinstance,reportName,viewName,styleg,2);
               if(mailinformation.getMailFormat(10))
                    produceStyleGroupFile(mailinformation,mailinstance,reportName,viewName,styleg,10);
               if(mailinformation.getMailFormat(9))
                    produceStyleGroupFile(mailinformation,mailinstance,reportName,viewName,styleg,9);
               if(mailinformation.getMailFormat(5))
                    produceStyleGroupFile(mailinformation,mailinstance,reportName,viewName,styleg,5);
               if(mailinformation.getMailFormat(1))
                    produceStyleGroupFile(mailinformation,mailinstance,reportName,viewName,styleg,1);
            }

            // Each selected format is either mailed in the current layout or deferred to a
            // relayout in the other precision, by its precise value.
            if( isPrecisionSensitive(reportName))
            {
                if(curinfo.isHighPrecision())
                {
                    // a precise value of 1 asks for low precision
                    if(mailinformation.getMailFormat(3))
                    {
                        if(mailinformation.getPrecise(3)==1)
                        {
                            deferFormat3 = true;
                            mailinformation.setMailFormat(3, false);
                        }
                    }
                    if(mailinformation.getMailFormat(8))
                    {
                        if(mailinformation.getPrecise(8)==1)
                        {
                            deferFormat8 = true;
                            mailinformation.setMailFormat(8, false);
                        }
                    }
                    if(mailinformation.getMailFormat(4))
                    {
                        if(mailinformation.getPrecise(4)==1)
                        {
                            deferFormat4 = true;
                            mailinformation.setMailFormat(4, false);
                        }
                    }
                    if(mailinformation.getMailFormat(7))
                    {
                        if(mailinformation.getPrecise(7)==1)
                        {
                            deferFormat7 = true;
                            mailinformation.setMailFormat(7, false);
                        }
                    }
                    if(mailinformation.getMailFormat(6))
                    {
                        if(mailinformation.getPrecise(6)==1)
                        {
                            deferFormat6 = true;
                            mailinformation.setMailFormat(6, false);
                        }
                    }
                    if(mailinformation.getMailFormat(0))
                    {
                        if(mailinformation.getPrecise(0)==1)
                        {
                            deferFormat0 = true;
                            mailinformation.setMailFormat(0, false);
                        }
                    }
                    if(mailinformation.getMailFormat(2))
                    {
                        if(mailinformation.getPrecise(2)==1)
                        {
                            deferFormat2 = true;
                            mailinformation.setMailFormat(2, false);
                        }
                    }
                    if(mailinformation.getMailFormat(10))
                    {
                        if(mailinformation.getPrecise(10)==1)
                        {
                            deferFormat10 = true;
                            mailinformation.setMailFormat(10, false);
                        }
                    }
                    if(mailinformation.getMailFormat(9))
                    {
                        if(mailinformation.getPrecise(9)==1)
                        {
                            deferFormat9 = true;
                            mailinformation.setMailFormat(9, false);
                        }
                    }
                    if(mailinformation.getMailFormat(5))
                    {
                        if(mailinformation.getPrecise(5)==1)
                        {
                            deferFormat5 = true;
                            mailinformation.setMailFormat(5, false);
                        }
                    }
                    if(mailinformation.getMailFormat(1))
                    {
                        if(mailinformation.getPrecise(1)==1)
                        {
                            deferFormat1 = true;
                            mailinformation.setMailFormat(1, false);
                        }
                    }

                    // Deferred formats were switched off above, so this fires only when some
                    // handled format stays in the current precision. Every flag still on,
                    // including index 11, goes into this file.
                    if(
                          (mailinformation.getMailFormat(3)&&!deferFormat3) ||
                          (mailinformation.getMailFormat(2)&&!deferFormat2) ||
                          (mailinformation.getMailFormat(0)&&!deferFormat0) ||
                          (mailinformation.getMailFormat(10)&&!deferFormat10) ||
                          (mailinformation.getMailFormat(8)&&!deferFormat8) ||
                          (mailinformation.getMailFormat(6)&&!deferFormat6) ||
                          (mailinformation.getMailFormat(9)&&!deferFormat9) ||
                          (mailinformation.getMailFormat(5)&&!deferFormat5) ||
                          (mailinformation.getMailFormat(1)&&!deferFormat1) ||
                          (mailinformation.getMailFormat(7)&&!deferFormat7) ||
                          (mailinformation.getMailFormat(4)&&!deferFormat4) )
                    {
                            mailinstance.setNextInformation(communicator, mailinformation);

                        mailinstance.produceFile();
                        mailFileProduced = true;
                        // Cleared so the final step sees no format left and does not mail these
                        // again.
                        for(int i = 0;i<12;i++)
                        {
                            mailinformation.setMailFormat(i,false);
                        }   
                    }


                    if(deferFormat0 || deferFormat10 || deferFormat4 || deferFormat3
                        || deferFormat8 || deferFormat7 || deferFormat6
                        || deferFormat9 || deferFormat5 || deferFormat1
                        || deferFormat2 )
                    {
                        // The deferred formats go into a second file from a low-precision relayout
                        // that keeps the current export style group.
                        EngineRuntimeInfo o3  = new EngineRuntimeInfo();
                        o3.setHighPrecision(false);
                        o3.setExportStyleGroup(curinfo.getExportStyleGroup());
                        relayout(reportName,o3);

                        Communicator comm = getCommunicator(reportName,viewName) ;

                        // Only the deferred formats are switched back on, so the second file holds
                        // exactly them.
                        for(int i=0;i<12;i++)
                        {
                          mailinformation.setMailFormat(i,false);
                        }
                        if(deferFormat0)mailinformation.setMailFormat(0,true);
                        if(deferFormat2)mailinformation.setMailFormat(2,true);
                        if(deferFormat10)mailinformation.setMailFormat(10,true);
                        if(deferFormat9)mailinformation.setMailFormat(9,true);
                        if(deferFormat1)mailinformation.setMailFormat(1,true);
                        if(deferFormat5)mailinformation.setMailFormat(5,true);
                        if(deferFormat3)mailinformation.setMailFormat(3,true);
                        if(deferFormat8)mailinformation.setMailFormat(8,true);
                        if(deferFormat7)mailinformation.setMailFormat(7,true);
                        if(deferFormat6)mailinformation.setMailFormat(6,true);
                        if(deferFormat4)mailinformation.setMailFormat(4,true);
                        mailinstance.setNextInformation(comm,mailinformation);
                     
                        mailinstance.produceFile();
                        mailFileProduced = true;
                                            for(int i = 0;i<12;i++)
                        {
                            mailinformation.setMailFormat(i,false);
                        }
                    }
                }
                else
                {
                    // a precise value of 2 asks for high precision
                    if(mailinformation.getMailFormat(3))
                    {
                        if(mailinformation.getPrecise(3)==2)
                        {
                            deferFormat3 = true;
                            mailinformation.setMailFormat(3, false);
                        }
                    }
                    if(mailinformation.getMailFormat(8))
                    {
                        if(mailinformation.getPrecise(8)==2)
                        {
                            deferFormat8 = true;
                            mailinformation.setMailFormat(8, false);
                        }
                    }
                    if(mailinformation.getMailFormat(4))
                    {
                        if(mailinformation.getPrecise(4)==2)
                        {
                            deferFormat4 = true;
                            mailinformation.setMailFormat(4, false);
                        }
                    }
                    if(mailinformation.getMailFormat(7))
                    {
                        if(mailinformation.getPrecise(7)==2)
                        {
                            deferFormat7 = true;
                            mailinformation.setMailFormat(7, false);
                        }
                    }
                    if(mailinformation.getMailFormat(6))
                    {
                        if(mailinformation.getPrecise(6)==2)
                        {
                            deferFormat6 = true;
                            mailinformation.setMailFormat(6, false);
                        }
                    }
                    if(mailinformation.getMailFormat(0))
                    {
                        if(mailinformation.getPrecise(0)==2)
                        {
                            deferFormat0 = true;
                            mailinformation.setMailFormat(0, false);
                        }
                    }
                    if(mailinformation.getMailFormat(2))
                    {
                        if(mailinformation.getPrecise(2)==2)
                        {
                            deferFormat2 = true;
                            mailinformation.setMailFormat(2, false);
                        }
                    }
                    if(mailinformation.getMailFormat(10))
                    {
                        if(mailinformation.getPrecise(10)==2)
                        {
                            deferFormat10 = true;
                            mailinformation.setMailFormat(10, false);
                        }
                    }
                    if(mailinformation.getMailFormat(9))
                    {
                        if(mailinformation.getPrecise(9)==2)
                        {
                            deferFormat9 = true;
                            mailinformation.setMailFormat(9, false);
                        }
                    }
                    if(mailinformation.getMailFormat(5))
                    {
                        if(mailinformation.getPrecise(5)==2)
                        {
                            deferFormat5 = true;
                            mailinformation.setMailFormat(5, false);
                        }
                    }
                    if(mailinformation.getMailFormat(1))
                    {
                        if(mailinformation.getPrecise(1)==2)
                        {
                            deferFormat1 = true;
                            mailinformation.setMailFormat(1, false);
                        }
                    }

                    if(
                            ((mailinformation.getMailFormat(3)) && (!deferFormat3) ) ||
                            ((mailinformation.getMailFormat(2)) && (!deferFormat2) ) ||
                            ((mailinformation.getMailFormat(0)) && (!deferFormat0) ) ||
                            ((mailinformation.getMailFormat(10)) && (!deferFormat10) ) ||
                            ((mailinformation.getMailFormat(8)) && (!deferFormat8) ) ||
                            ((mailinformation.getMailFormat(6)) && (!deferFormat6) ) ||
                            ((mailinformation.getMailFormat(9)) && (!deferFormat9) ) ||
                            ((mailinformation.getMailFormat(5)) && (!deferFormat5) ) ||
                            ((mailinformation.getMailFormat(1)) && (!deferFormat1) ) ||
                            ((mailinformation.getMailFormat(7)) && (!deferFormat7) ) ||
                            ((mailinformation.getMailFormat(4)) && (!deferFormat4) )
                            )
                        {
                            mailinstance.setNextInformation(communicator, mailinformation);

                            mailinstance.produceFile();
                            mailFileProduced = true;
                        for(int i = 0;i<12;i++)
                        {
                            mailinformation.setMailFormat(i,false);
                        }
                    }

                    if(deferFormat0 || deferFormat10 || deferFormat4 || deferFormat3
                        || deferFormat8 || deferFormat7 || deferFormat6
                        || deferFormat9 || deferFormat5 || deferFormat1
                        || deferFormat2)
                    {
                        // Same as the low-precision case, but the deferred formats are laid out in
                        // high precision.
                        EngineRuntimeInfo o3  = new EngineRuntimeInfo();
                        o3.setHighPrecision(true);

                        o3.setExportStyleGroup(curinfo.getExportStyleGroup());
                        relayout(reportName,o3);

                        Communicator comm = getCommunicator(reportName,viewName) ;

                        for(int i=0;i<12;i++)
                        {
                          mailinformation.setMailFormat(i,false);
                        }

                        if(deferFormat0)mailinformation.setMailFormat(0,true);
                        if(deferFormat2)mailinformation.setMailFormat(2,true);
                        if(deferFormat10)mailinformation.setMailFormat(10,true);
                        if(deferFormat9)mailinformation.setMailFormat(9,true);
                        if(deferFormat1)mailinformation.setMailFormat(1,true);
                        if(deferFormat5)mailinformation.setMailFormat(5,true);
                        if(deferFormat3)mailinformation.setMailFormat(3,true);
                        if(deferFormat8)mailinformation.setMailFormat(8,true);
                        if(deferFormat7)mailinformation.setMailFormat(7,true);
                        if(deferFormat6)mailinformation.setMailFormat(6,true);
                        if(deferFormat4)mailinformation.setMailFormat(4,true);
                            mailinstance.setNextInformation(comm,mailinformation);
                        mailinstance.produceFile();
                        mailFileProduced = true;
                                                            for(int i = 0;i<12;i++)
                        {
                            mailinformation.setMailFormat(i,false);
                        }
                    }
                }
            }

            try
            {
                if(mailinformation.isRSTFile())
                    mailinstance.setRSTInfo(reportName, viewName, paramValues, fieldValues, jfieldvaluenlsmanager);
                // Produces a file when nothing has been produced yet, even with no format
                // selected, or when any format flag is still on after the passes above.
                if((!mailFileProduced )||hasMailFormat(mailinformation))
                {
                        // Restores the snapshot taken at the start, undoing any relayout made by
                        // the style group or precision passes.
                        relayout(reportName,erunt);
                      mailinstance.setNextInformation(getCommunicator(reportName,viewName), mailinformation);
                        mailinstance.produceFile();
                }
                
                // One send for every file produced above. The information is cleared only after
                // the send returns.
                mailinstance.send();
                afterMailSent();
                mailinformation.clear();
            }catch(Exception exception)
            {
                throw exception;
            } finally {
                // Runs on failure too, so the mail instance is always cleared. mailinformation is
                // cleared only on success and keeps whatever format flags were still on when the
                // exception came.
                mailinstance.clear();
                curinfo = null;
                // mailFileProduced is a field, so it must be reset here. Otherwise the next call,
                // with no format left, would skip the final produce step.
                mailFileProduced= false;
            }
        }
        
    }

    /**
     * Tells whether any mail format is still selected.
     */
    private boolean hasMailFormat(MailInformation info)
    {
        // Checks all 12 slots, so index 11, which has no branch of its own in exportToMail, also
        // counts.
        for(int i=0;i<12;i++)
        {
            if(info.getMailFormat(i))
              return true;
        }
        return false;
    }
 /**
  * Mails every page named in the page ACL, each through its own mail instance filtered by that
  * page's permissions. A page uses its MailInformation when the tool has one, otherwise its
  * MailInfo, and is skipped when it has neither. A send failure propagates and stops the remaining
  * pages.
  */
 public void exportToMultiMail(MailInfoTool infotool) throws Exception {
		// Returns without sending when multi mail is off or there is no set engine, communicator,
		// security or ACL.
		if (getRptSetEngine() == null || !multiMailEnabled) {
			return;
		}
		Communicator communicator = getCommunicator();
		if (communicator == null || !setEngine.hasSecurity()) {
			return;
		}

		attachCommunicator(communicator);

		PageACL pageacl = getPageACL();
		if (pageacl == null) {
			return;
		}
		Enumeration enumeration = pageacl.keys();

		while (enumeration.hasMoreElements()) {
			String pageName = (String) enumeration.nextElement();

			int[] pagepermission = pageacl.get(pageName);
			MailInformation mailinformation = infotool
					.getMailInformation(pageName);
			if (mailinformation != null) {
				PageFilter pagefilter = null;
				// A page with no permission array gets an empty one, so every page is still mailed
				// through a PageFilter.
				if (pagepermission != null) {
					pagefilter = new PageFilter(communicator, pagepermission);
				}
				else
				    pagefilter = new PageFilter(communicator, new int[0]);

				mail mailinstance = new mail(pagefilter, MyMailAddress);
				if (mailAuthRequired)
					mailinstance.setAuthencatorMessage(mailAuthUser,
							mailAuthPassword, mailAuthHost);
				mailinstance.send(mailinformation);
			} else {
				MailInfo tmpinfo = infotool.getMailInfo(pageName);
				if (tmpinfo != null) {
					PageFilter pagefilter = null;
					if (pagepermission != null) {
						pagefilter = new PageFilter(communicator,
								pagepermission);
					}
					else
					    pagefilter = new PageFilter(communicator, new int[0]);
					mail mailinstance = new mail(pagefilter, MyMailAddress);
					if (mailAuthRequired)
						mailinstance.setAuthencatorMessage(mailAuthUser,
								mailAuthPassword, mailAuthHost);
					mailinstance.send(tmpinfo.to, tmpinfo.cc, tmpinfo.bcc,
							tmpinfo.subject, tmpinfo.content, tmpinfo.from, tmpinfo.smtpHost,
							tmpinfo.userName, tmpinfo.password, tmpinfo.format, tmpinfo.fileName,
							tmpinfo.zipped, tmpinfo.encrypted, tmpinfo.charset, true);
				}
			}
		}
	}

    /**
     * Mails each page of the ACL with its own page filter; send failures are logged and skipped.
     */
    public void exportToMultiMail(MailInfoTool mailinfotool,ExportInfo exportinfo) throws Exception
    {
        if( setEngine ==null||!multiMailEnabled)return;

        Communicator communicator = getChartDataCommunicator(exportinfo,false);
        // Security is checked for the report and view named in exportinfo.
        if( communicator ==null || !setEngine.hasSecurity(exportinfo.getReportName(),exportinfo.getViewName()) )return;
        attachCommunicator(communicator);
        PageACL pageacl = getPageACL();

        if( pageacl == null)return;

        Enumeration enumeration = pageacl.keys();
        while(enumeration.hasMoreElements())
        {
                String pageName = (String)enumeration.nextElement();
                int pagepermission[] = pageacl.get(pageName);
                MailInformation mailinfo = mailinfotool.getMailInformation(pageName);
                if(mailinfo != null)
                {
                    PageFilter privilegefilter = null;
                    if(pagepermission != null)
                        privilegefilter = new PageFilter(communicator, pagepermission);
                    else {
                        privilegefilter = new PageFilter(communicator, new int[0]);
                    }
                    mail mailinstance = new mail(privilegefilter,MyMailAddress);
                    if(mailAuthRequired)
                        mailinstance.setAuthencatorMessage(mailAuthUser,mailAuthPassword,mailAuthHost);
                    // A failure for one page is logged, and the loop goes on with the next page.
                    try
                    {
                        mailinstance.send(mailinfo);
                    }
                    catch(Exception exception)
                    {
                        JRLog.error(1, exception);
                    }
                } else
                {
                    MailInfo info = mailinfotool.getMailInfo(pageName);
                    if(info != null)
                    {
                        PageFilter privilegefilter = null;
                        if(pagepermission != null)
                            privilegefilter = new PageFilter(communicator, pagepermission);
                        else {
                            privilegefilter = new PageFilter(communicator, new int[0]);
                        }
                        mail mailinstance = new mail(privilegefilter,MyMailAddress);
                        if(mailAuthRequired)
                            mailinstance.setAuthencatorMessage(mailAuthUser,mailAuthPassword,mailAuthHost);
                        try
                        {
                            mailinstance.send(info.to, info.cc, info.bcc, info.subject, info.content, info.from, info.smtpHost, info.userName, info.password, info.format, info.fileName, info.zipped, info.encrypted, info.charset, true);
                        }
                        catch(Exception exception)
                        {
                            JRLog.error(1, exception);
                        }
                    }
                }
        }
    }


    // named where portions, keyed by category and then by type
    private Hashtable namedWherePortions = null;

    /**
     * Same as setNamedWherePortion("default", "default", where).
     */
    public void setNamedWherePortion(String where)
    {

        if(namedWherePortions==null)
          namedWherePortions = new Hashtable();

        if(namedWherePortions.get("default")!=null)
          ((Hashtable)namedWherePortions.get("default")).put("default",where);
        else{
            Hashtable myTable = new Hashtable();
            myTable.put("default",where);
            namedWherePortions.put("default",myTable);
        }
    }

    public void setNamedWherePortion(String category,String type,String where)
    {

        if(namedWherePortions==null)
          namedWherePortions = new Hashtable();

        // Null or empty category and type both fall back to "default", so
        // setNamedWherePortion(null, "", w) replaces the entry set by the one-argument form.
        if(category==null||category.length()==0 )category = "default";
        if(type==null||type.length()==0 )type = "default";

        // Adds to an existing category table rather than replacing it, so other types in the
        // category stay. A null where makes Hashtable.put throw NullPointerException.
        if(namedWherePortions.get(category)!=null)
          ((Hashtable)namedWherePortions.get(category)).put(type,where);
        else{
            Hashtable myTable = new Hashtable();
            myTable.put(type,where);
            namedWherePortions.put(category,myTable);
        }
    }

    // where portions, keyed by category and then by type
    private Hashtable wherePortions = null;

    /**
     * Same as setWherePortion("default", "default", where).
     */
    public void setWherePortion(String where)
    {
        if(wherePortions == null)
           wherePortions = new Hashtable();

        if(wherePortions.get("default")!=null)
          ((Hashtable)wherePortions.get("default")).put("default",where);
        else{
            Hashtable myTable = new Hashtable();
            myTable.put("default",where);
            wherePortions.put("default",myTable);
        }
    }

    public void setWherePortion(String category,String type,String where)
    {
        if(wherePortions==null)
         wherePortions = new Hashtable();
        if(category==null||category.length()==0 )category = "default";
        if(type==null||type.length()==0 )type = "default";

        // Adds to an existing category table rather than replacing it. A null where makes
        // Hashtable.put throw NullPointerException.
        if(wherePortions.get(category)!=null)
          ((Hashtable)wherePortions.get(category)).put(type,where);
        else{
            Hashtable myTable = new Hashtable();
            myTable.put(type,where);
            wherePortions.put(category,myTable);
        }
    }

    /**
     * Returns false when the universe is null, and also when ensureLoaded or the save throws. The
     * exception is dropped. The category passed is null, not the "default" the setters use.
     */
    public boolean saveWherePortion(String reportname,String type,String where){
        try
        {
          ensureLoaded();
          if(universe!=null)
          return universe.saveWherePortion(reportname,null,type,where);
        }catch(Exception e)
        {}
        return false;
    }

    /**
     * Returns false when the universe is null or when loading or saving throws.
     */
    public boolean saveWherePortion(String reportname,String category,String type, String where)
    {
        try
        {
             ensureLoaded();
             if(universe!=null)
                return universe.saveWherePortion(reportname,category,type,where);
        }catch(Exception e)
        {}
        return false;   
    }

    /**
     * Returns false when the universe is null or when loading or saving throws.
     */
    public boolean saveWherePortion(String username, String catalog, Vector queryinfo) {
    	try
        {
          ensureLoaded();
          if( (universe!=null))
              return universe.saveWherePortion(username, catalog, queryinfo);
        }catch(Exception e)
        {}
        return false;
    }

}
