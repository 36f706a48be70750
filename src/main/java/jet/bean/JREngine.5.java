package jet.bean;
import com.mirevo.util.JRLog;
import com.mirevo.util.JRPatternLayout;
import java.io.Externalizable;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import jet.css.CssStyleSheetManager;
import jet.dataengine.api.query.SpecialFields;
import jet.datastream.Communicator;
import jet.export.print.JReportPrintListener;
import jet.formula.ParamDesc;
import jet.log.JRLogger;
import jet.log.JRLoggingEvent;
import jet.log.JRLoggingUtil;
import jet.report.JetRptReportPanel;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptReportSet;
import jet.rptengine.EngineListener1;
import jet.rptengine.ExportFinishListener;
import jet.rptengine.FinishedListener;
import jet.rptengine.JCommunicator;
import jet.rptservice.engine.JRptSetEngine;
import jet.server.api.engine.ReportEngine;
import jet.universe.JetUUniverse;
import jet.util.EngineExecuter;
import jet.util.StringTools;
import jet.util.tokenChecker;

import org.apache.log4j.ConsoleAppender;

public class JREngine implements Externalizable, JReportPrintListener, EngineListener1, EngineExecuter, FinishedListener, ExportFinishListener, tokenChecker, ReportEngine
{
	private static JRLogger logger = null;
	private String paramText = "", reportName = "", catName = "", udoText = "", serverPort = "", basePath = "";
	private String flagValue = "no", statusMessage = "No Report Load", reasonText = "";
	private Thread workerThread = null;
	private SheetContainer sheetContainer;
	private boolean statusOk = false, hasParams = false, cacheEnabled = true;
	private String checkText = null;
	private JetUUniverse catalogHandle = null;
	public static int NLSSTATUS_ENABLE, NLSSTATUS_DISABLE, NLSSTATUS_AUTO;
	String currentReportName = null;
	private static ConsoleAppender consoleAppender;
	private JetRptReportPanel reportPanel = null;
	private JetRptReportSet trayReportSet = null;
	private JetRptReportSet printerReportSet = null;
	private EngineErrorImpl errorImpl;
	boolean catalogLoaded;
	private int catalogIndex = 0;
	private String communicatorName = "";
	private String connectionName = null;
	Throwable lastError = null;
	private Vector currentView = null;
	Vector dataContainers = null;
	private JRSetEngine engine = null;
	private Locale localeSetting;
	public void clearMemory()
	{
		if (engine != null)
		{
			engine.clearMem();
		}
	}

	public void stopAllThreads(int paramInt)
	{
		if (engine != null)
		{
			engine.stopAllThreads(paramInt);
		}
	}

	public Communicator getCommunicator()
	{
		// engine must already be set. Null is returned when no report set is loaded.
		JetRptReportSet localJetRptReportSet = engine.getReportSet();
		if (localJetRptReportSet == null)
		{
			return null;
		}
		return getCommunicator(localJetRptReportSet.getCurReportId());
	}

	public Communicator getCommunicator(boolean paramBoolean)
	{
		JetRptReportSet localJetRptReportSet = engine.getReportSet();
		if (localJetRptReportSet == null)
		{
			return null;
		}
		return getCommunicator(localJetRptReportSet.getCurReportId(), null, paramBoolean);
	}

	public void stopReport()
	{
		if (engine != null)
		{
			engine.stopReportSet();
		}
		this.statusOk = false;
		this.statusMessage = "Stop Report run";
	}

	public void stopReportSet()
	{
		if (engine != null)
		{
			engine.stopReportSet();
		}
		this.statusOk = false;
		this.statusMessage = "Stop Report run";
	}

	public void stopReport(String[] paramArrayOfString, Vector[] paramArrayOfVector)
	{
		if (engine != null)
		{
			engine.stopReport(paramArrayOfString, paramArrayOfVector);
		}
		this.statusOk = false;
		this.statusMessage = "Stop Report running.";
	}

	public void stopReport(String paramString1, String paramString2)
	{
		if (engine != null)
		{
			engine.stopReport(paramString1, paramString2);
		}
		this.statusOk = false;
		this.statusMessage = "Stop Report running.";
	}

