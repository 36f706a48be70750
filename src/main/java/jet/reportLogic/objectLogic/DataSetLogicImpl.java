package jet.reportLogic.objectLogic;

import com.mirevo.datatypes.DataTypeUtils;
import com.mirevo.util.JRLog;

import java.sql.Types;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import jet.JException;
import jet.connect.DbColDesc;
import jet.controls.JetBLColumnable;
import jet.controls.JetColumnable;
import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.controls.JetStringList;
import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.util.IParseParametersForQuery;
import jet.dataengine.util.ParseParametersForQueryFactory;
import jet.naming.EnumerationConstant;
import jet.naming.PropertyNameConstant;
import jet.report.JRUnSupportedSpecialTypeException;
import jet.report.JetRptCTAggField;
import jet.report.JetRptCTAggInfo;
import jet.report.JetRptCTCrossTab;
import jet.report.JetRptCTDBField;
import jet.report.JetRptColAttr;
import jet.report.JetRptColumns;
import jet.report.JetRptDBField;
import jet.report.JetRptDataContainer;
import jet.report.JetRptField;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptObject;
import jet.report.JetRptReportBody;
import jet.report.JetRptReportPanel;
import jet.report.JetRptSectionObject;
import jet.report.JetRptSystemField;
import jet.report.chart.JetRptChartPlatform;
import jet.report.dhtmlView.JetRptBLNameNode;
import jet.report.dhtmlView.JetRptDHTMLView;
import jet.report.filter.JetFilterExpression;
import jet.report.paragraph.build.JetRptParagraph;
import jet.report.table.JetRptNewTable;
import jet.report.tabular.JetRptTabular;
import jet.reportLogic.objectLogic.resourceLogic.DataContainerInfo;
import jet.reportLogic.objectLogic.resourceLogic.DataContainerInfoFactory;
import jet.reportLogic.objectLogic.resourceLogic.ResourceTool;
import jet.reportset.DataSet;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptHDSDataSet;
import jet.reportset.JetRptModelingDataSet;
import jet.reportset.JetRptOnDemandDataSet;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.rptservice.util.DataTools;
import jet.rptservice.util.ReportTools;
import jet.universe.JetUDBField;
import jet.universe.JetUDatabase;
import jet.universe.JetUFileQuery;
import jet.universe.JetUFormula;
import jet.universe.JetUFormulaInterface;
import jet.universe.JetUHierDataSource;
import jet.universe.JetUParameter;
import jet.universe.JetUProcedure;
import jet.universe.JetUQueriable;
import jet.universe.JetUQuery;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUSummary;
import jet.universe.JetUUniverse;
import jet.universe.JetUUserDataSource;
import jet.universe.businesslogic.BLException;
import jet.universe.businesslogic.BLNode;
import jet.universe.businesslogic.DataElementInfo;
import jet.universe.businesslogic.JBusinessLogic;
import jet.universe.businesslogic.MeasureInfo;
import jet.universe.exception.CannotFindEntity;
import jet.util.IntVector;
import jet.util.ReportFormat;
import jet.util.TreeIterater;

/**
 * @see DataSetLogic
 */
class DataSetLogicImpl extends DataContainerLogicImpl implements DataSetLogic
{

	/**
	 * Category selectors for getResourceNamesOfType; they are compile-time constants, so they can
	 * serve as switch case labels there.
	 */
	private final int RESOURCE_ALL = 0;
	private final int RESOURCE_PARAMETER = 1;
	private final int RESOURCE_FORMULA = 2;
	private final int RESOURCE_DB_FIELD = 3;

	/**
	 * @see DataSetLogic#getDataContainers(JetRptDataSet).
	 */
	public Vector getDataContainers(JetRptDataSet dataset)
	{
		// Only containers that pass every test below are returned, in the order of the dataset's
		// reference list; a null reference list yields an empty vector.
		Vector containers = new Vector();
		Vector references = dataset.getRefObjects();

		for(int i = 0; references != null && i < references.size(); ++i)
		{
			JetRptObject dataContainer = (JetRptObject) references.elementAt(i);
			JetObject root = JetObject.getRoot(dataContainer);

			//Note: Only JetRptReportSet and JetRptReport can be the owner of dataContainer.
			if(!((JetRptDataContainer) dataContainer).dataInherit.get()
				&& (root instanceof JetRptReportSet || root instanceof JetRptReport)
				&& (!(root instanceof JetRptReport) || root.isOnView))
			{
				// The container must also still be reachable by its instance name from the
				// dataset, so references whose instance name no longer resolves there are dropped.
				if(dataset.nameToObject(dataContainer.getInstName()) != null)
				{
					containers.add(dataContainer);
				}
			}
		}

		return containers;
	}

	/**
	 * @see DataSetLogic#getResourceByName(JetRptDataSet, String).
	 */
	public JetUResourceEntity getResourceByName(JetRptDataSet dataset, String resource)
	{
		return (JetUResourceEntity) dataset.getResourceByName(resource);
	}

	/**
	 * @see DataSetLogic#getUsedDBFildNames(JetRptDataSet).
	 */
	public Vector getUsedDBFildNames(JetRptDataSet dataset)
	{
		Vector resources = new Vector();
		Vector containers = getDataContainers(dataset);

		for(int i = 0; i < containers.size(); ++i)
		{
			// A new DataContainerInfo is built for each container; the two true flags are passed
			// the same way by every container scan in this class.
			DataContainerInfo containerInfo = DataContainerInfoFactory.newInstance().createDataContainerInfo(
				(JetRptDataContainer) containers.elementAt(i), true, true);
			// Field names from all containers are merged case-insensitively, so a field used by
			// several containers appears once, in upper case.
			addUpperCaseUnique(resources, containerInfo.getDbFields(true));
		}

		return resources;
	}

	/**
	 * Collects the business-logic column names used by the bound containers, upper-cased and
	 * de-duplicated; this is the type 1 and type 2 source for getBlColumnNames.
	 */
	private Vector getBlColumnNamesOfContainers(JetRptDataSet dataset)
	{
		Vector resources = new Vector();
		Vector containers = getDataContainers(dataset);

		for(int i = 0; i < containers.size(); ++i)
		{
			DataContainerInfo containerInfo = DataContainerInfoFactory.newInstance().createDataContainerInfo(
				(JetRptDataContainer) containers.elementAt(i), true, true);
			addUpperCaseUnique(resources, containerInfo.getBlColumnNames(true));
		}

		return resources;
	}

	/**
	 * Returns the qualified name of each BL node found by getAllBlNodes, de-duplicated but kept in
	 * its original case, unlike the container-based lists.
	 */
	private Vector getBlQualifyNames(JetRptDataSet dataset)
	{
		Vector resources = new Vector();
		Vector blNodes = getAllBlNodes(dataset);

		for(int i = 0; blNodes != null && i < blNodes.size(); ++i)
		{
			BLNode blNode = (BLNode) blNodes.elementAt(i);
			if(!resources.contains(blNode.getBLQualifyName()))
			{
				resources.add(blNode.getBLQualifyName());
			}
		}

		return resources;
	}

	public Vector getAllBlNodes(JetRptDataSet dataset)
	{
		// Resolves the dataset's queriable from its data source and query names, then delegates; a
		// queriable with no business logic yields an empty vector.
		return getAllBlNodes(getBusinessLogic(
			dataset.getCurrentUniverse().getQueriableByResourceName(dataset.getDataSourceName(), dataset.getQueryName())));
	}

	public Vector getAllBlNodes(JBusinessLogic bizLogic)
	{
		Vector resources = new Vector();

		if(bizLogic == null)
		{
			return resources;
		}

		// Each top-level BL child is walked as its own tree, so nodes under every root are
		// visited.
		BLNode blRoot[] = bizLogic.getBLChildren();

		for(int j = 0; j < blRoot.length; ++j)
		{
			BLNode blNode = blRoot[j];

			TreeIterater iterater = new TreeIterater(blNode, false);
			Object obj;

			while((obj = iterater.next()) != null)
			{
				if(obj instanceof BLNode)
				{
					BLNode node = (BLNode) obj;

					// Only nodes whose element type is 4, 7 or 5 are collected; other nodes,
					// including group-like parents, are traversed but not returned.
					if(node.getElementType() == 4
						|| node.getElementType() == 7
						|| node.getElementType() == 5)
					{
						resources.add(obj);
					}
				}
			}
		}

		return resources;
	}

	/**
	 * Upper-cases each source string and appends it unless an equal string is already in
	 * destination. Example: destination [A] with source [a, b, B] becomes [A, B]. Entries already
	 * in destination keep their case, and every source element must be a String or the cast fails.
	 */
	private void addUpperCaseUnique(Vector destination, List source)
	{
		for(int i = 0; i < source.size(); i++)
		{
			String tmp = ((String)source.get(i)).toUpperCase();
			if(!destination.contains(tmp))
			{
				destination.add(tmp);
			}
		}
	}

	/**
	 * @see DataSetLogic#getUsedFormulaNames(JetRptDataSet).
	 */
	public Vector getUsedFormulaNames(JetRptDataSet dataset)
	{
		Vector resources = new Vector();
		Vector containers = getDataContainers(dataset);

		for(int i = 0; i < containers.size(); ++i)
		{
			DataContainerInfo containerInfo = DataContainerInfoFactory.newInstance().createDataContainerInfo(
				(JetRptDataContainer) containers.elementAt(i), true, true);
			// Formula names are merged across containers in upper case without duplicates.
			addUpperCaseUnique(resources, containerInfo.getFmlNames(true));
		}
		return resources;
	}

