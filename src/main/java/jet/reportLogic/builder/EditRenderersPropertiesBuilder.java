/*
 * Queues renderer property edits for objects that each map to a table of property names to values,
 * with a matching table of change flags per object. Only JRObjectTemplate objects whose mode has a
 * current renderer are handled. Each remaining property becomes a ModeRendererAction on the root
 * action unless specailCase returns true.
 */
package jet.reportLogic.builder;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jet.controls.JetProperty;
import jet.report.JRObjectTemplate;
import jet.report.JetRptObject;
import jet.report.mode.JetRptMode;
import jet.reportLogic.action.Action;
import jet.reportLogic.action.ModeRendererAction;
import jet.reportset.JetRptReport;

/**
 * Edit those not selected objects's renderers.It's similar with the EditObjectsPropertiesActionBuilder.
 *
 */
public class EditRenderersPropertiesBuilder extends EditingPropertyActionBuilder{
										  
	private JetRptReport report;
	
	private Hashtable values;//the key is the object, and the value is a table of property names to new property values
	
	private Hashtable flags;
		
	public EditRenderersPropertiesBuilder(Object report, Hashtable properties, Hashtable flags){		
		this.report = (JetRptReport)report;
		this.values=properties;
		this.flags=flags;
	}
	
	/**
	 * Every object in the vector shares the same property table and the same flag table.
	 */
	public EditRenderersPropertiesBuilder(Object report, Vector objects,Hashtable properties, Hashtable flags) {		
		this.report = (JetRptReport)report;		
		values=new Hashtable();
		this.flags=new Hashtable();
		int vecSize=objects.size();		
		for(int i=0;i<vecSize;i++){
			values.put(objects.get(i),properties);
			this.flags.put(objects.get(i),flags);
		}
		
	}	
	
	public Action build(){	
		Enumeration enu=values.keys();
		while(enu.hasMoreElements()){
			JetRptObject obj = (JetRptObject)enu.nextElement();		
			Hashtable table =(Hashtable)values.get(obj);
			if(table==null)
				continue;
			// Objects that are not JRObjectTemplate have no mode to read a renderer from, so they
			// are skipped.
			if(!(obj instanceof JRObjectTemplate))
				continue;

			Enumeration propertyNames = table.keys();
			while(propertyNames.hasMoreElements()){
				String name=(String)propertyNames.nextElement();
				// The mode and current renderer are checked for each name, so an object lacking
				// either queues no actions.
				JetRptMode jrm = ((JRObjectTemplate)obj).getJetRptMode();
				if(jrm == null || jrm.getCurrentRender() == null)
					continue;

				JetProperty property=jrm.getCurrentRender().getRenderPropertyByName(name);				
				Hashtable table2 = (Hashtable) flags.get(obj);
				// A name is skipped only when the renderer lacks the property and no explicit flag
				// exists. With an explicit flag, the action is queued even if the renderer has no
				// such property.
				if(property == null && (table2 == null || table2.get(name) == null))
					continue;
				// The object's explicit flag wins; otherwise the renderer property's
				// isChangeByOther value is used.
				boolean p = (table2!=null) && (table2.get(name)!=null)?((Boolean)table2.get(name)).booleanValue():property.isChangeByOther();							
				if(!specailCase(report, obj, name, table.get(name), p)){
					ModeRendererAction pAction=new ModeRendererAction();		
					pAction.prepareToEditRendererProperty(obj,name,table.get(name), p);
					getAction().addAtomicAction(pAction);
				}
			}
		}
		return getAction();

	}	
	

}