	public void setShowInfoLevel(int paramInt)
	{
		JRLogger.setDebugLevel(paramInt);
		if (!JRLogger.hasConsoleOrFileAppender())
		{
			JRPatternLayout localJRPatternLayout = new JRPatternLayout();
			// A single console appender is kept in a static field and reused, so repeated calls do
			// not create new ones. It is attached only when no console or file appender exists.
			if (consoleAppender == null)
			{
				consoleAppender = new ConsoleAppender(localJRPatternLayout);
			}
			JRLogger.getRootLogger().addAppender(consoleAppender);
		}
	}

	public void closeLog()
	{
	}

	public boolean setLogFile(String paramString)
	{
		return JRLoggingUtil.configLog(paramString);
	}

	public void writeExternal(ObjectOutput paramObjectOutput)
			throws IOException
	{
		paramObjectOutput.writeObject(this.paramText);
		paramObjectOutput.writeObject(this.reportName);
		paramObjectOutput.writeObject(this.catName);
		paramObjectOutput.writeObject(this.serverPort);
		paramObjectOutput.writeObject(this.flagValue);
	}

	public void readExternal(ObjectInput paramObjectInput)
			throws IOException, ClassNotFoundException
	{
		this.paramText = ((String)paramObjectInput.readObject());
		this.reportName = ((String)paramObjectInput.readObject());
		this.catName = ((String)paramObjectInput.readObject());
		this.serverPort = ((String)paramObjectInput.readObject());
		// The fifth value is the flag written by writeExternal, but it goes through setLoadReport
		// instead of being assigned to flagValue. Reads must stay in the same order and count as
		// the writes in writeExternal.
		setLoadReport((String)paramObjectInput.readObject());
	}

	public String getStatus()
	{
		// Messages are appended to the current statusMessage, so a later call adds the error
		// sections again.
		Vector localVector1 = getErrors();
		int i = 0;
		if (localVector1 != null)
		{
			i = localVector1.size();
		}
		// statusOk with any message other than "OK" is treated as no report loaded.
		if ((this.statusOk) && (!this.statusMessage.equals("OK")))
		{
			this.statusMessage = "No Report Load";
			this.statusOk = false;
		}
		if (i > 0)
		{
			this.statusMessage = (this.statusMessage + "\n\nThe following error occurred while running the report:\n\n");
			for (int j = 0; j < i; j++)
			{
				JRLoggingEvent localJRLoggingEvent = (JRLoggingEvent)localVector1.elementAt(j);
				if (!StringTools.nullOrAllSpaces((String)localJRLoggingEvent.getMessage()))
				{
					this.statusMessage = (this.statusMessage + "=========" + localJRLoggingEvent.getMessage() + "\n\n");
				}
				else if (localJRLoggingEvent.getThrowableInformation() != null)
				{
					this.statusMessage = (this.statusMessage + "=========" + stackTraceText(localJRLoggingEvent) + "\n");
				}
			}
		}
		Vector localVector2 = this.errorImpl.getErrors();
		int k = 0;
		if (localVector2 != null)
		{
			k = localVector2.size();
		}
		if (k > 0)
		{
			this.statusMessage = (this.statusMessage + "\n\nThe following error occurred while running the report:\n\n");
			for (int m = 0; m < k; m++)
			{
				String str = ((Throwable)localVector2.elementAt(m)).getMessage();
				if (!StringTools.nullOrAllSpaces(str))
				{
					this.statusMessage = (this.statusMessage + "=========" + str + "\n\n");
				}
			}
		}
		if (this.lastError != null)
		{
			this.statusMessage = (this.statusMessage + "\n\nThe following error occurred while running the report:\n\n");
			this.statusMessage += this.lastError;
		}
		// A null message becomes empty and still counts as OK.
		if (this.statusMessage == null)
		{
			if (logger.isDebugEnabled())
			{
				logger.debug("Trace info \nPrompt info is a null string");
			}
			this.statusMessage = "";
			this.statusOk = true;
		}
		else if (!this.statusMessage.equals("No Report Load"))
		{
			this.statusOk = true;
		}
		// Errors recorded by errorImpl turn off caching for this engine.
		if (k > 0)
		{
			this.cacheEnabled = false;
		}
		return this.statusMessage;
	}

	private static String stackTraceText(JRLoggingEvent paramJRLoggingEvent)
	{
		String str1 = "";
		String[] arrayOfString = paramJRLoggingEvent.getThrowableInformation().getThrowableStrRep();
		// No string representation gives an empty string.
		if ((arrayOfString != null) && (arrayOfString.length > 0))
		{
			for (int i = 0; i < arrayOfString.length; i++)
			{
				str1 = str1 + arrayOfString[i] + "\n";
			}
			return str1;
		}
		return str1;
	}

