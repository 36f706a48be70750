package jet.universe.businesslogic;

/** The hierarchies of a business view. */
public interface HierarchyContainer extends BLContainer {

	public void addHierarchy(HierarchyInfo hierarchy) throws BLDupleNameException;

	public HierarchyInfo[] getAllHierarchies();

	public boolean isSimilar(HierarchyContainer other);
}
