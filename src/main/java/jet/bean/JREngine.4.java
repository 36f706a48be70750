package jet.bean;
import com.mirevo.util.JRLog;
import java.awt.print.Pageable;
import java.io.Externalizable;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.JFrame;
import jet.JRStopEngineException;
import jet.datastream.Communicator;
import jet.export.print.JReportPrintListener;
import jet.export.print.JReportSwingPrintViewer_JDK12;
import jet.export.print.JReportSwingPrinter;
import jet.export.print.NoSuchPrintAttributeException;
import jet.ie.ConvertToJCommunicator;
import jet.ie.PJFCommunicator;
import jet.ie.RSDLoadControler;
import jet.ie.RSTExporter;
import jet.ie.RSTExporterFactory;
import jet.ie.RSTLoadControler;
import jet.ie.VersionException;
import jet.log.JRLogger;
import jet.log.JRLoggingUtil;
import jet.log.JRMemoryAppender;
import jet.report.JetRptReportPanel;
import jet.report.JetRptView;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.rptengine.EngineListener1;
import jet.rptengine.ExportFinishListener;
import jet.rptengine.FinishedListener;
import jet.rptengine.JCommunicator;
import jet.security.PageFilter;
import jet.server.api.engine.ReportEngine;
import jet.universe.JetUUniverse;
import jet.util.CPUToken;
import jet.util.EngineExecuter;
import jet.util.JFieldValueNLSManager;
import jet.util.RuntimeInfo;
import jet.util.tokenChecker;
import org.apache.log4j.NDC;

public class JREngine implements Externalizable ,JReportPrintListener,EngineListener1,EngineExecuter,FinishedListener,ExportFinishListener,tokenChecker,ReportEngine{
	private String statusMessage = "No Report Load";
    private String printStatus = "No print job";
    
    private SheetContainer sheetContainer;
    private JetUUniverse universe = null;
    
    private static int debug;

    public boolean save(String filePath) throws Exception {
    	boolean saved = false;
    	// The token is checked before any work is done. start is taken again once the communicator
    	// is attached, so the reported time covers only the export. With no communicator, the time
    	// since the method began is reported and false is returned.
    	if(cpuToken!=null){
    		cpuToken.checkToken(this,0L,true);
    		tokenState = 1;
    	}
    	Communicator communicator = getCommunicator(false);
        long start = System.currentTimeMillis();
        if (communicator != null) {
            elementAdded = false;
            attachCommunicator(communicator);
        	start = System.currentTimeMillis();
            RSTExporter exporter = RSTExporterFactory.createRSTExporter(0,filePath);
            
        	Object sheetContainer = null;
        	Object container = null;
            String reportSetId=drivers.getReportSet().getCurReportId();
            JetRptReport currentReport = drivers.getReportSet().getCurReport();
            String reportId = currentReport.getCurViewName();
            // A page-filtered communicator is converted to a JCommunicator before export. Any
            // other communicator goes to the exporter unchanged.
            if(communicator instanceof PageFilter){
            	JCommunicator jcomm =new ConvertToJCommunicator((PageFilter)communicator);
            	exporter.setCommunicators(reportSetId,reportId,jcomm);
            }else
            	exporter.setCommunicators(reportSetId,reportId, communicator);
            String [] reportAttachInfo =new String[]{currentReport.getDisplayName()};
            Vector reportAttachInfos =new Vector();
            reportAttachInfos.add(reportAttachInfo);
            Hashtable reportAttachInfoHash =new Hashtable();
            reportAttachInfoHash.put(reportSetId,reportAttachInfos);
            exporter.setReportAttachInfos(reportAttachInfoHash);
            
            JFieldValueNLSManager nlsManager = drivers.getNlsManager(reportSetId,reportId);
            if(nlsManager!=null)
            	exporter.setNLSManager(reportSetId,reportId,nlsManager);

            
            // Each report set gets one info row of {view name, description, view display name}. A
            // null description or display name is written as "".
            Hashtable infoHash =new Hashtable();
            Vector infos =new Vector();
            String [] info=new String[3];
            info[0] = reportId;
            if (currentReport.getDescription() != null)
            	info[1] = currentReport.getDescription();
            else
            	info[1] = "";

            JetRptView rptView = currentReport.getCurrentViewObject();
            if (rptView.displayName.get() != null)
            	info[2]=rptView.displayName.get();
            else
            	info[2]="";
            infos.add(info);
            infoHash.put(reportSetId,infos);
            exporter.setReportInfos(infoHash);
            
            exporter.saveRSTFile();
            exporter.clear();
            saved = true;
            // statusMessage becomes "OK" only after the file is written and the exporter cleared.
            statusMessage = "OK";
        }
        
        if(cpuToken!=null){
    		long current = System.currentTimeMillis();
    		cpuToken.checkToken(this,current-start,false);
    		tokenState = -1;
    	}
        
        return saved;
    }
    /**
     * Returns the page count of the current report's communicator. With no report set or no
     * communicator it sets statusMessage and returns -1.
     */
    public int getTotalPageNumber() {
        int nPage = -1;
        JetRptReportSet reportSet=drivers.getReportSet();
        if(reportSet != null) {
        	String reportId = reportSet.getCurReportId();
            Communicator communicator =drivers.getCommunicator(reportId,null,true);
            if(communicator != null) {
                return communicator.getPageNum(); 
            }
        }
        
        statusMessage = "No report load";
        return nPage;
    }
    public void printStart()
    {
        printStatus = "Busy";
    }