	public String getReason()
	{
		// An empty reason falls back to errorImpl's status, and that value is kept for later
		// calls.
		if ((this.reasonText == null) || (this.reasonText.length() == 0))
		{
			this.reasonText = this.errorImpl.getStatus();
		}
		return this.reasonText;
	}

	public boolean hasParameter()
	{
		return this.hasParams;
	}

	public RptInfo getRptInfo()
	{
		RptInfo localRptInfo = new RptInfo();
		if (getRptSetEngine() != null)
		{
			List localList = ObjectLogicFactory.getReportLogic().getUsedDataSet(this.engine.getReportSet().getCurReport());
			Vector localVector = new Vector(localList);

			SpecialFields localObject = null;
			// Special fields come from the first data set the current report uses, or from null
			// when it uses none.
			if (!localVector.isEmpty())
			{
				JetRptDataSet localJetRptDataSet = (JetRptDataSet)localVector.get(0);
				localObject = this.engine.getSpecialFields(localJetRptDataSet.getName());
			}
			else
			{
				localObject = this.engine.getSpecialFields(null);
			}

			String str = ((SpecialFields)localObject).getUserName().toString();

			localRptInfo.setUserName(str == null ? "" : str);
			Communicator localCommunicator = getCommunicator();
			localRptInfo.setPageNum(localCommunicator.getPageNum());
			localRptInfo.setRecordNum(((JCommunicator)localCommunicator).getRecNum());

			// Timestamp.valueOf needs "yyyy-mm-dd hh:mm:ss[.f...]". A print date or time in
			// another form throws IllegalArgumentException.
			localRptInfo.setPrintStart(Timestamp.valueOf(((SpecialFields)localObject).getPrintDate().toString() + ' ' + ((SpecialFields)localObject).getPrintTime()));
			// The end time is the moment of this call, not the time the report finished.
			localRptInfo.setPrintEnd(new Timestamp(System.currentTimeMillis()));
		}
		return localRptInfo;
	}

	public Vector getStyleGroupNames()
	{
		return new Vector(CssStyleSheetManager.getSupportStyleNameList());
	}

	public String getCurrStlGrpName()
	{
		// Lookup order: panel, then printer report set, then tray report set.
		String str = null;
		if (this.reportPanel != null)
		{
			str = this.reportPanel.stlGroup.get();
		}
		else if (this.printerReportSet != null)
		{
			String localObject1 = this.printerReportSet.getCurReportId();
			str = this.printerReportSet.getReport(localObject1).stlGroup.get();
		}
		else if (this.trayReportSet != null)
		{
			String localObject2 = this.trayReportSet.getCurReportId();
			str = this.trayReportSet.getReport(localObject2).stlGroup.get();
		}
		else
		{
			// With no panel or report set open, a temporary report set is opened just to read the
			// style group and is freed afterwards.
			Object localObject2 = null;
			boolean bool = false;
			// bool records whether this call loaded the catalog, so only a catalog loaded here is
			// freed again.
			if (getCatalog() == null)
			{
				bool = ensureLoaded();
			}
			try
			{
				localObject2 = openReportSet(this.reportName, null, getCatalog());
			}
			catch (Exception localException)
			{
				if ((bool) && (this.catalogHandle != null))
				{
					this.catalogHandle.free();
					this.catalogHandle = null;
				}
				// If the report cannot be opened, null is returned.
				return str;
			}
			str = ((JetRptReportSet)localObject2).getReport(((JetRptReportSet)localObject2).getCurReportId()).stlGroup.get();
			((JetRptReportSet)localObject2).free();
			localObject2 = null;
			if ((bool) && (this.catalogHandle != null))
			{
				this.catalogHandle.free();
				this.catalogHandle = null;
			}
		}
		return str;
	}

	public boolean canRunReport()
	{
		// With no report set engine there is nothing running, so a report may run.
		boolean bool = true;
		JRptSetEngine localObject = getRptSetEngine();
		if (localObject != null)
		{
			bool = !((JRptSetEngine)localObject).isRunning();
			bool = (bool) && (!((JRptSetEngine)localObject).isStopping());
		}
		return bool;
	}