	/**
	 * @see DataSetLogic#getUsedParameterNames(JetRptDataSet).
	 */
	public Vector getUsedParameterNames(JetRptDataSet dataset)
	{
		Vector resources = new Vector();
		Vector containers = getDataContainers(dataset);

		for(int i = 0; i < containers.size(); ++i)
		{
			JetRptDataContainer dataContainer = (JetRptDataContainer) containers.elementAt(i);
			DataContainerInfo containerInfo = DataContainerInfoFactory.newInstance().createDataContainerInfo(dataContainer, true, true);
			// Parameters are taken from the keys of the container's parameter table; unlike the
			// other scans they are added without upper-casing, so de-duplication is by exact name.
			Hashtable params = containerInfo.getParameters(true, true);
			Enumeration paramNamesEnum = params.keys();

			while(paramNamesEnum.hasMoreElements())
			{
				Object name = paramNamesEnum.nextElement();
				if(!resources.contains(name))
				{
					resources.add(name);
				}
			}
		}

		return resources;
	}

	/**
	 * @see DataSetLogic#getParameterNamesInDataset(DataSet).
	 */
	public Vector getParameterNamesInDataset(DataSet dataset)
	{
		// The names the dataset already references (filters, formula wheres and changed display
		// names) are handed to ResourceTool as the mapping names, and ResourceTool decides which
		// parameters they lead to.
		Vector mappingNames = getResourceNamesInDataset(dataset);
		Vector parameterNames = ResourceTool.getParameterNames(dataset.getCurrentUniverse(), dataset.getDataSourceName(),
			dataset.getQueryName(), false, mappingNames);

		return parameterNames;
	}

	public Hashtable getParametersInDataset(DataSet dataset, boolean querytOnly)
	{
		Vector mappingNames = getResourceNamesInDataset(dataset);
		// When querytOnly is set, the parameters written directly in the underlying query are
		// added to the mapping names too, so query-level parameters are returned alongside the
		// ones reached through the dataset's resources.
		if (querytOnly)
		{
			addUpperCaseUnique(mappingNames, getQueryParameterNames(dataset));
		}
		Hashtable parameterNames = ResourceTool.getParameters(dataset.getCurrentUniverse(), dataset.getDataSourceName(), dataset.getQueryName(), false, mappingNames);
		return parameterNames;
	}

	private Vector getQueryParameterNames(DataSet dataset)
	{
		Vector names = new Vector();
		String[] reportSetParamNames = null;
		String dsName = dataset.getDataSourceName();
		String qName = dataset.getQueryName();

		// Without both a data source and a query name there is nothing to parse, so an empty list
		// is returned.
		if(dsName == null || qName == null)
		{
			return names;
		}

		JetUUniverse univ = dataset.getCurrentUniverse();
		IParseParametersForQuery parseParamsObj = null;

		try
		{
			// The parser is built for this universe, data source and query; if it cannot be
			// created the error is logged and no names are returned.
			parseParamsObj = ParseParametersForQueryFactory.CreateParseParametersForQuery(univ, dsName, qName);
		}
		catch(DSException exc)
		{
			JRLog.error(3, 3215001, exc);
			return names;
		}

		String strWhere = null;
		String whereName = null;
		String parameMode = null;

		// The query kind decides which parser call is used; each failure is logged and leaves the
		// result null, which the check below turns into an empty list. A query of none of the four
		// kinds also ends up empty.
		if(parseParamsObj.isSQLQuery())
		{
			try
			{
				// whereName and parameMode are still null at this point, so the
				// where-portion-string variant is the one called, with null arguments.
				if(whereName != null)
				{
					reportSetParamNames = parseParamsObj.getParameterNamesInSqlQueryByWherePortionName(whereName, parameMode);
				}
				else
				{
					reportSetParamNames = parseParamsObj.getParameterNamesInSqlQueryByWherePortionString(strWhere, parameMode);
				}
			}
			catch(DSException exc)
			{
				JRLog.error(3, 3215002, exc);
			}
		}
		else if(parseParamsObj.isProcedureQuery())
		{
			reportSetParamNames = parseParamsObj.getParameterNamesInProcedureQuery();
		}
		else if(parseParamsObj.isUDSQuery())
		{
			try
			{
				reportSetParamNames = parseParamsObj.getParameterNamesInUDSQuery();
			}
			catch(DSException exc)
			{
				JRLog.error(3, 3215007, exc);
			}
		}
		else if(parseParamsObj.isHDSQuery())
		{
			try
			{
				reportSetParamNames = parseParamsObj.getParameterNamesInHDSQuery();
			}
			catch(DSException exc)
			{
				JRLog.error(3, 3215007, exc);
			}
		}

		if(reportSetParamNames == null)
		{
			return names;
		}

		// Parameter names are upper-cased and de-duplicated, so P1 and p1 yield the single entry
		// P1.
		for(int i = 0; i < reportSetParamNames.length; ++i)
		{
			String name = reportSetParamNames[i].toUpperCase();
			if(!names.contains(name))
			{
				names.addElement(name);
			}
		}

		return names;
	}

	/**
	 * @see DataSetLogic#getResourceNamesInDataset(DataSet).
	 */
	public Vector getResourceNamesInDataset(DataSet dataset)
	{
		// The result is built in the order: additional mapping names (only for types other than 0
		// and 1), then filter and pre-filter resources, then formula-where references, then
		// changed display names.
		Vector resources = new Vector();

		/* For mapping list types other than 0 and 1, start from the additional mapping names. */
		if(dataset.getMappingListType() != 0 && dataset.getMappingListType() != 1)
		{
			resources = dataset.getAdditionMappingNames();
		}

		/* Add the resource names contained in the filter expression. */
		JetFilterExpression filterExp = dataset.getFilterExp();
		if(filterExp != null)
		{
			addUpperCaseUnique(resources, JetFilterExpressionToolKit.getFilterResourceList(dataset, filterExp));
		}

		/* Add the resource names contained in the pre-filter expression. */
		JetFilterExpression preFilterExp = dataset.getPreFilterExp();
		if(preFilterExp != null)
		{
			addUpperCaseUnique(resources, JetFilterExpressionToolKit.getFilterResourceList(dataset, preFilterExp));
		}

		// Mapping list source 3 is taken to mean a hierarchical data source: the dataset is cast
		// to JetRptHDSDataSet and the queriable to JetUHierDataSource, and a source of any other
		// kind would fail these casts.
		if(dataset.getMappingListSrc() == 3)
		{
			JetUQueriable query = dataset.getCurrentUniverse().getQueriableByResourceName(dataset.getDataSourceName(),
				dataset.getQueryName());
			JetUHierDataSource hds = (JetUHierDataSource) query;

			// For each formula where used by the dataset, the database fields, formulas and
			// parameters it refers to are added, since the where clause needs them even if no
			// report object shows them.
			for(String formulaWhereName : (Set<String>) ((JetRptHDSDataSet) dataset).getFormulaWheres().keySet())
			{
				JetUFormula formulaWhere = hds.getWhereFormula(formulaWhereName);

				addUpperCaseUnique(resources, formulaWhere.getRefDbFld());
				addUpperCaseUnique(resources, formulaWhere.getRefFormuFld());
				addUpperCaseUnique(resources, formulaWhere.getRefParamFld());
			}
		}

		/* If some mapping name is changed by another name, the changed name should be added. */
		Vector children = ((JetRptDataSet) dataset).getChildren();
		Vector changedResources = new Vector();

		// Only the first JetRptColumns child is examined; the break after its column attributes
		// stops the search, so later column sets are not read.
		for(int j = 0; j < children.size(); j++)
		{
			Object obj = children.elementAt(j);
			if(obj instanceof JetRptColumns)
			{
				Vector colAttrs = ((JetRptColumns) obj).getChildren();

				for(int k = 0; k < colAttrs.size(); k++)
				{
					Object colAttr = colAttrs.elementAt(k);
					if(colAttr instanceof JetRptColAttr)
					{
						if(((JetRptColAttr) colAttr).displayName.isChangeByOther())
						{
							// The name of the object that replaced a column's display name is
							// recorded in upper case.
							changedResources.add(((JetRptColAttr) colAttr).displayName.getChangeByObjectName().toUpperCase());
						}
					}
				}

				break;
			}
		}
		addUpperCaseUnique(resources, changedResources);

		return resources;
	}

	/**
	 * @see ReportSetLogic#getUsedResouceNames(JetRptDataSet).
	 */
	public Vector getUsedResouceNames(JetRptDataSet dataset)
	{
		Vector names = new Vector();
		Vector containers = getDataContainers(dataset);

		for(int i = 0; i < containers.size(); ++i)
		{
			DataContainerInfo containerInfo = DataContainerInfoFactory.newInstance().createDataContainerInfo(
				(JetRptDataContainer) containers.elementAt(i), true, true);
			// Each container contributes its formulas, database fields and parameters, merged in
			// upper case without duplicates.
			addUpperCaseUnique(names, getContainerResourceNames(containerInfo));
		}
		return names;
	}

	/**
	 * @see ReportSetLogic#getUsedResouceNames(JetRptDataSet, JetRptReport).
	 */
	public Vector getUsedResouceNames(JetRptDataSet dataset, JetRptReport report)
	{
		Vector names = new Vector();
		Vector containers = getDataContainers(dataset);

		for(int i = 0; i < containers.size(); ++i)
		{
			JetRptDataContainer dataContainer = (JetRptDataContainer) containers.elementAt(i);

			// Only containers whose owning report (from the inherited getReport) equals the given
			// report contribute. Equality uses equals, so a null report returns an empty list
			// unless getReport throws first.
			if(getReport(dataContainer).equals(report))
			{
				DataContainerInfo containerInfo = DataContainerInfoFactory.newInstance().createDataContainerInfo(
					dataContainer, true, true);
				addUpperCaseUnique(names, getContainerResourceNames(containerInfo));
			}
		}
		return names;
	}

