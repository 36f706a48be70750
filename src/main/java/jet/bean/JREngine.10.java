package jet.bean;

import com.mirevo.common.api.JdbcDriversConfig;
import com.mirevo.util.JRLog;
import java.io.Externalizable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.util.List;
import java.util.Vector;
import jet.JRStopEngineException;
import jet.JResource;
import jet.cs.jacl.SecurityData;
import jet.datastream.Communicator;
import jet.export.ExpException;
import jet.export.ExportEngine;
import jet.export.print.JReportPrintListener;
import jet.export.xml.ExportToXML;
import jet.export.xml.XSSerializer;
import jet.log.JRLogger;
import jet.reportset.JetRptReportSet;
import jet.rptengine.EngineListener1;
import jet.rptengine.ExportFinishListener;
import jet.rptengine.FinishedListener;
import jet.server.api.engine.ReportEngine;
import jet.util.CPUToken;
import jet.util.EngineExecuter;
import jet.util.tokenChecker;
import org.w3c.dom.Element;

public class JREngine implements Externalizable, JReportPrintListener, EngineListener1, EngineExecuter, FinishedListener, ExportFinishListener, tokenChecker, ReportEngine
{
	public static final int GB;
	public static final int BIG5;
	private static String propertyNames[];
	private static JRLogger logger;
	private String defaultFlag = "no";
    private String extraText       = null;
    private boolean exportFlag = false;
    /**
     * This stays at its initial text until an export sets "OK", an error message or "Error!".
     */
    private String exportStatus = "No Report Load";
    private String errorMessage = "";
    private String pathText = null;
    private String tokenName = null;
    private Vector rtfFiles;
    private Vector xmlFiles;//xml文件的路径集合
    private String timeText;
    private int[] pageIndexes = null;
    static CPUToken cpuToken = null;
    /**
     * tokenState is -1 when idle and 1 while an export holds the CPU token.
     */
    private int tokenState = -1;
    private ExportToXML xmlExporter = null;
    public static int NLSSTATUS_ENABLE;
    private static SecurityData securityData;
    String infoText = null;
	private EngineErrorImpl engineError;
	JdbcDriversConfig driversConfig;
	private String communicatorName = "";
	Throwable lastError = null;
	private JRSetEngine       setEngine = null;
	/**
	 * extraName is non-null only during an export call. Each export sets it at the start and
	 * clears it at the end.
	 */
	private String extraName = null;


	/**
	 * Every public export sets extraName and the file flag for the call, and clears both
	 * afterwards. The clearing runs even when no communicator is available, so the next export
	 * starts from the same state.
	 */
	public boolean exportToPS(String fileName, boolean nomargin)
    {
        boolean result = false;
        this.extraName = getExtraNameTag(6);
        Communicator comm = getCommunicator();
        if(comm != null)
        {
        	enableFileFlag(null, null);
        	result = exportToPS(comm, fileName, nomargin);
        }
        this.extraName = null;
        disableFileFlag(null, null);
        return result;
    }

	public boolean exportToPS(OutputStream out, boolean nomargin) {
		boolean result = true;
		this.extraName = getExtraNameTag(6);
		Communicator comm = getCommunicator();
		if (comm != null) {
			enableFileFlag(null, null);
			PSParameter ep = new PSParameter();
			ep.setNoMargin(nomargin);
			try {
				ExportEngine.exportToPsStream(comm, out, ep,
						getErrorListeners());
			} catch (ExpException ex) {
				this.lastError = ex;
				handleExportError(ex);
				result = false;
			} catch (JRStopEngineException ex) {
				result = false;
			}
		}
		this.extraName = null;
		disableFileFlag(null, null);
		return result;
	}