	/**
	 * Only keys that already exist in the target, in upper case, are overwritten. New names are
	 * never added to the target.
	 */
	private void copyMatchingParams(Hashtable paramHashtable1, Hashtable paramHashtable2)
	{
		Enumeration localEnumeration = paramHashtable2.keys();
		while (localEnumeration.hasMoreElements())
		{
			String str = (String)localEnumeration.nextElement();
			if (paramHashtable1.get(str.toUpperCase()) != null)
			{
				paramHashtable1.put(str.toUpperCase(), paramHashtable2.get(str));
			}
		}
	}

	private Vector collectParams(Vector paramVector, boolean paramBoolean1, boolean paramBoolean2)
	{
		// Parameters named in the sort list come first, in sort order. All others follow in
		// hashtable order. Null or empty input gives an empty vector.
		Vector localVector1 = new Vector();
		if ((paramVector != null) && (paramVector.size() > 0))
		{
			// Any exception here is swallowed. The caller then gets whatever was collected up to
			// that point, which may be empty.
			try
			{
				List localList = ObjectLogicFactory.getReportSetLogic().getSortParameters(this.engine.getReportSet(), null);
				Hashtable localHashtable2 = ParamDesc.changedVectorToHash(paramVector);
				Hashtable localHashtable3 = this.engine.getParamsBuffer();
				if (ParamDesc.hasNestedPara(localHashtable2))
				{
					localHashtable2 = RegisterUDO(localHashtable2, paramBoolean1);
				}
				Hashtable localHashtable4 = new Hashtable(localHashtable2.size());
				copyMatchingParams(localHashtable3, localHashtable2);
				if (paramBoolean2)
				{
					addReferedParameters(localHashtable3, localHashtable2);
				}
				if (localList != null)
				{
					int i = localList.size();
					for (int j = 0; j < i; j++)
					{
						String str1 = (String)((Vector)localList).elementAt(j);
						// Names are compared in upper case, so a parameter matched under either
						// spelling is never added twice by the loop below.
						String str2 = str1.toUpperCase();
						Object localObject = localHashtable2.get(str1);
						if (localObject == null)
						{
							localObject = localHashtable2.get(str2);
						}
						if (localObject != null)
						{
							localHashtable4.put(str2, localObject);
							localVector1.addElement(localObject);
						}
					}
				}
				Enumeration localEnumeration = localHashtable2.keys();
				while (localEnumeration.hasMoreElements())
				{
					String str3 = (String)localEnumeration.nextElement();
					if (localHashtable4.get(str3.toUpperCase()) == null)
					{
						localVector1.addElement(localHashtable2.get(str3));
					}
				}
				// This becomes the working list that the parameter-change paths edit in place.
				this.dataContainers = localVector1;
				cacheLoadedCatalogs(localVector1, null);
			}
			catch (Exception localException)
			{
			}
		}
		return localVector1;
	}

	public Vector getReportParams()
			throws Exception
	{
		Vector localVector1 = this.engine.getParameters();
		if (JRLog.isTrace(6))
		{
			JRLog.trace(6, afterNewTree() + "getReportParams() ori:" + localVector1);
		}
		Vector localVector2 = collectParams(localVector1, false, true);
		if (JRLog.isTrace(6))
		{
			JRLog.trace(6, afterNewTree() + "getReportParams() " + localVector2);
		}
		return localVector2;
	}

	public Vector getReportParams(int paramInt)
			throws Exception
	{
		Vector localVector = this.engine.getReportParameters(paramInt);
		return collectParams(localVector, true, true);
	}

	public Vector getReportParams(int paramInt, boolean paramBoolean)
			throws Exception
	{
		Vector localVector = this.engine.getReportParameters(paramInt);
		return collectParams(localVector, paramBoolean, true);
	}

	public Hashtable getReportParamNames(int paramInt)
			throws Exception
	{
		if (JRLog.isTrace(6))
		{
			JRLog.trace(6, afterNewTree() + "getReportParamNames() " + paramInt);
		}
		Hashtable reportParamNames = this.engine.getParameterNames(paramInt);
		if (JRLog.isTrace(6))
		{
			JRLog.trace(6, afterNewTree() + "getReportParamNames() " + reportParamNames);
		}
		return reportParamNames;
	}

