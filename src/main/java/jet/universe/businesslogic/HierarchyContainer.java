/*
 * Holds the view's hierarchies; addHierarchy can refuse one with BLDupleNameException, and
 * getHierarchies finds every hierarchy that lists a given dimension.
 */
package jet.universe.businesslogic;

/** The hierarchies of a business view. */
public interface HierarchyContainer extends BLContainer {

	public void addHierarchy(HierarchyInfo hierarchy) throws BLDupleNameException;

	public HierarchyInfo[] getAllHierarchies();

	/** The hierarchies that hold the dimension of that qualified name. */
	public HierarchyInfo[] getHierarchies(String dimQualifyName);
}
