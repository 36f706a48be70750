/*
 * Keeps one parameter descriptor per name in a table keyed mostly by upper-case names, and fills
 * those descriptors with values and selectable lists from several sources. initParamBuff gathers
 * descriptors from the main report set and from each sub-report set engine, and marks each one's
 * mode through beColumn codes. It also records the queries each main parameter feeds and sorts the
 * names. Values arrive through genValidValues followed by setValidValues, through
 * changeParamValues, prepareParamValues or setParamValues, or from an ImportParamValues class
 * named by the report set. importParamValues then loads value lists and ends with getShowValues,
 * which queries the database. The sub-report tables are only read, cleared and handed out through
 * getters here, and backupInfo holds cloned descriptors whose values can be restored after a
 * rebuild.
 */
package jet.rptservice.manager;

import com.mirevo.util.JRLog;

import guitools.toolkit.JDebug;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import jet.connect.DbValue;
import jet.controls.JetBoolean;
import jet.exception.InvalidParameterException;
import jet.formula.ParamDesc;
import jet.report.JReportNLSSupport;
import jet.report.JetRptDataContainer;
import jet.reportset.DataSet;
import jet.reportset.JetRptReportSet;
import jet.rptengine.ContainerInfo;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.JRptSetEngine;
import jet.rptservice.engine.JSubRptSetEngine;
import jet.rptservice.engine.infocenter.ReportCenter;
import jet.rptservice.engine.infocenter.ReportSetCenter;
import jet.rptservice.engine.infocenter.ReportViewCenter;
import jet.rptservice.pub.DynamicQueryInfo;
import jet.rptservice.pub.MappingFieldContainer;
import jet.rptservice.util.ParameterSortor;
import jet.rptservice.util.ReportTools;
import jet.rptservice.util.Tools;
import jet.universe.DataCollection;
import jet.universe.JetUJDBCConnection;
import jet.universe.JetUJdbcSupportInfo;
import jet.universe.JetUUniverse;
import jet.universe.tools.UniverseTools;
import jet.util.ImportParamValues;

import toolkit.db.gui.JdbcDatabase;

/**
 * An instance holds per-run state, and initParamBuff or prepareParamBuff must fill paramBuff
 * before any value-setting method runs. Those methods look descriptors up in paramBuff and either
 * skip or reject names they cannot find there.
 */
public class ParameterManager {
	/**
	 * These are the two values that initParamBuff and prepareParamBuff give to every parameter
	 * they mark as a sort-order parameter. Index 0, ASCENDING, becomes the default choice.
	 */
	private static String[] sortOrders = { "ASCENDING", "DESCENDING" };
	private ReportSetCenter reportSetCenter;
	/**
	 * Maps parameter names to their ParamDesc. Most insert paths upper-case the key, so other
	 * methods either upper-case a name before lookup or compare ignoring case.
	 */
	private Hashtable paramBuff = new Hashtable();
	/**
	 * This is a shallow snapshot of paramBuff, taken in initParamBuff before sub-report link
	 * parameters are added. getParameters(String[]) checks it to leave out link parameters that
	 * the report itself never declared.
	 */
	private Hashtable paramBuffCopy = new Hashtable();
	private String paramValues = null;
	private String paramFile = null;
	private Properties paramProperties = null;
	/**
	 * Holds the upper-case names of parameters that choose a group column. Such a parameter gets
	 * beColumn 1, and assignValue accepts a value for it only if the value is among its available
	 * group fields.
	 */
	private Vector groupParams = new Vector();
	/**
	 * Its keys are names of parameters owned by sub-reports, and those names are excluded whenever
	 * main-report parameter lists are built.
	 */
	private Hashtable paramToSubRpt = new Hashtable();
	/**
	 * Maps a sub-report name to a Map from parameter name to a Vector of available group column
	 * names. Both importParamValues and getGroupFields read it.
	 */
	private Hashtable subRptAvlGrp = new Hashtable();
	/**
	 * Maps a sub-report name to a JetBoolean. Only an explicit false makes importParamValues run
	 * that sub-report's import class.
	 */
	private Hashtable subRptParmLAuto = new Hashtable();
	/**
	 * Maps a sub-report name to the class name of the ImportParamValues implementation that
	 * importValues loads for it.
	 */
	private Hashtable subRptImpParmVal = new Hashtable();
	/**
	 * Maps a sub-report name to a Vector of the parameter names it uses.
	 */
	private Hashtable subRptParams = new Hashtable();
	private Hashtable paramInSubSec = new Hashtable();
	/**
	 * Names listed here are always left out of the result of getParameters(String[]).
	 */
	private Vector subRptReturnValues = new Vector();
	/**
	 * Names linked into sub-reports. They are looked up in the catalog and added to paramBuff by
	 * initParamBuff and prepareParamBuff.
	 */
	private Vector subRptLinkParams = new Vector();
	/**
	 * A clone of paramBuff, minus the names an import class returned lists for. While it is set,
	 * getShowValues walks it instead of paramBuff and then resets it to null.
	 */
	private Hashtable promptCopy = null;
	/**
	 * String values keyed by parameter name, filled by genValidValues or setValidParamValues and
	 * applied to descriptors by setValidValues.
	 */
	private Map validParamValues = null;
	/**
	 * Maps a main-report parameter name to the query names found by queryNamesOf. It is filled
	 * only while it is empty.
	 */
	private HashMap paramQueryNames = new HashMap();

	public ParameterManager(ReportSetCenter pReportSetCenter) {
		this.reportSetCenter = pReportSetCenter;
	}

	public void setValidParamValues(Map pValidParamValues) {
		this.validParamValues = pValidParamValues;
	}

	public Map getValidParamValues() {
		return this.validParamValues;
	}

	/**
	 * Returns the live table rather than a copy, so anything the caller changes affects every
	 * later lookup in this class.
	 */
	public Hashtable getParamBuff() {
		return this.paramBuff;
	}

	private void setParamValues(String pParamValues) {
		this.paramValues = pParamValues;
	}

	private void setParamFile(String pParamFile) {
		this.paramFile = pParamFile;
	}

	private void setParamProperties(Properties pParamProperties) {
		this.paramProperties = pParamProperties;
	}

	public Hashtable getParamToSubRpt() {
		return this.paramToSubRpt;
	}

	public Hashtable getSubRptAvlGrp() {
		return this.subRptAvlGrp;
	}

	public Hashtable getSubRptParmLAuto() {
		return this.subRptParmLAuto;
	}

	public Hashtable getSubRptImpParmVal() {
		return this.subRptImpParmVal;
	}

	public Vector getGroupParams() {
		return this.groupParams;
	}

	public Hashtable getSubRptParams() {
		return this.subRptParams;
	}

	public Hashtable getParamInSubSec() {
		return this.paramInSubSec;
	}

	public Vector getSubRptReturnValues() {
		return this.subRptReturnValues;
	}

	public Vector getSubRptLinkParams() {
		return this.subRptLinkParams;
	}


    /**
     * Reads the PARAMETER mapping fields of one view from the report set center. Nothing in
     * paramBuff is consulted.
     */
    public Vector getParameters(Hashtable rptView) {
        JRLog.trace(6, "ParameterManager.getParameters()..., rptView: " + rptView);
		Vector vec = this.reportSetCenter.getMappingFields(ReportSetCenter.PARAMETER, rptView);
        JRLog.trace(6, "End of ParameterManager.getParameters(), return: " + vec);
		return vec;
	}

	public Vector getOpenedParameters() {
		JRLog.trace(6, "ParameterManager.getOpenedParameters()...");
		Vector vec = this.reportSetCenter.getOpenedMappingFields(ReportSetCenter.PARAMETER);
		JRLog.trace(6, "End of ParameterManager.getOpenedParameters(), return: " + vec);
		return vec;
	}

	/**
	 * Returns the buffered names that do not belong to a sub-report, or null when paramBuff is
	 * empty.
	 */
	private String[] getMainParamNames() {
		return nonSubParamNames(this.paramBuff);
	}

	/**
	 * Copies the keys that are absent from paramToSubRpt into an array sized for all keys, then
	 * trims it to the number kept. For example, keys A, B and C with B owned by a sub-report give
	 * [A, C], in the map's iteration order. A null or empty map gives null rather than an empty
	 * array.
	 */
	private String[] nonSubParamNames(Map pSet) {
		if ((pSet == null) || pSet.isEmpty()) {
			return null;
		}

		int count = 0;
		String[] sAll = new String[pSet.size()];
		for (String key : (Set<String>) pSet.keySet()) {
			if (!this.paramToSubRpt.containsKey(key)) {
				sAll[count++] = key;
			}
		}

		String[] sResult = new String[count];
		System.arraycopy(sAll, 0, sResult, 0, count);
		return sResult;
	}

