/*
 * Applies style sheet values to report objects through ViewLogic and records what it overwrites.
 * For type 5, edit first saves each target's style sheet name and inherit flag and sets the new
 * ones. It stops there unless apply is set and styleInherit is not. Otherwise it works as type 4
 * does: it resolves the sheet, asks ViewLogic which property values the sheet changes on each
 * target, and writes those values as unit strings. Undo restores the saved names and flags, then
 * every saved property value.
 */
package jet.reportLogic.action;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jet.controls.JetProperty;
import jet.css.JCSSException;
import jet.report.JetRptObject;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.objectLogic.ViewLogic;

/**
 * Applies a style sheet (a file name, or a URL) to report objects and what they hold (type 4),
 * or makes it the style sheet the objects name (type 5: with styleInherit they take their
 * parent's instead; with apply the sheet's values are set on them too). The values it replaces
 * are kept, and undo puts them back.
 */
public class StyleAction extends UndoRedoableAction implements Editable {

	private Vector targets;
	private String styleName;
	private boolean isURL;
	/** Property to the text of the value it had, for the properties the style set. */
	private Hashtable oldValues;
	private boolean styleInherit;
	private boolean apply;
	/** Object to {style sheet name, style inherit flag} it had, for type 5. */
	private Hashtable oldStyles;

	public StyleAction() {
		super(-1);
	}

	public void prepareToApply(Vector targets, String styleName, boolean isURL) {
		this.actionType = 4;
		// A null list becomes an empty one, so edit and undo loop over nothing.
		this.targets = targets == null ? new Vector() : targets;
		this.styleName = styleName;
		this.isURL = isURL;
		this.undoable = false;
		this.redoable = false;
	}

	public void prepareToSetStyle(Vector targets, String styleName, boolean isURL, boolean styleInherit, boolean apply) {
		prepareToApply(targets, styleName, isURL);
		this.actionType = 5;
		this.styleInherit = styleInherit;
		this.apply = apply;
	}

	protected Object doAtomicAction() {
		if (actionType != 4 && actionType != 5)
			return null;
		this.edit();
		this.undoable = true;
		this.redoable = false;
		return this.targets;
	}

	/**
	 * A style sheet that can't be read changes nothing.
	 */
	public void edit() {
		// Reset on every run, so undo reverts only the latest run.
		this.oldValues = new Hashtable();
		ViewLogic viewLogic = ObjectLogicFactory.getViewLogic();
		if (actionType == 5) {
			this.oldStyles = new Hashtable();
			for (int i = 0; i < this.targets.size(); i++) {
				if (!(this.targets.get(i) instanceof JetRptObject))
					continue;
				JetRptObject obj = (JetRptObject)this.targets.get(i);
				String oldName = viewLogic.getCSSFileName(obj);
				// A null name is stored as an empty string, so undo sets an empty name rather than
				// null.
				this.oldStyles.put(obj, new Object[] {oldName == null ? "" : oldName,
					Boolean.valueOf(viewLogic.isStyleInherit(obj))});
				viewLogic.setCSSFileName(obj, this.styleName);
				setInherit(obj, this.styleInherit);
			}
			if (!this.apply || this.styleInherit)
				return;
		}
		// A file name is turned into a full file name, while a URL is used as given. A null result
		// stops the edit before any value is set, but for type 5 the names and flags have already
		// been changed.
		String style = this.isURL ? this.styleName : viewLogic.getFullFileName(this.styleName);
		if (style == null)
			return;
		for (int i = 0; i < this.targets.size(); i++) {
			if (!(this.targets.get(i) instanceof JetRptObject))
				continue;
			Hashtable values;
			try {
				values = viewLogic.getModifingProperty((JetRptObject)this.targets.get(i), style, this.isURL, true);
			} catch (JCSSException e) {
				// A sheet that fails for one target skips only that target.
				continue;
			}
			Enumeration props = values.keys();
			while (props.hasMoreElements()) {
				Object key = props.nextElement();
				if (!(key instanceof JetProperty) || !(values.get(key) instanceof String))
					continue;
				JetProperty p = (JetProperty)key;
				// Only the first value seen for a property is saved, so a property written by
				// several targets is restored to its value from before the run. A null unit string
				// is not saved, so that property is not restored.
				if (!this.oldValues.containsKey(p) && p.toUnitString() != null)
					this.oldValues.put(p, p.toUnitString());
				p.setUnitValue((String)values.get(key));
			}
		}
	}

	private static void setInherit(JetRptObject obj, boolean inherit) {
		// Objects without a StyleInherit property are left as they are.
		JetProperty p = obj.nameToProperty("StyleInherit");
		if (p != null)
			p.setUnitValue(String.valueOf(inherit));
	}

	public Object undo() {
		if (actionType == 5 && this.oldStyles != null) {
			ViewLogic viewLogic = ObjectLogicFactory.getViewLogic();
			Enumeration objs = this.oldStyles.keys();
			while (objs.hasMoreElements()) {
				JetRptObject obj = (JetRptObject)objs.nextElement();
				Object[] old = (Object[])this.oldStyles.get(obj);
				viewLogic.setCSSFileName(obj, (String)old[0]);
				setInherit(obj, ((Boolean)old[1]).booleanValue());
			}
		}
		Enumeration props = this.oldValues.keys();
		while (props.hasMoreElements()) {
			JetProperty p = (JetProperty)props.nextElement();
			p.setUnitValue((String)this.oldValues.get(p));
		}
		this.undoable = false;
		this.redoable = true;
		return this.targets;
	}
}
