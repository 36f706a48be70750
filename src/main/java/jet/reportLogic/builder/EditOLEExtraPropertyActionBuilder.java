/*
 * Turns edited advanced properties of an OLE object into OLEObjectActions appended to the root
 * action, one per key. Only keys already present among the object's extra parameters produce an
 * action, and each carries the new value and a change flag.
 */
package jet.reportLogic.builder;

import java.util.Enumeration;
import java.util.Hashtable;

import jet.controls.JetProperty;
import jet.controls.JetString;
import jet.report.ole.JetRptOLEObject;
import jet.reportLogic.action.Action;
import jet.reportLogic.action.OLEObjectAction;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportset.JetRptReport;

/**
 * used to manage the advance property in the OleObject dialog
 * 
 */
public class EditOLEExtraPropertyActionBuilder extends EditingPropertyActionBuilder {

	private JetRptReport report;
	
	private JetRptOLEObject oleObject;
	
	private Hashtable values;
	
	/**
	 * Property name to Boolean change flag; a key may be absent.
	 */
	private Hashtable changeFlags;
	
	public EditOLEExtraPropertyActionBuilder(Object report,
			Object oleObject, Hashtable set, Hashtable changeFlags) {
		this.report = (JetRptReport)report;
		this.oleObject = (JetRptOLEObject)oleObject;
		this.values = set;
		this.changeFlags = changeFlags;
	}

	public Action build() {
		Enumeration enu = this.values.keys();
		while(enu.hasMoreElements()) {
			String key = (String)enu.nextElement();
			// The extra-parameter table is fetched for each key. A key missing from it gives null
			// and is skipped, so unknown keys queue nothing.
			JetProperty prop = (JetString)ObjectLogicFactory.getOleObjectLogic().getOLEObjectExtraParams(this.oleObject).get(key);
			if(prop == null) {
				continue;
			}
			// An explicit change flag for the key wins; without one, the property's own
			// isChangeByOther value is used.
			boolean flag = this.changeFlags.get(key) == null?prop.isChangeByOther():((Boolean)this.changeFlags.get(key)).booleanValue();
			OLEObjectAction action = new OLEObjectAction();
			action.prepareToEditExtraProperty(report, this.oleObject, key, this.values.get(key), flag);
			this.getAction().addAtomicAction(action);
		}		
		return this.getAction();
	}

}
