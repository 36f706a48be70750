/*
 * Declares what report code can do with forms: create one, add or remove report objects one at a
 * time or as a Vector, find the form an object is in, list a form's objects and check a header.
 */
package jet.reportLogic.objectLogic;

import java.util.Vector;
import jet.report.JetRptForm;
import jet.report.JetRptObject;

/**
 * The logic of forms and their fields.
 */
public interface FormLogic {

	public JetRptForm createForm();
	public void addObjectsToForm(JetRptForm form, Vector v);
	public void addObjectToForm(JetRptForm form, JetRptObject obj);
	public void deleteObjectsFromForm(JetRptForm form, Vector vector);
	public void deleteObjectFromForm(JetRptForm form, JetRptObject obj);
	public JetRptForm getObjectBelongFrom(JetRptObject obj);
	public Vector getFromContainObjects(JetRptForm form);
	public Vector getLegalityFromContainer(Vector v);
	public Vector getFormNodes(JetRptObject header);
	public boolean canAddToForm(JetRptObject header);
}
