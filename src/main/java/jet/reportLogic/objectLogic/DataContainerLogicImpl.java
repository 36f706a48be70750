/*
 * Implements the data container logic over the report tree. The data set is resolved by climbing
 * from a container through its ancestor containers until one does not inherit. Each filter is
 * stored as a JetRptTypedFilterExpression child of the container, told apart by its used type and,
 * for browser filters, by a name holding the browser container number. The IExpression getters and
 * setters convert to and from the stored JetFilterExpression against the used data set; they log
 * conversion errors and return null. The mapping-name methods join names from DataContainerInfo
 * with names from the filters, keeping each name once.
 */
package jet.reportLogic.objectLogic;

import com.mirevo.util.JRLog;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.IExpression;
import jet.report.JetRptDataContainer;
import jet.report.JetRptObject;
import jet.report.JetRptParallelDetailPanel;
import jet.report.JetRptParamLink;
import jet.report.JetRptSortContainer;
import jet.report.JetRptSubLink;
import jet.report.JetRptSubReturnValue;
import jet.report.filter.JetFilterExpression;
import jet.report.filter.JetRptTypedFilterExpression;
import jet.report.filter.convert.CvIExpression;
import jet.report.filter.convert.CvJetExpression;
import jet.reportLogic.objectLogic.resourceLogic.DataContainerInfo;
import jet.reportLogic.objectLogic.resourceLogic.DataContainerInfoFactory;
import jet.reportset.DataSet;
import jet.reportset.JetRptReport;
import jet.util.IntVector;

/**
 * The common logic of the data containers: the data set a container uses (its own or its
 * parent's when it inherits), its filters (kept as typed filter expression children: the filter,
 * the drill filter and the browser filters), and the mapping names its objects use.
 */
class DataContainerLogicImpl extends ContainerLogicImpl implements DataContainerLogic, JetFilterExpLogic
{

	DataContainerLogicImpl()
	{
	}

	/**
	 * The nearest data container above control; with checkParents false, control itself when it
	 * is one.
	 */
	public JetRptDataContainer getDataContainer(JetRptObject control, boolean checkParents)
	{
		// A null control has no container.
		if(control == null)
			return null;
		// With checkParents true the search starts at the parent. That is how getUsedDataSet moves
		// up one level from a container.
		if(!checkParents && control instanceof JetRptDataContainer)
			return (JetRptDataContainer)control;
		JetContainable parent = control.getParent();
		while(parent != null)
		{
			if(parent instanceof JetRptDataContainer)
				return (JetRptDataContainer)parent;
			parent = ((JetObject)parent).getParent();
		}
		return null;
	}

	/**
	 * obj itself or its nearest ancestor whose object type is type, or null.
	 */
	protected JetRptObject getDataContainer(JetRptObject obj, int type)
	{
		Object cur = obj;
		// Starts with obj itself and ends with null at the tree root.
		while(cur != null)
		{
			if(cur instanceof JetRptObject && ((JetRptObject)cur).getObjectType() == type)
				return (JetRptObject)cur;
			cur = ((JetObject)cur).getParent();
		}
		return null;
	}

	protected JetRptReport getReport(JetRptDataContainer dct)
	{
		return JetRptReport.getReport(dct);
	}

	public String getUsedDatasourceName(JetRptDataContainer dct)
	{
		DataSet ds = getUsedDataSet(dct);
		return ds == null ? null : ds.getDataSourceName();
	}

	public String getUsedQueryName(JetRptDataContainer dct)
	{
		DataSet ds = getUsedDataSet(dct);
		return ds == null ? null : ds.getQueryName();
	}

	public String getUsedCatalogName(JetRptDataContainer dct)
	{
		DataSet ds = getUsedDataSet(dct);
		return ds == null ? null : ds.getCatalogName();
	}