	/**
	 * Combines one container's formula names, database fields and parameter names. Formulas and
	 * fields are upper-cased; parameter keys are added as they are, unless an identical entry is
	 * already present.
	 */
	private List getContainerResourceNames(DataContainerInfo containerInfo)
	{
		Vector names = new Vector();
		addUpperCaseUnique(names, containerInfo.getFmlNames(true));
		addUpperCaseUnique(names, containerInfo.getDbFields(true));

		Hashtable params = containerInfo.getParameters(true, true);
		Enumeration paramNamesEnum = params.keys();
		while(paramNamesEnum.hasMoreElements())
		{
			Object name = paramNamesEnum.nextElement();
			if(!names.contains(name))
			{
				names.add(name);
			}
		}

		return names;
	}

	/**
	 * @see DataSetLogic#classifyMappingNames(JetRptDataSet, Vector, Vector, Vector, Vector)
	 */
	public void classifyMappingNames(JetRptDataSet dataset, Vector mappingNames, Vector dbFields, Vector formulas,
		Vector parameters)
	{
		// Each name is resolved against the dataset's data source and query and appended to every
		// non-null output list whose resource type matches; names that resolve to nothing, or to
		// another type, are not added. Passing null for a list skips that category.
		JetUUniverse universe = dataset.getCurrentUniverse();
		int size = mappingNames.size();

		for(int i = 0; i < size; ++i)
		{
			JetUResourceEntity resource = universe.getResourceByName(dataset.getDataSourceName(), dataset.getQueryName(),
				(String) mappingNames.get(i));

			if(dbFields != null)
			{
				if(resource instanceof JetUDBField)
				{
					dbFields.add(mappingNames.get(i));
				}
			}

			if(formulas != null)
			{
				if(resource instanceof JetUFormula)
				{
					formulas.add(mappingNames.get(i));
				}
			}

			if(parameters != null)
			{
				if(resource instanceof JetUParameter)
				{
					parameters.add(mappingNames.get(i));
				}
			}
		}
	}

	/**
	 * @see DataSetLogic#classifyMappingNames(JetRptModelingDataSet, Vector, Vector, Vector)
	 */
	public void classifyMappingNames(JetRptModelingDataSet modelingDataSet, Vector mappingNames, Vector dbFields,
		Vector formulas)
	{}

	/**
	 * @see DataSetLogic#classifyFormulaNames(JetRptDataSet, Vector, Vector, Vector, Vector)
	 */
	public void classifyFormulaNames(JetRptDataSet dataset, Vector formulaNames, Vector dbFields, Vector formulas,
		Vector summaries)
	{
		// Only the summaries list is filled: each formula name that resolves to a JetUSummary is
		// appended, and names that resolve to nothing are ignored.
		JetUUniverse universe = dataset.getCurrentUniverse();
		int size = formulaNames.size();

		if(dbFields != null)
		{
			for(int i = 0; i < size; ++i)
			{
			}
		}

		if(formulas != null)
		{
			for(int i = 0; i < size; ++i)
			{
			}
		}

		if(summaries != null)
		{
			for(int i = 0; i < size; ++i)
			{
				JetUResourceEntity resource = universe.getResourceByName(dataset.getDataSourceName(), dataset.getQueryName(),
					(String) formulaNames.get(i));

				if(resource instanceof JetUSummary)
				{
					summaries.add(formulaNames.get(i));
				}
			}
		}
	}

	/**
	 * @see DataSetLogic#getBlColumnNames(JetRptDataSet).
	 */
	public Vector getBlColumnNames(JetRptDataSet dataset)
	{
		return getBlColumnNames(dataset, dataset.getMappingListType());
	}

	/**
	 * @see DataSetLogic#getBlColumnNames(JetRptDataSet, int).
	 */
	public Vector getBlColumnNames(JetRptDataSet dataset, int mlType)
	{
		// Without a business-logic name (null or only whitespace) the dataset has no BL columns,
		// and null is returned for every mapping list type.
		String blName = dataset.getBlName();
		if(blName == null || blName.trim().length() == 0)
		{
			return null;
		}

		// Type 0 gives the qualified names of all BL nodes, type 1 the BL columns used by the
		// bound containers, type 2 those plus the additional names (merged in upper case), and
		// type 3 the additional names alone; any other type returns null.
		switch(mlType)
		{
			case 0:
				return getBlQualifyNames(dataset);
			case 1:
				return getBlColumnNamesOfContainers(dataset);
			case 2:
				Vector blCols = getBlColumnNamesOfContainers(dataset);
				addUpperCaseUnique(blCols, dataset.getAdditionalNames());
				return blCols;
			case 3:
				return dataset.getAdditionalNames();
		}

		return null;
	}

	/**
	 * @see DataSetLogic#getBlColumnNamesForDbField(JetRptDataSet)
	 */
	public Vector getBlColumnNamesForDbField(JetRptDataSet dataset)
	{
		return getBlColumnNamesForDbField(dataset, dataset.getMappingListType());
	}

	/**
	 * @see DataSetLogic#getBlColumnNamesForDbField(JetRptDataSet, int)
	 */
	public Vector getBlColumnNamesForDbField(JetRptDataSet dataset, int mlType)
	{
		// The column names chosen by mlType are narrowed to those whose referenced resource is a
		// database field.
		Vector blColNames = getBlColumnNames(dataset, mlType);
		Vector dbFields = new Vector();

		classifyBlColumnNames(dataset, blColNames, dbFields, null);
		return dbFields;
	}

	/**
	 * @see DataSetLogic#getBlColumnNamesForFml(JetRptDataSet)
	 */
	public Vector getBlColumnNamesForFml(JetRptDataSet dataset)
	{
		return getBlColumnNamesForFml(dataset, dataset.getMappingListType());
	}

	/**
	 * @see DataSetLogic#getBlColumnNamesForFml(JetRptDataSet, int)
	 */
	public Vector getBlColumnNamesForFml(JetRptDataSet dataset, int mlType)
	{
		// Same selection as getBlColumnNamesForDbField, keeping the columns whose referenced
		// resource implements JetUFormulaInterface.
		Vector blColNames = getBlColumnNames(dataset, mlType);
		Vector fmls = new Vector();

		classifyBlColumnNames(dataset, blColNames, null, fmls);
		return fmls;
	}

	/**
	 * Each BL column name is looked up in the queriable's business logic; only DataElementInfo
	 * nodes are classified, by the type of the resource their reference mapping name resolves to.
	 * Outputs are left untouched when the dataset has no BL name or the queriable has no business
	 * logic. The column name itself, not the mapping name, is what gets added.
	 */
	private void classifyBlColumnNames(JetRptDataSet dataset, Vector blColNames, Vector dbFields, Vector fmls)
	{
		String blName = dataset.getBlName();
		if(blName == null || blName.trim().length() == 0)
		{
			return;
		}

		JetUUniverse universe = dataset.getCurrentUniverse();
		String dsName = dataset.getDataSourceName();
		String qName = dataset.getQueryName();
		JetUQueriable queriable = universe.getQueriableByResourceName(dsName, qName);
		JBusinessLogic blLogic = getBusinessLogic(queriable);
		if(blLogic == null)
		{
			return;
		}

		for(int i = 0; i < blColNames.size(); i++)
		{
			String blColName = (String) blColNames.elementAt(i);
			BLNode blNode = blLogic.get(blColName);

			if(blNode instanceof DataElementInfo)
			{
				DataElementInfo dataEleInfo = (DataElementInfo) blNode;
				JetUResourceEntity entity = universe.getResourceByName(dsName, qName, dataEleInfo.getRefMappingName());

				if(dbFields != null)
				{
					if(entity instanceof JetUDBField)
					{
						dbFields.add(blColName);
					}
				}

				if(fmls != null)
				{
					if(entity instanceof JetUFormulaInterface)
					{
						fmls.add(blColName);
					}
				}
			}
		}
	}

	/**
	 * @see DataSetLogic#getFormulaNames(JetRptDataSet).
	 */
	public Vector getFormulaNames(JetRptDataSet dataset)
	{
		return getFormulaNames(dataset, dataset.getMappingListType());
	}

	/**
	 * @see DataSetLogic#getFormulaNames(JetRptDataSet, int).
	 */
	public Vector getFormulaNames(JetRptDataSet dataset, int mlType)
	{
		// Type 0 lists every universe resource implementing JetUFormulaInterface. Type 1 lists
		// formulas used by the containers. Type 2 adds the additional names that resolve to
		// JetUFormula. Type 3 lists those additional formulas alone. Other types return null.
		switch(mlType)
		{
			case 0:
				return getResourceNamesOfType(dataset, RESOURCE_FORMULA);
			case 1:
				return getUsedFormulaNames(dataset);
			case 2:
				// The additional names are classified first, so only those resolving to formulas
				// are merged, upper-cased, into the used list.
				Vector formulas = getUsedFormulaNames(dataset);
				Vector additionalFormulas = new Vector();

				classifyMappingNames(dataset, dataset.getAdditionalNames(), null, additionalFormulas, null);
				addUpperCaseUnique(formulas, additionalFormulas);

				return formulas;
			case 3:
				Vector addFormulas = new Vector();
				classifyMappingNames(dataset, dataset.getAdditionalNames(), null, addFormulas, null);
				return addFormulas;
		}

		return null;
	}

	/**
	 * @see DataSetLogic#getDbFieldNames(JetRptDataSet).
	 */
	public Vector getDbFieldNames(JetRptDataSet dataset)
	{
		return getDbFieldNames(dataset, dataset.getMappingListType());
	}

