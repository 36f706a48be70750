/*
 * Refers to dimensions only by qualified name, so those strings serve containsDimension and
 * removeDimension as well as HierarchyContainer.getHierarchies.
 */
package jet.universe.businesslogic;

/** A drill hierarchy: dimensions, by qualified name, from the top level down. */
public interface HierarchyInfo extends BLNode {

	public String[] getDimensionQualifyNames();

	public boolean containsDimension(String dimQualifyName);

	public void removeDimension(String dimQualifyName);
}