	/**
	 * The data set of the nearest container, dct first, that does not inherit its data set.
	 */
	public DataSet getUsedDataSet(JetRptDataContainer dct)
	{
		// Example: C inherits from B, B inherits from A, and A has its own data set. The loop
		// checks C, then B, then A, and returns A's data set. If every container up to the root
		// inherits, the result is null.
		JetRptDataContainer dc = dct;
		while(dc != null)
		{
			if(!isInheritDataSet(dc))
				return (DataSet)dc.dataSet.getObject();
			dc = getDataContainer(dc, true);
		}
		return null;
	}

	public boolean isInheritDataSet(JetRptDataContainer dct)
	{
		// A null container counts as not inheriting.
		return dct != null && dct.dataInherit.get();
	}

	// ---- filters ----

	private JetRptTypedFilterExpression findTypedFilter(JetRptDataContainer dct, int usedType, String kind)
	{
		// A null container has no filters.
		if(dct == null)
			return null;
		Vector children = dct.getChildren();
		JetRptTypedFilterExpression found = null;
		for(int i = 0; children != null && i < children.size(); i++)
		{
			Object child = children.elementAt(i);
			// A null kind matches any name, so the filter and drill lookups ignore names, while
			// browser lookups pass the container number as kind. The loop does not stop at a
			// match, so the last matching child wins.
			if(child instanceof JetRptTypedFilterExpression && ((JetRptTypedFilterExpression)child).isSearchedType(usedType)
				&& (kind == null || kind.equals(((JetRptTypedFilterExpression)child).name.get())))
				found = (JetRptTypedFilterExpression)child;
		}
		return found;
	}

	private JetFilterExpression getTypedJetFilter(JetRptDataContainer dct, int usedType, String kind)
	{
		JetRptTypedFilterExpression typed = findTypedFilter(dct, usedType, kind);
		return typed == null ? null : typed.getJetFilterExpression();
	}

	/**
	 * Removes the filter of that use and, when exp is not null, adds exp in its place. Returns
	 * the filter removed, or null.
	 */
	private JetFilterExpression setTypedJetFilter(JetRptDataContainer dct, int usedType, String kind, JetFilterExpression exp)
	{
		JetFilterExpression old = null;
		JetRptTypedFilterExpression typed = findTypedFilter(dct, usedType, kind);
		if(typed != null)
		{
			// Read before its holder is removed, so the caller still gets the old filter back.
			old = typed.getJetFilterExpression();
			basicComponentLogic.remove(typed);
		}
		// The expression goes into a new typed holder, and the holder is then added to dct. A
		// replacement therefore lands at the end of the children, and a null exp only clears.
		if(exp != null)
		{
			JetRptTypedFilterExpression fexp = new JetRptTypedFilterExpression();
			fexp.setUsedType(usedType);
			// Only browser filters get a name; the filter and drill holders stay unnamed.
			if(kind != null)
				fexp.name.set(kind);
			basicComponentLogic.add(fexp, exp);
			basicComponentLogic.add(dct, fexp);
		}
		return old;
	}

	private IExpression toIExpression(JetRptDataContainer dct, JetFilterExpression exp) throws ConditionException
	{
		if(exp == null)
			return null;
		// The conversion runs against the data set dct uses at the time of the call.
		return new CvJetExpression().cvExpression(getUsedDataSet(dct), exp, false);
	}

	private IExpression setTypedIExpression(JetRptDataContainer dct, int usedType, String kind, IExpression iExp)
	{
		try
		{
			// The new expression is converted before anything is replaced. If converting the
			// removed filter back fails afterwards, the new filter stays stored and null is
			// returned, as when there was no old filter.
			JetFilterExpression exp = iExp == null ? null : new CvIExpression().cvIExpresstion(iExp);
			return toIExpression(dct, setTypedJetFilter(dct, usedType, kind, exp));
		}
		catch(ConditionException ex)
		{
			JRLog.error(3, ex);
			return null;
		}
	}