	/**
	 * @see DataSetLogic#getDbFieldNames(JetRptDataSet, int).
	 */
	public Vector getDbFieldNames(JetRptDataSet dataset, int mlType)
	{
		// Same four-way selection as getFormulaNames, with JetUDBField as the resource type
		// tested.
		switch(mlType)
		{
			case 0:
				return getResourceNamesOfType(dataset, RESOURCE_DB_FIELD);
			case 1:
				return getUsedDBFildNames(dataset);
			case 2:
				Vector dbFields = getUsedDBFildNames(dataset);
				Vector additionalDbFields = new Vector();

				classifyMappingNames(dataset, dataset.getAdditionalNames(), additionalDbFields, null, null);
				addUpperCaseUnique(dbFields, additionalDbFields);

				return dbFields;
			case 3:
				Vector addDbFields = new Vector();
				classifyMappingNames(dataset, dataset.getAdditionalNames(), addDbFields, null, null);
				return addDbFields;
		}

		return null;
	}

	/**
	 * @see DataSetLogic#getParameterNames(JetRptDataSet).
	 */
	public Vector getParameterNames(JetRptDataSet dataset)
	{
		return getParameterNames(dataset, dataset.getMappingListType());
	}

	/**
	 * @see DataSetLogic#getParameterNames(JetRptDataSet, int).
	 */
	public Vector getParameterNames(JetRptDataSet dataset, int mlType)
	{
		// Same four-way selection for parameters; note that type 1 names come from container
		// parameter keys and are not upper-cased.
		switch(mlType)
		{
			case 0:
				return getResourceNamesOfType(dataset, RESOURCE_PARAMETER);
			case 1:
				return getUsedParameterNames(dataset);
			case 2:
				Vector params = getUsedParameterNames(dataset);
				Vector addParams = new Vector();
				classifyMappingNames(dataset, dataset.getAdditionalNames(), null, null, addParams);
				addUpperCaseUnique(params, addParams);
				return params;
			case 3:
				Vector addParamsNames = new Vector();
				classifyMappingNames(dataset, dataset.getAdditionalNames(), null, null, addParamsNames);
				return addParamsNames;
		}

		return null;
	}

	/**
	 * @see DataSetLogic#getResourceNames(JetRptDataSet).
	 */
	public Vector getResourceNames(JetRptDataSet dataset)
	{
		// A null dataset yields an empty vector here rather than an exception.
		if(dataset == null)
		{
			return new Vector(0);
		}
		return getResourceNames(dataset, dataset.getMappingListType());
	}

	/**
	 * @see DataSetLogic#getResourceNames(JetRptDataSet, int).
	 */
	public Vector getResourceNames(JetRptDataSet dataset, int mlType)
	{
		if(dataset == null)
		{
			return new Vector(0);
		}
		// Type 0 lists all universe resources, type 1 those used by containers, type 2 the used
		// names plus the additional mapping names, and type 3 the additional mapping names as the
		// dataset returns them; other types return null.
		switch(mlType)
		{
			case 0:
				return getResourceNamesOfType(dataset, RESOURCE_ALL);
			case 1:
				return getUsedResouceNames(dataset);
			case 2:
				Vector usedResources = getUsedResouceNames(dataset);
				addUpperCaseUnique(usedResources, dataset.getAdditionMappingNames());
				return usedResources;
			case 3:
				return dataset.getAdditionMappingNames();
		}

		return null;
	}

	/**
	 * @see DataSetLogic#getResourceNamesForRLFilter(JetRptDataSet, int).
	 */
	public Vector getResourceNamesForRLFilter(JetRptDataSet dataset, int mlType)
	{
		// The list from getResourceNames is filtered in place.
		Vector mappingNames = getResourceNames(dataset, mlType);

		/* Filter out summary and period elements. */
		for(int i = mappingNames.size() - 1; i >= 0; --i)
		{
			String mappingName = (String) mappingNames.elementAt(i);
			JetUResourceEntity resource = (JetUResourceEntity) dataset.getResourceByName(mappingName);

			if(resource instanceof JetUSummary)
			{
				mappingNames.remove(mappingName);
				continue;
			}

			if(resource instanceof JetUFormula)
			{
				// Formula types 105, 101, 102 and 103 are the ones treated as period totals or
				// filters; a formula of any other type stays in the list.
				int type = ReportTools
					.getFormulaType(dataset.getCurrentUniverse(), dataset.getDataSourceName(), (JetUFormula) resource);

				boolean isPeriodTotal = (type == 105);

				boolean isMAT = (type == 101);

				boolean isMST = (type == 102);

				boolean isWOT = (type == 103);

				boolean isFilter = (isMAT || isMST || isWOT);

				if(isPeriodTotal || isFilter)
				{
					mappingNames.remove(mappingName);
					continue;
				}

			}
		}

		return mappingNames;
	}

	/**
	 * @see DataSetLogic#getResourceNames(JetRptDataSet, int, IntVector, boolean).
	 */
	public Vector getResourceNames(JetRptDataSet dataset, int mlType, IntVector rubberAdhoc, boolean rubberAdHocAgg)
	{
		if(dataset == null)
		{
			return new Vector(0);
		}

		Vector mappingNames = getResourceNames(dataset, mlType);
		// With no rubberAdhoc set, no filtering happens and the plain resource list is returned.
		if(rubberAdhoc == null)
		{
			return mappingNames;
		}

		/* Filter out the rubber calculation by rubberAdhocAgg. */
		for(int i = mappingNames.size() - 1; i >= 0; --i)
		{
			String mappingName = (String) mappingNames.elementAt(i);
			JetUResourceEntity resource = (JetUResourceEntity) dataset.getResourceByName(mappingName);

			// Summaries are kept only when rubberAdHocAgg is true. Formulas are kept only when
			// their formula type is listed in rubberAdhoc. Resources of every other kind,
			// including names that resolve to nothing, are always kept. Example: with rubberAdhoc
			// {105} and rubberAdHocAgg false, a summary and a formula of type 101 are removed, and
			// a database field stays.
			if(resource instanceof JetUSummary && !rubberAdHocAgg)
			{
				mappingNames.remove(mappingName);
				continue;
			}

			if(resource instanceof JetUFormula)
			{
				int type = ReportTools
					.getFormulaType(dataset.getCurrentUniverse(), dataset.getDataSourceName(), (JetUFormula) resource);

				if(!rubberAdhoc.contains(type))
				{
					mappingNames.remove(mappingName);
					continue;
				}
			}
		}

		return mappingNames;
	}

	/**
	 * Lists the upper-cased names of the universe resources available for the dataset's source and
	 * query, filtered by category. RESOURCE_FORMULA matches JetUFormulaInterface, so summaries can
	 * count if they implement it. Names are not de-duplicated, and a missing universe yields an
	 * empty list.
	 */
	private Vector getResourceNamesOfType(JetRptDataSet dataset, int type)
	{
		Vector resources = new Vector();
		String dataSourceName = dataset.getDataSourceName();
		String queryName = dataset.getQueryName();

		JetUUniverse universe = dataset.getCurrentUniverse();
		if(universe == null)
		{
			return resources;
		}

		Vector objects = universe.getAvailableResourceEntitys(dataSourceName, queryName);

		for(int i = 0, size = objects.size(); i < size; ++i)
		{
			JetUResourceEntity resource = (JetUResourceEntity) objects.elementAt(i);

			switch(type)
			{
				case RESOURCE_ALL:
					resources.addElement(resource.getResourceNameInUpperCase());
					break;
				case RESOURCE_PARAMETER:
					if(resource instanceof JetUParameter)
					{
						resources.addElement(resource.getResourceNameInUpperCase());
					}
					break;
				case RESOURCE_FORMULA:
					if(resource instanceof JetUFormulaInterface)
					{
						resources.addElement(resource.getResourceNameInUpperCase());
					}
					break;
				case RESOURCE_DB_FIELD:
					if(resource instanceof JetUDBField)
					{
						resources.addElement(resource.getResourceNameInUpperCase());
					}
					break;

				default:
					break;
			}
		}

		return resources;
	}

	/**
	 * @see DataSetLogic#getDHTMLViews(JetRptDataSet)
	 */
	public Vector getDHTMLViews(JetRptDataSet dataset)
	{
		return dataset.getDHTMLViews();
	}

	/**
	 * @see DataSetLogic#addDHTMLView(JetRptDataSet, JetRptDHTMLView)
	 */
	public void addDHTMLView(JetRptDataSet dataset, JetRptDHTMLView view)
	{
		dataset.addDHTMLView(view);
	}

	/**
	 * @see DataSetLogic#getJoins(JetRptOnDemandDataSet).
	 */
	public String[] getJoins(JetRptOnDemandDataSet dataset) throws JException
	{
		String dataSourceName = dataset.getDataSourceName();
		String queryName = dataset.getQueryName();

		// The join path is computed from the joins the dataset already names and from every
		// resource name it uses under its current mapping list type.
		String[] joins = new String[0];
		String[] usedJoins = (String[]) dataset.getJoinNames().toArray(new String[0]);
		String[] usedResourceNames = (String[]) getResourceNames(dataset).toArray(new String[0]);

		try
		{
			joins = DataTools.chkJoinPath(dataset.getCurrentUniverse(), dataSourceName, queryName, usedJoins,
				usedResourceNames);
		}
		catch(BLException e)
		{
			// Business-logic failures are rethrown wrapped in a JException, the type this method
			// declares.
			throw new JException(e);
		}

		return joins;
	}

