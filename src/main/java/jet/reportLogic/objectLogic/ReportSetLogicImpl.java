/*
 * Builds, edits and inspects report sets: it creates sets and reports with their default child
 * containers, adds and removes reports and data sets, and gathers parameters, sort parameters and
 * mapping names across reports. It checks each data set against its universe's data sources,
 * queries and mapping fields, and trims a set to chosen reports. Importing reports from one set
 * into another first rebinds data containers to data sets the target holds, cloning any it lacks,
 * then inserts the reports. A second path compares the NLS resources of the two sets per locale
 * and can write the source values into the target's bundles. Most tree changes go through the
 * inherited basicComponentLogic.
 */
package jet.reportLogic.objectLogic;

import com.mirevo.util.JRLog;

import java.io.IOException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import jet.controls.JetObject;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.IExpression;
import jet.formula.ParamDesc;
import jet.report.JReportNLSSupport;
import jet.report.JetRptDataContainer;
import jet.report.JetRptObject;
import jet.report.JetRptReportBody;
import jet.report.JetRptSection;
import jet.report.JetRptView;
import jet.report.JetRptViews;
import jet.report.mode.JetRptModeContainer;
import jet.report.mode.actions.JetRptActionContainer;
import jet.reportset.DataSet;
import jet.reportset.JCannotFindCatalogException;
import jet.reportset.JCannotFoundDatasourceException;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptDataSets;
import jet.reportset.JetRptHDSDataSet;
import jet.reportset.JetRptModelingDataSet;
import jet.reportset.JetRptOnDemandDataSet;
import jet.reportset.JetRptQueryDataSet;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.reportset.JetRptReports;
import jet.universe.JetUDatabase;
import jet.universe.JetUUniverse;
import jet.universe.exception.CannotFindQuery;
import jet.universe.exception.InvalidEntityException;
import jet.util.NLSResourceBundle;
import jet.util.NLSResourceBundleManager;
import jet.util.TreeIterater;

public class ReportSetLogicImpl extends ContainerLogicImpl implements ReportSetLogic
{
	/**
	 * Taken from the factory once, when the object is built; only some methods use it, while the
	 * others ask ObjectLogicFactory again on each call.
	 */
	private ReportLogic reportLogic = ObjectLogicFactory.getReportLogic();

	/**
	 * Stamps fixed version and build values and adds the reports and data-sets containers before
	 * createNamingSystem runs. A null universe is only logged, and the set is still returned, with
	 * universeName left unset.
	 */
	public JetRptReportSet createReportSet(JetUUniverse universe)
	{
		JetRptReportSet jrr = new JetRptReportSet();
		jrr.setEditable();
		jrr.major.set(8);
		jrr.minor.set(2);
		jrr.dot3.set(0);
		jrr.BuildNumber.set(840);
		JetRptReports reports = new JetRptReports();
		reports.setEditable();
		JetRptDataSets dsets = new JetRptDataSets();
		dsets.setEditable();
		basicComponentLogic.add(jrr, reports);
		basicComponentLogic.add(jrr, dsets);
		jrr.createNamingSystem();
		jrr.setUniverse(universe);
		if (universe != null)
		{
			String fileName = universe.getFullFileName();
			jrr.universeName.set(fileName);
		}
		else
		{
			JRLog.error(1, 3215012, new JCannotFindCatalogException());
		}
		return jrr;
	}

	/**
	 * Same construction as createReportSet, but binds the universe with setBoundUniverse. The
	 * universe must be non-null, since its file name is read with no check.
	 */
	public JetRptReportSet createSelfContainReportSet(JetUUniverse universe)
	{
		JetRptReportSet jrr = new JetRptReportSet();
		jrr.setEditable();
		jrr.major.set(8);
		jrr.minor.set(2);
		jrr.dot3.set(0);
		jrr.BuildNumber.set(840);
		JetRptReports reports = new JetRptReports();
		reports.setEditable();
		JetRptDataSets dsets = new JetRptDataSets();
		dsets.setEditable();
		basicComponentLogic.add(jrr, reports);
		basicComponentLogic.add(jrr, dsets);
		jrr.createNamingSystem();
		jrr.setBoundUniverse(universe);
		String fileName = universe.getFullFileName();
		jrr.universeName.set(fileName);
		return jrr;
	}

	/**
	 * Works on the object returned by add, not the one passed in. It selects the first view, which
	 * needs at least one view (createReport builds one), copies the set's universe name, makes the
	 * report current and links it back to the set before beforeSave.
	 */
	public JetRptReport addReport(JetRptReportSet reportSet, JetRptReport report)
	{
		JetRptReport newReport = (JetRptReport) basicComponentLogic.add(reportSet.getReports(), report);
		newReport.setCurViewName(newReport.getAllViewName()[0]);
		newReport.universeName.set(reportSet.universeName.get());
		reportSet.setCurReportId(newReport.getInstName());
		newReport.setReportset(reportSet);
		newReport.beforeSave();
		return newReport;
	}