	private IExpression getTypedIExpression(JetRptDataContainer dct, int usedType, String kind)
	{
		try
		{
			return toIExpression(dct, getTypedJetFilter(dct, usedType, kind));
		}
		catch(ConditionException ex)
		{
			JRLog.error(3, ex);
			return null;
		}
	}

	protected JetFilterExpression getJetFilterExpression(JetRptDataContainer dct)
	{
		return getTypedJetFilter(dct, JetRptTypedFilterExpression.FILTER, null);
	}

	protected void setJetFilterExpresstion(JetRptDataContainer dct, JetFilterExpression exp)
	{
		setTypedJetFilter(dct, JetRptTypedFilterExpression.FILTER, null, exp);
	}

	public IExpression getIExpression(JetRptDataContainer dct) throws ConditionException
	{
		return toIExpression(dct, getJetFilterExpression(dct));
	}

	public IExpression clearIExpression(JetRptDataContainer dct)
	{
		return setTypedIExpression(dct, JetRptTypedFilterExpression.FILTER, null, null);
	}

	public IExpression setIExpression(JetRptDataContainer dct, IExpression iExp)
	{
		return setTypedIExpression(dct, JetRptTypedFilterExpression.FILTER, null, iExp);
	}

	public IExpression setDrillIExpression(JetRptDataContainer dct, IExpression iExp)
	{
		return setTypedIExpression(dct, JetRptTypedFilterExpression.DRILL, null, iExp);
	}

	public IExpression clearDrillIExpression(JetRptDataContainer dct)
	{
		return setTypedIExpression(dct, JetRptTypedFilterExpression.DRILL, null, null);
	}

	public IExpression getDrillIExpression(JetRptDataContainer dct)
	{
		return getTypedIExpression(dct, JetRptTypedFilterExpression.DRILL, null);
	}

	public IExpression setBrowserIExpression(JetRptDataContainer dct, IExpression iExp, int container)
	{
		// Each browser container number gets its own holder. Container 2 is stored under the name
		// "2", so setting it leaves the filter of container 3 untouched.
		return setTypedIExpression(dct, JetRptTypedFilterExpression.BROWSER, String.valueOf(container), iExp);
	}

	public IExpression clearBrowserIExpression(JetRptDataContainer dct, int container)
	{
		return setTypedIExpression(dct, JetRptTypedFilterExpression.BROWSER, String.valueOf(container), null);
	}

	public IExpression getBrowserIExpression(JetRptDataContainer dct, int container)
	{
		return getTypedIExpression(dct, JetRptTypedFilterExpression.BROWSER, String.valueOf(container));
	}

	public JetFilterExpression getBrowserJetFilterExpression(JetRptDataContainer dct, int container)
	{
		return getTypedJetFilter(dct, JetRptTypedFilterExpression.BROWSER, String.valueOf(container));
	}

	public void setBrowserJetFilterExpression(JetRptDataContainer dct, JetFilterExpression exp, int container)
	{
		setTypedJetFilter(dct, JetRptTypedFilterExpression.BROWSER, String.valueOf(container), exp);
	}

	public IExpression getDrillJetFilterExpression(JetRptDataContainer dct)
	{
		// Returns the IExpression form, the same as getDrillIExpression.
		return getDrillIExpression(dct);
	}

	// ---- mapping names ----

	private List namesInFilter(JetRptDataContainer dct, JetFilterExpression filter)
	{
		// No filter gives an empty, modifiable list, so callers may add to it.
		if(filter == null)
			return new Vector();
		return JetFilterExpressionToolKit.getFilterResourceList(getUsedDataSet(dct), filter);
	}

	public List getUsedMappingNamesInIExpression(JetRptDataContainer dct)
	{
		return namesInFilter(dct, getJetFilterExpression(dct));
	}

	public List getUsedMappingNamesInDrillIExpression(JetRptDataContainer dct)
	{
		return namesInFilter(dct, getTypedJetFilter(dct, JetRptTypedFilterExpression.DRILL, null));
	}