	/**
	 * @see DataSetLogic#getDHTMLRefMappingNames(DataSet)
	 */
	public Vector getDHTMLRefMappingNames(DataSet dataset)
	{
		Vector dhtmlRefMappingNames = new Vector();
		Vector dhtmlViews = getDHTMLViews((JetRptDataSet) dataset);

		// Each view's object tree is walked, and only BL name nodes with their cube flag set are
		// resolved.
		for(int i = 0; i < dhtmlViews.size(); ++i)
		{
			JetRptDHTMLView dhtmlView = (JetRptDHTMLView) dhtmlViews.elementAt(i);
			TreeIterater iterater = new TreeIterater((JetObject) dhtmlView, false);
			Object obj;

			while((obj = iterater.next()) != null)
			{
				if(obj instanceof JetRptBLNameNode && ((JetRptBLNameNode) obj).cubeFlag.get())
				{
					BLNode blNode = getRefDataElement(dataset, ((JetRptBLNameNode)obj).getBLColumnName());

					if(blNode != null && blNode instanceof DataElementInfo)
					{
						DataElementInfo dataEleInfo = (DataElementInfo) blNode;
						// The data element's reference mapping name is recorded; duplicates are
						// kept, so a mapping used by two nodes appears twice.
						dhtmlRefMappingNames.add(dataEleInfo.getRefMappingName());
					}
				}
			}
		}

		return dhtmlRefMappingNames;
	}

	/**
	 * @see DataSetLogic#getRefDataElement(DataSet, String)
	 */
	public BLNode getRefDataElement(DataSet dataset, String blColumnName)
	{
		// A null column name is looked up as the empty string instead of being passed on.
		String name = blColumnName;
		if(name == null)
		{
			name = "";
		}

		return getBlNode(dataset.getCurrentUniverse(), dataset.getDataSourceName(), dataset.getQueryName(), name);
	}

	private BLNode getBlNode(JetUUniverse universe, String dsName, String qName, String blColumnName)
	{
		BLNode blNode;
		// Returns null when the queriable has no business logic; otherwise it returns whatever the
		// business logic maps the column name to, which may also be null.
		JBusinessLogic blLogic = getBusinessLogic(universe.getQueriableByResourceName(dsName, qName));
		if(blLogic == null)
		{
			return null;
		}
		blNode = blLogic.get(blColumnName);
		return blNode;
	}

	/**
	 * @see DataSetLogic#getUsedMappingNames(JetRptDataSet)
	 */
	public Vector getUsedMappingNames(JetRptDataSet dataset)
	{
		Vector mappings = new Vector();
		Vector containers = getDataContainers(dataset);

		for(int i = 0; i < containers.size(); ++i)
		{
			DataContainerInfo containerInfo = DataContainerInfoFactory.newInstance().createDataContainerInfo(
				(JetRptDataContainer) containers.elementAt(i), true, true);
			// Mapping names from all containers are merged in upper case without duplicates.
			addUpperCaseUnique(mappings, containerInfo.getMappingNames(true));
		}

		return mappings;
	}

	/**
	 * @see DataSetLogic#getDataFormat(DataSet, String)
	 */
	public Vector getDataFormat(DataSet dataset, String mappingName)
	{
		// A null dataset returns null here, while an unknown mapping name yields an empty vector
		// further down.
		if(dataset == null) { return null; }
		return getDataFormat(dataset, null, mappingName);
	}

	/**
	 * @see DataSetLogic#getDataFormat(DataSet, String, boolean)
	 */
	public Vector getDataFormat(DataSet dataset, String mappingName, boolean isBLColumn)
	{
		if(dataset == null) { return null; }

		String refMappingName = "";
		BLNode blNode = null;
		String aggFunc = null;

		// For a BL column the format is computed for the column's reference mapping name, and a
		// measure also brings its aggregation function; a node that is not a data element leaves
		// the mapping name as "". Otherwise the given name is used directly with no aggregation.
		if(isBLColumn)
		{
			blNode = getRefDataElement(dataset, mappingName);
			if(blNode != null && blNode instanceof DataElementInfo)
			{
				DataElementInfo dataEleInfo = (DataElementInfo)blNode;
				refMappingName = dataEleInfo.getRefMappingName();
				if(blNode instanceof MeasureInfo)
				{
					aggFunc = ((MeasureInfo)blNode).getAggFunction();
				}
			}
		}
		else
			refMappingName = mappingName;

		return getDataFormat(dataset, aggFunc, refMappingName);
	}

	public Vector getDataFormat(DataSet dataset, String aggFunc, String mappingName)
	{
		return getDataFormat(dataset.getCurrentUniverse(), dataset.getDataSourceName(), dataset.getQueryName(), aggFunc, mappingName);
	}

	public Vector getDataFormat(JetUUniverse universe, String dsName, String qName, String aggFunc, String mappingName)
	{
		// A name that resolves to no resource is traced and answered with an empty format list
		// rather than null.
		JetUResourceEntity jetRsEntity = universe.getResourceByName(dsName, qName, mappingName);

		if(jetRsEntity == null)
		{
			JRLog.trace(6, new CannotFindEntity(mappingName));
			return new Vector();
		}

		DbColDesc colDesc = jetRsEntity.getColDesc();
		Vector format = null;

		// With an aggregation function the formats are listed for the function's result type
		// instead of the column's own type; for example, Count over a VARCHAR column asks for
		// BIGINT formats.
		if(aggFunc != null)
		{
			int funcSqlType = getFuncSqlType(aggFunc, colDesc.getSqlType());
			format = ReportFormat.getMoreFormat(funcSqlType, 100);
		}
		else
		{
			format = ReportFormat.getMoreFormat(colDesc);
		}

		return format;

	}

	/**
	 * Get the sql type of the specified mapping name, sql type will be changed according to the aggregation function
	 * specified in the blNode.
	 */
	public int getDataSqlType(JetUUniverse universe, String dsName, String qName, boolean refBlHierarchy, String mappingName)
	{
		// The name is used as is unless refBlHierarchy is set and it resolves to a data element,
		// in which case that element's reference mapping name is used.
		String refMappingName = mappingName;

		BLNode blNode = null;
		if(refBlHierarchy)
		{
			blNode = getBlNode(universe, dsName, qName, mappingName);
			if(blNode != null && blNode instanceof DataElementInfo)
			{
				DataElementInfo dataEleInfo = (DataElementInfo) blNode;
				refMappingName = dataEleInfo.getRefMappingName();
			}
		}

		// A missing resource or one without a column description gives Types.NULL, which then
		// flows into getFuncSqlType for measures.
		int sqlType = getSqlTypeOf(universe.getResourceByName(dsName, qName, refMappingName));

		// A measure's aggregation changes the type; for example, Average over an INTEGER column
		// returns Types.DOUBLE.
		if(blNode != null && blNode instanceof MeasureInfo)
		{
			MeasureInfo msInfo = (MeasureInfo) blNode;
			String aggFunc = msInfo.getAggFunction();

			sqlType = getFuncSqlType(aggFunc, sqlType);
		}

		return sqlType;
	}

	private int getSqlTypeOf(JetUResourceEntity resource)
	{
		if(resource == null) { return Types.NULL; }
		return resource.getColDesc() == null ? Types.NULL : resource.getColDesc().getSqlType();
	}

	/**
	 * Maps an aggregation function name and the source column's SQL type to the result's SQL type.
	 * Count and DistinctCount give BIGINT, Minimum and Maximum keep the source type, Percentage
	 * and Permillage give FLOAT, Difference keeps numeric types and otherwise gives NUMERIC, and
	 * Average gives DOUBLE. The names are compared case-sensitively, and aggFunction must not be
	 * null.
	 */
	public int getFuncSqlType(String aggFunction, int sqlType)
	{
		int type = 0;

		if(aggFunction.equals("Count")
			|| aggFunction.equals("DistinctCount"))
		{
			type = Types.BIGINT;
		}
		else if(aggFunction.equals("Minimum")
			|| aggFunction.equals("Maximum"))
		{
			type = sqlType;
		}
		else if(aggFunction.equals("Percentage")
			|| aggFunction.equals("Permillage"))
		{
			type = Types.FLOAT;
		}
		else if(aggFunction.equals("Difference"))
		{
			if(isNumericSqlType(sqlType))
			{
				type = sqlType;
			}
			else
			{
				type = Types.NUMERIC;
			}
		}
		else if(aggFunction.equals("Average"))
		{
			type = Types.DOUBLE;
		}
		else
		{
			// Every other function name, such as a sum, widens whole-number types to BIGINT, keeps
			// DECIMAL, and maps FLOAT and DOUBLE to DOUBLE. Example: SMALLINT gives BIGINT. Any
			// other source type, such as VARCHAR, is traced and returned unchanged.
			switch(sqlType)
			{
				case Types.TINYINT:
				case Types.BIGINT:
				case Types.INTEGER:
				case Types.SMALLINT:
					type = Types.BIGINT;
					break;
				case Types.DECIMAL:
					type = Types.DECIMAL;
					break;
				case Types.FLOAT:
				case Types.DOUBLE:
					type = Types.DOUBLE;
					break;
				default:
					JRLog.trace(6, 3215009, new String[]
					{
							aggFunction, String.valueOf(sqlType)
					});
					type = sqlType;
					break;
			}
		}

		return type;
	}

	/**
	 * The numeric types accepted here for Difference are the same set that horizontalAlignmentFor
	 * aligns with element 1.
	 */
	private boolean isNumericSqlType(int sqlType)
	{
		switch(sqlType)
		{
			case Types.BIGINT:
			case Types.DECIMAL:
			case Types.DOUBLE:
			case Types.FLOAT:
			case Types.INTEGER:
			case Types.NUMERIC:
			case Types.REAL:
			case Types.SMALLINT:
			case Types.TINYINT:
				return true;
			default:
				return false;
		}
	}