    private boolean exportToPS(Communicator comm,String fileName,boolean nomargin)
	{
		boolean result = false;
		try
		{
            // An empty name falls back to the default file name plus ".ps". A null name throws
            // from equals().
            if (fileName.equals(""))
				fileName = (new StringBuffer()).append(getDefaultFileName()).append(".ps").toString();
			this.exportFlag = false;
            PSParameter ep = new PSParameter();
			ep.setNoMargin(nomargin);
            long start = System.currentTimeMillis();
            Timestamp s = new Timestamp(start);
            String ticket=(new StringBuffer()).append(toString()).append('@').toString();
            if(JRLog.isTrace(6))
                JRLog.trace(6, (new StringBuffer()).append(ticket).append("Export ps at@").append(s).toString());

			ExportEngine.exportToPsFile(comm, fileName, ep, getErrorListeners());
            long end = System.currentTimeMillis();
            Timestamp e = new Timestamp(end);
            JRLog.trace(4, (new StringBuffer()).append(ticket).append("SCHEDULE_EXPORT, [ELAPSED]:").append(end - start).append("[ms]").toString());
            // Success is judged by the file being on disk after export, not by the absence of an
            // exception.
            if (checkFileExists(fileName))
			{
				result = true;
				this.exportStatus = "OK";
			}
        }
        catch(FileNotFoundException e)
		{
			handleExportError(e);
        }
        catch(ExpException e)
		{
            this.lastError = e;
            handleExportError(e);
        }
		catch(JRStopEngineException e)
		{
		}
		return result;
    }

    private boolean exportToPS(Communicator comm,OutputStream out,boolean nomargin)
	{
		boolean result = false;
		PSParameter ep = new PSParameter();
		ep.setNoMargin(nomargin);

        try
		{
            long start = System.currentTimeMillis();
            Timestamp s = new Timestamp(start);
            String ticket = (new StringBuffer()).append(toString()).append('@').toString();
            if(JRLog.isTrace(6))
                JRLog.trace(6, (new StringBuffer()).append(ticket).append("Export ps stream at@").append(s).toString());
			ExportEngine.exportToPsStream(comm, out, ep, getErrorListeners());
            long end = System.currentTimeMillis();
            Timestamp e = new Timestamp(end);
            JRLog.trace(4, (new StringBuffer()).append(ticket).append("SCHEDULE_EXPORT, [ELAPSED]:").append(end - start).append("[ms]").toString());
            // A thread error sets the status text. Only error type 1 makes the stream export fail.
            if(getThreadError() != null)
			{
				this.exportStatus = getThreadError().getMessage();
				if(engineError.getErrorType() != 1)
					result = true;
			} else
			{
				this.exportStatus = "OK";
				result = true;
			}
        }
        catch(ExpException e)
		{
            this.lastError = e;
            handleExportError(e);
        }
		catch(JRStopEngineException e)
		{
		}
		return result;
    }

    /**
     * This exports the named result set with the pages in pageIndexes. The communicator's memory
     * is cleared after a normal return. An IOException is logged and gives false.
     */
    public boolean exportToRtf(String rstName,String fileName)
	{
		try
		{
            Communicator comm = getCommunicator(rstName, pageIndexes);
            boolean addQueryInt = exportToRtf(comm, fileName, false);
            comm.clearMem();
			return addQueryInt;
		}
		catch(IOException e)
		{
            if(logger.isErrorEnabled())
				logger.error("", e);
            return false;
		}
    }

    public boolean exportToRtf(String fileName)
    {
        boolean result = false;
        this.extraName = this.getExtraNameTag(8);
        Communicator comm = getCommunicator();
        if(comm != null)
        {
        	enableFileFlag(null, null);
        	result = exportToRtf(comm, fileName, false);
        }
        this.extraName = null;
    	disableFileFlag(null, null);
		return result;
    }

	public boolean exportToRtf(OutputStream out) {
		boolean result = false;
		this.extraName = this.getExtraNameTag(8);
		Communicator comm = getCommunicator();
		if(comm != null)
        {
			enableFileFlag(null, null);
			result = exportToRtf(comm, out, false);
        }
		this.extraName = null;
    	disableFileFlag(null, null);
		return result;
    }

	public boolean exportToRtf(String fileName, boolean nomargin) {
		boolean result = false;
		this.extraName = this.getExtraNameTag(8);
		Communicator comm = getCommunicator();
		if(comm != null)
        {
			enableFileFlag(null, null);
			result = exportToRtf(comm, fileName, nomargin);
        }
		this.extraName = null;
    	disableFileFlag(null, null);
		return result;
	}