	/**
	 * A new report gets a body with width and height of -1 and data inheritance off, a views
	 * container holding one view that is made current, and empty mode and action containers.
	 */
	public JetRptReport createReport()
	{
		JetRptReport report = new JetRptReport();
		report.setEditable();
		report.setStatus(0);
		report.setType(0);
		JetRptReportBody body = new JetRptReportBody();
		body.setEditable();
		body.width.set(-1);
		body.height.set(-1);
		body.dataInherit.set(false);
		basicComponentLogic.add(report, body);
		JetRptViews views = new JetRptViews();
		views.setEditable();
		basicComponentLogic.add(report, views);
		JetRptView view = new JetRptView();
		view.setEditable();
		basicComponentLogic.add(views, view);
		views.setCurrentViewName(view.getInstName());
		JetRptModeContainer modes = new JetRptModeContainer();
		modes.setEditable();
		basicComponentLogic.add(report, modes);
		
		JetRptActionContainer actions = new JetRptActionContainer();
		actions.setEditable();
		basicComponentLogic.add(report, actions);
		return report;
	}

	/**
	 * Walks from the last report to the first and tracks the names of the reports just visited, so
	 * that after removal the current report becomes the one before the removed one. For example,
	 * with A, B, C, removing B makes A current, removing A makes B current, and removing the only
	 * report leaves "".
	 */
	public JetRptReport removeReport(JetRptReportSet reportSet, JetRptReport report)
	{
		JetRptReport rtn = null;
		Vector reports = reportSet.getReports().getChildren();
		boolean done = false;
		String last = "";
		String previous = "";
		for (int i = reports.size() - 1; i >= 0; i--)
		{
			last = previous;
			JetRptReport r = (JetRptReport) reports.elementAt(i);
			previous = r.getInstName();
			// The iteration after the match: the report at the next lower index becomes the new
			// current id.
			if (done)
			{
				last = previous;
				break;
			}
			if (r.equals(report))
			{
				rtn = (JetRptReport) basicComponentLogic.remove(report);
				done = true;
			}
		}
		reportSet.setCurReportId(last);
		return rtn;
	}

	public JetRptReportSet removeReportSet(JetRptReportSet reportSet)
	{
		return (JetRptReportSet) basicComponentLogic.remove(reportSet);
	}

	/**
	 * The catalog name is set after adding, from the set's universe name, so a data set copied
	 * from another set takes on this set's universe.
	 */
	public JetRptDataSet addDataSet(JetRptReportSet reportSet, JetRptDataSet dSet)
	{
		JetRptDataSet ds = (JetRptDataSet) basicComponentLogic.add(reportSet.getDataSets(), dSet);
		ds.setCatalogName(reportSet.universeName.get());
		return ds;
	}

	/**
	 * The data set is not attached to any set; callers pass it to addDataSet. A null blName leaves
	 * the data set's own default in place.
	 */
	public JetRptDataSet createQueryDataSet(String universeName, String dsName, String queryName, String blName)
	{
		JetRptQueryDataSet dataSet = new JetRptQueryDataSet();
		dataSet.setEditable();

		dataSet.setCatalogName(universeName);
		dataSet.setDsName(dsName);
		dataSet.setQueryName(queryName);

		if (blName != null)
			dataSet.setBlName(blName);

		return dataSet;
	}

	public JetRptDataSet createModelingDataSet(String universeName, String modelingName)
	{
		JetRptModelingDataSet dataSet = new JetRptModelingDataSet();
		dataSet.setEditable();

		dataSet.setCatalogName(universeName);
		dataSet.setModelingName(modelingName);

		return dataSet;
	}

	public JetRptDataSet createHDSDataSet(String universeName, String dsName, String queryName)
	{
		JetRptHDSDataSet dataSet = new JetRptHDSDataSet();
		dataSet.setEditable();

		dataSet.setCatalogName(universeName);
		dataSet.setDsName(dsName);
		dataSet.setQueryName(queryName);

		return dataSet;
	}

	public JetRptDataSet createOnDemandDataSet(String universeName, String dsName, String onDemandQueryName, String blName)
	{
		JetRptOnDemandDataSet dataSet = new JetRptOnDemandDataSet();
		dataSet.setEditable();

		dataSet.setCatalogName(universeName);
		dataSet.setOnDemandQueryName(onDemandQueryName);
		dataSet.setDsName(dsName);

		if (blName != null)
			dataSet.setBlName(blName);

		return dataSet;
	}

	public JetRptDataSet removeDataSet(JetRptDataSet dataSet)
	{
		return (JetRptDataSet) basicComponentLogic.remove(dataSet);
	}

	/**
	 * A ConditionException is only traced, and null is returned in its place, so callers must
	 * handle a null expression.
	 */
	public IExpression getIExpression(JetRptDataSet dataSet)
	{
		IExpression retIExp = null;
		try
		{
			retIExp = dataSet.getIExpression(true);
		}
		catch (ConditionException e)
		{
			JRLog.trace(4,"", e);
		}
		return retIExp;
	}