	/**
	 * @see DataSetLogic#getBusinessLogic(DataSet)
	 */
	public JBusinessLogic getBusinessLogic(DataSet dataset)
	{
		String dsName = dataset.getDataSourceName();
		String qName = dataset.getQueryName();

		return getBusinessLogic(dataset.getCurrentUniverse(), dsName, qName);
	}

	/**
	 * @see DataSetLogic#getBusinessLogic(JetUUniverse, String, String)
	 */
	public JBusinessLogic getBusinessLogic(JetUUniverse universe, String dsName, String qName)
	{
		JBusinessLogic blLogic = getBusinessLogic(universe.getQueriableByResourceName(dsName, qName));

		return blLogic;
	}

	/**
	 * @see DataSetLogic#getBusinessLogic(JetUQueriable)
	 */
	public JBusinessLogic getBusinessLogic(JetUQueriable queriable)
	{
		// Only the four queriable kinds below carry business logic; any other kind, or null,
		// yields null. getQueryName and getDatabase follow the same dispatch.
		JBusinessLogic blLogic = null;
		if(queriable instanceof JetUQuery)
		{
			blLogic = ((JetUQuery) queriable).getBL();
		}
		else if(queriable instanceof JetUFileQuery)
		{
			blLogic = ((JetUFileQuery) queriable).getBL();
		}
		else if(queriable instanceof JetUProcedure)
		{
			blLogic = ((JetUProcedure) queriable).getBL();
		}
		else if(queriable instanceof JetUUserDataSource)
		{
			blLogic = ((JetUUserDataSource) queriable).getBL();
		}

		return blLogic;
	}

	/**
	 * @see DataSetLogic#getQueryName(JetUQueriable)
	 */
	public String getQueryName(JetUQueriable queriable)
	{
		String queryName = null;
		if(queriable instanceof JetUQuery)
		{
			queryName = ((JetUQuery) queriable).name.get();
		}
		else if(queriable instanceof JetUFileQuery)
		{
			queryName = ((JetUFileQuery) queriable).name.get();
		}
		else if(queriable instanceof JetUProcedure)
		{
			queryName = ((JetUProcedure) queriable).name.get();
		}
		else if(queriable instanceof JetUUserDataSource)
		{
			queryName = ((JetUUserDataSource) queriable).name.get();
		}

		return queryName;
	}

	/**
	 * @see DataSetLogic#getDatabase(JetUQueriable)
	 */
	public JetUDatabase getDatabase(JetUQueriable queriable)
	{
		JetUDatabase user = null;
		if(queriable instanceof JetUQuery)
		{
			user = ((JetUQuery) queriable).getDatabase();
		}
		else if(queriable instanceof JetUFileQuery)
		{
			user = ((JetUFileQuery) queriable).getDatabase();
		}
		else if(queriable instanceof JetUProcedure)
		{
			user = ((JetUProcedure) queriable).getDatabase();
		}
		else if(queriable instanceof JetUUserDataSource)
		{
			user = ((JetUUserDataSource) queriable).getDatabase();
		}

		return user;
	}

	/**
	 * @see DataSetLogic#setDataFormat(DataSet, JetRptObject)
	 */
	public void setDataFormat(DataSet dataset, JetRptObject parentObject)
	{
		// A missing dataset is traced and ignored; a missing parent object is ignored silently.
		if(dataset == null)
		{
			JRLog.trace(6, 3215011);
			return;
		}
		if(parentObject == null)
		{
			return;
		}

		// The BL decision is made once, from the nearest qualifying container above parentObject,
		// and applies to every field in the tree.
		JetRptDataContainer dataContainer = findBlContainer(parentObject);
		boolean isBlContainer = isFromBl(dataContainer);

		TreeIterater idrt = new TreeIterater(parentObject, false);
		JetObject jo = null;

		while((jo = (JetObject) idrt.next()) != null)
		{
			String mappingName = "";
			String aggFunc = null;

			// Cross tabs are styled as a unit by the private classifyMappingNames, and their
			// branch is skipped so their inner fields are not styled a second time here.
			if(jo instanceof JetRptCTCrossTab)
			{
				//Specify the expression text or blColumn name for each aggregation field.
				classifyMappingNames(dataset, (JetRptCTCrossTab)jo);
				//Skip the whole crossTab.
				idrt.skipBranch();
				continue;
			}
			else if(jo instanceof JetRptChartPlatform)
			{
				//Skip the whole chart.
				idrt.skipBranch();
				continue;
			}
			else if(!(jo instanceof JetRptDBField) && !(jo instanceof JetRptSystemField))
			{
				continue;
			}

			JetRptField field = (JetRptField)jo;
			String blColumnName = "";

			if(jo instanceof JetRptDBField)
			{
				// In a BL container the field's BL column is resolved to its reference mapping
				// name and, for measures, its aggregation; otherwise the field's column name is
				// used directly as the mapping name.
				if(isBlContainer)
				{
					BLNode blNode = getRefDataElement(dataset, ((JetRptDBField)field).blColumnName.get());
					if(blNode != null && blNode instanceof DataElementInfo)
					{
						DataElementInfo dataEleInfo = (DataElementInfo)blNode;
						mappingName = dataEleInfo.getRefMappingName();
					}
					if(blNode != null && blNode instanceof MeasureInfo)
					{
						 aggFunc = ((MeasureInfo)blNode).getAggFunction();
					}
				}
				else
				{
					mappingName = ((JetRptDBField)field).columnName.get();
				}
				setFieldStyle(dataset, mappingName, aggFunc, field);
			}
			else
			{
				int sysFieldType = ((JetRptSystemField) jo).fieldType.intValue();

				// System field type 9 takes its mapping from the nearest enclosing group panel,
				// either the panel's BL column or its group-by expression. If no such panel
				// exists, the mapping name stays "".
				if(sysFieldType == 9)
				{
					JetRptGroupPanel groupPanel = null;
					JetObject jObj = (JetObject) field.getParent();

					//Find the nearest parent group panel.
					while(jObj != null)
					{
						// The report panel is a group panel subclass, so it is excluded explicitly
						// to stop the climb from taking it as the field's group.
						if(jObj instanceof JetRptGroupPanel && !(jObj instanceof JetRptReportPanel))
						{
							groupPanel = (JetRptGroupPanel) jObj;
							break;
						}
						jObj = (JetObject) jObj.getParent();
					}

					if(groupPanel != null)
					{
						if(isBlContainer)
						{
							BLNode blNode = getRefDataElement(dataset, groupPanel.blColumnName.get());
							if(blNode != null && blNode instanceof DataElementInfo)
							{
								DataElementInfo dataEleInfo = (DataElementInfo)blNode;
								mappingName = dataEleInfo.getRefMappingName();
							}
							if(blNode != null && blNode instanceof MeasureInfo)
							{
								 aggFunc = ((MeasureInfo)blNode).getAggFunction();
							}
						}
						else
						{
							mappingName = groupPanel.groupBy.get();
						}
					}

					// Every style property of the mapping is copied except bold, which the field
					// keeps.
					Vector exceptProperties = new Vector();
					exceptProperties.add(field.bold.getName());
					Hashtable props = getFieldStyleProps(dataset, mappingName, exceptProperties, true);
					setFieldStyleProps(field, props);

					// The format list and default format are reset when the field has no format or
					// an aggregation is present, so a measure's result type overrides a stored
					// format.
					if(field.format.get() == null || field.format.get().trim().length() == 0 || aggFunc != null)
					{
						Vector dataFormat = getDataFormat(dataset, aggFunc, mappingName);
						field.format.setList(dataFormat);
						field.format.set(getDefaultFormat(dataset, mappingName, aggFunc));
					}

					// Sizes that are zero or negative are replaced with the defaults 6000 and
					// 1037, the same defaults setFieldStyle applies.
					if(field.width.get() <= 0)
					{
						field.width.setUnitValue(6000);
					}
					if(field.height.get() <= 0)
					{
						field.height.setUnitValue(1037);
					}
				}
				else
				{
					// Other system field types get a column description from their field type;
					// aggFunc is always null on this branch, so only an empty format triggers the
					// reset.
					DbColDesc colDesc = null;

					//Set default format.
					if(field.format.get() == null || field.format.get().trim().length() == 0 || aggFunc != null)
					{
						try
						{
							colDesc = JetRptSystemField.getColDescForType(((JetRptSystemField) field).fieldType.intValue());
						}
						catch(JRUnSupportedSpecialTypeException ex)
						{
							JRLog.error(3, 3215001, ex);
							// An unsupported system field type is logged and the field is left as
							// it is, and the walk moves on to the next object.
							continue;
						}

						Vector dataFormat = ReportFormat.getMoreFormat(colDesc);
						field.format.setList(dataFormat);
						field.format.set(DataTypeUtils.getDefaultFormat(colDesc.getSqlType()));
					}

					//Set default width.
					if(field.width.get() <= 0)
					{
						field.width.setUnitValue(6000);
					}
					//Set default height.
					if(field.height.get() <= 0)
					{
						field.height.setUnitValue(1037);
					}
				}
			}
		}
	}

	/*
	 * Finds the nearest enclosing data container of one of the listed kinds. */
	private JetRptDataContainer findBlContainer(JetRptObject parentObject)
	{
		// If the nearest data container is not one of the kinds listed below, the search restarts
		// from that container's parent, so intermediate containers are skipped until a listed kind
		// or the root is reached.
		JetRptDataContainer container = ReportTools.getDataContainer(parentObject, true);
		if(container == null)
		{
			return null;
		}

		if((container instanceof JetRptSectionObject) || (container instanceof JetRptNewTable)
			|| (container instanceof JetRptChartPlatform) || (container instanceof JetRptParagraph)
			|| (container instanceof JetRptTabular) || (container instanceof JetRptReportBody)
			|| (container instanceof JetRptCTCrossTab))
		{
			return container;
		}
		else
		{
			JetRptObject parent = (JetRptObject) container.getParent();
			return parent != null ? findBlContainer(parent) : null;
		}
	}