	public boolean exportToRtf(OutputStream out, boolean nomargin) {
		boolean result = false;
		this.extraName = this.getExtraNameTag(8);
		Communicator comm = getCommunicator();
		if(comm != null)
        {
			enableFileFlag(null, null);
			result = exportToRtf(comm, out, nomargin);
        }
		this.extraName = null;
    	disableFileFlag(null, null);
		return result;
	}

	public boolean exportToRtf(String rstName, String fileName,
			boolean nomargin) {
		try {
			Communicator comm = getCommunicator(rstName, pageIndexes);
			boolean addQueryInt = exportToRtf(comm, fileName, nomargin);
			comm.clearMem();
			return addQueryInt;
		} catch (IOException e) {
			if (logger.isErrorEnabled())
				logger.error("", e);
			return false;
		}
	}

    /**
     * A CPU token is held for the whole export and handed back with the elapsed milliseconds. For
     * example, a start at 1000 and a release at 1250 reports 250. tokenState is 1 while the token
     * is held and -1 otherwise.
     */
    private boolean exportToRtf(Communicator comm,String fileName,boolean nomargin)
	{
		boolean result = false;
		// hold a CPU token while the export runs
		if(cpuToken != null)
		{
			cpuToken.checkToken(this, 0L, true);
			this.tokenState = 1;
		}
		long elapsed = System.currentTimeMillis();
        try
		{
			if (fileName.equals(""))
				fileName = (new StringBuffer()).append(getDefaultFileName()).append(".rtf")
						.toString();
			this.exportFlag = false;

            String path = fileName;
            File pathName = new File(path);
			String name = pathName.getName();
            String filePath = check(path);
            if(logger.isDebugEnabled())
            {           
    			logger.debug(
                    (new StringBuffer()).append("Trace info \n")
                            .append("Rtf file path:").append(filePath)
    					.append(", file name:").append(name)
    					.toString());        
            }  

   		 	RtfParameter ep = new RtfParameter();
            ep.setNoMargin(nomargin);
    		Timestamp s = new Timestamp(elapsed);
            String ticket= (new StringBuffer()).append(toString()).append('@').toString(); 
            if(JRLog.isTrace(6))
            {
    			JRLog.trace(6, 
    						(new StringBuffer()).append(ticket)
    					.append("Export rtf at@").append(s).toString());
            }
  			List files = ExportEngine.exportToRtfFile(comm, fileName, ep, getErrorListeners());
    		long endlong = System.currentTimeMillis();
            Timestamp e = new Timestamp(endlong);
            JRLog.trace(4, 
            		(new StringBuffer()).append(ticket).append("SCHEDULE_EXPORT, [ELAPSED]:").append(endlong - elapsed).append("[ms]")
                .toString());
    		// The previous RTF file list is replaced on every export. The result is true only if
    		// checkFiles accepts the new list.
    		this.rtfFiles =new Vector(files);
            if (checkFiles(this.rtfFiles))
			{
				result = true;
				this.exportStatus = "OK";
            }              
        }
        catch(FileNotFoundException e)
		{
            handleExportError(e);
        }
        catch(ExpException e)
		{
			this.lastError = e;
            handleExportError(e);
        }
		catch(JRStopEngineException e)
		{
		}
		catch(Exception e)
		{
			this.exportStatus = "Error!";
			if(logger.isErrorEnabled())
				logger.error("", e);
			this.errorMessage = e.getMessage();
		}
		if(cpuToken != null)
		{
			long l = System.currentTimeMillis() - elapsed;
			cpuToken.checkToken(this, l, false);
			this.tokenState = -1;
		}
		return result;
    }

    private void traceInfo(String s)
    {
        if(logger.isDebugEnabled())
            logger.debug((new StringBuffer()).append("Trace info \n").append(s).toString());
    }

