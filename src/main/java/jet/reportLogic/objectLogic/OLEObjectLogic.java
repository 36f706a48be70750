/*
 * Declares reading an OLE object's parameters as Hashtables or one at a time as a JetProperty, and
 * setting one by name, either as a plain value or bound to an object.
 */
package jet.reportLogic.objectLogic;

import java.util.Hashtable;

import jet.controls.JetProperty;
import jet.report.ole.JetRptOLEObject;

/**
 * The logic of OLE objects: their parameters (name to JetProperty) and extra parameters.
 */
public interface OLEObjectLogic {

	public Hashtable getOLEObjectParameters(JetRptOLEObject object);

	public Hashtable getOLEObjectExtraParams(JetRptOLEObject object);

	public JetProperty getOLEObjectParameter(JetRptOLEObject object, String name);

	/**
	 * Sets a parameter to value; with changeByObject the value names the object the parameter is
	 * bound to.
	 */
	public void setOLEObjectParameter(JetRptOLEObject object, String name, Object value, boolean changeByObject);
}