	/**
	 * The names in every browser filter of dct.
	 */
	public List getUsedMappingNamesInBrowserIExpression(JetRptDataContainer dct)
	{
		// Every browser filter is read, whatever its container number. A name found in two of them
		// appears once.
		Vector result = new Vector();
		Vector children = dct == null ? null : dct.getChildren();
		for(int i = 0; children != null && i < children.size(); i++)
		{
			Object child = children.elementAt(i);
			if(child instanceof JetRptTypedFilterExpression && ((JetRptTypedFilterExpression)child).isBrowserUsedType())
				addUnique(result, namesInFilter(dct, ((JetRptTypedFilterExpression)child).getJetFilterExpression()));
		}
		return result;
	}

	/**
	 * Keeps the order of first appearance and drops null entries and repeats.
	 */
	private static void addUnique(List to, List from)
	{
		for(int i = 0; from != null && i < from.size(); i++)
		{
			Object o = from.get(i);
			if(o != null && !to.contains(o))
				to.add(o);
		}
	}

	/**
	 * Takes only the keys of the parameter table; a null table adds nothing.
	 */
	private static void addKeys(List to, Hashtable from)
	{
		if(from == null)
			return;
		Enumeration e = from.keys();
		while(e.hasMoreElements())
		{
			Object o = e.nextElement();
			if(!to.contains(o))
				to.add(o);
		}
	}

	private DataContainerInfo info(JetRptDataContainer dct)
	{
		return DataContainerInfoFactory.newInstance().createDataContainerInfo(dct, false, false);
	}

	public List getUsedMappingNames(JetRptDataContainer dct, boolean includeParam)
	{
		// This overload always includes formulas.
		return getUsedMappingNames(dct, true, includeParam);
	}

	public List getUsedMappingNames(JetRptDataContainer dct, boolean includeFormula, boolean includeParam)
	{
		// Both overloads end in getUsedDBMappingNames, which orders the result as data base
		// fields, then formulas, then parameter names.
		return getUsedDBMappingNames(dct, includeFormula, includeParam);
	}

	/**
	 * The data base fields used in dct, then its formulas and parameters when asked for.
	 */
	public List getUsedDBMappingNames(JetRptDataContainer dct, boolean includeFormula, boolean includeParam)
	{
		Vector result = new Vector();
		// Every path returns a new Vector, never null, so callers may add to the result.
		if(dct == null)
			return result;
		DataContainerInfo info = info(dct);
		if(info == null)
			return result;
		addUnique(result, info.getDbFields(false));
		if(includeFormula)
			addUnique(result, info.getFmlNames(false));
		if(includeParam)
			addKeys(result, info.getParameters(false, false));
		return result;
	}

	public List getResourceNamesForRLFilter(JetRptDataContainer dct, boolean includeFormula)
	{
		return getResourceNamesForRLFilter(dct, includeFormula, false);
	}

	/**
	 * The names a record level filter of dct may use: those used in dct and its filters.
	 */
	public List getResourceNamesForRLFilter(JetRptDataContainer dct, boolean includeFormula, boolean includeParam)
	{
		// The names come back in a new list, so adding the main filter's names changes no shared
		// list. The drill and browser filters are not included.
		List result = getUsedDBMappingNames(dct, includeFormula, includeParam);
		addUnique(result, getUsedMappingNamesInIExpression(dct));
		return result;
	}

	public List getUsedFormulaMappingNames(JetRptDataContainer dct, boolean includeParameter, boolean includeDrill)
	{
		return getUsedFormulaMappingNames(dct, includeParameter, includeDrill, false);
	}