    private boolean exportToRtf(Communicator comm,OutputStream out,boolean nomargin)
	{
		boolean result = false;
		// This returns before the token is taken, so there is nothing to release on a null stream.
		if(out == null)
		{
			traceInfo("rtf stream is null.");
			return false;
		}
		if(cpuToken != null)
		{
			cpuToken.checkToken(this, 0L, true);
			this.tokenState = 1;
		}
		long elapsedTime = System.currentTimeMillis();
		try
		{
			this.exportFlag = false;
			RtfParameter ep = new RtfParameter();
			ep.setNoMargin(nomargin);
			Timestamp s = new Timestamp(elapsedTime);
			String ticket = (new StringBuffer()).append(toString()).append('@').toString();
			if(JRLog.isTrace(6))
			{
				JRLog.trace(6, 
						(new StringBuffer()).append(ticket)
						.append("Export rtf stream at@").append(s).toString());
			}
			ExportEngine.exportToRtfStream(comm, out, ep, getErrorListeners());
			long endlong = System.currentTimeMillis();
			Timestamp e = new Timestamp(endlong);
			JRLog.trace(4, 
					(new StringBuffer()).append(ticket).append("SCHEDULE_EXPORT, [ELAPSED]:").append(endlong - elapsedTime).append("[ms]")
					.toString());
			if(getThreadError() != null)
			{
				this.exportStatus = getThreadError().getMessage();
				if(engineError.getErrorType() != 1)
					result = true;
			} else
			{
				this.exportStatus = "OK";
				result = true;
			}
		}
		catch(ExpException e)
		{
			this.lastError = e;
			handleExportError(e);
		}
		catch(JRStopEngineException e)
		{
		}
		if(cpuToken != null)
		{
			long l = System.currentTimeMillis() - elapsedTime;
			cpuToken.checkToken(this, l, false);
			this.tokenState = -1;
		}
		return result;
    }

    /**
     * This returns the stored list itself, which is null until an RTF file export has run.
     */
    public Vector getAllRtfFile()
	{
        return this.rtfFiles;
    }
    
    public boolean exportToXML(String fileName, boolean schemaFlag ,String schemaPath)
			throws ClassNotFoundException
	{
		boolean result = false;
		this.extraName = this.getExtraNameTag(9);
		Communicator comm = getCommunicator();
		if(comm != null)
        {
			enableFileFlag(null, null);
			result = exportToXML(comm, fileName, schemaFlag, schemaPath);
        }
		this.extraName = null;
    	disableFileFlag(null, null);
		return result;
	}
    
    public boolean exportToXML(String fileName, boolean nomargin, boolean schemaFlag)
    throws ClassNotFoundException
    {
        // This delegates with no schema path. schemaFlag becomes the only-data setting.
        return this.exportToXML(fileName, schemaFlag, null);
    }

    public boolean exportToXML(String rstName ,String fileName,boolean schemaFlag ,String schemaPath) throws ClassNotFoundException
	{
       try
		{
            Communicator comm = getCommunicator(rstName, pageIndexes);
            boolean addQueryInt = exportToXML(comm, fileName, schemaFlag ,schemaPath);
            comm.clearMem();
			return addQueryInt;
        }
		catch(IOException e)
		{
            if(logger.isErrorEnabled())
				logger.error("", e);
            return false;
        }
    }

    public boolean exportToXML(String rstName, String fileName,
	    boolean nomargin, boolean schemaFlag)
	    throws ClassNotFoundException
	{
	return this.exportToXML(rstName, fileName, schemaFlag, null);
    }

