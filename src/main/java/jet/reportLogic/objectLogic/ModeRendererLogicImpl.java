/*
 * Manages the web modes of report objects, sending every add or remove of a mode, renderer or
 * action through the shared BasicComponentLogic. A component reaches its mode through getMode,
 * which only works for a JRObjectTemplate. Renderers are found by a linear scan by render type.
 * The actions of the current renderer are copied into a fresh Vector before any change. Creating a
 * mode always adds its first renderer before naming it current, so a new mode already holds a
 * renderer of its current type.
 */
package jet.reportLogic.objectLogic;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import jet.controls.JetObject;
import jet.report.JRObjectTemplate;
import jet.report.mode.JetRptMode;
import jet.report.mode.JetRptModeContainer;
import jet.report.mode.common.RptAction;
import jet.report.mode.common.RptMode;
import jet.report.mode.common.RptRenderer;
import jet.report.mode.renderer.JetRptImageBtnRender;
import jet.report.mode.renderer.JetRptImageRender;
import jet.report.mode.renderer.JetRptListRender;
import jet.report.mode.renderer.JetRptRadioBtnRender;
import jet.report.mode.renderer.JetRptRankRender;
import jet.report.mode.renderer.JetRptRenderer;
import jet.reportset.JetRptReport;

/**
 * The web modes of report objects. A component refers to its mode (refMode); the mode holds the
 * renderers, one of them current, and lives in the mode container of the report. The actions of
 * the events of a renderer are its children, in order.
 */
class ModeRendererLogicImpl implements ModeRendererLogic
{

	/**
	 * Fetched once in the constructor from ObjectLogicFactory; all tree edits go through it.
	 */
	private BasicComponentLogic basicComponentLogic;

	ModeRendererLogicImpl()
	{
		basicComponentLogic = ObjectLogicFactory.getBasicComponentLogic();
	}

	/**
	 * A new renderer of that type; the plain text renderer (type 0) for a type no renderer class
	 * has.
	 */
	private JetRptRenderer createRenderer(int type)
	{
		JetRptRenderer renderer;
		switch(type)
		{
			case 1:
				renderer = new JetRptRankRender();
				break;
			case 3:
				renderer = new JetRptImageRender();
				break;
			case 7:
				renderer = new JetRptRadioBtnRender();
				break;
			case 8:
				renderer = new JetRptListRender();
				break;
			case 10:
				renderer = new JetRptImageBtnRender();
				break;
			default:
				renderer = new TextRenderer();
				break;
		}
		renderer.setEditable();
		return renderer;
	}

	private JetRptMode getMode(JetObject component)
	{
		// A component that is not a JRObjectTemplate has no mode here, so the public methods that
		// take a component then return null, false or an empty collection, or do nothing.
		return component instanceof JRObjectTemplate ? ((JRObjectTemplate)component).getJetRptMode() : null;
	}

	private JetRptRenderer findRenderer(JetRptMode mode, int type)
	{
		// Returns the first renderer child of that type; children that are not renderers are
		// skipped, and a null child list gives null.
		Vector children = mode.getChildren();
		for(int i = 0; children != null && i < children.size(); i++)
		{
			Object child = children.elementAt(i);
			if(child instanceof JetRptRenderer && ((JetRptRenderer)child).getRenderType() == type)
				return (JetRptRenderer)child;
		}
		return null;
	}

	public RptMode renameModeDispName(JetObject component, String newName)
	{
		JetRptMode mode = getMode(component);
		if(mode == null || newName == null)
			return null;
		mode.displayName.set(newName);
		return mode;
	}

	/**
	 * Makes the renderer of new_type current, adding one to the mode when it has none yet (and a
	 * mode to the component when it has none).
	 */
	public RptRenderer changeRenderer(JetObject component, int new_type)
	{
		if(!(component instanceof JRObjectTemplate))
			return null;
		JetRptMode mode = getMode(component);
		if(mode == null)
		{
			mode = (JetRptMode)createMode(new_type);
			((JRObjectTemplate)component).refMode.setObject(mode);
			addModeToContainer((JRObjectTemplate)component);
		}
		if(findRenderer(mode, new_type) == null)
			basicComponentLogic.add(mode, createRenderer(new_type));
		mode.setCurrentRenderType(new_type);
		return mode.getCurrentRender();
	}

	/**
	 * Removes the renderer of that type; when it was the current one, the first renderer left
	 * becomes current.
	 */
	public boolean removeRenderer(JetObject component, int oldRenderer)
	{
		JetRptMode mode = getMode(component);
		if(mode == null)
			return false;
		JetRptRenderer renderer = findRenderer(mode, oldRenderer);
		if(renderer == null)
			return false;
		basicComponentLogic.remove(renderer);
		if(mode.currentRenderType.get() == oldRenderer)
		{
			RptRenderer first = mode.getCurrentRender();
			mode.setCurrentRenderType(first == null ? 0 : first.getRenderType());
		}
		return true;
	}

