/*
 * Builds property actions for one or more selected objects from shared tables of property names to
 * values, change flags and optional Integer edit flags. build first pulls width and height out
 * when their change flag is false, and resizes each object through setWidthHeight. Then, for each
 * object and each collected name, it queues either a full edit or a flag-only change as a
 * PropertyAction on the root action.
 */
package jet.reportLogic.builder;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jet.controls.JetProperty;
import jet.controls.JetUnitNumber;
import jet.naming.PropertyNameConstant;
import jet.report.JetRptObject;
import jet.reportLogic.action.Action;
import jet.reportLogic.action.PropertyAction;
import jet.reportset.JetRptReport;

/**
 * create actions to change the properties of the selected object(s).
 *
 */
public class EditPropertyActionBuilder extends EditingPropertyActionBuilder {
	
	private JetRptReport report;
	
	private Vector objects; //the array stored all the selected objects
	
	private Hashtable values;//the key is the name of the property, and the value is the new value of the property

	private Hashtable flags;//the key is the name of the property, and the value is a boolean which indicates whether the change is made by others

	/**
	 * Names to process, in first-seen order and without duplicates. It is the union of the value
	 * keys and the edit-flag keys.
	 */
	private Vector names;
		
	/**
	 * Property name to Integer edit flag. A name present here without a value only has its flag
	 * set.
	 */
	private Hashtable editFlags;
	
	/**
	 * Does not call initFields; the fields come from the arguments, with editFlags starting empty.
	 */
	protected EditPropertyActionBuilder(Object report, Vector objects, Hashtable properties, Hashtable flags) {		
		this.report = (JetRptReport)report;
		this.objects = objects;
		this.values = properties;
		this.flags = flags;
		this.editFlags = new Hashtable();
		names = new Vector();
		addNames(properties.keys());
	}
	
	public EditPropertyActionBuilder(Object report, Object obj, Hashtable properties, Hashtable flags) {		
		this(report, obj, properties, flags, new Hashtable());
	}
	
	/**
	 * Single-property form: the name comes from the JetProperty, and the boolean is boxed into
	 * flags.
	 */
	public EditPropertyActionBuilder(Object report, Object obj, Object prop, boolean b, Object V) {		
		initFields();		
		this.report = (JetRptReport)report;
		objects.add(obj);
		values.put(((JetProperty)prop).getName(), V);
		flags.put(((JetProperty)prop).getName(), b); 
		names.add(((JetProperty)prop).getName());
	}
	
	private void initFields() {
		objects = new Vector(1);
		values = new Hashtable();
		flags = new Hashtable();
		editFlags = new Hashtable();
		names = new Vector(1);
	}
	
	public EditPropertyActionBuilder(Object report, Object obj, Object prop, boolean b, Object V, int flag) {		
		initFields();
		
		this.report = (JetRptReport)report;
		objects.add(obj);
		values.put(((JetProperty)prop).getName(), V);
		flags.put(((JetProperty)prop).getName(), b); 
		editFlags.put(((JetProperty)prop).getName(), new Integer(flag));
		names.add(((JetProperty)prop).getName());
	}
	
	/**
	 * initFields supplies objects and names. values, flags and editFlags are then replaced by the
	 * caller's tables, and names gets every key from both.
	 */
	public EditPropertyActionBuilder(Object report, Object obj, Hashtable properties, Hashtable flags, Hashtable editFlags){		
		initFields();
		this.report = (JetRptReport)report;
		objects.add(obj);
		this.values = properties;
		this.flags = flags;
		this.editFlags = editFlags;
		addNames(values.keys());
		addNames(editFlags.keys());
	}

	private void addNames(Enumeration enu) {
		while(enu.hasMoreElements()) {
			Object obj = enu.nextElement();
			if(!names.contains(obj))
				names.add(obj);
		}
	}
	
	public Action build() {
		
		double w = -1;
		double h = -1;
		
		String widthName = PropertyNameConstant.getNameByID(1823);
		String heightName = PropertyNameConstant.getNameByID(912);			
		// The size is worked out once, before the object loop, so every selected object receives
		// the same given side.
		if(names.contains(widthName) || names.contains(heightName)) {						
			Object width = values.get(widthName);
			Boolean chang = (Boolean)flags.get(widthName);
			
			Object height = values.get(heightName);
			Boolean chang2 = (Boolean) flags.get(heightName);						
			
			// Removing width from both values and names keeps it from also being edited as an
			// ordinary property. Example: width "2.5" flagged false and height flagged true give w
			// = 2.5 and h = -1. Height stays in names and is edited normally, and each object is
			// resized to 2.5 by its own current height.
			if(width != null && chang != null && !chang.booleanValue()) {
				w = Double.valueOf(width.toString()).doubleValue();
				values.remove(PropertyNameConstant.getNameByID(1823));
				names.remove(PropertyNameConstant.getNameByID(1823));
			}	
			if(height != null && (chang2 != null && !chang2.booleanValue())) {
				h = Double.valueOf(height.toString()).doubleValue();
				values.remove(PropertyNameConstant.getNameByID(912));
				names.remove(PropertyNameConstant.getNameByID(912));	
			}				
		}		
                     
		for(int x=0; x<objects.size(); x++) {
			JetRptObject obj = (JetRptObject)objects.get(x);
			// A side that is not given is taken from each object itself.
			if(w >= 0 || h >= 0) {
				double ow = w;
				double oh = h;
				if(ow < 0)
					ow = ((JetUnitNumber) obj.nameToProperty(widthName)).getUnit();
				if(oh < 0)
					oh = ((JetUnitNumber) obj.nameToProperty(heightName)).getUnit();						
				setWidthHeight(report, obj, ow, oh);
			}
			Enumeration propertyNames = names.elements();
			while(propertyNames.hasMoreElements()) {
				String name = (String)propertyNames.nextElement();
				if(obj.nameToProperty(name) == null)  //the property is not supported by the object
					continue;
				boolean b = values.containsKey(name);
				boolean editFlag = editFlags.containsKey(name);
				// The given edit flag wins; otherwise the object's property keeps its current edit
				// flag.
				int flag = !editFlag?obj.nameToProperty(name).getEditFlag():((Integer)editFlags.get(name)).intValue();
				if(b) {
					// The explicit change flag wins; otherwise the property's isChangeByOther
					// value is used.
					boolean p = flags.get(name) == null?obj.nameToProperty(name).isChangeByOther():((Boolean)flags.get(name)).booleanValue();					
					if(!specailCase(report, obj, name, values.get(name), p)) {
						PropertyAction pAction = new PropertyAction();
						if(report == null)
							pAction.prepareToEditProperty(null, obj, name, values.get(name), p, flag);
						else
							pAction.prepareToEditProperty(report.getCurrentViewObject(), obj, name, values.get(name), p, flag);					
						getAction().addAtomicAction(pAction);
					}
				}				
				else {
					// A name with no value but an edit flag only gets that flag set; with neither,
					// nothing is queued.
					if(editFlag) {
						PropertyAction pAction = new PropertyAction();
						if(report == null)
							pAction.prepareToSetPropertyFlag(null, obj, name, flag);
						else
							pAction.prepareToSetPropertyFlag(report.getCurrentViewObject(), obj, name, flag);
						getAction().addAtomicAction(pAction);				
					}	
				}
			}						
		}	
		return getAction();
	}


}