    /**
     * When rstName is set, the communicator is built from the result set and its page numbers.
     * Otherwise the current report and view of the report set fill in any missing names. Success
     * here rests on thread errors and ExpException only, not on a check for written files.
     */
    public boolean exportToXML(ExportInfo info,XmlParameter ep)
    throws ClassNotFoundException
	{
		boolean ns;
		String reportName = info.getReportName();
		String viewName = info.getViewName();
		String rstName = info.getRstName();
		String fileName = info.getFileName();
		Communicator comm = null;
		if(rstName != null)
		{
			int[] pNums = info.getPageNums();
			try
			{
				comm = getCommunicator(rstName, pNums, reportName, viewName);
			}
			catch(IOException e)
			{
				// The IOException is only recorded. comm stays null, so the branch below clears
				// the per-call state and returns false.
				this.lastError = e;
			}
		} else
		{
			// Without a report name, both names come from the report set's current report. A null
			// report set returns false before extraName is set.
			if(reportName == null) {
			    JetRptReportSet rptset = setEngine.getReportSet();
			    if (rptset == null)
			    	return false;
			    reportName = rptset.getCurReportId();
			    if(viewName == null)
				viewName = rptset.getReport(reportName).getCurViewName();
			}
			if(viewName == null) {
			    JetRptReportSet rptset = setEngine.getReportSet();
			    if (rptset == null)
			    	return false;
			    viewName = rptset.getReport(reportName).getCurViewName();
			}			
            // The name tag is built only on this path. The rstName path leaves extraName as it
            // was.
            this.extraName = this.buildIndexedName(reportName, 9);

			comm = getCommunicator(reportName, viewName);
			if(comm != null)
			{
				this.checkToken(comm);
			}
		}
		if(comm == null)
		{
            this.extraName = null;
            disableFileFlag(reportName, null);
			return false;
		} else
		{
			ns = true;
		}

		// The DOM check runs before the CPU token is taken, so this throw never leaves a token
		// held.
		try
		{
			Class class1 = Class.forName("org.w3c.dom.Document");
		}
		catch(ClassNotFoundException e)
		{
			throw new ClassNotFoundException(JResource.getMessage("RPT_XML3"));
		}
		if(cpuToken != null)
		{
			cpuToken.checkToken(this, 0L, true);
			this.tokenState = 1;
		}
		long elapsed = System.currentTimeMillis();
		try
		{
			this.exportFlag = false;
			Timestamp s = new Timestamp(elapsed);
			String ticket = (new StringBuffer()).append(toString()).append('@').toString(); 
			if(JRLog.isTrace(6))
				JRLog.trace(6, (new StringBuffer()).append(ticket).append("Export xml at@").append(s).toString());
			ep.setXmlFileName(fileName);
			// The file flag is switched on just before writing and switched off after the token is
			// released.
			this.enableFileFlag(null, null);		
			this.xmlFiles = ExportToXML.export(comm, ep, getErrorListeners());
			long endlong = System.currentTimeMillis();
			Timestamp e1 = new Timestamp(endlong);
			JRLog.trace(4, (new StringBuffer()).append(ticket).append("SCHEDULE_EXPORT, [ELAPSED]:").append(endlong - elapsed).append("[ms]")
					.toString());
			if(getThreadError() != null)
			{
				this.exportStatus = getThreadError().getMessage();
				// Only error type 1 counts as failure. Any other thread error is kept as the
				// status text, but the export still returns true.
				if(engineError.getErrorType() == 1)
					ns = false;
			} else
			{
				this.exportStatus = "OK";
			}
		}
		catch(ExpException e)
		{
			this.lastError = e;
			handleExportError(e);
			ns = false;
		}
		if(cpuToken != null)
		{
			long l = System.currentTimeMillis() - elapsed;
			cpuToken.checkToken(this, l, false);
			this.tokenState = -1;
		}
		this.extraName = null;
		disableFileFlag(reportName, null);
		return ns;
	}