	/**
	 * @see DataSetLogic#setFieldStyle(DataSet, BLNode, JetRptField)
	 */
	public void setFieldStyle(DataSet set, BLNode refDataEleNode, JetRptField field)
	{
		String mappingName = null;
		String aggFunc = null;

		// A null node, or one that is not a data element, leaves the mapping name null; only
		// measures supply an aggregation function.
		if(refDataEleNode != null && refDataEleNode instanceof DataElementInfo)
		{
			DataElementInfo dataEleInfo = (DataElementInfo) refDataEleNode;
			mappingName = dataEleInfo.getRefMappingName();
		}
		if(refDataEleNode != null && refDataEleNode instanceof MeasureInfo)
		{
			 aggFunc = ((MeasureInfo)refDataEleNode).getAggFunction();
		}

		setFieldStyle(set, mappingName, aggFunc, field);
	}

	public String getDefaultFormat(DataSet dataset, String mappingName, String aggFunc)
	{
		// With excludePropNames false, the list names the only property to fetch, so props holds
		// at most the resource's format property.
		Vector exceptProperties = new Vector();
		String formatPropName = PropertyNameConstant.getNameByID(800);
		exceptProperties.add(formatPropName);

		Hashtable props = getFieldStyleProps(dataset, mappingName, exceptProperties, false);
		int origSqlType = getSqlTypeOf((JetUResourceEntity) dataset.getResourceByName(mappingName));
		int sqlType = origSqlType;

		if(aggFunc != null)
		{
			sqlType = getFuncSqlType(aggFunc, origSqlType);
		}

		// The resource's own non-empty format is used only when aggregation does not change the
		// type. For example, Maximum keeps the type and so keeps the resource's format, while
		// Count over a DECIMAL column gives BIGINT and falls back to the standard format for
		// BIGINT.
		if(isSameType(sqlType, origSqlType))
		{
			if(props.get(formatPropName) != null && ((String) props.get(formatPropName)).length() != 0)
			{
				return (String) props.get(formatPropName);
			}
		}

		return DataTypeUtils.getDefaultFormat(sqlType);
	}

	/**
	 * Types match only when their codes are equal; for example, INTEGER and BIGINT count as
	 * different.
	 */
	private boolean isSameType(int first, int second)
	{
		return first == second;
	}

	public String getDefaultHAlignment(DataSet dataset, String mappingName, String aggFunc)
	{
		Vector exceptProperties = new Vector();
		String hAlignmentPropName = PropertyNameConstant.getNameByID(979);
		exceptProperties.add(hAlignmentPropName);

		Hashtable props = getFieldStyleProps(dataset, mappingName, exceptProperties, false);
		int origSqlType = getSqlTypeOf((JetUResourceEntity) dataset.getResourceByName(mappingName));
		int sqlType = origSqlType;

		if(aggFunc != null)
		{
			sqlType = getFuncSqlType(aggFunc, origSqlType);
		}

		// Unlike getDefaultFormat, a stored alignment is used even when it is an empty string, as
		// long as it is present.
		if(isSameType(sqlType, origSqlType))
		{
			if(props.get(hAlignmentPropName) != null)
			{
				return (String) props.get(hAlignmentPropName);
			}
		}

		return horizontalAlignmentFor(sqlType);
	}

	private String horizontalAlignmentFor(int sqlType)
	{
		String alignment = null;

		// Numeric SQL types take horizontal alignment element 1 and every other type takes element
		// 0.
		switch(sqlType)
		{
			case Types.BIGINT:
			case Types.DECIMAL:
			case Types.DOUBLE:
			case Types.FLOAT:
			case Types.INTEGER:
			case Types.NUMERIC:
			case Types.REAL:
			case Types.SMALLINT:
			case Types.TINYINT:
				alignment = EnumerationConstant.ALIGNMENT_HOR_STR_NAMES[1];
				break;
			default:
				alignment = EnumerationConstant.ALIGNMENT_HOR_STR_NAMES[0];
				break;
		}
		return alignment;
	}

	public String getDefaultVAlignment(DataSet dataset, String mappingName, String aggFunc)
	{
		Vector exceptProperties = new Vector();
		String vAlignmentPropName = PropertyNameConstant.getNameByID(1760);
		exceptProperties.add(vAlignmentPropName);

		Hashtable props = getFieldStyleProps(dataset, mappingName, exceptProperties, false);
		int origSqlType = getSqlTypeOf((JetUResourceEntity) dataset.getResourceByName(mappingName));
		int sqlType = origSqlType;

		if(aggFunc != null)
		{
			sqlType = getFuncSqlType(aggFunc, origSqlType);
		}

		if(isSameType(sqlType, origSqlType))
		{
			if(props.get(vAlignmentPropName) != null)
			{
				return (String) props.get(vAlignmentPropName);
			}
		}

		return verticalAlignmentFor(sqlType);
	}

	private String verticalAlignmentFor(int sqlType)
	{
		String alignment = null;

		// Every SQL type currently maps to vertical alignment element 0.
		switch(sqlType)
		{
			default:
				alignment = EnumerationConstant.ALIGNMENT_VER_STR_NAMES[0];
				break;
		}
		return alignment;
	}

	/**
	 * @see DataSetLogic#setFieldStyle(DataSet, String, JetRptField)
	 */
	public void setFieldStyle(DataSet dataset, String mappingName, JetRptField field)
	{
		setFieldStyle(dataset, mappingName, null, field);
	}

	public void setFieldStyle(DataSet dataset, String mappingName, String aggFunc, JetRptField field)
	{
		String dsName = dataset.getDataSourceName();
		// The resource is looked up in the data source's database by mapping name alone, not
		// through the query; a missing resource or a null field leaves the field unchanged.
		JetUResourceEntity resource = dataset.getCurrentUniverse().getDatabase(dsName)
			.getResourceByName(mappingName);

		if(resource == null || field == null)
		{
			return;
		}

		Hashtable props = resource.getProperties();
		Hashtable fieldProps = field.getProperties();
		Enumeration pNames = props.keys();

		while(pNames.hasMoreElements())
		{
			String pName = (String) pNames.nextElement();
			// Only properties the field also has are copied, and width and height are skipped so
			// the field keeps its own size.
			if(fieldProps.containsKey(pName))
			{
				if(pName.equals(field.width.getName()) || pName.equals(field.height.getName()))
				{
					continue;
				}
				JetProperty field_prop = (JetProperty) fieldProps.get(pName);

				//Columnable properties are not copied.
				if(field_prop instanceof JetColumnable || field_prop instanceof JetBLColumnable)
				{
					continue;
				}

				JetProperty csm_prop = (JetProperty) props.get(pName);

				//Note: There isn't a generic Method on JetProperty to do it, so need to distinct between
				//two prop types.
				field_prop.setUnitValue(csm_prop.toUnitString());
				if(field_prop instanceof JetStringList)
				{
					((JetStringList) field_prop).setList(((JetStringList) csm_prop).getList());
				}
			}
		}

		// With an aggregation function, the format and alignments are then recomputed for the
		// function's result type, overriding what was just copied.
		if(aggFunc != null)
		{
			setFieldPropertiesWidthDataType(dataset, mappingName, aggFunc, field);
		}

		// Sizes that are zero or negative fall back to 6000 and 1037; negative paddings are raised
		// to 0, while zero and positive paddings stay.
		if(field.width.get() <= 0)
		{
			field.width.setUnitValue(6000);
		}

		if(field.height.get() <= 0)
		{
			field.height.setUnitValue(1037);
		}

		if(field.topPadding.get() < 0)
		{
			field.topPadding.setUnitValue(0);
		}

		if(field.leftPadding.get() < 0)
		{
			field.leftPadding.setUnitValue(0);
		}

		if(field.rightPadding.get() < 0)
		{
			field.rightPadding.setUnitValue(0);
		}

		if(field.bottomPadding.get() < 0)
		{
			field.bottomPadding.setUnitValue(0);
		}
	}

	/**
	 * @see DataSetLogic#setFieldPropertiesWidthDataType(DataSet, String, String, JetRptField)
	 */
	public void setFieldPropertiesWidthDataType(DataSet dataset, String mappingName, String aggFunc, JetRptField field)
	{
		// The format list and default are replaced when the field has no format or an aggregation
		// is given. Both alignments are always overwritten, each with the resource's stored
		// alignment when the type is unchanged, or otherwise the type-based alignment.
		if(field.format.get() == null || field.format.get().trim().length() == 0 || aggFunc != null)
		{
			Vector dataformat = getDataFormat(dataset, aggFunc, mappingName);
			field.format.setList(dataformat);

			//Set the default format of field.
			String defaultFormat = getDefaultFormat(dataset, mappingName, aggFunc);
			field.format.set(defaultFormat);
		}

		//Set the HAlignment of field.
		String defaultHAlignment = getDefaultHAlignment(dataset, mappingName, aggFunc);
		field.HAlignment.set(defaultHAlignment);

		//Set the VAlignment of field.
		String defaultVAlignment = getDefaultVAlignment(dataset, mappingName, aggFunc);
		field.VAlignment.set(defaultVAlignment);
	}

	public Hashtable getFieldStyleProps(DataSet dataset, String mappingName, Vector properties, boolean excludePropNames)
	{
		if(dataset == null)
		{
			return new Hashtable();
		}

		// This overload always treats the name as a mapping name, never as a BL column.
		return getFieldStyleProps(dataset.getCurrentUniverse(), dataset.getDataSourceName(), dataset.getQueryName(), mappingName, false,
				properties, excludePropNames);
	}