    /**
     * notified when one printing job finished
     * 
     */
    public void printEnd()
    {
        printStatus = "OK";
    }

    /**
     * Shortest form: no print service or request, the print dialog is shown, no progress dialog,
     * cmmAPI false.
     */
    public void printReport(){
    	printReport(null, null, true, false, false);
    }
    
    public void printReport(Object printService, Object printRequest, boolean isDialogDisplayed, 
    	boolean allowPrintProgressDlg, boolean cmmAPI)
    {
    	printReport(printService, printRequest, isDialogDisplayed, allowPrintProgressDlg, cmmAPI, false);
    }
    /**
     * Print the report.
     *
     */
    public void printReport(Object printService, Object printRequest, boolean isDialogDisplayed, 
    	boolean allowPrintProgressDlg, boolean cmmAPI, boolean multiCopies)
    {
    	printReport(printService, printRequest, isDialogDisplayed, allowPrintProgressDlg, cmmAPI, multiCopies, null);
    }
    
    public void printReport(Object printService,Object printRequest, boolean isDialogDisplayed,boolean allowPrintProgressDlg,
			boolean cmmAPI, boolean multiCopies, String printerJobDescriptionMode) {
        printReport(printService, printRequest, isDialogDisplayed, allowPrintProgressDlg, cmmAPI, multiCopies, 
        	printerJobDescriptionMode, null);
    }

    public void printReport(Object printService,Object printRequest, boolean isDialogDisplayed, boolean allowPrintProgressDlg,
			boolean cmmAPI, boolean multiCopies, String printerJobDescriptionMode,String printerNoStr)
    {
        Communicator communicator = getCommunicator();
        if(communicator != null) {
        	try{
        		JReportSwingPrinter.printInSameProcess(parentFrame,
        				communicator, printService,isDialogDisplayed, printRequest,
        				allowPrintProgressDlg,this,cmmAPI,false,multiCopies,printerJobDescriptionMode,printerNoStr);
        	}catch(JRStopEngineException e){
        	}
        }
    }
    public void printReport(Object printService,boolean isDialogDisplayed, Object printRequest,boolean allowPrintProgressDlg,
			JReportPrintListener printListener,int copies, String printerNoStr,Vector fromToPage,String jobName)throws NoSuchPrintAttributeException
    {
        Communicator communicator = getCommunicator(); 
        if(communicator != null){
        	try
	        {
	        	JReportSwingPrinter.printInSameProcess(parentFrame,
	        		communicator, printService, isDialogDisplayed, printRequest,
	        		allowPrintProgressDlg, printListener,copies,false,true,printerNoStr,fromToPage,jobName);
	        }
	        catch(NoClassDefFoundError error)
	        {  
	        	JReportSwingPrintViewer_JDK12.print(parentFrame, 
	        		communicator, null, true, null,
	        		allowPrintProgressDlg, null, false, true,printerNoStr);
	        }
	        catch(JRStopEngineException e){
	        	JRLog.trace(5, e);
	        }
        }
    }
    public void printReport(ExportInfo exportInfo,Object printService,boolean isDialogDisplayed, Object printRequest,boolean allowPrintProgressDlg,
    		JReportPrintListener printListener,int copies, String printerNoStr,Vector fromToPage,String jobName) throws NoSuchPrintAttributeException {
    	Communicator communicator=getJCommunicator(exportInfo);
    	if(communicator != null){
        	try
	        {
	        	JReportSwingPrinter.printInSameProcess(parentFrame,
	        		communicator,printService, isDialogDisplayed, printRequest,allowPrintProgressDlg,
	        		printListener,copies,false,true,printerNoStr,fromToPage,jobName);
	        }
	        catch(NoClassDefFoundError error)
	        {  
	        	JReportSwingPrintViewer_JDK12.print(parentFrame, 
	        		communicator, null, true, null,
	        		allowPrintProgressDlg, null, false, true,printerNoStr);
	        }
	        catch(JRStopEngineException e){
	        }
        }
	}