    private boolean exportToXML(Communicator comm , String fileName,boolean schemaFlag ,String schemaPath)
		throws ClassNotFoundException {
		boolean result = false;
		try {
			Class class1 = Class.forName("org.w3c.dom.Document");
        } catch (ClassNotFoundException e) {
            throw new ClassNotFoundException(JResource.getMessage(
					"RPT_XML3"));
        }
        if (cpuToken != null) {
			cpuToken.checkToken(this, 0L, true);
			this.tokenState = 1;
        }
		long elapsed = System.currentTimeMillis();
        try {
			checkToken(comm);
        	this.exportFlag = false;
            Timestamp s = new Timestamp(elapsed);
            String ticket= (new StringBuffer()).append(toString()).append('@').toString();
            if(JRLog.isTrace(6))
            {
            	JRLog.trace(6, (new StringBuffer()).append(ticket).append("Export xml at@").append(s)
                        .toString());
            }
            // schemaFlag is passed as the only-data switch, and schemaPath may be null.
            XmlParameter ep = new XmlParameter();
            ep.setXmlFileName(fileName);
            ep.setOnlyData(schemaFlag);
            ep.setSchemaFile(schemaPath);
            this.xmlFiles = ExportToXML.export(comm, ep, getErrorListeners());
            long endlong = System.currentTimeMillis();
            Timestamp e = new Timestamp(endlong);
            JRLog.trace(4, (new StringBuffer()).append(ticket).append("SCHEDULE_EXPORT, [ELAPSED]:").append(endlong - elapsed).append("[ms]")
                .toString());
			// The XML file list is replaced before it is checked. Callers reading getAllXMLFile
			// see the list from the last export even when it failed.
			if (checkFiles(this.xmlFiles)) {
				this.exportStatus = "OK";
                result = true;
            } 
        }
		catch(FileNotFoundException e)
		{
			handleExportError(e);
		}
		catch(ExpException e)
		{
			handleExportError(e);
		}
		if(cpuToken != null)
		{
			long l = System.currentTimeMillis() - elapsed;
			cpuToken.checkToken(this, l, false);
			this.tokenState = -1;
		}
        return result;
    }

    public Vector getAllXMLFile()
	{
        return this.xmlFiles;
    }
    
	/**
	 * The timing around this call covers only building the exporter. Pages are produced later
	 * through publishXMLNextPage.
	 */
	public boolean exportToXMLObject(String rstName, boolean onlyData,
			String schemaPath) {
		try {
			Communicator comm = getCommunicator(rstName, pageIndexes);
        	
    		if(cpuToken != null)
    		{
    			cpuToken.checkToken(this, 0L, true);
    			this.tokenState = 1;
    		}
    		long elapsed = System.currentTimeMillis();
    		Timestamp s = new Timestamp(elapsed);
    		String ticket = (new StringBuffer()).append(toString()).append('@').toString();             
            if(JRLog.isTrace(6))
            {
				JRLog.trace(6, (new StringBuffer()).append(ticket)
						.append("Export xml object at@").append(s).toString());
            }
			boolean addQueryInt = createXmlExporter(comm, onlyData, schemaPath);
    		long endlong = System.currentTimeMillis();
    		Timestamp e = new Timestamp(endlong);
    		JRLog.trace(4, (new StringBuffer()).append(ticket).append(
    			"SCHEDULE_EXPORT, [ELAPSED]:").append(endlong - elapsed)
    			.append("[ms]").toString());
    		
			comm.clearMem();
    		return addQueryInt;
		} catch (IOException e) {
			if (logger.isErrorEnabled())
				logger.error("", e);
			return false;
        }
	} 
	
	public boolean exportToXMLObject(boolean onlyData, String schemaPath) {
		boolean flag = false;
		Communicator comm = getCommunicator();
		if (comm != null) {
			flag = createXmlExporter(comm, onlyData, schemaPath);
		}
		return flag;
	}

	// prepares a page-by-page XML exporter for getXMLSerializer and publishXMLNextPage
	private boolean createXmlExporter(Communicator comm, boolean onlyData, String schemaPath) {
		XmlParameter ep = new XmlParameter();
        ep.setOnlyData(onlyData);
        ep.setSchemaFile(schemaPath);

		this.xmlExporter = new ExportToXML(comm, ep);
		this.xmlExporter.setListeners(this.getErrorListeners());
        return true;
    } 
  
	public XSSerializer getXMLSerializer() {
		if (this.xmlExporter != null)
			return this.xmlExporter.getSerializer();
		return null;
	} 
  
	/**
	 * Returns false when no exporter has been created. An ExpException is reported and also gives
	 * false, which ends a paging loop.
	 */
	public boolean xmlHasNextPage() {
		if (this.xmlExporter != null) {
            try
			{
                return this.xmlExporter.hasNextPage();
            }
			catch(ExpException e)
			{
                handleExportError(e);
            }
        }
        return false;
    }
	/**
	 * Returns null when no exporter has been created.
	 */
	public Element publishXMLNextPage() {
		Element e = null;
		if (this.xmlExporter != null) {
			e = this.xmlExporter.publishNextPage();
        }
        return e;
    }	


}