	/**
	 * Runs the full import pass over paramBuff in this order: the main import class, then each
	 * sub-report's import class and group lists, then main-report group lists, then database show
	 * values. Each checked failure is rethrown as JRScheduleException. A normal return is always
	 * true.
	 */
	public boolean importParamValues() throws JRScheduleException {
		long t = 0;
		if (JRLog.isTrace(6)) {
			t = System.currentTimeMillis();
			JRLog.trace(6, "ParameterManager.importParamValues()...,");
		}

		String[] sAll = null;
		int count = 0;
		boolean success = false;
		int iLen = this.paramBuff.size();
		sAll = new String[iLen];
		// Only main-report names go into sParams, because names in paramToSubRpt are handled
		// later, sub-report by sub-report.
		for (Enumeration etr = this.paramBuff.keys(); etr.hasMoreElements();) {
			String pd = (String) etr.nextElement();
			if (!this.paramToSubRpt.containsKey(pd)) {
				sAll[count++] = pd;
			}
		}

		String[] sParams = new String[count];
		System.arraycopy(sAll, 0, sParams, 0, count);
		if (count < iLen) {
			String[] sSubParams = new String[count];
			System.arraycopy(sParams, 0, sSubParams, 0, count);
		}

		// While the report set's paraListAuto flag is off, the class named by its
		// importParamValues property is asked for the value lists of the main parameters.
		if (!this.reportSetCenter.getRptSet().paraListAuto.get()) {
			JRLog.trace(6, "import values from user interface importParamValues.");
			try {
				importValues(this.reportSetCenter.getRptSet().importParamValues.get(), sParams);
			} catch (InvalidParameterException ex) {
				throw new JRScheduleException(220014, ex);
			} catch (ClassNotFoundException ex) {
				throw new JRScheduleException(220014, ex);
			} catch (InstantiationException ex) {
				throw new JRScheduleException(220014, ex);
			} catch (IllegalAccessException ex) {
				throw new JRScheduleException(220014, ex);
			}
		}

		JetBoolean subRptParmL = null;
		for (Enumeration etr = this.subRptParams.keys(); etr.hasMoreElements();) {
			String subRptName = (String) etr.nextElement();
			Vector vSubRPs = (Vector) this.subRptParams.get(subRptName);
			sAll = new String[vSubRPs.size()];
			// Fills sAll from the back. Any sub-report parameter whose beColumn is neither 4 nor 5
			// is forced to 1, which is the only mode applyValues accepts, so the group list below
			// can take effect.
			for (int j = sAll.length; j-- > 0;) {
				String subrptParamName = (String) vSubRPs.elementAt(j);
				sAll[j] = subrptParamName;
				if (this.paramToSubRpt.get(subrptParamName) != null) {
					ParamDesc pd1 = (ParamDesc) this.paramBuff.get(subrptParamName);
					if (pd1.getBeColumn() != 4 && pd1.getBeColumn() != 5) {
						pd1.setBeColumn(1);
					}
				}
			}
			subRptParmL = (JetBoolean) this.subRptParmLAuto.get(subRptName);

			// A sub-report with no flag entry is treated like one set to true, so its import class
			// does not run.
			if (subRptParmL != null && !subRptParmL.get()) {
				JRLog.trace(6, "import values from interface importParamValues in sub report.");
				String[] sSubParams = new String[sAll.length];
				System.arraycopy(sAll, 0, sSubParams, 0, sAll.length);

				try {
					importValues((String) this.subRptImpParmVal.get(subRptName), sSubParams);
				} catch (InvalidParameterException ex) {
					throw new JRScheduleException(220014, ex);
				} catch (ClassNotFoundException ex) {
					throw new JRScheduleException(220014, ex);
				} catch (InstantiationException ex) {
					throw new JRScheduleException(220014, ex);
				} catch (IllegalAccessException ex) {
					throw new JRScheduleException(220014, ex);
				}
			}

			JRLog.trace(6, "set col names from list in sub report. values: "
					+ this.subRptAvlGrp.get(subRptName));

			// Each sub-report parameter receives its own list from subRptAvlGrp. A missing map or
			// a missing entry gives null, and applyValues then leaves that parameter unchanged.
			if (sAll != null && sAll.length > 0) {
				Vector vec;
				Map pColValues = (Map) this.subRptAvlGrp.get(subRptName);
				for (int j = 0; j < sAll.length; j++) {
					vec = pColValues == null ? null : (Vector) pColValues.get(sAll[j]);
					try {
						applyValues(vec, new String[] { sAll[j] });
					} catch (InvalidParameterException ex) {
						throw new JRScheduleException(220014, ex);
					}
				}
			}
		}

		JRLog.trace(6, "set col names from list in main report...");
		// Each main parameter receives the group fields shared by every query recorded for it in
		// paramQueryNames. A name with no recorded queries gets null and stays as it is.
		for (int i = 0; i < sParams.length; i++) {
			try {
				Vector vGroup = getGroupFields(sParams[i], (String[]) this.paramQueryNames.get(sParams[i]));
				JRLog.trace(6, "set col names from list in query. values: " + vGroup);
				applyValues(vGroup, new String[] { sParams[i] });
			} catch (InvalidParameterException ex) {
				throw new JRScheduleException(220014, ex);
			}
		}

		success = true;
		// getShowValues must come last, because it reads promptCopy as left by importValues and
		// then clears it. An SQLException carries its message into the rethrown exception.
		try {
			JRLog.trace(6, "get show value...");
			getShowValues();
		} catch (SQLException ex) {
			JRLog.trace(6, ex);
			throw new JRScheduleException(220052,
					new String[] { ex.getMessage() }, ex);
		} catch (ClassNotFoundException ex) {
			JRLog.trace(6, ex);
			throw new JRScheduleException(220014, ex);
		} catch (InvalidParameterException ex) {
			JRLog.trace(6, ex);
			throw new JRScheduleException(220014, ex);
		}

		if (JRLog.isTrace(6)) {
			JRLog.trace(6, "End of ParameterManager.importParamValues().");
		}

		return success;
	}

	/**
	 * Follows the same steps as the public overload, except that the main-report names come from
	 * pParamBuf, the descriptors just added by prepareParamBuff. The sub-report loop and
	 * getShowValues still cover everything that is buffered. A null or empty map returns true
	 * without doing anything.
	 */
	private boolean importParamValues(Map pParamBuf) throws JRScheduleException {
		long t = 0;
		if (JRLog.isTrace(6)) {
			t = System.currentTimeMillis();
			JRLog.trace(6, "ParameterManager.importParamValues()...,"
					+ ", mParamBuf: " + pParamBuf);
		}

		if (pParamBuf == null || pParamBuf.isEmpty()) {
			JRLog.trace(6, "End of ParameterManager.importParamValues(), no parameter to import value, return true.");
			return true;
		}

		String[] sAll = null;
		int count = 0;
		boolean success = false;
		int iLen = pParamBuf.size();
        sAll = new String[iLen];
		// Only the keys of pParamBuf are considered here, so a main parameter buffered earlier is
		// not passed to the import class a second time.
		for (String pd : (Set<String>) pParamBuf.keySet()) {
			if (!this.paramToSubRpt.containsKey(pd)) {
				sAll[count++] = pd;
			}
		}

		String[] sParams = new String[count];
        System.arraycopy(sAll, 0, sParams, 0, count);
        if (count < iLen) {
			String[] sSubParams = new String[count];
			System.arraycopy(sParams, 0, sSubParams, 0, count);
		}

		if (!this.reportSetCenter.getRptSet().paraListAuto.get()) {
			JRLog.trace(6, "import values from user interface importParamValues.");
			try {
				importValues(this.reportSetCenter.getRptSet().importParamValues.get(), sParams);
			} catch (InvalidParameterException ex) {
				throw new JRScheduleException(220014, ex);
			} catch (ClassNotFoundException ex) {
				throw new JRScheduleException(220014, ex);
			} catch (InstantiationException ex) {
				throw new JRScheduleException(220014, ex);
			} catch (IllegalAccessException ex) {
				throw new JRScheduleException(220014, ex);
			}
		}

		JetBoolean subRptParmL = null;
		for (Enumeration etr = this.subRptParams.keys(); etr.hasMoreElements();) {
			String subRptName = (String) etr.nextElement();
			Vector vSubRPs = (Vector) this.subRptParams.get(subRptName);
			sAll = new String[vSubRPs.size()];
			for (int j = sAll.length; j-- > 0;) {
				String subrptParamName = (String) vSubRPs.elementAt(j);
				sAll[j] = subrptParamName;
				if (this.paramToSubRpt.get(subrptParamName) != null) {
					ParamDesc pd1 = (ParamDesc) this.paramBuff.get(subrptParamName);
					if (pd1.getBeColumn() != 4 && pd1.getBeColumn() != 5) {
						pd1.setBeColumn(1);
					}
				}
			}
			subRptParmL = (JetBoolean) this.subRptParmLAuto.get(subRptName);

			if (subRptParmL != null && !subRptParmL.get()) {
				JRLog.trace(6, "import values from interface importParamValues in sub report.");
				String[] sSubParams = new String[sAll.length];
				System.arraycopy(sAll, 0, sSubParams, 0, sAll.length);
				try {
					importValues((String) this.subRptImpParmVal.get(subRptName), sSubParams);
				} catch (InvalidParameterException ex) {
					throw new JRScheduleException(220014, ex);
				} catch (ClassNotFoundException ex) {
					throw new JRScheduleException(220014, ex);
				} catch (InstantiationException ex) {
					throw new JRScheduleException(220014, ex);
				} catch (IllegalAccessException ex) {
					throw new JRScheduleException(220014, ex);
				}
			}

			JRLog.trace(6, "set col names from list in sub report. values: "
					+ this.subRptAvlGrp.get(subRptName));

			if (sAll != null && sAll.length > 0) {
				Vector vec;
				Map pColValues = (Map) this.subRptAvlGrp.get(subRptName);
				for (int j = 0; j < sAll.length; j++) {
					vec = pColValues == null ? null : (Vector) pColValues.get(sAll[j]);
					try {
						applyValues(vec, new String[] { sAll[j] });
					} catch (InvalidParameterException ex) {
						throw new JRScheduleException(220014, ex);
					}
				}
			}
		}

		JRLog.trace(6, "set col names from list in main report...");
		for (int i = 0; i < sParams.length; i++) {
			try {
				Vector vGroup = getGroupFields(sParams[i],
						(String[]) this.paramQueryNames.get(sParams[i]));
				JRLog.trace(6, "set col names from list in query. values: " + vGroup);
				applyValues(vGroup, new String[] { sParams[i] });
			} catch (InvalidParameterException ex) {
				throw new JRScheduleException(220014, ex);
			}
		}

		success = true;
		try {
			JRLog.trace(6, "get show value...");
			getShowValues();
		} catch (SQLException ex) {
			throw new JRScheduleException(220052,
					new String[] { ex.getMessage() }, ex);
		} catch (ClassNotFoundException ex) {
			throw new JRScheduleException(220014, ex);
		} catch (InvalidParameterException ex) {
			throw new JRScheduleException(220014, ex);
		}

		if (JRLog.isTrace(6)) {
			JRLog.trace(6, "End of ParameterManager.importParamValues().");
		}

		return success;
	}

	/**
	 * Walks every report, view and data container, and keeps the containers whose mapping fields
	 * hold the parameter and whose container info lists it as a group parameter. It then collects
	 * the distinct query names of those containers' data sets. It returns null when no container
	 * matches.
	 */
	private String[] queryNamesOf(String pParamName) {
		ReportCenter[] tmp = this.reportSetCenter.getReportCenters();
		Vector vQueryNames = new Vector();
		for (int i = 0; i < tmp.length; i++) {
			ReportViewCenter[] tmp1 = tmp[i].getReportViewCenters();
			for (int j = 0; tmp1 != null && j < tmp1.length; j++) {
				String[] dataContainerNames = tmp1[j].getAllDataContainerName();
				for (int k = 0; dataContainerNames != null && k < dataContainerNames.length; k++) {
					MappingFieldContainer mappingFieldContainer = tmp1[j]
							.getMappingFieldContainer(dataContainerNames[k]);
					if (mappingFieldContainer == null) {
						continue;
					}
					// A container that does not use the parameter at all cannot contribute any
					// group fields, so it is skipped.
					if (!mappingFieldContainer.getParamBuff().containsKey(pParamName)) {
						continue;
					}
					ContainerInfo containerInfo = tmp1[j]
							.getContainerInfo(dataContainerNames[k]);
					if (containerInfo == null || containerInfo.getGroupParams() == null
							|| !containerInfo.getGroupParams().contains(pParamName)) {
						continue;
					}
					DataSet dataSet = ReportTools
							.getDataSet((JetRptDataContainer) this.reportSetCenter.getRptSet()
									.nameToObject(dataContainerNames[k]));
					if (dataSet != null) {
						dataSet.getName();
						dataSet.getDataSourceName();
						String sQuery = dataSet.getQueryName();
						// A query reached through several containers is listed once, which keeps
						// getGroupFields from intersecting the same list twice.
						if (!vQueryNames.contains(sQuery)) {
							vQueryNames.addElement(sQuery);
						}
					}
				}
			}
		}

		return vQueryNames.isEmpty() ? null : (String[]) vQueryNames.toArray(new String[vQueryNames
				.size()]);
	}

	/**
	 * Sets pValues as the selectable list of each named parameter that is still at beColumn 1,
	 * then moves it to 2. This way a group list is applied to a parameter at most once. Names that
	 * are missing from paramBuff or in another mode are skipped, and a null list changes nothing.
	 */
	private void applyValues(Vector pValues, String pParamName[]) throws InvalidParameterException {
		if (pValues == null) {
			return;
		}
		pValues.size();
		String name;
		for (int j = pParamName.length; j-- > 0;) {
			name = pParamName[j];
			ParamDesc pd = (ParamDesc) this.paramBuff.get(name);

			// Parameters moved to 3 by importValues fail this check, so a list that came from an
			// import class is not replaced.
			if (pd == null || pd.getBeColumn() != 1) {
				continue;
			}

			try {
				pd.setValues(pValues, null);
				pd.setBeColumn(2);
			} catch (InvalidParameterException ex) {
				throw ex;
			}
		}
	}