	public Vector getReportParams(Vector paramVector)
			throws Exception
	{
		Vector localVector1 = null;
		this.currentView = paramVector;
		JRLog.indent(toString());
		long l1 = System.currentTimeMillis();
		if (JRLog.isTrace(6))
		{
			JRLog.trace(6, "getReportParams(" + paramVector + ")");
		}
		String[] arrayOfString = new String[paramVector.size()];
		for (int i = 0; (paramVector != null) && (i < paramVector.size()); i++)
		{
			arrayOfString[i] = ((String)paramVector.get(i));
		}
		localVector1 = this.engine.getViewParameters(arrayOfString);
		if (JRLog.isTrace(6))
		{
			JRLog.trace(6, afterNewTree() + "getReportParams() ori:" + localVector1);
		}
		Vector localVector2 = collectParams(localVector1, false, true);
		if (JRLog.isTrace(6))
		{
			JRLog.trace(6, afterNewTree() + "getReportParams() :" + localVector2);
		}
		long l2 = System.currentTimeMillis();
		if (JRLog.isTrace(6))
		{
			JRLog.trace(6, "getReportParams(), [ELAPSED]:" + (l2 - l1) + "[ms]");
		}
		JRLog.deIndent(toString());
		return localVector2;
	}

	public Vector getReportParams(String paramString)
			throws Exception
	{
		return getReportParams(paramString, false);
	}

	public Vector getReportParams(String paramString, boolean paramBoolean)
			throws Exception
	{
		if (JRLog.isTrace(6))
		{
			JRLog.trace(6, afterNewTree() + "getReportParams() :" + paramBoolean);
		}
		// The user name is set before the parameters of report 0 are read.
		setUserName(paramString);
		Vector localVector1 = this.engine.getReportParameters(0);
		if (JRLog.isTrace(6))
		{
			JRLog.trace(6, afterNewTree() + "getReportParams() ori:" + localVector1);
		}
		// Parameters are converted before being collected, unlike the other overloads.
		convertParams(localVector1);
		Vector localVector2 = collectParams(localVector1, paramBoolean, true);
		if (JRLog.isTrace(6))
		{
			JRLog.trace(6, afterNewTree() + "getReportParams():" + localVector2);
		}
		return localVector2;
	}

	public Vector getReportParams(String paramString1, String paramString2, String paramString3, boolean paramBoolean)
			throws Exception
	{
		Vector localVector = null;
		ParamDesc localParamDesc = null;
		if (JRLog.isTrace(6))
		{
			JRLog.trace(6, "getReportParams(" + paramString1 + "," + paramString2 + "," + paramString3 + "," + paramBoolean);
		}
		if (paramString2 != null)
		{
			int i = this.dataContainers == null ? 0 : this.dataContainers.size();
			int k = 0;
			for (int m = 0; m < i; m++)
			{
				localParamDesc = (ParamDesc)this.dataContainers.elementAt(m);
				if (localParamDesc.name.equalsIgnoreCase(paramString2))
				{
					k = 1;
					break;
				}
			}
			// A named parameter that is not in dataContainers gives null, not an empty list.
			if (k == 0)
			{
				return null;
			}
		}
		else if ((!paramBoolean) && (this.dataContainers != null))
		{
			Enumeration localEnumeration = getParamDescs().elements();
			while (localEnumeration.hasMoreElements())
			{
				ParamDesc localObject2 = (ParamDesc)localEnumeration.nextElement();
				// A full refresh, with no changed parameter, clears every "referred by" mark
				// before the parameters are collected again.
				localObject2.clearReferedBy();
			}
		}
		// With no new value given, the changed parameter's default value is used.
		if ((paramString3 == null) && (localParamDesc != null))
		{
			paramString3 = localParamDesc.getDefaultValue();
		}
		Object localObject1;
		if (!paramBoolean)
		{
			localObject1 = getReportParams(paramString1, localParamDesc, paramString3, false);
			int j = ((Vector)localObject1).size();
			for (int n = 0; n < j; n++)
			{
				Object localObject2 = ((Vector)localObject1).elementAt(n);
				if (!this.dataContainers.contains(localObject2))
				{
					this.dataContainers.add(localObject2);
				}
			}
			localVector = (Vector)localObject1;
		}
		else if ((paramString2 != null) && (this.dataContainers != null))
		{
			// The list is rebuilt only when the changed parameter is unknown, is itself a
			// parameter, or is referenced by others. Otherwise the current dataContainers list is
			// returned as it is.
			if ((localParamDesc == null) || (localParamDesc.IsParameters()) || (localParamDesc.isReferedBy()))
			{
				if ((localParamDesc != null) && (localParamDesc.IsParameters()))
				{
					// This first call uses the old value to find the parameters that depended on
					// it, so they can be removed before the new value's dependents are added.
					localObject1 = getReportParams(paramString1, localParamDesc, localParamDesc.getValue().toString(), true);
					int i1 = this.dataContainers.size();
					int i2 = localObject1 == null ? 0 : ((Vector)localObject1).size();
					ParamDesc localObject3;
					// remove the parameters that depend on the old value, remembering the position for the new ones
					outer:
					while (--i2 >= 0)
					{
						localObject3 = (ParamDesc)((Vector)localObject1).elementAt(i2);
						int i3 = this.dataContainers.size();
						do
						{
							if (--i3 < 0)
							{
								continue outer;
							}
							// i1 ends up at the index of the removed entry, so the new dependent
							// parameters go back into the same slot. If no name matches, i1 keeps
							// the last index scanned.
							i1 = i3;
						}
						while (!((ParamDesc)this.dataContainers.elementAt(i3)).name.equalsIgnoreCase(localObject3.name));
						this.dataContainers.removeElementAt(i3);
					}
					localObject1 = getReportParams(paramString1, localParamDesc, paramString3, false);
					localParamDesc.setValue(paramString3, null);
					i2 = localObject1 == null ? 0 : ((Vector)localObject1).size();
					// Inserting from last to first at one fixed index keeps the original order:
					// [A,B] at index 3 becomes B at 3, then A at 3, which gives A,B.
					while (--i2 >= 0)
					{
						this.dataContainers.insertElementAt(((Vector)localObject1).elementAt(i2), i1);
					}
				}
				else
				{
					localObject1 = getReportParams(paramString1, localParamDesc, paramString3, false);
				}
				localVector = this.dataContainers;
			}
			else
			{
				localVector = this.dataContainers;
			}
		}
		else if (this.currentView == null)
		{
			localVector = getReportParams(paramString1);
		}
		else
		{
			// With a view set, parameters are reread for report 2 instead of by name.
			localVector = getReportParams(2);
		}
		return collectParams(localVector, !paramBoolean, false);
	}