	public Hashtable getRenderProperties(JetObject component)
	{
		RptRenderer renderer = getComponentCurrentRenderer(component);
		// Returns an empty table instead of null when there is no renderer, so callers can iterate
		// the result directly.
		return renderer == null ? new Hashtable() : renderer.getRenderProperties();
	}

	public boolean setRenderProperty(JetObject component, String propertyName, Object value, boolean doFireEvent)
	{
		RptRenderer renderer = getComponentCurrentRenderer(component);
		if(renderer == null)
			return false;
		return renderer.setRenderValueByProperty(propertyName, value, false);
	}

	private JetRptRenderer currentRenderer(JetObject component)
	{
		RptRenderer r = getComponentCurrentRenderer(component);
		return r instanceof JetRptRenderer ? (JetRptRenderer)r : null;
	}

	/**
	 * Collects only the RptAction children, in child order, into a new Vector; callers remove
	 * actions from the renderer while looping over this copy, and those removals do not change it.
	 */
	private Vector actionsOf(JetRptRenderer renderer)
	{
		Vector result = new Vector();
		Vector children = renderer.getChildren();
		for(int i = 0; children != null && i < children.size(); i++)
			if(children.elementAt(i) instanceof RptAction)
				result.add(children.elementAt(i));
		return result;
	}

	/**
	 * Adds the action to the current renderer at pathIndex among its actions (at the end when
	 * pathIndex is out of range).
	 */
	public boolean addEventActionToCurrentRenderer(JetObject component, int pathIndex, int[] index, RptAction action)
	{
		JetRptRenderer renderer = currentRenderer(component);
		// The action becomes a child of the renderer, so it must be a JetObject; otherwise nothing
		// is added.
		if(renderer == null || !(action instanceof JetObject))
			return false;
		Vector actions = actionsOf(renderer);
		// pathIndex counts actions only, but insertion takes a position among all children, so it
		// is mapped through indexOf. With children [X, A0, A1] and pathIndex 1, the action goes in
		// at child index 2, where A1 stands.
		if(pathIndex >= 0 && pathIndex < actions.size())
		{
			Vector children = renderer.getChildren();
			basicComponentLogic.add(renderer, (JetObject)action, children.indexOf(actions.elementAt(pathIndex)));
		}
		else
			basicComponentLogic.add(renderer, (JetObject)action);
		return true;
	}

	public boolean removeEventActionFromCurrentRenderer(JetObject component, int pathIndex, int[] index, RptAction action)
	{
		JetRptRenderer renderer = currentRenderer(component);
		if(renderer == null)
			return false;
		Vector actions = actionsOf(renderer);
		for(int i = 0; i < actions.size(); i++)
		{
			RptAction a = (RptAction)actions.elementAt(i);
			// Matches by identity or isEqual and removes only the first match, so of two equal
			// actions only the earlier one goes.
			if(a == action || a.isEqual(action))
			{
				basicComponentLogic.remove((JetObject)a);
				return true;
			}
		}
		return false;
	}

	public Vector removeAllEventActionInCurrentRenderer(JetObject component)
	{
		JetRptRenderer renderer = currentRenderer(component);
		if(renderer == null)
			return new Vector();
		Vector actions = actionsOf(renderer);
		for(int i = 0; i < actions.size(); i++)
			basicComponentLogic.remove((JetObject)actions.elementAt(i));
		return actions;
	}

	/**
	 * Returns the actions removed (none unless clearOld).
	 */
	public Vector addEventActionListToCurrentRender(JetObject component, Vector eventActionList, boolean clearOld)
	{
		// The old actions are removed first, so with clearOld the renderer ends with exactly the
		// new list. Each new action is appended with pathIndex -1, which keeps the list's order.
		Vector removed = clearOld ? removeAllEventActionInCurrentRenderer(component) : new Vector();
		for(int i = 0; eventActionList != null && i < eventActionList.size(); i++)
			addEventActionToCurrentRenderer(component, -1, null, (RptAction)eventActionList.elementAt(i));
		return removed;
	}

