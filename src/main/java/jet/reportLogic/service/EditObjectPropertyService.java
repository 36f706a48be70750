/*
 * Every edit becomes one or more Action objects, made by the action builders or by hand, and is
 * passed to the private run methods. run gives the batch to the action manager, with the view
 * center when there is one, or runs each action itself when no manager is passed. Renderer type
 * changes are made directly on the objects before the property actions are built, so they are not
 * part of those actions. Each public method returns what run returns: the manager's result, the
 * last action's result, or null on failure.
 */
package jet.reportLogic.service;

import com.mirevo.util.JRLog;

import java.util.Hashtable;
import java.util.Vector;

import jet.controls.JetObject;
import jet.reportLogic.action.Action;
import jet.reportLogic.action.ActionException;
import jet.reportLogic.action.StyleAction;
import jet.reportLogic.builder.ApplyCSSStyleActionBuilder;
import jet.reportLogic.builder.EditObjectsPropertiesActionBuilder;
import jet.reportLogic.builder.EditRenderersPropertiesBuilder;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.rptservice.engine.infocenter.ReportViewCenter;

/**
 * Edits the properties, renderers and style sheets of report objects, through the action
 * manager when one is given (so that they can be undone) or directly.
 */
public class EditObjectPropertyService {

	/**
	 * Runs a batch of actions and returns their result. Any exception is logged at trace level 5
	 * and becomes null, so a caller cannot tell a failure from an action that returned null.
	 */
	private Vector run(ActionManagerForService manager, Vector actions, ReportViewCenter center) {
		try {
			if (manager == null) {
				// Without a manager the actions run in order and only the last one's result is
				// kept; an empty batch gives null.
				Vector r = null;
				for (int i = 0; i < actions.size(); i++)
					r = ((Action)actions.get(i)).doAction();
				return r;
			}
			// The manager gets the center only when one is given.
			return center == null ? manager.doAction(actions) : manager.doAction(actions, center);
		} catch (Exception e) {
			JRLog.trace(5, e);
			return null;
		}
	}

	/**
	 * Wraps a single action in a batch of one so that it takes the same path as the others.
	 */
	private Vector run(ActionManagerForService manager, Action action, ReportViewCenter center) {
		Vector actions = new Vector(1);
		actions.add(action);
		return run(manager, actions, center);
	}

	/**
	 * Applies the style sheet (a URL when isURL) to the objects.
	 */
	public Vector applyCSS(ActionManagerForService manager, Object report, Vector objects, String styleName,
			boolean isURL, ReportViewCenter center) {
		return run(manager, new ApplyCSSStyleActionBuilder(report, objects, styleName, isURL).build(), center);
	}

	/**
	 * Makes the style sheet the one the objects name (with styleInherit they take their parent's);
	 * with replaceCurrentStyle its values are set on them at once. Objects that are no report
	 * objects are left out.
	 */
	public Vector setCSSAndApply(ActionManagerForService manager, Object report, Object view, Object[] objects,
			String styleName, boolean isURL, boolean styleInherit, boolean replaceCurrentStyle, ReportViewCenter center) {
		Vector targets = new Vector();
		// A null array gives an empty target list, and the style action is still built and run.
		for (int i = 0; objects != null && i < objects.length; i++)
			if (objects[i] instanceof JetObject)
				targets.add(objects[i]);
		StyleAction style = new StyleAction();
		style.prepareToSetStyle(targets, styleName, isURL, styleInherit, replaceCurrentStyle);
		Action action = new Action();
		action.addAtomicAction(style);
		return run(manager, action, center);
	}

	/**
	 * values maps each object to its property names and new values; editable maps each object to
	 * its property names and whether the value binds the property to another object.
	 */
	public Vector editObjectsProperties(ActionManagerForService manager, Object report, Hashtable values,
			Hashtable editable, ReportViewCenter center) {
		return run(manager, new EditObjectsPropertiesActionBuilder(report, values, editable).build(), center);
	}

	/**
	 * The objects get the same properties, and their renderers the same renderer properties.
	 */
	public Vector editObjectsPropertiesAndRenderProperties(ActionManagerForService manager, Object report,
			Vector objects, Hashtable properties, Hashtable marks, Hashtable renderProperties, Hashtable renderMarks,
			ReportViewCenter center) {
		// Two actions go in one batch, object properties first and renderer properties second, so
		// they reach the manager in a single call.
		Vector actions = new Vector(2);
		actions.add(new EditObjectsPropertiesActionBuilder(report, objects, properties, marks).build());
		actions.add(new EditRenderersPropertiesBuilder(report, objects, renderProperties, renderMarks).build());
		return run(manager, actions, center);
	}

	/**
	 * The objects get the renderer of that type first, then the properties as in
	 * editObjectsPropertiesAndRenderProperties.
	 */
	public Vector changeObjectsRenderTypeAndProperties(ActionManagerForService manager, Object report,
			Vector objects, int renderType, Hashtable properties, Hashtable marks, Hashtable renderProperties,
			Hashtable renderMarks, ReportViewCenter center) {
		// Renderers are changed directly, one object at a time, before the property actions exist.
		// A null vector skips this step, and each element must be a JetObject.
		for (int i = 0; objects != null && i < objects.size(); i++)
			ObjectLogicFactory.getModeRendererLogic().changeRenderer((JetObject)objects.get(i), renderType);
		return editObjectsPropertiesAndRenderProperties(manager, report, objects, properties, marks,
			renderProperties, renderMarks, center);
	}

	/**
	 * Each object of renderTypes (object to its Integer renderer type) gets that renderer; then
	 * values and renderValues (object to property names and values) are set as in
	 * editObjectsProperties, with marks and renderMarks telling the bound properties.
	 */
	public Vector changeObjectsRenderTypesAndProperties(ActionManagerForService manager, Object report,
			Hashtable renderTypes, Hashtable values, Hashtable marks, Hashtable renderValues, Hashtable renderMarks,
			ReportViewCenter center) throws ActionException {
		// A runtime failure while changing renderers, such as a key that is not a JetObject or a
		// value that is not an Integer, comes out as ActionException, and no property edits are
		// run.
		try {
			java.util.Enumeration objs = renderTypes.keys();
			while (objs.hasMoreElements()) {
				Object obj = objs.nextElement();
				ObjectLogicFactory.getModeRendererLogic().changeRenderer((JetObject)obj,
					((Integer)renderTypes.get(obj)).intValue());
			}
		} catch (RuntimeException e) {
			throw new ActionException(e);
		}
		Vector actions = new Vector(2);
		actions.add(new EditObjectsPropertiesActionBuilder(report, values, marks).build());
		actions.add(new EditRenderersPropertiesBuilder(report, renderValues, renderMarks).build());
		return run(manager, actions, center);
	}
}