	/**
	 * Returns the status as it was, then resets it to "No report load" unless a job is still
	 * "Busy". A finished status can therefore be read only once.
	 */
	public String getPrintStatus()
    {
        String tmp = printStatus;

        if (!printStatus.equals("Busy"))
            printStatus = "No report load";
        
        return tmp;
    }

    public void setPrintStatus()
    {
        printStatus = "Printing";
    }
    
    /**
     * The Communicator itself serves as the Pageable, after being attached to this engine.
     */
    public Pageable ExportToPageable()
    {
        Communicator communicator = getCommunicator(); 
        attachCommunicator(communicator);
        return communicator;
    }
    
    private boolean elementAdded = false;
    
    public void exit() {
        // 60 * 1000 * 10 = 600000 ms, ten minutes. This is the same default that exit(Thread)
        // passes as 600 * 1000.
        exit(60 * 1000 * 10);
    }
    public void exit(int time) {
    	long exitStart = System.currentTimeMillis();
    	if(JRLog.isTrace(6))
    		JRLog.trace(6,new StringBuffer().append(getTraceHeader()).append("exit within ").append(time).toString());
    	// Time spent waiting for the token is not charged, because exitStart is taken again after
    	// checkToken returns. tokenState is 1 while the token is held and -1 after the final
    	// check.
    	if(cpuToken!=null){
    		cpuToken.checkToken(this,0L,true);
    		tokenState = 1;
    		exitStart = System.currentTimeMillis();
    	}

        // Each shutdown step catches Throwable on its own, so a failing stopReport still lets
        // threads stop and memory clear. Only the latest failure is kept in lastError.
        try
        {
        	String header = (new StringBuffer().append(toString()).append('@').toString());
            
            if (JRLog.isTrace(6)) {
				JRLog.trace(6,new StringBuffer().append(header).append("stopreport()").toString());
			}
            stopReport();
            if (JRLog.isTrace(6)) {
				JRLog.trace(6,new StringBuffer().append(header).append("end stop").toString());
			}
        }
        catch(Throwable tw){
        	lastError = tw;
        	JRLog.error(1, tw);
        }

        try
        {
        	String header = (new StringBuffer().append(toString()).append('@').toString());
        	if (JRLog.isTrace(6)) {
				JRLog.trace(6,new StringBuffer().append(header).append("stop all threads").toString());
			}
            stopAllThreads(time);
            if (JRLog.isTrace(6)) {
				JRLog.trace(6,new StringBuffer().append(header).append("end all threads").toString());
			}
        }
        catch(Throwable tw){
        	lastError = tw;
        	JRLog.error(1, tw);
        }

        try
        {
        	String header = (new StringBuffer().append(toString()).append('@').toString());
        	if (JRLog.isTrace(6)) {
				JRLog.trace(6,new StringBuffer().append(header).append("clear memory").toString());
			}
            clearMemory();
            if (JRLog.isTrace(6)) {
				JRLog.trace(6,new StringBuffer().append(header).append("end memory").toString());
			}
        }
        catch(Throwable tw){
        	lastError = tw;
        	JRLog.error(1, tw);
        }

        String header = (new StringBuffer().append(toString()).append('@').toString());
        if (universe != null){
            try{
            	// When exporting to an HTML file the universe is neither freed nor cleared. If
            	// free throws, the reference is still dropped.
            	if(!exportToHtmlFile){
            		if (JRLog.isTrace(6)) {
						JRLog.trace(6,new StringBuffer().append(header).append("free cat")
		                        .toString());
					}
            		universe.free();
		            universe = null;
		            if (JRLog.isTrace(6)) {
						JRLog.trace(6,new StringBuffer().append(header).append("end free cat")
		                        .toString());
					}
            	}
            }catch(Exception e){
            	JRLog.error(1, e);
            	universe = null;
            	if(logger.isErrorEnabled()){
            		logger.error("", e);
            	}
            }
        }

        if(reportPanel!=null){
        	reportPanel.free();
        	reportPanel = null;
        }
        
        
        
        if (reportSet != null) {

            if (JRLog.isTrace(6)) {
				JRLog.trace(6,new StringBuffer().append(header).append("free reportset")
                        .toString());
			}
        	reportSet.free();
        	reportSet = null;
            if (JRLog.isTrace(6)) {
				JRLog.trace(6,new StringBuffer().append(header).append("end free reportset")
                        .toString());
			}
        }

        clsInfo = null;
        clsInfos = null;

        if (drivers.getJndiContext() != null){
            try{
            	if (JRLog.isTrace(6)) {
					JRLog.trace(6,new StringBuffer().append(header).append("close jndi cnt")
	                        .toString());
				}
                drivers.getJndiContext().close();
            }catch(Throwable tw){
            	JRLog.error(1, tw);
            	if(logger.isErrorEnabled()){
            		logger.error("", tw);
            	}
            }
        }      

        // clearCaches() sets lastError back to null, so a failure recorded by the steps above is
        // no longer visible once exit returns.
        clearCaches();


		// debug is static and shared by every engine, so the decrement is guarded by the shared
		// bindLock.
		synchronized(bindLock){
			debug--;
		}
		
		if(logger.isDebugEnabled()){
			long exitTime = System.currentTimeMillis();
			Timestamp stamp = new Timestamp(exitTime);
			logger.debug(new StringBuffer().append("Trace info \n").append(toString()).append("@exit at@").append(stamp).append("@spend time@").append(exitTime-startTime).append("ms").toString());
		}
		// The final check reports the elapsed exit time, then release hands the token back.
		if(cpuToken!=null){
    		long current = System.currentTimeMillis();
    		cpuToken.checkToken(this,current-exitStart,false);
    		tokenState = -1;
    		cpuToken.release(this);
    	}
		

		// Release the memory appender namespace
		memoryAppender.releaseEngine(NDC.pop());
		JRLoggingUtil.removeNDC();
		NDC.remove();
		
    }
	private static JRLogger logger;
	private boolean cacheLoadedCatalogs=true;
	private static JRMemoryAppender memoryAppender;
	private String parameters="";
	private String communicatorName = "";
	private JFrame parentFrame = null;  
	private JetRptReportPanel reportPanel = null;
	private JetRptReportSet reportSet = null;
	public Communicator getCommunicator(String jrvFile ,int[] resultPages )throws IOException {
		Communicator communicator = null;
		try {
			RSTLoadControler controler = new RSTLoadControler(jrvFile);
			controler.openFile();
			String rid=null;
			String vid=null;
			Map reportInfos = controler.getReportInfos();
			Iterator reportInfoIt=reportInfos.keySet().iterator();
			// Only the first key the map's iterator yields is used. "noReportSet" leaves the view
			// id null. Otherwise the view id is element 0 of the first String[] stored under that
			// key.
			if(reportInfoIt.hasNext()){
				rid=(String)reportInfoIt.next();
				if(!rid.equals("noReportSet")){
					Vector vids=(Vector)reportInfos.get(rid);
					if(vids!=null&&vids.size()>0)			
						vid=((String[])vids.get(0))[0];
				}else vid=null;
			}
			communicator =	controler.getCommunicator(rid,vid);
			JFieldValueNLSManager nlsManager = controler.getNLSManager(rid,vid);
			// The controler stays open in cachedCatalogs, one vector per file, so loading the same
			// file twice keeps both controlers. clearCaches releases them all.
			if(cachedCatalogs==null){
				cachedCatalogs = new Hashtable();
			}
			Vector controlers = (Vector)cachedCatalogs.get(jrvFile);
			if(controlers==null){
				controlers = new Vector();
				cachedCatalogs.put(jrvFile,controlers);
			}
			controlers.add(controler);
			// The cast assumes that any communicator which comes with an NLS manager is a
			// PJFCommunicator. Otherwise a ClassCastException is thrown.
			if(nlsManager!=null)
				((PJFCommunicator)communicator).setFieldNLSManager(nlsManager);
			// When resultPages is given, the caller gets a PageFilter over those pages instead of
			// the loaded communicator.
			if(resultPages!=null){
				communicator = new PageFilter(communicator,resultPages);
			}
		}catch (VersionException e) {
			lastError = e;
			return null;
		}
        return communicator;       
    }
	Throwable lastError = null;
	private RuntimeInfo runtimeInfo = null;	
	static final Object bindLock = new Object();
	static CPUToken cpuToken;
	private int tokenState = -1;
    private JRSetEngine drivers = null;
    
