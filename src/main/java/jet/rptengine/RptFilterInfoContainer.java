/*
 * Keeps per-kind filter data in FilterInfo records, keyed by the int type constants. A record is
 * created on the first set or by createFilterInfo, and its creation order is remembered. Getters
 * never create a record and return null for an unknown kind. getAllMappingNames merges the names
 * of all kinds in that creation order.
 */
package jet.rptengine;

import java.util.Hashtable;
import java.util.Vector;

import jet.dataengine.api.expression.IExpression;

/**
 * The filters of one data container, by kind: the report's filter, the container's own
 * expression, its drill-down filter, the filter its sub links make and the browse filter. For each
 * kind it keeps the mapping names the filter uses, and the filter itself: an expression, or for a
 * hierarchical data set the filter of each branch.
 */
public class RptFilterInfoContainer
{
	public static final int TYPE_REPORT_FILTER = 0;
	public static final int TYPE_CONTAINER_FILTER_IEXPRESSION = 1;
	public static final int TYPE_CONTAINER_FILTER_DRILL = 2;
	public static final int TYPE_CONTAINER_FILTER_SUBLINK = 3;
	public static final int TYPE_CONTAINER_FILTER_BROWSER = 4;

	/**
	 * Any field may stay null; a kind can carry names without an expression.
	 */
	private static class FilterInfo
	{
		String[] mappingNames;
		IExpression expression;
		Hashtable branchToFilter;
	}

	private Hashtable infos = new Hashtable();
	/**
	 * The keys in first-creation order, since the Hashtable keeps none. info adds a key only when
	 * it creates the record, so no key is added twice.
	 */
	private Vector types = new Vector();

	public void createFilterInfo(int type)
	{
		info(type);
	}

	private FilterInfo info(int type)
	{
		Integer key = Integer.valueOf(type);
		FilterInfo info = (FilterInfo)infos.get(key);
		if (info == null)
		{
			info = new FilterInfo();
			infos.put(key, info);
			types.addElement(key);
		}
		return info;
	}

	/**
	 * The mapping names of the kind, or null when the kind has none or was never created.
	 */
	public String[] getMappingNames(int type)
	{
		FilterInfo info = (FilterInfo)infos.get(Integer.valueOf(type));
		return info == null ? null : info.mappingNames;
	}

	public void setMappingNames(int type, String[] names)
	{
		info(type).mappingNames = names;
	}

	/**
	 * The mapping names of all kinds, each once, in the order the kinds were created; null when
	 * there are none.
	 */
	public Vector getAllMappingNames()
	{
		Vector all = new Vector();
		for (int i = 0; i < types.size(); i++)
		{
			String[] names = ((FilterInfo)infos.get(types.elementAt(i))).mappingNames;
			if (names == null)
				continue;
			for (int j = 0; j < names.length; j++)
			{
				// Example: report names [A, B] followed by drill names [B, C] give [A, B, C].
				// Matching is exact, case included.
				if (!all.contains(names[j]))
					all.addElement(names[j]);
			}
		}
		// An empty result comes back as null, so callers must test for null, not for size 0.
		return all.size() == 0 ? null : all;
	}

	public IExpression getExpression(int type)
	{
		FilterInfo info = (FilterInfo)infos.get(Integer.valueOf(type));
		return info == null ? null : info.expression;
	}

	public void setExpression(int type, IExpression expression)
	{
		info(type).expression = expression;
	}

	public Hashtable getBranchToFilter(int type)
	{
		FilterInfo info = (FilterInfo)infos.get(Integer.valueOf(type));
		return info == null ? null : info.branchToFilter;
	}

	public void setBranchToFilter(int type, Hashtable branchToFilter)
	{
		info(type).branchToFilter = branchToFilter;
	}
}
