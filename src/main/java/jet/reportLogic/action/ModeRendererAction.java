/*
 * Edits a property of the current renderer of a JRObjectTemplate's mode, looking it up by name
 * each time edit runs. edit stores the property it finds, that property's change-by flag and its
 * old value, then writes the new value through setValue. Undo calls setValue on the same stored
 * property with the old value and flag. When no property is found, edit and undo change nothing,
 * yet the action is still marked undoable.
 */
package jet.reportLogic.action;

import jet.controls.JetEnumeration;
import jet.controls.JetProperty;
import jet.report.JRObjectTemplate;
import jet.report.JetRptObject;
import jet.report.mode.JetRptMode;

/**
 * Sets one property of the current renderer of an object's mode (type 5), the way PropertyAction
 * sets an object's own property: with changeByOther the value names the object that drives the
 * property, otherwise it is the value itself. The old value and its change-by state are captured
 * when the action runs; undo writes them back to the same renderer.
 */
public class ModeRendererAction extends UndoRedoableAction
                                implements Editable {

	private JetRptObject target;
	private String name;
	private Object value;
	private boolean useChangeByObject;

	private JetProperty property;
	private Object originalValue;
	private boolean changeByOther;

	public ModeRendererAction()
	{
		super(-1);
	}

	public void prepareToEditRendererProperty(JetRptObject target, String name, Object value,
											  boolean useChangeByObject) {
		this.actionType = 5;
		this.target = target;
		this.name = name;
		this.value = value;
		this.useChangeByObject = useChangeByObject;
		this.undoable = false;
		this.redoable = false;
	}

	protected Object doAtomicAction() {
		if (actionType != 5)
			return null;
		this.edit();
		this.undoable = true;
		this.redoable = false;
		return this.target;
	}

	/**
	 * The renderer property named name, or null while the object has no mode or no current
	 * renderer.
	 */
	private JetProperty findProperty() {
		// Any target that is not a JRObjectTemplate has no mode here, so nothing is edited.
		if (!(this.target instanceof JRObjectTemplate))
			return null;
		JetRptMode mode = ((JRObjectTemplate)this.target).getJetRptMode();
		if (mode == null || mode.getCurrentRender() == null)
			return null;
		return mode.getCurrentRender().getRenderPropertyByName(this.name);
	}

	public void edit() {
		this.property = findProperty();
		if (this.property == null)
			return;
		this.changeByOther = this.property.isChangeByOther();
		// An enumeration is saved by its current key and other properties by their unit string, so
		// setValue can write the value back: as a unit value if it is a String, otherwise with
		// setObject.
		this.originalValue = this.changeByOther ? this.property.getChangeByObject()
				: (this.property instanceof JetEnumeration) ? ((JetEnumeration)this.property).getCurKey()
				: this.property.toUnitString();
		setValue(this.value, this.useChangeByObject);
	}

	private void setValue(Object newValue, boolean byObject) {
		if (byObject) {
			this.property.setChangeByObject(newValue);
		}
		else {
			// The change-by object is cleared before a plain value is written, so another object
			// no longer drives the property.
			this.property.setChangeByObject(null);
			// A String or null goes to setUnitValue and anything else goes to setObject; for
			// example, "2" takes the first path and an Integer 2 takes the second.
			if (!(newValue instanceof String) && newValue != null)
				this.property.setObject(newValue);
			else
				this.property.setUnitValue((String)newValue);
		}
	}

	public Object undo() {
		if (this.property != null)
			setValue(this.originalValue, this.changeByOther);
		this.undoable = false;
		this.redoable = true;
		return this.target;
	}
}