	public Hashtable getFieldStyleProps(DataSet dataset, String resourceOrBLColName, boolean fromBl, Vector properties, boolean excludePropNames)
	{
		return getFieldStyleProps(dataset.getCurrentUniverse(), dataset.getDataSourceName(), dataset.getQueryName(),
			resourceOrBLColName, fromBl, properties, excludePropNames);
	}

	public Hashtable getFieldStyleProps(JetUUniverse universe, String dsName, String qName,
		String resourceOrBLColName, boolean fromBl, Vector properties, boolean excludePropNames)
	{
		Hashtable fieldProps = new Hashtable();
		String mappingName = resourceOrBLColName;

		//Translate the blColumn name to its mapping name if this blColumn is from bl.
		if(fromBl)
		{
			BLNode blNode = getBlNode(universe, dsName, qName, mappingName);
			if(blNode instanceof DataElementInfo)
			{
				DataElementInfo dataEleInfo = (DataElementInfo)blNode;
				mappingName = dataEleInfo.getRefMappingName();
			}
			else
			{
				return fieldProps;
			}
		}

		JetUDatabase db = universe.getDatabase(dsName);
		JetUResourceEntity resource = db.getResourceByName(mappingName);

		if(resource == null)
		{
			return fieldProps;
		}

		Hashtable props = resource.getProperties();
		Enumeration pNames = props.keys();

		while(pNames.hasMoreElements())
		{
			String pName = (String) pNames.nextElement();
			// Name, SQLType and ColumnName identify the resource rather than style it, so they are
			// never returned.
			if(!(pName.equals("Name")
					|| pName.equals("SQLType") || pName
						.equals("ColumnName")))
			{
				// A null list returns every other property. With excludePropNames true, the listed
				// names are left out; with false, only the listed names are returned. Values are
				// stored as unit strings, ready for setFieldStyleProps.
				if(properties == null || ((excludePropNames) ? !properties.contains(pName) : properties.contains(pName)))
				{
					JetProperty propertyObj = (JetProperty) props.get(pName);
					fieldProps.put(pName, propertyObj.toUnitString());
				}
			}
		}

		return fieldProps;
	}

	public void setFieldStyleProps(JetRptField field, Hashtable props)
	{
		Enumeration pNames = props.keys();
		while(pNames.hasMoreElements())
		{
			String propName = (String) pNames.nextElement();
			Object value = props.get(propName);

			// Names the field does not have are ignored, and columnable properties are never
			// overwritten, so data binding survives a style copy.
			JetProperty field_prop = field.getProperty(propName);
			if(field_prop != null)
			{
				if(field_prop instanceof JetColumnable || field_prop instanceof JetBLColumnable)
				{
					continue;
				}
				field_prop.setUnitValue((String) value);
			}
		}
	}

	/**
	 * @see DataSetLogic#isFromBl(JetObject)
	 */
	public boolean isFromBl(JetObject object)
	{
		boolean fromBl = false;
		DataContainerLogic containerLogic = ObjectLogicFactory.getDataContainerLogic();
		// The object is cast to JetRptObject; it counts as BL only when its nearest qualifying
		// container reports the BL container type.
		JetRptDataContainer dataContainer = findBlContainer((JetRptObject) object);

		if(containerLogic.getDataContainerType(dataContainer) == DataContainerLogic.TYPE_BL_DATACONTAINER)
		{
			fromBl = true;
		}

		return fromBl;
	}

	/**
	 * Specify the expression text or bl column name for each aggregation field of a cross tab.
	 */
	private void classifyMappingNames(DataSet dataset, JetRptCTCrossTab crossTab)
	{
		TreeIterater iterator = new TreeIterater(crossTab, false);
		Object obj;

		// Three tables keyed by aggregation index: the fields sharing each index, the first
		// mapping name found for it, and the first aggregation function found for it. The fields
		// are styled only after the whole walk, so an index's info is applied even when it comes
		// after its fields in the tree.
		Hashtable allAggFields = new Hashtable();
		Hashtable refMappings = new Hashtable();
		Hashtable allAggFuncs = new Hashtable();

		boolean isBlCrossTab = isFromBl(crossTab);
		while((obj = iterator.next()) != null)
		{
			if(obj instanceof JetRptCTAggInfo)
			{
				JetRptCTAggInfo aggInfo = (JetRptCTAggInfo) obj;
				String mappingName = "";
				String aggFunc = null;
				String blQualifyName;
				// In a BL cross tab the info names a BL column, resolved to its mapping and
				// aggregation; otherwise the info's field expression is used as the mapping name,
				// with no aggregation.
				if(isBlCrossTab)
				{
					blQualifyName = aggInfo.blColumnName.get();
					BLNode blNode = getRefDataElement(dataset, blQualifyName);

					if(blNode != null && blNode instanceof DataElementInfo)
					{
						DataElementInfo dataEleInfo = (DataElementInfo)blNode;
						mappingName = dataEleInfo.getRefMappingName();
						if(blNode instanceof MeasureInfo)
						{
							aggFunc = ((MeasureInfo)blNode).getAggFunction();
						}
					}
				}
				else
				{
					blQualifyName = aggInfo.field.get();
					mappingName = blQualifyName;
				}

				// Infos with an empty name are skipped entirely, so they bind nothing to their
				// index.
				if(blQualifyName == null || blQualifyName.trim().length() == 0)
				{
					continue;
				}

				int aggindex = aggInfo.index.get();

				// The first info seen for an index wins; later infos with the same index do not
				// replace its mapping name or function.
				if(refMappings.get(new Integer(aggindex)) == null)
				{
					refMappings.put(new Integer(aggindex), mappingName);
				}

				//Hashtable rejects null values; a missing entry reads back as null.
				if(aggFunc != null && allAggFuncs.get(new Integer(aggindex)) == null)
				{
					allAggFuncs.put(new Integer(aggindex), aggFunc);
				}
			}
			else if(obj instanceof JetRptCTAggField)
			{
				int aggIndex = ((JetRptCTAggField) obj).index.get();
				Vector aggFields = null;

				if((aggFields = (Vector) allAggFields.get(new Integer(aggIndex))) == null)
				{
					aggFields = new Vector();
					allAggFields.put(new Integer(aggIndex), aggFields);
				}

				aggFields.add(obj);
			}
			else if(obj instanceof JetRptCTDBField)
			{
				JetRptCTDBField ctDBField = (JetRptCTDBField) obj;
				String dataTypeName = "";
				String mappingName = "";

				// Plain database fields inside the cross tab are styled straight away from their
				// BL node or column name.
				if(isBlCrossTab)
				{
					BLNode blNode = getRefDataElement(dataset, ctDBField.blColumnName.get());
					setFieldStyle(dataset, blNode, ctDBField);
				}
				else
				{
					String qName = ctDBField.columnName.get();
					mappingName = qName;
					setFieldStyle(dataset, qName, ctDBField);
				}
			}
		}

		Enumeration aggNumber = allAggFields.keys();

		while(aggNumber.hasMoreElements())
		{
			Integer index = (Integer) aggNumber.nextElement();
			Vector aggFields = (Vector) allAggFields.get(index);
			// Every aggregation field with this index gets the index's bound mapping name and
			// function; an index with no usable info leaves both null.
			String bindedMappingName = (String) refMappings.get(index);
			for(int i = 0; i < aggFields.size(); i++)
			{
				JetRptCTAggField aggField = (JetRptCTAggField) aggFields.elementAt(i);
				String aggFunc = (String) allAggFuncs.get(index);
				setFieldStyle(dataset, bindedMappingName, aggFunc, aggField);
			}
		}
	}

	/**
	 * @see DataSetLogic#isUniformDataSet(DataSet, DataSet)
	 */
	public boolean isUniformDataSet(DataSet dataSet1, DataSet dataSet2)
	{
		// The same object, including two nulls, is uniform; exactly one null is not.
		if(dataSet1 == dataSet2)
		{
			return true;
		}
		if(dataSet1 == null || dataSet2 == null)
		{
			return false;
		}
		// Both datasets must use the same data source, query and BL-ness, the same BL name when
		// from BL, and the same mapping list type. Only then are their filter expressions
		// compared.
		boolean isUniform = dataSet1.getDataSourceName().equals(dataSet2.getDataSourceName())
			&& dataSet1.getQueryName().equals(dataSet2.getQueryName());

		//Check whether the two objects have same blName and same mappingListType.
		isUniform = isUniform && dataSet1.fromBl() == dataSet2.fromBl();
		if(isUniform)
		{
			if(dataSet1.fromBl())
			{
				isUniform = dataSet1.getBlName().equals(dataSet2.getBlName());
			}
			isUniform = isUniform && dataSet1.getMappingListType() == dataSet2.getMappingListType();
		}
		else
		{
			return isUniform;
		}

		if(isUniform)
		{
			IExpression iExpr1 = null;
			IExpression iExpr2 = null;
			// A condition error is logged and leaves the failing expression null, which then takes
			// part in the comparison below.
			try
			{
				iExpr1 = dataSet1.getIExpression();
				iExpr2 = dataSet2.getIExpression();
			}
			catch(ConditionException ex)
			{
				JRLog.error(3, ex);
			}

			// Identical references, including two null expressions, count as uniform; exactly one
			// null does not; otherwise the expressions' equals decides.
			if(iExpr1 == iExpr2)
			{
				isUniform = true;
			}
			else if(iExpr1 == null || iExpr2 == null)
			{
				isUniform = false;
			}
			else
			{
				isUniform = iExpr1.equals(iExpr2);
			}
		}

		return isUniform;
	}
}