	public Vector getDataContainers(JetRptReport report)
	{
		return getDataContainers(report, false);
	}

	/*
	 * if need COMBO type fields
	 */
	public Vector getDataContainers(JetRptReport report, boolean needCombo)
	{
		// The list is used as an exclusion list, so the result holds every data container in the
		// body except sections.
		Vector v = new Vector();
		v.add(JetRptSection.class);
		return getDataContainers(report, v);
	}

	/**
	 * needRemove lists classes to leave out, because the call asks for exclusion mode.
	 */
	public Vector getDataContainers(JetRptReport report, Vector needRemove)
	{
		return getDataContainers(report, needRemove, true);
	}

	/**
	 * Walks the report body tree. When bSectionContained is true, vdtConstraint lists classes to
	 * exclude; when it is false, it lists the only classes to include. Each container is added
	 * once, in walk order, and the duplicate check is a linear search of the result.
	 */
	public Vector getDataContainers(JetRptReport report, Vector vdtConstraint, boolean bSectionContained)
	{
		Vector rtn = new Vector();
		JetRptReportBody body = report.getRptBody();
		TreeIterater ti = new TreeIterater(body, false);
		JetObject obj;
		while ((obj = (JetObject) ti.next()) != null)
		{
			if (obj instanceof JetRptDataContainer)
			{
				if (bSectionContained)
				{
					boolean bContained = false;
					for (int i = 0; i < vdtConstraint.size(); i++)
					{
						Class defined = (Class) vdtConstraint.elementAt(i);
						if (defined.isInstance(obj))
						{ // exists
							bContained = true;
							break;
						}
					}
					if ((!bContained) && (!rtn.contains(obj)))
					{
						rtn.add(obj);
					}
				}
				else
				{
					for (int i = 0; i < vdtConstraint.size(); i++)
					{
						Class defined = (Class) vdtConstraint.elementAt(i);
						if (defined.isInstance(obj))
						{ // contains
							if (!rtn.contains(obj))
								rtn.add(obj);
							break;
						}
					}
				}
			}
		}
		return rtn;
	}

	/**
	 * Merges the mapping fields of all reports in report order, keeping each field at its first
	 * position; duplicates are found with equals.
	 */
	public List getMappingNames(List reports)
	{
		Vector vecResult = new Vector();
		for (int i = 0, n = reports.size(); i < n; i++)
		{
			JetRptReport report = (JetRptReport) reports.get(i);
			
			List mappingFlds = this.reportLogic.getMappingFields(report);
			for(int j = 0, nj = mappingFlds.size(); j < nj; j++){
				Object mf = mappingFlds.get(j);
				if(!vecResult.contains(mf))
					vecResult.add(mf);
			}
		}		
		return vecResult;
	}

	/**
	 * For each report, its parameter keys that appear in its set's sort list come first, then the
	 * report's other keys. Within each group the order follows the Hashtable key enumeration, not
	 * the order of the sort list. A report with no set, or a set with no sort list, sends all its
	 * keys to the second group.
	 */
	public List getSortParameters(List reports)
	{
		Vector vecRsl = new Vector();
		for (int i = 0, n = reports.size(); i < n; i++)
		{
			JetRptReport report = (JetRptReport) reports.get(i);
			JetRptReportSet set = report.getReportset();
			Vector sortParams;
			if (set == null)
			{
				sortParams = new Vector();
			}
			else
			{
				sortParams = set.getSortParameter();
				if (sortParams == null)
				{
					sortParams = new Vector();
				}
			}

			Hashtable allOfThem = reportLogic.getParameters(report,true);
			Vector otherKeys = new Vector();
			/*
			 * filter
			 */
			Enumeration em = allOfThem.keys();
			while (em.hasMoreElements())
			{
				String key = (String) em.nextElement();
				if (sortParams.contains(key))
				{
					if (!vecRsl.contains(key))
					{
						vecRsl.add(key);
					}
				}
				else
				{
					// Only sort-list keys are checked against what is already collected; these
					// keys are appended as they are.
					otherKeys.add(key);
				}
			}
			vecRsl.addAll(otherKeys);
		}
		return vecRsl;
	}