	// Parses comma separated "name=value" pairs; a backslash escapes ',' and '='.
	private boolean prepareStrValues() {
		JRLog.trace(6, "ParameterManager.prepareStrValues()..., paramValues = "
				+ this.paramValues);

		String token_pre = "";
		if (this.validParamValues == null) {
			this.validParamValues = new HashMap();
		}

		String paramName;
		String strValue;
		int pos = -1;
		boolean precedingEscChar = false;
		String chEsc = "\\";
		String each = ",";
		// Commas are returned as tokens so that a bare comma can be told apart from an escaped
		// one. For example, a=1\,2,b=3 gives the tokens a=1\ then , then 2 then , then b=3. The
		// escape makes the buffer a=1, the escaped comma adds a comma, and 2 gives a=1,2. The next
		// bare comma then ends the pair.
		StringTokenizer paramValueToken = new StringTokenizer(this.paramValues, each, true);
		while (paramValueToken.hasMoreTokens()) {
			String token = paramValueToken.nextToken();
			// When a token ends in a backslash, the backslash is dropped and the next comma token
			// is treated as text instead of as a separator.
			if (token.endsWith(chEsc)) {
				token_pre += token.substring(0, token.length() - 1);
				precedingEscChar = true;
				continue;
			}

			if (!token.equals(each)) {
				token_pre += token;
				precedingEscChar = false;
				if (!paramValueToken.hasMoreTokens()) {
					token = token_pre;
					token_pre = "";
					precedingEscChar = false;
				} else {
					continue;
				}
			} else if (precedingEscChar) {
				// An escaped comma is added to the pending pair, and reading continues to the next
				// token.
				token_pre += each;
				precedingEscChar = false;
				continue;
			} else {
				token = token_pre;
				token_pre = "";
				precedingEscChar = false;
			}

			// A pair without '=' makes the whole parse return false. The same happens with two
			// commas in a row, which give an empty pair. Any pairs already stored stay in
			// validParamValues.
			pos = token.indexOf("=");
			if (pos == -1) {
				JDebug.OUTMSG("Trace info", toString(), "not found '='.", 1);
				return false;
			}

			paramName = token.substring(0, pos);
			// A name that ends in a backslash had its '=' escaped. The backslash becomes '=' and
			// the name is extended up to the next '='. For example, a\=b=5 gives the name a=b and
			// the value 5.
			while (paramName.endsWith(chEsc)) {
				paramName = paramName.substring(0, paramName.length() - 1) + "=";
				token = token.substring(pos + 1, token.length());
				pos = token.indexOf("=");
				paramName += token.substring(0, pos);
			}

			if (paramName.equals("")) {
				JDebug.OUTMSG("Trace info", toString(), "not found parameter name.", 1);
				return false;
			}

			// Only the name is trimmed, so any spaces around the value are kept as given.
			paramName = paramName.trim();
			strValue = token.substring(pos + 1, token.length());
			this.validParamValues.put(paramName, strValue);
		}

		return true;
	}

	// Reads one "name=value" pair per line; a trailing single backslash continues the value on the next line.
	private boolean prepareFileValues() {
		JRLog.trace(6, "ParameterManager.prepareFileValues()..., paramValueFile = "
				+ this.paramFile);

		String logLine;
		if (this.validParamValues == null) {
			this.validParamValues = new HashMap();
		}
		try {
			FileReader fReader = new FileReader(this.paramFile);
			BufferedReader paramValueBufReader = new BufferedReader(fReader);
			StringBuffer sb = new StringBuffer();
			String paramName;
			String strValue;
			String token_pre = "";
			// In this file format the escape for '=' inside a name is two backslash characters,
			// not the single one used by prepareStrValues.
			String chEsc = "\\\\";
			while ((logLine = paramValueBufReader.readLine()) != null) {
				try {
					// The tokenizer drops '=' and skips the empty token between two of them, so
					// the value is rebuilt by joining the later tokens with a single '='. A value
					// written x==y therefore comes back as x=y. For example, the line a\\=b=5
					// gives the name a=b and the value 5.
					StringTokenizer paramValueToken = new StringTokenizer(logLine, "=");
					while (paramValueToken.hasMoreTokens()) {
						String token = paramValueToken.nextToken();
						if (token.endsWith(chEsc)) {
							token_pre += token.substring(0, token.length() - 2) + '=';
							continue;
						}
						paramName = token_pre + token;
						token_pre = "";
						sb.setLength(0);
						// A line with a name and nothing after '=' stores an empty string for that
						// name.
						if (paramValueToken.hasMoreTokens()) {
							sb.append(paramValueToken.nextToken());

							while (paramValueToken.hasMoreTokens()) {
								sb.append('=').append(paramValueToken.nextToken());
							}
							int len_sb = sb.length();
							// A value that ends in exactly one backslash continues on the next
							// line, joined by a newline. The joining stops at a line with no
							// trailing backslash, or at one ending in two backslashes, in which
							// case one of them is dropped. For example, the lines v=ab\ and cd
							// give ab, a newline, then cd.
							if (sb.charAt(len_sb - 1) == '\\' && sb.charAt(len_sb - 2) != '\\') {
								sb.setLength(len_sb - 1);
								String nLine;
								while ((nLine = paramValueBufReader.readLine()) != null) {
									sb.append('\n').append(nLine);
									len_sb = sb.length();
									if (sb.charAt(len_sb - 1) == '\\' && sb.charAt(len_sb - 2) != '\\') {
										sb.setLength(len_sb - 1);
									} else if (sb.charAt(len_sb - 1) == '\\'
											&& sb.charAt(len_sb - 2) == '\\') {
										sb.setLength(len_sb - 1);
										break;
									} else {
										break;
									}
								}
							} else if (sb.charAt(len_sb - 1) == '\\' && sb.charAt(len_sb - 2) == '\\') {
								sb.setLength(len_sb - 1);
							}
						}
						paramName = paramName.trim();
						strValue = sb.toString();

						this.validParamValues.put(paramName, strValue);
						// Only the first name/value pair on a line is taken, because the inner
						// loop has already consumed the rest of the line's tokens.
						break;
					}
				} catch (NoSuchElementException e) {
					// A line that runs out of tokens part way through is skipped, and the next
					// line is read.
					continue;
				}
			}
			paramValueBufReader.close();
		} catch (IOException ex) {
			// An unreadable file logs its name and makes the method return false. Any pairs read
			// before the failure stay in validParamValues.
			JDebug.OUTMSG("Trace info", toString(), "Parameter file name:" + this.paramFile, 1);
			return false;
		}

		return true;
	}

	/**
	 * Copies every property into validParamValues with its key's case unchanged. findParamDesc
	 * later matches those keys ignoring case.
	 */
	private boolean preparePropertyValues() {
		JRLog.trace(6, "ParameterManager.preparePropertyValues()..., pParamValue = "
				+ this.paramProperties);

		if ((this.paramProperties == null) || this.paramProperties.isEmpty()) {
			return true;
		}

		if (this.validParamValues == null) {
			this.validParamValues = new HashMap();
		}

		String pName;
		String pValue;
		// An existing entry with the same key is overwritten, so a property always wins over an
		// earlier string or file value for that exact name.
		for (Enumeration etr = this.paramProperties.keys(); etr.hasMoreElements();) {
			pName = (String) etr.nextElement();
			pValue = (String) this.paramProperties.get(pName);
			this.validParamValues.put(pName, pValue);
		}

		return true;
	}

	/**
	 * Applies each stored value to the descriptor found by a case-insensitive match. Unknown names
	 * and values that assignValue rejects are only logged, so the result is true unless
	 * assignValue throws. In that case the exception is rethrown with both the value and the name.
	 */
	private boolean prepareValidParamValues() throws JRScheduleException {
		JRLog.trace(6, "ParameterManager.prepareValidParamValues()..., mParamValue = "
				+ this.validParamValues);

		if ((this.validParamValues == null) || this.validParamValues.isEmpty()) {
			return true;
		}

		ParamDesc pd;
		String keyValue, keyName;
		String sValue = null;
		boolean success = true;

		for (Iterator<?> itr = this.validParamValues.keySet().iterator(); itr.hasNext();) {
			keyName = (String) itr.next();
			pd = findParamDesc(keyName);

			if (pd == null) {
				JDebug.OUTMSG("Trace info", toString(),
						"not found parameter name:" + keyName, 1);
				continue;
			}

			sValue = (String) this.validParamValues.get(keyName);
			// The upper-cased name is used for the group-field lookup, because paramQueryNames is
			// keyed the way paramBuff is.
			keyValue = keyName.toUpperCase();
			try {
				success = assignValue(pd, sValue,
						getGroupFields(keyValue, (String[]) this.paramQueryNames.get(keyValue)));
			} catch (InvalidParameterException ex) {
				throw new JRScheduleException(220034, new String[] { sValue, keyName }, ex);
			}

			// A rejected value leaves the descriptor's earlier value in place and does not stop
			// the loop.
			if (!success) {
				JRLog.error(2, new StringBuffer().append("Error: The parameter ").append(keyName)
						.append(" value ").append(sValue).append(" is error!").toString());
			}
		}
		return true;
	}

	/**
	 * Works like setValidValues but on a map the caller supplies. It also overwrites entries in
	 * validParamValues whose key equals the upper-cased name exactly, so a later setValidValues
	 * applies the new value again.
	 */
	public boolean changeParamValues(Map pParamValues) throws JRScheduleException {
		JRLog.trace(6, "ParameterManager.changeParamValues()..., mParamValue = "
				+ this.validParamValues);

		if ((pParamValues == null) || pParamValues.isEmpty()) {
			return true;
		}

		ParamDesc pd;
		String keyValue, keyName;
		String sValue = null;
		boolean success = true;

		for (Iterator<?> itr = pParamValues.keySet().iterator(); itr.hasNext();) {
			keyName = (String) itr.next();
			keyValue = keyName.toUpperCase();
			sValue = (String) pParamValues.get(keyName);

			// A key stored in mixed case in validParamValues fails this exact match, and its
			// stored value is then left unchanged.
			if (this.validParamValues != null && this.validParamValues.containsKey(keyValue)) {
				this.validParamValues.put(keyValue, sValue);
			}

			pd = findParamDesc(keyValue);
			if (pd == null) {
				JDebug.OUTMSG("Trace info", toString(),
						"not found parameter name:" + keyName, 1);
				continue;
			}

			try {
				success = assignValue(pd, sValue,
						getGroupFields(keyValue, (String[]) this.paramQueryNames.get(keyValue)));
			} catch (InvalidParameterException ex) {
				throw new JRScheduleException(220034, new String[] { sValue, keyName }, ex);
			}
			if (!success) {
				JRLog.error(2, new StringBuffer().append("Error: The parameter ").append(keyName)
						.append(" value ").append(sValue).append(" is error!").toString());
			}
		}

		return true;
	}

	/**
	 * Unlike the two methods above, the first value that assignValue rejects stops the loop and
	 * returns false, leaving later entries unassigned. Names that have no descriptor are skipped.
	 */
	public boolean prepareParamValues(Hashtable pParams) throws JRScheduleException {
		JRLog.trace(6, "ParameterManager.prepareParameterValues()..., params = "
				+ pParams);

		if ((pParams == null) || pParams.isEmpty()) {
			JRLog.trace(6, "params is null or is empty.");
			return true;
		}

		ParamDesc pd;
		String name, sValue, smValue;
		boolean success = true;
		String keyLocalValue;

		for (Enumeration etr = pParams.keys(); etr.hasMoreElements();) {
			name = (String) etr.nextElement();
			sValue = ((String) pParams.get(name));
			pd = findParamDesc(name);

			if (pd == null) {
				JRLog.trace(6, "not found parameter name: " + name);
				continue;
			}

			smValue = (String) pParams.get(name);
			keyLocalValue = name.toUpperCase();
			try {
				success = assignValue(pd, sValue,
						getGroupFields(keyLocalValue, (String[]) this.paramQueryNames
								.get(keyLocalValue)));
			} catch (InvalidParameterException ex) {
				throw new JRScheduleException(220034, new String[] { sValue, name }, ex);
			}

			// Entries assigned before the failing one keep their new values, because nothing is
			// rolled back.
			if (!success) {
				JRLog.trace(6, "Error: The parameter " + name + " error!");
				return false;
			}
		}
		JRLog.trace(6, "End of ParameterManager.prepareParameterValues().");
		return true;
	}