	/**
	 * Puts newAction in the place of oldAction.
	 */
	public boolean resetEventActionOfCurrentRender(JetObject component, int pathIndex, int[] index, RptAction oldAction, RptAction newAction)
	{
		JetRptRenderer renderer = currentRenderer(component);
		// Checked before anything is removed, so a rejected newAction leaves oldAction in place.
		if(renderer == null || !(newAction instanceof JetObject))
			return false;
		Vector actions = actionsOf(renderer);
		// pos is taken before removal, so afterwards it points at the action that followed
		// oldAction and the new one lands in the same place. With actions [A, B, C] and oldAction
		// B, pos is 1, removal leaves [A, C], and newAction goes in before C. When oldAction was
		// last, pos equals the new size and the action is appended.
		int pos = actions.indexOf(oldAction);
		if(pos < 0)
			return false;
		basicComponentLogic.remove((JetObject)oldAction);
		return addEventActionToCurrentRenderer(component, pos, index, newAction);
	}

	/**
	 * A mode whose current renderer is one of modeType.
	 */
	public RptMode createMode(int modeType)
	{
		JetRptMode mode = new JetRptMode();
		mode.setEditable();
		// The renderer is added before the type is set, so the new mode already holds a renderer
		// of its current type.
		basicComponentLogic.add(mode, createRenderer(modeType));
		mode.setCurrentRenderType(modeType);
		return mode;
	}

	public boolean removeMode(RptMode mode)
	{
		// A mode with no parent has not been put in any container and is left alone.
		if(!(mode instanceof JetRptMode) || ((JetRptMode)mode).getParent() == null)
			return false;
		basicComponentLogic.remove((JetRptMode)mode);
		return true;
	}

	/**
	 * Removes the component's mode, unless another object refers to it too.
	 */
	public boolean removeMode(JetObject component)
	{
		JetRptMode mode = getMode(component);
		if(mode == null)
			return false;
		Vector referencers = mode.getRefObjects();
		// Any other referencer means the mode is shared, so it is kept. A null or empty list, or
		// one naming only this component, lets the mode be removed.
		if(referencers != null)
		{
			for(int i = 0; i < referencers.size(); i++)
				if(referencers.elementAt(i) != component)
					return false;
		}
		return removeMode((RptMode)mode);
	}

	private JetRptModeContainer getModeContainer(JetObject component)
	{
		// Takes the first JetRptModeContainer among the report's direct children; a component
		// outside a report, or a report without such a child, gives null.
		JetRptReport report = JetRptReport.getReport(component);
		if(report == null)
			return null;
		Vector children = report.getChildren();
		for(int i = 0; children != null && i < children.size(); i++)
			if(children.elementAt(i) instanceof JetRptModeContainer)
				return (JetRptModeContainer)children.elementAt(i);
		return null;
	}

	/**
	 * Puts the component's mode in the mode container of its report, if it is in none yet.
	 */
	public boolean addModeToContainer(JRObjectTemplate component)
	{
		JetRptMode mode = getMode(component);
		// A mode that has a parent is already placed, so it is never added twice.
		if(mode == null || mode.getParent() != null)
			return false;
		JetRptModeContainer container = getModeContainer(component);
		if(container == null)
			return false;
		basicComponentLogic.add(container, mode);
		return true;
	}

	/**
	 * Drops the modes no object of the report refers to any more.
	 */
	public void regroupModeContainer(JetRptModeContainer container)
	{
		// Loops over a clone because removing a mode changes the container's own child list, which
		// would otherwise skip the mode after each removed one.
		Vector children = (Vector)container.getChildren().clone();
		for(int i = 0; i < children.size(); i++)
		{
			Object child = children.elementAt(i);
			if(child instanceof JetRptMode)
			{
				Vector referencers = ((JetRptMode)child).getRefObjects();
				if(referencers == null || referencers.size() == 0)
					basicComponentLogic.remove((JetRptMode)child);
			}
		}
	}

	public RptRenderer getComponentCurrentRenderer(JetObject component)
	{
		JetRptMode mode = getMode(component);
		return mode == null ? null : mode.getCurrentRender();
	}

	/**
	 * Makes sure the mode the component refers to has a renderer of its current type, so that
	 * the current renderer is the one the mode names.
	 */
	public void hookOfComponentWithRender(JetObject component)
	{
		JetRptMode mode = getMode(component);
		if(mode == null)
			return;
		int type = mode.currentRenderType.get();
		// Adds a renderer of the current type only when one is missing, so repeated calls still
		// leave one renderer per type.
		if(findRenderer(mode, type) == null)
			basicComponentLogic.add(mode, createRenderer(type));
	}

	/**
	 * The plain renderer (type 0): the object shows its value as text. Public, as the report
	 * writer and reader make one of each class they meet by reflection.
	 */
	public static class TextRenderer extends JetRptRenderer
	{
		public TextRenderer()
		{
		}

		public int getRenderType()
		{
			return 0;
		}

		public String getInstancePrefix()
		{
			return "RenderText";
		}
	}
}
