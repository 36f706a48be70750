/*
 * Contract for editing and searching the tree of report objects, in which containers hold child
 * JetObjects. The search methods that take listToSave or recorder fill the list they are given.
 * DataContainerConvertor works this way when it gathers every data container of a report. Most
 * ancestor and posterity lookups come in a Class form and a class-name form, and some also take
 * arrays of either.
 */
package jet.reportLogic.objectLogic;

import java.util.List;
import java.util.Vector;
import jet.controls.JetContainable;
import jet.controls.JetObject;

/**
 * Adds, removes and looks up the components of a report tree.
 */
public interface BasicComponentLogic {

	public JetObject add(JetContainable parentCon, JetObject sub);
	public JetObject add(JetContainable parentCon, JetObject sub, int pos);
	public JetObject add(JetContainable parentCon, JetObject sub, int pos, boolean needScan);
	public JetObject remove(JetObject sub);
	public JetObject remove(JetObject root, String path);
	public boolean isSibling(JetObject obj1, JetObject obj2);
	/**
	 * Callers pass the list to fill. DataContainerConvertor passes an empty Vector and reads it
	 * afterwards.
	 */
	public void getAllPosterityComponentByClass(JetObject obj, Class componentClass, List listToSave);
	public void getAllPosterityComponentByClass(JetObject obj, String componentClassName, List listToSave);
	public JetObject getAncestorComponentByClass(JetObject obj, Class componentClass);
	public JetObject getAncestorComponentByClass(JetObject obj, String componentClassName);
	public JetObject applyCSSFromFile(JetObject subComponent, String whFile);
	public JetObject getNearParent(Vector objects);
	public Vector getObjectsOnDeepTravelTree(JetObject toVisit, Class componentClass, Vector recorder);
	public String getTagOfJetObject(JetObject object);
	public JetObject getAncestorComponentByClass( JetObject obj, Class[] componentClass );
	public JetObject getAncestorComponentByClass( JetObject obj, String[] componentClassName );
	public JetObject getRelatedComponentOf(JetObject jetObject);
	public JetObject getRelatedComponentOf(JetContainable object, JetObject jetObject);
}