	/**
	 * Report names are read into an array before any removal, so removing reports does not disturb
	 * this loop. Reports whose names are not in selectedViews are dropped.
	 */
	public JetRptReportSet shrinkReportSet(JetRptReportSet set, Vector selectedViews)
	{
		String[] reportIDs = set.getAllReportsName();
		for (int i = 0; i < reportIDs.length; i++)
		{
			String id = reportIDs[i];
			if (!selectedViews.contains(id))
			{
				JetRptObject srr = (JetRptObject) set.nameToObject(id);
				basicComponentLogic.remove(srr);
			}
		}
		// Next, each data set loses references that hang off a root other than a report or report
		// set, or whose names the set can no longer resolve. A data set left with no references is
		// removed.
		String[] dataSetNames = set.getDataSetIds();
		/* remove dataset relevant to this dataset */
		for (int k = 0; k < dataSetNames.length; k++)
		{
			JetRptDataSet dataSet = (JetRptDataSet) set.nameToObject(dataSetNames[k]);
			Vector refObjects = dataSet.getRefObjects();
			if (refObjects != null)
			{
				for (int j = 0; j < refObjects.size(); j++)
				{
					JetRptObject tempObject = (JetRptObject) refObjects.elementAt(j);
					if (!(JetObject.getRoot(tempObject) instanceof JetRptReportSet ||
					JetObject.getRoot(tempObject) instanceof JetRptReport))
					{
						basicComponentLogic.remove(tempObject);
					}
					if (set.nameToObject(tempObject.getInstName()) == null)
					{
						basicComponentLogic.remove(tempObject);
					}
				}
			}
			if (dataSet.getRefObjects() == null || dataSet.getRefObjects().size() == 0)
			{
				basicComponentLogic.remove(dataSet);
			}
		}
		return set;
	}

	/**
	 * Merges the parameter tables of all reports in the set. When two reports define the same key,
	 * the first report in getAllReportsName order keeps its entry.
	 */
	public Hashtable getUsedParameters(JetRptReportSet reportSet)
	{
		Hashtable merged = new Hashtable();

		String[] checkedArray = reportSet.getAllReportsName();
		List checked = new Vector();
		for (int pm = 0; pm < checkedArray.length; pm++)
		{
			checked.add(checkedArray[pm]);
		}

		for (int j = 0; j < checked.size(); j++)
		{
			String reportName = (String) checked.get(j);
			JetRptReport r = (JetRptReport) reportSet.nameToObject(reportName);
			Hashtable pTmp = ObjectLogicFactory.getReportLogic().getParameters(r,true);
			mergeParameters(merged, pTmp);			
		}
		return merged;
	}

	/**
	 * Copies only keys that main lacks, so existing entries are never replaced.
	 */
	private void mergeParameters(Hashtable main, Hashtable tmp)
	{
		Enumeration em = tmp.keys();
		while (em.hasMoreElements())
		{
			String tmpKey = (String) em.nextElement();
			if (!main.containsKey(tmpKey))
				main.put(tmpKey, tmp.get(tmpKey));
		}
	}				

	/**
	 * A null checked list means all reports in the set. Names in checked must resolve to reports,
	 * because of the cast. The result keeps each parameter's ParamDesc name in first-seen order,
	 * less the return-value parameters of the checked reports.
	 */
	public List getParameters(JetRptReportSet reportSet, List checked)
	{
		List paremeterNames = new Vector();
		Vector ignoredParameters = new Vector();

		if (checked == null)
		{
			String[] checkedArray = reportSet.getAllReportsName();
			checked = new Vector();
			for (int pm = 0; pm < checkedArray.length; pm++)
			{
				checked.add(checkedArray[pm]);
			}
		}

		for (int j = 0; j < checked.size(); j++)
		{
			String reportName = (String) checked.get(j);
			JetRptReport r = (JetRptReport) reportSet.nameToObject(reportName);
			collectParamNames(paremeterNames, ObjectLogicFactory.getReportLogic().getParameters(r,true));
			Vector ignored = ObjectLogicFactory.getReportLogic().getRtnVlParamNames(r);
			for (int n = 0; n < ignored.size(); n++)
			{
				if (!ignoredParameters.contains(ignored.elementAt(n)))
				{
					ignoredParameters.add(ignored.elementAt(n));
				}
			}
		}

		List result = new Vector();
		for (int t = 0; t < paremeterNames.size(); t++)
		{
			// The name is upper-cased but the ignored entries are compared as they are. For
			// example, "Region" is dropped when the ignored list holds "REGION", but kept when it
			// holds "Region".
			if (!ignoredParameters.contains((((String) paremeterNames.get(t)).toUpperCase())))
			{
				result.add(paremeterNames.get(t));
			}
		}

		return result;
	}

