/*
 * Queues property edits for several objects, each with its own table of property names to new
 * values and a parallel table of change flags. Width and height carrying an explicit false flag
 * are pulled out and applied together through setWidthHeight. Each remaining property the object
 * supports becomes a PropertyAction on the report's current view, unless specailCase returns true.
 */
package jet.reportLogic.builder;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jet.controls.JetUnitNumber;
import jet.naming.PropertyNameConstant;
import jet.report.JetRptObject;
import jet.reportLogic.action.Action;
import jet.reportLogic.action.PropertyAction;
import jet.reportset.JetRptReport;

/**
 * Edit those not selected objects.It's similar with the EditPropertyActionBuilder.
 *
 */
public class EditObjectsPropertiesActionBuilder extends EditingPropertyActionBuilder {

	private JetRptReport report;
	
	private Hashtable objectProperties;//the key is the object and the value is a table of property names to property values
	
	/**
	 * Keyed like objectProperties; each value maps property names to Boolean change flags and may
	 * be missing for an object.
	 */
	private Hashtable changeFlags; 
	
	public EditObjectsPropertiesActionBuilder(Object report, Hashtable properties, Hashtable change) {	
		this.report = (JetRptReport)report;
		this.objectProperties = properties;
		this.changeFlags = change;
	}
	
	/**
	 * Every object in the vector is mapped to the same properties table and the same change table.
	 */
	public EditObjectsPropertiesActionBuilder(Object report, Vector objectVector,Hashtable properties,Hashtable change){
		this.report = (JetRptReport)report;
		objectProperties = new Hashtable();
		changeFlags = new Hashtable();
		int vecSize = objectVector.size();
		for(int i=0;i<vecSize;i++){
			objectProperties.put(objectVector.get(i),properties);
			changeFlags.put(objectVector.get(i),change);
		}
		
	}

	public Action build() {	
		Enumeration enu = objectProperties.keys();
		while(enu.hasMoreElements()){
			JetRptObject obj = (JetRptObject)enu.nextElement();			
			Hashtable properties = (Hashtable) objectProperties.get(obj);
			if(properties == null)
				continue;
			 
			String key = PropertyNameConstant.getNameByID(1823);
			Object width = properties.get(key);
			Hashtable objFlags = (Hashtable) changeFlags.get(obj);
			Boolean chang = objFlags == null ? null : (Boolean) objFlags.get(key);
			
			key = PropertyNameConstant.getNameByID(912);
			Object height = properties.get(key);
			Boolean chang2 = objFlags == null ? null : (Boolean) objFlags.get(key);
			
			if(width != null || height != null) {
				double w = -1;
				double h = -1;
				// Width is taken here only when its flag is present and false. A width with a true
				// or missing flag stays in the table and is edited in the loop below as an
				// ordinary property.
				if(width != null && chang != null && !chang.booleanValue()) {
					w = Double.valueOf(width.toString()).doubleValue();
					properties.remove(PropertyNameConstant.getNameByID(1823));
				}
				if(height != null && (chang2 != null && !chang2.booleanValue())) {
					h = Double.valueOf(height.toString()).doubleValue();
					properties.remove(PropertyNameConstant.getNameByID(912));
				}	
				// Example: width "120" flagged false and no height gives w = 120 and h = -1. h is
				// then read from the object's current height unit, and setWidthHeight receives 120
				// and that height.
				if(w >= 0 || h >= 0) {
					if(w < 0)
						w = ((JetUnitNumber) obj.nameToProperty(PropertyNameConstant.getNameByID(1823))).getUnit();
					if(h < 0)
						h = ((JetUnitNumber) obj.nameToProperty(PropertyNameConstant.getNameByID(912))).getUnit();						
					setWidthHeight(report, obj, w, h);
				}
			}			
			Enumeration propertyNames = properties.keys();
			while(propertyNames.hasMoreElements()){
				String name = (String)propertyNames.nextElement();
				if(obj.nameToProperty(name) == null)  //the property is not supported by the object
					continue;
				Hashtable table = (Hashtable) changeFlags.get(obj);
				// This object's explicit flag for the name wins; otherwise the property's own
				// isChangeByOther value is used.
				boolean p = (table!=null) && (table.get(name)!=null)?(Boolean)table.get(name):obj.nameToProperty(name).isChangeByOther();				
				if(!specailCase(report, obj, name, properties.get(name),p )){
					PropertyAction pAction=new PropertyAction();
					// Without a report the action is given a null view object.
					if(report==null)
						pAction.prepareToEditProperty(null,obj,name,properties.get(name), p);
					else
						pAction.prepareToEditProperty(report.getCurrentViewObject(),obj,name,properties.get(name), p);
					getAction().addAtomicAction(pAction);
				}
			}
		}
		return getAction();
	}	

}