	public Communicator getCommunicator(String reportFile, int[] resultPages, String reportId, String viewId) throws IOException {
        Communicator communicator = null;
		try {
			RSTLoadControler controler = new RSTLoadControler(reportFile);
			controler.openFile();
			Map reportInfos = controler.getReportInfos();
			Iterator reportInfoIt=reportInfos.keySet().iterator();
			// A null or blank reportId is replaced by the first key in the file. A caller-given
			// viewId is kept unless that key is "noReportSet". A null viewId is then resolved from
			// the first entry stored under reportId, even for "noReportSet".
			if((reportId==null||reportId.trim().length()==0)&&reportInfoIt.hasNext()){
				reportId=(String)reportInfoIt.next();
				if(reportId.equals("noReportSet")){					
					viewId=null;
				}
			}
			if(viewId==null){
				Vector vids=(Vector)reportInfos.get(reportId);
				if(vids!=null&&vids.size()>0)
					viewId=((String[])vids.get(0))[0];
			}
			communicator =	controler.getCommunicator(reportId,viewId);
			JFieldValueNLSManager nlsManager = controler.getNLSManager(reportId,viewId);
			if(cachedCatalogs==null){
				cachedCatalogs = new Hashtable();
			}
			Vector controlers = (Vector)cachedCatalogs.get(reportFile);
			if(controlers==null){
				controlers = new Vector();
				cachedCatalogs.put(reportFile,controlers);
			}
			controlers.add(controler);
			if(nlsManager!=null)
				((PJFCommunicator)communicator).setFieldNLSManager(nlsManager);
			if(resultPages!=null){
				communicator = new PageFilter(communicator,resultPages);
			}
			if(resultPages!=null){
				communicator = new PageFilter(communicator,resultPages);
			}
			

		}catch (VersionException e) {
			lastError = e;
			return null;
		}
        return communicator;       
	}
	public JCommunicator getJCommunicator() {
		JetRptReportSet reportSet=drivers.getReportSet();
		if(reportSet == null)
			return null;
		String reportId=reportSet.getCurReportId();
		return (JCommunicator)drivers.getCommunicator(reportId,null,true);
	}
    long exitTime;
    long startTime;
    private HashMap clsInfo;
    private HashMap clsInfos;
    private Hashtable cachedCatalogs;
    private Hashtable fileNames;
    private Hashtable firstLevelParams;
    /**
     * Does nothing when drivers is null.
     */
    public void stopAllThreads(Thread thread,int time) {
    	if(drivers != null)
    		drivers.stopAllThreads(thread,time);
    }
    /**
     * Release failures are ignored, so one controler that fails to clear does not stop the rest
     * from being released.
     */
    private void releaseLoadControler(Object controler){
    	if(controler instanceof RSTLoadControler){
    		try {
				((RSTLoadControler)controler).clear();
			} catch (VersionException e) {
			}
    	}else if(controler instanceof RSDLoadControler){
    		try {
				((RSDLoadControler)controler).clear();
			} catch (IOException e) {
			}
    	}    	
    }
    private void clearCaches()
    {
    	this.fileNames = null;
    	this.firstLevelParams = null;
    	runtimeInfo = null;
    	lastError = null;
    	// cacheLoadedCatalogs goes back to its initial value of true.
    	cacheLoadedCatalogs = true;
    	if(cachedCatalogs!=null){
    		Object controlers = null;
    		Enumeration controlersEnum = cachedCatalogs.elements();
    		while(controlersEnum.hasMoreElements()){
    			controlers = controlersEnum.nextElement();
    			for(int i=0;i<((Vector)controlers).size();i++){
    				releaseLoadControler(((Vector)controlers).get(i));
    			}
    		}
    		cachedCatalogs = null;
    	}
    }
    