	public List getUsedFormulaMappingNames(JetRptDataContainer dct, boolean includeParameter, boolean includeDrill, boolean includeFilter)
	{
		Vector result = new Vector();
		if(dct == null)
			return result;
		DataContainerInfo info = info(dct);
		if(info != null)
		{
			// Example: with a formula f and a drill filter that names column c, includeDrill and
			// includeFilter true give [f, c] plus any main-filter names not yet present. Each name
			// appears once, in this order.
			addUnique(result, info.getFmlNames(false));
			if(includeParameter)
				addKeys(result, info.getParameters(false, false));
		}
		if(includeDrill)
			addUnique(result, getUsedMappingNamesInDrillIExpression(dct));
		if(includeFilter)
			addUnique(result, getUsedMappingNamesInIExpression(dct));
		return result;
	}

	public Hashtable getUsedParameterMappingNames(JetRptDataContainer dct, boolean includeParameter, boolean includeDrill)
	{
		Hashtable result = new Hashtable();
		if(dct == null)
			return result;
		DataContainerInfo info = info(dct);
		if(info != null)
			result.putAll(info.getParameters(false, includeParameter));
		if(includeDrill)
		{
			List names = getUsedMappingNamesInDrillIExpression(dct);
			for(int i = 0; i < names.size(); i++)
				if(!result.containsKey(names.get(i)))
					result.put(names.get(i), names.get(i));
		}
		return result;
	}

	/**
	 * Names used in dct, then the names of its filters; filterpos gets the index in the result
	 * of each name that only a filter uses.
	 */
	public List getUsedMappingNames(JetRptDataContainer dct, boolean includeParam, IntVector filterpos)
	{
		// Example: used names [a, b] and filter names [b, c, d] give [a, b, c, d], and filterpos
		// receives 2 and 3. filterpos may be null when the positions are not needed.
		List result = getUsedMappingNames(dct, includeParam);
		Vector fromFilters = new Vector();
		addUnique(fromFilters, getUsedMappingNamesInIExpression(dct));
		addUnique(fromFilters, getUsedMappingNamesInDrillIExpression(dct));
		addUnique(fromFilters, getUsedMappingNamesInBrowserIExpression(dct));
		for(int i = 0; i < fromFilters.size(); i++)
		{
			Object name = fromFilters.elementAt(i);
			if(!result.contains(name))
			{
				result.add(name);
				if(filterpos != null)
					filterpos.addElement(result.size() - 1);
			}
		}
		return result;
	}

	// ---- the container tree ----

	public List getPosterityDataContainer(JetRptDataContainer dct, boolean includeSelf)
	{
		Vector result = new Vector();
		if(dct == null)
			return result;
		if(includeSelf)
			result.add(dct);
		// Depth first, and the search goes on inside the containers it finds, so each nested
		// container is listed right after its enclosing one.
		collectDataContainers(dct, result);
		return result;
	}

	private void collectDataContainers(JetObject obj, Vector result)
	{
		Vector children = obj.getChildren();
		for(int i = 0; children != null && i < children.size(); i++)
		{
			Object child = children.elementAt(i);
			if(child instanceof JetRptDataContainer)
				result.add(child);
			if(child instanceof JetObject)
				collectDataContainers((JetObject)child, result);
		}
	}

	/**
	 * Sorts the links of dct into the three lists (new ones where null) and returns them in
	 * that order.
	 */
	public Object[] formatDataContainerLink(JetRptDataContainer dct, List subLinks, List paramLinks, List subReturnValues)
	{
		// Lists that are passed in are filled in place and returned in the array, so a caller can
		// gather the links of several containers into one set of lists.
		if(subLinks == null)
			subLinks = new Vector();
		if(paramLinks == null)
			paramLinks = new Vector();
		if(subReturnValues == null)
			subReturnValues = new Vector();
		collectLinks(dct, subLinks, paramLinks, subReturnValues);
		Object result[] = new Object[3];
		result[DATACONTAINER_LINK_SUB_LINKS] = subLinks;
		result[DATACONTAINER_LINK_PARAM_LINKS] = paramLinks;
		result[DATACONTAINER_LINK_SUB_RETURN_VALUES] = subReturnValues;
		return result;
	}