	/**
	 * @see #getParameters(JetRptReportSet, List)
	 */
	public List getSortParameters(JetRptReportSet reportSet, List checked)
	{
		List paremeterNames = new Vector();
		Vector ignoredParameters = new Vector();

		if (checked == null)
		{
			String[] checkedArray = reportSet.getAllReportsName();
			checked = new Vector();
			for (int pm = 0; pm < checkedArray.length; pm++)
			{
				checked.add(checkedArray[pm]);
			}
		}

		Vector sortPm = reportSet.getSortParameter();
		Vector sortPmCopy = (Vector) sortPm.clone();

		for (int j = 0; j < checked.size(); j++)
		{
			String reportName = (String) checked.get(j);
			JetRptReport r = (JetRptReport) reportSet.nameToObject(reportName);
			collectParamNames(paremeterNames, ObjectLogicFactory.getReportLogic().getParameters(r,true));
			Vector ignored = ObjectLogicFactory.getReportLogic().getRtnVlParamNames(r);
			for (int n = 0; n < ignored.size(); n++)
			{
				if (!ignoredParameters.contains(ignored.elementAt(n)))
				{
					ignoredParameters.add(ignored.elementAt(n));
				}
			}
		}
		/*
		 * filter sort parameters
		 */
		if (sortPm.size() != 0)
		{
			int size = sortPmCopy.size();
			while (--size >= 0)
			{
				Object previous = sortPmCopy.elementAt(size);
				if (!paremeterNames.contains(previous))
				{
					sortPmCopy.removeElementAt(size);
				}
				else
				{
					paremeterNames.remove(previous);
				}
			}
		}
		/* filter ignored parameters */
		for (int t = 0; t < paremeterNames.size(); t++)
		{
			if (!ignoredParameters.contains(((String) paremeterNames.get(t)).toUpperCase()))
			{
				sortPmCopy.add(paremeterNames.get(t));
			}
		}

		return sortPmCopy;
	}

	/**
	 * The result takes the ParamDesc name, not the table key, and adds each name once.
	 */
	private void collectParamNames(List paramsList, Hashtable params)
	{
		Enumeration em = params.keys();
		while (em.hasMoreElements())
		{
			String key = (String) em.nextElement();
			ParamDesc pDesc = (ParamDesc) params.get(key);
			String finalName = pDesc.getName();
			if (!paramsList.contains(finalName))
			{
				paramsList.add(finalName);
			}
		}
	}

	/**
	 * Checks data sets in child order and stops at the first one that fails, by throwing the
	 * exception from the data-source, query or mapping-field check.
	 */
	public void validationCheck(JetRptReportSet reportSet) throws InvalidEntityException, CannotFindQuery, JCannotFoundDatasourceException
	{		
		Vector dataSets = reportSet.getDataSets().getChildren();
		for(int i = 0; i < dataSets.size(); i++)
		{
			JetRptDataSet dataSet = (JetRptDataSet) dataSets.elementAt(i);
			this.checkDataSourceQuery(dataSet.getCurrentUniverse(), dataSet.getDataSourceName(), dataSet.getQueryName());
			Vector vecMapingFields = ObjectLogicFactory.getDataSetLogic().getUsedMappingNames(dataSet);
			checkMappingFields(dataSet.getCurrentUniverse(), dataSet.getDataSourceName(), dataSet.getQueryName(), vecMapingFields);
		}
	}

	// the data source must exist in the universe and hold the query
	private boolean checkDataSourceQuery(JetUUniverse universe, String dbName, String queryName) throws JCannotFoundDatasourceException, CannotFindQuery
	{
		JetUDatabase resource = universe.getDatabase(dbName);
		if (resource == null)
		{
			throw new JCannotFoundDatasourceException(215001, new String[] { dbName }, null);
		}
		if (resource.getQueriableByResourceName(queryName) == null)
		{
			throw new CannotFindQuery(queryName);
		}
		return true;
	}

	/**
	 * A null or empty query name skips the field check. Fields are checked only when there are
	 * some.
	 */
	private void checkMappingFields(JetUUniverse universe, String dbName, String queryName, Vector fields) throws CannotFindQuery, InvalidEntityException
	{		
		if (queryName == null || queryName.equals(""))
		{
			if (queryName == "")
			{
				throw new CannotFindQuery("");
			}
		}else if (fields != null && fields.size() > 0)
		{
			// Without a data source name, the universe is asked to check the fields against the
			// query by query name alone.
			if(dbName != null)
			{
				universe.checkIfMappingFldsValidToQuery(dbName, queryName, fields);
			}else{
				universe.checkIfMappingFldsValidToQuery(queryName, fields);
			}
		}
	}

	/**
	 * findReports is called with bJustValue true, so the source's own report objects are inserted,
	 * not copies. A null target returns null.
	 */
	public List importReports(JetRptReportSet source, String[] filteredSelectedIds, JetRptReportSet target, int insertIndex)
	{
		if (target == null)
			return null;
		return importReports(source, findReports(source, filteredSelectedIds, true), target, insertIndex, null);
	}

	public List importReports(JetRptReportSet source, String[] filteredSelectedIds, JetRptReportSet target, int insertIndex, Map conflictDataSetParams)
	{
		if (target == null)
			return null;
		return importReports(source, findReports(source, filteredSelectedIds, true), target, insertIndex, conflictDataSetParams);
	}

	/**
	 * Single-report form; it returns nothing and does nothing when any of the three objects is
	 * null.
	 */
	public void importReports(JetRptReportSet source, final JetRptReport reportToImport, JetRptReportSet target, int insertIndex, Map conflictDataSetParams)
	{
		if (source == null || target == null || reportToImport == null)
			return;

		importReports(source, new JetRptReport[] { reportToImport }, target, insertIndex, conflictDataSetParams);
	}