	/**
	 * Scans every key with equalsIgnoreCase and returns the first match, or null. If two keys
	 * differ only in case, whichever one the Hashtable enumerates first is returned.
	 */
	private ParamDesc findParamDesc(String pName) {
		String key;
		ParamDesc desc = null;
		for (Enumeration etr = this.paramBuff.keys(); etr.hasMoreElements();) {
			key = (String) etr.nextElement();
			if (pName.equalsIgnoreCase(key)) {
				desc = (ParamDesc) this.paramBuff.get(key);
				break;
			}
		}

		return desc;
	}

	/**
	 * Loads pClassName by reflection, creates an instance with its no-argument constructor, and
	 * asks it for value vectors keyed by parameter name. Nothing happens when the class name or
	 * the name list is empty.
	 */
	private void importValues(String pClassName, String pParamNames[]) throws InvalidParameterException,
			ClassNotFoundException, InstantiationException, IllegalAccessException {
		long t = 0;
		if (JRLog.isTrace(6)) {
			t = System.currentTimeMillis();
			JRLog.trace(6, "ParameterManager.importValues()..., clazz: " + pClassName
					+ " paramName: " + Tools.toString(pParamNames));
		}

		// When the name list is empty, promptCopy is not touched, so getShowValues walks all of
		// paramBuff.
		if (pClassName != null && pClassName.length() != 0 && pParamNames != null
				&& pParamNames.length > 0) {
			Class clazz1 = Class.forName(pClassName);
			ImportParamValues importPV = (ImportParamValues) clazz1.newInstance();
			Hashtable retrieveValues = null;
			retrieveValues = importPV.promptValues(pParamNames);

			JRLog.trace(6, "get values: " + retrieveValues);

			// promptCopy starts as a shallow clone of paramBuff, and every name that received a
			// non-null vector is removed from it. As a result, getShowValues finds no descriptor
			// for those names and does not reload their lists from the database.
			this.promptCopy = (Hashtable) this.paramBuff.clone();
			if (retrieveValues != null) {
				String paramName = "";

				for (Enumeration keys = retrieveValues.keys(); keys.hasMoreElements();) {
					paramName = (String) keys.nextElement();
					Vector vValues = (Vector) retrieveValues.get(paramName);

					if (vValues != null) {
						this.promptCopy.remove(paramName);
					}

					ParamDesc pd = (ParamDesc) this.paramBuff.get(paramName);

					// Sort-order parameters (5) and parameters that take the current date keep
					// their own values and lists.
					if (pd.getBeColumn() == 5 || pd.isUseCurrentDate()
							|| pd.isUseCurrentDateWhenBlank()) {
						continue;
					}

					pd.getStrValue();
					DbValue tempDbValue = pd.getValue();
					boolean empty = vValues.isEmpty();
					boolean isColumnCal = pd.isColumn();

					// A column parameter takes the imported list only when the list is not empty.
					// Any other parameter takes the list even when it is empty.
					if (!isColumnCal || isColumnCal && !empty) {
						// For beColumn 4 the result holds vectors. Element 0 holds the values, and
						// element 1, when present, holds the texts to show. Element 1 is used only
						// when its size equals that of element 0. For example, keys [1, 2] with
						// names [North, South] show North and South.
						if (pd.getBeColumn() == 4 && !empty) {
							try {
								Vector vValue = null;
								Vector vKey = (Vector) vValues.elementAt(0);
								if (vValues.size() > 1) {
									vValue = (Vector) vValues.elementAt(1);
								}
								pd.setValues(vKey, null);
								pd.setShowValues(vValue == null || vKey.size() != vValue.size() ? vKey
										: vValue);
							} catch (ClassCastException e) {
								e.printStackTrace();
							}

						} else {
							pd.setValues(vValues, null);
							// A group parameter still at 1 moves to 3, which is why the later
							// applyValues pass, acting only on 1, leaves this imported list alone.
							if (pd.getBeColumn() == 1) {
								pd.setBeColumn(3);
							}
						}
					}

					// The first imported entry becomes the default selection whenever the list is
					// not empty.
					if (!empty) {
						pd.setDefaultIndex(0);
					}

					// The value held before the import is restored when the parameter was backed
					// up or was given an explicit value, so an import refreshes the list without
					// discarding a chosen value.
					if (tempDbValue != null && !tempDbValue.isNull()
							&& (this.backupInfo != null && this.backupInfo.containsKey(paramName)
									|| validParamValues != null
											&& hasKeyIgnoreCase(validParamValues, paramName))) {
						pd.setValue(tempDbValue, currentLocale());
					}
				}
			}
		}

		if (JRLog.isTrace(6)) {
			JRLog.trace(6, "import values, cost time: " + (System.currentTimeMillis() - t)
					+ "[ms]");
			JRLog.trace(6, "End of ParameterManager.importValues().");
		}
	}

