/*
 * Is itself the top category of the view, and adds lookup by qualified name, the hierarchies, the
 * BC filter, the prefilters and the query it is made on; copy gives a view of the same interface.
 */
package jet.universe.businesslogic;

import jet.controls.JetObject;

/**
 * A business view made on a query: categories of dimensions, measures and details, hierarchies,
 * a filter on the whole view (BC filter) and prefilters. Nodes are found by qualified name.
 */
public interface JBusinessLogic extends CategoryInfo {

	/** The node of that qualified name, or null. */
	public BLNode get(String qualifiedName);

	public HierarchyContainer getHierarchyContainer();

	public FilterInfo getBCFilterInfo();

	public FilterInfo[] getPrefilterInfo();

	/** The queriable of the catalog the view is made on. */
	public JetObject getQuery();

	public JBusinessLogic copy();
}