	public Vector paramValueChanged(String paramString1, String paramString2)
	{
		try
		{
			if (JRLog.isTrace(6))
			{
				JRLog.trace(6, afterNewTree() + "paramValueChanged() :" + paramString1 + "," + paramString2);
			}
			Vector localVector = getReportParams(this.currentReportName, paramString1, paramString2, true);
			return localVector;
		}
		catch (Exception localException)
		{
			// Failure is logged and reported through logError, and the caller gets null.
			if (logger.isErrorEnabled())
			{
				logger.error(localException.getMessage(), localException);
			}
			logError(localException, "change parameter value failed . ");
		}
		return null;
	}

	public Vector getSortParameter()
			throws Exception
	{
		// Sort parameters are read only when no connection name is set. Otherwise the result is
		// null.
		if (this.connectionName == null)
		{
			try
			{
				if (!openReport())
				{
					return null;
				}
				this.statusMessage = "OK";
				// A tray report set takes precedence over the report panel.
				if (this.trayReportSet != null)
				{
					List localList = ObjectLogicFactory.getReportSetLogic().getSortParameters(this.trayReportSet, null);
					return new Vector(localList);
				}
				return this.reportPanel.getSortParameters();
			}
			catch (Exception localException)
			{
				// On failure the status and reason are set and null is returned instead of
				// throwing.
				this.statusMessage = "Error!";
				this.reasonText = localException.getMessage();
				addReferedParameters(localException);
			}
		}
		return null;
	}

	private String resolveFilePath()
	{
		String str1 = "";
		if (this.basePath.equals(""))
		{
			str1 = defaultFileName();
		}
		else
		{
			// If the last name component ends basePath, it is taken as a file path and used as is.
			// Example: "/data/out.pdf" gives name "out.pdf". "/data/out/" gives "out", which that
			// string does not end with, so the default file name is added under that directory.
			String name = new File(basePath).getName();
			if (name.equals("") || !basePath.endsWith(name))
			{
				str1 = check(this.basePath) + File.separator + defaultFileName();
			}
			else
			{
				str1 = this.basePath;
			}
		}
		return str1;
	}
}