	/*
	 * import them and signify they are availabled now.
	 */
	protected List importReports(JetRptReportSet source, JetRptReport[] reports, JetRptReportSet target, int insertIndex, Map conflictDataSetParams)
	{
		if (reports == null || reports.length == 0)
			return null;

		// The chosen data set for each conflicting container is applied before data sets are
		// collected. If it is one the target already holds, the identity check below finds it and
		// no clone is made.
		if (conflictDataSetParams != null && !conflictDataSetParams.isEmpty())
		{
			conflictDataSetParams = filterConflictParams(conflictDataSetParams, reports);
			Iterator itrConflictDataSetParams = conflictDataSetParams.entrySet().iterator();
			while (itrConflictDataSetParams.hasNext())
			{
				Map.Entry entry = (Map.Entry) itrConflictDataSetParams.next();
				JetRptDataContainer newDataholder = (JetRptDataContainer) entry.getKey();
				JetRptDataSet old = (JetRptDataSet) entry.getValue();
				if (old != (JetRptDataSet) newDataholder.dataSet.getObject())
				{
					newDataholder.dataSet.setObject(old);
				}
			}
		}
		/*
		 * 1. bind the containers to the target's data sets, copying missing ones
		 */
		DataSet[] targetDataSetses = target.getAllDataSet();
		Map dsHostMapping = collectDataSetHolders(source, reports);
		Iterator es = dsHostMapping.entrySet().iterator();
		while (es.hasNext())
		{
			Map.Entry entry = (Map.Entry) es.next();
			DataSet outDpSet = (DataSet) entry.getKey();
			List vecInDpHolder = (List) entry.getValue();

			DataSet alreadyExists = null;
			// Data sets are matched by reference, not by name or content.
			for (int k = 0; alreadyExists == null && k < targetDataSetses.length; k++)
			{
				if (targetDataSetses[k] == outDpSet)
				{
					alreadyExists = targetDataSetses[k];
				}
			}
			if (alreadyExists == null)
			{
				// One clone is made for each distinct source data set and shared by all of its
				// containers. addDataSet then sets the clone's catalog to the target's universe.
				JetRptDataSet cloned = (JetRptDataSet) ((JetRptDataSet) outDpSet).deepDup();
				int z = 0;
				for (; z < vecInDpHolder.size(); z++)
				{
					JetRptDataContainer dp = (JetRptDataContainer) vecInDpHolder.get(z);
					dp.dataSet.setObject(cloned);
				}
				addDataSet(target, cloned);
			}
			else
			{
				for (int i = 0; i < vecInDpHolder.size(); i++)
				{
					JetRptDataContainer dp = (JetRptDataContainer) vecInDpHolder.get(i);
					dp.dataSet.setObject(alreadyExists);
				}
			}
		}
		/*
		 * 2. add report following...
		 */
		final List importedReports = new Vector();
		// With a non-negative index the reports go into consecutive positions, which keeps their
		// order. For example, index 2 with [R1, R2] puts R1 at 2 and R2 at 3.
		if (insertIndex < 0)
		{
			for (int j = 0; j < reports.length; j++)
			{
				insertReport(target, reports[j], -1);
				importedReports.add(reports[j]);
			}
		}
		else
		{
			for (int k = 0; k < reports.length; k++)
			{
				this.insertReport(target, reports[k], insertIndex++);
				importedReports.add(reports[k]);
			}
		}
		return importedReports;
	}

	/*
	 * get all filtered containers's parameters, which I want to import.
	 */
	private Map filterConflictParams(Map conflictDataSetParams, JetRptReport fited[])
	{
		Map filteredMap = new Hashtable(conflictDataSetParams.size());
		Iterator its = conflictDataSetParams.entrySet().iterator();
		while (its.hasNext())
		{
			Map.Entry entry = (Map.Entry) its.next();
			JetRptDataContainer dataHolder = (JetRptDataContainer) entry.getKey();
			JetRptReport report = JetRptReport.getReport(dataHolder);
			for (int i = 0; i < fited.length; i++)
			{
				if (fited[i] == report)
				{
					filteredMap.put(dataHolder, entry.getValue());
					break;
				}
			}
		}
		return filteredMap;
	}

	// maps each data set to the non-inheriting containers that use it
	private Map collectDataSetHolders(JetRptReportSet source, JetRptReport[] reports)
	{
		Map hostMapping = new Hashtable();
		for (int i = 0; i < reports.length; i++)
		{
			TreeIterater ti = new TreeIterater(reports[i], false);
			JetObject ja = (JetObject) ti.next();
			while (ja != null)
			{
				if (ja instanceof JetRptDataContainer)
				{
					JetRptDataContainer dataHolder = (JetRptDataContainer) ja;
					if (dataHolder.dataInherit.get() == false && dataHolder.dataSet.getObject() != null)
					{
						List vec = (List) hostMapping.get(dataHolder.dataSet.getObject());
						if (vec == null)
						{
							vec = new Vector();
							hostMapping.put(dataHolder.dataSet.getObject(), vec);
						}
						vec.add(dataHolder);
					}
				}
				ja = (JetObject) ti.next();
			}
		}
		return hostMapping;
	}