    boolean exportToHtmlFile;
    String currentReportName = null;

	/**
	 * 600 * 1000 ms is ten minutes, the same default as exit().
	 */
	public void exit(Thread thread) {
        exit(thread, 600 * 1000);
    }
	/**
	 * Same shutdown sequence as exit(int), with the given thread passed to stopAllThreads. clsInfo
	 * and clsInfos are not cleared here.
	 */
	public void exit(Thread thread,int time) {
		long exitStart = System.currentTimeMillis();
    	if(cpuToken!=null){
    		cpuToken.checkToken(this,0L,true);
    		tokenState = 1;
    		exitStart = System.currentTimeMillis();
    	}

        try
        {
        	String header = (new StringBuffer().append(toString()).append('@').toString());
            
            if (JRLog.isTrace(6)) {
				JRLog.trace(6,new StringBuffer().append(header).append("stopreport()").toString());
			}
            stopReport();
            if (JRLog.isTrace(6)) {
				JRLog.trace(6,new StringBuffer().append(header).append("end stop").toString());
			}
        }
        catch(Throwable tw){
        	lastError = tw;
        	JRLog.error(1, tw);
        }

        try
        {
        	String header = (new StringBuffer().append(toString()).append('@').toString());
        	if (JRLog.isTrace(6)) {
				JRLog.trace(6,new StringBuffer().append(header).append("stop all threads").toString());
			}
            stopAllThreads(thread, time);
            if (JRLog.isTrace(6)) {
				JRLog.trace(6,new StringBuffer().append(header).append("end all threads").toString());
			}
        }
        catch(Throwable tw){
        	lastError = tw;
        	JRLog.error(1, tw);
        }

        try
        {
        	String header = (new StringBuffer().append(toString()).append('@').toString());
        	if (JRLog.isTrace(6)) {
				JRLog.trace(6,new StringBuffer().append(header).append("clear memory").toString());
			}
            clearMemory();
            if (JRLog.isTrace(6)) {
				JRLog.trace(6,new StringBuffer().append(header).append("end memory").toString());
			}
        }
        catch(Throwable tw){
        	lastError = tw;
        	JRLog.error(1, tw);
        }

        String header = (new StringBuffer().append(toString()).append('@').toString());
        if (universe != null){
            try{
            	if(!exportToHtmlFile){
            		if (JRLog.isTrace(6)) {
						JRLog.trace(6,new StringBuffer().append(header).append("free cat")
		                        .toString());
					}
            		universe.free();
		            universe = null;
		            if (JRLog.isTrace(6)) {
						JRLog.trace(6,new StringBuffer().append(header).append("end free cat")
		                        .toString());
					}
            	}
            }catch(Exception e){
            	JRLog.error(1, e);
            	universe = null;
            	if(logger.isErrorEnabled()){
            		logger.error("", e);
            	}
            }
        }

        if(reportPanel!=null){
        	reportPanel.free();
        	reportPanel = null;
        }
        
        
        
        if (reportSet != null) {

            if (JRLog.isTrace(6)) {
				JRLog.trace(6,new StringBuffer().append(header).append("free reportset")
                        .toString());
			}
        	reportSet.free();
        	reportSet = null;
            if (JRLog.isTrace(6)) {
				JRLog.trace(6,new StringBuffer().append(header).append("end free reportset")
                        .toString());
			}
        }

        if (drivers.getJndiContext() != null){
            try{
            	if (JRLog.isTrace(6)) {
					JRLog.trace(6,new StringBuffer().append(header).append("close jndi cnt")
	                        .toString());
				}
                drivers.getJndiContext().close();
            }catch(Throwable tw){
            	JRLog.error(1, tw);
            	if(logger.isErrorEnabled()){
            		logger.error("", tw);
            	}
            }
        }      

        clearCaches();


		synchronized(bindLock){
			debug--;
		}
		
		if(logger.isDebugEnabled()){
			long exitTime = System.currentTimeMillis();
			Timestamp stamp = new Timestamp(exitTime);
			logger.debug(new StringBuffer().append("Trace info \n").append(toString()).append("@exit at@").append(stamp).append("@spend time@").append(exitTime-startTime).append("ms").toString());
		}
		if(cpuToken!=null){
    		long current = System.currentTimeMillis();
    		cpuToken.checkToken(this,current-exitStart,false);
    		tokenState = -1;
    		cpuToken.release(this);
    	}
		

		// Release the memory appender namespace
		memoryAppender.releaseEngine(NDC.pop());
		JRLoggingUtil.removeNDC();
		NDC.remove();
		
	}
}