	/**
	 * The search does not enter nested data containers, whose links belong to them, and it does
	 * not look inside link objects.
	 */
	private void collectLinks(JetObject obj, List subLinks, List paramLinks, List subReturnValues)
	{
		Vector children = obj == null ? null : obj.getChildren();
		for(int i = 0; children != null && i < children.size(); i++)
		{
			Object child = children.elementAt(i);
			if(child instanceof JetRptSubLink)
				subLinks.add(child);
			else if(child instanceof JetRptParamLink)
				paramLinks.add(child);
			else if(child instanceof JetRptSubReturnValue)
				subReturnValues.add(child);
			else if(child instanceof JetObject && !(child instanceof JetRptDataContainer))
				collectLinks((JetObject)child, subLinks, paramLinks, subReturnValues);
		}
	}

	/**
	 * The container whose columns the links of dct refer to: the nearest data container above
	 * it, when dct has links.
	 */
	public JetRptDataContainer getDataContainerLinkTarget(JetRptDataContainer dct)
	{
		// Builds fresh lists only to test whether any link exists. Returns null both for a
		// container without links and for one with links but no enclosing container.
		Object links[] = formatDataContainerLink(dct, null, null, null);
		for(int i = 0; i < links.length; i++)
		{
			if(((List)links[i]).size() > 0)
				return getDataContainer(dct, true);
		}
		return null;
	}

	public int getDataContainerType(JetRptDataContainer dct)
	{
		DataSet ds = getUsedDataSet(dct);
		// A container whose data set cannot be resolved, for example because every container up to
		// the root inherits, counts as blank.
		if(ds == null)
			return TYPE_BLANK_DATACONTAINER;
		return ds.fromBl() ? TYPE_BL_DATACONTAINER : TYPE_QUERY_DATACONTAINER;
	}

	/**
	 * A property of a container nested in another one is computed in the parent's data; the
	 * outermost container computes its own. Other objects do not care.
	 */
	public int getDataControlType(JetRptObject control, String datasouceName)
	{
		if(!(control instanceof JetRptDataContainer))
			return DCT_UNCARED;
		// The answer depends only on whether another data container encloses control.
		return getDataContainer(control, true) != null ? DCT_CONTROlEDBY_PARENT : DCT_CONTROlEDBY_SELF;
	}

	public int getDataControlType(JetRptObject control, int relationDct)
	{
		return getDataControlType(control, (String)null);
	}

	public boolean isBlankDataContainer(JetRptDataContainer dct)
	{
		return getDataContainerType(dct) == TYPE_BLANK_DATACONTAINER;
	}

	public boolean isParallel(JetRptDataContainer dct)
	{
		return dct instanceof JetRptParallelDetailPanel;
	}

	public List getUsedMappingNamesInSortContainer(JetRptDataContainer dct)
	{
		Vector result = new Vector();
		// Only the first sort container child is searched, and only its direct JetFilterExpression
		// children.
		JetRptSortContainer sort = getSortContainer(dct);
		if(sort == null)
			return result;
		Vector children = sort.getChildren();
		for(int i = 0; children != null && i < children.size(); i++)
		{
			if(children.elementAt(i) instanceof JetFilterExpression)
				addUnique(result, namesInFilter(dct, (JetFilterExpression)children.elementAt(i)));
		}
		return result;
	}

	public JetRptSortContainer getSortContainer(JetRptDataContainer dct)
	{
		// A null dct gives null; the first sort container child wins.
		Vector children = dct == null ? null : dct.getChildren();
		for(int i = 0; children != null && i < children.size(); i++)
		{
			if(children.elementAt(i) instanceof JetRptSortContainer)
				return (JetRptSortContainer)children.elementAt(i);
		}
		return null;
	}

	public boolean isDataContainerComponent(Object obj)
	{
		return obj instanceof JetRptDataContainer;
	}
}