	/**
	 * findReports is called with bJustValue false, so resources are pulled from named deep copies
	 * and the source reports are left as they are. A null target gives an empty map.
	 */
	public Map getNLSConflictContents(JetRptReportSet source, String[] filteredSelectedIds, JetRptReportSet reportset2, boolean allSupportedLanguages)
	{
		if (reportset2 == null)
			return new Hashtable();

		return getNLSConflictContents(source, findReports(source, filteredSelectedIds, false), reportset2, allSupportedLanguages);
	}

	/**
	 * The result maps each Locale to an array of per-category maps of key to {target value, source
	 * value}. A locale with no differences is left out. An exception for one locale is printed,
	 * and that locale is skipped.
	 */
	protected Map getNLSConflictContents(JetRptReportSet source, JetRptReport[] reports, JetRptReportSet reportset2, boolean allSupportedLanguages)
	{
		Map result = new Hashtable();
		if (reports == null || reports.length == 0)
		{
			return result;
		}
		String file1 = source.getFullFileName();
		String file2 = reportset2.getFullFileName();

		Locale[] file1LocaleArray = NLSResourceBundleManager.getAvailableLocalesOfReport(file1);
		Locale[] file2LocaleArray = NLSResourceBundleManager.getAvailableLocalesOfReport(file2);

		// Only source locales that the target also supports are compared with the target's bundle.
		// The locale is taken from the source array and loaded from the target file by that locale.
		List file2Locales = Arrays.asList(file2LocaleArray);
		for (int i = 0; i < file1LocaleArray.length; i++)
		{
			Locale lc = file1LocaleArray[i];
			if (!file2Locales.contains(lc))
				continue;

			try
			{
				Map[] parameterSummary = getExistingNLSContents(source, lc, reports);
				if (!this.isAllEmpty(parameterSummary))
				{
					NLSResourceBundle nrb2 = NLSResourceBundleManager.loadReportNLS(file2, lc);
					Map[] file2Values = NLSResourceBundleManager.getAvailableCategoryContents(nrb2);
					parameterSummary = getConflictContents(file2Values, parameterSummary);
					if (!this.isAllEmpty(parameterSummary))
						result.put(lc, parameterSummary);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		if (allSupportedLanguages)
		{
			// Source locales the target does not support have no target counterpart. Every value
			// they hold is reported with a null old value.
			for (int i = 0; i < file1LocaleArray.length; i++)
			{
				Locale lc = file1LocaleArray[i];
				if (file2Locales.contains(lc))
					continue;
				try
				{
					Map[] parameterSummary = getExistingNLSContents(source, lc, reports);
					if (!this.isAllEmpty(parameterSummary))
						result.put(lc, this.getConflictContents(null, parameterSummary));
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}

		return result;
	}

	// per category, the source set's NLS values for the keys the reports use
	private Map[] getExistingNLSContents(JetRptReportSet source, Locale lc, JetRptReport[] reports) throws IOException
	{
		String file1 = source.getFullFileName();
		NLSResourceBundle nrb1 = NLSResourceBundleManager.loadReportNLS(file1, lc);
		NLSResourceBundle nrb2 = NLSResourceBundleManager.newNLSResourceBundleInstance();

		for (int j = 0; j < reports.length; j++)
		{
			JReportNLSSupport.abstractResources(reports[j], nrb2);
		}

		Map[] values1 = NLSResourceBundleManager.getAvailableCategoryContents(nrb1);
		Map[] values2 = NLSResourceBundleManager.getAvailableCategoryContents(nrb2);

		Map[] result = new Map[values1.length];
		for (int i = 0; i < values1.length; i++)
		{
			result[i] = new Hashtable();
			Iterator it = values2[i].entrySet().iterator();
			while (it.hasNext())
			{
				Map.Entry entry = (Map.Entry) it.next();
				if (values1[i].containsKey(entry.getKey()))
					result[i].put(entry.getKey(), values1[i].get(entry.getKey()));
			}
		}
		return result;
	}

	// entries whose value differs from the one in keys, as {old, new} pairs
	private Map[] getConflictContents(Map[] keys, Map[] values2)
	{
		Map[] result = new Map[values2.length];
		for (int i = 0; i < values2.length; i++)
		{
			result[i] = new Hashtable();
			if (!values2[i].isEmpty())
			{
				Iterator it = values2[i].entrySet().iterator();
				while (it.hasNext())
				{
					Map.Entry entry = (Map.Entry) it.next();
					Object ret = null;
					if (keys != null)
						ret = keys[i].get(entry.getKey());

					if (ret == null || !ret.equals(entry.getValue()))
					{
						result[i].put(entry.getKey(), new Object[] { ret, entry.getValue() });
					}
				}
			}
		}
		return result;
	}

	/**
	 * Returns true for an empty array as well.
	 */
	private boolean isAllEmpty(Map[] keys)
	{
		boolean isAllDel = true;
		for (int i = 0; i < keys.length; i++)
		{
			isAllDel = isAllDel && keys[i].isEmpty();
		}
		return isAllDel;
	}

	/**
	 * Expects a map shaped like the output of getNLSConflictContents. It writes element [1], the
	 * source value, of each pair into the target bundle for that locale and stores it. An
	 * IOException is rethrown unchecked, and locales already stored stay written.
	 */
	public void overwriteConflictNLS(JetRptReportSet reportset2, Map nlsOverwriteInfo)
	{

		Iterator it = nlsOverwriteInfo.entrySet().iterator();
		String file2 = reportset2.getFullFileName();
		while (it.hasNext())
		{
			Map.Entry entry = (Map.Entry) it.next();
			Locale lc = (Locale) entry.getKey();
			Map[] properties = (Map[]) entry.getValue();
			Map[] pm = new Map[properties.length];
			for (int i = 0; i < properties.length; i++)
			{
				pm[i] = new Hashtable();
				if (!properties[i].isEmpty())
				{
					Iterator mit = properties[i].entrySet().iterator();
					while (mit.hasNext())
					{
						Map.Entry em = (Map.Entry) mit.next();
						pm[i].put(em.getKey(), ((Object[]) em.getValue())[1]);
					}
				}
			}
			try
			{
				NLSResourceBundle nrb2 = NLSResourceBundleManager.loadReportNLS(file2, lc);
				NLSResourceBundleManager.refreshResourceBundle(nrb2, pm, true);
				nrb2.store(file2, lc);
			}
			catch (IOException e)
			{
				throw new RuntimeException(e);
			}

		}

	}

	/**
	 * A null source gives an empty array. Null ids and names the source cannot find are skipped,
	 * so the array may be shorter than filteredSelectedIds, which must be non-null. bJustValue
	 * picks the original objects over named deep copies.
	 */
	private JetRptReport[] findReports(JetRptReportSet source, String[] filteredSelectedIds, boolean bJustValue)
	{
		if (source == null)
			return new JetRptReport[0];

		List reportsList = new Vector();
		for (int i = 0; i < filteredSelectedIds.length; i++)
		{
			if (filteredSelectedIds[i] != null)
			{
				JetRptReport reportToImport = source.getReport(filteredSelectedIds[i]);
				if (reportToImport != null)
				{		
					reportsList.add(reportToImport);
				}
			}
		}

		JetRptReport[] reports = new JetRptReport[reportsList.size()];
		if(bJustValue)
		{
			for(int i = 0, n = reportsList.size(); i < n; i++)
			{				
				reports[i] = (JetRptReport)reportsList.get(i);
			}
		}else{
			for(int i = 0, n = reportsList.size(); i < n; i++)
			{	
				reports[i] = (JetRptReport)((JetRptReport)reportsList.get(i)).deepDupWithName();
			}
		}
		return reports;
	}

	/**
	 * A negative index, or one past the number of reports, is replaced by -1; an index equal to
	 * the count is passed as it is. The steps after the add match addReport, but act on newRpt
	 * itself rather than on the value add returns.
	 */
	private void insertReport(JetRptReportSet reportSet, JetRptReport newRpt, int index)
	{
		final JetRptReport report = newRpt;
		if (index > reportSet.getReports().getChildren().size() || index < 0)
		{
			basicComponentLogic.add(reportSet.getReports(), newRpt, -1);
		}
		else
		{
			basicComponentLogic.add(reportSet.getReports(), newRpt, index);
		}
		report.setCurViewName(report.getAllViewName()[0]);
		report.universeName.set(reportSet.universeName.get());
		reportSet.setCurReportId(report.getInstName());
		report.setReportset(reportSet);
		report.beforeSave();
	}
	
	/**
	 * Reports are kept in the set's child order.
	 */
	public List getBurstingReports(JetRptReportSet reportSet)
	{
		List burstingReports = new Vector();		
		for (Iterator it = reportSet.getReports().getChildren().iterator(); it.hasNext();)
		{
			JetRptReport r = (JetRptReport) it.next();
			if (reportLogic.isBurstingReport(r))
			{
				burstingReports.add(r);
			}
		}
		return burstingReports;
	}
	
	/**
	 * Keys are reports; only reports whose own table is non-empty are included.
	 */
	public Hashtable getUnmatchedChartBindDataContainerList(JetRptReportSet reportSet)
	{
		Vector vReports = reportSet.getReports().getChildren();
		Hashtable unmatchedList = new Hashtable();
		for (Iterator it = vReports.iterator(); it.hasNext();)
		{
			JetRptReport report = (JetRptReport) it.next();
			Hashtable ht = ObjectLogicFactory.getReportLogic().getUnmatchedChartBindDataContainerList(report);
			if (ht.size() > 0)
				unmatchedList.put(report, ht);
		}
		return unmatchedList;
	}
}
