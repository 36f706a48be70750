/*
 * Treats an OLE object's property table as its parameters. The extra parameters are found by
 * comparing its keys against those of a freshly made JetRptOLEObject.
 */
package jet.reportLogic.objectLogic;

import java.util.Enumeration;
import java.util.Hashtable;

import jet.controls.JetProperty;
import jet.controls.JetString;
import jet.report.ole.JetRptOLEObject;

/**
 * The parameters of an OLE object are its properties; the extra parameters are those the object
 * was given beyond the ones every OLE object has (added as text properties when first set).
 */
class OLEObjectLogicImpl implements OLEObjectLogic
{

	/**
	 * Property table of a new JetRptOLEObject, made on the first call to getOLEObjectExtraParams
	 * and then kept; only its keys are used.
	 */
	private Hashtable commonNames;

	OLEObjectLogicImpl()
	{
	}

	public Hashtable getOLEObjectParameters(JetRptOLEObject object)
	{
		// Returns a new table, so adding or removing keys in it leaves the object's own table
		// unchanged; the JetProperty values are the same objects.
		return new Hashtable(object.getProperties());
	}

	public Hashtable getOLEObjectExtraParams(JetRptOLEObject object)
	{
		if(commonNames == null)
			commonNames = new JetRptOLEObject().getProperties();
		Hashtable result = new Hashtable();
		Hashtable props = object.getProperties();
		Enumeration keys = props.keys();
		while(keys.hasMoreElements())
		{
			Object key = keys.nextElement();
			if(!commonNames.containsKey(key))
				result.put(key, props.get(key));
		}
		return result;
	}

	public JetProperty getOLEObjectParameter(JetRptOLEObject object, String name)
	{
		return (JetProperty)object.getProperties().get(name);
	}

	public void setOLEObjectParameter(JetRptOLEObject object, String name, Object value, boolean changeByObject)
	{
		JetProperty prop = getOLEObjectParameter(object, name);
		if(prop == null)
			prop = new JetString(object, name);
		if(changeByObject)
			prop.setChangeByObject(value);
		else
			prop.setObject(value);
	}
}
