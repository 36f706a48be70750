/*
 * Changes one extra parameter of an OLE object through OLEObjectLogic, and edit and undo both call
 * it with the same name. edit looks the parameter up in the map of extra parameters, records its
 * value and change-by flag, and then sets the new value. Undo sets the recorded pair back.
 */
package jet.reportLogic.action;

import jet.controls.JetProperty;
import jet.report.ole.JetRptOLEObject;
import jet.reportLogic.objectLogic.OLEObjectLogic;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportset.JetRptReport;

/**
 * Sets one extra parameter of an OLE object (type 5), through the OLE logic. The old value is
 * captured when the action runs, as PropertyAction does it: the change-by object when another
 * object drives the parameter, its unit string otherwise. Undo writes it back.
 */
public class OLEObjectAction extends UndoRedoableAction
                             implements Editable {

	private OLEObjectLogic oleObjectLogic;
	private JetRptReport report;
	private JetRptOLEObject oleObject;
	private String name;
	private Object value;
	private boolean changeByObject;

	private Object originalValue;
	private boolean originalChangeByObject;

	public OLEObjectAction()
	{
		super(-1);
	}

	public void prepareToEditExtraProperty(JetRptReport report, JetRptOLEObject oleObject,
										   String name, Object value, boolean changeByObject) {
		this.actionType = 5;
		this.oleObjectLogic = ObjectLogicFactory.getOleObjectLogic();
		this.report = report;
		this.oleObject = oleObject;
		this.name = name;
		this.value = value;
		this.changeByObject = changeByObject;
		this.undoable = false;
		this.redoable = false;
	}

	protected Object doAtomicAction() {
		if (actionType != 5)
			return null;
		this.edit();
		this.undoable = true;
		this.redoable = false;
		return this.oleObject;
	}

	public void edit() {
		// The map entry is cast to JetProperty, so under this name the map must hold a JetProperty
		// or nothing.
		JetProperty prop = (JetProperty)this.oleObjectLogic.getOLEObjectExtraParams(this.oleObject).get(this.name);
		// When the parameter doesn't exist yet, nothing is recorded; a fresh action then holds
		// null and false, and undo sets the parameter to null with changeByObject false.
		if (prop != null) {
			this.originalChangeByObject = prop.isChangeByOther();
			this.originalValue = this.originalChangeByObject ? prop.getChangeByObject() : prop.toUnitString();
		}
		this.oleObjectLogic.setOLEObjectParameter(this.oleObject, this.name, this.value, this.changeByObject);
	}

	public Object undo() {
		this.oleObjectLogic.setOLEObjectParameter(this.oleObject, this.name, this.originalValue,
												  this.originalChangeByObject);
		this.undoable = false;
		this.redoable = true;
		return this.oleObject;
	}
}