	/**
	 * Does a linear, case-insensitive search of the map's keys and returns true on the first
	 * match.
	 */
	private boolean hasKeyIgnoreCase(Map pMap, String pKey) {
		for (Iterator itr = pMap.keySet().iterator(); itr.hasNext();) {
			if (pKey.equalsIgnoreCase((String) itr.next())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Stores the string in the descriptor's value field and parses it with the engine locale. For
	 * a column-calculated parameter listed in groupParams, the value must equal an entry of pGV
	 * ignoring case, or nothing is stored and false is returned. For example, with pGV = [Country,
	 * City], the value city is accepted and State is rejected.
	 */
	private boolean assignValue(ParamDesc pParamDesc, String pMemValue, Vector pGV)
			throws InvalidParameterException {

		boolean success = true;
		if (pParamDesc.isColumnCal()) {
			boolean contains = false;
			if (pGV != null) {
				for (int i = 0; i < pGV.size(); i++) {
					String groupField = (String) pGV.elementAt(i);
					if (groupField.equalsIgnoreCase(pMemValue)) {
						contains = true;
						break;
					}
				}
			}
			// A null pGV means no group field can match, so a group parameter is then always
			// rejected. A column-calculated parameter that is not in groupParams is accepted
			// without any check.
			if (contains || groupParams == null
					|| !groupParams.contains(pParamDesc.name.toUpperCase())) {
				pParamDesc.value = pMemValue;
				applyValue(pParamDesc, pMemValue);

				JRLog.trace(6, "Trace info \nset column parameter, name:" + pParamDesc.name
						+ ",value:" + pMemValue);
			} else {
				success = false;
			}
		} else {
			pParamDesc.value = pMemValue;
			applyValue(pParamDesc, pMemValue);

			JRLog.trace(6, "Trace info \nset parameter, name:" + pParamDesc.name + ",value:"
					+ pMemValue);
		}

		return success;
	}

	private void applyValue(ParamDesc pd, String pMemValue) throws InvalidParameterException {
		pd.setValue(pMemValue, currentLocale());
	}

	/**
	 * Walks promptCopy when an import has just run, otherwise paramBuff, in the order held in
	 * sortedParamNames. For beColumn 4 parameters it reloads the value list and show list from the
	 * database. It then keeps the earlier value if that value is still in the list, or else tries
	 * the backed-up value for secured parameters.
	 */
	private void getShowValues() throws SQLException, ClassNotFoundException,
			InvalidParameterException {
		long t = 0;
		if (JRLog.isTrace(6)) {
			t = System.currentTimeMillis();
			JRLog.trace(6, "ParameterManager.getShowValue()...");
		}
		cloneParamDescs(this.promptCopy == null ? this.paramBuff : this.promptCopy);
		Enumeration enu = this.promptCopy == null ? this.paramBuff.elements() : this.promptCopy
				.elements();

		DataCollection jfDb = null;
		Vector vValues;
		DynamicQueryInfo dynamicQueryInfo;
		String tempString;
		DbValue tempDbValue;
		Vector[] tmpAll;

		String name = "";
		ParamDesc pd;
		// The same table chosen for the enumeration above is used here, so names removed by
		// importValues are skipped by the null check below.
		Hashtable tmpParamBuff = this.promptCopy == null ? this.paramBuff : this.promptCopy;
		for (int m = 0; m < this.sortedParamNames.size(); m++) {
			name = (String) this.sortedParamNames.elementAt(m);

			pd = (ParamDesc) tmpParamBuff.get(name);
			if (pd == null) {
				continue;
			}

			tempString = pd.getStrValue();
			tempDbValue = pd.getValue();
			// One DataCollection serves every parameter. Its row-level security context is reset
			// for each parameter and set again only when that parameter has a security entry, so
			// no context carries over from the previous parameter.
			if (jfDb == null) {
				jfDb = new DataCollection();
			}
			jfDb.unsetRLSContext();

			String security = pd.getSecurityEntry();
			if (security != null && security.length() > 0) {
				JRptSetEngine engine = this.reportSetCenter.getRptSetEngine();
				jfDb.setRLSContext(security, engine.getUserName(), engine.getSecurityContext(),
						JRptSetEngine.getSecurityData());
			}

			if (JRLog.isTrace(6)) {
				JRLog.trace(6, "for parameter + " + pd.getName());
			}

			// This branch covers parameters that do not refer to other parameters. Their list
			// depends only on their own data source and columns.
			if (pd.getBeColumn() == 4 && !pd.isReferOther()) {
				JRLog.trace(6, "PSEUDO & !isReferOther");
				String tableName = pd.getDataSource();

				dynamicQueryInfo = this.reportSetCenter.getRptSetEngine().getUsedDynamicQueryInfo(
						tableName);
				JetUUniverse universe = this.reportSetCenter.getRptSetEngine().getUniverse();
				tmpAll = null;

				// Dynamic queries of type 4 or 5 take their values from the dynamic source. Any
				// other type uses the universe, either by table and columns or by the parameter's
				// own import SQL when it has one.
				if (dynamicQueryInfo != null
						&& (dynamicQueryInfo.getQueryType() == 4 || dynamicQueryInfo
								.getQueryType() == 5)) {
					JRLog.trace(6, "from dynamic query.");
					tmpAll = dynamicQueryValues(pd, dynamicQueryInfo, jfDb, this.paramBuff, false);
				} else {
					JRLog.trace(6, "from normal query.");
					String importSQL = pd.getImportSql();
					if (importSQL == null || importSQL.trim().length() == 0) {
						JRLog.trace(6, "no import sql.");
						tmpAll = jfDb.getResultSet(universe, tableName, pd.getColumn(), pd
								.getColumns(), pd.isDistinct(), pd.getFormat());
					} else {
						JRLog.trace(6, "has import sql.");
						tmpAll = jfDb.getResultSet(universe, pd, null);
					}
				}

				// Element 0 supplies the values and the optional element 1 the show texts. When
				// there is only one vector, the values also serve as the show texts, and the first
				// value becomes the default whenever the list is not empty.
				pd.setValues(tmpAll[0], Locale.getDefault());
				pd.setShowValues(tmpAll.length > 1 ? tmpAll[1] : tmpAll[0]);
				if (tmpAll[0] != null && !tmpAll[0].isEmpty()) {
                    pd.setDefaultIndex(0);
				}
			} else if (pd.getBeColumn() == 4 && pd.isReferOther()
					&& !this.reportSetCenter.getRptSetEngine().isRsd()) {
				// A parameter that refers to others hands paramBuff on to the result-set query.
				// This branch is skipped whenever the engine reports isRsd.
				JRLog.trace(6, "PSEUDO & isReferOther & !rsd");
				JetUUniverse universe = this.reportSetCenter.getRptSetEngine().getUniverse();
				String tableName = pd.getDataSource();

				dynamicQueryInfo = this.reportSetCenter.getRptSetEngine().getUsedDynamicQueryInfo(
						tableName);
				tmpAll = null;

				if (dynamicQueryInfo != null
						&& (dynamicQueryInfo.getQueryType() == 4 || dynamicQueryInfo
								.getQueryType() == 5)) {
					JRLog.trace(6, "from dynamic query.");
					tmpAll = dynamicQueryValues(pd, dynamicQueryInfo, jfDb, this.paramBuff, true);
				} else {
					JRLog.trace(6, "from normal query.");
					tmpAll = jfDb.getResultSet(universe, pd, this.paramBuff);
				}

				pd.setValues(tmpAll[0], Locale.getDefault());
				pd.setShowValues(tmpAll.length > 1 ? tmpAll[1] : tmpAll[0]);
				if (tmpAll[0] != null && !tmpAll[0].isEmpty()) {
                    pd.setDefaultIndex(0);
				}
			}

			vValues = pd.getValues();

			// tempString and tempDbValue were read before the list was reloaded. The old value
			// survives only if its string form is still present in the new list.
			if (vValues != null && vValues.contains(tempString)) {
				pd.setValue(tempDbValue, currentLocale());
			} else {
				String key = pd.getName().toUpperCase();
				ParamDesc backup = this.backupInfo == null ? null
						: (ParamDesc) this.backupInfo.get(key);
				// A backup is used only when its type matches and its beColumn either matches or
				// neither side is 4. It also applies only when one side has a security entry,
				// because setBackupValue handles parameters without one. Even then, the backed-up
				// value must appear in the reloaded list.
				if (backup != null && backup.getType().equals(pd.getType())
						&& (backup.getBeColumn() == pd.getBeColumn() || backup.getBeColumn() != 4
								&& pd.getBeColumn() != 4)) {
					String backupSec = backup == null ? null : backup.getSecurityEntry();
					String paramSec = pd.getSecurityEntry();
					if (backupSec != null && backupSec.length() > 0
							|| paramSec != null && paramSec.length() > 0) {
						String backupValue = backup.getStrValue();
						if (vValues != null && vValues.contains(backupValue)) {
							pd.setValue(backup.getValue(), currentLocale());
						}
					}
				}
			}
		}

		if (this.promptCopy != null) {
			this.promptCopy = null;
		}

		if (JRLog.isTrace(6)) {
			JRLog.trace(6, "get show value, cost time: " + (System.currentTimeMillis() - t)
					+ "[ms]");
			JRLog.trace(6, "End of ParameterManager.getShowValue().");
		}
	}

	/**
	 * Reads values through the source of a type 4 or type 5 dynamic query and returns null for any
	 * other type. The returned array follows the same layout as the universe result sets: values
	 * first, then optional show texts.
	 */
	private Vector[] dynamicQueryValues(ParamDesc pd, DynamicQueryInfo dynamicQueryInfo,
			DataCollection jfDb, Hashtable pParamBuff, boolean pIsRefer) throws SQLException,
			ClassNotFoundException {

		Vector[] reVal = null;
		JetUUniverse universe = this.reportSetCenter.getRptSetEngine().getUniverse();
		if (dynamicQueryInfo != null
				&& (dynamicQueryInfo.getQueryType() == 4 || dynamicQueryInfo
						.getQueryType() == 5)) {
			Connection conn = null;
			String tableName = pd.getDataSource();
			JdbcDatabase jdbcDatabase = null;
			JetUJdbcSupportInfo jdbcSupportInfo = null;
			int qualifiedNamePattern = 0;
			// Type 4 uses the connection the dynamic query carries and reads name-quoting support
			// information from that connection.
			if (dynamicQueryInfo.getQueryType() == 4) {
				JRLog.trace(6, "with connection.");
				conn = dynamicQueryInfo.getConnection();
				jdbcDatabase = new JdbcDatabase(conn);
				jdbcSupportInfo = new JetUJdbcSupportInfo();
				jdbcSupportInfo.fetchJDBCSupportInfo(conn);
			} else {
				JRLog.trace(6, "with url etc.");
				// For type 5, the driver, URL, user and password each fall back to the parent
				// universe connection's setting when the dynamic query leaves them null. Quoting
				// information and the qualified-name pattern come from that parent connection.
				JetUJDBCConnection fatherConnection = (JetUJDBCConnection) universe.getDatabase(
						tableName).getConnection();
				String dqic = dynamicQueryInfo.getJdbcDriver() == null ? fatherConnection
						.getJdbcDriver() : dynamicQueryInfo.getJdbcDriver();
				String dqiurl = dynamicQueryInfo.getUrl() == null ? fatherConnection.getURL()
						: dynamicQueryInfo.getUrl();
				String dqius = dynamicQueryInfo.getUserId() == null ? fatherConnection.getUID()
						: dynamicQueryInfo.getUserId();
				String dqipwd = dynamicQueryInfo.getPassword() == null ? fatherConnection.getPSWD()
						: dynamicQueryInfo.getPassword();
				jdbcSupportInfo = (JetUJdbcSupportInfo) fatherConnection.getSupportInfo();
				qualifiedNamePattern = fatherConnection.getQualifiedNamePattern();
				jdbcDatabase = new JdbcDatabase(dqiurl, dqius, dqipwd, dqic);
			}
			String extraNameChars = jdbcSupportInfo.getExtraNameChar();
			String extraNameCharskeywords = jdbcSupportInfo.getExtraKeywords();
			String quoteChar = jdbcSupportInfo.getQuoteChar();
			// A null column list is passed on as an empty array.
			String[] columns = pd.getColumns() == null ? new String[0] : (String[]) pd
					.getColumns().toArray(new String[0]);
			reVal = jfDb.getResultSet(jdbcDatabase, extraNameChars, extraNameCharskeywords,
					quoteChar, qualifiedNamePattern, universe, tableName, pd.getColumn(), columns, pd
							.isDistinct(), pd.getFormat(), true, pd, pParamBuff);
		}
		return reVal;
	}

	/**
	 * Puts a clone of each descriptor into a new table under the same keys. A null table gives
	 * null, and an empty table gives an empty one.
	 */
	private Hashtable cloneParamDescs(Hashtable pParamDescs) {
		if (pParamDescs == null) {
			return null;
		}

		Hashtable ht = new Hashtable();
		if ((pParamDescs != null) && !pParamDescs.isEmpty()) {
            for (String key : (Set<String>) pParamDescs.keySet()) {
                ht.put(key, (ParamDesc) ((ParamDesc) pParamDescs.get(key)).clone());
            }

		}

		return ht;
	}

	/**
	 * Returns the group column names a parameter may take, or null when no query names are given.
	 */
	private Vector getGroupFields(String pParamName, String[] pQuerys) {
		long t = 0;
		if (JRLog.isTrace(6)) {
			t = System.currentTimeMillis();
			JRLog.trace(6, "ParameterManager.getGroupFields()..., paramName: " + pParamName
					+ " queryNames: " + Tools.toVector(pQuerys));
		}
		if (pQuerys == null) {
			return null;
		}

		Vector colValues = null;
		// A sub-report parameter takes the list from the first sub-report map that holds its name,
		// and the query names are not used for it.
		if (this.paramToSubRpt.containsKey(pParamName)) {
			for (Iterator itr = this.subRptAvlGrp.values().iterator(); itr.hasNext();) {
				Map mValues = (Map) itr.next();
				if (mValues.containsKey(pParamName)) {
					colValues = (Vector) mValues.get(pParamName);
					break;
				}
			}
		} else {
			ParamDesc pd = (ParamDesc) this.paramBuff.get(pParamName);

			if (pd == null) {
				JRLog.trace(6, "End of ParameterManager.getGroupFields(), return null.");
				return null;
			}

			// For a main parameter, the group fields of each named query on its data source are
			// intersected. For example, Q1 with [A, B, C] and Q2 with [B, C, D] give [B, C].
			for (int j = 0; j < pQuerys.length; j++) {
				if (pQuerys[j] == null) {
					continue;
				}
				Vector vGroup = this.reportSetCenter.getAvlGroupFields(pd.getDataSource(),
						pQuerys[j]);

				// retainAll narrows colValues in place. Once it is empty no later query can add
				// anything back, so the loop stops there.
				if (colValues == null) {
					colValues = vGroup;
				} else if (colValues.retainAll(vGroup)) {
					if (colValues.isEmpty()) {
						break;
					}
				}

			}
		}

		if (JRLog.isTrace(6)) {
			JRLog.trace(6, "get group fields, cost time: " + (System.currentTimeMillis() - t)
					+ "[ms]");
			JRLog.trace(6, "End of ParameterManager.getGroupFields(), return: " + colValues);
		}

		return colValues;
	}

	/**
	 * Rebuilds paramBuff from scratch. It adds template parameters from the universe catalog
	 * first, then query parameters, then data-set parameters (with their imported parameters),
	 * then sub-report link parameters. The first source to name a parameter wins.
	 */
	public void initParamBuff() throws JRScheduleException {

		JRLog.trace(6, "ParameterManager.initParamBuff()...");

		if (this.paramBuff == null) {
			this.paramBuff = new Hashtable();
		}
		// Clearing the buffer first means descriptors from an earlier run are dropped, not merged.
		// Values worth keeping have to be saved through backupParameterInfo beforehand.
		this.paramBuff.clear();

		JSubRptSetEngine[] subEngines = this.reportSetCenter.getAllSubRptSetEngines();


		// Slot 0 holds this report set, followed by one slot for each sub-report engine.
		ReportSetCenter[] tmpReportSetCenters = new ReportSetCenter[1
				+ (subEngines == null ? 0 : subEngines.length)];
		tmpReportSetCenters[0] = this.reportSetCenter;
		if (subEngines != null) {
			for (int i = 0; i < subEngines.length; i++) {
				tmpReportSetCenters[i + 1] = subEngines[i].getReportSetCenter();
			}
		}

		JRLog.trace(6, "init parameters used in report template.");

		for (int i = 0; i < tmpReportSetCenters.length; i++) {
			Hashtable tmpParamInTempate = tmpReportSetCenters[i].getParameters();

			JRLog.trace(6, "parameters used in report template: " + tmpParamInTempate);

			if ((tmpParamInTempate == null) || tmpParamInTempate.isEmpty()) {
				continue;
			}

			String name;
			ParamDesc pd1;
			for (Iterator itr = tmpParamInTempate.keySet().iterator(); itr.hasNext();) {
				// Names are upper-cased before the duplicate check, so case variants coming from
				// different sources collapse into one entry.
				name = ((String) itr.next()).toUpperCase();

				if (this.paramBuff.containsKey(name)) {
					continue;
				}

				pd1 = UniverseTools.getParamDesc(name, this.reportSetCenter.getRptSetEngine()
						.getUniverse());

				if (JRLog.isTrace(6)) {
					JRLog.trace(6, "put parameter into parameter buffer: " + pd1);
				}

				this.paramBuff.put(name, pd1);
			}
		}

		JRLog.trace(6, "init parameters used in query.");

		// Query and data-set parameters go through putParameter, which also brings in the
		// parameters they import.
		for (int i = 0; i < tmpReportSetCenters.length; i++) {
			Vector vParameter = tmpReportSetCenters[i].getQueryParameters();

			JRLog.trace(6, "parameters used in query: " + vParameter);

			if ((vParameter == null) || vParameter.isEmpty()) {
				continue;
			}

			String name;
			for (int j = 0; j < vParameter.size(); j++) {
				ParamDesc desc = (ParamDesc) vParameter.elementAt(j);
				name = desc.getName().toUpperCase();

				if (this.paramBuff.containsKey(name)) {
					continue;
				}
				if (JRLog.isTrace(6)) {
					JRLog.trace(6, "put parameter into parameter buffer: " + desc);
				}
				putParameter(desc);
			}
		}

		JRLog.trace(6, "init parameters used in data set.");

		for (int i = 0; i < tmpReportSetCenters.length; i++) {
			Vector vParameter = tmpReportSetCenters[i].getDataSetParameters();

			JRLog.trace(6, "parameters used in data set: " + vParameter);

			if ((vParameter == null) || vParameter.isEmpty()) {
				continue;
			}

			String name;
			for (int j = 0; j < vParameter.size(); j++) {
				ParamDesc desc = (ParamDesc) vParameter.elementAt(j);
				name = desc.getName().toUpperCase();

				if (this.paramBuff.containsKey(name)) {
					continue;
				}
				if (JRLog.isTrace(6)) {
					JRLog.trace(6, "put parameter into parameter buffer: " + desc);
				}
				putParameter(desc);


			}
		}

		// The snapshot is taken before link parameters are added, and that is what lets
		// getParameters(String[]) recognise the link-only names.
		this.paramBuffCopy = (Hashtable) this.paramBuff.clone();

		JRLog.trace(6, "init parameters used in sub report.");

		JRLog.trace(6, "parameters used in sub report: " + this.subRptLinkParams);

		String name;
		ParamDesc pd1;
		String sKey;
		// A link parameter is looked up in the general catalog only, without a data source.
		for (int j = 0; j < this.subRptLinkParams.size(); j++) {
			name = ((String) this.subRptLinkParams.elementAt(j)).toUpperCase();

			if (this.paramBuff.containsKey(name)) {
				continue;
			}

			pd1 = UniverseTools.getParamDesc(name, this.reportSetCenter.getRptSetEngine()
					.getUniverse());

			JRLog.trace(6, "put parameter into parameter buffer: " + pd1);

			this.paramBuff.put(name, pd1);
		}

		for (String key : (Set<String>) this.paramBuff.keySet()) {
			pd1 = (ParamDesc) this.paramBuff.get(key);

			// A group parameter gets beColumn 1. The parameter it is bound to, unless that one is
			// itself a group parameter, becomes a sort-order parameter (5) offering ASCENDING and
			// DESCENDING.
			if (this.groupParams.contains(key)) {
				pd1.setBeColumn(1);

				String tmp = pd1.getBinding();
				if (tmp != null && tmp.length() > 0) {
					tmp = tmp.toUpperCase();
					if (!this.groupParams.contains(tmp)) {
						ParamDesc sortOrderDesc = (ParamDesc) this.paramBuff.get(tmp);
						sortOrderDesc.setBeColumn(5);
						try {
							initSortOrderParameter(sortOrderDesc, currentLocale());
						} catch (InvalidParameterException ex) {
							throw new JRScheduleException(220057, new String[] { tmp }, ex);
						}
					}
				}
			}

			// When a sub-report parameter is listed under some sub-report, the main parameter
			// bound to it also becomes a sort-order parameter, but only if it is still plain (0)
			// and has no column.
			boolean hasSub = false;
			for (Enumeration etrTmp = this.subRptParams.keys(); etrTmp.hasMoreElements();) {
				sKey = (String) etrTmp.nextElement();
				if (((Vector) this.subRptParams.get(sKey)).contains(key)) {
					if (this.paramToSubRpt.containsKey(key)) {
						hasSub = true;
						break;
					}
				}
			}
			if (hasSub) {
				String tmp = ((ParamDesc) this.paramBuff.get(key)).getBinding();
				if (tmp != null && tmp.length() > 0) {
					tmp = tmp.toUpperCase();
					if (!this.paramToSubRpt.containsKey(tmp)) {
						ParamDesc sortOrderDesc = (ParamDesc) this.paramBuff.get(tmp);
						if (sortOrderDesc != null && sortOrderDesc.getBeColumn() == 0
								&& (sortOrderDesc.getColumn() == null || sortOrderDesc.getColumn().length() == 0)) {
							sortOrderDesc.setBeColumn(5);
							try {
								initSortOrderParameter(sortOrderDesc, currentLocale());
							} catch (InvalidParameterException ex) {
								throw new JRScheduleException(220057, new String[] { tmp }, ex);
							}
						}
					}
				}
			}

			// Any parameter still plain that names a column becomes 4, the mode whose list
			// getShowValues loads from the database. Parameters already at 1 or 5 fail the test
			// for 0 and keep their mode.
			String column = pd1.getColumn();
			if (pd1.getBeColumn() == 0 && column != null && column.length() > 0) {
				pd1.setBeColumn(4);
			}
		}

		String[] parameterNames = getMainParamNames();
		// Query names are computed only while the cache is empty. After reset() empties it, the
		// next call rebuilds the cache; otherwise the existing entries are kept.
		if (this.paramQueryNames.isEmpty() && parameterNames != null && parameterNames.length > 0) {
			for (int i = 0; i < parameterNames.length; i++) {
				if (!this.paramQueryNames.containsKey(parameterNames[i])) {
					String[] queryNames = queryNamesOf(parameterNames[i]);
					if (queryNames != null) {
						this.paramQueryNames.put(parameterNames[i], queryNames);
					}
				}
			}
		}

		JRptSetEngine engine = this.reportSetCenter.getRptSetEngine();
		JetRptReportSet rptSet = this.reportSetCenter.getRptSet();
		// Prompt texts are localised for the engine locale. A failure to read the resources is
		// only traced, and the prompts stay as they were.
		try {
			JReportNLSSupport.doParameterPromptNLS(rptSet.getFullFileName(), engine.getLocale(),
					this.paramBuff, new Hashtable());
		} catch (IOException e) {
			JRLog.trace(6, "Parameter prompt failed. ");
		}

		// sortedParamNames has to be rebuilt after every change to paramBuff, because
		// getShowValues walks that list.
		sortParameters();

		JRLog.trace(6, "End of ParameterManager.initParamBuff(), buff: " + this.paramBuff);
	}

	/**
	 * Adds the descriptor under its upper-cased name, then recursively adds each imported
	 * parameter that is not yet present. For each import it tries the catalog entry for this
	 * descriptor's data source before the general one, and skips the import if neither exists.
	 */
	private void putParameter(ParamDesc pd) {
		JRLog.trace(6, "ParameterManager.putParameter()..., pd: " + pd);
		this.paramBuff.put(pd.getName().toUpperCase(), pd);
		Vector imports = pd.getImportParams();
		if (imports == null || imports.isEmpty()) {
			return;
		}
		String tableName = pd.getDataSource();
		JetUUniverse universe = this.reportSetCenter.getRptSetEngine().getUniverse();
		String name;
		// The parent is stored before its imports are visited, so a cycle in which A imports B and
		// B imports A ends as soon as A is found already buffered.
		for (int j = 0; j < imports.size(); j++) {
			name = ((String) imports.elementAt(j)).toUpperCase();
			if (this.paramBuff.containsKey(name)) {
				continue;
			}
			ParamDesc paramDesc = UniverseTools.getParamDesc(name, universe, tableName);
			if (paramDesc == null) {
				paramDesc = UniverseTools.getParamDesc(name, universe);
			}

			if (paramDesc == null) {
				continue;
			}
			putParameter(paramDesc);
		}
	}

	/**
	 * Collects every buffered name and returns an empty Vector when there are none. The filtering
	 * is left to getParameters(String[]).
	 */
	public Vector getParameters() {
		JRLog.trace(6, "ParameterManager.getParameters()...");

		if ((this.paramBuff == null) || this.paramBuff.isEmpty()) {
			return new Vector();
		}

		Vector paramNames = new Vector();
		for (Enumeration etr = this.paramBuff.keys(); etr.hasMoreElements();) {
			paramNames.addElement(etr.nextElement());
		}

		Vector vec = getParameters((String[]) paramNames.toArray(new String[paramNames.size()]));
		JRLog.trace(6, "End of ParameterManager.getParameters(), return: " + vec);
		return vec;
	}

	/**
	 * Holds cloned descriptors keyed by upper-case name. backupParameterInfo fills it, and
	 * importValues, getShowValues and setBackupValue read it to restore earlier values.
	 */
	private HashMap backupInfo = null;

	/**
	 * Returns the descriptors for the given names in the given order. It leaves out sub-report
	 * return values, and link parameters that the report itself did not declare. A name missing
	 * from paramBuff adds a null element.
	 */
	public Vector getParameters(String[] paramNames) {
		JRLog.trace(6, "ParameterManager.getParameters()" + ", paramNames: "
				+ Tools.toString(paramNames));

		Vector params = new Vector();
		if (paramNames == null || paramNames.length == 0) {
			return params;
		}

		int size = paramNames.length;
		String pName;
		allSubParamNames();
		for (int i = 0; i < size; i++) {
			pName = paramNames[i];
			// The lookups here match exactly, so names must be given in the same case as the
			// buffer keys.
			if (this.subRptReturnValues != null && this.subRptReturnValues.contains(pName)) {
				continue;
			} else if (!this.paramBuffCopy.keySet().contains(pName) && this.subRptLinkParams != null
					&& this.subRptLinkParams.contains(pName)) {
			} else {
				params.addElement((ParamDesc) this.paramBuff.get(pName));
			}
		}

		JRLog.trace(6,
				"End of ParameterManager.getParameters(), return: " + params);

		return params;
	}

	/**
	 * Returns the distinct upper-cased parameter names across all sub-reports, or an empty Vector
	 * when there are none.
	 */
	private Vector allSubParamNames() {
		Vector vSubParamNames = new Vector();

		if ((this.subRptParams == null) || this.subRptParams.isEmpty()) {
			return vSubParamNames;
		}

		String pName;
		for (Iterator itr = this.subRptParams.values().iterator(); itr.hasNext();) {
			Vector vParamNames = (Vector) itr.next();
			for (int j = 0; j < vParamNames.size(); j++) {
				pName = ((String) vParamNames.elementAt(j)).toUpperCase();
				if (!vSubParamNames.contains(pName)) {
					vSubParamNames.addElement(pName);
				}
			}
		}

		return vSubParamNames;
	}


	private Locale currentLocale() {
		return this.reportSetCenter.getRptSetEngine().getLocale();
	}

	/**
	 * Parses one source only, chosen in this order: a non-empty property set, else the
	 * comma-separated string, else the file. The results are merged into validParamValues, which
	 * is created on demand and never cleared here, so values from an earlier call remain unless
	 * overwritten.
	 */
	public boolean genValidValues(String pParamValues, String pParamFile, Properties pParamProperties) {
		JRLog.trace(6, "ParameterManager.genValidValues()..., paramValues: " + pParamValues
				+ " paramFile: " + pParamFile + " pParamValue: " + pParamProperties);

		setParamValues(pParamValues);
		setParamFile(pParamFile);
		setParamProperties(pParamProperties);

		boolean success = true;
		// A non-empty property set overrides any string or file passed in the same call, even
		// though all three are stored.
		if ((this.paramProperties != null) && !this.paramProperties.isEmpty()) {
			success = preparePropertyValues();
		} else if (pParamValues != null && pParamValues.length() > 0) {
			success = prepareStrValues();
		} else if (this.paramFile != null && this.paramFile.length() > 0) {
			success = prepareFileValues();
		}

		JRLog.trace(5, "valid parameter buffer: " + this.validParamValues);
		JRLog.trace(6, "End of ParameterManager.genValidValues().");
		return success;
	}

	/**
	 * Applies whatever genValidValues or setValidParamValues left in validParamValues.
	 */
	public boolean setValidValues() throws JRScheduleException {
		JRLog.trace(6, "ParameterManager.setValidValues()...");
		boolean success = prepareValidParamValues();
		JRLog.trace(6, "End of ParameterManager.setValidValues().");
		return success;
	}

	/**
	 * Copies each backed-up value into the current descriptor with the same key. Secured
	 * parameters are left to getShowValues, which can check a backed-up value against the reloaded
	 * list. A null backup value is skipped.
	 */
	public void setBackupValue() throws JRScheduleException {
		if ((this.paramBuff == null) || this.paramBuff.isEmpty() || (this.backupInfo == null)
				|| this.backupInfo.isEmpty()) {
			return;
		}

		ParamDesc backup, pd;
		String key;
		for (Iterator itr = this.paramBuff.keySet().iterator(); itr.hasNext();) {
			key = (String) itr.next();
			backup = (ParamDesc) this.backupInfo.get(key);
			if (backup == null) {
				continue;
			}

			pd = (ParamDesc) this.paramBuff.get(key);
			// The types must match, and the beColumn values must either match or both differ from
			// 4, so a value is never copied between a database-list parameter and any other mode.
			if (backup.getBeColumn() != pd.getBeColumn()
					&& (backup.getBeColumn() == 4 || pd.getBeColumn() == 4)
					|| !backup.getType().equals(pd.getType())) {
				continue;
			}

			// If either side has a security entry, the value is not copied blindly, because the
			// rows it may select can differ for each user.
			String backupSec = backup.getSecurityEntry();
			String paramSec = pd.getSecurityEntry();
			if (backupSec != null && backupSec.length() > 0
					|| paramSec != null && paramSec.length() > 0) {
				continue;
			}

			DbValue backupValue = backup.getValue();
			if (backupValue != null) {
				try {
					pd.setValue(backupValue, currentLocale());
				} catch (InvalidParameterException ex) {
					throw new JRScheduleException(220034,
							new String[] { backup.getStrValue(), key }, ex);
				}
			}
		}
	}

	/**
	 * Checks every name first, so any name missing from paramBuff throws before anything changes.
	 * It then assigns only the values whose string differs from the current one, and returns the
	 * upper-cased names it changed. For example, with current A=1 and B=2, the input A=1, B=3
	 * returns [B].
	 */
	public String[] setParamValues(Map pValues) throws JRScheduleException {
		JRLog.trace(6, "ParameterManager.setParamValues()..., mParamValue: " + pValues);

		if (pValues.isEmpty()) {
			return new String[] {};
		}

		int size = pValues.size();
		ParamDesc params[] = new ParamDesc[size];
		String names[] = new String[size];
		String values[] = new String[size];
		String key;
		int sn = 0;
		// Each value must be a DbValue. Its toString form is what gets parsed and compared.
		for (Iterator itr = pValues.keySet().iterator(); itr.hasNext();) {
			key = (String) itr.next();
			if (!this.paramBuff.containsKey(key.toUpperCase())) {
				throw new JRScheduleException(220037, new String[] { key }, null);
			}
			names[sn] = key;
			params[sn] = (ParamDesc) this.paramBuff.get(key.toUpperCase());
			values[sn] = ((DbValue) pValues.get(key)).toString();
			sn++;
		}

		Vector changedOnes = new Vector();
		boolean success;
		for (int i = 0; i < size; i++) {
			String tmp = values[i].toString();

			DbValue current = params[i].getValue();
			// A descriptor with no current value always counts as changed.
			if (current == null || !values[i].equals(current.toString())) {
				String keyName = params[i].getName().toUpperCase();

				try {
					success = assignValue(params[i], tmp, getGroupFields(keyName,
							(String[]) this.paramQueryNames.get(keyName)));
				} catch (InvalidParameterException ex) {
					throw new JRScheduleException(220034, new String[] { tmp, names[i] }, ex);
				}
				if (success) {
					changedOnes.addElement(names[i].toUpperCase());
				} else {
					throw new JRScheduleException(220034, new String[] { tmp, names[i] }, null);
				}
			}
		}

		JRLog.trace(6, "End of ParameterManager.setParamValues().,"
				+ " success: " + changedOnes);

		return (String[]) changedOnes.toArray(new String[changedOnes.size()]);
	}

	/**
	 * Clears the sub-report tables, the group names and the query-name cache, but keeps paramBuff,
	 * the backups and the valid values. A new initParamBuff then recomputes the query names.
	 */
	public void reset() {
		this.groupParams.clear();
		this.paramToSubRpt.clear();
		this.subRptAvlGrp.clear();
		this.subRptParmLAuto.clear();
		this.subRptImpParmVal.clear();
		this.subRptParams.clear();
		this.paramInSubSec.clear();
		this.subRptReturnValues.clear();
		this.subRptLinkParams.clear();
		this.paramQueryNames.clear();
	}

	/**
	 * Empties the tables and drops references to them and to the report set center. Most methods
	 * dereference these fields, so the manager is not usable after this call.
	 */
	public void clearMem() {
		this.reportSetCenter = null;
		if (this.paramBuff != null) {
			if (!this.paramBuff.isEmpty()) {
				this.paramBuff.clear();
			}
			this.paramBuff = null;
		}
		if (this.groupParams != null) {
			if (!this.groupParams.isEmpty()) {
				this.groupParams.clear();
			}
			this.groupParams = null;
		}

		if (this.paramToSubRpt != null) {
			if (!this.paramToSubRpt.isEmpty()) {
				this.paramToSubRpt.clear();
			}
			this.paramToSubRpt = null;
		}
		if (this.subRptAvlGrp != null) {
			if (!this.subRptAvlGrp.isEmpty()) {
				// The group-field vectors inside the nested maps are cleared too, which empties
				// those same vector objects for anyone else still holding them.
				Enumeration e = this.subRptAvlGrp.keys();
				Map pValue;
				while (e.hasMoreElements()) {
					pValue = (Map) this.subRptAvlGrp.get(e.nextElement());
					if (pValue != null && !pValue.isEmpty()) {
						for (Iterator itr = pValue.values().iterator(); itr.hasNext();) {
							Vector vec = (Vector) itr.next();
							if (vec != null && !vec.isEmpty()) {
								vec.clear();
							}
						}

						pValue.clear();
					}
				}
				this.subRptAvlGrp.clear();
			}

			this.subRptAvlGrp = null;
		}

		if (this.subRptParmLAuto != null) {
			if (!this.subRptParmLAuto.isEmpty()) {
				this.subRptParmLAuto.clear();
			}
			this.subRptParmLAuto = null;
		}

		if (this.subRptImpParmVal != null) {
			if (!this.subRptImpParmVal.isEmpty()) {
				this.subRptImpParmVal.clear();
			}
			this.subRptImpParmVal = null;
		}

		if (this.subRptParams != null) {
			if (!this.subRptParams.isEmpty()) {
				Enumeration e = this.subRptParams.keys();
				Vector vec;
				while (e.hasMoreElements()) {
					// Removing entries while enumerating the keys works here because a Hashtable
					// key enumeration is not fail-fast.
					vec = (Vector) this.subRptParams.remove(e.nextElement());
					if (!vec.isEmpty()) {
						vec.clear();
					}
				}
			}

			this.subRptParams = null;
		}

		if (this.paramInSubSec != null) {
			if (!this.paramInSubSec.isEmpty()) {
				this.paramInSubSec.clear();
			}
			this.paramInSubSec = null;
		}

		if (this.subRptReturnValues != null) {
			if (!this.subRptReturnValues.isEmpty()) {
				this.subRptReturnValues.clear();
			}
			this.subRptReturnValues = null;
		}

		if (this.promptCopy != null) {
			if (!this.promptCopy.isEmpty()) {
				this.promptCopy.clear();
			}
			this.promptCopy = null;
		}

		if (this.paramQueryNames != null) {
			if (!this.paramQueryNames.isEmpty()) {
				this.paramQueryNames.clear();
			}
			this.paramQueryNames = null;
		}

		if (this.validParamValues != null) {
			if (!this.validParamValues.isEmpty()) {
				this.validParamValues.clear();
			}
			this.validParamValues = null;
		}
	}

	/**
	 * Adds the parameters used by newly opened views. For each view, it gathers the template
	 * parameters not yet buffered, the catalog parameters of every data set the view uses, and the
	 * sub-report link parameters. It then marks modes as initParamBuff does, merges the new
	 * parameters into paramBuff, resorts the names and imports values. It returns the added map,
	 * or null when there are no views.
	 */
	public Map prepareParamBuff(Hashtable pNewViews) throws JRScheduleException {
		if ((pNewViews == null) || pNewViews.isEmpty()) {
			return null;
		}

		if (this.paramBuff == null) {
			this.paramBuff = new Hashtable();
		}

		Hashtable params = new Hashtable();
		Vector param;
		String[] queryParam;

		String viewName, newViewName;
		String[] vec;
		for (Iterator itr = pNewViews.keySet().iterator(); itr.hasNext();) {
			viewName = (String) itr.next();
			param = (Vector) pNewViews.get(viewName);

			if (param == null) {
				continue;
			}

			for (int i = 0; i < param.size(); i++) {
				newViewName = (String) param.elementAt(i);
				// pNewViews maps a view name to a Vector of new view names, and each pair selects
				// one view center.
				ReportViewCenter viewCenter = this.reportSetCenter.getReportViewCenter(viewName,
						newViewName);

				Hashtable paramHashtable = viewCenter.getParameters();

				if ((paramHashtable != null) && !paramHashtable.isEmpty()) {
					for (String paramName : (Set<String>) paramHashtable.keySet()) {
						if (!this.paramBuff.containsKey(paramName)) {
							params.put(paramName, paramHashtable.get(paramName));
						}
					}
				}

				Vector usedDataSet = viewCenter.getUsedDataSet();
				if (usedDataSet == null) {
					continue;
				}

				// Both the data-set parameters and the query parameters of each used data set are
				// resolved through the catalog, together with anything they import.
				for (int j = 0; j < usedDataSet.size(); j++) {
					vec = this.reportSetCenter.getDataSetParameters((String) usedDataSet
							.elementAt(j));

					addCatalogParameters(params, vec);

					queryParam = this.reportSetCenter.getQueryParameters((String) usedDataSet
							.elementAt(j));

					addCatalogParameters(params, queryParam);
				}
			}
		}

		String pName;
		// Link parameters already in paramBuff or among the new ones are skipped inside
		// addCatalogParameters.
		for (int i = 0; i < this.subRptLinkParams.size(); i++) {
			pName = ((String) this.subRptLinkParams.elementAt(i)).toUpperCase();
			addCatalogParameters(params, new String[] { pName });
		}

		ParamDesc pd;
		for (Iterator itr = params.keySet().iterator(); itr.hasNext();) {
			pName = (String) itr.next();

			pd = (ParamDesc) params.get(pName);

			if (this.groupParams.contains(pName)) {
				pd.setBeColumn(1);

				String tmp = pd.getBinding();
				if (tmp != null && tmp.length() > 0) {
					tmp = tmp.toUpperCase();
					// The bound sort-order parameter is looked up among the new parameters first,
					// and then among those already buffered.
					ParamDesc sortOrderDesc = (ParamDesc) params.get(tmp);
					if (sortOrderDesc == null) {
						sortOrderDesc = (ParamDesc) this.paramBuff.get(tmp);
					}
					sortOrderDesc.setBeColumn(5);
					try {
						initSortOrderParameter(sortOrderDesc, currentLocale());
					} catch (InvalidParameterException ex) {
						throw new JRScheduleException(220057, new String[] { tmp }, ex);
					}
				}
			}

			String column = pd.getColumn();
			if (pd.getBeColumn() == 0 && column != null && column.length() > 0) {
				pd.setBeColumn(4);

			}

		}

		// The new descriptors are merged before sorting and importing, so that getShowValues and
		// sortParameters can see them.
		this.paramBuff.putAll(params);

		// Only the new main-report names are considered for query lookup, and only while the cache
		// is still empty.
		String[] sParams = nonSubParamNames(params);
		if (this.paramQueryNames.isEmpty() && sParams != null && sParams.length > 0) {
			for (int i = sParams.length; i-- > 0;) {
				if (!this.paramQueryNames.containsKey(sParams[i])) {
					String[] tmp = queryNamesOf(sParams[i]);
					if (tmp != null) {
						this.paramQueryNames.put(sParams[i], tmp);
					}
				}
			}
		}
		sortParameters();

		// Values are imported for the new descriptors only. Any JRScheduleException from this step
		// reaches the caller after the merge has already happened.
		importParamValues(params);

		return params;
	}

	/**
	 * Resolves each upper-cased name through the catalog. Names already present in either table
	 * are skipped, and names missing from the catalog are traced and skipped.
	 */
	private void addCatalogParameters(Hashtable pParams, String[] pParamNames) {
		if (pParamNames == null) {
			return;
		}
		int iEnd = pParamNames.length;
		ParamDesc pd;
		String pName;
		for (int j = 0; j < iEnd; j++) {
			pName = pParamNames[j].toUpperCase();
			if (this.paramBuff.containsKey(pName) || pParams.containsKey(pName)) {
				continue;
			}

			pd = UniverseTools.getParamDesc(pName, this.reportSetCenter.getRptSetEngine()
					.getUniverse());

			if (pd == null) {
				JRLog.trace(5, "no parameter " + pName + " in catalog!");
			} else {
				collectParameter(pd, pParams);
			}
		}
	}

	/**
	 * Works like putParameter, but collects into pParams and checks both tables, so neither a
	 * buffered parameter nor one already collected is added twice. Storing the descriptor before
	 * recursing makes cycles of imports end.
	 */
	private void collectParameter(ParamDesc pd, Hashtable pParams) {
		String pPName = pd.getName().toUpperCase();
		if (this.paramBuff.containsKey(pPName) || pParams.containsKey(pPName)) {
			return;
		}
		pParams.put(pPName, pd);
		Vector imports = pd.getImportParams();
		if (imports == null || imports.isEmpty()) {
			return;
		}
		String tableName = pd.getDataSource();
		JetUUniverse universe = this.reportSetCenter.getRptSetEngine().getUniverse();
		String name;
		for (int j = 0; j < imports.size(); j++) {
			name = ((String) imports.elementAt(j)).toUpperCase();
			if (this.paramBuff.containsKey(name) || pParams.containsKey(name)) {
				continue;
			}
			ParamDesc paramDesc = UniverseTools.getParamDesc(name, universe, tableName);
			if (paramDesc == null) {
				paramDesc = UniverseTools.getParamDesc(name, universe);
			}

			if (paramDesc == null) {
				continue;
			}
			collectParameter(paramDesc, pParams);
		}
	}

	/**
	 * Clones every buffered descriptor into backupInfo. An entry is replaced for each current
	 * name, and entries for names no longer buffered stay.
	 */
	public void backupParameterInfo() {
		if ((this.paramBuff == null) || this.paramBuff.isEmpty()) {
			return;
		}
		ParamDesc pd;
		if (this.backupInfo == null) {
			this.backupInfo = new HashMap();
		}
		String key;
		for (Iterator itr = this.paramBuff.keySet().iterator(); itr.hasNext();) {
			key = (String) itr.next();
			pd = (ParamDesc) ((ParamDesc) this.paramBuff.get(key)).clone();
			this.backupInfo.put(key, pd);
		}
	}

	/**
	 * Names are upper-cased to match the buffer keys. Each one must be buffered, because its
	 * descriptor is cloned.
	 */
	public void backupParameterInfo(String[] pParamNames) {
		if ((pParamNames == null) || (pParamNames.length == 0)) {
			return;
		}
		ParamDesc pd;
		if (this.backupInfo == null) {
			this.backupInfo = new HashMap();
		}
		String key;
		for (int i = 0; i < pParamNames.length; i++) {
			key = pParamNames[i].toUpperCase();
			pd = (ParamDesc) ((ParamDesc) this.paramBuff.get(key)).clone();
			this.backupInfo.put(key, pd);
		}
	}

	/**
	 * Adds each descriptor whose upper-cased name is not yet buffered. Existing descriptors are
	 * never replaced.
	 */
	public void refreshParameters(Hashtable pParams) {
		if ((pParams == null) || pParams.isEmpty()) {
			return;
		}
		if (this.paramBuff == null) {
			this.paramBuff = new Hashtable();
		}
		String keyName, keyValue;
		for (Iterator itr = pParams.keySet().iterator(); itr.hasNext();) {
			keyName = (String) itr.next();
			keyValue = keyName.toUpperCase();
			if (this.paramBuff.containsKey(keyValue)) {
				continue;
			}

			this.paramBuff.put(keyValue, pParams.get(keyName));
		}
	}

	/**
	 * Loads the value list of a single beColumn 4 parameter that does not refer to others, using
	 * the given center's engine rather than this manager's. A dynamic query that carries a
	 * connection is read through it; otherwise the universe is used as in getShowValues.
	 */
	public void SetShowValueForOneParamDesc(ParamDesc pd, ReportSetCenter center)
			throws SQLException, ClassNotFoundException, InvalidParameterException {

		// The raw value string is saved before the list is reloaded, so it can be parsed again
		// afterwards.
		String tempString = pd.value;

		DataCollection jfDb = null;
		Connection cn = null;


		if (pd.getBeColumn() == 4 && !pd.isReferOther()) {
			if (jfDb == null) {
				jfDb = new DataCollection();
			}

			String tableName = pd.getDataSource();
			DynamicQueryInfo dynamicQueryInfo = center.getRptSetEngine().getUsedDynamicQueryInfo(
					tableName);
			// Any dynamic query with a non-null connection takes this path, whatever its query
			// type.
			if (dynamicQueryInfo != null) {
				cn = dynamicQueryInfo.getConnection();
			}
			JetUUniverse universe = center.getRptSetEngine().getUniverse();
			Vector[] tmpAll = null;
			if (cn != null) {
				JdbcDatabase jdbcDatabase = new JdbcDatabase(cn);
				JetUJdbcSupportInfo jdbcSupportInfo = new JetUJdbcSupportInfo();
				jdbcSupportInfo.fetchJDBCSupportInfo(cn);
				String extraNameChars = jdbcSupportInfo.getExtraNameChar();
				String extraNameCharskeywords = jdbcSupportInfo.getExtraKeywords();
				String quoteChar = jdbcSupportInfo.getQuoteChar();

				tmpAll = jfDb.getResultSet(jdbcDatabase, extraNameChars, extraNameCharskeywords,
						quoteChar, 0, universe, tableName, pd.getColumn(), pd.getColumns(), pd
								.isDistinct(), pd.getFormat());
			} else {
				String importSQL = pd.getImportSql();
				if (importSQL == null || importSQL.trim().length() == 0) {
					tmpAll = jfDb.getResultSet(universe, tableName, pd.getColumn(), pd.getColumns(), pd
							.isDistinct(), pd.getFormat());
				} else {
					tmpAll = jfDb.getResultSet(universe, pd, null);
				}
			}
			pd.setValues(tmpAll[0], Locale.getDefault());
			pd.setShowValues(tmpAll.length > 1 ? tmpAll[1] : tmpAll[0]);

			// A saved value is parsed again with the default locale. When there was none, the
			// first entry becomes the default if the list is not empty.
			if (tempString != null && tempString.length() > 0) {
				pd.setValue(tempString, Locale.getDefault());
			} else {
				if (!tmpAll[0].isEmpty()) {
					pd.setDefaultIndex(0);
				}
			}
		}
	}

	/**
	 * Holds the order in which getShowValues visits parameters. sortParameters rebuilds it from
	 * the paramBuff keys.
	 */
	private Vector sortedParamNames = new Vector();

	/**
	 * Hands every paramBuff key, together with the buffer itself, to ParameterSortor and records
	 * the order it returns. A null or empty buffer leaves the list empty.
	 */
	private void sortParameters() {
        if (JRLog.isTrace(6)) {
            JRLog.trace(6, "ParameterManager.sortParameters()...");
            JRLog.trace(6, "paramBuff: " + this.paramBuff);
        }

		this.sortedParamNames.clear();

		if ((this.paramBuff == null) || this.paramBuff.isEmpty()) {
			if (JRLog.isTrace(6)) {
				JRLog.trace(6, "End of ParameterManager.sortParameters(), paramBuff is null or empty, return.");
			}
			return;
		}

        // The keys are copied into an array sized from the buffer, so the buffer must not change
        // while this method runs.
        String[] paramNames = new String[this.paramBuff.size()];
        int count = 0;
        for (Iterator itr = this.paramBuff.keySet().iterator(); itr.hasNext();) {
            paramNames[count++] = (String) itr.next();
        }

        ParameterSortor parameterSortor = new ParameterSortor(paramNames, this.paramBuff);
        String[] sorted = parameterSortor.sort();
        int iter = 0;
        for (iter = 0; iter < sorted.length; iter++) {
            this.sortedParamNames.addElement(sorted[iter]);
        }

        if (JRLog.isTrace(6)) {
            JRLog.trace(6, "End of ParameterManager.sortParameters(), result: "
                    + Tools.toString(this.sortedParamNames));
        }
    }

	/**
	 * Fills a sort-order parameter (beColumn 5) with ASCENDING and DESCENDING and selects the
	 * first. For any other mode it returns false and changes nothing.
	 */
	private boolean initSortOrderParameter(ParamDesc pd, Locale locale) throws InvalidParameterException {
		if (JRLog.isTrace(6)) {
			JRLog.trace(6, "ParameterManager.initSortOrderParameter()..., pd: " + pd);
		}
		if (pd.getBeColumn() != 5) {
			JRLog.trace(6, "pd.getBeColumn(): " + pd.getBeColumn());
			JRLog.trace(6, "End of ParameterManager.initSortOrderParameter(), not sort order parameter, return false!");
			return false;
		}
		Vector values = new Vector();
		for (int i = 0; i < ParameterManager.sortOrders.length; i++) {
			values.addElement(ParameterManager.sortOrders[i]);
		}
		pd.setValues(values, locale);
		pd.setDefaultIndex(0);
		JRLog.trace(6, "End of ParameterManager.initSortOrderParameter(), return true!");
		return true;
	}

}
